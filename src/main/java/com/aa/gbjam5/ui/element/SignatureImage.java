/*
 * Shows a signature as a scene2d Image backed by an RGBA4444 pixmap and a texture built from it.
 * Callers draw into the pixmap from getPixmap, then call updateTexture to copy it into the
 * texture, and dispose frees both, texture first.
 */
package com.aa.gbjam5.ui.element;

import com.aa.gbjam5.dal.data.GameProfile;
import com.aa.gbjam5.gl.SelfManagedTexture;
import com.aa.gbjam5.ui.ContractScreen;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;

public class SignatureImage extends Image {

    private Pixmap pixmap;
    private SelfManagedTexture signatureTexture;

    public SignatureImage(GameProfile profile) {
        // The fixed 80x30 size matches the region passed to the decoder and the no-argument
        // constructor's default.
        pixmap = new Pixmap(80, 30, Pixmap.Format.RGBA4444);
        ContractScreen.decodePixmapBase32(pixmap, profile.signature, 0, 0, 80, 30);

        signatureTexture = new SelfManagedTexture(pixmap);

        textureToDrawable();
    }

    public SignatureImage(int width, int height) {
        pixmap = new Pixmap(width, height, Pixmap.Format.RGBA4444);

        signatureTexture = new SelfManagedTexture(pixmap);

        textureToDrawable();

    }

    public SignatureImage() {
        this(80, 30);
    }

    private void textureToDrawable() {
        // The region spans the whole pixmap, and setSize then sizes the actor to that drawable.
        TextureRegion region = new TextureRegion(signatureTexture, 0, 0, pixmap.getWidth(), pixmap.getHeight());
        setDrawable(new TextureRegionDrawable(region));
        setSize(getPrefWidth(), getPrefHeight());
    }

    public static boolean signatureAvailable(GameProfile profile) {
        return profile.signature != null && !profile.signature.isEmpty();
    }

    public Pixmap getPixmap() {
        return pixmap;
    }

    public void updateTexture() {
        // Pixmap edits appear on screen only after this copy at the origin.
        signatureTexture.draw(pixmap, 0, 0);
    }

    public void fullyReloadTexture() {
        signatureTexture.reloadWhetherYouNeedItOrNot();
    }

    public void dispose() {
        signatureTexture.dispose();
        pixmap.dispose();
    }

}

package com.aa.gbjam5.gl;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.glutils.PixmapTextureData;

/**
 * A texture backed by a pixmap that the caller keeps and owns. Such a texture is not restored by
 * libGDX after the GL context is lost (e.g. an Android app returning from the background), so the
 * owner calls reloadWhetherYouNeedItOrNot, which uploads the pixmap's current content into a fresh
 * GL texture.
 */
public class SelfManagedTexture extends Texture {
    private final Pixmap pixmap;

    public SelfManagedTexture(Pixmap pixmap) {
        super(pixmap);
        this.pixmap = pixmap;
    }

    public void reloadWhetherYouNeedItOrNot() {
        // Deleting a handle that died with the old context does no harm.
        delete();
        glHandle = Gdx.gl.glGenTexture();
        load(new PixmapTextureData(pixmap, null, false, false));
    }
}

package com.aa.gbjam5.ui.mouse;

import com.aa.gbjam5.GBJamGame;
import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Cursor;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.GdxRuntimeException;

/**
 * Picks the desktop mouse cursor: a pointer in menus, a reticle while the mouse aims in
 * gameplay, and none while the mouse is not used in gameplay. With the "customMouseCursor"
 * setting the images "gfx/cursor/menu.png" (hotspot top left) and "gfx/cursor/reticle.png"
 * (hotspot in the centre) are used, scaled with the window (the reticle also by
 * "mouseReticleScale"); otherwise, or when an image is missing, the system arrow and crosshair.
 */
public class DynamicMouseCursor {

    public static final String MENU_CURSOR = "gfx/cursor/menu.png";
    public static final String RETICLE_CURSOR = "gfx/cursor/reticle.png";

    /**
     * Height of the game's screen in pixels; the window's height over this is the scale.
     */
    private static final float GAME_HEIGHT = 160f;

    private boolean shouldBeActive;
    private boolean menu = true;
    private boolean dirty = true;

    private Cursor menuCursor;
    private Cursor reticleCursor;
    private int builtWindowHeight = -1;

    public DynamicMouseCursor(boolean shouldBeActive) {
        this.shouldBeActive = shouldBeActive;
    }

    /**
     * true while a menu with a pointer is shown.
     */
    public void setMenu(boolean menu) {
        if (this.menu != menu) {
            this.menu = menu;
            dirty = true;
        }
    }

    /**
     * Whether the mouse is used in gameplay (mouse aiming or dashing, no gamepad).
     */
    public void setShouldBeActiveIfAvailable(boolean shouldBeActive) {
        if (this.shouldBeActive != shouldBeActive) {
            this.shouldBeActive = shouldBeActive;
            dirty = true;
        }
    }

    /**
     * Rebuilds the cursors, e.g. after a cursor setting changed.
     */
    public void refresh() {
        disposeCursors();
        dirty = true;
    }

    /**
     * Once per frame: applies changes, and rebuilds the cursors when the window height changed.
     */
    public void update() {
        if (Gdx.app.getType() != Application.ApplicationType.Desktop) {
            return;
        }
        if (Gdx.graphics.getHeight() != builtWindowHeight && Gdx.graphics.getHeight() > 0) {
            refresh();
        }
        if (dirty) {
            dirty = false;
            apply();
        }
    }

    private void apply() {
        boolean custom = GBJamGame.gameSave != null && GBJamGame.gameSave.gameSettings.customMouseCursor;
        if (custom && menuCursor == null && reticleCursor == null) {
            buildCursors();
        }
        if (menu) {
            setCursor(custom ? menuCursor : null, Cursor.SystemCursor.Arrow);
        } else if (shouldBeActive) {
            setCursor(custom ? reticleCursor : null, Cursor.SystemCursor.Crosshair);
        } else {
            Gdx.graphics.setSystemCursor(Cursor.SystemCursor.None);
        }
    }

    private void setCursor(Cursor cursor, Cursor.SystemCursor fallback) {
        if (cursor != null) {
            Gdx.graphics.setCursor(cursor);
        } else {
            Gdx.graphics.setSystemCursor(fallback);
        }
    }

    private void buildCursors() {
        builtWindowHeight = Gdx.graphics.getHeight();
        float windowScale = Math.max(1, builtWindowHeight / GAME_HEIGHT);
        float reticleScale = GBJamGame.gameSave != null ? GBJamGame.gameSave.gameSettings.mouseReticleScale : 1f;
        menuCursor = createCursor(MENU_CURSOR, Math.max(1, MathUtils.round(windowScale)), false);
        reticleCursor = createCursor(RETICLE_CURSOR, Math.max(1, MathUtils.round(windowScale * reticleScale)), true);
    }

    /**
     * The image scaled by a whole factor (nearest neighbour) into a square power-of-two pixmap,
     * as desktop cursors need; null if the file is missing or unusable.
     */
    private Cursor createCursor(String path, int scale, boolean centred) {
        FileHandle file = Gdx.files.internal(path);
        if (!file.exists()) {
            return null;
        }
        Pixmap source = null;
        Pixmap scaled = null;
        try {
            source = new Pixmap(file);
            int width = source.getWidth() * scale;
            int height = source.getHeight() * scale;
            int size = MathUtils.nextPowerOfTwo(Math.max(width, height));
            scaled = new Pixmap(size, size, Pixmap.Format.RGBA8888);
            scaled.setBlending(Pixmap.Blending.None);
            scaled.setFilter(Pixmap.Filter.NearestNeighbour);
            scaled.drawPixmap(source, 0, 0, source.getWidth(), source.getHeight(), 0, 0, width, height);
            int hotspotX = centred ? width / 2 : 0;
            int hotspotY = centred ? height / 2 : 0;
            return Gdx.graphics.newCursor(scaled, hotspotX, hotspotY);
        } catch (GdxRuntimeException e) {
            Gdx.app.error("DynamicMouseCursor", "Cursor " + path + " could not be made", e);
            return null;
        } finally {
            if (source != null) source.dispose();
            if (scaled != null) scaled.dispose();
        }
    }

    private void disposeCursors() {
        if (menuCursor != null) {
            menuCursor.dispose();
            menuCursor = null;
        }
        if (reticleCursor != null) {
            reticleCursor.dispose();
            reticleCursor = null;
        }
        builtWindowHeight = Gdx.graphics != null ? Gdx.graphics.getHeight() : -1;
    }

    public void dispose() {
        disposeCursors();
    }
}

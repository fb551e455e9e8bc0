package com.aa.tonigdx.gui;

import com.aa.gbjam5.ui.font.FontDelegate;
import com.aa.tonigdx.dal.TextureManager;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.ObjectMap;

/**
 * A Skin that fetches regions it does not hold from the TextureManager when they are first
 * asked for (so styles may name any loaded region, e.g. "mapping_slot0"), and whose font aliases
 * "default-font", "subtitle-font" and "title-font" can be pointed at other fonts later.
 */
public class LazySkin extends Skin {

    public static final String DEFAULT_FONT = "default-font";
    public static final String SUBTITLE_FONT = "subtitle-font";
    public static final String TITLE_FONT = "title-font";

    @Override
    public TextureRegion getRegion(String name) {
        TextureRegion region = optional(name, TextureRegion.class);
        if (region == null && optional(name, com.badlogic.gdx.graphics.Texture.class) == null
                && TextureManager.getInstance().hasTexture(name)) {
            region = TextureManager.getInstance().getTexture(name);
            add(name, region, TextureRegion.class);
            return region;
        }
        return super.getRegion(name);
    }

    /**
     * Binds the three font aliases to the named fonts of this skin. Each alias is a FontDelegate,
     * so styles that already use it show the new font (labels pick it up when their style is
     * applied again). An unknown font name keeps the alias as it was.
     */
    public void changeFonts(String defaultFont, String subtitleFont, String titleFont) {
        bindFont(DEFAULT_FONT, defaultFont);
        bindFont(SUBTITLE_FONT, subtitleFont);
        bindFont(TITLE_FONT, titleFont);
    }

    private void bindFont(String alias, String fontName) {
        BitmapFont font = optional(fontName, BitmapFont.class);
        if (font == null) {
            Gdx.app.error("LazySkin", "Font " + fontName + " not in skin, " + alias + " not changed.");
            if (optional(alias, BitmapFont.class) != null) {
                return;
            }
            // The alias must exist, styles refer to it: use any font there is.
            ObjectMap<String, BitmapFont> fonts = getAll(BitmapFont.class);
            if (fonts == null || fonts.size == 0) {
                throw new GdxRuntimeException("No font in skin for " + alias);
            }
            font = fonts.values().next();
        }
        if (font instanceof FontDelegate) {
            font = ((FontDelegate) font).getBitmapFont();
        }
        BitmapFont existing = optional(alias, BitmapFont.class);
        if (existing instanceof FontDelegate) {
            ((FontDelegate) existing).setBitmapFont(font);
        } else {
            add(alias, new FontDelegate(font), BitmapFont.class);
        }
    }
}

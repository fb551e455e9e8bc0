/*
 * Draws a translated label either normally or, while shaking, through its own glyph cache whose
 * glyphs are displaced at random on each draw before tinting and drawing.
 */
package com.aa.gbjam5.ui.generic;

import com.aa.gbjam5.ui.AbstractScreen;
import com.aa.gbjam5.ui.font.FontDelegate;
import com.aa.gbjam5.ui.generic.localisation.GBLabel;
import com.aa.gbjam5.ui.hack.HackedBitmapFontCache;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;

/**
 * A translated label whose letters jitter, each by up to the shaking intensity in pixels (0 keeps
 * it still).
 */
public class ShakingLabel extends GBLabel {
    private final Color tempColor = new Color();
    private float intensity;
    private HackedBitmapFontCache shakeCache;

    public ShakingLabel(String translationCode, Skin skin, String fontName, Color color) {
        super(translationCode, skin, fontName, color);
    }

    @Override
    public ShakingLabel register(AbstractScreen screen) {
        super.register(screen);
        return this;
    }

    public void setShaking(float intensity) {
        this.intensity = intensity;
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        if (intensity <= 0) {
            super.draw(batch, parentAlpha);
            return;
        }
        validate();
        BitmapFont font = getStyle().font;
        // The cache is built on the font behind a FontDelegate, so a swapped font is not missed; a
        // new cache is made whenever the label's font changes.
        if (font instanceof FontDelegate) {
            font = ((FontDelegate) font).getBitmapFont();
        }
        if (shakeCache == null || shakeCache.getFont() != font) {
            shakeCache = new HackedBitmapFontCache(font);
        }
        layoutHack(shakeCache);
        // Every glyph gets a new random offset on each axis within plus or minus the intensity on
        // each draw, e.g. intensity 1 moves a glyph up to one pixel each way.
        for (int i = 0, n = shakeCache.getGlyphCount(); i < n; i++) {
            shakeCache.translateGlyph(i, MathUtils.random(-intensity, intensity), MathUtils.random(-intensity, intensity));
        }
        // The tint combines the actor's colour, the parent alpha and the style's font colour,
        // reusing one Color rather than allocating per draw.
        Color color = tempColor.set(getColor());
        color.a *= parentAlpha;
        if (getStyle().fontColor != null) {
            color.mul(getStyle().fontColor);
        }
        shakeCache.tint(color);
        shakeCache.setPosition(getX(), getY());
        shakeCache.draw(batch);
    }
}

package com.aa.gbjam5.ui.font;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.BitmapFontCache;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Array;

/**
 * A font that stands in for another one, which can be swapped later (the skin's font aliases
 * use it, so a locale change can switch every style to another font). Font caches and metrics come
 * from the current font; Labels get the new font when their style is set again.
 * <p>
 * GlyphLayout reads a font's data field directly, which this class cannot redirect: code that lays
 * out text itself must measure with getBitmapFont().
 */
public class FontDelegate extends BitmapFont {
    private BitmapFont bitmapFont;

    public FontDelegate(BitmapFont bitmapFont) {
        super(bitmapFont.getData(), bitmapFont.getRegions(), bitmapFont.usesIntegerPositions());
        this.bitmapFont = bitmapFont;
    }

    public BitmapFont getBitmapFont() {
        return bitmapFont;
    }

    public void setBitmapFont(BitmapFont bitmapFont) {
        this.bitmapFont = bitmapFont;
    }

    @Override
    public BitmapFontCache newFontCache() {
        // The super constructor calls this before the field is set.
        return bitmapFont == null ? super.newFontCache() : bitmapFont.newFontCache();
    }

    @Override
    public GlyphLayout draw(Batch batch, CharSequence str, float x, float y) {
        return bitmapFont.draw(batch, str, x, y);
    }

    @Override
    public GlyphLayout draw(Batch batch, CharSequence str, float x, float y, float targetWidth, int halign, boolean wrap) {
        return bitmapFont.draw(batch, str, x, y, targetWidth, halign, wrap);
    }

    @Override
    public GlyphLayout draw(Batch batch, CharSequence str, float x, float y, int start, int end, float targetWidth, int halign,
                            boolean wrap) {
        return bitmapFont.draw(batch, str, x, y, start, end, targetWidth, halign, wrap);
    }

    @Override
    public GlyphLayout draw(Batch batch, CharSequence str, float x, float y, int start, int end, float targetWidth, int halign,
                            boolean wrap, String truncate) {
        return bitmapFont.draw(batch, str, x, y, start, end, targetWidth, halign, wrap, truncate);
    }

    @Override
    public void draw(Batch batch, GlyphLayout layout, float x, float y) {
        bitmapFont.draw(batch, layout, x, y);
    }

    @Override
    public Color getColor() {
        return bitmapFont.getColor();
    }

    @Override
    public BitmapFontData getData() {
        return bitmapFont.getData();
    }

    @Override
    public Array<TextureRegion> getRegions() {
        return bitmapFont.getRegions();
    }

    @Override
    public TextureRegion getRegion() {
        return bitmapFont.getRegion();
    }

    @Override
    public TextureRegion getRegion(int index) {
        return bitmapFont.getRegion(index);
    }

    @Override
    public float getLineHeight() {
        return bitmapFont.getLineHeight();
    }

    @Override
    public float getSpaceXadvance() {
        return bitmapFont.getSpaceXadvance();
    }

    @Override
    public float getXHeight() {
        return bitmapFont.getXHeight();
    }

    @Override
    public float getCapHeight() {
        return bitmapFont.getCapHeight();
    }

    @Override
    public float getAscent() {
        return bitmapFont.getAscent();
    }

    @Override
    public float getDescent() {
        return bitmapFont.getDescent();
    }

    @Override
    public float getScaleX() {
        return bitmapFont.getScaleX();
    }

    @Override
    public float getScaleY() {
        return bitmapFont.getScaleY();
    }

    @Override
    public boolean isFlipped() {
        return bitmapFont.isFlipped();
    }

    @Override
    public boolean usesIntegerPositions() {
        return bitmapFont == null ? super.usesIntegerPositions() : bitmapFont.usesIntegerPositions();
    }

    /**
     * The fonts it stands for are owned (and disposed) elsewhere.
     */
    @Override
    public void dispose() {
    }

    @Override
    public String toString() {
        return "FontDelegate(" + bitmapFont + ")";
    }
}

package com.aa.gbjam5.ui.hack;

import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.BitmapFontCache;

/**
 * A BitmapFontCache whose glyphs can be moved one by one (for shaking or wobbling text).
 */
public class HackedBitmapFontCache extends BitmapFontCache {
    /**
     * Floats per glyph: 4 vertices of x, y, color, u, v.
     */
    private static final int GLYPH_SIZE = 20;

    public HackedBitmapFontCache(BitmapFont font) {
        super(font, font.usesIntegerPositions());
    }

    public int getGlyphCount() {
        int count = 0;
        for (int page = 0; page < getFont().getRegions().size; page++) {
            count += getVertexCount(page) / GLYPH_SIZE;
        }
        return count;
    }

    /**
     * Moves one glyph; glyphs are counted page by page.
     */
    public void translateGlyph(int glyph, float dx, float dy) {
        for (int page = 0; page < getFont().getRegions().size; page++) {
            int glyphsOnPage = getVertexCount(page) / GLYPH_SIZE;
            if (glyph < glyphsOnPage) {
                float[] vertices = getVertices(page);
                int offset = glyph * GLYPH_SIZE;
                for (int v = 0; v < 4; v++) {
                    vertices[offset + v * 5] += dx;
                    vertices[offset + v * 5 + 1] += dy;
                }
                return;
            }
            glyph -= glyphsOnPage;
        }
    }
}

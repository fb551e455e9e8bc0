package com.aa.tonigdx.dal.graphics;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Array;

/**
 * A grid of equally sized regions cut from one texture region, numbered row by row from the top
 * left (index = row * cols + col).
 */
public class SpriteSheet {
    private final Array<TextureRegion> regions;

    /**
     * @param count number of cells in use; cells past it are left out, so getRegionCount() is
     *              the number of frames rather than the grid size. A value <= 0 keeps every cell.
     */
    public SpriteSheet(TextureRegion image, int cols, int rows, int count) {
        if (cols <= 0 || rows <= 0) {
            throw new IllegalArgumentException("Sprite sheet needs at least 1x1 cells, got " + cols + "x" + rows);
        }
        int cellWidth = image.getRegionWidth() / cols;
        int cellHeight = image.getRegionHeight() / rows;
        int total = count > 0 ? Math.min(count, cols * rows) : cols * rows;
        regions = new Array<>(true, total, TextureRegion.class);
        for (int i = 0; i < total; i++) {
            regions.add(new TextureRegion(image, (i % cols) * cellWidth, (i / cols) * cellHeight, cellWidth, cellHeight));
        }
    }

    /**
     * Returns null when the index is outside the sheet.
     */
    public TextureRegion getRegion(int index) {
        if (index < 0 || index >= regions.size) {
            return null;
        }
        return regions.get(index);
    }

    public int getRegionCount() {
        return regions.size;
    }
}

package com.aa.gbjam5.dal.palette;

import com.aa.gbjam5.GBJamGame;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.utils.Array;

/**
 * The game's indexed list of 128 four-colour palettes (stages, title, effects pick them by index).
 * Entries can be recoloured at run time (random colours, fireworks) and restored to the loaded
 * originals.
 * <p>
 * The originals come from the image gfx/dynamic_palette.png (read with Gdx.files.internal): one
 * palette per pixel row, row i = index i, the four colours in four evenly spaced columns (e.g. an
 * image 4 px wide and 128 px tall). Indices without a row, or all of them when the image is
 * missing, get the game's original schema.
 */
public class DynamicPalette {

    public static final String PALETTE_FILE = "gfx/dynamic_palette.png";
    public static final int SIZE = 128;

    public static final PaletteList currentPaletteList = new PaletteList(loadOriginals());

    /**
     * Puts every palette back to its loaded colours.
     */
    public static void resetToOgColors() {
        currentPaletteList.reset();
    }

    private static Array<GBColorSchema> loadOriginals() {
        Array<GBColorSchema> originals = new Array<>(SIZE);
        Pixmap pixmap = null;
        try {
            FileHandle file = Gdx.files == null ? null : Gdx.files.internal(PALETTE_FILE);
            if (file != null && file.exists()) {
                pixmap = new Pixmap(file);
            }
        } catch (RuntimeException e) {
            Gdx.app.error("PALETTE", "Could not load " + PALETTE_FILE + ": " + e.getMessage());
            pixmap = null;
        }

        for (int i = 0; i < SIZE; i++) {
            if (pixmap != null && i < pixmap.getHeight()) {
                originals.add(GBColorSchema.fromPixmap(pixmap, i));
            } else {
                originals.add(new GBColorSchema(GBJamGame.ORIGINAL_SCHEMA));
            }
        }
        if (pixmap != null) {
            pixmap.dispose();
        }
        return originals;
    }

    /**
     * The live palettes. Entries are recoloured in place, so a schema obtained with get keeps
     * showing the entry's current colours.
     */
    public static class PaletteList {
        private final Array<GBColorSchema> originals;
        private final Array<GBColorSchema> current;

        private PaletteList(Array<GBColorSchema> originals) {
            this.originals = originals;
            this.current = new Array<>(originals.size);
            for (GBColorSchema schema : originals) {
                current.add(new GBColorSchema(schema));
            }
        }

        public int size() {
            return current.size;
        }

        /**
         * An index outside the list is clamped to the nearest entry.
         */
        public GBColorSchema get(int index) {
            return current.get(clamp(index));
        }

        /**
         * Recolours one entry.
         */
        public void debugSetColor(int index, GBColorSchema schema) {
            current.get(clamp(index)).set(schema);
        }

        private void reset() {
            for (int i = 0; i < current.size; i++) {
                current.get(i).set(originals.get(i));
            }
        }

        private int clamp(int index) {
            return Math.max(0, Math.min(current.size - 1, index));
        }
    }
}

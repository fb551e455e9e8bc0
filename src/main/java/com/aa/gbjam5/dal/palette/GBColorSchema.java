/*
 * Holds a palette of exactly four colors and offers ways to build one: from packed RGBA8888 ints,
 * by sampling a pixmap row, from a four-line hex text file, at random, or by blending two
 * palettes. Derived palettes such as the highlight, stun, shuffled and inverted variants reuse
 * this palette's Color objects rather than copying them. As a result, mutating one palette with
 * set or the in-place interpolateSchema also changes every palette that shares those objects. The
 * only shared static state is shuffleBag, a scratch array that shuffleColors reuses.
 */
package com.aa.gbjam5.dal.palette;

import com.aa.tonigdx.util.ColorUtil;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.StreamUtils;

import java.io.BufferedReader;
import java.io.IOException;

public class GBColorSchema {
    /**
     * The presets are single static instances, so writing into them with set or the in-place
     * interpolateSchema changes them everywhere they are referenced.
     */
    public static final GBColorSchema CUSTOM = new GBColorSchema(0x121531FF, 0x3F397FFF, 0x2349DFFF, 0xEDF89FFF);
    public static final GBColorSchema CUSTOM_2 = new GBColorSchema(0x220403FF, 0x1F5D66FF, 0xB6B86FFF, 0xDBD7F1FF);
    public final static GBColorSchema FINAL = new GBColorSchema(0x3D0705FF, 0x2B828FFF, 0xBBBC60FF, 0xDDDCF2FF);
    public static final GBColorSchema DEATH = new GBColorSchema(0x020408FF, 0x591A39FF, 0xFFFFFFFF, 0xFA2818FF);
    /**
     * The Color references are final, but their contents can change; getColorZeroIndexed maps
     * indices 0 to 3 onto col1 to col4.
     */
    public final Color col1, col2, col3, col4;
    /**
     * This scratch list is cleared and refilled on each shuffleColors call, so its contents are
     * only meaningful during that call.
     */
    public static final Array<Color> shuffleBag = new Array<>();

    /**
     * The given Color objects are stored without copying, so the new schema shares them with the
     * caller.
     */
    public GBColorSchema(Color col1, Color col2, Color col3, Color col4) {
        this.col1 = col1;
        this.col2 = col2;
        this.col3 = col3;
        this.col4 = col4;
    }

    /**
     * Each int is packed RGBA8888, so 0x121531FF means red 0x12, green 0x15, blue 0x31 and fully
     * opaque alpha.
     */
    public GBColorSchema(int col1Hex, int col2Hex, int col3Hex, int col4Hex) {
        this.col1 = new Color(col1Hex);
        this.col2 = new Color(col2Hex);
        this.col3 = new Color(col3Hex);
        this.col4 = new Color(col4Hex);
    }

    /**
     * Unlike the Color constructor, this one makes fresh Color objects, so mutating the copy
     * leaves other untouched.
     */
    public GBColorSchema(GBColorSchema other){
        this.col1 = new Color(other.col1);
        this.col2 = new Color(other.col2);
        this.col3 = new Color(other.col3);
        this.col4 = new Color(other.col4);
    }

    /**
     * Values are copied into the existing Color objects, so any schema that shares them sees the
     * change as well.
     */
    public void set(GBColorSchema other){
        this.col1.set(other.col1);
        this.col2.set(other.col2);
        this.col3.set(other.col3);
        this.col4.set(other.col4);
    }

    /**
     * index starts at 0
     */
    public Color getColorZeroIndexed(int index) {
        // Any index outside 0 to 3 throws instead of returning null.
        switch (index) {
            case 0:
                return col1;
            case 1:
                return col2;
            case 2:
                return col3;
            case 3:
                return col4;
            default:
                throw new IllegalArgumentException("Illegal color Palette index: "+index);
        }
    }

    public static GBColorSchema fromPixmap(Pixmap pixmap){
        return fromPixmap(pixmap, 0);
    }

    public static GBColorSchema fromPixmap(Pixmap pixmap, int row){
        // Sample x positions are 0, w/4, 2w/4 and 3w/4. A 4-pixel-wide image reads x = 0, 1, 2, 3,
        // while a 10-pixel-wide one reads x = 0, 2, 4, 6.
        int pixelSpacer = pixmap.getWidth() / 4;
        // An out-of-range row is pinned rather than rejected, so row 5 on a 2-pixel-high image
        // reads row 1.
        row = MathUtils.clamp(row, 0, pixmap.getHeight()-1);
        Color col1 = new Color(pixmap.getPixel(pixelSpacer*0, row));
        Color col2 = new Color(pixmap.getPixel(pixelSpacer*1, row));
        Color col3 = new Color(pixmap.getPixel(pixelSpacer*2, row));
        Color col4 = new Color(pixmap.getPixel(pixelSpacer*3, row));
        return new GBColorSchema(col1, col2, col3, col4);
    }

    public static GBColorSchema randomColorSchema(){
        return new GBColorSchema(ColorUtil.randomColor(1f), ColorUtil.randomColor(1f), ColorUtil.randomColor(1f), ColorUtil.randomColor(1f));
    }

    public GBColorSchema toHighlightSchema() {
        // The result shares col4 and col1 with this schema, so it stays in sync with in-place
        // changes.
        return new GBColorSchema(col4, col4, col4, col1);
    }

    public GBColorSchema toStunSchema() {
        return new GBColorSchema(col3, col3, col2, col3);
    }

    public GBColorSchema shuffleColors(){
        shuffleBag.clear();
        for (int i = 0; i < 4; i++) {
            shuffleBag.add(getColorZeroIndexed(i));
        }
        // The new schema holds this schema's own Color objects in random order, not copies.
        shuffleBag.shuffle();
        return new GBColorSchema(shuffleBag.get(0), shuffleBag.get(1), shuffleBag.get(2), shuffleBag.get(3));
    }

    /**
     * Returns null after logging if the image cannot be loaded as a Pixmap.
     */
    public static GBColorSchema loadImagePalette(FileHandle fh){
        try{
            Pixmap pxmp = new Pixmap(fh);
            GBColorSchema res = fromPixmap(pxmp);
            pxmp.dispose();
            return res;

        }catch (GdxRuntimeException  e){
            Gdx.app.log("GBColorSchema", "Couldn't load palette image.", e);
            return null;
        }
    }

    /**
     * Reads the first four lines as hex RGB, with an optional leading '#'. Extra lines are
     * ignored. If there are fewer than four lines, or a line is not valid hex, the method logs and
     * returns null.
     */
    public static GBColorSchema loadTextPalette(FileHandle fh) {
        String line;
        BufferedReader reader = null;
        try {
            reader = fh.reader(20);
            Color[] colors = new Color[4];
            for (int i = 0; i < colors.length; i++) {
                line = reader.readLine();
                if (line == null) {
                    Gdx.app.log("GBColorSchema", "Palette definition file should have exactly 4 lines.");
                    return null;
                }
                if (line.startsWith("#")) {
                    line = line.substring(1);
                }
                int lineData = Integer.parseInt(line, 16);
                // Multiplying by 256 shifts RGB up one byte, and adding 255 sets alpha: "FF8000"
                // becomes 0xFF8000FF. For values of 0x800000 and up, int overflow wraps the sign,
                // but the bits are still correct.
                lineData = lineData * 256 + 255; // append full alpha
                colors[i] = new Color(lineData);
            }
            return new GBColorSchema(colors[0], colors[1], colors[2], colors[3]);

        } catch (IOException | NumberFormatException | GdxRuntimeException e) {
            Gdx.app.log("GBColorSchema", "Couldn't parse palette definition file.", e);
            return null;
        } finally {
            StreamUtils.closeQuietly(reader);
        }
    }

    /**
     * A progress of 0 yields copies of schemaA's colors and 1 yields schemaB's; 0.5 gives the
     * channel-wise midpoint.
     */
    public static GBColorSchema interpolateSchema(GBColorSchema schemaA, GBColorSchema schemaB, float progress){
        return new GBColorSchema(new Color(schemaA.col1).lerp(schemaB.col1, progress),
                                 new Color(schemaA.col2).lerp(schemaB.col2, progress),
                                 new Color(schemaA.col3).lerp(schemaB.col3, progress),
                                 new Color(schemaA.col4).lerp(schemaB.col4, progress));
    }

    /**
     * Because dst is first set to schemaA, passing schemaB as dst would overwrite it before
     * lerping and produce schemaA's colors.
     */
    public static void interpolateSchema(GBColorSchema dst, GBColorSchema schemaA, GBColorSchema schemaB, float progress){
        dst.col1.set(schemaA.col1).lerp(schemaB.col1, progress);
        dst.col2.set(schemaA.col2).lerp(schemaB.col2, progress);
        dst.col3.set(schemaA.col3).lerp(schemaB.col3, progress);
        dst.col4.set(schemaA.col4).lerp(schemaB.col4, progress);
    }

    public GBColorSchema createInverted() {
        // Reverses the order using the same Color objects, so a dark-to-light palette becomes
        // light-to-dark.
        return new GBColorSchema(col4, col3, col2, col1);
    }
}

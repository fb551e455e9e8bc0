package com.aa.gbjam5.dal.palette;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.ObjectMap;

/**
 * Spreads a palette's colours apart by luminance and orders them dark to light. Both steps mutate
 * the given schema in place.
 */
public class PaletteCorrecter {
    private float treshold;
    private float maxIterations;
    private float spring;

    private final ObjectMap<Integer, Float> luminanceByColor = new ObjectMap<>(4);
    private final ObjectMap<Integer, Color> colorByLuminance = new ObjectMap<>(4);

    public PaletteCorrecter(float treshold, float spring, float maxIterations) {
        this.treshold = treshold;
        this.spring = spring;
        this.maxIterations = maxIterations;
    }

    public static float calcLuminance(Color color) {
        // The weights sum to 1, so channels in 0..1 give a luminance in 0..1.
        return color.r * 0.3f + color.g * 0.59f + color.b * 0.11f;
    }

    /**
     * Splits amount across channels at two sorted random cut points, dividing each share by its
     * weight. The luminance change is then exactly amount: 0.3*(a/0.3)*dr + 0.59*(a/0.59)*(dg-dr)
     * + 0.11*(a/0.11)*(1-dg) = a. The clamp can cut this short, which is why a pass may need
     * repeating.
     */
    private void pushColor(Color color, float amount) {
        float dr = MathUtils.random();
        float dg = MathUtils.random();
        if (dr > dg) {
            float tmp = dr;
            dr = dg;
            dg = tmp;
        }
        color.r += (amount / 0.3f) * dr;
        color.g += (amount / 0.59f) * (dg - dr);
        color.b += (amount / 0.11f) * (1f - dg);
        color.clamp();
    }

    /**
     * A single iteration.
     * @return true, if the difference between all colors exceeds the given threshold. False, if not
     */
    private boolean iteration(GBColorSchema palette, float treshold) {
        boolean didWork = false; // true, if at least one color had to be moved due to being to close an another one
        for (int i = 0; i < 4; i++) {
            Color color = palette.getColorZeroIndexed(i);
            // Each pair is compared once.
            for (int j = i + 1; j < 4; j++) {
                Color otherColor = palette.getColorZeroIndexed(j);
                float colDiff = calcLuminance(color) - calcLuminance(otherColor);
                float sign = Math.signum(colDiff);
                float difference = Math.abs(colDiff);

                if ((difference < treshold)) {
                    // Spring sets the share of the gap closed per pass, split evenly between the
                    // two colours. Example: threshold 0.2, difference 0.05, spring 0.5 gives
                    // pushBack 0.075, so each colour moves 0.0375.
                    float pushBack = (treshold - difference) * spring;
                    // pull close colors further apart
                    if(sign == 0f){
                        sign = 1;
                    }
                    pushColor(color, (pushBack / 2f) * sign);
                    pushColor(otherColor, (pushBack / 2f) * -sign);

                    didWork = true;
                }
            }
        }
        return !didWork;
    }

    /**
     * Modifies the palette so that no two colors are closer than the given threshold
     */
    public GBColorSchema ensureContrast(GBColorSchema palette) {
        int iterations = 0;
        boolean finished = false;
        while (!finished) {
            // Stops at maxIterations even if colours are still too close. A value of 0 or less
            // changes nothing.
            if (iterations >= maxIterations) {
                break;
            }
            finished = iteration(palette, treshold);
            iterations++;
        }
        return palette;
    }

    /**
     * changes the order of the colors to be sorted by luminance
     */
    public GBColorSchema sortByLuminance(GBColorSchema palette) {
        // build up order of colors
        luminanceByColor.clear();
        for (int i = 0; i < 4; i++) {
            Color c = palette.getColorZeroIndexed(i);
            luminanceByColor.put(i, calcLuminance(c));
        }
        // now that we have each colors luminance, we can get the sorted order
        colorByLuminance.clear();
        for (int i = 0; i < 4; i++) {
            // Starts above any luminance that channels in 0..1 can give.
            float lowestLumi = 9001;
            int lowestIndex = 0;
            for (int j = 0; j < 4; j++) {
                Float lumi = luminanceByColor.get(j);
                if (lumi == null) {
                    continue;
                }
                // On ties the lower index wins.
                if (lumi < lowestLumi) {
                    lowestLumi = lumi;
                    lowestIndex = j;
                }
            }
            // Copied because the palette's own colours are overwritten below. Without the copy,
            // later reads would see already replaced values.
            colorByLuminance.put(i, palette.getColorZeroIndexed(lowestIndex).cpy());
            luminanceByColor.remove(lowestIndex);
        }
        // now reinsert colors in this order
        for (int i = 0; i < 4; i++) {
            Color source = colorByLuminance.get(i);
            palette.getColorZeroIndexed(i).set(source);
        }

        return palette;
    }

    public GBColorSchema generateNicePalette() {
        GBColorSchema pal = GBColorSchema.randomColorSchema();
        ensureContrast(pal);
        sortByLuminance(pal);
        return pal;
    }

    public void printLuminanceOfPalette(GBColorSchema schema) {
        System.out.println("Color Palette: ");
        for (int i = 0; i < 4; i++) {
            Color col = schema.getColorZeroIndexed(i);
            String colString = col.toString();
            // Color.toString gives RRGGBBAA hex, so the last two characters are the alpha.
            colString = colString.substring(0, colString.length()-2); // not printing alpha value
            System.out.println("col = " + colString + " ; luminance: " + calcLuminance(col));
        }
    }
}

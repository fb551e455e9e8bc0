/*
 * Pixel effects generated at start-up. initFXParticles fills a static map with three generated
 * sheets and must run before getPixelFXAnimation, which throws on names it does not know. Both
 * generators draw all frames side by side into one Pixmap strip. toSheet uploads the strip into a
 * Texture, which needs a live libGDX graphics context, cuts it into square regions and wraps them
 * in a "default" animation. burst plays once; orbit loops.
 */
package com.aa.gbjam5.logic.object.training;

import com.aa.tonigdx.logic.animation.AnimationSheet;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.ObjectMap;

/**
 * Small pixel effects drawn in code at start-up, one texture strip each: a burst of pixels flying
 * apart (fx_particle) and the calm and hectic status blips (fx_status_good, fx_status_critical).
 */
public final class PixelFX {

    /**
     * Static, so every caller shares the sheets built by the last initFXParticles call.
     */
    private static final ObjectMap<String, AnimationSheet> effects = new ObjectMap<>();

    private PixelFX() {
    }

    public static void initFXParticles() {
        // Cleared first, so calling this again replaces the sheets instead of adding to them.
        effects.clear();
        effects.put("fx_particle", burst(32, 12, 3f, 24));
        effects.put("fx_status_good", orbit(16, 8, 6f, 2, 5));
        effects.put("fx_status_critical", orbit(16, 8, 2f, 4, 6));
    }

    /**
     * A fresh sheet (own clock) of the named effect; its only animation is "default".
     */
    public static AnimationSheet getPixelFXAnimation(String name) {
        AnimationSheet sheet = effects.get(name);
        if (sheet == null) {
            // Unknown names throw here instead of yielding null further on.
            throw new IllegalArgumentException("No pixel effect '" + name + "'");
        }
        return sheet.shallowCopy();
    }

    /**
     * Pixels fly out from the centre and thin out; plays once.
     */
    private static AnimationSheet burst(int size, int frames, float frameDuration, int pixels) {
        Pixmap strip = new Pixmap(size * frames, size, Pixmap.Format.RGBA8888);
        strip.setColor(1, 1, 1, 1);
        float[] angle = new float[pixels];
        float[] speed = new float[pixels];
        for (int p = 0; p < pixels; p++) {
            // Drawn once per pixel and kept for all frames, so each pixel moves along one straight
            // ray.
            angle[p] = MathUtils.random(MathUtils.PI2);
            speed[p] = MathUtils.random(0.5f, 1f);
        }
        float half = size / 2f;
        for (int f = 0; f < frames; f++) {
            // Progress runs from 1/frames to 1. Because the radius stops at speed*(half-1), at
            // most 15 for size 32, the pixels stay inside their frame.
            float progress = (f + 1) / (float) frames;
            for (int p = 0; p < pixels; p++) {
                // Later frames keep fewer pixels.
                if (p % frames < f / 2) continue;
                float r = progress * speed[p] * (half - 1);
                int x = (int) (half + MathUtils.cos(angle[p]) * r);
                int y = (int) (half + MathUtils.sin(angle[p]) * r);
                strip.drawPixel(f * size + x, y);
            }
        }
        return toSheet(strip, size, frames, frameDuration, Animation.PlayMode.NORMAL);
    }

    /**
     * Dots circling the centre; loops.
     */
    private static AnimationSheet orbit(int size, int frames, float frameDuration, int dots, int radius) {
        Pixmap strip = new Pixmap(size * frames, size, Pixmap.Format.RGBA8888);
        strip.setColor(1, 1, 1, 1);
        float half = size / 2f;
        for (int f = 0; f < frames; f++) {
            for (int d = 0; d < dots; d++) {
                // Dots sit 1/dots of a turn apart, and the ring advances 1/frames of a turn per
                // frame; with 2 dots and 8 frames they are 180 degrees apart and move 45 degrees
                // per frame.
                float a = MathUtils.PI2 * (f / (float) frames + d / (float) dots);
                int x = (int) (half + MathUtils.cos(a) * radius);
                int y = (int) (half + MathUtils.sin(a) * radius);
                // 2 by 2 squares at radius 5 in a 16-pixel frame span 3 to 14, so they stay inside
                // the frame.
                strip.fillRectangle(f * size + x, y, 2, 2);
            }
        }
        return toSheet(strip, size, frames, frameDuration, Animation.PlayMode.LOOP);
    }

    private static AnimationSheet toSheet(Pixmap strip, int size, int frames, float frameDuration, Animation.PlayMode mode) {
        Texture texture = new Texture(strip);
        // The Texture holds its own upload of the pixels, so the strip can be freed at once.
        strip.dispose();
        TextureRegion[] regions = new TextureRegion[frames];
        for (int f = 0; f < frames; f++) {
            // Frame f is the square starting at x = f*size in the strip.
            regions[f] = new TextureRegion(texture, f * size, 0, size, size);
        }
        Animation<TextureRegion> animation = new Animation<>(frameDuration, regions);
        animation.setPlayMode(mode);
        AnimationSheet sheet = new AnimationSheet();
        sheet.putAnimation("default", animation);
        return sheet;
    }
}

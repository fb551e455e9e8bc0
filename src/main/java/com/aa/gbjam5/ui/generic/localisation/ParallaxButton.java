/*
 * Draws a text button whose background is a stack of image layers clipped to a frame-shaped
 * stencil, each layer shifted by an external parallax vector plus a slow sine wobble. act advances
 * two independent sine phases and stores the resulting wobble offset. draw writes the stencil
 * shape, draws every layer through the GL_EQUAL mask, ends masking, and only then lets the
 * superclass draw the button on top. Layers come from createAndAddLayersForStageButton, which also
 * randomises the wobble. setParallax pushes one shared offset to each layer, and stopMovement or
 * reduceMovement damp the wobble.
 */
package com.aa.gbjam5.ui.generic.localisation;

import com.aa.gbjam5.gl.stencil.StencilMasking;
import com.aa.gbjam5.ui.element.AnimationImage;
import com.aa.tonigdx.dal.TextureManager;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.utils.Array;

public class ParallaxButton extends GBTextButton {
    /**
     * Phase advanced per second on each axis, since act multiplies it by delta before it goes into
     * MathUtils.sin; the field is final, so callers change it in place.
     */
    public final Vector2 waveFrequency = new Vector2(0.01F, 0.02F);
    /**
     * Peak wobble in pixels per axis, before each layer scales it down by its own
     * parallaxMultiplier.
     */
    public final Vector2 waveAmplitude = new Vector2(2, 2);
    /**
     * Current wobble, written in act and read in draw, so it stays still on frames where act is
     * not called.
     */
    private final Vector2 waveOffset = new Vector2();
    private Array<ParallaxLayer> layers = new Array<>();
    /**
     * Accumulated phase per axis; it grows without bound, which sin tolerates.
     */
    private Vector2 waveProgress = new Vector2();
    private AnimationImage lock;

    /**
     * Frame shape written into the stencil buffer; layer pixels show only where the mask test
     * passes.
     */
    private TextureRegion stencil;

    public ParallaxButton(String text, Skin skin, String styleName) {
        super(text, skin, styleName);
        init();
    }

    private void init() {
        stencil = TextureManager.getInstance().getTexture("ui/frame_small_stencil");
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        // phase += frequency * delta per axis, e.g. a frequency of 0.02 and a delta of 0.5 adds
        // 0.01.
        waveProgress.mulAdd(waveFrequency, delta);
        // The offset swings between -amplitude and +amplitude, e.g. an amplitude of 2 at phase π/2
        // gives 2.
        waveOffset.x = MathUtils.sin(waveProgress.x) * waveAmplitude.x;
        waveOffset.y = MathUtils.sin(waveProgress.y) * waveAmplitude.y;
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        // Pending sprites must be drawn before the stencil state changes, or they would be
        // rendered into the mask or clipped by it.
        batch.flush();

        StencilMasking.startCreatingMask();
        // The stencil is drawn at the button's bottom-left corner at its texture size, not
        // stretched to the button's bounds.
        batch.draw(stencil, getX(), getY());
        // This flush makes the stencil texture reach the stencil buffer before the comparison mode
        // is switched.
        batch.flush();
        StencilMasking.startMasking(GL20.GL_EQUAL);

        for (ParallaxLayer layer : layers) {
            layer.draw(batch, getX(), getY(), waveOffset.x, waveOffset.y);
        }

        // Layers are flushed while masking is still active. The button's own skin and label, drawn
        // after endMasking, are not clipped.
        batch.flush();
        StencilMasking.endMasking();
        super.draw(batch, parentAlpha);
    }

    public void setLock(AnimationImage lock) {
        this.lock = lock;
    }

    /**
     * Does nothing until setLock has supplied an image.
     */
    public void shakeLock() {
        if (lock != null) {
            lock.getAnimationSheet().setCurrentAnimation("shake", true);
        }
    }

    /**
     * Every layer gets the same vector and scales and clamps it by its own multiplier. Before any
     * layers exist, this does nothing.
     */
    public void setParallax(Vector2 parallax) {
        for (ParallaxLayer layer : layers) {
            layer.setParallax(parallax);
        }
    }

    /**
     * A zero amplitude makes the next act set waveOffset to zero, and a zero frequency freezes the
     * phase.
     */
    public void stopMovement() {
        waveAmplitude.set(0, 0);
        waveFrequency.set(0, 0);
    }

    /**
     * Compounds on each call: two calls leave 0.16 of the original amplitude and frequency.
     */
    public void reduceMovement() {
        waveAmplitude.scl(0.4F);
        waveFrequency.scl(0.4F);
    }

    /**
     * Appends layers and never clears, so a second call stacks more layers over the first. Add
     * order is draw order, so later layers paint over earlier ones. It also overwrites any wobble
     * settings made before it.
     */
    public void createAndAddLayersForStageButton(int stageIndex) {
        // Amplitude x ends up between 10 and 15 pixels and y between 5 and 10, after the scale by
        // 5.
        waveAmplitude.set(MathUtils.random(2f, 3f), MathUtils.random(1f, 2f)).scl(5);
        waveFrequency.set(MathUtils.random(0.01F, 0.02F), MathUtils.random(0.01F, 0.04F));
        // Each ParallaxLayer copies this vector in its constructor, so sharing one instance across
        // layers does not couple them.
        Vector2 startOffset = new Vector2(-10, -10);
        if (stageIndex == 1) {
            ParallaxLayer layer = new ParallaxLayer("ui/stage1_layer1", startOffset);
            layer.parallaxMultiplier = 0.15F;
            layers.add(layer);

            ParallaxLayer layer1 = new ParallaxLayer("ui/stage1_layer2", startOffset);
            layer1.parallaxMultiplier = 0.22F;
            layers.add(layer1);
        } else if (stageIndex == 2) {
            ParallaxLayer layer = new ParallaxLayer("ui/stage2_layer1", startOffset);
            layer.parallaxMultiplier = 0.15F;
            layers.add(layer);

            ParallaxLayer layer1 = new ParallaxLayer("ui/stage2_layer2", startOffset);
            layer1.parallaxMultiplier = 0.25F;
            layers.add(layer1);

            ParallaxLayer layer2 = new ParallaxLayer("ui/stage2_layer3", startOffset);
            layer2.parallaxMultiplier = 0.35F;
            layers.add(layer2);
        } else if (stageIndex == 3) {
            ParallaxLayer layer = new ParallaxLayer("ui/stage3_layer1", startOffset);
            layer.parallaxMultiplier = 0.15F;
            layers.add(layer);

            ParallaxLayer layer2 = new ParallaxLayer("ui/stage3_layer2", startOffset);
            layer2.parallaxMultiplier = 0.22F;
            layers.add(layer2);
        } else if (stageIndex == 4) {
            ParallaxLayer layer1 = new ParallaxLayer("ui/stage4_layer1", startOffset);
            layer1.parallaxMultiplier = 0.15F;
            layers.add(layer1);

            ParallaxLayer layer2 = new ParallaxLayer("ui/stage4_layer2", startOffset);
            layer2.parallaxMultiplier = 0.22F;
            layers.add(layer2);
        } else if (stageIndex == 5) {
            ParallaxLayer layer1 = new ParallaxLayer("ui/stage5_layer1", startOffset);
            layer1.parallaxMultiplier = 0.15F;
            layers.add(layer1);

            ParallaxLayer layer2 = new ParallaxLayer("ui/stage5_layer2", startOffset);
            layer2.parallaxMultiplier = 0.28F;
            layers.add(layer2);

            ParallaxLayer layer3 = new ParallaxLayer("ui/stage5_layer3", startOffset);
            layer3.parallaxMultiplier = 0.2F;
            layers.add(layer3);
        } else if (stageIndex == 6) {
            ParallaxLayer layer1 = new ParallaxLayer("ui/stage6_layer1", startOffset);
            layer1.parallaxMultiplier = 0.15F;
            layers.add(layer1);

            ParallaxLayer layer2 = new ParallaxLayer("ui/stage6_layer2", startOffset);
            layer2.parallaxMultiplier = 0.22F;
            layers.add(layer2);

            ParallaxLayer layer3 = new ParallaxLayer("ui/stage6_layer3", startOffset);
            layer3.parallaxMultiplier = 0.12F;
            layers.add(layer3);
        } else if (stageIndex == 7) {
            ParallaxLayer layer1 = new ParallaxLayer("ui/stage7_layer1", startOffset);
            layer1.parallaxMultiplier = 0.15F;
            layers.add(layer1);

            ParallaxLayer layer2 = new ParallaxLayer("ui/stage7_layer2", startOffset);
            layer2.parallaxMultiplier = 0.22F;
            layers.add(layer2);
        } else if (stageIndex == 8) {
            ParallaxLayer layer1 = new ParallaxLayer("ui/stage8_layer1", startOffset);
            layer1.parallaxMultiplier = 0.15F;
            layers.add(layer1);

            ParallaxLayer layer2 = new ParallaxLayer("ui/stage8_layer2", startOffset);
            layer2.parallaxMultiplier = 0.25F;
            layers.add(layer2);
        } else if (stageIndex == 9) {
            ParallaxLayer layer1 = new ParallaxLayer("ui/stage9_layer1", startOffset);
            layer1.parallaxMultiplier = 0.15F;
            layers.add(layer1);

            ParallaxLayer layer2 = new ParallaxLayer("ui/stage9_layer2", startOffset);
            layer2.parallaxMultiplier = 0.25F;
            layers.add(layer2);
        } else if (stageIndex == 10) {
            ParallaxLayer layer1 = new ParallaxLayer("ui/stage10_layer1", startOffset);
            layer1.parallaxMultiplier = 0.15F;
            layers.add(layer1);

            ParallaxLayer layer2 = new ParallaxLayer("ui/stage10_layer2", startOffset);
            layer2.parallaxMultiplier = 0.25F;
            layers.add(layer2);
        } else if (stageIndex == 1002) {
            ParallaxLayer layer1 = new ParallaxLayer("ui/stagec_layer1", startOffset);
            layer1.parallaxMultiplier = 0.01F;
            layers.add(layer1);
            ParallaxLayer layer2 = new ParallaxLayer("ui/stagec_layer2", startOffset);
            layers.add(layer2);
        } else {
            ParallaxLayer layer1 = new ParallaxLayer("ui/stage" + stageIndex, startOffset);
            layer1.parallaxMultiplier = 0.15F;
            layers.add(layer1);
        }
    }

    /**
     * One texture drawn relative to the parent's position at a fixed offset plus a parallax and
     * wobble shift that is clamped per axis.
     */
    public static class ParallaxLayer {
        private final Vector2 offset = new Vector2(), parallaxOffset = new Vector2();
        /**
         * parallaxRange bounds the combined parallax and wobble shift in pixels on each axis; the
         * fixed offset is added after the clamp. parallaxMultiplier scales both the parallax and
         * the wobble.
         */
        public float parallaxRange = 13f, parallaxMultiplier = 0.08f;
        private TextureRegion parallaxBackground;

        public ParallaxLayer(String texture, Vector2 offset) {
            parallaxBackground = TextureManager.getInstance().getTexture(texture);
            this.offset.set(offset);
        }

        public void draw(Batch batch, float parentX, float parentY, float waveX, float waveY) {
            // Example with multiplier 0.15, parallaxOffset.x 5 and waveX 12: 5 + 1.8 = 6.8 stays
            // within ±13, and the offset of -10 gives -3.2. With parallaxOffset.x 12 and a scaled
            // wave of 3, the sum 15 clamps to 13, giving 3.
            float parallaxX = MathUtils.clamp(parallaxOffset.x + waveX * parallaxMultiplier, -parallaxRange, parallaxRange) + offset.x;
            float parallaxY = MathUtils.clamp(parallaxOffset.y + waveY * parallaxMultiplier, -parallaxRange, parallaxRange) + offset.y;

            batch.draw(parallaxBackground, parentX + parallaxX, parentY + parallaxY);
        }

        public void setParallax(Vector2 parallax) {
            // The multiplier is applied when this runs, e.g. parallax x 100 with 0.22 gives 22,
            // clamped to 13. Changing parallaxMultiplier later does not rescale the stored offset.
            parallaxOffset.set(parallax).scl(parallaxMultiplier);
            parallaxOffset.x = MathUtils.clamp(parallaxOffset.x, -parallaxRange, parallaxRange);
            parallaxOffset.y = MathUtils.clamp(parallaxOffset.y, -parallaxRange, parallaxRange);
        }
    }
}

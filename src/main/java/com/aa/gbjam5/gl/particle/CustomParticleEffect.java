package com.aa.gbjam5.gl.particle;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.ParticleEmitter;
import com.badlogic.gdx.utils.Array;

/**
 * A particle effect whose emission direction can be turned as a whole, and whose colours can be
 * replaced by one tint (and restored).
 */
public class CustomParticleEffect extends ParticleEffect {

    /**
     * Per emitter: low min, low max, high min, high max of the angle as loaded.
     */
    private float[][] baseAngles;
    /**
     * Per emitter: the tint colours and timeline as loaded.
     */
    private float[][] baseTintColors;
    private float[][] baseTintTimelines;

    public CustomParticleEffect() {
        super();
    }

    public CustomParticleEffect(CustomParticleEffect effect) {
        super(effect);
    }

    /**
     * Turns every emitter's emission angle so that the effect as designed (pointing at its loaded
     * angles) is rotated by the given degrees. Repeated calls do not add up.
     */
    public void setAngleOfEmitters(float degrees) {
        Array<ParticleEmitter> emitters = getEmitters();
        if (baseAngles == null || baseAngles.length != emitters.size) {
            baseAngles = new float[emitters.size][];
            for (int i = 0; i < emitters.size; i++) {
                ParticleEmitter.ScaledNumericValue angle = emitters.get(i).getAngle();
                baseAngles[i] = new float[]{angle.getLowMin(), angle.getLowMax(), angle.getHighMin(), angle.getHighMax()};
            }
        }
        for (int i = 0; i < emitters.size; i++) {
            ParticleEmitter.ScaledNumericValue angle = emitters.get(i).getAngle();
            float[] base = baseAngles[i];
            angle.setLow(base[0] + degrees, base[1] + degrees);
            angle.setHigh(base[2] + degrees, base[3] + degrees);
        }
    }

    /**
     * Gives every emitter the single colour (its alpha is ignored; emitter transparency stays).
     */
    public void tintEmitters(Color color) {
        Array<ParticleEmitter> emitters = getEmitters();
        rememberTints(emitters);
        for (ParticleEmitter emitter : emitters) {
            ParticleEmitter.GradientColorValue tint = emitter.getTint();
            tint.setColors(new float[]{color.r, color.g, color.b});
            tint.setTimeline(new float[]{0f});
        }
    }

    /**
     * Puts back the colours the effect was loaded with.
     */
    public void restoreTints() {
        if (baseTintColors == null) {
            return;
        }
        Array<ParticleEmitter> emitters = getEmitters();
        for (int i = 0; i < emitters.size && i < baseTintColors.length; i++) {
            ParticleEmitter.GradientColorValue tint = emitters.get(i).getTint();
            tint.setColors(baseTintColors[i].clone());
            tint.setTimeline(baseTintTimelines[i].clone());
        }
    }

    private void rememberTints(Array<ParticleEmitter> emitters) {
        if (baseTintColors != null && baseTintColors.length == emitters.size) {
            return;
        }
        baseTintColors = new float[emitters.size][];
        baseTintTimelines = new float[emitters.size][];
        for (int i = 0; i < emitters.size; i++) {
            ParticleEmitter.GradientColorValue tint = emitters.get(i).getTint();
            baseTintColors[i] = tint.getColors().clone();
            baseTintTimelines[i] = tint.getTimeline().clone();
        }
    }
}

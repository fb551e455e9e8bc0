package com.aa.tonigdx.maths;

/**
 * A sine wave driven by time: the phase grows by rate (radians) per time unit.
 */
public class Sinus {
    private final float rate;
    private double phase;

    public Sinus(float rate) {
        this.rate = rate;
    }

    public void act(float delta) {
        phase += rate * delta;
    }

    /**
     * @return the wave between -1 and 1
     */
    public float value() {
        return (float) Math.sin(phase);
    }

    /**
     * @return the wave at factor times this wave's frequency, between -1 and 1
     */
    public float valueWithOtherFrequency(float factor) {
        return (float) Math.sin(phase * factor);
    }

    public void resetToZero() {
        phase = 0;
    }
}

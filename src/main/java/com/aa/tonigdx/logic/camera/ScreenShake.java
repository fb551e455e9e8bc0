/*
 * Keeps a shake strength that falls by a fixed amount and by a proportional factor each update,
 * and turns it into random X and Y offsets. shakeScreen adds to the strength, while
 * maintainScreenShakeLevel only raises it to a floor.
 */
package com.aa.tonigdx.logic.camera;

import com.aa.tonigdx.logic.Timer;

/**
 * Random screen displacement that decays over time
 */
public class ScreenShake {
    private final Timer shakeTick = new Timer(1f, false);
    private float screenShake;
    private float shakeReduction;
    private float shakeDampening;
    private float screenDisplacementX = 0;
    private float screenDisplacementY = 0;

    public ScreenShake(float shakeReduction, float shakeDampening) {
        this.shakeReduction = shakeReduction;
        this.shakeDampening = shakeDampening;
    }

    /**
     * Essentially there are 3 parts to this, gradually reduce screenShake, reduce screenshake by percentage and calculate screen displacement
     */
    public void update(float delta) {
        screenShake -= shakeReduction * delta;

        // Dampening 2 and delta 0.5 divide by 2, halving the strength. Larger deltas shrink it
        // more.
        screenShake *= 1 / (shakeDampening * delta + 1);

        // Strength below zero is reset to zero and the offsets are cleared, so the view settles
        // exactly.
        if (screenShake < 0) {
            screenShake = 0;
            screenDisplacementX = 0;
            screenDisplacementY = 0;
        } else if (shakeTick.advanceAndCheckTimer(delta)) {
            shakeTick.reduceTimerOnce();
            // Each offset is uniform in [-s/2, s/2), so strength 4 gives offsets between -2 and 2.
            screenDisplacementX = (float) (Math.random() * screenShake) - screenShake / 2;
            screenDisplacementY = (float) (Math.random() * screenShake) - screenShake / 2;
        }
    }

    public void shakeScreen(float amount) {
        this.screenShake += amount;
    }

    public void maintainScreenShakeLevel(float shakeAmmount) {
        if (this.screenShake < shakeAmmount) this.screenShake = shakeAmmount;
    }

    public float getScreenDisplacementX() {
        return screenDisplacementX;
    }

    public float getScreenDisplacementY() {
        return screenDisplacementY;
    }
}

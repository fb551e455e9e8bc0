package com.aa.gbjam5.logic.object.weapon.module;

import com.aa.gbjam5.logic.GBManager;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;

/**
 * Swings shots to and fro: each shot is turned by amplitude * sin(progress) degrees, and progress
 * grows by frequency (radians) with every real shot.
 */
public class SinusModule implements BurstModule {

    private final float amplitude;
    private final float frequency;
    private float progress;

    public SinusModule(float amplitude, float frequency) {
        this.amplitude = amplitude;
        this.frequency = frequency;
    }

    @Override
    public void modify(GBManager manager, Vector2 position, Vector2 direction, boolean preview) {
        direction.rotateDeg(amplitude * MathUtils.sin(progress));
        if (!preview) {
            progress += frequency;
        }
    }

    @Override
    public void reset(GBManager manager) {
        progress = 0;
    }
}

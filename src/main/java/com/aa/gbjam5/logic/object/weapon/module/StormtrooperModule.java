package com.aa.gbjam5.logic.object.weapon.module;

import com.aa.gbjam5.logic.GBManager;
import com.badlogic.gdx.math.Vector2;

/**
 * Turns the n-th shot of a burst by the n-th angle offset, cycling through the offsets. With
 * randomized sign, each reset picks whether the offsets are mirrored.
 */
public class StormtrooperModule implements BurstModule {

    private final float[] angleOffsets;
    private boolean randomizeSign;
    private int sign = 1;
    private int shot;

    public StormtrooperModule(float... angleOffsets) {
        this.angleOffsets = angleOffsets;
    }

    public StormtrooperModule setRandomizeSign(boolean randomizeSign) {
        this.randomizeSign = randomizeSign;
        return this;
    }

    @Override
    public void modify(GBManager manager, Vector2 position, Vector2 direction, boolean preview) {
        if (angleOffsets.length == 0) {
            return;
        }
        direction.rotateDeg(angleOffsets[shot % angleOffsets.length] * sign);
        if (!preview) {
            shot++;
        }
    }

    @Override
    public void reset(GBManager manager) {
        shot = 0;
        sign = randomizeSign ? manager.gRand().randomSign() : 1;
    }
}

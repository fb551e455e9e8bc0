/*
 * Clamps a shot direction into a cone around a base direction and keeps its length. It holds no
 * per-shot state, so preview and reset change nothing.
 */
package com.aa.gbjam5.logic.object.weapon.module;

import com.aa.gbjam5.logic.GBManager;
import com.badlogic.gdx.math.Vector2;

/**
 * Keeps shots within a cone of maxAngle degrees (half to each side) around the base aim
 * direction, for example 170 around a surface normal.
 */
public class RestrictAimingModule implements BurstModule {

    private final float maxAngle;
    private final Vector2 baseAimDirection = new Vector2(0, 1);

    public RestrictAimingModule(float maxAngle) {
        this.maxAngle = maxAngle;
    }

    public void setBaseAimDirection(Vector2 baseAimDirection) {
        this.baseAimDirection.set(baseAimDirection);
    }

    @Override
    public void modify(GBManager manager, Vector2 position, Vector2 direction, boolean preview) {
        // A zero vector has no angle, so it is passed through unchanged.
        if (baseAimDirection.isZero() || direction.isZero()) {
            return;
        }
        float diff = direction.angleDeg(baseAimDirection);
        // angleDeg gives 0 to 360; folding makes it signed, so 300 becomes -60.
        if (diff > 180) {
            diff -= 360;
        }
        float half = maxAngle / 2f;
        // With maxAngle 170, half is 85: a direction 100 degrees off is set to the base turned 85
        // degrees.
        if (diff > half || diff < -half) {
            float length = direction.len();
            direction.set(baseAimDirection).rotateDeg(diff > 0 ? half : -half).setLength(length);
        }
    }

    @Override
    public void reset(GBManager manager) {

    }
}

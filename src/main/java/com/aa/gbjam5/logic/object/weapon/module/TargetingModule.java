package com.aa.gbjam5.logic.object.weapon.module;

import com.aa.gbjam5.logic.GBManager;
import com.badlogic.gdx.math.Vector2;

/**
 * Aims every shot at a target location. The vector is kept by reference, so the owner can move
 * the target at any time.
 */
public class TargetingModule implements BurstModule {

    private final Vector2 targetLocation;
    private final Vector2 temp = new Vector2();

    public TargetingModule(Vector2 targetLocation) {
        this.targetLocation = targetLocation;
    }

    @Override
    public void modify(GBManager manager, Vector2 position, Vector2 direction, boolean preview) {
        temp.set(targetLocation).sub(position);
        if (!temp.isZero()) {
            float length = direction.len();
            direction.set(temp).setLength(length == 0 ? 1 : length);
        }
    }

    @Override
    public void reset(GBManager manager) {

    }
}

package com.aa.gbjam5.logic.object.weapon.module;

import com.aa.gbjam5.logic.GBManager;
import com.badlogic.gdx.math.Vector2;

/**
 * Gives each shot a random length between minSpeed and maxSpeed. Used with a shooting speed of
 * -1, which keeps the direction's length as the projectile speed.
 */
public class VelocityRandomizerModule implements BurstModule {

    private final float minSpeed;
    private final float maxSpeed;

    public VelocityRandomizerModule(float minSpeed, float maxSpeed) {
        this.minSpeed = minSpeed;
        this.maxSpeed = maxSpeed;
    }

    @Override
    public void modify(GBManager manager, Vector2 position, Vector2 direction, boolean preview) {
        if (direction.isZero()) {
            direction.set(1, 0);
        }
        if (preview) {
            direction.setLength((minSpeed + maxSpeed) / 2f);
        } else {
            direction.setLength(manager.gRand().random(minSpeed, maxSpeed));
        }
    }

    @Override
    public void reset(GBManager manager) {

    }
}

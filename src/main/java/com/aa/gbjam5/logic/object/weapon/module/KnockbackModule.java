/*
 * A burst module that pushes its owner BaseThingy against each shot's direction by a fixed force.
 * Depending on the flag, the push goes into speed or moves the position directly. The shot
 * direction is copied into temp, so the caller's vector is left unchanged.
 */
package com.aa.gbjam5.logic.object.weapon.module;

import com.aa.gbjam5.logic.GBManager;
import com.aa.gbjam5.logic.object.BaseThingy;
import com.badlogic.gdx.math.Vector2;

public class KnockbackModule implements BurstModule {

    private float force;
    private BaseThingy baseThingy;
    private boolean positionalKnockback;
    private final Vector2 temp = new Vector2();

    public KnockbackModule(BaseThingy baseThingy, float force){
        this.baseThingy = baseThingy;
        this.force = force;
    }

    public KnockbackModule setPositionalKnockback(boolean positionalKnockback) {
        this.positionalKnockback = positionalKnockback;
        return this;
    }

    @Override
    public void modify(GBManager manager, Vector2 start, Vector2 direction, boolean lastShot) {
        // The last shot of a burst gives no push.
        if(!lastShot) {
            temp.set(direction).nor().scl(-1f * force);
            if(positionalKnockback){
                baseThingy.addPosition(temp);
            } else {
                baseThingy.addSpeed(temp);
            }
        }
    }

    /**
     * Keeps no per-burst state, so there is nothing to reset.
     */
    @Override
    public void reset(GBManager manager) {

    }
}

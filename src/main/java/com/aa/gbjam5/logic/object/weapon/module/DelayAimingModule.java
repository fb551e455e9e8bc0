package com.aa.gbjam5.logic.object.weapon.module;

import com.aa.gbjam5.logic.GBManager;
import com.badlogic.gdx.math.Vector2;

/**
 * Lets the aim trail behind the direction it is given: each real shot turns the kept aim by
 * 1/delay of the angle between them, so a larger delay turns more slowly. The first shot after a
 * reset takes the given direction as is.
 */
public class DelayAimingModule implements BurstModule {

    private final float delay;
    private final Vector2 aim = new Vector2();
    private boolean hasAim;
    private final Vector2 temp = new Vector2();

    public DelayAimingModule(float delay) {
        this.delay = Math.max(1f, delay);
    }

    @Override
    public void modify(GBManager manager, Vector2 position, Vector2 direction, boolean preview) {
        if (!hasAim || aim.isZero()) {
            if (!preview) {
                aim.set(direction);
                hasAim = true;
            }
            return;
        }
        float length = direction.len();
        float diff = direction.angleDeg(aim);
        if (diff > 180) {
            diff -= 360;
        }
        temp.set(aim).rotateDeg(diff / delay).setLength(length);
        if (!preview) {
            aim.set(temp);
        }
        direction.set(temp);
    }

    @Override
    public void reset(GBManager manager) {
        hasAim = false;
    }
}

package com.aa.gbjam5.logic.object.attack;

import com.aa.gbjam5.logic.GBManager;
import com.aa.gbjam5.logic.Particles;
import com.badlogic.gdx.math.Vector2;

/**
 * A big spinning boomerang: after it is thrown it is pulled back against its throw, so it slows,
 * turns round and flies back past where it came from.
 */
public class BigBoomerang extends BigBall {

    /**
     * The pull back per tick, as a share of the throw speed.
     */
    private static final float RETURN_PULL = 0.02f;
    private final Vector2 tempCenter = new Vector2();

    public BigBoomerang() {
        super();
        updateFanta("doomerang", 50, 15);
    }

    /**
     * Sets the pull from the current speed; call once the boomerang has been thrown.
     */
    public void updateReturnDirection(GBManager manager) {
        Vector2 speed = getSpeed();
        setGx(-speed.x * RETURN_PULL);
        setGy(-speed.y * RETURN_PULL);
    }

    @Override
    public void innerAct(GBManager manager, float delta) {
        super.innerAct(manager, delta);
        rotate(20 * delta);
    }

    @Override
    protected void spawnParticle(GBManager manager) {
        Particles.spawnGlowingParticle(manager, getCenterReuse(tempCenter));
    }
}

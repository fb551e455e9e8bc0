/*
 * Drifts the vortex, turning it 12 degrees per unit of delta, with a burst of fire particles every
 * 6. Once the delay has run out, each tick either fires the next part of the burst from the vortex
 * center, as the owner's, or, when the burst is done, kills the vortex. The burst is reset at
 * spawn, so the delay always starts a fresh burst.
 */
package com.aa.gbjam5.logic.object.attack;

import com.aa.gbjam5.logic.GBManager;
import com.aa.gbjam5.logic.Particles;
import com.aa.gbjam5.logic.object.BaseThingy;
import com.aa.gbjam5.logic.object.weapon.shooting.SimpleBurst;
import com.aa.tonigdx.logic.Entity;
import com.aa.tonigdx.logic.Timer;
import com.badlogic.gdx.math.Vector2;

/**
 * A swirl of fire that drifts for its delay and then fires its burst, as the owner's, from its own
 * center. It fades away once the burst is done.
 */
public class FireVortex extends BaseThingy implements Projectile {

    private final BaseThingy owner;
    /**
     * Passed in and reset in onSpawn, so nothing left over from an earlier use carries into this
     * vortex's shots.
     */
    private final SimpleBurst burst;
    private final boolean highAmount;
    private final Timer delay;
    private final Timer particleTimer = new Timer(6, false);
    private final Vector2 tempCenter = new Vector2();
    /**
     * The aim (1, 0) is never changed here.
     */
    private final Vector2 aim = new Vector2(1, 0);

    public FireVortex(BaseThingy owner, float delay, SimpleBurst burst, boolean highAmount) {
        super(0, 0);
        this.owner = owner;
        this.burst = burst;
        this.highAmount = highAmount;
        // No reduceTimerOnce is called on it, unlike particleTimer; the burst branch below relies
        // on it staying run out to keep shooting on later ticks.
        this.delay = new Timer(delay, false);
        updateFanta("fire", 16, 4);
        setTeam(owner.getTeam());
        setZDepth(22);
        setSolidForBullets(false);
        stunAble = false;
        validTarget = false;
        canShowHealthbar = false;
        canShowDamageNumbers = false;
    }

    @Override
    public void onSpawn(GBManager manager) {
        super.onSpawn(manager);
        burst.reset(manager);
    }

    @Override
    protected void innerAct(GBManager manager, float deltaTime) {
        super.innerAct(manager, deltaTime);
        rotate(12 * deltaTime);
        // Cached once per tick so the particles and the burst both use the same center.
        getCenterReuse(tempCenter);
        if (particleTimer.advanceAndCheckTimer(deltaTime)) {
            // Takes one interval back off the timer so the particles repeat every 6.
            particleTimer.reduceTimerOnce();
            // highAmount doubles the particles per spawn: 8 instead of 4.
            Particles.spawnFireVortexParticles(manager, tempCenter, "fire", "default", highAmount ? 8 : 4);
        }
        if (delay.advanceAndCheckTimer(deltaTime)) {
            if (burst.isStillShooting()) {
                burst.shootBurstFollow(manager, owner, tempCenter, aim);
            } else {
                // The vortex ends only after the last shot of the burst.
                setHealth(-1);
            }
        }
    }

    @Override
    public boolean isDamageAble() {
        return false;
    }

    @Override
    public Entity getSource() {
        return owner;
    }
}

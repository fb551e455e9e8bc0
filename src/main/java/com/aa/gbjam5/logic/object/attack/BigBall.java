/*
 * Runs a heavy-damage projectile on team 2 that cannot be damaged. Each frame innerAct may remove
 * it by setting health to -1, then advances the particle timer. Player hits are ignored far from
 * the world origin, and bullets it touches are stopped without splitting. Its source is only set
 * through setSource.
 */
package com.aa.gbjam5.logic.object.attack;

import com.aa.gbjam5.logic.GBManager;
import com.aa.gbjam5.logic.Particles;
import com.aa.gbjam5.logic.object.BaseThingy;
import com.aa.gbjam5.logic.object.Player;
import com.aa.tonigdx.logic.Entity;
import com.aa.tonigdx.logic.Timer;
import com.aa.tonigdx.maths.Collision;
import com.badlogic.gdx.math.Vector2;

public class BigBall extends BaseThingy implements HeavyDamage, Projectile {

    /**
     * Non-looping timer; subtracting one duration after each firing keeps any leftover time, so
     * about one particle is emitted per 1 unit of accumulated delta.
     */
    private final Timer tickTimer = new Timer(1f, false);
    private final Vector2 tempCenter = new Vector2();
    public boolean despawnInsteadOfWarp;
    public boolean checkOutOfBounds = true;
    private Entity source;

    public BigBall() {
        super(72, 4);
        updateFanta("big_ball", 16, 2);
        setZDepth(24);
        stunAble = false;
        validTarget = false;
        setTeam(2);
        setContactDamage(1);
    }

    @Override
    public void innerAct(GBManager gbManager, float delta) {
        super.innerAct(gbManager, delta);
        // Removes the ball once its center is more than 116 from the world origin, but only when
        // despawnInsteadOfWarp is set.
        if (despawnInsteadOfWarp && getCenter().len() > 116) {
            setHealth(-1);
        }
        // The bounds test with margin -20 runs every frame, but it only removes the ball when
        // checkOutOfBounds is on.
        boolean outsideBounds = outsideBounds(gbManager, -20);
        if (checkOutOfBounds && outsideBounds) {
            setHealth(-1);
        }

        if (tickTimer.advanceAndCheckTimer(delta)) {
            tickTimer.reduceTimerOnce();
            spawnParticle(gbManager);
        }
    }

    protected void spawnParticle(GBManager gbManager) {
        Particles.spawnDarkParticle(gbManager, getCenterReuse(tempCenter));
    }

    @Override
    protected void handleCollisionWithEnemy(BaseThingy enemy, Collision c, GBManager gbManager) {
        // A center at (90, 0) has length 90, which is over 80, so the player takes no hit there.
        if (enemy instanceof Player && getCenter().len() > 80) {
            return;
        }
        super.handleCollisionWithEnemy(enemy, c, gbManager);
    }

    @Override
    public void interactWith(Entity e, Collision c, GBManager gbManager) {
        super.interactWith(e, c, gbManager);
        // Bullets are stopped only when an actual collision object is passed.
        if (c != null) {
            if (e instanceof Bullet) {
                ((Bullet) e).completelyStopBulletAndPreventItFromSplitting();
            }
        }
    }

    @Override
    public boolean isDamageAble() {
        return false;
    }

    @Override
    public Entity getSource() {
        return source;
    }

    public void setSource(Entity source) {
        this.source = source;
    }
}

/*
 * Speeds the ball up each tick until it reaches its top speed, with laser particles every 2. It
 * dies on crossing a surface or passing radius 160, and die plays the large impact, an explosion
 * and a shake of strength 6. Bullets that touch it are stopped and kept from splitting, so the
 * ball shields whatever is behind it from shots.
 */
package com.aa.gbjam5.logic.object.attack;

import com.aa.gbjam5.dal.SoundLibrary;
import com.aa.gbjam5.logic.GBManager;
import com.aa.gbjam5.logic.Particles;
import com.aa.gbjam5.logic.map.MapSurface;
import com.aa.gbjam5.logic.object.BaseThingy;
import com.aa.tonigdx.dal.audio.SoundManager;
import com.aa.tonigdx.logic.Entity;
import com.aa.tonigdx.logic.Timer;
import com.badlogic.gdx.math.Vector2;

/**
 * The triangle boss's hyper beam: a heavy ball of energy that speeds up along its path and bursts
 * with a big impact, shaking the screen, when it reaches a wall.
 */
public class HyperBeamBall extends BaseThingy implements HeavyDamage, Projectile {

    /**
     * Multiplies the speed by 1.05 each tick: from a speed of 1 it takes about 33 ticks to reach 5
     * (1.05^33 ≈ 5).
     */
    private static final float ACCELERATION = 1.05f;
    private static final float MAX_SPEED = 5f;
    /**
     * Taken as the source and for team and dimension; it must not be null.
     */
    private final BaseThingy boss;
    private final Timer particleTimer = new Timer(2, false);
    private final Vector2 tempCenter = new Vector2();

    public HyperBeamBall(BaseThingy boss) {
        super(72, 4);
        this.boss = boss;
        updateFanta("big_ball", 16, 2);
        setZDepth(24);
        setTeam(boss.getTeam());
        setDimensionOfBeing(boss.getDimensionOfBeing());
        setContactDamage(1);
        stunAble = false;
        validTarget = false;
        canShowHealthbar = false;
        canShowDamageNumbers = false;
    }

    @Override
    protected void innerAct(GBManager manager, float deltaTime) {
        super.innerAct(manager, deltaTime);
        Vector2 speed = getSpeed();
        // The check comes before scaling, so the last step can overshoot by up to 5% (4.9 becomes
        // 5.145). A speed of zero stays zero.
        if (speed.len() < MAX_SPEED) {
            setSpeed(speed.scl(ACCELERATION));
        }
        getCenterReuse(tempCenter);
        if (particleTimer.advanceAndCheckTimer(deltaTime)) {
            // Takes one interval off the timer so the particles repeat every 2.
            particleTimer.reduceTimerOnce();
            Particles.spawnLaserParticle(manager, tempCenter, true, 15, false, false);
        }
        MapSurface surface = outsideSurface(manager);
        // A wall hit and leaving the arena end it the same way, so both play the large impact in
        // die.
        if (surface != null || tempCenter.len() > 160) {
            setHealth(-1);
        }
    }

    @Override
    public void die(GBManager manager) {
        super.die(manager);
        SoundManager.play(SoundLibrary.TRIANGLE_BOSS_LARGE_IMPACT);
        Particles.enemyExplode(manager, this);
        // The shake is always applied, unlike BigBullet and FireBomb, which shake only near the
        // player.
        manager.getScreenShake().shakeScreen(6);
    }

    @Override
    public void interactWith(Entity e, com.aa.tonigdx.maths.Collision c, GBManager manager) {
        super.interactWith(e, c, manager);
        // Only a real collision stops a bullet; a null collision leaves it alone.
        if (c != null && e instanceof Bullet) {
            ((Bullet) e).completelyStopBulletAndPreventItFromSplitting();
        }
    }

    @Override
    public boolean isDamageAble() {
        return false;
    }

    @Override
    public Entity getSource() {
        return boss;
    }
}

/*
 * Runs a bolt projectile in two phases, switched by the stuck field. While stuck is null it flies,
 * spawns trail particles and waits to leave the bounds; it then fixes itself to the closest map
 * surface. Once stuck, it emits a pair of opposite ElectroWaves on every attackRate cycle until
 * surviveTime expires. Contact damage stays 0 until harmlessFrames drops below zero. shootBolt is
 * the factory that sets team, speed, position and rotation and spawns the bolt.
 */
package com.aa.gbjam5.logic.object.attack;

import com.aa.gbjam5.dal.SoundLibrary;
import com.aa.gbjam5.logic.GBManager;
import com.aa.gbjam5.logic.Particles;
import com.aa.gbjam5.logic.map.MapSurface;
import com.aa.gbjam5.logic.object.BaseThingy;
import com.aa.gbjam5.logic.object.SurfaceWalker;
import com.aa.tonigdx.dal.audio.SoundManager;
import com.aa.tonigdx.logic.Entity;
import com.aa.tonigdx.logic.Timer;
import com.badlogic.gdx.math.Vector2;

public class BoltAttack extends BaseThingy implements Projectile {

    /**
     * Counts down by delta. It also gates sticking, so a bolt that starts outside the bounds is
     * not fixed to a surface before this runs out.
     */
    private float harmlessFrames = 2;
    protected float trailCounter;
    protected float trailMarker = 1f;
    protected String trailType = "bolt_trail";
    private MapSurface stuck;
    /**
     * Looping timer of 22 that paces the shockwave pairs while stuck.
     */
    private final Timer attackRate = new Timer(22f, true);
    /**
     * Non-looping lifetime of 360 that only advances once stuck.
     */
    private final Timer surviveTime = new Timer(360f, false);
    private float surfaceDistance = 1f;

    private final Vector2 trailTemp = new Vector2();
    private Entity source;

    public BoltAttack(BaseThingy from) {
        super(64, 36);
        source = from;
        setSoulbound(from);
        updateFanta("bolt_attack", 24, 7);
        hurtSound = SoundLibrary.ENEMY_HIT;
        dieSound = SoundLibrary.ENEMY_EXPLODE;
        setZDepth(15);
        setContactDamage(0);
        stunAble = false;
        setSolidForBullets(true);
        setMaxHealthFull(4f);
    }

    @Override
    public Vector2 healthBarUpVector() {
        // Flips the health bar's up direction.
        return super.healthBarUpVector().scl(-1f);
    }

    @Override
    public void innerAct(GBManager gbManager, float delta) {
        super.innerAct(gbManager, delta);
        harmlessFrames -= delta;
        if (harmlessFrames < 0) {
            setContactDamage(1);
        }

        if (stuck == null) {
            trailCounter += delta;
            // With trailMarker 1 and a delta of 1.5, one trail is spawned and 0.5 carries over,
            // because the marker is subtracted instead of the counter being reset.
            if (trailCounter >= trailMarker) {
                trailCounter -= trailMarker;
                Particles.spawnBulletTrail(gbManager, getCenterReuse(trailTemp), trailType, getSpeed());
            }
            if (outsideBounds(gbManager) && harmlessFrames < 0) {
                setFixated(true);
                // Fixated and aligned to the nearest surface at surfaceDistance; setting stuck
                // here moves the bolt into the shockwave branch from the next frame on.
                stuck = closestSurface(gbManager);
                SurfaceWalker.alignToSurface(this, stuck, surfaceDistance, 90);
                gbManager.getScreenShake().shakeScreen(4f);
                SoundManager.play(SoundLibrary.BOLT_STUCK);
                getAnimationSheet().setCurrentAnimation("stuck");
            }
        } else {
            if (attackRate.advanceAndCheckTimer(delta)) {
                attackRate.reduceTimerOnce();
                shockwaves(gbManager);
            }
            if (surviveTime.advanceAndCheckTimer(delta)) {
                // Clearing dieSound makes expiry silent, while being killed still plays the
                // explode sound.
                dieSound = null;
                setHealth(-1);
            }

        }
    }

    @Override
    public void die(GBManager gbManager) {
        super.die(gbManager);
        Particles.enemyExplode(gbManager, this);
    }

    public void shockwaves(GBManager gbManager) {
        // Both waves start at the same center and share the soulbound owner, with directions 1 and
        // -1.
        spawnElectroShockwave(gbManager, this, getCenter(), getSoulbound(), 1);
        spawnElectroShockwave(gbManager, this, getCenter(), getSoulbound(), -1);
        SoundManager.play(SoundLibrary.BOLT_SHOCKWAVE);
    }

    public static ElectroWave spawnElectroShockwave(GBManager gbManager, BaseThingy by, Vector2 from, BaseThingy soulbound, float direction) {
        var wave = new ElectroWave(by, soulbound, direction);
        wave.setCenter(from);
        gbManager.spawnEntity(wave);
        return wave;
    }

    @Override
    public Entity getSource() {
        return source;
    }

    public static BoltAttack shootBolt(GBManager gbManager, BaseThingy by, Vector2 from, Vector2 speed) {
        BoltAttack bolt = new BoltAttack(by);
        // The bolt takes the shooter's team, and the constructor also records the shooter as
        // source and soulbound.
        bolt.setTeam(by.getTeam());
        bolt.setSpeed(speed);
        bolt.setCenter(from);
        bolt.rotateToDirectionMoving(0f);
        gbManager.spawnEntity(bolt);
        return bolt;
    }
}

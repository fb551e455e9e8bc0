/*
 * A slow smog projectile made by the smogShooter factory. It drifts with friction, bounces off
 * walls, leaves yellow trails while moving faster than 1, wiggles and turns to a random angle when
 * damaged, and loses its health when its lifetime ends. Any stun removes it at once. On death it
 * always dissolves, and it pops with bullet fragments only if it was removed before its lifetime
 * ran out.
 */
package com.aa.gbjam5.logic.object.attack;

import com.aa.gbjam5.dal.SoundLibrary;
import com.aa.gbjam5.logic.GBManager;
import com.aa.gbjam5.logic.Particles;
import com.aa.gbjam5.logic.object.BaseThingy;
import com.aa.gbjam5.logic.object.weapon.shooting.SimpleShooting;
import com.aa.tonigdx.dal.audio.SoundManager;
import com.aa.tonigdx.logic.Entity;
import com.aa.tonigdx.logic.Timer;
import com.badlogic.gdx.math.Vector2;

public class ThickSmog extends BaseThingy implements Projectile {

    protected float trailCounter;
    protected int trailMarker = 3;
    protected String trailType = "trail_yellow";
    private final Vector2 trailTemp = new Vector2();
    private Entity source;
    private final Timer timeToLive;

    public ThickSmog(BaseThingy source, float duration) {
        super(64, 36);
        this.source = source;
        timeToLive = new Timer(duration, false);
        setTeam(source.getTeam());
        updateFanta("evil_smog", 20, 6);
        setRotation((float) (Math.random() * 360f));
        setZDepth(-5);

        setContactDamage(0f);
        setMaxHealthFull(1f);
        stunAble = true;
        validTarget = false;
        setSolidForBullets(true);
        setFx(0.9f);
        setFy(0.9f);
    }

    /**
     * Returns a SimpleShooting whose createProjectile builds smog with the given lifetime in place
     * of a normal bullet, using the smog shooting sound.
     */
    public static SimpleShooting smogShooter(float cooldown, int amount, float spreadDeg, float duration){
        SimpleShooting shooting = new SimpleShooting(cooldown, -1f, Bullet.BulletType.ENEMY_SMALL, amount, spreadDeg){
            @Override
            public BaseThingy createProjectile(BaseThingy source) {
                return new ThickSmog(source, duration);
            }
        };
        shooting.setShootSounds(SoundLibrary.SMOG_SHOOTING);
        return shooting;
    }

    @Override
    public void innerAct(GBManager manager, float delta) {

        // The counter grows every tick, even while the smog is slow, and loses only one
        // trailMarker per trail. A smog that idled a long time therefore trails on every tick once
        // it moves faster than 1, until the surplus is spent.
        trailCounter += delta;
        if (trailCounter >= trailMarker && getSpeed().len() > 1f) {

            trailCounter -= trailMarker;
            Particles.spawnBulletTrail(manager, getCenterReuse(trailTemp), trailType, null);
        }

        // Returns to the default animation once a wiggle finishes; this is checked before
        // super.innerAct.
        if (getAnimationSheet().getCurrentAnimationName().equals("wiggle")) {
            if (getAnimationSheet().isAnimationFinished()) {
                getAnimationSheet().setCurrentAnimation("default");
            }
        }

        super.innerAct(manager, delta);

        reflectBehaviour(manager);

        // A fired lifetime timer drops health below zero.
        if(timeToLive.advanceAndCheckTimer(delta)){
            setHealth(-1f);
        }

    }

    @Override
    public void handleStunning(GBManager manager, BaseThingy source, float amount, BaseThingy originalSource){
        setHealth(-1f);
    }

    @Override
    public void die(GBManager manager) {
        super.die(manager);

        // A spent timer means natural expiry, which skips the pop sound and fragments.
        if(!timeToLive.checkTimer()) {
            SoundManager.play(SoundLibrary.BULLET_POP);
            Particles.bulletFraction(manager, this, 109);
        }
        Particles.smogDissolve(manager, this);
    }

    @Override
    public void damage(GBManager manager, BaseThingy source, float amount) {
        super.damage(manager, source, amount);
        // Each hit restarts the wiggle and picks a fresh random rotation from 0 to 360 degrees.
        getAnimationSheet().setCurrentAnimation("wiggle", true);
        setRotation((float) (Math.random() * 360f));
    }

    @Override
    public Entity getSource() {
        return source;
    }

    @Override
    public boolean isDamageAble() {
        return false;
    }
}

/*
 * Runs a timed bomb that falls toward one map surface, bounces to rest and explodes when its fuse
 * runs out. onSpawn starts a two-stage state machine: a plain fuse phase, then a warning phase
 * with the assplode animation. After the warning phase, explosion damage and effect are created
 * and health is dropped below zero. The static helpers createExplosionDamage and
 * createExplosionEffect hold the area-damage and visual logic on their own, taking any BaseThingy
 * as the source.
 */
package com.aa.gbjam5.logic.object.enemy;

import com.aa.gbjam5.dal.SoundLibrary;
import com.aa.gbjam5.logic.GBManager;
import com.aa.gbjam5.logic.Particles;
import com.aa.gbjam5.logic.fsm.State;
import com.aa.gbjam5.logic.fsm.StateMachine;
import com.aa.gbjam5.logic.fsm.TimedState;
import com.aa.gbjam5.logic.map.MapSurface;
import com.aa.gbjam5.logic.object.BaseThingy;
import com.aa.tonigdx.logic.Entity;
import com.aa.tonigdx.logic.particle.SimpleParticle;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;

public class Bomb extends BaseThingy {

    private static final Vector2 tempCenter = new Vector2();
    private final float fuseDuration;
    private final float warningDuration;

    private final float damage = 1f;
    private final float explosionRadius = 20;
    private final float gravity = 0.1f;
    private final float stiction = 0.7f;
    private final float bounciness = 0.9f;
    private boolean assploded;
    private StateMachine<Bomb> fsm;
    /**
     * The normal of this surface sets the gravity direction; innerAct reads it every tick, so
     * onSpawn or fixGravityToSurface must set it first.
     */
    private MapSurface gravitySurface;
    private final Vector2 tempGravity = new Vector2();

    public Bomb(float fuseTime) {
        super(8, 0);

        // the last 60 ticks of the fuse are the warning phase
        this.fuseDuration = Math.max(0, fuseTime-60);
        // A fuse of 100 gives 40 plain ticks and then 60 warning ticks; a fuse of 30 gives 0 and
        // then 30.
        this.warningDuration = Math.min(60, fuseTime);

        updateFanta("bomb"+MathUtils.random(1,1), 10, 1);
        setZDepth(24);

        hurtSound = SoundLibrary.ENEMY_HIT;
        dieSound = SoundLibrary.BOMB_EXPLODE;

        setMaxHealthFull(10);
        setSolidForBullets(false);

        validTarget = false;

        setFx(0.97f);
        setFy(0.97f);
    }



    @Override
    public void onSpawn(GBManager gbManager) {
        super.onSpawn(gbManager);
        fsm = new StateMachine<>(this);
        fsm.changeState(gbManager, new TimedExplosion(fuseDuration, new TriggerState(warningDuration)));

        // Only picks the closest surface when fixGravityToSurface has not already chosen one.
        if (gravitySurface == null) {
            gravitySurface = closestSurface(gbManager);
        }
    }

    /**
     * Called before spawn, it stops onSpawn from picking the closest surface; called later, it
     * simply replaces the surface.
     */
    public void fixGravityToSurface(MapSurface surface) {
        gravitySurface = surface;
    }

    @Override
    protected void innerAct(GBManager gbManager, float delta) {
        super.innerAct(gbManager, delta);
        fsm.act(gbManager);

        // Gravity of 0.1 per tick pulls against the surface normal.
        tempGravity.set(gravitySurface.getSurfaceNormal(getCenterReuse(tempCenter)));
        tempGravity.scl(-gravity);
        addSpeed(tempGravity, delta);

        // Turns the sprite with the camera.
        setRotation(gbManager.getCameraRotation()-90);

        // On a bounce the bomb keeps 90% of its speed, and below 0.7 it stops: a speed of 0.75
        // becomes 0.675, and the bomb comes to rest.
        if (reflectBehaviour(gbManager)) {
            Vector2 newSpeed = getSpeed().scl(bounciness);

            if (newSpeed.len() < stiction) {
                newSpeed.setZero();
                setGx(0);
                setGy(0);
            }
            setSpeed(newSpeed);
        }
    }



    @Override
    public void die(GBManager gbManager) {
        // A bomb killed before its fuse ends gets the plain enemy explosion and sound; after
        // assplode, the explosion effect is already shown and BOMB_EXPLODE stays.
        if (!assploded) {
            Particles.enemyExplode(gbManager, this);
            dieSound = SoundLibrary.ENEMY_EXPLODE;
        }
        super.die(gbManager);
    }

    private void assplode(GBManager gbManager) {
        createExplosionDamage(gbManager, this, explosionRadius, damage);
        createExplosionEffect(gbManager, this, explosionRadius);
        assploded = true;
    }

    public static void createExplosionEffect(GBManager gbManager, BaseThingy baseThingy, float radius) {
        SimpleParticle anim = Particles.enemyExplode(gbManager, baseThingy, 2, "deadly", 0);
        // Sized to the blast diameter and centered on the source.
        anim.setSize(radius*2,radius*2);
        anim.setCenter(baseThingy.getCenterReuse(tempCenter));
    }

    public static void createExplosionDamage(GBManager gbManager, BaseThingy projectile, float explosionRadius, float damage) {
        for (Entity e : gbManager.getEntities()) {
            // Hits each BaseThingy that is hostile to the source and solid for bullets, when its
            // center lies within its own radius plus the blast radius: a radius of 4 and a blast
            // of 20 give 24.
            if (e instanceof BaseThingy baseThingy && projectile.isHostile(baseThingy) && baseThingy.isSolidForBullets()) {

                float range = e.getRadius() + explosionRadius;

                if (e.getCenter().dst(projectile.getCenter()) < range) {
                    e.damage(gbManager, projectile, damage);
                }
            }
        }
    }

    @Override
    public boolean isDamageAble() {
        return false;
    }

    /**
     * Warning phase; it is not static because it triggers assplode on the enclosing bomb.
     */
    private final class TriggerState extends TimedState<Bomb> {
        public TriggerState(float duration) {
            super(duration);
        }

        @Override
        public void initState(GBManager gbManager, Bomb entity) {
            entity.getAnimationSheet().setCurrentAnimation("assplode");
        }

        @Override
        public State<Bomb> timerOver(GBManager gbManager, Bomb entity) {
            Bomb.this.assplode(gbManager);
            // Health drops below zero only after the blast damage has been dealt.
            Bomb.this.setHealth(-1);
            return null;
        }

        @Override
        public void endState(GBManager gbManager, Bomb entity) {

        }
    }

    /**
     * Fuse phase in the default animation; when its time ends, it hands over to the given followup
     * state.
     */
    private static class TimedExplosion extends TimedState<Bomb>
    {
        private final State<Bomb> followup;

        public TimedExplosion(float seconds, State<Bomb> followup) {
            super(seconds);
            this.followup=followup;
        }

        @Override
        public void initState(GBManager gbManager, Bomb entity) {
            entity.getAnimationSheet().setCurrentAnimation("default");
        }

        @Override
        public State<Bomb> timerOver(GBManager gbManager, Bomb entity) {
            return followup;
        }

        @Override
        public void endState(GBManager gbManager, Bomb entity) {

        }
    }
}

/*
 * Runs an enemy that stays on a map surface and, in a loop, jumps to another surface found along
 * its surface normal. A StateMachine switches between WaitState and ChargeState. After the wait,
 * the charge picks a landing point and marks it with a silhouette. When its timer ends, it fires
 * shockwaves and dust at both ends, moves the enemy onto the target surface and lays a particle
 * trail between the two points. The shared temp vectors and targetSurface carry data from
 * ChargeState.initState to its timerOver, so those calls must run in that order.
 */
package com.aa.gbjam5.logic.object.enemy;

import com.aa.gbjam5.dal.SoundLibrary;
import com.aa.gbjam5.logic.GBManager;
import com.aa.gbjam5.logic.Particles;
import com.aa.gbjam5.logic.fsm.State;
import com.aa.gbjam5.logic.fsm.StateMachine;
import com.aa.gbjam5.logic.fsm.TimedState;
import com.aa.gbjam5.logic.map.MapSurface;
import com.aa.gbjam5.logic.object.SurfaceWalker;
import com.aa.gbjam5.logic.object.attack.BoltAttack;
import com.aa.gbjam5.logic.object.training.Visual;
import com.aa.tonigdx.dal.audio.SoundManager;
import com.aa.tonigdx.logic.particle.SimpleParticle;
import com.badlogic.gdx.math.Vector2;

public class Sparkplug extends SurfaceWalker {
    private StateMachine<Sparkplug> fsm;
    /**
     * Chosen in ChargeState.initState and attached to in its timerOver; it is null until the first
     * charge starts.
     */
    private MapSurface targetSurface;

    /**
     * Scratch vectors shared by the inner states. tempDelta holds the surface normal from the
     * start of a charge until the trail loop in timerOver overwrites it.
     */
    private final Vector2 tempCenter = new Vector2();
    private final Vector2 tempDelta = new Vector2();

    /**
     * The wait state that every charge returns to. It is separate from the first WaitState built
     * in onSpawn.
     */
    private State<Sparkplug> INIT;

    public Sparkplug() {
        super(8, 0, false);
        updateFanta("sparkplug", 16, 3);
        hurtSound = SoundLibrary.ENEMY_HIT;
        dieSound = SoundLibrary.ENEMY_EXPLODE;
        setFixated(true);
        setMaxHealthFull(4);
        surfaceHoverDistance = 1;
    }

    @Override
    public void onSpawn(GBManager gbManager) {
        super.onSpawn(gbManager);
        attachToClosestSurface(gbManager);

        // Only the first wait lasts 180; every later cycle goes through INIT and waits 300.
        INIT = new WaitState(300);
        fsm = new StateMachine<>(this);
        fsm.changeState(gbManager, new WaitState(180));
    }

    @Override
    public void calculateSpawnLocation(GBManager gbManager, Vector2 locationOut) {
        MapSurface surface = closestSurface(gbManager);
        surface.positionOnSurface(locationOut, getRadius());
    }

    @Override
    protected void innerAct(GBManager gbManager, float delta) {
        super.innerAct(gbManager, delta);
        fsm.act(gbManager);
    }

    @Override
    public void die(GBManager gbManager) {
        super.die(gbManager);
        // Ending the current state lets a ChargeState interrupted by death reset the animation to
        // "default" in its endState.
        fsm.endCurrentState(gbManager);
        Particles.enemyExplode(gbManager, this);
    }

    private void createShockwave(GBManager gbManager) {
        BoltAttack.spawnElectroShockwave(gbManager, this, getCenter(), this, 1);
        BoltAttack.spawnElectroShockwave(gbManager, this, getCenter(), this, -1);
    }

    private class WaitState extends TimedState<Sparkplug> {
        /**
         * Each WaitState has its own ChargeState, so INIT and the first wait do not share charge
         * data.
         */
        private final ChargeState chargeState = new ChargeState(50);
        public WaitState(float duration) {
            super(duration);
        }

        @Override
        public void initState(GBManager gbManager, Sparkplug owner) {
            owner.getAnimationSheet().setCurrentAnimation("default");
        }

        @Override
        public State<Sparkplug> timerOver(GBManager gbManager, Sparkplug owner) {
            return chargeState;
        }

        @Override
        public void endState(GBManager gbManager, Sparkplug owner) {

        }
    }

    private class ChargeState extends TimedState<Sparkplug> {
        private final Vector2 targetLocation = new Vector2();
        public ChargeState(float duration) {
            super(duration);
        }

        @Override
        public void initState(GBManager gbManager, Sparkplug owner) {
            owner.getAnimationSheet().setCurrentAnimation("charging");
            MapSurface currentSurface = owner.getAttachedSurface();
            getCenterReuse(tempCenter);
            tempDelta.set(currentSurface.getSurfaceNormal(tempCenter));

            // Steps 14 units at a time along the normal, at most 10 steps (140 units). It stops
            // right after the first step that leaves the bounds with margin 4, so the point may
            // sit outside until keepPointInside pulls it back.
            for (int i = 0; i < 10; i++) {
                tempCenter.mulAdd(tempDelta, 14);
                if(outsideBounds(gbManager, tempCenter, 4))
                    break;
            }

            keepPointInside(gbManager, tempCenter, 2);
            // The landing surface is whichever surface is closest to the projected point. This may
            // be the current surface if the point lands near it.
            targetSurface = owner.closestSurface(gbManager, tempCenter);
            targetSurface.positionOnSurface(tempCenter, 0);
            targetLocation.set(tempCenter);

            Visual silhouette = new Visual("sparkplug","silhouette");
            silhouette.setSoulbound(Sparkplug.this);
            silhouette.setDrawableSize(silhouette.getImgW(), silhouette.getImgH(), true);
            silhouette.setCenter(targetLocation);
            // The silhouette lives exactly as long as the charge timer, so it vanishes when the
            // jump happens.
            silhouette.setTimeToLive(getTimer().getDuration());
            SurfaceWalker.alignToSurface(silhouette, targetSurface);
            gbManager.spawnEntity(silhouette);

            SoundManager.play(SoundLibrary.SPARKPLUG_CHARGE_UP);
        }

        @Override
        public State<Sparkplug> timerOver(GBManager gbManager, Sparkplug owner) {
            SoundManager.play(SoundLibrary.SPARKPLUG_JUMP);
            SimpleParticle particle;

            // Captures the old position before setCenter moves the enemy; the trail below runs
            // from this point to targetLocation.
            owner.getCenterReuse(tempCenter);
            createShockwave(gbManager);
            // Uses the normal still held in tempDelta; it must come before the loop, which reuses
            // tempDelta as the trail position.
            Particles.spawnFloorDust(gbManager, tempCenter, tempDelta, 90);
            Particles.spawnFloorDust(gbManager, tempCenter, tempDelta, -90);

            owner.setCenter(targetLocation);
            owner.attachToSurface(gbManager, targetSurface);

            createShockwave(gbManager);
            Particles.spawnFloorDust(gbManager, targetLocation, tempDelta, 90);
            Particles.spawnFloorDust(gbManager, targetLocation, tempDelta, -90);

            float t = 0;

            // t goes 0, 0.05, … 0.95 across the 20 steps, so the last trail point stops one step
            // short of targetLocation. Each step also passes i as the animated particle's time.
            for (int i = 0; i < 20; i++) {
                tempDelta.set(tempCenter).lerp(targetLocation, t);
                particle = Particles.spawnPlainParticle(gbManager, 3, 2, tempDelta, Vector2.X, 5, .25f, 0.5f, 360, 15, Vector2.Zero);
                particle.setFx(.9f);
                particle.setFy(.9f);
                particle = Particles.spawnPlainParticle(gbManager, 4, 1, tempDelta, Vector2.Y, 5, .25f, 0.5f, 360, 10, Vector2.Zero);
                particle.setFx(.9f);
                particle.setFy(.9f);

                t+=1f/20;

                Particles.spawnSimpleAnimatedParticle(gbManager, tempDelta, "midsize_trail", "white", 0).setTime(i);
            }

            return INIT;
        }

        @Override
        public void endState(GBManager gbManager, Sparkplug owner) {
            owner.getAnimationSheet().setCurrentAnimation("default");
        }
    }
}

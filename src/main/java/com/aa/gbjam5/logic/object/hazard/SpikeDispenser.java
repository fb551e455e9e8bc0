/*
 * Spike trap that sits buried in the nearest surface and fires two spikes outward when the player
 * comes close on its open side. A StateMachine cycles from IDLE, which polls the player each tick,
 * to TRIGGERED, a 60 tick warning with sound and alert token, to COOLDOWN. COOLDOWN fires on entry
 * and holds the attack animation for 120 ticks before returning to IDLE. innerAct drives the
 * machine once per tick after the SurfaceWalker update.
 */
package com.aa.gbjam5.logic.object.hazard;

import com.aa.gbjam5.dal.SoundLibrary;
import com.aa.gbjam5.logic.AnimatedParticle;
import com.aa.gbjam5.logic.GBManager;
import com.aa.gbjam5.logic.Particles;
import com.aa.gbjam5.logic.fsm.State;
import com.aa.gbjam5.logic.fsm.StateMachine;
import com.aa.gbjam5.logic.fsm.TimedState;
import com.aa.gbjam5.logic.map.MapSurface;
import com.aa.gbjam5.logic.object.SurfaceWalker;
import com.aa.gbjam5.logic.object.attack.Bullet;
import com.aa.gbjam5.logic.object.weapon.shooting.SimpleShooting;
import com.aa.tonigdx.dal.audio.SoundManager;
import com.aa.tonigdx.logic.Entity;
import com.badlogic.gdx.math.Vector2;

public class SpikeDispenser extends SurfaceWalker {
    /**
     * A field rather than a local, so COOLDOWN's timerOver, built before IDLE is assigned, reads
     * it when its timer ends.
     */
    private State<SpikeDispenser> IDLE;
    private StateMachine<SpikeDispenser> fsm;
    /**
     * The player's center must be closer than this to the dispenser's center to trigger it.
     */
    private float triggerDist = 16;

    public SpikeDispenser() {
        // Fixated and not solid for bullets; together with isDamageAble returning false, it cannot
        // be shot down, only avoided.
        super(0, 0,false);

        updateFanta("spike_hazard", 16,0);
        hideInDramaticView = true;
        spawnCategory = 2;
        setZDepth(60);
        setFixated(true);

        setSolidForBullets(false);
        validTarget = false;

        //COOLDOWN state is entered only after TRIGGERED ended
        final State<SpikeDispenser> COOLDOWN = new TimedState<SpikeDispenser>(120) {

            // Created anew each time COOLDOWN is entered.
            SimpleShooting shooting;

            @Override
            public void initState(GBManager manager, SpikeDispenser enemy) {
                shooting = new SimpleShooting(0, 2, Bullet.BulletType.ENEMY_REAL_SPIKE);
                shooting.setShootSounds(SoundLibrary.SPIKE_HAZARD_SHOOTING);
                // Spikes leave from 8 units out along the surface normal, offset 3 units to each
                // side along the perpendicular, and both fly along the normal.
                final Vector2 surfaceNormal = getSurfaceNormal();
                final Vector2 surfacePerpendicular = surfaceNormal.cpy().rotate90(0);
                Vector2 firingLoc = getCenter().add(surfaceNormal.x *8, surfaceNormal.y * 8);

                Vector2 temp = new Vector2();

                shooting.shoot(manager, null, enemy,
                        temp.set(firingLoc).add(surfacePerpendicular.x *3,surfacePerpendicular.y * 3), surfaceNormal);
                shooting.shoot(manager, null, enemy,
                        temp.set(firingLoc).sub(surfacePerpendicular.x *3,surfacePerpendicular.y * 3), surfaceNormal);

                // The ink splash spans 5 units to each side along the perpendicular, 6 units out
                // from the center.
                Vector2 perp = enemy.getSurfacePerpendicular();
                final Vector2 surfaceNorm = enemy.getSurfaceNormal();
                Vector2 from = enemy.getCenter().mulAdd(perp, 5).mulAdd(surfaceNorm, 6);
                Vector2 to = enemy.getCenter().mulAdd(perp, -5).mulAdd(surfaceNorm, 6);
                Particles.spawnActionParticles(manager, from, to, "ink_splash", "yellow", surfaceNorm);
            }

            @Override
            public State<SpikeDispenser> actState(GBManager manager, SpikeDispenser enemy) {
                // Reapplied every tick so the attack animation holds for the whole cooldown.
                getAnimationSheet().setCurrentAnimation("attack");
                return super.actState(manager, enemy);
            }

            @Override
            public State<SpikeDispenser> timerOver(GBManager manager, SpikeDispenser enemy) {
                return IDLE;
            }

            @Override
            public void endState(GBManager manager, SpikeDispenser enemy) {

            }
        };

        final State<SpikeDispenser> TRIGGERED = new TimedState<SpikeDispenser>(60) {
            @Override
            public void initState(GBManager manager, SpikeDispenser enemy) {
                SoundManager.play(SoundLibrary.SPIKE_HAZARD_TRIGGER);
                getAnimationSheet().setCurrentAnimation("triggered",true);
                // Alert token sits 14 units up and uses the slow animation, living as long as that
                // animation.
                AnimatedParticle alertToken = Particles.spawnAlertToken(manager, getCenter().mulAdd(upVector(),14), getSurfaceNormal());
                alertToken.getAnimationSheet().setCurrentAnimation("slow");
                alertToken.setTimeAsLongAsAnimation();
            }

            @Override
            public State<SpikeDispenser> timerOver(GBManager manager, SpikeDispenser enemy) {
                return COOLDOWN;
            }

            @Override
            public void endState(GBManager manager, SpikeDispenser enemy) {
            }
        };

        IDLE = new State<SpikeDispenser>() {
            @Override
            public void startState(GBManager manager, SpikeDispenser enemy) {
                getAnimationSheet().setCurrentAnimation("default");
            }

            @Override
            public State<SpikeDispenser> actState(GBManager manager, SpikeDispenser enemy) {
                // Triggers only when the player is within triggerDist and the offset's dot product
                // with the surface normal exceeds 1, so a player level with, beside or behind the
                // surface does not set it off.
                final Entity entity = manager.findPlayer();
                if (entity != null){
                    final Vector2 between = entity.getCenter().sub(enemy.getCenter());
                    final Vector2 surfaceNormal = getSurfaceNormal();
                    if (between.len() < triggerDist && between.dot(surfaceNormal) > 1){
                        return TRIGGERED;
                    }
                }
                return null;
            }

            @Override
            public void endState(GBManager manager, SpikeDispenser enemy) {

            }
        };

        fsm = new StateMachine<>(this);
        // Starts in IDLE; there is no previous state, hence null.
        fsm.changeState(null, IDLE);
    }

    @Override
    public void onSpawn(GBManager manager) {
        super.onSpawn(manager);
        // Attaches on spawn so the normal used by IDLE and COOLDOWN comes from the nearest
        // surface.
        attachToClosestSurface(manager);
    }

    @Override
    public void calculateSpawnLocation(GBManager manager, Vector2 loc) {
        MapSurface closestSurface = closestSurface(manager);
        closestSurface.positionOnSurface(loc, 0.0f);
    }

    @Override
    protected void innerAct(GBManager manager, float deltatime) {
        super.innerAct(manager, deltatime);
        fsm.act(manager);
    }

    @Override
    public float getSurfaceMaintainDistance() {
        // Sits 8 units below the surface line, keeping the dispenser mostly buried.
        return -8;
    }

    @Override
    public boolean isDamageAble() {
        return false;
    }
}

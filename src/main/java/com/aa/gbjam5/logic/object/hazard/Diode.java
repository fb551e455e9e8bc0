/*
 * Runs a diode hazard fixed to a map surface that cycles on timers. It rests while damageable,
 * then charges up and picks a random direction, then slides along the surface dealing contact
 * damage while immune to damage, then rests again. The three states are wired in the constructor,
 * the machine starts in INACTIVE, innerAct advances it once per tick, and isDamageAble reads the
 * flag the states set.
 */
package com.aa.gbjam5.logic.object.hazard;

import com.aa.gbjam5.dal.SoundLibrary;
import com.aa.gbjam5.logic.GBManager;
import com.aa.gbjam5.logic.Particles;
import com.aa.gbjam5.logic.fsm.State;
import com.aa.gbjam5.logic.fsm.StateMachine;
import com.aa.gbjam5.logic.fsm.TimedState;
import com.aa.gbjam5.logic.map.MapSurface;
import com.aa.gbjam5.logic.object.SurfaceWalker;
import com.aa.tonigdx.dal.audio.SoundManager;
import com.aa.tonigdx.logic.Timer;
import com.badlogic.gdx.math.Vector2;

public class Diode extends SurfaceWalker {

    /**
     * Direction picked by CHARGE_UP: true moves in the positive direction along the surface and
     * also flips the sprite.
     */
    boolean dir;

    /**
     * False only during ACTIVE; combined with the inherited check in isDamageAble.
     */
    private boolean damagable;

    private final float moveSpeed = 1f;
    private final float chargeDuration = 25f;
    /**
     * Fires every 1 unit of delta time while ACTIVE to leave a trail particle.
     */
    private final Timer trailTimer = new Timer(1f,false);

    /**
     * Held as a field rather than a local because ACTIVE, built first, must return it; the other
     * states can be locals since each is declared before the state that refers to it.
     */
    private final State<Diode> INACTIVE;

    private final StateMachine<Diode> fsm;

    public Diode() {
        super(8,4,false);

        updateFanta("diode",24,6);
        setZDepth(24);

        hurtSound = SoundLibrary.ENEMY_HIT;
        dieSound = SoundLibrary.ENEMY_EXPLODE;

        setMaxHealthFull(8);

        final State<Diode> ACTIVE = new TimedState<Diode>(60) {
            @Override
            public void initState(GBManager manager, Diode entity) {
                getAnimationSheet().setCurrentAnimation("voltage");
                setContactDamage(1);
                damagable = false;

                SoundManager.play(SoundLibrary.DIODE_SUSTAIN);
            }

            @Override
            public State<Diode> timerOver(GBManager manager, Diode entity) {
                return INACTIVE;
            }

            @Override
            public State<Diode> actState(GBManager manager, Diode entity) {

                moveAlongSurface((dir ? 1f : -1f) * moveSpeed * manager.deltatime);

                // When the move pushes the diode onto a border, stun particles mark the contact
                // point.
                if(checkAttachingToBorders(manager,true)){
                    Particles.spawnStunParticles(manager,getSurfaceContactPoint());
                }

                if(trailTimer.advanceAndCheckTimer(manager.deltatime)){
                    trailTimer.reduceTimerOnce();
                    Particles.spawnSimpleAnimatedParticle(manager.particlesBelowPlayerBullets,getCenter(),"midsize_trail","yellow",getRotation());
                }

                return super.actState(manager, entity);
            }

            @Override
            public void endState(GBManager manager, Diode entity) {
                SoundManager.play(SoundLibrary.DIODE_CHARGE_DOWN);
                setContactDamage(0);
                damagable = true;
            }
        };

        // Charge-up lasting chargeDuration, 25 units, before the diode starts moving.
        final State<Diode> CHARGE_UP = new TimedState<Diode>(chargeDuration) {
            @Override
            public void initState(GBManager manager, Diode entity) {
                SoundManager.play(SoundLibrary.DIODE_CHARGE_UP);
                getAnimationSheet().setCurrentAnimation("charge",true);
                dir = manager.gRand().randomBoolean();
                setFlipX(dir);
            }

            @Override
            public State<Diode> timerOver(GBManager manager, Diode entity) {
                return ACTIVE;
            }

            @Override
            public void endState(GBManager manager, Diode entity) {

            }
        };

        // Rest phase of 155 units; contact damage and damageability are also set here, so the
        // first entry from the constructor starts in the same condition as later rests.
        INACTIVE = new TimedState<Diode>(155) {
            @Override
            public void initState(GBManager manager, Diode entity) {
                getAnimationSheet().setCurrentAnimation("default");
                setContactDamage(0);
                damagable = true;
            }

            @Override
            public State<Diode> timerOver(GBManager manager, Diode entity) {
                return CHARGE_UP;
            }

            @Override
            public void endState(GBManager manager, Diode entity) {

            }
        };

        setFx(0);
        setFy(0);

        fsm = new StateMachine<>(this);
        // INACTIVE's initState does not use the manager, which is why null can be passed before
        // any manager exists.
        fsm.changeState(null,INACTIVE);
    }

    @Override
    public void onSpawn(GBManager manager) {
        super.onSpawn(manager);
        // Snaps to the nearest surface and clears speed so that only moveAlongSurface moves the
        // diode.
        attachToClosestSurface(manager);
        setSpeed(Vector2.Zero);
    }

    @Override
    public void calculateSpawnLocation(GBManager manager, Vector2 storeHere) {
        MapSurface surface = closestSurface(manager);
        // Places the spawn point on the closest surface, offset by the diode's radius.
        surface.positionOnSurface(storeHere,getRadius());

    }

    @Override
    protected void innerAct(GBManager manager, float deltatime) {
        super.innerAct(manager, deltatime);
        fsm.act(manager);
    }

    @Override
    public boolean isDamageAble() {
        return super.isDamageAble() && damagable;
    }

    @Override
    public void die(GBManager manager) {
        super.die(manager);
        Particles.enemyExplode(manager,this);
    }
}

/*
 * Defines a shelled surface enemy run by a StateMachine of four states: idle on the surface, jump
 * away from it, shoot at the player in the air, and fall back. Each update innerAct first applies
 * gravity toward the nearest surface while detached, reattaching when outsideSurface reports one,
 * and then lets the state machine act. It can only be damaged while exposed, which JUMP sets and
 * FALLING clears. Bullets that hit it while hidden are reflected and move its idle timer forward.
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
import com.aa.gbjam5.logic.object.CollisionType;
import com.aa.gbjam5.logic.object.SurfaceWalker;
import com.aa.gbjam5.logic.object.attack.Bullet;
import com.aa.gbjam5.logic.object.weapon.module.PlayerAimModule;
import com.aa.gbjam5.logic.object.weapon.shooting.SimpleBurst;
import com.aa.gbjam5.logic.object.weapon.shooting.SimpleShooting;
import com.aa.tonigdx.logic.Timer;
import com.aa.tonigdx.maths.Collision;
import com.badlogic.gdx.math.Vector2;

public class Clamshell extends SurfaceWalker {
    /**
     * A field because FALLING, built earlier in the constructor, returns it and reads it only at
     * run time, after it is assigned.
     */
    private final State<Clamshell> IDLE;

    /**
     * Pull toward the nearest surface per time unit, applied in innerAct only while detached.
     */
    private final float gravity = 0.03f;
    private final float jumpForce = 1.5f;
    /**
     * Amount outingTimer is set back from its full duration when a bullet hits the hidden shell.
     */
    private final float angeredReactionTime = 30;

    /**
     * True from the start of JUMP until FALLING ends; it gates damage, bullet reflection and the
     * angered reaction.
     */
    private boolean exposed;

    /**
     * Idle time before the next jump, restarted each time IDLE begins.
     */
    private final Timer outingTimer = new Timer(180, false);
    /**
     * How long the shell pose stays after a deflected hit.
     */
    private final Timer hideTimer = new Timer(10, false);
    private final SimpleBurst pearlBurst;

    private final StateMachine<Clamshell> fsm;

    public Clamshell() {
        super(8, 4, false);
        updateFanta("clamshell", 16, 4);
        setContactDamage(0);
        setMaxHealthFull(3);
        hurtSound = SoundLibrary.ENEMY_HIT;
        dieSound = SoundLibrary.ENEMY_EXPLODE;

        SimpleShooting pearl = new SimpleShooting(20, 2.0f, Bullet.BulletType.ENEMY_SMALL);
        // One pearl per burst, aimed by PlayerAimModule; JUMP and SHOOTER also read its
        // actualAimDirection to rotate toward the shot.
        pearlBurst = new SimpleBurst(1, 0.1f, pearl);
        pearlBurst.setMagazines(1, 60);
        pearlBurst.addBurstModule(new PlayerAimModule());

        // Ends once the center is within two radii of the nearest surface; on exit exposed is
        // cleared and, if attached, rotation is aligned to that surface.
        State FALLING = new State<Clamshell>() {
            @Override
            public void startState(GBManager manager, Clamshell entity) {
                entity.getAnimationSheet().setCurrentAnimation("jump");
            }

            @Override
            public State<Clamshell> actState(GBManager manager, Clamshell entity) {
                MapSurface surface = closestSurface(manager);
                if (surface.distFromSurface(entity.getCenter()) < getRadius() * 2) return IDLE;

                return null;
            }

            @Override
            public void endState(GBManager manager, Clamshell entity) {
                exposed = false;
                if(isOnSurface()) alignRotationToSurface(getAttachedSurface());
            }
        };

        // Lasts 40 time units; the burst is reset on entry and fires once shootTimer reaches 20,
        // then FALLING follows.
        State SHOOTER = new TimedState<Clamshell>(40) {

            final Timer shootTimer = new Timer(20, false);

            @Override
            public void initState(GBManager manager, Clamshell entity) {
                entity.getAnimationSheet().setCurrentAnimation("attack", true);
                shootTimer.resetTimer();
                pearlBurst.reset(manager);
                Particles.spawnEyeCharge(manager, entity.getCenter(), 8, .25f, 20, entity);
            }

            @Override
            public State<Clamshell> actState(GBManager manager, Clamshell entity) {
                entity.setRotation(pearlBurst.actualAimDirection(manager, entity.getCenter(), Vector2.X).angleDeg());
                if (shootTimer.advanceAndCheckTimer(manager.deltatime)) {
                    pearlBurst.shootBurstFollow(manager, entity, entity.getCenter(), Vector2.X);
                }

                return super.actState(manager, entity);
            }

            @Override
            public State<Clamshell> timerOver(GBManager manager, Clamshell entity) {
                return FALLING;
            }

            @Override
            public void endState(GBManager manager, Clamshell entity) {

            }
        };

        // Clears speed, launches along the nearest surface normal at jumpForce and detaches. With
        // gravity 0.03 the outward speed 1.5 lasts 50 time units, so the apex falls inside SHOOTER
        // (30 to 70 units after launch).
        State JUMP = new TimedState<Clamshell>(30) {
            @Override
            public void initState(GBManager manager, Clamshell entity) {
                exposed = true;
                Particles.spawnLandingDust(manager, entity);
                entity.getAnimationSheet().setCurrentAnimation("jump");
                MapSurface surface = closestSurface(manager);
                Vector2 dir = surface.getSurfaceNormal(entity.getCenter());
                setSpeed(Vector2.Zero);
                addSpeed(dir.x * jumpForce, dir.y * jumpForce);
                detachFromSurface(manager);
            }

            @Override
            public State<Clamshell> actState(GBManager manager, Clamshell entity) {
                entity.setRotation(pearlBurst.actualAimDirection(manager, entity.getCenter(), Vector2.X).angleDeg());
                return super.actState(manager, entity);
            }

            @Override
            public State<Clamshell> timerOver(GBManager manager, Clamshell entity) {
                return SHOOTER;
            }

            @Override
            public void endState(GBManager manager, Clamshell entity) {

            }
        };

        // Jumps once outingTimer expires; hideTimer only restores the default sprite if the shell
        // pose is still showing.
        IDLE = new State<Clamshell>() {
            @Override
            public void startState(GBManager manager, Clamshell entity) {
                entity.getAnimationSheet().setCurrentAnimation("default");
                outingTimer.resetTimer();

            }

            @Override
            public State<Clamshell> actState(GBManager manager, Clamshell entity) {
                if (hideTimer.advanceAndCheckTimer(manager.deltatime)) {
                    if (entity.getAnimationSheet().getCurrentAnimationName().equals("shell")) {
                        entity.getAnimationSheet().setCurrentAnimation("default");
                    }
                }
                if (outingTimer.advanceAndCheckTimer(manager.deltatime)) {
                    return JUMP;
                }
                return null;
            }

            @Override
            public void endState(GBManager manager, Clamshell entity) {

            }
        };

        // Built last so every state exists; onSpawn enters IDLE.
        fsm = new StateMachine<>(this);
    }

    @Override
    public void onSpawn(GBManager manager) {
        super.onSpawn(manager);
        fsm.changeState(manager, IDLE);
    }

    @Override
    protected void innerAct(GBManager manager, float deltaTime) {
        super.innerAct(manager, deltaTime);
        // Gravity points against the nearest surface's normal, and rotation follows that normal
        // minus 90 degrees.
        if (!isOnSurface()) {
            Vector2 gVec = closestSurface(manager).getSurfaceNormal(getCenter());
            addSpeed(gVec, deltaTime * -gravity);
            setRotation(gVec.angleDeg() - 90);

            MapSurface surface = outsideSurface(manager);
            // A surface from outsideSurface ends free flight: it attaches and its speed is zeroed.
            if (surface != null) {
                attachToSurface(manager, surface);
                setSpeed(Vector2.Zero);
                Particles.spawnLandingDust(manager, this);
            }
        }

        // Runs after the physics step so FALLING sees this update's position.
        fsm.act(manager);
    }

    @Override
    public CollisionType handleReflection(GBManager manager, BaseThingy other) {
        // A hidden shell reflects bullets instead of taking the usual reflection handling.
        if (!exposed && other instanceof Bullet) {
            return CollisionType.REFLECTED;
        }
        return super.handleReflection(manager, other);
    }

    @Override
    protected void handleCollisionWithEnemy(BaseThingy otherEnemy, Collision collision, GBManager manager) {
        if (!exposed && otherEnemy instanceof Bullet) {
            // Sets outingTimer to its duration minus angeredReactionTime (180 - 30 = 150) and
            // shows the shell pose.
            outingTimer.setTimer(outingTimer.getDuration() - angeredReactionTime);
            hideTimer.resetTimer();
            getAnimationSheet().setCurrentAnimation("shell");
        } else super.handleCollisionWithEnemy(otherEnemy, collision, manager);
    }

    @Override
    public boolean isDamageAble() {
        // Hidden shells are never damageable.
        return super.isDamageAble() && exposed;
    }

    @Override
    public void die(GBManager manager) {
        super.die(manager);
        Particles.enemyExplode(manager, this);
    }
}

/*
 * Sets up the first bot, a hopper that shoots. On spawn it builds a repeating cycle of idle, walk,
 * volley, take-off, short idle and volley, and begins with a one-tick IdleState given a TakeOff.
 * It stays inactive until its stage-1 dialogue, sent as an event, calls back. Volley and TakeOff
 * are inner classes, so they change the enclosing bot through its own members as well as through
 * the entity passed in. Each of them returns IDLE when done, which by then holds the cycle.
 */
package com.aa.gbjam5.logic.object.blounbot;

import com.aa.gbjam5.GBJamGame;
import com.aa.gbjam5.dal.SoundLibrary;
import com.aa.gbjam5.dal.data.WeaponType;
import com.aa.gbjam5.logic.GBManager;
import com.aa.gbjam5.logic.Particles;
import com.aa.gbjam5.logic.fsm.IdleState;
import com.aa.gbjam5.logic.fsm.SequenceState;
import com.aa.gbjam5.logic.fsm.State;
import com.aa.gbjam5.logic.fsm.TimedState;
import com.aa.gbjam5.logic.map.MapSurface;
import com.aa.gbjam5.logic.message.Event;
import com.aa.gbjam5.logic.object.attack.Bullet;
import com.aa.gbjam5.logic.scenario.textbox.DialogueData;
import com.aa.tonigdx.dal.audio.SoundManager;
import com.aa.tonigdx.logic.Entity;
import com.aa.tonigdx.logic.Timer;
import com.badlogic.gdx.math.Vector2;

/**
 * The first bot, a bird-like hopper. It walks a little, takes off in a high arc to land somewhere
 * else on the arena wall, and fires homing-free volleys at the player. Drops the weapon of
 * stage 1.
 */
public class BlounBot1 extends BlounBot<BlounBot1> {

    private final Vector2 temp = new Vector2();

    public BlounBot1() {
        super(WeaponType.ILLUMINATI);
        updateFanta("birdbot", 40, 40, 14, 4, 10, 10);
        setZDepth(15);
        // The bot is harmless to touch until the first Volley starts, which sets contact damage to
        // 1. No state in this class lowers it again.
        setContactDamage(0);
        // The mirrored wings join the base head and body parts, so the bot bursts into four
        // pieces.
        bodyPartArray.add(new BodyPart("wing", 12, 6, 0.1f));
        bodyPartArray.add(new BodyPart("wing", -12, 6, 0.1f));
    }

    @Override
    protected void onBlounbotSpawn(GBManager manager) {
        super.onBlounbotSpawn(manager);
        // Shots per volley: 2, 3 or 4 by difficulty. The count also sets the Volley's duration.
        int volleys = GBJamGame.byDifficulty(2, 3, 4);
        // The two IdleStates receive the earlier IDLE, the base's IdleState(60), because the
        // argument is read before this assignment.
        IDLE = new SequenceState<>(
                new IdleState<BlounBot1>(GBJamGame.byDifficulty(60f, 40f, 25f), IDLE),
                new BlounWalk(60),
                new Volley(volleys),
                new TakeOff(),
                new IdleState<BlounBot1>(20, IDLE),
                new Volley(volleys));
        fsm.changeState(manager, new IdleState<>(1, new TakeOff()));
        // Inactive until the dialogue callback switches the bot on.
        setActive(false);

        DialogueData dia = createDialogueData(1);
        manager.sendEvent(Event.ENEMY_TALK, dia);
    }

    /**
     * Fires a few aimed triple shots at the player.
     */
    class Volley extends TimedState<BlounBot1> {
        private final int shots;
        private final Timer shotTimer = new Timer(25, false);
        private int fired;

        Volley(int shots) {
            // Leaves 25 ticks per shot plus 10. With 3 shots, the shots land near ticks 25, 50 and
            // 75, before the state ends at 85.
            super(shots * 25 + 10);
            this.shots = shots;
        }

        @Override
        public void initState(GBManager manager, BlounBot1 entity) {
            // A Volley that is entered again fires its full count, because the count and timer
            // start over here.
            fired = 0;
            shotTimer.resetTimer();
            entity.getAnimationSheet().setCurrentAnimation("aiming");
            setContactDamage(1);
        }

        @Override
        public State<BlounBot1> actState(GBManager manager, BlounBot1 entity) {
            Entity player = manager.findPlayer();
            // Without a player, or once all shots are out, the shot timer stops advancing. The
            // state's own timer still ends the volley.
            if (player != null && fired < shots && shotTimer.advanceAndCheckTimer(manager.deltatime)) {
                shotTimer.resetTimer();
                fired++;
                temp.set(player.getCenter()).sub(entity.getCenter());
                // The bot faces the player by checking which side of the surface perpendicular the
                // player is on.
                setFlipX(temp.dot(getSurfacePerpendicular()) > 0);
                // The aim is turned back 15 degrees, then turned 15 after each bullet. The triple
                // shot goes out at -15, 0 and +15 degrees around the player.
                temp.nor().rotateDeg(-15);
                for (int i = 0; i < 3; i++) {
                    Bullet bullet = Bullet.createBullet(Bullet.BulletType.ENEMY_SMALL, entity);
                    bullet.setCenter(entity.getCenter().mulAdd(getSurfaceNormal(), 6));
                    bullet.setSpeed(temp, 1.6f);
                    manager.spawnEntity(bullet);
                    temp.rotateDeg(15);
                }
                entity.getAnimationSheet().setCurrentAnimation("shooting", true);
                SoundManager.play(SoundLibrary.ENEMY_SHOOT);
            }
            return super.actState(manager, entity);
        }

        @Override
        public State<BlounBot1> timerOver(GBManager manager, BlounBot1 entity) {
            // Returns to the default pose before the cycle goes on.
            entity.getAnimationSheet().setCurrentAnimation("default");
            return IDLE;
        }

        @Override
        public void endState(GBManager manager, BlounBot1 entity) {
        }
    }

    /**
     * Flies up off the surface in an arc and lands wherever it touches a wall again. The bot cannot
     * die in the air.
     */
    class TakeOff extends State<BlounBot1> {
        /**
         * The gravity is applied against the take-off surface's normal, pulling the bot back
         * across the arena as it flies.
         */
        private final float jumpForce = 3.2f;
        private final float gravity = -.06f;
        private boolean attachable;

        @Override
        public void startState(GBManager manager, BlounBot1 entity) {
            int dir = manager.gRand().randomBoolean() ? 1 : -1;
            setFlipX(dir > 0);
            // The normal is copied because it is rotated below.
            Vector2 normal = getSurfaceNormal().cpy();
            setGx(normal.x * gravity);
            setGy(normal.y * gravity);
            addPosition(normal);
            // The launch leans 35 degrees to one side, with the sign taken from the random dir.
            // The bot flies off at an angle instead of straight out.
            normal.rotateDeg(-dir * 35);
            addSpeed(normal.x * jumpForce, normal.y * jumpForce);
            detachFromSurface(manager);
            // The bot still overlaps the wall it left, so landing is blocked until it has been
            // clear of every wall.
            attachable = false;
            entity.getAnimationSheet().setCurrentAnimation("flying");
            SoundManager.play(SoundLibrary.BLOUNBOT1_TAKEOFF);
            // While flying, health may reach zero but the death sequence waits. The base checks
            // this flag, and endState clears it on landing.
            isAllowedToDie = false;
        }

        @Override
        public State<BlounBot1> actState(GBManager manager, BlounBot1 entity) {
            // The body turns to face the direction of flight.
            rotateToDirectionMoving(0);
            // Once clear of every wall, the next wall it touches is where it lands.
            if (outsideSurface(manager) == null) {
                attachable = true;
            }
            if (attachable) {
                MapSurface surface = outsideSurface(manager);
                if (surface != null) {
                    setSpeed(0, 0);
                    setGravityZero();
                    attachToSurface(manager, surface);
                    Particles.spawnFloorDust(manager, getCenter(), surface, "big");
                    entity.getAnimationSheet().setCurrentAnimationFollowupLoop("landing", "default");
                    SoundManager.play(SoundLibrary.BLOUNBOT1_LANDING);
                    // The bot is now on the new wall, so the cycle goes on from there.
                    return IDLE;
                }
            }
            return null;
        }

        @Override
        public void endState(GBManager manager, BlounBot1 entity) {
            // The bot may die again, so a kill taken in mid-air now plays out on the ground.
            isAllowedToDie = true;
        }
    }
}

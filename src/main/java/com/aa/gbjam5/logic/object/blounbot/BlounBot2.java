/*
 * Grenade-throwing BlounBot boss that runs a fixed loop of inner states on the state machine
 * inherited from BlounBot: aim at the player and throw a grenade, turn into a shell, roll along
 * the surface, jump to another surface, then land. The outer `shelled` flag links those states to
 * the collision overrides. GitarRiff sets it and both jump states clear it. While it is set,
 * bullets are reflected and the bot takes no damage. After spawning, the bot first makes an
 * IntroState jump before the loop starts.
 */
package com.aa.gbjam5.logic.object.blounbot;

import com.aa.gbjam5.GBJamGame;
import com.aa.gbjam5.dal.SoundLibrary;
import com.aa.gbjam5.dal.data.Difficulty;
import com.aa.gbjam5.dal.data.WeaponType;
import com.aa.gbjam5.dal.data.ach.Achievement;
import com.aa.gbjam5.logic.GBManager;
import com.aa.gbjam5.logic.Particles;
import com.aa.gbjam5.logic.fsm.IdleState;
import com.aa.gbjam5.logic.fsm.SequenceState;
import com.aa.gbjam5.logic.fsm.State;
import com.aa.gbjam5.logic.fsm.TimedState;
import com.aa.gbjam5.logic.map.MapSurface;
import com.aa.gbjam5.logic.message.Event;
import com.aa.gbjam5.logic.object.BaseThingy;
import com.aa.gbjam5.logic.object.CollisionType;
import com.aa.gbjam5.logic.object.attack.Bullet;
import com.aa.gbjam5.logic.object.enemy.Bomb;
import com.aa.gbjam5.logic.object.training.Visual;
import com.aa.gbjam5.logic.object.weapon.shooting.SimpleBurst;
import com.aa.gbjam5.logic.object.weapon.shooting.SimpleShooting;
import com.aa.gbjam5.logic.scenario.textbox.DialogueData;
import com.aa.tonigdx.dal.audio.SoundManager;
import com.aa.tonigdx.logic.Entity;
import com.aa.tonigdx.logic.Timer;
import com.aa.tonigdx.maths.Collision;
import com.badlogic.gdx.math.Vector2;

public class BlounBot2 extends BlounBot<BlounBot2> {
    /**
     * Static, so every BlounBot2 instance shares it; each spawn resets it and each throw in
     * AimGrenadeLauncher increments it.
     */
    public static int grenadeCounter = 0;
    /**
     * Exact number of live team-2 bullets needed right after a throw to unlock BOMB_JUGGLER; a
     * higher count does not unlock it.
     */
    public static int GRENADE_ACHIEVEMENT_THRESHOLD = 5;
    /**
     * True from the end of GitarRiff until the next jump starts; drives handleReflection,
     * handleCollisionWithEnemy and isDamageAble.
     */
    private boolean shelled = false;

    public BlounBot2() {
        super(WeaponType.GRENADE);
        updateFanta("bombbot", 48, 48, 16, 8,12,12);
        setContactDamage(0);
        setZDepth(15);
    }

    @Override
    protected void onBlounbotSpawn(GBManager manager) {
        super.onBlounbotSpawn(manager);
        getAttachedSurface().moveAlongSurface(this,75,12);
        // Loop order: aim and throw, transform, roll, jump, land. Each inner state ends by
        // returning IDLE, which is this sequence object.
        IDLE = new SequenceState<>(
                new IdleState<BlounBot2>(30, IDLE),
                new AimGrenadeLauncher(60),
                new GitarRiff(60),
                new RollingAroundAtTheSpeedOfBlarf(160),
                new GotPlacesToPee(),
                new GottaFollowTheRainbrow(30));
        // A one-unit idle that hands over to IntroState, so the bot opens with its jump instead of
        // the attack loop.
        fsm.changeState(manager, new IdleState<>(1, new IntroState()));
        grenadeCounter = 0;
        setActive(false);

        DialogueData dia = createDialogueData(2);
        manager.sendEvent(Event.ENEMY_TALK, dia);
    }

    @Override
    public CollisionType handleReflection(GBManager manager, BaseThingy other) {
        // While shelled, every Bullet bounces off; other objects, and all hits on the unshelled
        // bot, use the base handling.
        if(shelled && other instanceof Bullet) {
            return CollisionType.REFLECTED;
        } else {
            return super.handleReflection(manager, other);
        }
    }

    @Override
    protected void handleCollisionWithEnemy(BaseThingy other, Collision collision, GBManager manager) {
        // Skips the base handler only for bullets while shelled, matching the reflection above.
        if(!shelled|| !(other instanceof Bullet)){
            super.handleCollisionWithEnemy(other,collision,manager);
        }
    }

    @Override
    public boolean isDamageAble(){
        return !shelled;
    }

    /**
     * Last step of the loop: plays "landing" once, then loops "default" until the timer ends;
     * GotPlacesToPee does not set the landing animation itself.
     */
    class GottaFollowTheRainbrow extends TimedState<BlounBot2> {

        public GottaFollowTheRainbrow(float timerValue) {
            super(timerValue);
        }

        @Override
        public void initState(GBManager manager, BlounBot2 entity) {
            entity.getAnimationSheet().setCurrentAnimationFollowupLoop("landing","default");
        }

        @Override
        public State<BlounBot2> timerOver(GBManager manager, BlounBot2 entity) {
            return IDLE;
        }

        @Override
        public void endState(GBManager manager, BlounBot2 entity) {

        }
    }

    /**
     * Spinning jump arc from the current surface to the next one; death is blocked for the whole
     * time in the air.
     */
    class GotPlacesToPee extends State<BlounBot2> {

        private Timer flipTimer;
        private Timer trailTimer;

        GotPlacesToPee() {
            super();
            flipTimer = new Timer(8, false);
            trailTimer = new Timer(2, false);
        }

        private final float jumpForce = 3;
        private final float gravity = -.1f;

        @Override
        public void startState(GBManager manager, BlounBot2 entity) {
            // Launch is the surface normal rotated 30 degrees, clockwise when not flipped. With
            // normal (0,1) and no flip, dir is -1, the vector becomes about (0.5, 0.87) and the
            // added speed about (1.5, 2.6), while gravity becomes (0, -0.1), back toward the
            // surface just left.
            int dir = isFlipX() ? 1 : -1;
            Vector2 tmp = getSurfaceNormal().cpy();
            setGx(tmp.x * gravity);
            setGy(tmp.y * gravity);
            addPosition(tmp);
            tmp.rotateDeg(dir * 30);
            addSpeed(tmp.x * jumpForce, tmp.y * jumpForce);


            entity.getAnimationSheet().setCurrentAnimation("jumping", true);
            SoundManager.play(SoundLibrary.BLOUNBOT_JUMP);
            // Leaving the shell here ends bullet reflection and allows damage again for the jump.
            shelled = false;
            flipTimer.resetTimer();
            // Set back to true in endState, so any exit from this state restores it.
            BlounBot2.this.isAllowedToDie = false;
        }

        @Override
        public State<BlounBot2> actState(GBManager manager, BlounBot2 entity) {
            // Every 8 units of delta the sprite turns a quarter turn; every 2 units a freeze frame
            // is spawned.
            if (flipTimer.advanceAndCheckTimer(manager.deltatime)) {
                flipTimer.reduceTimerOnce();
                setRotation(getRotation() + 90);
            }
            if (trailTimer.advanceAndCheckTimer(manager.deltatime)) {
                trailTimer.reduceTimerOnce();
                Particles.freezeFrame(manager,entity,7);
            }

            // When outsideSurface reports a surface, the bot attaches to it, raises dust and
            // returns to the loop; a null return keeps it in this state.
            MapSurface outsideSurface = outsideSurface(manager);
            if (outsideSurface != null) {
                attachToSurface(manager, outsideSurface);
                Particles.spawnFloorDust(manager, getCenter(), outsideSurface, "big");
                SoundManager.play(SoundLibrary.BLOUNBOT_LAND);
                return IDLE;
            }

            return null;
        }

        @Override
        public void endState(GBManager manager, BlounBot2 entity) {
            BlounBot2.this.isAllowedToDie = true;
        }
    }

    /**
     * Shelled rolling phase built on BlounWalk: adds floor dust, drops bombs on Hard and above,
     * and ends the walk only near the stage's centre lines.
     */
    class RollingAroundAtTheSpeedOfBlarf extends BlounBot<BlounBot2>.BlounWalk {

        private float centerAreaOfStage = 4;
        private final Timer tickTimer = new Timer(1, false);
        private final Timer bombTimer = new Timer(GBJamGame.byDifficulty(599940, 2 * 60, 30), false);

        public RollingAroundAtTheSpeedOfBlarf(float timerValue) {
            super(timerValue);
        }

        @Override
        public State<BlounBot2> actState(GBManager manager, BlounBot2 entity) {
            // Bombs drop only when the profile difficulty is Hard or higher, one at the bot's
            // centre each time the timer expires, bound to the bot by setSoulbound.
            if(GBJamGame.gameSave.gameProfile.difficulty.isHigherOrEquals(Difficulty.Hard) && bombTimer.advanceAndCheckTimer(manager.deltatime)) {
                bombTimer.resetTimer();
                Bomb bomb = new Bomb(2*60);
                bomb.setSoulbound(entity);
                bomb.setCenter(entity.getCenter());
                manager.spawnEntity(bomb);
            }

            if (tickTimer.advanceAndCheckTimer(manager.deltatime)) {
                tickTimer.reduceTimerOnce();
                // Dust uses the left alignment when dir is positive and the right one otherwise,
                // at the surface contact point, once per time unit.
                Vector2 a = Particles.RIGHT_DUST_ALIGN;
                if (dir > 0) {
                    a = Particles.LEFT_DUST_ALIGN;
                }
                Particles.spawnSingleFloorDust(manager, getSurfaceContactPoint(), getSurfaceNormal(),a,"default");
            }
            return super.actState(manager, entity);
        }

        @Override
        public State<BlounBot2> timerOver(GBManager manager, BlounBot2 entity) {
            // The walk ends only within 4 units of the x or y axis. At (3, 50) super.timerOver
            // runs; at (10, 20) this returns null instead.
            if (Math.abs(entity.x) < centerAreaOfStage || Math.abs(entity.y) < centerAreaOfStage) {
                return super.timerOver(manager, entity);
            }
            return null;

        }

        @Override
        public void startState(GBManager manager, BlounBot2 entity) {
            super.startState(manager,entity);
            entity.getAnimationSheet().setCurrentAnimation("roll_ball");
        }
    }

    /**
     * Shell transformation: queues "transform_ball" after the current animation, plays its sound
     * once when that animation becomes current, and sets shelled when the timer ends.
     */
    class GitarRiff extends TimedState<BlounBot2> {
        private boolean soundPlayed;

        public GitarRiff(float timerValue) {
            super(timerValue);
        }

        @Override
        public void initState(GBManager manager, BlounBot2 entity) {
            entity.getAnimationSheet().setFollowupAnimation("transform_ball");
            // Reset on each entry, so the sound plays once per loop.
            soundPlayed =false;
        }

        @Override
        public State<BlounBot2> actState(GBManager manager, BlounBot2 entity) {
            if(!soundPlayed&& entity.getAnimationSheet().getCurrentAnimationName().equals("transform_ball")){
                soundPlayed = true;
                SoundManager.play(SoundLibrary.BLOUNBOT_TRANSFORM);
            }
            return super.actState(manager, entity);
        }

        @Override
        public State<BlounBot2> timerOver(GBManager manager, BlounBot2 entity) {
            shelled = true;
            return IDLE;
        }

        @Override
        public void endState(GBManager manager, BlounBot2 entity) {

        }
    }

    /**
     * Marks the player's position, faces it and, when the timer ends, throws one burst toward that
     * remembered spot; does nothing if there is no player.
     */
    class AimGrenadeLauncher extends TimedState<BlounBot2> {

        /**
         * Reused each cycle: target holds the player's centre from initState, targetDelta the
         * vector from the bot to it.
         */
        private final Vector2 target = new Vector2();
        private final Vector2 targetDelta = new Vector2();
        private final SimpleBurst grenadeLauncher;
        private boolean skipIt;

        public AimGrenadeLauncher(float timerValue) {
            super(timerValue);
            SimpleShooting shooting = new SimpleShooting(2,2.5f, Bullet.BulletType.ENEMY_GRENADE);
            shooting.setSoulbound(true);
            shooting.setShootSounds(SoundLibrary.BLOUNBOT_GRENADE_THROW);
            this.grenadeLauncher = new SimpleBurst(1,30,shooting);
        }

        @Override
        public void initState(GBManager manager, BlounBot2 entity) {
            Entity player = manager.findPlayer();
            skipIt = false;
            if(player != null){
                Visual give_it_to_me = new Visual("targeting");
                give_it_to_me.setLoopAnim("loop");
                give_it_to_me.setTimeToLive(70);
                // getCenterReuse writes the player centre into target, which places the marker and
                // fixes the aim point for the throw.
                give_it_to_me.setCenter(player.getCenterReuse(target));
                manager.spawnEntity(give_it_to_me);
                entity.getAnimationSheet().setCurrentAnimation("aiming");
                SoundManager.play(SoundLibrary.BLOUNBOT_GRENADE_AIM);

                targetDelta.set(target).sub(entity.getCenter());
                // Flips on a negative signed angle from the normal. For example, with normal (0,1)
                // a target directly to the left gives delta (-1,0), angle -90, so the sprite
                // flips.
                setFlipX( targetDelta.angle(getSurfaceNormal()) < 0);
                grenadeLauncher.reset(manager);
                // Contact damage turns on from the first aim onward.
                setContactDamage(1);
            }else{
                skipIt = true;
            }
        }

        @Override
        public State<BlounBot2> timerOver(GBManager manager, BlounBot2 entity) {
            if(!skipIt){
                Vector2 sp = entity.getCenter();
                // Grenades start 6 units out along the normal and fly along the targetDelta taken
                // in initState, not toward the player's current position.
                sp.mulAdd(getSurfaceNormal(),6);
                grenadeLauncher.shootBurstFollow(manager, entity, sp,targetDelta);
                entity.getAnimationSheet().setCurrentAnimation("throwing", true);
                grenadeCounter++;
                // count the team 2 bullets currently alive
                int counter = 0;
                for (Entity entity1 : manager.getEntities()) {
                    if(entity1 instanceof Bullet && ((Bullet) entity1).getTeam() == 2) {
                        counter++;
                    }
                }
                // Unlocks only when exactly GRENADE_ACHIEVEMENT_THRESHOLD are alive, so 5 unlocks
                // it and 4 or 6 do not.
                if(counter == GRENADE_ACHIEVEMENT_THRESHOLD) {
                    GBJamGame.unlockAchievement(Achievement.BOMB_JUGGLER, true);
                }
            }
            return IDLE;
        }

        @Override
        public void endState(GBManager manager, BlounBot2 entity) {

        }
    }

    /**
     * Opening jump with the same arc as GotPlacesToPee. It may land only after coming within
     * bounds, and it sets the landing animation itself.
     */
    class IntroState extends State<BlounBot2> {

        private boolean attachable = false;
        private Timer flipTimer;
        private Timer trailTimer;

        IntroState() {
            super();
            flipTimer = new Timer(8, false);
            trailTimer = new Timer(2, false);
        }

        private final float jumpForce = 3;
        private final float gravity = -.1f;

        @Override
        public void startState(GBManager manager, BlounBot2 entity) {
            int dir = isFlipX() ? 1 : -1;
            Vector2 tmp = getSurfaceNormal().cpy();
            setGx(tmp.x * gravity);
            setGy(tmp.y * gravity);
            addPosition(tmp);
            tmp.rotateDeg(dir * 30);
            addSpeed(tmp.x * jumpForce, tmp.y * jumpForce);


            entity.getAnimationSheet().setCurrentAnimation("jumping", true);
            SoundManager.play(SoundLibrary.BLOUNBOT_JUMP);
            shelled = false;
            attachable = false;
            flipTimer.resetTimer();
        }

        @Override
        public State<BlounBot2> actState(GBManager manager, BlounBot2 entity) {

            // Latches true the first time the bot is within bounds by margin 20 and stays true, so
            // no surface is taken while the bot is still far outside.
            if (!entity.outsideBounds(manager,20)) {
                attachable = true;
            }

            if (flipTimer.advanceAndCheckTimer(manager.deltatime)) {
                flipTimer.reduceTimerOnce();
                setRotation(getRotation() + 90);
            }
            if (trailTimer.advanceAndCheckTimer(manager.deltatime)) {
                trailTimer.reduceTimerOnce();
                Particles.freezeFrame(manager,entity,7);
            }

            if (attachable) {
                MapSurface outsideSurface = outsideSurface(manager);
                if (outsideSurface != null) {
                    entity.attachToSurface(manager, outsideSurface);
                    entity.getAnimationSheet().setCurrentAnimation("landing", true);
                    SoundManager.play(SoundLibrary.BLOUNBOT_LAND);
                    return IDLE;
                }
            }

            return null;
        }

        @Override
        public void endState(GBManager manager, BlounBot2 entity) {

        }
    }

}

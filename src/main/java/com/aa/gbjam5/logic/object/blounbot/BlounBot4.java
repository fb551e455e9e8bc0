/*
 * An enemy that burrows, surfaces at a random spot on the closest surface, hops off it to release
 * shockwaves, then transforms and fires two aimed bursts before burrowing again. Its behaviour is
 * a set of inner State classes chained by SequenceState objects built in onBlounbotSpawn; each
 * state finishes by returning IDLE. Dog and Dig share tickTimer and tempGrav to spray dust while
 * moving through the ground. The isUnderground flag ties the states together: Dig sets it, Dog
 * clears it, and while it is set the bot neither blocks bullets nor takes damage.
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
import com.aa.gbjam5.logic.message.Event;
import com.aa.gbjam5.logic.object.BaseThingy;
import com.aa.gbjam5.logic.object.attack.Bullet;
import com.aa.gbjam5.logic.object.attack.ShockyWave;
import com.aa.gbjam5.logic.object.training.Visual;
import com.aa.gbjam5.logic.object.weapon.module.DelayAimingModule;
import com.aa.gbjam5.logic.object.weapon.module.PlayerAimModule;
import com.aa.gbjam5.logic.object.weapon.module.RestrictAimingModule;
import com.aa.gbjam5.logic.object.weapon.shooting.SimpleBurst;
import com.aa.gbjam5.logic.object.weapon.shooting.SimpleShooting;
import com.aa.gbjam5.logic.scenario.textbox.DialogueData;
import com.aa.tonigdx.dal.audio.SoundManager;
import com.aa.tonigdx.logic.Timer;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;

public class BlounBot4 extends BlounBot<BlounBot4> {

    /**
     * Set by Dig once the bot is mostly hidden and cleared only in Dog.endState, so the bot is
     * untouchable from late in the dig until it has fully emerged.
     */
    private boolean isUnderground;
    /**
     * Scratch vector passed to getCenterReuse so placing dust needs no new allocation.
     */
    private final Vector2 temp = new Vector2();
    private final Vector2 tempGrav = new Vector2();

    /**
     * Paces the dust particles and is shared by Dog and Dig; after each emission reduceTimerOnce
     * is called so it can report elapsed again later.
     */
    private Timer tickTimer = new Timer(1f, false);
    /**
     * Damage restored when Jumpy lands; Dog and Dig zero contact damage while the bot is in the
     * ground.
     */
    private float contactDamage = 1.0f;

    public BlounBot4() {
        super(WeaponType.HELIX);

        updateFanta("scorpiobot", 42, 42, 17, 3, 10, 10);
        surfaceHoverDistance = 2;

        // The parent's body parts are dropped so only this layout is used; the four "tiny_foot"
        // entries reuse one sprite name at different offsets.
        bodyPartArray.clear();
        bodyPartArray.add(new BodyPart("head", 000, 14, 0.1f));
        bodyPartArray.add(new BodyPart("body", 000, 000, 0.2f));

        bodyPartArray.add(new BodyPart("arm_l", -12, 4, 0.1f));
        bodyPartArray.add(new BodyPart("arm_r", 13, 8, 0.1f));

        bodyPartArray.add(new BodyPart("tiny_foot", -9, -5, 0.1f));
        bodyPartArray.add(new BodyPart("tiny_foot", -3, -2, 0.1f));
        bodyPartArray.add(new BodyPart("tiny_foot", 5, -4, 0.1f));
        bodyPartArray.add(new BodyPart("tiny_foot", 13, -3, 0.1f));

        bodyPartArray.add(new BodyPart("shoulder", -13, 12, 0.1f));
    }


    @Override
    public boolean isSolidForBullets() {
        // Combined with the parent's answer, so being underground can only turn bullet collision
        // off, never on.
        return super.isSolidForBullets() && !isUnderground;
    }

    @Override
    public boolean isDamageAble() {
        return super.isDamageAble() && !isUnderground;
    }

    @Override
    protected void onBlounbotSpawn(GBManager manager) {
        super.onBlounbotSpawn(manager);

        // Pause before burrowing shrinks with difficulty: 60, 40 or 30.
        float downTime = GBJamGame.byDifficulty(60, 40, 30);

        // Main loop: emerge, jump, pause 20, transform, fire, transform back, pause downTime,
        // burrow.
        IDLE = new SequenceState<>(
                new IdleState<>(60f, IDLE),
                new Dog(),
                new Jumpy(),
                new IdleState<>(20f, IDLE),
                new PrepareShooting(),
                new ShootBullets(),
                new EndShooting(),
                new IdleState<>(downTime, IDLE),
                new Dig()
        );


        //startUp sequence
        SequenceState startUp = new SequenceState<>(
                new Dog(),
                new Jumpy(),
                new IdleState<>(20f, IDLE),
                new Dig(),
                new IdleState<>(0, IDLE)
        );
        // A 1-unit idle before the opening run starts.
        fsm.changeState(manager, new IdleState<>(1f, startUp));

        // Parked at (-70, -70) and inactive; Dog later moves it to a random point and onto a
        // surface.
        setCenter(-70.f, -70.f);
        setActive(false);

        DialogueData data = createDialogueData(4);
        manager.sendEvent(Event.ENEMY_TALK, data);
    }

    /**
     * Places the dust at the contact point on the attached surface, raised by half its image
     * height minus one pixel, turned to match the bot, and kept for 90 time units.
     */
    private Visual createDigEffect(GBManager manager) {
        Visual dust = new Visual("scorpio_dust");
        dust.setCenter(getAttachedSurface().positionOnSurface(getCenterReuse(temp), dust.getImgH() / 2 - 1));
        dust.setRotation(getRotation());
        dust.setTimeToLive(90);
        manager.spawnEntity(dust);
        return dust;
    }

    /**
     * Emerges from the ground at a random spot on the closest surface.
     */
    class Dog extends State<BlounBot4> {
        /**
         * Its starting duration is replaced in startState by the length of the "dig_up" animation.
         */
        private Timer timer = new Timer(20, false);

        @Override
        public void startState(GBManager manager, BlounBot4 bot) {
            bot.getAnimationSheet().setCurrentAnimation("dig_up", true);
            SoundManager.play(SoundLibrary.BLOUNBOT4_DIG_OUT);
            // Random point with each axis in [-80, 80], pulled inside the arena by keepInside and
            // then attached to whichever surface is closest.
            bot.setCenter(
                    manager.gRand().random(-80, 80),
                    manager.gRand().random(-80, 80)
            );
            bot.keepInside(manager);
            bot.attachToSurface(manager, bot.closestSurface(manager), getRadius());
            timer.setDuration(
                    bot.getAnimationSheet().getAnimation("dig_up").getAnimationDuration()
            );
            timer.resetTimer();

            createDigEffect(manager);

            // The bot does no contact damage while it is still coming out of the ground.
            setContactDamage(0);
        }

        @Override
        public State<BlounBot4> actState(GBManager manager, BlounBot4 bot) {

            //spawn dust around scorpion on wall
            Vector2 center = getSurfaceContactPoint();
            Vector2 up = getSurfaceNormal();
            // Normal scaled by -0.05, so the dust drifts slowly back toward the wall.
            Vector2 velo = tempGrav.set(up).scl(-0.05f);
            if (tickTimer.advanceAndCheckTimer(manager.deltatime)) {
                tickTimer.reduceTimerOnce();
                Particles.spawnPlainParticle(
                        manager,
                        1,
                        2f,
                        center,
                        up, 2f, 0.2f, 1.75f,
                        90f,
                        30,
                        velo
                );
            }
            // Runs every frame of the emergence, shaking the screen when the player is near the
            // contact point.
            BaseThingy.shakeScreenIfNearPlayer(manager, center, 4f, 18f);

            // Ends after exactly the length of the "dig_up" animation.
            if (timer.advanceAndCheckTimer(manager.deltatime)) {
                return IDLE;
            }
            return null;
        }

        @Override
        public void endState(GBManager manager, BlounBot4 bot) {
            bot.getAnimationSheet().setCurrentAnimation("default");
            // Becomes hittable only when emergence ends, not when it starts.
            bot.isUnderground = false;
        }
    }

    /**
     * Burrows back into the ground; becomes untouchable once mostly hidden.
     */
    class Dig extends State<BlounBot4> {
        private Timer timer = new Timer(20, false);
        /**
         * Flips isUnderground part way through the burrowing; its duration is overwritten in
         * startState.
         */
        private Timer hideTimer = new Timer(10, false);

        @Override
        public void startState(GBManager manager, BlounBot4 bot) {
            bot.getAnimationSheet().setCurrentAnimation("dig_down", true);
            // With no follow-up animation queued, "dig_down" is not replaced by another animation
            // when it ends.
            bot.getAnimationSheet().setFollowupAnimation(null);
            SoundManager.play(SoundLibrary.BLOUNBOT4_DIG_IN);

            createDigEffect(manager);
            setContactDamage(0);

            timer.setDuration(
                    bot.getAnimationSheet().getAnimation("dig_down").getAnimationDuration()
            );
            timer.resetTimer();
            // Hidden at three quarters of the animation: a 40-unit "dig_down" sets isUnderground
            // after 30.
            hideTimer.setDuration(timer.getDuration() * 3 / 4f);
            hideTimer.resetTimer();

            // The bot cannot die while burrowing; only Jumpy.endState sets this back to true.
            isAllowedToDie = false;
        }

        @Override
        public State<BlounBot4> actState(GBManager manager, BlounBot4 bot) {


            //spawn dust around scorpion on wall
            Vector2 center = getSurfaceContactPoint();
            Vector2 up = getSurfaceNormal();
            Vector2 velo = tempGrav.set(up).scl(-0.05f);

            if (tickTimer.advanceAndCheckTimer(manager.deltatime)) {
                tickTimer.reduceTimerOnce();
                Particles.spawnPlainParticle(
                        manager,
                        1,
                        2f,
                        center,
                        up, 2f, 0.2f, 1.75f,
                        90f,
                        30,
                        velo
                );
            }

            // Once the hide point passes the flag is set and stays set for the rest of the state.
            if (hideTimer.advanceAndCheckTimer(manager.deltatime)) {
                bot.isUnderground = true;
            }

            if (timer.advanceAndCheckTimer(manager.deltatime)) {
                return IDLE;
            }
            return null;
        }

        @Override
        public void endState(GBManager manager, BlounBot4 bot) {
            // Sets the flag even when the state ends before hideTimer has fired.
            bot.isUnderground = true;
        }
    }

    class Jumpy extends State<BlounBot4> {

        @Override
        public void startState(GBManager manager, BlounBot4 bot) {
            // Gravity points into the surface at 0.2 and the launch speed points away at 3.7; on a
            // floor with normal (0, 1) that is gy = -0.2 and sy = 3.7, so the bot rises, slows and
            // falls back.
            Vector2 grav = getAttachedSurface().getSurfaceNormal(bot.getCenter());
            setGx(grav.x * -0.2f);
            setGy(grav.y * -0.2f);
            setSx(grav.x * 3.7f);
            setSy(grav.y * 3.7f);

            // Detached from the surface so the gravity and speed above move it freely.
            setFixated(false);

            bot.getAnimationSheet().setCurrentAnimation("jumping", true);
            SoundManager.play(SoundLibrary.BLOUNBOT_JUMP);
        }

        @Override
        public State<BlounBot4> actState(GBManager manager, BlounBot4 bot) {
            // Landing is detected once the bot is within radius - 1 of its surface.
            if (bot.getAttachedSurface().distFromSurface(bot) < getRadius() - 1) {
                setFixated(true);
                // Two shockwaves, one with 2 and one with -2, so they set off with opposite signs.
                manager.spawnEntity(new ShockyWave(
                        bot, bot, 2, 30
                ));
                manager.spawnEntity(new ShockyWave(
                        bot, bot, -2, 30
                ));
                Particles.spawnWallPreviewParticles(manager, bot.getSurfaceContactPoint(), getSurfaceNormal());
                manager.getScreenShake().shakeScreen(3);
                manager.getScreenShake().directionalKnockback(bot.getSpeed());
                bot.getAnimationSheet().setCurrentAnimationFollowupLoop("landing", "default");
                // The bot deals contact damage again only after it has landed.
                setContactDamage(contactDamage);
                return IDLE;
            }
            return null;
        }

        @Override
        public void endState(GBManager manager, BlounBot4 bot) {
            // Re-attached to the closest surface after the jump, which may not be the one it left
            // from.
            bot.keepInside(manager);
            bot.attachToClosestSurface(manager);
            isAllowedToDie = true;
        }
    }

    class PrepareShooting extends State<BlounBot4> {
        @Override
        public void startState(GBManager manager, BlounBot4 bot) {
            bot.getAnimationSheet().setCurrentAnimation("transform", true);
            bot.getAnimationSheet().setFollowupAnimation(null);
            SoundManager.play(SoundLibrary.BLOUNBOT4_TRANSFORM);

            // While transformed it uses the scorpio death animation; EndShooting switches back to
            // "dying".
            deathAnimation = "dying_scorpio";
        }

        @Override
        public State<BlounBot4> actState(GBManager manager, BlounBot4 bot) {
            // Waits for the "transform" animation to finish before the shooting starts.
            if (bot.getAnimationSheet().isAnimationFinished()) {
                return IDLE;
            }
            return null;
        }

        @Override
        public void endState(GBManager manager, BlounBot4 bot) {

        }
    }

    class ShootBullets extends State<BlounBot4> {
        /**
         * Two bursts with mirrored bullet types share the same aim modules, so both fire along the
         * same direction.
         */
        SimpleBurst simpleBurst1;
        SimpleBurst simpleBurst2;

        PlayerAimModule playerAimModule;
        RestrictAimingModule restrictAimingModule;


        //offsets are relative to the center, using frames 33-39
        private Vector2 projectileSpawnOffset = new Vector2();
        /**
         * Until this reports elapsed, the tail only follows the aim; after that, shooting is
         * attempted.
         */
        private Timer aimTimer = new Timer(15, false);


        public ShootBullets() {
            // Shots per burst are 3, 6 or 9 and the aiming delay is 2, 3 or 4, by difficulty.
            int maxShots = GBJamGame.byDifficulty(3, 6, 9);
            float shootDelay = GBJamGame.byDifficulty(2, 3, 4);

            SimpleShooting simpleShooting = new SimpleShooting(
                    3,
                    2,
                    Bullet.BulletType.ENEMY_HOPPER_L
            );

            //other burst
            SimpleShooting simpleShooting2 = new SimpleShooting(
                    3,
                    2,
                    Bullet.BulletType.ENEMY_HOPPER_R
            );

            playerAimModule = new PlayerAimModule();
            // Aim is held within 170 around a base direction, which actState sets to the surface
            // normal each frame.
            restrictAimingModule = new RestrictAimingModule(170);

            simpleBurst1 = new SimpleBurst(maxShots, 10, simpleShooting);
            simpleBurst1.addBurstModule(playerAimModule);
            simpleBurst1.addBurstModule(new DelayAimingModule(shootDelay));
            simpleBurst1.addBurstModule(restrictAimingModule);

            simpleBurst2 = new SimpleBurst(maxShots, 10, simpleShooting2);
            simpleBurst2.addBurstModule(playerAimModule);
            simpleBurst2.addBurstModule(new DelayAimingModule(shootDelay));
            simpleBurst2.addBurstModule(restrictAimingModule);


        }

        @Override
        public void startState(GBManager manager, BlounBot4 bot) {
            this.simpleBurst1.reset(manager);
            simpleBurst2.reset(manager);
            bot.getAnimationSheet().setCurrentAnimation("tail_aim", true);
            aimTimer.resetTimer();

            // Sets the tail pose and spawn point before the first frame of aiming.
            Vector2 aimDir = simpleBurst1.actualAimDirection(manager, bot.getCenter(), Vector2.X);
            updateFiringAnimationAndBulletSpawnLocation(aimDir);
        }

        private void updateFiringAnimationAndBulletSpawnLocation(Vector2 direction) {
            // Angle from the surface normal to the aim; it is negated when the sprite is not
            // flipped, so both facings use the same frame table.
            float angle = getSurfaceNormal().angle(direction);
            boolean isRight;
            if (!isFlipX()) {
                angle *= -1;
                isRight = true;
            } else {
                isRight = false;
            }
            // Seven tail poses, frames 33 to 39, each with the tail tip's pixel offset.
            Array<AimFrame> offsets = new Array<>();
            offsets.add(new AimFrame(33, 18, -13));
            offsets.add(new AimFrame(34, 16, -10));
            offsets.add(new AimFrame(35, 15, -9));
            offsets.add(new AimFrame(36, 20, -3));
            offsets.add(new AimFrame(37, 29, -9));
            offsets.add(new AimFrame(38, 26, -10));
            offsets.add(new AimFrame(39, 24, -13));

            // The range -120 to 120 is split into seven slices of about 34.3: angle 0 gives (0 +
            // 120) / 34.3 = 3.5, slice 3, frame 36; angle 120 gives 7, clamped to 6, frame 39.
            int fire = MathUtils.clamp((int) ((angle + 120) / (240f / offsets.size)),
                    0, offsets.size -1);
            // Subtracting (21, -28) moves the offset to be relative to the center: frame 36's (20,
            // -3) becomes (-1, 25).
            projectileSpawnOffset.set(offsets.get(fire).offset).sub(21, -28);
            if (!isRight){
                projectileSpawnOffset.x *= -1;
            }
            // Mirrored on x for the flipped side, then rotated by the normal's angle minus 90, so
            // a floor (normal at 90) is not rotated at all.
            projectileSpawnOffset.rotateDeg(getSurfaceNormal().angleDeg() - 90);
            // The sheet's frames start at 0, so frame 33 is index 0.
            getAnimationSheet().setFrame(offsets.get(fire).frame - 33);
        }

        @Override
        public State<BlounBot4> actState(GBManager manager, BlounBot4 bot) {
            playerAimModule.setAssumedCenter(bot.getCenter());
            restrictAimingModule.setBaseAimDirection(bot.getSurfaceNormal());
            if (aimTimer.advanceAndCheckTimer(manager.deltatime)) {
                Vector2 direction = simpleBurst1.actualAimDirection(manager, bot.getCenter(), Vector2.X);
                updateFiringAnimationAndBulletSpawnLocation(direction);

                // Ends as soon as either burst stops shooting.
                if (!simpleBurst1.isStillShooting() || !simpleBurst2.isStillShooting()) {
                    return IDLE;
                }


                Vector2 start = bot.getCenter();
                start.add(projectileSpawnOffset);

                // Both bursts fire from the tail tip worked out above.
                simpleBurst1.shootBurstFollow(manager, bot, start, Vector2.Y);
                simpleBurst2.shootBurstFollow(manager, bot, start, Vector2.Y);
            } else {
                Vector2 direction = simpleBurst1.actualAimDirection(manager, bot.getCenter(), Vector2.X);
                updateFiringAnimationAndBulletSpawnLocation(direction);
            }
            return null;
        }

        @Override
        public void endState(GBManager manager, BlounBot4 bot) {
            // The transform-back animation loops into "default" afterwards.
            bot.getAnimationSheet().setCurrentAnimationFollowupLoop("detransform", "default");
        }

        /**
         * A sprite frame paired with its tail-tip offset in sprite pixels.
         */
        private class AimFrame {
            public int frame;
            public final Vector2 offset;

            private AimFrame(int frame, int xOffset, int yOffset) {
                this.frame = frame;
                offset = new Vector2(xOffset, yOffset);
            }
        }
    }

    class EndShooting extends State<BlounBot4> {
        @Override
        public void startState(GBManager manager, BlounBot4 bot) {
            bot.getAnimationSheet().setCurrentAnimation("detransform", true);
            // Restores the normal death animation once the bot has transformed back.
            deathAnimation = "dying";
        }

        @Override
        public State<BlounBot4> actState(GBManager manager, BlounBot4 bot) {
            // Waits for the "detransform" animation to finish before the sequence goes on.
            if (bot.getAnimationSheet().isAnimationFinished()) {
                return IDLE;
            }
            return null;
        }

        @Override
        public void endState(GBManager manager, BlounBot4 bot) {

        }
    }
}

/*
 * An electric enemy that, once spawned, runs along the first world surface, slides to a stop, then
 * launches a rift visual that drifts off the surface and later fires widening bursts of zap
 * bullets from where it stops. A state machine drives the movement through nested SequenceStates,
 * and each inner state hands back the IDLE field when it ends. The states share the outer fields:
 * directionCommitted picks the run, slide and pointing direction, and riftShot and riftDeployed
 * hand control of the rift from ShootBigZapRift over to innerAct. The rift's spread grows over
 * time up to a target set by difficulty.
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
import com.aa.gbjam5.logic.object.attack.BoltAttack;
import com.aa.gbjam5.logic.object.attack.Bullet;
import com.aa.gbjam5.logic.object.training.Visual;
import com.aa.gbjam5.logic.object.weapon.module.DelayAimingModule;
import com.aa.gbjam5.logic.object.weapon.module.PlayerAimModule;
import com.aa.gbjam5.logic.object.weapon.shooting.SimpleBurst;
import com.aa.gbjam5.logic.object.weapon.shooting.SimpleShooting;
import com.aa.gbjam5.logic.scenario.textbox.DialogueData;
import com.aa.tonigdx.dal.audio.SoundManager;
import com.aa.tonigdx.logic.Timer;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;

public class BlounBot7 extends BlounBot<BlounBot7> {
    private SimpleBurst burst;
    private SimpleShooting riftShooting;
    /**
     * Counts deltatime from the moment the rift is launched until it stops and starts firing.
     */
    Timer riftDeployTimer = new Timer(14f, false);
    /**
     * When true, the bot moves in the positive direction. Jogger and Sliding use this for their
     * direction, and it is set as the flip flag at spawn and in Poynting. It is rolled again at
     * spawn and whenever WaitForAnimationFinishedThenIdle ends.
     */
    boolean directionCommitted;
    boolean riftDeployed, riftShot;
    /**
     * Spread added per unit of deltatime once the rift has deployed. Against a target of 100 the
     * full spread is reached after 200 units.
     */
    private float bulletSpreadGain = 0.5f;
    private float currentBulletSpread;
    private float targetBulletSpread;
    Visual zapBulletVisual;

    private DelayAimingModule delayAimingModule;

    public BlounBot7() {
        super(WeaponType.THUNDER);
        updateFanta("electrobot", 40, 5);

        zapBulletVisual = new Visual("electrobot_rift", "rift");
        zapBulletVisual.setHideInDramaticView(false);
        zapBulletVisual.setZDepth(15);

        // Sets how many ENEMY_BOT_ZAP bullets each rift shot fires. The burst follows the rift's
        // position, and its aim comes from the player-aim and delay modules added below.
        int shots = GBJamGame.byDifficulty(1, 3, 3);
        targetBulletSpread = GBJamGame.byDifficulty(0, 100, 160);
        riftShooting = new SimpleShooting(5, 2, Bullet.BulletType.ENEMY_BOT_ZAP, shots, 0f);
        riftShooting.setShootSounds(SoundLibrary.BLOUNBOT_RIFT_SHOT);
        riftShooting.setSoulbound(true);
        burst = new SimpleBurst(9999, 8f, riftShooting);

        PlayerAimModule module = new PlayerAimModule();
        delayAimingModule = new DelayAimingModule(GBJamGame.byDifficulty(6, 6, 6));
        burst.addBurstModule(module);
        burst.addBurstModule(delayAimingModule);

        // Raises max health to 1.2 times the base value and fills it.
        setMaxHealthFull(getMaxHealth() * 1.2f);
    }

    @Override
    protected void onBlounbotSpawn(GBManager gm) {
        super.onBlounbotSpawn(gm);
        // Rolled here so that the intro, the first jog and the first slide all head the same
        // random way.
        directionCommitted = gm.gRand().randomBoolean();
        setFlipX(directionCommitted);

        var intro = new Intro();
        var prepShot = new PrepShooting();
        // The opening sequence: intro run, jog, slide, pause, wind-up, rift launch, and then
        // waiting for the end_attack animation. Each IdleState here is given the IDLE value from
        // before the assignment below, not the new sequence.
        var attack1 = new SequenceState<>(
                intro,
                new Jogger(44),
                new Sliding(),
                new IdleState<>(55, IDLE),
                prepShot,
                new ShootBigZapRift(),
                new WaitForAnimationFinishedThenIdle()
        );
        // The repeating behaviour after the intro: pause, turn and point, jog, slide, then wait
        // for the animation to finish.
        IDLE = new SequenceState<>(
                new IdleState<>(35, IDLE),
                new Poynting(),
                new Jogger(100),
                new Sliding(),
                new WaitForAnimationFinishedThenIdle()
        );

        fsm.changeState(gm, attack1);

        this.walkSpeed = 2;

        setActive(false);

        DialogueData dialogueData = createDialogueData(7);
        gm.sendEvent(Event.ENEMY_TALK, dialogueData);
    }

    @Override
    public void die(GBManager gm) {
        super.die(gm);
        // The rift visual is spawned as its own entity, so it has to be killed separately here or
        // it would stay after the bot dies.
        gm.killEntity(zapBulletVisual, true);
    }

    @Override
    protected void innerAct(GBManager gm, float deltatime) {
        super.innerAct(gm, deltatime);

        // Nothing in this class clears riftShot or riftDeployed. Once launched, the rift drifts
        // until the timer expires, and from then on it fires bursts on every act.
        if (riftShot) {
            if (!riftDeployed && riftDeployTimer.advanceAndCheckTimer(deltatime)) {
                riftDeployed = true;

                // Stops the drift started in ShootBigZapRift, so the rift stays where the 14-unit
                // timer caught it.
                zapBulletVisual.setSpeed(0, 0);
                zapBulletVisual.getAnimationSheet().setCurrentAnimationFollowupLoop("rift_spawn", "rift");
                // Gives the delay aiming module the rift's center and the bot's current surface
                // normal at the moment the rift deploys.
                delayAimingModule.modify(gm, zapBulletVisual.getCenter(), getSurfaceNormal(), false);
            }

            if (riftDeployed) {
                // Spread grows linearly and is clamped to the range 0 to targetBulletSpread. When
                // the target is 0 it stays at 0, so every shot goes out unspread.
                this.currentBulletSpread = MathUtils.clamp(this.currentBulletSpread + bulletSpreadGain * deltatime, 0, targetBulletSpread);
                riftShooting.setBulletSpread(this.currentBulletSpread);
                burst.shootBurstFollow(gm, this, zapBulletVisual.getCenter(), Vector2.X);
            }

        }
    }

    /**
     * A timed run-in lasting 60 units that starts the bot off at an offset position on the first
     * world surface.
     */
    class Intro extends TimedState<BlounBot7> {
        private Timer stepDelay = new Timer(6, false);

        public Intro() {
            super(60);
        }

        @Override
        public void initState(GBManager gm, BlounBot7 entity) {
            entity.setCenter(0, 0);
            float flipFactor = getLookDirection();
            // Attach to the first world surface
            MapSurface trueTop = (MapSurface) gm.getWorldBounds().getSurfaces().get(0);
            entity.attachToSurface(gm, trueTop);

            // Move back against the look direction from attach point
            trueTop.moveAlongSurface(entity, -120f * flipFactor, entity.getSurfaceMaintainDistance());

            // Animate
            entity.getAnimationSheet().setCurrentAnimation("running");
        }

        @Override
        public State<BlounBot7> actState(GBManager gm, BlounBot7 entity) {
            float flipFactor = getLookDirection();

            // Move from attach point
            getAttachedSurface().moveAlongSurface(entity, flipFactor * walkSpeed * gm.deltatime, entity.getSurfaceMaintainDistance());

            // Step effects fire only when the 6-unit delay has run out and the running animation
            // is on frame 0 or 5. This ties the sound to the footfall frames.
            if (stepDelay.advanceAndCheckTimer(gm.deltatime) && (entity.getAnimationSheet().getFrameIndex() == 0 || entity.getAnimationSheet().getFrameIndex() == 5)) {
                stepDelay.resetTimer();
                SoundManager.play(SoundLibrary.BLOUNBOT_RUN_STEPS);

                Vector2 contactPoint = entity.getSurfaceContactPoint();
                // Vector2.mulAdd changes contactPoint in place, giving a point 4 units ahead along
                // the surface in the look direction.
                Vector2 surfaceAl = contactPoint.mulAdd(entity.getAttachedSurface().getSurfaceAlong(contactPoint), getLookDirection() * 4);
                // Two shockwaves are spawned at the same point, with 1 and -1 as their last
                // argument. Their contact damage is set to 0, so they cannot hurt.
                BoltAttack.spawnElectroShockwave(gm, entity, surfaceAl, entity, 1f).setContactDamage(0);
                BoltAttack.spawnElectroShockwave(gm, entity, surfaceAl, entity, -1f).setContactDamage(0);

            }

            return super.actState(gm, entity);
        }

        @Override
        public State<BlounBot7> timerOver(GBManager gm, BlounBot7 entity) {
            return IDLE;
        }

        @Override
        public void endState(GBManager gm, BlounBot7 entity) {

        }
    }

    /**
     * Walking state that adds running footstep effects, and contact damage only while it is
     * active.
     */
    class Jogger extends BlounWalk {
        private Timer stepDelay = new Timer(6, false);

        public Jogger(float maxDistance) {
            super(maxDistance);
        }

        @Override
        public void initState(GBManager gm, BlounBot7 entity) {
            // Takes its direction from the shared flag rather than from the look direction, so it
            // agrees with Sliding.
            this.dir = directionCommitted ? 1 : -1;
            entity.getAnimationSheet().setCurrentAnimation("running");
            stepDelay.resetTimer();
            setContactDamage(1);
        }

        @Override
        public State<BlounBot7> actState(GBManager gm, BlounBot7 entity) {
            if (stepDelay.advanceAndCheckTimer(gm.deltatime) && (entity.getAnimationSheet().getFrameIndex() == 0 || entity.getAnimationSheet().getFrameIndex() == 5)) {
                stepDelay.resetTimer();
                SoundManager.play(SoundLibrary.BLOUNBOT_RUN_STEPS);

                Vector2 contactPoint = entity.getSurfaceContactPoint();
                Vector2 surfaceAl = contactPoint.mulAdd(entity.getAttachedSurface().getSurfaceAlong(contactPoint), getLookDirection() * 4);
                BoltAttack.spawnElectroShockwave(gm, entity, surfaceAl, entity, 1f).setContactDamage(0);
                BoltAttack.spawnElectroShockwave(gm, entity, surfaceAl, entity, -1f).setContactDamage(0);

            }

            return super.actState(gm, entity);
        }

        @Override
        public void endState(GBManager gm, BlounBot7 entity) {
            super.endState(gm, entity);
            // Clears the contact damage set in initState, so the bot only deals touch damage while
            // jogging.
            setContactDamage(0);
        }
    }

    class Poynting extends State<BlounBot7> {
        @Override
        public void startState(GBManager gm, BlounBot7 entity) {
            boolean oldFlipX = isFlipX();
            BlounBot7.this.setFlipX(directionCommitted);
            // A change of facing plays the short animation before looping pointing. When the
            // facing is unchanged, only pointing is set.
            if (directionCommitted != oldFlipX) {
                entity.getAnimationSheet().setCurrentAnimationFollowupLoop("short", "pointing");
            } else {
                entity.getAnimationSheet().setCurrentAnimation("pointing", true);
            }
        }

        @Override
        public State<BlounBot7> actState(GBManager gm, BlounBot7 entity) {
            if (entity.getAnimationSheet().isAnimationFinished()) {
                return IDLE;
            }
            return null;
        }

        @Override
        public void endState(GBManager gm, BlounBot7 entity) {
        }
    }

    class PrepShooting extends TimedState<BlounBot7> {
        public PrepShooting() {
            super(30);
        }

        @Override
        public void initState(GBManager gm, BlounBot7 entity) {
            entity.getAnimationSheet().setCurrentAnimation("prep_attack", true);
        }

        @Override
        public State<BlounBot7> timerOver(GBManager gm, BlounBot7 entity) {
            return IDLE;
        }

        @Override
        public void endState(GBManager gm, BlounBot7 entity) {
        }
    }


    /**
     * Places the rift 16 units out along the surface normal and sends it off at speed 2. It is
     * rotated 90 degrees from the normal so that it lies along the surface.
     */
    class ShootBigZapRift extends State<BlounBot7> {

        @Override
        public void startState(GBManager gm, BlounBot7 entity) {
            Vector2 normal = entity.getSurfaceNormal();
            Vector2 center = entity.getCenter();
            zapBulletVisual.setCenter(center.mulAdd(normal, 16));
            zapBulletVisual.setSpeed(normal, 2f);
            zapBulletVisual.setRotation(normal.angleDeg() + 90f);
            gm.spawnEntity(zapBulletVisual);
            riftShot = true;

            SoundManager.play(SoundLibrary.BLOUNBOT_DEPLOY_RIFT);
        }

        @Override
        public State<BlounBot7> actState(GBManager gm, BlounBot7 entity) {
            // Ends after one act, so what shows next is the end_attack animation set in endState,
            // which the following wait state then watches.
            return IDLE;
        }

        @Override
        public void endState(GBManager gm, BlounBot7 entity) {
            entity.getAnimationSheet().setCurrentAnimation("end_attack", true);
        }
    }

    /**
     * Brake slide that slows from speed 2 by 0.1 per unit of deltatime. Over its 20-unit duration
     * the speed falls from 2 to about 0, which is when it hands back IDLE.
     */
    class Sliding extends State<BlounBot7> {
        private Timer slideDuration = new Timer(20, false);
        private float slideSpeed = 2f;
        private float slideSlowdown = 0.1f;
        private Timer tickTimer = new Timer(1, false);
        private int breakParticlesPerFrame = 2;
        private final Vector2 particleTemp = new Vector2();

        @Override
        public void startState(GBManager gm, BlounBot7 entity) {
            slideDuration.resetTimer();
            SoundManager.play(SoundLibrary.BLOUNBOT_RUN_SCREECH);
            entity.getAnimationSheet().setCurrentAnimation("break", true);
            slideSpeed = 2f;
            tickTimer.resetTimer();
        }

        @Override
        public State<BlounBot7> actState(GBManager gm, BlounBot7 entity) {

            slideSpeed = slideSpeed - slideSlowdown * gm.deltatime;
            entity.moveAlongSurface((directionCommitted ? 1 : -1) * slideSpeed * gm.deltatime);
            // Called after each move so that the slide can carry the bot onto a neighbouring
            // border surface.
            entity.checkAttachingToBorders(gm, true);

            // Spawn brake dust particles every tick
            if (tickTimer.advanceAndCheckTimer(gm.deltatime)) {
                tickTimer.reduceTimerOnce();

                for (int i = 0; i < breakParticlesPerFrame; i++) {
                    // Each tick spawns two dust particles at random angles between 45 and 85
                    // degrees, mirrored by the look direction. Their speed is between 2 and 5.
                    float angle = MathUtils.random(45, 85);
                    Particles.spawnSingleDust(gm, entity, particleTemp.set(MathUtils.random(1, 2.5f) * 2, 0).rotateDeg(angle * getLookDirection()), 62);
                }
            }


            if (slideDuration.advanceAndCheckTimer(gm.deltatime)) {
                return IDLE;
            }
            return null;
        }

        @Override
        public void endState(GBManager gm, BlounBot7 entity) {
            entity.getAnimationSheet().setCurrentAnimation("default", false);
            // Sets the time to the animation's full duration, so default is shown on its last
            // frame rather than playing from the start.
            entity.getAnimationSheet().setTime(entity.getAnimationSheet().getCurrentAnimation().getAnimationDuration());
        }
    }

    class WaitForAnimationFinishedThenIdle extends State<BlounBot7> {

        @Override
        public void startState(GBManager gm, BlounBot7 entity) {

        }

        @Override
        public State<BlounBot7> actState(GBManager gm, BlounBot7 entity) {
            if (entity.getAnimationSheet().isAnimationFinished()) {
                return IDLE;
            }

            return null;
        }

        @Override
        public void endState(GBManager gm, BlounBot7 entity) {
            // Rolls a new direction for the next cycle's Poynting, Jogger and Sliding.
            directionCommitted = gm.gRand().randomBoolean();
            entity.getAnimationSheet().setCurrentAnimation("default", true);
        }
    }
}

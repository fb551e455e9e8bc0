/*
 * Runs a six-limbed boss fight as a state machine: the body sits at the centre of six spiked
 * balls, each pulled toward a point at a set distance and angle around the body. Each frame,
 * innerAct lets the current State act and then the active Rotator advances the shared
 * mainRotation; every SmashBall reads that angle on its own update to find where it should hang.
 * Patterns take over by swapping the rotator, setting ball distances through moveToTarget, or
 * anchoring balls with fixt and moving them directly, and their endState restores defaults. Below
 * half health, a detach step hands control from the first pattern pool to the second, and a death
 * chain of timed states runs before the boss stops reporting alive.
 */
package com.aa.gbjam5.logic.object.boss;

import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.Timeline;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenCallback;
import aurelienribon.tweenengine.TweenEquations;

import com.aa.gbjam5.GBJamGame;
import com.aa.gbjam5.dal.MusicLibrary;
import com.aa.gbjam5.dal.SoundLibrary;
import com.aa.gbjam5.dal.data.Difficulty;
import com.aa.gbjam5.gl.stencil.StencilMasking;
import com.aa.gbjam5.logic.GBManager;
import com.aa.gbjam5.logic.Particles;
import com.aa.gbjam5.logic.fsm.JuggleState;
import com.aa.gbjam5.logic.fsm.ShotState;
import com.aa.gbjam5.logic.fsm.State;
import com.aa.gbjam5.logic.fsm.StateMachine;
import com.aa.gbjam5.logic.fsm.TimedState;
import com.aa.gbjam5.logic.map.MapSurface;
import com.aa.gbjam5.logic.object.BaseThingy;
import com.aa.gbjam5.logic.object.Player;
import com.aa.gbjam5.logic.object.attack.Bullet;
import com.aa.gbjam5.logic.object.attack.HeavyDamage;
import com.aa.gbjam5.logic.object.attack.Projectile;
import com.aa.gbjam5.logic.object.training.Visual;
import com.aa.gbjam5.logic.object.weapon.module.PingPongModule;
import com.aa.gbjam5.logic.object.weapon.module.PlayerAimModule;
import com.aa.gbjam5.logic.object.weapon.module.SinusModule;
import com.aa.gbjam5.logic.object.weapon.shooting.SimpleBurst;
import com.aa.gbjam5.logic.object.weapon.shooting.SimpleShooting;
import com.aa.gbjam5.logic.scenario.textbox.DialogueData;
import com.aa.gbjam5.logic.scenario.textbox.SpriteData;
import com.aa.gbjam5.logic.util.FancyMath;
import com.aa.tonigdx.dal.TextureManager;
import com.aa.tonigdx.dal.audio.SoundManager;
import com.aa.tonigdx.logic.Entity;
import com.aa.tonigdx.logic.Timer;
import com.aa.tonigdx.logic.pattern.PatternDefinition;
import com.aa.tonigdx.logic.pattern.PatternJuggler;
import com.aa.tonigdx.maths.Collision;
import com.aa.tonigdx.maths.SecondOrderDynamics;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;

import java.util.Comparator;

/**
 * The boss entity itself. It owns the balls, the shared rotation angle and the state machine. Its
 * nested pattern classes reach its private fields directly, so any change to rotator, baseRotator,
 * lookatPlayer or mainRotation affects every pattern.
 */
public class SewerBoss extends BaseThingy implements Boss {
    /**
     * Idle state of the first phase. It waits between patterns drawn from the first pool, and
     * every first-phase pattern returns here when done.
     */
    private State<SewerBoss> JUGGLE;
    /**
     * Idle state after detaching. It draws from the second pool, and every second-phase pattern
     * returns here.
     */
    private State<SewerBoss> JUGGLE_DETACHED;

    /**
     * The six limbs, filled once in onSpawn. Their order there is fixed, but patterns that need an
     * order work on sorted or shuffled copies.
     */
    private Array<SmashBall> balls;
    /**
     * The rotator patterns restore in endState. DetachPattern replaces it with NoRotator for good,
     * so every later restore leaves the limbs without idle rotation.
     */
    private Rotator baseRotator;
    /**
     * The rotator run each frame after the state machine. It writes mainRotation, which every
     * SmashBall adds to its fixed offset to get its target angle.
     */
    private Rotator rotator;
    /**
     * Shared base angle in degrees, with no range kept. Rotators, FistPattern and SwingPattern add
     * to it freely, so it can grow past 360 or go below zero.
     */
    private float mainRotation;

    /**
     * When true, stareAtPlayer drives the eye animation. Attack patterns clear it so their own
     * body animation is not overwritten.
     */
    private boolean lookatPlayer;

    /**
     * Distance from the body at which a ball counts as hitting the wall. Smash attacks extend
     * balls to exactly this distance.
     */
    private final float stageRadius = 65f;

    /**
     * Set once the kill has been confirmed, so the dying state is entered only one time.
     */
    private boolean deathSequenceInitiated;

    /**
     * Health fraction at or below which the first-phase idle state switches to DetachPattern
     * instead of picking another pattern.
     */
    private float secondPhaseHpThreshold = .5f;

    /**
     * Runs the pattern states for this boss. It is created in onSpawn and ticked from innerAct
     * only while the boss is active.
     */
    private StateMachine<SewerBoss> fsm;

    private GBManager gbManager;
    /**
     * Set only by DropDown at the end of the death chain. isAlive reports its inverse, so the boss
     * stays in the world through the whole dying sequence.
     */
    private boolean shouldDespawn;

    /**
     * Smoothed guess of where the player is. The eye follows this guess instead of the real
     * position, so it lags behind.
     */
    private final Vector2 assumedPlayerPosition = new Vector2();
    /**
     * Counts toward the next blink of the idle eye. Once it fires, stareAtPlayer resets it and
     * plays "blink" to the end before tracking resumes.
     */
    private final Timer blinkTimer = new Timer(300, false);

    /**
     * Scratch vector reused by moveTowards, so that method allocates nothing per call.
     */
    private final Vector2 movingTemp = new Vector2();

    private final TextureRegion lochInWandStencil;
    /**
     * While true, render draws the body only where the stencil texture allows. The approach tween
     * clears it once the boss is out.
     */
    private boolean masked;

    public SewerBoss() {
        // The numbers passed to the parent constructor are used as given here.
        super(8, 4);
        updateFanta("sewer_boss", 20, 2);
        setZDepth(24);

        hurtSound = SoundLibrary.ENEMY_HIT;

        // Stencil shape shared by the body and every SmashBall in their masked render paths.
        lochInWandStencil = TextureManager.getInstance().getTexture("stages2/loch");
        masked = true;
    }

    @Override
    public void onSpawn(GBManager manager) {
        this.gbManager = manager;

        setTeam(2);
        // Health is twice the common boss value from BossMeta. It is filled to full, so the detach
        // check starts from a fraction of 1.
        setMaxHealthFull(BossMeta.getBossMaxHealth() * 2);
        stunAble = false;

        // Pool for the first phase, seeded from the game's shared random source so that pattern
        // choice follows that source.
        PatternJuggler phase1Rotation = new PatternJuggler(manager.gRand().random);

        // The bullet-hell pattern is wrapped by PatternDefinition.strongPeriodicalAttack. The
        // other five entries in this pool are added with explicit numbers.
        phase1Rotation.addPattern(
                PatternDefinition.strongPeriodicalAttack(
                        new BulletHellPattern(45f, 30f, 3 * 8, 5f, .16f, 20), 3));
        phase1Rotation.addPattern(new SmashPattern(10, 30), 4, 13, 8);
        // These three CrazyPattern entries trade limb count against spin. Three limbs spin at up
        // to 1 degree per tick, two at 1.7, and one at 4.
        phase1Rotation.addPattern(new CrazyPattern(240f, 60f, 3, 1), 4, 10, 2);
        phase1Rotation.addPattern(new CrazyPattern(240f, 60f, 2, 1.7f), 4, 10, 2);
        phase1Rotation.addPattern(new CrazyPattern(240f, 60f, 1, 4f), 4, 10, 2);
        phase1Rotation.addPattern(new ShakePattern(240f, 3), 4, 10, 8);

        PatternJuggler phase2Ratio = new PatternJuggler(manager.gRand().random);
        {
            // Each ball keeps its starting angle as its permanent offset from mainRotation: 0, 60,
            // 120, 180, 240 and 300 degrees for six balls.
            float spawnOffsetAngle = 0;
            // Random start direction, 8 units long, so the balls first appear on a small ring
            // around the centre of the game area.
            Vector2 spawnOffset = new Vector2().setToRandomDirection().scl(8);

            balls = new Array<>(6);

            for( int i = 0; i < 6; i++) {
                SmashBall smashBall = new SmashBall(this, spawnOffsetAngle);
                balls.add(smashBall);
                smashBall.setCenter(manager.getCenterOfGameArea().add(spawnOffset));
                // The step is 360/6 = 60 degrees. It turns the spawn offset and the stored angle
                // offset together, so each ball starts where its offset points.
                float amt = 360f / 6;
                spawnOffset.rotateDeg(amt);
                spawnOffsetAngle += amt;
            }
        }

        // Both fields point at the same gently advancing rotator until a pattern swaps the active
        // one.
        rotator = baseRotator = new SinAdvanceRotator();

        fsm = new StateMachine<>(this);
        // The wait in this idle state depends on difficulty via GBJamGame.byDifficulty. The
        // override checks health each time the wait ends, before a new pattern is picked.
        JUGGLE = new JuggleState<SewerBoss>(GBJamGame.byDifficulty(55, 30, 15), phase1Rotation) {
            @Override
            public State<SewerBoss> timerOver(GBManager manager, SewerBoss owner) {
                    // Example: with a maximum of 200 and 100 health left, the fraction is 0.5 and
                    // the boss detaches. With 101 left it picks another first-phase pattern.
                    if( owner.getHealth() / owner.getMaxHealth() <= secondPhaseHpThreshold) {
                        return new DetachPattern();
                    }
                    return super.timerOver(manager, owner);
            }
        };
        // Idle state for the second phase. Its pool is filled below, and this state is only
        // reached during later fsm.act calls.
        JUGGLE_DETACHED = new JuggleState<>(BossMeta.getTimeBetweenPatterns(), phase2Ratio);


        // The machine enters JUGGLE before the second pool has any patterns. That works because
        // the second pool is not used until the detach has run.
        fsm.changeState(manager, JUGGLE);

        // On Hard or above, the sniper fires seven-shot bursts with less sinus wobble, and the
        // roll reaches a higher top speed.
        if( GBJamGame.difficultyAtLeast(Difficulty.Hard)) {
            phase2Ratio.addPattern(new SniperPattern(240f, 7, 20f, 30f), 4, 10, 1);
            phase2Ratio.addPattern(new RollPattern(120f, 3), 1, 4, 1);
        } else {
            phase2Ratio.addPattern(new SniperPattern(240f, 3, 30f, 10f), 4, 10, 1);
            phase2Ratio.addPattern(new RollPattern(120f, 2), 1, 4, 1);
        }
        phase2Ratio.addPattern(new FistPattern(), 4, 10, 1);
        phase2Ratio.addPattern(new SwingPattern(), 4, 10, 1);
        phase2Ratio.addPattern(new FlingPattern(), 4, 10, 1);
        phase2Ratio.addPattern(new ShellPattern(), 4, 10, 1);
    }

    @Override
    protected void innerAct(GBManager manager, float deltaTime) {
        // Eye handling runs even while inactive, so the eye can already follow the player during
        // the approach tween.
        super.innerAct(manager, deltaTime);
        stareAtPlayer(manager);
        if( isActive()) {
            // Balls are switched on every active frame. The approach tween spawns them inactive,
            // and this is what turns them on once the boss becomes active.
            for( SmashBall b : balls) b.setActive(true);
            fsm.act(manager);
            // The rotator runs after the state machine, so a pattern that swaps owner.rotator in
            // its start or end hook takes effect in the same frame.
            rotator.act(this);

            // Death check. It uses the parent isAlive because this class's own isAlive reports
            // only the despawn flag and stays true while health is at zero.
            HP_ZERO: {
                if( deathSequenceInitiated || super.isAlive())
                    break HP_ZERO;

                // The state change waits until BossMeta confirms the kill. If it declines, the
                // check is tried again next frame.
                if( BossMeta.confirmBossKill(manager, this, MusicLibrary.BOSS_5_OUTRO_MUSIC, true)) {
                    deathSequenceInitiated = true;

                    fsm.changeState(manager, new DyingState());
                }
            }
        }
    }

    /**
     * Picks an eye frame from the lagging player guess. It plays a blink every time blinkTimer
     * runs out, and leaves the animation alone while a blink is still playing.
     */
    protected void stareAtPlayer(GBManager manager) {

        if( lookatPlayer) {
            if (getAnimationSheet().getCurrentAnimationName().equals("blink") &&
                    !getAnimationSheet().isAnimationFinished()) {
                // keep blinking
            } else {
                if (blinkTimer.advanceAndCheckTimer(manager.deltatime)) {
                    blinkTimer.resetTimer();
                    getAnimationSheet().setCurrentAnimation("blink", true);
                } else {
                    Player p = manager.findPlayer();
                    if (p != null && !p.isDashing()) {
                        // The guess moves 15 percent of the gap per unit of delta time. Example:
                        // with the player 20 units away, it moves 3 units this tick. It does not
                        // move while the player dashes.
                        Vector2 stares = p.getCenter().sub(assumedPlayerPosition);

                        assumedPlayerPosition.add(stares.scl(manager.deltatime * .15f));
                    }

                    // Signed angle, in the range -180 to 180, between the direction from the guess
                    // to the boss and the downward axis turned by -30 degrees.
                    float angleCenter = getCenter().sub(assumedPlayerPosition).angle(new Vector2(0, -1).rotateDeg(-30));

                    // Maps the angle onto six 60-degree frames. An angle of 0 gives (3 + 6) % 6 =
                    // frame 3, 90 gives 7.5 truncated to frame 1, and both 180 and -180 give frame
                    // 0.
                    int frame = (int) (((180 - angleCenter) / 60f + 6) % 6);
                    getAnimationSheet().setCurrentAnimation("eye_roll");
                    getAnimationSheet().setFrame(frame);
                }
            }
        }
    }

    @Override
    public boolean explosionCanHitMeFrom(BaseThingy bullet, Vector2 explosionCenter, float explosionRadius) {
        float h = getCenter().dst(explosionCenter);

        // if a limb will always get hit, the explosion will not cause any damage
        for( SmashBall ball : balls) {
            float dst = ball.getCenter().dst(explosionCenter);

            if( dst + 3 < h) {
                return false;
            }
        }

        return super.explosionCanHitMeFrom(bullet, explosionCenter, explosionRadius);
    }

    @Override
    public boolean isAlive() {
        // Reports only the despawn flag, which keeps the entity in the world through DyingState,
        // MamaMia and DropDown even after its health is gone.
        return !shouldDespawn;
    }

    @Override
    public void die(GBManager manager) {
        // Ending the current state lets the active pattern's endState release anchored balls and
        // restore rotators.
        super.die(manager);

        Particles.bossExplode(manager, this);
        fsm.endCurrentState(manager);
    }

    @Override
    public void startBossMusic() {
        BossMeta.changeMusic(MusicLibrary.BOSS_5_INTRO_MUSIC, MusicLibrary.BOSS_5_SEWER_MUSIC);
    }

    @Override
    public Timeline approachTween(GBManager manager) {
        Vector2 cntr = manager.getCenterOfGameArea();

        // Runs last. It lifts the stencil mask from the body and every ball and sets their resting
        // distance to 16.
        TweenCallback endediting = new TweenCallback() {
            @Override
            public void onEvent(int type, BaseTween<?> source) {
                masked = false;
                for (SmashBall ball : balls) {
                    ball.masked = false;
                    ball.targetDist = 16f;
                }
            }
        };
        // Runs after the first ball lands. The eye starts tracking, and the other five balls are
        // pulled in to 10 and then, 51 ticks later, silently to 8.
        TweenCallback enditAllEditing = new TweenCallback() {
            @Override
            public void onEvent(int type, BaseTween<?> source) {
                lookatPlayer = true;

                for (SmashBall ball : balls) {
                    // The first ball is left out because the tween is already moving it to its
                    // landing point.
                    if( ball != balls.get(0)) {
                       ball.targetDist = 10f;
                        ball.moveToTarget(8f, 51f, true);
                    }

                }
            }
        };
        // Floor decoration spawned under the boss at the centre. It is removed when the stage
        // changes.
        Visual floor = new Visual("loch");
        floor.setCenter(cntr);
        floor.removeOnStageChange = true;
        floor.setZDepth(-5);

        manager.spawnEntity(floor);

        setCenter(cntr.x - 10f, cntr.y);
        // Each ball is spawned inactive and given one update of one time unit, which places it
        // around the boss's new position before the first render.
        for (SmashBall ball : balls) {
            manager.spawnEntity(ball);
            ball.setActive(false);
            ball.act(manager, 1);
        }
        // Only the first ball becomes visible and active at once, because the timeline pulls the
        // boss after it.
        balls.get(0).masked = false;
        balls.get(0).setActive(true);

        Particles.spawnBurstWallParticles(manager, cntr, new Vector2(1, 0));
        manager.getScreenShake().directionalKnockback(-5, 0);
        manager.getScreenShake().shakeScreen(7);

        SoundManager.play(SoundLibrary.BREAK_WALL);


        manager.flushInbox();
        SmashBall attached = balls.get(0);

        // Order: the first ball flies 60 units right of centre in 30 ticks, there is a 60-tick
        // pause, the other balls are released, the boss moves to the centre in 60 ticks, and
        // finally everything is unmasked.
        Timeline approach = Timeline.createSequence()
                .push(Tween.to(attached, 3, 30).target(cntr.x + 60f, cntr.y + 10f).ease(TweenEquations.easeOutCubic))
                .pushPause(60)
                .push(Tween.call(enditAllEditing))
                .push(Tween.to(this, 3, 60).target(cntr.x, cntr.y).ease(TweenEquations.easeOutBack))
                .push(Tween.call(endediting));

        return approach;
    }

    @Override
    public boolean isBossDefeated() {
        return !isAlive();
    }

    @Override
    public int getPhaseCount() {
        return 0;
    }

    @Override
    public BossCompletionPredicate getBossCompletionPredicate() {
        return null;
    }

    @Override
    public BaseThingy getSuccessor() {
        return null;
    }

    @Override
    public DialogueData getDialogueData() {
        DialogueData d = BossMeta.createDialogueData("stage.5.boss");

        d.icon = new SpriteData("wanted5", "default");
        d.sounds = SoundLibrary.SEWERBOSS_TALK;
        d.maintainScreenshake = 4;

        return d;
    }

    /**
     * Puts every ball back to the resting distance of 16, drops any pending delayed move and
     * resets its animation. Patterns call this when they end.
     */
    private void retractAllBalls() {
        for (SmashBall smashBall : balls) {
            smashBall.setTargetDist(16f);
            smashBall.cancelMove();
            smashBall.getAnimationSheet().setCurrentAnimation("default");
        }
    }

    /**
     * Returns a sorted copy, so balls keeps its order. Index 0 is the ball whose resting direction
     * is the smallest absolute angle from delta, and the last index is the ball pointing most
     * away.
     */
    private Array<SmashBall> ballsClosestToDirection(Vector2 delta) {
        Array<SmashBall> sorted = new Array<>(balls);

        sorted.sort(new Comparator<SmashBall>() {
            @Override
            public int compare(SmashBall o1, SmashBall o2) {
                float d1 = Math.abs(o1.angleDiffToDirection(delta));
                float d2 = Math.abs(o2.angleDiffToDirection(delta));

                return Float.compare(d1, d2);
            }
        });

        return sorted;
    }

    /**
     * Gives the signed turn, within -180 to 180, from mainRotation to target. Example:
     * mainRotation 10 and target 350 give 340, which wraps to -20.
     */
    private float computeShortestRotationTowards(float target) {
        float speed = target - mainRotation;

        while (speed > 180) {
            speed -= 180 * 2;
        }
        while (speed < -180) {
            speed += 180 * 2;
        }
        return speed;
    }

    // return true if it reached the target
    private boolean moveTowards(BaseThingy ball, Vector2 target, float maxSpeed, float deltaTime) {
        // The step is the full gap to target, cut to maxSpeed and then passed to addPosition with
        // deltaTime, so the object never overshoots by more than one step.
        Vector2 velocity = movingTemp.set(target).sub(ball.getCenter());
        boolean reached;

        if( velocity.isZero()) reached = true;
        else {
            velocity.limit(maxSpeed);
            ball.addPosition(velocity, deltaTime);

            // Counts as reached when the remaining gap was under half of maxSpeed. Example:
            // maxSpeed 3 and a gap of 1 returns true, and the move still covers that gap.
            reached = velocity.len() < maxSpeed / 2;
        }

        return reached;
    }


    @Override
    public void render(Batch batch) {
        // The flushes around the stencil calls push out draws already queued in the batch.
        // Otherwise earlier sprites would be drawn under the new stencil state, or this sprite
        // under the old one.
        if( masked) {
            batch.flush();
            StencilMasking.startCreatingSubMask();
            batch.draw(lochInWandStencil, -16, -16);
            batch.flush();
            StencilMasking.startSubMasking(514);
        }

        super.render(batch);
        if( masked) {
            batch.flush();
            StencilMasking.endSubMasking();
        }
    }

    /**
     * Strategy that advances mainRotation once per frame. Exactly one is active at a time, held in
     * rotator.
     */
    private interface Rotator {
        void act(SewerBoss boss);
    }

    /**
     * Spin with acceleration, optional friction and a speed cap. CrazyPattern shares one instance
     * per pattern and resets it each time the pattern starts.
     */
    private static class WashingMashine implements Rotator {
        private float speed;
        private float accel;
        private float frictionCoefficient = 0;
        private final float startingSpeed;
        private final float maxSpeed;

        public WashingMashine(float startingSpeed, float accel, float maxSpeed) {
            this.startingSpeed = startingSpeed;
            this.speed = startingSpeed;
            this.accel = accel;
            this.maxSpeed = maxSpeed;
        }

        public void reset(SewerBoss boss) {
            speed = startingSpeed;

            // Flips the sign of accel with a coin toss. The flip is applied to the current sign,
            // so repeated resets keep choosing a direction at random.
            if( boss.gbManager.gRand().randomBoolean()) {
                accel *= -1;
            }
            frictionCoefficient = 0;
        }

        @Override
        public void act(SewerBoss boss) {
            speed += accel * boss.gbManager.deltatime;
            // Friction divides speed by (friction * dt + 1). Once slowdown sets the coefficient to
            // 1 at dt 1, speed halves each frame. Example: speed 2 with accel 0.1 becomes 2.1 / 2
            // = 1.05.
            speed *= 1f / (frictionCoefficient * boss.gbManager.deltatime + 1);

            speed = MathUtils.clamp(speed, -maxSpeed, maxSpeed);
            boss.mainRotation += speed * boss.gbManager.deltatime;
        }

        public void slowdown() {
            frictionCoefficient = 1;
        }
    }

    /**
     * Idle rotator. The sine is shifted up by half the amplitude, so the rate per tick always
     * stays between 0 and 2 degrees and the limbs only ever turn forward.
     */
    private static class SinAdvanceRotator implements Rotator {
        private float sinProgress;

        private float sinFrequency = 0.1f;
        private float sinAmplitude = 2f;

        public SinAdvanceRotator() {
        }

        @Override
        public void act(SewerBoss boss) {
            sinProgress += sinFrequency * boss.gbManager.deltatime;

            // With amplitude 2 this is sin(progress), ranging from -1 to 1. Adding 1 below gives a
            // rate from 0 to 2.
            double rotation = Math.sin(sinProgress) * sinAmplitude / 2.0;
            rotation += sinAmplitude / 2f;

            boss.mainRotation += rotation * boss.gbManager.deltatime;
        }
    }

    /**
     * Rocks the limbs back and forth. The rate is sin(progress) * amplitude, so the direction
     * flips every half period.
     */
    private static class SinRotator implements Rotator {
        private float sinProgress;

        private final float sinFrequency;
        private final float sinAmplitude;

        public SinRotator(float sinProgress, float sinFrequency, float sinAmplitude) {
            this.sinProgress = sinProgress;
            this.sinFrequency = sinFrequency;
            this.sinAmplitude = sinAmplitude;
        }

        @Override
        public void act(SewerBoss boss) {
            sinProgress += sinFrequency * boss.gbManager.deltatime;

            double sin = Math.sin(sinProgress);

            boss.mainRotation += sin * sinAmplitude * boss.gbManager.deltatime;
        }
    }

    /**
     * Turns the ring only until the angle between the target direction and a reference facing 90
     * degrees past mainRotation reaches a set remainder of the ball spacing. It turns at most
     * speed per tick.
     */
    private static class TargetRotator implements Rotator {
        private float target;
        final Vector2 facing = new Vector2(1, 0);
        final Vector2 targetFacing = new Vector2(1, 0);

        private final float speed;

        public TargetRotator(float speed) {
            this.speed = speed;
        }

        public void setTarget(float rotationTarget) {
            this.target = rotationTarget;
        }

        @Override
        public void act(SewerBoss boss) {
            facing.setAngleDeg(boss.mainRotation + 90);
            targetFacing.setAngleDeg(target);

            float angle = facing.angle(targetFacing);
            // With six balls the quantum is 60 degrees.
            float quantization = 360f / boss.balls.size;

            float mod = angle % quantization;

            // Example with a quantum of 60: a signed angle of 25 leaves remainder 25, giving a
            // step of 30 - 25 = 5, and -25 gives -5. The step falls to 0 when the remainder is
            // half the quantum.
            if( mod < 0) angle = -quantization / 2 - mod;
            else angle = quantization / 2 - mod;

            angle = MathUtils.clamp(angle, -speed, speed);

            boss.mainRotation += angle * boss.gbManager.deltatime;
        }
    }

    /**
     * Keeps mainRotation unchanged. A single shared instance is used, and it holds no state.
     */
    private static class NoRotator implements Rotator {
        public static NoRotator NO_ROTATOR = new NoRotator();

        @Override
        public void act(SewerBoss boss) {

        }
    }

    /**
     * One spiked limb. Each frame it eases its angle toward mainRotation plus its own offset and
     * slides toward the matching point targetDist from the body. Anchored balls (fixt) skip the
     * slide and are moved by the active pattern.
     */
    private class SmashBall extends BaseThingy implements HeavyDamage, Projectile {
        /**
         * Base easing rate for currentRotation. innerAct scales it down the further the ball is
         * extended.
         */
        private final float rotDelay = .52f;
        private final float rotTargetOffset; // current target location (offset, rotated by target angle)
        private float currentRotation; // current rotation
        private float moveDelay; // remaining time to wait until movement starts
        private float moveTarget; // target distance after movement delay
        private boolean noMoveSound;

        private float targetDist; // target distance
        /**
         * Tip distance from the previous frame. It lets innerAct react only on the frame the ball
         * first crosses the wall distance.
         */
        private float prevDist;

        /**
         * Cleared by FistPattern during a punch so the normal crossing check does not play a
         * second impact. The pattern plays its own impact when the ball lands.
         */
        private boolean allowWallhitEffect = true;
        private final SewerLimb limb;
        /**
         * When true, innerAct leaves the ball's position alone so a pattern can place it directly.
         * Patterns must clear it again in endState or the ball stays frozen.
         */
        private boolean fixt;

        private final SewerBoss soulbound;

        /**
         * Stencil flag for the entrance. Cleared on the first ball at once and on the rest when
         * the approach ends.
         */
        private boolean masked = true;

        private final Vector2 tempCenter = new Vector2();
        private final Vector2 tempDelta = new Vector2();
        private final Vector2 tempOffset = new Vector2();
        private final Vector2 tempDirection = new Vector2();
        /**
         * Paces dark particles while the ball presses against the wall. It uses reduceTimerOnce
         * rather than a full reset.
         */
        private final Timer tickTimer = new Timer(1,false);

        public SmashBall(SewerBoss soulbound, float rotTargetOffset) {
            super(72, 4);
            this.soulbound = soulbound;
            this.rotTargetOffset = rotTargetOffset;
            this.currentRotation = rotTargetOffset;
            this.targetDist = 16;

            updateFanta("spikeball", 16, 3);
            stunAble = false;
            validTarget = false;

            setTeam(2);
            setContactDamage(1);

            this.limb = new SewerLimb(10);
        }

        @Override
        public void innerAct(GBManager manager, float deltaTime) {
            super.innerAct(manager, deltaTime);

            // The countdown only runs while positive, which is why moveToTarget turns a zero delay
            // into 1. Once it expires, the stored distance becomes the new target and the attack
            // sound plays unless it was muted.
            if( moveDelay > 0 && (moveDelay -= deltaTime) <= 0) {
                if( !noMoveSound) {
                    SoundManager.play(SoundLibrary.SEWER_BOSS_ATTACK);
                }
                noMoveSound = false;
                targetDist = moveTarget;
            }

            float targetRot = mainRotation + rotTargetOffset;

            // The easing factor shrinks with distance. At targetDist 16 it is 0.52 * 0.8 = 0.416
            // per tick, and at 65 only 0.52 * 0.1875, about 0.0975, so extended balls sweep
            // behind.
            currentRotation += (targetRot - currentRotation) * (rotDelay * (1 - targetDist / 80f)) * manager.deltatime;

            Vector2 attachmentDir = tempDirection.set(targetDist, 0).rotateDeg(currentRotation);
            Vector2 targetAttachPoint = soulbound.getCenterReuse(tempDelta).add(attachmentDir);
            Vector2 delta = targetAttachPoint.sub(getCenterReuse(tempCenter));

            if( !fixt) {
                float attachSpeed = 5;

                // The slide is capped at 5 units per unit of delta time. A ball sent far out takes
                // several frames to get there.
                addPosition(delta.limit(attachSpeed * manager.deltatime));
            }

            Vector2 center = soulbound.getCenter();
            Vector2 tipPosition = tempDelta.set(tempCenter).sub(center);
            // Resting point for the limb drawing: same length as the current tip offset, but
            // pointed straight along the ball's target angle, so the limb bends when the ball
            // lags.
            Vector2 limbRestingPosition = tempOffset.set(tipPosition.len(), 0).rotateDeg( mainRotation + rotTargetOffset);

            limb.updateLimbPosition(center, limbRestingPosition, tempCenter, deltaTime);

            if( soulbound != null && !soulbound.isAlive()) {
                setHealth(-1);
            }

            // Turns the sprite so it points out from the body along the current tip offset.
            setRotation(tipPosition.angleDeg() - 90);

            float dist = tipPosition.len();
            // Wall contact uses 63 units, two short of stageRadius. Contact effects only apply
            // while the body is active, so spawn and approach movement do not trigger them.
            if( soulbound.isActive() && dist >= stageRadius - 2) {
                if( prevDist < stageRadius - 2 &&
                        allowWallhitEffect) {
                    hitWallEffect();
                }

                if( tickTimer.advanceAndCheckTimer(manager.deltatime)) {
                    tickTimer.reduceTimerOnce();

                    Particles.spawnDarkParticle(manager, getCenterReuse(tempCenter));
                }

                manager.getScreenShake().maintainScreenShakeLevel(1.25f);
            }

            prevDist = dist;
        }

        private void hitWallEffect() {
            Vector2 smashDirection = tempDirection.set(targetDist, 0).rotateDeg(currentRotation);

            Particles.spawnBurstWallParticles(gbManager, getCenterReuse(tempCenter), smashDirection.nor());
            gbManager.getScreenShake().shakeScreen(3);
            SoundManager.play(SoundLibrary.SEWER_BOSS_WALL_IMPACT);

            // camera shake
            gbManager.getScreenShake().cameraImpulse(-20);
        }

        @Override
        public void render(Batch batch) {
            if( masked) {
                batch.flush();
                StencilMasking.startCreatingSubMask();
                batch.draw(lochInWandStencil, -16, -16);
                batch.flush();
                StencilMasking.startSubMasking(514);
            }

            limb.render(batch);
            super.render(batch);
            if( masked) {
                batch.flush();
                StencilMasking.endSubMasking();
            }
        }

        @Override
        public void interactWith(Entity otherSoulbound, Collision ret, GBManager manager) {
            super.interactWith(otherSoulbound, ret, manager);

            if(ret != null && otherSoulbound instanceof Bullet) {
                otherSoulbound.setHealth(-1);
            }
        }


        @Override
        public boolean isDamageAble() {
            return false;
        }

        @Override
        public Entity getSource() {
            return soulbound;
        }

        public void setTargetDist(float dist) {
            this.targetDist = dist;
        }

        /**
         * Schedules a change of targetDist after delay ticks. A later call replaces the pending
         * one, and cancelMove drops it.
         */
        private void moveToTarget(float dist, float delay) {
           moveToTarget(dist, delay,false);
        }

        private void moveToTarget(float dist, float delay, boolean noMoveSound) {
            this.noMoveSound = noMoveSound;
            this.moveDelay = delay;

            if( delay == 0) {
                // Zero would never start the countdown in innerAct, so it becomes a one-tick
                // delay. The move then still happens next frame.
                moveDelay = 1;
            }

            this.moveTarget = dist;
        }

        private void cancelMove() {
            moveDelay = 0;
        }

        /**
         * Signed angle between the ball's resting direction and delta. It uses the target angle
         * from mainRotation rather than the ball's current position.
         */
        private float angleDiffToDirection(Vector2 delta) {
            tempDirection.setAngleDeg(mainRotation + rotTargetOffset);

            return tempDirection.angle(delta);
        }

        /**
         * Returns the shared scratch vector. Callers must use it before this ball writes
         * tempDirection again.
         */
        private Vector2 getAttachedDirection() {
            return tempDirection.setAngleDeg(mainRotation + rotTargetOffset);
        }
    }

    /**
     * Throws the balls out one at a time in random order. Each shot sends one ball to the wall
     * after 30 ticks, while the ring rocks gently.
     */
    private class SmashPattern extends ShotState<SewerBoss> {
        private final Rotator rotator;
        private final Array<SmashBall> stuff = new Array<>();

        public SmashPattern(int shots, float delay) {
            // With 10 shots and only six balls, the last four shots find the list empty and do
            // nothing.
            super(shots, delay, true);
            rotator = new SinRotator(0, 0.04f, 1);
        }

        @Override
        public void startState(GBManager manager, SewerBoss owner) {
            super.startState(manager, owner);
            owner.getAnimationSheet().setCurrentAnimation("attack", true);
            lookatPlayer = false;
            stuff.clear();
            // Works on a shuffled copy so the shared ball list keeps its order.
            stuff.addAll(balls);
            stuff.shuffle();

            owner.rotator = rotator;
        }

        @Override
        public void shootBullet(GBManager manager, SewerBoss owner) {
            if( stuff.size > 0) {
                SmashBall ball = stuff.pop();
                ball.moveToTarget(stageRadius, 30);
                ball.getAnimationSheet().setCurrentAnimation("attack");
                SoundManager.play(SoundLibrary.SEWER_BOSS_PRE_ATTACK);
            }
        }

        @Override
        public State<SewerBoss> finishedShooting(GBManager manager, SewerBoss owner) {
            return JUGGLE;
        }

        @Override
        public void endState(GBManager manager, SewerBoss owner) {
            owner.getAnimationSheet().setCurrentAnimation("default");
            owner.rotator = baseRotator;
            lookatPlayer = true;

            owner.retractAllBalls();
        }
    }

    /**
     * Pins the body near the closest wall at the limbs' length and rolls it along that surface.
     * The ring turns with the travel speed, and the direction is chosen at random.
     */
    private class RollPattern extends TimedState<SewerBoss> {
        private final float rollRadius = 20f;
        private float direction;
        private float rollSpeed;
        private final float rollSpeedAccel = .05f;
        private final float maxRollSpeed;

        public RollPattern(float duration, float maxRollSpeed) {
            super(duration);
            this.maxRollSpeed = maxRollSpeed;
        }

        @Override
        public void initState(GBManager manager, SewerBoss owner) {
            direction = manager.gRand().randomSign();

            MapSurface surface = owner.closestSurface(manager);
            Vector2 offset = owner.getCenter();

            // Places the body 20 units from the nearest surface, matching the 20-unit limb length
            // set just below, so the balls touch the wall.
            surface.positionOnSurface(offset, rollRadius);
            owner.setCenter(offset);

            owner.rotator = NoRotator.NO_ROTATOR;
            for( SmashBall ball : owner.balls)
                ball.moveToTarget(rollRadius, 0);
            rollSpeed = 0;
        }

        @Override
        public State<SewerBoss> actState(GBManager manager, SewerBoss owner) {
            // Speed grows by 0.05 per tick up to the cap. Example: a cap of 3 reaches full speed
            // after 60 ticks.
            rollSpeed += manager.deltatime * rollSpeedAccel;
            rollSpeed = MathUtils.clamp(rollSpeed, 0, maxRollSpeed);
            // The ring's angle changes with travel through FancyMath.angularRotation, so the limbs
            // turn as the body moves along the surface.
            owner.mainRotation += FancyMath.angularRotation(rollSpeed, rollRadius) * direction * manager.deltatime;

            MapSurface surface = owner.closestSurface(manager);
            Vector2 offset = owner.getCenter();
            surface.moveAlongSurface(offset, rollSpeed * direction * manager.deltatime, rollRadius);

            owner.setCenter(offset);

            return super.actState(manager, owner);
        }

        @Override
        public State<SewerBoss> timerOver(GBManager manager, SewerBoss owner) {
            return JUGGLE_DETACHED;
        }

        @Override
        public void endState(GBManager manager, SewerBoss owner) {
            owner.rotator = owner.baseRotator;
            owner.retractAllBalls();
        }
    }

    /**
     * Second-phase pattern. It pins all six balls to the wall on the boss's side of the arena and
     * then fires sinus-shaped bursts. Four chained timers run in turn: wait 35, move balls 60,
     * fire for the given duration, retract 60.
     */
    private class SniperPattern extends State<SewerBoss> {
        private Timer veryFirstTimer = new Timer(35, false);
        private Timer firstTimer = new Timer(60, false);
        private Timer mainTimer = new Timer(300, false);
        private Timer endTimer = new Timer(60, false);

        private final SimpleBurst simpleBurst;

        private SmashBall ball1, ball2;
        private SmashBall ball3, ball4;
        private SmashBall ball5, ball6;
        private boolean first;

        private final Vector2 target1 = new Vector2();
        private final Vector2 target2 = new Vector2();
        private final Vector2 target3 = new Vector2();
        private final Vector2 target4 = new Vector2();
        private final Vector2 target5 = new Vector2();
        private final Vector2 target6 = new Vector2();

        private final Vector2 tempDir = new Vector2(1, 1);

        public SniperPattern(float duration, int numBullets, float rapidfire, float sinusAmplitude) {
            mainTimer.setDuration(duration);
            // Soulbound shots are used by every shooting set up in this class; the flag is passed
            // as given.
            SimpleShooting shooting = new SimpleShooting(3, 2, Bullet.BulletType.ENEMY_SPIKE);
            shooting.setSoulbound(true);
            simpleBurst = new SimpleBurst(numBullets, 2f, shooting);


            // Bullet count per burst and the rapid-fire value come from the constructor, so
            // difficulty changes both through the arguments in onSpawn.
            simpleBurst.setMagazines(10, rapidfire);
            simpleBurst.addBurstModule(new PlayerAimModule());
            simpleBurst.addBurstModule(new SinusModule(sinusAmplitude, .5f));
        }

        @Override
        public void startState(GBManager manager, SewerBoss owner) {
            // Delta points from the boss to the arena centre. Angles of 135, 155 and 170 degrees
            // from it therefore lie 45, 25 and 10 degrees either side of the point on the ring
            // behind the boss.
            Vector2 delta = manager.getCenterOfGameArea().sub(owner.getCenter());
            Array<SmashBall> closest = owner.ballsClosestToDirection(delta);
            ball1 = closest.get(0);
            ball2 = closest.get(1);
            ball3 = closest.get(2);
            ball4 = closest.get(3);
            ball5 = closest.get(4);
            ball6 = closest.get(5);
            // Anchoring stops the normal follow movement, so only moveTowards in actState moves
            // these balls.
            ball1.fixt = true;
            ball2.fixt = true;
            ball3.fixt = true;
            ball4.fixt = true;
            ball5.fixt = true;
            ball6.fixt = true;

            // Length 65 places every target on the wall ring, assuming the arena centre is the
            // ring's centre.
            delta.setLength(65f);
            float angle = delta.angleDeg();
            target1.set(manager.getCenterOfGameArea().add(delta.setAngleDeg(angle + 90 + 45)));
            target2.set(manager.getCenterOfGameArea().add(delta.setAngleDeg(angle - 90 - 45)));

            target3.set(manager.getCenterOfGameArea().add(delta.setAngleDeg(angle + 90 + 65)));
            target4.set(manager.getCenterOfGameArea().add(delta.setAngleDeg(angle - 90 - 65)));

            target5.set(manager.getCenterOfGameArea().add(delta.setAngleDeg(angle + 90 + 80)));
            target6.set(manager.getCenterOfGameArea().add(delta.setAngleDeg(angle - 90 - 80)));

            // Within each pair, the ball nearer the first target takes it, so the two do not cross
            // paths.
            if( ball1.getCenter().dst(target1) > ball2.getCenter().dst(target1)) {
                SmashBall s = ball1;
                ball1 = ball2;
                ball2 = s;
            }
            if( ball3.getCenter().dst(target3) > ball4.getCenter().dst(target3)) {
                SmashBall s = ball3;
                ball3 = ball4;
                ball4 = s;
            }
            if( ball5.getCenter().dst(target5) > ball6.getCenter().dst(target5)) {
                SmashBall s = ball5;
                ball5 = ball6;
                ball6 = s;
            }

            ball1.getAnimationSheet().setCurrentAnimation("attack");
            ball2.getAnimationSheet().setCurrentAnimation("attack");
            ball3.getAnimationSheet().setCurrentAnimation("attack");
            ball4.getAnimationSheet().setCurrentAnimation("attack");

            veryFirstTimer.resetTimer();
            firstTimer.resetTimer();
            mainTimer.resetTimer();
            endTimer.resetTimer();

            simpleBurst.reset(manager);
            first = false;
        }

        @Override
        public State<SewerBoss> actState(GBManager manager, SewerBoss owner) {

            // Nested timers: an inner timer only advances once the outer one has run out. Each
            // stage therefore starts when the previous one ends.
            if( veryFirstTimer.advanceAndCheckTimer(manager.deltatime)) {
                // During the 60-tick move stage, the front pair moves at 3 per tick and the rest
                // at 2.
                if (!firstTimer.advanceAndCheckTimer(manager.deltatime)) {
                    if( !first) {
                        first = true;
                        SoundManager.play(SoundLibrary.SEWER_BOSS_ATTACK);
                    }

                    ball1.getAnimationSheet().setCurrentAnimation("default");
                    ball2.getAnimationSheet().setCurrentAnimation("default");
                    ball3.getAnimationSheet().setCurrentAnimation("default");
                    ball4.getAnimationSheet().setCurrentAnimation("default");

                    moveTowards(ball1, target1, 3, manager.deltatime);
                    moveTowards(ball2, target2, 3, manager.deltatime);
                    moveTowards(ball3, target3, 2, manager.deltatime);
                    moveTowards(ball4, target4, 2, manager.deltatime);
                    moveTowards(ball5, target5, 2, manager.deltatime);
                    moveTowards(ball6, target6, 2, manager.deltatime);
                } else {
                    if (!mainTimer.advanceAndCheckTimer(manager.deltatime)) {
                        if( simpleBurst.isStillShooting()) {
                            simpleBurst.shootBurstFollow(manager, owner, owner.getCenter(), tempDir);
                        }
                    } else {
                        // After firing, the balls are retracted every frame for 60 ticks, then
                        // control returns to the second-phase idle state.
                        if (endTimer.advanceAndCheckTimer(manager.deltatime)) {
                            return JUGGLE_DETACHED;
                        } else {
                            owner.retractAllBalls();
                        }
                    }
                }
            }
            return null;
        }

        @Override
        public void endState(GBManager manager, SewerBoss owner) {
            // Clearing every anchor here means an early exit, such as death, still frees the
            // balls.
            ball1.fixt = false;
            ball2.fixt = false;
            ball3.fixt = false;
            ball4.fixt = false;
            ball5.fixt = false;
            ball6.fixt = false;
        }
    }

    /**
     * Double punch. It aims a ball at the player and drives it into the wall, then aims a second
     * one, then pulls the body to the midpoint of the two impacts. Phases 0 and 10 aim, 1 and 11
     * punch, 2 hangs, and 3 pulls.
     */
    private class FistPattern extends State<SewerBoss> {
        /**
         * Aiming time depends on difficulty through GBJamGame.byDifficulty. The tell timer adds a
         * further 25 ticks of warning after aiming.
         */
        Timer aimTime = new Timer(GBJamGame.byDifficulty(60, 50, 40), true);
        Timer tellTime = new Timer(25, true);
        Timer hangTime = new Timer(30, true);

        SmashBall fixated, firstFixated;
        Visual crosshair;

        int phase;
        boolean effect;

        final Vector2 tempDelta = new Vector2();
        final Vector2 target = new Vector2();
        final Vector2 targetDelta = new Vector2();

        @Override
        public void startState(GBManager manager, SewerBoss owner) {
            // A crosshair is spawned for each run of the pattern and removed after the hang or in
            // endState, whichever comes first.
            crosshair = new Visual("targeting");
            crosshair.setLoopAnim("loop");
            crosshair.setCenter(target);
            manager.spawnEntity(crosshair);

            findTarget(manager, owner, 0);

            phase = 0;
            effect = false;
            SoundManager.play(SoundLibrary.SEWER_BOSS_PRE_ATTACK);

            firstFixated = null;

            aimTime.resetTimer();
            tellTime.resetTimer();
            hangTime.resetTimer();
        }

        /**
         * Aims at the player, or at the arena centre if there is none. It picks the ball pointing
         * closest to the target but never the one already used for the first punch.
         */
        private void findTarget(GBManager manager, SewerBoss owner, int default_) {
            target.set(manager.getCenterOfGameArea());
            Entity p = manager.findPlayer();
            if( p != null) p.getCenterReuse(target);

            tempDelta.set(target).sub(owner.getCenter());
            Array<SmashBall> closest = owner.ballsClosestToDirection(tempDelta);

            fixated = closest.get(0);
            if( fixated == firstFixated) {
                fixated = closest.get(1);
            }
            fixated.getAnimationSheet().setCurrentAnimation("attack");

            // Extends the chosen ball to the given distance with no sound. It fires on the next
            // tick because the delay is zero.
            fixated.moveToTarget(default_, 0, true);

            crosshair.setCenter(target);
        }

        @Override
        public State<SewerBoss> actState(GBManager manager, SewerBoss owner) {
            MapSurface surface = fixated.closestSurface(manager);
            tempDelta.set(surface.getSurfaceNormal(fixated.getCenter()));

            switch (phase) {
                case 0 -> {
                    if( aimTime.checkTimer()) {
                        if( !effect) {
                            effect = true;
                            Entity shine =new Visual("shine");
                            shine.setZDepth(60);
                            shine.setCenter(fixated.getCenter());
                            manager.spawnEntity(shine);
                            SoundManager.play(SoundLibrary.SAWBOSS_CHARGE_PREVIEW);
                        }
                    } else {
                        retractAllBalls();
                        // While aiming, the chosen ball is re-picked each frame and reaches out
                        // further as the aim timer progresses, starting from 16.
                        findTarget(manager, owner, 16 + (int) aimTime.getTimeProgress() / 4);
                    }

                    // The tell timer only advances after aiming ends, because of the short-circuit
                    // &&. The punch starts once both have run out.
                    if (aimTime.advanceAndCheckTimer(manager.deltatime) && tellTime.advanceAndCheckTimer(manager.deltatime)) {
                        aimTime.resetTimer();
                        tellTime.resetTimer();
                        fixated.fixt = true;
                        fixated.allowWallhitEffect = false;
                        firstFixated = fixated;

                        // The punch direction is fixed at launch, from the ball toward the target.
                        targetDelta.set(target).sub(fixated.getCenter()).nor();
                        phase ++;

                        SoundManager.play(SoundLibrary.SEWER_BOSS_ATTACK);
                        effect = false;
                    }
                    crosshair.setCenter(target);
                }
                case 1 -> {
                    Entity player = manager.findPlayer();
                    if( player != null) {
                        Vector2 seekPanic = player.getCenter().sub(fixated.getCenter()).nor();
                        // A small pull toward the player's current spot, one unit per unit of
                        // delta time, on top of the fixed 5-per-tick push.
                        fixated.addPosition(seekPanic.scl(manager.deltatime));
                    }

                    fixated.addPosition(targetDelta, manager.deltatime * 5);

                    // The punch ends when the ball is within 4 units of the nearest surface. The
                    // ball stays anchored there as a hold point.
                    if( surface.distFromSurface(fixated.getCenter()) < 4) {
                        phase = 10;

                        fixated.hitWallEffect();
                        fixated.allowWallhitEffect = true;

                        // The pre-attack sound warns that the second punch is being aimed.
                        SoundManager.play(SoundLibrary.SEWER_BOSS_PRE_ATTACK);
                    }
                }
                case 10 -> {
                    if( aimTime.checkTimer()) {
                        if( !effect) {
                            effect = true;
                            Entity shine =new Visual("shine");
                            shine.setZDepth(60);
                            shine.setCenter(fixated.getCenter());
                            manager.spawnEntity(shine);
                            SoundManager.play(SoundLibrary.SAWBOSS_CHARGE_PREVIEW);
                        }
                    } else {
                        retractAllBalls();
                        findTarget(manager, owner, 16 + (int) aimTime.getTimeProgress() / 4);
                    }

                    if (aimTime.advanceAndCheckTimer(manager.deltatime) && tellTime.advanceAndCheckTimer(manager.deltatime)) {
                        fixated.fixt = true;
                        fixated.allowWallhitEffect = false;

                        targetDelta.set(target).sub(fixated.getCenter()).nor();
                        phase ++;

                        SoundManager.play(SoundLibrary.SEWER_BOSS_ATTACK);
                        effect = false;
                    }
                }
                case 11 -> {
                    Entity player = manager.findPlayer();
                    if( player != null) {
                        Vector2 seekPanic = player.getCenter().sub(fixated.getCenter()).nor();
                        fixated.addPosition(seekPanic.scl(manager.deltatime));
                    }

                    fixated.addPosition(targetDelta, manager.deltatime * 5);

                    if( surface.distFromSurface(fixated.getCenter()) < 4) {
                        phase = 2;

                        fixated.hitWallEffect();
                        fixated.allowWallhitEffect = true;
                    }
                }
                case 2 -> {
                    if( hangTime.advanceAndCheckTimer(manager.deltatime)) {
                        phase = 3;
                        SoundManager.play(SoundLibrary.SEWER_BOSS_ATTACK);

                        // Turns the ring in one step so the midpoint of the two punching balls'
                        // angle offsets points at the pull target. Otherwise the pull would twist
                        // the limbs.
                        Vector2 target = targetMoveLocation().sub(owner.getCenter());
                        float av = averageAngle(fixated.rotTargetOffset, firstFixated.rotTargetOffset);
                        float rotationSpeed = owner.computeShortestRotationTowards(target.angleDeg() - av);
                        mainRotation += rotationSpeed;
                        owner.setRotation(mainRotation);
                        if( crosshair != null) {
                            this.crosshair.setHealth(-1);
                            this.crosshair = null;
                        }
                    }
                }
                case 3 -> {
                    Vector2 target = targetMoveLocation();
                    // Pulls the body at 3 per tick. It ends when the body is within 16 of the
                    // anchor point.
                    moveTowards(owner, target, 3, manager.deltatime);

                    if( target.dst(owner.getCenter()) < 16) {
                        return JUGGLE_DETACHED;
                    }
                }
            }

            return null;
        }

        /**
         * Midpoint of the two punched balls, snapped onto the nearest surface at distance 1.
         */
        private Vector2 targetMoveLocation() {
            Vector2 target = fixated.getCenter().add(firstFixated.getCenter()).scl(.5f);
            SewerBoss.this.closestSurface(gbManager, target).positionOnSurface(target, 1);
            return target;
        }

        @Override
        public void endState(GBManager manager, SewerBoss owner) {
            if (firstFixated != null) firstFixated.fixt = false;
            if (fixated != null) fixated.fixt = false;
            if( crosshair != null) {
                this.crosshair.setHealth(-1);
                this.crosshair = null;
            }

            owner.retractAllBalls();
        }

        /**
         * Midpoint of two angles along the shorter arc. Example: a = 350 and b = 10 give a
         * difference of -340, wrapped to 20, so the result is 350 + 10 = 360.
         */
        private float averageAngle(float a, float b) {
            float rotationSpeed = b - a;

            if( rotationSpeed > 180) {
                rotationSpeed -= 360;
            } else if( rotationSpeed < -180) {
                rotationSpeed += 360;
            }

            return a + rotationSpeed / 2;
        }
    }

    /**
     * Entered once, when health drops to the threshold. The body drifts away from the player at
     * one unit per tick until it is within 16 of a wall, then the second phase begins.
     */
    private class DetachPattern extends State<SewerBoss> {
        final Vector2 moveDir = new Vector2();

        @Override
        public void startState(GBManager manager, SewerBoss owner) {
            owner.getAnimationSheet().setCurrentAnimation("attack", true);
            lookatPlayer = false;
            moveDir.set(1, 0);

            Entity player = manager.findPlayer();
            if( player != null) {
                Vector2 delta = player.getCenter().sub(owner.getCenter());
               // Moves away from the player. If no player is found, it moves right instead.
               moveDir.set(delta).scl(-1).nor();

            }
            // Overwrites baseRotator too, so every later pattern that restores the base rotator
            // leaves the ring still.
            rotator = owner.baseRotator = NoRotator.NO_ROTATOR;
            SoundManager.play(SoundLibrary.SEWER_BOSS_DETACH);
        }

        @Override
        public State<SewerBoss> actState(GBManager manager, SewerBoss owner) {
            owner.addPosition(moveDir, manager.deltatime);

            if( closestSurface(manager).distFromSurface(getCenter())  < 16) {
                return JUGGLE_DETACHED;
            }

            return null;
        }

        @Override
        public void endState(GBManager manager, SewerBoss owner) {
            // Particles point back along the last frame's movement, where the body has just
            // arrived against the wall.
            Particles.spawnWallPreviewParticles(manager, owner.getCenter(), owner.getMovementLastFrame().scl(-1));
            owner.getAnimationSheet().setCurrentAnimation("default", true);

            lookatPlayer = true;
        }
    }

    /**
     * Anchors the ball pointing furthest from the arena centre and swings the body around it like
     * a pendulum. It fires only on the middle part of the swing.
     */
    private class SwingPattern extends State<SewerBoss> {
        SmashBall fixated;
        int phase;
        float swingProgress;
        float extensionLength = 60;
        float swingAmplitude = 50;
        float swingFrequency = .05f;
        float swingDirection = 1;

        final Vector2 temp = new Vector2();

        SimpleShooting simpleShooting;
        SimpleBurst simpleBurst;

        public SwingPattern() {
            simpleShooting = new SimpleShooting(1, 2, Bullet.BulletType.ENEMY_SPIKE);
            simpleShooting.setSoulbound(true);
            simpleBurst = new SimpleBurst(50, 2, simpleShooting);
        }

        @Override
        public void startState(GBManager manager, SewerBoss owner) {
            Array<SmashBall> closest = owner.ballsClosestToDirection(manager.getCenterOfGameArea().sub(owner.getCenter()));
            // The last sorted ball is the one whose direction points most away from the centre.
            fixated = closest.get(closest.size -1);
            fixated.fixt = true;
            phase = 0;
            swingProgress = 0;
            // Sets the outer rotator field directly. endState puts baseRotator back.
            rotator = NoRotator.NO_ROTATOR;
            swingDirection = manager.gRand().randomSign();
            SoundManager.play(SoundLibrary.SEWER_BOSS_ATTACK);
        }

        @Override
        public State<SewerBoss> actState(GBManager manager, SewerBoss owner) {

            MapSurface surface = fixated.closestSurface(manager);
            temp.set(surface.getSurfaceNormal(fixated.getCenter()));

            switch (phase) {
                case 0 -> {
                    // The body first moves out along the normal of the surface nearest the anchor,
                    // at 2 per tick, until it is 60 units from the anchor.
                    owner.addPosition(temp.scl(2), manager.deltatime);
                    if( fixated.getCenter().dst(owner.getCenter()) > extensionLength) {
                        phase++;
                    }
                }
                case 1,2,3 -> {
                    swingProgress += swingFrequency * manager.deltatime;
                    temp.scl(extensionLength);
                    // The body is placed at the anchor plus the normal scaled to 60 and turned by
                    // sin(progress) * 50 degrees. Example: at progress pi/2 it sits 50 degrees to
                    // one side.
                    owner.setCenter(fixated.getCenter().add(temp.rotateDeg((float) Math.sin(swingProgress) * swingAmplitude * swingDirection)));

                    // Bullets are fired only between progress pi/2 and 1.5 pi, aimed opposite to
                    // the anchored ball's resting direction.
                    if( phase == 2) {
                        simpleBurst.shootBurstFollow(manager, owner, owner.getCenter(), fixated.getAttachedDirection().scl(-1));
                    }

                    float target = owner.computeShortestRotationTowards(fixated.getCenter().sub(owner.getCenter()).angleDeg() - fixated.rotTargetOffset);
                    // The ring turns 10 percent of the remaining shortest turn per tick, so the
                    // anchored ball's offset keeps facing the body.
                    mainRotation += target * .1f * manager.deltatime;
                    owner.setRotation(mainRotation);

                    // At 0.05 per tick, one full swing of 2 pi takes about 126 ticks before the
                    // body is pulled back in.
                    if (swingProgress > Math.PI * 2) {
                        phase = 4;
                    } else if (swingProgress > Math.PI * 1.5) {
                        phase = 3;
                    } else if (swingProgress > Math.PI / 2) {
                        phase = 2;
                    }
                }
                case 4 -> {
                    moveTowards(owner, fixated.getCenter(), 2, manager.deltatime);
                    if( fixated.getCenter().dst(owner.getCenter()) < 16) {
                        return JUGGLE_DETACHED;
                    }
                }
            }

            return null;
        }

        @Override
        public void endState(GBManager manager, SewerBoss owner) {
            fixated.fixt = false;
            owner.rotator = owner.baseRotator;
        }
    }

    /**
     * The body bounces between its current wall spot and the opposite point across the arena three
     * times. Two side balls are pinned at right angles to that line, and the body fires bursts on
     * every leg.
     */
    private class FlingPattern extends State<SewerBoss> {
        /**
         * Number of legs. Starting toward the far point, three legs end at the far side.
         */
        private final int maxHinHer = 3;
        private final float flingMaxSpeed = 4;
        private final float flingMinSpeed = .4f;
        private final float flingAccel = .06f;

        private final Timer veryFirstTimer = new Timer(35, false);
        private final Timer firstTimer = new Timer(60, false);
        private final Timer flingTimer = new Timer(60, false);
        private final Timer impactWaitTimer = new Timer(30, false);

        private float flingSpeed;
        private int hinHer;

        private final SimpleBurst simpleBurst;

        private SmashBall ball1, ball2;
        private boolean first;
        private boolean impact;
        private boolean hinUndHer;
        private boolean grunt;

        private final Vector2 target1 = new Vector2();
        private final Vector2 target2 = new Vector2();
        private final Vector2 startTarget = new Vector2();
        private final Vector2 endTarget = new Vector2();
        private final Vector2 shootDelta = new Vector2();

        public FlingPattern() {
            SimpleShooting shooting = new SimpleShooting(3, 2, Bullet.BulletType.ENEMY_SPIKE, 2, 180f);
            shooting.setSoulbound(true);
            int burstBullets = GBJamGame.byDifficulty(5, 8, 10);
            float delay = GBJamGame.byDifficulty(7, 6, 5);

            simpleBurst = new SimpleBurst(burstBullets, delay, shooting);
            simpleBurst.setMagazines(10, 15 * 60);
            impactWaitTimer.setDuration(GBJamGame.byDifficulty(30, 25, 20));
        }

        @Override
        public void startState(GBManager manager, SewerBoss owner) {
            Vector2 delta = manager.getCenterOfGameArea().sub(owner.getCenter());
            Array<SmashBall> closest = owner.ballsClosestToDirection(delta);
            // Uses the third and fourth closest balls, which point roughly sideways relative to
            // the centre.
            ball1 = closest.get(2);
            ball2 = closest.get(3);
            ball1.fixt = true;
            ball2.fixt = true;

            startTarget.set(owner.getCenter());
            // The far target mirrors the boss through the arena centre: centre plus the
            // boss-to-centre offset.
            endTarget.set(manager.getCenterOfGameArea().add(delta));
            shootDelta.set(delta);

            delta.setLength(65f);
            // Guards the boss sitting exactly at the centre. setLength keeps a zero vector zero,
            // and angleDeg would then have no direction.
            if( delta.isZero()) {
                delta.set(1, 0);
            }
            float angle = delta.angleDeg();
            target1.set(manager.getCenterOfGameArea().add(delta.setAngleDeg(angle + 90)));
            target2.set(manager.getCenterOfGameArea().add(delta.setAngleDeg(angle - 90)));

            if( ball1.getCenter().dst(target1) > ball2.getCenter().dst(target1)) {
                SmashBall s = ball1;
                ball1 = ball2;
                ball2 = s;
            }

            ball1.getAnimationSheet().setCurrentAnimation("attack");
            ball2.getAnimationSheet().setCurrentAnimation("attack");

            veryFirstTimer.resetTimer();
            firstTimer.resetTimer();
            flingTimer.resetTimer();
            simpleBurst.reset(manager);
            flingSpeed = flingMinSpeed;
            hinHer = 0;

            // Chained assignment that sets all four flags to false.
            hinUndHer =
            impact =
            first =
            grunt = false;
        }

        @Override
        public State<SewerBoss> actState(GBManager manager, SewerBoss owner) {
            if( veryFirstTimer.advanceAndCheckTimer(manager.deltatime)) {
                if (!firstTimer.advanceAndCheckTimer(manager.deltatime)) {
                    if( !first) {
                        first = true;
                        SoundManager.play(SoundLibrary.SEWER_BOSS_ATTACK);
                    }

                    moveTowards(ball1, target1, 3, manager.deltatime);
                    moveTowards(ball2, target2, 3, manager.deltatime);
                } else {
                    if (hinHer < maxHinHer) {
                        if( !grunt) {
                            grunt = true;
                            SoundManager.play(SoundLibrary.SEWER_BOSS_PRE_ATTACK);
                        }

                        if( simpleBurst.isStillShooting()){
                            simpleBurst.shootBurstFollow(manager, owner, owner.getCenter(), shootDelta);
                        }

                        // Each leg starts at 0.4 and gains 0.06 per tick up to 4. Example: full
                        // speed comes after 60 ticks.
                        flingSpeed += manager.deltatime * flingAccel;
                        flingSpeed = MathUtils.clamp(flingSpeed, flingMinSpeed, flingMaxSpeed);

                        if( hinUndHer) {
                            moveTowards(owner, startTarget, flingSpeed, manager.deltatime);

                            // Arrival counts within 3 units. The impact effect plays once, and the
                            // next leg begins only after impactWaitTimer runs out.
                            if( owner.getCenter().dst(startTarget) < 3) {
                                if( !impact) {
                                    impact = true;
                                    Particles.spawnBurstWallParticles(manager, owner.closestSurfacePoint(manager), endTarget.cpy().sub(startTarget).nor());
                                    SoundManager.play(SoundLibrary.SEWER_BOSS_WALL_IMPACT);
                                }

                                if( impactWaitTimer.advanceAndCheckTimer(manager.deltatime)) {
                                    impactWaitTimer.resetTimer();
                                    // Switching direction, counting the leg, and resetting speed
                                    // and the burst prepare the next leg.
                                    hinUndHer = !hinUndHer;
                                    hinHer ++;
                                    flingSpeed = flingMinSpeed;
                                    simpleBurst.reset(manager);
                                    impact = false;
                                    grunt = false;
                                }
                            }
                        } else {
                            moveTowards(owner, endTarget, flingSpeed, manager.deltatime);

                            if( owner.getCenter().dst(endTarget) < 3) {
                                if( !impact) {
                                    impact = true;

                                    Particles.spawnBurstWallParticles(manager, owner.closestSurfacePoint(manager), startTarget.cpy().sub(endTarget).nor());
                                    SoundManager.play(SoundLibrary.SEWER_BOSS_WALL_IMPACT);
                                }

                                if( impactWaitTimer.advanceAndCheckTimer(manager.deltatime)) {
                                    impactWaitTimer.resetTimer();
                                    hinUndHer = !hinUndHer;
                                    hinHer ++;
                                    flingSpeed = flingMinSpeed;
                                    simpleBurst.reset(manager);
                                    impact = false;
                                    grunt = false;
                                }
                            }
                        }
                    } else {
                        // After the last leg, the body keeps easing toward the far point for 60
                        // more ticks. Here the speed has no cap, then the balls retract.
                        if (flingTimer.advanceAndCheckTimer(manager.deltatime)) {
                            owner.retractAllBalls();
                            return JUGGLE_DETACHED;
                        } else {
                            flingSpeed += manager.deltatime * flingAccel;
                            moveTowards(owner, endTarget, flingSpeed, manager.deltatime);
                        }
                    }
                }
            }
            return null;
        }

        @Override
        public void endState(GBManager manager, SewerBoss owner) {
            // Releases the two side anchors in every exit path.
            ball1.fixt = false;
            ball2.fixt = false;
        }
    }

    /**
     * Spins the ring with a random-direction accelerating rotator while some random balls smash
     * into the wall. During the final cooldown the spin gets friction.
     */
    private class CrazyPattern extends TimedState<SewerBoss> {
        /**
         * This pattern's own list, separate from the boss's balls. Shuffling it leaves the shared
         * order alone.
         */
        private final Array<SmashBall> balls;
        private final WashingMashine rotationPattern;
        private boolean trigger;
        private final int smashCount;

        private float attackDelay = GBJamGame.byDifficulty(45, 30, 30);
        private final float cooldownDuration;

        public CrazyPattern(float duration, float cooldownDuration, int smashCount, float maxRotationSpeed) {
            // Total time covers both the active spin and the cooldown. The cooldown starts once
            // the remaining time drops below cooldownDuration.
            super(duration + cooldownDuration);
            this.cooldownDuration = cooldownDuration;
            this.smashCount = smashCount;
            rotationPattern = new WashingMashine(0, .1f, maxRotationSpeed);

            balls = new Array<>();
        }

        @Override
        public void initState(GBManager manager, SewerBoss owner) {
            rotationPattern.reset(owner);
            owner.rotator = rotationPattern;

            balls.clear();
            balls.addAll(owner.balls);
            balls.shuffle();

            // Smash count is capped by the six balls through the size check. Each chosen ball
            // reaches the wall after attackDelay ticks.
            for( int i = 0; i < smashCount; i++) {
                if( balls.size > 0) {
                    SmashBall ball = balls.pop();
                    ball.moveToTarget(SewerBoss.this.stageRadius, attackDelay);
                    ball.getAnimationSheet().setCurrentAnimation("attack");
                    SoundManager.play(SoundLibrary.SEWER_BOSS_PRE_ATTACK);
                }
            }

            trigger = false;
        }

        @Override
        public State<SewerBoss> timerOver(GBManager manager, SewerBoss owner) {
            return JUGGLE;
        }

        @Override
        public State<SewerBoss> actState(GBManager manager, SewerBoss owner) {
            State<SewerBoss> r = super.actState(manager, owner);

            // Friction is switched on only once, at the first frame of the cooldown.
            if( getTimer().getTimeLeft() < cooldownDuration && !trigger) {
                trigger = true;
                rotationPattern.slowdown();
            }

            return r;
        }

        @Override
        public void endState(GBManager manager, SewerBoss owner) {
            owner.rotator = owner.baseRotator;
            owner.retractAllBalls();
        }
    }

    /**
     * Spreads the limbs to 40, rocks the ring quickly and sprays mines in every direction until
     * the burst is used up, then pulls the limbs back in.
     */
    private class ShakePattern extends TimedState<SewerBoss> {
        SimpleBurst simpleBurst;

        public ShakePattern(float duration, float delay) {
            super(duration);

            SimpleShooting shooting = new SimpleShooting(360, 1, Bullet.BulletType.ENEMY_MINE);
            shooting.setSoulbound(true);
            // Bullet count leaves 90 ticks free at the end. Example: duration 240 and delay 3 give
            // (240 - 90) / 3 = 50 bullets.
            simpleBurst = new SimpleBurst((int) ((duration - 90) / delay), delay, shooting);
        }

        @Override
        public void initState(GBManager manager, SewerBoss owner) {
            for( SmashBall ball : balls) {
                // The one-tick delay makes the extension fire on the next update with the attack
                // sound.
                ball.moveToTarget(40, 1);
            }
            owner.rotator = new SinRotator(2, 0.12f, 3);
            simpleBurst.reset(manager);
        }

        @Override
        public State<SewerBoss> actState(GBManager manager, SewerBoss owner) {
            if( simpleBurst.isStillShooting()) {
                simpleBurst.shootBurstFollow(manager, owner, owner.getCenter(), Vector2.X);
            } else {
                // After the last shot the balls are pulled in every frame for the rest of the
                // duration.
                owner.retractAllBalls();
            }

            return super.actState(manager, owner);
        }

        @Override
        public State<SewerBoss> timerOver(GBManager manager, SewerBoss owner) {
            return JUGGLE;
        }

        @Override
        public void endState(GBManager manager, SewerBoss owner) {
            owner.rotator = owner.baseRotator;
        }
    }

    /**
     * Second-phase pattern. It backs the body slightly off the wall, wraps all six balls tightly
     * around it, and fires two ping-pong bursts. Timers run in turn: 60 to move, 300 to fire, 40
     * to hold, 20 to return.
     */
    private class ShellPattern extends State<SewerBoss> {
        private Timer firstTimer = new Timer(60, false);
        private Timer mainTimer = new Timer(300, false);
        private Timer preEndTimer = new Timer(40, false);
        private Timer endTimer = new Timer(20, false);

        /**
         * Two bursts sharing one shooting setup. Each gets its own PingPongModule, kept in a field
         * so startState can set the shared sign.
         */
        private final Array<SimpleBurst> simpleBursts;
        private PingPongModule pingPongModule1;
        private PingPongModule pingPongModule2;

        private SmashBall ball1, ball2;
        private SmashBall ball3, ball4;
        private SmashBall ball5, ball6;
        private boolean first;

        private final Vector2 target1 = new Vector2();
        private final Vector2 target2 = new Vector2();
        private final Vector2 target3 = new Vector2();
        private final Vector2 target4 = new Vector2();
        private final Vector2 target5 = new Vector2();
        private final Vector2 target6 = new Vector2();
        private final Vector2 oldPosition = new Vector2();
        private final Vector2 centerTarget = new Vector2();
        private final Vector2 shootDir = new Vector2(1, 1);

        public ShellPattern() {
            SimpleShooting shooting = new SimpleShooting(0, 2, Bullet.BulletType.ENEMY_SPIKE);
            shooting.setSoulbound(true);

            simpleBursts = new Array<>();
            simpleBursts.add(createSimpleBurst(shooting, true));
            simpleBursts.add(createSimpleBurst(shooting, false));
        }

        /**
         * Builds one burst. The flag decides which ping-pong module it gets and which field stores
         * that module.
         */
        public SimpleBurst createSimpleBurst(SimpleShooting shooting, boolean firstSite) {
            SimpleBurst simpleBurst = new SimpleBurst(70, 5f, shooting);
            simpleBurst.setMagazines(2, 20);
            if( firstSite) {
                simpleBurst.addBurstModule(pingPongModule1 = new PingPongModule(-8, -8, 90, 5f));
            } else {
                simpleBurst.addBurstModule(pingPongModule2 = new PingPongModule(-90, -90, 8, 5f));
            }

            return simpleBurst;
        }

        @Override
        public void startState(GBManager manager, SewerBoss owner) {
            Vector2 delta = manager.getCenterOfGameArea().sub(owner.getCenter());
            Array<SmashBall> closest = owner.ballsClosestToDirection(delta);
            ball1 = closest.get(0);
            ball2 = closest.get(1);
            ball3 = closest.get(2);
            ball4 = closest.get(3);
            ball5 = closest.get(4);
            ball6 = closest.get(5);
            ball1.fixt = true;
            ball2.fixt = true;
            ball3.fixt = true;
            ball4.fixt = true;
            ball5.fixt = true;
            ball6.fixt = true;

            float angle = delta.angleDeg();
            // Firing base direction is at right angles to the line toward the centre, with the
            // side chosen at random.
            shootDir.set(delta).rotate90(0);

            int sign = manager.gRand().randomSign();
            shootDir.scl(sign);

            pingPongModule1.setFixedSign(sign);
            pingPongModule2.setFixedSign(sign);

            Vector2 temp = new Vector2();

            owner.getCenterReuse(oldPosition);
            // Centre point is the start position moved 2 units away from the arena centre. delta
            // is flipped and shortened here, but the target angles below come from the saved
            // angle.
            centerTarget.set(oldPosition).add(delta.scl(-1).setLength(2));

            // The balls cluster close to the body: two at plus or minus 33 degrees and 25 units,
            // two at plus or minus 20 degrees and 15, and two behind at plus or minus 135 degrees
            // and 22, all relative to the centre direction.
            target1.set(temp.set(centerTarget).add(delta.setAngleDeg(angle + 33).setLength(25)));
            target2.set(temp.set(centerTarget).add(delta.setAngleDeg(angle - 33).setLength(25)));

            target3.set(temp.set(centerTarget).add(delta.setAngleDeg(angle + 20).setLength(15)));
            target4.set(temp.set(centerTarget).add(delta.setAngleDeg(angle - 20).setLength(15)));

            target5.set(temp.set(centerTarget).add(delta.setAngleDeg(angle + 90 + 45).setLength(22)));
            target6.set(temp.set(centerTarget).add(delta.setAngleDeg(angle - 90 - 45).setLength(22)));

            if( ball1.getCenter().dst(target1) > ball2.getCenter().dst(target1)) {
                SmashBall s = ball1;
                ball1 = ball2;
                ball2 = s;
            }
            if( ball3.getCenter().dst(target3) > ball4.getCenter().dst(target3)) {
                SmashBall s = ball3;
                ball3 = ball4;
                ball4 = s;
            }
            if( ball5.getCenter().dst(target5) > ball6.getCenter().dst(target5)) {
                SmashBall s = ball5;
                ball5 = ball6;
                ball6 = s;
            }
            firstTimer.resetTimer();
            mainTimer.resetTimer();
            preEndTimer.resetTimer();
            endTimer.resetTimer();

            for( SimpleBurst shooter : simpleBursts) {
                shooter.reset(manager);
            }

            first = false;
        }

        @Override
        public State<SewerBoss> actState(GBManager manager, SewerBoss owner) {
            if (!firstTimer.advanceAndCheckTimer(manager.deltatime)) {
                if (!first) {
                    first = true;
                    SoundManager.play(SoundLibrary.SEWER_BOSS_ATTACK);
                }
                moveTowards(owner, centerTarget, 1, manager.deltatime);

                moveTowards(ball1, target1, 3, manager.deltatime);
                moveTowards(ball2, target2, 3, manager.deltatime);
                moveTowards(ball3, target3, 2, manager.deltatime);
                moveTowards(ball4, target4, 2, manager.deltatime);
                moveTowards(ball5, target5, 2, manager.deltatime);
                moveTowards(ball6, target6, 2, manager.deltatime);
            } else {
                if (!mainTimer.advanceAndCheckTimer(manager.deltatime)) {
                    for( SimpleBurst shooter : simpleBursts) {
                        if( shooter.isStillShooting()) {
                            // Each call turns shootDir by 180 degrees in place. When both bursts
                            // fire in one frame, the first gets the reversed direction and the
                            // second the original.
                            shooter.shootBurstFollow(manager, owner, owner.getCenter(), shootDir.rotateDeg(180));
                        }
                    }
                } else {
                    if( preEndTimer.advanceAndCheckTimer(manager.deltatime)) {
                        if( endTimer.advanceAndCheckTimer(manager.deltatime)) {
                            return JUGGLE_DETACHED;
                        } else {
                            // During the last 20 ticks the body eases back to its start spot. The
                            // balls are retracted and released every frame.
                            moveTowards(owner, oldPosition, 1, manager.deltatime);
                            owner.retractAllBalls();
                            unstuck();
                        }
                    }
                }
            }
            return null;
        }

        private void unstuck() {
            ball1.fixt = false;
            ball2.fixt = false;
            ball3.fixt = false;
            ball4.fixt = false;
            ball5.fixt = false;
            ball6.fixt = false;
        }

        @Override
        public void endState(GBManager manager, SewerBoss owner) {
            unstuck();
        }
    }

    /**
     * First-phase pattern. It turns the ring toward the player, pins four balls on the wall,
     * sweeps the body across a short line while firing a sinus stream, and ends with a spread
     * volley.
     */
    private class BulletHellPattern extends TimedState<SewerBoss> {
        private float headMoveProgress;
        private final Vector2 dir = new Vector2(1, 0);

        private final Vector2 headTarget1 = new Vector2();
        private final Vector2 headTarget2 = new Vector2();

        private Timer startupTimer = new Timer( 30, false);
        private Timer cooldownTimer = new Timer( 30, false);

        private final int burstBullets;

        private final SimpleShooting shooting;
        private final SimpleShooting aoeShooting;
        private final SimpleBurst burst;

        private final TargetRotator targetRotator;

        private final SmashBall[] balls;
        private final Vector2[] targets;

        public BulletHellPattern(float startupDuration, float cooldownDuration,
                                 int bullets, float delay, float sinusAmount, int burstBullets) {
            // Duration is the firing time plus startup and cooldown. Example from onSpawn: 24
            // bullets at 5 ticks each, plus 45 and 30, gives 195 ticks.
            super(bullets * delay + startupDuration + cooldownDuration);

            this.burstBullets = burstBullets;

            shooting = new SimpleShooting(0, 2, Bullet.BulletType.ENEMY_SMALL);
            shooting.setSoulbound(true);

            aoeShooting = new SimpleShooting(270, 1, Bullet.BulletType.ENEMY_SPIKE);
            aoeShooting.setSoulbound(true);
            aoeShooting.setNoSound();
            burst = new SimpleBurst(bullets, delay, shooting);
            burst.addBurstModule(new SinusModule(60, sinusAmount));

            targetRotator = new TargetRotator(1);

            // Four balls are pinned, so two of the six keep their normal follow movement during
            // this pattern.
            balls = new SmashBall[4];
            targets = new Vector2[4];
            for( int i = 0; i < targets.length; i++) targets[i] = new Vector2();

            startupTimer.setDuration(startupDuration);
            cooldownTimer.setDuration(cooldownDuration);
        }

        @Override
        public void initState(GBManager manager, SewerBoss owner) {
            owner.getAnimationSheet().setCurrentAnimation("attack", true);
            owner.rotator = targetRotator;
            lookatPlayer = false;

            // Points up by default. Otherwise it points from the boss to the player. It gives the
            // firing direction and the rotator's target.
            Vector2 delta = new Vector2(0, 1);

            Entity player = manager.findPlayer();
            if( player != null) {
                player.getCenterReuse(delta).sub(owner.getCenter());
            }

            dir.set(delta).nor();
            targetRotator.setTarget(dir.angleDeg());

            Array<SmashBall> closest = owner.ballsClosestToDirection(dir);
            balls[0] = closest.get(0);
            balls[1] = closest.get(1);
            balls[2] = closest.get(2);
            balls[3] = closest.get(3);

            for( SmashBall ball : balls) {
                ball.fixt = true;
            }

            headMoveProgress = 0;

            // The body sweeps between two points 20 units from the origin, along and against the
            // player direction.
            headTarget1.set(delta).nor().scl(20);
            headTarget2.set(delta).nor().scl(-20);

            delta.setLength(65f);
            float angle = delta.angleDeg();
            // Pinned targets sit on the 65-unit ring at 85 and 100 degrees either side of the
            // player direction.
            targets[0].set(manager.getCenterOfGameArea().add(delta.setAngleDeg(angle + 90 - 5)));
            targets[1].set(manager.getCenterOfGameArea().add(delta.setAngleDeg(angle - 90 + 5)));
            targets[2].set(manager.getCenterOfGameArea().add(delta.setAngleDeg(angle + 90 + 10)));
            targets[3].set(manager.getCenterOfGameArea().add(delta.setAngleDeg(angle - 90 - 10)));

            if( balls[0].getCenter().dst(targets[0]) > balls[1].getCenter().dst(targets[0])) {
                SmashBall s = balls[0];
                balls[0] = balls[1];
                balls[1] = s;
            }
            if( balls[2].getCenter().dst(targets[2]) > balls[3].getCenter().dst(targets[2])) {
                SmashBall s = balls[2];
                balls[2] = balls[3];
                balls[3] = s;
            }

            burst.reset(manager);
            startupTimer.resetTimer();
            cooldownTimer.resetTimer();
        }

        @Override
        public State<SewerBoss> actState(GBManager manager, SewerBoss owner) {
            if( !startupTimer.advanceAndCheckTimer(manager.deltatime)) {
                // During startup the progress stays at 0, so the body moves toward the first sweep
                // point while the balls move into place.
                headMoveProgress = MathUtils.clamp(headMoveProgress, 0, 1);
                moveTowards(owner, headTarget1.cpy().lerp(headTarget2, headMoveProgress), 1, manager.deltatime);

                for( int i = 0; i < balls.length; i++) {
                    moveTowards(balls[i], targets[i], 2, manager.deltatime);
                }
            } else {
                if (burst.isStillShooting()) {
                    // The sweep moves 1/8 per tick. It reaches the second point's share after 8
                    // ticks of firing and then stays clamped at 1.
                    headMoveProgress += 1 / 8f * manager.deltatime;
                    headMoveProgress = MathUtils.clamp(headMoveProgress, 0, 1);
                    moveTowards(owner, headTarget1.cpy().lerp(headTarget2, headMoveProgress), .5f, manager.deltatime);

                    burst.shootBurstFollow(manager, owner, owner.getCenter(), dir);
                } else {
                    if ( !cooldownTimer.advanceAndCheckTimer(manager.deltatime)) {
                        // During cooldown the body eases toward the origin while the pinned balls
                        // hold their targets.
                        moveTowards(owner, Vector2.Zero, 1, manager.deltatime);
                        for (int i = 0; i < balls.length; i++) {
                            moveTowards(balls[i], targets[i], .5f, manager.deltatime);
                        }
                    }
                }
            }

            return super.actState(manager, owner);
        }

        @Override
        public State<SewerBoss> timerOver(GBManager manager, SewerBoss owner) {
            return JUGGLE;
        }

        @Override
        public void endState(GBManager manager, SewerBoss owner) {
            // The closing volley and the state restore run only if the boss is still alive. The
            // anchors below are released either way.
            if( owner.isAlive()) {
                Vector2 delta = new Vector2(0, 1);
                Vector2 oldCenter = owner.getCenter();
                Entity player = manager.findPlayer();
                if (player != null) player.getCenterReuse(delta).sub(oldCenter);

                SoundManager.play(SoundLibrary.ENEMY_SHOOT);
                SoundManager.play(SoundLibrary.ENEMY_SHOOT_ALT);
                // Fires burstBullets shots at once from the same spot toward the player.
                for (int i = 0; i < burstBullets; i++) {
                    aoeShooting.shoot(manager, null, owner, oldCenter, delta);
                }

                owner.getAnimationSheet().setCurrentAnimation("default");
                owner.retractAllBalls();
                owner.rotator = owner.baseRotator;
                lookatPlayer = true;
            }

            for( SmashBall ball : balls) {
                ball.fixt = false;
            }
        }
    }

    /**
     * Last step of the death chain. After 120 ticks it sets shouldDespawn, which makes isAlive,
     * and so isBossDefeated, report the end.
     */
    private class DropDown extends TimedState<SewerBoss> {
        public DropDown() {
            super(120);
        }

        @Override
        public void initState(GBManager manager, SewerBoss owner) {

        }

        @Override
        public State<SewerBoss> timerOver(GBManager manager, SewerBoss owner) {
            shouldDespawn = true;

            return null;
        }

        @Override
        public void endState(GBManager manager, SewerBoss owner) {
            manager.getScreenShake().shakeScreen(5);
        }
    }

    /**
     * Middle step of the death chain. It plays the death sound, throws the body and all balls
     * along one direction with gravity, and after 60 ticks moves on to DropDown.
     */
    private class MamaMia extends TimedState<SewerBoss> {
        public MamaMia() {
            super(60);
        }

        @Override
        public void initState(GBManager manager, SewerBoss owner) {
            SoundManager.play(SoundLibrary.SEWER_BOSS_DEATH);
            // Direction is from the body toward the origin. When the body is at the origin, nor
            // leaves a zero vector, and the length check falls back to straight up.
            Vector2 v = owner.getCenter().scl(-1).nor();

            if( v.len() < .5f) {
                v.set(0, 1);
            }

            owner.setFx(1);
            owner.setFy(1);
            owner.setGravity(v, -.12f);
            owner.setSpeed(v, 6);

            // Balls are pinned so their follow movement does not fight the launch, and they get a
            // slightly smaller speed and pull than the body.
            for( SmashBall ball : balls) {
                ball.fixt = true;
                ball.setSpeed(v, 5);
                ball.setGravity(v, -.09f);
            }

        }

        @Override
        public State<SewerBoss> actState(GBManager manager, SewerBoss owner) {
            return super.actState(manager, owner);
        }

        @Override
        public State<SewerBoss> timerOver(GBManager manager, SewerBoss owner) {
            return new DropDown();
        }

        @Override
        public void endState(GBManager manager, SewerBoss owner) {

        }
    }

    /**
     * First step of the death chain, 180 ticks long. A small explosion every 12 ticks, about 15 in
     * all, jolts the body, and a spring eases it back.
     */
    private class DyingState extends TimedState<SewerBoss> {
        private SecondOrderDynamics shakeDynamics = new SecondOrderDynamics(.2f, .2f, .5f, Vector2.Zero);
        private Timer explosionTimer = new Timer(12, false);


        public DyingState() {
            super(180);
        }

        @Override
        public void initState(GBManager manager, SewerBoss owner) {
            owner.getAnimationSheet().setCurrentAnimation("wide");
            // Moves the body into a new depth layer for the death sequence.
            manager.changeEntityDepth(owner, 8);
        }

        @Override
        public State<SewerBoss> actState(GBManager manager, SewerBoss owner) {
            if( explosionTimer.advanceAndCheckTimer(manager.deltatime)) {
                explosionTimer.reduceTimerOnce();

                Particles.enemyExplode(manager, owner).addPosition(MathUtils.random(-14,14), MathUtils.random(-14,14));
                SoundManager.play(SoundLibrary.BOSS_SMALL_EXPLOSION);
                // Each jolt offsets the sprite by 3 to 5 units in a random direction on each axis.
                // The spring then pulls the offset back toward zero over the following ticks.
                owner.shakeOffsetX = MathUtils.random(3, 5) * MathUtils.randomSign();
                owner.shakeOffsetY = MathUtils.random(3, 5) * MathUtils.randomSign();

                shakeDynamics.setPosition(owner.shakeOffsetX, owner.shakeOffsetY);

                manager.getScreenShake().shakeScreen(4);
            }

            // Runs every frame, so the jolt settles between explosions.
            Vector2 update = shakeDynamics.Update(manager.deltatime, Vector2.Zero);
            owner.shakeOffsetX = update.x;
            owner.shakeOffsetY = update.y;

            return super.actState(manager, owner);
        }

        @Override
        public State<SewerBoss> timerOver(GBManager manager, SewerBoss owner) {
            return new MamaMia();
        }

        @Override
        public void endState(GBManager manager, SewerBoss owner) {
            manager.getScreenShake().shakeScreen(5);
        }
    }
}

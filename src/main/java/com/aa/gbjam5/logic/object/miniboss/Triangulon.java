/*
 * A mini boss that teleports around the arena and throws its six orbiting balls at the walls,
 * where they discharge one after another as shock waves. A StateMachine drives it: spawn, a short
 * idle, then teleport. Teleports may repeat while balls are still out; after that it retracts the
 * balls, spins up, throws them, idles and teleports again. The boss and its balls share the balls
 * array, attacksTriggered (raised by ball discharges, reset on each throw) and teleportsInARow
 * (reset by retract and spin). When health runs out, innerAct switches to a DeathState that blows
 * up the balls one by one, and only at its end does isAlive report false.
 */
package com.aa.gbjam5.logic.object.miniboss;

import com.aa.gbjam5.GBJamGame;
import com.aa.gbjam5.dal.SoundLibrary;
import com.aa.gbjam5.dal.data.Difficulty;
import com.aa.gbjam5.logic.AnimatedParticle;
import com.aa.gbjam5.logic.GBManager;
import com.aa.gbjam5.logic.Particles;
import com.aa.gbjam5.logic.fsm.IdleState;
import com.aa.gbjam5.logic.fsm.ShotState;
import com.aa.gbjam5.logic.fsm.State;
import com.aa.gbjam5.logic.fsm.StateMachine;
import com.aa.gbjam5.logic.fsm.TimedState;
import com.aa.gbjam5.logic.map.MapSurface;
import com.aa.gbjam5.logic.map.NoSurface;
import com.aa.gbjam5.logic.message.Event;
import com.aa.gbjam5.logic.object.BaseThingy;
import com.aa.gbjam5.logic.object.Player;
import com.aa.gbjam5.logic.object.SurfaceWalker;
import com.aa.gbjam5.logic.object.attack.Bullet;
import com.aa.gbjam5.logic.object.attack.Projectile;
import com.aa.gbjam5.logic.object.boss.Encircle;
import com.aa.gbjam5.logic.object.training.Visual;
import com.aa.gbjam5.logic.util.DelegateListener;
import com.aa.gbjam5.logic.util.FancyMath;
import com.aa.tonigdx.dal.audio.SoundManager;
import com.aa.tonigdx.logic.Entity;
import com.aa.tonigdx.logic.Timer;
import com.aa.tonigdx.logic.TimerCallback;
import com.aa.tonigdx.logic.particle.SimpleParticle;
import com.aa.tonigdx.maths.Collision;
import com.aa.tonigdx.maths.Sinus;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;

public class Triangulon extends SurfaceWalker {

    /**
     * The state objects are built once in the constructor and returned again on every cycle, so
     * each visit re-enters the same instance; SpawnState and DeathState are instead created new
     * where they are used.
     */
    private final State<Triangulon> TELEPORT_STATE;
    private final State<Triangulon> TELEPORT_REPEAT;
    private final State<Triangulon> PREP_STATE;
    private final State<Triangulon> SPIN_STATE;
    private final State<Triangulon> SHOT_STATE;
    private final State<Triangulon> COOLDOWN_STATE;
    /**
     * teleportsInARow is incremented before it is compared with this, so with 6 the seventh
     * teleport in a row forces PREP_STATE even when balls are still detached.
     */
    private int maxTeleportsInARow = 6;
    private StateMachine<Triangulon> fsm;
    private final Vector2 temp = new Vector2();
    /**
     * Set only when DeathState's timer ends; isAlive returns its negation, so the boss counts as
     * alive throughout the death sequence.
     */
    private boolean shouldDespawn;
    /**
     * Counts ball discharges since the last throw: ThrowBallsState resets it and
     * Trianguball.innerAct increments it, and TeleportState reads it to decide whether to keep
     * teleporting.
     */
    private int attacksTriggered;
    private int teleportsInARow;
    /**
     * Formation that holds the balls as children; innerAct updates its rotation and radius every
     * frame.
     */
    private Encircle circle;
    private final Array<Trianguball> balls;
    private boolean deathSequenceInitiated;
    /**
     * The formation radius is ballBaseDistance plus the sine value times ballBopDistance, which
     * makes the ring breathe.
     */
    private float ballBaseDistance = 11f;
    private float ballBopDistance = 1;
    private Sinus sinusBop;

    public Triangulon() {
        super(8, 0, false);
        TELEPORT_STATE = new TeleportState(60);
        // TELEPORT_REPEAT and COOLDOWN_STATE both wait and then teleport; they differ only in
        // their wait, 40 against 60.
        TELEPORT_REPEAT = new IdleState<>(40, TELEPORT_STATE);
        PREP_STATE = new RetractState(80);
        SPIN_STATE = new SpinState();
        SHOT_STATE = new ThrowBallsState(30);
        COOLDOWN_STATE = new IdleState<>(60, TELEPORT_STATE);
        updateFanta("triangulon", 24, 5);

        hurtSound = SoundLibrary.ENEMY_HIT;
        dieSound = SoundLibrary.ENEMY_EXPLODE;

        // Health comes from byDifficulty, so it changes with the difficulty setting.
        canShowHealthbar = false;
        setTeam(2);
        setMaxHealthFull(GBJamGame.byDifficulty(70, 90, 100));
        setContactDamage(2f);

        circle = new Encircle(this, ballBaseDistance, 0, 0);

        this.balls = new Array<>();
        // Six balls, each soulbound to the boss, placed in the formation and kept in balls so that
        // states can iterate them.
        for (int i = 0; i < 6; i++) {
            Trianguball trianguball = new Trianguball();
            trianguball.setSoulbound(this);
            circle.acceptAsChild(trianguball);
            balls.add(trianguball);
        }
        sinusBop = new Sinus(.04f);
    }

    @Override
    public void onSpawn(GBManager manager) {
        super.onSpawn(manager);
        // The boss never moves by speed; it only changes position by teleporting.
        setSpeed(0, 0);
        for (Trianguball trianguball : balls) {
            // The balls are spawned as separate entities with their own act and collision, so they
            // have to enter the manager together with the boss.
            manager.spawnEntity(trianguball);
        }
        // The FSM is created here rather than in the constructor, and innerAct calls fsm.act, so
        // onSpawn must run before the first act.
        fsm = new StateMachine<>(this);
        fsm.changeState(manager, new SpawnState());
    }

    @Override
    protected void innerAct(GBManager manager, float deltaTime) {
        super.innerAct(manager, deltaTime);
        // Constant slow rotation; SpinState adds its own rotation on top of this.
        rotate(.125f * deltaTime);
        sinusBop.act(deltaTime);
        // The formation follows the body rotation, so connected balls turn with it.
        circle.setFlockRotation(getRotation());
        circle.setFlockRadius(ballBaseDistance + sinusBop.value() * ballBopDistance);
        for (Trianguball trianguball : balls) {
            // Only connected balls are placed here; detached balls fly or sit on walls on their
            // own.
            if (trianguball.connected) {
                Vector2 myPlace = circle.getMyPlace(trianguball);
                Vector2 nor = circle.getOffset(trianguball);
                // An armed ball that is still connected is held at a fixed 10 units along its
                // direction, ignoring the breathing radius.
                if (trianguball.armed) {
                    nor=  nor.nor();
                    trianguball.setCenter(getCenter().mulAdd(nor, 10));
                } else {
                    trianguball.setCenter(myPlace);
                }
                // Each connected ball faces outward along its offset from the body.
                trianguball.setRotation(nor.angleDeg());
            }
        }
        // The FSM acts after the balls are placed, so states see this frame's formation.
        fsm.act(manager);

        // super.isAlive checks the real health, because the override only reports shouldDespawn;
        // the flag makes sure DeathState is entered once.
        if (!deathSequenceInitiated && !super.isAlive()) {
            deathSequenceInitiated = true;
            fsm.changeState(manager, new DeathState());
        }
    }

    @Override
    public boolean isAlive() {
        return !shouldDespawn;
    }

    @Override
    public void die(GBManager manager) {
        super.die(manager);
        // Ends whatever state is current, normally DeathState by this point.
        fsm.endCurrentState(manager);
        manager.sendEvent(Event.MINI_BOSS_DEFEAT, this);
        Particles.enemyExplode(manager, this);
    }

    @Override
    public boolean explosionCanHitMeFrom(BaseThingy source, Vector2 explosionOrigin, float explosionRadius) {
        // A ball shields the body when it is more than 3 units closer to the blast than the body
        // is. Example: body 20 from the origin, ball 16: 16+3=19<20, so the hit is blocked; a ball
        // at 18 gives 21, so the hit passes.
        float distTo = getCenter().dst(explosionOrigin);
        for (Trianguball ball1 : balls) {
            if (ball1.getCenter().dst(explosionOrigin) + 3 < distTo) { // still finds a way between the gaps
                return false;
            }
        }
        return super.explosionCanHitMeFrom(source, explosionOrigin, explosionRadius);
    }

    /**
     * TeleportState uses this: balls still out allow repeated teleports, otherwise the boss
     * retracts straight away.
     */
    private boolean anyBallDetached() {
        for (Trianguball ball : balls) {
            if (!ball.connected)
                return true;
        }
        return false;
    }

    /**
     * Entrance: the boss is hidden and untargetable for 60 ticks while a preview and charge
     * particles show at targetLocation, which is never set and so stays at the origin.
     */
    private class SpawnState extends TimedState<Triangulon> {

        private Timer tickTimer = new Timer(1, false);
        private final Vector2 targetLocation = new Vector2();

        public SpawnState() {
            super(60);
        }

        @Override
        public void initState(GBManager manager, Triangulon subject) {
            subject.validTarget = false;
            // Parked far off screen until endState moves it in.
            subject.setCenter(-100, -100);
            SoundManager.play(SoundLibrary.TRIANGULON_TELEPORT_START);

            Visual visual = new Visual("triangulon", "preview");
            visual.setHideInDramaticView(false);
            visual.setCenter(targetLocation);
            visual.setRotation(getRotation());
            // The preview lives exactly as long as this state.
            visual.setTimeToLive(getTimer().getDuration());
            manager.spawnEntity(visual);

            Particles.spawnRadialCharge(manager, "tele_charge_particle", targetLocation, 12, 1, getTimer().getDuration(), null);
        }

        @Override
        public State<Triangulon> actState(GBManager manager, Triangulon subject) {
            // Timer of 1 with reduceTimerOnce keeps any leftover time, so one charge particle
            // spawns per time unit even when deltatime varies.
            if (tickTimer.advanceAndCheckTimer(manager.deltatime)) {
                tickTimer.reduceTimerOnce();
                Particles.spawnChargeParticleV2(manager, targetLocation, temp.setToRandomDirection());
            }
            return super.actState(manager, subject);
        }

        @Override
        public State<Triangulon> timerOver(GBManager manager, Triangulon subject) {
            // After spawning it waits 20 and then makes its first teleport.
            return new IdleState<>(20, TELEPORT_STATE);
        }

        @Override
        public void endState(GBManager manager, Triangulon subject) {
            // The arrival happens in endState, so the boss becomes a target again only as the
            // state is left.
            subject.setCenter(targetLocation);
            subject.validTarget = true;
            Particles.spawnTeleportDischarge(manager, targetLocation, 12, 1, 4);
            SoundManager.play(SoundLibrary.TRIANGULON_TELEPORT_END);
        }
    }

    private class TeleportState extends TimedState<Triangulon> {

        private final Vector2 targetLocation = new Vector2();
        private final Timer tickTimer = new Timer(1, false);

        public TeleportState(float duration) {
            super(duration);
        }

        @Override
        public void initState(GBManager manager, Triangulon subject) {
            // Random point in [-30,30] on each axis, redrawn up to 10 more times until it is more
            // than 22 away from the current center; if every try is too close, the last draw is
            // used anyway.
            int x = manager.gRand().random(-30, 30);
            int y = manager.gRand().random(-30, 30);
            int iterations = 0;
            while (iterations < 10) {
                if (subject.getCenter().dst(x, y) > 22) {
                    break;
                }
                x = manager.gRand().random(-30, 30);
                y = manager.gRand().random(-30, 30);
                iterations++;
            }
            targetLocation.set(x, y); //careful not to teleport outside the level!
            // Clamps the target to stay inside the level with a margin of 16.
            keepPointInside(manager, targetLocation, 16);
            SoundManager.play(SoundLibrary.TRIANGULON_TELEPORT_START);

            Visual entity = new Visual("triangulon", "preview");
            entity.setCenter(targetLocation);
            entity.setRotation(getRotation());
            entity.setTimeToLive(getTimer().getDuration());
            entity.setHideInDramaticView(false);
            manager.spawnEntity(entity);

            // The vanish animation starts 20 before the timer ends, so it finishes in time for the
            // jump in timerOver.
            getTimer().setEventBeforeFinishing(20, new TimerCallback() {
                @Override
                public void execute(float leftOver) {
                    subject.getAnimationSheet().setCurrentAnimationFollowupLoop("vanish", null);
                }
            });
        }

        @Override
        public State<Triangulon> actState(GBManager manager, Triangulon subject) {
            if (tickTimer.advanceAndCheckTimer(manager.deltatime)) {
                tickTimer.reduceTimerOnce();
                Particles.spawnChargeParticleV2(manager, targetLocation, temp.setToRandomDirection());
            }

            return super.actState(manager, subject);
        }

        @Override
        public State<Triangulon> timerOver(GBManager manager, Triangulon subject) {
            // The move itself happens when the timer ends; until then only the preview and
            // particles mark the destination.
            Particles.spawnTeleportDischarge(manager, targetLocation, 12, 1, 4);
            SoundManager.play(SoundLibrary.TRIANGULON_TELEPORT_END);
            subject.setCenter(targetLocation);
            subject.getAnimationSheet().setCurrentAnimationFollowupLoop("appear", "default");

            teleportsInARow++;

            // Another teleport is only possible while some ball is detached; once all balls are
            // connected, the boss goes to PREP_STATE.
            if (anyBallDetached()) {
                boolean isNotGoodTimeForTeleportationAttacks = manager.gRand().randomBoolean();
                boolean hasTriggeredTooManyAttacks = attacksTriggered >= 6;

                // && binds tighter than ||, so this reads (attacks>=6 and coin flip) or
                // teleports>max. Example: 6 attacks and true gives PREP; 3 attacks gives a repeat
                // unless this is the seventh teleport in a row.
                if (hasTriggeredTooManyAttacks && isNotGoodTimeForTeleportationAttacks || teleportsInARow > maxTeleportsInARow) {
                    return PREP_STATE;
                } else {
                    return TELEPORT_REPEAT;
                }
            }
            return PREP_STATE;
        }

        @Override
        public void endState(GBManager manager, Triangulon subject) {
        }
    }

    private class ThrowBallsState extends ShotState<Triangulon> {

        private final Vector2 tempDelta = new Vector2();
        private final Array<Trianguball> tempArray = new Array<>();
        private final Array<Trianguball> ballsToThrow = new Array<>();
        /**
         * Position in ballsToThrow; shootBullet advances it, so it must not be called more times
         * than there are balls.
         */
        private int shotIndex;

        public ThrowBallsState(float duration) {
            super(6, duration, false);
        }

        @Override
        public void startState(GBManager manager, Triangulon subject) {
            super.startState(manager, subject);
            // Starts a new discharge count for this round of throws.
            attacksTriggered = 0;
            shotIndex = 0;
            tempArray.clear();
            tempArray.addAll(balls);
            ballsToThrow.clear();
            // Draws from a shrinking copy, which shuffles the balls with no duplicates.
            for (int i = 0; i < balls.size; i++) {
                Trianguball trianguball = manager.gRand().randomFromArray(tempArray); // order of balls to throw
                ballsToThrow.add(trianguball);
                tempArray.removeValue(trianguball, true);
            }
        }

        @Override
        public void shootBullet(GBManager manager, Triangulon subject) {
            SoundManager.play(SoundLibrary.TRIANGULON_SHOOT_BOL);
            Trianguball trianguball = ballsToThrow.get(shotIndex);
            // Chains each ball to the next in throw order, the last wrapping to the first (with
            // six balls, index 5 links to 0), so each discharge arms the next ball.
            trianguball.triggerNext = ballsToThrow.get((shotIndex + 1) % ballsToThrow.size);
            // The next ball only shows the charged preview while it is still in formation.
            if (trianguball.triggerNext.connected) {
                trianguball.triggerNext.getAnimationSheet().setCurrentAnimation("charged");
            }
            shotIndex++;
            // Thrown outward along its offset from the body center at speed 5; tempDelta is reused
            // below for the dash particle angle.
            Vector2 toward = trianguball.getCenterReuse(tempDelta).sub(Triangulon.this.getCenter());
            trianguball.connected = false;
            trianguball.setSpeed(toward.nor(), 5);

            // shotIndex has already been incremented, so on Hard or above the first ball in the
            // order is armed right after the first throw, otherwise after the fifth. Arming it
            // starts the discharge chain.
            boolean veryNearFinal = GBJamGame.difficultyAtLeast(Difficulty.Hard) ? shotIndex == 1 : shotIndex == 5;
            if (veryNearFinal) {
                ballsToThrow.get(0).getAnimationSheet().setCurrentAnimation("charged");
                ballsToThrow.get(0).armed = true;
            }

            Array<AnimatedParticle> dashParticles = Particles.dashStartParticle(manager, Triangulon.this.getCenter(), tempDelta.angleDeg() - 90, false);
            for (AnimatedParticle particle : dashParticles) {
                particle.getAnimationSheet().setCurrentAnimation("dark");
            }
        }

        @Override
        public State<Triangulon> finishedShooting(GBManager manager, Triangulon subject) {
            return COOLDOWN_STATE;
        }

        @Override
        public void endState(GBManager manager, Triangulon subject) {
        }
    }

    /**
     * Pulls the balls back: they are disarmed first, then each moves toward its slot and snaps in
     * when close, ending early once all are connected.
     */
    private class RetractState extends TimedState<Triangulon> {

        public RetractState(float duration) {
            super(duration);
        }

        @Override
        public void initState(GBManager manager, Triangulon subject) {
            for (Trianguball ball : balls) {
                ball.disarm();
            }

            SoundManager.play(SoundLibrary.TRIANGULON_RETRACT);
            // Retracting ends the teleport streak.
            subject.teleportsInARow = 0;
        }

        @Override
        public State<Triangulon> actState(GBManager manager, Triangulon subject) {
            boolean allBallsReturned = true;
            for (Trianguball ball : balls) {

                Vector2 myPlace = circle.getMyPlace(ball);
                // Within 2 units the ball reconnects; otherwise it moves one unit per tick of
                // deltatime toward its slot.
                Vector2 gimmeBall = myPlace.sub(ball.getCenter());
                if (gimmeBall.len() < 2) {
                    ball.reconnectToTriangle(manager);
                } else {
                    ball.addPosition(gimmeBall.nor(), manager.deltatime);
                }

                if (!ball.connected) {
                    allBallsReturned = false;
                }
            }
            if (allBallsReturned) {
                // Leaves early through timerOver instead of waiting out the 80.
                return timerOver(manager, subject);
            }
            return super.actState(manager, subject);
        }

        @Override
        public State<Triangulon> timerOver(GBManager manager, Triangulon subject) {
            // When the timer runs out, any ball still travelling is forced back into formation.
            for (Trianguball ball : balls) {
                ball.reconnectToTriangle(manager);
            }
            return SPIN_STATE;
        }

        @Override
        public void endState(GBManager manager, Triangulon subject) {

        }
    }

    private class SpinState extends State<Triangulon> {

        /**
         * Speed starts at -5 and grows by 0.5 per tick, so the boss first turns against spinDir,
         * reverses after 10 ticks and passes maxSpin 10 after 30, then throws.
         */
        private float spinSpeed = 0;
        private final float spinAccel = .5f;
        private final float initialSpin = -5f;
        private final float maxSpin = 10;
        private int spinDir = 1;

        @Override
        public void startState(GBManager manager, Triangulon subject) {
            spinSpeed = initialSpin;

            // Random sign picks the spin direction for each round.
            spinDir = manager.gRand().randomSign();

            for (Trianguball ball : balls) {
                ball.reconnectToTriangle(manager);
            }
            subject.teleportsInARow = 0;
        }

        @Override
        public State<Triangulon> actState(GBManager manager, Triangulon subject) {
            spinSpeed += spinAccel * manager.deltatime;
            subject.rotate(spinSpeed * manager.deltatime * spinDir);

            if (spinSpeed > maxSpin) {
                return SHOT_STATE;
            }

            return null;
        }

        @Override
        public void endState(GBManager manager, Triangulon subject) {
        }
    }

    private class DeathState extends TimedState<Triangulon> {

        /**
         * Every 15 ticks a small explosion appears at a random offset of up to 12 on each axis.
         */
        private Timer explosionTimer = new Timer(15, false);
        private int ballIndex;
        /**
         * Every 23 ticks one ball is blown up in order; six balls finish at 138, inside the 180
         * duration.
         */
        private Timer ballExplodeTimer = new Timer(23, false);

        public DeathState() {
            super(180);
        }

        @Override
        public void initState(GBManager manager, Triangulon subject) {
        }

        @Override
        public State<Triangulon> actState(GBManager manager, Triangulon subject) {
            if (explosionTimer.advanceAndCheckTimer(manager.deltatime)) {
                explosionTimer.reduceTimerOnce();
                int xOffs = MathUtils.random(-12, 12);
                int yOffs = MathUtils.random(-12, 12);
                SimpleParticle explosion = Particles.createExplosion(manager, subject, 1, "default");
                explosion.setX(explosion.getX() + xOffs);
                explosion.setY(explosion.getY() + yOffs);
                SoundManager.play(SoundLibrary.BOSS_SMALL_EXPLOSION);
                manager.getScreenShake().shakeScreen(3);
            }
            if (ballExplodeTimer.advanceAndCheckTimer(manager.deltatime)) {
                ballExplodeTimer.reduceTimerOnce();
                if (ballIndex < balls.size) {
                    Trianguball trianguball = balls.get(ballIndex);
                    // The balls have 9999 health and are not damageable, so this sets health
                    // directly to end them.
                    trianguball.setHealth(-1);
                    manager.getScreenShake().shakeScreen(5);
                    Visual visual = new Visual("bot_explosion", "only_large");
                    visual.setCenter(trianguball.getCenter());
                    visual.setRotation(trianguball.getRotation());
                    manager.spawnEntity(visual);
                    ballIndex++;
                }
            }
            return super.actState(manager, subject);
        }

        @Override
        public State<Triangulon> timerOver(GBManager manager, Triangulon subject) {
            // The only place where isAlive becomes false.
            subject.shouldDespawn = true;
            return null;
        }

        @Override
        public void endState(GBManager manager, Triangulon subject) {
            Visual visual = new Visual("bot_explosion", "only_large");
            visual.setCenter(subject.getCenter());
            visual.setRotation(subject.getRotation());
            manager.spawnEntity(visual);
            SoundManager.play(SoundLibrary.BOSS_EXPLODE);
        }
    }

    /**
     * A ball that is both a formation member and a thrown projectile; its source is the boss.
     */
    private class Trianguball extends SurfaceWalker implements Projectile {
        /**
         * While true, the boss positions it; when false, it flies until it sticks to a border.
         */
        private boolean connected = true;
        /**
         * Delay between sticking to a wall and discharging, if armed.
         */
        private final Timer attackTimer = new Timer(60, false);
        private boolean armed = false;
        private Trianguball triggerNext;
        private final float shockDamage = 1;
        /**
         * Lifetime of a shock wave ring, 52 ticks.
         */
        private final Timer shockWaveTimer = new Timer(40 + 12, false);
        private boolean shockWaveActive;
        private float shockWaveSize;
        private final float shockWaveWidth = 20;
        private final float shockWaveInitialSize = 8;
        private final float shockWaveMaxSize = 50;
        private final float shockWaveStartSpeed = 2;
        private float shockWaveGrowthSpeed;
        /**
         * The ring starts at size 8 and growth speed 2, slows by this friction factor and is
         * capped at size 50.
         */
        private final float shockWaveGrowthFrictionFactor = FancyMath.toFrictionFactor(.96f);
        /**
         * Particles of the last discharge, kept so that disarm can reach them; each one removes
         * itself on death.
         */
        private Array<AnimatedParticle> dischargeParticles = new Array<>();

        public Trianguball() {
            super(8, 4, false);
            updateFanta("triangulon_orb", 24, 7);
            dieSound = SoundLibrary.ENEMY_EXPLODE;

            // Drawn above the boss body.
            setZDepth(Triangulon.this.getZDepth() + 1);

            setTeam(2);
            // Effectively invulnerable: huge health, not damageable and not a target.
            setMaxHealthFull(9999);
            validTarget = false;
            setContactDamage(0);
        }

        @Override
        public boolean isSolidForBullets() {
            // Blocks bullets in flight or in formation, but not while stuck on a wall.
            return super.isSolidForBullets() && !isOnSurface();
        }

        @Override
        public boolean isDamageAble() {
            return false;
        }

        @Override
        public void attachToSurface(GBManager manager, MapSurface mapSurface, float contactDamage) {
            super.attachToSurface(manager, mapSurface, contactDamage);
            // Knockback reads the flight speed, so it must run before the speed is zeroed.
            manager.getScreenShake().directionalKnockback(getSpeed());
            manager.getScreenShake().shakeScreen(3);
            setSpeed(0, 0);

            if (armed) {
                getAnimationSheet().setCurrentAnimation("charged");
            } else {
                getAnimationSheet().setCurrentAnimation("default");
            }

            // Restarts the discharge delay on every landing.
            attackTimer.resetTimer();

            Particles.spawnLandingDust(manager, this);
        }

        @Override
        protected void innerAct(GBManager manager, float deltaTime) {
            super.innerAct(manager, deltaTime);
            if (shockWaveActive) {
                shockWaveGrowthSpeed *= FancyMath.frictionFactorWithDeltaTime(shockWaveGrowthFrictionFactor, deltaTime);
                shockWaveSize += shockWaveGrowthSpeed * deltaTime;
                if (shockWaveSize > shockWaveMaxSize) {
                    shockWaveSize = shockWaveMaxSize;
                }
                Player player = manager.findPlayer();
                if (player != null) {
                    float distTo = player.distTo(this);
                    // The ring hits the player inside a band. Example: size 30, width 20, player
                    // radius 4: hit when the distance is between 6 and 34.
                    if (distTo < shockWaveSize + player.getRadius() && distTo > shockWaveSize - shockWaveWidth - player.getRadius()) {
                        player.damage(manager, this, shockDamage);
                    }
                }
                if (shockWaveTimer.advanceAndCheckTimer(deltaTime)) {
                    shockWaveActive = false;
                }
            }

            // Detached balls still in flight keep checking for a border to stick to.
            if (!connected && !isOnSurface()) {
                checkAttachingToBorders(manager, true);
            }

            // Only a stuck, armed ball discharges; it then passes the charge on to triggerNext.
            if (!connected && isOnSurface() && armed) {
                if (attackTimer.advanceAndCheckTimer(deltaTime)) {
                    attackTimer.reduceTimerOnce();
                    armed = false;
                    if (triggerNext != null) {
                        triggerNext.armed = true;
                        triggerNext.getAnimationSheet().setCurrentAnimation("charged");
                    }

                    getAnimationSheet().setCurrentAnimation("default");

                    SoundManager.play(SoundLibrary.TRIANGULON_DISCHARGE);
                    Array<AnimatedParticle> animatedParticles = Particles.spawnStaticDischarge(manager, getCenter());
                    for (AnimatedParticle animatedParticle : animatedParticles) {
                        animatedParticle.tracking = this;
                        // A dead particle removes itself from dischargeParticles, so disarm only
                        // touches live ones.
                        animatedParticle.deathCallback.register(new DelegateListener<SimpleParticle>() {
                            @Override
                            public void onEvent(Object source, SimpleParticle extra) {
                                dischargeParticles.removeValue(animatedParticle, true);
                            }
                        });
                    }
                    // The list is replaced with this discharge's particles.
                    dischargeParticles.clear();
                    dischargeParticles.addAll(animatedParticles);
                    // Feeds the teleport-or-retract choice in TeleportState.
                    attacksTriggered++;
                    shockWaveTimer.resetTimer();
                    shockWaveActive = true;
                    shockWaveSize = shockWaveInitialSize;
                    shockWaveGrowthSpeed = shockWaveStartSpeed;
                }
            }

            // Contact damage follows the animation: any ball showing charged hurts on touch,
            // including a connected ball that only shows the preview.
            setContactDamage(getAnimationSheet().getCurrentAnimationName().equals("charged") ? 1 : 0);
        }

        /**
         * Effects and detaching from the wall happen only for a detached ball; connected is set
         * true in every case.
         */
        private void reconnectToTriangle(GBManager manager) {
            if (!connected) {

                // Clears the wall attachment so isOnSurface turns false and the boss can place the
                // ball again.
                setAttachedSurface(NoSurface.NO_SURFACE);
                SoundManager.play(SoundLibrary.TRIANGULON_RECONNECT_BOL);
                getAnimationSheet().setCurrentAnimation("default");
                disarm();

                Array<AnimatedParticle> dashParticles = Particles.dashStartParticle(manager, getCenter(), getCenter().sub(Triangulon.this.getCenter()).angleDeg() - 90, false);
                for (AnimatedParticle particle : dashParticles) {
                    particle.getAnimationSheet().setCurrentAnimation("dark");
                }
            }
            connected = true;
        }

        @Override
        public void interactWith(Entity other, Collision hit, GBManager manager) {
            super.interactWith(other, hit, manager);

            // A ball that is not on a wall stops a bullet fully and keeps it from splitting.
            if (hit != null) {
                if (other instanceof Bullet) {
                    if (!isOnSurface()) {
                        ((Bullet) other).completelyStopBulletAndPreventItFromSplitting();
                    }
                }
            }
        }

        @Override
        public Entity getSource() {
            return Triangulon.this;
        }

        /**
         * Stops any running shock wave at once and clears the charged look; RetractState calls
         * this on every ball.
         */
        public void disarm() {
            armed = false;
            shockWaveActive = false;
            for (AnimatedParticle particle : dischargeParticles) {
                particle.setTime(0);
            }
            dischargeParticles.clear();
            getAnimationSheet().setCurrentAnimation("default");
        }
    }
}

/*
 * The big triangle boss fight: a state machine drives the boss through a spawn rise, a pattern
 * juggler of attacks and a two-stage death, while innerAct moves the eye, pupil and hatch visuals
 * and triggers the two surprise hatches when the player comes near. onSpawn must run first, since
 * it creates the state machine, the visuals and the hatches, and the turrets and lockOnHelp exist
 * only once SpawnState ends. The vulnerable flag is shared state: HyperBeamAttack sets it and
 * clears it, and it decides whether lockOnHelp can be targeted and whether shots and explosions
 * that hit the open hatch side get through. The hull is two Boundary edges that handleReflection
 * and explosionCanHitMeFrom use to bounce or shield incoming things.
 */
package com.aa.gbjam5.logic.object.boss;

import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.Timeline;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenCallback;

import com.aa.gbjam5.GBJamGame;
import com.aa.gbjam5.dal.MusicLibrary;
import com.aa.gbjam5.dal.SoundLibrary;
import com.aa.gbjam5.dal.data.Difficulty;
import com.aa.gbjam5.logic.GBManager;
import com.aa.gbjam5.logic.Particles;
import com.aa.gbjam5.logic.fsm.JuggleState;
import com.aa.gbjam5.logic.fsm.State;
import com.aa.gbjam5.logic.fsm.StateMachine;
import com.aa.gbjam5.logic.fsm.TimedState;
import com.aa.gbjam5.logic.math.Boundary;
import com.aa.gbjam5.logic.message.Event;
import com.aa.gbjam5.logic.object.BaseThingy;
import com.aa.gbjam5.logic.object.CollisionType;
import com.aa.gbjam5.logic.object.Player;
import com.aa.gbjam5.logic.object.attack.BoltAttack;
import com.aa.gbjam5.logic.object.attack.Bullet;
import com.aa.gbjam5.logic.object.attack.HyperBeamBall;
import com.aa.gbjam5.logic.object.attack.Laser;
import com.aa.gbjam5.logic.object.training.Visual;
import com.aa.gbjam5.logic.object.weapon.module.BurstModule;
import com.aa.gbjam5.logic.object.weapon.module.StormtrooperModule;
import com.aa.gbjam5.logic.object.weapon.shooting.SimpleBurst;
import com.aa.gbjam5.logic.object.weapon.shooting.SimpleShooting;
import com.aa.gbjam5.logic.scenario.textbox.DialogueData;
import com.aa.gbjam5.ui.generic.UICallback;
import com.aa.tonigdx.dal.AnimationsLoader;
import com.aa.tonigdx.dal.audio.SoundManager;
import com.aa.tonigdx.logic.Entity;
import com.aa.tonigdx.logic.Timer;
import com.aa.tonigdx.logic.animation.AnimationSheet;
import com.aa.tonigdx.logic.pattern.PatternJuggler;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;

public class TriangleBigBoss extends BaseThingy implements Boss {
    /**
     * The two edges share the point (0, 45), which retrieveTip reads as leftSide's right point;
     * retrieveBaseL and retrieveBaseR read the two outer base ends from them.
     */
    private final Boundary leftSide = new Boundary(-62, -54, 0, 45);
    private final Boundary rightSide = new Boundary(0, 45,62, -54);
    /**
     * A short horizontal segment at y 23; a positive signed distance from it marks the open hatch
     * side that can be hit while vulnerable.
     */
    private final Boundary vulnerableSide = new Boundary(-15, 23,15, 23);
    /**
     * Scratch vector that retrieveTip writes into in innerAct, HyperBeamAttack and
     * spawnLockOnHelp, so each result has to be used before the next call overwrites it.
     */
    private final Vector2 temp = new Vector2();
    private GBManager gbManager;
    // FSM
    private StateMachine<TriangleBigBoss> fsm;
    /**
     * One shared juggle state; every attack pattern returns it when it finishes, which hands
     * control back to the juggler.
     */
    private State<TriangleBigBoss> JUGGLE;
    /**
     * Makes sure the kill is confirmed and DeathStare starts only once, and stops hatch triggering
     * during death.
     */
    private boolean deathSequenceInitiated;
    /**
     * Set only when DyingState's timer runs out; isAlive reports its negation, so the boss still
     * counts as alive through the whole death animation even at zero health.
     */
    private boolean shouldDespawn;
    private Visual eye, pupil;
    private Visual hatch;
    private Array<EnergyTurret> turrets;
    private Array<SurpriseHatch> hatches;
    /**
     * True only while HyperBeamAttack is the current state; innerAct copies it to lockOnHelp each
     * frame, and the reflection and explosion checks open the hatch side only while it holds.
     */
    private boolean vulnerable;
    /**
     * Stays null until SpawnState ends, so every use checks for null.
     */
    private BaseThingy lockOnHelp;

    @Override
    public DialogueData getDialogueData() {
        return null;
    }

    @Override
    public BossCompletionPredicate getBossCompletionPredicate() {
        return null;
    }

    @Override
    public int getPhaseCount() {
        return 1;
    }

    @Override
    public Timeline approachTween(GBManager manager) {
        return null;
    }

    @Override
    public BaseThingy getSuccessor() {
        return null;
    }

    /**
     * Max health is picked by difficulty from 120, 140 or 160, and the body itself is not a valid
     * target; lockOnHelp is the only part that is ever made targetable.
     */
    public TriangleBigBoss() {
        super(8, 4);
        updateFanta("big_triangle", 128, 10);
        setZDepth(-5);
        hurtSound = SoundLibrary.ENEMY_HIT;
        setMaxHealthFull(GBJamGame.byDifficulty(120, 140, 160));
        validTarget = false;
        setTeam(2);
        hitboxType = 1;

        damageNumberOffset = -30;
    }

    @Override
    public void onSpawn(GBManager manager) {
        super.onSpawn(manager);
        gbManager = manager;
        // The next-phase event goes out as soon as the boss spawns.
        manager.sendEvent(Event.BOSS_NEXT_PHASE, this);
        PatternJuggler<TriangleBigBoss> jugller = new PatternJuggler<>(manager.gRand().random);
        jugller.addPattern(new ShootRandomStuff(18, 10), 1, 6, 5);
        jugller.addPattern(new AlternatingShotPattern(10), 1, 6, 5);
        jugller.addPattern(new FullSideAttack(4), 1, 6, 5);
        jugller.addPattern(new EyeBolt(90), 1, 6, 5);
        // Hard and above add a second, separate EyeBolt instance, with 50 in place of 5 as its
        // last argument.
        if (GBJamGame.difficultyAtLeast(Difficulty.Hard)) {
            jugller.addPattern(new EyeBolt(90), 1, 6, 50);
        }
        // A charge time of 180 and a cooldown of 120; these replace the 240 and 180 defaults set
        // on HyperBeamAttack's timers.
        jugller.addPattern(new HyperBeamAttack(180, 120), 3, 3, 5);

        JUGGLE = new JuggleState<>(30, jugller);
        fsm = new StateMachine<>(this);
        // The machine starts in SpawnState, which does the rise from below and only then hands
        // over to JUGGLE.
        fsm.changeState(manager, new SpawnState());

        // spawn mechanics
        hatches = new Array<>();
        // The hatches sit at (45, -35) and (-45, -35) from the boss center, and each one aims
        // outward and upward on its own side; they stay inactive until SpawnState ends.
        SurpriseHatch surpriseHatch1 = new SurpriseHatch(new Vector2(45, -35), new Vector2(1, 0.75f));
        manager.spawnEntity(surpriseHatch1);
        hatches.add(surpriseHatch1);

        SurpriseHatch surpriseHatch2 = new SurpriseHatch(new Vector2(-45, -35), new Vector2(-1, 0.75f));
        manager.spawnEntity(surpriseHatch2);
        hatches.add(surpriseHatch2);

        eye = new Visual("big_triangle_eye");
        eye.keepNonLoopingAnimationAlive = true;

        pupil = new Visual("big_triangle_pupil");
        pupil.keepNonLoopingAnimationAlive = true;

        hatch = new Visual("big_triangle_hatch");
        hatch.keepNonLoopingAnimationAlive = true;
        hatch.setHideInDramaticView(false);

        // Depths are set against the body's -5, with the eye and hatch at -4 and the pupil at -3.
        eye.setZDepth(-4);
        pupil.setZDepth(-3);
        hatch.setZDepth(-4);
        manager.spawnEntity(eye);
        manager.spawnEntity(pupil);
        manager.spawnEntity(hatch);

        // play the spawn sound
        SoundManager.play(SoundLibrary.TRIANGLE_BOSS_BIG_SPAWN);
        manager.getColorDynamizer().setColorLayer(0,95,96,60);
    }

    @Override
    protected void innerAct(GBManager manager, float deltaTime) {
        super.innerAct(manager, deltaTime);
        // The state machine is advanced before the death check, so on the frame health runs out
        // the current attack still acts once.
        fsm.act(manager);
        if (lockOnHelp != null) {
            lockOnHelp.setValidTarget(vulnerable);
        }

        if (!deathSequenceInitiated) {
            // Uses super.isAlive for the real health check, because this class's isAlive only
            // reports the despawn flag; if confirmBossKill returns false, the check runs again
            // next frame.
            if (!super.isAlive()) {
                if (BossMeta.confirmBossKill(manager, this, MusicLibrary.BOSS_7_OUTRO_MUSIC, true)) {
                    deathSequenceInitiated = true;
                    fsm.changeState(manager, new DeathStare());
                }
            }
        }

        if (!deathSequenceInitiated) {
            Entity player = manager.findPlayer();

            if (player != null) {
                for (SurpriseHatch hatch : hatches) {
                    // The player triggers a hatch within 5*10 = 50 units of its center; trigger
                    // itself ignores calls while the hatch is inactive, busy or cooling down.
                    if (player.getCenter().sub(hatch.getCenter()).len() < 5*10) {
                        hatch.trigger(manager);
                    }
                }
            }
        }

        // The eye is kept 14 units below the boss center and the hatch visual 14 units below the
        // tip, so both follow the boss, including its slow sink while dying.
        eye.setCenter(getX(), getY()-14);

        if (pupil.isActive()) {
            pupil.setCenter(eye.getCenter());
        } else {
            // While inactive (during blink, charge and death), the pupil is parked at a fixed spot
            // rather than drawn over the eye.
            pupil.setCenter(0, -69);
        }

        hatch.setCenter(retrieveTip(temp).add(0, -14));

        Entity player = manager.findPlayer();
        if (player != null) {
            Vector2 angleToPlayer = player.getCenter().sub(getCenter());
            // Pushes the centered pupil 4 units along the normalized direction to the player, so
            // it looks at the player.
            pupil.addPosition(angleToPlayer.nor(), 4);
        }
    }

    @Override
    public void doWhenActuallyHurt(GBManager manager, BaseThingy damageSource, float damageTaken) {
        super.doWhenActuallyHurt(manager, damageSource, damageTaken);
        // Both the hatch visual and each surprise hatch flash on every real hit, so the whole
        // structure signals damage; the loop variable shadows the hatch field.
        hatch.startFlashing();

        for (SurpriseHatch hatch : hatches) {
            hatch.startFlashing();
        }
    }

    @Override
    public boolean isAlive() {
        // Stays true until DyingState ends, which also holds back isBossDefeated until then.
        return !shouldDespawn;
    }

    @Override
    public void startBossMusic() {
        BossMeta.changeMusic(MusicLibrary.BOSS_7_BIG_TRIANGLE_INTRO_MUSIC,MusicLibrary.BOSS_7_BIG_TRIANGLE_MUSIC);
    }

    @Override
    public boolean onThingyReflect(BaseThingy thingy) {
        return true;
    }

    @Override
    public boolean isBossDefeated() {
        return !isAlive();
    }

    @Override
    public void die(GBManager manager) {
        super.die(manager);
        // Ends the current state first so it can run its cleanup, then removes every helper entity
        // the boss spawned; turrets and lockOnHelp are null-checked because they only exist once
        // SpawnState has ended.
        fsm.endCurrentState(manager);
        Particles.bossExplode(manager, this);

        if (turrets != null) {
            for (EnergyTurret turret : turrets) {
                manager.killEntity(turret, false);
            }
        }

        if (hatches != null) {
            for (SurpriseHatch hatch : hatches) {
                manager.killEntity(hatch, false);
            }
        }

        if (lockOnHelp != null) {
            lockOnHelp.setValidTarget(false);
            manager.killEntity(lockOnHelp, false);
        }

        manager.killEntity(eye, false);
        manager.killEntity(pupil, false);
        manager.killEntity(this.hatch, false);
    }

    /**
     * Each helper writes the world-space point into store and returns the same vector, so calls
     * can be chained.
     */
    private Vector2 retrieveTip(Vector2 store) {
        leftSide.retrieveRightPoint(this, store);
        return store;
    }

    private Vector2 retrieveBaseL(Vector2 store) {
        leftSide.retrieveLeftPoint(this, store);
        return store;
    }

    private Vector2 retrieveBaseR(Vector2 store) {
        rightSide.retrieveRightPoint(this, store);
        return store;
    }

    /**
     * Rises from below the screen and gives off thruster particles, then spawns the turrets and
     * lock-on helper and arms the hatches when it hands over to JUGGLE.
     */
    private class SpawnState extends State<TriangleBigBoss> {
        private boolean done;
        private boolean particles;
        private Timer tickTimer = new Timer(1, false);

        @Override
        public void startState(GBManager manager, TriangleBigBoss boss) {
            // The sequence is a pause of 100, then a callback that stops the particles, then a
            // tween of type 3 toward (0, 0) over 240, and finally a callback that sets done.
            boss.setCenter(0, -100);

            TweenCallback spawnFinished = new TweenCallback() {
                @Override
                public void onEvent(int type, BaseTween<?> source) {
                    done = true;
                }
            };
            manager.startGameplayTween(Timeline.createSequence().pushPause(100)
                    .push(Tween.call(new UICallback() {
                        @Override
                        public void execute() {
                            particles = false;
                        }
                    }))
                            .push(Tween.to(boss, 3, 240)
                    .target(0, 0))
                    .push(Tween.call(spawnFinished)));
            done = false;
            particles = true;
        }

        @Override
        public State<TriangleBigBoss> actState(GBManager manager, TriangleBigBoss boss) {
            // The one-unit timer with reduceTimerOnce emits three particles each time unit, below
            // the center at +35 and +38, for as long as the particle flag is on.
            if (particles && tickTimer.advanceAndCheckTimer(manager.deltatime)) {
                if (particles) {
                    tickTimer.reduceTimerOnce();
                    Particles.spawnTriParticle(manager, getCenter().add(0, 35), Vector2.Y, 90);
                    Particles.spawnTriParticle(manager, getCenter().add(-15, 38), new Vector2(0.5f, -1), 80);
                    Particles.spawnTriParticle(manager, getCenter().add(15, 38), new Vector2(-0.5f, -1), 80);
                }
            }


            // Leaves for JUGGLE only once the timeline has reached its last callback.
            if (done) {
                return JUGGLE;
            }

            return null;
        }

        @Override
        public void endState(GBManager manager, TriangleBigBoss boss) {
            // This is the only place turrets are created, so the laser patterns, which index
            // turrets, can run only after the spawn has finished.
            spawnTurrets();
            spawnLockOnHelp();

            for (SurpriseHatch hatch : hatches) {
                hatch.setActive(true);
            }
        }
    }

    /**
     * The boss sinks at 0.5 per time unit for 480 units, with an explosion and sustained screen
     * shake every 10 units.
     */
    private class DyingState extends TimedState<TriangleBigBoss> {
        private Timer explosionTimer = new Timer(10, false);
        public DyingState() {
            super(480);
        }

        @Override
        public void initState(GBManager manager, TriangleBigBoss boss) {
            setSpeed(0,-.5f);
        }

        @Override
        public State<TriangleBigBoss> actState(GBManager manager, TriangleBigBoss boss) {
            if (explosionTimer.advanceAndCheckTimer(manager.deltatime)) {
                explosionTimer.reduceTimerOnce();
                Particles.bossExplode(manager, boss, 30);
                manager.getScreenShake().maintainScreenShakeLevel(5);
            }
            return super.actState(manager, boss);
        }

        @Override
        public State<TriangleBigBoss> timerOver(GBManager manager, TriangleBigBoss boss) {
            // Returns null so the machine stays in this state; the flag alone ends the fight
            // through isAlive and isBossDefeated.
            boss.shouldDespawn = true;
            return null;
        }

        @Override
        public void endState(GBManager manager, TriangleBigBoss boss) {
            manager.getScreenShake().shakeScreen(20);
            manager.getScreenShake().cameraImpulse(-20);
            Vector2 pos = boss.getCenter();
            closestSurfacePoint(manager, pos);
            // Each discharge uses a copy of pos, so the three offsets are taken from the same
            // point: 10 below it, and 30 below and 25 to either side.
            Particles.spawnStaticDischarge(manager, pos.cpy().sub(0,10));
            Particles.spawnStaticDischarge(manager, pos.cpy().sub(-25,30));
            Particles.spawnStaticDischarge(manager, pos.cpy().sub(25,30));
        }
    }

    /**
     * A 60-unit pause with a dead eye, a hidden pupil and the hatch left open before DyingState
     * starts.
     */
    private class DeathStare extends TimedState<TriangleBigBoss> {
        boolean soundPlayed;
        public DeathStare() {
            super(60);
        }

        @Override
        public void initState(GBManager manager, TriangleBigBoss boss) {
            boss.eye.getAnimationSheet().setCurrentAnimation("dead");
            boss.pupil.setActive(false);
            boss.hatch.getAnimationSheet().setCurrentAnimationFollowupLoop("open_idle", null);
        }

        @Override
        public State<TriangleBigBoss> actState(GBManager manager, TriangleBigBoss boss) {
            // The death sound plays on the first act call, not in initState, and only once per
            // instance.
            if (!soundPlayed) {
                soundPlayed = true;
                SoundManager.play(SoundLibrary.TRIANGLE_BOSS_DEATH);
            }
            return super.actState(manager, boss);
        }

        @Override
        public State<TriangleBigBoss> timerOver(GBManager manager, TriangleBigBoss boss) {
            return new DyingState();
        }

        @Override
        public void endState(GBManager manager, TriangleBigBoss boss) {

        }
    }

    @Override
    public CollisionType handleReflection(GBManager manager, BaseThingy thingy) {
        Vector2 thingyMovement = thingy.getMovementLastFrame();
        Vector2 normalVector;
        Vector2 thingyCenter = thingy.getCenter();

        // Both distances are signed against the boss's current pose; the thing counts as
        // overlapping the hull only when it is inside both edges by less than its radius.
        float leftSignedDistance = leftSide.getSignedDistance(this, thingyCenter);
        float rightSignedDistance = rightSide.getSignedDistance(this, thingyCenter);

        // Example with radius 4 and distances -1 (left) and -10 (right): both are below 4, so it
        // counts as a hit. Outside the hatch window, or for the player, it is bounced, and the
        // larger distance picks the left edge as the nearer exit.
        if (leftSignedDistance < thingy.getRadius() && rightSignedDistance < thingy.getRadius()) {
            // reflect unless a non-player thingy hits the open hatch side
            if (!vulnerable || thingy instanceof Player || vulnerableSide.getSignedDistance(this, thingyCenter) <= 0) {

                float signedDistance;
                normalVector = new Vector2();
                if (leftSignedDistance > rightSignedDistance) {
                    // signedDistance is negative while overlapping; in the example it is -1 - 4 =
                    // -5, so the push below moves the thing 5 units out along the edge normal.
                    signedDistance  = leftSignedDistance - thingy.getRadius();
                    leftSide.retrieveNormal(this, normalVector);
                } else {
                    signedDistance = rightSignedDistance - thingy.getRadius();
                    rightSide.retrieveNormal(this, normalVector);
                }
                // Reflects only things moving into the edge; something already moving outward is
                // not bounced again and the result falls through to IGNORED.
                if (thingyMovement.dot(normalVector) < 0) {
                    thingy.reflectMe(manager, normalVector.nor());
                    // push outside
                    thingy.addPosition(normalVector.setLength(-signedDistance));
                    // The push out runs after reflectMe, so the reflected thing starts the next
                    // frame clear of the hull.
                    return CollisionType.REFLECTED;
                } else {
                    // the player is inside and not dashing
                    if (thingy instanceof Player) {
                        Player player = (Player) thingy;
                        // A player who is walking rather than dashing gets pushed out and then
                        // snapped back onto their surface, so they never end up standing inside
                        // the hull.
                        if (!player.isDashing()) {
                            // push outside
                            player.addPosition(normalVector.setLength(-signedDistance));
                            // position to surface just to be sure it's always right
                            player.getAttachedSurface().positionOnSurface(player, player.getSurfaceMaintainDistance());
                        }
                    }
                }
            } else {
                // have hit the open hatch
                return CollisionType.NORMAL;
            }
        }
        // Also returned for a player who was only pushed out, and for things that do not overlap
        // at all.
        return CollisionType.IGNORED;
    }

    @Override
    public boolean explosionCanHitMeFrom(BaseThingy explosion, Vector2 explosionCenter, float blastRadius) {
        float leftSignedDistance = leftSide.getSignedDistance(this, explosionCenter);
        float rightSignedDistance = rightSide.getSignedDistance(this, explosionCenter);

        // Explosions reach the boss only while vulnerable, only within blast range of both edges
        // and only from the open hatch side; everywhere else the boss ignores them.
        if (vulnerable && leftSignedDistance < blastRadius && rightSignedDistance < blastRadius && vulnerableSide.getSignedDistance(this, explosionCenter) > 0) {
            return super.explosionCanHitMeFrom(explosion, explosionCenter, blastRadius);
        }
        return false;
    }

    /**
     * A gun on the hull that shows a harmless preview laser while it winds up and then fires a
     * short burst along its own up vector.
     */
    class EnergyTurret extends BaseThingy {
        private boolean primed;
        /**
         * The wind-up between activate and the first burst shot, 40 time units.
         */
        private final Timer shootDelay = new Timer(40, false);
        private Laser laser;
        private final SimpleBurst burst;

        public EnergyTurret() {
            super(0, 0);
            updateFanta("energy_gun", 8, 1);
            setSolidForBullets(false);
            validTarget = false;

            // One preview laser per turret, created once and spawned again on every activate.
            laser = new Laser("strom_preview", TriangleBigBoss.this);

            SimpleShooting simpleshooting = new SimpleShooting(0,7, Bullet.BulletType.ENEMY_ENERGY_LASER);
            simpleshooting.setShootSounds(SoundLibrary.TRIANGLE_BOSS_LASER_PEW);
            burst = new SimpleBurst(3,3,simpleshooting);
            burst.setMagazines(1,0);
        }

        /**
         * Reactivating resets the delay and the burst, so a turret picked again restarts its
         * wind-up.
         */
        public void activate(GBManager manager) {
            shootDelay.resetTimer();
            primed = true;
            burst.reset(manager);

            manager.spawnEntity(laser);
            laser.setCenter(this);
            laser.setCharging(false);
            laser.updateFanta("strom_preview");
            // Zero damage keeps the preview purely a warning.
            laser.setLaserDamage(0);
            laser.setFireDirection(manager, Vector2.Y);
            getAnimationSheet().setCurrentAnimation("muzzle");
        }

        @Override
        protected void innerAct(GBManager manager, float deltaTime) {
            super.innerAct(manager, deltaTime);
            // Once the delay has run out, each frame removes the preview laser and advances the
            // burst until it reports it has stopped shooting, then disarms and goes back to the
            // default animation.
            if (primed) {
                if (shootDelay.advanceAndCheckTimer(deltaTime)) {
                    manager.killEntity(laser, true);
                    burst.shootBurstFollow(manager, TriangleBigBoss.this, getCenter(), this.upVector());
                    if (!burst.isStillShooting()) {
                        primed = false;
                        getAnimationSheet().setCurrentAnimation("default");
                    }
                }
            }
        }
    }

    /**
     * Base for turret patterns: after every firerate interval it calls doWhenTriggered until
     * finishedShooting is true, then waits out the cooldown and returns to JUGGLE.
     */
    abstract class LaserPattern extends State<TriangleBigBoss> {
        private final Timer firerateTimer;
        private final Timer cooldownTimer;

        private LaserPattern(float firerate, float cooldown) {
            this.firerateTimer = new Timer(firerate, false);
            this.cooldownTimer = new Timer(cooldown, false);
        }

        /**
         * Both timers are reset here, so the first trigger comes one full firerate interval after
         * the state starts, not at once.
         */
        public void startState(GBManager manager, TriangleBigBoss boss) {
            firerateTimer.resetTimer();
            cooldownTimer.resetTimer();
        }

        @Override
        public State<TriangleBigBoss> actState(GBManager manager, TriangleBigBoss boss) {
            // Once finished, the firerate timer stops, so no extra shot can follow the last one.
            if (finishedShooting(manager)) {
                if (cooldownTimer.advanceAndCheckTimer(manager.deltatime)) {
                    return JUGGLE;
                }
            } else {
                if (firerateTimer.advanceAndCheckTimer(manager.deltatime)) {
                    firerateTimer.resetTimer();
                    doWhenTriggered(manager);
                }
            }

            return null;
        }

        protected abstract boolean finishedShooting(GBManager manager);

        protected abstract void doWhenTriggered(GBManager manager);

        @Override
        public void endState(GBManager manager, TriangleBigBoss boss) {
        }
    }

    /**
     * Fires random turrets without repeats. With firerate 18 and 10 shots, the 10th fires after
     * 180 units and the state ends 60 units later.
     */
    class ShootRandomStuff extends LaserPattern{
        private int shots;
        private final int maxShots;
        private final Array<EnergyTurret> inactiveTurrets;

        public ShootRandomStuff(float firerate, int maxMissiles) {
            super(firerate, 60);
            this.maxShots = maxMissiles;
            inactiveTurrets = new Array<>();
        }

        @Override
        public void startState(GBManager manager, TriangleBigBoss boss) {
            super.startState(manager, boss);
            shots = 0;
            inactiveTurrets.clear();
            // A fresh copy of all turrets each run; 10 draws from the 19 turrets leave 9, so the
            // pool never runs out.
            inactiveTurrets.addAll(turrets);
        }

        @Override
        protected boolean finishedShooting(GBManager manager) {
            return shots >= maxShots;
        }

        @Override
        protected void doWhenTriggered(GBManager manager) {
            // Removing the chosen turret by identity is what stops repeats within one run.
            EnergyTurret energyTurret = manager.gRand().randomFromArray(inactiveTurrets);
            energyTurret.activate(manager);
            inactiveTurrets.removeValue(energyTurret, true);
            shots++;
        }
    }

    /**
     * Fires outward from a random neighbouring pair, alternating between one index walking down
     * and one walking up, both wrapping around the turret list.
     */
    class AlternatingShotPattern extends LaserPattern {
         int leftPointer;
         int rightPointer;
         int shots;
         boolean side;
         int maxShots;

        private AlternatingShotPattern(float firerate) {
            super(firerate, 30);
        }

        @Override
        public void startState(GBManager manager, TriangleBigBoss boss) {
            super.startState(manager, boss);
            // Example with 19 turrets: leftPointer 5 gives rightPointer 6, and when side starts
            // false the order runs 6, 5, 7, 4, 8 and so on.
            leftPointer = manager.gRand().random(turrets.size-1);
            rightPointer = leftPointer+1;
            rightPointer = rightPointer % turrets.size;
            // With 19 turrets this gives 15 shots, so the two walkers touch 15 neighbouring
            // indices and 4 turrets stay quiet.
            maxShots = turrets.size-4;
            shots = 0;
        }

        @Override
        protected boolean finishedShooting(GBManager manager) {
            return shots >= maxShots;
        }

        @Override
        protected void doWhenTriggered(GBManager manager) {
            // side is never reset in startState, so which walker fires first carries over from the
            // previous run.
            if (side) {
                turrets.get(leftPointer).activate(manager);
                leftPointer--;
                if (leftPointer < 0) leftPointer = turrets.size-1;
            } else {
                turrets.get(rightPointer).activate(manager);
                rightPointer++;
                rightPointer = rightPointer % turrets.size;
            }
            side = !side;
            shots++;
        }
    }

    /**
     * Sweeps one whole edge in order, from one base end toward the tip, in a random direction.
     */
    class FullSideAttack extends LaserPattern {
        private int pointer;
        private int dir;

        private FullSideAttack(float firerate) {
            super(firerate, 20);
        }

        @Override
        public void startState(GBManager manager, TriangleBigBoss boss) {
            super.startState(manager, boss);
            dir = manager.gRand().randomSign();
            // Starts at the first or last index depending on the random sign.
            pointer = dir>0?0:turrets.size-1;
        }

        @Override
        protected boolean finishedShooting(GBManager manager) {
            // With 19 turrets the stop index is 9, the tip turret, so going up fires 0 to 8 and
            // going down fires 18 to 10; the tip turret itself is never fired here.
            return pointer == turrets.size/2;
        }

        @Override
        protected void doWhenTriggered(GBManager manager) {
            turrets.get(pointer).activate(manager);
            pointer += dir;
        }
    }

    /**
     * Blinks, marks where the player stood with a crosshair, charges at the nose and then fires
     * one bolt at that fixed spot.
     */
    class EyeBolt extends State<TriangleBigBoss> {
        final Vector2 target = new Vector2();
        Timer tickTimer = new Timer(1, true);
        Timer shootDelay;
        Visual crosshair;

        public EyeBolt(float delay) {
            this.shootDelay = new Timer(delay, false);
            AnimationSheet sheetInstance = AnimationsLoader.getInstance().getAnimationSheetInstance("triangle_targeting");
            crosshair = new Visual(sheetInstance);
        }

        @Override
        public void startState(GBManager manager, TriangleBigBoss boss) {
            boss.eye.getAnimationSheet().setCurrentAnimation("blink");
            boss.pupil.setActive(false);
            shootDelay.resetTimer();
            Entity player = manager.findPlayer();
            // The target is locked once at the start, so moving after the crosshair appears dodges
            // the bolt; with no player it falls back to (0, 66).
            if (player != null) {
                player.getCenterReuse(target);
            } else {
                target.set(0, 66);
            }
            crosshair.setCenter(target);
            manager.spawnEntity(crosshair);
        }

        @Override
        public State<TriangleBigBoss> actState(GBManager manager, TriangleBigBoss boss) {
            // upVector and getCenter belong to the boss, so the nose is 11 units from the center,
            // opposite the boss's up vector.
            Vector2 upVector = upVector();
            Vector2 noseLoc = getCenter().mulAdd(upVector, -11);

            if (tickTimer.advanceAndCheckTimer(manager.deltatime)) {
                tickTimer.reduceTimerOnce();
                Particles.spawnLaserParticle(manager, noseLoc, true, 15, false, false);
            }

            // After the delay (90 in onSpawn) the bolt leaves the nose at speed 3, aimed from the
            // boss center toward the locked target.
            if (shootDelay.advanceAndCheckTimer(manager.deltatime)) {
                Vector2 aim = new Vector2();
                aim.set(target).sub(getCenter());
                BoltAttack.shootBolt(manager, boss, noseLoc, aim.setLength(3));
                return JUGGLE;
            }

            return null;
        }

        @Override
        public void endState(GBManager manager, TriangleBigBoss boss) {
            boss.eye.getAnimationSheet().setCurrentAnimation("default");
            boss.pupil.setActive(true);
            manager.killEntity(crosshair, false);
        }
    }


    /**
     * Opens the hatch, charges, fires one to three hyper beam balls by difficulty and then cools
     * down, and the boss is vulnerable the whole time.
     */
    class HyperBeamAttack extends State<TriangleBigBoss> {
        int phase;
        int shots;
        /**
         * Default durations, replaced by the constructor's arguments.
         */
        Timer beamChargeTime = new Timer(240, false);
        Timer quickFireTimer = new Timer(66, false);
        Timer cooldownTime = new Timer(180, false);
        private final Integer laserFull = 73;
        private final Integer laserEmpty = 74;
        private final Timer tickTimer = new Timer(1, false);
        int hyperBeamBallsToShoot;

        public HyperBeamAttack(float beamChargeDuration, float cooldownDuration) {
            beamChargeTime.setDuration(beamChargeDuration);
            cooldownTime.setDuration(cooldownDuration);
            // Picked by difficulty from 1, 2 or 3.
            hyperBeamBallsToShoot = GBJamGame.byDifficulty(1,2,3);
        }

        @Override
        public void startState(GBManager manager, TriangleBigBoss boss) {
            shots = 0;
            boss.vulnerable = true;
            boss.eye.getAnimationSheet().setCurrentAnimation("charge");
            boss.pupil.setActive(false);
            boss.hatch.getAnimationSheet().setCurrentAnimationFollowupLoop("open", "open_idle");
            beamChargeTime.resetTimer();
            cooldownTime.resetTimer();
            // Pushing the quick-fire timer to its end makes the first ball fire on the same frame
            // the charge completes.
            quickFireTimer.advanceToEnd();
            phase = 0;

            // play the noise we must
            SoundManager.play(SoundLibrary.TRIANGLE_BOSS_OPEN_HATCH);
            SoundManager.play(SoundLibrary.TRIANGLE_BOSS_CHARGE_BIG);
            manager.getColorDynamizer().setColorLayer(2, laserFull, laserEmpty, 60);
        }

        @Override
        public State<TriangleBigBoss> actState(GBManager manager, TriangleBigBoss boss) {
            switch (phase) {
                case 0:
                    Vector2 upVector = upVector();


                    // retrieveTip writes into the shared temp vector, and tip is used within this
                    // frame before anything else touches it.
                    Vector2 tip = retrieveTip(temp);

                    if (tickTimer.advanceAndCheckTimer(manager.deltatime)) {
                        tickTimer.reduceTimerOnce();
                        Particles.spawnLaserParticle(manager, tip, true, 15, false, false);
                    }

                    // Example with 2 balls and a charge of 180: the first ball fires at 180, the
                    // second 66 units later at 246, and then the 120 cooldown runs.
                    if (beamChargeTime.advanceAndCheckTimer(manager.deltatime)) {
                        if (quickFireTimer.advanceAndCheckTimer(manager.deltatime)) {
                            Entity entity = new HyperBeamBall(boss);
                            entity.setCenter(tip);
                            // Each ball starts 5 units past the tip, against the boss's up vector.
                            entity.addPosition(upVector.x*-5, upVector.y*-5);
                            entity.setSy(1);
                            manager.spawnEntity(entity);
                            manager.getColorDynamizer().clearColorLayer(2, 20);
                            SoundManager.play(SoundLibrary.TRIANGLE_BOSS_LARGE_SHOT);
                            manager.getScreenShake().directionalKnockback(0, -3);
                            // Between balls, reduceTimerOnce starts the next 66-unit gap; after
                            // the last ball the state moves on to the cooldown phase.
                            if (++shots >= hyperBeamBallsToShoot) {
                                phase = 1;
                            } else {
                                quickFireTimer.reduceTimerOnce();
                            }
                        }
                    }
                    break;
                case 1:
                    // The boss stays vulnerable through the cooldown, since the flag is only
                    // cleared in endState.
                    if (cooldownTime.advanceAndCheckTimer(manager.deltatime)) {
                        return JUGGLE;
                    }
                    break;
            }


            return null;
        }

        @Override
        public void endState(GBManager manager, TriangleBigBoss boss) {
            // Runs on any exit, including death, so the hatch closes and the vulnerable window
            // ends even if the attack is cut short.
            boss.vulnerable = false;
            boss.eye.getAnimationSheet().setCurrentAnimation("default");
            boss.pupil.setActive(true);
            boss.hatch.getAnimationSheet().setCurrentAnimation("close", true);
            SoundManager.play(SoundLibrary.TRIANGLE_BOSS_CLOSE_HATCH);
            manager.getColorDynamizer().clearColorLayer(2, 20);
        }
    }

    /**
     * An invisible helper that can never be damaged and does not block bullets, 10 units below the
     * tip; innerAct makes it targetable only while the boss is vulnerable.
     */
    private void spawnLockOnHelp() {
        lockOnHelp = new BaseThingy(0,0) {
            @Override
            public boolean isDamageAble() {
                return false;
            }
        };
        lockOnHelp.updateFanta("placeholder", 0,0);
        lockOnHelp.setSolidForBullets(false);
        lockOnHelp.setCenter(retrieveTip(temp).add(0, -10));
        gbManager.spawnEntity(lockOnHelp);
    }

    /**
     * Lays out 19 turrets: indices 0 to 8 on the left edge, 9 at the tip and 10 to 18 down the
     * right edge, with a final one 32 units short of the right base end.
     */
    private void spawnTurrets () {
        Vector2 left = retrieveBaseL(new Vector2());
        Vector2 right = retrieveBaseR(new Vector2());
        Vector2 tip = retrieveTip(new Vector2());

        Vector2 pointer = left.cpy();
        Vector2 dir = tip.cpy().sub(left).nor();


        turrets = new Array<>();
        int turretCount = 9;
        float offset = 32;
        // The left row starts 32 units up from the base end. On an edge from (-62, -54) to (0,
        // 45), about 116.8 long, that leaves about 84.8 units, or about 9.4 per turret, so the
        // ninth lands one step below the tip.
        pointer.mulAdd(dir, offset);
        float distance = pointer.dst(tip);
        float spacing = distance / turretCount;
        // place turrets between base and tip
        for (int i = 0; i < turretCount; i++) {
            EnergyTurret turret = new EnergyTurret();
            turret.setCenter(pointer);
            gbManager.spawnEntity(turret);
            turrets.add(turret);
            pointer.mulAdd(dir, spacing);
        }


        // The right row starts exactly at the tip and divides the edge length minus 32 into 9
        // steps.
        pointer = tip.cpy();
        dir = right.cpy().sub(tip).nor();
        distance = pointer.dst(right) - offset;
        spacing = distance / turretCount;
        // place turrets between tip and base
        for (int i = 0; i < turretCount; i++) {
            EnergyTurret turret = new EnergyTurret();
            turret.setCenter(pointer);
            gbManager.spawnEntity(turret);
            turrets.add(turret);
            pointer.mulAdd(dir, spacing);
        }

        // spawn one final one at the end of the right side
        EnergyTurret turret = new EnergyTurret();
        // After the loop the pointer has moved 9 steps, to 32 units before the right base end,
        // which mirrors the left row's inset.
        turret.setCenter(pointer);
        gbManager.spawnEntity(turret);
        turrets.add(turret);
    }

    /**
     * A hidden gun fixed to the boss that, once triggered by the player coming near, waits, fires
     * a zap burst in a fixed direction and then cools down before it can trigger again.
     */
    class SurpriseHatch extends BaseThingy {
        private boolean aggro;
        private final float aggroRange = 50;
        private final Timer delay = new Timer(70, false);
        private final Timer cooldownTimer = new Timer(50, false);
        private final Timer tickTimer = new Timer(1, false);
        private final Vector2 offset;
        private final Vector2 aim;
        private int attackCount;
        private final SimpleBurst burst;

        public SurpriseHatch(Vector2 offset, Vector2 aim) {
            super(0,0);
            this.updateFanta("surprise_gun", 24, 10);
            setSolidForBullets(false);
            setZDepth(-3);
            validTarget = false;
            // Copies of the arguments are stored, so later changes to the passed vectors have no
            // effect.
            this.offset = new Vector2(offset);
            this.aim = new Vector2(aim);
            setActive(false);

            // Bullets alternate by attackCount parity, flipping the sine path on even counts, so
            // consecutive zaps weave in opposite phases.
            SimpleShooting simpleshooting = new SimpleShooting(2,1, Bullet.BulletType.ENEMY_ZAP,6, 69) {
                @Override
                public void modifyProjectile(GBManager manager, BaseThingy bullet) {
                    super.modifyProjectile(manager, bullet);
                    if (attackCount%2==0) {
                        ((Bullet)bullet).flipSinus();
                    }
                }
            };
            burst = new SimpleBurst(2, 15, simpleshooting);
            burst.addBurstModule(new StormtrooperModule(0,3));
            // This module counts real shots, not muzzle flashes, and clears the count whenever the
            // burst is reset.
            burst.addBurstModule(new BurstModule() {
                @Override
                public void modify(GBManager manager, Vector2 position, Vector2 target, boolean onlyMuzzleFlash) {
                    if (!onlyMuzzleFlash) attackCount++;
                }

                @Override
                public void reset(GBManager manager) {
                    attackCount = 0;
                }
            });
        }

        @Override
        protected void innerAct(GBManager manager, float deltaTime) {
            super.innerAct(manager, deltaTime);
            // Repositioned each frame from the boss center plus the fixed offset, so the hatch
            // moves with the boss.
            Vector2 myCenter = TriangleBigBoss.this.getCenter().add(offset);
            setCenter(myCenter);

            if (aggro) {
                if (tickTimer.advanceAndCheckTimer(manager.deltatime)) {
                    tickTimer.reduceTimerOnce();
                    Particles.spawnLaserParticle(manager, myCenter, true,15, false, false);
                }
                // After the 70-unit delay, burst shots keep coming until the burst is empty; then
                // aggro ends and the 50-unit cooldown restarts.
                if (delay.advanceAndCheckTimer(deltaTime)) {
                    getAnimationSheet().setCurrentAnimation("shooting");
                    if (burst.isStillShooting()) {
                        burst.shootBurstFollow(manager, TriangleBigBoss.this, getCenter(), aim);
                    } else {
                        aggro = false;
                        cooldownTimer.resetTimer();
                        getAnimationSheet().setCurrentAnimation("default");
                    }
                }
            }

            // The cooldown advances every frame, whether or not the hatch is aggro, so it keeps
            // counting while the hatch is idle.
            cooldownTimer.advanceAndCheckTimer(deltaTime);
        }



        public void trigger(GBManager manager) {


            if (isActive()) {
                // Ignored while inactive (before SpawnState ends), while already attacking, or
                // until the cooldown has finished, so standing in range does not restart the
                // attack each frame.
                if (!aggro && cooldownTimer.checkTimer()) {
                    aggro = true;
                    SoundManager.play(SoundLibrary.TRIANGLE_BOSS_TRIGGER_TURRET);
                    getAnimationSheet().setCurrentAnimation("triggered");
                    delay.resetTimer();
                    burst.reset(manager);
                }
            }
        }

        @Override
        public boolean isDamageAble() {
            return false;
        }
    }

}

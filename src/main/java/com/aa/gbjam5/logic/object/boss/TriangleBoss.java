/*
 * Runs the first phase of a triangle boss that stands in the arena center, then repeatedly jumps
 * between precomputed spots and fires the attack bound to each spot, while three orbiting gem
 * minions guard it. A StateMachine drives the loop: a teleport lands on a spot and hands over to
 * one of that spot's attacks, the attack returns to DecideNextMove, and that state chooses another
 * teleport or, once all gems are dead, a short vulnerable window. The shared electric flag gives
 * contact damage and blocks damage, so hits only land during the vulnerable window; a jump out of
 * that window revives the gems. When health runs out, the boss is moved to the center, plays a
 * transformation, and then reports itself gone so die() spawns the next phase. onSpawn must run
 * first, since it stores the manager, builds the states and computes the spots; approachTween
 * later arms the boss and activates the gems.
 */
package com.aa.gbjam5.logic.object.boss;

import aurelienribon.tweenengine.Timeline;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenEquations;

import com.aa.gbjam5.GBJamGame;
import com.aa.gbjam5.dal.MusicLibrary;
import com.aa.gbjam5.dal.SoundLibrary;
import com.aa.gbjam5.logic.GBManager;
import com.aa.gbjam5.logic.Particles;
import com.aa.gbjam5.logic.fsm.IdleState;
import com.aa.gbjam5.logic.fsm.State;
import com.aa.gbjam5.logic.fsm.StateMachine;
import com.aa.gbjam5.logic.fsm.TimedState;
import com.aa.gbjam5.logic.map.MapSurface;
import com.aa.gbjam5.logic.object.BaseThingy;
import com.aa.gbjam5.logic.object.SurfaceWalker;
import com.aa.gbjam5.logic.object.attack.BoltAttack;
import com.aa.gbjam5.logic.object.attack.Bullet;
import com.aa.gbjam5.logic.object.attack.HeavyDamage;
import com.aa.gbjam5.logic.object.attack.Laser;
import com.aa.gbjam5.logic.object.miniboss.Simon;
import com.aa.gbjam5.logic.object.training.PixelFX;
import com.aa.gbjam5.logic.object.training.Visual;
import com.aa.gbjam5.logic.object.weapon.module.DelayAimingModule;
import com.aa.gbjam5.logic.object.weapon.module.PlayerAimModule;
import com.aa.gbjam5.logic.object.weapon.shooting.CrossBombShooting;
import com.aa.gbjam5.logic.object.weapon.shooting.SimpleBurst;
import com.aa.gbjam5.logic.object.weapon.shooting.SimpleShooting;
import com.aa.gbjam5.logic.particles.ShotTelegraphEffect;
import com.aa.gbjam5.logic.scenario.textbox.DialogueData;
import com.aa.gbjam5.logic.scenario.textbox.SpriteData;
import com.aa.gbjam5.logic.scenario.wave.SpawnIt;
import com.aa.gbjam5.logic.util.FancyMath;
import com.aa.gbjam5.ui.generic.UICallback;
import com.aa.gbjam5.ui.tween.FloatContainer;
import com.aa.tonigdx.dal.AnimationsLoader;
import com.aa.tonigdx.dal.audio.SoundManager;
import com.aa.tonigdx.logic.Entity;
import com.aa.tonigdx.logic.Timer;
import com.aa.tonigdx.logic.TimerCallback;
import com.aa.tonigdx.logic.animation.AnimationSheet;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;

/**
 * isAlive and isBossDefeated depend only on shouldDespawn, so running out of health starts the
 * transition sequence instead of ending this phase at once.
 */
public class TriangleBoss extends SurfaceWalker implements Boss, HeavyDamage {

    // default dist 10f

    @Override
    public boolean isDamageAble() {
        // Hits are blocked while electric and after the death sequence starts. They only land
        // between VulnerablePattern.startState clearing electric and the next teleport's endState
        // setting it again.
        return !electric && !deathSequenceInitiated && super.isDamageAble();
    }

    /**
     * Orbiting gem minion. innerAct sets its position and rotation every frame, so its own
     * movement has no effect. All three must be dead before DecideNextMove offers the vulnerable
     * phase.
     */
    private class Thingamajig extends SurfaceWalker {

        private Timer tickTimer = new Timer(1f, false);

        public Thingamajig() {
            super(8, 0, false);
            updateFanta("thingamajig",24,8);
            hurtSound = SoundLibrary.ENEMY_HIT;
            dieSound = SoundLibrary.ENEMY_EXPLODE;
            setTeam(2);
            // Drawn one layer above the boss it circles.
            setZDepth(TriangleBoss.this.getZDepth()+1);
            setMaxHealthFull(GBJamGame.byDifficulty(3,6,9));
            // Spawned inactive, so it takes no damage until the last callback of the approach
            // tween activates it.
            setActive(false);
            canShowHealthbar = false;
        }

        @Override
        public void act(GBManager gbManager, float deltatime) {
            super.act(gbManager, deltatime);
            // Drops a trail particle below the player bullets each time the timer fires, turned to
            // match the gem.
            if(tickTimer.advanceAndCheckTimer(deltatime)) {
                tickTimer.reduceTimerOnce();
                Particles.spawnSimpleAnimatedParticle(gbManager.particlesBelowPlayerBullets, getCenter(), "tiny_trail", "white",getRotation());

            }
        }

        @Override
        public boolean isDamageAble() {
            // An inactive gem cannot be hurt even when the base class would allow it.
            return super.isDamageAble() && isActive();
        }

        @Override
        public void die(GBManager gbManager) {
            super.die(gbManager);
            Particles.enemyExplode(gbManager,this);
        }
    }

    /**
     * Filled once in onSpawn with three gems. A successful teleport out of the vulnerable phase
     * heals these same objects and spawns them again, so they are never replaced.
     */
    private Array<Thingamajig> thingamajigs = new Array<>();
    /**
     * Stored in onSpawn. SniperPattern's timer callback has no manager argument and reads this
     * field instead.
     */
    private GBManager gbManager;
    /**
     * Degrees added to gemRotation per unit of deltatime. The approach tween lowers it from 9 to
     * 3.
     */
    private float rotationSpeed = 9;
    private float gemDefaultDist = 10f;
    private FloatContainer gemRotation = new FloatContainer();
    /**
     * Gems start 90 units out and the approach tween pulls them in to gemDefaultDist.
     */
    private FloatContainer gemDistance = new FloatContainer(50 + 40f);
    /**
     * Set by every real hit and cleared when the vulnerable phase starts, so one hit during that
     * phase ends it early.
     */
    private boolean damaged;
    /**
     * Once true, isAlive reports false. Only TransitionToNextPhase.timerOver sets it.
     */
    private boolean shouldDespawn;
    private StateMachine<TriangleBoss> fsm;
    /**
     * These three state objects are reused on every loop. By contrast, VulnerablePattern creates a
     * fresh TeleportPattern each time.
     */
    private PreVulnerablePattern VULNERABLE;
    private TeleportPattern TELEPORT;
    private DecideNextMove NEXT_MOVE;
    /**
     * The arena-center spot. It runs the laser carousel and is the fixed destination of the death
     * transition.
     */
    private TargetLocation centerLocation;
    /**
     * targetLocations holds every spot. unusedLocations is the pool of spots not yet drawn this
     * round and is refilled from targetLocations whenever it empties.
     */
    private Array<TargetLocation> targetLocations, unusedLocations;
    /**
     * When true, the boss deals contact damage of 1 and cannot be damaged.
     */
    private boolean electric = false;
    /**
     * Left out of each random pick, so nextTargetLocation never chooses the spot the boss is
     * standing on.
     */
    private TargetLocation lastUsedLocation;

    @Override
    public Boss.BossCompletionPredicate getBossCompletionPredicate() {
        return null;
    }

    @Override
    public int getPhaseCount() {
        return 3;
    }

    public TriangleBoss() {
        super(8, 4, false);
        updateFanta("triangle_boss",24,3);
        setZDepth(24);
        hurtSound = SoundLibrary.ENEMY_HIT;
    }

    @Override
    public void onSpawn(GBManager gbManager) {
        // Must be assigned before calcTargetLocations below builds the SniperPattern instances
        // whose callback reads it.
        this.gbManager = gbManager;
        setTeam(2);
        setCenter(gbManager.getCenterOfGameArea());
        // Created now but only spawned in die(); getSuccessor returns it in the meantime.
        nextPhase = new TriangleMediumBoss();

        Entity spawnTransition;
            AnimationSheet animation = PixelFX.getPixelFXAnimation("fx_particle");
            spawnTransition = new Visual(animation);
        spawnTransition.setCenter(getCenter());
        gbManager.spawnEntity(spawnTransition);
        Particles.spawnTeleportDischarge(gbManager.foreground, getCenter(),33,2f,4f);



        // Three gems, matching the 120-degree spacing innerAct uses to place them.
        for (int i = 0; i < 3; i++) {
            Thingamajig thingamajig = new Thingamajig();
            gbManager.spawnEntity(thingamajig);
            thingamajigs.add(thingamajig);
        }
        // Seventy percent of the shared boss health value from BossMeta.
        setMaxHealthFull(BossMeta.getBossMaxHealth() * 0.7f);
        stunAble = false;

        setFx(0.8f);
        setFy(0.8f);

        // Shared teleport with doSomething true, so it consumes a spot from the unused pool and
        // runs one of that spot's attacks.
        TELEPORT = new TeleportPattern(GBJamGame.byDifficulty(70,60,60),true);
        VULNERABLE = new PreVulnerablePattern();
        NEXT_MOVE = new DecideNextMove();

        fsm = new StateMachine<>(this);
        // Waits 20 before the first teleport. Note that fsm.act is only called while the boss is
        // active.
        fsm.changeState(gbManager,new IdleState<>(20,TELEPORT));

        calcTargetLocations(gbManager);

        SoundManager.play(SoundLibrary.TRIANGLE_BOSS_SMALL_SPAWN);

        getAnimationSheet().setCurrentAnimation("spawn");
    }

    /**
     * Builds one spot per surface returned by Simon.sortedSurfaces, plus the center spot. A
     * surface spot starts at the arena center, is moved by positionOnSurface with offset 10, and
     * faces along that surface's normal. Its attack depends on its index: ZapRay, BouncyBullets,
     * SniperPattern, SwarmOfButterflies, CrossBombPattern, then ElectroHook, each lasting 180.
     */
    private void calcTargetLocations(GBManager gbManager) {
        targetLocations = new Array<>();
        Array<MapSurface> sortedSurfaces = Simon.sortedSurfaces(gbManager, 6);
        int counter = 0;
        for (MapSurface sortedSurface : sortedSurfaces) {
            TargetLocation targetLocation = new TargetLocation();
            targetLocation.position.set(gbManager.getCenterOfGameArea());
            sortedSurface.positionOnSurface(targetLocation.position, 10);
            targetLocation.direction.set(sortedSurface.getSurfaceNormal(targetLocation.position));

            // Index 6 or higher matches no branch and is left empty for the fallback loop below.
            if (counter == 0) {
                targetLocation.pattern.add(new ZapRay(180));
            } else if (counter == 1) {
                targetLocation.pattern.add(new BouncyBullets(180));
            } else if (counter == 2) {
                targetLocation.pattern.add(new SniperPattern(180));
            } else if (counter == 3) {
                targetLocation.pattern.add(new SwarmOfButterflies(180));
            } else if (counter == 4) {
                targetLocation.pattern.add(new CrossBombPattern(180,GBJamGame.byDifficulty(3,4,5),GBJamGame.byDifficulty(18,16,14)));
            } else if (counter == 5) {
                targetLocation.pattern.add(new ElectroHook(180));
            }

            targetLocations.add(targetLocation);
            counter++;
        }

        centerLocation = new TargetLocation();
        centerLocation.position.set(gbManager.getCenterOfGameArea());
        // The center spot faces straight up, so landing there gives rotation angleDeg() - 90 = 90
        // - 90 = 0.
        centerLocation.direction.set( 0, 1f);
        centerLocation.pattern.add(new LaserCarusel(180));
        targetLocations.add(centerLocation);
        // The boss spawns at the center, so that spot counts as the current one and the first pick
        // skips it.
        lastUsedLocation = centerLocation;

        // Every spot left without an attack gets a short teleport, so TeleportPattern.timerOver
        // never draws from an empty list.
        for (TargetLocation targetLocation : targetLocations) {
            if (targetLocation.pattern.size<= 0) {
                targetLocation.pattern.add(new TeleportPattern(10,true));
            }
        }


        // A copy, so removing spots from the pool leaves targetLocations unchanged.
        unusedLocations = new Array<>(targetLocations);
    }

    private Array<TargetLocation> tempLocations = new Array<>();

    /**
     * With remove true, it picks at random from the unused pool minus the current spot, takes the
     * pick out of the pool, and refills the pool once it is empty. With remove false, it picks
     * from all spots except the current one and the pool's first entry, without touching the pool.
     * Example: spots A, B, C, current A, pool [B, C]; remove true draws B or C, and drawing B
     * leaves the pool as [C].
     */
    private TargetLocation nextTargetLocation(GBManager gbManager, boolean remove) {
        tempLocations.clear();

        Array<TargetLocation> from;
        if (remove){
            from = unusedLocations;
        } else {
            from = new Array<>(targetLocations);
            from.removeValue(unusedLocations.get(0),true);
        }

        for (TargetLocation from1 : from) {
            if (from1 != lastUsedLocation) {
                tempLocations.add(from1);
            }
        }

        TargetLocation targetLocation = gbManager.gRand().randomFromArray(tempLocations);
        if (remove) {
            unusedLocations.removeValue(targetLocation,true);
            // The refill includes the spot just chosen, but the lastUsedLocation filter keeps the
            // next draw away from it.
            if (unusedLocations.isEmpty()){
                unusedLocations.addAll(targetLocations);
            }
        }

        lastUsedLocation = targetLocation;
        return targetLocation;
    }

    @Override
    public void innerAct(GBManager gbManager, float deltatime) {
        super.innerAct(gbManager,deltatime);

        // While inactive, the gem orbit and the death check still run, but no state does.
        if (isActive()) {
            fsm.act(gbManager);
        }

        // super.isAlive is the health check, since isAlive is overridden here. Waiting while any
        // TeleportPattern runs lets a jump finish instead of being cut off. Because
        // StartTransitionSequence is itself a TeleportPattern, it is not restarted, and the flag
        // makes this fire only once.
        if (!deathSequenceInitiated && !super.isAlive() && !(fsm.getCurrent() instanceof TeleportPattern)){
            deathSequenceInitiated = true;
            fsm.changeState(gbManager, new StartTransitionSequence());
        }

        // The angle is never wrapped; rotateDeg accepts any value.
        gemRotation.value += rotationSpeed * deltatime;
        setContactDamage(electric ? 1f:0);

        // Gems sit 120 degrees apart, starting 60 degrees past gemRotation from upVector(), each
        // gemDistance from the boss center and turned with the boss. Example: with gemRotation 0,
        // the offsets are 60, 180 and 300 degrees.
        Vector2 upVector = upVector();
        upVector.rotateDeg(gemRotation.value + 60f);
        for (Thingamajig thingamajig : thingamajigs) {
            thingamajig.setCenter(this);
            thingamajig.addPosition(upVector,gemDistance.value);
            thingamajig.setRotation(getRotation());
            upVector.rotateDeg(120f);
        }
    }

    /**
     * Set once health runs out. It blocks further damage and prevents the transition from starting
     * twice.
     */
    private boolean deathSequenceInitiated;

    @Override
    public void doWhenActuallyHurt(GBManager gbManager, BaseThingy attackingThingy, float damageTaken) {
        super.doWhenActuallyHurt(gbManager, attackingThingy, damageTaken);
        // VulnerablePattern reads this to end the exposure early.
        damaged = true;
    }

    @Override
    public boolean isAlive() {
        // Tied to the end of the transition rather than to health, so the boss counts as alive
        // through the whole transition sequence with no health left.
        return !shouldDespawn;
    }

    @Override
    public void die(GBManager gbManager) {
        super.die(gbManager);
        // Ends the running state, then spawns the next phase that onSpawn prepared.
        fsm.endCurrentState(gbManager);
        gbManager.spawnEntity(nextPhase);
    }

    private TriangleMediumBoss nextPhase;

    @Override
    public void startBossMusic() {
        BossMeta.changeMusic(MusicLibrary.BOSS_7_INTRO_MUSIC, MusicLibrary.BOSS_7_TRIANGLE_MUSIC);
    }

    @Override
    public Timeline approachTween(GBManager gbManager) {
        // Waits 30, then pulls the gems from 90 to 10 over 90 with an ease-out. It then turns
        // electric, switches to the default animation and slows the spin, and after another 120
        // activates the gems so they can be hit.
        return Timeline.createSequence()
                .pushPause(30)
                .push(Tween.to(gemDistance, 0, 90f).target(gemDefaultDist).ease(TweenEquations.easeOutQuad))
                .push(Tween.call(new UICallback() {
                    @Override
                    public void execute() {
                        electric = true;
                        getAnimationSheet().setCurrentAnimation("default");
                        rotationSpeed = 3;
                    }
                }))
                .pushPause(120)
                .push(Tween.call(new UICallback() {
                    @Override
                    public void execute() {
                        for (Thingamajig thingamajig : thingamajigs) {
                            thingamajig.setActive(true);
                        }
                    }
                }))
                ;
    }

    @Override
    public BaseThingy getSuccessor() {
        return nextPhase;
    }

    @Override
    public boolean isBossDefeated() {
        // Follows isAlive, so this phase counts as beaten only after the transition sets
        // shouldDespawn.
        return !isAlive();
    }

    @Override
    public DialogueData getDialogueData() {
        DialogueData data = BossMeta.createDialogueData("stage.7.boss");
        data.icon = new SpriteData("wanted7","default");
        data.sounds = SoundLibrary.TRIBOSS_TALK;
        data.maintainScreenshake = 4;
        return data;
    }

    /**
     * True when no gem is alive, including when the list is empty.
     */
    public boolean allThingamajigsDestroyed() {
        for (Thingamajig thingamajig : thingamajigs) {
            if (thingamajig.isAlive()) {
                return false;
            }
        }
        return true;
    }

    /**
     * A teleport destination: where the boss lands, the direction it faces (rotation becomes this
     * direction's angle minus 90), and the attacks to pick from on arrival.
     */
    static class TargetLocation {
        final Vector2 position = new Vector2();
        final Vector2 direction = new Vector2();
        Array<State<TriangleBoss>> pattern = new Array<>();
    }

    /**
     * Three beams 120 degrees apart around the boss. They start as harmless previews and become
     * damaging after a 40-long charge. The boss spins in a random direction the whole time,
     * dragging the beams with it.
     */
    private class LaserCarusel extends TimedState<TriangleBoss> {

        private final int laserCount = 3;
        private final Timer chargeDuration = new Timer(40, false);
        private final Array<Laser> lasers = new Array<>();
        /**
         * Degrees of spin per unit of deltatime, chosen by byDifficulty.
         */
        private float rotateSpeed = GBJamGame.byDifficulty(1f,1.5f,2f);

        private boolean fullyCharged;
        private float sign;

        public LaserCarusel(float timer) {
            super(timer);
        }

        @Override
        public void initState(GBManager gbManager, TriangleBoss triangleBoss) {
            lasers.clear();

            // Starts from the boss's current facing, so the first beam points along it.
            Vector2 dir = new Vector2(0,1).rotateDeg(triangleBoss.getRotation());

            for (int i = 0; i < laserCount; i++) {
                Laser laser = new Laser("strom_preview",triangleBoss);
                laser.setCharging(false);
                laser.setLaserDamage(0);
                laser.setCenter(triangleBoss.getCenter());
                laser.setFireDirection(gbManager,dir);
                laser.setParticlesOnImpact(false);
                laser.setTiled(true);
                gbManager.spawnEntity(laser);
                lasers.add(laser);
                dir.rotateDeg(120);
            }

            SoundManager.play(SoundLibrary.TRIANGLE_BOSS_LASER_CHARGE);

            fullyCharged = false;
            chargeDuration.resetTimer();

            // Picks the spin direction for this run.
            this.sign = gbManager.gRand().randomSign();
        }

        @Override
        public State<TriangleBoss> actState(GBManager gbManager, TriangleBoss boss) {

            // Checked only until charged, so the charge timer stops advancing afterwards.
            if (!fullyCharged && chargeDuration.advanceAndCheckTimer(gbManager.deltatime)) {
                fullyCharged = true;
                SoundManager.play(SoundLibrary.TRIANGLE_BOSS_LASER_ACTIVE);

                for (Laser laser : lasers) {
                    laser.updateFanta("strom");
                    laser.setLaserDamage(1);
                }

            }

            boss.rotate(rotateSpeed * sign* gbManager.deltatime);
            // The beams are re-aimed every frame from the new rotation, keeping their 120-degree
            // spacing.
            Vector2 dir = new Vector2(0,1).rotateDeg(boss.getRotation());

            for (Laser laser : lasers) {
                laser.setFireDirection(gbManager,dir);
                dir.rotateDeg(120);
            }

            return super.actState(gbManager, boss);
        }

        @Override
        public State<TriangleBoss> timerOver(GBManager gbManager, TriangleBoss triangleBoss) {
            return NEXT_MOVE;
        }

        @Override
        public void endState(GBManager gbManager, TriangleBoss triangleBoss) {
            for (Laser laser : lasers) {
                // A short time to live removes the beams right after the state ends.
                laser.setTtl(1);
            }
        }
    }

    /**
     * Exposure window with no attack. Electric is off so hits land, and the boss drifts away from
     * its nearest surface. It ends on the first real hit or when its duration runs out, by handing
     * over to a new teleport.
     */
    private class VulnerablePattern extends State<TriangleBoss> {

        MapSurface closestSurface;
        float riseSpeed = 0.4f;
        Timer duration;

        public VulnerablePattern(float timer) {
            duration = new Timer(timer,false);
        }

        @Override
        public void startState(GBManager gbManager, TriangleBoss triangleBoss) {
            damaged = false;
            electric = false;
            triangleBoss.getAnimationSheet().setCurrentAnimation("vulnerable");
            duration.resetTimer();

            // Within 10 of the origin, the boss gets no drift surface. Farther out, the surface
            // found here is kept for the whole state.
            if (triangleBoss.getCenter().len() > 10) {
                closestSurface = triangleBoss.closestSurface(gbManager);
            } else {
                closestSurface = null;
            }

            Particles.spawnWeaponPickupParticles(gbManager,triangleBoss.getCenter(), Vector2.Zero);
        }

        @Override
        public State<TriangleBoss> actState(GBManager gbManager, TriangleBoss triangleBoss) {

            if (closestSurface != null) {
                Vector2 surfaceNormal = closestSurface.getSurfaceNormal(triangleBoss.getCenter());
                float v = riseSpeed * gbManager.deltatime;
                // Moves riseSpeed times deltatime along that surface's normal; with deltatime 1
                // that is 0.4 units per frame.
                addPosition(surfaceNormal, v);
            }

            if (damaged || duration.advanceAndCheckTimer(gbManager.deltatime)) {
                // doSomething is true, so the boss attacks again at its next spot.
                return new TeleportPattern(80,true);
            }

            // Returning null keeps this state running.
            return null;
        }

        @Override
        public void endState(GBManager gbManager, TriangleBoss triangleBoss) {

        }
    }

    /**
     * Pause between attacks, lasting BossMeta's shared time. It then chooses between exposing the
     * boss and teleporting.
     */
    private class DecideNextMove extends TimedState<TriangleBoss> {


        public DecideNextMove() {
            super(BossMeta.getTimeBetweenPatterns());
        }

        @Override
        public State<TriangleBoss> timerOver(GBManager gbManager, TriangleBoss triangleBoss) {
            // Exposure is offered only once every gem is dead; otherwise the loop keeps
            // teleporting.
            if (allThingamajigsDestroyed()) {
                return VULNERABLE;
            }
            return TELEPORT;
        }

        @Override
        public void endState(GBManager gbManager, TriangleBoss triangleBoss) {

        }

        @Override
        public void initState(GBManager gbManager, TriangleBoss triangleBoss) {

        }
    }

    /**
     * Telegraphed jump. A warning sprite appears at the destination, and a harmless preview beam
     * links it to the boss. When the timer runs out, the boss moves there, the preview turns into
     * a damaging trail, and the next state is one of the spot's attacks or NEXT_MOVE. If the state
     * ends before its timer, the preview is removed and the boss stays put.
     */
    private class TeleportPattern extends TimedState<TriangleBoss> {

        private TargetLocation target;
        private Visual visual;
        private Laser zap;

        private final Vector2 tempDir = new Vector2();
        private final boolean doSomething;
        private final AnimationSheet warning;
        /**
         * True only after timerOver has run. endState uses it to tell a completed jump from an
         * interrupted one.
         */
        protected boolean success;
        private Timer tickTimer = new Timer(1f,false);

        TeleportPattern(float timer,boolean doSomething) {
            super(timer);
            this.doSomething = doSomething;
            // One warning sheet per pattern object, rewound each time the state starts.
            warning = AnimationsLoader.getInstance().getAnimationSheetInstance("triangle_warning");
        }

        @Override
        public void initState(GBManager gbManager, TriangleBoss triangleBoss) {
            success = false;
            // Overridable so StartTransitionSequence can force the center spot.
            target = determineTargetLocation(gbManager, triangleBoss);
            warning.rewindCurrentAnimation();
            visual = new Visual(warning);
            visual.keepNonLoopingAnimationAlive = true;
            visual.setSoulbound(triangleBoss);
            visual.setCenter(target.position);
            // The same facing the boss will take on arrival.
            visual.setRotation(target.direction.angleDeg() -90 );
            gbManager.spawnEntity(visual);

            zap = new Laser("strom_preview",triangleBoss);
            zap.setCharging(false);
            zap.setLaserDamage(0);
            zap.setCenter(triangleBoss.getCenter());
            zap.setEndPoint(target.position);
            zap.setParticlesOnImpact(false);
            zap.setTiled(true);
            gbManager.spawnEntity(zap);

            SoundManager.play(SoundLibrary.TRIANGLE_BOSS_ELECTRIC_CHARGE);
        }

        /**
         * doSomething also serves as the pool flag: true consumes a spot from the unused pool.
         */
        public TargetLocation determineTargetLocation(GBManager gbManager, TriangleBoss triangleBoss) {
            return triangleBoss.nextTargetLocation(gbManager, doSomething);
        }

        @Override
        public State<TriangleBoss> actState(GBManager gbManager, TriangleBoss boss) {
            if (tickTimer.advanceAndCheckTimer(gbManager.deltatime)) {
                tickTimer.reduceTimerOnce();
                // Charge particles at the destination, in a random direction, one each time the
                // timer fires.
                Particles.spawnChargeParticleV2(gbManager, target.position, tempDir.setToRandomDirection());
            }

            return super.actState(gbManager, boss);
        }

        @Override
        public State<TriangleBoss> timerOver(GBManager gbManager, TriangleBoss triangleBoss) {
            success = true;
            if (doSomething) {
                // One of the destination's attacks, chosen at random.
                return gbManager.gRand().randomFromArray(target.pattern);
            }
            return NEXT_MOVE;
        }

        @Override
        public void endState(GBManager gbManager, TriangleBoss boss) {

            if (success) {
                // Shockwaves go off at both departure and arrival, each only when the boss is
                // within 16 of a surface and electric. This runs before electric is set below, so
                // a jump out of the vulnerable phase makes none.
                if (closestSurface(gbManager).distFromSurface(boss) < 16 && electric) {
                    BoltAttack.spawnElectroShockwave(gbManager,boss, getCenter(), boss,.4f);
                    BoltAttack.spawnElectroShockwave(gbManager,boss, getCenter(), boss,-.4f);
                }
                boss.setCenter(target.position);
                boss.setRotation(target.direction.angleDeg() - 90);
                if (closestSurface(gbManager).distFromSurface(boss) < 16 && electric) {
                    BoltAttack.spawnElectroShockwave(gbManager,boss, getCenter(), boss,.4f);
                    BoltAttack.spawnElectroShockwave(gbManager,boss, getCenter(), boss,-.4f);
                }

                Particles.spawnTeleportDischarge(gbManager,target.position, 6, 1f, 8);
                SoundManager.play(SoundLibrary.TRIANGLE_BOSS_ELECTRIC_JUMP);

                // Reads electric before it is set below, so this only runs for a jump leaving the
                // vulnerable phase with all gems dead and health left. It heals the same gem
                // objects and spawns them again.
                if (!electric && allThingamajigsDestroyed() && boss.getHealth() > 0 ) {
                    for (Thingamajig thingamajig : thingamajigs) {
                        thingamajig.setHealth(thingamajig.getMaxHealth());
                        gbManager.spawnEntity(thingamajig);
                    }
                }

            }

            // Every exit, completed or interrupted, restores the default look and the electric
            // shield.
            boss.getAnimationSheet().setCurrentAnimation("default");
            electric = true;
            if (visual != null) {
                // Health -1 is how both the warning sprite and a failed preview are taken down
                // here.
                visual.setHealth(-1);
            }

            if(zap != null) {
                if (success) {
                    zap.updateFanta("strom");
                    zap.setLaserDamage(1);
                    // A successful jump leaves the preview as a damaging beam for 60.
                    zap.setTtl(60);
                } else {
                    zap.setHealth(-1f);
                }
            }
        }

    }

    /**
     * A 12-long blush before exposure. It holds a single 120-long VulnerablePattern that is reused
     * every time.
     */
    private class PreVulnerablePattern extends TimedState<TriangleBoss> {
        VulnerablePattern vulnerablePattern = new VulnerablePattern(120);

        public PreVulnerablePattern() {
            super(12);
        }

        @Override
        public void initState(GBManager gbManager, TriangleBoss triangleBoss) {
            triangleBoss.getAnimationSheet().setCurrentAnimation("blush");
        }

        @Override
        public State<TriangleBoss> timerOver(GBManager gbManager, TriangleBoss triangleBoss) {
            return vulnerablePattern;
        }

        @Override
        public void endState(GBManager gbManager, TriangleBoss triangleBoss) {

        }
    }

    /**
     * Fires a burst of cross bombs toward the arena center; the shot count and delay come from the
     * constructor.
     */
    private class CrossBombPattern extends TimedState<TriangleBoss> {

        SimpleBurst simpleBurst;

        public CrossBombPattern(float timer,int shots, float delay) {
            super(timer);
            CrossBombShooting crossBombShooting = new CrossBombShooting(30,3);
            simpleBurst = new SimpleBurst(shots,delay,crossBombShooting);
            
        }

        @Override
        public void initState(GBManager gbManager, TriangleBoss shotSource) {
            simpleBurst.reset(gbManager);
        }

        @Override
        public State<TriangleBoss> actState(GBManager gbManager, TriangleBoss shotSource) {
            if (simpleBurst.isStillShooting()) {
                Vector2 dir = gbManager.getCenterOfGameArea().sub(shotSource.getCenter());
                // Vector2.nor normalises in place and returns the same object, so dir and dirNor
                // are one unit vector, and the shot starts one unit toward the center.
                Vector2 dirNor = dir.nor();
                simpleBurst.shootBurstFollow(gbManager,shotSource,shotSource.getCenter().add(dirNor),dir);
            }

            return super.actState(gbManager, shotSource);
        }

        @Override
        public State<TriangleBoss> timerOver(GBManager gbManager, TriangleBoss triangleBoss) {
            return NEXT_MOVE;
        }

        @Override
        public void endState(GBManager gbManager, TriangleBoss shotSource) {

        }
    }

    /**
     * A steady stream of zaps whose spread narrows from 90 degrees to 0 over the state's length,
     * fired from 8 units off the nearest surface.
     */
    private class ZapRay extends TimedState<TriangleBoss> {

        private FloatContainer bulletFullSpread = new FloatContainer();

        SimpleShooting shooting;
        SimpleBurst simpleBurst;

        public ZapRay(float timer) {
            super(timer);
            shooting = new SimpleShooting(0,1,Bullet.BulletType.ENEMY_ZAP,2,20);
            // 999 shots at delay 2 outlast the 180-long state, so the stream runs until the state
            // ends.
            simpleBurst = new SimpleBurst(999,2, shooting);

            simpleBurst.addBurstModule(new PlayerAimModule());
            simpleBurst.addBurstModule(new DelayAimingModule(GBJamGame.byDifficulty(3,6,9)));
        }

        @Override
        public void initState(GBManager gbManager, TriangleBoss shotSource) {
            bulletFullSpread.value = 90;
            // The tween length equals this state's timer, so the spread reaches 0 as the state
            // ends.
            gbManager.startGameplayTween(Timeline.createSequence()
                    .push(Tween.to(bulletFullSpread,0, getTimer().getDuration()).target(0))
                    );
            simpleBurst.reset(gbManager);
        }

        @Override
        public State<TriangleBoss> actState(GBManager gbManager, TriangleBoss shotSource) {

            shooting.setBulletSpread(bulletFullSpread.value);

            Vector2 vector2 = shotSource.closestSurface(gbManager).getSurfaceNormal(getCenter());
            Vector2 mulAdd = getCenter().mulAdd(vector2, 8);

            // The direction passed is the fixed Vector2.X; aiming is left to the modules added in
            // the constructor.
            simpleBurst.shootBurstFollow(gbManager,shotSource,mulAdd,Vector2.X);

            return super.actState(gbManager, shotSource);
        }

        @Override
        public State<TriangleBoss> timerOver(GBManager gbManager, TriangleBoss shotSource) {
            return NEXT_MOVE;
        }

        @Override
        public void endState(GBManager gbManager, TriangleBoss shotSource) {

        }

    }

    /**
     * Two mirrored bursts of hopper bullets, fired together from 4 units off the nearest surface,
     * 6 degrees either side of its normal.
     */
    private class BouncyBullets extends TimedState<TriangleBoss> {

        SimpleBurst leftBurst;
        SimpleBurst rightBurst;

        public BouncyBullets(float timer) {
            super(timer);
            SimpleShooting left = new SimpleShooting(0,3, Bullet.BulletType.ENEMY_HOPPER_L);
            SimpleShooting right = new SimpleShooting(0,3, Bullet.BulletType.ENEMY_HOPPER_R);

            int shots = GBJamGame.byDifficulty(5, 7, 9);
            float delay = GBJamGame.byDifficulty(5, 8, 8);

            leftBurst = new SimpleBurst(shots,delay,left);
            rightBurst = new SimpleBurst(shots,delay,right);
        }

        @Override
        public void initState(GBManager gbManager, TriangleBoss shotSource) {
            leftBurst.reset(gbManager);
            rightBurst.reset(gbManager);
        }

        @Override
        public State<TriangleBoss> actState(GBManager gbManager, TriangleBoss shotSource) {

            Vector2 norm = shotSource.closestSurface(gbManager).getSurfaceNormal(getCenter()).cpy().scl(4);
            Vector2 shootFrom = getCenter().add(norm);

            // Only leftBurst gates both bursts; they share a shot count and delay, so they finish
            // together. Example: a normal at 90 degrees gives the left burst 96 and the right
            // burst 84.
            if (leftBurst.isStillShooting()) {
                norm.rotateDeg(6);
                leftBurst.shootBurstFollow(gbManager,shotSource,shootFrom,norm);
                norm.rotateDeg(-12);
                rightBurst.shootBurstFollow(gbManager,shotSource,shootFrom,norm);
            }


            return super.actState(gbManager, shotSource);
        }

        @Override
        public State<TriangleBoss> timerOver(GBManager gbManager, TriangleBoss triangleBoss) {
            return NEXT_MOVE;
        }

        @Override
        public void endState(GBManager gbManager, TriangleBoss shotSource) {

        }


    }

    /**
     * Sniper variant that shoots every 72, alternating shots. Odd shots fire the multi-ball first
     * burst and speed up tracking; even shots fire a single ball and freeze the aim until the
     * state restarts.
     */
    private class ElectroHook extends SniperPattern {

        int shot;
        SimpleBurst firstBurst;
        SimpleBurst secondBurst;

        public ElectroHook(float duration) {
            super(duration, 72);

            int anzahlElectroBall = GBJamGame.byDifficulty(2, 4, 6);
            float delayElectroBall = GBJamGame.byDifficulty(66,88,111);

            SimpleShooting simpleShooting = new SimpleShooting(1,2.5f, Bullet.BulletType.ENEMY_HOOK_ZAP,anzahlElectroBall,delayElectroBall);
            simpleShooting.setShootSounds(SoundLibrary.ELECTRO_BALL_SHOT);
            firstBurst = new SimpleBurst(1,1,simpleShooting);

            SimpleShooting secondShooting = new SimpleShooting(1,2.5f, Bullet.BulletType.ENEMY_HOOK_ZAP);
            secondShooting.setShootSounds(SoundLibrary.ELECTRO_BALL_SHOT);
            secondBurst = new SimpleBurst(1,1,secondShooting);

            this.shotTelegraphEffect.animationName = "eye_charge_particle";
        }

        @Override
        public void initState(GBManager gbManager, TriangleBoss shotSource) {
            super.initState(gbManager, shotSource);
            firstBurst.reset(gbManager);
            secondBurst.reset(gbManager);
            shot = 0;

            crosshair.getAnimationSheet().setCurrentAnimation("tertiary");
            // Slower tracking until the first shot.
            lerpFactor = 0.05f;
        }

        @Override
        public void shoot(GBManager gbManager, TriangleBoss shotSource, Vector2 target) {
            shot += 1;
            // limit(5) caps the speed at 5 while keeping the direction toward the target.
            Vector2 dirNor = target.cpy().sub(shotSource.getCenter()).limit(5);

            if (shot % 2 == 1) {
                firstBurst.shootBurstFollow(gbManager,shotSource,shotSource.getCenter(),dirNor);
                crosshair.getAnimationSheet().setCurrentAnimation("secondary");
                lerpFactor = 0.1f;

            } else if (shot % 2 == 0) {
                secondBurst.shootBurstFollow(gbManager,shotSource,shotSource.getCenter(),dirNor);
                lockAim = true;
            }
        }
    }

    /**
     * Spawns electroflies one every 15, up to a difficulty-chosen count, each placed 33 from a
     * surface popped off a copy of the world's surfaces.
     */
    private class SwarmOfButterflies extends TimedState<TriangleBoss> {

        private Timer spawnDelay = new Timer(15, false);
        private int spawnCount;
        private Array<MapSurface> surfaces = new Array<>();
        private int howManyToSpawn = GBJamGame.byDifficulty(3,4,5);

        public SwarmOfButterflies(float timer) {
            super(timer);
        }

        @Override
        public void initState(GBManager gbManager, TriangleBoss triangleBoss) {
            spawnDelay.resetTimer();
            spawnCount = 0;
            surfaces.clear();
            surfaces.addAll(gbManager.getWorldBounds().getSurfaces());
        }

        @Override
        public State<TriangleBoss> actState(GBManager gbManager, TriangleBoss boss) {
            // The timer is tested first, so it keeps firing after the last spawn, but nothing more
            // spawns.
            if (spawnDelay.advanceAndCheckTimer(gbManager.deltatime) && spawnCount < howManyToSpawn) {
                spawnDelay.resetTimer();
                spawnCount += 1;
                // pop removes from the end, so each surface is used at most once per run.
                MapSurface pop = surfaces.pop();
                Vector2 temp = new Vector2();
                pop.positionOnSurface(temp,33);
                gbManager.spawnEntity(SpawnIt.spawn(gbManager, SpawnIt.Type.ELECTROFLY, temp,Vector2.Zero));
            }

            return super.actState(gbManager, boss);
        }

        @Override
        public State<TriangleBoss> timerOver(GBManager gbManager, TriangleBoss triangleBoss) {
            return NEXT_MOVE;
        }

        @Override
        public void endState(GBManager gbManager, TriangleBoss triangleBoss) {

        }
    }

    /**
     * Death version of the teleport. It goes to the center without using the pool, and its
     * successful end leads to TransitionToNextPhase.
     */
    private class StartTransitionSequence extends TeleportPattern {

        private boolean skip;

        public StartTransitionSequence() {
            super(60, false);
        }

        @Override
        public void initState(GBManager gbManager, TriangleBoss triangleBoss) {
            // already standing in the center, no teleport needed before transforming
            if (lastUsedLocation == centerLocation) {
                skip = true;
            }
            setSolidForBullets(false);
            super.initState(gbManager, triangleBoss);
        }

        @Override
        public TargetLocation determineTargetLocation(GBManager gbManager, TriangleBoss triangleBoss) {
            return centerLocation;
        }

        @Override
        public State<TriangleBoss> actState(GBManager gbManager, TriangleBoss boss) {
            if (skip) {
                // Completes on the first frame; endState still sees success and sets the center
                // position.
                return timerOver(gbManager, boss);
            }
            return super.actState(gbManager, boss);
        }

        @Override
        public State<TriangleBoss> timerOver(GBManager gbManager, TriangleBoss triangleBoss) {
            // Marks success so endState moves the boss to the center and arms the preview beam.
            success = true;
            return new TransitionToNextPhase();
        }
    }

    /**
     * Transformation sequence lasting 180. After 60, particles start. At 120, the boss switches to
     * the 64 by 64 transforming sprite at (0,0) and scales from 0.4 back to 1 over 60. When the
     * timer runs out, the boss flags itself for despawn.
     */
    private class TransitionToNextPhase extends TimedState<TriangleBoss> {

        private boolean particles;
        FloatContainer scale = new FloatContainer();
        private Timer tickTimer = new Timer(1f,false);

        public TransitionToNextPhase() {
            super(180);
        }

        @Override
        public void initState(GBManager gbManager, TriangleBoss triangleBoss) {
            triangleBoss.getAnimationSheet().setCurrentAnimation("transform",true);
            scale.value = 1;
            gbManager.startGameplayTween(Timeline.createSequence()
                    .pushPause(60)
                    .push(Tween.call(new UICallback() {
                        @Override
                        public void execute() {
                            particles = true;
                        }
                    }))
                    .pushPause(60)
                    .beginParallel()
                        .push(Tween.call(new UICallback() {
                            @Override
                            public void execute() {
                                triangleBoss.getAnimationSheet().setCurrentAnimation("transforming");
                                triangleBoss.setDrawableSize(64,64,true);
                                triangleBoss.setCenter(0,0);
                                scale.value = 0.4f;
                                triangleBoss.setScale(scale.value);
                            }
                        }))
                        .push(Tween.to(scale,0, 60).target(1f))
                    .end()
                    .push(Tween.call(new UICallback() {
                        @Override
                        public void execute() {
                            particles = false;
                        }
                    }))
                    .pushPause(45));

            SoundManager.play(SoundLibrary.TRIANGLE_BOSS_MEDIUM_SPAWN);
            // Clearing electric removes contact damage for the rest of the sequence.
            electric = false;
        }

        @Override
        public State<TriangleBoss> actState(GBManager gbManager, TriangleBoss boss) {

            if (tickTimer.advanceAndCheckTimer(gbManager.deltatime) && particles) {
                tickTimer.reduceTimerOnce();
                Particles.spawnTriParticle(gbManager, getCenter(), Vector2.X, 360);
            }

            // Copied every frame, because the tween only changes the container.
            boss.setScale(scale.value);

            return super.actState(gbManager, boss);
        }

        @Override
        public State<TriangleBoss> timerOver(GBManager gbManager, TriangleBoss triangleBoss) {
            // Makes isAlive false, ending this phase; no next state follows.
            shouldDespawn = true;
            return null;
        }

        @Override
        public void endState(GBManager gbManager, TriangleBoss triangleBoss) {
            Visual transformed = new Visual("triangle_boss","transforming");
            transformed.setTimeToLive(2);
            gbManager.spawnEntity(transformed);

            gbManager.flushInbox();
        }
    }

    /**
     * Tracks the player with a crosshair that eases toward them and fires a bolt at it each time
     * minTimer expires. Telegraph particles appear 20 before each shot.
     */
    private class SniperPattern extends TimedState<TriangleBoss> {
        boolean lockAim;
        final Vector2 aiming = new Vector2();
        float lerpFactor = 0.1f;
        float bulletSpeed = 4.5f;

        ShotTelegraphEffect shotTelegraphEffect;
        Timer minTimer;
        Visual crosshair = new Visual("triangle_targeting");

        public SniperPattern(float timer, float delay) {
            super(timer);

            shotTelegraphEffect = new ShotTelegraphEffect(TriangleBoss.this,6,2,20);
            shotTelegraphEffect.animationName = "ink_charge_particle";
            this.minTimer = new Timer(delay,false);
            // The callback has no manager parameter, so it reads the boss's stored gbManager.
            minTimer.setEventBeforeFinishing(20, new TimerCallback() {
                @Override
                public void execute(float delta) {
                    shotTelegraphEffect.spawnParticles(gbManager,gbManager.foreground);
                }
            });
        }

        public SniperPattern(float timer) {
            // Default shot interval, chosen by byDifficulty.
            this(timer, GBJamGame.byDifficulty(75,55,55));
        }

        @Override
        public void initState(GBManager gbManager, TriangleBoss shotSource) {
            crosshair.setRotation(shotSource.getRotation());
            crosshair.setHealth(1);
            gbManager.spawnEntity(crosshair);
            gbManager.flushInbox();
            // The aim starts on the boss itself and slides toward the player.
            shotSource.getCenterReuse(aiming);
            lockAim = false;
            minTimer.resetTimer();
        }

        @Override
        public State<TriangleBoss> actState(GBManager gbManager, TriangleBoss shotSource) {
            Entity player = gbManager.findPlayer();
            // Without a player, the aim stays still and the shot timer does not advance.
            if (player != null) {
                if (!lockAim) {
                    Vector2 dirOffset = player.getCenter()
                            .sub(aiming);
                    // The fraction from relativeLerpWithDeltaTime scales the remaining gap, so the
                    // aim closes part of the distance each frame instead of snapping.
                    float v = FancyMath.relativeLerpWithDeltaTime(lerpFactor, gbManager.deltatime);
                    aiming.add(dirOffset.scl(v));
                }

                if (minTimer.advanceAndCheckTimer(gbManager.deltatime)) {
                    minTimer.resetTimer();
                    shoot(gbManager, shotSource, aiming);
                }
            }

            // Turns the crosshair to point along the line from the boss to the aim point.
            crosshair.setRotation(aiming.cpy().sub(shotSource.getCenter()).angleDeg() + 90);
            crosshair.setCenter(aiming);

            return super.actState(gbManager, shotSource);
        }

        public void shoot(GBManager gbManager, TriangleBoss shotSource, Vector2 target) {
            Vector2 dirNor = target.cpy()
                    .sub(shotSource.getCenter())
                    .limit(bulletSpeed);
            // The bolt starts one velocity step ahead of the boss center, along the aim.
            Vector2 newStartPoint = shotSource.getCenter().add(dirNor);
            BoltAttack.shootBolt(
                    gbManager,
                    shotSource,
                    newStartPoint,
                    dirNor);
        }

        @Override
        public State<TriangleBoss> timerOver(GBManager gbManager, TriangleBoss triangleBoss) {
            return NEXT_MOVE;
        }

        @Override
        public void endState(GBManager gbManager, TriangleBoss shotSource) {
            gbManager.killEntity(crosshair,false);
            crosshair.setHealth(-1);
        }
    }

}

/*
 * Runs the bird boss fight: the boss drifts, picks attack patterns from a difficulty-tuned
 * juggler, and finishes with a last stand and a death sequence. Each pattern is a State that
 * returns the next state or the shared JUGGLE state, which the StateMachine in fsm advances from
 * innerAct. Once health runs out the chain is FinalMove, then SuperNova, then a stun that sets
 * reallyDead, then DeathSequence and MamaMia. The boss counts as defeated only when MamaMia sets
 * shouldDespawn, and the stage summary waits until the dropped feathers are collected. Outer
 * fields such as focus, wingshield, fragile, the eggshells list and the eggshell encircle are
 * shared by the inner state classes.
 */
package com.aa.gbjam5.logic.object.boss;

import aurelienribon.tweenengine.Timeline;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenEquations;

import com.aa.gbjam5.GBJamGame;
import com.aa.gbjam5.dal.MusicLibrary;
import com.aa.gbjam5.dal.SoundLibrary;
import com.aa.gbjam5.dal.data.Difficulty;
import com.aa.gbjam5.dal.data.ach.Achievement;
import com.aa.gbjam5.logic.GBManager;
import com.aa.gbjam5.logic.Particles;
import com.aa.gbjam5.logic.WorldBounds;
import com.aa.gbjam5.logic.fsm.IdleState;
import com.aa.gbjam5.logic.fsm.JuggleState;
import com.aa.gbjam5.logic.fsm.ShotState;
import com.aa.gbjam5.logic.fsm.State;
import com.aa.gbjam5.logic.fsm.StateMachine;
import com.aa.gbjam5.logic.fsm.TimedState;
import com.aa.gbjam5.logic.map.MapSurface;
import com.aa.gbjam5.logic.object.BaseThingy;
import com.aa.gbjam5.logic.object.CollisionType;
import com.aa.gbjam5.logic.object.Player;
import com.aa.gbjam5.logic.object.attack.Laser;
import com.aa.gbjam5.logic.object.attack.Melee;
import com.aa.gbjam5.logic.object.enemy.Bushmen;
import com.aa.gbjam5.logic.object.pickup.GenericPickup;
import com.aa.gbjam5.logic.object.shield.BubbleShield;
import com.aa.gbjam5.logic.scenario.textbox.DialogueData;
import com.aa.gbjam5.logic.scenario.textbox.SpriteData;
import com.aa.gbjam5.logic.util.FancyMath;
import com.aa.tonigdx.dal.AnimationsLoader;
import com.aa.tonigdx.dal.audio.SoundFXReference;
import com.aa.tonigdx.dal.audio.SoundManager;
import com.aa.tonigdx.logic.Entity;
import com.aa.tonigdx.logic.Timer;
import com.aa.tonigdx.logic.pattern.MetaJugglerDefinition;
import com.aa.tonigdx.logic.pattern.PatternJuggler;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;

/**
 * Combines a health-based last stand with an overridden isAlive, so health reaching zero does not
 * end the fight. Only the scripted death chain does.
 */
public class BirdBoss extends BaseThingy implements Boss {

    /**
     * Drives every pattern state. It is created in onSpawn, so innerAct, damage and die need
     * onSpawn to have run first.
     */
    private StateMachine<BirdBoss> fsm;
    private GBManager gbManager;

    /**
     * Handle of the sustained laser sound started by SunRayPattern. SunRayPattern.endState stops
     * it and sets it to null, and cleanup stops it again.
     */
    private SoundFXReference laserSfx;

    /**
     * While true, innerAct skips the random drift. DeathSequence, FinalMove and Swoop set it so
     * their own movement is not disturbed.
     */
    private boolean focus;
    /**
     * reallyDead is set by a stun during SuperNova. deathSequenceInitiated makes sure the death
     * sequence is started only once after the kill is confirmed.
     */
    private boolean reallyDead, deathSequenceInitiated;
    /**
     * Set when SuperNova starts. While it is true, any stun kills the boss outright in
     * handleStunning.
     */
    private boolean fragile;
    private Encircle eggShellsEncircle;

    /**
     * Nine feathers are built up front but spawned only at the end of DeathSequence. The
     * completion predicate waits until none of them is alive.
     */
    private Array<GenericPickup> feathersToCollect = new Array<GenericPickup>();
    /**
     * Eggshells are appended by spawnEggshells. ThrowEm pops from the end, FinalMove launches
     * whatever is left, and DeathSequence bursts them one by one.
     */
    private final Array<Eggshell> eggshells = new Array<Eggshell>();
    /**
     * While true, handleReflection deflects every non-player source. DefensiveWings and SuperNova
     * turn it on.
     */
    private boolean wingshield;
    /**
     * Guards damage so FinalMove is entered at most once, even if further hits land after health
     * is already gone.
     */
    private boolean lastDitchEffort;

    /**
     * Rotated in place by a random angle every frame, so the drift direction jumps to a new random
     * heading each tick, with a fixed length of 0.1.
     */
    private final Vector2 arbitraryMovement = new Vector2(1,0);

    /**
     * Stored so that any pattern can return to the juggler when it finishes, for example
     * MovePattern with no nextPattern.
     */
    private State<BirdBoss> JUGGLE;
    private boolean shouldDespawn;

    /**
     * All nine feathers exist from construction on, so the completion predicate can check them
     * even before the death sequence spawns them.
     */
    public BirdBoss() {
        super(520, 0);
        updateFanta("phoenix", 24, 6);
        for(int i = 0; i < 9; ++i)
            feathersToCollect.add(GenericPickup.createPhoenixFeather());
    }

    @Override
    public void onSpawn(GBManager manager) {
        // Kept because state constructors and spawnEggshells spawn entities without being handed a
        // manager.
        gbManager = manager;
        // This is the same point approachTween starts from, so the entry tween begins without a
        // jump.
        setCenter(-200, 200);
        setTeam(2);
        setMaxHealthFull(BossMeta.getBossMaxHealth());
        stunAble = true;

        setFx(0.8f);
        setFy(0.8f);

        // Starts empty. BurstUp and SuperNova fill it through spawnEggshells and grow its flock
        // radius every frame.
        eggShellsEncircle = new Encircle(this, 0, 3, 0);

        hurtSound = SoundLibrary.ENEMY_HIT;
        bulletReflectSounds = SoundLibrary.REFLECT_LESS_ANNOYING;

        BubbleShield bubbleShield = new BubbleShield(this, 0);
        // The bubble shield begins destroyed. It only comes up when BurstUp or SuperNova call
        // allowRestore.
        bubbleShield.preDestroy();
        bubbleShield.bubbleAnimationSheet = AnimationsLoader.getInstance().getAnimationSheetInstance("large_bubble");
        shield = bubbleShield;
        // patterns
        {
            PatternJuggler juggler = new PatternJuggler(manager.gRand().random);

            // The three branches differ in move speed, dive speed and the wing-shield duration and
            // eggshell count: 60/4 on Normal, 50/5 on Hard, 40/6 on Insane. A difficulty that
            // matches none of them leaves the juggler without patterns.
            if(GBJamGame.gameSave.gameProfile.difficulty == Difficulty.Normal) {
                juggler.addPattern(new MovePattern(1f), 99, 100, 1, 0);
                juggler.addPattern(new MovePattern(0.5f), 2, 2, 4);
                juggler.addPattern(new SunRayPattern(240, 60, 1f), 2, 6, 2);
                juggler.addPattern(new DivePreparation(1f), 5, 6, 70, 1);
                juggler.addPattern(new DefensiveWings(60, 4), 5, 6, 9);
            }
            else if (GBJamGame.gameSave.gameProfile.difficulty == Difficulty.Hard) {
                juggler.addPattern(new MovePattern(1f), 99, 100, 1, 0);
                juggler.addPattern(new MovePattern(0.5f), 2, 2, 4);
                juggler.addPattern(new SunRayPattern(240, 60, 1f), 2, 6, 2);
                juggler.addPattern(new DivePreparation(2f), 5, 6, 70, 1);
                juggler.addPattern(new DefensiveWings(50, 5), 5, 6, 9);
            }
            else if (GBJamGame.gameSave.gameProfile.difficulty == Difficulty.Insane) {
                // Insane drops the single plain sun-ray pattern. Instead a nested juggler picks
                // between a single beam and a three-beam fan spread over 100 degrees.
                juggler.addPattern(new MovePattern(1.3f), 99, 100, 1, 0);
                juggler.addPattern(new MovePattern(0.8f), 2, 2, 4);
                juggler.addPattern(new DivePreparation(2f), 5, 6, 70, 1);
                juggler.addPattern(new DefensiveWings(40, 6), 5, 6, 9);
                // sun ray variants juggled as one meta pattern
                PatternJuggler rains = new PatternJuggler(manager.gRand().random);
                rains.addPattern(new SunRayPattern(240, 60, 1f), 0, 2, 30);
                rains.addPattern(new SunRayPattern(300, 180, 1f, 3, 100), 1, 3, 2);
                juggler.addPattern(new MetaJugglerDefinition(rains, 2, 6, 3));
            }

            fsm = new StateMachine<>(this);
            // Every pattern instance is created once here and reused on each pick, so each one
            // must reset its own per-run state in startState or initState.
            State<BirdBoss> s = JUGGLE = new JuggleState<>(BossMeta.getTimeBetweenPatterns(), juggler);
            fsm.changeState(manager, s);
        }
    }

    @Override
    public void innerAct(GBManager manager, float deltatime) {
        super.innerAct(manager, deltatime);
        // Drift speed is added every frame whenever the boss is not focused, so it wanders a
        // little even between patterns.
        if(!focus) {
            addSpeed(arbitraryMovement.rotateDeg(manager.gRand().random(0, 360)).setLength(0.1f), deltatime);
        }

        // Retried each frame until BossMeta.confirmBossKill accepts the kill. Only then does the
        // death sequence start, and deathSequenceInitiated stops it from restarting.
        if(reallyDead && !deathSequenceInitiated) {
            if (BossMeta.confirmBossKill(manager, this, MusicLibrary.BOSS_1_OUTRO_MUSIC, true)) {
                deathSequenceInitiated = true;
                fsm.changeState(manager, new DeathSequence());
            }
        }

        // Patterns and the eggshell orbit only advance while the boss is active.
        if(isActive()) {
            fsm.act(manager);
            eggShellsEncircle.act(manager);
        }

        // The cast relies on the BubbleShield assigned in onSpawn. The bubble is turned every
        // frame to match the boss, for example while SunRayPattern rotates toward its aim.
        BubbleShield bubbleShield = (BubbleShield) shield;
        bubbleShield.setRotation(getRotation());
    }

    @Override
    public void damage(GBManager manager, BaseThingy source, float damage) {
        super.damage(manager, source, damage);
        // super.isAlive is used here because this class's isAlive only reports shouldDespawn. It
        // is the base check that tells whether health is gone.
        if(!super.isAlive()) {

            if(!lastDitchEffort) {
                lastDitchEffort = true;
                // The first hit that empties health redirects the machine to FinalMove, whatever
                // pattern was running. Later hits are ignored by the lastDitchEffort flag.
                fsm.changeState(gbManager, new FinalMove());
            }
        }
    }

    @Override
    public boolean isAlive() {
        // Tied to the end of MamaMia rather than to health, so the boss stays in play through
        // FinalMove, SuperNova and the death animation.
        return !shouldDespawn;
    }

    @Override
    public void die(GBManager manager) {
        super.die(manager);
        Particles.bossExplode(manager, this);
        // Ends the current state so its endState cleanup runs, such as removing lasers and color
        // layers.
        fsm.endCurrentState(manager);

    }

    @Override
    public void startBossMusic() {
        BossMeta.changeMusic(MusicLibrary.BOSS_1_INTRO_MUSIC, MusicLibrary.BOSS_1_MUSIC);
    }

    @Override
    public Timeline approachTween(GBManager manager) {
        Vector2 center = manager.getCenterOfGameArea();
        // Starts at (-200, 200), then pushes two parallel tweens toward the center of the game
        // area. The first targets center.x over 120 with a quadratic ease-out, the second targets
        // center.y over 120 with an elastic ease-out.
        return Timeline.createSequence()
                .push(Tween.set(this, 3).target(-200, 200))
                .beginParallel()
                .push(Tween.to(this, 1, 2*60f).target(center.x).ease(TweenEquations.easeOutQuad))
                .push(Tween.to(this, 2, 1*120f).target(center.y).ease(TweenEquations.easeOutElastic))
                .end();
    }

    @Override
    public boolean isBossDefeated() {
        // Goes through the overridden isAlive, so it becomes true only after MamaMia has run out.
        return !this.isAlive();
    }

    @Override
    public BossCompletionPredicate getBossCompletionPredicate() {
        return new BossCompletionPredicate() {
            @Override
            public boolean readyToShowSummaryTable() {
                // True once every feather has been collected.
                for(GenericPickup e : feathersToCollect) {
                    if(e.isAlive()) {
                        return false;
                    }
                }
                return true;
            }

            @Override
            public boolean isStageFullyFinished() {
                // The boss has a single phase and no successor, so the stage ends with it.
                return true;
            }
        };
    }

    @Override
    public DialogueData getDialogueData() {
        DialogueData data = BossMeta.createDialogueData("stage.1.boss");
        data.icon = new SpriteData("wanted1", "screee");
        data.iconFinished = new SpriteData("wanted1", "default");
        data.sounds = SoundLibrary.BIRDBOSS_TALK;
        data.maintainScreenshake = 4;
        return data;
    }

    @Override
    public int getPhaseCount() {
        return 1;
    }

    @Override
    public BaseThingy getSuccessor() {
        return null;
    }

    @Override
    public void cleanup(GBManager manager) {
        // Stops a sustained laser sound that may still be registered, for example if the boss is
        // cleaned up in the middle of a sun ray.
        manager.stopAndForgetLongRunningSFX(laserSfx);
        super.cleanup(manager);
    }

    private void spawnEggshells(int amount) {
        // Only the orbit is cleared. The eggshells list keeps any shells left from earlier waves,
        // and new ones are appended after them.
        eggShellsEncircle.clear();
        for(int i = 0; i < amount; ++i) {
            Eggshell eggshell = new Eggshell(this);
            // Each shell starts on the boss center. The orbit's radius is then grown from zero by
            // the calling state, so the shells spread outward.
            eggshell.setCenter(getCenter());
            gbManager.spawnEntity(eggshell);
            eggshells.add(eggshell);
            eggShellsEncircle.acceptAsChild(eggshell);
        }
    }

    public Encircle getEggShellsEncircle() {
        return eggShellsEncircle;
    }

    @Override
    public void handleStunning(GBManager manager, BaseThingy source, float stunDuration, BaseThingy stunningAttack) {
        // Reached only after SuperNova has set fragile. The stun becomes the killing blow: health
        // goes to zero and the burst animation plays. innerAct then picks up reallyDead and starts
        // the death sequence.
        if(fragile) {
            reallyDead = true;
            setHealth(0f);
            getAnimationSheet().setCurrentAnimation("burst");
        }
        super.handleStunning(manager, source, stunDuration, stunningAttack);
        // Applied after the base stun handling so that a killing stun always lasts 2, whatever
        // duration the attack asked for.
        if(reallyDead)
            this.stunDuration = 2f;
    }

    @Override
    public CollisionType handleReflection(GBManager manager, BaseThingy source) {
        // Players fall through to the base handling. Every other source hitting the raised wings
        // is reflected, with two puffs of dust at -70 and +70 degrees.
        if(wingshield && !(source instanceof Player)) {
            // Points from the boss center toward the source. It is then scaled to just inside the
            // boss radius to place the dust on the boss's edge.
            Vector2 deflectionVector = source.getCenter().sub(getCenter());

            Particles.spawnReflectionDust(manager, getCenter().add(deflectionVector.setLength(getRadius() - 1f)),
                    deflectionVector.nor(),
                    -70);

            Particles.spawnReflectionDust(manager, getCenter().add(deflectionVector.setLength(getRadius() - 1f)),
                    deflectionVector.nor(),
                    70); // todo particles for collisions vs reflections

            return CollisionType.REFLECTED;
        }
        return super.handleReflection(manager, source);
    }

    /*
     *  States
     */

    private class DivePreparation extends MovePattern {
        /**
         * Distance from the player's surface at which the dive starts. It is fixed at 30 in the
         * constructor.
         */
        private final float distance;

        private DivePreparation(float moveSpeed) {
            super(moveSpeed);
            // Stops closer than the default 20, so the boss settles near its dive point before the
            // dive starts.
            minDist = 7;
            distance = 30f;
            // Always chains into a dive lasting 60, which ends in a Swoop and then returns to the
            // middle.
            nextPattern = new PhoenixDive(60f);
        }

        @Override
        public void updateTarget(Vector2 target, GBManager manager) {
            Player player = manager.findPlayer();
            if(player != null) {
                // Pushes the player's center up to 999 units off in each axis. Projecting that
                // onto the player's nearest surface then gives a random spot along that surface,
                // 30 units out, instead of one directly above the player.
                player.getCenterReuse(target).add(manager.gRand().random(-999f, 999f), manager.gRand().random(-999f, 999f));
                MapSurface playerSurface = player.closestSurface(manager);
                playerSurface.positionOnSurface(target, distance);
            }
        }

        @Override
        public void endState(GBManager manager, BirdBoss source) {
            super.endState(manager, source);
            // Halves the values read by getSx and getSy as the boss leaves the approach and enters
            // the dive.
            setSx(getSx()*0.5f);
            setSy(getSy()*0.5f);
        }
    }

    private class MovePattern extends State<BirdBoss> {

        private final float moveSpeed;
        /**
         * If this is null, reaching the target returns to JUGGLE. Subclasses set it to chain a
         * follow-up state.
         */
        State<BirdBoss> nextPattern;
        /**
         * Arrival radius: the pattern ends once the boss center is closer than this to the target.
         */
        float minDist = 20f;
        private final Vector2 target = new Vector2();

        private MovePattern(float moveSpeed) {
            this.moveSpeed = moveSpeed;
        }

        @Override
        public void startState(GBManager manager, BirdBoss source) {
            // A new target is picked each time the state starts, because the same instance is
            // reused across juggler picks.
            updateTarget(target, manager);
        }

        public void updateTarget(Vector2 target, GBManager manager) {
           WorldBounds worldBounds = manager.getWorldBounds();
           // A random point within a quarter of the world width and height around the origin. With
           // a width of 160, for example, x falls in -40 to 40.
           target.set(0,0).add(manager.gRand().random(-worldBounds.getWidth() /4, worldBounds.getWidth() /4), manager.gRand().random(-worldBounds.getHeight() /4, worldBounds.getHeight() /4));
        }

        @Override
        public State<BirdBoss> actState(GBManager manager, BirdBoss source) {
            // Adds a constant-length push toward the target every frame instead of moving straight
            // to it, so the boss eases in while its drift still applies.
            source.addSpeed(target.cpy().sub(source.getCenter()).setLength(moveSpeed), manager.deltatime);
            Player player = manager.findPlayer();
            if (player != null) {
                // Flips the boss to face the player while it moves.
                setFlipX(player.getX() < source.getX());
            }
            if(target.dst(source.getCenter()) < minDist) {
                if(nextPattern != null)
                    return nextPattern;
                else
                    return JUGGLE;
            }
            return null;
        }

        @Override
        public void endState(GBManager manager, BirdBoss source) {

        }
    }

    public class ThrowEm extends ShotState<BirdBoss> {
        /**
         * One offset per throw along the surface, cycled in order: throw 1 uses -75 and throw 7
         * wraps back to -75.
         */
        float[] offsets = new float[]{-75, 50, -32, 12, 130, -160};
        float shotDelay;
        float idleAfterwards;

        /**
         * MoveToGoodShotLocation passes its eggshell count as shots, so each throw pops one shell
         * spawned by the preceding BurstUp.
         */
        public ThrowEm(int shots, float firePeriod, float shotDelay, float idleAfterwards) {
            super(shots, firePeriod, false);
            this.shotDelay = shotDelay;
            this.idleAfterwards = idleAfterwards;
        }

        @Override
        public void startState(GBManager manager, BirdBoss source) {
            source.getAnimationSheet().setCurrentAnimation("default");
            super.startState(manager, source);
        }

        @Override
        public void shootBullet(GBManager manager, BirdBoss source) {
            // Takes the most recently spawned shell, because pop removes from the end of the list.
            Eggshell eggshell = eggshells.pop();
            // Used as the aim point when there is no player. Otherwise it is overwritten with the
            // player's center.
            Vector2 target = new Vector2(10, 0);
            Entity player = manager.findPlayer();
            if(player != null)
                player.getCenterReuse(target);
            // getBulletCounter is taken to count from 1 here, because one is subtracted before
            // wrapping into the offsets array.
            float offset = offsets[((super.getBulletCounter() - 1)) % offsets.length];

            // Snaps the aim point onto the boss's nearest surface, then slides it along by the
            // offset, so shells land spread out around the player's position.
            MapSurface surface = source.closestSurface(manager);
            surface.positionOnSurface(target, 0);
            surface.moveAlongSurface(target, offset, 0f);
            eggshell.activateAttack(manager, target, shotDelay);
        }

        @Override
        public State<BirdBoss> finishedShooting(GBManager manager, BirdBoss source) {
            // After the last throw the boss idles for the difficulty-based time before returning
            // to the juggler.
            return new IdleState<BirdBoss>(idleAfterwards, JUGGLE);
        }

        @Override
        public void endState(GBManager manager, BirdBoss source) {

        }
    }

    public class BurstUp extends TimedState<BirdBoss> {

        private float eggRadius;
        /**
         * At one unit of radius per unit of time, the orbit reaches its final 24 after 24 time
         * units. That fits inside the 30 that DefensiveWings gives this state.
         */
        private final float radiusGrowth = 1f;
        private final float finalRadius = 24f;
        private final MoveToGoodShotLocation moveToShot;
        private final int eggShellCount;

        public BurstUp(float  duration, int eggShellCount) {
            super(duration);
            // Normal keeps a throw period of 10, a shell delay of 120 and an idle of 120. Hard
            // shortens the period to 5 and the idle to 60, and Insane also halves the shell delay
            // to 60 and idles only 30.
            float delay = 10;
            float shotDelay = 120f;
            float idle = 120;

            switch (GBJamGame.gameSave.gameProfile.difficulty) {
                case Normal:
                    break;
                case Hard:
                    delay = 5;
                    idle = 60f;
                    break;
                case Insane:
                    delay = 5;
                    shotDelay = 60f;
                    idle = 30;
                    break;
            }

            // Built once here and reused each time BurstUp ends, so the whole chain down to
            // ThrowEm shares instances across uses.
            moveToShot = new MoveToGoodShotLocation(1f, eggShellCount, delay, shotDelay, idle);
            this.eggShellCount = eggShellCount;
        }

        @Override
        public void initState(GBManager manager, BirdBoss source) {
            source.getAnimationSheet().setCurrentAnimation("burst");
            SoundManager.play(SoundLibrary.BIRDBOSS_WINGSHIELD_BURST);
            spawnEggshells(eggShellCount);
            eggRadius = 0f;
            eggShellsEncircle.setFlockRadius(eggRadius);

            // Lets the bubble shield come back while the shells are out.
            shield.allowRestore(manager);
        }

        @Override
        public State<BirdBoss> actState(GBManager manager, BirdBoss source) {
            // Grows the orbit each frame and clamps it at finalRadius.
            eggRadius += manager.deltatime * radiusGrowth;
            if(eggRadius > finalRadius)
                eggRadius = finalRadius;
            eggShellsEncircle.setFlockRadius(eggRadius);
            return super.actState(manager, source);
        }

        @Override
        public State<BirdBoss> timerOver(GBManager manager, BirdBoss source) {
            return moveToShot;
        }

        @Override
        public void endState(GBManager manager, BirdBoss source) {

        }
    }

    private class MoveToGoodShotLocation extends MovePattern {

        private MoveToGoodShotLocation(float moveSpeed, int amount, float delay, float shotDelay, float idle) {
            super(moveSpeed);
            nextPattern = new ThrowEm(amount, delay, shotDelay, idle);
        }

        @Override
        public void updateTarget(Vector2 target, GBManager manager) {
            super.updateTarget(target, manager);
            // Pulls the random target to 40 percent, so throws start from nearer the middle:
            // within a tenth of the world width instead of a quarter.
            target.scl(0.4f);
        }
    }

    private class DeathSequence extends TimedState<BirdBoss> {

        private int featherIndex;
        /**
         * Fires every 12 time units. Over the 300-unit sequence that is about 25 explosions, and
         * each one also bursts the next remaining shell.
         */
        private Timer explosionTimer = new Timer(12, false);

        public DeathSequence() {
            super(300);
        }

        @Override
        public void initState(GBManager manager, BirdBoss source) {
            Entity player = manager.findPlayer();

            if(player != null) {
                // Faces the boss along the angle of the player's position vector, turned by 90
                // degrees.
                source.setRotation(player.getCenter().angleDeg() + 90);
            }

            featherIndex = 0;
            focus = true;

            // If any Bushmen entity is still present when the boss dies, the penguin achievement
            // is unlocked. The loop stops at the first one found.
            for(Entity e : manager.getEntities()) {
                if(e instanceof Bushmen) {
                    GBJamGame.unlockAchievement(Achievement.PENGUIN_FRIEND, true);
                    break;
                }
            }
        }

        @Override
        public State<BirdBoss> actState(GBManager manager, BirdBoss source) {
            if(explosionTimer.advanceAndCheckTimer(manager.deltatime)) {
                explosionTimer.reduceTimerOnce();
                Particles.createExplosion(manager, source.getCenter().add(MathUtils.random(-16, 16), MathUtils.random(-16, 16)), 0f, "default");
                manager.getScreenShake().shakeScreen(4);
                // Each explosion snaps the boss to a random spot within 10 of the origin and kicks
                // it outward. This makes it jitter about the center.
                setCenter(MathUtils.random(-10f, 10f), MathUtils.random(-10f, 10f));
                addSpeed(getCenter().rotateDeg(MathUtils.random(-30, 30f)).nor());
                SoundManager.play(SoundLibrary.ENEMY_EXPLODE);

                if(featherIndex < eggshells.size) {
                    // Bursts shells in list order, one per explosion, until the list runs out.
                    eggshells.get(featherIndex).setHealth(-1f);
                    featherIndex++;
                }
            }

            // A steady pull back toward the origin every frame keeps the jitter around the center.
            addSpeed(getCenter(), -0.5f);

            return super.actState(manager, source);
        }

        @Override
        public State<BirdBoss> timerOver(GBManager manager, BirdBoss source) {
            return new MamaMia();
        }

        @Override
        public void endState(GBManager manager, BirdBoss source) {
            Vector2 dir = new Vector2(0, 1);
            int amt = feathersToCollect.size;
            // The spread angle between feathers uses amt - 1 gaps. With 9 feathers that is 45
            // degrees, so feather 0 and feather 8 both fly straight up, at speeds 1.5 and 2.3,
            // since each later feather is 0.1 faster.
            float part = 360f/(amt-1);
            for(int i = 0; i < amt; ++i) {
                GenericPickup feather = feathersToCollect.get(i);
                feather.setCenter(source.getCenter());
                feather.setSpeed(dir, 1.5f + i * 0.1f);
                // Each feather gets a gravity pull and 0.96 friction, so it flies out and then
                // settles where the player can reach it.
                feather.setGravity(upVector(), -0.02f);
                feather.setFx(0.96f);
                feather.setFy(0.96f);
                manager.spawnEntity(feather);
                dir.rotateDeg(part);
            }

            source.getAnimationSheet().setCurrentAnimationFollowupLoop("gerupft", null);
            Particles.bossExplode(manager, source);
        }
    }

    private class MamaMia extends TimedState<BirdBoss> {

        public MamaMia() {
            super(240);
        }

        @Override
        public void initState(GBManager manager, BirdBoss target) {
            SoundManager.play(SoundLibrary.BIRDBOSS_DEATH);
            // Launches the boss along upVector at speed 2 with gravity -0.03 and little friction,
            // so it flies off for the 240-unit duration.
            target.setSpeed(upVector(), 2f);
            target.setGravity(upVector(), -0.03f);
            target.setFx(0.99f);
            target.setFy(0.99f);
            // No more stuns, so handleStunning cannot run the kill logic again during the exit.
            target.stunAble = false;
        }

        @Override
        public State<BirdBoss> timerOver(GBManager manager, BirdBoss target) {
            // Flips the overridden isAlive to false. That is what isBossDefeated and the rest of
            // the game treat as the boss being gone.
            BirdBoss.this.shouldDespawn = true;
            return null;
        }

        @Override
        public void endState(GBManager manager, BirdBoss target) {

        }
    }

    private class FinalMove extends MovePattern {
        private FinalMove() {
            // Very slow approach of 0.04 with a 4-unit arrival radius, so the boss crawls almost
            // exactly to the origin before SuperNova.
            super(0.04f);
            this.nextPattern = new SuperNova();
            minDist = 4f;
            // Set in the constructor, which runs from damage, so drift stops right away.
            focus = true;
        }

        @Override
        public void startState(GBManager manager, BirdBoss source) {
            // Every shell still held is sent at its own nearest surface point with a delay of 120,
            // so leftover shells from earlier waves are spent here too.
            for(Eggshell e : eggshells) {
                MapSurface mapSurface = e.closestSurface(manager);
                Vector2 target = mapSurface.positionOnSurface(e.getCenter(), 0);
                e.activateAttack(manager, target, 120);
            }
            super.startState(manager, source);
        }

        @Override
        public void updateTarget(Vector2 target, GBManager manager) {
            // Always the origin: the last stand happens in the middle of the arena.
            target.setZero();
        }
    }

    private class SuperNova extends State<BirdBoss> {

        private float eggShellRadius;
        private final float radiusGrowth = 0.5f;
        private final float finalRadius = 29f;
        /**
         * Heals 20 every 50 time units for as long as the state runs. The fight can only end by
         * stunning the boss while fragile is set.
         */
        private final float healAmount = 20f;
        private final Timer healRate = new Timer(50, false);
        private final Timer tickTimer = new Timer(1f, false);
        private final Array<Laser> lasers = new Array<Laser>();
        /**
         * After 180 time units the lasers stop charging and start burning. This timer is never
         * reduced, so it stays expired and burning continues every frame after.
         */
        private final Timer laserChargeTimer = new Timer(180, false);
        /**
         * While burning, fire is dropped at each laser's end point every 6 time units.
         */
        private final Timer burnTimer = new Timer(6, false);

        private SuperNova() {

        }

        @Override
        public void startState(GBManager manager, BirdBoss source) {
            manager.getColorDynamizer().setColorLayer(2, 63, 64, 30f);
            getAnimationSheet().setCurrentAnimation("shield", true);
            wingshield = true;

            switch (GBJamGame.gameSave.gameProfile.difficulty) {
                case Normal:
                    // Shell count and orbit speed rise with difficulty: 6 at speed 5, 7 at 6, and
                    // 8 at 7.
                    spawnEggshells(6);
                    eggShellsEncircle.setFlockRotateSpeed(5f);
                    break;
                case Hard:
                    spawnEggshells(7);
                    eggShellsEncircle.setFlockRotateSpeed(6f);
                    break;
                case Insane:
                    spawnEggshells(8);
                    eggShellsEncircle.setFlockRotateSpeed(7f);
                    break;
            }

            eggShellRadius = 0f;
            eggShellsEncircle.setFlockRadius(eggShellRadius);
            shield.allowRestore(manager);

            // A stun can land a hit that took health below zero. Clamping it back to zero keeps
            // the healing starting from a valid value.
            if(getHealth() < 0) // in case overkill after stun
                setHealth(0);

            SoundManager.play(SoundLibrary.BIRDBOSS_SUN);

            if(GBJamGame.gameSave.gameProfile.difficulty.isHigherOrEquals(Difficulty.Hard)) {
                // From Hard upward, two lasers are attached on opposite sides at 12 units. They
                // follow the shell orbit's rotation.
                for(int i = 0; i < 2; ++i) {
                    Laser laser = new Laser("laser", source);
                    laser.positionRelativeTo(manager, source, 12, eggShellsEncircle.getFlockRotation() + i*180);
                    manager.spawnEntity(laser);
                    lasers.add(laser);
                }
            }

            // Arms the stun kill in handleStunning and makes sure the boss can be stunned.
            fragile = true;
            stunAble = true;
        }

        @Override
        public State<BirdBoss> actState(GBManager manager, BirdBoss source) {

            if(healRate.advanceAndCheckTimer(manager.deltatime)) {
                healRate.reduceTimerOnce();
                source.heal(healAmount);
            }

            if(tickTimer.advanceAndCheckTimer(manager.deltatime)) {
                tickTimer.reduceTimerOnce();
                Particles.spawnLaserParticle(manager, source.getCenter(), true, 25, true, true);
            }

            if(laserChargeTimer.advanceAndCheckTimer(manager.deltatime)) {
                // Once charged, the orbit slows to speed 1, which makes the laser sweep slower.
                eggShellsEncircle.setFlockRotateSpeed(1f);
                for(Laser e : lasers) {
                   e.setCharging(false);
                }

                if(burnTimer.advanceAndCheckTimer(manager.deltatime)) {
                    burnTimer.reduceTimerOnce();

                    for(Laser laser : lasers) {
                        Vector2 hitTarget = laser.getEndPoint();
                        Melee melee = Melee.createFire(BirdBoss.this, 120f);
                        melee.setSoulbound(BirdBoss.this);
                        melee.setCenter(hitTarget);
                        melee.alignToClosestSurface(manager);
                        manager.spawnEntity(melee);
                    }
                }
            }

            // The lasers list holds either none or exactly two, so the fixed count of 2 matches.
            // Each frame both are placed back on opposite sides of the turning orbit.
            if(!lasers.isEmpty()) {
                for(int i = 0; i < 2; ++i) {
                    Laser laser = lasers.get(i);
                    laser.positionRelativeTo(manager, source, 12, eggShellsEncircle.getFlockRotation() + i*180);
                }
            }

            eggShellRadius += manager.deltatime * radiusGrowth;
            if(eggShellRadius > finalRadius)
                eggShellRadius = finalRadius;
            eggShellsEncircle.setFlockRadius(eggShellRadius);

            // Nudges the boss 0.125 toward the origin every frame, keeping it centered.
            source.addPosition(source.getCenter().nor(), -0.125f);
            // Never ends by itself. Only a state change from outside, such as the death sequence
            // after a stun, leaves SuperNova.
            return null;
        }

        @Override
        public void endState(GBManager manager, BirdBoss source) {
            // A TTL of zero removes the lasers. The red color layer then fades out over 30.
            for(Laser laser : lasers)
                laser.setTtl(0);
            manager.getColorDynamizer().clearColorLayer(2, 30f);
        }
    }

    private class SunRayPattern extends TimedState<BirdBoss> {

        private Vector2 aim;
        private boolean laserCharging;

        private final Timer burnTimer = new Timer(6, false);

        /**
         * Start and end color indices for the screen color layer. It fades over the first quarter
         * of the duration.
         */
        private final Integer laserFull = 25;
        private final Integer laserEmpty = 26;

        private final Timer tickTimer = new Timer(1f, false);
        private final float windup;
        private final float spread;
        private final float rotationSpeed;
        private final Laser[] lasers;
        private float rotationMove;

        public SunRayPattern(float duration, float windup, float rotationSpeed) {
            // The single-beam form: one laser, no spread.
            this(duration, windup, rotationSpeed, 1, 0f);
        }

        public SunRayPattern(float duration, float windup, float rotationSpeed, int laserAmount, float spread) {
            super(duration);
            this.windup = windup;
            this.spread = spread;
            this.rotationSpeed = rotationSpeed;
            // rotationMove starts with the speed's magnitude, and initState gives it a random
            // sign. Because initState multiplies in place, the sign carries over between reuses of
            // the same instance.
            this.rotationMove = rotationSpeed;
            lasers = new Laser[laserAmount];

        }

        @Override
        public void initState(GBManager manager, BirdBoss source) {
            rotationMove *= manager.gRand().randomSign();
            Entity player = manager.findPlayer();
            aim = new Vector2(1f, 0f);
            if (player != null) {
                player.getCenterReuse(aim).sub(source.getCenter());
                // The aim starts offset from the player by 20 degrees against the sweep direction.
                // With speed 1 and a positive sign, for example, the beam starts 20 degrees
                // clockwise of the player.
                aim.rotateDeg(rotationMove * -20f);
            }

            for(int i = 0; i < lasers.length; ++i) {
                Laser laser = new Laser("laser", source);
                lasers[i] = laser;
                manager.spawnEntity(laser);
            }

            updateLaser(manager, source);
            SoundManager.play(SoundLibrary.BIRDBOSS_LASER_CHARGE);
            source.getAnimationSheet().setCurrentAnimation("laser");
            setFlipX(false);
            // The flash color layer fades over the first quarter of this state's duration, for
            // example 60 of a 240 duration.
            manager.getColorDynamizer().setColorLayer(2, laserFull, laserEmpty, getTimer().getDuration() * 0.25f);
            laserCharging = true;
            // Resets the burn cadence so each use of the pattern starts burning on the same
            // schedule.
            burnTimer.resetTimer();
        }

        @Override
        public State<BirdBoss> timerOver(GBManager manager, BirdBoss source) {
            return JUGGLE;
        }

        @Override
        public State<BirdBoss> actState(GBManager manager, BirdBoss source) {
            State<BirdBoss> state = super.actState(manager, source);

            // Once the timer's progress reaches windup, the charge ends. The sweep direction is
            // chosen once, the beams go live, and the aim starts rotating.
            if(getTimer().getTimeProgress() >= windup) {
                if(laserCharging) {
                    laserCharging = false;
                    laserSfx = SoundManager.playWithCallback(SoundLibrary.BIRDBOSS_LASER_SUSTAIN);

                    Entity player = manager.findPlayer();
                    if(player != null) {
                        // The sign of the angle between the player direction and the aim picks the
                        // sweep direction. A positive angle makes the beam rotate negatively,
                        // otherwise positively, so the sweep turns toward the player.
                        float dif = player.getCenter().sub(getCenter()).angle(aim);
                        if(dif > 0)
                            this.rotationMove = -rotationSpeed;
                        else
                            this.rotationMove = rotationSpeed;
                    }
                }

                for(Laser laser : lasers) {
                    laser.setCharging(false);
                }
                // The sweep rate is rotationMove degrees per time unit, so speed 1 over 180 units
                // after a windup of 60 turns about 180 degrees.
                aim.rotateDeg(rotationMove * manager.deltatime);
            }
            else {
                if(tickTimer.advanceAndCheckTimer(manager.deltatime)) {
                    tickTimer.reduceTimerOnce();
                    // While charging, a particle is spawned at the first laser every time unit.
                    Particles.spawnLaserParticle(manager, lasers[0].getCenter(), true, 15, false, false);
                }
            }

            updateLaser(manager, source);

            if(!laserCharging) {
                if (burnTimer.advanceAndCheckTimer(manager.deltatime)) {
                    burnTimer.reduceTimerOnce();

                    for (Laser laser : lasers) {
                        Vector2 hitTarget = laser.getEndPoint();
                        Melee melee = Melee.createFire(BirdBoss.this, 300f);
                        melee.setSoulbound(BirdBoss.this);
                        melee.setCenter(hitTarget);
                        melee.alignToClosestSurface(manager);
                        manager.spawnEntity(melee);
                    }
                }
            }
            // Returns the result computed at the start, so the frame that ends the timer still
            // updates the lasers and burns before leaving.
            return state;
        }

        private void updateLaser(GBManager manager, BirdBoss source) {
            // The boss faces the aim, and is mirrored vertically when facing left (between 90 and
            // 270 degrees) so the sprite is not upside down.
            source.setRotation(aim.angleDeg());
            source.setFlipY(source.getRotation() < 270 && source.getRotation() > 90);

            // Beams are spread evenly from -spread/2 to +spread/2. For three lasers with spread
            // 100 the angles are -50, 0 and +50.
            float angle = -spread/2;
            for(Laser laser : lasers) {
                // Each laser starts 9 units ahead of the boss along its rotation.
                laser.setCenter(source.getCenter().add(new Vector2(9, 0).rotateDeg(source.getRotation())));
                laser.setFireDirection(manager, aim.cpy().rotateDeg(angle));
                angle += spread/(lasers.length - 1);
            }
        }

        @Override
        public void endState(GBManager manager, BirdBoss source) {
            source.setRotation(0);
            // Lasers are killed and marked dead so none are left over when the pattern returns to
            // the juggler.
            for(Laser laser : lasers) {
                manager.killEntity(laser, false);
                laser.setHealth(-1);
            }
            getAnimationSheet().setCurrentAnimation("default");
            source.setFlipY(false);
            manager.getColorDynamizer().clearColorLayer(2, 5f);
            manager.stopAndForgetLongRunningSFX(laserSfx);
            // Cleared after stopping, so cleanup does not act on a sound that was already stopped.
            laserSfx = null;
        }
    }

    public class DefensiveWings extends TimedState<BirdBoss> {

        private final BurstUp burstUp;

        public DefensiveWings(float duration, int amountOfEggshells) {
            super(duration);
            // Always followed by a 30-unit BurstUp that throws this many shells, and the wings
            // reflect until then.
            burstUp = new BurstUp(30, amountOfEggshells);
        }

        @Override
        public void initState(GBManager manager, BirdBoss source) {
            getAnimationSheet().setCurrentAnimation("shield", true);
            wingshield = true;
            SoundManager.play(SoundLibrary.BIRDBOSS_WINGSHIELD_START);
        }

        @Override
        public State<BirdBoss> timerOver(GBManager manager, BirdBoss source) {
            return burstUp;
        }

        @Override
        public void endState(GBManager manager, BirdBoss source) {
            // The wings drop when the shield phase ends, before the shells burst out.
            wingshield = false;
        }
    }

    private class Swoop extends State<BirdBoss> {

        /**
         * After the swoop the boss returns to a random middle point. Its nextPattern is null, so
         * it then goes back to the juggler.
         */
        private final MovePattern moveBackToMiddle = new MovePattern(1f);
        private SwoopData swoopData;
        /**
         * The freeze-frame effect is triggered every 2 time units during the swoop.
         */
        Timer tickTimer = new Timer(2, false);

        public Swoop(SwoopData swoopData) {
            this.swoopData = swoopData;
        }

        @Override
        public void startState(GBManager manager, BirdBoss source) {
            source.getAnimationSheet().setCurrentAnimation("swoop");
            SoundManager.play(SoundLibrary.BIRDBOSS_DIVE_ATTACK);
            // Contact damage is only on while swooping. endState sets it back to zero.
            setContactDamage(1);
            setFlipX(false);
            focus = true;
            // Rewinds the path that PhoenixDive previewed, so the real swoop starts from the same
            // start point and timer.
            swoopData.reset();
            source.setCenter(swoopData.currentPosition);
        }

        @Override
        public State<BirdBoss> actState(GBManager manager, BirdBoss source) {

            if(tickTimer.advanceAndCheckTimer(manager.deltatime)) {
                tickTimer.reduceTimerOnce();
                Particles.freezeFrame(manager, source, 30f);
            }

            swoopData.step(manager.deltatime);

            source.setCenter(swoopData.currentPosition);
            // The boss is rotated to its momentary heading along the curve.
            source.setRotation(swoopData.movementVector.angleDeg());

            // The swoop lasts as long as the 68-unit chase timer advanced by step.
            if(swoopData.chaseDuration.checkTimer())
                return moveBackToMiddle;
            return null;
        }

        @Override
        public void endState(GBManager manager, BirdBoss source) {
            getAnimationSheet().setCurrentAnimation("default");
            setContactDamage(0);
            focus = false;
        }
    }

    private class PhoenixDive extends TimedState<BirdBoss> {

        private SwoopData swoopData = new SwoopData();
        public PhoenixDive(float duration) {
            super(duration);
        }

        @Override
        public void initState(GBManager manager, BirdBoss source) {
            source.getAnimationSheet().setCurrentAnimation("krah");
            manager.getScreenShake().shakeScreen(3);
            SoundManager.play(SoundLibrary.SCREEE_OF_FREEDOMS);
            // The sound-wave direction follows the boss's horizontal facing.
            Vector2 directionHint = new Vector2(isFlipX() ? -1 : 1, 1f);
            Particles.spawnSoundWaveParticles(manager, source, source.getCenter().add(isFlipX() ? -5 : 5 , 6), directionHint);

            swoopData.init(manager, source);

            // Runs the whole path ahead of time with a step of one per time unit and draws a dive
            // indicator from the fourth step on. This previews where the swoop will go. Swoop
            // later calls reset, so the preview does not use up the real path.
            for(int i = 0; i < swoopData.chaseDuration.getDuration(); ++i) {
                swoopData.step(1f);
                if(i > 2) {
                    Particles.birdDiveIndicator(manager, swoopData.currentPosition, swoopData.movementVector, i);
                }
            }
        }

        @Override
        public State<BirdBoss> timerOver(GBManager manager, BirdBoss source) {
            return new Swoop(swoopData);
        }

        @Override
        public void endState(GBManager manager, BirdBoss source) {

        }
    }

    private static class SwoopData {
        /**
         * +1 or -1, depending on whether the player lies forward or backward along the boss's
         * nearest surface. It sets the swoop's side and curve direction.
         */
        private float approachSide;

        private float progress;
        private final Vector2 target = new Vector2(), outerTarget = new Vector2();
        private final Timer chaseDuration = new Timer(68, false);
        private final Vector2 swoopDir = new Vector2();
        private final Vector2 swoopDirPerpendicular = new Vector2();

        private final Vector2 startPosition = new Vector2();
        private final Vector2 currentPosition = new Vector2();
        private final Vector2 movementVector = new Vector2();

        /**
         * How fast progress grows per time unit. The path's phase and the switch to the return
         * amplitude both depend on progress.
         */
        private float sinFrequency = 0.05235988f;
        private float primaryAmplitude = 4.3f;
        private float primaryAmplitudeReturn = 4.7f;
        private float secondaryAmplitude = 3.2f;

        public void init(GBManager manager, BirdBoss source) {

            source.getCenterReuse(startPosition);

            Player player = manager.findPlayer();
            if(player != null) {
                player.getCenterReuse(target);
                MapSurface surface = source.closestSurface(manager);

                // The sign of the dot product between the surface direction and the vector from
                // boss to player picks the side to approach from.
                approachSide = surface.getSurfaceAlong(source.getCenter()).dot(target.cpy().sub(source.getCenter())) > 0 ? 1 : -1;

                source.getCenterReuse(outerTarget);
                surface.positionOnSurface(outerTarget, 0f);
                // The outer target lies 160 units along the surface on the player's side. The
                // start point is lifted 30 units off the surface.
                surface.moveAlongSurface(outerTarget, approachSide * 160f, 0);
                surface.positionOnSurface(startPosition, 30f);
            }
            else {
                // With no player, approachSide keeps its previous value and the swoop aims at the
                // point (1, 0).
                outerTarget.set(1,0);
            }

            swoopDir.set(outerTarget).sub(source.getCenter()).nor();
            // Perpendicular to the swoop direction, turned by approachSide. The side curve mirrors
            // with the approach side.
            swoopDirPerpendicular.set(swoopDir).rotate90((int) approachSide);
            reset();
        }

        public void reset() {
            progress = 0;
            chaseDuration.resetTimer();
            currentPosition.set(startPosition);
            movementVector.setZero();
        }

        public void step(float deltatime) {
            progress += sinFrequency * deltatime;

            // not exactly the real nature of analytic derivation, but works good enough for all my purposes
            movementVector.setZero();
            // Speed along the swoop direction follows cos(progress): forward at first, then
            // reversed once progress passes pi/2. After that point the larger return amplitude of
            // 4.7 is used instead of 4.3, so the boss travels back slightly faster than it went
            // out.
            movementVector.mulAdd(swoopDir, (float) (Math.cos(progress) * (progress > (float) Math.PI * 0.5f ? primaryAmplitudeReturn : primaryAmplitude)));
            // The side component stretches progress*2 from 0 to 6.2831855 into 0.2 to 5.6831856
            // before the cosine. It is negated and scaled by 3.2, so the path bows sideways.
            movementVector.mulAdd(swoopDirPerpendicular, (float) (Math.cos(FancyMath.remap(progress * 2, 0, 6.2831855f, 0.2f, 5.6831856f)) * -secondaryAmplitude));

            // Position is integrated from the speed times the step. PhoenixDive's preview uses a
            // step of 1, and the live swoop uses the frame deltatime.
            currentPosition.mulAdd(movementVector, deltatime);

            chaseDuration.advanceAndCheckTimer(deltatime);
        }
    }
}

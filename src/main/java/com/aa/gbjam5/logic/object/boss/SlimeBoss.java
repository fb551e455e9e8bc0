/*
 * A two-phase stage boss whose behaviour is run by a StateMachine of inner State classes, each
 * returning the next state from actState or timerOver, or null to stay. It starts with a spawn
 * animation. Phase one then cycles the munch, volcano and pumpkin-head patterns, each of which
 * ends in a HideState that submerges the boss and chooses what follows. Once a hide ends with
 * health under the threshold, the boss bubbles under the player, swallows them, switches the stage
 * and juggles pimple, heart and pellet patterns through the shared PHASE_TWO state. The flags
 * solidForWalkers and munching are set by the states and read by the collision overrides. isAlive
 * is overridden so the entity stays alive until DyingState finishes.
 */
package com.aa.gbjam5.logic.object.boss;

import aurelienribon.tweenengine.Timeline;

import com.aa.gbjam5.GBJamGame;
import com.aa.gbjam5.dal.MusicLibrary;
import com.aa.gbjam5.dal.SoundLibrary;
import com.aa.gbjam5.dal.data.ach.Achievement;
import com.aa.gbjam5.logic.CameraFocus;
import com.aa.gbjam5.logic.GBManager;
import com.aa.gbjam5.logic.Particles;
import com.aa.gbjam5.logic.RotateCamera;
import com.aa.gbjam5.logic.fsm.IdleState;
import com.aa.gbjam5.logic.fsm.JuggleState;
import com.aa.gbjam5.logic.fsm.State;
import com.aa.gbjam5.logic.fsm.StateMachine;
import com.aa.gbjam5.logic.fsm.TimedState;
import com.aa.gbjam5.logic.levels.Worlds;
import com.aa.gbjam5.logic.map.LineSurface;
import com.aa.gbjam5.logic.map.MapSurface;
import com.aa.gbjam5.logic.message.Event;
import com.aa.gbjam5.logic.object.BaseThingy;
import com.aa.gbjam5.logic.object.Player;
import com.aa.gbjam5.logic.object.SurfaceWalker;
import com.aa.gbjam5.logic.object.attack.Bullet;
import com.aa.gbjam5.logic.object.attack.LaserPellet;
import com.aa.gbjam5.logic.object.attack.PumpKing;
import com.aa.gbjam5.logic.object.attack.SpikeRing;
import com.aa.gbjam5.logic.object.attack.ThickSmog;
import com.aa.gbjam5.logic.object.enemy.Ufo;
import com.aa.gbjam5.logic.object.hazard.UnkrautTiny;
import com.aa.gbjam5.logic.object.pickup.HealthImp;
import com.aa.gbjam5.logic.object.pickup.HealthPickup;
import com.aa.gbjam5.logic.object.training.Visual;
import com.aa.gbjam5.logic.object.weapon.module.StormtrooperModule;
import com.aa.gbjam5.logic.object.weapon.module.VelocityRandomizerModule;
import com.aa.gbjam5.logic.object.weapon.shooting.RazorLeafShooting;
import com.aa.gbjam5.logic.object.weapon.shooting.Shooting;
import com.aa.gbjam5.logic.object.weapon.shooting.SimpleBurst;
import com.aa.gbjam5.logic.object.weapon.shooting.SimpleShooting;
import com.aa.gbjam5.logic.scenario.ChangeStageScenario;
import com.aa.gbjam5.logic.scenario.textbox.DialogueData;
import com.aa.gbjam5.logic.scenario.textbox.SpriteData;
import com.aa.gbjam5.logic.util.FancyMath;
import com.aa.gbjam5.ui.generic.AnimatedRenderable;
import com.aa.gbjam5.ui.generic.Renderable;
import com.aa.tonigdx.dal.audio.SoundManager;
import com.aa.tonigdx.logic.Entity;
import com.aa.tonigdx.logic.Timer;
import com.aa.tonigdx.logic.TimerCallback;
import com.aa.tonigdx.logic.pattern.PatternJuggler;
import com.aa.tonigdx.maths.Collision;
import com.aa.tonigdx.maths.SecondOrderDynamics;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;

/**
 * The boss is a SurfaceWalker, so most patterns place it by attaching it to a map surface after
 * moving its centre.
 */
public class SlimeBoss extends SurfaceWalker implements Boss {

    /**
     * Created in onSpawn and advanced once per innerAct; every pattern below is a State of this
     * machine.
     */
    private StateMachine<SlimeBoss> fsm;
    /**
     * When true, interactWith pushes other walkers out of the boss. StartMunch and HideState clear
     * it, and HideState sets it again when the boss re-emerges.
     */
    private boolean solidForWalkers;
    /**
     * True only between DoTheMunch.startState and endState; while set, handleCollisionWith eats
     * anything present on layer 1024.
     */
    private boolean munching;
    /**
     * Set only by DyingState.timerOver; isAlive returns its negation, so the entity outlives its
     * health.
     */
    private boolean shouldDespawn;

    /**
     * HideState.timerOver draws the next phase-one pattern from here. Pattern objects are built
     * once, so their fields carry over between uses.
     */
    private PatternJuggler<State<SlimeBoss>> phaseOnePatterns;
    /**
     * One JuggleState object shared by every phase-two pattern; each returns to it when done,
     * which picks the next one.
     */
    private State<SlimeBoss> PHASE_TWO;
    /**
     * Set in changeStage; from then on hits make the background play its hurt animation.
     */
    private boolean secondPhase;

    /**
     * Spawned once in onSpawn, moved and shown by DoTheMunch, and removed in die by setting its
     * health to -1.
     */
    private Visual chompWarning;
    /**
     * Boss-wide flag, so at most one HealthImp is ever produced across all runs of
     * SpawnLaserPellet.
     */
    private boolean healthHasBeenSpawned;
    private boolean deathSequenceInitiated;
    /**
     * Fraction of max health checked in HideState.timerOver. With max health 2B from onSpawn, the
     * second phase starts once health is below B.
     */
    private float secondPhaseThreshold = 0.5f;

    public SlimeBoss() {
        super(8, 1028, false);

        updateFanta("slimeboss", 48 , 15);
        setZDepth(60);
    }

    @Override
    public void onSpawn(GBManager gbManager) {
        setTeam(2);
        setCenter(gbManager.getCenterOfGameArea());
        // Twice the standard boss health from BossMeta; the phase threshold above is measured
        // against this value.
        setMaxHealthFull(BossMeta.getBossMaxHealth()*2);
        stunAble = false;
        setFx(0.8f);
        setFy(0.8f);

        // build patterns
        phaseOnePatterns = new PatternJuggler<>(gbManager.gRand().random);
        // Each pattern instance is reused every time the juggler picks it. StartVolcano is
        // registered with an extra trailing argument the other two do not get.
        phaseOnePatterns.addPattern(new StartMunch(), 1, 4, 12);
        phaseOnePatterns.addPattern(new StartVolcano(), 1, 4, 12 , 0);
        phaseOnePatterns.addPattern(new PumpkingPattern(), 0, 4, 10);

        // The juggler is created first and filled after wrapping it in PHASE_TWO; both refer to
        // the same object, so the order is harmless.
        PatternJuggler<State<SlimeBoss>> phase2 = new PatternJuggler<>(gbManager.gRand().random);
        // PHASE_TWO is given BossMeta's time between patterns and the phase2 juggler; phase-two
        // states return it to get the next pick.
        PHASE_TWO = new JuggleState<>(BossMeta.getTimeBetweenPatterns(), phase2);
        phase2.addPattern(new SpawnSimpleBullet(), 4, 10, 2);
        phase2.addPattern(new SpawnSimpleRow(), 4, 10, 3);
        phase2.addPattern(new SpawnHeart(), 4, 10, 4);
        phase2.addPattern(new SpawnLaserPellet(), 4, 10, 3);

        hurtSound = SoundLibrary.ENEMY_HIT;
        dieSound = SoundLibrary.BOSS_EXPLODE;

        fsm = new StateMachine<SlimeBoss>(this);
        // The boss always starts in SpawnAnimation; phase-one juggling begins only after that
        // state's first hide.
        fsm.changeState(gbManager, new SpawnAnimation());

        // The warning starts invisible and sits at depth 52, below the boss's own depth of 60.
        chompWarning = new Visual("slimeboss", "chompwarning");
        chompWarning.keepNonLoopingAnimationAlive = true;
        chompWarning.visible = false;
        chompWarning.setZDepth(52);
        gbManager.spawnEntity(chompWarning);
    }

    @Override
    public void innerAct(GBManager gbManager, float deltatime) {
        // The base update runs before the state machine, so the states see this frame's movement
        // and collisions.
        super.innerAct(gbManager, deltatime);
        fsm.act(gbManager);

        // Uses super.isAlive because the overridden isAlive here reports shouldDespawn, not
        // health.
        if (!deathSequenceInitiated && !super.isAlive()) {
            // If confirmBossKill returns false, nothing is flagged and the same check runs again
            // on the next frame.
            if (BossMeta.confirmBossKill(gbManager, this, MusicLibrary.BOSS_8_OUTRO_MUSIC, true)) {
                deathSequenceInitiated = true;
                // Replaces whatever pattern is running; deathSequenceInitiated keeps this from
                // happening twice.
                fsm.changeState(gbManager, new SlimeBoss.DyingState());
            }
        }
    }

    @Override
    public void doWhenActuallyHurt(GBManager gbManager, BaseThingy bullet, float effectiveDamage) {
        super.doWhenActuallyHurt(gbManager, bullet, effectiveDamage);

        // Gated on deathSequenceInitiated as well, so hits landing during DyingState do not
        // replace the death background animation.
        if (secondPhase && !deathSequenceInitiated) {
            // shake bg when hurt (second phase only)
            Renderable terrain = gbManager.findTerrain("background");
            if (terrain instanceof AnimatedRenderable) {
                ((AnimatedRenderable) terrain).getAnimationSheet().setCurrentAnimationFollowupLoop("hurt", "default");
            }
        }
    }

    @Override
    public boolean isAlive() {
        // use this to notify that death sequence over
        return !shouldDespawn;
    }

    @Override
    public void die(GBManager gbManager) {
        // fsm.endCurrentState runs the current state's endState. When that state is DyingState,
        // its endState fires the death goo and sets the background to "dead".
        super.die(gbManager);
        Particles.bossExplode(gbManager, this);
        fsm.endCurrentState(gbManager);
        // Negative health is used here to remove the warning visual, which the boss spawned and
        // owns.
        chompWarning.setHealth(-1);
    }

    @Override
    public void startBossMusic() {
        BossMeta.changeMusic(MusicLibrary.BOSS_8_INTRO_MUSIC, MusicLibrary.BOSS_8_SLIME_MUSIC);
    }

    @Override
    public Timeline approachTween(GBManager gbManager) {
        // No movement: the approach is just two pauses of length 1 in sequence.
        return Timeline.createSequence()
                .pushPause(1)
                .pushPause(1)
                ;
    }
    @Override
    public boolean isBossDefeated() {
        // Follows the overridden isAlive, so the boss counts as defeated only after the dying
        // animation, not at zero health.
        return !isAlive();
    }

    @Override
    public DialogueData getDialogueData() {
        DialogueData dialogueData = BossMeta.createDialogueData("stage.8.boss");
        dialogueData.icon = new SpriteData("wanted8", "default");
        dialogueData.sounds = SoundLibrary.SLIMEBOSS_TALK;
        // Dialogue keeps a screenshake strength of 4 while it is shown.
        dialogueData.maintainScreenshake = 4;
        return dialogueData;
    }

    @Override
    public void interactWith(Entity otherEntity, Collision collision, GBManager gbManager) {
        super.interactWith(otherEntity, collision, gbManager);

        // Walkers are pushed out only while solidForWalkers is set. During munches and hides they
        // can pass through.
        if (solidForWalkers) {
            pushOutSolidWalkers(collision, otherEntity);
        }
    }

    @Override
    protected void handleCollisionWith(BaseThingy other, Collision collision, GBManager gbManager) {
        super.handleCollisionWith(other, collision, gbManager);
        // While munching, each entity on layer 1024 it touches is dealt its full remaining health,
        // and the boss heals twice that. Example: a thing with 3 health dies and the boss heals 6.
        if (munching && other.isPresentOnLayer(1024)) {
            float damage = other.getHealth()*2;
            other.damage(gbManager, this, other.getHealth());
            // Health is read before heal so the event carries both the old and the new value
            // alongside the heal amount.
            float oldHealth = getHealth();
            heal(damage);
            HealthPickup.HealthEffectData healthEffectData = new HealthPickup.HealthEffectData(gbManager, oldHealth, getHealth(), damage);
            gbManager.sendEvent(Event.HEALTH_GAINED_MINIBOSS, healthEffectData);
            SoundManager.play(SoundLibrary.ENEMY_HEAL);
            // The cast binds before the multiply: with damage 6, (int) 6.0 * 2 shows 12 at radius
            // + 10.
            Particles.spawnHealIndicatorForEnemy(gbManager, other, (int) damage * 2, getRadius()+10);
        }
    }

    /**
     * With a negative distance from the surface, the boss is moved to a random point within 10 of
     * the origin on each axis and reattached to that surface. Either way keepInside clamps it and
     * its depth goes back to 60.
     */
    private void appearOnSide(GBManager gbManager, MapSurface surface) {
        if (surface.distFromSurface(this) < 0) {
            setCenter(gbManager.gRand().random(-10,10), gbManager.gRand().random(-10,10));
            attachToSurface(gbManager, surface);
        }
        keepInside(gbManager);
        gbManager.changeEntityDepth(this, 60);
    }

    /**
     * Gives a random spawn point for phase-two pimples. Only LineSurface surfaces are picked, and
     * the point starts at the game-area centre.
     */
    private Vector2 getRandomPointOnSlimeMap(GBManager gbManager) {
        Array<MapSurface> myPlaySurfaces = gbManager.getWorldBounds().getSurfaces();

        Array<MapSurface> usableSurfaces = new Array<>();
        for (MapSurface mapSurface : myPlaySurfaces) {
            if (mapSurface instanceof LineSurface) {
                usableSurfaces.add(mapSurface);
            }
        }

        MapSurface mySurface = gbManager.gRand().randomFromArray(usableSurfaces);
        Vector2 position = gbManager.getCenterOfGameArea();

        // Shifts along the chosen surface's direction by a random amount from -35 to 70, so one
        // side of the centre is favoured. Then positionOnSurface moves the point onto that surface
        // with offset 1.
        position.mulAdd(mySurface.getSurfaceAlong(position), gbManager.gRand().random(-35f, 70f));
        mySurface.positionOnSurface(position, 1);
        return position;
    }

    private void changeStage(GBManager gbManager) {
        // Smog and tiny weeds from phase one are removed without their death handling (false)
        // before the stage switches.
        for (Entity entity : gbManager.getEntities()) {
            if (entity instanceof ThickSmog || entity instanceof UnkrautTiny) {
                gbManager.killEntity(entity, false);
            }
        }

        // Set before the stage change, so doWhenActuallyHurt's background shake applies from the
        // first hit of phase two.
        secondPhase = true;
        ChangeStageScenario.changeStage(gbManager, Worlds.getWorldDataInstance(Worlds.WORLD_8_SLIME_BOSS));
    }


    @Override
    public BaseThingy getSuccessor() {
        // No follow-up boss after this one.
        return null;
    }

    @Override
    public int getPhaseCount() {
        // Reported as a single phase even though the states switch behaviour halfway.
        return 1;
    }

    @Override
    public Boss.BossCompletionPredicate getBossCompletionPredicate() {
        // No completion predicate is supplied.
        return null;
    }

    /**
     * Death sequence lasting 240. The death sound plays once, small explosions go off every 12,
     * each kicking the sprite offset, and a spring pulls the offset back toward zero. When the
     * time runs out, shouldDespawn ends isAlive.
     */
    private class DyingState extends TimedState<SlimeBoss> {

        private boolean soundPlayed;
        /**
         * Spring that drives the shake offset back toward zero; after each explosion it restarts
         * from the new kicked offset.
         */
        private SecondOrderDynamics shakeDynamics = new SecondOrderDynamics(0.2f, 0.2f, 0.5f, Vector2.Zero);
        private Timer explosionTimer = new Timer(12, false);

        public DyingState() {
            super(240);
        }

        @Override
        public void initState(GBManager gbManager, SlimeBoss boss) {
            // No follow-up animation is given, unlike the hurt shake in doWhenActuallyHurt, which
            // loops back to "default".
            Renderable terrain = gbManager.findTerrain("background");
            if (terrain instanceof AnimatedRenderable) {
                ((AnimatedRenderable) terrain).getAnimationSheet().setCurrentAnimationFollowupLoop("hurt", null);
            }
        }

        @Override
        public State<SlimeBoss> actState(GBManager gbManager, SlimeBoss boss) {
            // Played on the first act call rather than in initState; the flag keeps it to one
            // play.
            if (!soundPlayed) {
                soundPlayed = true;
                SoundManager.play(SoundLibrary.SLIMEKING_DEATH);
            }

            if (explosionTimer.advanceAndCheckTimer(gbManager.deltatime)) {
                // Rearms the timer after each hit so explosions keep coming every 12 until the
                // state ends.
                explosionTimer.reduceTimerOnce();
                Particles.enemyExplode(gbManager, boss);
                SoundManager.play(SoundLibrary.BOSS_SMALL_EXPLOSION);
                // MathUtils.random(3,5) returns an integer from 3 to 5 inclusive, with a random
                // sign, e.g. -4 on x and 5 on y.
                boss.shakeOffsetX = MathUtils.random(3,5)*MathUtils.randomSign();
                boss.shakeOffsetY = MathUtils.random(3,5)*MathUtils.randomSign();
                // Moves the spring to the kicked offset, so the Update calls below ease back from
                // there toward zero.
                shakeDynamics.setPosition(boss.shakeOffsetX, boss.shakeOffsetY);
                gbManager.getScreenShake().shakeScreen(4);
            }

            // Overwrites the shake offsets every frame, so the kick set just above is visible only
            // through the spring's output.
            Vector2 out = shakeDynamics.Update(gbManager.deltatime, Vector2.Zero);
            boss.shakeOffsetX = out.x;
            boss.shakeOffsetY = out.y;

            // The TimedState base counts down the 240 and calls timerOver when it runs out.
            return super.actState(gbManager, boss);
        }

        @Override
        public State<SlimeBoss> timerOver(GBManager gbManager, SlimeBoss boss) {
            // Returning null keeps this state; the boss then reports not alive, and die later runs
            // this state's endState.
            shouldDespawn = true;
            return null;
        }

        @Override
        public void endState(GBManager gbManager, SlimeBoss boss) {
            gbManager.getScreenShake().shakeScreen(5);

            Renderable terrain = gbManager.findTerrain("background");
            if (terrain instanceof AnimatedRenderable) {
                ((AnimatedRenderable) terrain).getAnimationSheet().setCurrentAnimationFollowupLoop("dead", null);
            }

            // the death goo
            SimpleShooting simpleShooting = new SimpleShooting(1, 0.8f, Bullet.BulletType.ENEMY_GOO, 37, true){
                @Override
                public void modifyProjectile(GBManager gbManager, BaseThingy bullet) {
                    super.modifyProjectile(gbManager, bullet);
                    bullet.setGy(-0.04f);
                }
            };

            // Fired from the boss centre straight along +Y, with no burst object.
            simpleShooting.shoot(gbManager, null, boss, boss.getCenter(), Vector2.Y);
        }
    }

    // #############################################################################################
    // pumpkin king
    // #############################################################################################

    class PumpkingPattern extends TimedState<SlimeBoss> {

        /**
         * One shot state per pattern object, reused each time; it receives the chosen target in
         * timerOver.
         */
        PumpkingShot pumpkingShot = new PumpkingShot();
        /**
         * Filled in initState with one candidate per surface other than the boss's own;
         * repositionReticle removes each target it picks.
         */
        Array<PumpkingTarget> targets;
        /**
         * Number of reticle placements still allowed this run; initState sets it to 1, so exactly
         * one target is picked.
         */
        int retargets;
        PumpkingTarget theTarget;

        /**
         * With 32 of initial delay plus 20 on the retarget timer, the single pick lands at 52,
         * well before the 90 duration ends and timerOver reads theTarget.
         */
        Timer initialDelay = new Timer(32, false);
        Timer retargetTimer = new Timer(20, false);
        Visual reticle;

        public PumpkingPattern() {
            super(90);
        }

        @Override
        public void initState(GBManager gbManager, SlimeBoss boss) {
            // Uses the boss's current closest surface as its own side, and leaves that surface out
            // of the target list.
            MapSurface mapSurface = closestSurface(gbManager);
            boss.appearOnSide(gbManager, mapSurface);
            boss.getAnimationSheet().setCurrentAnimation("pumpkinhead");

            // Normal of the boss's own surface, used to classify each target as left or right and
            // as near or far.
            Vector2 ownUpVector = mapSurface.getSurfaceNormal(boss.getCenter());

            Array<MapSurface> surfaces = gbManager.getWorldBounds().getSurfaces();
            targets = new Array<>();
            for (MapSurface ms : surfaces) {
                if (ms != mapSurface) {
                    PumpkingTarget pumpkingTarget = new PumpkingTarget();
                    pumpkingTarget.surface = ms;
                    // Each target is the game-area centre projected onto that surface with offset
                    // 2.
                    pumpkingTarget.position = ms.positionOnSurface(gbManager.getCenterOfGameArea(), 2);
                    Vector2 targetPosition = pumpkingTarget.position.cpy().sub(boss.getCenter());
                    // The sign of the signed angle between the direction to the target and the
                    // boss's own normal picks the side; PumpkingShot mirrors its jump rotation by
                    // it.
                    pumpkingTarget.leftShot = targetPosition.angle(ownUpVector) > 0;

                    Vector2 targetUpVector = ms.getSurfaceNormal(pumpkingTarget.position);
                    // A negative dot product means the target surface faces roughly against the
                    // boss's own, i.e. across the map. Those shots use the stronger, flatter jump.
                    boolean aimedTroughMap = targetUpVector.dot(ownUpVector) < 0;
                    pumpkingTarget.farShot = aimedTroughMap;
                    targets.add(pumpkingTarget);
                }
            }

            reticle = new Visual("targeting");
            reticle.setLoopAnim("loop");
            // Spawned at a fixed placeholder spot; repositionReticle moves it onto the chosen
            // target.
            reticle.setCenter(100,100);
            gbManager.spawnEntity(reticle);

            // start initial region marker timing
            initialDelay.resetTimer();
            retargets = 1;
        }

        /**
         * If no targets remain, nothing changes and theTarget keeps its previous value.
         */
        private void repositionReticle(GBManager gbManager) {
            if (targets.size > 0) {
                PumpkingTarget mySelectedTarget = gbManager.gRand().randomFromArray(targets);
                targets.removeValue(mySelectedTarget, true);
                reticle.getAnimationSheet().setCurrentAnimationFollowupLoop("default", "loop");
                reticle.setCenter(mySelectedTarget.position);
                // Rotation speed is twice the number of targets left after removal. Example: 4
                // surfaces give 3 targets, one is picked, 2 remain, speed 4.
                reticle.setRotationSpeed(targets.size*2);
                this.theTarget = mySelectedTarget;
            }
        }

        @Override
        public State<SlimeBoss> actState(GBManager gbManager, SlimeBoss boss) {
            // The retarget timer starts advancing only once the initial delay has finished.
            if (retargets > 0) {
                if (initialDelay.advanceAndCheckTimer(gbManager.deltatime)) {
                    if (retargetTimer.advanceAndCheckTimer(gbManager.deltatime)) {
                        retargets--;
                        repositionReticle(gbManager);
                        retargetTimer.resetTimer();
                    }
                }
            }
            return super.actState(gbManager, boss);
        }

        @Override
        public State<SlimeBoss> timerOver(GBManager gbManager, SlimeBoss boss) {

            // Passes the target picked by repositionReticle; the pumpkin's launch is shaped from
            // its leftShot and farShot flags.
            pumpkingShot.setTarget(theTarget);
            return pumpkingShot;
        }

        @Override
        public void endState(GBManager gbManager, SlimeBoss boss) {
            // The reticle stays for 30 more and then expires on its own.
            reticle.setTimeToLive(30);
        }
    }

    /**
     * Plain data about one candidate landing spot, with flags computed relative to the boss's
     * surface when the pattern starts.
     */
    static class PumpkingTarget {
        MapSurface surface;
        Vector2 position;
        boolean leftShot;
        boolean farShot;
    }

    /**
     * Plays the shoot animation and, when it finishes, launches one PumpKing, then hides the boss
     * until it re-emerges where the pumpkin is.
     */
    class PumpkingShot extends State<SlimeBoss> {

        PumpKing pumpKing;
        PumpkingTarget target;
        /**
         * Hides for 120 without random relocation; the boss comes back at the marker set to the
         * launched pumpkin.
         */
        HideState hideAfter = new HideState("pumpkinhead_hide", 120,false);

        public void setTarget(PumpkingTarget target) {
            this.target = target;
        }

        @Override
        public void startState(GBManager gbManager, SlimeBoss boss) {
            // SlimeBoss.this and the boss parameter are the same object here, since the state
            // belongs to this boss.
            SlimeBoss.this.getAnimationSheet().setCurrentAnimation("pumpkinhead_shoot", true);
            SoundManager.play(SoundLibrary.SLIMEKING_BOMB_LAUNCH);
        }

        @Override
        public State<SlimeBoss> actState(GBManager gbManager, SlimeBoss boss) {
            if (boss.getAnimationSheet().isAnimationFinished()) {
                // Far shots use jump strength 4 rotated 13 degrees; near shots use 1.8 rotated 25
                // degrees. leftShot flips the rotation's sign.
                float jumpRotationDegStrength = target.farShot ? 13 : 25;
                float jumpStrength = target.farShot ? 4f : 1.8f;
                int leftRight = target.leftShot ? -1 : 1;

                Vector2 flyDir = boss.getSurfaceNormal();
                pumpKing = new PumpKing();
                pumpKing.setCenter(boss.getCenter());
                // The pumpkin starts 14 along the boss's up vector from its centre, matching the
                // boss's rotation.
                pumpKing.addPosition(boss.upVector(), 14);
                pumpKing.setRotation(boss.getRotation());
                // Gravity of 0.04 points against the surface normal, pulling the pumpkin back
                // toward the wall the boss stands on.
                pumpKing.setGx(-flyDir.x * 0.04f);
                pumpKing.setGy(-flyDir.y * 0.04f);

                // shoot jump
                Vector2 jumpDir = new Vector2(flyDir).scl(jumpStrength).rotateDeg(jumpRotationDegStrength * leftRight);
                pumpKing.setSx(jumpDir.x);
                pumpKing.setSy(jumpDir.y);

                gbManager.spawnEntity(pumpKing);
                // The reused HideState gets the new pumpkin each time, so the re-emerge point
                // follows the latest shot.
                hideAfter.setTargetLocationMarker(pumpKing);
                return hideAfter;
            } else {
                // Stays in this state until the shoot animation has finished.
                return null;
            }
        }

        @Override
        public void endState(GBManager gbManager, SlimeBoss boss) {

        }
    }

    // #############################################################################################
    // cool patterns
    // #############################################################################################

    static class HideState extends TimedState<SlimeBoss> {

        private String hideAnimation;
        /**
         * Once set, endState skips re-emerging, so the boss stays inactive, non-solid and
         * untargetable into the phase transition.
         */
        private boolean secondPhaseActive;
        /**
         * Recorded in initState so a relocating hide never reappears on the surface it left.
         */
        private MapSurface initialSurface;
        private boolean moveToNewRandomLocation;
        private Timer noLongerSolidTimer = new Timer(30, false);
        private boolean turnedNonSolid;
        /**
         * Kept so endState can pick the emerge animation matching the pattern that follows.
         */
        private State<SlimeBoss> nextState;
        /**
         * Set only by PumpkingShot; when present, the boss re-emerges at that entity's centre.
         */
        private BaseThingy targetLocationMarker;

        public HideState(String hideAnimation, float hiddenDuration, boolean moveToNewRandomLocation) {
            super(hiddenDuration);
            this.hideAnimation = hideAnimation;
            this.moveToNewRandomLocation = moveToNewRandomLocation;
        }

        @Override
        public void initState(GBManager gbManager, SlimeBoss boss) {
            // Both are re-armed on every entry because HideState objects are reused by their
            // owning patterns.
            noLongerSolidTimer.resetTimer();
            turnedNonSolid = false;

            initialSurface = boss.getAttachedSurface();

            boss.getAnimationSheet().setCurrentAnimationFollowupLoop(hideAnimation, null);
        }

        @Override
        public State<SlimeBoss> actState(GBManager gbManager, SlimeBoss boss) {
            // The hide animation plays for 30 before the boss stops counting as solid or as a
            // target.
            if (noLongerSolidTimer.advanceAndCheckTimer(gbManager.deltatime)) {
                if (!turnedNonSolid) {
                    turnedNonSolid = true;
                    boss.solidForWalkers = false;
                    boss.setActive(false);
                    boss.setSolidForBullets(false);
                    boss.validTarget = false;

                    SoundManager.play(SoundLibrary.SLIMEKING_SUBMERGE);
                }
            }

            return super.actState(gbManager, boss);
        }

        @Override
        public State<SlimeBoss> timerOver(GBManager gbManager, SlimeBoss boss) {

            // check if health is below the second phase threshold

            if (boss.getHealth() < boss.getMaxHealth() * boss.secondPhaseThreshold) {

                // tiny spawns --> special mode
                boolean seenTinies = false;
                // Scans for any UnkrautTiny and stops at the first one found.
                for (int k = 0; k < gbManager.getEntities().size; k++) {
                    if (gbManager.getEntities().get(k) instanceof UnkrautTiny) {
                        seenTinies = true;
                        break;
                    }
                }

                if (seenTinies) {
                    // While tinies remain, the boss munches again. Each munch ends in another hide
                    // that repeats this check, so phase two waits until no tiny is left.
                    return new StartMunch();
                }

                // second phase
                boss.getAnimationSheet().setCurrentAnimation("hide", true);
                boss.getAnimationSheet().setFollowupAnimation(null);
                secondPhaseActive = true;

                return new PhaseTransition();
            } else {
                // Below-threshold cases return before this point, so nextState is only set for
                // phase-one picks.
                nextState = boss.phaseOnePatterns.nextPattern();
                return nextState;
            }
        }

        @Override
        public void endState(GBManager gbManager, SlimeBoss boss) {
            if (!secondPhaseActive) {
                // re-appear on new position
                if (moveToNewRandomLocation) {
                    // Copies the surface list and drops the starting surface, then picks one of
                    // the rest at random.
                    Array<MapSurface> possibleRespawns = new Array<>(gbManager.getWorldBounds().getSurfaces());
                    possibleRespawns.removeValue(initialSurface, true);
                    MapSurface mySurface = gbManager.gRand().randomFromArray(possibleRespawns);
                    // The centre is reset to the origin before attaching, so the attach starts
                    // from the map centre rather than the old position.
                    boss.setCenter(0, 0);
                    boss.attachToSurface(gbManager, mySurface);
                } else {
                    // Without a marker, the boss re-emerges on the surface closest to where it
                    // hid.
                    if (targetLocationMarker != null) {
                        boss.setCenter(targetLocationMarker.getCenter());
                    }
                    boss.attachToSurface(gbManager, boss.closestSurface(gbManager));
                    boss.keepInside(gbManager);
                }

                // Restores everything the actState step switched off at 30.
                boss.solidForWalkers = true;
                boss.setActive(true);
                boss.setSolidForBullets(true);
                boss.validTarget = true;

                // A volcano emerges with its own spawn animation; any other pattern shows the
                // plain "show" animation.
                if (nextState instanceof StartVolcano) {
                    boss.getAnimationSheet().setCurrentAnimationFollowupLoop("volcano_spawn",null);
                } else {
                    boss.getAnimationSheet().setCurrentAnimationFollowupLoop("show", null);
                }

                SoundManager.play(SoundLibrary.SLIMEKING_EMERGE);
            }
        }

        public void setTargetLocationMarker(BaseThingy targetLocationMarker) {
            this.targetLocationMarker = targetLocationMarker;
        }
    }

    /**
     * Lasts 180 and keeps the bubbling boss under the player's dash landing point, so the dash
     * ends in its mouth.
     */
    static class PhaseTransition extends TimedState<SlimeBoss> {

        public PhaseTransition() {
            super(180);
        }

        @Override
        public void initState(GBManager gbManager, SlimeBoss boss) {
            boss.getAnimationSheet().setCurrentAnimation("blubber");
            boss.getAnimationSheet().setFollowupAnimation(null);
            SoundManager.play(SoundLibrary.SLIMEKING_BUBBLING);
            // Depth 60 here; EatPlayer.endState later drops it to 0 for phase two.
            gbManager.changeEntityDepth(boss, 60);
        }

        @Override
        public State<SlimeBoss> actState(GBManager gbManager, SlimeBoss boss) {
            Player myPlayer = gbManager.findPlayer();
            if (myPlayer != null) {
                // Follows the player's dash impact location every frame and snaps to the closest
                // surface, so the boss waits where the player will land.
                boss.setCenter(myPlayer.dashImpactLocation(gbManager));
                boss.attachToClosestSurface(gbManager);
            }

            return super.actState(gbManager, boss);
        }

        @Override
        public State<SlimeBoss> timerOver(GBManager gbManager, SlimeBoss boss) {
            Player player = gbManager.findPlayer();
            if (player != null) {
                // only stop blubbing when released
                if (!player.isDashing()) {
                    return new EatPlayer();
                }
            }
            return null;
        }

        @Override
        public void endState(GBManager gbManager, SlimeBoss boss) {

        }
    }

    /**
     * Steps through an int state machine: wait 18, start a drama shot, swallow after 32, close the
     * maw after 30, hide for 60, then switch the stage. From there it waits until the player
     * stands before idling 60 into PHASE_TWO. It also acts as the camera focus after the stage
     * switch.
     */
    private static class EatPlayer extends State<SlimeBoss> implements CameraFocus {

        /**
         * 18 + 32 + 30 + 60 means 140 pass between entering this state and the stage change.
         */
        private Timer preDramaTimer = new Timer(18, false);
        /**
         * Passed to setSkipFrame when the drama camera starts.
         */
        private float dramaSkipFrames = 60;
        private Player player; // might be null
        /**
         * 0 waiting, 1 player in the air, 2 closing the maw, 3 hiding, 4 waiting for the player to
         * settle in the new stage.
         */
        private int state;
        private Timer playerInAirTimer = new Timer(32, false);
        private Timer closeTimer = new Timer(30, false);
        private Timer hideTimer = new Timer(60, false);

        /**
         * Fixed world up; its angle of 90 degrees is the camera rotation used while this state
         * holds focus.
         */
        private final Vector2 up = new Vector2(0, 1);

        @Override
        public void startState(GBManager gbManager, SlimeBoss bossSlime) {
            player = gbManager.findPlayer();
            if (player != null) {
                // only dash in up direction
                Vector2 myUp = player.getSurfaceNormal();
                // Releases the player along their own surface normal at speed 2.5.
                player.release(myUp.cpy().scl(2.5f), myUp);
            }
            bossSlime.keepInside(gbManager);
            player.setCenter(bossSlime.getX(), bossSlime.getY());
            bossSlime.getAnimationSheet().setCurrentAnimation("eatme", true);
            SoundManager.play(SoundLibrary.SLIMEKING_EAT_YA);
            // Resets the gameplay speed multiplier to 1 for the swallow sequence.
            gbManager.gameplaySpeedMultiplier = 1f;
            player.exitVehicle(gbManager);

            // achievement if a UFO is still around
            for (Entity entity : gbManager.getEntities()) {
                // Unlocks for each Ufo present; the unlock call is repeated if there are several.
                if (entity instanceof Ufo) {
                    GBJamGame.unlockAchievement(Achievement.GRAND_THEFT_UFO, true);
                }
            }
        }

        @Override
        public State<SlimeBoss> actState(GBManager gbManager, SlimeBoss bossSlime) {
            switch (state) {
                case 0:
                    // pre drama
                    if (preDramaTimer.advanceAndCheckTimer(gbManager.deltatime)) {
                        state = 1;


                        // drama cam to swallow
                        if (player != null) {
                            // The drama camera frames both the player and the boss for the
                            // swallow.
                            gbManager.setSkipFrame(dramaSkipFrames);
                            gbManager.startDrama(player.getCenter(), bossSlime.getCenter(), false);
                        }
                    }
                    break;
                case 1:
                    // switch animation
                    if (playerInAirTimer.advanceAndCheckTimer(gbManager.deltatime)) {
                        state = 2;
                        if (player != null) {
                            // Swallowing and the closing-maw animation happen together once the
                            // player has been in the air for 32.
                            player.getSwallowed();
                        }
                        bossSlime.getAnimationSheet().setCurrentAnimation("eatme_close_maw", true);
                    }
                    break;
                case 2:
                    // close mouth
                    if (closeTimer.advanceAndCheckTimer(gbManager.deltatime)) {
                        state = 3;
                        bossSlime.getAnimationSheet().setCurrentAnimation("eatme_hide", true);
                    }
                    break;
                case 3:
                    // hide from camera
                    if (hideTimer.advanceAndCheckTimer(gbManager.deltatime)) {
                        state = 4;

                        // Kills phase-one smog and tinies, sets secondPhase and loads the
                        // phase-two world.
                        bossSlime.changeStage(gbManager);
                        if (player != null) {
                            // Drops the player in at (0,20) with a downward release and an up
                            // normal.
                            player.setCenter(0, 20);
                            player.release(new Vector2(0,-1), new Vector2(0, 1));
                        }

                        // delete all spike rings
                        for (Entity entity : gbManager.getEntities()) {
                            if (entity instanceof SpikeRing) {
                                gbManager.killEntity(entity, false);
                            }
                        }


                        bossSlime.getAnimationSheet().setCurrentAnimation("hide");
                        // From here on directCamera below keeps the view at 90 degrees until
                        // endState hands focus back to the player.
                        gbManager.setCameraFocus(this);
                    }
                    break;
                case 4:
                    // exit when playerIsIdle
                    if (player != null) {
                        // Waits until the player has landed and is back on their feet before
                        // starting phase two.
                        if (player.isNotFalling() && player.isNotLying()) {
                            // Idles 60 and then enters the shared PHASE_TWO juggle state.
                            return new IdleState<>(60, bossSlime.PHASE_TWO);
                        }
                    }
            }
            return null;
        }

        @Override
        public void endState(GBManager gbManager, SlimeBoss bossSlime) {
            if (player != null) {
                gbManager.setCameraFocus(player.getCamFocus());
            }

            // Switches to the smaller phase-two collision shape and sprite set.
            bossSlime.updateDimensionsCentral(32, 6, "slimeboss_second_phase");
            gbManager.changeEntityDepth(bossSlime, 0);
        }

        @Override
        public void directCamera(GBManager gbManager, RotateCamera rotateCamera) {
            rotateCamera.setTargetRotation(up.angleDeg());
        }

        @Override
        public boolean haltRotation(GBManager gbManager) {
            // Camera rotation is never halted while this state is the focus.
            return false;
        }
    }

    /**
     * Plays the munch wind-up for 80 with collision for walkers off. It then hands a random
     * direction to its one reusable DoTheMunch and returns it.
     */
    static class StartMunch extends TimedState<SlimeBoss> {

        DoTheMunch doTheMunch = new DoTheMunch();

        public StartMunch() {
            super(80);
        }

        @Override
        public void initState(GBManager gbManager, SlimeBoss boss) {
            boss.getAnimationSheet().setCurrentAnimation("munchStart");
            boss.solidForWalkers = false;
            int direction = gbManager.gRand().randomSign();
            // A direction of +1 flips the sprite and -1 does not; the same sign steers the slide
            // and the surface order.
            boss.setFlipX(direction > 0);
            doTheMunch.setDirection(direction);
            SoundManager.play(SoundLibrary.SLIMEKING_MUNCH_START);
        }

        @Override
        public State<SlimeBoss> timerOver(GBManager gbManager, SlimeBoss boss) {
            return doTheMunch;
        }

        @Override
        public void endState(GBManager gbManager, SlimeBoss boss) {

        }
    }

    /**
     * Slides the boss along its surface, eating whatever it touches and leaving splashes. Each
     * time it slides out past the surface end, it waits and then reappears on the next surface of
     * a precomputed list, with a chomp warning shown beforehand. When the list is empty it hides.
     */
    static class DoTheMunch extends State<SlimeBoss> {

        private HideState hideAfter;
        private float direction;
        private final float munchSpeed = 3;
        /**
         * Reset only in startState, so its delay applies once per munch, before the first surface
         * change.
         */
        private final Timer firstTimer = new Timer(GBJamGame.byDifficulty(30, 40, 50), false);
        /**
         * Extra wait after firstTimer before each jump to the next surface.
         */
        private final Timer nextSurfaceTimer = new Timer(GBJamGame.byDifficulty(30, 10, 5), false);
        /**
         * How long the chomp warning stays visible; its duration is reassigned before each
         * showing.
         */
        private final Timer warningShowDuration = new Timer(nextSurfaceTimer.getDuration()+10, false);
        /**
         * Zero-length delay, so the warning is placed on the first frame the boss is past the
         * surface end.
         */
        private final Timer warningShowDelay = new Timer(0, false);
        private float trailSpacing = 8;
        private float trailCounter;
        private boolean warningRepositioned;
        /**
         * Surfaces still to visit, consumed front to back by positionForNextSurface.
         */
        private final Array<MapSurface> surfaces = new Array<>();

        public DoTheMunch() {
            hideAfter = new HideState("hide", 60, false);
        }

        public void setDirection(float direction) {
            this.direction = direction;
        }

        @Override
        public void startState(GBManager gbManager, SlimeBoss boss) {
            boss.getAnimationSheet().setCurrentAnimation("munch");
            boss.munching = true;
            gbManager.changeEntityDepth(boss, 28);

            surfaces.clear();
            // The route visits surfaceCount - 1 surfaces, stepping two indices per hop against the
            // direction and wrapping around the list.
            int surfaceCount = gbManager.getWorldBounds().getSurfaces().size;

            // path data
            int stepsLeft = surfaceCount-1;
            MapSurface mySurface = boss.closestSurface(gbManager);
            int currentSurfaceIndex = gbManager.getWorldBounds().getSurfaces().indexOf(mySurface, true);

            for (int i = 0; i < stepsLeft; i++) {
                // Example: 5 surfaces, boss on index 1, direction +1 gives -1, -3, -5, -7, wrapped
                // to 4, 2, 0, 3, so every other surface is visited once.
                currentSurfaceIndex = (int) (currentSurfaceIndex - direction * 2.0F);
                surfaces.add(gbManager.getWorldBounds().getSurfaces().get(FancyMath.modulo(currentSurfaceIndex, surfaceCount)));
            }

            // Contact damage applies only during the slide; endState sets it back to 0.
            boss.setContactDamage(1);
            nextSurfaceTimer.resetTimer();
            firstTimer.resetTimer();

            SoundManager.play(SoundLibrary.SLIMEKING_MUNCH_SLIDE);

            warningRepositioned = false;
            // The first warning covers both waits plus 5; with the middle values 40 and 10 that is
            // 55.
            warningShowDuration.setDuration(firstTimer.getDuration()+nextSurfaceTimer.getDuration()+5);
            warningShowDelay.resetTimer();
        }

        private void positionWarningForNextSurface(SlimeBoss boss) {
            if (surfaces.size > 0) {
                MapSurface surface = surfaces.get(0);

                boss.chompWarning.setCenter(0,0);
                // Positioned on the next surface with offset 8 and nudged exactly as
                // positionForNextSurface nudges the boss, so the warning marks where it will come
                // out.
                surface.positionOnSurface(boss.chompWarning, 8);
                Vector2 around = surface.getSurfaceAlong(boss.chompWarning.getCenter());

                // nudge sideways
                float nudge = direction * -50;
                boss.chompWarning.addPosition(around.x * nudge, around.y*nudge);

                SoundManager.play(SoundLibrary.SLIMEKING_MUNCH_WARN);

                // Turned to face against the surface direction, and mirrored for the slide
                // direction like the boss.
                boss.chompWarning.setRotation(around.angleDeg()+180);
                boss.chompWarning.setFlipX(direction>0);

                boss.chompWarning.visible = true;
                // Later warnings last only the wait between surfaces plus 5.
                warningShowDuration.setDuration(nextSurfaceTimer.getDuration()+5);
                warningShowDuration.resetTimer();
            }
        }

        /**
         * Returns true only when no surfaces remain, which tells actState to hide. Otherwise it
         * moves the boss and returns false.
         */
        private boolean positionForNextSurface(GBManager gbManager, SlimeBoss boss) {
            if (surfaces.size > 0) {
                MapSurface surface = surfaces.get(0);
                surfaces.removeIndex(0);

                boss.setCenter(0,0);
                // The centre goes to the origin first, so positionOnSurface starts from a fixed
                // point rather than the last surface.
                surface.positionOnSurface(boss, 0);
                Vector2 around = surface.getSurfaceAlong(boss.getCenter());

                // nudge sideways
                float nudge = direction * -50;
                boss.addPosition(around.x * nudge, around.y*nudge);
                boss.attachToSurface(gbManager, surface);

                SoundManager.play(SoundLibrary.SLIMEKING_MUNCH_SLIDE);
                // Lets the next warning be placed once the boss has slid past this surface too.
                warningRepositioned = false;
                warningShowDelay.resetTimer();

                return false;
            } else {
                return true;
            }
        }

        @Override
        public State<SlimeBoss> actState(GBManager gbManager, SlimeBoss boss) {

            // Slide speed is 3 per unit of deltatime; the sign of direction picks which way along
            // the surface.
            float distance = munchSpeed * gbManager.deltatime;
            boss.moveAlongSurface(direction * distance);

            trailCounter += distance;
            if (trailCounter >= trailSpacing) {
                // Subtracting keeps the leftover distance. Example: 7 + 3 reaches 10, one splash
                // spawns, and 2 carries over.
                trailCounter -= trailSpacing;
                Particles.spawnSimpleAnimatedParticle(gbManager, boss.getCenter(), "slimesplash", "default", boss.getRotation());
            }

            // check what next step should be
            float distance1 = boss.closestSurface(gbManager).distFromSurface(boss.getCenter());

            if (warningShowDuration.advanceAndCheckTimer(gbManager.deltatime)) {
                // hide chomp warning when warning expired
                boss.chompWarning.visible = false;
            }


            if (distance1 < -26) {
                // munch once over
                if (!warningRepositioned) {
                    if (warningShowDelay.advanceAndCheckTimer(gbManager.deltatime)) {
                        warningRepositioned = true;
                        positionWarningForNextSurface(boss);
                    }
                }

                // Advanced and checked separately; once expired it stays expired, so later
                // surfaces wait only for nextSurfaceTimer.
                firstTimer.advanceTimer(gbManager.deltatime);
                if (firstTimer.checkTimer()) {
                    if (nextSurfaceTimer.advanceAndCheckTimer(gbManager.deltatime)) {

                        // Rearmed before moving, so each surface after the first waits one full
                        // interval.
                        nextSurfaceTimer.resetTimer();

                        // position for next surface (or hide if finished)
                        if (positionForNextSurface(gbManager, boss)) {
                            // hide when finished
                            return hideAfter;
                        }
                    }
                }
            }

            return null;
        }

        @Override
        public void endState(GBManager gbManager, SlimeBoss boss) {
            // Restores the values startState set, whichever way the state is left.
            boss.setContactDamage(0);
            boss.munching = false;
            boss.chompWarning.visible = false;
        }
    }

    /**
     * Pops up on the closest surface with the volcano rise animation for 30, then hands over to
     * its one reusable DoTheVolcano.
     */
    class StartVolcano extends TimedState<SlimeBoss> {

        DoTheVolcano next = new DoTheVolcano();

        public StartVolcano() {
            super(30);
        }

        @Override
        public void initState(GBManager gbManager, SlimeBoss boss) {
            // appear on closest side
            MapSurface mapSurface = closestSurface(gbManager);
            boss.appearOnSide(gbManager, mapSurface);
            boss.getAnimationSheet().setCurrentAnimation("volcano_spawn");
            boss.getAnimationSheet().setFollowupAnimation(null);
        }

        @Override
        public State<SlimeBoss> timerOver(GBManager gbManager, SlimeBoss boss) {
            return next;
        }

        @Override
        public void endState(GBManager gbManager, SlimeBoss boss) {

        }
    }

    /**
     * Erupts for 120, spitting UnkrautTiny weeds, then throws one mine and hides for 90,
     * re-emerging on a random other surface.
     */
    class DoTheVolcano extends TimedState<SlimeBoss> {

        SimpleBurst unkrautBurst;
        SimpleBurst endMineBurst;

        HideState hideAfter = new HideState("volcano_end", 90, true);

        public DoTheVolcano() {
            super(120);

            // Number of weeds per eruption: 5, 7 or 9 by difficulty.
            int myShotCount = GBJamGame.byDifficulty(5, 7, 9);

            SimpleShooting unkrautShooting = new SimpleShooting(90, -1, Bullet.BulletType.ENEMY_SMALL, 1, 0) {
                @Override
                public BaseThingy createProjectile(BaseThingy shooter) {
                    // Projectiles fired by this shooting are replaced with UnkrautTiny hazards.
                    return new UnkrautTiny();
                }
            };

            unkrautBurst = new SimpleBurst(myShotCount, 15, unkrautShooting);
            // The first weed waits for the fire rate instead of appearing at once.
            unkrautBurst.setFirstShotImmediately(false);
            unkrautBurst.setMagazines(1, 70);
            unkrautBurst.addBurstModule(new VelocityRandomizerModule(5,6));
            // Shortly before each weed shot (10 ahead), the boss's current animation restarts, so
            // the spit animation lines up with every shot.
            unkrautBurst.getFirerate().setEventBeforeFinishing(10, new TimerCallback() {
                @Override
                public void execute(float progress) {
                    SlimeBoss.this.getAnimationSheet().rewindCurrentAnimation();
                }
            });


            SimpleShooting endShooting = new SimpleShooting(3, 1.5f, Bullet.BulletType.ENEMY_MINE, 13, 90) {
                @Override
                public void modifyProjectile(GBManager gbManager, BaseThingy bullet) {
                    super.modifyProjectile(gbManager, bullet);
                    if (bullet instanceof Bullet) {
                        Bullet bull = (Bullet) bullet;
                        // Mines get gravity of 0.1 via Bullet.enableBulletGravity with the boss as
                        // reference.
                        Bullet.enableBulletGravity(SlimeBoss.this, bull, 0.1f);
                    }
                }
            };

            endMineBurst = new SimpleBurst(1, 60, endShooting);
            // Same animation rewind trick, 15 before the single mine shot.
            endMineBurst.getFirerate().setEventBeforeFinishing(15, new TimerCallback() {
                @Override
                public void execute(float progress) {
                    SlimeBoss.this.getAnimationSheet().rewindCurrentAnimation();
                }
            });
        }

        @Override
        public void initState(GBManager gbManager, SlimeBoss boss) {
            boss.getAnimationSheet().setCurrentAnimation("volcano", true);
            // Both bursts are reset on every entry because this state object is reused.
            unkrautBurst.reset(gbManager);
            endMineBurst.reset(gbManager);
        }

        @Override
        public State<SlimeBoss> actState(GBManager gbManager, SlimeBoss boss) {
            if (unkrautBurst.isStillShooting()) {
                Vector2 surfaceNormal = boss.getSurfaceNormal();
                // Shots leave from 11 along the surface normal from the boss centre, aimed along
                // that normal.
                Vector2 unkrautPos = boss.getCenter().mulAdd(surfaceNormal, 11);
                unkrautBurst.shootBurstFollow(gbManager, boss, unkrautPos, surfaceNormal);
            }
            return super.actState(gbManager, boss);
        }

        @Override
        public State<SlimeBoss> timerOver(GBManager gbManager, SlimeBoss boss) {
            // shoot the end-pattern
            Vector2 surfaceNormal = boss.getSurfaceNormal();
            // The end burst is called only once here, as the state times out.
            Vector2 unkrautPos = boss.getCenter().mulAdd(surfaceNormal, 11);
            endMineBurst.shootBurstFollow(gbManager, boss, unkrautPos, surfaceNormal);
            return hideAfter;
        }

        @Override
        public void endState(GBManager gbManager, SlimeBoss boss) {

        }
    }

    // #############################################################################################
    // misc patterns
    // #############################################################################################

    class SpawnSimpleBullet extends State<SlimeBoss> {

        private SimpleShooting simpleShooting;
        private final Timer timer = new Timer(120, false);

        @Override
        public void startState(GBManager gbManager, SlimeBoss boss) {
            // One shooting object is shared by all seven pimples.
            simpleShooting = new RazorLeafShooting(0, 2);
            simpleShooting.setShootSounds(SoundLibrary.SLIMEKING_BUBBLE_POP);

            for (int i = 0; i < 7; i++) {
                Vector2 position = getRandomPointOnSlimeMap(gbManager);
                // The first constructor argument steps 0, 15, ..., 90 across the pimples; the boss
                // is passed to each.
                Entity pimple = new SlimePimple(i*15, 30, simpleShooting, boss);
                pimple.setCenter(position);
                gbManager.spawnEntity(pimple);
            }
            // Reset in startState because this pattern object is reused by the phase-two juggler.
            timer.resetTimer();
        }

        @Override
        public State<SlimeBoss> actState(GBManager gbManager, SlimeBoss boss) {

            if (timer.advanceAndCheckTimer(gbManager.deltatime)) {
                return PHASE_TWO;
            }

            return null;
        }

        @Override
        public void endState(GBManager gbManager, SlimeBoss boss) {
        }
    }

    /**
     * Spawns a row of ten bubble-shooting pimples opposite the player's dash landing point and
     * returns to PHASE_TWO after 60.
     */
    class SpawnSimpleRow extends State<SlimeBoss> {

        private SimpleShooting simpleShooting;
        private final Timer timer = new Timer(60, false);

        @Override
        public void startState(GBManager gbManager, SlimeBoss boss) {
            simpleShooting = new SimpleShooting(0, 1, Bullet.BulletType.ENEMY_SMALL);
            simpleShooting.setShootSounds(SoundLibrary.SLIMEKING_BUBBLE_POP);

            // A random point is used only when no player is found.
            Vector2 position = getRandomPointOnSlimeMap(gbManager);
            Player myPlayer = gbManager.findPlayer();
            if (myPlayer != null) {
                // Mirrors the dash landing point through the origin, putting the row on the far
                // side from where the player lands.
                position.set(myPlayer.dashImpactLocation(gbManager)).scl(-1);
                // if position is outside, flip (point symmetric)
                keepPointInside(gbManager, position);
            }

            for (int i = 0; i < 10; i++) {
                Entity pimple = new SlimePimple(i*5+20, 30, simpleShooting, boss);
                // mulAdd changes position itself, so each pimple is 10 further along the closest
                // surface than the last, and the first is already 10 from the start point.
                pimple.setCenter(position.mulAdd(closestSurface(gbManager, position).getSurfaceAlong(position), 10));
                gbManager.spawnEntity(pimple);
            }
            timer.resetTimer();
        }

        @Override
        public State<SlimeBoss> actState(GBManager gbManager, SlimeBoss boss) {

            if (timer.advanceAndCheckTimer(gbManager.deltatime)) {
                return PHASE_TWO;
            }

            return null;
        }

        @Override
        public void endState(GBManager gbManager, SlimeBoss boss) {
        }
    }

    /**
     * Spawns one special pimple whose shot launches the boss itself. When that happens, it moves
     * to HeartAttack.
     */
    class SpawnHeart extends State<SlimeBoss> {

        private boolean heartHasBeenShot;
        /**
         * Instead of creating a projectile, this Shooting moves the boss to the shot position with
         * speed 2 along the aim and raises heartHasBeenShot.
         */
        private Shooting heartShootWorkaround = new Shooting() {
            @Override
            public void shoot(GBManager gbManager, SimpleBurst simpleBurst, BaseThingy shooter, Vector2 position, Vector2 aimDirection) {
                heartHasBeenShot = true;
                SlimeBoss.this.setCenter(position);
                SlimeBoss.this.setSpeed(aimDirection, 2);
                SoundManager.play(SoundLibrary.SLIMEKING_BUBBLE_LARGE_POP);
            }
        };

        @Override
        public void startState(GBManager gbManager, SlimeBoss boss) {
            Vector2 position = getRandomPointOnSlimeMap(gbManager);
            SlimePimple pimp = new SlimePimple(30, 30, heartShootWorkaround, boss, true);
            // Not solid for bullets, so player shots pass through this pimple.
            pimp.setSolidForBullets(false);
            pimp.setCenter(position);
            gbManager.spawnEntity(pimp);
            // Cleared at each start because this pattern object is reused.
            heartHasBeenShot = false;
        }

        @Override
        public State<SlimeBoss> actState(GBManager gbManager, SlimeBoss boss) {

            if (heartHasBeenShot) {
                return new HeartAttack();
            } else {
                return null;
            }
        }

        @Override
        public void endState(GBManager gbManager, SlimeBoss boss) {
        }
    }

    /**
     * The boss flies as a heart: it waits 30, drifts while pulsing rings of bullets for 303, then
     * falls back toward the closest surface. It returns to PHASE_TWO once it has sunk past -15.
     */
    class HeartAttack extends State<SlimeBoss> {

        /**
         * Length 1, so one trail particle is spawned per unit of time.
         */
        private final Timer trailTimer = new Timer(1, false);
        private final SimpleBurst burst;
        int segments = 5;
        /**
         * Five segments give 72 degrees each and a half step of 36.
         */
        float segmentDegrees = 360f/segments;
        float segmentDegreesHalf = segmentDegrees/2f;

        private final Timer heartbeat = new Timer(60, false);
        /**
         * With the middle heartbeat of 50, 303 fits six beats before the drift ends.
         */
        private final Timer hoverDuration = new Timer(303f, false);
        private final Timer initialDuration = new Timer(30, false);

        private final Vector2 shootDir = new Vector2(1,0);
        private int phase;

        public HeartAttack() {
            SimpleShooting inner = new SimpleShooting(1, 1, Bullet.BulletType.ENEMY_DELAY, segments, segmentDegreesHalf);
            inner.setSoulbound(true);
            inner.setShootSounds(SoundLibrary.SLIMEKING_HEART_BEAT);
            // The burst is fired five times per beat; the StormtrooperModule offsets 0, 72, 144,
            // -72, -144 match the 72-degree segments.
            burst = new SimpleBurst(segments, 0, inner);
            burst.addBurstModule(new StormtrooperModule(0, 72, 72*2, -72, -72*2));
            // Replaces the constructor value with 60, 50 or 40 by difficulty.
            heartbeat.setDuration(GBJamGame.byDifficulty(60, 50, 40));
        }

        @Override
        public void startState(GBManager gbManager, SlimeBoss boss) {
            boss.getAnimationSheet().setCurrentAnimation("heart");

            // The boss was left inactive and untargetable by the second-phase hide, so it becomes
            // hittable again only here.
            boss.setActive(true);
            boss.validTarget = true;
            boss.setSolidForBullets(true);

            // Clears gravity and sets both factors to 1; the 0.5 values set after the wait apply
            // during the drift.
            boss.setFx(1);
            boss.setFy(1);
            boss.setGx(0);
            boss.setGy(0);

            phase = 0;
        }

        @Override
        public State<SlimeBoss> actState(GBManager gbManager, SlimeBoss boss) {
            if (trailTimer.advanceAndCheckTimer(gbManager.deltatime)) {
                trailTimer.reduceTimerOnce();
                // getCenter and getRotation here are the enclosing boss's, which is the same
                // object as boss.
                Particles.spawnSimpleAnimatedParticle(gbManager.particlesBelowPlayerBullets, getCenter(), "large_trail", "yellow", getRotation());
            }

            switch (phase) {
                case 0: // wait in place
                    if (initialDuration.advanceAndCheckTimer(gbManager.deltatime)) {
                        initialDuration.resetTimer();
                        setFx(0.5f);
                        setFy(0.5f);

                        // random direction on circle
                        shootDir.rotateDeg(gbManager.gRand().random(360));

                        phase = 1;
                    }
                    break;
                case 1: // start hovering
                    if (hoverDuration.advanceAndCheckTimer(gbManager.deltatime)) {
                        hoverDuration.resetTimer();

                        // Gravity of length 1 against the closest surface's normal pulls the boss
                        // back into that wall.
                        Vector2 people = closestSurface(gbManager).getSurfaceNormal(getCenter());
                        setGx(-people.x);
                        setGy(-people.y);

                        phase = 2;
                    } else {
                        if (heartbeat.advanceAndCheckTimer(gbManager.deltatime)) {
                            heartbeat.resetTimer();

                            getAnimationSheet().setCurrentAnimation("heartbeat", true);
                            Vector2 position = getCenter();

                            // due to visual reasons
                            shootDir.rotateDeg(segmentDegreesHalf);

                            burst.reset(gbManager);
                            for (int i = 0; i < segments; i++) {
                                burst.shootBurstFollow(gbManager, boss, position, shootDir);
                            }
                        }
                    }
                    break;
                case 2: // wait till we appear
                    // Waits until the boss has sunk 15 past the surface before the next phase-two
                    // pattern.
                    if (closestSurface(gbManager).distFromSurface(boss) < -15) {
                        return PHASE_TWO;
                    }
                    break;
            }

            return null;
        }

        @Override
        public void endState(GBManager gbManager, SlimeBoss boss) {

        }
    }

    /**
     * Spawns 2, 3 or 4 pimples that shoot laser pellets; the second projectile may become the one
     * health imp. Returns to PHASE_TWO after 240.
     */
    class SpawnLaserPellet extends State<SlimeBoss> {

        /**
         * Not reset in startState, so it counts projectiles across every run of this pattern
         * object.
         */
        private int counter;
        private SimpleShooting laserPelletShooting;
        private final Timer timer = new Timer(240, false);
        private final int pelletCount = GBJamGame.byDifficulty(2,3,4);

        @Override
        public void startState(GBManager gbManager, SlimeBoss boss) {
            laserPelletShooting = new SimpleShooting(3, 1, Bullet.BulletType.ENEMY_SMALL) {
                @Override
                public BaseThingy createProjectile(BaseThingy shooter) {
                    SpawnLaserPellet.this.counter++;

                    // The imp comes only from the second projectile counted, and only while the
                    // boss-wide flag is still false.
                    if (!healthHasBeenSpawned && SpawnLaserPellet.this.counter == 2) {
                        healthHasBeenSpawned = true;
                        return new HealthImp(HealthImp.ImpType.HP);
                    } else {
                        BaseThingy pellet = new LaserPellet(shooter, gbManager.gRand().randomSign());
                        // Pellets are soulbound to the boss; the random sign passed to LaserPellet
                        // varies them.
                        pellet.setSoulbound(boss);
                        return pellet;
                    }
                }

                @Override
                public void modifyProjectile(GBManager gbManager, BaseThingy bullet) {
                    super.modifyProjectile(gbManager, bullet);
                    if (bullet instanceof HealthImp) {
                        HealthImp heart = (HealthImp) bullet;
                        // The imp is set to fly at half its launch speed, with its own speed
                        // zeroed and small bob settings.
                        heart.setFlyDirection(bullet.getSpeed().scl(0.5f));
                        bullet.setSpeed(Vector2.Zero);
                        heart.setFrequency(0.06f);
                        heart.setAmplitude(0.2f);
                    }
                }
            };
            laserPelletShooting.setShootSounds(SoundLibrary.SLIMEKING_BUBBLE_POP);

            for (int i = 0; i < pelletCount; i++) {
                Vector2 position = getRandomPointOnSlimeMap(gbManager);
                // The first constructor argument steps by 30 per pimple: 0, 30, 60, 90.
                Entity pimple = new SlimePimple(i*30, 30, laserPelletShooting, boss);
                pimple.setCenter(position);
                gbManager.spawnEntity(pimple);
            }
            timer.resetTimer();
        }

        @Override
        public State<SlimeBoss> actState(GBManager gbManager, SlimeBoss boss) {

            if (timer.advanceAndCheckTimer(gbManager.deltatime)) {
                return PHASE_TWO;
            }

            return null;
        }

        @Override
        public void endState(GBManager gbManager, SlimeBoss boss) {
        }
    }

    /**
     * Entry state: plays the spawn animation on the closest surface, marks a heal flourish at
     * frame 23, and hides once the boss is active. That first hide starts the phase-one juggling.
     */
    static class SpawnAnimation extends State<SlimeBoss> {

        /**
         * Makes the frame-23 effect fire once, since the same frame can be seen on several ticks.
         */
        private boolean appleEaten;

        @Override
        public void startState(GBManager gbManager, SlimeBoss boss) {
            // The spawn animation loops "default" afterwards, so the frame-23 check stops matching
            // once spawn is over.
            boss.getAnimationSheet().setCurrentAnimationFollowupLoop("spawn", "default");
            boss.attachToSurface(gbManager, boss.closestSurface(gbManager));
            SoundManager.play(SoundLibrary.SLIMEKING_SPAWN);
        }

        @Override
        public State<SlimeBoss> actState(GBManager gbManager, SlimeBoss boss) {
            // Only frame 23 of "spawn" counts; the heal indicator shows 20 but health is not
            // changed.
            boolean timeToEatApple = boss.getAnimationSheet().getCurrentAnimationName().equals("spawn") && boss.getAnimationSheet().getFrameIndex() == 23;
            if (timeToEatApple) {
                if (!appleEaten) {
                    appleEaten = true;
                    SoundManager.play(SoundLibrary.ENEMY_HEAL);
                    Particles.spawnHealIndicatorForEnemy(gbManager, boss, 20, boss.getRadius()+10);
                }
            }

            if (boss.isActive()) {
                // A 30 hide with relocation to a random other surface; its timerOver picks the
                // first phase-one pattern.
                return new HideState("hide", 30, true);
            }

            return null;
        }

        @Override
        public void endState(GBManager gbManager, SlimeBoss boss) {

        }
    }
}

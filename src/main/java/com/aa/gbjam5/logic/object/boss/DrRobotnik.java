/*
 * Runs a boss fight in which the boss body is a hidden entity that bullets pass through and that
 * is not a valid target, while the visible attackers are RoboStomps, one per world-bound surface,
 * arranged in a ring. onSpawn builds the ring, links each stomp to its neighbors and its opposite,
 * gives each a floor id, and starts a state machine in a juggle state that picks among several
 * attack patterns. Each attack state hands off to follow-up states and finally returns either the
 * shared JUGGLE or the shared RETRACT instance. The inner states share the outer stomp list, the
 * crusher pair, the destroyed-floor list, the laser sound handle and RoboStomp's static chosen
 * one. innerAct runs the machine only while active; once health is gone and the kill is confirmed
 * it switches to an end state and then a timed finale, which finally sets shouldDespawn so that
 * isAlive turns false.
 */
package com.aa.gbjam5.logic.object.boss;

import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.Timeline;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenCallback;
import aurelienribon.tweenengine.TweenEquation;
import aurelienribon.tweenengine.TweenEquations;

import com.aa.gbjam5.GBJamGame;
import com.aa.gbjam5.dal.MusicLibrary;
import com.aa.gbjam5.dal.SoundLibrary;
import com.aa.gbjam5.dal.data.Difficulty;
import com.aa.gbjam5.dal.data.ach.Achievement;
import com.aa.gbjam5.logic.GBManager;
import com.aa.gbjam5.logic.Particles;
import com.aa.gbjam5.logic.fsm.IdleState;
import com.aa.gbjam5.logic.fsm.JuggleState;
import com.aa.gbjam5.logic.fsm.SequenceState;
import com.aa.gbjam5.logic.fsm.State;
import com.aa.gbjam5.logic.fsm.StateMachine;
import com.aa.gbjam5.logic.fsm.TimedState;
import com.aa.gbjam5.logic.map.KillSurface;
import com.aa.gbjam5.logic.map.LineSurface;
import com.aa.gbjam5.logic.map.MapSurface;
import com.aa.gbjam5.logic.message.Event;
import com.aa.gbjam5.logic.object.BaseThingy;
import com.aa.gbjam5.logic.object.Player;
import com.aa.gbjam5.logic.object.Wormhole;
import com.aa.gbjam5.logic.object.attack.Bullet;
import com.aa.gbjam5.logic.object.attack.Laser;
import com.aa.gbjam5.logic.object.hazard.Whirlpool;
import com.aa.gbjam5.logic.object.pickup.HealthImp;
import com.aa.gbjam5.logic.object.training.Visual;
import com.aa.gbjam5.logic.object.weapon.shooting.SimpleBurst;
import com.aa.gbjam5.logic.object.weapon.shooting.SimpleShooting;
import com.aa.gbjam5.logic.scenario.textbox.DialogueData;
import com.aa.gbjam5.logic.util.FancyMath;
import com.aa.gbjam5.ui.generic.UICallback;
import com.aa.tonigdx.dal.audio.SoundFXReference;
import com.aa.tonigdx.dal.audio.SoundManager;
import com.aa.tonigdx.logic.Entity;
import com.aa.tonigdx.logic.Timer;
import com.aa.tonigdx.logic.pattern.PatternDefinition;
import com.aa.tonigdx.logic.pattern.PatternJuggler;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;

/**
 * Health damage comes through the inherited health value, while isAlive is overridden to mean "not
 * yet despawned", so the two are checked separately in innerAct.
 */
public class DrRobotnik extends BaseThingy implements Boss {
    /**
     * Ring order follows the order of the world-bound surfaces. Index arithmetic on this list
     * defines neighbors (offset ±1) and opposites (offset size/2), so reordering it changes every
     * attack's geometry.
     */
    private final Array<RoboStomp> stomps;
    /**
     * Stomps whose laser has already removed a floor. It blocks a second removal for the same
     * stomp, drives the achievement count and is excluded from the laser reveal's candidates.
     */
    private final Array<RoboStomp> stompsDestroyedFloors;

    private StateMachine<DrRobotnik> fsm;
    /**
     * Set once the kill is confirmed, so confirmBossKill and the switch to EndState run only one
     * time.
     */
    private boolean deathSequenceInitiated;
    /**
     * While true, innerAct holds the screen shake at level 3 every frame; the approach tween
     * switches it on and off.
     */
    private boolean makeItShake;
    /**
     * Only EndSequence's last step sets this. The overridden isAlive returns its negation, so the
     * boss counts as alive through the whole finale even with no health left.
     */
    private boolean shouldDespawn;

    /**
     * Chosen by CrushInit and then moved by CrushInit and CrushIt, so those states rely on
     * CrushInit running first.
     */
    private RoboStomp crusher1;
    private RoboStomp crusher2;
    /**
     * Single shared instances built in onSpawn and reused by many states as their return value,
     * rather than creating new ones.
     */
    private State<DrRobotnik> RETRACT;
    private State<DrRobotnik> JUGGLE;
    /**
     * Handle of the looping laser sound; kept here so that both the laser state's endState and
     * cleanup can stop it.
     */
    private SoundFXReference laserSfx;

    /**
     * Only configures the body itself; the stomps need the manager's world bounds and are built in
     * onSpawn.
     */
    public DrRobotnik() {
        super(8, 0);
        this.updateFanta("placeholder", 0, 0);
        this.stomps = new Array<RoboStomp>();
        this.stompsDestroyedFloors = new Array<RoboStomp>();
        this.canShowDamageNumbers = false;

        this.validTarget = false;
        this.setTeam(2);
        this.setSolidForBullets(false);
    }

    /**
     * Builds the stomp ring, wires neighbors, assigns floor ids and sets up the move set; the boss
     * stays inactive until the approach tween's last step.
     */
    @Override
    public void onSpawn(GBManager gbManager) {
        super.onSpawn(gbManager);

        // Keeps the state machine idle; innerAct only calls fsm.act while active.
        this.setActive(false);
        gbManager.sendEvent(Event.BOSS_NEXT_PHASE, this);
        // Max health is 1.2 times the shared boss value.
        this.setMaxHealthFull(BossMeta.getBossMaxHealth() * 1.2f);
        // Resets RoboStomp's static chosen one before any stomp exists, so no earlier reference
        // carries into this fight.
        RoboStomp.forceClearChosenOne();

        // Initialize the surface walkers
        Array<MapSurface> bounds = gbManager.getWorldBounds().getSurfaces();
        // One stomp per surface, attached, spawned and recorded in surface order.
        for (MapSurface mapSurface : bounds) {
            RoboStomp surfaceWalker = new RoboStomp(this);
            surfaceWalker.attachToSurface(gbManager, mapSurface);
            gbManager.spawnEntity(surfaceWalker);
            this.stomps.add(surfaceWalker);
        }

        // Set up neighbors
        RoboStomp previousStomp = this.stomps.get(this.stomps.size - 1);
        for (int i= 0; i< this.stomps.size; i++) {
            // Next wraps the same way: with six stomps, index 5 gets (5+1)%6 = 0.
            int nextIndex = (i+1) % this.stomps.size;
            RoboStomp nextStomp = this.stomps.get(nextIndex);
            RoboStomp thisStomp = this.stomps.get(i);
            // Opposite is halfway around the ring: with six stomps, index 1 gives (1+3)%6 = 4 and
            // index 4 gives 7%6 = 1, so the pairing is symmetric.
            int oppositeIndex = (i + (this.stomps.size / 2)) % this.stomps.size;
            thisStomp.setNeighbors(previousStomp, nextStomp, this.stomps.get(oppositeIndex));

            previousStomp = thisStomp;
        }

        // Each stomp holds the terrain id its own laser removes. Indices 0 to 5 are used directly,
        // so the world bounds must supply at least six surfaces.
        this.stomps.get(0).nameOfFloorIWillDestroy = "floor2";
        this.stomps.get(1).nameOfFloorIWillDestroy = "floor1";
        this.stomps.get(2).nameOfFloorIWillDestroy = "floor0";
        this.stomps.get(3).nameOfFloorIWillDestroy = "floor5";
        this.stomps.get(4).nameOfFloorIWillDestroy = "floor4";
        this.stomps.get(5).nameOfFloorIWillDestroy = "floor3";

        // Initialize moveset
        PatternJuggler juggler = new PatternJuggler<DrRobotnik>(gbManager.gRand().random);
        juggler.addPattern(new CrushInit(), 2, 6, 10);
        juggler.addPattern(new ElectricBoogaloo(), 2, 12, 12);
        juggler.addPattern(new HomingAttack(), 2, 12, 10);
        juggler.addPattern(new BouncyAttack(), 2, 12, 10);
        juggler.addPattern(new FirePattern(), 2, 12, 10);
        // The laser reveal is added as a strong periodical attack, with the difficulty-chosen
        // value (4, 3 or 2) passed on to the pattern definition.
        juggler.addPattern(PatternDefinition.strongPeriodicalAttack(new LaserGunReveal(), GBJamGame.byDifficulty(4, 3, 2)));

        // JUGGLE wraps the juggler and is the hub that most attack chains return to.
        this.JUGGLE = new JuggleState<DrRobotnik>(10, juggler);
        this.RETRACT = new Retract();
        this.fsm = new StateMachine<DrRobotnik>(this);
        // Entered right away, but it only starts acting once setActive(true) runs at the end of
        // approachTween.
        this.fsm.changeState(gbManager, JUGGLE);
    }

    /**
     * Each frame: keep the intro shake going if needed, run the state machine while active, and
     * watch for the first frame of zero health.
     */
    @Override
    protected void innerAct(GBManager gbManager, float deltatime) {
        super.innerAct(gbManager, deltatime);

        if (this.makeItShake) {
            gbManager.getScreenShake().maintainScreenShakeLevel(3);
        }

        if (this.isActive()) {
            this.fsm.act(gbManager);
        }

        if (!this.deathSequenceInitiated) {
            // Uses the inherited, health-based check, not the override, which only reflects
            // shouldDespawn.
            if (!super.isAlive()) {
                // Moves the hidden body onto the chosen stomp before confirming the kill, so the
                // kill happens at that stomp; with no chosen one the body stays where it is.
                Entity chosenOne = RoboStomp.getChosenOne();
                if (chosenOne != null) this.setCenter(chosenOne.getCenter());
                // If confirmation returns false the flag stays clear, so the same check runs again
                // next frame.
                boolean shouldDie = BossMeta.confirmBossKill(gbManager, this, MusicLibrary.BOSS_9_OUTRO_MUSIC, true);
                if (shouldDie) {
                    this.deathSequenceInitiated = true;
                    // Replaces whatever attack state is running; that state's endState is what
                    // removes any laser, sound or chosen-one marking it set up.
                    this.fsm.changeState(gbManager, new EndState());
                }
            }
        }
    }

    /**
     * Intentionally empty for this boss.
     */
    @Override
    public void startBossMusic() {
    }

    /**
     * The color layer is set as soon as the timeline is built, not when it plays. The sequence
     * then extends every stomp, lifts stomp 5 further, waits, stops the shake, pulls all stomps
     * back to -31 and finally activates the boss.
     */
    @Override
    public Timeline approachTween(final GBManager gbManager) {
        gbManager.getColorDynamizer().setColorLayer(1, 97, 98, 60);
        return Timeline.createSequence()
            .push(Tween.call(new TweenCallback() {
                @Override
                public void onEvent(int i, BaseTween<?> baseTween) {
                    // All stomps go to -12 first; the chosen stomp is then overridden to 18 below,
                    // so this order matters.
                    for (RoboStomp stomp : stomps) {
                        stomp.startScriptedMovement(-12, 0.5f);
                    }
                    gbManager.getScreenShake().shakeScreen(3);
                    makeItShake = true;
                    SoundManager.play(SoundLibrary.CRUSHER_EXTEND);

                    // Stomp 5 becomes the chosen one, so if the fight ended before any attack
                    // changed it, the death position would be this stomp.
                    RoboStomp.makeChosenOne(stomps.get(5));
                    RoboStomp.getChosenOne().startScriptedMovement(18, 0.5f);
                }
            }))
            .pushPause(120)
            .push(Tween.call(new UICallback() {
                @Override
                public void execute() {
                    // Clears only the per-frame hold; any shake already applied fades on its own.
                    makeItShake = false;
                }
            }))
            .pushPause(60)
            .push(Tween.call(new TweenCallback() {
                @Override
                public void onEvent(int i, BaseTween<?> baseTween) {
                    for (RoboStomp stomp : stomps) {
                        stomp.startScriptedMovement(-31, 2);
                    }
                    SoundManager.play(SoundLibrary.CRUSHER_RETRACT);
                }
            }))
            .pushPause(60)
            .push(Tween.call(new UICallback() {
                @Override
                public void execute() {
                    // The only place in this class that sets active to true, which lets innerAct
                    // start running the state machine.
                    setActive(true);
                }
            }))
            ;
    }


    @Override
    public int getPhaseCount() {
        return 1;
    }

    @Override
    public DialogueData getDialogueData() {
        return null;
    }

    /**
     * Through the overridden isAlive, this turns true only after the finale sets shouldDespawn,
     * not when health reaches zero.
     */
    @Override
    public boolean isBossDefeated() {
        return !this.isAlive();
    }

    @Override
    public BossCompletionPredicate getBossCompletionPredicate() {
        return null;
    }

    /**
     * Reports despawn state, not health; innerAct uses super.isAlive for health.
     */
    @Override
    public boolean isAlive() {
        return !this.shouldDespawn;
    }

    /**
     * Ending the current state lets its endState run, for example removing the big laser and its
     * sound or clearing the chosen one.
     */
    @Override
    public void die(GBManager gbManager) {
        super.die(gbManager);
        this.fsm.endCurrentState(gbManager);
    }

    @Override
    public BaseThingy getSuccessor() {
        return null;
    }

    /**
     * Same halfway rule as in onSpawn, using identity lookup: with six stomps, index 5 gives
     * (5+3)%6 = 2.
     */
    public RoboStomp getOppositeRoboStomp(RoboStomp thisStomp) {
        int indexOfThisStomp = this.stomps.indexOf(thisStomp, true);
        int oppositeIndex = (indexOfThisStomp + (this.stomps.size / 2)) % this.stomps.size;
        return this.stomps.get(oppositeIndex);
    }

    /**
     * Adding size before the modulo keeps small negative offsets in range: index 0 with offset -1
     * gives (0-1+6)%6 = 5. Offsets must not be below -size.
     */
    public RoboStomp getAdjacentRoboStomp(RoboStomp thisStomp, int indexOffset) {
        int indexOfThisStomp = this.stomps.indexOf(thisStomp, true);
        int oppositeIndex = (indexOfThisStomp + indexOffset + this.stomps.size) % this.stomps.size;
        return this.stomps.get(oppositeIndex);
    }

    /**
     * Runs when a big laser fires: removes the firing stomp's floor, turns the opposite stomp's
     * surface into a pit with a kill zone, trims the two neighboring walls and scatters rewards.
     */
    public void destroyFloorByLaser(final GBManager gbManager, final RoboStomp thisStomp) {
        String floorToDelete = thisStomp.nameOfFloorIWillDestroy;
        // A second call for the same stomp returns here, so the same floor is never processed
        // twice.
        if (this.stompsDestroyedFloors.contains(thisStomp, true)) {
            return;
        }
        this.stompsDestroyedFloors.add(thisStomp);
        // Reached once six distinct stomps have fired; the repeat check above makes the count
        // exact.
        if (this.stompsDestroyedFloors.size >= 6) {
            GBJamGame.unlockAchievement(Achievement.TOTAL_DESTRUCTION, true);
        }
        // Delete the floor
        gbManager.removeTerrainWithId(Array.with(floorToDelete));

        // Mark the floor of the roboStomp opposite to this roboStomp as destroyed
        final RoboStomp oppositeStomp = this.getOppositeRoboStomp(thisStomp);
        oppositeStomp.floorDestroyed = true;

        // Spawn killzone
        final MapSurface surfaceToBeDestroyed = oppositeStomp.getAttachedSurface();
        // The opposite surface becomes non-solid both as ground and as wall, and pushing entities
        // out of non-solid surfaces is switched off for the whole manager.
        gbManager.pushOutOfNonSolidSurfaces = false;
        gbManager.nonSolidSurfaces.add(surfaceToBeDestroyed);
        gbManager.nonSolidWalls.add(surfaceToBeDestroyed);
        // The kill surface is a copy moved 18 units against the surface normal, with its safe spot
        // 33 units along the normal.
        MapSurface surfaceCopy = surfaceToBeDestroyed.copy();
        surfaceCopy.moveSurface(surfaceCopy.getSurfaceNormal(Vector2.Zero).cpy().scl(-18));
        final KillSurface killSurface = new KillSurface(surfaceCopy);
        killSurface.safeSpot = surfaceCopy.getSurfaceNormal(Vector2.Zero).cpy().scl(33);
        gbManager.killzoneSurfaces.add(killSurface);

        // Cut off the adjacent walls
        LineSurface left = (LineSurface) this.getAdjacentRoboStomp(oppositeStomp, 1).getAttachedSurface();
        left.cutOffSide(left.getSurfaceAnchor(), true);
        LineSurface right = (LineSurface) this.getAdjacentRoboStomp(oppositeStomp, -1).getAttachedSurface();
        right.cutOffSide(right.getSurfaceAnchor2(), false);

        // Particles
        Particles.spawnBurstWallParticles(gbManager, left.getSurfaceAnchor(), oppositeStomp.getSurfaceNormal());
        Particles.spawnBurstWallParticles(gbManager, right.getSurfaceAnchor2(), oppositeStomp.getSurfaceNormal());
        Particles.spawnBurstWallParticles(gbManager, surfaceToBeDestroyed.positionOnSurface(oppositeStomp.getCenter(), 0), oppositeStomp.getSurfaceNormal());

        // Spawn a health imp after a delay
        gbManager.startGameplayTween(Timeline.createSequence()
                        .pushPause(180)
                        .push(Tween.call(new UICallback() {
                            @Override
                            public void execute() {
                                Vector2 healthPos = surfaceToBeDestroyed.positionOnSurface(oppositeStomp.getCenter(), -12);
                                HealthImp.spawnHealthImp(gbManager, HealthImp.ImpType.HP, healthPos, oppositeStomp.getSurfaceNormal().cpy().scl(0.5f));
                            }
                        }))
        );

        // Remove gold on the destroyed surface and spawn cash
        for (Entity existingEntity : gbManager.getEntities()) {
            // Gold attached to the removed surface is given health -1 rather than being removed
            // directly.
            if (existingEntity instanceof Gold && ((Gold)existingEntity).getAttachedSurface() == surfaceToBeDestroyed) {
                existingEntity.setHealth(-1);

            }
        }

        // Difficulty picks 4, 10 or 20 pieces of spraying cash.
        int cashPiles = GBJamGame.byDifficulty(4, 10, 20);
        for (int i=0; i<cashPiles; i++) {
            Entity cashEntity = new Cash();
            Vector2 pos = oppositeStomp.getAttachedSurface().positionOnSurface(oppositeStomp.getCenter(), -10);
            Vector2 direction = oppositeStomp.getAttachedSurface().getSurfaceAlong(pos);
            // Even i goes to one side and odd i to the other, each shifted 0 to 10 units along the
            // surface and -5 to 10 along the normal.
            int side = (i % 2) == 0 ? 1 : -1;
            pos.mulAdd(direction, gbManager.gRand().random(0, 10) * side);
            pos.mulAdd(oppositeStomp.getSurfaceNormal(), gbManager.gRand().random(-5, 10));

            // Speed starts along the normal and gravity opposite to it. Both branches turn gravity
            // sideways toward the piece's side and scale it to 0.03; they differ only in the turn,
            // 90 or 50 degrees.
            Vector2 speed = oppositeStomp.getSurfaceNormal().cpy();
            Vector2 gravity = speed.cpy().scl(-1f);
            if (gbManager.gRand().randomBoolean()) {
                gravity.rotateDeg(90 * side).scl(0.03f);
                speed.rotateDeg(gbManager.gRand().random(2, 30) * side);
                speed.scl(gbManager.gRand().random(1.1f, 1.7f));
            } else {
                gravity.rotateDeg(50 * side).scl(0.03f);
                speed.rotateDeg(gbManager.gRand().random(2, 30) * side);
                speed.scl(gbManager.gRand().random(1.1f, 1.7f));
            }

            cashEntity.setCenter(pos);
            cashEntity.setSpeed(speed);
            cashEntity.setGravity(gravity, 1f);
            cashEntity.setZDepth(30);
            cashEntity.setRotation(MathUtils.random(360));
            gbManager.spawnEntity(cashEntity);
        }

        // Three more pieces start 20 units back with ±10 jitter, fly within 5 degrees of the
        // normal and get no gravity.
        for (int i=0; i<3; i++) {
            Entity cashEntity = new Cash();
            Vector2 pos = oppositeStomp.getAttachedSurface().positionOnSurface(oppositeStomp.getCenter(), -20);
            pos.add(gbManager.gRand().random(-10, 10), gbManager.gRand().random(-10, 10));

            Vector2 speed = oppositeStomp.getSurfaceNormal().cpy();
            speed.rotateDeg(gbManager.gRand().random(-5, 5));
            speed.scl(gbManager.gRand().random(1.5f, 1.7f));

            cashEntity.setCenter(pos);
            cashEntity.setSpeed(speed);
            cashEntity.setZDepth(30);
            cashEntity.setRotation(MathUtils.random(360));
            gbManager.spawnEntity(cashEntity);
        }
    }

    /**
     * Stops the laser sound in case the boss is cleaned up while the sustain is still playing.
     */
    @Override
    public void cleanup(GBManager gbManager) {
        gbManager.stopAndForgetLongRunningSFX(this.laserSfx);
        super.cleanup(gbManager);
    }

    /**
     * Waits, then pulls every stomp fully back before handing off to the finale.
     */
    private class EndState extends State<DrRobotnik> {
        private Timer deathSequenceDelay = new Timer(60, false);

        @Override
        public void startState(GBManager gbManager, DrRobotnik entity) {
            // Only the chosen stomp, if any, switches to the skull animation; it is where innerAct
            // placed the body.
            if (RoboStomp.getChosenOne() != null) {
                RoboStomp.getChosenOne().getAnimationSheet().setCurrentAnimation("skull");
            }
        }

        @Override
        public State<DrRobotnik> actState(GBManager gbManager, DrRobotnik entity) {
            // Open floors
            if (deathSequenceDelay.advanceAndCheckTimer(gbManager.deltatime)) {
                // The loop does not break early, so every stomp keeps moving each frame; the floor
                // counts as open only once all of them report a stable -31.
                boolean openFloor = true;
                for (RoboStomp stomp : stomps) {
                    if (!stomp.moveToStablePosition(-31, 1, gbManager.deltatime)) {
                        openFloor = false;
                    }
                }
                if (openFloor) {
                    return new EndSequence();
                }
            }
            return null;
        }

        @Override
        public void endState(GBManager gbManager, DrRobotnik entity) {

        }
    }

    /**
     * A numbered finale. timers maps each phase to its length, enterNextState runs one-off actions
     * on entering a phase, and actState does per-frame work for the current phase. Phase 5 can end
     * early when the player reaches the wormhole, and reaching phase 8 despawns the boss.
     */
    private class EndSequence extends State<DrRobotnik> {
        private ObjectMap<Integer, Timer> timers;
        int state;
        private Timer tickTimer = new Timer(1, false);
        private Timer letLooseTimer = new Timer(180, false);
        private Wormhole wormhole;
        Array<RoboStomp> selectedStomps = new Array<RoboStomp>();

        @Override
        public void startState(GBManager gbManager, DrRobotnik entity) {
            // Three alternate stomps carry the final lasers, and stomp 1 is marked as the chosen
            // one.
            this.selectedStomps.add(stomps.get(0)); // 2
            this.selectedStomps.add(stomps.get(2)); // 0
            this.selectedStomps.add(stomps.get(4)); // 4
            RoboStomp.makeChosenOne(stomps.get(1)); // 1

            // Phase lengths in ticks: 1→90, 2→120, 3→180, 4→60, 5→600, 6→60, 7→120. Phases 0 and 8
            // have no timer.
            this.timers = new ObjectMap<Integer, Timer>();
            this.timers.put(1, new Timer(90, false));
            this.timers.put(2, new Timer(120, false));
            this.timers.put(3, new Timer(180, false));
            this.timers.put(4, new Timer(60, false));
            this.timers.put(6, new Timer(60, false));
            this.timers.put(5, new Timer(60*10, false));
            this.timers.put(7, new Timer(120, false));

            // Entering immediately makes phase 1 the first that acts; phase 0 never runs a frame.
            this.state = 0;
            this.enterNextState(gbManager);
        }

        @Override
        public State<DrRobotnik> actState(GBManager gbManager, DrRobotnik entity) {
            // The null check covers phase 8, which has no timer and just stays there.
            if (this.timers.get(this.state) != null) {
                if (this.timers.get(this.state).advanceAndCheckTimer(gbManager.deltatime)) {
                    this.enterNextState(gbManager);
                }
            }

            // During phase 1 the three laser stomps extend to -12 while the others stay where
            // EndState left them.
            if (this.state == 1) {
                for (RoboStomp oppositeStomp : this.selectedStomps) {
                    oppositeStomp.moveToStablePosition(-12, 0.5f, gbManager.deltatime);
                }
            }
            if (this.state == 3) {
                // The tick timer fires once per tick and is reduced rather than reset, so
                // carried-over time is kept; each firing spawns one laser particle at the origin.
                if (this.tickTimer.advanceAndCheckTimer(gbManager.deltatime)) {
                    this.tickTimer.reduceTimerOnce();
                    Particles.spawnLaserParticle(gbManager, Vector2.Zero, true, 25, true, true);
                }
                gbManager.getScreenShake().maintainScreenShakeLevel(2);
            }

            if (this.state == 4) {
                gbManager.getScreenShake().maintainScreenShakeLevel(4);
            }

            // Phase 5 draws the player toward the wormhole. Within 22 units the player is sucked
            // in and phase 6 starts at once; a dashing player is whirled instead, a grounded
            // player is flung after letLooseTimer's 180 ticks, and an airborne one spins.
            if (this.state == 5) {
                gbManager.getScreenShake().maintainScreenShakeLevel(3);
                Player player = gbManager.findPlayer();
                if (player != null) {
                    float distTo = player.distTo(this.wormhole);
                    if (distTo < 22) {
                        player.detachFromSurface(gbManager);
                        player.getSuckedIn(this.wormhole.getCenter(), 30);
                        this.enterNextState(gbManager);
                        // Resets the gameplay speed multiplier to 1 as the player is captured.
                        gbManager.gameplaySpeedMultiplier = 1f;
                    } else if (player.isDashing()) {
                        // The sign of (center rotated 90°)·speed tells which way round the origin
                        // the player is moving, and the whirl follows that direction.
                        Whirlpool.whirl(gbManager, player, Math.signum(player.getCenter().rotate90(1).dot(player.getSpeed())), 3f);
                    } else {
                        if (player.isNotFalling()) {
                            if (this.letLooseTimer.advanceAndCheckTimer(gbManager.deltatime)) {
                                // Unit vector from the player to the wormhole, used as the release
                                // direction; the nudge along the surface normal before detaching
                                // lifts the player off the surface.
                                Vector2 gloriousHurlingWeapon = this.wormhole.getCenter().sub(player.getCenter()).nor();
                                player.release(gloriousHurlingWeapon, Vector2.Zero);
                                player.addPosition(player.getSurfaceNormal());
                                player.detachFromSurface(gbManager);
                            }
                        } else {
                            player.rotate(gbManager.deltatime * 15);
                        }
                    }
                }
            }

            if (this.state == 6) {
                gbManager.getScreenShake().maintainScreenShakeLevel(3);
                Entity poorPlayer = gbManager.findPlayer();
                if (poorPlayer != null) {
                    poorPlayer.rotate(gbManager.deltatime * 5);
                }
            }

            if (this.state == 7) {
                gbManager.getScreenShake().maintainScreenShakeLevel(2);
            }

            return null;
        }

        @Override
        public void endState(GBManager gbManager, DrRobotnik entity) {

        }

        /**
         * Entry actions per phase. The wormhole is created in phase 4 and used in phases 5 and 7,
         * so phases must be entered in order; phases 5 and 6 have no entry action.
         */
        private void enterNextState(GBManager gbManager) {
            this.state++;

            if (this.state == 1) {
                SoundManager.play(SoundLibrary.CRUSHER_EXTEND);
            }

            if (this.state == 2) {
                for (RoboStomp oppositeStomp : this.selectedStomps) {
                    oppositeStomp.showLaserGun(gbManager, 60);
                }
            }

            if (this.state == 3) {
                for (RoboStomp oppositeStomp : this.selectedStomps) {
                    oppositeStomp.chargeLaserGun();
                }
                SoundManager.play(SoundLibrary.CRUSHER_LASER_CHARGE);
                gbManager.getColorDynamizer().setColorLayer(2, 99, 100, 60);
            }

            if (this.state == 4) {
                gbManager.getColorDynamizer().setColorLayer(2, 101, 102, 60);

                this.wormhole = new Wormhole();
                gbManager.getScreenShake().cameraImpulse(-10);
                gbManager.getScreenShake().shakeScreen(7);
                gbManager.spawnEntity(this.wormhole);
                for (RoboStomp oppositeStomp : this.selectedStomps) {
                    oppositeStomp.fireLaserGun();
                }
            }

            // Phase 7 closes the wormhole and stops the three lasers started in phase 4.
            if (this.state == 7) {
                gbManager.getColorDynamizer().clearColorLayer(2, 60);
                this.wormhole.close();
                for (RoboStomp oppositeStomp : this.selectedStomps) {
                    oppositeStomp.stopLaserGun();
                }
            }

            if (this.state == 8) {
                // Flips the overridden isAlive to false, which also makes isBossDefeated true.
                shouldDespawn = true;
            }
        }
    }

    /**
     * Pulls every stomp 2 units per frame along its rail for 60 ticks, then returns to JUGGLE. The
     * shared RETRACT instance is reused by several chains.
     */
    class Retract extends TimedState<DrRobotnik> {
        public Retract() {
            super(60);
        }

        @Override
        public void initState(GBManager gbManager, DrRobotnik entity) {
            SoundManager.play(SoundLibrary.CRUSHER_RETRACT);
        }

        @Override
        public State<DrRobotnik> actState(GBManager gbManager, DrRobotnik entity) {
            for (RoboStomp stomp : stomps) {
                stomp.moveAlongRail(gbManager, -2);
            }
            return super.actState(gbManager, entity);
        }

        @Override
        public State<DrRobotnik> timerOver(GBManager gbManager, DrRobotnik entity) {
            return JUGGLE;
        }

        @Override
        public void endState(GBManager gbManager, DrRobotnik entity) {
            // Leaving the retract always drops the chosen one, so the next pattern starts without
            // one.
            RoboStomp.clearChosenOne();
        }
    }

    /**
     * Extends a subset of stomps to targetExtend for a fixed time. The subset is every
     * skipEvery-th stomp, chosen the same way in getAffectedStomps and actState, so both must be
     * changed together.
     */
    class Claustrophobia extends TimedState<DrRobotnik> {
        float targetExtend;
        /**
         * With the default 0, or with 1, the counting test is always true and every stomp is
         * affected.
         */
        float skipEvery = 0;
        final Array<RoboStomp> tempArray = new Array<RoboStomp>();

        public Claustrophobia(float time, float targetExtend) {
            super(time);
            this.targetExtend = targetExtend;
        }

        public Claustrophobia(float time, float targetExtend, int skipEvery) {
            this(time, targetExtend);
            this.skipEvery = skipEvery;
        }

        @Override
        public void initState(GBManager gbManager, DrRobotnik entity) {
            RoboStomp.chooseOne(gbManager, this.getAffectedStomps(this.tempArray));
            SoundManager.play(SoundLibrary.CRUSHER_EXTEND);
        }

        /**
         * The counter starts at 1, so with skipEvery 2 and six stomps index 0 is skipped (1<2),
         * index 1 is taken (2≥2, reset), index 3 and index 5 likewise, giving stomps 1, 3 and 5.
         * The caller's array is cleared and refilled.
         */
        public Array<RoboStomp> getAffectedStomps(Array<RoboStomp> outArray) {
            outArray.clear();
            int i = 1;
            for (RoboStomp stomp : stomps) {
                if (i >= this.skipEvery) {
                    outArray.add(stomp);
                    i = 0;
                }
                i++;
            }
            return outArray;
        }

        @Override
        public State<DrRobotnik> actState(GBManager gbManager, DrRobotnik entity) {
            // Repeats getAffectedStomps' counting inline so that the stomps being moved are
            // exactly the ones reported as affected.
            int i = 1;
            for (RoboStomp stomp : stomps) {
                if (i >= this.skipEvery) {
                    stomp.moveToStablePosition(this.targetExtend, 1, gbManager.deltatime);
                    i = 0;
                }
                i++;

            }
            return super.actState(gbManager, entity);
        }

        @Override
        public State<DrRobotnik> timerOver(GBManager gbManager, DrRobotnik entity) {
            return new Retract();
        }

        @Override
        public void endState(GBManager gbManager, DrRobotnik entity) {

        }
    }

    /**
     * Picks a random stomp and its opposite, moves both to -19 for 60, 35 or 30 ticks depending on
     * difficulty, then hands off to the warning.
     */
    class CrushInit extends TimedState<DrRobotnik> {
        public CrushInit() {
            super(GBJamGame.byDifficulty(60, 35, 30));
        }

        @Override
        public void initState(GBManager gbManager, DrRobotnik entity) {
            int index1 = gbManager.gRand().random(0, stomps.size - 1);
            // Same halfway rule as the ring: index 2 of six gives (2+3)%6 = 5.
            int index2 = (index1 + (stomps.size/2)) % (stomps.size);
            crusher1 = stomps.get(index1);
            crusher2 = stomps.get(index2);

            // Only the second crusher becomes the chosen one.
            RoboStomp.makeChosenOne(crusher2);

            SoundManager.play(SoundLibrary.CRUSHER_RETRACT);
        }

        @Override
        public State<DrRobotnik> actState(GBManager gbManager, DrRobotnik entity) {
            crusher1.moveToStablePosition(-19, 1, gbManager.deltatime);
            crusher2.moveToStablePosition(-19, 1, gbManager.deltatime);
            return super.actState(gbManager, entity);
        }

        @Override
        public State<DrRobotnik> timerOver(GBManager gbManager, DrRobotnik entity) {
            return new CrushWarning(GBJamGame.byDifficulty(30, 20, 20));
        }

        @Override
        public void endState(GBManager gbManager, DrRobotnik entity) {

        }
    }

    /**
     * Shows a full-screen warning and a color layer for the state's duration, then starts the
     * crush with 90 ticks of idle time.
     */
    class CrushWarning extends TimedState<DrRobotnik> {
        float idleTimeAfterCrush = 45 * 2;

        public CrushWarning(float time) {
            super(time);
        }

        @Override
        public void initState(GBManager gbManager, DrRobotnik entity) {
            Visual warning = new Visual("full_warning");
            warning.setCenter(0, 0);
            // The warning visual lives exactly as long as this state's timer, so it vanishes as
            // the crush begins.
            warning.setTimeToLive(this.getTimer().getDuration());
            gbManager.spawnEntity(warning);

            gbManager.getColorDynamizer().setColorLayer(2, 113, 114, 10);

            SoundManager.play(SoundLibrary.CRUSHER_CRUSH_WARNING);
        }

        @Override
        public State<DrRobotnik> timerOver(GBManager gbManager, DrRobotnik entity) {
            return new CrushIt(this.idleTimeAfterCrush);
        }

        @Override
        public void endState(GBManager gbManager, DrRobotnik entity) {
        }
    }

    /**
     * Drives both crushers 4 units per frame along their rails for the given time, then returns
     * the shared RETRACT.
     */
    class CrushIt extends TimedState<DrRobotnik> {
        public CrushIt(float time) {
            super(time);
        }

        @Override
        public void initState(GBManager gbManager, DrRobotnik entity) {
            SoundManager.play(SoundLibrary.CRUSHER_CRUSH);
        }

        @Override
        public State<DrRobotnik> actState(GBManager gbManager, DrRobotnik entity) {
            crusher1.moveAlongRail(gbManager, 4);
            crusher2.moveAlongRail(gbManager, 4);
            return super.actState(gbManager, entity);
        }

        @Override
        public State<DrRobotnik> timerOver(GBManager gbManager, DrRobotnik entity) {
            return RETRACT;
        }

        @Override
        public void endState(GBManager gbManager, DrRobotnik entity) {
            // Clears the color layer set by the warning, which stays on through the whole crush.
            gbManager.getColorDynamizer().clearColorLayer(2, 10);
        }
    }

    /**
     * One spread of every other stomp, then three electric shots (four on Hard, five on Insane),
     * then a retract. Difficulty is read when this object is built, which happens in onSpawn.
     */
    private class ElectricBoogaloo extends SequenceState<DrRobotnik> {
        public ElectricBoogaloo() {
            Claustrophobia claustrophobia = new Claustrophobia(120, 13, 2);
            this.states.add(claustrophobia);
            // Every attack shares the same spread instance, so each draws from the same stomps
            // that are extended.
            this.states.add(new ElectricAttack(claustrophobia));
            this.states.add(new ElectricAttack(claustrophobia));
            this.states.add(new ElectricAttack(claustrophobia));
            if (GBJamGame.difficultyAtLeast(Difficulty.Hard)) this.states.add(new ElectricAttack(claustrophobia));
            if (GBJamGame.difficultyAtLeast(Difficulty.Insane)) this.states.add(new ElectricAttack(claustrophobia));
            this.states.add(new Retract());
        }
    }

    /**
     * Electrifies one random stomp from the spread's affected set, then waits 70 ticks and returns
     * JUGGLE.
     */
    private class ElectricAttack extends State<DrRobotnik> {
        RoboStomp selectedStomp;
        Timer waitTimer = new Timer(70, false);
        Array<RoboStomp> roboStomps = new Array<RoboStomp>();
        Claustrophobia claustrophobia;

        public ElectricAttack(Claustrophobia claustrophobia) {
            this.claustrophobia = claustrophobia;
        }

        @Override
        public void startState(GBManager gbManager, DrRobotnik entity) {
            // Refills this state's own array from the shared spread, so it always matches its
            // current selection.
            this.claustrophobia.getAffectedStomps(roboStomps);
            this.selectedStomp = gbManager.gRand().randomFromArray(this.roboStomps);
            this.selectedStomp.activateElectricity(gbManager);
            this.waitTimer.resetTimer();
        }

        @Override
        public State<DrRobotnik> actState(GBManager gbManager, DrRobotnik entity) {
            if (this.waitTimer.advanceAndCheckTimer(gbManager.deltatime)) {
                return JUGGLE;
            }
            return null;
        }

        @Override
        public void endState(GBManager gbManager, DrRobotnik entity) {

        }
    }

    /**
     * Extends groups of stomps one after another, then raises each group in the same order to
     * spray paired flame bursts before pulling it back. Returns JUGGLE once the last group has
     * retracted.
     */
    private class FirePattern extends State<DrRobotnik> {
        boolean setupDone;
        RoboStomp selectedStomp;
        Timer setupTimer = new Timer(20, false);

        ObjectMap<RoboStomp, SimpleBurst> burstsL = new ObjectMap<RoboStomp, SimpleBurst>();
        ObjectMap<RoboStomp, SimpleBurst> burstsR = new ObjectMap<RoboStomp, SimpleBurst>();
        final Vector2 temp = new Vector2();

        Array<RoboStomp> firingStomps = new Array<RoboStomp>();
        Array<Array<RoboStomp>> stompOrder = new Array<Array<RoboStomp>>();
        boolean finished;
        Timer waitTimer;
        int stompIndex;

        public FirePattern() {
            SimpleShooting simpleShooting = new SimpleShooting(0, 0.8f, Bullet.BulletType.ENEMY_FLAME);
            // Two bursts are built for each of the first six stomps, and all of them share one
            // SimpleShooting.
            for (int i=0; i< 6; i++) {
                this.burstsL.put(stomps.get(i), new SimpleBurst(20, 5, simpleShooting));
                this.burstsR.put(stomps.get(i), new SimpleBurst(20, 5, simpleShooting));
            }
            this.waitTimer = new Timer(GBJamGame.byDifficulty(100, 90, 80), false);
        }

        private RoboStomp getRoboMod(int i) {
            return stomps.get(FancyMath.modulo(i, stomps.size));
        }

        /**
         * Builds the firing order from a random start stomp. On Hard and above each group is a
         * pair placed symmetrically or side by side; below Hard each group is one stomp and four
         * of the six are used.
         */
        @Override
        public void startState(GBManager gbManager, DrRobotnik entity) {
            int targetSuggestion = gbManager.gRand().random(0, 5);
            this.stompOrder.clear();

            if (GBJamGame.difficultyAtLeast(Difficulty.Hard)) {
                int patternIndex = gbManager.gRand().random(0, 2);
                if (patternIndex == 0) {
                    // Example with a start of 0: groups [0], [5,1], [4,2], [3], so all six fire,
                    // spreading out from stomp 0.
                    this.stompOrder.add(Array.with(stomps.get(targetSuggestion)));
                    this.stompOrder.add(Array.with(getRoboMod(targetSuggestion-1), getRoboMod(targetSuggestion+1)));
                    this.stompOrder.add(Array.with(getRoboMod(targetSuggestion-2), getRoboMod(targetSuggestion+2)));
                    this.stompOrder.add(Array.with(getRoboMod(targetSuggestion+3)));
                } else if (patternIndex == 1) {
                    this.stompOrder.add(Array.with(stomps.get(targetSuggestion), getRoboMod(targetSuggestion+1)));
                    this.stompOrder.add(Array.with(getRoboMod(targetSuggestion-1), getRoboMod(targetSuggestion+2)));
                    this.stompOrder.add(Array.with(getRoboMod(targetSuggestion-2), getRoboMod(targetSuggestion+3)));
                } else if (patternIndex == 2) {
                    this.stompOrder.add(Array.with(stomps.get(targetSuggestion), getRoboMod(targetSuggestion-3)));
                    this.stompOrder.add(Array.with(getRoboMod(targetSuggestion+1), getRoboMod(targetSuggestion-2)));
                    this.stompOrder.add(Array.with(getRoboMod(targetSuggestion+2), getRoboMod(targetSuggestion-1)));
                }
            } else {
                int patternIndex = gbManager.gRand().random(0, 3);
                if (patternIndex == 0) {
                    this.stompOrder.add(Array.with(stomps.get(targetSuggestion)));
                    this.stompOrder.add(Array.with(getRoboMod(targetSuggestion+1)));
                    this.stompOrder.add(Array.with(getRoboMod(targetSuggestion+2)));
                    this.stompOrder.add(Array.with(getRoboMod(targetSuggestion+3)));
                } else if (patternIndex == 1) {
                    this.stompOrder.add(Array.with(stomps.get(targetSuggestion)));
                    // Example with a start of 4: stomps 4, 3, 2, 1 fire one after another.
                    this.stompOrder.add(Array.with(getRoboMod(targetSuggestion-1)));
                    this.stompOrder.add(Array.with(getRoboMod(targetSuggestion-2)));
                    this.stompOrder.add(Array.with(getRoboMod(targetSuggestion-3)));
                } else if (patternIndex == 2) {
                    this.stompOrder.add(Array.with(stomps.get(targetSuggestion)));
                    this.stompOrder.add(Array.with(getRoboMod(targetSuggestion+1)));
                    this.stompOrder.add(Array.with(getRoboMod(targetSuggestion+3)));
                    this.stompOrder.add(Array.with(getRoboMod(targetSuggestion+4)));
                } else if (patternIndex == 3) {
                    this.stompOrder.add(Array.with(stomps.get(targetSuggestion)));
                    this.stompOrder.add(Array.with(getRoboMod(targetSuggestion+3)));
                    this.stompOrder.add(Array.with(getRoboMod(targetSuggestion-1)));
                    this.stompOrder.add(Array.with(getRoboMod(targetSuggestion+2)));
                }
            }


            this.stompIndex = 0;
            // The highlighted stomp is drawn from all stomps, independently of the order, so on
            // some runs it is not in any group.
            this.selectedStomp = gbManager.gRand().randomFromArray(stomps);
            RoboStomp.makeChosenOne(this.selectedStomp);
            this.setupTimer.resetTimer();
            this.waitTimer.resetTimer();
            for (SimpleBurst simpleBurst : this.burstsL.values()) {
                simpleBurst.reset(gbManager);
            }
            for (SimpleBurst simpleBurst : this.burstsR.values()) {
                simpleBurst.reset(gbManager);
            }
            this.setupDone = false;
            this.finished = false;
        }

        @Override
        public State<DrRobotnik> actState(GBManager gbManager, DrRobotnik drRobotnik) {
            // During setup stompIndex counts up to the group count and blocks this branch until
            // the last group's tween resets it to 0 and sets setupDone.
            if (this.stompIndex < this.stompOrder.size) {
                if (!this.setupDone) {
                    if (this.setupTimer.advanceAndCheckTimer(gbManager.deltatime)) {
                        // Every 20 ticks the next group extends to -12: the chosen stomp over 20
                        // ticks with an overshoot, the others over 15 ticks linearly.
                        this.setupTimer.reduceTimerOnce();
                        this.stompIndex++;
                        for (final RoboStomp oppositeStomp : this.stompOrder.get(this.stompIndex - 1)) {
                            final boolean lastOne = this.stompIndex >= this.stompOrder.size;
                            boolean selected = oppositeStomp == this.selectedStomp;
                            float extendTime = selected ? 20 : 15;
                            TweenEquation interp = selected ? TweenEquations.easeOutBack : TweenEquations.easeNone;
                            gbManager.startGameplayTween(Timeline.createSequence()
                                        .push(Tween.call(SoundManager.playCallback(SoundLibrary.CRUSHER_EXTEND)))
                                        .push(Tween.to(oppositeStomp.getExtend(), 0, extendTime)
                                            .target(-12)
                                            .ease(interp))
                                        .push(Tween.call(new UICallback() {
                                            @Override
                                            public void execute() {
                                                if (lastOne) {
                                                    stompIndex = 0;
                                                    setupDone = true;
                                                }
                                            }
                                        }))
                                    );
                        }
                    }
                } else {
                    if (!this.finished) {
                        if (this.waitTimer.advanceAndCheckTimer(gbManager.deltatime)) {
                            // Every waitTimer period (100, 90 or 80 ticks by difficulty) the next
                            // group highlights, waits 15, rises to 18 over 20, fires while listed
                            // in firingStomps, then drops to -31 over 50.
                            this.waitTimer.reduceTimerOnce();
                            this.stompIndex++;
                            for (final RoboStomp oppositeStomp : this.stompOrder.get(this.stompIndex - 1)) {
                                final boolean lastOne = this.stompIndex >= this.stompOrder.size;
                                boolean selected = oppositeStomp == this.selectedStomp;
                                if (selected) {
                                    oppositeStomp.getAnimationSheet().setCurrentAnimation("default_highlight", true);
                                } else {
                                    oppositeStomp.getAnimationSheet().setCurrentAnimation("empty_highlight", true);
                                }
                                gbManager.startGameplayTween(Timeline.createSequence()
                                            .pushPause(15)
                                            .push(Tween.call(SoundManager.playCallback(SoundLibrary.CRUSHER_EXTEND)))
                                            .push(Tween.to(oppositeStomp.getExtend(), 0, 20)
                                                .target(18)
                                                .ease(TweenEquations.easeOutQuad))
                                            .push(Tween.call(new UICallback() {
                                                @Override
                                                public void execute() {
                                                    firingStomps.add(oppositeStomp);
                                                }
                                            }))
                                            .push(Tween.to(oppositeStomp.getExtend(), 0, 50)
                                                .target(-31)
                                                .ease(TweenEquations.easeInQuad))
                                            .push(Tween.call(new UICallback() {
                                                @Override
                                                public void execute() {
                                                    firingStomps.removeValue(oppositeStomp, true);
                                                    oppositeStomp.getAnimationSheet().setCurrentAnimation("empty");
                                                    // Only the last group's callback sets finished, so
                                                    // the state waits until that group has fully
                                                    // retracted.
                                                    if (lastOne) {
                                                        finished = true;
                                                    }
                                                }
                                            }))
                                        );
                            }
                        }
                    }
                }
            }


            // Each raised stomp fires both bursts from points 24 units out on opposite sides,
            // angled 70 degrees either way from upVector. The right burst fires under the left
            // burst's check.
            for (RoboStomp oppositeStomp : this.firingStomps) {
                SimpleBurst burstL = this.burstsL.get(oppositeStomp);
                SimpleBurst burstR = this.burstsR.get(oppositeStomp);

                if (burstL.isStillShooting()) {
                    Vector2 lookVector = upVector();
                    int mirrored = 1;
                    int randomFudge = -70;

                    burstL.shootBurstFollow(gbManager, drRobotnik, oppositeStomp.getBulletSpawnPosition(temp, 24, mirrored), lookVector.cpy().rotateDeg(randomFudge));
                    burstR.shootBurstFollow(gbManager, drRobotnik, oppositeStomp.getBulletSpawnPosition(temp, 24, -mirrored), lookVector.cpy().rotateDeg(-randomFudge));
                }
            }

            if (this.finished) {
                return JUGGLE;
            }

            return null;
        }

        @Override
        public void endState(GBManager gbManager, DrRobotnik entity) {
            RoboStomp.clearChosenOne();
        }
    }

    /**
     * Raises one random stomp to 18, charges for 30 ticks after a 60-tick setup, then sprays small
     * cannonballs while it slowly sinks to -31. Ends in a 50-tick idle before JUGGLE.
     */
    private class BouncyAttack extends State<DrRobotnik> {
        RoboStomp selectedStomp;
        float moveSpeed;
        /**
         * The fast and slow speeds are both 1, so switching between them leaves the speed
         * unchanged.
         */
        float fastSpeed = 1;
        float slowSpeed = 1;
        float target;
        int slanted;
        Timer setupTimer = new Timer(60, false);
        Timer waitTimer = new Timer(30, false);
        boolean particlesSpawned;
        final Vector2 temp = new Vector2();
        SimpleBurst burstL;
        SimpleBurst burstR;

        @Override
        public void startState(GBManager gbManager, DrRobotnik entity) {
            this.moveSpeed = this.fastSpeed;
            this.target = 18;
            this.selectedStomp = gbManager.gRand().randomFromArray(stomps);
            RoboStomp.makeChosenOne(this.selectedStomp);
            this.setupTimer.resetTimer();
            this.waitTimer.resetTimer();
            SoundManager.play(SoundLibrary.CRUSHER_EXTEND);

            SimpleShooting simpleShooting = new SimpleShooting(0, 2, Bullet.BulletType.ENEMY_CANNON_BALL_SMALL);
            this.burstL = new SimpleBurst(6, 8, simpleShooting);
            this.burstR = new SimpleBurst(6, 8, simpleShooting);
            // slanted is 0 or 1 and adds 60 degrees to both directions: 0 gives -90° left and +30°
            // right, 1 gives -30° and +90°.
            this.slanted = gbManager.gRand().random(0, 1);

            this.particlesSpawned = false;
        }

        @Override
        public State<DrRobotnik> actState(GBManager gbManager, DrRobotnik entity) {
            if (this.selectedStomp.canMoveInDirection(this.moveSpeed)) {
                this.selectedStomp.moveToStablePosition(this.target, this.moveSpeed, gbManager.deltatime);
            }

            if (this.setupTimer.advanceAndCheckTimer(gbManager.deltatime)) {

                // The charge particles spawn once, lasting as long as waitTimer, on both sides of
                // the stomp.
                if (!this.particlesSpawned) {
                    this.particlesSpawned = true;
                    Particles.spawnEyeCharge(gbManager, this.selectedStomp.getBulletSpawnPosition(temp, 16, 1), 6, 0.8f, this.waitTimer.getDuration());
                    Particles.spawnEyeCharge(gbManager, this.selectedStomp.getBulletSpawnPosition(temp, 16, -1), 6, 0.8f, this.waitTimer.getDuration());
                }

                if (this.waitTimer.advanceAndCheckTimer(gbManager.deltatime)) {
                    this.moveSpeed = this.slowSpeed;
                    this.target = -31;

                    if (this.burstL.isStillShooting()) {
                        Vector2 lookVector = upVector();
                        int mirrored = 1;
                        int randomFudge = 60;

                        Vector2 spawnPosition = this.selectedStomp.getBulletSpawnPosition(temp, 16, mirrored);
                        Vector2 dirL = lookVector.cpy().rotateDeg((this.slanted * randomFudge) - 90);
                        this.burstL.shootBurstFollow(gbManager, entity, spawnPosition, dirL);

                        spawnPosition = this.selectedStomp.getBulletSpawnPosition(temp, 16, -mirrored);
                        Vector2 dirR = lookVector.cpy().rotateDeg((this.slanted * randomFudge) + 30);
                        this.burstR.shootBurstFollow(gbManager, entity, spawnPosition, dirR);
                    }

                    // Once the stomp can no longer move in the -1 direction the attack is over.
                    if (!this.selectedStomp.canMoveInDirection(-1)) {
                        return new IdleState<DrRobotnik>(50, JUGGLE);
                    }
                }
            }
            return null;
        }

        @Override
        public void endState(GBManager gbManager, DrRobotnik entity) {
            RoboStomp.clearChosenOne();
        }
    }

    /**
     * Raises a random stomp and the one two places ahead of it to 13 at speed 3, charges, then
     * fires chasing bullets ±30 degrees from upVector while both sink at speed 1. Ends in a
     * 45-tick idle before JUGGLE.
     */
    private class HomingAttack extends State<DrRobotnik> {
        RoboStomp selectedStomp;
        RoboStomp secondStomp;
        float moveSpeed;
        float fastSpeed = 3;
        float slowSpeed = 1;
        float target;
        Timer setupTimer = new Timer(60, false);
        Timer waitTimer = new Timer(30, false);
        boolean particlesSpawned;
        final Vector2 temp = new Vector2();
        SimpleBurst burstL;
        SimpleBurst burstR;

        @Override
        public void startState(GBManager gbManager, DrRobotnik entity) {
            this.moveSpeed = this.fastSpeed;
            this.target = 13;
            this.selectedStomp = gbManager.gRand().randomFromArray(stomps);
            // Offset 2 through the ring: with six stomps, index 5 pairs with (5+2)%6 = 1.
            this.secondStomp = getAdjacentRoboStomp(this.selectedStomp, 2);
            RoboStomp.makeChosenOne(this.selectedStomp);
            this.setupTimer.resetTimer();
            this.waitTimer.resetTimer();
            SoundManager.play(SoundLibrary.CRUSHER_EXTEND);

            // Burst parameter chosen by difficulty: 5, 4 or 3.
            float burstTime = GBJamGame.byDifficulty(5, 4, 3);
            SimpleShooting simpleShooting = new SimpleShooting(25, 0.5f, Bullet.BulletType.ENEMY_CHASE);
            this.burstL = new SimpleBurst(10, burstTime, simpleShooting);
            this.burstR = new SimpleBurst(10, burstTime, simpleShooting);

            this.particlesSpawned = false;
        }

        @Override
        public State<DrRobotnik> actState(GBManager gbManager, DrRobotnik entity) {
            if (this.selectedStomp.canMoveInDirection(this.moveSpeed)) {
                this.selectedStomp.moveToStablePosition(this.target, this.moveSpeed, gbManager.deltatime);
            }
            if (this.secondStomp.canMoveInDirection(this.moveSpeed)) {
                this.secondStomp.moveToStablePosition(this.target, this.moveSpeed, gbManager.deltatime);
            }

            if (this.setupTimer.advanceAndCheckTimer(gbManager.deltatime)) {

                if (!this.particlesSpawned) {
                    this.particlesSpawned = true;
                    Particles.spawnEyeCharge(gbManager, this.secondStomp.getBulletSpawnPosition(temp, 16, 1), 5, 0.5f, this.waitTimer.getDuration());
                    Particles.spawnEyeCharge(gbManager, this.selectedStomp.getBulletSpawnPosition(temp, 16, -1), 5, 0.5f, this.waitTimer.getDuration());
                }

                // After the charge both bursts are fired every frame with no isStillShooting
                // check; the burst objects alone limit the shots.
                if (this.waitTimer.advanceAndCheckTimer(gbManager.deltatime)) {
                    this.moveSpeed = this.slowSpeed;
                    this.target = -31;

                    Vector2 lookVector = upVector();
                    int randomFudge = 30;

                    Vector2 spawnPosition = this.secondStomp.getBulletSpawnPosition(temp, 16, 1);
                    Vector2 dirL = lookVector.cpy().rotateDeg(-randomFudge);
                    this.burstL.shootBurstFollow(gbManager, entity, spawnPosition, dirL);

                    spawnPosition = this.selectedStomp.getBulletSpawnPosition(temp, 16, -1);
                    Vector2 dirR = lookVector.cpy().rotateDeg(randomFudge);
                    this.burstR.shootBurstFollow(gbManager, entity, spawnPosition, dirR);

                    // Only the first stomp's position ends the attack; the second one is not
                    // checked.
                    if (!this.selectedStomp.canMoveInDirection(-1)) {
                        return new IdleState<DrRobotnik>(45, JUGGLE);
                    }
                }

            }
            return null;
        }

        @Override
        public void endState(GBManager gbManager, DrRobotnik entity) {
            RoboStomp.clearChosenOne();
        }
    }

    /**
     * Raises one stomp that has not yet fired its big laser to 13, then starts the laser chain:
     * transform, charge and fire, hide the gun, retract.
     */
    private class LaserGunReveal extends State<DrRobotnik> {
        RoboStomp selectedStomp;
        float moveSpeed;
        float target;
        boolean cancel;

        @Override
        public void startState(GBManager gbManager, DrRobotnik entity) {
            this.moveSpeed = 1;
            this.target = 13;

            // Works on a copy so that removeAll leaves the shared ring untouched.
            Array<RoboStomp> availableStomps = new Array<RoboStomp>(stomps);
            availableStomps.removeAll(stompsDestroyedFloors, true);
            if (availableStomps.size > 0) {
                this.cancel = false;
                this.selectedStomp = gbManager.gRand().randomFromArray(availableStomps);
                // No chosen one is set during the laser chain, so a death in it leaves the body
                // where it is.
                RoboStomp.clearChosenOne();
            } else {
                this.cancel = true;
            }
        }

        @Override
        public State<DrRobotnik> actState(GBManager gbManager, DrRobotnik entity) {
            // With every floor already destroyed the attack does nothing and returns to JUGGLE at
            // its first frame.
            if (this.cancel) {
                return JUGGLE;
            }

            // Waits until the stomp reports a stable position at 13 before transforming.
            if (this.selectedStomp.moveToStablePosition(this.target, this.moveSpeed, gbManager.deltatime)) {
                TransformIntoLaserGuns laserGuns = new TransformIntoLaserGuns(60);
                laserGuns.setRoboStomp(this.selectedStomp);
                return laserGuns;
            }
            return null;
        }

        @Override
        public void endState(GBManager gbManager, DrRobotnik entity) {
        }
    }

    /**
     * Shows the stomp's laser gun for the state's time, then passes the stomp to a charge-and-fire
     * state built ahead of time. setRoboStomp must be called before the state starts.
     */
    private class TransformIntoLaserGuns extends TimedState<DrRobotnik> {
        private RoboStomp roboStomp;
        private ChargeAndFireBigBehindLaser fireLaserState;

        public TransformIntoLaserGuns(float time) {
            super(time);
            // The constructor takes fire time first: 180 ticks of firing after a 120-tick windup.
            this.fireLaserState = new ChargeAndFireBigBehindLaser(180, 120);
        }

        public void setRoboStomp(RoboStomp roboStomp) {
            this.roboStomp = roboStomp;
        }

        @Override
        public void initState(GBManager gbManager, DrRobotnik entity) {
            SoundManager.play(SoundLibrary.CRUSHER_LASER_TRANSFORM);
            this.roboStomp.showLaserGun(gbManager, 60);
        }

        @Override
        public State<DrRobotnik> timerOver(GBManager gbManager, DrRobotnik entity) {
            this.fireLaserState.setRoboStomp(this.roboStomp);
            return this.fireLaserState;
        }

        @Override
        public void endState(GBManager gbManager, DrRobotnik entity) {
        }
    }

    /**
     * A three-phase big laser: phase 1 winds up with particles and a color fade, phase 2 fires and
     * holds the shake, phase 3 hands off to the gun-hiding state. The laser follows the boss body
     * every frame.
     */
    private class ChargeAndFireBigBehindLaser extends State<DrRobotnik> {
        private RoboStomp roboStomp;
        private Laser laser;
        private final Timer tickTimer = new Timer(1, false);
        private final Timer windup;
        private final Timer fireDuration;
        private int state;

        public ChargeAndFireBigBehindLaser(float fireTime, float windupTime) {
            this.windup = new Timer(windupTime, false);
            this.fireDuration = new Timer(fireTime, false);
        }

        public void setRoboStomp(RoboStomp roboStomp) {
            this.roboStomp = roboStomp;
        }

        @Override
        public void startState(GBManager gbManager, DrRobotnik entity) {
            this.laser = new Laser("even_larger_laser", entity);
            this.laser.laserRadius = 12;
            this.laser.setZDepth(29);
            this.laser.noImpact = true;
            gbManager.spawnEntity(this.laser);
            this.updateLaser(gbManager, entity);
            this.roboStomp.chargeLaserGun();
            SoundManager.play(SoundLibrary.CRUSHER_LASER_CHARGE);
            // The color layer fades in over exactly the windup duration.
            gbManager.getColorDynamizer().setColorLayer(2, 99, 100, this.windup.getDuration());

            this.windup.resetTimer();
            this.fireDuration.resetTimer();
            // Timers are reset here because the same instance can be reached again from a new
            // transform state.
            this.state = 1;
        }

        @Override
        public State<DrRobotnik> actState(GBManager gbManager, DrRobotnik entity) {
            if (this.state == 1) {
                if (this.windup.advanceAndCheckTimer(gbManager.deltatime)) {
                    this.state = 2;

                    this.roboStomp.fireLaserGun();
                    this.laser.setCharging(false);
                    laserSfx = SoundManager.playWithCallback(SoundLibrary.CRUSHER_LASER_SUSTAIN);
                    SoundManager.play(SoundLibrary.CRUSHER_DESTROY_FLOOR);
                    // Firing is what removes the floor; the outer method then ignores any later
                    // shot by the same stomp.
                    destroyFloorByLaser(gbManager, this.roboStomp);
                    gbManager.getScreenShake().cameraImpulse(-10);
                    gbManager.getScreenShake().directionalKnockback(this.roboStomp.getSurfaceNormal(), 3);
                }

                if (this.tickTimer.advanceAndCheckTimer(gbManager.deltatime)) {
                    this.tickTimer.reduceTimerOnce();
                    Particles.spawnLaserParticle(gbManager, this.laser.getCenter(), true, 25, true, true);
                }
            }

            if (this.state == 2) {
                if (this.fireDuration.advanceAndCheckTimer(gbManager.deltatime)) {
                    // Phase 3 is handled in the same call, so the handoff happens on the frame the
                    // fire timer ends.
                    this.state = 3;
                }

                gbManager.getScreenShake().maintainScreenShakeLevel(4);
            }
            if (this.state == 3) {
                DecepticonLaserGun subsequentState = new DecepticonLaserGun(60);
                subsequentState.setRoboStomp(this.roboStomp);
                return subsequentState;
            }
            this.updateLaser(gbManager, entity);
            return null;
        }

        /**
         * Also runs when die ends the state, so the laser, color layer and sustain sound never
         * outlive the attack.
         */
        @Override
        public void endState(GBManager gbManager, DrRobotnik entity) {
            gbManager.killEntity(this.laser, false);
            this.laser.setHealth(-1);
            gbManager.getColorDynamizer().clearColorLayer(2, 30);
            gbManager.stopAndForgetLongRunningSFX(laserSfx);
            laserSfx = null;
        }

        /**
         * Places the laser 2 units from the boss center, rotated with the boss, and aims it along
         * the firing stomp's surface normal.
         */
        private void updateLaser(GBManager gbManager, DrRobotnik entity) {
            Vector2 firingDirection = this.roboStomp.getSurfaceNormal();
            laser.setCenter(entity.getCenter().add(new Vector2(2,0).rotateDeg(entity.getRotation())));
            laser.setFireDirection(gbManager, firingDirection);
        }
    }

    /**
     * Hides the stomp's laser gun for the state's time, then returns the shared RETRACT.
     */
    private class DecepticonLaserGun extends TimedState<DrRobotnik> {
        private RoboStomp roboStomp;
        public DecepticonLaserGun(float time) {
            super(time);
        }

        public void setRoboStomp(RoboStomp roboStomp) {
            this.roboStomp = roboStomp;
        }

        @Override
        public void initState(GBManager gbManager, DrRobotnik entity) {
            SoundManager.play(SoundLibrary.CRUSHER_LASER_DETRANSFORM);
            this.roboStomp.hideLaserGun(gbManager, 60);
        }

        @Override
        public State<DrRobotnik> timerOver(GBManager gbManager, DrRobotnik entity) {
            return RETRACT;
        }

        @Override
        public void endState(GBManager gbManager, DrRobotnik entity) {
        }
    }
}

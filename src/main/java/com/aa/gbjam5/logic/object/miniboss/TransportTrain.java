/*
 * Runs a train miniboss that enters the arena through rail doors, pulls a chain of cargo wagons
 * around the map's surfaces, then leaves again, in two scripted waves. setup must run before
 * onSpawn, because it builds the wagons, cargos and per-wagon events that onSpawn and the states
 * index into. On each frame innerAct first lets the state machine change speed, direction or
 * surface, then moves the locomotive and every wagon by the same signed distance. The inner state
 * classes share the train's fields directly. Each returns NEXT to hand control on, or null to keep
 * running. While ghostrider is set, the train ignores map borders and is drawn at highDepth.
 */
package com.aa.gbjam5.logic.object.miniboss;

import aurelienribon.tweenengine.Timeline;
import aurelienribon.tweenengine.Tween;

import com.aa.gbjam5.dal.SoundLibrary;
import com.aa.gbjam5.logic.GBManager;
import com.aa.gbjam5.logic.Particles;
import com.aa.gbjam5.logic.fsm.SequenceState;
import com.aa.gbjam5.logic.fsm.State;
import com.aa.gbjam5.logic.fsm.StateMachine;
import com.aa.gbjam5.logic.fsm.TimedState;
import com.aa.gbjam5.logic.map.AntiCircleSurface;
import com.aa.gbjam5.logic.map.LineSurface;
import com.aa.gbjam5.logic.map.MapSurface;
import com.aa.gbjam5.logic.object.BaseThingy;
import com.aa.gbjam5.logic.object.Player;
import com.aa.gbjam5.logic.object.SurfaceWalker;
import com.aa.gbjam5.logic.scenario.WaveScenario;
import com.aa.gbjam5.ui.generic.UICallback;
import com.aa.gbjam5.ui.tween.FloatContainer;
import com.aa.tonigdx.dal.audio.SoundManager;
import com.aa.tonigdx.logic.Entity;
import com.aa.tonigdx.logic.Timer;
import com.aa.tonigdx.maths.Collision;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;

public class TransportTrain extends SurfaceWalker {

    /**
     * Kept because walkToSurface gets no manager, yet it has to reset the depth through one.
     */
    public GBManager gbManager;
    private StateMachine<TransportTrain> fsm;
    /**
     * Signed distance per deltatime unit: positive when clockwise, negative otherwise; the
     * locomotive and each wagon move by it every frame.
     */
    public float trainSpeed;
    public boolean clockwise;
    private boolean retreating;
    /**
     * True while the train runs off the map through a door or exit line: innerAct skips border
     * attaching, and fixDepth picks highDepth.
     */
    private boolean ghostrider;
    /**
     * Set by HideState to the circle surface the train left when it switched onto an exit surface.
     */
    public MapSurface fakeSurface;
    private Array<Rail> rails;
    /**
     * Depth while driving on the map; highDepth is used while ghostrider and from construction
     * until fixDepth first runs.
     */
    private int lowDepth = -5;
    private int highDepth = 29;
    private boolean finishedAllStuff;
    /**
     * Things WaitForClearState waits on through allSpawnedStuffDead; the list is exposed by
     * getStuffSpawned.
     */
    private Array<BaseThingy> stuffSpawned = new Array<>();
    /**
     * The sequence state itself; every inner state returns it once its step is done.
     */
    private State<TransportTrain> NEXT;

    /**
     * Passed to the rail setup and, divided by the entry speed, part of how long a spawn door
     * stays open.
     */
    private final float spawnDistance = 160;

    /**
     * Replaced by setup with the number of wagon events; onSpawn reads that many wagons, so setup
     * must come first.
     */
    private int wagonCount = 4;
    private final Array<TransportTrainWagon> wagons;
    private final Array<TransportTrainCargo> cargos;
    private final Array<TTEvent> wagonEvents;

    public TransportTrain() {
        super(8, 0, false);
        clockwise = true;
        wagons = new Array<>();
        cargos = new Array<>();
        wagonEvents = new Array<>();
        updateFanta("ttrain", 24, 1);
        // Starts high, matching the ghost mode that the first door spawn switches on.
        setZDepth(highDepth);
        canShowHealthbar = false;

        setMaxHealthFull(100);
        setContactDamage(1);
        setTeam(2);
        validTarget = false;
    }

    @Override
    public void onSpawn(GBManager manager) {
        super.onSpawn(manager);
        gbManager = manager;
        // The train needs a surface before the wagons are placed, since estimativePositionWagon
        // copies the train's surface.
        attachToSurface(manager, closestSurface(manager));

        setSpeed(Vector2.Zero);
        // Rails must exist before the sequence starts, because SpawnAtRandomDoor picks one of
        // them.
        rails = Rail.setupRails(manager, spawnDistance);

        // Each wagon is parked behind the train, marked as driving outside and spawned together
        // with its cargo; setup must already have filled both arrays.
        for (int i = 0; i < wagonCount; i++) {
            TransportTrainWagon wagon = wagons.get(i);
            estimativePositionWagon(manager, wagon, i + 1, clockwise);
            manager.spawnEntity(wagon);
            manager.spawnEntity(cargos.get(i));
        }

        // Both waves run the same steps: enter, arm cargo for the wave, leave fast, re-enter, slow
        // to 0.25 over 30, break unstable cargo, wait 300 and then up to 900 more for spawned
        // things to die, and hide. DoneState(true) ends after the first wave only if every wagon's
        // cargo is destroyed; DoneState(false) always ends after the second.
        SequenceState startingBehavior = new SequenceState<TransportTrain>(
                new SpawnAtRandomDoor(2),
                new ReadyWave(0),
                new WaitState(100),
                new ImmediatelyLeaveAgain(),
                new WaitState(50),
                new SpawnAtRandomDoor(2),
                new WaitUntilFullyEmerged(),
                new ChangeSpeed(0.25f, 30),
                new WaitState(10),
                new BreakUnstable(),
                new WaitState(300),
                new WaitForClearState(300*3),
                new HideState(),
                new DoneState(true),

                // second wave
                new WaitState(40),
                new SpawnAtRandomDoor(2),
                new ReadyWave(1),
                new WaitState(100),
                new ImmediatelyLeaveAgain(),
                new WaitState(50),
                new SpawnAtRandomDoor(2),
                new WaitUntilFullyEmerged(),
                new ChangeSpeed(0.25f, 30),
                new WaitState(10),
                new BreakUnstable(),
                new WaitState(300),
                new WaitForClearState(300*3),
                new HideState(),
                new DoneState(false)

        );

        fsm = new StateMachine<>(this);
        // changeState enters the sequence; NEXT then points at it so the inner states can return
        // it.
        fsm.changeState(manager, startingBehavior);
        NEXT = startingBehavior;
    }

    /**
     * Fills wagonEvents from one of four fixed scripts, holding 8, 9, 10 or 10 events for types 0
     * to 3, then builds one wagon and one cargo per event. Any other type leaves the list empty,
     * which gives zero wagons. Wagons and cargos are appended, not cleared.
     */
    public void setup(int type) {
        wagonEvents.clear();
        if (type==0) {
            wagonEvents.add(new TTEvent(4, 1, 20));
            wagonEvents.add(new TTEvent(7, 1, 0));
            wagonEvents.add(new TTEvent(0));
            wagonEvents.add(new TTEvent(4, 0, 10));
            wagonEvents.add(new TTEvent(4, 0, 20));
            wagonEvents.add(new TTEvent(7));
            wagonEvents.add(new TTEvent(5));
            wagonEvents.add(new TTEvent(17, 1, 10));
        } else if (type == 1) {
            wagonEvents.add(new TTEvent(6));
            wagonEvents.add(new TTEvent(1, 0, 50));
            wagonEvents.add(new TTEvent(1, 1, 10));
            wagonEvents.add(new TTEvent(2, 1, 0));
            wagonEvents.add(new TTEvent(0));
            wagonEvents.add(new TTEvent(1, 0, 0));
            wagonEvents.add(new TTEvent(24, 0, 30));
            wagonEvents.add(new TTEvent(24, 0, 20));
            wagonEvents.add(new TTEvent(24, 1, 20));
        } else if (type == 2) {
            wagonEvents.add(new TTEvent(14, 0, 30));
            wagonEvents.add(new TTEvent(5));
            wagonEvents.add(new TTEvent(20, 0, 0));
            wagonEvents.add(new TTEvent(14, 1, 0));
            wagonEvents.add(new TTEvent(14, 1, 10));
            wagonEvents.add(new TTEvent(14, 0, 10));
            wagonEvents.add(new TTEvent(7, 1, 20));
            wagonEvents.add(new TTEvent(0));
            wagonEvents.add(new TTEvent(20, 1, 30));
            wagonEvents.add(new TTEvent(20, 0, 20));
        }  else if (type == 3) {
            wagonEvents.add(new TTEvent(13, 0, 0));
            wagonEvents.add(new TTEvent(22, 1, 0));
            wagonEvents.add(new TTEvent(13, 1, 10));
            wagonEvents.add(new TTEvent(0));
            wagonEvents.add(new TTEvent(23, 1, 20));
            wagonEvents.add(new TTEvent(0));
            wagonEvents.add(new TTEvent(6));
            wagonEvents.add(new TTEvent(23, 1, 30));
            wagonEvents.add(new TTEvent(22, 0, 10));
            wagonEvents.add(new TTEvent(22, 0, 20));
        }

            // only spawn the wagons that are needed
        wagonCount = wagonEvents.size;
        // led is the previous wagon; linking each new wagon to it both ways forms a chain from the
        // first wagon, which has no front link, to the last, which has no back link.
        TransportTrainWagon led = null;
        for (int i = 0; i<wagonCount; i++) {
            TransportTrainWagon newWagon = new TransportTrainWagon(this);

            newWagon.setFrontWagon(led);
            if (led != null) {
                led.setBackWagon(newWagon);
            }

            wagons.add(newWagon);

            TransportTrainCargo cargo = new TransportTrainCargo(this);
            cargos.add(cargo);
            newWagon.setMyCargo(cargo);

            led = newWagon;
        }

        //now as we know the wagonevents, we can inject them
        for (int i = 0; i< wagonEvents.size; i++) {
            // Cargo i takes event i with wave 0 here; ReadyWave later re-arms the same pairs for
            // each wave.
            cargos.get(i).setType(wagonEvents.get(i), 0);
        }

    }

    @Override
    protected void innerAct(GBManager manager, float deltatime) {
        super.innerAct(manager, deltatime);

        // The state acts first, so any speed, direction or surface change applies to this frame's
        // movement.
        fsm.act(manager);
        moveAlongSurface(trainSpeed * deltatime);
        if (!ghostrider) {
            // Border attaching only happens on the map; while ghostrider the train keeps to its
            // rail or exit line.
            checkAttachingToBorders(manager, true);
        }

        for (TransportTrainWagon wagon : wagons) {
            wagon.beforeMovement(manager);
            // Every wagon moves the same distance as the locomotive, which keeps the 20-unit
            // spacing set by estimativePositionWagon.
            wagon.moveAlongSurface(trainSpeed * deltatime);

            if (!ghostrider) {
                // A wagon still driving outside ignores borders until it first lies inside the
                // bounds; from then on it uses normal border attaching.
                if (wagon.isDrivingOutside()) {
                    if (!wagon.outsideBounds(manager)) {
                        wagon.setDrivingOutside(manager, false);
                    }
                } else {
                    wagon.checkAttachingToBorders(manager, true);
                }
            }
            wagon.afterMovement(manager);
        }
    }


    /**
     * Picks highDepth (29) while ghostrider, else lowDepth (-5), and applies it through the
     * manager.
     */
    private void fixDepth(GBManager manager) {
        int newDepth = lowDepth;
        if (ghostrider) {
            newDepth = highDepth;
        }
        manager.changeEntityDepth(this, newDepth);
    }

    @Override
    public void walkToSurface(MapSurface mapSurface) {
        if (!ghostrider) {
            super.walkToSurface(mapSurface);
        } else {
            if (!retreating) {
                ghostrider = false;
                fixDepth(gbManager);
            }
        }
    }

    @Override
    public void die(GBManager manager) {
        super.die(manager);
        // Ending the current state lets it clean up, for example HideState closing its door,
        // before every cargo is killed with the train.
        fsm.endCurrentState(manager);
        for (TransportTrainCargo cargo : cargos) {
            manager.killEntity(cargo, false);
        }
    }

    public boolean isGhostrider() {
        return ghostrider;
    }

    /**
     * Re-places each wagon behind the train's new position and moves its cargo along; used after a
     * door spawn teleports the train.
     */
    private void repositionWagons(GBManager gbManager) {
        for (int i = 0; i< wagonCount; i++) {
            TransportTrainWagon wagon = wagons.get(i);
            estimativePositionWagon(gbManager, wagon, i + 1, clockwise);
            wagon.positionCargo();
        }
    }

    /**
     * Puts the wagon on the train's center and surface, then steps it length times 20 units
     * against the travel direction, so the first wagon ends 20 behind and the third 60. Stepping
     * through moveAlongSurface makes the offset follow the surface's shape. The wagon is then
     * marked as driving outside, so innerAct skips its border checks until it is inside the
     * bounds.
     */
    private void estimativePositionWagon(GBManager manager, TransportTrainWagon wagon, int length, boolean clockwise) {
        wagon.setCenter(getCenter());
        wagon.attachToSurface(manager, getAttachedSurface());
        for (int i = 0; i < length; i++) {
            wagon.moveAlongSurface(clockwise ? -20 : 20);
        }

        wagon.setDrivingOutside(manager, true);
    }

    /**
     * True once a DoneState has decided that no further waves will run.
     */
    public boolean finishedDoingAllTheStuff() {
        return finishedAllStuff;
    }

    public Array<BaseThingy> getStuffSpawned() {
        return stuffSpawned;
    }

    /**
     * Only lets its timer run, then hands back to the sequence.
     */
    private class WaitState extends TimedState<TransportTrain> {

        public WaitState(float seconds) {
            super(seconds);
        }

        @Override
        public void initState(GBManager manager, TransportTrain entity) {

        }

        @Override
        public State<TransportTrain> timerOver(GBManager manager, TransportTrain entity) {
            return NEXT;
        }

        @Override
        public void endState(GBManager manager, TransportTrain entity) {

        }
    }

    /**
     * Teleports the train in ghost mode to a random rail's spawn point, takes that rail's
     * direction and opens its door. actState hands on at once, so the train keeps entering while
     * later states run.
     */
    private class SpawnAtRandomDoor extends State<TransportTrain> {

        float startSpeed;

        public SpawnAtRandomDoor(float startSpeed) {
            this.startSpeed = startSpeed;
        }

        @Override
        public void startState(GBManager manager, TransportTrain entity) {
            ghostrider = true;
            Rail chosenRail = manager.gRand().randomFromArray(rails);
            entity.clockwise = chosenRail.clockwise;
            // The sign follows the rail: a startSpeed of 2 gives 2 on a clockwise rail and -2
            // otherwise.
            entity.trainSpeed = chosenRail.clockwise ? startSpeed : -startSpeed;
            setFlipX(entity.clockwise);
            entity.setCenter(chosenRail.spawnLocation);
            entity.attachToSurface(manager, chosenRail.railSurface);
            repositionWagons(manager);
            // The door stays open long enough for spawnDistance plus 24 per wagon at startSpeed,
            // plus 10: with startSpeed 2 and 8 wagons, 160/2 + 12*8 + 10 = 186. 24/startSpeed is
            // float division because startSpeed is a float.
            chosenRail.openAndCloseDoor(manager, (spawnDistance / startSpeed + 24 / startSpeed * wagonCount + 10));

            // Cleared so that the first surface switch after entering ends ghost mode in
            // walkToSurface.
            retreating = false;
            SoundManager.play(SoundLibrary.TRAINJAM_WHISTLE);
        }

        @Override
        public State<TransportTrain> actState(GBManager manager, TransportTrain entity) {
            return NEXT;
        }

        @Override
        public void endState(GBManager manager, TransportTrain entity) {

        }
    }

    /**
     * Speeds the train toward a nearby small circle surface, moves it there onto an exit surface
     * in ghost mode, and finishes once it is far enough from the game area's center.
     */
    private class HideState extends State<TransportTrain> {

        /**
         * Added to trainSpeed per deltatime unit, with its sign set by the direction in
         * startState.
         */
        private final float accel = 0.010f;
        private float currentAccel;
        private Rail myRail;
        private AntiCircleSurface targetSurface;
        float maxSpeed;

        public HideState() {
            this(1.5f);
        }

        public HideState(float speed) {
            maxSpeed = speed;
        }

        @Override
        public void startState(GBManager manager, TransportTrain entity) {
            currentAccel = entity.clockwise ? accel : -accel;
            MapSurface surface = entity.getAttachedSurface();
            if (surface instanceof AntiCircleSurface) {
                AntiCircleSurface anti = (AntiCircleSurface)surface;
                targetSurface = anti;
                // walk up to four surfaces ahead, stopping at the first small one
                if (clockwise) {
                    for (int i = 0; i < 4; i++) {
                        anti = (AntiCircleSurface)anti.getLeftSurface();
                        targetSurface = anti;
                        if (anti.getCircleRadius() < 50) {
                            break;
                        }
                    }
                } else {
                    for (int i = 0; i < 4; i++) {
                        anti = (AntiCircleSurface)anti.getRightSurface();
                        targetSurface = anti;
                        if (anti.getCircleRadius() < 50) {
                            break;
                        }
                    }
                }
            }
            SoundManager.play(SoundLibrary.TRAINJAM_SPEEDUP);
        }

        @Override
        public State<TransportTrain> actState(GBManager manager, TransportTrain entity) {
            // From 0.25 with accel 0.01, the speed reaches the default cap of 1.5 after 125
            // deltatime units; the clamp bounds it at ±maxSpeed in both directions.
            trainSpeed += (currentAccel * manager.deltatime);
            trainSpeed = MathUtils.clamp(trainSpeed, -maxSpeed, maxSpeed);

            MapSurface surface= entity.getAttachedSurface();
            // On the target surface, a rail running the other way from the same corner is
            // preferred and its door opened. Otherwise an exit line starts at the contact point
            // and points from the surface point getSurfaceAlong returns toward the contact point.
            if (surface == targetSurface) {
                LineSurface usedSurface = null;
                for (Rail rail : rails) {
                    if (rail.clockwise != clockwise && rail.sameCorner(entity)) {
                        myRail = rail;
                        rail.openDoor(manager);
                        usedSurface = rail.railSurface;
                        break;
                    }
                }
                if (usedSurface == null) {
                    Vector2 contactPoint = entity.getSurfaceContactPoint();
                    Vector2 nearSurfacePointCircle = surface.getSurfaceAlong(contactPoint);
                    Vector2 direction = contactPoint.cpy();
                    direction.sub(nearSurfacePointCircle);
                    usedSurface = new LineSurface(contactPoint, direction);
                }
                // After the train is attached elsewhere, the check above stops matching, so the
                // switch happens once per run; ghostrider also stops innerAct from re-attaching it
                // to borders.
                entity.attachToSurface(manager, usedSurface);
                fakeSurface = targetSurface;
                ghostrider = true;
                fixDepth(manager);
            }

            float dst = entity.getCenter().dst(manager.getCenterOfGameArea());
            // The state finishes once the train's center is farther out than the train's length
            // plus margins: with 8 wagons, 8*20 + 60 + 32 = 252.
            if (dst > (wagonCount * 20 + 60 + 32)) {
                return NEXT;
            }

            return null;
        }

        @Override
        public void endState(GBManager manager, TransportTrain entity) {

            // myRail is null when no rail was found, since no door was opened then.
            if (myRail != null) {
                myRail.closeDoor(manager);
            }
        }
    }


    /**
     * A timed wait that ends early on the first frame in which every spawned thing is dead.
     */
    private class WaitForClearState extends TimedState<TransportTrain> {

        public WaitForClearState(float seconds) {
            super(seconds);
        }

        @Override
        public void initState(GBManager manager, TransportTrain entity) {

        }

        @Override
        public State<TransportTrain> actState(GBManager manager, TransportTrain entity) {
            if (entity.allSpawnedStuffDead()) {
                //special, instant done
                return NEXT;
            }

            return super.actState(manager, entity);
        }

        @Override
        public State<TransportTrain> timerOver(GBManager manager, TransportTrain entity) {
            return NEXT;
        }

        @Override
        public void endState(GBManager manager, TransportTrain entity) {

        }
    }

    /**
     * Decides whether the sequence stops here. Once finishedAllStuff is set, actState returns null
     * on every frame, so later states never run; otherwise it hands on.
     */
    private class DoneState extends State<TransportTrain> {

        boolean onlyWhenCompletelyDestroyed;

        public DoneState(boolean onlyWhenCompletelyDestroyed) {
            this.onlyWhenCompletelyDestroyed = onlyWhenCompletelyDestroyed;
        }

        @Override
        public void startState(GBManager manager, TransportTrain entity) {
            if (onlyWhenCompletelyDestroyed) {
                // Stays true only if every wagon reports its cargo destroyed; with no wagons it
                // stays true.
                boolean goodLooseEnd = true;
                for (TransportTrainWagon wagon : wagons) {
                    if (!wagon.cargoDestroyed()) {
                        goodLooseEnd = false;
                    }
                }
                if (goodLooseEnd) {
                    finishedAllStuff = true;
                }
            }

            if (!onlyWhenCompletelyDestroyed) {
                finishedAllStuff = true;
            }

        }

        @Override
        public State<TransportTrain> actState(GBManager manager, TransportTrain entity) {
            if (finishedAllStuff) {
                return null;
            }
            return NEXT;
        }

        @Override
        public void endState(GBManager manager, TransportTrain entity) {

        }
    }

    /**
     * The same hiding run with a speed cap of 3 instead of 1.5, used right after the first entry.
     */
    private class ImmediatelyLeaveAgain extends HideState {

        public ImmediatelyLeaveAgain() {
            super(3);
        }
    }

    /**
     * Holds the sequence until no wagon is still driving outside, so the slowdown and cargo
     * breaking start only once the whole train is on the map.
     */
    private class WaitUntilFullyEmerged extends State<TransportTrain> {

        @Override
        public void startState(GBManager manager, TransportTrain entity) {

        }

        @Override
        public State<TransportTrain> actState(GBManager manager, TransportTrain entity) {
            boolean fullyEmerged = true;
            for (TransportTrainWagon wagon : entity.wagons) {
                if (wagon.isDrivingOutside()) {
                    fullyEmerged = false;
                    break;
                }
            }

            if (fullyEmerged) {
                return NEXT;
            }
            return null;
        }

        @Override
        public void endState(GBManager manager, TransportTrain entity) {

        }
    }

    /**
     * Tweens the speed's size from its current absolute value to targetSpeed over duration, and
     * reapplies the direction sign each frame, so the direction chosen earlier is kept. A tween
     * callback sets done, and the next actState hands on.
     */
    private class ChangeSpeed extends State<TransportTrain> {

        float targetSpeed;
        float duration;
        FloatContainer speed = new FloatContainer();
        boolean done;
        boolean slowing;
        Timer tickTimer = new Timer(1f, false);

        public ChangeSpeed(float targetSpeed, float duration) {
            this.targetSpeed = targetSpeed;
            this.duration = duration;
        }

        @Override
        public void startState(GBManager manager, TransportTrain entity) {
            speed.value = Math.abs(entity.trainSpeed);
            done = false;
            manager.startGameplayTween(Timeline.createSequence()
                    .push(Tween.to(speed, 0, duration).target(targetSpeed))
                    .push(Tween.call(new UICallback() {
                        @Override
                        public void execute() {
                            done = true;
                        }
                    })));
            // The sound is chosen by comparing sizes: going from 2 to 0.25 plays the slowdown
            // sound and turns on brake particles.
            if (Math.abs(targetSpeed) > Math.abs(trainSpeed)) {
                SoundManager.play(SoundLibrary.TRAINJAM_SPEEDUP);
                slowing = false;
            } else {
                SoundManager.play(SoundLibrary.TRAINJAM_SLOWDOWN);
                slowing = true;
            }
        }

        @Override
        public State<TransportTrain> actState(GBManager manager, TransportTrain entity) {
            entity.trainSpeed = clockwise ? speed.value : -speed.value;
            // While slowing, brake particles spawn each time the 1-unit timer runs out, and the
            // timer is then reduced so it counts the next interval.
            if (slowing && tickTimer.advanceAndCheckTimer(manager.deltatime)) {
                tickTimer.reduceTimerOnce();
                Particles.spawnBreakParticles(manager, entity, 5, 2f, Math.signum(trainSpeed));
            }

            if (done) {
                return NEXT;
            }
            return null;
        }

        @Override
        public void endState(GBManager manager, TransportTrain entity) {

        }
    }

    /**
     * Asks every cargo to break if it is unstable, then hands on at once.
     */
    private class BreakUnstable extends State<TransportTrain> {

        @Override
        public void startState(GBManager manager, TransportTrain entity) {
            for (TransportTrainCargo cargo : entity.cargos) {
                cargo.breakIfUnstable(manager);
            }
        }

        @Override
        public State<TransportTrain> actState(GBManager manager, TransportTrain entity) {
            return NEXT;
        }

        @Override
        public void endState(GBManager manager, TransportTrain entity) {

        }
    }

    /**
     * Arms each cargo that is still alive with its own wagon event for the given wave index, which
     * is 0 or 1 in the sequence.
     */
    private class ReadyWave extends State<TransportTrain> {

        int wave;

        public ReadyWave(int wave) {
            this.wave = wave;
        }

        @Override
        public void startState(GBManager manager, TransportTrain entity) {
            // Cargo i pairs with event i, as set up in setup.
            for (int i = 0; i<wagonEvents.size; i++) {
                if (cargos.get(i).isAlive()) {
                    cargos.get(i).updateUnstable(wagonEvents.get(i), wave);
                }
            }
        }

        @Override
        public State<TransportTrain> actState(GBManager manager, TransportTrain entity) {
            return NEXT;
        }

        @Override
        public void endState(GBManager manager, TransportTrain entity) {

        }
    }

    public boolean allSpawnedStuffDead() {
        // Delegates to WaveScenario.allKilled over the list exposed by getStuffSpawned.
        return WaveScenario.allKilled(getStuffSpawned());
    }

    @Override
    public boolean isDamageAble() {
        return false;
    }

    @Override
    protected void dealContactDamageToEnemy(GBManager gbManager, BaseThingy enemy, Collision col) {
        // A player standing on a wagon's surface takes no contact damage from the locomotive;
        // every other enemy is handled as usual.
        if (enemy instanceof Player) {
            if (((Player)enemy).getAttachedSurface() instanceof TransportTrainWagon.TrainSurface) {
                return;
            }
        }
        super.dealContactDamageToEnemy(gbManager, enemy, col);
    }

    @Override
    public void interactWith(Entity entity, Collision col, GBManager manager) {
        super.interactWith(entity, col, manager);
        // After the usual interaction, walkers on a circle surface are pushed out of the train;
        // walkers on other surfaces are not.
        if (entity instanceof SurfaceWalker) {
            MapSurface surface = ((SurfaceWalker)entity).getAttachedSurface();
            if (surface instanceof AntiCircleSurface) {
                SurfaceWalker.pushOutSolidWalkers(col, entity);
            }
        }
    }
}

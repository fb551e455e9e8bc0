/*
 * Runs a train miniboss that drives along the map's surfaces, pulling four wagons that each carry
 * a turret. onSpawn builds the rails, the wagons, the turrets and a state machine that starts by
 * juggling two driving patterns. Each frame, innerAct runs the current state and moves the engine
 * and every wagon by the same trainSpeed. Once no turret is alive, the train switches to hiding:
 * it drives onto a rail or a makeshift line and, as a ghostrider, ignores borders until it is far
 * from the centre. Repair then revives the turrets, puts the train back at a random rail and
 * returns to juggling.
 */
package com.aa.gbjam5.logic.object.miniboss;

import aurelienribon.tweenengine.Timeline;
import aurelienribon.tweenengine.Tween;

import com.aa.gbjam5.dal.SoundLibrary;
import com.aa.gbjam5.logic.GBManager;
import com.aa.gbjam5.logic.Particles;
import com.aa.gbjam5.logic.fsm.JuggleState;
import com.aa.gbjam5.logic.fsm.State;
import com.aa.gbjam5.logic.fsm.StateMachine;
import com.aa.gbjam5.logic.map.AntiCircleSurface;
import com.aa.gbjam5.logic.map.LineSurface;
import com.aa.gbjam5.logic.map.MapSurface;
import com.aa.gbjam5.logic.message.Event;
import com.aa.gbjam5.logic.object.SurfaceWalker;
import com.aa.gbjam5.ui.generic.UICallback;
import com.aa.tonigdx.dal.audio.SoundManager;
import com.aa.tonigdx.logic.Timer;
import com.aa.tonigdx.logic.pattern.PatternJuggler;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;

public class Train extends SurfaceWalker {
    /**
     * Direction of travel. The drive states turn it into the sign of trainSpeed, wagons are placed
     * behind the engine according to it, and RepairState copies it from the chosen rail.
     */
    private boolean clockwise = true;
    private final Array<TrainWagon> wagons = new Array<>();
    private final Array<TrainTurret> turrets = new Array<>();

    private StateMachine<Train> fsm;
    private State<Train> JUGGLE;
    private State<Train> HIDE;
    private State<Train> REPAIR;
    /**
     * Signed distance that the engine and every wagon alike move along their surface per unit of
     * deltatime; a positive value also flips the sprite.
     */
    private float trainSpeed;
    private Array<Rail> rails;
    /**
     * Set once every turret is dead, so HIDE is requested only once per retreat; RepairState
     * clears it.
     */
    private boolean retreating;
    /**
     * While true, the engine skips border attachment, wagons skip their own border checks and
     * follow the engine's surface, and walkToSurface keeps the train off the next surface.
     */
    private boolean ghostrider;
    /**
     * Surface the train was on before its latest attach, recorded in attachToSurface so that
     * HideState can find a rail leading from it.
     */
    private MapSurface previousSurface;

    public Train() {
        super(8, 0, true);
        updateFanta("train", 16, 1);
        setZDepth(29);

        hurtSound = SoundLibrary.ENEMY_HIT;
        dieSound = SoundLibrary.ENEMY_EXPLODE;
        canShowHealthbar = false;
        setMaxHealthFull(100);
        setContactDamage(1);
        setTeam(2);
    }

    @Override
    public void onSpawn(GBManager gbManager) {
        super.onSpawn(gbManager);

        MapSurface closestSurface = closestSurface(gbManager);
        // Snaps onto the nearest surface so that the wagons can be laid out along it.
        attachToSurface(gbManager, closestSurface);

        setSpeed(Vector2.Zero);

        // Rail Setup
        rails = Rail.setupRails(gbManager, 40);

        //Wagon Spawning
        for (int i = 0; i < 4; i++) {
            TrainWagon wagon = new TrainWagon(this);
            // Wagon i+1 is placed (i+1)*16 units behind the engine, e.g. the fourth at 64, so the
            // wagons trail opposite the direction of travel.
            estimativePositionWagon(gbManager, wagon, i + 1, clockwise);
            wagons.add(wagon);
            gbManager.spawnEntity(wagon);

            // Each turret rides the wagon just created, so a turret and its wagon share an index,
            // which activateTurret relies on.
            TrainTurret trainTurret = new TrainTurret(wagon);
            turrets.add(trainTurret);
            gbManager.spawnEntity(trainTurret);
        }

        // Logic setup
        PatternJuggler<State<Train>> juggler = new PatternJuggler<>(gbManager.gRand().random);
        // ConstantDrive cruises at speed 1 and DriveBy accelerates up to 2; the juggler chooses
        // between them with the game's random source.
        juggler.addPattern(new ConstantDrive(1), 1, 8, 10);
        juggler.addPattern(new DriveBy(2), 1, 8, 10);

        JUGGLE = new JuggleState<>(60, juggler);
        ((JuggleState) JUGGLE).getTimer().advanceTimer(6000);
        HIDE = new HideState();
        REPAIR = new RepairState();

        fsm = new StateMachine<>(this);
        fsm.changeState(gbManager, JUGGLE);
    }

    @Override
    protected void innerAct(GBManager gbManager, float deltatime) {
        super.innerAct(gbManager, deltatime);
        // The state runs first, so any speed it sets this frame is used by the flip and the moves
        // below.
        fsm.act(gbManager);
        setFlipX(trainSpeed > 0);
        // Engine and wagons move by the same amount, which keeps their spacing; e.g. speed 2 at
        // deltatime 1 moves each of them 2 units along its own surface.
        moveAlongSurface(trainSpeed * deltatime);
        if (!ghostrider) {
            checkAttachingToBorders(gbManager, true);
        }
        for(TrainWagon wagon : wagons) {
            wagon.moveAlongSurface(trainSpeed * deltatime);
            // In ghostrider mode wagons only move. Their surface changes go through
            // TrainWagon.walkToSurface, which follows the engine's surface.
            if (ghostrider){
                continue;
            }
            // A wagon placed outside the play area skips border attachment until it first comes
            // back inside bounds, and from then on uses the normal check.
            if (wagon.isDrivingOutside()){
                if (!wagon.outsideBounds(gbManager)){
                    wagon.setDrivingOutside(false);
                }
            } else{
                wagon.checkAttachingToBorders(gbManager, true);
            }
        }
        // A turret also counts as dead when the train is dead, so this loop sees no live gun once
        // either holds.
        if (!retreating){
            boolean noGunsLeft = true;
            for (TrainTurret turret : turrets) {
                if (turret.isAlive()) {
                    noGunsLeft = false;
                    break;
                }
            }

            if (noGunsLeft) {
                retreating = true;
                fsm.changeStateIfNotSame(gbManager, HIDE);
            }
        }
    }


    @Override
    public void walkToSurface(MapSurface surface) {
        // Normal surface transitions happen only outside ghostrider mode.
        if (!ghostrider)
            super.walkToSurface(surface);
        else{
            // While retreating, the train stays on its current surface. After RepairState clears
            // retreating, the first transition is still skipped but turns ghostrider off, so later
            // transitions proceed normally.
            if (!retreating){
                ghostrider = false;
            }
        }
    }

    private void activateTurret(GBManager gbManager, int value, boolean isStrong) {
        // The value is wrapped by the wagon count, e.g. a counter of 6 with four wagons picks
        // index 2, and the turret at that same index fires.
        TrainWagon wagon = wagons.get(value % wagons.size);
        // Every wagon is reset first, so only the chosen one shows the focus or selected
        // animation.
        for (TrainWagon wag : wagons) {
            wag.getAnimationSheet().setCurrentAnimation("default");
        }
        if (isStrong) {
            wagon.getAnimationSheet().setCurrentAnimation("focus");
        } else {
            wagon.getAnimationSheet().setCurrentAnimation("selected");
        }
        turrets.get(value % wagons.size).triggerAttack(gbManager, isStrong);
    }

    @Override
    public void die(GBManager gbManager) {
        super.die(gbManager);
        // Ends the active state so its endState runs, then announces the defeat through
        // MINI_BOSS_DEFEAT.
        fsm.endCurrentState(gbManager);
        gbManager.sendEvent(Event.MINI_BOSS_DEFEAT, this);
        Particles.enemyExplode(gbManager, this);
    }

    @Override
    public void attachToSurface(GBManager gbManager, MapSurface mapSurface, float distanceFromSurface) {
        // Read before super, so it captures the old surface rather than the one being attached.
        previousSurface = getAttachedSurface();
        super.attachToSurface(gbManager, mapSurface, distanceFromSurface);
    }

    public boolean isGhostrider() {
        return ghostrider;
    }

    private class ConstantDrive extends State<Train> {
        private final float trainTargetSpeed;

        public ConstantDrive(float trainTargetSpeed) {
            this.trainTargetSpeed = trainTargetSpeed;
        }

        private int triggerCounter;
        private final Timer triggerTimer = new Timer(60, false);
        private final float focusDuration = 120;
        private final int focusRate = 1;

        @Override
        public void startState(GBManager gbManager, Train parent) {
            parent.trainSpeed = parent.clockwise ? trainTargetSpeed : -trainTargetSpeed;
            SoundManager.play(SoundLibrary.TRAINJAM_SLOWDOWN);
        }

        @Override
        public State<Train> actState(GBManager gbManager, Train parent) {

            if (triggerTimer.advanceAndCheckTimer(gbManager.deltatime)) {
                triggerTimer.resetTimer();
                boolean strongShot = false;

                // Skips dead turrets: each pass advances the counter only while it points at a
                // dead turret. E.g. counter 1 with turrets 1 and 2 dead ends at 3; if all four are
                // dead, it advances four places.
                for (int i = 0; i < 4; i++) {
                    if (!turrets.get(triggerCounter % 4).isAlive()) {
                        triggerCounter++;
                    }
                }

                // With focusRate 1 every counter value passes this test, so each ConstantDrive
                // shot is strong.
                if (triggerCounter % focusRate == 0) {
                    strongShot = true;
                }

                if (strongShot) {
                    //noinspection UnnecessaryLocalVariable
                    float timer = focusDuration;
                    // Pushing the timer back by focusDuration lengthens the wait before the next
                    // trigger.
                    triggerTimer.advanceTimer(-timer);
                }

                activateTurret(gbManager, triggerCounter, strongShot);

                // Advancing after firing makes the next trigger start from the following turret.
                triggerCounter++;
            }


            return null;
        }

        @Override
        public void endState(GBManager gbManager, Train parent) {

        }
    }

    private class DriveBy extends State<Train> {
        private int triggerCounter;
        private final Timer triggerTimer = new Timer(30, false);
        private final float maxSpeed;
        private final float accel = 0.01f;
        private float currentAccel;

        public DriveBy(float maxSpeed) {
            this.maxSpeed = maxSpeed;
        }

        @Override
        public void startState(GBManager gbManager, Train parent) {
            // The sign follows the direction, so the train speeds up the way it faces, starting
            // from whatever speed the previous state left.
            currentAccel = parent.clockwise ? accel : -accel;
            SoundManager.play(SoundLibrary.TRAINJAM_SPEEDUP);
        }

        @Override
        public State<Train> actState(GBManager gbManager, Train parent) {
            // Acceleration is added once per act call, unscaled by deltatime, and clamped to
            // ±maxSpeed; e.g. going from 1 to 2 at 0.01 takes 100 calls.
            parent.trainSpeed = MathUtils.clamp(parent.trainSpeed + currentAccel, -maxSpeed, maxSpeed);

            if (triggerTimer.advanceAndCheckTimer(gbManager.deltatime)) {
                triggerTimer.resetTimer();
                // Same live-turret search as ConstantDrive, but every shot here is weak and comes
                // every 30 timer units.
                for (int i = 0; i < 4; i++) {
                    if (!turrets.get(triggerCounter % 4).isAlive()) {
                        triggerCounter++;
                    }
                }
                activateTurret(gbManager, triggerCounter, false);

                triggerCounter++;
            }


            return null;
        }

        @Override
        public void endState(GBManager gbManager, Train parent) {
        }
    }

    private class HideState extends State<Train> {
        private AntiCircleSurface targetSurface;
        private final float maxSpeed = 2;
        private final float accel = 0.01f;
        private float currentAccel;

        private HideState() {
        }

        @Override
        public void startState(GBManager gbManager, Train parent) {
            currentAccel = parent.clockwise ? accel : -accel;
            MapSurface attachedSurface = parent.getAttachedSurface();
            // The target is found only from an AntiCircleSurface. It walks up to four neighbours,
            // left when clockwise and right otherwise, stopping at the first with a circle radius
            // under 50 and otherwise keeping the fourth; each neighbour is cast to
            // AntiCircleSurface.
            if (attachedSurface instanceof AntiCircleSurface ac){
                targetSurface = ac;
                if (parent.clockwise) {
                    for(int i = 0; i < 4; i++){
                        targetSurface = (AntiCircleSurface) targetSurface.getLeftSurface();
                        if (targetSurface.getCircleRadius() < 50){
                            break;
                        }
                    }
                } else{
                    for(int i = 0; i < 4; i++){
                        targetSurface = (AntiCircleSurface) targetSurface.getRightSurface();
                        if (targetSurface.getCircleRadius() < 50){
                            break;
                        }
                    }
                }
            }
            SoundManager.play(SoundLibrary.TRAINJAM_SPEEDUP);
        }

        @Override
        public State<Train> actState(GBManager gbManager, Train parent) {
            // Unlike DriveBy, this acceleration is scaled by deltatime.
            parent.trainSpeed = MathUtils.clamp(parent.trainSpeed + currentAccel * gbManager.deltatime, -maxSpeed, maxSpeed);
            MapSurface attachedSurface = parent.getAttachedSurface();
            if (attachedSurface == targetSurface) {
                LineSurface railSurface = null;
                for (Rail rail : rails) {
                    // A rail qualifies only if it runs against the train's direction and its
                    // surface leads into the surface just left or into the target. Its door is
                    // opened and closed for the passage.
                    if (rail.clockwise != clockwise && (rail.railSurface.next == previousSurface || rail.railSurface.next == targetSurface)) {
                        rail.openAndCloseDoor(gbManager, 69);
                        railSurface = rail.railSurface;
                        break;
                    }
                }
                // With no matching rail, a line is built from the contact point, one along-vector
                // back against the surface direction, for the train to leave on.
                if (railSurface == null){
                    Vector2 contact = parent.getSurfaceContactPoint();
                    Vector2 surfaceAlong = attachedSurface.getSurfaceAlong(contact);
                    Vector2 railEnd = contact.cpy();
                    railEnd.sub(surfaceAlong);
                    railSurface = new LineSurface(contact, railEnd);
                }
                parent.attachToSurface(gbManager, railSurface);
                // Set after attaching, so the train and wagons stay on this track and skip border
                // checks.
                ghostrider = true;
            }

            // Repair State
            float distance = parent.getCenter().dst(gbManager.getCenterOfGameArea());
            // Once the engine is more than 150 units from the game area's centre, the state moves
            // to REPAIR.
            if (distance > 150) {
                return REPAIR;
            }
            return null;
        }

        @Override
        public void endState(GBManager gbManager, Train parent) {

        }
    }

    private class RepairState extends State<Train> {
        @Override
        public void startState(GBManager gbManager, Train parent) {
            // Only dead turrets are revived; revive re-rolls a turret's type and respawns it.
            for (int i = 0; i < parent.turrets.size; i++) {
                TrainTurret trainTurret = parent.turrets.get(i);
                if (!trainTurret.isAlive()) {
                    trainTurret.revive(gbManager);
                }
            }
            Rail rail = gbManager.gRand().randomFromArray(rails);
            // The train re-enters on a random rail, taking the rail's direction, with speed 1
            // signed by that direction.
            parent.clockwise = rail.clockwise;
            parent.trainSpeed = parent.clockwise ? 1.0f : -1.0f;
            parent.setCenter(rail.spawnLocation);
            parent.attachToSurface(gbManager, rail.railSurface);
            // The wagons must be repositioned after the engine moves, since they are placed
            // relative to its centre and surface.
            repositionWagons(gbManager);
            rail.openDoor(gbManager);

            // The door opened above is closed 120 units later through a gameplay tween.
            gbManager.startGameplayTween(Timeline.createSequence()
                .pushPause(120)
                .push(Tween.call(new UICallback() {
                    @Override
                    public void execute() {
                        rail.closeDoor(gbManager);
                    }
                }))
            );
            // Clearing retreating lets the dead-turret check run again and lets the next
            // walkToSurface end ghostrider mode.
            retreating = false;
            SoundManager.play(SoundLibrary.TRAINJAM_WHISTLE);
        }

        @Override
        public State<Train> actState(GBManager gbManager, Train parent) {
            // All repair work happens in startState, so the first act returns to juggling.
            return JUGGLE;
        }

        @Override
        public void endState(GBManager gbManager, Train parent) {
        }
    }


    private void repositionWagons(GBManager gbManager) {
        for (int i = 0; i < 4; i++) {
            TrainWagon wagon = wagons.get(i);
            estimativePositionWagon(gbManager, wagon, i + 1, clockwise);
        }
    }

    /**
     * Centres the wagon on the engine, attaches it to the engine's surface, then steps it 16 units
     * per offset against the travel direction (negative when cw). Marking it as driving outside
     * stops border snapping while it is off the playable area.
     */
    private void estimativePositionWagon(GBManager gbManager, TrainWagon wagon, int offsetSpaces, boolean cw) {
        wagon.setCenter(getCenter());
        wagon.attachToSurface(gbManager, getAttachedSurface());
        for (int i = 0; i < offsetSpaces; i++) {
            wagon.moveAlongSurface(cw ? -16 : 16);
        }
        wagon.setDrivingOutside(true);
    }


}

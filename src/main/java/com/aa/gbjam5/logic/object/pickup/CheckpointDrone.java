/*
 * Runs a drone that flies through the play area and can turn into a weapon shop. It opens when
 * damage adds up past its threshold, when the player dashes into it, or when it is told to open. A
 * state machine drives it: FlyByState goes to OpenShopState, which goes to CloseShopState and back
 * to FlyByState, or to ExplodeState when modifier 6 is on. The flags shopping, locked,
 * kindlyOpenShop and shouldBeDespawned carry requests from the damage and collision callbacks into
 * the states. decorateWithCheckpointFlag must run before onSpawn for the flag's rotation to be
 * set.
 */
package com.aa.gbjam5.logic.object.pickup;

import com.aa.gbjam5.GBJamGame;
import com.aa.gbjam5.dal.SoundLibrary;
import com.aa.gbjam5.logic.GBManager;
import com.aa.gbjam5.logic.Particles;
import com.aa.gbjam5.logic.fsm.State;
import com.aa.gbjam5.logic.fsm.StateMachine;
import com.aa.gbjam5.logic.fsm.TimedState;
import com.aa.gbjam5.logic.object.BaseThingy;
import com.aa.gbjam5.logic.object.Player;
import com.aa.gbjam5.logic.object.training.Visual;
import com.aa.gbjam5.logic.object.weapon.WeaponDispenser;
import com.aa.gbjam5.logic.util.FancyMath;
import com.aa.tonigdx.dal.audio.SoundManager;
import com.aa.tonigdx.logic.Entity;
import com.aa.tonigdx.logic.Timer;
import com.aa.tonigdx.maths.Collision;
import com.badlogic.gdx.math.Vector2;

public class CheckpointDrone extends BaseThingy {
    /**
     * Damage total that sets shopping, also used as max health; noDamageThreshold drops it to 0.
     */
    private float damageThreshold = 7f;
    private float damageAccumulator = 0f;
    /**
     * Distance from the origin at which the drone starts; singularity mode uses 110.
     */
    private float spawnDistanceFromCenter = 100;
    /**
     * Velocity pointing opposite to the spawn direction, so the drone flies back through the
     * origin; its length is flyspeed.
     */
    private final Vector2 flyDir = new Vector2();
    private boolean shouldBeDespawned;
    private final Vector2 flagOffset = new Vector2();
    /**
     * Scratch vector filled by getCenterReuse so that per-frame position reads do not allocate.
     */
    private final Vector2 tempCenter = new Vector2();

    /**
     * Requests the shop and makes the drone let bullets through unless it is locked.
     */
    private boolean shopping;
    private final WeaponDispenser dispenser;
    private boolean dispenserSpawned;
    /**
     * Opens the shop only once FlyByState finds the drone within 16 units of the origin.
     */
    private boolean kindlyOpenShop;

    private boolean locked; // means the weapon shop cannot be opened
    private BaseThingy checkpointFlag; // visual flag

    private float flyspeed = 0.8f;
    private float slowSpeed = 0.5f;

    private float rotateSpeed = 4f;

    public CheckpointDrone(WeaponDispenser dispenser) {
        super(8, 4);
        this.dispenser = dispenser;
        // With no dispenser or at most one pickup (e.g. size 1) there is nothing to choose, so the
        // shop stays locked.
        if (dispenser == null || dispenser.getPickups().size <= 1) {
            locked = true;
        }

        updateFanta("checkpoint_drone", 32, 8);
        setZDepth(-5);
        setMaxHealthFull(damageThreshold);
        pushable = false;
        fsm = new StateMachine<>(this);
        INITIAL = new FlyByState();
    }

    /**
     * The flag gets its rotation in onSpawn and is killed in die.
     */
    public void decorateWithCheckpointFlag(GBManager manager) {
        checkpointFlag = new Visual("checkpoint_flag");
        checkpointFlag.setZDepth(-6);
        manager.spawnEntity(checkpointFlag);
    }

    @Override
    public void onSpawn(GBManager manager) {
        super.onSpawn(manager);
        fsm.changeState(manager, INITIAL);
        // Fallback direction used when there is no player.
        Vector2 spawnDirection = new Vector2(1, 0);
        Player player = manager.findPlayer();
        if (player != null) {
            spawnDirection.set(player.dashImpactLocation(manager));
            // Normalizing the dash impact location and turning it 90 degrees makes the flight path
            // cross the origin perpendicular to the line towards that location.
            spawnDirection.nor().rotate90(1);

            if (manager.isSingularity()) {
                // The XOR flips the side when exactly one of these holds: the player is dashing,
                // or the player is in dimension 1.
                if (player.isDashing() ^ (player.getDimensionOfBeing() == 1)) {
                    spawnDirection.scl(-1);
                }
            }
        }

        if (checkpointFlag != null) {
            checkpointFlag.setRotation(spawnDirection.angleDeg());
        }

        // Example: spawnDirection (0,1) with flyspeed 0.8 gives flyDir (0,-0.8).
        flyDir.set(spawnDirection).scl(-flyspeed);
        setSpeed(flyDir);
        flagOffset.setZero();
        FancyMath.karthesianAdd(flagOffset, spawnDirection, 16, 3);

        // Starting from the origin makes the position origin plus spawnDirection times the
        // distance.
        setCenter(0, 0);
        if (manager.isSingularity()) {
            setDimensionOfBeing(1 + 1);
            spawnDistanceFromCenter = 110;
            addPosition(spawnDirection, 110);
        } else {
            addPosition(spawnDirection, spawnDistanceFromCenter);
            // Uses the same -32 that FlyByState treats as its despawn limit, and FlyByState checks
            // it only after its delay timer has run out.
            closestSurface(manager).positionOnSurface(this, -32);
        }

        SoundManager.play(SoundLibrary.CHECKPOINT_APPEAR);
    }

    @Override
    protected void innerAct(GBManager manager, float deltaTime) {
        super.innerAct(manager, deltaTime);

        // The state acts first so that the flag below is placed after any move the state made.
        fsm.act(manager);

        // Spin rate depends on the state: 4 while flying, 1 while the shop is open, 6 after
        // closing.
        rotate(rotateSpeed * deltaTime);

        if (checkpointFlag != null) {
            checkpointFlag.setCenter(this);
            checkpointFlag.addPosition(flagOffset);
        }
    }

    @Override
    public void damage(GBManager manager, BaseThingy attacker, float damage) {
        super.damage(manager, attacker, damage);
        // Hits add up, e.g. 3 then 4 reaches the default threshold of 7.
        damageAccumulator += damage;
        if(damageAccumulator >= damageThreshold) {
            shopping = true;
        }
    }

    @Override
    protected void handleCollisionWith(BaseThingy entity, Collision c, GBManager manager) {
        super.handleCollisionWith(entity ,c ,manager);

        if(entity instanceof Player) {
            Player p = (Player) entity;
            if(p.isDashing()) {
                shopping = true;
            }
        }
    }

    @Override
    public boolean isSolidForBullets() {
        // A drone that is shopping and unlocked is passed by bullets; a locked one stays solid.
        return super.isSolidForBullets() && (!shopping || locked);
    }

    @Override
    public boolean isAlive() {
        // Health is not consulted; only the despawn flag decides.
        return !shouldBeDespawned;
    }

    @Override
    public void die(GBManager manager) {
        super.die(manager);

        if (checkpointFlag != null) {
            manager.killEntity(checkpointFlag, false);
        }

        // Ending the current state runs its endState, so an ExplodeState releases the dispenser's
        // pickups and explodes here.
        fsm.endCurrentState(manager);
        manager.killEntity(dispenser, true);
    }

    private class FlyByState extends State<CheckpointDrone> {
        /**
         * Delay before any despawn or open check, which gives the drone time to leave its spawn
         * spot.
         */
        private Timer delayTimer = new Timer(30, false);

        @Override
        public void startState(GBManager manager, CheckpointDrone owner) {
            // On re-entry after a shop visit, flyDir already has the length 1.2 set by
            // OpenShopState.endState.
            owner.setSpeed(flyDir);

            if (locked)
                getAnimationSheet().setCurrentAnimation("locked");
            else
                getAnimationSheet().setCurrentAnimation("default");

            delayTimer.resetTimer();
        }

        @Override
        public State<CheckpointDrone> actState(GBManager manager, CheckpointDrone owner) {
            if (!delayTimer.advanceAndCheckTimer(manager.deltatime)) {
                return null;
            }

            float distanceFromSurface = owner.closestSurface(manager).distFromSurface(owner.getCenterReuse(tempCenter));
            boolean singularity = manager.isSingularity();
            float len = owner.getCenterReuse(tempCenter).len();

            // Singularity mode spawns at 110, so the 128 limit is reached only after the drone has
            // flown past the origin.
            if (singularity && len > 128f) {
                shouldBeDespawned = true;
            } else if (!singularity && distanceFromSurface < -32) {
                shouldBeDespawned = true;
            }

            // OpenShopState.endState sets locked, so a drone opens again only after
            // openNoMatterWhat.
            if (!locked && (shopping || (kindlyOpenShop && len<  16f))) {
                return new OpenShopState();
            } else {
                return null;
            }
        }

        @Override
        public void endState(GBManager manager, CheckpointDrone owner) {

        }
    }

    private class OpenShopState extends State<CheckpointDrone> {
        float threshold = 16f;
        float rushSpeed = 1.2f;

        @Override
        public void startState(GBManager manager, CheckpointDrone owner) {
            // Stops the flight and slows the spin; the opening animation plays once, then actState
            // switches it to open_loop.
            getAnimationSheet().setCurrentAnimation("opening", true);
            setSpeed(Vector2.Zero);
            rotateSpeed = 1f;
            shopping = true;
            validTarget = false;

            SoundManager.play(SoundLibrary.CHECKPOINT_OPEN);
        }

        @Override
        public State<CheckpointDrone> actState(GBManager manager, CheckpointDrone owner) {
            if(getAnimationSheet().getCurrentAnimationName().equals("opening") && getAnimationSheet().isAnimationFinished()) {
                getAnimationSheet().setCurrentAnimation("open_loop");
            }

            float lerpFactor = FancyMath.relativeLerpWithDeltaTime(0.05f, manager.deltatime);
            // Two moves each tick: a delta-time-scaled lerp towards the game-area center, then a
            // straight step capped at rushSpeed times deltatime.
            Vector2 center = owner.getCenterReuse(tempCenter).lerp(manager.getCenterOfGameArea(), lerpFactor);
            owner.setCenter(center);
            Vector2 delta = manager.getCenterOfGameArea().sub(owner.getCenterReuse(tempCenter));
            addPosition(delta.limit(rushSpeed * manager.deltatime));

            // center is tempCenter, refilled by the call above with the position before the capped
            // step; its length is the distance from the origin.
            if (center.len() < threshold && !dispenserSpawned) {
                dispenserSpawned = true;
                manager.spawnEntity(dispenser);
            }

            if (dispenser.isSelected()) {
                if(GBJamGame.checkModifier(6)) {
                    return new ExplodeState();
                } else {
                    return new CloseShopState();
                }
            }

            return null;
        }

        @Override
        public void endState(GBManager manager, CheckpointDrone owner) {
            // After any shop visit the drone cannot reopen and leaves faster, at 1.2.
            locked = true;
            flyspeed = 1.2f;
            flyDir.setLength(flyspeed);
        }
    }

    private class CloseShopState extends State<CheckpointDrone> {
        @Override
        public void startState(GBManager manager, CheckpointDrone owner) {
            getAnimationSheet().setCurrentAnimation("closing", true);
            SoundManager.play(SoundLibrary.CHECKPOINT_CLOSE);
            rotateSpeed = 6f;
        }

        @Override
        public State<CheckpointDrone> actState(GBManager manager, CheckpointDrone owner) {
            // When closing finishes, a new FlyByState resets its delay timer and resumes flight
            // with flyDir.
            if(getAnimationSheet().isAnimationFinished()) {
                return new FlyByState();
            }
            return null;
        }

        @Override
        public void endState(GBManager manager, CheckpointDrone owner) {

        }
    }

    /**
     * After a timer of 60 it marks the drone for despawn; its endState, run when the state is
     * ended (as die does), makes the dispenser's pickups go rogue and plays the explosion.
     */
    private class ExplodeState extends TimedState<CheckpointDrone> {

        public ExplodeState() {
            super(60);
        }

        @Override
        public State<CheckpointDrone> timerOver(GBManager manager, CheckpointDrone owner) {
            shouldBeDespawned = true;
            return null;
        }

        @Override
        public void endState(GBManager manager, CheckpointDrone owner) {
            dispenser.allGoRogue();

            Particles.enemyExplode(manager, owner);
            SoundManager.play(SoundLibrary.ENEMY_EXPLODE);
        }

        @Override
        public void initState(GBManager manager, CheckpointDrone owner) {

        }
    }

    public void openSurely() {
        // Sets shopping only when there is a real choice of more than one pickup; the zero
        // threshold makes any later damage call set shopping as well.
        if (dispenser != null && dispenser.getPickups().size > 1) {
            noDamageThreshold();
            shopping = true;
        }
    }

    /**
     * Unlocks even a drone with at most one pickup, but it opens only near the origin.
     */
    public void openNoMatterWhat() {
        kindlyOpenShop = true;
        locked = false;
    }

    private final StateMachine<CheckpointDrone> fsm;
    private final State<CheckpointDrone> INITIAL;

    public void slowDown() {
        // Before onSpawn this sets the spawn velocity; later the new flyDir becomes the speed only
        // when FlyByState starts.
        flyspeed = slowSpeed;
        flyDir.setLength(flyspeed);
    }

    public void noDamageThreshold() {
        // With a threshold of 0, the first damage call meets the check, since the accumulator is
        // never below 0.
        damageThreshold = 0;
    }
}

/*
 * Implements a surface-crawling enemy whose behaviour is run by a state machine. onSpawn attaches
 * it to the nearest surface, builds the REGULAR, ALERT and ATTACK states and starts in REGULAR,
 * and innerAct steps the machine every tick. REGULAR crawls along the surface and hands over to
 * ALERT when a non-dashing player is close and ahead. ALERT winds up and then hands over to
 * ATTACK, which leaps off the surface with contact damage and returns to REGULAR. Once the base
 * class reports death, innerAct switches to PreExplodeState, and the overridden isAlive stays true
 * until that state's timer runs out. die then drops fire, two opposite fire waves and a screen
 * shake.
 */
package com.aa.gbjam5.logic.object.enemy;

import com.aa.gbjam5.dal.SoundLibrary;
import com.aa.gbjam5.logic.GBManager;
import com.aa.gbjam5.logic.Particles;
import com.aa.gbjam5.logic.fsm.State;
import com.aa.gbjam5.logic.fsm.StateMachine;
import com.aa.gbjam5.logic.fsm.TimedState;
import com.aa.gbjam5.logic.map.MapSurface;
import com.aa.gbjam5.logic.object.Player;
import com.aa.gbjam5.logic.object.SurfaceWalker;
import com.aa.gbjam5.logic.object.attack.FireBomb;
import com.aa.gbjam5.logic.object.attack.FireBullet;
import com.aa.tonigdx.dal.audio.SoundManager;
import com.aa.tonigdx.logic.Entity;
import com.aa.tonigdx.logic.Timer;
import com.aa.tonigdx.maths.Collision;
import com.aa.tonigdx.maths.LineUtil;
import com.badlogic.gdx.math.Vector2;

public class FireBlob extends SurfaceWalker {

    /**
     * Static scratch vectors shared by every FireBlob; each use overwrites them.
     * onCollisionWithWalker needs all three at once because its three points are passed to one
     * call.
     */
    private static final Vector2 tempCenter = new Vector2();
    private static final Vector2 temp = new Vector2();
    private static final Vector2 temp2 = new Vector2();
    private final float fireDuration = 240f;

    /**
     * clockwise sets both the crawl direction and the sprite flip; deathSequenceInitiated makes
     * sure PreExplodeState is entered only once; shouldDespawn is what the overridden isAlive
     * reports.
     */
    private boolean clockwise,
            deathSequenceInitiated,
            shouldDespawn;
    private StateMachine<FireBlob> fsm;
    /**
     * The machine and its states are created in onSpawn, so onSpawn must run before innerAct.
     */
    private State<FireBlob> REGULAR,
            ALERT,
            ATTACK;

    /**
     * The sign of waveSpeed sets the direction of each fire wave in die; aggroRange is compared
     * with the distance from the blob's x and y to the player's center.
     */
    private final float waveSpeed = 2f;
    private final float waveDuration = 10f;
    private final float explosionDelay = 30f;
    private final float aggroRange = 12;

    /**
     * The leap velocity is the forward direction times attackForwardForce plus the surface normal
     * times attackJumpForce. With a normal of (0,1) and clockwise true, rotate90(1) gives a
     * forward direction of (-1,0), so the speed is (-1,1).
     */
    private final float attackJumpForce = 1;
    private final float attackForwardForce = 1;
    private final float attackJumpGravity = 0.125f;

    public FireBlob() {
        super(24, 16, true);
        updateFanta("fire_blob", 14, 3);
        this.hurtSound = SoundLibrary.ENEMY_HIT;
        this.dieSound = SoundLibrary.ENEMY_EXPLODE;
        this.setMaxHealthFull(3f);
        this.setContactDamage(0f);
    }

    @Override
    public void onSpawn(GBManager manager) {
        super.onSpawn(manager);
        // Attaching before the states run gives RegularState a surface normal on its first act.
        this.attachToClosestSurface(manager);
        REGULAR = new RegularState();
        ALERT = new AlertState();
        ATTACK = new AttackState();
        fsm = new StateMachine<>(this);
        fsm.changeState(manager, REGULAR);
    }

    @Override
    public void calculateSpawnLocation(GBManager manager, Vector2 pos) {
        MapSurface s = this.closestSurface(manager);
        s.positionOnSurface(pos, this.getRadius());
    }

    @Override
    public void interactWith(Entity other, Collision collision, GBManager manager) {
        super.interactWith(other, collision, manager);
        this.checkForSolidWalkers(collision, other);
    }

    @Override
    protected void onCollisionWithWalker(Collision collision, SurfaceWalker other) {
        super.onCollisionWithWalker(collision, other);
        // Touching the player never changes direction. For any other walker, the side of the line
        // through the center along the surface normal on which the other walker lies picks the new
        // direction.
        if (!(other instanceof Player)) {
            this.clockwise = LineUtil.pointIsOnWhichSide(this.getCenterReuse(tempCenter), this.getCenterReuse(temp).add(this.getSurfaceNormal()), other.getCenterReuse(temp2)) < 0f;
        }
    }

    @Override
    public void innerAct(GBManager manager, float deltatime) {
        super.innerAct(manager, deltatime);
        this.setFlipX(clockwise);
        // This uses the base class's isAlive, because this class's own override only turns false
        // after the explosion delay.
        if (!super.isAlive() && !deathSequenceInitiated) {
            deathSequenceInitiated = true;
            fsm.changeState(manager, new PreExplodeState());
        }
        // The machine acts after a possible switch, so PreExplodeState begins on the same tick as
        // the death.
        fsm.act(manager);
    }

    @Override
    public void attachToSurface(GBManager manager, MapSurface surface) {
        super.attachToSurface(manager, surface);
        // Clears the leftover leap velocity so that only moveAlongSurface moves the blob once it
        // is back on a surface.
        this.setSpeed(Vector2.Zero);
    }

    @Override
    public boolean isAlive() {
        // Keeps the entity in play while PreExplodeState shows the death animation.
        return !shouldDespawn;
    }

    @Override
    public void die(GBManager manager) {
        super.die(manager);
        Particles.enemyExplode(manager, this);
        Vector2 center = this.getCenterReuse(tempCenter);
        // mulAdd changes tempCenter in place, moving the fire 4 units against the surface normal.
        // That is why the center is fetched again for the waves below.
        FireBullet fire = FireBullet.spawnFire(manager, this, center.mulAdd(this.getSurfaceNormal(), -4), fireDuration);
        MapSurface nearestSurface = this.closestSurface(manager);
        SurfaceWalker.alignToSurface(fire, nearestSurface);
        // Spawn waves in diferent directions
        FireBomb.spawnFireWave(manager, this, this.getCenterReuse(tempCenter), null, waveSpeed, waveDuration);
        FireBomb.spawnFireWave(manager, this, this.getCenterReuse(tempCenter), null, -waveSpeed, waveDuration);
        // Screen shake
        manager.getScreenShake().shakeScreen(3f);
    }

    class RegularState extends State<FireBlob> {
        /**
         * A 30-tick cooldown that startState resets, so each return to REGULAR waits again before
         * the blob can aggro.
         */
        private Timer cooldownTimer = new Timer(30f, false);

        @Override
        public void startState(GBManager manager, FireBlob t) {
            cooldownTimer.resetTimer();
            t.getAnimationSheet().setCurrentAnimation("default");
        }

        @Override
        public State<FireBlob> actState(GBManager manager, FireBlob t) {
            // dir is the surface normal turned 90 degrees toward the clockwise side; it is also
            // the "ahead" used in the aggro test.
            Vector2 surfNorm = FireBlob.temp.set(FireBlob.this.getSurfaceNormal());
            Vector2 dir = surfNorm.rotate90(FireBlob.this.clockwise ? 1 : -1);
            Player p = null;
            // While on a surface, speed and gravity are zeroed so that the crawl is the only
            // movement.
            if (FireBlob.this.isOnSurface()) {
                FireBlob.this.setSx(0f);
                FireBlob.this.setSy(0f);
                FireBlob.this.setGx(0f);
                FireBlob.this.setGy(0f);
                // Start attack countdown
                if (cooldownTimer.advanceAndCheckTimer(manager.deltatime)) {
                    p = manager.findPlayer();
                    if (p != null && !p.isDashing()) {
                        Vector2 playerDir = p.getCenterReuse(temp2).sub(FireBlob.this.getX(), FireBlob.this.getY());
                        // Example with aggroRange 12: a player 10 units ahead gives len 10 and a
                        // positive dot, so the blob turns to ALERT. The same player 10 units
                        // behind gives a negative dot, so the blob keeps crawling.
                        if (playerDir.len() < aggroRange && playerDir.dot(dir) > 0) {
                            return ALERT;
                        }
                    }
                }
            }
            // The crawl step is deltatime times 0.4 along dir; returning null keeps the blob in
            // REGULAR.
            FireBlob.this.moveAlongSurface(dir, manager.deltatime * 0.4f);
            FireBlob.this.checkAttachingToBorders(manager, true);
            return null;
        }

        @Override
        public void endState(GBManager manager, FireBlob t) {

        }
    }

    class AlertState extends TimedState<FireBlob> {

        public AlertState() {
            // A 50-tick windup; timerOver then moves to ATTACK.
            super(50f);
        }

        @Override
        public void initState(GBManager manager, FireBlob blob) {
            blob.getAnimationSheet().setCurrentAnimation("windup");
            SoundManager.play(SoundLibrary.BLOB_PREP_ATTACK);
        }

        @Override
        public State<FireBlob> timerOver(GBManager manager, FireBlob blob) {
            return ATTACK;
        }

        @Override
        public void endState(GBManager manager, FireBlob blob) {

        }
    }

    class AttackState extends TimedState<FireBlob> {

        public AttackState() {
            super(50f);
        }

        @Override
        public void initState(GBManager manager, FireBlob blob) {
            SoundManager.play(SoundLibrary.BLOB_LEAP);
            // Contact damage is switched on only for the leap. It is turned off again when the
            // blob goes out of bounds and in endState.
            setContactDamage(1f);
            blob.getAnimationSheet().setCurrentAnimation("attack", true);
            Vector2 currentSurfNorm = temp2.set(getSurfaceNormal());
            Vector2 currentSurfMoveDir = temp.set(currentSurfNorm).rotate90(clockwise ? 1 : -1);
            // Gravity is set along the surface normal, scaled by the negative attackJumpGravity.
            setGravity(currentSurfNorm, -attackJumpGravity);
            setSpeed(currentSurfMoveDir.x * attackForwardForce + currentSurfNorm.x * attackJumpForce, currentSurfMoveDir.y * attackForwardForce + currentSurfNorm.y * attackJumpForce);
        }

        @Override
        public State<FireBlob> actState(GBManager manager, FireBlob blob) {
            // A leap that leaves the bounds snaps back to the closest surface, stops and becomes
            // harmless. The timer keeps running, so the state still ends after 50 ticks.
            if (blob.outsideBounds(manager)) {
                blob.attachToClosestSurface(manager);
                blob.getAnimationSheet().setFrame(2);
                FireBlob.this.setSx(0f);
                FireBlob.this.setSy(0f);
                FireBlob.this.setGx(0f);
                FireBlob.this.setGy(0f);
                FireBlob.this.setContactDamage(0f);
            }
            // The TimedState parent advances the timer and calls timerOver when it expires.
            return super.actState(manager, blob);
        }

        @Override
        public State<FireBlob> timerOver(GBManager manager, FireBlob blob) {
            return REGULAR;
        }

        @Override
        public void endState(GBManager manager, FireBlob blob) {
            // Switches damage off however the state ends.
            setContactDamage(0f);
        }
    }

    class PreExplodeState extends TimedState<FireBlob> {

        public PreExplodeState() {
            // The death animation plays for explosionDelay, which is 30 ticks, before the despawn.
            super(explosionDelay);
        }

        @Override
        public void initState(GBManager manager, FireBlob t) {
            FireBlob.this.getAnimationSheet().setCurrentAnimation("death");
            // Freezes the dying blob and makes it harmless while the animation plays.
            FireBlob.this.setSx(0f);
            FireBlob.this.setSy(0f);
            FireBlob.this.setGx(0f);
            FireBlob.this.setGy(0f);
            FireBlob.this.setContactDamage(0f);
        }

        @Override
        public State<FireBlob> timerOver(GBManager manager, FireBlob blob) {
            // Setting shouldDespawn makes isAlive false; returning null leaves the machine in this
            // state.
            shouldDespawn = true;
            return null;
        }

        @Override
        public void endState(GBManager manager, FireBlob t) {

        }
    }
}

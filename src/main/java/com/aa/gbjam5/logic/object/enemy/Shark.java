/*
 * Drives an enemy that swims along a map surface and leaps at the player, through a five-state
 * machine stepped in innerAct. In UNDERGROUND it wanders. Once the player comes within range, it
 * turns to PREPARE and chases along the surface until jump launches it into ATTACK. HANGTIME and
 * FALL_DOWN follow, and attachToSurface resets it to UNDERGROUND on landing. speedMultiplicator
 * slows executeMovement during the leap. A companion warning Visual is created in onSpawn,
 * repositioned every tick and killed in die. Bullet solidity, stunnability and validTarget all
 * depend on the state being airborne.
 */
package com.aa.gbjam5.logic.object.enemy;

import com.aa.gbjam5.dal.SoundData;
import com.aa.gbjam5.dal.SoundLibrary;
import com.aa.gbjam5.logic.AnimatedParticle;
import com.aa.gbjam5.logic.GBManager;
import com.aa.gbjam5.logic.Particles;
import com.aa.gbjam5.logic.map.MapSurface;
import com.aa.gbjam5.logic.object.Player;
import com.aa.gbjam5.logic.object.SurfaceWalker;
import com.aa.gbjam5.logic.object.training.Visual;
import com.aa.gbjam5.logic.util.FancyMath;
import com.aa.gbjam5.ui.tween.FloatContainer;
import com.aa.tonigdx.dal.audio.SoundManager;
import com.aa.tonigdx.logic.Timer;
import com.badlogic.gdx.math.Vector2;

public class Shark extends SurfaceWalker{
    public enum State {
        UNDERGROUND,
        PREPARE,
        ATTACK,
        HANGTIME,
        FALL_DOWN,
    }
    private State state = State.UNDERGROUND;
    private final float wanderAmount = 0.01f;
    /**
     * Phase fed to Math.sin for wandering; it grows without bound and sin wraps it.
     */
    private float wanderProgress;
    private final float chaseAmount = 0.25f;
    private final float aggroRange = 20f, aggroRangeDash = 37f;
    private final float gravity = 0.08f;
    private final float jumpForce = 2.5f;
    private final float jumpDirectionSpread = 12f;
    private final float jumpDirectionRandomSpread = 2f;
    /**
     * Scales movement in executeMovement. Jump eases it toward 0.2, and falling or landing eases
     * it back to 1.
     */
    private FloatContainer speedMultiplicator =  new FloatContainer(1);
    private Visual warning;
    private final float hangTimeTargetSpeed = 0.2f;
    private final float hangTimeIntroTransitionDuration = 200f;
    private final float hangTimeOutroTransitionDuration = 200f;

    private final Timer hangTimeMinTimer = new Timer(10f, false);
    private final Timer attackDelay = new Timer(30f, false);
    private final Timer attackCooldown = new Timer(30f, false);
    private final Timer jumpMinDuration = new Timer(10f, false);
    private final Timer tickTimer = new Timer(1f, false);
    private static final SoundData alertSound = SoundLibrary.ENEMY_ALERT;
    private static final SoundData jumpSound = SoundLibrary.PIRANHA_JUMP;
    private static final SoundData swimSound = SoundLibrary.PIRANHA_LAND;

    /**
     * Set by spawnInTheAir, which must run before onSpawn to take effect.
     */
    private boolean spawnJumping;

    private float moveSpeed = 0f;

    public Shark() {
        super(8, 4, false);
        updateFanta("piranha", 10, 1);
        getAnimationSheet().setCurrentAnimation("default");

        setMaxHealthFull(3f);
        setZDepth(15);

        hurtSound = SoundLibrary.ENEMY_HIT;
        dieSound = SoundLibrary.ENEMY_EXPLODE;
        playerDamageSound = SoundLibrary.PIRANHA_BITE;

        spawnCategory = 2;
        validTarget = false;
    }

    @Override
    public void onSpawn(GBManager gbManager) {
        super.onSpawn(gbManager);

        // An airborne spawn still records the closest surface so jump has a normal to leap from.
        // The contact damage of 0 set after jump overrides the 1 that jump sets, so this first
        // leap is harmless.
        if(spawnJumping) {
            setAttachedSurface(closestSurface(gbManager));
            jump(gbManager, 0f);
            setContactDamage(0f);
        }else{
            attachToClosestSurface(gbManager);
        }

        warning = new Visual("engerling", "warning");
        warning.setZDepth(52);
        warning.keepNonLoopingAnimationAlive = true;
        gbManager.spawnEntity(warning);
    }

    /**
     * Must be called before the entity is spawned; onSpawn reads the flag once.
     */
    public void spawnInTheAir() {
        spawnJumping = true;
    }

    @Override
    public void calculateSpawnLocation(GBManager manager, Vector2 spawnLocationOut) {
        MapSurface closest = closestSurface(manager);
        closest.positionOnSurface(spawnLocationOut, 0f);
    }

    @Override
    public void innerAct(GBManager manager, float delta) {
        super.innerAct(manager, delta);
        Player  player = manager.findPlayer();

        //State specific routine
        if(state == State.UNDERGROUND){
            // Ticks on manager.deltatime rather than the delta passed in, emitting roughly one
            // bubble particle per tick unit while underground.
            if(tickTimer.advanceAndCheckTimer(manager.deltatime)){
                tickTimer.reduceTimerOnce();
                final Vector2 normal = getSurfaceNormal();
                Particles.spawnPlainParticle(manager, 1, 2f, getSurfaceContactPoint(), normal, 2f, 0.8f, 1f, 90f, 30, normal.cpy().scl(-0.1f));
            }

            //aggro?
            if(player!=null && attackCooldown.advanceAndCheckTimer(delta)){
                final Vector2 direction = player.getCenter().sub(getCenter());
                // A dashing player is noticed from 37 units instead of 20.
                float aggroDist = player.isDashing() ? aggroRangeDash : aggroRange;
                if(direction.len()<aggroDist){
                    moveSpeed= 0f;
                    state = State.PREPARE;
                    attackDelay.resetTimer();
                    getAnimationSheet().setCurrentAnimation("prepare", true);
                    SoundManager.play(alertSound);
                    final AnimatedParticle token = Particles.spawnAlertToken(manager, getCenter(), getSurfaceNormal());
                    token.tracking = this;
                }
            }


            //they wander a bit
            float target = (float)Math.sin(wanderProgress);
            wanderProgress+=wanderAmount*delta;

            moveSpeed = target * 0.5f;

            moveAlongSurface(moveSpeed*delta);
            setFlipX(moveSpeed<0f);
            checkAttachingToBorders(manager, true);
        }else if(state == State.PREPARE){
            if(player!=null){
                Vector2 direction = player.getCenter().sub(getCenter());
                moveAlongSurface(direction, delta * chaseAmount);

                // The dot product lies in [-1, 1] and tells which way along the surface the player
                // lies. It sets facing and is handed to jump to tilt the leap.
                float dot = direction.nor().dot(getSurfacePerpendicular());
                setFlipX(dot<0f);

                if(attackDelay.advanceAndCheckTimer(delta)){
                    jump(manager, dot);
                }
            }
        }else if(state == State.ATTACK){
            rotateToDirectionMoving(90f);
            // ATTACK lasts at least jumpMinDuration before HANGTIME. Until then, leaving the map
            // makes the shark bounce instead of attaching.
            if(jumpMinDuration.advanceAndCheckTimer(delta)){
                state = State.HANGTIME;
                hangTimeMinTimer.resetTimer();
            }else {
                MapSurface mapSurface = outsideSurface(manager, getRadius());
                if(mapSurface!=null){
                    //bounce
                    Vector2 myVector = getSpeed();
                    // Speed is reflected about the surface normal at the center, then the normal
                    // is added to push the shark back inside.
                    Vector2 randomNormal = mapSurface.getSurfaceNormal(getCenter());
                    FancyMath.reflect(myVector, randomNormal);
                    setSpeed(myVector.add(randomNormal));
                }
            }
        }else if(state == State.HANGTIME){
            rotateToDirectionMoving(90f);
            checkAttachingToBorders(manager, true);

            if(hangTimeMinTimer.advanceAndCheckTimer(delta)){
                state = State.FALL_DOWN;

                // Gravity is replaced by the unit vector of the center position, and speed ramps
                // back to full over 200 units for the fall.
                setGravity(getCenter().nor(), gravity);
                speedMultiplicator.startTransition(1f, hangTimeOutroTransitionDuration);
            }

        }else if(state == State.FALL_DOWN){
            rotateToDirectionMoving(90f);
            checkAttachingToBorders(manager, true);
        }

        //particles spawnen
        if((state == State.ATTACK || state == State.HANGTIME || state == State.FALL_DOWN) && tickTimer.advanceAndCheckTimer(manager.deltatime)){
            tickTimer.reduceTimerOnce();
            Particles.spawnSimpleAnimatedParticle(manager.particlesBelowPlayerBullets, getCenter(), "tiny_trail", "default", getRotation());
        }

        speedMultiplicator.actTransition(delta);
        //sync state across states
        validTarget = isSolidForBullets();

        warning.setCenter(this);
        // The warning sits 8 units against the surface normal. Its rotation follows the normal,
        // turned 180 when flipped, or -90 during PREPARE regardless of flip.
        warning.addPosition(getSurfaceNormal(), -8f);
        final float rotationAddition = (isFlipX() ? 180 : 0);
        final float rotationAdditionSpecial = state == State.PREPARE ? -90f : rotationAddition;
        warning.setRotation(getSurfaceNormal().angleDeg() + rotationAdditionSpecial);
        warning.visible = (state == State.UNDERGROUND || state == State.PREPARE);
    }


    @Override
    public void executeMovement(float delta) {
        // Both the internal movement step and the position integration use delta scaled by the
        // multiplier. For example, at 0.2 with sx 2.5 and delta 1, x moves 0.5, or 0.25 underwater
        // unless waterResistant.
        computeMovement(delta * speedMultiplicator.value, true);
        if(underwater && !waterResistant){
            x += sx*delta* speedMultiplicator.value * 0.5f;
            y += sy*delta* speedMultiplicator.value * 0.5f;
        }else{
            x += sx*delta* speedMultiplicator.value;
            y += sy*delta* speedMultiplicator.value;
        }
    }

    /**
     * Sets gravity opposite the surface normal, pulling back toward the launch surface. It also
     * starts slowing movement to 0.2 over 200 units.
     */
    protected void jump(GBManager manager, float dot){
        state = State.ATTACK;
        setContactDamage(1f);

        Vector2 surfaceNormal = getSurfaceNormal();
        // The tilt is dot * 12 degrees plus a random value in [-2, 2]. For example, dot 0.5 gives
        // 4 to 8 degrees off the normal, and an airborne spawn's dot of 0 gives -2 to 2.
        Vector2 direction = surfaceNormal.cpy().rotateDeg(dot * jumpDirectionSpread + manager.gRand().random(-jumpDirectionRandomSpread, jumpDirectionRandomSpread));
        Vector2 directionWithForce = direction.scl(jumpForce);
        setSpeed(directionWithForce);
        Vector2 gravityV = surfaceNormal.cpy().scl(-gravity);
        setGx(gravityV.x);
        setGy(gravityV.y);

        getAnimationSheet().setCurrentAnimation("jump", true);
        setFlipX(false);

        SoundManager.play(jumpSound);

        jumpMinDuration.resetTimer();
        speedMultiplicator.startTransition(hangTimeTargetSpeed, hangTimeIntroTransitionDuration);

        Vector2 jumpAwayFromWall = getSurfaceContactPoint();
        final Vector2 spawnDirection = surfaceNormal.cpy().scl(-0.1f);
        for (int i = 0; i < 7; i++) {
            Particles.spawnPlainParticle(manager, 3, 2f, jumpAwayFromWall, surfaceNormal, 2f, 0.8f, 1f, 90f, 30, spawnDirection);
        }
    }

    @Override
    public void attachToSurface(GBManager manager, MapSurface surface) {
        super.attachToSurface(manager, surface);
        // Any attachment zeroes speed and gravity. Landing bookkeeping only applies when coming
        // from HANGTIME or FALL_DOWN, so attaching in another state does not reset the cooldown.
        setSpeed(Vector2.Zero);
        setGx(0f);
        setGy(0f);

        //land sound + particles
        if(state == State.HANGTIME || state == State.FALL_DOWN){
            attackCooldown.resetTimer();
            state = State.UNDERGROUND;
            // Returns to full speed quickly, over 10 units, compared with the 200-unit transitions
            // used in the air.
            speedMultiplicator.startTransition(1f, 10f);
            setContactDamage(0f);
            getAnimationSheet().setCurrentAnimation("default");

            SoundManager.play(swimSound);

            Vector2 particleOrigin = getSurfaceContactPoint();
            final Vector2 spawnDirection = getSurfaceNormal().cpy().scl(-0.1f);
            for (int i = 0; i < 3; i++) {
                Particles.spawnPlainParticle(manager, 3, 2f, particleOrigin, getSurfaceNormal(), 2f, 0.8f, 1f, 90f, 30, spawnDirection);
            }
        }
    }

    @Override
    public boolean isSolidForBullets() {
        // Underground or preparing, bullets pass through.
        return super.isSolidForBullets() && state!=State.UNDERGROUND && state!=State.PREPARE;
    }

    @Override
    public boolean isStunAble() {
        return super.isStunAble() && isSolidForBullets();
    }

    @Override
    public void die(GBManager manager) {
        super.die(manager);
        Particles.enemyExplode(manager, this);
        // Negative health ends the companion warning Visual along with the shark.
        warning.setHealth(-1f);
    }
}

/*
 * Models every projectile in the game as one configurable entity: createBullet picks collision
 * layers and a concrete class for a BulletType, then sets flags and tuning fields that select
 * behaviours. Each tick, innerAct spawns trail particles, counts warps, runs the base update, and
 * then applies the extra steering (spin, sine wave, boomerang pull, delay, homing). It also
 * handles wall contact through hitTheGodDamnWall. Contact with entities goes through interactWith
 * and onImpact, which reflect, damage, use up bounces or flag a split for the next tick. A bullet
 * ends through setHealth(-1); die then plays effects and runs its DeathAction unless
 * suppressDeathEffect is set. The static scratch vectors are shared by all bullets, so a value
 * read from them must be used before the next call that writes them.
 */
package com.aa.gbjam5.logic.object.attack;

import com.aa.gbjam5.dal.SoundData;
import com.aa.gbjam5.dal.SoundLibrary;
import com.aa.gbjam5.dal.random.Randomizer;
import com.aa.gbjam5.gl.particle.ParticleContainer;
import com.aa.gbjam5.logic.GBManager;
import com.aa.gbjam5.logic.Particles;
import com.aa.gbjam5.logic.WorldBounds;
import com.aa.gbjam5.logic.map.KillSurface;
import com.aa.gbjam5.logic.map.MapSurface;
import com.aa.gbjam5.logic.object.BaseThingy;
import com.aa.gbjam5.logic.object.CollisionType;
import com.aa.gbjam5.logic.object.Player;
import com.aa.gbjam5.logic.object.SurfaceWalker;
import com.aa.gbjam5.logic.object.training.Visual;
import com.aa.gbjam5.logic.object.weapon.HomingGun;
import com.aa.gbjam5.logic.object.weapon.shooting.SimpleShooting;
import com.aa.gbjam5.logic.util.FancyMath;
import com.aa.tonigdx.dal.AnimationsLoader;
import com.aa.tonigdx.dal.audio.SoundManager;
import com.aa.tonigdx.logic.Entity;
import com.aa.tonigdx.logic.particle.SimpleParticle;
import com.aa.tonigdx.maths.Collision;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;

import java.util.Iterator;

/**
 * One class covers player and enemy shots alike; the behaviour differences live in fields that
 * createBullet fills in, not in subclasses, apart from HeavyBullet for a few enemy types.
 */
public class Bullet extends BaseThingy implements Projectile {




    /**
     * Every constant has a case in the tuning switch of createBullet; some share a case through
     * fall-through (the short sinus, fast delay, small cannon ball, hyper spear and hyper mine
     * variants).
     */
    public enum BulletType {
        PLAYER(), PLAYER_SHOTGUN(), PLAYER_GRENADE(), PLAYER_SPLIT(), PLAYER_PLASMA(), PLAYER_CHASE(), PLAYER_JET(),
        PLAYER_HELIX(), PLAYER_BOOMERANG(), PLAYER_PONG, PLAYER_FLAME, PLAYER_ELECTRIC_SHOCKS, PLAYER_DISC, ENEMY_SMALL(),
        ENEMY_SINUS, ENEMY_SINUS_SHORT_RANGE,
        ENEMY_MINE, ENEMY_HYPER_MINE, ENEMY_SPIKE, ENEMY_SPIKE_SMALL, ENEMY_REAL_SPIKE, ENEMY_HOPPER_L, ENEMY_HOPPER_R, ENEMY_SHORT_HOPPER_L, ENEMY_SHORT_HOPPER_R, ENEMY_ZAP,
        ENEMY_PEARL, ENEMY_RICOCHET, ENEMY_RICOCHET_SPLITSHOT, ENEMY_GOO, ENEMY_SPEAR, ENEMY_HYPER_SPEAR, ENEMY_PITCHFORK, ENEMY_PITCHFORK_MELEE, ENEMY_ENERGY_LASER,
        ENEMY_INK_SPLOT, ENEMY_HOOK_ZAP, ENEMY_CANNON_BALL, ENEMY_CANNON_BALL_SMALL, ENEMY_CHASE, ENEMY_FLAME, ENEMY_TINY_INK, ENEMY_DOOMERANG, ENEMY_WAVEGUN, ENEMY_WARP_BOMB,
        ENEMY_LASER_BOMB,
        ENEMY_GRENADE,
        ENEMY_GRENADE_SPLIT,
        ENEMY_BOT_ZAP,
        ENEMY_DELAY,
        ENEMY_DELAY_FAST
    }

    /**
     * Base damage dealt in onImpact; it is raised to the target's remaining health when that
     * health is within killThreshold of it.
     */
    private float damage = 1;
    /**
     * Lifetime limit in ticks, compared against timer; any value of zero or below disables the
     * timeout, so the default -1 means the bullet lives until something else kills it.
     */
    private float duration = -1;
    /**
     * Ticks since spawn; it is reset to 0 when a mine arms or a spear sticks, and set to 1 by
     * setTicksLeft, so both duration and delayTimer count from those moments.
     */
    private float timer = 0;
    /**
     * In phase mode a piercing bullet keeps its bounces when it hits an entity; a non-piercing one
     * spends one bounce per hit and dies when none are left.
     */
    private boolean piercing;
    /**
     * Set in onImpact when a dashing player is struck and destroyedOnPlayerImpactDuringDash allows
     * it.
     */
    private boolean destroyedByDash;
    /**
     * When true and the bullet is underwater without waterResistant, timer advances at half rate,
     * so a duration-limited bullet lives twice as many ticks there.
     */
    private boolean waterDoesNotAffectRange = false;
    /**
     * When set, die skips everything: the wall sound, the base die, the onDeath action and the
     * impact particles. Silent removals (warp limit, drift, split parent) set it.
     */
    private boolean suppressDeathEffect;
    /**
     * Raised by onImpact and consumed at the next innerAct, so the split happens in the bullet's
     * own update rather than in the middle of collision handling.
     */
    private boolean splitThisFrame;
    /**
     * Selects the wall sound and the unrotated "default" impact particle in die.
     */
    private boolean deathByImpactOnWall;
    /**
     * Selects the "hit" impact particle in die; checked after the stunned case and before the wall
     * case.
     */
    private boolean deathByImpactOnObject;
    /**
     * Once stuck, the spear stops moving, stops emitting trails, and pushes the player out of
     * itself instead of dealing damage.
     */
    private boolean spearStuck;
    /**
     * Lets onImpact trigger against hostile bullets even when they are not solid for bullets, so
     * these shots can destroy other projectiles.
     */
    private boolean bulletDestroying;
    private boolean spear;
    private boolean slowedDownBySmog;
    /**
     * Marks a bullet that arms on the first wall contact with no bounces left instead of dying
     * there.
     */
    private boolean mine;
    /**
     * Set once on arming; an armed mine stops emitting trails and runs down mineDuration.
     */
    private boolean mineArmed;
    /**
     * Switches between frame 0 and frame 1 of the sheet according to the sign of the current sine
     * value.
     */
    private boolean sinusAnimation;
    /**
     * On the first accepted wall bounce the sine motion becomes a circular spin (initSpin),
     * sinAmplitude is zeroed and the bullet leaves along the wall normal; initSpin clears the
     * flag, so this happens once.
     */
    private boolean spinToWin;
    /**
     * Replaces the sine value by its sign, so the sideways drift is a square wave of full
     * amplitude rather than a smooth curve.
     */
    private boolean sharpSinTurns;
    /**
     * Enables the sideways push in innerAct that curves the bullet while it is slower than 5 units
     * per tick.
     */
    private boolean boomerangy;
    private boolean createsWallBounceParticles;
    /**
     * Makes every setHealth call on this bullet do nothing, so none of the setHealth-based endings
     * in this class (timeout, wall impact, drift removal, split) remove it.
     */
    private boolean discOfDoom;
    /**
     * On a wall contact with no bounces left (and not a mine or spear), the bullet dies and leaves
     * a GooSplat at its center.
     */
    private boolean goo;
    /**
     * Adds 8 degrees per tick to rotationOffset, and on a wall contact with no bounces left the
     * bullet dies and spawns miniStomp melee hits.
     */
    private boolean warpBomb;
    /**
     * Keeps a splitting bullet from splitting on entity hits, so only wall bounces split it.
     */
    private boolean onlySplitOnWalls;
    /**
     * Keeps hitTargets across wall bounces, so a phase bullet damages each target at most once in
     * its whole life.
     */
    private boolean onlyHitOnce;
    /**
     * Returned by canBeHitByLaser.
     */
    private boolean canBeHitByLaser = true;
    /**
     * A phase bullet damages each entity once (tracked in hitTargets) and survives hits according
     * to piercing and bounces; a non-phase bullet dies on its first live target. isDamageAble
     * returns false while this is set.
     */
    private boolean phase;
    /**
     * Makes disarmBomb leave suppressDeathEffect unchanged, so the death action still runs.
     */
    private boolean unsuppressableByEnemy;
    /**
     * When a dashing player is hit, true lets the hit proceed (marking destroyedByDash); false
     * makes onImpact return with no damage and no death.
     */
    private boolean destroyedOnPlayerImpactDuringDash;


    /**
     * Maximum number of warps through the non-Euclidean stage layout; the bullet is removed
     * silently on the warp after the limit (3 means it dies on the 4th). Zero or below means
     * unlimited.
     */
    public int maxWarps = -1;
    /**
     * Count of warps so far, compared against maxWarps.
     */
    private int warps;

    // trail system
    private float trailCounter;
    /**
     * Ticks between trail particles; at trailRate 2 and delta 1 a particle appears every second
     * tick.
     */
    private int trailRate;
    /**
     * Particle type name handed to Particles.spawnBulletTrail; handleUpgradeOnBounce swaps it for
     * upgradedTrailType.
     */
    private String trailType = "bullet_trail";
    /**
     * When true the trail particle receives a direction vector (movement or speed); when false it
     * receives null.
     */
    private boolean trailFixRotation = true;

    /**
     * Degrees added to the movement direction when the sprite is rotated; constantlySpinning and
     * warpBomb accumulate into it, and a delay bullet launches along upVector rotated by its
     * negative.
     */
    public float rotationOffset = 0;
    /**
     * Remaining wall bounces; it is also spent by non-piercing phase hits and by reflections
     * without a TTL, and it is copied into split children. Zero or below makes the next wall
     * contact fatal unless the bullet is a mine, spear, goo or warp bomb.
     */
    public int bounces;

    // split system
    private BaseThingy source;


    /**
     * Largest angle in degrees allowed between the new speed after a wall bounce and last frame's
     * movement; a larger turn kills the bullet on the wall. Vector2.angle returns values in the
     * range -180 to 180, so any limit of 180 or more never kills.
     */
    private float bounceAngleLimit;

    /**
     * Sign-alternating rotation applied each tick while twoing is non-zero.
     */
    private float twoingOffset;
    /**
     * Extra margin for finishing blows: with damage 1 and killThreshold 1, a target at 2 health
     * satisfies 2 <= 1 + 1 and takes 2 damage instead of 1.
     */
    private float killThreshold;

    /**
     * Type of the children created by splitIt and by ExplodeOnDeath; it defaults to PLAYER_SPLIT.
     */
    private BulletType splitType;

    /**
     * Enables splitting into two splitType bullets on wall bounces and, unless onlySplitOnWalls is
     * set, on phase hits that leave bounces at 0 or more.
     */
    private boolean splitting;
    /**
     * Half the fan angle of a split in degrees; with 8, the children leave at -8 and +8 degrees
     * from the parent's direction.
     */
    private float diffuse;
    /**
     * Maximum random turn in degrees applied after each phase hit; 0 disables it.
     */
    private float ricochet;

    /**
     * Scratch vector for the split directions; it is rotated in place between the two children.
     */
    private final Vector2 splitSpeed = new Vector2();
    /**
     * Entities already damaged by this phase bullet; wall bounces clear it unless onlyHitOnce is
     * set, and split children start with the parent's first entry so they do not hit the same
     * target again at once.
     */
    private final Array<BaseThingy> hitTargets = new Array<>(0);
    /**
     * Copied into duration when a mine arms or a spear sticks; the default -1 means that stuck
     * state never times out.
     */
    private float mineDuration = -1f;
    /**
     * Minimum timer value before wall contact counts, so bullets spawned at or inside a wall are
     * not destroyed immediately.
     */
    private float spawnSchutz = 1f;
    /**
     * Speed cap applied when a phase bullet with slowedDownBySmog hits a ThickSmog.
     */
    private float slowdownSpeed = 1f;
    /**
     * Value copied into homing when the delay ends.
     */
    public boolean homingAfterDelay;
    /**
     * Per-tick speed multiplier used as friction while the delay runs; 0.75 cuts speed by a
     * quarter each tick.
     */
    public float preDelaySlowdown;

    /**
     * Value copied into chaseRotation when the delay ends.
     */
    public float homingRateAfterDelay;

    // delay system
    public boolean delay;
    /**
     * Tick count at which a delayed bullet launches; the "attack" animation starts 12 ticks
     * earlier.
     */
    public float delayTimer;

    /**
     * When true, a floor impact indicator is predicted and spawned at spawn time and after each
     * accepted bounce.
     */
    private boolean createIndicators;
    /**
     * Turns on steering toward lockOn, or the search for a new target, in each innerAct.
     */
    public boolean homing;
    /**
     * Maximum turn of the speed vector toward the target, in degrees per tick.
     */
    public float chaseRotation;
    /**
     * One-shot flag: the first bounce off a wall or a reflecting entity calls
     * handleUpgradeOnBounce, which clears it.
     */
    public boolean upgradeOnBounce = false;
    /**
     * Split count written into the ExplodeOnDeath on upgrade; PLAYER_GRENADE goes from 0 to 6
     * children.
     */
    private int upgradedSplitCount;
    private String upgradedTrailType;
    /**
     * Current homing target; it is cleared once the target is dead or no longer a valid target,
     * and a new one is chosen on a later tick.
     */
    public BaseThingy lockOn;
    /**
     * Pixels added to every side of the bounding box while stunned; 3 turns an 8 by 8 box into 14
     * by 14.
     */
    private float stunnedSizeIncrease = 3f;
    /**
     * Stun length handed to stunThis when handleStunning leaves the bullet unstunned.
     */
    private float bulletFreezeDuration = 120f;
    /**
     * Degrees per tick by which the speed vector is turned, giving circular flight; it also makes
     * every later bounce leave along the wall normal.
     */
    private float currentSpin;
    /**
     * Only ever -1, 0 or 1 (setBoomerangSide takes the sign); it picks which side the boomerang
     * curves to, and 0 cancels the curve.
     */
    private float boomerangSide = 1f;
    /**
     * Scale of the boomerang's sideways push per tick.
     */
    private float boomerangSideForce;
    /**
     * Current wobble angle of a stuck spear; it shrinks by twoingFriction each tick.
     */
    private float twoing;

    /**
     * Speed given to a delayed bullet when it launches.
     */
    public float delaySpeed = 2f;
    /**
     * Scratch vector used for the sine and boomerang perpendicular and for the trail position.
     */
    private final Vector2 sinTemp = new Vector2();
    /**
     * Growth of sinFrequency per tick, which makes the wave tighten over time.
     */
    private float sinEscalation;

    /**
     * Peak sideways speed factor of the sine motion; zero disables the whole sine block, including
     * the advance of sinProgress.
     */
    private float sinAmplitude;
    /**
     * Phase of the sine motion in radians; hoppers also use its sine sign to pick a spin
     * direction.
     */
    private float sinProgress;
    /**
     * Phase advance per tick; a warp negates it.
     */
    private float sinFrequency;

    /**
     * Spin rate in degrees per tick that initSpin gives currentSpin.
     */
    private float spinAmount = 16f;
    /**
     * Replaces the particle trail with freeze-frame copies of the bullet lasting
     * freezeFrameTrailDuration ticks.
     */
    private boolean freezeFrameTrail = false;
    private int freezeFrameTrailDuration = 6;
    private final Vector2 tempCenter = new Vector2();
    private final Vector2 tempDeltaHoming = new Vector2();
    private final Vector2 tempDelta2 = new Vector2();
    private final Vector2 tempDelta3 = new Vector2();

    /**
     * Per-tick decay of twoing: 28 becomes 25.2, then 22.68, and so on.
     */
    private final float twoingFriction = 0.9f;

    /**
     * Action run by die when effects are not suppressed.
     */
    private DeathAction onDeath;
    /**
     * Action handed to the children spawned by this bullet's ExplodeOnDeath; one instance is
     * shared by all of them.
     */
    private DeathAction splitDeath;
    /**
     * Animation sheet name for the impact particles in die.
     */
    private String impactAnimationSheet;
    /**
     * Degrees added to rotationOffset per tick, so the sprite keeps turning regardless of flight
     * direction.
     */
    private float constantlySpinning;

    /**
     * Static scratch vectors shared by every bullet; their contents are only valid until the next
     * method that writes them.
     */
    private static final Vector2 tempSpeed = new Vector2();
    private static final Vector2 tempAiming = new Vector2();
    /**
     * Played on each accepted bounce; some types set it to null.
     */
    private SoundData bounceSound;
    /**
     * Played in die when the bullet died on a wall; some types set it to null.
     */
    private SoundData impactWallSound;

    /**
     * Magnitude that applyBulletGravity turns into the Gx and Gy acceleration.
     */
    private float gravity;
    /**
     * Number of upcoming executeMovement calls to skip; split children start at 1 so they do not
     * move on their first movement step.
     */
    private int dontMoveFrames;


    /**
     * Defaults suit a plain bullet: one health, one sprite, a 180 degree bounce limit (which never
     * kills), no gravity and no sine motion. createBullet overrides them per type.
     */
    public Bullet(int presentLayer, int collisionLayer) {
        super(presentLayer, collisionLayer);
        impactAnimationSheet = "bullet_impact";
        splitType = BulletType.PLAYER_SPLIT;
        gravity = 0;
        bounceAngleLimit = 180;
        dontMoveFrames = 0;
        trailRate = 2;
        diffuse = 8;
        bounceSound = SoundLibrary.BULLET_BOUNCE;
        ricochet = 0f;
        updateFanta("bullet", 8, 2);
        setMaxHealthFull(1);
        setSolidForBullets(false);
        // Bullets are not valid targets, so the homing search skips them and other homing bullets
        // do not chase them.
        stunAble = false;
        canShowDamageNumbers = false;
        canShowHealthbar = false;
        validTarget = false;
        gibable = true;
        pushable = true;
        hitboxType = 2;
        impactWallSound = SoundLibrary.BULLET_IMPACT;
    }

    /**
     * The indicator is computed from the speed, gravity and friction the bullet has when onSpawn
     * runs, so those must already be set.
     */
    @Override
    public void onSpawn(GBManager gb) {
        super.onSpawn(gb);
        if (createIndicators) {
            visualizeFutureImpactLocation(gb);
        }
    }

    /**
     * A stunned bullet counts as solid, so hostile bullets trigger onImpact against it through
     * interactWith.
     */
    @Override
    public boolean isSolidForBullets() {
        return super.isSolidForBullets() || isStunned();
    }

    /**
     * Grows the box by stunnedSizeIncrease on each side and shifts its origin by the same amount,
     * so it stays centered.
     */
    @Override
    public Rectangle getBoundingBox() {
        if (isStunned()) {
            Rectangle b = super.getBoundingBox();
            b.width += (2 * stunnedSizeIncrease);
            b.height += (2 * stunnedSizeIncrease);
            b.x -= stunnedSizeIncrease;
            b.y -= stunnedSizeIncrease;
            return b;
        }
        return super.getBoundingBox();
    }

    @Override
    public void executeMovement(float extra) {
        if (dontMoveFrames <= 0) {
            super.executeMovement(extra);
        }
        dontMoveFrames--;
    }

    /**
     * Routes particles by depth: -1 (player bullets behind the player) goes to the layer below
     * player bullets, 28 or more goes to the foreground, and everything else goes to the manager's
     * own container.
     */
    private ParticleContainer determineCorrectParticleContainer(GBManager gb) {
        if (getZDepth()==-1){
            return gb.particlesBelowPlayerBullets;
        } else if (getZDepth() >= 28) {
            return gb.foreground;
        } else {
            return gb;
        }
    }

    @Override
    public void innerAct(GBManager gb, float delta) {
        // The counter subtracts trailRate instead of resetting, so fractional deltas carry over
        // and the average rate holds.
        trailCounter += delta;
        if (trailCounter >= trailRate) {
            trailCounter -= trailRate;
            Vector2 rotatorHack = null;
            if (trailFixRotation) {
                // Sine bullets take their drift through addPosition rather than speed, so after
                // the first tick the trail uses last frame's real movement; on the first tick
                // timer is still 0 and speed is used.
                rotatorHack = sinAmplitude > 0 && timer > 0 ? getMovementLastFrame() : getSpeedReuse(tempSpeed);
            }

            if (freezeFrameTrail){
                Particles.freezeFrame(gb, this, freezeFrameTrailDuration);
            } else {
                // Armed mines and stuck spears do not move, so they get no trail.
                if (!mineArmed && !spearStuck){
                    Particles.spawnBulletTrail(determineCorrectParticleContainer(gb), getCenterReuse(sinTemp), trailType, rotatorHack);
                }
            }
        }

        // Refreshed every tick; the sine amplitude, the boomerang force and the timer rate below
        // read it.
        underwater = gb.isUnderwater(this);

        // A warp counts toward maxWarps and negates sinFrequency, so sinProgress runs backward
        // after the warp.
        if (gb.handleNonEuclidStageLayout(this)){
            warps++;
            if (maxWarps > 0 && warps > maxWarps){
                setHealth(-1.0f);
                suppressDeathEffect = true;
            }
            sinFrequency *= -1;
        }


        // The custom rotation and steering below run after the base update of the same tick.
        super.innerAct(gb, delta);

        // The compound assignment stores the advanced rotationOffset in the field and passes the
        // new value, so spinning accumulates over ticks.
        rotateToDirectionMoving(rotationOffset+= constantlySpinning*delta);
        if (warpBomb){
            rotationOffset+= (8f*delta);
        }
        // The wobble alternates sign each tick while it decays: with twoing 28 the offsets run
        // +28, -25.2, +22.68 and so on.
        if (twoing!=0){
            if (twoingOffset>0){
                twoingOffset = -twoing;
            } else {
                twoingOffset = twoing;
            }
            rotate(twoingOffset);
            twoing *= twoingFriction;
        }
        if (sinAmplitude>0){
            // The speed rotated by -90 degrees: a vector perpendicular to the flight with the same
            // length, so faster bullets weave wider.
            sinTemp.set(getSy(), -getSx());

            // Frequency grows before the phase advances; the helix adds 0.01 per tick, so its
            // turns get tighter.
            sinFrequency+=sinEscalation * delta;
            sinProgress+=sinFrequency*delta;

            float amplitude = sinAmplitude;
            if (underwater){
                amplitude = amplitude/2f;
            }

            // The sine starts at the value given by the initial sinProgress; PI/2 gives 1, the
            // full drift to one side.
            float sin = (float) Math.sin(sinProgress);
            if (sinusAnimation){
                if (sin>0){
                    getAnimationSheet().setFrame(0);
                } else {
                    getAnimationSheet().setFrame(1);
                }
            }
            if (sharpSinTurns){
                sin = Math.signum(sin);
            }

            // With amplitude 1, speed 2 and delta 1, the bullet moves up to 2 units sideways per
            // tick.
            addPosition(sinTemp.scl(amplitude * sin * delta));
        }
        if (currentSpin!=0){
            // Turns the velocity by currentSpin degrees per tick; with 10, a full circle takes 36
            // ticks.
            setSpeed(getSpeedReuse(tempSpeed).rotateDeg(currentSpin*delta));
        }
        if (boomerangy){
            sinTemp.set(getSy(), -getSx());

            // Underwater halves the push, like the sine amplitude.
            float boomerangCalc = boomerangSideForce * boomerangSide * delta;
            if (underwater){
                boomerangCalc/= 2f;
            }
            // The perpendicular's length equals the speed, so the push fades as speed nears 5 and
            // stops at 5 or more; at speed 3, force 0.08 and side 1, the velocity gains 0.16 times
            // 3, or 0.48 sideways.
            boomerangCalc *= Math.max(0, 5-sinTemp.len());

            sinTemp.scl(boomerangCalc);
            addSpeed(sinTemp);
        }
        if (splitThisFrame){
            // splitIt kills this bullet silently; the children inherit its first hit target, which
            // onImpact recorded before raising the flag.
            Bullet[] newGuys = splitIt(gb, getCenterReuse(tempCenter), tempSpeed.set(getSx(), getSy()));
            for (Bullet guy : newGuys){
                guy.hitTargets.add(hitTargets.first());
            }
            splitThisFrame = false;
        }
        // Only bullets with waterDoesNotAffectRange get the half rate, and only when they are not
        // waterResistant.
        if (underwater && !waterResistant && waterDoesNotAffectRange){
            timer+=delta/2f;
        } else {
            timer+=delta;
        }
        // Until release, preDelaySlowdown acts as friction each tick; at release the bullet
        // launches along upVector rotated by -rotationOffset at delaySpeed, friction returns to 1,
        // and homing and chaseRotation take their after-delay values.
        if (delay){
            if (timer > delayTimer){
                delay = false;
                homing = homingAfterDelay;
                this.chaseRotation = homingRateAfterDelay;
                setSpeed(upVector().rotateDeg(-rotationOffset), delaySpeed);
                getAnimationSheet().setCurrentAnimation("attack", true);
                setFx(1);
                setFy(1);
            } else if (timer > delayTimer-12){
                getAnimationSheet().setCurrentAnimation("attack", true);
                setFx(preDelaySlowdown);
                setFy(preDelaySlowdown);
            } else {
                setFx(preDelaySlowdown);
                setFy(preDelaySlowdown);
            }

        }
        if (duration>0){
            // A bullet with duration 19 dies on the tick its timer passes 19.
            if (timer> duration){
                setHealth(-1);
            }
        }

        // Only the closest surface is checked, so a bullet near two walls reacts to one per tick.
        MapSurface surf = closestSurface(gb);

        // True only when the closest surface is solid; non-solid walls never trigger wall contact.
        boolean addGravity = !gb.nonSolidWalls.contains(surf, true);

        if (surf!=null){
            float dist = surf.distFromSurface(getCenterReuse(tempCenter)) ;
            // Inside pulledToSurfaceRadius the pull force keeps growing each tick, and once
            // positive it keeps acting even after the bullet leaves the radius; only arming a mine
            // or sticking a spear resets it.
            if (dist < pulledToSurfaceRadius){
                pulledToSurfaceForce+=pulledToSurfaceIncrease * delta;
            }
            if (pulledToSurfaceForce > 0){
                Vector2 normal = surf.getSurfaceNormal(tempCenter);
                // The pull acts against the surface normal, drawing the bullet toward the surface.
                addSpeed(normal.x * -pulledToSurfaceForce * delta, normal.y * -pulledToSurfaceForce*delta);
            }
            // Contact means the center is closer to the surface than the bullet's radius, after
            // the spawnSchutz grace time and only for solid walls.
            if (dist < getRadius()){
                if (timer >spawnSchutz) {
                    if (addGravity){
                        hitTheGodDamnWall(gb, surf);
                    }
                }
            }
        }


        if (homing) {
            int direction = 1;
            Player player = gb.findPlayer();
            // A confused player reverses the steering of every homing bullet.
            if (player != null && player.isConfused()) {
                direction = -1;
            }
            Vector2 center = getCenterReuse(tempCenter);

            // Only homing bullets are checked against kill zones, and one found inside any of them
            // is killed.
            for (KillSurface killSurface : gb.killzoneSurfaces){
                if (killSurface.mapSurface.isInside(center, getRadius())){
                    setHealth(-1);
                }
            }

            if (lockOn != null) {
                // Straight-line offset from this bullet to the locked target.
                Vector2 delta2 = lockOn.getCenterReuse(tempDeltaHoming).sub(center);
                // In the shadow realm, a second route is built from the two closest warp horizon
                // points (one negated), blended halfway and set to a fixed length of 192, then
                // added to the target position; the shorter of the two offsets is used.
                if (inShadowRealm()){
                    Vector2 sussyImpostor = gb.closestPointOnNonEuclidWarpHorizon(getCenterReuse(tempDelta2))
                            .lerp(gb.closestPointOnNonEuclidWarpHorizon(lockOn.getCenterReuse(tempDelta3)).scl(-1), 0.5f)
                            .setLength(192f);

                    Vector2 delta4 = lockOn.getCenterReuse(tempDelta3).add(sussyImpostor).sub(center);
                    if (delta4.len() < delta2.len()){
                        delta2 = delta4;
                    }
                }

                homingDebug.set(delta2);
                // Signed angle from the facing direction to the target; the speed turns toward it
                // by at most chaseRotation times delta, so with 0.8 a target 30 degrees off turns
                // the bullet 0.8 degrees this tick.
                float angle = upVector().angle(delta2);
                Vector2 sucker = getSpeedReuse(tempSpeed).rotateDeg(MathUtils.clamp(angle * direction, -chaseRotation * delta, chaseRotation * delta));
                setSpeed(sucker);

                // The target is dropped after this tick's turn, so the search below runs on the
                // next tick.
                if (!lockOn.isAlive() || !lockOn.isValidTarget()) {
                    lockOn = null;
                }
            } else {

                Vector2 deltaHoming = tempDeltaHoming;
                center = getCenterReuse(tempCenter);
                Vector2 up = upVector();

                // Starting score; a candidate scoring 9001 or more is never picked.
                float dist = 9001;

                for (Entity entity : gb.getEntities()) {
                    if (entity instanceof BaseThingy) {
                        BaseThingy thingy = (BaseThingy) entity;
                        if (!thingy.isValidTarget()) {
                            continue;
                        }
                        // Only entities hostile to this bullet can be chosen.
                        if (!thingy.isHostile(this)) {
                            continue;
                        }
                        thingy.getCenterReuse(deltaHoming).sub(center);

                        if (inShadowRealm()){
                            Vector2 sussyImpostor = gb.closestPointOnNonEuclidWarpHorizon(getCenterReuse(tempDelta2))
                                    .lerp(gb.closestPointOnNonEuclidWarpHorizon(thingy.getCenterReuse(tempDelta3)).scl(-1), 0.5f)
                                    .setLength(192f);

                            Vector2 delta4 = thingy.getCenterReuse(tempDelta3).add(sussyImpostor).sub(center);
                            if (delta4.len() < deltaHoming.len()){
                                deltaHoming = delta4;
                            }
                        }

                        // Score is distance times (1 minus the cosine of the angle off the facing
                        // direction); Java evaluates len() before nor() normalises the vector. A
                        // target 100 away at 60 degrees scores 50, and one 40 away at 90 degrees
                        // scores 40 and wins; a target dead ahead scores 0 at any distance.
                        float newDist = deltaHoming.len() * (1 - deltaHoming.nor().dot(up));
                        if (newDist < dist) {
                            lockOn = thingy;
                            dist = newDist;
                        }
                    }
                }
            }
        }

        // bullets that drifted far away from the stage are removed silently
        if (getX() * getX() + getY() * getY() > 40*40*100){
            // 40 * 40 * 100 is 160000, the square of 400, so the test removes bullets more than
            // 400 units from the origin.
            setHealth(-1);
            suppressDeathEffect = true;
        }

    }

    /**
     * Holds the last offset computed while steering toward lockOn; debugRender draws it as a line
     * from the bullet.
     */
    private final Vector2 homingDebug = new Vector2();

    @Override
    public void debugRender(ShapeRenderer renderer){
        super.debugRender(renderer);
        renderer.begin(ShapeRenderer.ShapeType.Line);
        renderer.line(getX(), getY(), getX()+homingDebug.x, getY()+homingDebug.y);
        renderer.end();
    }

    @Override
    protected void onSoulboundDeath(GBManager gb) {
        super.onSoulboundDeath(gb);
        suppressDeathEffect = true;
    }

    /**
     * Branch order matters: remaining bounces are used first, and only with none left does the
     * bullet arm as a mine, stick as a spear, splat as goo, stomp as a warp bomb, or else die on
     * the wall.
     */
    public void hitTheGodDamnWall(GBManager gb, MapSurface closestSurface){
        if (bounces>0){

            // Both the upgrade and the dust use the position before the bounce moves the bullet.
            if (upgradeOnBounce){
                Vector2 middle = closestSurface.positionOnSurface(getCenterReuse(tempCenter), 0);

                Vector2 normal = closestSurface.getSurfaceNormal(middle);
                handleUpgradeOnBounce(gb, middle, normal);

            }

            if (createsWallBounceParticles){
               Particles.spawnFloorDust(gb, getCenterReuse(tempCenter), closestSurface, "big");
            }
            // The bounce is spent before the angle test, so a rejected bounce still uses it.
            bounces--;
            Vector2 center = getCenterReuse(tempCenter);
            Vector2 lastFrame = getMovementLastFrame();
            Vector2 speed = getSpeedReuse(tempSpeed);
            Vector2 wallNormalVector = tempDelta2.set(closestSurface.getSurfaceNormal(center));

            // Spinning bullets leave along the wall normal instead of reflecting, which keeps
            // their circles away from the wall.
            if (currentSpin != 0f){
                speed.setAngleDeg(wallNormalVector.angleDeg());
            } else if (speed.dot(wallNormalVector)<0) {
                FancyMath.reflect(speed, wallNormalVector);
            }

            // PLAYER_SHOTGUN with a limit of 15 survives a glancing hit that turns it less than 15
            // degrees, but dies on a head-on hit that would turn it about 180.
            if (!(Math.abs(speed.angle(lastFrame)) <= bounceAngleLimit)){
                deathByImpactOnWall = true;
                setHealth(-1);
            } else {

                if (spinToWin) {
                    // A positive sine spins backward and anything else forward: the L hopper keeps
                    // sinProgress 1 (sin positive, spin -10) and the R hopper keeps 0 (spin +10),
                    // because their zero amplitude never advances the phase.
                    initSpin(Math.sin(sinProgress) > 0);
                    sinAmplitude = 0;

                    speed.setAngleDeg(wallNormalVector.angleDeg());
                }
                setSpeed(speed);

                // center is the same tempCenter that keepInside rewrites, so split children spawn
                // at the position keepInside leaves in it.
                keepInside(gb);
                if (!onlyHitOnce) {
                    // Clearing lets a phase bullet damage the same entities again after each
                    // bounce.
                    hitTargets.clear();
                }
                SoundManager.play(bounceSound);
                // Splitting at a bounce kills this bullet; a child whose rotated speed still
                // points into the wall takes the reflected speed instead.
                if (splitting) {

                    Bullet[] lil = splitIt(gb, center, speed);
                    for (Entity entity : lil) {
                        if (entity.getSpeedReuse(tempSpeed2).dot(wallNormalVector) < 0) {
                            entity.setSpeed(speed);
                        }
                    }
                }

                if (createIndicators) {
                    visualizeFutureImpactLocation(gb);
                }
            }

        } else if (mine){
            // Arming happens once: the mine stops, drops gravity and surface pull, is pushed clear
            // of the wall, and restarts timer with mineDuration as its lifetime (132 ticks for 60
            // * 2.2).
            if (!mineArmed){
                mineArmed = true;
                setSpeed(Vector2.Zero);
                setGx(0);
                setGy(0);
                pulledToSurfaceForce = 0;
                pulledToSurfaceIncrease = 0;
                keepInside(gb);
                timer = 0;
                this.duration = mineDuration;
                SoundManager.play(SoundLibrary.MINE_CONTACT);
            }
        } else if (spear){
            // Sticking happens once: the spear stops like a mine and starts a wobble of 28
            // degrees. Its sprite turns by half the angle between its reversed flight and the
            // surface normal, and it stays for mineDuration ticks.
            if (!spearStuck){
                spearStuck = true;
                twoing = 28;
                float angleDiff = getSpeedReuse(tempSpeed).scl(-1).angle(closestSurface.getSurfaceNormal(getCenterReuse(tempCenter)));
                rotationOffset = getRotation() + angleDiff/2f;
                setSpeed(Vector2.Zero);
                setGx(0);
                setGy(0);
                pulledToSurfaceForce = 0;
                pulledToSurfaceIncrease = 0;
                keepInside(gb);
                timer = 0;
                this.duration = mineDuration;
                SoundManager.play(SoundLibrary.SPEAR_STUCK);
                Particles.spawnFloorDust(gb, getCenterReuse(tempCenter), closestSurface, "default");
            }
        }else if (goo){
            // The splat is placed at this bullet's center.
            setHealth(-1);
            GooSplat goo = new GooSplat();
            goo.setCenter(this);
            gb.spawnEntity(goo);

        } else if (warpBomb){
            setHealth(-1);
            miniStomp(gb);
        } else {
            deathByImpactOnWall = true;
            setHealth(-1);
        }

    }

    /**
     * Spawns two identical stomps, one in dimension 0 and one in dimension 1, each aligned to the
     * closest surface and turned 180 degrees.
     */
    public void miniStomp(GBManager gb){
        for (int i = 0 ; i <=1;i++){
            Melee melee = new Melee(this, "ministomp", 6, 16, 1, 4);
            melee.setEndingAnimation("ending");
            melee.setCenter(this);
            melee.setDimensionOfBeing(i);
            melee.alignToClosestSurface(gb);
            melee.rotate(180);
            gb.spawnEntity(melee);
        }

    }

    /**
     * Steps a copy of the motion tick by tick with delta 1: gravity, then friction, then movement,
     * then spin. Sine, boomerang, homing and surface pull are not simulated. The working vectors
     * are scratch copies, so the bullet itself does not move.
     */
    private void visualizeFutureImpactLocation(GBManager gb){
        Vector2 center = getCenterReuse(tempCenter);
        Vector2 speed = getSpeedReuse(tempSpeed);

        // Looks at most 151 ticks ahead.
        for (int t = 0; t < 5 * 30 + 1; t += 1) {
            speed.add(getGx(), getGy());
            speed.scl(getFx(), getFy());
            center.add(speed);
            if (currentSpin != 0) {
                speed.set(speed.rotateDeg(currentSpin));
            }

            // Surface overlap is tested only on every third tick; on a hit the indicator lives t +
            // 2 ticks, so a hit found at t = 30 shows for 32 ticks.
            if (t % 3 == 0) {
                MapSurface surface = outsideSurface(gb, center, getRadius());
                if (surface != null) {
                    t+=2;
                    gb.spawnEntity(placeImpactIndicator(surface, center, this, t));
                    break;
                }
            }
        }
    }

    /**
     * Places the indicator one unit off the surface point nearest middle, turned 90 degrees less
     * than the surface normal, at depth 62, and soulbound to owner.
     */
    public static Visual placeImpactIndicator(MapSurface surface, Vector2 middle, BaseThingy owner, int duration){
        Vector2 middleOfSurface = surface.positionOnSurface(middle, -1);

        float angle = surface.getSurfaceNormal(middle).angleDeg();

        Visual visual = new Visual(AnimationsLoader.getInstance().getAnimationSheetInstance("floor_impact_indicator"));
        visual.setTimeToLive(duration);
        visual.setSoulbound(owner);
        visual.setCenter(middleOfSurface);
        visual.setRotation(angle - 90);
        visual.setZDepth(62);

        return visual;
    }

    /**
     * Both children copy this bullet's dimension, bounces and phase flag, and track it as parent.
     * flushInbox runs after spawning and before their speed and center are set. The children then
     * leave at -diffuse and +diffuse degrees: with diffuse 8 and the parent heading at 0 degrees,
     * they go at -8 and +8. The parent is removed silently.
     */
    private Bullet[] splitIt(GBManager gb, Vector2 center, Vector2 speed) {
        Bullet[] lil = new Bullet[2];
        for (int i = 0; i < 2; i++) {

            Bullet bullet = createBullet(splitType, source);
            bullet.setDimensionOfBeing(getDimensionOfBeing());
            bullet.trackedProjectileComponent.setTrackingParent(this);
            lil[i] = bullet;
            bullet.bounces = bounces;
            bullet.phase = phase;
            bullet.dontMoveFrames = 1;
            gb.spawnEntity(bullet);
        }
        gb.flushInbox();
        splitSpeed.set(speed).rotateDeg(-diffuse);
        lil[0].setSpeed(splitSpeed);
        lil[0].setCenter(center);
        // splitSpeed is still rotated by -diffuse here, so rotating it by 2 * diffuse lands on
        // +diffuse.
        lil[1].setSpeed(splitSpeed.rotateDeg(diffuse * 2));
        lil[1].setCenter(center);
        setHealth(-1);
        suppressDeathEffect = true;
        return lil;
    }

    @Override
    public void die(GBManager gb) {
        if (!suppressDeathEffect) {
            if (deathByImpactOnWall){
                SoundManager.play(impactWallSound);
            }
            super.die(gb);
            keepInside(gb);
            if (onDeath != null){
                onDeath.executeOnDeath(gb, this);
            }
            ParticleContainer container = determineCorrectParticleContainer(gb);
            if (isStunned()) {
                SoundManager.play(SoundLibrary.BULLET_POP);
                // A stunned bullet pops with a fraction burst as well as its "stunned" impact.
                Particles.bulletFraction(container, this, 107);
                Particles.bulletImpact(container, this, impactAnimationSheet, "stunned");
            } else if (deathByImpactOnObject) {
                Particles.bulletImpact(container, this, impactAnimationSheet, "hit");
            } else if (deathByImpactOnWall) {
                Particles.bulletImpact(container, this, impactAnimationSheet, "default");
            } else {
                Particles.bulletImpact(container, this, impactAnimationSheet, "default").rotate(180);
            }
        }
    }

    @Override
    public boolean isDamageAble() {
        // Phase bullets cannot be damaged, whatever the base class decides.
        return super.isDamageAble() && !phase;
    }

    @Override
    public void interactWith(Entity gotMe, Collision fuckMe, GBManager gb) {

        if (fuckMe!=null){
            if (!isStunned()){
                if (gotMe instanceof BaseThingy){
                    BaseThingy enemy = (BaseThingy) gotMe;
                    // A stuck spear acts as an obstacle for the player: it pushes the player out
                    // and wobbles by 16 degrees instead of dealing damage.
                    if (spearStuck && gotMe instanceof Player){
                        SurfaceWalker.pushOutSolidWalkers(fuckMe, gotMe);
                        twoing = 16;
                    } else if (isHostile(enemy)) {
                        // Hostile targets are hit only if they are solid for bullets, or if they
                        // are bullets and this one destroys bullets.
                        if (enemy.isSolidForBullets() || (bulletDestroying && enemy instanceof Bullet)){
                            onImpact(gb, enemy);
                        }

                    }
                }
            }
        }
    }

    @Override
    public void handleStunning(GBManager gb, BaseThingy stunner, float stunDuration, BaseThingy source) {
        super.handleStunning(gb, stunner, stunDuration, source);
        if (!isStunned()) {
            stunThis(gb, stunner, bulletFreezeDuration);
        }
    }

    /**
     * Requires onDeath to be an ExplodeOnDeath, as PLAYER_GRENADE sets up. It clears
     * upgradeOnBounce first, so the upgrade (split count, trail, sound, particle, "grenade"
     * animation) happens once.
     */
    public void handleUpgradeOnBounce(GBManager gb, Vector2 middle, Vector2 normal){
        upgradeOnBounce = false;

        ((ExplodeOnDeath) onDeath).splitCount = upgradedSplitCount;
        trailType = upgradedTrailType;

        SoundManager.play(SoundLibrary.GRENADE_UPGRADE);

        Particles.dashStartParticle(gb, middle, normal.angleDeg() - 90, true);
        getAnimationSheet().setCurrentAnimation("grenade");
    }

    public void onImpact(GBManager gb, BaseThingy enemy) {
        // The reflection result is handled first and the interaction second; one impact can do
        // both.
        CollisionType reflectionResult = enemy.handleReflection(gb, this);
        if (reflectionResult.reflect){
            // Unless the entity handles the reflection itself, the bullet is reflected along the
            // line from the entity's center and placed just outside the entity's shield: radius
            // plus shield radius from its center.
            if (!enemy.onThingyReflect(this)){
                Vector2 delta = getCenterReuse(tempCenter1).sub(enemy.getCenterReuse(tempCenter2));
                reflectMe(gb, tempDelta2.set(delta).nor());
                setCenter(enemy.getCenterReuse(tempCenter).add(delta.setLength(getRadius()+enemy.getShieldRadius())));
            }

            if (upgradeOnBounce){
                Vector2 middle = getCenterReuse(tempCenter1).sub(enemy.getCenterReuse(tempCenter2)).nor();

                handleUpgradeOnBounce(gb, getCenterReuse(tempCenter2), middle);

            }

            Vector2 speed = getSpeedReuse(tempSpeed);
            // A reflected bullet is sped up to at least the entity's minimum reflection speed;
            // faster bullets keep their speed.
            float minSpeed = enemy.minReflectionSpeed();

            if (speed.len() < minSpeed){
                speed.setLength(minSpeed);
                setSpeed(speed);
            }

            int ttl = enemy.reflectionTTL();
            // A non-negative TTL sets the remaining lifetime; otherwise each reflection spends a
            // bounce, and a bullet reflected until its bounces drop below -10 dies.
            if (ttl>=0){
                setTicksLeft(ttl);
            } else {
                bounces--;
                if (bounces<-10){
                    setHealth(-1);
                }
            }
        }

        if (reflectionResult.interact){
            // A non-phase bullet dies on a live target, except against a dashing player when
            // destroyedOnPlayerImpactDuringDash is false; then the method returns before any
            // damage.
            if (!phase){
                if (enemy.isAlive()) {
                    if (enemy instanceof Player && ((Player) enemy).isDashing()) {

                        if (destroyedOnPlayerImpactDuringDash) {
                            destroyedByDash = true;
                        } else {
                            return;
                        }
                    }
                    deathByImpactOnObject = true;
                    setHealth(-1);
                }
            }
            // Non-phase bullets damage every time; phase bullets damage only targets not yet in
            // hitTargets.
            if ((phase && !hitTargets.contains(enemy, true)) || !phase){
                float newDamage = damage;
                if (enemy.getHealth() <= damage + killThreshold){
                    newDamage = Math.max(enemy.getHealth(), damage);
                }
                enemy.damage(gb, this, newDamage);
                if (phase) {
                    if (slowedDownBySmog && enemy instanceof ThickSmog){
                        setSpeed(getSpeedReuse(tempSpeed).limit(slowdownSpeed));
                    }


                    // A non-piercing phase bullet with bounces 0 or less dies on this hit; in
                    // every case it spends one bounce.
                    if (!piercing){
                        if (bounces<=0){
                            deathByImpactOnObject = true;
                            setHealth(-1);
                        }
                        bounces--;
                    }
                    // The split is deferred to the next innerAct through splitThisFrame, and only
                    // happens while bounces stay at 0 or above.
                    if (splitting && bounces >= 0 && !onlySplitOnWalls) {
                        splitThisFrame = true;
                    }
                }
            }

            // The target is recorded after damage, and a ricochet bullet then turns by a random
            // angle within plus or minus ricochet degrees.
            if (phase){
                hitTargets.add(enemy);

                if (ricochet != 0) {
                    Vector2 speed = tempSpeed.set(getSx(), getSy());
                    Randomizer random = gb.gRand();
                    speed.rotateDeg(random.random(-ricochet, ricochet));
                    setSpeed(speed);
                }
            }
        }


    }

    public void setSplitting(boolean splitting) {
        this.splitting = splitting;
    }

    private static final Vector2 tempSpeed2 = new Vector2();
    private static final Vector2 tempCenter1 = new Vector2();
    private static final Vector2 tempCenter2 = new Vector2();

    /**
     * Aims from start to target, turns the aim by a random angle within plus or minus deviation
     * degrees, sets the speed length, places the bullet at start and spawns it; it uses the static
     * tempAiming scratch.
     */
    public void aimAndSpawn(GBManager gb, Vector2 start, Vector2 target, float speed, float deviation) {
        Vector2 aim = tempAiming;
        aim.set(target).sub(start);
        aim.rotateDeg(gb.gRand().random(-deviation, deviation));
        setSpeed(aim.setLength(speed));
        setCenter(start);
        gb.spawnEntity(this);
    }

    /**
     * Shared across all flame bullets; each new one starts its animation one tick further along,
     * so neighbouring flames do not flicker in step.
     */
    private static int flameAnimationTicker = 0;

    public void setChaseRotation(float chaseRotation) {
        this.chaseRotation = chaseRotation;
    }

    /**
     * Clears suppression, so die will play the death effects even if a disarm happened earlier.
     */
    public void triggerExplosion() {
        setHealth(-1);
        suppressDeathEffect = false;
    }

    /**
     * Suppresses the death effects, so a bomb dies without exploding, unless it is
     * unsuppressableByEnemy.
     */
    public void disarmBomb() {
        if (!unsuppressableByEnemy){
            suppressDeathEffect = true;
        }

    }

    /**
     * Collision layers and z depth come first, then the concrete class, then per-type tuning. A null
     * source leaves team and dimension at their defaults.
     */
    public static Bullet createBullet(BulletType type, BaseThingy thingy) {
        // Defaults for enemy bullets; the first switch overrides the layers for player shots and
        // the cannon ball.
        int presentLayer = 64;
        int collisionLayer = 36;
        boolean behindPlayer = false;

        switch (type){

            case PLAYER_SPLIT:
            case PLAYER_CHASE:
            case PLAYER_SHOTGUN:
            case PLAYER_GRENADE:
            case PLAYER_PLASMA:
            case PLAYER_JET:
            case PLAYER:
            case PLAYER_HELIX:
            case PLAYER_BOOMERANG:
            case PLAYER_PONG:
            case PLAYER_FLAME:
            case PLAYER_ELECTRIC_SHOCKS:
                presentLayer = 32;
                collisionLayer = 8;
                behindPlayer = true;
                break;
            case PLAYER_DISC:
                presentLayer = 32;
                collisionLayer = 76;
                behindPlayer = true;
                break;
            case ENEMY_CANNON_BALL:
                presentLayer = 64;
                collisionLayer = 2084;
                break;
        }

        // A plain Bullet is always built first and replaced by a HeavyBullet for five enemy types,
        // so the layers from above apply to both.
        Bullet bullet = new Bullet(presentLayer, collisionLayer);
        if (type == BulletType.ENEMY_ENERGY_LASER){
            bullet = new HeavyBullet(presentLayer, collisionLayer);
        } else if (type == BulletType.ENEMY_DOOMERANG) {
            bullet = new HeavyBullet(presentLayer, collisionLayer);
        } else if (type == BulletType.ENEMY_BOT_ZAP) {
            bullet = new HeavyBullet(presentLayer, collisionLayer);
        } else if (type==BulletType.ENEMY_HOOK_ZAP){
            bullet = new HeavyBullet(presentLayer, collisionLayer);
        } else if (type==BulletType.ENEMY_PEARL){
            bullet = new HeavyBullet(presentLayer, collisionLayer);
        }

        // Player shots sit at depth -1, which determineCorrectParticleContainer routes to the
        // layer below player bullets; all others default to 20, and some types raise it to 24
        // below.
        if (behindPlayer){
            bullet.setZDepth(-1);
        } else {
            bullet.setZDepth(20);
        }

        bullet.setSource(thingy);
        // With a null source the bullet keeps its default team and dimension and no player
        // tracking component.
        if (thingy != null) {
            bullet.setTeam(thingy.getTeam());
            bullet.setDimensionOfBeing(thingy.getDimensionOfBeing());

            if (thingy instanceof Player) {
                Player player = (Player) thingy;
                bullet.trackedProjectileComponent = new TrackedProjectileComponent.PlayerProjectileComponent(player);
            }
        }
        switch (type) {

            // Dies after 19 ticks, or earlier on a wall hit that turns it more than 15 degrees.
            case PLAYER_SHOTGUN:

                bullet.bounces = 1;
                bullet.bounceAngleLimit = 15;
                bullet.duration = 19;
                bullet.damage = 1;
                bullet.killThreshold = 1;
                bullet.updateFanta("bullet", 8, 1);
                bullet.getAnimationSheet().setCurrentAnimation("shotgun");
                bullet.trailRate= 2;
                bullet.trailType = "bullet_trail_shotgun";
                bullet.waterResistant = false;
                bullet.waterDoesNotAffectRange = true;
                break;
            case PLAYER_GRENADE:
                bullet.damage = 1;
                bullet.getAnimationSheet().setCurrentAnimation("grenade_weak");
                bullet.upgradeOnBounce = true;
                bullet.upgradedSplitCount = 6;
                bullet.upgradedTrailType = "grenade_trail";
                bullet.onDeath = new ExplodeOnDeath(16, 4, 0).setExplosionAnim("grenade");
                bullet.splitDeath = new ExplodeOnDeath(12, 0, 0, new float[]{3,1}).setExplosionAnim("grenade_secondary");
                bullet.trailRate = 1;
                bullet.trailType = "grenade_trail_weak";
                bullet.dieSound = SoundLibrary.GRENADE_EXPLODE;
                bullet.bounces=9999;
                bullet.createsWallBounceParticles = true;
                bullet.piercing = true;
                bullet.slowedDownBySmog = true;
                bullet.slowdownSpeed = 1f;
                bullet.phase = true;
                // Gravity pulls toward the shooter's floor (opposite its surface normal); bounces
                // of 9999 keep the grenade bouncing until its explosion, and the first bounce
                // upgrades it to a six-way split.
                bullet.gravity = 0.08f;
                if (thingy instanceof SurfaceWalker){
                    applyBulletGravity( (SurfaceWalker) thingy, bullet);
                }
                break;
            case PLAYER_SPLIT:
                // Child of the grenade explosion: no damage, a 7-tick life, and its own death
                // cannot be suppressed by disarmBomb.
                bullet.damage = 0;
                bullet.phase = false;
                bullet.bounces = 10;
                bullet.getAnimationSheet().setCurrentAnimation("split");
                bullet.duration = 7;
                bullet.unsuppressableByEnemy = true;
                if (thingy instanceof SurfaceWalker){
                    applyBulletGravity( (SurfaceWalker) thingy, bullet);
                }
                bullet.trailType = "bullet_trail_player";
                bullet.dieSound = SoundLibrary.GRENADE_SPLIT_EXPLODE;
                break;
            case PLAYER_PLASMA:
                bullet.damage = 1;
                bullet.getAnimationSheet().setCurrentAnimation("laser");
                bullet.bounces = 1;
                bullet.trailRate = 1;
                bullet.trailType = "trail_laser";
                bullet.trailFixRotation = true;
                bullet.impactWallSound = null;
                bullet.bounceSound = SoundLibrary.RICOCHET_BOUNCE;
                // Plasma splits into more plasma if splitting is switched on through setSplitting.
                bullet.splitType = BulletType.PLAYER_PLASMA;
                break;
            case PLAYER_JET:
                // Damage comes from a static setting of HomingGun rather than a fixed number.
                bullet.damage = HomingGun.splitBullets;
                bullet.updateFanta("bullet_homing_big", 8, 1);
                bullet.trailType = "bullet_trail_player_slow";
                bullet.trailRate = 3;
                bullet.homing = true;
                bullet.chaseRotation = 0.5f;
                break;
            case PLAYER_CHASE:
                bullet.bounces = 1;

                bullet.homing = true;
                bullet.chaseRotation = 0.8f;
                bullet.bounceAngleLimit = 15;
                bullet.getAnimationSheet().setCurrentAnimation("default");
                bullet.trailRate = 1;
                bullet.trailType = "bullet_trail_player_speedy";
                break;
            case PLAYER:
                bullet.damage = 1;
                bullet.updateFanta("bullet_homing", 8, 2);
                bullet.trailType = "bullet_trail_player";
                bullet.trailRate = 1;
                bullet.homing = true;
                // Brakes by 25% per tick for 20 ticks and then launches with homing.
                bullet.delay = true;
                bullet.delayTimer = 20;
                bullet.preDelaySlowdown = 0.75f;

                bullet.homingAfterDelay = true;
                break;
            case PLAYER_HELIX:
                bullet.spinAmount = 24;
                bullet.damage = 1;

                bullet.spinToWin = true;
                bullet.bounces = 15;
                bullet.duration = 14 * 10;

                bullet.getAnimationSheet().setCurrentAnimation("helix");
                bullet.trailRate = 1;
                bullet.trailType = "trail_helix";

                bullet.sinAmplitude = 1;
                // Starting at PI/2 puts the helix at full drift to one side; its frequency then
                // grows by 0.01 per tick from 0.2.
                bullet.sinProgress = MathUtils.PI/2;
                bullet.sinFrequency = 0.2f;
                bullet.sinEscalation = 0.01f;
                bullet.trailFixRotation = true;
                bullet.bounceSound = null;
                break;
            case PLAYER_BOOMERANG:

                bullet.damage = 2f;
                bullet.bounces = 1;
                bullet.duration = 4 * 60;

                bullet.phase = true;
                // 181 is beyond any angle Vector2.angle returns, so the boomerang never dies on a
                // wall while it has bounces left.
                bullet.bounceAngleLimit = 181;

                bullet.getAnimationSheet().setCurrentAnimation("boomerang");
                bullet.setHitBoxCentral(7,7);

                bullet.trailRate = 1;
                bullet.trailType = "bullet_trail_player";
                bullet.bounceSound = SoundLibrary.BOOMERANG_BOUNCE;

                bullet.boomerangy = true;
                bullet.boomerangSideForce = 0.08f;
                break;
            case PLAYER_PONG:

                bullet.damage = 2;

                bullet.getAnimationSheet().setCurrentAnimation("pong");
                bullet.phase = true;
                bullet.bounces = 100;

                bullet.trailRate = 1;
                bullet.trailType = "trail_laser";
                bullet.trailFixRotation = true;
                break;

            case PLAYER_FLAME:
                bullet.damage = 1;

                bullet.updateFanta("flame_bullet", 10, 1);
                bullet.getAnimationSheet().setTime(flameAnimationTicker++);
                // Keeps hitTargets over bounces, so each flame damages a target at most once.
                bullet.onlyHitOnce = true;
                bullet.phase = true;
                bullet.piercing = true;
                bullet.duration = 4*10;
                bullet.slowedDownBySmog = true;
                bullet.bounces = 3;
                bullet.bounceAngleLimit = 80;
                bullet.spawnSchutz = 2;
                bullet.trailRate = 1;
                bullet.trailType = "flame_trace";
                bullet.trailFixRotation = false;
                bullet.rotationOffset = 90;
                break;

            case PLAYER_DISC:
                bullet.damage = 1;

                bullet.updateFanta("discgun_disc", 16, 1);
                // With discOfDoom, setHealth calls are ignored, so timeout and wall deaths in this
                // class never end the disc.
                bullet.discOfDoom = true;
                bullet.bulletDestroying = true;
                bullet.phase = true;
                bullet.piercing = true;
                bullet.pushable = false;
                bullet.bounces = 30*10;
                bullet.bounceAngleLimit = 360;
                bullet.trailRate = 1;
                bullet.trailType = "flame_trace";
                bullet.trailFixRotation = true;
                bullet.rotationOffset = 90;
                bullet.bounceSound = SoundLibrary.DISCGUN_DISC_BOUNCE;
                bullet.constantlySpinning = 10;
                break;

            case PLAYER_ELECTRIC_SHOCKS:
                bullet.damage = 1;

                bullet.getAnimationSheet().setCurrentAnimation("rift");
                bullet.bounceAngleLimit = 37;
                bullet.bounces = 1;
                bullet.phase = true;
                bullet.trailRate = 1;
                bullet.trailType = "bullet_trail_zap";
                bullet.trailFixRotation = true;
                // Dies silently on its fourth warp; the square wave comes from sharpSinTurns with
                // a phase advance of 1 radian per tick.
                bullet.maxWarps = 3;
                bullet.sharpSinTurns = true;

                bullet.sinAmplitude = 1;
                bullet.sinProgress = MathUtils.PI/2;
                bullet.sinFrequency = 1f;
                break;

            case ENEMY_CANNON_BALL:
            case ENEMY_CANNON_BALL_SMALL:

                bullet.updateFanta("cannon_ball", 16, 4);

                bullet.trailType = "trail_cannonball";

                bullet.impactAnimationSheet = "cannon_impact";
                bullet.bounceSound =SoundLibrary.OCTOBOSS_CANNON_BOUNCE;

                // The small cannon ball shares every other setting of the big one.
                if (type==BulletType.ENEMY_CANNON_BALL_SMALL){
                    bullet.bounceSound = SoundLibrary.CRUSHER_CANNONBALL_BOUNCE;
                }

                bullet.createsWallBounceParticles = true;

                bullet.setMaxHealthFull(10);
                bullet.phase = true;

                bullet.bounces = 2;
                bullet.piercing = true;

                bullet.pushable = true;
                bullet.gibable = false;
                break;

            case ENEMY_DOOMERANG:
                bullet.setContactDamage(1);
                bullet.damage = 1;
                bullet.bounces = 9999;
                // 60 * 10 * 60 is a lifetime of 36000 ticks.
                bullet.duration = 60*10*60;
                bullet.createsWallBounceParticles = true;
                bullet.bulletDestroying = true;
                bullet.phase = true;
                bullet.bounceAngleLimit = 199;
                bullet.updateFanta("doomerang", 50, 15);

                bullet.trailRate = 2;
                bullet.freezeFrameTrail = true;
                bullet.freezeFrameTrailDuration = 20;

                bullet.constantlySpinning = 20f;

                bullet.gibable = false;
                bullet.pushable = false;

                bullet.boomerangy = true;
                bullet.boomerangSideForce = 0.0205f;
                break;

            case ENEMY_GRENADE:
                bullet.updateFanta("bombbot_grenade", 16, 5);
                bullet.trailType = "bombbot_grenade_trail";
                bullet.trailFixRotation = true;
                bullet.impactAnimationSheet = "cannon_impact";
                bullet.createsWallBounceParticles = true;
                bullet.setMaxHealthFull(10);
                bullet.damage = 2;
                bullet.phase = false;
                bullet.bounces = 900;
                bullet.piercing = false;
                bullet.gibable = false;
                bullet.pushable = false;
                bullet.onDeath = new ExplodeOnDeath(16, 0, 6).setExplosionAnim("deadly");
                bullet.splitDeath = new ExplodeOnDeath(8, 0, 0).setExplosionAnim("deadly");
                bullet.dieSound = SoundLibrary.BLOUNBOT_GRENADE_BIG_BOOM;
                bullet.bounceSound = SoundLibrary.BLOUNBOT_GRENADE_BOUNCES;
                // Its death explosion spawns six ENEMY_GRENADE_SPLIT children, each of which
                // explodes through splitDeath.
                bullet.splitType = BulletType.ENEMY_GRENADE_SPLIT;
                break;

            case ENEMY_GRENADE_SPLIT:
                bullet.damage = 0;
                bullet.phase = false;
                bullet.bounces = 10;
                bullet.getAnimationSheet().setCurrentAnimation("split");
                bullet.duration = 7;
                bullet.trailType = "trail_white_yellow";
                bullet.dieSound = null;
                break;

            case ENEMY_FLAME:
                bullet.damage = 1;

                bullet.updateFanta("flame_bullet", 10, 1);
                bullet.getAnimationSheet().setTime(flameAnimationTicker++);
                bullet.bulletDestroying = true;
                bullet.phase = true;
                bullet.piercing = true;
                bullet.duration = 30;
                bullet.bounces = 1;
                bullet.bounceAngleLimit = 80;
                bullet.trailRate = 1;
                bullet.trailType = "flame_trace";
                bullet.trailFixRotation = false;
                bullet.rotationOffset = 90;
                break;

            case ENEMY_WAVEGUN:
                bullet.damage = 1;

                bullet.updateFanta("waterbot_wave", 16, 3);
                bullet.phase = true;

                bullet.piercing = true;
                bullet.duration = 60*2;

                bullet.bounces = 1;
                bullet.bounceAngleLimit = 60;
                bullet.pushable = false;
                bullet.gibable = false;
                bullet.trailRate = 3;
                bullet.trailType = "waterbot_wave_trail";
                bullet.trailFixRotation = true;
                bullet.rotationOffset = 0;
                bullet.waterResistant = false;
                bullet.waterDoesNotAffectRange = true;

                break;

            case ENEMY_HOOK_ZAP:

                bullet.setContactDamage(1);
                bullet.damage = 1;

                bullet.updateFanta("hook_bullet", 24, 7);
                bullet.setZDepth(24);
                bullet.rotationOffset = MathUtils.random(360f);
                bullet.pushable = false;
                bullet.gibable = false;
                bullet.phase = true;
                bullet.piercing = true;
                bullet.bulletDestroying = true;
                bullet.sharpSinTurns = true;

                bullet.sinAmplitude = 0.2f;
                bullet.sinProgress = MathUtils.PI/2;
                bullet.sinFrequency = 0.4f;


                // On death leaves a heavy static melee hit for 180 ticks at the bullet's position.
                bullet.onDeath = new MeleeOnDeath("hook_static", "disappear", 180, 24, 5, 1, true);
                bullet.dieSound = SoundLibrary.ELECTRO_BALL_IMPACT;
                bullet.trailRate = 1;
                bullet.trailType = "large_trail";
                break;
            case ENEMY_BOT_ZAP:

                bullet.setContactDamage(1);
                bullet.damage = 1;
                bullet.updateFanta("electrobot_bullet", 16, 4);
                bullet.impactWallSound = null;
                bullet.trailType = "tiny_trail";
                bullet.trailRate = 1;
                bullet.bulletDestroying = true;
                bullet.phase = true;
                bullet.piercing = true;
                bullet.bounces = 0;
                bullet.pushable = false;

                bullet.sharpSinTurns = true;

                bullet.sinAmplitude = 1;
                bullet.sinProgress = MathUtils.PI/2;
                bullet.sinFrequency = 1f;

                break;

            case ENEMY_PEARL:
                bullet.updateFanta("pearl", 16, 0);
                bullet.bounceSound = SoundLibrary.OYSTER_PEARL_BOUNCE;
                bullet.createsWallBounceParticles = true;
                bullet.trailType = "large_trail";
                bullet.setMaxHealthFull(10);
                bullet.phase = true;
                bullet.bounces = 40;
                bullet.duration = 60*4;
                bullet.piercing = true;
                bullet.bulletDestroying = true;
                bullet.pushable = false;
                bullet.gibable = false;

                break;

            case ENEMY_INK_SPLOT:
                bullet.updateFanta("ink_bullet", 24, 8);
                bullet.trailRate = 2;
                bullet.trailType = "large_trail";
                bullet.trailFixRotation = true;
                bullet.setZDepth(24);
                bullet.setMaxHealthFull(10);
                bullet.phase = true;
                bullet.bounces = 0;
                bullet.piercing = true;
                bullet.pushable = false;
                bullet.gibable = false;
                bullet.impactAnimationSheet = "ink_bullet_splat";
                bullet.impactWallSound = SoundLibrary.INK_SPLAT;
                break;
            case ENEMY_TINY_INK:
                bullet.updateFanta("ink_bullet_tiny", 16, 6);
                bullet.trailRate = 4;
                bullet.trailType = "ink_bullet_tiny_trail";
                bullet.trailFixRotation = true;
                bullet.setZDepth(24);
                bullet.setMaxHealthFull(10);
                bullet.phase = true;
                bullet.bounces = 0;
                bullet.piercing = true;
                bullet.pushable = false;
                bullet.gibable = true;
                bullet.impactAnimationSheet = "ink_bullet_tiny_splat";
                break;

            case ENEMY_REAL_SPIKE:
                bullet.trailFixRotation = true;
                bullet.trailType = "trail_particle_epic";
                bullet.trailRate = 2;
                bullet.setZDepth(24);
                bullet.spawnSchutz = 4;
                bullet.setSolidForBullets(true);
                bullet.setMaxHealthFull(4);
                bullet.updateFanta("spikes", 16, 5);
                bullet.onDeath = new ExplodeOnDeath(8, 1, 0).setExplosionAnim("deadly");
                bullet.dieSound = SoundLibrary.MINE_EXPLODE;
                break;
            case ENEMY_WARP_BOMB:
                bullet.trailType = "bullet_trail";
                bullet.trailRate = 3;
                bullet.setZDepth(24);
                bullet.spawnSchutz = 2;
                bullet.setSolidForBullets(false);
                bullet.setMaxHealthFull(2);
                bullet.warpBomb = true;
                bullet.phase = true;
                bullet.piercing = true;
                bullet.gibable = false;
                bullet.pushable = false;
                bullet.updateFanta("warpeyebomb", 16, 6);
                bullet.dieSound = SoundLibrary.MINE_EXPLODE;
                break;
            case ENEMY_SPIKE:
                bullet.setZDepth(24);
                bullet.getAnimationSheet().setCurrentAnimation("spike_big");
                bullet.setSolidForBullets(true);
                bullet.setMaxHealthFull(1);
                bullet.destroyedOnPlayerImpactDuringDash = true;
                bullet.phase = false;
                bullet.bounces = 1;
                bullet.bounceAngleLimit = 10;
                bullet.trailRate = 2;
                bullet.trailType = "bullet_trail_splitter_spike";
                // SplitOnDeath only fires while the spike still has bounces left, for example when
                // it is destroyed before touching a wall.
                bullet.onDeath = new SplitOnDeath(2, 60, BulletType.ENEMY_SPIKE_SMALL);
                break;
            case ENEMY_SPIKE_SMALL:
                bullet.setZDepth(24);
                bullet.getAnimationSheet().setCurrentAnimation("spike_small");
                bullet.setMaxHealthFull(3);
                bullet.phase = true;
                bullet.bounces = 1;
                bullet.bounceAngleLimit = 10;
                bullet.trailRate = 2;
                bullet.trailType = "bullet_trail_split_spike";
                break;
            case ENEMY_ENERGY_LASER:

                bullet.setContactDamage(1);
                bullet.setZDepth(24);
                bullet.getAnimationSheet().setCurrentAnimation("energy");
                bullet.setMaxHealthFull(100);
                bullet.pushable = false;
                bullet.phase = true;
                bullet.bounces = 0;
                bullet.bounceAngleLimit = 66;
                bullet.trailFixRotation = true;
                bullet.trailRate = 1;
                bullet.trailType = "trail_line";
                break;
            case ENEMY_ZAP:
                bullet.setZDepth(24);
                bullet.getAnimationSheet().setCurrentAnimation("zap");
                bullet.rotationOffset = MathUtils.random(360f);
                bullet.setMaxHealthFull(100);
                bullet.phase = true;
                bullet.sharpSinTurns = true;

                bullet.sinAmplitude = 1;
                bullet.sinProgress = MathUtils.PI/2;
                bullet.sinFrequency = 0.2f;
                bullet.trailRate = 2;
                bullet.trailType = "bullet_trail_zap_enemy";
                break;
            case ENEMY_RICOCHET_SPLITSHOT:
                bullet.trailFixRotation = true;
                bullet.trailRate = 1;
                bullet.trailType = "trail_particle_epic";
                bullet.updateFanta("bullet", 8, 1);
                bullet.getAnimationSheet().setCurrentAnimation("ricochet");
                bullet.phase = true;
                bullet.bounces = 2;
                bullet.piercing = true;
                bullet.splitting = true;
                bullet.onlySplitOnWalls = true;
                bullet.splitType = BulletType.ENEMY_RICOCHET_SPLITSHOT;
                bullet.diffuse = 7;
                bullet.bounceSound = bullet.impactWallSound = SoundLibrary.BLOUNBOT_LASER_BOUNCE;
                break;

            case ENEMY_RICOCHET:
                bullet.trailFixRotation = true;
                bullet.trailRate = 1;
                bullet.trailType = "trail_particle_epic";
                bullet.updateFanta("bullet", 8, 1);
                bullet.getAnimationSheet().setCurrentAnimation("ricochet");
                bullet.phase = true;
                bullet.goo = true;
                bullet.piercing = true;
                break;
            case ENEMY_SPEAR:
            case ENEMY_HYPER_SPEAR:

                if (type == BulletType.ENEMY_HYPER_SPEAR){
                    bullet.trailFixRotation = true;
                    bullet.trailRate = 1;
                    bullet.trailType = "trail_particle_epic";
                } else {
                    bullet.trailFixRotation = true;
                    bullet.trailRate = 1;
                    bullet.trailType = "bullet_trail_spear";
                }

                bullet.updateFanta("spear", 32, 14);
                bullet.piercing = true;
                bullet.phase = true;
                bullet.spear = true;
                bullet.pushable = false;
                bullet.gibable = false;
                bullet.mineDuration = 60*5;

                break;
            case ENEMY_PITCHFORK:

                bullet.trailFixRotation = true;
                bullet.trailRate = 1;
                bullet.trailType = "bullet_trail_spear_v2";

                bullet.updateFanta("pitchfork", 20, 8);
                bullet.piercing = true;
                bullet.phase = true;
                bullet.spear = true;
                bullet.pushable = false;
                bullet.gibable = false;
                bullet.mineDuration = 60*7;
                break;
            case ENEMY_PITCHFORK_MELEE:

                bullet.rotationOffset = 90;
                bullet.trailFixRotation = true;
                bullet.trailRate = 2;
                bullet.trailType = "trail_melee";

                bullet.updateFanta("pitchfork_melee", 20, 7);
                bullet.damage = 1;
                bullet.duration= 10;
                bullet.piercing = true;
                bullet.phase = true;
                bullet.pushable = false;
                bullet.gibable = false;
                break;
            case ENEMY_HOPPER_R:
            case ENEMY_HOPPER_L:

                // Only the L variant moves sinProgress off 0, which makes its first bounce spin
                // backward.
                if (type == BulletType.ENEMY_HOPPER_L){
                    bullet.sinProgress = 1f;
                }

                bullet.getAnimationSheet().setCurrentAnimation("hopper");
                bullet.spinToWin = true;
                bullet.bounces = 12;
                bullet.spinAmount = 10;
                bullet.createIndicators = true;
                bullet.duration = 60*6;

                break;
            case ENEMY_SHORT_HOPPER_R:
            case ENEMY_SHORT_HOPPER_L:

                if (type == BulletType.ENEMY_SHORT_HOPPER_L){
                    bullet.sinProgress = 1f;
                }

                bullet.getAnimationSheet().setCurrentAnimation("hopper");
                bullet.spinToWin = true;
                bullet.bounces = 3;
                bullet.spinAmount = 10;
                bullet.createIndicators = true;
                bullet.duration = 60*3;

                break;
            case ENEMY_SINUS_SHORT_RANGE:
                // Falls through into ENEMY_SINUS, adding only the 60-tick lifetime.
                bullet.duration = 60f;
            case ENEMY_SINUS:
                bullet.getAnimationSheet().setCurrentAnimation("sinus");
                bullet.sinusAnimation = true;
                bullet.stunAble = false;
                bullet.trailType = "bullet_trail_splitter_spike";
                bullet.trailRate = 2;
                bullet.sinAmplitude = 1.2f;
                bullet.sinFrequency = 0.2f;
                break;
            case ENEMY_MINE:
            case ENEMY_HYPER_MINE:

                if (type == BulletType.ENEMY_HYPER_MINE){
                    bullet.trailFixRotation = true;
                    bullet.trailRate = 1;
                    bullet.trailType = "trail_particle_epic";
                } else {
                    bullet.trailFixRotation = true;
                    bullet.trailRate = 2;
                    bullet.trailType = "mine_trail";
                }

                bullet.destroyedOnPlayerImpactDuringDash = false;
                bullet.setSolidForBullets(true);
                bullet.mine = true;
                // An armed mine lasts 132 ticks before timing out.
                bullet.mineDuration = 60 * 2.2f;
                bullet.setMaxHealthFull(1);
                bullet.pushable = false;
                bullet.getAnimationSheet().setCurrentAnimation("mine");
                bullet.onDeath = new ExplodeOnDeath(8, 0, 0).setExplosionAnim("deadly");
                bullet.dieSound = SoundLibrary.MINE_EXPLODE;
                break;
            case ENEMY_SMALL:
                bullet.getAnimationSheet().setCurrentAnimation("enemy");
                bullet.stunAble = false;

                break;
            case ENEMY_GOO:
                bullet.updateFanta("goo", 16, 4);
                bullet.trailRate = 1;
                bullet.trailType = "bullet_trail_player_slow";
                bullet.setMaxHealthFull(5);
                bullet.goo = true;
                bullet.piercing = true;
                bullet.phase = true;
                bullet.damage = 0;
                break;
            case ENEMY_CHASE:
                bullet.damage = 1;
                bullet.updateFanta("missile", 15, 4);
                bullet.homing = true;
                bullet.setSolidForBullets(true);
                bullet.setMaxHealthFull(3);
                bullet.chaseRotation = 0.8f;
                bullet.trailRate = 1;
                bullet.trailType = "bullet_trail";
                bullet.onDeath = new ExplodeOnDeath(8, 1, 0);
                bullet.dieSound = SoundLibrary.MISSILE_EXPLODE;
                break;
            case ENEMY_LASER_BOMB:
                bullet.damage = 1;
                bullet.getAnimationSheet().setCurrentAnimation("zap");
                bullet.setMaxHealthFull(3);
                bullet.phase = true;
                bullet.chaseRotation = 0.8f;
                bullet.trailRate = 1;
                bullet.trailType = "bullet_trail";
                // On death fires eight ENEMY_ENERGY_LASER bullets from the nearest surface along
                // its normal.
                bullet.onDeath = new ShootProjectileOnDeath(8, 10, 2, BulletType.ENEMY_ENERGY_LASER);
                bullet.dieSound = SoundLibrary.MISSILE_EXPLODE;
                break;
            case ENEMY_DELAY_FAST:
                // Falls through into ENEMY_DELAY, changing only the launch speed from 2 to 4.
                bullet.delaySpeed = 4f;
            case ENEMY_DELAY:
                bullet.delay = true;
                bullet.delayTimer = 40;
                bullet.preDelaySlowdown = 0.92f;

                bullet.rotationOffset = 45;
                bullet.trailFixRotation = true;
                bullet.trailType = "trail_delay";
                bullet.trailRate = 1;
                bullet.setZDepth(24);
                bullet.spawnSchutz = 4;
                bullet.setMaxHealthFull(8);
                bullet.updateFanta("delay_bullet", 8, 2);
                break;


        }
        return bullet;
    }


    /**
     * Stores the gravity and applies it at once toward the walker's floor.
     */
    public static void enableBulletGravity(SurfaceWalker surfaceWalker, Bullet bullet, float gravity) {
        bullet.gravity = gravity;
        applyBulletGravity(surfaceWalker, bullet);
    }


    public static void applyBulletGravity(SurfaceWalker surfaceWalker, Bullet bullet) {
        // Gravity points opposite the walker's surface normal, into the surface it stands on.
        applyBulletGravity(tempAiming.set(surfaceWalker.getSurfaceNormal()).scl(-1), bullet);
    }

    public static void applyBulletGravity(Vector2 tempAiming, Bullet bullet) {
        // Sets a constant per-tick acceleration of direction times gravity; a zero gravity clears
        // it.
        bullet.setGx(tempAiming.x * bullet.gravity);
        bullet.setGy(tempAiming.y * bullet.gravity);
    }

    public void initHelix(boolean startLeft) {
        // Starts the wave at full drift to one side, +1 or -1.
        sinProgress = (float)  (startLeft ? MathUtils.PI/2f : -MathUtils.PI/2f);
    }

    public void initSpin(boolean backward) {
        // Consumes spinToWin, so a later bounce does not restart the spin.
        currentSpin = backward ? -spinAmount : spinAmount;
        spinToWin = false;
    }

    public void setSinusProgress(float progress){
        this.sinProgress = progress;
    }

    public void flipSinus(){
        // Negating the phase mirrors the wave: sine is odd, so the drift flips sign.
        this.sinProgress = -this.sinProgress;
    }

    public void initSinusWave(Vector2 surfaceNormal, Vector2 bulletSpeed) {

        // A speed pointing away from the surface (positive dot product) starts at +PI/2, otherwise
        // at -PI/2, which picks the first side of the wave.
        this.sinProgress = surfaceNormal.dot(bulletSpeed) > 0 ? MathUtils.PI/2 : -MathUtils.PI/2;
    }

    public void setPhase(boolean phase) {
        this.phase = phase;
    }

    @Override
    public Entity getSource() {
        return source;
    }

    public void setSource(BaseThingy source) {
        this.source = source;
    }

    @Override
    public boolean keepInside(GBManager gb) {
        boolean outOfBounds = false;

        WorldBounds worldBounds = gb.getWorldBounds();

        Vector2 center = getCenterReuse(tempCenter);
        float radius = getRadius();

        for (MapSurface surface : worldBounds.getCorrectSurfaces(this)) {
            if (gb.nonSolidWalls.contains(surface, true)) {
                continue;
            }
            if (surface.isInside(center, radius)) {
                surface.pushOutOfSurface(center, radius);
                setCenter(center);
                outOfBounds = true;
            }
        }
        return outOfBounds;
    }

    public void setBoomerangSide(float value) {
        // Only the sign is kept, so any positive value curves one way, any negative value the
        // other way, and 0 cancels the curve.
        boomerangSide = Math.signum(value);
    }

    public void setTicksLeft(float delay){
        // The timeout test needs timer above delay + 1 and timer restarts at 1, so at delta 1 the
        // bullet dies after delay + 1 more ticks; a TTL of 10 ends it on the eleventh tick.
        this.duration = delay+1;
        this.timer = 1;
    }

    private float pulledToSurfaceForce;
    private float pulledToSurfaceIncrease;
    private float pulledToSurfaceRadius;

    /**
     * Starts the pull toward the closest surface right away, without waiting to come within the
     * radius.
     */
    public void setPulledToSurfaceForce(float initialForce){
        this.pulledToSurfaceForce = initialForce;
    }
    /**
     * The force grows by increase per tick once the bullet is within radius of the closest
     * surface.
     */
    public void setSurfacePullIncrease(float increase, float radius){
        this.pulledToSurfaceIncrease = increase;
        this.pulledToSurfaceRadius = radius;
    }
    @Override
    public void forcePush(GBManager gb, BaseThingy thingy, Vector2 force){
        // A pushed bullet loses all bounces, so its next wall contact ends it unless it is a mine,
        // spear, goo or warp bomb, and it stops any spin.
        super.forcePush(gb, thingy, force);
        bounces=0;
        if (currentSpin != 0){
            currentSpin = 0;
        }
    }

    public boolean isSpearStuck() {
        return spearStuck;
    }

    @Override
    public void setHealth(float health) {
        if (discOfDoom){
            return;
        }
        super.setHealth(health);
    }

    public void completelyStopBulletAndPreventItFromSplitting() {
        // Clearing the split flags as well stops a split queued by onImpact from happening on the
        // next tick.
        setHealth(-1f);
        splitting = false;
        splitThisFrame = false;
    }

    public void setBulletDamage(float i) {
        this.damage = i;
    }

    public void clearHitTargets() {
        hitTargets.clear();
    }

    @Override
    public boolean canBeHitByLaser(){
        return canBeHitByLaser;
    }

    /**
     * Behaviour run by die when effects are not suppressed; each bullet owns at most one, except
     * that children spawned by ExplodeOnDeath share their parent's splitDeath.
     */
    private abstract static class DeathAction {
        protected abstract void executeOnDeath(GBManager gb, Bullet bullet);
    }

    /**
     * Fires bulletType children from a dying bullet at half its speed, but only if the bullet
     * still has bounces left.
     */
    private static class SplitOnDeath extends DeathAction {

        private final float speedMultiplier = 0.5f;
        private final SimpleShooting shooting;
        /**
         * Set just before shooting so modifyProjectile can link each child to the bullet that
         * died.
         */
        private Bullet deadBullet;

        public SplitOnDeath(int splitCount, float speed, BulletType bulletType) {
            shooting = new SimpleShooting(0, -1, bulletType, splitCount, speed){
                @Override
                public void modifyProjectile(GBManager gb, BaseThingy bullet) {
                    super.modifyProjectile(gb, bullet);
                    bullet.getTrackedProjectileComponent().setTrackingParent(deadBullet);
                    bullet.setSoulbound(deadBullet.getSoulbound());
                }
            };
        }

        @Override
        protected void executeOnDeath(GBManager gb, Bullet bullet) {

            if (bullet.bounces<=0){
                return;
            }

            deadBullet = bullet;

            // Children inherit tracking and soulbound from the dead bullet; the shot starts from
            // its center with its speed halved.
            shooting.shoot(gb, null, bullet.source, bullet.getCenterReuse(tempCenter1), bullet.getSpeedReuse(tempSpeed).scl(speedMultiplier));

            Particles.spawnAnimatedParticle(gb, bullet.getCenterReuse(tempCenter2), 15, "split_flash", 8).setRotation(bullet.getRotation());
        }
    }

    /**
     * Fires bulletType projectiles from the nearest surface along its normal when the bullet dies;
     * a surface must exist.
     */
    private static class ShootProjectileOnDeath extends DeathAction {

        private final SimpleShooting shooting;
        private Bullet deadBullet;

        public ShootProjectileOnDeath(int splitCount, float speed, float offset, BulletType bulletType) {
            shooting = new SimpleShooting(0, offset, bulletType, splitCount, speed){
                @Override
                public void modifyProjectile(GBManager gb, BaseThingy bullet) {
                    super.modifyProjectile(gb, bullet);
                    bullet.setSoulbound(deadBullet.getSoulbound());
                }
            };
        }

        @Override
        protected void executeOnDeath(GBManager gb, Bullet bullet) {

            MapSurface nearestSurface = bullet.closestSurface(gb);
            Vector2 center = bullet.getCenterReuse(tempCenter1);
            // Moves center onto the surface with an offset of 2 before the normal is read there.
            nearestSurface.positionOnSurface(center, 2);
            Vector2 normal = nearestSurface.getSurfaceNormal(center);


            deadBullet = bullet;
            shooting.shoot(gb, null, bullet.source, center, normal);

        }
    }





    /**
     * Spawns a melee hit at the bullet's position with a random rotation at depth 15, using
     * HeavyMelee when heavyDamage is set; flushInbox adds it at once.
     */
    private static class MeleeOnDeath extends DeathAction {

        private final String name;
        private final String endingAnimation;
        private final float duration;
        private final float size;
        private final int padding;
        private final float contactDamage;
        private final boolean heavyDamage;

        public MeleeOnDeath(String name, String endingAnimation, float duration, float size, int padding, float contactDamage, boolean heavyDamage) {
            this.name = name;
            this.endingAnimation = endingAnimation;
            this.duration = duration;
            this.size = size;
            this.padding = padding;
            this.contactDamage = contactDamage;
            this.heavyDamage = heavyDamage;
        }

        @Override
        protected void executeOnDeath(GBManager gb, Bullet bullet) {
            Melee melee;
            if (heavyDamage){
                melee = new HeavyMelee(bullet.source, name, duration, size, contactDamage, padding);
            } else {
                 melee = new Melee(bullet.source, name, duration, size, contactDamage, padding);
            }
            melee.setSoulbound(bullet.getSoulbound());
            melee.setCenter(bullet);
            melee.setRotation(MathUtils.random(360f));
            melee.setZDepth(15);
            if (endingAnimation != null){
                melee.setEndingAnimation(endingAnimation);
            }
            gb.spawnEntity(melee);
            gb.flushInbox();
        }
    }

    /**
     * Damages every hostile entity the explosion can reach within radius, shows an explosion
     * particle, and fires splitCount splitType children evenly around a random start angle.
     */
    private static class ExplodeOnDeath extends DeathAction {

        private String explosionAnim = "friendly";
        private final float radius;
        private final float damage;
        private int splitCount;
        private boolean customDamage;
        private float[] damageTable;
        /**
         * Per-instance hit counter for damageTable; splitDeath is shared by all children of one
         * bullet, so the counts add up across their explosions.
         */
        private ObjectMap<Entity, Integer> poorThingy;

        public ExplodeOnDeath(float radius, float damage, int splitCount) {
            this.radius = radius;
            this.damage = damage;
            this.splitCount = splitCount;
        }

        public ExplodeOnDeath(float radius, float damage, int splitCount, float[] damageSequenceForRepeatOffenders) {
            this.radius = radius;
            this.damage = damage;
            this.splitCount = splitCount;

            if (damageSequenceForRepeatOffenders != null){
                customDamage = true;
                damageTable = damageSequenceForRepeatOffenders;
                // Only the constructor with a table creates the counter map; the other leaves it
                // null and customDamage false.
                poorThingy = new ObjectMap<Entity, Integer>(2);
            }
        }

        private ExplodeOnDeath setExplosionAnim(String animation) {
            explosionAnim = animation;
            return this;
        }

        @Override
        protected void executeOnDeath(GBManager gb, Bullet bullet) {

            // The bullet is pushed out of walls first, so the blast center is not inside a wall.
            bullet.keepInside(gb);


            for (Entity entity : gb.getEntities()) {
                if (entity instanceof BaseThingy) {
                    BaseThingy thingy = (BaseThingy) entity;
                    if (!bullet.isHostile(thingy)){
                        continue;
                    }
                    if (!thingy.explosionCanHitMeFrom(bullet, bullet.getCenterReuse(tempCenter1), radius)) {
                        continue;
                    }


                    float damageToUse = damage;
                    if (customDamage){
                        // With the table {3, 1}, an entity takes 3 from the first explosion that
                        // reaches it and 1 from every later one, as the index stops at the last
                        // entry.
                        Integer times = poorThingy.get(entity);
                        if (times == null){
                            times = 0;
                        }
                        poorThingy.put(entity, times+1);
                        damageToUse = damageTable[Math.min(times, damageTable.length-1)];
                    }

                    // Zero damage (the plain grenade explosion value 0) only shows the blast.
                    if (damageToUse > 0){
                        entity.damage(gb, bullet, damageToUse);
                    }
                }
            }
            SimpleParticle parts = Particles.enemyExplode(gb, bullet, 1, explosionAnim, 0);
            // The particle is sized to the blast diameter except for team 1, which keeps the
            // particle's own size.
            if (bullet.getTeam() != 1){
                parts.setSize(radius * 2, radius * 2);
            }
            parts.setCenter(bullet.getX(), bullet.getY());
            float direction = gb.gRand().random(360f);

            // With splitCount 6, children leave 60 degrees apart at speed 2, starting 2 units out
            // from the center, and each inherits splitDeath as its own death action.
            for (int i = 0; i < splitCount; i++) {
                Bullet nuBullet = createBullet(bullet.splitType, bullet.source);
                nuBullet.setDimensionOfBeing(bullet.getDimensionOfBeing());
                nuBullet.trackedProjectileComponent.setTrackingParent(bullet);
                nuBullet.setCenter(bullet);
                Vector2 trueDirection = tempCenter2.set(2, 0).rotateDeg(direction);
                nuBullet.setSpeed(trueDirection);
                nuBullet.addPosition(trueDirection, 2);

                nuBullet.onDeath = bullet.splitDeath;

                gb.spawnEntity(nuBullet);
                direction += 360f/splitCount;
            }

        }
    }
}

/*
 * Drives the player character, which walks along map surfaces, dashes between them, shoots its
 * current weapon and can ride a vehicle. Each frame innerAct reads input through processInput,
 * which turns stick, key, mouse and touch input into surface-relative move, aim and dash-aim
 * vectors, then runs the doWhen method for the current PlayerState. A dash ends when
 * attachToSurface is reached while DASHING, which resets the dash state and returns to HAPPY.
 * Holding the dash button in precise-dash mode slows gameplay through
 * gbManager.gameplaySpeedMultiplier while a reticle is aimed, and a charge timer can arm a
 * stronger dash. afterAct handles confusion, revival, the death sequence and the health-change
 * flag. Many methods write results into shared scratch vectors such as tempCenter and
 * tempDirection, so a returned vector must be used before the next such call.
 */
package com.aa.gbjam5.logic.object;

import aurelienribon.tweenengine.Timeline;
import aurelienribon.tweenengine.Tween;

import com.aa.gbjam5.GBJamGame;
import com.aa.gbjam5.dal.MusicLibrary;
import com.aa.gbjam5.dal.SoundData;
import com.aa.gbjam5.dal.SoundLibrary;
import com.aa.gbjam5.dal.data.CheckpointData;
import com.aa.gbjam5.dal.data.GBAction;
import com.aa.gbjam5.dal.data.GameSettings;
import com.aa.gbjam5.dal.data.WeaponType;
import com.aa.gbjam5.dal.data.input.InPut;
import com.aa.gbjam5.dal.data.stats.Stat;
import com.aa.gbjam5.dal.data.stats.StatsManager;
import com.aa.gbjam5.dal.palette.PaletteShader;
import com.aa.gbjam5.logic.AnimatedParticle;
import com.aa.gbjam5.logic.CameraFocus;
import com.aa.gbjam5.logic.GBManager;
import com.aa.gbjam5.logic.Particles;
import com.aa.gbjam5.logic.WaterLevel;
import com.aa.gbjam5.logic.WorldBounds;
import com.aa.gbjam5.logic.map.KillSurface;
import com.aa.gbjam5.logic.map.MapSurface;
import com.aa.gbjam5.logic.map.NoSurface;
import com.aa.gbjam5.logic.message.Event;
import com.aa.gbjam5.logic.object.attack.GooSplat;
import com.aa.gbjam5.logic.object.attack.HeavyDamage;
import com.aa.gbjam5.logic.object.attack.Laser;
import com.aa.gbjam5.logic.object.attack.Projectile;
import com.aa.gbjam5.logic.object.attack.TrackedProjectileComponent;
import com.aa.gbjam5.logic.object.enemy.Vehicle;
import com.aa.gbjam5.logic.object.hazard.Whirlpool;
import com.aa.gbjam5.logic.object.pickup.HealthPickup;
import com.aa.gbjam5.logic.object.pickup.Star;
import com.aa.gbjam5.logic.object.training.BouncyWall;
import com.aa.gbjam5.logic.object.training.Visual;
import com.aa.gbjam5.logic.object.weapon.ChargeGunWielder;
import com.aa.gbjam5.logic.object.weapon.LaserGun;
import com.aa.gbjam5.logic.object.weapon.NoWeapon;
import com.aa.gbjam5.logic.object.weapon.RiftZapper;
import com.aa.gbjam5.logic.object.weapon.Weapon;
import com.aa.gbjam5.logic.scenario.Catchable;
import com.aa.gbjam5.logic.util.Delegatable;
import com.aa.gbjam5.logic.util.DelegateListener;
import com.aa.gbjam5.logic.util.FancyMath;
import com.aa.gbjam5.ui.generic.UICallback;
import com.aa.gbjam5.ui.generic.mobile.JoyStickListener;
import com.aa.gbjam5.ui.generic.mobile.TouchControls;
import com.aa.tonigdx.dal.AnimationsLoader;
import com.aa.tonigdx.dal.TextureManager;
import com.aa.tonigdx.dal.audio.MusicManager;
import com.aa.tonigdx.dal.audio.SoundFXReference;
import com.aa.tonigdx.dal.audio.SoundManager;
import com.aa.tonigdx.dal.input.mappings.PlayerInputController;
import com.aa.tonigdx.logic.Entity;
import com.aa.tonigdx.logic.Timer;
import com.aa.tonigdx.logic.TimerCallback;
import com.aa.tonigdx.logic.animation.AnimationSheet;
import com.aa.tonigdx.logic.particle.Particle;
import com.aa.tonigdx.logic.particle.ParticleList;
import com.aa.tonigdx.logic.particle.SimpleParticle;
import com.aa.tonigdx.maths.Collision;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;

/**
 * Implements Catchable through getCaught and release, and ChargeGunWielder through getAimDirection
 * and getMuzzlePosition; the player's own state lives in the PlayerState stored in status.
 */
public class Player extends SurfaceWalker implements HeavyDamage, Catchable, ChargeGunWielder {
    /**
     * Shared by every Player. When true, holding the dash button enters an aim mode with slowed
     * time and the dash fires on release toward the reticle. When false, pressing dash fires at
     * once along the surface normal or 45 degrees to one side.
     */
    public static boolean preciseDash = true;

    /**
     * Screen-up reference that deRotateInputVector measures the surface normal against.
     */
    public static final Vector2 referenceUp = new Vector2(0, 1);

    private final int standardImgSize = 16;

    /**
     * Selects which doWhen handler innerAct runs; attachToSurface, startDash, getCaught, release
     * and getSwallowed are the main places that change it.
     */
    private PlayerState status = PlayerState.HAPPY;

    private PlayerInputController input;
    private Weapon weapon;
    /**
     * Two weapon slots; currentWielding indexes the active one. Both start with the same NoWeapon
     * instance, and a dash landing swaps slots when modifier 3 is active.
     */
    private final Array<Weapon> dualWielding;
    private int currentWielding;
    private final GBManager gbManager;
    /**
     * Separate entity spawned in onSpawn that carries the dash hitbox; innerAct activates it and
     * keeps it centred while dashing, and the landing code deactivates it and parks it far outside
     * the map.
     */
    private final DashEffect dashHitbox;

    private boolean mouseAimingAllowed = true;
    private boolean strafing = false;
    /**
     * Aim direction stored when strafing starts; isStrafing compares it against the surface
     * normal.
     */
    private final Vector2 strafeDir = new Vector2();
    /**
     * Normalized direction of the current dash. keyboardOrDpadInputToDashDir also writes its
     * result here, so calling it overwrites this field.
     */
    private final Vector2 dashDir = new Vector2();
    /**
     * Pixels moved since the last trail segment; leaveDashTrail removes 8 for each segment it
     * prints, and a new dash or a reflection resets it to zero.
     */
    private float dashDistanceTravelled;
    private final Vector2 strafeTempVector = new Vector2();
    private float dashReticleRotation;
    private boolean usingDigitalMoveInput;
    private boolean justFinishedDash;
    private boolean dashAbility = true;
    private boolean shootAbility = true;
    private final Vector2 fallingGravity = new Vector2(0, -1);
    /**
     * Starts high so canShoot, which needs more than 50 ticks since the last hit, is true right
     * after spawning.
     */
    private float timeSinceLastDamage = 9999;
    public boolean coffee;
    public boolean seriousFall;
    private boolean anim_landing;
    private boolean anim_shoot;
    private float starPowerDuration;
    public float currentWalkSpeed;
    private SoundFXReference idleSfx;

    private float confusedDuration;
    /**
     * Set in damage before any early return; afterAct reads its position, or its projectile's
     * source, as the far point of the death sequence.
     */
    private Entity lastDamageDealer = this;
    private boolean visualGlowOverride;
    private float shakeAnchorX;
    private float shakeAnchorY;
    private float shakeSpeedX;
    private float shakeSpeedY;
    private boolean healthChanged = true;
    private final AnimationSheet chargeAnimation;
    private final Sprite chargeSprite;
    public boolean preciseDashAimMode;
    /**
     * Super dash tuning: contact damage per hit, damage of the landing wave, the health at or
     * below which a target is killed outright, and the per-target cooldown in ticks between hits.
     */
    private float superDashContactDamage = 6f;
    private float superDashImpactDamage = 6f;
    private float superDashInstakillThreshold = 7f;
    private float superDashDamageInterval = 1f;
    /**
     * Per-target hit cooldown during a super dash; doWhenDashing counts each entry down, clamped
     * to plus or minus the interval, and startDash clears the map.
     */
    private ObjectMap<BaseThingy, Float> superDashHitFrames = new ObjectMap<>(32);
    /**
     * Number of hits each target has taken in the current dash; every hit lowers the next one's
     * damage by 1, down to a minimum of 1.
     */
    private ObjectMap<BaseThingy, Float> superDashHitCount = new ObjectMap<>(32);
    private float ticksSinceDashStarted;
    /**
     * Starts at 100 so the 3-tick immunity after landing a dash does not apply when the player
     * first spawns.
     */
    private float ticksSinceLandingDash = 100f;
    private float freezeFrameTimeCounter;
    /**
     * After this many ticks in a single dash on a singularity stage, doWhenDashing starts applying
     * a whirl so the dash cannot loop forever.
     */
    private float endlessLoopSafeguardThreshold = 70f;
    private final TextureRegion dashCrosshair;
    /**
     * 100-tick charge timer for the super dash; its callback at zero ticks left spends a token or
     * health and arms the next dash.
     */
    private final Timer chargeDash = new Timer(100f, false);
    private boolean superCharging;
    private final Vector2 dashTrailLocation = new Vector2();
    private final Vector2 dashTrailDirection = new Vector2();
    private boolean dashTrailNonLinear;
    private AnimatedParticle lastDashTrailParticle;
    private boolean superDashActive;
    /**
     * Square hitbox side applied to dashHitbox by startDash: 36 for a super dash, 16 for a regular
     * one.
     */
    private float superDashHitboxSize = 36f;
    private float regularDashHitboxSize = 16f;
    public boolean touchingSpikyFloor;
    public boolean touchedSpikyFloor;
    /**
     * Ticks at the start of aim mode that still run at full speed, because the speed factor is the
     * time left divided by 50 minus 15.
     */
    private final float slowMotionLeeway = 15f;
    private float targetZeitlupenFactor = 0f;
    /**
     * 50-tick ramp into slowed time during aim mode; its callback 7 ticks before the end tints the
     * screen and plays the slow-motion sound.
     */
    private final Timer timeFreezeTimer = new Timer(50f, false);
    private boolean superSayajinActive;
    private final Laser dashPreview;
    private final Laser secondDashPreview;
    private final Vector2 dashReticle = new Vector2();
    /**
     * Slow-motion budget: drained while aiming in proportion to how slowed the game is, restored
     * by slowMoRestore per ground frame otherwise, and only enforced when modifier 9 is active.
     */
    public float slowMoMeterMax = 100f;
    public float slowMoMeter = 100f;
    public float slowMoDrain = 0.4f;
    public float slowMoRestore = 0.3f;

    /**
     * Reused to build animation names without allocating; finished names are cached in
     * animationLookupTable by bit key.
     */
    private final StringBuilder animationToUse = new StringBuilder();
    private boolean lastMovedLeft = false;
    private float caughtXInput;
    private final Vector2 screenSpaceMoveInput = new Vector2();
    private final Vector2 screenSpaceAimInput = new Vector2();
    private final Vector2 tempNormal = new Vector2();
    private final Vector2 tempDirection = new Vector2();
    private final Vector2 tempFutureLocation = new Vector2();
    private final Vector2 tempCenter = new Vector2();
    private final Vector2 tempOutgoing = new Vector2();
    /**
     * Surface normal recorded when the frame starts; the angle between it and the current normal
     * turns dashReticle so the reticle keeps its place relative to a surface that rotated.
     */
    private final Vector2 surfaceNormalAtStartOfFrame = new Vector2();
    private float riftZapperInitialShootingAngle;
    private final Vector2 riftZapperAimDirection = new Vector2();
    private final Vector2 inputMoveVector = new Vector2();
    private final Vector2 inputAimVector = new Vector2();
    private final Vector2 inputDashAimVector = new Vector2();
    private final Vector2 definitiveAimDirection = new Vector2(0, -1);
    private final Vector3 mousePositionForProjection = new Vector3();
    private final Vector2 mousePosition = new Vector2();
    private final Vector2 previousMousePosition = new Vector2();
    private final Vector2 mouseAimVector = new Vector2();
    /**
     * Set by checkForCorner after cornering while the input pushes straight off the new surface,
     * and cleared once that dot product is no longer exactly 1; while set, checkForCorner does not
     * ask to attach to borders.
     */
    private boolean edgeCaseBugfix = false;
    /**
     * Previous-frame dot products used by checkForCorner to detect that the along-surface input
     * changed while the input lay exactly along the surface.
     */
    private float lastDoubleDot = 0f;
    private float lastDot = 0f;
    /**
     * Previous along-surface move value; a sign change against it spawns dust and plays the
     * start-moving sound.
     */
    private float lastMoveSurfaceDot = 0f;
    /**
     * Aim angle relative to the surface normal, kept while strafing without aim input.
     */
    private float relativeAimAngle = 0f;
    private boolean idling;
    /**
     * Dash input buffer in ticks: a press during a dash sets it to 0 and stores the direction, and
     * a ground frame under 5 ticks later dashes at once with that direction.
     */
    private final int dashInputBufferThreshold = 5;
    private int dashInputBuffer = dashInputBufferThreshold;
    private final Vector2 dashDirectionInputBuffer = new Vector2();
    /**
     * Set when the death sequence starts; the next innerAct clears it and returns early, and
     * isAlive stays true while it is set.
     */
    private boolean dramaticPause;
    /**
     * Set when damage brings health to zero; afterAct then starts the death sequence and marks the
     * player deadForGood.
     */
    private boolean secondWind;
    private boolean recoverFromBeingHidden;
    /**
     * Goo splat holding the player; while set, walking acceleration drops to 0.1, and the hold
     * ends once the splat dies or is more than 10 units away.
     */
    private BaseThingy stuckTo;
    private AnimatedParticle goober;
    private float bubbleCounter = 0f;
    /**
     * Ticks without input before the sleeping animation starts, and ticks between ZZZ particles
     * while asleep.
     */
    private final Timer idleTimer = new Timer(600, false);
    private final Timer zTimer = new Timer(22, false);
    /**
     * Fired by attachToSurface after a dimension hop completes on landing.
     */
    public Delegatable<Player> hoppedDimension = new Delegatable<>(this);
    private float healthLastFrame;
    /**
     * While set, ground movement drives the vehicle, damage is passed to it, and afterAct keeps
     * the player on the attached surface.
     */
    private Vehicle vehicle;

    /**
     * Charge particles that follow the player; each removes itself from this list through
     * onChargeParticleDied when it dies.
     */
    private final ParticleList chargeParticles = new ParticleList();
    /**
     * One-tick period: during the middle of a charge, one particle is spawned per tick.
     */
    private final Timer tickTimer = new Timer(1, false);
    // Spring force and damping of the wobble while lying on the ground
    private float shakeForce = 0.2f;
    private float shakeDamping = 0.2f;
    /**
     * Removes the dead particle by identity so later movement updates no longer touch it.
     */
    private final DelegateListener<SimpleParticle> onChargeParticleDied = new DelegateListener<SimpleParticle>() {
        @Override
        public void onEvent(Object sender, SimpleParticle particle) {
            chargeParticles.getParticles().removeValue(particle, true);
        }
    };
    private final PlayerCameraFocus camFocus;
    private Visual coffeeMug;
    private Visual aimLaserPointer;
    private boolean cinematicOverride;
    private Laser laserPointer;
    private Visual superDashHalo;
    private AnimatedParticle confusionParticle;
    /**
     * Cache from findCorrectAimFrame's bit key to the animation name, so each name is built only
     * once.
     */
    private ObjectMap<Integer, String> animationLookupTable = new ObjectMap<>();
    private boolean dimensionHopping;
    /**
     * Stored super dash charges, capped at getMaxSuperDashTokens, which returns 5.
     */
    private int superDashTokens;
    private boolean deadForGood;
    /**
     * Edge detector so holding the shoot button while lying adds one shake kick instead of one per
     * frame.
     */
    private boolean pressedTheButtonWhileLying;
    /**
     * Marks that the health drop this frame came from selfInflictDamage, so afterAct does not
     * report it as a health change.
     */
    private boolean selfInflictedDamageThisFrame;

    public Player(GBManager gbManager) {
        super(20, 24, true);
        this.gbManager = gbManager;
        setTeam(1);

        input = InPut.playerOne();

        weapon = new NoWeapon();

        // Tracks what the super dash hits; startDash resets its hit tracking whenever a mega dash
        // begins.
        this.trackedProjectileComponent = new TrackedProjectileComponent.PlayerSuperDashTracker(this);

        // Both slots hold the same NoWeapon at first; initWeapon fills the active slot through
        // changeWeapon and can fill slot 1 from the loadout.
        dualWielding = new Array<>(2);
        dualWielding.add(weapon);
        dualWielding.add(weapon);

        dashHitbox = new DashEffect(this, regularDashHitboxSize);

        updateFanta("player", 16, 5);

        setZDepth(25);

        hurtSound = SoundLibrary.PLAYER_TAKE_DAMAGE;
        dieSound = SoundLibrary.PLAYER_DEATH;

        // Invincibility ticks after a hit, used by the base class.
        invincibilityFrames = 90;

        // The charge glow sprite follows this animation sheet; resetChargeDash and
        // handleChargedDash keep them in sync.
        chargeAnimation = AnimationsLoader.getInstance().getAnimationSheetInstance("supercharge");
        chargeSprite = new Sprite(chargeAnimation.getCurrentFrame());

        dashCrosshair = TextureManager.getInstance().getTexture("dashreticle");
        // Both dash previews start charging, which hides them in render and makes
        // willDashOnRelease false, and deal no damage, so they act only as aim lines.
        dashPreview = new Laser("dash_preview", this);
        dashPreview.setCharging(true);
        dashPreview.setTiled(true);
        dashPreview.setLaserDamage(0f);
        secondDashPreview = new Laser("dash_preview", this);
        secondDashPreview.setCharging(true);
        secondDashPreview.setTiled(true);
        secondDashPreview.setLaserDamage(0f);

        camFocus = new PlayerCameraFocus(this);

        // Runs 7 ticks before the freeze ramp ends; a different color layer is chosen when a super
        // dash is already armed.
        timeFreezeTimer.setEventBeforeFinishing(7f, new TimerCallback() {
            @Override
            public void execute(float timeLeft) {
                if (superSayajinActive) {
                    gbManager.getColorDynamizer().setColorLayer(4, 81, 81, 10f);
                } else {
                    gbManager.getColorDynamizer().setColorLayer(4, 80, 80, 10f);
                }
                SoundManager.play(SoundLibrary.PLAYER_SLOWMO_START);
            }
        });

        // Runs when the charge timer finishes: tints the screen and spends a token, or health, to
        // arm the super dash.
        chargeDash.setEventBeforeFinishing(0f, new TimerCallback() {
            @Override
            public void execute(float timeLeft) {
                gbManager.getColorDynamizer().setColorLayer(4, 81, 81, 10f);
                useSuperDashToken();
            }
        });

        coffeeMug = new Visual("coffee");
        coffeeMug.keepNonLoopingAnimationAlive = true;

        // Hidden here and again at the start of each innerAct; doWhenOnGround shows it only on
        // frames where the aim preview is drawn.
        aimLaserPointer = new Visual("aim_preview");
        aimLaserPointer.setZDepth(60);
        aimLaserPointer.keepNonLoopingAnimationAlive = true;
        aimLaserPointer.visible = false;

        // Zero-charge laser used only to find where the aim line meets a surface.
        laserPointer = new Laser("laser", this);
        laserPointer.setCharging(false);

        // Drawn behind the player only during a super dash, in render.
        superDashHalo = new Visual("superdashhalo");
        superDashHalo.keepNonLoopingAnimationAlive = true;
        superDashHalo.setZDepth(-3);
    }

    @Override
    public void onSpawn(GBManager manager) {
        // The dash hitbox and aim marker live as separate entities; die kills both.
        super.onSpawn(manager);
        manager.spawnEntity(dashHitbox);
        manager.spawnEntity(aimLaserPointer);
    }

    public void activateKonamiCode() {
        // Sets the field directly rather than through changeWeapon, and does nothing when a
        // LaserGun is already held.
        if (!(weapon instanceof LaserGun)) {
            weapon = new LaserGun();
        }
    }

    public boolean isShooting() {
        // The shoot button counts only outside a dash.
        return isShootingButtonDown() && status != PlayerState.DASHING;
    }

    public boolean isMoving() {
        // False on the frame a dash lands, because justFinishedDash stays set until the next
        // innerAct.
        return !isDashing() && !justFinishedDash && !getMovementLastFrame().isZero();
    }

    public boolean isDashingDiagonally() {
        // Uses an exact comparison, so only a dash exactly along the surface normal counts as
        // straight.
        return status == PlayerState.DASHING && strafeTempVector.set(dashDir).nor().dot(getSurfaceNormal()) != 1f;
    }

    public boolean isStrafing() {
        // Exact comparison: any aim that differs at all from the surface normal while shooting
        // counts as strafing.
        return isShooting() && strafeTempVector.set(strafeDir).nor().dot(getSurfaceNormal()) != 1f;
    }

    public void setDashAbility(boolean dashAbility) {
        this.dashAbility = dashAbility;
    }

    public void initWeapon(GBManager gbManager, CheckpointData checkpoint) {
        // The checkpoint's main weapon goes to the active slot; the last loadout entry, if any,
        // becomes the off-hand weapon in slot 1, and an empty loadout leaves slot 1 unchanged.
        changeWeapon(gbManager, checkpoint.weapon.createWeaponInstance());
        if (!checkpoint.loadout.isEmpty()) {
            WeaponType wt = checkpoint.loadout.get(checkpoint.loadout.size - 1);
            dualWielding.set(1, wt.createWeaponInstance());
        }
    }

    public void changeWeapon(GBManager gbManager, Weapon weapon) {
        // Both shooting phases of the old weapon end before the switch, so no beam or charge
        // outlives it.
        if (this.weapon != null) {
            this.weapon.endShooting(gbManager);
            this.weapon.absolutelyEndShooting(gbManager);
        }
        this.weapon = weapon;
        this.weapon.registerGlobalReticle(gbManager);
        // With modifier 3, the new weapon also replaces the active dual-wield slot, so the next
        // swap on landing returns to it.
        if (GBJamGame.checkModifier(3)) {
            dualWielding.set(currentWielding, weapon);
        }
        gbManager.sendEvent(Event.WEAPON_CHANGED, this);
    }

    public void changeInput(PlayerInputController input) {
        this.input = input;
    }

    public void enableStarPower(Star star) {
        // The countdown runs in innerAct; when it ends, color layer 5 is cleared and the secondary
        // music loop stops.
        amazing = true;
        starPowerDuration = star.getStarPowerDuration();
        gbManager.getColorDynamizer().setColorLayer(5, 115, 116, 10f);
        MusicManager.getInstance().playSecondaryLoop(MusicLibrary.STAR_MUSIC);
    }

    public boolean isConfused() {
        return confusedDuration > 0;
    }

    public boolean isStarPowered() {
        return starPowerDuration > 0;
    }

    public CameraFocus getCamFocus() {
        return camFocus;
    }

    public void becomeStuck(GooSplat stuckTo) {
        // Only a player standing on a surface can be caught; the goo particle is spawned and the
        // sound played only when none exists yet.
        if (status == PlayerState.HAPPY) {
            this.stuckTo = stuckTo;
            if (goober == null) {
                SoundManager.play(SoundLibrary.GOO_STICK);
                goober = Particles.spawnAnimatedParticle(gbManager.foreground, getCenterReuse(tempCenter), 9001, "goober", 16);
            }
        }
    }

    public void unstuck() {
        // Ends the goo particle by setting its time to zero and drops the reference so a later
        // catch spawns a new one.
        stuckTo = null;
        if (goober != null) {
            goober.setTime(0);
            goober = null;
        }
    }

    private boolean isStuck() {
        return stuckTo != null;
    }

    public void keepOnMorphingSurface() {
        // Reattaching to the current surface keeps the player on it while its shape changes;
        // without a surface nothing happens.
        if (getAttachedSurface() != NoSurface.NO_SURFACE) {
            attachToSurface(gbManager, getAttachedSurface());
        }
    }

    /**
     * Adds input to the given vectors instead of setting them, so callers must zero them first.
     * Keys add unit steps, so LEFT plus UP gives (-1, 1) with length about 1.41 until processInput
     * limits it. Analog movement is read only when no key is held, while analog aim is always
     * added. Returns whether any key was held.
     */
    public static boolean retrieveInputVectors(PlayerInputController input, Vector2 moveInput, Vector2 aimInput) {
        boolean digitalInput = false;

        if (input.isDown(GBAction.LEFT)) {
            moveInput.add(-1f, 0f);
            digitalInput = true;
        }
        if (input.isDown(GBAction.RIGHT)) {
            moveInput.add(1f, 0f);
            digitalInput = true;
        }
        if (input.isDown(GBAction.UP)) {
            moveInput.add(0f, 1f);
            digitalInput = true;
        }
        if (input.isDown(GBAction.DOWN)) {
            moveInput.add(0f, -1f);
            digitalInput = true;
        }

        if (!digitalInput && input.isAssigned(GBAction.UP_ANALOG)) {
            moveInput.add(input.getSliderValue(GBAction.RIGHT_ANALOG), input.getSliderValue(GBAction.UP_ANALOG));
            moveInput.sub(input.getSliderValue(GBAction.LEFT_ANALOG), input.getSliderValue(GBAction.DOWN_ANALOG));
        }
        if (input.isAssigned(GBAction.AIM_UP_ANALOG)) {
            aimInput.add(input.getSliderValue(GBAction.AIM_RIGHT_ANALOG), input.getSliderValue(GBAction.AIM_UP_ANALOG));
            aimInput.sub(input.getSliderValue(GBAction.AIM_LEFT_ANALOG), input.getSliderValue(GBAction.AIM_DOWN_ANALOG));
        }
        return digitalInput;
    }

    private void processInput() {
        // All three vectors are cleared first so that under cinematicOverride the player gets no
        // input at all.
        inputMoveVector.setZero();
        inputAimVector.setZero();
        inputDashAimVector.setZero();
        if (!cinematicOverride) {
            screenSpaceMoveInput.setZero();
            screenSpaceAimInput.setZero();
            usingDigitalMoveInput = retrieveInputVectors(input, screenSpaceMoveInput, screenSpaceAimInput);

            // Deadzone rescale: a stick length below the threshold becomes zero, anything above is
            // mapped so the threshold reads as 0 and full tilt as 1. With threshold 0.2 a raw
            // length of 0.6 becomes (0.6 - 0.2) / 0.8 = 0.5.
            float cachedMoveInputVector = screenSpaceMoveInput.len();
            float cachedAimInputVector = screenSpaceAimInput.len();
            float threshold = GBJamGame.gameSave.gameSettings.analogStickDeadzone;
            if (cachedMoveInputVector < threshold) {
                screenSpaceMoveInput.x = 0;
                screenSpaceMoveInput.y = 0;
            } else {
                screenSpaceMoveInput.setLength((cachedMoveInputVector - threshold) / (1f - threshold));
            }
            if (cachedAimInputVector < threshold) {
                screenSpaceAimInput.x = 0;
                screenSpaceAimInput.y = 0;
            } else {
                screenSpaceAimInput.setLength((cachedAimInputVector - threshold) / (1f - threshold));
            }

            inputMoveVector.set(screenSpaceMoveInput);
            inputAimVector.set(screenSpaceAimInput);

            // Dash aiming follows either the move stick or the aim stick, by setting.
            if (GBJamGame.gameSave.gameSettings.aimDashWithMovement) {
                inputDashAimVector.set(screenSpaceMoveInput);
            } else {
                inputDashAimVector.set(screenSpaceAimInput);
            }

            // The vectors are turned from screen space into surface-relative space before the
            // mouse values, which are already in world space, may replace them.
            deRotateInputVector(inputMoveVector, AimVectorType.MOVE);
            deRotateInputVector(inputAimVector, AimVectorType.AIM);
            deRotateInputVector(inputDashAimVector, AimVectorType.DASH_AIM);

            if (GBJamGame.isMousePointerNeeded()) {
                // Mouse Aiming
                previousMousePosition.set(mousePosition);
                mousePositionForProjection.set(Gdx.input.getX(), Gdx.input.getY(), 0);
                // Unproject turns the pixel position into world coordinates; mouseAimVector is the
                // world offset from the player.
                gbManager.getCamera().unproject(mousePositionForProjection);
                mousePosition.set(mousePositionForProjection.x, mousePositionForProjection.y);
                mouseAimVector.set(mousePosition).sub(getX(), getY());
                if (isMouseAiming()) {
                    inputAimVector.set(mouseAimVector);
                }

                if (isDashToMouse()) {
                    inputDashAimVector.set(mouseAimVector);
                }
            }

            // Tiny components left over from the rotations are zeroed so the exact comparisons in
            // checkForCorner and the aim code see clean values.
            correctRoundingErrors(inputMoveVector);
            correctRoundingErrors(inputAimVector);
        }

        // Confusion reverses every input direction, including the mouse vector used for dash
        // aiming.
        if (isConfused()) {
            inputMoveVector.scl(-1);
            inputAimVector.scl(-1);
            inputDashAimVector.scl(-1);
            mouseAimVector.scl(-1);
        }

        // Caps all vectors at length 1, so a key diagonal of length 1.41 becomes a unit vector.
        inputMoveVector.limit(1);
        inputAimVector.limit(1);
        inputDashAimVector.limit(1);
        mouseAimVector.limit(1);
    }

    /**
     * Turns an input vector so that stick-up means away from the surface. Without screen-space
     * settings it turns by minus the angle between the normal and screen-up: on a wall with normal
     * (1, 0) that angle is 90, so up (0, 1) becomes (1, 0), the normal. With screen-space settings
     * it turns by the camera rotation minus 90 instead. The DASH_AIM vector follows either
     * setting, AIM only the aiming one and MOVE only the movement one.
     */
    private void deRotateInputVector(Vector2 inputVector, AimVectorType aimVectorType) {
        boolean screenSpaceAiming = GBJamGame.gameSave.gameSettings.screenSpaceAiming && (aimVectorType == AimVectorType.DASH_AIM || aimVectorType == AimVectorType.AIM);
        boolean screenSpaceMovement = GBJamGame.gameSave.gameSettings.screenSpaceMovement && (aimVectorType == AimVectorType.MOVE || aimVectorType == AimVectorType.DASH_AIM);
        if (screenSpaceAiming || screenSpaceMovement) {
            inputVector.rotateDeg(gbManager.getCameraRotation() - 90);
        } else {
            inputVector.rotateDeg(-getSurfaceNormal().angle(referenceUp));
        }
    }

    private void movePlayerOnSurface(float acceleration, float delta) {
        // Projects the move input onto the surface's perpendicular, so only the along-surface part
        // moves the player.
        float moveDirection = inputMoveVector.dot(getSurfacePerpendicular());

        if (GBJamGame.gameSave.gameSettings.analogMovement) {
            // Analog movement keeps the raw value
        } else if (moveDirection < GBJamGame.gameSave.gameSettings.analogStickDeadzone && moveDirection > -GBJamGame.gameSave.gameSettings.analogStickDeadzone) {
            moveDirection = 0;
        } else {
            moveDirection = Math.signum(moveDirection);
        }

        // While the dash button holds the player in place for aiming, the move value eases from
        // last frame's value instead of jumping.
        if (preciseDash && shouldStartDashMode() && canStartDashMode()) {
            float linearInterpolation = FancyMath.relativeLerpWithDeltaTime(0.125f, delta);
            moveDirection = MathUtils.lerp(lastMoveSurfaceDot, moveDirection, linearInterpolation);
        }

        // Reads as (was non-positive and is now positive) or (was non-negative and is now
        // negative): dust and sound fire only when movement starts or reverses.
        if (lastMoveSurfaceDot <= 0 && (moveDirection > 0) || lastMoveSurfaceDot >= 0 && (moveDirection < 0)) {
            Particles.spawnMovementDust(gbManager, this, moveDirection);
            SoundManager.play(SoundLibrary.PLAYER_START_MOVING);
        }
        lastMoveSurfaceDot = moveDirection;
        // Underwater walking is half speed: 1.6 becomes 0.8 pixels per tick.
        if (underwater) {
            acceleration /= 2f;
        }
        float speed = delta * acceleration * moveDirection;
        // Stored without delta, so it is a per-tick speed, while the movement applied below is
        // scaled by delta.
        currentWalkSpeed = acceleration * moveDirection;
        StatsManager.global().trackPixelWalked(speed, weapon.type);
        moveAlongSurface(speed);
    }

    /**
     * Decides whether walking carries the player onto a neighbouring surface and, if so, turns the
     * held input so the same stick direction keeps moving along the new surface. It runs after
     * movement each ground frame and updates the last-dot fields for the next frame.
     */
    private void checkForCorner(GBManager gbManager, Vector2 inputVector) {
        if (!cinematicOverride) {
            boolean rotateCam = gbManager.isRotatingCamera();
            Vector2 originalSurfaceNormal = tempNormal.set(getSurfaceNormal());
            // Positive when the input points away from the surface; exactly 1 when it points
            // straight along the normal.
            float currentDot = originalSurfaceNormal.dot(inputVector);
            float currentNormalDot = originalSurfaceNormal.dot(tempDirection.set(inputVector).nor());
            float currentDoubleDot = getSurfacePerpendicular().dot(inputVector);
            boolean corner = false;

            if (currentDot != 1f) {
                edgeCaseBugfix = false;
            }
            // With a rotating camera, any input that is not more than about 134 degrees off the
            // normal (dot at least -0.7) may attach to a nearby border.
            boolean perpendicular = currentNormalDot >= -0.7f && !inputVector.isZero() && rotateCam;
            // Input lying exactly along the surface whose along-surface value changed since last
            // frame marks a corner being walked into.
            boolean cornerState = currentDot == 0f && lastDot >= 0f && lastDoubleDot != currentDoubleDot && currentDoubleDot != 0f;
            boolean attachToBorders = (currentDot > 0f || cornerState || perpendicular) && !edgeCaseBugfix;
            // The nearest solid surface within reach; with the flag off it only pushes the player
            // out of it instead of attaching.
            MapSurface targetSurface = checkAttachingToBorders(gbManager, attachToBorders, 0f);
            if (attachToBorders && targetSurface != null) {
                corner = true;
            }

            // A reachable surface whose normal is within 80 degrees of the old one is attached to
            // even without cornering input, so the player moves smoothly across gently angled
            // joints.
            if (targetSurface != null && Math.abs(targetSurface.getSurfaceNormal(getCenterReuse(tempCenter)).angle(originalSurfaceNormal)) < 80f) {
                attachToSurface(gbManager, targetSurface);
                corner = true;
            }

            // Block further cornering while still pushing straight into the new surface
            if (corner && currentDot == 1f) {
                edgeCaseBugfix = true;
            }

            if (corner && (rotateCam || !cornerState)) {
                // Turns the input by the normal's change: walking right (1, 0) on a floor with
                // normal (0, 1) onto a wall with normal (-1, 0) turns it by 90 degrees to (0, 1),
                // up the wall.
                inputVector.rotateDeg(originalSurfaceNormal.angle(getSurfaceNormal()));
                correctRoundingErrors(inputVector);
                if (!preciseDashAimMode) { // During the dash mode the reference normal is kept
                    surfaceNormalAtStartOfFrame.set(getSurfaceNormal());
                }
            }
            // Stored for the cornerState test next frame.
            lastDoubleDot = currentDoubleDot;
            lastDot = currentDot;
        }
    }

    /**
     * Builds definitiveAimDirection as the surface normal turned by an angle clamped to plus or
     * minus the weapon's max aim. A stick at 70 degrees with a max aim of 45 therefore aims at 45.
     * Outside strafing, move input alone aims by maxAim times its along-surface component, so a
     * half-tilted analog stick with max aim 45 aims 22.5 degrees to that side.
     */
    private void calculateCorrectAimDirection() {
        float maxAim = weapon.getMaxAim();

        definitiveAimDirection.set(0f, 1f);
        Vector2 surfaceNormal = getSurfaceNormal();
        if (isMouseAiming()) {
            float halfAngle = surfaceNormal.angle(inputAimVector);
            halfAngle = MathUtils.clamp(halfAngle, -maxAim, maxAim);
            definitiveAimDirection.set(surfaceNormal).rotateDeg(halfAngle);
        } else {
            // While strafing without aim input, the angle saved when strafing began is kept, so
            // moving does not turn the aim.
            if (strafing) {
                if (!inputAimVector.isZero(0.002f)) {
                    float halfAngle = surfaceNormal.angle(tempDirection.set(inputAimVector));
                    halfAngle = MathUtils.clamp(halfAngle, -maxAim, maxAim);
                    definitiveAimDirection.set(surfaceNormal).rotateDeg(halfAngle);
                } else {
                    definitiveAimDirection.set(tempDirection.set(surfaceNormal).rotateDeg(relativeAimAngle));
                }
            } else {
                if (!inputAimVector.isZero(0.002f)) {
                    float halfAngle = surfaceNormal.angle(tempDirection.set(inputAimVector));
                    halfAngle = MathUtils.clamp(halfAngle, -maxAim, maxAim);
                    definitiveAimDirection.set(surfaceNormal).rotateDeg(halfAngle);
                } else if (!inputMoveVector.isZero(0.002f)) {
                    float relativeSide = getSideRelativeToSurface(inputMoveVector);
                    definitiveAimDirection.set(surfaceNormal).rotateDeg(maxAim * relativeSide);
                } else {
                    weapon.getNeutralAimAngle(definitiveAimDirection, surfaceNormal);
                }

                // The first non-strafing frame latches strafing on; doWhenOnGround clears it each
                // frame when shooting stops or strafing is not allowed.
                strafing = true;
                strafeDir.set(definitiveAimDirection);
                relativeAimAngle = surfaceNormal.angle(definitiveAimDirection);
            }
        }

        // RIFT ZAPPER SPECIAL BEHAVIOUR
        if (isMouseAiming()) {
            if (weapon instanceof RiftZapper && ((RiftZapper) weapon).isRiftDeployed()) {
                riftZapperAimDirection.set(mousePosition).sub(((RiftZapper) weapon).getRiftLocation()).limit(1);
            }
        } else {
            // Without the mouse, screen-space stick input is turned into world space by the
            // camera's view angle, or by the angle saved at the first shot when tank controls are
            // on. Input below 0.08 leaves the last direction.
            float viewDirection = gbManager.getCameraRotation() - 90;
            if (GBJamGame.gameSave.gameSettings.riftZapperTankControls) {
                viewDirection = riftZapperInitialShootingAngle;
            }
            if (!screenSpaceAimInput.isZero(0.08f)) {
                riftZapperAimDirection.set(screenSpaceAimInput).rotateDeg(viewDirection);
            } else if (!screenSpaceMoveInput.isZero(0.08f)) {
                riftZapperAimDirection.set(screenSpaceMoveInput).rotateDeg(viewDirection);
            }
        }
    }

    public void enableVisualGlowOverride() {
        // resetChargeDash keeps showing the full glow while this is set.
        this.visualGlowOverride = true;
        chargeAnimation.setCurrentAnimation("full");
    }


    /**
     * Returns the charge timer to 100 ticks and restarts the glow animation, with the default
     * animation followed by a looping full one.
     */
    private void resetChargeDash() {
        superCharging = false;
        chargeDash.resetTimer();
        if (visualGlowOverride) {
            chargeAnimation.setCurrentAnimation("full");
        } else {
            chargeAnimation.setCurrentAnimationFollowupLoop("default", "full");
        }
        chargeSprite.setRegion(chargeAnimation.getCurrentFrame());
    }

    /**
     * Called once per ground frame with rawDeltatime, so charging runs at real speed even while
     * gameplay is slowed. The 100-tick timer shows the glow with under 10 ticks left, starts the
     * charge sound and particles once the fraction left is at most 0.6, and at zero left its
     * callback arms the super dash.
     */
    private void handleChargedDash(float delta) {
        // Outside aim mode the charge is reset unless a dash or an armed super dash is running, so
        // with preciseDash charging only builds while aiming.
        if (!preciseDashAimMode) {
            if (!isDashing() && !superSayajinActive) {
                resetChargeDash();
            }
        }

        // Charge particles are shifted by the player's movement so they keep their position
        // relative to the player.
        for (Particle particle : chargeParticles.getParticles()) {
            SimpleParticle simpleParticle = (SimpleParticle) particle;
            simpleParticle.addPosition(getXMovementLastFrame(), getYMovementLastFrame());
        }

        // With precise dash on, the dash button charges only while aim mode is active. Once a
        // super dash is armed the timer keeps running so the armed state remains visible.
        boolean dashButtonControls = !preciseDash || preciseDashAimMode;
        if (((canSacrificeHealth() || superDashTokens > 0) && dashButtonControls && isDashButtonDown() && !isDashing()) || superSayajinActive) {
            chargeDash.advanceTimer(delta);
        }

        if (chargeDash.getTimeLeft() < 10 || visualGlowOverride) {
            chargeAnimation.act(delta);
            chargeSprite.setRegion(chargeAnimation.getCurrentFrame());
            // The glow sprite is centred on the player with a one-pixel shift that depends on
            // which axis-aligned normal the player stands on.
            if (getSurfaceNormal().x == 0 && getSurfaceNormal().y == 1) {
                chargeSprite.setCenter(getX(), getY());
            } else if (getSurfaceNormal().x == 0 && getSurfaceNormal().y == -1) {
                chargeSprite.setCenter(getX() + 1, getY() + 1);
            } else if (getSurfaceNormal().x == 1 && getSurfaceNormal().y == 0) {
                chargeSprite.setCenter(getX(), getY() + 1);
            } else if (getSurfaceNormal().x == -1 && getSurfaceNormal().y == 0) {
                chargeSprite.setCenter(getX() + 1, getY());
            } else {
                chargeSprite.setCenter(getX(), getY());
            }
        }

        if (chargeDash.getTimeLeft() < 10) {
            // After the timer ends, both previews switch to the super dash look; the landing code
            // switches them back.
            if (chargeDash.checkTimer()) {
                dashPreview.updateFanta("super_dash_preview");
                secondDashPreview.updateFanta("super_dash_preview");
            }
            if (!chargeDash.checkTimer()) {
                gbManager.sendEvent(Event.SHOW_TOKENS, this);
            }
        } else if (chargeDash.getPercentOfTimeLeft() <= 0.6f) {
            if (!superCharging) {
                superCharging = true;
                SoundManager.play(SoundLibrary.PLAYER_SUPER_CHARGE);
            }
            // Charge particles live in the slow motion layer and follow the player until they die
            if (tickTimer.advanceAndCheckTimer(delta)) {
                tickTimer.reduceTimerOnce();
                SimpleParticle charge = Particles.chargedDashParticle(gbManager.particlesForSlowmotion, getCenterReuse(tempCenter), getSurfaceNormal());
                chargeParticles.addParticle(charge);
                charge.deathCallback.register(onChargeParticleDied);
                gbManager.sendEvent(Event.SHOW_TOKENS, this);
            }
        }
    }

    /**
     * Called after a shot or trigger release actually fires. It stores the rift zapper's start
     * direction and camera angle, pushes any vehicle against the aim by the weapon's pushback, and
     * restarts the shoot animation unless it is already more than 10 ticks in or a landing
     * animation is playing.
     */
    private void handleWeaponTriggered() {
        if (weapon instanceof RiftZapper) {
            if (!((RiftZapper) weapon).isRiftDeployed()) {
                riftZapperAimDirection.set(definitiveAimDirection);
                riftZapperInitialShootingAngle = gbManager.getCameraRotation() - 90;
            }
        }
        if (vehicle != null) {
            vehicle.push(gbManager, this, tempDirection.set(definitiveAimDirection).scl(-weapon.getPushBack()));
        }
        if (!anim_landing && !anim_shoot) {
            getAnimationSheet().rewindCurrentAnimation();
        }
        if (!anim_landing && anim_shoot) {
            if (getAnimationSheet().getTime() > 10) {
                getAnimationSheet().rewindCurrentAnimation();
            }
        }
        anim_shoot = true;
    }

    public boolean canShoot() {
        // Shooting is blocked for 50 ticks after taking damage and while aiming a dash.
        return shootAbility && timeSinceLastDamage > 50f && !preciseDashAimMode;
    }

    /**
     * Runs each ground frame while in aim mode: updates dashReticle from the mouse, from key
     * movement or from the sticks or touch, refreshes the previews, and on release either dashes
     * toward the reticle or restores normal speed.
     */
    protected void zeitlupenInnerAct(float delta) {
        boolean aimSkill = GBJamGame.gameSave.gameSettings.directKeyboardDashAiming;
        if (inputDashAimVector.len() > GBJamGame.gameSave.gameSettings.analogStickDeadzone || isDashToMouse()) {
            if (isDashToMouse()) {
                dashReticle.set(mouseAimVector);
                // Keep the reticle out of the surface the player is standing on
                float rawMouseDashAngle = dashReticle.angle(getSurfaceNormal());
                // Reticle directions 68 to 157.5 degrees off the normal are pulled back to 68 on
                // the same side; directions past 157.5, into the surface, are left as they are,
                // which hides the preview and cancels the dash on release.
                if (Math.abs(rawMouseDashAngle) > 68 && Math.abs(rawMouseDashAngle) < 157.5f) {
                    dashReticle.setAngleDeg(getSurfaceNormal().angleDeg() - 68 * Math.signum(rawMouseDashAngle));
                }
            } else if(usingDigitalMoveInput && GBJamGame.gameSave.gameSettings.aimDashWithMovement) {
                if (Math.abs(inputMoveVector.angle(getSurfaceNormal())) > 157.5) {
                    // Input points into the surface: ease the reticle towards it
                    float aimSpeed = FancyMath.relativeLerpWithDeltaTime(aimSkill?1f:0.05f, gbManager.rawDeltatime);
                    this.dashReticle.lerp(inputMoveVector, aimSpeed);
                } else if (!GBJamGame.isMousePointerNeeded() || inputMoveVector.len() > 0.1f) {
                    // Key input is snapped to the fixed dash directions; this writes dashDir,
                    // which is free while not dashing.
                    Vector2 dashAimSpeed = keyboardOrDpadInputToDashDir(inputMoveVector);

                    // Reset reticle if it flips to the other side accidentally.
                    if (Math.abs(dashReticle.angle(getSurfaceNormal())) > 80) {
                        dashReticle.set(0, 0);
                    }

                    float interpolation = 0.03f;
                    if (aimSkill) {
                        interpolation = 1f;
                    }

                    // Implement a maximum rotation threshold for usual dash aiming
                    float rotateAngle = dashReticle.angle(dashAimSpeed);
                    // Turning toward the target is capped at 0.6 degrees per raw tick before the
                    // lerp below.
                    dashReticle.rotateDeg(MathUtils.clamp(rotateAngle, -0.6f*gbManager.rawDeltatime, 0.6f*gbManager.rawDeltatime));

                    float aimSpeed = FancyMath.relativeLerpWithDeltaTime(interpolation, gbManager.rawDeltatime);
                    this.dashReticle.lerp(dashAimSpeed, aimSpeed);
                }
            } else {
                // Touch input uses the raw joystick vector; confusion mirrors it across the
                // surface's perpendicular instead of reversing it.
                boolean touchscreenControls = isUsingTouchscreen();

                if (JoyStickListener.rawInputVectorProvided && touchscreenControls) {
                    if (GBJamGame.gameSave.gameSettings.aimDashWithMovement) {
                        dashReticle.set(getTouchScreenRawDashAimVector());
                        deRotateInputVector(dashReticle, AimVectorType.MOVE);
                    } else {
                        dashReticle.set(inputAimVector);
                    }
                    if (isConfused()) {
                        FancyMath.reflect(dashReticle, getSurfacePerpendicular());
                    }
                } else {
                    // Adds 0.4 of the normal to the stick input so a sideways push like (1, 0) on
                    // a floor becomes (1, 0.4) and tilts away from the surface.
                    dashReticle.set(inputDashAimVector).mulAdd(getSurfaceNormal(), 0.4f);
                }

                float rawMouseDashAngle = dashReticle.angle(getSurfaceNormal());
                if (Math.abs(rawMouseDashAngle) > 68 && Math.abs(rawMouseDashAngle) < 157.5f) {
                    dashReticle.setAngleDeg(getSurfaceNormal().angleDeg() - 68 * Math.signum(rawMouseDashAngle));
                }

                // Squared-length limit of 1, the same as length 1.
                dashReticle.limit2(1);
            }
        }

        updateDashPreview(dashReticle, getSurfaceNormal());
        // Keep the previews animating even while gameplay time is frozen
        float dashPreviewDeltatime = Math.max(delta, gbManager.rawDeltatime * 0.1f);
        dashPreview.act(gbManager, dashPreviewDeltatime);
        secondDashPreview.act(gbManager, dashPreviewDeltatime);
        if (shouldEndDashMode()) {
            // On release, gameplay speed is raised to at least 0.5; a dash keeps that speed until
            // landing sets it back to 1, otherwise it returns to 1 at once.
            preciseDashAimMode = false;
            if (gbManager.gameplaySpeedMultiplier < 0.5f) {
                gbManager.gameplaySpeedMultiplier = 0.5f;
            }
            if (willDashOnRelease()) {
                startPlayerDash(gbManager, dashReticle);
            } else {
                gbManager.gameplaySpeedMultiplier = 1f;
            }
            // Clearing the raw joystick vectors makes isUsingTouchscreen false until the stick
            // reports again.
            JoyStickListener.veryRawInputVector.setZero();
            JoyStickListener.veryRawInputAimVector.setZero();
            gbManager.getColorDynamizer().clearColorLayer(4, 30);
        }
    }

    @Override
    public void innerAct(GBManager gbManager, float delta) {
        // Runs the base update, then timers, water and bubble effects, input and the handler for
        // the current state. The weapon acts every frame in every state.
        if (status == PlayerState.HAPPY) {
            sx = 0;
            sy = 0;
        }
        super.innerAct(gbManager, delta);

        if (isStarPowered()) {
            starPowerDuration -= delta;
            amazing = starPowerDuration > 0;
            if (!amazing) {
                SoundManager.play(SoundLibrary.POWERUP_STAR_OVER);
                gbManager.getColorDynamizer().clearColorLayer(5, 10);
                MusicManager.getInstance().endSecondaryLoop();
            }
            // During star power a freeze-frame effect spawns every 3 ticks; the remainder is kept
            // so the rhythm stays even.
            freezeFrameTimeCounter += delta;
            if (freezeFrameTimeCounter > 3) {
                freezeFrameTimeCounter -= 3;
                Particles.freezeFrame(gbManager, this, 7f);
            }
        }

        timeSinceLastDamage += delta;

        // Enter and leave water events are sent on the frame the state changes; splashes and their
        // sound only happen when the player crosses the water line while dashing.
        if (underwaterPreviousFrame != underwater) {
            WaterLevel currentBounds = gbManager.getWorldBounds().getWaterLevel();
            if (currentBounds != null) {
                final float velocityFalloff = currentBounds.getWaterVelocity();
                final Vector2 referenceUp = new Vector2(0, 1);
                Vector2 flow = new Vector2(0, velocityFalloff);
                if (underwater) {
                    gbManager.sendEvent(Event.INTO_WATER, this);
                    if (isDashing()) {
                        SoundManager.play(SoundLibrary.WATER_SPLASH_IN);
                        Particles.spawnWaterSplashParticles(gbManager, getCenterReuse(tempCenter), referenceUp, flow);
                    }
                } else {
                    gbManager.sendEvent(Event.OUT_OF_WATER, this);
                    if (isDashing()) {
                        SoundManager.play(SoundLibrary.WATER_SPLASH_OUT);
                        Particles.spawnWaterSplashParticles(gbManager, getCenterReuse(tempCenter), referenceUp, flow);
                    }
                }
            }
        }

        if (underwater) {
            bubbleCounter += delta;
            // Bubbles appear every 3 ticks while dashing underwater and every 40 ticks otherwise.
            int chance = isDashing() ? 3 : 40;
            if (bubbleCounter >= chance) {
                bubbleCounter = 0f;
                Particles.blub(gbManager, getCenterReuse(tempCenter));
            }
        }

        // Cleared here, so it is only true between a landing and the next innerAct.
        justFinishedDash = false;
        ticksSinceLandingDash += delta;

        // One frame of the death sequence is skipped entirely, without input or handlers.
        if (dramaticPause) {
            dramaticPause = false;
            return;
        }
        processInput();

        // Hidden each frame; only doWhenOnGround shows it again.
        aimLaserPointer.visible = false;

        if (status == PlayerState.HAPPY) {
            doWhenOnGround(delta);
        } else if (status == PlayerState.DASHING) {
            doWhenDashing(delta);
        } else if (status == PlayerState.FALLING) {
            doWhenFalling(delta);
        } else if (status == PlayerState.IMMOBILIZED) {
            doWhenCaught(delta);
        } else if (status == PlayerState.LYING) {
            doWhenLying(delta);
        }

        weapon.actAlways(gbManager, this, definitiveAimDirection);
        weapon.updatePlayerReticle(gbManager, this, definitiveAimDirection);

        // The hitbox follows the player after the handler has moved it this frame.
        if (isDashing()) {
            dashHitbox.setActive(true);
            dashHitbox.setCenter(getX(), getY());
        }
    }

    /**
     * Ground handler: follows the moving surface, walks or drives, handles corners and aiming, the
     * sleeping animation, shooting, goo, dash input and the aim marker, in that order.
     */
    protected void doWhenOnGround(float delta) {
        boolean shooting = isShootingButtonDown();

        // Recorded before any cornering so reticle turning in aim mode covers this frame's change
        // of normal.
        surfaceNormalAtStartOfFrame.set(getSurfaceNormal());

        // Moves the player with its surface, so moving platforms carry it.
        getCenterReuse(tempCenter);
        getAttachedSurface().adjustForSurfaceMovement(tempCenter, getRadius());
        setCenter(tempCenter);
        alignRotationToCurrentSurface();

        // Strafing ends as soon as shooting stops, the weapon cannot strafe, a cinematic runs or
        // the mapping profile forbids it.
        if (!shooting || !weapon.canStrafe() || cinematicOverride || !settingsAllowStrafing() ) {
            strafing = false;
        }

        // Player movement
        if (vehicle != null) {
            vehicle.drive(gbManager, this, inputMoveVector, inputAimVector);
        } else {
            boolean shouldMovePlayer = !isStuck() && !preciseDashAimMode;
            // Speed per tick: 0.1 when stuck or aiming a dash, 0.8 while shooting, 2 with an armed
            // super dash, otherwise 1.6.
            float acceleration = !shouldMovePlayer ? 0.1f : shooting ? 0.8f : superSayajinActive ? 2f : 1.6f;

            if (GBJamGame.checkModifier(8)) {
                acceleration = 0;
            }

            movePlayerOnSurface(acceleration, delta);
            checkForCorner(gbManager, inputMoveVector);

            getCenterReuse(tempCenter);
            // Non-solid surfaces are never attached to; the player is pushed out of them only when
            // the manager allows it.
            for (MapSurface nonSolidSurface : gbManager.nonSolidSurfaces) {
                if (nonSolidSurface.isInside(tempCenter, getRadius())) {
                    if (gbManager.pushOutOfNonSolidSurfaces) {
                        nonSolidSurface.pushOutOfSurface(tempCenter, getRadius());
                        setCenter(tempCenter);
                    }
                }
            }
        }

        calculateCorrectAimDirection();

        // Any movement, button, aim input or mouse motion restarts the 600-tick sleep countdown.
        if (!inputMoveVector.isZero() || shooting || isDashButtonDown() || (!isMouseAiming() && !inputAimVector.isZero()) || (isMouseAiming() && !mousePosition.epsilonEquals(previousMousePosition))) {
            idleTimer.resetTimer(); // For the sleepy animation
        }
        if (idleTimer.advanceAndCheckTimer(delta)) {
            // The idle sounds and falling-asleep animation start only once; the looping ZZZ sound
            // is stopped on waking.
            if (!idling) {
                SoundManager.play(SoundLibrary.PLAYER_IDLE);
                idleSfx = SoundManager.playWithCallback(SoundLibrary.PLAYER_IDLE_ZZZ);
                idleSfx.setLooping(true);
                getAnimationSheet().setCurrentAnimationFollowupLoop("falling_asleep", "sleeping");
            }
            idling = true;
            setFlipX(lastMovedLeft);
            if (zTimer.advanceAndCheckTimer(delta)) {
                zTimer.reduceTimerOnce();
                Particles.spawnZZZ(gbManager, this);
            }
        } else {
            // Waking up plays the landing animation, which findCorrectAimFrame then keeps until it
            // finishes.
            if (idling) {
                anim_landing = true;
                getAnimationSheet().setCurrentAnimation("landing", true);
            }
            setFlipX(false);
            idling = false;
            gbManager.stopAndForgetLongRunningSFX(idleSfx);
            idleSfx = null;
        }

        if (!idling) {
            findCorrectAimFrame(definitiveAimDirection, inputMoveVector);
        }

        weapon.actOnSurface(gbManager, this);

        // Holding shoot fires; otherwise releasing the trigger may fire too, as charge weapons do,
        // and each frame without shooting ends the weapon's shooting state.
        if (shooting && !cinematicOverride && canShoot()) {
            if (weapon.shoot(gbManager, this, definitiveAimDirection)) {
                handleWeaponTriggered();
            }
        } else {
            if (!shooting && !cinematicOverride) {
                if (weapon.releaseTrigger(gbManager, this, definitiveAimDirection)) {
                    handleWeaponTriggered();
                }
                // With modifier 7, each release of the shoot button swaps to a random weapon from
                // the profile loadout.
                if (isShootingButtonReleased()) {
                    if (GBJamGame.checkModifier(7)) {
                        WeaponType weaponType = gbManager.gRand().randomFromArray(GBJamGame.gameSave.gameProfile.loadout);
                        if (weaponType != null) {
                            changeWeapon(gbManager, weaponType.createWeaponInstance());
                        }
                    }
                }
            }
            weapon.endShooting(gbManager);
        }

        if (stuckTo != null) {
            // Uses tempCenter as computed above, the player's centre, to point the goo at its
            // source.
            Vector2 stuckToVector = stuckTo.getCenterReuse(tempDirection).sub(tempCenter);
            goober.setCenter(x, y);
            goober.setRotation(stuckToVector.angleDeg() + 90);
            if (!stuckTo.isAlive() || stuckToVector.len() > 10) {
                unstuck();
            }
        }

        // User input
        if (preciseDash) {
            // The crosshair spins by 1.2 degrees per unscaled tick and wraps at 360.
            dashReticleRotation += gbManager.veryRawDeltatime * 1.2f;
            if (dashReticleRotation > 360) {
                dashReticleRotation -= 360;
            }
            boolean shouldStartDashMode = shouldStartDashMode();
            boolean canStartDashMode = canStartDashMode();
            // Entering aim mode restarts the freeze ramp. Below the deadzone the snap function
            // gets a zero vector and returns the normal, so the reticle starts straight off the
            // surface.
            if (!preciseDashAimMode && shouldStartDashMode && canStartDashMode) {
                preciseDashAimMode = true;
                timeFreezeTimer.resetTimer();
                Vector2 moveInput = this.inputMoveVector;
                Vector2 dashAimInput = (isUsingTouchscreen()) ? getTouchScreenRawDashAimVector() : moveInput;
                dashAimInput = (this.inputMoveVector.len() < GBJamGame.gameSave.gameSettings.analogStickDeadzone) ? Vector2.Zero : dashAimInput;
                dashReticle.set(keyboardOrDpadInputToDashDir(dashAimInput));
                updateDashPreview(dashReticle, getSurfaceNormal());
            }

            // With modifier 9, slow motion never goes below half speed.
            if (GBJamGame.checkModifier(9)) {
                targetZeitlupenFactor = 0.5f;
            } else {
                targetZeitlupenFactor = 0.0f;
            }

            if (preciseDashAimMode) {
                timeFreezeTimer.advanceTimer(delta);
                // Worked ramp: the factor is the time left over 35 ticks. With 50 ticks left it is
                // 1.43, clamped to 1, so the first 15 ticks run at full speed; at 17.5 left it is
                // 0.5; under 4.375 left it drops below 0.125 and is set to 0.
                float presentFactor = timeFreezeTimer.getTimeLeft() / (timeFreezeTimer.getDuration() - slowMotionLeeway);
                if (presentFactor < 0.95f) {
                    GBJamGame.gameSave.gameProfile.current.slowmotionTime += gbManager.rawDeltatime;
                }
                gbManager.gameplaySpeedMultiplier = MathUtils.clamp(presentFactor, targetZeitlupenFactor, 1f);
                if (gbManager.gameplaySpeedMultiplier < 0.125f) { // Truly frozen...
                    gbManager.gameplaySpeedMultiplier = 0f;
                }

                // Turns the reticle by the change in normal so aiming survives a cornering frame.
                float angleOfChange = surfaceNormalAtStartOfFrame.angle(getSurfaceNormal());
                dashReticle.rotateDeg(angleOfChange);
                surfaceNormalAtStartOfFrame.set(getSurfaceNormal());

                zeitlupenInnerAct(delta);

                float chargePreference = 1;
                if (isCurrentlyChargingDash()) {
                    chargePreference = 0.5f;
                }
                // With gameplay fully frozen, the meter loses 0.4 per frame, or 0.2 while
                // charging, so 100 lasts 250 frames.
                slowMoMeter -= slowMoDrain * (1 - gbManager.gameplaySpeedMultiplier) * chargePreference;
                if (GBJamGame.checkModifier(9)) {
                    if (slowMoMeter <= 0) {
                        slowMoMeter = MathUtils.clamp(slowMoMeter, 0, slowMoMeterMax);
                        gbManager.gameplaySpeedMultiplier = 1f;
                        gbManager.getColorDynamizer().clearColorLayer(4, 30);
                    }
                }
            } else {
                slowMoMeter += slowMoRestore;
                slowMoMeter = MathUtils.clamp(slowMoMeter, 0, slowMoMeterMax);
            }
        } else {
            // Classic dash: a buffered press under 5 ticks old or a fresh press dashes. Setting
            // the buffer to the threshold afterwards uses it up.
            dashInputBuffer += delta;
            if (dashInputBuffer < dashInputBufferThreshold || isDashButtonPressed() && !cinematicOverride && dashAbility) {
                Vector2 dashAimVector = inputDashAimVector;
                if (dashInputBuffer < dashInputBufferThreshold) {
                    dashAimVector = dashDirectionInputBuffer;
                    // The stored direction is turned for the current surface before use.
                    deRotateInputVector(dashDirectionInputBuffer, AimVectorType.DASH_AIM);
                }
                dashInputBuffer = dashInputBufferThreshold;
                startPlayerDash(gbManager, dashAimVector);
            }
        }
        handleChargedDash(gbManager.rawDeltatime);

        // Casts the aim laser along the current aim; if its end passes a non-Euclidean edge on a
        // singularity stage, it is cast again from the wrapped point. The marker sits on the
        // nearest surface and faces along its normal.
        if (GBJamGame.gameSave.gameSettings.previewAim || getWeapon().type == WeaponType.CHARGE) {
            laserPointer.setDimensionOfBeing(getDimensionOfBeing());
            laserPointer.setCenter(getCenterReuse(tempCenter));
            laserPointer.setFireDirection(gbManager, definitiveAimDirection);
            Vector2 endPoint = tempCenter.set(laserPointer.getEndPoint()).mulAdd(definitiveAimDirection, 8);
            if (gbManager.outsideEuclideanSpace(endPoint)) {
                if (gbManager.isSingularity()) {
                    tempDirection.set(definitiveAimDirection);
                    tempCenter.set(endPoint);
                    gbManager.handleNonEuclidStageLayout(tempCenter, tempDirection);
                    laserPointer.setCenter(tempCenter);
                    laserPointer.setFireDirection(gbManager, tempDirection);
                }
            }
            MapSurface closestSurface = laserPointer.closestSurface(gbManager, laserPointer.getEndPoint());
            Vector2 position;
            if (!gbManager.nonSolidSurfaces.contains(closestSurface, true)) {
                position = closestSurface.positionOnSurface(laserPointer.getEndPoint(), 0f);
            } else {
                position = laserPointer.getEndPoint();
            }

            aimLaserPointer.setCenter(position);
            Vector2 aimLaserPointerNormal = closestSurface.getSurfaceNormal(position);
            aimLaserPointer.setRotation(aimLaserPointerNormal.angleDeg());
            aimLaserPointer.visible = true;
        }
    }

    /**
     * Dash handler: wraps through non-Euclidean edges, ticks super dash cooldowns, moves 8 pixels
     * per tick, or 4 underwater, leaving trail segments, then tries to land. Touching a kill
     * surface costs 1 health and dashes the player back out.
     */
    protected void doWhenDashing(float delta) {
        if (!cinematicOverride) {
            // After a wrap, the trail restarts 4 pixels behind the new position with a forced
            // segment so it does not stretch across the map.
            if (gbManager.handleNonEuclidStageLayout(this)) {
                getCenterReuse(dashTrailLocation).mulAdd(dashDir, -4);
                leaveDashTrail(0f, true);
            }
        }
        if (isSuperDashing()) {
            this.setContactDamage(superDashContactDamage);
            // Count down the hit cooldown of everything hit during this dash
            for (ObjectMap.Entry<BaseThingy, Float> entry : superDashHitFrames) {
                superDashHitFrames.put(entry.key, MathUtils.clamp(entry.value - delta, -superDashDamageInterval, superDashDamageInterval));
            }
        }
        ticksSinceDashStarted += delta;
        if (ticksSinceDashStarted > endlessLoopSafeguardThreshold && gbManager.isSingularity()) {
            // Rotating the centre by 90 degrees gives the tangent around the origin; its sign
            // against dashDir picks the whirl direction.
            Vector2 direction = getCenterReuse(tempCenter).rotate90(1);
            float rotDot = Math.signum(direction.dot(dashDir));
            Whirlpool.whirl(gbManager, this, rotDot, 9.0f);
        }
        idleTimer.resetTimer();
        setRotation(dashDir.angleDeg() - 90);
        float dashDistance = delta * 8f;
        if (underwater) {
            dashDistance /= 2;
        }
        leaveDashTrail(dashDistance, false);

        // During cinematics, crossing the map bounds plays the wall-breaking effects and counts
        // the wall as broken.
        if (cinematicOverride) {
            boolean originalOutside = outsideBounds(gbManager, getCenterReuse(tempCenter), 0f);
            boolean futureOutside = outsideBounds(gbManager, tempCenter.add(tempDirection.set(dashDir).setLength(dashDistance)), 0f);
            if (originalOutside != futureOutside) {
                MapSurface closestSurface = closestSurface(gbManager);
                if (!gbManager.nonSolidSurfaces.contains(closestSurface, true)) {
                    gbManager.getScreenShake().shakeScreen(10f);
                    gbManager.getScreenShake().directionalKnockback(dashDir.x * 20f, dashDir.y * 20f);
                    Particles.spawnBurstWallParticles(gbManager, tempCenter, originalOutside ? dashDir : tempDirection.set(dashDir).scl(-1));
                    SoundManager.play(gbManager.getLoadedWorldData().wallBreakSound());
                    gbManager.getScreenShake().cameraImpulse(-15);
                    StatsManager.global().trackEvent(Stat.WALLS_BROKEN, this);
                }
            }
        }
        if (!cinematicOverride) {
            StatsManager.global().trackPixelDashed(dashDistance, weapon.type);
        }
        // The trail is laid before moving so it stays behind the player.
        addPosition(tempDirection.set(dashDir).setLength(dashDistance));
        if (isSuperDashing()) {
            chargeSprite.setCenter(getX(), getY());
            superDashHalo.setCenter(getX(), getY());
            superDashHalo.setRotation(getRotation());
        }
        if (!cinematicOverride) {
            boolean attachedToSurface = checkAttachingToBorders(gbManager, true);

            // A released shoot button lets the weapon fire on release even mid-dash.
            if (!isShootingButtonDown()) {
                weapon.releaseTrigger(gbManager, this, definitiveAimDirection);
            }

            if (!attachedToSurface) {
                getCenterReuse(tempCenter);
                for (KillSurface surface : gbManager.killzoneSurfaces) {
                    if (surface.mapSurface.isInside(tempCenter, this.getRadius())) {
                        damage(gbManager, this, 1);
                        // Status is set to HAPPY first because startDash does nothing while
                        // already DASHING.
                        status = PlayerState.HAPPY;
                        Vector2 surfaceNormal = surface.mapSurface.getSurfaceNormal(tempCenter);
                        // If the kill surface has a safe spot, the player dashes toward it instead
                        // of along the surface normal.
                        if (surface.safeSpot != null) {
                            surfaceNormal.set(surface.safeSpot).sub(tempCenter);
                        }
                        startDash(gbManager, surfaceNormal);
                    }
                }
            }
        }
        // Counts dash ticks for the input buffer; a press during the dash restarts it at 0 and
        // stores the dash aim.
        dashInputBuffer++;
        if (isDashButtonPressed()) {
            dashInputBuffer = 0;
            dashDirectionInputBuffer.set(inputDashAimVector);
        }
    }

    /**
     * Falling handler: applies gravity and, on touching a surface, lands either lying down after a
     * serious fall or with the landing animation.
     */
    protected void doWhenFalling(float delta) {
        idleTimer.resetTimer();
        if (!cinematicOverride) {
            // Adding 5 each frame means a press buffered before falling is already expired on
            // landing.
            dashInputBuffer += dashInputBufferThreshold;

            getCenterReuse(tempCenter);
            addSpeed(fallingGravity.x * delta, fallingGravity.y * delta);

            boolean landed = checkAttachingToBorders(gbManager, true);
            if (landed) {
                if (seriousFall) {
                    // attachToSurface has just set HAPPY, so this overrides it with LYING.
                    status = PlayerState.LYING;
                    getAnimationSheet().setCurrentAnimation("lying");
                } else {
                    anim_landing = true;
                    getAnimationSheet().setCurrentAnimation("landing", true);
                }
                SoundManager.play(SoundLibrary.PLAYER_LAND_FALL);
                Particles.dashStartParticle(gbManager, getCenterReuse(tempCenter), 0, false);
            }
        }
    }

    /**
     * While caught, the stick's x value chooses the struggle frame: with 5 frames, -1 maps to
     * frame 0, 0 to frame 2 and 1 to frame 4. The last x is kept for release. Input shorter than
     * 0.5 shows the default struggle.
     */
    protected void doWhenCaught(float delta) {
        if (screenSpaceMoveInput.len2() > 0.25f) {
            getAnimationSheet().setCurrentAnimation("struggling");
            caughtXInput = screenSpaceMoveInput.x;
            int index = Math.round(MathUtils.map(-1f, 1f, 0f, getAnimationSheet().getCurrentAnimation().getKeyFrames().length - 1, caughtXInput));
            getAnimationSheet().setFrame(index);
        } else {
            getAnimationSheet().setCurrentAnimation("struggling_default");
        }
    }

    /**
     * Lying wobble as a damped spring: the offset is pulled toward the stick direction, with a
     * quarter of the force vertically, and speed is divided by 1 plus damping times delta, twice
     * that vertically. Each fresh shoot press kicks x speed by 2 in its current direction; the
     * player stands up when dash is held or x speed passes 2.1.
     */
    protected void doWhenLying(float delta) {
        if (isShootingButtonDown()) {
            if (!pressedTheButtonWhileLying) {
                pressedTheButtonWhileLying = true;
                getAnimationSheet().rewindCurrentAnimation();
                if (shakeSpeedX > 0) {
                    shakeSpeedX += 2;
                } else {
                    shakeSpeedX -= 2;
                }
            }
        } else {
            pressedTheButtonWhileLying = false;
        }

        if (inputAimVector.len() > inputMoveVector.len()) {
            this.shakeAnchorX = inputAimVector.x;
            this.shakeAnchorY = inputAimVector.y;
        } else {
            this.shakeAnchorX = inputMoveVector.x;
            this.shakeAnchorY = inputMoveVector.y;
        }

        float anchor_to_offset_x = (this.shakeAnchorX - shakeOffsetX);
        float anchor_to_offset_y = (this.shakeAnchorY - shakeOffsetY);

        float acceleration_x = (anchor_to_offset_x * this.shakeForce);
        float acceleration_y = (anchor_to_offset_y * (this.shakeForce/4f));

        this.shakeSpeedY += acceleration_y * delta;
        this.shakeSpeedX += acceleration_x * delta;

        // At delta 1 x speed is divided by 1.2 and y speed by 1.4 each frame.
        float einedempfungsfaktor_x = 1f / (shakeDamping * delta + 1);
        float einedempfungsfaktor_y = 1f / (shakeDamping * delta * 2 + 1);

        this.shakeSpeedX *= einedempfungsfaktor_x;
        this.shakeSpeedY *= einedempfungsfaktor_y;

        this.shakeOffsetX += this.shakeSpeedX * delta;
        this.shakeOffsetY += this.shakeSpeedY * delta;

        if (isDashButtonDown() || Math.abs(this.shakeSpeedX) > 2.1f) {
            this.shakeOffsetX = 0;
            this.shakeOffsetY = 0;
            status = PlayerState.HAPPY;
            anim_landing = true;
            getAnimationSheet().setCurrentAnimation("landing", true);
        }
    }

    /**
     * Components within 0.002 of zero become exactly zero, so exact checks such as a dot of 0 or 1
     * still match after rotations.
     */
    private void correctRoundingErrors(Vector2 inputVector) {
        if (inputVector.x < 0.002f && inputVector.x > -0.002f) {
            inputVector.x = 0f;
        }
        if (inputVector.y < 0.002f && inputVector.y > -0.002f) {
            inputVector.y = 0f;
        }
    }

    private boolean canStartDashMode() {
        // Aim mode and classic dashes both need dash ability and no cinematic running.
        return !cinematicOverride && dashAbility;
    }

    /**
     * On touch, aim mode starts only when the matching button is held and the raw stick is pushed
     * along the up direction farther than the trigger distance in centimetres times pixels per
     * centimetre. If getTruePPCY returns 60 and the setting is 1 cm, the push must exceed 60
     * units. Elsewhere holding dash is enough.
     */
    private boolean shouldStartDashMode() {
        boolean touchscreenControls = isUsingTouchscreen();
        tempDirection.set(getTouchScreenRawDashAimVector());
        float keyboardPPCYScale = TouchControls.getTruePPCY();
        Vector2 moveInputUp = mobileDashInputUpDirection();
        float dashTriggerDistDot = tempDirection.dot(moveInputUp);
        float dashTriggerDist = keyboardPPCYScale * GBJamGame.gameSave.gameSettings.dashTriggerDistCm;

        return touchscreenControls ? (isTouchDashButtonDown() && JoyStickListener.rawInputVectorProvided && dashTriggerDistDot > dashTriggerDist) : isDashButtonDown();
    }

    /**
     * Aim mode ends on button release, or on touch when the quick-cancel pull-back applies.
     */
    private boolean shouldEndDashMode() {
        boolean touchscreenControls = isUsingTouchscreen();
        return touchscreenControls ? (!isTouchDashButtonDown() || cancelDashTouchControls()) : !isDashButtonDown();
    }

    /**
     * With the quick-cancel setting, pulling the touch stick back below the cancel distance along
     * up ends aim mode without dashing, because willDashOnRelease returns false.
     */
    private boolean cancelDashTouchControls() {
        boolean touchscreenControls = isUsingTouchscreen();
        tempDirection.set(getTouchScreenRawDashAimVector());
        float keyboardPPCYScale = TouchControls.getTruePPCY();
        Vector2 moveInputUp = mobileDashInputUpDirection();
        float dashTriggerDistDot = tempDirection.dot(moveInputUp);
        float dashTriggerDist = keyboardPPCYScale * GBJamGame.gameSave.gameSettings.dashCancelDistCm;
        return (touchscreenControls && JoyStickListener.rawInputVectorProvided && dashTriggerDistDot < dashTriggerDist && GBJamGame.gameSave.gameSettings.mobileQuickDashCancel);
    }

    /**
     * Returns tempNormal when screen-space movement is on, so the result is overwritten by the
     * next call that uses it.
     */
    public Vector2 mobileMoveInputUpDirection() {
        GameSettings settings = GBJamGame.gameSave.gameSettings;
        if (settings.screenSpaceMovement) {
            return tempNormal.set(getSurfaceNormal()).rotateDeg(-gbManager.getCameraRotation() + 90);
        } else {
            return JoyStickListener.staticUpVector;
        }
    }

    /**
     * Chooses the up direction from the movement setting when dash follows movement, otherwise
     * from the aiming setting; may return tempNormal.
     */
    public Vector2 mobileDashInputUpDirection() {
        if (GBJamGame.gameSave.gameSettings.aimDashWithMovement) {
            if (GBJamGame.gameSave.gameSettings.screenSpaceMovement) {
                return tempNormal.set(getSurfaceNormal()).rotateDeg(-gbManager.getCameraRotation() + 90);
            } else {
                return JoyStickListener.staticUpVector;
            }
        } else {
            if (GBJamGame.gameSave.gameSettings.screenSpaceAiming) {
                return tempNormal.set(getSurfaceNormal()).rotateDeg(-gbManager.getCameraRotation() + 90);
            } else {
                return JoyStickListener.staticUpVector;
            }
        }
    }

    @Override
    public Vector2 getSpeed() {
        // During a dash the speed is reported as dashDir scaled to 8, the dash speed per tick,
        // inside tempCenter.
        if (status == PlayerState.DASHING) {
            return tempCenter.set(dashDir).setLength(8f);
        }
        return super.getSpeed();
    }

    @Override
    public void setSpeed(Vector2 speed) {
        // During a dash, setting a speed only turns the dash; the trail then draws its next
        // segment toward the actual position.
        if (status == PlayerState.DASHING) {
            dashDir.set(speed).nor();
            dashTrailDirection.set(dashDir);
            dashTrailNonLinear = true;
        } else {
            super.setSpeed(speed);
        }
    }

    @Override
    public MapSurface checkAttachingToBorders(GBManager gbManager, boolean attachToBorders, float tolerance) {
        WorldBounds worldBounds = gbManager.getWorldBounds();

        Vector2 center = getCenterReuse(tempCenter);

        MapSurface nearestSurface = null;
        float maxDist = 133742;
        for (MapSurface surface : worldBounds.getCorrectSurfaces(this)) {
            float distFromSurface = surface.distFromSurface(center);
            if (distFromSurface < maxDist && !gbManager.nonSolidSurfaces.contains(surface, true)) {
                nearestSurface = surface;
                maxDist = distFromSurface;
            }
        }

        if (nearestSurface != null && maxDist < getSurfaceMaintainDistance() - tolerance) {
            if (attachToBorders) {
                attachToSurface(gbManager, nearestSurface);
            } else {
                setCenter(nearestSurface.pushOutOfSurface(center, getSurfaceMaintainDistance()));
            }
            return nearestSurface;
        }
        return null;
    }

    @Override
    public void attachToSurface(GBManager gbManager, MapSurface targetSurface) {
        // Under cinematicOverride nothing attaches, and non-solid surfaces are always ignored.
        if (!cinematicOverride) {
            if (gbManager.nonSolidSurfaces.contains(targetSurface, true)) {
                return;
            }
            // A dash started on a singularity stage changes dimension on landing, then retargets
            // the closest surface of the new dimension and leaves a ripple there.
            if (dimensionHopping){
                dimensionHopping = false;
                hopDimension();
                targetSurface = closestSurface(gbManager);
                // Ripple effect where the player arrives
                String style = "inner";
                if (this.inShadowRealm()){
                    style = "default";
                }
                Visual ripple = new Visual("ripple", style);
                ripple.setDimensionOfBeing(this.getDimensionOfBeing());
                ripple.setCenter(this.getX(), this.getY());
                alignToSurface(ripple, targetSurface, 6f, -90f);
                gbManager.spawnEntity(ripple);
                hoppedDimension.send(this);
            }
            super.attachToSurface(gbManager, targetSurface);
            // Landing from a dash: may swap dual-wield slots, reloads ammo, plays the landing
            // effects, clears super dash state and contact damage, spawns a DashWave that carries
            // impact damage after a super dash, switches off the hitbox and previews, and restores
            // full gameplay speed.
            if (status == PlayerState.DASHING) {
                // Bouncy surfaces do not count as a landing for the slot swap.
                if (GBJamGame.checkModifier(3) && !targetSurface.isBouncy()) {
                    currentWielding = 1-currentWielding;
                    changeWeapon(gbManager, dualWielding.get(currentWielding));
                }
                weapon.reloadLimitedAmmo(gbManager, this);
                gbManager.getScreenShake().directionalKnockback(dashDir.x * 2f, dashDir.y * 2f);
                boolean superDashLanding = false;
                if (isSuperDashing()) {
                    superDashLanding = true;
                    gbManager.getScreenShake().shakeScreen(9f);
                    SoundManager.play(SoundLibrary.DASH_LANDING_SUPER);
                } else {
                    Particles.spawnLandingDust(gbManager, this);
                    SoundManager.play(SoundLibrary.DASH_LANDING);
                }
                superDashActive = false;
                resetChargeDash();
                setContactDamage(0f);
                justFinishedDash = true;
                recoverFromBeingHidden = false;
                anim_landing = true;
                anim_shoot = false;
                getAnimationSheet().setCurrentAnimation("landing", true);
                alignRotationToCurrentSurface();
                fixEndOfDashTrail();
                DashWave dashWave = new DashWave(28, 12, this);
                dashWave.setDimensionOfBeing(2);
                if (superDashLanding) {
                    dashWave.setContactDamage(superDashImpactDamage);
                }
                dashWave.setCenter(getCenterReuse(tempCenter));
                gbManager.spawnEntity(dashWave);
                // Processes queued messages right away so the wave and landing take effect this
                // frame.
                gbManager.flushInbox();
                ticksSinceLandingDash = 0f;
                dashHitbox.setActive(false);
                dashHitbox.setCenter(-9001f, -9001f);
                dashPreview.updateFanta("dash_preview");
                secondDashPreview.updateFanta("dash_preview");
                gbManager.gameplaySpeedMultiplier = 1f;
            }
            status = PlayerState.HAPPY;
            this.setSpeed(Vector2.Zero); // Only after the state is HAPPY, otherwise this would change the dash direction
            setGx(0);
            setGy(0);
            // Bouncy landing: the dash direction is mirrored across the normal and a new dash
            // starts at once. On level 0 the bounce aims at (0, 60) or (0, -60), and within 24
            // units of x = 0 there is no bounce.
            if (justFinishedDash) {
                if (targetSurface.isBouncy()) {
                    Vector2 surfaceNormal = getSurfaceNormal();
                    FancyMath.reflect(dashDir, surfaceNormal);
                    Vector2 forcePoint = tempDirection.set(dashDir);
                    boolean obeyAngle = true;
                    if (GBJamGame.gameSave.gameProfile.current.level == 0) {
                        if (Math.abs(x) < 24) {
                            obeyAngle = false;
                        }
                        if (dashDir.y > 0) {
                            forcePoint.set(0, 60).sub(getCenterReuse(tempCenter)).nor();
                        } else {
                            forcePoint.set(0, -60).sub(getCenterReuse(tempCenter)).nor();
                        }
                    }
                    if (obeyAngle) {
                        startDash(gbManager, forcePoint);
                        SoundManager.play(SoundLibrary.BOUNCE_WALL);
                        for (Entity entity : gbManager.getEntities()) {
                            if (entity instanceof BouncyWall) {
                                if (entity.getBoundingBox().overlaps(this.getBoundingBox())) {
                                    ((BouncyWall) entity).triggerWave(true);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    protected void handleCollisionWithEnemy(BaseThingy enemy, Collision hitFace, GBManager gbManager) {
        CollisionType collisionType = enemy.handleReflection(gbManager, this);
        if (status == PlayerState.DASHING && collisionType.reflect) {
            if (!enemy.onThingyReflect(this)) {
                reflectMe(gbManager, getCenterReuse(tempCenter).sub(enemy.getCenterReuse(tempDirection)).nor());
            }
        } else {
            if (collisionType.interact) {
                applyDashEffect(gbManager, enemy, hitFace, this);
            }
        }
    }

    /**
     * Runs the base collision, then stuns stunnable enemies while dashing, and counts the enemy as
     * destroyed when it is dead afterwards.
     */
    public void applyDashEffect(GBManager gbManager, BaseThingy enemy, Collision hitFace, BaseThingy player) {
        super.handleCollisionWithEnemy(enemy, hitFace, gbManager);

        if (isDashing() && enemy.isStunAble()) {
            enemy.handleStunning(gbManager, this, 0, player);
        }
        if (!enemy.isAlive()) {
            StatsManager.global().trackEnemyOrBulletDestroyed(enemy, weapon.type);
        }
    }

    @Override
    public void damage(GBManager gbManager, BaseThingy damagedBy, float incomingDamage) {
        if (gbManager.isStageBossDefeated()) {
            return;
        }
        if (!immunityAgainstDamageDealer(damagedBy)) {
            if (vehicle != null) {
                vehicle.damage(gbManager, this, damagedBy, incomingDamage);
                return;
            }
            // Stored even when star power cancels the hit.
            lastDamageDealer = damagedBy;
            if (isDamageAble()) {
                if (isStarPowered()) {
                    return;
                }
                DamageContainer container = new DamageContainer();
                container.thingBeingDamaged = this;
                container.initialHealth = getHealth();
                if (incomingDamage > 0) {
                    Particles.hurtAnimation(gbManager);

                    gbManager.getScreenShake().cameraImpulse(-8);
                }
                SoundData soundData = damagedBy.getPlayerDamageSound();
                if (soundData != null) {
                    SoundManager.play(soundData);
                }
                if (GBJamGame.checkModifier(2)) {
                    incomingDamage = getHealth();
                } else {
                    if (getHealth() > 1) {
                        incomingDamage = Math.min(getHealth() - 1, incomingDamage);
                    }
                }
                super.damage(gbManager, damagedBy, incomingDamage);
                CheckpointData current = GBJamGame.gameSave.gameProfile.current;
                current.damageTaken += incomingDamage;
                // Stats count at most the health that was actually there.
                StatsManager.global().trackEvent(Stat.DAMAGE_TAKEN, this, Math.max(0, Math.min(incomingDamage, container.initialHealth)));
                if (super.isAlive() || deadForGood) {
                    if (!deadForGood) {
                        gbManager.disableDrama();
                        // Heavy hits skip 6 frames, others 2.
                        if (damagedBy instanceof HeavyDamage) {
                            gbManager.setSkipFrame(6);
                        } else {
                            gbManager.setSkipFrame(2);
                        }
                    }
                } else {
                    // second wind
                    secondWind = true;
                }
                container.finalHealth = getHealth();
                gbManager.sendEvent(Event.HEALTH_LOSS, container);
            }
        }
    }

    /**
     * Same capping as damage but without immunity checks; it flags itself so afterAct does not
     * report a health change, and skips 20 frames if the player survives.
     */
    public void selfInflictDamage(float damage){
        if (gbManager.isStageBossDefeated()) {
            return;
        }
        selfInflictedDamageThisFrame = true;
        DamageContainer container = new DamageContainer();
        container.thingBeingDamaged = this;
        container.initialHealth = getHealth();
        if (damage > 0) {
            gbManager.getScreenShake().cameraImpulse(-8);
        }
        SoundManager.play(SoundLibrary.PLAYER_SELF_INFLICT);
        if (getHealth() > 1) {
            damage = Math.min(getHealth() - 1, damage);
        }
        super.damage(gbManager, this, damage);
        if (!(super.isAlive() || deadForGood)) {
            // second wind
            secondWind = true;
        } else {
            if (!deadForGood) {
                gbManager.disableDrama();
                gbManager.setSkipFrame(20);
            }
        }
        container.finalHealth = getHealth();
        gbManager.sendEvent(Event.HEALTH_LOSS, container);
    }

    @Override
    public void doWhenActuallyHurt(GBManager gbManager, BaseThingy thingy, float damage) {
        // Restarts the 50-tick window in which canShoot is false.
        timeSinceLastDamage = 0;
        super.doWhenActuallyHurt(gbManager, thingy, damage);
        weapon.onPlayerGettingDamaged(gbManager, this);
    }

    /**
     * Temporarily changes contact damage for one hit and restores it afterwards. In a super dash,
     * each target has a 1-tick cooldown and takes 6, then 5, 4 and so on, never less than 1. A
     * target at or below 7 health takes damage equal to its health. Hits during the cooldown deal
     * 0.
     */
    @Override
    protected void dealContactDamageToEnemy(GBManager gbManager, BaseThingy thingy, Collision hitFace) {
        float contactDmgCache = this.getContactDamage();
        if (isSuperDashing()) {
            Float hitCountdown = superDashHitFrames.get(thingy);
            if (hitCountdown == null || (hitCountdown != null && !(hitCountdown > 0))) {
                Float damageDoneThisDash = superDashHitCount.get(thingy);
                damageDoneThisDash = damageDoneThisDash==null?0:damageDoneThisDash;
                setContactDamage(MathUtils.clamp(getContactDamage() - damageDoneThisDash, 1, superDashContactDamage)); // Minimum of 1.
                superDashHitCount.put(thingy, damageDoneThisDash+1);
                superDashHitFrames.put(thingy, (hitCountdown!=null?hitCountdown:0) + superDashDamageInterval);
                if (thingy.isDamageAble()){
                    gbManager.setSkipFrame(2);
                }
                if (thingy.getHealth() <= superDashInstakillThreshold) {
                    // Low health targets are killed outright
                    if (thingy.getHealth() > getContactDamage()){
                        setContactDamage(thingy.getHealth());
                    }
                }
            } else {
                setContactDamage(0f);
            }
        }
        super.dealContactDamageToEnemy(gbManager, thingy, hitFace);
        setContactDamage(contactDmgCache);
    }

    @Override
    public boolean isDamageAble() {
        // Caught and falling players cannot be damaged.
        return super.isDamageAble() && status != PlayerState.IMMOBILIZED && status != PlayerState.FALLING;
    }

    @Override
    public void afterAct(GBManager gbManager, float delta) {
        super.afterAct(gbManager, delta);

        // Collisions this frame set touchingSpikyFloor; it is copied here and cleared for the next
        // frame.
        touchedSpikyFloor = touchingSpikyFloor;
        touchingSpikyFloor = false;

        if (isConfused()) {
            Vector2 normal = getSurfaceNormal();
            confusionParticle.setCenter(getX() + normal.x * 20, getY() + normal.y * 20);
            confusionParticle.setRotation(getRotation());
            confusedDuration -= delta;
            // The particle expires on its own timer, so only the reference is dropped here.
            if (!isConfused()) {
                // Remove particle
                confusionParticle = null;
            }
        }

        if (vehicle != null) {
            Vector2 center = getCenterReuse(tempCenter);
            getAttachedSurface().adjustForSurfaceMovement(center, getRadius());
            setCenter(center);
            alignRotationToCurrentSurface();
        }

        // Keeps the reticle turned with the surface after the rest of the frame's movement.
        if (preciseDashAimMode) {
            float angleOfChange = surfaceNormalAtStartOfFrame.angle(getSurfaceNormal());
            dashReticle.rotateDeg(angleOfChange);
        }

        // Boss defeat or immortality revives the player at 1 health before the death check below.
        if (gbManager.isStageBossDefeated() || GBJamGame.gameSave.gameProfile.immortality) {
            if (!super.isAlive()) {
                this.setHealth(1);
                deadForGood = false;
            }
        }

        // The death sequence starts once: it is framed from the player toward the last damage
        // dealer, or the projectile's source, skips 84 frames and pauses the next innerAct.
        if (!super.isAlive() && !deadForGood && secondWind) {
            Vector2 outgoing = getCenterReuse(tempOutgoing);
            if (lastDamageDealer != null) {
                lastDamageDealer.getCenterReuse(outgoing);
                Entity lastDamageDealer = this.lastDamageDealer;
                if (lastDamageDealer instanceof Projectile) {
                    Entity source = ((Projectile) lastDamageDealer).getSource();
                    if (source != null) {
                        source.getCenterReuse(outgoing);
                    }
                }
            }
            gbManager.setSkipFrame(84);
            gbManager.startDrama(getCenterReuse(tempCenter), outgoing);
            gbManager.getScreenShake().cameraImpulse(-14);
            gbManager.setVeryDramaticSceneHappening(true);
            dramaticPause = true;
            deadForGood = true;
            SoundManager.play(SoundLibrary.PLAYER_PRE_DEATH);
            gbManager.hastheplayerdiedthisframe = true;
            gbManager.gameplaySpeedMultiplier = 1f;
        } else {
            secondWind = false;
        }
        // True only when health differs from last frame and the drop was not self-inflicted.
        healthChanged = !selfInflictedDamageThisFrame && !MathUtils.isEqual(healthLastFrame, getHealth());
        healthLastFrame = getHealth();

        selfInflictedDamageThisFrame = false;

        // The lying wobble offset only shows while lying.
        if (status != PlayerState.LYING) {
            shakeOffsetX = 0;
            shakeOffsetY = 0;
        }
    }

    public boolean isHealthChanged() {
        return healthChanged;
    }

    @Override
    public void die(GBManager gbManager) {
        super.die(gbManager);

        // Death particles
        Vector2 center = getCenterReuse(tempCenter);
        // 20 laser particles with random lifetimes from 15 to 60 mark the death.
        for (int i = 0; i < 20; i++) {
            Particles.spawnLaserParticle(gbManager, center, false, MathUtils.random(15, 60), true, true);
        }
        weapon.endShooting(gbManager);
        gbManager.killEntity(dashHitbox, true);
        gbManager.killEntity(aimLaserPointer, true);
        StatsManager.global().trackEvent(Stat.DEATH, this);
        // Saves the profile so the death is recorded.
        GBJamGame.saveProfileAndSettings();
    }

    @Override
    public void cleanup(GBManager gbManager) {
        super.cleanup(gbManager);
        // Stops the weapon, the sleeping sound and any star music when the player is removed.
        weapon.endShooting(gbManager);
        gbManager.stopAndForgetLongRunningSFX(idleSfx);
        idleSfx = null;
        if (isStarPowered()) {
            MusicManager.getInstance().endSecondaryLoop();
        }
    }

    /**
     * A regular dash ignores everything except heavy damage; a super dash ignores all damage. For
     * 3 ticks after landing, gibable objects cannot hurt the player. A vehicle never hurts its
     * rider, neither directly nor through its projectiles.
     */
    private boolean immunityAgainstDamageDealer(Entity damagedBy) {
        if (status == PlayerState.DASHING) {
            // Heavy damage only goes through a regular dash
            if (damagedBy instanceof HeavyDamage) {
                if (superDashActive) {
                    return true;
                }
            } else {
                return true;
            }
        }
        if (ticksSinceLandingDash < 3) {
            if (damagedBy instanceof BaseThingy && ((BaseThingy) damagedBy).gibable) {
                return true;
            }
        }
        return (vehicle != null) && ((vehicle == damagedBy) || (damagedBy instanceof Projectile && ((Projectile) damagedBy).getSource() == vehicle));
    }

    public float getTicksSinceLandingDash() {
        return ticksSinceLandingDash;
    }

    /**
     * Snaps input to a dash angle off the surface normal in 45-degree bands: an input 50 degrees
     * to one side gives a 22-degree dash to that side, 90 gives 45, 135 gives 68, and more than
     * 157.5 reverses it. Zero input and exact band edges keep the normal. Writes into and returns
     * dashDir.
     */
    public Vector2 keyboardOrDpadInputToDashDir(Vector2 input) {
        dashDir.set(getSurfaceNormal());
        // Snap the input angle to the fixed dash directions
        if (!input.isZero()) {
            float normalAngle = -input.angle(getSurfaceNormal());
            if (normalAngle < -157.5f || normalAngle > 157.5f) {
                dashDir.scl(-1);
            } else if (normalAngle > -157.5f && normalAngle < -112.5f) {
                dashDir.rotateDeg(-68);
            } else if (normalAngle > -112.5f && normalAngle < -67.5f) {
                dashDir.rotateDeg(-45);
            } else if (normalAngle > -67.5f && normalAngle < -22.5f) {
                dashDir.rotateDeg(-22);
            } else if (normalAngle > -22.5f && normalAngle < 22.5f) {
                dashDir.rotateDeg(0);
            } else if (normalAngle > 22.5f && normalAngle < 67.5f) {
                dashDir.rotateDeg(22);
            } else if (normalAngle > 67.5f && normalAngle < 112.5f) {
                dashDir.rotateDeg(45);
            } else if (normalAngle > 112.5f && normalAngle < 157.5f) {
                dashDir.rotateDeg(68);
            }
        }
        return dashDir;
    }


    /**
     * Ignored while dashing. Precise mode dashes along the vector, or the normal if it is zero.
     * Classic mode dashes along the normal or 45 degrees to the side the category gives, and a
     * null category aborts. Counts the dash for stats unless a cinematic runs.
     */
    public void startPlayerDash(GBManager gbManager, Vector2 dashVector) {
        if (status == PlayerState.DASHING) {
            return;
        }
        StatsManager.DashDirection dashDirection;
        if (preciseDash) {
            dashDir.set(dashVector);
            if (dashDir.isZero()) {
                dashDir.set(getSurfaceNormal());
            }
            dashDirection = determineDashDirection(dashDir.angle(getSurfaceNormal()), dashDir.len());
        } else {
            dashDir.set(getSurfaceNormal());
            dashDirection = StatsManager.DashDirection.UP;
            if (!dashVector.isZero()) {
                dashDirection = determineDashDirection(dashVector.angle(getSurfaceNormal()), dashVector.len());
                if (dashDirection == StatsManager.DashDirection.LEFT) {
                    dashDir.rotateDeg(45);
                } else if (dashDirection == StatsManager.DashDirection.RIGHT) {
                    dashDir.rotateDeg(-45);
                } else if (dashDirection == null) {
                    return;
                }
            }
        }
        if (!cinematicOverride) {
            CheckpointData current = GBJamGame.gameSave.gameProfile.current;
            current.dashes += 1;
            if (superSayajinActive) {
                current.superdashes += 1;
            }
            StatsManager.global().trackDash(dashDirection, superSayajinActive, weapon.type);
        }
        startDash(gbManager, dashDir);

        // Dimension hop
        if (gbManager.isSingularity()){
            dimensionHopping = true;
        }
    }

    /**
     * Returns null when the dash would not fire on release. Vectors longer than 0.1 that are 35 to
     * 155 degrees off the normal count as LEFT for negative angles and RIGHT for positive ones;
     * anything else is UP.
     */
    public StatsManager.DashDirection determineDashDirection(float dashAngle, float dashLen) {
        if (!willDashOnRelease()) {
            return null;
        }
        if (dashLen > 0.1f) {
            if (dashAngle < -35 && dashAngle > -155) {
                return StatsManager.DashDirection.LEFT;
            } else if (dashAngle > 35 && dashAngle < 155) {
                return StatsManager.DashDirection.RIGHT;
            }
        }
        return StatsManager.DashDirection.UP;
    }

    @Override
    public void setCenter(Vector2 center) {
        setCenter(center.x, center.y);
    }

    @Override
    public void setCenter(float x, float y) {
        // Teleporting during a dash also moves the trail anchor to 4 pixels behind the new
        // position.
        super.setCenter(x, y);
        if (isDashing()) {
            dashTrailLocation.set(x, y).mulAdd(dashDir, -4);
        }
    }

    /**
     * Starts a dash and sets DASHING; an armed super dash or star power makes it a super dash with
     * the larger hitbox and reset hit tracking. It clears per-dash hit maps, prints the first
     * trail segment, and leaves goo, the vehicle and the surface.
     */
    public void startDash(GBManager gbManager, Vector2 dashDirection) {
        if (status == PlayerState.DASHING) {
            return;
        }

        dashDir.set(dashDirection).nor();
        dashTrailDirection.set(dashDir);
        getCenterReuse(dashTrailLocation).mulAdd(dashDir, -4);

        weapon.endShooting(gbManager);
        status = PlayerState.DASHING;

        gbManager.getScreenShake().directionalKnockback(dashDir.x * -3f, dashDir.y * -3f);
        setRotation(dashDir.angleDeg() - 90);

        getAnimationSheet().setCurrentAnimation("dashing");
        boolean megaDash = superSayajinActive || isStarPowered();
        if (megaDash) {
            superSayajinActive = false;
            superDashActive = true;
            trackedProjectileComponent.resetHitTracking();
            dashHitbox.setHitBoxCentral(superDashHitboxSize, superDashHitboxSize);
            SoundManager.play(SoundLibrary.DASH_SUPER);
        } else {
            dashHitbox.setHitBoxCentral(regularDashHitboxSize, regularDashHitboxSize);
            SoundManager.play(SoundLibrary.DASH);
        }
        superDashHitFrames.clear();
        superDashHitCount.clear();

        Particles.dashStartParticle(gbManager, getCenterReuse(tempCenter), dashTrailDirection.angleDeg() - 90, superDashActive);
        ticksSinceDashStarted = 0;

        dashDistanceTravelled = 0;
        leaveDashTrail(0f, true);
        superDashHalo.setCenter(getX(), getY());
        superDashHalo.setRotation(getRotation());

        unstuck();
        if (vehicle != null) {
            exitVehicle(gbManager);
        }
        detachFromSurface(gbManager);
    }

    @Override
    public void reflectMe(GBManager gbManager, Vector2 surfaceNormal) {
        if (status == PlayerState.DASHING) {
            // Only reflects while moving into the surface, so contact that lasts several frames
            // does not turn the dash back twice; the trail restarts behind the new direction.
            if (dashDir.dot(surfaceNormal) < 0f) {
                FancyMath.reflect(dashDir, surfaceNormal);
                dashDir.nor();
                dashTrailDirection.set(dashDir);
                getCenterReuse(dashTrailLocation).mulAdd(dashDir, -4);
                dashDistanceTravelled = 0;
                fixEndOfDashTrail();
            }
        } else {
            super.reflectMe(gbManager, surfaceNormal);
        }
    }

    /**
     * Stretches the last trail segment to full length and stops growing it.
     */
    public void fixEndOfDashTrail() {
        if (lastDashTrailParticle != null) {
            lastDashTrailParticle.setScaley(1f);
            lastDashTrailParticle = null;
        }
    }

    /**
     * Prints a trail segment every 8 pixels, at most two per call. At 12 pixels one segment is
     * printed, 4 pixels remain, and the new segment is drawn at half length, clamped between 0.5
     * and 1, and grows on later calls. After a redirect the segment aims at the actual position,
     * limited to 8 pixels.
     */
    public void leaveDashTrail(float addPixels, boolean forcePrint) {
        dashDistanceTravelled += addPixels;
        if (lastDashTrailParticle != null) {
            float progress = dashDistanceTravelled / 8f;
            lastDashTrailParticle.setScaley(MathUtils.clamp(progress, 0.5f, 1f));
        }
        int sanetyCheck = 0;
        while ((dashDistanceTravelled >= 8 || forcePrint) && sanetyCheck < 2) {
            sanetyCheck++;
            forcePrint = false;

            float rotation = dashTrailDirection.angleDeg() - 90;
            if (dashDistanceTravelled >= 8) {
                dashDistanceTravelled -= 8;

                if (dashTrailNonLinear) {
                    dashTrailNonLinear = false;
                    Vector2 vector = getCenterReuse(tempCenter).sub(dashTrailLocation).limit(8);
                    dashTrailLocation.add(vector);
                    rotation = vector.angleDeg() - 90;
                } else {
                    dashTrailLocation.mulAdd(dashTrailDirection, 8);
                }
            }

            if (isSuperDashing()) {
                getAnimationSheet().setCurrentAnimation("superdash");
                lastDashTrailParticle = Particles.leaveDashTrail(gbManager, dashTrailLocation, true, rotation);
                Particles.dashTrailHalo(gbManager.getParticles(), dashTrailLocation, rotation, true);
            } else {
                getAnimationSheet().setCurrentAnimation("dashing");
                lastDashTrailParticle = Particles.leaveDashTrail(gbManager, dashTrailLocation, false, rotation);
                Particles.dashTrailHalo(gbManager.getParticles(), dashTrailLocation, rotation, false);
                chargeAnimation.rewindCurrentAnimation();
                chargeSprite.setRegion(chargeAnimation.getCurrentFrame());
            }

            float lastDashFix = dashDistanceTravelled / 8f;
            lastDashTrailParticle.setScaley(MathUtils.clamp(lastDashFix, 0.5f, 1f));
        }
    }

    public boolean isDashing() {
        return status == PlayerState.DASHING;
    }

    public boolean isSuperDashing() {
        return status == PlayerState.DASHING && superDashActive;
    }

    public boolean isPrettyMuchStillAffectedBySomeShit() {
        return status == PlayerState.HIDDEN || recoverFromBeingHidden;
    }

    private float getSideRelativeToSurface(Vector2 direction) {
        return getSurfacePerpendicular().dot(direction);
    }

    public boolean isLastMovedLeft() {
        return lastMovedLeft;
    }

    /**
     * Picks the aim animation: "u" within 20 degrees of the normal, "f" when aiming to the facing
     * side, "b" otherwise, prefixed by "landing_" or "aim_", with "_move" and "_shoot" suffixes.
     * Bit key: 1 u, 2 f, 4 b, 8 landing, 16 move, 32 shoot, so "aim_f_move_shoot" is 50.
     */
    private void findCorrectAimFrame(Vector2 aimDirection, Vector2 moveDirection) {
        float relativeSide = getSideRelativeToSurface(moveDirection);
        float relativeAimSide = getSideRelativeToSurface(aimDirection);

        int currentXMove;
        if (relativeSide > 0.000001f) {
            currentXMove = 1;
        } else if (relativeSide < -0.000001f) {
            currentXMove = -1;
        } else {
            currentXMove = 0;
        }
        // Moving to the positive perpendicular side sets lastMovedLeft; standing still keeps the
        // last facing.
        if (currentXMove == 1) {
            lastMovedLeft = true;
        } else if (currentXMove == -1) {
            lastMovedLeft = false;
        }
        setFlipX(lastMovedLeft);

        int currentXAim;
        if (relativeAimSide > 0.000001f) {
            currentXAim = 1;
        } else if (relativeAimSide < -0.000001f) {
            currentXAim = -1;
        } else {
            currentXAim = 0;
        }

        String name;
        float angle = getSurfaceNormal().angle(aimDirection);
        // Bit key caching the built animation name
        int key = 0b001;
        if (angle > -20f && angle < 20f) {
            name = "u";
        } else {
            if (lastMovedLeft && currentXAim == 1 || !lastMovedLeft && currentXAim == -1) {
                name = "f";
                key = 0b010;
            } else {
                name = "b";
                key = 0b100;
            }
        }

        if (anim_landing) {
            animationToUse.delete(0, animationToUse.length());
            animationToUse.append("landing_").append(name);

            key |= 0b1_000;

            if (currentXMove != 0) {
                key |= 0b10_000;
                animationToUse.append("_move");
            }

            final String keyString;
            if (animationLookupTable.containsKey(key)) {
                keyString = animationLookupTable.get(key);
            } else {
                keyString = animationToUse.toString();
                animationLookupTable.put(key, keyString);
            }
            getAnimationSheet().setCurrentAnimation(keyString);
            // The landing animation holds until it has finished playing.
            if (getAnimationSheet().isAnimationFinished()) {
                anim_landing = false;
            }
        } else {
            animationToUse.delete(0, animationToUse.length());
            animationToUse.append("aim_").append(name);
            if (currentXMove != 0) {
                key |= 0b10_000;
                animationToUse.append("_move");
            }
            if (anim_shoot) {
                key |= 0b100_000;
                animationToUse.append("_shoot");
            }
            final String keyString;
            if (animationLookupTable.containsKey(key)) {
                keyString = animationLookupTable.get(key);
            } else {
                keyString = animationToUse.toString();
                animationLookupTable.put(key, keyString);
            }
            getAnimationSheet().setCurrentAnimation(keyString);
            if (anim_shoot) {
                if (getAnimationSheet().isAnimationFinished()) {
                    anim_shoot = false;
                }
                // Weapons can make the shoot animation play faster by this extra advance.
                getAnimationSheet().act(weapon.getSpecialAnimationFastForward() * gbManager.deltatime);
            }
        }
        getAnimationSheet().setFollowupAnimation(null);
    }

    public void setCinematicOverride(boolean cinematicOverride) {
        this.cinematicOverride = cinematicOverride;
    }

    @Override
    public void setMaxHealth(float maxHealth, boolean triggerScrollBar) {
        // Max health is capped at 5.
        if (maxHealth > 5) {
            maxHealth = 5;
        }
        super.setMaxHealth(maxHealth, triggerScrollBar);
    }

    @Override
    public void setHealth(float health) {
        if (health > getMaxHealth()) {
            health = getMaxHealth();
        }
        super.setHealth(health);
    }

    /**
     * Draws nothing while hidden. The charge glow is drawn under the player only on a surface; the
     * halo animates here during a super dash. In aim mode the preview and a crosshair 24 pixels
     * along the reticle are drawn, and the second preview only if the first is shown.
     */
    @Override
    public void render(Batch batch) {
        if (status == PlayerState.HIDDEN) {
            return;
        }
        if (isAlive()) {
            if (status == PlayerState.HAPPY) {
                chargeSprite.draw(batch);
            }
        }

        if (isSuperDashing()) {
            superDashHalo.act(gbManager, gbManager.deltatime);
            superDashHalo.render(batch);
        }

        if (!cinematicOverride) {
            if (preciseDash && preciseDashAimMode) {
                if (!dashPreview.isCharging()) {
                    dashPreview.render(batch);
                    // Draw the rotating crosshair.
                    float originX = getX() - 4;
                    float originY = getY() - 4;
                    batch.draw(dashCrosshair, originX + dashReticle.x * 24, originY + dashReticle.y * 24, 4f, 4f, 8f, 8f, 1f, 1f, dashReticleRotation);
                    if (!secondDashPreview.isCharging()) {
                        secondDashPreview.render(batch);
                    }
                }
            }
        }

        super.render(batch);
        // coffee mug
        if (coffee) {
            coffeeMug.setCenter(getX(), getY());
            coffeeMug.setRotation(getRotation());
            // The mug copies the player's animation and time so it moves with every frame.
            coffeeMug.getAnimationSheet().setCurrentAnimation(getAnimationSheet().getCurrentAnimationName());
            coffeeMug.getAnimationSheet().setTime(getAnimationSheet().getTime());
            coffeeMug.render(batch);
        }

        if (isAlive() && status == PlayerState.HAPPY) {
            // The weapon reticle is hidden while sleeping and in high-contrast rendering.
            if (!idleTimer.checkTimer()) {
                if (weapon != null && !PaletteShader.shouldRenderHighContrast()) {
                    weapon.drawReticle(batch, this, definitiveAimDirection);
                }
            }
        }

        if (GBJamGame.isMousePointerNeeded() && mouseAimingAllowed) {
            gbManager.getMouseReticle().setPlayerNeedsMouse(weapon.type != WeaponType.NONE || GBJamGame.gameSave.gameSettings.getCurrentMappingProfile().dashToMouse);
            mousePositionForProjection.set(Gdx.input.getX(), Gdx.input.getY(), 0);
            gbManager.getCamera().unproject(mousePositionForProjection);
            mousePosition.set(mousePositionForProjection.x, mousePositionForProjection.y);
            gbManager.getMouseReticle().setPosition(mousePosition);
        }
    }

    @Override
    public boolean isAlive() {
        // Stays true through the death pause and second wind so the player is still treated as
        // alive while the death sequence plays.
        return super.isAlive() || dramaticPause || secondWind;
    }

    public float howMuchChargedIsIt() {
        // 0 at half the charge left and 1 when full: with a quarter left it gives 1 - 0.25 / 0.5 =
        // 0.5; earlier it is negative.
        return 1f - chargeDash.getPercentOfTimeLeft() / 0.5f;
    }

    public boolean isCurrentlyChargingDash() {
        return !superSayajinActive && !superDashActive && chargeDash.getPercentOfTimeLeft() < 0.5f;
    }

    public int getSuperDashTokens() {
        return superDashTokens;
    }

    public void addSuperDashToken(float token) {
        float previous = superDashTokens;
        // Compound assignment narrows the float sum to int, so 2 tokens plus 0.5 stay 2. The
        // result is capped at 5, and gain is reported only when the count changed.
        superDashTokens += token;
        if (superDashTokens > getMaxSuperDashTokens()) {
            superDashTokens = getMaxSuperDashTokens();
        }
        if (previous != superDashTokens) {
            StatsManager.global().trackEvent(Stat.OVERHEALTH_GAINED, this, superDashTokens - previous);
            gbManager.sendEvent(Event.TOKEN_GAINED, new HealthPickup.TokenEffectData(previous, superDashTokens));
            SoundManager.play(SoundLibrary.PLAYER_GAIN_TOKEN);
        }
    }

    public boolean canSacrificeHealth() {
        // With modifier 5, health above 1 can pay for a super dash.
        return GBJamGame.checkModifier(5) && getHealth() > 1;
    }

    /**
     * Does nothing if a super dash is already armed; otherwise it spends a token first and only
     * without one deals 1 self-inflicted damage.
     */
    public void useSuperDashToken() {
        float previous = superDashTokens;
        if (!superSayajinActive && (superDashTokens > 0 || canSacrificeHealth())) {
            if (superDashTokens > 0) {
                superDashTokens--;
            } else if (canSacrificeHealth()) {
                selfInflictDamage(1);
            }
            superSayajinActive = true;
            gbManager.sendEvent(Event.TOKEN_LOSS, new HealthPickup.TokenEffectData(previous, superDashTokens));

            SoundManager.play(SoundLibrary.PLAYER_SUPER_CHARGE_DONE);
        }
    }

    public PlayerState getStatus() {
        return status;
    }

    /**
     * Steps from the centre 8 pixels at a time, up to 30 steps or 240 pixels, until outside a
     * surface, and places outgoing on that surface. Returns null if none is found. Overwrites
     * tempCenter and tempDirection.
     */
    public MapSurface previewDash(GBManager gbManager, Vector2 dashDir, Vector2 outgoing) {
        Vector2 center = getCenterReuse(tempCenter);
        final int detectionQuality = 30;
        final float precision = 8;
        MapSurface targetSurface = null;

        for (int i = 0; i < detectionQuality; i++) {
            float dashDist = precision;
            center.add(tempDirection.set(dashDir).setLength(dashDist));
            targetSurface = outsideSurface(gbManager, center, this.getRadius());
            if (targetSurface != null) {
                break;
            }
        }
        outgoing.set(center);
        if (targetSurface != null) {
            targetSurface.positionOnSurface(outgoing, getRadius());
        }

        return targetSurface;
    }

    public boolean willDashOnRelease() {
        // A charging preview, meaning too short or over 70 degrees off the normal, means releasing
        // cancels the dash.
        if (dashPreview.isCharging()) {
            return false;
        }
        return !cancelDashTouchControls();
    }

    private void updateDashPreview(Vector2 dashVector, Vector2 surfaceNormal) {
        // Hides both previews for vectors under 0.1 long or more than 70 degrees off the normal.
        // The second preview is shown only on singularity stages when the first line leaves
        // Euclidean space, continuing from the wrapped point.
        if (dashVector.len() < 0.1f || Math.abs(dashVector.angle(surfaceNormal)) > 70) {
            dashPreview.setCharging(true);
            secondDashPreview.setCharging(true);
        } else {
            dashPreview.setCharging(false);
            dashPreview.setDimensionOfBeing(getDimensionOfBeing());
            dashPreview.setCenter(getCenterReuse(tempCenter));
            dashPreview.setFireDirection(gbManager, dashVector);
            Vector2 dashEnd = tempFutureLocation.set(dashPreview.getEndPoint()).mulAdd(dashVector, 8);
            if (gbManager.outsideEuclideanSpace(dashEnd) && gbManager.isSingularity()) {
                secondDashPreview.setCharging(false);
                secondDashPreview.setDimensionOfBeing(getDimensionOfBeing());
                tempDirection.set(dashVector);
                tempCenter.set(dashEnd);
                gbManager.handleNonEuclidStageLayout(tempCenter, tempDirection);
                secondDashPreview.setCenter(tempCenter);
                secondDashPreview.setFireDirection(gbManager, tempDirection);
            } else {
                secondDashPreview.setCharging(true);
            }
        }
    }

    public Vector2 dashImpactLocation(GBManager gbManager) {
        // Returns a shared vector: the predicted impact while dashing, otherwise the player's
        // centre.
        if (status == PlayerState.DASHING) {
            previewDash(gbManager, dashDir, tempFutureLocation);
        } else {
            return getCenterReuse(tempOutgoing);
        }
        return tempFutureLocation;
    }

    public Vector2 getPotentialSurfaceNormal(GBManager gbManager) {
        if (status == PlayerState.DASHING) {
            MapSurface mapSurface = previewDash(gbManager, dashDir, tempFutureLocation);
            return mapSurface != null ? mapSurface.getSurfaceNormal(tempFutureLocation) : getSurfaceNormal();
        } else {
            return getSurfaceNormal();
        }
    }

    public void forceWeaponShootingStop() {
        // Lets a release-fired shot go off first, then ends both shooting phases.
        if (weapon.releaseTrigger(gbManager, this, definitiveAimDirection)) {
            handleWeaponTriggered();
        }
        weapon.endShooting(gbManager);
        weapon.absolutelyEndShooting(gbManager);
    }

    public Weapon getWeapon() {
        return weapon;
    }

    public Weapon getOffHandWeapon() {
        // The slot not in use; both slots may hold the same weapon.
        return dualWielding.get(1-currentWielding);
    }

    public void enterVehicle(GBManager gbManager, Vehicle vehicle) {
        this.vehicle = vehicle;
    }

    public void exitVehicle(GBManager gbManager) {
        // The vehicle is notified before the reference is dropped.
        if (vehicle != null) {
            vehicle.exit(gbManager, this);
        }
        vehicle = null;
    }

    public boolean onVehicle(GBManager gbManager) {
        return vehicle != null;
    }

    public Vehicle getVehicle() {
        return vehicle;
    }

    public void confuseForDuration(float duration) {
        // Keeps the longer remaining confusion and sets the particle's lifetime to it, truncated
        // to whole ticks.
        confusedDuration = Math.max(confusedDuration, duration);
        if (confusionParticle == null) {
            confusionParticle = Particles.spawnAnimatedParticle(gbManager.foreground, getCenterReuse(tempCenter), (int) confusedDuration, "confusion_status", 24);
            confusionParticle.getAnimationSheet().setCurrentAnimationFollowupLoop("spawn", "default");
        } else {
            confusionParticle.setTime((int) confusedDuration);
        }
    }

    public boolean isDimensionHopping() {
        return dimensionHopping;
    }

    public void stopDimensionHopping() {
        dimensionHopping = false;
    }

    @Override
    public void getCaught() {
        // Being caught stops shooting, restores full speed, hides the previews through a zero
        // vector, and resets the charge.
        status = PlayerState.IMMOBILIZED;
        getAnimationSheet().setCurrentAnimation("struggling");
        this.weapon.endShooting(gbManager);
        this.weapon.absolutelyEndShooting(gbManager);
        gbManager.gameplaySpeedMultiplier = 1f;
        updateDashPreview(Vector2.Zero, Vector2.Zero);
        resetChargeDash();
    }

    @Override
    public void release(Vector2 releaseSpeed, Vector2 releaseGravity) {
        // Released speed is turned by the last struggle input: speed (0, 2) with input 1 gives
        // (-2, 2). Gravity is the given vector scaled by -0.1.
        status = PlayerState.FALLING;
        recoverFromBeingHidden = false;
        getAnimationSheet().setCurrentAnimation("falling");
        setSpeed(releaseSpeed.x - releaseSpeed.y * caughtXInput, releaseSpeed.y + releaseSpeed.x * caughtXInput);
        fallingGravity.set(releaseGravity).scl(-0.1f);

        updateDashPreview(Vector2.Zero, Vector2.Zero);
        resetChargeDash();
    }

    public void getSwallowed() {
        // Hidden players are not drawn, and the flag keeps isPrettyMuchStillAffectedBySomeShit
        // true until a dash lands or the player is released.
        recoverFromBeingHidden = true;
        exitVehicle(gbManager);
        status = PlayerState.HIDDEN;
    }

    public void restoreScaling(){
        setImgWH(16f, 16f);
    }

    public void getSuckedIn(Vector2 blackHoleCenter, float timeBeforeSwallow) {
        status = PlayerState.FALLING;
        getAnimationSheet().setCurrentAnimation("falling");
        this.setSpeed(0, 0);
        cinematicOverride = true;

        // Pull the player into the center while shrinking the image
        Timeline timeline = Timeline.createSequence()
                .beginParallel().
                        push(Tween.to(this, 3, timeBeforeSwallow).target(blackHoleCenter.x, blackHoleCenter.y)).
                        push(Tween.to(this, 5, timeBeforeSwallow).target(1, 1)).
                end().
                push(Tween.call(new UICallback() {
                    // At the end of the tween the cinematic stops and the player becomes hidden.
                    @Override
                    public void execute() {
                        cinematicOverride = false;
                        getSwallowed();
                    }
                }));

        // Runs through the gameplay tween system while shooting is forced to stop.
        gbManager.startGameplayTween(timeline);
        forceWeaponShootingStop();

    }

    public void unswallow(Vector2 blackHoleCenter) {
        // Only a living or immortal player comes back, dashing along the normalized position
        // vector of the given centre.
        if (getHealth() > 0f || GBJamGame.gameSave.gameProfile.immortality) {
            cinematicOverride = false;
            restoreScaling();
            startDash(gbManager, tempDirection.set(blackHoleCenter).nor());
        }
    }

    /**
     * Button B shoots, button A dashes.
     */
    protected boolean isShootingButtonDown() {
        return input.isDown(GBAction.B);
    }

    protected boolean isShootingButtonReleased() {
        return input.isReleased(GBAction.B);
    }

    protected boolean isDashButtonDown() {
        return input.isDown(GBAction.A);
    }

    protected boolean isDashButtonPressed() {
        return input.isPressed(GBAction.A);
    }

    protected boolean isMouseAiming() {
        // Mouse aiming needs a visible pointer, a mouse-controlled profile, and must not have been
        // turned off by disableMouseAiming.
        return GBJamGame.isMousePointerNeeded() && GBJamGame.gameSave.gameSettings.getCurrentMappingProfile().mouseControlled && mouseAimingAllowed;
    }

    protected boolean isDashToMouse() {
        return GBJamGame.isMousePointerNeeded() && GBJamGame.gameSave.gameSettings.getCurrentMappingProfile().dashToMouse;

    }

    public void disableMouseAiming() {
        mouseAimingAllowed = false;
    }

    protected boolean settingsAllowStrafing() {
        return GBJamGame.gameSave.gameSettings.getCurrentMappingProfile().strafing;
    }

    public boolean isRiftZapping() {
        return weapon instanceof RiftZapper && ((RiftZapper) weapon).isRiftDeployed();
    }

    public Vector2 getZapperAimDirection() {
        // When confused, returns a reversed copy and leaves the stored direction unchanged.
        return isConfused() ? riftZapperAimDirection.cpy().scl(-1) : riftZapperAimDirection;
    }

    public boolean isHappy() {
        return status == PlayerState.HAPPY;
    }

    public boolean isNotFalling() {
        return status != PlayerState.FALLING;
    }

    public boolean isNotLying() {
        return status != PlayerState.LYING;
    }

    public boolean isDeadForGood() {
        return deadForGood;
    }

    /**
     * Tells deRotateInputVector which screen-space setting applies to a vector.
     */
    private enum AimVectorType {
        MOVE, AIM, DASH_AIM
    }

    @Override
    public Vector2 getAimDirection() {
        return definitiveAimDirection;
    }

    @Override
    public Vector2 getMuzzlePosition() {
        // Returns the player's centre in the shared tempOutgoing vector.
        return getCenterReuse(tempOutgoing);
    }

    public int getMaxSuperDashTokens() {
        return 5;
    }

    /**
     * Picks the raw touch stick the dash follows, by the dash-aiming setting.
     */
    private Vector2 getTouchScreenRawDashAimVector() {
        return GBJamGame.gameSave.gameSettings.aimDashWithMovement ? JoyStickListener.veryRawInputVector : JoyStickListener.veryRawInputAimVector;
    }

    private boolean isUsingTouchscreen() {
        // Touch counts as active while either raw joystick vector is non-zero.
        return !JoyStickListener.veryRawInputVector.isZero() || !JoyStickListener.veryRawInputAimVector.isZero();
    }

    private boolean isTouchDashButtonDown() {
        // On touch, the shoot button doubles as the dash button when dashes are aimed with the aim
        // stick.
        return GBJamGame.gameSave.gameSettings.aimDashWithMovement ? isDashButtonDown() : isShootingButtonDown();
    }

    /**
     * HAPPY is the normal state on a surface; HIDDEN skips rendering; LYING waits for the player
     * to shake free.
     */
    public enum PlayerState {
        HAPPY, DASHING, IMMOBILIZED, FALLING, HIDDEN, LYING
    }
}

/*
 * Drives a penguin enemy that drifts around the game-area center and fires mirrored two-turret
 * bursts at the player. asMiniBoss adds a state machine, and onSpawn starts it in SpawnState,
 * which drops the penguin in from above and then switches the machine off. Once the machine is off
 * or absent, innerAct random-walks, pushes away from borders, and runs nested firerate, charge and
 * interval timers. Together these produce a burst of bulletCount shots before everything resets.
 * The aim vector targetDelta is shared by aiming, bullet directions, charge particles and turret
 * drawing. Damage below half health sets enraged, which changes walking strength, bullet type and
 * spread.
 */
package com.aa.gbjam5.logic.object.miniboss;

import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.Timeline;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenCallback;

import com.aa.gbjam5.GBJamGame;
import com.aa.gbjam5.dal.SoundLibrary;
import com.aa.gbjam5.dal.data.Difficulty;
import com.aa.gbjam5.logic.GBManager;
import com.aa.gbjam5.logic.Particles;
import com.aa.gbjam5.logic.WorldBounds;
import com.aa.gbjam5.logic.fsm.State;
import com.aa.gbjam5.logic.fsm.StateMachine;
import com.aa.gbjam5.logic.map.MapSurface;
import com.aa.gbjam5.logic.message.Event;
import com.aa.gbjam5.logic.object.BaseThingy;
import com.aa.gbjam5.logic.object.Player;
import com.aa.gbjam5.logic.object.attack.Bullet;
import com.aa.gbjam5.logic.object.shield.BubbleShield;
import com.aa.gbjam5.logic.object.training.Visual;
import com.aa.tonigdx.dal.AnimationsLoader;
import com.aa.tonigdx.dal.audio.SoundManager;
import com.aa.tonigdx.logic.Entity;
import com.aa.tonigdx.logic.Timer;
import com.aa.tonigdx.logic.animation.AnimationSheet;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;

/**
 * Flying Penguin
 * <p>
 * As miniboss: falls in from outside the arena, then fights normally.
 * Hovers around the center of the game area, charges and fires
 * bullet bursts at the player from its two turrets.
 * Below half health it loses its metal shield and becomes enraged.
 */
public class FlyingPenguin extends BaseThingy {

    private StateMachine<FlyingPenguin> fsm;
    private GBManager gbManager;

    /**
     * Set to the game-area center in onSpawn; innerAct reads it and gbManager, so onSpawn must run
     * before the first act.
     */
    private Vector2 home;

    private final float maxRotationSpeed = 8;//turret rotation in degrees
    /**
     * Gap between the shots inside one burst.
     */
    private final Timer intervall = new Timer(4, true);
    /**
     * shots fired in the current burst
     */
    private float intervallCount = 0;
    /**
     * One burst fires 11 shot pairs; each pair's half-angle goes linearly from startingAngle down
     * to endAngle.
     */
    private final float bulletCount = 11;
    private final float startingAngle = 28;
    private final float endAngle = 2;

    private final float bulletSpeed = 3;
    private final float mineSpeed = 6;


    private final float randomWalking = 0.055f;
    private final float randomWalkingEnraged = 0.1f;
    private final float evasionForce = 1.5f;
    /**
     * Negative, so each bullet nudges the penguin opposite to its shot.
     */
    private final float knockback = -0.08f;
    private final float playerApproach = 0.02f;
    private boolean enraged = false;
    /**
     * Makes the charge sound play once per charge phase; it is set again when a burst ends.
     */
    private boolean startCharging = true;

    private final Vector2 homeDelta = new Vector2();
    private final Vector2 tempCenter = new Vector2();

    /**
     * For spawning the charging particles
     */
    private final Timer tickTimer = new Timer(1, false);
    private final Vector2 tempCenter2 = new Vector2();
    /**
     * Aim direction, starting straight down; only rotateTowardsPlayer turns it, so the turrets
     * sweep instead of snapping.
     */
    private final Vector2 targetDelta = new Vector2(0, -1);
    /**
     * Scratch vector: during charging it holds the particle spawn point 8 units ahead, and in
     * innerRender the perpendicular used to separate the two turrets.
     */
    private final Vector2 targetNormal = new Vector2();

    private final AnimationSheet turretFanta;
    private final Timer firerate;
    private final float chargeDuration;
    private final float burstDelay;
    private final Timer charge;

    public FlyingPenguin() {
        super(8, 32);
        updateFanta("pinguin", 16, 1);
        turretFanta = AnimationsLoader.getInstance().getAnimationSheetInstance("pinguin_turret");
        canShowHealthbar = false;

        hurtSound = SoundLibrary.ENEMY_HIT;
        dieSound = SoundLibrary.ENEMY_EXPLODE;

        setTeam(2);
        setMaxHealthFull(GBJamGame.byDifficulty(50, 70, 70));

        setFx(0.98f);
        setFy(0.98f);

        float shieldRefillTime;

        // Normal difficulty waits longer between bursts, charges longer and pauses longer after
        // the first shot. Every other difficulty uses the faster values and an 8 times quicker
        // shield refill.
        if (GBJamGame.gameSave.gameProfile.difficulty == Difficulty.Normal) {
            shieldRefillTime = 240;
            firerate = new Timer(240, false);

            chargeDuration = 40;
            burstDelay = 40;
        } else {
            firerate = new Timer(120, false);
            shieldRefillTime = 30;

            chargeDuration = 30;
            burstDelay = 16;
        }
        // Created after the branch because chargeDuration is only assigned inside it.
        charge = new Timer(chargeDuration, false);

        BubbleShield bubbleShield = new BubbleShield(this, shieldRefillTime);
        this.shield = bubbleShield;
        bubbleShield.restoreSound = SoundLibrary.PENGUIN_RESTORE_SHIELD;

        // asMiniBoss overrides this with 3; the plain constructor leaves fsm null, so innerAct
        // goes straight to normal behaviour.
        spawnCategory = 4;
    }

    public static FlyingPenguin asMiniBoss() {
        FlyingPenguin flyingPenguin = new FlyingPenguin();
        flyingPenguin.spawnCategory = 3;
        flyingPenguin.fsm = new StateMachine<>(flyingPenguin);
        return flyingPenguin;
    }

    @Override
    public void onSpawn(GBManager gManager) {
        super.onSpawn(gManager);
        gbManager = gManager;
        home = gManager.getCenterOfGameArea();

        // Only the miniboss variant has a state machine to start.
        if (fsm != null) {
            fsm.changeState(gManager, new SpawnState());
        }
    }

    @Override
    public void innerAct(GBManager gManager, float dt) {
        super.innerAct(gManager, dt);

        turretFanta.act(dt);

        if (fsm != null && fsm.isActive()) {
            fsm.act(gManager);
        } else {

            //act normal enemy style
            float rStr = enraged ? randomWalkingEnraged : randomWalking;
            Vector2 center = getCenterReuse(tempCenter);
            // The direction to home is turned by a random angle of up to 360 degrees, so the push
            // of length rStr points in a random direction.
            homeDelta.set(home).sub(center).rotateDeg(gbManager.gRand().random(360));
            addSpeed(homeDelta.setLength(rStr), dt);

            WorldBounds worldBounds = gManager.getWorldBounds();
            // Within 18 units of a border, a constant push of 0.07 per dt steers back inward on
            // that axis.
            if (center.x > worldBounds.getRightBorder() - 18) {
                addSpeed(-0.07f * dt, 0);
            } else if (center.x < worldBounds.getLeftBorder() + 18) {
                addSpeed(0.07f * dt, 0);
            }

            if (center.y > worldBounds.getTopBorder() - 18) {
                addSpeed(0, -0.07f * dt);
            } else if (center.y < worldBounds.getBottomBorder() + 18) {
                addSpeed(0, 0.07f * dt);
            }

            Player pl = gManager.findPlayer();

            // Each nested timer only advances once the outer one has fired: firerate, then charge,
            // then intervall. A burst therefore needs a full wait and a full charge first, and
            // firerate keeps advancing even with no player.
            if (firerate.advanceAndCheckTimer(dt) && pl != null) {
                if (charge.advanceAndCheckTimer(dt)) {
                    if (intervall.advanceAndCheckTimer(dt)) {

                        // Example: shot 0 gives 28 degrees, shot 5 gives 28 - 0.5 * 26 = 15, and
                        // shot 10 gives 2.
                        float deltaAngle = startingAngle - (intervallCount / (bulletCount - 1)) * (startingAngle - endAngle);
                        float deltaAngle2 = enraged ? 15f : 0f;
                        float deltaSpeed;

                        Bullet.BulletType bt = Bullet.BulletType.ENEMY_HYPER_SPEAR;

                        // The first shot of a burst is a hyper spear at mineSpeed; later shots are
                        // small bullets at bulletSpeed, or hyper mines at mineSpeed when enraged.
                        if (intervallCount > 0) {
                            if (enraged) {
                                bt = Bullet.BulletType.ENEMY_HYPER_MINE;
                                deltaSpeed = mineSpeed;
                            } else {
                                bt = Bullet.BulletType.ENEMY_SMALL;
                                deltaSpeed = bulletSpeed;
                            }
                        } else {
                            deltaSpeed = mineSpeed;
                        }

                        // i takes only -1 and 1, giving two mirrored bullets at plus and minus
                        // deltaAngle around the aim, plus up to 15 degrees of random spread when
                        // enraged.
                        for (int i = -1; i <= 1; i += 2) {
                            Entity bullet = Bullet.createBullet(bt, this);
                            Vector2 newBulletAngle = targetDelta.cpy().rotateDeg(i * deltaAngle + gbManager.gRand().random(-deltaAngle2, deltaAngle2));
                            bullet.setSpeed(newBulletAngle.setLength(deltaSpeed));
                            // The bullet starts at the penguin's center plus its own velocity
                            // vector, so faster bullets spawn farther out.
                            bullet.setCenter(center.x + newBulletAngle.x, center.y + newBulletAngle.y);
                            gManager.spawnEntity(bullet);
                            addSpeed(newBulletAngle.nor().scl(knockback));
                        }
                        SoundManager.play(SoundLibrary.ENEMY_SHOOT);

                        intervallCount += 1;
                        // After the 11th pair, all timers reset, charging is re-armed and the
                        // shield may restore again.
                        if (intervallCount >= bulletCount) {
                            firerate.resetTimer();
                            charge.resetTimer();
                            startCharging = true;
                            intervallCount = 0;
                            shield.allowRestore(gbManager);
                            turretFanta.setCurrentAnimation("default");
                        } else {
                            intervall.resetTimer();
                            if (!enraged && intervallCount == 1) {//longer pause after the first shot
                                // Starting the interval below zero makes the second shot wait
                                // burstDelay longer than the usual gap.
                                intervall.setTimer(-burstDelay);
                            }
                            turretFanta.setCurrentAnimation("firing");
                        }
                    }
                } else {
                    // Charge phase: the turrets turn at a third of full speed and the penguin
                    // creeps along the aim. Particles spawn ahead with a unit-length direction.
                    turretFanta.setCurrentAnimation("charging");
                    if (startCharging) {
                        startCharging = false;
                        if (enraged) {
                            SoundManager.play(SoundLibrary.PENGUIN_CHARGE_ATTACK_V2);
                        } else {
                            SoundManager.play(SoundLibrary.PENGUIN_CHARGE_ATTACK);
                        }
                    }
                    rotateTowardsPlayer(pl, center, dt * maxRotationSpeed / 3f);
                    addSpeed(targetDelta.nor().scl(playerApproach), dt);
                    targetNormal.set(targetDelta).setLength(8).add(center);
                    if (tickTimer.advanceAndCheckTimer(dt)) {
                        tickTimer.reduceTimerOnce();
                        Particles.spawnChargeParticle(gManager, targetNormal, targetDelta.setLength(1));
                    }
                }
            } else {
                // Between bursts the turrets track the player at full turn rate.
                if (pl != null) {
                    rotateTowardsPlayer(pl, center, dt * maxRotationSpeed);
                } else {
                    turretFanta.setCurrentAnimation("default");
                }
            }
        }
    }

    /**
     * Turns the aim toward the player by the signed angle between them, clamped to speed degrees.
     * Example: player 30 degrees away with speed 8 turns the aim by 8.
     */
    private void rotateTowardsPlayer(Player pl, Vector2 center, float speed) {
        pl.getCenterReuse(tempCenter2).sub(center);
        float angle = targetDelta.angle(tempCenter2);
        float maxRotation = speed;
        targetDelta.rotateDeg(MathUtils.clamp(angle, -maxRotation, maxRotation));
    }

    @Override
    public void die(GBManager gManager) {
        super.die(gManager);

        for (int i = 0; i < 3; i++) {
            Particles.enemyExplode(gManager, this, 4, "default", i * 4);
        }

        for (int i = 0; i < 2; i++) {
            Particles.spawnPinguinParticle(gManager, tempCenter, 99);
        }

        // The death sprite is tossed upward with spin and a 0.05 downward pull, and lives for 420.
        Visual v = new Visual("pinguin_death");
        v.setRotationSpeed(2f);
        v.setCenter(getCenter());
        v.setSpeed(new Vector2(0, 2));
        v.setGy(-0.05f);
        v.setTimeToLive(420);
        gManager.spawnEntity(v);

        // The scream plays after a 30 pause through a gameplay tween rather than immediately.
        gManager.startGameplayTween(
                Timeline.createSequence()
                        .pushPause(30)
                        .push(Tween.call(new TweenCallback() {
                            @Override
                            public void onEvent(int type, BaseTween<?> source) {
                                SoundManager.play(SoundLibrary.PENGUIN_DEATH_SCREAM);
                            }
                        }))
        );

        // Sent whether or not this penguin was created through asMiniBoss.
        gManager.sendEvent(Event.MINI_BOSS_DEFEAT, this);
    }

    @Override
    public void damage(GBManager gManager, BaseThingy source, float dmg) {
        super.damage(gManager, source, dmg);
        // Enrage happens once, the first time health drops below half. Example: max 70 triggers
        // below 35.
        if (!enraged && getHealth() < getMaxHealth() / 2f) {
            loseMetalShield(gbManager);
        }
    }

    public void loseMetalShield(GBManager gManager) {
        enraged = true;
        Particles.spawnPinguinParticle(gManager, tempCenter, 98);
        getAnimationSheet().setCurrentAnimation("vulnerable");
        SoundManager.play(SoundLibrary.PENGUIN_ENRAGE);

        // Pushes the penguin toward the arena center. A zero offset falls back to (1,0) so
        // setLength has a direction.
        Vector2 angle = gManager.getCenterOfGameArea()
                .sub(getCenter());

        if(angle.isZero()){
            angle.set(1,0);
        }
        addSpeed(angle.setLength(1.5f));
    }


    @Override
    public void innerRender(Batch batch) {
        TextureRegion mis = turretFanta.getCurrentFrame();

        // Normalised here so the turret offsets below are exactly 4 and 2 units.
        targetDelta.nor();
        targetNormal.set(targetDelta).rotate90(0);

        float turnAngle = (startingAngle - (intervallCount / (bulletCount - 1)) * (startingAngle - endAngle)) / 2f;//NOT INTERPOLATED
        float renderOffset1 = 4;
        float renderOffset2 = 2;

        // One turret is drawn before the body and one after, so one appears behind and one in
        // front. They sit on opposite sides of the aim, each tilted by half the current burst
        // angle in mirrored directions.
        batch.draw(mis, getX() - 8 + targetDelta.x * renderOffset1 + targetNormal.x * renderOffset2, getY() - 8 + targetDelta.y * renderOffset1 + targetNormal.y * renderOffset2, 8, 8, 16, 16, 1, 1, targetDelta.angleDeg() + turnAngle);
        super.innerRender(batch);
        batch.draw(mis, getX() - 8 + targetDelta.x * renderOffset1 - targetNormal.x * renderOffset2, getY() - 8 + targetDelta.y * renderOffset1 - targetNormal.y * renderOffset2, 8, 8, 16, 16, 1, 1, targetDelta.angleDeg() - turnAngle);
    }


    /**
     * Drops the miniboss in from above, marks its arrival with leaves, then hands control back to
     * innerAct.
     */
    class SpawnState extends State<FlyingPenguin> {
        boolean stillOutside = true;
        private Timer timer = new Timer(30, false);

        @Override
        public void startState(GBManager gbManager, FlyingPenguin e) {
            // Starts near x 0 at y 40, held outside by 30, moving down at 5 with a 0.05 pull along
            // +Y against that fall.
            e.setCenter(gbManager.gRand().random(-20, 20), 40);
            e.keepOutside(gbManager, 30);
            e.setSpeed(0.1f, -5);
            e.setGravity(Vector2.Y, 0.05f);
        }

        @Override
        public State<FlyingPenguin> actState(GBManager gbManager, FlyingPenguin e) {
            if (stillOutside) {
                // Fires once, when the body first comes inside the bounds by its radius; leaves
                // burst from the closest surface.
                if (!e.outsideBounds(gbManager, -getRadius())) {
                    stillOutside = false;
                    MapSurface surface = e.closestSurface(gbManager);
                    Vector2 direction = surface.getSurfaceNormal(getCenter());
                    Particles.spawnLeafParticles(gbManager, surface.positionOnSurface(getCenter(), 0), direction, 5, gbManager.getLoadedWorldData().isJungle());
                    SoundManager.play(SoundLibrary.BREAK_WALL_LEAVES);
                }

            }
            // After 30, the machine is switched off so innerAct takes over; returning null keeps
            // this state until then.
            if (timer.advanceAndCheckTimer(gbManager.deltatime)) {
                fsm.setActive(false);
                setGravityZero();
            }
            return null;
        }

        @Override
        public void endState(GBManager gbManager, FlyingPenguin e) {
            // Also cleared here so gravity never outlives the state if it is ended from outside.
            setGravityZero();
        }
    }
}

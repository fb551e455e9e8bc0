/*
 * DoomFist is a miniboss whose behaviour runs through a StateMachine, and nested State classes
 * hand control to one another. It spawns outside the map and flies toward the player's dash impact
 * point, fires finger-gun missile bursts, and then hands control to a juggler. The juggler picks a
 * charged dash, either straight into a wall or a bluff that turns into a triple slam, and every
 * path leads back to the finger attack. The outer fields vulnerable, xOffset and yOffset are
 * shared state that the states toggle, and they gate damage and rendering. onSpawn must run before
 * the first act, because it builds the state machine that innerAct drives.
 */
package com.aa.gbjam5.logic.object.miniboss;

import com.aa.gbjam5.GBJamGame;
import com.aa.gbjam5.dal.SoundLibrary;
import com.aa.gbjam5.logic.GBManager;
import com.aa.gbjam5.logic.Particles;
import com.aa.gbjam5.logic.fsm.IdleState;
import com.aa.gbjam5.logic.fsm.JuggleState;
import com.aa.gbjam5.logic.fsm.State;
import com.aa.gbjam5.logic.fsm.StateMachine;
import com.aa.gbjam5.logic.fsm.TimedState;
import com.aa.gbjam5.logic.map.MapSurface;
import com.aa.gbjam5.logic.message.Event;
import com.aa.gbjam5.logic.object.BaseThingy;
import com.aa.gbjam5.logic.object.Player;
import com.aa.gbjam5.logic.object.SurfaceWalker;
import com.aa.gbjam5.logic.object.attack.Bullet;
import com.aa.gbjam5.logic.object.attack.HeavyDamage;
import com.aa.gbjam5.logic.object.attack.Melee;
import com.aa.gbjam5.logic.object.attack.Shockwave;
import com.aa.gbjam5.logic.object.training.Visual;
import com.aa.gbjam5.logic.object.weapon.module.KnockbackModule;
import com.aa.gbjam5.logic.object.weapon.shooting.SimpleBurst;
import com.aa.gbjam5.logic.object.weapon.shooting.SimpleShooting;
import com.aa.gbjam5.logic.util.FancyMath;
import com.aa.tonigdx.dal.audio.SoundManager;
import com.aa.tonigdx.logic.Entity;
import com.aa.tonigdx.logic.Timer;
import com.aa.tonigdx.logic.particle.SimpleParticle;
import com.aa.tonigdx.logic.pattern.PatternJuggler;
import com.aa.tonigdx.maths.Collision;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;

/**
 * Heavy miniboss fist that is only damageable while a state sets vulnerable, and that outlives its
 * health until its dying sequence sets realDead.
 */
public class DoomFist extends BaseThingy implements HeavyDamage {
    /**
     * Scratch vector shared by the attack states and the shockwave trail, so its contents are only
     * valid until the next of those uses it.
     */
    private final Vector2 temp = new Vector2();
    private StateMachine<DoomFist> fsm;
    private final State<DoomFist> FINGER_ATTACK;
    private final State<DoomFist> ATTACK;
    private final State<DoomFist> ATTACK_TRIPLE;
    /**
     * Not final because the juggle state needs the manager's random source, which is only
     * available in onSpawn.
     */
    private State<DoomFist> JUGGLE;
    private final State<DoomFist> DYING;
    /**
     * Set true only by FingerGuns and RecoveryState and cleared by their endState and by
     * ChargeState.startState, so the fist can be hurt only after a dash or while shooting.
     */
    private boolean vulnerable;
    /**
     * Render-only shake offsets written by ChargeState and DyingState and applied temporarily in
     * innerRender.
     */
    private float xOffset;
    private float yOffset;
    /**
     * Set by DyingState when its timer ends; until then isAlive stays true even at zero health.
     */
    private boolean realDead;

    /**
     * States without references to manager data are built here once and reused, so their fields
     * must be reset in their start methods rather than in constructors.
     */
    public DoomFist() {
        super(8, 32);
        updateFanta("doomfist", 32, 9);
        canShowHealthbar = false;
        setMaxHealthFull(GBJamGame.byDifficulty(80, 90, 100));
        hurtSound = SoundLibrary.ENEMY_HIT;
        dieSound = SoundLibrary.ENEMY_EXPLODE;
        FINGER_ATTACK = new FingerGuns();
        ATTACK = new ChargeState(120, new SimpleAttack());
        ATTACK_TRIPLE = new ChargeState(120, new BluffAttack());
        DYING = new DyingState();
    }

    /**
     * Builds the juggler and the state machine, then enters SpawnState; innerAct called before
     * this would dereference a null fsm.
     */
    @Override
    public void onSpawn(final GBManager manager) {
        super.onSpawn(manager);
        setSpeed(Vector2.Zero);

        PatternJuggler juggler = new PatternJuggler<>(manager.gRand().random);
        juggler.addPattern(ATTACK, 0, 3, 1, 0);
        juggler.addPattern(ATTACK_TRIPLE, 1, 4, 2);

        JUGGLE = new JuggleState<>(0, juggler);

        // The juggle state is chosen by FingerGuns when its burst ends, so JUGGLE must exist
        // before the state machine can reach it.
        fsm = new StateMachine<>(this);
        fsm.changeState(manager, new SpawnState());
    }

    @Override
    public boolean isDamageAble() {
        return super.isDamageAble() && vulnerable;
    }

    /**
     * Runs the current state each frame, then forces DYING once health is gone; the check against
     * the current state keeps it from re-entering DYING every frame.
     */
    @Override
    protected void innerAct(final GBManager manager, final float delta) {
        super.innerAct(manager, delta);
        fsm.act(manager);
        if (getHealth() <= 0 && fsm.getCurrent() != DYING) {
            fsm.changeState(manager, DYING);
        }
    }

    /**
     * Ending the current state runs its endState cleanup, which for DyingState spawns the large
     * explosion visual, before the defeat event is sent.
     */
    @Override
    public void die(GBManager manager) {
        super.die(manager);
        fsm.endCurrentState(manager);
        manager.sendEvent(Event.MINI_BOSS_DEFEAT, this);
        Particles.enemyExplode(manager, this);
    }

    /**
     * Projects the fist's center onto the surface so wall particles spawn at the impact point,
     * facing along that point's surface normal.
     */
    private void fancyParticlesWhenHittingWall(GBManager manager, MapSurface surface) {
        Vector2 center = getCenter();
        surface.positionOnSurface(center, 0);
        Particles.spawnWallPreviewParticles(manager, center, surface.getSurfaceNormal(center));
        manager.getScreenShake().shakeScreen(4);
    }

    /**
     * Spawns one shockwave per direction, so spawnShockWaves(manager, 3, 1) creates waves at
     * speeds 3 and -3, each removed at its first wave collision.
     */
    private void spawnShockWaves(GBManager manager, float speed, int shotCount) {
        SoundManager.play(SoundLibrary.FIST_IMPACT);
        for (float value : new float[]{speed, -speed}) {
            FistShockwave shockwave = new FistShockwave(this, value, 6, shotCount);
            shockwave.setCenter(getCenter());
            // Only the positive-speed wave gets the "alt" animation, so the two trails look
            // different.
            if (value > 0) {
                shockwave.style = "alt";
            }
            manager.spawnEntity(shockwave);
        }
    }

    /**
     * Shifts the position by the shake offset just for drawing and undoes it afterwards, so
     * collision and movement never see the shake.
     */
    @Override
    public void innerRender(Batch batch) {
        addPosition(xOffset, yOffset);
        super.innerRender(batch);
        addPosition(-xOffset, -yOffset);
    }

    /**
     * Once realDead is set this reduces to super.isAlive(), so the fist is kept during the whole
     * dying sequence and no longer than that.
     */
    @Override
    public boolean isAlive() {
        return super.isAlive() || !realDead;
    }

    /**
     * Entry flight: the fist starts mirrored outside the map, flies toward a target at speed 4,
     * plays a wall-break impact once as it enters the bounds, and stops within fakeoutDist before
     * idling into the finger attack.
     */
    private class SpawnState extends State<DoomFist> {
        final Vector2 target = new Vector2();
        boolean outside;
        float fakeoutDist = 42;

        @Override
        public void startState(GBManager manager, DoomFist object) {
            // Fallback target (100, 100) snapped to the closest surface point, used only when no
            // player is found.
            target.set(100, 100);
            object.closestSurfacePoint(manager, target);

            Player player = manager.findPlayer();
            if (player != null) {
                target.set(player.dashImpactLocation(manager));
            }

            // Placing the fist at the negated target and aligning it with an offset of -50 starts
            // it outside the bounds, which the outside flag relies on.
            object.setCenter(-target.x, -target.y);
            object.alignToClosestSurface(manager, -50);
            outside = true;
        }

        @Override
        public State<DoomFist> actState(GBManager manager, DoomFist object) {
            // The outside flag makes the impact effects fire once, on the first frame the fist is
            // inside the bounds.
            if (outside && !object.outsideBounds(manager)) {
                outside = false;

                Vector2 speed = object.getSpeed();
                manager.getScreenShake().shakeScreen(10);
                // Knockback scales the current velocity by 20, so a speed of (4, 0) pushes the
                // camera by (80, 0).
                manager.getScreenShake().directionalKnockback(speed.x * 20, speed.y * 20);
                Particles.spawnBurstWallParticles(manager, object.getCenter(), speed);
                SoundManager.play(manager.getLoadedWorldData().wallBreakSound());
                manager.getScreenShake().cameraImpulse(-15);
            }

            // Recomputed every frame, so the fist keeps homing on a fixed target even if its path
            // is disturbed.
            Vector2 dir = target.cpy().sub(object.getCenter());
            setRotation(dir.angleDeg() - 90);
            // Stops short of the target by 42 units instead of arriving exactly, then waits 55
            // timer units before the finger attack.
            if (dir.len() < fakeoutDist) {
                object.setSpeed(0, 0);
                return new IdleState<>(55, FINGER_ATTACK);
            } else {
                object.setSpeed(dir.nor(), 4f);
            }

            return null;
        }

        @Override
        public void endState(GBManager manager, DoomFist object) {

        }
    }

    /**
     * Wave that reverses direction when it meets another FistShockwave and is removed after
     * maxCollisions meetings; it leaves Melee trail hitboxes as it travels.
     */
    private class FistShockwave extends Shockwave {
        /**
         * Cooldown after a reversal; without it two overlapping waves would reverse again on the
         * next frames while still within collisionDist.
         */
        private final Timer reverseCooldown = new Timer(10, false);
        private final float collisionDist = 6;
        private final int maxCollisions;
        private int currentCollisionCount;
        private String style = "default";

        public FistShockwave(BaseThingy thingy, float speed, float thickness, int maxCollisions) {
            super(thingy, thingy, speed, 600, thickness);
            this.maxCollisions = maxCollisions;
        }

        @Override
        protected void innerAct(GBManager manager, float delta) {
            super.innerAct(manager, delta);
            reverseCooldown.advanceAndCheckTimer(delta);
        }

        @Override
        public void interactWith(Entity other, Collision c, GBManager manager) {
            super.interactWith(other, c, manager);

            // Both waves are reversed and have their cooldowns reset together, so the mirrored
            // interactWith call from the other wave in the same meeting hits the same cooldown.
            if (reverseCooldown.checkTimer() && other instanceof FistShockwave) {
                float dst = other.getCenter().dst(getCenter());
                if (dst < collisionDist) {
                    ((FistShockwave) other).handleWaveCollision();
                    handleWaveCollision();
                }
            }
        }

        /**
         * Flips the move direction and counts the meeting; a negative health removes the wave, so
         * with maxCollisions 3 it survives two bounces and ends on the third.
         */
        private void handleWaveCollision() {
            multiplyMoveSpeed(-1);
            reverseCooldown.resetTimer();
            currentCollisionCount++;
            if (currentCollisionCount >= maxCollisions) {
                setHealth(-1);
            }
        }

        /**
         * Each trail segment is a Melee hitbox bound to the fist, placed at the wave's center and
         * aligned to the wave's surface, and uses the style picked in spawnShockWaves.
         */
        @Override
        public void spawnTrail(GBManager manager) {
            Melee melee = new Melee(getSource(), "fist_shockwave", 20, 16, 1);
            melee.updateFanta("fist_shockwave", 16, 4);
            melee.setRegularAnimation(style);
            melee.setSoulbound(getSource());

            melee.setCenter(getCenterReuse(DoomFist.this.temp));
            SurfaceWalker.alignToSurface(melee, getAttachedSurface());
            manager.spawnEntity(melee);
        }
    }

    /**
     * Death sequence lasting 180 timer units: random small explosions every 15 units and a body
     * shake that grows as time runs out, after which realDead lets the entity be removed.
     */
    private class DyingState extends TimedState<DoomFist> {
        private final Timer explosions = new Timer(15, false);
        private final Timer tickTimer = new Timer(1, false);

        public DyingState() {
            super(180);
        }

        @Override
        public void initState(GBManager manager, DoomFist object) {
            // Bullets pass through the fist while it dies, since it can no longer be damaged
            // meaningfully.
            object.setSolidForBullets(false);
            object.getAnimationSheet().setCurrentAnimation("dying");
            SoundManager.play(SoundLibrary.FIST_DEATH);
        }

        @Override
        public State<DoomFist> actState(GBManager manager, DoomFist object) {
            if (explosions.advanceAndCheckTimer(manager.deltatime)) {
                explosions.resetTimer();
                // These locals shadow the outer xOffset and yOffset only inside this block; they
                // offset the particle by up to 12 units, while the assignments below set the
                // fist's render shake.
                int xOffset = MathUtils.random(-12, 12);
                int yOffset = MathUtils.random(-12, 12);
                SimpleParticle particle = Particles.createExplosion(manager, object, 1, "default");
                particle.setX(particle.getX() + xOffset);
                particle.setY(particle.getY() + yOffset);
                SoundManager.play(SoundLibrary.BOSS_SMALL_EXPLOSION);
            }

            if (tickTimer.advanceAndCheckTimer(manager.deltatime)) {
                // Subtracting one period keeps the tick firing once per elapsed unit instead of on
                // every frame after the first.
                tickTimer.reduceTimerOnce();
                // The amplitude grows linearly with elapsed time, so with half the time left the
                // shake is ±3.5 and at the end it reaches ±7.
                float maxShake = getTimer().getPercentOfTimeLeft();
                maxShake = (1 - maxShake) * 7;
                xOffset = MathUtils.random(-maxShake, maxShake);
                yOffset = MathUtils.random(-maxShake, maxShake);
            }

            return super.actState(manager, object);
        }

        @Override
        public State<DoomFist> timerOver(GBManager manager, DoomFist object) {
            // Returning null leaves the machine in this state; realDead makes isAlive false, and
            // endState's explosion runs whenever the state is ended, including through die.
            realDead = true;
            return null;
        }

        @Override
        public void endState(GBManager manager, DoomFist object) {
            Entity explosion = new Visual("bot_explosion", "only_large");
            explosion.setCenter(object.getCenter());
            manager.spawnEntity(explosion);
        }
    }

    /**
     * Shooting phase: the fist aims at the player during a 60-unit windup, then fires a missile
     * burst from its fingertip, and hands over to JUGGLE once the burst is finished; it stays
     * vulnerable throughout.
     */
    private class FingerGuns extends State<DoomFist> {
        private Timer windupTimer = new Timer(60, false);
        private final Vector2 position = new Vector2();
        private final Vector2 direction = new Vector2();
        private SimpleBurst missileBurst;

        public FingerGuns() {
            SimpleShooting missile = new SimpleShooting(54, 0.5f, Bullet.BulletType.ENEMY_CHASE);
            missile.setSoulbound(true);
            // Burst size depends on difficulty, 5, 10 or 15 shots, and each shot knocks the fist
            // back positionally.
            missileBurst = new SimpleBurst(GBJamGame.byDifficulty(5, 10, 15), 4, missile);
            missileBurst.addBurstModule(new KnockbackModule(DoomFist.this, 2).setPositionalKnockback(true));
        }

        @Override
        public void startState(GBManager manager, DoomFist object) {
            windupTimer.resetTimer();
            object.getAnimationSheet().setCurrentAnimation("finger");
            missileBurst.reset(manager);
            vulnerable = true;
            pointAtPlayer(manager);
        }

        @Override
        public State<DoomFist> actState(GBManager manager, DoomFist object) {
            // After the windup the aim is no longer updated, so the whole burst follows the
            // direction from the last windup frame.
            if (windupTimer.advanceAndCheckTimer(manager.deltatime)) {
                if (!missileBurst.isStillShooting()) {
                    return JUGGLE;
                } else {
                    Vector2 up = upVector();
                    Vector2 center = getCenterReuse(position);
                    // Moves the muzzle from the center by 17 and -4 relative to the fist's up
                    // vector, so missiles leave from the finger rather than the middle.
                    FancyMath.karthesianAdd(center, up, 17, -4);
                    missileBurst.shootBurstFollow(manager, object, center, direction);
                }
            } else {
                pointAtPlayer(manager);
            }

            // Keeps the fist inside the map while knockback from the shots pushes it around.
            keepInside(manager);
            return null;
        }

        /**
         * Turns direction into the vector from the fist to the player and rotates the sprite to
         * face along it, using the same minus-90-degree convention as the other aiming code.
         */
        private void pointAtPlayer(GBManager manager) {
            Entity player = manager.findPlayer();
            if (player != null) {
                player.getCenterReuse(direction);
            }
            direction.sub(getCenter());
            setRotation(direction.angleDeg() - 90);
        }

        @Override
        public void endState(GBManager manager, DoomFist object) {
            object.getAnimationSheet().setCurrentAnimation("default");
            vulnerable = false;
        }
    }

    /**
     * Post-impact state: the fist drifts off the wall along the surface normal at 0.15 units per
     * time unit while vulnerable, then returns to the finger attack.
     */
    private class RecoveryState extends TimedState<DoomFist> {
        private MapSurface closestSurface ;
        private final float recoverSpeed = 0.15f;

        public RecoveryState(float time) {
            super(time);
        }

        @Override
        public void initState(GBManager manager, DoomFist object) {
            // The surface is captured once at the start, so the drift direction follows that
            // surface even after the fist moves away from it.
            closestSurface = object.closestSurface(manager);
            vulnerable = true;
            object.getAnimationSheet().setCurrentAnimation("vulnerable");
        }

        @Override
        public State<DoomFist> actState(GBManager manager, DoomFist object) {
            Vector2 forward = closestSurface.getSurfaceNormal(object.getCenter()).cpy().scl(recoverSpeed);
            object.addPosition(forward, manager.deltatime);
            return super.actState(manager, object);
        }

        @Override
        public State<DoomFist> timerOver(GBManager manager, DoomFist object) {
            return FINGER_ATTACK;
        }

        @Override
        public void endState(GBManager manager, DoomFist object) {
            vulnerable = false;
            object.getAnimationSheet().setCurrentAnimation("default");
        }
    }

    /**
     * Straight dash: the fist backs away from the player at first, accelerates toward them, and on
     * reaching the outside of a surface slams it, spawns single-hit shockwaves and enters a
     * 180-unit recovery.
     */
    private class SimpleAttack extends State<DoomFist> {
        private float flySpeed;
        private final Vector2 targetDir = new Vector2();
        /**
         * Starting negative gives a wind-up: at 0.5 per unit the speed goes from -3 to 0 after 6
         * units and reaches the cap of 4 after 14.
         */
        private final float initialFlySpeed = -3f;
        private final float flyAccel = 0.5f;
        private final float maxFlySpeed = 4f;
        /**
         * Wall checks start only after 15 units, so the fist does not count the wall it started
         * against as an impact.
         */
        private final Timer armedTimer = new Timer(15, false);
        private final RecoveryState recoveryState = new RecoveryState(180);

        @Override
        public void startState(GBManager manager, DoomFist object) {
            flySpeed = initialFlySpeed;
            armedTimer.resetTimer();
            Entity player = manager.findPlayer();
            if (player != null) {
                player.getCenterReuse(targetDir);
            }
            // The direction is fixed at dash start, so the player can dodge by moving after the
            // charge.
            targetDir.sub(object.getCenter()).nor();
            object.setSpeed(temp.set(targetDir).scl(flySpeed));
            SoundManager.play(SoundLibrary.FIST_DASH);
            object.getAnimationSheet().setCurrentAnimation("attack");
            object.setContactDamage(2);
        }

        @Override
        public State<DoomFist> actState(GBManager manager, DoomFist object) {
            flySpeed += manager.deltatime * flyAccel;
            if (flySpeed > maxFlySpeed) {
                flySpeed = maxFlySpeed;
            }
            object.setSpeed(temp.set(targetDir).scl(flySpeed));

            if (armedTimer.advanceAndCheckTimer(manager.deltatime)) {
                MapSurface surface = object.outsideSurface(manager);
                if (surface != null) {
                    fancyParticlesWhenHittingWall(manager, surface);
                    // temp still holds this frame's velocity, so the camera is pushed along the
                    // direction of the dash.
                    manager.getScreenShake().directionalKnockback(temp.x * 3, temp.y * 3);
                    object.spawnShockWaves(manager, 3, 1);
                    return recoveryState;
                }
            }
            return null;
        }

        @Override
        public void endState(GBManager manager, DoomFist object) {
            object.setSpeed(Vector2.Zero);
            object.getAnimationSheet().setCurrentAnimation("default");
            object.setContactDamage(0);
        }
    }


    /**
     * Pause after the triple slam that leads into a longer 240-unit recovery than the single
     * dash's.
     */
    private class StuckState extends TimedState<DoomFist> {
        private final RecoveryState recoveryState = new RecoveryState(240);

        public StuckState(float time) {
            super(time);
        }

        @Override
        public void initState(GBManager manager, DoomFist object) {
        }

        @Override
        public State<DoomFist> timerOver(GBManager manager, DoomFist object) {
            return recoveryState;
        }

        @Override
        public void endState(GBManager manager, DoomFist object) {
        }
    }

    /**
     * Triple slam against the closest surface: the fist alternately backs off slowly until it is
     * radius plus 18 away, then rams at speed 4 until it is within radius, and on the third impact
     * it spawns shockwaves that last three meetings and gets stuck.
     */
    private class TripleAttack extends State<DoomFist> {
        private int attackCounter;
        private boolean attacking;
        private MapSurface closestSurface;

        private final int totalAttacks = 3;
        private final float fastSpeed = 4f;
        private final float slowSpeed = 2f;
        private final float backupDistance = 18f;
        private final StuckState stuckState = new StuckState(120);

        @Override
        public void startState(GBManager manager, DoomFist object) {
            attackCounter = 0;
            // The surface is fixed for the whole attack, so every slam hits the wall the fist was
            // nearest when the attack started.
            closestSurface = object.closestSurface(manager);
        }

        @Override
        public State<DoomFist> actState(GBManager manager, DoomFist object) {
            // Contact damage applies only while ramming; the attacking flag always ends false
            // before this state exits, so each run starts by backing off.
            object.setContactDamage(attacking ? 2 : 0);
            Vector2 fullDir = temp.set(closestSurface.getSurfaceNormal(object.getCenter()));
            if (attacking) {
                // Moving against the surface normal drives the fist into the wall, while the
                // positive step in the other branch pulls it away.
                object.addPosition(fullDir, manager.deltatime * -fastSpeed);

                float distFromSurface = closestSurface.distFromSurface(object.getCenter());
                if (distFromSurface < object.getRadius()) {
                    attacking = false;
                    attackCounter++;
                    fancyParticlesWhenHittingWall(manager, closestSurface);
                    manager.getScreenShake().directionalKnockback(-fullDir.x * 4, -fullDir.y * 4);
                    if (attackCounter == 1) {
                        SoundManager.play(SoundLibrary.FIST_TRIPLE_IMPACT);
                    }

                    if (attackCounter >= 3) {
                        object.spawnShockWaves(manager, 4, 3);
                        return stuckState;
                    }
                }
            } else {
                object.addPosition(fullDir, manager.deltatime * slowSpeed);
                float distFromSurface = closestSurface.distFromSurface(object.getCenter());
                if (distFromSurface > (object.getRadius() + backupDistance)) {
                    attacking = true;
                }
            }
            return null;
        }

        @Override
        public void endState(GBManager manager, DoomFist object) {
            object.setContactDamage(0);
        }
    }

    /**
     * Short 60-unit hold before the triple slam, which gives the bluff its pause.
     */
    private class FakeOut extends TimedState<DoomFist> {
        private final TripleAttack tripleAttack = new TripleAttack();

        public FakeOut(float time) {
            super(time);
        }

        @Override
        public void initState(GBManager manager, DoomFist object) {

        }

        @Override
        public State<DoomFist> timerOver(GBManager manager, DoomFist object) {
            return tripleAttack;
        }

        @Override
        public void endState(GBManager manager, DoomFist object) {
        }
    }

    /**
     * Bluff dash: the same wind-up and acceleration as SimpleAttack, but faster at 0.6 per unit,
     * and it breaks off once within radius plus 10 of the nearest surface, so it never actually
     * hits the wall.
     */
    private class BluffAttack extends State<DoomFist> {
        private float flySpeed;
        private final Vector2 targetDir = new Vector2();
        private final float initialFlySpeed = -3f;
        private final float flyAccel = 0.6f;
        private final float maxFlySpeed = 4f;
        private final float fakeoutDistance = 10f;
        private final Timer armedTimer = new Timer(15, false);
        private final FakeOut fakeOut = new FakeOut(60);

        @Override
        public void startState(GBManager manager, DoomFist object) {
            flySpeed = initialFlySpeed;
            armedTimer.resetTimer();
            Entity player = manager.findPlayer();
            if (player != null) {
                player.getCenterReuse(targetDir);
            }
            targetDir.sub(object.getCenter()).nor();
            object.setSpeed(temp.set(targetDir).scl(flySpeed));
            SoundManager.play(SoundLibrary.FIST_DASH);
            object.getAnimationSheet().setCurrentAnimation("attack");
            object.setContactDamage(2);
        }

        @Override
        public State<DoomFist> actState(GBManager manager, DoomFist object) {
            flySpeed += manager.deltatime * flyAccel;
            if (flySpeed > maxFlySpeed) {
                flySpeed = maxFlySpeed;
            }
            object.setSpeed(temp.set(targetDir).scl(flySpeed));

            if (armedTimer.advanceAndCheckTimer(manager.deltatime)) {
                // Uses the nearest surface rather than outsideSurface, which is what lets the dash
                // stop short of the impact.
                MapSurface surface = object.closestSurface(manager);
                float dst = surface.distFromSurface(object.getCenter());
                if (dst < object.getRadius() + fakeoutDistance) {
                    return fakeOut;
                }
            }
            return null;
        }

        @Override
        public void endState(GBManager manager, DoomFist object) {
            object.setSpeed(Vector2.Zero);
            object.getAnimationSheet().setCurrentAnimation("default");
            object.setContactDamage(0);
        }
    }

    /**
     * Wind-up shared by both dashes: the fist tracks the player and shakes harder as the charge
     * timer runs out, then switches to the wrapped attack state.
     */
    private class ChargeState extends State<DoomFist> {
        private final Vector2 tempTarget = new Vector2();
        private final Timer tickTimer = new Timer(1, false);
        private final Timer charge;
        private final State<DoomFist> nextState;

        public ChargeState(float time, State<DoomFist> nextState) {
            charge = new Timer(time, false);
            this.nextState = nextState;
        }

        @Override
        public void startState(GBManager manager, DoomFist object) {
            charge.resetTimer();
            // Clears vulnerability that a previous state might have left set, so the fist cannot
            // be hurt while charging.
            vulnerable = false;
        }

        @Override
        public State<DoomFist> actState(GBManager manager, DoomFist object) {
            Entity player = manager.findPlayer();
            if (player != null) {
                player.getCenterReuse(tempTarget);
            }
            // sub works in place on tempTarget, so it is refilled from the player each frame
            // before use.
            Vector2 targetDir = tempTarget.sub(object.getCenter());
            setRotation(targetDir.angleDeg() - 90);

            if (tickTimer.advanceAndCheckTimer(manager.deltatime)) {
                tickTimer.reduceTimerOnce();
                // The amplitude goes from 0 to 1 over the charge; with a quarter of the time left
                // the offsets fall in ±0.75.
                float maxShake = charge.getPercentOfTimeLeft();
                maxShake = 1 - maxShake;
                xOffset = (float) (Math.random() * (2 * maxShake)) - maxShake;
                yOffset = (float) (Math.random() * (2 * maxShake)) - maxShake;
            }

            if (charge.advanceAndCheckTimer(manager.deltatime)) {
                return nextState;
            } else {
                return null;
            }
        }

        @Override
        public void endState(GBManager manager, DoomFist object) {
            xOffset = 0;
            yOffset = 0;
        }
    }
}

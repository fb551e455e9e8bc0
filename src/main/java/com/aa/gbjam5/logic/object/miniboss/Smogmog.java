/*
 * Runs a miniboss through a state machine: it appears hidden behind a ring of smog, glides to the
 * origin, then alternates between a first juggle (inhale or dash) and, after an inhale, a second
 * juggle of exhale attacks. The shared field CURRENT tells every MoveState which juggle to return
 * to. InhaleState switches it to the exhale juggle, and ExhaleAttack switches it back. While the
 * inhaling flag is set, collisions swallow hostile entities, and catching the player cuts the
 * inhale short. Death runs DieState while isAlive stays true, and die() releases a swallowed
 * player.
 */
package com.aa.gbjam5.logic.object.miniboss;

import aurelienribon.tweenengine.Timeline;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenEquations;

import com.aa.gbjam5.GBJamGame;
import com.aa.gbjam5.dal.SoundLibrary;
import com.aa.gbjam5.dal.data.Difficulty;
import com.aa.gbjam5.logic.GBManager;
import com.aa.gbjam5.logic.Particles;
import com.aa.gbjam5.logic.fsm.IdleState;
import com.aa.gbjam5.logic.fsm.JuggleState;
import com.aa.gbjam5.logic.fsm.SequenceState;
import com.aa.gbjam5.logic.fsm.State;
import com.aa.gbjam5.logic.fsm.StateMachine;
import com.aa.gbjam5.logic.fsm.TimedState;
import com.aa.gbjam5.logic.map.MapSurface;
import com.aa.gbjam5.logic.message.Event;
import com.aa.gbjam5.logic.object.BaseThingy;
import com.aa.gbjam5.logic.object.Player;
import com.aa.gbjam5.logic.object.attack.Bullet;
import com.aa.gbjam5.logic.object.attack.SpikeRing;
import com.aa.gbjam5.logic.object.attack.ThickSmog;
import com.aa.gbjam5.logic.object.hazard.Whirlpool;
import com.aa.gbjam5.logic.object.pickup.HealthPickup;
import com.aa.gbjam5.logic.object.weapon.module.RotateModule;
import com.aa.gbjam5.logic.object.weapon.module.StormtrooperModule;
import com.aa.gbjam5.logic.object.weapon.module.VelocityRandomizerModule;
import com.aa.gbjam5.logic.object.weapon.shooting.RazorLeafShooting;
import com.aa.gbjam5.logic.object.weapon.shooting.SimpleBurst;
import com.aa.gbjam5.logic.object.weapon.shooting.SimpleShooting;
import com.aa.tonigdx.dal.audio.SoundManager;
import com.aa.tonigdx.logic.Entity;
import com.aa.tonigdx.logic.Timer;
import com.aa.tonigdx.logic.pattern.PatternJuggler;
import com.aa.tonigdx.maths.Collision;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;

public class Smogmog extends BaseThingy {
    /**
     * Gate on swallowing the player. It is reset when each inhale starts and advanced every inhale
     * tick, and handleCollisionWith checks it before the player can be taken.
     */
    private final Timer playerInhaleDelay = new Timer(15, false);
    /**
     * Strength handed to Whirlpool.whirl on every inhale tick to pull the player in.
     */
    private float inhaleForce = 4;
    private final float attackDamage;
    private StateMachine<Smogmog> fsm;
    private boolean inhaling;
    /**
     * Keeps innerAct from entering DieState more than once after health runs out.
     */
    private boolean deathSequenceInitiated;
    /**
     * Set only by DieState.timerOver. isAlive reports its inverse, so the entity stays alive
     * through the whole death animation.
     */
    private boolean shouldDespawn;

    /**
     * Duration of each of the three random moves that follow a slam in SquashedState.
     */
    private float delayBeforeInhale = GBJamGame.byDifficulty(90, 60, 50);

    /**
     * CURRENT is the state a finished MoveState returns. JUGGLE and EXHALE_JUGGLE are built in
     * onSpawn, so all three are null until then.
     */
    private State<Smogmog> CURRENT, JUGGLE, EXHALE_JUGGLE;

    /**
     * Entities swallowed during the current inhale, compared by identity. It is cleared when an
     * inhale or an exhale starts, and die() checks it to release the player.
     */
    private final Array<BaseThingy> eaten;

    public Smogmog() {
        super(8, 4);
        updateFanta("smogmog", 32, 2);
        getAnimationSheet().setCurrentAnimation("default");
        eaten = new Array<>();

        this.canShowHealthbar = false;

        this.hurtSound = SoundLibrary.ENEMY_HIT;
        this.dieSound = SoundLibrary.ENEMY_EXPLODE;

        // Stats
        setTeam(2);
        setMaxHealthFull(GBJamGame.byDifficulty(80, 100, 120));
        attackDamage = 1f;
        hitboxType = 2;
    }

    @Override
    public void onSpawn(GBManager manager) {
        super.onSpawn(manager);
        setSpeed(0, 0);

        // The first juggler chooses between inhaling and dashing. The second, below, chooses
        // between the two exhale attacks. Both draw from the manager's random source.
        PatternJuggler<Smogmog> juggler = new PatternJuggler<>(manager.gRand().random);
        juggler.addPattern(new InhaleState(120f), 1, 10, 10, 0);
        juggler.addPattern(new DashPrepare(120f), 1, 10, 10);
        JUGGLE = new JuggleState<>(GBJamGame.byDifficulty(40, 30, 20), juggler);

        PatternJuggler<Smogmog> juggler2 = new PatternJuggler<>(manager.gRand().random);
        juggler2.addPattern(new DelayBulletAttack(), 1, 10, 10);
        juggler2.addPattern(new ChaseBulletAttack(), 1, 10, 10);
        EXHALE_JUGGLE = new JuggleState<>(GBJamGame.byDifficulty(40, 30, 20), juggler2);

        // The first move after spawning returns this, so the fight opens with an inhale or a dash.
        CURRENT = JUGGLE;

        fsm = new StateMachine<>(this);
        // The state machine exists only after onSpawn, so innerAct must not run before spawning.
        fsm.changeState(manager, new SpawnState());
    }

    @Override
    public boolean isSolidForBullets() {
        // Not solid for bullets between InhaleState.initState setting inhaling and its endState
        // clearing it.
        return !inhaling;
    }

    @Override
    protected void innerAct(GBManager manager, float delta) {
        super.innerAct(manager, delta);
        fsm.act(manager);

        // super.isAlive is used because the override reports only the despawn flag. The flag check
        // stops DieState from restarting every frame.
        if (!deathSequenceInitiated && !super.isAlive()) {
            deathSequenceInitiated = true;
            fsm.changeState(manager, new DieState());
        }
    }

    @Override
    protected void handleCollisionWith(BaseThingy otherEntity, Collision collision, GBManager world) {
        super.handleCollisionWith(otherEntity, collision, world);

        // Swallows only during an inhale, only hostile and non-fixated entities, and each entity
        // only once per inhale.
        if (inhaling && !otherEntity.isFixated() && isHostile(otherEntity) && !eaten.contains(otherEntity, true)) {
            if (otherEntity instanceof Player) {
                // Once the delay has run out, the player is swallowed and the inhale is replaced
                // by a 30-tick idle. That idle leads straight into the exhale juggle.
                if (playerInhaleDelay.checkTimer()) {
                    eaten.add(otherEntity);
                    SoundManager.play(SoundLibrary.SMOGMOG_SWALLOW_BIG);
                    ((Player)otherEntity).getSwallowed();
                    fsm.changeState(world, new IdleState<>(30f, EXHALE_JUGGLE));
                }
            } else {
                // Anything else heals the boss and is pulled toward the mouth.
                eaten.add(otherEntity);
                healByEating(world);
                SoundManager.play(SoundLibrary.SMOGMOG_SWALLOW_SMALL);
                // The mouth sits 4 units along the boss's local down direction, the same point
                // where inhale particles appear.
                Vector2 v = new Vector2(0, -4).rotateDeg(getRotation());
                eatThing(otherEntity, getCenter().add(v));
            }
        }
    }

    /**
     * Sets a single velocity of one eighth of the gap toward the destination. For example, a thing
     * 16 units away gets a speed of length 2. Bullets are disarmed and limited to 7 more ticks, so
     * they vanish inside the mouth.
     */
    public static void eatThing(BaseThingy otherEntity, Vector2 destination) {
        otherEntity.setSpeed(otherEntity.getCenter().sub(destination).scl(-1).scl(.125f));
        if (otherEntity instanceof Bullet) {
            Bullet b = (Bullet)otherEntity;
            b.disarmBomb();
            b.setTicksLeft(7);
        }
    }

    @Override
    public boolean explosionCanHitMeFrom(BaseThingy bomb, Vector2 explosionCenter, float explosionRadius) {
        // Hit when the center distance is below the sum of the radii. For example, with an
        // explosion radius of 10 and an own radius of 8, a distance of 17 hits and 18 misses.
        return getCenter().dst(explosionCenter) < explosionRadius + getRadius();
    }

    @Override
    public boolean isAlive() {
        return !shouldDespawn;
    }

    @Override
    public void die(GBManager world) {
        // Ending the current state first runs its endState, so DieState's final smog burst fires
        // here.
        super.die(world);
        fsm.endCurrentState(world);
        world.sendEvent(Event.MINI_BOSS_DEFEAT, this);
        Particles.enemyExplode(world, this);

        Player p = world.findPlayer();
        if (eaten.contains(p, true)) {
            // A player still inside is pushed out along the boss's local down direction.
            p.unswallow(new Vector2(0, -1).rotateDeg(getRotation()));
        }
    }

    private void healByEating(GBManager manager) {
        // Heals only when hurt. The event carries the health before and after the heal.
        if (getHealth() < getMaxHealth()) {
            float healthBefore = getHealth();

            float healValue = GBJamGame.byDifficulty(2, 3, 4);
            heal(healValue);

            HealthPickup.HealthEffectData ped = new HealthPickup.HealthEffectData(manager, healthBefore, getHealth(), healValue);
            manager.sendEvent(Event.HEALTH_GAINED_MINIBOSS, ped);
            SoundManager.play(SoundLibrary.ENEMY_HEAL);

            // The indicator grows with each swallow. The third eaten thing gives eaten.size + 3 =
            // 6.
            Particles.spawnHealIndicatorForEnemy(manager, this, eaten.size + 3);
        }
    }

    /**
     * Lasts 120 ticks unless catching the player ends it early. Each tick it puffs particles at
     * the mouth, keeps the screen shaking and drags the player around.
     */
    private class InhaleState extends TimedState<Smogmog> {
        private Timer tickTimer = new Timer(1, false);
        /**
         * One MoveRandom instance is reused for every inhale. It re-rolls its target each time it
         * starts.
         */
        private MoveState moveAfterInhale = new MoveRandom(GBJamGame.byDifficulty(30, 20, 15), 30);

        public InhaleState(float duration) {
            super(duration);
        }

        @Override
        public void initState(GBManager world, Smogmog entity) {
            entity.getAnimationSheet().setCurrentAnimation("inhale");
            eaten.clear();
            inhaling = true;
            tickTimer.resetTimer();
            // Restarting the delay means the player cannot be swallowed the moment an inhale
            // begins.
            playerInhaleDelay.resetTimer();
            SoundManager.play(SoundLibrary.SMOGMOG_INHALE);
        }

        @Override
        public State<Smogmog> actState(GBManager world, Smogmog entity) {

            playerInhaleDelay.advanceTimer(world.deltatime);

            if (tickTimer.advanceAndCheckTimer(world.deltatime)) {
                tickTimer.reduceTimerOnce();
                Vector2 v = new Vector2(0, -4).rotateDeg(getRotation());
                Particles.spawnInhaleParticle(world, getCenter().add(v));
            }

            world.getScreenShake().maintainScreenShakeLevel(3);

            Player p = world.findPlayer();
            if (p != null) {
                // The direction argument is the sign of the player's speed along the perpendicular
                // of its position vector. That is the way the player is already circling the
                // origin, which the boss reaches after spawning.
                Whirlpool.whirl(world, p, Math.signum(p.getCenter().rotate90(1).dot(p.getSpeed())), inhaleForce);
            }

            return super.actState(world, entity);
        }

        @Override
        public State<Smogmog> timerOver(GBManager world, Smogmog entity) {
            // A full inhale that never caught the player ends with a random move, which then
            // returns CURRENT.
            return moveAfterInhale;
        }

        @Override
        public void endState(GBManager world, Smogmog entity) {
            // doneEating
            CURRENT = EXHALE_JUGGLE;
            // CURRENT becomes the exhale juggle even when nothing was eaten, so the next move
            // after the random move always leads to an exhale attack.
            inhaling = false;
            entity.getAnimationSheet().setCurrentAnimation("full");
        }
    }

    /**
     * For 60 ticks the boss is parked off-map at (-100, -100) and is not a valid target while its
     * smog ring closes in.
     */
    private class SpawnState extends TimedState<Smogmog> {

        public SpawnState() {
            super(60);
        }

        @Override
        public void initState(GBManager manager, Smogmog entity) {
            entity.validTarget = false;
            entity.setCenter(-100, -100);

            int amt = 20;
            Vector2 curPos = new Vector2(1, 0);
            for (int i = 0; i < amt; i++) {
                Entity thickSmog = new ThickSmog(entity, 60);
                // Each puff is offset 36 units along its own direction and drifts back inward at
                // 0.5.
                thickSmog.addPosition(curPos, 36);
                thickSmog.setSpeed(curPos, -.5f);
                thickSmog.setFx(1);
                thickSmog.setFy(1);
                thickSmog.setZDepth(29);
                manager.spawnEntity(thickSmog);
                // 360 / 20 = 18° between the directions of neighbouring puffs.
                curPos.rotateDeg(360f / amt);
            }

            SoundManager.play(SoundLibrary.SMOGMOG_SPAWN);
        }

        @Override
        public State<Smogmog> timerOver(GBManager world, Smogmog entity) {
            // After the reveal at (0, 0), a 30-tick MoveMiddle leads into CURRENT, which is JUGGLE
            // at this point.
            return new MoveMiddle(30f);
        }

        @Override
        public void endState(GBManager world, Smogmog entity) {
            // endState puts the boss at the origin and makes it targetable again.
            entity.validTarget = true;
            entity.setCenter(0, 0);
        }
    }

    private class MoveState extends TimedState<Smogmog> {
        final Vector2 target;

        public MoveState(float duration, Vector2 target) {
            super(duration);
            // Copies the target, so MoveMiddle's Vector2.Zero is never changed when MoveRandom
            // edits target in place.
            this.target = new Vector2(target);
        }

        @Override
        public void initState(GBManager world, Smogmog entity) {
            Timeline t = Timeline.createSequence();
            // The tween runs for the state's own duration, so it finishes as the timer ends.
            t.push(Tween.to(entity, 3, getTimer().getDuration()).target(target.x, target.y).ease(TweenEquations.easeInOutQuad));
            world.startGameplayTween(t);
        }

        @Override
        public State<Smogmog> timerOver(GBManager world, Smogmog entity) {
            return CURRENT;
        }

        @Override
        public void endState(GBManager world, Smogmog entity) {
        }
    }

    private class MoveMiddle extends MoveState {

        public MoveMiddle(float duration) {
            super(duration, Vector2.Zero);
        }
    }

    private class MoveRandom extends MoveState {
        float range;
        public MoveRandom(float duration, float range) {
            super(duration, new Vector2());
            this.range = range;
        }

        @Override
        public void initState(GBManager world, Smogmog entity) {
            // Picks a target at a random angle around the origin, between 10 and range units away.
            // With range 30, a roll of 90° and 20 lands near (-20, 0).
            target.set(0, 1);
            target.rotateDeg(world.gRand().random(360));
            target.setLength(world.gRand().random(10f, range));
            super.initState(world, entity);
        }
    }

    /**
     * Subclasses must set burstAttack before startState resets it. The attack lasts exactly as
     * long as burstAttack keeps shooting.
     */
    private class ExhaleAttack extends State<Smogmog> {
        SimpleBurst smogBurst, burstAttack;
        final Vector2 dir = new Vector2();

        public ExhaleAttack() {
            int numberOfSmog = GBJamGame.byDifficulty(7, 12, 14);
            // A spread of 360 - 360/n closes the ring without doubling the first shot. With n =
            // 12, that is 330°, and the jitter below is 360/24 = 15°.
            SimpleShooting smogShooting = ThickSmog.smogShooter(7, numberOfSmog, 360 - 360f / numberOfSmog, 600f);
            smogBurst = new SimpleBurst(2, 18, smogShooting);
            smogBurst.setMagazines(1, 70);
            smogBurst.addBurstModule(new StormtrooperModule(0, 360f / (numberOfSmog * 2)));
            smogShooting.addProjectileModule(new VelocityRandomizerModule(3, 6));
        }

        @Override
        public void startState(GBManager world, Smogmog entity) {
            smogBurst.reset(world);
            burstAttack.reset(world);
            entity.getAnimationSheet().setCurrentAnimation("attack");
            // The aim stays at (0, 1) when no player exists. Otherwise it becomes the vector from
            // the boss to the player, fixed for the whole attack.
            dir.set(0, 1);

            Player p = world.findPlayer();
            if (p != null) {
                Vector2 center = getCenter();
                p.getCenterReuse(dir).sub(center);

                if (eaten.contains(p, true)) {
                    // A swallowed player takes 1 damage and is spat out from the center toward
                    // where it was aimed.
                    p.damage(world, entity, 1f);
                    p.setCenter(center);
                    p.unswallow(dir);
                }
            }

            SoundManager.play(SoundLibrary.SMOGMOG_EXHALE);
            eaten.clear();
        }

        @Override
        public State<Smogmog> actState(GBManager world, Smogmog entity) {
            if (burstAttack.isStillShooting()) {
                smogBurst.shootBurstFollow(world, entity, entity.getCenter(), dir);
                burstAttack.shootBurstFollow(world, entity, entity.getCenter(), dir);
            } else {
                // Resets CURRENT so later moves return to the inhale/dash juggle.
                CURRENT = JUGGLE;
                return JUGGLE;
            }
            return null;
        }

        @Override
        public void endState(GBManager world, Smogmog entity) {
            entity.getAnimationSheet().setCurrentAnimation("default");
        }
    }

    private class DelayBulletAttack extends ExhaleAttack {

        public DelayBulletAttack() {
            int dt = GBJamGame.byDifficulty(12, 13, 15);
            int bulletAmt = GBJamGame.byDifficulty(1, 2, 3);

            SimpleShooting razor = new SimpleShooting(10, 2, Bullet.BulletType.ENEMY_DELAY, dt, true);
            razor.setSoulbound(true);
            burstAttack = new SimpleBurst(bulletAmt, 7, razor);
            burstAttack.setMagazines(1, 20);
            // 360 / 7.5 = 48, passed to the rotate module.
            burstAttack.addBurstModule(new RotateModule(0, 360f / 7.5f));
        }
    }

    private class ChaseBulletAttack extends ExhaleAttack {

        public ChaseBulletAttack() {
            int bulletAmt = GBJamGame.byDifficulty(1, 2, 3);

            SimpleShooting razor = new RazorLeafShooting(10, -1);
            razor.setSoulbound(true);
            razor.setShootSounds(SoundLibrary.LEAF_SHOOTING);
            burstAttack = new SimpleBurst(7, 3, razor);
            burstAttack.setMagazines(bulletAmt, 20);
            burstAttack.addBurstModule(new RotateModule(0, 360f / 7.5f));
            burstAttack.addBurstModule(new VelocityRandomizerModule(3, 4));
        }
    }

    /**
     * Entered after a dash slams into a wall. It spits spike rings once, then fires smog and
     * leaves along the surface normal each tick for its duration.
     */
    private class SquashedState extends TimedState<Smogmog> {
        State<Smogmog> nextMove;
        SimpleBurst smogBurst, bulletBurst;

        public SquashedState(float duration) {
            super(duration);
            MoveRandom mr = new MoveRandom(delayBeforeInhale, 40);
            // The same MoveRandom runs three times in a row, rolling a fresh target (range 40)
            // each time.
            nextMove = new SequenceState<>(mr, mr, mr);

            SimpleShooting smogShooting = ThickSmog.smogShooter(5, 5, 106f, 600f);
            smogBurst = new SimpleBurst(3, 10, smogShooting);
            smogBurst.setMagazines(1, 70);
            smogShooting.addProjectileModule(new VelocityRandomizerModule(2, 8));

            SimpleShooting bulletShooting = new RazorLeafShooting(4, -1, 5, 360f/3);
            bulletShooting.setSoulbound(true);
            bulletShooting.setShootSounds(SoundLibrary.LEAF_SHOOTING);
            bulletBurst = new SimpleBurst(2, 5, bulletShooting);
            bulletBurst.setMagazines(1, 70);
            bulletBurst.addBurstModule(new VelocityRandomizerModule(4, 5));
        }

        @Override
        public void initState(GBManager world, Smogmog entity) {
            entity.getAnimationSheet().setCurrentAnimation("squash", true);
            MapSurface surface = closestSurface(world);
            alignRotationToSurface(surface);
            smogBurst.reset(world);
            bulletBurst.reset(world);

            int amt = GBJamGame.byDifficulty(1, 3, 5);
            for (int i = 0; i < amt; i++) {
                SpikeRing projectile = new SpikeRing(entity);
                projectile.setSoulbound(entity);
                projectile.setCenter(entity);
                // Each ring leaves within ±45° of the boss's up direction at a speed between 1 and
                // 7.
                projectile.setSpeed(upVector().rotateDeg(world.gRand().random(-45f, 45f)).scl(world.gRand().random(1f, 7f)));
                world.spawnEntity(projectile);
            }
        }

        @Override
        public State<Smogmog> actState(GBManager world, Smogmog entity) {
            MapSurface surface = closestSurface(world);
            Vector2 center = entity.getCenter();
            Vector2 normal = surface.getSurfaceNormal(center);

            smogBurst.shootBurstFollow(world, entity, center, normal);
            bulletBurst.shootBurstFollow(world, entity, center, normal);
            return super.actState(world, entity);
        }

        @Override
        public State<Smogmog> timerOver(GBManager world, Smogmog entity) {
            return nextMove;
        }

        @Override
        public void endState(GBManager world, Smogmog entity) {
            entity.getAnimationSheet().setCurrentAnimation("default");
            // Clears the contact damage that DashAttack switched on.
            setContactDamage(0);
        }
    }

    /**
     * Speed starts at -3, a backward wind-up, and rises by 0.3 per tick. It reaches 0 after 10
     * ticks and caps at 3 after 20.
     */
    private class DashAttack extends State<Smogmog> {
        float initialSpeed = -3, currentSpeed, acceleration = .3f, maxSpeed = 3;
        final Vector2 dashDir = new Vector2();
        Timer stinkDelay = new Timer(5, false);
        /**
         * One SquashedState per DashAttack is reused for every slam.
         */
        SquashedState squashed = new SquashedState(30f);
        SimpleBurst smogBurst;
        public DashAttack() {
            SimpleShooting smogShooting = ThickSmog.smogShooter(5, 2, 210f, 600f);
            smogBurst = new SimpleBurst(15, 7, smogShooting);
            smogBurst.addBurstModule(new VelocityRandomizerModule(2, 3));
        }

        @Override
        public void startState(GBManager world, Smogmog entity) {
            entity.getAnimationSheet().setCurrentAnimation("stretch", true);
            // The dash heads along the local down direction, which DashPrepare aimed at the
            // player.
            dashDir.set(0, -1).rotateDeg(getRotation());
            currentSpeed = initialSpeed;
            setSpeed(dashDir, currentSpeed);
            stinkDelay.resetTimer();
            setContactDamage(attackDamage);

            SoundManager.play(SoundLibrary.SMOGMOG_SLAM_ALERT);
        }

        @Override
        public State<Smogmog> actState(GBManager world, Smogmog entity) {
            currentSpeed += acceleration * world.deltatime;
            if (currentSpeed > maxSpeed) {
                currentSpeed = maxSpeed;
            }
            setSpeed(dashDir, currentSpeed);

            if (stinkDelay.advanceAndCheckTimer(world.deltatime)) {
                // The smog trail fires only on Hard difficulty or above, each time stinkDelay
                // triggers.
                if (GBJamGame.gameSave.gameProfile.difficulty.isHigherOrEquals(Difficulty.Hard)) {
                    smogBurst.shootBurstFollow(world, entity, entity.getCenter(), dashDir);
                }
            }

            boolean outside = entity.outsideBounds(world, 11);
            MapSurface closestSurface = entity.closestSurface(world);
            // The dash ends only when the boss is more than 11 units outside the bounds and moving
            // into the closest surface, meaning its normal points against dashDir.
            if (outside && closestSurface.getSurfaceNormal(getCenter()).dot(dashDir) < 0) {
                world.getScreenShake().shakeScreen(4);
                world.getScreenShake().directionalKnockback(dashDir, 5);
                SoundManager.play(SoundLibrary.SMOGMOG_SLAM_IMPACT);
                return squashed;
            }
            return null;
        }

        @Override
        public void endState(GBManager world, Smogmog entity) {
            setSpeed(0, 0);
        }
    }

    private class DashPrepare extends TimedState<Smogmog> {
        private final Vector2 dashTarget = new Vector2();
        float sinusProgress;
        float sinusFrequency = 0.04f;
        float sinusAmplitude = 180;
        float sinusMovementSpeed = 0.1f;
        DashAttack dashAttack;

        public DashPrepare(float duration) {
            super(duration);
            dashAttack = new DashAttack();
        }

        @Override
        public void initState(GBManager world, Smogmog entity) {
            entity.getCenterReuse(dashTarget);
            entity.getAnimationSheet().setCurrentAnimation("aim", true);
            sinusProgress = 0;
        }

        @Override
        public State<Smogmog> actState(GBManager world, Smogmog entity) {
            Entity p = world.findPlayer();
            if (p != null) {
                // The target trails the player. A lerp factor of 1 - 0.95^delta closes 5% of the
                // gap per tick at delta 1.
                dashTarget.lerp(p.getCenter(), (float)(1 - Math.pow(0.95f, world.deltatime)));
            }
            Vector2 dir = getCenter().sub(dashTarget);
            // dir points from the target to the boss. Subtracting 90° makes local (0, -1) face the
            // target, which is the direction DashAttack later dashes.
            entity.setRotation(dir.angleDeg() - 90);

            sinusProgress += sinusFrequency * world.deltatime;
            double sin = Math.sin(sinusProgress);
            // The boss drifts 0.1 per tick along dir swung by sin·180°. It moves away from the
            // target at sin 0 and toward it at sin ±1. At 0.04 radians per tick, one sine cycle
            // takes about 157 ticks.
            entity.addPosition(dir.nor().rotateDeg((float) (sin * sinusAmplitude)), sinusMovementSpeed * world.deltatime);
            return super.actState(world, entity);
        }

        @Override
        public State<Smogmog> timerOver(GBManager world, Smogmog entity) {
            return dashAttack;
        }

        @Override
        public void endState(GBManager world, Smogmog entity) {
        }
    }

    /**
     * Plays the death animation for 120 ticks, then sets the despawn flag so isAlive turns false.
     */
    private class DieState extends TimedState<Smogmog> {
        SimpleShooting smogShooting;
        public DieState() {
            super(120f);
            // 342 equals 360 - 360/20, the same spread formula ExhaleAttack uses for a closed
            // ring.
            smogShooting = ThickSmog.smogShooter(7, 20, 342f, 600f);
            smogShooting.addProjectileModule(new VelocityRandomizerModule(3, 6));
        }

        @Override
        public void initState(GBManager world, Smogmog entity) {
            entity.getAnimationSheet().setCurrentAnimationFollowupLoop("dead", null);
            setContactDamage(0);
            SoundManager.play(SoundLibrary.SMOGMOG_DEATH);
        }

        @Override
        public State<Smogmog> timerOver(GBManager world, Smogmog entity) {
            shouldDespawn = true;
            return null;
        }

        @Override
        public void endState(GBManager world, Smogmog entity) {
           // The final burst of 20 smog puffs fires whenever the state ends, including through
           // die().
           smogShooting.shoot(world, null, entity, entity.getCenter(), Vector2.X);
        }
    }
}

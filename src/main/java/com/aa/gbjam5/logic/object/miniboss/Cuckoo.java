/*
 * Runs a miniboss through a repeating attack cycle and a scripted death. A StateMachine built in
 * onSpawn moves through the phases: the boss glides in and slams along its facing into a surface.
 * It then sits, spits birds and a final volley, takes off, turns toward the player and slams
 * again. innerAct adds a flapping bob while flying is set, steps the machine each tick and, once
 * health reaches zero, switches to the two defeat states, which finally set shouldBeRemoved so
 * isAlive turns false. handleReflection and explosionCanHitMeFrom block hits with the same two
 * cones around the facing axis, the second cone only while headIsShielded is true.
 */
package com.aa.gbjam5.logic.object.miniboss;

import com.aa.gbjam5.GBJamGame;
import com.aa.gbjam5.dal.SoundLibrary;
import com.aa.gbjam5.dal.random.Randomizer;
import com.aa.gbjam5.logic.GBManager;
import com.aa.gbjam5.logic.Particles;
import com.aa.gbjam5.logic.fsm.State;
import com.aa.gbjam5.logic.fsm.StateMachine;
import com.aa.gbjam5.logic.fsm.TimedState;
import com.aa.gbjam5.logic.message.Event;
import com.aa.gbjam5.logic.object.BaseThingy;
import com.aa.gbjam5.logic.object.CollisionType;
import com.aa.gbjam5.logic.object.Player;
import com.aa.gbjam5.logic.object.SurfaceWalker;
import com.aa.gbjam5.logic.object.attack.Bullet;
import com.aa.gbjam5.logic.object.attack.ShockyWave;
import com.aa.gbjam5.logic.object.boss.Encircle;
import com.aa.gbjam5.logic.object.enemy.Bird;
import com.aa.gbjam5.logic.object.enemy.Bushmen;
import com.aa.tonigdx.dal.audio.SoundManager;
import com.aa.tonigdx.logic.Entity;
import com.aa.tonigdx.logic.Timer;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;

public class Cuckoo extends SurfaceWalker {

    /**
     * Null until onSpawn builds it, so innerAct must not run before onSpawn.
     */
    private StateMachine<Cuckoo> fsm;

    /**
     * Cleared by DropState and set again by TakeOffState; innerAct applies the bob only while it
     * is true.
     */
    private boolean flying = true;
    private float flapInterval = 20;
    private float flapTimer = 0;
    private float gravForce = 0.1f;
    private float flapForce = 3;
    private float fakeSpeed = 2;
    private float minFlapDown = -1.5f;
    private float maxFlapDown = -2;

    /**
     * Guards the cone opposite the slam direction in handleReflection and explosionCanHitMeFrom;
     * CallForHelp clears it for its whole duration.
     */
    private boolean headIsShielded = true;

    /**
     * Half-width in degrees of each protected cone, compared with the absolute signed angle, so
     * each cone spans 100 degrees.
     */
    float protectedAngle = 50;
    /**
     * Set only when MoreDefeatedState ends; isAlive reads it, so zero health alone does not end
     * the entity.
     */
    private boolean shouldBeRemoved = false;
    /**
     * Shared parent given to every Bird spawned in CallForHelp, which lets MoreDefeatedState find
     * them again.
     */
    private Encircle encircle;

    public Cuckoo() {
        super(8, 68, true);
        updateFanta("cuckoo", 64, 15);

        setZDepth(8);
        canShowHealthbar = false;
        hurtSound = SoundLibrary.ENEMY_HIT;
        dieSound = null;
        setTeam(2);
        // Chosen by GBJamGame.byDifficulty from 90, 121 or 147.
        setMaxHealthFull(GBJamGame.byDifficulty(90, 121, 147));

        hitboxType = 2;
        setFx(0.98f);
        setFy(0.98f);

        encircle = new Encircle(this);
    }

    @Override
    public void onSpawn(GBManager gbManager) {
        super.onSpawn(gbManager);
        // Clears any speed and builds a fresh state machine starting at SpawnState, which sets the
        // entry position itself.
        setSpeed(0,0);
        fsm = new StateMachine<>(this);
        fsm.changeState(gbManager, new SpawnState());
    }

    @Override
    protected void innerAct(GBManager manager, float deltatime) {
        super.innerAct(manager, deltatime);

        if (isActive() && flying) {
        // flapTimer is reduced only when a flap fires, so it keeps growing while fakeSpeed is
        // still above minFlapDown.
        flapTimer += deltatime;

            // A flap needs both the timer and fakeSpeed below -1.5. After TakeOffState sets
            // fakeSpeed to 3, gravity of 0.1 per unit takes it just under -1.5 after about 45
            // units. The flap lifts it to about 1.5, and 30 units later it flaps again, so the bob
            // swings between roughly +1.5 and -1.5. The -2 floor only matters when the timer
            // delays a flap.
            if (flapTimer > flapInterval)
                if (fakeSpeed < minFlapDown) {
                    flapTimer -= flapInterval;
                    fakeSpeed += flapForce;
                }

            Vector2 upVector = new Vector2(0,1).rotateDeg(getRotation());
            fakeSpeed -= gravForce * deltatime;
            if (fakeSpeed < maxFlapDown) {
                fakeSpeed = maxFlapDown;
            }

            // Moves along the rotated (0,1) axis, opposite the slam direction, by fakeSpeed per
            // unit of deltatime.
            addPosition(upVector, fakeSpeed * deltatime);

        }

        fsm.act(manager);

        // Checked after the state step and only while active; setActive(false) stops the bob and
        // ensures DefeatedState is entered once.
        if (isActive())
            if (getHealth() <= 0) {
                setActive(false);
                fsm.changeState(manager, new DefeatedState());
            }
    }

    @Override
    public boolean isAlive() {
        return !shouldBeRemoved;
    }

    @Override
    public CollisionType handleReflection(GBManager manager, BaseThingy thingy) {
        // (0,-1) rotated by the facing is the axis DropState slams along; the first cone guards
        // that side.
        Vector2 toThingy = thingy.getCenter().sub(getCenter());
        Vector2 upVector = new Vector2(0,-1).rotateDeg(getRotation());
        Vector2 movement = thingy.getMovementLastFrame().scl(-1);

        // Inside a cone, a thingy is reflected only if its reversed last-frame movement also
        // points into the cone, meaning it is moving into the guarded face. Otherwise non-players
        // are ignored and the player falls through. Example: a bullet 20 degrees off the axis
        // whose travel runs straight along it is reflected, while one crossing sideways at 90
        // degrees is ignored.
        if(Math.abs(upVector.angle(toThingy)) < protectedAngle) {
            if(Math.abs(upVector.angle(movement)) < protectedAngle) {
                // Two dust bursts, at -70 and +70, are placed one unit inside the radius along the
                // line to the thingy.
                Particles.spawnReflectionDust(manager, getCenter().add(toThingy.setLength(getRadius() - 1)), toThingy.nor(), -70);
                Particles.spawnReflectionDust(manager, getCenter().add(toThingy.setLength(getRadius() - 1)), toThingy.nor(), +70);
                return CollisionType.REFLECTED;
            } else if(!(thingy instanceof Player))
                return CollisionType.IGNORED;
        }

        // Same test on the opposite axis; skipped during CallForHelp, when that side takes hits.
        if(headIsShielded) {
            upVector.scl(-1);
            if(Math.abs(upVector.angle(toThingy)) < protectedAngle) {
                if(Math.abs(upVector.angle(movement)) < protectedAngle) {
                    Particles.spawnReflectionDust(manager, getCenter().add(toThingy.setLength(getRadius() - 1)), toThingy.nor(), -70);
                    Particles.spawnReflectionDust(manager, getCenter().add(toThingy.setLength(getRadius() - 1)), toThingy.nor(), +70);
                    return CollisionType.REFLECTED;
                } else if(!(thingy instanceof Player))
                    return CollisionType.IGNORED;
            }
        }

        // Anything outside both cones, or a player not moving into a guarded face, gets the
        // parent's handling.
        return super.handleReflection(manager, thingy);
    }

    @Override
    public boolean onThingyReflect(BaseThingy thingy) {
        SoundManager.play(SoundLibrary.REFLECT_LESS_ANNOYING);
        return false;
    }

    @Override
    public boolean explosionCanHitMeFrom(BaseThingy source, Vector2 explosionPos, float explosionForce) {
        // Only an explosion the parent already allows is narrowed further; unlike handleReflection
        // there is no movement test, only where the source's center lies.
        boolean canHit = super.explosionCanHitMeFrom(source, explosionPos, explosionForce);

        if(canHit) {
            Vector2 toThingy = source.getCenter().sub(getCenter());
            Vector2 upVector = new Vector2(0, -1).rotateDeg(getRotation());
            if (Math.abs(upVector.angle(toThingy)) < protectedAngle)
                return false;

            if(headIsShielded) {
                upVector.scl(-1);
                if (Math.abs(upVector.angle(toThingy)) < protectedAngle)
                    return false;
            }
        }

        return canHit;
    }

    @Override
    public void die(GBManager manager) {
        // The parent's death handling runs first, then the explosion particles and the
        // MINI_BOSS_DEFEAT event carrying this instance.
        super.die(manager);

        Particles.enemyExplode(manager, this);
        manager.sendEvent(Event.MINI_BOSS_DEFEAT, this);
    }

    class DropState extends State<Cuckoo> {
        float currentSpeed;
        final Vector2 dashDir = new Vector2();

        /**
         * Starting at -1 makes the body first back away from the slam direction: at 0.1 per unit
         * it stops after 10 units and reaches the 3 cap after 40.
         */
        float initialSpeed = -1;
        float acceleration = 0.1f;
        float maxSpeed = 3f;

        @Override
        public void startState(GBManager manager, Cuckoo entity) {
            entity.getAnimationSheet().setCurrentAnimation("slam");

            // Stops the bob in innerAct so only the slam speed moves the body.
            flying = false;
            dashDir.set(0,-1).rotateDeg(getRotation());
            currentSpeed = initialSpeed;
            setSpeed(dashDir, currentSpeed);
            SoundManager.play(SoundLibrary.CUCKOO_ALERT);
            setContactDamage(1);
        }

        @Override
        public State<Cuckoo> actState(GBManager manager, Cuckoo entity) {
            currentSpeed += acceleration * manager.deltatime;
            if(currentSpeed > maxSpeed)
                currentSpeed = maxSpeed;

            setSpeed(dashDir, currentSpeed);

            Vector2 normal = entity.closestSurface(manager).getSurfaceNormal(getCenter());
            // A negative dot means the slam axis points against the surface normal, toward the
            // surface; && short-circuits, so checkAttachingToBorders is called only in that case.
            float dot = normal.dot(dashDir);
            if (dot < 0 && checkAttachingToBorders(manager, true)) {
                setSpeed(0, 0);
                ShockyWave.spawnDefaultShockwave(manager, entity);
                manager.getScreenShake().shakeScreen(5);
                // Knockback grows with impact speed: at the 3 cap it is 6.
                manager.getScreenShake().directionalKnockback(dashDir, currentSpeed * 2f);
                SoundManager.play(SoundLibrary.CUCKOO_SLAM);
                return new Sit(20);
            }
            return null;
        }

        @Override
        public void endState(GBManager manager, Cuckoo entity) {
            // Contact damage is live only during the slam and is turned off however the state is
            // left.
            setContactDamage(0);
        }
    }

    class Sit extends TimedState<Cuckoo> {

        private CallForHelp nextState;

        public Sit(float time) {
            super(time);

            // Picked at construction, so the CallForHelp handed on is built once per Sit: 5, 7 or
            // 9 spawns every 22, 18 or 14 units, by difficulty.
            int spawnCount = GBJamGame.byDifficulty(5, 7, 9);
            float spawnInterval = GBJamGame.byDifficulty(22, 18, 14);

            nextState = new CallForHelp(spawnCount, spawnInterval);
        }

        @Override
        public void initState(GBManager manager, Cuckoo entity) {
            entity.getAnimationSheet().setCurrentAnimation("sit");
        }

        @Override
        public State<Cuckoo> timerOver(GBManager manager, Cuckoo entity) {
            return nextState;
        }

        @Override
        public void endState(GBManager manager, Cuckoo entity) {

        }
    }

    class CallForHelp extends TimedState<Cuckoo> {

        private int count;
        /**
         * The 45 is replaced by the interval in the constructor.
         */
        private Timer spawnTimer = new Timer(45, true);
        private int totalCount;

        public CallForHelp(int totalCount, float interval) {
            // The duration ends half an interval after the last spawn. For 5 spawns at 22: 110 -
            // 11 = 99, with spawns at about 0, 22, 44, 66 and 88.
            super((totalCount * interval) - interval /2);
            spawnTimer.setDuration(interval);
            this.totalCount = totalCount;
        }

        @Override
        public void initState(GBManager manager, Cuckoo entity) {
            entity.getAnimationSheet().setCurrentAnimation("feedme");
            // Resetting and then advancing by a full duration primes the timer, so the first spawn
            // fires on the first tick.
            spawnTimer.resetTimer();
            spawnTimer.advanceTimer(spawnTimer.getDuration());
            // Opens the second cone for the whole call; endState restores it.
            headIsShielded = false;
            count = 0;
        }

        @Override
        public State<Cuckoo> actState(GBManager manager, Cuckoo entity) {
            if (spawnTimer.advanceAndCheckTimer(manager.deltatime)) {
                // Called after each firing so the next spawn comes one interval later.
                spawnTimer.reduceTimerOnce();
                SoundManager.play(SoundLibrary.CUCKOO_PUKE);

                ++count;
                // Only the final spawn, when count reaches totalCount, differs from the birds.
                if (count >= totalCount) {
                    //Last spawn: occasionally a bushman, otherwise three spears
                    Randomizer rand = manager.gRand();
                    if (rand.random(0, 10) == 0) {
                        Bushmen child = new Bushmen();
                        child.setCenter(getCenter());
                        child.setAngryAt(entity);
                        child.setInitialSpawnHeight(getRadius() + 4);
                        manager.spawnEntity(child);
                    } else {
                        // Three spears fan out at -30, 0 and +30 degrees from the surface normal;
                        // the middle one flies at 5 and the outer two at 3, all with 0.1 gravity.
                        Vector2 baseDir = getSurfaceNormal().cpy();
                        baseDir.rotateDeg(-30);
                        for (int i = 0; i < 3; ++i) {
                            Bullet bullet = Bullet.createBullet(Bullet.BulletType.ENEMY_SPEAR, entity);
                            Bullet.enableBulletGravity(entity, bullet, 0.1f);
                            bullet.setSoulbound(entity);
                            bullet.setCenter(entity.getCenter());
                            bullet.setSpeed(baseDir, i == 1 ? 5 : 3);
                            manager.spawnEntity(bullet);
                            baseDir.rotateDeg(30);
                        }
                    }
                } else {
                    //Spawn a child
                    Bird child = new Bird();
                    child.setMommy(encircle);
                    child.setCenter(entity.getCenter());
                    // Each bird leaves at speed 3 along the local up axis, spread randomly by up
                    // to 30 degrees either side.
                    child.setSpeed(new Vector2(0, 3).rotateDeg(getRotation() + manager.gRand().random(-30, 30)));
                    manager.spawnEntity(child);
                }
            }

            return super.actState(manager, entity);
        }

        @Override
        public State<Cuckoo> timerOver(GBManager manager, Cuckoo entity) {
            return new TakeOffState(120);
        }

        @Override
        public void endState(GBManager manager, Cuckoo entity) {
            headIsShielded = true;
        }
    }

    class TakeOffState extends TimedState<Cuckoo> {

        public TakeOffState(float time) {
            super(time);
        }

        @Override
        public void initState(GBManager manager, Cuckoo entity) {
            entity.getAnimationSheet().setCurrentAnimation("default");
            flying = true;
            // Starting fakeSpeed at flapForce gives an upward burst of 3 that the bob in innerAct
            // then decays.
            fakeSpeed = flapForce;
        }

        @Override
        public State<Cuckoo> actState(GBManager manager, Cuckoo entity) {
            // limit caps a vector taken from the center at 0.025, so subtracting it drifts the
            // body toward (0,0) by at most 0.025 per unit, about 3 over the 120-unit take-off.
            Vector2 origin = entity.getCenter().limit(0.025f);
            addPosition(origin, manager.deltatime * -1f);
            return super.actState(manager, entity);
        }

        @Override
        public State<Cuckoo> timerOver(GBManager manager, Cuckoo entity) {
            return new AimState(120);
        }

        @Override
        public void endState(GBManager manager, Cuckoo entity) {

        }
    }

    class AimState extends TimedState<Cuckoo> {

        public AimState(float duration) {
            super(duration);
        }

        private float aimThreshold = 4;
        /**
         * Degrees per unit of deltatime: 2, 3 or 4 by difficulty.
         */
        private float maxRotateSpeed = GBJamGame.byDifficulty(2, 3, 4);

        @Override
        public void initState(GBManager manager, Cuckoo entity) {
        }

        @Override
        public State<Cuckoo> actState(GBManager manager, Cuckoo entity) {
            Entity player  = manager.findPlayer();
            if(player != null) {
                Vector2 up = upVector();
                // Signed angle between the player-to-Cuckoo vector and the up axis; the turn goes
                // against its sign and is capped at maxRotateSpeed per unit. Example: at speed 4
                // and a 30-degree error, it turns 4 degrees per unit until the error is within the
                // 4-degree dead zone.
                float angle = entity.getCenter().sub(player.getCenter()).angle(up);
                if(Math.abs(angle) > aimThreshold) {
                    float rotateAmount = maxRotateSpeed * manager.deltatime;
                    float rotation = -MathUtils.clamp(angle, -rotateAmount, rotateAmount);
                    entity.rotate(rotation);
                }
            }

            return super.actState(manager, entity);
        }

        @Override
        public State<Cuckoo> timerOver(GBManager manager, Cuckoo entity) {
            // After 120 units of aiming, the slam repeats, closing the loop.
            return new DropState();
        }

        @Override
        public void endState(GBManager manager, Cuckoo entity) {

        }
    }


    private class SpawnState extends State<Cuckoo> {

        /**
         * The body enters 70 units out, perpendicular to the player's direction from (0,0), and
         * glides straight back at 0.5 per unit. 70 / 0.5 = 140 units brings it to about (0,0) as
         * the timer ends.
         */
        final Vector2 moveDir = new Vector2();
        float moveSpeed = 0.5f;
        float spawnDist = 70;
        Timer duration = new Timer(spawnDist / moveSpeed, false);

        @Override
        public void startState(GBManager manager, Cuckoo entity) {
            final Vector2 spawnDir = new Vector2(1,0);
            Entity player = manager.findPlayer();
            if(player != null) {
                // Without a player the entry direction stays (1,0).
                spawnDir.set(player.getCenter()).nor().rotate90(1);
            }

            // moveDir must be copied before spawnDir.scl below changes spawnDir in place.
            moveDir.set(spawnDir).scl(-moveSpeed);
            entity.setCenter(spawnDir.scl(spawnDist));
            entity.setRotation(spawnDir.angleDeg());
            duration.resetTimer();
        }

        @Override
        public State<Cuckoo> actState(GBManager manager, Cuckoo entity) {
            addPosition(moveDir, manager.deltatime);
            if(duration.advanceAndCheckTimer(manager.deltatime))
                return new DropState();
            return null;
        }

        @Override
        public void endState(GBManager manager, Cuckoo entity) {}
    }


    private class DefeatedState extends TimedState<Cuckoo> {
        /**
         * All three start at zero; rate and amplitude grow by 0.1 per unit, so by the end of the
         * 60-unit state the wobble reaches about 6 units either way.
         */
        private float sinusAmp, sinusProgress, sinusRate;
        private float sinusRateGain = 0.1f, sinusAmpGain = 0.1f;
        private final Vector2 initialPos = new Vector2(), sinusDir = new Vector2();
        private Timer explosionTimer = new Timer(16, false);

        public DefeatedState() {
            super(60);
        }

        @Override
        public void initState(GBManager manager, Cuckoo entity) {
            entity.getCenterReuse(initialPos);
            sinusDir.set(entity.upVector()).rotate90(0);
            explosionTimer.resetTimer();
        }

        @Override
        public State<Cuckoo> actState(GBManager manager, Cuckoo entity) {
            sinusRate += sinusRateGain * manager.deltatime;
            sinusAmp += sinusAmpGain * manager.deltatime;

            sinusProgress += sinusRate * manager.deltatime;

            // The position is rebuilt from initialPos each tick, so the shake never drifts, and
            // endState puts the body back exactly there.
            entity.setCenter(initialPos.cpy().mulAdd(sinusDir, MathUtils.sin(sinusProgress) * sinusAmp));

            if(explosionTimer.advanceAndCheckTimer(manager.deltatime)) {
                // Each firing shortens the gap by 2, down to a minimum of 2: 16, 14, 12 and so on,
                // so explosions come faster.
                explosionTimer.setDuration(Math.max(explosionTimer.getDuration() - 2, 2));
                explosionTimer.reduceTimerOnce();
                // Offsets use MathUtils.random, not the game's Randomizer, within 16 units on each
                // axis.
                Particles.createExplosion(manager, entity.getCenter().add(MathUtils.random(-16,16),MathUtils.random(-16,16)), 0, "deadly");
                SoundManager.play(SoundLibrary.BOSS_SMALL_EXPLOSION);
            }

            return super.actState(manager, entity);
        }

        @Override
        public void endState(GBManager manager, Cuckoo entity) {
            entity.setCenter(initialPos);
        }

        @Override
        public State<Cuckoo> timerOver(GBManager manager, Cuckoo entity) {

            return new MoreDefeatedState();
        }
    }

    private class MoreDefeatedState extends TimedState<Cuckoo> {

        public MoreDefeatedState() {
            super(180);
        }

        @Override
        public void initState(GBManager manager, Cuckoo entity) {
            // Launches along the up axis at 4 with -0.1 gravity along it, so it stops after 40
            // units and falls back for the rest of the 180.
            Vector2 direction = entity.upVector();
            entity.setSpeed(direction, 4);
            entity.setGravity(direction, -0.1f);
            SoundManager.play(SoundLibrary.CUCKOO_DEFEAT);

            // Birds still held by encircle get ignoreWalls set.
            for (BaseThingy tingy : encircle.getChildren())
                if(tingy instanceof Bird)
                    ((Bird) tingy).ignoreWalls = true;
        }

        @Override
        public void endState(GBManager manager, Cuckoo entity) {

        }

        @Override
        public State<Cuckoo> timerOver(GBManager manager, Cuckoo entity) {
            // The only place shouldBeRemoved is set, so isAlive turns false only after both defeat
            // states have run.
            shouldBeRemoved  = true;
            return null;
        }
    }

}

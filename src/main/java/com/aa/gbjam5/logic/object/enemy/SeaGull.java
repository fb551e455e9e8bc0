/*
 * SeaGull is an enemy that perches on a surface, turns to face the player and fires a burst when
 * its attack timer runs out. It takes off when a hostile bullet comes near, glides to a random
 * point on the map above any water, lands and perches again. The states form a cycle: REST, WAIT,
 * ATTACK, REST, with WAIT able to turn into SCAREDY, then FLIGHT, then LANDING, then REST. They
 * communicate through the flying, vary and determined flags and the shared attackTimer. The state
 * machine only exists after onSpawn, so instantlyFly called earlier just sets flying, and onSpawn
 * then starts the gull in FLIGHT.
 */
package com.aa.gbjam5.logic.object.enemy;

import com.aa.gbjam5.dal.SoundLibrary;
import com.aa.gbjam5.logic.GBManager;
import com.aa.gbjam5.logic.Particles;
import com.aa.gbjam5.logic.WaterLevel;
import com.aa.gbjam5.logic.fsm.State;
import com.aa.gbjam5.logic.fsm.StateMachine;
import com.aa.gbjam5.logic.map.MapSurface;
import com.aa.gbjam5.logic.object.SurfaceWalker;
import com.aa.gbjam5.logic.object.attack.Bullet;
import com.aa.gbjam5.logic.object.weapon.module.StormtrooperModule;
import com.aa.gbjam5.logic.object.weapon.shooting.SimpleBurst;
import com.aa.gbjam5.logic.object.weapon.shooting.SimpleShooting;
import com.aa.tonigdx.dal.audio.SoundManager;
import com.aa.tonigdx.logic.Entity;
import com.aa.tonigdx.logic.Timer;
import com.badlogic.gdx.math.Vector2;

public class SeaGull extends SurfaceWalker {

    /**
     * Before onSpawn, this is set only by instantlyFly and decides the first state. After that,
     * the states keep it in step with whether the gull is airborne.
     */
    private boolean flying;
    /**
     * Set when a bullet scares the gull. It blocks further scare checks and makes the next
     * WaitState shorten the attack countdown. AttackState clears it.
     */
    private boolean determined;
    /**
     * Enables the bullet scare check in innerAct. It is true while waiting and after an attack,
     * and false during the scared takeoff and the attack itself.
     */
    private boolean vary;
    private final Vector2 landingTarget = new Vector2();
    /**
     * Advanced only while in WaitState. It is restarted once the attack wind-up finishes.
     */
    private final Timer attackTimer = new Timer(120f, false);
    private MapSurface targetSurface;

    private final float scareDist = 35f;

    private final SimpleBurst burstAttack;

    public SeaGull(){
        super(8,0, false);

        updateFanta("seagull", 18, 6);

        hurtSound = SoundLibrary.ENEMY_HIT;
        dieSound = SoundLibrary.ENEMY_EXPLODE;

        setMaxHealthFull(4f);
        SimpleShooting simpleShooting = new SimpleShooting(3f, 1, Bullet.BulletType.ENEMY_SMALL);
        burstAttack = new SimpleBurst(3, 5f, simpleShooting);
        burstAttack.addBurstModule(new StormtrooperModule(-7f, 5f, 0f).setRandomizeSign(true));
    }

    private StateMachine<SeaGull> fsm;

    /**
     * One instance of each state is made per spawn and reused. Each state resets its own inner
     * timer in startState so that reuse starts fresh.
     */
    private State<SeaGull> LANDING, FLIGHT, SCAREDY, ATTACK, WAIT, REST;

    @Override
    public void onSpawn(GBManager gbManager) {
        super.onSpawn(gbManager);

        LANDING = new LandingState();
        FLIGHT = new FlightState();
        SCAREDY = new ScaredState();
        ATTACK = new AttackState();
        WAIT = new WaitState();
        REST = new ComeToRestState();

        fsm = new StateMachine<>(this);


        if(flying)
            fsm.changeState(gbManager, FLIGHT);
        else
            fsm.changeState(gbManager, REST);
    }

    private class ComeToRestState extends State<SeaGull>{

        @Override
        public void startState(GBManager gbManager, SeaGull seaGull) {
            // Reattaches to the closest surface and zeroes speed after flying or attacking. The
            // next act moves straight to WAIT.
            attachToSurface(gbManager, seaGull.closestSurface(gbManager));
            seaGull.getAnimationSheet().setCurrentAnimation("default");
            seaGull.setSpeed(Vector2.Zero);
        }

        @Override
        public State<SeaGull> actState(GBManager gbManager, SeaGull seaGull) {
            return WAIT;
        }

        @Override
        public void endState(GBManager gbManager, SeaGull seaGull) {
        }
    }

    private class WaitState extends State<SeaGull>{

        @Override
        public void startState(GBManager gbManager, SeaGull seaGull) {
            flying = false;
            vary = true;
            seaGull.getAnimationSheet().setCurrentAnimation("default");

            // Shortens the wait after being scared to min(timeLeft / 2, 10). With 60 left this
            // gives 10, and with 14 left it gives 7.
            if(determined)
                attackTimer.setTimerLessThanDuration(Math.min(attackTimer.getTimeLeft()/2f, 10f));
        }

        @Override
        public State<SeaGull> actState(GBManager gbManager, SeaGull seaGull) {
            Entity player = gbManager.findPlayer();

            if(player != null){
                Vector2 distPlayer = player.getCenter().sub(seaGull.getCenter());

                // The sign of the player offset projected onto the surface perpendicular tells
                // which side the player is on. A negative value flips the sprite to face that
                // side.
                float dot = getSurfacePerpendicular().dot(distPlayer);

                setFlipX(dot < 0);
            }

            if(attackTimer.advanceAndCheckTimer(gbManager.deltatime)){
                return ATTACK;
            }

            return null;
        }

        @Override
        public void endState(GBManager gbManager, SeaGull seaGull) {
        }
    }

    private class AttackState extends State<SeaGull>{

        final Timer attackDelay = new Timer(30f, false);

        @Override
        public void startState(GBManager gbManager, SeaGull seaGull) {
            seaGull.getAnimationSheet().setCurrentAnimation("attack");
            // The charge particles sit 2 units out along the surface normal and last as long as
            // attackDelay, so they match the 30-unit wind-up.
            Particles.spawnEyeCharge(gbManager, getCenter().mulAdd(getSurfaceNormal(), 2f), 6,
                    0.1f, attackDelay.getDuration(), seaGull);
            attackDelay.resetTimer();
            burstAttack.reset(gbManager);
            SoundManager.play(SoundLibrary.SEAGULL_LAUGH);
            vary = false;
            determined = false;
        }

        @Override
        public State<SeaGull> actState(GBManager gbManager, SeaGull seaGull) {

            if(attackDelay.advanceAndCheckTimer(gbManager.deltatime)){
                attackTimer.resetTimer();

                Vector2 center = seaGull.getCenter();
                // Aims straight out from the surface when there is no player. Otherwise the target
                // vector becomes the offset from the gull's center to the player's center.
                Vector2 target = getSurfaceNormal().cpy();
                Entity player = gbManager.findPlayer();
                if(player != null){
                    player.getCenterReuse(target).sub(center);
                }

                // The muzzle sits 4 units out from the surface and 4 units sideways, on the side
                // the gull is facing.
                center.mulAdd(getSurfaceNormal(), 4f);
                center.mulAdd(getSurfacePerpendicular(), seaGull.isFlipX() ? -4f : 4f);

                burstAttack.shootBurstFollow(gbManager, seaGull, center, target);

                // When the burst has finished, the gull returns to REST, which snaps it back onto
                // its surface.
                if(!burstAttack.isStillShooting())
                    return REST;
            }

            return null;
        }

        @Override
        public void endState(GBManager gbManager, SeaGull seaGull) {
            vary = true;
        }
    }

    private class ScaredState extends State<SeaGull>{

        final Timer takoffTimer = new Timer(15f, false);
        @Override
        public void startState(GBManager gbManager, SeaGull seaGull) {
            vary = false;
            takoffTimer.resetTimer();
            seaGull.getAnimationSheet().setCurrentAnimation("takeoff", true);
            SoundManager.play(SoundLibrary.SEAGULL_TAKEOFF);
        }

        @Override
        public State<SeaGull> actState(GBManager gbManager, SeaGull seaGull) {
            // Drifts out along the surface normal at deltatime per act during the 15-unit takeoff,
            // then switches to FLIGHT.
            seaGull.addPosition(getSurfaceNormal(), gbManager.deltatime);

            if(takoffTimer.advanceAndCheckTimer(gbManager.deltatime)){
                return FLIGHT;
            }
            return null;
        }

        @Override
        public void endState(GBManager gbManager, SeaGull seaGull) {
        }
    }

    private class FlightState extends State<SeaGull>{
        final float takeoffSpeed = 2f;
        final float flyFriction = 0.95f;
        final float flyAccel = 0.1f;
        final float maxLandingDist = 4f;
        @Override
        public void startState(GBManager gbManager, SeaGull seaGull) {
            seaGull.getAnimationSheet().setCurrentAnimation("gliding");
            flying = true;
            // The launch direction is the surface normal rotated by a random angle from -30 to 30
            // degrees. It is scaled to speed 2, and friction is 0.95 on both axes.
            Vector2 takeoffDir = getSurfaceNormal().cpy();
            takeoffDir.rotateDeg(gbManager.gRand().random(-30, 30));
            setSpeed(takeoffDir.scl(takeoffSpeed));
            setFx(flyFriction);
            setFy(flyFriction);

            // The landing point is a random vector scaled by 50. It is passed to
            // closestSurfacePoint before and after the water adjustment.
            Vector2 randomPoint = gbManager.gRand().randomVector().scl(50f);
            seaGull.closestSurfacePoint(gbManager, randomPoint);

            if(gbManager.getWorldBounds().getWaterLevel() != null){
                float waterHeight = gbManager.getWorldBounds().getWaterLevel().getWaterHeight();

                // A point below the water is lifted above it. A negative y is mirrored first, then
                // the water height is added: with water at 10, y of -20 becomes 20 and then 30,
                // and y of 5 becomes 15.
                if(randomPoint.y < waterHeight){
                    if(randomPoint.y < 0){
                        randomPoint.y = randomPoint.y * -1;
                    }
                    randomPoint.y += waterHeight;
                }
                seaGull.closestSurfacePoint(gbManager, randomPoint);
            }

            targetSurface = closestSurface(gbManager, randomPoint);
            landingTarget.set(randomPoint);

        }

        @Override
        public State<SeaGull> actState(GBManager gbManager, SeaGull seaGull) {

            Vector2 center = seaGull.getCenter();
            // The distance is measured before limit, because limit shortens the vector to the 0.1
            // acceleration.
            Vector2 distToLandingTarget = landingTarget.cpy().sub(center);
            float dist = distToLandingTarget.len();
            distToLandingTarget.limit(flyAccel);

            addSpeed(distToLandingTarget, gbManager.deltatime);

            Vector2 targetNormal = targetSurface.getSurfaceNormal(center);

            float angle = seaGull.upVector().angle(targetNormal);

            // Each act turns the gull a third of the angle between its up vector and the target
            // surface's normal, scaled by deltatime. A 30-degree gap at deltatime 1 rotates it 10
            // degrees.
            rotate(angle * gbManager.deltatime/3f);

            // Lands once within 4 units of the target, or as soon as it leaves the bounds.
            if(dist < maxLandingDist || seaGull.outsideBounds(gbManager))
                return LANDING;

            return null;
        }

        @Override
        public void endState(GBManager gbManager, SeaGull seaGull) {
        }
    }

    private class LandingState extends State<SeaGull>{

        final Timer landingTimer = new Timer(15f, false);
        @Override
        public void startState(GBManager gbManager, SeaGull seaGull) {
            seaGull.getAnimationSheet().setCurrentAnimation("landing", true);

            // Friction of 0.5 brakes the remaining glide speed during the 15-unit landing.
            // keepInside runs on start and on every act.
            setFx(0.5f);
            setFy(0.5f);
            landingTimer.resetTimer();
            SoundManager.play(SoundLibrary.SEAGULL_LANDING);
            flying = false;
            seaGull.keepInside(gbManager);
        }

        @Override
        public State<SeaGull> actState(GBManager gbManager, SeaGull seaGull) {
            seaGull.keepInside(gbManager);
            if(landingTimer.advanceAndCheckTimer(gbManager.deltatime)){
                return REST;
            }
            return null;
        }

        @Override
        public void endState(GBManager gbManager, SeaGull seaGull) {
        }
    }

    @Override
    public void calculateSpawnLocation(GBManager gbManager, Vector2 target) {
        // spawnPoint is the caller's target vector itself, so the raise and surface positioning
        // below change the caller's vector too.
        final Vector2 spawnPoint = target;
        WaterLevel waterLevel = gbManager.getWorldBounds().getWaterLevel();

        if(waterLevel != null){
            float height = waterLevel.getWaterHeight();

            // Raises spawns that are below the water or less than 10 above it by 50. With water at
            // 20, y of 25 becomes 75.
            if(spawnPoint.y < height + 10f)
                spawnPoint.y += 50f;
        }

        MapSurface mapSurface = closestSurface(gbManager, spawnPoint);
        // Places the point on the closest surface using the gull's radius, then centers the gull
        // there.
        mapSurface.positionOnSurface(spawnPoint, getRadius());
        setCenter(spawnPoint);
    }

    @Override
    protected void innerAct(GBManager gbManager, float dt) {
        super.innerAct(gbManager, dt);

        // The scan runs only while scaring is enabled and the gull is not already scared. The
        // first hostile bullet within 35 units forces SCAREDY and sets determined, which stops
        // later scans until an attack clears it.
        if(vary && !determined){
            for(Entity e : gbManager.getEntities()){
                if(e instanceof Bullet) {
                    Bullet b = (Bullet) e;

                    if(b.isHostile(this) && b.distTo(this) < scareDist){
                        fsm.changeState(gbManager, SCAREDY);
                        determined = true;
                        break;
                    }
                }
            }
        }
        // Acts after any forced change, so SCAREDY starts in the same step.
        fsm.act(gbManager);
    }

    @Override
    public void die(GBManager gbManager) {
        super.die(gbManager);
        Particles.enemyExplode(gbManager, this);
    }

    public void instantlyFly(GBManager gbManager){
        // fsm is null until onSpawn, so an early call only records the flag, and onSpawn then uses
        // it to start in FLIGHT.
        if(fsm != null)
            fsm.changeState(gbManager, FLIGHT);
        else
            flying = true;
    }
}

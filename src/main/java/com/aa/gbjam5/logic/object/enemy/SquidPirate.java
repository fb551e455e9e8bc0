/*
 * Runs a surface-bound enemy that jumps off its surface, turns in mid-air to face the player,
 * fires an ink bullet whose recoil dashes it back to a border, then waits until provoked. Each
 * pattern state ends by returning NEXT_PATTERN, a SequenceState built in onSpawn from jump, aim,
 * pre-shot, landing, wait and prep-jump states in that order. The angered flag is shared. Taking
 * damage or coming near the player sets it, while WaitState clears it on entry and leaves only
 * once it is set again or its 240-tick patience runs out. Facing is read from the rotation through
 * lookatVector, which AimState and LandingState both use.
 */
package com.aa.gbjam5.logic.object.enemy;

import com.aa.gbjam5.dal.SoundLibrary;
import com.aa.gbjam5.logic.GBManager;
import com.aa.gbjam5.logic.Particles;
import com.aa.gbjam5.logic.fsm.SequenceState;
import com.aa.gbjam5.logic.fsm.State;
import com.aa.gbjam5.logic.fsm.StateMachine;
import com.aa.gbjam5.logic.fsm.TimedState;
import com.aa.gbjam5.logic.map.MapSurface;
import com.aa.gbjam5.logic.object.BaseThingy;
import com.aa.gbjam5.logic.object.SurfaceWalker;
import com.aa.gbjam5.logic.object.attack.Bullet;
import com.aa.gbjam5.logic.object.weapon.shooting.SimpleShooting;
import com.aa.tonigdx.dal.audio.SoundManager;
import com.aa.tonigdx.logic.Entity;
import com.aa.tonigdx.logic.Timer;
import com.aa.tonigdx.maths.Collision;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;

public class SquidPirate extends SurfaceWalker {
    /**
     * Player distance below which a waiting squid becomes angered.
     */
    private final float aggroDist = 21;
    /**
     * Jump speed is drawn uniformly between jumpForceMin and jumpForceMax, then scaled onto the
     * surface normal.
     */
    private final float jumpForceMin = 5;
    private final float jumpForceMax = 7;
    private final float jumpFriction = 0.88f;
    private final float dashForce = 3;
    /**
     * Set by damage at any time, but cleared when WaitState starts, so hits taken before the wait
     * do not carry over.
     */
    private boolean angered;

    /**
     * Every state returns this object to hand control back to the sequence.
     */
    private State<SquidPirate> NEXT_PATTERN;
    private StateMachine<SquidPirate> fsm;

    public SquidPirate() {
        super(8, 0, false);
        updateFanta("squidpirate", 24, 7);
        hurtSound = SoundLibrary.ENEMY_HIT;
        dieSound = SoundLibrary.ENEMY_EXPLODE;
        spawnCategory = 2;

        setMaxHealthFull(8);
        setContactDamage(0);
    }

    @Override
    public void onSpawn(GBManager gbManager) {
        super.onSpawn(gbManager);
        // The states are listed in the order jump, aim, pre-shot, landing, wait, prep jump.
        // SpawnState returns NEXT_PATTERN on its first act, so the jump state is listed first.
        NEXT_PATTERN = new SequenceState<>(
                new JumpState(),
                new AimState(),
                new PreShotState(),
                new LandingState(),
                new WaitState(),
                new PrepJump()
        );
        fsm = new StateMachine<>(this);
        fsm.changeState(gbManager, new SpawnState());
    }

    @Override
    public void calculateSpawnLocation(GBManager gbManager, Vector2 locationOut) {
        MapSurface surface = closestSurface(gbManager);
        // Unlike the other surface walkers, the spawn point lies right on the surface, with offset
        // 0.
        surface.positionOnSurface(locationOut, 0);
    }

    @Override
    protected void innerAct(GBManager gbManager, float delta) {
        super.innerAct(gbManager, delta);
        fsm.act(gbManager);
    }

    @Override
    public void die(GBManager gbManager) {
        super.die(gbManager);
        Particles.enemyExplode(gbManager, this);
    }

    @Override
    public void doWhenActuallyHurt(GBManager gbManager, BaseThingy source, float amount) {
        super.doWhenActuallyHurt(gbManager, source, amount);
        angered = true;
    }

    /**
     * Facing direction: straight down (0, -1) at rotation 0, turned by the current rotation in
     * degrees. A new vector is made on each call, so callers may change it.
     */
    private Vector2 lookatVector() {
        return new Vector2(0, -1).rotateDeg(getRotation());
    }

    @Override
    public void interactWith(Entity entity, Collision collision, GBManager gbManager) {
        super.interactWith(entity, collision, gbManager);
        checkForSolidWalkers(collision, entity);
    }

    private class SpawnState extends State<SquidPirate>{
        @Override
        public void startState(GBManager gbManager, SquidPirate owner) {
            //pick position
            Vector2 center = owner.getCenter();
            // Pulls the spawn point 10 units inside the bounds before choosing the closest surface
            // to it.
            owner.keepPointInside(gbManager, center, 10);
            MapSurface closestSurface = closestSurface(gbManager, center);
            owner.setCenter(center);
            SquidPirate.this.attachToSurface(gbManager, closestSurface, -10);
        }

        @Override
        public State<SquidPirate> actState(GBManager gbManager, SquidPirate owner) {
            // Hands over to the pattern sequence on the first act after spawning.
            return NEXT_PATTERN;
        }

        @Override
        public void endState(GBManager gbManager, SquidPirate owner) {

        }
    }

    private class WaitState extends State<SquidPirate> {
        Timer impatientTimer = new Timer(240, false);

        @Override
        public void startState(GBManager gbManager, SquidPirate owner) {
            // Clears any earlier anger, then stops movement and gravity and snaps the squid back
            // onto the closest surface.
            angered = false;
            owner.setSpeed(0,0);
            owner.setGravityZero();
            owner.alignToClosestSurface(gbManager);
            owner.getAnimationSheet().setCurrentAnimation("default");
            impatientTimer.resetTimer();
        }

        @Override
        public State<SquidPirate> actState(GBManager gbManager, SquidPirate owner) {
            Entity gunner = gbManager.findPlayer();
            if(gunner != null){
                Vector2 dist = gunner.getCenter().sub(owner.getCenter());
                // Anger starts at distance below 21. The flip in the lines below is set from the
                // sign of the player offset along the surface's perpendicular, so the sprite faces
                // the player's side.
                if(dist.len() < aggroDist){
                    angered = true;
                }
                //set the current flip
                owner.setFlipX(dist.dot(SquidPirate.this.getSurfacePerpendicular()) > 0);
            }
            // After 240 ticks without provocation the squid attacks anyway.
            if(impatientTimer.advanceAndCheckTimer(gbManager.deltatime))
                angered = true;
            if(angered)
                return NEXT_PATTERN;
            return null;
        }

        @Override
        public void endState(GBManager gbManager, SquidPirate owner) {}
    }

    private class AimState extends State<SquidPirate> {
        /**
         * Signed turn rate in degrees per tick. It is reset to 0 on each entry, so aiming never
         * inherits old spin.
         */
        private float rotateSpeed;
        private final float maxRotateSpeed = 8;
        private final float rotateAccel = 0.6f;
        private final float rotateFriction = 0.05f;
        /**
         * Aiming always ends after 30 ticks, whether or not the squid faces the player.
         */
        private final Timer maxRotateDuration = new Timer(30, false);

        @Override
        public void startState(GBManager gbManager, SquidPirate owner) {
            maxRotateDuration.resetTimer();
            owner.getAnimationSheet().setCurrentAnimation("aim");
            rotateSpeed = 0;
        }

        @Override
        public State<SquidPirate> actState(GBManager gbManager, SquidPirate owner) {
            Entity gunner = gbManager.findPlayer();
            if(gunner != null){
                Vector2 delta = gunner.getCenter().sub(owner.getCenter());
                // Signed angle in degrees between the facing direction and the player. The clamp
                // below means any error over 0.6 degrees gives the same acceleration.
                float dist = SquidPirate.this.lookatVector().angle(delta);
                rotateSpeed += MathUtils.clamp(dist, -rotateAccel, rotateAccel) * gbManager.deltatime;
            }
            // Friction divides speed by 1 + 0.05·dt. At dt 1 and steady full acceleration, speed
            // would settle at 0.6 / 0.05 = 12, so the clamp to 8 is the limit that actually
            // applies.
            rotateSpeed *= (1 / (1 + gbManager.deltatime * rotateFriction));
            rotateSpeed = MathUtils.clamp(rotateSpeed, -maxRotateSpeed, maxRotateSpeed);

            rotate(rotateSpeed * gbManager.deltatime);

            if(maxRotateDuration.advanceAndCheckTimer(gbManager.deltatime))
                return NEXT_PATTERN;

            return null;
        }

        @Override
        public void endState(GBManager gbManager, SquidPirate owner) {

        }
    }

    private class PreShotState extends TimedState<SquidPirate> {

        public PreShotState() {
            super(12);
        }

        @Override
        public void initState(GBManager gbManager, SquidPirate owner) {
            owner.getAnimationSheet().setCurrentAnimation("pre_shoot");
            // Ink charge particles follow the owner for the 12-tick wind-up.
            Particles.spawnInkCharge(gbManager, owner.getCenter(), 4,0.5f, 12, owner);
            SoundManager.play(SoundLibrary.DRILLHEAD_BLING);
        }

        @Override
        public State<SquidPirate> timerOver(GBManager gbManager, SquidPirate owner) {
            return NEXT_PATTERN;
        }

        @Override
        public void endState(GBManager gbManager, SquidPirate owner) {

        }
    }

    private class LandingState extends State<SquidPirate> {
        //go for the shot!
        SimpleShooting inkBullet = new SimpleShooting(0, 0.75f, Bullet.BulletType.ENEMY_TINY_INK, 4, 60);

        @Override
        public void startState(GBManager gbManager, SquidPirate owner) {
            // Read once and used for both the shot and the splash, before scl below changes this
            // same vector in place.
            Vector2 lookatVector = lookatVector();
            Vector2 bulletOrigin = owner.getCenter();

            inkBullet.shoot(gbManager, null, owner, getCenter(), lookatVector);
            Particles.spawnActionParticles(gbManager, bulletOrigin, "ink_splash", "default", lookatVector);

            // Recoil: speed is 3 units opposite to the shot direction. scl mutates lookatVector,
            // so it has to come after the shoot and particle calls.
            setSpeed(lookatVector.scl(-dashForce));
            setFx(1);
            setFy(1);

            SoundManager.play(SoundLibrary.DRILLHEAD_DASH);
            owner.getAnimationSheet().setCurrentAnimation("shoot");
        }

        @Override
        public State<SquidPirate> actState(GBManager gbManager, SquidPirate owner) {
            // The dash keeps going until a border attach succeeds. There is no timeout, so this
            // state only ends on touching a border.
            if(checkAttachingToBorders(gbManager, true)){
                Particles.spawnLandingDust(gbManager, owner);
                return NEXT_PATTERN;
            }
            return null;
        }

        @Override
        public void endState(GBManager gbManager, SquidPirate owner) {

        }
    }

    private class PrepJump extends TimedState<SquidPirate> {
        public PrepJump() {
            super(10);
        }

        @Override
        public void initState(GBManager gbManager, SquidPirate owner) {
            owner.getAnimationSheet().setCurrentAnimation("pre_jump");
        }

        @Override
        public State<SquidPirate> timerOver(GBManager gbManager, SquidPirate owner) {
            return NEXT_PATTERN;
        }

        @Override
        public void endState(GBManager gbManager, SquidPirate owner) {

        }
    }

    private class JumpState extends TimedState<SquidPirate> {
        public JumpState() {
            super(35);
        }

        @Override
        public void initState(GBManager gbManager, SquidPirate owner) {
            owner.getAnimationSheet().setCurrentAnimation("jump");
            SoundManager.play(SoundLibrary.DRILLHEAD_JUMP);
            // Jumps along a copy of the surface normal, turned by a random angle within ±3
            // degrees, so the stored normal is left unchanged.
            Vector2 speed = getSurfaceNormal().cpy().rotateDeg(gbManager.gRand().random(-3f, 3f));
            speed.scl(gbManager.gRand().random(jumpForceMin, jumpForceMax));
            SquidPirate.this.setSpeed(speed);
            // The jump friction of 0.88 slows the jump; the landing dash uses 1 instead.
            setFx(jumpFriction);
            setFy(jumpFriction);
        }

        @Override
        public State<SquidPirate> timerOver(GBManager gbManager, SquidPirate owner) {
            return NEXT_PATTERN;
        }

        @Override
        public void endState(GBManager gbManager, SquidPirate owner) {

        }
    }
}

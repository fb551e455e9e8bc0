/*
 * Runs an enemy body tethered to two Ball satellites that cling to map surfaces and anchor it. The
 * body picks up each ball's surface state in calculatePhysics, which innerAct runs in unit-sized
 * substeps. keepBallsNearToMe enforces the chain length by moving whichever side is free. When the
 * player comes near or a ball lets go, the body becomes aufgescheucht and slides along the wall.
 * It then either keeps detaching balls or calms down once both are attached again. A timer charges
 * and fires a spike burst. onSpawn must run before any act, render or die call, since they all
 * index balls.
 */
package com.aa.gbjam5.logic.object.enemy;

import com.aa.gbjam5.dal.SoundLibrary;
import com.aa.gbjam5.logic.GBManager;
import com.aa.gbjam5.logic.Particles;
import com.aa.gbjam5.logic.map.MapSurface;
import com.aa.gbjam5.logic.object.BaseThingy;
import com.aa.gbjam5.logic.object.SurfaceWalker;
import com.aa.gbjam5.logic.object.attack.Bullet;
import com.aa.gbjam5.logic.object.weapon.module.KnockbackModule;
import com.aa.gbjam5.logic.object.weapon.module.PlayerAimModule;
import com.aa.gbjam5.logic.object.weapon.shooting.SimpleBurst;
import com.aa.gbjam5.logic.object.weapon.shooting.SimpleShooting;
import com.aa.gbjam5.logic.util.FancyMath;
import com.aa.tonigdx.dal.audio.SoundManager;
import com.aa.tonigdx.logic.Entity;
import com.aa.tonigdx.logic.Timer;
import com.aa.tonigdx.logic.TimerCallback;
import com.aa.tonigdx.maths.Collision;
import com.aa.tonigdx.maths.LineUtil;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;

public class Smol extends BaseThingy {
    private final float maxChainDist = 17f;
    private final float optimalWallClingDist = 6f;
    private final float wallAvoidForce = 0.05f;
    private final float toiletForce = 0.001f;
    private final float playerSafeDistance = 50f;
    private final float letLooseForce = 1.5f;
    private final float evadeForce = 0.03f;

    /**
     * Probability, per substep in which both balls are attached, of detaching another ball and
     * continuing to evade.
     */
    private float continueChance = 0.5f;
    private Ball[] balls;
    /**
     * True while evading. It is set by letLoose and cleared when both balls have re-attached and
     * the continue roll fails.
     */
    private boolean aufgescheucht;
    /**
     * Sign of the sideways direction, initially random ±1 and later taken from the player's side.
     * It steers evasion and the spin of free balls.
     */
    private float moveDir;
    private final Timer shotTimer = new Timer( 240f, false);
    /**
     * Set by the timer event shortly before the shot, so a charged shot fires even if the usual
     * conditions stop holding.
     */
    private boolean commitToShot;

    public static class Ball extends SurfaceWalker {
        private final float eyeAvoidForce = 0.05f;
        private final float eyeKeepDistance = 8f;


        public Ball() {
            super(8, 0, false);
            updateFanta("smol", 8, 0);
            getAnimationSheet().setCurrentAnimation("ball");
            setZDepth(1);
            setFx(0.99f);
            setFy(0.99f);
            setFixated(false);
            setSolidForBullets(true);
            setContactDamage(0f);

            validTarget = false;
        }

        @Override
        protected void innerAct(GBManager manager, float delta) {
            super.innerAct(manager, delta);
            // Leaving the map snaps the ball onto the surface it crossed; once on any surface it
            // becomes fixated and acts as an anchor.
            if(outsideBounds(manager)){
                attachToSurface(manager, outsideSurface(manager));
            }
            if(isOnSurface()){
                setFixated(true);
            }
        }

        @Override
        public void die(GBManager manager) {
            super.die(manager);
            Particles.enemyExplode(manager, this);
        }

        @Override
        public void interactWith(Entity entity, Collision collision, GBManager manager) {
            super.interactWith(entity, collision, manager);
            pushOutSolidWalkers(collision, entity);
        }

        @Override
        public boolean isDamageAble() {
            // Balls can never take damage; they only die through the body's die.
            return false;
        }
    }

    /**
     * Scratch vectors reused by innerRender so drawing allocates nothing.
     */
    private final Vector2 temp = new Vector2();
    private final Vector2 temp2 = new Vector2();
    private final int segmentCount = 4;

    private final SimpleBurst burst;

    public Smol() {
        super(8, 0);
        updateFanta("smol", 10, 1);

        hurtSound = SoundLibrary.ENEMY_HIT;
        dieSound = SoundLibrary.ENEMY_EXPLODE;

        setMaxHealthFull(4f);

        final SimpleShooting shooting = new SimpleShooting(10, 1f, Bullet.BulletType.ENEMY_SPIKE);
        burst = new SimpleBurst(1, 1f, shooting);
        burst.addBurstModule(new PlayerAimModule());
        burst.addBurstModule(new KnockbackModule(this, 0.8f));
    }

    @Override
    public void onSpawn(GBManager gbManager) {
        super.onSpawn(gbManager);
        balls = new Ball[2];
        moveDir = gbManager.gRand().randomSign();
        // The balls start on opposite sides, 6 units from the body: the offset is scaled to -1 in
        // place after the first ball.
        Vector2 originalSpawnOffset = gbManager.gRand().randomVector().scl(optimalWallClingDist);
        Vector2 spawnOffset = originalSpawnOffset;
        for (int i = 0; i < balls.length; i++) {
            Ball ball = new Ball();
            ball.setCenter(getCenter().add(spawnOffset));
            balls[i] = ball;
            ball.setSpeed(getSpeed(), 1.2f);

            gbManager.spawnEntity(ball);

            spawnOffset = spawnOffset.scl(-1f);
        }

        // Ten units before the shot, the charge effect and sound play and the shot is committed.
        shotTimer.setEventBeforeFinishing(10f, new TimerCallback() {
            @Override
            public void execute(float delta) {
                commitToShot = true;
                Particles.spawnEyeCharge(gbManager, getCenter(), 6, 0.1f, 10, Smol.this);
                SoundManager.play(SoundLibrary.ENEMY_PRE_SHOOT);
            }
        });

        shotTimer.setTimerLessThanDuration(30f);
    }

    @Override
    protected void stunAct(GBManager manager, float delta) {
        super.stunAct(manager, delta);
        keepBallsNearToMe(delta);
    }

    @Override
    protected void innerAct(GBManager manager, float delta) {
        // Physics runs in steps no longer than 1. For example, delta 2.5 gives two steps of 1 and
        // one of 0.5, and super.innerAct runs in each.
        int intDelta = (int)delta;
        for(int i =0; i<intDelta;i++){
            calculatePhysics(manager, 1);
        }
        calculatePhysics(manager, delta%1);
    }

    protected void calculatePhysics(GBManager manager, float delta){
        super.innerAct(manager, delta);

        if(reflectBehaviour(manager)){
            setSpeed(getSpeed(), 0.5f);
        }

        keepBallsNearToMe(delta);

        boolean firstBallOnSurface = balls[0].isOnSurface();
        boolean secondBallOnSurface = balls[1].isOnSurface();
        boolean anyBallOnSurface = firstBallOnSurface || secondBallOnSurface;
        // The shot timer only advances while a ball is attached and the body is calm, or once a
        // shot is committed. On firing, it restarts and clears the commitment.
        if((anyBallOnSurface&&!aufgescheucht || commitToShot) && shotTimer.advanceAndCheckTimer(delta)){
            shotTimer.resetTimer();
            commitToShot = false;
            burst.reset(manager);
            burst.shootBurstFollow(manager, this, getCenter(), Vector2.X);
        }

        final MapSurface closestSurface = closestSurface(manager);
        final float distToSurface = closestSurface.distFromSurface(getCenter());
        final Vector2 normal = closestSurface.getSurfaceNormal(getCenter());

        Entity closestPlayer = manager.findPlayer();
        float playerSide = 1;
        if(closestPlayer!=null){
            //set side
            final Vector2 temp = getCenter().add(normal);
            // The side is measured against the line through the center along the surface normal.
            // The "d" suffix is used when the player lies within 90 degrees of the normal, on the
            // open side away from the wall.
            playerSide = LineUtil.pointIsOnWhichSide(getCenter(), temp, closestPlayer.getCenter());
            final float angleToNormal = closestPlayer.getCenter().sub(getCenter()).angle(normal);
            String d = Math.abs(angleToNormal) < 90f ? "d" : "";
            if(playerSide<0f){
                getAnimationSheet().setCurrentAnimation("look_r"+d);
            }else{
                getAnimationSheet().setCurrentAnimation("look_l"+d);
            }

        }


        //once both balls are back on a surface, either keep evading or calm down
        boolean bothBallsOnSurface = firstBallOnSurface && secondBallOnSurface;
        // Evaluated each substep, so with continueChance 0.5 a fully re-attached body keeps
        // evading half the time.
        if(aufgescheucht && bothBallsOnSurface && manager.gRand().randomBoolean(continueChance)){
            letLoose(manager, normal);
        }else if(aufgescheucht && bothBallsOnSurface){
            aufgescheucht = false;
        }


        if(!anyBallOnSurface) {
            //twist around
            for(Ball ball: balls){
                // With both balls free, each gets a tiny force perpendicular to the direction
                // toward the body, so they orbit it in the moveDir sense.
                ball.addSpeed(getCenter().sub(ball.getCenter()).nor().scl(toiletForce).rotate90((int)moveDir), delta);
            }
        }else{
            //we are on a surface

            //if too close to the wall, move away
            if(distToSurface<optimalWallClingDist){
                addSpeed(normal, wallAvoidForce*delta);
            }

            // Within 50 units of the player, moveDir follows the player's side. A calm body then
            // detaches a ball and starts evading.
            if(closestPlayer!=null && closestPlayer.getCenter().sub(getCenter()).len()< playerSafeDistance){
                moveDir = playerSide;
                if(!aufgescheucht){
                    letLoose(manager, normal);
                }
            }

            if(aufgescheucht){
                //we are evading
                final Vector2 direction = new Vector2(normal).rotateDeg(-moveDir * 100f);
                final float amount = delta * evadeForce;
                addSpeed(direction, amount);
                for(Ball ball: balls){
                    ball.addSpeed(direction, amount);
                }
            }
        }
        keepInside(manager);

        MapSurface justCheck = closestSurface(manager);
        alignRotationToSurface(justCheck);
    }

    /**
     * distExcess is negative beyond 17 units. For example, at 20 units it is -3, and the resulting
     * vector points from the body to the ball with length 3. A fixated ball pulls the body 3 units
     * toward it; otherwise the flipped vector pulls the ball 3 units toward the body.
     */
    protected void keepBallsNearToMe(float delta){
        for(Entity ball :balls){
            final Vector2 fromMeToBall = getCenter().sub(ball.getCenter());
            final float distExcess = maxChainDist - fromMeToBall.len();
            final float distShort = 8f - fromMeToBall.len();
            if(distExcess<0f){
                //too far away
                Vector2 addVec = fromMeToBall.nor().scl(distExcess);
                if(ball.isFixated()){
                    addPosition(addVec, 1);
                    addSpeed(addVec, delta);
                }else{
                    addVec.scl(-1f);
                    ball.addPosition(addVec, 1);
                    ball.addSpeed(addVec, delta);
                }
            }
            if(distShort>0f){
                //too close to my friends
                ball.addSpeed(fromMeToBall.nor(), -(distShort/8f) * 0.05f * delta);
            }
        }
    }

    @Override
    public void reflectMe(GBManager manager, Vector2 surfaceNormal) {
        Vector2 mySpeed = getSpeed();
        final float dot = mySpeed.dot(surfaceNormal);
        // Only speed heading into the surface is reflected, and it is then halved; speed already
        // moving away is left unchanged.
        if(dot<0f){
            //moving into the surface
            FancyMath.reflect(mySpeed, surfaceNormal);
            setSpeed(mySpeed.scl(0.5f));
        }
    }

    /**
     * Detaches the ball on the moveDir side, kicks it along the normal with force 1.5 and nudges
     * its position by the normal so it clears the surface.
     */
    private void letLoose(GBManager manager, Vector2 normal){
        aufgescheucht = true;
        Ball ball = getBallFromSide(manager, moveDir);
        ball.detachFromSurface(manager);
        ball.setFixated(false);
        ball.addSpeed(normal.x * letLooseForce, normal.y * letLooseForce);
        ball.addPosition(normal);
    }

    private Ball getBallFromSide(GBManager manager, float side){
        final MapSurface closestSurface = closestSurface(manager);
        final Vector2 normal = closestSurface.getSurfaceNormal(getCenter());

        //set side
        final Vector2 temp = getCenter().add(normal);

        for(Ball ball : balls) {
            final float pointIsOnWhichSide = LineUtil.pointIsOnWhichSide(getCenter(), temp, ball.getCenter());
            boolean left = pointIsOnWhichSide>0f;
            boolean toTheLeft = side<0f;

            // When side is negative, this returns a ball with a non-positive side value; otherwise
            // it returns one with a positive value. If no ball matches, the first ball is used.
            if(left^toTheLeft){
                return ball;
            }
        }
        return balls[0];
    }

    @Override
    public void die(GBManager manager) {
        super.die(manager);
        Particles.enemyExplode(manager, this);
        // Balls cannot be damaged, so they are removed explicitly by negative health and
        // killEntity.
        for(Entity ball: balls){
            ball.setHealth(-1f);
            manager.killEntity(ball, true);
        }
    }

    @Override
    public void innerRender(Batch batch) {
        //render in between
        final TextureRegion frameFromAnimation = getAnimationSheet().getFrameFromAnimation("connection");
        TextureRegion outlineRegion = getAnimationSheet().getFrameFromAnimation("connection_outline");

        for(Entity ball: balls){
            // The step is 20% of the vector from ball to body. Starting at the ball, four steps
            // place links at 20, 40, 60 and 80 percent of the way. The outline pass runs first so
            // the fill pass draws over it, and the body itself is drawn last.
            getCenterReuse(temp).sub(ball.getCenterReuse(temp2)).scl(0.2f);
            for(int i =0; i<segmentCount; i++){
                final Vector2 result = temp2.add(temp);
                batch.draw(outlineRegion, result.x-4f, result.y-4f);
            }
            getCenterReuse(temp).sub(ball.getCenterReuse(temp2)).scl(0.2f);
            for(int i =0; i<segmentCount; i++){
                final Vector2 result = temp2.add(temp);
                batch.draw(frameFromAnimation, result.x-4f, result.y-4f);
            }
        }
        super.innerRender(batch);
    }

}

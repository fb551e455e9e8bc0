/*
 * A spiked ball that waits off-surface until checkAttachingToBorders lands it, then rolls along
 * the surface. Once landed it speeds up to a cap, spins its sprite to match the distance covered,
 * drops trail frames and loses its health when its timer fires. Explosions never affect it.
 */
package com.aa.gbjam5.logic.object.attack;

import com.aa.gbjam5.dal.SoundLibrary;
import com.aa.gbjam5.logic.GBManager;
import com.aa.gbjam5.logic.Particles;
import com.aa.gbjam5.logic.map.MapSurface;
import com.aa.gbjam5.logic.object.BaseThingy;
import com.aa.gbjam5.logic.object.SurfaceWalker;
import com.aa.tonigdx.logic.Timer;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;

public class SpikeyBall extends SurfaceWalker {

    private float rollSpeed = 0.2f;
    private final float acceleration = 0.02f;
    private final float rollMaxSpeed = 1.2f;
    private float rollDirection = 1f;
    private final Timer explodeTimer = new Timer(165, false);
    private final Timer trailTimer = new Timer(2, false);

    public SpikeyBall() {
        super(64, 4, false);

        updateFanta("windmill_spikeball", 24, 8);
        setZDepth(24);
        hurtSound = SoundLibrary.ENEMY_HIT;
        dieSound = SoundLibrary.ENEMY_EXPLODE;

        setTeam(2);
        setMaxHealthFull(10f);
        setContactDamage(1f);
        validTarget = false;
    }

    public void setRollDirection(int dir){
        // Any negative value rolls one way; zero or any positive value rolls the other.
        this.rollDirection = dir < 0 ? -1 : 1;
    }

    @Override
    protected void innerAct(GBManager manager, float delta) {
        super.innerAct(manager, delta);

        if(isOnSurface()) {

            // Speed grows by 0.02 per unit of delta from 0.2 to the 1.2 cap, which takes 50 units.
            rollSpeed += acceleration * delta;
            if (rollSpeed > rollMaxSpeed) {
                rollSpeed = rollMaxSpeed;
            }

            float dis = rollSpeed * rollDirection * delta;
            moveAlongSurface(dis);
            // Converts rolled distance to degrees, as distance divided by radius in radians times
            // 360/2π, so the sprite turns as if rolling without slipping. Rolling one radius turns
            // it about 57.3 degrees.
            surfaceAlignRotationOffset += dis * (360f / (2f * (float) Math.PI)) / getRadius();


            // A frozen copy of the first "trail" frame is dropped each time the 2-long trail timer
            // fires.
            if(trailTimer.advanceAndCheckTimer(delta)){
                trailTimer.reduceTimerOnce();
                Particles.freezeFrame(manager, this, 10f, (TextureRegion) getAnimationSheet().getAnimation("trail").getKeyFrame(0));
            }

            // The 165-long fuse only advances while the ball is attached, so time spent off a
            // surface does not count.
            if(explodeTimer.advanceAndCheckTimer(delta)){
                setHealth(-1f);
            }

        } else {
            checkAttachingToBorders(manager, true);
        }

    }


    @Override
    public void attachToSurface(GBManager manager, MapSurface surface, float attachMargin) {
        super.attachToSurface(manager, surface, attachMargin);
        // Clearing speed and gravity on attach keeps earlier fall motion from carrying over into
        // the roll.
        setSpeed(0, 0);
        setGravityZero();
    }

    @Override
    public boolean explosionCanHitMeFrom(BaseThingy source, Vector2 explosionCenter, float explosionForce) {
        return false;
    }

    @Override
    public void die(GBManager manager) {
        super.die(manager);
        Particles.enemyExplode(manager, this);
    }
}

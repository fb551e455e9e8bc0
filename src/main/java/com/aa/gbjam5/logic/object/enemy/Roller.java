/*
 * Controls a rolling enemy whose surface speed, followSpeed, is eased each frame toward a target
 * of -1 or +1 rather than set directly. In tracking mode the target depends on the player's
 * position relative to the game-area center. Otherwise it comes from the fixed clockwise flag. The
 * first landing turns the incoming velocity into a starting speed.
 */
package com.aa.gbjam5.logic.object.enemy;

import com.aa.gbjam5.dal.SoundLibrary;
import com.aa.gbjam5.logic.GBManager;
import com.aa.gbjam5.logic.Particles;
import com.aa.gbjam5.logic.map.MapSurface;
import com.aa.gbjam5.logic.object.BaseThingy;
import com.aa.gbjam5.logic.object.SurfaceWalker;
import com.aa.tonigdx.logic.Entity;
import com.badlogic.gdx.math.Vector2;

public class Roller extends SurfaceWalker {
    private float followSpeed                   = 1f;
    private boolean firstImpact                 = false;
    private boolean tracking                    = false;
    private boolean clockwise                   = true;
    private boolean damaged;
    public Roller(){
        super(8,4, false);
        updateFanta("roller", 14, 4);

        setMaxHealthFull(5f);
        setContactDamage(1f);

        hurtSound = SoundLibrary.ENEMY_HIT;
        dieSound = SoundLibrary.ENEMY_EXPLODE;
    }

    @Override
    public void innerAct(GBManager manager, float delta) {
        executeMovement(delta);
        // Animation speed follows rolling speed, so a stopped roller stops animating.
        getAnimationSheet().act(Math.abs(followSpeed)*delta/1);
        shield.act(manager, delta);

        Entity entity = manager.findPlayer();

        if(tracking){
            if(entity != null){
                Vector2 relative = manager.getCenterOfGameArea();
                Vector2 toPlayer = entity.getCenter().sub(relative);
                Vector2 ourPosition = getCenter().sub(relative);

                // Dotting the player's center offset, turned 90 degrees, with the roller's offset
                // tells which side of the center-player line the roller is on. The sign gives -1,
                // +1, or 0 when they are exactly aligned.
                float targetSpeed = -Math.signum(toPlayer.rotate90(0).dot(ourPosition)) * 1f;

                if (followSpeed > targetSpeed) {
                    // At 0.025 per time unit, going from +1 to -1 takes 80 frames at delta 1.
                    followSpeed -= 0.025f * delta;
                } else if (followSpeed < targetSpeed) {
                    followSpeed += 0.025f * delta;
                }
            } else{
                // With no player, the speed decays to about 0.90 of its value each frame at delta
                // 1.
                followSpeed = (float) (1f/(1+(0.11*delta)) * followSpeed);
            }

            moveAlongSurface(-followSpeed * delta);
            setFlipX(followSpeed > 0f);

            if (damaged) {
                getAnimationSheet().setCurrentAnimation("follow_damaged");
            } else {
                getAnimationSheet().setCurrentAnimation("follow");
            }
        } else if(isOnSurface()){
            float targetSpeed =-Math.signum(clockwise ? 1 : -1) * 1f;
            if(followSpeed > targetSpeed){
                followSpeed -= 0.025f * delta;
            } else if(followSpeed < targetSpeed){
                followSpeed += 0.025f * delta;
            }

            moveAlongSurface(-followSpeed * delta);

            setFlipX(!clockwise);

            if(damaged){
                getAnimationSheet().setCurrentAnimation("default_damaged");
            } else{
                getAnimationSheet().setCurrentAnimation("default");
            }
        }

        checkAttachingToBorders(manager, true);
    }

    @Override
    public void attachToSurface(GBManager manager, MapSurface surface) {
        super.attachToSurface(manager, surface);

        if(!firstImpact){
            firstImpact = true;
            Particles.spawnLandingDust(manager,this);

            // The incoming direction becomes a starting speed between -1 and 1. This must be read
            // before the speed is zeroed below.
            followSpeed = -getSurfacePerpendicular().dot(getSpeed().nor());
        }
        setSpeed(Vector2.Zero);
    }

    @Override
    public void doWhenActuallyHurt(GBManager manager, BaseThingy attacker, float rawAmount) {
        super.doWhenActuallyHurt(manager, attacker, rawAmount);

        Particles.spawnDamageSplinter(manager, this);

        // At 5 max health the damaged look starts at 2.5 or below, and a tracking roller's 4 max
        // health gives 2.
        if(getHealth() <= getMaxHealth() / 2f){
            damaged = true;
        }
    }

    public void setClockwise(boolean clockwise){
        this.clockwise = clockwise;
    }

    public void setTracking(boolean tracking){
        this.tracking = tracking;
        if(tracking){
            setMaxHealthFull(4f);
        }
    }

    @Override
    public void die(GBManager manager) {
        super.die(manager);

        Particles.enemyExplode(manager, this);
    }
}

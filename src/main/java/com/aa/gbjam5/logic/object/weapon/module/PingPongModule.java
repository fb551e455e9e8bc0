/*
 * A burst module that swings shot directions back and forth between two angles. modify turns each
 * shot by progress times sign, then steps progress toward a bound and reverses at it. reset
 * restores the start angle and speed and picks the sign.
 */
package com.aa.gbjam5.logic.object.weapon.module;

import com.aa.gbjam5.logic.GBManager;
import com.badlogic.gdx.math.Vector2;

public class PingPongModule implements BurstModule {

    private float minAngle;
    private float maxAngle;
    private int fixedSign = 0;
    private boolean randomizeSign;
    private float initialAngle;
    private float progress;
    private float rotateSpeed;
    private float initialSpeed;
    /**
     * Current sweep direction, +1 or -1; it is separate from the direction vector passed to
     * modify.
     */
    private int direction;
    /**
     * Only set by reset or setFixedSign.
     */
    private int sign;

    public PingPongModule(float initialAngle, float minAngle, float maxAngle, float rotateSpeed){
        this.initialAngle = initialAngle;
        this.initialSpeed = rotateSpeed;
        // The bounds are sorted, so they can be given in either order.
        this.minAngle = Math.min(minAngle,maxAngle);
        this.maxAngle = Math.max(minAngle,maxAngle);
        this.rotateSpeed = rotateSpeed;
        this.progress = initialAngle;
        this.direction = 1;
    }

    @Override
    public void modify(GBManager manager, Vector2 start, Vector2 direction, boolean lastShot) {
        direction.rotateDeg(progress*sign);
        // Example with start 0, bounds -30..30, speed 10: shots turn by 0, 10, 20, 30, then 20
        // after the reversal at 30. The last shot turns but does not advance progress.
        if(!lastShot) {
            progress += this.direction * rotateSpeed;
            if (progress >= maxAngle && this.direction * rotateSpeed > 0) {
                progress = maxAngle;
                this.direction *= -1;
            } else if (progress <= minAngle && rotateSpeed * this.direction < 0) {
                progress = minAngle;
                this.direction *= -1;
            }
        }
    }

    @Override
    public void reset(GBManager manager) {
        progress = initialAngle;
        // This also undoes any earlier setRotationDirection, because initialSpeed keeps the
        // constructor's sign.
        rotateSpeed = initialSpeed;
        direction = 1;
        if(fixedSign != 0){
            sign = fixedSign;
        } else if(randomizeSign) {
            sign = manager.gRand().randomSign();
        } else {
            sign = 1;
        }
    }

    public void setRotationDirection(int rotationDirection){
        // Flips the speed's sign to match the wanted direction; zero leaves it unchanged.
        if((rotationDirection > 0 &&  rotateSpeed < 0) || (rotationDirection < 0 &&  rotateSpeed > 0)){
            rotateSpeed *=-1;
        }
    }

    public void setFixedSign(int fixedSign) {
        this.fixedSign = fixedSign;
        this.sign = fixedSign;
    }
}

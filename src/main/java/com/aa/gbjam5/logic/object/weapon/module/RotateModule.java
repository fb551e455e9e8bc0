/*
 * A burst module that turns each shot further than the last, by a steadily growing angle.
 */
package com.aa.gbjam5.logic.object.weapon.module;

import com.aa.gbjam5.logic.GBManager;
import com.badlogic.gdx.math.Vector2;

public class RotateModule implements BurstModule {

    private float initialAngle;
    private float progress;
    private float rotateSpeed;
    private boolean randomDirection;

    public RotateModule(float initialAngle, float rotateSpeed){
        this.initialAngle = initialAngle;
        this.rotateSpeed = rotateSpeed;
        this.progress = initialAngle;
    }

    public RotateModule randomDirection(){
        this.randomDirection = true;
        return this;
    }

    @Override
    public void modify(GBManager manager, Vector2 start, Vector2 direction, boolean lastShot) {
        // Progress advances before the turn. With start 0 and speed 15, shots turn by 15, 30, 45,
        // and the last shot repeats the previous angle.
        if(!lastShot){
            progress+=rotateSpeed;
        }
        direction.rotateDeg(progress);
    }

    @Override
    public void reset(GBManager manager) {
        // The random sign multiplies the stored values, so it also becomes the base for the next
        // reset.
        if(randomDirection){
            int sign = manager.gRand().randomSign();
            rotateSpeed *= sign;
            initialAngle *= sign;
        }
        progress = initialAngle;
    }
}

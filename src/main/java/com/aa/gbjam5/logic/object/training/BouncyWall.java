/*
 * Wall segment that slides toward a target position and plays a damped spring wobble that spreads
 * to its linked neighbours. Walls form a chain through link. triggerWave on one wall starts its
 * wobble and, after a delay, passes a non-epicenter trigger to both neighbours, which accept it
 * only while nearly at rest. The wobble moves only where the wall is drawn, not where it is.
 */
package com.aa.gbjam5.logic.object.training;

import com.aa.gbjam5.logic.GBManager;
import com.aa.gbjam5.logic.object.BaseThingy;
import com.aa.tonigdx.dal.AnimationsLoader;
import com.aa.tonigdx.logic.Timer;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.Vector2;

public class BouncyWall extends BaseThingy {
    private final Vector2 tempPos = new Vector2();
    private final Vector2 tempOffset = new Vector2();
    private float moveSpeed = 0.5f;
    /**
     * bounceAmount is the drawn offset along the wall's local y, and bounceSpeed is its rate of
     * change.
     */
    private float bounceAmount = 0, bounceSpeed = 0;
    private float bounceInitial = -2f;
    private float bounceSpring = 0.06f;
    private float bounceFriction = 0.12f;
    private Vector2 targetPos;
    private BouncyWall prev, next;
    private Timer waveDelay = new Timer(4f, false);
    private boolean waveDistribute;
    public BouncyWall() {
        super(0, 0);
        setAnimationSheet(AnimationsLoader.getInstance().getAnimationSheetInstance("bouncywall"), true, true);
        validTarget = false;
    }

    @Override
    public void innerAct(GBManager gbmanager, float deltatime) {
        super.innerAct(gbmanager, deltatime);
        addPosition(getCenterReuse(tempPos).sub(targetPos).scl(-1).limit(moveSpeed), deltatime);

        // Semi-implicit spring: the offset moves by the speed, the speed is pulled back in
        // proportion to the offset, then damped. Example with deltatime 1 right after a trigger:
        // amount becomes -2, speed becomes -2 + 0.12 = -1.88, and dividing by 1.12 gives about
        // -1.68.
        bounceAmount += bounceSpeed * deltatime;
        bounceSpeed -= (bounceAmount) * bounceSpring * deltatime;
        bounceSpeed *= 1/ (bounceFriction * deltatime + 1);

        // After 4 time units the wave is passed on, once per trigger.
        if (waveDistribute && waveDelay.advanceAndCheckTimer(deltatime)) {
            waveDistribute = false;
            if (next != null) next.triggerWave(false);
            if (prev != null) prev.triggerWave(false);
        }
    }

    @Override
    public void innerRender(Batch batch) {
        // Saves the real center so it can be restored after drawing at the shifted spot.
        getCenterReuse(tempPos);
        if (bounceAmount != 0) {
            tempOffset.set(0, bounceAmount).rotateDeg(getRotation());
            addPosition(tempOffset);
        }
        super.innerRender(batch);
        // Restores the unshifted center, so movement and collision never see the bounce.
        setCenter(tempPos);
    }

    public void setTargetPos(Vector2 target) {
        this.targetPos = target;
    }

    public void triggerWave(boolean epicenter) {
        // The epicenter always restarts. A forwarded wave is ignored while either the offset or
        // the speed has a size of 1.5 or more, so a wall that is still swinging is not restarted.
        if (epicenter || (Math.abs(bounceAmount) < 1.5f && Math.abs(bounceSpeed) < 1.5f)) {
            bounceSpeed = bounceInitial;
            waveDistribute = true;
            waveDelay.resetTimer();
        }
    }

    public void setPrev(BouncyWall prev) {
        this.prev = prev;
    }

    public void setNext(BouncyWall next) {
        this.next = next;
    }

    @Override
    public boolean isDamageAble() {
        return false;
    }

    /**
     * Links in both directions; either side may be null at a chain end.
     */
    public static void link(BouncyWall left, BouncyWall right) {
        if (left != null) {
            left.setNext(right);
        }
        if (right != null) {
            right.setPrev(left);
        }
    }
}

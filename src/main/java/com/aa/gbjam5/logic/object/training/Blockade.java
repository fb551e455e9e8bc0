/*
 * Non-damageable obstacle that bullets pass through; it glides toward a target position and shoves
 * a player who is not dashing along the surface they stand on. setTargetPos must be called before
 * the first act, and setPushDirection chooses which way along the surface the push goes.
 */
package com.aa.gbjam5.logic.object.training;

import com.aa.gbjam5.logic.GBManager;
import com.aa.gbjam5.logic.object.BaseThingy;
import com.aa.gbjam5.logic.object.Player;
import com.aa.tonigdx.dal.AnimationsLoader;
import com.aa.tonigdx.logic.Entity;
import com.aa.tonigdx.maths.Collision;
import com.badlogic.gdx.math.Vector2;

public class Blockade extends BaseThingy {
    private final float moveSpeed = 0.5f;
    /**
     * Scratch vector shared by act and interactWith to avoid allocation; its value is not kept
     * between calls.
     */
    private final Vector2 tempPos = new Vector2();
    private Vector2 targetPos;
    private int pushDirection;

    public Blockade() {
        super(0, 4);
        setAnimationSheet(AnimationsLoader.getInstance().getAnimationSheetInstance("blockade"), true, true);
        setSolidForBullets(false);
        validTarget = false;
    }

    @Override
    public void act(GBManager gbmanager, float deltatime) {
        super.act(gbmanager, deltatime);
        // Moves toward targetPos: center minus target, negated and capped at 0.5 per unit time, so
        // the motion stops once the center reaches targetPos.
        addPosition(getCenterReuse(tempPos).sub(targetPos).scl(-1).limit(moveSpeed), deltatime);
    }

    @Override
    public void interactWith(Entity entity, Collision coll, GBManager gbMan) {
        super.interactWith(entity, coll, gbMan);
        if (coll != null && entity instanceof Player) {
            Player player = ((Player) entity);
            if (!player.isDashing()) {
                // Turning the surface normal 90 degrees gives a tangent along the surface. libGDX
                // turns it counter-clockwise for a non-negative pushDirection and clockwise for a
                // negative one.
                Vector2 pointOfImpact = tempPos.set(player.getSurfaceNormal()).rotate90(pushDirection);
                Vector2 playerVelocity = coll.getDisplacementRelativeTo(entity);
                // If the player already moves with the push, their own displacement is kept.
                // Otherwise the tangent replaces it, so moving against the push becomes moving
                // with it.
                if (pointOfImpact.dot(playerVelocity) > 0) {
                    player.moveAlongSurface(playerVelocity, playerVelocity.len());
                } else {
                    player.moveAlongSurface(pointOfImpact, pointOfImpact.len());
                }
            }
        }
    }

    public void setTargetPos(Vector2 target) {
        this.targetPos = target;
    }

    public void setPushDirection(int pushDirection) {
        this.pushDirection = pushDirection;
    }

    @Override
    public boolean isDamageAble() {
        return false;
    }
}

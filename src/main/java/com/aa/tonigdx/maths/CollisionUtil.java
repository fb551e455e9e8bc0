package com.aa.tonigdx.maths;

import com.aa.tonigdx.logic.Entity;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;

/**
 * Overlap tests between entity hitboxes. Hitbox type 2 is a circle inside the bounding box (its
 * width is the diameter); every other type is tested as the bounding box.
 */
public final class CollisionUtil {
    private static final Rectangle boxA = new Rectangle();
    private static final Rectangle boxB = new Rectangle();
    private static final Vector2 displacement = new Vector2();

    private CollisionUtil() {
    }

    /**
     * @param computeDisplacement false only tests the overlap; the collision then has no push
     * @return the collision, or null if the hitboxes do not overlap
     */
    public static Collision calcCollisionHitBoxes(Entity a, Entity b, boolean computeDisplacement) {
        // Copied, because getBoundingBox hands out each entity's reused rectangle.
        boxA.set(a.getBoundingBox());
        boxB.set(b.getBoundingBox());
        boolean circleA = a.getHitboxType() == Entity.HITBOX_CIRCLE;
        boolean circleB = b.getHitboxType() == Entity.HITBOX_CIRCLE;

        boolean overlap;
        if (circleA && circleB) {
            overlap = circleCircle(boxA, boxB, displacement);
        } else if (circleA) {
            overlap = circleBox(boxA, boxB, displacement);
        } else if (circleB) {
            overlap = circleBox(boxB, boxA, displacement);
            displacement.scl(-1);
        } else {
            overlap = boxBox(boxA, boxB, displacement);
        }
        if (!overlap) {
            return null;
        }
        if (!computeDisplacement) {
            displacement.setZero();
        }
        return new Collision(a, b, displacement);
    }

    /**
     * Writes into out the push that moves circle a out of circle b.
     */
    private static boolean circleCircle(Rectangle a, Rectangle b, Vector2 out) {
        float ra = a.width / 2f;
        float rb = b.width / 2f;
        float dx = (a.x + ra) - (b.x + rb);
        float dy = (a.y + a.height / 2f) - (b.y + b.height / 2f);
        float dist2 = dx * dx + dy * dy;
        float minDist = ra + rb;
        if (dist2 >= minDist * minDist) {
            return false;
        }
        float dist = (float) Math.sqrt(dist2);
        if (dist == 0) {
            // Same centre: any direction separates them, up is chosen.
            out.set(0, minDist);
        } else {
            out.set(dx, dy).scl((minDist - dist) / dist);
        }
        return true;
    }

    /**
     * Writes into out the push that moves the circle out of the box.
     */
    private static boolean circleBox(Rectangle circle, Rectangle box, Vector2 out) {
        float r = circle.width / 2f;
        float cx = circle.x + r;
        float cy = circle.y + circle.height / 2f;
        float closestX = MathUtils.clamp(cx, box.x, box.x + box.width);
        float closestY = MathUtils.clamp(cy, box.y, box.y + box.height);
        float dx = cx - closestX;
        float dy = cy - closestY;
        float dist2 = dx * dx + dy * dy;
        if (dist2 >= r * r) {
            return false;
        }
        if (dist2 > 0) {
            float dist = (float) Math.sqrt(dist2);
            out.set(dx, dy).scl((r - dist) / dist);
            return true;
        }
        // The centre is inside the box: leave through the nearest side.
        float left = cx - box.x;
        float right = box.x + box.width - cx;
        float bottom = cy - box.y;
        float top = box.y + box.height - cy;
        float min = Math.min(Math.min(left, right), Math.min(bottom, top));
        if (min == left) {
            out.set(-(left + r), 0);
        } else if (min == right) {
            out.set(right + r, 0);
        } else if (min == bottom) {
            out.set(0, -(bottom + r));
        } else {
            out.set(0, top + r);
        }
        return true;
    }

    /**
     * Writes into out the push along the axis of least overlap that moves box a out of box b.
     */
    private static boolean boxBox(Rectangle a, Rectangle b, Vector2 out) {
        if (!a.overlaps(b)) {
            return false;
        }
        float pushRight = b.x + b.width - a.x;
        float pushLeft = a.x + a.width - b.x;
        float pushUp = b.y + b.height - a.y;
        float pushDown = a.y + a.height - b.y;
        float overlapX = Math.min(pushRight, pushLeft);
        float overlapY = Math.min(pushUp, pushDown);
        if (overlapX < overlapY) {
            out.set(pushRight < pushLeft ? pushRight : -pushLeft, 0);
        } else {
            out.set(0, pushUp < pushDown ? pushUp : -pushDown);
        }
        return true;
    }
}

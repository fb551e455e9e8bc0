package com.aa.tonigdx.maths;

import com.aa.tonigdx.logic.Entity;
import com.badlogic.gdx.math.Vector2;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

/**
 * Hitbox overlap (GBManager's collision pass), push directions (SurfaceWalker, SeaMine), the side
 * test enemies turn by (Crabby, Demon, GooBlob) and the wobble of boss shakes (SecondOrderDynamics).
 */
class MathsRulesTest {

    private static Entity box(float cx, float cy, float w, float h) {
        Entity e = new Entity() { };
        e.setHitBoxCentral(w, h);
        e.setCenter(cx, cy);
        return e;
    }

    private static Entity circle(float cx, float cy, float diameter) {
        Entity e = new Entity() {
            {
                hitboxType = HITBOX_CIRCLE;
            }
        };
        e.setHitBoxCentral(diameter, diameter);
        e.setCenter(cx, cy);
        return e;
    }

    /** Applies the push to first and checks the two no longer overlap. */
    private static void assertPushSeparates(Entity first, Entity second) {
        Collision c = CollisionUtil.calcCollisionHitBoxes(first, second, true);
        assertNotNull(c, "overlapping hitboxes collide");
        Vector2 push = c.getDisplacementRelativeTo(first);
        assertTrue(push.len() > 0);
        assertEquals(push.cpy().scl(-1), c.getDisplacementRelativeTo(second), "the other entity is pushed the opposite way");
        first.addPosition(push.scl(1.001f));
        assertNull(CollisionUtil.calcCollisionHitBoxes(first, second, true), "after the push they are apart");
    }

    @Test
    void collisionsOfBoxesAndCirclesAndTheirPushes() {
        // Boxes: pushed along the axis of least overlap, away from the other box.
        Entity a = box(0, 0, 10, 10);
        Entity b = box(8, 1, 10, 10);
        Vector2 push = CollisionUtil.calcCollisionHitBoxes(a, b, true).getDisplacementRelativeTo(a);
        assertEquals(-2f, push.x, 1e-4);
        assertEquals(0f, push.y, 1e-4);
        assertPushSeparates(a, b);
        assertNull(CollisionUtil.calcCollisionHitBoxes(box(0, 0, 10, 10), box(20, 0, 10, 10), true));

        // Circles collide by centre distance: boxes of the same size would overlap here, circles do not.
        assertNull(CollisionUtil.calcCollisionHitBoxes(circle(0, 0, 10), circle(8, 8, 10), true));
        assertPushSeparates(circle(0, 0, 10), circle(6, 3, 10));
        Collision sameCentre = CollisionUtil.calcCollisionHitBoxes(circle(0, 0, 4), circle(0, 0, 6), true);
        assertEquals(5f, sameCentre.getDisplacementRelativeTo(circle(0, 0, 1)).len(), 1e-4, "concentric circles still get a push");

        // Circle against box, in both argument orders, and near a corner.
        assertNull(CollisionUtil.calcCollisionHitBoxes(circle(14, 14, 10), box(0, 0, 20, 20), true),
                "a circle beside the box's corner does not touch it");
        assertPushSeparates(circle(13, 13, 10), box(0, 0, 20, 20));
        assertPushSeparates(box(0, 0, 20, 20), circle(0, 12, 10));
        assertPushSeparates(circle(1, 8, 4), box(0, 0, 20, 20)); // centre inside the box
        Vector2 boxPush = CollisionUtil.calcCollisionHitBoxes(box(0, 0, 20, 20), circle(0, 12, 10), true)
                .getDisplacementRelativeTo(box(0, 0, 1, 1));
        assertTrue(boxPush.y < 0, "the box is pushed away from the circle above it: " + boxPush);

        // Without displacement only the overlap is reported.
        Collision bare = CollisionUtil.calcCollisionHitBoxes(box(0, 0, 10, 10), box(5, 0, 10, 10), false);
        assertNotNull(bare);
        assertTrue(bare.getDisplacementRelativeTo(box(0, 0, 1, 1)).isZero());
    }

    @Test
    void sideOfLineAndSpringFollower() {
        Vector2 start = new Vector2(0, 0);
        Vector2 end = new Vector2(10, 0);
        assertEquals(1f, LineUtil.pointIsOnWhichSide(start, end, new Vector2(5, 3)), "left of the way from start to end");
        assertEquals(-1f, LineUtil.pointIsOnWhichSide(start, end, new Vector2(5, -3)));
        assertEquals(0f, LineUtil.pointIsOnWhichSide(start, end, new Vector2(20, 0)));

        // A boss shake: kicked away from zero, it wobbles across zero and settles back on it.
        SecondOrderDynamics shake = new SecondOrderDynamics(0.2f, 0.2f, 0.5f, Vector2.Zero);
        shake.setPosition(3f, 3f);
        boolean crossed = false;
        for (int i = 0; i < 400; i++) {
            Vector2 out = shake.Update(1f, Vector2.Zero);
            crossed |= out.x < -0.1f;
        }
        assertTrue(crossed, "damping below 1 overshoots the target");
        assertEquals(0f, shake.y.x, 0.05f);
        assertEquals(0f, shake.y.y, 0.05f);
        assertTrue(Vector2.Zero.isZero(), "the start vector is copied, not moved");

        // Critically damped, without anticipation: approaches a moved target without passing it,
        // and stays stable with a huge time step.
        SecondOrderDynamics follow = new SecondOrderDynamics(1f, 1f, 0f, new Vector2());
        Vector2 target = new Vector2(10, 0);
        float max = 0;
        for (int i = 0; i < 600; i++) {
            max = Math.max(max, follow.Update(1 / 60f, target).x);
        }
        assertTrue(max <= 10.01f, "no overshoot at damping 1: " + max);
        assertEquals(10f, follow.y.x, 0.05f);
        Vector2 before = follow.y.cpy();
        assertEquals(before, follow.Update(0f, new Vector2(99, 99)), "a zero step changes nothing");
        for (int i = 0; i < 50; i++) {
            follow.Update(30f, new Vector2(i % 2 == 0 ? -50 : 50, 0));
        }
        assertTrue(Math.abs(follow.y.x) < 500 && !Float.isNaN(follow.y.x), "large steps stay bounded: " + follow.y);
    }
}

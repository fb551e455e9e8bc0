/*
 * Checks LineSurface geometry on a floor from (0,0) to (10,0), whose normal points up and whose
 * along direction points back toward the anchor. It then checks that WorldBounds walls face
 * inward, and finally cuts, copies and repairs a wall. Distances are signed: positive on the
 * normal side, negative behind the line. Positioning and moving change the given vector in place.
 */
package com.aa.gbjam5.logic.map;

import com.aa.gbjam5.logic.WorldBounds;
import com.badlogic.gdx.math.Vector2;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

/**
 * The wall rules every walker, bullet and bounce rests on: which way a wall faces, how far a point
 * is from it, where standing on it puts you, and where a cut-off wall ends.
 */
class LineSurfaceTest {

    private static void assertVec(float x, float y, Vector2 v) {
        assertEquals(x, v.x, 1e-4, "x of " + v);
        assertEquals(y, v.y, 1e-4, "y of " + v);
    }

    @Test
    void normalDistanceStandingAndWalking() {
        Vector2 a = new Vector2(0, 0);
        Vector2 b = new Vector2(10, 0);
        LineSurface floor = new LineSurface(a, b);
        // Changing the caller's vectors afterwards must not move the wall, so the checks below
        // still see the first floor.
        a.set(99, 99); // the anchors are copied
        b.set(-5, 7);

        // anchor -> anchor2 points right, turned counter-clockwise the normal points up.
        assertVec(0, 1, floor.getSurfaceNormal());
        assertVec(0, 1, floor.getSurfaceNormal(new Vector2(500, 500)));
        assertVec(-1, 0, floor.getSurfaceAlong());
        assertEquals(3f, floor.distFromSurface(new Vector2(4, 3)), 1e-4);
        assertEquals(-2f, floor.distFromSurface(new Vector2(40, -2)), 1e-4, "negative inside the solid, line reaches on");
        // Inside means closer than the given radius: a distance of 1 is within 2, while 3 in the
        // next check is not.
        assertTrue(floor.isInside(new Vector2(5, 1), 2));
        assertFalse(floor.isInside(new Vector2(5, 3), 2));

        Vector2 p = new Vector2(4, -7);
        // The point is projected onto the line and lifted by the radius, so (4,-7) becomes (4,2).
        assertSame(p, floor.positionOnSurface(p, 2), "placed in place");
        assertVec(4, 2, p);
        // Three units along (-1,0) at height 2 take x from 4 to 1.
        floor.moveAlongSurface(p, 3, 2);
        assertVec(1, 2, p);

        // Walls listed counter-clockwise around the arena all face into it.
        WorldBounds bounds = new WorldBounds(100, 80);
        Vector2 centre = new Vector2(0, 0);
        for (MapSurface wall : bounds.getSurfaces()) {
            // The arena centre must be on the positive side of every wall, and along must be the
            // normal turned a quarter counter-clockwise.
            assertTrue(wall.distFromSurface(centre) > 0, "wall faces the arena centre");
            assertEquals(wall.getSurfaceNormal(centre).cpy().rotate90(1), wall.getSurfaceAlong(centre));
        }
        // Each expected distance is half an arena size: half of 80 for the first wall and half of
        // 100 for the third.
        assertEquals(40f, bounds.getSurfaces().get(0).distFromSurface(centre), 1e-4);
        assertEquals(50f, bounds.getSurfaces().get(2).distFromSurface(centre), 1e-4);
    }

    @Test
    void cutSidesStopWalkersAndAreRepairedAndCopied() {
        LineSurface wall = new LineSurface(new Vector2(0, 0), new Vector2(10, 0));
        // Cutting with true at (2,0) ends the wall's anchor side there. The wall now spans x from
        // 2 to 10, and points left of 2 are measured to (2,0).
        wall.cutOffSide(new Vector2(2, 0), true);
        assertFalse(wall.isInside(new Vector2(1, 0.5f), 2), "nothing beyond the cut is inside the wall");
        assertEquals(new Vector2(1, 0.5f).dst(2, 0), wall.distFromSurface(new Vector2(1, 0.5f)), 1e-4, "measured to the cut end");
        assertVec(0, 0, wall.pushOutOfSurface(new Vector2(1, 0), 2)); // pushed away from the cut end
        assertEquals(-0.5f, wall.distFromSurface(new Vector2(-3, -0.5f)), 1e-4, "behind a shortened wall's line it still counts as through it");
        // Pushed out, the point is clamped to the cut end at x = 2 and raised by the radius 2.
        assertVec(2, 2, wall.pushOutOfSurface(new Vector2(-3, -0.5f), 2));
        LineSurface ended = new LineSurface(new Vector2(0, 0), new Vector2(10, 0));
        ended.cutOffSide(new Vector2(10, 0), false);
        assertEquals(new Vector2(11, -0.5f).dst(10, 0), ended.distFromSurface(new Vector2(11, -0.5f)), 1e-4, "a wall cut at its anchor really ends there");
        assertTrue(wall.isInside(new Vector2(3, 0.5f), 2));
        assertVec(2, 1, wall.positionOnSurface(new Vector2(-4, -4), 1));

        Vector2 walker = new Vector2(4, 1);
        // Five units toward the anchor would reach x = -1, but the walker stops at the cut end x =
        // 2.
        wall.moveAlongSurface(walker, 5, 1); // along points to anchor, the cut side
        assertVec(2, 1, walker);

        LineSurface copy = (LineSurface) wall.copy();
        copy.moveSurface(new Vector2(0, 5));
        assertEquals(0.5f, wall.distFromSurface(new Vector2(3, 0.5f)), 1e-4, "the copy moves alone");
        assertFalse(copy.isInside(new Vector2(1, 5.5f), 2), "the copy keeps the cut");
        assertTrue(copy.isInside(new Vector2(3, 5.5f), 2));

        // Repairing restores the unbounded line without moving the anchor, so a 10-unit walk from
        // x = 4 ends at -6.
        wall.repairSide(true);
        assertTrue(wall.isInside(new Vector2(-30, 0.5f), 2), "repaired, the line reaches on again");
        assertVec(0, 0, wall.getSurfaceAnchor());
        walker.set(4, 1);
        wall.moveAlongSurface(walker, 10, 1);
        assertVec(-6, 1, walker);
    }
}

package com.aa.gbjam5.logic.object.hazard;

import com.aa.gbjam5.logic.GBManager;
import com.aa.gbjam5.logic.object.BaseThingy;
import com.aa.gbjam5.logic.object.SurfaceWalker;
import com.badlogic.gdx.math.Vector2;

/**
 * Swirls a thingy around the centre of the world (the origin), in the direction given by the sign
 * (+1 counterclockwise, -1 clockwise, 0 only pulls), a little inwards as well.
 */
public class Whirlpool {

    private static final Vector2 tangent = new Vector2();
    private static final Vector2 inward = new Vector2();
    private static final float SWIRL_FACTOR = 0.1f;
    private static final float PULL_FACTOR = 0.02f;

    private Whirlpool() {
    }

    public static void whirl(GBManager gbManager, BaseThingy target, float directionSign, float force) {
        if (target == null || target.isFixated()) {
            return;
        }
        float step = force * gbManager.deltatime;
        Vector2 center = target.getCenter();
        if (center.isZero()) {
            return;
        }
        // rotate90(1) is the counterclockwise tangent around the origin.
        tangent.set(center).rotate90(1).nor().scl(directionSign * step * SWIRL_FACTOR);
        inward.set(center).nor().scl(-step * PULL_FACTOR);
        if (target instanceof SurfaceWalker && ((SurfaceWalker) target).isOnSurface()) {
            SurfaceWalker walker = (SurfaceWalker) target;
            walker.moveAlongSurface(tangent, tangent.len());
        } else {
            target.addPosition(tangent.add(inward));
        }
    }
}

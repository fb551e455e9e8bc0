package com.aa.gbjam5.logic.math;

import com.aa.gbjam5.logic.object.BaseThingy;
import com.badlogic.gdx.math.Vector2;

/**
 * One straight edge of an object's outline, from point 1 to point 2 in the owner's local space
 * (turned with the owner's rotation around its centre). The normal is point 1 to point 2 turned
 * 90 degrees counter-clockwise, so edges listed clockwise face outward; a positive signed distance
 * means outside.
 */
public class Boundary {

    private final Vector2 p1;
    private final Vector2 p2;

    private final Vector2 temp1 = new Vector2();
    private final Vector2 temp2 = new Vector2();
    private final Vector2 tempNormal = new Vector2();
    private final Vector2 tempCenter = new Vector2();

    public Boundary(float x1, float y1, float x2, float y2) {
        this.p1 = new Vector2(x1, y1);
        this.p2 = new Vector2(x2, y2);
    }

    private Vector2 toWorld(BaseThingy owner, Vector2 local, Vector2 out) {
        return out.set(local).rotateDeg(owner.getRotation()).add(owner.getCenterReuse(tempCenter));
    }

    public Vector2 retrieveLeftPoint(BaseThingy owner, Vector2 out) {
        return toWorld(owner, p1, out);
    }

    public Vector2 retrieveRightPoint(BaseThingy owner, Vector2 out) {
        return toWorld(owner, p2, out);
    }

    public Vector2 retrieveNormal(BaseThingy owner, Vector2 out) {
        return out.set(p2).sub(p1).rotate90(1).nor().rotateDeg(owner.getRotation());
    }

    public float getSignedDistance(BaseThingy owner, Vector2 point) {
        retrieveLeftPoint(owner, temp1);
        retrieveNormal(owner, tempNormal);
        return temp2.set(point).sub(temp1).dot(tempNormal);
    }

    public float getDotProductWithNormal(BaseThingy owner, Vector2 vector) {
        return retrieveNormal(owner, tempNormal).dot(vector);
    }

    /**
     * Distance from p to the segment a-b.
     */
    public static float distancePointToLine(Vector2 a, Vector2 b, Vector2 p) {
        float dx = b.x - a.x;
        float dy = b.y - a.y;
        float len2 = dx * dx + dy * dy;
        if (len2 == 0) return Vector2.dst(a.x, a.y, p.x, p.y);
        float t = ((p.x - a.x) * dx + (p.y - a.y) * dy) / len2;
        t = Math.max(0, Math.min(1, t));
        return Vector2.dst(a.x + t * dx, a.y + t * dy, p.x, p.y);
    }
}

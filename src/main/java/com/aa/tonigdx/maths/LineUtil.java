package com.aa.tonigdx.maths;

import com.badlogic.gdx.math.Vector2;

public final class LineUtil {
    private LineUtil() {
    }

    /**
     * Which side of the line through lineStart and lineEnd the point lies on, looking from start to
     * end.
     *
     * @return 1 if left (counterclockwise), -1 if right (clockwise), 0 if on the line
     */
    public static float pointIsOnWhichSide(Vector2 lineStart, Vector2 lineEnd, Vector2 point) {
        float cross = (lineEnd.x - lineStart.x) * (point.y - lineStart.y)
                - (lineEnd.y - lineStart.y) * (point.x - lineStart.x);
        return Math.signum(cross);
    }
}

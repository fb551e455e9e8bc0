/*
 * A concave circular wall that keeps items inside the circle at radius minus surfaceSize,
 * optionally limited to an arc set by setAngleRestriction. When moveAlongSurface carries an item
 * past either end of the arc, it returns the neighbouring left or right surface, so the caller can
 * hand the item over. Neighbours are kept both as transient references and as ids, and restoreData
 * rebuilds the references from the ids. Normal, along and delta results reuse shared temp vectors,
 * so each call overwrites the previous result. getImageType chooses a quarter, half or full sprite
 * from the arc's shape.
 */
package com.aa.gbjam5.logic.map;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;

import java.util.Iterator;

public class AntiCircleSurface extends MapSurface {
    private float circleRadius;

    /**
     * Transient, so only the matching id survives saving; restoreData looks the reference up
     * again.
     */
    private transient MapSurface leftSurface;
    private int leftSurfaceId;
    private transient MapSurface rightSurface;
    private int rightSurfaceId;

    private Vector2 circleCenter = new Vector2();

    // direction of the middle of the arc; angleHalfWidth is how far (in degrees) the arc reaches to each side
    private Vector2 angleCenter = new Vector2(1,0);
    /**
     * 181 exceeds any angle between two vectors (at most 180), so withinAngle is true in every
     * direction and the arc is a full circle until restricted.
     */
    private float angleHalfWidth = 181;

    public AntiCircleSurface() {
    }

    public AntiCircleSurface(Vector2 circleCenter, float circleRadius) {
        this();
        setCircleCenter(circleCenter);
        setCircleRadius(circleRadius);
    }

    /**
     * The arc runs counterclockwise from the first point to the second. With the first point at
     * 350° and the second at 10°, the first becomes -10, the center is 0° and the half width is
     * 10°.
     */
    public void setAngleRestriction(Vector2 firstPoint, Vector2 secondPoint) {
        float firstAngle = tempDelta.set(firstPoint).sub(circleCenter).angleDeg();
        float secondAngle = tempDelta.set(secondPoint).sub(circleCenter).angleDeg();

        if (firstAngle > secondAngle) {
            firstAngle -= 360;
        }

        float endAngle = (secondAngle + firstAngle) / 2f;
        angleCenter.setAngleDeg(endAngle);
        angleHalfWidth = (secondAngle - firstAngle) / 2f;
    }

    /**
     * The comparison is strict, so points exactly on an arc end count as outside. It overwrites
     * tempDelta, which is why isInside calls it before reusing tempDelta.
     */
    private boolean withinAngle(Vector2 v) {
        tempDelta.set(v).sub(circleCenter);
        float angleFromCenter = Math.abs(tempDelta.angle(angleCenter));
        return angleFromCenter < angleHalfWidth;
    }

    private transient final Vector2 tempNormal = new Vector2();

    @Override
    public Vector2 getSurfaceNormal(Vector2 around) {
        // Points from the given position toward the center, that is, inward off the wall.
        tempNormal.set(circleCenter).sub(around).nor();
        return tempNormal;
    }

    private transient final Vector2 tempAlong = new Vector2();

    @Override
    public Vector2 getSurfaceAlong(Vector2 around) {
        // The inward direction turned 90° by rotate90 with a non-negative argument, which libGDX
        // treats as counterclockwise.
        tempAlong.set(circleCenter).sub(around).rotate90(0).nor();
        return tempAlong;
    }

    @Override
    public boolean isInside(Vector2 point, float surfaceSize) {
        // Inside means within the arc and farther from the center than radius minus surfaceSize.
        // With radius 50 and size 4, a point 47 away counts and one 45 away does not.
        return withinAngle(point) && tempDelta.set(circleCenter).sub(point).len() > (circleRadius - surfaceSize);
    }

    private transient final Vector2 tempDelta = new Vector2();

    @Override
    public float distFromSurface(Vector2 point) {
        // Inside the arc this is the gap to the wall, for example 20 for a point 30 from the
        // center with radius 50. Outside the arc it becomes 80, so off-arc points read as far
        // away.
        if (withinAngle(point)) {
            return circleRadius - tempDelta.set(circleCenter).sub(point).len();
        } else {
            return circleRadius + tempDelta.set(circleCenter).sub(point).len();
        }
    }

    @Override
    public Vector2 positionOnSurface(Vector2 point, float surfaceSize) {
        // Modifies and returns the caller's point. A point exactly at the center is nudged so its
        // direction has length and setLength can place it on the ring.
        Vector2 delta = point.sub(circleCenter);
        if (delta.isZero()) {
            delta.add(0.1f, 0);
        }
        delta.setLength(circleRadius - surfaceSize);
        return delta.add(circleCenter);
    }

    @Override
    public Vector2 pushOutOfSurface(Vector2 point, float surfaceSize) {
        return positionOnSurface(point, surfaceSize);
    }

    private transient final Vector2 tempAnchor = new Vector2();

    @Override
    public MapSurface moveAlongSurface(Vector2 itemPosition, float xVelocity, float surfaceSize) {
        // Converts a distance along the ring into degrees on the effective radius. With radius 50
        // and size 4, the radius is 46, and xVelocity 2 gives 2·180/(46π) ≈ 2.49°. The rotation
        // sign is the opposite of CircleSurface's because the item walks on the inside.
        float arcLen = circleRadius - surfaceSize;
        float angleChange = (float) (180 * xVelocity / (arcLen * Math.PI));

        tempDelta.set(itemPosition).sub(circleCenter).rotateDeg(-angleChange);
        itemPosition.set(circleCenter).add(tempDelta);
        // Leaving the arc hands the item to a neighbour: negative velocity goes to rightSurface,
        // and zero or positive goes to leftSurface. The item's position has already moved. Null
        // means it is still on this arc.
        if (!withinAngle(itemPosition)) {
            if (xVelocity < 0) {
                return rightSurface;
            } else {
                return leftSurface;
            }
        } else {
            return null;
        }
    }

    @Override
    public void moveSurface(Vector2 direction) {
        circleCenter.add(direction);
    }


    @Override
    public void adjustForSurfaceMovement(Vector2 delta, float distFromSurface) {

    }

    public Vector2 getCircleCenter() {
        return circleCenter;
    }

    public float getCircleRadius() {
        return circleRadius;
    }

    public MapSurface getLeftSurface() {
        return leftSurface;
    }

    public MapSurface getRightSurface() {
        return rightSurface;
    }

    @Override
    public MapSurface copy() {
        // The center goes through setCircleCenter, so the copy gets its own vector. The neighbour
        // references are shared, not copied.
        AntiCircleSurface wallCopy = new AntiCircleSurface(circleCenter, circleRadius);
        wallCopy.setBouncy(isBouncy());
        wallCopy.angleHalfWidth = angleHalfWidth;
        wallCopy.angleCenter.set(angleCenter);

        wallCopy.leftSurfaceId = leftSurfaceId;
        wallCopy.rightSurfaceId = rightSurfaceId;
        wallCopy.leftSurface = leftSurface;
        wallCopy.rightSurface = rightSurface;
        return wallCopy;
    }

    @Override
    public void restoreData(Array<MapSurface> allSurfaces) {
        Iterator<MapSurface> it = allSurfaces.iterator();
        while (it.hasNext()) {
            MapSurface surface = it.next();
            if (surface.getId() == leftSurfaceId) {
                leftSurface = surface;
            }
            if (surface.getId() == rightSurfaceId) {
                rightSurface = surface;
            }
        }
    }

    public void setCircleCenter(Vector2 circleCenter) {
        this.circleCenter.set(circleCenter);
    }

    public void setCircleRadius(float circleRadius) {
        this.circleRadius = circleRadius;
    }

    /**
     * Records the id so restoreData can relink this neighbour later.
     */
    public void setLeftSurface(MapSurface leftSurface) {
        leftSurfaceId = leftSurface.getId();
        this.leftSurface = leftSurface;
    }

    public void setRightSurface(MapSurface rightSurface) {
        rightSurfaceId = rightSurface.getId();
        this.rightSurface = rightSurface;
    }

    public static class CircleImage {
        public String sprite;
        public float rotation;

        public CircleImage(String sprite, float rotation) {
            this.sprite = sprite;
            this.rotation = rotation;
        }
    }

    /**
     * The checks run in order and the first match wins. Arcs with a half width of about 45° use
     * "quarter" and about 90° use "half"; anything else, including the default full circle, falls
     * back to "full" with no rotation.
     */
    public static CircleImage getImageType(AntiCircleSurface circleSurface) {

        if (compare(circleSurface, Side.LEFT_LOW)) {
            return new CircleImage("quarter", 0);
        } else if (compare(circleSurface, Side.RIGHT_LOW)) {
            return new CircleImage("quarter", 90);
        } else if (compare(circleSurface, Side.LEFT_HIGH)) {
            return new CircleImage("quarter", -90);
        } else if (compare(circleSurface, Side.RIGHT_HIGH)) {
            return new CircleImage("quarter", 180);
        } else if (compare(circleSurface, Side.LEFT)) {
            return new CircleImage("half", -90);
        } else if (compare(circleSurface, Side.RIGHT)) {
            return new CircleImage("half", 90);
        } else if (compare(circleSurface, Side.UP)) {
            return new CircleImage("half", 180);
        } else if (compare(circleSurface, Side.DOWN)) {
            return new CircleImage("half", 0);
        }
        return new CircleImage("full", 0);
    }

    enum Side {
        LEFT_LOW, LEFT_HIGH, RIGHT_LOW, RIGHT_HIGH, LEFT, RIGHT, UP, DOWN, CENTER
    }

    /**
     * Both width and direction allow 1° of tolerance. RIGHT also accepts 360 because a direction
     * just below 0° reads near 360 from angleDeg. CENTER and any unlisted side return false.
     */
    public static boolean compare(AntiCircleSurface circleSurface, Side side) {
        switch (side) {
            case LEFT_LOW:
                return MathUtils.isEqual(circleSurface.angleHalfWidth, 45, 1) && MathUtils.isEqual(circleSurface.angleCenter.angleDeg(), 180 + 45, 1);
            case LEFT_HIGH:
                return MathUtils.isEqual(circleSurface.angleHalfWidth, 45, 1) && MathUtils.isEqual(circleSurface.angleCenter.angleDeg(), 90 + 45, 1);
            case RIGHT_LOW:
                return MathUtils.isEqual(circleSurface.angleHalfWidth, 45, 1) && MathUtils.isEqual(circleSurface.angleCenter.angleDeg(), 270 + 45, 1);
            case RIGHT_HIGH:
                return MathUtils.isEqual(circleSurface.angleHalfWidth, 45, 1) && MathUtils.isEqual(circleSurface.angleCenter.angleDeg(), 0 + 45, 1);
            case LEFT:
                return MathUtils.isEqual(circleSurface.angleHalfWidth, 90, 1) && MathUtils.isEqual(circleSurface.angleCenter.angleDeg(), 180, 1);
            case RIGHT:
                return MathUtils.isEqual(circleSurface.angleHalfWidth, 90, 1) && (MathUtils.isEqual(circleSurface.angleCenter.angleDeg(), 0, 1) || MathUtils.isEqual(circleSurface.angleCenter.angleDeg(), 360, 1));
            case UP:
                return MathUtils.isEqual(circleSurface.angleHalfWidth, 90, 1) && MathUtils.isEqual(circleSurface.angleCenter.angleDeg(), 90, 1);
            case DOWN:
                return MathUtils.isEqual(circleSurface.angleHalfWidth, 90, 1) && MathUtils.isEqual(circleSurface.angleCenter.angleDeg(), 270, 1);
        }
        return false;
    }
}

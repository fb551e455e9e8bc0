/*
 * A convex circular surface that keeps items outside the circle at radius plus surfaceSize. The
 * circle has no ends, so moveAlongSurface always returns null and restoreData has nothing to
 * relink. Normal, along and delta results reuse shared temp vectors, so each call overwrites the
 * previous result.
 */
package com.aa.gbjam5.logic.map;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;

public class CircleSurface extends MapSurface {
    private float circleRadius;

    private Vector2 circleCenter = new Vector2();

    public CircleSurface() {
    }

    public CircleSurface(Vector2 circleCenter, float circleRadius) {
        this();
        setCircleCenter(circleCenter);
        setCircleRadius(circleRadius);
    }

    private transient final Vector2 tempNormal = new Vector2();

    @Override
    public Vector2 getSurfaceNormal(Vector2 around) {
        // Points outward from the center through the given position, the reverse of
        // AntiCircleSurface.
        tempNormal.set(around).sub(circleCenter).nor();
        return tempNormal;
    }

    private transient final Vector2 tempAlong = new Vector2();

    @Override
    public Vector2 getSurfaceAlong(Vector2 around) {
        tempAlong.set(around).sub(circleCenter).rotate90(0).nor();
        return tempAlong;
    }

    private transient final Vector2 tempDelta = new Vector2();

    @Override
    public boolean isInside(Vector2 point, float surfaceSize) {
        // With radius 20 and size 3, any point closer than 23 to the center counts as inside.
        return tempDelta.set(point).sub(circleCenter).len() < (circleRadius + surfaceSize);
    }

    @Override
    public float distFromSurface(Vector2 point) {
        // Negative inside the circle and positive outside; a point 25 from a radius-20 center
        // gives 5.
        return tempDelta.set(point).sub(circleCenter).len() - circleRadius;
    }

    @Override
    public Vector2 positionOnSurface(Vector2 point, float surfaceSize) {
        // Modifies and returns the caller's point, pushing it to radius plus surfaceSize along its
        // direction from the center.
        return point.sub(circleCenter).setLength(circleRadius + surfaceSize).add(circleCenter);
    }

    @Override
    public Vector2 pushOutOfSurface(Vector2 point, float surfaceSize) {
        return positionOnSurface(point, surfaceSize);
    }

    private transient final Vector2 tempAnchor = new Vector2();

    @Override
    public MapSurface moveAlongSurface(Vector2 itemPosition, float xVelocity, float halfHeight) {
        float arcLen = circleRadius + halfHeight;
        // Distance turned into degrees on radius plus halfHeight. With radius 20, halfHeight 3 and
        // xVelocity 2, that is 2·180/(23π) ≈ 4.98°.
        float angleChange = (float) (xVelocity * 180 / (arcLen * Math.PI));

        tempDelta.set(itemPosition).sub(circleCenter).rotateDeg(angleChange);
        itemPosition.set(circleCenter).add(tempDelta);
        return null;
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

    @Override
    public void moveSurface(Vector2 direction) {
        circleCenter.add(direction);
    }

    @Override
    public MapSurface copy() {
        CircleSurface wallCopy = new CircleSurface(circleCenter, circleRadius);
        wallCopy.setBouncy(isBouncy());
        return wallCopy;
    }

    @Override
    public void restoreData(Array<MapSurface> allSurfaces) {

    }

    public void setCircleCenter(Vector2 circleCenter) {
        this.circleCenter.set(circleCenter);
    }

    public void setCircleRadius(float circleRadius) {
        this.circleRadius = circleRadius;
    }
}

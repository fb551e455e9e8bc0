package com.aa.gbjam5.logic.map;

import com.aa.tonigdx.logic.Entity;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;

/**
 * A straight wall through two anchors. The normal is anchor to anchor2 turned 90 degrees
 * counter-clockwise, so walls listed counter-clockwise around an arena face into it; along runs
 * from anchor2 toward anchor.
 * <p>
 * The line reaches on past its anchors, unless a side is cut off: then that side ends at the cut
 * point, walkers stop there (except with moveAlongSurfaceIgnoreLimits), nothing beyond it counts
 * as inside the wall, and distances and pushes beyond it are taken from the cut end. Only behind
 * the line of a wall that the cut shortened, the line's own distance still counts, so nothing
 * crosses that line unseen; a wall cut at its anchor really ends there.
 */
public class LineSurface extends MapSurface {

    private final Vector2 surfaceAnchor = new Vector2();
    private final Vector2 surfaceAnchor2 = new Vector2();
    private final Vector2 originalAnchor = new Vector2();
    private final Vector2 originalAnchor2 = new Vector2();
    private boolean firstSideCut;
    private boolean secondSideCut;

    private transient final Vector2 direction = new Vector2();
    private transient final Vector2 normal = new Vector2();
    private transient final Vector2 along = new Vector2();
    private transient final Vector2 tempNormal = new Vector2();
    private transient final Vector2 tempAlong = new Vector2();
    private transient final Vector2 tempDelta = new Vector2();
    private transient final Vector2 entityTemp = new Vector2();

    /**
     * Both anchors are copied.
     */
    public LineSurface(Vector2 surfaceAnchor, Vector2 surfaceAnchor2) {
        this.surfaceAnchor.set(surfaceAnchor);
        this.surfaceAnchor2.set(surfaceAnchor2);
        this.originalAnchor.set(surfaceAnchor);
        this.originalAnchor2.set(surfaceAnchor2);
        updateDirections();
    }

    private void updateDirections() {
        direction.set(surfaceAnchor2).sub(surfaceAnchor).nor();
        normal.set(direction).rotate90(1);
        along.set(normal).rotate90(1);
    }

    /**
     * Position of the point along the line, measured from anchor toward anchor2.
     */
    private float projection(Vector2 point) {
        return tempDelta.set(point).sub(surfaceAnchor).dot(direction);
    }

    private float length() {
        return surfaceAnchor.dst(surfaceAnchor2);
    }

    /**
     * How far the point lies beyond a cut end (0 if it doesn't).
     */
    private float beyondCut(Vector2 point) {
        float t = projection(point);
        if (firstSideCut && t < 0) return -t;
        if (secondSideCut && t > length()) return t - length();
        return 0;
    }

    /**
     * Whether the point lies beyond a cut end and is measured to it: always where the wall was cut
     * at its anchor, but where the cut took a stretch off the wall only in front of its line.
     */
    private boolean besideCut(Vector2 point) {
        if (beyondCut(point) == 0) return false;
        boolean shortened = projection(point) < 0 ? !surfaceAnchor.equals(originalAnchor) : !surfaceAnchor2.equals(originalAnchor2);
        return !shortened || tempDelta.set(point).sub(surfaceAnchor).dot(normal) >= 0;
    }

    private float clampToCuts(float t) {
        if (firstSideCut && t < 0) return 0;
        if (secondSideCut && t > length()) return length();
        return t;
    }

    /**
     * The normal is the same everywhere on a line. The returned vector is shared.
     */
    public Vector2 getSurfaceNormal() {
        return tempNormal.set(normal);
    }

    public Vector2 getSurfaceAlong() {
        return tempAlong.set(along);
    }

    @Override
    public Vector2 getSurfaceNormal(Vector2 around) {
        return getSurfaceNormal();
    }

    @Override
    public Vector2 getSurfaceAlong(Vector2 around) {
        return getSurfaceAlong();
    }

    @Override
    public boolean isInside(Vector2 point, float surfaceSize) {
        return beyondCut(point) == 0 && distFromSurface(point) < surfaceSize;
    }

    @Override
    public float distFromSurface(Vector2 point) {
        // Beside a cut end the wall is measured to that end, so a walker or jumper passing the gap
        // meets the wall there.
        if (besideCut(point)) {
            return point.dst(projection(point) < 0 ? surfaceAnchor : surfaceAnchor2);
        }
        return tempDelta.set(point).sub(surfaceAnchor).dot(normal);
    }

    @Override
    public Vector2 positionOnSurface(Vector2 point, float surfaceSize) {
        float t = clampToCuts(projection(point));
        return point.set(surfaceAnchor).mulAdd(direction, t).mulAdd(normal, surfaceSize);
    }

    @Override
    public Vector2 pushOutOfSurface(Vector2 point, float surfaceSize) {
        // Beside a cut end the point is pushed away from that end, as it is measured to it.
        if (besideCut(point)) {
            Vector2 end = projection(point) < 0 ? surfaceAnchor : surfaceAnchor2;
            return point.sub(end).setLength(surfaceSize).add(end);
        }
        return positionOnSurface(point, surfaceSize);
    }

    @Override
    public MapSurface moveAlongSurface(Vector2 itemPosition, float xVelocity, float surfaceSize) {
        itemPosition.mulAdd(along, xVelocity);
        float t = projection(itemPosition);
        float clamped = clampToCuts(t);
        if (clamped != t) {
            itemPosition.mulAdd(direction, clamped - t);
        }
        return null;
    }

    @Override
    public MapSurface moveAlongSurfaceIgnoreLimits(Entity entity, float xVelocity, float surfaceSize) {
        entity.getCenterReuse(entityTemp).mulAdd(along, xVelocity);
        entity.setCenter(entityTemp);
        return null;
    }

    /**
     * Ends the line at point on the anchor's side (firstAnchor) or on anchor2's side.
     */
    public void cutOffSide(Vector2 point, boolean firstAnchor) {
        if (firstAnchor) {
            surfaceAnchor.set(point);
            firstSideCut = true;
        } else {
            surfaceAnchor2.set(point);
            secondSideCut = true;
        }
    }

    /**
     * Undoes cutOffSide: the anchor is back where it was and that side reaches on again.
     */
    public void repairSide(boolean firstAnchor) {
        if (firstAnchor) {
            surfaceAnchor.set(originalAnchor);
            firstSideCut = false;
        } else {
            surfaceAnchor2.set(originalAnchor2);
            secondSideCut = false;
        }
    }

    @Override
    public void moveSurface(Vector2 direction) {
        surfaceAnchor.add(direction);
        surfaceAnchor2.add(direction);
        originalAnchor.add(direction);
        originalAnchor2.add(direction);
    }

    @Override
    public void adjustForSurfaceMovement(Vector2 delta, float distFromSurface) {

    }

    @Override
    public MapSurface copy() {
        LineSurface copy = new LineSurface(originalAnchor, originalAnchor2);
        copy.setBouncy(isBouncy());
        if (firstSideCut) copy.cutOffSide(surfaceAnchor, true);
        if (secondSideCut) copy.cutOffSide(surfaceAnchor2, false);
        return copy;
    }

    @Override
    public void restoreData(Array<MapSurface> allSurfaces) {
        // Transient directions are rebuilt after loading.
        updateDirections();
    }

    public Vector2 getSurfaceAnchor() {
        return surfaceAnchor;
    }

    public Vector2 getSurfaceAnchor2() {
        return surfaceAnchor2;
    }
}

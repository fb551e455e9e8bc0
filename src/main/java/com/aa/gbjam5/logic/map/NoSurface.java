/*
 * Stands in as the surface of anything attached to nothing, through one shared instance: the
 * constructor is private and copy hands back that same object. Each query returns a fixed neutral
 * value, and the move methods change nothing.
 */
package com.aa.gbjam5.logic.map;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;

/**
 * The surface of items that are attached to nothing. Every query is harmless: no direction,
 * never inside, far away, and nothing moves.
 */
public class NoSurface extends MapSurface {

    public static final NoSurface NO_SURFACE = new NoSurface();

    /**
     * One vector shared by both direction getters; setZero on every call undoes any change a
     * caller made to the vector it got before.
     */
    private final Vector2 zero = new Vector2();

    private NoSurface() {
    }

    @Override
    public Vector2 getSurfaceNormal(Vector2 around) {
        return zero.setZero();
    }

    @Override
    public Vector2 getSurfaceAlong(Vector2 around) {
        return zero.setZero();
    }

    @Override
    public boolean isInside(Vector2 point, float surfaceSize) {
        return false;
    }

    @Override
    public float distFromSurface(Vector2 point) {
        // The largest float, so a check such as distance < surfaceSize fails for any finite size.
        return Float.MAX_VALUE;
    }

    @Override
    public Vector2 positionOnSurface(Vector2 point, float surfaceSize) {
        return point;
    }

    @Override
    public Vector2 pushOutOfSurface(Vector2 point, float surfaceSize) {
        return point;
    }

    @Override
    public MapSurface moveAlongSurface(Vector2 itemPosition, float xVelocity, float surfaceSize) {
        // The position is left as it is, and null keeps the item on this surface.
        return null;
    }

    @Override
    public void moveSurface(Vector2 direction) {

    }

    @Override
    public void adjustForSurfaceMovement(Vector2 delta, float distFromSurface) {

    }

    @Override
    public MapSurface copy() {
        return NO_SURFACE;
    }

    @Override
    public void restoreData(Array<MapSurface> allSurfaces) {

    }
}

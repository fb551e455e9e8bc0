package com.aa.gbjam5.logic.map;

import com.aa.tonigdx.logic.Entity;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;

/**
 * A surface of the arena that items stand on, walk along and bounce off.
 * <p>
 * Conventions: the normal points away from the solid side, along is the normal turned 90 degrees
 * counter-clockwise, a positive velocity moves along +along, and distFromSurface is negative
 * inside the solid.
 */
public abstract class MapSurface {

    private static int nextId = 1;

    /**
     * The entity the entity overloads are moving right now, so a surface's moveAlongSurface can
     * treat some movers (a Player in precise aim mode) differently. Null outside those calls.
     */
    public static Entity tempThingyEvilHackPlzDontDoThisAtHome;

    /**
     * Serializable identity, used to relink neighbours (see AntiCircleSurface.restoreData).
     */
    private int id;
    private boolean bouncy;

    private transient final Vector2 entityTemp = new Vector2();

    public MapSurface() {
        id = nextId++;
    }

    public abstract Vector2 getSurfaceNormal(Vector2 around);

    public abstract Vector2 getSurfaceAlong(Vector2 around);

    public abstract boolean isInside(Vector2 point, float surfaceSize);

    public abstract float distFromSurface(Vector2 point);

    /**
     * Moves point (in place) onto the surface, surfaceSize away from it, and returns it.
     */
    public abstract Vector2 positionOnSurface(Vector2 point, float surfaceSize);

    public abstract Vector2 pushOutOfSurface(Vector2 point, float surfaceSize);

    /**
     * Moves the point along the surface in place. Returns the surface the item should walk onto
     * next, or null to stay on this one.
     */
    public abstract MapSurface moveAlongSurface(Vector2 itemPosition, float xVelocity, float surfaceSize);

    public abstract void moveSurface(Vector2 direction);

    public abstract void adjustForSurfaceMovement(Vector2 delta, float distFromSurface);

    public abstract MapSurface copy();

    public abstract void restoreData(Array<MapSurface> allSurfaces);

    /**
     * Signed distance of the entity's centre (negative inside the solid).
     */
    public float distFromSurface(Entity entity) {
        return distFromSurface(entity.getCenterReuse(entityTemp));
    }

    /**
     * Puts the entity's centre onto the surface, surfaceSize away from it.
     */
    public void positionOnSurface(Entity entity, float surfaceSize) {
        tempThingyEvilHackPlzDontDoThisAtHome = entity;
        entity.setCenter(positionOnSurface(entity.getCenterReuse(entityTemp), surfaceSize));
        tempThingyEvilHackPlzDontDoThisAtHome = null;
    }

    public MapSurface moveAlongSurface(Entity entity, float xVelocity, float surfaceSize) {
        tempThingyEvilHackPlzDontDoThisAtHome = entity;
        MapSurface next = moveAlongSurface(entity.getCenterReuse(entityTemp), xVelocity, surfaceSize);
        tempThingyEvilHackPlzDontDoThisAtHome = null;
        entity.setCenter(entityTemp);
        return next;
    }

    /**
     * Like moveAlongSurface, but past any limits the surface sets on walkers. Only limited
     * surfaces (LineSurface) differ.
     */
    public MapSurface moveAlongSurfaceIgnoreLimits(Entity entity, float xVelocity, float surfaceSize) {
        return moveAlongSurface(entity, xVelocity, surfaceSize);
    }

    public boolean isBouncy() {
        return bouncy;
    }

    public void setBouncy(boolean bouncy) {
        this.bouncy = bouncy;
    }

    public int getId() {
        return id;
    }
}

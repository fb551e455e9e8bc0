/*
 * Keeps an entity attached to a map surface, hovering at its radius plus surfaceHoverDistance.
 * Movement is delegated to the attached surface, which repositions the walker and may return
 * another surface to hop onto. After every move the rotation is realigned to the surface normal
 * plus an offset. A detached walker holds the NoSurface sentinel rather than null. Static helpers
 * align any thingy to a surface and push colliding walkers apart along their surfaces.
 */
package com.aa.gbjam5.logic.object;

import com.aa.gbjam5.logic.GBManager;
import com.aa.gbjam5.logic.WorldBounds;
import com.aa.gbjam5.logic.map.MapSurface;
import com.aa.gbjam5.logic.map.NoSurface;
import com.aa.tonigdx.logic.Entity;
import com.aa.tonigdx.maths.Collision;
import com.badlogic.gdx.math.Vector2;

import java.util.Iterator;

public class SurfaceWalker extends BaseThingy
{
    /**
     * One static scratch vector shared by every alignToSurface call across all instances.
     */
    private static final Vector2 TEMP_ALIGN = new Vector2();
    /**
     * Instance scratch vectors; centerTemp is overwritten by getSurfaceNormal,
     * getSurfacePerpendicular and the border check alike.
     */
    private final Vector2 walkingTemp = new Vector2();
    private final Vector2 centerTemp = new Vector2();
    private final Vector2 surfaceContactOutput = new Vector2();
    /**
     * Added to the normal's angle, so with -90 a normal pointing up at 90 degrees gives rotation
     * 0.
     */
    protected float surfaceAlignRotationOffset = -90;
    public float surfaceHoverDistance;
    private boolean collidesWhenWalking;
    private MapSurface attachedSurface;
    private boolean alignRotation;

    public SurfaceWalker(int presentLayer, int collisionLayer, boolean collidesWhenWalking)
    {
        super(presentLayer, collisionLayer);
        this.collidesWhenWalking = collidesWhenWalking;
        this.attachedSurface = NoSurface.NO_SURFACE;
        alignRotation = true;
    }

    public float getSurfaceMaintainDistance()
    {
        // For example, radius 8 and hover distance 2 keep the center 10 units from the surface.
        return getRadius() + surfaceHoverDistance;
    }

    public void moveAlongSurfaceIgnoreLimits(float distance)
    {
        // A detached walker holds NO_SURFACE, which passes this null check, so the call still goes
        // to the sentinel surface.
        if (attachedSurface != null)
        {
            // A non-null result is the surface to switch to; a null result keeps the current
            // surface and only realigns.
            MapSurface suggestedNextSurface = attachedSurface.moveAlongSurfaceIgnoreLimits(this, distance, getSurfaceMaintainDistance());
            if (suggestedNextSurface != null)
            {
                walkToSurface(suggestedNextSurface);
            } else
            {
                alignRotationToCurrentSurface();
            }
        }
    }

    public void moveAlongSurface(float distance)
    {
        if (attachedSurface != null)
        {
            MapSurface suggestedNextSurface = attachedSurface.moveAlongSurface(this, distance, getSurfaceMaintainDistance());
            if (suggestedNextSurface != null)
            {
                walkToSurface(suggestedNextSurface);
            } else
            {
                alignRotationToCurrentSurface();
            }
        }
    }

    public void moveAlongSurface(Vector2 direction, float distance)
    {
        if (attachedSurface != null)
        {
            // Projects the scaled direction onto the surface tangent: direction (1,0) with
            // distance 4 moves 4 on tangent (1,0) and 0 on tangent (0,1), and a zero projection
            // skips the move.
            float distanceAlongSurface = walkingTemp.set(direction).setLength(distance).dot(getSurfacePerpendicular());
            if (distanceAlongSurface != 0)
            {
                MapSurface suggestedNextSurface = attachedSurface.moveAlongSurface(this, distanceAlongSurface, getSurfaceMaintainDistance());
                if (suggestedNextSurface != null)
                {
                    walkToSurface(suggestedNextSurface);
                } else
                {
                    alignRotationToCurrentSurface();
                }
            }
        }
    }

    public void walkToSurface(MapSurface newAttachedSurface)
    {
        attachedSurface = newAttachedSurface;
        // The surface positions the walker first, so the normal used for rotation is read at the
        // new spot.
        attachedSurface.positionOnSurface(this, getSurfaceMaintainDistance());
        alignRotationToCurrentSurface();
    }

    public void attachToSurface(GBManager gbManager, MapSurface newAttachedSurface)
    {
        attachToSurface(gbManager, newAttachedSurface, getSurfaceMaintainDistance());
    }

    /**
     * Works like walkToSurface but with a caller-chosen hover distance instead of
     * getSurfaceMaintainDistance.
     */
    public void attachToSurface(GBManager gbManager, MapSurface newAttachedSurface, float maintainDistance)
    {
        attachedSurface = newAttachedSurface;
        attachedSurface.positionOnSurface(this, maintainDistance);
        alignRotationToCurrentSurface();
    }

    protected void alignRotationToCurrentSurface()
    {
        // With alignment disabled, rotation stays untouched even as the walker moves or changes
        // surface.
        if (alignRotation)
        {
            float newRotation = getSurfaceNormal().angleDeg();
            newRotation += surfaceAlignRotationOffset;
            setRotation(newRotation);
        }
    }

    public void detachFromSurface(GBManager gbManager)
    {
        // Only swaps in the sentinel; position and rotation stay as they were.
        attachedSurface = NoSurface.NO_SURFACE;
    }

    public static void alignToSurface(BaseThingy thingy, MapSurface mapSurface)
    {
        alignToSurface(thingy, mapSurface, thingy.getRadius(), -90);
    }

    public static void alignToSurface(BaseThingy thingy, MapSurface mapSurface, float maintainDistance, float offset)
    {
        // The result lands in the shared TEMP_ALIGN, so newPos must not be held past this call.
        Vector2 newPos = TEMP_ALIGN;
        mapSurface.positionOnSurface(thingy.getCenterReuse(newPos), maintainDistance);
        thingy.setCenter(newPos);
        float newRotation = mapSurface.getSurfaceNormal(newPos).angleDeg();
        newRotation += offset;
        thingy.setRotation(newRotation);
    }

    public Vector2 getSurfaceContactPoint()
    {
        // Returns the reused surfaceContactOutput field, so callers must copy it before the next
        // call.
        attachedSurface.positionOnSurface(getCenterReuse(surfaceContactOutput), -1);
        return surfaceContactOutput;
    }

    public MapSurface attachToClosestSurface(GBManager gbManager)
    {
        MapSurface closeSurface = closestSurface(gbManager);
        attachToSurface(gbManager, closeSurface);
        return closeSurface;
    }

    public boolean checkAttachingToBorders(GBManager gbManager, boolean attach)
    {
        return checkAttachingToBorders(gbManager, attach, 0) != null;
    }

    public MapSurface checkAttachingToBorders(GBManager gbManager, boolean attach, float tolerance)
    {
        WorldBounds worldBounds = gbManager.getWorldBounds();
        Vector2 pos = getCenterReuse(centerTemp);

        Iterator<MapSurface> iterator = worldBounds.getCorrectSurfaces(this).iterator();
        MapSurface closestSurface = null;
        // Starting minimum; only surfaces closer than this can become the candidate.
        float minDistToBorder = 133742;
        while (iterator.hasNext())
        {
            MapSurface mapSurface = iterator.next();
            float distFromSurface = mapSurface.distFromSurface(pos);
            if (distFromSurface < minDistToBorder)
            {
                minDistToBorder = distFromSurface;
                closestSurface = mapSurface;
            }
        }

        // Reacts only when nearer than the hover distance minus tolerance: with maintain distance
        // 10 and tolerance 3 it triggers below 7, so a positive tolerance lets slight overlap
        // pass.
        if (closestSurface != null && minDistToBorder < getSurfaceMaintainDistance() - tolerance)
        {
            if (attach)
            {
                attachToSurface(gbManager, closestSurface);
            } else
            {
                // Without attaching, the center is moved out to the hover distance and the
                // attachment state is left unchanged.
                Vector2 correctPos = closestSurface.pushOutOfSurface(pos, getSurfaceMaintainDistance());
                setCenter(correctPos);
            }
            return closestSurface;
        } else
        {
            return null;
        }
    }

    public static void pushOutSolidWalkers(Collision collision, Entity other)
    {
        if (collision != null && other instanceof SurfaceWalker)
        {
            SurfaceWalker te = (SurfaceWalker) other;
            // Only the other walker's flag is checked, and that walker is shoved along its own
            // surface by the full collision displacement length.
            if (te.isCollidesWhenWalking())
            {
                Vector2 distance = collision.getDisplacementRelativeTo(te);
                te.moveAlongSurface(distance, distance.len());
            }
        }
    }

    public void checkForSolidWalkers(Collision collision, Entity other)
    {
        if (collision != null && other instanceof SurfaceWalker)
        {
            SurfaceWalker te = (SurfaceWalker) other;
            if (te.isCollidesWhenWalking())
            {
                // Exact vector equality, so walkers react only when their surface normals are
                // identical.
                if (te.getSurfaceNormal().equals(getSurfaceNormal()))
                {
                    onCollisionWithWalker(collision, te);
                    te.onCollisionWithWalkerNotify(collision, this);
                }
            }
        }
    }

    @Override
    public void forcePush(GBManager gbManager, BaseThingy origin, Vector2 displacement)
    {
        // Pushes are ignored while attached, so only detached walkers can be knocked away.
        if (!isOnSurface())
        {
            super.forcePush(gbManager, origin, displacement);
        }
    }

    protected void onCollisionWithWalker(Collision collision, SurfaceWalker other)
    {
        Vector2 distance = collision.getDisplacementRelativeTo(other);
        // Only the other walker moves, by half the displacement length; subclasses can override
        // both this and the notify hook.
        other.moveAlongSurface(distance, distance.len() / 2f);
    }

    protected void onCollisionWithWalkerNotify(Collision collision, SurfaceWalker other)
    {
    }

    public Vector2 getSurfaceNormal()
    {
        return attachedSurface.getSurfaceNormal(getCenterReuse(centerTemp));
    }

    public Vector2 getSurfacePerpendicular()
    {
        return attachedSurface.getSurfaceAlong(getCenterReuse(centerTemp));
    }

    public boolean isOnSurface()
    {
        return attachedSurface != NoSurface.NO_SURFACE;
    }

    public MapSurface getAttachedSurface()
    {
        return attachedSurface;
    }

    private boolean isCollidesWhenWalking()
    {
        return collidesWhenWalking;
    }

    public void setAlignRotation(boolean alignRotation)
    {
        this.alignRotation = alignRotation;
    }

    public void setAttachedSurface(MapSurface attachedSurface)
    {
        this.attachedSurface = attachedSurface;
    }
}

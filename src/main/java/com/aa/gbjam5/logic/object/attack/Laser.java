package com.aa.gbjam5.logic.object.attack;

import com.aa.gbjam5.logic.GBManager;
import com.aa.gbjam5.logic.Particles;
import com.aa.gbjam5.logic.object.BaseThingy;
import com.aa.gbjam5.logic.object.Player;
import com.aa.tonigdx.logic.Entity;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;

/**
 * A beam from its center along the fire direction to the first wall, or to a fixed end point.
 * While charging it is only a thin warning line; once fired, it damages every hostile thing the
 * beam touches each tick. A positive time to live counts down and then ends the beam.
 */
public class Laser extends BaseThingy implements Projectile {

    private static final float MAX_LENGTH = 400f;
    private static final float STEP = 1f;
    private static final float COARSE_STEP = 4f;

    /**
     * Half the width of the beam that hurts.
     */
    public float laserRadius = 2f;
    /**
     * No impact particles where the beam ends.
     */
    public boolean noImpact;
    private final Entity source;
    private boolean charging = true;
    private float laserDamage = 1f;
    private float ttl = -1f;
    private boolean tiled;
    private boolean particlesOnImpact = true;
    private boolean fixedEndPoint;
    private float impactTimer;
    private final Vector2 fireDirection = new Vector2(1, 0);
    private final Vector2 endPoint = new Vector2();
    private final Vector2 start = new Vector2();
    private final Vector2 temp = new Vector2();
    private final Vector2 tempOther = new Vector2();

    public Laser(String animation, BaseThingy source) {
        super(0, 0);
        this.source = source;
        updateFanta(animation);
        // Only beams of the player get tracked in the stats.
        if (source instanceof Player) {
            trackedProjectileComponent = new TrackedProjectileComponent.PlayerProjectileComponent((Player) source);
        }
        if (source != null) {
            setTeam(source.getTeam());
            setDimensionOfBeing(source.getDimensionOfBeing());
        } else {
            setTeam(2);
        }
        setZDepth(25);
        setSolidForBullets(false);
        stunAble = false;
        validTarget = false;
        canShowHealthbar = false;
        canShowDamageNumbers = false;
    }

    /**
     * Swaps the look of the beam, for example from its preview to the real thing.
     */
    public void updateFanta(String animation) {
        updateFanta(animation, 8, 0);
    }

    @Override
    protected void innerAct(GBManager manager, float deltaTime) {
        super.innerAct(manager, deltaTime);
        if (ttl >= 0) {
            ttl -= deltaTime;
            if (ttl < 0) {
                setHealth(-1);
                return;
            }
        }
        if (!charging) {
            if (laserDamage > 0) {
                damageEverythingInTheWay(manager);
            }
            if (!noImpact && particlesOnImpact) {
                impactTimer += deltaTime;
                if (impactTimer >= 3) {
                    impactTimer = 0;
                    Particles.spawnLaserParticle(manager, endPoint, false, 15, false, false);
                }
            }
        }
    }

    private void damageEverythingInTheWay(GBManager manager) {
        getCenterReuse(start);
        Array<Entity> entities = manager.getEntities();
        for (int i = 0; i < entities.size; i++) {
            Entity entity = entities.get(i);
            if (!(entity instanceof BaseThingy) || entity == this || entity == source) {
                continue;
            }
            BaseThingy other = (BaseThingy) entity;
            if (!other.isAlive() || !isHostile(other) || !other.canBeHitByLaser()) {
                continue;
            }
            float distance = Intersector.distanceSegmentPoint(start, endPoint, other.getCenterReuse(tempOther));
            if (distance <= laserRadius + other.getRadius()) {
                other.damage(manager, this, laserDamage);
            }
        }
    }

    /**
     * Aims the beam and, unless an end point was fixed, follows it to the first wall.
     */
    public void setFireDirection(GBManager manager, Vector2 direction) {
        if (!direction.isZero()) {
            fireDirection.set(direction).nor();
        }
        if (fixedEndPoint) {
            return;
        }
        getCenterReuse(start);
        temp.set(start);
        float travelled = 0;
        // Coarse steps find the wall, fine steps from the last free point place the end on it.
        while (travelled < MAX_LENGTH) {
            temp.mulAdd(fireDirection, COARSE_STEP);
            travelled += COARSE_STEP;
            if (outsideBounds(manager, temp, 0)) {
                temp.mulAdd(fireDirection, -COARSE_STEP);
                for (float fine = 0; fine < COARSE_STEP; fine += STEP) {
                    temp.mulAdd(fireDirection, STEP);
                    if (outsideBounds(manager, temp, 0)) {
                        break;
                    }
                }
                break;
            }
        }
        endPoint.set(temp);
    }

    /**
     * Fixes where the beam ends; it no longer follows its direction to a wall.
     */
    public void setEndPoint(Vector2 endPoint) {
        this.endPoint.set(endPoint);
        fixedEndPoint = true;
        getCenterReuse(start);
        if (!temp.set(endPoint).sub(start).isZero()) {
            fireDirection.set(temp).nor();
        }
    }

    /**
     * Puts the beam distance away from the anchor's center at the given angle, pointing outwards.
     */
    public void positionRelativeTo(GBManager manager, BaseThingy anchor, float distance, float angleDeg) {
        temp.set(1, 0).rotateDeg(angleDeg);
        anchor.getCenterReuse(start).mulAdd(temp, distance);
        setCenter(start);
        setFireDirection(manager, temp);
    }

    @Override
    public void innerRender(Batch batch) {
        TextureRegion region = getAnimationSheet().getCurrentFrame();
        if (region == null) {
            return;
        }
        getCenterReuse(start);
        float length = start.dst(endPoint);
        if (length <= 0) {
            return;
        }
        float angle = fireDirection.angleDeg();
        float width = region.getRegionWidth();
        float height = region.getRegionHeight();
        // A charging beam is a thin line of a quarter of the height.
        float scaleY = charging ? 0.25f : 1f;
        if (tiled && width > 0) {
            float done = 0;
            temp.set(start);
            while (done < length) {
                float piece = Math.min(width, length - done);
                batch.draw(region.getTexture(), temp.x, temp.y - height / 2f, 0, height / 2f, piece, height, 1, scaleY, angle,
                        region.getRegionX(), region.getRegionY(), (int) piece, region.getRegionHeight(), false, false);
                temp.mulAdd(fireDirection, piece);
                done += piece;
            }
        } else {
            batch.draw(region, start.x, start.y - height / 2f, 0, height / 2f, length, height, 1, scaleY, angle);
        }
    }

    @Override
    public boolean isDamageAble() {
        return false;
    }

    @Override
    public Entity getSource() {
        return source;
    }

    public void setCharging(boolean charging) {
        this.charging = charging;
    }

    public boolean isCharging() {
        return charging;
    }

    public void setLaserDamage(float laserDamage) {
        this.laserDamage = laserDamage;
    }

    public Vector2 getFireDirection() {
        return fireDirection;
    }

    public Vector2 getEndPoint() {
        return endPoint;
    }

    /**
     * The beam ends after this many ticks; 0 ends it on the next tick.
     */
    public void setTtl(float ttl) {
        this.ttl = ttl;
    }

    /**
     * A tiled beam repeats its sprite along the length instead of stretching it.
     */
    public void setTiled(boolean tiled) {
        this.tiled = tiled;
    }

    public void setParticlesOnImpact(boolean particlesOnImpact) {
        this.particlesOnImpact = particlesOnImpact;
    }
}

/*
 * Implements a shockwave that stays fixed where it spawned and widens over its lifetime. On spawn
 * it records its center and gibs nearby hostile thingies at once. Each step it grows its radius
 * and hitbox up to the cap and expires when its timer ends. Colliding enemies are gibbed, pushed
 * or stunned depending on their distance from the stored center, and each target takes contact
 * damage at most once.
 */
package com.aa.gbjam5.logic.object;

import com.aa.gbjam5.dal.data.stats.StatsManager;
import com.aa.gbjam5.logic.GBManager;
import com.aa.tonigdx.logic.Entity;
import com.aa.tonigdx.logic.Timer;
import com.aa.tonigdx.maths.Collision;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.ObjectSet;

public class DashWave extends BaseThingy
{
    private final float maxRadius;
    private float radius;
    private final Timer lifetime;
    /**
     * Inner kill zone and starting radius: anything gibable whose center lies within 12 units is
     * gibbed instead of pushed.
     */
    private final float gibRadius = 12;

    private final float radiusGrowth = 3;
    private final Vector2 delta = new Vector2();
    private final Vector2 center = new Vector2();

    /**
     * Targets already damaged; entries are never removed, so one wave damages each target only
     * once.
     */
    private ObjectSet<BaseThingy> thingsThatHaveBeenHit = new ObjectSet<>();
    private Player player;

    public DashWave(float maxRadius, float duration, Player player)
    {
        super(0, 72);

        this.player = player;
        this.maxRadius = maxRadius;
        this.radius = gibRadius;
        this.lifetime = new Timer(duration, false);
        updateFanta("dash_shockwave", 64, 4);
        setHitBoxCentral(radius * 2, radius * 2);

        setZDepth(-101);
        setFixated(true);
        setTeam(1);
        setSolidForBullets(false);
        hitboxType = 2;
    }

    @Override
    public void onSpawn(GBManager gbManager)
    {
        super.onSpawn(gbManager);
        getCenterReuse(center);
        // Every entity is cast to BaseThingy, so the manager's list must hold only that type.
        for (Entity entity : gbManager.getEntities())
        {
            BaseThingy thingy = (BaseThingy) entity;
            thingy.getCenterReuse(delta).sub(center);
            if (isHostile(thingy) && thingy.gibable && delta.len() < gibRadius)
            {
                thingy.gib(gbManager, this, delta);
            }
        }
    }

    @Override
    protected void innerAct(GBManager gbManager, float delta)
    {
        // Growth scales with frame delta: starting from 12, a total delta of 1 adds 3, so reaching
        // a cap of 30 takes a delta sum of 6.
        radius += radiusGrowth * delta;
        if (radius > maxRadius)
        {
            radius = maxRadius;
        }
        setHitBoxCentral(radius * 2, radius * 2);
        if (lifetime.advanceAndCheckTimer(delta))
        {
            // Negative health marks the wave as spent once its lifetime runs out.
            setHealth(-1);
        }
        super.innerAct(gbManager, delta);
    }

    @Override
    protected void handleCollisionWithEnemy(BaseThingy enemy, Collision collision, GBManager gbManager)
    {
        super.handleCollisionWithEnemy(enemy, collision, gbManager);
        enemy.getCenterReuse(delta).sub(center);
        // Enemies that cannot be pushed, or that lie outside the current radius, are stunned
        // instead when they allow it.
        if (enemy.pushable && delta.len() < radius)
        {
            if (delta.len() < gibRadius && enemy.gibable)
            {
                enemy.gib(gbManager, this, delta);
            } else
            {
                enemy.forcePush(gbManager, this, delta);
            }
        } else
        {
            if (enemy.isStunAble())
            {
                enemy.handleStunning(gbManager, player, stunDuration, this);
            }
        }
        if (!enemy.isAlive())
        {
            StatsManager.global().trackEnemyOrBulletDestroyed(enemy, player.getWeapon().type);
        }
    }

    @Override
    protected void dealContactDamageToEnemy(GBManager gbManager, BaseThingy other, Collision collision)
    {
        if (!thingsThatHaveBeenHit.contains(other))
        {
            if (other.explosionCanHitMeFrom(this, getCenter(), radius))
            {
                thingsThatHaveBeenHit.add(other);
                super.dealContactDamageToEnemy(gbManager, other, collision);
            }
        }
    }

    @Override
    public boolean isDamageAble()
    {
        return false;
    }
}

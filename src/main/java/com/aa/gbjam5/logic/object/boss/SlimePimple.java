/*
 * Waits out a start delay, then grows a floor bubble from a quarter to full scale over its grow
 * time and pops it. The pop fires the given Shooting from the bubble's center along the surface
 * normal, with the boss as the shooter. The normal is read once on spawn from the closest surface;
 * if there is no surface it stays pointing up. A heart pimple has 9999 health and can't be
 * damaged, so only its timer pops it.
 */
package com.aa.gbjam5.logic.object.boss;

import com.aa.gbjam5.logic.GBManager;
import com.aa.gbjam5.logic.Particles;
import com.aa.gbjam5.logic.map.MapSurface;
import com.aa.gbjam5.logic.object.BaseThingy;
import com.aa.gbjam5.logic.object.weapon.shooting.Shooting;
import com.aa.tonigdx.logic.Timer;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;

/**
 * A slime bubble on the floor of the slime boss's arena. It waits for its delay, swells over its
 * grow time and pops, firing its shooting from where it sat, away from the surface, as the boss.
 * The heart pimple holds the boss's heart, which its shooting launches.
 */
public class SlimePimple extends BaseThingy {

    private final Timer delay;
    private final Timer growTime;
    private final Shooting shooting;
    private final SlimeBoss boss;
    private final boolean heart;
    private final Vector2 tempCenter = new Vector2();
    private final Vector2 normal = new Vector2(0, 1);

    public SlimePimple(float delay, float growTime, Shooting shooting, SlimeBoss boss) {
        this(delay, growTime, shooting, boss, false);
    }

    public SlimePimple(float delay, float growTime, Shooting shooting, SlimeBoss boss, boolean heart) {
        super(8, 4);
        this.delay = new Timer(delay, false);
        this.growTime = new Timer(growTime, false);
        this.shooting = shooting;
        this.boss = boss;
        this.heart = heart;
        updateFanta("large_bubble", 16, 4);
        setZDepth(-3);
        setTeam(2);
        setMaxHealthFull(heart ? 9999 : 3);
        setScale(0f);
        stunAble = false;
        validTarget = false;
        canShowHealthbar = false;
    }

    @Override
    public void onSpawn(GBManager manager) {
        super.onSpawn(manager);
        MapSurface surface = closestSurface(manager);
        if (surface != null) {
            alignToClosestSurface(manager);
            normal.set(surface.getSurfaceNormal(getCenterReuse(tempCenter)));
        }
    }

    @Override
    protected void innerAct(GBManager manager, float deltaTime) {
        super.innerAct(manager, deltaTime);
        // Until the delay runs out nothing else happens, and the scale stays at the 0 set in the
        // constructor.
        if (!delay.advanceAndCheckTimer(deltaTime)) {
            return;
        }
        // Fraction of the grow time used so far, clamped to 0..1, where a zero duration counts as
        // fully grown. E.g. duration 60 with 15 left gives 0.75, so the scale is 0.25 + 0.75·0.75
        // ≈ 0.81.
        float grown = growTime.getDuration() > 0 ? MathUtils.clamp(1f - growTime.getTimeLeft() / growTime.getDuration(), 0, 1) : 1;
        setScale(0.25f + 0.75f * grown);
        if (growTime.advanceAndCheckTimer(deltaTime)) {
            pop(manager);
        }
    }

    private void pop(GBManager manager) {
        setHealth(-1);
        getCenterReuse(tempCenter);
        // The shot starts at the center just read into tempCenter and points along the normal
        // stored on spawn.
        shooting.shoot(manager, null, boss, tempCenter, normal);
        Particles.spawnDarkParticle(manager, tempCenter);
    }

    @Override
    public boolean isDamageAble() {
        return !heart && super.isDamageAble();
    }
}

/*
 * A seed shot that flies with a yellow trail until outsideSurface with a 2-unit margin reports a
 * surface. It then marks itself planted, drops its health to -1 and, if a plant was given through
 * setPlant, places that walker on the nearest surface and spawns it. A planted seed skips the
 * explosion in die, while a seed shot down on the way explodes normally. getSource returns the
 * seed itself unless setSource replaces it.
 */
package com.aa.gbjam5.logic.object.miniboss;

import com.aa.gbjam5.dal.SoundLibrary;
import com.aa.gbjam5.logic.GBManager;
import com.aa.gbjam5.logic.Particles;
import com.aa.gbjam5.logic.map.MapSurface;
import com.aa.gbjam5.logic.object.BaseThingy;
import com.aa.gbjam5.logic.object.SurfaceWalker;
import com.aa.gbjam5.logic.object.attack.Projectile;
import com.aa.tonigdx.dal.audio.SoundManager;
import com.aa.tonigdx.logic.Entity;
import com.aa.tonigdx.logic.Timer;

public class Seed extends BaseThingy implements Projectile {
    private BaseThingy source;
    private Timer trailTimer = new Timer(2, false);
    private boolean planted;
    private SurfaceWalker plant;

    public Seed() {
        super(64, 32);
        updateFanta("seed", 20, 8);
        canShowHealthbar = false;
        // It is on team 2, blocks bullets, deals no contact damage and has 3 health, so it can be
        // shot down on the way.
        setTeam(2);
        setSolidForBullets(true);
        setContactDamage(0);
        source = this;
        setMaxHealthFull(3);
        hurtSound = SoundLibrary.ENEMY_HIT;
        dieSound = SoundLibrary.ENEMY_EXPLODE;
    }

    @Override
    protected void innerAct(GBManager gbManager, float deltaTime) {
        super.innerAct(gbManager, deltaTime);
        MapSurface surface = outsideSurface(gbManager, 2f);
        if (surface != null) {
            // planted is set before the health change so die() returns early and no explosion is
            // shown for a seed that lands.
            planted = true;
            setHealth(-1);
            if (plant != null) {
                MapSurface closestSurface = closestSurface(gbManager);
                Particles.spawnFloorDust(gbManager, getCenter(), closestSurface);

                // The plant is placed at the seed's centre, clamped inside the bounds and attached
                // to a surface before it is spawned.
                plant.setCenter(getCenter());
                plant.keepInside(gbManager);
                plant.attachToClosestSurface(gbManager);
                gbManager.spawnEntity(plant);

                SoundManager.play(SoundLibrary.CACTUS_GROW);
            }
        }
        // A trail particle is emitted each time the 2-unit timer fires, using the seed's rotation,
        // into the layer below player bullets.
        if (trailTimer.advanceAndCheckTimer(deltaTime)) {
            trailTimer.reduceTimerOnce();
            Particles.spawnSimpleAnimatedParticle(gbManager.particlesBelowPlayerBullets, getCenter(), "tiny_trail", "yellow", getRotation());
        }
    }

    @Override
    public void die(GBManager gbManager) {
        if (planted) return;

        super.die(gbManager);

        Particles.enemyExplode(gbManager, this);
    }

    public void setPlant(SurfaceWalker plant) {
        this.plant = plant;
    }

    @Override
    public Entity getSource() {
        return source;
    }

    public void setSource(BaseThingy source) {
        this.source = source;
    }
}

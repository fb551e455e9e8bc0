/*
 * Flies the fireball each tick and checks two ways for it to end: drifting more than 160 units
 * from the origin, or crossing a map surface. On a surface hit it places a fire Melee at the
 * impact point, turns it to that surface, plays the impact sound and shakes the screen near the
 * player. Either way it sets health to -1, and die then adds the explosion.
 */
package com.aa.gbjam5.logic.object.attack;

import com.aa.gbjam5.dal.SoundLibrary;
import com.aa.gbjam5.logic.GBManager;
import com.aa.gbjam5.logic.Particles;
import com.aa.gbjam5.logic.map.MapSurface;
import com.aa.gbjam5.logic.object.BaseThingy;
import com.aa.tonigdx.dal.audio.SoundManager;
import com.aa.tonigdx.logic.Entity;
import com.badlogic.gdx.math.Vector2;

/**
 * A grill's super shot: a big fireball that cannot be dashed through. Where it hits a wall it
 * bursts and leaves fire burning.
 */
public class BigBullet extends BaseThingy implements HeavyDamage, Projectile {

    /**
     * Owns the fire left at the impact and is returned by getSource; the constructor reads its
     * team and dimension, so it must not be null.
     */
    private final BaseThingy shooter;
    private final Vector2 tempCenter = new Vector2();

    public BigBullet(BaseThingy shooter) {
        super(0, 4);
        this.shooter = shooter;
        updateFanta("hellfire", 24, 6);
        setZDepth(23);
        setTeam(shooter.getTeam());
        setDimensionOfBeing(shooter.getDimensionOfBeing());
        setContactDamage(1);
        setSolidForBullets(false);
        stunAble = false;
        validTarget = false;
        canShowHealthbar = false;
        canShowDamageNumbers = false;
    }

    @Override
    protected void innerAct(GBManager manager, float deltaTime) {
        super.innerAct(manager, deltaTime);
        rotateToDirectionMoving(0);
        // Out past radius 160 counts as gone; the return skips the surface check on that tick.
        if (getCenter().len() > 160) {
            setHealth(-1);
            return;
        }
        MapSurface surface = outsideSurface(manager);
        if (surface != null) {
            // Projecting the center onto the surface with offset 0 puts the fire on the wall line
            // rather than where the ball overshot it.
            Vector2 impact = surface.positionOnSurface(getCenterReuse(tempCenter), 0);
            Melee fire = Melee.createFire(shooter, 120);
            fire.setCenter(impact);
            fire.alignRotationToSurface(surface);
            manager.spawnEntity(fire);
            fire.spawnFireParticles(manager);
            SoundManager.play(SoundLibrary.HELLGRILL_SUPERSHOT_IMPACT);
            shakeScreenIfNearPlayer(manager, impact, 4, 20);
            // Set only after the fire is spawned, so the explosion in die follows the impact.
            setHealth(-1);
        }
    }

    @Override
    public void die(GBManager manager) {
        super.die(manager);
        Particles.enemyExplode(manager, this);
    }

    @Override
    public boolean isDamageAble() {
        return false;
    }

    @Override
    public Entity getSource() {
        return shooter;
    }
}

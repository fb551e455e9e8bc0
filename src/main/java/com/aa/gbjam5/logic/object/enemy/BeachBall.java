/*
 * Keeps a floating, bouncing ball in play. On spawn it gets a random direction at speed 1.2. Each
 * tick it bobs toward the water line, reflects off any wall it has crossed, spins with its
 * horizontal speed and has its speed held between 0.6 and 2.5. Every positive hit also pushes it
 * away from the hitter.
 */
package com.aa.gbjam5.logic.object.enemy;

import com.aa.gbjam5.dal.SoundLibrary;
import com.aa.gbjam5.logic.GBManager;
import com.aa.gbjam5.logic.Particles;
import com.aa.gbjam5.logic.map.MapSurface;
import com.aa.gbjam5.logic.object.BaseThingy;
import com.aa.tonigdx.dal.audio.SoundManager;

/**
 * Beach ball. It floats on the water and bounces around the arena, bowling over the player. Every
 * hit knocks it away; after enough hits it deflates.
 */
public class BeachBall extends BaseThingy {

    public BeachBall() {
        super(8, 0);
        updateFanta("beachball", 24, 4);
        setZDepth(16);
        hurtSound = SoundLibrary.BEACHBALL_HIT;
        dieSound = SoundLibrary.BEACHBALL_DEFLATE;
        setTeam(2);
        setContactDamage(1);
        setMaxHealthFull(8);
        stunAble = false;
        setWaterResistant(true);
        setFx(0.995f);
        setFy(0.995f);
    }

    @Override
    public void onSpawn(GBManager gbManager) {
        super.onSpawn(gbManager);
        setSpeed(gbManager.gRand().randomVector().scl(1.2f));
    }

    @Override
    protected void innerAct(GBManager gbManager, float delta) {
        super.innerAct(gbManager, delta);
        // Buoyant: pushed up when under water, falls when above.
        stayInWaterBehaviour(gbManager, delta, 0.05f, 0, 60);
        MapSurface surface = outsideSurface(gbManager);
        if (surface != null) {
            reflectMe(gbManager, surface.getSurfaceNormal(getCenter()));
            keepInside(gbManager);
        }
        // Spins against the horizontal motion, 4 degrees per unit of x speed per tick.
        rotate(getSpeed().x * -4 * delta);
        // A ball slower than 0.6 is sped back up to 0.6 in its current direction, so it never
        // settles.
        if (getSpeed().len() < 0.6f) {
            setSpeed(getSpeed().setLength(0.6f));
        }
        setSpeed(getSpeed().limit(2.5f));
    }

    @Override
    public void damage(GBManager gbManager, BaseThingy who, float amount) {
        super.damage(gbManager, who, amount);
        if (amount > 0) {
            // Knockback of length 0.8, pointing from the attacker's center to the ball's.
            addSpeed(getCenter().sub(who.getCenter()).setLength(0.8f));
        }
    }

    @Override
    public void die(GBManager gbManager) {
        super.die(gbManager);
        Particles.enemyExplode(gbManager, this, "big");
    }
}

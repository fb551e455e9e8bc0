/*
 * Runs along the surface as a Shockwave and, at each trail step, leaves a fire Melee of duration
 * 90. Each fire takes the wave's source as owner, its soulbound and its current center and
 * rotation.
 */
package com.aa.gbjam5.logic.object.attack;

import com.aa.gbjam5.logic.GBManager;
import com.aa.gbjam5.logic.object.BaseThingy;

/**
 * A wave of flames running along the surface and setting it on fire behind it.
 */
public class FireWave extends Shockwave {

    private static final float FIRE_DURATION = 90f;

    public FireWave(BaseThingy source, BaseThingy soulbound, float speed, float duration) {
        super(source, soulbound, speed, duration, 8f);
        // Starts at the source's center; FireBomb.spawnFireWave moves it afterwards.
        setCenter(source.getCenter());
    }

    @Override
    public void spawnTrail(GBManager manager) {
        Melee fire = Melee.createFire(getSource(), FIRE_DURATION);
        fire.setSoulbound(getSoulbound());
        fire.setCenter(getCenter());
        fire.setRotation(getRotation());
        manager.spawnEntity(fire);
        fire.spawnFireParticles(manager);
    }
}

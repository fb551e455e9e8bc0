/*
 * Builds a wave that runs along a surface and, each time spawnTrail is called, leaves a one-hit
 * fist_shockwave melee burst at its own center and rotation. The static helpers fire a pair of
 * waves from one thing.
 */
package com.aa.gbjam5.logic.object.attack;

import com.aa.gbjam5.logic.GBManager;
import com.aa.gbjam5.logic.object.BaseThingy;

/**
 * A ground shockwave running along the surface, leaving short-lived shock bursts that hurt.
 */
public class ShockyWave extends Shockwave {

    private static final float DEFAULT_SPEED = 2f;
    private static final float DEFAULT_DURATION = 20f;

    public ShockyWave(BaseThingy source, BaseThingy soulbound, float speed, float duration) {
        super(source, soulbound, speed, duration, 8f);
        // The wave starts at the source's center whatever the base constructor set.
        setCenter(source.getCenter());
    }

    /**
     * Two waves running off in both directions from the thing's center.
     */
    public static void spawnDefaultShockwave(GBManager manager, BaseThingy from) {
        spawnDefaultShockwave(manager, from, DEFAULT_SPEED, DEFAULT_DURATION);
    }

    /**
     * Both waves use from as source and soulbound.
     */
    public static void spawnDefaultShockwave(GBManager manager, BaseThingy from, float speed, float duration) {
        manager.spawnEntity(new ShockyWave(from, from, speed, duration));
        // Negating the speed sends this wave the opposite way from the first, so the pair spreads
        // out from the center.
        manager.spawnEntity(new ShockyWave(from, from, -speed, duration));
    }

    @Override
    public void spawnTrail(GBManager manager) {
        // The burst belongs to the wave's source rather than to the wave.
        Melee melee = new Melee(getSource(), "fist_shockwave", 20, 16, 1);
        melee.updateFanta("fist_shockwave", 16, 4);
        melee.setCenter(getCenter());
        melee.setRotation(getRotation());
        melee.setOnlyHitOnce(true);
        manager.spawnEntity(melee);
    }
}

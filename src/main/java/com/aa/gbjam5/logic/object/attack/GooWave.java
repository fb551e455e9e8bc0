package com.aa.gbjam5.logic.object.attack;

import com.aa.gbjam5.logic.GBManager;
import com.aa.gbjam5.logic.object.BaseThingy;

/**
 * A wave of goo rolling along the surface, leaving sticky puddles behind.
 */
public class GooWave extends Shockwave {

    public GooWave(BaseThingy source, BaseThingy soulbound, float speed, float duration) {
        super(source, soulbound, speed, duration, 12f);
        setCenter(source.getCenter());
    }

    @Override
    public void spawnTrail(GBManager manager) {
        GooSplat splat = new GooSplat();
        splat.setCenter(getCenter());
        manager.spawnEntity(splat);
    }
}

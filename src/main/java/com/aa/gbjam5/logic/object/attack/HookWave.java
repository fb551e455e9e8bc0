package com.aa.gbjam5.logic.object.attack;

import com.aa.gbjam5.logic.GBManager;
import com.aa.gbjam5.logic.object.BaseThingy;

/**
 * The wave of a tentacle slam: it runs along the floor in the given direction (+1 or -1) and
 * raises static hooks. The stencil is the thing the wave belongs to; it ends with it.
 */
public class HookWave extends Shockwave {

    public HookWave(BaseThingy source, BaseThingy stencil, float direction) {
        super(source, stencil, 3f * Math.signum(direction), 30f, 12f);
        setCenter(source.getCenter());
    }

    @Override
    public void spawnTrail(GBManager manager) {
        HeavyMelee hook = new HeavyMelee(getSource(), "hook_static", 40, 24, 1, 5);
        hook.setEndingAnimation("disappear");
        hook.setSoulbound(getSoulbound());
        hook.setCenter(getCenter());
        hook.setRotation(getRotation());
        hook.setOnlyHitOnce(true);
        manager.spawnEntity(hook);
    }
}

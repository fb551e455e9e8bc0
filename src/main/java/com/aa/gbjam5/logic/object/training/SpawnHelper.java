/*
 * Shows a warning at a thing's center and counts down a timer fed by each frame's deltaTime. When
 * the timer runs out, it spawns the thing through the manager and sets its own health to -1. The
 * helper copies the thing's center, team and dimension only once, in the constructor.
 */
package com.aa.gbjam5.logic.object.training;

import com.aa.gbjam5.logic.GBManager;
import com.aa.gbjam5.logic.object.BaseThingy;
import com.aa.tonigdx.dal.AnimationsLoader;
import com.aa.tonigdx.logic.Timer;

/**
 * A spawn warning: it marks where a thing is about to appear, then spawns it there and vanishes.
 * Callers that track spawns follow the wrapped thing, not the helper.
 */
public class SpawnHelper extends BaseThingy {

    private static final float DEFAULT_DELAY = 60;

    private final BaseThingy thingToSpawn;
    private final Timer delay;
    private boolean spawned;

    public SpawnHelper(BaseThingy thingToSpawn) {
        this(thingToSpawn, DEFAULT_DELAY);
    }

    public SpawnHelper(BaseThingy thingToSpawn, float delay) {
        super(0, 0);
        this.thingToSpawn = thingToSpawn;
        this.delay = new Timer(delay, false);
        setAnimationSheet(AnimationsLoader.getInstance().getAnimationSheetInstance("full_warning"), true, false);
        setDrawableOffset(-getImgW() / 2f, -getImgH() / 2f);
        // With a zero-size hit box, no contact damage, no bullet solidity and no target status,
        // the marker can neither touch nor be hit by anything while it waits.
        setZeroSizeHitBox();
        setCenter(thingToSpawn.getCenter());
        setMaxHealthFull(1);
        setTeam(thingToSpawn.getTeam());
        setDimensionOfBeing(thingToSpawn.getDimensionOfBeing());
        setContactDamage(0);
        setSolidForBullets(false);
        canShowHealthbar = false;
        stunAble = false;
        validTarget = false;
    }

    @Override
    protected void innerAct(GBManager gbManager, float deltaTime) {
        super.innerAct(gbManager, deltaTime);
        // The spawned flag keeps the thing from being spawned a second time if the helper acts
        // again after its health is set to -1.
        if (!spawned && delay.advanceAndCheckTimer(deltaTime)) {
            spawned = true;
            gbManager.spawnEntity(thingToSpawn);
            setHealth(-1);
        }
    }

    @Override
    public boolean isDamageAble() {
        return false;
    }

    public BaseThingy getThingToSpawn() {
        return thingToSpawn;
    }
}

package com.aa.gbjam5.logic.scenario;

import com.aa.gbjam5.logic.GBManager;
import com.aa.gbjam5.logic.levels.WorldData;
import com.aa.gbjam5.logic.object.training.Visual;
import com.aa.tonigdx.logic.Entity;

/**
 * Swaps the world in the middle of a level (no camera, music or background reload, so a running
 * boss track keeps playing). As a scenario step it changes to its world and finishes at once.
 */
public class ChangeStageScenario extends Scenario {

    private final WorldData worldData;

    public ChangeStageScenario(WorldData worldData) {
        this.worldData = worldData;
    }

    /**
     * Loads the new world and removes the visuals that belong to the old one. Callers move the
     * player and clear bullets themselves.
     */
    public static void changeStage(GBManager gbManager, WorldData worldData) {
        gbManager.loadWorldDataLimited(worldData);
        for (Entity entity : gbManager.getEntities()) {
            if (entity instanceof Visual && ((Visual) entity).removeOnStageChange) {
                gbManager.killEntity(entity, false);
            }
        }
    }

    @Override
    public void init(GBManager gbManager) {
        changeStage(gbManager, worldData);
    }

    @Override
    public void act(GBManager gbManager, float delta) {
    }

    @Override
    public boolean isFinished(GBManager gbManager) {
        return true;
    }

    @Override
    public void cleanup(GBManager gbManager) {
    }
}

package com.aa.gbjam5.logic.scenario;

import com.aa.gbjam5.dal.data.GameProfile;
import com.aa.gbjam5.logic.GBManager;
import com.aa.gbjam5.logic.levels.LevelData;
import com.aa.gbjam5.logic.levels.Levels;
import com.aa.gbjam5.logic.object.hazard.HellCooker;

/**
 * Loads the world of the stage for the section the profile resumes at (terrain, palette, camera,
 * music and background). Finishes at once.
 */
public class LoadStageScenario extends Scenario {

    private final LevelData stage;
    private final GameProfile profile;

    public LoadStageScenario(LevelData stage, GameProfile profile) {
        this.stage = stage;
        this.profile = profile;
    }

    @Override
    public void init(GBManager gbManager) {
        int section = stage.getId() == profile.current.level ? profile.current.section : 0;
        gbManager.loadWorldData(stage.getWorldDataToLoad(section));
        // The hell stage's grills line its walls from the start; its bot, miniboss, boss and
        // grill hazards all pick grills from HellCooker's lists.
        if (stage.getId() == Levels.i.LEVEL_3_HELL.getId()) {
            HellCooker.spawnHellGrills(gbManager);
        }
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

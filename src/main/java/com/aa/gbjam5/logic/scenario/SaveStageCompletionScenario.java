package com.aa.gbjam5.logic.scenario;

import com.aa.gbjam5.GBJamGame;
import com.aa.gbjam5.logic.GBManager;

/**
 * Records the current stage as completed (stats, achievements, save, next screen). Finishes at
 * once.
 */
public class SaveStageCompletionScenario extends Scenario {

    @Override
    public void init(GBManager gbManager) {
        GBJamGame.saveStageCompletion(gbManager);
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

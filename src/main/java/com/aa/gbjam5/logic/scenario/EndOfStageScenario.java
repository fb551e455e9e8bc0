package com.aa.gbjam5.logic.scenario;

import com.aa.gbjam5.GBJamGame;
import com.aa.gbjam5.logic.GBManager;

/**
 * Leaves the stage: the player dashes off (see ExitStageScenario), then the stage ends and the
 * game moves on to the debriefing or the stage map. The scenario never finishes by itself, since
 * the screen is replaced.
 */
public class EndOfStageScenario extends ExitStageScenario {

    private boolean stageEnded;

    @Override
    public void init(GBManager gbManager) {
        super.init(gbManager);
        stageEnded = false;
    }

    @Override
    public void act(GBManager gbManager, float deltatime) {
        super.act(gbManager, deltatime);
        if (!stageEnded && super.isFinished(gbManager)) {
            stageEnded = true;
            GBJamGame.endStage(GBJamGame.gameSave.gameProfile);
        }
    }

    @Override
    public boolean isFinished(GBManager gbManager) {
        return false;
    }
}

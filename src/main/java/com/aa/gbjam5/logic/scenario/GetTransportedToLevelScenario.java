package com.aa.gbjam5.logic.scenario;

import com.aa.gbjam5.GBJamGame;
import com.aa.gbjam5.dal.data.GameProfile;
import com.aa.gbjam5.logic.GBManager;

/**
 * Leaves the stage with the exit dash and goes straight on to the given level and section,
 * without the stage map in between.
 */
public class GetTransportedToLevelScenario extends ExitStageScenario {

    private final GameProfile gameProfile;
    private final int level;
    private final int section;
    private boolean transported;

    public GetTransportedToLevelScenario(GameProfile gameProfile, int level, int section) {
        this.gameProfile = gameProfile;
        this.level = level;
        this.section = section;
    }

    @Override
    public void init(GBManager gbManager) {
        super.init(gbManager);
        transported = false;
    }

    @Override
    public void act(GBManager gbManager, float deltatime) {
        super.act(gbManager, deltatime);
        if (!transported && super.isFinished(gbManager)) {
            transported = true;
            GBJamGame.startStage(gameProfile, level, section);
        }
    }

    @Override
    public boolean isFinished(GBManager gbManager) {
        return transported;
    }
}

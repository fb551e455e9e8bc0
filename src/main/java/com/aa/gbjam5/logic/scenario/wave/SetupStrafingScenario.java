package com.aa.gbjam5.logic.scenario.wave;

import com.aa.gbjam5.GBJamGame;
import com.aa.gbjam5.dal.data.input.MappingProfile;
import com.aa.gbjam5.logic.GBManager;
import com.aa.gbjam5.logic.scenario.Scenario;

/**
 * Starts the strafing lesson: remembers the player's strafing setting and turns strafing on, so
 * holding shoot keeps the aim while walking. RevertStrafingScenario restores the setting.
 * Finishes at once.
 */
public class SetupStrafingScenario extends Scenario {

    private static Boolean savedStrafing;

    @Override
    public void init(GBManager gbManager) {
        MappingProfile profile = GBJamGame.gameSave.gameSettings.getCurrentMappingProfile();
        if (savedStrafing == null) {
            savedStrafing = profile.strafing;
        }
        profile.strafing = true;
    }

    /**
     * Restores the strafing setting saved by the last setup, if any.
     */
    public static void revert() {
        if (savedStrafing != null) {
            GBJamGame.gameSave.gameSettings.getCurrentMappingProfile().strafing = savedStrafing;
            savedStrafing = null;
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

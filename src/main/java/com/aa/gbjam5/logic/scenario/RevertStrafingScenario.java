package com.aa.gbjam5.logic.scenario;

import com.aa.gbjam5.logic.GBManager;
import com.aa.gbjam5.logic.scenario.wave.SetupStrafingScenario;

/**
 * Ends the strafing lesson: gives the player back the strafing setting they had before
 * SetupStrafingScenario forced it on. Finishes at once.
 */
public class RevertStrafingScenario extends Scenario {

    @Override
    public void init(GBManager gbManager) {
        SetupStrafingScenario.revert();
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

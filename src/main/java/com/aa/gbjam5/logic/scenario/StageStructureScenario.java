package com.aa.gbjam5.logic.scenario;

import com.aa.gbjam5.logic.GBManager;
import com.aa.gbjam5.logic.message.Event;
import com.aa.gbjam5.logic.scenario.stage.StageStructure;

/**
 * Tells the HUD the segments of the stage, so its progress indicator can be built. Finishes at
 * once.
 */
public class StageStructureScenario extends Scenario {

    private final StageStructure structure;

    public StageStructureScenario(StageStructure structure) {
        this.structure = structure;
    }

    @Override
    public void init(GBManager gbManager) {
        if (structure != null) {
            gbManager.sendEvent(Event.STAGE_STRUCTURE, structure);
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

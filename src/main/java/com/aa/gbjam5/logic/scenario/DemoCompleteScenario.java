package com.aa.gbjam5.logic.scenario;

import com.aa.gbjam5.logic.GBManager;
import com.aa.gbjam5.logic.message.Event;

/**
 * Tells the HUD the demo has been played through (it shows the demo end panel in demo mode).
 * Finishes at once.
 */
public class DemoCompleteScenario extends Scenario {

    @Override
    public void init(GBManager gbManager) {
        gbManager.sendEvent(Event.DEMO_COMPLETE, this);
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

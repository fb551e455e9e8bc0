package com.aa.gbjam5.logic.scenario;

import com.aa.gbjam5.logic.GBManager;
import com.aa.gbjam5.logic.message.Event;
import com.aa.gbjam5.ui.GameplayScreen;

/**
 * Tells the HUD the demo has been played through (it shows the demo end panel in demo mode).
 * Finishes once the panel is closed, at once outside demo mode.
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
        return !GameplayScreen.signup;
    }

    @Override
    public void cleanup(GBManager gbManager) {
    }
}

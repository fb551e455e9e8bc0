package com.aa.gbjam5.logic.scenario;

import com.aa.gbjam5.logic.GBManager;
import com.aa.gbjam5.logic.message.Event;

/**
 * Announces a bonus (health pickup) section; the HUD shows the bonus label for a while. Finishes
 * at once, so the bonus waves start together with the label.
 */
public class BonusIntroScenario extends Scenario {

    @Override
    public void init(GBManager gbManager) {
        gbManager.sendEvent(Event.BONUS_START, this);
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

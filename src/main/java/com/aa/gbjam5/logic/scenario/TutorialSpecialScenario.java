package com.aa.gbjam5.logic.scenario;

import com.aa.gbjam5.logic.GBManager;
import com.aa.gbjam5.logic.message.Event;
import com.aa.tonigdx.logic.Timer;

/**
 * Between the combat and the aiming lessons: brings up the player's health and super dash token
 * displays, which the following lessons talk about, and gives them a moment on screen.
 */
public class TutorialSpecialScenario extends Scenario {

    private final Timer showTimer = new Timer(90, false);

    @Override
    public void init(GBManager gbManager) {
        showTimer.resetTimer();
        gbManager.sendEvent(Event.SHOW_HP, this);
        gbManager.sendEvent(Event.SHOW_TOKENS, this);
    }

    @Override
    public void act(GBManager gbManager, float delta) {
        showTimer.advanceTimer(delta);
    }

    @Override
    public boolean isFinished(GBManager gbManager) {
        return showTimer.checkTimer();
    }

    @Override
    public void cleanup(GBManager gbManager) {
    }
}

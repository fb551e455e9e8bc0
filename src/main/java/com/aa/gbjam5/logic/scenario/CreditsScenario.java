package com.aa.gbjam5.logic.scenario;

import com.aa.gbjam5.logic.GBManager;
import com.aa.gbjam5.logic.message.Event;
import com.aa.gbjam5.ui.CreditsTable;
import com.aa.tonigdx.logic.Timer;

/**
 * Rolls the credits: the HUD builds the credits table and hands it back through
 * setCreditsTable. Once the table has scrolled to its bottom (and a short pause), the credits are
 * hidden again and the scenario finishes.
 */
public class CreditsScenario extends Scenario {

    private CreditsTable creditsTable;
    private final Timer endPause = new Timer(120, false);
    private boolean done;

    @Override
    public void init(GBManager gbManager) {
        done = false;
        endPause.resetTimer();
        gbManager.sendEvent(Event.SHOW_CREDITS, this);
    }

    @Override
    public void act(GBManager gbManager, float delta) {
        // Without a HUD nobody builds the table, so there is nothing to wait for.
        if (creditsTable == null || creditsTable.reachedBottom()) {
            if (endPause.advanceAndCheckTimer(delta)) {
                done = true;
            }
        }
    }

    @Override
    public boolean isFinished(GBManager gbManager) {
        return done;
    }

    @Override
    public void cleanup(GBManager gbManager) {
        if (creditsTable != null) {
            gbManager.sendEvent(Event.HIDE_CREDITS, this);
        }
    }

    public void setCreditsTable(CreditsTable creditsTable) {
        this.creditsTable = creditsTable;
    }

    public CreditsTable getCreditsTable() {
        return creditsTable;
    }
}

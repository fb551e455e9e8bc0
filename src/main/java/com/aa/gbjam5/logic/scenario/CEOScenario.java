package com.aa.gbjam5.logic.scenario;

import com.aa.gbjam5.logic.GBManager;
import com.aa.gbjam5.logic.object.Player;
import com.aa.gbjam5.logic.object.environment.OfficeChair;
import com.aa.tonigdx.logic.Timer;

/**
 * Lead-in to the CEO fight: with the player held still, the chair behind the desk slowly turns
 * around. The boss fight starts when this ends.
 */
public class CEOScenario extends Scenario {

    private final Timer turnTimer = new Timer(120, false);
    private Player player;

    @Override
    public void init(GBManager gbManager) {
        turnTimer.resetTimer();
        OfficeChair chair = OfficeScenario.ensureChair(gbManager);
        chair.getAnimationSheet().setCurrentAnimation("turning", true);
        player = gbManager.findPlayer();
        if (player != null) {
            player.setCinematicOverride(true);
        }
    }

    @Override
    public void act(GBManager gbManager, float delta) {
        turnTimer.advanceTimer(delta);
    }

    @Override
    public boolean isFinished(GBManager gbManager) {
        return turnTimer.checkTimer();
    }

    @Override
    public void cleanup(GBManager gbManager) {
        if (player != null) {
            player.setCinematicOverride(false);
        }
    }
}

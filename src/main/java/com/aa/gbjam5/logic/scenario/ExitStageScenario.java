/*
 * Leaves a stage through a three-phase counter. The first phase waits 60 units and then starts the
 * exit dash. The second phase waits another 60 units, after which the counter reaches 2 and the
 * scenario is finished. The dash step sends TRANSITION_START and puts the player under cinematic
 * control.
 */
package com.aa.gbjam5.logic.scenario;

import com.aa.gbjam5.logic.GBManager;
import com.aa.gbjam5.logic.message.Event;
import com.aa.gbjam5.logic.object.Player;
import com.aa.tonigdx.logic.Timer;
import com.badlogic.gdx.math.Vector2;

public class ExitStageScenario extends Scenario {

    private int phase;
    /**
     * Protected, so subclasses can change the delays on either side of the dash.
     */
    protected Timer preDelayTimer = new Timer(60, false);
    protected Timer postDelayTimer = new Timer(60, false);

    @Override
    public void init(GBManager gbManager) {
        this.phase = 0;
        // Resetting both timers lets one instance be started again and wait the full delays.
        this.preDelayTimer.resetTimer();
        this.postDelayTimer.resetTimer();
    }

    @Override
    public void act(GBManager gbManager, float deltatime) {
        switch (this.phase) {
            case 0: {
                if (this.preDelayTimer .advanceAndCheckTimer(deltatime)) {
                    startCinematicDash(gbManager);
                    this.phase ++;
                }
            }
            break;

            case 1: {
                if (this.postDelayTimer .advanceAndCheckTimer(deltatime)) {
                    this.phase ++;
                }
            }
            break;
        }
    }

    private void startCinematicDash(GBManager gbManager) {
        // The event is sent even when no player is found, so the transition starts either way.
        gbManager.sendEvent(Event.TRANSITION_START, this);
        Player player = (Player) gbManager.findPlayer();
        if (player != null) {
            player. setCinematicOverride(true);
            player.startPlayerDash(gbManager, Vector2.Zero);
        }
    }

    @Override
    public void cleanup(GBManager gbManager) {
    }

    @Override
    public boolean isFinished(GBManager gbManager) {
        // Phase stops at 2 because the switch has no case for it, so the scenario stays finished.
        return this.phase >= 2;
    }
}

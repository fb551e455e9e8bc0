/*
 * Drops sea mines from the top for a fixed time. act spawns a mine whenever mineTimer elapses and
 * uses bigMineTimer, advanced separately, to decide whether that mine is type 1 or type 2. The
 * scenario ends when scenarioTimer elapses; only scenarioType 1 runs this logic, so any other
 * stored type spawns nothing and never finishes.
 */
package com.aa.gbjam5.logic.scenario;

import com.aa.gbjam5.logic.GBManager;
import com.aa.gbjam5.logic.object.attack.SeaMine;
import com.aa.tonigdx.logic.Timer;

public class SeaMinesScenario extends Scenario {

    private int scenarioType;
    /**
     * Durations: 840 for the whole scenario, 55 between mines, 120 between type-1 mines.
     */
    private Timer scenarioTimer = new Timer(840f, false);
    private Timer mineTimer = new Timer(55f, false);
    private Timer bigMineTimer = new Timer(120f, false);

    private boolean finished = false;

    public SeaMinesScenario(int scenarioType) {
        this.scenarioType = scenarioType;
        // type 2 is a shorter, denser variant of type 1
        if(scenarioType == 2) {
            scenarioTimer.setDuration(360f);
            mineTimer.setDuration(60f);
            bigMineTimer.setDuration(50f);
            this.scenarioType = 1;
        }
    }

    @Override
    public void init(GBManager manager) {
        scenarioTimer.resetTimer();
    }
    @Override
    public void act(GBManager manager, float delta) {
        if(scenarioType == 1) {
            bigMineTimer.advanceTimer(delta);
            if(mineTimer.advanceAndCheckTimer(delta)) {
                mineTimer.reduceTimerOnce();
                // mine type 1 when the big mine timer is due, type 2 otherwise
                int type = 2;
                // A type-1 mine is only chosen at a spawn moment, so a big-mine timer that came
                // due in between waits for the next spawn.
                if(bigMineTimer.checkTimer()) {
                    bigMineTimer.reduceTimerOnce();
                    type = 1;
                }

                SeaMine mine = new SeaMine(type);
                // Mines appear at x in [-50, 50] and y 60, drifting sideways at up to 0.25 either
                // way, with no vertical speed set here.
                int startX = manager.gRand().random(-50, 50);
                float mineSpeed = manager.gRand().random(-0.25f, 0.25f);
                mine.shouldBounce = false;
                mine.setCenter(startX, 60);
                mine.setSpeed(mineSpeed, 0);
                manager.spawnEntity(mine);
            }
            if(scenarioTimer.advanceAndCheckTimer(delta)) {
                finished = true;
            }
        }
    }

    @Override
    public boolean isFinished(GBManager manager) {
        return finished;
    }

    @Override
    public void cleanup(GBManager manager) {

    }
}

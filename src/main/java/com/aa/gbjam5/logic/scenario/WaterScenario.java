package com.aa.gbjam5.logic.scenario;

import com.aa.gbjam5.logic.GBManager;
import com.aa.gbjam5.logic.WaterLevel;

/**
 * Starts a change of the water level: over duration ticks to the target height, with the given
 * wave height and wave speed. Does nothing on a dry stage. Finishes at once; the water keeps
 * moving on its own.
 */
public class WaterScenario extends Scenario {

    private final float duration;
    private final float targetHeight;
    private final float waveHeight;
    private final float waveSpeed;

    public WaterScenario(float duration, float targetHeight, float waveHeight, float waveSpeed) {
        this.duration = duration;
        this.targetHeight = targetHeight;
        this.waveHeight = waveHeight;
        this.waveSpeed = waveSpeed;
    }

    @Override
    public void init(GBManager gbManager) {
        WaterLevel waterLevel = gbManager.getWorldBounds().getWaterLevel();
        if (waterLevel != null) {
            waterLevel.changeValuesOverTime(gbManager, duration, targetHeight, waveHeight, waveSpeed);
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

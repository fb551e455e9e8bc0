/*
 * Turns the hell cooker hazard on with a pattern, or removes it when the pattern is 0. In waiting
 * mode, init tints a color layer and registers this scenario as a listener on the hazard's
 * patternFinished event. onEvent then marks it finished, and cleanup unregisters it and clears the
 * tint. Without waiting, isFinished is true at once.
 */
package com.aa.gbjam5.logic.scenario;

import com.aa.gbjam5.logic.GBManager;
import com.aa.gbjam5.logic.object.hazard.HellCooker;
import com.aa.gbjam5.logic.util.DelegateListener;

public class HazardGrillScenario extends Scenario implements DelegateListener<HellCooker> {

    private HellCooker hellCooker;
    private int pattern;
    private float frequency;
    private boolean finished;
    private boolean wait;

    /**
     * Leaves wait false, so the scenario finishes immediately and only starts the pattern.
     */
    public HazardGrillScenario(int pattern, float frequency) {
        this.pattern = pattern;
        this.frequency = frequency;
    }

    /**
     * Frequency stays at 0 with this constructor, and that value is what gets passed to
     * setPattern.
     */
    public HazardGrillScenario(int pattern, boolean wait) {
        this.pattern = pattern;
        this.wait = wait;
    }

    @Override
    public void init(GBManager gbManager) {

        // Pattern 0 only despawns the hazard, so hellCooker stays null and no listener is
        // registered.
        if (pattern == 0) {
            HellCooker.despawnHellCooker(gbManager);
        } else {

            hellCooker = HellCooker.spawnHellCookerInstance(gbManager);
            hellCooker.setPattern(pattern, frequency);

            gbManager.registerHazard(hellCooker);

            hellCooker.patternFinished.register(this);
        }

        if (wait) {
            gbManager.getColorDynamizer().setColorLayer(1, 117, 118, 30);
        }
    }

    @Override
    public void act(GBManager gbManager, float deltaTime) {

    }

    @Override
    public boolean isFinished(GBManager gbManager) {
        // Without wait this is true from the start; with wait it becomes true only after the
        // pattern-finished event.
        return !wait || finished;
    }

    @Override
    public void cleanup(GBManager gbManager) {
        // The null check covers pattern 0, where no listener was registered.
        if (hellCooker != null) {
            hellCooker.patternFinished.unregister(this);
        }
        if (wait) {
            gbManager.getColorDynamizer().clearColorLayer(1, 30);
        }
    }

    @Override
    public void onEvent(Object sender, HellCooker payload) {
        if (wait) {
            finished = true;
        }
    }
}

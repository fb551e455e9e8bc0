package com.aa.gbjam5.logic.scenario;

import com.aa.gbjam5.logic.GBManager;

/**
 * Spotlight for the gauntlet: before each of its miniboss fights the arena lights go down
 * (fight number 1 to 7, the later the darker the fade), and after the fight (0, on) they come back.
 * Works through a palette layer, so it does not block the script.
 */
public class LightsScenario extends Scenario {

    /**
     * Palette layer and palette pair used for the dimmed arena.
     */
    private static final int LIGHT_LAYER = 1;
    private static final int DARK_PALETTE_A = 0x5a;
    private static final int DARK_PALETTE_B = 0x5b;

    private final int fight;
    private final boolean on;

    public LightsScenario(int fight, boolean on) {
        this.fight = fight;
        this.on = on;
    }

    @Override
    public void init(GBManager gbManager) {
        if (on) {
            gbManager.getColorDynamizer().clearColorLayer(LIGHT_LAYER, 30);
        } else {
            // Later fights dim faster, building tension through the gauntlet.
            float fade = Math.max(10, 70 - fight * 8);
            gbManager.getColorDynamizer().setColorLayer(LIGHT_LAYER, DARK_PALETTE_A, DARK_PALETTE_B, fade);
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

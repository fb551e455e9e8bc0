package com.aa.gbjam5.logic.scenario;

import com.aa.gbjam5.GBJamGame;
import com.aa.gbjam5.logic.GBManager;

/**
 * Shows or hides the three parts of the touch overlay (left: movement, right: aiming/shooting,
 * middle: the rest), so the tutorial can reveal them lesson by lesson. Without touch controls it
 * does nothing. Finishes at once.
 */
public class MobileControlsVisibility extends Scenario {

    private final boolean left;
    private final boolean right;
    private final boolean middle;

    public MobileControlsVisibility(boolean left, boolean right, boolean middle) {
        this.left = left;
        this.right = right;
        this.middle = middle;
    }

    @Override
    public void init(GBManager gbManager) {
        if (GBJamGame.touchControls != null) {
            GBJamGame.touchControls.setMobileOverlayVisibility(GBJamGame.getCurrentScreen(), left, right, middle);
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

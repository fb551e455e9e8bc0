/*
 * Turns touches on one screen area into the pressed state of an AndroidButton. A touch-down inside
 * the area presses it. For the pointer that isCurrentPointer accepts, leaving the area or lifting
 * the finger releases it, and coming back presses it again.
 */
package com.aa.gbjam5.ui.generic.mobile;

import com.aa.gbjam5.dal.data.input.AndroidButton;
import com.badlogic.gdx.math.Rectangle;

/**
 * Holds the button down while the finger that touched the area stays on it.
 */
public class MobileButtonListener extends MobileClickListener {
    private final AndroidButton target;

    public MobileButtonListener(Rectangle area, AndroidButton target) {
        super(area);
        this.target = target;
    }

    @Override
    public void touchDownInsideArea(float x, float y, int pointer) {
        target.updateButtonState(true);
    }

    @Override
    public boolean touchUp(float x, float y, int pointer, int button) {
        // The finger may lift outside the area.
        if (isCurrentPointer(pointer)) {
            // Checked before super.touchUp runs, so the pointer test sees the tracking state from
            // before the lift.
            target.updateButtonState(false);
        }
        return super.touchUp(x, y, pointer, button);
    }

    /**
     * The release already happens in touchUp wherever the finger lifts, so nothing is done here.
     */
    @Override
    public void touchUpInsideArea(float x, float y, int pointer) {
    }

    @Override
    public void enter(float x, float y, int pointer) {
        if (isCurrentPointer(pointer)) {
            target.updateButtonState(true);
        }
    }

    @Override
    public void exit(float x, float y, int pointer) {
        if (isCurrentPointer(pointer)) {
            target.updateButtonState(false);
        }
    }

    @Override
    public void updateValue(float delta) {
    }

    @Override
    public void clicked(float x, float y, int pointer) {
    }

    /**
     * Releases the button for any pointer, as when MobileControlElement.resetInputVectors resets
     * every listener.
     */
    @Override
    public void reset() {
        target.updateButtonState(false);
    }
}

package com.aa.gbjam5.dal.data.input;

import com.aa.tonigdx.dal.input.mappings.AbstractInputState;

/**
 * A virtual button of the touch controls. The touch UI sets it with updateButtonState; it then
 * reports down, pressed and released like any other input.
 */
public class AndroidButton extends AbstractInputState {

    public AndroidButton() {
    }

    public void updateButtonState(boolean pressed) {
        setDown(pressed);
    }
}

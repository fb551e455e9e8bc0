/*
 * Tracks whether one gamepad button is held; only buttonDown and buttonUp events carrying the
 * stored code change the inherited down, pressed and released flags.
 */
package com.aa.tonigdx.dal.input.mappings;

/**
 * A gamepad button. The PlayerInputController only forwards events of its assigned controller.
 */
public class ButtonMapping extends AbstractInputState {
    private int buttonCode;

    /**
     * For deserialisation.
     */
    private ButtonMapping() {
    }

    public ButtonMapping(int buttonCode) {
        this.buttonCode = buttonCode;
    }

    public int getButtonCode() {
        return buttonCode;
    }

    @Override
    public void buttonDown(int code) {
        if (code == buttonCode) setDown(true);
    }

    @Override
    public void buttonUp(int code) {
        if (code == buttonCode) setDown(false);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ButtonMapping && ((ButtonMapping) o).buttonCode == buttonCode;
    }

    @Override
    public int hashCode() {
        // For codes under 1000 the 2000 offset keeps these hashes apart from key and mouse button
        // hashes; button 3 gives 2003.
        return 2000 + buttonCode;
    }
}

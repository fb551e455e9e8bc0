/*
 * Tracks whether one mouse button is held; only mouseButtonDown and mouseButtonUp events carrying
 * the stored button code change the inherited state.
 */
package com.aa.tonigdx.dal.input.mappings;

/**
 * A mouse button (an Input.Buttons code).
 */
public class MouseButtonMapping extends AbstractInputState {
    private int mouseButton;

    /**
     * For deserialisation.
     */
    private MouseButtonMapping() {
    }

    public MouseButtonMapping(int button) {
        this.mouseButton = button;
    }

    public int getMouseButton() {
        return mouseButton;
    }

    @Override
    public void mouseButtonDown(int button) {
        if (button == mouseButton) setDown(true);
    }

    @Override
    public void mouseButtonUp(int button) {
        if (button == mouseButton) setDown(false);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof MouseButtonMapping && ((MouseButtonMapping) o).mouseButton == mouseButton;
    }

    @Override
    public int hashCode() {
        // The 1000 offset places these hashes between key hashes and the 2000 used for gamepad
        // buttons; equals still compares only the button code.
        return 1000 + mouseButton;
    }
}

package com.aa.tonigdx.dal.input.mappings;

/**
 * One input (a key, a mouse button, a gamepad button or axis direction, a touch control, or a
 * group of those) with its current state. PlayerInputController forwards every raw event to its
 * states; each state reacts only to the events that concern it. The pressed and released flags
 * hold from the event until the next actFrame(), which runs at the end of each frame.
 */
public interface InputState {
    boolean isDown();

    /**
     * Went down since the last actFrame().
     */
    boolean isPressed();

    /**
     * Went up since the last actFrame().
     */
    boolean isReleased();

    /**
     * Analog value from 0 to 1; digital inputs give 0 or 1.
     */
    float getValue();

    /**
     * End of frame: clears the pressed and released flags.
     */
    void actFrame();

    /**
     * Forgets everything, as if no input were held.
     */
    void reset();

    default void keyDown(int keycode) { }

    default void keyUp(int keycode) { }

    default void mouseButtonDown(int button) { }

    default void mouseButtonUp(int button) { }

    default void buttonDown(int buttonCode) { }

    default void buttonUp(int buttonCode) { }

    default void axisMoved(int axisCode, float value) { }
}

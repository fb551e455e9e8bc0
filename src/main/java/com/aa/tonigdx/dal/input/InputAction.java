package com.aa.tonigdx.dal.input;

/**
 * Something the player can do, bound to inputs in a PlayerInputController.
 */
public interface InputAction {
    /**
     * Translation code (or plain text) naming the action.
     */
    String getLabel();

    /**
     * Index of the action, from 0 up; PlayerInputController stores its mappings by it.
     */
    int getId();
}

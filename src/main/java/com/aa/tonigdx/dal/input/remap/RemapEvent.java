package com.aa.tonigdx.dal.input.remap;

import com.aa.tonigdx.dal.input.InputAction;
import com.aa.tonigdx.dal.input.mappings.InputState;

/**
 * What the Remapper reports to its listeners.
 */
public class RemapEvent {
    public enum Type {
        /**
         * An input was captured for the action; a listener returning true refuses it and the
         * Remapper keeps listening.
         */
        REMAP_INTENTION,
        /**
         * The captured input is now bound to the action.
         */
        KEY_REMAPPED,
        /**
         * Remapping was cancelled (Escape); nothing changed.
         */
        REMAP_CANCELLED
    }

    private final Type type;
    private final InputAction action;
    private final InputState state;

    public RemapEvent(Type type, InputAction action, InputState state) {
        this.type = type;
        this.action = action;
        this.state = state;
    }

    public Type getType() {
        return type;
    }

    public InputAction getAction() {
        return action;
    }

    /**
     * The captured input; null for REMAP_CANCELLED.
     */
    public InputState getState() {
        return state;
    }
}

package com.aa.tonigdx.dal.input.mappings;

import com.aa.gbjam5.dal.StringMessage;
import com.aa.gbjam5.dal.data.GBAction;
import com.aa.tonigdx.dal.input.InputAction;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.controllers.Controller;

/**
 * The inputs bound to each action of one player (or one device), and their state. Mappings are
 * stored by action id and saved with the settings; the assigned controller and the input state
 * are not saved.
 */
public class PlayerInputController {

    private MultiState[] keymap = GBAction.emptyKeymap();

    /**
     * Gamepad events of other controllers are ignored; with none assigned, every controller counts.
     */
    private transient Controller assignedController;

    //region Mapping
    /**
     * Replaces what the action is bound to. A MultiState is stored as it is, any other state is
     * wrapped in one.
     */
    public void put(InputAction action, InputState state) {
        ensureCapacity(action.getId());
        keymap[action.getId()] = state instanceof MultiState ? (MultiState) state : new MultiState(state);
    }

    /**
     * Never null: an unbound action gets an empty MultiState, stored so that adding to it binds
     * the action.
     */
    public MultiState getAssignedInputState(InputAction action) {
        ensureCapacity(action.getId());
        MultiState state = keymap[action.getId()];
        if (state == null) {
            state = new MultiState();
            keymap[action.getId()] = state;
        }
        return state;
    }

    public boolean isAssigned(InputAction action) {
        int id = action.getId();
        return id < keymap.length && keymap[id] != null && keymap[id].hasAnyState();
    }

    public void clearMapping(InputAction action) {
        if (action.getId() < keymap.length) {
            keymap[action.getId()] = null;
        }
    }

    public void clearMappings() {
        for (int i = 0; i < keymap.length; i++) {
            keymap[i] = null;
        }
    }

    private void ensureCapacity(int id) {
        // A saved map may be shorter than the current list of actions.
        if (id >= keymap.length) {
            MultiState[] bigger = GBAction.emptyKeymap();
            if (bigger.length <= id) {
                bigger = new MultiState[id + 1];
            }
            System.arraycopy(keymap, 0, bigger, 0, keymap.length);
            keymap = bigger;
        }
    }

    public void setAssignedController(Controller controller) {
        this.assignedController = controller;
    }

    public Controller getAssignedController() {
        return assignedController;
    }
    //endregion

    //region Queries
    public boolean isDown(InputAction action) {
        return isAssigned(action) && keymap[action.getId()].isDown();
    }

    public boolean isPressed(InputAction action) {
        return isAssigned(action) && keymap[action.getId()].isPressed();
    }

    public boolean isReleased(InputAction action) {
        return isAssigned(action) && keymap[action.getId()].isReleased();
    }

    /**
     * Analog value of the action, 0 to 1.
     */
    public float getSliderValue(InputAction action) {
        return isAssigned(action) ? keymap[action.getId()].getValue() : 0;
    }

    /**
     * The action bound to an input equal to the given one, or null.
     */
    public GBAction retrieveActionMappedByState(InputState state) {
        for (int i = 0; i < keymap.length && i < GBAction.values().length; i++) {
            if (keymap[i] != null && keymap[i].getUnwrappedInputStateList().contains(state, false)) {
                return GBAction.ofId(i);
            }
        }
        return null;
    }

    /**
     * Name of the first key bound to the action (e.g. "W", "Space"), or the fallback.
     */
    public String getKeyName(InputAction action, String fallback) {
        if (isAssigned(action)) {
            for (InputState state : keymap[action.getId()].getUnwrappedInputStateList()) {
                if (state instanceof KeyMapping) {
                    String name = Input.Keys.toString(((KeyMapping) state).getKey());
                    if (name != null) {
                        return name;
                    }
                }
            }
        }
        return fallback;
    }

    /**
     * Translation code for the first mouse button bound to the action
     * ("option.controls.mouse.left", ".right", ".middle", or ".button" with the button number as
     * postfix), or the fallback code.
     */
    public StringMessage getMouseButtonNameForAction(InputAction action, String fallback) {
        if (isAssigned(action)) {
            for (InputState state : keymap[action.getId()].getUnwrappedInputStateList()) {
                if (state instanceof MouseButtonMapping) {
                    int button = ((MouseButtonMapping) state).getMouseButton();
                    switch (button) {
                        case Input.Buttons.LEFT:
                            return new StringMessage("option.controls.mouse.left", "");
                        case Input.Buttons.RIGHT:
                            return new StringMessage("option.controls.mouse.right", "");
                        case Input.Buttons.MIDDLE:
                            return new StringMessage("option.controls.mouse.middle", "");
                        default:
                            return new StringMessage("option.controls.mouse.button", " " + (button + 1));
                    }
                }
            }
        }
        return new StringMessage(fallback, "");
    }
    //endregion

    //region Events
    public void resetInputState() {
        for (MultiState state : keymap) {
            if (state != null) state.reset();
        }
    }

    /**
     * End of frame: pressed and released flags are cleared.
     */
    public void actFrame() {
        for (MultiState state : keymap) {
            if (state != null) state.actFrame();
        }
    }

    public void keyDown(int keycode) {
        for (MultiState state : keymap) {
            if (state != null) state.keyDown(keycode);
        }
    }

    public void keyUp(int keycode) {
        for (MultiState state : keymap) {
            if (state != null) state.keyUp(keycode);
        }
    }

    public void mouseButtonDown(int button) {
        for (MultiState state : keymap) {
            if (state != null) state.mouseButtonDown(button);
        }
    }

    public void mouseButtonUp(int button) {
        for (MultiState state : keymap) {
            if (state != null) state.mouseButtonUp(button);
        }
    }

    public void buttonDown(Controller controller, int buttonCode) {
        if (!acceptsController(controller)) return;
        for (MultiState state : keymap) {
            if (state != null) state.buttonDown(buttonCode);
        }
    }

    public void buttonUp(Controller controller, int buttonCode) {
        if (!acceptsController(controller)) return;
        for (MultiState state : keymap) {
            if (state != null) state.buttonUp(buttonCode);
        }
    }

    public void axisMoved(Controller controller, int axisCode, float value) {
        if (!acceptsController(controller)) return;
        for (MultiState state : keymap) {
            if (state != null) state.axisMoved(axisCode, value);
        }
    }

    private boolean acceptsController(Controller controller) {
        return assignedController == null || assignedController == controller;
    }
    //endregion
}

/*
 * Combines several inputs for a single action: raw events are forwarded to each child, and the
 * queries fold the children's answers (any down, any pressed, the highest value). Children may
 * themselves be MultiStates, so one action's entry in PlayerInputController can hold whole groups
 * of inputs. getUnwrappedInputStateList and addUnwrapped flatten that tree when looking for
 * duplicates. equals and hashCode follow the child list, so two MultiStates match only with equal
 * children.
 */
package com.aa.tonigdx.dal.input.mappings;

import com.badlogic.gdx.utils.Array;

/**
 * Several inputs for one action: down while any of them is down. The list may hold other
 * MultiStates (a combined map wraps the maps of each device).
 */
public class MultiState implements InputState {
    private Array<InputState> inputStateList = new Array<>();

    public MultiState() {
    }

    public MultiState(InputState... states) {
        inputStateList.addAll(states);
    }

    public MultiState(Array<InputState> states) {
        inputStateList.addAll(states);
    }

    /**
     * Adds the state unless an equal one is already among the unwrapped states.
     */
    public void addUnwrapped(InputState state) {
        // A nested MultiState is taken apart, so each of its leaves is added one by one and
        // checked for duplicates on its own.
        if (state instanceof MultiState) {
            for (InputState s : ((MultiState) state).getUnwrappedInputStateList()) {
                addUnwrapped(s);
            }
        } else if (!getUnwrappedInputStateList().contains(state, false)) {
            inputStateList.add(state);
        }
    }

    /**
     * The direct children, as stored (live list).
     */
    public Array<InputState> getInputStateList() {
        return inputStateList;
    }

    /**
     * Every input inside, with nested MultiStates flattened (a new list).
     */
    public Array<InputState> getUnwrappedInputStateList() {
        Array<InputState> result = new Array<>();
        collect(result);
        return result;
    }

    /**
     * Whether any input is inside, nested MultiStates included.
     */
    public boolean hasAnyState() {
        for (InputState state : inputStateList) {
            // An empty nested MultiState does not count; a single leaf anywhere in the tree makes
            // the result true.
            if (!(state instanceof MultiState) || ((MultiState) state).hasAnyState()) {
                return true;
            }
        }
        return false;
    }

    private void collect(Array<InputState> result) {
        for (InputState state : inputStateList) {
            if (state instanceof MultiState) {
                ((MultiState) state).collect(result);
            } else {
                result.add(state);
            }
        }
    }

    @Override
    public boolean isDown() {
        for (InputState state : inputStateList) {
            if (state.isDown()) return true;
        }
        return false;
    }

    @Override
    public boolean isPressed() {
        for (InputState state : inputStateList) {
            if (state.isPressed()) return true;
        }
        return false;
    }

    /**
     * Released when one input went up and none is still held.
     */
    @Override
    public boolean isReleased() {
        boolean released = false;
        for (InputState state : inputStateList) {
            // A still held input vetoes the release: with W and Up both bound, letting go of W
            // while Up is held reports no release.
            if (state.isDown()) return false;
            released |= state.isReleased();
        }
        return released;
    }

    @Override
    public float getValue() {
        float value = 0;
        for (InputState state : inputStateList) {
            // Taking the maximum rather than a sum keeps the value in 0 to 1; a stick at 0.6 with
            // the key up gives 0.6.
            value = Math.max(value, state.getValue());
        }
        return value;
    }

    @Override
    public void actFrame() {
        for (InputState state : inputStateList) state.actFrame();
    }

    @Override
    public void reset() {
        for (InputState state : inputStateList) state.reset();
    }

    @Override
    public void keyDown(int keycode) {
        for (InputState state : inputStateList) state.keyDown(keycode);
    }

    @Override
    public void keyUp(int keycode) {
        for (InputState state : inputStateList) state.keyUp(keycode);
    }

    @Override
    public void mouseButtonDown(int button) {
        for (InputState state : inputStateList) state.mouseButtonDown(button);
    }

    @Override
    public void mouseButtonUp(int button) {
        for (InputState state : inputStateList) state.mouseButtonUp(button);
    }

    @Override
    public void buttonDown(int buttonCode) {
        for (InputState state : inputStateList) state.buttonDown(buttonCode);
    }

    @Override
    public void buttonUp(int buttonCode) {
        for (InputState state : inputStateList) state.buttonUp(buttonCode);
    }

    @Override
    public void axisMoved(int axisCode, float value) {
        for (InputState state : inputStateList) state.axisMoved(axisCode, value);
    }

    @Override
    public boolean equals(Object o) {
        // Array.equals compares the children in order, so the same inputs listed in another order
        // are not equal.
        return o instanceof MultiState && ((MultiState) o).inputStateList.equals(inputStateList);
    }

    @Override
    public int hashCode() {
        return inputStateList.hashCode();
    }
}

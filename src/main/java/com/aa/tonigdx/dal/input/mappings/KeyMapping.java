/*
 * Tracks whether one keyboard key is held; only keyDown and keyUp events carrying the stored
 * keycode change the inherited state, and other keycodes are ignored.
 */
package com.aa.tonigdx.dal.input.mappings;

import com.badlogic.gdx.Input;

/**
 * A keyboard key (an Input.Keys code).
 */
public class KeyMapping extends AbstractInputState {
    private int key;

    /**
     * For deserialisation.
     */
    private KeyMapping() {
    }

    public KeyMapping(int keycode) {
        this.key = keycode;
    }

    public int getKey() {
        return key;
    }

    @Override
    public void keyDown(int keycode) {
        if (keycode == key) setDown(true);
    }

    @Override
    public void keyUp(int keycode) {
        if (keycode == key) setDown(false);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof KeyMapping && ((KeyMapping) o).key == key;
    }

    @Override
    public int hashCode() {
        return key;
    }

    @Override
    public String toString() {
        // Gives the libGDX name of the keycode, the same lookup that getKeyName in
        // PlayerInputController uses.
        return Input.Keys.toString(key);
    }
}

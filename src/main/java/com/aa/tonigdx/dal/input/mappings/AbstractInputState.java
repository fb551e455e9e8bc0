package com.aa.tonigdx.dal.input.mappings;

/**
 * Down, pressed and released bookkeeping for an input that is either held or not. Subclasses call
 * setDown from their event handlers. The state is transient, so only the binding is saved.
 */
public abstract class AbstractInputState implements InputState {
    private transient boolean down;
    private transient boolean pressed;
    private transient boolean released;

    protected void setDown(boolean down) {
        if (down && !this.down) {
            pressed = true;
        } else if (!down && this.down) {
            released = true;
        }
        this.down = down;
    }

    @Override
    public boolean isDown() {
        return down;
    }

    @Override
    public boolean isPressed() {
        return pressed;
    }

    @Override
    public boolean isReleased() {
        return released;
    }

    @Override
    public float getValue() {
        return down ? 1 : 0;
    }

    @Override
    public void actFrame() {
        pressed = false;
        released = false;
    }

    @Override
    public void reset() {
        down = false;
        pressed = false;
        released = false;
    }
}

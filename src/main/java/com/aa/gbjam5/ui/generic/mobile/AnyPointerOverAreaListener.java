/*
 * Tracks which touch pointers are on the area, with enter and touch down marking one inside and
 * exit and touch up clearing it, and reports to the target button whether at least one still is.
 */
package com.aa.gbjam5.ui.generic.mobile;

import com.aa.gbjam5.dal.data.input.AndroidButton;
import com.badlogic.gdx.math.Rectangle;

/**
 * Holds the button down while any finger is on the area.
 */
public class AnyPointerOverAreaListener extends MobileClickListener {
    private static final int MAX_POINTERS = 20;

    private final AndroidButton target;
    /**
     * One flag per pointer index; negative indices, or those at or above MAX_POINTERS, are ignored
     * by setInside.
     */
    private final boolean[] inside = new boolean[MAX_POINTERS];

    public AnyPointerOverAreaListener(Rectangle area, AndroidButton target) {
        super(area);
        this.target = target;
    }

    private void setInside(int pointer, boolean isInside) {
        if (pointer < 0 || pointer >= MAX_POINTERS) {
            return;
        }
        inside[pointer] = isInside;
        // The button state is re-sent after every change as the OR of all flags: with fingers 0
        // and 1 inside, lifting finger 0 keeps the button down.
        boolean any = false;
        for (boolean b : inside) {
            any |= b;
        }
        target.updateButtonState(any);
    }

    @Override
    public void touchDownInsideArea(float x, float y, int pointer) {
        setInside(pointer, true);
    }

    @Override
    public boolean touchUp(float x, float y, int pointer, int button) {
        setInside(pointer, false);
        return super.touchUp(x, y, pointer, button);
    }

    @Override
    public void touchUpInsideArea(float x, float y, int pointer) {
    }

    @Override
    public void enter(float x, float y, int pointer) {
        setInside(pointer, true);
    }

    @Override
    public void exit(float x, float y, int pointer) {
        setInside(pointer, false);
    }

    @Override
    public void updateValue(float delta) {
    }

    @Override
    public void clicked(float x, float y, int pointer) {
    }

    @Override
    public void reset() {
        // Clears every pointer and releases the button.
        java.util.Arrays.fill(inside, false);
        target.updateButtonState(false);
    }
}

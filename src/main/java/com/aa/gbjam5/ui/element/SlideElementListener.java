package com.aa.gbjam5.ui.element;

import com.aa.gbjam5.ui.generic.mobile.TouchControls;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;

/**
 * Turns the touches of one finger into a drag: startDrag on touch down, updateDrag with the
 * offset from the start point while moving, and swipeExecuted on release with the vertical
 * direction of the swipe (1 up, -1 down, 0 for a move shorter than SWIPE_DISTANCE_CM). Events
 * may come without an InputEvent (TouchControls passes null).
 */
public abstract class SlideElementListener extends InputListener {
    public static final float SWIPE_DISTANCE_CM = 0.5f;

    private int pointer = -1;
    private float startX, startY;

    public abstract void startDrag(float x, float y);

    public abstract void updateDrag(float x, float y);

    public abstract void swipeExecuted(int dir);

    @Override
    public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
        if (this.pointer != -1) {
            return false;
        }
        this.pointer = pointer;
        startX = x;
        startY = y;
        startDrag(x, y);
        return true;
    }

    @Override
    public void touchDragged(InputEvent event, float x, float y, int pointer) {
        if (pointer == this.pointer) {
            updateDrag(x - startX, y - startY);
        }
    }

    @Override
    public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
        if (pointer != this.pointer) {
            return;
        }
        this.pointer = -1;
        float dy = y - startY;
        int dir = 0;
        if (Math.abs(dy) >= SWIPE_DISTANCE_CM * TouchControls.getTruePPCY()) {
            dir = dy > 0 ? 1 : -1;
        }
        swipeExecuted(dir);
    }
}

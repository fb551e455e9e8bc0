/*
 * Base for touch controls that test pointers against a fixed rectangle and forward area-specific
 * events to subclasses. It remembers the pointer that last pressed inside, so clicked fires only
 * when that same pointer lifts inside. Drags are reported only as enter and exit edge crossings.
 */
package com.aa.gbjam5.ui.generic.mobile;

import com.badlogic.gdx.math.Rectangle;

public abstract class MobileClickListener {
    private final Rectangle hitArea;
    private int lastClickPointer = -1;

    public MobileClickListener(Rectangle area) {
        // The rectangle is copied, so later changes to the caller's rectangle do not move the
        // area.
        this.hitArea = new Rectangle(area);
    }

    public boolean touchDown(float x, float y, int pointer, int button) {
        if (hitArea.contains(x, y)) {
            this.lastClickPointer = pointer;
            touchDownInsideArea(x, y, pointer);
        }
        return false;
    }

    public abstract void touchDownInsideArea(float x, float y, int pointer);

    /**
     * The tracked pointer is forgotten whenever it lifts, inside the area or not.
     */
    public boolean touchUp(float x, float y, int pointer, int button) {
        if (hitArea.contains(x, y)) {
            touchUpInsideArea(x, y, pointer);
            if (pointer == lastClickPointer) {
                clicked(x, y, pointer);
            }
        }
        if (pointer == lastClickPointer) {
            lastClickPointer = -1;
        }
        return false;
    }

    public abstract void touchUpInsideArea(float x, float y, int pointer);

    /**
     * Compares the previous and current positions, so only boundary crossings trigger a callback.
     */
    public boolean touchDragged(float x, float y, float lastX, float lastY, int pointer) {
        boolean containsCurrentPos = hitArea.contains(x, y);
        boolean containsLastPos = hitArea.contains(lastX, lastY);

        if (containsLastPos && !containsCurrentPos) {
            exit(x, y, pointer);
        } else if (!containsLastPos && containsCurrentPos) {
            enter(x, y, pointer);
        }

        return false;
    }

    public abstract void enter(float x, float y, int pointer);

    public abstract void exit(float x, float y, int pointer);

    public abstract void updateValue(float delta);

    public abstract void clicked(float x, float y, int pointer);

    public void reset() {

    }

    /**
     * True only while this pointer is the one that last pressed inside and has not lifted yet.
     */
    public boolean isCurrentPointer(int pointer) {
        return lastClickPointer == pointer;
    }

    public boolean isPointerDragActive() {
        return lastClickPointer != -1;
    }
}

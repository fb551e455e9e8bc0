package com.aa.gbjam5.logic.math;

import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Align;

/**
 * A small fluent rectangle builder: Rect.ofSize(w, h).aligned(x, y, Align.topRight).asRectangle().
 */
public class Rect {

    private float x, y;
    private final float width, height;

    private Rect(float width, float height) {
        this.width = width;
        this.height = height;
    }

    public static Rect ofSize(float width, float height) {
        return new Rect(width, height);
    }

    /**
     * Places the rectangle so that its corner or edge named by the libGDX align lies at (x, y).
     */
    public Rect aligned(float x, float y, int align) {
        this.x = x;
        this.y = y;
        if (Align.isRight(align)) {
            this.x -= width;
        } else if (!Align.isLeft(align)) {
            this.x -= width / 2;
        }
        if (Align.isTop(align)) {
            this.y -= height;
        } else if (!Align.isBottom(align)) {
            this.y -= height / 2;
        }
        return this;
    }

    public Rectangle asRectangle() {
        return new Rectangle(x, y, width, height);
    }
}

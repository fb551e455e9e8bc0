/*
 * Lets a tween engine read and write a scene2d Cell's padding or size through a float array.
 * getValues fills the array and returns how many slots it used, and setValues writes that many
 * slots back in the same order. SIZE starts from the cell's preferred width and height.
 */
package com.aa.gbjam5.ui.tween;

import aurelienribon.tweenengine.TweenAccessor;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;

/**
 * Tween types for a table Cell: 0 = padding (top, left, bottom, right), 1 = width and height.
 * The table is laid out again after each change.
 */
public class TableCellAccessor implements TweenAccessor<Cell> {
    public static final int PAD = 0;
    public static final int SIZE = 1;

    @Override
    public int getValues(Cell target, int tweenType, float[] returnValues) {
        // For PAD, returnValues must hold at least four floats. The returned count is 4 for PAD
        // and 2 for SIZE.
        switch (tweenType) {
            case PAD:
                returnValues[0] = target.getPadTop();
                returnValues[1] = target.getPadLeft();
                returnValues[2] = target.getPadBottom();
                returnValues[3] = target.getPadRight();
                return 4;
            case SIZE:
                returnValues[0] = target.getPrefWidth();
                returnValues[1] = target.getPrefHeight();
                return 2;
            default:
                throw new IllegalArgumentException("Unknown Cell tween type " + tweenType);
        }
    }

    @Override
    public void setValues(Cell target, int tweenType, float[] newValues) {
        switch (tweenType) {
            case PAD:
                // The slots go top, left, bottom, right, as getValues fills them, so each slot
                // keeps animating the same edge.
                target.pad(newValues[0], newValues[1], newValues[2], newValues[3]);
                break;
            case SIZE:
                target.size(newValues[0], newValues[1]);
                break;
            default:
                throw new IllegalArgumentException("Unknown Cell tween type " + tweenType);
        }
        // A cell not yet in a table has no table to invalidate. Its new values are still set.
        if (target.getTable() != null) {
            target.getTable().invalidate();
        }
    }
}

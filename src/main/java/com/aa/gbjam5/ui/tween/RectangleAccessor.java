/*
 * Lets the tween engine animate a libGDX Rectangle's position, size or full bounds. getValues
 * fills returnValues and returns how many it wrote for the engine to interpolate. setValues writes
 * them back in the same order: x, y, width, height.
 */
package com.aa.gbjam5.ui.tween;

import aurelienribon.tweenengine.TweenAccessor;
import com.badlogic.gdx.math.Rectangle;

/**
 * Tween types for a Rectangle: 0 = x and y, 1 = width and height, 2 = all four.
 */
public class RectangleAccessor implements TweenAccessor<Rectangle> {
    public static final int POSITION = 0;
    public static final int SIZE = 1;
    public static final int BOUNDS = 2;

    @Override
    public int getValues(Rectangle target, int tweenType, float[] returnValues) {
        switch (tweenType) {
            case POSITION:
                returnValues[0] = target.x;
                returnValues[1] = target.y;
                return 2;
            case SIZE:
                returnValues[0] = target.width;
                returnValues[1] = target.height;
                return 2;
            case BOUNDS:
                returnValues[0] = target.x;
                returnValues[1] = target.y;
                returnValues[2] = target.width;
                returnValues[3] = target.height;
                // Returns four values, but the Universal Tween Engine allows three per tween by
                // default, so BOUNDS needs Tween.setCombinedAttributesLimit raised to at least 4.
                return 4;
            default:
                // Any other type throws at once instead of reporting zero values.
                throw new IllegalArgumentException("Unknown Rectangle tween type " + tweenType);
        }
    }

    @Override
    public void setValues(Rectangle target, int tweenType, float[] newValues) {
        switch (tweenType) {
            case POSITION:
                target.setPosition(newValues[0], newValues[1]);
                break;
            case SIZE:
                target.setSize(newValues[0], newValues[1]);
                break;
            case BOUNDS:
                // All four values are set in one call, in the order getValues read them.
                target.set(newValues[0], newValues[1], newValues[2], newValues[3]);
                break;
            default:
                throw new IllegalArgumentException("Unknown Rectangle tween type " + tweenType);
        }
    }
}

/*
 * Lets a tween engine animate a Vector2 in place, one axis or both. getValues and setValues use
 * the same slot order, x before y, and getValues returns the slot count, 1 or 2.
 */
package com.aa.gbjam5.ui.tween;

import aurelienribon.tweenengine.TweenAccessor;
import com.badlogic.gdx.math.Vector2;

/**
 * Tween types for a Vector2: 0 = x, 1 = y, 2 = x and y.
 */
public class Vector2DAccessor implements TweenAccessor<Vector2> {
    public static final int X = 0;
    public static final int Y = 1;
    public static final int XY = 2;

    @Override
    public int getValues(Vector2 target, int tweenType, float[] returnValues) {
        switch (tweenType) {
            case X:
                returnValues[0] = target.x;
                return 1;
            case Y:
                returnValues[0] = target.y;
                return 1;
            case XY:
                returnValues[0] = target.x;
                returnValues[1] = target.y;
                return 2;
            default:
                throw new IllegalArgumentException("Unknown Vector2 tween type " + tweenType);
        }
    }

    @Override
    public void setValues(Vector2 target, int tweenType, float[] newValues) {
        switch (tweenType) {
            case X:
                // X and Y leave the other axis alone, so separate X and Y tweens on one vector
                // don't overwrite each other.
                target.x = newValues[0];
                break;
            case Y:
                target.y = newValues[0];
                break;
            case XY:
                target.set(newValues[0], newValues[1]);
                break;
            default:
                // An unknown type throws here, just as it does in getValues.
                throw new IllegalArgumentException("Unknown Vector2 tween type " + tweenType);
        }
    }
}

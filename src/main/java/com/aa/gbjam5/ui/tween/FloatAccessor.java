/*
 * Lets the tween engine read and write a FloatContainer's value as one tween value. The tween type
 * is never checked, so every type animates value.
 */
package com.aa.gbjam5.ui.tween;

import aurelienribon.tweenengine.TweenAccessor;

/**
 * Tween type 0 (VALUE): FloatContainer.value.
 */
public class FloatAccessor implements TweenAccessor<FloatContainer> {
    public static final int VALUE = 0;

    @Override
    public int getValues(FloatContainer target, int tweenType, float[] returnValues) {
        returnValues[0] = target.value;
        return 1;
    }

    @Override
    public void setValues(FloatContainer target, int tweenType, float[] newValues) {
        target.value = newValues[0];
    }
}

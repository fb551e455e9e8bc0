package com.aa.tonigdx.util;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.MathUtils;

public final class ColorUtil {
    private ColorUtil() {
    }

    /**
     * @return a new opaque colour whose channels are each random between 0 and max
     */
    public static Color randomColor(float max) {
        return randomColor(max, max, max);
    }

    /**
     * @return a new opaque colour whose channels are random up to the given maxima
     */
    public static Color randomColor(float maxR, float maxG, float maxB) {
        return new Color(MathUtils.random(maxR), MathUtils.random(maxG), MathUtils.random(maxB), 1f);
    }

    /**
     * @return a new colour with each of color's channels moved randomly by up to amount
     */
    public static Color jumbleColor(Color color, float amount) {
        Color jumbled = new Color(
                color.r + MathUtils.random(-amount, amount),
                color.g + MathUtils.random(-amount, amount),
                color.b + MathUtils.random(-amount, amount),
                color.a);
        return jumbled.clamp();
    }
}

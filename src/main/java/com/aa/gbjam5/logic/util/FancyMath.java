package com.aa.gbjam5.logic.util;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;

/**
 * Small math helpers. Times are in ticks (a delta of 1 is one frame at 60 fps).
 */
public final class FancyMath {

    private FancyMath() {
    }

    /**
     * Adds alongUp times up plus sideways times up turned 90 degrees counter-clockwise to v.
     * Changes v and returns it.
     */
    public static Vector2 karthesianAdd(Vector2 v, Vector2 up, float alongUp, float sideways) {
        float ux = up.x;
        float uy = up.y;
        v.x += ux * alongUp - uy * sideways;
        v.y += uy * alongUp + ux * sideways;
        return v;
    }

    /**
     * Mirrors v at the surface with the given normal, in place.
     */
    public static void reflect(Vector2 v, Vector2 normal) {
        float len2 = normal.len2();
        if (len2 == 0) return;
        float d = 2 * v.dot(normal) / len2;
        v.x -= d * normal.x;
        v.y -= d * normal.y;
    }

    /**
     * Turns a lerp factor meant per tick into the factor for a step of delta ticks.
     */
    public static float relativeLerpWithDeltaTime(float factor, float delta) {
        if (factor >= 1) return 1;
        return 1 - (float) Math.pow(1 - factor, delta);
    }

    public static float lerp(float a, float b, float t) {
        return a + (b - a) * t;
    }

    /**
     * The remainder, never negative.
     */
    public static int modulo(int value, int mod) {
        int r = value % mod;
        return r < 0 ? r + mod : r;
    }

    public static float modulo(float value, float mod) {
        float r = value % mod;
        return r < 0 ? r + mod : r;
    }

    /**
     * Degrees a wheel of the given radius turns when it rolls the distance.
     */
    public static float angularRotation(float distance, float radius) {
        if (radius == 0) return 0;
        return distance * MathUtils.radiansToDegrees / radius;
    }

    public static int max(int... values) {
        int max = Integer.MIN_VALUE;
        for (int value : values) {
            if (value > max) max = value;
        }
        return max;
    }

    public static float remap(float value, float inMin, float inMax, float outMin, float outMax) {
        return outMin + (value - inMin) * (outMax - outMin) / (inMax - inMin);
    }

    /**
     * Turns a per-tick speed multiplier (like 0.96) into a factor for {@link #frictionFactorWithDeltaTime}.
     */
    public static float toFrictionFactor(float perTickMultiplier) {
        return (float) Math.log(perTickMultiplier);
    }

    /**
     * The speed multiplier for a step of delta ticks, from a factor of {@link #toFrictionFactor}.
     */
    public static float frictionFactorWithDeltaTime(float frictionFactor, float delta) {
        return (float) Math.exp(frictionFactor * delta);
    }

    /**
     * The angle equal to target (modulo 360) that lies closest to start, so a tween from start
     * takes the short way round.
     */
    public static float angleValueCloserToStart(float start, float target) {
        float diff = modulo(target - start, 360f);
        if (diff > 180) diff -= 360;
        return start + diff;
    }
}

package com.aa.tonigdx.maths;

import com.badlogic.gdx.math.Vector2;

/**
 * A second order system that follows a target like a spring: f is the natural frequency (cycles
 * per time unit), zeta the damping (below 1 it overshoots and wobbles) and r the initial response
 * (negative anticipates, above 1 overshoots at once).
 */
public class SecondOrderDynamics {
    private final Vector2 xp = new Vector2(); // previous target
    /**
     * The current output.
     */
    public final Vector2 y = new Vector2();
    private final Vector2 yd = new Vector2(); // output speed
    private final Vector2 xd = new Vector2();
    private float k1;
    private float k2;
    private float k3;

    public SecondOrderDynamics(float f, float zeta, float r, Vector2 x0) {
        updateParameters(f, zeta, r);
        xp.set(x0);
        y.set(x0);
    }

    public void updateParameters(float f, float zeta, float r) {
        float w = (float) (2 * Math.PI * f);
        k1 = (float) (zeta / (Math.PI * f));
        k2 = 1 / (w * w);
        k3 = r * zeta / w;
    }

    /**
     * Moves the output towards target for a step of delta.
     *
     * @return the output, which is this object's own vector {@link #y}
     */
    public Vector2 Update(float delta, Vector2 target) {
        if (delta <= 0) {
            return y;
        }
        xd.set(target).sub(xp).scl(1 / delta);
        xp.set(target);
        // Keeps the step stable for large deltas.
        float k2Stable = Math.max(k2, Math.max(delta * delta / 2 + delta * k1 / 2, delta * k1));
        y.mulAdd(yd, delta);
        float ax = (target.x + k3 * xd.x - y.x - k1 * yd.x) / k2Stable;
        float ay = (target.y + k3 * xd.y - y.y - k1 * yd.y) / k2Stable;
        yd.add(ax * delta, ay * delta);
        return y;
    }

    /**
     * Sets the output, e.g. to kick it away from the target.
     */
    public void setPosition(float x, float y) {
        this.y.set(x, y);
    }
}

package com.aa.tonigdx.dal.input.mappings;

/**
 * One direction of a gamepad axis: the negative half (e.g. stick left or up) or the positive one
 * (stick right or down, or a trigger). The value is the axis deflection in that direction, 0 to 1,
 * and the input counts as down past THRESHOLD.
 */
public class AxisMapping extends AbstractInputState {
    public static final float THRESHOLD = 0.5f;

    private boolean negativeDirection;
    private int axisCode;
    private transient float value;

    /**
     * For deserialisation.
     */
    private AxisMapping() {
    }

    public AxisMapping(boolean negativeDirection, int axisCode) {
        this.negativeDirection = negativeDirection;
        this.axisCode = axisCode;
    }

    public int getAxisCode() {
        return axisCode;
    }

    public boolean isNegativeDirection() {
        return negativeDirection;
    }

    @Override
    public void axisMoved(int code, float axisValue) {
        if (code != axisCode) {
            return;
        }
        value = Math.max(0, Math.min(1, negativeDirection ? -axisValue : axisValue));
        setDown(value > THRESHOLD);
    }

    @Override
    public float getValue() {
        return value;
    }

    @Override
    public void reset() {
        super.reset();
        value = 0;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof AxisMapping && ((AxisMapping) o).axisCode == axisCode
                && ((AxisMapping) o).negativeDirection == negativeDirection;
    }

    @Override
    public int hashCode() {
        return 3000 + axisCode * 2 + (negativeDirection ? 1 : 0);
    }
}

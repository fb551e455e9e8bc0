package com.aa.gbjam5.ui.generic.mobile;

import com.aa.tonigdx.dal.input.InputAction;
import com.aa.tonigdx.dal.input.mappings.AbstractInputState;
import com.aa.tonigdx.dal.input.mappings.PlayerInputController;
import com.badlogic.gdx.math.Vector2;

/**
 * An on-screen stick as four analog inputs (down, up, left, right), each 0 to 1.
 */
public class VirtualJoystick {

    /**
     * Deflection past which a direction counts as held.
     */
    public static final float DOWN_THRESHOLD = 0.5f;

    private final AnalogDirection down = new AnalogDirection();
    private final AnalogDirection up = new AnalogDirection();
    private final AnalogDirection left = new AnalogDirection();
    private final AnalogDirection right = new AnalogDirection();

    /**
     * Binds the four directions to the actions, given in the order down, up, left, right.
     */
    public void assignDirectionActions(PlayerInputController pic, InputAction[] downUpLeftRight) {
        pic.put(downUpLeftRight[0], down);
        pic.put(downUpLeftRight[1], up);
        pic.put(downUpLeftRight[2], left);
        pic.put(downUpLeftRight[3], right);
    }

    /**
     * @param stick the stick position, each axis -1 to 1 (y up)
     */
    public void updateSliders(Vector2 stick) {
        down.setValue(-stick.y);
        up.setValue(stick.y);
        left.setValue(-stick.x);
        right.setValue(stick.x);
    }

    private static class AnalogDirection extends AbstractInputState {
        private float value;

        void setValue(float value) {
            this.value = Math.max(0, Math.min(1, value));
            setDown(this.value > DOWN_THRESHOLD);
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
    }
}

package com.aa.gbjam5.dal.gamepad;

import com.aa.gbjam5.dal.data.input.GamepadLogicalInput;
import com.aa.tonigdx.dal.input.mappings.AxisMapping;
import com.aa.tonigdx.dal.input.mappings.ButtonMapping;
import com.aa.tonigdx.dal.input.mappings.InputState;
import com.aa.tonigdx.dal.input.mappings.MultiState;
import com.badlogic.gdx.controllers.Controller;
import com.badlogic.gdx.utils.ObjectMap;

/**
 * Table from logical gamepad inputs to the button or axis states of one device. Subclasses fill
 * {@link #map} in their constructor.
 */
public class GamepadHardwareMapping {

    protected final ObjectMap<GamepadLogicalInput, InputState> map = new ObjectMap<>();

    /**
     * @return the device input, or null when the device has none for it
     */
    public InputState get(GamepadLogicalInput input) {
        return map.get(input);
    }

    /**
     * Reads the input's current strength straight from the controller: 0 or 1 for a button, 0 to 1
     * for an axis direction, the strongest part of a combined input.
     */
    public float read(GamepadLogicalInput input, Controller controller) {
        return read(map.get(input), controller);
    }

    private static float read(InputState state, Controller controller) {
        if (state instanceof ButtonMapping) {
            int code = ((ButtonMapping) state).getButtonCode();
            return code >= 0 && controller.getButton(code) ? 1f : 0f;
        }
        if (state instanceof AxisMapping) {
            AxisMapping axis = (AxisMapping) state;
            if (axis.getAxisCode() < 0) {
                return 0f;
            }
            float value = controller.getAxis(axis.getAxisCode());
            if (axis.isNegativeDirection()) {
                value = -value;
            }
            return Math.max(0f, Math.min(1f, value));
        }
        if (state instanceof MultiState) {
            float max = 0f;
            for (InputState part : ((MultiState) state).getUnwrappedInputStateList()) {
                max = Math.max(max, read(part, controller));
            }
            return max;
        }
        return 0f;
    }
}

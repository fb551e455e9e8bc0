/*
 * Builds the table that turns logical gamepad inputs into raw button and axis codes for one
 * desktop controller. The constructor takes the codes from the controller's reported mapping, or
 * from the fixed standard numbering when there is none, and passes all twenty codes to fill. fill
 * stores one button entry for each defined code and two axis entries for each stick axis, one per
 * direction. Each trigger reads an axis placed after the highest stick axis, plus its button code
 * when the mapping gives one.
 */
package com.aa.gbjam5.dal.gamepad;

import com.aa.gbjam5.dal.data.input.GamepadLogicalInput;
import com.aa.gbjam5.logic.util.FancyMath;
import com.aa.tonigdx.dal.input.mappings.AxisMapping;
import com.aa.tonigdx.dal.input.mappings.ButtonMapping;
import com.aa.tonigdx.dal.input.mappings.InputState;
import com.aa.tonigdx.dal.input.mappings.MultiState;
import com.badlogic.gdx.controllers.Controller;
import com.badlogic.gdx.controllers.ControllerMapping;

/**
 * The input table on desktop, from the controller's reported mapping. The desktop backend reports
 * standard (SDL game controller) numbering, whose triggers are the two axes after the sticks and
 * have no button code. Without a controller the standard numbering is used.
 */
public class DesktopHardwareMapping extends GamepadHardwareMapping {

    // Standard numbering: buttons, then axes.
    private static final int A = 0, B = 1, X = 2, Y = 3, BACK = 4, START = 6, L3 = 7, R3 = 8, LB = 9, RB = 10;
    private static final int DPAD_UP = 11, DPAD_DOWN = 12, DPAD_LEFT = 13, DPAD_RIGHT = 14;
    private static final int LEFT_X = 0, LEFT_Y = 1, RIGHT_X = 2, RIGHT_Y = 3;

    public DesktopHardwareMapping(Controller controller) {
        ControllerMapping mapping = controller == null ? null : controller.getMapping();
        if (mapping == null) {
            // With no mapping, both trigger button codes are UNDEFINED, so trigger builds
            // axis-only entries for the two triggers.
            fill(A, B, X, Y, BACK, START, L3, R3, LB, RB, ControllerMapping.UNDEFINED, ControllerMapping.UNDEFINED,
                    DPAD_UP, DPAD_DOWN, DPAD_LEFT, DPAD_RIGHT, LEFT_X, LEFT_Y, RIGHT_X, RIGHT_Y);
        } else {
            // A reported mapping may carry UNDEFINED for some buttons; those inputs are skipped by
            // button and get no entry.
            fill(mapping.buttonA, mapping.buttonB, mapping.buttonX, mapping.buttonY, mapping.buttonBack, mapping.buttonStart,
                    mapping.buttonLeftStick, mapping.buttonRightStick, mapping.buttonL1, mapping.buttonR1,
                    mapping.buttonL2, mapping.buttonR2,
                    mapping.buttonDpadUp, mapping.buttonDpadDown, mapping.buttonDpadLeft, mapping.buttonDpadRight,
                    mapping.axisLeftX, mapping.axisLeftY, mapping.axisRightX, mapping.axisRightY);
        }
    }

    private void fill(int a, int b, int x, int y, int back, int start, int l3, int r3, int lb, int rb, int lt, int rt,
                      int up, int down, int left, int right, int leftX, int leftY, int rightX, int rightY) {
        button(GamepadLogicalInput.A, a);
        button(GamepadLogicalInput.B, b);
        button(GamepadLogicalInput.X, x);
        button(GamepadLogicalInput.Y, y);
        button(GamepadLogicalInput.BACK, back);
        button(GamepadLogicalInput.START, start);
        button(GamepadLogicalInput.L3, l3);
        button(GamepadLogicalInput.R3, r3);
        button(GamepadLogicalInput.LB, lb);
        button(GamepadLogicalInput.RB, rb);

        button(GamepadLogicalInput.DPAD_UP, up);
        button(GamepadLogicalInput.DPAD_DOWN, down);
        button(GamepadLogicalInput.DPAD_LEFT, left);
        button(GamepadLogicalInput.DPAD_RIGHT, right);

        // Both directions of a stick share one axis code and differ only in the boolean flag; for
        // example, LEFT_STICK_LEFT and LEFT_STICK_RIGHT both read leftX.
        map.put(GamepadLogicalInput.LEFT_STICK_LEFT, new AxisMapping(true, leftX));
        map.put(GamepadLogicalInput.LEFT_STICK_RIGHT, new AxisMapping(false, leftX));
        map.put(GamepadLogicalInput.LEFT_STICK_UP, new AxisMapping(true, leftY));
        map.put(GamepadLogicalInput.LEFT_STICK_DOWN, new AxisMapping(false, leftY));

        map.put(GamepadLogicalInput.RIGHT_STICK_LEFT, new AxisMapping(true, rightX));
        map.put(GamepadLogicalInput.RIGHT_STICK_RIGHT, new AxisMapping(false, rightX));
        map.put(GamepadLogicalInput.RIGHT_STICK_UP, new AxisMapping(true, rightY));
        map.put(GamepadLogicalInput.RIGHT_STICK_DOWN, new AxisMapping(false, rightY));

        // The trigger axes follow the highest stick axis (axes 4 and 5 in standard numbering).
        int maxStickAxis = FancyMath.max(0, leftX, leftY, rightX, rightY);
        // For example, stick axes 0, 1, 3 and 4 give a highest axis of 4, so LT reads axis 5 and
        // RT reads axis 6. The 0 passed to max keeps the result at least 0.
        map.put(GamepadLogicalInput.LT, trigger(lt, maxStickAxis + 1));
        map.put(GamepadLogicalInput.RT, trigger(rt, maxStickAxis + 2));
    }

    private void button(GamepadLogicalInput input, int code) {
        // Leaving an UNDEFINED code out of the map means the input has no entry instead of a
        // mapping to an invalid code.
        if (code != ControllerMapping.UNDEFINED) {
            map.put(input, new ButtonMapping(code));
        }
    }

    /**
     * With a trigger button code, the MultiState holds both the button and the axis mapping;
     * without one, only the axis is used.
     */
    private static InputState trigger(int buttonCode, int axis) {
        if (buttonCode == ControllerMapping.UNDEFINED) {
            return new AxisMapping(false, axis);
        }
        return new MultiState(new ButtonMapping(buttonCode), new AxisMapping(false, axis));
    }
}

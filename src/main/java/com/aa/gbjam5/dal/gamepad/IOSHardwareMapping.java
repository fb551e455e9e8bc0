/*
 * Fills the inherited map from each logical gamepad input to a physical button, axis or
 * combination for a controller on iOS, using only the ControllerMapping the controller reports.
 * Sticks split each axis into two directional inputs, and each trigger pairs a button with an axis
 * through MultiState, the axis index being derived from the highest stick axis.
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

public class IOSHardwareMapping extends GamepadHardwareMapping {

  public IOSHardwareMapping(Controller controller) {
    // No controller name is checked here, unlike the Android mapping, so every controller takes
    // the same path.
    ControllerMapping mapping = controller.getMapping();
    map.put(GamepadLogicalInput.A, new ButtonMapping(mapping.buttonA));
    map.put(GamepadLogicalInput.B, new ButtonMapping(mapping.buttonB));
    map.put(GamepadLogicalInput.X, new ButtonMapping(mapping.buttonX));
    map.put(GamepadLogicalInput.Y, new ButtonMapping(mapping.buttonY));
    map.put(GamepadLogicalInput.BACK, new ButtonMapping(mapping.buttonBack));
    map.put(GamepadLogicalInput.START, new ButtonMapping(mapping.buttonStart));
    map.put(GamepadLogicalInput.L3, new ButtonMapping(mapping.buttonLeftStick));
    map.put(GamepadLogicalInput.R3, new ButtonMapping(mapping.buttonRightStick));
    map.put(GamepadLogicalInput.LB, new ButtonMapping(mapping.buttonL1));
    map.put(GamepadLogicalInput.RB, new ButtonMapping(mapping.buttonR1));

    map.put(GamepadLogicalInput.DPAD_UP, new ButtonMapping(mapping.buttonDpadUp));
    map.put(GamepadLogicalInput.DPAD_DOWN, new ButtonMapping(mapping.buttonDpadDown));
    map.put(GamepadLogicalInput.DPAD_LEFT, new ButtonMapping(mapping.buttonDpadLeft));
    map.put(GamepadLogicalInput.DPAD_RIGHT, new ButtonMapping(mapping.buttonDpadRight));

    // true marks the left and up halves of an axis and false the right and down halves, so each
    // axis index appears twice.
    map.put(GamepadLogicalInput.LEFT_STICK_LEFT, new AxisMapping(true, mapping.axisLeftX));
    map.put(GamepadLogicalInput.LEFT_STICK_RIGHT, new AxisMapping(false, mapping.axisLeftX));
    map.put(GamepadLogicalInput.LEFT_STICK_UP, new AxisMapping(true, mapping.axisLeftY));
    map.put(GamepadLogicalInput.LEFT_STICK_DOWN, new AxisMapping(false, mapping.axisLeftY));

    map.put(GamepadLogicalInput.RIGHT_STICK_LEFT, new AxisMapping(true, mapping.axisRightX));
    map.put(GamepadLogicalInput.RIGHT_STICK_RIGHT, new AxisMapping(false, mapping.axisRightX));
    map.put(GamepadLogicalInput.RIGHT_STICK_UP, new AxisMapping(true, mapping.axisRightY));
    map.put(GamepadLogicalInput.RIGHT_STICK_DOWN, new AxisMapping(false, mapping.axisRightY));

    // The trigger axes are assumed to follow directly after the highest stick axis
    final int maxStickAxis = FancyMath.max(0, mapping.axisLeftX, mapping.axisLeftY, mapping.axisRightX, mapping.axisRightY);
    // With stick axes 0, 1, 2 and 3 the maximum is 3, giving LT axis 4 and RT axis 5; if every
    // stick index is below 0 the base is 0, giving axes 1 and 2.
    final int ltAxis = maxStickAxis + 1;
    final int rtAxis = maxStickAxis + 2;

    // Either L2 or the derived axis drives LT, and R2 or its own axis drives RT.
    map.put(GamepadLogicalInput.LT, new MultiState(new InputState[]{new ButtonMapping(mapping.buttonL2), new AxisMapping(false, ltAxis)}));
    map.put(GamepadLogicalInput.RT, new MultiState(new InputState[]{new ButtonMapping(mapping.buttonR2), new AxisMapping(false, rtAxis)}));

  }

}

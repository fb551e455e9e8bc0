/*
 * Fills the inherited map from each logical gamepad input to the physical state that drives it,
 * for a controller on Android. A controller reporting one particular name gets a fixed table of
 * button codes and axis indices. Every other controller is mapped from the ControllerMapping it
 * reports itself. Both branches put the same set of logical inputs, and in both the triggers
 * combine a button with an analog axis through MultiState. The reported branch takes no trigger
 * axis from ControllerMapping, so it derives those axis indices from the stick axes.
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

public class AndroidHardwareMapping extends GamepadHardwareMapping {

  public AndroidHardwareMapping(Controller controller) {
    // The name is compared exactly and case-sensitively, so any other spelling falls through to
    // the reported mapping.
    if (controller.getName().equals("PG-9077")) {
      map.put(GamepadLogicalInput.A, new ButtonMapping(96));
      map.put(GamepadLogicalInput.B, new ButtonMapping(97));
      map.put(GamepadLogicalInput.X, new ButtonMapping(99));
      map.put(GamepadLogicalInput.Y, new ButtonMapping(100));
      map.put(GamepadLogicalInput.BACK, new ButtonMapping(109));
      map.put(GamepadLogicalInput.START, new ButtonMapping(108));
      map.put(GamepadLogicalInput.L3, new ButtonMapping(106));
      map.put(GamepadLogicalInput.R3, new ButtonMapping(107));
      map.put(GamepadLogicalInput.LB, new ButtonMapping(102));
      map.put(GamepadLogicalInput.RB, new ButtonMapping(103));

      map.put(GamepadLogicalInput.DPAD_UP, new ButtonMapping(19));
      map.put(GamepadLogicalInput.DPAD_DOWN, new ButtonMapping(20));
      map.put(GamepadLogicalInput.DPAD_LEFT, new ButtonMapping(21));
      map.put(GamepadLogicalInput.DPAD_RIGHT, new ButtonMapping(22));

      // Each stick axis feeds two logical inputs: the first AxisMapping argument is true for the
      // left and up halves and false for the right and down halves of the same axis index.
      map.put(GamepadLogicalInput.LEFT_STICK_LEFT, new AxisMapping(true, 0));
      map.put(GamepadLogicalInput.LEFT_STICK_RIGHT, new AxisMapping(false, 0));
      map.put(GamepadLogicalInput.LEFT_STICK_UP, new AxisMapping(true, 1));
      map.put(GamepadLogicalInput.LEFT_STICK_DOWN, new AxisMapping(false, 1));

      map.put(GamepadLogicalInput.RIGHT_STICK_LEFT, new AxisMapping(true, 2));
      map.put(GamepadLogicalInput.RIGHT_STICK_RIGHT, new AxisMapping(false, 2));
      map.put(GamepadLogicalInput.RIGHT_STICK_UP, new AxisMapping(true, 3));
      map.put(GamepadLogicalInput.RIGHT_STICK_DOWN, new AxisMapping(false, 3));

      // In the fixed table LT reads axis 5 and RT reads axis 4, the reverse of the ascending order
      // the reported branch assigns to its triggers.
      map.put(GamepadLogicalInput.LT, new MultiState(new InputState[]{new ButtonMapping(104), new AxisMapping(false, 5)}));
      map.put(GamepadLogicalInput.RT, new MultiState(new InputState[]{new ButtonMapping(105), new AxisMapping(false, 4)}));
    } else {
      // Every button and stick field below comes from the controller's own reported mapping rather
      // than from fixed codes.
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
      // Including 0 in the max keeps the base at least 0; with sticks on axes 0 to 3 the largest
      // is 3, so LT reads axis 4 and RT reads axis 5.
      final int ltAxis = maxStickAxis + 1;
      final int rtAxis = maxStickAxis + 2;

      // Both trigger axes are mapped with false, the same flag used for the right and down stick
      // directions, alongside the L2 and R2 buttons.
      map.put(GamepadLogicalInput.LT, new MultiState(new InputState[]{new ButtonMapping(mapping.buttonL2), new AxisMapping(false, ltAxis)}));
      map.put(GamepadLogicalInput.RT, new MultiState(new InputState[]{new ButtonMapping(mapping.buttonR2), new AxisMapping(false, rtAxis)}));
    }
  }
}

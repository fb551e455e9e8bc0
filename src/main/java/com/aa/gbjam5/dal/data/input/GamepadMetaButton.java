package com.aa.gbjam5.dal.data.input;

import com.aa.gbjam5.GBJamGame;
import com.aa.gbjam5.dal.data.GBAction;
import com.aa.gbjam5.dal.gamepad.AndroidHardwareMapping;
import com.aa.gbjam5.dal.gamepad.DesktopHardwareMapping;
import com.aa.gbjam5.dal.gamepad.GamepadHardwareMapping;
import com.aa.gbjam5.dal.gamepad.IOSHardwareMapping;
import com.aa.tonigdx.dal.input.mappings.InputState;
import com.aa.tonigdx.dal.input.mappings.PlayerInputController;
import com.badlogic.gdx.controllers.Controller;
import com.badlogic.gdx.utils.ObjectMap;

/**
 * The remappable parts of a gamepad. Regular buttons carry one GBAction; navigation buttons
 * (sticks and d-pad) carry a direction set: A = movement, B = aiming, SELECT = menu directions.
 * The id (ordinal) indexes MappingProfile.gamepadMetaMap, which is saved: new constants go at the
 * end.
 */
public enum GamepadMetaButton {
    A(GamepadLogicalInput.A),
    B(GamepadLogicalInput.B),
    X(GamepadLogicalInput.X),
    Y(GamepadLogicalInput.Y),
    LB(GamepadLogicalInput.LB),
    RB(GamepadLogicalInput.RB),
    LT(GamepadLogicalInput.LT, true),
    RT(GamepadLogicalInput.RT, true),
    L3(GamepadLogicalInput.L3, true),
    R3(GamepadLogicalInput.R3, true),
    L_STICK(GamepadLogicalInput.LEFT_STICK_LEFT, GamepadLogicalInput.LEFT_STICK_RIGHT,
            GamepadLogicalInput.LEFT_STICK_UP, GamepadLogicalInput.LEFT_STICK_DOWN),
    R_STICK(GamepadLogicalInput.RIGHT_STICK_LEFT, GamepadLogicalInput.RIGHT_STICK_RIGHT,
            GamepadLogicalInput.RIGHT_STICK_UP, GamepadLogicalInput.RIGHT_STICK_DOWN),
    DPAD(GamepadLogicalInput.DPAD_LEFT, GamepadLogicalInput.DPAD_RIGHT,
            GamepadLogicalInput.DPAD_UP, GamepadLogicalInput.DPAD_DOWN),
    START(GamepadLogicalInput.START),
    BACK(GamepadLogicalInput.BACK);

    /**
     * Sticks and d-pad: four directions instead of one button.
     */
    public final boolean navigation;
    /**
     * Extra buttons that may hold an action, but are not counted when checking that A and B are
     * reachable (triggers and stick clicks).
     */
    public final boolean secondary;
    /**
     * The input of a regular button; null for navigation buttons.
     */
    public final GamepadLogicalInput logicalInput;
    /**
     * The four directions of a navigation button, ordered left, right, up, down; empty for regular
     * buttons.
     */
    public final GamepadLogicalInput[] logicalNavigationInputs;

    private static final GBAction[] MOVE_DIGITAL = {GBAction.LEFT, GBAction.RIGHT, GBAction.UP, GBAction.DOWN};
    private static final GBAction[] MOVE_ANALOG = {GBAction.LEFT_ANALOG, GBAction.RIGHT_ANALOG, GBAction.UP_ANALOG, GBAction.DOWN_ANALOG};
    private static final GBAction[] AIM_ANALOG = {GBAction.AIM_LEFT_ANALOG, GBAction.AIM_RIGHT_ANALOG, GBAction.AIM_UP_ANALOG, GBAction.AIM_DOWN_ANALOG};

    private static final ObjectMap<Controller, GamepadHardwareMapping> hardwareMappings = new ObjectMap<>();
    private static GamepadHardwareMapping defaultHardwareMapping;

    GamepadMetaButton(GamepadLogicalInput logicalInput) {
        this(logicalInput, false);
    }

    GamepadMetaButton(GamepadLogicalInput logicalInput, boolean secondary) {
        this.navigation = false;
        this.secondary = secondary;
        this.logicalInput = logicalInput;
        this.logicalNavigationInputs = new GamepadLogicalInput[0];
    }

    GamepadMetaButton(GamepadLogicalInput left, GamepadLogicalInput right, GamepadLogicalInput up, GamepadLogicalInput down) {
        this.navigation = true;
        this.secondary = false;
        this.logicalInput = null;
        this.logicalNavigationInputs = new GamepadLogicalInput[]{left, right, up, down};
    }

    public int getId() {
        return ordinal();
    }

    public static GamepadMetaButton ofId(int id) {
        return values()[id];
    }

    /**
     * The button that takes over an action when it is remapped away from this button and no other
     * button of the same kind holds it.
     */
    public GamepadMetaButton getFallback() {
        switch (this) {
            case A: return B;
            case B: return A;
            case X: return Y;
            case Y: return X;
            case LB: return RB;
            case RB: return LB;
            case LT: case L3: return LB;
            case RT: case R3: return RB;
            case L_STICK: return R_STICK;
            case R_STICK: return L_STICK;
            case DPAD: return L_STICK;
            default: return this;
        }
    }

    /**
     * Binds the button, on the hardware of the map's assigned controller, to the action, in
     * addition to what the action is bound to already. A null action binds nothing.
     */
    public static void addMapping(PlayerInputController pic, GamepadMetaButton button, GBAction action) {
        if (action == null || button == null) {
            return;
        }
        GamepadHardwareMapping hardware = getGamepadHardwareMapping(pic.getAssignedController());

        if (!button.navigation) {
            bind(pic, action, hardware.get(button.logicalInput));
            return;
        }

        GBAction[] directions;
        if (action == GBAction.A) {
            // The d-pad moves digitally, the sticks with analog strength.
            directions = button == DPAD ? MOVE_DIGITAL : MOVE_ANALOG;
        } else if (action == GBAction.B) {
            directions = AIM_ANALOG;
        } else if (action == GBAction.SELECT) {
            directions = MOVE_DIGITAL;
        } else {
            return;
        }
        for (int i = 0; i < 4; i++) {
            bind(pic, directions[i], hardware.get(button.logicalNavigationInputs[i]));
        }
    }

    private static void bind(PlayerInputController pic, GBAction action, InputState state) {
        if (state != null) {
            pic.getAssignedInputState(action).addUnwrapped(state);
        }
    }

    /**
     * The current strength (0 to 1) of a logical input on the controller, read directly from the
     * device.
     */
    public static Float retrieveValue(GamepadLogicalInput input, Controller controller) {
        if (input == null || controller == null) {
            return 0f;
        }
        return getGamepadHardwareMapping(controller).read(input, controller);
    }

    /**
     * The hardware table for the controller, built once per controller. Null gives the standard
     * desktop layout.
     */
    public static GamepadHardwareMapping getGamepadHardwareMapping(Controller controller) {
        if (controller == null) {
            if (defaultHardwareMapping == null) {
                defaultHardwareMapping = new DesktopHardwareMapping(null);
            }
            return defaultHardwareMapping;
        }
        GamepadHardwareMapping mapping = hardwareMappings.get(controller);
        if (mapping == null) {
            if (GBJamGame.isAndroid()) {
                mapping = new AndroidHardwareMapping(controller);
            } else if (GBJamGame.isIos()) {
                mapping = new IOSHardwareMapping(controller);
            } else {
                mapping = new DesktopHardwareMapping(controller);
            }
            hardwareMappings.put(controller, mapping);
        }
        return mapping;
    }
}

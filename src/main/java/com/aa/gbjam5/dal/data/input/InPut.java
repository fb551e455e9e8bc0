/*
 * Reads input state from the controllers registered in the shared ControlSettings instance. A few
 * getters fetch controllers by key. The "somehow" methods report an action if any registered
 * controller has it in the asked state, while the "menuAction" methods ask only the controller
 * registered as "menu".
 */
package com.aa.gbjam5.dal.data.input;

import com.aa.gbjam5.dal.data.GBAction;
import com.aa.gbjam5.dal.gamepad.GamepadHardwareMapping;
import com.aa.tonigdx.dal.input.ControlSettings;
import com.aa.tonigdx.dal.input.mappings.PlayerInputController;
import com.badlogic.gdx.utils.ObjectMap;

/**
 * Static accessors for user input, mostly for {@link MenuAction}s.
 * The "somehow" methods consider all registered input controllers.
 */
public class InPut
{

    /**
     * Looks up by key, so this returns null if nothing is registered under "player";
     * playerOneHardwareMapping dereferences the result and so needs that entry to exist.
     */
    public static PlayerInputController playerOne() {
        return ControlSettings.getInstance().getPlayerInputControllers().get("player");
    }

    public static PlayerInputController contractPlayerOne() {
        return ControlSettings.getInstance().getPlayerInputControllers().get("c1");
    }

    public static GamepadHardwareMapping playerOneHardwareMapping() {
        return GamepadMetaButton.getGamepadHardwareMapping(playerOne().getAssignedController());
    }

    /**
     * Each controller is checked with isAssigned first, so controllers without a mapping for the
     * action are skipped. The loop returns true at the first match, so the iteration order of the
     * map's values never changes the result; an empty map gives false.
     */
    public static boolean somehowPressed(MenuAction menuAction) {
        ObjectMap<String, PlayerInputController> inputControllers = ControlSettings.getInstance().getPlayerInputControllers();
        GBAction action = menuAction.getAction();

        for (PlayerInputController controller : inputControllers.values()) {
            if (controller.isAssigned(action) && controller.isPressed(action)) return true;
        }

        return false;
    }

    /**
     * Same pattern as somehowPressed, testing isDown instead, so a held action on any one
     * registered controller is enough.
     */
    public static boolean somehowDown(MenuAction menuAction) {
        ObjectMap<String, PlayerInputController> inputControllers = ControlSettings.getInstance().getPlayerInputControllers();
        GBAction action = menuAction.getAction();

        for (PlayerInputController controller : inputControllers.values()) {
            if (controller.isAssigned(action) && controller.isDown(action)) return true;
        }

        return false;
    }

    public static boolean somehowReleased(MenuAction menuAction) {
        ObjectMap<String, PlayerInputController> inputControllers = ControlSettings.getInstance().getPlayerInputControllers();
        GBAction action = menuAction.getAction();

        for (PlayerInputController controller : inputControllers.values()) {
            if (controller.isAssigned(action) && controller.isReleased(action)) return true;
        }

        return false;
    }


    /**
     * Unlike the somehow methods, only the "menu" entry is consulted. It must be registered,
     * because the result of get is used without a null check. An action the menu controller does
     * not assign yields false before isPressed is reached.
     */
    public static boolean menuActionPressed(MenuAction requestedAction) {
        PlayerInputController menuController = ControlSettings.getInstance().getPlayerInputControllers().get("menu");
        GBAction gbAction = requestedAction.getAction();
        return menuController.isAssigned(gbAction) && menuController.isPressed(gbAction);
    }

    public static boolean menuActionDown(MenuAction requestedAction) {
        PlayerInputController menuController = ControlSettings.getInstance().getPlayerInputControllers().get("menu");
        GBAction gbAction = requestedAction.getAction();
        return menuController.isAssigned(gbAction) && menuController.isDown(gbAction);
    }

    public static boolean menuActionReleased(MenuAction requestedAction) {
        PlayerInputController menuController = ControlSettings.getInstance().getPlayerInputControllers().get("menu");
        GBAction gbAction = requestedAction.getAction();
        return menuController.isAssigned(gbAction) && menuController.isReleased(gbAction);
    }

}

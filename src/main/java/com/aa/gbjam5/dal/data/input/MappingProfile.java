/*
 * Holds one player's control settings (mouse, keyboard and gamepad bindings plus flags) and turns
 * them into the PlayerInputController the game reads. create fills in defaults, checkFix repairs a
 * loaded profile, and generateCombinedInputMap merges all sources per action. Gamepad bindings
 * live in gamepadMetaMap, one GBAction per GamepadMetaButton id. The transient gamepadMap is
 * derived from it by updateGamepadMapFromMetaMap, so a meta map change only takes effect after
 * that call.
 */
package com.aa.gbjam5.dal.data.input;

import com.aa.gbjam5.GBJamGame;
import com.aa.gbjam5.dal.data.GBAction;
import com.aa.tonigdx.dal.input.mappings.InputState;
import com.aa.tonigdx.dal.input.mappings.KeyMapping;
import com.aa.tonigdx.dal.input.mappings.MouseButtonMapping;
import com.aa.tonigdx.dal.input.mappings.MultiState;
import com.aa.tonigdx.dal.input.mappings.PlayerInputController;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.controllers.Controller;
import com.badlogic.gdx.utils.Array;

import java.util.Arrays;

public class MappingProfile {

    /**
     * Whether the mouse cursor is used for control.
     */
    public boolean mouseControlled = true;

    /**
     * Whether dashing goes towards the mouse cursor.
     */
    public boolean dashToMouse = true;

    /**
     * Separate mouse mapping.
     */
    public PlayerInputController mouseMap = new PlayerInputController();

    /**
     * Keyboard bindings; checkFix replaces this whole map with getDefaultKeyboardMapping when any
     * action in GBAction.ORIGINAL_GB_CONTROLS has no input.
     */
    public PlayerInputController keyboardMap = new PlayerInputController();

    /**
     * The actual gamepad map, built from the meta map and not saved.
     */
    private final transient PlayerInputController gamepadMap = new PlayerInputController();

    /**
     * Maps GamepadMetaButtons (full set) to GBActions. This is what is used as the base to make a regular mapping.
     */
    public GBAction[] gamepadMetaMap = new GBAction[GamepadMetaButton.values().length];

    /**
     * Only read on mobile, where each action it assigns overwrites the gamepad binding in
     * updateGamepadMapFromMetaMap; an empty controller changes nothing.
     */
    public PlayerInputController customMobileGamepadMap = new PlayerInputController();

    public boolean strafing;

    public boolean mouseAndGamepad = false;


    private MappingProfile() {}

    public static MappingProfile create() {
        MappingProfile profile = new MappingProfile();

        profile.mouseMap = getDefaultMouseMapping();
        profile.keyboardMap = getDefaultKeyboardMapping();
        profile.gamepadMetaMap = createDefaultGamepadMetaMapping();
        profile.updateGamepadMapFromMetaMap();
        profile.customMobileGamepadMap = new PlayerInputController();
        profile.strafing = true;

        return profile;
    }

    /**
     * Indexes by getId, so the array covers every GamepadMetaButton. Shoulders, triggers and stick
     * clicks alternate left to A and right to B, and the d-pad gets A. Every button not listed,
     * START and BACK included, stays null.
     */
    public static GBAction[] createDefaultGamepadMetaMapping() {
        GBAction[] newGamepadMetaMap = new GBAction[GamepadMetaButton.values().length];

        //by default, all face buttons do nothing.
        newGamepadMetaMap[GamepadMetaButton.A.getId()] = null;
        newGamepadMetaMap[GamepadMetaButton.B.getId()] = null;
        newGamepadMetaMap[GamepadMetaButton.X.getId()] = null;
        newGamepadMetaMap[GamepadMetaButton.Y.getId()] = null;
        newGamepadMetaMap[GamepadMetaButton.LB.getId()] = GBAction.A;
        newGamepadMetaMap[GamepadMetaButton.RB.getId()] = GBAction.B;
        newGamepadMetaMap[GamepadMetaButton.LT.getId()] = GBAction.A;
        newGamepadMetaMap[GamepadMetaButton.RT.getId()] = GBAction.B;
        newGamepadMetaMap[GamepadMetaButton.L3.getId()] = GBAction.A;
        newGamepadMetaMap[GamepadMetaButton.R3.getId()] = GBAction.B;
        newGamepadMetaMap[GamepadMetaButton.L_STICK.getId()] = GBAction.A;
        newGamepadMetaMap[GamepadMetaButton.R_STICK.getId()] = GBAction.B;
        newGamepadMetaMap[GamepadMetaButton.DPAD.getId()] = GBAction.A;

        return newGamepadMetaMap;
    }

    /**
     * @param buttonsToFilter The buttons to check for the given action.
     * @return All given buttons that are mapped to the desired action, in the given order
     */
    public Array<GamepadMetaButton> filterButtonsForAction(GBAction actionToFilter, GamepadMetaButton ... buttonsToFilter) {
        // Compares with ==, which is exact for enum constants; passing a null action returns the
        // unbound buttons. With the default map, filtering A over LB, RB, LT gives [LB, LT].
        Array<GamepadMetaButton> arr = new Array<>();
        for (GamepadMetaButton button : buttonsToFilter) {
            if (gamepadMetaMap[button.getId()] == actionToFilter) {
                arr.add(button);
            }
        }
        return arr;
    }

    /**
     * Generates a unified PlayerInputController from the mouse (optional), keyboard, gamepad and additional
     * mappings. The arrow keys are always added for the directions.
     */
    public PlayerInputController generateCombinedInputMap(Controller gameController, boolean includeMouse, Array<PlayerInputController> additionalControllers) {
        PlayerInputController inputMap = new PlayerInputController();
        // Rebinds the shared gamepadMap to this controller and rebuilds it, so the profile's
        // gamepad map stays tied to the last controller passed here.
        generateGamepadMapForController(gameController);

        Array<PlayerInputController> controllers = new Array<>();

        // Sources go in a fixed order (mouse if requested, keyboard, gamepad, then the extra
        // controllers), and every action's state list follows that order.
        if (includeMouse) controllers.add(mouseMap);
        controllers.add(keyboardMap);
        controllers.add(gamepadMap);
        controllers.addAll(additionalControllers);

        for (GBAction action : GBAction.values()) {
            Array<InputState> inputList = new Array<>();
            for (PlayerInputController controller : controllers) {
                inputList.add(controller.getAssignedInputState(action));
            }
            MultiState multiState = new MultiState(inputList);

            // The arrow keys are attached to the four directions on top of all sources, so they
            // work even when the keyboard map binds directions elsewhere, as the default WASD map
            // does.
            if (action == GBAction.UP)         multiState.addUnwrapped(new KeyMapping(Input.Keys.UP));
            else if (action == GBAction.DOWN)  multiState.addUnwrapped(new KeyMapping(Input.Keys.DOWN));
            else if (action == GBAction.LEFT)  multiState.addUnwrapped(new KeyMapping(Input.Keys.LEFT));
            else if (action == GBAction.RIGHT) multiState.addUnwrapped(new KeyMapping(Input.Keys.RIGHT));

            inputMap.put(action, multiState);
        }

        return inputMap;
    }

    public PlayerInputController generateGamepadMapForController(Controller controller) {
        // Returns the profile's own gamepadMap field rather than a new controller, so later
        // rebuilds change what callers hold.
        gamepadMap.setAssignedController(controller);
        updateGamepadMapFromMetaMap();
        return gamepadMap;
    }

    /**
     * Rebuilds the gamepad mapping from the meta map, then applies the custom mobile overrides.
     */
    public void updateGamepadMapFromMetaMap() {
        // Clearing first stops bindings from an earlier meta map from surviving the rebuild.
        gamepadMap.clearMappings();
        // Bounded by both lengths so a meta map shorter or longer than the button set never
        // indexes out of range; with 10 stored entries and 15 buttons, only ids 0 to 9 are mapped.
        for (int i = 0; i < gamepadMetaMap.length && i < GamepadMetaButton.values().length; i++) {
            GamepadMetaButton.addMapping(gamepadMap, GamepadMetaButton.ofId(i), gamepadMetaMap[i]);
        }

        // START and BACK are bound to START after the loop, whatever the meta map holds for them.
        GamepadMetaButton.addMapping(gamepadMap, GamepadMetaButton.START, GBAction.START);
        GamepadMetaButton.addMapping(gamepadMap, GamepadMetaButton.BACK,  GBAction.START);

        // add custom overrides
        if (GBJamGame.isMobile()) {
            // A custom digital direction clears all four analog mappings, and a custom analog
            // direction clears the digital ones; if both kinds are custom, both groups are cleared
            // and the loop below puts back only the custom entries.
            if (customMobileGamepadMap.isAssigned(GBAction.UP) ||
                customMobileGamepadMap.isAssigned(GBAction.DOWN) ||
                customMobileGamepadMap.isAssigned(GBAction.LEFT) ||
                customMobileGamepadMap.isAssigned(GBAction.RIGHT)) {

                gamepadMap.clearMapping(GBAction.UP_ANALOG);
                gamepadMap.clearMapping(GBAction.DOWN_ANALOG);
                gamepadMap.clearMapping(GBAction.LEFT_ANALOG);
                gamepadMap.clearMapping(GBAction.RIGHT_ANALOG);
            }

            if (customMobileGamepadMap.isAssigned(GBAction.UP_ANALOG) ||
                customMobileGamepadMap.isAssigned(GBAction.DOWN_ANALOG) ||
                customMobileGamepadMap.isAssigned(GBAction.LEFT_ANALOG) ||
                customMobileGamepadMap.isAssigned(GBAction.RIGHT_ANALOG)) {

                gamepadMap.clearMapping(GBAction.UP);
                gamepadMap.clearMapping(GBAction.DOWN);
                gamepadMap.clearMapping(GBAction.LEFT);
                gamepadMap.clearMapping(GBAction.RIGHT);
            }

            // Runs after the clears, so a custom entry replaces the gamepad binding for its
            // action; a custom UP overrides whatever the meta map gave UP.
            for (GBAction action : GBAction.values()) {
                if (customMobileGamepadMap.isAssigned(action))
                    gamepadMap.put(action, customMobileGamepadMap.getAssignedInputState(action));
            }
        }
    }

    /**
     * Repairs a profile whose stored data no longer fits the current button and action sets.
     * Keyboard, mouse and gamepad are each reset to defaults independently, and the method always
     * ends with a gamepad rebuild.
     */
    public void checkFix() {
        if (gamepadMetaMap.length < GamepadMetaButton.values().length) {
            // Pads with nulls, so buttons beyond the stored length start unbound; 12 stored
            // entries and 15 buttons give 3 new null slots.
            gamepadMetaMap = Arrays.copyOf(gamepadMetaMap, GamepadMetaButton.values().length);
        }

        boolean gamepadBrokenHacky = false;
        boolean keyboardBroken = false;
        boolean mouseBroken = false;

        // restore a default mapping when an action is missing
        for (GBAction action : GBAction.ORIGINAL_GB_CONTROLS) {
            // One unbound original control is enough to replace the whole keyboard map, so the
            // loop stops at the first.
            if (keyboardMap.getAssignedInputState(action).getInputStateList().isEmpty()) {
                keyboardBroken = true;
                break;
            }
        }

        if (keyboardBroken) {
            Gdx.app.log("MappingProfile", "An action wasn't present in the saved keyboard mapping. Restoring default keyboard mapping.");
            keyboardMap = getDefaultKeyboardMapping();
        }

        // The mouse map is only checked when the mouse is used for control or dashing, and then it
        // must bind both A and B.
        if (mouseControlled || dashToMouse) {
            for (GBAction action : new GBAction[]{GBAction.A, GBAction.B}) {
                if (mouseMap.getAssignedInputState(action).getInputStateList().isEmpty()) {
                    mouseBroken = true;
                    break;
                }
            }


            if (mouseBroken) {
                Gdx.app.log("MappingProfile", "An action wasn't present in the saved mouse mapping. Restoring default mouse mapping.");
                mouseMap = getDefaultMouseMapping();
            }
        }

        Array<GamepadMetaButton> buttonsA   = new Array<>();
        Array<GamepadMetaButton> buttonsB   = new Array<>();
        Array<GamepadMetaButton> navigationButtonsA = new Array<>();
        Array<GamepadMetaButton> navigationButtonsB = new Array<>();

        // regular buttons and navigation buttons each need A and B somewhere; secondary buttons are ignored
        for (GamepadMetaButton button : GamepadMetaButton.values()) {
            // Buttons that are neither navigation nor secondary count as regular. Navigation
            // buttons count even if also secondary, and buttons that are only secondary are not
            // checked.
            if (!button.navigation && !button.secondary) {
                if (gamepadMetaMap[button.getId()] == GBAction.A) buttonsA.add(button);
                else if (gamepadMetaMap[button.getId()] == GBAction.B) buttonsB.add(button);
            } else if (button.navigation) {
                if (gamepadMetaMap[button.getId()] == GBAction.A) navigationButtonsA.add(button);
                else if (gamepadMetaMap[button.getId()] == GBAction.B) navigationButtonsB.add(button);
            }
        }

        // Each group must bind both A and B somewhere; if any of the four lists is empty the whole
        // meta map is reset, not just the missing action.
        if (buttonsA.isEmpty() || buttonsB.isEmpty() ||
            navigationButtonsA.isEmpty() || navigationButtonsB.isEmpty())
            gamepadBrokenHacky = true;

        if (gamepadBrokenHacky) {
            Gdx.app.log("MappingProfile", "An action wasn't present in the saved gamepad mapping. Restoring default gamepad mapping.");
            gamepadMetaMap = MappingProfile.createDefaultGamepadMetaMapping();
        }

        // Runs even when nothing was reset, because gamepadMap is only derived from the meta map
        // and may not match it after loading.
        updateGamepadMapFromMetaMap();
    }

    /**
     * Arrow keys are left out because generateCombinedInputMap adds them for every profile.
     */
    public static PlayerInputController getDefaultKeyboardMapping() {
        PlayerInputController defaultKeyMap = new PlayerInputController();
        defaultKeyMap.put(GBAction.UP, new KeyMapping(Input.Keys.W));
        defaultKeyMap.put(GBAction.DOWN, new KeyMapping(Input.Keys.S));
        defaultKeyMap.put(GBAction.LEFT, new KeyMapping(Input.Keys.A));
        defaultKeyMap.put(GBAction.RIGHT, new KeyMapping(Input.Keys.D));
        defaultKeyMap.put(GBAction.A, new KeyMapping(Input.Keys.SPACE));
        defaultKeyMap.put(GBAction.B, new KeyMapping(Input.Keys.CONTROL_LEFT));
        defaultKeyMap.put(GBAction.SELECT, new KeyMapping(Input.Keys.R));
        defaultKeyMap.put(GBAction.START, new KeyMapping(Input.Keys.ESCAPE));

        return defaultKeyMap;
    }

    public static PlayerInputController getDefaultMouseMapping() {
        PlayerInputController defaultMapping = new PlayerInputController();
        // Right button drives A and left drives B; checkFix restores this pair when either is
        // unbound.
        defaultMapping.put(GBAction.A, new MouseButtonMapping(Input.Buttons.RIGHT));
        defaultMapping.put(GBAction.B, new MouseButtonMapping(Input.Buttons.LEFT));

        return defaultMapping;
    }

}

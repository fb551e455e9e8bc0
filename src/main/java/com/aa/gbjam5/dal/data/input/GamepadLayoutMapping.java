package com.aa.gbjam5.dal.data.input;

import com.badlogic.gdx.utils.ObjectMap;

/**
 * Names of the button prompt animations for one gamepad layout. Regular buttons name an animation
 * of the "gamepad_buttons" sheet, sticks and d-pad one of the "analog_prompts" sheet. For the
 * XBOX layout the names are "xbox_" + the lower-case button name: xbox_a, xbox_b, xbox_x, xbox_y,
 * xbox_lb, xbox_rb, xbox_lt, xbox_rt, xbox_l3, xbox_r3, xbox_start, xbox_back (gamepad_buttons) and
 * xbox_l_stick, xbox_r_stick, xbox_dpad (analog_prompts).
 */
public class GamepadLayoutMapping {

    public enum GamepadLayout {
        XBOX("xbox_");

        private final String prefix;

        GamepadLayout(String prefix) {
            this.prefix = prefix;
        }
    }

    private final ObjectMap<GamepadMetaButton, String> identifiers = new ObjectMap<>();

    private GamepadLayoutMapping(GamepadLayout layout) {
        for (GamepadMetaButton button : GamepadMetaButton.values()) {
            identifiers.put(button, layout.prefix + button.name().toLowerCase(java.util.Locale.ROOT));
        }
    }

    public static GamepadLayoutMapping createMapping(GamepadLayout layout) {
        return new GamepadLayoutMapping(layout);
    }

    public String mapCodeToIdentifier(GamepadMetaButton button) {
        return identifiers.get(button);
    }
}

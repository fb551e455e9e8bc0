/*
 * Input actions for d-pad directions, the face and menu buttons, and analog move and aim
 * directions, each carrying a binding code and a display label. getId is the ordinal, so ids run 0
 * to 15 in declaration order. ofId maps an id back to its action, and emptyKeymap sizes a keymap
 * so it can be indexed by those ids.
 */
package com.aa.gbjam5.dal.data;

import com.aa.tonigdx.dal.input.InputAction;
import com.aa.tonigdx.dal.input.mappings.MultiState;

public enum GBAction implements InputAction {
    UP("d.up", "option.controls.up"),
    DOWN("d.down", "option.controls.down"),
    LEFT("d.left", "option.controls.left"),
    RIGHT("d.right", "option.controls.right"),
    A("button.a", "option.controls.dash", "option.controls.move"),
    B("button.b", "option.controls.shoot", "option.controls.aim"),
    START("button.start", "option.controls.pause"),
    SELECT("button.select", "option.controls.none"),
    UP_ANALOG("d.analog.up", "MOVE UP"),
    DOWN_ANALOG("d.analog.down", "MOVE DOWN"),
    LEFT_ANALOG("d.analog.left", "MOVE LEFT"),
    RIGHT_ANALOG("d.analog.right", "MOVE RIGHT"),
    AIM_UP_ANALOG("aim.analog.up", "AIM UP"),
    AIM_DOWN_ANALOG("aim.analog.down", "AIM DOWN"),
    AIM_LEFT_ANALOG("aim.analog.left", "AIM LEFT"),
    AIM_RIGHT_ANALOG("aim.analog.right", "AIM RIGHT");

    /**
     * Holds the first seven actions, leaving out SELECT and all analog actions; the array is
     * public and not final, so its reference and entries can be reassigned.
     */
    public static GBAction[] ORIGINAL_GB_CONTROLS = {UP, DOWN, LEFT, RIGHT, A, B, START, };
    private String code;
    private String label;
    private String navLabel;

    /**
     * Actions built with two arguments get an empty navLabel, not null.
     */
    GBAction(String code, String label) {
        this.code = code;
        this.label = label;
        this.navLabel = "";
    }

    /**
     * Only A and B use this form, giving them a second label.
     */
    GBAction(String code, String label, String navLabel) {
        this.code = code;
        this.label = label;
        this.navLabel = navLabel;
    }

    /**
     * Returns one null slot per action, sixteen in all, meant to be indexed by getId.
     */
    public static MultiState[] emptyKeymap() {
        return new MultiState[GBAction.values().length];
    }

    @Override
    public String getLabel() {
        return label;
    }

    public String getNavLabel() {
        return navLabel;
    }

    @Override
    public int getId() {
        return this.ordinal();
    }

    /**
     * An id outside 0 to 15 throws ArrayIndexOutOfBoundsException; values() builds a new array on
     * every call.
     */
    public static GBAction ofId(int id) {
        return GBAction.values()[id];
    }

}

package com.aa.gbjam5.ui.element;

import com.aa.tonigdx.dal.AnimationsLoader;

/**
 * The animated box of a GBCheckBox. Uses the animation sheet "checkbox": "checked" and
 * "unchecked" hold the states, "check" and "uncheck" play when it is toggled.
 */
public class Checkbox extends AnimationImage {

    public static final String SHEET = "checkbox";

    private Checkbox() {
        super(AnimationsLoader.getInstance().getAnimationSheetInstance(SHEET));
    }

    public static Checkbox create() {
        return new Checkbox();
    }

    /**
     * @param animate play the transition to the state (false jumps to it)
     */
    public void setChecked(boolean checked, boolean animate) {
        String state = checked ? "checked" : "unchecked";
        if (animate) {
            getAnimationSheet().setCurrentAnimationFollowupLoop(checked ? "check" : "uncheck", state);
        } else {
            getAnimationSheet().setCurrentAnimation(state, true);
        }
        updateFanta(0);
    }
}

package com.aa.gbjam5.dal.data.input;

import com.aa.gbjam5.dal.data.GBAction;

/**
 * Menu inputs and the GBAction each is read from in the "menu" input map (see
 * GBJamGame.updateMenuShadowController). The *_RELEASE actions read the release of their base
 * action. LEFT_SHIFT / RIGHT_SHIFT (the shoulder buttons) use two aim actions that the menu map
 * binds to nothing else.
 */
public enum MenuAction {
    UP(GBAction.UP),
    DOWN(GBAction.DOWN),
    LEFT(GBAction.LEFT),
    RIGHT(GBAction.RIGHT),
    ACCEPT(GBAction.A),
    BACK(GBAction.B),
    START(GBAction.START),
    LEFT_SHIFT(GBAction.AIM_LEFT_ANALOG),
    RIGHT_SHIFT(GBAction.AIM_RIGHT_ANALOG),
    ACCEPT_RELEASE(GBAction.A),
    BACK_RELEASE(GBAction.B),
    START_RELEASE(GBAction.START);

    private final GBAction action;

    MenuAction(GBAction action) {
        this.action = action;
    }

    public GBAction getAction() {
        return action;
    }

    /**
     * True for the *_RELEASE actions, which fire when their base action is let go.
     */
    public boolean isRelease() {
        return this == ACCEPT_RELEASE || this == BACK_RELEASE || this == START_RELEASE;
    }
}

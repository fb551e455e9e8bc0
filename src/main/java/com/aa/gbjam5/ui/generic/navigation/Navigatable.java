package com.aa.gbjam5.ui.generic.navigation;

import com.aa.gbjam5.dal.data.input.MenuAction;
import com.badlogic.gdx.scenes.scene2d.Actor;

/**
 * Something a {@link NavigationScreen} can select and send menu actions to.
 */
public interface Navigatable {

    /**
     * @param mouse true when the action comes from a mouse click rather than a key or button
     * @return true when the action was handled, so the screen does not handle it itself
     */
    boolean handleAction(MenuAction action, boolean mouse);

    void onSelect();

    void onUnselect();

    boolean isSelectable();

    /**
     * The actor whose position is used for directional navigation and mouse hit tests.
     */
    Actor getParentActor();

    void buttonHoverOut();

    boolean canBeSelectedByMouseHover();
}

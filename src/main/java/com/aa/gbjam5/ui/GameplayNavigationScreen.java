package com.aa.gbjam5.ui;

import com.aa.gbjam5.dal.data.input.InPut;
import com.aa.gbjam5.dal.data.input.MenuAction;
import com.aa.gbjam5.ui.generic.navigation.NavigationNode;
import com.aa.gbjam5.ui.generic.navigation.NavigationScreen;

/**
 * Navigation used while playing: usually without buttons, only group actions such as START for
 * pause. Every input controller counts, so the player's buttons and the menu keys both work.
 */
public class GameplayNavigationScreen extends NavigationScreen<NavigationNode> {

    @Override
    public boolean isMenuInputDown(MenuAction menuAction) {
        return InPut.somehowDown(menuAction);
    }

    @Override
    public boolean isMenuInputPressed(MenuAction menuAction) {
        return InPut.somehowPressed(menuAction);
    }

    @Override
    public boolean isMenuInputReleased(MenuAction menuAction) {
        return InPut.somehowReleased(menuAction);
    }
}

package com.aa.gbjam5.ui;

import com.aa.gbjam5.GBJamGame;
import com.aa.gbjam5.dal.data.input.MenuAction;
import com.aa.gbjam5.ui.generic.UICallback;
import com.aa.gbjam5.ui.generic.navigation.NavigationNode;
import com.aa.gbjam5.ui.generic.navigation.NavigationScreen;

/**
 * The scrolling credits opened from the title screen. The menu's back, accept or start return to
 * the previous screen, and so does reaching the end of the credits after a short wait; the mouse
 * only drags them.
 */
public class CreditsScreen extends AbstractScreen {

    private static final float TICKS_AT_BOTTOM_BEFORE_LEAVING = 240f;
    private final AbstractScreen previousScreen;
    private final CreditsTable creditsTable;
    private float ticksAtBottom;
    private boolean leaving;

    public CreditsScreen(AbstractScreen previousScreen) {
        super(false);
        this.previousScreen = previousScreen;
        this.showMenuPointer = false;

        UICallback back = new UICallback() {
            @Override
            public void execute() {
                returnToPreviousScreen();
            }
        };
        NavigationScreen<NavigationNode> navigationScreen = new GBJamNavigationScreen(this);
        navigationScreen.setBackAction("", back);
        navigationScreen.setGroupAction("", back, MenuAction.ACCEPT);
        navigationScreen.setGroupAction("", back, MenuAction.START);
        menuNavigator.setSingleNavigationScreen(navigationScreen);

        creditsTable = new CreditsTable(this);
        creditsTable.initStuff(stage, null);
        // From the menu the blank lead-in is skipped.
        creditsTable.startEarly();
        stage.addActor(creditsTable);
        creditsTable.setZIndex(0);
    }

    @Override
    protected void actStuff(float delta) {
        super.actStuff(delta);
        if (creditsTable.reachedBottom()) {
            ticksAtBottom += delta;
            if (ticksAtBottom > TICKS_AT_BOTTOM_BEFORE_LEAVING) {
                returnToPreviousScreen();
            }
        } else {
            ticksAtBottom = 0;
        }
    }

    private void returnToPreviousScreen() {
        if (!leaving) {
            leaving = true;
            GBJamGame.getInstance().setScreen(previousScreen);
        }
    }
}

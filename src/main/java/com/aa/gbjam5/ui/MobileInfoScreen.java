/*
 * Lays out a centred panel with a vertical list of buttons: newsletter, rating, privacy policy, a
 * purchase restore that exists only when GBJamGame.FREE_TO_TRY is set, and a back button that
 * returns to the screen passed in. Each button is a navigation node whose callback runs when it is
 * activated. All nodes are linked top to bottom in that order.
 */
package com.aa.gbjam5.ui;

import com.aa.gbjam5.GBJamGame;
import com.aa.gbjam5.ui.generic.UICallback;
import com.aa.gbjam5.ui.generic.localisation.GBTable;
import com.aa.gbjam5.ui.generic.localisation.GBTextButton;
import com.aa.gbjam5.ui.generic.navigation.NavigationNode;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;

/**
 * Info and links on mobile, opened from the title screen: newsletter, rating the app, the privacy
 * policy and, in the free-to-try build, restoring a purchase. The version is shown in the corner.
 */
public class MobileInfoScreen extends AbstractScreen {

    private final AbstractScreen previousScreen;

    public MobileInfoScreen(AbstractScreen previousScreen) {
        super(false);
        this.previousScreen = previousScreen;

        GBJamNavigationScreen navigationScreen = new GBJamNavigationScreen(this);
        navigationScreen.setWrap(false);
        menuNavigator.setSingleNavigationScreen(navigationScreen);

        GBTable mainTable = new GBTable(this);
        mainTable.setBackground("panel");
        mainTable.addL("mobile.info.title", "subtitle").pad(2).row();

        Array<NavigationNode> nodes = new Array<>();
        nodes.add(addButton(mainTable, navigationScreen, "demo.news", UI.createNewsletterCallback()));
        nodes.add(addButton(mainTable, navigationScreen, "mobile.info.rate", new UICallback() {
            @Override
            public void execute() {
                // The rating handler is called at once, with a zero code and no data, rather than
                // kept as a listener.
                UI.openMobileStorePageForRating().onEvent(0, null);
            }
        }));
        nodes.add(addButton(mainTable, navigationScreen, "mobile.info.privacy", UI.createPrivacyPolicyCallback()));
        if (GBJamGame.FREE_TO_TRY) {
            nodes.add(addButton(mainTable, navigationScreen, "mobile.purchase.restore", new UICallback() {
                @Override
                public void execute() {
                    UI.restorePurchaseCallback().onEvent(0, null);
                }
            }));
        }

        GBTextButton backButton = new GBTextButton("", GBJamGame.skin).register(this);
        backButton.addBackIcon();
        nodes.add(NavigationNode.create(navigationScreen, backButton, new UICallback() {
            @Override
            public void execute() {
                // Returns to the stored screen instance as it is, without rebuilding it.
                GBJamGame.getInstance().setScreen(MobileInfoScreen.this.previousScreen);
            }
        }, true));
        mainTable.add(backButton).pad(2).align(Align.center).row();

        UI.linkAllVertical(nodes);

        mainTable.pack();
        // Packing first gives the table its size, so it can be centred on (120, 80): a table 140
        // wide and 100 high goes to (50, 30).
        mainTable.setPosition(120 - mainTable.getWidth() / 2f, 80 - mainTable.getHeight() / 2f);
        stage.addActor(mainTable);

        addVersionLabelToCorner();
    }

    private NavigationNode addButton(GBTable table, GBJamNavigationScreen navigationScreen, String code, UICallback callback) {
        GBTextButton button = new GBTextButton(code, GBJamGame.skin).register(this);
        // fillX with a minimum width of 120 stretches each of these buttons to the width of the
        // column, so the list lines up.
        table.add(button).fillX().minWidth(120).pad(1, 4, 1, 4).row();
        return NavigationNode.create(navigationScreen, button, callback);
    }
}

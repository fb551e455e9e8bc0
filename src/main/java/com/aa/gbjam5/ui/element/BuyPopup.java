/*
 * Builds a three-button panel whose buttons are registered as navigation nodes in a single group.
 * The static showBuyPopup adds the panel to the stage and opens it. Opening centres the panel,
 * remembers the previously selected group, selects the first button, and makes the group modal.
 * Every button hides the panel first, which pops the modal group and restores the selection,
 * before any store hook runs. The visibility checks make repeated show or hide calls do nothing,
 * so modal pushes and pops stay paired.
 */
package com.aa.gbjam5.ui.element;

import com.aa.gbjam5.GBJamGame;
import com.aa.gbjam5.ui.AbstractScreen;
import com.aa.gbjam5.ui.GBJamNavigationScreen;
import com.aa.gbjam5.ui.UI;
import com.aa.gbjam5.ui.generic.UICallback;
import com.aa.gbjam5.ui.generic.localisation.GBTable;
import com.aa.gbjam5.ui.generic.localisation.GBTextButton;
import com.aa.gbjam5.ui.generic.navigation.NavigationNode;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Align;

/**
 * The modal panel of the free-to-try build: buy the full game, restore an earlier purchase, or
 * cancel. Buying and restoring go to the game's store hooks (GBJamGame.requestBuyGame,
 * UI.restorePurchaseCallback), which report their own outcome.
 */
public class BuyPopup extends GBTable {

    private final GBJamNavigationScreen navigation;
    private final String navigationGroup;
    /**
     * The group that was selected when the popup opened. Hiding returns the selection to it when
     * it is not null.
     */
    private String previousGroup;

    private BuyPopup(AbstractScreen screen, GBJamNavigationScreen navigation, String navigationGroup) {
        super(screen);
        this.navigation = navigation;
        this.navigationGroup = navigationGroup;
        setBackground("panel");

        addL("mobile.purchase.title").pad(2).row();

        GBTextButton buyButton = new GBTextButton("mobile.purchase.buy", GBJamGame.skin, "buttonEmphasis").register(screen);
        NavigationNode.create(navigation, buyButton, new UICallback() {
            @Override
            public void execute() {
                // Hiding first releases the modal group before the purchase request runs.
                hideBuyDialog();
                GBJamGame.getInstance().requestBuyGame();
            }
        }, navigationGroup);
        add(buyButton).fillX().pad(2).row();

        GBTextButton restoreButton = new GBTextButton("mobile.purchase.restore", GBJamGame.skin).register(screen);
        NavigationNode.create(navigation, restoreButton, new UICallback() {
            @Override
            public void execute() {
                hideBuyDialog();
                UI.restorePurchaseCallback().onEvent(0, null);
            }
        }, navigationGroup);
        add(restoreButton).fillX().pad(2).row();

        GBTextButton cancelButton = new GBTextButton("pause.quit.cancel", GBJamGame.skin).register(screen);
        cancelButton.addBackIcon();
        NavigationNode.create(navigation, cancelButton, new UICallback() {
            @Override
            public void execute() {
                hideBuyDialog();
            }
        }, navigationGroup, true);
        add(cancelButton).fillX().pad(2).row();

        pack();
        setVisible(false);
    }

    /**
     * Creates the popup on the screen's stage and shows it.
     */
    public static BuyPopup showBuyPopup(AbstractScreen screen, GBJamNavigationScreen navigation, String navigationGroup) {
        BuyPopup popup = new BuyPopup(screen, navigation, navigationGroup);
        screen.getStage().addActor(popup);
        popup.showBuyDialog();
        return popup;
    }

    public void showBuyDialog() {
        if (isVisible()) {
            return;
        }
        Vector2 center = GBJamGame.centerOfScreen();
        // Packed again so the size is current before the panel is centred.
        pack();
        setPosition(center.x, center.y, Align.center);
        setVisible(true);
        toFront();
        // Read before setSelected changes the selection, so hiding can return to the earlier
        // group.
        previousGroup = navigation.currentSelectedButtonGroup();
        // Selected before the group becomes modal, so navigation stays inside the popup.
        navigation.setSelected(navigationGroup, 0);
        navigation.pushModalGroups(navigationGroup);
    }

    private void hideBuyDialog() {
        if (!isVisible()) {
            return;
        }
        setVisible(false);
        // Pops the group pushed in showBuyDialog. The visibility check above prevents a second
        // pop.
        navigation.popModalGroups();
        if (previousGroup != null) {
            navigation.moveSelectionToButtonGroup(previousGroup);
        }
    }
}

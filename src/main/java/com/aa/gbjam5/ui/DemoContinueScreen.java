/*
 * Shown in the demo build when a demo save exists. Its three vertically linked buttons continue
 * that save, start a fresh demo game, or go back to a newly created title screen. The constructor
 * builds the whole panel and starts the menu music.
 */
package com.aa.gbjam5.ui;

import com.aa.gbjam5.GBJamGame;
import com.aa.gbjam5.dal.MusicLibrary;
import com.aa.gbjam5.dal.data.Difficulty;
import com.aa.gbjam5.dal.data.GameProfile;
import com.aa.gbjam5.ui.element.AnimationImage;
import com.aa.gbjam5.ui.generic.UICallback;
import com.aa.gbjam5.ui.generic.localisation.GBTable;
import com.aa.gbjam5.ui.generic.localisation.GBTextButton;
import com.aa.gbjam5.ui.generic.navigation.NavigationNode;
import com.aa.tonigdx.dal.audio.MusicManager;
import com.badlogic.gdx.utils.Array;

/**
 * Demo build only: when a demo save exists, the title's play button asks whether to continue it
 * or to start a fresh demo game.
 */
public class DemoContinueScreen extends AbstractScreen {

    /**
     * The save is final so the continue callback can load it.
     */
    public DemoContinueScreen(final GameProfile demoSave) {
        super(false);

        GBJamNavigationScreen navigationScreen = new GBJamNavigationScreen(this);
        // Navigation stops at the first and last button instead of wrapping round.
        navigationScreen.setWrap(false);
        menuNavigator.setSingleNavigationScreen(navigationScreen);

        UICallback continueCallback = new UICallback() {
            @Override
            public void execute() {
                // Loads the demo save as it stands.
                GBJamGame.loadSaveState(demoSave);
            }
        };
        UICallback newGameCallback = new UICallback() {
            @Override
            public void execute() {
                // A new game always uses the profile name "demo" and Normal difficulty.
                GBJamGame.startNewGame("demo", Difficulty.Normal);
            }
        };
        UICallback backCallback = new UICallback() {
            @Override
            public void execute() {
                // A fresh title screen is created instead of returning to an earlier instance.
                GBJamGame.getInstance().setScreen(new TitleScreen());
            }
        };

        GBTable mainTable = new GBTable(this);
        mainTable.setBackground("panel");
        mainTable.add(AnimationImage.create("logo_demo")).pad(4).row();

        Array<NavigationNode> nodes = new Array<>();
        GBTextButton continueButton = new GBTextButton("file.continue.demo", GBJamGame.skin, "button2").register(this);
        continueButton.addIconFromMappingIcons(25).pad(1);
        nodes.add(NavigationNode.create(navigationScreen, continueButton, continueCallback));
        // The continue and new game buttons fill the panel width, so they line up. The back button
        // does not fill.
        mainTable.add(continueButton).fillX().space(2).pad(2).row();

        GBTextButton newGameButton = new GBTextButton("file.new.game", GBJamGame.skin).register(this);
        nodes.add(NavigationNode.create(navigationScreen, newGameButton, newGameCallback));
        mainTable.add(newGameButton).fillX().space(2).pad(2).row();

        GBTextButton backButton = new GBTextButton("", GBJamGame.skin).register(this);
        backButton.addBackIcon();
        nodes.add(NavigationNode.create(navigationScreen, backButton, backCallback, true));
        mainTable.add(backButton).space(2).pad(2).row();

        // Up and down follow the order in which the buttons were added: continue, new game, back.
        UI.linkAllVertical(nodes);

        mainTable.pack();
        mainTable.setPosition(120 - mainTable.getWidth() / 2f, 80 - mainTable.getHeight() / 2f);
        stage.addActor(mainTable);

        // Music that is already playing from the title screen keeps going instead of restarting.
        MusicManager.getInstance().playIfNotAlreadyPlaying(MusicLibrary.MENU_MUSIC);
    }
}

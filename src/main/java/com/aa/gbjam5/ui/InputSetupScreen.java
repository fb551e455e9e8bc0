/*
 * Builds a row of three choices, each a styled button above a label, and acts on the first valid
 * pick. That pick writes the mouse flags into the current mapping profile, reloads and saves the
 * input settings, and moves through a transition to a ContractScreen told which device was picked.
 * The gamepad choice's look follows whether a gamepad is connected, and picking it without one
 * only buzzes.
 */
package com.aa.gbjam5.ui;

import com.aa.gbjam5.GBJamGame;
import com.aa.gbjam5.dal.SoundLibrary;
import com.aa.gbjam5.dal.data.input.MappingProfile;
import com.aa.gbjam5.ui.generic.UICallback;
import com.aa.gbjam5.ui.generic.localisation.GBTable;
import com.aa.gbjam5.ui.generic.localisation.GBTextButton;
import com.aa.gbjam5.ui.generic.navigation.NavigationNode;
import com.aa.tonigdx.dal.audio.SoundManager;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.utils.Array;

/**
 * Desktop new-game step before the contract: the player picks mouse and keyboard, keyboard only
 * or gamepad. The choice sets the mapping profile's mouse flags, and the contract screen explains
 * the controls for the chosen device.
 */
public class InputSetupScreen extends AbstractScreen {

    /**
     * These strings serve both as skin button style names and as the choice passed to choose() and
     * ContractScreen; NO_GAMEPAD is used only as a style.
     */
    public static final String MOUSE_AND_KEYBOARD = "input-setup-mk";
    public static final String KEYBOARD = "input-setup-k";
    public static final String GAMEPAD = "input-setup-g";
    public static final String NO_GAMEPAD = "input-setup-no-g";
    /**
     * Kept so that updateGamepadIconInCorner can swap its style when a gamepad connects or
     * disconnects.
     */
    private TextButton gamepadButton;
    /**
     * Set by the first accepted pick, so any later activation returns at once.
     */
    private boolean chosen;

    public InputSetupScreen() {
        super(false);
        initUI();
    }

    private void initUI() {
        GBJamNavigationScreen navigationScreen = new GBJamNavigationScreen(this);
        navigationScreen.setWrap(false);
        menuNavigator.setSingleNavigationScreen(navigationScreen);

        GBTable mainTable = new GBTable(this);
        mainTable.addL("input.setup.title", "subtitle").colspan(3).padBottom(4).row();

        Array<NavigationNode> nodes = new Array<>();
        nodes.add(addChoice(mainTable, navigationScreen, MOUSE_AND_KEYBOARD, "input.setup.mk"));
        nodes.add(addChoice(mainTable, navigationScreen, KEYBOARD, "input.setup.k"));
        gamepadButton = new TextButton("", GBJamGame.skin, gamepadStyle());
        nodes.add(addChoice(mainTable, navigationScreen, gamepadButton, GAMEPAD, "input.setup.g"));
        UI.linkAllHorizontal(nodes);

        // With a gamepad connected the gamepad is suggested, otherwise mouse and keyboard.
        if (GBJamGame.isGamepadConnected()) {
            // Index 2 is the gamepad choice, because the nodes were added in the order
            // mouse-and-keyboard, keyboard, gamepad.
            navigationScreen.changeSelection(nodes.get(2), false);
        }

        mainTable.setFillParent(true);
        stage.addActor(mainTable);
        mainTable.pack();
        enableGamepadIconInCorner();
    }

    /**
     * The style doubles as the choice key, so each of these buttons reports its own style name.
     */
    private NavigationNode addChoice(GBTable table, GBJamNavigationScreen navigationScreen, String style, String labelCode) {
        return addChoice(table, navigationScreen, new TextButton("", GBJamGame.skin, style), style, labelCode);
    }

    private NavigationNode addChoice(GBTable table, GBJamNavigationScreen navigationScreen, TextButton button, final String choice, String labelCode) {
        GBTable column = new GBTable(this);
        column.add(button).pad(2).row();
        column.addL(labelCode).row();
        table.add(column).pad(4);
        return NavigationNode.create(navigationScreen, column, new UICallback() {
            @Override
            public void execute() {
                choose(choice);
            }
        });
    }

    private static String gamepadStyle() {
        return GBJamGame.isGamepadConnected() ? GAMEPAD : NO_GAMEPAD;
    }

    private void choose(String choice) {
        if (chosen) {
            return;
        }
        // A rejected gamepad pick leaves chosen false, so the player can still pick again.
        if (GAMEPAD.equals(choice) && !GBJamGame.isGamepadConnected()) {
            SoundManager.play(SoundLibrary.INVALID_BUZZ);
            return;
        }
        chosen = true;

        MappingProfile profile = GBJamGame.gameSave.gameSettings.getCurrentMappingProfile();
        // Mouse and keyboard sets both mouse flags, keyboard and gamepad clear them, and every
        // choice clears mouseAndGamepad.
        boolean mouse = MOUSE_AND_KEYBOARD.equals(choice);
        profile.mouseControlled = mouse;
        profile.dashToMouse = mouse;
        profile.mouseAndGamepad = false;
        // The scheme is reloaded from the changed profile before the settings are saved.
        GBJamGame.reloadInputScheme();
        GBJamGame.saveSettings();

        ContractScreen contractScreen = new ContractScreen(60f);
        contractScreen.considerInputPreference(choice);
        ScreenLoadingPromise.FakeLoader promise = new ScreenLoadingPromise.FakeLoader(0f, contractScreen);
        // setShouldDisposeOldScreen(true) has the transition dispose this screen.
        TransitionScreen transition = new TransitionScreen(this, promise).setShouldDisposeOldScreen(true);
        GBJamGame.getInstance().setScreen(transition, true);
    }

    @Override
    protected void updateGamepadIconInCorner() {
        super.updateGamepadIconInCorner();
        // The field stays null until initUI creates the button, so calls before that only update
        // the corner icon.
        if (gamepadButton != null) {
            gamepadButton.setStyle(GBJamGame.skin.get(gamepadStyle(), TextButton.TextButtonStyle.class));
        }
    }
}

/*
 * First-run settings screen, built as one vertical table in a single non-wrapping navigation
 * screen under the group "main". It holds music and SFX sliders, a fullscreen or vibration
 * checkbox depending on platform, a language picker, an optional gamepad status row and a confirm
 * button. The language picker steps through locales, copies the chosen locale into the saved
 * settings, and refreshes a secondary label and a row of indicator dots. Confirming sets the setup
 * flag, saves and opens the title screen; setupScreenNecessary reports true while that flag is
 * still zero.
 */
package com.aa.gbjam5.ui;

import com.aa.gbjam5.GBJamGame;
import com.aa.gbjam5.dal.L;
import com.aa.gbjam5.dal.MusicLibrary;
import com.aa.gbjam5.dal.VolumeType;
import com.aa.gbjam5.dal.data.input.MenuAction;
import com.aa.gbjam5.ui.element.AnimationImage;
import com.aa.gbjam5.ui.element.GBCheckBox;
import com.aa.gbjam5.ui.element.VolumeSlider;
import com.aa.gbjam5.ui.generic.UICallback;
import com.aa.gbjam5.ui.generic.localisation.GBLabel;
import com.aa.gbjam5.ui.generic.localisation.GBTable;
import com.aa.gbjam5.ui.generic.localisation.GBTextButton;
import com.aa.gbjam5.ui.generic.navigation.NavigationNode;
import com.aa.tonigdx.dal.audio.MusicManager;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;

public class SetupScreen extends AbstractScreen {

    private AnimationImage gamepadIcon;
    private GBLabel gamepadConnectionLabel;
    private GBTextButton languageButton;
    private GBLabel languageKeyLabel;
    private Label secondaryLanguageKeyLabel;
    private Array<AnimationImage> dots = new Array<>();

    public SetupScreen() {
        super(false);

        initUI();

        MusicManager.getInstance().playIfNotAlreadyPlaying(MusicLibrary.TRAINING_MUSIC);
        GBJamGame.colorMaster.changeColorSchemaToDynamicIndex(0);
    }

    private void initUI() {
        GBJamNavigationScreen navigationScreen = new GBJamNavigationScreen(this);
        navigationScreen.setWrap(false);

        menuNavigator.setSingleNavigationScreen(navigationScreen);

        GBTable mainTable = new GBTable(this);
        mainTable.addL("setup.title").padBottom(1f).row();
        mainTable.add(new VolumeSlider(this, VolumeType.MUSIC, navigationScreen, "main", true)).row();
        mainTable.add(new VolumeSlider(this, VolumeType.SFX, navigationScreen, "main", true)).row();

        // Only one of the two checkboxes is ever added: fullscreen when not on mobile, vibration
        // on mobile.
        if (!GBJamGame.isMobile()) {
            mainTable.add(GBCheckBox.createFullscreenCheckbox(this, navigationScreen, "main")).align(Align.center).space(1).row();
        }
        if (GBJamGame.isMobile()) {
            mainTable.add(GBCheckBox.createVibrationCheckbox(this, navigationScreen, "main")).align(Align.center).space(1).row();
        }

        // Moves to the next locale and copies it into gameSettings, so the saveSettings call in
        // the confirm callback persists it. The secondary label and the dots are refreshed here by
        // hand because they do not follow the locale on their own.
        UICallback nextCallback = new UICallback() {
            @Override
            public void execute() {
                L.changeToNext();
                GBJamGame.gameSave.gameSettings.currentLocale = L.localisationManager.currentLocale;
                secondaryLanguageKeyLabel.setText(OptionsScreen.getSecondaryLanguageText());
                updateDots();
            }
        };
        // Mirror of nextCallback that steps to the previous locale, with the same settings copy
        // and refresh.
        UICallback prevCallback = new UICallback() {
            @Override
            public void execute() {
                L.changeToPrev();
                GBJamGame.gameSave.gameSettings.currentLocale = L.localisationManager.currentLocale;
                secondaryLanguageKeyLabel.setText(OptionsScreen.getSecondaryLanguageText());
                updateDots();
            }
        };

        languageKeyLabel = new GBLabel("option.language", GBJamGame.skin).register(this);
        // A plain Label, not a registered GBLabel, so the language callbacks must set its text
        // themselves.
        secondaryLanguageKeyLabel = new Label(OptionsScreen.getSecondaryLanguageText(), GBJamGame.skin, "sins-font", GBJamGame.ORIGINAL_SCHEMA.col4);

        languageButton = new GBTextButton("basic.language.name", GBJamGame.skin, "buttonEmphasis").register(this);
        languageButton.getLabel().setAlignment(Align.left);
        languageButton.padInnerText(2, 2, 1, 1);

        Table languageLabelTable = new GBTable(this);
        languageLabelTable.add(languageKeyLabel).padRight(8);
        languageLabelTable.add(secondaryLanguageKeyLabel);

        // ACCEPT on the language button runs nextCallback, so pressing it cycles forward like
        // RIGHT; only LEFT goes backwards.
        NavigationNode languageNode = NavigationNode.create(navigationScreen, languageButton, nextCallback, "main");
        languageNode.addAction(nextCallback, MenuAction.RIGHT, MenuAction.RIGHT_SHIFT);
        languageNode.addAction(prevCallback, MenuAction.LEFT, MenuAction.LEFT_SHIFT);

        mainTable.add(languageLabelTable).padLeft(8).padTop(1).padBottom(1).align(Align.left).row();
        mainTable.add(languageButton).width(160).row();

        UICallback finishSetupCallback = new UICallback() {
            @Override
            public void execute() {
                // Any nonzero value marks setup as done, because setupScreenNecessary tests only
                // for 0.
                GBJamGame.gameSave.gameSettings.setup = 1;
                GBJamGame.saveSettings();

                UI.createTitleScreenCallback().execute();
            }
        };

        // gamepadIcon and gamepadConnectionLabel are created only off mobile and stay null on
        // mobile, which updateGamepadIconInCorner checks for.
        if (!GBJamGame.isMobile()) {
            Table controlsTable = new GBTable(this);
            boolean isGamepadConnected = GBJamGame.isGamepadConnected();
            gamepadIcon = GBJamGame.createGamepadIcon(isGamepadConnected);
            controlsTable.add(gamepadIcon).size(18, 18).padRight(4);
            gamepadConnectionLabel = new GBLabel("option.controls.gamepad.missing", GBJamGame.skin).register(this);
            controlsTable.add(gamepadConnectionLabel).row();
            if (isGamepadConnected) {
                gamepadConnectionLabel.setTranslationCode("option.controls.gamepad.detected");
            } else {
                gamepadConnectionLabel.setTranslationCode("option.controls.gamepad.missing");
            }
            mainTable.add(controlsTable).row();
        }

        Table confirmButtonTable = new GBTextButton("menu.confirm", GBJamGame.skin).register(this);
        confirmButtonTable.add(AnimationImage.createStaticImage("ui/mapping_icons", 9)).align(Align.left).expand();
        NavigationNode finishNode = NavigationNode.create(navigationScreen, confirmButtonTable, finishSetupCallback, "main");

        mainTable.add(confirmButtonTable).space(2).row();

        UI.linkVertical(languageNode, finishNode);

        // one indicator dot per available locale, placed on the language button
        int j = 0;
        dots.clear();
        // The dots list index matches the locale index in getAvailableLocales, and updateDots
        // depends on that.
        while (j < L.localisationManager.getAvailableLocales().size) {
            AnimationImage dots = AnimationImage.create("ui_dots");
            languageButton.addActor(dots);
            this.dots.add(dots);
            j++;
        }

        mainTable.setFillParent(true);
        stage.addActor(mainTable);

        // Packing first lays out languageButton, so the getWidth() used by updateDots returns its
        // laid-out width.
        mainTable.pack();
        updateDots();
    }

    /**
     * Marks the dot of the current locale "active" and the rest "default", then right-aligns the
     * row on the button at x = width - 4 + i*3 - amount*3, y = 5. For example, with a width of 160
     * and 3 locales the dots land at 147, 150 and 153. This needs at least one dot per available
     * locale, or dots.get(i) fails.
     */
    public void updateDots() {
        int amount = L.localisationManager.getAvailableLocales().size;
        for (int i = 0; i < L.localisationManager.getAvailableLocales().size; i++) {
            String locale = L.localisationManager.getAvailableLocales().get(i);
            boolean active = locale.equals(L.localisationManager.currentLocale);
            AnimationImage dots = this.dots.get(i);
            if (active) {
                dots.getAnimationSheet().setCurrentAnimation("active");
            } else {
                dots.getAnimationSheet().setCurrentAnimation("default");
            }
            dots.setPosition(languageButton.getWidth() - 4 + i * 3 - amount * 3, 5);
        }
    }

    @Override
    protected void updateGamepadIconInCorner() {
        // Runs only when the desktop gamepad row exists. It switches the icon animation and the
        // label text to match the current connection state.
        if (gamepadIcon != null) {
            final boolean connected = GBJamGame.isGamepadConnected();
            gamepadIcon.getAnimationSheet().setCurrentAnimation(connected ? "connected" : "default");
            if (connected) {
                gamepadConnectionLabel.setTranslationCode("option.controls.gamepad.detected");
            } else {
                gamepadConnectionLabel.setTranslationCode("option.controls.gamepad.missing");
            }
        }
    }

    public static boolean setupScreenNecessary() {
        return GBJamGame.gameSave.gameSettings.setup == 0;
    }
}

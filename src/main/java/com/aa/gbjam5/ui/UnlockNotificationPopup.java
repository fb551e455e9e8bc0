/*
 * Shows a full-screen modal panel announcing an unlock: a harder difficulty with its medal, the
 * modifiers feature, or a single modifier. The static create method turns a key string into
 * UnlockData. The constructor then lays out localized rows for that type, adds the popup to the
 * stage, pushes its own navigation screen holding one confirm button, and plays a sound with
 * confetti. The button stays disabled until act sees the delay timer fire. Confirming pops that
 * navigation screen, removes the popup and then runs the caller's callback.
 */
package com.aa.gbjam5.ui;

import com.aa.gbjam5.GBJamGame;
import com.aa.gbjam5.dal.SoundLibrary;
import com.aa.gbjam5.dal.data.Difficulty;
import com.aa.gbjam5.dal.data.mods.Modifier;
import com.aa.gbjam5.dal.data.mods.ModifiersSettings;
import com.aa.gbjam5.logic.Particles;
import com.aa.gbjam5.ui.generic.UICallback;
import com.aa.gbjam5.ui.generic.localisation.GBTable;
import com.aa.gbjam5.ui.generic.localisation.GBTextButton;
import com.aa.gbjam5.ui.generic.navigation.NavigationNode;
import com.aa.tonigdx.dal.audio.SoundManager;
import com.aa.tonigdx.logic.Timer;
import com.badlogic.gdx.utils.Align;

public class UnlockNotificationPopup extends GBTable {

    /**
     * Advanced by the frame delta in act; until it reports done, the confirm button stays disabled
     * and the popup's navigation takes no mouse input.
     */
    private Timer delayTimer = new Timer(120f, false);
    AbstractScreen currentScreen;
    UICallback callback;
    private GBJamNavigationScreen navigationScreen;
    private GBTextButton dismissButton;
    private NavigationNode dismissNode;

    public UnlockNotificationPopup(AbstractScreen currentScreen, UICallback callback, UnlockData data) {
        super(currentScreen);
        this.currentScreen = currentScreen;
        this.callback = callback;
        GBTable gbTable = new GBTable(currentScreen);
        gbTable.setBackground("panel");

        // Each branch fills the inner panel with rows of fixed width 216, so the texts and the
        // button below share one column; the difficulty name and its medal go in a nested table so
        // they sit on one row.
        if (data.unlockType == UnlockType.DIFFICULTY) {
            gbTable.addL("notif.unlock.difficulty", true, Align.center).align(Align.center).pad(3f).width(216).row();

            GBTable table = new GBTable(currentScreen);
            table.addL(data.difficultyUnlocked.getTranslationCode(), "emphasis").pad(1);
            table.add(data.difficultyUnlocked.getMedal()).row();
            gbTable.add(table).pad(3f).width(216).row();
            gbTable.addL("notif.unlock.difficulty.info", true, Align.center).align(Align.center).pad(3f).width(216).row();
        } else if (data.unlockType == UnlockType.MODIFIERS) {
            gbTable.addL("notif.unlock.modifiers", true, Align.center).pad(3f).width(216).row();
            gbTable.addL("notif.unlock.modifiers.info", true, Align.center).pad(3f).width(216).row();
        } else if (data.unlockType == UnlockType.MODIFIER) {
            gbTable.addL("notif.unlock.modifier", true, Align.center).pad(3f).width(216).row();
            gbTable.addL(data.modifierUnlocked.name, "", "emphasis", Align.center, true).pad(3f).width(216).row();
            gbTable.addL("notif.unlock.modifier.info", true, Align.center).pad(3f).width(216).row();
        }

        // Pops the navigation screen pushed below before removing the popup, so menu input returns
        // to the screen underneath, and only then runs the caller's callback.
        UICallback dismissCallback = new UICallback() {
            @Override
            public void execute() {
                currentScreen.menuNavigator.popNavigationScreen();
                remove();
                callback.execute();
            }
        };
        navigationScreen = new GBJamNavigationScreen(currentScreen);
        dismissButton = new GBTextButton("menu.confirm", GBJamGame.skin);
        // With the button disabled, nothing selected and mouse hover and clicks off, nothing can
        // fire the dismiss callback until act lifts these after the delay.
        dismissButton.setDisabled(true);
        dismissButton.padInnerText(4f, 4, 4f, 4f);
        gbTable.add(dismissButton).pad(10f).row();
        dismissNode = NavigationNode.create(navigationScreen, dismissButton, dismissCallback, true);
        navigationScreen.unselect();
        navigationScreen.setAllowMouseHoverChangeFocus(false);
        navigationScreen.allowMouseClicks = false;
        currentScreen.menuNavigator.pushNavigationScreen(navigationScreen);


        currentScreen.getStage().addActor(this);
        gbTable.pad(5f);
        add(gbTable).align(Align.center);
        setFillParent(true);
        pack();
        SoundManager.play(SoundLibrary.UNLOCK_NOTIFICATION);
        Particles.spawnScreenConfetti(currentScreen);
    }

    /**
     * A key matching none of the prefixes, or naming a modifier outside a valid group, yields
     * null: no popup is shown and the callback is never run, so callers must check the result.
     */
    public static UnlockNotificationPopup create(AbstractScreen currentScreen, UICallback callback, String timeStampCode) {

        UnlockData data = null;
        if (timeStampCode.startsWith("file.difficulty.hard")) {
            data = new UnlockData(Difficulty.Hard);
        } else if (timeStampCode.startsWith("file.difficulty.insane")) {
            data = new UnlockData(Difficulty.Insane);
        } else if (timeStampCode.startsWith("modifiers")) {
            data = new UnlockData(UnlockType.MODIFIERS);
        } else if (timeStampCode.startsWith("mods.")) {
            // "mods.abc" splits into ["mods", "abc"] and "abc" is looked up; "mods." alone splits
            // into just ["mods"] because split drops trailing empty strings, so the length check
            // skips it.
            String[] split = timeStampCode.split("\\.");
            if (split.length >= 2) {
                int modifierId = ModifiersSettings.getModIdForKey(split[1]);
                if (ModifiersSettings.isInValidModifiersGroup(modifierId)) {
                    Modifier modifier = ModifiersSettings.getModData(modifierId);
                    data = new UnlockData(modifier);
                }
            }
        }

        if (data != null) {
            UnlockNotificationPopup popup = new UnlockNotificationPopup(currentScreen, callback, data);
            return popup;
        }

        return null;
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        // Once the timer check passes, the button is enabled; focus and mouse input are handed
        // over only while nothing is selected, so an existing selection is left in place.
        if (delayTimer.advanceAndCheckTimer(delta)) {
            dismissButton.setDisabled(false);
            if (navigationScreen.getCurrentSelectedNavigatable() == null) {
                navigationScreen.changeSelection(dismissNode, false);
                navigationScreen.setAllowMouseHoverChangeFocus(true);
                navigationScreen.allowMouseClicks = true;
            }
        }
    }

    public static enum UnlockType {
        DIFFICULTY, MODIFIERS, MODIFIER;
    }

    /**
     * Each constructor sets unlockType; only the field matching that type is filled and the others
     * stay null, and the type-only constructor fills neither.
     */
    public static class UnlockData {
        public UnlockType unlockType;
        public Difficulty difficultyUnlocked;
        public Modifier modifierUnlocked;

        public UnlockData(Difficulty difficultyUnlocked) {
            this.difficultyUnlocked = difficultyUnlocked;
            this.unlockType = UnlockType.DIFFICULTY;
        }

        public UnlockData(Modifier modifierUnlocked) {
            this.modifierUnlocked = modifierUnlocked;
            this.unlockType = UnlockType.MODIFIER;
        }

        public UnlockData(UnlockType type) {
            this.unlockType = type;
        }
    }
}

/*
 * Builds a row of checkbox icon and localised text button for a single on/off game option, driven
 * through keyboard or pad navigation. Each instance pairs a Predicate that reads the current value
 * with a UICallback that changes it; the navigation node runs a wrapper that calls the callback
 * and then reads the predicate again to refresh the icon. Pressed and hover states are forwarded
 * only to the text button. The static factories bind this pattern to fields of the global
 * GBJamGame.gameSave object, mostly as plain boolean flips, with a side effect where a setting
 * must take hold at once.
 */
package com.aa.gbjam5.ui.element;

import com.aa.gbjam5.GBJamGame;
import com.aa.gbjam5.dal.DisplayManager;
import com.aa.gbjam5.dal.data.DisplayType;
import com.aa.gbjam5.dal.palette.DynamicPalette;
import com.aa.gbjam5.ui.AbstractScreen;
import com.aa.gbjam5.ui.GBJamNavigationScreen;
import com.aa.gbjam5.ui.generic.UICallback;
import com.aa.gbjam5.ui.generic.localisation.GBTable;
import com.aa.gbjam5.ui.generic.localisation.GBTextButton;
import com.aa.gbjam5.ui.generic.navigation.NavigationNode;
import com.aa.gbjam5.ui.hack.HackedScrollPane;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.Align;

public class GBCheckBox extends GBTable implements GBElement {

    /**
     * Reads the live value of the option, so the icon always reflects the stored state, whatever
     * the callback does.
     */
    public interface Predicate {
        boolean isChecked();
    }

    private NavigationNode navigationNode;
    private GBTextButton theButton;

    /**
     * The callback is handed only to the navigation node, not to the button or the checkbox, so
     * activating the node is the only path shown here that changes the option.
     */
    public GBCheckBox(AbstractScreen screen, String stringCode, final Predicate checkedPredicate, GBJamNavigationScreen navigationScreen, String parentNavigationId, final UICallback callback) {
        super(screen);

        final Checkbox checkbox = Checkbox.create();
        UICallback toggleCallback = new UICallback() {
            @Override
            public void execute() {
                // The option is changed first, so that the predicate read on the next line already
                // sees the new value.
                callback.execute();
                // The icon is refreshed from the predicate rather than flipped, so it stays
                // correct even for inverted predicates or toggles whose effect is not a simple
                // flip. The initial setup passes false here instead of true.
                checkbox.setChecked(checkedPredicate.isChecked(), true);
            }
        };
        // Sets the starting state from the stored value at construction; a setting changed
        // elsewhere afterwards is only shown after the next toggle.
        checkbox.setChecked(checkedPredicate.isChecked(), false);
        theButton = new GBTextButton(stringCode, GBJamGame.skin).register(screen);
        theButton.padInnerText(0, 1.0f, 0, 0);

        // The row itself is registered as the node's element, which is why the class implements
        // the GBElement override methods below.
        navigationNode = NavigationNode.create(navigationScreen, this, toggleCallback, parentNavigationId);

        // The checkbox cell is fixed at 32 units with negative padding, pulling it tighter against
        // the label, and the label cell expands to fill the remaining width, left-aligned.
        add(checkbox).size(32).pad(-4);
        add(theButton).align(Align.left).expand();
    }

    public NavigationNode getNavigationNode() {
        return navigationNode;
    }

    @Override
    public void setPressedOverride(boolean isPressed) {
        theButton.setPressedOverride(isPressed);
    }

    @Override
    public void setOverOverride(boolean override) {
        theButton.setOverOverride(override);
    }

    /**
     * Adds a select handler so that moving navigation onto this row scrolls the given pane until
     * the whole row is visible.
     */
    public void scrollOnSelect(final HackedScrollPane hackedScrollPane){
        navigationNode.addOnSelect(new UICallback() {
            @Override
            public void execute() {
                hackedScrollPane.scrollTo(GBCheckBox.this);
            }
        });
    }

    public static GBCheckBox createVibrationCheckbox(AbstractScreen screen, GBJamNavigationScreen mainNode, String nodeName){
        UICallback uiCallback = new UICallback() {
            @Override
            public void execute() {
                // The assignment flips the flag and tests the new value in one step, so the device
                // gives a 100 ms vibration only when vibration has just been turned on, as
                // feedback.
                if(GBJamGame.gameSave.gameSettings.vibrate = !GBJamGame.gameSave.gameSettings.vibrate){
                    Gdx.input.vibrate(100);
                }
            }
        };

        Predicate predicate = new Predicate() {
            @Override
            public boolean isChecked() {
                return GBJamGame.gameSave.gameSettings.vibrate;
            }
        };
        return new GBCheckBox(screen,  "option.vibration.mobile", predicate, mainNode, nodeName, uiCallback);
    }

    public static GBCheckBox createFullscreenCheckbox(AbstractScreen screen, GBJamNavigationScreen mainNode, String nodeName){
        UICallback uiCallback = new UICallback() {
            @Override
            public void execute() {
                // The checked state is not derived from a stored boolean; the predicate below
                // compares the saved display type with the FULLSCREEN ordinal after the manager
                // has switched modes.
                DisplayManager.toggleDisplayType();
            }
        };

        Predicate predicate = new Predicate() {
            @Override
            public boolean isChecked() {
                // Display types are stored as enum ordinals, so this comparison depends on the
                // order of constants in DisplayType.
                return (GBJamGame.gameSave.gameSettings.displayType == DisplayType.FULLSCREEN.ordinal());
            }
        };
        return new GBCheckBox(screen, "option.fullscreen", predicate, mainNode, nodeName, uiCallback);

    }
    public static GBCheckBox createVSyncCheckbox(AbstractScreen screen, GBJamNavigationScreen navigationScreen, String nodeName){
        UICallback uiCallback = new UICallback() {
            @Override
            public void execute() {
                GBJamGame.gameSave.gameSettings.vsync = !GBJamGame.gameSave.gameSettings.vsync;
                // The refresh rate is reapplied straight after the flip, so the new vsync setting
                // takes effect without a restart.
                DisplayManager.updateRefreshRate();
            }
        };

        Predicate predicate = new Predicate() {
            @Override
            public boolean isChecked() {
                return GBJamGame.gameSave.gameSettings.vsync;
            }
        };
        return new GBCheckBox(screen, "option.vsync", predicate, navigationScreen, nodeName, uiCallback);
    }

    public static GBCheckBox createDynamicColorsHealthLoss(AbstractScreen screen, GBJamNavigationScreen navigationScreen, String nodeName){
        UICallback uiCallback = new UICallback() {
            @Override
            public void execute() {
                // This flag, and the ones toggled in the next few factories, is a plain flip with
                // no side effect; any code that reads it picks up the change on its next read.
                GBJamGame.gameSave.gameSettings.dynamicColorsHealth = !GBJamGame.gameSave.gameSettings.dynamicColorsHealth;
            }
        };

        Predicate predicate = new Predicate() {
            @Override
            public boolean isChecked() {
                return GBJamGame.gameSave.gameSettings.dynamicColorsHealth;
            }
        };
        return new GBCheckBox(screen, "option.colors.dynamic.health", predicate, navigationScreen, nodeName, uiCallback);
    }

    public static GBCheckBox createDynamicColorsBossAttack(AbstractScreen screen, GBJamNavigationScreen navigationScreen, String nodeName){
        UICallback uiCallback = new UICallback() {
            @Override
            public void execute() {
                GBJamGame.gameSave.gameSettings.dynamicColorsBossAttack = !GBJamGame.gameSave.gameSettings.dynamicColorsBossAttack;
            }
        };

        Predicate predicate = new Predicate() {
            @Override
            public boolean isChecked() {
                return GBJamGame.gameSave.gameSettings.dynamicColorsBossAttack;
            }
        };
        return new GBCheckBox(screen, "option.colors.dynamic.boss", predicate, navigationScreen, nodeName, uiCallback);
    }

    public static GBCheckBox createDynamicColorsDashAiming(AbstractScreen screen, GBJamNavigationScreen navigationScreen, String nodeName){
        UICallback uiCallback = new UICallback() {
            @Override
            public void execute() {
                GBJamGame.gameSave.gameSettings.dynamicColorsDashAiming = !GBJamGame.gameSave.gameSettings.dynamicColorsDashAiming;
            }
        };

        Predicate predicate = new Predicate() {
            @Override
            public boolean isChecked() {
                return GBJamGame.gameSave.gameSettings.dynamicColorsDashAiming;
            }
        };
        return new GBCheckBox(screen, "option.colors.dynamic.dash", predicate, navigationScreen, nodeName, uiCallback);
    }

    public static GBCheckBox createDamageNumbersCheckbox(AbstractScreen screen, GBJamNavigationScreen mainNode, String nodeName){

        UICallback uiCallback = new UICallback() {
            @Override
            public void execute() {
                GBJamGame.gameSave.gameSettings.showDamageNumbers = !GBJamGame.gameSave.gameSettings.showDamageNumbers;
            }
        };

        Predicate predicate = new Predicate() {
            @Override
            public boolean isChecked() {
                return GBJamGame.gameSave.gameSettings.showDamageNumbers;
            }
        };
        return new GBCheckBox(screen,"option.showDamageNumbers", predicate, mainNode, nodeName, uiCallback);
    }

    public static GBCheckBox createEnemyHealthbarsCheckbox(AbstractScreen screen, GBJamNavigationScreen mainNode, String nodeName){

        UICallback uiCallback = new UICallback() {
            @Override
            public void execute() {
                GBJamGame.gameSave.gameSettings.showEnemyHealthbars = !GBJamGame.gameSave.gameSettings.showEnemyHealthbars;
            }
        };

        Predicate predicate = new Predicate() {
            @Override
            public boolean isChecked() {
                return GBJamGame.gameSave.gameSettings.showEnemyHealthbars;
            }
        };
        return new GBCheckBox(screen, "option.showEnemyHealthbars", predicate, mainNode, nodeName, uiCallback);
    }
    public static GBCheckBox createSimpleBackgroundsCheckbox(AbstractScreen screen, GBJamNavigationScreen mainNode, String nodeName){

        UICallback uiCallback = new UICallback() {
            @Override
            public void execute() {
                GBJamGame.gameSave.gameSettings.simpleBackgrounds = !GBJamGame.gameSave.gameSettings.simpleBackgrounds;
            }
        };

        Predicate predicate = new Predicate() {
            @Override
            public boolean isChecked() {
                return GBJamGame.gameSave.gameSettings.simpleBackgrounds;
            }
        };
        return new GBCheckBox(screen, "option.simpleBackgrounds", predicate, mainNode, nodeName, uiCallback);
    }
    public static GBCheckBox createStrafingCheckbox(AbstractScreen screen, GBJamNavigationScreen mainNode, String nodeName){
        UICallback uiCallback = new UICallback() {
            @Override
            public void execute() {
                // The value lives on the current mapping profile, so the box toggles and shows
                // strafing only for whichever profile is active when it is pressed or built.
                GBJamGame.gameSave.gameSettings.getCurrentMappingProfile().strafing = !GBJamGame.gameSave.gameSettings.getCurrentMappingProfile().strafing;
            }
        };

        Predicate predicate = new Predicate() {
            @Override
            public boolean isChecked() {
                return GBJamGame.gameSave.gameSettings.getCurrentMappingProfile().strafing;
            }
        };
        return new GBCheckBox(screen, "option.controls.strafing", predicate, mainNode, nodeName, uiCallback);
    }

    public static GBCheckBox createRandomizeColorOnShakeCheckbox(AbstractScreen screen, GBJamNavigationScreen mainNode, String nodeName){

        UICallback uiCallback = new UICallback() {
            @Override
            public void execute() {
                // Like the vibration toggle, the flag is flipped and tested together; the palette
                // is reset to its original colours only when the option becomes enabled.
                if(GBJamGame.gameSave.gameSettings.shakeToRandomize = !GBJamGame.gameSave.gameSettings.shakeToRandomize){
                    DynamicPalette.resetToOgColors();
                }
            }
        };

        Predicate predicate = new Predicate() {
            @Override
            public boolean isChecked() {
                return GBJamGame.gameSave.gameSettings.shakeToRandomize;
            }
        };
        return new GBCheckBox(screen, "option.colors.flipToRandomize", predicate, mainNode, nodeName, uiCallback);
    }

    public static GBCheckBox createImmortalityCheckbox(AbstractScreen screen, GBJamNavigationScreen mainNode, String nodeName){

        UICallback uiCallback = new UICallback() {
            @Override
            public void execute() {
                // Stored on gameProfile rather than gameSettings, so this value belongs to the
                // profile data and not to the general settings.
                GBJamGame.gameSave.gameProfile.immortality = !GBJamGame.gameSave.gameProfile.immortality;
            }
        };

        Predicate predicate = new Predicate() {
            @Override
            public boolean isChecked() {
                return GBJamGame.gameSave.gameProfile.immortality;
            }
        };
        return new GBCheckBox(screen, "option.immortality", predicate, mainNode, nodeName, uiCallback);
    }

    public static GBCheckBox createSteamAchievementsCheckbox(AbstractScreen screen, GBJamNavigationScreen mainNode, String nodeName){

        UICallback uiCallback = new UICallback() {
            @Override
            public void execute() {
                // Another profile-level flag, flipped without any side effect in this class.
                GBJamGame.gameSave.gameProfile.steamAchievementsAchievable = !GBJamGame.gameSave.gameProfile.steamAchievementsAchievable;
            }
        };

        Predicate predicate = new Predicate() {
            @Override
            public boolean isChecked() {
                return GBJamGame.gameSave.gameProfile.steamAchievementsAchievable;
            }
        };
        return new GBCheckBox(screen, "option.accessibility.achievements", predicate, mainNode, nodeName, uiCallback);
    }

    public static GBCheckBox createMouseAimingCheckbox(AbstractScreen screen, GBJamNavigationScreen mainNode, String nodeName){

        UICallback uiCallback = new UICallback() {
            @Override
            public void execute() {
                GBJamGame.gameSave.gameSettings.getCurrentMappingProfile().mouseControlled = !GBJamGame.gameSave.gameSettings.getCurrentMappingProfile().mouseControlled;
                // The input scheme is rebuilt after each mouse-related flip, so the active
                // controls switch over at once instead of on the next load.
                GBJamGame.reloadInputScheme();
            }
        };

        Predicate predicate = new Predicate() {
            @Override
            public boolean isChecked() {
                return GBJamGame.gameSave.gameSettings.getCurrentMappingProfile().mouseControlled;
            }
        };
        return new GBCheckBox(screen, "option.controls.mouse.aim", predicate, mainNode, nodeName, uiCallback);
    }
    public static GBCheckBox createMouseDashingCheckbox(AbstractScreen screen, GBJamNavigationScreen mainNode, String nodeName){

        UICallback uiCallback = new UICallback() {
            @Override
            public void execute() {
                GBJamGame.gameSave.gameSettings.getCurrentMappingProfile().dashToMouse = !GBJamGame.gameSave.gameSettings.getCurrentMappingProfile().dashToMouse;
                // The same reload follows this profile flag, because dash targeting depends on the
                // rebuilt input scheme.
                GBJamGame.reloadInputScheme();
            }
        };

        Predicate predicate = new Predicate() {
            @Override
            public boolean isChecked() {
                return GBJamGame.gameSave.gameSettings.getCurrentMappingProfile().dashToMouse;
            }
        };
        return new GBCheckBox(screen, "option.controls.mouse.dash", predicate, mainNode, nodeName, uiCallback);
    }
    public static GBCheckBox createMouseAndGamepadCheckbox(AbstractScreen screen, GBJamNavigationScreen mainNode, String nodeName){

        UICallback uiCallback = new UICallback() {
            @Override
            public void execute() {
                GBJamGame.gameSave.gameSettings.getCurrentMappingProfile().mouseAndGamepad = !GBJamGame.gameSave.gameSettings.getCurrentMappingProfile().mouseAndGamepad;
                // The flag is also read through the current mapping profile, so switching profiles
                // can change what this box shows.
                GBJamGame.reloadInputScheme();
            }
        };

        Predicate predicate = new Predicate() {
            @Override
            public boolean isChecked() {
                return GBJamGame.gameSave.gameSettings.getCurrentMappingProfile().mouseAndGamepad;
            }
        };
        return new GBCheckBox(screen, "option.controls.mouse.gamepad", predicate, mainNode, nodeName, uiCallback);
    }


    public static GBCheckBox createSurfaceAlignedAimingCheckbox(AbstractScreen screen, GBJamNavigationScreen mainNode, String nodeName){

        UICallback uiCallback = new UICallback() {
            @Override
            public void execute() {
                GBJamGame.gameSave.gameSettings.screenSpaceAiming = !GBJamGame.gameSave.gameSettings.screenSpaceAiming;
            }
        };

        Predicate predicate = new Predicate() {
            @Override
            public boolean isChecked() {
                // The predicate is inverted: the box shows checked when screen-space aiming is
                // off, meaning surface-aligned aiming is on; the callback flips the underlying
                // flag, so the label and the stored field are opposites.
                return !GBJamGame.gameSave.gameSettings.screenSpaceAiming;
            }
        };
        return new GBCheckBox(screen, "option.controls.surfacealigned", predicate, mainNode, nodeName, uiCallback);
    }
    public static GBCheckBox createSurfaceAlignedMovementCheckbox(AbstractScreen screen, GBJamNavigationScreen mainNode, String nodeName){

        UICallback uiCallback = new UICallback() {
            @Override
            public void execute() {
                GBJamGame.gameSave.gameSettings.screenSpaceMovement = !GBJamGame.gameSave.gameSettings.screenSpaceMovement;
            }
        };

        Predicate predicate = new Predicate() {
            @Override
            public boolean isChecked() {
                // The same inversion applies to movement: checked means screenSpaceMovement is
                // false.
                return !GBJamGame.gameSave.gameSettings.screenSpaceMovement;
            }
        };
        return new GBCheckBox(screen, "option.controls.surfacealigned.move", predicate, mainNode, nodeName, uiCallback);
    }

    public static GBCheckBox createSmoothDashAimingCheckbox(AbstractScreen screen, GBJamNavigationScreen mainNode, String nodeName){

        UICallback uiCallback = new UICallback() {
            @Override
            public void execute() {
                GBJamGame.gameSave.gameSettings.directKeyboardDashAiming = !GBJamGame.gameSave.gameSettings.directKeyboardDashAiming;
            }
        };

        Predicate predicate = new Predicate() {
            @Override
            public boolean isChecked() {
                // Also inverted: smooth dash aiming is shown as checked when direct keyboard dash
                // aiming is false.
                return !GBJamGame.gameSave.gameSettings.directKeyboardDashAiming;
            }
        };
        return new GBCheckBox(screen, "option.controls.smoothDashAiming", predicate, mainNode, nodeName, uiCallback);
    }
    public static GBCheckBox createPreviewAimCheckbox(AbstractScreen screen, GBJamNavigationScreen mainNode, String nodeName){

        UICallback uiCallback = new UICallback() {
            @Override
            public void execute() {
                GBJamGame.gameSave.gameSettings.previewAim = !GBJamGame.gameSave.gameSettings.previewAim;
            }
        };

        Predicate predicate = new Predicate() {
            @Override
            public boolean isChecked() {
                return GBJamGame.gameSave.gameSettings.previewAim;
            }
        };
        return new GBCheckBox(screen, "option.controls.previewAim", predicate, mainNode, nodeName, uiCallback);
    }

    public static GBCheckBox createCustomMouseCursorCheckbox(AbstractScreen screen, GBJamNavigationScreen mainNode, String nodeName){

        UICallback uiCallback = new UICallback() {
            @Override
            public void execute() {
                GBJamGame.gameSave.gameSettings.customMouseCursor = ! GBJamGame.gameSave.gameSettings.customMouseCursor;
                // The cursor object is refreshed after the flip, so switching between the custom
                // and system cursor is visible straight away.
                GBJamGame.getInstance().dynamicMouseCursor.refresh();
            }
        };

        Predicate predicate = new Predicate() {
            @Override
            public boolean isChecked() {
                return GBJamGame.gameSave.gameSettings.customMouseCursor;
            }
        };
        return new GBCheckBox(screen, "option.controls.mouse.reticle.custom", predicate, mainNode, nodeName, uiCallback);
    }

    public static GBCheckBox createMobileQuickDashCancelCheckbox(AbstractScreen screen, GBJamNavigationScreen mainNode, String nodeName){

        UICallback uiCallback = new UICallback() {
            @Override
            public void execute() {
                // A plain flip of a mobile dash setting; nothing here reapplies input, so the
                // value is read wherever dashing reads it.
                GBJamGame.gameSave.gameSettings.mobileQuickDashCancel = !GBJamGame.gameSave.gameSettings.mobileQuickDashCancel;
            }
        };

        Predicate predicate = new Predicate() {
            @Override
            public boolean isChecked() {
                return GBJamGame.gameSave.gameSettings.mobileQuickDashCancel;
            }
        };
        return new GBCheckBox(screen, "option.controls.mobile.dash.release", predicate, mainNode, nodeName, uiCallback);
    }

    public static GBCheckBox createAnalogMovementCheckbox(AbstractScreen screen, GBJamNavigationScreen mainNode, String nodeName){

        UICallback uiCallback = new UICallback() {
            @Override
            public void execute() {
                // A plain flip with no reload, unlike the mouse options above; the movement code
                // reads the flag directly.
                GBJamGame.gameSave.gameSettings.analogMovement = !GBJamGame.gameSave.gameSettings.analogMovement;
            }
        };

        Predicate predicate = new Predicate() {
            @Override
            public boolean isChecked() {
                return GBJamGame.gameSave.gameSettings.analogMovement;
            }
        };
        return new GBCheckBox(screen, "option.controls.move.analog", predicate, mainNode, nodeName, uiCallback);
    }

}

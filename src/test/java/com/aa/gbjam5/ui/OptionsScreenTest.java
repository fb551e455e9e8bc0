/*
 * Drives the options menu from the title with key taps and clicks, then checks both the live
 * settings and what was saved. openOptions and openControls navigate from the title, and
 * leaveOptions backs out with Escape. settings() reads the in-memory settings, while
 * settingsOnDisk() reads a newly built save. The usual pattern is to record a value, change it
 * through the UI, assert the live value, leave, and then assert the stored one. All tests share
 * one game booted before them, so the tests that change mappings, the locale or the mouse setup
 * put them back at the end.
 */
package com.aa.gbjam5.ui;

import com.aa.gbjam5.GBJamGame;
import com.aa.gbjam5.dal.DesktopSaveFileManager;
import com.aa.gbjam5.dal.DisplayManager;
import com.aa.gbjam5.dal.L;
import com.aa.gbjam5.dal.VolumeType;
import com.aa.gbjam5.dal.data.GBAction;
import com.aa.gbjam5.dal.data.GameSettings;
import com.aa.gbjam5.dal.data.input.MappingProfile;
import com.aa.gbjam5.ui.generic.localisation.GBTextButton;
import com.aa.tonigdx.dal.input.mappings.KeyMapping;
import com.aa.tonigdx.dal.input.mappings.MouseButtonMapping;
import com.aa.tonigdx.dal.input.mappings.PlayerInputController;
import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Buttons;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.Input.Keys;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.lang.reflect.Proxy;
import java.util.List;
import java.util.function.Predicate;


import static com.aa.gbjam5.HeadlessGame.*;
import static com.aa.gbjam5.ui.UiDriver.*;
import static org.junit.jupiter.api.Assertions.*;

/** The options menu opened from the title, driven by menu keys. */
public class OptionsScreenTest {

    /**
     * Runs once for the class; every test then shares the one booted game and its settings.
     */
    @BeforeAll
    static void boot() {
        bootToTitle();
    }

    /**
     * Returns the live settings object, so each call reflects every change made since.
     */
    static GameSettings settings() {
        return onRenderThread(() -> GBJamGame.gameSave.gameSettings);
    }

    /**
     * Builds a fresh game save with DesktopSaveFileManager on each call. Tests read it after
     * leaving the options to check what was stored, apart from the live settings.
     */
    static GameSettings settingsOnDisk() {
        return onRenderThread(() -> new DesktopSaveFileManager().createInitialGameSave().gameSettings);
    }

    /** Title: Play, Settings gear, ...; the gear is one step down. */
    static OptionsScreen openOptions() {
        // Rebuilds the title only when some other screen is current.
        if (!(screen() instanceof TitleScreen)) {
            freshTitle();
        }
        frames(60);
        tap(Keys.UP); // the title keeps its selection when the options return to it
        tap(Keys.DOWN);
        tap(Keys.ENTER);
        return waitFor(OptionsScreen.class);
    }

    /** Back out of the options (Escape = back action of each sub screen) until the title shows. */
    static void leaveOptions() {
        // Taps Escape at most four times and stops as soon as the options screen is gone, so a
        // shallow sub screen needs fewer taps.
        for (int i = 0; i < 4 && screen() instanceof OptionsScreen; i++) {
            tap(Keys.ESCAPE);
        }
        waitFor(TitleScreen.class);
    }

    @Test
    void audioVolumeAndMuteAreStoredAndSavedOnLeaving() {
        openOptions();
        tap(Keys.ENTER); // Audio; music slider is selected first
        // The asserts assume the music volume starts between 0.1 and 0.9. From 0.5, Right gives
        // 0.6 and two Lefts give 0.4. From 1.0, the clamp would keep Right at 1.0, and two Lefts
        // would end at 0.8.
        float before = settings().musicVolume;
        tap(Keys.RIGHT);
        assertEquals(Math.min(1f, before + 0.1f), settings().musicVolume, 0.001f);
        tap(Keys.LEFT);
        tap(Keys.LEFT);
        assertEquals(before - 0.1f, settings().musicVolume, 0.001f);
        boolean muted = settings().muteMusic;
        tap(Keys.ENTER); // accept on a volume row toggles mute
        assertEquals(!muted, settings().muteMusic);
        // Audio is enabled exactly when it is not muted: starting unmuted, the toggle mutes, so
        // isAudioEnabled must be false.
        assertEquals(muted, onRenderThread(() -> GBJamGame.isAudioEnabled(VolumeType.MUSIC)));
        leaveOptions();
        // Leaving the options stored the changed volume and mute state, which are read back here.
        GameSettings disk = settingsOnDisk();
        assertEquals(before - 0.1f, disk.musicVolume, 0.001f);
        assertEquals(!muted, disk.muteMusic);
    }

    @Test
    void visualAndDynamicColourCheckboxesToggleTheirSettings() {
        openOptions();
        tap(Keys.DOWN);  // Graphics
        tap(Keys.ENTER);
        tap(Keys.DOWN);  // Display, Visuals
        tap(Keys.ENTER);
        // Read before the toggle, so the assert can expect the inverse whatever the starting
        // value.
        boolean damageNumbers = settings().showDamageNumbers;
        tap(Keys.ENTER); // first checkbox: damage numbers
        assertEquals(!damageNumbers, settings().showDamageNumbers);
        tap(Keys.ESCAPE); // back to graphics
        tap(Keys.DOWN);   // Colours (selection stays on Visuals)
        tap(Keys.ENTER);
        tap(Keys.ENTER);  // Dynamic colours
        boolean health = settings().dynamicColorsHealth;
        tap(Keys.ENTER);
        assertEquals(!health, settings().dynamicColorsHealth);
        leaveOptions();
        GameSettings disk = settingsOnDisk();
        assertEquals(!damageNumbers, disk.showDamageNumbers);
        assertEquals(!health, disk.dynamicColorsHealth);
    }

    @Test
    void displayVsyncToggles() {
        openOptions();
        tap(Keys.DOWN);
        tap(Keys.ENTER); // Graphics
        tap(Keys.ENTER); // Display (desktop)
        tap(Keys.DOWN);  // fullscreen, vsync
        boolean vsync = settings().vsync;
        tap(Keys.ENTER);
        assertEquals(!vsync, settings().vsync);
        leaveOptions();
        assertEquals(!vsync, settingsOnDisk().vsync);
    }

    @Test
    void aResizeBeforeTheRequestedWindowModeIsAppliedKeepsTheStoredSize() {
        onRenderThread(() -> {
            Application app = Gdx.app;
            // the window is handled on desktop only
            Gdx.app = (Application) Proxy.newProxyInstance(Application.class.getClassLoader(), new Class[]{Application.class},
                    (proxy, m, args) -> m.getName().equals("getType") ? Application.ApplicationType.Desktop : m.invoke(app, args));
            GameSettings s = GBJamGame.gameSave.gameSettings;
            // The stored window size is set to 720x480 first, so it can be told apart from the
            // later 960x640 resize.
            s.windowWidth = 720;
            s.windowHeight = 480;
            // fullscreen on and off: the stored windowed mode is requested, as at every start
            DisplayManager.toggleDisplayType();
            DisplayManager.toggleDisplayType();
            // This resize arrives after the two toggles; the stored size must stay 720x480 rather
            // than take 960x640.
            game().resize(960, 640);
            Gdx.app = app;
            assertEquals(720, s.windowWidth);
            assertEquals(480, s.windowHeight);
            return null;
        });
    }

    @Test
    void languageChangeTranslatesAndIsSaved() {
        openOptions();
        // The locale and the translated language name are recorded before the change, both for the
        // comparisons and for the restore at the end.
        String before = onRenderThread(() -> L.localisationManager.currentLocale);
        String nameBefore = onRenderThread(() -> L.t("basic.language.name"));
        tap(Keys.DOWN);
        tap(Keys.DOWN);  // Language
        tap(Keys.ENTER);
        tap(Keys.DOWN);  // another language row
        tap(Keys.ENTER);
        String after = onRenderThread(() -> L.localisationManager.currentLocale);
        assertNotEquals(before, after);
        assertEquals(after, settings().currentLocale);
        // The same key now translates differently, so the text follows the new locale.
        assertNotEquals(nameBefore, onRenderThread(() -> L.t("basic.language.name")));
        leaveOptions();
        assertEquals(after, settingsOnDisk().currentLocale);
        // Puts the earlier locale back, in L and in the settings, because later tests share this
        // game.
        onRenderThread(() -> { L.changeLocale(before); GBJamGame.gameSave.gameSettings.currentLocale = before; return null; });
    }

    @Test
    void miscScreenshakeSliderMoves() {
        openOptions();
        // Right selects Controls, as in openControls, and Down then reaches Misc.
        tap(Keys.RIGHT);
        tap(Keys.DOWN);  // Misc
        tap(Keys.ENTER);
        float shake = settings().screenshake;
        tap(Keys.LEFT);
        float lower = settings().screenshake;
        // One Left must lower screenshake; the two Rights must then raise it above that lowered
        // value.
        assertTrue(lower < shake, shake + " -> " + lower);
        tap(Keys.RIGHT);
        tap(Keys.RIGHT);
        assertTrue(settings().screenshake > lower);
        leaveOptions();
        // The live and the stored values must match after leaving.
        assertEquals(settings().screenshake, settingsOnDisk().screenshake, 0.0001f);
    }

    @Test
    void mappingProfilesAreKeptApartAndFeedTheInputMap() {
        // Works on the settings without the UI. Profiles are switched by name and compared by
        // identity, and reloadInputScheme makes each profile's mouse flag drive
        // isMousePointerNeeded.
        onRenderThread(() -> {
            GameSettings s = GBJamGame.gameSave.gameSettings;
            String aName = s.currentMappingProfile;
            MappingProfile a = s.getCurrentMappingProfile();
            // The original flags are kept so the end of the test can restore them.
            boolean aMouse = a.mouseControlled, aDash = a.dashToMouse;
            a.mouseControlled = false;
            a.dashToMouse = false;
            s.changeToMappingProfile("B");
            MappingProfile b = s.getCurrentMappingProfile();
            // Switching to "B" yields a separate profile object, not profile a under a new name.
            assertNotSame(a, b);
            b.mouseControlled = true;
            GBJamGame.reloadInputScheme();
            assertTrue(GBJamGame.isMousePointerNeeded());
            s.changeToMappingProfile(aName);
            assertSame(a, s.getCurrentMappingProfile());
            // Switching back returns the very same a, and b stays stored under "B", so the edit to
            // b did not reach a.
            assertSame(b, s.storedProfiles.get("B"));
            GBJamGame.reloadInputScheme();
            assertFalse(GBJamGame.isMousePointerNeeded());
            // Restores the recorded flags and reloads, so later tests see the earlier input
            // scheme.
            a.mouseControlled = aMouse;
            a.dashToMouse = aDash;
            GBJamGame.reloadInputScheme();
            return null;
        });
    }

    /** The remap button ("remapper" style) of the open options screen showing the given text. */
    static GBTextButton remapButton(OptionsScreen o, String text) {
        // Looked up on the render thread. Buttons match by style identity and exact text, and
        // get(0) throws if none match.
        Object style = onRenderThread(() -> GBJamGame.skin.get("remapper", TextButton.TextButtonStyle.class));
        return find(o, GBTextButton.class, b -> b.getStyle() == style && b.getText().toString().equals(text)).get(0);
    }

    @Test
    void keyboardRemapStoresTheNewKeyAndSwapsATakenOne() {
        OptionsScreen o = openOptions();
        tap(Keys.RIGHT);
        tap(Keys.ENTER); // Controls -> remapping
        frames(30);
        // The button showing "Spa" holds the key bound to action A.
        var dash = remapButton(o, "Spa");
        click(dash);
        tap(Keys.Q);
        // Clicking the button and tapping a key rebinds A's first keyboard input to that key and
        // relabels the button.
        assertEquals(Keys.Q, firstKey(GBAction.A));
        assertEquals("Q", onRenderThread(() -> dash.getText().toString()));
        // B's current key, used both to test the swap and to restore B at the end.
        int shootKey = firstKey(GBAction.B);
        click(dash);
        tap(shootKey); // taken by shoot: the two actions swap keys
        assertEquals(shootKey, firstKey(GBAction.A));
        assertEquals(Keys.Q, firstKey(GBAction.B));
        click(dash);
        // Space goes back to A, while B keeps Q from the swap.
        tap(Keys.SPACE);
        assertEquals(Keys.SPACE, firstKey(GBAction.A));
        leaveOptions();
        // The save read after leaving still holds B on Q, because the swap was in place when
        // leaving.
        assertEquals(Keys.Q, onRenderThread(() -> ((KeyMapping) new DesktopSaveFileManager().createInitialGameSave().gameSettings
                .getCurrentMappingProfile().keyboardMap.getAssignedInputState(GBAction.B).getInputStateList().get(0)).getKey()));
        // Sets B back to its original key in the live profile and reloads the input scheme.
        onRenderThread(() -> { GBJamGame.gameSave.gameSettings.getCurrentMappingProfile().keyboardMap.put(GBAction.B,
                new KeyMapping(shootKey)); GBJamGame.reloadInputScheme(); return null; });
    }

    @Test
    void aMouseButtonTakenByDashBindsShootThatHadNoMouseButton() {
        // A profile steered by keys keeps an empty mouse binding, as loaded from its save.
        onRenderThread(() -> {
            // Mouse steering and dash-to-mouse are turned off. The mouse map holds only A on the
            // right button, so B has no mouse button at all.
            MappingProfile p = GBJamGame.gameSave.gameSettings.getCurrentMappingProfile();
            p.mouseControlled = p.dashToMouse = false;
            p.mouseMap = new PlayerInputController();
            p.mouseMap.put(GBAction.A, new MouseButtonMapping(Buttons.RIGHT));
            return null;
        });
        OptionsScreen o = openControls();
        Object tab = onRenderThread(() -> GBJamGame.skin.get("mouse-hardware", TextButton.TextButtonStyle.class));
        // Switches to the mouse tab, found by its mouse-hardware style.
        click(button(o, b -> b.getStyle() == tab));
        // Shoot's mouse button is the only remap button with neither a name nor an icon.
        Object style = onRenderThread(() -> GBJamGame.skin.get("remapper", TextButton.TextButtonStyle.class));
        click(button(o, b -> b.getStyle() == style && b.getText().length() == 0
                && java.util.Arrays.stream(b.getChildren().items).noneMatch(c -> c instanceof Image)));
        // Presses the right mouse button at 0,0 through the live input processor while B's remap
        // waits. A already holds that button.
        onRenderThread(() -> Gdx.input.getInputProcessor().touchDown(0, 0, 0, Buttons.RIGHT));
        frames(3);
        // The press is taken as the new binding and does not leave the options screen.
        assertInstanceOf(OptionsScreen.class, screen());
        // B now has the right mouse button as its first mouse input.
        assertEquals(Buttons.RIGHT, onRenderThread(() -> ((MouseButtonMapping) GBJamGame.gameSave.gameSettings
                .getCurrentMappingProfile().mouseMap.getAssignedInputState(GBAction.B).getInputStateList().get(0)).getMouseButton()));
        leaveOptions();
        // Returns the profile to mouse steering, dash to mouse and the default mouse map, then
        // reloads the input scheme.
        onRenderThread(() -> {
            MappingProfile p = GBJamGame.gameSave.gameSettings.getCurrentMappingProfile();
            p.mouseControlled = p.dashToMouse = true;
            p.mouseMap = MappingProfile.getDefaultMouseMapping();
            GBJamGame.reloadInputScheme();
            return null;
        });
    }

    /**
     * Reads the first keyboard input of the action in the current profile. The cast assumes that
     * input is a KeyMapping.
     */
    static int firstKey(GBAction action) {
        return onRenderThread(() -> ((KeyMapping) GBJamGame.gameSave.gameSettings.getCurrentMappingProfile()
                .keyboardMap.getAssignedInputState(action).getInputStateList().get(0)).getKey());
    }

    /**
     * Returns the first button in the options screen that matches the predicate; get(0) throws if
     * there is none.
     */
    static GBTextButton button(OptionsScreen o, Predicate<GBTextButton> p) {
        return find(o, GBTextButton.class, p).get(0);
    }

    /**
     * Right then Enter opens the Controls page, and 30 frames pass before the caller acts on it.
     */
    static OptionsScreen openControls() {
        OptionsScreen o = openOptions();
        tap(Keys.RIGHT);
        tap(Keys.ENTER);
        frames(30);
        return o;
    }

    @Test
    void generalControlOptionToggles() {
        OptionsScreen o = openControls();
        Object tabStyle = onRenderThread(() -> GBJamGame.skin.get("general-hardware", TextButton.TextButtonStyle.class));
        // Selects the general tab, found by its general-hardware style.
        click(button(o, b -> b.getStyle() == tabStyle));
        String label = onRenderThread(() -> L.t("option.controls.aim.dash"));
        boolean before = settings().aimDashWithMovement;
        // Matched by prefix, so text that follows the translated label still matches.
        click(button(o, b -> b.getText().toString().startsWith(label)));
        assertEquals(!before, settings().aimDashWithMovement);
        leaveOptions();
        assertEquals(!before, settingsOnDisk().aimDashWithMovement);
    }

    @Test
    void testRangeMirrorsHeldKeysUntilStopped() {
        OptionsScreen o = openControls();
        String test = onRenderThread(() -> L.t("option.controls.test"));
        var testButton = button(o, b -> b.getText().toString().equals(test));
        var right = remapButton(o, "D");
        // The first click starts the test range, and 30 frames pass before keys are sent.
        click(testButton);
        frames(30);
        // Keys go straight to the live input processor. While D is held, the remap button showing
        // D is checked.
        onRenderThread(() -> Gdx.input.getInputProcessor().keyDown(Keys.D));
        frames(5);
        assertTrue(onRenderThread(right::isChecked), "held key lights its remap button in the range");
        onRenderThread(() -> Gdx.input.getInputProcessor().keyUp(Keys.D));
        frames(5);
        assertFalse(onRenderThread(right::isChecked));
        // A second click stops the range. After 40 frames, a held D must leave the button
        // unchecked.
        click(testButton);
        frames(40);
        onRenderThread(() -> Gdx.input.getInputProcessor().keyDown(Keys.D));
        frames(5);
        assertFalse(onRenderThread(right::isChecked), "stopped range no longer mirrors input");
        // Releases D so no key stays down when leaving.
        onRenderThread(() -> Gdx.input.getInputProcessor().keyUp(Keys.D));
        frames(3);
        leaveOptions();
    }

    @Test
    void testRangeEndsOnTheBackKey() {
        OptionsScreen o = openControls();
        String test = onRenderThread(() -> L.t("option.controls.test"));
        click(button(o, b -> b.getText().toString().equals(test)));
        frames(30);
        // Escape ends the range here instead of a second click on the test button.
        tap(Keys.ESCAPE);
        frames(40);
        onRenderThread(() -> Gdx.input.getInputProcessor().keyDown(Keys.D));
        frames(5);
        assertFalse(onRenderThread(remapButton(o, "D")::isChecked), "the ended range no longer mirrors input");
        onRenderThread(() -> Gdx.input.getInputProcessor().keyUp(Keys.D));
        frames(3);
        leaveOptions();
    }
}

/*
 * Drives a headless game into the stage-select hub (CrazyRotatyScreen) and checks where key
 * strokes lead. enterHub builds and loads a profile, then waits for the hub. Each test then sends
 * keys and lets frames pass. It asserts either the name of the selected button group, read by
 * group(), or the type of the current screen and fields of the loaded profile. All game state is
 * read through HeadlessGame.onRenderThread, and swap skips key input by calling swapScreen
 * directly.
 */
package com.aa.gbjam5.ui;

import com.aa.gbjam5.GBJamGame;
import com.aa.gbjam5.HeadlessGame;
import com.aa.gbjam5.dal.data.Difficulty;
import com.aa.gbjam5.dal.data.GameProfile;
import com.aa.gbjam5.ui.generic.localisation.GBTextButton;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.Screen;
import org.junit.jupiter.api.Test;

import java.util.function.Consumer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The stage-select hub: board and locks, info panel, start and checkpoint choice, briefing,
 * training, secret circular stage, rotating and back to title. Each test continues a fresh signed
 * Normal profile into the hub, as the save select does.
 */
public class HubTest {

    /**
     * prepare runs after initForNewGame and the signature are set. That lets it add stage or
     * checkpoint progress on top of a fresh Normal profile without those defaults overwriting it.
     */
    static CrazyRotatyScreen enterHub(Consumer<GameProfile> prepare) {
        HeadlessGame.start();
        HeadlessGame.onRenderThread(() -> {
            GameProfile p = new GameProfile();
            p.profileName = "file1";
            p.initForNewGame(Difficulty.Normal);
            p.signature = SaveSlotsTest.SIGNATURE;
            prepare.accept(p);
            // Cleared after prepare, so the profile loads with no last checkpoint whatever prepare
            // changed.
            p.lastCheckpoint = null;
            GBJamGame.loadSaveState(p);
            return null;
        });
        // waitFor checks every 5 frames, so 300 frames allow up to 60 checks. On timeout it
        // returns whatever screen is current, and the assertion below then fails.
        Screen s = NewGameTest.waitFor(CrazyRotatyScreen.class, 300);
        assertInstanceOf(CrazyRotatyScreen.class, s);
        HeadlessGame.frames(20);
        return (CrazyRotatyScreen) s;
    }

    /**
     * Reads the navigator's selected group name on the render thread. The cast throws
     * ClassCastException if the current screen is not an AbstractScreen.
     */
    static String group() {
        return HeadlessGame.onRenderThread(() ->
                ((AbstractScreen) GBJamGame.getInstance().getScreen()).menuNavigator.getCurrentNavigationScreen().currentSelectedButtonGroup());
    }

    @Test
    void lockedStageRefusesUnlockedOneBriefsAndStarts() {
        enterHub(p -> { });
        assertEquals("ss", group());
        // stage 2 (left of 1) is locked on Normal until 1 or 3 is beaten
        HeadlessGame.stroke(Input.Keys.LEFT);
        HeadlessGame.stroke(Input.Keys.ENTER);
        assertEquals("ss", group(), "a locked stage opens no info panel");
        // stage 1 is open: info panel with Start selected
        HeadlessGame.stroke(Input.Keys.RIGHT);
        HeadlessGame.stroke(Input.Keys.ENTER);
        HeadlessGame.frames(30);
        assertEquals("staginff1", group());
        // Back closes the panel again
        HeadlessGame.stroke(Input.Keys.ESCAPE);
        HeadlessGame.frames(30);
        assertEquals("ss", group());
        // The selection is back on stage 1, so this Enter reopens its info panel and the next
        // Enter accepts Start.
        HeadlessGame.stroke(Input.Keys.ENTER);
        HeadlessGame.frames(30);
        HeadlessGame.stroke(Input.Keys.ENTER);
        // story mode shows the briefing before stage 1 starts at section 0
        assertInstanceOf(BriefingScreen.class, NewGameTest.waitFor(BriefingScreen.class, 100));
        assertEquals(1, (int) HeadlessGame.onRenderThread(() -> GBJamGame.gameSave.gameProfile.current.level));
        assertEquals(0, (int) HeadlessGame.onRenderThread(() -> GBJamGame.gameSave.gameProfile.current.section));
        // Presses Enter for up to 60 rounds to page through the briefing and stops as soon as
        // gameplay is the current screen.
        for (int i = 0; i < 60 && !(HeadlessGame.screen() instanceof GameplayScreen); i++) {
            HeadlessGame.strokeKeys(2, 20, Input.Keys.ENTER);
        }
        assertInstanceOf(GameplayScreen.class, NewGameTest.waitFor(GameplayScreen.class, 300));
    }

    @Test
    void reachedCheckpointOffersCheckpointSelect() {
        CrazyRotatyScreen hub = enterHub(p -> {
            p.initForStage(1, 0);
            p.updateCheckpointData(1, 3);
        });
        // The first Enter opens stage 1's info panel and the second accepts Start. With a
        // checkpoint at section 3 recorded by prepare, this leads to checkpoint select.
        HeadlessGame.stroke(Input.Keys.ENTER);
        HeadlessGame.frames(30);
        HeadlessGame.stroke(Input.Keys.ENTER);
        assertInstanceOf(CheckpointSelectScreen.class, NewGameTest.waitFor(CheckpointSelectScreen.class, 60));
        // Back returns to the same hub
        HeadlessGame.frames(20);
        HeadlessGame.stroke(Input.Keys.ESCAPE);
        HeadlessGame.frames(20);
        // Identity comparison: Back must return to the hub instance that enterHub returned, not a
        // newly built one.
        assertTrue(NewGameTest.waitFor(CrazyRotatyScreen.class, 60) == hub);
    }

    @Test
    void rotateToTrainingAndOptionsThenQuitToTitle() {
        enterHub(p -> { });
        // Left from the board's left edge rotates to the training screen, again to the options
        HeadlessGame.stroke(Input.Keys.LEFT);
        // The first Left moved the selection from stage 1 to stage 2; this one, from the board's
        // left edge, rotates.
        HeadlessGame.stroke(Input.Keys.LEFT);
        HeadlessGame.frames(20);
        assertEquals("tr", group());
        HeadlessGame.stroke(Input.Keys.LEFT);
        // On the training screen the first Left moves stats to tutorial, as
        // trainingButtonStartsTheTutorial shows, and this one rotates to the options.
        HeadlessGame.stroke(Input.Keys.LEFT);
        HeadlessGame.frames(20);
        assertEquals("opt", group());
        // Back there only moves the selection to Quit; accepting Quit unloads the profile and shows the title
        HeadlessGame.stroke(Input.Keys.ESCAPE);
        HeadlessGame.frames(20);
        // Escape alone leaves the hub current; only the Enter on Quit leaves it.
        assertInstanceOf(CrazyRotatyScreen.class, HeadlessGame.screen());
        HeadlessGame.stroke(Input.Keys.ENTER);
        assertInstanceOf(TitleScreen.class, NewGameTest.waitFor(TitleScreen.class, 60));
        assertFalse(HeadlessGame.onRenderThread(() -> GBJamGame.gameSave.isProfileLoaded()));
    }

    @Test
    void profileSettingsSwitchTheMappingProfile() {
        CrazyRotatyScreen hub = enterHub(p -> { });
        HeadlessGame.onRenderThread(() -> { UI.createProfileSettingsCallback(hub).execute(); return null; });
        AbstractScreen settings = UiDriver.waitFor(ProfileSettingsScreen.class);
        UiDriver.click(UiDriver.find(settings, GBTextButton.class, b -> b.getText().toString().equals("C")).get(0));
        // Choosing C sets both the global current mapping profile and the profile's preferred one.
        assertEquals("C", HeadlessGame.onRenderThread(() -> GBJamGame.gameSave.gameSettings.currentMappingProfile));
        assertEquals("C", HeadlessGame.onRenderThread(() -> GBJamGame.gameSave.gameProfile.preferredMappingProfile));
    }

    @Test
    void trainingButtonStartsTheTutorial() {
        enterHub(p -> { });
        HeadlessGame.stroke(Input.Keys.LEFT);
        HeadlessGame.stroke(Input.Keys.LEFT);
        HeadlessGame.frames(20);
        HeadlessGame.stroke(Input.Keys.LEFT);     // stats -> tutorial
        HeadlessGame.stroke(Input.Keys.ENTER);
        assertInstanceOf(GameplayScreen.class, NewGameTest.waitFor(GameplayScreen.class, 300));
        assertEquals(0, (int) HeadlessGame.onRenderThread(() -> GBJamGame.gameSave.gameProfile.current.level));
    }

    @Test
    void secretSwapSequenceRevealsTheCircularStage() {
        CrazyRotatyScreen hub = enterHub(p -> { });
        // The three wrong swaps must not land on "ks". The secret run is then applied on top of
        // them, so the sequence is expected to work even after those earlier swaps.
        int[] wrong = {-1, 1, 1};
        int[] secret = {-1, 1, -1, -1, 1, -1, 1, -1, -1, 1};
        for (int d : wrong) swap(hub, d);
        assertFalse(group().equals("ks"));
        for (int d : secret) swap(hub, d);
        assertEquals("ks", group(), "the ten-step run ends on the circular stage screen");
        // Enter on the circular stage opens the same "staginff1" info panel that a board stage
        // uses.
        HeadlessGame.stroke(Input.Keys.ENTER);
        HeadlessGame.frames(30);
        assertEquals("staginff1", group(), "the bonus stage can be picked");
    }

    /**
     * direction is -1 or 1 in these tests. The call runs on the render thread, and the 20 frames
     * let the rotation proceed before the next swap or read.
     */
    static void swap(CrazyRotatyScreen hub, int direction) {
        HeadlessGame.onRenderThread(() -> {
            hub.swapScreen(direction);
            return null;
        });
        HeadlessGame.frames(20);
    }
}

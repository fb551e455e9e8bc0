/*
 * Seeds profile files into a per-process save folder, then steers the save select screen with key
 * strokes and checks which screen follows and which files exist or what they contain. Before each
 * test the title is shown and every slot file plus the demo file is deleted, so each test sees
 * only what it seeds. seed writes a file by loading a profile into the shared save, saving it and
 * unloading it again. Slots are reached by stepping the selection left or right until the
 * navigator reports the wanted index.
 */
package com.aa.gbjam5.ui;

import com.aa.gbjam5.GBJamGame;
import com.aa.gbjam5.HeadlessGame;
import com.aa.gbjam5.dal.SaveFileManager;
import com.aa.gbjam5.dal.data.Difficulty;
import com.aa.gbjam5.dal.data.GameProfile;
import com.badlogic.gdx.Input;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import java.io.File;
import java.nio.file.Files;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The save slots: browse, continue, copy with a drawn signature, delete (broken files too) and
 * migrate a demo save. Each test seeds the files it needs and starts from the title.
 * The copy test runs last: if copying crashes, the game singleton stays on its crash screen.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
public class SaveSlotsTest {

    /**
     * 480 characters of '1', so the copy test can tell the source signature apart from a newly
     * drawn one of the same length.
     */
    static final String SIGNATURE = "1".repeat(480);

    static File saveDir() {
        // Keying the folder on the process id gives each JVM its own folder of save files.
        return new File("target/test-saves/" + ProcessHandle.current().pid());
    }

    static File profileFile(String name) {
        // Slot files are named profile_, the profile name and .json, e.g. profile_file1.json.
        return new File(saveDir(), "profile_" + name + ".json");
    }

    /** Writes a profile the way the game saves one; checkpoint false leaves it with no run to resume. */
    static void seed(String name, boolean signed, boolean checkpoint) {
        HeadlessGame.onRenderThread(() -> {
            GameProfile p = new GameProfile();
            p.profileName = name;
            p.initForNewGame(Difficulty.Normal);
            p.signature = signed ? SIGNATURE : null;
            // Clearing the checkpoint after initForNewGame gives a profile with no run to resume;
            // with checkpoint true whatever initForNewGame set stays.
            if (!checkpoint) {
                p.lastCheckpoint = null;
            }
            // The profile is loaded into the shared save only long enough to write it, then
            // unloaded so the next seed or test starts with none loaded.
            GBJamGame.gameSave.loadProfile(p);
            GBJamGame.getInstance().saveFileManager.saveCurrentState(GBJamGame.gameSave);
            GBJamGame.gameSave.unloadProfile();
            return null;
        });
    }

    @BeforeEach
    void clearSlotsAndGoToSaveSelect() {
        NewGameTest.startToTitle();
        // Deleting every slot name and the demo file keeps files from earlier tests out; delete on
        // a missing file just returns false.
        for (String n : SaveFileManager.SAVE_PROFILE_NAMES) profileFile(n).delete();
        profileFile("demo").delete();
    }

    static void openSaveSelect() {
        HeadlessGame.onRenderThread(() -> {
            UI.createTitleScreenCallback().execute();
            return null;
        });
        assertInstanceOf(TitleScreen.class, NewGameTest.waitFor(TitleScreen.class, 400));
        HeadlessGame.frames(10);
        HeadlessGame.stroke(Input.Keys.ENTER);
        assertInstanceOf(SaveSelectScreen.class, NewGameTest.waitFor(SaveSelectScreen.class, 60));
        HeadlessGame.frames(30);
    }

    static int selectedIndex() {
        // Casts the current screen to AbstractScreen, so this may only be called while such a
        // screen is shown.
        return HeadlessGame.onRenderThread(() ->
                ((AbstractScreen) GBJamGame.getInstance().getScreen()).menuNavigator.getCurrentNavigationScreen().getCurrentSelectedIndex());
    }

    static void goToSlot(int slot) {
        // Steps one key at a time toward the target, re-reading the index each time, and gives up
        // after 12 strokes so the assert below fails instead of looping; e.g. from 0 to 2 it
        // strokes RIGHT twice.
        for (int i = 0; i < 12 && selectedIndex() != slot; i++) {
            HeadlessGame.stroke(selectedIndex() < slot ? Input.Keys.RIGHT : Input.Keys.LEFT);
        }
        assertEquals(slot, selectedIndex());
    }

    @Test
    void continueGoesToContractHubOrCheckpoint() {
        // Three slots cover three cases: signed without checkpoint, unsigned with a checkpoint,
        // and signed with a checkpoint.
        seed("file1", true, false);
        seed("file2", false, true);
        seed("file3", true, true);

        // signed profile without a run to resume -> stage select hub
        openSaveSelect();
        goToSlot(0);
        HeadlessGame.stroke(Input.Keys.ENTER);
        // The first ENTER opens the slot's panel and the second picks its first entry, which
        // continues the profile.
        HeadlessGame.stroke(Input.Keys.ENTER);
        assertInstanceOf(CrazyRotatyScreen.class, NewGameTest.waitFor(CrazyRotatyScreen.class, 200));
        assertEquals("file1", HeadlessGame.onRenderThread(() -> GBJamGame.gameSave.gameProfile.profileName));

        // unsigned profile -> the contract first, even with a checkpoint
        openSaveSelect();
        goToSlot(1);
        HeadlessGame.stroke(Input.Keys.ENTER);
        HeadlessGame.stroke(Input.Keys.ENTER);
        assertInstanceOf(ContractScreen.class, NewGameTest.waitFor(ContractScreen.class, 200));

        // signed profile with a checkpoint -> the run resumes in play
        openSaveSelect();
        goToSlot(2);
        HeadlessGame.stroke(Input.Keys.ENTER);
        HeadlessGame.stroke(Input.Keys.ENTER);
        assertInstanceOf(GameplayScreen.class, NewGameTest.waitFor(GameplayScreen.class, 300));
        assertEquals("file3", HeadlessGame.onRenderThread(() -> GBJamGame.gameSave.gameProfile.profileName));
    }

    @Test
    @Order(Integer.MAX_VALUE)
    void copyWithDrawnSignature() throws Exception {
        seed("file1", true, false);
        openSaveSelect();
        goToSlot(0);
        HeadlessGame.stroke(Input.Keys.ENTER);     // existing-file panel
        HeadlessGame.stroke(Input.Keys.DOWN);      // Copy
        HeadlessGame.stroke(Input.Keys.ENTER);     // pick a target
        assertInstanceOf(SaveSelectScreen.class, HeadlessGame.screen(), "choosing a copy target must not crash");
        HeadlessGame.stroke(Input.Keys.RIGHT);     // the empty second slot
        assertEquals(1, selectedIndex());
        HeadlessGame.stroke(Input.Keys.ENTER);     // signature pad selected
        HeadlessGame.stroke(Input.Keys.ENTER);     // start drawing
        // Each call holds SPACE together with one direction key, so the three calls draw right, up
        // and left on the pad.
        HeadlessGame.strokeKeys(100, 2, Input.Keys.SPACE, Input.Keys.D);
        HeadlessGame.strokeKeys(40, 2, Input.Keys.SPACE, Input.Keys.W);
        HeadlessGame.strokeKeys(100, 2, Input.Keys.SPACE, Input.Keys.A);
        HeadlessGame.stroke(Input.Keys.ESCAPE);    // stop drawing
        HeadlessGame.stroke(Input.Keys.DOWN);      // Confirm
        HeadlessGame.stroke(Input.Keys.ENTER);
        HeadlessGame.frames(10);

        assertTrue(profileFile("file2").exists(), "the copy is written to the target slot");
        String copy = new String(Files.readAllBytes(profileFile("file2").toPath()));
        assertFalse(copy.contains(SIGNATURE), "the copy carries the new signature");
        // The copy's signature must be 480 characters from 0-9 and a-v, the 32 symbols the pattern
        // allows.
        assertTrue(copy.matches("(?s).*\"signature\"\\s*:\\s*\"[0-9a-v]{480}\".*"), copy);
        // The source file is checked as well, since a copy that rewrote both slots would pass the
        // checks above.
        String original = new String(Files.readAllBytes(profileFile("file1").toPath()));
        assertTrue(original.contains(SIGNATURE), "the source keeps its signature");
        assertInstanceOf(SaveSelectScreen.class, HeadlessGame.screen());
    }

    @Test
    void deleteNeedsAFullHoldAndAlsoRemovesBrokenFiles() throws Exception {
        seed("file1", true, false);
        // Text that is not JSON makes slot 2 a broken file, which the test expects to offer only
        // Delete.
        Files.writeString(profileFile("file2").toPath(), "{ this is not json");
        openSaveSelect();

        goToSlot(0);
        HeadlessGame.stroke(Input.Keys.ENTER);
        HeadlessGame.stroke(Input.Keys.DOWN);
        HeadlessGame.stroke(Input.Keys.DOWN);
        HeadlessGame.stroke(Input.Keys.ENTER);    // delete dialogue, confirm selected
        // The first hold is shorter than the second; only the longer hold must delete the file.
        HeadlessGame.strokeKeys(60, 60, Input.Keys.ENTER);
        assertTrue(profileFile("file1").exists(), "a short hold does not delete");
        HeadlessGame.strokeKeys(175, 10, Input.Keys.ENTER);
        assertFalse(profileFile("file1").exists(), "holding until the bar fills deletes");

        // the broken slot offers only Delete
        goToSlot(1);
        HeadlessGame.stroke(Input.Keys.ENTER);
        // On the broken slot the first ENTER opens its panel and the second goes straight to the
        // delete dialogue, since Delete is its only entry.
        HeadlessGame.stroke(Input.Keys.ENTER);
        HeadlessGame.strokeKeys(175, 10, Input.Keys.ENTER);
        assertFalse(profileFile("file2").exists());
        assertInstanceOf(SaveSelectScreen.class, HeadlessGame.screen());
    }

    @Test
    void demoSaveContinuesInAnEmptySlot() {
        // Slot 0 is empty here because every slot file was deleted before the test; only the demo
        // file exists.
        seed("demo", true, false);
        openSaveSelect();
        goToSlot(0);
        HeadlessGame.stroke(Input.Keys.ENTER);    // empty slot panel; "continue demo" is first
        HeadlessGame.stroke(Input.Keys.ENTER);
        assertInstanceOf(CrazyRotatyScreen.class, NewGameTest.waitFor(CrazyRotatyScreen.class, 200));
        // Continuing the demo gives the profile the empty slot's name, writes its file there and
        // keeps a non-null signature.
        assertEquals("file1", HeadlessGame.onRenderThread(() -> GBJamGame.gameSave.gameProfile.profileName));
        assertTrue(profileFile("file1").exists(), "the demo progress is saved under the slot name");
        assertNotEquals(null, HeadlessGame.onRenderThread(() -> GBJamGame.gameSave.gameProfile.signature));
    }
}

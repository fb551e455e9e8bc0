package com.aa.gbjam5.ui;

import com.aa.gbjam5.GBJamGame;
import com.aa.gbjam5.HeadlessGame;
import com.aa.gbjam5.dal.data.Difficulty;
import com.aa.gbjam5.dal.data.ach.Achievement;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.Screen;
import org.junit.jupiter.api.Test;

import java.io.File;
import java.nio.file.Files;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * A new game: empty slot, difficulty, input setup, contract signing with the keyboard pen and the
 * start of the training stage.
 */
public class NewGameTest {

    static Screen waitFor(Class<?> type, int maxFrames) {
        for (int i = 0; i < maxFrames; i += 5) {
            Screen s = HeadlessGame.screen();
            if (type.isInstance(s)) {
                return s;
            }
            HeadlessGame.frames(5);
        }
        return HeadlessGame.screen();
    }

    /** Starts the game and lets it reach the title, confirming the first-run setup if it comes up. */
    static void startToTitle() {
        HeadlessGame.start();
        Screen first = HeadlessGame.screen();
        if (first != null && !(first instanceof AAIntroScreen) && !(first instanceof SetupScreen)) {
            return; // started earlier in this JVM and already past the intro
        }
        for (int i = 0; i < 100 && !(HeadlessGame.screen() instanceof TitleScreen); i++) {
            if (HeadlessGame.screen() instanceof SetupScreen) {
                HeadlessGame.frames(10);
                for (int k = 0; k < 5; k++) HeadlessGame.stroke(Input.Keys.DOWN);
                HeadlessGame.stroke(Input.Keys.ENTER);
            }
            HeadlessGame.frames(5);
        }
        assertInstanceOf(TitleScreen.class, HeadlessGame.screen());
    }

    static int contractPhase() {
        return HeadlessGame.onRenderThread(() -> ((ContractScreen) GBJamGame.getInstance().getScreen()).phase);
    }

    /** Taps Enter (accept / contract select) until the contract reaches the given phase. */
    static void advanceContractTo(int phase) {
        for (int i = 0; i < 60 && contractPhase() != phase; i++) {
            HeadlessGame.strokeKeys(2, 20, Input.Keys.ENTER);
        }
        assertEquals(phase, contractPhase());
    }

    @Test
    void newGameInputSetupContractAndTraining() throws Exception {
        startToTitle();
        HeadlessGame.frames(10);
        HeadlessGame.stroke(Input.Keys.ENTER);
        assertInstanceOf(SaveSelectScreen.class, waitFor(SaveSelectScreen.class, 60));

        // with no saves the second slot is highlighted; Accept opens the empty-slot panel
        HeadlessGame.frames(30);
        HeadlessGame.stroke(Input.Keys.ENTER);
        // Difficulty: Right cycles to Hard, which is locked until Normal is beaten -> New Game refuses
        HeadlessGame.stroke(Input.Keys.DOWN);
        HeadlessGame.stroke(Input.Keys.RIGHT);
        HeadlessGame.stroke(Input.Keys.UP);
        HeadlessGame.stroke(Input.Keys.ENTER);
        HeadlessGame.frames(30);
        assertInstanceOf(SaveSelectScreen.class, HeadlessGame.screen(), "a locked difficulty cannot start a game");
        assertFalse(HeadlessGame.onRenderThread(() -> GBJamGame.gameSave.isProfileLoaded()));
        // back to Normal and start
        HeadlessGame.stroke(Input.Keys.DOWN);
        HeadlessGame.stroke(Input.Keys.LEFT);
        HeadlessGame.stroke(Input.Keys.UP);
        HeadlessGame.stroke(Input.Keys.ENTER);

        // desktop new game goes to the input setup with a fresh Normal profile in the chosen slot
        assertInstanceOf(InputSetupScreen.class, waitFor(InputSetupScreen.class, 200));
        assertEquals("file2", HeadlessGame.onRenderThread(() -> GBJamGame.gameSave.gameProfile.profileName));
        assertEquals(Difficulty.Normal, HeadlessGame.onRenderThread(() -> GBJamGame.gameSave.gameProfile.difficulty));
        assertNull(HeadlessGame.onRenderThread(() -> GBJamGame.gameSave.gameProfile.signature));
        HeadlessGame.frames(20);
        // gamepad (third) without a pad connected is refused
        HeadlessGame.stroke(Input.Keys.RIGHT);
        HeadlessGame.stroke(Input.Keys.RIGHT);
        HeadlessGame.stroke(Input.Keys.ENTER);
        HeadlessGame.frames(30);
        assertInstanceOf(InputSetupScreen.class, HeadlessGame.screen());
        // keyboard only (second) is taken: mouse flags off, contract follows
        HeadlessGame.stroke(Input.Keys.LEFT);
        HeadlessGame.stroke(Input.Keys.ENTER);
        assertInstanceOf(ContractScreen.class, waitFor(ContractScreen.class, 200));
        assertFalse(HeadlessGame.onRenderThread(() -> GBJamGame.gameSave.gameSettings.getCurrentMappingProfile().mouseControlled));

        // read the intro and reassurance, wait for the pen
        advanceContractTo(4);
        // confirming an empty contract does nothing
        HeadlessGame.strokeKeys(2, 200, Input.Keys.ENTER);
        assertEquals(4, contractPhase());
        // sign with the keyboard pen: hold dash (Space) while moving right (D) and then up (W)
        HeadlessGame.strokeKeys(60, 2, Input.Keys.SPACE, Input.Keys.D);
        HeadlessGame.strokeKeys(20, 2, Input.Keys.SPACE, Input.Keys.W);
        int inked = HeadlessGame.onRenderThread(() -> {
            com.badlogic.gdx.graphics.Pixmap p = ((ContractScreen) GBJamGame.getInstance().getScreen()).signatureImage.getPixmap();
            return ContractScreen.countPixelsColored(p, 107, p.getHeight() - 48, 80, 30);
        });
        assertTrue(inked > 36, "pen strokes ink the signature area: " + inked);
        HeadlessGame.frames(200);
        advanceContractTo(5);
        String signature = HeadlessGame.onRenderThread(() -> GBJamGame.gameSave.gameProfile.signature);
        assertNotNull(signature);
        assertEquals(480, signature.length());
        assertTrue(HeadlessGame.onRenderThread(() -> GBJamGame.gameSave.gameSettings.achievements.contains(Achievement.CONTRACT_SIGNED, true)));

        // the outro leads into the training stage (level 0, section 0), saved with the signature
        for (int i = 0; i < 80 && !(HeadlessGame.screen() instanceof GameplayScreen); i++) {
            HeadlessGame.strokeKeys(2, 20, Input.Keys.ENTER);
        }
        assertInstanceOf(GameplayScreen.class, waitFor(GameplayScreen.class, 300));
        assertEquals(0, (int) HeadlessGame.onRenderThread(() -> GBJamGame.gameSave.gameProfile.current.level));
        assertEquals(0, (int) HeadlessGame.onRenderThread(() -> GBJamGame.gameSave.gameProfile.current.section));
        File saved = new File("target/test-saves/" + ProcessHandle.current().pid(), "profile_file2.json");
        String json = new String(Files.readAllBytes(saved.toPath()));
        assertTrue(json.contains(signature), "the start save carries the signature");
    }
}

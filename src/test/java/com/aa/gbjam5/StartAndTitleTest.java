package com.aa.gbjam5;

import com.aa.gbjam5.ui.AAIntroScreen;
import com.aa.gbjam5.ui.CreditsScreen;
import com.aa.gbjam5.ui.OptionsScreen;
import com.aa.gbjam5.ui.SaveSelectScreen;
import com.aa.gbjam5.ui.SetupScreen;
import com.aa.gbjam5.ui.TitleScreen;
import com.aa.gbjam5.ui.UiDriver;
import com.aa.gbjam5.ui.bluescreen.FallbackScreen;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import org.junit.jupiter.api.Test;

import java.io.File;
import java.nio.file.Files;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * From launch to quitting: build flags, lifecycle, intro, first-run setup, title menu and quitting.
 * The app exits at the end of the walk, so everything that needs the running game happens in that
 * one test.
 */
public class StartAndTitleTest {

    private static File saveDir() {
        return new File("target/test-saves/" + ProcessHandle.current().pid());
    }

    private static Screen waitFor(Class<?> type, int maxFrames) {
        for (int i = 0; i < maxFrames; i += 5) {
            Screen s = HeadlessGame.screen();
            if (type.isInstance(s)) {
                return s;
            }
            HeadlessGame.frames(5);
        }
        return HeadlessGame.screen();
    }

    @Test
    void launchIntroSetupTitleMenuLifecycleAndQuit() throws Exception {
        GBJamGame game = HeadlessGame.start();
        // the first screen is the studio intro; it moves on by itself to the first-run setup
        HeadlessGame.frames(2);
        assertInstanceOf(AAIntroScreen.class, HeadlessGame.screen());
        assertInstanceOf(SetupScreen.class, waitFor(SetupScreen.class, 400));

        // confirm (last row) stores setup=1 and writes the settings, then the title follows
        for (int i = 0; i < 5; i++) HeadlessGame.stroke(Input.Keys.DOWN);
        HeadlessGame.stroke(Input.Keys.ENTER);
        assertInstanceOf(TitleScreen.class, waitFor(TitleScreen.class, 120));
        assertEquals(1, (int) HeadlessGame.onRenderThread(() -> GBJamGame.gameSave.gameSettings.setup));
        String settings = new String(Files.readAllBytes(new File(saveDir(), "settings.json").toPath()));
        assertTrue(settings.replace(" ", "").contains("\"setup\":1"), settings);

        // the gear (second row) opens the options, Back returns to the very same title screen
        Screen title = HeadlessGame.screen();
        HeadlessGame.frames(90);
        HeadlessGame.stroke(Input.Keys.DOWN);
        HeadlessGame.stroke(Input.Keys.ENTER);
        assertInstanceOf(OptionsScreen.class, waitFor(OptionsScreen.class, 60));
        HeadlessGame.stroke(Input.Keys.ESCAPE);
        HeadlessGame.frames(30);
        assertTrue(waitFor(TitleScreen.class, 60) == title, "back from options returns to the title");

        // Play (first row) opens the save slots, Back returns to the title
        HeadlessGame.stroke(Input.Keys.UP);
        HeadlessGame.stroke(Input.Keys.ENTER);
        assertInstanceOf(SaveSelectScreen.class, waitFor(SaveSelectScreen.class, 60));
        HeadlessGame.stroke(Input.Keys.ESCAPE);
        assertInstanceOf(TitleScreen.class, waitFor(TitleScreen.class, 60));
        Screen title2 = HeadlessGame.screen();

        // The credits (third row) stay on a left press, which drags them, and leave on Back
        HeadlessGame.stroke(Input.Keys.DOWN);
        HeadlessGame.stroke(Input.Keys.DOWN);
        HeadlessGame.stroke(Input.Keys.ENTER);
        assertInstanceOf(CreditsScreen.class, waitFor(CreditsScreen.class, 60));
        HeadlessGame.onRenderThread(() -> Gdx.input.getInputProcessor().touchDown(480, 320, 0, Input.Buttons.LEFT));
        HeadlessGame.frames(5);
        HeadlessGame.onRenderThread(() -> Gdx.input.getInputProcessor().touchUp(480, 320, 0, Input.Buttons.LEFT));
        HeadlessGame.frames(10);
        assertInstanceOf(CreditsScreen.class, HeadlessGame.screen());
        HeadlessGame.stroke(Input.Keys.ESCAPE);
        assertTrue(waitFor(TitleScreen.class, 60) == title2, "back from the credits returns to the title");

        // pause/resume/resize of the host keep the game on its screen without a crash
        HeadlessGame.onRenderThread(() -> {
            game.pause();
            game.resume();
            game.resize(480, 320);
            game.resize(960, 640);
            return null;
        });
        HeadlessGame.frames(10);
        assertTrue(HeadlessGame.screen() == title2);

        // Quit (last row) asks first; Back cancels and the game keeps running
        for (int i = 0; i < 5; i++) HeadlessGame.stroke(Input.Keys.DOWN);
        HeadlessGame.stroke(Input.Keys.ENTER);
        // only the popup's selected button shows as selected, not Quit behind it as well
        assertEquals(1, UiDriver.find((TitleScreen) title2, Button.class, Button::isOver).size());
        HeadlessGame.stroke(Input.Keys.ESCAPE);
        HeadlessGame.frames(10);
        assertTrue(HeadlessGame.screen() == title2);
        assertFalse(HeadlessGame.screen() instanceof FallbackScreen);

        // Quit for real: confirm in the popup; the app exits and dispose writes the save
        File settingsFile = new File(saveDir(), "settings.json");
        assertTrue(settingsFile.delete());
        Thread loop = Thread.getAllStackTraces().keySet().stream()
                .filter(t -> t.getName().equals("HeadlessApplication")).findFirst().orElseThrow();
        for (int i = 0; i < 5; i++) HeadlessGame.stroke(Input.Keys.DOWN);
        HeadlessGame.stroke(Input.Keys.ENTER);      // opens the popup, cancel selected
        HeadlessGame.stroke(Input.Keys.RIGHT);      // confirm
        HeadlessGame.strokeKeys(2, 5, Input.Keys.ENTER);
        loop.join(20000);
        assertFalse(loop.isAlive(), "the game loop ends after quitting");
        assertTrue(settingsFile.exists(), "quitting writes the save");
    }

    @Test
    void variantFlagsChangeTheVersionString() {
        boolean demo = GBJamGame.DEMO_MODE, ex = GBJamGame.EXHIBITION_MODE;
        try {
            GBJamGame.DEMO_MODE = false;
            GBJamGame.EXHIBITION_MODE = false;
            String plain = GBJamGame.fullVersionString();
            assertFalse(plain.endsWith("-demo") || plain.endsWith("-ex"), plain);
            GBJamGame.DEMO_MODE = true;
            GBJamGame.EXHIBITION_MODE = true;
            assertEquals(plain + "-demo-ex", GBJamGame.fullVersionString());
            GBJamGame.DEMO_MODE = false;
            assertEquals(plain + "-ex", GBJamGame.fullVersionString());
            assertEquals(plain + "-ex", GBJamGame.fullVersionString(), "suffixes never accumulate");
        } finally {
            GBJamGame.DEMO_MODE = demo;
            GBJamGame.EXHIBITION_MODE = ex;
        }
    }
}

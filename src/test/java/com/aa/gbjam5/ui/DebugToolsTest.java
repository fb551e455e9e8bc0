/*
 * Drives the DEBUG build through the headless harness. Setup reaches the title and replaces
 * Gdx.input with a mock that forwards the input processor to the harness but reports only the key
 * in justPressed as down; hotkey sets that key for one rendered frame. Tests swap the game's
 * static screen recorder, GIF encoder and GL object and put them back afterwards. They cover
 * recording and exporting a GIF through the editor, the desktop encoder's file, the language
 * hotkeys, and the pause menu's level buttons, which start no new stage in the free-to-try and
 * demo builds.
 */
package com.aa.gbjam5.ui;

import com.aa.gbjam5.GBJamGame;
import com.aa.gbjam5.dal.L;
import com.aa.gbjam5.dal.data.Difficulty;
import com.aa.gbjam5.dal.data.GameProfile;
import com.aa.gbjam5.desktop.DesktopGifEncoder;
import com.aa.gbjam5.ui.generic.localisation.GBTextButton;
import com.aa.tonigdx.dal.gif.GifEncoder;
import com.aa.tonigdx.dal.gif.GifResult;
import com.aa.tonigdx.dal.gif.ScreenRecorder;
import com.aa.tonigdx.dal.gif.ScreenRecorderStub;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.backends.headless.mock.input.MockInput;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.GL30;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.glutils.FrameBuffer;
import com.badlogic.gdx.utils.Array;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import static com.aa.gbjam5.HeadlessGame.*;
import static com.aa.gbjam5.ui.UiDriver.*;
import static org.junit.jupiter.api.Assertions.*;

/** The DEBUG build: GIF recording and editing, debug hotkeys, level jump. */
public class DebugToolsTest {

    /** Key that reads as "just pressed" for one frame; the mock input of the harness never reports one. */
    private static volatile int justPressed = -1;

    @BeforeAll
    static void boot() {
        // The flag is set before the boot so the game comes up as the debug build.
        GBJamGame.DEBUG = true;
        bootToTitle();
        // The replacement keeps the harness's processor, so clicks sent through
        // Gdx.input.getInputProcessor still reach the current screen.
        onRenderThread(() -> {
            Input harness = Gdx.input;
            Gdx.input = new MockInput() {
                public void setInputProcessor(InputProcessor p) { harness.setInputProcessor(p); }
                public InputProcessor getInputProcessor() { return harness.getInputProcessor(); }
                // Both the just-pressed check and the held check report the one key, so code
                // reading either one sees it.
                public boolean isKeyJustPressed(int key) { return key == justPressed; }
                public boolean isKeyPressed(int key) { return key == justPressed; }
            };
            return null;
        });
    }

    /** The key is seen as just pressed during exactly one rendered frame. */
    static void hotkey(int key) {
        // The key is set and cleared on the render thread with one frame in between, so exactly
        // one frame sees it; two more frames then pass before the caller goes on.
        onRenderThread(() -> justPressed = key);
        frames(1);
        onRenderThread(() -> justPressed = -1);
        frames(2);
    }

    /** Recorder for the test: records 1x1 frames with the frame number as colour. */
    static class FrameListRecorder implements ScreenRecorder {
        final Array<Pixmap> frames = new Array<>();
        boolean recording;
        public boolean isRecording() { return recording; }
        public void startRecording(int maxFrames, int width, int height) { frames.clear(); recording = true; }
        /**
         * Each call adds a new 2x2 pixmap whose red level grows with the frame count and always
         * reports success; exported frames are later found by identity, not by colour.
         */
        public boolean recordFrame(FrameBuffer fb) {
            Pixmap p = new Pixmap(2, 2, Pixmap.Format.RGBA8888);
            p.setColor(frames.size / 255f, 0, 0, 1);
            p.fill();
            frames.add(p);
            return true;
        }
        public void finishRecording() { recording = false; }
        public Array<Pixmap> getRecordedFrames() { return frames; }
    }

    @Test
    void withoutARecorderTheGifKeyDoesNothing() {
        // With the stub recorder in place, two F7 presses 20 frames apart must leave the same
        // title screen showing.
        onRenderThread(() -> { GBJamGame.SCREEN_RECORDER = new ScreenRecorderStub(); return null; });
        TitleScreen title = freshTitle();
        hotkey(Input.Keys.F7);
        frames(20);
        hotkey(Input.Keys.F7);
        frames(10);
        assertSame(title, screen());
    }

    @Test
    void recordedFramesOpenTheEditorAndExportBetweenTheMarkers() {
        FrameListRecorder recorder = new FrameListRecorder();
        Array<Pixmap> exported = new Array<>();
        // The encoder collects the frames it is given and reports success at once, on the calling
        // thread.
        GifEncoder encoder = (folder, frames, result) -> { exported.addAll(frames); result.setSuccess(true); result.run(); };
        GifEncoder old = GBJamGame.GIF_ENCODER;
        onRenderThread(() -> { GBJamGame.SCREEN_RECORDER = recorder; GBJamGame.GIF_ENCODER = encoder; return null; });
        TitleScreen title = freshTitle();
        hotkey(Input.Keys.F12);
        frames(20);
        hotkey(Input.Keys.F12);
        waitFor(GifEditScreen.class);
        assertFalse(recorder.isRecording());
        int recorded = onRenderThread(() -> recorder.frames.size);
        assertTrue(recorded >= 10, "frames recorded: " + recorded);
        hotkey(Input.Keys.RIGHT); // stops the playback on some frame i
        hotkey(Input.Keys.Q);     // start marker on i
        hotkey(Input.Keys.RIGHT);
        hotkey(Input.Keys.RIGHT);
        hotkey(Input.Keys.RIGHT);
        hotkey(Input.Keys.E);     // end marker on i + 3
        onRenderThread(() -> { // a click on the image, without a drag, selects no region
            Gdx.input.getInputProcessor().touchDown(480, 600, 0, Input.Buttons.LEFT);
            Gdx.input.getInputProcessor().touchUp(480, 600, 0, Input.Buttons.LEFT);
            return null;
        });
        AtomicInteger deleted = new AtomicInteger();
        GL20 gl = Gdx.gl20;
        // A proxy takes over every GL call: it counts glDeleteTexture and passes each call on to
        // the saved GL by reflection. It also implements GL30, and both Gdx.gl and Gdx.gl20 point
        // at it until the export is done.
        onRenderThread(() -> Gdx.gl = Gdx.gl20 = (GL20) Proxy.newProxyInstance(GL20.class.getClassLoader(), new Class[]{GL20.class, GL30.class}, (proxy, m, args) -> {
            if (m.getName().equals("glDeleteTexture")) deleted.incrementAndGet();
            return m.invoke(gl, args);
        }));
        hotkey(Input.Keys.P); // export and leave
        waitFor(TitleScreen.class);
        onRenderThread(() -> Gdx.gl = Gdx.gl20 = gl);
        assertSame(title, screen());
        // At least one texture deletion per recorded frame is expected once the editor closes.
        assertTrue(deleted.get() >= recorded, "the editor's textures are released: " + deleted + " of " + recorded);
        assertEquals(4, onRenderThread(() -> exported.size), "frames i to i + 3 are exported");
        assertEquals(2, exported.get(0).getWidth(), "the whole frame is exported");
        // indexOf with true compares by identity, so the exported pixmaps must be the recorder's
        // own objects. They must also follow one another modulo the frame count: with 12 frames
        // recorded and the start marker on 10, the export is frames 10, 11, 0 and 1.
        int first = recorder.frames.indexOf(exported.get(0), true);
        for (int k = 1; k < 4; k++)
            assertEquals((first + k) % recorded, recorder.frames.indexOf(exported.get(k), true));
        // The recorder goes back to a stub rather than to a saved value, while the encoder is
        // restored to the saved one.
        onRenderThread(() -> { GBJamGame.SCREEN_RECORDER = new ScreenRecorderStub(); GBJamGame.GIF_ENCODER = old; return null; });
    }

    @Test
    void desktopEncoderWritesAGifFile() throws Exception {
        Path dir = Files.createTempDirectory("gif");
        CompletableFuture<Boolean> result = new CompletableFuture<>();
        onRenderThread(() -> {
            Array<Pixmap> frames = new Array<>();
            for (int i = 0; i < 3; i++) {
                Pixmap p = new Pixmap(8, 6, Pixmap.Format.RGBA8888);
                p.setColor(i / 3f, 1, 0, 1);
                p.fill();
                frames.add(p);
            }
            new DesktopGifEncoder().createAnimatedGif(new FileHandle(dir.toFile()), frames, new GifResult() {
                public void run() { result.complete(isSuccess()); }
            });
            return null;
        });
        // The encoder writes in the background and reports on the render thread.
        for (int i = 0; i < 2000 && !result.isDone(); i++) frames(1);
        // getNow(false) reads false if the encoder never reported within the 2000 frames.
        assertTrue(result.getNow(false));
        Path[] files;
        try (var s = Files.list(dir)) { files = s.toArray(Path[]::new); }
        assertEquals(1, files.length);
        byte[] bytes = Files.readAllBytes(files[0]);
        assertEquals("GIF89a", new String(bytes, 0, 6));
        // GIF stores the logical screen width and height as little-endian 16-bit values after the
        // six-byte signature. Bytes 6-7 must therefore read 8 and bytes 8-9 must read 6, and the
        // last byte must be the trailer.
        assertEquals(8, (bytes[6] & 0xff) | (bytes[7] & 0xff) << 8);
        assertEquals(6, (bytes[8] & 0xff) | (bytes[9] & 0xff) << 8);
        assertEquals(0x3b, bytes[bytes.length - 1] & 0xff);
    }

    @Test
    void homeAndEndStepThroughTheLanguages() {
        freshTitle();
        String before = onRenderThread(() -> L.localisationManager.currentLocale);
        // HOME must move to a different locale, and END must move back to the one before.
        hotkey(Input.Keys.HOME);
        String next = onRenderThread(() -> L.localisationManager.currentLocale);
        assertNotEquals(before, next);
        hotkey(Input.Keys.END);
        assertEquals(before, onRenderThread(() -> L.localisationManager.currentLocale));
    }

    @Test
    void pauseMenuDebugButtonsJumpBetweenLevels() {
        freshTitle();
        GameProfile p = onRenderThread(() -> {
            // A new save with a signature set starts level 1, section 1.
            GBJamGame.gameSave.initForNewGame("file1", Difficulty.Normal);
            GBJamGame.gameSave.gameProfile.signature = "sig";
            GBJamGame.startStage(GBJamGame.gameSave.gameProfile, 1, 1);
            return GBJamGame.gameSave.gameProfile;
        });
        GameplayScreen first = waitFor(GameplayScreen.class);
        frames(30);
        // The >> button must open a new gameplay screen at level 2, section 0, and << must bring
        // the profile back to level 1.
        click(debugButton(first, ">>"));
        GameplayScreen second = waitFor(GameplayScreen.class);
        assertNotSame(first, second);
        assertEquals(2, onRenderThread(() -> p.current.level));
        assertEquals(0, onRenderThread(() -> p.current.section));
        click(debugButton(second, "<<"));
        GameplayScreen third = waitFor(GameplayScreen.class);
        assertEquals(1, onRenderThread(() -> p.current.level));
        // The free-to-try build starts no level past the trial, whatever the launcher's words.
        onRenderThread(() -> GBJamGame.FREE_TO_TRY = true);
        frames(30);
        click(debugButton(third, ">>"));
        frames(30);
        assertSame(third, screen());
        assertEquals(1, onRenderThread(() -> p.current.level));
        // Nor does the demo build, which holds level one only.
        onRenderThread(() -> { GBJamGame.FREE_TO_TRY = false; GBJamGame.DEMO_MODE = true; return null; });
        click(debugButton(third, ">>"));
        frames(30);
        assertSame(third, screen());
        // Both flags and the save are reset so the next test begins from a plain title.
        onRenderThread(() -> { GBJamGame.DEMO_MODE = false; GBJamGame.unloadSaveState(); return null; });
        freshTitle();
    }

    static GBTextButton debugButton(GameplayScreen s, String text) {
        // Matches the button's whole text and returns the first hit, failing the test if the
        // screen holds none.
        var found = find(s, GBTextButton.class, b -> b.getText().toString().equals(text));
        assertFalse(found.isEmpty(), "debug button " + text);
        return found.get(0);
    }
}

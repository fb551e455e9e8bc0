package com.aa.gbjam5.logic;

import com.aa.gbjam5.GBJamGame;
import com.aa.gbjam5.HeadlessGame;
import com.aa.gbjam5.dal.data.Difficulty;
import com.aa.gbjam5.dal.data.GameProfile;
import com.aa.gbjam5.logic.message.Event;
import com.aa.gbjam5.ui.GameplayScreen;
import com.badlogic.gdx.ApplicationLogger;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import org.junit.jupiter.api.Assumptions;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Shared by the stage tests: boots the game, records what the crash handler reports ("FATAL"),
 * starts a stage the way GBJamGame does, and records the events the stage's manager sends.
 */
final class StageDriver {

    static final List<String> fatal = new CopyOnWriteArrayList<>();
    static final List<Event> events = new CopyOnWriteArrayList<>();
    private static Object token = new Object();
    private static GameplayScreen tracked;

    /** Records the events of this screen's manager (until the next stage start). Render thread. */
    private static void track(GameplayScreen g) {
        if (g == tracked) return;
        tracked = g;
        Object mine = token;
        g.getGbManager().addListener((event, data) -> {
            if (mine == token) events.add(event);
        });
    }

    private StageDriver() {
    }

    static void boot() {
        HeadlessGame.start();
        HeadlessGame.frames(60);
        HeadlessGame.onRenderThread(() -> {
            ApplicationLogger inner = Gdx.app.getApplicationLogger();
            Gdx.app.setApplicationLogger(new ApplicationLogger() {
                public void log(String tag, String message) { inner.log(tag, message); }
                public void log(String tag, String message, Throwable e) { inner.log(tag, message, e); }
                public void error(String tag, String message) { if (tag.equals("FATAL")) fatal.add(message); inner.error(tag, message); }
                public void error(String tag, String message, Throwable e) { if (tag.equals("FATAL")) fatal.add(message); inner.error(tag, message, e); }
                public void debug(String tag, String message) { inner.debug(tag, message); }
                public void debug(String tag, String message, Throwable e) { inner.debug(tag, message, e); }
            });
            return null;
        });
    }

    /**
     * Like continuing a signed profile: a new game of the difficulty, then GBJamGame.startStage on
     * the render thread; presses Accept through the briefing until GameplayScreen shows. Returns
     * that screen (null if it never came), with the event recorder attached to its manager.
     */
    static GameplayScreen startStage(int level, int section, Difficulty difficulty) {
        // After the crash handler took over nothing else can run in this JVM; the test that met
        // the crash reports it.
        Assumptions.assumeTrue(fatal.isEmpty(), "the game crashed earlier: " + fatal);
        fatal.clear();
        events.clear();
        token = new Object();
        Object before = HeadlessGame.screen();
        HeadlessGame.onRenderThread(() -> {
            GBJamGame.gameSave.initForNewGame("stage", difficulty);
            GameProfile p = GBJamGame.gameSave.gameProfile;
            p.signature = "x";
            GBJamGame.startStage(p, level, section);
            return null;
        });
        return awaitGameplay(true, before);
    }

    /** Waits for a GameplayScreen other than the one given, pressing Accept meanwhile if asked; attaches the recorder. */
    static GameplayScreen awaitGameplay(boolean accept, Object previous) {
        for (int i = 0; i < 40 && fatal.isEmpty(); i++) {
            HeadlessGame.frames(10);
            GameplayScreen gs = HeadlessGame.onRenderThread(() -> {
                if (GBJamGame.getInstance().getScreen() instanceof GameplayScreen && GBJamGame.getInstance().getScreen() != previous) {
                    GameplayScreen g = (GameplayScreen) GBJamGame.getInstance().getScreen();
                    track(g);
                    return g;
                }
                return null;
            });
            if (gs != null) return gs;
            if (accept) press(Input.Keys.ENTER);
        }
        return null;
    }

    /** A key press; once the crash handler took over (no input processor any more) it does nothing. */
    static void press(int key) {
        if (!fatal.isEmpty()) return;
        try {
            HeadlessGame.press(key);
        } catch (RuntimeException e) {
            if (fatal.isEmpty()) throw e;
        }
    }

    static GameplayScreen gameplay() {
        return HeadlessGame.onRenderThread(() -> GBJamGame.getInstance().getScreen() instanceof GameplayScreen
                ? (GameplayScreen) GBJamGame.getInstance().getScreen() : null);
    }

    /** Runs frames (pressing Accept every 30 to move dialogue on) until the event came; true if it did. */
    static boolean awaitEvent(Event event, int maxFrames, boolean accept) {
        for (int f = 0; f < maxFrames && fatal.isEmpty(); f += 30) {
            // A restart after death brings a new screen and manager: follow it.
            HeadlessGame.onRenderThread(() -> {
                if (GBJamGame.getInstance().getScreen() instanceof GameplayScreen) track((GameplayScreen) GBJamGame.getInstance().getScreen());
                return null;
            });
            if (events.contains(event)) return true;
            if (accept) press(Input.Keys.ENTER);
            HeadlessGame.frames(accept ? 24 : 30);
        }
        return events.contains(event);
    }
}

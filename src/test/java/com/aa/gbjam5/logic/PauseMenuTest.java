/*
 * Drives a booted headless game through the pause menu of a running stage with real key strokes,
 * then checks the outcome on the render thread. Each test starts a stage through playing, sends a
 * fixed key sequence whose steps follow the menu layout in the class comment, and waits for the
 * screen the chosen entry should lead to with awaitScreen. Game state such as the pause flag,
 * player position and GameProfile is read through HeadlessGame.onRenderThread. The headless game
 * is started once for the whole class and shared by every test.
 */
package com.aa.gbjam5.logic;

import com.aa.gbjam5.GBJamGame;
import com.aa.gbjam5.HeadlessGame;
import com.aa.gbjam5.dal.data.Difficulty;
import com.aa.gbjam5.dal.data.GameProfile;
import com.aa.gbjam5.dal.data.WeaponType;
import com.aa.gbjam5.logic.message.Event;
import com.aa.gbjam5.logic.object.Player;
import com.aa.gbjam5.logic.object.weapon.WeaponPickup;
import com.aa.gbjam5.ui.CrazyRotatyScreen;
import com.aa.gbjam5.ui.GameplayScreen;
import com.aa.gbjam5.ui.TitleScreen;
import com.aa.gbjam5.ui.element.WeaponUnlockScreen;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.math.Vector2;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

/**
 * The pause menu of a running stage, driven with the menu keys (Esc pauses; the menu is
 * Continue, Restart, then the icon row Options, Stage select, Quit; dialogs open on Cancel).
 */
public class PauseMenuTest {

    @BeforeAll
    static void boot() {
        // Starts the headless game once for all tests and wraps the logger so errors tagged
        // "FATAL" land in StageDriver.fatal.
        StageDriver.boot();
    }

    static GameplayScreen playing(int level, int section) {
        // startStage skips the test when an earlier crash was recorded, and returns null when no
        // GameplayScreen appeared within 40 polls of 10 frames; fatal in the message shows any
        // crash text.
        GameplayScreen gs = StageDriver.startStage(level, section, Difficulty.Normal);
        assertNotNull(gs, "stage did not start " + StageDriver.fatal);
        // 120 frames pass before the test presses anything.
        HeadlessGame.frames(120);
        return gs;
    }

    static Screen awaitScreen(Class<?> type) {
        // Up to 60 polls, 10 frames apart (about 600 frames); on timeout the current screen is
        // returned anyway, so the caller's assertInstanceOf fails and names the wrong screen.
        for (int i = 0; i < 60; i++) {
            Screen s = HeadlessGame.screen();
            if (type.isInstance(s)) return s;
            HeadlessGame.frames(10);
        }
        return HeadlessGame.screen();
    }

    @Test
    void escapePausesAndFreezesPlayThenResumes() {
        GameplayScreen gs = playing(1, 2);
        HeadlessGame.stroke(Input.Keys.ESCAPE);
        assertTrue(HeadlessGame.onRenderThread(gs::isGamePaused), "Esc did not pause");
        Player player = HeadlessGame.onRenderThread(() -> gs.getGbManager().findPlayer());
        // cpy keeps the position as it is now, so the later comparison cannot be against the same
        // live vector.
        Vector2 before = HeadlessGame.onRenderThread(() -> player.getCenter().cpy());
        // 40 frames of D while paused must leave the position unchanged; the same hold after
        // resuming must change it.
        HeadlessGame.hold(Input.Keys.D, 40);
        assertEquals(before, HeadlessGame.onRenderThread(() -> player.getCenter().cpy()), "play went on while paused");
        HeadlessGame.stroke(Input.Keys.ESCAPE);
        assertFalse(HeadlessGame.onRenderThread(gs::isGamePaused), "Esc did not resume");
        HeadlessGame.hold(Input.Keys.D, 40);
        assertNotEquals(before, HeadlessGame.onRenderThread(() -> player.getCenter().cpy()), "play did not resume");
    }

    @Test
    void restartReloadsTheLastCheckpointAsARetry() {
        GameplayScreen gs = playing(2, 3);
        HeadlessGame.stroke(Input.Keys.ESCAPE);
        // One DOWN moves from Continue to Restart.
        HeadlessGame.stroke(Input.Keys.DOWN);
        HeadlessGame.stroke(Input.Keys.ENTER);
        // accept is false so no Enter is pressed while waiting, and the previous screen is
        // excluded: a restart that kept gs times out and returns null.
        GameplayScreen again = StageDriver.awaitGameplay(false, gs);
        assertNotNull(again, "restart did not rebuild the stage: " + HeadlessGame.screen());
        GameProfile p = HeadlessGame.onRenderThread(() -> GBJamGame.gameSave.gameProfile);
        assertEquals(2, p.current.level);
        assertEquals(3, p.current.section);
        // The profile starts a fresh game, so one restart takes deaths from 0 to 1.
        assertEquals(1, p.current.deaths, "a restart mid-stage counts as a retry");
        assertFalse(HeadlessGame.onRenderThread(again::isGamePaused));
    }

    @Test
    void leavingToStageSelectAsksThenGoesToTheHubWithoutCheckpoint() {
        playing(2, 3);
        HeadlessGame.stroke(Input.Keys.ESCAPE);
        // Two DOWNs leave Continue and Restart for the icon row, landing on Options; RIGHT then
        // selects Stage select.
        HeadlessGame.stroke(Input.Keys.DOWN);
        HeadlessGame.stroke(Input.Keys.DOWN);
        HeadlessGame.stroke(Input.Keys.RIGHT);
        HeadlessGame.stroke(Input.Keys.ENTER);
        // The confirmation opens on Cancel; Confirm is to its right.
        HeadlessGame.stroke(Input.Keys.RIGHT);
        HeadlessGame.stroke(Input.Keys.ENTER);
        assertInstanceOf(CrazyRotatyScreen.class, awaitScreen(CrazyRotatyScreen.class));
        GameProfile p = HeadlessGame.onRenderThread(() -> GBJamGame.gameSave.gameProfile);
        // The hub is reached with lastCheckpoint null, so there is no checkpoint to resume from.
        assertNull(p.lastCheckpoint, "leaving the stage clears the checkpoint to resume");
    }

    @Test
    void quittingToTitleAsksThenShowsTheTitle() {
        playing(1, 2);
        HeadlessGame.stroke(Input.Keys.ESCAPE);
        HeadlessGame.stroke(Input.Keys.DOWN);
        HeadlessGame.stroke(Input.Keys.DOWN);
        HeadlessGame.stroke(Input.Keys.RIGHT);
        // A second RIGHT moves past Stage select to Quit.
        HeadlessGame.stroke(Input.Keys.RIGHT);
        HeadlessGame.stroke(Input.Keys.ENTER);
        // As with Stage select, the dialog opens on Cancel and RIGHT reaches Confirm.
        HeadlessGame.stroke(Input.Keys.RIGHT);
        HeadlessGame.stroke(Input.Keys.ENTER);
        assertInstanceOf(TitleScreen.class, awaitScreen(TitleScreen.class));
    }

    @Test
    void aNewWeaponShowsTheUnlockShowcaseWhichCanBeSkipped() {
        GameplayScreen gs = playing(1, 2);
        HeadlessGame.onRenderThread(() -> {
            // The SHOW_WEAPON event is sent straight to the manager with a shotgun pickup, so the
            // showcase opens without walking to a pickup.
            gs.getGbManager().sendEvent(Event.SHOW_WEAPON, WeaponPickup.createPickup(WeaponType.SHOTGUN));
            return null;
        });
        assertInstanceOf(WeaponUnlockScreen.class, awaitScreen(WeaponUnlockScreen.class));
        assertTrue(HeadlessGame.onRenderThread(() -> GBJamGame.gameSave.gameProfile.isWeaponUnlockedInSomeWay(WeaponType.SHOTGUN)));
        // Esc opens the showcase's menu; DOWN and ENTER pick Skip, and assertSame demands the very
        // same GameplayScreen instance rather than a rebuilt stage.
        HeadlessGame.stroke(Input.Keys.ESCAPE);
        HeadlessGame.stroke(Input.Keys.DOWN);
        HeadlessGame.stroke(Input.Keys.ENTER);
        assertSame(gs, awaitScreen(GameplayScreen.class), "Skip must return to the same stage");
    }
}

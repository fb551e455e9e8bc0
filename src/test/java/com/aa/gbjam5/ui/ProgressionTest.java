/*
 * Drives one headless game, booted to the title once for the whole class, through profile
 * settings, unlock notifications, statistics, credits and the last-stage ending, and checks what
 * it leaves in the shared save and on disk. Every read or write of game state goes through
 * onRenderThread, and key input goes through UiDriver taps, which also advance frames. Because all
 * tests share GBJamGame.gameSave, several unload their profile at the end and those that count
 * unlockNotifsToShow clear it first, so leftovers from another test cannot change the asserted
 * sizes.
 */
package com.aa.gbjam5.ui;

import com.aa.gbjam5.GBJamGame;
import com.aa.gbjam5.dal.data.Difficulty;
import com.aa.gbjam5.dal.data.GameProfile;
import com.aa.gbjam5.dal.data.GameSettings;
import com.aa.gbjam5.dal.data.ach.Achievement;
import com.aa.gbjam5.dal.data.mods.ModifiersSettings;
import com.aa.gbjam5.dal.data.stats.Stat;
import com.badlogic.gdx.Input.Keys;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static com.aa.gbjam5.HeadlessGame.*;
import static com.aa.gbjam5.ui.UiDriver.*;
import static org.junit.jupiter.api.Assertions.*;

/** Profile assists and modifiers, difficulty unlocks, achievements, notifications, stats, credits, ending. */
public class ProgressionTest {

    /**
     * Runs once, so every test here shares the same booted game and save; none of them restarts
     * it.
     */
    @BeforeAll
    static void boot() {
        bootToTitle();
    }

    static GameSettings settings() {
        // Returns the live settings object rather than a snapshot, so a later field read sees
        // later changes.
        return onRenderThread(() -> GBJamGame.gameSave.gameSettings);
    }

    /** A new Normal profile as startNewGame creates it, written once as the first stage start does. */
    static GameProfile newProfile(String name) {
        return onRenderThread(() -> {
            GBJamGame.gameSave.initForNewGame(name, Difficulty.Normal);
            // A non-null signature is set before the save, so the written file carries one; no
            // test here reads its value.
            GBJamGame.gameSave.gameProfile.signature = "sig";
            GBJamGame.saveProfileAndSettings();
            // Returns the in-memory profile, so the test can watch fields that the settings screen
            // changes on it without reloading.
            return GBJamGame.gameSave.gameProfile;
        });
    }

    static GameProfile profileOnDisk(String name) {
        // Reads the profile back through the save file manager's listing, keyed by profile name,
        // so assertions see what was written rather than the in-memory copy.
        return onRenderThread(() -> game().saveFileManager.availableSaveFiles().loadedProfiles.get(name));
    }

    @Test
    void profileAssistsAndUnlockedModifiersAreSetPerProfile() {
        freshTitle();
        GameProfile p = newProfile("file1");
        // Modifier 3 is unlocked before the menu opens so its row can be switched on later, while
        // modifier 1 stays locked as the contrasting case.
        onRenderThread(() -> { GBJamGame.unlockModifier(3); return null; });
        TitleScreen title = (TitleScreen) screen();
        onRenderThread(() -> { UI.createProfileSettingsCallback(title).execute(); return null; });
        waitFor(ProfileSettingsScreen.class);
        // The starting speed is read rather than assumed, so one LEFT tap is checked as a drop of
        // exactly 5, e.g. 100 becomes 95.
        int speed = onRenderThread(() -> p.customGameSpeedPercent);
        tap(Keys.LEFT); // game speed slider
        assertEquals(speed - 5, (int) onRenderThread(() -> p.customGameSpeedPercent));
        tap(Keys.DOWN);
        tap(Keys.DOWN); // immortality
        // Immortality is a toggle, so the current value is recorded and the opposite is expected
        // after ENTER, whatever the profile started with.
        boolean immortal = onRenderThread(() -> p.immortality);
        tap(Keys.ENTER);
        assertEquals(!immortal, onRenderThread(() -> p.immortality));
        tap(Keys.DOWN);
        tap(Keys.DOWN);
        tap(Keys.DOWN); // past achievements and mapping profiles to the modifier row: 1 (revealed, still locked)
        tap(Keys.ENTER);
        // Modifier 1 is shown in the row but not unlocked, so ENTER on it must leave it off.
        assertFalse(onRenderThread(() -> GBJamGame.checkModifier(1)), "a locked modifier cannot be switched on");
        tap(Keys.RIGHT);
        tap(Keys.RIGHT); // modifier 3 (unlocked)
        tap(Keys.ENTER);
        assertTrue(onRenderThread(() -> GBJamGame.checkModifier(3)));
        tap(Keys.ESCAPE);
        waitFor(TitleScreen.class);
        // These checks run after leaving the screen, so they see the profile as the file holds it
        // by then.
        GameProfile disk = profileOnDisk("file1");
        assertEquals(speed - 5, disk.customGameSpeedPercent);
        assertEquals(!immortal, disk.immortality);
        assertTrue(disk.modifiers.checkModifier(3));
        // Unloading leaves no profile loaded for later tests.
        onRenderThread(() -> { GBJamGame.unloadSaveState(); return null; });
    }

    @Test
    void modifierUnlockQueuesOneNotificationAndNeedsAValidId() {
        onRenderThread(() -> {
            GameSettings s = GBJamGame.gameSave.gameSettings;
            s.unlockNotifsToShow.clear();
            GBJamGame.unlockModifier(5);
            // The second unlock of the same id must not queue a second notification; the single
            // entry is "mods." plus the modifier's key.
            GBJamGame.unlockModifier(5);
            assertEquals(1, s.unlockNotifsToShow.size);
            assertEquals("mods." + ModifiersSettings.getKeyForModId(5), s.unlockNotifsToShow.first());
            assertTrue(GBJamGame.isModifierUnlocked(5));
            // 99 serves as an id that is not valid: unlocking leaves it locked and toggling
            // returns false.
            GBJamGame.unlockModifier(99);
            assertFalse(GBJamGame.isModifierUnlocked(99));
            assertFalse(GBJamGame.toggleModifier(99));
            // Cleared again so this entry cannot show up as a popup in a later title test.
            s.unlockNotifsToShow.clear();
            return null;
        });
    }

    @Test
    void achievementsAreAlwaysRememberedAndDelayedOnesReportedByTheTitle() {
        freshTitle();
        onRenderThread(() -> {
            GameSettings s = GBJamGame.gameSave.gameSettings;
            s.unlockNotifsToShow.clear();
            GBJamGame.gameSave.initForNewGame("file3", Difficulty.Normal);
            // With the flag false the achievement is still stored in settings, but nothing is
            // queued; the flag is then set true to show the queued case.
            GBJamGame.gameSave.gameProfile.steamAchievementsAchievable = false;
            GBJamGame.unlockAchievement(Achievement.PENGUIN_FRIEND, true);
            assertTrue(s.achievements.contains(Achievement.PENGUIN_FRIEND, true));
            assertTrue(s.unlockNotifsToShow.isEmpty(), "assisted profile reports nothing");
            GBJamGame.gameSave.gameProfile.steamAchievementsAchievable = true;
            GBJamGame.unlockAchievement(Achievement.BOMB_JUGGLER, true);
            assertEquals("ach.BOMB_JUGGLER", s.unlockNotifsToShow.first());
            // Passed the current screen, it returns null here and empties the queue.
            assertNull(GBJamGame.showUnlockNotifScreenIfNecessary(GBJamGame.getCurrentScreen(), null));
            assertTrue(s.unlockNotifsToShow.isEmpty());
            // Returns false for an achievement already stored, which shows the earlier unlock was
            // remembered.
            assertFalse(s.rememberAchievement(Achievement.BOMB_JUGGLER));
            GBJamGame.unloadSaveState();
            return null;
        });
    }

    @Test
    void titleShowsQueuedUnlockNotificationsOneAfterAnother() {
        onRenderThread(() -> {
            GameSettings s = GBJamGame.gameSave.gameSettings;
            s.unlockNotifsToShow.clear();
            // Two entries of different kinds are queued before the title is built, so the title
            // must show them one at a time.
            s.unlockNotifsToShow.add(Difficulty.Hard.getTranslationCode());
            s.unlockNotifsToShow.add("mods." + ModifiersSettings.getKeyForModId(2));
            return null;
        });
        TitleScreen title = freshTitle();
        assertEquals(1, find(title, UnlockNotificationPopup.class, x -> x.isVisible()).size());
        // Of the two queued, one remains while the first popup is visible, so the shown entry has
        // already been taken off the queue.
        assertEquals(1, settings().unlockNotifsToShow.size);
        frames(130); // dismiss is enabled after 120 ticks
        tap(Keys.ENTER);
        assertTrue(settings().unlockNotifsToShow.isEmpty());
        assertEquals(1, find(title, UnlockNotificationPopup.class, x -> x.isVisible()).size(), "the next one follows");
        frames(130);
        tap(Keys.ENTER);
        assertEquals(0, find(title, UnlockNotificationPopup.class, x -> x.isVisible()).size());
        assertTrue(onRenderThread(() -> game().saveFileManager.createInitialGameSave().gameSettings.unlockNotifsToShow.isEmpty()));
    }

    @Test
    void statsScreenCountsItsVisitsAndTime() {
        TitleScreen title = freshTitle();
        // Both stats are read before opening the screen, so the test checks increments rather than
        // absolute values that earlier tests may have raised.
        double viewed = onRenderThread(() -> GBJamGame.gameSave.gameSettings.lifetimeStats.getTrackedValue(Stat.STATS_VIEWED, null));
        double ticks = onRenderThread(() -> GBJamGame.gameSave.gameSettings.lifetimeStats.getTrackedValue(Stat.TICK_IN_STATS, null));
        onRenderThread(() -> { UI.createStatisticsCallback(title, GBJamGame.gameSave.gameProfile).execute(); return null; });
        waitFor(StatsScreen.class);
        frames(30);
        assertEquals(viewed + 1, onRenderThread(() -> GBJamGame.gameSave.gameSettings.lifetimeStats.getTrackedValue(Stat.STATS_VIEWED, null)), 0.001);
        // Must grow by at least the 30 frames waited; more is allowed because waitFor also
        // advances frames.
        assertTrue(onRenderThread(() -> GBJamGame.gameSave.gameSettings.lifetimeStats.getTrackedValue(Stat.TICK_IN_STATS, null)) >= ticks + 30);
        assertEquals(viewed + 1, onRenderThread(() -> game().sessionStats.getTrackedValue(Stat.STATS_VIEWED, null)), 0.001);
        tap(Keys.ESCAPE);
        waitFor(TitleScreen.class);
    }

    @Test
    void creditsOpenFromTheTitleAndGoBack() {
        freshTitle();
        frames(60);
        tap(Keys.DOWN);
        tap(Keys.DOWN); // Play, Settings, Credits
        tap(Keys.ENTER);
        waitFor(CreditsScreen.class);
        frames(60);
        tap(Keys.ESCAPE);
        waitFor(TitleScreen.class);
    }

    @Test
    void endingLevelTenUnloadsTheProfileAndReturnsToTheTitle() {
        freshTitle();
        onRenderThread(() -> {
            GBJamGame.gameSave.initForNewGame("file4", Difficulty.Normal);
            // Level 10 is set directly before endStage; the test expects this to unload the
            // profile and end on the title.
            GBJamGame.gameSave.gameProfile.current.level = 10;
            GBJamGame.endStage(GBJamGame.gameSave.gameProfile);
            return null;
        });
        // 200 frames give the ending time to play out before waitFor starts polling.
        frames(200);
        waitFor(TitleScreen.class);
        assertFalse(onRenderThread(() -> GBJamGame.gameSave.isProfileLoaded()));
    }
}

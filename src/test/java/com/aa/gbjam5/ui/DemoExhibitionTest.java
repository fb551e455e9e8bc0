/*
 * Boots the game with both the demo and the exhibition flags and checks what the kiosk build does.
 * It opens on the demo splash and tags its version, keeps every stage but the first locked, and
 * gives Play a single save named demo. It returns to the title on its own after the player dies,
 * and it holds the demo end panel until Play again is clicked. The tests share the running game
 * and its save state, so each one that loads a save unloads it, and most return to a fresh title.
 */
package com.aa.gbjam5.ui;

import com.aa.gbjam5.GBJamGame;
import com.aa.gbjam5.dal.data.CheckpointData;
import com.aa.gbjam5.dal.data.Difficulty;
import com.aa.gbjam5.dal.data.GameProfile;
import com.aa.gbjam5.logic.object.BaseThingy;
import com.aa.gbjam5.logic.object.Player;
import com.aa.gbjam5.logic.object.boss.Boss;
import com.aa.gbjam5.logic.scenario.levels.LevelLibrarian;
import com.aa.gbjam5.ui.generic.localisation.GBTextButton;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.Screen;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static com.aa.gbjam5.HeadlessGame.*;
import static com.aa.gbjam5.ui.UiDriver.*;
import static org.junit.jupiter.api.Assertions.*;

/** The demo build, also flagged as an exhibition kiosk. */
public class DemoExhibitionTest {

    /**
     * The first screen shown after start, caught before bootToTitle moves on from it.
     */
    private static Screen firstScreen;

    @BeforeAll
    static void boot() {
        // Both flags are set before start so the game boots as the demo kiosk.
        GBJamGame.DEMO_MODE = true;
        GBJamGame.EXHIBITION_MODE = true;
        start();
        // screen() may still be null right after start, so it is polled for up to 100 frames.
        for (int i = 0; i < 100 && firstScreen == null; i++) {
            firstScreen = screen();
            if (firstScreen == null) frames(1);
        }
        bootToTitle();
    }

    @Test
    void demoStartsWithItsSplashAndMarksTheVersion() {
        assertInstanceOf(DemoSplashScreen.class, firstScreen);
        String version = onRenderThread(GBJamGame::fullVersionString);
        assertTrue(version.endsWith("-demo-ex"), version);
        TitleScreen title = freshTitle();
        assertTrue(onRenderThread(title::shouldShowDemoLabel));
    }

    @Test
    void onlyStageOneIsOpenInTheDemoWhateverTheProfileBeat() {
        onRenderThread(() -> {
            GameProfile p = new GameProfile();
            p.initForNewGame(Difficulty.Hard);
            // The profile holds records for levels 1 to 9, yet only stage 1 may report as
            // unlocked.
            for (int level = 1; level <= 9; level++) {
                CheckpointData record = new CheckpointData();
                record.level = level;
                p.levelRecords.add(record);
            }
            assertTrue(p.isStageUnlocked(1));
            for (int level : new int[]{2, 5, 8, 9, 10, 1001})
                assertFalse(p.isStageUnlocked(level), "stage " + level + " must stay locked in the demo");
            assertNotNull(LevelLibrarian.buildStageStructure(p, 1, 0), "the demo level one is there");
            return null;
        });
    }

    @Test
    void playStartsTheSingleDemoSaveAndOffersToContinueIt() {
        freshTitle();
        frames(60);
        tap(Keys.UP);
        tap(Keys.ENTER); // Play
        frames(5);
        // The first Play creates a Normal save named demo and moves on to input setup. Saving and
        // then unloading it lets the second Play find that save and offer to continue it.
        assertEquals("demo", onRenderThread(() -> GBJamGame.gameSave.gameProfile.profileName));
        assertEquals(Difficulty.Normal, onRenderThread(() -> GBJamGame.gameSave.gameProfile.difficulty));
        waitFor(InputSetupScreen.class);
        onRenderThread(() -> { GBJamGame.saveProfileAndSettings(); GBJamGame.unloadSaveState(); return null; });
        freshTitle();
        frames(60);
        tap(Keys.UP);
        tap(Keys.ENTER);
        waitFor(DemoContinueScreen.class);
        tap(Keys.ENTER); // continue the demo save: it has no signature yet, so the contract follows
        waitFor(ContractScreen.class);
        assertEquals("demo", onRenderThread(() -> GBJamGame.gameSave.gameProfile.profileName));
        onRenderThread(() -> { GBJamGame.unloadSaveState(); return null; });
        freshTitle();
    }

    /** From the title, a new signed save of that name plays level one from that section. */
    static GameplayScreen startLevelOne(String name, int section) {
        freshTitle();
        onRenderThread(() -> {
            GBJamGame.gameSave.initForNewGame(name, Difficulty.Normal);
            // A signature is set so the stage starts without the contract screen that an unsigned
            // save leads to.
            GBJamGame.gameSave.gameProfile.signature = "sig";
            GBJamGame.startStage(GBJamGame.gameSave.gameProfile, 1, section);
            return null;
        });
        return waitFor(GameplayScreen.class);
    }

    @Test
    void afterDyingTheKioskReturnsToTheTitleOnItsOwn() {
        GameplayScreen play = startLevelOne("demo", 1);
        frames(120);
        onRenderThread(() -> {
            var player = play.getPlayerForTrackingPurposes();
            assertNotNull(player);
            player.setHealth(0);
            player.die(play.getGbManager());
            return null;
        });
        // Polls in steps of 10 frames: first until the player is gone, then for up to 4000 frames
        // until the screen changes on its own.
        for (int i = 0; i < 60 && onRenderThread(() -> play.getPlayerForTrackingPurposes()) != null; i++) frames(10);
        assertNull(onRenderThread(() -> play.getPlayerForTrackingPurposes()), "the player died");
        for (int i = 0; i < 400 && screen() == play; i++) frames(10);
        assertInstanceOf(TitleScreen.class, screen(), "idle kiosk goes back to the title");
        onRenderThread(() -> { GBJamGame.unloadSaveState(); return null; });
    }

    @Test
    void theDemoEndPanelHoldsTheStageUntilPlayAgain() {
        GameplayScreen play = startLevelOne("end", 69);
        // The boss is worn down: its shield popped, hits and stuns.
        for (int i = 0; i < 600 && !onRenderThread(() -> GameplayScreen.signup); i++) {
            onRenderThread(() -> {
                Player pl = play.getGbManager().findPlayer();
                if (pl == null) return null;
                pl.setHealth(5);
                for (Object o : play.getGbManager().getEntities()) {
                    if (!(o instanceof Boss) || !((BaseThingy) o).isAlive()) continue;
                    BaseThingy boss = (BaseThingy) o;
                    if (boss.getShield().isArmor()) boss.getShield().destroy(play.getGbManager(), pl);
                    boss.damage(play.getGbManager(), pl, 30);
                    if (boss.isStunAble()) boss.handleStunning(play.getGbManager(), pl, 1, pl);
                }
                return null;
            });
            tap(Keys.ENTER);
        }
        assertTrue(onRenderThread(() -> GameplayScreen.signup), "no demo end panel");
        // Nine hundred frames pass with no input, and the stage must not move on by itself.
        frames(900);
        assertSame(play, screen(), "the stage left the demo end panel on its own");
        click(find(play, GBTextButton.class, b -> b.getText().toString().equals("Play again")).get(0));
        for (int i = 0; i < 60 && screen() == play; i++) frames(10);
        assertNotSame(play, screen(), "the stage did not go on after Play again");
        // ENTER is tapped every 20 frames, up to 60 times, until a CrazyRotatyScreen shows.
        for (int i = 0; i < 60 && !(screen() instanceof CrazyRotatyScreen); i++) { tap(Keys.ENTER); frames(20); }
        onRenderThread(() -> { GBJamGame.unloadSaveState(); return null; });
        freshTitle();
    }
}

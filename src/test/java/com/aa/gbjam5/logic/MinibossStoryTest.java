/*
 * Calls StageDriver.boot once, then starts stages at chosen sections and steps frames to check
 * which world loads, that each miniboss checkpoint brings on a miniboss, and that BlounBot fights
 * leave their weapon lying in the arena. @Order runs the world check first, then the miniboss
 * check, then the BlounBot check, and the last two stop looping once StageDriver.fatal is
 * non-empty. The segments and worldProblem helpers read game state on the render thread and are
 * also used by LevelContentTest. Each check gathers its problems into a list and asserts that the
 * list is empty, so a single run reports every failing level.
 */
package com.aa.gbjam5.logic;

import com.aa.gbjam5.GBJamGame;
import com.aa.gbjam5.HeadlessGame;
import com.aa.gbjam5.dal.data.Difficulty;
import com.aa.gbjam5.logic.levels.LevelData;
import com.aa.gbjam5.logic.levels.Worlds;
import com.aa.gbjam5.logic.message.Event;
import com.aa.gbjam5.logic.object.blounbot.BlounBot;
import com.aa.gbjam5.logic.object.weapon.WeaponPickup;
import com.aa.gbjam5.logic.scenario.levels.LevelLibrarian;
import com.aa.gbjam5.logic.scenario.stage.StageSegment;
import com.aa.gbjam5.ui.GameplayScreen;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * Resuming at each miniboss checkpoint of levels 1-10 (as continuing a save does)
 * brings on the miniboss in the right world; story sections load their own worlds. (The bosses
 * are in LevelContentTest.) A crash ends the game for the JVM, so the crash-free check runs
 * first.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
public class MinibossStoryTest {

    @BeforeAll
    static void boot() {
        // segments reads GBJamGame.gameSave.gameProfile, so it is only called after this boot.
        StageDriver.boot();
    }

    /** Segment ids of the given type in the level's stage structure (Normal). */
    static List<Integer> segments(int level, StageSegment.Type type) {
        // Builds the structure from the current save's profile at section 0 on the render thread
        // and returns the ids in segment order.
        return HeadlessGame.onRenderThread(() -> {
            List<Integer> ids = new ArrayList<>();
            for (StageSegment s : LevelLibrarian.buildStageStructure(GBJamGame.gameSave.gameProfile, level, 0).getSegments()) {
                if (s.getType() == type) ids.add(s.getId());
            }
            return ids;
        });
    }

    /**
     * Compares the loaded world id with the id LevelData gives for that section; a mismatch
     * returns a message with a leading space, so it can be appended to a problem string.
     */
    static String worldProblem(GameplayScreen gs, int level, int section) {
        return HeadlessGame.onRenderThread(() -> {
            int loaded = gs.getGbManager().getLoadedWorldData().getId();
            int expected = LevelData.getLevelData(level).getWorldDataToLoad(section).getId();
            return loaded == expected ? "" : " world " + loaded + " instead of " + expected;
        });
    }

    @Test
    @Order(2)
    void everyMinibossCheckpointSpawnsItsMiniboss() {
        List<String> wrong = new ArrayList<>();
        // The label lets a crash leave both loops at once.
        outer:
        for (int level = 1; level <= 10; level++) {
            for (int section : segments(level, StageSegment.Type.MINIBOSS)) {
                GameplayScreen gs = StageDriver.startStage(level, section, Difficulty.Normal);
                boolean spawned = false;
                // Each round presses Enter to get past dialogue and steps 24 frames while f counts
                // 30, so at most 30 rounds run before the 900 limit.
                for (int f = 0; gs != null && f < 900 && !spawned && StageDriver.fatal.isEmpty(); f += 30) {
                    StageDriver.press(com.badlogic.gdx.Input.Keys.ENTER);
                    HeadlessGame.frames(24);
                    GameplayScreen now = StageDriver.gameplay();
                    // Announced to the HUD, or already on the field (announced while the stage loaded).
                    spawned = StageDriver.events.contains(Event.MINI_BOSS_SPAWN) || now != null && HeadlessGame.onRenderThread(() -> {
                        // Minibosses are recognised by a package name ending in .miniboss or
                        // .blounbot, not by class.
                        for (Object e : now.getGbManager().getEntities()) {
                            String pkg = e.getClass().getPackageName();
                            if (pkg.endsWith(".miniboss") || pkg.endsWith(".blounbot")) return true;
                        }
                        return false;
                    });
                }
                // worldProblem is skipped when the stage failed to start, since there is no screen
                // to read.
                String problem = (spawned ? "" : " no miniboss") + (gs == null ? "" : worldProblem(gs, level, section));
                if (!problem.isEmpty() || !StageDriver.fatal.isEmpty()) {
                    wrong.add("level " + level + " cp" + section + ":" + problem + " " + StageDriver.fatal);
                }
                if (!StageDriver.fatal.isEmpty()) break outer; // the crash screen ends the game
            }
        }
        assertEquals(List.of(), wrong);
    }

    @Test
    @Order(1)
    void storySectionsLoadTheirAlternativeWorlds() {
        // Each case holds a level, a section and the expected world; level 1 section 0 is included
        // alongside the story sections.
        Object[][] cases = {{1, 9, Worlds.STAGE_1_NEST}, {6, 7, Worlds.STAGE_6_SHIP},
                {9, 15, Worlds.STAGE_9_FINAL_BOSS_ARENA}, {1, 0, Worlds.WORLD_1_BIRD}};
        List<String> wrong = new ArrayList<>();
        for (Object[] c : cases) {
            GameplayScreen gs = StageDriver.startStage((int) c[0], (int) c[1], Difficulty.Normal);
            HeadlessGame.frames(30);
            // A stage that failed to start is reported as world -1.
            int loaded = gs == null ? -1 : HeadlessGame.onRenderThread(() -> gs.getGbManager().getLoadedWorldData().getId());
            int expected = HeadlessGame.onRenderThread(() -> Worlds.getWorldDataInstance((Worlds) c[2]).getId());
            if (loaded != expected) wrong.add("level " + c[0] + " section " + c[1] + ": world " + loaded + " " + StageDriver.fatal);
        }
        assertEquals(List.of(), wrong);
    }

    @Test
    @Order(3)
    void everyBlounBotComesIntoTheArenaAndItsWeaponStaysThere() {
        List<String> wrong = new ArrayList<>();
        // Only levels 1 to 8 are checked, each at its first miniboss segment.
        for (int level = 1; level <= 8 && StageDriver.fatal.isEmpty(); level++) {
            GameplayScreen gs = StageDriver.startStage(level, segments(level, StageSegment.Type.MINIBOSS).get(0), Difficulty.Normal);
            // Its lines read, the bot fights and is worn down; its weapon must still lie there a
            // second after it burst.
            int pickupSeen = -1;
            // Once a pickup is seen, the loop runs 60 more counted frames; for example, first seen
            // at f=300, it continues while f is below 360, unless the pickup disappears first.
            for (int f = 0; gs != null && f < 1800 && StageDriver.fatal.isEmpty() && (pickupSeen < 0 || f < pickupSeen + 60); f += 30) {
                StageDriver.press(com.badlogic.gdx.Input.Keys.ENTER);
                HeadlessGame.frames(24);
                boolean pickup = HeadlessGame.onRenderThread(() -> {
                    boolean found = false;
                    for (Object e : gs.getGbManager().getEntities()) {
                        // Only active bots take damage, 10 per round, so the fight wears down
                        // while the dialogue is pressed through.
                        if (e instanceof BlounBot && ((BlounBot<?>) e).isActive()) {
                            ((BlounBot<?>) e).damage(gs.getGbManager(), gs.getGbManager().findPlayer(), 10);
                        }
                        found |= e instanceof WeaponPickup;
                    }
                    return found;
                });
                if (pickup && pickupSeen < 0) pickupSeen = f;
                // A pickup that vanishes after being seen ends the loop early, and the check below
                // then fails the level.
                if (!pickup && pickupSeen >= 0) break;
            }
            // The final look at the field after the loop decides whether the weapon stayed.
            boolean stays = HeadlessGame.onRenderThread(() -> {
                for (Object e : gs.getGbManager().getEntities()) if (e instanceof WeaponPickup) return true;
                return false;
            });
            if (pickupSeen < 0 || !stays) wrong.add("level " + level + (pickupSeen < 0 ? ": no weapon dropped" : ": the weapon vanished") + " " + StageDriver.fatal);
        }
        assertEquals(List.of(), wrong);
    }
}

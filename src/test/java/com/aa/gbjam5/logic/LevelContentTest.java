package com.aa.gbjam5.logic;

import com.aa.gbjam5.GBJamGame;
import com.aa.gbjam5.HeadlessGame;
import com.aa.gbjam5.dal.data.Difficulty;
import com.aa.gbjam5.dal.data.GameProfile;
import com.aa.gbjam5.logic.levels.LevelData;
import com.aa.gbjam5.logic.map.LineSurface;
import com.aa.gbjam5.logic.map.MapSurface;
import com.aa.gbjam5.logic.message.Event;
import com.aa.gbjam5.logic.object.BaseThingy;
import com.aa.gbjam5.logic.object.Player;
import com.aa.gbjam5.logic.object.attack.Bullet;
import com.aa.gbjam5.logic.object.boss.Boss;
import com.aa.gbjam5.logic.object.enemy.Fuse;
import com.aa.gbjam5.logic.object.enemy.SpikeSlime;
import com.aa.gbjam5.logic.object.hazard.HellCooker;
import com.aa.gbjam5.logic.object.hazard.HellGrill;
import com.aa.gbjam5.logic.object.miniboss.TransportTrain;
import com.aa.gbjam5.logic.scenario.ElevatorScenario;
import com.aa.gbjam5.logic.scenario.wave.SimpleWave;
import com.aa.gbjam5.logic.scenario.levels.LevelLibrarian;
import com.aa.gbjam5.logic.scenario.stage.StageSegment;
import com.aa.gbjam5.logic.scenario.stage.StageStructure;
import com.aa.gbjam5.ui.GameplayScreen;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Every level of the content (1-10, bonus 1001 and 1002) is built by LevelLibrarian with a
 * stage structure from START to a boss, starts and runs in GameplayScreen without the crash
 * handler firing, and each boss checkpoint brings on its boss fight. A crash ends the game for
 * the JVM, so the boss fights, which load the most content, run last.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
public class LevelContentTest {

    static final int[] LEVELS = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 1001, 1002};

    @BeforeAll
    static void boot() {
        StageDriver.boot();
    }

    @Test
    @Order(1)
    void everyLevelAndDifficultyHasAStageStructureFromStartToBoss() {
        List<String> wrong = new ArrayList<>();
        for (Difficulty difficulty : Difficulty.values()) {
            for (int level : LEVELS) {
                String shape = HeadlessGame.onRenderThread(() -> {
                    GameProfile profile = new GameProfile();
                    profile.initForNewGame(difficulty);
                    StageStructure s = LevelLibrarian.buildStageStructure(profile, level, 0);
                    if (s == null) return "no structure";
                    Array<StageSegment> seg = s.getSegments();
                    StringBuilder b = new StringBuilder();
                    int lastId = -1;
                    for (StageSegment g : seg) {
                        b.append(g.getType()).append(g.getId()).append(' ');
                        if (g.getId() <= lastId) b.append("(ids not rising) ");
                        lastId = g.getId();
                    }
                    return b.toString().trim();
                });
                // Bonus stages are a single fight: their structure is the start segment alone.
                boolean ok = level > 1000 ? shape.equals("START0")
                        : shape.startsWith("START0 ") && shape.matches(".* BOSS\\d+$") && !shape.contains("not rising");
                if (!ok) wrong.add(difficulty + " level " + level + ": " + shape);
            }
        }
        assertEquals(List.of(), wrong);
    }

    @Test
    @Order(2)
    void everyLevelStartsInGameplayAndRunsWithoutCrashing() {
        List<String> wrong = new ArrayList<>();
        for (int level : LEVELS) {
            StageDriver.startStage(level, 0, Difficulty.Normal);
            HeadlessGame.frames(400);
            String state = HeadlessGame.onRenderThread(() -> {
                if (!(GBJamGame.getInstance().getScreen() instanceof GameplayScreen)) {
                    return "screen " + GBJamGame.getInstance().getScreen().getClass().getSimpleName();
                }
                GameplayScreen gs = (GameplayScreen) GBJamGame.getInstance().getScreen();
                if (gs.getGbManager().findPlayer() == null) return "no player";
                if (gs.getGbManager().getLoadedWorldData().getId() != LevelData.getLevelData(level).getWorldDataToLoad(0).getId()) {
                    return "world of the level not loaded";
                }
                return "";
            });
            if (!StageDriver.fatal.isEmpty() || !state.isEmpty()) wrong.add("level " + level + ": " + state + " " + StageDriver.fatal);
        }
        assertEquals(List.of(), wrong);
    }

    @Test
    @Order(3)
    void everyBossCheckpointStartsTheBossFightOnceTheDialogueIsRead() {
        List<String> wrong = new ArrayList<>();
        for (int level = 1; level <= 10; level++) {
            List<Integer> boss = MinibossStoryTest.segments(level, StageSegment.Type.BOSS);
            int section = boss.get(boss.size() - 1);
            GameplayScreen gs = StageDriver.startStage(level, section, Difficulty.Normal);
            // A boss with lines sends TRUE_INIT_BOSS_SEQUENCE only from the dialogue's callback,
            // so Accept is pressed to read them.
            boolean fight = gs != null && StageDriver.awaitEvent(Event.TRUE_INIT_BOSS_SEQUENCE, 2400, true);
            String problem = fight ? "" : " fight never began";
            GameplayScreen now = StageDriver.gameplay();
            boolean bossThere = now != null && StageDriver.fatal.isEmpty() && HeadlessGame.onRenderThread(() -> {
                for (Object e : now.getGbManager().getEntities()) if (e instanceof Boss) return true;
                return false;
            });
            if (!bossThere) problem += " no boss";
            if (now != null && StageDriver.fatal.isEmpty()) problem += MinibossStoryTest.worldProblem(now, level, section);
            if (!problem.isEmpty() || !StageDriver.fatal.isEmpty()) {
                wrong.add("level " + level + " cp" + section + ":" + problem + " " + StageDriver.fatal);
            }
            if (!StageDriver.fatal.isEmpty()) break; // the crash screen ends the game
        }
        assertEquals(List.of(), wrong);
    }

    @Test
    @Order(4)
    void theElectricFloorsTrainsElevatorsAndRobotOfLevels7And9PlayThrough() {
        // Level 7's disco floors go electric; level 9's last train leaves, the elevator rides to the
        // office and on to the arena, and both phases of the boss are beaten.
        String wrong = playOn(7, 4, 5, 3000, false);
        if (StageDriver.fatal.isEmpty()) wrong += playOn(9, 14, 16, 12000, false); // a crash ends the game
        assertEquals("", wrong);
    }

    @Test
    @Order(5)
    void aTrainInterludeEndsOnceWhatItsCratesReleasedIsShot() {
        // Level 9's second train: its crates are left alone, so they open, and only what comes out is shot.
        assertEquals("", playOn(9, 5, 6, 6000, true));
    }

    @Test
    @Order(6)
    void level2sBossStaysInItsArenaBeforeAndAfterItCutsTheWalls() {
        GameplayScreen gs = startLevel2sBossFight();
        // Its patterns run while the player outlasts them; only under a wall, where it digs in and
        // comes back up 54 deep, may it stand beyond one.
        float farthest = 0;
        for (int f = 0; f < 4000 && StageDriver.fatal.isEmpty(); f += 5) {
            farthest = Math.max(farthest, HeadlessGame.onRenderThread(() -> {
                Player pl = gs.getGbManager().findPlayer();
                if (pl != null) pl.setHealth(pl.getMaxHealth());
                WorldBounds b = gs.getGbManager().getWorldBounds();
                for (Object e : gs.getGbManager().getEntities()) {
                    if (e instanceof Boss) {
                        Vector2 c = ((BaseThingy) e).getCenter();
                        return Math.max(Math.max(c.x - b.getRightBorder(), b.getLeftBorder() - c.x), Math.max(c.y - b.getTopBorder(), b.getBottomBorder() - c.y));
                    }
                }
                return 0f;
            }));
            HeadlessGame.frames(5);
        }
        assertEquals(List.of(), StageDriver.fatal);
        assertTrue(farthest <= 55, "the boss left the arena by " + farthest);
    }

    @Test
    @Order(7)
    void onceLevel2sBossCutTheWallsADashIntoACornerHoleEndsOnAWall() {
        GameplayScreen gs = startLevel2sBossFight();
        Array<MapSurface> walls = HeadlessGame.onRenderThread(() -> gs.getGbManager().getWorldBounds().getSurfaces());
        for (int f = 0; f < 6000 && ((LineSurface) walls.get(0)).getSurfaceAnchor().x < -50; f += 30) {
            HeadlessGame.onRenderThread(() -> {
                Player pl = gs.getGbManager().findPlayer();
                pl.setHealth(pl.getMaxHealth());
                return null;
            });
            HeadlessGame.frames(30);
        }
        assertTrue(((LineSurface) walls.get(0)).getSurfaceAnchor().x > -50, "the boss never cut the walls");
        // From a side wall the player dashes across the arena at each corner hole, as aimed there
        // with the mouse.
        List<String> lost = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            float sx = i % 2 == 0 ? 1 : -1, sy = i < 2 ? 1 : -1;
            HeadlessGame.onRenderThread(() -> {
                Player pl = gs.getGbManager().findPlayer();
                pl.setHealth(pl.getMaxHealth());
                pl.setCenter(-57 * sx, -20 * sy);
                pl.attachToSurface(gs.getGbManager(), walls.get(sx > 0 ? 2 : 3));
                pl.startDash(gs.getGbManager(), new Vector2(109 * sx, 72 * sy));
                return null;
            });
            HeadlessGame.frames(40);
            Vector2 c = HeadlessGame.onRenderThread(() -> gs.getGbManager().findPlayer().getCenter());
            if (Math.max(Math.abs(c.x), Math.abs(c.y)) > 60) lost.add("towards " + 52 * sx + "," + 52 * sy + " to " + c);
        }
        assertEquals(List.of(), lost);
    }

    @Test
    @Order(8)
    void level7sFusesWalkRoundTheCornersOfItsHexagonAndItsWavesSpawnInsideIt() {
        GameplayScreen gs = StageDriver.startStage(7, 0, Difficulty.Normal);
        HeadlessGame.frames(60);
        // Mid top wall, far from the player on the floor: either way it meets a corner in 80 ticks.
        Fuse fuse = HeadlessGame.onRenderThread(() -> {
            Fuse f = new Fuse();
            f.setCenter(0, 50);
            gs.getGbManager().spawnEntity(f);
            return f;
        });
        HeadlessGame.frames(200);
        float inside = HeadlessGame.onRenderThread(() -> {
            float min = Float.MAX_VALUE;
            for (MapSurface w : gs.getGbManager().getWorldBounds().getSurfaces()) min = Math.min(min, w.distFromSurface(fuse.getCenter()));
            return min;
        });
        assertTrue(fuse.isAlive() && inside > 3, "the fuse walked off to " + fuse.getCenter());
        // A wave's foes come in the hexagon, not in the corners of its bounding box.
        float nearest = HeadlessGame.onRenderThread(() -> {
            float min = Float.MAX_VALUE;
            for (int i = 0; i < 200; i++) {
                Vector2 p = new Vector2();
                SimpleWave.randomDisplace(gs.getGbManager(), p, 0);
                for (MapSurface w : gs.getGbManager().getWorldBounds().getSurfaces()) min = Math.min(min, w.distFromSurface(p));
            }
            return min;
        });
        assertTrue(nearest > 0, "a spawn " + nearest + " inside a wall");
    }

    @Test
    @Order(9)
    void aSpikeSlimeThatJumpsOffLevel10sPlanetComesBackAndLands() {
        GameplayScreen gs = StageDriver.startStage(10, 1, Difficulty.Normal);
        // On the planet under the player, so it jumps off at once along the player's bearing.
        SpikeSlime slime = HeadlessGame.onRenderThread(() -> {
            SpikeSlime s = new SpikeSlime(false);
            s.setCenter(gs.getGbManager().findPlayer().getCenter().setLength(30));
            gs.getGbManager().spawnEntity(s);
            return s;
        });
        float farthest = 0;
        boolean flew = false, landed = false;
        for (int f = 0; f < 150; f += 2) {
            HeadlessGame.frames(2);
            farthest = Math.max(farthest, HeadlessGame.onRenderThread(() -> slime.getCenter().len()));
            boolean on = HeadlessGame.onRenderThread(slime::isOnSurface);
            landed |= flew && on;
            flew |= !on;
        }
        assertTrue(flew && landed && farthest < 97, "flew " + flew + ", landed " + landed + ", as far as " + farthest);
    }

    @Test
    @Order(10)
    void onHardTheSmokersHandsCoverTheGrillWallThatIsNotFiring() {
        List<Integer> boss = MinibossStoryTest.segments(3, StageSegment.Type.BOSS);
        GameplayScreen gs = StageDriver.startStage(3, boss.get(boss.size() - 1), Difficulty.Hard);
        StageDriver.awaitEvent(Event.TRUE_INIT_BOSS_SEQUENCE, 2400, true);
        // Three walls fire, then the hands attack covers a wall: each time it is the fourth.
        String missed = HeadlessGame.onRenderThread(() -> {
            HellCooker cooker = HellCooker.spawnHellCookerInstance(gs.getGbManager());
            cooker.stopFSMPattern();
            for (int round = 0; round < 8; round++) {
                for (int wall = 0; wall < 4; wall++) for (HellGrill g : cooker.getGrillsOfWall(wall)) g.coolDown();
                for (int wall = 0; wall < 4; wall++) if (wall != round % 4) for (HellGrill g : cooker.getGrillsOfWall(wall)) g.trigger();
                cooker.coverHalfSide();
                boolean covered = false;
                for (HellGrill g : cooker.getGrillsOfWall(round % 4)) covered |= g.isAttacking();
                if (!covered) return "round " + round + ": wall " + round % 4 + " stayed free";
            }
            return "";
        });
        assertEquals(List.of(), StageDriver.fatal);
        assertEquals("", missed);
    }

    /** Level 2 from its boss checkpoint, with the dialogue read until the fight starts. */
    private static GameplayScreen startLevel2sBossFight() {
        List<Integer> boss = MinibossStoryTest.segments(2, StageSegment.Type.BOSS);
        GameplayScreen gs = StageDriver.startStage(2, boss.get(boss.size() - 1), Difficulty.Normal);
        StageDriver.awaitEvent(Event.TRUE_INIT_BOSS_SEQUENCE, 2400, true);
        return gs;
    }

    /**
     * Plays on from the section as a player who isn't hurt and wears every enemy down (or, with
     * onlyCargo, shoots only what a train's crates released into the arena), reading the dialogue
     * and walking right while an elevator waits, until the stage passes the target section.
     */
    private static String playOn(int level, int section, int target, int maxFrames, boolean onlyCargo) {
        StageDriver.startStage(level, section, Difficulty.Normal);
        int reached = level * 100 + section;
        for (int f = 0; f < maxFrames && reached < level * 100 + target && StageDriver.fatal.isEmpty(); f += 20) {
            boolean elevator = HeadlessGame.onRenderThread(() -> {
                if (!(GBJamGame.getInstance().getScreen() instanceof GameplayScreen)) return false;
                GameplayScreen gs = (GameplayScreen) GBJamGame.getInstance().getScreen();
                Player pl = gs.getGbManager().findPlayer();
                if (pl != null) {
                    pl.setHealth(pl.getMaxHealth());
                    WorldBounds b = gs.getGbManager().getWorldBounds();
                    for (Object e : gs.getGbManager().getEntities()) {
                        if (onlyCargo && e instanceof TransportTrain) {
                            for (BaseThingy t : ((TransportTrain) e).getStuffSpawned()) {
                                if (t.isAlive() && t.getX() > b.getLeftBorder() && t.getX() < b.getRightBorder() && t.getY() > b.getBottomBorder() && t.getY() < b.getTopBorder()) {
                                    Bullet shot = Bullet.createBullet(Bullet.BulletType.PLAYER, pl);
                                    shot.setCenter(t.getCenter());
                                    gs.getGbManager().spawnEntity(shot);
                                }
                            }
                        } else if (!onlyCargo && e instanceof BaseThingy && e != pl && ((BaseThingy) e).isAlive() && ((BaseThingy) e).getTeam() != pl.getTeam()) {
                            ((BaseThingy) e).damage(gs.getGbManager(), pl, 4);
                        }
                    }
                }
                return gs.getLevelLibrarian().getCurrentScenario() instanceof ElevatorScenario;
            });
            StageDriver.press(Input.Keys.ENTER);
            if (elevator) HeadlessGame.strokeKeys(12, 2, Input.Keys.D); else HeadlessGame.frames(14);
            reached = HeadlessGame.onRenderThread(() -> GBJamGame.gameSave.gameProfile.current.level * 100 + GBJamGame.gameSave.gameProfile.current.section);
        }
        return reached >= level * 100 + target && StageDriver.fatal.isEmpty() ? "" : "level " + level + " stopped at " + reached + " " + StageDriver.fatal + "; ";
    }
}

/*
 * Plays stages end to end in the headless game: moving, dashing and shooting, dying and retrying,
 * clearing a whole stage to its summary and save, and the training lessons. Each test starts a
 * stage with StageDriver.startStage, which resets StageDriver.events and attaches a listener to
 * the new manager, then drives play with held or pressed keys or by acting on entities from the
 * render thread. Results are read from the player, from GameProfile, from the recorded events and,
 * once, from the profile's JSON file on disk. Tests that switch the current mapping profile to
 * keyboard aiming set those flags back to true afterwards, since the mapping profile outlives the
 * test.
 */
package com.aa.gbjam5.logic;

import com.aa.gbjam5.GBJamGame;
import com.aa.gbjam5.HeadlessGame;
import com.aa.gbjam5.dal.data.Difficulty;
import com.aa.gbjam5.dal.data.GameProfile;
import com.aa.gbjam5.dal.data.WeaponType;
import com.aa.gbjam5.dal.data.input.MappingProfile;
import com.aa.gbjam5.logic.WorldBounds;
import com.aa.gbjam5.logic.message.Event;
import com.aa.gbjam5.logic.object.BaseThingy;
import com.aa.gbjam5.logic.object.Player;
import com.aa.gbjam5.logic.object.attack.Bullet;
import com.aa.gbjam5.logic.object.pickup.CheckpointDrone;
import com.aa.gbjam5.logic.object.pickup.GenericPickup;
import com.aa.gbjam5.logic.object.training.Target;
import com.aa.gbjam5.logic.object.training.Waypoint;
import com.aa.gbjam5.logic.object.weapon.WeaponPickup;
import com.aa.gbjam5.logic.object.boss.Boss;
import com.aa.gbjam5.ui.CrazyRotatyScreen;
import com.aa.gbjam5.ui.GameplayScreen;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.math.Vector2;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.io.File;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

/**
 * Entering and playing a stage, dying and retrying, beating the boss and
 * saving the completion, driven through the running game.
 */
public class StagePlayTest {

    @BeforeAll
    static void boot() {
        StageDriver.boot();
    }

    /**
     * Returns the first alive BaseThingy whose class lives in a package ending in
     * "logic.object.enemy", scanning the manager's entities on the render thread; null when there
     * is none yet, which the caller retries.
     */
    static BaseThingy firstEnemy(GameplayScreen gs) {
        return HeadlessGame.onRenderThread(() -> {
            for (Object e : gs.getGbManager().getEntities()) {
                if (e instanceof BaseThingy && ((BaseThingy) e).isAlive()
                        && e.getClass().getPackageName().endsWith("logic.object.enemy")) return (BaseThingy) e;
            }
            return null;
        });
    }

    @Test
    void playerRunsDashesAndShootsWithTheDefaultKeys() {
        GameplayScreen gs = StageDriver.startStage(2, 0, Difficulty.Normal);
        // Waits up to 900 frames, checked every 30, for CHECKPOINT_REACHED without pressing
        // Accept.
        assertTrue(StageDriver.awaitEvent(Event.CHECKPOINT_REACHED, 900, false));
        Player player = HeadlessGame.onRenderThread(() -> gs.getGbManager().findPlayer());
        Vector2 before = HeadlessGame.onRenderThread(() -> player.getCenter().cpy());
        HeadlessGame.hold(Input.Keys.D, 40);
        Vector2 after = HeadlessGame.onRenderThread(() -> player.getCenter().cpy());
        // Movement counts only when 40 frames of D shift the centre by more than 5 units.
        assertTrue(before.dst(after) > 5, "D did not move the player: " + before + " -> " + after);

        // Zeroing the counter first makes one Space press read as exactly 1, whatever dashes
        // happened before.
        HeadlessGame.onRenderThread(() -> GBJamGame.gameSave.gameProfile.current.dashes = 0);
        HeadlessGame.press(Input.Keys.SPACE);
        HeadlessGame.frames(30);
        assertEquals(1, (int) HeadlessGame.onRenderThread(() -> GBJamGame.gameSave.gameProfile.current.dashes), "Space did not dash");

        boolean shot = false;
        // Up to 8 holds of 8 frames (64 frames) of Left Ctrl, stopping at the first bullet on the
        // player's team.
        for (int i = 0; i < 8 && !shot; i++) {
            HeadlessGame.hold(Input.Keys.CONTROL_LEFT, 8);
            shot = HeadlessGame.onRenderThread(() -> {
                for (Object e : gs.getGbManager().getEntities()) {
                    if (e instanceof Bullet && ((Bullet) e).getTeam() == player.getTeam()) return true;
                }
                return false;
            });
        }
        assertTrue(shot, "Left Ctrl fired no bullet");
    }

    @Test
    void aMachineGunShotKeepsItsAimedDirectionPastItsDelayAndHits() {
        GameplayScreen gs = StageDriver.startStage(1, 0, Difficulty.Normal);
        assertTrue(StageDriver.awaitEvent(Event.CHECKPOINT_REACHED, 900, false));
        // A target 70 px above the player on the floor, where a shot with no aim flies.
        Target target = HeadlessGame.onRenderThread(() -> {
            Player pl = gs.getGbManager().findPlayer();
            Target t = new Target();
            // The target sits 70 units along the player's up vector from its centre.
            t.setCenter(pl.getCenter().mulAdd(pl.upVector(), 70));
            gs.getGbManager().spawnEntity(t);
            return t;
        });
        // Aimed with the keyboard, as after choosing it at input setup.
        MappingProfile mapping = HeadlessGame.onRenderThread(() -> GBJamGame.gameSave.gameSettings.getCurrentMappingProfile());
        // Both aiming and dashing are switched off the mouse for the hold; afterwards they are set
        // back to true, not to earlier values.
        mapping.mouseControlled = mapping.dashToMouse = false;
        HeadlessGame.hold(Input.Keys.CONTROL_LEFT, 90);
        // 30 more frames let shots still in flight reach the target before its health is read.
        HeadlessGame.frames(30);
        mapping.mouseControlled = mapping.dashToMouse = true;
        assertTrue(HeadlessGame.onRenderThread(() -> target.getHealth() < target.getMaxHealth()), "the shots missed the target");
    }

    @Test
    void aLongRestBanksNoBurstOfMachineGunShots() {
        // The training's aiming lesson, with no foes about, the player holding the machine gun.
        GameplayScreen gs = StageDriver.startStage(0, 5, Difficulty.Normal);
        HeadlessGame.onRenderThread(() -> {
            // The machine gun is equipped directly and mouse aiming turned off before the rest
            // begins.
            gs.getGbManager().findPlayer().changeWeapon(gs.getGbManager(), WeaponType.MACHINE.createWeaponInstance());
            GBJamGame.gameSave.gameSettings.getCurrentMappingProfile().mouseControlled = false;
            return null;
        });
        // 600 idle frames form the long rest before firing.
        HeadlessGame.frames(600);
        // Counting AMMO_USE events before the hold leaves only shots fired during these 60 frames.
        long before = StageDriver.events.stream().filter(e -> e == Event.AMMO_USE).count();
        HeadlessGame.hold(Input.Keys.CONTROL_LEFT, 60);
        GBJamGame.gameSave.gameSettings.getCurrentMappingProfile().mouseControlled = true;
        long shots = StageDriver.events.stream().filter(e -> e == Event.AMMO_USE).count() - before;
        // Held without a rest first, the gun fires about one shot every 6 frames.
        assertTrue(shots > 0 && shots <= 13, shots + " shots in 60 frames");
    }

    @Test
    void resumingMidStageKeepsTheCheckpointAndArmsTheStageWeapon() {
        GameplayScreen gs = StageDriver.startStage(2, 3, Difficulty.Normal);
        // After 300 frames the profile must hold the checkpoint for level 2, section 3.
        HeadlessGame.frames(300);
        GameProfile p = HeadlessGame.onRenderThread(() -> GBJamGame.gameSave.gameProfile);
        assertEquals(2, p.lastCheckpoint.level);
        assertEquals(3, p.lastCheckpoint.section);
        // assertNotSame requires current and lastCheckpoint to be distinct objects, so play cannot
        // alter the saved checkpoint.
        assertNotSame(p.current, p.lastCheckpoint, "checkpoint must be a snapshot");
        // The section must unlock a weapon, and contains with true compares by identity, which
        // suits the enum constant.
        WeaponType stageWeapon = WeaponType.getWeaponUnlockedAtSection(2, 3);
        assertNotNull(stageWeapon);
        assertTrue(p.current.loadout.contains(stageWeapon, true), "loadout " + p.current.loadout);
        assertNotNull(HeadlessGame.onRenderThread(() -> gs.getGbManager().findPlayer().getWeapon()), "player unarmed");
    }

    @Test
    void dyingThenPressingAKeyRestartsAtTheLastCheckpoint() {
        GameplayScreen gs = StageDriver.startStage(1, 2, Difficulty.Normal);
        HeadlessGame.frames(200);
        BaseThingy enemy = null;
        // Up to 40 polls, 30 frames apart, for a living enemy to credit the damage to.
        for (int i = 0; i < 40 && enemy == null; i++) {
            HeadlessGame.frames(30);
            enemy = firstEnemy(gs);
        }
        assertNotNull(enemy, "nothing to get hurt by");
        BaseThingy killer = enemy;
        // Up to 60 rounds of 5 damage from that enemy, 10 frames apart, stopping once findPlayer
        // returns null.
        for (int i = 0; i < 60 && HeadlessGame.onRenderThread(() -> gs.getGbManager().findPlayer() != null); i++) {
            HeadlessGame.onRenderThread(() -> {
                Player pl = gs.getGbManager().findPlayer();
                if (pl != null) pl.damage(gs.getGbManager(), killer, 5);
                return null;
            });
            HeadlessGame.frames(10);
        }
        // 120 more frames let the restart delay run out.
        HeadlessGame.frames(120);
        assertTrue(HeadlessGame.onRenderThread(() -> gs.getGbManager().playerDeadAndRestartDelayOver()), "player did not die");
        // The same screen must still be showing: death alone does not restart the stage, only a
        // key press does.
        assertSame(gs, StageDriver.gameplay(), "the stage must wait for the player after death");
        HeadlessGame.press(Input.Keys.SPACE);
        GameplayScreen retry = StageDriver.awaitGameplay(false, gs);
        assertNotNull(retry, "no restart");
        GameProfile p = HeadlessGame.onRenderThread(() -> GBJamGame.gameSave.gameProfile);
        assertEquals(1, p.current.level);
        assertEquals(2, p.current.section);
        // A fresh game plus one death gives deaths of 1.
        assertEquals(1, p.current.deaths);
        assertNotNull(retry);
    }

    @Test
    void aStagePlayedFromItsStartEndsInItsSummaryWithItsTimeSavedThenTheHub() {
        GameplayScreen first = StageDriver.startStage(1, 0, Difficulty.Normal);
        assertNotNull(first, "no gameplay " + StageDriver.fatal);
        // The player outlasts everything and wears down whatever fights, as a player would: shields
        // popped, the boss stunned when it can be, the bird's feathers collected.
        for (int i = 0; i < 600 && !StageDriver.events.contains(Event.SHOW_STAGE_SUMMARY) && StageDriver.fatal.isEmpty(); i++) {
            boolean pickNow = i % 3 == 0; // one pickup every third round, as a player walks to each
            HeadlessGame.onRenderThread(() -> {
                Object screen = GBJamGame.getInstance().getScreen();
                GameplayScreen gs = screen instanceof GameplayScreen ? (GameplayScreen) screen : null;
                Player pl = gs == null ? null : gs.getGbManager().findPlayer();
                if (pl == null) return null;
                // Health goes back to 5 every round so the player cannot die.
                pl.setHealth(5);
                // On rounds where pickNow is false, picked starts true and no pickup moves;
                // otherwise only the first alive pickup is moved onto the player.
                boolean picked = !pickNow;
                for (Object o : gs.getGbManager().getEntities()) {
                    BaseThingy e = o instanceof BaseThingy ? (BaseThingy) o : null;
                    if (e instanceof GenericPickup && e.isAlive() && !picked) {
                        e.setCenter(pl.getCenter());
                        picked = true;
                    }
                    // Skips non-BaseThingy entries, the player's team and dead entities.
                    if (e == null || e.getTeam() == pl.getTeam() || !e.isAlive()) continue;
                    // An armour shield is destroyed first so the 30 damage reaches the entity.
                    if (e.getShield().isArmor()) e.getShield().destroy(gs.getGbManager(), pl);
                    e.damage(gs.getGbManager(), pl, 30);
                    if (e instanceof Boss && e.isStunAble()) e.handleStunning(gs.getGbManager(), pl, 1, pl);
                }
                return null;
            });
            // With maxFrames 1 this runs a single step: check for the event, press Enter, run 24
            // frames.
            StageDriver.awaitEvent(Event.SHOW_STAGE_SUMMARY, 1, true);
        }
        assertTrue(StageDriver.events.contains(Event.SHOW_STAGE_SUMMARY), "no stage summary " + StageDriver.fatal);
        int left = HeadlessGame.onRenderThread(() -> {
            int alive = 0;
            // Counts alive pickups on the screen current when the summary showed; any left means
            // the summary came too early.
            for (Object o : ((GameplayScreen) GBJamGame.getInstance().getScreen()).getGbManager().getEntities()) if (o instanceof GenericPickup && ((GenericPickup) o).isAlive()) alive++;
            return alive;
        });
        assertEquals(0, left, "the summary showed with feathers left to collect");
        HeadlessGame.frames(300);
        assertEquals(List.of(), StageDriver.fatal, "the summary crashed");
        GameProfile p = HeadlessGame.onRenderThread(() -> GBJamGame.gameSave.gameProfile);
        assertTrue(p.hasStageBeenBeaten(1), "completion not recorded");
        // The profile must report 70 as the highest checkpoint reached in level 1.
        assertEquals(70, p.highestCheckpointReached(1));
        assertTrue(p.arsenal.contains(WeaponType.MACHINE, true), "loadout not made permanent: " + p.arsenal);
        float time = p.current.realTime;
        // 60 * 60 = 3600 ticks is the lower bound for a whole stage.
        assertTrue(time > 60 * 60, "a whole stage took " + time + " ticks");
        // ... and written to the profile's save file with the time it took.
        JsonValue saved = new JsonReader().parse(new FileHandle(new File(System.getProperty("gbjam5.saveDir"), "profile_stage.json")));
        // Reads only the first entry of levelRecords, which must be level 1 with the same realTime
        // as the profile.
        JsonValue record = saved.get("levelRecords").child();
        assertEquals(1, record.getInt("level"));
        assertEquals(time, record.getFloat("realTime"), "the record keeps the time the summary shows");
        boolean hub = false;
        // Presses Enter up to 80 times, 20 frames apart, until the stage-select screen shows.
        for (int i = 0; i < 80 && !hub && StageDriver.fatal.isEmpty(); i++) {
            StageDriver.press(Input.Keys.ENTER);
            HeadlessGame.frames(20);
            hub = HeadlessGame.screen() instanceof CrazyRotatyScreen;
        }
        assertTrue(hub, "not back at stage select: " + HeadlessGame.screen() + " " + StageDriver.fatal);
    }

    /** Moves the lesson's words on until it has spawned the given number of things of the type; their centres. */
    static List<Vector2> lessonThings(GameplayScreen gs, Class<?> type, int count) {
        // Starts empty so the loop runs at least once; if the count is never reached, the last
        // smaller list is returned for the caller's assertion to report.
        List<Vector2> found = List.of();
        for (int i = 0; i < 60 && found.size() < count; i++) {
            StageDriver.press(Input.Keys.ENTER);
            HeadlessGame.frames(24);
            found = HeadlessGame.onRenderThread(() -> {
                List<Vector2> centres = new java.util.ArrayList<>();
                for (Object e : gs.getGbManager().getEntities()) if (type.isInstance(e)) centres.add(((BaseThingy) e).getCenter());
                return centres;
            });
        }
        return found;
    }

    @Test
    void theTrainingsTargetsLieInTheArenaAndItsDroneCarriesAWeapon() {
        GameplayScreen dash = StageDriver.startStage(0, 1, Difficulty.Normal);
        // The dash lesson must spawn five waypoints.
        List<Vector2> targets = lessonThings(dash, Waypoint.class, 5);
        assertEquals(5, targets.size(), "the dash lesson's targets " + targets);
        WorldBounds b = HeadlessGame.onRenderThread(() -> dash.getGbManager().getWorldBounds());
        for (Vector2 v : targets) {
            // Each waypoint must lie strictly inside all four borders.
            assertTrue(v.x > b.getLeftBorder() && v.x < b.getRightBorder() && v.y > b.getBottomBorder() && v.y < b.getTopBorder(), "a target outside the arena: " + targets);
        }
        // So do the aiming lesson's two lines of dummies.
        List<Vector2> dummies = lessonThings(StageDriver.startStage(0, 5, Difficulty.Normal), Target.class, 10);
        assertEquals(10, dummies.size(), "the aiming lesson's dummies " + dummies);
        for (Vector2 v : dummies) {
            // Only y is checked, with a margin of 4 units from the top and bottom borders.
            assertTrue(v.y > b.getBottomBorder() + 4 && v.y < b.getTopBorder() - 4, "a dummy beyond the walls: " + dummies);
        }
        // The combat lesson: the drone opens for any hit and offers a weapon to the unarmed player.
        GameplayScreen combat = StageDriver.startStage(0, 3, Difficulty.Normal);
        boolean weapon = false;
        for (int i = 0; i < 60 && !weapon; i++) {
            StageDriver.press(Input.Keys.ENTER);
            HeadlessGame.frames(24);
            weapon = HeadlessGame.onRenderThread(() -> {
                for (Object e : combat.getGbManager().getEntities()) {
                    // Each round every drone takes 1 damage from the player, and the loop ends
                    // once a WeaponPickup exists.
                    if (e instanceof CheckpointDrone) ((CheckpointDrone) e).damage(combat.getGbManager(), combat.getGbManager().findPlayer(), 1);
                    if (e instanceof WeaponPickup) return true;
                }
                return false;
            });
        }
        assertTrue(weapon, "the drone offered no weapon");
    }

    @Test
    void theTrainingsRicochetPartEndsOnceTheDashingPlayerTouchedEachTarget() {
        GameplayScreen gs = StageDriver.startStage(0, 2, Difficulty.Normal);
        // The part starts after the handler's words: its walls turn bouncy.
        for (int i = 0; i < 40 && !HeadlessGame.onRenderThread(() -> gs.getGbManager().getWorldBounds().getSurfaces().first().isBouncy()); i++) {
            StageDriver.press(Input.Keys.ENTER);
            HeadlessGame.frames(24);
        }
        // Dashes only, aimed with the direction keys as after choosing the keyboard at input
        // setup, each held until time stands still: up through the middle two, then off the side
        // walls past the outer two.
        HeadlessGame.onRenderThread(() -> GBJamGame.gameSave.gameSettings.getCurrentMappingProfile().dashToMouse = false);
        // Dash directions cycle W, A, A, D, indexed by i % 4.
        int[] aims = {Input.Keys.W, Input.Keys.A, Input.Keys.A, Input.Keys.D};
        // Up to 8 dashes, stopping as soon as the last checkpoint's section reaches 3, which marks
        // the part as done.
        for (int i = 0; i < 8 && HeadlessGame.onRenderThread(() -> GBJamGame.gameSave.gameProfile.lastCheckpoint.section) < 3; i++) {
            HeadlessGame.strokeKeys(120, 60, aims[i % aims.length], Input.Keys.SPACE);
        }
        HeadlessGame.onRenderThread(() -> GBJamGame.gameSave.gameSettings.getCurrentMappingProfile().dashToMouse = true);
        assertEquals(3, (int) HeadlessGame.onRenderThread(() -> GBJamGame.gameSave.gameProfile.lastCheckpoint.section), "the part did not end");
    }
}

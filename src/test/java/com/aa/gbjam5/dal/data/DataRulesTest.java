/*
 * Tests the option enums and the profile and settings rules that the menus and stage select depend
 * on, without booting an application. The tests cover the Crazy and Difficulty cycles, unlock
 * bookkeeping in GameSettings, stage unlocking and best records in GameProfile, and how
 * checkpoints resume. Each test builds its own GameProfile with initForNewGame, so the tests share
 * no state. Finished runs are simulated by adding CheckpointData built by the record helper
 * straight to levelRecords.
 */
package com.aa.gbjam5.dal.data;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

/**
 * Rules of the options and the profile the menus and the stage select rest on: camera option
 * cycling, difficulty cycling and unlocking, which stages are open, and checkpoint resumes.
 */
class DataRulesTest {

    /**
     * Fills only the fields the stage and record rules read (level, startFromSection, realTime,
     * deaths); every other field keeps its default.
     */
    private static CheckpointData record(int level, int startFromSection, float realTime, int deaths) {
        CheckpointData r = new CheckpointData();
        r.level = level;
        r.startFromSection = startFromSection;
        r.realTime = realTime;
        r.deaths = deaths;
        return r;
    }

    @Test
    void cameraOptionAndDifficultyCycles() {
        // The camera option cycles ABSOLUTELY -> NO -> YES -> INSTANT and round; left goes back.
        assertEquals(Crazy.NO, Crazy.ABSOLUTELY.next());
        assertEquals(Crazy.YES, Crazy.NO.next());
        assertEquals(Crazy.INSTANT, Crazy.YES.next());
        assertEquals(Crazy.ABSOLUTELY, Crazy.INSTANT.next());
        assertEquals(Crazy.INSTANT, Crazy.ABSOLUTELY.prev());
        assertEquals(Crazy.NO, Crazy.YES.prev());
        // PROBABLY is outside the four-value cycle, so next treats it as ABSOLUTELY and returns
        // NO.
        assertEquals(Crazy.NO, Crazy.PROBABLY.next(), "values outside the cycle count as its first entry");
        assertEquals(" (3)", Crazy.YES.getPostfix());

        assertEquals(Difficulty.Hard, Difficulty.Normal.cycleDifficulty());
        assertEquals(Difficulty.Insane, Difficulty.Hard.cycleDifficulty());
        // Cycling wraps from Insane back to Normal, but unlocking stops there: Insane unlocks
        // nothing.
        assertEquals(Difficulty.Normal, Difficulty.Insane.cycleDifficulty());
        assertEquals(Difficulty.Hard, Difficulty.Normal.difficultyUnlockedByBeatingThis());
        assertNull(Difficulty.Insane.difficultyUnlockedByBeatingThis());
        assertTrue(Difficulty.Normal.isLowerOrEquals(Difficulty.Hard));
        assertFalse(Difficulty.Insane.isLowerOrEquals(Difficulty.Hard));
        assertTrue(Difficulty.Hard.isHigherOrEquals(Difficulty.Hard));

        // Beating a mode is remembered once and announces the next difficulty.
        GameSettings settings = new GameSettings();
        GameProfile profile = new GameProfile();
        profile.initForNewGame(Difficulty.Normal);
        assertFalse(settings.hardModeUnlocked());
        settings.currentModeCompleted(profile);
        settings.currentModeCompleted(profile);
        assertTrue(settings.hardModeUnlocked());
        assertEquals(1, settings.unlockNotifsToShow.size);
        // The same profile is reused as a Hard run; the notice count must stay at 1.
        profile.difficulty = Difficulty.Hard;
        settings.currentModeCompleted(profile);
        assertEquals(1, settings.unlockNotifsToShow.size, "beating Hard announces nothing: Insane is not unlockable");
    }

    @Test
    void stagesOpenAlongTheGraphAndByDifficulty() {
        GameProfile normal = new GameProfile();
        normal.initForNewGame(Difficulty.Normal);
        assertTrue(normal.isStageUnlocked(1));
        assertFalse(normal.isStageUnlocked(2));
        assertFalse(normal.isStageUnlocked(8));
        assertTrue(normal.shouldRevealStage(1));
        normal.setStageAsRevealed(1);
        assertFalse(normal.shouldRevealStage(1));

        // One stage 1 record, even one started from section 3, opens stages 2, 6, 8 and bonus
        // stage 1001 but not 3 or 9, so unlocks follow a graph rather than numeric order.
        normal.levelRecords.add(record(1, 3, 100, 0)); // any start section counts as beaten
        assertTrue(normal.isStageUnlocked(2));
        assertTrue(normal.isStageUnlocked(8));
        assertTrue(normal.isStageUnlocked(6));
        assertFalse(normal.isStageUnlocked(3));
        assertFalse(normal.isStageUnlocked(9));
        assertTrue(normal.isStageUnlocked(1001));

        GameProfile hard = new GameProfile();
        hard.initForNewGame(Difficulty.Hard);
        // On Hard, stages 1 to 8 are open from the start; records for 1 to 7 are added inside the
        // loop, so stage 8 is checked before its own record exists.
        for (int stage = 1; stage <= 8; stage++) {
            assertTrue(hard.isStageUnlocked(stage), "stage " + stage + " is open on Hard");
            if (stage < 8) hard.levelRecords.add(record(stage, 0, 100, 0));
        }
        assertFalse(hard.isStageUnlocked(9), "stage 9 needs all of 1 to 8 beaten");
        // With stage 8 now beaten, stage 9 opens, and stage 10 waits for a stage 9 record.
        hard.levelRecords.add(record(8, 0, 100, 0));
        assertTrue(hard.isStageUnlocked(9));
        assertFalse(hard.isStageUnlocked(10));
        hard.levelRecords.add(record(9, 0, 100, 0));
        assertTrue(hard.isStageUnlocked(10));

        // Best records count only runs from section 0; a tie keeps the earlier one.
        CheckpointData first = record(11, 0, 50, 2);
        CheckpointData tie = record(11, 0, 50, 2);
        hard.levelRecords.add(record(11, 5, 10, 0));
        hard.levelRecords.add(first);
        hard.levelRecords.add(tie);
        hard.levelRecords.add(record(11, 0, 70, 1));
        // assertSame requires the earlier of the tied records, so an equal later time must not
        // replace the best; fewest retries picks the 70 s run with 1 death.
        assertSame(first, hard.getBestLevelFinishTime(11));
        assertEquals(1, hard.getFewestLevelRetries(11).deaths);
        // A stage with no records has no best time, so the result is null.
        assertNull(hard.getBestLevelFinishTime(12));
    }

    @Test
    void checkpointsResumeRestartAndArm() {
        GameProfile profile = new GameProfile();
        profile.initForNewGame(Difficulty.Normal);
        // Stage 0 starts with weapon NONE, and stage 2 with an empty loadout gets MACHINE and 5
        // health.
        profile.initForStage(0, 0);
        assertEquals(WeaponType.NONE, profile.current.weapon, "the tutorial is unarmed");

        profile.initForStage(2, 0);
        assertEquals(WeaponType.MACHINE, profile.current.weapon, "an empty loadout gets the machine gun");
        assertEquals(5, profile.current.health);

        // Reaching a later section and dying there: the resume counts one retry and keeps health.
        profile.updateCheckpointData(2, 20);
        profile.rememberCheckpoint();
        profile.updateCheckpointData(2, 10);
        assertEquals(20, profile.current.section, "revisiting an earlier section keeps the furthest");
        assertEquals(20, profile.highestCheckpointReached(2));
        // Health 2 and section 25 are set before dying; restoring goes back to 20, counts 1 death,
        // keeps health at 2 and clears fresh.
        profile.current.health = 2;
        profile.current.section = 25;
        profile.restoreLastCheckpoint();
        assertEquals(20, profile.current.section);
        assertEquals(1, profile.current.deaths);
        assertEquals(2, profile.current.health);
        assertFalse(profile.fresh);

        // Dying in the first section restarts the stage with counters reset.
        profile.initForStage(2, 0);
        profile.current.deaths = 4;
        profile.current.health = 1;
        profile.restoreLastCheckpoint();
        assertEquals(0, profile.current.deaths);
        assertEquals(5, profile.current.health);
        // After that restart, the checkpoint to load into is lastCheckpoint itself.
        assertSame(profile.lastCheckpoint, profile.getCheckpointToLoadInto());

        // With the section moved to 70, the test expects nothing to resume.
        profile.current.section = 70;
        assertNull(profile.getCheckpointToLoadInto(), "a finished stage has nothing to resume");
    }
}

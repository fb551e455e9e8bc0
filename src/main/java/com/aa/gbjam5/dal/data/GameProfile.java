/*
 * Holds one player's saved progress: the run being played (current), the checkpoint to restore
 * (lastCheckpoint), per-stage records, stars, weapon unlocks, stage reveal state and gameplay
 * options. initForNewGame or initForStage reset current and snapshot it with rememberCheckpoint.
 * During play, updateCheckpointData appends copies of current to currentLevelProgression.
 * storeStageCompletion then turns the finished run into records, stars, permanent weapons and
 * modifier and achievement unlocks. Stage availability is worked out from levelRecords by
 * isStageUnlocked, while stageUnlockInfos entries are created on demand by accessStageUnlockInfo;
 * checkFix repairs null or invalid fields of a loaded profile.
 */
package com.aa.gbjam5.dal.data;

import com.aa.gbjam5.GBJamGame;
import com.aa.gbjam5.dal.data.ach.Achievement;
import com.aa.gbjam5.dal.data.mods.ModifiersProfile;
import com.aa.gbjam5.dal.data.stats.Statistics;
import com.aa.gbjam5.logic.levels.LevelData;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectSet;

import java.util.Iterator;

public class GameProfile {
    public int version;
    /**
     * Marked transient, so serializers that honour transient fields don't store it;
     * GameSave.initForNewGame sets it, and GameSave.isProfileLoaded compares it with
     * "placeholder".
     */
    public transient String profileName;
    public Difficulty difficulty = Difficulty.Normal;
    /**
     * State of the run being played, changed in place by the stage and checkpoint methods below.
     */
    public CheckpointData current;
    public boolean fresh;
    public boolean didTutorial;
    public Array<CheckpointData> levelRecords;
    public Statistics statistics;
    public int customGameSpeedPercent = 100;
    public float damageMultiplier = 1f;
    public boolean immortality;
    public boolean noDamagePenalty;
    public boolean steamAchievementsAchievable = true;
    public ModifiersProfile modifiers;
    public String preferredMappingProfile = GameSettings.DEFAULT_MAPPING_PROFILE_NAME;
    public String signature;

    public Array<CheckpointData> currentLevelProgression;
    public Array<StageUnlockInfo> stageUnlockInfos;

    public Array<WeaponType> arsenal;
    public Array<WeaponType> loadout;

    public Array<Integer> timeStars;
    public Array<Integer> deathStars;

    public CheckpointData lastCheckpoint;

    public GameProfile() {

        levelRecords = new Array<>();
        statistics = new Statistics();
        current = new CheckpointData();
        currentLevelProgression = new Array<>();
        arsenal = new Array<>();
        loadout = new Array<>();
        modifiers = new ModifiersProfile();
        stageUnlockInfos = new Array<>();
        timeStars = new Array<>();
        deathStars = new Array<>();
        // Until rememberCheckpoint runs, lastCheckpoint is the same object as current, so any
        // change to current also shows through it.
        lastCheckpoint = current;
    }

    /**
     * Copies lists into new Arrays, but records, progression entries and lastCheckpoint stay
     * shared with this profile; only current, statistics, modifiers and each StageUnlockInfo get
     * their own copies.
     */
    public GameProfile deepCopy() {
        GameProfile cpy = new GameProfile();

        cpy.profileName = this.profileName;
        cpy.version = this.version;
        cpy.difficulty = this.difficulty;
        cpy.current = this.current.cpy();
        cpy.fresh = this.fresh;
        cpy.didTutorial = this.didTutorial;
        cpy.levelRecords = new Array<>(this.levelRecords);
        cpy.lastCheckpoint = this.lastCheckpoint;
        cpy.currentLevelProgression = new Array<>(this.currentLevelProgression);
        cpy.arsenal = new Array<>(this.arsenal);
        cpy.loadout = new Array<>(this.loadout);
        cpy.statistics = this.statistics.cpy();
        cpy.modifiers = this.modifiers.cpy();
        cpy.immortality = this.immortality;
        cpy.noDamagePenalty = this.noDamagePenalty;
        cpy.customGameSpeedPercent = this.customGameSpeedPercent;
        cpy.damageMultiplier = this.damageMultiplier;
        cpy.steamAchievementsAchievable = this.steamAchievementsAchievable;
        cpy.preferredMappingProfile = this.preferredMappingProfile;
        cpy.signature = this.signature;
        cpy.timeStars = new Array<>(this.timeStars);
        cpy.deathStars = new Array<>(this.deathStars);

        cpy.stageUnlockInfos = new Array<>();
        for (StageUnlockInfo stageUnlockInfo : this.stageUnlockInfos) {
            cpy.stageUnlockInfos.add(stageUnlockInfo.cpy());
        }

        return cpy;
    }

    public void checkFix() {
        if (levelRecords == null) {
            levelRecords = new Array<>();
        }
        if (current == null) {
            current = new CheckpointData();
        }
        if (statistics == null) {
            statistics = new Statistics();
        }
        if (deathStars == null) {
            deathStars = new Array<>();
        }
        if (timeStars == null) {
            timeStars = new Array<>();
        }
        // A checkpoint with no max health can't be resumed, so it is dropped and
        // checkpointToRestoreAvailable then reports false.
        if (lastCheckpoint != null && lastCheckpoint.maxHealth <= 0) {
            lastCheckpoint = null;
        }
        if (preferredMappingProfile == null) {
            preferredMappingProfile = GameSettings.DEFAULT_MAPPING_PROFILE_NAME;
        }
        // Runs only after the null checks above, so statistics is never null here; the same holds
        // for modifiers below.
        statistics.checkFix();
        if (modifiers == null) {
            modifiers = new ModifiersProfile();
        }
        modifiers.checkIntegrity();

        // Rebuilds furthestCheckpoint from stored records; it only raises the value, never lowers
        // it.
        for (CheckpointData levelRecord : levelRecords) {
            StageUnlockInfo stageUnlockInfo = accessStageUnlockInfo(levelRecord.level);
            if (levelRecord.section > stageUnlockInfo.furthestCheckpoint) {
                stageUnlockInfo.furthestCheckpoint = levelRecord.section;
            }
        }
    }

    /**
     * Resets the run to level 0 with 5 health and clears weapons, records and stage unlock info;
     * didTutorial, stars, statistics and options are kept.
     */
    public void initForNewGame(Difficulty difficulty) {
        this.version = 10;
        this.difficulty = difficulty;

        current.level = 0;
        current.section = 0;
        current.startFromSection = 0;
        current.maxHealth = 5;
        current.health = 5;
        current.special = 0;
        current.levelTime = 0;
        current.realTime = 0;
        current.deaths = 0;
        current.dialogue = 0;
        current.weapon = WeaponType.NONE;
        current.loadout.clear();

        fresh = true;

        currentLevelProgression.clear();
        loadout.clear();
        arsenal.clear();
        levelRecords.clear();
        stageUnlockInfos.clear();

        // Replaces lastCheckpoint with a copy, so it no longer aliases current.
        rememberCheckpoint();
    }

    /**
     * Starts stage l at the given section with fresh per-stage counters, clears the stage's
     * progression list and snapshots the result as lastCheckpoint.
     */
    public void initForStage(int l, int section) {
        current.level = l;
        current.section = section;
        current.startFromSection = section;
        current.maxHealth = 5;
        current.health = 5;
        current.special = 0;
        current.levelTime = 0;
        current.realTime = 0;
        current.deaths = 0;
        current.dialogue = 0;

        current.version = 1;
        current.dashes = 0;
        current.superdashes = 0;
        current.damageTaken = 0;
        current.slowmotionTime = 0f;

        // A real stage never starts unarmed: with an empty profile loadout, stage 3 gets MACHINE
        // added and current.weapon becomes MACHINE; the tutorial (l == 0) gets nothing.
        if (l != 0 && loadout.isEmpty()) {
            loadout.add(WeaponType.MACHINE);
        }
        current.updateLoadout(loadout);

        if (loadout.size > 0) {
            // The first loadout entry is the default weapon; updateDefaultEquippedWeapon keeps the
            // last used weapon there.
            current.weapon = loadout.first();
        } else {
            current.weapon = WeaponType.NONE;
        }

        // Tutorial exception
        if (l == 0) {
            current.weapon = WeaponType.NONE;
        }

        makeSureWeaponsAreUnlocked(current);

        currentLevelProgression.clear();

        rememberCheckpoint();
    }

    /**
     * Adds the weapon tied to the checkpoint's level and section to its loadout, at most once; a
     * null result means that section unlocks nothing.
     */
    private void makeSureWeaponsAreUnlocked(CheckpointData checkpointData) {
        WeaponType weaponUnlockedAtSection = WeaponType.getWeaponUnlockedAtSection(checkpointData.level, checkpointData.section);
        if (weaponUnlockedAtSection != null && !checkpointData.loadout.contains(weaponUnlockedAtSection, true)) {
            checkpointData.loadout.add(weaponUnlockedAtSection);
        }
    }

    public void updateDefaultEquippedWeapon() {
        // indexOf returns -1 when the weapon isn't in the loadout, and then nothing changes.
        int loadoutWeaponIndex = loadout.indexOf(current.weapon, true);
        if (loadoutWeaponIndex < 0 || loadoutWeaponIndex >= loadout.size) {
            return;
        }
        // Moving the weapon to index 0 makes initForStage pick it as the starting weapon next
        // time.
        loadout.swap(0, loadoutWeaponIndex);
    }

    /**
     * Order matters: weapons picked up during the run become permanent first, then the section
     * counter moves past the end before furthestCheckpoint, records and stars are computed.
     */
    public void storeStageCompletion() {
        for (WeaponType weaponType : current.loadout) {
            permanentUnlockWeapon(weaponType);
        }
        updateDefaultEquippedWeapon();

        // Tutorial?
        if (current.level == 0) {
            didTutorial = true;
        }

        // Advance past the final section
        current.section++;

        // Store progression
        StageUnlockInfo stageUnlockInfo = accessStageUnlockInfo(current.level);
        stageUnlockInfo.furthestCheckpoint = Math.max(current.section, stageUnlockInfo.furthestCheckpoint);

        // Check best record
        float bestRealTIme = Float.MAX_VALUE;
        int bestRetries = Integer.MAX_VALUE;
        for (CheckpointData levelRecord : levelRecords) {
            if (levelRecord.level == current.level && levelRecord.startFromSection == current.startFromSection) {
                bestRealTIme = Math.min(bestRealTIme, levelRecord.realTime);
                bestRetries = Math.min(bestRetries, levelRecord.deaths);
            }
        }

        // Stored if it beats the best time or the fewest deaths; e.g. earlier bests 90s and 2
        // deaths, a 95s run with 1 death is still added.
        if (current.realTime < bestRealTIme || current.deaths < bestRetries) {
            levelRecords.add(current.cpy());
        }

        // Award stars
        LevelData levelData = LevelData.getLevelData(current.level);
        // Stars only count for runs started at section 0; contains(..., false) compares with
        // equals, needed for boxed Integer level ids, and keeps each level listed once.
        if (levelData != null && current.startFromSection == 0) {
            if (levelData.isStarTime(current.realTime, GBJamGame.gameSave.gameProfile.difficulty) && !timeStars.contains(current.level, false)) {
                timeStars.add(current.level);
            }
            if (levelData.isStarRetries(current.deaths) && !deathStars.contains(current.level, false)) {
                deathStars.add(current.level);
            }
        }

        // Unlock Mods?
        boolean checkUnlockFunMods = current.level >= 1 && current.level <= 10
                && current.startFromSection == 0 && current.section > 69
                && current.version >= 1;
        if (checkUnlockFunMods) {
            if (current.superdashes >= 10) {
                GBJamGame.unlockModifier(5);
                GBJamGame.unlockAchievement(Achievement.FIRE_DASH_OFTEN, true);
            }
            if (current.damageTaken <= 0) {
                GBJamGame.unlockModifier(2);
                GBJamGame.unlockAchievement(Achievement.HITLESS_STAGE, true);
            }
            if (current.slowmotionTime <= 0) {
                GBJamGame.unlockModifier(9);
                GBJamGame.unlockAchievement(Achievement.NO_TIME_FREEZE_STAGE, true);
            }
            if (current.deaths <= 0) {
                GBJamGame.unlockModifier(1);
                GBJamGame.unlockAchievement(Achievement.IRON_SLUG, true);
            }
        }

        // Weapon usage unlocks
        if (checkUnlockFunMods) {
            // fav stays true when every progression entry used the same weapon, including when the
            // list is empty; otherwise nine or more distinct weapons count as switching, and the
            // two unlocks never both fire.
            boolean fav = true;
            WeaponType fwt = null;
            ObjectSet<WeaponType> weaponTypes = new ObjectSet<>();
            for (CheckpointData checkpointData : currentLevelProgression) {
                weaponTypes.add(checkpointData.weapon);
                if (fwt != null && fwt != checkpointData.weapon) {
                    fav = false;
                }
                fwt = checkpointData.weapon;
            }

            if (fav) {
                GBJamGame.unlockModifier(7);
                GBJamGame.unlockAchievement(Achievement.FAVOURITE_WEAPON, true);
            } else if (weaponTypes.size >= 9) {
                GBJamGame.unlockModifier(3);
                GBJamGame.unlockAchievement(Achievement.ALWAYS_SWITCHING, true);
            }
        }
    }

    /**
     * Returns null once the section has passed 69, so no checkpoint is offered then; otherwise
     * lastCheckpoint, which may itself be null.
     */
    public CheckpointData getCheckpointToLoadInto() {
        if (current.section > 69) {
            return null;
        }
        return lastCheckpoint;
    }

    /**
     * A null checkpoint is ignored. The given checkpoint's loadout is changed in place by
     * makeSureWeaponsAreUnlocked before it is applied.
     */
    public void loadCheckpoint(CheckpointData checkpointData, boolean entireCheckpointData) {
        if (checkpointData != null) {
            fresh = false;

            makeSureWeaponsAreUnlocked(checkpointData);

            // Saved before current is overwritten, so the weapon in hand can be kept if the
            // checkpoint allows it.
            WeaponType currentWeapon = current.weapon;

            // Load entire checkpoint
            if (entireCheckpointData) {
                current.set(checkpointData);
            } else {
                // First section?
                if (checkpointData.section == 0) {
                    // Restarting at section 0 goes through initForStage, which also clears
                    // progression and replaces lastCheckpoint; later sections copy checkpoint data
                    // over and count one death.
                    initForStage(checkpointData.level, 0);
                } else {
                    current.copyOverRelevantCheckpointData(checkpointData);
                    current.deaths++;
                }
            }

            // Restore weapon
            if (checkpointData.loadout.contains(currentWeapon, true)) {
                current.weapon = currentWeapon;
            }
        }
    }

    public void updateCheckpointData(int level, int section) {
        // The section only moves forward within a level, but any later level takes the new
        // section: from level 2 section 5, (2, 3) keeps 5 while (3, 1) sets 1.
        if (current.level < level || current.section < section) {
            current.section = section;
        }
        current.level = level;
        // A copy is appended so later changes to current don't alter the progression history used
        // by storeStageCompletion.
        currentLevelProgression.add(current.cpy());

        StageUnlockInfo stageUnlockInfo = accessStageUnlockInfo(current.level);
        stageUnlockInfo.furthestCheckpoint = Math.max(current.section, stageUnlockInfo.furthestCheckpoint);
    }

    public void rememberCheckpoint() {
        lastCheckpoint = current.cpy();
    }

    public void restoreLastCheckpoint() {
        loadCheckpoint(lastCheckpoint, false);
    }

    public boolean checkpointToRestoreAvailable() {
        return lastCheckpoint != null;
    }

    public Array<CheckpointData> levelProgressionPlusCurrent() {
        // New array, but current is added by reference, not copied.
        Array<CheckpointData> levelProgression = new Array<>(currentLevelProgression);
        levelProgression.add(current);
        return levelProgression;
    }

    public void prevLvl() {
        // Clamped to levels 0 to 11, always restarting at section 0.
        current.level--;
        if (current.level < 0) {
            current.level = 0;
        }
        current.section = 0;
    }

    public void nextLvl() {
        current.level++;
        if (current.level > 11) {
            current.level = 11;
        }
        current.section = 0;
    }

    public boolean isTutorial() {
        return current.level == 0;
    }

    public int highestCheckpointReached(int stageId) {
        // Asking about an unseen stage adds an entry for it to stageUnlockInfos.
        return accessStageUnlockInfo(stageId).furthestCheckpoint;
    }

    public boolean hasStageBeenBeaten(int stageId) {
        // Any record for the stage counts, whatever section it started from.
        for (CheckpointData levelRecord : levelRecords) {
            if (levelRecord.level == stageId) {
                return true;
            }
        }
        return false;
    }

    // --==< WEAPON UNLOCK >==--

    public void permanentUnlockWeapon(WeaponType weaponType) {
        // Adds to both the arsenal and the profile loadout, each without duplicates.
        if (!arsenal.contains(weaponType, true)) {
            arsenal.add(weaponType);
        }
        if (!loadout.contains(weaponType, true)) {
            loadout.add(weaponType);
        }
    }

    /**
     * Unlocks only for the current run; storeStageCompletion makes these permanent when the stage
     * is cleared.
     */
    public void unlockWeapon(WeaponType weaponType) {
        if (!current.loadout.contains(weaponType, true)) {
            current.loadout.add(weaponType);
        }
    }

    public boolean isWeaponUnlockedPermanently(WeaponType weaponType) {
        return arsenal.contains(weaponType, true);
    }

    /**
     * Checks only current.loadout, not the arsenal.
     */
    public boolean isWeaponUnlockedInSomeWay(WeaponType newWeapon) {
        return current.loadout.contains(newWeapon, true);
    }

    // --==< STAGE UNLOCK >==--

    public boolean isStageUnlocked(int stageId) {
        // Demo mode limits play to stages up to 1 before any other rule, including ids above 1000.
        if (GBJamGame.DEMO_MODE) {
            return stageId <= 1;
        }
        // On Normal, stages open along fixed links: beating stage 1 opens 2, 6 and 8. Other
        // difficulties open stages 1 to 8 at once. Ids not handled here fall through to the checks
        // below.
        if (difficulty == Difficulty.Normal) {
            if (stageId == 1) {
                return true;
            }
            if (stageId == 2) {
                return hasStageBeenBeaten(1) || hasStageBeenBeaten(3);
            }
            if (stageId == 3) {
                return hasStageBeenBeaten(2) || hasStageBeenBeaten(5) || hasStageBeenBeaten(7);
            }
            if (stageId == 5) {
                return hasStageBeenBeaten(3) || hasStageBeenBeaten(8);
            }
            if (stageId == 8) {
                return hasStageBeenBeaten(1);
            }
            if (stageId == 4) {
                return hasStageBeenBeaten(8) || hasStageBeenBeaten(7);
            }
            if (stageId == 7) {
                return hasStageBeenBeaten(4) || hasStageBeenBeaten(6) || hasStageBeenBeaten(3);
            }
            if (stageId == 6) {
                return hasStageBeenBeaten(1) || hasStageBeenBeaten(7);
            }
        } else {
            if (stageId >= 1 && stageId <= 8) {
                return true;
            }
        }
        // Stage 9 needs every stage from 1 to 8 beaten, and stage 10 needs 9 unlocked and beaten.
        if (stageId == 9) {
            for (int i = 1; i < 9; i++) {
                if (!hasStageBeenBeaten(i)) {
                    return false;
                }
            }
            return true;
        }
        if (stageId > 1000) {
            return true;
        }
        if (stageId == 10) {
            return isStageUnlocked(9) && hasStageBeenBeaten(9);
        }
        return false;
    }

    public void setStageAsRevealed(int stageId) {
        StageUnlockInfo stageUnlockInfo = accessStageUnlockInfo(stageId);
        stageUnlockInfo.revealed = true;
    }

    /**
     * True once per unlocked stage, until setStageAsRevealed marks it.
     */
    public boolean shouldRevealStage(int stageId) {
        if (!isStageUnlocked(stageId)) {
            return false;
        }
        StageUnlockInfo stageUnlockInfo = accessStageUnlockInfo(stageId);
        return !stageUnlockInfo.revealed;
    }

    /**
     * Linear search by stageId; on a miss it creates and stores a new entry, so reads also grow
     * the list but never add a second entry for the same id.
     */
    private StageUnlockInfo accessStageUnlockInfo(int stageId) {
        for (StageUnlockInfo stageUnlockInfo : stageUnlockInfos) {
            if (stageUnlockInfo.stageId == stageId) {
                return stageUnlockInfo;
            }
        }
        StageUnlockInfo stageUnlockInfo = new StageUnlockInfo();
        stageUnlockInfo.stageId = stageId;
        stageUnlockInfos.add(stageUnlockInfo);
        return stageUnlockInfo;
    }

    public float customGameSpeedMultiplier() {
        if (customGameSpeedPercent == 100) {
            return 1f;
        }
        // E.g. 150 percent gives 1.5 and 50 gives 0.5.
        return (float) customGameSpeedPercent / 100f;
    }

    /**
     * Considers only full runs from section 0; the first match seeds the best, ties keep the
     * earlier record, and null means no such record.
     */
    public CheckpointData getBestLevelFinishTime(int level) {
        CheckpointData best = null;
        float bestTime = -1f;
        for (CheckpointData levelRecord : levelRecords) {
            if (levelRecord.level == level && levelRecord.startFromSection == 0) {
                if (best == null || levelRecord.realTime < bestTime) {
                    bestTime = levelRecord.realTime;
                    best = levelRecord;
                }
            }
        }
        return best;
    }

    public CheckpointData getFewestLevelRetries(int level) {
        CheckpointData best = null;
        // Holds a death count despite its name; the search works like getBestLevelFinishTime but
        // minimises deaths.
        float bestTime = -1f;
        for (CheckpointData levelRecord : levelRecords) {
            if (levelRecord.level == level && levelRecord.startFromSection == 0) {
                if (best == null || levelRecord.deaths < bestTime) {
                    bestTime = levelRecord.deaths;
                    best = levelRecord;
                }
            }
        }
        return best;
    }

}

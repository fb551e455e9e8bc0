package com.aa.gbjam5.dal.data.stats;

import com.aa.gbjam5.GBJamGame;
import com.aa.gbjam5.dal.data.GameSave;
import com.aa.gbjam5.dal.data.WeaponType;
import com.aa.gbjam5.logic.GBManager;
import com.aa.gbjam5.ui.GameplayScreen;

/**
 * Forwards events to the statistics of whichever profile is loaded at the time of the event, so
 * the listener does not need re-registering when the profile changes. Nothing is recorded while no
 * profile is loaded. The stage's unpaused ticks also run the clock of the current run until its
 * boss is beaten or the stage is saved as completed: levelTime in game ticks, realTime in frames
 * regardless of slow motion.
 */
public class ProfileStatsTracker implements IStats {
    private static final ProfileStatsTracker INSTANCE = new ProfileStatsTracker();

    private boolean stageCompleted;

    private ProfileStatsTracker() {
    }

    public static ProfileStatsTracker getInstance() {
        return INSTANCE;
    }

    @Override
    public void trackEvent(Stat stat, WeaponType weaponType, double value, String meta) {
        GameSave save = GBJamGame.gameSave;
        if (save == null || save.gameProfile == null || !save.isProfileLoaded()) {
            return;
        }
        if (save.gameProfile.statistics == null) {
            save.gameProfile.statistics = new Statistics();
        }
        save.gameProfile.statistics.trackEvent(stat, weaponType, value, meta);
        if (stat == Stat.STAGE_START || stat == Stat.TUTORIAL_START || stat == Stat.STAGE_COMPLETE) {
            stageCompleted = stat == Stat.STAGE_COMPLETE;
        }
        if (stat == Stat.TICK_INGAME_STAGE_TIME && !stageCompleted && GBJamGame.getCurrentScreen() instanceof GameplayScreen) {
            GBManager manager = ((GameplayScreen) GBJamGame.getCurrentScreen()).getGbManager();
            if (!manager.isStageBossDefeated()) {
                save.gameProfile.current.levelTime += value;
                save.gameProfile.current.realTime += manager.veryRawDeltatime;
            }
        }
    }
}

package com.aa.gbjam5.dal.data.stats;

import com.aa.gbjam5.GBJamGame;
import com.aa.gbjam5.dal.data.GameSave;
import com.aa.gbjam5.dal.data.WeaponType;

/**
 * Forwards events to the statistics of whichever profile is loaded at the time of the event, so
 * the listener does not need re-registering when the profile changes. Nothing is recorded while no
 * profile is loaded.
 */
public class ProfileStatsTracker implements IStats {
    private static final ProfileStatsTracker INSTANCE = new ProfileStatsTracker();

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
    }
}

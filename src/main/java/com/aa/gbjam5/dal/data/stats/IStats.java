package com.aa.gbjam5.dal.data.stats;

import com.aa.gbjam5.dal.data.WeaponType;

/**
 * Receives tracked gameplay events from StatsManager.
 */
public interface IStats {
    /**
     * @param weaponType the weapon the player held, or null when no weapon applies
     * @param value      amount to add (1 for plain counters, ticks or pixels for measures)
     * @param meta       optional extra information, may be null
     */
    void trackEvent(Stat stat, WeaponType weaponType, double value, String meta);

    /**
     * Logs what the listener has tracked; most listeners have nothing to add.
     */
    default void debug() {
    }
}

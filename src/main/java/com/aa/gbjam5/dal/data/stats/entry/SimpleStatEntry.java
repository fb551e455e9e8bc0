package com.aa.gbjam5.dal.data.stats.entry;

import com.aa.gbjam5.dal.data.WeaponType;
import com.aa.gbjam5.dal.data.stats.Stat;
import com.aa.gbjam5.dal.data.stats.Statistics;

/**
 * A row that shows one Stat as it is: TICK_* values as a duration, everything else as a whole
 * number.
 */
public class SimpleStatEntry extends StatEntry {
  private final Stat stat;

  public SimpleStatEntry(Stat stat) {
    this.stat = stat;
  }

  @Override
  public String getFormattedNumber(Statistics stats, WeaponType weaponType) {
    double value = stats.getTrackedValue(stat, weaponType);
    if (stat.isTickStat()) {
      return Stat.formatTicksToString(value);
    }
    return "" + (long) value;
  }

  @Override
  public String getLabelText() {
    return "stat." + stat.name();
  }
}

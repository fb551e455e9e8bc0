/*
 * Turns tracked game statistics into display strings for a stats listing. Each nested subclass
 * reads one or more Stat values from a Statistics object and combines them by division, sum or
 * difference. It formats the result as a percentage, a whole count or a tick-based time through
 * Stat.formatTicksToString, while getLabelText supplies a fixed key string to show beside it. A
 * per-entry padding value is set fluently through pad and read back by callers; none of the
 * subclasses use it themselves.
 */
package com.aa.gbjam5.dal.data.stats.entry;

import com.aa.gbjam5.dal.data.WeaponType;
import com.aa.gbjam5.dal.data.stats.Stat;
import com.aa.gbjam5.dal.data.stats.Statistics;

public abstract class StatEntry {
  private float padding;

  /**
   * Returns this so padding can be chained onto construction, e.g. new Accuracy().pad(4f).
   */
  public StatEntry pad(final float padding) {
    this.padding = padding;
    return this;
  }

  public float getPadding() {
    return padding;
  }

  public abstract String getFormattedNumber(final Statistics stats, final WeaponType weaponType);

  public abstract String getLabelText();
  
  
  public static class Accuracy extends StatEntry {

    @Override
    public String getFormattedNumber(Statistics stats, WeaponType weapon) {
      final double shot = stats.getTrackedValue(Stat.BULLET_SHOT, weapon);
      final double hit = stats.getTrackedValue(Stat.BULLET_HIT, weapon);

      // Division is done in double before the int cast, which truncates: 2 hits of 3 shots gives
      // 66.66, shown as "66%". With no shots and no hits the NaN result casts to 0, giving "0%".
      return (int) (hit / shot * 100d) + "%";
    }

    @Override
    public String getLabelText() {
      return "stat.accuracy";
    }

  }

  public static class TotalDashes extends StatEntry {

    /**
     * Starting the sum from 0d keeps it in double; the total of left, right and up dashes is then
     * truncated to a whole number, so 3 + 4 + 5 gives "12".
     */
    @Override
    public String getFormattedNumber(Statistics stats, WeaponType weapon) {
      // Dirty dirty dirty
      return "" + (long) (0d
          + stats.getTrackedValue(Stat.LEFT_DASH, weapon)
          + stats.getTrackedValue(Stat.RIGHT_DASH, weapon)
          + stats.getTrackedValue(Stat.UP_DASH, weapon));
    }

    @Override
    public String getLabelText() {
      return "stat.TOTAL_DASHES";
    }

  }

  public static class HealthImpsShot extends StatEntry {

    /**
     * Health imps shot are counted as those dead minus those caught, truncated to a whole number;
     * 10 dead with 4 caught gives "6".
     */
    @Override
    public String getFormattedNumber(Statistics stats, WeaponType weapon) {
      return "" + (long) (stats.getTrackedValue(Stat.HEALTH_IMP_DEAD, weapon)
          - stats.getTrackedValue(Stat.HEALTH_IMP_CAUGHT, weapon));
    }

    @Override
    public String getLabelText() {
      return "stat.HEALTH_IMP_SHOT";
    }

  }

  public static class GameplayTimeActive extends StatEntry {

    /**
     * Active stage time is total stage ticks minus idle stage ticks, both read for the given
     * weapon before formatting.
     */
    @Override
    public String getFormattedNumber(Statistics stats, WeaponType weapon) {
      double stageTime = stats.getTrackedValue(Stat.TICK_REALTIME_STAGE_TIME, weapon);
      double stageIdle = stats.getTrackedValue(Stat.TICK_REALTIME_STAGE_IDLE_TIME, weapon);

      return Stat.formatTicksToString(stageTime - stageIdle);
    }

    @Override
    public String getLabelText() {
      return "stat.TICK_REALTIME_STAGE_ACTIVE";
    }

  }

  public static class MenuTimeTotal extends StatEntry {

    /**
     * Reads with a null weapon instead of the argument, so the result is the same whatever weapon
     * is passed in; menu time is total played ticks minus stage ticks.
     */
    @Override
    public String getFormattedNumber(Statistics stats, WeaponType weapon) {
      double totalTime = stats.getTrackedValue(Stat.TICK_REALTIME_PLAYED_TOTAL, null);
      double stageTime = stats.getTrackedValue(Stat.TICK_REALTIME_STAGE_TIME, null);
      return Stat.formatTicksToString(totalTime - stageTime);
    }

    @Override
    public String getLabelText() {
      return "stat.TICK_REALTIME_MENU_TOTAL";
    }

  }

  public static class MenuTimeIdle extends StatEntry {

    /**
     * Also ignores the weapon argument; menu idle time is all idle ticks minus the idle ticks
     * spent in stages.
     */
    @Override
    public String getFormattedNumber(Statistics stats, WeaponType weapon) {
      double menuIdle = stats.getTrackedValue(Stat.TICK_REALTIME_IDLED_TOTAL, null);
      double stageIdle = stats.getTrackedValue(Stat.TICK_REALTIME_STAGE_IDLE_TIME, null);

      return Stat.formatTicksToString(menuIdle - stageIdle);
    }

    @Override
    public String getLabelText() {
      return "stat.TICK_REALTIME_MENU_IDLE";
    }

  }

  public static class MenuTimeActive extends StatEntry {

    /**
     * Menu active time is menu total minus menu idle, matching MenuTimeTotal minus MenuTimeIdle:
     * played 10000, stage 6000, idle 3000 and stage idle 1000 give 4000 - 2000 = 2000 ticks.
     */
    @Override
    public String getFormattedNumber(Statistics stats, WeaponType weapon) {
      double playedTotal = stats.getTrackedValue(Stat.TICK_REALTIME_PLAYED_TOTAL, null);
      double stageTime = stats.getTrackedValue(Stat.TICK_REALTIME_STAGE_TIME, null);
      double menuIdle = stats.getTrackedValue(Stat.TICK_REALTIME_IDLED_TOTAL, null);
      double stageIdle = stats.getTrackedValue(Stat.TICK_REALTIME_STAGE_IDLE_TIME, null);

      return Stat.formatTicksToString((playedTotal - stageTime) - (menuIdle - stageIdle));
    }

    @Override
    public String getLabelText() {
      return "stat.TICK_REALTIME_MENU_ACTIVE";
    }

  }

}

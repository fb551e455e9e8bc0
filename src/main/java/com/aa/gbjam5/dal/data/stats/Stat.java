package com.aa.gbjam5.dal.data.stats;

import java.util.Locale;

/**
 * Everything the statistics count. Statistics stores values by constant name, so constants can be
 * reordered, but renaming one drops its saved values. The label of each is "stat." + name().
 * TICK_* values are game ticks (60 per second), SUB_PIXELS_* are distances in pixels.
 */
public enum Stat {
    SESSION_START,
    STAGE_START,
    TUTORIAL_START,
    CHECKPOINT,
    RESTART,
    RESTART_AFTER_DEATH,
    DEATH,
    PAUSED,
    UNPAUSED,

    SUB_PIXELS_WALKED,
    SUB_PIXELS_DASHED,
    LEFT_DASH,
    RIGHT_DASH,
    UP_DASH,
    SUPER_DASHES,
    SUPER_DASH_HIT,
    SUPER_DASH_DAMAGE_DEALT,
    SUPER_DASH_ENEMIES_KILLED,

    DAMAGE_TAKEN,
    DAMAGE_DEALT,
    WEAPON_PICKUP,
    BULLET_SHOT,
    BULLET_HIT,
    ENEMY_KILLED,
    BOSS_SPAWN,
    BOSS_SLAIN,
    MINIBOSS_SPAWN,
    MINIBOSS_SLAIN,
    SHIELD_POPPED,
    WALLS_BROKEN,
    OVERHEALTH_GAINED,

    HEALTH_IMP_DEAD,
    HEALTH_IMP_CAUGHT,
    TOKEN_IMP_DEAD,
    STAR_IMP_DEAD,
    HEALTH_PICKED_UP,
    TOKEN_PICKED_UP,

    TICK_REALTIME_PLAYED_TOTAL,
    TICK_REALTIME_IDLED_TOTAL,
    TICK_REALTIME_STAGE_TIME,
    TICK_REALTIME_STAGE_IDLE_TIME,
    TICK_INGAME_STAGE_TIME,
    WENT_AFK,

    COLORS_RANDOMIZED,
    STATS_VIEWED,
    TICK_IN_STATS,
    STAGE_COMPLETE;

    public static final float TICKS_PER_SECOND = 60f;

    public boolean isTickStat() {
        return name().startsWith("TICK_");
    }

    public static int ticksToSeconds(float ticks) {
        return (int) (ticks / TICKS_PER_SECOND);
    }

    /**
     * "HH:MM:SS", hours not wrapped; e.g. 60 * 3725 ticks gives "01:02:05". Negative values show as
     * zero.
     */
    public static String formatTicksToString(double ticks) {
        long totalSeconds = (long) Math.max(0d, ticks / TICKS_PER_SECOND);
        long hours = totalSeconds / 3600;
        long minutes = (totalSeconds / 60) % 60;
        long seconds = totalSeconds % 60;
        return String.format(Locale.ROOT, "%02d:%02d:%02d", hours, minutes, seconds);
    }

    /**
     * "MM:SS.hh" with hundredths, minutes not wrapped at 60; e.g. 60 * 75.5 ticks gives
     * "01:15.50".
     */
    public static String formatTicksToStringNoHours(float ticks) {
        long hundredths = (long) Math.max(0d, Math.floor(ticks / TICKS_PER_SECOND * 100d));
        long minutes = hundredths / 6000;
        long seconds = (hundredths / 100) % 60;
        long rest = hundredths % 100;
        return String.format(Locale.ROOT, "%02d:%02d.%02d", minutes, seconds, rest);
    }
}

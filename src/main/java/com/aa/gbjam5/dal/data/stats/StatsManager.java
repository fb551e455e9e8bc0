package com.aa.gbjam5.dal.data.stats;

import com.aa.gbjam5.GBJamGame;
import com.aa.gbjam5.dal.data.GameProfile;
import com.aa.gbjam5.dal.data.WeaponType;
import com.aa.gbjam5.logic.GBManager;
import com.aa.gbjam5.logic.object.BaseThingy;
import com.aa.gbjam5.logic.object.Player;
import com.aa.gbjam5.logic.object.attack.Bullet;
import com.aa.gbjam5.ui.AbstractScreen;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.SnapshotArray;

/**
 * Global hub for gameplay statistics: every tracked event is handed to all registered listeners
 * (lifetime stats, session stats, the current profile, and objects that watch events such as
 * bosses). The helper methods turn raw gameplay facts into Stat events.
 */
public class StatsManager {

    public enum DashDirection {
        LEFT,
        RIGHT,
        UP
    }

    /**
     * Frames without any input after which the time counts as idle: 5 seconds.
     */
    private static final float IDLE_AFTER_TICKS = 5f * 60f;
    /**
     * Idle time after which the player counts as away from keyboard once: 60 seconds.
     */
    private static final float AFK_AFTER_TICKS = 60f * 60f;

    private static final StatsManager GLOBAL = new StatsManager();

    private final SnapshotArray<IStats> listeners = new SnapshotArray<>(true, 8, IStats.class);

    private boolean replay;
    private boolean sessionStarted;
    private float ticksWithoutInput;
    private boolean afkTracked;

    public static StatsManager global() {
        return GLOBAL;
    }

    public void addStatsListener(IStats listener) {
        if (listener != null && !listeners.contains(listener, true)) {
            listeners.add(listener);
        }
    }

    public void removeStatsListener(IStats listener) {
        listeners.removeValue(listener, true);
    }

    /**
     * While a replay runs, no event is tracked and nothing is saved.
     */
    public boolean isReplay() {
        return replay;
    }

    public void trackEvent(Stat stat) {
        trackEvent(stat, (WeaponType) null, 1d);
    }

    public void trackEvent(Stat stat, double value) {
        trackEvent(stat, (WeaponType) null, value);
    }

    public void trackEvent(Stat stat, WeaponType weaponType) {
        trackEvent(stat, weaponType, 1d);
    }

    public void trackEvent(Stat stat, Player player) {
        trackEvent(stat, weaponOf(player), 1d);
    }

    public void trackEvent(Stat stat, Player player, double value) {
        trackEvent(stat, weaponOf(player), value);
    }

    public void trackEvent(Stat stat, WeaponType weaponType, double value) {
        trackEvent(stat, weaponType, value, null);
    }

    public void trackEvent(Stat stat, WeaponType weaponType, double value, String meta) {
        if (replay) {
            return;
        }
        // Listeners may unregister themselves while handling an event.
        IStats[] items = listeners.begin();
        try {
            for (int i = 0, n = listeners.size; i < n; i++) {
                items[i].trackEvent(stat, weaponType, value, meta);
            }
        } finally {
            listeners.end();
        }
    }

    private static WeaponType weaponOf(Player player) {
        if (player == null || player.getWeapon() == null) {
            return null;
        }
        return player.getWeapon().type;
    }

    public void trackDash(DashDirection direction, boolean superDash, WeaponType weaponType) {
        if (direction == DashDirection.LEFT) {
            trackEvent(Stat.LEFT_DASH, weaponType);
        } else if (direction == DashDirection.RIGHT) {
            trackEvent(Stat.RIGHT_DASH, weaponType);
        } else if (direction == DashDirection.UP) {
            trackEvent(Stat.UP_DASH, weaponType);
        }
        if (superDash) {
            trackEvent(Stat.SUPER_DASHES, weaponType);
        }
    }

    /**
     * Counts a thing the player destroyed by dashing into it. Destroyed bullets are not enemies;
     * kills made while super dashing are counted again under SUPER_DASH_ENEMIES_KILLED.
     */
    public void trackEnemyOrBulletDestroyed(BaseThingy destroyed, WeaponType weaponType) {
        if (destroyed == null || destroyed instanceof Bullet) {
            return;
        }
        trackEvent(Stat.ENEMY_KILLED, weaponType);

        Player player = currentPlayer();
        if (player != null && player.isSuperDashing()) {
            trackEvent(Stat.SUPER_DASH_ENEMIES_KILLED, weaponType);
        }
    }

    private static Player currentPlayer() {
        if (GBJamGame.getInstance() == null || GBJamGame.getInstance().getScreen() == null) {
            return null;
        }
        AbstractScreen screen = GBJamGame.getCurrentScreen();
        return screen.getPlayerForTrackingPurposes();
    }

    public void trackPixelWalked(float pixels, WeaponType weaponType) {
        if (pixels > 0) {
            trackEvent(Stat.SUB_PIXELS_WALKED, weaponType, pixels);
        }
    }

    public void trackPixelDashed(float pixels, WeaponType weaponType) {
        if (pixels > 0) {
            trackEvent(Stat.SUB_PIXELS_DASHED, weaponType, pixels);
        }
    }

    /**
     * Called once per rendered frame. Counts real play time, and idle time once no input came for
     * IDLE_AFTER_TICKS. Stage time is counted while a player exists.
     */
    public void trackFramePlayed(boolean anyInputLastFrame, float deltaTicks, Player playerOrNull) {
        if (!sessionStarted) {
            sessionStarted = true;
            trackEvent(Stat.SESSION_START);
        }
        if (deltaTicks <= 0) {
            return;
        }

        WeaponType weaponType = weaponOf(playerOrNull);
        boolean inStage = playerOrNull != null;

        if (anyInputLastFrame) {
            ticksWithoutInput = 0;
            afkTracked = false;
        } else {
            ticksWithoutInput += deltaTicks;
        }
        boolean idle = ticksWithoutInput >= IDLE_AFTER_TICKS;

        trackEvent(Stat.TICK_REALTIME_PLAYED_TOTAL, weaponType, deltaTicks);
        if (inStage) {
            trackEvent(Stat.TICK_REALTIME_STAGE_TIME, weaponType, deltaTicks);
        }
        if (idle) {
            trackEvent(Stat.TICK_REALTIME_IDLED_TOTAL, weaponType, deltaTicks);
            if (inStage) {
                trackEvent(Stat.TICK_REALTIME_STAGE_IDLE_TIME, weaponType, deltaTicks);
            }
        }
        if (!afkTracked && ticksWithoutInput >= AFK_AFTER_TICKS) {
            afkTracked = true;
            trackEvent(Stat.WENT_AFK, weaponType);
        }
    }

    /**
     * The tutorial (level 0) counts as TUTORIAL_START, every other level as STAGE_START; a start
     * from a later section also counts as a CHECKPOINT start.
     */
    public void trackStageStart(GameProfile profile) {
        WeaponType weaponType = profile.current.weapon;
        if (profile.current.level == 0) {
            trackEvent(Stat.TUTORIAL_START, weaponType);
        } else {
            trackEvent(Stat.STAGE_START, weaponType);
        }
        if (profile.current.startFromSection > 0) {
            trackEvent(Stat.CHECKPOINT, weaponType);
        }
    }

    public void trackStageCompletion(GameProfile profile, GBManager manager) {
        Player player = manager == null ? null : manager.findPlayer();
        WeaponType weaponType = player != null ? weaponOf(player) : profile.current.weapon;
        trackEvent(Stat.STAGE_COMPLETE, weaponType);
    }

    /**
     * Logs the lifetime totals of every stat.
     */
    public void debug() {
        if (GBJamGame.gameSave == null || GBJamGame.gameSave.gameSettings == null) {
            return;
        }
        Statistics lifetime = GBJamGame.gameSave.gameSettings.lifetimeStats;
        Gdx.app.log("STATS", "Lifetime stats, " + listeners.size + " listeners:");
        for (Stat stat : Stat.values()) {
            double value = lifetime.getTrackedValue(stat, null);
            String text = stat.isTickStat() ? Stat.formatTicksToString(value) : String.valueOf((long) value);
            Gdx.app.log("STATS", stat.name() + ": " + text);
        }
    }
}

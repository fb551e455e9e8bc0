package com.aa.gbjam5.logic.object.attack;

import com.aa.gbjam5.dal.data.WeaponType;
import com.aa.gbjam5.dal.data.stats.Stat;
import com.aa.gbjam5.dal.data.stats.StatsManager;
import com.aa.gbjam5.logic.object.BaseThingy;
import com.aa.gbjam5.logic.object.Player;

/**
 * Counts the hits and damage of the player's attacks in the stats. The base class tracks nothing;
 * NOOP is shared by everything that is not the player's.
 */
public class TrackedProjectileComponent {

    public static final TrackedProjectileComponent NOOP = new TrackedProjectileComponent();

    public void trackHitByPlayer() {

    }

    public void trackDamageDealt(BaseThingy target, float damage) {

    }

    public void setTrackingParent(BaseThingy parent) {

    }

    public void resetHitTracking() {

    }

    /**
     * For a projectile of the player's weapon. A projectile counts as one hit however often it
     * strikes; fragments of a split projectile count towards their parent's hit.
     */
    public static class PlayerProjectileComponent extends TrackedProjectileComponent {

        private final WeaponType weaponType;
        private BaseThingy parent;
        private boolean hitTracked;

        public PlayerProjectileComponent(Player player) {
            this(player.getWeapon() != null ? player.getWeapon().type : null);
        }

        public PlayerProjectileComponent(WeaponType weaponType) {
            this.weaponType = weaponType;
        }

        @Override
        public void trackHitByPlayer() {
            if (parent != null && parent.getTrackedProjectileComponent() != this) {
                parent.getTrackedProjectileComponent().trackHitByPlayer();
                return;
            }
            if (!hitTracked) {
                hitTracked = true;
                StatsManager.global().trackEvent(Stat.BULLET_HIT, weaponType);
            }
        }

        @Override
        public void trackDamageDealt(BaseThingy target, float damage) {
            if (damage > 0) {
                StatsManager.global().trackEvent(Stat.DAMAGE_DEALT, weaponType, damage);
            }
        }

        @Override
        public void setTrackingParent(BaseThingy parent) {
            this.parent = parent;
        }

        @Override
        public void resetHitTracking() {
            hitTracked = false;
        }
    }

    /**
     * For the player's own body: damage dealt by dashing, and super dash hits, counted once per
     * super dash.
     */
    public static class PlayerSuperDashTracker extends TrackedProjectileComponent {

        private final Player player;
        private boolean hitTracked;

        public PlayerSuperDashTracker(Player player) {
            this.player = player;
        }

        @Override
        public void trackHitByPlayer() {
            if (player.isSuperDashing() && !hitTracked) {
                hitTracked = true;
                StatsManager.global().trackEvent(Stat.SUPER_DASH_HIT, player);
            }
        }

        @Override
        public void trackDamageDealt(BaseThingy target, float damage) {
            if (damage > 0) {
                StatsManager.global().trackEvent(Stat.DAMAGE_DEALT, player, damage);
                if (player.isSuperDashing()) {
                    StatsManager.global().trackEvent(Stat.SUPER_DASH_DAMAGE_DEALT, player, damage);
                }
            }
        }

        @Override
        public void resetHitTracking() {
            hitTracked = false;
        }
    }
}

package com.aa.gbjam5.dal.data.mods;

import com.badlogic.gdx.utils.Array;

/**
 * Which modifiers the player has unlocked, shared by all profiles (saved in GameSettings). The
 * profile decides which unlocked ones are active (ModifiersProfile).
 * <p>
 * Ids and keys (translation codes "mods.&lt;key&gt;" and "mods.&lt;key&gt;.desc"):
 * 1 deathless, 2 onehit, 3 dualwield, 4 limitedammo, 5 sacrifice, 6 onepickup, 7 randomweapon,
 * 8 noacceleration, 9 slowmotion.
 */
public class ModifiersSettings {
    private static final Modifier[] MODIFIERS = {
            null,
            new Modifier(1, "deathless"),
            new Modifier(2, "onehit"),
            new Modifier(3, "dualwield"),
            new Modifier(4, "limitedammo"),
            new Modifier(5, "sacrifice"),
            new Modifier(6, "onepickup"),
            new Modifier(7, "randomweapon"),
            new Modifier(8, "noacceleration"),
            new Modifier(9, "slowmotion"),
    };

    public Array<Integer> unlocked = new Array<>();

    public ModifiersSettings() {
    }

    public boolean isUnlocked(int id) {
        return unlocked != null && unlocked.contains(id, false);
    }

    /**
     * A modifier is revealed (listed, though maybe still locked) once it is unlocked itself, or
     * once any modifier is unlocked and so the modifier feature is known to the player.
     */
    public boolean isRevealed(int id) {
        return isInValidModifiersGroup(id) && (isUnlocked(id) || (unlocked != null && unlocked.size > 0));
    }

    public void unlockModifier(int id) {
        if (!isInValidModifiersGroup(id)) {
            return;
        }
        if (unlocked == null) {
            unlocked = new Array<>();
        }
        if (!unlocked.contains(id, false)) {
            unlocked.add(id);
        }
    }

    public static boolean isInValidModifiersGroup(int id) {
        return id > 0 && id < MODIFIERS.length;
    }

    /**
     * @return the key, or null for an unknown id
     */
    public static String getKeyForModId(int id) {
        return isInValidModifiersGroup(id) ? MODIFIERS[id].key : null;
    }

    /**
     * @return the id, or -1 for an unknown key
     */
    public static int getModIdForKey(String key) {
        for (int id = 1; id < MODIFIERS.length; id++) {
            if (MODIFIERS[id].key.equals(key)) {
                return id;
            }
        }
        return -1;
    }

    /**
     * @return the modifier, or null for an unknown id
     */
    public static Modifier getModData(int id) {
        return isInValidModifiersGroup(id) ? MODIFIERS[id] : null;
    }
}

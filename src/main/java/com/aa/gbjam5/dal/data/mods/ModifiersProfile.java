package com.aa.gbjam5.dal.data.mods;

import com.badlogic.gdx.utils.Array;

/**
 * The modifiers a profile has switched on (saved in GameProfile).
 */
public class ModifiersProfile {
    public Array<Integer> active = new Array<>();

    public ModifiersProfile() {
    }

    public boolean checkModifier(int id) {
        return active != null && active.contains(id, false);
    }

    /**
     * Switches a modifier on or off. A modifier that is not unlocked cannot be switched on.
     *
     * @return whether the modifier is active afterwards
     */
    public boolean toggleModifier(ModifiersSettings settings, int id) {
        if (active == null) {
            active = new Array<>();
        }
        if (checkModifier(id)) {
            active.removeValue(id, false);
            return false;
        }
        if (!ModifiersSettings.isInValidModifiersGroup(id) || settings == null || !settings.isUnlocked(id)) {
            return false;
        }
        active.add(id);
        return true;
    }

    /**
     * Repairs loaded data: drops unknown ids and duplicates.
     */
    public void checkIntegrity() {
        if (active == null) {
            active = new Array<>();
            return;
        }
        Array<Integer> cleaned = new Array<>();
        for (Integer id : active) {
            if (id != null && ModifiersSettings.isInValidModifiersGroup(id) && !cleaned.contains(id, false)) {
                cleaned.add(id);
            }
        }
        active = cleaned;
    }

    public ModifiersProfile cpy() {
        ModifiersProfile cpy = new ModifiersProfile();
        if (active != null) {
            cpy.active.addAll(active);
        }
        return cpy;
    }
}

package com.aa.gbjam5.dal.data.stats;

import com.aa.gbjam5.dal.data.WeaponType;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.ObjectMap;

/**
 * Accumulated event values, in total and per weapon. Saved as
 * {@code {"values": {"DEATH": 3, "DEATH@MACHINE": 2, ...}}}: the key is the Stat name, with
 * "@" + WeaponType name for the per-weapon share. Unknown names in a save are kept as they are.
 */
public class Statistics implements IStats, Json.Serializable {
    private static final char WEAPON_SEPARATOR = '@';

    private ObjectMap<String, Double> values = new ObjectMap<>();

    public Statistics() {
    }

    @Override
    public void trackEvent(Stat stat, WeaponType weaponType, double value, String meta) {
        if (stat == null || Double.isNaN(value) || Double.isInfinite(value)) {
            return;
        }
        add(stat.name(), value);
        if (weaponType != null) {
            add(key(stat, weaponType), value);
        }
    }

    private void add(String key, double value) {
        values.put(key, values.get(key, 0d) + value);
    }

    private static String key(Stat stat, WeaponType weaponType) {
        return stat.name() + WEAPON_SEPARATOR + weaponType.name();
    }

    /**
     * @param weaponOrNull null gives the total over all weapons (including events without one)
     */
    public double getTrackedValue(Stat stat, WeaponType weaponOrNull) {
        String key = weaponOrNull == null ? stat.name() : key(stat, weaponOrNull);
        return values.get(key, 0d);
    }

    /**
     * Repairs loaded data: a missing map is recreated and unusable numbers are dropped.
     */
    public void checkFix() {
        if (values == null) {
            values = new ObjectMap<>();
        }
        ObjectMap.Entries<String, Double> entries = values.entries();
        while (entries.hasNext()) {
            ObjectMap.Entry<String, Double> entry = entries.next();
            if (entry.key == null || entry.value == null || entry.value.isNaN() || entry.value.isInfinite()) {
                entries.remove();
            }
        }
    }

    public Statistics cpy() {
        Statistics cpy = new Statistics();
        cpy.values.putAll(values);
        return cpy;
    }

    @Override
    public void write(Json json) {
        json.writeObjectStart("values");
        for (ObjectMap.Entry<String, Double> entry : values) {
            json.writeValue(entry.key, entry.value);
        }
        json.writeObjectEnd();
    }

    @Override
    public void read(Json json, JsonValue jsonData) {
        values = new ObjectMap<>();
        JsonValue stored = jsonData.get("values");
        if (stored == null) {
            return;
        }
        for (JsonValue child = stored.child; child != null; child = child.next) {
            if (child.isNumber()) {
                values.put(child.name, child.asDouble());
            }
        }
    }
}

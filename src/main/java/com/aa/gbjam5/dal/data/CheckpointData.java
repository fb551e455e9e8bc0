/*
 * Holds a snapshot of a run's progress (level and section, health, weapon and loadout, timers and
 * counters) and the ways to duplicate it. cpy builds a new instance, set overwrites every field
 * from another snapshot, and copyOverRelevantCheckpointData copies only the position and weapon
 * fields. Both copy methods route the loadout through updateLoadout, so the final loadout array is
 * refilled in place rather than replaced.
 */
package com.aa.gbjam5.dal.data;

import com.badlogic.gdx.utils.Array;

public class CheckpointData {

    public int level;
    public int startFromSection;
    public int section;
    public int maxHealth;
    public int health;
    public int special;
    public WeaponType weapon;
    /**
     * Final, so the same Array lives as long as the object; its contents change only through clear
     * and addAll.
     */
    public final Array<WeaponType> loadout = new Array<>();
    public float levelTime;
    public float realTime;
    public int deaths;
    public int dialogue;
    /**
     * A new instance starts at 1; cpy and set carry the source's value over.
     */
    public int version = 1;

    public int dashes;
    public int superdashes;
    public int damageTaken;
    public float slowmotionTime;

    public CheckpointData cpy() {
        CheckpointData r = new CheckpointData();
        r.level = level;
        r.startFromSection = startFromSection;
        r.section = section;
        r.maxHealth = maxHealth;
        r.health = health;
        r.special = special;
        r.weapon = weapon;
        // The copy gets its own Array, so later adds or removes on either loadout don't affect the
        // other, though both hold the same element references.
        r.loadout.addAll(loadout);
        r.levelTime = levelTime;
        r.realTime = realTime;
        r.deaths = deaths;
        r.dialogue = dialogue;
        r.version = version;
        r.dashes = dashes;
        r.superdashes = superdashes;
        r.damageTaken = damageTaken;
        r.slowmotionTime = slowmotionTime;
        return r;
    }

    public void set(CheckpointData data) {
        this.level = data.level;
        this.startFromSection = data.startFromSection;
        this.section = data.section;
        this.maxHealth = data.maxHealth;
        this.health = data.health;
        this.special = data.special;
        this.weapon = data.weapon;
        updateLoadout(data.loadout);
        this.levelTime = data.levelTime;
        this.realTime = data.realTime;
        this.deaths = data.deaths;
        this.dialogue = data.dialogue;
        this.version = data.version;
        this.dashes = data.dashes;
        this.superdashes = data.superdashes;
        this.damageTaken = data.damageTaken;
        this.slowmotionTime = data.slowmotionTime;
    }

    /**
     * Leaves maxHealth, health, special, the timers, deaths, dialogue, version and the dash and
     * damage counters as they are on this object.
     */
    public void copyOverRelevantCheckpointData(CheckpointData data) {
        this.level = data.level;
        this.startFromSection = data.startFromSection;
        this.section = data.section;
        this.weapon = data.weapon;
        updateLoadout(data.loadout);
    }

    /**
     * Clears first, then appends every element of weaponLoadout in order, duplicates included, so
     * the result matches it rather than merging.
     */
    public void updateLoadout(Array<WeaponType> weaponLoadout) {
        loadout.clear();
        loadout.addAll(weaponLoadout);
    }

    @Override
    public String toString() {
        return "CheckpointData{" +
                "level=" + level +
                ", startFromSection=" + startFromSection +
                ", section=" + section +
                ", maxHealth=" + maxHealth +
                ", health=" + health +
                ", special=" + special +
                ", weapon=" + weapon +
                ", loadout=" + loadout +
                ", levelTime=" + levelTime +
                ", realTime=" + realTime +
                ", deaths=" + deaths +
                ", dialogue=" + dialogue +
                '}';
    }
}

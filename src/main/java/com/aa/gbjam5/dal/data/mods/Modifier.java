package com.aa.gbjam5.dal.data.mods;

/**
 * Static description of one gameplay modifier.
 */
public class Modifier {
    public final int id;
    /**
     * Short stable name, used in unlock notification codes ("mods." + key).
     */
    public final String key;
    /**
     * Translation code of the display name: "mods." + key.
     */
    public final String name;
    /**
     * Translation code of the explanation: "mods." + key + ".desc".
     */
    public final String description;
    /**
     * Animation name of the icon ("modicon" + id), registered by GBJamGame.loadProgrammaticAnimations.
     */
    public final String icon;

    public Modifier(int id, String key) {
        this.id = id;
        this.key = key;
        this.name = "mods." + key;
        this.description = "mods." + key + ".desc";
        this.icon = "modicon" + id;
    }
}

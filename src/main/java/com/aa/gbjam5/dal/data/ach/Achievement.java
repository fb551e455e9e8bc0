/*
 * Names every achievement the game can award, each paired with an external id built in the
 * constructor. It also offers two lookups: one maps a finished level and difficulty to the
 * achievement that pair unlocks, the other turns a stored constant name back into a constant
 * without throwing.
 */
package com.aa.gbjam5.dal.data.ach;

import com.aa.gbjam5.dal.data.Difficulty;

public enum Achievement {
    CONTRACT_SIGNED("contract_signed"),
    FINISH_TUTORIAL("finish_tutorial"),
    BEAT_STAGE1("beat_stage1"),
    BEAT_STAGE2("beat_stage2"),
    BEAT_STAGE3("beat_stage3"),
    BEAT_STAGE4("beat_stage4"),
    BEAT_STAGE5("beat_stage5"),
    BEAT_STAGE6("beat_stage6"),
    BEAT_STAGE7("beat_stage7"),
    BEAT_STAGE8("beat_stage8"),
    BEAT_STAGE9("beat_stage9"),
    BEAT_STAGE10("beat_stage10"),
    BEAT_HARD("beat_hard"),
    BEAT_INSANE("beat_insane"),
    PENGUIN_FRIEND("penguin_friend"),
    BOMB_JUGGLER("bomb_juggler"),
    ILLUSIONIST("illusionist"),
    HEAD_HUNTER("head_hunter"),
    UNION_BUSTER("union_buster"),
    SEWER_MONSTER_DASHLESS("sewer_monster_dashless"),
    UNDERWATER_SLUG("underwater_slug"),
    HYDROPHOBE_SLUG("hydrophobe_slug"),
    FLAWLESS_SIMON("flawless_simon"),
    I_COULD_GO_ON_FOREVER("memory_forever"),
    GRAND_THEFT_UFO("grand_theft_ufo"),
    TOTAL_DESTRUCTION("total_destruction"),
    I_M_NOT_EVEN_AT_FULL_POWER("not_even_at_full_power"),
    IRON_SLUG("iron_slug"),
    HITLESS_STAGE("hitless_stage"),
    ALWAYS_SWITCHING("always_switching"),
    FAVOURITE_WEAPON("favourite_weapon"),
    DASHLESS_MINIBOSS("dashless_miniboss"),
    NO_TIME_FREEZE_STAGE("no_time_freeze_stage"),
    FIRE_DASH_OFTEN("fire_dash_often"),
    WEAPON_PICKUP_JUGGLER("weapon_pickup_juggler"),
    ;

    private final String steamId;

    Achievement(String steamId) {
        // Prefixes "ach_", so BEAT_HARD's "beat_hard" is stored as "ach_beat_hard"; constant name
        // and id can differ, as with I_COULD_GO_ON_FOREVER and "memory_forever".
        this.steamId = "ach_" + steamId;
    }

    /**
     * Returns null when the pair earns nothing: Hard only counts at level 10, and Normal maps
     * level 0 to the tutorial and 1 to 10 to the matching stage. Any other difficulty or index,
     * such as Normal level 11 or Hard level 9, falls through to null.
     */
    public static Achievement achievementForBeatingLevel(int levelIndex, Difficulty difficulty) {
        if (difficulty == Difficulty.Hard && levelIndex == 10) {
            return BEAT_HARD;
        }

        if (difficulty == Difficulty.Normal) {
            switch (levelIndex) {
                case 0:
                    return FINISH_TUTORIAL;
                case 1:
                    return BEAT_STAGE1;
                case 2:
                    return BEAT_STAGE2;
                case 3:
                    return BEAT_STAGE3;
                case 4:
                    return BEAT_STAGE4;
                case 5:
                    return BEAT_STAGE5;
                case 6:
                    return BEAT_STAGE6;
                case 7:
                    return BEAT_STAGE7;
                case 8:
                    return BEAT_STAGE8;
                case 9:
                    return BEAT_STAGE9;
                case 10:
                    return BEAT_STAGE10;
            }
        }

        return null;
    }

    /**
     * Catches the IllegalArgumentException that valueOf throws for an unknown name, so such a name
     * gives null; a null name still makes valueOf throw NullPointerException.
     */
    public static Achievement nullableValueOf(String name) {
        try {
            return Achievement.valueOf(name);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}

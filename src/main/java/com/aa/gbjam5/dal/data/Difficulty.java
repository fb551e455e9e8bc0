/*
 * Three difficulty levels whose declaration order is their rank: the comparison methods use
 * ordinal, so reordering the constants changes every comparison. Each level also gives the next
 * level in a cycle, the level it unlocks, translation keys built from its code, and filled or
 * empty medal images.
 */
package com.aa.gbjam5.dal.data;

import com.aa.gbjam5.ui.element.AnimationImage;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

public enum Difficulty {
    Normal("normal"),
    Hard("hard"),
    Insane("insane"),
    ;

    private final String code;

    Difficulty(String code) {
        this.code = code;
    }

    /**
     * Cycles Normal to Hard to Insane, and Insane back to Normal through the default branch.
     */
    public Difficulty cycleDifficulty() {
        switch (this) {
            case Normal:
                return Hard;
            case Hard:
                return Insane;
            default:
                return Normal;
        }
    }

    public boolean isLowerOrEquals(Difficulty difficulty) {
        return this.ordinal() <= difficulty.ordinal();
    }

    public boolean isHigherOrEquals(Difficulty difficulty) {
        return this.ordinal() >= difficulty.ordinal();
    }

    /**
     * Returns null for Insane, the one level for which difficultyIsUnlockable is false, so callers
     * can check that first.
     */
    public Difficulty difficultyUnlockedByBeatingThis() {
        if (this == Normal) return Hard;
        if (this == Hard) return Insane;
        return null;
    }

    public boolean difficultyIsUnlockable() {
        return this != Insane;
    }

    public String getTranslationCode() {
        return "file.difficulty." + code;
    }

    public String getTranslationCodeForDescription() {
        return "file.difficulty." + code + ".desc";
    }

    public Image getMedal() {
        // Picks the frame by level, with Normal taking the final fallback branch; a new Image is
        // created on every call.
        return AnimationImage.createStaticImage("ui/mapping_icons",  this == Hard ? 32 : this == Insane ? 33 : 31);
    }

    public Image getEmptyMedal() {
        return AnimationImage.createStaticImage("ui/mapping_icons",  this == Hard ? 35 : this == Insane ? 36 : 34);
    }

}

/*
 * Describes one playable level: its id, main world, difficulty rating and level type, plus an
 * optional second world that takes over from a given section onward. getWorldDataToLoad chooses
 * between the two worlds. getLevelData finds a level by scanning Levels.i.ALL_LEVELS, so
 * Levels.initLevels must run first. isStarTime turns a minute limit, chosen by difficulty and id,
 * into steps and compares the completion steps against it.
 */
package com.aa.gbjam5.logic.levels;

import com.aa.gbjam5.dal.data.Difficulty;
import com.aa.tonigdx.dal.AnimationsLoader;
import com.aa.tonigdx.logic.animation.AnimationSheet;

public class LevelData {
    private final int id;
    private final Worlds world;
    private final int difficultyRating;
    /**
     * Package-private and left unset here; Levels sets both fields after construction for levels
     * that change world partway through.
     */
    int alternativeSection;
    Worlds alternativeWorld;
    /**
     * Both constructors assign levelType, so this initializer never survives construction.
     */
    private LevelType levelType = LevelType.TUTORIAL;

    public LevelData(int id, Worlds worlds, int difficultyRating, LevelType levelType) {
        this.id = id;
        this.world = worlds;
        this.difficultyRating = difficultyRating;
        this.levelType = levelType;
    }

    public LevelData(int id, Worlds worlds, int difficultyRating) {
        this(id, worlds, difficultyRating, LevelType.STAGE);
    }

    /**
     * The switch happens at alternativeSection itself. With level 1's alternativeSection of 9,
     * section 8 loads WORLD_1_BIRD and section 9 loads STAGE_1_NEST. When no alternative world is
     * set, every section loads the main world.
     */
    public WorldData getWorldDataToLoad(int section) {
        if (alternativeWorld != null && section >= alternativeSection) {
            return Worlds.getWorldDataInstance(alternativeWorld);
        } else {
            return Worlds.getWorldDataInstance(world);
        }
    }

    /**
     * Linear search over the registry that returns the first id match. It returns null for an
     * unknown id, so callers must handle that.
     */
    public static LevelData getLevelData(int id) {
        for (LevelData data : Levels.i.ALL_LEVELS) {
            if (data.id == id) {
                return data;
            }
        }
        return null;
    }

    public int getId() {
        return id;
    }

    /**
     * Builds a string from the id, for example "stage.3.name" for id 3.
     */
    public String getName() {
        return "stage." + id + ".name";
    }

    public int getDifficultyRating() {
        return difficultyRating;
    }

    public AnimationSheet getWantedSign() {
        return AnimationsLoader.getInstance().getAnimationSheetInstance("wanted" + id);
    }

    /**
     * Limits are in minutes and the comparison is strict. On Normal, id 9 gets 12 minutes, which
     * is 43200 steps, so 43199 earns the star and 43200 does not. Difficulties other than Normal
     * and Hard use 10 minutes for every level.
     */
    public boolean isStarTime(float stepOfCompletion, Difficulty difficulty) {
        float starTime = 0;

        if (difficulty == Difficulty.Normal) {
            switch (id) {
                case 1:
                case 2:
                    starTime = 8;
                    break;
                case 4:
                case 5:
                    starTime = 9;
                    break;
                case 8:
                    starTime = 8;
                    break;
                case 9:
                    starTime = 12;
                    break;
                case 10:
                    starTime = 11;
                    break;
                default:
                    starTime = 10;
                    break;
            }
        } else if (difficulty == Difficulty.Hard) {
            switch (id) {
                case 9:
                case 10:
                    starTime = 14;
                    break;
                default:
                    starTime = 12;
                    break;
            }
        } else {
            starTime = 10;
        }

        // minutes to steps
        starTime *= 60 * 60;

        return stepOfCompletion < starTime;
    }

    /**
     * True only when the player never died; any negative count also passes.
     */
    public boolean isStarRetries(int dieCount) {
        return dieCount <= 0;
    }

    public enum LevelType {
        TUTORIAL, HOME, STAGE, BONUS
    }
}

/*
 * Holds the single registry of every LevelData, built once by initLevels and reached through the
 * static field i. Field initializers run before the constructor body, so every LevelData already
 * exists when the constructor links alternative worlds and collects them into ALL_LEVELS.
 * LevelData.getLevelData searches ALL_LEVELS in its array order.
 */
package com.aa.gbjam5.logic.levels;

public class Levels {
    /**
     * Stays null until initLevels is called; LevelData.getLevelData dereferences it.
     */
    public static Levels i;

    public static void initLevels() {
        // Each call replaces the registry with fresh LevelData objects.
        i = new Levels();
    }

    public final LevelData TRAINING = new LevelData(0, Worlds.TRAINING_WORLD,0, LevelData.LevelType.TUTORIAL);
    public final LevelData LEVEL_1_BIRD = new LevelData(1, Worlds.WORLD_1_BIRD,1);
    public final LevelData LEVEL_2_SAWS = new LevelData(2, Worlds.WORLD_2_INDUSTRY,2);
    public final LevelData LEVEL_3_HELL = new LevelData(3, Worlds.WORLD_3_HELL,2);
    public final LevelData LEVEL_4_WORM = new LevelData(4, Worlds.WORLD_4_DESERT,2);
    public final LevelData LEVEL_5_SEWR = new LevelData(5, Worlds.WORLD_5_SEWER,2);
    public final LevelData LEVEL_6_WATR = new LevelData(6, Worlds.WORLD_6_WATER,2);
    public final LevelData LEVEL_7_ELEC = new LevelData(7, Worlds.WORLD_7_ELECTRO,3);
    public final LevelData LEVEL_8_SLIM = new LevelData(8, Worlds.WORLD_8_SLIME,2);
    public final LevelData LEVEL_9_GAUNTLET = new LevelData(9, Worlds.WORLD_9_GAUNTLET,4);
    public final LevelData LEVEL_10_EPIC = new LevelData(10, Worlds.WORLD_10_SINGULARITY,4);

    public final LevelData BONUS_1_PONG = new LevelData(1001, Worlds.WORLD_BONUS_1_PONG,2, LevelData.LevelType.BONUS);
    /**
     * Uses the three-argument constructor, so its type is STAGE rather than BONUS.
     */
    public final LevelData BONUS_2_CIRCULAR = new LevelData(1002, Worlds.WORLD_BONUS_CIRCULAR,3);

    public final LevelData[] ALL_LEVELS;

    private Levels() {
        // Each level here switches worlds at its section number; for example, level 9 loads
        // STAGE_9_FINAL_BOSS_ARENA from section 15 onward.
        LEVEL_1_BIRD.alternativeWorld = Worlds.STAGE_1_NEST;
        LEVEL_1_BIRD.alternativeSection = 9;
        LEVEL_6_WATR.alternativeWorld = Worlds.STAGE_6_SHIP;
        LEVEL_6_WATR.alternativeSection = 7;
        LEVEL_9_GAUNTLET.alternativeWorld = Worlds.STAGE_9_FINAL_BOSS_ARENA;
        LEVEL_9_GAUNTLET.alternativeSection = 15;

        // The ids are all distinct, so getLevelData's first match is the only match.
        ALL_LEVELS = new LevelData[] { TRAINING, LEVEL_1_BIRD, LEVEL_2_SAWS, LEVEL_3_HELL, LEVEL_4_WORM, LEVEL_5_SEWR, LEVEL_6_WATR, LEVEL_7_ELEC, LEVEL_8_SLIM, LEVEL_9_GAUNTLET, LEVEL_10_EPIC, BONUS_1_PONG, BONUS_2_CIRCULAR };
    }

}

package com.aa.gbjam5.logic.levels;

import com.aa.gbjam5.dal.MusicData;
import com.aa.gbjam5.dal.MusicLibrary;
import com.aa.gbjam5.logic.WorldBounds;
import com.aa.gbjam5.logic.map.AntiCircleSurface;
import com.aa.gbjam5.logic.map.CircleSurface;
import com.aa.gbjam5.logic.map.LineSurface;
import com.aa.gbjam5.ui.generic.renderables.DoodadRenderableGenerator;
import com.aa.gbjam5.ui.generic.renderables.LineRenderableGenerator;
import com.badlogic.gdx.math.Vector2;

import java.util.EnumMap;

/**
 * Every arena of the game. initWorlds builds one template WorldData per world (bounds, music,
 * palette, flags and terrain sprites); getWorldDataInstance hands out fresh copies of it.
 * <p>
 * The stage palette holds indices of the indexed palette list: {stage at full health, stage at
 * no health, boss at full health, boss at no health}.
 */
public enum Worlds {
    TRAINING_WORLD(0),
    WORLD_1_BIRD(1),
    WORLD_2_INDUSTRY(2),
    WORLD_3_HELL(3),
    WORLD_4_DESERT(4),
    WORLD_5_SEWER(5),
    WORLD_6_WATER(6),
    WORLD_7_ELECTRO(7),
    WORLD_8_SLIME(8),
    WORLD_8_SLIME_BOSS(81),
    WORLD_9_GAUNTLET(9),
    WORLD_10_SINGULARITY(10),
    WORLD_BONUS_1_PONG(1001),
    WORLD_BONUS_CIRCULAR(1002),
    WORLD_ELEVATOR(13),
    WORLD_OFFICE(92),
    STAGE_1_NEST(11),
    STAGE_6_SHIP(61),
    STAGE_9_FINAL_BOSS_ARENA(91);

    /** Radius of the horizon in the singularity; GBManager wraps things around at 96. */
    private static final float SINGULARITY_HORIZON = 90;

    private static final EnumMap<Worlds, WorldData> templates = new EnumMap<>(Worlds.class);

    private final int id;

    Worlds(int id) {
        this.id = id;
    }

    public static WorldData getWorldDataInstance(Worlds world) {
        WorldData template = templates.get(world);
        if (template == null) {
            throw new IllegalStateException("Worlds.initWorlds has not built " + world);
        }
        return new WorldData(template);
    }

    public static void initWorlds() {
        templates.clear();

        add(TRAINING_WORLD, WorldBounds.createDefault(0, 0), MusicLibrary.TRAINING_MUSIC, 1, 2, 1, 2).autoGenerateAllSprites("terrain_training");
        WorldData bird = add(WORLD_1_BIRD, WorldBounds.createDefault(8, 8), MusicLibrary.LEVEL_1_MUSIC, 3, 4, 5, 6);
        bird.jungle = true;
        bird.autoGenerateAllSprites("terrain_1");
        WorldData nest = add(STAGE_1_NEST, WorldBounds.createSquareWithRoundCorner(120, 120, 24), MusicLibrary.LEVEL_1_MUSIC, 7, 8, 5, 6);
        nest.setTwigify(true);
        nest.autoGenerateAllSprites("terrain_1_nest");
        add(WORLD_2_INDUSTRY, WorldBounds.createDefault(8, 8), MusicLibrary.LEVEL_2_MUSIC, 9, 10, 11, 12).autoGenerateAllSprites("terrain_2");
        // 96 x 128: HellCooker places its grills along walls at x = +-48 and y = +-64.
        add(WORLD_3_HELL, WorldBounds.createDefault(32, 0), MusicLibrary.LEVEL_3_MUSIC, 13, 14, 15, 16).autoGenerateAllSprites("terrain_3");
        add(WORLD_4_DESERT, WorldBounds.createDefault(8, 8), MusicLibrary.LEVEL_4_MUSIC, 17, 18, 19, 20).autoGenerateFloor("terrain_4");
        // A round pipe: SewerBoss rolls its balls against a wall at radius 65, and SewerInterlude
        // shrinks this circle.
        WorldBounds sewerBounds = new WorldBounds();
        sewerBounds.getSurfaces().add(new AntiCircleSurface(new Vector2(0, 0), 65));
        add(WORLD_5_SEWER, sewerBounds, MusicLibrary.LEVEL_5_MUSIC, 21, 22, 23, 24).autoGenerateAllSprites("terrain_5");
        add(WORLD_6_WATER, WorldBounds.createDefault(8, 8).initWater(), MusicLibrary.LEVEL_6_MUSIC, 27, 28, 29, 30).autoGenerateAllSprites("terrain_6");
        add(STAGE_6_SHIP, WorldBounds.createDefault(8, 8), MusicLibrary.LEVEL_6_MUSIC, 31, 32, 29, 30).autoGenerateAllSprites("terrain_6_ship");
        // A hexagon: TriangleBoss takes a pattern from each of six walls.
        WorldData electro = add(WORLD_7_ELECTRO, hexagon(), MusicLibrary.LEVEL_7_MUSIC, 33, 34, 35, 36);
        electro.autoGenerateAllSprites("terrain_7");
        // Tesla coils at every other corner: a charged ElectricFloor makes all three discharge.
        for (int i = 1; i <= 3; i++) {
            Vector2 corner = new Vector2(64, 0).rotateDeg(i * 120);
            electro.getRenderables().add(new DoodadRenderableGenerator("tesla" + i, corner.x, corner.y, 1, 1, 0));
        }
        add(WORLD_8_SLIME, WorldBounds.createSquareWithRoundCorner(120, 120, 24), MusicLibrary.LEVEL_8_MUSIC, 39, 40, 41, 42).autoGenerateAllSprites("terrain_8");
        add(WORLD_8_SLIME_BOSS, WorldBounds.createSquareWithRoundCorner(120, 120, 24), MusicLibrary.LEVEL_8_MUSIC, 43, 44, 41, 42).autoGenerateAllSprites("terrain_8_boss");
        // A 120 x 120 square of quarter circles only, as TransportTrain drives round walls and
        // leaves at a tight corner (radius under 50): wide arcs 0 and 2, which Rail hands its trains
        // to, and tight corners 1 and 3, where the rails come in through doors along the edges.
        WorldBounds gauntletBounds = new WorldBounds();
        gauntletBounds.getSurfaces().add(quarterCircle(20, 20, 80, 180), quarterCircle(20, -20, 40, 270), quarterCircle(-20, -20, 80, 0), quarterCircle(-20, 20, 40, 90));
        for (int i = 0; i < 4; i++) {
            AntiCircleSurface arc = (AntiCircleSurface) gauntletBounds.getSurfaces().get(i);
            arc.setLeftSurface(gauntletBounds.getSurfaces().get((i + 3) % 4));
            arc.setRightSurface(gauntletBounds.getSurfaces().get((i + 1) % 4));
        }
        WorldData gauntlet = add(WORLD_9_GAUNTLET, gauntletBounds, MusicLibrary.LEVEL_9_MUSIC, 47, 48, 49, 50);
        gauntlet.autoGenerateAllSprites("terrain_9");
        float[][] doors = {{40, -60}, {60, -40}, {-40, 60}, {-60, 40}};
        for (int i = 0; i < 4; i++) {
            gauntlet.getRenderables().add(new DoodadRenderableGenerator("door" + i, doors[i][0], doors[i][1], 1, 1, i * 90));
            DoodadRenderableGenerator rays = new DoodadRenderableGenerator("door_ray" + i, doors[i][0], doors[i][1], 1, 1, i * 90);
            rays.depth = -2;
            gauntlet.getRenderables().add(rays);
        }
        // A hexagon: DrRobotnik puts a stomper on each of six walls, and when one is destroyed it
        // takes away that wall's floor, floor5 for wall 0 down to floor0 for wall 5.
        WorldBounds arenaBounds = hexagon();
        WorldData arena = add(STAGE_9_FINAL_BOSS_ARENA, arenaBounds, MusicLibrary.LEVEL_9_MUSIC, 51, 52, 57, 58);
        for (int i = 0; i < 6; i++) {
            LineSurface wall = (LineSurface) arenaBounds.getSurfaces().get(i);
            arena.getRenderables().add(new LineRenderableGenerator("terrain_9_arena", wall.getSurfaceAnchor(), wall.getSurfaceAnchor2(), "floor" + (5 - i)));
        }
        // The cabin's walls around the origin, as ElevatorScenario builds them (floor at index 1):
        // it moves the cabin there and switches to this world with the player standing on them.
        WorldBounds elevatorBounds = WorldBounds.createDefault(48, 0);
        elevatorBounds.getElevatorSurfaces().add(new LineSurface(new Vector2(9, 14), new Vector2(-9, 14)), new LineSurface(new Vector2(-9, -17), new Vector2(9, -17)),
                new LineSurface(new Vector2(-9, 14), new Vector2(-9, -17)), new LineSurface(new Vector2(9, -17), new Vector2(9, 14)));
        add(WORLD_ELEVATOR, elevatorBounds, MusicLibrary.LEVEL_9_MUSIC, 82, 83, 82, 83).autoGenerateAllSprites("terrain_elevator");
        add(WORLD_OFFICE, WorldBounds.createDefault(0, 0), MusicLibrary.LEVEL_9_MUSIC, 88, 89, 90, 91).autoGenerateAllSprites("terrain_office");

        // The singularity: a small planet in the middle, and the horizon's inside as the surface of
        // the other dimension.
        WorldBounds singularityBounds = new WorldBounds();
        singularityBounds.getSurfaces().add(new CircleSurface(new Vector2(0, 0), 24));
        singularityBounds.getNonEuclidSurfaces().add(new AntiCircleSurface(new Vector2(0, 0), SINGULARITY_HORIZON));
        WorldData singularity = add(WORLD_10_SINGULARITY, singularityBounds, MusicLibrary.LEVEL_10_MUSIC, 59, 60, 65, 66);
        singularity.singularity = true;
        singularity.setClearColor(0);
        singularity.autoGenerateAllSprites("terrain_10");

        add(WORLD_BONUS_1_PONG, WorldBounds.createDefault(8, 40), MusicLibrary.LEVEL_2_MUSIC, 67, 68, 69, 70).autoGenerateAllSprites("terrain_pong");

        WorldBounds circularBounds = new WorldBounds();
        circularBounds.getSurfaces().add(new AntiCircleSurface(new Vector2(0, 0), 60));
        add(WORLD_BONUS_CIRCULAR, circularBounds, MusicLibrary.LEVEL_7_MUSIC, 75, 76, 78, 79).autoGenerateAllSprites("terrain_circular");
    }

    /** Six walls counter-clockwise, so every normal faces inside. */
    private static WorldBounds hexagon() {
        WorldBounds bounds = new WorldBounds();
        for (int i = 0; i < 6; i++) {
            bounds.getSurfaces().add(new LineSurface(new Vector2(64, 0).rotateDeg(i * 60), new Vector2(64, 0).rotateDeg(i * 60 + 60)));
        }
        return bounds;
    }

    /** The round wall of the quarter from fromDeg to fromDeg + 90 degrees of the circle. */
    private static AntiCircleSurface quarterCircle(float x, float y, float radius, float fromDeg) {
        Vector2 center = new Vector2(x, y);
        AntiCircleSurface arc = new AntiCircleSurface(center, radius);
        arc.setAngleRestriction(new Vector2(100, 0).rotateDeg(fromDeg).add(center), new Vector2(100, 0).rotateDeg(fromDeg + 90).add(center));
        return arc;
    }

    private static WorldData add(Worlds world, WorldBounds bounds, MusicData music, Integer stageFull, Integer stageEmpty, Integer bossFull, Integer bossEmpty) {
        WorldData data = new WorldData(world.id, bounds, music, new Integer[]{stageFull, stageEmpty, bossFull, bossEmpty});
        templates.put(world, data);
        return data;
    }
}

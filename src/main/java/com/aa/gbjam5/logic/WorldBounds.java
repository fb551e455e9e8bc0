/*
 * Holds the extent of the playable area, centred on the origin, along with three lists of
 * collision surfaces (one per kind of dimension), an optional water level and a preferred camera
 * distance. The factories build rectangles whose four wall lines come from the borders. The
 * round-corner variant adds an arc joined to two of those walls. getCorrectSurfaces picks a list
 * by a thing's dimension, and copy rebuilds every list while relinking arcs to the copied walls.
 */
package com.aa.gbjam5.logic;

import com.aa.gbjam5.logic.map.AntiCircleSurface;
import com.aa.gbjam5.logic.map.LineSurface;
import com.aa.gbjam5.logic.map.MapSurface;
import com.aa.gbjam5.logic.object.BaseThingy;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;

/**
 * The borders of the playable area, describing the surfaces themselves. Also
 * includes WaterLevel in case its enabled.
 *
 */
public class WorldBounds {

    // height and width is the size of the game area
    // bottom border is lower than top
    // left border is the leftmost wall
    private float width, height, leftBorder, bottomBorder;

    // Basic arena shapes, used in euclidean space
    private final Array<MapSurface> surfaces;
    // Extra borders used in the non-euclidean dimension
    private final Array<MapSurface> nonEuclidSurfaces = new Array<>(0);
    private final Array<MapSurface> elevatorSurfaces = new Array<>(0);

    private WaterLevel waterLevel;

    private float optimalCameraDist = 60;

    /**
     * Infinite bounds
     */
    public WorldBounds() {
        // Keeps a 128 by 128 extent centred on the origin but adds no wall surfaces, so the
        // surfaces list starts empty.
        this.width = 128;
        this.height = 128;
        this.leftBorder = -width / 2;
        this.bottomBorder = -height / 2;
        this.surfaces = new Array<MapSurface>(4);
    }

    /**
     * A rectangular world.
     */
    public WorldBounds(float width, float height) {
        this.width = width;
        this.height = height;
        // Negative half sizes centre the area on the origin. For example, width 100 gives left -50
        // and right -50+100 = 50.
        this.leftBorder = -width / 2;
        this.bottomBorder = -height / 2;
        this.surfaces = new Array<MapSurface>(4);

        // Walls go in as index 0 bottom, 1 top, 2 left, 3 right, and each segment runs
        // counterclockwise around the rectangle. createSquareWithRoundCorner relies on indices 0
        // and 2.
        surfaces.add(new LineSurface(new Vector2(leftBorder, bottomBorder), new Vector2(getRightBorder(), bottomBorder)));
        surfaces.add(new LineSurface(new Vector2(getRightBorder(), getTopBorder()), new Vector2(leftBorder, getTopBorder())));
        surfaces.add(new LineSurface(new Vector2(leftBorder, getTopBorder()), new Vector2(leftBorder, bottomBorder)));
        surfaces.add(new LineSurface(new Vector2(getRightBorder(), bottomBorder), new Vector2(getRightBorder(), getTopBorder())));

    }

    /**
     * Arena (width x height)
     */
    public static WorldBounds createOfExactSize(float width, float height) {
        return new WorldBounds(width, height);
    }

    /**
     * Arena (128 - width x 128 - height)
     */
    public static WorldBounds createDefault(float width, float height) {
        // The given sizes are margins taken off 128. For example, width 28 gives a 100 wide arena.
        return new WorldBounds(128 - width, 128 - height);
    }

    public static WorldBounds createSquareWithRoundCorner(float width, float height, float cornerRadius) {
        WorldBounds worldBounds = new WorldBounds(width, height);

        Vector2 vectorStore0 = new Vector2();
        Vector2 vectorStore1 = new Vector2();
        // The arc centre sits cornerRadius in from both the left and bottom walls, so a circle of
        // that radius touches both.
        Vector2 posTmp = new Vector2(worldBounds.leftBorder + cornerRadius, worldBounds.bottomBorder + cornerRadius);
        AntiCircleSurface antiCircleSurface = new AntiCircleSurface(posTmp, cornerRadius);
        // The two points lie 100 units left of and 100 units below the centre, that is, toward the
        // left and bottom walls.
        antiCircleSurface.setAngleRestriction(vectorStore0.set(posTmp).add(-100, 0), vectorStore1.set(posTmp).add(0, -100));
        // Links the arc to the left wall (index 2) and the bottom wall (index 0) before the list
        // order changes.
        antiCircleSurface.setLeftSurface(worldBounds.surfaces.get(2));
        antiCircleSurface.setRightSurface(worldBounds.surfaces.get(0));
        worldBounds.surfaces.add(antiCircleSurface);
        // After reversing, the order is arc, right, left, top, bottom, so code that indexes these
        // surfaces sees different positions than for a plain rectangle.
        worldBounds.surfaces.reverse();

        return worldBounds;
    }

    /**
     * Only the euclidean list changes; nonEuclid and elevator surfaces keep their bounciness.
     */
    public void setBouncinessOfWallsForTutorial(boolean bouncy) {
        for (MapSurface mapSurface : surfaces) {
            mapSurface.setBouncy(bouncy);
        }
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }

    public float getRightBorder() {
        return leftBorder + width;
    }

    public float getTopBorder() {
        return bottomBorder + height;
    }

    public float getLeftBorder() {
        return leftBorder;
    }

    public float getBottomBorder() {
        return bottomBorder;
    }

    public Vector2 getCenterOfGameArea() {
        return new Vector2(leftBorder + width / 2, bottomBorder + height / 2);
    }

    /**
     * Returns the live array, so adding to it changes these bounds.
     */
    public Array<MapSurface> getSurfaces() {
        return surfaces;
    }

    public Array<MapSurface> getNonEuclidSurfaces() {
        return nonEuclidSurfaces;
    }

    public Array<MapSurface> getElevatorSurfaces() {
        return elevatorSurfaces;
    }

    public Array<MapSurface> getCorrectSurfaces(BaseThingy thingy) {
        return getCorrectSurfaces(thingy.getDimensionOfBeing());
    }

    /**
     * Which surfaces belong to which dimension (3: elevator, 0: euclidean, otherwise non-euclidean)
     */
    public Array<MapSurface> getCorrectSurfaces(int dimension) {
        // Any dimension other than 3 or 0, negatives included, falls through to the non-euclidean
        // list.
        if (dimension == 3) return elevatorSurfaces;
        if (dimension == 0) return surfaces;
        return nonEuclidSurfaces;
    }

    public WorldBounds initWater() {
        this.waterLevel = new WaterLevel(360, 0, 50);
        // Returns this so a factory call can be chained, as in createDefault(...).initWater().
        return this;
    }

    public WaterLevel getWaterLevel() {
        return waterLevel;
    }

    public boolean isWaterLevel() {
        return waterLevel != null;
    }

    public float getOptimalCameraDist() {
        return optimalCameraDist;
    }

    public void setOptimalCameraDist(float optimalCameraDist) {
        this.optimalCameraDist = optimalCameraDist;
    }

    public static WorldBounds copy(WorldBounds bounds) {
        // Starts from the no-surface constructor so the copied lists hold only the copies added
        // below.
        WorldBounds copy = new WorldBounds();
        copy.width = bounds.width;
        copy.height = bounds.height;
        copy.leftBorder = bounds.leftBorder;
        copy.bottomBorder = bounds.bottomBorder;
        copy.optimalCameraDist = bounds.optimalCameraDist;
        copy.waterLevel = WaterLevel.copy(bounds.waterLevel);


        // Each list is copied on its own, so arc links are only remapped to surfaces in the same
        // list.
        copySurfaceSet(bounds.surfaces, copy.surfaces);
        copySurfaceSet(bounds.nonEuclidSurfaces, copy.nonEuclidSurfaces);
        copySurfaceSet(bounds.elevatorSurfaces, copy.elevatorSurfaces);

        return copy;
    }

    private static void copySurfaceSet(Array<MapSurface> oldSet, Array<MapSurface> newSet) {

        // Maps each original surface to its copy so arc neighbour links can be redirected.
        ObjectMap<MapSurface, MapSurface> old2New = new ObjectMap<>();

        for (MapSurface mapSurface : oldSet) {
            MapSurface copy = mapSurface.copy();
            old2New.put(mapSurface, copy);
            newSet.add(copy);
        }

        // A second pass is needed because an arc may come before its neighbours; after the reverse
        // in createSquareWithRoundCorner the arc is first, so a single pass would not yet have
        // their copies.
        for (MapSurface mapSurface : newSet) {
            if (mapSurface instanceof AntiCircleSurface) {
                AntiCircleSurface copy = (AntiCircleSurface) mapSurface;

                MapSurface leftSurface = copy.getLeftSurface();
                if (leftSurface != null) {
                    // If the neighbour is not in this list, ObjectMap.get returns null and the
                    // link is cleared.
                    MapSurface leftCopy = old2New.get(leftSurface);
                    copy.setLeftSurface(leftCopy);
                }
                MapSurface rightSurface = copy.getRightSurface();
                if (rightSurface != null) {
                    MapSurface rightCopy = old2New.get(rightSurface);
                    copy.setRightSurface(rightCopy);
                }
            }
        }
    }

}

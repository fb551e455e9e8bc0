/*
 * A Rail is one of four entry rails at the arena corners. It holds a short line surface, a
 * direction flag, a spawn point and the ids of a door sprite and a god-ray doodad that animate
 * when the rail is used. setupRails builds the four rails at fixed coordinates in mirrored pairs.
 * Each RailSurface hands a walker over to a given world-bound surface once it passes the rail's
 * end. The door methods switch both sprites to the open or close animation and play the matching
 * sound, and openAndCloseDoor schedules the close through a gameplay tween.
 */
package com.aa.gbjam5.logic.object.miniboss;

import aurelienribon.tweenengine.Timeline;
import aurelienribon.tweenengine.Tween;

import com.aa.gbjam5.dal.SoundLibrary;
import com.aa.gbjam5.logic.GBManager;
import com.aa.gbjam5.logic.map.LineSurface;
import com.aa.gbjam5.logic.map.MapSurface;
import com.aa.gbjam5.logic.object.BaseThingy;
import com.aa.gbjam5.ui.generic.AnimatedRenderable;
import com.aa.gbjam5.ui.generic.SpriteRenderable;
import com.aa.gbjam5.ui.generic.UICallback;
import com.aa.tonigdx.dal.audio.SoundManager;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;

public class Rail {
    public final RailSurface railSurface;
    public final boolean clockwise;
    public final Vector2 spawnLocation;
    public final boolean upperLeftCorner;
    public final String doorId;
    public final String godRaysId;

    public Rail(RailSurface railSurface, boolean clockwise, Vector2 spawnLocation, int iteration) {
        this.railSurface = railSurface;
        this.clockwise = clockwise;
        // Copied because setupRails reuses one spawn vector for all four rails.
        this.spawnLocation = new Vector2(spawnLocation);
        // True for rails 2 and 3 whenever distFromEdges is positive, because their spawn y values
        // are 60 and distFromEdges.
        upperLeftCorner = spawnLocation.y > 0;
        doorId = "door" + iteration;
        godRaysId = "door_ray" + iteration;
    }

    public static Array<Rail> setupRails(GBManager gbManager, float initialTilesToTakeFromCorner) {
        Array<Rail> rails = new Array<>();
        Vector2 railStart1 = new Vector2();
        Vector2 railEnd1 = new Vector2();
        Vector2 spawn = new Vector2();
        Array<MapSurface> surfaces = gbManager.getWorldBounds().getSurfaces();
        // For example, 10 tiles give 70, so the spawns become (70,-60), (60,-70), (-70,60) and
        // (-60,70). With 0 tiles, each pair of rails shares one spawn point.
        float distFromEdges = initialTilesToTakeFromCorner + 60;

        rails.add(new Rail(
                new RailSurface(railStart1.set(20, -60), railEnd1.set(60, -60), true, surfaces.get(0)),
                true, spawn.set(distFromEdges, -60), 0));

        rails.add(new Rail(
                new RailSurface(railStart1.set(60, -60), railEnd1.set(60, -20), false, surfaces.get(2)),
                false, spawn.set(60, -distFromEdges), 1));

        rails.add(new Rail(
                new RailSurface(railStart1.set(-20, 60), railEnd1.set(-60, 60), true, surfaces.get(2)),
                true, spawn.set(-distFromEdges, 60), 2));

        rails.add(new Rail(
                new RailSurface(railStart1.set(-60, 60), railEnd1.set(-60, 20), false, surfaces.get(0)),
                false, spawn.set(-60, distFromEdges), 3));
        return rails;
    }

    public void openAndCloseDoor(GBManager gbManager, float delay) {
        openDoor(gbManager);
        // gbManager is captured by the callback, which calls closeDoor after delay seconds of
        // gameplay tween time.
        gbManager.startGameplayTween(Timeline.createSequence()
                .pushPause(delay)
                .push(Tween.call(new UICallback() {
                    @Override
                    public void execute() {
                        closeDoor(gbManager);
                    }
                })));
    }

    public boolean sameCorner(BaseThingy entity) {
        // x - y is negative when the entity's position lies above the y = x diagonal. (-50,50)
        // gives -100 and so matches rails with upperLeftCorner set.
        float diff = entity.getX() - entity.getY();
        return (diff < 0) == upperLeftCorner;
    }

    public void openDoor(GBManager gbManager) {
        setDoorAnimation(gbManager, "open");

        SoundManager.play(SoundLibrary.GATE_OPEN);
    }

    public void closeDoor(GBManager gbManager) {
        setDoorAnimation(gbManager, "close");

        SoundManager.play(SoundLibrary.GATE_CLOSE);
    }

    private void setDoorAnimation(GBManager gbManager, String animation) {
        // A null lookup passes the cast and fails the instanceof check, so a missing door or ray
        // is simply skipped.
        SpriteRenderable door = (SpriteRenderable) gbManager.findTerrain(doorId);
        if (door instanceof AnimatedRenderable) {
            ((AnimatedRenderable) door).getAnimationSheet().setCurrentAnimation(animation, true);
        }

        SpriteRenderable god_ray = (SpriteRenderable) gbManager.findVeryLowDoodad(godRaysId);
        if (god_ray instanceof AnimatedRenderable) {
            ((AnimatedRenderable) god_ray).getAnimationSheet().setCurrentAnimation(animation, true);
        }
    }

    public static class RailSurface extends LineSurface {
        public final MapSurface next;
        private final boolean firstAnchor;

        public RailSurface(Vector2 surfaceAnchor, Vector2 surfaceAnchor2, boolean firstAnchor, MapSurface next) {
            super(surfaceAnchor, surfaceAnchor2);
            this.next = next;
            this.firstAnchor = firstAnchor;
        }

        @Override
        public MapSurface moveAlongSurface(Vector2 surfacePointAndResult, float lengthAlongTheSurface, float normalDistance) {
            MapSurface potentialNext = super.moveAlongSurface(surfacePointAndResult, lengthAlongTheSurface, normalDistance);
            Vector2 beyondEnd = endOfRail();
            Vector2 currentDirection = railDir();
            // Rail 0: the end is (20,-60) and the direction is (40,0). The point (15,-60) gives
            // -200, so the walker switches to next, while (30,-60) gives 400 and stays on the
            // rail.
            float insideTest = surfacePointAndResult.cpy().sub(beyondEnd).dot(currentDirection);
            if (insideTest < 0) {
                return next;
            }
            return potentialNext;
        }

        private Vector2 endOfRail() {
            // The rail's end is the anchor named by firstAnchor, and railDir points from it toward
            // the other anchor.
            return firstAnchor ? getSurfaceAnchor() : getSurfaceAnchor2();
        }

        private Vector2 railDir() {
            return firstAnchor
                    ? (getSurfaceAnchor2().cpy().sub(getSurfaceAnchor()))
                    : (getSurfaceAnchor().cpy().sub(getSurfaceAnchor2()));
        }
    }
}

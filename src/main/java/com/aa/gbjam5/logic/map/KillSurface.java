package com.aa.gbjam5.logic.map;

import com.badlogic.gdx.math.Vector2;

/**
 * A surface that hurts what enters it. safeSpot, when set, is where a hurt player is sent back to.
 */
public class KillSurface {

    public MapSurface mapSurface;
    public Vector2 safeSpot;

    public KillSurface(MapSurface mapSurface) {
        this.mapSurface = mapSurface;
    }
}

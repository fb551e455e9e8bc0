package com.aa.gbjam5.ui.generic;

import com.badlogic.gdx.graphics.g2d.Batch;

/**
 * Something drawn as part of the map (terrain, wall art, doodads).
 */
public interface Renderable {
    void render(Batch batch);

    void animate(float delta);

    String getId();
}

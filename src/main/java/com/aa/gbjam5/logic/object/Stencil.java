package com.aa.gbjam5.logic.object;

import com.badlogic.gdx.graphics.g2d.Batch;

/**
 * Something that cuts its shape out of the terrain while it is alive.
 */
public interface Stencil {

    void drawStencil(Batch batch);

    boolean isAlive();
}

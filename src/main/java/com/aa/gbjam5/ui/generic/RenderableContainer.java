/*
 * Groups map renderables so they animate and render as one, in insertion order, optionally scaled
 * by a zoom factor applied on top of the batch's current transform.
 */
package com.aa.gbjam5.ui.generic;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.utils.Array;

/**
 * Draws several renderables together, zoomed about the world origin.
 */
public class RenderableContainer implements Renderable {
    private final Array<Renderable> renderables = new Array<>();
    private final Matrix4 savedTransform = new Matrix4();
    private final Matrix4 zoomedTransform = new Matrix4();
    private float zoom = 1;

    public void addRenderable(Renderable renderable) {
        renderables.add(renderable);
    }

    public void setZoom(float zoom) {
        this.zoom = zoom;
    }

    @Override
    public void render(Batch batch) {
        if (zoom == 1) {
            for (Renderable renderable : renderables) renderable.render(batch);
            return;
        }
        // The batch transform is copied first and put back after drawing, so renderables drawn
        // after the container are not scaled; since scaling is about the origin, with zoom 2 a
        // sprite at x 10 lands at x 20.
        savedTransform.set(batch.getTransformMatrix());
        batch.setTransformMatrix(zoomedTransform.set(savedTransform).scale(zoom, zoom, 1));
        for (Renderable renderable : renderables) renderable.render(batch);
        batch.setTransformMatrix(savedTransform);
    }

    @Override
    public void animate(float delta) {
        for (Renderable renderable : renderables) renderable.animate(delta);
    }

    @Override
    public String getId() {
        return "container";
    }
}

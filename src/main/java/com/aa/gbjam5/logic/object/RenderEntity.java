package com.aa.gbjam5.logic.object;

import com.aa.tonigdx.logic.Entity;
import com.badlogic.gdx.graphics.g2d.Batch;

/**
 * A render pass placed in the draw order at a depth, like an entity, without being one.
 */
public abstract class RenderEntity extends Entity {

    public RenderEntity(int zDepth) {
        setZDepth(zDepth);
    }

    @Override
    public void render(Batch batch) {
        doRender(batch);
    }

    public abstract void doRender(Batch batch);
}

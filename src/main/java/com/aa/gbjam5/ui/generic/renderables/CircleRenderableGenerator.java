package com.aa.gbjam5.ui.generic.renderables;

import com.aa.gbjam5.logic.GBManager;
import com.aa.gbjam5.ui.generic.AnimatedRenderable;
import com.aa.tonigdx.dal.AnimationsLoader;
import com.badlogic.gdx.math.Vector2;

/**
 * The art of a round wall (a circle surface seen from outside): the sheet's image stretched to
 * the circle's diameter and centred on it.
 */
public class CircleRenderableGenerator implements RenderableGenerator {
    protected final String sprite;
    protected final Vector2 center = new Vector2();
    protected final float radius;

    public CircleRenderableGenerator(String sprite, Vector2 center, float radius) {
        this.sprite = sprite;
        this.center.set(center);
        this.radius = radius;
    }

    @Override
    public AnimatedRenderable generate(GBManager gbManager) {
        AnimatedRenderable renderable = new AnimatedRenderable(
                AnimationsLoader.getInstance().getAnimationSheetInstance(sprite, true));
        renderable.setSize(radius * 2, radius * 2);
        renderable.setOriginCenter();
        renderable.setCenter(center.x, center.y);
        renderable.setId(sprite);
        return renderable;
    }
}

package com.aa.gbjam5.ui.generic.renderables;

import com.aa.gbjam5.logic.GBManager;
import com.aa.gbjam5.ui.generic.AnimatedRenderable;
import com.badlogic.gdx.math.Vector2;

/**
 * The art of a round arena wall seen from inside (full circle, half or quarter arc, as
 * AntiCircleSurface.getImageType picks): the image covers the circle's bounding square and is
 * turned by the given rotation about the centre.
 */
public class AntiCircleRenderableGenerator extends CircleRenderableGenerator {
    private final float rotation;

    public AntiCircleRenderableGenerator(String sprite, Vector2 center, float rotation, float radius) {
        super(sprite, center, radius);
        this.rotation = rotation;
    }

    @Override
    public AnimatedRenderable generate(GBManager gbManager) {
        AnimatedRenderable renderable = super.generate(gbManager);
        renderable.setRotation(rotation);
        return renderable;
    }
}

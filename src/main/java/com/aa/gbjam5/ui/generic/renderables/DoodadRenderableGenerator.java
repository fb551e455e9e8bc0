package com.aa.gbjam5.ui.generic.renderables;

import com.aa.gbjam5.logic.GBManager;
import com.aa.gbjam5.ui.generic.AnimatedRenderable;
import com.aa.tonigdx.dal.AnimationsLoader;

/**
 * An animated decoration from an animation sheet, centred on (x, y), scaled and rotated (degrees)
 * about its centre.
 */
public class DoodadRenderableGenerator implements RenderableGenerator {
    private final String sheetName;
    private final float x, y, scaleX, scaleY, rotation;

    public String id;
    /**
     * Layer: -2 very low doodads, -1 subterrain, anything else terrain.
     */
    public int depth;

    public DoodadRenderableGenerator(String sheetName, float x, float y, float scaleX, float scaleY, float rotation) {
        this.sheetName = sheetName;
        this.x = x;
        this.y = y;
        this.scaleX = scaleX;
        this.scaleY = scaleY;
        this.rotation = rotation;
        this.id = sheetName;
    }

    @Override
    public AnimatedRenderable generate(GBManager gbManager) {
        AnimatedRenderable renderable = new AnimatedRenderable(
                AnimationsLoader.getInstance().getAnimationSheetInstance(sheetName, true));
        renderable.setOriginCenter();
        renderable.setCenter(x, y);
        renderable.setScale(scaleX, scaleY);
        renderable.setRotation(rotation);
        renderable.setId(id);
        renderable.setDepth(depth);
        return renderable;
    }
}

package com.aa.gbjam5.ui.generic.renderables;

import com.aa.gbjam5.logic.GBManager;
import com.aa.gbjam5.ui.generic.Renderable;
import com.aa.gbjam5.ui.generic.TiledRenderable;
import com.aa.tonigdx.dal.AnimationsLoader;
import com.badlogic.gdx.math.Vector2;

/**
 * The art of a straight wall: tiles from the animation sheet between the two anchors. The sheet
 * needs the animation "&lt;prefix&gt;_repeat" and may have "&lt;prefix&gt;_start" and
 * "&lt;prefix&gt;_end" caps; the prefix is also the renderable's id.
 */
public class LineRenderableGenerator implements RenderableGenerator {
    private final String sprite;
    private final Vector2 anchor1 = new Vector2();
    private final Vector2 anchor2 = new Vector2();
    private final String prefix;

    public LineRenderableGenerator(String sprite, Vector2 anchor1, Vector2 anchor2, String prefix) {
        this.sprite = sprite;
        this.anchor1.set(anchor1);
        this.anchor2.set(anchor2);
        this.prefix = prefix;
    }

    @Override
    public Renderable generate(GBManager gbManager) {
        TiledRenderable renderable = new TiledRenderable(
                AnimationsLoader.getInstance().getAnimationSheetInstance(sprite), prefix + "_");
        renderable.setStartPoint(anchor1);
        renderable.setEndPoint(anchor2);
        renderable.setId(prefix);
        return renderable;
    }
}

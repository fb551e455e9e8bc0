package com.aa.gbjam5.ui.generic.renderables;

import com.aa.gbjam5.logic.GBManager;
import com.aa.gbjam5.ui.generic.Renderable;

/**
 * Makes one piece of map art when a world is loaded.
 */
public interface RenderableGenerator {
    /**
     * @return the renderable, or null when there is nothing to draw
     */
    Renderable generate(GBManager gbManager);
}

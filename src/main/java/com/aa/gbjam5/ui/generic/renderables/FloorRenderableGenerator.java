package com.aa.gbjam5.ui.generic.renderables;

import com.badlogic.gdx.math.Vector2;

/**
 * The floor strip along a straight wall: like LineRenderableGenerator with the prefix "floor"
 * (animations "floor_repeat", optional "floor_start" and "floor_end").
 */
public class FloorRenderableGenerator extends LineRenderableGenerator {
    public FloorRenderableGenerator(String sprite, Vector2 anchor1, Vector2 anchor2) {
        super(sprite, anchor1, anchor2, "floor");
    }
}

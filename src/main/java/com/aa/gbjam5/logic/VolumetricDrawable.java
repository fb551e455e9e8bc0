package com.aa.gbjam5.logic;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;

/**
 * Fakes depth by drawing a stack of sprite slices, the bottom slice first. Slice i is shifted by
 * i times layerOffset, so the stack leans along that offset.
 */
public class VolumetricDrawable {

    private final TextureRegion[] layers;

    public VolumetricDrawable(TextureRegion[] layers) {
        this.layers = layers;
    }

    public void render(Batch batch, float x, float y, float rotation, Vector2 layerOffset) {
        renderTwisty(batch, x, y, rotation, 0, layerOffset);
    }

    /**
     * Like render, but each slice is turned twist degrees further than the one below it.
     */
    public void renderTwisty(Batch batch, float x, float y, float rotation, float twist, Vector2 layerOffset) {
        for (int i = 0; i < layers.length; i++) {
            TextureRegion layer = layers[i];
            float w = layer.getRegionWidth();
            float h = layer.getRegionHeight();
            batch.draw(layer, x + layerOffset.x * i, y + layerOffset.y * i, w / 2f, h / 2f, w, h, 1, 1,
                    rotation + twist * i);
        }
    }

    public int getLayerCount() {
        return layers.length;
    }
}

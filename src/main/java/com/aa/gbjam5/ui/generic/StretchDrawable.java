/*
 * Draws a textured stick between two points: a start cap centred on the first point, a middle
 * region stretched along the line and an end cap centred on the second point, all rotated to the
 * line's angle. When both points coincide, a single unrotated stationary region is drawn instead.
 * Every region is drawn at the stationary region's size.
 */
package com.aa.gbjam5.ui.generic;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;

public class StretchDrawable {

    /**
     * Shared by every instance, and each render overwrites it: first it holds b minus a, then the
     * offset from a to where the stretch region starts.
     */
    private static final Vector2 tempDelta = new Vector2();

    private TextureRegion stationary;
    private TextureRegion stickStart;
    private TextureRegion stickEnd;
    private TextureRegion stickStretch;
    private Vector2 dim;

    private float scale = 1.0f;

    /**
     * Distance from a, along the line, where the stretch region begins; it is also subtracted from
     * the stretched length. It defaults to half the stationary width.
     */
    private float stretchOffset;

    public StretchDrawable(TextureRegion stationary, TextureRegion stickStart, TextureRegion stickEnd, TextureRegion stickStretch) {
        this.stationary = stationary;
        this.stickStart = stickStart;
        this.stickEnd = stickEnd;
        this.stickStretch = stickStretch;
        this.dim = new Vector2(stationary.getRegionWidth(), stationary.getRegionHeight());
        this.stretchOffset = dim.x / 2.0f;
    }

    public void render(Batch batch, Vector2 a, Vector2 b) {
        float angle = tempDelta.set(b).sub(a).angle();
        if (tempDelta.isZero()) {
            batch.draw(stationary, a.x - dim.x / 2.0f, a.y - dim.y / 2.0f, dim.x / 2.0f, dim.y / 2.0f,
                        dim.x, dim.y, scale, scale, 0.0f);
        } else {
            tempDelta.setLength(stretchOffset);

            batch.draw(stickStart, a.x - dim.x / 2.0f, a.y - dim.y / 2.0f, dim.x / 2.0f, dim.y / 2.0f,
                        dim.x, dim.y, scale, scale, angle);
            // Example: width 8, offset 4 and points 20 apart give length 16 and ratio 2. The
            // 8-wide region, scaled 2 in x from its left edge, then spans 4 to 20 along the line.
            // A ratio of zero or less skips the middle.
            float length = b.dst(a) - stretchOffset;
            float lengthRatio = length / dim.x;
            if (lengthRatio > 0) {
                batch.draw(stickStretch, a.x + tempDelta.x,
                        a.y + tempDelta.y - dim.y / 2.0f, 0.0f, dim.y / 2.0f,
                        dim.x, dim.y, lengthRatio, scale, angle);
            }
            batch.draw(stickEnd, b.x - dim.x / 2.0f, b.y - dim.y / 2.0f, dim.x / 2.0f, dim.y / 2.0f,
                        dim.x, dim.y, scale, scale, angle);
        }
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public void setStretchOffset(float stretchOffset) {
        this.stretchOffset = stretchOffset;
    }

    public void setStickStart(TextureRegion stickStart) {
        this.stickStart = stickStart;
    }

    public void setStickStretch(TextureRegion stickStretch) {
        this.stickStretch = stickStretch;
    }
}

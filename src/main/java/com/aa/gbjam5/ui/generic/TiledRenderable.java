/*
 * Draws a segment between a stored start and end point as an optional start cap, a row of repeat
 * tiles laid end to end and an optional end cap, all rotated to the line's angle. Textures come
 * straight from the constructors or, in the AnimationSheet constructor, from frames named by a
 * prefix plus "repeat", "start" and "end", which animate re-reads on each call. Tile size is taken
 * from the repeat texture at construction and changes only when updateDimensions runs. Render
 * reads only the copies of the points this class holds, so the points must be set first.
 */
package com.aa.gbjam5.ui.generic;

import com.aa.tonigdx.logic.animation.AnimationSheet;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;

public class TiledRenderable implements Renderable {

    private final Vector2 startPoint = new Vector2();
    private final Vector2 endPoint = new Vector2();

    private String id;

    private float scale = 1.0f;

    private TextureRegion repeatTexture;
    private TextureRegion startTexture;
    private TextureRegion endTexture;

    private final Vector2 tempOffset = new Vector2();
    private final Vector2 tempDelta = new Vector2();
    private final Vector2 dim = new Vector2();

    /**
     * Sets where tiles begin and how far the caps sit inside the points. The start cap is centred
     * this value minus half a tile past startPoint, and the tiles fill the distance minus twice
     * this value. The default of half a tile centres the caps on the points.
     */
    private float pointOffset;

    private AnimationSheet animation;
    private String animationPrefix;

    public TiledRenderable(TextureRegion repeatTexture) {
        // With only a repeat texture, both caps are null, so render draws just the tiles, and
        // nothing when the points coincide.
        this(null, repeatTexture, null);
    }

    public TiledRenderable(AnimationSheet animationSheet, String animationPrefix) {
        this.animation = animationSheet;
        this.animationPrefix = animationPrefix;
        updateFromAnimation();
        dim.set(repeatTexture.getRegionWidth(), repeatTexture.getRegionHeight());
        this.pointOffset = dim.x / 2.0f;
    }

    public TiledRenderable(TextureRegion startTexture, TextureRegion repeatTexture, TextureRegion endTexture) {
        this.startTexture = startTexture;
        this.repeatTexture = repeatTexture;
        this.endTexture = endTexture;
        this.dim.set(repeatTexture.getRegionWidth(), repeatTexture.getRegionHeight());
        this.pointOffset = dim.x / 2.0f;
    }

    @SuppressWarnings("unused")
    public void updateDimensions() {
        this.dim.set(repeatTexture.getRegionWidth(), repeatTexture.getRegionHeight());
        this.pointOffset = dim.x / 2.0f;
    }

    private void updateFromAnimation() {
        repeatTexture = animation.getFrameFromAnimation(animationPrefix + "repeat");

        // A missing start or end animation falls back to the repeat frame, so in this mode both
        // caps are drawn with some frame.
        if (animation.getAnimation(animationPrefix + "start") != null) {
            startTexture = animation.getFrameFromAnimation(animationPrefix + "start");
        } else {
            startTexture = repeatTexture;
        }
        if (animation.getAnimation(animationPrefix + "end") != null) {
            endTexture = animation.getFrameFromAnimation(animationPrefix + "end");
        } else {
            endTexture = repeatTexture;
        }
    }

    @Override
    public void render(Batch batch) {
        float angle = tempDelta.set(endPoint).sub(startPoint).angle();
        float startX, startY, startOffsetX, startOffsetY;
        // Coincident points: only the start texture is drawn, unrotated and centred on startPoint.
        if (tempDelta.isZero()) {
            if (startTexture != null) {
                startX = startPoint.x - dim.x / 2.0f;
                startY = startPoint.y - dim.y / 2.0f;

                batch.draw(startTexture, startX, startY, dim.x / 2.0f, dim.y / 2.0f,
                        dim.x, dim.y, scale, scale, 0.0f);
            }
        } else {
            // tempDelta becomes a half-tile vector along the line; doubled below, it is the step
            // from one tile to the next.
            tempDelta.setLength(dim.x / 2.0f);
            tempOffset.set(tempDelta).nor().scl(pointOffset - dim.x / 2.0f);
            if (startTexture != null) {
                startX = startPoint.x + tempOffset.x - dim.x / 2.0f;
                startY = startPoint.y + tempOffset.y - dim.y / 2.0f;

                batch.draw(startTexture, startX, startY, dim.x / 2.0f, dim.y / 2.0f,
                        dim.x, dim.y, scale, scale, angle);
            }

            tempOffset.set(tempDelta).nor().scl(pointOffset);

            float frameWidth = dim.x;
            float deltaX = tempDelta.x * 2;
            float deltaY = tempDelta.y * 2;
            // Example: tile width 8, pointOffset 4 and points 30 apart leave 22, drawn as tiles of
            // 8, 8 and a final 6.
            float lengthLeft = startPoint.dst(endPoint) - pointOffset * 2.0f;
            while (lengthLeft > 0.0f) {
                float width = Math.min(frameWidth, lengthLeft);
                if (width < frameWidth) {
                    // The last tile is cropped by narrowing the repeat region itself, so the width
                    // is put back after the loop for the next draw.
                    repeatTexture.setRegionWidth((int)width);
                }
                startX = startPoint.x + tempOffset.x;
                startY = startPoint.y + tempOffset.y - dim.y / 2.0f;

                // An origin x of 0 rotates each tile about its leading edge, which lies on the
                // line.
                batch.draw(repeatTexture, startX, startY, 0.0f, dim.y / 2.0f,
                        width, dim.y, scale, scale, angle);

                tempOffset.add(deltaX, deltaY);

                lengthLeft -= frameWidth;
            }
            repeatTexture.setRegionWidth((int)frameWidth);

            // Mirrors the start offset, pulling the end cap back from endPoint by the same amount.
            tempOffset.set(tempDelta).nor().scl(-pointOffset + dim.x / 2.0f);

            if (endTexture != null) {
                startX = endPoint.x + tempOffset.x - dim.x / 2.0f;
                startY = endPoint.y + tempOffset.y - dim.y / 2.0f;

                batch.draw(endTexture, startX, startY, dim.x / 2.0f, dim.y / 2.0f,
                        dim.x, dim.y, scale, scale, angle);
            }
        }
    }

    @Override
    public void animate(float delta) {
        if (animation != null) {
            animation.act(delta);
            // Re-fetches the frames for the advanced time; dim keeps the size it already had.
            updateFromAnimation();
        }
    }

    public void setStartPoint(Vector2 startPoint) {
        // Copies the coordinates, so the caller may keep reusing its own vector.
        this.startPoint.set(startPoint);
    }

    public void setEndPoint(Vector2 endPoint) {
        this.endPoint.set(endPoint);
    }

    public void setStartTexture(TextureRegion startTexture) {
        this.startTexture = startTexture;
    }

    public void setRepeatTexture(TextureRegion repeatTexture) {
        this.repeatTexture = repeatTexture;
    }

    public void setEndTexture(TextureRegion endTexture) {
        this.endTexture = endTexture;
    }

    public void setPointOffset(float pointOffset) {
        this.pointOffset = pointOffset;
    }

    @Override
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}

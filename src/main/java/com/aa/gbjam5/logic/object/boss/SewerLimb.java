package com.aa.gbjam5.logic.object.boss;

import com.aa.gbjam5.logic.object.BaseThingy;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;

/**
 * A limb of the sewer boss drawn as a chain of segments from an anchor to a tip. The chain leaves
 * the anchor along the resting offset's direction and bends over to the tip; the segments follow
 * their targets with a little lag, so the limb sways.
 */
public class SewerLimb extends BaseThingy {

    private static final float FOLLOW = 0.5f;
    private final Vector2[] segments;
    private final float[] rotations;
    private boolean placed;
    private final Vector2 control = new Vector2();
    private final Vector2 target = new Vector2();
    private final Vector2 temp = new Vector2();

    public SewerLimb(int segmentCount) {
        super(0, 0);
        segments = new Vector2[Math.max(2, segmentCount)];
        rotations = new float[segments.length];
        for (int i = 0; i < segments.length; i++) {
            segments[i] = new Vector2();
        }
        updateFanta("octolimb", 16, 4);
        setSolidForBullets(false);
        stunAble = false;
        validTarget = false;
        canShowHealthbar = false;
        canShowDamageNumbers = false;
        clipping = false;
    }

    /**
     * Lays the limb out from anchor to tip. restingOffset points from the anchor to where the tip
     * would rest; the limb leaves the anchor that way.
     */
    public void updateLimbPosition(Vector2 anchor, Vector2 restingOffset, Vector2 tip, float deltaTime) {
        float reach = temp.set(tip).sub(anchor).len();
        control.set(restingOffset);
        if (!control.isZero()) {
            control.setLength(reach * 0.5f);
        }
        control.add(anchor);
        float follow = Math.min(1f, FOLLOW * Math.max(deltaTime, 0.01f));
        int last = segments.length - 1;
        for (int i = 0; i <= last; i++) {
            float t = i / (float) last;
            float u = 1 - t;
            // Quadratic Bezier from the anchor over the control point to the tip.
            target.set(anchor).scl(u * u).mulAdd(control, 2 * u * t).mulAdd(tip, t * t);
            if (!placed || i == 0 || i == last) {
                segments[i].set(target);
            } else {
                segments[i].lerp(target, follow);
            }
        }
        placed = true;
        for (int i = 0; i <= last; i++) {
            Vector2 from = segments[Math.max(0, i - 1)];
            Vector2 to = segments[Math.max(1, i)];
            rotations[i] = temp.set(to).sub(from).angleDeg() - 90;
        }
        setCenter(anchor);
    }

    /**
     * Writes the direction the limb points at its tip into out.
     */
    public void endOfLimbDirection(Vector2 out) {
        int last = segments.length - 1;
        out.set(segments[last]).sub(segments[last - 1]);
        if (out.isZero()) {
            out.set(0, 1);
        }
        out.nor();
    }

    @Override
    public void innerRender(Batch batch) {
        if (!placed) {
            return;
        }
        TextureRegion region = getAnimationSheet().getCurrentFrame();
        if (region == null) {
            return;
        }
        float w = region.getRegionWidth();
        float h = region.getRegionHeight();
        for (int i = 0; i < segments.length; i++) {
            Vector2 position = segments[i];
            batch.draw(region, position.x - w / 2f, position.y - h / 2f, w / 2f, h / 2f, w, h, 1, 1, rotations[i]);
        }
    }

    @Override
    public boolean isDamageAble() {
        return false;
    }
}

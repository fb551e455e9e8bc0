package com.aa.gbjam5.logic.object.boss;

import com.aa.gbjam5.logic.GBManager;
import com.aa.gbjam5.logic.object.BaseThingy;
import com.aa.gbjam5.ui.tween.FloatContainer;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;

/**
 * One of the final boss's head tentacles: a chain of links rooted at an offset from the head,
 * pointing away from it at its angle. spreadFactor scales how far the angle fans out, curvingFactor
 * bends every link further the same way, and the wiggle swings the links to and fro. It grows out
 * when spawned and flashes with the boss.
 */
public class FinalTentacle extends BaseThingy {

    private static final int LINKS = 8;
    private static final float LINK_SIZE = 8f;
    private static final float GROW_TIME = 60f;

    public final FloatContainer curvingFactor = new FloatContainer(0f);
    public final FloatContainer spreadFactor = new FloatContainer(1f);
    public float wiggleFrequency = 0.05f;
    public float wiggleAmplitude = 10f;
    private final FinalBoss boss;
    private final Vector2 rootOffset = new Vector2();
    private final float angle;
    private final Vector2[] linkPositions = new Vector2[LINKS];
    private final float[] linkRotations = new float[LINKS];
    private float wiggleProgress;
    private float grown;
    private final Vector2 root = new Vector2();
    private final Vector2 dir = new Vector2();
    private final Vector2 offset = new Vector2();

    public FinalTentacle(FinalBoss boss, Vector2 rootOffset, float angleDeg) {
        super(0, 0);
        this.boss = boss;
        this.rootOffset.set(rootOffset);
        this.angle = angleDeg;
        for (int i = 0; i < LINKS; i++) {
            linkPositions[i] = new Vector2();
        }
        updateFanta("octolimb", 16, 4);
        setZDepth(boss.getZDepth() - 1);
        setSolidForBullets(false);
        stunAble = false;
        validTarget = false;
        canShowHealthbar = false;
        canShowDamageNumbers = false;
        clipping = false;
        wiggleProgress = MathUtils.random(MathUtils.PI2);
    }

    @Override
    protected void innerAct(GBManager manager, float deltaTime) {
        super.innerAct(manager, deltaTime);
        grown = Math.min(1f, grown + deltaTime / GROW_TIME);
        wiggleProgress += wiggleFrequency * deltaTime;
        layOutLinks();
    }

    private void layOutLinks() {
        float headRotation = boss.getRotation();
        boss.getCenterReuse(root).add(offset.set(rootOffset).rotateDeg(headRotation));
        setCenter(root);
        // Straight down from the head, fanned out by the spread.
        dir.set(0, -1).rotateDeg(headRotation + angle * spreadFactor.value);
        float side = angle < 0 ? -1 : 1;
        float progress = wiggleProgress;
        Vector2 position = offset.set(root);
        for (int i = 0; i < LINKS; i++) {
            position.mulAdd(dir, LINK_SIZE * grown);
            linkPositions[i].set(position);
            linkRotations[i] = dir.angleDeg() - 90;
            dir.rotateDeg(side * curvingFactor.value * 4f + MathUtils.sin(progress) * wiggleAmplitude / LINKS);
            progress += 0.5f;
        }
    }

    /**
     * Moves the whole tentacle along with the head when the head jumps.
     */
    public void warp(Vector2 delta) {
        addPosition(delta);
        for (Vector2 position : linkPositions) {
            position.add(delta);
        }
    }

    @Override
    public void innerRender(Batch batch) {
        if (grown <= 0) {
            return;
        }
        TextureRegion region = getAnimationSheet().getCurrentFrame();
        if (region == null) {
            return;
        }
        float w = region.getRegionWidth();
        float h = region.getRegionHeight();
        // Links get thinner towards the tip.
        for (int i = LINKS - 1; i >= 0; i--) {
            float scale = 1f - 0.5f * i / LINKS;
            Vector2 position = linkPositions[i];
            batch.draw(region, position.x - w / 2f, position.y - h / 2f, w / 2f, h / 2f, w, h, scale, scale, linkRotations[i]);
        }
    }

    @Override
    public boolean isDamageAble() {
        return false;
    }
}

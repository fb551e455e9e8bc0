package com.aa.gbjam5.logic.object.environment;

import com.aa.gbjam5.logic.GBManager;
import com.aa.gbjam5.logic.object.training.Visual;
import com.aa.tonigdx.logic.Entity;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

/**
 * A backdrop whose picture repeats vertically and scrolls with the entity's y speed while the
 * entity itself stays put: the elevator shaft rushing past, clouds outside the office, the
 * office shutter.
 */
public class ParallaxScrollingVisual extends Visual {

    enum Kind {SHAFT, CLOUDS, SHUTTER}

    /** Half the height that must stay covered around the centre. */
    private static final float COVER = 120;

    private final Kind kind;
    private float scroll;

    private ParallaxScrollingVisual(String sheet, Kind kind, int zDepth) {
        super(sheet);
        this.kind = kind;
        keepNonLoopingAnimationAlive = true;
        removeOnStageChange = true;
        setZDepth(zDepth);
        setCenter(0, 0);
    }

    /**
     * The elevator shaft's walls, behind the cabin or (foreground) its frame in front of it. The
     * caller spawns it.
     */
    public static ParallaxScrollingVisual createElevatorShaft(GBManager gbManager, boolean foreground) {
        return foreground
                ? new ParallaxScrollingVisual("elevator_shaft_foreground", Kind.SHAFT, 60)
                : new ParallaxScrollingVisual("elevator_shaft", Kind.SHAFT, -8);
    }

    /**
     * Clouds drifting past the office windows; spawns them.
     */
    public static ParallaxScrollingVisual createClouds(GBManager gbManager) {
        ParallaxScrollingVisual clouds = new ParallaxScrollingVisual("office_clouds", Kind.CLOUDS, -9);
        clouds.setSy(-0.25f);
        gbManager.spawnEntity(clouds);
        return clouds;
    }

    /**
     * The shutter closed over the office windows; spawns it.
     */
    public static ParallaxScrollingVisual createShutter(GBManager gbManager) {
        ParallaxScrollingVisual shutter = new ParallaxScrollingVisual("office_shutter", Kind.SHUTTER, -7);
        gbManager.spawnEntity(shutter);
        return shutter;
    }

    public static void hideClouds(GBManager gbManager) {
        for (Entity entity : gbManager.getEntities()) {
            if (entity instanceof ParallaxScrollingVisual && ((ParallaxScrollingVisual) entity).kind == Kind.CLOUDS) {
                ((ParallaxScrollingVisual) entity).visible = false;
            }
        }
    }

    public static void deleteShutter(GBManager gbManager) {
        for (Entity entity : gbManager.getEntities()) {
            if (entity instanceof ParallaxScrollingVisual && ((ParallaxScrollingVisual) entity).kind == Kind.SHUTTER) {
                gbManager.killEntity(entity, false);
            }
        }
    }

    @Override
    protected void innerAct(GBManager gbManager, float deltaTime) {
        // The speed scrolls the picture instead of moving the entity.
        scroll += getSy() * deltaTime;
        float sx = getSx();
        float sy = getSy();
        setSpeed(0, 0);
        super.innerAct(gbManager, deltaTime);
        setSpeed(sx, sy);
    }

    @Override
    public void render(Batch batch) {
        if (!visible) return;
        TextureRegion frame = getAnimationSheet().getCurrentFrame();
        float h = frame.getRegionHeight();
        float w = frame.getRegionWidth();
        if (h <= 0) return;
        float offset = scroll % h;
        if (offset > 0) offset -= h;
        float left = getCenter().x - w / 2f;
        for (float y = getCenter().y - COVER + offset; y < getCenter().y + COVER; y += h) {
            batch.draw(frame, left, y, w, h);
        }
    }
}

package com.aa.gbjam5.logic;

import com.aa.tonigdx.dal.AnimationsLoader;
import com.aa.tonigdx.logic.animation.AnimationSheet;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;

/**
 * A water surface that rises and falls like a tide: baseHeight plus amplitude times a sine of
 * the given period (in ticks). Values can be changed smoothly with changeValuesOverTime.
 */
public class WaterLevel {

    private float period;
    private float baseHeight;
    private float amplitude;
    private float phase;

    // A running change: start and target values, spread over changeDuration ticks.
    private float fromPeriod, fromBase, fromAmplitude;
    private float toPeriod, toBase, toAmplitude;
    private float changeDuration;
    private float changeProgress;

    private float waterHeight;
    private float waterVelocity;

    private transient AnimationSheet sheet;

    public WaterLevel(float period, float baseHeight, float amplitude) {
        this.period = period;
        this.baseHeight = baseHeight;
        this.amplitude = amplitude;
        updateHeight();
    }

    /**
     * Null stays null.
     */
    public static WaterLevel copy(WaterLevel waterLevel) {
        if (waterLevel == null) return null;
        WaterLevel copy = new WaterLevel(waterLevel.period, waterLevel.baseHeight, waterLevel.amplitude);
        copy.phase = waterLevel.phase;
        copy.updateHeight();
        return copy;
    }

    /**
     * Moves to a new wave: period in ticks, the base height raised by heightChange, and the new
     * amplitude, spread over the given number of seconds.
     */
    public void changeValuesOverTime(GBManager gbManager, float newPeriod, float heightChange, float newAmplitude, float seconds) {
        fromPeriod = period;
        fromBase = baseHeight;
        fromAmplitude = amplitude;
        toPeriod = newPeriod;
        toBase = baseHeight + heightChange;
        toAmplitude = newAmplitude;
        changeDuration = Math.max(seconds * 60f, 0.0001f);
        changeProgress = 0;
    }

    public void act(GBManager gbManager, float delta) {
        float previous = waterHeight;
        if (changeDuration > 0) {
            changeProgress = Math.min(changeDuration, changeProgress + delta);
            float a = MathUtils.sin(changeProgress / changeDuration * MathUtils.HALF_PI);
            period = MathUtils.lerp(fromPeriod, toPeriod, a);
            baseHeight = MathUtils.lerp(fromBase, toBase, a);
            amplitude = MathUtils.lerp(fromAmplitude, toAmplitude, a);
            if (changeProgress >= changeDuration) changeDuration = 0;
        }
        if (period > 0) {
            phase = (phase + delta * MathUtils.PI2 / period) % MathUtils.PI2;
        }
        updateHeight();
        waterVelocity = delta > 0 ? (waterHeight - previous) / delta : 0;
    }

    private void updateHeight() {
        waterHeight = baseHeight + amplitude * MathUtils.sin(phase);
    }

    /**
     * Tiles the surface sprite across the arena at the water height.
     */
    public void render(Batch batch) {
        if (sheet == null) {
            sheet = AnimationsLoader.getInstance().getAnimationSheetInstance("waterlevel");
        }
        TextureRegion frame = sheet.getCurrentFrame();
        float w = frame.getRegionWidth();
        float h = frame.getRegionHeight();
        if (w <= 0) return;
        for (float x = -160; x < 160; x += w) {
            batch.draw(frame, x, waterHeight - h / 2f, w, h);
        }
    }

    public float getWaterHeight() {
        return waterHeight;
    }

    /**
     * How fast the surface is moving up (negative: down), per tick.
     */
    public float getWaterVelocity() {
        return waterVelocity;
    }
}

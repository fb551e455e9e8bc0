package com.aa.gbjam5.dal;

import com.aa.gbjam5.dal.data.IntWrapper;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.Array;

/**
 * Keeps the frame rate of the most recent frames for the debug FPS graph, oldest first.
 */
public class PerformanceTracker
{
    /**
     * One sample per frame; the graph draws one column per sample, so this fits the 240 px wide
     * screen.
     */
    public static final int SAMPLES = 240;

    private static Array<IntWrapper> lastFPS = new Array<>(SAMPLES);

    public static void init()
    {
        lastFPS = new Array<>(SAMPLES);
    }

    public static void trackFPS()
    {
        float delta = Gdx.graphics.getDeltaTime();
        int fps = delta > 0 ? Math.round(1f / delta) : 0;

        // Reuse the oldest entry once the buffer is full.
        IntWrapper sample = lastFPS.size >= SAMPLES ? lastFPS.removeIndex(0) : new IntWrapper();
        sample.value = fps;
        lastFPS.add(sample);
    }

    public static Array<IntWrapper> getLastFPS()
    {
        return lastFPS;
    }
}

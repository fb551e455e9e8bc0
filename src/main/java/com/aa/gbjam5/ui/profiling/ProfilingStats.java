package com.aa.gbjam5.ui.profiling;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.Array;

/**
 * Samples named values once per frame and keeps the last sampleCount of each. Every
 * sampleCount frames the average and maximum of each value are written to the debug log.
 */
public class ProfilingStats {

    /**
     * Reads one value.
     */
    public interface Stat {
        float get();
    }

    private final int sampleCount;
    private final Array<String> names = new Array<>();
    private final Array<Stat> stats = new Array<>();
    private final Array<float[]> samples = new Array<>();
    private int index;

    public ProfilingStats(int sampleCount) {
        this.sampleCount = sampleCount;
    }

    public void addStat(String name, Stat stat) {
        names.add(name);
        stats.add(stat);
        samples.add(new float[sampleCount]);
    }

    public void act() {
        for (int i = 0; i < stats.size; i++) {
            samples.get(i)[index] = stats.get(i).get();
        }
        index++;
        if (index >= sampleCount) {
            index = 0;
            Gdx.app.debug("Profiling", summary());
        }
    }

    /**
     * "name avg/max" of each value over the kept samples.
     */
    public String summary() {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < stats.size; i++) {
            float sum = 0;
            float max = Float.NEGATIVE_INFINITY;
            for (float value : samples.get(i)) {
                sum += value;
                max = Math.max(max, value);
            }
            if (i > 0) builder.append(", ");
            builder.append(names.get(i)).append(' ').append(sum / sampleCount).append('/').append(max);
        }
        return builder.toString();
    }
}

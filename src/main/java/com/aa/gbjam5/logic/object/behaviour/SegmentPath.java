package com.aa.gbjam5.logic.object.behaviour;

import com.aa.gbjam5.ui.tween.FloatContainer;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;

/**
 * A path of straight segments that need not join (a jump between them is a warp). Progress runs
 * from 0 to 1 over the whole path at even speed, spread over the segments by their lengths.
 */
public class SegmentPath {

    public static class Segment {
        public final Vector2 start = new Vector2();
        public final Vector2 end = new Vector2();

        /**
         * Writes end minus start into out and returns it.
         */
        public Vector2 delta(Vector2 out) {
            return out.set(end).sub(start);
        }
    }

    private final Array<Segment> segments = new Array<>();
    private final FloatContainer progress = new FloatContainer();
    private int current;

    public SegmentPath() {
    }

    public void clear() {
        segments.clear();
        current = 0;
    }

    public void setProgress(float progress) {
        this.progress.value = progress;
    }

    /**
     * Both points are copied.
     */
    public void addSegment(Vector2 start, Vector2 end) {
        Segment segment = new Segment();
        segment.start.set(start);
        segment.end.set(end);
        segments.add(segment);
    }

    /**
     * The path's progress, for tweens (0 to 1).
     */
    public FloatContainer getFloatContainer() {
        return progress;
    }

    /**
     * Writes the point at the current progress into out and returns the segment it lies on.
     */
    public Segment calculateCurrentPosition(Vector2 out) {
        if (segments.isEmpty()) {
            return null;
        }
        float total = 0;
        for (Segment segment : segments) {
            total += segment.start.dst(segment.end);
        }
        float remaining = Math.max(0, Math.min(1, progress.value)) * total;
        for (int i = 0; i < segments.size; i++) {
            Segment segment = segments.get(i);
            float length = segment.start.dst(segment.end);
            if (remaining <= length || i == segments.size - 1) {
                current = i;
                float alpha = length > 0 ? Math.min(1, remaining / length) : 1;
                out.set(segment.start).lerp(segment.end, alpha);
                return segment;
            }
            remaining -= length;
        }
        return null;
    }

    /**
     * Index of the segment the last calculateCurrentPosition landed on.
     */
    public int currentSegment() {
        return current;
    }
}

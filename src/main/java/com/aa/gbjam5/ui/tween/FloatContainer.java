package com.aa.gbjam5.ui.tween;

/**
 * A mutable float, so that tweens (FloatAccessor) and transitions can change it.
 */
public class FloatContainer {
    public float value;

    private float transitionStart;
    private float transitionTarget;
    private float transitionDuration;
    private float transitionTime;

    public FloatContainer() {
    }

    public FloatContainer(float value) {
        this.value = value;
    }

    /**
     * Starts moving the value linearly to target over duration (in the delta unit of
     * actTransition). A duration of 0 or less sets it at once.
     */
    public void startTransition(float target, float duration) {
        transitionStart = value;
        transitionTarget = target;
        transitionDuration = duration;
        transitionTime = 0;
        if (duration <= 0) {
            value = target;
        }
    }

    public void actTransition(float delta) {
        if (transitionTime >= transitionDuration) {
            return;
        }
        transitionTime = Math.min(transitionDuration, transitionTime + delta);
        value = transitionStart + (transitionTarget - transitionStart) * (transitionTime / transitionDuration);
    }
}

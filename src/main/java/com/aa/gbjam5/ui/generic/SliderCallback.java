package com.aa.gbjam5.ui.generic;

/**
 * Connects a slider to the value it edits.
 */
public interface SliderCallback {
    /**
     * Called when the slider moved.
     */
    void updateValue(float value);

    /**
     * The value the slider starts at.
     */
    float currentValue();

    /**
     * Text shown beside the slider for the current value.
     */
    String displayText();
}

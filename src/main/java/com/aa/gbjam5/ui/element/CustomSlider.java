/*
 * Overrides isOver and isDragging so that the flags menu navigation sets through GBElement count
 * as hover and drag. These add to the pointer states that Slider tracks itself.
 */
package com.aa.gbjam5.ui.element;

import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Slider;

/**
 * A Slider that menu navigation can show as hovered or pressed (style "default-horizontal" or
 * "default-vertical").
 */
public class CustomSlider extends Slider implements GBElement {
    /**
     * Set by menu navigation and kept until navigation sets it to false again.
     */
    private boolean overOverride;
    private boolean pressedOverride;

    public CustomSlider(float min, float max, float stepSize, boolean vertical, Skin skin) {
        super(min, max, stepSize, vertical, skin);
    }

    @Override
    public boolean isOver() {
        return overOverride || super.isOver();
    }

    @Override
    public boolean isDragging() {
        return pressedOverride || super.isDragging();
    }

    @Override
    public void setOverOverride(boolean overOverride) {
        this.overOverride = overOverride;
    }

    @Override
    public void setPressedOverride(boolean pressedOverride) {
        this.pressedOverride = pressedOverride;
    }
}

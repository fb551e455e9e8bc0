package com.aa.gbjam5.ui.element;

/**
 * A UI element that menu navigation can show as hovered or pressed.
 */
public interface GBElement {
    void setPressedOverride(boolean pressed);

    void setOverOverride(boolean over);
}

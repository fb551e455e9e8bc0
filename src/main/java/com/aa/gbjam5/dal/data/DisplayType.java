package com.aa.gbjam5.dal.data;

/**
 * Window mode on desktop. Stored by ordinal in GameSettings.displayType, so new constants go at
 * the end.
 */
public enum DisplayType {
    WINDOWED,
    FULLSCREEN;

    public static DisplayType get(int ordinal) {
        return values()[ordinal];
    }

    /**
     * The constant after the given one, wrapping around to the first.
     */
    public static DisplayType next(int ordinal) {
        DisplayType[] values = values();
        return values[(get(ordinal).ordinal() + 1) % values.length];
    }
}

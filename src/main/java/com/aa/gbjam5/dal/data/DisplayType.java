package com.aa.gbjam5.dal.data;

/**
 * Window mode on desktop. Stored by ordinal in GameSettings.displayType, so new constants go at
 * the end.
 */
public enum DisplayType {
    WINDOWED,
    FULLSCREEN;

    /**
     * An out-of-range ordinal (e.g. from an edited save file) falls back to WINDOWED.
     */
    public static DisplayType get(int ordinal) {
        DisplayType[] values = values();
        if (ordinal < 0 || ordinal >= values.length) {
            return WINDOWED;
        }
        return values[ordinal];
    }

    /**
     * The constant after the given one, wrapping around to the first.
     */
    public static DisplayType next(int ordinal) {
        DisplayType[] values = values();
        return values[(get(ordinal).ordinal() + 1) % values.length];
    }
}

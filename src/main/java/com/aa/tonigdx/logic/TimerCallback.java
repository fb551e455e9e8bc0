package com.aa.tonigdx.logic;

/**
 * Called by a {@link TimerEvent} when its timer passes the enact time.
 */
public interface TimerCallback {
    /**
     * @param overshoot how far the timer already is past the enact time when the event fires
     */
    void execute(float overshoot);
}

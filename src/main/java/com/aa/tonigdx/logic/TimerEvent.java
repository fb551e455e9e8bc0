package com.aa.tonigdx.logic;

/**
 * A callback that a {@link Timer} fires each time its elapsed time crosses the enact time. Going
 * back below the enact time (reset or reduceTimerOnce) re-arms it.
 */
public class TimerEvent {
    private float enactTime;
    private final TimerCallback callback;

    public TimerEvent(float enactTime, TimerCallback callback) {
        this.enactTime = enactTime;
        this.callback = callback;
    }

    /**
     * Fires when the step from timeBefore to timeAfter reaches the enact time.
     */
    void check(float timeBefore, float timeAfter) {
        if (timeBefore < enactTime && timeAfter >= enactTime) {
            callback.execute(timeAfter - enactTime);
        }
    }

    /**
     * @param enactTime the absolute elapsed time at which the callback runs
     */
    public void setEnactTime(float enactTime) {
        this.enactTime = enactTime;
    }
}

package com.aa.tonigdx.logic;

/**
 * Counts elapsed time up to a duration. The elapsed time is not capped, so it can be read past the
 * duration; reduceTimerOnce keeps an overshoot of up to one duration, so periodic timers keep an
 * even rate and a long rest banks at most one extra period.
 */
public class Timer {
    private float duration;
    private float time;
    private TimerEvent event;

    /**
     * @param startElapsed true starts the timer already finished, e.g. so a first shot is ready at once
     */
    public Timer(float duration, boolean startElapsed) {
        this.duration = duration;
        this.time = startElapsed ? duration : 0;
    }

    public void advanceTimer(float delta) {
        float before = time;
        time += delta;
        if (event != null) {
            event.check(before, time);
        }
    }

    public boolean advanceAndCheckTimer(float delta) {
        advanceTimer(delta);
        return checkTimer();
    }

    public boolean checkTimer() {
        return time >= duration;
    }

    public void resetTimer() {
        time = 0;
    }

    /**
     * Takes one duration off the elapsed time and keeps what went past it, up to one duration.
     */
    public void reduceTimerOnce() {
        time = Math.min(time - duration, duration);
    }

    public void advanceToEnd() {
        if (time < duration) {
            advanceTimer(duration - time);
        }
    }

    /**
     * Sets the elapsed time.
     */
    public void setTimer(float time) {
        this.time = time;
    }

    /**
     * Sets the elapsed time so that timeLeft remains until the timer is done.
     */
    public void setTimerLessThanDuration(float timeLeft) {
        this.time = duration - timeLeft;
    }

    public float getTimeLeft() {
        return Math.max(0, duration - time);
    }

    public float getPercentOfTimeLeft() {
        if (duration <= 0) {
            return 0;
        }
        return getTimeLeft() / duration;
    }

    /**
     * @return the elapsed time
     */
    public float getTimeProgress() {
        return time;
    }

    public float getDuration() {
        return duration;
    }

    public void setDuration(float duration) {
        this.duration = duration;
    }

    /**
     * Runs callback once each time the elapsed time passes duration - timeBeforeFinishing. A timer
     * holds one event; setting a new one replaces the old, so states that set it on every entry do
     * not stack callbacks.
     */
    public TimerEvent setEventBeforeFinishing(float timeBeforeFinishing, TimerCallback callback) {
        event = new TimerEvent(duration - timeBeforeFinishing, callback);
        return event;
    }
}

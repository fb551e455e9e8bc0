package com.aa.tonigdx.logic;

import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

/**
 * Rules the game's timers rest on: charge/slow-motion events (Player), periodic ticks that keep
 * their overshoot (reduceTimerOnce), first shots that are ready at once (startElapsed).
 */
class TimerTest {

    @Test
    void finishesAtDurationKeepsOvershootAndRestartsOnReset() {
        Timer timer = new Timer(10, false);
        assertFalse(timer.advanceAndCheckTimer(9.5f));
        assertEquals(0.5f, timer.getTimeLeft(), 1e-5);
        assertEquals(0.05f, timer.getPercentOfTimeLeft(), 1e-5);
        assertTrue(timer.advanceAndCheckTimer(3f));
        assertEquals(0f, timer.getTimeLeft(), "time left never goes below zero");

        // A periodic tick takes one duration off and keeps the 2.5 it went past.
        timer.reduceTimerOnce();
        assertEquals(2.5f, timer.getTimeProgress(), 1e-5);
        assertFalse(timer.advanceAndCheckTimer(7.4f));
        assertTrue(timer.advanceAndCheckTimer(0.2f));

        // A long rest banks at most one period: a weapon fires one extra shot, then at its rate.
        timer.advanceTimer(600f);
        assertEquals(610.1f, timer.getTimeProgress(), 1e-3, "read past its end it keeps counting");
        timer.reduceTimerOnce();
        assertEquals(10f, timer.getTimeProgress(), 1e-5);

        timer.resetTimer();
        assertFalse(timer.checkTimer());
        assertEquals(1f, timer.getPercentOfTimeLeft(), 1e-5);

        assertTrue(new Timer(60, true).checkTimer(), "a timer started elapsed is ready at once");
        Timer toEnd = new Timer(5, false);
        toEnd.advanceToEnd();
        assertTrue(toEnd.checkTimer());
        toEnd.setTimerLessThanDuration(2f);
        assertEquals(2f, toEnd.getTimeLeft(), 1e-5);
    }

    @Test
    void eventFiresOncePerCrossingWithOvershootAndAgainAfterReset() {
        Timer timer = new Timer(100, false);
        List<Float> calls = new ArrayList<>();
        timer.setEventBeforeFinishing(7f, calls::add);

        timer.advanceTimer(90f);
        assertTrue(calls.isEmpty(), "not yet at 93");
        timer.advanceTimer(5f);
        assertEquals(1, calls.size(), "fires when passing duration - 7");
        assertEquals(2f, calls.get(0), 1e-5, "gets how far past the enact time the timer already is");
        timer.advanceTimer(50f);
        assertEquals(1, calls.size(), "running on past the end does not fire again");

        timer.resetTimer();
        timer.advanceTimer(93f);
        assertEquals(2, calls.size(), "a reset re-arms the event; reaching it exactly fires it");

        // Setting a new event replaces the old one instead of adding a second callback.
        List<Float> other = new ArrayList<>();
        timer.resetTimer();
        timer.setEventBeforeFinishing(0f, other::add);
        timer.advanceTimer(100f);
        assertEquals(2, calls.size());
        assertEquals(1, other.size(), "an event 0 before finishing fires when the timer finishes");
    }
}

package com.aa.gbjam5.logic.fsm;

import com.aa.gbjam5.logic.GBManager;
import com.aa.tonigdx.logic.Timer;

/**
 * A state that runs for a fixed duration. The timer is reset on every start, before initState,
 * so initState may already change or advance it. Once the timer has expired, timerOver is asked
 * for the next state on every act until it returns non-null.
 */
public abstract class TimedState<Type> extends State<Type> {

    private final Timer timer;

    public TimedState(float duration) {
        this.timer = new Timer(duration, false);
    }

    @Override
    public void startState(GBManager manager, Type owner) {
        timer.resetTimer();
        initState(manager, owner);
    }

    @Override
    public State<Type> actState(GBManager manager, Type owner) {
        if (timer.advanceAndCheckTimer(manager.deltatime)) {
            return timerOver(manager, owner);
        }
        return null;
    }

    public abstract void initState(GBManager manager, Type owner);

    public abstract State<Type> timerOver(GBManager manager, Type owner);

    public Timer getTimer() {
        return timer;
    }

    public boolean isTimerFinished() {
        return timer.checkTimer();
    }
}

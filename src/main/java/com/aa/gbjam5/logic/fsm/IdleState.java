/*
 * Waits out its timer and then moves to the given next state. With the one-argument constructor,
 * next is this state itself.
 */
package com.aa.gbjam5.logic.fsm;

import com.aa.gbjam5.logic.GBManager;

public class IdleState<Type> extends TimedState<Type> {

    private State<Type> next;

    public IdleState(float timer) {
        super(timer);
        this.next = this;
    }

    public IdleState(float timer, State<Type> next) {
        super(timer);

        this.next = next;
    }


    @Override
    public State<Type> timerOver(GBManager manager, Type owner) {
        // StateMachine.act hands any non-null result to changeState, which ends and restarts even
        // the same state.
        return next;
    }

    @Override
    public void initState(GBManager manager, Type thingy) {

    }

    @Override
    public void endState(GBManager manager, Type thingy) {

    }
}

package com.aa.gbjam5.logic.fsm;

import com.aa.gbjam5.logic.GBManager;

/**
 * A state of a {@link StateMachine}. actState returns null to stay in the state; any other
 * value ends this state and starts the returned one (returning itself restarts it).
 */
public abstract class State<Type> {

    public abstract void startState(GBManager manager, Type owner);

    public abstract State<Type> actState(GBManager manager, Type owner);

    public abstract void endState(GBManager manager, Type owner);

    /**
     * A state that does nothing and never finishes.
     */
    public static class NoopState<Type> extends State<Type> {

        @Override
        public void startState(GBManager manager, Type owner) {

        }

        @Override
        public State<Type> actState(GBManager manager, Type owner) {
            return null;
        }

        @Override
        public void endState(GBManager manager, Type owner) {

        }
    }
}

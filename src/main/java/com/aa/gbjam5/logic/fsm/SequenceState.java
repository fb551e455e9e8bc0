package com.aa.gbjam5.logic.fsm;

import com.aa.gbjam5.logic.GBManager;
import com.badlogic.gdx.utils.Array;

/**
 * Runs its child states one after another. A child that returns non-null is ended and the next
 * one is started; the value itself is ignored. After the last child, its result is returned.
 * The same instance may appear several times, every step restarts it.
 */
public class SequenceState<Type> extends State<Type> {

    protected Array<State<Type>> states;
    private int index;

    @SafeVarargs
    public SequenceState(State<Type>... states) {
        this.states = new Array<>(states);
    }

    public void addState(State<Type> state) {
        states.add(state);
    }

    public void clearStates() {
        states.clear();
    }

    @Override
    public void startState(GBManager manager, Type owner) {
        index = 0;
        if (states.notEmpty()) {
            states.get(0).startState(manager, owner);
        }
    }

    @Override
    public State<Type> actState(GBManager manager, Type owner) {
        if (index >= states.size) {
            // Nothing (left) to run: hand back to whoever wants this sequence again.
            return this;
        }

        State<Type> result = states.get(index).actState(manager, owner);
        if (result == null) return null;

        states.get(index).endState(manager, owner);
        index++;
        if (index >= states.size) {
            // The sequence ends with the last child's result; endState must not end it twice.
            return result;
        }
        states.get(index).startState(manager, owner);
        return null;
    }

    @Override
    public void endState(GBManager manager, Type owner) {
        if (index < states.size) {
            states.get(index).endState(manager, owner);
        }
    }
}

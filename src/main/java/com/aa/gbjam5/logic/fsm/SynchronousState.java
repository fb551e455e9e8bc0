/*
 * Runs several states in parallel for one owner, forwarding start, act and end to each in list
 * order. It finishes only when every child returns a non-null successor in the same act call. Its
 * successor is then the one returned by the last child.
 */
package com.aa.gbjam5.logic.fsm;

import com.aa.gbjam5.logic.GBManager;
import com.badlogic.gdx.utils.Array;

public class SynchronousState<Type> extends State<Type> {

    private final Array<State<Type>> states;

    public SynchronousState(State<Type> stateA, State<Type> stateB) {
        states = new Array<>();
        states.add(stateA, stateB);
    }

    public SynchronousState(State<Type> stateA) {
        // Wraps the single state in a one-element array so the same loops serve it.
        this(Array.with(stateA));
    }

    public SynchronousState(Array<State<Type>> states) {
        this.states = states;
    }

    @Override
    public void startState(GBManager gbManager, Type owner) {
        for (State<Type> state : states) {
            state.startState(gbManager, owner);
        }
    }

    @Override
    public State<Type> actState(GBManager gbManager, Type owner) {
        boolean finished = true;
        State<Type> finishedState = null;

        for (State<Type> state : states) {
            // Every child is acted each frame, even one that already finished, and any successor
            // other than the last child's is discarded.
            finishedState = state.actState(gbManager, owner);
            if (finishedState == null) {
                finished = false;
            }
        }
        // For example, if A returns X and B returns Y, the result is Y; if B returns null, the
        // result is null. With an empty list the result is null, so the state never finishes.
        return finished ? finishedState : null;
    }

    @Override
    public void endState(GBManager gbManager, Type owner) {
        for (State<Type> state : states) {
            state.endState(gbManager, owner);
        }
    }
}

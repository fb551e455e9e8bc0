/*
 * Drives one owner through a chain of State objects: each act asks the current state for a
 * successor and switches when one is returned. changeState always ends the old state before
 * starting the new one, and null means no state. While the machine is inactive or empty, act does
 * nothing, but changeState still runs.
 */
package com.aa.gbjam5.logic.fsm;

import com.aa.gbjam5.logic.GBManager;

public class StateMachine<Type>  {

    private Type thingy;
    private State<Type> current;

    private boolean active;

    public StateMachine(Type thingy) {
        this.thingy = thingy;
        this.active = true;
    }

    public void changeStateIfNotSame(GBManager manager, State<Type> newState){
        // Uses a reference comparison, so it skips the end and restart that changeState would do
        // for the same object.
        if (current != newState) changeState(manager, newState);
    }

    public void changeState(GBManager manager, State<Type> newState){
        if (current != null) current.endState(manager, thingy);
        current = newState;
        if (current != null) current.startState(manager, thingy);
    }

    public void act(GBManager manager){
        if (isActive() && current != null){
                State<Type> newState = current.actState(manager, thingy);
                if (newState != null) changeState(manager, newState);
        }
    }

    public void endCurrentState(GBManager manager){
        changeState(manager, null);
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public State<Type> getCurrent() {
        return current;
    }
}

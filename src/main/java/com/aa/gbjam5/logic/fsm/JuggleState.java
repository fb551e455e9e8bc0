package com.aa.gbjam5.logic.fsm;

import com.aa.gbjam5.logic.GBManager;
import com.aa.tonigdx.logic.pattern.PatternJuggler;

/**
 * Waits for its duration, then hands over to the next pattern of the juggler.
 * Patterns usually return to this state when they finish.
 */
public class JuggleState<Type> extends TimedState<Type> {

    private final PatternJuggler<?> juggler;

    public JuggleState(float duration, PatternJuggler<?> juggler) {
        super(duration);
        this.juggler = juggler;
    }

    @Override
    public void initState(GBManager manager, Type owner) {

    }

    @SuppressWarnings("unchecked")
    @Override
    public State<Type> timerOver(GBManager manager, Type owner) {
        return (State<Type>) juggler.nextPattern();
    }

    @Override
    public void endState(GBManager manager, Type owner) {

    }
}

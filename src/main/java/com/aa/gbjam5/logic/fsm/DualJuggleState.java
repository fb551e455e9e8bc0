/*
 * A timed state that, when its duration runs out, first hands over the optional intro state on its
 * own. On later expiries it runs two patterns from the juggler side by side in a SynchronousState.
 * introShown belongs to the instance, so the intro plays once per object.
 */
package com.aa.gbjam5.logic.fsm;

import com.aa.gbjam5.logic.GBManager;
import com.aa.tonigdx.logic.pattern.PatternJuggler;

public class DualJuggleState<Type> extends TimedState<Type> {

    private final PatternJuggler<State<Type>> patternJuggler;
    private final State<Type> introState;
    private boolean introShown;

    public DualJuggleState(float duration, PatternJuggler<State<Type>> patternJuggler, State<Type> introState) {
        super(duration);

        this.patternJuggler = patternJuggler;
        this.introState = introState;
    }


    @Override
    public SynchronousState<Type> timerOver(GBManager manager, Type thingy) {
        if (!introShown && introState != null){
            introShown = true;

            return new SynchronousState<Type>(introState);
        }

        // Draws two patterns in a row from the juggler and runs them in parallel.
        return new SynchronousState<>(patternJuggler.nextPattern(), patternJuggler.nextPattern());
    }

    @Override
    public void initState(GBManager manager, Type thingy) {

    }

    @Override
    public void endState(GBManager manager, Type thingy) {

    }
}

package com.aa.gbjam5.ui.generic.navigation;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.utils.Array;

/**
 * Holds a stack of navigation screens; only the top one takes menu input. As a capture listener
 * on the stage it also lets mouse hover move the selection of the top screen.
 */
public class MenuNavigator extends InputListener {

    /**
     * While set, the top screen is not acted, so menu input is ignored.
     */
    public boolean dontAct;
    private final Array<NavigationScreen<NavigationNode>> screens = new Array<>();

    public void act(float delta) {
        NavigationScreen<NavigationNode> current = getCurrentNavigationScreen();
        if (current != null && !dontAct) {
            current.act(delta);
        }
    }

    public void setSingleNavigationScreen(NavigationScreen<NavigationNode> screen) {
        screens.clear();
        screens.add(screen);
    }

    public void pushNavigationScreen(NavigationScreen<NavigationNode> screen) {
        screens.add(screen);
    }

    public void popNavigationScreen() {
        if (screens.notEmpty()) {
            screens.pop();
        }
    }

    public NavigationScreen<NavigationNode> getCurrentNavigationScreen() {
        return screens.isEmpty() ? null : screens.peek();
    }

    @Override
    public void enter(InputEvent event, float x, float y, int pointer, Actor fromActor) {
        NavigationScreen<NavigationNode> current = getCurrentNavigationScreen();
        if (current != null && event.getTarget() != null) {
            current.enterActor(event.getTarget());
        }
    }
}

package com.aa.gbjam5.ui.generic;

import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.TweenCallback;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

/**
 * An action run by UI elements, tweens (as a TweenCallback) and menu navigation.
 */
public abstract class UICallback implements TweenCallback {

    public abstract void execute();

    /**
     * Runs the callback whatever the event; the tween's callback triggers choose the events.
     */
    @Override
    public void onEvent(int type, BaseTween<?> source) {
        execute();
    }

    /**
     * A click listener that runs this callback on each click.
     */
    public ClickListener asClickListener() {
        return new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                execute();
            }
        };
    }
}

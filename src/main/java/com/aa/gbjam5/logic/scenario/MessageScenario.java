/*
 * Shows one message and waits. init sends a SHOW_MESSAGE event carrying the text, the timeout
 * ratio and a callback, and the scenario reports finished only once that callback has been run by
 * whatever handles the message.
 */
package com.aa.gbjam5.logic.scenario;

import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.TweenCallback;

import com.aa.gbjam5.logic.GBManager;
import com.aa.gbjam5.logic.message.Event;
import com.aa.gbjam5.logic.scenario.textbox.MessageData;

public class MessageScenario extends Scenario{

    private boolean finished;
    private String text;
    private float timeoutRatio;

    /**
     * Uses a timeout ratio of 0.4.
     */
    public MessageScenario(String text) {
        this(text, 0.4f);
    }

    public MessageScenario(String text, float timeoutRatio) {
        super();
        this.text = text;
        this.timeoutRatio = timeoutRatio;
    }

    @Override
    public void init(GBManager manager) {
        TweenCallback callback = new TweenCallback() {
            @Override
            public void onEvent(int type, BaseTween<?> source) {
                finished = true;
            }
        };
        manager.sendEvent(Event.SHOW_MESSAGE, new MessageData(this.text, timeoutRatio, callback));
    }

    @Override
    public void act(GBManager manager, float delta) {

    }

    @Override
    public boolean isFinished(GBManager manager) {
        return finished;
    }

    @Override
    public void cleanup(GBManager manager) {

    }

    /**
     * The text is read in init, so changes made after init do not affect the message already sent.
     */
    public void setText(String text) {
        this.text = text;
    }
}

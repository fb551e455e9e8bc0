package com.aa.gbjam5.logic.scenario;

import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.TweenCallback;
import com.aa.gbjam5.logic.GBManager;
import com.aa.gbjam5.logic.message.Event;
import com.aa.gbjam5.logic.object.environment.OfficeChair;
import com.aa.gbjam5.logic.object.environment.ParallaxScrollingVisual;
import com.aa.gbjam5.logic.scenario.textbox.MessageData;

/**
 * Arrival in the CEO's office: the big chair stands behind the desk with its back to the player,
 * clouds drift past the shuttered windows, and a message sets the scene. Ends once the message is done.
 */
public class OfficeScenario extends Scenario {

    private boolean done;

    /**
     * Puts the CEO's chair behind the desk unless it is already there.
     */
    static OfficeChair ensureChair(GBManager gbManager) {
        if (OfficeChair.exists(gbManager)) {
            return OfficeChair.find(gbManager);
        }
        OfficeChair chair = new OfficeChair();
        chair.setCenter(0, -32);
        gbManager.spawnEntity(chair);
        return chair;
    }

    @Override
    public void init(GBManager gbManager) {
        done = false;
        ensureChair(gbManager);
        ParallaxScrollingVisual.createClouds(gbManager);
        ParallaxScrollingVisual.createShutter(gbManager);
        gbManager.sendEvent(Event.SHOW_MESSAGE, new MessageData("stage.9.office", 0.6f, new TweenCallback() {
            @Override
            public void onEvent(int type, BaseTween<?> source) {
                done = true;
            }
        }));
    }

    @Override
    public void act(GBManager gbManager, float delta) {
    }

    @Override
    public boolean isFinished(GBManager gbManager) {
        return done;
    }

    @Override
    public void cleanup(GBManager gbManager) {
    }
}

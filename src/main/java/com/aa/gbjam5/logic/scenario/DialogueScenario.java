package com.aa.gbjam5.logic.scenario;

import com.aa.gbjam5.dal.SoundLibrary;
import com.aa.gbjam5.logic.GBManager;
import com.aa.gbjam5.logic.message.Event;
import com.aa.gbjam5.logic.scenario.textbox.DialogueData;
import com.aa.gbjam5.logic.scenario.textbox.SpriteData;
import com.aa.gbjam5.ui.generic.UICallback;

/**
 * Shows a dialogue in the dialogue box and waits until it is closed (or skipped). The data can be
 * fixed, or come from a FutureData that is asked only when this step starts, so an earlier step
 * can decide what is said.
 */
public class DialogueScenario extends Scenario {

    /**
     * Supplies the dialogue at the moment the scenario starts.
     */
    public interface FutureData {
        DialogueData get();
    }

    private final DialogueData fixedData;
    private final FutureData futureData;
    private boolean done;

    public DialogueScenario(DialogueData data) {
        this.fixedData = data;
        this.futureData = null;
    }

    public DialogueScenario(FutureData futureData) {
        this.fixedData = null;
        this.futureData = futureData;
    }

    /**
     * A line of the tutorial guide, the gecko. It is never skipped.
     */
    public static DialogueData getGeckoTalking(String key) {
        DialogueData data = new DialogueData(key);
        data.icon = new SpriteData("wanted0", "talk");
        data.iconFinished = new SpriteData("wanted0", "default");
        data.sounds = SoundLibrary.GEX_TALK;
        data.skipId = -1;
        return data;
    }

    @Override
    public void init(GBManager gbManager) {
        done = false;
        DialogueData data = futureData != null ? futureData.get() : fixedData;
        if (data == null) {
            done = true;
            return;
        }
        final UICallback previous = data.callback;
        data.callback = new UICallback() {
            @Override
            public void execute() {
                done = true;
                if (previous != null) {
                    previous.execute();
                }
            }
        };
        gbManager.sendEvent(Event.ENEMY_TALK, data);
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

package com.aa.gbjam5.logic.object.boss;

import aurelienribon.tweenengine.Timeline;
import com.aa.gbjam5.logic.GBManager;
import com.aa.gbjam5.logic.object.BaseThingy;
import com.aa.gbjam5.logic.scenario.textbox.DialogueData;

/**
 * A boss fight's main thing: it brings its music, intro tween, dialogue and phases, may hand over
 * to a successor, and tells the stage when the fight is over.
 */
public interface Boss {

    void startBossMusic();

    Timeline approachTween(GBManager manager);

    /**
     * The thing that takes over once this boss is beaten, or null.
     */
    BaseThingy getSuccessor();

    boolean isBossDefeated();

    DialogueData getDialogueData();

    /**
     * May be null, then the boss's death ends the stage.
     */
    BossCompletionPredicate getBossCompletionPredicate();

    int getPhaseCount();

    interface BossCompletionPredicate {

        boolean isStageFullyFinished();

        boolean readyToShowSummaryTable();
    }
}

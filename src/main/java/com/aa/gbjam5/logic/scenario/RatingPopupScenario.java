package com.aa.gbjam5.logic.scenario;

import com.aa.gbjam5.GBJamGame;
import com.aa.gbjam5.logic.GBManager;
import com.aa.gbjam5.ui.element.GBCheckBox;
import com.aa.gbjam5.ui.generic.UICallback;

/**
 * Asks the player (once per game version) to rate the game, where the platform offers a review
 * prompt. Either answer remembers the version so the question is not repeated. The game does not
 * wait for the answer, so this finishes at once.
 */
public class RatingPopupScenario extends Scenario {

    private boolean dontAskAgain = true;

    @Override
    public void init(GBManager gbManager) {
        UICallback onYes = new UICallback() {
            @Override
            public void execute() {
                remember();
                if (GBJamGame.isMobile()) {
                    GBJamGame.openMobileStorePageForRating();
                } else {
                    GBJamGame.openStorePage();
                }
            }
        };
        UICallback onNo = new UICallback() {
            @Override
            public void execute() {
                if (dontAskAgain) {
                    remember();
                }
            }
        };
        GBCheckBox.Predicate dontAsk = new GBCheckBox.Predicate() {
            @Override
            public boolean isChecked() {
                return dontAskAgain;
            }
        };
        // showReviewPrompt compares against VERSION, which fullVersionString sets.
        GBJamGame.fullVersionString();
        GBJamGame.showReviewPrompt(onYes, onNo, dontAsk);
    }

    private void remember() {
        GBJamGame.gameSave.gameSettings.lastVersionPromptedForReview = GBJamGame.VERSION;
        GBJamGame.saveProfileAndSettings();
    }

    @Override
    public void act(GBManager gbManager, float delta) {
    }

    @Override
    public boolean isFinished(GBManager gbManager) {
        return true;
    }

    @Override
    public void cleanup(GBManager gbManager) {
    }
}

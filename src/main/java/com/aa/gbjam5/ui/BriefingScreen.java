package com.aa.gbjam5.ui;

import com.aa.gbjam5.GBJamGame;
import com.aa.gbjam5.dal.data.input.InPut;
import com.aa.gbjam5.dal.data.input.MenuAction;
import com.aa.gbjam5.logic.scenario.DialogueScenario;
import com.aa.gbjam5.logic.scenario.textbox.DialogueData;
import com.aa.gbjam5.ui.generic.DialogueBox;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.utils.Align;

/**
 * The handler's talk before a story stage (briefing) and after it (debriefing). Accept, back or a
 * click advance the dialogue; after its last box the transition to the next screen starts.
 */
public class BriefingScreen extends AbstractScreen {

    private final TransitionScreen next;
    private final boolean isBriefing;
    private final DialogueBox dialogueBox;
    private boolean leaving;

    /**
     * Dialogue category "briefing.&lt;level&gt;", spoken by the handler.
     */
    public static DialogueData createBriefing(int level) {
        return DialogueScenario.getGeckoTalking("briefing." + level);
    }

    /**
     * Dialogue category "debriefing.&lt;level&gt;", spoken by the handler.
     */
    public static DialogueData createDeBriefing(int level) {
        return DialogueScenario.getGeckoTalking("debriefing." + level);
    }

    /**
     * @param next the transition shown after the dialogue; it disposes this screen
     */
    public BriefingScreen(DialogueData data, TransitionScreen next, boolean isBriefing) {
        super(false);
        this.next = next;
        this.isBriefing = isBriefing;
        this.clearColor = 0;
        this.showMenuPointer = false;

        dialogueBox = new DialogueBox(this, null);
        dialogueBox.setPosition(120, 80, Align.center);
        stage.addActor(dialogueBox);
        dialogueBox.setVisible(true);
        dialogueBox.startMessage(data);
    }

    @Override
    public void show() {
        super.show();
        // Same handler colours as the contract.
        GBJamGame.colorMaster.changeColorSchemaToDynamicIndex(121, isBriefing ? 30f : 60f);
    }

    @Override
    protected void actStuff(float delta) {
        super.actStuff(delta);
        if (!leaving && advanceInput() && !dialogueBox.talking) {
            if (dialogueBox.nextTextBox()) {
                leaving = true;
                dialogueBox.setVisible(false);
                GBJamGame.getInstance().setScreen(next, true);
            }
        }
    }

    private boolean advanceInput() {
        return InPut.somehowPressed(MenuAction.ACCEPT) || InPut.somehowPressed(MenuAction.BACK)
                || Gdx.input.isButtonJustPressed(Input.Buttons.LEFT);
    }
}

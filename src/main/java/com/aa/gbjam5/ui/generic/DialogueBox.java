package com.aa.gbjam5.ui.generic;

import com.aa.gbjam5.GBJamGame;
import com.aa.gbjam5.dal.L;
import com.aa.gbjam5.dal.SoundLibrary;
import com.aa.gbjam5.logic.GBManager;
import com.aa.gbjam5.logic.scenario.textbox.DialogueData;
import com.aa.gbjam5.logic.scenario.textbox.SpriteData;
import com.aa.gbjam5.logic.util.DelegateListener;
import com.aa.gbjam5.ui.AbstractScreen;
import com.aa.gbjam5.ui.element.AnimationImage;
import com.aa.gbjam5.ui.generic.localisation.GBTable;
import com.aa.tonigdx.dal.audio.SoundManager;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;

/**
 * A box with a portrait that types out a dialogue, one box of text at a time. The lines of a
 * dialogue are the translations of "&lt;category&gt;.1", "&lt;category&gt;.2", ... up to the first
 * key without a translation (a category with no numbered lines shows the translation of the
 * category itself). While a box is being typed, talking is true; nextTextBox moves on and, after
 * the last box, runs the dialogue's callback. Typing stops while the game is paused (the box
 * listens to the pause table).
 */
public class DialogueBox extends GBTable implements DelegateListener<Boolean> {

    public static final float WIDTH = 224;
    public static final float HEIGHT = 48;
    /**
     * Time per character, in frames.
     */
    public static final float CHARACTER_TIME = 2f;
    /**
     * Extra pause after . , ! ? : ; in character times, times the dialogue's
     * punctuationSpeedMultiplier.
     */
    public static final float PUNCTUATION_PAUSE = 4f;

    public boolean talking;

    private final GBManager gbManager;
    private final Label textLabel;
    private final Cell<?> portraitCell;

    private DialogueData data;
    private final Array<String> lines = new Array<>();
    private int lineIndex;
    private String currentLine = "";
    private int shownCharacters;
    private float waitTime;
    private boolean paused;

    public DialogueBox(AbstractScreen screen) {
        this(screen, null);
    }

    /**
     * @param gbManager the game whose screenshake the dialogue keeps up, or null
     */
    public DialogueBox(AbstractScreen screen, GBManager gbManager) {
        super(screen);
        this.gbManager = gbManager;
        setBackground("panel");
        setSize(WIDTH, HEIGHT);
        setTransform(false);

        portraitCell = add().size(32).pad(4).align(Align.top);
        textLabel = new Label("", GBJamGame.skin, "default-font", GBJamGame.ORIGINAL_SCHEMA.col4);
        textLabel.setWrap(true);
        textLabel.setAlignment(Align.topLeft);
        add(textLabel).expand().fill().pad(4);
    }

    public void startMessage(DialogueData data) {
        this.data = data;
        lines.clear();
        for (int i = 1; ; i++) {
            String key = data.category + "." + i;
            String line = L.t(key);
            if (line.equals(key)) {
                break;
            }
            lines.add(line);
        }
        if (lines.isEmpty()) {
            lines.add(L.t(data.category));
        }
        lineIndex = 0;
        startLine();
    }

    /**
     * Shows the next box.
     *
     * @return true when there was no further box: the dialogue is over and its callback has run
     */
    public boolean nextTextBox() {
        if (data == null) {
            return true;
        }
        if (lineIndex + 1 < lines.size) {
            lineIndex++;
            startLine();
            return false;
        }
        talking = false;
        DialogueData finished = data;
        data = null;
        if (finished.callback != null) {
            finished.callback.execute();
        }
        return true;
    }

    private void startLine() {
        currentLine = lines.get(lineIndex);
        shownCharacters = 0;
        waitTime = 0;
        textLabel.setText("");
        talking = true;
        showPortrait(data.icon);
    }

    private void showPortrait(SpriteData sprite) {
        if (sprite == null) {
            portraitCell.clearActor();
            return;
        }
        portraitCell.setActor(AnimationImage.create(sprite.sheet, sprite.animation));
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        if (data == null || !isVisible()) {
            return;
        }
        if (gbManager != null && data.maintainScreenshake > 0) {
            gbManager.getScreenShake().maintainScreenShakeLevel(data.maintainScreenshake);
        }
        if (talking && !paused) {
            type(delta);
        }
    }

    private void type(float delta) {
        waitTime -= delta;
        while (waitTime <= 0 && shownCharacters < currentLine.length()) {
            char c = currentLine.charAt(shownCharacters);
            shownCharacters++;
            waitTime += CHARACTER_TIME;
            if (".,!?:;".indexOf(c) >= 0) {
                waitTime += CHARACTER_TIME * PUNCTUATION_PAUSE * data.punctuationSpeedMultiplier;
            }
            // One talking sound every other letter.
            if (!Character.isWhitespace(c) && shownCharacters % 2 == 1 && data.sounds != null) {
                SoundManager.play(data.sounds);
            }
        }
        textLabel.setText(currentLine.substring(0, shownCharacters));
        if (shownCharacters >= currentLine.length()) {
            talking = false;
            SoundManager.play(SoundLibrary.FINISHED_TALKING);
            if (data.iconFinished != null) {
                showPortrait(data.iconFinished);
            }
        }
    }

    /**
     * The game was paused (true) or resumed (false).
     */
    @Override
    public void onEvent(Object sender, Boolean paused) {
        this.paused = paused != null && paused;
    }
}

package com.aa.gbjam5.ui.generic;

import aurelienribon.tweenengine.Timeline;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.equations.Linear;
import com.aa.gbjam5.dal.L;
import com.aa.gbjam5.dal.SoundLibrary;
import com.aa.gbjam5.logic.scenario.textbox.MessageData;
import com.aa.gbjam5.ui.tween.FloatAccessor;
import com.aa.gbjam5.ui.tween.FloatContainer;
import com.aa.tonigdx.dal.audio.SoundManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.utils.Align;

/**
 * A centred message that is typed letter by letter, held, erased again, and then reports back
 * through the message's callback. The timing runs on the tween manager the show tween is started
 * on (frames as time unit): the hold lasts HOLD_BASE + HOLD_PER_CHARACTER per letter, times the
 * message's timeoutRatio.
 */
public class TypewriterLabel extends Label {

    public static final float WIDTH = 200;
    public static final float CHARACTER_TIME = 2f;
    public static final float HOLD_BASE = 30f;
    public static final float HOLD_PER_CHARACTER = 10f;

    private String fullText = "";
    /**
     * Number of letters shown; each show tween gets its own container, so an older tween that is
     * still running cannot change a newer message.
     */
    private FloatContainer progress = new FloatContainer();
    private int shownCharacters;

    public TypewriterLabel(Skin skin, Color color) {
        super("", skin, "default-font", color);
        setWrap(true);
        setAlignment(Align.center);
        setSize(WIDTH, getPrefHeight() * 2);
    }

    public void clearLabel() {
        fullText = "";
        progress = new FloatContainer();
        shownCharacters = 0;
        setText("");
    }

    public Timeline createShowTween(MessageData data) {
        fullText = L.t(data.text);
        final FloatContainer counter = new FloatContainer();
        progress = counter;
        shownCharacters = 0;
        setText("");

        int length = fullText.length();
        float hold = (HOLD_BASE + HOLD_PER_CHARACTER * length) * data.timeoutRatio;
        Timeline timeline = Timeline.createSequence()
                .push(Tween.to(counter, FloatAccessor.VALUE, Math.max(1, length * CHARACTER_TIME)).target(length).ease(Linear.INOUT))
                .push(Tween.call(SoundManager.playCallback(SoundLibrary.MESSAGE_FULL)))
                .pushPause(hold)
                .push(Tween.to(counter, FloatAccessor.VALUE, Math.max(1, length * CHARACTER_TIME / 2)).target(0).ease(Linear.INOUT))
                .push(Tween.call(SoundManager.playCallback(SoundLibrary.MESSAGE_EMPTY)));
        if (data.callback != null) {
            timeline.push(Tween.call(data.callback));
        }
        return timeline;
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        int count = Math.max(0, Math.min(fullText.length(), (int) progress.value));
        if (count != shownCharacters) {
            // Typing (not erasing) makes a sound every other letter.
            if (count > shownCharacters && count % 2 == 1) {
                SoundManager.play(SoundLibrary.MESSAGE_WRITE);
            }
            shownCharacters = count;
            setText(fullText.substring(0, count));
        }
    }
}

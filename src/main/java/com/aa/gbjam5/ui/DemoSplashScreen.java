/*
 * Shows the emblem, then drops the demo badge onto its lower-right corner with a slap sound, and
 * after a hold moves on to the screen that AAIntroScreen.createScreenAfterIntro() builds. A
 * timeline on the stage tween manager drives the sequence, while actStuff lets a skip request cut
 * it short. Both paths end in leave(), which the leaving flag limits to switching screens at most
 * once.
 */
package com.aa.gbjam5.ui;

import aurelienribon.tweenengine.Timeline;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenEquations;

import com.aa.gbjam5.GBJamGame;
import com.aa.gbjam5.dal.SoundLibrary;
import com.aa.gbjam5.ui.element.AnimationImage;
import com.aa.gbjam5.ui.generic.UICallback;
import com.aa.tonigdx.dal.audio.SoundManager;
import com.badlogic.gdx.utils.Align;

/**
 * First screen of the demo build: the game's emblem with the demo badge slapped on it, then on to
 * the setup or title screen like the normal intro. Any key or click skips it.
 */
public class DemoSplashScreen extends AbstractScreen {

    /**
     * Skip requests are ignored until more than this many ticks of delta have built up in
     * actStuff.
     */
    private static final float MIN_TICKS_BEFORE_SKIP = 20f;
    private float ticks;
    private boolean leaving;

    public DemoSplashScreen() {
        super(false);
        this.clearColor = 0;
        this.showMenuPointer = false;

        AnimationImage emblem = AnimationImage.create("logo_emblem");
        emblem.setPosition(120, 80, Align.center);
        stage.addActor(emblem);

        final AnimationImage demo = AnimationImage.create("logo_demo");
        // Centres the badge on the emblem's bottom-right corner: an emblem 64 wide and 48 high,
        // centred at (120, 80), puts the badge centre at (152, 56).
        demo.setPosition(120 + emblem.getWidth() / 2f, 80 - emblem.getHeight() / 2f, Align.center);
        demo.setVisible(false);
        stage.addActor(demo);

        // Runs 180 tween units in all: a 30 pause, 30 for the badge tween, then a 120 pause before
        // leaving; the badge stays hidden until the first callback.
        Timeline.createSequence()
                .pushPause(30)
                .push(Tween.call(new UICallback() {
                    @Override
                    public void execute() {
                        demo.setVisible(true);
                    }
                }))
                .push(Tween.from(demo, 6, 30).target(5).ease(TweenEquations.easeInQuart))
                .push(Tween.call(new UICallback() {
                    @Override
                    public void execute() {
                        SoundManager.play(SoundLibrary.SLAP);
                    }
                }))
                .pushPause(120)
                .push(Tween.call(new UICallback() {
                    @Override
                    public void execute() {
                        leave();
                    }
                }))
                .start(stageTweenManager);
    }

    @Override
    protected void actStuff(float delta) {
        super.actStuff(delta);
        ticks += delta;
        if (ticks > MIN_TICKS_BEFORE_SKIP && AAIntroScreen.skipRequested()) {
            leave();
        }
    }

    private void leave() {
        if (!leaving) {
            leaving = true;
            GBJamGame.getInstance().setScreen(AAIntroScreen.createScreenAfterIntro());
        }
    }
}

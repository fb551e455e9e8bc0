package com.aa.gbjam5.ui;

import aurelienribon.tweenengine.Timeline;
import aurelienribon.tweenengine.Tween;

import com.aa.gbjam5.GBJamGame;
import com.aa.gbjam5.dal.SoundLibrary;
import com.aa.gbjam5.dal.data.input.InPut;
import com.aa.gbjam5.dal.data.input.MenuAction;
import com.aa.gbjam5.ui.element.AnimationImage;
import com.aa.gbjam5.ui.generic.UICallback;
import com.aa.tonigdx.dal.audio.SoundManager;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.utils.Align;

/**
 * The studio logo shown when the game starts. The jingle plays, and after a while or on any key,
 * click or menu button the game moves on to the first-run setup or to the title screen.
 */
public class AAIntroScreen extends AbstractScreen {

    /**
     * Input is ignored for the first ticks, so a key still held from the launch does not skip.
     */
    private static final float MIN_TICKS_BEFORE_SKIP = 20f;
    private float ticks;
    private boolean leaving;

    public AAIntroScreen() {
        super(false);
        this.clearColor = 0;
        this.showMenuPointer = false;

        AnimationImage logo = AnimationImage.create("logo");
        logo.setPosition(120, 80, Align.center);
        stage.addActor(logo);

        Timeline.createSequence()
                .pushPause(10)
                .push(Tween.call(new UICallback() {
                    @Override
                    public void execute() {
                        SoundManager.play(SoundLibrary.JINGLE);
                    }
                }))
                .pushPause(170)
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
        if (ticks > MIN_TICKS_BEFORE_SKIP && skipRequested()) {
            leave();
        }
    }

    static boolean skipRequested() {
        return Gdx.input.isKeyJustPressed(Input.Keys.ANY_KEY) || Gdx.input.justTouched()
                || InPut.somehowPressed(MenuAction.ACCEPT) || InPut.somehowPressed(MenuAction.START);
    }

    private void leave() {
        if (!leaving) {
            leaving = true;
            GBJamGame.getInstance().setScreen(createScreenAfterIntro());
        }
    }

    /**
     * The first-run setup until it has been confirmed once, the title screen afterwards.
     */
    static AbstractScreen createScreenAfterIntro() {
        if (SetupScreen.setupScreenNecessary()) {
            return new SetupScreen();
        }
        return new TitleScreen();
    }
}

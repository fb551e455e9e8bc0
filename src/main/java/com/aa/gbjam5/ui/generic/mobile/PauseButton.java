/*
 * Places a one-unit square pause control in the top-right corner of the screen, sized from the
 * pixels-per-unit values in TouchControls. The constructor registers a touch listener over that
 * area, bound to an AndroidButton. initScreen builds the drawn Button at the same spot on the
 * screen's mobile pause stage. On gameplay screens, act then swaps the skin style between pause
 * and unpause each frame. setMobileVisualizationVisibility reads buttonActor, so initScreen has to
 * run before it.
 */
package com.aa.gbjam5.ui.generic.mobile;

import com.aa.gbjam5.GBJamGame;
import com.aa.gbjam5.dal.data.input.AndroidButton;
import com.aa.gbjam5.logic.math.Rect;
import com.aa.gbjam5.ui.AbstractScreen;
import com.aa.gbjam5.ui.GameplayScreen;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;

public class PauseButton extends MobileControlElement {

    public static boolean teaseAtStartOfLevel = false;

    private MobileButtonListener pauseButtonListener;
    private Button buttonActor;

    private GameplayScreen gameplayScreen;

    public PauseButton(AndroidButton bindingButton) {

        final int width = Gdx.graphics.getWidth();
        final int height = Gdx.graphics.getHeight();

        final float ppcX = TouchControls.getTruePPCX();
        final float ppcY = TouchControls.getTruePPCY();

        Rectangle pauseButtonArea =
                Rect.ofSize(ppcX * 1, ppcY * 1)
                .aligned(width - ppcX * 0.5f, height - ppcY * 0.5f, Align.topRight)
                .asRectangle();
        pauseButtonListener = new MobileButtonListener(pauseButtonArea, bindingButton);

        addMobileClickListener(pauseButtonListener);

        gameplayInput = false;
    }

    @Override
    public void applyConfig() {

    }

    @Override
    public void initScreen(AbstractScreen screen) {

        final int width = Gdx.graphics.getWidth();
        final int height = Gdx.graphics.getHeight();

        final float ppcX = TouchControls.getTruePPCX();
        final float ppcY = TouchControls.getTruePPCY();

        // Only gameplay screens keep a reference, so on any other screen act never changes the
        // style.
        if(screen instanceof GameplayScreen) {
            gameplayScreen = (GameplayScreen) screen;
        }

        buttonActor = new Button(GBJamGame.skin, "pauseButton");
        buttonActor.setSize(ppcX, ppcY);
        // With Align.topRight the point is the button's top-right corner, half a unit in from both
        // edges. For example, ppc 100 on a 1920x1080 screen puts the corner at (1870, 1030), so
        // the button spans x 1770 to 1870.
        buttonActor.setPosition(width - ppcX * 0.5f, height - ppcY * 0.5f, Align.topRight);
        buttonActor.addListener(new ClickListener());
        screen.getMobilePauseStage().addActor(buttonActor);
    }

    @Override
    public void act(float delta) {
        super.act(delta);

        // The style is re-read every frame, so the icon shows unpause for as long as the game is
        // paused.
        if(gameplayScreen != null) {
            if(gameplayScreen.isGamePaused()) {
                buttonActor.setStyle(GBJamGame.skin.get("unpauseButton", Button.ButtonStyle.class));
            } else {
                buttonActor.setStyle(GBJamGame.skin.get("pauseButton", Button.ButtonStyle.class));
            }
        }
    }

    @Override
    public void setMobileVisualizationVisibility(AbstractScreen screen, int type, boolean visible, boolean fancyParticles) {
        // The type and visible arguments are ignored, and visibility depends only on whether the
        // screen is a GameplayScreen.
        boolean visiblity = false;
        if(screen instanceof GameplayScreen) {
            visiblity = true;
        }

        buttonActor.setVisible(visiblity);
    }

    public Button getButtonActor() {
        return buttonActor;
    }
}

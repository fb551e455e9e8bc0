/*
 * A skin-styled scene2d button that can cycle its background through named skin drawables on a
 * timer and can be forced to look pressed or hovered. act advances the timer and swaps the
 * background. While an animation is set, getBackgroundDrawable reads the current name straight
 * from the skin. Labels added through addL are registered with the owning screen's locale
 * listeners.
 */
package com.aa.gbjam5.ui.generic.localisation;

import com.aa.gbjam5.GBJamGame;
import com.aa.gbjam5.ui.AbstractScreen;
import com.aa.gbjam5.ui.element.GBElement;
import com.aa.tonigdx.logic.Timer;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Array;

public class GBButton extends Button implements GBElement {
    private AbstractScreen screen;

    private boolean pressedOverride;
    private boolean overOverride;

    private Timer animationTimer;
    private Array<String> animatedBackgrounds;
    private int currentBackground;

    public GBButton(AbstractScreen screen) {
        super(GBJamGame.skin);
        this.screen = screen;
    }

    public GBButton(AbstractScreen screen, String styleName) {
        super(GBJamGame.skin, styleName);
        this.screen = screen;
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        if (animationTimer != null) {
            if (animationTimer.advanceAndCheckTimer(delta)) {
                animationTimer.reduceTimerOnce();
                currentBackground++;
                // Wraps the index around; with three names it runs 0, 1, 2, 0.
                if (currentBackground >= animatedBackgrounds.size) {
                    currentBackground = 0;
                }
                setBackground(animatedBackgrounds.get(currentBackground));
            }
        }
    }

    @Override
    protected Drawable getBackgroundDrawable() {
        if (animationTimer != null) {
            return getSkin().getDrawable(animatedBackgrounds.get(currentBackground));
        } else {
            return super.getBackgroundDrawable();
        }
    }


    /**
     * Needs at least one name, because the first is applied at once; an empty call throws on index
     * 0. Each call restarts the cycle at index 0 with a fresh timer.
     */
    public void setAnimatedBackground(float timerThreshold, String... animatedBackgrounds) {
        this.animationTimer = new Timer(timerThreshold, false);
        currentBackground = 0;
        this.animatedBackgrounds = Array.with(animatedBackgrounds);
        setBackground(animatedBackgrounds[0]);
    }

    public void stopAnimatedBackground() {
        // The background last set by act stays in place, and getBackgroundDrawable goes back to
        // the superclass result.
        this.animationTimer = null;
    }

    public Cell<GBLabel> addL(String code) {
        return add(new GBLabel(code, getSkin()).register(screen));
    }

    @Override
    public boolean isPressed() {
        // The override flag or real input makes the button count as pressed, so code can show the
        // pressed look without a touch.
        return pressedOverride || super.isPressed();
    }

    @Override
    public void setPressedOverride(boolean pressedOverride) {
        this.pressedOverride = pressedOverride;
    }

    @Override
    public boolean isOver() {
        return overOverride || super.isOver();
    }

    @Override
    public void setOverOverride(boolean overOverride) {
        this.overOverride = overOverride;
    }
}

package com.aa.gbjam5.ui;

import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenManager;
import aurelienribon.tweenengine.equations.Quad;

import com.aa.gbjam5.GBJamGame;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Align;

/**
 * The menu pointer: an arrow (the skin's "markerRight" drawable) that sits left of the selected
 * button and slides to the next one when the selection changes. The slide runs on the screen's
 * stage tween manager.
 */
public class MenuSelector extends Image {

    private static final float SLIDE_TICKS = 6f;
    private static final Vector2 NO_OFFSET = new Vector2();
    private final TweenManager tweenManager;
    /**
     * Stage coordinates of the pointer's tip (its right centre).
     */
    private final Vector2 currentPosition = new Vector2();
    private final Vector2 targetPosition = new Vector2();
    private boolean placed;

    public MenuSelector(TweenManager stageTweenManager) {
        super(GBJamGame.skin, "markerRight");
        this.tweenManager = stageTweenManager;
        setTouchable(Touchable.disabled);
        // Shown by a GBJamNavigationScreen once something is selected.
        setVisible(false);
    }

    /**
     * Points at the left centre of the given actor. With animate the pointer slides there,
     * otherwise it follows at once (used every frame so it sticks to moving buttons).
     */
    public void moveTo(Actor target, boolean animate) {
        UI.toStageCoordinates(target, Align.left, NO_OFFSET, targetPosition);
        targetPosition.x -= 1;
        if (animate && placed) {
            tweenManager.killTarget(currentPosition);
            Tween.to(currentPosition, 2, SLIDE_TICKS)
                    .target(targetPosition.x, targetPosition.y)
                    .ease(Quad.OUT)
                    .start(tweenManager);
        } else if (!tweenManager.containsTarget(currentPosition)) {
            currentPosition.set(targetPosition);
        }
        placed = true;
        updatePosition();
    }

    /**
     * Position of the pointer's tip in stage coordinates.
     */
    public Vector2 getCurrentPosition() {
        return currentPosition;
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        updatePosition();
    }

    private void updatePosition() {
        setPosition(currentPosition.x, currentPosition.y, Align.right);
    }
}

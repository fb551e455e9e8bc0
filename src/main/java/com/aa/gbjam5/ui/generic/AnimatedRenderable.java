package com.aa.gbjam5.ui.generic;

import com.aa.tonigdx.logic.animation.AnimationSheet;

/**
 * A map sprite that plays an animation sheet. The sprite keeps the size of the first frame.
 */
public class AnimatedRenderable extends SpriteRenderable {
    private AnimationSheet animationSheet;

    public AnimatedRenderable(AnimationSheet animationSheet) {
        super(animationSheet.getCurrentFrame());
        this.animationSheet = animationSheet;
    }

    @Override
    public void animate(float delta) {
        animationSheet.act(delta);
        updateSprite();
    }

    /**
     * Shows the sheet's current frame.
     */
    public void updateSprite() {
        setRegion(animationSheet.getCurrentFrame());
    }

    public AnimationSheet getAnimationSheet() {
        return animationSheet;
    }

    public void setAnimationSheet(AnimationSheet animationSheet) {
        this.animationSheet = animationSheet;
        updateSprite();
    }
}

package com.aa.gbjam5.logic;

import com.aa.tonigdx.dal.AnimationsLoader;
import com.aa.tonigdx.logic.animation.AnimationSheet;
import com.aa.tonigdx.logic.particle.SimpleParticle;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

/**
 * A particle drawn from an animation sheet instead of a fixed sprite.
 * <p>
 * An animation delay holds the animation back: during it the particle moves but is not drawn,
 * and its lifetime does not run down.
 */
public class AnimatedParticle extends SimpleParticle {

    private AnimationSheet animationSheet;
    private float animationDelay;

    public AnimatedParticle(AnimationSheet animationSheet) {
        setAnimationSheet(animationSheet);
    }

    @Override
    public void act(float turn) {
        super.act(turn);
        if (animationDelay > 0) {
            animationDelay -= turn;
            time += turn;
        } else if (animationSheet != null) {
            animationSheet.act(turn);
        }
    }

    @Override
    public void render(Batch batch) {
        if (animationDelay > 0 || animationSheet == null) {
            return;
        }
        sprite.setRegion(animationSheet.getCurrentFrame());
        super.render(batch);
    }

    @Override
    public void reset() {
        super.reset();
        animationDelay = 0;
    }

    public AnimationSheet getAnimationSheet() {
        return animationSheet;
    }

    /**
     * Also sizes the particle to the sheet's first frame.
     */
    public void setAnimationSheet(AnimationSheet animationSheet) {
        this.animationSheet = animationSheet;
        if (animationSheet != null) {
            TextureRegion frame = animationSheet.getCurrentFrame();
            initSprite(frame);
        }
    }

    public void setAnimationSheetByName(String sheetName) {
        setAnimationSheet(AnimationsLoader.getInstance().getAnimationSheetInstance(sheetName));
    }

    public void setAnimationSheetByName(String sheetName, String animationName) {
        AnimationSheet sheet = AnimationsLoader.getInstance().getAnimationSheetInstance(sheetName);
        sheet.setCurrentAnimation(animationName, true);
        setAnimationSheet(sheet);
    }

    /**
     * The lifetime becomes the current animation's duration.
     */
    public void setTimeAsLongAsAnimation() {
        setTime(animationSheet.getCurrentAnimation().getAnimationDuration());
    }

    public void setAnimationDelay(float animationDelay) {
        this.animationDelay = animationDelay;
    }
}

/*
 * Keeps named animations and one playback clock, and picks the frame to draw from the current
 * animation name and the accumulated time. act advances the clock, and once a queued followup
 * exists and the current animation reports finished, it switches to the followup with a rewind.
 * Selecting an unknown name falls back to "default". getCurrentFrame throws with the list of known
 * names when even that lookup has no entry.
 */
package com.aa.tonigdx.logic.animation;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.ObjectMap;

public class AnimationSheet {
    private String currentAnimationName = "default";
    private final ObjectMap<String, Animation<TextureRegion>> animations;
    /**
     * One clock serves every animation, so switching without rewind keeps the elapsed time and the
     * new animation starts at that point rather than at its first frame.
     */
    private float time = 0;
    /**
     * Null means nothing is queued, and act then only advances time.
     */
    private String followupAnimationName;

    public AnimationSheet() {
        this.animations = new ObjectMap<>();
    }

    private AnimationSheet(AnimationSheet animationSheet) {
        this.time = animationSheet.time;
        this.currentAnimationName = animationSheet.currentAnimationName;
        this.followupAnimationName = animationSheet.followupAnimationName;
        this.animations = animationSheet.animations;
    }

    /* Returns a new AnimationSheet
     *
     *  the animations map is shared, while time and animation names are copied
     */
    public AnimationSheet shallowCopy() {
        return new AnimationSheet(this);
    }

    public void act(float deltaTime) {
        time += deltaTime;
        if (followupAnimationName == null) return;
        // isAnimationFinished looks up the current name directly, so the current name must have an
        // entry here or the lookup result is null.
        if (isAnimationFinished()) {
            // Rewinding makes the followup start at its first frame. Clearing the name afterwards
            // makes the switch happen once per queued followup.
            setCurrentAnimation(followupAnimationName, true);
            followupAnimationName = null;
        }
    }

    public TextureRegion getCurrentFrame() {
        Animation<TextureRegion> currentAnimation = animations.get(currentAnimationName);

        if (currentAnimation == null) {
            StringBuilder dummyForAppend = new StringBuilder();

            for (String availableAnimationName : animations.keys()) {
                dummyForAppend.append(availableAnimationName).append(", ");
            }

            // Trims the trailing ", ", so keys walk and run give "walk, run, " and then "walk,
            // run". An empty map gives an empty list.
            String availableAnimations = dummyForAppend.length() > 2 ? dummyForAppend.substring(0, dummyForAppend.length() - 2) : "";
            throw new RuntimeException("No animation with name '" + currentAnimationName + "'. Available animations:[" + availableAnimations + "]");
        }

        return time < 0 // negative time shows the first frame
                ? currentAnimation.getKeyFrame(0)
                : currentAnimation.getKeyFrame(time);
    }

    public void putTextureRegion(String animationName, TextureRegion region) {
        // A one-frame animation with frame duration 1 turns a still region into something the same
        // frame lookup can serve.
        Animation<TextureRegion> animation = new Animation<>(1f, region);
        putAnimation(animationName, animation);
    }

    public void putAnimation(String animationName, Animation<TextureRegion> animation) {
        animations.put(animationName, animation);
    }

    public boolean isAnimationFinished() {
        Animation<TextureRegion> animation = animations.get(currentAnimationName);

        return animation.isAnimationFinished(time);
    }

    public void rewindCurrentAnimation() {
        time = 0;
    }

    public void setFrame(int frameIndex) {
        // Frame duration 0.1 and index 3 give time 0.3, the start of the fourth frame.
        time = animations.get(currentAnimationName).getFrameDuration() * frameIndex;
    }

    public void setCurrentAnimation(String animationName) {
        setCurrentAnimation(animationName, false);
    }

    public void setCurrentAnimation(String animationName, boolean rewind) {
        currentAnimationName = animationName;
        // The fallback is not checked again, so if "default" is also absent, later frame lookups
        // fail.
        if (!animations.containsKey(currentAnimationName)) {
            Gdx.app.debug("AnimationSheet", "Missing animation '" + currentAnimationName + "', using default instead.");
            currentAnimationName = "default";
        }
        if (rewind) {
            rewindCurrentAnimation();
        }
    }

    public void setCurrentAnimationFollowupLoop(String startAnimation, String loopAnimation) {
        // Rewinds into the start animation and queues the second name, so act moves to it when the
        // first finishes.
        setCurrentAnimation(startAnimation, true);
        this.followupAnimationName = loopAnimation;
    }


    public void setFollowupAnimation(String followupAnimation) {
        this.followupAnimationName = followupAnimation;
    }

    public Animation<TextureRegion> getCurrentAnimation() {return animations.get(currentAnimationName);}

    public String getCurrentAnimationName() {
        return currentAnimationName;
    }

    public void setTime(float time) {
        this.time = time;
    }

    public void fastForwardToLastFrame() {
        // Moves the clock to the animation's total duration, the end of its last frame.
        this.time = animations.get(currentAnimationName).getAnimationDuration();
    }

    public Animation<TextureRegion> getAnimation(String animationName) {
        return animations.get(animationName);

    }

    public int getFrameIndex() {
        return animations.get(currentAnimationName).getKeyFrameIndex(time);
    }

    public TextureRegion getFrameFromAnimation(String animationName) {
        // Reads another animation using this sheet's clock, so it stays in step with the current
        // animation.
        return animations.get(animationName).getKeyFrame(time);
    }

    public TextureRegion getFrameFromAnimation(String animationName, float staticTime) {
        return animations.get(animationName).getKeyFrame(staticTime);
    }

    public float getTime() {
        return time;
    }
}

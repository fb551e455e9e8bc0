/*
 * Decorative entity that plays an animation and removes itself when done. It has a zero-size
 * hitbox and no contact damage, cannot be targeted or damaged, and its image is centered on its
 * position. isAlive depends only on shouldDespawn. That flag is set when a non-looping animation
 * ends, when the time to live runs out, when the soulbound entity dies or when health drops to
 * zero, and onSpawn clears it. A loop animation, spin and a smoke trail are set through setters
 * and public fields.
 */
package com.aa.gbjam5.logic.object.training;

import com.aa.gbjam5.logic.GBManager;
import com.aa.gbjam5.logic.Particles;
import com.aa.gbjam5.logic.object.BaseThingy;
import com.aa.tonigdx.dal.AnimationsLoader;
import com.aa.tonigdx.logic.Timer;
import com.aa.tonigdx.logic.animation.AnimationSheet;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;

public class Visual extends BaseThingy {
    public boolean visible = true;
    public boolean smokingHot;
    private String loopAnim;
    private float rotationSpeed;
    private boolean shouldDespawn;
    private boolean stopAnimation;
    private Timer timeToLive;

    private Timer tickTimer = new Timer(1f, false);

    public boolean removeOnStageChange;
    public boolean keepNonLoopingAnimationAlive;

    public Visual(String animation) {
        this(AnimationsLoader.getInstance().getAnimationSheetInstance(animation, true));
    }

    public Visual(String sheet, String animation) {
        // Java requires this(...) to be the first statement, so the animation is chosen inside the
        // argument expression through firstStatementMyAss.
        this(firstStatementMyAss(AnimationsLoader.getInstance().getAnimationSheetInstance(sheet, true), animation));
    }

    private static AnimationSheet firstStatementMyAss(AnimationSheet animationSheetInstance, String animation) {
        animationSheetInstance.setCurrentAnimation(animation);
        return animationSheetInstance;
    }

    public Visual(AnimationSheet animationSheet) {
        super(0, 0);
        setAnimationSheet(animationSheet, true, false);
        // Offsets the sprite by half the image size so it is drawn centered on the position.
        setDrawableOffset(-getImgW() / 2.0f, -getImgH() / 2.0f);
        setZeroSizeHitBox();
        canShowHealthbar = false;
        setTeam(2);
        setContactDamage(0);
        setSolidForBullets(false);
        stunAble = false;
        validTarget = false;
        hideInDramaticView = true;
    }

    @Override
    public void onSpawn(GBManager gbmanager) {
        super.onSpawn(gbmanager);
        // Clearing the flag here lets a despawned Visual be spawned again as alive.
        shouldDespawn = false;
    }

    @Override
    protected void innerAct(GBManager gbmanager, float deltatime) {
        rotate(rotationSpeed * deltatime);
        // With stopAnimation set, movement, animation time and the soulbound check pause, but
        // spin, finish handling, the lifetime and smoke still run.
        if (!stopAnimation) {
            executeMovement(deltatime);
            getAnimationSheet().act(deltatime);
            if (getSoulbound() != null && !getSoulbound().isAlive()) {
                onSoulboundDeath(gbmanager);
            }
        }

        if (getAnimationSheet().isAnimationFinished()) {
            // When loopAnim is set, a finished animation switches to it instead of ending the
            // Visual.
            if (loopAnim != null) {
                getAnimationSheet().setCurrentAnimation(loopAnim, true);
            } else {
                doWhenAnimationFinished();
            }
        }

        // The timer is dropped after firing, so the despawn is set only once.
        if (timeToLive != null && timeToLive.advanceAndCheckTimer(deltatime)) {
            timeToLive = null;
            shouldDespawn = true;
        }

        if (smokingHot && tickTimer.advanceAndCheckTimer(deltatime)) {
            // reduceTimerOnce keeps the leftover time instead of resetting, so smoke stays at one
            // particle per unit time even on uneven ticks.
            tickTimer.reduceTimerOnce();
            Particles.spawnDarkParticle(gbmanager, getX(), getY());
        }
    }

    @Override
    public void render(Batch batch) {
        if (!visible) {
            return;
        }
        super.render(batch);
    }

    @Override
    protected void onSoulboundDeath(GBManager gbmanager) {
        shouldDespawn = true;
    }

    protected void doWhenAnimationFinished() {
        // A looping animation, or keepNonLoopingAnimationAlive, keeps the Visual around after the
        // animation reports finished.
        if (!keepNonLoopingAnimationAlive && !isALoopingAnimation(getAnimationSheet().getCurrentAnimation())) {
            shouldDespawn = true;
        }
    }

    public void setLoopAnim(String loopAnim) {
        this.loopAnim = loopAnim;
    }

    public void setTimeToLive(float timeToLive) {
        // Each call starts a fresh countdown and replaces any running one.
        this.timeToLive = new Timer(timeToLive, false);
    }

    public void setRotationSpeed(float rotationSpeed) {
        this.rotationSpeed = rotationSpeed;
    }

    @Override
    public boolean isDamageAble() {
        return false;
    }

    @Override
    public void setHealth(float health) {
        super.setHealth(health);
        if (getHealth() <= 0) {
            shouldDespawn = true;
        }
    }

    @Override
    public boolean isAlive() {
        return !shouldDespawn;
    }

    private static boolean isALoopingAnimation(Animation currentAnimation) {
        // Only libGDX's one-shot modes NORMAL and REVERSED count as non-looping; every LOOP mode
        // counts as looping.
        Animation.PlayMode playMode = currentAnimation.getPlayMode();
        return playMode != Animation.PlayMode.NORMAL
                && playMode != Animation.PlayMode.REVERSED;
    }
}

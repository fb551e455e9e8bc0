/*
 * Turns one finger's touches inside a rectangle into a stick vector of length at most 1, and draws
 * the knob as a stretched sprite that trails the finger. Touch down claims a finger and may
 * recentre the stick, drags update the position, and touch up zeroes the input and may flag a
 * dash. act, reached through updateValue each frame, pulls the centre toward a finger that strays
 * past a threshold, mirrors input into an optional override stick and slider, steps a spring
 * toward the raw offset and emits the dash press. render draws the knob from the spring's output.
 */
package com.aa.gbjam5.ui.generic.mobile;

import com.aa.gbjam5.GBJamGame;
import com.aa.gbjam5.dal.data.input.AndroidButton;
import com.aa.gbjam5.logic.object.Player;
import com.aa.gbjam5.ui.AbstractScreen;
import com.aa.gbjam5.ui.GameplayScreen;
import com.aa.gbjam5.ui.generic.StretchDrawable;
import com.aa.tonigdx.dal.AnimationsLoader;
import com.aa.tonigdx.logic.animation.AnimationSheet;
import com.aa.tonigdx.maths.SecondOrderDynamics;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.ui.Slider;

public class JoyStickListener extends MobileClickListener {

    /**
     * Fixed reference direction that updatePosition measures the player's up direction against.
     */
    public static final Vector2 staticUpVector = new Vector2(0, 1);
    /**
     * These static vectors are shared by every instance, so the last stick to update wins. Which
     * one updatePosition writes depends on preciseDashAiming.
     */
    public static final Vector2 veryRawInputVector = new Vector2();
    public static final Vector2 veryRawInputAimVector = new Vector2();
    public static boolean rawInputVectorProvided;
    public boolean prioritizeXAxis;
    /**
     * Finger position minus centre in pixels, unfiltered. It is the spring's target and is zeroed
     * on release.
     */
    private final Vector2 rawVirtualStickInput;
    /**
     * Processed output: zero inside the dead zone, otherwise a length from 0 to 1 on both the
     * plain path and the axis-prioritised path.
     */
    private final Vector2 virtualStickInput;
    private final Vector2 releasePosition;
    private final Vector2 upVector;
    private final Vector2 absolutePositionPx;
    private final Vector2 centerOfStick;
    /**
     * Centre that reset restores; updateStickCenter changes it.
     */
    private final Vector2 centerOfStickDefault = new Vector2(30, 30);
    /**
     * Pixels the centre moves per act call; it is not scaled by delta.
     */
    private float snapBackForce = 6f;
    private final Vector2 deltaTemp;
    /**
     * Pointer id that owns the stick, or -1 when no finger holds it.
     */
    private int finger = -1;
    private boolean preciseDashAiming = false;
    private boolean updateCenterOfStickEveryTouch, dashTriggered, dashTriggeredRelease;
    private float ppcX, dashThresholdPx, snapBackThresholdPx, maxZonePx;
    /**
     * When set to 1, a new touch down takes over the stick even while another finger holds it.
     */
    private int followFinger = 0;
    private VirtualJoystick directionOverride;
    private VirtualJoystick releaseOverride;
    private Slider slider;
    private AndroidButton releaseState;
    /**
     * Second-order spring whose output trails rawVirtualStickInput; render draws the knob from it.
     */
    private SecondOrderDynamics wobble;
    private AnimationSheet stretchAnimation;
    private StretchDrawable stretchDrawable;

    /**
     * snapBackThresholdInMm and maxZonePx are both multiplied by ppcX once here. An id of 3 picks
     * the "shoot" sprites, and any other id picks "move".
     */
    public JoyStickListener(Rectangle box, boolean updateCenterOfStickEveryTouch, float snapBackThresholdInMm, float maxZonePx, int id) {
        super(box);
        this.rawVirtualStickInput = new Vector2();
        this.releasePosition = new Vector2();
        this.upVector = new Vector2();
        this.deltaTemp = new Vector2();
        this.virtualStickInput = new Vector2();
        this.absolutePositionPx = new Vector2();
        this.centerOfStick = new Vector2(30, 30);

        this.updateCenterOfStickEveryTouch = updateCenterOfStickEveryTouch;
        ppcX = TouchControls.getTruePPCX();
        this.snapBackThresholdPx = snapBackThresholdInMm * ppcX;
        this.maxZonePx = maxZonePx * ppcX;

        String type = "move";
        if (id == 3) {
            type = "shoot";
        }

        // The spring starts at zero with the same parameters act uses while no finger is down.
        wobble = new SecondOrderDynamics(0.125f, 0.2f, 0.8f, Vector2.Zero);

        stretchAnimation = AnimationsLoader.getInstance().getAnimationSheetInstance("mobile_knob_squish");
        AnimationSheet sheet = AnimationsLoader.getInstance().getAnimationSheetInstance("mobile_knob");
        TextureRegion start = sheet.getAnimation(type).getKeyFrame(0);
        TextureRegion anchor = sheet.getAnimation("anchor").getKeyFrame(0);
        TextureRegion end = sheet.getAnimation(type).getKeyFrame(0);
        stretchDrawable = new StretchDrawable(start, anchor, end, stretchAnimation.getCurrentFrame());
        updateScale();
        stretchDrawable.setStretchOffset(0);
    }

    @Override
    public void updateValue(float delta) {
        act(delta);
    }

    public void act(float delta) {
        // Offset of the finger from the centre. Past the threshold on an axis, the centre steps
        // toward the finger, e.g. a threshold of 20 and an x offset of 35 add 6 to centre.x. This
        // only happens when updateCenterOfStickEveryTouch is set.
        deltaTemp.set(absolutePositionPx).sub(centerOfStick);
        if (updateCenterOfStickEveryTouch) {
            if (Math.abs(deltaTemp.x) > snapBackThresholdPx) centerOfStick.x += Math.signum(deltaTemp.x) * snapBackForce;
            if (Math.abs(deltaTemp.y) > snapBackThresholdPx) centerOfStick.y += Math.signum(deltaTemp.y) * snapBackForce;
        }

        if (directionOverride != null) directionOverride.updateSliders(virtualStickInput);
        if (slider != null) slider.setValue(virtualStickInput.x);

        // The spring's second parameter is raised to 0.8 while a finger is down and drops back to
        // 0.2 once released.
        if (finger != -1) {
            wobble.updateParameters(0.125f, 0.8f, 0.8f);
        } else {
            wobble.updateParameters(0.125f, 0.2f, 0.8f);
        }
        // After release the target is zero, so the drawn knob springs back to the centre.
        wobble.Update(delta, rawVirtualStickInput);
        handleRelease();
    }

    /**
     * A triggered dash sends a press and then a release within this one call, and the override
     * stick receives the offset captured at touch up. Clearing dashTriggered makes this fire once
     * per release.
     */
    private void handleRelease() {
        if (releaseState != null && dashTriggered) {
            releaseState.updateButtonState(true);
            dashTriggeredRelease = true;
        }

        if (releaseState != null && dashTriggeredRelease) {
            releaseState.updateButtonState(false);
            dashTriggeredRelease = false;
        }

        if (dashTriggered && releaseOverride != null) {
            releaseOverride.updateSliders(releasePosition);
        }

        dashTriggered = false;
    }

    public void setDirectionOverride(VirtualJoystick virtualStick) {
        this.directionOverride = virtualStick;
    }

    private void updatePosition(float x, float y) {
        absolutePositionPx.set(x, y);

        rawVirtualStickInput.set(x, y);
        rawVirtualStickInput.sub(centerOfStick);
        if (preciseDashAiming)
            veryRawInputVector.set(rawVirtualStickInput);
        else {
            veryRawInputAimVector.set(rawVirtualStickInput);
        }

        virtualStickInput.set(rawVirtualStickInput);
        // Dead zone is a quarter of ppcX, so it follows the latest value set by updateScale.
        float deadZonePx = getDeadZoneInPixels();
        if (virtualStickInput.len2() < deadZonePx * deadZonePx) virtualStickInput.setZero();
        else {
            if (prioritizeXAxis) {
                upVector.set(0, 1);

                Player player = null;
                AbstractScreen abstractScreen = GBJamGame.getCurrentScreen();
                if (abstractScreen instanceof GameplayScreen) {
                    GameplayScreen gp = (GameplayScreen) abstractScreen;
                    player = gp.getGbManager().findPlayer();
                    if (player != null) {
                        Vector2 dir = player.mobileMoveInputUpDirection();
                        upVector.set(dir);
                    }
                }

                // evaluate the input in the player's frame, then rotate back
                float angleDiff = upVector.angleDeg(staticUpVector);

                // Rotation into the player's frame, e.g. an up direction of (1,0) measures 270°
                // against (0,1), and rotating by -270° turns a push of (1,0) into (0,1) before
                // axis prioritising.
                virtualStickInput.rotateDeg(-angleDiff);
                virtualStickInput.set(prioritizeXAxis(virtualStickInput, deadZonePx));
                virtualStickInput.rotateDeg(angleDiff);
            } else {
                // Linear remap from dead zone to max zone, e.g. a dead zone of 10, a max of 50 and
                // a length of 30 give 0.5. Anything beyond the max is limited to 1.
                float pct = (virtualStickInput.len() - deadZonePx) / (maxZonePx - deadZonePx);
                virtualStickInput.setLength(pct).limit(1);
            }
        }
    }

    /**
     * Remaps each axis separately past the dead zone and caps y so the length stays at most 1,
     * e.g. x 0.8 allows y up to 0.6. A small y drift on a sideways drag becomes 0. It modifies v
     * in place and returns it.
     */
    private Vector2 prioritizeXAxis(Vector2 v, float deadZone) {
        float x = MathUtils.clamp((Math.abs(v.x) - deadZone) / (maxZonePx - deadZone), 0, 1);
        float yMaxForX = (float) Math.sqrt(1 - x * x);
        float y = MathUtils.clamp((Math.abs(v.y) - deadZone) / (maxZonePx - deadZone), 0, yMaxForX);
        v.set(Math.signum(v.x) * x, Math.signum(v.y) * y);
        return v;
    }

    private float getDeadZoneInPixels() {
        return ppcX * .25f;
    }

    @Override
    public void touchDownInsideArea(float x, float y, int finger) {
        // Another finger may claim the stick only if it is free or followFinger is 1.
        if (this.finger == -1 || followFinger == 1) {
            // Recentring on the touch point makes the first offset zero, so the stick starts from
            // rest wherever the finger lands.
            if (updateCenterOfStickEveryTouch)
                centerOfStick.set(x, y);
            updatePosition(x, y);
            this.finger = finger;
        }
    }

    @Override
    public boolean touchUp(float x, float y, int pointer, int button) {
        // Only the owning finger releases the stick. The offset is saved before zeroing, for
        // handleRelease on the next act.
        if (this.finger == pointer) {
            releasePosition.set(rawVirtualStickInput);
            if (canTriggerDash()) {
                dashTriggered = true;
            }

            rawVirtualStickInput.set(0f, 0f);
            virtualStickInput.set(0f, 0f);
            finger = -1;
        }
        // The superclass still does its pointer bookkeeping and click detection.
        return super.touchUp(x, y, pointer, button);
    }

    @Override
    public boolean touchDragged(float x, float y, float lastX, float lastY, int pointer) {
        // The owning finger keeps steering even after it leaves the hit area; other pointers are
        // ignored.
        if (finger == pointer) {
            updatePosition(x, y);
        }
        return super.touchDragged(x, y, lastX, lastY, pointer);
    }

    @Override
    public void touchUpInsideArea(float x, float y, int pointer) {
    }

    private boolean canTriggerDash() {
        // Reuses the deltaTemp scratch vector, the same one act and render overwrite.
        deltaTemp.set(absolutePositionPx).sub(centerOfStick);
        return finger != -1 && deltaTemp.len() >= dashThresholdPx;
    }

    @Override
    public void enter(float x, float y, int pointer) {

    }

    @Override
    public void exit(float x, float y, int pointer) {

    }

    @Override
    public void clicked(float x, float y, int pointer) {

    }

    /**
     * Both vectors are set, so a later reset returns to this centre.
     */
    public void updateStickCenter(Vector2 center) {
        centerOfStickDefault.set(center);
        centerOfStick.set(center);
    }

    /**
     * Returns the live vector, so mutating it moves the stick.
     */
    public Vector2 getCenterOfStick() {
        return centerOfStick;
    }

    /**
     * Setting absolutePositionPx to the centre makes act's snap-back see a zero offset. The spring
     * state and dash flags are left as they are.
     */
    @Override
    public void reset() {
        rawVirtualStickInput.setZero();
        virtualStickInput.setZero();
        centerOfStick.set(centerOfStickDefault);

        absolutePositionPx.set(centerOfStick);
        this.finger = -1;
    }

    /**
     * Knob offset is the spring output capped at twice height. The stretch frame scales with
     * length, e.g. 5 frames and a length of height give 0.5 * 5 = 2.5, which truncates to frame 2.
     * Offsets under one pixel snap to the centre.
     */
    public void render(Batch batch, float height) {
        deltaTemp.set(wobble.y);
        float maxDragLength = height * 2;
        deltaTemp.limit(maxDragLength);
        float len = deltaTemp.len();
        deltaTemp.add(centerOfStick);
        if (stretchAnimation != null) {
            float frames = stretchAnimation.getCurrentAnimation().getKeyFrames().length;
            stretchAnimation.setFrame((int) MathUtils.clamp((len / maxDragLength) * frames, 0, frames));
            stretchDrawable.setStickStretch(stretchAnimation.getCurrentFrame());
        }
        if (len < 1) deltaTemp.set(centerOfStick);
        stretchDrawable.render(batch, centerOfStick, deltaTemp);
    }

    public void updateStyle(boolean alt) {
        TextureRegion alternate = AnimationsLoader.getInstance().getAnimationSheetInstance("mobile_knob").getAnimation(alt ? "anchor_alt" : "anchor").getKeyFrame(0);
        stretchDrawable.setStickStart(alternate);
        stretchAnimation.setCurrentAnimation(alt ? "alt" : "default");
    }

    /**
     * Scale is the overlay setting times ppcX over 42, e.g. a setting of 1 and a ppcX of 84 give
     * 2. snapBackThresholdPx and maxZonePx keep their constructor values.
     */
    public void updateScale() {
        this.ppcX = TouchControls.getTruePPCX();
        float scale = GBJamGame.gameSave.gameSettings.mobileOverlayScale * ppcX;
        float size = 42;
        stretchDrawable.setScale(scale / size);
    }

    public float getMaxZonePx() {
        return maxZonePx;
    }

    /**
     * Chooses which static vector updatePosition writes: veryRawInputVector when true,
     * veryRawInputAimVector when false.
     */
    public void setPreciseDashAiming(boolean val) {
        preciseDashAiming = val;
    }
}

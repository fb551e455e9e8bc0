package com.aa.gbjam5.logic;

import com.aa.gbjam5.GBJamGame;
import com.aa.tonigdx.logic.camera.ScreenShake;
import com.badlogic.gdx.math.Vector2;

/**
 * Screen shake plus a directional knockback of the view and a zoom kick (camera impulse), all
 * scaled by the screen shake setting. Knockback and impulse fade by impulseDampening.
 */
public class VlambeerShake extends ScreenShake {

    private final float impulseDampening;
    private final Vector2 knockback = new Vector2();
    private float impulse;

    public VlambeerShake(float shakeReduction, float shakeDampening, float impulseDampening) {
        super(shakeReduction, shakeDampening);
        this.impulseDampening = impulseDampening;
    }

    private static float strength() {
        if (GBJamGame.gameSave == null || GBJamGame.gameSave.gameSettings == null) return 1f;
        return GBJamGame.gameSave.gameSettings.screenshake;
    }

    @Override
    public void update(float delta) {
        super.update(delta);
        float keep = 1 / (impulseDampening * delta + 1);
        knockback.scl(keep);
        impulse *= keep;
        if (knockback.len2() < 0.0001f) knockback.setZero();
        if (Math.abs(impulse) < 0.01f) impulse = 0;
    }

    @Override
    public void shakeScreen(float amount) {
        super.shakeScreen(amount * strength());
    }

    @Override
    public void maintainScreenShakeLevel(float amount) {
        super.maintainScreenShakeLevel(amount * strength());
    }

    /**
     * Pushes the view in the given direction; it springs back over the next frames.
     */
    public void directionalKnockback(float dx, float dy) {
        knockback.add(dx * strength(), dy * strength());
    }

    public void directionalKnockback(Vector2 direction) {
        directionalKnockback(direction.x, direction.y);
    }

    public void directionalKnockback(Vector2 direction, float scale) {
        directionalKnockback(direction.x * scale, direction.y * scale);
    }

    /**
     * A zoom kick in view pixels: negative values zoom in for a moment.
     */
    public void cameraImpulse(float amount) {
        impulse += amount * strength();
    }

    public float getCameraImpulse() {
        return impulse;
    }

    @Override
    public float getScreenDisplacementX() {
        return super.getScreenDisplacementX() + knockback.x;
    }

    @Override
    public float getScreenDisplacementY() {
        return super.getScreenDisplacementY() + knockback.y;
    }
}

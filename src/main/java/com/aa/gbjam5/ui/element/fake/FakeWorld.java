package com.aa.gbjam5.ui.element.fake;

import aurelienribon.tweenengine.TweenManager;
import com.aa.gbjam5.dal.data.GBAction;
import com.aa.gbjam5.logic.GBManager;
import com.aa.gbjam5.logic.RotateCamera;
import com.aa.gbjam5.logic.object.Player;
import com.aa.gbjam5.ui.GameplayScreen;
import com.aa.gbjam5.ui.element.AnimationImage;
import com.aa.tonigdx.dal.input.mappings.AbstractInputState;
import com.aa.tonigdx.dal.input.mappings.PlayerInputController;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.Vector2;

/**
 * The weapon demonstration: a small world of its own in which a player puppet fires a weapon,
 * pressing the shoot button as FakeShooting's timings say. The button image shows the
 * animation "pressed" while the button is held and "default" otherwise.
 */
public class FakeWorld {

    private final TweenManager gameplayTweenManager = new TweenManager();
    private final TweenManager specialEffectTweenManager = new TweenManager();
    private final GBManager gbManager;
    private final Player player;
    private final FakeShooting shooting;
    private final AnimationImage buttonMashImage;

    private final PlayerInputController puppetInput = new PlayerInputController();
    private final PuppetButton shootButton = new PuppetButton();

    /**
     * Moved by the caller (and tweened) to slide the demo in and out.
     */
    private final Vector2 cameraOffset = new Vector2();
    private int screenWidth = 240;
    private int screenHeight = 160;

    private int timingIndex;
    private float timeInStep;

    public FakeWorld(FakeShooting shooting, AnimationImage buttonMashImage) {
        this.shooting = shooting;
        this.buttonMashImage = buttonMashImage;

        RotateCamera camera = GameplayScreen.createDefaultCameraManager(240, 160);
        gbManager = new GBManager(camera, gameplayTweenManager, specialEffectTweenManager, true);
        player = new Player(gbManager);
        puppetInput.put(GBAction.B, shootButton);
        player.changeInput(puppetInput);
        gbManager.spawnEntity(player);
        // Dropped from far below, the puppet lands on the floor.
        player.setCenter(0f, -50000f);
        player.setAttachedSurface(player.closestSurface(gbManager));
        gbManager.initSomeStuff();
        player.changeWeapon(gbManager, shooting.weaponType.createWeaponInstance());
    }

    public Vector2 getCameraOffset() {
        return cameraOffset;
    }

    public void act(float delta) {
        advanceTimings(delta);
        gameplayTweenManager.update(delta);
        specialEffectTweenManager.update(delta);
        gbManager.actAlways(delta);
        gbManager.act(delta);
        puppetInput.actFrame();
    }

    private void advanceTimings(float delta) {
        float[] timings = shooting.timings;
        if (timings == null || timings.length == 0) {
            return;
        }
        timeInStep += delta;
        // At most one pass through all steps per frame, so zero-length steps cannot loop forever.
        for (int i = 0; i < timings.length && timeInStep >= timings[timingIndex]; i++) {
            timeInStep -= timings[timingIndex];
            timingIndex = (timingIndex + 1) % timings.length;
        }
        // Even steps are waits, odd steps hold the button.
        boolean pressed = timingIndex % 2 == 1;
        if (pressed != shootButton.isDown()) {
            shootButton.hold(pressed);
            buttonMashImage.getAnimationSheet().setCurrentAnimation(pressed ? "pressed" : "default", true);
        }
    }

    public void updateScreensize(int width, int height) {
        this.screenWidth = width;
        this.screenHeight = height;
    }

    /**
     * Draws the demo; the batch may already be drawing.
     */
    public void render(Batch batch) {
        boolean wasDrawing = batch.isDrawing();
        if (wasDrawing) batch.end();
        gbManager.getViewport().update(screenWidth, screenHeight);
        gbManager.getViewport().apply();
        OrthographicCamera camera = gbManager.getCamera();
        float dx = -cameraOffset.x - shooting.xCameraOffset;
        float dy = -cameraOffset.y - shooting.yCameraOffset;
        camera.position.add(dx, dy, 0);
        camera.update();
        batch.setProjectionMatrix(camera.combined);
        batch.begin();
        gbManager.render(batch);
        batch.end();
        camera.position.add(-dx, -dy, 0);
        camera.update();
        if (wasDrawing) batch.begin();
    }

    public void dispose() {
        gbManager.dispose();
    }

    private static class PuppetButton extends AbstractInputState {
        void hold(boolean down) {
            setDown(down);
        }
    }
}

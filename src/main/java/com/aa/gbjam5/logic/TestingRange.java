package com.aa.gbjam5.logic;

import aurelienribon.tweenengine.TweenManager;
import com.aa.gbjam5.dal.data.input.InPut;
import com.aa.gbjam5.dal.data.input.MenuAction;
import com.aa.gbjam5.logic.levels.Worlds;
import com.aa.gbjam5.logic.object.Player;
import com.aa.gbjam5.ui.GameplayScreen;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.Vector2;

/**
 * A small practice arena with its own manager and player, drawn under the control remapping
 * menu so the controls can be tried out. It ends itself once the player dies or pause is pressed.
 */
public class TestingRange {

    private final TweenManager gameplayTweenManager = new TweenManager();
    private final TweenManager specialEffectTweenManager = new TweenManager();
    private final GBManager gbManager;
    private final Player player;
    /** Shifts the view; the options screen slides the range in and out with it. */
    private final Vector2 cameraOffset = new Vector2();

    public TestingRange() {
        RotateCamera camera = GameplayScreen.createDefaultCameraManager(240, 160);
        gbManager = new GBManager(camera, gameplayTweenManager, specialEffectTweenManager, true);
        // The training room's walls, without its music.
        gbManager.loadWorldDataLimited(Worlds.getWorldDataInstance(Worlds.TRAINING_WORLD));
        player = new Player(gbManager);
        player.setMaxHealth(5f, false);
        player.setHealth(5f);
        gbManager.spawnEntity(player);
        // Starts just above the floor and is snapped onto it.
        player.setCenter(0f, -40f);
        player.setAttachedSurface(player.closestSurface(gbManager));
        gbManager.initSomeStuff();
        player.attachToSurface(gbManager, player.getAttachedSurface());
    }

    public Vector2 getCameraOffset() {
        return cameraOffset;
    }

    public void act(float delta) {
        gameplayTweenManager.update(delta);
        specialEffectTweenManager.update(delta);
        gbManager.actAlways(delta);
        gbManager.act(delta);
    }

    public void render(Batch batch, int width, int height) {
        gbManager.getViewport().update(width, height);
        gbManager.getViewport().apply();
        OrthographicCamera camera = gbManager.getCamera();
        camera.position.add(-cameraOffset.x, -cameraOffset.y, 0);
        camera.update();
        batch.setProjectionMatrix(camera.combined);
        boolean wasDrawing = batch.isDrawing();
        if (!wasDrawing) batch.begin();
        gbManager.render(batch);
        if (!wasDrawing) batch.end();
        camera.position.add(cameraOffset.x, cameraOffset.y, 0);
        camera.update();
    }

    public boolean shouldSelfDestruct() {
        return !player.isAlive() || InPut.somehowPressed(MenuAction.START);
    }

    public void dispose() {
        gbManager.dispose();
    }
}

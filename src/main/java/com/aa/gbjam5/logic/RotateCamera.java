package com.aa.gbjam5.logic;

import com.aa.gbjam5.logic.util.FancyMath;
import com.aa.tonigdx.logic.camera.CameraManager;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;

/**
 * The gameplay camera. It turns toward a target rotation (90 is upright, the angle of the view's
 * up vector) and looks at the arena from the point a lookup table gives for that rotation, so the
 * floor below is optimalCameraDist away from the view's centre.
 */
public class RotateCamera extends CameraManager {

    private static final int LOOKUP_STEPS = 360;

    public float rotationTweenAlpha = 0.1f;

    private float currentRotation = 90;
    private float targetRotation = 90;
    private GBManager gbManager;

    private final Vector2[] lookupTable = new Vector2[LOOKUP_STEPS];
    private final Vector2 focus = new Vector2();
    private final Vector2 temp = new Vector2();

    public RotateCamera(OrthographicCamera camera, VlambeerShake screenShake, float smoothingMovement) {
        super(camera, screenShake, smoothingMovement);
        for (int i = 0; i < LOOKUP_STEPS; i++) {
            lookupTable[i] = new Vector2();
        }
        setCameraFocus(focus);
    }

    /**
     * For every rotation, the camera position relative to the arena's centre: moved toward the
     * floor under that rotation until the floor is optimalCameraDist below the view's centre.
     */
    public void updateLookupTable(WorldBounds worldBounds) {
        float halfW = worldBounds.getWidth() / 2f;
        float halfH = worldBounds.getHeight() / 2f;
        float optimal = worldBounds.getOptimalCameraDist();
        for (int i = 0; i < LOOKUP_STEPS; i++) {
            temp.set(1, 0).rotateDeg(i * 360f / LOOKUP_STEPS);
            // Reach of the arena's box in the down direction (opposite of up).
            float reach = Math.abs(temp.x) * halfW + Math.abs(temp.y) * halfH;
            float shift = Math.max(0, reach - optimal);
            lookupTable[i].set(temp).scl(-shift);
        }
    }

    @Override
    public void update(float deltaTime) {
        boolean halt = gbManager != null && gbManager.getCameraFocus() != null
                && gbManager.getCameraFocus().haltRotation(gbManager);
        if (!halt) {
            float delta = FancyMath.angleValueCloserToStart(currentRotation, targetRotation) - currentRotation;
            currentRotation += delta * FancyMath.relativeLerpWithDeltaTime(rotationTweenAlpha, deltaTime);
            currentRotation = FancyMath.modulo(currentRotation, 360f);
        }

        OrthographicCamera camera = getCamera();
        camera.up.set(MathUtils.cosDeg(currentRotation), MathUtils.sinDeg(currentRotation), 0);
        camera.direction.set(0, 0, -1);
        // A negative impulse zooms in for a moment: 240 view pixels minus the kick.
        camera.zoom = Math.max(0.1f, 1 + getScreenShake().getCameraImpulse() / camera.viewportWidth);

        if (gbManager != null && gbManager.getWorldBounds() != null) {
            int index = MathUtils.round(currentRotation * LOOKUP_STEPS / 360f) % LOOKUP_STEPS;
            focus.set(gbManager.getCenterOfGameArea()).add(lookupTable[index]);
        }
        super.update(deltaTime);
    }

    public void setTargetRotation(float targetRotation) {
        this.targetRotation = targetRotation;
    }

    public float getCurrentRotation() {
        return currentRotation;
    }

    public void setGbManager(GBManager gbManager) {
        this.gbManager = gbManager;
        // GBManager hands itself over before its bounds exist; setWorldBounds fills the table then.
        if (gbManager.getWorldBounds() != null) {
            updateLookupTable(gbManager.getWorldBounds());
        }
    }
}

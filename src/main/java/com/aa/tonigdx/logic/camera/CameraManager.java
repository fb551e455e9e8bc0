/*
 * Eases an orthographic camera toward a focus point on each update and optionally keeps its view
 * inside a rectangle. It then adds the shake offset, optionally truncates the position to whole
 * units, and rebuilds the camera matrices. The focus vector is held by reference, so
 * setCameraFocus shares the caller's vector, and the bounds step writes clamped values back into
 * it.
 */
package com.aa.tonigdx.logic.camera;

import com.aa.gbjam5.logic.VlambeerShake;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;

 public class CameraManager {
    private OrthographicCamera camera;
    private VlambeerShake screenShake;
    private float smoothing;
    private boolean boundsEnabled;
    private boolean keepAtPixels;
    private final Vector2 bounds = new Vector2();
    private final Vector2 lowerbounds = new Vector2();
    protected Vector2 cameraFocus;

    private Vector3 moveTo = new Vector3();
    private Vector3 unproject = new Vector3();

    public CameraManager(OrthographicCamera camera, VlambeerShake screenShake, float smoothingMovement) {
        this.camera = camera;
        this.screenShake = screenShake;
        this.smoothing = smoothingMovement;
        this.boundsEnabled = false;
        cameraFocus = new Vector2(camera.viewportWidth / 2f, camera.viewportHeight / 2f);
    }

    public void update(float deltaTime) {
        updateScreenshake(deltaTime);
        updateCamera();
    }

    private void updateScreenshake(float deltaTime) {
        screenShake.update(deltaTime);
    }

    private void updateCamera() {
        moveTo(cameraFocus, smoothing);
        // Bounds apply only when enabled and when at least one of the two corner vectors is
        // non-zero.
        if (!boundsEnabled || (lowerbounds.isZero() && bounds.isZero())) {
            // no bounds
        } else {
            keepInBounds(lowerbounds.x, lowerbounds.y, bounds.x, bounds.y);
        }

        // Shake is added after easing and clamping, so it can move the view past the bounds.
        // Because translate changes the stored position, the next update eases on from the shaken
        // spot.
        camera.translate(screenShake.getScreenDisplacementX(), screenShake.getScreenDisplacementY());
        if (keepAtPixels) {
            // The int casts truncate toward zero, so -1.5 becomes -1 and 1.5 becomes 1.
            camera.position.set((int) camera.position.x, (int) camera.position.y, (int) camera.position.z);
        }
        camera.update();
    }

    public void moveTo(Vector2 where, float smoothing) {
        moveTo.set(where, 0);
        // Smoothing is the fraction of the remaining gap covered per call, not scaled by time. For
        // example, 0.1 closes 10% of the distance each update.
        camera.position.lerp(moveTo, smoothing);
    }

    protected void keepInBounds(float left, float bottom, float right, float top) {
        OrthographicCamera camera = getCamera();
        // Zoom scales the visible area, so the clamp uses the zoomed size.
        float camViewWidth = camera.viewportWidth * camera.zoom, camViewHeight = camera.viewportHeight * camera.zoom;

        float height = top - bottom;

        float minLeft = left + camViewWidth / 2.f;
        float maxRight = right - camViewWidth / 2.f;
        float minBottom = bottom + camViewHeight / 2.f;
        float maxTop = top - camViewHeight / 2.f;

        // When the view is wider than the area, it is centred. With left 0, right 100 and view
        // width 160, minLeft is 80 and maxRight is 20, giving x = 50.
        if (camViewWidth > (right - left)) {
            camera.position.x = (maxRight + minLeft) / 2.f;
            maxRight = camera.position.x;
            minLeft = camera.position.x;
        } else {
            if (camera.position.x < minLeft) {
                camera.position.x = minLeft;
            } else if (camera.position.x > maxRight) {
                camera.position.x = maxRight;
            }
        }
        if (camViewHeight > height) {
            camera.position.y = (maxTop + minBottom) / 2.f;
            maxTop = camera.position.y;
            minBottom = camera.position.y;
        } else {
            if (camera.position.y < minBottom) {
                camera.position.y = minBottom;
            } else if (camera.position.y > maxTop) {
                camera.position.y = maxTop;
            }
        }
        // Clamping the focus to the same reachable range stops it from drifting where the camera
        // cannot follow, which would otherwise delay the camera when the focus comes back.
        clampCameraFocusToBounds(minLeft, minBottom, maxRight, maxTop);
    }

    public void clampCameraFocusToBounds(float minX, float minY, float maxX, float maxY) {
         cameraFocus.x = MathUtils.clamp(cameraFocus.x, minX, maxX);
         cameraFocus.y = MathUtils.clamp(cameraFocus.y, minY, maxY);
    }

    public void setCameraFocus(Vector2 focus) {
        // The vector is stored by reference, not copied.
        this.cameraFocus = focus;
    }

    public VlambeerShake getScreenShake() {
        return screenShake;
    }

    public OrthographicCamera getCamera() {
        return camera;
    }

    public void setKeepAtPixels(boolean keepCameraAtPixels) {
        this.keepAtPixels = keepCameraAtPixels;
    }
}

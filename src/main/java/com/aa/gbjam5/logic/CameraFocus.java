package com.aa.gbjam5.logic;

/**
 * Whatever currently steers the camera: GBManager asks it every frame to direct the camera.
 */
public interface CameraFocus {

    void directCamera(GBManager gbManager, RotateCamera camera);

    /**
     * True while the camera should keep its current rotation.
     */
    boolean haltRotation(GBManager gbManager);
}

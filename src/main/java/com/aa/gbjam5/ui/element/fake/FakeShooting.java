package com.aa.gbjam5.ui.element.fake;

import com.aa.gbjam5.dal.data.WeaponType;

/**
 * How the weapon demonstration plays a weapon: the camera offset of the demo, and the timings of
 * the shoot button in frames, alternating released and pressed, starting released, repeated
 * forever. E.g. {10, 30, 30, 99, 10}: wait 10, hold 30, wait 30, hold 99, wait 10.
 */
public class FakeShooting {
    public final WeaponType weaponType;
    public float xCameraOffset;
    public float yCameraOffset;
    public float[] timings = {10, 30};

    public FakeShooting(WeaponType weaponType) {
        this.weaponType = weaponType;
    }
}

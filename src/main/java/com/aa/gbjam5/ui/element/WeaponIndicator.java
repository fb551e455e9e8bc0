package com.aa.gbjam5.ui.element;

import com.aa.gbjam5.dal.data.WeaponType;
import com.aa.tonigdx.dal.AnimationsLoader;

/**
 * The icon of a weapon: the animation named after the weapon's icon in the sheet
 * "weapon_pickup".
 */
public class WeaponIndicator extends AnimationImage {

    public static final String SHEET = "weapon_pickup";

    public WeaponIndicator(WeaponType type) {
        super(AnimationsLoader.getInstance().getAnimationSheetInstance(SHEET));
        updateWeaponType(type);
    }

    public void updateWeaponType(WeaponType type) {
        getAnimationSheet().setCurrentAnimation(type.icon, true);
        updateFanta(0);
    }
}

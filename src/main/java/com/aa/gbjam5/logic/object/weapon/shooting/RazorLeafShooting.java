package com.aa.gbjam5.logic.object.weapon.shooting;

import com.aa.gbjam5.logic.object.attack.Bullet;

/**
 * Fires razor leaves: fast delay bullets that slow down, hang, and then dart off again.
 */
public class RazorLeafShooting extends SimpleShooting {

    public RazorLeafShooting(float inaccuracy, float speed) {
        super(inaccuracy, speed, Bullet.BulletType.ENEMY_DELAY_FAST);
    }

    public RazorLeafShooting(float inaccuracy, float speed, int count, float spreadDeg) {
        super(inaccuracy, speed, Bullet.BulletType.ENEMY_DELAY_FAST, count, spreadDeg);
    }

    public RazorLeafShooting(float inaccuracy, float speed, int count, boolean fullCircle) {
        super(inaccuracy, speed, Bullet.BulletType.ENEMY_DELAY_FAST, count, fullCircle);
    }
}

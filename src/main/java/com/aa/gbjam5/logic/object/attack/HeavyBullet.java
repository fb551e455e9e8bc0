package com.aa.gbjam5.logic.object.attack;

/**
 * A bullet whose hit cannot be dashed through.
 */
public class HeavyBullet extends Bullet implements HeavyDamage {

    public HeavyBullet(int presentLayer, int collisionLayer) {
        super(presentLayer, collisionLayer);
    }
}

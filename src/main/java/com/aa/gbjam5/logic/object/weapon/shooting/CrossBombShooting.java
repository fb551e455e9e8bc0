/*
 * Fires CrossBomb projectiles using SimpleShooting's aiming and spawning.
 */
package com.aa.gbjam5.logic.object.weapon.shooting;

import com.aa.gbjam5.logic.object.BaseThingy;
import com.aa.gbjam5.logic.object.attack.CrossBomb;

/**
 * Lobs a CrossBomb, which later explodes into four directions.
 */
public class CrossBombShooting extends SimpleShooting {

    public CrossBombShooting(float inaccuracy, float speed) {
        // No bullet type is needed, because createProjectile is overridden and never makes a
        // bullet.
        super(inaccuracy, speed, null);
    }

    @Override
    public BaseThingy createProjectile(BaseThingy shooter) {
        return new CrossBomb(shooter);
    }
}

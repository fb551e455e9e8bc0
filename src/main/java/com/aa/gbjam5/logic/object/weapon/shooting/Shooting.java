package com.aa.gbjam5.logic.object.weapon.shooting;

import com.aa.gbjam5.logic.GBManager;
import com.aa.gbjam5.logic.object.BaseThingy;
import com.badlogic.gdx.math.Vector2;

/**
 * Fires one shot from a position in a direction. A SimpleBurst calls it once per shot and passes
 * itself; direct callers pass null as the burst. Implementations must not change the position or
 * direction vectors they are given.
 */
public abstract class Shooting {

    /**
     * A dimension of 0 or more is forced onto every projectile; -1 keeps the shooter's.
     */
    protected int fixedDimension = -1;
    /**
     * Set by a SimpleBurst with a fixed dimension for the duration of one shot.
     */
    int burstFixedDimension = -1;

    public abstract void shoot(GBManager manager, SimpleBurst burst, BaseThingy shooter, Vector2 position, Vector2 direction);

    public void setFixedDimension(int fixedDimension) {
        this.fixedDimension = fixedDimension;
    }

    protected void applyFixedDimensionIfNecessary(BaseThingy projectile) {
        int dimension = burstFixedDimension >= 0 ? burstFixedDimension : fixedDimension;
        if (dimension >= 0 && projectile != null) {
            projectile.setDimensionOfBeing(dimension);
        }
    }
}

package com.aa.gbjam5.logic.object.weapon.shooting;

import com.aa.gbjam5.logic.GBManager;
import com.aa.gbjam5.logic.object.BaseThingy;
import com.aa.gbjam5.logic.object.attack.Bullet;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;

/**
 * Throws count doomerangs spread over spreadDeg. Each curves away to the side it was thrown
 * towards (a single one picks a side at random) and vanishes once its loop has brought it back.
 */
public class BoomerangShooting extends SimpleShooting {

    /**
     * Sideways force of the doomerang; see Bullet's ENEMY_DOOMERANG settings.
     */
    private static final float SIDE_FORCE = 0.0205f;
    private final float speed;
    private final Vector2 thrownDirection = new Vector2();

    public BoomerangShooting(float inaccuracy, float speed, int count, float spreadDeg) {
        super(inaccuracy, speed, Bullet.BulletType.ENEMY_DOOMERANG, count, spreadDeg);
        this.speed = speed;
    }

    @Override
    public void shoot(GBManager manager, SimpleBurst burst, BaseThingy shooter, Vector2 position, Vector2 direction) {
        thrownDirection.set(direction);
        super.shoot(manager, burst, shooter, position, direction);
    }

    @Override
    public void modifyProjectile(GBManager manager, BaseThingy projectile) {
        super.modifyProjectile(manager, projectile);
        if (projectile instanceof Bullet) {
            Bullet boomerang = (Bullet) projectile;
            float side = thrownDirection.crs(projectile.getSpeed());
            if (MathUtils.isZero(side, 0.001f)) {
                side = manager.gRand().randomSign();
            }
            // A shot left of the thrown direction curves further left and loops back from
            // that side; a shot on the right does the same to the right.
            boomerang.setBoomerangSide(-side);
            float flightSpeed = speed < 0 ? projectile.getSpeed().len() : speed;
            if (flightSpeed < 5) {
                // A full turn takes 2*PI over the turn rate, which is what brings it back.
                boomerang.setTicksLeft(MathUtils.PI2 / (SIDE_FORCE * (5 - flightSpeed)));
            }
        }
    }
}

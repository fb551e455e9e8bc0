/*
 * Turns one shot into count projectiles. Each gets an angle offset from the spread and inaccuracy,
 * a speed and the projectile modules, and is then made by createProjectile, placed, given the
 * shooter's options and handed to modifyProjectile before it is spawned. Subclasses change what is
 * spawned through createProjectile and adjust each projectile through modifyProjectile. tempPos is
 * set once per shot, so a change a projectile module makes to it carries over to the later
 * projectiles of the same shot.
 */
package com.aa.gbjam5.logic.object.weapon.shooting;

import com.aa.gbjam5.dal.SoundData;
import com.aa.gbjam5.dal.SoundLibrary;
import com.aa.gbjam5.logic.GBManager;
import com.aa.gbjam5.logic.object.BaseThingy;
import com.aa.gbjam5.logic.object.SurfaceWalker;
import com.aa.gbjam5.logic.object.attack.Bullet;
import com.aa.gbjam5.logic.object.weapon.module.BurstModule;
import com.aa.tonigdx.dal.audio.SoundManager;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;

/**
 * Spawns count projectiles per shot, spread evenly over bulletSpread degrees centred on the
 * direction, each turned by a random angle of up to ±inaccuracy. Projectiles fly at speed, or
 * keep the direction's length when speed is negative (-1).
 */
public class SimpleShooting extends Shooting {

    private final float inaccuracy;
    private final float speed;
    private final Bullet.BulletType type;
    private final int count;
    /**
     * Total degrees between the first and last projectile, not the gap between neighbours.
     */
    private float bulletSpread;
    private boolean soulbound;
    private SoundData shootSound = SoundLibrary.ENEMY_SHOOT;
    /**
     * Separates an explicit depth of 0 from no depth; when unset, setZDepth is never called.
     */
    private boolean depthSet;
    private int depth;
    private final Array<BurstModule> projectileModules = new Array<>(1);
    private final Vector2 tempDir = new Vector2();
    private final Vector2 tempPos = new Vector2();
    private final Vector2 tempPerp = new Vector2();

    public SimpleShooting(float inaccuracy, float speed, Bullet.BulletType type) {
        this(inaccuracy, speed, type, 1, 0f);
    }

    public SimpleShooting(float inaccuracy, float speed, Bullet.BulletType type, int count, float bulletSpread) {
        this.inaccuracy = inaccuracy;
        this.speed = speed;
        this.type = type;
        this.count = count;
        this.bulletSpread = bulletSpread;
    }

    /**
     * With fullCircle the count projectiles are spread evenly around the whole circle.
     */
    public SimpleShooting(float inaccuracy, float speed, Bullet.BulletType type, int count, boolean fullCircle) {
        // The spread leaves one gap out so the first and last projectile don't overlap: count 4
        // gives 270, so the offsets are -135, -45, 45 and 135, all 90 apart. The count > 0 check
        // avoids dividing by zero.
        this(inaccuracy, speed, type, count, fullCircle && count > 0 ? 360f - 360f / count : 0f);
    }

    @Override
    public void shoot(GBManager manager, SimpleBurst burst, BaseThingy shooter, Vector2 position, Vector2 direction) {
        tempPos.set(position);
        for (int i = 0; i < count; i++) {
            float offset = 0;
            if (count > 1) {
                // count 3 with spread 30 gives -15, 0 and 15; a single projectile takes offset 0,
                // which also avoids dividing by count - 1 = 0.
                offset = -bulletSpread / 2f + bulletSpread * i / (count - 1);
            }
            if (inaccuracy != 0) {
                offset += manager.gRand().random(-inaccuracy, inaccuracy);
            }
            tempDir.set(direction).rotateDeg(offset);
            // A negative speed keeps the direction's own length, as VelocityRandomizerModule
            // needs.
            if (speed >= 0) {
                tempDir.setLength(speed);
            }
            for (BurstModule module : projectileModules) {
                module.modify(manager, tempPos, tempDir, false);
            }

            BaseThingy projectile = createProjectile(shooter);
            // A subclass may return null; that projectile is skipped, while the shot sound still
            // plays.
            if (projectile == null) {
                continue;
            }
            projectile.setCenter(tempPos);
            projectile.setSpeed(tempDir);
            if (projectile instanceof Bullet) {
                Bullet bullet = (Bullet) projectile;
                // angleDeg counts from +x, so a velocity along +y gives rotation 0.
                bullet.setRotation(tempDir.angleDeg() - 90);
                if (type == Bullet.BulletType.ENEMY_SINUS || type == Bullet.BulletType.ENEMY_SINUS_SHORT_RANGE) {
                    bullet.initSinusWave(perpendicularOf(shooter), tempDir);
                }
            }
            if (soulbound && shooter != null) {
                projectile.setSoulbound(shooter);
            }
            if (depthSet) {
                projectile.setZDepth(depth);
            }
            applyFixedDimensionIfNecessary(projectile);
            // Runs last, so overrides see the final position, speed and options.
            modifyProjectile(manager, projectile);
            manager.spawnEntity(projectile);
        }
        // Played once per shot, not once per projectile.
        if (shootSound != null && count > 0) {
            SoundManager.play(shootSound);
        }
    }

    /**
     * The axis sine bullets wave along: a surface walker's surface perpendicular, otherwise up
     * turned by the shooter's rotation, or plain up without a shooter. The result is tempPerp,
     * which the next call reuses.
     */
    private Vector2 perpendicularOf(BaseThingy shooter) {
        if (shooter instanceof SurfaceWalker) {
            return tempPerp.set(((SurfaceWalker) shooter).getSurfacePerpendicular());
        }
        tempPerp.set(0, 1);
        if (shooter != null) {
            tempPerp.rotateDeg(shooter.getRotation());
        }
        return tempPerp;
    }

    /**
     * Makes the projectile of one shot; by default a bullet of this shooting's type.
     */
    public BaseThingy createProjectile(BaseThingy shooter) {
        return Bullet.createBullet(type, shooter);
    }

    /**
     * Called for each projectile after it is placed and aimed, right before it is spawned.
     */
    public void modifyProjectile(GBManager manager, BaseThingy projectile) {

    }

    public void setSoulbound(boolean soulbound) {
        this.soulbound = soulbound;
    }

    public void setShootSounds(SoundData shootSound) {
        this.shootSound = shootSound;
    }

    public void setNoSound() {
        this.shootSound = null;
    }

    public void setDepth(int depth) {
        this.depth = depth;
        this.depthSet = true;
    }

    public void setBulletSpread(float bulletSpread) {
        this.bulletSpread = bulletSpread;
    }

    /**
     * The module changes each single projectile's velocity, after spread and speed are applied.
     */
    public void addProjectileModule(BurstModule module) {
        projectileModules.add(module);
    }
}

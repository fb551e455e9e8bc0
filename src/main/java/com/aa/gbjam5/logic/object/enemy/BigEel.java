/*
 * Reuses the Eel behaviour with its own sprite, size, sound and tuning values, and adds a ring of
 * sparks to each attack after the inherited one runs.
 */
package com.aa.gbjam5.logic.object.enemy;

import com.aa.gbjam5.dal.SoundLibrary;
import com.aa.gbjam5.logic.GBManager;
import com.aa.gbjam5.logic.Particles;
import com.aa.gbjam5.logic.object.attack.Bullet;
import com.badlogic.gdx.math.Vector2;

/**
 * Big electric eel: slower and much tougher; its charge ends in a dash that also sends out a ring
 * of sparks.
 */
public class BigEel extends Eel {

    private final Vector2 ring = new Vector2();

    public BigEel() {
        super("eel_big", 32, 14, 2f, 260, SoundLibrary.EEL_BEEG_CHARGE);
        spawnCategory = 1;
    }

    @Override
    protected void attack(GBManager gbManager, Vector2 direction) {
        super.attack(gbManager, direction);
        // ring is a copy, so rotating it leaves the caller's direction unchanged.
        ring.set(direction);
        // Eight zap bullets at 45° steps starting along the dash direction, so the ring covers the
        // full 360°.
        for (int i = 0; i < 8; i++) {
            Bullet spark = Bullet.createBullet(Bullet.BulletType.ENEMY_ZAP, this);
            spark.setCenter(getCenter());
            spark.setSpeed(ring, 1.2f);
            gbManager.spawnEntity(spark);
            ring.rotateDeg(45);
        }
    }

    @Override
    public void die(GBManager gbManager) {
        super.die(gbManager);
        Particles.enemyExplode(gbManager, this, "big");
    }
}

package com.aa.gbjam5.logic.object.miniboss;

import com.aa.gbjam5.dal.SoundLibrary;
import com.aa.gbjam5.logic.GBManager;
import com.aa.gbjam5.logic.Particles;
import com.aa.gbjam5.logic.object.SurfaceWalker;
import com.aa.gbjam5.logic.object.pickup.HealthPickup;
import com.aa.tonigdx.dal.audio.SoundManager;
import com.badlogic.gdx.math.Vector2;

/**
 * Flower planted by every fourth SiestaCactus seed. It is harmless; shooting it down releases a
 * small health pickup.
 */
public class Flower extends SurfaceWalker {

    private boolean dropped;

    public Flower() {
        super(8, 0, false);
        updateFanta("flower", 16, 4);
        setZDepth(22);
        hurtSound = SoundLibrary.ENEMY_HIT;
        dieSound = SoundLibrary.ENEMY_EXPLODE;
        setTeam(2);
        setMaxHealthFull(3);
        setContactDamage(0);
        setFx(0);
        setFy(0);
    }

    @Override
    public void onSpawn(GBManager gbManager) {
        super.onSpawn(gbManager);
        getAnimationSheet().setCurrentAnimationFollowupLoop("grow", "default");
        SoundManager.play(SoundLibrary.CACTUS_GROW);
    }

    @Override
    public void die(GBManager gbManager) {
        super.die(gbManager);
        Particles.enemyExplode(gbManager, this);
        // Only a flower that was shot down gives health, not one removed with its miniboss.
        if (!dropped && getHealth() <= 0) {
            dropped = true;
            Vector2 speed = new Vector2(getSurfaceNormal()).scl(1.5f);
            gbManager.spawnEntity(HealthPickup.createMiniHealthPickup(gbManager, getCenter(), speed, getDimensionOfBeing()));
        }
    }
}

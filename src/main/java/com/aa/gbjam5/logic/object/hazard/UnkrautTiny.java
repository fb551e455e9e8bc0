/*
 * Runs a three-stage life in innerAct, held by the rooted and grown flags. In flight it spins
 * until outsideSurface reports a surface, then it stops, drops gravity and attaches. After the
 * grow timer it starts hurting on contact and starts the shoot timer. From then on it fires a
 * spike off the surface each time that timer runs out. The stages only go forward, and contact
 * damage stays 0 until grown.
 */
package com.aa.gbjam5.logic.object.hazard;

import com.aa.gbjam5.dal.SoundLibrary;
import com.aa.gbjam5.logic.GBManager;
import com.aa.gbjam5.logic.Particles;
import com.aa.gbjam5.logic.map.MapSurface;
import com.aa.gbjam5.logic.object.SurfaceWalker;
import com.aa.gbjam5.logic.object.attack.Bullet;
import com.aa.tonigdx.dal.audio.SoundManager;
import com.aa.tonigdx.logic.Timer;
import com.badlogic.gdx.math.Vector2;

/**
 * Tiny weed seed. It is thrown with a speed (and usually gravity), takes root where it lands and
 * then grows into a small weed that hurts on contact and spits a small spike off the surface now
 * and then.
 */
public class UnkrautTiny extends SurfaceWalker {

    private final Timer growTimer = new Timer(40, false);
    private final Timer shootTimer = new Timer(150, false);
    private final Vector2 temp = new Vector2();
    /**
     * rooted is set once a surface is hit, and grown only after rooting; neither is ever cleared.
     */
    private boolean rooted;
    private boolean grown;

    public UnkrautTiny() {
        super(8, 0, false);
        updateFanta("unkraut_tiny", 16, 5);
        setZDepth(20);
        hurtSound = SoundLibrary.ENEMY_HIT;
        dieSound = SoundLibrary.ENEMY_EXPLODE;
        setTeam(2);
        setMaxHealthFull(2);
        setContactDamage(0);
        gibable = true;
    }

    @Override
    protected void innerAct(GBManager gbManager, float delta) {
        super.innerAct(gbManager, delta);
        if (!rooted) {
            // The seed spins only while airborne, turning 6 per unit of delta.
            rotate(delta * 6);
            MapSurface surface = outsideSurface(gbManager);
            if (surface != null) {
                rooted = true;
                // Speed and gravity are cleared so the seed stays where it landed instead of
                // sliding or falling on.
                setSpeed(0, 0);
                setGravityZero();
                attachToSurface(gbManager, surface);
                Particles.spawnFloorDust(gbManager, getCenter(), surface, "default");
                getAnimationSheet().setCurrentAnimation("grow");
                SoundManager.play(SoundLibrary.CACTUS_GROW);
            }
        } else if (!grown) {
            if (growTimer.advanceAndCheckTimer(delta)) {
                grown = true;
                setContactDamage(1);
                getAnimationSheet().setCurrentAnimation("default");
                // A random head start of 0 to 100 on the shoot timer makes weeds that grew
                // together fire at different times.
                shootTimer.advanceTimer(gbManager.gRand().random(0f, 100f));
            }
        } else if (shootTimer.advanceAndCheckTimer(delta)) {
            shootTimer.resetTimer();
            Bullet spike = Bullet.createBullet(Bullet.BulletType.ENEMY_SPIKE_SMALL, this);
            spike.setCenter(getCenter());
            // Spikes leave within 20 degrees of the surface normal, always pointing away from the
            // wall.
            spike.setSpeed(temp.set(getSurfaceNormal()).rotateDeg(gbManager.gRand().random(-20f, 20f)), 1.5f);
            gbManager.spawnEntity(spike);
        }
    }

    @Override
    public void die(GBManager gbManager) {
        super.die(gbManager);
        Particles.enemyExplode(gbManager, this);
    }
}

/*
 * Grows out of its surface for 45 ticks, harmless until then, and afterwards deals 1 contact
 * damage and fires a volley of two small spikes every 200 ticks. The grow timer and the shoot
 * timer are checked in turn inside innerAct: while not grown only the grow timer advances, so
 * shooting cannot begin before growth ends. A random head start on the shoot timer, given at
 * spawn, puts cacti spawned at the same moment out of step.
 */
package com.aa.gbjam5.logic.object.miniboss;

import com.aa.gbjam5.dal.SoundLibrary;
import com.aa.gbjam5.logic.GBManager;
import com.aa.gbjam5.logic.Particles;
import com.aa.gbjam5.logic.object.SurfaceWalker;
import com.aa.gbjam5.logic.object.attack.Bullet;
import com.aa.tonigdx.dal.audio.SoundManager;
import com.aa.tonigdx.logic.Timer;
import com.badlogic.gdx.math.Vector2;

/**
 * Small cactus planted by a SiestaCactus seed. It grows out of the surface, then hurts on contact
 * and fires a pair of spikes off the surface now and then.
 */
public class Cactus extends SurfaceWalker {

    /**
     * Never reset, so growth and the switch to contact damage happen once.
     */
    private final Timer growTimer = new Timer(45, false);
    private final Timer shootTimer = new Timer(200, false);
    private final Vector2 temp = new Vector2();
    private boolean grown;

    public Cactus() {
        super(8, 4, true);
        updateFanta("cactus", 16, 4);
        setZDepth(22);
        hurtSound = SoundLibrary.ENEMY_HIT;
        dieSound = SoundLibrary.ENEMY_EXPLODE;
        setTeam(2);
        setMaxHealthFull(4);
        setContactDamage(0);
        setFx(0);
        setFy(0);
    }

    @Override
    public void onSpawn(GBManager gbManager) {
        super.onSpawn(gbManager);
        getAnimationSheet().setCurrentAnimationFollowupLoop("grow", "default");
        SoundManager.play(SoundLibrary.CACTUS_GROW);
        // The shoot timer only advances once grown. With a head start of 120, the first volley
        // comes about 80 ticks after growth ends instead of 200.
        shootTimer.advanceTimer(gbManager.gRand().random(0f, 120f));
    }

    @Override
    protected void innerAct(GBManager gbManager, float delta) {
        super.innerAct(gbManager, delta);
        if (!grown) {
            if (growTimer.advanceAndCheckTimer(delta)) {
                grown = true;
                setContactDamage(1);
            }
        } else if (shootTimer.advanceAndCheckTimer(delta)) {
            shootTimer.resetTimer();
            Vector2 normal = getSurfaceNormal();
            // Side takes the values -1 and 1 only, giving one spike at -35 and one at +35 degrees
            // from the surface normal, each at speed 1.5.
            for (int side = -1; side <= 1; side += 2) {
                Bullet spike = Bullet.createBullet(Bullet.BulletType.ENEMY_SPIKE_SMALL, this);
                spike.setCenter(getCenter());
                spike.setSpeed(temp.set(normal).rotateDeg(side * 35), 1.5f);
                gbManager.spawnEntity(spike);
            }
        }
    }

    @Override
    public void die(GBManager gbManager) {
        super.die(gbManager);
        Particles.enemyExplode(gbManager, this);
    }
}

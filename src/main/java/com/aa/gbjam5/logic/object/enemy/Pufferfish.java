/*
 * Drives an enemy that drifts towards the player with a weak capped pull. Within 28 units it
 * starts puffing, and from then on it brakes until puffTimer elapses. explode fires eight spikes,
 * sets exploded and kills it. die picks the big particle effect only when exploded is set, so a
 * kill before the burst uses the default one.
 */
package com.aa.gbjam5.logic.object.enemy;

import com.aa.gbjam5.dal.SoundLibrary;
import com.aa.gbjam5.logic.GBManager;
import com.aa.gbjam5.logic.Particles;
import com.aa.gbjam5.logic.object.BaseThingy;
import com.aa.gbjam5.logic.object.attack.Bullet;
import com.aa.tonigdx.dal.audio.SoundManager;
import com.aa.tonigdx.logic.Entity;
import com.aa.tonigdx.logic.Timer;
import com.badlogic.gdx.math.Vector2;

/**
 * Pufferfish. It drifts slowly towards the player; once close it puffs up and bursts into a ring
 * of spikes. Shooting it first pops it harmlessly.
 */
public class Pufferfish extends BaseThingy {

    private static final Vector2 temp = new Vector2();
    private final Timer puffTimer = new Timer(45, false);
    private final float triggerRange = 28;
    private boolean puffing;
    private boolean exploded;

    public Pufferfish() {
        super(8, 0);
        updateFanta("pufferfish", 16, 4);
        setZDepth(13);
        hurtSound = SoundLibrary.ENEMY_HIT;
        dieSound = SoundLibrary.ENEMY_EXPLODE;
        setTeam(2);
        setContactDamage(1);
        setMaxHealthFull(3);
        gibable = true;
        setWaterResistant(true);
        setFx(0.97f);
        setFy(0.97f);
    }

    @Override
    protected void innerAct(GBManager gbManager, float delta) {
        super.innerAct(gbManager, delta);
        reflectBehaviour(gbManager);
        stayInWaterBehaviour(gbManager, delta, 0.1f, 20, 200);
        Entity player = gbManager.findPlayer();
        if (!puffing) {
            if (player != null) {
                // The pull is 0.01 * delta towards the player, with the speed capped at 0.5.
                addSpeed(temp.set(player.getCenter()).sub(getCenter()).setLength(0.01f * delta));
                setSpeed(getSpeed().limit(0.5f));
                setFlipX(player.getX() < getX());
                if (player.getCenter().dst(getCenter()) < triggerRange) {
                    // Puffing is never cancelled; it bursts after 45 units even if the player
                    // leaves.
                    puffing = true;
                    getAnimationSheet().setCurrentAnimation("puff", true);
                }
            }
        } else {
            // It brakes by 10% per frame while puffing.
            setSpeed(getSpeed().scl(0.9f));
            if (puffTimer.advanceAndCheckTimer(delta)) {
                explode(gbManager);
            }
        }
    }

    private void explode(GBManager gbManager) {
        exploded = true;
        temp.set(1, 0);
        // Eight spikes 45 degrees apart, starting along +x, each at speed 1.5 and rotated to its
        // heading.
        for (int i = 0; i < 8; i++) {
            Bullet spike = Bullet.createBullet(Bullet.BulletType.ENEMY_SPIKE_SMALL, this);
            spike.setCenter(getCenter());
            spike.setSpeed(temp, 1.5f);
            spike.setRotation(temp.angleDeg());
            gbManager.spawnEntity(spike);
            temp.rotateDeg(45);
        }
        SoundManager.play(SoundLibrary.PUFFER_EXPLODE);
        // exploded is set before health goes negative, so die sees it and uses the big effect.
        setHealth(-1);
    }

    @Override
    public void die(GBManager gbManager) {
        super.die(gbManager);
        Particles.enemyExplode(gbManager, this, exploded ? "big" : "default");
    }
}

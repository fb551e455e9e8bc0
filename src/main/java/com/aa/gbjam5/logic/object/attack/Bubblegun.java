/*
 * Runs a shielded surface-walking enemy with a three-state machine held in status. In state 0 it
 * fires player-aimed bursts, showing the shoot animation in the last 20 units before each burst.
 * When the shield stops being armor, it is launched along the nearest surface normal with gravity
 * set along that normal, and so becomes state 1. In state 1 a restored shield returns it to state
 * 0, and reaching a border turns it into a damaging mine in state 2. onSpawn must run before the
 * burst's charge event fires, because the event uses the stored manager.
 */
package com.aa.gbjam5.logic.object.attack;

import com.aa.gbjam5.GBJamGame;
import com.aa.gbjam5.dal.SoundLibrary;
import com.aa.gbjam5.logic.GBManager;
import com.aa.gbjam5.logic.Particles;
import com.aa.gbjam5.logic.object.SurfaceWalker;
import com.aa.gbjam5.logic.object.miniboss.BubblyCrab;
import com.aa.gbjam5.logic.object.shield.BubbleShield;
import com.aa.gbjam5.logic.object.weapon.module.PlayerAimModule;
import com.aa.gbjam5.logic.object.weapon.shooting.SimpleBurst;
import com.aa.gbjam5.logic.object.weapon.shooting.SimpleShooting;
import com.aa.tonigdx.dal.audio.SoundManager;
import com.badlogic.gdx.math.Vector2;

/**
 * Attacks as normal
 * But when the shield is destroyed it falls down
 * once it hits the ground, it will setup as a mine
 */
public class Bubblegun extends SurfaceWalker {

    private final SimpleBurst burst;
    /**
     * Stored because the burst's charge callback receives only the timer; it is null until
     * onSpawn.
     */
    private GBManager gbManager;

    public BubblyCrab crab;

    private int status = 0; //0 = normal, 1 = falling, 2 = mine
    private final Vector2 tempDir = new Vector2(1, 0);

    public Bubblegun() {
        super(8, 0, false);
        updateFanta("bubblegun", 24, 8);
        hurtSound = SoundLibrary.ENEMY_HIT;
        dieSound = SoundLibrary.ENEMY_EXPLODE;
        setTeam(2);
        setMaxHealthFull(3 * 2f);
        shield = new BubbleShield(this, 60);

        // Bullets per shot scale with difficulty: 1, 2 or 3.
        int bulletsPerShot = GBJamGame.byDifficulty(1, 2, 3);
        SimpleShooting shooting = new SimpleShooting(3f, 1f, Bullet.BulletType.ENEMY_SMALL, bulletsPerShot, 17f);
        burst = new SimpleBurst(9999, 180f, shooting);
        burst.addBurstModule(new PlayerAimModule());
        // Fires 20 units before each burst ends, the same threshold innerAct uses to switch to the
        // shoot animation.
        burst.getFirerate().setEventBeforeFinishing(20, timer -> {
            Particles.spawnEyeCharge(gbManager, getCenter(), 6, 0.1f, 20f, Bubblegun.this);
        });

        setFx(0.99f);
        setFy(0.99f);
    }

    @Override
    public void onSpawn(GBManager gbManager) {
        // Assigned before super.onSpawn so the callback has a manager from the start.
        this.gbManager = gbManager;
        super.onSpawn(gbManager);
        burst.getFirerate().resetTimer();
        // Starts the fire-rate timer half full; if the duration were 180, the first burst would
        // come 90 units after spawning.
        burst.getFirerate().advanceTimer(burst.getFirerate().getDuration() / 2f);
    }

    @Override
    protected void innerAct(GBManager gbManager, float delta) {
        super.innerAct(gbManager, delta);
        if (status == 0) {
            if (burst.getFirerate().getTimeLeft() < 20f) {
                getAnimationSheet().setCurrentAnimation("shoot");
            } else {
                getAnimationSheet().setCurrentAnimation("default");
            }
            burst.shootBurstFollow(gbManager, this, getCenter(), tempDir);
            if (reflectBehaviour(gbManager)) {
                // When reflectBehaviour reports true, speed is set again along the current
                // velocity with 0.8 as the second argument.
                setSpeed(getSpeed(), 0.8f);
            }
            if (!shield.isArmor()) {
                status = 1;
                Vector2 surfaceNormal = closestSurface(gbManager).getSurfaceNormal(getCenter());
                setGravity(surfaceNormal, -0.1f);
                setSpeed(surfaceNormal, 1.5f);
            }
        } else if (status == 1) {
            // A shield regained in mid-fall cancels the fall: gravity is cleared, but the current
            // velocity is left as it is.
            if (shield.isArmor()) {
                status = 0;
                setGravityZero();
            } else {
                if (checkAttachingToBorders(gbManager, true)) {
                    // Touching a border arms the mine: it stops, deals contact damage 1 and plays
                    // the spike sound.
                    status = 2;
                    setGravityZero();
                    setSpeed(0, 0);
                    setContactDamage(1);
                    getAnimationSheet().setCurrentAnimation("mine");
                    SoundManager.play(SoundLibrary.BUBBLY_CRAB_MINE_ACTIVATE_SPIKES);
                }
            }
        }
    }

    public boolean canAcquireNewShield() {
        // Only an armed mine refuses a new shield.
        return status != 2;
    }

    @Override
    public void die(GBManager gbManager) {
        super.die(gbManager);
        Particles.enemyExplode(gbManager, this);
        // crab is null unless it was assigned from outside, so the notification is skipped for a
        // standalone Bubblegun.
        if (crab != null) {
            crab.notifyOfBubbleGunDeath();
        }
    }
}

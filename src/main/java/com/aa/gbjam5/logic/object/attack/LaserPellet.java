/*
 * Drives a spinning pellet through four phases, one per timer expiry: spin, charge a laser, fire
 * it, then drift away. Each frame innerAct rotates the pellet by rotSpeed, runs the current phase
 * and emits a trail particle when due. It then re-aims the Laser it spawned from its own rotation,
 * so the beam turns with the pellet. The pellet owns that Laser and the looping sustain sound, and
 * both are released when firing ends and again in die, which covers a pellet destroyed mid-attack.
 */
package com.aa.gbjam5.logic.object.attack;

import com.aa.gbjam5.dal.SoundLibrary;
import com.aa.gbjam5.logic.GBManager;
import com.aa.gbjam5.logic.Particles;
import com.aa.gbjam5.logic.object.BaseThingy;
import com.aa.tonigdx.dal.audio.SoundFXReference;
import com.aa.tonigdx.dal.audio.SoundManager;
import com.aa.tonigdx.logic.Entity;
import com.aa.tonigdx.logic.Timer;
import com.badlogic.gdx.math.Vector2;

public class LaserPellet extends BaseThingy implements Projectile {

    /**
     * Entity credited as owner; handed to the spawned Laser and returned by getSource.
     */
    private final BaseThingy source;
    /**
     * Current stage: 0 spinning, 1 charging, 2 firing, 3 drifting away; only innerAct advances it.
     */
    private int phase;
    private final Timer chargeTimer;
    private final Timer spinTimer;
    private final Timer laserTimer;
    private float rotSpeed;
    private Laser laser;
    private SoundFXReference laserSfx;
    private final Timer trailTimer = new Timer(1f, false);

    public LaserPellet(BaseThingy source, int rot) {
        super(8, 0);
        this.source = source;
        updateFanta("laserpellet", 16, 0);
        hurtSound = SoundLibrary.ENEMY_HIT;
        dieSound = SoundLibrary.ENEMY_EXPLODE;

        this.chargeTimer = new Timer(80, false);
        this.spinTimer = new Timer(20, false);
        this.laserTimer = new Timer(80 * 3, false);
        // Spin rate scales with rot, e.g. rot 1 spins at 20 and rot -1 at -20 per unit of
        // deltaTime.
        this.rotSpeed = rot * 20;

        setMaxHealthFull(9);
    }

    private void setLaserDirRelativeToRotation(GBManager gbManager) {
        if (laser != null) {
            // The beam points 225 degrees past the pellet's rotation and is centered 5 units out,
            // e.g. rotation 0 gives direction (-0.71, -0.71) and a center offset of about (-3.5,
            // -3.5).
            Vector2 dir = new Vector2(1, 0).rotateDeg(getRotation() + 225);
            laser.setCenter(getX() + dir.x * 5, getY() + dir.y * 5);

            laser.setFireDirection(gbManager, dir);
        }
    }

    @Override
    protected void innerAct(GBManager gbManager, float deltaTime) {
        super.innerAct(gbManager, deltaTime);
        rotate(rotSpeed * deltaTime);
        switch (phase) {
            case 0:
                if (spinTimer.advanceAndCheckTimer(deltaTime)) {
                    phase = 1;
                    getAnimationSheet().setCurrentAnimation("charge");
                    SoundManager.play(SoundLibrary.SLIMEKING_LASER_START);
                    // The laser starts in charging mode and is switched to firing only when
                    // chargeTimer expires in phase 1.
                    laser = new Laser("laser", source);
                    laser.setCharging(true);
                    gbManager.spawnEntity(laser);
                }

                break;
            case 1:
                setFx(0.8f);
                setFy(0.8f);
                // Spin decays each frame by dividing by 1 + deltaTime * 0.25, e.g. 20 with
                // deltaTime 1 becomes 16. The clamp below keeps at least 0.5 in the same
                // direction, and a zero rate falls into the else branch and becomes -0.5.
                rotSpeed *= 1f / (1f + deltaTime * 0.25f);

                if (rotSpeed > 0) {
                    rotSpeed = Math.max(rotSpeed, 0.5f);
                } else {
                    rotSpeed = Math.min(rotSpeed, -0.5f);
                }

                if (chargeTimer.advanceAndCheckTimer(deltaTime)) {
                    phase = 2;
                    getAnimationSheet().setCurrentAnimation("shoot");
                    laserSfx = SoundManager.playWithCallback(SoundLibrary.SLIMEKING_LASER_SUSTAIN);
                    laser.setCharging(false);
                }
                break;
            case 2:
                if (laserTimer.advanceAndCheckTimer(deltaTime)) {
                    phase = 3;
                    getAnimationSheet().setCurrentAnimation("default");
                    SoundManager.play(SoundLibrary.SLIMEKING_LASER_POWER_DOWN);
                    // Stops the looping sound started in phase 1 so it does not outlast the beam.
                    gbManager.stopAndForgetLongRunningSFX(laserSfx);
                    laserSfx = null;
                    if (laser != null) {
                        // Negative health ends the laser while the pellet itself lives on into
                        // phase 3.
                        laser.setHealth(-1);
                    }
                }
                break;
            case 3:
                // Pushes the pellet against the normal of the nearest surface, 0.1 per unit of
                // deltaTime, until it leaves the bounds and is removed below.
                addSpeed(closestSurface(gbManager).getSurfaceNormal(getCenter()), -0.1f * deltaTime);

                if (outsideBounds(gbManager)) {
                    setHealth(-1);
                }
                break;
        }

        // Uses the manager's deltatime rather than the parameter; reduceTimerOnce removes one
        // period, so one particle is emitted per period of 1.
        if (trailTimer.advanceAndCheckTimer(gbManager.deltatime)) {
            trailTimer.reduceTimerOnce();
            Particles.spawnSimpleAnimatedParticle(gbManager.particlesBelowPlayerBullets, getCenter(), "tiny_trail", "yellow", getRotation());
        }

        setLaserDirRelativeToRotation(gbManager);
    }

    @Override
    public void die(GBManager gbManager) {
        super.die(gbManager);
        // Covers a pellet destroyed before phase 3, so the beam and sustain sound do not outlive
        // it.
        if (laser != null) {
            laser.setHealth(-1);
        }
        gbManager.stopAndForgetLongRunningSFX(laserSfx);
        laserSfx = null;
        Particles.enemyExplode(gbManager, this);
    }

    @Override
    public Entity getSource() {
        return source;
    }
}

/*
 * Keeps one laser entity for as long as the trigger is held. The first shoot call spawns it in
 * charging mode. Later calls advance the charge timer, and the call that finishes the charge turns
 * the beam live and is the only one to return true. actAlways keeps the laser on the shooter's
 * center, dimension and aim each frame. endShooting kills the laser and resets the charge, and no
 * ammo is used.
 */
package com.aa.gbjam5.logic.object.weapon;

import com.aa.gbjam5.dal.SoundLibrary;
import com.aa.gbjam5.dal.data.WeaponType;
import com.aa.gbjam5.dal.data.stats.Stat;
import com.aa.gbjam5.dal.data.stats.StatsManager;
import com.aa.gbjam5.logic.GBManager;
import com.aa.gbjam5.logic.object.BaseThingy;
import com.aa.gbjam5.logic.object.Player;
import com.aa.gbjam5.logic.object.attack.Laser;
import com.aa.tonigdx.dal.AnimationsLoader;
import com.aa.tonigdx.dal.audio.SoundManager;
import com.aa.tonigdx.logic.Timer;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;

/**
 * A beam weapon: holding the trigger charges it briefly, then a laser burns along the aim to the
 * wall, hurting everything in its way, until the trigger is let go.
 */
public class LaserGun extends Weapon {

    private static final float LASER_DAMAGE = 0.25f;
    private final Timer chargeTime = new Timer(20f, false);
    private Laser laser;
    private boolean charging;
    private final Vector2 tempCenter = new Vector2();

    public LaserGun() {
        super(WeaponType.KONAMI);
        canStrafe = false;
        pushBack = 0.1f;
        Animation<TextureRegion> reticleAnim = AnimationsLoader.getInstance().getAnimationSheetInstance("reticle").getAnimation("plasma");
        reticle = new Reticle(reticleAnim, new int[][]{{6, 8}, {-6, 8}}, new int[][]{{-4, 1}, {4, 1}});
        reticle.setFullChargeOffset(0, -1);
    }

    @Override
    public void actAlways(GBManager manager, BaseThingy activator, Vector2 aim) {
        if (laser != null) {
            // A laser that has died elsewhere is forgotten here, so the next shoot call spawns a
            // fresh one.
            if (!laser.isAlive()) {
                laser = null;
                return;
            }
            laser.setDimensionOfBeing(activator.getDimensionOfBeing());
            laser.setCenter(activator.getCenterReuse(tempCenter));
            laser.setFireDirection(manager, aim);
        }
    }

    @Override
    public void actOnSurface(GBManager manager, Player activator) {

    }

    @Override
    public void updatePlayerReticle(GBManager manager, Player player, Vector2 aim) {
        // The percent rises as the charge timer runs down. With grow {-4, 1}, the right mark
        // narrows from 6 to 2 sideways, and at 1 the full-charge offset pulls every mark 1 unit
        // back.
        float charge = 1f - chargeTime.getPercentOfTimeLeft();
        updateDefaultMouseReticle(manager, player, charge);
        reticle.updatePosition(player, aim, charge, !player.canShoot());
    }

    @Override
    public boolean shoot(GBManager manager, BaseThingy activator, Vector2 aim) {
        if (laser == null) {
            laser = new Laser("laser", activator);
            laser.setLaserDamage(LASER_DAMAGE);
            laser.setCharging(true);
            laser.setCenter(activator.getCenterReuse(tempCenter));
            laser.setFireDirection(manager, aim);
            manager.spawnEntity(laser);
            chargeTime.resetTimer();
            charging = true;
            SoundManager.play(SoundLibrary.LASER_CHARGE);
        }
        // Charging stops on the call where the 20-unit charge timer runs out. That call counts the
        // shot, shakes harder and returns true.
        if (charging && chargeTime.advanceAndCheckTimer(manager.deltatime)) {
            charging = false;
            laser.setCharging(false);
            if (activator instanceof Player) {
                StatsManager.global().trackEvent(Stat.BULLET_SHOT, type);
            }
            manager.getScreenShake().shakeScreen(2);
            return true;
        }
        // While the beam is live, each call only keeps a light screen shake going and returns
        // false.
        if (!charging) {
            manager.getScreenShake().maintainScreenShakeLevel(0.5f);
        }
        return false;
    }

    @Override
    public boolean releaseTrigger(GBManager manager, BaseThingy activator, Vector2 aim) {
        return false;
    }

    @Override
    public void endShooting(GBManager manager) {
        // Killing the laser and resetting the timer make the next press charge from the start
        // again.
        if (laser != null) {
            laser.setHealth(-1);
            laser = null;
        }
        charging = false;
        chargeTime.resetTimer();
    }
}

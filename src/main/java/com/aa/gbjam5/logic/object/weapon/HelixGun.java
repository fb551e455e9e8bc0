/*
 * Each shot, gated by the fire-rate timer and limited ammo, spawns two helix bullets from the
 * shooter's center along the aim, one set to start left and one right. The stat, muzzle flash,
 * sound, shake and ammo use happen once per pair. The cooldown only advances in actOnSurface.
 */
package com.aa.gbjam5.logic.object.weapon;

import com.aa.gbjam5.dal.SoundLibrary;
import com.aa.gbjam5.dal.data.WeaponType;
import com.aa.gbjam5.dal.data.stats.Stat;
import com.aa.gbjam5.dal.data.stats.StatsManager;
import com.aa.gbjam5.logic.GBManager;
import com.aa.gbjam5.logic.Particles;
import com.aa.gbjam5.logic.object.BaseThingy;
import com.aa.gbjam5.logic.object.Player;
import com.aa.gbjam5.logic.object.attack.Bullet;
import com.aa.tonigdx.dal.AnimationsLoader;
import com.aa.tonigdx.dal.audio.SoundManager;
import com.aa.tonigdx.logic.Timer;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;

/**
 * Fires a pair of helix bolts that wind around each other, one starting to the left and one to
 * the right, and bounce around the walls.
 */
public class HelixGun extends Weapon {

    private final Timer firerate = new Timer(14f, true);
    private final Vector2 tempCenter = new Vector2(), tempDir = new Vector2(), tempLocation = new Vector2();

    public HelixGun() {
        super(WeaponType.HELIX);
        pushBack = 0.6f;
        Animation<TextureRegion> reticleAnim = AnimationsLoader.getInstance().getAnimationSheetInstance("reticle").getAnimation("default");
        // Marks grow outward: at a percent of 1 the right mark moves from 4 to 7 sideways and from
        // 8 to 11 forwards, and the left one is mirrored.
        final int[][] base = {{4, 8}, {-4, 8}};
        final int[][] grow = {{3, 3}, {-3, 3}};
        reticle = new Reticle(reticleAnim, base, grow);
        setLimitedAmmo(12);
    }

    @Override
    public void actAlways(GBManager manager, BaseThingy activator, Vector2 aim) {

    }

    @Override
    public void actOnSurface(GBManager manager, Player activator) {
        firerate.advanceTimer(manager.deltatime);
    }

    @Override
    public void updatePlayerReticle(GBManager manager, Player player, Vector2 aim) {
        updateDefaultMouseReticle(manager, player, firerate.getPercentOfTimeLeft());
        reticle.updatePosition(player, aim, firerate.getPercentOfTimeLeft(), !player.canShoot());
    }

    @Override
    public boolean shoot(GBManager manager, BaseThingy activator, Vector2 aim) {
        if (firerate.checkTimer() && limitedAmmoAvailable()) {
            firerate.resetTimer();
            activator.getCenterReuse(tempCenter);
            if (activator instanceof Player) {
                StatsManager.global().trackEvent(Stat.BULLET_SHOT, type);
            }
            // Both calls read tempCenter; shootHelixBullet copies it into tempLocation instead of
            // changing it, so both bullets start from the same point.
            shootHelixBullet(manager, activator, tempCenter, aim, true);
            shootHelixBullet(manager, activator, tempCenter, aim, false);
            Particles.spawnMuzzleFlash(manager, tempCenter);
            SoundManager.play(SoundLibrary.HELIX_SHOT);
            manager.getScreenShake().shakeScreen(1);
            useLimitedAmmo(manager, activator);
            return true;
        }
        return false;
    }

    private void shootHelixBullet(GBManager manager, BaseThingy owner, Vector2 center, Vector2 aim, boolean startLeft) {
        Bullet bullet = Bullet.createBullet(Bullet.BulletType.PLAYER_HELIX, owner);
        // tempDir is rebuilt from aim on each call because the previous call left it scaled to the
        // speed.
        tempDir.set(aim).nor();
        // The bullet starts one unit ahead of the center, along the unit aim.
        bullet.setCenter(tempLocation.set(center).add(tempDir));
        bullet.setSpeed(tempDir.scl(3f));
        // Scaling to speed 3 on the line above leaves the angle unchanged; the rotation is that
        // angle less 90 degrees.
        bullet.setRotation(tempDir.angleDeg() - 90);
        bullet.initHelix(startLeft);
        manager.spawnEntity(bullet);
    }

    @Override
    public boolean releaseTrigger(GBManager manager, BaseThingy activator, Vector2 aim) {
        return false;
    }

    @Override
    public void endShooting(GBManager manager) {

    }
}

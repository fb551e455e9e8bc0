/*
 * Each shoot call that finds the fire-rate timer run out and ammo left fires one bolt along the
 * aim turned by a small random angle. It then resets the timer and uses ammo. The timer only
 * advances in actOnSurface, so a held trigger fires again each time the 7-unit timer runs out.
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
 * Fires plasma bolts in a steady stream while the trigger is held. The bolts ricochet once.
 */
public class PlasmaRifle extends Weapon {

    private final Timer firerate = new Timer(7f, true);
    private final Vector2 tempCenter = new Vector2(), tempDir = new Vector2();

    public PlasmaRifle() {
        super(WeaponType.PLASMA);
        pushBack = 0.6f;
        Animation<TextureRegion> reticleAnim = AnimationsLoader.getInstance().getAnimationSheetInstance("reticle").getAnimation("plasma");
        final int[][] base = {{5, 8}, {-5, 8}};
        // Marks close in: at a percent of 1 the right mark moves from 5 to 2 sideways and from 8
        // to 9 forwards.
        final int[][] grow = {{-3, 1}, {3, 1}};
        reticle = new Reticle(reticleAnim, base, grow);
        setLimitedAmmo(20);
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
            // The aim is copied before the random turn of -2 to 2 degrees, so the caller's aim is
            // left unchanged.
            tempDir.set(aim).rotateDeg(manager.gRand().random(-2f, 2f));
            shootExampleBullet(manager, activator, activator.getCenterReuse(tempCenter), tempDir);
            useLimitedAmmo(manager, activator);
            return true;
        }
        return false;
    }

    @Override
    public boolean releaseTrigger(GBManager manager, BaseThingy activator, Vector2 aim) {
        return false;
    }

    @Override
    public void endShooting(GBManager manager) {

    }

    public Bullet shootExampleBullet(GBManager manager, BaseThingy owner, Vector2 location, Vector2 heading) {
        if (owner instanceof Player) {
            StatsManager.global().trackEvent(Stat.BULLET_SHOT, type);
        }
        Bullet bullet = Bullet.createBullet(Bullet.BulletType.PLAYER_PLASMA, owner);
        // The bolt starts at location plus heading. location is moved in place, so the muzzle
        // flash below appears at that start point.
        bullet.setCenter(location.add(heading));
        // setLength then turns heading into the bolt's velocity of 5.5 units per step, keeping its
        // direction.
        bullet.setSpeed(heading.setLength(5.5f));
        // Rotation is the heading angle less 90 degrees, so a bolt heading right (0) gets -90.
        bullet.setRotation(heading.angleDeg() - 90);
        manager.spawnEntity(bullet);
        Particles.spawnMuzzleFlash(manager, location);
        SoundManager.play(SoundLibrary.RICOCHET_SHOT);
        manager.getScreenShake().shakeScreen(1);
        return bullet;
    }
}

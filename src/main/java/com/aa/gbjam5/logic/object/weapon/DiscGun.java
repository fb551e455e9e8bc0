/*
 * Throws discs on a fire-rate timer and keeps the live ones in a list, oldest first, capped at
 * MAX_DISCS. Each frame actAlways drops discs that have died. A shot while the list is full kills
 * the oldest disc before appending the new one. The cooldown only advances in actOnSurface, and
 * each shot calls useLimitedAmmo once.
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
import com.badlogic.gdx.utils.Array;

/**
 * Throws spinning discs that cut through everything and keep bouncing around the arena. Only a few
 * discs fly at once; a new one replaces the oldest.
 */
public class DiscGun extends Weapon {

    private static final int MAX_DISCS = 3;
    private final Timer firerate = new Timer(25f, true);
    /**
     * Index 0 always holds the oldest tracked disc, because new discs are only ever appended.
     */
    private final Array<Bullet> discs = new Array<>(MAX_DISCS + 1);
    private final Vector2 tempCenter = new Vector2(), tempDir = new Vector2();

    public DiscGun() {
        super(WeaponType.DISC);
        pushBack = 0.8f;
        Animation<TextureRegion> reticleAnim = AnimationsLoader.getInstance().getAnimationSheetInstance("reticle").getAnimation("default");
        // Marks are {sideways, forwards}; with grow {-3, 2}, a percent of 0.5 puts the right mark
        // at 4.5 sideways and 11 forwards.
        final int[][] base = {{6, 10}, {-6, 10}};
        final int[][] grow = {{-3, 2}, {3, 2}};
        reticle = new Reticle(reticleAnim, base, grow);
        setLimitedAmmo(8);
    }

    @Override
    public void actAlways(GBManager manager, BaseThingy activator, Vector2 aim) {
        // Walking backwards keeps removeIndex from shifting a disc that has not been checked yet.
        for (int i = discs.size - 1; i >= 0; i--) {
            if (!discs.get(i).isAlive()) {
                discs.removeIndex(i);
            }
        }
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
            if (discs.size >= MAX_DISCS) {
                // Example: with three discs out, the oldest is removed and set to -1 health, then
                // the new one is appended, so the count stays at three.
                discs.removeIndex(0).setHealth(-1);
            }
            // The aim is copied into tempDir because shootExampleBullet rewrites both vectors it
            // is given.
            discs.add(shootExampleBullet(manager, activator, activator.getCenterReuse(tempCenter), tempDir.set(aim)));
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
        Bullet bullet = Bullet.createBullet(Bullet.BulletType.PLAYER_DISC, owner);
        // Both arguments change in place: heading becomes a unit vector times 4, so the disc
        // starts 4 units ahead, and the muzzle flash below appears at that shifted location.
        bullet.setCenter(location.add(heading.nor().scl(4)));
        bullet.setSpeed(heading.setLength(2.5f));
        // Rotation is the heading angle less 90 degrees, so a disc heading straight up (90) gets
        // rotation 0.
        bullet.setRotation(heading.angleDeg() - 90);
        manager.spawnEntity(bullet);
        Particles.spawnMuzzleFlash(manager, location);
        SoundManager.play(SoundLibrary.DISCGUN_SHOT);
        manager.getScreenShake().shakeScreen(1);
        return bullet;
    }
}

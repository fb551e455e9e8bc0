/*
 * Fires one steerable grenade at a time from a small limited ammo count. Holding the trigger fires
 * once, and after a short delay the live grenade is pulled with the current aim. Releasing the
 * trigger detonates every live grenade and arms the next shot. shoot, releaseTrigger and actAlways
 * share aliveBullets and gravTimer, and the reload timer only advances in actOnSurface.
 * updatePlayerReticle fills trackLoc each frame for drawReticle to draw as a row of dots along the
 * aim.
 */
package com.aa.gbjam5.logic.object.weapon;

import com.aa.gbjam5.dal.SoundLibrary;
import com.aa.gbjam5.dal.data.WeaponType;
import com.aa.gbjam5.dal.data.stats.Stat;
import com.aa.gbjam5.dal.data.stats.StatsManager;
import com.aa.gbjam5.logic.GBManager;
import com.aa.gbjam5.logic.object.BaseThingy;
import com.aa.gbjam5.logic.object.Player;
import com.aa.gbjam5.logic.object.attack.Bullet;
import com.aa.tonigdx.dal.AnimationsLoader;
import com.aa.tonigdx.dal.audio.SoundManager;
import com.aa.tonigdx.logic.Timer;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;

public class GrenadeLauncher extends Weapon {
    /**
     * Reload gate: shoot needs checkTimer() to be true, and this timer only advances in
     * actOnSurface.
     */
    private Timer firerate = new Timer(55f, true);

    /**
     * Starts false, so no grenade can be fired until releaseTrigger has run once; shoot clears it
     * again, so a held trigger fires only one grenade.
     */
    private boolean buttonHasBeenReleased;
    /**
     * Reset on each shot and advanced in actAlways; once it runs out, a held trigger steers live
     * grenades and drawReticle shows the tracker.
     */
    private Timer gravTimer = new Timer(20, false);
    private Array<Bullet> aliveBullets = new Array<>();
    /**
     * With maxBullets at 1, canFire refuses a new grenade until actAlways has pruned the previous
     * one from aliveBullets as dead.
     */
    private int maxBullets = 1;
    private int trackAnim = 0;
    private Animation<TextureRegion> tracker;
    /**
     * Four tracker dot positions as (x, y) pairs.
     */
    private float[][] trackLoc;

    /**
     * Scratch vectors; tempAim is used by both updatePlayerReticle and shoot, so neither may rely
     * on it keeping a value between calls.
     */
    private final Vector2 tempCenter = new Vector2(), tempPos = new Vector2(), tempAim = new Vector2();

    public GrenadeLauncher() {
        super(WeaponType.GRENADE);
        canStrafe = false;
        maxAim = 40;
        pushBack = 1f;
        tracker = AnimationsLoader.getInstance().getAnimationSheetInstance("reticle").getAnimation("tracker");
        trackLoc = new float[4][2];

        Animation<TextureRegion> reticleAnim = AnimationsLoader.getInstance().getAnimationSheetInstance("reticle").getAnimation("glauncher");

        final int[][] left = {{2, 14}, {-2, 14}};
        final int[][] right = {{2, -8}, {-2, -8}};
        reticle = new Reticle(reticleAnim, left, right);

        setLimitedAmmo(2);
    }

    @Override
    public void actAlways(GBManager gbManager, BaseThingy owner, Vector2 aim) {
        gravTimer.advanceTimer(gbManager.deltatime);

        // Walks backwards so that removeIndex does not shift entries not yet checked.
        for (int i = aliveBullets.size - 1; i >= 0; i--)
            if (!aliveBullets.get(i).isAlive())
                aliveBullets.removeIndex(i);
    }

    @Override
    public void updatePlayerReticle(GBManager gbManager, Player player, Vector2 aim) {
        updateDefaultMouseReticle(gbManager, player, firerate.getPercentOfTimeLeft());
        
        float per = firerate.getPercentOfTimeLeft();
        // Detail is 1 when the player cannot shoot, 0 when reloaded, and otherwise derived from
        // reload progress.
        int detail = 1;
        if (player.canShoot()) {
            if (firerate.checkTimer()) {
                detail = 0;
            } else {
                float f = 1 - per;
                // This is 2 + 6·f², where f grows as the reload completes; e.g. per 0.5 gives f
                // 0.5 and 2 + 1.5 = 3.5, truncated to 3, and values approach 8 as f nears 1.
                detail = (int) (2 + f * f / .16666667f);
            }
        }
        reticle.updatePosition(player, aim, per, detail);
        
        // Tracker:
        Vector2 center = player.getCenterReuse(tempPos);
        Vector2 feature = tempAim.set(aim).setLength(2);

        // counter for alternating the half-step offset, starts at the value before this frame's advance
        int anim = trackAnim;
        // trackAnim cycles through 0..8, so the dots crawl forward and jump back every nine
        // frames.
        trackAnim++;
        if (trackAnim > 8)
            trackAnim = 0;
        // Pushes the first dot forward one 2-unit step for every two counts of trackAnim; e.g.
        // trackAnim 5 runs i = 0, 2, 4, giving 3 steps or 6 units.
        for (int i = 0; i < trackAnim; i += 2)
            center.add(feature);
        
        for (int i = 0; i < 4; i++) {
            float[] farr = trackLoc[i];
            farr[0] = center.x;
            farr[1] = center.y;
            // Every other dot, alternating with the frame parity carried in anim, is pulled back
            // half a step (1 unit).
            if (++anim % 2 == 0) {
                farr[0] -= feature.x / 2;
                farr[1] -= feature.y / 2;
            }
            // Dots are four steps apart, which is 8 units.
            for (int c = 0; c < 4; c++)
                center.add(feature);
        }
    }

    @Override
    public void actOnSurface(GBManager gbManager, Player player) {
        boolean checkTimer = firerate.checkTimer();
        firerate.advanceTimer(gbManager.deltatime);

        // The reload sound plays only on the frame the timer goes from running to done, which is
        // why checkTimer is read before advancing.
        if (!checkTimer && firerate.checkTimer() && player != null)
            SoundManager.play(SoundLibrary.GRENADE_RELOAD);
    }


    private boolean canFire() {
        return firerate.checkTimer() && aliveBullets.size < maxBullets;
    }

    private boolean anyBulletAlive() {
        return !aliveBullets.isEmpty();
    }

    @Override
    public boolean shoot(GBManager gbManager, BaseThingy owner, Vector2 aim) {
        if (canFire() && buttonHasBeenReleased && limitedAmmoAvailable()) {
            buttonHasBeenReleased = false;
            firerate.reduceTimerOnce();
            gravTimer.resetTimer();
            tempAim.set(aim).rotateDeg(gbManager.gRand().random(-5f, 5f));

            Bullet b = shootExampleBullet(gbManager, owner, owner.getCenterReuse(tempCenter), tempAim);
            useLimitedAmmo(gbManager, owner);
            aliveBullets.add(b);
            return true;
        } else if (gravTimer.checkTimer()) {
            for (Bullet alive : aliveBullets) {
                Bullet.applyBulletGravity(aim, alive);
            }
        }

        return false;

    }

    @Override
    public void endShooting(GBManager gbManager) {

    }

    @Override
    public boolean releaseTrigger(GBManager gbManager, BaseThingy owner, Vector2 aim) {
        for (Bullet alive : aliveBullets)
            alive.triggerExplosion();

        buttonHasBeenReleased = true;
        return false;
    }

    @Override
    public void drawReticle(Batch batch, Player player, Vector2 aim) {
        super.drawReticle(batch, player, aim);

        // The tracker shows only in the same state in which shoot steers grenades.
        if (!anyBulletAlive() || !gravTimer.checkTimer()) return;

        TextureRegion tex = tracker.getKeyFrames()[1];

        for (float[] farr : trackLoc)
            batch.draw(tex, farr[0] - 7, farr[1] - 7);
    }

    public Bullet shootExampleBullet(GBManager gbManager, BaseThingy owner, Vector2 location, Vector2 heading) {
        if (owner instanceof Player)
            StatsManager.global().trackEvent(Stat.BULLET_SHOT, type);

        Bullet b = Bullet.createBullet(Bullet.BulletType.PLAYER_GRENADE, owner);
        // Mutates both arguments: location becomes the spawn point one aim-length ahead of the
        // center, and heading is rescaled in place to speed 4.
        b.setCenter(location.add(heading));
        b.setSpeed(heading.setLength(4));
        b.setRotation(heading.angleDeg() - 90);
        gbManager.spawnEntity(b);
        SoundManager.play(SoundLibrary.GRENADE_SHOOT);
        return b;
    }


}

/*
 * Rapid-fire gun whose spread, extra fire delay and reticle spin depend on an energy pool kept
 * between 0 and 200. Each shot drains 10, and actAlways refills 4 per unit of delta time whenever
 * the fire timer is ready. shoot reads energy before draining it to set both the delay and the
 * spread. releaseTrigger rearms firstInBurst so the next bullet plays the start sound.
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

public class MachineGun extends Weapon {
    private float mouseReticleRotation;
    private final Timer firerate = new Timer(5f, true);
    /**
     * At 4 per delta unit, an empty pool refills to 200 in 50 units of time.
     */
    private float energy = 200;
    private boolean firstInBurst = true;
    private final Vector2 tempCenter = new Vector2(), tempDir = new Vector2();


    public MachineGun() {
        super(WeaponType.MACHINE);
        pushBack = .4f;
        Animation<TextureRegion> reticleAnim = AnimationsLoader.getInstance().getAnimationSheetInstance("reticle").getAnimation("machinegun");

        final int[][] left = {{3, 8}, {-3, 8}, {3, 16}, {-3, 16}};
        final int[][] right = {{2, 2}, {-2, 2}, {2, -2}, {-2, -2}};
        reticle = new Reticle(reticleAnim, left, right);

        setLimitedAmmo(24);
    }

    @Override
    public void actAlways(GBManager gbManager, BaseThingy owner, Vector2 aim) {
        // Refills only while firerate is ready, so there is no regeneration between the shots of a
        // held trigger.
        if (firerate.checkTimer() && (energy += gbManager.deltatime * 4) > 200)
            energy = 200;
    }

    @Override
    public void updatePlayerReticle(GBManager gbManager, Player player, Vector2 aim) {
        // Spin rate is 2 + 0.1·(200 − energy): 2 at full energy and 22 when empty.
        mouseReticleRotation += ((2 + (200 - energy) * 0.1) * gbManager.deltatime);
        String name = "norm";
        if (!player.canShoot())
            name = "invul";
        gbManager.getMouseReticle().setState(mouseReticleRotation, name, energy / 200f);

        reticle.updatePosition(player, aim,  1 - (energy / 200f), !player.canShoot() ? 1 : 0);
    }

    @Override
    public void actOnSurface(GBManager gbManager, Player player) {
        firerate.advanceTimer(gbManager.deltatime);
    }

    @Override
    public boolean shoot(GBManager gbManager, BaseThingy owner, Vector2 aim) {
        if (firerate.checkTimer() && limitedAmmoAvailable()) {
            firerate.reduceTimerOnce();

            // Energy fraction taken before this shot's drain.
            float diff = energy / 200f;

            if ((energy -= 10) < 0)
                energy = 0;
            // Negative advance sized by energy: ceil(-2·diff) is -2 only at full energy, -1 for
            // diff from 0.5 up to below 1, and 0 below 0.5; e.g. diff 0.7 gives -1.4, rounded up
            // to -1.
            firerate.advanceTimer((float) Math.ceil(diff * -2));

            // The spread bound is 22 at empty energy, 7 at half, zero near 0.73 and -8 at full,
            // where the two bounds given to random swap order.
            float spreadRot = diff * -30 + 22;
            tempDir.set(aim).rotateDeg(gbManager.gRand().random(-spreadRot, spreadRot));

            shootExampleBullet(gbManager, owner, owner.getCenterReuse(tempCenter), tempDir);
            useLimitedAmmo(gbManager, owner);
            return true;
        }
        return false;
    }

    @Override
    public void endShooting(GBManager gbManager) {

    }

    @Override
    public boolean releaseTrigger(GBManager gbManager, BaseThingy owner, Vector2 aim) {
        firstInBurst = true;
        return false;
    }

    @Override
    public float getSpecialAnimationFastForward() {
        return 1.1f;
    }

    public Bullet shootExampleBullet(GBManager gbManager, BaseThingy owner, Vector2 location, Vector2 heading) {
        if (owner instanceof Player)
            StatsManager.global().trackEvent(Stat.BULLET_SHOT, type);

        Bullet b = Bullet.createBullet(Bullet.BulletType.PLAYER, owner);
        // location is moved to the spawn point, so the muzzle flash below appears there and not at
        // the owner's center.
        b.setCenter(location.add(heading));
        b.setSpeed(heading.setLength(5));
        b.setRotation((heading.angleDeg() - 90));
        gbManager.spawnEntity(b);
        Particles.spawnMuzzleFlash(gbManager, location);

        // The start sound plays for the first shot after a trigger release, and the regular shot
        // sound plays after that.
        if (firstInBurst) {
            firstInBurst = false;
            SoundManager.play(SoundLibrary.MACHINEGUN_START);
        } else
            SoundManager.play(SoundLibrary.MACHINEGUN_SHOT);

        gbManager.getScreenShake().shakeScreen(1);

        return b;
    }


}

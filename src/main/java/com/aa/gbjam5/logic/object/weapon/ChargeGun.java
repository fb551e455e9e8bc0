/*
 * A charge-and-release plasma weapon. While the trigger is held and the fire delay is ready, shoot
 * raises energy from 0 to 99 and loads ammo as the charge level rises. releaseTrigger turns the
 * level into a burst of that many shots with random spread and spawns a BurstThing to fire them
 * over time. A full charge of 99 switches to piercing, splitting shots at a faster rate. Below
 * full charge, a slower burst is used that can follow the wielder's muzzle and aim.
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
import com.aa.gbjam5.logic.object.weapon.shooting.Shooting;
import com.aa.gbjam5.logic.object.weapon.shooting.SimpleBurst;
import com.aa.tonigdx.dal.AnimationsLoader;
import com.aa.tonigdx.dal.audio.SoundManager;
import com.aa.tonigdx.logic.Timer;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;

public class ChargeGun extends Weapon{

    private final Timer fireDelay = new Timer(4, true);
    /**
     * Ranges 0 to 99; it rises by 2 × deltatime while charging, and also while dashing if already
     * above zero.
     */
    private float energy;
    /**
     * Charge level at the last ammo use, so ammo is spent only when the level rises, not on every
     * charging tick.
     */
    private int bulletsLoadedIntoGun;
    private final Vector2 burstlocation;
    private final Vector2 burstdirection; //direction at time ahead of time
    private final Vector2 currentBurstDirection; //direction that updates during burst
    private final Vector2 tempCenter, tempDir;
    private final float laserRate, laserChargedRate, laserSlowRate;
    private final Animation<TextureRegion> ret;
    private final int[][] retLoc, retMov;

    private final Shooting laserShooting = new Shooting() {
        @Override
        public void shoot(GBManager gb, SimpleBurst burst, BaseThingy thingy, Vector2 muzzle, Vector2 currentDirection) {
            // The cone widens as getBulletCount falls: a count of 9 gives ±3°, a count of 1 gives
            // ±27°.
            float spread = 3f + (9-burst.getBulletCount())*3;
            tempDir.set(currentDirection).rotateDeg(gb.gRand().random(-spread, spread));
            applyFixedDimensionIfNecessary(shootExampleBullet(gb,thingy,muzzle, tempDir));
        }
    };

    private final Shooting chargedShooting = new Shooting() {
        @Override
        public void shoot(GBManager gb, SimpleBurst burst, BaseThingy thingy, Vector2 muzzle, Vector2 currentDirection) {
            // The full-charge variant uses the exact burst direction with no per-shot spread, then
            // makes the bullet phase and split and gives it the piercing animation.
            Bullet bull = shootExampleBullet(gb,thingy,muzzle, currentDirection);
            applyFixedDimensionIfNecessary(bull);
            bull.setPhase(true);
            bull.setSplitting(true);
            bull.getAnimationSheet().setCurrentAnimation("laser_pierce");
        }
    };

    public ChargeGun() {
        super(WeaponType.CHARGE);
        canStrafe = false;
        pushBack = 0.7f;
        laserRate = 4;
        laserChargedRate = 3;
        laserSlowRate = 6;
        tempCenter = new Vector2();
        tempDir = new Vector2();
        burstlocation = new Vector2();
        burstdirection = new Vector2();
        currentBurstDirection = new Vector2();
        ret = AnimationsLoader.getInstance().getAnimationSheetInstance("reticle").getAnimation("plasma");
        retLoc = new int[][]{
                {6,8},
                {-6,8}
        };
        retMov = new int[][]{
                {-4,1},
                {4,1}
        };
        reticle = new Reticle(ret, retLoc, retMov);
        reticle.setFullChargeOffset(0,-1);
        setLimitedAmmo(10);
    }

    @Override
    public void updatePlayerReticle(GBManager gbManager, Player player, Vector2 aimAngle) {
        updateDefaultMouseReticle(gbManager, player, energy/ 99f);

        // Dashing keeps an existing charge growing without spending ammo, but cannot start a
        // charge from zero.
        if(player.isDashing() && energy > 0){
            energy += gbManager.deltatime*2;
            energy = MathUtils.clamp(energy, 0, 99);
        }

        // energy/99 maps the charge to 0..1 for the reticle, e.g. 49.5 gives 0.5.
        reticle.updatePosition(player, aimAngle, energy/ 99f, !player.canShoot());
    }

    @Override
    public void actOnSurface(GBManager gb, Player player) {
        fireDelay.advanceTimer(gb.deltatime);
    }

    @Override
    public boolean shoot(GBManager gb, BaseThingy player, Vector2 move) {

        // Charging needs both the ready delay and ammo; the aim direction below is stored even
        // when neither holds.
        if(fireDelay.checkTimer() && limitedAmmoAvailable()){
            float prev = energy;
            energy+=gb.deltatime*2;
            // One ammo unit is used per call in which the level rises, even if it rises by more
            // than one step in that call.
            if(bulletsLoadedIntoGun < calculateChargeLevel()){ //clip in a bullet
                useLimitedAmmo(gb,player);
                bulletsLoadedIntoGun = calculateChargeLevel();
            }
            // Compared before clamping so the charged sound plays once, on the tick that crosses
            // 99.
            if(prev < 99 && energy >= 99){
                SoundManager.play(SoundLibrary.RICOCHET_CHARGED);
            }
            energy = MathUtils.clamp(energy, 0, 99);
        }

        burstdirection.set(move); //keep direction up to date

        return false;
    }

    /**
     * ceil(energy/11) gives 0 at zero energy, 1 for any energy up to 11, e.g. 23 gives 3, and 99
     * gives 9.
     */
    private int calculateChargeLevel(){
        return (int)Math.ceil(energy /11f);
    }

    @Override
    public boolean releaseTrigger(GBManager gb, BaseThingy player, Vector2 aimAngle) {

        final int chargeLevel = calculateChargeLevel();
        final boolean charged = energy >= 99;

        // Releasing with no charge or before the delay resets fires nothing and keeps the current
        // energy.
        if(fireDelay.checkTimer() && chargeLevel > 0) {
            energy = 0;
            fireDelay.resetTimer();
            final int bursts = 0 + chargeLevel;
            bulletsLoadedIntoGun = 0;

            //update final location to be burst from
            player.getCenterReuse(burstlocation);

            // Fewer shots mean a wider first-shot offset: level 3 gives ±12°, level 9 gives 0°.
            float spread = 2f * (9 - bursts);
            currentBurstDirection.set(burstdirection).rotateDeg(gb.gRand().random(-spread, spread));

            // scl doubles burstdirection in place; this is harmless because currentBurstDirection
            // was copied just before, and shoot reassigns burstdirection on the next charge.
            gb.getScreenShake().directionalKnockback(burstdirection.scl(2));

            Shooting shooting = laserShooting;
            float rate = laserRate;

            // Captured before energy was zeroed, so a release from 99 takes this branch.
            if(charged) {
                shooting = chargedShooting;
                rate = laserChargedRate;
            }

            // This branch spawns a burst tied to the shooter's dimension and never follows the
            // wielder; the other branch uses the slower rate and lets BurstThing track a
            // ChargeGunWielder.
            if(bursts > 9 || charged){
                SimpleBurst burst = new SimpleBurst(bursts, rate,  burstlocation, currentBurstDirection, shooting);
                burst.setFixedDimension(player.getDimensionOfBeing());
                gb.spawnEntity(new BurstThing(burst, player));
            }else {
                gb.spawnEntity(new BurstThing(
                        new SimpleBurst(bursts, laserSlowRate, burstlocation, currentBurstDirection, shooting),
                        player, true));
            }
            gb.flushInbox();

            // Writes the jittered burst direction back into the caller's aim vector.
            aimAngle.set(currentBurstDirection);
            return true;
        }else{
            return false;
        }
    }

    /**
     * An invisible entity with a zero-size hitbox that exists only to drive a SimpleBurst once per
     * act. It counts as alive until the burst stops shooting.
     */
    public static class BurstThing extends BaseThingy{

        BaseThingy shooter;
        SimpleBurst burst;
        ChargeGunWielder wielder;

        public BurstThing(SimpleBurst burst, BaseThingy shooter) {
            this(burst, shooter, false);
        }

        public BurstThing(SimpleBurst burst, BaseThingy shooter, boolean enableWielder) {
            super(0,0);
            setZeroSizeHitBox();
            this.burst = burst;
            this.shooter = shooter;
            // Tracking is used only when requested and the shooter implements ChargeGunWielder;
            // otherwise wielder stays null.
            if(enableWielder && shooter instanceof ChargeGunWielder){
                this.wielder = (ChargeGunWielder) shooter;
            }
        }

        @Override
        public void act(GBManager gb, float dt) {
            // With a wielder, each shot is aimed from its current muzzle and aim direction;
            // without one, the burst uses the location and direction it was built with.
            if(burst.isStillShooting()) {
                if(wielder != null){
                    burst.shootBurstFollow(gb, shooter, wielder.getMuzzlePosition(), wielder.getAimDirection());
                }else {
                    burst.shootBurst(gb, shooter);
                }
            }
        }

        @Override
        public boolean isDamageAble() {
            return false;
        }

        @Override
        public boolean isAlive() {
            return burst.isStillShooting();
        }

        @Override
        public void render(Batch batch) {

        }
    }

    @Override
    public void actAlways(GBManager gb, BaseThingy player, Vector2 aimAngle) {

    }

    @Override
    public void endShooting(GBManager gb) {

    }

    public Bullet shootExampleBullet(GBManager gb, BaseThingy player, Vector2 muzzlePosition, Vector2 shootDirection) {
        if(player instanceof Player){
            StatsManager.global().trackEvent(Stat.BULLET_SHOT, type);
        }
        Bullet bullet = Bullet.createBullet(Bullet.BulletType.PLAYER_PLASMA, player);
        // The spawn point is offset from the muzzle by the full length of shootDirection, while
        // the speed is always rescaled to length 6.
        bullet.setCenter(tempCenter.set(muzzlePosition).add(shootDirection));
        bullet.setSpeed(tempDir.set(shootDirection).setLength(6f));
        bullet.setRotation(shootDirection.angleDeg()-90);
        gb.spawnEntity(bullet);
        Particles.spawnMuzzleFlash(gb, muzzlePosition);
        SoundManager.play(SoundLibrary.RICOCHET_SHOT);
        return bullet;
    }
}

/*
 * Fires slow chase bullets that each burst into a fan of jet bullets from their own position and
 * facing when the trigger is released. shoot spawns chase bullets through chaseShooting into
 * oldBullets. releaseTrigger may fire one last bullet, then activateBullets splits everything in
 * oldBullets via splitShooting and resets both cooldowns. Tuning values are static, shared by
 * every instance and editable live through drawImgui, which rebuilds splitShooting so
 * constructor-fed values take effect. firerate advances only in actOnSurface, while
 * additionalReleaseCooldown advances in actAlways.
 */
package com.aa.gbjam5.logic.object.weapon;

import com.aa.gbjam5.console.IMGUI;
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
import com.aa.gbjam5.logic.object.weapon.shooting.SimpleShooting;
import com.aa.tonigdx.dal.AnimationsLoader;
import com.aa.tonigdx.dal.audio.SoundManager;
import com.aa.tonigdx.logic.Timer;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;

import java.util.Iterator;

public class HomingGun extends Weapon {
    /**
     * Static tuning values, shared by all HomingGun instances and changed at runtime by the
     * drawImgui sliders.
     */
    public static int splitBullets = 2;
    private static float randomSpread = 33;
    private static float bulletSpeed = 2;
    private static float bulletSpeedJet = 5;
    private static float bulletSplitSpread = 70;
    private static float chaseRotation = .2f;
    
    /**
     * Jet settings are read inside modifyProjectile on every split, so slider changes apply
     * immediately.
     */
    private static float chaseRotationJetPreDelay = 5;
    private static float bulletSpeedJetAfterDelay = 5;
    private static float chaseRotationJetAfterDelay = 3;
    private static float bulletDelayDuration = 18;
    private static float bulletPreDelaySlowdown = .75f;

    /**
     * Copied into each chase bullet by chaseShooting at spawn, so changes affect only bullets
     * fired afterwards.
     */
    private static boolean delay = true;
    private static boolean homing = false;
    private static boolean homingAfterDelay = true;
    private static float delaySpeed =.8f;
    private static float preDelaySlowdown =.9f;
    private static float delayTimer = 10;
    private static float homingRateAfterDelay =3;
    private static float splitHalfInnacuracy = 2;
    private final Shooting chaseShooting = new Shooting() {
        @Override
        public void shoot(GBManager gbManager, SimpleBurst simpleBurst, BaseThingy owner, Vector2 center, Vector2 heading) {
            // Rotates the shot by a random angle of up to randomSpread degrees either way; working
            // on tempDir leaves the caller's heading untouched.
            tempDir.set(heading).rotateDeg(gbManager.gRand().random(-randomSpread, randomSpread));
            Bullet b = shootExampleBullet(gbManager, owner, center, tempDir);
            // Tracked here so that a later trigger release splits it.
            oldBullets.add(b);
            b.homing = homing;
            b.delay = delay;
            b.homingAfterDelay= homingAfterDelay;
            b.delaySpeed= delaySpeed;
            b.preDelaySlowdown = preDelaySlowdown;
            b.delayTimer = delayTimer;
            b.homingRateAfterDelay = homingRateAfterDelay;
        }
    };
    /**
     * firerate paces single shots; additionalReleaseCooldown is reset after a release splits
     * bullets, and it blocks held shots until it is done again.
     */
    private Timer firerate = new Timer(12, true), additionalReleaseCooldown = new Timer(45, true);
    /**
     * shoot refuses while five or more chase bullets are tracked.
     */
    private int bulletLimit = 5;
    /**
     * triggerWasDown is set by shoot and cleared by endShooting and releaseTrigger, so a release
     * fires its extra shot only if shoot ran since the last clear.
     */
    private boolean triggerReleaseSkipsHalfOfAdditionalCooldown = true, triggerWasDown;
    private final Array<Bullet> oldBullets = new Array<>(5);
    private SimpleShooting splitShooting;
    private final Vector2 burstlocation = new Vector2();
    private final Vector2 burstdirection = new Vector2();
    private final Vector2 currentBurstDirection = new Vector2();
    private final Vector2 tempCenter = new Vector2(), tempDir = new Vector2();
    /**
     * When true, split bullets take the lock of the chase bullet they came from, which is stored
     * in previousLockOn just before each split.
     */
    private boolean keepLockToSameTarget = false;
    private BaseThingy previousLockOn;


    public HomingGun() {
        super(WeaponType.ILLUMINATI);

        Animation<TextureRegion> reticleAnim = AnimationsLoader.getInstance().getAnimationSheetInstance("reticle").getAnimation("shotgun");

        final int[][] left = {{6, 8}, {-6, 8}};
        final int[][] right = {{-4, 2}, {4, -2}};
        reticle = new Reticle(reticleAnim, left, right);

        createShooting();

        setLimitedAmmo(6);
    }




    @Override
    public void drawImgui() {
        super.drawImgui();
        randomSpread = IMGUI.slider(randomSpread, "randomSpread", 0, 90);
        bulletSpeed = IMGUI.slider(bulletSpeed, "bulletSpeed", 0, 8);
        delaySpeed = IMGUI.slider(delaySpeed, "delaySpeed", 0, 8);
        delay = IMGUI.bool(delay,"delay");
        homing = IMGUI.bool(homing,"homing");
        homingAfterDelay = IMGUI.bool(homingAfterDelay,"homingAfterDelay");
        chaseRotation = IMGUI.slider(chaseRotation, "chaseRotation", 0, 10);
        preDelaySlowdown =  IMGUI.slider(preDelaySlowdown, "preDelaySlowdown", 0, 1);
        delayTimer =  IMGUI.slider(delayTimer, "delayTimer", 0, 60);
        homingRateAfterDelay = IMGUI.slider(homingRateAfterDelay, "homingRateAfterDelay", 0, 10);

        bulletSpeedJet = IMGUI.slider(bulletSpeedJet, "bulletSpeedJet", 0, 8);
        bulletSpeedJetAfterDelay= IMGUI.slider(bulletSpeedJetAfterDelay, "bulletSpeedJetAfterDelay", 0, 8);
        chaseRotationJetPreDelay = IMGUI.slider(chaseRotationJetPreDelay, "chaseRotationJetPreDelay", 0, 8);
        chaseRotationJetAfterDelay = IMGUI.slider(chaseRotationJetAfterDelay, "chaseRotationJetAfterDelay", 0, 8);

        
        splitBullets =IMGUI.slider( splitBullets, "splitBullets", 0, 9);
        bulletSplitSpread = IMGUI.slider(bulletSplitSpread, "bulletSplitSpread", 0, 180);
        splitHalfInnacuracy = IMGUI.slider(splitHalfInnacuracy, "splitHalfInnacuracy", 0, 90);

        // Each duration is read back and written every call, so the slider edits the live timers.
        firerate.setDuration(IMGUI.slider(firerate.getDuration(), "firerate", 1, 60));
        additionalReleaseCooldown.setDuration(IMGUI.slider(additionalReleaseCooldown.getDuration(), "additionalReleaseCooldown", 0, 60));

        bulletDelayDuration = IMGUI.slider(bulletDelayDuration, "bulletDelayDuration", 0, 60);
        bulletPreDelaySlowdown = IMGUI.slider(bulletPreDelaySlowdown, "bulletPreDelaySlowdown", 0, 1);
        
        // The SimpleShooting constructor receives copies of the static values, so a new instance
        // is needed for slider changes to reach it.
        createShooting();
    }

    private void createShooting() {
        splitShooting = new SimpleShooting(splitHalfInnacuracy, bulletSpeedJet, Bullet.BulletType.PLAYER_JET, splitBullets, bulletSplitSpread) {
            @Override
            public void modifyProjectile(GBManager gbManager, BaseThingy b) {
                super.modifyProjectile(gbManager, b);

                // Assumes SimpleShooting passes a Bullet; any other BaseThingy would throw
                // ClassCastException here.
                Bullet rocket = ((Bullet) b);
                rocket.setChaseRotation(chaseRotationJetPreDelay);
                if (keepLockToSameTarget)
                    rocket.lockOn = previousLockOn;
                rocket.delaySpeed = bulletSpeedJetAfterDelay;
                rocket.homingRateAfterDelay = chaseRotationJetAfterDelay;
                rocket.delayTimer = bulletDelayDuration;
                rocket.preDelaySlowdown = bulletPreDelaySlowdown;
            }
        };
        splitShooting.setShootSounds(SoundLibrary.HOMING_SPLIT);
    }



    @Override
    public void actAlways(GBManager gbManager, BaseThingy owner, Vector2 aim) {
        // Prunes dead chase bullets so they stop counting against bulletLimit and are not split.
        for (Iterator<Bullet> iterator = oldBullets.iterator(); iterator.hasNext(); ) {
            Bullet bull = iterator.next();
            if (!bull.isAlive())
                iterator.remove();
        }
        additionalReleaseCooldown.advanceTimer(gbManager.deltatime);
    }

    @Override
    public void updatePlayerReticle(GBManager gbManager, Player player, Vector2 aim) {
        // The reticle shows whichever cooldown has more left.
        float time = Math.max(firerate.getPercentOfTimeLeft(), additionalReleaseCooldown.getPercentOfTimeLeft());
        updateDefaultMouseReticle(gbManager, player, time);

        reticle.updatePosition(player, aim, time, asInt(!player.canShoot()));
    }

    @Override
    public void actOnSurface(GBManager gbManager, Player player) {
        firerate.advanceTimer(gbManager.deltatime);
    }

    @Override
    public boolean shoot(GBManager gbManager, BaseThingy owner, Vector2 aim) {
        triggerWasDown = true;
        return shoot(gbManager, owner, aim, false);


    }

    private boolean shoot(GBManager gbManager, BaseThingy owner, Vector2 aim, boolean fromReleaseTrigger) {
        // While the release cooldown runs, held shots are refused. A shot coming from
        // releaseTrigger passes once getPercentOfTimeLeft() is below 0.5.
        if (!additionalReleaseCooldown.checkTimer() && (!fromReleaseTrigger || !(additionalReleaseCooldown.getPercentOfTimeLeft() < .5f))) return false;
        if (!firerate.checkTimer() || !limitedAmmoAvailable() || oldBullets.size >= bulletLimit) return false;
        
        firerate.reduceTimerOnce();
        burstdirection.set(aim);

        owner.getCenterReuse(burstlocation);

        // Copied before scl(4) scales burstdirection in place, so the bullet heading keeps the aim
        // length while the knockback gets four times it.
        currentBurstDirection.set(burstdirection);
        gbManager.getScreenShake().directionalKnockback(burstdirection.scl(4));
        chaseShooting.shoot(gbManager, null, owner, burstlocation, currentBurstDirection);
        useLimitedAmmo(gbManager, owner);
        return true;
    }

    private boolean activateBullets(GBManager gbManager, BaseThingy owner) {
        boolean shot = false;
        for (Bullet alive : oldBullets) {
            if (alive != null) {
                // Sets the chase bullet's health to -1 and spawns its split at that bullet's
                // center, heading along its upVector.
                alive.setHealth(-1);
                // Stored right before splitShooting.shoot, so modifyProjectile can copy this
                // bullet's lock when keepLockToSameTarget is on.
                previousLockOn = alive.lockOn;
                splitShooting.shoot(gbManager, null, owner, alive.getCenter(), alive.upVector());
                Particles.smallFlash(gbManager, alive.getCenter());
                shot = true;
            }
        }
        // Cleared so that split bullets are never split again on the next release.
        oldBullets.clear();
        return shot;
    }

    @Override
    public void endShooting(GBManager gbManager) {
        triggerWasDown = false;
    }

    @Override
    public boolean releaseTrigger(GBManager gbManager, BaseThingy owner, Vector2 aim) {
        // Short-circuits, so the extra shot is only attempted if the trigger was held and the flag
        // is set; a bullet fired here is already in oldBullets and is split by activateBullets in
        // this same call.
        boolean shot = triggerWasDown && triggerReleaseSkipsHalfOfAdditionalCooldown && shoot(gbManager, owner, aim, true);
        triggerWasDown = false;

        // Both timers are reset only when at least one bullet was split, so releasing with nothing
        // in flight costs no cooldown.
        if (activateBullets(gbManager, owner)) {
            firerate.resetTimer();
            additionalReleaseCooldown.resetTimer();
        }
        return shot;
    }


    public Bullet shootExampleBullet(GBManager gbManager, BaseThingy owner, Vector2 location, Vector2 heading) {
        if (owner instanceof Player)
            StatsManager.global().trackEvent(Stat.BULLET_SHOT, type);

        Bullet b = Bullet.createBullet(Bullet.BulletType.PLAYER_CHASE, owner);
        // Spawns one aim-length ahead of location by working on tempCenter, which leaves location
        // unchanged, then rescales heading in place to bulletSpeed.
        b.setCenter(tempCenter.set(location).add(heading));
        b.setSpeed(heading.setLength(bulletSpeed));
        b.setRotation((heading.angleDeg() - 90));
        b.setChaseRotation(chaseRotation);

        gbManager.spawnEntity(b);
        SoundManager.play(SoundLibrary.HOMING_SHOT);
        return b;
    }

    private static int asInt(boolean value) {
        return value ? 1 : 0;
    }

    @Override
    public float getSpecialAnimationFastForward() {
        return 1.1f;
    }
}

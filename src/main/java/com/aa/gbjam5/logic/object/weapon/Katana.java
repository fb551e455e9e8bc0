/*
 * Works as a small state machine driven by the trigger. shoot runs while the trigger is held; it
 * only starts and advances the hold and charge timers and always returns false. releaseTrigger
 * chooses between a slash and a throw, and it is the call that reports the attack. After a throw,
 * actAlways waits for the sword to die or become reachable, then takes it back. Attacks are
 * blocked while the sword is out or while the cooldown, which only advances in actOnSurface, is
 * still running.
 */
package com.aa.gbjam5.logic.object.weapon;

import com.aa.gbjam5.dal.SoundLibrary;
import com.aa.gbjam5.dal.data.WeaponType;
import com.aa.gbjam5.dal.data.stats.Stat;
import com.aa.gbjam5.dal.data.stats.StatsManager;
import com.aa.gbjam5.logic.GBManager;
import com.aa.gbjam5.logic.object.BaseThingy;
import com.aa.gbjam5.logic.object.Player;
import com.aa.gbjam5.logic.object.attack.Melee;
import com.aa.gbjam5.logic.object.attack.SwordThingy;
import com.aa.tonigdx.dal.AnimationsLoader;
import com.aa.tonigdx.dal.audio.SoundManager;
import com.aa.tonigdx.logic.Timer;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;

/**
 * A sword. A quick press slashes in front of the player, cutting enemies and bullets alike.
 * Holding the trigger readies a throw, and holding it until fully charged makes it a hyper throw.
 * A thrown sword sticks in the wall and must be picked up again before it can be used.
 */
public class Katana extends Weapon {

    private static final float THROW_SPEED = 5f;
    private static final float SLASH_DISTANCE = 10f;
    private final Timer cooldown = new Timer(12f, true);
    private final Timer holdTime = new Timer(12f, false);
    private final Timer fullCharge = new Timer(50f, false);
    /**
     * A sword just thrown still touches its thrower; it can be picked up once this has passed.
     */
    private final Timer pickupDelay = new Timer(20f, false);
    private SwordThingy sword;
    private boolean swordThrown;
    private boolean triggerHeld;
    private boolean fullyCharged;
    private final Vector2 tempCenter = new Vector2(), tempDir = new Vector2();

    public Katana() {
        super(WeaponType.KATANA);
        canStrafe = true;
        pushBack = 0.3f;
        Animation<TextureRegion> reticleAnim = AnimationsLoader.getInstance().getAnimationSheetInstance("reticle").getAnimation("default");
        reticle = new Reticle(reticleAnim, new int[][]{{2, 10}, {-2, 10}}, new int[][]{{3, -3}, {-3, -3}});
        reticle.setFullChargeOffset(0, -1);
    }

    @Override
    public void actAlways(GBManager manager, BaseThingy activator, Vector2 aim) {
        if (swordThrown) {
            // A lost sword returns to the hand; a reachable one is picked up.
            boolean reachable = pickupDelay.advanceAndCheckTimer(manager.deltatime) && sword.checkPickup();
            // The && in reachable skips checkPickup until the pickup delay has passed, and that
            // delay only advances while the sword is out.
            if (!sword.isAlive() || reachable) {
                pickUp(manager);
            }
        }
    }

    private void pickUp(GBManager manager) {
        swordThrown = false;
        if (sword != null && sword.isAlive()) {
            // Taking the sword back removes a thrown sword that is still alive from the world.
            manager.killEntity(sword, true);
        }
        sword = null;
        // Resetting the cooldown makes the player wait before attacking again after a pickup.
        cooldown.resetTimer();
        SoundManager.play(SoundLibrary.KATANA_PICKUP);
    }

    @Override
    public void actOnSurface(GBManager manager, Player activator) {
        cooldown.advanceTimer(manager.deltatime);
    }

    @Override
    public void updatePlayerReticle(GBManager manager, Player player, Vector2 aim) {
        // The charge grows as the full-charge timer runs down, and it reads 0 whenever the trigger
        // is not held.
        float charge = triggerHeld ? 1f - fullCharge.getPercentOfTimeLeft() : 0f;
        updateDefaultMouseReticle(manager, player, charge);
        reticle.updatePosition(player, aim, charge, swordThrown || !player.canShoot());
    }

    @Override
    public boolean shoot(GBManager manager, BaseThingy activator, Vector2 aim) {
        if (swordThrown || !cooldown.checkTimer()) {
            return false;
        }
        // The first call of a hold resets both timers and the full-charge flag, so each press
        // charges from zero.
        if (!triggerHeld) {
            triggerHeld = true;
            fullyCharged = false;
            holdTime.resetTimer();
            fullCharge.resetTimer();
        }
        holdTime.advanceTimer(manager.deltatime);
        // The flag makes the fully-charged sound play only once per hold.
        if (fullCharge.advanceAndCheckTimer(manager.deltatime) && !fullyCharged) {
            fullyCharged = true;
            SoundManager.play(SoundLibrary.KATANA_FULLY_CHARGED);
        }
        return false;
    }

    @Override
    public boolean releaseTrigger(GBManager manager, BaseThingy activator, Vector2 aim) {
        // A release with no hold started does nothing; this happens when the sword was out, the
        // cooldown was still running, or absolutelyEndShooting had run.
        if (!triggerHeld) {
            return false;
        }
        triggerHeld = false;
        cooldown.resetTimer();
        if (activator instanceof Player) {
            StatsManager.global().trackEvent(Stat.BULLET_SHOT, type);
        }
        activator.getCenterReuse(tempCenter);
        // Example: a release before 12 of hold time has passed slashes. A later release throws at
        // speed 5, and one held through the full 50 of charge makes a hyper throw at 7.5 with a
        // shake of 3. Both paths start from the tempCenter set just above.
        if (holdTime.checkTimer()) {
            throwSword(manager, activator, aim);
        } else {
            slash(manager, activator, aim);
        }
        return true;
    }

    private void throwSword(GBManager manager, BaseThingy activator, Vector2 aim) {
        tempDir.set(aim).nor();
        boolean hyper = fullyCharged;
        sword = new SwordThingy(this);
        // Arguments run left to right, so mulAdd places the sword 4 units out along the unit
        // direction before tempDir is scaled to the throw speed.
        sword.throwAway(activator, tempCenter.mulAdd(tempDir, 4), tempDir.scl(hyper ? THROW_SPEED * 1.5f : THROW_SPEED), hyper);
        sword.setRotation(tempDir.angleDeg() - 90);
        manager.spawnEntity(sword);
        pickupDelay.resetTimer();
        swordThrown = true;
        manager.getScreenShake().shakeScreen(hyper ? 3 : 1);
    }

    private void slash(GBManager manager, BaseThingy activator, Vector2 aim) {
        tempDir.set(aim).nor();
        Melee slash = new Melee(activator, "katana", 8, 16, 2);
        slash.setSwordSwing(true);
        slash.setOnlyHitOnce(true);
        // The slash is centered 10 units ahead along the unit aim and turned to face it.
        slash.setCenter(tempCenter.mulAdd(tempDir, SLASH_DISTANCE));
        slash.setRotation(tempDir.angleDeg() - 90);
        slash.setSoulbound(activator);
        manager.spawnEntity(slash);
        SoundManager.play(SoundLibrary.KATANA_SLASH);
    }

    @Override
    public void endShooting(GBManager manager) {

    }

    @Override
    public void absolutelyEndShooting(GBManager manager) {
        // Unlike endShooting, this drops a hold in progress, so the next release is ignored and
        // the next press charges afresh.
        triggerHeld = false;
    }
}

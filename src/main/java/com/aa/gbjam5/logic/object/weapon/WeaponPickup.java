/*
 * A weapon pickup that floats in the arena, soaks up enemy bullets to fire its own weapon, and
 * hands that weapon to the player on contact. innerAct runs the spawn scale-in, faces the pickup
 * toward the arena centre, drives firing from the absorbed charge and bounces rogue pickups off
 * surfaces. interactWith lets a bullet refill the charge, or lets the player take the weapon,
 * which tells the dispenser and saves the choice. lastHitDirection is shared by bullet hits,
 * reflections and the weapon, which reads it as the aim. innerRender draws the spinning weapon
 * icon under the base sprite.
 */
package com.aa.gbjam5.logic.object.weapon;

import com.aa.gbjam5.GBJamGame;
import com.aa.gbjam5.dal.SoundLibrary;
import com.aa.gbjam5.dal.data.WeaponType;
import com.aa.gbjam5.dal.data.stats.Stat;
import com.aa.gbjam5.dal.data.stats.StatsManager;
import com.aa.gbjam5.logic.GBManager;
import com.aa.gbjam5.logic.Particles;
import com.aa.gbjam5.logic.WorldBounds;
import com.aa.gbjam5.logic.map.MapSurface;
import com.aa.gbjam5.logic.object.BaseThingy;
import com.aa.gbjam5.logic.object.Player;
import com.aa.gbjam5.logic.object.attack.Bullet;
import com.aa.tonigdx.dal.AnimationsLoader;
import com.aa.tonigdx.dal.audio.SoundManager;
import com.aa.tonigdx.logic.Entity;
import com.aa.tonigdx.logic.animation.AnimationSheet;
import com.aa.tonigdx.maths.Collision;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;

public class WeaponPickup extends BaseThingy implements ChargeGunWielder {

    /**
     * Spin speed added by firing, then decayed each frame; rotationBonus is the spin angle it
     * builds up, added to the icon's rotation.
     */
    private float rotationSpeed;
    private float rotationBonus;
    private final float rotationPush = 10f;
    private final float rotationFrictionFactor = 0.5f;

    /**
     * Frames left before the pickup can be taken or hit by bullets; it also drives the scale-in
     * from 0 to 1.
     */
    private float pickupProtection = 20;
    /**
     * Charge left from absorbed bullets and bounces; the weapon fires every frame while this is
     * above zero.
     */
    private float shootingActivated = 0;

    private final Vector2 lastHitDirection = new Vector2(0, 1);
    /**
     * Defaults of 25, 5 and 60 hold for any weapon type that initShootingStuff does not override.
     */
    private int absorbMax = 25;
    private int absorbValue = 5;
    private int maxChargeDuration = 60;
    private float chargeDuration;

    private boolean rogue;
    private boolean fullySpawned;

    private final Vector2 tempCenter = new Vector2();

    private final WeaponType wType;
    private final Weapon weapon;
    private final AnimationSheet iconAnimation;
    private final Sprite icon;
    private WeaponDispenser dispenser;

    private boolean chosen;

    public WeaponPickup(WeaponType wType, Weapon weapon) {
        super(0, 36);
        this.wType = wType;
        this.weapon = weapon;

        updateFanta("weapon_pickup", 20, 2);
        getAnimationSheet().setCurrentAnimation("default");

        iconAnimation = AnimationsLoader.getInstance().getAnimationSheetInstance("weapon_pickup");
        iconAnimation.setCurrentAnimation(wType.icon);
        icon = new Sprite(iconAnimation.getCurrentFrame());

        hitboxType = 2;

        stunAble = false;

        setTeam(1);
        setSolidForBullets(false);
        initShootingStuff(wType);
    }

    @Override
    public void innerAct(GBManager manager, float deltaTime) {
        super.innerAct(manager, deltaTime);

        // Uses the larger of a scaled raw delta and the game delta, so the icon keeps animating
        // when game time is slowed.
        iconAnimation.act(Math.max(manager.rawDeltatime * 0.4f, deltaTime));

        pickupProtection-=deltaTime;

        // Scale grows linearly while protection runs down, e.g. 15 frames left gives (20-15)/20 =
        // 0.25. Once protection expires, lockScale pins it at 1 for good.
        if(pickupProtection < 0){
            currentScale = 1f;
            lockScale = true;
        } else if(!lockScale) {
            currentScale = (20f - pickupProtection) / 20f;
        }

        if (!rogue) {
            float angle = manager.getCenterOfGameArea().sub(getCenter()).angleDeg();
            setRotation(angle - 90f);
        }

        // Only checks whether the player holds a weapon of this same type; position is not
        // considered.
        boolean wielderNearby = false;
        Player player = manager.findPlayer();
        if(player != null){
            if(player.getWeapon().type == wType){
                wielderNearby = true;
            }
        }

        // Frame-rate independent decay: with deltaTime 1 the speed is multiplied by 1/1.5, about
        // 0.67.
        rotationSpeed *= 1f / (deltaTime * 0.5f + 1f);
        rotationBonus += rotationSpeed * deltaTime;

        setScale(currentScale);

        if (isActive()) {
            weapon.actAlways(manager, this, lastHitDirection);
            weapon.actOnSurface(manager, null);
            if (shootingActivated > 0) {
                shootingActivated -= deltaTime;
                chargeDuration +=deltaTime;
                rotationSpeed += rotationPush*deltaTime;

                weapon.shoot(manager, this,lastHitDirection);

                // Releases the trigger when the charge runs out or the continuous fire hits
                // maxChargeDuration. The charge timer then restarts, so firing goes on while
                // shootingActivated stays positive.
                if (shootingActivated <= 0f || chargeDuration >= maxChargeDuration) {
                    chargeDuration = 0;
                    weapon.releaseTrigger(manager, this,lastHitDirection);
                    getAnimationSheet().rewindCurrentAnimation();
                }
                if(!wielderNearby || rogue){
                    getAnimationSheet().setCurrentAnimation("wobble");
                }
            } else {
                boolean wasWobbling = getAnimationSheet().getCurrentAnimationName().equals("wobble");

                if (wielderNearby && !rogue) {
                    getAnimationSheet().setCurrentAnimation("highlight",false);
                } else {
                    getAnimationSheet().setCurrentAnimation("default",wasWobbling);
                }
            }
        }
        WorldBounds bounds = manager.getWorldBounds();
        Vector2 center = getCenterReuse(tempCenter);

        if (rogue) {
            MapSurface closestSurface = closestSurface(manager);

            // Until a rogue pickup has moved more than radius + 8 away from the nearest surface,
            // adding deltaTime back cancels the countdown, so it cannot be taken yet. It then
            // halves its speed once.
            if (!fullySpawned) {
                pickupProtection += deltaTime;

                if (closestSurface.distFromSurface(center) > getRadius() + 8) {
                    fullySpawned = true;
                    setSpeed(getSpeed().scl(0.5f));
                }
                reflectBehaviour(manager);
            } else {
                // After spawning, each bounce adds 15 charge. This bypasses the absorbMax clamp
                // that bullet hits use.
                if (reflectBehaviour(manager)) {
                    SoundManager.play(SoundLibrary.WEAPON_PICKUP_BOUNCE);

                    shootingActivated += 15;
                    keepInside(manager);
                    Particles.spawnFloorDust(manager,getCenter(),closestSurface,"default");

                }
            }
        }

        // Pickups more than 64 units outside the world bounds are removed by dropping their health
        // below zero.
        if(center.x > bounds.getRightBorder()+ 64 || center.x < bounds.getLeftBorder() - 64 ||
                center.y > bounds.getTopBorder()+ 64|| center.y < bounds.getBottomBorder() - 64){
            setHealth(-1);
        }
    }

    @Override
    public void reflectMe(GBManager manager, Vector2 dir) {
        super.reflectMe(manager, dir);
        // A reflection also sets the aim, so the next shots follow the reflected direction.
        lastHitDirection.set(dir);
    }

    @Override
    public void interactWith(Entity other, Collision collision, GBManager manager) {
        super.interactWith(other, collision, manager);

        // The player can only take the weapon after protection has expired, and only by dashing
        // into it unless the pickup is rogue.
        if(isActive() && other instanceof Player && collision != null && pickupProtection < 0) {
            Player p = (Player) other;

            if(rogue || p.isDashing()){
                p.changeWeapon(manager,weapon);

                // A dispenser-owned pickup reports to its dispenser; a standalone one uses the
                // static single-pickup path.
                if(dispenser != null){
                    dispenser.weaponChosen(manager, this);
                } else {
                    WeaponDispenser.weaponChosenSingle(manager, this);
                }
                getAnimationSheet().setCurrentAnimation("default",true);
                chosen = true;
                setActive(false);
                SoundManager.play(SoundLibrary.WEAPON_PICKUP);
                Particles.spawnWeaponPickupParticles(manager,getCenter(),other.getSpeed());

                // Stores the taken type in the current save profile as the player's weapon.
                GBJamGame.gameSave.gameProfile.current.weapon = wType;
                StatsManager.global().trackEvent(Stat.WEAPON_PICKUP,wType);
            }
        }
        if(isActive() && other instanceof Bullet && collision != null && pickupProtection < 0) {
            Bullet b = (Bullet)other;
            // The pickup's own bullets pass through. Any other bullet is destroyed and adds
            // absorbValue to the charge. Aim follows the bullet's travel direction only when it is
            // not already firing, so a burst keeps one aim.
            if(b.getSource() != this) {
                if (shootingActivated <= 0) {
                    lastHitDirection.set(other.getSpeed()).nor();
                }
                // With the defaults, five hits of 5 fill the charge to the cap of 25.
                shootingActivated = MathUtils.clamp(shootingActivated + absorbValue, 0, absorbMax);

                other.setHealth(-1);
            }
        }
    }

    private boolean lockScale;
    private float currentScale = 1f;

    @Override
    public void innerRender(Batch batch) {
        // The icon is still drawn after pickup, while chosen is set, even though the pickup is no
        // longer active.
        if(isActive() || chosen) {
            icon.setRegion(iconAnimation.getCurrentFrame());
            // The icon turns opposite to the body at twice its rate, plus the accumulated spin.
            icon.setRotation(-getRotation() * 2f + rotationBonus);
            icon.setCenter(getX(), getY());
            icon.setScale(currentScale);
            icon.draw(batch);
        }

        super.innerRender(batch);
    }

    public void setDispenser(WeaponDispenser dispenser) {
        this.dispenser = dispenser;
    }

    @Override
    public Vector2 getAimDirection() {
        // Returns the live field, so the weapon always sees the latest hit direction.
        return lastHitDirection;
    }

    @Override
    public Vector2 getMuzzlePosition() {
        return getCenter();
    }

    public static WeaponPickup createPickup(WeaponType type){
        return new WeaponPickup(type, type.createWeaponInstance());
    }

    @Override
    public boolean isDamageAble() {
        return false;
    }

    /**
     * Unlike a pickup, dissolving also force-stops any firing the weapon has in progress.
     */
    public void dissolve(GBManager manager){
        getAnimationSheet().setCurrentAnimation("dissolve",true);
        setActive(false);
        weapon.absolutelyEndShooting(manager);
    }

    /**
     * Per-type overrides of the absorb cap, charge per bullet hit and longest continuous fire, in
     * frames.
     */
    private void initShootingStuff(WeaponType type){
        switch (type){
            case THUNDER:
                absorbMax = 50;
                absorbValue = 10;
                maxChargeDuration = 10*60;
                break;
            case GRENADE:
                absorbValue = 10;
                break;
            case CHARGE:
                absorbMax = 10;
                absorbValue = 4;
                break;
            case KATANA:
                absorbMax = 60;
                maxChargeDuration = 10;
                break;
        }
    }

    public String getName() {
        return wType.displayName;
    }

    public String getFlavor() {
        return wType.flavor;
    }

    public Weapon getWeapon() {
        return weapon;
    }

    public WeaponType getWeaponType() {
        return wType;
    }

    public void setRogue(boolean rogue) {
        this.rogue = rogue;
    }

    public void setPickupProtection(float pickupProtection) {
        this.pickupProtection = pickupProtection;
    }
}

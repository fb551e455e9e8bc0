/*
 * Base class for every weapon. It holds shared tuning values (strafe permission, maximum aim
 * angle, push-back and a limited ammo pool) and declares the abstract hooks each weapon must
 * answer: per-frame acting, acting on a surface, reticle updates, shooting, trigger release and
 * ending a shot. The ammo pool restricts firing only while game modifier 4 is active, and using or
 * reloading it sends a manager event. Static helpers register the shared mouse reticle and update
 * it, using a "norm" state while the player can shoot and an "invul" state otherwise.
 */
package com.aa.gbjam5.logic.object.weapon;

import com.aa.gbjam5.GBJamGame;
import com.aa.gbjam5.console.IMGUI;
import com.aa.gbjam5.dal.data.WeaponType;
import com.aa.gbjam5.logic.GBManager;
import com.aa.gbjam5.logic.message.Event;
import com.aa.gbjam5.logic.object.BaseThingy;
import com.aa.gbjam5.logic.object.Player;
import com.aa.tonigdx.dal.AnimationsLoader;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;

public abstract class Weapon {


    protected boolean canStrafe = true;
    protected float maxAim = 45;
    protected float pushBack = 0.5f;
    protected int maxLimitAmmo = 10;
    /**
     * Fields initialise in declaration order, so this starts at 10; a subclass that changes the
     * maximum should call setLimitedAmmo so both values move together.
     */
    protected int limitedAmmo = maxLimitAmmo;
    /**
     * Left null here; a subclass must assign it before drawReticle is called.
     */
    protected Reticle reticle;
    public WeaponType type;

    public Weapon(WeaponType type) {
        this.type = type;
    }


    protected boolean limitedAmmoAvailable() {
        // True whenever modifier 4 is off; with it on, true only while at least one round is left.
        return !GBJamGame.checkModifier(4) || (limitedAmmo > 0);
    }

    protected void useLimitedAmmo(GBManager manager, BaseThingy activator) {
        // Takes one round and sends AMMO_USE carrying the activator; whether a round is available
        // is tested separately by limitedAmmoAvailable.
        limitedAmmo -= 1;
        manager.sendEvent(Event.AMMO_USE, activator);
    }

    public void reloadLimitedAmmo(GBManager manager, Player activator) {
        // Refills to maxLimitAmmo and sends AMMO_RELOAD.
        limitedAmmo = maxLimitAmmo;
        manager.sendEvent(Event.AMMO_RELOAD, activator);
    }

    protected void setLimitedAmmo(int maxAmmo) {
        maxLimitAmmo = maxAmmo;
        this.limitedAmmo = maxAmmo;
    }

    public int getLimitedAmmoCount() {
        return limitedAmmo;
    }

    public int getMaxLimitedAmmo() {
        return maxLimitAmmo;
    }

    public float getMaxAim() {
        return maxAim;
    }

    public void onPlayerGettingDamaged(GBManager manager, Player player) {}

    public abstract void actAlways(GBManager manager, BaseThingy activator, Vector2 aim);

    public abstract void actOnSurface(GBManager manager, Player activator);

    public abstract void updatePlayerReticle(GBManager manager, Player player, Vector2 aim);

    public Vector2 getNeutralAimAngle(Vector2 aimTmp, Vector2 direction) {
        // Default neutral aim: copies direction into aimTmp and returns aimTmp itself.
        return aimTmp.set(direction);
    }

    public void drawReticle(Batch worldBatch, Player player, Vector2 aim) {
        reticle.render(worldBatch, player, aim);
    }

    public abstract boolean shoot(GBManager manager, BaseThingy activator, Vector2 aim);

    public abstract boolean releaseTrigger(GBManager manager, BaseThingy activator, Vector2 aim);

    public abstract void endShooting(GBManager manager);

    public void absolutelyEndShooting(GBManager manager) {

    }

    public boolean canStrafe() {
        return canStrafe;
    }

    public float getPushBack() {
        return pushBack;
    }

    public float getSpecialAnimationFastForward() {
        return 0;
    }

    public void registerGlobalReticle(GBManager world) {
        // Default registration installs the shared machine-gun reticle sets.
        Weapon.registerDefaultReticle(world);
    }

    public static void registerDefaultReticle(GBManager world) {
        MouseReticle mouseReticle = world.getMouseReticle();


        Animation<TextureRegion> machinegun = AnimationsLoader.getInstance().getAnimationSheetInstance("reticle").getAnimation("machinegun");
        // Frames 0, 1 and 2 of the "machinegun" animation are read, so it must have at least three
        // key frames.
        TextureRegion machineGunCorner1 = machinegun.getKeyFrames()[0];
        TextureRegion machineGunCorner2 = machinegun.getKeyFrames()[1];
        TextureRegion machineGunMax = machinegun.getKeyFrames()[2];


        // Each Data pairs a frame with two transforms. Within each group of four, each entry is
        // the previous one turned a quarter step: (0, 6, 45) becomes (6, 0, -45), so the offset
        // turns 90 degrees clockwise and the angle drops by 90.
        Array<MouseReticle.Data> normReticles = new Array<MouseReticle.Data>();
        // the max ones
        normReticles.add(new MouseReticle.Data(machineGunMax, new MouseReticle.Transform(0, 6, 45), new MouseReticle.Transform(4, 10, 90)));
        normReticles.add(new MouseReticle.Data(machineGunMax, new MouseReticle.Transform(6, 0, -45), new MouseReticle.Transform(10, -4, 0)));
        normReticles.add(new MouseReticle.Data(machineGunMax, new MouseReticle.Transform(0, -6, -135), new MouseReticle.Transform(-4, -10, -90)));
        normReticles.add(new MouseReticle.Data(machineGunMax, new MouseReticle.Transform(-6, 0, -225), new MouseReticle.Transform(-10, 4, -180)));

        // the normal ones
        normReticles.add(new MouseReticle.Data(machineGunCorner1, new MouseReticle.Transform(0, 5, 0), new MouseReticle.Transform(0, 10, 90)));
        normReticles.add(new MouseReticle.Data(machineGunCorner1, new MouseReticle.Transform(5, 0, -90), new MouseReticle.Transform(10, 0, 0)));
        normReticles.add(new MouseReticle.Data(machineGunCorner1, new MouseReticle.Transform(0, -5, -180), new MouseReticle.Transform(0, -10, -90)));
        normReticles.add(new MouseReticle.Data(machineGunCorner1, new MouseReticle.Transform(-5, 0, -270), new MouseReticle.Transform(-10, 0, -180)));

        // The state names registered here must match the strings chosen in
        // updateDefaultMouseReticle.
        mouseReticle.addDatas( "norm", normReticles);


        // Same four-corner layout as the normal corners, but using frame 1 and with no max-frame
        // entries.
        Array<MouseReticle.Data> invulReticles = new Array<MouseReticle.Data>();
        // the invul ones
        invulReticles.add(new MouseReticle.Data(machineGunCorner2, new MouseReticle.Transform(0, 5, 0), new MouseReticle.Transform(0, 10, 90)));
        invulReticles.add(new MouseReticle.Data(machineGunCorner2, new MouseReticle.Transform(5, 0, -90), new MouseReticle.Transform(10, 0, 0)));
        invulReticles.add(new MouseReticle.Data(machineGunCorner2, new MouseReticle.Transform(0, -5, -180), new MouseReticle.Transform(0, -10, -90)));
        invulReticles.add(new MouseReticle.Data(machineGunCorner2, new MouseReticle.Transform(-5, 0, -270), new MouseReticle.Transform(-10, 0, -180)));

        mouseReticle.addDatas( "invul", invulReticles);



    }

    public static void updateDefaultMouseReticle(GBManager world, Player player, float chargeLevel) {
        MouseReticle mouseReticle = world.getMouseReticle();
        String state;
        // Chooses "invul" whenever the player cannot shoot.
        if (player.canShoot()) {
            state = "norm";
        } else {
            state = "invul";
        }
        // Rotation grows by twice the frame delta on each call (a delta of 0.5 adds 1);
        // chargeLevel is passed through unchanged.
        mouseReticle.setState(mouseReticle.getRotation() + world.deltatime * 2, state, chargeLevel);
    }

    public void drawImgui() {
        // Lets the aim limit be tuned live between 0 and 90.
        maxAim = IMGUI.slider(maxAim, "maxAngle", 0, 90);
    }
}

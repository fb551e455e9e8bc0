/*
 * Lists the weapons, each with a numeric id and an icon key from which its translation keys are
 * built. createWeaponInstance turns a constant into a new Weapon object of the matching class.
 * getWeaponUnlockedAtSection maps a section number and a position within it to the weapon unlocked
 * there, or null. BALANCED_WEAPONS and isRelevant give two different subsets of the constants.
 */
package com.aa.gbjam5.dal.data;

import com.aa.gbjam5.logic.object.weapon.BoomerangGun;
import com.aa.gbjam5.logic.object.weapon.ChargeGun;
import com.aa.gbjam5.logic.object.weapon.DiscGun;
import com.aa.gbjam5.logic.object.weapon.ElectroShocker;
import com.aa.gbjam5.logic.object.weapon.FlameWhip;
import com.aa.gbjam5.logic.object.weapon.GrenadeLauncher;
import com.aa.gbjam5.logic.object.weapon.HelixGun;
import com.aa.gbjam5.logic.object.weapon.HomingGun;
import com.aa.gbjam5.logic.object.weapon.Katana;
import com.aa.gbjam5.logic.object.weapon.LaserGun;
import com.aa.gbjam5.logic.object.weapon.MachineGun;
import com.aa.gbjam5.logic.object.weapon.NoWeapon;
import com.aa.gbjam5.logic.object.weapon.PlasmaRifle;
import com.aa.gbjam5.logic.object.weapon.RiftZapper;
import com.aa.gbjam5.logic.object.weapon.Shotgun;
import com.aa.gbjam5.logic.object.weapon.SilvesterGun;
import com.aa.gbjam5.logic.object.weapon.Weapon;
import com.badlogic.gdx.Gdx;

public enum WeaponType {
    NONE(0, "no"),
    MACHINE(1, "machinegun"),
    SHOTGUN(2, "shotgun"),
    GRENADE(3, "grenadegun"),
    CHARGE(4, "chargegun"),
    HELIX(5, "helixgun"),
    ILLUMINATI(6, "illumigun"),
    KATANA(7, "katana"),
    BOOMERANG(8, "boomerang"),
    THUNDER(9, "thunder"),
    FLAME(10, "flame"),
    PONG(11, "puncher"),

    /**
     * KONAMI and PLASMA share the "lasergun" icon, so they also share the same name and flavor
     * translation keys.
     */
    KONAMI(12, "lasergun"),
    PLASMA(13, "lasergun"),
    DISC(14, "discgun"),
    SILVESTER(15, "firework"),

    ;
    /**
     * Leaves out NONE, PONG, KONAMI, PLASMA, DISC and SILVESTER.
     */
    public static final WeaponType[] BALANCED_WEAPONS = {MACHINE, SHOTGUN, GRENADE, CHARGE, HELIX, ILLUMINATI, KATANA, BOOMERANG, FLAME, THUNDER};
    public final int id;
    public final String displayName;
    public final String icon;
    public final String flavor;

    /**
     * Translation keys are built from the icon key, for example MACHINE gets
     * "weapon.machinegun.name" and "weapon.machinegun.flavor".
     */
    WeaponType(int id, String icon) {
        this.id = id;
        this.displayName = "weapon." + icon + ".name";
        this.icon = icon;
        this.flavor = "weapon." + icon + ".flavor";
    }

    /**
     * Each call builds a new object. Every current constant has its own case, so the default
     * branch only logs, and then falls through to a MachineGun, for a constant that has no case.
     */
    public Weapon createWeaponInstance() {
        switch (this) {
            case MACHINE:
                return new MachineGun();
            case SHOTGUN:
                return new Shotgun();
            case GRENADE:
                return new GrenadeLauncher();
            case PLASMA:
                return new PlasmaRifle();
            case CHARGE:
                return new ChargeGun();
            case KONAMI:
                return new LaserGun();
            case ILLUMINATI:
                return new HomingGun();
            case HELIX:
                return new HelixGun();
            case KATANA:
                return new Katana();
            case BOOMERANG:
                return new BoomerangGun();
            case THUNDER:
                return new RiftZapper();
            case SILVESTER:
                return new SilvesterGun();
            case PONG:
                return new ElectroShocker();
            case FLAME:
                return new FlameWhip();
            case DISC:
                return new DiscGun();
            case NONE:
                return new NoWeapon();
            default:
                Gdx.app.log("WEAPON", "Unknown weapon type: " + this);
        }
        return new MachineGun();
    }

    /**
     * Compares ids, so it covers NONE through KONAMI (ids 0 to 12); PLASMA (13), DISC (14) and
     * SILVESTER (15) return false.
     */
    public final boolean isRelevant() {
        return this.id <= 12;
    }

    /**
     * A weapon is returned only past a position threshold within its section. Most sections need
     * nrInSection above 1, while section 7 needs it above 2. For example, (7, 3) gives THUNDER,
     * (7, 2) gives null, and (2, 2) gives GRENADE. Sections outside 1 to 8 always give null.
     */
    public static WeaponType getWeaponUnlockedAtSection(int sectionNr, int nrInSection) {
        WeaponType weaponType = null;
        switch (sectionNr) {
            case 1:
                weaponType = ILLUMINATI;
                if (nrInSection > 1) return weaponType;
                break;
            case 2:
                weaponType = GRENADE;
                if (nrInSection > 1) return weaponType;
                break;
            case 3:
                weaponType = FLAME;
                if (nrInSection > 1) return weaponType;
                break;
            case 4:
                weaponType = HELIX;
                if (nrInSection > 1) return weaponType;
                break;
            case 5:
                weaponType = BOOMERANG;
                if (nrInSection > 1) return weaponType;
                break;
            case 6:
                weaponType = SHOTGUN;
                if (nrInSection > 1) return weaponType;
                break;
            case 7:
                weaponType = THUNDER;
                if (nrInSection > 2) return weaponType;
                break;
            case 8:
                weaponType = CHARGE;
                if (nrInSection > 1) return weaponType;
                break;
        }
        // Reached when the position is too low, or when the section is outside 1 to 8.
        return null;
    }
}

package com.aa.gbjam5.logic.object.pickup;

import com.aa.gbjam5.dal.SoundData;
import com.aa.gbjam5.dal.SoundLibrary;
import com.aa.gbjam5.logic.GBManager;
import com.aa.gbjam5.logic.map.MapSurface;
import com.aa.gbjam5.logic.object.BaseThingy;
import com.aa.gbjam5.logic.object.Player;
import com.aa.tonigdx.dal.audio.SoundManager;
import com.aa.tonigdx.logic.Entity;
import com.aa.tonigdx.maths.Collision;

/**
 * A collectible with no effect of its own: it falls, comes to rest on the ground and is gone
 * once the player touches it. Bosses wait for it to be collected.
 */
public class GenericPickup extends BaseThingy {

    private final SoundData collectSound;

    private GenericPickup(String sheet, SoundData collectSound) {
        super(1024, 4);
        updateFanta(sheet, 16, 4);
        this.collectSound = collectSound;
        // Alive from the start, so "not alive" means collected.
        setMaxHealthFull(1);
        setTeam(1);
        stunAble = false;
        canShowHealthbar = false;
        validTarget = false;
        setSolidForBullets(false);
        setContactDamage(0);
    }

    public static GenericPickup createBurger() {
        return new GenericPickup("burger", SoundLibrary.HEALTH_PICKUP);
    }

    public static GenericPickup createPhoenixFeather() {
        return new GenericPickup("phoenix_feather", SoundLibrary.WEAPON_PICKUP);
    }

    @Override
    protected void innerAct(GBManager gbManager, float deltaTime) {
        super.innerAct(gbManager, deltaTime);
        MapSurface surface = outsideSurface(gbManager);
        if (surface != null && !gbManager.nonSolidSurfaces.contains(surface, true)) {
            // Landed: rests on the surface.
            setSpeed(0, 0);
            setGx(0);
            setGy(0);
            surface.positionOnSurface(this, getRadius());
        }
    }

    @Override
    public void interactWith(Entity other, Collision collision, GBManager gbManager) {
        if (collision != null && other instanceof Player && isAlive()) {
            if (((Player) other).isDeadForGood()) return;
            SoundManager.play(collectSound);
            setHealth(-1f);
        }
    }

    @Override
    public boolean isDamageAble() {
        return false;
    }
}

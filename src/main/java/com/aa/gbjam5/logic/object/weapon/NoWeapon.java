/*
 * Every hook is a no-op except updatePlayerReticle, which still drives the default mouse reticle
 * with a percent of 0.
 */
package com.aa.gbjam5.logic.object.weapon;

import com.aa.gbjam5.dal.data.WeaponType;
import com.aa.gbjam5.logic.GBManager;
import com.aa.gbjam5.logic.object.BaseThingy;
import com.aa.gbjam5.logic.object.Player;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.Vector2;

/**
 * Empty hands: the player's weapon before any is picked up. It never shoots and draws no reticle
 * of its own.
 */
public class NoWeapon extends Weapon {

    public NoWeapon() {
        super(WeaponType.NONE);
    }

    @Override
    public void actAlways(GBManager manager, BaseThingy activator, Vector2 aim) {

    }

    @Override
    public void actOnSurface(GBManager manager, Player activator) {

    }

    @Override
    public void updatePlayerReticle(GBManager manager, Player player, Vector2 aim) {
        updateDefaultMouseReticle(manager, player, 0);
    }

    /**
     * The empty override draws nothing here, since this weapon sets up no Reticle of its own.
     */
    @Override
    public void drawReticle(Batch worldBatch, Player player, Vector2 aim) {

    }

    /**
     * Returning false reports that no shot was made, for any activator or aim.
     */
    @Override
    public boolean shoot(GBManager manager, BaseThingy activator, Vector2 aim) {
        return false;
    }

    @Override
    public boolean releaseTrigger(GBManager manager, BaseThingy activator, Vector2 aim) {
        return false;
    }

    @Override
    public void endShooting(GBManager manager) {

    }
}

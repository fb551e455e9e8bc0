package com.aa.gbjam5.logic.scenario;

import com.aa.gbjam5.dal.SoundLibrary;
import com.aa.gbjam5.logic.object.SurfaceWalker;

/**
 * The defeated CEO as a prop in the office ending. It stands on the floor and can be hit a few
 * times; the ending script watches its health and then takes over its movement and animation
 * (grabbing, falling into the wormhole). It never dies on its own: the script removes it.
 */
public class BusinessProp extends SurfaceWalker {

    public BusinessProp() {
        super(8, 0, false);
        updateFanta("business_prop", 32, 8);
        setZDepth(20);
        hurtSound = SoundLibrary.ENEMY_HIT;
        setTeam(2);
        setMaxHealthFull(10);
        setContactDamage(0);
        canShowHealthbar = false;
        stunAble = false;
        setFx(0.98f);
        setFy(0.98f);
    }

    @Override
    public boolean isDamageAble() {
        return super.isDamageAble() && getHealth() > 0;
    }

    @Override
    public boolean isAlive() {
        return true;
    }
}

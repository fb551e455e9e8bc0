package com.aa.gbjam5.logic.object.hazard;

import com.aa.gbjam5.dal.SoundLibrary;
import com.aa.gbjam5.logic.GBManager;
import com.aa.gbjam5.logic.map.MapSurface;
import com.aa.gbjam5.logic.object.BaseThingy;
import com.aa.tonigdx.dal.audio.SoundManager;

/**
 * Electric ball hazard. It bounces around the arena at a steady speed and hurts on contact. No
 * attack can destroy it; the fight that brought it sends it away at the end.
 */
public class BouncyBall extends BaseThingy {

    private final float speed = 1.3f;

    public BouncyBall() {
        super(8, 12);
        updateFanta("bouncy_ball", 16, 4);
        setZDepth(24);
        setTeam(2);
        setContactDamage(1);
        setMaxHealthFull(1);
        stunAble = false;
        validTarget = false;
        canShowHealthbar = false;
        spawnCategory = 2;
    }

    @Override
    public void onSpawn(GBManager gbManager) {
        super.onSpawn(gbManager);
        setSpeed(gbManager.gRand().randomVector().scl(speed));
    }

    @Override
    protected void innerAct(GBManager gbManager, float delta) {
        super.innerAct(gbManager, delta);
        MapSurface surface = outsideSurface(gbManager);
        if (surface != null) {
            reflectMe(gbManager, surface.getSurfaceNormal(getCenter()));
            keepInside(gbManager);
            SoundManager.play(SoundLibrary.ELECTRO_HAZARD_BALL_BOUNCE);
        }
        if (!getSpeed().isZero()) {
            setSpeed(getSpeed().setLength(speed));
        }
    }

    @Override
    public boolean isDamageAble() {
        return false;
    }
}

package com.aa.gbjam5.logic.object.attack;

import com.aa.gbjam5.logic.GBManager;
import com.aa.gbjam5.logic.Particles;
import com.aa.gbjam5.logic.object.BaseThingy;
import com.badlogic.gdx.math.Vector2;

/**
 * An electric charge crawling along the surface; touching it hurts. direction is signed and scales
 * the speed (1 is the normal pace). It sheds sparks as it goes.
 */
public class ElectroWave extends Shockwave {

    private static final float BASE_SPEED = 2f;
    private final Vector2 tempCenter = new Vector2();

    public ElectroWave(BaseThingy by, BaseThingy soulbound, float direction) {
        super(by, soulbound, BASE_SPEED * direction, 24f, 6f, "electric_zap", 16, 4);
        setCenter(by.getCenter());
        setContactDamage(1);
    }

    @Override
    public void spawnTrail(GBManager manager) {
        Particles.spawnSimpleAnimatedParticle(manager, getCenterReuse(tempCenter), "electric_zap", "muzzle", getRotation());
    }
}

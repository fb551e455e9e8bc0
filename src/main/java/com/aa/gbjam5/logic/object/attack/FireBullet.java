package com.aa.gbjam5.logic.object.attack;

import com.aa.gbjam5.dal.SoundLibrary;
import com.aa.gbjam5.gl.particle.CustomPool;
import com.aa.gbjam5.logic.GBManager;
import com.aa.gbjam5.logic.map.MapSurface;
import com.aa.gbjam5.logic.object.BaseThingy;
import com.aa.gbjam5.logic.object.SurfaceWalker;
import com.aa.tonigdx.dal.audio.SoundManager;
import com.badlogic.gdx.math.Vector2;

/**
 * A burning blob of fire. Thrown, it flies (with whatever gravity it is given) until it hits a
 * surface, where it settles and keeps burning for the rest of its duration.
 */
public class FireBullet extends Melee {

    private boolean landed;

    public FireBullet(BaseThingy source, float duration) {
        super(source, "fire", duration, 8, 1);
        // Thrown fire keeps its speed; Melee's friction would stop it mid-air.
        setFx(1f);
        setFy(1f);
        setZDepth(21);
    }

    /**
     * Fire burning right away at the position, turned to the nearest surface.
     */
    public static FireBullet spawnFire(GBManager manager, BaseThingy source, Vector2 position, float duration) {
        return spawnFire(manager, source, position, duration, null);
    }

    public static FireBullet spawnFire(GBManager manager, BaseThingy source, Vector2 position, float duration, BaseThingy soulbound) {
        FireBullet fire = new FireBullet(source, duration);
        fire.landed = true;
        fire.setSoulbound(soulbound);
        fire.setCenter(position);
        fire.setSpeed(0, 0);
        MapSurface surface = fire.closestSurface(manager);
        if (surface != null) {
            fire.alignRotationToSurface(surface);
        }
        manager.spawnEntity(fire);
        fire.spawnFireParticles(manager);
        return fire;
    }

    @Override
    public void innerAct(GBManager manager, float deltaTime) {
        super.innerAct(manager, deltaTime);
        if (!landed && isAlive()) {
            if (getCenter().len() > 160) {
                setHealth(-1);
                return;
            }
            MapSurface surface = outsideSurface(manager);
            if (surface != null) {
                land(manager, surface);
            }
        }
    }

    private void land(GBManager manager, MapSurface surface) {
        landed = true;
        setSpeed(0, 0);
        setGravityZero();
        SurfaceWalker.alignToSurface(this, surface);
        alignRotationToSurface(surface);
        spawnFireParticles(manager);
        SoundManager.play(SoundLibrary.FIRE_BURN);
    }

    @Override
    public void die(GBManager manager) {
        super.die(manager);
        CustomPool.PooledEffect smoke = smokePool.obtain();
        smoke.setPosition(getX(), getY());
        smoke.setAngleOfEmitters(getRotation());
        smoke.start();
        manager.addParticleEffect(smoke);
    }
}

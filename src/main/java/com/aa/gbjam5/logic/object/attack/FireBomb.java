/*
 * Flies the bomb, facing its motion, until it passes radius 160 or crosses a surface. On a surface
 * it bursts: landed fire at the impact point, two fire waves of opposite speed, an optional pooled
 * particle effect, a sound and a screen shake near the player. A single static pool is shared by
 * all bombs. initParticleEffects fills it, and a burst before that only skips the particle effect.
 * Whichever way the bomb ends, die adds fire particles along its speed.
 */
package com.aa.gbjam5.logic.object.attack;

import com.aa.gbjam5.dal.SoundLibrary;
import com.aa.gbjam5.gl.particle.CustomParticleEffect;
import com.aa.gbjam5.gl.particle.CustomPool;
import com.aa.gbjam5.logic.GBManager;
import com.aa.gbjam5.logic.Particles;
import com.aa.gbjam5.logic.map.MapSurface;
import com.aa.gbjam5.logic.object.BaseThingy;
import com.aa.tonigdx.dal.TextureManager;
import com.aa.tonigdx.dal.audio.SoundManager;
import com.aa.tonigdx.logic.Entity;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Vector2;

/**
 * A lobbed bomb of fire. When it hits a surface it bursts: fire keeps burning where it landed and
 * two fire waves run off along the surface in both directions.
 */
public class FireBomb extends BaseThingy implements Projectile {

    /**
     * Shared by every bomb and null until initParticleEffects runs.
     */
    private static CustomPool burstPool;
    private static final float WAVE_SPEED = 2f;
    private static final float WAVE_DURATION = 20f;
    private final BaseThingy owner;
    /**
     * How long the fire left at the impact burns; passed unchanged to FireBullet.spawnFire.
     */
    private final float fireDuration;
    private final Vector2 tempCenter = new Vector2();

    public FireBomb(BaseThingy owner, float fireDuration) {
        super(0, 4);
        this.owner = owner;
        this.fireDuration = fireDuration;
        updateFanta("fire", 16, 4);
        setZDepth(22);
        setTeam(owner.getTeam());
        setDimensionOfBeing(owner.getDimensionOfBeing());
        setContactDamage(1);
        setSolidForBullets(false);
        stunAble = false;
        validTarget = false;
        canShowHealthbar = false;
        canShowDamageNumbers = false;
    }

    /**
     * Must run once at start-up, before any fire bomb bursts.
     */
    public static void initParticleEffects() {
        CustomParticleEffect burst = new CustomParticleEffect();
        // Reads the first loaded texture atlas, so the atlases must be loaded before this runs.
        burst.load(Gdx.files.internal("gfx/particlefx/fire.txt"),
                TextureManager.getInstance().getTextureAtlases().get(0), "objects/");
        burstPool = new CustomPool(burst, 2, 8);
    }

    /**
     * A fire wave starting at the position, running along the nearest surface at speed (its sign
     * is the direction).
     */
    public static FireWave spawnFireWave(GBManager manager, BaseThingy owner, Vector2 position, BaseThingy soulbound, float speed, float duration) {
        // The FireWave constructor centers the wave on the owner, so setCenter must come after it
        // to move the wave to the given position.
        FireWave wave = new FireWave(owner, soulbound, speed, duration);
        wave.setCenter(position);
        manager.spawnEntity(wave);
        return wave;
    }

    @Override
    protected void innerAct(GBManager manager, float deltaTime) {
        super.innerAct(manager, deltaTime);
        rotateToDirectionMoving(90);
        if (getCenter().len() > 160) {
            setHealth(-1);
            return;
        }
        // A bomb past radius 160 has already returned above, so it never bursts.
        MapSurface surface = outsideSurface(manager);
        if (surface != null) {
            burst(manager, surface);
        }
    }

    private void burst(GBManager manager, MapSurface surface) {
        // The kill comes first; everything below still runs on this tick, and die follows later.
        setHealth(-1);
        Vector2 impact = surface.positionOnSurface(getCenterReuse(tempCenter), 0);
        FireBullet.spawnFire(manager, owner, impact, fireDuration, getSoulbound());
        // Opposite signs send two equal waves, speed 2 and duration 20, both ways along the
        // surface from the same point.
        spawnFireWave(manager, owner, impact, getSoulbound(), WAVE_SPEED, WAVE_DURATION);
        spawnFireWave(manager, owner, impact, getSoulbound(), -WAVE_SPEED, WAVE_DURATION);
        // Without a pool the fire, waves, sound and shake still happen, only the burst particles
        // are missing.
        if (burstPool != null) {
            CustomPool.PooledEffect effect = burstPool.obtain();
            effect.setPosition(impact.x, impact.y);
            // The emitter angle is the surface normal's angle minus 90: a normal pointing up (90°)
            // gives 0°.
            effect.setAngleOfEmitters(surface.getSurfaceNormal(impact).angleDeg() - 90);
            effect.start();
            manager.addParticleEffect(effect);
        }
        SoundManager.play(SoundLibrary.FIRE_BURN);
        shakeScreenIfNearPlayer(manager, impact, 3, 20);
    }

    @Override
    public void die(GBManager manager) {
        super.die(manager);
        // Uses the speed at death, so after a burst the particles follow the direction the bomb
        // was flying.
        Particles.spawnFireParticles(manager, getCenterReuse(tempCenter), getSpeed());
    }

    @Override
    public boolean isDamageAble() {
        return false;
    }

    @Override
    public Entity getSource() {
        return owner;
    }
}

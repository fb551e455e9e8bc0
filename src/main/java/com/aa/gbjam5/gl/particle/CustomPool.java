/*
 * Each new pooled effect is a copy of the one template effect. obtain resets the effect to play
 * from the start. free resets the effect without restarting it and restores tints, so a tint set
 * by one user never reaches the next. PooledEffect.free hands the effect back to the pool that
 * created it.
 */
package com.aa.gbjam5.gl.particle;

import com.badlogic.gdx.utils.Pool;

/**
 * Pool of copies of one particle effect, the CustomParticleEffect counterpart of libGDX's
 * ParticleEffectPool. Obtained effects start from the beginning; free them when complete.
 */
public class CustomPool extends Pool<CustomPool.PooledEffect> {
    private final CustomParticleEffect effect;

    public CustomPool(CustomParticleEffect effect, int initialCapacity, int max) {
        super(initialCapacity, max);
        this.effect = effect;
    }

    @Override
    protected PooledEffect newObject() {
        // Started once at creation; later uses rely on reset in obtain.
        PooledEffect pooledEffect = new PooledEffect(effect);
        pooledEffect.start();
        return pooledEffect;
    }

    @Override
    public void free(PooledEffect pooledEffect) {
        super.free(pooledEffect);
        pooledEffect.reset(false);
        // Restoring here means every obtained effect starts with its loaded colours.
        pooledEffect.restoreTints();
    }

    @Override
    public PooledEffect obtain() {
        PooledEffect pooledEffect = super.obtain();
        pooledEffect.reset();
        return pooledEffect;
    }

    public class PooledEffect extends CustomParticleEffect {
        PooledEffect(CustomParticleEffect effect) {
            super(effect);
        }

        public void free() {
            CustomPool.this.free(this);
        }
    }
}

package com.aa.tonigdx.logic.particle;

import com.aa.gbjam5.gl.particle.ParticleContainer;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.utils.Array;

/**
 * Holds particles, advances them and drops the finished ones.
 */
public interface ParticleManager extends ParticleContainer {
    @Override
    void addParticle(Particle particle);

    void addAllParticles(Array<Particle> particles);

    void act(float delta);

    void render(Batch batch);

    /**
     * Frees and drops all particles.
     */
    void clear();
}

package com.aa.gbjam5.gl.particle;

import com.aa.tonigdx.logic.particle.Particle;

/**
 * Anything new particles can be handed to.
 */
public interface ParticleContainer {
    void addParticle(Particle particle);
}

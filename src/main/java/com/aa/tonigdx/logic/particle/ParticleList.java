package com.aa.tonigdx.logic.particle;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.utils.Array;

import java.util.Iterator;

/**
 * A plain list of particles, drawn in the order they were added.
 */
public class ParticleList implements ParticleManager, Iterable<Particle> {
    /**
     * Most particles a limited list keeps; adding more drops the oldest.
     */
    public static final int PARTICLE_LIMIT = 2048;

    private final Array<Particle> particles = new Array<>();
    private final boolean limited;

    public ParticleList() {
        this(false);
    }

    /**
     * @param limited true keeps at most {@link #PARTICLE_LIMIT} particles, so a flood of effects
     *                cannot slow the game down
     */
    public ParticleList(boolean limited) {
        this.limited = limited;
    }

    @Override
    public void addParticle(Particle particle) {
        particles.add(particle);
        if (limited && particles.size > PARTICLE_LIMIT) {
            particles.removeIndex(0).free();
        }
    }

    @Override
    public void addAllParticles(Array<Particle> newParticles) {
        for (int i = 0; i < newParticles.size; i++) {
            addParticle(newParticles.get(i));
        }
    }

    @Override
    public void act(float delta) {
        // Backwards, so removing the current particle does not skip another. A particle is removed
        // before free() runs, so listeners of free() may look for it in this list safely.
        for (int i = particles.size - 1; i >= 0; i--) {
            if (i >= particles.size) {
                continue;
            }
            Particle particle = particles.get(i);
            particle.act(delta);
            if (!particle.isActive()) {
                int index = i < particles.size && particles.get(i) == particle ? i : particles.indexOf(particle, true);
                if (index >= 0) {
                    particles.removeIndex(index);
                    particle.free();
                }
            }
        }
    }

    @Override
    public void render(Batch batch) {
        for (int i = 0; i < particles.size; i++) {
            particles.get(i).render(batch);
        }
    }

    @Override
    public void clear() {
        Array<Particle> dropped = new Array<>(particles);
        particles.clear();
        for (int i = 0; i < dropped.size; i++) {
            dropped.get(i).free();
        }
    }

    /**
     * @return the live list of particles
     */
    public Array<Particle> getParticles() {
        return particles;
    }

    @Override
    public Iterator<Particle> iterator() {
        return new Array.ArrayIterator<>(particles);
    }
}

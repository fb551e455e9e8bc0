package com.aa.tonigdx.logic.particle;

import com.badlogic.gdx.graphics.g2d.Batch;

/**
 * A short-lived visual effect owned by a {@link ParticleManager}.
 */
public interface Particle {
    void act(float delta);

    void render(Batch batch);

    /**
     * @return false once the particle is done; its manager then frees and drops it
     */
    boolean isActive();

    /**
     * Called once when the particle is dropped, e.g. to return it to its pool.
     */
    void free();

    /**
     * @param clipping true skips drawing the particle when it is far outside the stage
     */
    void setClipping(boolean clipping);
}

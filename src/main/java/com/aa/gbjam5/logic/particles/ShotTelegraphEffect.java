/*
 * Builds the point to converge on from the tracked centre plus the offset, then leaves the
 * particles to Particles.spawnRadialCharge, passing the tracked thing along with count, speed and
 * time.
 */
package com.aa.gbjam5.logic.particles;

import com.aa.gbjam5.gl.particle.ParticleContainer;
import com.aa.gbjam5.logic.GBManager;
import com.aa.gbjam5.logic.Particles;
import com.aa.gbjam5.logic.object.BaseThingy;
import com.badlogic.gdx.math.Vector2;

/**
 * Charge particles that fly together at the tracked thing (plus offset) in the given time, to
 * show where a shot will come from.
 */
public class ShotTelegraphEffect {

    public BaseThingy tracking;
    public String animationName = "eye_charge_particle";
    public final Vector2 offset = new Vector2();

    private final int count;
    private final float speed;
    private final float time;
    private final Vector2 position = new Vector2();

    public ShotTelegraphEffect(BaseThingy tracking, int count, float speed, float time) {
        this.tracking = tracking;
        this.count = count;
        this.speed = speed;
        this.time = time;
    }

    public void spawnParticles(GBManager manager) {
        // The manager itself serves as the particle container.
        spawnParticles(manager, manager);
    }

    public void spawnParticles(GBManager manager, ParticleContainer target) {
        // Cleared on each call, so without a tracked thing the point is just the offset from the
        // origin.
        position.setZero();
        if (tracking != null) {
            tracking.getCenterReuse(position);
        }
        position.add(offset);
        Particles.spawnRadialCharge(target, animationName, position, count, speed, time, tracking);
    }
}

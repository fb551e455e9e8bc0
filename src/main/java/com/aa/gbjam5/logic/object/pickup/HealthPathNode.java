package com.aa.gbjam5.logic.object.pickup;

import com.badlogic.gdx.math.Vector2;

/**
 * One leg of a health imp's flight: from position, fly with velocity for time ticks. The vectors
 * are kept, not copied, so later changes to them reach the node.
 */
public class HealthPathNode {
    public Vector2 position;
    public Vector2 velocity;
    public float time;
    public boolean resetRotation;

    public HealthPathNode(Vector2 position, Vector2 velocity, float time) {
        this.position = position;
        this.velocity = velocity;
        this.time = time;
    }

    public HealthPathNode enableRotationReset() {
        resetRotation = true;
        return this;
    }
}

package com.aa.tonigdx.maths;

import com.aa.tonigdx.logic.Entity;
import com.badlogic.gdx.math.Vector2;

/**
 * The overlap of two entities' hitboxes, as the shortest push that separates them.
 */
public class Collision {
    private final Entity first;
    private final Entity second;
    private final Vector2 displacementOfFirst = new Vector2();

    /**
     * @param displacementOfFirst moves first out of second; second would move by its negative
     */
    public Collision(Entity first, Entity second, Vector2 displacementOfFirst) {
        this.first = first;
        this.second = second;
        this.displacementOfFirst.set(displacementOfFirst);
    }

    /**
     * @return a new vector that moves entity out of the other entity of this collision
     */
    public Vector2 getDisplacementRelativeTo(Entity entity) {
        if (entity == second && entity != first) {
            return new Vector2(displacementOfFirst).scl(-1);
        }
        return new Vector2(displacementOfFirst);
    }
}

package com.aa.gbjam5.logic.object;

/**
 * How a thingy treats something that touches it: bounce it off (reflect), let the hit through
 * (interact), or neither.
 */
public enum CollisionType {
    NORMAL(false, true),
    REFLECTED(true, false),
    IGNORED(false, false);

    public final boolean reflect;
    public final boolean interact;

    CollisionType(boolean reflect, boolean interact) {
        this.reflect = reflect;
        this.interact = interact;
    }
}

/*
 * The null shield: every action is a no-op. It reports no armor and no restore, and leaves
 * reflections as NORMAL, so every touch, hit and stun reaches the owner unchanged.
 */
package com.aa.gbjam5.logic.object.shield;

import com.aa.gbjam5.logic.GBManager;
import com.aa.gbjam5.logic.object.BaseThingy;
import com.aa.gbjam5.logic.object.CollisionType;
import com.aa.tonigdx.logic.Entity;
import com.aa.tonigdx.maths.Collision;
import com.badlogic.gdx.graphics.g2d.Batch;

/**
 * No shield at all. Every thingy starts with the shared NOOP.
 */
public class NoShield extends Shield {

    /**
     * Holds no fields, so one instance can be shared by every thingy.
     */
    public static final NoShield NOOP = new NoShield();

    /**
     * Protected, so outside the package and its subclasses NOOP is the way to get one.
     */
    protected NoShield() {
    }

    @Override
    public void handleInteraction(Entity other, Collision collision, GBManager manager) {
    }

    @Override
    public void act(GBManager manager, float deltaTime) {
    }

    @Override
    public void allowRestore(GBManager manager) {
    }

    @Override
    public boolean canRestore(GBManager manager) {
        return false;
    }

    @Override
    public float minReflectionSpeed() {
        // Still reports a minimum bounce speed of 3, even though there is no armor for anything to
        // bounce off.
        return 3f;
    }

    @Override
    public void destroy(GBManager manager, BaseThingy other) {
    }

    @Override
    public CollisionType handleReflection(GBManager manager, BaseThingy other) {
        // NORMAL leaves the collision to the owner's usual handling.
        return CollisionType.NORMAL;
    }

    @Override
    public boolean onBulletReflect(BaseThingy other) {
        return false;
    }

    @Override
    public void changeOwner(BaseThingy newOwner) {
    }

    @Override
    public void takeDamage(GBManager manager, BaseThingy other, float damage) {
    }

    @Override
    public void handleStunning(GBManager manager, BaseThingy other, BaseThingy attack) {
    }

    @Override
    public void draw(Batch batch) {
    }

    @Override
    public boolean isArmor() {
        // With no armor, damage goes to the owner rather than to takeDamage.
        return false;
    }
}

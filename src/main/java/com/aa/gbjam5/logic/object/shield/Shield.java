package com.aa.gbjam5.logic.object.shield;

import com.aa.gbjam5.logic.GBManager;
import com.aa.gbjam5.logic.object.BaseThingy;
import com.aa.gbjam5.logic.object.CollisionType;
import com.aa.tonigdx.logic.Entity;
import com.aa.tonigdx.maths.Collision;
import com.badlogic.gdx.graphics.g2d.Batch;

/**
 * Protection a thingy carries. The thingy passes every touch, hit, reflection and stun through
 * it. While isArmor holds, the thingy takes no damage itself: hits go to takeDamage instead.
 */
public abstract class Shield {

    public abstract void handleInteraction(Entity other, Collision collision, GBManager manager);

    public abstract void act(GBManager manager, float deltaTime);

    /**
     * Brings the armor back if canRestore allows it.
     */
    public abstract void allowRestore(GBManager manager);

    public abstract boolean canRestore(GBManager manager);

    /**
     * Bullets bouncing off the armored owner leave at least this fast.
     */
    public abstract float minReflectionSpeed();

    public abstract void destroy(GBManager manager, BaseThingy other);

    public abstract CollisionType handleReflection(GBManager manager, BaseThingy other);

    /**
     * Returns true when the shield dealt with the reflection itself.
     */
    public abstract boolean onBulletReflect(BaseThingy other);

    public abstract void changeOwner(BaseThingy newOwner);

    public abstract void takeDamage(GBManager manager, BaseThingy other, float damage);

    public abstract void handleStunning(GBManager manager, BaseThingy other, BaseThingy attack);

    public abstract void draw(Batch batch);

    public abstract boolean isArmor();
}

/*
 * Spawns a fixed row of damaging tentacle parts when it is added to the game, then each tick
 * places them along a ray from the origin at baseAngle. Their distance is scaled by a grow factor
 * that ramps from 0 to 1 over GROW_TIME ticks. The tentacle itself has a zero-size hitbox and
 * takes no damage, and killing it kills every part it spawned.
 */
package com.aa.gbjam5.logic.object.boss;

import com.aa.gbjam5.logic.GBManager;
import com.aa.gbjam5.logic.object.BaseThingy;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;

/**
 * A big muscle tentacle growing from the middle of the arena outwards at baseAngle. It is made of
 * solid tentacle parts, part 0 nearest the middle, which follow baseAngle as it turns. The parts
 * die with it.
 */
public class LargeTentacle extends BaseThingy {

    private static final int PART_COUNT = 6;
    private static final float FIRST_PART_DISTANCE = 10f;
    private static final float PART_DISTANCE = 18f;
    private static final float GROW_TIME = 40f;

    /**
     * The direction the tentacle points, in degrees.
     */
    public float baseAngle;
    private final Array<FinalBoss.BigAssTentaclePart> parts = new Array<>(PART_COUNT);
    private float grown;
    private final Vector2 forward = new Vector2();
    private final Vector2 normal = new Vector2();

    public LargeTentacle() {
        super(0, 0);
        updateFanta("placeholder", 0, 0);
        setZeroSizeHitBox();
        setSolidForBullets(false);
        stunAble = false;
        validTarget = false;
        canShowHealthbar = false;
        canShowDamageNumbers = false;
    }

    @Override
    public void onSpawn(GBManager manager) {
        super.onSpawn(manager);
        // The direction vectors are set before the parts are built because each part is
        // constructed with them.
        forward.set(1, 0).rotateDeg(baseAngle);
        normal.set(forward).rotate90(1);
        for (int i = 0; i < PART_COUNT; i++) {
            FinalBoss.BigAssTentaclePart part = new FinalBoss.BigAssTentaclePart(forward, normal);
            part.setContactDamage(1);
            parts.add(part);
            manager.spawnEntity(part);
        }
        // Placed right away so every part has a position on its first tick; with grown still 0,
        // every part starts at the origin.
        placeParts();
    }

    @Override
    protected void innerAct(GBManager manager, float deltaTime) {
        super.innerAct(manager, deltaTime);
        grown = Math.min(1f, grown + deltaTime / GROW_TIME);
        placeParts();
    }

    private void placeParts() {
        // Recomputed every tick, so a change to baseAngle after spawn turns all the parts.
        forward.set(1, 0).rotateDeg(baseAngle);
        normal.set(forward).rotate90(1);
        for (int i = 0; i < parts.size; i++) {
            FinalBoss.BigAssTentaclePart part = parts.get(i);
            // Part i sits (10 + 18·i)·grown from the origin. Fully grown, part 5 is at 100; after
            // 20 ticks grown is 0.5, so the same part is at 50.
            float distance = (FIRST_PART_DISTANCE + i * PART_DISTANCE) * grown;
            part.setCenter(forward.x * distance, forward.y * distance);
            // Each part is turned to face the normal, square to the tentacle's direction.
            part.setRotation(normal.angleDeg());
        }
    }

    public Array<FinalBoss.BigAssTentaclePart> getParts() {
        return parts;
    }

    @Override
    public void die(GBManager manager) {
        super.die(manager);
        for (FinalBoss.BigAssTentaclePart part : parts) {
            manager.killEntity(part, true);
        }
    }

    @Override
    public boolean isDamageAble() {
        return false;
    }
}

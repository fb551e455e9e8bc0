/*
 * Each child's orbit radius is 18 plus 0.2 per child, so the ring widens as children join. act
 * adds flockRotateSpeed times deltatime to the ring's rotation every call. Children join with
 * acceptAsChild and leave with mournForChild; a removal re-spaces the rest, because slots come
 * from array indices.
 */
package com.aa.gbjam5.logic.object.boss;

import com.aa.gbjam5.logic.GBManager;
import com.aa.gbjam5.logic.object.BaseThingy;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;

/**
 * Helper that places children in a circle around a parent,
 * based on each child's position in the array and the number of children.
 */
public class Encircle {

    private BaseThingy parent;
    private Array<BaseThingy> birdies;

    public Encircle(BaseThingy parent) {
        this.parent = parent;
        this.birdies = new Array<>();
    }

    /**
     * The instance initializer runs before this body, so these arguments replace the defaults;
     * flockGrowRadius stays 0.2.
     */
    public Encircle(BaseThingy parent, float flockRadius, float flockRotateSpeed, float flockRotation) {
        this.parent = parent;
        this.birdies = new Array<>();

        this.flockRadius = flockRadius;
        this.flockRotateSpeed = flockRotateSpeed;
        this.flockRotation = flockRotation;
    }

    private Vector2 tempPlace;
    private Vector2 tempOffset;
    private float flockRadius;
    private float flockGrowRadius;
    private float flockRotateSpeed;
    private float flockRotation;

    {
        // Defaults shared by both constructors.
        tempPlace = new Vector2();
        tempOffset = new Vector2();

        flockRadius = 18;
        flockGrowRadius = 0.2f;
        flockRotateSpeed = 1;
        flockRotation = 0;
    }

    public void act(GBManager man) {
        flockRotation += flockRotateSpeed * man.deltatime;
    }

    public void acceptAsChild(BaseThingy child) {
        birdies.add(child);
    }

    public void mournForChild(BaseThingy child) {
        // Removes by identity; children after it move down one index and their slots shift.
        birdies.removeValue(child, true);
    }

    public Vector2 getMyPlace(BaseThingy child) {
        // Example: four children, rotation 0. The radius is 18 + 0.8 = 18.8. Index 1 sits at 90°,
        // so (0, 18.8) rotates to (-18.8, 0) from the parent center. The returned vector is
        // tempPlace, which the next call overwrites.
        return parent.getCenterReuse(tempPlace)
                .add(tempOffset.set(0, flockRadius + (flockGrowRadius * birdies.size))
                .rotateDeg(flockRotation + (360.0f / birdies.size) * birdies.indexOf(child, true)));
    }

    public Vector2 getOffset(BaseThingy child) {
        // The same offset without the parent center; it returns the shared tempOffset.
        return tempOffset.set(0, flockRadius + (flockGrowRadius * birdies.size))
                .rotateDeg(flockRotation + (360.0f / birdies.size) * birdies.indexOf(child, true));
    }

    public BaseThingy castToBaseThingy() {
        return parent;
    }

    public Array<BaseThingy> getChildren() {
        return birdies;
    }

    public void clear() {
        this.birdies.clear();
    }

    public void setFlockRadius(float flockRadius) {
        this.flockRadius = flockRadius;
    }

    public void setFlockRotateSpeed(float flockRotateSpeed) {
        this.flockRotateSpeed = flockRotateSpeed;
    }

    public void setFlockRotation(float flockRotation) {
        this.flockRotation = flockRotation;
    }

    public float getFlockRotation() {
        return flockRotation;
    }
}

/*
 * Lets the tween engine animate an Entity while tweens work with the hitbox centre and the entity
 * stores its lower left corner. Reads add half the bounding-box size to the stored corner, and
 * writes subtract it. getValues returns how many values it filled, and setValues reads that many
 * back for the same type.
 */
package com.aa.tonigdx.logic.tween;

import aurelienribon.tweenengine.TweenAccessor;
import com.aa.tonigdx.logic.Entity;

/**
 * Tweens entities. Positions are those of the hitbox centre.
 */
public class EntityAccessor implements TweenAccessor<Entity> {
    /**
     * Tween type ids; an id must have a case in both switches below, otherwise it throws.
     */
    public static final int CENTER_X = 1;
    public static final int CENTER_Y = 2;
    public static final int CENTER_XY = 3;
    public static final int ROTATION = 4;
    public static final int IMAGE_SIZE = 5;
    public static final int SCALE = 6;

    @Override
    public int getValues(Entity target, int tweenType, float[] returnValues) {
        switch (tweenType) {
            case CENTER_X:
                // With x=10 and a bounding box 20 wide, the centre is 20.
                returnValues[0] = target.getX() + target.getBBWidth() / 2f;
                return 1;
            case CENTER_Y:
                returnValues[0] = target.getY() + target.getBBHeight() / 2f;
                return 1;
            case CENTER_XY:
                returnValues[0] = target.getX() + target.getBBWidth() / 2f;
                returnValues[1] = target.getY() + target.getBBHeight() / 2f;
                return 2;
            case ROTATION:
                returnValues[0] = target.getRotation();
                return 1;
            case IMAGE_SIZE:
                // Width and height are tweened together as a pair and written back through
                // setImgWH.
                returnValues[0] = target.getImgW();
                returnValues[1] = target.getImgH();
                return 2;
            case SCALE:
                returnValues[0] = target.getScale();
                return 1;
            default:
                throw new IllegalArgumentException("Unknown tween type " + tweenType);
        }
    }

    @Override
    public void setValues(Entity target, int tweenType, float[] newValues) {
        switch (tweenType) {
            case CENTER_X:
                // Subtracts half the width so the centre lands on the value: a centre of 20 with
                // width 20 sets x to 10.
                target.setX(newValues[0] - target.getBBWidth() / 2f);
                break;
            case CENTER_Y:
                target.setY(newValues[0] - target.getBBHeight() / 2f);
                break;
            case CENTER_XY:
                // The centre values go to setCenter unchanged, with no half-size subtracted here.
                target.setCenter(newValues[0], newValues[1]);
                break;
            case ROTATION:
                target.setRotation(newValues[0]);
                break;
            case IMAGE_SIZE:
                target.setImgWH(newValues[0], newValues[1]);
                break;
            case SCALE:
                target.setScale(newValues[0]);
                break;
            default:
                // An unknown id throws here instead of leaving the entity silently unchanged.
                throw new IllegalArgumentException("Unknown tween type " + tweenType);
        }
    }
}

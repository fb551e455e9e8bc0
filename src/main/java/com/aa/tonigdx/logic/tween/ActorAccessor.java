/*
 * Lets the tween engine animate a scene2d actor: getValues copies the current values for a tween
 * type into the engine's array and returns how many it wrote, and setValues writes the
 * interpolated values back under the same type.
 */
package com.aa.tonigdx.logic.tween;

import aurelienribon.tweenengine.TweenAccessor;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Align;

/**
 * Tweens scene2d actors. X, Y and XY are the lower left corner; CENTER_XY is the actor's centre.
 */
public class ActorAccessor implements TweenAccessor<Actor> {
    /**
     * Tween type ids; each id needs a case in both switches below, or the tween fails.
     */
    public static final int X = 1;
    public static final int Y = 2;
    public static final int XY = 3;
    public static final int ROTATION = 4;
    public static final int SCALE = 6;
    public static final int CENTER_XY = 9;

    @Override
    public int getValues(Actor target, int tweenType, float[] returnValues) {
        // The count returned tells the engine how many slots to interpolate, and setValues reads
        // exactly that many for the same type.
        switch (tweenType) {
            case X:
                returnValues[0] = target.getX();
                return 1;
            case Y:
                returnValues[0] = target.getY();
                return 1;
            case XY:
                returnValues[0] = target.getX();
                returnValues[1] = target.getY();
                return 2;
            case ROTATION:
                returnValues[0] = target.getRotation();
                return 1;
            case SCALE:
                // Only the X scale is read, so the tween starts from scaleX even when scaleY
                // differs.
                returnValues[0] = target.getScaleX();
                return 1;
            case CENTER_XY:
                // With Align.center, an actor at x=10 that is 20 wide reports 20.
                returnValues[0] = target.getX(Align.center);
                returnValues[1] = target.getY(Align.center);
                return 2;
            default:
                throw new IllegalArgumentException("Unknown tween type " + tweenType);
        }
    }

    @Override
    public void setValues(Actor target, int tweenType, float[] newValues) {
        switch (tweenType) {
            case X:
                target.setX(newValues[0]);
                break;
            case Y:
                target.setY(newValues[0]);
                break;
            case XY:
                target.setPosition(newValues[0], newValues[1]);
                break;
            case ROTATION:
                target.setRotation(newValues[0]);
                break;
            case SCALE:
                // The single value sets both axes.
                target.setScale(newValues[0]);
                break;
            case CENTER_XY:
                // Places the actor so its centre, not its corner, lands on the values.
                target.setPosition(newValues[0], newValues[1], Align.center);
                break;
            default:
                throw new IllegalArgumentException("Unknown tween type " + tweenType);
        }
    }
}

package com.aa.gbjam5.ui.element;

import com.aa.gbjam5.logic.util.Delegatable;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;

/**
 * A {@link Table} that follows the finger every so slightly to emulate jiggling swipes
 */
public class SlidingTable extends Table {

    // Temporary values
    private final Vector2 tempPos = new Vector2();
    private final Vector2 tempVel = new Vector2();
    private final Vector2 tempDelta = new Vector2();

    /** Anchor position which the position is attempting to pull towards. */
    private final Vector2 anchor = new Vector2();

    /** Which alignment to use. Must be consistent. */
    private int alignment = Align.center;

    /** Whether or not the table is currently being grabbed. */
    private boolean grabbed;

    /** Grab inertia. When the table is grabbed, new velocities from the finger on the table get multiplied by this. */
    private float grabInertia = 0.5f;

    /** While grabbed, this gets multiplied by the velocity every frame. */
    private float grabDecay = 0.7f;

    /** Gravity, or the force with which to pull towards the anchor. */
    private float gravity = 0.1f;

    /** Bounces are inelastic collisions. This is the fraction of velocity kept on a bounce. */
    private float bounciness = 0.5f;

    /** Velocity limit when bouncing. */
    private float maxBounce = 2f;

    /** Percentage of max distance the table would have to be at to start sliding towards the edge. */
    private float slideThreshold = 0.75f;

    /** Maximum distance from anchor.  */
    private float maxDistance = 80f;

    /** Distance from anchor at which it will just start resting. */
    private float deadzone = 1f;

    /** Velocity at which it will just stop moving entirely, along with the deadzone. */
    private float deadzoneVel = 1f;

    /** Current velocity. */
    private final Vector2 velocity = new Vector2();

    /**
     * Delegate as soon as it slides.
     */
    public Delegatable<String> finishedSlide = new Delegatable<>(this);

    public SlidingTable(Skin skin) {
        super(skin);
    }

    /**
     * Gonna be honest this is annoying to configure but it's actually quite amusing
     */
    @Override
    public void act(float delta) {
        super.act(delta);

        if (!grabbed) {
            tempPos.set(getX(alignment), getY(alignment));
            tempVel.set(anchor).sub(tempPos);

            // distance to anchor
            float distance = tempVel.len();

            // The table only rests when it is both near the anchor and slow.
            if (distance > deadzone || velocity.len() > deadzoneVel) {
                // trigger whatever, then reset stuff if it falls too far
                if (distance > maxDistance) {
                    // The event fires once, then the table snaps back, so each fling sends a
                    // single swipe.
                    triggerSomething();
                    resetStuff();
                    return;
                }

                // gravity acceleration
                tempVel.setLength(gravity);

                // If over the slide threshold, start sliding towards edge
                if (distance > maxDistance * slideThreshold) {
                    // Past 0.75 * 80 = 60 units, the pull reverses, so the table is pushed on out
                    // to the edge.
                    tempVel.scl(-1);
                }

                velocity.add(tempVel);

                // moving further away - bounce
                if (velocity.len() > distance) {
                    // The step is longer than the distance left, so it would cross the anchor. The
                    // velocity is reflected, damped and capped, and the table restarts at the
                    // anchor. Example: a speed of 5 becomes 2.5, then is capped to 2.
                    velocity.scl(-bounciness).limit(maxBounce);
                    tempPos.set(anchor).add(velocity);
                } else {
                    tempPos.add(velocity);
                }

                setPosition(tempPos.x, tempPos.y, alignment);
            }
        } else {
            // Decay while held means that, on release, mostly the recent finger motion carries
            // over.
            velocity.scl(grabDecay);
        }
    }

    /** Reset back to anchor. */
    public void resetStuff() {
        velocity.setZero();
        setPosition(anchor.x, anchor.y, alignment);
    }

    /** Call this when the table is grabbed. */
    public void grabIt() {
        tempPos.set(getX(alignment), getY(alignment));
        // The current offset is passed in, so the first update adds zero velocity.
        tempDelta.set(tempPos).sub(anchor); // from anchor to table
        velocity.setZero(); // zero velocity to prevent slip
        updateGrabDelta(tempDelta);
    }

    /**
     * Call this when the table is grab-dragged. Pass in the updated position delta from the anchor.
     */
    public void updateGrabDelta(Vector2 delta) {
        grabbed = true;

        tempPos.set(anchor).add(delta);

        // how far away from position we are
        tempVel.set(tempPos).sub(getX(alignment), getY(alignment));

        // Each finger move adds half its length to the velocity. Example: a 10-unit drag adds 5.
        tempVel.scl(grabInertia);

        velocity.add(tempVel);

        // Set position
        setPosition(tempPos.x, tempPos.y, alignment);
    }

    /** Called when released. */
    public void releaseGrab() {
        grabbed = false;
    }

    /** Trigger. */
    public void triggerSomething() {
        // The direction comes from the sign of the vertical velocity. A velocity of zero counts as
        // down.
        if(velocity.y > 0) {
            finishedSlide.send("SWIPE_UP");
        } else {
            finishedSlide.send("SWIPE_DOWN");
        }
    }

    /** Set anchor current position. */
    public void setAnchorCurrentPosition() {
        // The anchor stays at the origin until this is called. It must use the same alignment as
        // act().
        anchor.set(getX(alignment), getY(alignment));
    }
}

/*
 * Scripted bird entity that flies to a target, grabs it, carries it out of the arena, brings it
 * back, releases it and leaves. A StateMachine drives it through Chase, Proud, ByeBye, Return,
 * Release and Goodbye in that order, then idles in a NoopState. Each state is an inner class that
 * reads and writes the bird's own fields. While caughtThing is set, every tick pins it below the
 * bird and turns it to match the bird's rotation. Progress goes out through events as integers: 2
 * near the target, 0 on the catch, 1 on the wrap, 3 on each Return tick, 4 on release and 5 at the
 * end.
 */
package com.aa.gbjam5.logic.object.show;

import com.aa.gbjam5.dal.SoundLibrary;
import com.aa.gbjam5.logic.CameraFocus;
import com.aa.gbjam5.logic.GBManager;
import com.aa.gbjam5.logic.RotateCamera;
import com.aa.gbjam5.logic.fsm.State;
import com.aa.gbjam5.logic.fsm.StateMachine;
import com.aa.gbjam5.logic.fsm.TimedState;
import com.aa.gbjam5.logic.object.BaseThingy;
import com.aa.gbjam5.logic.object.Player;
import com.aa.gbjam5.logic.scenario.Catchable;
import com.aa.gbjam5.logic.util.Delegatable;
import com.aa.tonigdx.dal.audio.SoundManager;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;

public class BirdCutout extends BaseThingy implements CameraFocus {
    /**
     * Built in the constructor but given its first state only in onSpawn, because changeState
     * needs the manager.
     */
    private final StateMachine<BirdCutout> fsm;
    private final BaseThingy target;
    public Delegatable<Integer> events;
    /**
     * Set on the catch and cleared when Release ends; Proud's initState reads it, so it is
     * non-null from the catch until release.
     */
    private BaseThingy caughtThing;
    /**
     * Upper bound on the distance moved per unit time in Chase. Once the dramatic moment has
     * fired, it grows by deltatime each tick, so the final approach speeds up.
     */
    private float flySpeed = 6f;
    /**
     * Makes the dramatic cut-in fire at most once per bird.
     */
    private boolean dramaticYet;

    public BirdCutout(BaseThingy target) {
        super(8, 0);
        this.target = target;
        updateFanta("bird_cutout", 24, 4);
        getAnimationSheet().setCurrentAnimation("diving");
        setFx(0.9f);
        setFy(0.9f);
        events = new Delegatable<>(this);

        fsm = new StateMachine<>(this);
    }

    @Override
    public void onSpawn(GBManager gbmanager) {
        super.onSpawn(gbmanager);
        fsm.changeState(gbmanager, new Chase());
    }

    @Override
    protected void innerAct(GBManager gbmanager, float deltatime) {
        super.innerAct(gbmanager, deltatime);
        // State logic runs before the carried thing is repositioned, so the held object follows
        // this tick's bird position.
        fsm.act(gbmanager);
        if (caughtThing != null) {
            // Holds the prey 12 units against up, beneath the bird, and rotates it so its own up
            // matches the bird's.
            caughtThing.setCenter(getCenter().mulAdd(up(), -12f));
            caughtThing.setRotation(up().angleDeg() - 90f);
        }
    }

    public Vector2 up() {
        // Rotation 0 gives (0,1), so the angle of up is always rotation + 90 degrees; the states
        // rely on this to turn headings into rotations.
        return new Vector2(0, 1).rotateDeg(getRotation());
    }

    @Override
    public void directCamera(GBManager gbmanager, RotateCamera camera) {
        // When the bird has camera focus, the camera turns to match its up direction; Chase hands
        // it focus after catching the Player.
        camera.setTargetRotation(up().angleDeg());
    }

    @Override
    public boolean haltRotation(GBManager gbmanager) {
        return false;
    }

    public void killPrey(GBManager gbmanager) {
        target.setHealth(-1);
        gbmanager.killEntity(target, false);
    }

    @Override
    public boolean isDamageAble() {
        return false;
    }

    class Proud extends TimedState<BirdCutout> {
        public Proud() {
            super(150);
        }

        @Override
        public void initState(GBManager gbmanager, BirdCutout subject) {
            getAnimationSheet().setCurrentAnimation("default");
            // The angle of up is rotation + 90, so subtracting 90 from the angle of the vector
            // from the caught thing to the arena center makes the bird's up point at the center.
            subject.setRotation(gbmanager.getCenterOfGameArea().sub(caughtThing.getCenter()).angleDeg() - 90);
        }

        @Override
        public State<BirdCutout> timerOver(GBManager gbmanager, BirdCutout subject) {
            return new ByeBye();
        }

        @Override
        public State<BirdCutout> actState(GBManager gbmanager, BirdCutout subject) {
            // Drifts 6% of the remaining offset per unit time toward the arena center, so the
            // drift slows as the bird nears it.
            Vector2 dirToCenter = gbmanager.getCenterOfGameArea().sub(getCenter());
            addPosition(dirToCenter.scl(0.06f * gbmanager.deltatime));
            Vector2 up = up();
            Vector2 right = up.cpy().rotate90(1);
            // The sine of the distance to center gives a sideways sway in [-1, 1] that changes as
            // the bird drifts; it is added to a small 0.1 push along up.
            float theRustle = (float) Math.sin(dirToCenter.len());
            addPosition((up.x * 0.1f + right.x * theRustle) * gbmanager.deltatime, (up.y * 0.1f + right.y * theRustle) * gbmanager.deltatime);
            return super.actState(gbmanager, subject);
        }

        @Override
        public void endState(GBManager gbmanager, BirdCutout subject) {

        }
    }

    class Chase extends State<BirdCutout> {

        @Override
        public void startState(GBManager gbmanager, BirdCutout subject) {
        }

        @Override
        public void endState(GBManager gbmanager, BirdCutout subject) {
        }

        @Override
        public State<BirdCutout> actState(GBManager gbmanager, BirdCutout subject) {
            if (target != null) {
                // Aims at where the target will be one speed step ahead rather than where it is
                // now: target center plus target speed, minus own center.
                Vector2 velocity = target.getCenter().add(target.getSpeed()).sub(getCenter());
                // Under 27 units the cut-in fires once: event 2, 60 skipped frames and a dramatic
                // view between bird and target.
                if (!dramaticYet && velocity.len() < 27) {
                    dramaticYet = true;
                    events.send(2);
                    gbmanager.setSkipFrame(60);
                    gbmanager.startDrama(getCenter(), target.getCenter(), false);
                }
                // The catch radius of 18 lies inside the drama radius of 27, and the drama check
                // runs first. So even a target first seen within 18 gets both in the same tick.
                if (velocity.len() < 18) {
                    events.send(0);
                    caughtThing = target;
                    if (caughtThing instanceof Catchable) {
                        ((Catchable) caughtThing).getCaught();
                        SoundManager.play(SoundLibrary.PHOENIX_CATCH);
                    }
                    // Half of the remaining lead vector becomes the bird's speed as it takes the
                    // prey.
                    setSpeed(velocity.scl(0.5f));
                    // Only a caught Player hands the camera to the bird; Release's endState gives
                    // it back.
                    if (caughtThing instanceof Player) {
                        gbmanager.setCameraFocus(subject);
                    }
                    return new Proud();
                }

                if (dramaticYet) {
                    flySpeed += gbmanager.deltatime;
                }
                // limit shortens velocity in place to at most flySpeed but keeps its direction, so
                // the rotation below still faces the aim point. For example, with 40 units to go
                // and flySpeed 6, the step is 6 per unit time.
                addPosition(velocity.limit(flySpeed), gbmanager.deltatime);
                // Heading of travel plus a fixed 45 degrees; up() follows this rotation, so the
                // carried prey and the camera take it too.
                setRotation(velocity.angleDeg() + 45);
            }
            // Returning null stays in Chase; with a null target the bird does nothing.
            return null;
        }

    }

    class ByeBye extends State<BirdCutout> {
        /**
         * accel is the push along up per unit time; threshold is the distance from the world
         * origin at which the bird wraps.
         */
        float accel = 0.1f;
        float threshold = 120;

        @Override
        public void startState(GBManager gbmanager, BirdCutout subject) {
        }

        @Override
        public void endState(GBManager gbmanager, BirdCutout subject) {
        }

        @Override
        public State<BirdCutout> actState(GBManager gbmanager, BirdCutout subject) {

            Vector2 up = up();
            // Speed builds up each tick, so the bird leaves faster and faster along the heading
            // Proud set.
            addSpeed(up, accel * gbmanager.deltatime);
            Vector2 pos = getCenter();
            // Distance is measured from the world origin, not from getCenterOfGameArea.
            if (pos.len() > threshold) {
                events.send(1);
                // Mirrors the position through the origin. Leaving at (100, 80), a length of about
                // 128 > 120, the bird re-enters at (-100, -80) on the opposite side.
                setCenter(pos.scl(-1));
                return new Return();
            }
            return null;
        }
    }

    class Return extends State<BirdCutout> {
        float maxReturn = 2;

        @Override
        public void startState(GBManager gbmanager, BirdCutout subject) {
        }

        @Override
        public void endState(GBManager gbmanager, BirdCutout subject) {
        }

        @Override
        public State<BirdCutout> actState(GBManager gbmanager, BirdCutout subject) {
            // The aim point is the arena center shifted 5 units against up; the bird moves toward
            // it at most 2 units per unit time.
            Vector2 returning = gbmanager.getCenterOfGameArea().mulAdd(up(), -5).sub(getCenter());
            addPosition(returning.limit(maxReturn), gbmanager.deltatime);
            // Sent on every tick of this state, not just once.
            events.send(3);
            // Switches to Release once within 1 unit of the aim point.
            if (returning.len() < 1) {
                return new Release();
            }
            return null;
        }
    }

    class Release extends TimedState<BirdCutout> {

        public Release() {
            super(60);
        }

        @Override
        public void initState(GBManager gbmanager, BirdCutout subject) {
        }

        @Override
        public State<BirdCutout> timerOver(GBManager gbmanager, BirdCutout subject) {
            return new Goodbye();
        }

        @Override
        public void endState(GBManager gbmanager, BirdCutout subject) {
            // The prey is handed back when Release ends, not when it starts, so the 60 timer runs
            // out first.
            events.send(4);
            if (caughtThing != null) {
                if (caughtThing instanceof Player) {
                    // Gives the camera back to the Player's own focus.
                    gbmanager.setCameraFocus(((Player) caughtThing).getCamFocus());
                }
                // Catchable prey gets -up and up as its two release vectors.
                if (caughtThing instanceof Catchable) {
                    ((Catchable) caughtThing).release(up().scl(-1), up());
                }
                // Cleared so innerAct stops pinning the prey to the bird.
                caughtThing = null;
            }
        }

        @Override
        public State<BirdCutout> actState(GBManager gbmanager, BirdCutout subject) {

            Vector2 up = up();
            Vector2 right = up.cpy().rotate90(1);
            // Here the sway comes from the sine of the x position rather than the distance, so it
            // varies as the bird drifts.
            float theRustle = (float) Math.sin(getX());
            addPosition((up.x * 0.1f + right.x * theRustle) * gbmanager.deltatime, (up.y * 0.1f + right.y * theRustle) * gbmanager.deltatime);

            return super.actState(gbmanager, subject);
        }
    }

    class Goodbye extends TimedState<BirdCutout> {
        public Goodbye() {
            super(120);
        }

        @Override
        public void initState(GBManager gbmanager, BirdCutout subject) {
        }

        @Override
        public State<BirdCutout> timerOver(GBManager gbmanager, BirdCutout subject) {
            // NoopState leaves the machine idle once the bird is marked dead.
            return new State.NoopState();
        }

        @Override
        public void endState(GBManager gbman, BirdCutout subject) {
            events.send(5);
            // Health below zero marks the bird itself dead, right after event 5.
            subject.setHealth(-1);
        }

        @Override
        public State<BirdCutout> actState(GBManager gbmanager, BirdCutout subject) {
            // Each tick pushes along up turned by a random whole angle between -30 and 30 degrees
            // inclusive, which makes a jittery exit.
            addSpeed(up().rotateDeg(MathUtils.random(-30, 30)), gbmanager.deltatime * 0.2f);
            return super.actState(gbmanager, subject);
        }
    }
}

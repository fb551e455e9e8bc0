/*
 * Runner is an egg enemy. It sticks to the nearest surface and lies dormant until a countdown
 * shared by all runners expires or it is hurt. It then hatches during a short timed spawn state
 * and runs along its surface in a random direction for the rest of its life, dealing contact
 * damage. The shared timer is restarted by every spawn, and a static flag lets only one dormant
 * runner advance it in each cycle between afterAct calls.
 */
package com.aa.gbjam5.logic.object.enemy;

import com.aa.gbjam5.dal.SoundLibrary;
import com.aa.gbjam5.logic.GBManager;
import com.aa.gbjam5.logic.Particles;
import com.aa.gbjam5.logic.fsm.State;
import com.aa.gbjam5.logic.fsm.StateMachine;
import com.aa.gbjam5.logic.fsm.TimedState;
import com.aa.gbjam5.logic.object.BaseThingy;
import com.aa.gbjam5.logic.object.SurfaceWalker;
import com.aa.tonigdx.dal.audio.SoundManager;
import com.aa.tonigdx.logic.Timer;
import com.badlogic.gdx.math.Vector2;

public class Runner extends SurfaceWalker {

    private GBManager gbManager;
    /**
     * Static, so every Runner reads the same countdown of 420 deltatime units. Each onSpawn
     * restarts it, so spawning another runner delays the next timed hatch for all of them.
     */
    private static final Timer spawnTimer = new Timer(420f, false);
    // shared between all runners so only one of them advances the spawn timer per frame
    private static boolean commonAct = false;

    private final StateMachine<Runner> fsm;

    /**
     * Set by doWhenActuallyHurt and read only by DormantState, so hurting a runner that has
     * already hatched changes nothing.
     */
    private boolean shouldHatch;

    public Runner(){
        super(8, 0, false);
        updateFanta("baby_runner_bird", 18, 3);

        hurtSound = SoundLibrary.ENEMY_HIT;
        dieSound = SoundLibrary.ENEMY_EXPLODE;

        setMaxHealthFull(4f);

        fsm = new StateMachine<>(this);

    }

    @Override
    public void onSpawn(GBManager gbManager) {
        super.onSpawn(gbManager);
        this.gbManager = gbManager;

        // Snap to the nearest surface and stop all motion before going dormant, so the egg rests
        // in place.
        attachToSurface(gbManager, closestSurface(gbManager));
        setSpeed(Vector2.Zero);
        fsm.changeState(gbManager, new DormantState());
        spawnTimer.resetTimer();

    }

    @Override
    protected void innerAct(GBManager gbManager, float dt) {
        super.innerAct(gbManager, dt);
        fsm.act(gbManager);
    }

    @Override
    public void afterAct(GBManager gbManager, float dt) {
        super.afterAct(gbManager, dt);
        // Clearing the flag lets a dormant runner advance the shared timer again on the next act.
        commonAct = false;
    }

    private class DormantState extends State<Runner>{
        @Override
        public void startState(GBManager gbManager, Runner runner) {
        }

        @Override
        public State<Runner> actState(GBManager gbManager, Runner runner) {
            // The dormant runner that finds the flag clear is the one that advances the timer.
            // When the timer fires, only that runner hatches, and the timer restarts for the
            // others.
            if(!commonAct){
                commonAct = true;
                if(spawnTimer.advanceAndCheckTimer(gbManager.deltatime)){
                    spawnTimer.resetTimer();
                    return new SpawnState();
                }
            }
            // This check runs even when another runner advanced the timer, so a hurt egg hatches
            // on its next act.
            if(shouldHatch)
                return new SpawnState();

            return null;
        }

        @Override
        public void endState(GBManager gbManager, Runner runner) {

        }
    }

    private class SpawnState extends TimedState<Runner>{
        public SpawnState() {
            // The hatch animation plays for 30 deltatime units, after which timerOver switches to
            // RunState.
            super(30f);
        }

        @Override
        public void initState(GBManager gbManager, Runner runner) {
            getAnimationSheet().setCurrentAnimation("spawn", true);
            Particles.eggshell(gbManager, runner, false);
            SoundManager.play(SoundLibrary.HATCH_EGG);
        }

        @Override
        public State<Runner> timerOver(GBManager gbManager, Runner runner) {
            return new RunState();
        }

        @Override
        public void endState(GBManager gbManager, Runner runner) {
            getAnimationSheet().setCurrentAnimation("active", true);
        }
    }

    private class RunState extends State<Runner>{
        float direction;
        float moveSpeed = 0.8f;

        @Override
        public void startState(GBManager gbManager, Runner runner) {
            direction = gbManager.gRand().randomSign();
            setFlipX(direction > 0);
            setContactDamage(1f);
        }

        @Override
        public State<Runner> actState(GBManager gbManager, Runner runner) {
            // For example, with direction -1 and deltatime 1 the runner moves -0.8 along its
            // surface each act. Returning null keeps it running until it dies.
            runner.moveAlongSurface( moveSpeed * direction * gbManager.deltatime );

            return null;
        }

        @Override
        public void endState(GBManager gbManager, Runner runner) {
        }
    }

    @Override
    public void doWhenActuallyHurt(GBManager gbManager, BaseThingy baseThingy, float amount) {
        shouldHatch = true;
            // Eggshell particles appear on every hit, including hits after hatching.
            Particles.eggshell(this.gbManager, this, true);
        super.doWhenActuallyHurt(gbManager, baseThingy, amount);
    }

    @Override
    public void die(GBManager gbManager) {
        super.die(gbManager);
        Particles.enemyExplode(gbManager, this);
    }


}

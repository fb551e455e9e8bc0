/*
 * A decorative bird, turned to match the nearest surface, that rests for a while and then hops off
 * before settling again. onSpawn records its spawn center as the nest and starts a two-state
 * machine that innerAct steps each tick. IdleState waits a random time at zero speed. FlutterState
 * then launches the bird near the surface normal and pulls it back against that normal until it is
 * farther from the origin than the nest. Nothing is drawn while simple backgrounds are on.
 */
package com.aa.gbjam5.logic.object.environment;

import com.aa.gbjam5.GBJamGame;
import com.aa.gbjam5.logic.GBManager;
import com.aa.gbjam5.logic.fsm.State;
import com.aa.gbjam5.logic.fsm.StateMachine;
import com.aa.gbjam5.logic.levels.WorldData;
import com.aa.gbjam5.logic.object.BaseThingy;
import com.aa.gbjam5.logic.util.DelegateListener;
import com.aa.tonigdx.logic.Timer;
import com.aa.tonigdx.maths.LineUtil;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;

public class BabyBird extends BaseThingy implements DelegateListener<WorldData> {

    /**
     * Center at spawn time. Its distance from the origin is the threshold FlutterState uses to end
     * a hop.
     */
    private final Vector2 nestHome = new Vector2();

    private State<BabyBird> IDLE;

    private StateMachine<BabyBird> fsm;

    public BabyBird() {
        super(0, 0);

        updateFanta("baby_bird", 18, 0);
        setZDepth(60);

        validTarget = false;
        pushable = false;

        hideInDramaticView = true;
    }

    @Override
    public void onSpawn(GBManager levelManager) {
        super.onSpawn(levelManager);
        alignRotationToSurface(closestSurface(levelManager));
        // IDLE and fsm are only created here, so innerAct must not run before onSpawn.
        getCenterReuse(nestHome);
        levelManager.worldDataWasLoaded.register(this);
        IDLE = new IdleState();
        fsm = new StateMachine<BabyBird>(this);
        fsm.changeState(levelManager, IDLE);
    }

    @Override
    protected void innerAct(GBManager levelManager, float deltatime) {
        super.innerAct(levelManager, deltatime);

        fsm.act(levelManager);
    }

    @Override
    public void render(Batch batch) {
        // With simple backgrounds the bird keeps acting but draws nothing.
        if (GBJamGame.gameSave.gameSettings.simpleBackgrounds){
            return;
        }
        super.render(batch);
    }

    /**
     * The nest's distance from the world origin, not from the game-area center.
     */
    private float nestDepth() {
        return nestHome.len();
    }

    @Override
    public void onEvent(Object sender, WorldData worldData) {
    }

    class IdleState extends State<BabyBird> {
        private final Timer timer;
        private final FlutterState flutter;

        IdleState() {
            super();
            timer = new Timer(60,false);
            flutter = new FlutterState();
        }

        @Override
        public void startState(GBManager gbManager, BabyBird entity) {
            entity.getAnimationSheet().setCurrentAnimation("default");
            // Idle lasts a random 10 to 600 units of deltatime, rerolled on each entry. The 60
            // passed to the constructor is overwritten before the timer is ever advanced.
            timer.setDuration(MathUtils.random(10f,600f));
            timer.resetTimer();
            // Stops the outer bird, which FlutterState left moving, so it rests while it waits.
            setSpeed(Vector2.Zero);
        }

        @Override
        public State<BabyBird> actState(GBManager gbManager, BabyBird entity) {
            if (timer.advanceAndCheckTimer(gbManager.deltatime)){
                return flutter;
            }
            return null;
        }

        @Override
        public void endState(GBManager gbManager, BabyBird entity) {

        }
    }

    class FlutterState extends State<BabyBird> {

        private final float gravity = 0.01f;
        private final float jumpForce = 0.3f;

        FlutterState() {
            super();
        }

        @Override
        public void startState(GBManager gbManager, BabyBird entity) {
            // Tilt of 0 to 20 whole degrees off the normal. When the bird is not on the
            // nest-to-center line, side sets which way it leans, and flipX follows the final sign.
            float angle = MathUtils.random(0,20);
            float side = LineUtil.pointIsOnWhichSide(nestHome, gbManager.getCenterOfGameArea(), getCenter());
            if (side != 0){
                angle *= -side;
            }
            // cpy is taken first because rotate and scl change a vector in place. The launch speed
            // is 0.3.
            Vector2 flutterDirection = entity.closestSurface(gbManager).getSurfaceNormal(entity.getCenter()).cpy().rotate(angle).scl(jumpForce);
            entity.setSpeed(flutterDirection);
            entity.setFlipX(angle > 0);
            getAnimationSheet().setCurrentAnimation("flying");
        }

        @Override
        public State<BabyBird> actState(GBManager gbManager, BabyBird entity) {
            Vector2 surfaceNormal = entity.closestSurface(gbManager).getSurfaceNormal(entity.getCenter());
            // Gravity of 0.01 per unit of deltatime works against the normal. At deltatime 1, a
            // launch component of 0.3 along the normal is used up after about 30 ticks and then
            // reverses.
            addSpeed(surfaceNormal, -gravity * gbManager.deltatime);

            // The hop ends once the bird is farther from the origin than the nest was.
            if (entity.getCenter().len() > nestDepth()){
                return IDLE;
            }

            return null;
        }

        @Override
        public void endState(GBManager gbManager, BabyBird entity) {

        }
    }

}

/*
 * Crabby is a surface-walking enemy that patrols along a map surface and, when the player comes
 * within range on one side of it, throws a separate claw entity at the player's position and then
 * pulls it back. A state machine runs patrol, then a timed alert, then claw extend, then claw
 * retract, then patrol again. The extend and retract states start a tween on the claw and poll a
 * flag that the tween's end callback sets. The claw is spawned as its own entity, placed beside
 * the body on each patrol tick, and drawn linked to the body by a row of arm sprites.
 */
package com.aa.gbjam5.logic.object.enemy;

import aurelienribon.tweenengine.Timeline;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenEquations;

import com.aa.gbjam5.dal.SoundLibrary;
import com.aa.gbjam5.logic.GBManager;
import com.aa.gbjam5.logic.Particles;
import com.aa.gbjam5.logic.fsm.State;
import com.aa.gbjam5.logic.fsm.StateMachine;
import com.aa.gbjam5.logic.fsm.TimedState;
import com.aa.gbjam5.logic.map.MapSurface;
import com.aa.gbjam5.logic.object.BaseThingy;
import com.aa.gbjam5.logic.object.Player;
import com.aa.gbjam5.logic.object.SurfaceWalker;
import com.aa.gbjam5.logic.object.training.Visual;
import com.aa.gbjam5.logic.util.FancyMath;
import com.aa.gbjam5.ui.generic.UICallback;
import com.aa.tonigdx.dal.audio.SoundManager;
import com.aa.tonigdx.logic.Entity;
import com.aa.tonigdx.logic.Timer;
import com.aa.tonigdx.logic.particle.SimpleParticle;
import com.aa.tonigdx.maths.Collision;
import com.aa.tonigdx.maths.LineUtil;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;

public class Crabby extends SurfaceWalker {


    /**
     * Created in onSpawn, so onSpawn must run before innerAct or die touch it.
     */
    private StateMachine<Crabby> fsm;


    /**
     * The claw is a separate entity on the same team as the body: it deals 1 contact damage,
     * blocks bullets, and cannot be damaged.
     */
    private static class Claw extends BaseThingy {

        /**
         * Position where it tries to move to
         */
        public final Vector2 regularPos = new Vector2();

        /** Where the claw attacks to */
        public final Vector2 attackTarget = new Vector2();

        /**
         * Set to true when the alert starts and cleared in ClawRetractState.endState, so the trail
         * shows only during an attack.
         */
        public boolean leaveTrail;
        public final Timer tickTimer = new Timer(1f,false);


        public Claw() {
            super(8,36);
            updateFanta("crabby",16,5);
            getAnimationSheet().setCurrentAnimation("claw");

            setZDepth(15);
            setTeam(2);
            validTarget = false;
            setSolidForBullets(true);
            setContactDamage(1);
        }


        @Override
        public boolean isDamageAble() {
            return false;
        }


        @Override
        public void act(GBManager manager, float delta) {
            // Uses manager.deltatime rather than the delta argument; reduceTimerOnce keeps the
            // overshoot, so one trail particle is spawned per timer period.
            if (leaveTrail && tickTimer.advanceAndCheckTimer(manager.deltatime)){
                tickTimer.reduceTimerOnce();
                Particles.spawnSimpleAnimatedParticle(manager.particlesBelowPlayerBullets,getCenter(),"tiny_trail","default",getRotation());
            }
            super.act(manager, delta);
        }
    }



    /**
     * The patrol state instance, assigned in onSpawn; ClawRetractState returns it to close the
     * attack loop.
     */
    private State<Crabby> IDLE;

    private class PatrolState extends State<Crabby> {

        /**
         * Each state builds the next state once and reuses it, so the whole chain exists after one
         * PatrolState is constructed.
         */
        AlertState alertState = new AlertState();

        public PatrolState() {}

        @Override
        public void startState(GBManager manager, Crabby carrier) {
            carrier.getAnimationSheet().setCurrentAnimation("default");
            // Resetting here means that after each retract the crab must patrol for the full
            // attackDelay before it can aggro again.
            attackDelay.resetTimer();
        }

        @Override
        public State<Crabby> actState(GBManager manager, Crabby carrier) {
            // Speed is signed by direction, e.g. 0.5 when clockwise and -0.5 otherwise, then
            // scaled by deltatime.
            float excess = (clockwise?1f:-1f)*moveSpeed;
            setFlipX(clockwise);
            moveAlongSurface(excess*manager.deltatime);
            checkAttachingToBorders(manager,true);
            // The claw follows the body only while patrolling; in the attack states the tweens
            // alone place it.
            updateClawPosition();

            //check for the player
            Player player = manager.findPlayer();
            if (attackDelay.advanceAndCheckTimer(manager.deltatime) && player != null){
                //check for range with fov
                Vector2 playerDir = player.getCenter().sub(carrier.getCenter());
                // A positive dot product means the player lies on the side of upVector rotated a
                // quarter turn in the walking direction.
                float dotty = upVector().rotate90(clockwise?1:-1).dot(playerDir);
                float dist = player.distTo(carrier);
                // Every check must pass: for example, a player 10 away fails the 15 minimum and
                // one 75 away fails the 70 maximum.
                if (!player.isDashing() && dist < aggroRange && dist > minAggroRange && dotty > 0) {
                    // The target is fixed at detection time, so the extend tween aims at where the
                    // player was, not where they move.
                    claw.attackTarget.set(player.getCenter());
                    playerDir = player.getCenter().sub(claw.getCenter());
                    // The sprite angle offset is -135 or -45 degrees depending on the walking
                    // direction.
                    claw.setRotation(playerDir.angleDeg() + (clockwise ? -135 : -45) );
                    return alertState;
                }
            }

            return null;
        }

        @Override
        public void endState(GBManager manager, Crabby carrier) {

        }
    }



    /**
     * Built with 45 as its TimedState argument; once timerOver fires it hands over to the claw
     * extend.
     */
    private class AlertState extends TimedState<Crabby> {

        ClawExtendState clawExtendState = new ClawExtendState();
        public AlertState() {
            super(45);
        }

        @Override
        public void initState(GBManager manager, Crabby carrier) {
            carrier.getAnimationSheet().setCurrentAnimation("stand");
            // The alert token is placed 6 units out along the surface normal from the body's
            // center.
            Particles.spawnAlertToken(manager, carrier.getCenter().mulAdd(carrier.getSurfaceNormal(),6), carrier.getSurfaceNormal());
            SoundManager.play(SoundLibrary.ENEMY_ALERT);

            claw.getAnimationSheet().setCurrentAnimation("claw_fast");
            claw.leaveTrail = true;
        }

        @Override
        public State<Crabby> timerOver(GBManager manager, Crabby carrier) {
            return clawExtendState;
        }

        @Override
        public void endState(GBManager manager, Crabby carrier) {

        }
    }


    /**
     * Tweens the claw (tween type 3) toward attackTarget over 60, and moves on only after the
     * sequence callback sets done.
     */
    private class ClawExtendState extends State<Crabby> {

        ClawRetractState clawRetractState = new ClawRetractState();
        private float extendDuration = 60f;
        private boolean done;

        @Override
        public void startState(GBManager manager, Crabby carrier) {
            // The instance is reused for every attack, so the flag must be cleared on each entry.
            done = false;
            manager.startGameplayTween(
                    Timeline.createSequence()
                            .push(Tween.to(claw,3,extendDuration)
                            .target(claw.attackTarget.x,claw.attackTarget.y)
                            .ease(TweenEquations.easeOutCirc))
                    .push(Tween.call(new UICallback() {
                        @Override
                        public void execute() {
                            done = true;
                        }
                    })));
            SoundManager.play(SoundLibrary.CRABBY_CLAW_EXTEND);
        }

        @Override
        public State<Crabby> actState(GBManager manager, Crabby carrier) {
            if (done){
                return clawRetractState;
            }
            return null;
        }

        @Override
        public void endState(GBManager manager, Crabby carrier) {

        }
    }



    /**
     * Tweens back to regularPos over 30, half the extend time; because the crab doesn't walk
     * during the attack states, regularPos still matches the body.
     */
    private class ClawRetractState extends State<Crabby> {

        private float retractDuration = 30f;
        private boolean done;

        @Override
        public void startState(GBManager manager, Crabby carrier) {
            done = false;
            manager.startGameplayTween(
                    Timeline.createSequence()
                            .push(Tween.to(claw,3,retractDuration)
                            .target(claw.regularPos.x,claw.regularPos.y)
                            .ease(TweenEquations.easeOutCirc))
                    .push(Tween.call(new UICallback() {
                        @Override
                        public void execute() {
                            done = true;
                        }
                    })));
            SoundManager.play(SoundLibrary.CRABBY_CLAW_RETRACT);
        }

        @Override
        public State<Crabby> actState(GBManager manager, Crabby carrier) {
            if (done){
                return IDLE;
            }
            return null;
        }

        @Override
        public void endState(GBManager manager, Crabby carrier) {
            // Restores the patrol animations and stops the trail, undoing what
            // AlertState.initState changed.
            carrier.getAnimationSheet().setCurrentAnimation("default");
            claw.getAnimationSheet().setCurrentAnimation("claw");
            claw.leaveTrail = false;
        }
    }

    /** Distance over which we actually start aggro on the player */
    private float minAggroRange = 15f;

    /** Max range to shoot at the player */
    private float aggroRange = 70f;


    /** Offset of the claw to its parent in parent space */
    private final Vector2 clawOffset = new Vector2(5,6);
    private Claw claw;
    private Visual armPart;
    /**
     * Gates how often the patrol state checks for the player; reset on each patrol entry.
     */
    private Timer attackDelay = new Timer(30,false);
    /**
     * Number of connector sprites drawn between the body and the claw.
     */
    private int armPartCount = 6;


    /**
     * Picks the walking direction, the sprite flip, and which side counts as in view; set when
     * colliding with other walkers.
     */
    public boolean clockwise;
    private float moveSpeed = 0.5f;

    /**
     * The claw and arm sprite are created here, but the claw only joins the world in onSpawn.
     */
    public Crabby() {
        super(24,16,true);
        updateFanta("crabby",16,4);
        setMaxHealthFull(8f);
        setContactDamage(0f);
        setTeam(2);
        hurtSound = SoundLibrary.ENEMY_HIT;
        dieSound = SoundLibrary.ENEMY_EXPLODE;

        claw = new Claw();
        armPart = new Visual("crabby","arm_connector");
        armPart.setHideInDramaticView(false);
    }


    @Override
    public void onSpawn(GBManager manager) {
        super.onSpawn(manager);
        attachToClosestSurface(manager);
        manager.spawnEntity(claw);

        IDLE = new PatrolState();
        fsm = new StateMachine<>(this);
        fsm.changeState(manager,IDLE);
    }


    @Override
    public void calculateSpawnLocation(GBManager entityManager, Vector2 shared) {
        MapSurface targetSurface = closestSurface(entityManager);
        targetSurface.positionOnSurface(shared,getRadius());
    }


    @Override
    public void interactWith(Entity other, Collision collision, GBManager manager) {
        super.interactWith(other, collision, manager);
        checkForSolidWalkers(collision,other);
    }

    @Override
    protected void onCollisionWithWalker(Collision collision, SurfaceWalker wallCrawler) {
        super.onCollisionWithWalker(collision, wallCrawler);
        onCollisionWithWalkerNotify(collision,wallCrawler);
    }

    @Override
    protected void onCollisionWithWalkerNotify(Collision collision, SurfaceWalker wallCrawler) {
        // The sign of the side test, against the line through the center along the surface normal,
        // decides the new walking direction.
        clockwise = LineUtil.pointIsOnWhichSide(getCenter(),getCenter().add(getSurfaceNormal()),wallCrawler.getCenter()) < 0;
    }

    public void updateClawPosition(){
        float x = clawOffset.x;
        claw.setFlipX(isFlipX());
        // The sideways offset is mirrored when not flipped: with clawOffset (5,6), an unflipped
        // crab uses x = -5 and a flipped one uses x = 5, both 6 along upVector.
        if (!isFlipX())x *= -1;
        Vector2 newPos= FancyMath.karthesianAdd(getCenter(),upVector(),clawOffset.y,x);
        claw.setCenter(newPos);
        claw.setRotation(getRotation());
        // Storing the patrol position gives ClawRetractState its return point.
        claw.regularPos.set(newPos);
    }


    @Override
    public void innerAct(GBManager manager, float delta) {
        super.innerAct(manager, delta);

        fsm.act(manager);

        // Zeroing forces while attached leaves moveAlongSurface as the only source of motion.
        if (isOnSurface()){
            setFx(0);
            setFy(0);
        }
    }


    @Override
    public void attachToSurface(GBManager manager, MapSurface mapSurface) {
        super.attachToSurface(manager, mapSurface);
        // Clears any leftover velocity on landing.
        setSpeed(Vector2.Zero);
    }


    @Override
    public void innerRender(Batch batch) {
        Vector2 armPos = getCenter();
        Vector2 armVector = claw.getCenter().sub(armPos);

        // The body-to-claw vector is split into armPartCount+1 steps: for a 70-unit gap and 6
        // parts, the step is 10 and parts are drawn at 0, 10, up to 50.
        armVector.scl(1f/(armPartCount+1f));
        for (int i = 0; i < armPartCount; i++) {
            armPart.setCenter(armPos);
            armPart.render(batch);
            armPos.add(armVector);
        }

        // The body is drawn after the arm, so it sits on top of the connectors.
        super.innerRender(batch);
    }

    @Override
    public void die(GBManager manager) {
        super.die(manager);
        Particles.enemyExplode(manager,this);
        // Runs the active state's endState, so the animation and trail reset even if the crab dies
        // mid-attack.
        fsm.endCurrentState(manager);

        // Negative health makes the claw die along with the body.
        claw.setHealth(-1);
        Vector2 surfaceNormal = getSurfaceNormal();
        // The first claw piece falls with gravity 0.1 against the surface normal, gets a random
        // second argument in [10,20), lasts 240, and spins at 5.
        SimpleParticle pice = Particles.spawnSimpleAnimatedParticle(manager,claw.getCenter(),"crabby","claw_part0",claw.getRotation());
        pice.setGx(surfaceNormal.x*-0.1f);
        pice.setGy(surfaceNormal.y*-0.1f);
        pice.setSpeedWithAngleOffset(surfaceNormal,MathUtils.random()*10+10);
        pice.setTime(240f);
        pice.setRotation(5f);

        // The second piece mirrors the first, with a second argument in (-20,-10] and an opposite
        // spin.
        pice = Particles.spawnSimpleAnimatedParticle(manager,claw.getCenter(),"crabby","claw_part1",claw.getRotation());
        pice.setGx(surfaceNormal.x*-0.1f);
        pice.setGy(surfaceNormal.y*-0.1f);
        pice.setSpeedWithAngleOffset(surfaceNormal,MathUtils.random()*-10-10);
        pice.setTime(240f);
        pice.setRotation(-5f);

    }
}

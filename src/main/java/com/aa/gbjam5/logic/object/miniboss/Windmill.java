/*
 * A miniboss that clings to map surfaces and is driven by a state machine. It enters from
 * off-screen, breaks through the wall and lands. It then stands on its surface, blowing a
 * Sandstorm wind along the surface normal and launching rolling or bouncing balls on a timer.
 * After a set number of launches it winds up, leaps off along the normal, slams into the next
 * border, is stunned, and stands again. Its shield cone around the up vector decides which
 * reflections and explosions get through, and onSpawn must run before innerAct or die, because it
 * creates both the fsm and the wind.
 */
package com.aa.gbjam5.logic.object.miniboss;

import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.Timeline;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenCallback;

import com.aa.gbjam5.GBJamGame;
import com.aa.gbjam5.dal.SoundLibrary;
import com.aa.gbjam5.logic.GBManager;
import com.aa.gbjam5.logic.Particles;
import com.aa.gbjam5.logic.fsm.IdleState;
import com.aa.gbjam5.logic.fsm.State;
import com.aa.gbjam5.logic.fsm.StateMachine;
import com.aa.gbjam5.logic.fsm.TimedState;
import com.aa.gbjam5.logic.map.MapSurface;
import com.aa.gbjam5.logic.message.Event;
import com.aa.gbjam5.logic.object.BaseThingy;
import com.aa.gbjam5.logic.object.CollisionType;
import com.aa.gbjam5.logic.object.Player;
import com.aa.gbjam5.logic.object.SurfaceWalker;
import com.aa.gbjam5.logic.object.attack.ShockyWave;
import com.aa.gbjam5.logic.object.attack.SmallBouncyBall;
import com.aa.gbjam5.logic.object.attack.SpikeyBall;
import com.aa.gbjam5.logic.object.hazard.Sandstorm;
import com.aa.gbjam5.logic.object.training.Visual;
import com.aa.gbjam5.ui.generic.UICallback;
import com.aa.tonigdx.dal.audio.SoundManager;
import com.aa.tonigdx.logic.Timer;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;

public class Windmill extends SurfaceWalker {


    /**
     * Created in onSpawn; innerAct and die dereference it without a null check.
     */
    private StateMachine<Windmill> fsm;
    /**
     * Spawned inactive in onSpawn. StandGround turns it on and points it, PrepareJumpAcross turns
     * it off, and die kills it.
     */
    private Sandstorm windForce;

    /**
     * Scales the surface normal into the wind force, so a normal of (0,1) gives a storm force of
     * (0,1.4).
     */
    private final float windStrength = 1.4f;
    /**
     * Half-angle in degrees of the shield cone around the up vector, which spans 150 degrees in
     * total; used by both handleReflection and explosionCanHitMeFrom.
     */
    private final float protectiveAngle = 75;
    /**
     * Explosions centred this close or closer bypass the shield cone.
     */
    private final float protectiveMinDistAgainstExplosives = 8;

    /**
     * These states are single instances reused on every cycle, so StandGround resets its counter
     * and timer in startState to start each visit over.
     */
    private final State<Windmill> INITIAL_STATE = new StandGround();
    private final State<Windmill> PREPARE_JUMP_STATE = new PrepareJumpAcross(90);
    private final State<Windmill> JUMP_STATE = new Jumping();
    private final State<Windmill> STUNNED_STATE = new StunnedState(120);


    private class Jumping extends State<Windmill>{

        @Override
        public void startState(GBManager gbManager, Windmill thisStateOwner) {
            // Set to 1 while airborne; StandGround sets it back to 3 on landing.
            surfaceHoverDistance = 1;
        }

        @Override
        public State<Windmill> actState(GBManager gbManager, Windmill thisStateOwner) {
            if(thisStateOwner.checkAttachingToBorders(gbManager, false)){
                gbManager.getScreenShake().cameraImpulse(2);
                // The knockback is built from the current speed components, so it must run before
                // setSpeed(0, 0) below or it would be zero.
                gbManager.getScreenShake().directionalKnockback(3 * getSx(), 3 * getSy());
                gbManager.getScreenShake().shakeScreen(4);

                ShockyWave.spawnDefaultShockwave(gbManager, thisStateOwner);

                setSpeed(0, 0);

                SoundManager.play(SoundLibrary.WINDMILL_SLAM);
                return STUNNED_STATE;
            }

            // Returning null keeps the machine in this state for another frame.
            return null;
        }

        @Override
        public void endState(GBManager gbManager, Windmill thisStateOwner) {

        }
    }

    /**
     * Holds the windmill in place for 120 timer units after a slam, then returns it to
     * StandGround.
     */
    private class StunnedState extends TimedState<Windmill>{

        public StunnedState(float time) {
            super(time);
        }

        @Override
        public void initState(GBManager gbManager, Windmill windmill) {
            SoundManager.play(SoundLibrary.WINDMILL_SLAM);
        }



        @Override
        public State<Windmill> timerOver(GBManager gbManager, Windmill windmill) {
            return INITIAL_STATE;
        }

        @Override
        public void endState(GBManager gbManager, Windmill windmill) {

        }
    }


    /**
     * Wind-up before the leap: it shows the jump animation and switches the wind off for the whole
     * jump cycle.
     */
    private class PrepareJumpAcross extends TimedState<Windmill>{

        public PrepareJumpAcross(float time) {
            super(time);
        }

        @Override
        public void initState(GBManager gbManager, Windmill windmill) {
            windmill.getAnimationSheet().setCurrentAnimation("jump", true);
            windForce.setActive(false);
        }

        @Override
        public State<Windmill> timerOver(GBManager gbManager, Windmill windmill) {
            // Launches at speed 3 along the current surface normal and moves 2 units off the
            // surface before JUMP_STATE starts checking for borders.
            setSpeed(getSurfaceNormal(), 3);
            addPosition(getSurfaceNormal(), 2);
            SoundManager.play(SoundLibrary.WINDMILL_JUMP);
            return JUMP_STATE;
        }

        @Override
        public void endState(GBManager gbManager, Windmill windmill) {

        }
    }

    private class SpawnState extends State<Windmill>{
        /**
         * Landing is only checked once outsideBounds with a margin of radius + 2 first reports
         * false; until then the windmill just keeps its entry speed.
         */
        boolean outside = true;
        /**
         * Makes the wall-burst particles and sound fire once, on the first frame that
         * outsideBounds with margin -8 is false.
         */
        boolean brokeWall;

        @Override
        public void startState(GBManager gbManager, Windmill windmill) {
            // The entry starts at (-60, 60) moving along (1,-1) at speed 3, so the windmill
            // travels diagonally down and right into the arena.
            setCenter(-60, 60);
            windmill.alignToClosestSurface(gbManager, -55);
            windmill.rotate(180);
            Vector2 startingDir = new Vector2(1, -1);
            setSpeed(startingDir, 3);

            // The windmill deals no contact damage while entering; endState restores it to 1.
            setContactDamage(0);
        }

        @Override
        public State<Windmill> actState(GBManager gbManager, Windmill windmill) {
            if(!brokeWall && !outsideBounds(gbManager, -8)){
                brokeWall = true;

                Particles.spawnBurstWallParticles(gbManager, windmill.getCenter(), windmill.getSpeed());
                SoundManager.play(SoundLibrary.BREAK_WALL);
            }

            if(outside){
                if(!outsideBounds(gbManager, getRadius() + 2)){
                    outside = false;
                }
            }
            else {
                if(Windmill.this.checkAttachingToBorders(gbManager, true)){
                    // The wind direction is set here from the surface landed on after spawning,
                    // and again each time the windmill stands on a surface.
                    windForce.setStormForce(getSurfaceNormal().cpy().scl(windStrength));
                    gbManager.getScreenShake().cameraImpulse(2);
                    gbManager.getScreenShake().directionalKnockback(3 * getSx(), 3 * getSy());
                    gbManager.getScreenShake().shakeScreen(4);

                    ShockyWave.spawnDefaultShockwave(gbManager, windmill);

                    setSpeed(0, 0);

                    SoundManager.play(SoundLibrary.WINDMILL_SLAM);
                    return INITIAL_STATE;
                }
            }

            return null;
        }

        @Override
        public void endState(GBManager gbManager, Windmill windmill) {
            setContactDamage(1);
        }
    }

    private class StandGround extends State<Windmill>{
        private int currentAttacks;
        /**
         * Because the count is checked before a ball is fired, exactly totalAttacks balls are
         * launched. On easy, six timer expiries fire balls and the seventh moves on to
         * PREPARE_JUMP_STATE.
         */
        private int totalAttacks = GBJamGame.byDifficulty(6, 9, 12);

        private final Timer attackTimer = new Timer(GBJamGame.byDifficulty(60f, 45f, 35f), false);


        @Override
        public void startState(GBManager gbManager, Windmill windmill) {
            windForce.setActive(true);
            windmill.getAnimationSheet().setCurrentAnimation("default");

            SoundManager.play(SoundLibrary.WINDMILL_BLOW);

            surfaceHoverDistance = 3;
            // The normal is read only after attaching, so the wind points away from the surface
            // actually stood on.
            attachToClosestSurface(gbManager);
            windForce.setStormForce(getSurfaceNormal().cpy().scl(windStrength));
            currentAttacks = 0;
            attackTimer.resetTimer();
        }

        @Override
        public State<Windmill> actState(GBManager gbManager, Windmill windmill) {
            if(attackTimer.advanceAndCheckTimer(gbManager.deltatime)){
                attackTimer.reduceTimerOnce();

                currentAttacks++;
                if(currentAttacks > totalAttacks){
                    return PREPARE_JUMP_STATE;
                }

                // A result of 0 picks a spikey ball; any other value picks a bouncy ball.
                int ballType = gbManager.gRand().random(0, 1);

                // Copies captured by the delayed callbacks, so each launch uses the orientation
                // held at the moment of spawning.
                final Vector2 surfaceNormal = Windmill.this.getSurfaceNormal().cpy();
                final Vector2 perp =Windmill.this.getSurfacePerpendicular().cpy();
                final int side = gbManager.gRand().randomSign();
                // The spawn point sits 8 units to one side along the surface: with perp (1,0) and
                // side -1 it is 8 units left of the center.
                Vector2 from = windmill.getCenter().mulAdd(perp, side * 8);


                if(ballType == 0){
                    final SpikeyBall spikeyBall = new SpikeyBall();
                    spikeyBall.setSoulbound(windmill);
                    spikeyBall.setCenter(from);
                    spikeyBall.setRollDirection(side);
                    gbManager.spawnEntity(spikeyBall);

                    SoundManager.play(SoundLibrary.WINDMILL_ROLL_ATTACK);

                    // After a 30-unit pause the ball is pushed out along the normal, with a
                    // negative gravity along that normal that draws it back toward the surface.
                    gbManager.startGameplayTween(Timeline.createSequence()
                            .pushPause(30)
                            .push(Tween.call(new UICallback() {
                        @Override
                        public void execute() {
                            spikeyBall.setSpeed(surfaceNormal);
                            spikeyBall.setGravity(surfaceNormal, -0.1f);
                        }
                    })));
                }
                else {
                    final SmallBouncyBall smallBouncyBall = new SmallBouncyBall();
                    smallBouncyBall.setSoulbound(windmill);
                    smallBouncyBall.setCenter(from);
                    // The bouncy ball's ideal reflection normal is the surface perpendicular.
                    smallBouncyBall.setIdealReflectionNormal(perp);
                    gbManager.spawnEntity(smallBouncyBall);


                    SoundManager.play(SoundLibrary.WINDMILL_BOUNCE_ATTACK);

                    gbManager.startGameplayTween(Timeline.createSequence()
                            .pushPause(30)
                            .push(Tween.call(new UICallback() {
                                @Override
                                public void execute() {
                                    // With normal (0,1), perp (1,0) and side 1, the ball leaves at
                                    // (1.25, 0.5), mostly sideways.
                                    smallBouncyBall.setSpeed(surfaceNormal, 0.5f);
                                    smallBouncyBall.addSpeed(perp, side * 1.25f);
                                }
                            })));
                }
            }

            return null;
        }

        @Override
        public void endState(GBManager gbManager, Windmill windmill) {

        }
    }

    public Windmill(){
        super(8, 4, true);

        // Sets up the windmill sprite and animations; health scales with difficulty (90, 110 or
        // 130), and the healthbar is hidden.
        updateFanta("windmill", 24, 3);
        this.canShowHealthbar = false;
        hurtSound = SoundLibrary.ENEMY_HIT;
        dieSound = SoundLibrary.ENEMY_EXPLODE;

        surfaceHoverDistance = 3;
        setTeam(2);
        setMaxHealthFull(GBJamGame.byDifficulty(90, 110, 130));
    }

    @Override
    public void onSpawn(GBManager gbManager) {
        super.onSpawn(gbManager);
        setCenter(-60, 60);
        windForce = new Sandstorm(false);
        windForce.setActive(false);
        gbManager.spawnEntity(windForce);
        fsm = new StateMachine<Windmill>(this);
        // A fresh SpawnState is built here rather than kept in a field, so its outside and
        // brokeWall flags start at their defaults after a 12-unit idle.
        fsm.changeState(gbManager, new IdleState<>(12, new SpawnState()));
    }

    @Override
    public void attachToSurface(GBManager gbManager, MapSurface mapSurface, float percent) {
        super.attachToSurface(gbManager, mapSurface, percent);
        // Zeroing speed here stops the windmill whenever it attaches, whichever state or caller
        // triggered the attach.
        setSpeed(0, 0);
    }

    @Override
    protected void innerAct(GBManager gbManager, float dt) {
        super.innerAct(gbManager, dt);
        fsm.act(gbManager);
    }

    @Override
    public void die(GBManager gbManager) {
        super.die(gbManager);

        // Ends the current state before the wind entity is killed.
        fsm.endCurrentState(gbManager);
        gbManager.killEntity(windForce, true);

        final Vector2 center = getCenter();

        for(int i = 0;i < 3;i++){
            // The offsets accumulate on the same vector, so each of the three explosions drifts
            // further from the center, and its third argument grows by 4 each time.
            center.add(MathUtils.random(-4, 4), MathUtils.random(-4, 4));
            Particles.createExplosion(gbManager, center, (float) i * 4, "default");
        }

        // The closest surface normal aims the debris, and the penguin visual flies along it while
        // a negative gravity pulls it back. The penguin lives for 420 units.
        final Vector2 surfaceNormal = closestSurfaceNormal(gbManager);

        Particles.spawnWindmillParticle(gbManager, getCenter(), surfaceNormal, 0);
        Particles.spawnWindmillParticle(gbManager, getCenter(), surfaceNormal, 0);
        Particles.spawnWindmillParticle(gbManager, getCenter(), surfaceNormal, 1);
        Particles.spawnWindmillParticle(gbManager, getCenter(), surfaceNormal, 1);
        Particles.spawnWindmillParticle(gbManager, getCenter(), surfaceNormal, 2);

        Visual deathPoguinSpawn = new Visual("pinguin_death");
        deathPoguinSpawn.setRotationSpeed(2);
        deathPoguinSpawn.setCenter(getCenter());
        deathPoguinSpawn.setSpeed(surfaceNormal, 2);
        deathPoguinSpawn.setGravity(surfaceNormal, -0.05f);
        deathPoguinSpawn.setTimeToLive(60 * 7);
        gbManager.spawnEntity(deathPoguinSpawn);

        // The scream plays 30 units after death.
        gbManager.startGameplayTween(Timeline.createSequence()
                .pushPause(30)
                .push(Tween.call(new TweenCallback() {
            @Override
            public void onEvent(int type, BaseTween<?> source) {
                SoundManager.play(SoundLibrary.PENGUIN_DEATH_SCREAM);
            }
        })));

        gbManager.sendEvent(Event.MINI_BOSS_DEFEAT, this);
    }

    @Override
    public CollisionType handleReflection(GBManager gbManager, BaseThingy byWho) {
        //reflect
        final Vector2 relCenter = byWho.getCenter().sub(getCenter());
        // relCenter points from the windmill to the attacker, and attackNormal is the reverse of
        // the attacker's last movement.
        Vector2 up = upVector();
        Vector2 attackNormal = byWho.getMovementLastFrame().scl(-1);

        // Vector2.angle returns a signed angle in degrees, so abs measures the deviation from up
        // on either side.
        boolean shieldable = Math.abs(up.angle(relCenter)) < protectiveAngle;
        // Example with up (0,1): an attacker straight above moving down has attackNormal (0,1),
        // angle 0, so it is shielded. Moving sideways, (1,0) reversed is (-1,0) at 90 degrees, so
        // it is not shielded.
        boolean shielded = shieldable && Math.abs(up.angle(attackNormal)) < protectiveAngle;


        if(shieldable){
            if(shielded){
                // The dust appears radius - 1 along relCenter and is sprayed at -70 and +70
                // degrees around the normalized direction.
                Particles.spawnReflectionDust(gbManager, getCenter().add(relCenter.setLength(getRadius() - 1)), relCenter.nor(), -70);
                Particles.spawnReflectionDust(gbManager, getCenter().add(relCenter.setLength(getRadius() - 1)), relCenter.nor(), 70);
                //if it's shieldable and we're protected
                return CollisionType.REFLECTED;
            }
            else {
                // A hit from inside the cone but not blocked is ignored unless it comes from a
                // Player, which gets the inherited handling.
                if(!(byWho instanceof Player)){
                    return CollisionType.IGNORED;
                }
                //should fall through to regular reflection;
            }
        }

        return super.handleReflection(gbManager, byWho);
    }

    @Override
    public boolean onThingyReflect(BaseThingy whatImHitting) {
        SoundManager.play(SoundLibrary.REFLECT_METAL);
        return false;
    }

    @Override
    public boolean explosionCanHitMeFrom(BaseThingy source, Vector2 bombCenter, float radius) {
        boolean regular = super.explosionCanHitMeFrom(source, bombCenter, radius);
        if(regular){
            // explosions in front of the shielded side and far enough away are blocked
            Vector2 boomToMe = bombCenter.cpy().sub(getCenter());
            float boomAngle = Math.abs(upVector().angle(boomToMe));
            float distance = boomToMe.len();

            // With up (0,1), a bomb 10 units straight above has angle 0 and distance above 8, so
            // it is blocked; at 5 units it hits.
            return !(boomAngle < protectiveAngle && distance > protectiveMinDistAgainstExplosives);
        }
        return regular;
    }

}

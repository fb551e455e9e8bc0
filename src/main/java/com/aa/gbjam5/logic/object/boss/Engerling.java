/*
 * Drives a burrowing enemy through a five-state cycle in innerAct. It crawls along its surface
 * while UNDERGROUND, then stops and turns when the player comes within attackRange. It leaps off
 * along a tilted surface normal in ATTACK, and attachToSurface turns the landing into STUCK, after
 * which it sinks during BURROW and resumes crawling. The shared state field decides movement,
 * whether bullets and stuns can hit it, and whether it deals contact damage. A separate warning
 * Visual spawned in onSpawn follows it every frame and is killed in die.
 */
package com.aa.gbjam5.logic.object.boss;

import com.aa.gbjam5.dal.SoundData;
import com.aa.gbjam5.dal.SoundLibrary;
import com.aa.gbjam5.logic.GBManager;
import com.aa.gbjam5.logic.Particles;
import com.aa.gbjam5.logic.map.MapSurface;
import com.aa.gbjam5.logic.object.SurfaceWalker;
import com.aa.gbjam5.logic.object.training.Visual;
import com.aa.tonigdx.dal.audio.SoundManager;
import com.aa.tonigdx.logic.Entity;
import com.aa.tonigdx.logic.Timer;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;

public class Engerling extends SurfaceWalker {
    private static final SoundData alertSound= SoundLibrary.ENEMY_ALERT;
    private static final SoundData jumpSound= SoundLibrary.PIRANHA_JUMP;
    private static final SoundData stuckSound= SoundLibrary.PIRANHA_LAND;
    private static final SoundData burrowSound= null;
    /**
     * The cycle runs UNDERGROUND, PREPARE, ATTACK, STUCK, BURROW and back to UNDERGROUND. The
     * constructor starts in ATTACK, so the first landing leads straight into STUCK.
     */
    public enum State{UNDERGROUND,PREPARE,ATTACK,STUCK,BURROW}
    /**
     * direction is the sign picked by changeDirection and used as crawl acceleration; moveSpeed is
     * the current crawl speed along the surface, held in [-1, 1] while underground.
     */
    private float direction,moveSpeed;
    private final float chaseAmount=0.25f;
    private final float attackRange=20f;
    private final float gravity=0.002f;
    private final float jumpForce=2.5f;
    /**
     * stuckOffset serves twice: negated as the attach distance while landing, and as the distance
     * from the surface at which the enemy is placed when it becomes STUCK.
     */
    private final float stuckOffset=8f;
    private final float burrowSpeed=0.5f;
    private Visual warning;
    private final Timer attackDelay=new Timer(45,false);
    private final Timer attackCooldown=new Timer(30,false);
    private final Timer jumpMinDuration=new Timer(15,false);
    private final Timer stuckTimer=new Timer(90,false);
    private final Timer burrowTimer=new Timer(30,false);
    /**
     * tickTimer paces the dirt and trail particles in every state that emits them.
     */
    private final Timer tickTimer=new Timer(1,false);
    private State state;
    public Engerling() {
        super(8,4,false);
        updateFanta("engerling",24,8);
        getAnimationSheet().setCurrentAnimation("default");
        spawnCategory=2;
        hurtSound=SoundLibrary.ENEMY_HIT;
        dieSound=SoundLibrary.ENEMY_EXPLODE;
        playerDamageSound= SoundLibrary.PIRANHA_BITE;
        setMaxHealthFull(6);
        surfaceHoverDistance=-8f;
        state=State.ATTACK;
    }

    @Override
    public void onSpawn(GBManager manager) {
        super.onSpawn(manager);
        // The warning marker is its own entity, so innerAct must position it every frame and die
        // must kill it.
        warning=new Visual("engerling","warning");
        warning.setZDepth(52);
        warning.keepNonLoopingAnimationAlive=true;
        manager.spawnEntity(warning);
    }

    private void changeDirection(GBManager manager){
        direction=manager.gRand().randomSign();
    }

    @Override
    public void innerAct(GBManager manager, float deltaTime) {
        super.innerAct(manager, deltaTime);

        // This is recomputed every frame, so the enemy stops being a valid target whenever it is
        // underground or preparing.
        validTarget=isSolidForBullets();

        var player=manager.findPlayer();
        float stateTimer;
        if(state==State.UNDERGROUND){
            //scan for player
            if(player!=null&&attackCooldown.advanceAndCheckTimer(deltaTime)) {
                // With attackRange 20, a player 15 units away triggers PREPARE and one 25 units
                // away does not.
                if(player.getCenter().sub(getCenter()).len()<attackRange) {
                    //change state
                    moveSpeed=0;
                    state = State.PREPARE;
                    rotate(90);
                    attackDelay.resetTimer();
                    SoundManager.play(alertSound);
                    var t=Particles.spawnAlertToken(manager,getCenter().mulAdd(getSurfaceNormal(),6),getSurfaceNormal());
                    t.tracking=this;
                }
            }

            // Speed grows by 0.01 per unit of deltaTime in the chosen direction; from -1 with
            // direction +1 it takes 200 units of time to reach the clamp at +1. direction is
            // always set before this branch runs, because UNDERGROUND follows only BURROW, which
            // follows only a STUCK landing that calls changeDirection.
            moveSpeed+=direction*0.01f*deltaTime;
            moveSpeed=MathUtils.clamp(moveSpeed,-1,1);
            moveAlongSurface(moveSpeed*deltaTime);
            setFlipX(moveSpeed<0);

            checkAttachingToBorders(manager,true);

            if(tickTimer.advanceAndCheckTimer(deltaTime)){
                tickTimer.reduceTimerOnce();
                var surfPoint=getAttachedSurface().positionOnSurface(getCenter(),0);
                var dirtVelocity=getSurfaceNormal().cpy().scl(-0.1f);
                Particles.spawnPlainParticle(manager,1,2,surfPoint,getSurfaceNormal(),2,1,1.1f,90,30,dirtVelocity);
            }
        }else if(state==State.PREPARE){

            if(player!=null) {
                var warn=player.getCenter().sub(getCenter());
                // The creep toward the player at 0.25 per unit of deltaTime uses warn at its full
                // length. That must happen before nor() rescales the same vector in place for the
                // facing test.
                moveAlongSurface(warn,0.25f*deltaTime);
                // ori is the cosine between the player direction and the surface perpendicular, in
                // [-1, 1]; its sign picks the facing and its size later tilts the jump.
                var ori= warn.nor().dot(getSurfacePerpendicular());
                setFlipX(ori<0);

                if(attackDelay.advanceAndCheckTimer(deltaTime)){
                    //change state
                    state=State.ATTACK;
                    var norm=getSurfaceNormal();
                    // The jump is the surface normal rotated by ori times 20 degrees plus a random
                    // offset of up to 10 degrees either way. With ori 0.5 and a jitter of -4 the
                    // tilt is 6 degrees. The result is then scaled to jumpForce 2.5.
                    var direction=norm.cpy().rotateDeg(ori*20+manager.gRand().random(-10f,10f));
                    direction.scl(jumpForce);
                    setSpeed(direction);
                    // Gravity of 0.002 points against the normal of the surface it jumped from, so
                    // the arc bends back toward that side.
                    var grav=norm.cpy().scl(-gravity);
                    setGx(grav.x);
                    setGy(grav.y);
                    setFlipX(false);
                    SoundManager.play(jumpSound);
                    jumpMinDuration.resetTimer();

                    var surfPoint=getAttachedSurface().positionOnSurface(getCenter(),0);
                    for(int i =0; i <10; i++){
                        Particles.spawnPlainParticle(manager,1,2,surfPoint,norm,5,1,3,50,i+10,grav);
                    }
                }

                if(tickTimer.advanceAndCheckTimer(deltaTime)){
                    tickTimer.reduceTimerOnce();
                    var surfPoint=getAttachedSurface().positionOnSurface(getCenter(),0);
                    var dirtVelocity=getSurfaceNormal().cpy().scl(-0.1f);
                    Particles.spawnPlainParticle(manager,3,2,surfPoint,getSurfaceNormal(),4,1,2,45,12,dirtVelocity);
                }
            }
        }else if(state==State.ATTACK){
            rotateToDirectionMoving(90);
            if(tickTimer.advanceAndCheckTimer(manager.deltatime)){
                tickTimer.reduceTimerOnce();
                Particles.spawnSimpleAnimatedParticle(manager.particlesBelowPlayerBullets,getCenter(),"tiny_trail","default",getRotation());
            }
            // Until jumpMinDuration elapses the enemy cannot attach and is instead reflected off
            // any surface it crosses. This keeps it from landing on the surface it just left.
            // Afterwards, a landing goes through attachToSurface.
            if(jumpMinDuration.advanceAndCheckTimer(deltaTime)) {
                checkAttachingToBorders(manager,true,-stuckOffset);
            }else{
                var border=outsideSurface(manager, getRadius());
                if(border!=null){
                    reflectMe(manager, border.getSurfaceNormal(getCenter()));
                }
            }
        }else if(state==State.STUCK){

            // STUCK only waits for stuckTimer; during this time the enemy can be shot but deals no
            // contact damage.
            if(stuckTimer.advanceAndCheckTimer(deltaTime)){
                //change state
                state=State.BURROW;
                burrowTimer.resetTimer();
                SoundManager.play(burrowSound);
            }
        }else if(state==State.BURROW){
            if(tickTimer.advanceAndCheckTimer(deltaTime)){
                tickTimer.reduceTimerOnce();
                var surfPoint=getAttachedSurface().positionOnSurface(getCenter(),0);
                var dirtVelocity=getSurfaceNormal().cpy().scl(-0.002f);
                for(int i =0; i <2; i++){
                    Particles.spawnPlainParticle(manager,1,2,surfPoint,getSurfaceNormal(),5,1,3,50,i+10,dirtVelocity);
                }
            }
            // It sinks against the normal at burrowSpeed 0.5 per unit of deltaTime while
            // burrowTimer runs, then snaps back to the surface maintain distance for crawling.
            addPosition(getSurfaceNormal(),-burrowSpeed*deltaTime);
            if(burrowTimer.advanceAndCheckTimer(deltaTime)){
                state=State.UNDERGROUND;
                getAttachedSurface().positionOnSurface(this,getSurfaceMaintainDistance());
            }
        }

        warning.setCenter(this);
        // The warning faces along the surface normal, turned 180 degrees when crawling in the
        // negative direction and -90 degrees during PREPARE. It is visible only while the enemy
        // itself cannot be hit.
        var warnRot=(direction<0)?180:0;
        warnRot=(state==State.PREPARE)?-90:warnRot;
        warning.setRotation(getSurfaceNormal().angleDeg()+warnRot);
        warning.visible=(state==State.UNDERGROUND||state==State.PREPARE);

        // Contact damage is 1 during ATTACK and 0 in every other state.
        stateTimer=(state==State.ATTACK)?1:0;
        setContactDamage(stateTimer);
    }

    @Override
    public void attachToSurface(GBManager manager,MapSurface surfaceIn) {
        super.attachToSurface(manager,surfaceIn);
        // The speed is read before it is zeroed so the landing can use the direction of impact.
        var impactSpeed=getSpeed();
        setSpeed(Vector2.Zero);
        setGx(0);
        setGy(0);
        // Only a landing from ATTACK starts the STUCK sequence; any other attachment just clears
        // speed and gravity.
        if(state==State.ATTACK) {
            attackCooldown.resetTimer();
            //change state
            state = State.STUCK;
            stuckTimer.resetTimer();
            SoundManager.play(stuckSound);

            getAttachedSurface().positionOnSurface(this, stuckOffset);
            rotate(-90);
            // The first crawl speed is the negated projection of the normalised impact direction
            // on the surface perpendicular, so it lies in [-1, 1]. An impact straight along the
            // perpendicular gives -1.
            moveSpeed=-getSurfacePerpendicular().dot(impactSpeed.nor());
            changeDirection(manager);

            var surfPoint=getAttachedSurface().positionOnSurface(getCenter(),0);
            var dirtVelocity=getSurfaceNormal().cpy().scl(-0.002f);
            for(int i =0; i <10; i++){
                Particles.spawnPlainParticle(manager,1,2,surfPoint,getSurfaceNormal(),5,1,3,50,i+10,dirtVelocity);
            }
        }
    }

    @Override
    public boolean isSolidForBullets() {
        // On top of the base rule, bullets pass through while the enemy is UNDERGROUND or PREPARE;
        // isStunAble follows this result.
        return super.isSolidForBullets()&&state!= State.UNDERGROUND&&state!= State.PREPARE;
    }

    @Override
    public boolean isStunAble() {
        return super.isStunAble()&&isSolidForBullets();
    }

    @Override
    public void die(GBManager manager) {
        super.die(manager);
        Particles.enemyExplode(manager,this);
        warning.setHealth(-1);
    }
}

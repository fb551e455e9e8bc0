/*
 * Implements a stationary shielded boss that only attacks when outside code calls shootStuff. That
 * call runs the LaserShooting state through a state machine until the shot ends and the machine
 * returns to no state. Each shot aims once at the player with a random offset, shows a charging
 * preview beam, then turns the same reused Laser into a damaging beam for a short time. A chain
 * visual is placed between the boss and the world origin; it is revealed when the boss flashes and
 * broken up with particles when the boss dies.
 */
package com.aa.gbjam5.logic.object.boss;

import com.aa.gbjam5.dal.SoundLibrary;
import com.aa.gbjam5.dal.random.Randomizer;
import com.aa.gbjam5.logic.GBManager;
import com.aa.gbjam5.logic.Particles;
import com.aa.gbjam5.logic.fsm.State;
import com.aa.gbjam5.logic.fsm.StateMachine;
import com.aa.gbjam5.logic.object.SurfaceWalker;
import com.aa.gbjam5.logic.object.attack.Laser;
import com.aa.gbjam5.logic.object.shield.BubbleShield;
import com.aa.gbjam5.logic.object.training.Visual;
import com.aa.tonigdx.dal.audio.SoundManager;
import com.aa.tonigdx.logic.Entity;
import com.aa.tonigdx.logic.Timer;
import com.badlogic.gdx.math.Vector2;

public class FinalProtector extends SurfaceWalker {

    public FinalProtector(){
        super(8,0,false);
        updateFanta("final_protector",30,8);
        hurtSound= SoundLibrary.ENEMY_HIT;
        dieSound= SoundLibrary.FINAL_BOSS_CHAIN_BREAKING;
        setTeam(2);
        setContactDamage(0);
        setMaxHealthFull(8);
        surfaceHoverDistance=15f;
        setShield(new BubbleShield(this,960));
        // While idle the machine has no current state, and readyToShoot depends on that.
        fsm=new StateMachine<>(this);
        attackState=new LaserShooting();
        chainVisual=new Visual("ritual_chain");
        chainVisual.setZDepth(-11);
        chainVisual.keepNonLoopingAnimationAlive=true;
    }

    /**
     * shootStuff stores inaccuracy, and the attack state reads it when choosing its aim point.
     */
    float inaccuracy;
    /**
     * Holds the last normalised aim, starting at (1, 0); it is reused if no player is found when a
     * shot starts.
     */
    private final Vector2 absoluteAimDir=new Vector2(1,0);
    private final Vector2 tempMuzzle=new Vector2(1,0);
    StateMachine<FinalProtector> fsm;
    LaserShooting attackState;
    Visual chainVisual;

    @Override
    public void onSpawn(GBManager manager) {
        super.onSpawn(manager);
        // Half the boss center is the midpoint between the boss and the world origin.
        chainVisual.setCenter(getCenter().scl(0.5f));
        chainVisual.setRotation(getRotation());
        manager.spawnEntity(chainVisual);
    }

    @Override
    public void startFlashing() {
        super.startFlashing();
        showChain();
    }

    public void showChain(){
        chainVisual.getAnimationSheet().setCurrentAnimation("hide",true);
    }

    @Override
    public void act(GBManager manager, float deltatime) {
        super.act(manager, deltatime);
        fsm.act(manager);
        getShield().allowRestore(manager);
    }

    @Override
    public void die(GBManager manager) {
        super.die(manager);
        Particles.enemyExplode(manager,this);
        // Ending the current state runs endState, which removes the laser if a shot was in
        // progress.
        fsm.endCurrentState(manager);
        chainVisual.keepNonLoopingAnimationAlive=false;
        chainVisual.setTimeToLive(1);

        //spawn chain breaking particles from here towards the origin
        var pos=getCenter();
        int amount=5;
        var jump=pos.cpy().scl(-1f/amount);
        for(int i=0;i<amount;i++){
            Particles.spawnChainBreakingParticles(manager,pos,jump);
            pos.add(jump);
        }
    }

    public boolean readyToShoot(){
        return fsm.getCurrent()==null&&isAlive();
    }

    /**
     * Returns false and ignores the request while a shot is running or the boss is dead, so
     * callers can simply retry on a later frame.
     */
    public boolean shootStuff(GBManager manager, float inaccuracy){
        if(readyToShoot()){
            this.inaccuracy=inaccuracy;
            fsm.changeState(manager,attackState);
            return true;
        }
        return false;
    }

    private Vector2 getAbsoluteAimDir(){
        return absoluteAimDir;
    }

    private Vector2 getMuzzlePosition(){
        // The muzzle is 10 units along the aim direction from the center, written into tempMuzzle
        // so no new vector is made per call.
        return getCenterReuse(tempMuzzle).mulAdd(getAbsoluteAimDir(),10);
    }

    /**
     * One Laser is reused for every shot: startState spawns it and endState kills it.
     */
    private class LaserShooting extends State<FinalProtector>{

        private final Timer restTimer =new Timer(60,false);
        private final Timer shotTimer =new Timer(15,false);
        private final Timer tickTimer=new Timer(1f,false);
        private final Timer aimTimer=new Timer(1f,false);
        private boolean attacking;
        private final Laser blaster;

        public LaserShooting(){
            blaster=new Laser("strom_preview",FinalProtector.this);
            blaster.setCharging(false);
            blaster.setDimensionOfBeing(2);
            blaster.noImpact=true;
        }

        @Override
        public void startState(GBManager manager, FinalProtector me) {
            //spawn laser
            manager.spawnEntity(blaster);
            // Lifetime and health are restored on each shot because endState drove the same
            // Laser's health to -1.
            blaster.setTtl(180);
            blaster.setHealth(10);
            blaster.updateFanta("strom_preview");
            blaster.setLaserDamage(0);
            shotTimer.resetTimer();
            restTimer.resetTimer();
            aimTimer.resetTimer();
            attacking=false;
            var player=manager.findPlayer();
            if(player!=null){
                // The aim point is the player center shifted on each axis by a uniform value in
                // [-inaccuracy, inaccuracy]; with inaccuracy 8 it can be up to 8 units off per
                // axis. The aim then stays fixed for the whole shot.
                var targetPosition=player.getCenter().add(manager.gRand().random(-inaccuracy,inaccuracy),manager.gRand().random(-inaccuracy,inaccuracy));
                getAbsoluteAimDir().set(targetPosition).sub(me.getCenter()).nor();
            }

            SoundManager.play(SoundLibrary.SPIDERBOT_LASER_CHARGE);
        }

        @Override
        public State<FinalProtector> actState(GBManager manager, FinalProtector me) {

            // Until aimTimer elapses the beam is charging and harmless. After that it becomes a
            // preview with charge particles each tick. Once restTimer (60) elapses it deals 1
            // damage for shotTimer (15) more before the state ends.
            if(aimTimer.advanceAndCheckTimer(manager.deltatime)){
                blaster.updateFanta("strom_preview");
                blaster.setCharging(false);

                if(tickTimer.advanceAndCheckTimer(manager.deltatime)){
                    tickTimer.reduceTimerOnce();
                    Particles.spawnChargeParticleV2(manager,getMuzzlePosition(),getAbsoluteAimDir());
                }

                //wait before firing
                if(restTimer.advanceAndCheckTimer(manager.deltatime)) {
                    // The attacking flag plays the firing sound only once per shot, not on every
                    // frame.
                    if (!attacking) {
                        SoundManager.play(SoundLibrary.SPIDERBOT_LASER);
                    }
                    attacking = true;
                    blaster.updateFanta("laser");
                    blaster.setLaserDamage(1);

                    if (shotTimer.advanceAndCheckTimer(manager.deltatime)) {
                        shotTimer.resetTimer();
                        restTimer.resetTimer();
                        aimTimer.resetTimer();
                        // Leaving the shot by switching the machine to no state runs endState and
                        // makes readyToShoot true again.
                        fsm.changeState(manager,null);
                        return null;
                    }
                }
            }else{
                blaster.setCharging(true);
                blaster.setLaserDamage(0);
                attacking=false;
            }

            // The beam follows the boss position every frame while its direction stays fixed.
            blaster.setCenter(me.getX(),me.getY());
            blaster.setFireDirection(manager,getAbsoluteAimDir());

            return null;
        }

        @Override
        public void endState(GBManager manager, FinalProtector me) {

            manager.killEntity(blaster,false);
            blaster.setHealth(-1);
        }
    }
}

/*
 * Implements a projectile that flies in status 2, facing its motion and leaving a trail. On
 * reaching a map surface it attaches, sends out a shockwave and switches to status 3. In status 3
 * it is fixed, deals no contact damage and pushes the player out, acting as an obstacle. While
 * soulbound it dies as soon as its source is no longer alive.
 */
package com.aa.gbjam5.logic.object.boss;

import com.aa.gbjam5.dal.SoundLibrary;
import com.aa.gbjam5.logic.GBManager;
import com.aa.gbjam5.logic.Particles;
import com.aa.gbjam5.logic.map.MapSurface;
import com.aa.gbjam5.logic.object.BaseThingy;
import com.aa.gbjam5.logic.object.Player;
import com.aa.gbjam5.logic.object.SurfaceWalker;
import com.aa.gbjam5.logic.object.attack.Projectile;
import com.aa.gbjam5.logic.object.attack.ShockyWave;
import com.aa.tonigdx.dal.audio.SoundManager;
import com.aa.tonigdx.logic.Entity;
import com.aa.tonigdx.logic.Timer;
import com.aa.tonigdx.maths.Collision;

public class Gold extends SurfaceWalker implements Projectile {
    /**
     * status 2 means flying and 3 means stuck to a surface; no other values are ever set.
     */
    private int status;
    public boolean soulbound=true;
    private final BaseThingy source;
    private Timer particleTickTimer=new Timer(1,true);

    public Gold(BaseThingy source) {
        super(8, 4,true);
        this.source=source;
        updateFanta("gold",16,4);
        dieSound=SoundLibrary.ENEMY_EXPLODE;
        setTeam(2);
        setMaxHealthFull(7f);
        setContactDamage(1);
        canShowDamageNumbers=false;
        canShowHealthbar=false;
        stunAble=false;
        validTarget=false;
        status=2;
    }

    @Override
    protected void innerAct(GBManager manager, float deltatime) {
        super.innerAct(manager, deltatime);
        // The soulbound check runs every frame in either status, so stuck gold also vanishes with
        // its source.
        if(soulbound&&!source.isAlive()){
            setHealth(-1);
        }

        if(status==2){
            rotateToDirectionMoving(0);

            //handle particles
            if(particleTickTimer.advanceAndCheckTimer(deltatime)){
                particleTickTimer.reduceTimerOnce();
                Particles.spawnSimpleAnimatedParticle(manager.particlesBelowPlayerBullets,getCenter(),"midsize_trail","yellow",getRotation());
            }

            // Crossing a surface is the landing trigger, and switching to status 3 makes it run
            // only once.
            var surf=outsideSurface(manager);
            if(surf!=null) {
                updateFanta("gold", 16, 5);
                attachToSurface(manager,surf);
                ShockyWave.spawnDefaultShockwave(manager, this, 2, 10); SoundManager.play(SoundLibrary.BIRDBOSS_FEATHER_IMPACT);
                status = 3;
                setFixated(true);
                setContactDamage(0);
            }
        }
    }

    @Override
    public void interactWith(Entity e, Collision c, GBManager manager) {
        // Only stuck, unstunned gold with a real collision pushes a Player out; the base
        // interaction always runs afterwards.
        if(c!=null&&!isStunned()&&e instanceof BaseThingy&&status==3&&e instanceof Player){
            pushOutSolidWalkers(c,e);
        }
        super.interactWith(e, c, manager);
    }

    public boolean isStuck(){
        return status==3;
    }

    @Override
    public Entity getSource() {
        return source;
    }

    @Override
    public void die(GBManager manager) {
        super.die(manager);
        Particles.enemyExplode(manager,this);
    }
}

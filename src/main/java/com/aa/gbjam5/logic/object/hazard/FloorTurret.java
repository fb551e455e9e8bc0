/*
 * A turret sunk into a surface that hides while the player's bounding box overlaps it and
 * otherwise peeks out, warms up and fires small enemy bullets sideways along the surface. innerAct
 * drives the int state through hidden (0), peek (1), warmup (2) and shooting (3), and each forward
 * step waits on its own Timer. Collisions with the player, including dashes into the surface, send
 * it back to 0. A shield direction derived from the facing decides which attackers are reflected
 * or ignored and which explosions are blocked.
 */
package com.aa.gbjam5.logic.object.hazard;

import com.aa.gbjam5.dal.SoundLibrary;
import com.aa.gbjam5.logic.GBManager;
import com.aa.gbjam5.logic.Particles;
import com.aa.gbjam5.logic.object.BaseThingy;
import com.aa.gbjam5.logic.object.CollisionType;
import com.aa.gbjam5.logic.object.Player;
import com.aa.gbjam5.logic.object.SurfaceWalker;
import com.aa.gbjam5.logic.object.attack.Bullet;
import com.aa.gbjam5.logic.object.weapon.shooting.SimpleShooting;
import com.aa.gbjam5.logic.util.FancyMath;
import com.aa.tonigdx.dal.audio.SoundManager;
import com.aa.tonigdx.logic.Timer;
import com.aa.tonigdx.logic.TimerCallback;
import com.aa.tonigdx.maths.Collision;
import com.badlogic.gdx.math.Vector2;

public class FloorTurret extends SurfaceWalker{
    /**
     * Frame counts for the peek before showing (55), the warmup before the first shot (30) and the
     * gap between shots (37); each timer is reset as its state is entered.
     */
    private final Timer peekTimer=new Timer(55, false);
    private final Timer readyTimer=new Timer(30, false);
    private final Timer firerate=new Timer(37, false);
    /**
     * Scratch vector handed to getCenterReuse in eyeLocation.
     */
    private final Vector2 tempEyePos=new Vector2();
    private final SimpleShooting shooting;
    /**
     * 0 hidden, 1 peek, 2 warmup, 3 shooting, as labelled in innerAct; any other value makes the
     * switch do nothing.
     */
    private int state;
    /**
     * Kept from onSpawn because the firerate callback gets no manager of its own.
     */
    private GBManager gbManager;

    public FloorTurret() {
        super(8, 4, true);
        updateFanta("floor_turret",16,0);
        hurtSound=SoundLibrary.ENEMY_HIT;
        dieSound=SoundLibrary.ENEMY_EXPLODE;
        spawnCategory=2;
        setMaxHealthFull(8);
        setFixated(true);
        // A negative hover distance sinks the turret into its surface by its own radius.
        surfaceHoverDistance=-getRadius();
        shooting=new SimpleShooting(0,1, Bullet.BulletType.ENEMY_SMALL);
        // Five units before each shot, shows charge particles at the eye and plays the pre-shot
        // sound as a warning; it relies on gbManager having been set in onSpawn.
        firerate.setEventBeforeFinishing(5, new TimerCallback() {
            @Override
            public void execute(float arg) {
                Particles.spawnEyeCharge(gbManager,eyeLocation(),6,0.1f,5,FloorTurret.this);
                SoundManager.play(SoundLibrary.ENEMY_PRE_SHOOT);
            }
        });
    }

    @Override
    public void onSpawn(GBManager manager) {
        super.onSpawn(manager);
        this.gbManager = manager;
        attachToClosestSurface(manager);
        getAnimationSheet().setCurrentAnimation("stuck");
    }

    @Override
    public void calculateSpawnLocation(GBManager manager,Vector2 result) {
        closestSurface(manager).positionOnSurface(result,0);
    }

    @Override
    protected void innerAct(GBManager manager, float delta) {
        super.innerAct(manager,delta);
        // Transitions are 0→1 when the player steps off, 1→0 when the player steps back on, 1→2
        // after peekTimer, 2→3 after readyTimer; state 3 is left only through handleCollisionWith.
        switch (state){
            case 0:
                //hidden
                validTarget=false;
                // A hidden turret is not a valid target and leaves hiding only once the player's
                // box no longer overlaps its own.
                if(!playerOnTop(manager)){
                    state=1;
                    peekTimer.resetTimer();
                    getAnimationSheet().setCurrentAnimation("peek",true);
                }
                break;
            case 1:
                //peek
                validTarget=true;
                if(playerOnTop(manager)){
                    state=0;
                    getAnimationSheet().setCurrentAnimation("stuck");
                } else if(peekTimer.advanceAndCheckTimer(delta)){
                    state=2;
                    SoundManager.play(SoundLibrary.FLOORTURRET_SHOW);
                    readyTimer.resetTimer();
                    getAnimationSheet().setCurrentAnimation("default");
                    // The ink splash spans from 5 units to one side of the centre to 5 to the
                    // other, both 6 units out along the normal.
                    Vector2 right = getSurfacePerpendicular();
                    Vector2 away = getSurfaceNormal();
                    Particles.spawnActionParticles(manager,getCenter().mulAdd(right,5).mulAdd(away,6),getCenter().mulAdd(right,-5).mulAdd(away,6),"ink_splash","default",away);
                }
                break;
            case 2:
                //warmup
                if(readyTimer.advanceAndCheckTimer(delta)){
                    state=3;
                    firerate.resetTimer();
                }
                break;
            case 3:
                //shooting
                if(firerate.advanceAndCheckTimer(delta)){
                    firerate.reduceTimerOnce();
                    // Fires along the surface, toward the negative perpendicular when flipped;
                    // playerOnTop last set flipX so this points at the side the player stood on.
                    Vector2 aim=getSurfacePerpendicular().cpy().scl(isFlipX()?-1:1);
                    shooting.shoot(manager,null,this,eyeLocation(),aim);
                    getAnimationSheet().setCurrentAnimation("shooting",true);
                }
                break;
        }
    }

    /**
     * Offsets the centre by 4 and ±4 relative to upVector, the sign following flipX so the eye
     * mirrors with the sprite.
     */
    private Vector2 eyeLocation() {
        return FancyMath.karthesianAdd(getCenterReuse(tempEyePos),upVector(),4,isFlipX()?-4:4);
    }

    /**
     * Bounding-box overlap counts as the player being on top; false when there is no player. As a
     * side effect it turns the turret to face the player's side.
     */
    private boolean playerOnTop(GBManager manager) {
        Player player=manager.findPlayer();
        if(player!=null){
            boolean onTop=player.getBoundingBox().overlaps(getBoundingBox());
            if(onTop){
                setFlipX(!whichSideIsPlayerOn(player));
            }
            return onTop;
        }
        return false;
    }

    /**
     * True when the player's centre lies on the positive side of the surface perpendicular; a
     * player exactly along the normal gives false.
     */
    private boolean whichSideIsPlayerOn(Player player) {
        return player.getCenter().sub(getCenter()).dot(getSurfacePerpendicular())>0;
    }

    /**
     * A dash moving into the surface (speed opposite the normal) knocks the turret back to hidden
     * in any state. Otherwise, only while shown (2 or 3), a player on the side it faces is pushed
     * out as a solid, while one touching it from the other side makes it hide.
     */
    @Override
    protected void handleCollisionWith(BaseThingy t, Collision collision,GBManager manager) {
        super.handleCollisionWith(t, collision,manager);
        if(t instanceof Player){
            Player player=(Player)t;
            if(player.isDashing()){
                if(t.getSpeed().dot(getSurfaceNormal())<0){
                    //knock down
                    state=0;
                    SoundManager.play(SoundLibrary.FLOORTURRET_HIDE);
                    getAnimationSheet().setCurrentAnimation("stuck");
                }
            } else if(state==2||state==3){
                //if he is in play
                if(whichSideIsPlayerOn(player)!=isFlipX()){
                    pushOutSolidWalkers(collision, t);
                } else {
                    state=0;
                    SoundManager.play(SoundLibrary.FLOORTURRET_HIDE);
                    getAnimationSheet().setCurrentAnimation("stuck");
                }
            }
        }
    }

    /**
     * Only non-player attackers meet the shield. Within 55° of the shield direction with reversed
     * last-frame movement also within 55°, they are reflected with two dust bursts spread ±70°. In
     * front but arriving at a steeper angle, they are ignored. Anything else goes to the base
     * handling. Example: 30° off the shield but moving 60° off it returns IGNORED.
     */
    @Override
    public CollisionType handleReflection(GBManager manager, BaseThingy attacker) {
        if(!(attacker instanceof Player)){
            Vector2 facing=attacker.getCenter().sub(getCenter());
            Vector2 shield=shieldCenterVector();
            Vector2 movement=attacker.getMovementLastFrame().scl(-1);
            float AoA=70;
            if(Math.abs(shield.angle(facing))<55){
                if(Math.abs(shield.angle(movement))<55){
                    Particles.spawnReflectionDust(manager,getCenter().add(facing.setLength(getRadius()-1)), facing.nor(),-AoA);
                    Particles.spawnReflectionDust(manager,getCenter().add(facing.setLength(getRadius()-1)), facing.nor(),AoA);
                    return CollisionType.REFLECTED;
                }
                return CollisionType.IGNORED;
            }
        }
        return super.handleReflection(manager, attacker);
    }

    /**
     * The shield points 45° off upVector, rotated positive when flipped and negative otherwise, so
     * it mirrors with the facing.
     */
    private Vector2 shieldCenterVector() {
        int mult=isFlipX()?1:-1;
        return upVector().rotateDeg(mult*45);
    }

    @Override
    public boolean onThingyReflect(BaseThingy source) {
        SoundManager.play(SoundLibrary.REFLECT_LESS_ANNOYING);
        return false;
    }

    /**
     * Explosions the base would allow are still blocked when their location lies within 45° of the
     * shield direction, a narrower cone than the 55° used for reflections.
     */
    @Override
    public boolean explosionCanHitMeFrom(BaseThingy source, Vector2 location, float radius) {
        boolean canHit=super.explosionCanHitMeFrom(source, location, radius);
        if(canHit){
            Vector2 toPoint=location.sub(getCenter());
            if(Math.abs(shieldCenterVector().angle(toPoint))<45){
                canHit=false;
            }
        }
        return canHit;
    }

    /**
     * A hidden turret lets bullets pass; peeking, warming up and shooting ones stop them.
     */
    @Override
    public boolean isSolidForBullets() {
        return state!=0;
    }

    @Override
    public void die(GBManager manager) {
        super.die(manager);
        Particles.enemyExplode(manager,this);
    }
}

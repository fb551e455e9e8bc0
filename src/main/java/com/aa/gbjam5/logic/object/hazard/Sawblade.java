/*
 * Buzzsaw hazard that rises out of a map surface, rolls along it and deals contact damage, hops
 * off the surface when a dashing player comes close, and finally sinks back and removes itself. An
 * int state drives innerAct: 0 rising, 1 rolling, 3 windup, 4 jump arc and 2 sinking, plus 5 for
 * fully stationary blades, which no switch case handles. Position is kept as surfaceDepth, which
 * getSurfaceMaintainDistance hands to the SurfaceWalker base and which each state feeds to
 * positionOnSurface. The looping buzz sound starts in enterState(1), is retuned by dynamicPitch
 * each tick, and is stopped on entering state 2 or in cleanup.
 */
package com.aa.gbjam5.logic.object.hazard;

import com.aa.gbjam5.dal.SoundData;
import com.aa.gbjam5.dal.SoundLibrary;
import com.aa.gbjam5.logic.GBManager;
import com.aa.gbjam5.logic.Particles;
import com.aa.gbjam5.logic.map.MapSurface;
import com.aa.gbjam5.logic.object.BaseThingy;
import com.aa.gbjam5.logic.object.CollisionType;
import com.aa.gbjam5.logic.object.Player;
import com.aa.gbjam5.logic.object.SurfaceWalker;
import com.aa.gbjam5.logic.object.attack.Bullet;
import com.aa.gbjam5.logic.object.attack.HeavyDamage;
import com.aa.tonigdx.dal.audio.SoundFXReference;
import com.aa.tonigdx.dal.audio.SoundManager;
import com.aa.tonigdx.logic.Entity;
import com.aa.tonigdx.logic.Timer;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;

/**
 * Refuses ordinary damage; it is removed when isAlive turns false after sinking, not through
 * health loss, except for stationary blades.
 */
public class Sawblade extends SurfaceWalker implements HeavyDamage {

    private static final SoundData alertSound = SoundLibrary.ENEMY_ALERT;
    private static final SoundData jumpSound = SoundLibrary.PIRANHA_JUMP;
    private static final SoundData reattachSound = SoundLibrary.PIRANHA_LAND;

    private SoundFXReference buzzsawSFX;
    /**
     * Depth range in surface units: -9 is fully buried and 1 is the riding height used while
     * rolling and after landing. Rising and sinking move linearly between them.
     */
    private final float minDepth = -9.0f;
    private final float maxDepth = 1.0f;
    private boolean completelyStationary;
    private float surfaceDepth = -9.0f;
    private float moveSpeed = 1.0f;
    private final float activeContactDamage = 2.0f;
    private final float riseDuration = 60.0f;
    private final float descendDuration = 40.0f;
    private final float triggerRange = 42.0f;
    /**
     * Windup in state 3 between the alert and the jump; it is reset once it fires, so the next
     * trigger waits the full 30 again.
     */
    private final Timer triggerDelay = new Timer(30,false);
    private final float jumpForce = 3.0f;
    private final float gravity = 0.2f;
    /**
     * Below jumpPeak speed the weaker gravityPeak applies, so the blade hangs near the top of its
     * jump. With deltatime 1 the speed drops from 3 to 0.6 in 12 ticks, then needs about 60 ticks
     * to pass -0.6.
     */
    private final float gravityPeak = 0.02f;
    private final float jumpPeak = 0.6f;
    /**
     * 0 rising, 1 rolling, 2 sinking, 3 windup, 4 jumping, 5 stationary.
     */
    private int state = 0;
    private final Timer appearTimer = new Timer(riseDuration, false);
    private final Timer disappearTimer = new Timer(descendDuration, false);
    private GBManager gbManager;
    private MapSurface stuckSurface;
    private float surfaceDepthSpeed;
    private boolean alive = true;
    private final Timer trailTimer = new Timer(1.0f,false);
    private final Timer particleTimer = new Timer(3.0f,false);
    /**
     * Kept between ticks so dynamicPitch still has a position when findPlayer returns null.
     */
    private final Vector2 lastKnownPlayerLocation = new Vector2();
    /**
     * Starts harmless: contact damage stays 0 until enterState(1) runs after the rise.
     */
    public Sawblade(){
        super(8, 12, false);
        updateFanta("sawblade", 16, 1);
        setZDepth(24);
        spawnCategory = 2;
        stunAble = false;
        setContactDamage(0);
        setFx(0);
        setFy(0);
        validTarget = false;
    }

    /**
     * Pins the blade to one surface; isStuck then blocks rolling and switching to an outside
     * surface in state 1, and makes onSpawn skip attaching to the closest surface.
     */
    public void stuckInPlace(MapSurface mapSurface){
        this.stuckSurface = mapSurface;
        setAttachedSurface(mapSurface);
    }

    public void setCompletelyStationary(boolean completelyStationary) {
        this.completelyStationary = completelyStationary;
    }

    public boolean isStuck() {
        return stuckSurface != null;
    }

    @Override
    public void onSpawn(GBManager manager) {
        super.onSpawn(manager);
        this.gbManager = manager;
        if (!isStuck() && !completelyStationary)
            attachToClosestSurface(manager);
        // The random sign picks the initial rolling direction.
        moveSpeed *= manager.gRand().randomSign();
        SoundManager.play(SoundLibrary.BUZZSAW_SPAWN);
    }

    @Override
    public void calculateSpawnLocation(GBManager manager, Vector2 loc) {
        // Spawns at depth 0 on the nearest surface; state 0 then repositions it from surfaceDepth
        // upward.
        MapSurface closestSurface = closestSurface(manager);
        closestSurface.positionOnSurface(loc, 0.0f);
    }

    @Override
    public float getSurfaceMaintainDistance() {
        return surfaceDepth;
    }

    @Override
    protected void innerAct(GBManager manager, float deltatime) {
        super.innerAct(manager, deltatime);

        // Stationary blades are forced into state 5 every tick, which no case handles, so they
        // neither move nor change state and only clear alive once health is zero or below.
        if (completelyStationary){
            state = 5;
            setContactDamage(2);
            if (getHealth() <= 0){
                alive = false;
            }
        }
        switch (state){
            case 0:
                // Linear rise of 10 depth units over 60 ticks, about 0.167 per tick at deltatime
                // 1, reaching 1 as appearTimer fires.
                surfaceDepth+= (maxDepth - minDepth) / riseDuration * deltatime;
                getAttachedSurface().positionOnSurface(this, surfaceDepth);
                if (appearTimer.advanceAndCheckTimer(deltatime)){
                    enterState(manager, 1);
                }
                break;
            case 1:
                if (!isStuck()) {
                    moveAlongSurfaceSpecial(moveSpeed * deltatime, surfaceDepth);
                }
                dynamicPitch(manager);
                // A surface found outside takes priority; player detection runs only when none is
                // found or the blade is stuck.
                MapSurface outsideSurface = outsideSurface(manager, 0);
                if (outsideSurface != null && !isStuck()) {
                    walkToSurface(outsideSurface);
                } else {
                    final Player player = manager.findPlayer();
                    if (player != null) {
                        final float distTo = player.distTo(this);
                        // Only a dashing player within 42 units triggers the hop. State is set
                        // directly, not via enterState, so the buzz sound and contact damage carry
                        // over from state 1.
                        if (player.isDashing() && distTo < triggerRange) {
                            state = 3;
                            SoundManager.play(alertSound);
                            Particles.spawnAlertToken(manager, getCenter().mulAdd(getSurfaceNormal(), 7.0f), getSurfaceNormal());
                        }
                    }
                }
                break;
            case 2:
                // Sinks 10 units over 40 ticks, 0.25 per tick at deltatime 1, then clears alive so
                // the blade is removed.
                surfaceDepth-= (maxDepth - minDepth) / descendDuration * deltatime;
                getAttachedSurface().positionOnSurface(this, surfaceDepth);
                if (disappearTimer.advanceAndCheckTimer(deltatime)){
                    alive = false;
                }
                break;
            case 3:
                dynamicPitch(manager);
                if (triggerDelay.advanceAndCheckTimer(deltatime)) {
                    triggerDelay.resetTimer();
                    Particles.dashStartParticle(manager, getCenter(), getSurfaceNormal().angleDeg() - 90.0f, false);
                    SoundManager.play(jumpSound);
                    // The extra unit lifts depth from 1 to 2, so the landing test does not fire on
                    // the first tick of the jump.
                    surfaceDepth += 1.0f;
                    surfaceDepthSpeed = jumpForce;
                    state = 4;
                }
                break;
            case 4:
                dynamicPitch(manager);
                surfaceDepth += surfaceDepthSpeed * deltatime;
                if (Math.abs(surfaceDepthSpeed) < jumpPeak)
                    surfaceDepthSpeed -= gravityPeak * deltatime;
                else
                    surfaceDepthSpeed -= gravity * deltatime;
                getAttachedSurface().positionOnSurface(this, surfaceDepth);
                // Landing clamps depth back to the riding height 1 and picks a fresh random
                // rolling direction.
                if (surfaceDepth < 1){
                    surfaceDepth = 1.0f;
                    SoundManager.play(reattachSound);
                    Particles.dashStartParticle(manager, getCenter(), getSurfaceNormal().angleDeg() - 90.0f, false);
                    moveSpeed *= manager.gRand().randomSign();
                    state = 1;
                }
                break;
        }
        if (trailTimer.advanceAndCheckTimer(manager.deltatime)){
            trailTimer.reduceTimerOnce();
            Particles.spawnSimpleAnimatedParticle(manager, getCenter(), "large_trail", "default", getRotation());
        }
        // Floor dust appears only while rolling on a surface, not mid-jump. The product of two
        // uniform randoms clusters near 0, so the angle leans toward -90 when moving positive and
        // toward 90 when moving negative.
        if (!isStuck() && isOnSurface() && state != 4) {
            float velAngle = 0;
            if (moveSpeed > 0) {
                velAngle = -90 + (float) (Math.random()*Math.random() * 90);
            } else {
                velAngle = 90 - (float) (Math.random()*Math.random() * 90);
            }
            Vector2 center = getCenter();
            if (particleTimer.advanceAndCheckTimer(deltatime)){
                particleTimer.reduceTimerOnce();
                Particles.spawnFloorDust(manager, center, getSurfaceNormal(),velAngle);
            }
        }
    }

    /**
     * Scales buzz pitch and volume by 40 divided by the distance to the player. At 20 units pitch
     * is 2 and the volume factor 1, at 40 pitch is 1 and the factor 0.5, at 80 pitch is 0.5 and
     * the factor 0.25. The sound's configured volume multiplies the factor.
     */
    private void dynamicPitch(GBManager manager){
        final Entity entity = manager.findPlayer();
        if (entity != null){
            entity.getCenterReuse(lastKnownPlayerLocation);
        }
        if (buzzsawSFX != null) {
            float soundVolume = SoundManager.getInstance().calculateVolumeForSound(SoundLibrary.BUZZSAW_NOISE);
            float distTo = lastKnownPlayerLocation.dst(getCenter());
            float vol = 1 / (distTo / 40);
            buzzsawSFX.setPitch(MathUtils.clamp(vol, 0.5f, 2.0f));
            buzzsawSFX.setVolume(soundVolume * MathUtils.clamp(vol / 2,0,1));
        }
    }

    @Override
    protected void onSoulboundDeath(GBManager manager) {
        if (state == 1){
            enterState(manager,2);
        }
    }

    /**
     * Side effects apply only for states 1 and 2; other values are just stored. playWithCallback
     * may return null, which is why dynamicPitch checks buzzsawSFX.
     */
    private void enterState(GBManager manager, int state){

        if (state == 1){
            buzzsawSFX = SoundManager.playWithCallback(SoundLibrary.BUZZSAW_NOISE);
            if (buzzsawSFX != null)
                buzzsawSFX.setLooping(true);
            setContactDamage(activeContactDamage);
            surfaceDepth = 1.0f;

        } else if (state == 2){
            manager.stopAndForgetLongRunningSFX(buzzsawSFX);
            SoundManager.play(SoundLibrary.BUZZSAW_DESPAWN);
            setContactDamage(0);
        }
        this.state = state;
    }

    @Override
    public void cleanup(GBManager manager) {
        // Stops the loop in case the blade is removed before reaching state 2.
        super.cleanup(manager);
        manager.stopAndForgetLongRunningSFX(buzzsawSFX);
    }

    /**
     * Moves along the attached surface and switches to the surface moveAlongSurface returns when
     * the blade crosses onto another one; does nothing while unattached.
     */
    public void moveAlongSurfaceSpecial(float distancePer5Frames, float targetDistance){
        if (getAttachedSurface() != null) {
            MapSurface mapSurface = getAttachedSurface().moveAlongSurface(this, distancePer5Frames, targetDistance);
            if (mapSurface != null) {
                walkToSurface(mapSurface);
            }
        }
    }

    @Override
    public int reflectionTTL() {
        return 4;
    }



    @Override
    public CollisionType handleReflection(GBManager manager, BaseThingy other) {
        if (other instanceof Bullet) {
            return CollisionType.REFLECTED;
        }
        return super.handleReflection(manager, other);
    }

    @Override
    public boolean isDamageAble() {
        return false;
    }

    @Override
    public void setHealth(float HP) {
        if (HP == -1){
            enterState(gbManager, 2);
        }
    }

    @Override
    public boolean isAlive() {
        return alive;
    }
}

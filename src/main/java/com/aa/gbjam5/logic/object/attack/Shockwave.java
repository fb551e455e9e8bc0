/*
 * An abstract wave that clings to the nearest surface at spawn and slides along it, with the sign
 * of moveSpeed giving the direction. It leaves trail objects that subclasses create in spawnTrail.
 * It expires when its duration timer fires or when its soulbound entity is dead.
 */
package com.aa.gbjam5.logic.object.attack;

import com.aa.gbjam5.logic.GBManager;
import com.aa.gbjam5.logic.object.BaseThingy;
import com.aa.gbjam5.logic.object.SurfaceWalker;
import com.aa.tonigdx.logic.Entity;
import com.aa.tonigdx.logic.Timer;
import com.badlogic.gdx.math.Vector2;

public abstract class Shockwave extends SurfaceWalker {
    private BaseThingy source;
    private BaseThingy soulbound;
    private float trailCounter;
    private Timer duration;
    private float moveSpeed;
    private float trailSpacing;

    public Shockwave(BaseThingy source, BaseThingy soulbound, float moveSpeed, float duration, float trailSpacing) {
        // This shorter form uses a "placeholder" animation with zero frames.
        this(source, soulbound, moveSpeed, duration, trailSpacing, "placeholder", 0, 0);

    }

    public Shockwave(BaseThingy source, BaseThingy soulbound, float moveSpeed, float duration, float trailSpacing, String animationName, int frameCount, int duration2){
        super(64, 4,false);

        this.source = source;
        this.soulbound = soulbound;

        this.moveSpeed = moveSpeed;
        this.duration = new Timer(duration, false);
        this.trailSpacing = trailSpacing;

        updateFanta(animationName, frameCount, duration2);
        // Facing is set once from the constructor's speed sign; multiplyMoveSpeed does not change
        // it.
        setFlipX(moveSpeed > 0);

        // source must be non-null here, since its team is read.
        setTeam(source.getTeam());
        setContactDamage(0);
        stunAble = false;
        setSolidForBullets(false);
        validTarget = false;
    }

    @Override
    public void onSpawn(GBManager manager) {
        // Speed is zeroed so motion comes only from moveAlongSurface, not from leftover velocity.
        attachToSurface(manager, closestSurface(manager));
        setSpeed(Vector2.Zero);
    }

    @Override
    protected void innerAct(GBManager manager, float delta) {
        super.innerAct(manager, delta);

        if (isOnSurface()) {
            moveAlongSurface(moveSpeed * delta);
            checkAttachingToBorders(manager, true);

            // Distance uses the absolute step, so both directions trail, and at most one trail
            // spawns per tick. For example, moveSpeed -2, delta 1 and spacing 5 give a counter of
            // 2, 4, 6, so a trail spawns on the third tick and 1 carries over.
            trailCounter += Math.abs(moveSpeed * delta);
            if (trailCounter > trailSpacing) {
                trailCounter -= trailSpacing;
                spawnTrail(manager);
            }
        }

        if (duration.advanceAndCheckTimer(delta)) {
            setHealth(-1f);
        }

        Entity soulbound = this.soulbound;
        if(soulbound != null && !soulbound.isAlive()){
            setHealth(-1f);
        }
    }

    public BaseThingy getSource() {
        return source;
    }

    @Override
    public BaseThingy getSoulbound() {
        return soulbound;
    }

    public void setDuration(float duration){
        this.duration.setDuration(duration);
    }

    public void multiplyMoveSpeed(float mul){
        moveSpeed *= mul;
    }

    public abstract void spawnTrail(GBManager manager);

}

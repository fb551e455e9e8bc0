/*
 * Keeps a frog on a wall, where sitTimer decides between croaking and, with a player present,
 * jumping. jump launches it off its wall with gravity pulling back along that wall's normal, so it
 * flies in an arc. While jumping is set, the frog only rotates and waits to touch a surface it is
 * moving into, then attaches there and sits again.
 */
package com.aa.gbjam5.logic.object.enemy;

import com.aa.gbjam5.dal.SoundLibrary;
import com.aa.gbjam5.logic.GBManager;
import com.aa.gbjam5.logic.Particles;
import com.aa.gbjam5.logic.map.MapSurface;
import com.aa.gbjam5.logic.object.SurfaceWalker;
import com.aa.tonigdx.dal.audio.SoundManager;
import com.aa.tonigdx.logic.Entity;
import com.aa.tonigdx.logic.Timer;
import com.badlogic.gdx.math.Vector2;

/**
 * Frog. It sits on a wall croaking, then leaps in an arc towards the player and sticks to
 * whatever surface it lands on.
 */
public class Frog extends SurfaceWalker {

    private final Vector2 temp = new Vector2();
    private final Timer sitTimer = new Timer(100, false);
    private final float jumpSpeed = 2.6f;
    private final float gravity = 0.06f;
    private boolean jumping;

    public Frog() {
        super(8, 0, false);
        updateFanta("frog", 16, 4);
        setZDepth(14);
        hurtSound = SoundLibrary.ENEMY_HIT;
        dieSound = SoundLibrary.ENEMY_EXPLODE;
        setTeam(2);
        setContactDamage(1);
        setMaxHealthFull(3);
        gibable = true;
    }

    @Override
    public void onSpawn(GBManager gbManager) {
        super.onSpawn(gbManager);
        attachToClosestSurface(gbManager);
        // A random 0 to 60 head start staggers frogs spawned together.
        sitTimer.advanceTimer(gbManager.gRand().random(0f, 60f));
    }

    @Override
    protected void innerAct(GBManager gbManager, float delta) {
        super.innerAct(gbManager, delta);
        if (jumping) {
            rotateToDirectionMoving(0);
            MapSurface surface = outsideSurface(gbManager);
            // Landing needs the speed to point against the surface normal. A frog still moving
            // away from a wall is not caught by it.
            if (surface != null && getSpeed().dot(surface.getSurfaceNormal(getCenter())) < 0) {
                jumping = false;
                // Speed and gravity are cleared before attaching, so the launch arc does not carry
                // over onto the new wall.
                setSpeed(0, 0);
                setGravityZero();
                attachToSurface(gbManager, surface);
                Particles.spawnFloorDust(gbManager, getCenter(), surface);
                getAnimationSheet().setCurrentAnimation("default");
            }
            return;
        }
        if (sitTimer.advanceAndCheckTimer(delta)) {
            sitTimer.resetTimer();
            // After the reset, a random advance of 0 to 40 means the next decision comes 60 to 100
            // units later.
            sitTimer.advanceTimer(gbManager.gRand().random(0f, 40f));
            Entity player = gbManager.findPlayer();
            // With a player the frog jumps 70% of the time and croaks otherwise; with no player it
            // always croaks.
            if (player != null && gbManager.gRand().randomBoolean(0.7f)) {
                jump(gbManager, player.getCenter());
            } else {
                SoundManager.play(SoundLibrary.FROG_CROAK);
                getAnimationSheet().setCurrentAnimation("croak", true);
            }
        }
    }

    private void jump(GBManager gbManager, Vector2 target) {
        // The normal is copied before detaching and is then used for the push, the speed and the
        // gravity.
        Vector2 normal = getSurfaceNormal().cpy();
        // Launch halfway between straight up and straight at the target.
        temp.set(target).sub(getCenter()).nor().add(normal).nor();
        // A dot below 0.3 means the launch is more than about 72 degrees off the normal. If the
        // target is straight behind the wall, the sum is zero, the dot is 0 and the frog leaps
        // straight out.
        if (temp.dot(normal) < 0.3f) {
            temp.set(normal);
        }
        detachFromSurface(gbManager);
        // Moving 2 units off the wall starts the frog clear of the surface it leaves.
        addPosition(normal, 2);
        setSpeed(temp, jumpSpeed);
        setGravity(normal, -gravity);
        jumping = true;
        getAnimationSheet().setCurrentAnimation("jump");
        SoundManager.play(SoundLibrary.FROG_JUMP);
    }

    @Override
    public void die(GBManager gbManager) {
        super.die(gbManager);
        Particles.enemyExplode(gbManager, this);
    }
}

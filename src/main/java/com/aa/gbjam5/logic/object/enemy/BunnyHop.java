/*
 * Runs a wall-bound enemy through a loop of resting and hopping, switched by the hopping flag,
 * with restTimer timing the rest and hopTimer the hop. On each hop frame it moves along its
 * surface by the share of hopDistance covered since the previous frame and lifts off the wall on a
 * parabola that peaks at hopHeight. When hopTimer elapses, it sets the bunny flush on the wall and
 * resting starts again.
 */
package com.aa.gbjam5.logic.object.enemy;

import com.aa.gbjam5.dal.SoundLibrary;
import com.aa.gbjam5.logic.GBManager;
import com.aa.gbjam5.logic.Particles;
import com.aa.gbjam5.logic.object.SurfaceWalker;
import com.aa.tonigdx.dal.audio.SoundManager;
import com.aa.tonigdx.logic.Timer;

/**
 * Warp bunny. It hops along the walls in one direction (clockwise or not), a quick hop followed by
 * a short rest, and hurts on contact.
 */
public class BunnyHop extends SurfaceWalker {

    private final boolean clockwise;
    private final Timer restTimer = new Timer(40, false);
    private final Timer hopTimer = new Timer(20, false);
    private final float hopDistance = 24;
    private final float hopHeight = 8;
    private boolean hopping;

    public BunnyHop(boolean clockwise) {
        super(8, 0, false);
        this.clockwise = clockwise;
        updateFanta("warp_bunny", 16, 4);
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
        setFlipX(!clockwise);
        // Advancing by a random 0 to 30 of the 40-unit rest brings the first hop forward by that
        // much, so bunnies spawned together hop out of step.
        restTimer.advanceTimer(gbManager.gRand().random(0f, 30f));
    }

    @Override
    protected void innerAct(GBManager gbManager, float delta) {
        super.innerAct(gbManager, delta);
        if (!hopping) {
            if (restTimer.advanceAndCheckTimer(delta)) {
                restTimer.resetTimer();
                hopping = true;
                hopTimer.resetTimer();
                getAnimationSheet().setCurrentAnimation("hop");
                SoundManager.play(SoundLibrary.WARPBUNNY_HOP);
            }
            return;
        }
        // before and after are fractions of the hop done, from 0 to 1, and the step is their
        // difference times 24. For example, 0.5 to 0.55 moves 1.2 units. Clamping after to 1 keeps
        // the landing frame from overshooting, so the steps add up to at most 24.
        float before = hopTimer.getTimeProgress() / hopTimer.getDuration();
        boolean landed = hopTimer.advanceAndCheckTimer(delta);
        float after = Math.min(1, hopTimer.getTimeProgress() / hopTimer.getDuration());
        // Clockwise bunnies move in the negative direction along the surface.
        float dir = clockwise ? -1 : 1;
        moveAlongSurface(dir * hopDistance * (after - before));
        checkAttachingToBorders(gbManager, true);
        // A parabola over the hop: hover height rises and falls back to the wall.
        surfaceHoverDistance = hopHeight * 4 * after * (1 - after);
        // At after = 0.5 the hover is 8 * 4 * 0.5 * 0.5 = 8, the peak; at the start and end of the
        // hop it is 0.
        getAttachedSurface().positionOnSurface(this, getSurfaceMaintainDistance());
        if (landed) {
            hopping = false;
            // restTimer was reset when the hop began, so the next rest counts from zero after this
            // landing.
            surfaceHoverDistance = 0;
            getAttachedSurface().positionOnSurface(this, getSurfaceMaintainDistance());
            getAnimationSheet().setCurrentAnimation("default");
            SoundManager.play(SoundLibrary.WARPBUNNY_LAND);
        }
    }

    @Override
    public void die(GBManager gbManager) {
        super.die(gbManager);
        Particles.enemyExplode(gbManager, this);
    }
}

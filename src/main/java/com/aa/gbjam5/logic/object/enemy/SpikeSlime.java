/*
 * Runs a wall enemy through three states held in state. In state 0 it crawls and watches for the
 * player in front of it. In state 1 it waits out triggerTimer. In state 2 it flies straight off
 * the wall until it hits a surface it is moving into. Landing returns it to state 0 on the new
 * wall, with the same crawl direction.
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
 * Spiky warp slime. It oozes along its wall; when the player passes over it, it tenses up and
 * shoots straight off the wall like a spike, sticking to the wall it hits on the other side.
 */
public class SpikeSlime extends SurfaceWalker {

    private final Vector2 temp = new Vector2();
    private final boolean clockwise;
    private final Timer triggerTimer = new Timer(25, false);
    private final float crawlSpeed = 0.3f;
    private final float triggerWidth = 12;
    private int state; // 0 crawling, 1 triggered, 2 flying

    public SpikeSlime(boolean clockwise) {
        super(8, 0, true);
        this.clockwise = clockwise;
        updateFanta("warp_slime", 16, 4);
        setZDepth(14);
        hurtSound = SoundLibrary.ENEMY_HIT;
        dieSound = SoundLibrary.ENEMY_EXPLODE;
        setTeam(2);
        setContactDamage(1);
        setMaxHealthFull(4);
    }

    @Override
    public void onSpawn(GBManager gbManager) {
        super.onSpawn(gbManager);
        attachToClosestSurface(gbManager);
        setFlipX(!clockwise);
    }

    @Override
    protected void innerAct(GBManager gbManager, float delta) {
        super.innerAct(gbManager, delta);
        if (state == 0) {
            // Clockwise slimes crawl in the negative direction along the surface, at 0.3 per unit
            // of delta.
            moveAlongSurface((clockwise ? -1 : 1) * crawlSpeed * delta);
            Entity player = gbManager.findPlayer();
            if (player != null) {
                // The player is "over" the slime when their offset along the wall is small.
                temp.set(player.getCenter()).sub(getCenter());
                // The player must be within 12 along the wall and on the open side of it. A player
                // 30 units out and 5 along triggers it; one 5 units behind the wall does not.
                if (Math.abs(temp.dot(getSurfacePerpendicular())) < triggerWidth && temp.dot(getSurfaceNormal()) > 0) {
                    state = 1;
                    // Resetting here starts the 25-unit tension from zero each time the slime
                    // triggers.
                    triggerTimer.resetTimer();
                    getAnimationSheet().setCurrentAnimation("trigger");
                    SoundManager.play(SoundLibrary.WARPSLIME_TRIGGER);
                }
            }
        } else if (state == 1) {
            if (triggerTimer.advanceAndCheckTimer(delta)) {
                state = 2;
                Vector2 normal = getSurfaceNormal().cpy();
                detachFromSurface(gbManager);
                // The copied normal is used after detaching. A 2-unit push and a speed of 4 send
                // it straight off the wall, with no gravity set.
                addPosition(normal, 2);
                setSpeed(normal, 4f);
                getAnimationSheet().setCurrentAnimation("attack");
                SoundManager.play(SoundLibrary.WARPSLIME_ATTACK);
            }
        } else {
            rotateToDirectionMoving(0);
            // Stage layout handling runs on every frame of flight.
            gbManager.handleNonEuclidStageLayout(this);
            MapSurface surface = outsideSurface(gbManager);
            // Only a surface it is moving into counts as a landing, so the wall it left does not
            // catch it.
            if (surface != null && getSpeed().dot(surface.getSurfaceNormal(getCenter())) < 0) {
                state = 0;
                setSpeed(0, 0);
                attachToSurface(gbManager, surface);
                getAnimationSheet().setCurrentAnimation("default");
                SoundManager.play(SoundLibrary.WARPSLIME_LAND);
            }
        }
    }

    @Override
    public void die(GBManager gbManager) {
        super.die(gbManager);
        Particles.enemyExplode(gbManager, this);
    }
}

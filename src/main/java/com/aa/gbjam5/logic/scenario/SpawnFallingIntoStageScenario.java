package com.aa.gbjam5.logic.scenario;

import com.aa.gbjam5.logic.GBManager;
import com.aa.gbjam5.logic.object.Player;
import com.aa.tonigdx.logic.Timer;
import com.badlogic.gdx.math.Vector2;

/**
 * Entry for the stage in space: instead of dashing in from the edge of the screen, the player
 * comes hurtling in from deep space, from twice as far out, and crashes onto the floor. Ends once
 * the player is inside the arena, or after a timeout (then the player is put inside).
 */
public class SpawnFallingIntoStageScenario extends Scenario {

    private final Vector2 temp = new Vector2();
    private final Vector2 impactPoint = new Vector2(0, -16);
    private final float withinBoundariesDistance = 20;
    private final float expectedImpactTime = 60;
    private final Timer maximumTimeout = new Timer(180, false);
    private Player player;
    private boolean done;

    @Override
    public void init(GBManager gbManager) {
        done = false;
        maximumTimeout.resetTimer();
        player = gbManager.findPlayer();
        if (player == null) {
            done = true;
            return;
        }
        player.setCinematicOverride(true);
        player.restoreScaling();
        if (!player.isDashing()) {
            player.startPlayerDash(gbManager, Vector2.Zero);
        }
        // Placed so that flying at dash speed for expectedImpactTime ticks ends at the impact point.
        player.setCenter(temp.set(impactPoint).mulAdd(player.getSpeed(), -expectedImpactTime));
    }

    @Override
    public void act(GBManager gbManager, float deltatime) {
        if (done) {
            return;
        }
        float dist = player.closestSurface(gbManager).distFromSurface(player.getCenterReuse(temp));
        if (dist > withinBoundariesDistance) {
            done = true;
        }
        if (maximumTimeout.advanceAndCheckTimer(deltatime)) {
            player.keepInside(gbManager);
            done = true;
        }
    }

    @Override
    public boolean isFinished(GBManager gbManager) {
        return done;
    }

    @Override
    public void cleanup(GBManager gbManager) {
        if (player != null) {
            player.setCinematicOverride(false);
        }
    }
}

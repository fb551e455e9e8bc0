/*
 * Brings the player into a stage by placing it so that its current dash velocity carries it toward
 * a point just below the origin. The scenario ends once the player is more than 20 units from its
 * nearest surface, or after a 120-unit timeout that first forces the player back inside. Cinematic
 * control is held from init until cleanup.
 */
package com.aa.gbjam5.logic.scenario;

import com.aa.gbjam5.logic.GBManager;
import com.aa.gbjam5.logic.object.Player;
import com.aa.tonigdx.logic.Timer;
import com.badlogic.gdx.math.Vector2;

/** entering stage by dashing / flying towards level for a certain time */
public class EnterStageScenario extends Scenario {
    private final Vector2 temp = new Vector2();

    private final float withinBoundariesDistance = 20;

    private Player player;
    private boolean done;
    private final float expectedImpactTime = 30;
    private final Timer maximumTimeout = new Timer(120, false);

    @Override
    public void init(GBManager gbManager) {
        // The player is cast and used without a null check, so a player must already exist when
        // this scenario starts.
        this.player = (Player) gbManager.findPlayer();
        this.player. setCinematicOverride(true);
        this.player. restoreScaling();

        if (! this.player. isDashing()) {
            this.player. startPlayerDash(gbManager, Vector2.Zero);
        }
        final Vector2 nd = new Vector2(0, -16);
        Vector2 playerspeed = this.player. getSpeed();
        // Backs the player up along its speed so that it reaches (0, -16) after 30 units. For
        // example, with speed (0, 2) it starts at (0, -16) - 30 * (0, 2) = (0, -76).
        this.player. setCenter(this.temp.setZero().add(nd).mulAdd(playerspeed, -this.expectedImpactTime));
    }

    @Override
    public void act(GBManager gbManager, float deltatime) {
        float dist = this.player. closestSurface(gbManager). distFromSurface(this.player. getCenterReuse(this.temp));
        if (dist > withinBoundariesDistance) {
            this.done = true;
        }

        // A fallback for the case where the distance check never fires. keepInside moves the
        // player into the bounds before the scenario ends.
        if (this.maximumTimeout .advanceAndCheckTimer(deltatime)) {
            this.player. keepInside(gbManager);
            this.done = true;
        }
    }

    @Override
    public void cleanup(GBManager gbManager) {
        this.player. setCinematicOverride(false);
    }

    @Override
    public boolean isFinished(GBManager gbManager) {
        return this.done;
    }

}

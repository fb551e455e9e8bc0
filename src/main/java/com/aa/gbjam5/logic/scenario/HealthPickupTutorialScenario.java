/*
 * Tutorial that spawns five health imps circling an invisible anchor and ends shortly after every
 * imp's pickup has been taken. Each act advances the circle, puts every imp at its place on it and
 * checks the dropped pickups. An 80-unit delay then runs before the scenario reports done.
 */
package com.aa.gbjam5.logic.scenario;

import com.aa.gbjam5.logic.GBManager;
import com.aa.gbjam5.logic.object.boss.Encircle;
import com.aa.gbjam5.logic.object.pickup.HealthImp;
import com.aa.gbjam5.logic.object.training.Visual;
import com.aa.tonigdx.logic.Timer;
import com.badlogic.gdx.utils.Array;

public class HealthPickupTutorialScenario extends Scenario {

    Visual invisibleAnchor;

    Encircle circle;
    Array<HealthImp> impArray;

    Timer shortDelay = new Timer(80, false);

    boolean done;

    @Override
    public void init(GBManager gbManager) {


        invisibleAnchor = new Visual("nothing");
        invisibleAnchor.keepNonLoopingAnimationAlive = true;


        impArray = new Array<HealthImp>(5);
        // The circle is never spawned; act advances it by hand every frame.
        circle = new Encircle(invisibleAnchor, 20, 1, 0);

        for (int i = 0; i < 5; i++) {
            HealthImp imp = new HealthImp(HealthImp.ImpType.HP);
            impArray.add(imp);
            // Registering each imp as a child is what lets getMyPlace return a slot for it in act.
            circle.acceptAsChild(imp);

            gbManager.spawnEntity(imp);
        }
    }

    @Override
    public void act(GBManager gbManager, float deltaTime) {

        circle.act(gbManager);

        boolean allCollected = true;

        for (HealthImp imp : impArray) {
            imp.setCenter(circle.getMyPlace(imp));

            // An imp counts as uncollected until it has dropped a pickup and that pickup is no
            // longer alive.
            if (imp.pickupDropped == null || imp.pickupDropped.isAlive()) {
                allCollected = false;
            }
        }

        if (allCollected) {
            // The delay only advances on frames where every pickup is gone, so it ends 80 units
            // after the last one is collected.
            if (shortDelay.advanceAndCheckTimer(deltaTime)) {
                done = true;
            }
        }

    }

    @Override
    public boolean isFinished(GBManager gbManager) {
        return done;
    }

    @Override
    public void cleanup(GBManager gbManager) {

    }
}

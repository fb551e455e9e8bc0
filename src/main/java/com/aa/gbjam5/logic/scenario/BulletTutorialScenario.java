package com.aa.gbjam5.logic.scenario;

import com.aa.gbjam5.logic.GBManager;
import com.aa.gbjam5.logic.object.training.Waypoint;
import com.badlogic.gdx.utils.Array;

/**
 * "Be the bullet": the training walls turn bouncy, so a dash against a side wall ricochets off it
 * like a bullet. Waypoints hang where only a dash reaches; the lesson ends when the player has
 * touched all of them. The walls are made solid again afterwards.
 */
public class BulletTutorialScenario extends Scenario {

    private static final float[][] TARGET_POSITIONS = {{0, 30}, {0, -10}, {-40, 40}, {40, 40}};
    private final Array<Waypoint> targets = new Array<>();

    @Override
    public void init(GBManager gbManager) {
        gbManager.getWorldBounds().setBouncinessOfWallsForTutorial(true);
        targets.clear();
        for (float[] position : TARGET_POSITIONS) {
            Waypoint target = new Waypoint();
            target.setCenter(position[0], position[1]);
            targets.add(target);
            gbManager.spawnEntity(target);
        }
    }

    @Override
    public void act(GBManager gbManager, float delta) {
    }

    @Override
    public boolean isFinished(GBManager gbManager) {
        for (Waypoint target : targets) {
            if (target.isAlive()) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void cleanup(GBManager gbManager) {
        gbManager.getWorldBounds().setBouncinessOfWallsForTutorial(false);
        for (Waypoint target : targets) {
            if (target.isAlive()) {
                gbManager.killEntity(target, false);
            }
        }
    }
}

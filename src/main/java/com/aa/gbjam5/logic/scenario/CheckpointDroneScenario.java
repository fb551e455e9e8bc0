package com.aa.gbjam5.logic.scenario;

import com.aa.gbjam5.logic.GBManager;
import com.aa.gbjam5.logic.object.pickup.CheckpointDrone;
import com.aa.gbjam5.logic.object.weapon.WeaponDispenser;

/**
 * Combat lesson of the tutorial: a slow checkpoint drone with the player's arsenal flies by and
 * opens for any hit, so the player learns to open it and pick a weapon. Finishes once a weapon is
 * chosen or the drone has left.
 */
public class CheckpointDroneScenario extends Scenario {

    private WeaponDispenser dispenser;
    private CheckpointDrone drone;

    @Override
    public void init(GBManager gbManager) {
        dispenser = WeaponDispenser.initWeaponWave(WeaponDispenser.usePlayerArsenal());
        drone = new CheckpointDrone(dispenser);
        drone.decorateWithCheckpointFlag(gbManager);
        drone.openNoMatterWhat();
        drone.noDamageThreshold();
        drone.slowDown();
        gbManager.spawnEntity(drone);
    }

    @Override
    public void act(GBManager gbManager, float delta) {
    }

    @Override
    public boolean isFinished(GBManager gbManager) {
        return dispenser.isSelected() || !drone.isAlive();
    }

    @Override
    public void cleanup(GBManager gbManager) {
    }
}

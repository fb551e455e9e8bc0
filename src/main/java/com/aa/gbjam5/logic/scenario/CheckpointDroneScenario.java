package com.aa.gbjam5.logic.scenario;

import com.aa.gbjam5.dal.data.WeaponType;
import com.aa.gbjam5.logic.GBManager;
import com.aa.gbjam5.logic.object.pickup.CheckpointDrone;
import com.aa.gbjam5.logic.object.weapon.WeaponDispenser;
import com.badlogic.gdx.utils.Array;

/**
 * Combat lesson of the tutorial: a slow checkpoint drone with the machine gun flies by and opens
 * for any hit, so the player learns to open it and pick a weapon (training starts unarmed).
 * Finishes once a weapon is chosen or the drone has left.
 */
public class CheckpointDroneScenario extends Scenario {

    private WeaponDispenser dispenser;
    private CheckpointDrone drone;

    @Override
    public void init(GBManager gbManager) {
        dispenser = WeaponDispenser.initWeaponWave(Array.with(WeaponType.MACHINE));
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

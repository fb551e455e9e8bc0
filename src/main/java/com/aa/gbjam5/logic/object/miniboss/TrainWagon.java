/*
 * Models one wagon of the train: a surface walker that Train moves, that can't be damaged, isn't
 * solid for bullets and isn't a valid target, and that is alive only while its train is.
 */
package com.aa.gbjam5.logic.object.miniboss;

import com.aa.gbjam5.logic.map.MapSurface;
import com.aa.gbjam5.logic.object.SurfaceWalker;

public class TrainWagon extends SurfaceWalker {

    /**
     * Set while the wagon sits off the playable area; Train skips its border checks until it is
     * back inside bounds.
     */
    private boolean drivingOutside;
    private final Train trainParent;

    public TrainWagon(Train boss) {
        super(8, 0, false);
        this.trainParent = boss;
        updateFanta("train_wagon", 16, 1);
        setZDepth(29);
        setTeam(2);
        setSolidForBullets(false);
        validTarget = false;
    }

    @Override
    public void walkToSurface(MapSurface mapSurface) {
        // In ghostrider mode the wagon takes the engine's surface instead of the next one, which
        // keeps it on the engine's rail or line.
        if (trainParent.isGhostrider()){
            super.walkToSurface(trainParent.getAttachedSurface());
        } else{
            super.walkToSurface(mapSurface);
        }

    }

    @Override
    public boolean isAlive() {
        return super.isAlive() && trainParent.isAlive();
    }

    public boolean isDrivingOutside() {
        return drivingOutside;
    }

    public void setDrivingOutside(boolean drivingOutside) {
        this.drivingOutside = drivingOutside;
    }

    public Train getTrainParent() {
        return trainParent;
    }

    @Override
    public boolean isDamageAble() {
        return false;
    }
}

package com.aa.gbjam5.logic.object.miniboss;

/**
 * One entry of the transport train's schedule: which cargo a wagon carries, on which wave the
 * cargo becomes unstable and breaks, and how long after the wagon's arrival that happens.
 */
public class TTEvent {

    /**
     * Cargo kind; 0 is an empty wagon.
     */
    public final int cargoType;
    public final int wave;
    public final int delay;

    public TTEvent(int cargoType) {
        this(cargoType, 0, 0);
    }

    public TTEvent(int cargoType, int wave, int delay) {
        this.cargoType = cargoType;
        this.wave = wave;
        this.delay = delay;
    }
}

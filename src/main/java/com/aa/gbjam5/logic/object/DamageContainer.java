package com.aa.gbjam5.logic.object;

/**
 * Payload of the health loss events: who was hit, and its health before and after.
 */
public class DamageContainer {
    public BaseThingy thingBeingDamaged;
    public float initialHealth;
    public float finalHealth;
}

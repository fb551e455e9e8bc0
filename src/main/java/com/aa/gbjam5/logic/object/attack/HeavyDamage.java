package com.aa.gbjam5.logic.object.attack;

/**
 * Marks contact damage that hits even through a player's dash, and that keeps animating during
 * a time freeze.
 */
public interface HeavyDamage {
}

package com.aa.gbjam5.logic.object.attack;

import com.aa.tonigdx.logic.Entity;

/**
 * Something fired or thrown by another thing, which stays known as its source.
 */
public interface Projectile {

    Entity getSource();
}

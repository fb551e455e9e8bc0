package com.aa.gbjam5.logic.object.weapon;

import com.badlogic.gdx.math.Vector2;

/**
 * Something a charge burst can follow: it fires from the muzzle along the aim.
 */
public interface ChargeGunWielder {

    Vector2 getMuzzlePosition();

    Vector2 getAimDirection();
}

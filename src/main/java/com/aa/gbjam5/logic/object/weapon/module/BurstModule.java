package com.aa.gbjam5.logic.object.weapon.module;

import com.aa.gbjam5.logic.GBManager;
import com.badlogic.gdx.math.Vector2;

/**
 * Changes the aim of each shot of a SimpleBurst. preview is true when the burst only asks where
 * it would aim (actualAimDirection) and no shot is fired; modules then leave their state alone.
 */
public interface BurstModule {

    void modify(GBManager manager, Vector2 position, Vector2 direction, boolean preview);

    void reset(GBManager manager);
}

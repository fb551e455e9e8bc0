/*
 * Makes a Melee that carries the HeavyDamage marker; both constructors pass their arguments to
 * Melee unchanged, and the longer one adds a z depth.
 */
package com.aa.gbjam5.logic.object.attack;

import com.aa.gbjam5.logic.object.BaseThingy;

/**
 * A melee attack whose hit cannot be dashed through.
 */
public class HeavyMelee extends Melee implements HeavyDamage {

    public HeavyMelee(BaseThingy src, String name, float duration, float size, float damage, int zdepth) {
        super(src, name, duration, size, damage, zdepth);
    }

    public HeavyMelee(BaseThingy src, String name, float duration, float size, float damage) {
        super(src, name, duration, size, damage);
    }
}

package com.aa.gbjam5.logic.object.miniboss;

import com.aa.gbjam5.logic.object.BaseThingy;
import com.badlogic.gdx.utils.Array;

/**
 * A miniboss or hazard that splits into (or spawns) further things which count as part of it, so
 * trackers and hazard registration can follow them too.
 */
public interface Spliterator {

    Array<? extends BaseThingy> getSplits();
}

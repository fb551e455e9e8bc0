package com.aa.gbjam5.logic.object.boss;

/**
 * A link of the worm boss's chain; each segment follows the path of the part before it.
 */
public interface WormPart {

    int getPositionInChain();

    float getHistoryPosition();

    int getTraversalSpeed();
}

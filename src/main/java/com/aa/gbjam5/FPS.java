package com.aa.gbjam5;

/**
 * Converts frame time to game ticks. The game counts 60 ticks per second.
 */
public class FPS
{
    public static final float TICKS_PER_SECOND = 60f;

    /**
     * Longest frame that is turned into ticks, so a stall (window drag, breakpoint) does not make
     * the game jump ahead by seconds at once.
     */
    private static final float MAX_DELTA_SECONDS = 0.25f;

    public static float toTicks(float deltaSeconds)
    {
        // A locked tick rate ignores the real frame time, e.g. for recordings and replays.
        if(GBJamGame.lockTicks)
        {
            return GBJamGame.lockedTickRate;
        }

        return Math.min(deltaSeconds, MAX_DELTA_SECONDS) * TICKS_PER_SECOND;
    }
}

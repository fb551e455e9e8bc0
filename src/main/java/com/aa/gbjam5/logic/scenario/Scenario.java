package com.aa.gbjam5.logic.scenario;

import com.aa.gbjam5.logic.GBManager;

/**
 * One step of a level script. The level librarian calls init once when the step becomes current,
 * then act every unpaused frame until isFinished is true, then cleanup, and then moves on to the
 * next step. A step that is already finished after init lets the next one start at once.
 */
public abstract class Scenario
{
	public Scenario()
	{

	}

	public abstract void init(GBManager gbManager);

	public abstract void act(GBManager gbManager, float delta);

	public abstract boolean isFinished(GBManager gbManager);

	public abstract void cleanup(GBManager gbManager);
}

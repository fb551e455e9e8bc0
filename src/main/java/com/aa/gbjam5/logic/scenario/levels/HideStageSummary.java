package com.aa.gbjam5.logic.scenario.levels;

import com.aa.gbjam5.logic.GBManager;
import com.aa.gbjam5.logic.message.Event;
import com.aa.gbjam5.logic.scenario.Scenario;

/**
 * Removes the stage summary that the boss fight left on screen. Finishes at once.
 */
public class HideStageSummary extends Scenario
{
	@Override
	public void init(GBManager gbManager)
	{
		gbManager.sendEvent(Event.HIDE_STAGE_SUMMARY, null);
	}

	@Override
	public void act(GBManager gbManager, float delta)
	{

	}

	@Override
	public boolean isFinished(GBManager gbManager)
	{
		return true;
	}

	@Override
	public void cleanup(GBManager gbManager)
	{

	}
}

/*
 * Finishes when a timer set by the constructor or setTime elapses; without a timer, act never sets
 * done.
 */
package com.aa.gbjam5.logic.scenario;

import com.aa.gbjam5.logic.GBManager;
import com.aa.tonigdx.logic.Timer;

public class WaitScenario extends Scenario
{
	private Timer timer;
	private boolean done;

	public WaitScenario()
	{

	}

	public WaitScenario(float seconds)
	{
		setTime(seconds);
	}

	@Override
	public void init(GBManager gbManager)
	{

	}

	@Override
	public void act(GBManager gbManager, float delta)
	{
		if (timer != null)
		{
			if (timer.advanceAndCheckTimer(delta))
			{
				done = true;
			}
		}
	}

	@Override
	public boolean isFinished(GBManager gbManager)
	{
		return done;
	}

	/**
	 * Replaces any existing timer, restarting the count. It returns this for chaining.
	 */
	public WaitScenario setTime(float seconds)
	{
		timer = new Timer(seconds, false);
		return this;
	}

	@Override
	public void cleanup(GBManager gbManager)
	{

	}
}

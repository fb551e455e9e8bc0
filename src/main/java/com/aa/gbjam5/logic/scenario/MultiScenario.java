package com.aa.gbjam5.logic.scenario;

import com.aa.gbjam5.logic.GBManager;
import com.badlogic.gdx.utils.Array;

/**
 * Runs its scenarios side by side, in the order given. It is finished once all of them are.
 */
public class MultiScenario extends Scenario
{
	private final Array<Scenario> scenarios;

	public MultiScenario(Scenario... scenarios)
	{
		this.scenarios = new Array<>(scenarios);
	}

	@Override
	public void init(GBManager gbManager)
	{
		for (Scenario scenario : scenarios)
		{
			scenario.init(gbManager);
		}
	}

	@Override
	public void act(GBManager gbManager, float delta)
	{
		// A finished child is not acted on any more.
		for (Scenario scenario : scenarios)
		{
			if (!scenario.isFinished(gbManager))
			{
				scenario.act(gbManager, delta);
			}
		}
	}

	@Override
	public boolean isFinished(GBManager gbManager)
	{
		for (Scenario scenario : scenarios)
		{
			if (!scenario.isFinished(gbManager))
			{
				return false;
			}
		}
		return true;
	}

	@Override
	public void cleanup(GBManager gbManager)
	{
		for (Scenario scenario : scenarios)
		{
			scenario.cleanup(gbManager);
		}
	}
}

/*
 * Reads the bubble array that SpawnBubblesScenario fills in its init, so that scenario must come
 * earlier in the list, and each isFinished call checks the bubbles again.
 */
package com.aa.gbjam5.logic.scenario.levels;

import com.aa.gbjam5.logic.GBManager;
import com.aa.gbjam5.logic.scenario.Scenario;
import com.aa.gbjam5.logic.scenario.WaveScenario;

/**
 * Blocks the script until every bubble of the given SpawnBubblesScenario is gone.
 */
public class WaitForBubblesScenario extends Scenario
{
	private final SpawnBubblesScenario spawnBubbles;

	public WaitForBubblesScenario(SpawnBubblesScenario spawnBubbles)
	{
		this.spawnBubbles = spawnBubbles;
	}

	@Override
	public void init(GBManager gbManager)
	{

	}

	@Override
	public void act(GBManager gbManager, float delta)
	{

	}

	@Override
	public boolean isFinished(GBManager gbManager)
	{
		// A null spawner or an empty bubble list counts as finished, so the step ends at once.
		return spawnBubbles == null || WaveScenario.allKilled(spawnBubbles.getBubbles());
	}

	@Override
	public void cleanup(GBManager gbManager)
	{

	}
}

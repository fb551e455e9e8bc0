/*
 * Spawns a TransportTrain set up with the constructor's type. The scenario finishes once the train
 * reports it has done all its work and everything it spawned is dead; cleanup kills the train.
 */
package com.aa.gbjam5.logic.scenario;

import com.aa.gbjam5.logic.GBManager;
import com.aa.gbjam5.logic.object.miniboss.TransportTrain;

public class TrainInterludeScenario extends Scenario
{
	private int type;

	private boolean done;
	private TransportTrain train;

	public TrainInterludeScenario(int type)
	{
		this.type = type;
	}

	@Override
	public void init(GBManager gbManager)
	{
		train = new TransportTrain();
		train.setup(type);
		gbManager.spawnEntity(train);
	}

	@Override
	public void act(GBManager gbManager, float delta)
	{
		if (train.finishedDoingAllTheStuff())
		{
			if (train.allSpawnedStuffDead())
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

	@Override
	public void cleanup(GBManager gbManager)
	{
		gbManager.killEntity(train, true);
	}
}

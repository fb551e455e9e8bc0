/*
 * Builds each enemy of a wave as a training target whose behaviour comes from one shared template
 * behaviour, then places the target where that behaviour puts it.
 */
package com.aa.gbjam5.logic.scenario.wave;

import com.aa.gbjam5.logic.GBManager;
import com.aa.gbjam5.logic.object.BaseThingy;
import com.aa.gbjam5.logic.object.training.Target;
import com.aa.gbjam5.logic.scenario.Wave;

/**
 * Spawns training targets that all follow one behaviour, spread evenly along its path.
 */
public class TrainingWave extends Wave
{
	private final Target.TargetBehaviour behaviour;

	public TrainingWave(float delay, float frequency, int amount, Target.TargetBehaviour behaviour)
	{
		super(delay, frequency, amount);
		this.behaviour = behaviour;
	}

	@Override
	public BaseThingy createEnemy(GBManager gbManager)
	{
		Target target = new Target();
		// The template itself is never set on a target; each target gets the behaviour returned
		// for the wave's spawned and amount counts at the time of this call.
		Target.TargetBehaviour ownBehaviour = behaviour.awfulOOP(spawned, amount);
		target.setTargetBehaviour(ownBehaviour);
		// The position is read from the target's own behaviour, so it must be computed after that
		// behaviour has been chosen.
		target.setCenter(ownBehaviour.calcPosition(gbManager));
		return target;
	}
}

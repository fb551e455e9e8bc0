package com.aa.gbjam5.logic.scenario.wave;

import com.aa.gbjam5.logic.GBManager;
import com.aa.gbjam5.logic.object.BaseThingy;
import com.aa.gbjam5.logic.object.training.Waypoint;
import com.aa.gbjam5.logic.scenario.Wave;
import com.badlogic.gdx.math.Vector2;

/**
 * Lays out the dash lesson's waypoints evenly along a line from start - step to start + step,
 * measured from the arena centre, so every one lies inside the arena.
 */
public class DashSequenceWave extends Wave
{
	private final Vector2 start;
	private final Vector2 step;

	public DashSequenceWave(float delay, float frequency, int amount, Vector2 start, Vector2 step)
	{
		super(delay, frequency, amount);
		this.start = new Vector2(start);
		this.step = new Vector2(step);
	}

	@Override
	public BaseThingy createEnemy(GBManager gbManager)
	{
		Waypoint waypoint = new Waypoint();
		Vector2 pos = new Vector2(step).scl(2f * spawned / (amount - 1) - 1).add(start).add(gbManager.getWorldBounds().getCenterOfGameArea());
		waypoint.setCenter(pos);
		return waypoint;
	}
}

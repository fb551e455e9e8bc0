package com.aa.gbjam5.logic.scenario.wave;

import com.aa.gbjam5.logic.GBManager;
import com.aa.gbjam5.logic.object.BaseThingy;
import com.aa.gbjam5.logic.scenario.Wave;
import com.badlogic.gdx.math.Vector2;

/**
 * Spawns one thing per batch along a line of amount places step apart, centred on start (measured
 * from the arena centre), so every one lies inside the arena.
 */
public class LineWave extends Wave
{
	private final SpawnIt.Type type;
	private final Vector2 start;
	private final Vector2 step;

	public LineWave(SpawnIt.Type type, float delay, float frequency, int amount, Vector2 start, Vector2 step)
	{
		super(delay, frequency, amount);
		this.type = type;
		this.start = new Vector2(start);
		this.step = new Vector2(step);
	}

	@Override
	public BaseThingy createEnemy(GBManager gbManager)
	{
		Vector2 pos = new Vector2(step).scl(spawned - (amount - 1) / 2f).add(start).add(gbManager.getWorldBounds().getCenterOfGameArea());
		return SpawnIt.spawn(gbManager, type, pos, Vector2.Zero, false);
	}
}

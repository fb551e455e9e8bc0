package com.aa.gbjam5.logic.scenario.wave;

import com.aa.gbjam5.logic.GBManager;
import com.aa.gbjam5.logic.object.BaseThingy;
import com.aa.gbjam5.logic.scenario.Wave;
import com.badlogic.gdx.math.Vector2;

/**
 * Spawns one thing per batch on a circle around the arena centre. The circle has perCircle evenly
 * spaced slots, filled one after the other starting at the offset angle (against the clock, or
 * with it for a clockwise wave). Once all slots of a round are used, the next round is turned by
 * angleStep. On the surface, the slots lie on the arena border instead of on the circle.
 */
public class CircularSpawnWave extends Wave
{
	private final SpawnIt.Type type;
	private final int perCircle;
	private final float angleStep;
	private final float radius;
	private final boolean clockwise;
	private final boolean onSurface;
	private float offset;

	private CircularSpawnWave(SpawnIt.Type type, float delay, float frequency, int amount, int perCircle, float angleStep, float radius, float offset, boolean clockwise, boolean onSurface)
	{
		super(delay, frequency, amount);
		this.type = type;
		this.perCircle = Math.max(1, perCircle);
		this.angleStep = angleStep;
		this.radius = radius;
		this.offset = offset;
		this.clockwise = clockwise;
		this.onSurface = onSurface;
	}

	public static CircularSpawnWave create(SpawnIt.Type type, float delay, float frequency, int amount, int perCircle, float angleStep, float radius)
	{
		return new CircularSpawnWave(type, delay, frequency, amount, perCircle, angleStep, radius, 0, false, false);
	}

	public static CircularSpawnWave create(SpawnIt.Type type, float delay, float frequency, int amount, int perCircle, float angleStep, float radius, float offset)
	{
		return new CircularSpawnWave(type, delay, frequency, amount, perCircle, angleStep, radius, offset, false, false);
	}

	public static CircularSpawnWave create(SpawnIt.Type type, float delay, float frequency, int amount, int perCircle, float angleStep, float radius, boolean clockwise, boolean onSurface)
	{
		return new CircularSpawnWave(type, delay, frequency, amount, perCircle, angleStep, radius, 0, clockwise, onSurface);
	}

	/**
	 * The older timing: the first batch comes a whole frequency after delay.
	 */
	public static CircularSpawnWave oldDelay(SpawnIt.Type type, float delay, float frequency, int amount, int perCircle, float angleStep, float radius)
	{
		return create(type, delay + frequency, frequency, amount, perCircle, angleStep, radius);
	}

	public static CircularSpawnWave oldDelay(SpawnIt.Type type, float delay, float frequency, int amount, int perCircle, float angleStep, float radius, boolean clockwise, boolean onSurface)
	{
		return create(type, delay + frequency, frequency, amount, perCircle, angleStep, radius, clockwise, onSurface);
	}

	/**
	 * Angle in degrees of the first slot (0 is to the right of the centre, 90 above it).
	 */
	public CircularSpawnWave setOffset(float offset)
	{
		this.offset = offset;
		return this;
	}

	@Override
	public BaseThingy createEnemy(GBManager gbManager)
	{
		int round = spawned / perCircle;
		int slot = spawned % perCircle;
		float direction = clockwise ? -1f : 1f;
		float angle = offset + direction * slot * 360f / perCircle + round * angleStep;

		Vector2 pos = new Vector2();
		if (onSurface)
		{
			SimpleWave.borderPoint(gbManager, angle, 0, pos);
		}
		else
		{
			pos.set(radius, 0).rotateDeg(angle).add(gbManager.getWorldBounds().getCenterOfGameArea());
		}
		return SpawnIt.spawn(gbManager, type, pos, Vector2.Zero, clockwise);
	}
}

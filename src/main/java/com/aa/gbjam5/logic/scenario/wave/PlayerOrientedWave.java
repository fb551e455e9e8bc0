package com.aa.gbjam5.logic.scenario.wave;

import com.aa.gbjam5.logic.GBManager;
import com.aa.gbjam5.logic.object.BaseThingy;
import com.aa.gbjam5.logic.object.Player;
import com.aa.gbjam5.logic.scenario.Wave;
import com.badlogic.gdx.math.Vector2;

/**
 * Spawns one thing per batch around the arena, placed relative to where the player is: at the
 * player's angle around the arena centre, turned by angle (180 is the opposite side) plus a
 * random part of spread. The spot lies dist inside the arena border, or distFromCenter away from
 * the centre when that is set.
 */
public class PlayerOrientedWave extends Wave
{
	private final SpawnIt.Type type;
	private final float angle;
	private final float spread;
	private final float dist;
	private final boolean clockwise;
	private float distFromCenter = -1f;

	private PlayerOrientedWave(SpawnIt.Type type, float delay, float frequency, int amount, float angle, float spread, float dist, boolean clockwise)
	{
		super(delay, frequency, amount);
		this.type = type;
		this.angle = angle;
		this.spread = spread;
		this.dist = dist;
		this.clockwise = clockwise;
	}

	public static PlayerOrientedWave create(SpawnIt.Type type, float delay, float frequency, int amount, float angle, float spread, float dist, boolean clockwise)
	{
		return new PlayerOrientedWave(type, delay, frequency, amount, angle, spread, dist, clockwise);
	}

	/**
	 * The older timing: the first batch comes a whole frequency after delay.
	 */
	public static PlayerOrientedWave oldDelay(SpawnIt.Type type, float delay, float frequency, int amount, float angle, float spread, float dist, boolean clockwise)
	{
		return create(type, delay + frequency, frequency, amount, angle, spread, dist, clockwise);
	}

	public PlayerOrientedWave distFromCenter(float distFromCenter)
	{
		this.distFromCenter = distFromCenter;
		return this;
	}

	@Override
	public BaseThingy createEnemy(GBManager gbManager)
	{
		Vector2 center = gbManager.getWorldBounds().getCenterOfGameArea();
		Player player = gbManager.findPlayer();
		float playerAngle;
		if (player != null)
		{
			playerAngle = player.getCenter().sub(center).angleDeg();
		}
		else
		{
			playerAngle = gbManager.gRand().random(360f);
		}
		float spawnAngle = playerAngle + angle + gbManager.gRand().random(-spread / 2f, spread / 2f);

		Vector2 pos = new Vector2();
		if (distFromCenter >= 0)
		{
			pos.set(distFromCenter, 0).rotateDeg(spawnAngle).add(center);
		}
		else
		{
			SimpleWave.borderPoint(gbManager, spawnAngle, dist, pos);
		}
		return SpawnIt.spawn(gbManager, type, pos, Vector2.Zero, clockwise);
	}
}

package com.aa.gbjam5.logic.scenario.wave;

import com.aa.gbjam5.logic.GBManager;
import com.aa.gbjam5.logic.WorldBounds;
import com.aa.gbjam5.logic.map.MapSurface;
import com.aa.gbjam5.logic.message.Event;
import com.aa.gbjam5.logic.object.BaseThingy;
import com.aa.gbjam5.logic.object.training.SpawnHelper;
import com.aa.gbjam5.logic.scenario.Wave;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;

/**
 * Spawns one thing of a kind per batch, at a random spot of the arena (or just outside it).
 */
public class SimpleWave extends Wave
{
	/**
	 * Random spawn spots keep this distance from the borders.
	 */
	private static final float BORDER_MARGIN = 16f;
	/**
	 * Spots outside the arena lie this far beyond the border.
	 */
	private static final float OUTSIDE_DISTANCE = 16f;

	private final SpawnIt.Type type;
	private boolean positionOnlyOnce;
	private boolean outsideArena;
	private boolean miniBoss;
	private boolean clockwise;
	private float clockwiseChance = -1f;
	private boolean positionChosen;
	private final Vector2 position = new Vector2();

	protected SimpleWave(SpawnIt.Type type, float delay, float frequency, int amount)
	{
		super(delay, frequency, amount);
		this.type = type;
	}

	/**
	 * The first batch comes once delay has passed, then one every frequency.
	 */
	public static SimpleWave create(SpawnIt.Type type, float delay, float frequency, int amount)
	{
		return new SimpleWave(type, delay, frequency, amount);
	}

	/**
	 * The older timing: the first batch comes a whole frequency after delay.
	 */
	public static SimpleWave oldDelay(SpawnIt.Type type, float delay, float frequency, int amount)
	{
		return new SimpleWave(type, delay + frequency, frequency, amount);
	}

	/**
	 * The spot is chosen once, and every batch of the wave spawns there.
	 */
	public SimpleWave positionOnlyOnce()
	{
		positionOnlyOnce = true;
		return this;
	}

	/**
	 * Spawns just outside the arena instead of inside it.
	 */
	public SimpleWave outsideArena()
	{
		outsideArena = true;
		return this;
	}

	/**
	 * Every spawn walks in this direction where its kind has one.
	 */
	public SimpleWave setClockwise(boolean clockwise)
	{
		this.clockwise = clockwise;
		this.clockwiseChance = -1f;
		return this;
	}

	/**
	 * Each spawn walks clockwise with this chance.
	 */
	public SimpleWave setClockwiseChance(float clockwiseChance)
	{
		this.clockwiseChance = clockwiseChance;
		return this;
	}

	/**
	 * The spawns are minibosses: each one is announced with MINI_BOSS_SPAWN.
	 */
	public SimpleWave asMiniBoss()
	{
		miniBoss = true;
		return this;
	}

	@Override
	public void initialize(GBManager gbManager)
	{
		super.initialize(gbManager);
		positionChosen = false;
	}

	@Override
	public BaseThingy createEnemy(GBManager gbManager)
	{
		if (!positionOnlyOnce || !positionChosen)
		{
			choosePosition(gbManager, position);
			positionChosen = true;
		}
		BaseThingy thing = SpawnIt.spawn(gbManager, nextType(gbManager), position.cpy(), Vector2.Zero, nextClockwise(gbManager));
		if (thing != null && miniBoss)
		{
			BaseThingy announced = thing instanceof SpawnHelper ? ((SpawnHelper) thing).getThingToSpawn() : thing;
			gbManager.sendEvent(Event.MINI_BOSS_SPAWN, announced);
		}
		return thing;
	}

	protected SpawnIt.Type nextType(GBManager gbManager)
	{
		return type;
	}

	protected boolean nextClockwise(GBManager gbManager)
	{
		if (clockwiseChance >= 0)
		{
			return gbManager.gRand().randomBoolean(clockwiseChance);
		}
		return clockwise;
	}

	private void choosePosition(GBManager gbManager, Vector2 out)
	{
		if (outsideArena)
		{
			borderPoint(gbManager, gbManager.gRand().random(360f), -OUTSIDE_DISTANCE, out);
		}
		else
		{
			out.set(gbManager.getWorldBounds().getCenterOfGameArea());
			randomDisplace(gbManager, out, 0);
		}
	}

	/**
	 * Moves pos by a random offset of up to half the arena size on each axis. In the euclidean
	 * dimension (0) the result is then kept inside the arena, away from its borders; other
	 * dimensions leave it where it landed.
	 */
	public static void randomDisplace(GBManager gbManager, Vector2 pos, int dimension)
	{
		WorldBounds bounds = gbManager.getWorldBounds();
		float halfWidth = bounds.getWidth() / 2f;
		float halfHeight = bounds.getHeight() / 2f;
		pos.add(gbManager.gRand().random(-halfWidth, halfWidth), gbManager.gRand().random(-halfHeight, halfHeight));
		if (dimension == 0)
		{
			float marginX = Math.min(BORDER_MARGIN, halfWidth);
			float marginY = Math.min(BORDER_MARGIN, halfHeight);
			pos.x = MathUtils.clamp(pos.x, bounds.getLeftBorder() + marginX, bounds.getRightBorder() - marginX);
			pos.y = MathUtils.clamp(pos.y, bounds.getBottomBorder() + marginY, bounds.getTopBorder() - marginY);
			// An arena that doesn't fill its box, such as a hexagon, keeps the margin from each wall too.
			for (MapSurface surface : bounds.getSurfaces())
			{
				if (surface.isInside(pos, BORDER_MARGIN)) surface.pushOutOfSurface(pos, BORDER_MARGIN);
			}
		}
	}

	/**
	 * The point where the ray from the arena centre at this angle meets the arena border, moved
	 * inset towards the centre (a negative inset lies outside the arena). Returns out.
	 */
	static Vector2 borderPoint(GBManager gbManager, float angleDeg, float inset, Vector2 out)
	{
		WorldBounds bounds = gbManager.getWorldBounds();
		Vector2 center = bounds.getCenterOfGameArea();
		float dx = MathUtils.cosDeg(angleDeg);
		float dy = MathUtils.sinDeg(angleDeg);
		float tx = Math.abs(dx) > 0.0001f ? bounds.getWidth() / 2f / Math.abs(dx) : Float.MAX_VALUE;
		float ty = Math.abs(dy) > 0.0001f ? bounds.getHeight() / 2f / Math.abs(dy) : Float.MAX_VALUE;
		float reach = Math.min(tx, ty) - inset;
		return out.set(center.x + dx * reach, center.y + dy * reach);
	}
}

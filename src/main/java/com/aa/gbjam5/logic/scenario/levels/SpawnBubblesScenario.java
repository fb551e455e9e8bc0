package com.aa.gbjam5.logic.scenario.levels;

import com.aa.gbjam5.logic.GBManager;
import com.aa.gbjam5.logic.object.BaseThingy;
import com.aa.gbjam5.logic.object.enemy.EmptyBubble;
import com.aa.gbjam5.logic.scenario.Scenario;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;

/**
 * Fills the arena with a ring of drifting bubbles at the very start of the last stage. Finishes at
 * once; WaitForBubblesScenario waits until they are all popped.
 */
public class SpawnBubblesScenario extends Scenario
{
	private static final int BUBBLE_COUNT = 8;
	private static final float RING_RADIUS = 40f;
	private static final float DRIFT_SPEED = 0.2f;

	private final Array<BaseThingy> bubbles = new Array<>(BUBBLE_COUNT);

	@Override
	public void init(GBManager gbManager)
	{
		bubbles.clear();
		Vector2 center = gbManager.getWorldBounds().getCenterOfGameArea();
		Vector2 offset = new Vector2();
		float startAngle = gbManager.gRand().random(360f);
		for (int i = 0; i < BUBBLE_COUNT; i++)
		{
			offset.set(RING_RADIUS, 0).rotateDeg(startAngle + i * 360f / BUBBLE_COUNT);
			EmptyBubble bubble = new EmptyBubble();
			bubble.setCenter(center.x + offset.x, center.y + offset.y);
			// Each bubble drifts slowly sideways along the ring.
			bubble.setSpeed(offset.rotate90(1).setLength(DRIFT_SPEED));
			gbManager.spawnEntity(bubble);
			bubbles.add(bubble);
		}
	}

	@Override
	public void act(GBManager gbManager, float delta)
	{

	}

	@Override
	public boolean isFinished(GBManager gbManager)
	{
		return true;
	}

	@Override
	public void cleanup(GBManager gbManager)
	{

	}

	public Array<BaseThingy> getBubbles()
	{
		return bubbles;
	}
}

package com.aa.gbjam5.logic.scenario.wave;

import com.aa.gbjam5.logic.GBManager;

/**
 * A simple wave that spawns one of two kinds per batch: the first with the given chance,
 * otherwise the second.
 */
public class AlternatingWave extends SimpleWave
{
	private final SpawnIt.Type other;
	private final float ratio;

	private AlternatingWave(SpawnIt.Type first, SpawnIt.Type other, float delay, float frequency, int amount, float ratio)
	{
		super(first, delay, frequency, amount);
		this.other = other;
		this.ratio = ratio;
	}

	public static AlternatingWave create(SpawnIt.Type first, SpawnIt.Type other, float delay, float frequency, int amount, float ratio)
	{
		return new AlternatingWave(first, other, delay, frequency, amount, ratio);
	}

	@Override
	protected SpawnIt.Type nextType(GBManager gbManager)
	{
		if (gbManager.gRand().randomBoolean(ratio))
		{
			return super.nextType(gbManager);
		}
		return other;
	}
}

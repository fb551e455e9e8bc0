package com.aa.gbjam5.logic.scenario.wave;

import com.aa.gbjam5.logic.GBManager;
import com.aa.gbjam5.logic.object.BaseThingy;
import com.aa.gbjam5.logic.object.pickup.HealthImp;
import com.aa.gbjam5.logic.object.pickup.HealthPathNode;
import com.aa.gbjam5.logic.scenario.Wave;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;

/**
 * Sends health imps across the arena. Each imp starts just outside the border in spawnDir from the
 * centre (shifted sideways by up to spread) and flies with flyVelocity, swaying (frequency,
 * amplitude), circling (rotationAmount, rotAmplitude) and zigzagging (zigzagForce) on the way.
 * With path nodes, every imp follows the same path.
 */
public class HealthWave extends Wave
{
	/**
	 * Imps start this far outside the border; they are removed 32 beyond it.
	 */
	private static final float OUTSIDE_DISTANCE = 8f;

	private HealthImp.ImpType impType;
	private final Vector2 spawnDir;
	private final Vector2 flyVelocity;
	private final float spread;
	private final float frequency;
	private final float amplitude;
	private final float rotationAmount;
	private final float rotAmplitude;
	private final float zigzagForce;
	private final Array<HealthPathNode> nodes = new Array<>();
	private boolean bothDimensions;

	private HealthWave(HealthImp.ImpType impType, float delay, float frequency, int amount, Vector2 spawnDir, Vector2 flyVelocity, float spread, float impFrequency, float amplitude, float rotationAmount, float rotAmplitude, float zigzagForce)
	{
		super(delay, frequency, amount);
		this.impType = impType;
		this.spawnDir = new Vector2(spawnDir);
		this.flyVelocity = new Vector2(flyVelocity);
		this.spread = spread;
		this.frequency = impFrequency;
		this.amplitude = amplitude;
		this.rotationAmount = rotationAmount;
		this.rotAmplitude = rotAmplitude;
		this.zigzagForce = zigzagForce;
	}

	/**
	 * Health imps, with the older timing: the first batch comes a whole frequency after delay.
	 */
	public static HealthWave oldDelay(float delay, float frequency, int amount, Vector2 spawnDir, Vector2 flyVelocity, float spread, float impFrequency, float amplitude, float rotationAmount, float rotAmplitude, float zigzagForce)
	{
		return new HealthWave(HealthImp.ImpType.HP, delay + frequency, frequency, amount, spawnDir, flyVelocity, spread, impFrequency, amplitude, rotationAmount, rotAmplitude, zigzagForce);
	}

	/**
	 * The same as oldDelay, with token imps.
	 */
	public static HealthWave oldDelayT(float delay, float frequency, int amount, Vector2 spawnDir, Vector2 flyVelocity, float spread, float impFrequency, float amplitude, float rotationAmount, float rotAmplitude, float zigzagForce)
	{
		return new HealthWave(HealthImp.ImpType.TOKEN, delay + frequency, frequency, amount, spawnDir, flyVelocity, spread, impFrequency, amplitude, rotationAmount, rotAmplitude, zigzagForce);
	}

	public void setImpType(HealthImp.ImpType impType)
	{
		this.impType = impType;
	}

	/**
	 * Appends a node to the path every imp of this wave follows. The node is kept as it is.
	 */
	public void addNode(HealthPathNode node)
	{
		nodes.add(node);
	}

	/**
	 * The imps exist in both dimensions.
	 */
	public HealthWave spawnInBothDimensions()
	{
		bothDimensions = true;
		return this;
	}

	@Override
	public BaseThingy createEnemy(GBManager gbManager)
	{
		HealthImp imp = new HealthImp(impType);

		Vector2 pos = SimpleWave.borderPoint(gbManager, spawnDir.angleDeg(), -OUTSIDE_DISTANCE, new Vector2());
		if (spread != 0)
		{
			Vector2 sideways = new Vector2(spawnDir).nor().rotate90(1);
			pos.mulAdd(sideways, gbManager.gRand().random(-spread, spread));
		}
		imp.setCenter(pos);
		imp.setFlyDirection(flyVelocity);
		imp.setFrequency(frequency);
		imp.setAmplitude(amplitude);
		imp.setRotationAmount(rotationAmount);
		imp.setRotAmplitude(rotAmplitude);
		imp.setZigzagForce(zigzagForce);
		if (nodes.size > 0)
		{
			imp.addAllNodes(nodes);
		}
		if (bothDimensions)
		{
			imp.setDimensionOfBeing(2);
		}
		return imp;
	}
}

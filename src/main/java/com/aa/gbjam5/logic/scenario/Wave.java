/*
 * Base for enemy waves. Subclasses build one enemy in createEnemy, and the caller invokes
 * actFrameAndGetSpawn each frame. Each time the counter passes delay plus frequency, that method
 * adds a batch of spawnCount enemies to the caller's array, until amount batches are done. Chained
 * builder methods set the flags hazard, neverDespawn and shieldType. drawImGUI exposes every field
 * for live editing, and copyProperties copies them onto another wave.
 */
package com.aa.gbjam5.logic.scenario;

import com.aa.gbjam5.console.IMGUI;
import com.aa.gbjam5.logic.GBManager;
import com.aa.gbjam5.logic.object.BaseThingy;
import com.aa.gbjam5.logic.object.shield.BubbleShield;
import com.aa.gbjam5.logic.object.shield.SpikeShield;
import com.aa.gbjam5.logic.object.training.SpawnHelper;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.Array;

public abstract class Wave
{
	protected int amount;
	private float delay;
	private float frequency;
	private boolean hazard;
	/**
	 * Accumulated delta; initialize starts it at frequency, and each batch subtracts frequency.
	 */
	private float counter;
	protected int spawned;
	private boolean neverDespawn;
	protected ShieldType shieldType = ShieldType.NONE;

	public enum ShieldType
	{
		NONE,
		BUBBLE,
		SPIKE,
	}

	public Wave(float delay, float frequency, int amount)
	{
		this.delay = delay;
		this.frequency = frequency;
		this.amount = amount;
	}

	public void actFrameAndGetSpawn(GBManager gbManager, Array<BaseThingy> spawnArray, float delta)
	{
		// With delay 60 and frequency 30, counter starts at 30, so the first batch comes once it
		// exceeds 90, just after 60 units. Subtracting 30 then leaves about 60, so later batches
		// come every 30 units. At most one batch fires per call.
		counter += delta;
		if (counter - delay > frequency)
		{
			counter -= frequency;
			for (int i = 0; i < spawnCount(); i++)
			{
				BaseThingy baseThingy = createEnemy(gbManager);
				if (baseThingy != null)
				{
					spawnArray.add(baseThingy);
				}
				else
				{
					Gdx.app.log("Wave", "Spawning failed.");
				}
			}
			// spawned counts batches, not enemies, and failed creations still count toward amount.
			spawned++;
		}
	}
	protected int spawnCount()
	{
		return 1;
	}

	public abstract BaseThingy createEnemy(GBManager gbManager);

	public boolean isFinished()
	{
		return spawned >= amount;
	}

	public void initialize(GBManager gbManager)
	{
		counter = frequency;
		spawned = 0;
	}

	public boolean isHazard()
	{
		return hazard;
	}

	public boolean isNeverDespawn()
	{
		return neverDespawn;
	}

	public Wave hazardous()
	{
		hazard = true;
		return this;
	}

	public Wave neverDespawn()
	{
		neverDespawn = true;
		return this;
	}

	public void drawImGUI()
	{
		hazard = IMGUI.bool(hazard, "hazard");
		neverDespawn = IMGUI.bool(neverDespawn, "neverDespawn");
		delay = IMGUI.slider(delay, "delay", 0, 300);
		frequency = IMGUI.slider(frequency, "frequency", 0, 180);
		amount = IMGUI.slider(amount, "amount", 1, 20);
		// The counter slider range is the span of one delay plus one frequency.
		counter = IMGUI.slider(counter, "counter", 0, frequency + delay);
		spawned = IMGUI.slider(spawned, "spawned", 0, amount);
		shieldType = IMGUI.combo(shieldType, "shieldType");
	}

	public void copyProperties(Wave ret)
	{
		ret.hazard = hazard;
		ret.neverDespawn = neverDespawn;
		ret.delay = delay;
		ret.frequency = frequency;
		ret.amount = amount;
		ret.counter = counter;
		ret.spawned = spawned;
		ret.shieldType = shieldType;
	}

	/**
	 * A SpawnHelper is unwrapped so the shield goes on the enemy it will spawn. NONE leaves the
	 * thing unshielded; both shield kinds use strength 60.
	 */
	public void addShield(BaseThingy baseThingy)
	{
		if (baseThingy instanceof SpawnHelper)
		{
			baseThingy = ((SpawnHelper)baseThingy).getThingToSpawn();
		}

		if (shieldType == ShieldType.BUBBLE)
		{
			baseThingy.setShield(new BubbleShield(baseThingy, 60));
		}
		else if (shieldType == ShieldType.SPIKE)
		{
			baseThingy.setShield(new SpikeShield(baseThingy, 60));
		}
	}

	public Wave bubbled()
	{
		this.shieldType = ShieldType.BUBBLE;
		return this;
	}

	public Wave spiked()
	{
		this.shieldType = ShieldType.SPIKE;
		return this;
	}
}

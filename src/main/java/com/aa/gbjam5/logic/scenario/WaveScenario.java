package com.aa.gbjam5.logic.scenario;

import com.aa.gbjam5.dal.data.Difficulty;
import com.aa.gbjam5.logic.GBManager;
import com.aa.gbjam5.logic.message.Event;
import com.aa.gbjam5.logic.object.BaseThingy;
import com.aa.gbjam5.logic.object.training.SpawnHelper;
import com.aa.gbjam5.logic.scenario.textbox.DialogueData;
import com.aa.gbjam5.logic.scenario.wave.SpawnIt;
import com.aa.gbjam5.ui.generic.UICallback;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.Array;

/**
 * A fight step made of waves. Subclasses add their waves in initWaves, which runs on every init.
 * With a dialogue, the waves start only once the dialogue has closed. The step is finished when
 * every wave has spawned all its batches and everything they spawned is dead. Things from hazard
 * waves (registered with the manager) and from never-despawning waves are not waited for.
 * Obstacles that no attack can end (saw blades) stay a while after the rest is beaten and are
 * then sent away; the step ends once they are gone.
 */
public abstract class WaveScenario extends Scenario
{
	private static String currentWaveIdPrefix = "?";
	private static int waveCounter;
	/**
	 * How long obstacles stay once everything else of the step is beaten.
	 */
	private static final float OBSTACLE_LINGER = 180f;

	private final String waveId;
	private final DialogueData dialogue;
	private final Array<Wave> waves = new Array<>();
	private final Array<BaseThingy> spawnArray = new Array<>();
	private final Array<BaseThingy> tracked = new Array<>();
	private final Array<BaseThingy> obstacles = new Array<>();
	private boolean wavesStarted;
	private float obstacleTime;
	private boolean obstaclesDismissed;

	public WaveScenario()
	{
		this(null);
	}

	public WaveScenario(DialogueData dialogue)
	{
		this.dialogue = dialogue;
		this.waveId = currentWaveIdPrefix + "-" + waveCounter;
		waveCounter++;
	}

	/**
	 * Restarts the numbering of wave scenarios for a stage. Each wave scenario takes its id when it
	 * is constructed, so this must be called before any wave scenario of the stage is built.
	 */
	public static void setWaveId(int levelId, Difficulty difficulty)
	{
		currentWaveIdPrefix = levelId + "-" + difficulty;
		waveCounter = 0;
	}

	/**
	 * True when nothing in the array is alive any more (also for an empty array).
	 */
	public static boolean allKilled(Array<BaseThingy> things)
	{
		for (BaseThingy thing : things)
		{
			if (thing.isAlive())
			{
				return false;
			}
		}
		return true;
	}

	/**
	 * Adds the waves of this step with addWave.
	 */
	public abstract void initWaves();

	public void addWave(Wave wave)
	{
		waves.add(wave);
	}

	/**
	 * The waves of the current run (filled by init), for the debug wave editor.
	 */
	public Array<Wave> getWaves()
	{
		return waves;
	}

	@Override
	public void init(GBManager gbManager)
	{
		Gdx.app.debug("WaveScenario", "Starting wave " + waveId);
		waves.clear();
		tracked.clear();
		obstacles.clear();
		obstacleTime = 0;
		obstaclesDismissed = false;
		initWaves();
		for (Wave wave : waves)
		{
			wave.initialize(gbManager);
		}

		if (dialogue != null)
		{
			wavesStarted = false;
			dialogue.callback = new UICallback()
			{
				@Override
				public void execute()
				{
					wavesStarted = true;
				}
			};
			gbManager.sendEvent(Event.ENEMY_TALK, dialogue);
		}
		else
		{
			wavesStarted = true;
		}
	}

	@Override
	public void act(GBManager gbManager, float delta)
	{
		if (!wavesStarted)
		{
			return;
		}

		for (Wave wave : waves)
		{
			if (wave.isFinished())
			{
				continue;
			}
			spawnArray.clear();
			wave.actFrameAndGetSpawn(gbManager, spawnArray, delta);
			for (BaseThingy spawn : spawnArray)
			{
				wave.addShield(spawn);
				gbManager.spawnEntity(spawn);

				// A spawn helper only shows where the thing appears. The thing itself is what
				// counts.
				BaseThingy thing = spawn;
				if (thing instanceof SpawnHelper)
				{
					thing = ((SpawnHelper) thing).getThingToSpawn();
				}

				if (wave.isHazard())
				{
					gbManager.registerHazard(thing);
				}
				else if (!wave.isNeverDespawn())
				{
					if (SpawnIt.isObstacle(thing))
					{
						obstacles.add(thing);
					}
					else
					{
						tracked.add(thing);
					}
				}
			}
		}
		spawnArray.clear();

		if (!obstaclesDismissed && foesBeaten())
		{
			obstacleTime += delta;
			if (obstacles.size == 0 || obstacleTime >= OBSTACLE_LINGER)
			{
				obstaclesDismissed = true;
				for (BaseThingy obstacle : obstacles)
				{
					if (obstacle.isAlive())
					{
						// -1 makes a saw blade sink away.
						obstacle.setHealth(-1);
					}
				}
			}
		}
	}

	/**
	 * All waves have spawned everything, and all of it that must be beaten is dead.
	 */
	private boolean foesBeaten()
	{
		for (Wave wave : waves)
		{
			if (!wave.isFinished())
			{
				return false;
			}
		}
		return allKilled(tracked);
	}

	@Override
	public boolean isFinished(GBManager gbManager)
	{
		return wavesStarted && obstaclesDismissed && allKilled(obstacles);
	}

	@Override
	public void cleanup(GBManager gbManager)
	{
		tracked.clear();
		obstacles.clear();
		spawnArray.clear();
	}
}

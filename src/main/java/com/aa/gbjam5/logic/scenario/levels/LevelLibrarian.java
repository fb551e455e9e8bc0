package com.aa.gbjam5.logic.scenario.levels;

import com.aa.gbjam5.GBJamGame;
import com.aa.gbjam5.dal.data.GameProfile;
import com.aa.gbjam5.logic.GBManager;
import com.aa.gbjam5.logic.scenario.Scenario;
import com.aa.gbjam5.logic.scenario.stage.StageStructure;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.IntMap;

/**
 * Keeps the level definitions by level id and runs the scenario list of the profile's current
 * level, one scenario after the other. The first scenario is made current but not initialised:
 * the gameplay screen calls its init right after construction. When the list runs out, the stage
 * ends.
 */
public class LevelLibrarian
{
	private static final IntMap<LevelDefinition> definitions = new IntMap<>();
	private static boolean fullLevelsLoaded;

	private final GameProfile profile;
	private final int level;
	private final ScenarioList scenarios;
	private int index;
	private Scenario currentScenario;

	public LevelLibrarian(GameProfile profile)
	{
		this.profile = profile;
		this.level = profile.current.level;
		this.scenarios = createScenarioList(profile);
		if (scenarios.size() == 0)
		{
			throw new GdxRuntimeException("Level " + level + " has no scenarios.");
		}
		this.index = 0;
		this.currentScenario = scenarios.get(0);
	}

	/**
	 * Registers the definition of a level. A full-version definition is skipped in demo mode, and
	 * a later non-full-version definition does not replace it.
	 */
	public static void addLevelDefinition(int levelId, LevelDefinition levelDefinition)
	{
		if (levelDefinition.isFullVersionOnly() && GBJamGame.DEMO_MODE)
		{
			return;
		}
		LevelDefinition existing = definitions.get(levelId);
		if (existing != null && existing.isFullVersionOnly() && !levelDefinition.isFullVersionOnly())
		{
			return;
		}
		definitions.put(levelId, levelDefinition);
	}

	/**
	 * Builds the list of the profile's level as it would be played from the given section, and
	 * returns its stage structure (null for a level without one, such as training).
	 */
	public static StageStructure buildStageStructure(GameProfile profile, int level, int section)
	{
		GameProfile copy = profile.deepCopy();
		copy.current.level = level;
		copy.current.section = section;
		return createScenarioList(copy).getCurrentStageStructure();
	}

	/**
	 * The start-up only registers training and the demo of level one. Outside demo mode the full
	 * levels are registered the first time a level is built; they replace the demo level one.
	 */
	private static void loadFullLevels()
	{
		if (!fullLevelsLoaded && !GBJamGame.DEMO_MODE)
		{
			fullLevelsLoaded = true;
			ExtendedLevelLibrary.load();
		}
	}

	private static ScenarioList createScenarioList(GameProfile profile)
	{
		loadFullLevels();
		int levelId = profile.current.level;
		LevelDefinition definition = definitions.get(levelId);
		if (definition == null)
		{
			throw new GdxRuntimeException("No level definition for level " + levelId + ".");
		}
		ScenarioList list = new ScenarioList(profile);
		definition.createLevel(list, profile);
		return list;
	}

	/**
	 * Acts on the current scenario. Once it is finished it is cleaned up and the next one is
	 * initialised; scenarios that are finished right after init are passed in the same frame.
	 */
	public void actScenarios(GBManager gbManager, float delta)
	{
		if (currentScenario == null)
		{
			return;
		}

		currentScenario.act(gbManager, delta);

		while (currentScenario != null && currentScenario.isFinished(gbManager))
		{
			currentScenario.cleanup(gbManager);
			index++;
			if (index < scenarios.size())
			{
				currentScenario = scenarios.get(index);
				currentScenario.init(gbManager);
			}
			else
			{
				currentScenario = null;
				endOfList();
			}
		}
	}

	/**
	 * The stage ends when its list runs out, unless a scenario has already moved the profile on to
	 * another level.
	 */
	private void endOfList()
	{
		if (profile.current.level == level)
		{
			GBJamGame.endStage(profile);
		}
		else
		{
			Gdx.app.log("LevelLibrarian", "Level " + level + " ended after moving to level " + profile.current.level + ".");
		}
	}

	/**
	 * Null once the list has run out.
	 */
	public Scenario getCurrentScenario()
	{
		return currentScenario;
	}
}

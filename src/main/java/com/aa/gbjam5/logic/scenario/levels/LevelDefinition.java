package com.aa.gbjam5.logic.scenario.levels;

import com.aa.gbjam5.dal.data.GameProfile;

/**
 * Writes the scenario list of one level. Definitions are registered by level id with
 * LevelLibrarian.addLevelDefinition.
 */
public abstract class LevelDefinition
{
	/**
	 * A definition only the full version has. It replaces a demo definition registered under the
	 * same id, and is never registered in demo mode.
	 */
	private final boolean fullVersionOnly;

	public LevelDefinition()
	{
		this(false);
	}

	public LevelDefinition(boolean fullVersionOnly)
	{
		this.fullVersionOnly = fullVersionOnly;
	}

	public boolean isFullVersionOnly()
	{
		return fullVersionOnly;
	}

	/**
	 * Appends the level's scenarios to the list, in play order.
	 */
	public abstract void createLevel(ScenarioList scenarios, GameProfile currentProfile);
}

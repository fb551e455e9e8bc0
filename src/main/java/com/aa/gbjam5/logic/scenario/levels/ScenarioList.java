package com.aa.gbjam5.logic.scenario.levels;

import com.aa.gbjam5.dal.data.GameProfile;
import com.aa.gbjam5.logic.scenario.Scenario;
import com.aa.gbjam5.logic.scenario.stage.StageStructure;
import com.badlogic.gdx.utils.Array;

/**
 * The scenario list of one level, built so that play resumes at the profile's saved checkpoint.
 * Scenarios added before the first setState (loading and entering the stage) are always kept.
 * After setState(stage, section), a scenario is kept only when section is at least the resume
 * section: the profile's current section when stage is the profile's current level, otherwise 0.
 */
public class ScenarioList
{
	private final Array<Scenario> scenarios = new Array<>();
	private final int profileLevel;
	private final int profileSection;
	private StageStructure currentStageStructure;
	private boolean stateSet;
	private int stage;
	private int section;

	ScenarioList(GameProfile profile)
	{
		this.profileLevel = profile.current.level;
		this.profileSection = profile.current.section;
	}

	/**
	 * Appends the scenario when the current state keeps it (see getsAdded).
	 */
	public void add(Scenario scenario)
	{
		if (getsAdded(scenario))
		{
			scenarios.add(scenario);
		}
	}

	/**
	 * Whether add would keep a scenario in the current state.
	 */
	public boolean getsAdded(Scenario scenario)
	{
		if (!stateSet)
		{
			return true;
		}
		int resumeSection = stage == profileLevel ? profileSection : 0;
		return section >= resumeSection;
	}

	/**
	 * The scenarios added from now on belong to this stage and checkpoint section.
	 */
	public void setState(int stage, int section)
	{
		this.stateSet = true;
		this.stage = stage;
		this.section = section;
	}

	public void setCurrentStageStructure(StageStructure currentStageStructure)
	{
		this.currentStageStructure = currentStageStructure;
	}

	/**
	 * Null unless a stage structure was installed (training has none).
	 */
	public StageStructure getCurrentStageStructure()
	{
		return currentStageStructure;
	}

	Scenario get(int index)
	{
		return scenarios.get(index);
	}

	int size()
	{
		return scenarios.size;
	}
}

package com.aa.gbjam5.logic.scenario.stage;

import com.badlogic.gdx.utils.Array;

/**
 * The sections of a stage in play order, and the section the current run started from.
 */
public class StageStructure
{
	private final Array<StageSegment> segments = new Array<>();
	private final int startSegmentIndex;

	public StageStructure(int startSegmentIndex)
	{
		this.startSegmentIndex = startSegmentIndex;
	}

	public void addSegment(StageSegment segment)
	{
		segments.add(segment);
	}

	public Array<StageSegment> getSegments()
	{
		return segments;
	}

	/**
	 * The checkpoint id the run started from, 0 for a run from the stage start.
	 */
	public int getStartSegmentIndex()
	{
		return startSegmentIndex;
	}
}

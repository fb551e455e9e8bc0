package com.aa.gbjam5.logic.scenario.stage;

/**
 * One section of a stage, as the progress indicator shows it: the stage start or the section that
 * begins at a checkpoint. The id is the checkpoint id (0 for the start).
 */
public class StageSegment
{
	public enum Type
	{
		START,
		CHECKPOINT,
		MINIBOSS,
		BOSS;

		/**
		 * Name of the small icon's animation sheet, named like "progress_pointer".
		 */
		public String getIconName()
		{
			return getIconName(false);
		}

		/**
		 * Name of the icon's animation sheet; large icons are named like "progress_large_pointer".
		 */
		public String getIconName(boolean large)
		{
			return (large ? "progress_large_" : "progress_") + name().toLowerCase(java.util.Locale.ROOT);
		}
	}

	private final Type type;
	private final int id;

	public StageSegment(Type type, int id)
	{
		this.type = type;
		this.id = id;
	}

	public Type getType()
	{
		return type;
	}

	public int getId()
	{
		return id;
	}
}

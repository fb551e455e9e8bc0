package com.aa.gbjam5.logic.scenario.textbox;

/**
 * Names one animation of one animation sheet, for example the portrait a dialogue box shows.
 */
public class SpriteData
{
	public String sheet;
	public String animation;

	public SpriteData(String sheet, String animation)
	{
		this.sheet = sheet;
		this.animation = animation;
	}
}

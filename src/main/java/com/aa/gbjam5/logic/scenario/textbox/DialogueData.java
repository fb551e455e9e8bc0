package com.aa.gbjam5.logic.scenario.textbox;

import com.aa.gbjam5.dal.SoundData;
import com.aa.gbjam5.ui.generic.UICallback;

/**
 * A dialogue for the dialogue box. The category names the translation keys of its lines. The
 * callback runs once the dialogue is closed, or right away when the dialogue is skipped.
 */
public class DialogueData
{
	public final String category;
	public UICallback callback;
	public SpriteData icon;
	public SpriteData iconFinished;
	public SoundData sounds;
	public float maintainScreenshake;
	public float punctuationSpeedMultiplier = 1f;
	/**
	 * -1 always plays. Otherwise the dialogue plays only while the profile's dialogue progress is
	 * below this id.
	 */
	public int skipId = -1;

	public DialogueData(String category)
	{
		this.category = category;
	}
}

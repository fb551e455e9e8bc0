package com.aa.gbjam5.logic.scenario.textbox;

import aurelienribon.tweenengine.TweenCallback;

/**
 * A message for the on-screen message label. The callback runs once the message is done.
 */
public class MessageData
{
	public String text;
	public float timeoutRatio;
	public TweenCallback callback;

	public MessageData(String text, float timeoutRatio, TweenCallback callback)
	{
		this.text = text;
		this.timeoutRatio = timeoutRatio;
		this.callback = callback;
	}
}

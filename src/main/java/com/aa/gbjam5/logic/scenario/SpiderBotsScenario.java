/*
 * Spawns two SpiderBot mini-bosses, after their dialogue if one exists, and finishes once both are
 * dead. init either hands addBots to the dialogue's callback or calls it directly. act only
 * finishes after spawnedBots is set, so the empty bot list during the dialogue does not end the
 * scenario.
 */
package com.aa.gbjam5.logic.scenario;

import com.aa.gbjam5.logic.GBManager;
import com.aa.gbjam5.logic.message.Event;
import com.aa.gbjam5.logic.object.miniboss.SpiderBot;
import com.aa.gbjam5.logic.scenario.textbox.DialogueData;
import com.aa.gbjam5.logic.scenario.wave.SpawnIt;
import com.aa.gbjam5.ui.generic.UICallback;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;

public class SpiderBotsScenario extends Scenario
{
	private final Array<SpiderBot> bots = new Array<SpiderBot>(2);
	private boolean done, spawnedBots;

	@Override
	public void init(final GBManager gbManager)
	{
		DialogueData dialogue = SpawnIt.getDialogue(SpawnIt.Type.SPIDERBOT);
		if (dialogue != null)
		{
			dialogue.callback = new UICallback()
			{
				@Override
				public void execute()
				{
					addBots(gbManager);
				}
			};
			gbManager.sendEvent(Event.ENEMY_TALK, dialogue);
		}
		else
		{
			addBots(gbManager);
		}
	}

	private void addBots(GBManager gbManager)
	{
		// The random vector, scaled by 20, places the bots mirrored through the origin; for
		// example (0.6, 0.8) gives (12, 16) and (-12, -16).
		Vector2 start = gbManager.gRand().randomVector();
		SpiderBot spiderBot = new SpiderBot(1);
		spiderBot.setCenter(start.x * 20, start.y * 20);
		SpiderBot spiderBot2 = new SpiderBot(2);
		spiderBot2.setCenter(-start.x * 20, -start.y * 20);
		SpiderBot.makeThemBuddies(spiderBot, spiderBot2);
		gbManager.sendEvent(Event.MINI_BOSS_SPAWN, spiderBot);
		gbManager.sendEvent(Event.MINI_BOSS_SPAWN, spiderBot2);
		gbManager.spawnEntity(spiderBot);
		gbManager.spawnEntity(spiderBot2);
		bots.add(spiderBot, spiderBot2);
		spawnedBots = true;
	}

	@Override
	public void act(GBManager gbManager, float delta)
	{
		// alive stays false when bots is empty, which is why the spawnedBots guard below is
		// needed.
		boolean alive = false;
		for (SpiderBot bot : bots)
		{
			if (bot.isAlive())
			{
				alive = true;
			}
		}
		if (spawnedBots && !alive)
		{
			done = true;
		}
	}

	@Override
	public boolean isFinished(GBManager gbManager)
	{
		return done;
	}

	@Override
	public void cleanup(GBManager gbManager)
	{

	}
}

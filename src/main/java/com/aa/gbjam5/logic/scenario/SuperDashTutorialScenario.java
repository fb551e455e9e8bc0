/*
 * Super-dash tutorial. init shows an instruction table with a demo animation, spawns a hard wall
 * across the center, and prepares six bubble-shielded targets in two rows. act spawns the targets
 * one at a time on a timer. It ends in failure when the player has no super-dash tokens while the
 * wall still stands. It ends in success once the wall is broken and all targets are dead, in both
 * cases after a short delay. get then supplies the follow-up dialogue, chosen by failed.
 */
package com.aa.gbjam5.logic.scenario;

import com.aa.gbjam5.GBJamGame;
import com.aa.gbjam5.logic.GBManager;
import com.aa.gbjam5.logic.object.Player;
import com.aa.gbjam5.logic.object.shield.BubbleShield;
import com.aa.gbjam5.logic.object.training.HardWall;
import com.aa.gbjam5.logic.object.training.Target;
import com.aa.gbjam5.logic.scenario.textbox.DialogueData;
import com.aa.gbjam5.ui.AbstractScreen;
import com.aa.gbjam5.ui.element.AnimationImage;
import com.aa.gbjam5.ui.generic.localisation.GBTable;
import com.aa.tonigdx.logic.Timer;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;

public class SuperDashTutorialScenario extends Scenario implements DialogueScenario.FutureData
{
	boolean done;
	GBTable showcaseTable;
	/**
	 * Both the failure check and the success check advance this same timer.
	 */
	Timer shortDelay = new Timer(80, false);
	AbstractScreen screen;
	HardWall hardWall;
	Array<Target> targets = new Array<Target>();
	Timer spawnTimer = new Timer(30, false);
	int spawnIndex;
	boolean failed;

	@Override
	public void init(GBManager gbManager)
	{
		AnimationImage image = AnimationImage.create("superdash_demo");
		screen = GBJamGame.getCurrentScreen();
		showcaseTable = new GBTable(screen);
		showcaseTable.add(image).padBottom(66);
		showcaseTable.addL("tutorial.superdash.instruction").padBottom(66).row();
		showcaseTable.pack();
		showcaseTable.setFillParent(true);
		screen.getStage().addActor(showcaseTable);
		showcaseTable.setZIndex(0);

		hardWall = new HardWall();
		// Horizontal wall from x -60 to 60 at y 0, splitting the top target row from the bottom
		// row.
		hardWall.setStartAndEnd(new Vector2(-60, 0), new Vector2(60, 0));
		gbManager.spawnEntity(hardWall);

		for (int i = 0; i < 3; i++)
		{
			Target target = new Target();
			BubbleShield bubbleShield = new BubbleShield(target, 60);
			target.setShield(bubbleShield);
			// Top row at y 25 runs x -30, 0, 30; the bottom row at y -25 runs 30, 0, -30. Targets
			// are only created here; act spawns them.
			target.setCenter(i * 30 - 30, 25);
			targets.add(target);
		}
		for (int i = 0; i < 3; i++)
		{
			Target target = new Target();
			BubbleShield bubbleShield = new BubbleShield(target, 60);
			target.setShield(bubbleShield);
			target.setCenter(30 -i * 30, -25);
			targets.add(target);
		}
	}

	@Override
	public void act(GBManager gbManager, float delta)
	{
		Player player = gbManager.findPlayer();
		if (player != null)
		{
			// A failure needs all three conditions: no super-dash tokens left, the wall still
			// alive, and shortDelay elapsed.
			if (player.getSuperDashTokens() <= 0 && hardWall.isAlive() && shortDelay.advanceAndCheckTimer(delta))
			{
				failed = true;
				done = true;
			}
		}
		// Each time spawnTimer fires, the next prepared target in list order is spawned, top row
		// first, until spawnIndex reaches 6.
		if (spawnTimer.advanceAndCheckTimer(delta))
		{
			spawnTimer.reduceTimerOnce();
			if (spawnIndex < targets.size)
			{
				gbManager.spawnEntity(targets.get(spawnIndex));
				spawnIndex++;
			}
		}
		if (!hardWall.isAlive())
		{
			// Removes the instruction table on every call after the wall breaks; cleanup removes
			// it again.
			showcaseTable.remove();
			boolean allDead = true;
			for (Target target : targets)
			{
				if (target.isAlive())
				{
					allDead = false;
				}
			}
			// allDead counts all six targets, so success waits until every target has been spawned
			// and killed.
			if (allDead && shortDelay.advanceAndCheckTimer(delta))
			{
				done = true;
			}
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
		showcaseTable.remove();
		// Cleanup kills the wall and every prepared target.
		gbManager.killEntity(hardWall, false);
		for (Target target : targets)
		{
			gbManager.killEntity(target, false);
		}
	}

	@Override
	public DialogueData get()
	{
		// failed is set only by the no-tokens branch of act.
		if (failed)
		{
			return DialogueScenario.getGeckoTalking("tutorial.speak.superdash.fail");
		}
		return DialogueScenario.getGeckoTalking("tutorial.speak.superdash.success");
	}
}

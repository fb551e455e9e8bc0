/*
 * Tracks a boss until it is defeated, following its chain of successors, then drives the end of
 * the stage. It saves completion and shows the summary once the boss's completion predicate
 * allows. It then waits for the stage to be fully finished and the summary to complete, and
 * lingers on a timer before reporting finished. state moves 2 (fighting) → 4 (waiting to show
 * summary) → 6 (waiting for stage finish) → 7 (waiting for summary and linger). In demo mode it
 * jumps straight from 2 to 7.
 */
package com.aa.gbjam5.logic.scenario;

import com.aa.gbjam5.GBJamGame;
import com.aa.gbjam5.logic.GBManager;
import com.aa.gbjam5.logic.message.Event;
import com.aa.gbjam5.logic.object.BaseThingy;
import com.aa.gbjam5.logic.object.boss.Boss;
import com.aa.tonigdx.logic.Timer;

public class SimplifiedBossScenario extends BossBaseScenario
{
	/**
	 * Completion predicate of the last boss in the chain. If that boss has none, it is replaced by
	 * one that is always ready.
	 */
	Boss.BossCompletionPredicate bossFinishBossCompletionPredicate;
	boolean done;
	private Timer lingerTimer = new Timer(50, false);

	/**
	 * Starts at 2, the fighting state.
	 */
	int state = 2;

	public SimplifiedBossScenario(BaseThingy boss)
	{
		super(boss);
	}

	@Override
	public void act(GBManager gbManager, float delta)
	{
		if (state == 2 && ((Boss)boss).isBossDefeated())
		{
			// Check if there's a further stage.
			BaseThingy successor = ((Boss)boss).getSuccessor();

			if (successor != null)
			{
				// The successor becomes the tracked boss and state stays 2, so the next call
				// checks the successor for defeat.
				boss = successor;
				gbManager.sendEvent(Event.DEFEAT_BOSS_PHASE_SEQUENCE, successor);
			}
			else
			{
				bossFinishBossCompletionPredicate = ((Boss)boss).getBossCompletionPredicate();

				// Set before the demo check; in demo mode state then becomes 7, which skips the
				// predicate states.
				state = 4;

				// Fall back to a predicate that is always finished.
				if (bossFinishBossCompletionPredicate == null)
				{
					bossFinishBossCompletionPredicate = new Boss.BossCompletionPredicate()
					{
						@Override
						public boolean isStageFullyFinished()
						{
							return true;
						}

						@Override
						public boolean readyToShowSummaryTable()
						{
							return true;
						}
					};
				}

				// Save the stage completion.
				GBJamGame.saveStageCompletion(gbManager);

				// In demo mode, show the summary right away.
				if (GBJamGame.DEMO_MODE)
				{
					gbManager.sendEvent(Event.SHOW_STAGE_SUMMARY, boss);
					state = 7;
				}
			}
		}

		// The checks are sequential rather than else-if, so with an always-ready predicate one
		// call can move from 2 through 4 and 6 to 7.
		if (state == 4)
		{
			if (bossFinishBossCompletionPredicate.readyToShowSummaryTable())
			{
				state = 6;
				gbManager.sendEvent(Event.SHOW_STAGE_SUMMARY, boss);
			}
		}

		if (state == 6 && bossFinishBossCompletionPredicate.isStageFullyFinished())
		{
			state = 7;
		}

		if (state == 7 && gbManager.isStageSummaryComplete())
		{
			// The linger timer advances by gbManager.deltatime, not by the delta parameter.
			if (lingerTimer.advanceAndCheckTimer(gbManager.deltatime))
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
}

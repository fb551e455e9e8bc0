package com.aa.gbjam5.logic.scenario;

import com.aa.gbjam5.logic.GBManager;
import com.aa.gbjam5.logic.message.Event;
import com.aa.gbjam5.logic.object.BaseThingy;

/**
 * Base of a boss fight step. init spawns the boss and starts the boss sequence (the screen shows
 * the boss dialogue and intro, then sends TRUE_INIT_BOSS_SEQUENCE). Subclasses decide in act when
 * the fight and the stage summary are over.
 */
public abstract class BossBaseScenario extends Scenario
{
	/**
	 * The boss currently fought. Subclasses move it on to the successor of a defeated phase.
	 */
	protected BaseThingy boss;

	public BossBaseScenario(BaseThingy boss)
	{
		this.boss = boss;
	}

	@Override
	public void init(GBManager gbManager)
	{
		// The fights before the boss are over: their hazards die (a shield generator left over
		// would shield the boss). The fight is then the same whether the stage was played
		// through or resumed at the boss checkpoint.
		gbManager.clearHazards(true);
		gbManager.spawnEntity(boss);
		gbManager.sendEvent(Event.INIT_BOSS_SEQUENCE, boss);
	}

	@Override
	public void cleanup(GBManager gbManager)
	{
		// The fight is over: whatever hazard is still registered dies with it.
		gbManager.clearHazards(true);
	}
}

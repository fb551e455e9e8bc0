/*
 * Waits while any WeaponPickup exists, up to the maxWait limit. Once no pickup is found, or that
 * limit is hit, minWait must also elapse before the scenario finishes.
 */
package com.aa.gbjam5.logic.scenario;

import com.aa.gbjam5.logic.GBManager;
import com.aa.gbjam5.logic.object.weapon.WeaponPickup;
import com.aa.tonigdx.logic.Entity;
import com.aa.tonigdx.logic.Timer;

public class WaitForWeaponPickup extends Scenario
{
	private Timer maxWait = new Timer(360, false);
	private Timer minWait = new Timer(5, false);
	private boolean done;

	@Override
	public void init(GBManager gbManager)
	{

	}

	@Override
	public void act(GBManager gbManager, float delta)
	{
		boolean foundPickup = false;
		for (Entity i : gbManager.getEntities())
		{
			WeaponPickup weaponPickup = i instanceof WeaponPickup ? (WeaponPickup)i : null;
			if (weaponPickup != null)
			{
				foundPickup = true;
				break;
			}
		}
		// The short-circuit means maxWait advances only on calls where a pickup is still present.
		// minWait advances only on calls that pass this test.
		if (!foundPickup || maxWait.advanceAndCheckTimer(delta))
		{
			if (minWait.advanceAndCheckTimer(delta))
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

	}
}

/*
 * Moves a smoke decoy toward a settable target and can also drift it sideways. At each tick of a
 * timer it scatters dark particles attributed to the parent boss. Callers set a destination with
 * setTarget and poll targetReached.
 */
package com.aa.gbjam5.logic.object.boss;

import com.aa.gbjam5.logic.GBManager;
import com.aa.gbjam5.logic.Particles;
import com.aa.gbjam5.logic.object.BaseThingy;
import com.aa.tonigdx.logic.Timer;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;

public class SmokeDecoy extends BaseThingy {
	
	private final Vector2 center = new Vector2();
	private final Vector2 delta = new Vector2();
	private final Vector2 target = new Vector2();
	private float lastDistToTargetSquared;
	private Timer tickTimer = new Timer(1f, false);
	private float maxSpeed;
	private float sideStep;
	private SmokeBoss parent;

	public SmokeDecoy(SmokeBoss parent, float speed) {
		super(0, 0);
		this.parent = parent;
		maxSpeed = speed;
		updateFanta("smoke_decoy", 48, 20);
		validTarget = false;
		hideInDramaticView = true;
	}

	@Override
	public boolean isAlive() {
		return true;
	}
	
	@Override
	protected void innerAct(GBManager owner, float deltatime) {
		getCenterReuse(center);
		delta.set(target).sub(center);
		// Measured before moving, so targetReached reflects the distance at the start of the last
		// tick.
		lastDistToTargetSquared = delta.len2();
		addPosition(delta.limit(maxSpeed), deltatime);
		if (sideStep!=0) {
			// Gives the perpendicular to the target direction. At the target, delta is zero and
			// stays zero, so the side step stops.
			delta.rotate90(0).nor();
			addPosition(delta, sideStep * deltatime);
		}
		super.innerAct(owner, deltatime);
		if (tickTimer.advanceAndCheckTimer(deltatime)) {
			tickTimer.reduceTimerOnce();
			// Each tick spawns two particles, each offset up to 8 units on both axes.
			for (int i=0; i<2; i++) Particles.spawnDarkParticle(parent, getCenterReuse(center).add(MathUtils.random(-8f, 8f), MathUtils.random(-8f, 8f)));
		}
	}
	
	public void setSideStep(float stepAmount) {
		sideStep = stepAmount; 
	}

	public boolean targetReached(float distn) {
		return lastDistToTargetSquared < (distn * distn); 
	}
	
	public void setTarget(Vector2 newTarget) {
		target.set(newTarget);
		// Compared against distn squared. For example, targetReached(30) gives 1000 < 900, which
		// is false, so it reads as not reached until the next tick measures the distance.
		lastDistToTargetSquared = 1000f;
	}
}

/*
 * A miniboss that moves by one of five patterns while repeatedly summoning random enemies. The
 * constructor picks the pattern from a number, onSpawn starts it in a state machine, and innerAct
 * runs it every tick. Each tick innerAct also drives two spawn timers, with at most four small and
 * one big summoned thing alive at a time. Dead summons are pruned from the tracking lists, which
 * frees their slots. On death the Alarm ends its pattern and drops a mini health pickup.
 */
package com.aa.gbjam5.logic.object.miniboss;

import com.aa.gbjam5.dal.SoundLibrary;
import com.aa.gbjam5.logic.GBManager;
import com.aa.gbjam5.logic.Particles;
import com.aa.gbjam5.logic.fsm.State;
import com.aa.gbjam5.logic.fsm.StateMachine;
import com.aa.gbjam5.logic.object.BaseThingy;
import com.aa.gbjam5.logic.object.SurfaceWalker;
import com.aa.gbjam5.logic.object.pickup.HealthPickup;
import com.aa.gbjam5.logic.object.shield.BubbleShield;
import com.aa.gbjam5.logic.object.training.SpawnHelper;
import com.aa.gbjam5.logic.scenario.wave.SpawnIt;
import com.aa.tonigdx.dal.audio.SoundManager;
import com.aa.tonigdx.logic.Timer;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;

public class Alarm extends SurfaceWalker
{

	private StateMachine<Alarm> fsm;

	/**
	 * Set by doWhenActuallyHurt and cleared only by DamageAvoidance, so under other patterns it
	 * stays true after the first hit.
	 */
	private boolean gotDamaged;

	/**
	 * Small spawn pool of 28 entries; SEAGULL appears twice, so a uniform index picks it with
	 * chance 2/28 against 1/28 for each other entry.
	 */
	private final SpawnIt.Type[] thingsToSpawn = new SpawnIt.Type[]
	{
			SpawnIt.Type.BIRD,
			SpawnIt.Type.TOUCAN,
			SpawnIt.Type.BUSHMEN,
			SpawnIt.Type.SAWBLADE,
			SpawnIt.Type.SAWBLADE_FOLLOW,
			SpawnIt.Type.MINE_COPTER,
			SpawnIt.Type.DEMON_IMP,
			SpawnIt.Type.HELL_CRAB,
			SpawnIt.Type.DEMON_EYE,
			SpawnIt.Type.WORM_SMALL,
			SpawnIt.Type.SHARK,
			SpawnIt.Type.BUGGER,
			SpawnIt.Type.SMOL,
			SpawnIt.Type.FROG,
			SpawnIt.Type.CLAMSHELL,
			SpawnIt.Type.SEAGULL,
			SpawnIt.Type.NOT_SO_HELL_CRAB,
			SpawnIt.Type.URCHIN,
			SpawnIt.Type.SEAGULL,
			SpawnIt.Type.ELECTROFLY,
			SpawnIt.Type.BIGFLY,
			SpawnIt.Type.GOO_BLOB,
			SpawnIt.Type.FIRE_BLOB,
			SpawnIt.Type.PITCHFORK,
			SpawnIt.Type.UFO,
			SpawnIt.Type.BOMBER_UFO,
			SpawnIt.Type.DRILLHEAD,
			SpawnIt.Type.SPARKPLUG,
	};

	private final SpawnIt.Type[] bigThingsToSpawn = new SpawnIt.Type[]
			{
					SpawnIt.Type.BIG_TOUCAN,
					SpawnIt.Type.WORM_BIG,
					SpawnIt.Type.BIG_BUGGER,
					SpawnIt.Type.DIODE,
					SpawnIt.Type.LARGE_UNKRAUT,
					SpawnIt.Type.SHIELD_GENERATOR,
					SpawnIt.Type.SPIKE_GENERATOR,
					SpawnIt.Type.TRIPLE_DEMON_EYE,
			};

	private final Timer smallSpawnTimer = new Timer(180, true);
	/**
	 * Integer arithmetic gives 180 * 5 / 3 = 900 / 3 = 300, so big spawns come less often than
	 * small ones.
	 */
	private final Timer bigSpawnTimer = new Timer(180 * 5 / 3, true);

	private final Array<BaseThingy> smallSpawnedThings = new Array<>();
	private final Array<BaseThingy> bigSpawnedThings = new Array<>();

	private final int maxSmallSpawnCount = 4;
	private final int maxBigSpawnCount = 1;

	private final State<Alarm> movementPattern;

	public Alarm(final int movementType)
	{
		super(8, 0, false);
		updateFanta("alarm", 16, 4);

		hurtSound = SoundLibrary.ENEMY_HIT;
		dieSound = SoundLibrary.ENEMY_EXPLODE;

		setTeam(2);
		setMaxHealthFull(20);
		setContactDamage(0);
		shield = new BubbleShield(this, 600);

		// Type 1 and any unlisted value both fall to circle movement.
		switch (movementType)
		{
			case 1:
			default:
				this.movementPattern = new CircleMovement();
				break;
			case 2:
				this.movementPattern = new BounceMovement();
				break;
			case 3:
				this.movementPattern = new FigureEightMovement();
				break;
			case 4:
				this.movementPattern = new RandomMovement();
				break;
			case 5:
				this.movementPattern = new DamageAvoidance();
				break;
		}
	}

	@Override
	public void onSpawn(GBManager manager)
	{
		super.onSpawn(manager);
		// The speed is zeroed before the state starts, so BounceMovement's random speed set in
		// startState is not overwritten.
		setSpeed(0, 0);
		this.fsm = new StateMachine<>(this);
		fsm.changeState(manager, movementPattern);
		SoundManager.play(SoundLibrary.ALARM);
	}

	@Override
	protected void innerAct(GBManager manager, float deltatime)
	{
		super.innerAct(manager, deltatime);
		shield.allowRestore(manager);


		fsm.act(manager);


		// This timer advances even when the small cap is full, but it is reduced only when a spawn
		// actually happens.
		if (smallSpawnTimer.advanceAndCheckTimer(deltatime))
		{

			if (this.smallSpawnedThings.size < maxSmallSpawnCount)
			{
				smallSpawnTimer.reduceTimerOnce();

				int randIdx = manager.gRand().random(0, thingsToSpawn.length - 1);
				SpawnIt.Type typeToSpawn = thingsToSpawn[randIdx];

				Vector2 randPos = manager.gRand().randomVector();
				randPos.scl(20);
				int dir = manager.gRand().randomSign();
				// Small things spawn at a random point 20 units from the origin, oriented by the
				// normal of the surface closest to that point.
				BaseThingy spawned = SpawnIt.spawn(manager, typeToSpawn, randPos, closestSurface(manager, randPos).getSurfaceNormal(randPos), dir > 0);
				manager.spawnEntity(spawned);

				// A helper is unwrapped so that the liveness check below tracks the real enemy
				// rather than the wrapper.
				if (spawned instanceof SpawnHelper)
				{
					spawned = ((SpawnHelper) spawned).getThingToSpawn();
				}

				smallSpawnedThings.add(spawned);

			}
		}

		// Unlike the small timer, this one advances only while a big slot is free.
		if (bigSpawnedThings.size < maxBigSpawnCount)
		{

			if (bigSpawnTimer.advanceAndCheckTimer(deltatime))
			{
				bigSpawnTimer.reduceTimerOnce();

				int randIdx = manager.gRand().random(0, bigThingsToSpawn.length - 1);
				SpawnIt.Type typeToSpawn = bigThingsToSpawn[randIdx];

				Vector2 randPos = manager.gRand().randomVector();
				randPos.scl(20);
				int dir = manager.gRand().randomSign();
				// Big things get a zero surface normal instead of a closest-surface lookup.
				BaseThingy spawned = SpawnIt.spawn(manager, typeToSpawn, randPos, Vector2.Zero, dir > 0);
				manager.spawnEntity(spawned);

				if (spawned instanceof SpawnHelper)
				{
					spawned = ((SpawnHelper) spawned).getThingToSpawn();
				}

				bigSpawnedThings.add(spawned);

			}
		}

		// Iterating backwards keeps removeIndex from shifting entries that have not been checked
		// yet.
		for (int i = smallSpawnedThings.size - 1; i >= 0; i--)
		{
			if (!smallSpawnedThings.get(i).isAlive())
			{
				smallSpawnedThings.removeIndex(i);
			}
		}
		for (int i = bigSpawnedThings.size - 1; i >= 0; i--)
		{
			if (!bigSpawnedThings.get(i).isAlive())
			{
				bigSpawnedThings.removeIndex(i);
			}
		}

	}

	@Override
	public void die(GBManager manager)
	{
		super.die(manager);
		Particles.enemyExplode(manager, this);
		// Ending the state runs the current pattern's endState hook.
		fsm.endCurrentState(manager);

		HealthPickup pu = HealthPickup.createMiniHealthPickup(manager, getCenter(), getSpeed(), getDimensionOfBeing());
		manager.spawnEntity(pu);
	}

	@Override
	public void doWhenActuallyHurt(GBManager sim, BaseThingy source, float damage)
	{
		super.doWhenActuallyHurt(sim, source, damage);
		gotDamaged = true;
	}

	/**
	 * Moves to a new random target within 30 units of the origin only after being hit. The target
	 * starts at zero, so the Alarm heads to the origin until the first hit.
	 */
	private static class DamageAvoidance extends TargetFollowMovement
	{
		private final Timer timer = new Timer(10, false);

		@Override
		protected Vector2 getCurrentTarget(GBManager sim, float elapsed)
		{
			return tempTarget;
		}

		@Override
		public State<Alarm> actState(GBManager sim, Alarm alarm)
		{
			if (timer.advanceAndCheckTimer(sim.deltatime))
			{
				// The timer is reduced only when damage is consumed, so a hit taken after the
				// timer is ready retargets on the next tick.
				if (alarm.gotDamaged)
				{
					alarm.gotDamaged = false;
					timer.reduceTimerOnce();
					sim.gRand().randomizeVector(tempTarget).scl(sim.gRand().random(30));
				}

			}
			return super.actState(sim, alarm);
		}
	}

	/**
	 * Picks a new random target within 30 units of the origin whenever its timer fires.
	 */
	private static class RandomMovement extends TargetFollowMovement
	{
		private final Timer timer = new Timer(20, false);

		@Override
		protected Vector2 getCurrentTarget(GBManager sim, float elapsed)
		{
			return tempTarget;
		}

		@Override
		public State<Alarm> actState(GBManager sim, Alarm alarm)
		{
			if (timer.advanceAndCheckTimer(sim.deltatime))
			{
				timer.reduceTimerOnce();
				sim.gRand().randomizeVector(tempTarget).scl(sim.gRand().random(30));
			}
			return super.actState(sim, alarm);
		}
	}

	private static class FigureEightMovement extends TargetFollowMovement
	{
		private final float radius = 20;
		private final float width = radius / 2;

		@Override
		protected Vector2 getCurrentTarget(GBManager sim, float elapsed)
		{
			// Time wraps to a 360 cycle made of two half-loops. For elapsed 0 to 180, (-10,-20) is
			// rotated by -elapsed, so at 90 it gives (-20,10). Above 180, (10,20) is rotated by
			// elapsed % 180. Both halves meet at (10,20) at 180 and at (-10,-20) at 360, so the
			// path has no jumps.
			elapsed %= 2 * 180;
			if (elapsed > 180)
			{
				tempTarget.set(width, radius).rotate(elapsed % 180);
			}
			else
			{
				tempTarget.set(-width, -radius).rotate(-elapsed);
			}
			return tempTarget;
		}
	}

	private static class CircleMovement extends TargetFollowMovement
	{
		private final float radius;

		public CircleMovement()
		{
			super(1);
			this.radius = 20;
		}

		@Override
		protected Vector2 getCurrentTarget(GBManager sim, float elapsed)
		{
			// The target sits 20 units from the origin, rotated by elapsed degrees, so it moves
			// one degree per unit of time.
			return tempTarget.set(radius, 0).rotate(elapsed);
		}

		@Override
		public State<Alarm> actState(GBManager sim, Alarm alarm)
		{
			return super.actState(sim, alarm);
		}
	}

	/**
	 * Base for patterns that steer the Alarm's center toward a target which moves over time,
	 * capping how far the Alarm moves each tick.
	 */
	private abstract static class TargetFollowMovement extends State<Alarm>
	{
		private float elapsed;
		private final float maxFollowSpeed = 1;
		private final Vector2 tempDelta = new Vector2();
		protected final Vector2 tempTarget = new Vector2();
		private final float deltaT;

		public TargetFollowMovement()
		{
			this.deltaT = 1;
		}

		public TargetFollowMovement(float deltaT)
		{
			this.deltaT = deltaT;
		}

		@Override
		public void startState(GBManager sim, Alarm alarm)
		{
			elapsed = 0;
		}

		@Override
		public State<Alarm> actState(GBManager sim, Alarm alarm)
		{
			// deltaT scales how fast the pattern's own clock runs relative to the simulation.
			elapsed += sim.deltatime * deltaT;
			Vector2 target = getCurrentTarget(sim, elapsed);
			// Center minus target, negated, gives the vector from the center to the target.
			alarm.getCenterReuse(tempDelta).sub(target).scl(-1);
			// The step is limited to deltatime * 1. For example, with the center at (0,0), the
			// target at (20,0) and deltatime 1, the Alarm moves only to (1,0).
			alarm.addPosition(tempDelta.limit(sim.deltatime * maxFollowSpeed));
			// Returns null rather than another state on every tick.
			return null;
		}

		@Override
		public void endState(GBManager sim, Alarm alarm)
		{

		}

		protected abstract Vector2 getCurrentTarget(GBManager sim, float elapsed);
	}

	private static class BounceMovement extends State<Alarm>
	{

		@Override
		public void startState(GBManager sim, Alarm alarm)
		{
			// A random velocity is set once. After that, reflectBehaviour handles the motion each
			// tick.
			alarm.setSpeed(sim.gRand().randomVector());
		}

		@Override
		public State<Alarm> actState(GBManager sim, Alarm alarm)
		{
			alarm.reflectBehaviour(sim);
			return null;
		}

		@Override
		public void endState(GBManager sim, Alarm alarm)
		{

		}
	}
}

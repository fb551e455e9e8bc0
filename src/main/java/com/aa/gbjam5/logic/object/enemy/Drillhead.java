/*
 * Drillhead is an enemy driven by a state machine that loops through eight states. It digs up out
 * of a surface (FIRST), then waits until the player comes near or it is angered (WAIT). Next it
 * leaps off along the surface normal (JUMP), turns toward the player (ROTATE) and winds up
 * (CHARGE). It then dashes along its facing (DASH), sits embedded (STUCK) and digs back in
 * (BURROW) before starting over. The states set the shared flags stuck, postBurrowProtection,
 * dashing and angered, and the contact-damage, reflection and explosion overrides read them.
 * onSpawn must run before innerAct, because it creates the fsm that innerAct drives.
 */
package com.aa.gbjam5.logic.object.enemy;

import com.aa.gbjam5.dal.SoundLibrary;
import com.aa.gbjam5.logic.GBManager;
import com.aa.gbjam5.logic.Particles;
import com.aa.gbjam5.logic.fsm.State;
import com.aa.gbjam5.logic.fsm.StateMachine;
import com.aa.gbjam5.logic.fsm.TimedState;
import com.aa.gbjam5.logic.map.MapSurface;
import com.aa.gbjam5.logic.object.BaseThingy;
import com.aa.gbjam5.logic.object.CollisionType;
import com.aa.gbjam5.logic.object.SurfaceWalker;
import com.aa.gbjam5.logic.object.attack.Bullet;
import com.aa.gbjam5.logic.object.training.Visual;
import com.aa.tonigdx.dal.audio.SoundManager;
import com.aa.tonigdx.logic.Entity;
import com.aa.tonigdx.logic.Timer;
import com.aa.tonigdx.logic.particle.SimpleParticle;
import com.aa.tonigdx.maths.Collision;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;

public class Drillhead extends SurfaceWalker{
	/**
	 * WAIT turns angered on when the player's center is closer than this distance to the drill's
	 * center.
	 */
	private final float aggroDist = 21;
	private StateMachine<Drillhead> fsm;
	private boolean angered;
	private boolean stuck = false;
	/**
	 * Set in FIRST and cleared in JUMP; explosionCanHitMeFrom reads it only on its else branch.
	 */
	private boolean postBurrowProtection = false;
	private boolean dashing;

	/**
	 * JUMP draws its launch speed uniformly between the min and max, then sets jumpFriction on
	 * both axes.
	 */
	private final float jumpForceMin = 5;
	private final float jumpForceMax = 7;
	private final float jumpFriction = .88f;
	private final float dashForce = 5;
	/**
	 * DASH uses this margin for two things: passing it to outsideSurface to detect a hit, and
	 * setting the distance the back-off loop must exceed.
	 */
	private final float stuckMargin = 3;
	
	/**
	 * FIRST and BURROW share this timer to pace their particle bursts; DASH declares its own field
	 * of the same name, which shadows this one.
	 */
	private final Timer tickTimer = new Timer(1, false); 
	/**
	 * Scratch vector reused for the particle gravity in diggingParticles.
	 */
	private final Vector2 tempGrav = new Vector2();

	public Drillhead () {
		super(8, 4, false);
		
		updateFanta("drillhead", 32, 12);
		hurtSound = SoundLibrary.ENEMY_HIT;
		dieSound = SoundLibrary.ENEMY_EXPLODE;
		spawnCategory = 2;
		healthBarOffset = -16;
		
		setMaxHealthFull(4);
	}

	@Override
	public void onSpawn (GBManager man) {
		super.onSpawn(man);
		// A new machine per spawn; innerAct calls fsm.act, so fsm must already exist.
		fsm = new StateMachine<>(this);
		fsm.changeState(man, FIRST);
	}

	@Override
	public void calculateSpawnLocation (GBManager man, Vector2 gen) {
		// Spawns directly on the nearest surface at offset 0, so FIRST can sink the drill beneath
		// it.
		closestSurface(man).positionOnSurface(gen, 0);
	}

	private void diggingParticles (GBManager man, Vector2 up, float strength,
		boolean a) {
		Vector2 c = this.getCenter();
		Vector2 grav = tempGrav.set(up);
		// Gravity opposes the spray direction: for up (0,1) it becomes (0,-0.05), so particles arc
		// back down; a adds a second, wider burst.
		grav.scl(-.05f);
		Particles.spawnPlainParticle(man, 1, 2, c, up, 2, .2f, strength, 90, 30,
			grav);
		if (a)
			Particles.spawnPlainParticle(man, 3, 2, c, up, 4, 1, 1, 45, 12, grav);
	}

	@Override
	protected void innerAct (GBManager man, float delta) {
		super.innerAct(man, delta);
		// Reset every frame, so contact damage is 0 exactly while stuck is true and 1 otherwise.
		if (stuck)
			this.setContactDamage(0);
		else
			this.setContactDamage(1);
		fsm.act(man);
	}

	@Override
	public void die (GBManager man) {
		super.die(man);
		Particles.enemyExplode(man, this);
	}

	@Override
	public void interactWith (Entity other, Collision c, GBManager man) {
		super.interactWith(other, c, man);
		this.checkForSolidWalkers(c, other);
	}

	// Unit vector pointing in the direction the drill faces
	private Vector2 lookatVector () {
		// Rotation 0 faces +y; with libGDX counterclockwise rotation, 90 degrees gives (-1,0).
		return new Vector2(0, 1).rotateDeg(this.getRotation());
	}

	@Override
	public void doWhenActuallyHurt (GBManager man, BaseThingy attacker,
		float attackDamage) {
		super.doWhenActuallyHurt(man, attacker, attackDamage);
		this.angered = true;
	}

	@Override
	public CollisionType handleReflection (GBManager man, BaseThingy refl) {
		// dir points from the reflecting object to the drill, so look·dir < 0 means the object is
		// in front of the drill's face.
		Vector2 dir = this.getCenter().sub(refl.getCenter());
		Vector2 look = lookatVector();
		Vector2 refMove = refl.getMovementLastFrame();
		// While dashing, every bullet is reflected whatever its angle.
		if (dashing && refl instanceof Bullet)
			return CollisionType.REFLECTED;

		if (look.dot(dir) < 0) {
			this.angered = true;
			// A hit from the front angers the drill; a bullet is reflected only when it also moves
			// against the look direction, into the drill's face.
			if (look.dot(refMove) < 0 && refl instanceof Bullet) {
				return CollisionType.REFLECTED;
			}
		}
		return super.handleReflection(man, refl);
	}

	@Override
	public boolean explosionCanHitMeFrom (BaseThingy exploder, Vector2 bangPos,
		float range) {
		boolean canHit = super.explosionCanHitMeFrom(exploder, bangPos, range);
		if (!stuck && canHit) {
			// explosions in front of the drill are blocked
			Vector2 dir = exploder.getCenter().sub(this.getCenter());
			// Vector2.angle gives a signed angle of at most 180; under 90 means the exploder lies
			// in the front half-plane, e.g. one straight ahead gives 0 and is blocked.
			if (Math.abs(lookatVector().angle(dir)) < 90) {
				return false;
			}
		} else if (postBurrowProtection) {
			return false;
		}
		return canHit;
	}

	@Override
	public boolean onThingyReflect (BaseThingy refl) {
		SoundManager.play(SoundLibrary.REFLECT_METAL);
		return false;
	}

	/**
	 * Emerges from depth -16 to 0 at 0.1 per unit of deltatime, so the rise takes 160 time units
	 * (-16 + 0.1 × 160 = 0).
	 */
	private final State<Drillhead> FIRST = new State<Drillhead>() {
		float depth;
		final float startDepth = -16;
		final float endDepth = 0;
		final float depthChange = 0.1f;

		@Override
		public void startState (GBManager man, Drillhead a) {
			this.depth = startDepth;
			stuck = true;
			postBurrowProtection = true;

			Vector2 pos = a.getCenter();
			// The center is adjusted by keepPointInside before the closest surface is looked up,
			// so the surface is chosen from the adjusted point.
			a.keepPointInside(man, pos, 10);
			MapSurface closestSurface = closestSurface(man, pos);
			a.setCenter(pos);
			attachToSurface(man, closestSurface, depth);

			setSpeed(Vector2.Zero);
			SoundManager.play(SoundLibrary.DRILLHEAD_DIG);
		}

		@Override
		public State<Drillhead> actState (GBManager man, Drillhead a) {
			if (tickTimer.advanceAndCheckTimer(man.deltatime)) {
				tickTimer.reduceTimerOnce();
				diggingParticles(man, a.getSurfaceNormal(), .75f, true);
			}

			// Once depth passes endDepth it is clamped and the state moves to WAIT without another
			// attachToSurface call.
			depth = depth + man.deltatime * depthChange;
			if (depth > endDepth) {
				depth = endDepth;
				return WAIT;
			} else {
				attachToSurface(man, getAttachedSurface(), depth);
				return null;
			}
		}

		@Override
		public void endState (GBManager man, Drillhead a) {
		}
	};

	private final State<Drillhead> WAIT = new State<Drillhead>() {
		@Override
		public void startState (GBManager man, Drillhead a) {
			// Clearing angered on entry means hits taken while emerging do not trigger an
			// immediate jump.
			angered = false;
		}

		@Override
		public State<Drillhead> actState (GBManager man, Drillhead a) {
			Entity player = man.findPlayer();
			if (player != null) {
				if (player.getCenter().sub(a.getCenter()).len() < aggroDist) {
					angered = true;
				}
			}

			if (angered)
				return JUMP;
			return null;
		}

		@Override
		public void endState (GBManager man, Drillhead a) {
		}
	};

	private final State<Drillhead> JUMP = new State<Drillhead>() {
		// The jump lasts 60 time units, during which friction 0.88 slows the launch speed.
		final Timer jumpTimer = new Timer(60, false);

		@Override
		public void startState (GBManager man, Drillhead a) {
			jumpTimer.resetTimer();
			a.getAnimationSheet().setCurrentAnimation("default");
			stuck = false;
			postBurrowProtection = false;

			SoundManager.play(SoundLibrary.DRILLHEAD_JUMP);
			Vector2 direction = getSurfaceNormal().cpy();
			// Tilts the launch by a random amount between -3 and 3 degrees, so repeated jumps from
			// one spot differ.
			direction.rotateDeg(man.gRand().random(-3, 3));
			setSpeed(direction.scl(man.gRand().random(jumpForceMin, jumpForceMax)));
			setFx(jumpFriction);
			setFy(jumpFriction);
			for (int i = 0; i < 5; i++)
				diggingParticles(man, a.getSurfaceNormal(), 1.5f, true);
		}

		@Override
		public State<Drillhead> actState (GBManager man, Drillhead a) {
			if (jumpTimer.advanceAndCheckTimer(man.deltatime))
				return ROTATE;
			return null;
		}

		@Override
		public void endState (GBManager man, Drillhead a) {
		}
	};

	private final State<Drillhead> ROTATE = new State<Drillhead>() {
		private float rotateSpeed;
		private final float maxRotateSpeed = 8;
		private final float rotateAccel = 0.8f;
		private final float rotateFriction = 0.04f;
		private final Timer maxRotateDuration = new Timer(60, false);

		@Override
		public void startState (GBManager man, Drillhead a) {
			maxRotateDuration.resetTimer();
			a.getAnimationSheet().setCurrentAnimation("aim");

			rotateSpeed = 0;
		}

		@Override
		public State<Drillhead> actState (GBManager man, Drillhead a) {
			Entity player = man.findPlayer();
			if (player != null) {
				Vector2 targetDirection = player.getCenter().sub(a.getCenter());
				// The signed angle between the facing and the player is clamped to ±0.8 and used
				// as angular acceleration, so a player 90 degrees away adds only 0.8 per time
				// unit.
				float angleFromPlayer = lookatVector().angle(targetDirection);
				float clamp = MathUtils.clamp(angleFromPlayer, -1 * rotateAccel,
					rotateAccel);
				rotateSpeed += clamp * man.deltatime;
			}

			// Dividing by 1 + 0.04·delta bleeds off speed: at delta 1, a speed of 8 drops to about
			// 7.69 before the ±8 clamp.
			rotateSpeed *= 1 / (1 + rotateFriction * man.deltatime); // bleed off speed
			rotateSpeed = MathUtils.clamp(rotateSpeed, -maxRotateSpeed,
				maxRotateSpeed);
			rotate(rotateSpeed * man.deltatime);

			// Rotation stops after 60 time units whether or not the drill is aimed at the player.
			if (maxRotateDuration.advanceAndCheckTimer(man.deltatime))
				return CHARGE;
			return null;
		}

		@Override
		public void endState (GBManager man, Drillhead a) {
		}
	};

	/**
	 * TimedState moves to DASH after 30 time units; the effect lives 28, so it vanishes just
	 * before the dash.
	 */
	private final State<Drillhead> CHARGE = new TimedState<Drillhead>(30) {
		@Override
		public void initState (GBManager man, Drillhead a) {
			Visual chargeParticle = new Visual("drillhead", "fancy");

			// The effect spawns 6 units ahead along the facing, with up to 4 units of random
			// jitter on each axis.
			Vector2 spawnPos = a.getCenter().mulAdd(lookatVector(), 6)
				.add(MathUtils.random(-4, 4), MathUtils.random(-4, 4));
			chargeParticle.setCenter(spawnPos);
			chargeParticle.setZDepth(60);
			chargeParticle.setSoulbound(a);
			chargeParticle.setTimeToLive(28);
			chargeParticle.setRotation(MathUtils.random(360f));
			man.spawnEntity(chargeParticle);

			a.getAnimationSheet().setCurrentAnimationFollowupLoop("dash", "dashloop");
			SoundManager.play(SoundLibrary.DRILLHEAD_BLING);
		}

		@Override
		public State<Drillhead> timerOver (GBManager man, Drillhead a) {
			return DASH;
		}

		@Override
		public void endState (GBManager man, Drillhead a) {
		}
	};

	private final State<Drillhead> DASH = new State<Drillhead>() {
		Timer tickTimer = new Timer(1, false);

		@Override
		public void startState (GBManager man, Drillhead a) {
			// dashing stays true until STUCK clears it, so every bullet is reflected for the whole
			// dash.
			dashing = true;
			Vector2 direction = lookatVector();
			setSpeed(direction.scl(dashForce));
			setFx(1);
			setFy(1);
			SoundManager.play(SoundLibrary.DRILLHEAD_DASH);

			Vector2 center = a.getCenter();
			float time = 5f, strength = 3f, life = 2f, angle = 9;
			int amount = 10;
			// Rotating by 120 and then 120 again sends two sprays to the drill's rear sides, at
			// 120 and 240 degrees from the facing; nor undoes the dashForce scaling.
			direction.rotateDeg(120);
			direction.nor();
			SimpleParticle p2 = Particles.spawnPlainParticle(man, 1, 2, center,
				direction, life, strength, time, angle, amount, null);
			p2.setFx(.8f);
			p2.setFy(.8f);
			direction.rotateDeg(120);
			SimpleParticle p3 = Particles.spawnPlainParticle(man, 1, 2, center,
				direction, life, strength, time, angle, amount, null);
			p3.setFx(.8f);
			p3.setFy(.8f);
		}

		@Override
		public State<Drillhead> actState (GBManager man, Drillhead a) {
			MapSurface s = outsideSurface(man, stuckMargin);
			if (tickTimer.advanceAndCheckTimer(man.deltatime)) {
				tickTimer.reduceTimerOnce();
				// Requests a freeze frame each time this state's own timer elapses.
				Particles.freezeFrame(man, a, 10);
			}
			// A non-null surface ends the dash: the drill backs off, then becomes STUCK.
			if (s != null) {
				alignToSurfaceLikeProperly(man, a, s);
				return STUCK;
			}
			return null;
		}

		/**
		 * Moves the Drillhead back against its up vector in small steps until it
		 * is further than the stuck margin from the surface, or the step limit is
		 * reached.
		 * @param man
		 * @param a
		 * @param s
		 */
		public void alignToSurfaceLikeProperly (GBManager man, Drillhead a,
			MapSurface s) {
			Vector2 i = a.upVector();

			// 16 steps of 0.25 cap the back-off at 4 units, even if the margin is never exceeded.
			int maximumStepsAllowed = 16;
			for (int j = 0; j < maximumStepsAllowed; j++) {
				// step backwards, opposite to the up vector
				a.addPosition(i, -1 * .25f);
				if (s.distFromSurface(a) > stuckMargin)
					break;
			}
		}

		@Override
		public void endState (GBManager man, Drillhead a) {
		}
	};

	private final State<Drillhead> STUCK = new TimedState<Drillhead>(120) {
		final Vector2 oldSpeed = new Vector2();

		@Override
		public void initState (GBManager man, Drillhead a) {
			// Saves the dash velocity so it can be restored in timerOver, where BURROW scales it
			// down.
			oldSpeed.set(getSx(), getSy());
			a.setSpeed(0, 0);
			Particles.spawnLandingDust(man, a);
			// Attaches to whichever surface is now closest, after the back-off.
			a.setAttachedSurface(a.closestSurface(man));
			SoundManager.play(SoundLibrary.DRILLHEAD_IMPACT);
			dashing = false;
			stuck = true;
			a.getAnimationSheet().setCurrentAnimation("stuck");
		}

		@Override
		public State<Drillhead> timerOver (GBManager man, Drillhead a) {
			// Restoring the saved velocity means BURROW starts from the dash speed: a length of 5
			// becomes 0.2 after the 0.04 scale.
			a.setSpeed(oldSpeed);
			return BURROW;
		}

		@Override
		public void endState (GBManager man, Drillhead a) {
		}
	};

	private final State<Drillhead> BURROW = new State<Drillhead>() {
		@Override
		public void startState (GBManager man, Drillhead a) {
			stuck = true;
			a.setSpeed(a.getSpeed().scl(0.04f)); // deceler8
			SoundManager.play(SoundLibrary.DRILLHEAD_DIG);
			a.getAnimationSheet().setCurrentAnimation("dig");
		}

		@Override
		public State<Drillhead> actState (GBManager man, Drillhead a) {
			if (tickTimer.advanceAndCheckTimer(man.deltatime)) {
				tickTimer.reduceTimerOnce();
				diggingParticles(man, a.getSurfaceNormal(), 1.2f, false);
			}

			MapSurface closestSurface = closestSurface(man);
			float distFromSurface = closestSurface.distFromSurface(a);
			// Once the drill is more than 22 past the surface, deeper than FIRST's start depth of
			// -16, the cycle restarts and FIRST re-places it.
			if (distFromSurface < -22)
				return FIRST;
			return null;
		}

		@Override
		public void endState (GBManager man, Drillhead a) {
		}
	};
}

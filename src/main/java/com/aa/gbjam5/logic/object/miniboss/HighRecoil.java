/*
 * A mini-boss that spins, drifts away from the nearest map surface and runs its attacks through a
 * state machine. onSpawn builds a PatternJuggler of shooting states, parks the boss off-screen and
 * enters PreSpawnState, then SpawnState, then the shared JUGGLE state that picks patterns. Each
 * frame innerAct runs the FSM, pins four eye Visuals to the center at 90-degree steps and damps
 * bounces. A hard wall hit sets the shared ouch flag, which sends every attack state back to
 * JUGGLE. When health runs out, DeathState plays and finally sets shouldDespawn, which is what
 * isAlive reports.
 */
package com.aa.gbjam5.logic.object.miniboss;

import com.aa.gbjam5.GBJamGame;
import com.aa.gbjam5.dal.SoundLibrary;
import com.aa.gbjam5.dal.data.Difficulty;
import com.aa.gbjam5.logic.AnimatedParticle;
import com.aa.gbjam5.logic.GBManager;
import com.aa.gbjam5.logic.Particles;
import com.aa.gbjam5.logic.fsm.JuggleState;
import com.aa.gbjam5.logic.fsm.State;
import com.aa.gbjam5.logic.fsm.StateMachine;
import com.aa.gbjam5.logic.fsm.TimedState;
import com.aa.gbjam5.logic.map.MapSurface;
import com.aa.gbjam5.logic.message.Event;
import com.aa.gbjam5.logic.object.BaseThingy;
import com.aa.gbjam5.logic.object.attack.Bullet;
import com.aa.gbjam5.logic.object.training.Visual;
import com.aa.gbjam5.logic.object.weapon.module.BurstModule;
import com.aa.gbjam5.logic.object.weapon.module.KnockbackModule;
import com.aa.gbjam5.logic.object.weapon.shooting.SimpleBurst;
import com.aa.gbjam5.logic.object.weapon.shooting.SimpleShooting;
import com.aa.tonigdx.dal.audio.SoundManager;
import com.aa.tonigdx.logic.Timer;
import com.aa.tonigdx.logic.animation.AnimationSheet;
import com.aa.tonigdx.logic.pattern.PatternJuggler;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;

public class HighRecoil extends BaseThingy {

	private Array<Visual> parts = new Array<Visual>();
	private StateMachine<HighRecoil> fsm;
	/**
	 * Speeds at or below this are left as they are after a bounce; only the excess is damped by
	 * bounciness.
	 */
	private final float bounceMin = 1;
	private final float wallAvoidForce = 0.005f;
	private final float hurtPushback = 0.2f;
	private final float hurtSpeedThreshold = 1;
	/**
	 * Set only by DeathState.timerOver, so the entity stays alive through the whole death
	 * animation.
	 */
	private boolean shouldDespawn;
	private float rotateSpeed = 2;
	/**
	 * Guards innerAct so DeathState is entered once, not restarted every frame while health stays
	 * at zero.
	 */
	private boolean deathSequenceInitiated;
	private float bounciness = 0.5f;
	/**
	 * Bounce handling and the ouch flag are ignored until SpawnState ends and sets this.
	 */
	private boolean fullySpawned;
	/**
	 * Built in onSpawn and shared by every attack state as their return target.
	 */
	private State<HighRecoil> JUGGLE;
	private final Vector2 tempPosition = new Vector2();
	private Bullet.BulletType defaultBulletType = Bullet.BulletType.ENEMY_SMALL;
	/**
	 * Raised by a hard wall impact in innerAct and cleared by each attack state on start, so an
	 * impact ends the current pattern early.
	 */
	private boolean ouch;

	public HighRecoil() {
		super(8, 0);
		updateFanta("high_recoil", 16, 1);
		getAnimationSheet().setCurrentAnimation("eye");

		setZDepth(30);

		canShowHealthbar = false;

		hurtSound = SoundLibrary.ENEMY_HIT;
		dieSound = SoundLibrary.ENEMY_EXPLODE;

		setMaxHealthFull(GBJamGame.<Integer> byDifficulty(90, 110, 130));
		setFx(0.96f);
		setFy(0.96f);

		// Four eye parts; index i matches muzzle i in currentShootingDir and eyeAnimation.
		for (int i = 0; i < 4; i++) {
			Visual eye = new Visual("high_recoil", "default");
			eye.setZDepth(29);
			eye.keepNonLoopingAnimationAlive = true;
			eye.setHideInDramaticView(false);
			parts.add(eye);
		}

		// Must be set before onSpawn, because the attack states read it when they build their
		// SimpleShooting.
		defaultBulletType = Bullet.BulletType.ENEMY_SMALL;
		if (GBJamGame.difficultyAtLeast(Difficulty.Insane)) {
			defaultBulletType = Bullet.BulletType.ENEMY_SPIKE;
		}
	}

	@Override
	public void onSpawn(GBManager manager) {
		super.onSpawn(manager);

		// Keeps the boss off the play area until PreSpawnState moves it to the rail spawn
		// location.
		setCenter(-100, -100);

		PatternJuggler<HighRecoil> juggler = new PatternJuggler<HighRecoil>(manager.gRand().random);
		juggler.addPattern(new MachinegunState(), 0, 5, 15);
		juggler.addPattern(new TwinState(), 1, 5, 5);
		// RandomState joins the rotation only on Hard or higher difficulty.
		if (GBJamGame.difficultyAtLeast(Difficulty.Hard)) {
			juggler.addPattern(new RandomState(), 2, 5, 5);
		}

		JUGGLE = new JuggleState<HighRecoil>(GBJamGame.<Integer> byDifficulty(60, 40, 30), juggler);

		fsm = new StateMachine<HighRecoil>(this);
		fsm.changeState(manager, new PreSpawnState());

		// Eyes are separate entities; innerAct repositions them every frame.
		for (Visual eye : parts) {
			manager.spawnEntity(eye);
		}
	}

	@Override
	protected void innerAct(GBManager manager, float deltatime) {
		super.innerAct(manager, deltatime);

		fsm.act(manager);

		rotate(rotateSpeed * deltatime);

		// Pushes the boss along the nearest surface's normal by deltatime * 0.005 per frame.
		MapSurface surf = closestSurface(manager);
		Vector2 normal = surf.getSurfaceNormal(getCenter());
		addSpeed(normal, deltatime * wallAvoidForce);

		for (int i = 0; i < parts.size; i++) {
			Visual eye = parts.get(i);
			eye.setCenter(getX(), getY());
			// Eye i sits at rotation + 90*i - 90, so eye 0 is at -90 and eye 2 at +90 relative to
			// the body.
			eye.setRotation(getRotation() + 90 * i - 90);
		}

		if (fullySpawned) {
			if (reflectBehaviour(manager)) {
				Vector2 speed = getSpeed();
				// A normal speed component above 1 counts as a hard impact: stun animation, dust,
				// drift particles and screen shake.
				if (normal.dot(speed) > 1) {
					ouch = true;
					getAnimationSheet().setCurrentAnimationFollowupLoop("stunned", "stunned_loop");

					Particles.spawnFloorDust(manager, getCenter(), surf, "big");

					// Projects the center onto the surface so the dash particles start on the
					// wall, not at the boss.
					surf.positionOnSurface(getCenterReuse(tempPosition), 0);
					Array<AnimatedParticle> directionDrifts = Particles.dashStartParticle(manager, tempPosition, normal.angleDeg() - 90, false);
					for (AnimatedParticle p : directionDrifts) {
						p.getAnimationSheet().setCurrentAnimation("dark");
					}

					manager.getScreenShake().directionalKnockback(speed, 2);
				}
				float speedLen = speed.len();
				// Example: speed 3 becomes 1 + (3 - 1) * 0.5 = 2; speed 0.8 stays 0.8.
				if (speedLen > bounceMin) {
					speedLen = bounceMin + (speedLen - bounceMin) * bounciness;
					speed.setLength(speedLen);
					setSpeed(speed);
				}
			}
		}

		// Calls super.isAlive because this class's isAlive only reports shouldDespawn.
		if (!deathSequenceInitiated && !super.isAlive()) {
			deathSequenceInitiated = true;
			fsm.changeState(manager, new DeathState());
		}
	}

	@Override
	public boolean isAlive() {
		return !shouldDespawn;
	}

	@Override
	public void die(GBManager manager) {
		super.die(manager);

		// Ends the running state so its endState (for example the recovery animations) runs before
		// the parts are scattered.
		fsm.endCurrentState(manager);

		manager.sendEvent(Event.MINI_BOSS_DEFEAT, this);

		Particles.enemyExplode(manager, this);

		for (int i = 0; i < parts.size; i++) {
			Visual part = parts.get(i);
			// Part i flies off at speed 3 along the up vector turned by 90*i - 90 and disappears
			// after 60 ticks.
			part.setSpeed(upVector().rotateDeg(90 * i - 90), 3);
			part.setTimeToLive(60);
		}

		// The core shares the boss's animation sheet, starts moving at (0, 2) with gy -0.1, and
		// lives 120 ticks.
		Visual core = new Visual(getAnimationSheet());
		core.setCenter(getX(), getY());
		core.setSpeed(0, 2);
		core.setRotation(getRotation());
		core.setGy(-0.1f);
		core.setTimeToLive(120);
		manager.spawnEntity(core);
	}

	@Override
	public void damage(GBManager manager, BaseThingy damager, float baseDamage) {
		super.damage(manager, damager, baseDamage);
		if (baseDamage > 0) {
			// Pushback scales with the damager's speed and the damage; for example damage 2 gives
			// 0.4 times the bullet's velocity.
			addSpeed(damager.getSpeed().scl(hurtPushback * baseDamage));
		}
	}

	private final Vector2 muzzleDir = new Vector2();

	/**
	 * Returns the shared muzzleDir, so each result must be used before the next call. Muzzle i
	 * points at rotation + 90*i; muzzle 0 points along +x.
	 */
	private Vector2 currentShootingDir(int i) {
		return muzzleDir.set(1, 0).rotateDeg(getRotation() + i * 90);
	}

	private String eyeAnimation(int i) {
		// Negative indices give a negative remainder and fall to the default, look_r.
		switch (i % 4) {
		default:
		case 0:
			return "look_r";
		case 1:
			return "look_u";
		case 2:
			return "look_l";
		case 3:
			return "look_d";
		}
	}

	private void setPartAnimations(String animation) {
		for (Visual part : parts) {
			part.getAnimationSheet().setCurrentAnimation(animation, true);
		}
	}

	private void setPartAnimation(String animation, int i) {
		setPartAnimation(animation, i, false);
	}

	private void setPartAnimation(String animation, int i, boolean loop) {
		// Index wraps modulo the part count, so any non-negative muzzle id is valid.
		Visual part = parts.get(i % parts.size);
		part.getAnimationSheet().setCurrentAnimation(animation, loop);
	}

	@Override
	public void startFlashing() {
		super.startFlashing();
		for (Visual part : parts) {
			part.startFlashing();
		}
	}

	/**
	 * Lasts 30 ticks: slides the boss backward along the rail surface at speed 3 with a push of 1
	 * off the surface, then hands over to JUGGLE.
	 */
	private class SpawnState extends TimedState<HighRecoil> {

		Rail rail;

		public SpawnState(Rail rail) {
			super(30);
			this.rail = rail;
		}

		@Override
		public void initState(GBManager manager, HighRecoil entity) {
			Vector2 surfaceDir = rail.railSurface.getSurfaceAlong();
			setSpeed(surfaceDir, -3);
			addSpeed(rail.railSurface.getSurfaceNormal(), 1);
		}

		@Override
		public State<HighRecoil> timerOver(GBManager manager, HighRecoil entity) {
			return JUGGLE;
		}

		@Override
		public void endState(GBManager manager, HighRecoil entity) {
			// Contact damage is switched on only here, so the boss does no contact damage while
			// entering.
			setContactDamage(1);
			fullySpawned = true;
		}
	}

	private class PreSpawnState extends TimedState<HighRecoil> {

		private Rail rail;

		public PreSpawnState() {
			super(10);
		}

		@Override
		public void initState(GBManager manager, HighRecoil entity) {
			// Uses the second rail, so setupRails must return at least two.
			Array<Rail> rails = Rail.setupRails(manager, 20);
			this.rail = rails.get(1);
			this.rail.openAndCloseDoor(manager, 30);

			setCenter(rail.spawnLocation);
		}

		@Override
		public State<HighRecoil> timerOver(GBManager manager, HighRecoil entity) {
			return new SpawnState(rail);
		}

		@Override
		public void endState(GBManager manager, HighRecoil entity) {
		}
	}

	/**
	 * Has no timer: it keeps firing until a hard wall impact sets ouch.
	 */
	private class MachinegunState extends State<HighRecoil> {

		private int muzzleId;
		private final SimpleBurst burst;

		public MachinegunState() {
			super();

			SimpleShooting shooting = new SimpleShooting(5, 2, defaultBulletType);
			burst = new SimpleBurst(15 + 10, 5, shooting);
			burst.addBurstModule(new KnockbackModule(HighRecoil.this, 0.5f));
		}

		@Override
		public void startState(GBManager manager, HighRecoil entity) {
			// Clears any ouch left over from an earlier impact so the pattern does not end on its
			// first frame.
			ouch = false;

			muzzleId = manager.gRand().random(0, 3);

			getAnimationSheet().setCurrentAnimation(eyeAnimation(muzzleId));
			entity.setPartAnimations("default");
			entity.setPartAnimation("attack", muzzleId);
		}

		@Override
		public State<HighRecoil> actState(GBManager manager, HighRecoil entity) {
			// Called every frame; the SimpleBurst decides when shots actually fire, and the muzzle
			// direction follows the current rotation.
			burst.shootBurstFollow(manager, entity, entity.getCenter(), entity.currentShootingDir(muzzleId));

			if (ouch) {
				return JUGGLE;
			}
			return null;
		}

		@Override
		public void endState(GBManager manager, HighRecoil entity) {
			entity.setPartAnimations("recovery");
		}

	}

	private class TwinState extends TimedState<HighRecoil> {

		private int muzzleId;
		private int muzzleId2;
		private final SimpleBurst burst;
		private final SimpleBurst burst2;

		public TwinState() {
			super(360);

			SimpleShooting shooting = new SimpleShooting(5, 2, defaultBulletType);
			burst = new SimpleBurst(15 + 10, 5, shooting);
			burst.addBurstModule(new KnockbackModule(HighRecoil.this, 0.5f));

			burst2 = new SimpleBurst(15 + 10, 5, shooting);
			burst2.addBurstModule(new KnockbackModule(HighRecoil.this, 0.5f));
		}

		@Override
		public void initState(GBManager manager, HighRecoil entity) {
			ouch = false;

			muzzleId = manager.gRand().random(0, 3);
			// An offset of 1 to 3 makes the second muzzle always differ from the first; for
			// example 3 + 2 = 5, and 5 % 4 = 1.
			int offset = manager.gRand().random(1, 3);
			muzzleId2 = (muzzleId + offset) % 4;

			getAnimationSheet().setCurrentAnimation("eye");
			entity.setPartAnimations("default");
			entity.setPartAnimation("attack", muzzleId);
			entity.setPartAnimation("attack", muzzleId2);
		}

		@Override
		public State<HighRecoil> actState(GBManager manager, HighRecoil entity) {
			burst.shootBurstFollow(manager, entity, entity.getCenter(), entity.currentShootingDir(muzzleId));
			burst2.shootBurstFollow(manager, entity, entity.getCenter(), entity.currentShootingDir(muzzleId2));

			if (ouch) {
				return JUGGLE;
			}

			// The super call advances the 360-tick timer; an impact ends the state sooner.
			return super.actState(manager, entity);
		}

		@Override
		public State<HighRecoil> timerOver(GBManager manager, HighRecoil entity) {
			return JUGGLE;
		}

		@Override
		public void endState(GBManager manager, HighRecoil entity) {
			entity.setPartAnimations("recovery");
		}

	}

	private class RandomState extends TimedState<HighRecoil> {

		private int muzzleId;
		private final SimpleBurst burst;

		public RandomState() {
			super(360);

			SimpleShooting shooting = new SimpleShooting(5, 2, defaultBulletType);
			burst = new SimpleBurst(15 + 10, 5, shooting);
			burst.addBurstModule(new KnockbackModule(HighRecoil.this, 0.5f));
			// Each time the burst invokes modify, the central eye and the matching part are
			// switched to the current muzzleId.
			burst.addBurstModule(new BurstModule() {

				@Override
				public void reset(GBManager manager) {

				}

				@Override
				public void modify(GBManager manager, Vector2 position, Vector2 direction, boolean bullet) {
					AnimationSheet animation = getAnimationSheet();
					animation.setCurrentAnimation(eyeAnimation(muzzleId));
					setPartAnimation("attack_once", muzzleId, true);
				}
			});
		}

		@Override
		public void initState(GBManager manager, HighRecoil entity) {
			ouch = false;

			getAnimationSheet().setCurrentAnimation("eye");
			muzzleId = manager.gRand().random(0, 3);

			entity.setPartAnimations("default");
		}

		@Override
		public State<HighRecoil> actState(GBManager manager, HighRecoil entity) {
			// Re-rolled every frame, so each burst shot can leave from a different muzzle.
			muzzleId = manager.gRand().random(0, 3);
			burst.shootBurstFollow(manager, entity, entity.getCenter(), entity.currentShootingDir(muzzleId));

			if (ouch) {
				return JUGGLE;
			}

			return super.actState(manager, entity);
		}

		@Override
		public State<HighRecoil> timerOver(GBManager manager, HighRecoil entity) {
			return JUGGLE;
		}

		@Override
		public void endState(GBManager manager, HighRecoil entity) {
			entity.setPartAnimations("recovery");
		}

	}

	/**
	 * For 120 ticks the boss sways along an axis perpendicular to its up vector with growing
	 * amplitude and rate, while explosions come ever faster.
	 */
	private class DeathState extends TimedState<HighRecoil> {

		private float sinusAmp;
		private float sinusProgress;
		private float sinusRate;
		private float sinusRateGain = 0.1f;
		private float sinusAmpGain = 0.1f;

		private final Vector2 initialPos = new Vector2();
		private final Vector2 sinusDir = new Vector2();
		private Timer explosionTimer = new Timer(16, false);

		public DeathState() {
			super(120);
		}

		@Override
		public void initState(GBManager manager, HighRecoil entity) {
			entity.getCenterReuse(initialPos);
			// rotate90(0) turns the up vector by a quarter turn to get the sway axis.
			sinusDir.set(entity.upVector()).rotate90(0);

			explosionTimer.resetTimer();

			entity.setPartAnimations("recovery");
		}

		@Override
		public State<HighRecoil> actState(GBManager manager, HighRecoil entity) {
			sinusRate += sinusRateGain * manager.deltatime;
			sinusAmp += sinusAmpGain * manager.deltatime;

			sinusProgress += sinusRate * manager.deltatime;
			// Offsets a copy, so initialPos stays the fixed center of the sway.
			entity.setCenter(initialPos.cpy().mulAdd(sinusDir, MathUtils.sin(sinusProgress) * sinusAmp));

			if (explosionTimer.advanceAndCheckTimer(manager.deltatime)) {
				// Each explosion shortens the interval by one tick: 16, then 15, then 14, and so
				// on.
				explosionTimer.setDuration(explosionTimer.getDuration() - 1);
				explosionTimer.reduceTimerOnce();

				Particles.createExplosion(manager, entity.getCenter().add(MathUtils.random(-16, 16), MathUtils.random(-16, 16)), 0, "deadly");

				SoundManager.play(SoundLibrary.ENEMY_EXPLODE);
			}

			return super.actState(manager, entity);
		}

		@Override
		public State<HighRecoil> timerOver(GBManager manager, HighRecoil entity) {
			// isAlive now reports false; returning null leaves the state unchanged.
			shouldDespawn = true;
			return null;
		}

		@Override
		public void endState(GBManager manager, HighRecoil entity) {
		}

	}
}

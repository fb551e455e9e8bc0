/*
 * A miniboss that stays hidden while it digs, then breaks through the floor and drives two turret
 * arms. Each frame innerAct first advances the boss state machine and then calls act on every
 * Turret, which runs its own state machine. The boss changeState does the setup for each phase.
 * Boss and turrets share the playerDelta vector: aimForPlayer writes it, and both
 * adjustTurretRotation and a turret aiming its screwdriver read it. The phases cycle as aiming, a
 * sweeping wall-burst round, a short pause, then a stab round. In the stab round one turret lunges
 * with a drill while the other fires a pattern that depends on health.
 */
package com.aa.gbjam5.logic.object.miniboss;

import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.Timeline;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenCallback;

import com.aa.gbjam5.GBJamGame;
import com.aa.gbjam5.dal.SoundLibrary;
import com.aa.gbjam5.dal.palette.PaletteShader;
import com.aa.gbjam5.logic.GBManager;
import com.aa.gbjam5.logic.Particles;
import com.aa.gbjam5.logic.message.Event;
import com.aa.gbjam5.logic.object.BaseThingy;
import com.aa.gbjam5.logic.object.CollisionType;
import com.aa.gbjam5.logic.object.Player;
import com.aa.gbjam5.logic.object.attack.Bullet;
import com.aa.gbjam5.logic.object.weapon.shooting.SimpleBurst;
import com.aa.gbjam5.logic.object.weapon.shooting.SimpleShooting;
import com.aa.gbjam5.ui.generic.UICallback;
import com.aa.tonigdx.dal.AnimationsLoader;
import com.aa.tonigdx.dal.audio.SoundManager;
import com.aa.tonigdx.logic.Entity;
import com.aa.tonigdx.logic.Timer;
import com.aa.tonigdx.logic.animation.AnimationSheet;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;

public class DrillMiniboss extends BaseThingy {
	/**
	 * Starts as INIT so that the first innerAct call does the one-time placement and intro setup,
	 * then moves to INTRO.
	 */
	private State state = State.INIT;
	/**
	 * Angle in degrees that the two turrets spread away from playerDelta, one on each side. It is
	 * set to 80 on entering AIMING, shrinks during SHOOTING and is held at 90 in PREP_STABBING.
	 */
	private float currentAngleOffset;
	/**
	 * Rotation speed per non-wall pattern, used while stabbing. Keys are burst instances, so each
	 * turret's own patterns get separate entries.
	 */
	private ObjectMap<SimpleBurst, Float> patternSpeedMap = new ObjectMap<>();
	/**
	 * Vector from boss center to player, updated in place by aimForPlayer. It keeps its last value
	 * when no player is found, and it starts out pointing right.
	 */
	private final Vector2 playerDelta = new Vector2(1, 0);
	/**
	 * False until the intro breakthrough. It gates rendering, bullet solidity and reflection.
	 */
	private boolean visible = false;
	/**
	 * Throttles the INTRO digging particles to one batch per elapsed tick instead of one per
	 * frame.
	 */
	private final Timer tickTimer = new Timer(1, false);
	private final Vector2 temp = new Vector2();

	/**
	 * Set by the intro tween callbacks. It is fed to the screen shake every INTRO frame and
	 * cleared on breakthrough.
	 */
	private float screenshakeAmount = 0;
	private float diggingStrength = 0;
	/**
	 * Reset on entering DYING.
	 */
	private final Timer vulnerableTimer;
	/**
	 * Duration of PREP_STABBING, chosen by difficulty.
	 */
	private final Timer preTimer;
	/**
	 * Minimum time spent in AIMING before SHOOTING may start. It is reset each time AIMING is
	 * entered.
	 */
	private final Timer postTimer;
	/**
	 * Always two turrets, built in the constructor. Index 0 is the left hand and starts at
	 * rotation 0; index 1 starts at 180.
	 */
	private final Array<Turret> turrets;

	public DrillMiniboss() {
		super(8, 4);
		updateFanta("screw", 32, 6);
		setZDepth(29);
		canShowHealthbar = false;
		setFixated(true);
		stunAble = false;
		setMaxHealthFull(GBJamGame.byDifficulty(50, 80, 100));
		setSolidForBullets(true);
		hurtSound = SoundLibrary.ENEMY_HIT;
		dieSound = SoundLibrary.BOSS_EXPLODE;
		vulnerableTimer = new Timer(GBJamGame.byDifficulty(9*60, 7*60, 5*60), false);
		preTimer = new Timer(GBJamGame.byDifficulty(60, 45, 30), false);
		postTimer = new Timer(GBJamGame.byDifficulty(60, 45, 30), false);
		turrets = new Array<>();
		// Each turret gets its own burst instances, so magazines and reset state are not shared
		// between the arms.
		for (int i = 0; i < 2; i++) {
			AnimationSheet turretFanta = AnimationsLoader.getInstance().getAnimationSheetInstance("screw_turret");
			// Fired only by the one turret picked for a surprise round in SHOOTING; the other
			// turret draws from wallBursts.
			SimpleBurst unsafeBurst = new SimpleBurst(20, 9, new SimpleShooting(0, 1, Bullet.BulletType.ENEMY_SMALL));
			SimpleBurst unsafeSurprise = new SimpleBurst(20, 9, new SimpleShooting(0, 1, Bullet.BulletType.ENEMY_BOT_ZAP));
			SimpleBurst unsafeMines = new SimpleBurst(20, 9, new SimpleShooting(0, 1, Bullet.BulletType.ENEMY_MINE));
			Array<SimpleBurst> wallBursts = new Array<>();
			wallBursts.add(unsafeBurst);
			wallBursts.add(unsafeMines);
			// The three non-wall patterns are indexed by whatPhase, which picks one per stab round
			// as health drops.
			SimpleBurst pattern1 = new SimpleBurst(1, 19, new SimpleShooting(10, 2, Bullet.BulletType.ENEMY_SMALL));
			pattern1.setMagazines(10, GBJamGame.byDifficulty(20, 10, 5));
			SimpleBurst pattern2 = new SimpleBurst(GBJamGame.byDifficulty(3, 6, 9), 5, new SimpleShooting(5, 1, Bullet.BulletType.ENEMY_SPIKE));
			pattern2.setMagazines(10, 30);
			SimpleBurst pattern3 = new SimpleBurst(GBJamGame.byDifficulty(4, 6, 8), 5, new SimpleShooting(3, 2, Bullet.BulletType.ENEMY_MINE));
			pattern3.setMagazines(10, GBJamGame.byDifficulty(40, 30, 20));

			// Degrees per delta unit that a turret spins while it fires this pattern during STAB.
			patternSpeedMap.put(pattern1, GBJamGame.byDifficulty(1, 2, 2.5f));
			patternSpeedMap.put(pattern2, GBJamGame.byDifficulty(1, 2f, 2.5f));
			patternSpeedMap.put(pattern3, GBJamGame.byDifficulty(1, 1.5f, 2f));

			Array<SimpleBurst> nonWallBursts = new Array<>();
			nonWallBursts.add(pattern1);
			nonWallBursts.add(pattern2);
			nonWallBursts.add(pattern3);

			Turret turret = new Turret(turretFanta, unsafeSurprise, wallBursts, nonWallBursts, i);
			turret.setRotation(i * 180);
			turrets.add(turret);
		}
	}

	@Override
	public boolean isSolidForBullets() {
		// A boss still hidden underground lets bullets pass through.
		return super.isSolidForBullets() && visible;
	}

	@Override
	protected void innerAct(GBManager gbManager, float delta) {
		super.innerAct(gbManager, delta);

		// One-time setup. It places the boss and both turrets at the arena center and schedules
		// the intro timeline, then leaves INIT.
		if (state == State.INIT) {
			setCenter(gbManager.getCenterOfGameArea());
			SoundManager.play(SoundLibrary.DRILLER_SPAWN);
			for (Turret t : turrets) {
				t.setCenter(getX(), getY());
				t.changeState(Turret.State.INTRO);
			}

			TweenCallback aimingCallback = new TweenCallback() {
				@Override
				public void onEvent(int i, BaseTween<?> baseTween) {
					changeState(gbManager, State.AIMING);
					for(Turret turret : turrets)
						turret.enableIdle();
				}
			};

			TweenCallback smallShake = new TweenCallback() {
				@Override
				public void onEvent(int i, BaseTween<?> baseTween) {
					screenshakeAmount = 3;
					diggingStrength = 1;
				}
			};

			TweenCallback bigShake = new TweenCallback() {
				@Override
				public void onEvent(int i, BaseTween<?> baseTween) {
					screenshakeAmount = 5;
					diggingStrength = 3;
				}
			};

			// Breakthrough sets the turrets perpendicular to the angle of the player's center
			// taken as a position vector. For a player at 30° the turrets point to 120° and -60°,
			// and the wall particles fly out along ±30°.
			UICallback breakThrough = new UICallback() {
				@Override
				public void execute() {
					visible = true;
					Entity entity = gbManager.findPlayer();
					float handAngle = 0;
					if (entity != null) {
						handAngle = entity.getCenter().angleDeg();
						turrets.get(0).setRotation(handAngle + 90);
						turrets.get(1).setRotation(handAngle - 90);
					}
					Particles.spawnBurstWallParticles(gbManager, getCenter(), new Vector2(1, 0).rotateDeg(handAngle));
					Particles.spawnBurstWallParticles(gbManager, getCenter(), new Vector2(-1, 0).rotateDeg(handAngle));
					SoundManager.play(gbManager.getLoadedWorldData().wallBreakSound());
					gbManager.getScreenShake().cameraImpulse(-20);
					gbManager.getScreenShake().shakeScreen(7);
					screenshakeAmount = 0;
					diggingStrength = 0;
					for(Turret turret : turrets)
						turret.changeState(Turret.State.INTRO_2);
				}
			};

			// Intro timing: 15 pause, small shake, 45, big shake, 30, breakthrough, 45, then
			// AIMING, for 135 units of the gameplay tween clock in total.
			gbManager.startGameplayTween(Timeline.createSequence()
					.pushPause(15)
					.push(Tween.call(smallShake))
					.pushPause(45)
					.push(Tween.call(bigShake))
					.pushPause(30)
					.push(Tween.call(breakThrough))
					.pushPause(45)
					.push(Tween.call(aimingCallback)));
			changeState(gbManager, State.INTRO);
		}

		switch (state) {
			case INTRO:
				// Light dust and digging particles appear once smallShake sets diggingStrength to
				// 1. The extra heavier burst needs at least 2, which happens only after bigShake
				// sets it to 3.
				if(tickTimer.advanceAndCheckTimer(delta)) {
					tickTimer.reduceTimerOnce();
					if(diggingStrength >= 1) {
						Particles.spawnPlainParticle(gbManager.foreground, 1, 0.5f + 1.5f, getCenter(), Vector2.X, 1, 0.5f, diggingStrength, 360, 14, new Vector2(0, -0.01f));
						temp.set(0, 1).rotateDeg(MathUtils.random(360f));
						Particles.spawnWallDiggingParticle(gbManager.foreground, getCenter(), temp, 8);
					}
					if(diggingStrength >= 2)
						Particles.spawnPlainParticle(gbManager.foreground, 1, diggingStrength + 2, getCenter(), Vector2.X, 4, 0.3f, 0.4f, 360, 30, new Vector2(0, -0.01f));
				}
				gbManager.getScreenShake().maintainScreenShakeLevel(screenshakeAmount);
				break;
			case AIMING:
				checkDeath(gbManager);
				aimForPlayer(gbManager);
				// SHOOTING starts only once postTimer has run out and adjustTurretRotation reports
				// both arms on target. Before that the arms still rotate every frame.
				if(postTimer.advanceAndCheckTimer(delta)) {
					if (adjustTurretRotation(gbManager)) {
						changeState(gbManager, State.SHOOTING);
					}
				} else
					adjustTurretRotation(gbManager);
				break;
			case SHOOTING:
				checkDeath(gbManager);
				// No aimForPlayer here, so the arms close in on the direction saved when AIMING
				// ended. At 0.5 per delta unit the spread falls from 80 to below 2 in about 156
				// units.
				visible = true;
				currentAngleOffset -= (delta * 0.5f);
				adjustTurretRotation(gbManager);
				if(currentAngleOffset < 2f) {
					changeState(gbManager, State.PREP_STABBING);
				}
				break;
			case PREP_STABBING:
				checkDeath(gbManager);
				aimForPlayer(gbManager);
				// Holds the arms perpendicular to the player while preTimer runs down.
				currentAngleOffset = 90;
				adjustTurretRotation(gbManager);
				if (preTimer.advanceAndCheckTimer(delta)) {
					preTimer.resetTimer();
					changeState(gbManager, State.STAB);
				}
				break;
			case STAB:
				checkDeath(gbManager);
				aimForPlayer(gbManager);
				// The round ends only when both turrets are IDLE or SHOOTING. The shooting arm
				// counts as done at once and spins while it fires. The drilling arm is not done
				// until it returns to IDLE after its last attack. Bursts missing from
				// patternSpeedMap spin at 1.
				boolean done = true;
				for (Turret t : turrets) {
					if (!t.isDone()) {
						done = false;
					} else {
						Float r = patternSpeedMap.get(t.getCurrentBurst());
						t.rotate(delta * (r != null ? r : 1));
					}
				}
				if(done)
					changeState(gbManager, State.AIMING);
				break;
			case DYING:
				// Each frame scatters dark particles within ±45° of straight up around the center
				// until the DED tween fires.
				Vector2 direction = new Vector2(0, 1).rotateDeg(MathUtils.random(-45, 45));
				Particles.spawnDarkParticle(gbManager, getCenter().add(direction.x * 5, direction.y * 5));
				Particles.spawnDarkParticle(gbManager, getCenter().add(direction.x * 7, direction.y * 7));
				Particles.spawnDarkParticle(gbManager, getCenter().add(direction.x * -9, direction.y * -9));
				break;
		}

		// Turrets act in every state, including INIT and DYING, after the boss logic has run for
		// the frame.
		for(Turret turret : turrets) {
			turret.act(gbManager, this);
		}
	}

	/**
	 * Uses the base isAlive because this class's own isAlive stays true until DED.
	 */
	private void checkDeath(GBManager gbManager) {
		if(!super.isAlive())
			changeState(gbManager, State.DYING);
	}

	/**
	 * Leaving SHOOTING idles both arms before the setup for the new state runs. The state field is
	 * assigned only at the end, so the checks above still see the old state.
	 */
	private void changeState(GBManager gbManager, State newState) {
		if(state == State.SHOOTING)
			for (Turret t : turrets) {
				t.enableIdle();
			}
		if (newState == State.AIMING) {
			SoundManager.play(SoundLibrary.DRILLER_ROTATE);
			postTimer.resetTimer();
			currentAngleOffset = 80;
			for (Turret t : turrets) {
				t.enableIdle();
			}
		} else if (newState == State.SHOOTING) {
			// One turret, chosen at random, fires the surprise burst; the other picks one of its
			// wall bursts.
			int which = gbManager.gRand().random(turrets.size - 1);
			int index = 0;
			for(Turret turret : turrets) {
				turret.chooseWallBurst(gbManager, index == which);
				turret.enableShooting();
				index ++;
			}
		} else if (newState == State.PREP_STABBING) {
			preTimer.resetTimer();
		} else if (newState == State.STAB) {
			// One turret, chosen at random, stabs with the screwdriver while the other fires the
			// pattern for the current health phase.
			int which = gbManager.gRand().random(turrets.size - 1);
			int index = 0;
			for(Turret turret : turrets) {
				if(index == which) {
					turret.enableScrewdriver();
				} else {
					turret.chooseOtherBurst(gbManager, whatPhase());
					turret.enableShooting();
				}
				index ++;
			}
		} else if (newState == State.DYING) {
			// Idling the turrets also kills any live drills. The boss reports alive for another
			// 120 units until the tween sets DED.
			getAnimationSheet().setCurrentAnimation("vulnerable");
			vulnerableTimer.resetTimer();
			for(Turret turret : turrets) {
				turret.enableIdle();
			}
			gbManager.startGameplayTween(Timeline.createSequence().pushPause(2 * 60).push(Tween.call(new UICallback() {
				@Override
				public void execute() {
					state = State.DED;
				}
			})));
		}

		state = newState;
	}

	/**
	 * Fraction of health lost, scaled to 0–3. For example, 40% lost gives floor(1.2) = 1. Only at
	 * zero health does it reach 3, which chooseOtherBurst clamps to the last pattern.
	 */
	private int whatPhase() {
		return (int) Math.floor((1 - getHealth() / getMaxHealth()) * 3);
	}

	private void aimForPlayer(GBManager gbManager) {
		Entity player = gbManager.findPlayer();
		if(player != null)
			player.getCenterReuse(playerDelta).sub(getCenter());
	}

	/**
	 * The first aiming turret targets playerDelta rotated by -currentAngleOffset, and the next
	 * targets +currentAngleOffset. With a player at 0° and an offset of 80, the arms head for -80°
	 * and 80° at up to 9 degrees per delta unit. Turrets that don't need to aim are skipped and
	 * use no direction. The result is true when the summed angle error, measured before this
	 * frame's turn, is under 18°.
	 */
	private boolean adjustTurretRotation(GBManager gbManager) {
		float result = 0;
		Vector2 directionCopy = playerDelta.cpy().rotateDeg(-currentAngleOffset);
		for(int i = 0; i < turrets.size; ++i) {
			Turret turret = turrets.get(i);
			if(turret.needsToAim()) {
				result += Math.abs(turret.rotateTowards(directionCopy, gbManager.deltatime * 9));
				directionCopy.rotateDeg(currentAngleOffset * 2);
			}
		}
		return result < 18;
	}

	@Override
	public CollisionType handleReflection(GBManager gbManager, BaseThingy sender) {
		// A projectile on the side a turret faces (within 95°) is reflected if it moves toward
		// that turret. Other senders on that side are reflected regardless of movement. A player
		// moving away falls through to the next turret and then to the base handling.
		if(visible) {
			Vector2 senderPosition = sender.getCenter().sub(getCenter());
			Vector2 reverseSpeed = sender.getMovementLastFrame().scl(-1);
			for(int i = 0; i < turrets.size; ++i) {
				Vector2 direction = turrets.get(i).directionalVector();
				if(Math.abs(direction.angle(senderPosition)) < 95) {
					if (Math.abs(direction.angle(reverseSpeed)) < 95) {
						// The sender offset is scaled to just inside the boss radius so the two
						// dust sprays, angled ±70, start at the rim.
						Particles.spawnReflectionDust(gbManager, getCenter().add(senderPosition.setLength(getRadius() - 1)), senderPosition.nor(), -70);
						Particles.spawnReflectionDust(gbManager, getCenter().add(senderPosition.setLength(getRadius() - 1)), senderPosition.nor(), 70);
						return CollisionType.REFLECTED;
					}
					if(!(sender instanceof Player))
						return CollisionType.REFLECTED;
				}
			}
		}
		return super.handleReflection(gbManager, sender);
	}

	@Override
	public boolean explosionCanHitMeFrom(BaseThingy thingy, Vector2 center, float strength) {
		// Explosions centered within 90° of any turret's facing cannot hurt the boss; the turrets
		// act as shields.
		Vector2 senderPosition = center.cpy().sub(getCenter());
		for(int i = 0; i < turrets.size; ++i) {
			Vector2 direction = turrets.get(i).directionalVector();
			if(Math.abs(direction.angle(senderPosition)) < 90)
				return false;
		}
		return super.explosionCanHitMeFrom(thingy, center, strength);
	}

	@Override
	public boolean onThingyReflect(BaseThingy thingy) {
		// Reflecting the player only plays the metal sound and returns false instead of using the
		// base behaviour.
		if(thingy instanceof Player) {
			SoundManager.play(SoundLibrary.REFLECT_METAL);
			return false;
		} else
			return super.onThingyReflect(thingy);
	}

	@Override
	public boolean isAlive() {
		// Stays alive through the DYING animation until the delayed tween sets DED.
		return state != State.DED;
	}

	/**
	 * Besides the base death handling, this broadcasts the miniboss defeat, bursts each turret and
	 * kills any drill still out.
	 */
	@Override
	public void die(GBManager gbManager) {
		super.die(gbManager);
		gbManager.sendEvent(Event.MINI_BOSS_DEFEAT, this);
		for(Turret t : turrets) {
			Particles.spawnDrillTurretDeathParticles(gbManager, t);
			t.cleanup();
		}

		Particles.bossExplode(gbManager, this);
	}

	@Override
	public void render(Batch batch) {
		// Draw order is the screwdriver below the body, then the body, then the turret sprites on
		// top. Nothing is drawn before breakthrough.
		if(visible) {
			if(PaletteShader.shouldRenderHighContrast())
				batch.setColor(GBJamGame.colorMaster.deathSchema.col1);
			for(Turret t : turrets)
				t.drawBelow(batch);

			super.render(batch);

			for(Turret t : turrets)
				t.draw(batch);
		}
	}

	private enum State {
		INIT, INTRO, AIMING, SHOOTING, PREP_STABBING, STAB, DYING, DED
	}

	public static class Turret extends Sprite {
		/**
		 * Shared scratch vector. directionalVector returns it directly, so the next call on any
		 * turret overwrites the result; callers that keep a direction must copy it.
		 */
		private static final Vector2 REFERENCE = new Vector2();
		/**
		 * Fully retracted screwdriver length. Drawing offsets by lengthAdjustment minus this, so
		 * the offset runs from 0 retracted to 22 at the extended length of 6.
		 */
		private final float adjustableLengthMin = -16;
		/**
		 * Lunges per stab round. The last one gets a stuck drill and a ten times slower hit-stun.
		 */
		private final int maxAttacks = 3;

		private enum State {
			IDLE, SHOOTING, START_SCREWDRIVER, AIM_SCREWDRIVER, AIM_LOCKED, ATTACK_EXTEND, ATTACK_HIT_STUN, ATTACK_RETRACT, ATTACK_RECOVER, INTRO, INTRO_2
		}

		private State state;
		private SimpleBurst currentBurst;
		private final AnimationSheet fanta;
		private final AnimationSheet screwDriverFanta;
		private Drill drill;
		private final boolean leftHand;
		private float lengthAdjustment;
		private boolean showScrewDriver;
		private int attacks;
		private final Timer lockOnDuration = new Timer(10, false);
		private final Timer attackDelay = new Timer(15, false);
		private final Timer attackHitStun = new Timer(20, false);
		private final Timer attackRecoverDuration = new Timer(25, false);
		private final SimpleBurst unsafeBurst;
		private final Array<SimpleBurst> wallBursts, otherBursts;

		/**
		 * The first turret is the left hand, which plays the reversed screwdriver animation.
		 */
		private Turret(AnimationSheet fanta, SimpleBurst unsafeBurst, Array<SimpleBurst> wallBursts, Array<SimpleBurst> otherBursts, int index) {
			super(fanta.getCurrentFrame());
			this.fanta = fanta;
			this.unsafeBurst = unsafeBurst;
			this.wallBursts = wallBursts;
			this.otherBursts = otherBursts;
			leftHand = index == 0;
			state = State.IDLE;
			screwDriverFanta = AnimationsLoader.getInstance().getAnimationSheetInstance("bohrmaschine");
		}

		/**
		 * Entry actions only; the per-frame behaviour lives in act. Entering IDLE kills any drill,
		 * so every path that idles the arm also cleans up its drill.
		 */
		private void changeState(State newState) {
			if (newState == State.INTRO) {
				showScrewDriver = true;
				screwDriverFanta.setCurrentAnimation("attack");
				lengthAdjustment = adjustableLengthMin;
			} else if (newState == State.START_SCREWDRIVER) {
				showScrewDriver = true;
				fanta.setCurrentAnimation("default");
				attacks = 0;
				if (leftHand)
					screwDriverFanta.setCurrentAnimation("reverse");
				else
					screwDriverFanta.setCurrentAnimation("default");
				lengthAdjustment = adjustableLengthMin;
			} else if (newState == State.AIM_LOCKED) {
				SoundManager.play(SoundLibrary.DRILLER_ALERT);
				screwDriverFanta.setCurrentAnimation("attack");
			} else if (newState == State.ATTACK_EXTEND) {
				attacks++;
				showScrewDriver = false;
				drill.setAttackAnimation(true);
			} else if (newState == State.ATTACK_HIT_STUN) {
				SoundManager.play(SoundLibrary.DRILLER_IMPACT);
				if(attacks == maxAttacks) {
					SoundManager.play(SoundLibrary.DRILLER_DRILL);
					drill.setStuck(true);
				}
			} else if (newState == State.ATTACK_RETRACT) {
				SoundManager.play(SoundLibrary.DRILLER_RETRACT);
				drill.setAttackAnimation(false);
				drill.setStuck(false);
			} else if (newState == State.AIM_SCREWDRIVER) {
				SoundManager.play(SoundLibrary.DRILLER_ROTATE);
				if (leftHand)
					screwDriverFanta.setCurrentAnimation("reverse");
				else
					screwDriverFanta.setCurrentAnimation("default");
			} else if (newState == State.ATTACK_RECOVER) {
				showScrewDriver = true;
			} else if (newState == State.IDLE) {
				if (drill != null)
					drill.setHealth(-1);
				fanta.setCurrentAnimation("default");
			} else if (newState == State.SHOOTING) {
				showScrewDriver = false;
				fanta.setCurrentAnimation("shooting");
			}
			state = newState;
		}

		private void enableScrewdriver() {
			changeState(State.START_SCREWDRIVER);
		}

		private void enableShooting() {
			changeState(State.SHOOTING);
		}

		private void enableIdle() {
			changeState(State.IDLE);
		}

		/**
		 * STAB ends its round when both turrets report done.
		 */
		private boolean isDone() {
			return state == State.IDLE || state == State.SHOOTING;
		}

		/**
		 * Only these states let the boss turn the arm with adjustTurretRotation; a screwdriver arm
		 * in AIM_SCREWDRIVER also turns itself in act.
		 */
		private boolean needsToAim() {
			return state == State.IDLE || state == State.SHOOTING || state == State.AIM_SCREWDRIVER;
		}

		/**
		 * Draws the screwdriver frame centered on (0,0), pushed along the turret's facing by its
		 * current extension and rotated to match.
		 */
		public void drawBelow(Batch batch) {
			if(showScrewDriver) {
				Vector2 direction = directionalVector();
				float lengthAdditional = lengthAdjustment - adjustableLengthMin;
				TextureRegion drawable = screwDriverFanta.getCurrentFrame();
				float w = drawable.getRegionWidth();
				float h = drawable.getRegionHeight();
				Vector2 position = new Vector2(-w / 2, -h / 2);
				batch.draw(drawable, position.x + direction.x * lengthAdditional, position.y + direction.y * lengthAdditional, w / 2, h / 2, w, h, 1, 1, getRotation());
			}
		}

		private void chooseWallBurst(GBManager gbManager, boolean isSurpriseRound) {
			if(isSurpriseRound) {
				currentBurst = unsafeBurst;
			} else
				currentBurst = gbManager.gRand().randomFromArray(wallBursts);

			currentBurst.reset(gbManager);
		}

		private void chooseOtherBurst(GBManager gbManager, int whichPhase) {
			// Phase index from whatPhase, clamped into range. Health phases 0, 1 and 2 map to the
			// three patterns, and phase 3 at zero health reuses the last one.
			currentBurst = otherBursts.get(MathUtils.clamp(whichPhase, 0, otherBursts.size - 1));
			currentBurst.reset(gbManager);
		}

		public SimpleBurst getCurrentBurst() {
			return currentBurst;
		}

		/**
		 * Returns a fresh vector, so callers may add to it freely.
		 */
		private Vector2 getCenter() {
			return new Vector2(getX() + getWidth() / 2, getY() + getHeight() / 2);
		}

		private void act(GBManager gbManager, DrillMiniboss boss) {
			fanta.act(gbManager.deltatime);
			screwDriverFanta.act(gbManager.deltatime);
			setRegion(fanta.getCurrentFrame());

			switch (state) {
				case INTRO:
					break;
				case INTRO_2:
					// After breakthrough the screwdriver extends from -16 to 6 at 2 per delta
					// unit, which takes 11 units.
					lengthAdjustment += gbManager.deltatime * 2;
					if(lengthAdjustment > 6)
						lengthAdjustment = 6;
					break;
				case IDLE:
					// Idle arms slowly retract the screwdriver back to the minimum.
					lengthAdjustment -= gbManager.deltatime * 0.3f;
					if(lengthAdjustment < adjustableLengthMin)
						lengthAdjustment = adjustableLengthMin;
					break;
				case SHOOTING:
					Vector2 direction = directionalVector();
					Vector2 muzzle = getCenter().add(direction.scl(6));
					currentBurst.shootBurstFollow(gbManager, boss, muzzle, direction);
					break;
				// The screwdriver extends at 0.3 per delta unit, about 73 units from fully
				// retracted, before aiming starts.
				case START_SCREWDRIVER:
					attacks = 0;
					lockOnDuration.resetTimer();
					lengthAdjustment += gbManager.deltatime * 0.3f;
					if(lengthAdjustment > 6) {
						lengthAdjustment = 6;
						changeState(State.AIM_SCREWDRIVER);
					}
					break;
				// The arm turns toward the player at up to 4 degrees per delta unit. It must stay
				// within 15° for the whole lockOnDuration, because any frame off target restarts
				// the lock timer.
				case AIM_SCREWDRIVER: {
					boolean result = false;
					if(Math.abs(rotateTowards(boss.playerDelta, gbManager.deltatime * 4)) < 15)
						result = true;
					if(result) {
						if (lockOnDuration.advanceAndCheckTimer(gbManager.deltatime)) {
							lockOnDuration.resetTimer();
							Particles.spawnStunParticles(gbManager, getCenter().add(directionalVector().scl(16)));
							changeState(State.AIM_LOCKED);
						}
					} else
						lockOnDuration.resetTimer();
				} break;
					case AIM_LOCKED:
					if (attackDelay.advanceAndCheckTimer(gbManager.deltatime)) {
						attackDelay.resetTimer();
						// The drill spawns 16 pixels out along the facing and is launched at speed
						// 3 in the same direction.
						drill = new Drill(boss.getCenter(), getCenter().add(directionalVector().scl(16)));
						drill.launch(directionalVector().scl(3));
						gbManager.spawnEntity(drill);
						gbManager.flushInbox();
						changeState(State.ATTACK_EXTEND);
					}
					break;
				case ATTACK_EXTEND:
					// The lunge ends when the drill stops being deadly or dies.
					if(!drill.deadly || !drill.isAlive())
						changeState(State.ATTACK_HIT_STUN);
					break;
				case ATTACK_HIT_STUN:
					float timerSpeed = 1;
					if(attacks == maxAttacks) {
						timerSpeed = 0.1f;
						gbManager.getScreenShake().maintainScreenShakeLevel(2f);
					}
					if (attackHitStun.advanceAndCheckTimer(gbManager.deltatime * timerSpeed)) {
						attackHitStun.resetTimer();
						changeState(State.ATTACK_RETRACT);
					}
					break;
				case ATTACK_RETRACT:
					drill.setRetractSpeed(boss.getCenter(), 2f);
					// The drill is pulled back toward the boss until it is within 16 pixels or
					// dies. Then it is removed and the arm recovers.
					if(drill.getCenter().sub(boss.getCenter()).len() < 16 || !drill.isAlive()) {
						drill.setHealth(-1);
						changeState(State.ATTACK_RECOVER);
					}
					break;
				case ATTACK_RECOVER:
					if (attackRecoverDuration.advanceAndCheckTimer(gbManager.deltatime)) {
						attackRecoverDuration.resetTimer();
						// Three lunges end the stab round by going IDLE; otherwise the arm re-aims
						// for the next lunge.
						if(attacks >= maxAttacks)
							changeState(State.IDLE);
						else
							changeState(State.AIM_SCREWDRIVER);
					}
					break;
			}

		}

		private Vector2 directionalVector() {
			return REFERENCE.set(1, 0).rotateDeg(getRotation());
		}

		/**
		 * Turns by the signed angle to the target, clamped to ±maxDelta, and returns the unclamped
		 * error from before the turn. For example, facing 0° with a target at 30° and maxDelta 9
		 * turns 9° and returns 30.
		 */
		private float rotateTowards(Vector2 direction, float maxDelta) {
			float result = REFERENCE.set(1, 0).rotateDeg(getRotation()).angle(direction);
			rotate(MathUtils.clamp(result, -maxDelta, maxDelta));
			return result;
		}

		/**
		 * Kills the drill left from the last stab, if any, when the boss dies.
		 */
		private void cleanup() {
			if (drill != null)
				drill.setHealth(-1);
		}
	}

}

/*
 * Drives a sandworm boss whose head moves through a series of attack patterns while 30 body
 * segments are created, linked and placed alongside it. The head records its path in a 600-entry
 * ring buffer of WormHistory records, one entry per 2 time units of movement, and offers index,
 * interpolation and direction lookups into that buffer. Teleports and pauses write zero-speed
 * entries, so interpolation does not blend across jumps. A StateMachine starts in IntroPattern;
 * every pattern then returns the shared JUGGLE state, which picks the next one and, below half
 * health, can insert a pattern that spits Engerling entities. Once the kill is confirmed the
 * machine runs DyingState, ExplodeOneByOne and HeadFlyOff, and shouldDespawn, which isAlive reads,
 * is set only in HeadFlyOff.
 */
package com.aa.gbjam5.logic.object.boss;

import aurelienribon.tweenengine.Timeline;

import com.aa.gbjam5.GBJamGame;
import com.aa.gbjam5.dal.MusicLibrary;
import com.aa.gbjam5.dal.SoundLibrary;
import com.aa.gbjam5.dal.data.ach.Achievement;
import com.aa.gbjam5.logic.AnimatedParticle;
import com.aa.gbjam5.logic.GBManager;
import com.aa.gbjam5.logic.Particles;
import com.aa.gbjam5.logic.fsm.JuggleState;
import com.aa.gbjam5.logic.fsm.State;
import com.aa.gbjam5.logic.fsm.StateMachine;
import com.aa.gbjam5.logic.fsm.TimedState;
import com.aa.gbjam5.logic.map.MapSurface;
import com.aa.gbjam5.logic.object.BaseThingy;
import com.aa.gbjam5.logic.object.SurfaceWalker;
import com.aa.gbjam5.logic.object.attack.Bullet;
import com.aa.gbjam5.logic.object.attack.HeavyDamage;
import com.aa.gbjam5.logic.object.training.Visual;
import com.aa.gbjam5.logic.object.weapon.shooting.Shooting;
import com.aa.gbjam5.logic.object.weapon.shooting.SimpleBurst;
import com.aa.gbjam5.logic.scenario.textbox.DialogueData;
import com.aa.gbjam5.logic.scenario.textbox.SpriteData;
import com.aa.gbjam5.logic.util.DelegateListener;
import com.aa.gbjam5.logic.util.RingBuffer;
import com.aa.tonigdx.dal.AnimationsLoader;
import com.aa.tonigdx.dal.audio.SoundManager;
import com.aa.tonigdx.logic.Entity;
import com.aa.tonigdx.logic.Timer;
import com.aa.tonigdx.logic.animation.AnimationSheet;
import com.aa.tonigdx.logic.pattern.PatternJuggler;
import com.aa.tonigdx.maths.Collision;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;

import java.util.Iterator;

/**
 * Head entity that owns the segment list, the history buffer, the dig effects and the state
 * machine. It can be damaged only while the underground flag is false.
 */
public class WormBoss extends BaseThingy implements WormPart, Boss, HeavyDamage {

	/**
	 * Burrowing chase: emerges from a random wall three times, steers toward the player with a
	 * capped turn rate until it has dug 18 units past a surface, then waits stopDelay before
	 * returning JUGGLE.
	 */
	private class SimpleFollowPattern extends State<WormBoss> {

		/**
		 * Maximum heading change in degrees per time unit; it is applied after scaling by
		 * deltatime.
		 */
		private final float turnRate = .5f;
		private final float moveSpeed = 1.5f;
		private final Vector2 velocity = new Vector2();
		private float directionMoving;
		private final float aimDirection = 0;
		private final Vector2 playerDelta = new Vector2();

		/**
		 * digDelay is the pause after each emergence before moving; stopDelay only advances once
		 * all three dives are done.
		 */
		private final Timer digDelay = new Timer(60, false);
		private final Timer stopDelay = new Timer(60 * 3, false);
		private final int times = 3;
		private int count;
		/**
		 * Each emergence draws a new shoot interval between these bounds.
		 */
		private final float shootyTimerMin = 40;
		private final float shootyTimerMax = 60;
		private final Timer shootyTimer = new Timer(shootyTimerMax, false);

		@Override
		public void startState(GBManager manager, WormBoss object) {
			// The teleport must come first because it chooses and stores lastSurfaceOut, whose
			// normal at the new center gives the starting heading.
			teleportToStartPositionAndTrackHistory(manager);
			directionMoving = lastSurfaceOut.getSurfaceNormal(getCenter()).angleDeg();
			object.addSpecialEffect(manager, getCenter(), true);
			digDelay.resetTimer();
			shootyTimer.setDuration(manager.gRand().random(shootyTimerMin, shootyTimerMax));
			shootyTimer.resetTimer();
			count = 0;
			stopDelay.resetTimer();
			underground = true;
			animateTeethByPlayerProximity = true;
		}

		@Override
		public State<WormBoss> actState(GBManager manager, WormBoss object) {
			if (count >= times){
				if (stopDelay.advanceAndCheckTimer(manager.deltatime)){
					return JUGGLE;
				}
			}else if (digDelay.advanceAndCheckTimer(manager.deltatime)){

				// When the randomized interval elapses, the newest history entry is flagged
				// shooty, so the flag is stored with that point of the path.
				if (shootyTimer.advanceAndCheckTimer(manager.deltatime)){
					shootyTimer.resetTimer();
					history.getHead().shooty = true;
				}

				Entity player = manager.findPlayer();
				if (player != null) {
					player.getCenterReuse(playerDelta).sub(object.getCenterReuse(tempCenter));
					float f = playerDelta.angleDeg() + aimDirection;
					// Wraps the angle difference into [-180, 180] so the worm turns the short way,
					// e.g. target 170 and heading -170 give 340, wrapped to -20, then clamped to
					// -0.5.
					float diff = f - directionMoving;
					if (diff < -180) {
						diff += 360;
					} else if (diff > 180) {
						diff -= 360;
					}
					// With no player the heading is left unchanged and the worm keeps going
					// straight.
					directionMoving += MathUtils.clamp(diff, -turnRate, turnRate) * manager.deltatime;
				}

				velocity.set(moveSpeed, 0).rotateDeg(directionMoving);
				object.addPosition(velocity, manager.deltatime);

				setRotation(directionMoving - 90);

				// Entries written by this pattern are tagged speed 3; TrainWreck uses 4 and the
				// intro 5.
				trackHistory(manager.deltatime, 3);

				Vector2 pos = object.getCenter();
				MapSurface closest = closestSurface(manager);
				if (closest != null) {
					float dist = closest.distFromSurface(pos);
					// A distance below -18 means the center is well past the closest surface on
					// its negative side, which counts as having dug in; storing lastSurfaceIn
					// keeps the next exit off that wall.
					if (dist < -18) {
						lastSurfaceIn = closest;
						count++;
						// Before the third dive the worm re-emerges at once from another wall;
						// after the third, only a discontinuity is written and actState stops
						// moving until stopDelay ends.
						if (count < times){
							teleportToStartPositionAndTrackHistory(manager);
							directionMoving = lastSurfaceOut.getSurfaceNormal(getCenter()).angleDeg();
							object.addSpecialEffect(manager, getCenter(), true);
							digDelay.resetTimer();
							shootyTimer.resetTimer();
						}else{
							forceTrackDiscontinuityInHistory();
						}
					}
				}
				// Edge detection on outsideBounds with a -8 margin: the dig-in burst, screen shake
				// and a knockback of 3 times the velocity fire only on the frame the flag turns
				// true.
				boolean was = underground;
				underground = object.outsideBounds(manager, -8);
				if (underground && !was) {
					object.addSpecialEffect(manager, getCenter(), false);
					manager.getScreenShake().shakeScreen(2f);
					manager.getScreenShake().directionalKnockback(velocity.x * 3, velocity.y * 3);
				}
			}
			return null;
		}

		@Override
		public void endState(GBManager manager, WormBoss object) {

		}
	}

	/**
	 * Same three-dive cycle as the chase but at speed 2 and without aiming: with shootMines false
	 * the worm runs straight along the exit normal, and with true it curves at a constant rate.
	 */
	private class TrainWreckPattern extends State<WormBoss> {

		private final float moveSpeed = 2;
		private final Vector2 velocity = new Vector2();
		private float directionMoving;
		private float fixedTurn;

		private final Timer digDelay = new Timer(60, false);
		private final Timer stopDelay = new Timer(60 * 3, false);
		private final int times = 3;
		private int count;
		private boolean shootMines;
		private float maxTurnRate = 1f;

		public TrainWreckPattern(boolean shootMines) {
			this.shootMines = shootMines;
		}

		@Override
		public void startState(GBManager manager, WormBoss object) {
			teleportToStartPositionAndTrackHistory(manager);
			directionMoving = lastSurfaceOut.getSurfaceNormal(getCenter()).angleDeg();
			object.addSpecialEffect(manager, getCenter(), true);
			digDelay.resetTimer();
			count = 0;
			stopDelay.resetTimer();
			animateTeethByPlayerProximity = true;
			// fixedTurn is ±90, but actState clamps it to maxTurnRate, so the curve is 1 degree
			// per time unit in a direction drawn again at each emergence.
			fixedTurn = manager.gRand().randomSign() * 90;
		}

		@Override
		public State<WormBoss> actState(GBManager manager, WormBoss object) {
			if (count >= times){
				if (stopDelay.advanceAndCheckTimer(manager.deltatime)){
					return JUGGLE;
				}
			}else if (digDelay.advanceAndCheckTimer(manager.deltatime)){

				if (shootMines){
					directionMoving += MathUtils.clamp(fixedTurn, -maxTurnRate, maxTurnRate) * manager.deltatime;
				}
				velocity.set(moveSpeed, 0).rotateDeg(directionMoving);
				object.addPosition(velocity, manager.deltatime);

				setRotation(directionMoving - 90);

				trackHistory(manager.deltatime, 4);

				Vector2 pos = object.getCenter();
				MapSurface closest = closestSurface(manager);
				if (closest != null) {
					float dist = closest.distFromSurface(pos);
					if (dist < -18) {
						lastSurfaceIn = closest;
						count++;
						if (count < times){
							fixedTurn = manager.gRand().randomSign() * 90;
							teleportToStartPositionAndTrackHistory(manager);
							directionMoving = lastSurfaceOut.getSurfaceNormal(getCenter()).angleDeg();
							object.addSpecialEffect(manager, getCenter(), true);
							digDelay.resetTimer();
						}else{
							forceTrackDiscontinuityInHistory();
						}
					}
				}
				boolean was = underground;
				underground = object.outsideBounds(manager, -8);
				if (underground && !was) {
					object.addSpecialEffect(manager, getCenter(), false);
					manager.getScreenShake().shakeScreen(2f);
					manager.getScreenShake().directionalKnockback(velocity.x * 3, velocity.y * 3);
					// mark a history entry shortly behind the head so the segments react when passing it
					WormHistory stopMoving = getHistoryAt((int) getHistoryPosition() - 4);
					// The marked entry carries mine = 1 for a positive curve, -1 for a negative
					// one and 0 when the pattern does not shoot mines, plus shootyMove 2.
					stopMoving.shooty = true;
					stopMoving.mine = shootMines ? fixedTurn > 0 ?  1 : -1 : 0;
					stopMoving.shootyMove = 2;
				}
			}
			return null;
		}

		@Override
		public void endState(GBManager manager, WormBoss object) {

		}
	}

	/**
	 * One sample of the head path. speed 0 marks a break in the path, which interpolateHistoryAt
	 * will not blend across; the other fields are markers set by the patterns.
	 */
	static class WormHistory {

		final Vector2 position = new Vector2();
		boolean shooty;
		int shootyMove;
		int speed;
		int mine;
	}

	/**
	 * Final death step: the head is launched along the closest surface normal at speed 3, with
	 * gravity 0.1 pulling back toward that surface, for 30 time units.
	 */
	private class HeadFlyOff extends TimedState<WormBoss>{

		public HeadFlyOff() {
			super(30);
		}

		@Override
		public void initState(GBManager manager, WormBoss object) {
			// Overrides the .9 factors set in onSpawn for the flight.
			setFx(1);
			setFy(1);

			MapSurface sur = object.closestSurface(manager);
			Vector2 sn = sur.getSurfaceNormal(object.getCenter());

			setSpeed(sn, 3);
			setGravity(sn, -.1f);
			manager.getScreenShake().cameraImpulse(-5);
			manager.getScreenShake().shakeScreen(5);
		}

		@Override
		public State<WormBoss> actState(GBManager manager, WormBoss object) {
			toothKlappern(manager);
			return super.actState(manager, object);
		}

		@Override
		public State<WormBoss> timerOver(GBManager manager, WormBoss object) {
			// Only when the head has left the bounds do two mirrored teeth fly off at ±30 degrees
			// from the normal and live 180 units; setting shouldDespawn makes isAlive and
			// isBossDefeated report the kill.
			if (object.outsideBounds(manager)){
				MapSurface sur = closestSurface(manager);
				Vector2 sn = sur.getSurfaceNormal(object.getCenter());

				for (int i = 0; i < 2; i++) {
					Visual tooth = new Visual("sandworm", "tooth");
					tooth.setCenter(object);
					tooth.setSpeed(sn.cpy().rotateDeg(i == 0 ? -30 : 30), 3);
					tooth.rotate(object.getRotation());
					tooth.setFlipX(i == 1);
					tooth.setRotationSpeed(MathUtils.random(-10, 10));
					tooth.setTimeToLive(60 * 3);
					manager.spawnEntity(tooth);
				}
				manager.getScreenShake().cameraImpulse(-5);
				manager.getScreenShake().shakeScreen(5);
				Particles.enemyExplode(manager.foreground, object);
				SoundManager.play(SoundLibrary.BOSS_EXPLODE);
				object.shouldDespawn = true;
				return null;
			}
			return null;
		}

		@Override
		public void endState(GBManager manager, WormBoss object) {
		}
	}

	/**
	 * Lasts 60 time units: it stops every segment from following, grants at most one achievement,
	 * then hands over to ExplodeOneByOne.
	 */
	private class DyingState extends TimedState<WormBoss>{

		public DyingState() {
			super(60);
		}

		@Override
		public void initState(GBManager manager, WormBoss object) {
			// If every segment still has health, HEAD_HUNTER is granted; otherwise, if the only
			// segments with health left are tail segments, UNION_BUSTER is granted.
			boolean prio = true;
			boolean allValidSurvived = true;
			for (WormSegment segment : segments){
				if (!segment.hasHealth()){
					prio = false;
				}
				if (segment.hasHealth() && !segment.isTail()){
					allValidSurvived = false;
				}
				segment.stopFollowing = true;

			}
			if (prio){
				GBJamGame.unlockAchievement(Achievement.HEAD_HUNTER, true);
			}else if (allValidSurvived){
				GBJamGame.unlockAchievement(Achievement.UNION_BUSTER, true);
			}
		}

		@Override
		public State<WormBoss> actState(GBManager manager, WormBoss object) {
			toothKlappern(manager);
			return super.actState(manager, object);
		}

		@Override
		public State<WormBoss> timerOver(GBManager manager, WormBoss object) {
			return new ExplodeOneByOne();
		}


		@Override
		public void endState(GBManager manager, WormBoss object) {
			manager.getScreenShake().shakeScreen(5f);
		}
	}

	/**
	 * Removes segments from the tail toward the head, one each time the 10-unit timer fires; 30
	 * segments take 300 of the 360 units, and then HeadFlyOff starts.
	 */
	private class ExplodeOneByOne extends TimedState<WormBoss>{

		private Timer explodeTimer = new Timer(10, false);
		private int pointer = 0;

		public ExplodeOneByOne() {
			super(60 * 6);
		}

		@Override
		public void initState(GBManager manager, WormBoss object) {
			// Starts at the last index, which is the tail segment built in the constructor.
			pointer = segments.size-1;
		}

		@Override
		public State<WormBoss> actState(GBManager manager, WormBoss object) {
			toothKlappern(manager);
			if (explodeTimer.advanceAndCheckTimer(manager.deltatime)){
				explodeTimer.reduceTimerOnce();
				// Once the pointer passes index 0, the remaining time only rattles the teeth until
				// the state timer ends.
				if (pointer >= 0){
					WormSegment segment = segments.get(pointer);
					segment.setShouldDespawn(true);
					Particles.enemyExplode(manager, segment);

					Vector2 tmp = new Vector2();
					int amount;
					String animation;
					// The tail breaks into 2 sheet frames and every other segment into 3, each
					// thrown in a random direction with a spin of up to ±30.
					if (pointer == segments.size - 1){
						amount = 2;
						animation = "sandworm_tail_part";
					}else{
						amount = 3;
						animation = "sandworm_middle_part";
					}

					for (int i = 0; i < amount; i++) {
						AnimatedParticle part = Particles.spawnSimpleAnimatedParticle(manager, segment.getCenter(), animation, "default", segment.getRotation());
						part.getAnimationSheet().setFrame(i);
						tmp.setToRandomDirection();
						part.setSpeedWithAngleOffset(tmp, 0);
						part.setRotationSpeed(MathUtils.random(-30, 30));
					}
					manager.getScreenShake().shakeScreen(4f);
					SoundManager.play(SoundLibrary.BOSS_SMALL_EXPLOSION);
					Particles.enemyExplode(manager.foreground, object);
					pointer--;
				}
			}
			return super.actState(manager, object);
		}

		@Override
		public State<WormBoss> timerOver(GBManager manager, WormBoss object) {
			return new HeadFlyOff();
		}

		@Override
		public void endState(GBManager manager, WormBoss object) {

		}
	}

	/**
	 * Opening move, used once from onSpawn: one emergence that starts 10 degrees clockwise of the
	 * exit normal and curves 1.25 degrees per time unit until it digs in.
	 */
	private class IntroPattern extends State<WormBoss> {

		private final float moveSpeed = 2.5f;
		private final Vector2 velocity = new Vector2();
		private float angularSpeed;
		private float directionMoving;
		private boolean justWaiting;

		private final Timer digDelay = new Timer(60, false);
		private final Timer stopDelay = new Timer(60 * 5, false);

		@Override
		public void startState(GBManager manager, WormBoss object) {
			teleportToStartPositionAndTrackHistory(manager);
			directionMoving = lastSurfaceOut.getSurfaceNormal(getCenter()).angleDeg() - 10;
			object.addSpecialEffect(manager, getCenter(), true);
			digDelay.resetTimer();
			angularSpeed = 1.25f;
			stopDelay.resetTimer();
			animateTeethByPlayerProximity = true;
		}

		@Override
		public State<WormBoss> actState(GBManager manager, WormBoss object) {
			// stopDelay counts from startState, not from the dive, so the intro always ends 300
			// units after it starts, even if the worm is still above ground.
			if (stopDelay.advanceAndCheckTimer(manager.deltatime)){
				return JUGGLE;
			}else if (!justWaiting && digDelay.advanceAndCheckTimer(manager.deltatime)){
				directionMoving += angularSpeed * manager.deltatime;

				velocity.set(moveSpeed, 0).rotateDeg(directionMoving);
				object.addPosition(velocity, manager.deltatime);

				setRotation(directionMoving - 90);

				trackHistory(manager.deltatime, 5);

				Vector2 pos = object.getCenter();
				MapSurface closest = closestSurface(manager);
				if (closest != null) {
					float dist = closest.distFromSurface(pos);
					if (dist < -18) {
						lastSurfaceIn = closest;
						forceTrackDiscontinuityInHistory();
						// justWaiting is never cleared, so after its single dive the intro only
						// waits for stopDelay.
						justWaiting = true;
					}
				}
				boolean was = underground;
				underground = object.outsideBounds(manager, -8);
				if (underground && !was) {
					object.addSpecialEffect(manager, getCenter(), false);
					manager.getScreenShake().shakeScreen(2f);
					manager.getScreenShake().directionalKnockback(velocity.x * 3, velocity.y * 3);
				}
			}
			return null;
		}

		@Override
		public void endState(GBManager manager, WormBoss object) {

		}
	}

	/**
	 * Pops up out of a random wall, sways and fires for 240 units, then sinks. The instance built
	 * with spawnWorms spits Engerlings instead of picking from bursts.
	 */
	private class SprayPattern extends State<WormBoss> {

		private final Shooting cactusSpray = new Shooting() {
			@Override
			public void shoot(GBManager manager, SimpleBurst thisBurst, BaseThingy shooter, Vector2 around, Vector2 direction) {
				SoundManager.play(SoundLibrary.ENEMY_SHOOT);
				float ammount = 3;
				float offset = 170 / (ammount-1);
				Vector2 temp = new Vector2();
				// With ammount 3 the offset is 170 / 2 = 85, and d starts at -85, so the bullets
				// leave at -85, 0 and +85 degrees from the aim direction.
				float d = -(170 / 2);
				for (int i = 0; i < ammount; i++) {
					Bullet bullet = Bullet.createBullet(Bullet.BulletType.ENEMY_SINUS, shooter);
					temp.set(direction).scl(1).rotateDeg(d);
					bullet.setSpeed(temp);
					bullet.setSoulbound(shooter);
					bullet.setTeam(shooter.getTeam());
					bullet.setCenter(around);
					manager.spawnEntity(bullet);
					d+= offset;
				}
				teethRecoilTimer.resetTimer();
			}
		};

		private final Shooting mineSpray = new Shooting() {
			@Override
			public void shoot(GBManager manager, SimpleBurst thisBurst, BaseThingy shooter, Vector2 around, Vector2 direction) {
				SoundManager.play(SoundLibrary.ENEMY_SHOOT);
				Vector2 tmp = new Vector2();
				Bullet bullet = Bullet.createBullet(Bullet.BulletType.ENEMY_HYPER_MINE, shooter);
				// One hyper mine per shot, at a random angle within ±90 degrees of the aim.
				tmp.set(direction).scl(1).rotateDeg(manager.gRand().random(-90f, 90f));
				bullet.setSpeed(tmp);
				bullet.setSoulbound(shooter);
				bullet.setTeam(shooter.getTeam());
				bullet.setCenter(around);
				manager.spawnEntity(bullet);
				teethRecoilTimer.resetTimer();
			}
		};

		private final Shooting wormSpray = new Shooting() {
			@Override
			public void shoot(GBManager manager, SimpleBurst thisBurst, BaseThingy shooter, Vector2 around, Vector2 direction) {
				SoundManager.play(SoundLibrary.WORMBOSS_SPIT);
				Vector2 tmp = new Vector2();
				Engerling engerling = new Engerling();
				// engerlings is counted by the low-health check in JUGGLE; the despawn listener
				// removes each one again so the count only covers live ones.
				engerlings.add(engerling);
				engerling.onDespawn.register(new DelegateListener<Entity>() {
					@Override
					public void onEvent(Object caller, Entity entity) {
						engerlings.removeValue((Engerling) entity, true);
					}
				});
				// The offset range is zero, so each Engerling leaves straight along the aim at
				// twice its length.
				tmp.set(direction).scl(2f).rotateDeg(manager.gRand().random(-0f, 0f));
				engerling.setSpeed(tmp);
				engerling.setSoulbound(shooter);
				engerling.setTeam(shooter.getTeam());
				engerling.setCenter(around);
				manager.spawnEntity(engerling);

				Vector2 tmp2 = tmp.cpy();
				tmp2.rotateDeg(45);
				Particles.spawnPlainParticle(manager, 4, 4, around, tmp2, 1, 1, 1, 2, 10, Vector2.Zero);
				tmp2 = tmp.cpy();
				tmp2.rotateDeg(-45);
				Particles.spawnPlainParticle(manager, 4, 4, around, tmp2, 1, 1, 1, 2, 10, Vector2.Zero);

				teethRecoilTimer.resetTimer();
			}
		};

		/**
		 * Depth along the surface normal from the ground point: -24 is buried, 30 is fully out.
		 */
		private final float underGroundDist = -24;
		private final float maxOutDist = 30;
		private float currentDepth;

		/**
		 * Sway amplitude in degrees; the phase advances .02 radians per unit, so a full swing
		 * takes about 2π / .02 ≈ 314 units, longer than the 240-unit attack.
		 */
		private final float maxSway = 55;
		private final float swayFrequency = .02f;
		private float sway;
		private float swayProgress;

		private final Timer attackDelay = new Timer(30, false);
		private final Timer attackDuration = new Timer(60 * 4, false);

		private final Timer emergeDelay = new Timer(60, false);
		private final Timer hideDelay = new Timer(60, false);

		private final Timer attackCooldown = new Timer(2, false);

		private final SimpleBurst cactus = new SimpleBurst(1, 5, cactusSpray);
		private final SimpleBurst minesEverywhere = new SimpleBurst(1, 7, mineSpray);
		private final SimpleBurst engerlingBurst = new SimpleBurst(1, 60, wormSpray);
		/**
		 * Without spawnWorms, each attack picks at random between the cactus spread and the mines.
		 */
		private final SimpleBurst[] bursts = {
				cactus, minesEverywhere
		};

		private SimpleBurst currentBurst;
		private int state = 0;

		private float swayDirection;
		private MapSurface surface;
		private EntranceParticleFX pfx;
		private final Vector2 ground = new Vector2();
		private final boolean spawnWorms;

		private SprayPattern(boolean spawnWorms) {
			this.spawnWorms = spawnWorms;
			// Engerling fire rate is one of 80, 50 or 30 time units, chosen by difficulty.
			engerlingBurst.getFirerate().setDuration(GBJamGame.byDifficulty(80, 50, 30));
		}

		@Override
		public void startState(GBManager manager, WormBoss object) {
			// Depth has to be set before findNewSpot, which places the head at currentDepth.
			currentDepth = underGroundDist;
			findNewSpot(manager);
			object.setRotation(surface.getSurfaceNormal(ground).angleDeg());

			changeState(manager, 5);

			pfx = object.addSpecialEffect(manager, ground, true);
			swayDirection = manager.gRand().randomSign();

			// The flag stays false for the whole pattern, so the head can be hit even while it is
			// buried during the wait.
			underground = false;
			animateTeethByPlayerProximity = false;
			animateTeethByShots = true;
		}

		/**
		 * Picks a wall other than the last entry and exit walls, places the head at currentDepth
		 * there in line with the game-area center, and stores the zero-depth point on the surface
		 * in ground. The wall becomes lastSurfaceOut, and the warning is shown at ground.
		 */
		public void findNewSpot(GBManager manager){
			validSurfaces.clear();
			validSurfaces.addAll(manager.getWorldBounds().getSurfaces());
			validSurfaces.removeValue(lastSurfaceOut, true);
			validSurfaces.removeValue(lastSurfaceIn, true);
			MapSurface random = manager.gRand().randomFromArray(validSurfaces);
			setCenter(random.positionOnSurface(manager.getCenterOfGameArea(), currentDepth));
			random.positionOnSurface(getCenterReuse(ground), 0);
			lastSurfaceOut = random;
			surface = random;
			positionCorrectly();
			positionWarning(random, ground);
		}

		@Override
		public State<WormBoss> actState(GBManager manager, WormBoss object) {
			// Sub-states: 5 waits 30 units, 1 emerges over 60, 2 attacks for 240, 3 hides over 60,
			// and 4 hands back to JUGGLE.
			if (state == 5){
				//wait
				positionCorrectly();

				if (attackDelay.advanceAndCheckTimer(manager.deltatime)){
					changeState(manager, 1);
				}
			}else if (state == 1){
				//emerge
				currentDepth = underGroundDist + (maxOutDist - underGroundDist) / emergeDelay.getDuration() * emergeDelay.getTimeProgress();

				positionCorrectly();

				if (emergeDelay.advanceAndCheckTimer(manager.deltatime)){
					changeState(manager, 2);
					// Dust stops while the worm stands out and starts again while it sinks;
					// inactive entries neither age nor get removed in actSpecialEffects.
					pfx.active = false;
				}
			}else if (state == 2){
				//attack
				sway = (float) (maxSway * Math.sin(swayProgress));
				swayProgress += swayDirection * swayFrequency * manager.deltatime;

				positionCorrectly();

				// Fires along the head's local up vector, (0, 1) rotated by the current rotation.
				Vector2 dir = new Vector2(0, 1).rotateDeg(object.getRotation());
				currentBurst.shootBurstFollow(manager, object, object.getCenter(), dir);

				if (attackDuration.advanceAndCheckTimer(manager.deltatime)){
					changeState(manager, 3);
					pfx.active = true;
				}
			}else if (state == 3){
				//hide
				currentDepth = underGroundDist + (maxOutDist - underGroundDist) / hideDelay.getDuration() * hideDelay.getTimeLeft();

				positionCorrectly();

				if (hideDelay.advanceAndCheckTimer(manager.deltatime)){
					changeState(manager, 4);
					pfx.active = false;
				}
			}
			// This is a separate if, so the frame on which hiding ends already returns JUGGLE.
			if (state == 4){
				return JUGGLE;
			}
			return null;
		}

		/**
		 * Each state resets the timer it will consume; entering 1 also zeroes the sway, and
		 * entering 2 picks the burst for this attack.
		 */
		private void changeState(GBManager manager, int state) {
			if (state == 5){
				attackDelay.resetTimer();
			}else if (state == 1){
				emergeDelay.resetTimer();
				swayProgress = 0;
				sway = 0;
			}else if (state == 2){
				attackCooldown.advanceTimer(999);
				attackDuration.resetTimer();
				if (spawnWorms) {
					currentBurst = engerlingBurst;
				}else{
					currentBurst = bursts[manager.gRand().random(bursts.length - 1)];
				}
			}else if (state == 3){
				hideDelay.resetTimer();
			}
			this.state = state;
		}

		/**
		 * Head position is ground + normal * currentDepth, rotated by sway. For a negative depth
		 * the vector points into the wall, so 180 is added to keep the head's rotation the same as
		 * when it is out.
		 */
		public void positionCorrectly() {
			Vector2 tmp2 = ground.cpy();
			Vector2 tmp = new Vector2(surface.getSurfaceNormal(tmp2));
			tmp.scl(currentDepth).rotateDeg(sway);
			setCenter(tmp2.add(tmp));
			if (currentDepth > 0) {
				setRotation(tmp.angleDeg() - 90);
			}else{
				setRotation(tmp.angleDeg() - 90 + 180);
			}
			calcSpritePos();
		}

		/**
		 * Stacks the segments along the same line, 12 units apart: at depth 30 the first sits at
		 * 18, then 6, -6 and so on. The sway weight s / 5 runs 0.8, 0.6, 0.4, 0.2, 0 and then
		 * turns negative for later segments.
		 */
		private void calcSpritePos() {
			Vector2 nor = surface.getSurfaceNormal(ground);
			Vector2 tmp = new Vector2();
			float d = currentDepth - 12;
			float s = 4;
			for (WormSegment segment : segments) {
				tmp.set(nor).scl(d).rotateDeg(sway * (s / 5));
				segment.setCenter(ground.x + tmp.x, ground.y + tmp.y);
				segment.setRotation(tmp.angleDeg() - 90);
				d -= 12;
				s-=1;
			}
		}

		@Override
		public void endState(GBManager manager, WormBoss object) {
			animateTeethByShots = false;
		}
	}

	/**
	 * Dust emitter at a surface point. duration starts at 600 and ages by deltatime, while toSpawn
	 * starts equal to it and drops by one per emission, so there is about one emission per time
	 * unit while active.
	 */
	static class EntranceParticleFX{
		boolean active = true;
		final Vector2 position = new Vector2();
		MapSurface surface;
		float duration = 60 * 10;
		int toSpawn = (int) duration;
		boolean strong;
	}

	private final Vector2 tempLast = new Vector2();
	private final WormHistory tempHistory = new WormHistory();
	/**
	 * Number of WormSegment entities created and chained in the constructor.
	 */
	private final int wormSegmentCount = 30;
	/**
	 * Ring buffer capacity: 600 entries, i.e. 1200 time units of path at one entry per 2 units.
	 */
	private final int storedHistorySize = 60 * 10;
	/**
	 * Time carried over toward the next 2-unit history step; getHistoryPosition adds it as a
	 * fraction.
	 */
	private float historyAccumulator;
	private RingBuffer<WormHistory> history;
	private MapSurface lastSurfaceIn;
	private MapSurface lastSurfaceOut;
	private final Array<MapSurface> validSurfaces = new Array<MapSurface>();
	private StateMachine<WormBoss> fsm;
	/**
	 * Shared juggle state, built in onSpawn, that every pattern returns to when it finishes.
	 */
	private State<WormBoss> JUGGLE;
	private boolean shouldDespawn;
	private boolean underground;
	private float bitingAnim;
	/**
	 * The default of 70 equals the far end of the bite mapping in innerRender.
	 */
	private float distToPlayer = 70;
	private boolean playerAlive = true;
	private boolean animateTeethByPlayerProximity = false;
	private boolean animateTeethByShots = false;
	/**
	 * Reset by every shot; while it runs, fixedBitingAngle opens the teeth.
	 */
	private final Timer teethRecoilTimer = new Timer(4, false);
	private float fixedBitingAngle = 0;
	private float fixedToothAngle = 0;
	private State<WormBoss> lastChosenPattern;
	private final Array<Engerling> engerlings = new Array<Engerling>();
	private Visual warning;
	/**
	 * Minimum time the dig warning stays visible before innerAct may hide it.
	 */
	private Timer minWarningShowTimer = new Timer(50, false);
	private final Vector2 tempHistoryPos = new Vector2();
	private boolean deathSequenceInitiated;
	private GBManager gbManager;
	private final Array<WormSegment> segments;

	/**
	 * Each segment is linked to the part before it, the first to the head itself. The third
	 * argument is true only for index 29, which is the tail that DyingState and ExplodeOneByOne
	 * test.
	 */
	public WormBoss(){
		super(8, 4);
		updateFanta("sandworm", 16, 1);
		getAnimationSheet().setCurrentAnimation("head");

		tooth = AnimationsLoader.getInstance().getAnimationSheetInstance("sandworm");
		tooth.setCurrentAnimation("tooth");
		setZDepth(24);

		segments = new Array<WormSegment>();
		WormPart last = this;
		for (int i = 0; i < wormSegmentCount; i++) {
			WormSegment segment = new WormSegment(this, last, i == wormSegmentCount-1, i < 2, i%2 == 0);
			segments.add(segment);
			last = segment;
		}
	}

	@Override
	public void onSpawn(GBManager gbManager) {
		this.gbManager = gbManager;
		// Starts far outside the visible area; IntroPattern teleports the head onto a wall right
		// after.
		setCenter(-240, -160);
		setTeam(2);
		// Health is 1.3 times the shared boss maximum.
		setMaxHealthFull(BossMeta.getBossMaxHealth() * 1.3f);
		stunAble = false;
		pushable = false;
		setFx(.9f);
		setFy(.9f);
		setContactDamage(BossMeta.getContactDamage());
		warning = new Visual("sandworm", "warning");
		warning.setSoulbound(this);
		warning.keepNonLoopingAnimationAlive = true;
		warning.setZDepth(52);
		warning.visible = false;
		gbManager.spawnEntity(warning);

		PatternJuggler<WormBoss> juggler = new PatternJuggler<WormBoss>(gbManager.gRand().random);
		// The worm-spawning SprayPattern is not registered here; it is reached only through the
		// low-health check in JUGGLE.
		juggler.addPattern(new SimpleFollowPattern(), 0, 5, 10);
		juggler.addPattern(new TrainWreckPattern(true), 0, 5, 10);
		juggler.addPattern(new TrainWreckPattern(false), 0, 5, 10);
		juggler.addPattern(new SprayPattern(false), 0, 5, 12);

		hurtSound = SoundLibrary.ENEMY_HIT;

		// Filling every slot first means any modulo lookup hits a real entry before tracking has
		// written anything.
		history = new RingBuffer<WormHistory>(storedHistorySize);
		for (int i = 0; i < storedHistorySize; i++) {
			history.push(new WormHistory());
		}
		history.getHead().speed = 0;

		// Segments start on a diagonal, 10 units apart, behind the head's start point.
		for (int i = 0; i < segments.size; i++) {
			Entity segment = segments.get(i);
			float d = i * 10;
			segment.setCenter(getX() - d, getY() - d);
			gbManager.spawnEntity(segments.get(i));
		}

		fsm = new StateMachine<WormBoss>(this);
		// Between patterns the head counts as underground every frame, so it cannot be hit, and
		// discontinuities at start and end keep the path from joining across the pause.
		JUGGLE = new JuggleState<WormBoss>(BossMeta.getTimeBetweenPatterns(), juggler){
			final SprayPattern spawnSmallWormsPattern = new SprayPattern(true);
			@Override
			public void startState(GBManager manager, WormBoss object) {
				super.startState(manager, object);
				forceTrackDiscontinuityInHistory();
			}

			@Override
			public State<WormBoss> actState(GBManager manager, WormBoss object) {
				underground = true;
				return super.actState(manager, object);
			}

			@Override
			public State<WormBoss> timerOver(GBManager manager, WormBoss object) {
				int engLimit = GBJamGame.byDifficulty(0, 1, 2);

				// Example: at 40 of 100 health (0.4) with a limit of 1 and one live Engerling, the
				// worm-spawning spray is chosen unless it was also the last choice, in which case
				// the juggler decides.
				if (getHealth() / getMaxHealth() < .5f && engerlings.size <= engLimit){
					if (lastChosenPattern != spawnSmallWormsPattern){
						lastChosenPattern = spawnSmallWormsPattern;
						return spawnSmallWormsPattern;
					}
				}

				State<WormBoss> pattern = super.timerOver(manager, object);
				lastChosenPattern = pattern;
				return pattern;
			}

			@Override
			public void endState(GBManager manager, WormBoss object) {
				super.endState(manager, object);
				forceTrackDiscontinuityInHistory();
			}
		};
		fsm.changeState(this.gbManager, new IntroPattern());
	}

	/**
	 * Direct lookup of one entry by ring index, using RingBuffer's modulo access.
	 */
	public WormHistory getHistoryAt(int q){
		return history.getModulo(q);
	}

	/**
	 * Example: q = 100.5 reads entries 100 and 101 and returns their midpoint. If both have speed
	 * 0, the position snaps to entry 101 instead, so nothing is drawn across a teleport.
	 */
	public WormHistory interpolateHistoryAt(float q) {
		WormHistory last = history.getModulo((int) q);
		WormHistory next = history.getModulo((int) q + 1);
		// The result is this single shared record, so callers must copy what they need before the
		// next call.
		WormHistory tempHistory = WormBoss.this.tempHistory;

		tempHistory.shooty = last.shooty;
		tempHistory.shootyMove = last.shootyMove;
		tempHistory.speed = last.speed;
		tempHistory.mine = last.mine;

		if (last.speed == 0 && next.speed == 0){
			tempHistory.position.set(next.position);
		}else{
			q %= 1f;
			tempHistory.position.set(last.position).lerp(next.position, q);
		}
		return tempHistory;
	}

	/**
	 * Unnormalized step from entry (int) q to the next one, returned in a shared vector that the
	 * next call overwrites.
	 */
	public Vector2 calcDirectionAtHistory(float q) {
		WormHistory last = history.getModulo((int) q);
		WormHistory next = history.getModulo((int) q + 1);
		tempHistoryPos.set(next.position).sub(last.position);
		return tempHistoryPos;
	}

	public int historySize(){
		return history.getSize();
	}

	/**
	 * Advances the ring and writes the current center with speed 0; mine and shootyMove keep
	 * whatever the reused record held, and historyAccumulator is left unchanged.
	 */
	public void forceTrackDiscontinuityInHistory(){
		WormHistory worm = history.next();
		worm.speed = 0;
		worm.shooty = false;
		getCenterReuse(worm.position);
	}

	// stores one history entry per 2 time units, interpolated between the last and the current position
	public void trackHistory(float deltatime, int speed) {
		// c is the time still missing to the next 2-unit boundary. Example: accumulator 1.5 and
		// deltatime 1 give c = 0.5, the accumulator reaches 2.5 and then 0.5, and alpha = 0.5 / 1
		// puts the entry halfway between the last and the current position.
		float c = 2 - historyAccumulator;
		historyAccumulator += deltatime;
		while (historyAccumulator >= 2) {
			historyAccumulator -= 2;
			float alpha = c / (c + historyAccumulator);
			tempLast.set(getLastX(), getLastY());
			getCenterReuse(tempCenter);
			tempLast.lerp(tempCenter, alpha);

			WormHistory history = this.history.next();
			history.speed = speed;
			history.shooty = false;
			history.position.set(tempLast);
		}
	}

	@Override
	public void innerAct(GBManager gbManager, float deltatime) {
		// Underground heads are not valid targets, mirroring isDamageAble.
		validTarget = !underground;
		actSpecialEffects(gbManager);
		super.innerAct(gbManager, deltatime);

		// The tooth sheet advances with rawDeltatime rather than the scaled deltatime.
		tooth.act(gbManager.rawDeltatime);
		bitingAnim += deltatime * .1f;

		// For 4 units after a shot the teeth open 0.4 per unit, then they close 0.1 per unit,
		// always kept within [-0.5, 1].
		if (teethRecoilTimer.advanceAndCheckTimer(deltatime)){
			fixedBitingAngle -= deltatime * .1f;
		}else{
			fixedBitingAngle += deltatime * .4f;
		}
		fixedBitingAngle = MathUtils.clamp(fixedBitingAngle, -.5f, 1f);

		if (minWarningShowTimer.advanceAndCheckTimer(deltatime)){
			// After the minimum time, the warning is hidden only once the worm is out; while
			// underground it stays visible.
			if (!underground){
				warning.visible = false;
			}
		}

		fsm.act(gbManager);

		// Uses super.isAlive() because this class's isAlive only reports shouldDespawn;
		// deathSequenceInitiated makes sure DyingState is entered once.
		if (!deathSequenceInitiated && !super.isAlive() && BossMeta.confirmBossKill(gbManager, this, MusicLibrary.BOSS_4_OUTRO_MUSIC, true)){
			deathSequenceInitiated = true;
			fsm.changeState(gbManager, new DyingState());
		}

		BaseThingy player = gbManager.findPlayer();
		if (player != null) {
			distToPlayer = player.distTo(this);
		}
		// With no player, distance keeps its last value and the proximity bite is turned off in
		// innerRender.
		playerAlive = player != null;
	}

	@Override
	public void die(GBManager gbManager) {
		super.die(gbManager);
		Particles.bossExplode(gbManager, this);
		// Ends the current state so the running pattern's endState runs on death.
		fsm.endCurrentState(gbManager);
	}

	@Override
	public boolean isAlive() {
		return !shouldDespawn;
	}

	/**
	 * Fractional head index, e.g. pointer 100 with accumulator 1 gives 100.5, the same scale that
	 * interpolateHistoryAt reads.
	 */
	@Override
	public float getHistoryPosition() {
		return history.getPointerIndex() + historyAccumulator / 2;
	}

	/**
	 * Speed tag of the newest entry; it is 0 right after a discontinuity.
	 */
	@Override
	public int getTraversalSpeed() {
		return history.getHead().speed;
	}

	@Override
	public void startBossMusic() {
		BossMeta.changeMusic(MusicLibrary.BOSS_4_INTRO_MUSIC, MusicLibrary.BOSS_4_WORM_MUSIC);
	}

	@Override
	public Timeline approachTween(GBManager gbManager) {
		return Timeline.createSequence().pushPause(60);
	}

	@Override
	public boolean isBossDefeated() {
		return !isAlive();
	}

	@Override
	public BossCompletionPredicate getBossCompletionPredicate() {
		return null;
	}

	@Override
	public DialogueData getDialogueData() {
		DialogueData data = BossMeta.createDialogueData("stage.4.boss");
		data.icon = new SpriteData("wanted4", "default");
		data.sounds = SoundLibrary.WOIM_TALK;
		data.maintainScreenshake = 1;
		return data;
	}

	@Override
	public int getPhaseCount() {
		return 1;
	}

	@Override
	public int getPositionInChain() {
		return 0;
	}

	@Override
	public BaseThingy getSuccessor() {
		return null;
	}

	/**
	 * Projects the point onto the closest surface and starts a strong dust emitter there; in
	 * selects the dig-out sound, otherwise dig-in.
	 */
	private EntranceParticleFX addSpecialEffect(GBManager gbManager, Vector2 at, boolean in) {
		MapSurface closest = closestSurface(gbManager, at);
		tempPos.set(at);
		closest.positionOnSurface(tempPos, 0);
		if (in){
			SoundManager.play(SoundLibrary.WORMBOSS_DIG_OUT);
		}else{
			SoundManager.play(SoundLibrary.WORMBOSS_DIG_IN);
		}
		EntranceParticleFX pfx = new EntranceParticleFX();
		pfx.position.set(tempPos);
		pfx.surface = closest;
		pfx.strong = true;
		entranceParticles.add(pfx);
		return pfx;
	}

	public void teleportToStartPositionAndTrackHistory(GBManager gbManager) {
		forceTrackDiscontinuityInHistory();
		Vector2 v = gbManager.getCenterOfGameArea();

		// The start point is jittered up to 12 units on each axis around the game-area center
		// before it is projected onto a wall.
		v.add(gbManager.gRand().random(-12, 12), gbManager.gRand().random(-12, 12));

		validSurfaces.clear();
		validSurfaces.addAll(gbManager.getWorldBounds().getSurfaces());
		// Excluding both recent walls keeps the worm from coming out where it just went in or out;
		// if this removes every surface, randomFromArray gets an empty array.
		validSurfaces.removeValue(lastSurfaceIn, true);
		validSurfaces.removeValue(lastSurfaceOut, true);
		MapSurface random = gbManager.gRand().randomFromArray(validSurfaces);
		// Offset -15 puts the head on the wall side, the same negative side used by the -18 dig-in
		// test and the -24 buried depth in SprayPattern.
		random.positionOnSurface(v, -15);
		setCenter(v);
		lastSurfaceOut = random;
		setRotation(random.getSurfaceNormal(v).angleDeg());
		// A discontinuity on both sides of the jump keeps the old path and the new start apart.
		forceTrackDiscontinuityInHistory();

		positionWarning(random, v);
	}

	/**
	 * Puts the warning marker 8 units off the surface at the exit point, faces it along the normal
	 * and restarts its minimum display time.
	 */
	public void positionWarning(MapSurface random, Vector2 v) {
		warning.setCenter(v);
		random.positionOnSurface(warning, 8);
		warning.setRotation(random.getSurfaceNormal(v).angleDeg() - 90);
		warning.visible = true;
		minWarningShowTimer.resetTimer();
	}

	private void actSpecialEffects(GBManager gbManager) {
		Iterator<EntranceParticleFX> iterator = entranceParticles.iterator();
		while (iterator.hasNext()) {
			EntranceParticleFX part = iterator.next();
			if (part.active) {
				// Inactive emitters are skipped entirely, so they neither age nor expire until
				// reactivated.
				part.duration -= gbManager.deltatime;
				if (part.toSpawn > part.duration) {
					part.toSpawn--;
					Vector2 nor = part.surface.getSurfaceNormal(part.position);

					// Particles drift back toward the surface at 0.05 times the normal.
					Vector2 wind = tempGrav.set(nor).scl(-.05f);

					float si = part.strong ? 2 : .75f;
					Particles.spawnPlainParticle(gbManager, 1, 2, part.position, nor, 2, .2f, si, 90, 30, wind);
					if (part.strong) {
						Particles.spawnPlainParticle(gbManager, 3, 2, part.position, nor, 4, 1, 2, 45, 12, wind);
						BaseThingy.shakeScreenIfNearPlayer(gbManager, part.position, 5, 15);
					}
				}
				// An emitter is removed once the tail segment comes within 16 units of it or its
				// duration runs out.
				if (segments.get(segments.size - 1).getCenter().sub(part.position).len() < 8 * 2 || part.duration < 0) {
					iterator.remove();
				}
				// When segment 3 passes within 16 units, the emitter drops to the weaker burst
				// without screen shake.
				if (part.strong && segments.get(3).getCenter().sub(part.position).len() < 8 * 2) {
					part.strong = false;
				}
			}
		}
	}

	private final Vector2 tempDirection = new Vector2();
	private final Array<EntranceParticleFX> entranceParticles = new Array<EntranceParticleFX>();
	private final Vector2 tempCenter = new Vector2();
	private final Vector2 tempGrav = new Vector2();
	private final Vector2 tempPos = new Vector2();
	private final AnimationSheet tooth;

	@Override
	public void innerRender(Batch batch) {
		super.innerRender(batch);
		// The offset (0, 5) is rotated with the head, and its swapped components place each tooth
		// 5 units to either side across the head.
		Vector2 tempOffset = tempDirection.set(0, 5).rotateDeg(getRotation());
		Vector2 tempPos = this.tempCenter;
		getCenterReuse(tempPos);
		float bite = (float) Math.sin(bitingAnim);
		if (animateTeethByPlayerProximity && playerAlive){
			// Maps player distance 20..70 onto bite 1..-0.5, e.g. distance 45 gives 0.25; the
			// death rattle applies only when neither the proximity nor the shot mode is on.
			bite = MathUtils.map(20, 70, 1, -.5f, distToPlayer);
		}else if (animateTeethByShots){
			bite = fixedBitingAngle;
		}else if (deathSequenceInitiated){
			bite = fixedToothAngle;
		}
		// The left tooth is mirrored by scale -1 and the two turn in opposite directions: bite 1
		// sets them 60 degrees off the head rotation, bite -0.5 only 15.
		batch.draw(tooth.getCurrentFrame(), tempPos.x + tempOffset.y - 8, tempPos.y - tempOffset.x - 6, 8, 6, 16, 16, -1, 1, getRotation() -30 - bite * 30);
		batch.draw(tooth.getCurrentFrame(), tempPos.x - tempOffset.y - 8, tempPos.y + tempOffset.x - 6, 8, 6, 16, 16, 1, 1, getRotation() + 30 + bite * 30);
	}

	@Override
	public void interactWith(Entity other, Collision direction, GBManager gbManager) {
		super.interactWith(other, direction, gbManager);
		// After the base contact handling, solid walkers touching the head are pushed out of it.
		SurfaceWalker.pushOutSolidWalkers(direction, other);
	}

	@Override
	public boolean isDamageAble() {
		// Being underground overrides the base check, so the head cannot take damage while buried
		// or between patterns.
		return super.isDamageAble() && !underground;
	}

	/**
	 * Rattles the teeth during the death states: the angle grows 0.1 per unit and jumps back to
	 * 0.25 after passing 1.2.
	 */
	public void toothKlappern(GBManager gbManager) {
		fixedToothAngle += gbManager.deltatime * .1f;
		if (fixedToothAngle > 1.2f){
			fixedToothAngle = .25f;
		}
	}
}

/*
 * Drives a boss piston that slides along a rail perpendicular to the map surface it stands on,
 * with its travel held in extend between -31 (fully retracted) and 27 (fully extended). Its top is
 * exposed as a RoboStompSurface that the player can ride, join through collisions, and leave onto
 * the floor or onto a neighbouring stomp. All rail movement ends in alignToExtend, and innerAct
 * also carries the laser gun and the riding surface along each frame. A static chosenOne marks the
 * single stomp that can be damaged or targeted, and every hit on it is forwarded to the DrRobotnik
 * boss. setNeighbors and onSpawn must run before acting, because crushing, hand-off and rail moves
 * read the neighbours and gbManager.
 */
package com.aa.gbjam5.logic.object.boss;

import aurelienribon.tweenengine.Timeline;
import aurelienribon.tweenengine.Tween;

import com.aa.gbjam5.dal.SoundLibrary;
import com.aa.gbjam5.logic.AnimatedParticle;
import com.aa.gbjam5.logic.GBManager;
import com.aa.gbjam5.logic.Particles;
import com.aa.gbjam5.logic.map.MapSurface;
import com.aa.gbjam5.logic.math.Boundary;
import com.aa.gbjam5.logic.object.BaseThingy;
import com.aa.gbjam5.logic.object.CollisionType;
import com.aa.gbjam5.logic.object.Player;
import com.aa.gbjam5.logic.object.SurfaceWalker;
import com.aa.gbjam5.logic.object.attack.BoltAttack;
import com.aa.gbjam5.logic.object.attack.Bullet;
import com.aa.gbjam5.logic.object.training.Visual;
import com.aa.gbjam5.ui.generic.UICallback;
import com.aa.gbjam5.ui.tween.FloatContainer;
import com.aa.tonigdx.dal.audio.SoundManager;
import com.aa.tonigdx.maths.Collision;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;

public class RoboStomp extends SurfaceWalker {

	/**
	 * The one stomp that is targetable and damageable; it can only be swapped out once it has
	 * retracted to -19 or below.
	 */
	private static RoboStomp chosenOne;
	/**
	 * Scratch vectors shared by every instance; each surface call overwrites them, and the result
	 * is copied into the caller's vector.
	 */
	private static final Vector2 DELTA_TEMP = new Vector2();
	private static final Vector2 MY_TEMP1 = new Vector2();
	private static final Vector2 MY_TEMP2 = new Vector2();
	private static final Vector2 TEMP_RESULT = new Vector2();
	private RoboStomp left;
	private RoboStomp right;
	private RoboStomp opposite;
	/**
	 * Counts down once per frame in afterAct and is refilled to pickupFrames whenever extend sits
	 * at -31. A non-dashing player is only picked up while it is positive, so within about two
	 * frames of the stomp leaving full retraction.
	 */
	private int pickStuffUp;

	private boolean electricActive;

	public boolean floorDestroyed;
	public String nameOfFloorIWillDestroy;
	private float targetSpeed;
	private float targetExtend;
	private boolean takeover;

	/**
	 * The stomp's top face as a flat segment of half width 24, centred surfaceOffset units above
	 * the stomp along its up vector.
	 */
	public class RoboStompSurface extends MapSurface {
		float surfaceOffset;
		float surfaceHalfWidth;
		float playerRadius;

		public RoboStompSurface() {
			surfaceOffset = 31;
			surfaceHalfWidth = 24;
			playerRadius = 4;
		}

		public Vector2 getSurfaceAnchor() {
			return getCenter().mulAdd(upVector(), surfaceOffset);
		}

		@Override
		public Vector2 getSurfaceNormal(Vector2 playerPosition) {
			return upVector();
		}

		@Override
		public Vector2 getSurfaceAlong(Vector2 playerPosition) {
			return upVector().cpy().rotate90(0);
		}

		/**
		 * Measured from the stomp's centre, not from the segment.
		 */
		@Override
		public float distFromSurface(Vector2 playerPosition) {
			return getCenter().dst(playerPosition);
		}

		@Override
		public Vector2 positionOnSurface(Vector2 playerPosition, float expectedDistFromSurface) {
			Vector2 surfaceAnchor = getSurfaceAnchor();
			Vector2 delta = DELTA_TEMP.set(playerPosition).sub(surfaceAnchor);
			float alongShit = getSurfaceAlong(playerPosition).dot(delta);
			MY_TEMP1.set(getSurfaceAlong(playerPosition)).scl(alongShit);
			MY_TEMP2.set(getSurfaceNormal(playerPosition)).nor().scl(expectedDistFromSurface);
			playerPosition.set(TEMP_RESULT.set(surfaceAnchor).add(MY_TEMP1).add(MY_TEMP2));
			return playerPosition;
		}

		@Override
		public Vector2 pushOutOfSurface(Vector2 playerPosition, float expectedDistFromSurface) {
			return positionOnSurface(playerPosition, expectedDistFromSurface);
		}

		@Override
		public MapSurface moveAlongSurface(Vector2 playerPosition, float dist, float expectedDistFromSurface) {
			playerPosition.mulAdd(getSurfaceAlong(playerPosition), dist);
			Vector2 surfaceAnchor = getSurfaceAnchor();
			Vector2 delta = DELTA_TEMP.set(playerPosition).sub(surfaceAnchor);
			float alongShit = getSurfaceAlong(playerPosition).dot(delta);
			boolean needsTransfer = false;
			if (alongShit > surfaceHalfWidth - playerRadius - platformShrinkage.value) {
				alongShit = surfaceHalfWidth - playerRadius - platformShrinkage.value;
				needsTransfer = true;
			} else if (alongShit < -(surfaceHalfWidth - playerRadius - platformShrinkage.value)) {
				alongShit = -(surfaceHalfWidth - playerRadius - platformShrinkage.value);
				needsTransfer = true;
			}

			if (needsTransfer) {
				// Fully retracted with an intact floor, the player walks off onto the map surface
				// the stomp stands on.
				if (MathUtils.isEqual(extend.value, -31)) {
					if (!floorDestroyed) {
						return getAttachedSurface();

					}
				}
				if (!MathUtils.isEqual(extend.value, -31) || floorDestroyed) {

					// At the shared -12 height, a rider moving past the positive edge goes to left
					// and one past the negative edge goes to right. This only happens when that
					// neighbour is also at -12 and the rider's step points the same way as the
					// edge it hit.
					if(MathUtils.isEqual(extend.value, -12)) {
						if(!(tempThingyEvilHackPlzDontDoThisAtHome instanceof Player)||!((Player) tempThingyEvilHackPlzDontDoThisAtHome).preciseDashAimMode) {
							boolean leftDir = alongShit > 0;
							// TODO also needs to check if left wouldn't be crushing
							boolean changeOfHeart = dist > 0;
							if (leftDir && changeOfHeart && MathUtils.isEqual(left.extend.value, -12)) {
								return left.mySurface;
							}
							if (!leftDir && !changeOfHeart && MathUtils.isEqual(right.extend.value, -12)) {
								return right.mySurface;
							}
						}
					}

					// No hand-off, so the rider is held at the clamped edge.
					MY_TEMP1.set(getSurfaceAlong(playerPosition)).scl(alongShit);
					MY_TEMP2.set(getSurfaceNormal(playerPosition)).nor().scl(expectedDistFromSurface);
					playerPosition.set(surfaceAnchor).add(MY_TEMP1).add(MY_TEMP2);
				}
			}

			return null;
		}

		@Override
		public void restoreData(Array<MapSurface> data) {

		}

		@Override
		public void adjustForSurfaceMovement(Vector2 workingVector, float movement) {
			// A zero-length move clamps the point to the shrunken width, then positionOnSurface
			// snaps it onto the axis at the given distance.
			moveAlongSurface(workingVector, 0, movement);
			positionOnSurface(workingVector, movement);
		}

		@Override
		public void moveSurface(Vector2 velocity) {
			addPosition(velocity);
		}

		@Override
		public MapSurface copy() {
			return null;
		}

		@Override
		public boolean isInside(Vector2 workingVector, float expectedDistFromSurface) {
			return false;
		}
	}

	/**
	 * Starts fully retracted at the bottom of the rail.
	 */
	private FloatContainer extend = new FloatContainer(-31);

	public void setNeighbors(RoboStomp left, RoboStomp right, RoboStomp opposite) {
		this.left = left;
		this.right = right;
		this.opposite = opposite;
	}

	// TODO cover case when player gets kicked off on death
	private boolean playerCanAttach = true;
	private final int pickupFrames = 2;
	private FloatContainer laserGunOffset = new FloatContainer();
	private Visual laserGun;
	private GBManager gbManager;

	/**
	 * Edges of the stomp's 48 by 64 box in its own frame, used for signed distances in
	 * handleCollisionWith. Only topSide is ever tested against the thing's speed.
	 */
	private final Boundary leftSide = new Boundary(-24, -32, -24, 32);
	private final Boundary rightSide = new Boundary(24, 32, 24, -32);
	private final Boundary topSide = new Boundary(-24, 32, 24, 32);
	/**
	 * Tweened between 0 and 20 by the laser gun sequence; it narrows both the riding width and the
	 * pickup zone.
	 */
	public final FloatContainer platformShrinkage = new FloatContainer();

	private final DrRobotnik robotnik;

	private final RoboStompSurface mySurface;

	public RoboStomp(DrRobotnik robotnik) {
		super(2056, 0, false);
		this.robotnik = robotnik;
		updateFanta("robostomp", 48, 64, -16, -8);
		getAnimationSheet().setCurrentAnimation("empty");
		hurtSound = SoundLibrary.ENEMY_HIT;
		setMaxHealthFull(9999);
		canShowHealthbar = false;
		canShowDamageNumbers = true;
		damageNumberOffset = -getRadius() * 0.75f;
		setZDepth(-5);
		importantForDramaticView = false;
		laserGun = new Visual("robostomp_lasergun");
		laserGun.setHideInDramaticView(false);
		mySurface = new RoboStompSurface();

		setTeam(2);
	}

	public static RoboStomp getChosenOne() {
		return chosenOne;
	}

	public void startScriptedMovement(float target, float speed) {
		takeover = true;
		targetExtend = target;
		targetSpeed = speed;
	}

	public static void forceClearChosenOne() {
		if (chosenOne != null) {
			chosenOne.getAnimationSheet().setCurrentAnimation("empty");
		}
		chosenOne = null;
	}

	public static void clearChosenOne() {
		if (chosenOne != null && chosenOne.extend.value <= -19) {
			chosenOne.getAnimationSheet().setCurrentAnimation("empty");
			chosenOne = null;
		}
	}

	public static void makeChosenOne(RoboStomp newTarget) {
		if(chosenOne == null || chosenOne.extend.value <= -19) {
			if (chosenOne != null) {
				chosenOne.getAnimationSheet().setCurrentAnimation("empty");
			}
			chosenOne = newTarget;
			if (chosenOne != null) {
				chosenOne.getAnimationSheet().setCurrentAnimation("default");
			}
		}
	}

	public static void chooseOne(GBManager gbManager, Array<RoboStomp> stomps) {
		makeChosenOne(gbManager.gRand().randomFromArray(stomps));
	}

	public void doWhenActuallyHurt(GBManager gbManager, BaseThingy damageDealer, float amount) {
		// While the boss is inactive, hits are ignored entirely. Otherwise they are applied here
		// and also dealt to the boss.
		if (!robotnik.isActive()) {
			return;
		}
		super.doWhenActuallyHurt(gbManager, damageDealer, amount);
		robotnik.damage(gbManager, damageDealer, amount);
	}

	@Override
	public boolean isDamageAble() {
		// Only the chosen stomp, and only while extended past -12.
		return this == chosenOne && extend.value > -12;
	}

	@Override
	public boolean isSolidForBullets() {
		return super.isSolidForBullets() && isDamageAble();
	}

	@Override
	public void onSpawn(GBManager gbManager) {
		super.onSpawn(gbManager);
		this.gbManager = gbManager;
		// Snaps onto the nearest map surface if it was not already attached, then takes its place
		// at the current extension.
		if (!isOnSurface()) {
			attachToSurface(gbManager, closestSurface(gbManager));
		}
		getAttachedSurface().positionOnSurface(this, extend.value);
	}

	@Override
	protected void innerAct(GBManager gbManager, float deltatime) {
		super.innerAct(gbManager, deltatime);
		// Scripted movement started by startScriptedMovement runs until moveToStablePosition
		// reports arrival.
		if (takeover) {
			if (moveToStablePosition(targetExtend, targetSpeed, deltatime)) {
				takeover = false;
			}
		}
		validTarget = chosenOne == this;

		Player player = gbManager.findPlayer();
		if (player != null) {
			// Hazards only reach a player riding this stomp's own top.
			if (player.getAttachedSurface() == mySurface) {
				if (isCrushing()) {
					// This runs every frame while crushing, so the 100 damage repeats each frame.
					player.damage(gbManager, this, 100);
				}
				if (electricDeadly) {
					player.damage(gbManager, this, 1);
				}
			}
		}

		if(MathUtils.isEqual(extend.value,-31)) {
			pickStuffUp = pickupFrames;
		}
		alignToExtend();
		laserGun.setCenter(getCenter());
		laserGun.addPosition(upVector(), laserGunOffset.value);
		// Raising the gun raises the riding surface with it, from 31 up to 67 when the offset
		// reaches 36.
		mySurface.surfaceOffset = 31+laserGunOffset.value;
	}

	@Override
	public void afterAct(GBManager gbManager, float deltatime) {
		super.afterAct(gbManager, deltatime);
		pickStuffUp--;
	}

	/**
	 * Spawns the gun and locks out new riders while the stomp moves to -12 at speed 0.5. The gun
	 * rises to offset 36 over the second half of countDown, while the platform shrinks to 20 over
	 * the whole countDown.
	 */
	public void showLaserGun(GBManager gbManager, float countDown){
		laserGun.setCenter(getCenter());
		laserGun.setRotation(getRotation());
		laserGun.setZDepth(-06);
		gbManager.spawnEntity(laserGun);
		gbManager.flushInbox();
		playerCanAttach = false;
		startScriptedMovement(-12, 0.5f);
		Timeline timeline = Timeline.createSequence();
		float half = countDown/2;
		gbManager.startGameplayTween(timeline.pushPause(half).push(Tween.to(laserGunOffset, 0, half).target(36)));
		getAnimationSheet().setCurrentAnimation("lasergun", true);

		gbManager.startGameplayTween(Tween.to(platformShrinkage, 0, countDown).target(20));
	}

	public void chargeLaserGun(){
		laserGun.getAnimationSheet().setCurrentAnimation("charging");
	}

	public void fireLaserGun(){
		laserGun.getAnimationSheet().setCurrentAnimation("firing");
	}

	public void stopLaserGun(){
		laserGun.getAnimationSheet().setCurrentAnimation("default");
	}

	public void hideLaserGun(GBManager gbManager, float countdown){
		getAnimationSheet().setCurrentAnimation("detransform", true);
		laserGun.getAnimationSheet().setCurrentAnimation("default");
		playerCanAttach = true;
		// Tweens shrinkage and gun offset back to 0 in parallel, then removes the gun. The offset
		// takes countdown - 15 but never less than 10: 60 gives 45, while 20 gives 10.
		gbManager.startGameplayTween(Timeline.createSequence()
				.beginParallel()
				.push(Tween.to(platformShrinkage, 0, countdown).target(0))
				.push(Tween.to(laserGunOffset, 0, Math.max(10, countdown - 15)).target(0))
				.end()
				.push(Tween.call(new UICallback() {
					@Override
					public void execute() {
						gbManager.killEntity(laserGun, true);
					}
				})));
	}

	protected void alignToExtend() {
		getAttachedSurface().positionOnSurface(this, extend.value);
	}

	/**
	 * Advances by moveDir times the manager's own deltatime and clamps to [-31, 27].
	 */
	public void moveAlongRail(GBManager gbManager, float moveDir) {
		if(MathUtils.isEqual(extend.value,-31)) {
			pickStuffUp = pickupFrames;
		}

		float oldValue = extend.value;
		extend.value = MathUtils.clamp(oldValue + moveDir * gbManager.deltatime, -31, 27);
		// Dark dust bursts from both corners only on the frame the stomp first reaches full
		// extension.
		if(oldValue<27 && extend.value>=27) {
			Array<AnimatedParticle> fleckenParticle = Particles.dashStartParticle(gbManager, getCornerOfStomp(1), getRotation()-90, false);
			for(AnimatedParticle particle:fleckenParticle){
				particle.getAnimationSheet().setCurrentAnimation("dark");
			}
			fleckenParticle = Particles.dashStartParticle(gbManager, getCornerOfStomp(-1), getRotation()+90, false);
			for(AnimatedParticle particle:fleckenParticle){
				particle.getAnimationSheet().setCurrentAnimation("dark");
			}
		}
		alignToExtend();
	}

	/**
	 * Projects the world origin onto the top line, then offsets 16 units sideways. With up (0,1),
	 * side 1 adds (16,0) and side -1 adds (-16,0).
	 */
	public Vector2 getCornerOfStomp(int side){
		Vector2 upv = upVector();
		Vector2 downV = positionOnSurface(new Vector2());
		downV.add(side*upv.y*16, side*(-upv.x)*16);
		return downV;
	}

	public void setRailPosition(float moveDir) {
		if(MathUtils.isEqual(extend.value,-31)) {
			pickStuffUp = pickupFrames;
		}
		extend.value = moveDir;
		alignToExtend();
	}

	/**
	 * A direction of zero is treated as downward.
	 */
	public boolean canMoveInDirection(float dir) {
		if (dir > 0) {
			return extend.value < 27;
		}
		return extend.value > -31;
	}

	/**
	 * Snaps to target once it is within one step of deltatime times speed; otherwise it moves one
	 * step toward it. From -20 to -12 at speed 0.5 with deltatime 1, it takes 16 steps. Returns
	 * true on the frame it snaps.
	 */
	public boolean moveToStablePosition(float target, float speed, float deltatime) {
		if (Math.abs(extend.value - target) < deltatime * speed) {
			setRailPosition(target);
			return true;
		}

		if (extend.value > target) {
			moveAlongRail(gbManager, -speed);
		} else {
			moveAlongRail(gbManager, speed);
		}
		return false;
	}

	private boolean electricDeadly;

	/**
	 * Ignored while a cycle is running. A cycle plays the charge sound, waits 50, then turns
	 * deadly and fires shockwaves both ways. After 20 more it shuts down, which matches the
	 * visual's lifetime of 70.
	 */
	public void activateElectricity(GBManager gbManager) {
		if (!electricActive) {
			electricActive = true;

			Visual electricity = new Visual("robostomp_electric");
			electricity.setHideInDramaticView(false);
			electricity.getAnimationSheet().setCurrentAnimationFollowupLoop("default", "charging");
			electricity.setCenter(this);
			electricity.setRotation(getRotation());
			electricity.setTimeToLive(70);

			gbManager.spawnEntity(electricity);

			UICallback shockwaveCallback = new UICallback() {
				@Override
				public void execute() {
					electricDeadly = true;
					BoltAttack.spawnElectroShockwave(gbManager, RoboStomp.this, getCenter(), getSoulbound(), 2f).setDuration(26);
					BoltAttack.spawnElectroShockwave(gbManager, RoboStomp.this, getCenter(), getSoulbound(), -2f).setDuration(26);
					electricity.getAnimationSheet().setCurrentAnimation("electric");
				}
			};

			UICallback shutdownCallback = new UICallback() {
				@Override
				public void execute() {
					electricDeadly = false;
					electricActive = false;
					electricity.setTimeToLive(1);
				}
			};

			gbManager.startGameplayTween(Timeline.createSequence()
					.push(Tween.call(SoundManager.playCallback(SoundLibrary.CRUSHER_ELECTRICITY_CHARGE)))
					.pushPause(50)
					.push(Tween.call(shockwaveCallback))
					.push(Tween.call(SoundManager.playCallback(SoundLibrary.CRUSHER_ELECTRICITY)))
					.pushPause(20)
					.push(Tween.call(shutdownCallback)));
		}
	}

	public boolean isCrushing() {
		// Sums both stomps' remaining travel to full extension. With this stomp at 25 and the
		// opposite at 23, that is 2 + 4 = 6, under 8, so the gap counts as crushing.
		return 27 - extend.value + 27 - opposite.extend.value < 8;
	}

	@Override
	public boolean explosionCanHitMeFrom(BaseThingy explosionSource, Vector2 explosionOrigin, float explosionRadius) {
		return isSolidForBullets() && getCenter().dst(explosionOrigin) < explosionRadius + 12;
	}

	@Override
	public CollisionType handleReflection(GBManager gbManager, BaseThingy thingy) {
		if (distTo(thingy) > 12) {
			return CollisionType.IGNORED;
		}
		return super.handleReflection(gbManager, thingy);
	}

	@Override
	protected void handleCollisionWith(BaseThingy thingy, Collision collision, GBManager gbManager) {
		super.handleCollisionWith(thingy, collision, gbManager);
		// Attachment needs the thing to be near the top line, from radius above it to 2 radii plus
		// 8 below. It must also lie inside both side edges by at least the current shrinkage.
		if (!isCrushing() && playerCanAttach) {
			Vector2 center = thingy.getCenter();
			float topDist = topSide.getSignedDistance(this, center);
			float leftDist = leftSide.getSignedDistance(this, center);
			float rightDist = rightSide.getSignedDistance(this, center);
			float dot = topSide.getDotProductWithNormal(this, thingy.getSpeed());
			if (topDist < thingy.getRadius() && topDist > -thingy.getRadius()*2-8) {
				float size = platformShrinkage.value;
				if (leftDist < -size && rightDist < -size) {
					if (thingy instanceof Player) {
						Player player = (Player) thingy;
						// A dashing player must be moving into the top face; a walking one needs
						// the short pickup window.
						if (player.isDashing() ? 0>dot : pickStuffUp>0) {
							player.attachToSurface(gbManager, mySurface);
						}
					} else if (thingy instanceof Bullet) {
						// Bullets only hit the top as a wall when the floor is gone and the stomp
						// is fully retracted.
						if(floorDestroyed && MathUtils.isEqual(extend.value,-31) && 0>dot) {
							((Bullet) thingy).hitTheGodDamnWall(gbManager, mySurface);
						}
					}
				}
			}
		}
	}

	/**
	 * Like getCornerOfStomp, but with a caller-chosen width. Negative side offsets to one side of
	 * the top line, and any other value to the opposite side.
	 */
	public Vector2 getBulletSpawnPosition(Vector2 temp, float width, int side) {
		Vector2 upv = upVector();
		temp.set(0, 0);
		Vector2 pos = positionOnSurface(temp);
		if (side < 0) {
			pos.add(-upv.y * width, +upv.x * width);
		} else {
			pos.add(+upv.y * width, -upv.x * width);
		}
		return pos;
	}

	public Vector2 positionOnSurface(Vector2 temp) {
		return mySurface.positionOnSurface(temp, 0);
	}

	public FloatContainer getExtend() {
		return extend;
	}

	@Override
	public boolean isAlive() {
		return true;
	}

}

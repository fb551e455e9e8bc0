/*
 * Runs one sewer-monster spike attack, either a stab or a swipe picked by the attack pattern, and
 * spawns a SewerLimb behind it. Each tick the state machine moves the spike first, and then the
 * limb is stretched from the shared anchor to the spike's new centre. Both patterns align to the
 * nearest surface and store that spot and its normal as the anchor. A gameplay tween timeline then
 * drives the motion, switches on contact damage partway through and sets health to -1 at the end.
 * The pattern is read only in onSpawn, so setAttackPattern must be called before spawning.
 */
package com.aa.gbjam5.logic.object.boss;

import aurelienribon.tweenengine.Timeline;
import aurelienribon.tweenengine.Tween;

import com.aa.gbjam5.dal.SoundData;
import com.aa.gbjam5.dal.SoundLibrary;
import com.aa.gbjam5.logic.GBManager;
import com.aa.gbjam5.logic.Particles;
import com.aa.gbjam5.logic.fsm.State;
import com.aa.gbjam5.logic.fsm.StateMachine;
import com.aa.gbjam5.logic.map.MapSurface;
import com.aa.gbjam5.logic.object.BaseThingy;
import com.aa.gbjam5.logic.object.SurfaceWalker;
import com.aa.gbjam5.logic.object.attack.HeavyDamage;
import com.aa.gbjam5.ui.generic.UICallback;
import com.aa.tonigdx.dal.audio.SoundManager;
import com.aa.tonigdx.logic.Timer;
import com.badlogic.gdx.math.Vector2;

public class SewerSpike extends BaseThingy implements HeavyDamage {
	
	private SewerLimb limb;
	private final Vector2 anchorPosition = new Vector2();
	private final Vector2 anchorDirection = new Vector2();
	private final Vector2 temp = new Vector2();
	private boolean rotateToLimb;
	/**
	 * Created in onSpawn, so innerAct must not run before the spike is spawned.
	 */
	private StateMachine<SewerSpike> fsm;
	/**
	 * 0 selects the stab, 1 selects the swipe with dir +1, and any other value selects the swipe
	 * with dir -1.
	 */
	private int pattern;
	public boolean fullyRecoiled;
	
	/**
	 * Set to true when the strike lands. While it is true, each lapse of coolTimer triggers a
	 * 10-unit freeze frame.
	 */
	private boolean cool;
	private final Timer coolTimer = new Timer(1f, false);
	public float alignDistanceStab = -14f;
	public float alignDistanceSwipe = -19f;
	public float stabLinger = 18f;
	public float damageWhenActive = 2;
	public SoundData stabSound = SoundLibrary.SEWERMONSTER_STAB;
	public boolean attackAcrossDimensions;

	/**
	 * Contact damage stays at 0 until a pattern's timeline sets it to damageWhenActive.
	 */
	public SewerSpike() {
		super(8, 0);
		updateFanta("sewer_spike", 16, 3);
		getAnimationSheet().setCurrentAnimation("attack");
		setZDepth(60);
		setContactDamage(0);
		validTarget = false;
		hitboxType = 2;
	}

	public void altStyle() {
		updateFanta("sewer_spike_alt", 32, 4);
	}
	
	@Override
	public void onSpawn(GBManager owner) {
		super.onSpawn(owner);
		fsm = new StateMachine<>(this);
		if (pattern==0) fsm.changeState(owner, new StabPattern());
		else if (pattern==1) fsm.changeState(owner, new SwipePattern(true));
		else fsm.changeState(owner, new SwipePattern(false));
			
		// The limb's z-depth of -101 draws it far behind the spike's depth of 60.
		limb = new SewerLimb(10);
		limb.setZDepth(-101);
		owner.spawnEntity(limb);
	}

	public void setAttackPattern(int patternNum) {
		pattern = patternNum;
	}
	
	@Override
	public void die(GBManager owner) {
		super.die(owner);
		// Kills the limb together with the spike so it does not outlive it.
		owner.killEntity(limb, true);
	}
	
	@Override
	public void cleanup(GBManager owner) {
		// Routed through die so that cleanup removes the limb as well.
		die(owner);
	}
	
	@Override
	protected void innerAct(GBManager owner, float deltatime) {
		super.innerAct(owner, deltatime);
		fsm.act(owner);
		// Runs after fsm.act, so the limb reaches the position the state set on this same tick.
		limb.updateLimbPosition(anchorPosition, anchorDirection, getCenterReuse(temp), deltatime);
		if (rotateToLimb) {
			limb.endOfLimbDirection(temp);
			// Turns the sprite to follow the limb's end. For example, an end pointing along +x
			// (0°) gives a rotation of -90.
			setRotation(temp.angleDeg() - 90);
		}
		if (cool) {
			if (coolTimer.advanceAndCheckTimer(deltatime)) {
				coolTimer.reduceTimerOnce();
				Particles.freezeFrame(owner, this, 10);
			}
		}
	}

	@Override
	public boolean isDamageAble() {
		return false;
	}
	
	class SwipePattern extends State<SewerSpike> {
		
		/**
		 * Angles are in degrees relative to the anchor normal, and dir sets their sign.
		 */
		private final float swipeStart = 65f;
		private final float maxSwipe = 75f;
		private final float finalSwipe = -65f;
		private final Vector2 swipeRotation = new Vector2();
		private final Vector2 tempDelta = new Vector2();
		private final float dir;
		
		public SwipePattern(boolean clockwise) {
			dir = clockwise?1f:-1f;
		}

		@Override
		public void startState(GBManager owner, SewerSpike entity) {
			MapSurface surf = closestSurface(owner);
			SurfaceWalker.alignToSurface(entity, surf, alignDistanceSwipe, -90f);
			anchorDirection.set(surf.getSurfaceNormal(getCenter()));
			getCenterReuse(anchorPosition);
			rotateToLimb = true;
			// x holds the angle offset from the normal and y holds the distance from the anchor.
			// The spike starts 40 units out at 65° times dir.
			swipeRotation.y = 40f;
			swipeRotation.x = swipeStart * dir;
			// After a 30 pause the spike winds up over 18 toward 75°/50. It then turns on damage
			// and sweeps over 48 to -65°/25.
			owner.startGameplayTween(Timeline.createSequence()
					.pushPause(30f)
					.push(Tween.to(swipeRotation, 2, 18f).target(maxSwipe * dir, 50f))
					.push(Tween.call(new UICallback() {
						@Override
						public void execute() {
							cool = true;
							setContactDamage(damageWhenActive);
							SoundManager.play(SoundLibrary.SEWERMONSTER_SLASH);
						}
					}))
					.push(Tween.to(swipeRotation, 2, 48f).target(finalSwipe * dir, 25f))
					.push(Tween.call(new UICallback() {
						@Override
						public void execute() {
							setHealth(-1);
						}
					}))
					);
			SoundManager.play(SoundLibrary.SEWERMONSTER_PRE_ATTACK);
		}

		@Override
		public State<SewerSpike> actState(GBManager owner, SewerSpike entity) {
			// Example: with normal (0,1), dir 1 and (65,40), the offset is about (-36.3,16.9). Its
			// angle is 155°, so the rotation is 65.
			tempDelta.set(anchorDirection).rotateDeg(swipeRotation.x).scl(swipeRotation.y);
			entity.setRotation(tempDelta.angleDeg()-90f);
			tempDelta.add(anchorPosition);
			entity.setCenter(tempDelta);
			return null;
		}

		@Override
		public void endState(GBManager owner, SewerSpike entity) {}
		
	}
	
	class StabPattern extends State<SewerSpike> {

		private final Timer timer = new Timer(30, false);
		private final Vector2 stabDirection = new Vector2();
		private final Vector2 stabVelocity = new Vector2();
		private int phase;
		
		@Override
		public void startState(GBManager owner, SewerSpike entity) {
			MapSurface surf = closestSurface(owner);
			SurfaceWalker.alignToSurface(entity, surf, alignDistanceStab, -90f);
			// The normal is sampled at the centre left by alignToSurface, and this position also
			// becomes the anchor.
			stabDirection.set(surf.getSurfaceNormal(getCenter()));
			getCenterReuse(anchorPosition);
			anchorDirection.set(stabDirection);
		}

		@Override
		public State<SewerSpike> actState(GBManager owner, SewerSpike entity) {
			// phase counts expiries of the 30-unit timer. The timeline starts on the second one,
			// at 60 units, and the timer stops after that.
			if (phase <= 1) if (timer.advanceAndCheckTimer(owner.deltatime)) {
				timer.resetTimer();
				phase++;
				if (phase==2) {
					// The sequence pulls back along the inverse normal, then thrusts outward at 3×
					// the normal. Both moves ease to zero. It then lingers, retracts along the
					// inverse normal over 60, and flags fullyRecoiled.
					stabVelocity.set(stabDirection).scl(-1f);
					owner.startGameplayTween(Timeline.createSequence()
							.push(Tween.to(stabVelocity, 2, 12f).target(0f, 0f))
							.push(Tween.call(new UICallback() {
								@Override
								public void execute() {
									stabVelocity.set(stabDirection).scl(3f);
									SoundManager.play(stabSound);
									cool = true;
									setContactDamage(damageWhenActive);
								}
							}))
							.push(Tween.to(stabVelocity, 2, 48f).target(0f, 0f))
							.push(Tween.call(new UICallback() {
								@Override
								public void execute() {
									getAnimationSheet().setCurrentAnimation("default");
									cool= false;
								}
							}))
							.pushPause(stabLinger)
							.push(Tween.to(stabVelocity, 2, 60f).target(-stabDirection.x, -stabDirection.y))
							.pushPause(5f)
							.push(Tween.call(new UICallback() {
								@Override
								public void execute() {
									fullyRecoiled = true;	
								}
							}))
							.pushPause(30f)
							.push(Tween.call(new UICallback() {
								@Override
								public void execute() {
									setHealth(-1f);
								}
							}))
							);
					SoundManager.play(SoundLibrary.SEWERMONSTER_PRE_ATTACK);
				} 
			}
			// Velocity is applied every tick. Before phase 2 it is still the zero vector, so the
			// spike stays put.
			setSpeed(stabVelocity);
			return null;
		}

		@Override
		public void endState(GBManager owner, SewerSpike entity) {}
		
	}

	@Override
	public boolean isHostile(BaseThingy other) {
		// When attackAcrossDimensions is set, only two entities on the same non-zero team are
		// non-hostile. Team 0 on either side counts as hostile.
		if (attackAcrossDimensions) 
			return (getTeam() == 0 || other.getTeam() == 0 || getTeam() != other.getTeam());
		else return super.isHostile(other);
	}
}

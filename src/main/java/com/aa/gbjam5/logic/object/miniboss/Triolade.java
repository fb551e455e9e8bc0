/*
 * Runs a miniboss whose body sits at the arena centre and carries three TrioGem entities on a ring
 * around it. A state machine moves from a spawn intro, through randomly juggled rotate and follow
 * patterns, to a death state. The patterns change only the shared gearRotation, and innerAct turns
 * that angle into gem positions and the body's animation frame each tick. The body cannot be
 * damaged itself: its health is the sum of the gems' health, and each gem lost raises the phase,
 * which swaps in a faster pattern set. The entity stays alive until the death state raises
 * shouldDespawn.
 */
package com.aa.gbjam5.logic.object.miniboss;

import aurelienribon.tweenengine.Timeline;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenEquations;

import com.aa.gbjam5.dal.SoundLibrary;
import com.aa.gbjam5.logic.GBManager;
import com.aa.gbjam5.logic.Particles;
import com.aa.gbjam5.logic.fsm.JuggleState;
import com.aa.gbjam5.logic.fsm.State;
import com.aa.gbjam5.logic.fsm.StateMachine;
import com.aa.gbjam5.logic.fsm.TimedState;
import com.aa.gbjam5.logic.message.Event;
import com.aa.gbjam5.logic.object.BaseThingy;
import com.aa.gbjam5.logic.object.CollisionType;
import com.aa.gbjam5.logic.object.Player;
import com.aa.gbjam5.logic.object.training.PixelFX;
import com.aa.gbjam5.logic.object.training.Visual;
import com.aa.gbjam5.logic.util.FancyMath;
import com.aa.gbjam5.ui.tween.FloatContainer;
import com.aa.tonigdx.dal.audio.SoundManager;
import com.aa.tonigdx.logic.Timer;
import com.aa.tonigdx.logic.animation.AnimationSheet;
import com.aa.tonigdx.logic.pattern.PatternJuggler;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;

public class Triolade extends BaseThingy {
	private final Array<TrioGem> gems = new Array<>();
	/**
	 * Target state that finished patterns return to. The inner pattern classes read this field at
	 * return time, so reassigning it on a phase change also redirects patterns that are already
	 * queued.
	 */
	private State<Triolade> JUGGLE;
	private State<Triolade> JUGGLE_PENULTIMATE;
	private State<Triolade> JUGGLE_ULTIMATE;
	private StateMachine<Triolade> fsm;
	
	/**
	 * Equals 3 minus the number of living gems. It starts at 0, which matches three live gems, so
	 * the first phase switch happens when the first gem dies.
	 */
	private int phase;
	/**
	 * Ring angle in degrees, shared by every pattern. Gem i sits at gearRotation + i*120.
	 */
	private float gearRotation;
	private Visual statusVisual;
	
	private final Vector2 delta = new Vector2();
	private final Vector2 pos = new Vector2();
	private boolean deathSequenceInitiated;
	private boolean shouldDespawn;
	/**
	 * Ring radius wrapped in a FloatContainer so a tween can animate it. It rests at 17, and
	 * SpawnPattern flies the gems in from 100.
	 */
	private FloatContainer gemDist = new FloatContainer(17f);
	
	public Triolade() {
		super(8, 0);
		updateFanta("triolade", 32, 2);
		getAnimationSheet().setCurrentAnimation("conveyer");
		setZDepth(-5);
		canShowHealthbar = false;
		hurtSound = SoundLibrary.ENEMY_HIT;
		dieSound = SoundLibrary.TRIOLADE_EXPLODE;
		bulletReflectSounds = null;
		setTeam(2);
		setFixated(true);
		hitboxType = 2;
	}
	
	@Override
	public void onSpawn(GBManager manager) {
		super.onSpawn(manager);
		setCenter(manager.getCenterOfGameArea());
		
		Visual preproTurning = new Visual("triolade", "spawn");
		preproTurning.setZDepth(getZDepth()+2);
		preproTurning.setCenter(getCenter());
		manager.spawnEntity(preproTurning);
		manager.flushInbox();
		
		statusVisual = new Visual(PixelFX.getPixelFXAnimation("fx_status_good"));
		statusVisual.setCenter(getCenter());
		statusVisual.setZDepth(getZDepth() + 1);
		statusVisual.setSoulbound(this);
		manager.spawnEntity(statusVisual);
		
		// Max health is the total of the gems' max health, so calcHealthSum matches it while every
		// gem is full.
		float totalHp = 0f;
		for (int i = 0; i < 3; i++) {
			TrioGem trioGem = new TrioGem(this, i);
			totalHp += trioGem.getMaxHealth();
			manager.spawnEntity(trioGem);
			gems.add(trioGem);
		}
		setMaxHealthFull(totalHp);
		
		// Phase sets grow harsher from one to the next: juggle time drops 30/20/10, rotate speed
		// rises 1/2.5/3 per unit of deltatime, and follow patterns re-aim more often with shorter
		// delays.
		PatternJuggler<Triolade> patternPhase1 = new PatternJuggler<>(manager.gRand().random);
		patternPhase1.addPattern(new RotatePattern(120f, 1f), 1, 10, 5);
		patternPhase1.addPattern(new FollowPattern(1f, 60f, 1), 1, 10, 5);
		patternPhase1.addPattern(new FollowPattern(1.5f, 30f, 3), 1, 10, 5);
		JUGGLE = new JuggleState<>(30f, patternPhase1);
		
		PatternJuggler<Triolade> patternPhase2 = new PatternJuggler<>(manager.gRand().random);
		patternPhase2.addPattern(new RotatePattern(120f, 2.5f), 1, 10, 5);
		patternPhase2.addPattern(new FollowPattern(1f, 60f, 1), 1, 10, 5);
		patternPhase2.addPattern(new FollowPattern(2f, 20f, 4), 1, 10, 5);
		JUGGLE_PENULTIMATE = new JuggleState<>(20f, patternPhase2);
		
		PatternJuggler<Triolade> patternPhase3 = new PatternJuggler<>(manager.gRand().random);
		patternPhase3.addPattern(new RotatePattern(180f, 3f), 1, 10, 5);
		patternPhase3.addPattern(new FollowPattern(3f, 15f, 7), 1, 10, 5);
		JUGGLE_ULTIMATE = new JuggleState<>(10f, patternPhase3);
		
		fsm = new StateMachine<>(this);
		// The intro state hands over to JUGGLE when its timer ends.
		fsm.changeState(manager, new SpawnPattern());
	}
	
	@Override
	protected void innerAct(GBManager manager, float deltatime) {
		// Example: one gem dead gives 3-2=1, which selects JUGGLE_PENULTIMATE; two dead gives 2,
		// the ultimate set plus the critical status animation. Three dead gives 3, which keeps the
		// ultimate state.
		int calculatedPhase = 3-gemCountAlive();
		if (phase != calculatedPhase) {
			phase = calculatedPhase;
			
			switch (phase) {
				case 1:
					JUGGLE = JUGGLE_PENULTIMATE;
					break;
				case 2:
					JUGGLE = JUGGLE_ULTIMATE;
					AnimationSheet statusVisuals = PixelFX.getPixelFXAnimation("fx_status_critical");
					statusVisual.setAnimationSheet(statusVisuals, true, true);
					break;
			}
			// Switching immediately cuts off whatever pattern is running, including the spawn
			// intro.
			fsm.changeState(manager, JUGGLE);
			
			for (TrioGem gem : gems) {
				gem.enterPhase(manager, phase);
			}
		}
		fsm.act(manager);
		// Animation time is gearRotation wrapped to the animation's duration, so the conveyer
		// frames move with the ring's spin.
		getAnimationSheet().setTime(FancyMath.modulo(gearRotation, getAnimationSheet().getCurrentAnimation().getAnimationDuration()));
		// Delta starts at angle gearRotation with length gemDist and turns 120 degrees after each
		// gem, which spaces the three gems evenly around the centre.
		delta.set(gemDist.value, 0);
		delta.rotateDeg(gearRotation);
		for (TrioGem trioGem : gems) {
			getCenterReuse(pos).add(delta);
			trioGem.setCenter(pos);
			delta.rotateDeg(360f/3);
		}
		
		// Negative gem health is clamped to 0 so overkill on one gem doesn't eat into the others'
		// share.
		setHealth(calcHealthSum());
		// super.isAlive is used because the override only reports the despawn flag. The flag stops
		// DeathState from restarting every tick while health stays at 0.
		if (!deathSequenceInitiated && !super.isAlive()) {
			deathSequenceInitiated = true;
			fsm.changeState(manager, new DeathState());
		}
		
		super.innerAct(manager, deltatime);
	}
	
	private int gemCountAlive() {
		int alive = 0;
		
		for (TrioGem gem : gems) {
			if (gem.isAlive()) {
				alive++;
			}
		}
		
		return alive;
	}
	
	private float calcHealthSum () {
		float healthSum = 0f;
		for (TrioGem gem : gems) {
			healthSum += Math.max(0, gem.getHealth());
		}
		return healthSum;
	}
	
	/**
	 * Keeps the body in play at zero health until DeathState's timer sets shouldDespawn.
	 */
	@Override
	public boolean isAlive() {
		// self-defeating super.isAlive()
		return !shouldDespawn;
	}
	
	@Override
	public void die(GBManager manager) {
		super.die(manager);
		fsm.endCurrentState(manager);
		manager.sendEvent(Event.MINI_BOSS_DEFEAT, this);
		Particles.enemyExplode(manager, this);
	}
	
	/**
	 * Returns the shared delta vector as a unit direction for gem gemId. Callers must use it
	 * before anything else overwrites delta.
	 */
	private Vector2 getRotationVector(int gemId) {
		return delta.set(1, 0).rotateDeg(gearRotation + gemId*120);
	}
	
	/**
	 * Each living gem in order is taken with a 50% chance; otherwise the last living gem is
	 * chosen. With all three alive the odds are 1/2, 1/4, 1/4. With none alive it returns 0.
	 */
	private int getAliveGemId(GBManager manager) {
		int ret = 0;
		for (int i = 0; i < gems.size; i++) {
			if (gems.get(i).isAlive()) {
				ret = i;
				if (manager.gRand().randomBoolean()) {
					return i;
				}
			}
		}
		return ret;
	}
	
	/**
	 * Hits are reflected whenever the body is not damageable, and the isDamageAble override below
	 * always reports false.
	 */
	@Override
	public CollisionType handleReflection(GBManager manager, BaseThingy attacker) {
		if (!isDamageAble()) {
			return CollisionType.REFLECTED;
		}
		
		return super.handleReflection(manager, attacker);
	}
	
	@Override
	public boolean onThingyReflect(BaseThingy deflector) {
		// A player touching the body is pushed out with a metal clang instead of going through the
		// base reflect handling.
		if (deflector instanceof Player) {
			deflector.pushOutOf(this);
			SoundManager.play(SoundLibrary.REFLECT_METAL);
			return false;
		}
		return super.onThingyReflect(deflector);
	}
	
	@Override
	public boolean isDamageAble() {
		return false;
	}
	
	
	/**
	 * Spins the ring at a fixed speed for the given time, with the direction picked at random each
	 * time the state is initialised.
	 */
	private class RotatePattern extends TimedState<Triolade> {
		private final float speed;
		private float actualSpeed;
		
		public RotatePattern(float time, float speed) {
			super(time);
			this.speed = speed;
		}
		
		@Override
		public void initState(GBManager manager, Triolade agent) {
			actualSpeed = speed * manager.gRand().randomSign();
		}
		
		@Override
		public State<Triolade> actState(GBManager manager, Triolade agent) {
			agent.gearRotation += actualSpeed * manager.deltatime;
			return super.actState(manager, agent);
		}
		
		@Override
		public State<Triolade> timerOver(GBManager manager, Triolade agent) {
			return JUGGLE;
		}
		
		@Override
		public void endState(GBManager manager, Triolade agent) {
		}
	}
	
	/**
	 * Turns the ring so one chosen gem points at the player's position as sampled. After each aim
	 * it waits for the delay and then re-samples, until maxFollowCount aims are done.
	 */
	private class FollowPattern extends State<Triolade> {
		private final Timer delay;
		private final float speed;
		private final float threshold = 7f;
		private final Vector2 lastTarget = new Vector2();
		private final Vector2 targetDelta = new Vector2();
		private final int maxFollowCount;
		private boolean aiming;
		private int followCount;
		private int gem;
		
		public FollowPattern(float speed, float delay, int followCount) {
			this.speed = speed;
			this.delay = new Timer(delay, false);
			this.maxFollowCount = followCount;
		}
		
		@Override
		public void startState(GBManager manager, Triolade agent) {
			gem = agent.getAliveGemId(manager);
			followCount = 0;
			delay.resetTimer();
			updateTarget(manager);
		}
		
		private void updateTarget(GBManager manager) {
			aiming = true;
			// The count rises at the start of each aim. With maxFollowCount 3, the sequence is
			// aim, wait, aim, wait, aim, then return to JUGGLE. With no player, the previous
			// target is kept.
			followCount++;
			Player player = manager.findPlayer();
			if (player != null) {
				player.getCenterReuse(lastTarget);
			}
		}
		
		@Override
		public State<Triolade> actState(GBManager manager, Triolade agent) {
			if (aiming) {
				targetDelta.set(lastTarget).sub(agent.getCenter());
				// Signed angle in degrees from the gem's direction to the target. Each step is
				// clamped to ±speed, so a diff of 20 at speed 1.5 adds 1.5*deltatime.
				float diff = agent.getRotationVector(gem).angle(targetDelta);
				// Aiming ends once within 7 degrees, but the step below still applies on that
				// tick.
				if (Math.abs(diff) < threshold) {
					aiming = false;
				}
				if (diff > 0) {
					agent.gearRotation += Math.min(diff, speed) * manager.deltatime;
				} else {
					agent.gearRotation += Math.max(diff, -speed) * manager.deltatime;
				}
				
			} else {
				if (followCount >= maxFollowCount) {
					return JUGGLE;
				} else if (delay.advanceAndCheckTimer(manager.deltatime)) {
					delay.resetTimer();
					updateTarget(manager);
				}
			}
			return null;
		}
	
		@Override
		public void endState(GBManager manager, Triolade agent) {
		}
	}
	
	/**
	 * A 120-unit intro during which the body is inactive. After a 30 pause the gems tween in from
	 * radius 100 to 17 over 90, so the tween finishes when the state ends.
	 */
	private class SpawnPattern extends TimedState<Triolade> {
		public SpawnPattern() {
			super(120f);
		}
		
		@Override
		public void initState(GBManager manager, Triolade agent) {
			// Calls the enclosing Triolade's setActive; endState turns it back on.
			setActive(false);
			gemDist.value = 100f;
			manager.startGameplayTween(Timeline.createSequence()
					.pushPause(30f)
					.push(Tween.to(gemDist, 0, 90f)
							.target(17f)
							.ease(TweenEquations.easeOutQuad)));
			SoundManager.play(SoundLibrary.TRIOLADE_SPAWN);
		}
		
		@Override
		public State<Triolade> actState(GBManager manager, Triolade agent) {
			agent.gearRotation += manager.deltatime * 2f;
			return super.actState(manager, agent);
		}
		
		@Override
		public State<Triolade> timerOver(GBManager manager, Triolade agent) {
			return JUGGLE;
		}
		
		@Override
		public void endState(GBManager manager, Triolade agent) {
			setActive(true);
		}
	}
	
	/**
	 * Deactivates the body for 120, then raises shouldDespawn so isAlive turns false. When die
	 * ends this state, debris and an explosion are spawned.
	 */
	private static class DeathState extends TimedState<Triolade> {
		public DeathState() {
			super(120f);
		}
		
		@Override
		public void initState(GBManager manager, Triolade agent) {
			agent.setActive(false);
			SoundManager.play(SoundLibrary.TRIOLADE_DEATH);
		}
		
		@Override
		public State<Triolade> timerOver(GBManager manager, Triolade agent) {
			agent.shouldDespawn = true;
			return null;
		}
		
		@Override
		public void endState(GBManager manager, Triolade agent) {
			Vector2 speed = new Vector2(1f, 0f);
			// Spawns six debris pieces 60 degrees apart, alternating between two variants. Each
			// starts one radius out from the centre, moves outward at speed 2 and has a gy of
			// -0.2.
			for (int i = 0; i < 6; i++) {
				Visual visual = new Visual("triolade_debri", "alt" + (i % 2));
				visual.setCenter(agent);
				visual.addPosition(speed, agent.getRadius());
				visual.setSpeed(speed, 2f);
				visual.smokingHot = true;
				visual.setGy(-.2f);
				visual.setRotation(MathUtils.random(360f));
				manager.spawnEntity(visual);
				speed.rotateDeg(360f / 6);
			}
			Visual explosion = new Visual("bot_explosion", "only_large");
			explosion.setCenter(agent.getCenter());
			manager.spawnEntity(explosion);
		}
	}
}

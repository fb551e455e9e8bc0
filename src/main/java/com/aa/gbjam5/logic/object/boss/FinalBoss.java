/*
 * Runs the final boss of the stage as a state machine over three health phases; every attack and
 * transition is a `State` subclass nested here that drives the boss and its helper entities. Phase
 * 1 spawns a lock visual and a ring of protectors around a cocoon; the boss cannot be damaged
 * while protectors live, and it fires back while its damage meter is charged. When health runs
 * out, `innerAct` switches to a transition state. Phase 2 hides the body, grows large tentacles
 * and juggles attack patterns, each exposing a `Weakpoint` whose damage is forwarded to the boss.
 * Phase 3 brings back the head with six tentacles, cycling between moving, shooting and
 * bubble-shielding until the dying state despawns it. The transitions share the `transitioning`
 * flag, `currentBossPhase`, `MAIN_PATTERNS_JUGGLE` and the static looping-sound references.
 */
package com.aa.gbjam5.logic.object.boss;

import aurelienribon.tweenengine.Timeline;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenEquations;
import aurelienribon.tweenengine.TweenManager;

import com.aa.gbjam5.GBJamGame;
import com.aa.gbjam5.dal.MusicLibrary;
import com.aa.gbjam5.dal.SoundLibrary;
import com.aa.gbjam5.dal.data.ach.Achievement;
import com.aa.gbjam5.logic.GBManager;
import com.aa.gbjam5.logic.Particles;
import com.aa.gbjam5.logic.WorldBounds;
import com.aa.gbjam5.logic.fsm.DualJuggleState;
import com.aa.gbjam5.logic.fsm.IdleState;
import com.aa.gbjam5.logic.fsm.JuggleState;
import com.aa.gbjam5.logic.fsm.State;
import com.aa.gbjam5.logic.fsm.StateMachine;
import com.aa.gbjam5.logic.fsm.TimedState;
import com.aa.gbjam5.logic.message.Event;
import com.aa.gbjam5.logic.object.BaseThingy;
import com.aa.gbjam5.logic.object.CollisionType;
import com.aa.gbjam5.logic.object.Player;
import com.aa.gbjam5.logic.object.SurfaceWalker;
import com.aa.gbjam5.logic.object.attack.BigBall;
import com.aa.gbjam5.logic.object.attack.BigBoomerang;
import com.aa.gbjam5.logic.object.attack.Bullet;
import com.aa.gbjam5.logic.object.attack.HeavyDamage;
import com.aa.gbjam5.logic.object.attack.ThickSmog;
import com.aa.gbjam5.logic.object.behaviour.SegmentPath;
import com.aa.gbjam5.logic.object.pickup.HealthImp;
import com.aa.gbjam5.logic.object.shield.BubbleShield;
import com.aa.gbjam5.logic.object.shield.InvulnerabilityShield;
import com.aa.gbjam5.logic.object.training.Visual;
import com.aa.gbjam5.logic.object.weapon.module.PingPongModule;
import com.aa.gbjam5.logic.object.weapon.module.PlayerAimModule;
import com.aa.gbjam5.logic.object.weapon.module.StormtrooperModule;
import com.aa.gbjam5.logic.object.weapon.shooting.BoomerangShooting;
import com.aa.gbjam5.logic.object.weapon.shooting.RazorLeafShooting;
import com.aa.gbjam5.logic.object.weapon.shooting.SimpleBurst;
import com.aa.gbjam5.logic.object.weapon.shooting.SimpleShooting;
import com.aa.gbjam5.logic.scenario.textbox.DialogueData;
import com.aa.gbjam5.logic.scenario.textbox.SpriteData;
import com.aa.gbjam5.logic.scenario.wave.SimpleWave;
import com.aa.gbjam5.logic.util.FancyMath;
import com.aa.gbjam5.ui.generic.UICallback;
import com.aa.gbjam5.ui.tween.FloatContainer;
import com.aa.tonigdx.dal.AnimationsLoader;
import com.aa.tonigdx.dal.audio.SoundFXReference;
import com.aa.tonigdx.dal.audio.SoundManager;
import com.aa.tonigdx.logic.Entity;
import com.aa.tonigdx.logic.Timer;
import com.aa.tonigdx.logic.particle.SimpleParticle;
import com.aa.tonigdx.logic.pattern.PatternJuggler;
import com.aa.tonigdx.logic.tween.MyEasing;
import com.aa.tonigdx.maths.Collision;
import com.aa.tonigdx.maths.SecondOrderDynamics;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;

import java.util.Iterator;

public class FinalBoss extends SurfaceWalker implements Boss {
	// phase management variables
	private int currentBossPhase = 1;
	/**
	 * Filled in `onSpawn` and applied with `setMaxHealthFull` by the two transition timelines;
	 * phase 2 gets twice the base health, phase 3 the base health again.
	 */
	private float secondPhaseHealth, thirdPhaseHealth;
	/**
	 * True while a transition timeline runs. The death check in `innerAct` fires on every frame
	 * that base health is zero, so this flag keeps it from restarting the transition until the
	 * timeline has refilled health.
	 */
	private boolean transitioning;

	// heart & tentacle variables
	private boolean deathSequenceInitiated;
	/**
	 * When set, `innerAct` copies the player's center into `rotationTarget` each frame. Otherwise
	 * `rotationTarget` keeps whatever the current state last wrote, for example the path end in
	 * `MoveToRandomPositionWithWrap`.
	 */
	public boolean lookAtPlayer;
	public final Vector2 rotationTarget = new Vector2(); // the head rotates towards this point
	/**
	 * `tempPos` is used by `spawnHealthImp`, and `tempDir` by `spawnHealthImp` and
	 * `particleExplosion`; neither may be held across those calls. `DyingState` declares its own
	 * `tempDir`, which shadows this one.
	 */
	private final Vector2 tempPos = new Vector2(); // temp vector reserved for each function locally.
	private final Vector2 tempDir = new Vector2(); // same
	/**
	 * Empty until the phase 3 transition adds six tentacles, so every loop over it in earlier
	 * phases does nothing.
	 */
	public Array<FinalTentacle> tentacles = new Array<>();
	/**
	 * Both juggle states are built around one shared `PatternJuggler`. `MAIN_PATTERNS_JUGGLE` is
	 * the state every phase 2 attack returns when it finishes. It starts as `SINGLE_JUGGLE` and is
	 * switched once, in `innerAct`, to `DUAL_JUGGLE`; nothing switches it back.
	 */
	private DualJuggleState<FinalBoss> DUAL_JUGGLE;
	private JuggleState<FinalBoss> SINGLE_JUGGLE;
	private State<FinalBoss> MAIN_PATTERNS_JUGGLE;
	/**
	 * Spawned as the visible body in the phase 2 transition and killed by setting its health to -1
	 * in the phase 3 transition.
	 */
	private Visual centerBlob;

	// sub phases of the last phase
	int subPhase = 0;
	float subPhaseThreshold1 = .75f, subPhaseThreshold2 = .4f;
	/**
	 * Counter increased by each `BubbleShieldMeUp` and `ShootBoomerang`. Its parity picks the
	 * boomerang volley and skull turns, and a multiple of 3 allows a warping move.
	 */
	int alternate = 0;

	// protector stuff
	private boolean protectorsSpawned = false;
	private Array<FinalProtector> protectors = new Array<>();
	/**
	 * Size of the protector ring built by `SpawnShieldGenerators`; the loop step there is 360 / 20
	 * = 18 degrees.
	 */
	private int protectorsTotalCount = 20;
	/**
	 * Four parallel tables indexed by the last entry whose count is at least the number of living
	 * protectors. With 12 protectors, 12 <= 20, 19 and 15 hold but 12 <= 10 and 4 do not, so index
	 * 2 is used: a 120-tick interval, 12 inaccuracy and 3 shooters. With 3 protectors every test
	 * holds, so index 4 is used: 35 ticks and 1 shooter.
	 */
	private int [] phaseProtectorCounts = {20,19,15,10, 4};
	private float [] attaccTimes =        {180.0f, 120.0f,120.0f, 120.0f, 35.0f};
	private float [] attaccInaccuracy   = {8.0f,   10.0f, 12.0f, 20.0f, 10.0f};
	private int [] shootersAtOnce =       {1, 2, 3, 5, 1};
	/**
	 * Starts at 30; after each firing its duration is replaced by the interval for the current
	 * protector count.
	 */
	private Timer proteccAttaccTimer = new Timer(30, false);

	// bullet feel stuff
	private float damageAkku = 0;
	private float shaking = 0; // this gathers when bullets hit it to modulate a shake offet
	/**
	 * Cap for `shaking`. `damage` adds twice the damage amount, and each firing of the 1-tick
	 * `shakeTimer` removes `shakingDecay`, so a full 4 fades to 0 after 20 firings.
	 */
	private float maxShake = 4;
	private float shakingDecay = .2f;
	private Timer shakeTimer = new Timer(1, false);
	/**
	 * True only between init and end of `BubbleShieldMeUp`. While set, `handleReflection` bounces
	 * non-player projectiles and `explosionCanHitMeFrom` refuses explosions.
	 */
	boolean reflectsBullets;
	/**
	 * Tentacle parts currently hosting a weakpoint, compared by identity. It keeps
	 * `spawnWeakpointOnTentacle` from picking the same part twice, and `Weakpoint.unfollow` frees
	 * a slot.
	 */
	private Array<BaseThingy> tentacleWeakpoints = new Array<>();
	/**
	 * Filled during the phase 2 transition, spun in `innerAct` during phase 2, searched for
	 * weakpoint hosts, and killed in the phase 3 transition.
	 */
	private Array<LargeTentacle> largeTentacles = new Array<>();

	// technical stuff
	private StateMachine<FinalBoss> fsm;
	/**
	 * Read by the overriding `isAlive`, so the entity stays alive at zero health until
	 * `DyingState` finishes; `innerAct` uses `super.isAlive()` for the health check instead.
	 */
	private boolean shouldDespawn;
	private Visual lockVisual;
	/**
	 * Health fraction below which phase 2 switches to the dual juggle; with health 100 the switch
	 * happens once it falls under 60.
	 */
	private float dualAttackThreshold = .6f;

	public FinalBoss() {
		super(8, 0, false);
		updateFanta("fboss_blob", 32, 6);
		setZDepth(52);
		hurtSound = SoundLibrary.FINAL_BOSS_HURT;
		bulletReflectSounds = SoundLibrary.FINAL_BOSS_REFLECT;
		setDimensionOfBeing(2);
		//initialize fsm
		fsm = new StateMachine<>(this);
	}
	
	@Override
	public void onSpawn(GBManager mgr) {
		super.onSpawn(mgr);
		// set up values
		float health = BossMeta.getBossMaxHealth();
		// Example: with a base max health of 100, phase 1 starts at 100, phase 2 refills to 200
		// and phase 3 to 100.
		secondPhaseHealth = BossMeta.getBossMaxHealth() * 2;
		thirdPhaseHealth = BossMeta.getBossMaxHealth();
		setMaxHealthFull(health);	
		
		// fill the pattern juggler
		PatternJuggler<State<FinalBoss>> patternJuggler = new PatternJuggler<>(mgr.gRand().random);
		 // All eight attack patterns are registered with identical arguments to one juggler seeded
		 // from the game random source. Each instance is reused for every run, which is why each
		 // attack resets its timers and arrays in its start method.
		 patternJuggler.addPattern(new BigAssEffingTentacle(), 1, 12,1);
		 patternJuggler.addPattern(new ShootBigBalls(), 1, 12,1);
		 patternJuggler.addPattern(new SawbladeAttack(), 1, 12,1);
		 patternJuggler.addPattern(new ProtoElectroAttack(), 1, 12,1);
		 patternJuggler.addPattern(new BirdSwoopAttack(),1,12,1);
		 patternJuggler.addPattern(new SewerClawsAttack(), 1,12,1);
		 patternJuggler.addPattern(new WormGeyserAttack(),1,12,1);
		 patternJuggler.addPattern(new SlimeHeartAttack(),1,12,1);
		 
		// Both juggles wait the same `BossMeta` time between patterns. The dual one also gets
		// `RumblySubPhaseTransition`, whose `timerOver` returns `MAIN_PATTERNS_JUGGLE`.
		SINGLE_JUGGLE = new JuggleState<>(BossMeta.getTimeBetweenPatterns(), patternJuggler);
		DUAL_JUGGLE = new DualJuggleState<>(BossMeta.getTimeBetweenPatterns(), patternJuggler, new
				RumblySubPhaseTransition());
		// Phase 1 then runs `IntroState`, then `SpawnShieldGenerators`, then `GoToMiddleAndWait`,
		// then `CocoonState`. `CocoonState` never returns a next state, so phase 1 ends only
		// through the death check in `innerAct`.
		MAIN_PATTERNS_JUGGLE = SINGLE_JUGGLE;

		// set up first state
		fsm.changeState(mgr,new IntroState());
	}

	@Override
	protected void innerAct(GBManager mgr, float delta) {
		super.innerAct(mgr, delta);
		// The state machine acts before the rotation code below, so a `lookAtPlayer` or
		// `rotationTarget` change made by a state this frame already steers the head in the same
		// frame.
		fsm.act(mgr);
		
		if(lookAtPlayer) {
			Entity player = mgr.findPlayer();
			if(player != null) {
				player.getCenterReuse(rotationTarget);
			}
		}

		// rotate boss head towards target
		float signedAngleDelta = rotationTarget.cpy().sub(getCenter()).angle(upVector());
		signedAngleDelta = FancyMath.relativeLerpWithDeltaTime(.2f, delta) * signedAngleDelta;
		setRotation(getRotation() - signedAngleDelta);

		// little bit of shake for the screw lock on
		if(currentBossPhase == 1) {
			// Only in phase 1: each firing of the 1-tick `shakeTimer` jitters the lock by up to
			// plus or minus `shaking` on each axis, then lowers `shaking` and clamps it at 0.
			if(shakeTimer.advanceAndCheckTimer(mgr.deltatime)) {
				shakeTimer.reduceTimerOnce();
				if(lockVisual != null) {
					lockVisual.setCenter(
							MathUtils.random(-shaking, shaking), 
							MathUtils.random(-shaking, shaking));
				}
				// gradually reduce the shaking amount
				shaking -= shakingDecay;
				if(shaking < 0) {shaking = 0;}
			}
		}

		// rotate large tentacles
		if(currentBossPhase == 2) {
			for(LargeTentacle lt : largeTentacles) {
				// Slow constant spin of every large tentacle during phase 2, 0.01 degrees per unit
				// of delta.
				lt.baseAngle += 0.01f * delta;
			}
		}

		// change to dual psychohpide sub-phase
		if(currentBossPhase == 2 && !transitioning) {
			// Checked only outside transitions. Right after the phase 2 refill the fraction is 1,
			// so the switch waits for real damage; once made it is never undone.
			if(getHealth() / getMaxHealth() < dualAttackThreshold) {
				MAIN_PATTERNS_JUGGLE = DUAL_JUGGLE;
			}
		}

		// check if the boss died and switch to next sub phase
		if(!super.isAlive()) {
			if(currentBossPhase == 1 && !transitioning) {
				fsm.changeState(mgr, new TransitionToMainPhase());
			} else if(currentBossPhase == 2 && !transitioning) {
				// switch to last phase
				fsm.changeState(mgr, new TransitionToFinalPhase());
			} else if(!transitioning) {
				if(!deathSequenceInitiated) {
					deathSequenceInitiated = true;
					fsm.changeState(mgr, new DyingState());
				}
			}
		}

		// Protector fire runs only after the first hit has spawned the protectors and while any
		// remain alive.
		if(protectorsSpawned && protectors.notEmpty()) {
			// figure out the amount of active protectors to modulate shoostyness
			int currentCount = 0;
			for(int i = 0; i < phaseProtectorCounts.length; i++) {
				if(protectors.size <= phaseProtectorCounts[i]) {
					currentCount = i;
				}
			}
			int activeProtectorCount = shootersAtOnce[currentCount];

			// randomly try to select protectors for shooting
			if(proteccAttaccTimer.advanceAndCheckTimer(delta)) {
				// The next interval comes from the current protector count, so fire gets faster as
				// protectors die: 180 ticks with the full ring, 35 with four or fewer.
				proteccAttaccTimer.reduceTimerOnce();
				proteccAttaccTimer.setDuration(attaccTimes[currentCount]);
				Array<FinalProtector> protectorsReadyToShoot = new Array<>();
				for(FinalProtector e : protectors){
					if(e.readyToShoot()) {
						protectorsReadyToShoot.add(e);
					}
				}

				// Ready protectors are tried in shuffled order until `activeProtectorCount` of
				// them report a shot. If fewer are ready or some fail, fewer shots go out that
				// round.
				int successfullShootCounter = 0;
				for(FinalProtector shooty : mgr.gRand().randomizedArrayCopy(protectorsReadyToShoot)){
					boolean didShoot = shooty.shootStuff(mgr, attaccInaccuracy[currentCount]);
					if(didShoot) {
						successfullShootCounter++;
					}
					if(successfullShootCounter >= activeProtectorCount) {
						break;
					}
				}
			}
		}

		// clear protector array for when the proteccies die
		for(Iterator<FinalProtector> iterator = protectors.iterator(); iterator.hasNext();) {
			// Dead protectors are removed every frame. Once the array is empty `isDamageAble` can
			// pass, and `CocoonState` starts firing back.
			FinalProtector e = iterator.next();
			if(!e.isAlive()) {
				iterator.remove();
			}
		}
	}

	@Override
	public void damage(GBManager mgr, BaseThingy source, float damageAmount) {
		// The base damage handling runs first; the protector and shake reactions below follow
		// every hit, whether or not it reduced health.
		super.damage(mgr, source, damageAmount);

		// trigger proteccies
		if(currentBossPhase == 1) {
			// spawn chain protectors
			if(protectorsSpawned == false) {
				// The first hit in phase 1 spawns the protectors that `SpawnShieldGenerators`
				// built but did not spawn. Every later hit shows their chains again, with the
				// block sound while any remain.
				for(FinalProtector p : protectors) {
					mgr.spawnEntity(p);
				}
				// flush inbox so that protectors have assigned entity id before
				// they get called to show their chains with certain targets
				mgr.flushInbox();
				protectorsSpawned = true;
			}

			// dump chains
			for(FinalProtector p : protectors) {
				p.showChain();
			}
			if(protectors.notEmpty()) {
				SoundManager.play(SoundLibrary.FINAL_BOSS_CHAIN_BLOCK);
			}
		}

		// very minor little bit of screen & entity shake
		shaking += damageAmount * 2;
		// Each hit adds twice its damage to `shaking`, clamped to `maxShake`. Example: two hits of
		// 1 give 2, then 4, and a third hit stays at 4.
		if(shaking > maxShake) {
			shaking = maxShake;
		}
	}

	@Override
	public void doWhenActuallyHurt(GBManager mgr, BaseThingy source, float damageAmount) {
		// Example: a hit of 1 adds 10 to the meter. `CocoonState` drains 2 per unit of delta time,
		// so that hit buys 5 ticks of return fire at delta 1.
		super.doWhenActuallyHurt(mgr, source, damageAmount);
		// little powaah meter for each hit the boss takes :)
		damageAkku += damageAmount * 10;
	}

	@Override
	public void startFlashing() {
		// In phase 1 the lock visual flashes with the boss. This relies on `IntroState` having
		// created `lockVisual`, because it is used here without a null check. In later phases the
		// flash is passed to each tentacle.
		if(currentBossPhase == 1) {
			// flash lock visual as well
			lockVisual.startFlashing();
			super.startFlashing();
		} else {
			super.startFlashing();
			// flash tentacles as well
			for(FinalTentacle t : tentacles) {
				t.startFlashing();
			}
		}
	}

	@Override
	public boolean isAlive() {
		// Tied to the despawn flag instead of health, so the manager keeps the boss while
		// transitions and the dying animation run at zero health. `isBossDefeated` follows this
		// value.
		return !shouldDespawn;
	}

	@Override
	public void die(GBManager mgr) {
		super.die(mgr);
		// Leaving the state machine with a null state ends its per-frame logic before the death
		// explosion and tentacle removal.
		fsm.changeState(mgr, null);

		// explode
		Particles.bossExplode(mgr, this);

		// despawn tentacles
		for(FinalTentacle t : tentacles) {
			mgr.killEntity(t, true);
		}
	}
	
	@Override
	public void startBossMusic() {
		// Only phases 1 and 2 are handled here; phase 3 music is started by the callback in
		// `TransitionToFinalPhase`.
		if (currentBossPhase == 1) {
			BossMeta.changeMusic(MusicLibrary.BOSS_10_INTRO_MUSIC,
					MusicLibrary.BOSS_10_PHASE1_MUSIC);
		} else if (currentBossPhase == 2) {
			BossMeta.changeMusic(MusicLibrary.BOSS_10_TRANSITION1_MUSIC,
					MusicLibrary.BOSS_10_PHASE2_MUSIC);
		}
	}
	
	@Override
	public Timeline approachTween(GBManager mgr) {
		// No entry movement: the approach is a 60-tick pause.
		return Timeline.createSequence().pushPause(60);
	}
	
	@Override
	public boolean isBossDefeated() {
		return !isAlive();
	}
	
	/**
	 * Null until `DyingState.endState` assigns it after spawning the key.
	 */
	private BossCompletionPredicate bossCompletionPredicate;
	
	@Override
	public BossCompletionPredicate getBossCompletionPredicate() {
		return bossCompletionPredicate;
	}
	
	@Override
	public DialogueData getDialogueData() {
		DialogueData d = BossMeta.createDialogueData("stage.10.boss");
		d.icon = new SpriteData("wanted10", "default");
		d.sounds = SoundLibrary.FINAL_BOSS_TALK;
		d.maintainScreenshake = 1;
		return d;
	}

	@Override
	public int getPhaseCount() {
		if(currentBossPhase == 1) { return 3; } // three sub phases for first phase
		if(currentBossPhase == 2) { return 2; } // two phases for tentacles
		return 1; // last phase has no marker
	}

	@Override
	public BaseThingy getSuccessor() {
		return null;
	}

	@Override
	public void cleanup(GBManager gbManager) {
		// The two looping sound references are static, so they are stopped and cleared here as
		// well as in the attacks' end methods, and cannot keep playing after the boss is cleaned
		// up.
		super.cleanup(gbManager);
		gbManager.stopAndForgetLongRunningSFX(sawbladeLoopSfx);
		sawbladeLoopSfx = null;
		gbManager.stopAndForgetLongRunningSFX(electrodeLoopSfx);
		electrodeLoopSfx = null;
	}

	@Override
	public CollisionType handleReflection(GBManager mgr, BaseThingy projectile) {
		// bounce off everything except the player while protecting
		if(reflectsBullets && !(projectile instanceof Player)) {
			// Reflection dust is spawned on the boss rim, just inside its radius, in the direction
			// of the projectile, as two bursts angled at -70 and +70.
			Vector2 dir = projectile.getCenter().sub(getCenter());
			Particles.spawnReflectionDust(mgr, getCenter().add(dir.setLength(getRadius() - 1)), dir.nor(), -70);
			Particles.spawnReflectionDust(mgr, getCenter().add(dir.setLength(getRadius() - 1)), dir.nor(), 70);
			return CollisionType.REFLECTED;
		}
		return super.handleReflection(mgr, projectile);
	}

	@Override
	public boolean explosionCanHitMeFrom(BaseThingy source, Vector2 position, float radius) {
		// Explosions cannot reach the boss while it reflects, in the same window as bullet
		// reflection.
		if(reflectsBullets) {
			return false;
		}
		return super.explosionCanHitMeFrom(source, position, radius);
	}

	//region DYING STATE: big fat explosion & die
	/**
	 * Last sub-phase state of this boss. Does nothing
	 * but explosions and shaking & despawning.
	 */
	private class DyingState extends TimedState<FinalBoss> {
		/**
		 * Runs for 420 ticks. Explosions fire on a 10-tick timer and smoke on a 2-tick timer.
		 * Positional shake comes from `shakeDynamics`, which is kicked to each new random offset
		 * and then pulled back toward zero every frame.
		 */
		private Timer explosionTimer = new Timer(10, false);
		private Timer tickTimer = new Timer(2, false);
		private final Vector2 tempDir= new Vector2();	
		private TweenManager movementTweenManager = new TweenManager();
		private SecondOrderDynamics shakeDynamics = new SecondOrderDynamics(.2f, .2f, .5f,
				Vector2.Zero);

		public DyingState() {
			super(60 * 7);
		}

		@Override
		public void initState(GBManager mgr, FinalBoss e) {
			// Confirms the kill, starts the outro music, freezes the head's aim and plays the
			// attack animation with no follow-up loop.
			BossMeta.confirmBossKill(mgr, e, MusicLibrary.BOSS_10_OUTRO_MUSIC, true);
			lookAtPlayer = false;
			getAnimationSheet().setCurrentAnimationFollowupLoop("attack", null);
			// Tween type 3 toward (0, 0) is the one `GoToMiddleAndWait` uses to bring the head to
			// the middle; here it drifts the dying boss there over 300 ticks. It advances only
			// because `actState` updates this private manager.
			Tween.to(e, 3, 60 * 5).target(0, 0).start(movementTweenManager);

			// exacerbate tentacle thrashing
			for(FinalTentacle t : tentacles) {
				t.wiggleFrequency = .3f;
				t.wiggleAmplitude = 45f;
				t.spreadFactor.value = 2;
			}
			SoundManager.play(SoundLibrary.FINAL_BOSS_DEATH_START);

			// check if player has super dash tokens and grant achievement
			Player player = mgr.findPlayer();
			// The achievement is granted only if the player still holds at least one super dash
			// token when the death sequence starts.
			if(player != null && player.getSuperDashTokens() > 0) {
				GBJamGame.unlockAchievement(Achievement.I_M_NOT_EVEN_AT_FULL_POWER, true);
			}
		}

		@Override
		public State<FinalBoss> actState(GBManager mgr, FinalBoss e) {
			// apply impulses from above tweening
			movementTweenManager.update(mgr.deltatime);
			// spawn explosions & shake screen
			if(explosionTimer.advanceAndCheckTimer(mgr.deltatime)) {
				// Each explosion sets a random offset of up to 5 on each axis and resets the shake
				// dynamics to it. The dynamics update below then springs the offset back toward
				// zero until the next explosion.
				explosionTimer.reduceTimerOnce();
				Particles.bossExplode(mgr, e);
				mgr.getScreenShake().maintainScreenShakeLevel(5);
				SoundManager.play(SoundLibrary.BOSS_SMALL_EXPLOSION);
				e.shakeOffsetX = MathUtils.random(-5, 5);
				e.shakeOffsetY = MathUtils.random(-5, 5);

				// apply positional shaking impulse on the boss
				shakeDynamics.setPosition(e.shakeOffsetX, e.shakeOffsetY);
			}

			// some smoke sparkles
			if(tickTimer.advanceAndCheckTimer(mgr.deltatime)) {
				tickTimer.reduceTimerOnce();
				// The smoke puff and the ember share one random direction; the ember gets a random
				// speed from 1 to 4, the smoke a fixed 2.
				SimpleParticle kaboom = Particles.spawnFinalSmokeParticle(mgr, e.getCenter());
				// fart some embers around too
				SimpleParticle ember = Particles.spawnSimpleAnimatedParticle(mgr, e.getCenter(),
						"darkness_particle",
						"default", MathUtils.random(360f));
				ember.setTime(60);
				tempDir.set(1, 0).rotateDeg(MathUtils.random(360));
				ember.setVelocity(tempDir, MathUtils.random(1f, 4f));
				kaboom.setVelocity(tempDir, 2);
			}

			Vector2 v = shakeDynamics.Update(mgr.deltatime, Vector2.Zero);
			e.shakeOffsetX = v.x;
			e.shakeOffsetY = v.y;

			return super.actState(mgr, e);
		}

		@Override
		public State<FinalBoss> timerOver(GBManager mgr, FinalBoss e) {
			// Setting the despawn flag makes `isAlive` false, so `isBossDefeated` turns true and
			// the manager can remove the boss. Returning null leaves the state machine without a
			// state.
			shouldDespawn = true;
			return null;
		}

		@Override
		public void endState(GBManager mgr, FinalBoss e) {
			mgr.getScreenShake().shakeScreen(12);
			mgr.getScreenShake().cameraImpulse(-20);
			mgr.setSkipFrame(10f);

			// The key starts at the boss center and moves to dimension 1 if that point is outside
			// the bounds.
			final FinalKey key = new FinalKey();
			key.setCenter(e.getCenter());
			if(key.outsideBounds(mgr, 0)) {
				key.setDimensionOfBeing(1);
			}
			// Example from center (0, 0): (1, 1) normalized and scaled by 1.5 is about (1.06,
			// 1.06). Adding 0.1 gives (1.16, 1.16), and rotating 30 degrees gives about (0.42,
			// 1.58).
			Vector2 fuckTornado = e.getCenter().add(1, 1).nor().scl(1.5f).add(0.1f,
					.1f).rotateDeg(30);
			key.setSpeed(fuckTornado);
			mgr.spawnEntity(key);
			// The stage counts as finished at once, but the summary table waits until the key's
			// `lastTouchedSomething` exceeds 80.
			bossCompletionPredicate = new BossCompletionPredicate() {

				@Override
				public boolean isStageFullyFinished() {
					return true;
				}

				@Override
				public boolean readyToShowSummaryTable() {
					return key.lastTouchedSomething > 80;
				}
			};

			// As in `damage`, the inbox is flushed so the queued key spawn is processed
			// immediately.
			mgr.flushInbox();

			// `killAll` only marks the center tween as killed; the zero-length update lets the
			// manager drop it.
			movementTweenManager.killAll();
			movementTweenManager.update(0);

			// explody anim
			Visual visual = new Visual("bot_explosion", "only_large");
			visual.setCenter(e.getCenter());
			visual.setRotation(e.getRotation());
			mgr.spawnEntity(visual);
			SoundManager.play(SoundLibrary.FINAL_BOSS_DEATH_EXPLODE);
		}
	}
	//endregion

	//region MOVE TO MIDDLE AND WAIT: doctor's waiting room

	/**
	 * The FinalBoss head is not using velocities for movement but is instead controlled by
	 * tweens. Moves the head to the center and waits there until the timer runs out.
	 */
	private static class GoToMiddleAndWait extends TimedState<FinalBoss> {
		/**
		 * Has its own tween manager, advanced only in `actState`. Total state time is move plus
		 * wait; `IntroState` uses 30 and 30, so the head arrives after 30 ticks and the state ends
		 * at 60.
		 */
		private TweenManager movementTweenManager = new TweenManager();
		private State<FinalBoss> nextState;
		private float moveDuration;

		public GoToMiddleAndWait(float moveDuration, float waitDuration, State<FinalBoss> nextState) {
			super(waitDuration + moveDuration);
			this.nextState = nextState;
			this.moveDuration = moveDuration;
		}

		@Override
		public void initState(GBManager mgr, FinalBoss e) {
			Tween.to(e, 3, moveDuration).target(0, 0).start
					(movementTweenManager);
		}

		@Override
		public State<FinalBoss> actState(GBManager mgr, FinalBoss e) {
			movementTweenManager.update(mgr.deltatime);

			return super.actState(mgr, e);
		}

		@Override
		public State<FinalBoss> timerOver(GBManager mgr, FinalBoss e) {
			// Hands over the state chosen by the caller, which for the intro chain is
			// `CocoonState`.
			return nextState;
		}

		@Override
		public void endState(GBManager mgr, FinalBoss e) {
			// Kills the move tween, which may still be running if the state ended early, and lets
			// the manager discard it.
			movementTweenManager.killAll();
			movementTweenManager.update(0);
		}
	}

	//endregion
	
	//region TRANSITION TO MAIN PHASE: grow tentacles and give last blob hugs
	
	/**
	 * 1. Shake & delay.
	 * 2. Grow large tentacles
	 * 3. Switch to next phase
	 */
	private class TransitionToMainPhase extends State<FinalBoss> {

		/**
		 * Set by the last timeline callback; `actState` waits for it instead of a timer.
		 */
		private boolean done;
		private int offsetCounter;
		/**
		 * Five angles 72 degrees apart. `spawnLargeTentacle` indexes them modulo their length, so
		 * a sixth call would reuse 0.
		 */
		private int [] offsets = {0, 72, 144, 216, 288};

		@Override
		public void startState(GBManager mgr, FinalBoss boss) {
			// Phase 2 is set immediately, which stops the phase 1 lock shake in `innerAct`. The
			// boss is inactive and untargetable for the whole timeline: 180 ticks, the lock break,
			// five tentacles 30 ticks apart, then 60 ticks before `done`, about 390 ticks in all.
			boss.setActive(false);
			// `transitioning` blocks the death check from restarting this state while health is
			// still zero; the first callback clears it only after refilling health.
			boss.transitioning = true;
			boss.currentBossPhase = 2;
			boss.validTarget = false;
			if(lockVisual != null) {
				lockVisual.setCenter(0, 0);
				lockVisual.getAnimationSheet().setCurrentAnimation("angry");
			}

			// big plan for the transition
			mgr.startGameplayTween(Timeline.createSequence()
					// wait a bit before shaking etc
					.pushPause(180)
					// shake screen etc
					.push(Tween.call(new UICallback() {
						@Override
						public void execute() {
							// Health is refilled before `transitioning` is cleared, so the death
							// check in `innerAct` never sees both zero health and a cleared flag.
							boss.setMaxHealthFull(secondPhaseHealth);
							boss.transitioning = false;
							mgr.sendEvent(Event.BOSS_NEXT_PHASE, boss);
							
							// The real boss becomes an invisible, non-solid anchor; `centerBlob`
							// takes over as the visible body, and damage now arrives only through
							// weakpoints.
							boss.canShowDamageNumbers = false;
							boss.setSolidForBullets(false);
							boss.getAnimationSheet().setCurrentAnimation("invisible");

							// general big blob
							centerBlob = new Visual("fboss_blob");
							centerBlob.setZDepth(-11);
							mgr.spawnEntity(centerBlob);

							// fling the lock away
							if(lockVisual != null) {
								// The lock is flung diagonally with negative vertical gravity and
								// removed after 60 ticks.
								lockVisual.setTimeToLive(60);
								lockVisual.setSpeed(5, 5);
								lockVisual.setGy(-.25f);
								lockVisual.setGy(-.25f);
							}

							SoundManager.play(SoundLibrary.FINAL_BOSS_LOCK_BREAKING);

							// particles for fun
							Vector2 debrisDirection = new Vector2(1, 1);
							// Four debris pieces start from the diagonal (1, 1), turning 90
							// degrees counterclockwise each time, with the sprite rotated to match
							// its heading.
							for(int i = 0; i < 4; i++) {
								Visual debris = new Visual("cocoon_particles", "lock_chain");
								debris.setCenter(debrisDirection);
								debris.setSpeed(debrisDirection, 2);
								debris.setGy(-.1f);
								debris.setTimeToLive(60);
								debris.rotate(debrisDirection.angleDeg() - 45);
								mgr.spawnEntity(debris);
								debrisDirection.rotate90(0);
							}

							// explode
							Particles.createExplosion(mgr, getCenter(), 0,
									"default");
							mgr.getScreenShake().shakeScreen(4);
							mgr.getColorDynamizer().setColorLayer(0, 107, 108, 60);
						}
					}))
					// wait for dramaz
					.pushPause(30)
					.push(Tween.call(new UICallback() {
						@Override
						public void execute() {
							spawnLargeTentacle(mgr);
						}
					}))
					.pushPause(30)
					.push(Tween.call(new UICallback() {
						@Override
						public void execute() {
							spawnLargeTentacle(mgr);
						}
					}))
					.pushPause(30)
					.push(Tween.call(new UICallback() {
						@Override
						public void execute() {
							spawnLargeTentacle(mgr);
						}
					}))
					.pushPause(30)
					.push(Tween.call(new UICallback() {
						@Override
						public void execute() {
							spawnLargeTentacle(mgr);
						}
					}))
					.pushPause(30)
					.push(Tween.call(new UICallback() {
						@Override
						public void execute() {
							spawnLargeTentacle(mgr);
						}
					}))
					.pushPause(60)
					.push(Tween.call(new UICallback() {
						@Override
						public void execute() {
							done = true;
						}
					})));
		}

		/**
		 * Each call takes the next angle, registers the tentacle so `innerAct` spins it and
		 * weakpoint spawns can use its parts, and puffs smoke from the origin in that direction.
		 */
		private void spawnLargeTentacle(GBManager mgr) {
			// grow da tentacle
			LargeTentacle lt = new LargeTentacle();
			lt.baseAngle = offsets[offsetCounter % offsets.length];
			largeTentacles.add(lt);
			mgr.spawnEntity(lt);
			offsetCounter++;

			// explosie!
			Vector2 dir = new Vector2(1, 0);
			Particles.spawnSmokeBurstParticles(mgr, Vector2.Zero, dir.setAngleDeg(lt.baseAngle));
			SoundManager.play(SoundLibrary.FINAL_BOSS_TENTACLE_SPROUT);
			mgr.getScreenShake().shakeScreen(5);
			mgr.getScreenShake().cameraImpulse(-10);
		}

		@Override
		public State<FinalBoss> actState(GBManager mgr, FinalBoss e) {
			// Once `done` is set the boss is reactivated and handed to the current juggle, which
			// is still the single juggle because health was just refilled.
			if(done) {
				// start normal juggle state
				e.setActive(true);
				return MAIN_PATTERNS_JUGGLE;
			}

			return null;
		}

		@Override
		public void endState(GBManager mgr, FinalBoss e) {

		}
	}
	
	//endregion
	
	//region TRANSITION TO FINAL PHASE: blob rumble, eye popping out, & shield);

	/**
	 * 1. Background music change
	 * 2. Head pops out and tentacles grow
	 * 3. Shield goes up for a while
	 */
	private class TransitionToFinalPhase extends State<FinalBoss> {
		/**
		 * Set by the final timeline callback; `actState` returns null until then.
		 */
		private boolean done;

		@Override
		public void startState(GBManager mgr, FinalBoss boss) {
			// Phase 3 is set at once and the boss becomes targetable again, while staying inactive
			// until the timeline ends.
			boss.setActive(false);
			boss.transitioning = true;
			boss.currentBossPhase = 3;
			boss.validTarget = true;

			// Timeline: 60 ticks, then the phase 3 music; 120 ticks, then the head reappears; 30
			// ticks, then health refill and tentacles; 180 more ticks, then `done`. That makes 390
			// ticks in all.
			mgr.startGameplayTween(Timeline.createSequence()
					// wait a second before shaking etc
					.pushPause(60)
					// change the music
					.push(Tween.call(new UICallback() {
						@Override
						public void execute() {
							BossMeta.changeMusic(MusicLibrary.BOSS_10_TRANSITION2_MUSIC, MusicLibrary.BOSS_10_PHASE3_MUSIC);
						}
					}))
					.pushPause(120)
					.push(Tween.call(new UICallback() {
						@Override
						public void execute() {
							// position eyeball again
							boss.updateFanta("the_head", 32, 6);
							// The head sprite replaces the invisible body, becomes solid again and
							// is placed at the origin; the blob is killed by setting its health to
							// -1.
							boss.getAnimationSheet().setCurrentAnimationFollowupLoop("spawn", null);
							boss.canShowDamageNumbers = true;
							boss.setSolidForBullets(true);
							boss.setCenter(0, 0);
							if(centerBlob != null) {centerBlob.setHealth(-1);}

							// start going crazy
							Vector2 right = new Vector2(0, 1);
							// Four debris pieces fly out from (0, 1), each turned 90 degrees from
							// the last.
							for(int i = 0; i < 4; i++) {
								Visual debris = new Visual("cocoon_particles", "default");
								debris.setCenter(right);
								debris.setSpeed(right, 2);
								debris.setGy(-.1f);
								debris.setTimeToLive(60);
								debris.rotate(right.angleDeg() - 90);
								mgr.spawnEntity(debris);
								right.rotate90(0);
							}

							particleExplosion(mgr, 50, 60, 60, 1, 4, .99f);
							// explode
							Particles.createExplosion(mgr, getCenter(), 0,
									"default");

							mgr.getScreenShake().shakeScreen(7);
						}
					}))
					.pushPause(30)
					.push(Tween.call(new UICallback() {
						@Override
						public void execute() {
							// Health is refilled first, as in the phase 2 transition, before the
							// guard flag is cleared.
							boss.setMaxHealthFull(thirdPhaseHealth);
							boss.transitioning = false;
							mgr.sendEvent(Event.BOSS_NEXT_PHASE, boss);
							// initialize tentacles
							Vector2 center = new Vector2(0, -8);
							// Six tentacles anchored at (0, -8) fan out at -60, -36, -12, 12, 36
							// and 60 degrees.
							for (int i = 0; i < 6; i++) {
								FinalTentacle tenti = new FinalTentacle(boss, center, -60 + 24 * i);
								mgr.spawnEntity(tenti);
								tentacles.add(tenti);
							}

							// remove all muscle tentacles
							for(LargeTentacle lt : largeTentacles) {
								mgr.killEntity(lt, true);
							}
							SoundManager.play(SoundLibrary.FINAL_BOSS_TRANSFORM);

							mgr.getColorDynamizer().setColorLayer(0, 109, 110, 60);
						}
					}))
					.pushPause(180)
					.push(Tween.call(new UICallback() {
						@Override
						public void execute() {
							done = true;
						}
					})));
		}

		@Override
		public State<FinalBoss> actState(GBManager mgr, FinalBoss e) {
			// Phase 3 opens with a 60-tick bubble shield, then the loop of moving, shooting and
			// idling begins.
			if(done) {
				// shield up, then start moving around
				e.setActive(true);
				e.transitioning = false;
				MoveToRandomPositionWithWrap randomPos = new MoveToRandomPositionWithWrap();
				return new BubbleShieldMeUp(60, randomPos);
			}

			return null;
		}

		@Override
		public void endState(GBManager mgr, FinalBoss e) {

		}
	}
	
	//endregion
	
	//region INTRO: hug
	
	class IntroState extends TimedState<FinalBoss> {
		
		/**
		 * Three seconds of intro at 60 ticks per second.
		 */
		public IntroState() {
			super(60 * 3);
		}

		@Override
		public void initState(GBManager mgr, FinalBoss e) {
			// spawn da locky screw lock
			lockVisual = new Visual("the_lock");
			// Drawn at depth 60 over the body, and kept in a field so the phase 1 shake, flashing
			// and the phase 2 lock break can reach it.
			lockVisual.setZDepth(60);
			mgr.spawnEntity(lockVisual);

			// boom KABOOM
			Particles.spawnFinalSmokePoofParticles(mgr.foreground, e.getCenter());
			particleExplosion(mgr, 30, 30, 60, 3, 5, .93f);
		}

		@Override
		public State<FinalBoss> timerOver(GBManager mgr, FinalBoss e) {
			// The chain is built back to front: protectors are created first, then the head moves
			// to the middle, then the cocoon holds.
			CocoonState nextState = new CocoonState();
			GoToMiddleAndWait afterShield = new GoToMiddleAndWait(30, 30, nextState);
			return new SpawnShieldGenerators(afterShield);
		}

		@Override
		public void endState(GBManager mgr, FinalBoss e) {
		}
	}
	
	//endregion

	private void particleExplosion(GBManager mgr, int count, float inaccuracy, float delay, float
			lower, float higher, float fx) {
		// big big particle explosion
		tempDir.set(1, 0);
		// Particles are spread evenly by turning `tempDir` 360 / count degrees before each
		// velocity, so the first one is already one step from 0. Example: 50 particles step 7.2
		// degrees. Each lives for the delay plus up to `inaccuracy` ticks and gets a speed between
		// `lower` and `higher`.
		Vector2 insideEntity = getCenter();
		for(int i = 0; i < count; i++) {
			SimpleParticle debris3 = Particles.spawnSimpleAnimatedParticle(mgr, insideEntity, 
			"darkness_particle",
					"default", MathUtils.random(360f));
			debris3.setTime(MathUtils.random(inaccuracy) + delay);
			debris3.setFx(fx);
			debris3.setFy(fx);
			tempDir.rotateDeg(360f / count);
			debris3.setVelocity(tempDir, MathUtils.random(lower, higher));
		}
	}

	/**
	 * A one-frame state: it builds the protector ring, then hands over in its first act.
	 */
	private class SpawnShieldGenerators extends State<FinalBoss> {

		private State<FinalBoss> nextState;

		public SpawnShieldGenerators(State<FinalBoss> nextState) {
			this.nextState = nextState;
		}

		@Override
		public void startState(GBManager mgr, FinalBoss e) {
			// The first protector starts at (0, 40) and the position turns 18 degrees per
			// protector; each one attaches to the surface closest to its start point in dimension
			// 1.
			Vector2 pos = new Vector2(0, 40);
			for(int i = 0; i < protectorsTotalCount; i++) {
				FinalProtector zap = new FinalProtector();
				zap.setCenter(pos);
				zap.setDimensionOfBeing(1);
				zap.attachToClosestSurface(mgr);
				pos.rotateDeg(360f / protectorsTotalCount);
				// Protectors are only collected here; `damage` spawns them on the first hit.
				// Clearing `protectorsSpawned` makes that first hit do the spawning.
				protectors.add(zap);
			}

			protectorsSpawned = false;
		}

		@Override
		public State<FinalBoss> actState(GBManager mgr, FinalBoss e) {
			return nextState;
		}

		@Override
		public void endState(GBManager mgr, FinalBoss e) {

		}
	}

	//region BUBBLE SHIELD

	private class BubbleShieldMeUp extends TimedState<FinalBoss> {

		/**
		 * Duration and follow-up come from the caller: 60 ticks after the phase 3 transition, 180
		 * ticks at each sub-phase change.
		 */
		private State<FinalBoss> nextPhase;

		public BubbleShieldMeUp(float duration, State<FinalBoss> nextPhase) {
			super(duration);
			this.nextPhase = nextPhase;
		}

		@Override
		public void initState(GBManager mgr, FinalBoss e) {
			// Each shield phase also spawns a health pickup and counts toward `alternate`.
			spawnHealthImp(mgr);
			alternate++;
			mgr.getScreenShake().cameraImpulse(5);
			for(FinalTentacle ft : tentacles) {
				ft.curvingFactor.value = 3;
			}
			e.getAnimationSheet().setCurrentAnimation("protect", true);
			// Reflection lasts exactly as long as this state; `endState` turns it off again.
			reflectsBullets = true;
			SoundManager.play(SoundLibrary.FINAL_BOSS_PROTECT);
		}

		@Override
		public State<FinalBoss> timerOver(GBManager mgr, FinalBoss e) {
			return nextPhase;
		}

		@Override
		public void endState(GBManager mgr, FinalBoss e) {
			for(FinalTentacle ft : tentacles) {
				ft.curvingFactor.value = -.5f;
			}
			reflectsBullets = false;

			// leave a bubble shield behind after reflecting
			BubbleShield shield = new BubbleShield(e, 0);
			// After reflecting ends, the boss keeps a bubble shield with the large bubble sprite,
			// and the tentacles go back to the resting curve used by the move state.
			shield.bubbleAnimationSheet = AnimationsLoader.getInstance().getAnimationSheetInstance("large_bubble");
			e.setShield(shield);
			e.getAnimationSheet().setCurrentAnimation("default", true);
		}
	}

	//endregion

	@Override
	public boolean isDamageAble() {
		// cannot be damaged when protectors exist
		return super.isDamageAble() && protectors.isEmpty();
	}

	/**
	 * Picks, from all large tentacles, the part at index `musculephase` that is closest to `pos`
	 * and not yet hosting a weakpoint; the search starts from a 9999 distance cap. If nothing
	 * qualifies, the weakpoint is still spawned and returned, with no part to follow. Each large
	 * tentacle must have a part at that index.
	 */
	public Weakpoint spawnWeakpointOnTentacle(GBManager mgr, Vector2 pos, int musculephase) {
		// find most suitable tentacle turf
		BaseThingy bestTentacleLol = null;
		float maxDist = 9999;
		for(LargeTentacle lt : largeTentacles) {
			BaseThingy checkAss = lt.getParts().get(musculephase);
			float dist = checkAss.getCenter().dst(pos);
			if(dist < maxDist && !tentacleWeakpoints.contains(checkAss, true)) {
				maxDist = dist;
				bestTentacleLol = checkAss;
			}
		}

		Weakpoint weakness = new Weakpoint(FinalBoss.this);
		weakness.follow = bestTentacleLol;
		// Only a found part is reserved and used as the start position; `Weakpoint.unfollow`
		// releases the reservation.
		if(weakness.follow != null) {
			tentacleWeakpoints.add(bestTentacleLol);
			weakness.setCenter(bestTentacleLol.getCenter());
		}
		mgr.spawnEntity(weakness);
		return weakness;
	}

	/**
	 * Static, so the looping sound set by the latest sawblade run is shared by all instances; it
	 * is stopped and cleared in the attack, its end method and `cleanup`.
	 */
	private static SoundFXReference sawbladeLoopSfx;

	private static SoundFXReference electrodeLoopSfx;

	/**
	 * An eye spawned by phase 2 attacks. It has 20 health of its own, forwards damage it actually
	 * takes to the boss, and runs a small lifecycle in `state`: 0 warm-up, 1 grow, 2 open, 3
	 * destroyed, 4 hiding, after which `isAlive` goes false.
	 */
	static class Weakpoint extends SurfaceWalker {

		/**
		 * When set, the eye copies this entity's x and y every act; reserved in the boss's
		 * `tentacleWeakpoints` when spawned on a tentacle.
		 */
		private BaseThingy follow;
		/**
		 * Lets the eye push solid walkers out of itself on contact; used by the worm attack.
		 */
		public boolean pushy;
		private boolean shouldDespawn;
		/**
		 * `delay` is the warm-up before growing, 60 by default. `maxTimer` is the open lifetime,
		 * 360 by default; it is advanced only in states 2 and 3, so it counts from opening, not
		 * from spawning.
		 */
		private Timer delay = new Timer(60, false);
		private Timer maxTimer = new Timer(6 * 60, false);
		private int state;
		public boolean visible = true;
		private boolean fartsParticles = true;
		private Timer tickTimer = new Timer(1, false);
		/**
		 * Entity that also flashes when the eye flashes, used when the eye itself is invisible.
		 */
		public BaseThingy substitute;
		private FinalBoss finalBoss;

		public Weakpoint(FinalBoss finalBoss) {
			super(8, 0, false);
			this.finalBoss = finalBoss;
			updateFanta("the_eye", 32, 8);
			hurtSound = SoundLibrary.ENEMY_HIT;
			setZDepth(15);
			setFixated(true);
			setRotation(MathUtils.random(360f));
			setDimensionOfBeing(2);
			setSolidForBullets(false);
			setMaxHealthFull(20);
			canShowHealthbar = false;
		}

		@Override
		public void act(GBManager mgr, float delta) {
			super.act(mgr, delta);
			// follower gather to  followie
			if(follow != null) {
				setCenter(follow.getX(), follow.getY());
			}

			// little farts effect
			if(fartsParticles) {
				if(tickTimer.advanceAndCheckTimer(delta)) {
					tickTimer.reduceTimerOnce();
					Particles.spawnFinalSmokeParticle(mgr, getCenter());
				}
			}

			//LUL state machine
			if(state == 0) { // spawnie
				// Warm-up: when `delay` fires the grow animation starts. With `setTimings(0, ...)`
				// this happens on the first act.
				if(delay.advanceAndCheckTimer(delta)) {
					state = 1;
					getAnimationSheet().setCurrentAnimation("grow", true);
				}
			} else if(state == 1) { // waiting for spawnie to be done
				// The eye can be shot only after the grow animation has finished and it has
				// opened.
				if(getAnimationSheet().isAnimationFinished()) {
					state = 2;
					getAnimationSheet().setCurrentAnimation("open", true);
					// can also be hurt now
					setSolidForBullets(true);
				}
			} else if(state == 2) { // alive. wait for death
				// Health at or below zero marks the eye as destroyed. Otherwise it hides when its
				// followed entity dies, when its open time runs out, or when the boss leaves phase
				// 2. Because `||` short-circuits, `maxTimer` is not advanced on a frame where the
				// followed entity is already dead.
				if(getHealth() <= 0) {
					state = 3;
					getAnimationSheet().setCurrentAnimation("damaged", true);
				} else if ((follow != null && !follow.isAlive())
						|| maxTimer.advanceAndCheckTimer(delta)
						|| finalBoss.currentBossPhase != 2) {
					state = 4;
					getAnimationSheet().setCurrentAnimation("hide", true);
				}
			} else if(state == 3) { // destroyed. wait for annimo end
				// Once the damaged animation ends the eye stops blocking bullets and puffing
				// smoke, but it stays until one of the same hide conditions as state 2 sends it to
				// state 4.
				if(getAnimationSheet().isAnimationFinished()) {
					state = 3;
					setSolidForBullets(false);
					fartsParticles = false;
				}
				if(follow != null && !follow.isAlive() || maxTimer.advanceAndCheckTimer
						(delta)
						|| finalBoss.currentBossPhase != 2) {
					state = 4;
					getAnimationSheet().setCurrentAnimation("hide_damaged", true);
				}
			} else if(state == 4) { // end
				// The despawn flag is set only when the hide animation finishes, so the eye is
				// removed after it visibly closes.
				if(getAnimationSheet().isAnimationFinished()) {
					shouldDespawn = true;
				}
			}
		}

		@Override
		public boolean isAlive() {
			return !shouldDespawn;
		}

		@Override
		public void die(GBManager mgr) {
			// Dying releases the tentacle reservation so later attacks can reuse that part.
			super.die(mgr);
			unfollow();
		}

		@Override
		public void doWhenActuallyHurt(GBManager mgr, BaseThingy source, float damageAmount) {
			super.doWhenActuallyHurt(mgr, source, damageAmount);
			// Each damage amount that actually hurts the eye goes through the boss's own `damage`,
			// which adds shake and any phase 1 reaction.
			finalBoss.damage(mgr, source, damageAmount);
		}

		public void setTimings(float eyeWarmup, float maxExistenz) {
			// Example: `BirdSwoopAttack` calls this with 60 and 150, so the eye waits 60 ticks,
			// plays its grow animation, then stays open for up to 150 ticks.
			delay.setDuration(eyeWarmup);
			maxTimer.setDuration(maxExistenz);
		}

		public void hideIt(float after) {
			// Works through `maxTimer`, which is checked only in states 2 and 3. An eye that is
			// still warming up or growing therefore hides only after it opens. Attacks call the
			// no-argument form from their end methods.
			maxTimer.setTimerLessThanDuration(after);
		}

		public void dissappear() {
			hideIt();
		}

		public void hideIt() {
			hideIt(0);
		}

		public void unfollow() {
			// The reservation is removed by identity and `follow` is cleared, so the eye stops
			// tracking and keeps its current position.
			finalBoss.tentacleWeakpoints.removeValue(follow, true);
			follow = null;
		}

		@Override
		public void interactWith(Entity that, Collision direction, GBManager mgr) {
			super.interactWith(that, direction, mgr);
			if(pushy) {
				pushOutSolidWalkers(direction, that);
			}
		}

		@Override
		public void render(Batch batch) {
			// An invisible eye still collides and takes damage; only drawing is skipped.
			if(visible) {
				super.render(batch);
			}
		}

		@Override
		public void startFlashing() {
			// deflect flash to attached substitute
			if(substitute != null) substitute.startFlashing();
			super.startFlashing();
		}
	}

	////// attacks & such //////
	
	//region ROTATE SKULL AND SHOOT BOOMERANG

	private class ShootBoomerang extends TimedState<FinalBoss> {

		/**
		 * `aimOffset` rotates the shot away from the head's up vector; the move state creates this
		 * with the default 0.
		 */
		public float aimOffset;
		public float boomerangSpeed = 2f;
		private Timer tickTimer = new Timer(1, false);

		/**
		 * The duration comes from difficulty, 30, 25 or 20 ticks, and the shot fires only when it
		 * runs out.
		 */
		public ShootBoomerang(float duration) {
			super(duration);
		}

		@Override
		public void initState(GBManager mgr, FinalBoss e) {
			// The counter is raised once per volley here, so `shootSkull` and `shootBoomerang` see
			// the same parity for the whole state.
			alternate++;
			for(FinalTentacle ft : tentacles) {
				ft.curvingFactor.value = 1.2f;
			}

			e.getAnimationSheet().setCurrentAnimation("attack");

			// play special SFX
			SoundManager.play(SoundLibrary.FINAL_BOSS_AIM_FOCUS);
		}

		@Override
		public State<FinalBoss> actState(GBManager mgr, FinalBoss e) {
			// Set on every act, so the head tracks the player throughout the charge.
			lookAtPlayer = true;

			// Each firing of the 1-tick timer puts a particle at the muzzle: dark before a skull
			// volley, glowing before a boomerang volley.
			if(tickTimer.advanceAndCheckTimer(mgr.deltatime)) {
				tickTimer.reduceTimerOnce();
				// little particles at head to acknowledge gosh
				if(shootSkull()) {
					Particles.spawnDarkParticle(mgr.foreground, spawnBulletLocation());
				} else {
					Particles.spawnGlowingParticle(mgr.foreground, spawnBulletLocation());
				}
			}

			return super.actState(mgr, e);
		}

		@Override
		public State<FinalBoss> timerOver(GBManager mgr, FinalBoss e) {

			// After firing, tracking stops and the boss idles for 60 ticks, then moves again,
			// which keeps the phase 3 cycle of move, shoot and idle.
			shootBoomerang(mgr, e);

			for(FinalTentacle ft : tentacles) {
				ft.curvingFactor.value = .1f;
			}

			lookAtPlayer = false;

			e.getAnimationSheet().setCurrentAnimation("default");

			return new IdleState<>(1 * 60, new MoveToRandomPositionWithWrap());
		}

		
		/**
		 * Sub-phase 0 always fires big balls, sub-phase 1 always boomerangs, and sub-phase 2 fires
		 * balls when `alternate` is odd and boomerangs when it is even.
		 */
		private boolean shootSkull() {
			boolean evenTurn = alternate % 2 == 0;
			if(subPhase == 0) {
				return true;
			} else if(subPhase == 1) {
				return false;
			} else {
				return !evenTurn;
			}
		}

		protected void shootBoomerang(GBManager mgr, FinalBoss e) {

			int shotCount;
			int spreadAngle;
			// Even `alternate` gives 2 shots spread over 33 degrees; odd gives 3 shots over 54.
			// Example: sub-phase 2 with `alternate` 5 fires 3 slow big balls at 0.25 speed across
			// 54 degrees.
			boolean switchy = alternate % 2 == 0;
			int particleSprite = 1;

			if(switchy) {
				shotCount = 2;
				spreadAngle = 33;
			} else {
				shotCount = 3;
				spreadAngle = 54;
			}

			boolean skullyShoots = shootSkull();
			float realSpeed = skullyShoots ? .25f : boomerangSpeed;

			if(!skullyShoots) {
				particleSprite = 4;
			}

			// The anonymous shooter builds a `BigBall` or a `BigBoomerang`, the latter assignable
			// because it is a `BigBall` subtype. Both stay in dimension 2, skip the out-of-bounds
			// check and despawn instead of warping. Boomerangs get their return direction set
			// after the base modification.
			SimpleShooting sht = new SimpleShooting(0, realSpeed, Bullet.BulletType.ENEMY_SMALL, shotCount, spreadAngle) {
				@Override
				public BaseThingy createProjectile(BaseThingy source) {
					BigBall b;
					if(skullyShoots) {
						b = new BigBall();
					} else {
						b = new BigBoomerang();
					}
					b.setSource(source);
					b.checkOutOfBounds = false;
					b.setDimensionOfBeing(2);
					b.despawnInsteadOfWarp = true;
					return b;
				}
				@Override
				public void modifyProjectile(GBManager mgr, BaseThingy projectile) {
					super.modifyProjectile(mgr, projectile);
					if(projectile instanceof BigBoomerang) {
						((BigBoomerang) projectile).updateReturnDirection(mgr);
					}
				}
			};
			sht.setShootSounds(SoundLibrary.FINAL_BOSS_AIM_RELEASE);
			sht.setSoulbound(true);
			// The aim uses a copy of the up vector, so rotating it leaves the boss's own up vector
			// unchanged.
			Vector2 shootDir = e.upVector().cpy();
			shootDir.rotateDeg(aimOffset);
			sht.shoot(mgr, null, e, spawnBulletLocation(), shootDir);

			// little firin particles
			for(int i = 0; i < 10; i++) {
				// Ten muzzle particles go out in a ring, 360 / 10 = 36 degrees apart, using sprite
				// 1 for balls or 4 for boomerangs.
				Particles.spawnPlainParticle(mgr, particleSprite, 4, spawnBulletLocation(), shootDir, 3, 2, 2.2f, 3, 10, Vector2.Zero);
				shootDir.rotateDeg(360 / 10);
			}
		}

		@Override
		public void endState(GBManager mgr, FinalBoss e) {

		}
	}
	
	//endregion

	////// spawny things things //////
	
	private void spawnHealthImp(GBManager mgr) {
        // The pickup starts at half the world width along the x axis, is randomly displaced,
        // snapped to the warp horizon, and then drifts in the negative x direction at 0.3 with a
        // small wobble.
        HealthImp h = new HealthImp(HealthImp.ImpType.HP);
		WorldBounds worldBounds = mgr.getWorldBounds();
		Vector2 left = tempPos.set(worldBounds.getWidth() / 2f, 0);
        SimpleWave.randomDisplace(mgr, left, 2);
		h.setDimensionOfBeing(2);
        h.setCenter(mgr.closestPointOnNonEuclidWarpHorizon(left));
        h.setFrequency(.06f);
        h.setAmplitude(.2f);
        h.setFlyDirection(tempDir.set(-.3f, 0));
        mgr.spawnEntity(h);
    }

	public Vector2 spawnBulletLocation() {
		// Muzzle point 14 units along the head's up vector from its center, written into a reused
		// field vector.
		return getCenterReuse(tempBulletSpawnLocation).mulAdd(upVector(), 14);
	}

	private final Vector2 tempBulletSpawnLocation = new Vector2();


	
	//region cocoon state

	class CocoonState extends State<FinalBoss> {
		/**
		 * Three bursts are built once per state instance. The boomerang burst aims at the player
		 * with difficulty-scaled count and range (3, 5 or 8 boomerangs over 60, 90 or 150). The
		 * razor-leaf burst uses the same aim modules. The delay-bullet burst is fixed to dimension
		 * 0.
		 */
		SimpleBurst boomerangs;

		SimpleBurst razorleafBullets;

		SimpleBurst delayBullets;
		public CocoonState() {
			int boomieCount = GBJamGame.byDifficulty(3, 5, 8);
			float range = GBJamGame.byDifficulty(60, 90, 150);
			SimpleShooting shooting = new BoomerangShooting(0, 1.2f, boomieCount, range);
			shooting.setSoulbound(true);
			boomerangs = new SimpleBurst(9999, 30, shooting);
			boomerangs.addBurstModule(new PlayerAimModule());
			boomerangs.addBurstModule(new StormtrooperModule(170, -170));

			SimpleShooting shooting2 = new RazorLeafShooting(0, 
					1.2f,
					1, 0);
			shooting2.setDepth(61);
			shooting2.setSoulbound(true);
			razorleafBullets = new SimpleBurst(9999,
					30,shooting2);
			razorleafBullets.addBurstModule(new PlayerAimModule());
			razorleafBullets.addBurstModule(new StormtrooperModule(170, -170));

			SimpleShooting tempShoot = new SimpleShooting(0, 1.8f, Bullet.BulletType.ENEMY_DELAY, 
					1,
					true);
			tempShoot.setDepth(61);
			delayBullets = new SimpleBurst(100, 60, tempShoot);
			delayBullets.setFixedDimension(0);
		}
		@Override
		public void startState(GBManager mgr, FinalBoss e) {
			// Only the boomerang burst is reset here; it is fired once, from the end-state
			// timeline.
			boomerangs.reset(mgr);
		}

		@Override
		public State<FinalBoss> actState(GBManager mgr, FinalBoss e) {

			// shoot back while the power meter is charged and the protectors are gone
			if(protectorsSpawned && protectors.isEmpty()) {
				// Return fire needs the protectors spawned and all destroyed, and it lasts only
				// while the hit meter stays above zero.
				if(damageAkku > 0) {
					damageAkku -= mgr.deltatime * 2;
					float health = e.getHealth() / e.getMaxHealth();
					// The fire-rate duration follows remaining health: 45 at full health, 32.5 at
					// half, 20 near zero, so fire speeds up as the boss weakens. The delay bullets
					// use 2 + 25 × health, from 27 down to 2.
					float fcount = 20 + health * 25;
					razorleafBullets.getFirerate().setDuration(fcount);
					Vector2 spawnPos = e.getCenter();
					Vector2 defaultdir = e.upVector();
					Entity lurk = mgr.findPlayer();
					if(lurk != null) {
						lurk.getCenterReuse(defaultdir).sub(spawnPos).nor();
					}
					// The spawn point starts at the boss center and is shifted by `karthesianAdd`
					// using -10 and a random value in plus or minus 10 relative to the aim
					// direction toward the player, or the up vector when there is no player.
					FancyMath.karthesianAdd(spawnPos, defaultdir, -10, mgr.gRand().random(-10f, 10));
					razorleafBullets.shootBurstFollow(mgr, e, spawnPos, defaultdir);
					// delay bullets in random directions
					delayBullets.getFirerate().setDuration(2 + health * 25);
					Vector2 randDir = mgr.gRand().randomVector();
					delayBullets.shootBurstFollow(mgr, e, getCenter(), randDir);
				}
			}

			// Never returns a state: phase 1 ends only when the death check in `innerAct` replaces
			// this state.
			return null;
		}

		/**
		 * On leaving, a gameplay tween that runs independently of the state machine fires one
		 * aimed boomerang burst after 30 ticks and spawns a health pickup 30 ticks later.
		 */
		@Override
		public void endState(GBManager mgr, FinalBoss e) {
			// wait a while in the end
			mgr.startGameplayTween(Timeline.createSequence()
					.pushPause(30)
					.push(Tween.call(new UICallback() {
						@Override
						public void execute() {
							Vector2 spawnPos = e.getCenter();
							Vector2 defaultdir = e.upVector();
							Entity player = mgr.findPlayer();
							if(player != null) {
								player.getCenterReuse(defaultdir).sub(spawnPos).nor();
							}
							FancyMath.karthesianAdd(spawnPos, defaultdir, -10, 0);
							boomerangs.shootBurstFollow(mgr, e, spawnPos, defaultdir);
						}
					}))
					.pushPause(30)
					.push(Tween.call(new UICallback() {
						@Override
						public void execute() {
							// spawn health imp
							spawnHealthImp(mgr);
						}
					}))
			);
		}
	}
	
	//endregion

	//region move To a random position

	private class MoveToRandomPositionWithWrap extends TimedState<FinalBoss> {

		/**
		 * Set once the path enters its second segment, so the tentacles are warped only once per
		 * move.
		 */
		private boolean warped;
		private final Vector2 targetPos = new Vector2();
		/**
		 * Minimum travel distance from the origin: 20 for a plain move, 50 for a warp or a start
		 * near the center; the maximum is 80 either way.
		 */
		private float regularMinHeight = 20;
		private float warpMinHeight = 50;
		private float maxHeight = 80;
		private SegmentPath segmentPath = new SegmentPath();
		private TweenManager movementTweenManager = new TweenManager();
		private final Vector2 warpDelta = new Vector2();


		public MoveToRandomPositionWithWrap() {
			super(1 * 60);
		}

		@Override
		public void initState(GBManager mgr, FinalBoss e) {
			movementTweenManager.killAll();
			// A warp is allowed only when `alternate` is a multiple of 3.
			boolean warpPossible = alternate % 3 == 0;
			for(FinalTentacle ft : tentacles) {
				ft.curvingFactor.value = -.5f;
			}
			for(FinalTentacle ft : tentacles) {
				ft.spreadFactor.value = -1;
			}
			warped = false;

			float range = warpPossible ? warpMinHeight : regularMinHeight;

			float maybeAngle = 160;

			// Within 30 of the origin, the target direction is straight up with up to 160 degrees
			// of random turn and no warp. Otherwise it points through the origin to the opposite
			// side, with up to 60 degrees of turn.
			if(e.getCenterReuse(targetPos).len() < 30) {
				targetPos.set(0, 1);
				range = warpMinHeight;
				warpPossible = false;
				maybeAngle = 160;
			} else {
				targetPos.scl(-1).nor();
				maybeAngle = 60;
			}


			float height = warpPossible ? warpMinHeight : range;

			// The target length is random between the chosen minimum and 80, then the direction
			// gets its random turn.
			height = mgr.gRand().random(height, maxHeight);
			targetPos.setLength(height).rotateDeg(mgr
							.gRand()
							.random(-maybeAngle, maybeAngle));

			// calculate pivot
			Vector2 pivot = mgr.closestPointOnNonEuclidWarpHorizon(e.getCenter());
			// Both the start and the target are projected onto the warp horizon at length 140; the
			// target's projection is flipped, and the two are averaged and pushed back to 140 to
			// give the exit point.
			pivot.setLength(140);
			Vector2 pivot2 = mgr.closestPointOnNonEuclidWarpHorizon(targetPos.cpy());
			pivot2.setLength(140);
			pivot2.scl(-1);
			pivot.lerp(pivot2, .5f).setLength(140);

			segmentPath.clear();
			segmentPath.setProgress(0);
			if(warpPossible) {
				segmentPath.addSegment(
						e.getCenter(),
						pivot);
				// The warp path runs to the exit point, then restarts at the opposite point.
				// `warpDelta` ends as minus twice the exit point: with pivot (140, 0), the second
				// segment starts at (-140, 0) and the delta is (-280, 0), which `actState` applies
				// to the tentacles.
				warpDelta.set(pivot).scl(-1).setLength(140);
				segmentPath.addSegment(warpDelta, targetPos);
				warpDelta.sub(pivot);
			} else {
				segmentPath.addSegment(e.getCenter(), targetPos);
			}

			// tween the path progress
			float duration = getTimer().getDuration();
			// Path progress tweens from 0 to 1 over the state's 60 ticks. At 80 percent, 48 ticks,
			// the head starts tracking the player and the tentacles stop spreading.
			Timeline.createParallel()
					.push(Tween.to(segmentPath.getFloatContainer(), 0, duration)
			.target(1f))
					.beginSequence()
					.pushPause(duration * .8f)
					.push(Tween.call(new UICallback() {
						@Override
						public void execute() {
							lookAtPlayer = true;
							for(FinalTentacle ft : tentacles) {
								ft.spreadFactor.value = 0;
							}
						}
					}))
					.end()
			.start(movementTweenManager);

			SoundManager.play(SoundLibrary.FINAL_BOSS_MOVE);
		}

		@Override
		public State<FinalBoss> actState(GBManager mgr, FinalBoss e) {
			// Tweens advance only through this private manager. The path writes the current
			// position into `center`, which is applied to the boss below.
			movementTweenManager.update(mgr.deltatime);
			Vector2 center = e.getCenter();
			SegmentPath.Segment segment = segmentPath.calculateCurrentPosition(center);
			segment.delta(new Vector2());

			// Until tracking starts, the head faces the end of the current segment.
			if(!lookAtPlayer) {
				rotationTarget.set(segment.end);
			}


			// Crossing into segment 1 means the head jumped across the horizon; the tentacles are
			// shifted by the same delta.
			if(segmentPath.currentSegment() > 0 && !warped) {
				// warp dt tentacles too!!!!!
				warped = true;
				for(FinalTentacle ft : tentacles) {
					ft.warp(warpDelta);
				}
			}

			e.setCenter(center);

			return super.actState(mgr, e);
		}

		@Override
		public State<FinalBoss> timerOver(GBManager mgr, FinalBoss e) {
			// handle sub phases here
			float time = GBJamGame.byDifficulty(30, 25, 20);
			State<FinalBoss> nextState = new ShootBoomerang(time);

			// At most one sub-phase step per move. A hit that drops health from 80 percent to 30
			// percent first enters sub-phase 1, and the next move then enters sub-phase 2. Each
			// step inserts a 180-tick shield before the next move.
			if(subPhase == 0 && e.getHealth() / e.getMaxHealth() < subPhaseThreshold1) {
				subPhase = 1;
				// skip to new state
				MoveToRandomPositionWithWrap randomPos = new MoveToRandomPositionWithWrap();
				return new BubbleShieldMeUp(3 * 60, randomPos);
			}
			if(subPhase == 1 && e.getHealth() / e.getMaxHealth() < subPhaseThreshold2) {
				subPhase = 2;
				// skip to new state
				MoveToRandomPositionWithWrap randomPos = new MoveToRandomPositionWithWrap();
				return new BubbleShieldMeUp(3 * 60, randomPos);
			}


			return nextState;
		}

		@Override
		public void endState(GBManager mgr, FinalBoss e) {
			// Ends the path tween and lets the manager drop it, as in the other movement states.
			movementTweenManager.killAll();
			movementTweenManager.update(0);
		}
	}

	//endregion
	
	//region Final attack dump

	private class RumblySubPhaseTransition extends TimedState<FinalBoss> {

		public RumblySubPhaseTransition() {
			// A 60-tick pause with sustained screen shake before the dual juggle resumes patterns.
			super(60);
		}

		@Override
		public void initState(GBManager mgr, FinalBoss e) {
			mgr.getScreenShake().shakeScreen(5);
			mgr.getScreenShake().cameraImpulse(-4);
		}

		@Override
		public State<FinalBoss> actState(GBManager mgr, FinalBoss e) {
			mgr.getScreenShake().maintainScreenShakeLevel(5);
			return super.actState(mgr, e);
		}

		@Override
		public State<FinalBoss> timerOver(GBManager mgr, FinalBoss e) {
			// By the time this runs `MAIN_PATTERNS_JUGGLE` already refers to the dual juggle, so
			// control returns there.
			return MAIN_PATTERNS_JUGGLE;
		}

		@Override
		public void endState(GBManager mgr, FinalBoss e) {

		}
	}

	/**
	 * Spawns a giant tentacle that rises from outside the screen with a weak point on one of
	 * its parts, grows spikes and then sweeps sideways across the stage.
	 */
	static class BigAssEffingTentacle extends State<FinalBoss> {
		/**
		 * Runs as an internal state machine: preview, rise, wait, spike up, then sweep until every
		 * part is off stage.
		 */
		final int PREVIEW = 0, SPAWN = 1, WAIT = 2, SURPRISE = 3, SMACK = 4;
		int state;
		Timer previewTickTimer = new Timer(2, false), 
				previewTimer = new Timer(1 * 60, false),
				spawnTimer = new Timer(70, false),
				waitTimer = new Timer(1 * 60, false),
				surpriseTimer = new Timer(1 * 60, false);
		Array<BigAssTentaclePart> tentacleParts = new Array<>();
		BigAssTentaclePart chosen;
		final Vector2 tentacleDirection = new Vector2();
		final Vector2 tentacleDirectionPerp = new Vector2();
		/**
		 * Parts start 310 units behind the origin along the random direction and sit 18 apart, so
		 * with 12 parts they span -310 to -112. The preview markers start at -80.
		 */
		float previewStartDist = 80, tentacleStartDist = 310;
		float riseSpeed = 3;
		float segmentDist = 18;
		int tentacleAttackDir;
		float minDistOutside = 120;

		final Vector2 previewPos = new Vector2();

		@Override
		public void startState(GBManager mgr, FinalBoss e) {
			// The instance is reused across runs, so state, timers and parts are reset here.
			state = PREVIEW;
			previewTimer.resetTimer();
			spawnTimer.resetTimer();
			waitTimer.resetTimer();
			surpriseTimer.resetTimer();
			tentacleDirection.set(0,1);
			tentacleDirection.rotateDeg(mgr.gRand().random(360));

			// randomize along which dimension tentacle comes down
			tentacleAttackDir = mgr.gRand().randomSign();
			tentacleDirectionPerp.set(tentacleDirection).rotate90(tentacleAttackDir);

			// spawn tentacle parts
			int chosenOne = mgr.gRand().random(4, 7);
			// The parts of the previous run were killed in `endState`; only the list is rebuilt
			// here.
			tentacleParts.clear();

			for(int i = 0; i < 12; i++) {
				BigAssTentaclePart part = new BigAssTentaclePart(tentacleDirection, tentacleDirectionPerp);
				part.addPosition(tentacleDirection, -tentacleStartDist);
				part.addPosition(tentacleDirection, i * segmentDist);
				part.setRotation(tentacleDirectionPerp.angleDeg());
				mgr.spawnEntity(part);
				tentacleParts.add(part);
				// One part, at a random index from the juggler's random source, carries an eye
				// that follows it. That part stops blocking bullets so shots reach the eye. The
				// eye is not stored; it hides when the part is killed at the end of the run.
				if(i == chosenOne) {
					chosen = part;
					Weakpoint weakness = new Weakpoint(e);
					weakness.setRotation(tentacleDirection.angleDeg());
					weakness.follow = part;
					mgr.spawnEntity(weakness);
					part.setSolidForBullets(false);
				}
			}
			previewPos.set(0, 0).mulAdd(tentacleDirection, -previewStartDist);

			SoundManager.play(SoundLibrary.FINAL_BOSS_GIANT_TENTACLE_SPAWN);
		}

		@Override
		public State<FinalBoss> actState(GBManager mgr, FinalBoss e) {
			if(state == PREVIEW) {
				// Each firing of the 2-tick timer drops a marker and advances 5 units. Over the
				// 60-tick preview that makes 30 markers, reaching from -80 to about 70 along the
				// attack line.
				if(previewTickTimer.advanceAndCheckTimer(mgr.deltatime)) {
					previewTickTimer.reduceTimerOnce();
					Particles.birdDiveIndicator(mgr, previewPos, tentacleDirection, 10);
					previewPos.mulAdd(tentacleDirection, 5);
				}

				if(previewTimer.advanceAndCheckTimer(mgr.deltatime)) {
					state = SPAWN;
				}
			} else if(state == SPAWN) {
				// The rise moves 3 per unit of delta for 70 ticks, about 210 units, bringing the
				// front part from -112 to about 98 and the back from -310 to about -100.
				for(BigAssTentaclePart part : tentacleParts) {
					part.addPosition(tentacleDirection, mgr.deltatime * riseSpeed);
				}
				if(spawnTimer.advanceAndCheckTimer(mgr.deltatime)) {
					state = WAIT;
				}
			} else if(state == WAIT) {
				if(waitTimer.advanceAndCheckTimer(mgr.deltatime)) {
					state = SURPRISE;
					SoundManager.play(SoundLibrary.FINAL_BOSS_GIANT_TENTACLE_CLAWS);

					// Spikes extend and contact damage turns on only after the one-second wait,
					// before the 60-tick pause and the sweep.
					for(BigAssTentaclePart part : tentacleParts) {
						part.getAnimationSheet().setCurrentAnimationFollowupLoop("extend_spike", "spiked");
						part.setContactDamage(1);
					}
				}
			} else if(state == SURPRISE) {
				if(surpriseTimer.advanceAndCheckTimer(mgr.deltatime)) {
					state = SMACK;
					SoundManager.play(SoundLibrary.FINAL_BOSS_GIANT_TENTACLE_SWIPE);
				}
			} else if(state == SMACK) {
				// The sweep moves along the perpendicular at 1 per unit of delta, and the pattern
				// ends only when every part is at least 120 from the origin.
				boolean allOut = true;
				for(BigAssTentaclePart part : tentacleParts) {
					part.addPosition(tentacleDirectionPerp, mgr.deltatime);

					if(part.getCenter().len() < minDistOutside) {
						allOut = false;
					}
				}

				if(allOut) {
					return e.MAIN_PATTERNS_JUGGLE;
				}
			}
			return null;
		}

		@Override
		public void endState(GBManager mgr, FinalBoss e) {
			// Parts are killed here however the state is left.
			for(BigAssTentaclePart part : tentacleParts) {
				mgr.killEntity(part, true);
			}
			tentacleParts.clear();
		}
	}

	static class SewerClawsAttack extends TimedState<FinalBoss> {
		/**
		 * Six spikes on a circle of radius 25 around the origin. The first sits one step, 360 / 6
		 * = 60 degrees, past the random start direction, because the start turns before each
		 * placement.
		 */
		private Array<SewerSpike> sewerSpikes = new Array<>();
		Weakpoint weakpoint;

		public SewerClawsAttack() {
			super(4*60);
		}

		@Override
		public void initState(GBManager mgr, FinalBoss e) {
			Vector2 start = mgr.gRand().randomVector().scl(25);
			int count = 6;

			sewerSpikes.clear();

			// The chosen spike gets the alternate style, deals no damage while active, and carries
			// an eye with no warm-up and 180 ticks of open time.
			int chosenOne = mgr.gRand().random(count - 1);

			for(int i = 0; i < count; i++) {
				SewerSpike spike = new SewerSpike();
				spike.attackAcrossDimensions = true;
				spike.alignDistanceStab  = 52;
				spike.stabLinger = 60;
				spike.stabSound = SoundLibrary.FINAL_BOSS_CLAWS_STAB;
				start.rotateDeg(360 / count);
				spike.setCenter(start);
				mgr.spawnEntity(spike);

				if(chosenOne == i) {
					spike.altStyle();
					weakpoint = new Weakpoint(e);
					weakpoint.follow = spike;
					weakpoint.setTimings(0, 3  * 60);
					mgr.spawnEntity(weakpoint);
					spike.damageWhenActive = 0;
					spike.setZDepth(8);
				}
				sewerSpikes.add(spike);
			}

			SoundManager.play(SoundLibrary.FINAL_BOSS_CLAWS_APPEAR);
		}

		@Override
		public State<FinalBoss> actState(GBManager mgr, FinalBoss e) {
			// modulate spikes depending on whether they are recoiled already
			for(SewerSpike sp : sewerSpikes) {
				// When a spike has fully recoiled it is moved once to depth -12 and stops dealing
				// contact damage; the depth check keeps this from repeating.
				if(sp.fullyRecoiled && sp.getZDepth() != -12) {
					mgr.changeEntityDepth(sp, -12);
					sp.setContactDamage(0);
				}
			}
			return super.actState(mgr, e);
		}

		@Override
		public State<FinalBoss> timerOver(GBManager mgr, FinalBoss e) {
			return e.MAIN_PATTERNS_JUGGLE;
		}

		@Override
		public void endState(GBManager mgr, FinalBoss e) {
			// The eye is told to hide when the 240-tick state ends; it hides once it has opened.
			if(weakpoint != null) {
				weakpoint.hideIt();
			}
		}
	}

	static class BirdSwoopAttack extends State<FinalBoss> {

		SawbladeForCuttingSlugsUpRealGood bird;
		FloatContainer rotationProgress = new FloatContainer();
		Timer preAttackTimer, postAttackTimer, previewTickTimer, trailTimer;
		/**
		 * The swoop lasts 60 ticks on a circle of radius 53. `birdSpeed` is twice that
		 * circumference divided by the swoop time: 2π × 53 × 2 / 60 ≈ 11.1 units per tick, used
		 * for the run-in and run-out.
		 */
		float swoopDuration = 6 * 10;
		float radius = 63 - 10;
		float birdSpeed = radius * 2 * MathUtils.PI  * 2 / swoopDuration;
		final Vector2 startDir = new Vector2();
		final Vector2 tempLocation = new Vector2();
		final Vector2 tempDir = new Vector2();
		int moveDir;
		int state;
		final int STATE_PREVIEW = 1, STATE_PRE_ATTACK = 2, STATE_ATTACK = 3, STATE_POST_ATTACK = 4;

		BirdSwoopAttack() {
			preAttackTimer = new Timer(80, false);
			postAttackTimer = new Timer(60, false);
			previewTickTimer = new Timer(2, false);
			trailTimer = new Timer(1, false);
		}

		@Override
		public void startState(GBManager mgr, FinalBoss e) {
			// The start direction and turning sense are random each run. The sawblade is built
			// here but spawned only after the preview.
			startDir.set(0,1);
			startDir.rotateDeg(mgr.gRand().random(360));
			moveDir = mgr.gRand().randomSign();

			// spawn bird
			bird = new SawbladeForCuttingSlugsUpRealGood();
			bird.setZDepth(60);
			bird.updateFanta("final_sawblade", 32, 8);
			bird.getAnimationSheet().setCurrentAnimation("bird");
			bird.setCenter(tempLocation.set(0, 0).mulAdd(startDir, this.radius));
			bird.setDimensionOfBeing(1);
			bird.rotationSpeed = 0;

			// The eye sits on large tentacle part index 3 closest to the blade's start point, with
			// a 60-tick warm-up and 150 ticks open.
			Weakpoint weakness =  e.spawnWeakpointOnTentacle(mgr, tempLocation, 3);
			weakness.setTimings(1 * 60, 2.5f * 60);

			Particles.spawnFinalSmokePoofParticles(mgr, weakness.getCenter());

			// reset timers
			previewTickTimer.resetTimer();
			preAttackTimer.resetTimer();
			postAttackTimer.resetTimer();
			rotationProgress.value = 0;
			state = STATE_PREVIEW;

			SoundManager.play(SoundLibrary.FINAL_BOSS_SWOOSH_PREPARE);
		}

		final Vector2 previewPos = new Vector2();

		@Override
		public State<FinalBoss> actState(GBManager mgr, FinalBoss e) {
			// arrow preview state
			if(state == STATE_PREVIEW) {
				// Each firing of the 2-tick timer marks the circle 10 degrees further along the
				// swoop, so the full-circle preview takes 36 markers, about 72 ticks.
				if(previewTickTimer.advanceAndCheckTimer(mgr.deltatime)) {
					previewTickTimer.reduceTimerOnce();
					previewPos.set(startDir).scl(radius).rotateDeg(rotationProgress.value * moveDir);
					tempDir.set(previewPos).rotate90(moveDir);
					Particles.birdDiveIndicator(mgr, previewPos, tempDir, 10);
					rotationProgress.value += 10;
				}
				if(rotationProgress.value >= 360) {
					// start attack
					rotationProgress.value = 0;
					state = STATE_PRE_ATTACK;

					// spawn da bird
					mgr.spawnEntity(bird);

					// move the bird around
					tempLocation.set(0,0).mulAdd(startDir, radius);
					tempDir.set(tempLocation).rotate90(moveDir).nor();
					bird.setCenter(tempLocation);
					// The blade is placed behind the start point by 80 ticks of travel, about 888
					// units along the tangent, and given that speed, so it arrives at the start
					// point as the 80-tick pre-attack timer runs out.
					bird.addPosition(tempDir, -preAttackTimer.getDuration() * birdSpeed);
					bird.setSpeed(tempDir, birdSpeed);

					// rotate ze bird
					bird.setRotation(tempLocation.angleDeg() + moveDir * 90);
				}
			} else if(state == STATE_PRE_ATTACK) {
				if(preAttackTimer.advanceAndCheckTimer(mgr.deltatime)) {
					state = STATE_ATTACK;
					SoundManager.play(SoundLibrary.FINAL_BOSS_SWOOSH);

					bird.setSpeed(0, 0);
					// The blade is stopped and its angle is then driven by an eased tween from 0
					// to 360 over 60 ticks, run as a gameplay tween outside this state.
					mgr.startGameplayTween(Timeline.createSequence()
							.push(Tween.to(rotationProgress, 0, swoopDuration)
									.target(360)
									.ease(new MyEasing(2, 2))));
				}
			} else if(state == STATE_ATTACK) {
				// move bird to the correct position
				tempLocation.set(0,0).mulAdd(startDir, radius);
				tempLocation.rotateDeg(rotationProgress.value * moveDir);
				bird.setCenter(tempLocation);
				bird.setRotation(tempLocation.angleDeg() + moveDir * 90);

				// leave trail particles on the surface
				if(trailTimer.advanceAndCheckTimer(mgr.deltatime)) {
					trailTimer.reduceTimerOnce();
					// Each firing of the 1-tick timer leaves a trail particle on the nearest
					// surface under the blade, flipped 180 degrees for a positive turning sense.
					Vector2 traily = bird.closestSurface(mgr).positionOnSurface(bird.getCenter(), 8);
					float rot = bird.getRotation();
					Particles.spawnSimpleAnimatedParticle(mgr, traily, "swoop_particle",
						"default", (moveDir > 0) ? (rot + 180) : rot);
				}
				if(rotationProgress.value >= 360) {
					// After the full circle the blade leaves along the tangent at the run-in
					// speed; 60 ticks later the pattern ends.
					tempDir.set(tempLocation).rotate90(moveDir).nor();
					bird.setSpeed(tempDir, birdSpeed);
					state = STATE_POST_ATTACK;
				}
			} else if(state == STATE_POST_ATTACK) {
				if(postAttackTimer.advanceAndCheckTimer(mgr.deltatime)) {
					return e.MAIN_PATTERNS_JUGGLE;
				}
			}
			return null;
		}

		@Override
		public void endState(GBManager mgr, FinalBoss e) {
			// The blade is removed whenever the state ends.
			if(bird != null) {
				mgr.killEntity(bird, false);
			}
		}
	}

	/**
	 * A spinning hazard with contact damage that cannot be harmed; the attacks set `rotationSpeed`
	 * to 0 when they steer its rotation themselves.
	 */
	static class SawbladeForCuttingSlugsUpRealGood extends SurfaceWalker implements HeavyDamage {
		float rotationSpeed = 15;
		public SawbladeForCuttingSlugsUpRealGood() {
			super(8, 4, false);
			updateFanta("final_sawblade", 32, 6);
			setSolidForBullets(true);
			setContactDamage(1);
			validTarget = false;
			shield = new InvulnerabilityShield();
			setDimensionOfBeing(2);
		}

		@Override
		public void act(GBManager mgr, float delta) {
			super.act(mgr, delta);

			rotate(rotationSpeed * delta);
		}

		// do not interact with player on deep sewer side
		@Override
		protected void handleCollisionWithEnemy(BaseThingy enemy, Collision direction, GBManager mgr) {
			if(enemy instanceof Player) {
				// The player is ignored while the blade's center is more than 80 from the origin.
				if(getCenter().len() > 80) {
					return;
				}
			}
			super.handleCollisionWithEnemy(enemy, direction, mgr);
		}
	}

	static class ProtoElectroAttack extends State<FinalBoss> {
		Timer  initialTimer, finalWaitTimer, tickTimer;

		SawbladeForCuttingSlugsUpRealGood electrode;

		float timeProgress;

		Weakpoint weakpoint;
		FloatContainer rotationProgress = new FloatContainer();
		/**
		 * `rotationProgress` tweens to 720 over 360 ticks, 2 degrees per tick. `timeProgress` also
		 * grows by 2 per unit of delta, so both track two laps. The final wait is 6 × 60 / 36 = 10
		 * ticks.
		 */
		float rotateDuration = 6 * 60;
		float rotationSpeed = 2;
		float stageRadius = 63 - 20 + 0;
		final Vector2 startDir = new Vector2();
		final Vector2 tempLocation = new Vector2();
		int moveDir, sinusDir;
		int depthHigh = 52, depthLow = 29;

		int state;
		final int STATE_INITIAL = 1;
		final int STATE_AROUND_THE_WORLD = 2;
		final int STATE_FINAL_WAIT = 3;

		ProtoElectroAttack() {
			timeProgress = 0;
			initialTimer = new Timer(1 * 60, false);
			finalWaitTimer = new Timer(6 * 60 / 36, false);
			tickTimer = new Timer(1, false);
		}

		@Override
		public void startState(GBManager mgr, FinalBoss e) {
			// generate random dir
			startDir.set(0,1);
			startDir.rotateDeg(mgr.gRand().random(360));
			moveDir = mgr.gRand().randomSign();
			sinusDir = mgr.gRand().randomSign();

			// The electrode is configured here but spawned only after the 60-tick initial phase,
			// for which the arrow shows the start point and turning sense.
			electrode = new SawbladeForCuttingSlugsUpRealGood();
			electrode.getAnimationSheet().setCurrentAnimation("electro");
			electrode.setCenter(tempLocation.set(0, 0).mulAdd(startDir, stageRadius));
			electrode.setDimensionOfBeing(2);
			electrode.setZDepth(depthLow);
			electrode.rotationSpeed = 0;
			// spawn da arrow
			Visual arrow = new Visual("the_arrow");
			arrow.setCenter(tempLocation.set(0, 0).mulAdd(startDir, stageRadius));
			arrow.setRotation(tempLocation.angleDeg() + moveDir * 90);
			arrow.setTimeToLive(initialTimer.getDuration());
			mgr.spawnEntity(arrow);
			// The eye has no warm-up and 360 ticks of open time, and starts on top at the high
			// depth.
			weakpoint = new Weakpoint(e);
			weakpoint.setTimings(0, 6 * 60);
			weakpoint.setCenter(tempLocation);
			weakpoint.setZDepth(depthHigh);
			mgr.spawnEntity(weakpoint);
			// little smoke explosion :D
			Particles.spawnFinalSmokePoofParticles(mgr, weakpoint.getCenter());

			initialTimer.resetTimer();
			finalWaitTimer.resetTimer();

			// states
			rotationProgress.value = 0;
			timeProgress = 0;
			state = STATE_INITIAL;

			// sound
			SoundManager.play(SoundLibrary.FINAL_BOSS_ELECTRODE_SPAWN);
			// Stored in the static field so `cleanup` can stop it if the boss is removed
			// mid-attack.
			electrodeLoopSfx = SoundManager.playWithCallback(SoundLibrary.FINAL_BOSS_ELECTRODE_LOOP);
			electrodeLoopSfx.setLooping(true);
		}

		@Override
		public State<FinalBoss> actState(GBManager mgr, FinalBoss e) {

			// little sparks @ head
			if(state == STATE_INITIAL || state == STATE_AROUND_THE_WORLD) {
				// little ticc thomas
				if(tickTimer.advanceAndCheckTimer(mgr.deltatime)) {
					tickTimer.reduceTimerOnce();
					// get direction perpendicular
					Vector2 perp = electrode.getCenter().rotate90(-moveDir).nor();
					Particles.spawnFinalElectricTrailParticle(mgr, electrode.getCenter(), perp);
				}

			}

			if(state == STATE_INITIAL) {
				if(initialTimer.advanceAndCheckTimer(mgr.deltatime)) {
					// start rotating!!
					mgr.spawnEntity(electrode);
					state = STATE_AROUND_THE_WORLD;
					// Entering the loop spawns the electrode and starts the linear two-lap angle
					// tween as an independent gameplay tween.
					mgr.startGameplayTween(Timeline.createSequence()
							.push(Tween.to(rotationProgress, 0, rotateDuration)
									.target(360 * 2).ease(TweenEquations.easeNone)));
				}
			} else if(state == STATE_AROUND_THE_WORLD) {
				timeProgress += rotationSpeed * mgr.deltatime;
				tempLocation.set(0, 0).mulAdd(startDir, stageRadius);
				tempLocation.rotateDeg(rotationProgress.value * moveDir);

				// depth management
				int depth = (int)((timeProgress * 3 - 90) / 180);
				// Draw order swaps whenever 3 × `timeProgress` passes 90 + 180k, at the sine
				// extremes used below. Example: at 30 the value is 0, so the electrode is below
				// the eye; at 90 it is 1, so the electrode is on top.
				if(depth % 2 == 1) {
					mgr.changeEntityDepth(electrode, depthHigh);
					mgr.changeEntityDepth(weakpoint, depthLow);
				} else {
					mgr.changeEntityDepth(electrode, depthLow);
					mgr.changeEntityDepth(weakpoint, depthHigh);
				}


				// sine som wave & align
				float sinus = MathUtils.sinDeg((timeProgress * 3) % 360);
				electrode.setCenter(tempLocation);
				float maxDist = electrode.getRadius() + 5;
				// The hover distance swings with a sine of 3 × `timeProgress`, between ±(radius +
				// 5) and offset by -(radius + 1), in a random sense per run.
				electrode.surfaceHoverDistance = (sinus * maxDist * sinusDir) - electrode.getRadius() - 1;
				electrode.attachToClosestSurface(mgr);

				tempLocation.set(electrode.getCenter());
				// The eye is mirrored across the stage radius. Example: with the electrode 50 from
				// the origin and radius 43, the eye is placed at 36.
				tempLocation.setLength(stageRadius + (stageRadius - tempLocation.len()));
				weakpoint.setCenter(tempLocation);

				// finish for real
				if(timeProgress >= 2 * 360) {
					// After two laps the electrode is shrunk by tween type 6 toward 0 over the
					// 10-tick final wait, loses its contact damage, and the loop sound stops.
					mgr.startGameplayTween(Timeline.createParallel().push(
							Tween.to(electrode, 6, finalWaitTimer.getDuration())
									.target(0)
					));
					electrode.setContactDamage(0);
					mgr.stopAndForgetLongRunningSFX(electrodeLoopSfx);
					Particles.spawnFinalSmokePoofParticles(mgr, electrode.getCenter());
					electrodeLoopSfx = null;
					state = STATE_FINAL_WAIT;

				}
			} else if(state == STATE_FINAL_WAIT) {
				if(finalWaitTimer.advanceAndCheckTimer(mgr.deltatime)) {
					return e.MAIN_PATTERNS_JUGGLE;
				}
			}

			return null;
		}

		@Override
		public void endState(GBManager mgr, FinalBoss e) {
			// The electrode is forced to negative health and killed however the state ends, and
			// the loop sound is stopped again in case the loop never finished.
			if(electrode != null ) {
				electrode.setHealth(-1); // kill forcefully because quick death
				mgr.killEntity(electrode, false);
			}
			mgr.stopAndForgetLongRunningSFX(electrodeLoopSfx);
			electrodeLoopSfx = null;
		}
	}

	static class SawbladeAttack extends State<FinalBoss> {
		SawbladeForCuttingSlugsUpRealGood sawblade, sawblade2;
		Timer  initialTimer, finalWaitTimer;
		Weakpoint weakpoint;
		float rotationSpeed = 1;
		float stageRadius = 63 - 20;
		final Vector2 startDir = new Vector2();
		final Vector2 tempLocation = new Vector2();
		int moveDir;
		/**
		 * 20 ticks of wait, 20 to move the eye out and 30 for the drop; the initial timer is their
		 * sum, 70, so the blades spawn as the drop ends.
		 */
		float firstWaitDuration = 20, moveEyeDuration = 20, dropSawbladeDuration = 30;

		@Override
		public void startState(GBManager mgr, FinalBoss e) {
			// generate random dir
			startDir.set(0,1);
			startDir.rotateDeg(mgr.gRand().random(360));
			// The eye is placed on tentacle part 1 closest to the unit start direction. If a part
			// was found, the direction is replaced by the direction to that part. The eye then
			// detaches and frees its reservation, so the tweens below can move it.
			weakpoint = e.spawnWeakpointOnTentacle(mgr, startDir, 1);
			if(weakpoint.follow != null) {
				weakpoint.follow.getCenterReuse(startDir).nor();
			}
			weakpoint.unfollow();
			moveDir = mgr.gRand().randomSign();
			// The eye goes 30 beyond the stage radius, to 73; the blades start on the radius, at
			// 43.
			Vector2 weakPos = tempLocation.set(0, 0).mulAdd(startDir,
			stageRadius + 30).cpy();
			Vector2 sawPos = tempLocation.set(0, 0).mulAdd(startDir, stageRadius).cpy();
			// spawn da arrow
			Visual arrow = new Visual("final_sawblade");
			// The tween runs independently: after 20 ticks the eye moves out over 20; then a
			// sawblade-sprite marker appears at the eye and falls to the blade start over 30
			// ticks, living 2 ticks longer.
			mgr.startGameplayTween(Timeline.createSequence()
					.pushPause(firstWaitDuration)
					.push(Tween.to(weakpoint, 3, moveEyeDuration)
							.target(weakPos.x, weakPos.y))
					.push(Tween.call(new UICallback() {
						@Override
						public void execute() {
							// spawn arrow and make it drop down
							arrow.setCenter(weakPos);
							arrow.setRotation(sawPos.angleDeg() + moveDir * 90);
							arrow.setTimeToLive(dropSawbladeDuration + 2);
							mgr.spawnEntity(arrow);
						}
					}))
					.push(Tween.to(arrow, 3, dropSawbladeDuration)
							.target(sawPos.x, sawPos.y))
			);
			// Two blades start on the same point and are spawned only when the initial timer ends.
			this.sawblade = new SawbladeForCuttingSlugsUpRealGood();
			this.sawblade.setCenter(sawPos);
			this.sawblade2 = new SawbladeForCuttingSlugsUpRealGood();
			this.sawblade2.setCenter(sawPos);

			// No warm-up and 360 ticks open, roughly the one lap of the blades at 1 degree per
			// tick.
			weakpoint.setTimings(0, 6 * 60);
			// little smoke explosion :D
			Particles.spawnFinalSmokePoofParticles(mgr, weakpoint.getCenter());

			initialTimer.resetTimer();
			finalWaitTimer.resetTimer();

			// states
			rotationProgress = 0;
			state = STATE_INITIAL;
			SoundManager.play(SoundLibrary.FINAL_BOSS_SAWBLADE_SPAWN);

			sawbladeLoopSfx = SoundManager.playWithCallback(SoundLibrary.FINAL_BOSS_SAWBLADE_LOOP);
			sawbladeLoopSfx.setLooping(true);
		}

		SawbladeAttack() {
			initialTimer = new Timer(firstWaitDuration + moveEyeDuration + dropSawbladeDuration,
					false);
			finalWaitTimer = new Timer(6 * 60 / 36, false);
		}
		
		float rotationProgress;
		int state;
		final int STATE_INITIAL = 1;
		final int STATE_AROUND_THE_WORLD = 2;
		final int STATE_FINAL_WAIT = 3;

		@Override
		public State<FinalBoss> actState(GBManager mgr, FinalBoss e) {
			if(state == STATE_INITIAL) {
				if(initialTimer.advanceAndCheckTimer(mgr.deltatime)) {
					// start rotating!!
					mgr.spawnEntity(sawblade);
					mgr.spawnEntity(sawblade2);
					state = STATE_AROUND_THE_WORLD;
				}
			} else if(state == STATE_AROUND_THE_WORLD) {

				// The eye circles 73 from the origin in the turning sense. One blade follows it at
				// 43 and the other turns the opposite way, so they meet again at the start after a
				// full lap.
				tempLocation.set(0, 0).mulAdd(startDir, stageRadius + 30);
				tempLocation.rotateDeg(rotationProgress * moveDir);
				weakpoint.setCenter(tempLocation);
				rotationProgress += rotationSpeed * mgr.deltatime;
				tempLocation.set(0, 0).mulAdd(startDir, stageRadius);
				tempLocation.rotateDeg(rotationProgress * moveDir);
				sawblade.setCenter(tempLocation);
				tempLocation.set(0, 0).mulAdd(startDir, stageRadius);
				tempLocation.rotateDeg(rotationProgress * -moveDir);
				sawblade2.setCenter(tempLocation);


				// finish for real
				if(rotationProgress > 360) {
					// After just over 360 degrees both blades shrink through tween type 6 over the
					// 10-tick final wait and stop dealing damage, and the loop sound ends.
					mgr.startGameplayTween(Timeline.createParallel().push(
							Tween.to(sawblade, 6, finalWaitTimer.getDuration())
									.target(0)).push(
							Tween.to(sawblade2, 6, finalWaitTimer.getDuration())
									.target(0)
					));
					mgr.stopAndForgetLongRunningSFX(sawbladeLoopSfx);
					sawblade.setContactDamage(0);
					sawblade2.setContactDamage(0);
					Particles.spawnFinalSmokePoofParticles(mgr, sawblade.getCenter());
					sawbladeLoopSfx = null;
					state = STATE_FINAL_WAIT;
				}
			} else if(state == STATE_FINAL_WAIT) {
				if(finalWaitTimer.advanceAndCheckTimer(mgr.deltatime)) {
					return e.MAIN_PATTERNS_JUGGLE;
				}
			}

			return null;
		}

		@Override
		public void endState(GBManager mgr, FinalBoss e) {
			// Both blades are forced to negative health and killed, and the loop sound is stopped,
			// however the state ends.
			if(sawblade != null ) {
				sawblade.setHealth(-1); // kill forcefully because quick death
				mgr.killEntity(sawblade, false);
			}
			if(sawblade2 != null ) {
				sawblade2.setHealth(-1); // kill forcefully because quick death
				mgr.killEntity(sawblade2, false);
			}

			mgr.stopAndForgetLongRunningSFX(sawbladeLoopSfx);
			sawbladeLoopSfx = null;
		}
	}

	/**
	 * Shoots big balls from a mouth weakpoint.
	 */
	static class ShootBigBalls extends State<FinalBoss> {
		/**
		 * Every ball the shooter creates is recorded here, so the final wait can check when all
		 * have left the stage.
		 */
		Array<BigBall> bigBalls = new Array<>();
		Timer  initialTimer, preShootingTimer;
		Weakpoint weakpoint;
		float spawnOffset = 74;
		final Vector2 spawnLocation = new Vector2();
		final Vector2 shootDir = new Vector2();
		float minDistOutside = 120;
		SimpleBurst shadowBallsBurst;

		@Override
		public void startState(GBManager mgr, FinalBoss e) {

			// The shooter is rebuilt each run and fires 2 balls spread over 54 degrees at speed 1,
			// through a burst created with 6 and 18.
			SimpleShooting shootie = new SimpleShooting(0, 1, Bullet.BulletType.ENEMY_SMALL, 2, 54) {
				@Override
				public BaseThingy createProjectile(BaseThingy source) {
					BigBall b =  new BigBall();
					b.setSource(source);
					b.checkOutOfBounds = false;
					b.setDimensionOfBeing(2);
					bigBalls.add(b);
					return b;
				}
			};
			shootie.setSoulbound(true);

			shadowBallsBurst = new SimpleBurst(6, 18, shootie);

			bigBalls.clear();

			// generate random dir
			shootDir.set(0,1);
			shootDir.rotateDeg(mgr.gRand().random(360));

			// The mouth sits 74 units on the opposite side of a random direction and fires along
			// that direction, across the center.
			spawnLocation.set(0, 0).mulAdd(shootDir, -spawnOffset);

			// The mouth reuses a weakpoint on large tentacle part 3 closest to the spawn point,
			// then detaches so tweens can move it. Its warm-up equals the 60-tick initial timer,
			// and it stays open 300 ticks.
			weakpoint = e.spawnWeakpointOnTentacle(mgr, spawnLocation, 3);
			weakpoint.updateFanta("the_mouth", 48, 14);
			weakpoint.unfollow();
			weakpoint.setTimings(initialTimer.getDuration(), 5 * 60);
			// little smoke explosion :D
			Particles.spawnFinalSmokePoofParticles(mgr, weakpoint.getCenter());

			float method = 30;
			// The spawn point is already 74 units from the origin, so this is the same point.
			// After 30 ticks the mouth slides there over the remaining 30 ticks of the initial
			// timer.
			Vector2 newPos = spawnLocation.cpy().setLength(spawnOffset + 0);
			mgr.startGameplayTween(Timeline.createSequence()
					.pushPause(method)
					.push(Tween.to(weakpoint, 3, initialTimer.getDuration() - method)
							.target(newPos.x, newPos.y)));

			initialTimer.resetTimer();
			preShootingTimer.resetTimer();

			// states
			state = STATE_INITIAL;

			SoundManager.play(SoundLibrary.FINAL_BOSS_MOUTH_SPAWN);
		}

		ShootBigBalls() {
			initialTimer = new Timer(1 * 60, false);
			preShootingTimer = new Timer(1 * 60, false);
		}

		int state;
		final int STATE_INITIAL = 1;
		final int STATE_PRE_SHOOTING = 2;
		final int STATE_SHOOTING = 3;
		final int STATE_FINAL_WAIT = 4;

		@Override
		public State<FinalBoss> actState(GBManager mgr, FinalBoss e) {
			if(state == STATE_INITIAL) {
				if(initialTimer.advanceAndCheckTimer(mgr.deltatime)) {
					state = STATE_PRE_SHOOTING;
					// The mouth is turned to face its firing direction once it has arrived.
					weakpoint.setRotation(spawnLocation.angleDeg() + 90);
				}
			} else if(state == STATE_PRE_SHOOTING) {
				if(preShootingTimer.advanceAndCheckTimer(mgr.deltatime)) {
					state = STATE_SHOOTING;

				}
			} else if(state == STATE_SHOOTING) {
				// The burst is driven every act until it reports it is finished; then the mouth is
				// told to hide 60 ticks later through an independent tween.
				if(shadowBallsBurst.isStillShooting()) {
					shadowBallsBurst.shootBurstFollow(mgr, e, spawnLocation, shootDir);
				} else {
					state = STATE_FINAL_WAIT;

					// give time for shooting to happen
					mgr.startGameplayTween(Timeline.createSequence()
							.pushPause(1 * 60)
							.push(Tween.call(new UICallback() {
								@Override
								public void execute() {
									weakpoint.hideIt();

								}
							})));
				}
			} else if(state == STATE_FINAL_WAIT) {
				// wait until all bullets are out of the area
				boolean allDone = true;
				// The pattern ends once every recorded ball is at least 120 from the origin; with
				// no balls recorded it ends at once.
				for(BigBall b : bigBalls) {
					if(b.getCenter().len() < minDistOutside) {
						allDone = false;
					}
				}

				if(allDone) {
					return e.MAIN_PATTERNS_JUGGLE;
				}
			}
			return null;
		}

		@Override
		public void endState(GBManager mgr, FinalBoss e) {
			// Hiding again here covers every way out of the state, and clearing the list drops the
			// balls from the next run's check.
			weakpoint.hideIt();
			bigBalls.clear();
		}
	}

	static class BigAssTentaclePart extends BaseThingy implements HeavyDamage {
		/**
		 * The sweep direction of the giant tentacle. It decides which side takes contact damage
		 * and which way dashing players are bounced.
		 */
		private final Vector2 tentacleNormal = new Vector2();

		public BigAssTentaclePart(Vector2 forward, Vector2 normal) {
			super(8, 4);
			tentacleNormal.set(normal);
			updateFanta("bigTentaclePart", 64, 22);
			hurtSound = SoundLibrary.ENEMY_HIT;
			setSolidForBullets(true);
			validTarget = false;
			shield = new InvulnerabilityShield();
			setDimensionOfBeing(2);
		}

		@Override
		public void interactWith(Entity that, Collision direction, GBManager mgr) {
			super.interactWith(that, direction, mgr);
			// Solid walkers are pushed out of every part, so they cannot pass through the
			// tentacle.
			SurfaceWalker.pushOutSolidWalkers(direction, that);
		}

		@Override
		public CollisionType handleReflection(GBManager mgr, BaseThingy firedProjectile) {
			if(firedProjectile instanceof Player) {
				Player p = (Player)firedProjectile;
				if(p.isDashing()) {
					Vector2 todoSomething = p.getCenter().sub(getCenter());
					// The normal is flipped toward the player's side. A dashing player whose speed
					// points into the tentacle from that side is reflected off it.
					float test = tentacleNormal.dot(todoSomething);
					Vector2 realNormal = tentacleNormal;
					if(test < 0) {
						realNormal = tentacleNormal.cpy().scl(-1);
					}
					// bounce dashing player back if moving into the tentacle
					if(p.getSpeed().dot(realNormal) < 0) {
						p.reflectMe(mgr, realNormal);
					}

				}
			}
			return super.handleReflection(mgr, firedProjectile);
		}

		@Override
		protected void dealContactDamageToEnemy(GBManager mgr, BaseThingy enemy, Collision
				direction) {
			// only damage enemies on the side the normal points to
			Vector2 dist = enemy.getCenter().sub(getCenter()).nor();
			// Only entities ahead of the sweep, on the side the normal points to, take contact
			// damage; those behind the moving tentacle are spared.
			float test = dist.dot(tentacleNormal);
			if(test > 0) {
				super.dealContactDamageToEnemy(mgr, enemy, direction);
			}
		}

		// do not interact with player on deep sewer side
		@Override
		protected void handleCollisionWithEnemy(BaseThingy enemy, Collision direction, GBManager mgr) {
			if(enemy instanceof Player) {
				// The player is ignored while the part's center is more than 80 from the origin,
				// as for the sawblade.
				if(getCenter().len() > 80) {
					return;
				}
			}
			super.handleCollisionWithEnemy(enemy, direction, mgr);
		}
	}

	static class SlimeHeartAttack extends State<FinalBoss> {
		/**
		 * Preview 20 ticks, pre-attack 30, post-attack 60. The states run preview, smog, a
		 * rotating burst, a ring burst, then close.
		 */
		Timer previewTimer, preAttackTimer, postAttackTimer;
		Weakpoint weakpoint;
		Visual centerVisual;
		int state;
		final int STATE_PREVIEW = 1;
		final int STATE_PRE_ATTACK = 2;
		final int STATE_ATTACK_1 = 3;
		final int STATE_ATTACK_2 = 4;
		final int STATE_POST_ATTACK = 5;

		SimpleBurst firstBurst, secondBurst;
		int rotateDir; // randomly select rotation direction for first burst
		PingPongModule rotateModule1;
		final Vector2 burstLocation = new Vector2();
		final Vector2 burstDir = new Vector2();

		public SlimeHeartAttack() {
			preAttackTimer = new Timer(30, false);
			previewTimer = new Timer(20, false);
			postAttackTimer = new Timer(60, false);

			Bullet.BulletType stormy = Bullet.BulletType.ENEMY_DELAY;
			// The first burst fires 5 delay bullets per shot and sweeps back and forth through the
			// ping-pong module, whose direction is randomized per run. The second burst fires 30
			// delay bullets at once.
			SimpleShooting shooting1 = new SimpleShooting(0, 1.6f, stormy, 5, true);
			SimpleShooting shooting2 = new SimpleShooting(0, 
					1.5f,
					Bullet.BulletType.ENEMY_DELAY, 
					30,
					true);
			shooting1.setDepth(60);
			shooting2.setDepth(60);
			firstBurst = new SimpleBurst(40, 4, shooting1);
			rotateModule1 = new PingPongModule(0, 100, -100, 2);
			firstBurst.addBurstModule(rotateModule1);

			secondBurst = new SimpleBurst(1, 10, shooting2);
		}

		@Override
		public void startState(GBManager mgr, FinalBoss e) {
			// randomize direction
			burstDir.set(0,1);
			burstDir.rotateDeg(mgr.gRand().random(360));
			burstLocation.set(0, 0);

			// The heart visual sits at the origin, and the eye comes from large tentacle part 0
			// closest to the origin.
			centerVisual = new Visual("the_heart", "default");
			centerVisual.getAnimationSheet().setCurrentAnimationFollowupLoop("spawn", "default");
			mgr.spawnEntity(centerVisual);
			weakpoint = e.spawnWeakpointOnTentacle(mgr, Vector2.Zero, 0);

			previewTimer.resetTimer();
			preAttackTimer.resetTimer();
			postAttackTimer.resetTimer();

			// states
			state = STATE_PREVIEW;

			firstBurst.reset(mgr);
			secondBurst.reset(mgr);

			rotateDir = mgr.gRand().randomSign();
			rotateModule1.setRotationDirection(rotateDir);
			SoundManager.play(SoundLibrary.FINAL_BOSS_HEART);
		}

		@Override
		public State<FinalBoss> actState(GBManager mgr, FinalBoss e) {
			if(state == STATE_PREVIEW) {
				if(previewTimer.advanceAndCheckTimer(mgr.deltatime)) {
					state = STATE_PRE_ATTACK;

					// spawn little smog around blob
					Vector2 aura = weakpoint.getCenter().limit(3);
					// Ten smog clouds start at the origin. Their velocity is the eye's position
					// clamped to length 3, turned 90 degrees, then 36 more for each cloud, so they
					// spread as a rotating ring and last 480 ticks.
					aura.rotate90(1);
					for(int i = 0; i < 10; i++) {
						ThickSmog smog = new ThickSmog(e, 8 * 60);
						smog.setCenter(0, 0);
						smog.setSpeed(aura);
						mgr.spawnEntity(smog);
						aura.rotateDeg(360 / 10);
					}

				}
			} else if(state == STATE_PRE_ATTACK) {
				if(preAttackTimer.advanceAndCheckTimer(mgr.deltatime)) {
					state = STATE_ATTACK_1;

				}
			} else if(state == STATE_ATTACK_1) {
				// Both bursts are pinned to dimension 0 and fired from the origin in the random
				// direction; the second starts only after the first reports it is finished.
				if(firstBurst.isStillShooting()) {
					firstBurst.setFixedDimension(0);
					firstBurst.shootBurstFollow(mgr, e, burstLocation, burstDir);
				} else {
					state = STATE_ATTACK_2;

				}
			} else if(state == STATE_ATTACK_2) {
				if(secondBurst.isStillShooting()) {
					secondBurst.setFixedDimension(0);
					secondBurst.shootBurstFollow(mgr, e, burstLocation, burstDir);
				} else {
					// After the second burst the heart closes and the eye is told to hide 30 ticks
					// early.
					state = STATE_POST_ATTACK;
					centerVisual.getAnimationSheet().setCurrentAnimation("close", true);

					// weakness goes away
					weakpoint.hideIt(30);
				}
			} else if(state == STATE_POST_ATTACK) {
				if(postAttackTimer.advanceAndCheckTimer(mgr.deltatime)) {
					return e.MAIN_PATTERNS_JUGGLE;
				}
			}

			return null;
		}

		@Override
		public void endState(GBManager mgr, FinalBoss e) {
			if(centerVisual != null) {
				// The heart visual is removed one tick after the state ends.
				centerVisual.setTimeToLive(1);
			}
		}
	}

	static class WormGeyserAttack extends State<FinalBoss> {
		Timer previewTimer, preAttackTimer, postAttackTimer, tickTimer;
		Weakpoint weakpoint;
		Visual wormVisual;
		int state;
		final int STATE_PREVIEW = 1;
		final int STATE_PRE_ATTACK = 2;
		final int STATE_ATTACK = 3;
		final int STATE_POST_ATTACK = 4;

		SimpleBurst burstInside, burstOutside, chosenBurst;
		/**
		 * 0 puts the worm 12 inside the floor circle of radius 43, at 31, firing toward the
		 * center; 1 puts it 12 outside, at 55, firing outward.
		 */
		int chosenSide; // side from which worm shoots from 0 -> inside, 1 -> outside
		final Vector2 startDir = new Vector2();
		final Vector2 burstLocation = new Vector2();
		final Vector2 burstDir = new Vector2();
		final Vector2 floorLocation = new Vector2();

		float stageRadius = 43, floorOffset = 12;

		public WormGeyserAttack() {
			preAttackTimer = new Timer(80, false);
			postAttackTimer = new Timer(60, false);
			previewTimer = new Timer(20, false);
			tickTimer = new Timer(1, false);

			Bullet.BulletType warper = Bullet.BulletType.ENEMY_WARP_BOMB;
			SimpleShooting shooting1 = new SimpleShooting(45, 2, warper, 3, 0);
			SimpleShooting shooting2 = new SimpleShooting(45, 
					2, 
					Bullet.BulletType.ENEMY_WARP_BOMB, 
					3, 
					0);
			// Both bursts fire 3 warp bombs at speed 2 with 45 as the shooter's first argument;
			// only the burst for the chosen side is used, pinned to that side's dimension.
			burstInside = new SimpleBurst(22, 4, shooting1);
			burstOutside = new SimpleBurst(22, 4, shooting2);
		}

		@Override
		public void startState(GBManager mgr, FinalBoss e) {
			// randomize direction and side
			startDir.set(0,1);
			startDir.rotateDeg(mgr.gRand().random(360));
			chosenSide = mgr.gRand().random(0, 1);

			burstLocation.set(0, 0)
					.mulAdd(startDir,
							stageRadius
									+ (chosenSide == 0 ? -floorOffset : floorOffset));
			floorLocation.set(0, 0).mulAdd(startDir, stageRadius);

			burstDir.set(startDir);
			if(chosenSide == 0) {
				burstDir.scl(-1);
			}

			wormVisual = new Visual("the_worm");
			wormVisual.setZDepth(14);
			wormVisual.getAnimationSheet().setCurrentAnimationFollowupLoop("spawn", "default");
			wormVisual.keepNonLoopingAnimationAlive = true;
			wormVisual.setCenter(burstLocation);
			// The sprite faces the firing direction, turned 180 degrees more for the inside side.
			wormVisual.setRotation(
					burstLocation.angleDeg() - 90 + ((chosenSide == 0) ? 180 : 0));
			mgr.spawnEntity(wormVisual);
			// The eye is invisible and follows the worm, passing its flashes on to the worm. It
			// pushes solid walkers out and uses a 60-tick warm-up with 240 ticks open.
			weakpoint = new Weakpoint(e);
			weakpoint.visible = false;
			weakpoint.substitute = wormVisual;
			weakpoint.pushy = true;
			weakpoint.follow = wormVisual;
			weakpoint.fartsParticles = true;
			mgr.spawnEntity(weakpoint);
			weakpoint.setTimings(1 * 60, 4 * 60);
			Particles.spawnFinalSmokePoofParticles(mgr, weakpoint.getCenter());
			previewTimer.resetTimer();
			preAttackTimer.resetTimer();
			postAttackTimer.resetTimer();

			// states
			state = STATE_PREVIEW;

			burstInside.reset(mgr);
			burstOutside.reset(mgr);
			chosenBurst = (chosenSide == 0) ? burstInside : burstOutside;
			chosenBurst.setFixedDimension(chosenSide);
			SoundManager.play(SoundLibrary.FINAL_BOSS_WORM_APPEAR);
		}

		@Override
		public State<FinalBoss> actState(GBManager mgr, FinalBoss e) {
			// Smoke rises at the floor point while the worm is alive.
			if(tickTimer.advanceAndCheckTimer(mgr.deltatime) && wormVisual.isAlive()) {
				tickTimer.reduceTimerOnce();
				Particles.spawnFinalSmokeParticle(mgr, floorLocation);

			}
			if(state == STATE_PREVIEW) {
				if(previewTimer.advanceAndCheckTimer(mgr.deltatime)) {
					state = STATE_PRE_ATTACK;
				}
			} else if(state == STATE_PRE_ATTACK) {
				if(preAttackTimer.advanceAndCheckTimer(mgr.deltatime)) {
					state = STATE_ATTACK;
				}
			} else if(state == STATE_ATTACK) {
				if(chosenBurst.isStillShooting()) {
					// The worm shows its normal attack while the eye is solid, which means open
					// and undamaged, and the defeated attack animation otherwise.
					if(weakpoint.isSolidForBullets()) {
						wormVisual.getAnimationSheet().setCurrentAnimation("attack");
					} else {
						wormVisual.getAnimationSheet().setCurrentAnimation("attack_defeated");
					}
					chosenBurst.shootBurstFollow(mgr, e, burstLocation, burstDir);
				} else {
					// When the burst ends the worm plays its exit animation, is no longer kept
					// alive by it, and the eye is told to hide.
					state = STATE_POST_ATTACK;
					wormVisual.getAnimationSheet().setCurrentAnimation("gone", true);
					wormVisual.keepNonLoopingAnimationAlive = false;
					SoundManager.play(SoundLibrary.FINAL_BOSS_WORM_DISAPPEAR);
					// weakness goes away
					weakpoint.dissappear();
				}
			} else if(state == STATE_POST_ATTACK) {
				if(postAttackTimer.advanceAndCheckTimer(mgr.deltatime)) {
					return e.MAIN_PATTERNS_JUGGLE;
				}
			}

			return null;
		}

		@Override
		public void endState(GBManager mgr, FinalBoss e) {
			if(wormVisual != null) {
				// The worm visual is removed one tick after the state ends.
				wormVisual.setTimeToLive(1);
			}
		}
	}

	
	//endregion

}

/*
 * Runs the stage-6 octopus boss fight as a finite state machine of nested attack states, built in
 * onSpawn and advanced once per frame from innerAct. Phase one hides the boss behind the ship's
 * wall, and the player can only hit it through holes that open as its health drops. At half
 * health, ShitGetsSerious rips off the ship's top and swaps the shared JUGGLE target to the second
 * juggler of ink, mine and tentacle attacks. Every attack state returns JUGGLE when it ends, so
 * reassigning that one field redirects the whole fight. Death runs three timed sinking states
 * before isAlive reports false.
 */
package com.aa.gbjam5.logic.object.boss;

import aurelienribon.tweenengine.Timeline;
import aurelienribon.tweenengine.Tween;

import com.aa.gbjam5.GBJamGame;
import com.aa.gbjam5.dal.MusicLibrary;
import com.aa.gbjam5.dal.SoundLibrary;
import com.aa.gbjam5.dal.data.Difficulty;
import com.aa.gbjam5.dal.data.ach.Achievement;
import com.aa.gbjam5.gl.stencil.StencilMasking;
import com.aa.gbjam5.logic.GBManager;
import com.aa.gbjam5.logic.Particles;
import com.aa.gbjam5.logic.WaterLevel;
import com.aa.gbjam5.logic.fsm.IdleState;
import com.aa.gbjam5.logic.fsm.JuggleState;
import com.aa.gbjam5.logic.fsm.SequenceState;
import com.aa.gbjam5.logic.fsm.State;
import com.aa.gbjam5.logic.fsm.StateMachine;
import com.aa.gbjam5.logic.fsm.TimedState;
import com.aa.gbjam5.logic.map.KillSurface;
import com.aa.gbjam5.logic.map.MapSurface;
import com.aa.gbjam5.logic.message.Event;
import com.aa.gbjam5.logic.message.MessageListener;
import com.aa.gbjam5.logic.object.BaseThingy;
import com.aa.gbjam5.logic.object.Player;
import com.aa.gbjam5.logic.object.attack.Bullet;
import com.aa.gbjam5.logic.object.attack.SeaMine;
import com.aa.gbjam5.logic.object.pickup.HealthImp;
import com.aa.gbjam5.logic.object.training.Visual;
import com.aa.gbjam5.logic.object.weapon.module.DelayAimingModule;
import com.aa.gbjam5.logic.object.weapon.module.PlayerAimModule;
import com.aa.gbjam5.logic.object.weapon.module.RotateModule;
import com.aa.gbjam5.logic.object.weapon.module.SinusModule;
import com.aa.gbjam5.logic.object.weapon.shooting.SimpleBurst;
import com.aa.gbjam5.logic.object.weapon.shooting.SimpleShooting;
import com.aa.gbjam5.logic.particles.ShotTelegraphEffect;
import com.aa.gbjam5.logic.scenario.textbox.DialogueData;
import com.aa.gbjam5.logic.scenario.textbox.SpriteData;
import com.aa.gbjam5.ui.generic.AnimatedRenderable;
import com.aa.gbjam5.ui.generic.Renderable;
import com.aa.gbjam5.ui.generic.UICallback;
import com.aa.tonigdx.dal.AnimationsLoader;
import com.aa.tonigdx.dal.audio.SoundManager;
import com.aa.tonigdx.logic.Entity;
import com.aa.tonigdx.logic.Timer;
import com.aa.tonigdx.logic.TimerCallback;
import com.aa.tonigdx.logic.pattern.MetaJugglerDefinition;
import com.aa.tonigdx.logic.pattern.PatternJuggler;
import com.badlogic.gdx.graphics.GL30;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;

import java.util.Iterator;

/**
 * Acts as a Boss for the stage flow and as a MessageListener that tracks the player's water
 * transitions for the underwater achievement.
 */
public class OctopussBoss extends BaseThingy implements Boss, MessageListener {
    
	/**
	 * Candidate hole centres in the ship wall; the intro opens index 0 at the origin, and the rest
	 * are opened in random order as health falls.
	 */
	private final static float[][] holePos = {{0, 0}, {31, 33}, {-26, 28}, {-32, -24}, {36, -22}};
    /**
     * Static, so every instance shares it; the constructor clears it, and MineAttack prunes dead
     * mines from it before counting them.
     */
    private static final Array<SeaMine> mines = new Array<>();
    
    /**
     * Target state that every attack returns to when done; it starts as JUGGLE_1ST and is swapped
     * to JUGGLE_2ND by ShitGetsSerious, so later returns land in the phase-two juggler.
     */
    private State<OctopussBoss> JUGGLE;
    private State<OctopussBoss> JUGGLE_1ST;
    private State<OctopussBoss> JUGGLE_2ND;
    
	private GBManager gbManager;
	
	/**
	 * While true, the boss can only be hit or targeted when it sits within 17 units of an open
	 * hole (see innerAct).
	 */
	private boolean behindWall;
	private boolean eyeOpen;
	
	private boolean deathSequenceInitiated;
	/**
	 * Set at the end of the last dying state; isAlive and isBossDefeated read it instead of
	 * health.
	 */
	private boolean shouldDespawn;
	
	/**
	 * Ensures at most one HealthImp drop across all MineAttack instances of this fight.
	 */
	private boolean healthHasBeenSpawned;
	
	private int phase;
	/**
	 * Fraction of max health below which JUGGLE_1ST hands over to ShitGetsSerious.
	 */
	private float secondPhaseThreshold = 0.5f;
    private final StateMachine<OctopussBoss> fsm;
    private Array<OctoLimb> decorativeTentacles = new Array<>();
	private OctoLimb leftlimb;
	private OctoLimb rightlimb;
	/**
	 * Phase-two idle drift: moves 0.5 units per tick and reverses beyond x = ±55; attacks that end
	 * by steering toward the centre overwrite the direction.
	 */
	private float idle2MoveDirection = 1;
	private float idle2MoveSpeed = 0.5f;
    private float idle2MoveLimit = 55;
    private final Array<Visual> holes = new Array<>();
    private final Array<Visual> potentialHoles = new Array<>();
	/**
	 * Both are set when the intro ends; processMessage clears neverLeftOrEnteredWater on any water
	 * crossing, and DyingState checks both for the achievement.
	 */
	private boolean playerUnderwaterAtStart;
	private boolean neverLeftOrEnteredWater;
	/**
	 * Where TentacleAttack parks the eye before spawning tentacles.
	 */
	private final Vector2 safePosition = new Vector2(10, -50);
	/**
	 * Slow vertical bob: the phase grows by 0.01 per tick, and the offset added per tick is at
	 * most 0.025 units.
	 */
	float sinePhase;
	float sineSpeed = 0.01f;
	float sineAmplitude = 0.025f;
	
	public OctopussBoss(){
		super(8, 0);
		updateFanta("octopuss_eye", 24, 2);
		setZDepth(-5);
		hurtSound = SoundLibrary.ENEMY_HIT;
		
		fsm = new StateMachine<>(this);
		
		// Creates but does not spawn a hole Visual per position; spawnHole later moves each one
		// from potentialHoles into holes.
		for(float[] hp : holePos) {
			potentialHoles.add(createHole(hp));
		}

		// Clears mines left over from an earlier instance, because the list is static.
		mines.clear();
	}

    @Override
    public void onSpawn(GBManager gbManager) {
        super.onSpawn(gbManager);
        this.gbManager = gbManager;
		gbManager.addListener(this);
		setTeam(2);
		// off screen
		setCenter(-500, -500);
		// Setting the centre at (-500, -500) first keeps the boss out of view until the intro
		// tween moves it in.
		setMaxHealthFull(BossMeta.getBossMaxHealth()*3);
		
		// jugglerIntro becomes JUGGLE_2ND despite its name; it mixes a nested juggler of the two
		// eye tricks, ink splats and two mine variants.
		PatternJuggler<OctopussBoss> jugglerIntro = new PatternJuggler<>(gbManager.gRand().random);

		PatternJuggler<OctopussBoss> eyeStuff = new PatternJuggler<>(gbManager.gRand().random);
		eyeStuff.addPattern(new ShowTheHook(), 1, 1, 1);
		eyeStuff.addPattern(new DoubleCannonAttack(), 1, 1, 1);
		
		jugglerIntro.addPattern(new MetaJugglerDefinition<>(eyeStuff, 2, 6, 3));
		jugglerIntro.addPattern(new InkSplatAttack(), 1, 3, 55);
		
		// On Hard or above, a second InkSplatAttack entry is added, which makes ink splats more
		// likely to be picked.
		if (GBJamGame.difficultyAtLeast(Difficulty.Hard)) {
			jugglerIntro.addPattern(new InkSplatAttack(), 1, 3, 55);
		}
		
		jugglerIntro.addPattern(new MineAttack(2), 1, 3, 5);
		jugglerIntro.addPattern(new MineAttack(1), 1, 3, 5);
		
		JUGGLE_2ND = new JuggleState<>(20, jugglerIntro);
		
		PatternJuggler<OctopussBoss> jugglerPhase1 = new PatternJuggler<>(gbManager.gRand().random);
		jugglerPhase1.addPattern(new TentacleAttack(30), 1, 4, 5);
		jugglerPhase1.addPattern(new PassiveTentacle(), 1, 10, 5);
		jugglerPhase1.addPattern(new EyeAttack(new BulletHell1()), 1, 10, 5, 0);
		jugglerPhase1.addPattern(new EyeAttack(new BulletHell2()), 1, 10, 5);
		
		// Phase-one juggler; it checks health before each pick, so the phase change and hole
		// opening take priority over random attacks.
		JUGGLE = JUGGLE_1ST = new JuggleState<OctopussBoss>(30, jugglerPhase1){
			@Override
			public State<OctopussBoss> actState(GBManager gbManager, OctopussBoss owner) {
				// Example: at 40% health, 0.4 < 0.5 starts ShitGetsSerious; at 75%,
				// holesThatShouldBeHere is 3, so OpenAHole runs while fewer than 3 holes exist and
				// a candidate remains.
				if(getHealth() / getMaxHealth() < secondPhaseThreshold) {
					return new ShitGetsSerious();
				}else if(potentialHoles.size > 0 && holes.size < holesThatShouldBeHere()) {
					return new OpenAHole();
                }
                return super.actState(gbManager, owner);
			}
		};
		// The intro state is entered last, so that JUGGLE is already set when the intro finishes
		// and returns it.
		fsm.changeState(this.gbManager, new IntroAnimation());
	}

	/**
	 * Gives one hole at full health plus one per lost tenth, capped at 5. Example: 75% health
	 * gives (0.25 / 0.1) = 2.5, which becomes 2 + 1 = 3; at 50% or lower, min(5, 4) + 1 = 5.
	 */
	private int holesThatShouldBeHere() {
		return (int)Math.min((1-(getHealth() / getMaxHealth()))/ 0.1f, 4) + 1;
	}

	/**
	 * Turns the arena into the phase-two layout; the phase check makes repeated calls do nothing.
	 */
	protected void startSecondPhase(GBManager gbManager) {
		if(phase == 2) return;
		phase = 2;
		
		updateFanta("octopuss_head", 80, 18);
		getAnimationSheet().setCurrentAnimation("hidden", true);
		
		behindWall = false;
		
		// Existing small holes follow the simple-backgrounds setting; innerAct reapplies this
		// every phase-two tick as well.
		if(GBJamGame.gameSave.gameSettings.simpleBackgrounds) {
			for(Visual v : holes) {
				v.getAnimationSheet().setCurrentAnimation("simple");
			}
		}

		// The big hole at (0, 85) is added to holes, so the render stencil and isNearHole treat it
		// like the small ones.
		final Visual bigHole = new Visual("stages/loch_big");
		bigHole.setZDepth(-500);
		bigHole.setCenter(0, 85);
		gbManager.spawnEntity(bigHole);
		holes.add(bigHole);
		
		// destroy ship
		gbManager.flushInbox();
		// Swaps every animated terrain piece to the broken-ship sheet; non-animated terrain is
		// left unchanged.
		Array<Renderable> terrain = gbManager.getTerrain();
		for(Renderable r : terrain) {
			if(r instanceof AnimatedRenderable) {
				AnimatedRenderable ar = (AnimatedRenderable)r;
				ar.setAnimationSheet(AnimationsLoader.getInstance().getAnimationSheetInstance("background_stage6_ship_kaputt"));
				if(GBJamGame.gameSave.gameSettings.simpleBackgrounds) {
					ar.getAnimationSheet().setCurrentAnimation("simple");
				}
			}
		}
		
		// The surface nearest the big hole becomes the only non-solid wall and surface, and
		// pushOutOfNonSolidSurfaces makes the manager push things off it.
		MapSurface newSurface = bigHole.closestSurface(gbManager);
		gbManager.nonSolidWalls.clear();
		gbManager.nonSolidWalls.add(newSurface);
		gbManager.nonSolidSurfaces.clear();
		gbManager.nonSolidSurfaces.add(newSurface);
		gbManager.pushOutOfNonSolidSurfaces = true;
		
		// Replaces all kill zones with a copy of that surface shifted 24 units up, so the kill
		// line sits above the opened gap.
		gbManager.killzoneSurfaces.clear();
		MapSurface killsurface = newSurface.copy();
		killsurface.moveSurface(new Vector2(0, 24));
		KillSurface ks = new KillSurface(killsurface);
		gbManager.killzoneSurfaces.add(ks);
		
		// dash out
		Player p = gbManager.findPlayer();
		// A player standing on the now non-solid surface is dashed off it with a zero direction
		// vector.
		if(p != null && p.getAttachedSurface() == newSurface) {
			p.startPlayerDash(gbManager, Vector2.Zero);
		}
	}

	@Override
    public void innerAct(GBManager gbManager, float deltatime) {
        super.innerAct(gbManager, deltatime);
        		
		// Behind the wall, validTarget and bullet solidity both follow hole proximity; in the
		// open, both are forced on.
		if(behindWall) {
			this.setSolidForBullets(validTarget = isNearHole());
		}else {
			this.validTarget = true;
			this.setSolidForBullets(true);
		}
		
		if(phase == 2) {
			String holeAnimName = GBJamGame.gameSave.gameSettings.simpleBackgrounds ? "simple" : "default";
			for(Visual v : holes) {
				v.getAnimationSheet().setCurrentAnimation(holeAnimName);
			}
			
			// Drift only applies between attacks, while a JuggleState or IdleState is current, so
			// it never fights an attack's own movement.
			if(fsm.getCurrent() instanceof JuggleState || fsm.getCurrent() instanceof IdleState) {
				this.addPosition(idle2MoveDirection * idle2MoveSpeed * gbManager.deltatime, 0);
				
				if(getX() > idle2MoveLimit && idle2MoveDirection > 0) {
					idle2MoveDirection = -1;
				}else if (getX() < -idle2MoveLimit && idle2MoveDirection < 0) {
					idle2MoveDirection = 1;
				}
			}
		}
		
		// The bob is added every tick in every state, tweens included, on top of any other
		// movement.
		sinePhase += sineSpeed * deltatime;
		float corrY = (float) (Math.sin(sinePhase) * sineAmplitude);
		addPosition(0, corrY * deltatime);
		
		fsm.act(gbManager);
		
		// Uses super.isAlive() for health, because the overridden isAlive only reports the despawn
		// flag; deathSequenceInitiated makes the kill confirmation start DyingState once.
		if(!deathSequenceInitiated && !super.isAlive()) {
			if(BossMeta.confirmBossKill(gbManager, this, MusicLibrary.BOSS_6_OUTRO_MUSIC, true)) {
				deathSequenceInitiated = true;
				fsm.changeState(gbManager, new DyingState());
			}
		}
	}
    
    /**
     * Linear scan over open holes; 17 units is the hit window used while behindWall.
     */
    public boolean isNearHole() {
        for(Visual h : holes) {
            if(h.distTo(this) < 17) {
                return true;
            }
        }
        return false;
    }
    
    @Override
    public void render(Batch batch) {
        // The batch is flushed before each stencil switch, so queued sprites are drawn under the
        // right stencil mode.
        batch.flush();
        // The holes are drawn into the sub-mask with their dramatic-view hiding turned off for
        // this pass, then it is turned back on.
        StencilMasking.startCreatingSubMask();
        for(Visual v : holes) {
			v.setHideInDramaticView(false);
            v.render(batch);
			v.setHideInDramaticView(true);
        }
        batch.flush();
        
        // The boss sprite is drawn with a GL_EQUAL stencil test against that mask, so it shows
        // only where holes were drawn.
        StencilMasking.startSubMasking(GL30.GL_EQUAL);
        super.render(batch);
        batch.flush();
        
		StencilMasking.endSubMasking();
    }
	
	@Override
	public void doWhenActuallyHurt(GBManager gbManager, BaseThingy source, float hurtStrength) {
		super.doWhenActuallyHurt(gbManager, source, hurtStrength);
		
		// The hurt flash plays only over the plain looping animation, so it does not cut into
		// attack or reveal animations.
		if(phase == 2 && getAnimationSheet().getCurrentAnimationName().equals("default")) {
			getAnimationSheet().setCurrentAnimationFollowupLoop("hurt", "default");
		}
	}

	/**
	 * First of three chained death states: 60 * 6 ticks of slow sinking, followed by DyingState2
	 * and DyingState3, each sinking faster (-0.125, -0.25, -0.5 per tick).
	 */
	private class DyingState extends TimedState<OctopussBoss> {
        public DyingState() {
            super(60 * 6);
        }
        
		@Override
		public void initState(GBManager gbManager, OctopussBoss owner) {
			// The main limbs exist only after RipTopOff; if they were created, each retracts after
			// its own delay.
			if(leftlimb != null) {
				leftlimb.retract(96, gbManager);
				rightlimb.retract(57, gbManager);
			}
			
			// The decorative tentacles retract staggered by 30 ticks each, starting at 200.
			for(int i = 0; i < decorativeTentacles.size; i++) {
				decorativeTentacles.get(i).retract(200 + i * 30, gbManager);
			}
			
			// Deactivating the boss while the death animation plays; the null follow-up keeps it
			// from looping back.
			owner.setActive(false);
			owner.getAnimationSheet().setCurrentAnimationFollowupLoop("death_hide_0", null);
			owner.setSpeed(0, -0.125f);
			SoundManager.play(SoundLibrary.OCTOBOSS_DEATH);
			
			// The achievement needs the player to have started the fight underwater and never to
			// have crossed the water surface since the intro ended.
			if(neverLeftOrEnteredWater && playerUnderwaterAtStart) {
				GBJamGame.unlockAchievement(Achievement.UNDERWATER_SLUG, true);
			}
		}
		
		@Override
		public State<OctopussBoss> timerOver(GBManager gbManager, OctopussBoss owner) {
			return new DyingState2();
		}

		@Override
		public void endState(GBManager gbManager, OctopussBoss owner) {
			
		}
    }

	private class DyingState2 extends TimedState<OctopussBoss> {
        public DyingState2() {
            super(60 * 2);
        }
        
		@Override
		public void initState(GBManager gbManager, OctopussBoss owner) {
			owner.getAnimationSheet().setCurrentAnimation("death_hide_1");
			owner.setSpeed(0, -0.25f);
		}
		
		@Override
		public State<OctopussBoss> timerOver(GBManager gbManager, OctopussBoss owner) {
			return new DyingState3();
		}

		@Override
		public void endState(GBManager gbManager, OctopussBoss owner) {
			
		}
    }

	private class DyingState3 extends TimedState<OctopussBoss> {
        public DyingState3() {
            super(60 * 1);
        }
        
		@Override
		public void initState(GBManager gbManager, OctopussBoss owner) {
			owner.getAnimationSheet().setCurrentAnimation("death_hide_2");
			owner.setSpeed(0, -0.5f);
		}
		
		@Override
		public State<OctopussBoss> timerOver(GBManager gbManager, OctopussBoss owner) {
			// Returning null after setting shouldDespawn makes isAlive false, which the stage
			// reads through isBossDefeated.
			shouldDespawn = true;
			return null;
		}

		@Override
		public void endState(GBManager gbManager, OctopussBoss owner) {
			
		}
    }
	
	/**
	 * Liveness here means not yet despawned; health death is checked through super.isAlive() in
	 * innerAct.
	 */
	@Override
	public boolean isAlive() {
		return !shouldDespawn;
	}

	@Override
	public void startBossMusic() {
		BossMeta.changeMusicWater(gbManager, MusicLibrary.BOSS_6_INTRO_MUSIC, MusicLibrary.BOSS_6_INTRO_UNDERWATER_MUSIC,
				MusicLibrary.BOSS_6_WATER_MUSIC, MusicLibrary.BOSS_6_WATER_UNDERWATER_MUSIC);
	}

	@Override
	public Timeline approachTween(GBManager gbManager) {
		return Timeline.createSequence()
				.pushPause(60);
	}

	@Override
	public boolean isBossDefeated() {
		return !isAlive();
	}

	@Override
	public DialogueData getDialogueData() {
		DialogueData dd = BossMeta.createDialogueData("stage.6.boss");
		dd.icon = new SpriteData("wanted6", "other");
		dd.sounds = SoundLibrary.OCTOBOSS_TALK;
		dd.maintainScreenshake = 2;
		return dd;
	}

	@Override
	public Boss.BossCompletionPredicate getBossCompletionPredicate() {
		return null;
	}

	@Override
	public int getPhaseCount() {
		return 1;
	}

	@Override
	public BaseThingy getSuccessor() {
		return null;
	}

	@Override
	public void die(GBManager gbManager) {
		super.die(gbManager);

	}
	
	/**
	 * Spawns a type-0 tentacle near the player and waits 10 ticks, then moves the open eye to a
	 * random hole over 3 seconds.
	 */
	class PassiveTentacle extends SequenceState<OctopussBoss> {

		public PassiveTentacle() {
			addState(new TentaclePattern(0, 10, false, true));
			addState(new MoveEye(3, true));
		}
	}
	
	/**
	 * Moves to a hole and then runs the wrapped attack; the step list is rebuilt on every entry
	 * because the same instance is reused by the juggler.
	 */
	class EyeAttack extends SequenceState<OctopussBoss> {
		State<OctopussBoss> attackState;
		MoveEye moveEyeState;
		TentaclePattern optionalTentacleState;
		
		public EyeAttack(State<OctopussBoss> attackState) {
			super();
			this.attackState = attackState;
			this.moveEyeState = new MoveEye(3, true);
			this.optionalTentacleState = new TentaclePattern(0, 10, false, true);
		}

		@Override
		public void startState(GBManager gbManager, OctopussBoss owner) {
			clearStates();
			
			// The hole is picked before the check, and picking marks the target as predefined, so
			// MoveEye.startState does not pick a different one.
			moveEyeState.preComputeRandomTarget();
			// If the eye is already within 10 units of the picked hole, the tentacle and the move
			// are skipped and the attack starts at once.
			if(!moveEyeState.closeEnoughToTarget(owner)) {
				addState(optionalTentacleState);
				addState(moveEyeState);
			}
			
			addState(attackState);
			super.startState(gbManager, owner);
		}
	}

	/**
	 * Reverses HideHeadState over 30 ticks; behindWall is only cleared in endState, so the boss
	 * stays hit-only-near-holes until it has fully risen.
	 */
	class UnHideHeadState extends TimedState<OctopussBoss> {
		public UnHideHeadState() {
			super(30);
		}
		
		@Override
		public void initState(GBManager gbManager, OctopussBoss owner) {
			owner.getAnimationSheet().setCurrentAnimationFollowupLoop("fade_in", "default");

			gbManager.startGameplayTween(
					Tween.to(owner, 3, getTimer().getDuration())
					.targetRelative(0, 28));
		}

		@Override
		public State<OctopussBoss> timerOver(GBManager gbManager, OctopussBoss owner) {
			return JUGGLE;
		}

		@Override
		public void endState(GBManager gbManager, OctopussBoss owner) {
			behindWall = false;
		}
	}

	/**
	 * Sets behindWall at the start of the 30-tick tween, unlike UnHideHeadState, which clears it
	 * only at the end.
	 */
	class HideHeadState extends TimedState<OctopussBoss> {
		public HideHeadState() {
			super(30);
		}
		
		@Override
		public void initState(GBManager gbManager, OctopussBoss owner) {
			owner.getAnimationSheet().setCurrentAnimation("fade_out", true);
			owner.getAnimationSheet().setFollowupAnimation(null);
			
			gbManager.startGameplayTween(
					Tween.to(owner, 3, getTimer().getDuration())
					.targetRelative(0, -28));
			// Uses a relative offset of 28 on the same tween target as UnHideHeadState, so one
			// hide followed by one unhide returns the boss to where it began.
			behindWall = true;
		}

		@Override
		public State<OctopussBoss> timerOver(GBManager gbManager, OctopussBoss owner) {
			return JUGGLE;
		}

		@Override
		public void endState(GBManager gbManager, OctopussBoss owner) {
			
		}
	}
	
	/**
	 * Holds the reveal animation for 120 * 2 ticks before juggling resumes; the animation then
	 * loops "default".
	 */
	class DramaticReveal extends TimedState<OctopussBoss> {
		public DramaticReveal() {
			super(120*2);
		}

		@Override
		public void initState(GBManager gbManager, OctopussBoss owner) {
			owner.getAnimationSheet().setCurrentAnimationFollowupLoop("dramatic_reveal", "default");
		}

		@Override
		public State<OctopussBoss> timerOver(GBManager gbManager, OctopussBoss owner) {
			return JUGGLE;
		}

		@Override
		public void endState(GBManager gbManager, OctopussBoss owner) {
			
		}
	}

	/**
	 * Moves the eye to the top, rips off the top of the ship
	 * and plays the dramatic reveal, then switches to the second phase
	 */
	class ShitGetsSerious extends SequenceState<OctopussBoss> {
		/**
		 * Screen-shake ramp: shakeIt rises by 0.04 per tick, capped by maxShake, which itself
		 * drops by 0.05 per act call once the rip step has ended.
		 */
		private boolean reduceShake;
		private float shakeIt;
		private final float shakeIncrease = 0.04f;
		private float maxShake = 10;
		private float shakeReduction = 0.05f;

		public ShitGetsSerious() {
			super();
			addState(new MoveEye(2, new Vector2(0, 85), true));
			addState(new RipTopOff(){

				@Override
				public void endState(GBManager gbManager, OctopussBoss owner) {
					super.endState(gbManager, owner);
					reduceShake = true;
				}
				
			});
			addState(new DramaticReveal());
		}
		
		@Override
		public void startState(GBManager gbManager, OctopussBoss owner) {
			super.startState(gbManager, owner);

			// Water level changes are skipped when the world has no water level.
			WaterLevel waterLevel = gbManager.getWorldBounds().getWaterLevel();
			if (waterLevel != null) {
				waterLevel.changeValuesOverTime(gbManager, 8 * 60, 10, 20, 3);
			}

			// From here on, every state that returns JUGGLE goes to the phase-two juggler.
			JUGGLE = JUGGLE_2ND;
			shakeIt = 1;
		}
		
		@Override
		public State<OctopussBoss> actState(GBManager gbManager, OctopussBoss owner) {
			
			// Example: maxShake falls from 10 to 0 in 200 act calls, and shakeIt, clamped under
			// it, fades with it.
			if(reduceShake) {
				maxShake -= shakeReduction;
				
				if(maxShake < 0) {
					maxShake = 0;
				}
			}
			gbManager.getScreenShake().maintainScreenShakeLevel(shakeIt);
			// Example: starting at 1, shakeIt reaches the cap of 10 after 9 / 0.04 = 225 ticks at
			// a delta of 1.
			shakeIt = MathUtils.clamp(shakeIt + (shakeIncrease * gbManager.deltatime), 0, maxShake);
			
			return super.actState(gbManager, owner);
		}
	}
	
	/**
	 * Builds a hole Visual at the given position in the far background; the caller decides when to
	 * spawn it.
	 */
	protected Visual createHole(float[] pos){
		Visual v = new Visual("shiphole");
		v.setCenter(pos[0], pos[1]);
		v.setZDepth(-500);
		return v;
	}

	/**
	 * Opening cutscene: runs one gameplay tween timeline and polls a flag that the timeline's last
	 * callback sets, then hands over to JUGGLE.
	 */
	class IntroAnimation extends State<OctopussBoss> {
		boolean animationDone;
		
		@Override
		public void startState(GBManager gbManager, OctopussBoss owner) {
			// The boss starts hidden behind the wall, so only the first hole exposes it.
			behindWall = true;
			animationDone = false;
			
			UICallback finished = new UICallback() {
				@Override
				public void execute() {
					animationDone = true;
				}
			};
			
			UICallback spawnHole = new UICallback() {
				@Override
				public void execute() {
					spawnHoleWithEffects(gbManager, potentialHoles.get(0));
				}
			};
			
			// Sets the boss to its start pose, opens the first potential hole (the one at the
			// origin), tweens to (0, 0) over 120 ticks, waits 120 more, then signals completion.
			Timeline intro = Timeline.createSequence()
					.push(Tween.set(owner, 3).target(4, -90))
					.push(Tween.call(spawnHole))
					.push(Tween.to(owner, 3, 120).target(0, 0))
					.pushPause(120)
					.push(Tween.call(finished));
			
			gbManager.startGameplayTween(intro);
		}

		@Override
		public State<OctopussBoss> actState(GBManager gbManager, OctopussBoss owner) {
			
			if(animationDone) {
				return JUGGLE;
			}
			
			return null;
		}

		/**
		 * Records the water state here, after the intro, so that water crossings during the
		 * cutscene do not count against the achievement.
		 */
		@Override
		public void endState(GBManager gbManager, OctopussBoss owner) {
			Player player = gbManager.findPlayer();
			
			if(player != null) {
				playerUnderwaterAtStart = player.isUnderwater();
				neverLeftOrEnteredWater = true;
			}
		}
		
	}
	
	/**
	 * Moves a hole from potentialHoles to holes; removal is by identity, so only this exact Visual
	 * is dropped.
	 */
	protected void spawnHole(GBManager gbManager, Visual hole) {
		gbManager.spawnEntity(hole);
		holes.add(hole);
		potentialHoles.removeValue(hole, true);
	}
	
	/**
	 * Opens a hole and grows two three-segment limbs out of it, masked to the hole through
	 * setStencil.
	 */
	protected void spawnHoleWithEffects(GBManager gbManager, Visual hole) {
		spawnHole(gbManager, hole);
		Particles.spawnBoatBurstParticles(gbManager, hole.getCenter(), Vector2.Y, 180);
		gbManager.getScreenShake().shakeScreen(7);
		
		SoundManager.play(SoundLibrary.BREAK_WALL_PLANKS);
		
		OctoLimb leftlimb = OctoLimb.createLimb(3);
		leftlimb.setRetractTime(0);
		leftlimb.setPropInclination(0.35f);
		leftlimb.setFlipX(true);
		Vector2 dir = gbManager.gRand().randomVector();
		// Each limb is placed back from the hole centre against its direction: 17 units for the
		// first and 21 for the second, which is rotated 70 degrees from the first.
		leftlimb.setCenter(hole.getCenter().mulAdd(dir, -17));
		leftlimb.setStencil(hole);
		leftlimb.setPropDirection(dir);
		gbManager.spawnEntity(leftlimb);
		
		dir.rotateDeg(70);
		OctoLimb rightlimb = OctoLimb.createLimb(3);
		rightlimb.setRetractTime(12);
		rightlimb.setPropInclination(-0.45f);
		rightlimb.setCenter(hole.getCenter().mulAdd(dir, -21));
		rightlimb.setStencil(hole);
		rightlimb.setPropDirection(dir);
		gbManager.spawnEntity(rightlimb);
	}

	/**
	 * Single-step state: everything happens in startState, and actState returns JUGGLE on the
	 * first act.
	 */
	class RipTopOff extends State<OctopussBoss> {

		@Override
		public void startState(GBManager gbManager, OctopussBoss owner) {
			// Switches the arena to phase two before spawning the effects, because the effects are
			// placed relative to the boss.
			startSecondPhase(gbManager);
			
			Vector2 pe = new Vector2(0, -1);
			Particles.spawnBurstWallParticles(gbManager, owner.getCenter(), new Vector2(0, -1));
			Particles.spawnBoatBurstParticles(gbManager, owner.getCenter().add(-50, 3), pe, 100);
			Particles.spawnBoatBurstParticles(gbManager, owner.getCenter().add(-25, -3), pe, 100);
			Particles.spawnBoatBurstParticles(gbManager, owner.getCenter().add(0, 1), pe, 100);
			Particles.spawnBoatBurstParticles(gbManager, owner.getCenter().add(25, 7), pe, 100);
			Particles.spawnBoatBurstParticles(gbManager, owner.getCenter().add(50, -2), pe, 100);
			gbManager.getScreenShake().shakeScreen(8);
			SoundManager.play(SoundLibrary.BREAK_WALL_PLANKS);
			SoundManager.play(SoundLibrary.OCTOBOSS_RIP_STAGE);
			
			// The two edge tentacles have a source but are kept only in decorativeTentacles, which
			// DyingState uses to retract them.
			OctoLimb octoLimbLeftEdge = OctoLimb.createLimb(3);
			octoLimbLeftEdge.setCenter(owner.getCenter().add(-90, -16));
			octoLimbLeftEdge.setPropDirection(new Vector2(1, 1));
			octoLimbLeftEdge.setPropInclination(-1);
			octoLimbLeftEdge.setSource(owner);
			decorativeTentacles.add(octoLimbLeftEdge);
			gbManager.spawnEntity(octoLimbLeftEdge);
			
			OctoLimb octoLimbRightEdge = OctoLimb.createLimb(3);
			octoLimbRightEdge.setCenter(owner.getCenter().add(90, -16));
			octoLimbRightEdge.setPropDirection(new Vector2(-1, 1));
			octoLimbRightEdge.setPropInclination(1);
			octoLimbRightEdge.setFlipX(true);
			octoLimbRightEdge.setSource(owner);
			decorativeTentacles.add(octoLimbRightEdge);
			gbManager.spawnEntity(octoLimbRightEdge);
			
			Vector2 dir = new Vector2(0.2f, -1);
			
			OctoLimb leftlow = OctoLimb.createLimb(3);
			leftlow.setRetractTime(5);
			leftlow.setPropInclination(0.15f);
			leftlow.setCenter(owner.getCenter().add(-70, 25));
			leftlow.setPropDirection(dir);
			gbManager.spawnEntity(leftlow);
			
			dir.set(-0.3f, -1);
			OctoLimb rightlow = OctoLimb.createLimb(5);
			rightlow.setRetractTime(12);
			rightlow.setPropInclination(-0.15f);
			rightlow.setFlipX(true);
			rightlow.setCenter(owner.getCenter().add(70, 25));
			rightlow.setPropDirection(dir);
			gbManager.spawnEntity(rightlow);
						
			OctoLimb leftlimb = OctoLimb.createLimb(4);
			leftlimb.setCenter(owner.getCenter().add(-90, -22));
			leftlimb.setSource(owner);
			gbManager.spawnEntity(leftlimb);
			// The locals shadow the fields, so OctopussBoss.this is needed; these two limbs are
			// the ones that BlowUpTheMines slams and DyingState retracts.
			OctopussBoss.this.leftlimb = leftlimb;
			
			OctoLimb rightlimb = OctoLimb.createLimb(4);
			rightlimb.setCenter(owner.getCenter().add(90, -22));
			rightlimb.setFlipX(true);
			rightlimb.setSource(owner);
			gbManager.spawnEntity(rightlimb);
			OctopussBoss.this.rightlimb = rightlimb;
			
			gbManager.getColorDynamizer().setColorLayer(0, 61, 62, 60);
		}

		@Override
		public State<OctopussBoss> actState(GBManager gbManager, OctopussBoss owner) {
			return JUGGLE;
		}

		@Override
		public void endState(GBManager gbManager, OctopussBoss owner) {
			
		}
		
	}

	/**
	 * Barrier step: the owning sequence fills tentaclePatterns, and the barrier returns JUGGLE
	 * once every listed tentacle's limb is no longer alive; with an empty list it passes at once.
	 */
	class JustWaitForAllTentacles extends State<OctopussBoss> {
		Array<TentaclePattern> tentaclePatterns = new Array<>();

		@Override
		public void startState(GBManager gbManager, OctopussBoss owner) {

		}

		@Override
		public State<OctopussBoss> actState(GBManager gbManager, OctopussBoss owner) {
			for(TentaclePattern tp : tentaclePatterns) {
				if(!tp.isTentacleFinished()) {
					return null;
				}
			}
			return JUGGLE;
		}

		@Override
		public void endState(GBManager gbManager, OctopussBoss owner) {

		}
	}

	/**
	 * Hides the head, spawns two type-1 tentacles at (70, 40) and (-70, 40) 90 ticks apart, waits
	 * for both, then rises again.
	 */
	class DoubleCannonAttack extends SequenceState<OctopussBoss> {
		JustWaitForAllTentacles waitState = new JustWaitForAllTentacles();
		HideHeadState hideHeadState = new HideHeadState();
		UnHideHeadState unHideHeadState = new UnHideHeadState();
		public DoubleCannonAttack() {
			super();
		}

		@Override
		public void startState(GBManager gbManager, OctopussBoss owner) {
			clearStates();
			
			waitState.tentaclePatterns.clear();
			addState(hideHeadState);
			
			// One vector is reused for both tentacles; TentaclePattern copies it, so flipping x
			// after the first does not move the first.
			Vector2 targetPos = new Vector2(70, 40);
			
			for(int i = 0; i < 2; i++) {
				TentaclePattern ts = new TentaclePattern(1, 90, false, targetPos);
				addState(ts);
				waitState.tentaclePatterns.add(ts);
				
				targetPos.x *= -1;
			}

			addState(waitState);
			addState(unHideHeadState);
			super.startState(gbManager, owner);
		}
	}

	/**
	 * Hides the head and spawns tentacles near the player
	 */
	class ShowTheHook extends SequenceState<OctopussBoss> {
		JustWaitForAllTentacles waitState = new JustWaitForAllTentacles();
		HideHeadState hideHeadState = new HideHeadState();
		UnHideHeadState unHideHeadState = new UnHideHeadState();

		public ShowTheHook() {
			super();
		}

		@Override
		public void startState(GBManager gbManager, OctopussBoss owner) {
			clearStates();
			
			waitState.tentaclePatterns.clear();
			addState(hideHeadState);
			// Defaults to (0, -40) when there is no player; otherwise uses the player position,
			// with y capped at -10.
			Vector2 temp = new Vector2(0, -40);
			Entity player = gbManager.findPlayer();
			if(player != null) {
				player.getCenterReuse(temp);
				if(temp.y > -10) {
					temp.y = -10;
				}
			}

			// The hook is a type-2 tentacle with no wait after it, so the second tentacle follows
			// in the same step.
			TentaclePattern ts = new TentaclePattern(2, 0, false, temp);
			addState(ts);
			waitState.tentaclePatterns.add(ts); // the hook
			
			// Rotates the position a quarter turn about the origin, away from the player's side.
			// Example: player at (30, -40) has x > 0, so rotate90(-1) gives (-40, -30).
			if(temp.x > 0) {
				temp.rotate90(-1);
			}else {
				temp.rotate90(1);
			}
			ts = new TentaclePattern(0, 30, false, temp);
			addState(ts);
			waitState.tentaclePatterns.add(ts);

			addState(waitState);
			addState(unHideHeadState);
			super.startState(gbManager, owner);
		}
	}

	/**
	 * Moves the eye onto a randomly chosen unopened hole over 1.5 seconds, then breaks it open.
	 */
	class OpenAHole extends SequenceState<OctopussBoss> {
		MoveEye moveEye;
		BreakWall breakWall;

		public OpenAHole() {
			super();
			addState(moveEye = new MoveEye(1.5f, true));
			addState(breakWall = new BreakWall());
		}

		@Override
		public void startState(GBManager gbManager, OctopussBoss owner) {
			// The sequence only starts when a candidate hole remains; the chosen hole goes to both
			// steps, so the eye arrives where the wall breaks.
			if(potentialHoles.size > 0) {
				Visual holeToBreak = gbManager.gRand().randomFromArray(potentialHoles);

				moveEye.setPreDefinedTarget(holeToBreak.getCenter());
				breakWall.setHoleToBreak(holeToBreak);
				super.startState(gbManager, owner);
			}
		}

	}

	class BreakWall extends State<OctopussBoss> {
		Visual holeToBreak;

		public BreakWall() {
		}

		public void setHoleToBreak(Visual holeToBreak) {
			this.holeToBreak = holeToBreak;
		}

		/**
		 * Opening happens in startState, and actState returns JUGGLE on the next act.
		 */
		@Override
		public void startState(GBManager gbManager, OctopussBoss owner) {
			spawnHoleWithEffects(gbManager, holeToBreak);
		}

		@Override
		public State<OctopussBoss> actState(GBManager gbManager, OctopussBoss owner) {
			return JUGGLE;
		}

		@Override
		public void endState(GBManager gbManager, OctopussBoss owner) {

		}
	}

	/**
	 * Tweens the boss to a target and opens or closes the eye to match; done is set by the tween's
	 * final callback, or right away when the boss is already within 10 units.
	 */
	class MoveEye extends State<OctopussBoss> {
		boolean preDefinedTarget;
		final Vector2 target = new Vector2();
		float durationSeconds;
		boolean done;
		boolean openEye;

		public MoveEye(float durationSeconds, Vector2 target, boolean openEye) {
			this.durationSeconds = durationSeconds;
			this.target.set(target);
			this.preDefinedTarget = true;
			this.openEye = openEye;
		}

		public MoveEye(float durationSeconds, boolean openEye) {
			this.durationSeconds = durationSeconds;
			this.preDefinedTarget = false;
			this.openEye = openEye;
		}

		public void setPreDefinedTarget(Vector2 target) {
			this.preDefinedTarget = true;
			this.target.set(target);
		}

		/**
		 * Picks a random opened hole as the target through the outer gbManager field, and marks
		 * the target as predefined so that startState keeps it.
		 */
		public void preComputeRandomTarget() {
			Visual holeToGoTo = (Visual) gbManager.gRand().randomFromArray(holes);

			holeToGoTo.getCenterReuse(target);
			this.preDefinedTarget = true;
		}

		private boolean closeEnoughToTarget(OctopussBoss owner) {
			return owner.getCenter().dst(target) < 10;
		}

		@Override
		public void startState(GBManager gbManager, OctopussBoss owner) {
			if(!preDefinedTarget) {
				preComputeRandomTarget();
			}

			if(closeEnoughToTarget(owner)){
				done = true;
			}else {
				done = false;
				
				// The open or close animation plays only on a real change of eye state; the state
				// is then recorded on the owner.
				if(!openEye && owner.eyeOpen) {
					owner.getAnimationSheet().setCurrentAnimation("close", true);
				}else if(openEye && !owner.eyeOpen) {
					owner.getAnimationSheet().setCurrentAnimation("open", true);
				}
				
				owner.eyeOpen = openEye;
				
				UICallback callWhenDone = new UICallback() {
					@Override
					public void execute() {
						done = true;
					}
				};

				// The tween length is durationSeconds * 60 ticks, for example 1.5 s becomes 90
				// ticks.
				Timeline moveToTarget = Timeline.createSequence()
						.push(Tween.to(owner, 3, durationSeconds * 60).target(target.x, target.y))
						.push(Tween.call(callWhenDone));
				gbManager.startGameplayTween(moveToTarget);
			}

		}

		@Override
		public State<OctopussBoss> actState(GBManager gbManager, OctopussBoss owner) {
			if(done) {
				return JUGGLE;
			}
			return null;
		}

		/**
		 * The animation always resets to "default" on exit, whether or not the eye moved.
		 */
		@Override
		public void endState(GBManager gbManager, OctopussBoss owner) {
			owner.getAnimationSheet().setCurrentAnimation("default");
		}
	}

	/**
	 * Parks the eye at safePosition, spawns tentacles around the player's position, waits for all
	 * of them, and may then open a new hole.
	 */
	class TentacleAttack extends SequenceState<OctopussBoss> {
		float timeBetweenTentacles;
		MoveEye moveEye;
		JustWaitForAllTentacles waitState;

		public TentacleAttack(float timeBetweenTentacles) {
			super();
			this.timeBetweenTentacles = timeBetweenTentacles;
			moveEye = new MoveEye(1, safePosition, false);
			waitState = new JustWaitForAllTentacles();
		}

		@Override
		public void startState(GBManager gbManager, OctopussBoss owner) {
			clearStates();
			addState(moveEye);

			// Grows with the hole count, but never beyond 2: one tentacle at full health, two once
			// the boss has taken 10% damage.
			float tentacleCount = Math.min(holesThatShouldBeHere(), 2);
			waitState.tentaclePatterns.clear();
			
			// A pool of special tentacle types drawn without replacement: two type-1 tentacles,
			// plus a type 2 on Normal or easier.
			Array<Integer> specialTentacles = new Array<>();
			specialTentacles.add(1);
			specialTentacles.add(1);
			
			if(GBJamGame.difficultyAtMost(Difficulty.Normal)) {
				specialTentacles.add(2);
			}
			
			Vector2 temp = new Vector2(1, 0);
			Entity player = gbManager.findPlayer();
			if(player != null) {
				player.getCenterReuse(temp);
			}

			// Positions are the player's position rotated about the origin: first by ±20 degrees,
			// then by 100 more for each tentacle. Without a player, the unit vector (1, 0) is
			// rotated instead.
			temp.rotateDeg(20 * gbManager.gRand().randomSign());
			for(int i = 0; i < tentacleCount; i++) {
				int tentacleType = 0;
				float specialTentacleChance = GBJamGame.byDifficulty(0.5f, 0.8f, 0.9f);
				
				// Each tentacle becomes special with a chance of 0.5, 0.8 or 0.9 depending on
				// difficulty, and only while the pool is not empty; otherwise it stays type 0.
				if(gbManager.gRand().randomBoolean(specialTentacleChance) && specialTentacles.size > 0) {
					int index = gbManager.gRand().random(0, specialTentacles.size - 1);
					tentacleType = specialTentacles.get(index);
					specialTentacles.removeIndex(index);
				}

				TentaclePattern ts = new TentaclePattern(tentacleType, timeBetweenTentacles, false, temp);
				temp.rotateDeg(100);
				addState(ts);
				waitState.tentaclePatterns.add(ts);
			}
			
			// Hard and above always add one more type-2 tentacle at the next rotated position.
			if(GBJamGame.difficultyAtLeast(Difficulty.Hard)) {
				TentaclePattern ts = new TentaclePattern(2, timeBetweenTentacles, false, temp);
				temp.rotateDeg(90);
				addState(ts);
				waitState.tentaclePatterns.add(ts);
			}
			
			addState(waitState);

			// A hole is opened after the wait only while unopened candidates remain.
			if(potentialHoles.size > 0) {
				addState(new OpenAHole());
			}
			super.startState(gbManager, owner);
		}
	}

	/**
	 * Spawns one limb of the given type and then returns JUGGLE after timeBetweenTentacles ticks,
	 * or later if waitForFinished is set and the limb is still alive.
	 */
	class TentaclePattern extends State<OctopussBoss> {
		Timer octacleTimer;
		OctoLimb octoLimb;
		int type;
		boolean waitForFinished;
		final Vector2 roughPosition;
		boolean nearPlayer;
		
		public TentaclePattern(int type, float timeBetweenTentacles, boolean waitForFinished, Vector2 position) {
			this.octacleTimer = new Timer(timeBetweenTentacles, false);
			this.type = type;
			this.waitForFinished = waitForFinished;
			// Copies the position, so callers can keep changing their vector after constructing.
			this.roughPosition = new Vector2(position);
		}

		public TentaclePattern(int type, float timeBetweenTentacles, boolean waitForFinished, boolean nearPlayer) {
			this.octacleTimer = new Timer(timeBetweenTentacles, false);
			this.type = type;
			this.waitForFinished = waitForFinished;
			this.roughPosition = new Vector2(0, -50);
			this.nearPlayer = nearPlayer;
		}

		@Override
		public void startState(GBManager gbManager, OctopussBoss owner) {
			// With nearPlayer, the spawn point is taken again from the player on every start, with
			// y capped at -10, so a reused instance follows the player.
			if(nearPlayer) {
				Entity player = gbManager.findPlayer();
				if(player != null) {
					player.getCenterReuse(roughPosition);
	
					if(roughPosition.y > -10) {
						roughPosition.y = -10;
					}
				}
			}

			// Adds ±8 units of random jitter on each axis before spawning.
			roughPosition.add(gbManager.gRand().random(-8, 8), gbManager.gRand().random(-8, 8));
			this.octoLimb = OctoLimb.createLimb(type);
			octoLimb.setCenter(roughPosition);
			gbManager.spawnEntity(octoLimb);
			octacleTimer.resetTimer();
		}

		public boolean isTentacleFinished() {
			return !octoLimb.isAlive();
		}

		@Override
		public State<OctopussBoss> actState(GBManager gbManager, OctopussBoss owner) {
			if(waitForFinished && !isTentacleFinished()) {
				return null;
			}else if(octacleTimer.advanceAndCheckTimer(gbManager.deltatime)) {
				return JUGGLE;
			}
			return null;
		}

		@Override
		public void endState(GBManager gbManager, OctopussBoss owner) {
		}
	}
	
	/**
	 * Fires an aimed burst of bullets 15 ticks apart after a 60-tick telegraph; the timer length
	 * of bulletCount * 15 + 60 covers the delay plus the whole burst, for example 5 * 15 + 60 =
	 * 135.
	 */
	static class BulletHell1 extends TimedState<OctopussBoss> {
		final SimpleBurst burst;
		private final Vector2 attackVector = new Vector2(0, 1);
		private Timer initialDelay = new Timer(60, false);
		private ShotTelegraphEffect shotTelegraphEffect;
		
        public BulletHell1() {
            super(BulletHell1.bulletCount() * 15 + 60);
            
			final SimpleShooting burstGun = new SimpleShooting(1, 1, Bullet.BulletType.ENEMY_HOOK_ZAP);
			burst = new SimpleBurst(bulletCount(), 15, burstGun);
			burst.addBurstModule(new RotateModule(-35, 40).randomDirection());
			burst.setMagazines(1, 30);

			// The telegraph lasts as long as initialDelay, so the warning ends when firing starts.
			shotTelegraphEffect = new ShotTelegraphEffect(null, 12, 0.5f, initialDelay.getDuration());
        }
		
		public static int bulletCount() {
			return GBJamGame.byDifficulty(3, 5, 7);
		}
        
		@Override
		public void initState(GBManager gbManager, OctopussBoss owner) {
			shotTelegraphEffect.tracking = owner;
			shotTelegraphEffect.spawnParticles(gbManager);
			
			burst.reset(gbManager);
			owner.getAnimationSheet().setCurrentAnimationFollowupLoop("pre_attack", "attack");

			// The aim is fixed once, at entry, as the vector from the boss to the player; without
			// a player it stays (0, 1), or the last aim used.
			Entity player = gbManager.findPlayer();
			if(player != null) {
				player.getCenterReuse(attackVector).sub(owner.getCenter());
			}
			initialDelay.resetTimer();
		}
		
		@Override
		public State<OctopussBoss> actState(GBManager gbManager, OctopussBoss owner) {
			
			// The burst is only advanced after the telegraph delay has elapsed.
			if(initialDelay.advanceAndCheckTimer(gbManager.deltatime)) {
				if(burst.isStillShooting()) {
					burst.shootBurstFollow(gbManager, owner, owner.getBulletSpawnLocation(), attackVector);
				}
			}
			
			return super.actState(gbManager, owner);
		}

		@Override
		public State<OctopussBoss> timerOver(GBManager gbManager, OctopussBoss owner) {
			return owner.JUGGLE;
        }

		@Override
		public void endState(GBManager gbManager, OctopussBoss owner) {
			owner.getAnimationSheet().setCurrentAnimation("default");
		}
    }
	
	/**
	 * Fires a 180-shot stream, one shot every 2 ticks, aimed at the player through the aiming
	 * modules; the state ends after 300 ticks, whether or not the burst has finished.
	 */
	class BulletHell2 extends TimedState<OctopussBoss> {
		private final SimpleBurst burst;
		
        public BulletHell2() {
            super(60*5);
            
			final SimpleShooting burstGun = new SimpleShooting(1, 1, Bullet.BulletType.ENEMY_SMALL);
			burst = new SimpleBurst(60 * 3, 2, burstGun);
			burst.addBurstModule(new PlayerAimModule());
			burst.addBurstModule(new DelayAimingModule(GBJamGame.byDifficulty(3f, 4f, 5f)));
			burst.addBurstModule(new SinusModule(GBJamGame.byDifficulty(50, 90, 120), 0.15f));
        }
        
		@Override
		public void initState(GBManager gbManager, OctopussBoss owner) {
			burst.reset(gbManager);
			owner.getAnimationSheet().setCurrentAnimationFollowupLoop("pre_attack", "attack");
		}
		
		@Override
		public State<OctopussBoss> actState(GBManager gbManager, OctopussBoss owner) {
			
			if(burst.isStillShooting()) {
				burst.shootBurstFollow(gbManager, owner, owner.getBulletSpawnLocation(), Vector2.Y);
			}
			
			return super.actState(gbManager, owner);
		}

		@Override
		public State<OctopussBoss> timerOver(GBManager gbManager, OctopussBoss owner) {
			return owner.JUGGLE;
        }

		@Override
		public void endState(GBManager gbManager, OctopussBoss owner) {
			owner.getAnimationSheet().setCurrentAnimation("default");
		}
    }
	
	/** Moves sideways while spitting ink splots downwards */
	class InkSplatAttack extends State<OctopussBoss> {
		/**
		 * Horizontal motion with friction: each tick the speed is divided by (1 + 0.08 * dt), then
		 * accelerated. At a delta of 1 and acceleration 0.12 it settles near 0.12 / (1 - 1 / 1.08)
		 * ≈ 1.62, below the 2.5 cap.
		 */
		float moveSpeed;
		SimpleBurst inkBurst;
		float moveAcceleration = 0.12f;
		float maxMoveSpeed = 2.5f;
		float moveFrictionCoefficient = 0.08f;
		float maxExtend = 64;
		float moveDirection = 1;
		boolean reachedEnd;
		private final Vector2 down = new Vector2(0, -1);
		
		public InkSplatAttack() {
			moveAcceleration = GBJamGame.byDifficulty(0.12f, 0.15f, 0.18f);
			maxMoveSpeed = GBJamGame.byDifficulty(2.5f, 3f, 3.5f);
			
			final SimpleShooting burstGun = new SimpleShooting(0, 3, Bullet.BulletType.ENEMY_INK_SPLOT);
			burstGun.setShootSounds(SoundLibrary.OCTOBOSS_SPIT);

			inkBurst = new SimpleBurst(20, 7, burstGun);
			inkBurst.setMagazines(5, 55);
			
			// The spit animation starts 4 ticks before each reload finishes, so it leads each new
			// magazine.
			inkBurst.getReloadTimer().setEventBeforeFinishing(4, new TimerCallback() {
				@Override
				public void execute(float timesOver) {
					getAnimationSheet().setCurrentAnimationFollowupLoop("spit", "default");
				}
			});
			
		}

		@Override
		public void startState(GBManager gbManager, OctopussBoss owner) {
			inkBurst.reset(gbManager);
			inkBurst.getFirerate().setTimerLessThanDuration(8);
			
			owner.getAnimationSheet().setCurrentAnimationFollowupLoop("spit", "default");

			// The boss always starts moving toward and past the centre, away from the side it is
			// on.
			moveDirection = owner.x > 0 ? -1 : 1;
			reachedEnd = false;
			moveSpeed = 0;
		}

		@Override
		public State<OctopussBoss> actState(GBManager gbManager, OctopussBoss owner) {
			
			moveSpeed = moveSpeed * (1/(1+moveFrictionCoefficient * gbManager.deltatime));
			moveSpeed += moveAcceleration * moveDirection * gbManager.deltatime;
			moveSpeed = MathUtils.clamp(moveSpeed, -maxMoveSpeed, maxMoveSpeed);
			owner.addPosition(moveSpeed * gbManager.deltatime, 0);

			// At x = ±64 the boss is clamped, stopped and marked as having reached the end.
			if(owner.getX() > maxExtend && moveDirection > 0) {
				owner.setX(maxExtend);
				reachedEnd = true;
				moveDirection = 0;
				moveSpeed = 0;
			}else if(owner.getX() < -maxExtend && moveDirection < 0) {
				owner.setX(-maxExtend);
				reachedEnd = true;
				moveDirection = 0;
				moveSpeed = 0;
			}

			if(inkBurst.isStillShooting()) {
				int oldBulletCounter = inkBurst.getBulletCounter();
				inkBurst.shootBurstFollow(gbManager, owner, getBulletSpawnLocation(), down);

				// After reaching the end, the attack ends on the next shot that is fired, not
				// right away; it also ends as soon as the burst is exhausted.
				if(oldBulletCounter != inkBurst.getBulletCounter() && reachedEnd) {
					// Points the phase-two drift back toward the centre.
					idle2MoveDirection = owner.x > 0 ? -1 : 1;
					return JUGGLE;
				}
				return null;
			}else {
				idle2MoveDirection = owner.x > 0 ? -1 : 1;
				return JUGGLE;
			}
		}

		@Override
		public void endState(GBManager gbManager, OctopussBoss owner) {
		}
	}

	/** Spits sea mines; with too many mines around, they get blown up */
	class MineAttack extends State<OctopussBoss> {
		int counter;
		int type;
		SimpleBurst mineBurst;
		float moveAcceleration = 0.12f;
		float moveSpeed;
		float maxMoveSpeed = 1;
		float moveFrictionCoefficient = 0.08f;
		float maxExtend = 45;
		float moveDirection = 1;
		
		private final Vector2 down = new Vector2(0, -1);

		/**
		 * Type 1 drops 1 to 3 mines 120 ticks apart at the default speed; any other type drops 3
		 * to 5 mines 40 ticks apart and moves at up to 1 to 3 units per tick.
		 */
		public MineAttack(int type) {
			this.type = type;
			
			int bulletCount = 0;
			float burstRate = 0;
			if(type == 1) {
				bulletCount = GBJamGame.byDifficulty(1, 2, 3);
				burstRate = 120; // 2 seconds
			}else {
				maxMoveSpeed = GBJamGame.byDifficulty(1, 2, 3);
				bulletCount = GBJamGame.byDifficulty(3, 4, 5);
				burstRate = 40;
			}
			
			final SimpleShooting mineGun = new SimpleShooting(1, 1, Bullet.BulletType.ENEMY_INK_SPLOT) {
				@Override
				public BaseThingy createProjectile(BaseThingy source) {
					
					counter++;
					// For type 2, the shot whose counter equals the burst's bullet count becomes a
					// HealthImp instead of a mine, if no HealthImp has dropped yet this fight.
					if(counter == mineBurst.getBulletCount() && type == 2 && !healthHasBeenSpawned) {
						healthHasBeenSpawned = true;
						return new HealthImp(HealthImp.ImpType.HP);
					}else {
						// Every real mine goes into the shared static list, which MineAttack
						// counts and BlowUpTheMines detonates.
						SeaMine mine = new SeaMine(source, type);
						mines.add(mine);
						return mine;
					}
				}
				
				@Override
				public void modifyProjectile(GBManager gbManager, BaseThingy t) {
					super.modifyProjectile(gbManager, t);
					
					// A HealthImp keeps half of its launch speed as its fly direction, and its own
					// speed is zeroed so that it floats instead of flying.
					if(t instanceof HealthImp) {
						HealthImp hi = (HealthImp) t;
						hi.setFlyDirection(t.getSpeed().scl(0.5f));
						t.setSpeed(Vector2.Zero);
						hi.setRotation(0);
						hi.setFrequency(0.06f);
						hi.setAmplitude(0.2f);
					}
				}
			};
			mineGun.setShootSounds(SoundLibrary.OCTOBOSS_SPIT);

			mineBurst = new SimpleBurst(bulletCount, burstRate, mineGun);
			mineBurst.setMagazines(1, 60);
			mineBurst.getFirerate().setEventBeforeFinishing(7, new TimerCallback() {
				@Override
				public void execute(float timesOver) {
					getAnimationSheet().setCurrentAnimationFollowupLoop("spit", "default");
				}
			});
		}

		@Override
		public void startState(GBManager gbManager, OctopussBoss owner) {
			mineBurst.reset(gbManager);
			mineBurst.getFirerate().setTimerLessThanDuration(16);
			
			moveDirection = gbManager.gRand().randomSign();
			type = gbManager.gRand().random(0, 2);
			
			// Prunes dead mines, so the count of more than 7 in actState only counts live ones.
			Iterator<SeaMine> it = mines.iterator();
			while(it.hasNext()) {
				SeaMine m = it.next();
				
				if(!m.isAlive()) {
					it.remove();
				}
			}

		}

		@Override
		public State<OctopussBoss> actState(GBManager gbManager, OctopussBoss owner) {

			moveSpeed = moveSpeed * (1/(1+moveFrictionCoefficient * gbManager.deltatime));
			moveSpeed += moveAcceleration * moveDirection * gbManager.deltatime;
			moveSpeed = MathUtils.clamp(moveSpeed, -maxMoveSpeed, maxMoveSpeed);
			// Same friction model as InkSplatAttack, but the boss bounces between x = ±45 instead
			// of stopping.
			owner.addPosition(moveSpeed * gbManager.deltatime, 0);
			
			if(owner.getX() > maxExtend && moveDirection > 0) {
				moveDirection = -1;
			}else if(owner.getX() < -maxExtend && moveDirection < 0) {
				moveDirection = 1;
			}

			// More than 7 live mines cuts the attack short to detonate them all; otherwise the
			// burst runs, then the boss idles 120 ticks while drifting in its current direction.
			if(mines.size > 7) {
				return new BlowUpTheMines();
			}else if(mineBurst.isStillShooting()){
				mineBurst.shootBurstFollow(gbManager, owner, getBulletSpawnLocation(), down);
				return null;
			}else {
				idle2MoveDirection = moveDirection;
				return new IdleState<>(120, JUGGLE);
			}
		}

		@Override
		public void endState(GBManager gbManager, OctopussBoss owner) {
			
		}
	}

	/**
	 * Phase two fires from 25 units below the centre of the larger head sprite; phase one fires
	 * from 1 unit above the eye's centre.
	 */
	private Vector2 getBulletSpawnLocation() {
		if(phase == 2) {
			return getCenter().add(0, -25);
		}else {
			return getCenter().add(0, 1);
		}
	}
	
	/**
	 * Slams both main limbs, then after 120 ticks damages every listed mine with zero strength and
	 * shakes the screen.
	 */
	class BlowUpTheMines extends TimedState<OctopussBoss>{

		public BlowUpTheMines() {
			super(120);
		}
		
		@Override
		public void initState(GBManager gbManager, OctopussBoss owner) {
			leftlimb.triggerSlam();
			rightlimb.triggerSlam();
		}
		
		@Override
		public State<OctopussBoss> timerOver(GBManager gbManager, OctopussBoss owner) {
			// Mines are not removed here; MineAttack's next start prunes the dead ones.
			Iterator<SeaMine> it = mines.iterator();
			while(it.hasNext()) {
				SeaMine m = it.next();
				m.damage(gbManager, owner, 0);
			}
			gbManager.getScreenShake().shakeScreen(10);
			
			// Drifts back toward the centre during a 240-tick idle before juggling resumes.
			idle2MoveDirection = owner.x > 0 ? -1 : 1;
			return new IdleState<>(120 * 2, JUGGLE);
		}
		
		@Override
		public void endState(GBManager gbManager, OctopussBoss owner) {
			
		}
	}
	
	/**
	 * Unregisters the listener that onSpawn registered, so this boss stops getting events after
	 * cleanup.
	 */
	@Override
    public void cleanup(GBManager gbManager) {
        super.cleanup(gbManager);
		gbManager.removeListener(this);
	}

	@Override
	public void processMessage(Event event, Object responsible) {
		// Any crossing of the water surface rules out the underwater achievement for this fight.
		if(event == Event.INTO_WATER || event == Event.OUT_OF_WATER) {
			neverLeftOrEnteredWater = false;
		}
	}
}

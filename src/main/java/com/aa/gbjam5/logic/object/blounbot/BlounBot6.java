/*
 * Drives a boss that bobs on the water surface and cycles through idling, swimming, charging and a
 * shotgun burst aimed at the player. Spawning replaces the shared IDLE state with a sequence of
 * those four phases and starts in SwimIntoArena, whose timer then hands over to IDLE. Each frame
 * innerAct pins the height to the water level plus a sine offset before the base update runs.
 * ChargeUp and ShotGun share the aiming helper, which picks an aiming pose and writes
 * projectileSpawnOffset; ShotGun then spawns bullets at the center plus that offset. damage sets
 * tookDamage, the only condition on which Swim ends.
 */
package com.aa.gbjam5.logic.object.blounbot;

import com.aa.gbjam5.GBJamGame;
import com.aa.gbjam5.dal.SoundLibrary;
import com.aa.gbjam5.dal.data.WeaponType;
import com.aa.gbjam5.logic.AnimatedParticle;
import com.aa.gbjam5.logic.GBManager;
import com.aa.gbjam5.logic.Particles;
import com.aa.gbjam5.logic.WaterLevel;
import com.aa.gbjam5.logic.fsm.IdleState;
import com.aa.gbjam5.logic.fsm.SequenceState;
import com.aa.gbjam5.logic.fsm.State;
import com.aa.gbjam5.logic.fsm.TimedState;
import com.aa.gbjam5.logic.map.NoSurface;
import com.aa.gbjam5.logic.message.Event;
import com.aa.gbjam5.logic.object.BaseThingy;
import com.aa.gbjam5.logic.object.attack.Bullet;
import com.aa.gbjam5.logic.object.weapon.module.DelayAimingModule;
import com.aa.gbjam5.logic.object.weapon.module.KnockbackModule;
import com.aa.gbjam5.logic.object.weapon.module.PlayerAimModule;
import com.aa.gbjam5.logic.object.weapon.module.StormtrooperModule;
import com.aa.gbjam5.logic.object.weapon.shooting.SimpleBurst;
import com.aa.gbjam5.logic.object.weapon.shooting.SimpleShooting;
import com.aa.gbjam5.logic.scenario.textbox.DialogueData;
import com.aa.gbjam5.logic.util.RingBuffer;
import com.aa.tonigdx.dal.audio.SoundManager;
import com.aa.tonigdx.logic.Entity;
import com.aa.tonigdx.logic.Timer;
import com.aa.tonigdx.logic.particle.Particle;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;

public class BlounBot6 extends BlounBot<BlounBot6> {
	
	private float waterFloatHeight = 6f;
	/**
	 * Phase of the bobbing sine; it grows by waterFloatSinusRate times delta each frame and is
	 * never wrapped.
	 */
	private float waterFloatSinusProgress = 0f;
	private float waterFloatSinusAmplitude = 4f;
	private float waterFloatSinusRate = 0.05f;
	/**
	 * Set by damage and cleared when Swim starts, so only a hit taken during the current swim ends
	 * it.
	 */
	private boolean tookDamage;
	private final Vector2 projectileSpawnOffset = new Vector2();
	/**
	 * Pose index and float chosen on the previous aim update, used to keep the pose steady near a
	 * boundary between two poses.
	 */
	private int lastAimDirIndex = 0;
	private float lastAimFloat = 0f;
	private float switchPoseThreshold = 0.8f;
	
	public BlounBot6 () {
		super( WeaponType.SHOTGUN );
		
		updateFanta("waterbot", 50, 18);
		
		this.bodyPartArray.add(new BodyPart("tyre", 10, -2, 0.1f));
		this.bodyPartArray.add(new BodyPart("tyre", -10, 2, 0.1f));
	}
	
	@Override
	protected void onBlounbotSpawn(GBManager manager) {
		super.onBlounbotSpawn(manager);
		// Each phase returns IDLE when it is done, so control goes back to this sequence after
		// every phase.
		IDLE = new SequenceState<>(new IdleState<>(10f, IDLE), new Swim(), new ChargeUp(45), new ShotGun());
		fsm.changeState(manager, new SwimIntoArena());
		manager.getWorldBounds().getWaterLevel().changeValuesOverTime(manager, 360f, 0, 20f, 1f);
		setRotation(0);
		setActive( false );
		DialogueData data = createDialogueData(6);
		manager.sendEvent(Event.ENEMY_TALK, data);
	}
	
	@Override
	protected void innerAct(GBManager manager, final float delta) {
		// The result swings between 2 and 10 units above the water, since the sine in -1..1 is
		// scaled by 4 and shifted by 6.
		waterFloatHeight = MathUtils.sin(waterFloatSinusProgress+=waterFloatSinusRate*delta)*waterFloatSinusAmplitude+6f;
		WaterLevel waterLevel = manager.getWorldBounds().getWaterLevel();
		if (waterLevel != null) {
			// Without a water level the height is left alone and the bot keeps its last Y.
			setY(waterLevel.getWaterHeight()+waterFloatHeight);
		}
		reflectBehaviour(manager);
		// Called after Y has been pinned to the water and before the base update runs.
		setSy(0f);
		super.innerAct(manager, delta);
	}
	
	@Override
	public void damage(GBManager manager, BaseThingy dmger, float dmgAmount) {
		super.damage(manager, dmger, dmgAmount);
		tookDamage = true;
	}
	
	/**
	 * Turns the direction to the player into one of 16 aiming poses and records where bullets
	 * leave the barrel for that pose.
	 */
	private void updateFiringAnimationAndBulletSpawnLocation(final Vector2 dirToPlayer) {
		Vector2 up = new Vector2(0, 1);
		float angleToPlayer = up.angle(dirToPlayer);
		
		// 16 entries: each pose but "d" appears twice, and "d" sits at both ends, so each pose
		// spans 45 degrees and "d" is split across the wrap.
		Array<AimFrame> frames = new Array<>();
		frames.add(new AimFrame("d", 11, -36));
		
		frames.add(new AimFrame("r_d", 30, -32));
		frames.add(new AimFrame("r_d", 30, -32));
		
		frames.add(new AimFrame("r", 34, -25));
		frames.add(new AimFrame("r", 34, -25));
		
		frames.add(new AimFrame("r_u", 31, -12));
		frames.add(new AimFrame("r_u", 31, -12));
		
		frames.add(new AimFrame("u", 12, -8));
		frames.add(new AimFrame("u", 12, -8));
		
		frames.add(new AimFrame("l_u", 5, -13));
		frames.add(new AimFrame("l_u", 5, -13));
		
		frames.add(new AimFrame("l", 0, -23));
		frames.add(new AimFrame("l", 0, -23));
		
		frames.add(new AimFrame("l_d", 4, -30));
		frames.add(new AimFrame("l_d", 4, -30));
		
		frames.add(new AimFrame("d", 11, -36));
		
		// The signed angle to up is shifted into 0..360, so dividing by 22.5 (360/16) gives aimF
		// in 0..16; for example 100 degrees gives 4.44, index 4, pose "r".
		float angle = angleToPlayer + 180f;
		// keep the previous pose while the aim stays close to it, to avoid flickering between poses
		float aimF = (angle / (360f / frames.size));
		// After index 4 the stored float is 4.5, so aimF 5.2 (gap 0.7) keeps index 4 while aimF
		// 5.4 (gap 0.9) moves to index 5.
		int overrideIndex = (Math.abs(aimF - lastAimFloat) < switchPoseThreshold) ? lastAimDirIndex : (int) aimF;
		// aimF reaches 16 only at exactly 360 degrees; the clamp maps that to the last "d" entry.
		int aimDirIndex = MathUtils.clamp(overrideIndex, 0, frames.size - 1);
		
		lastAimDirIndex = aimDirIndex;
		lastAimFloat = ((float)aimDirIndex) + 0.5f;
		AimFrame aimFrame = frames.get(aimDirIndex);
		
		// For pose "r" the offset (34, -25) becomes (9, 0).
		projectileSpawnOffset.set(aimFrame.offset).sub(25, -25);
		projectileSpawnOffset.rotateDeg(up.angleDeg() - 90);
		this.getAnimationSheet().setCurrentAnimation(aimFrame.animation);
	}
	
	private static class AimFrame {
		public final Vector2 offset;
		public String animation;
		
		private AimFrame(final String animSuffix, int offsetX, int offsetY) {
			offset = new Vector2(offsetX, offsetY);
			animation = "aiming_"+ animSuffix;
		}
	}
	
	/**
	 * Waits, with no time limit, until the bot is damaged, then returns IDLE.
	 */
	class Swim extends State<BlounBot6> {
		@Override
		public void startState(GBManager manager, BlounBot6 object) {
			object.getAnimationSheet().setCurrentAnimation("default");
			attachToSurface(manager, NoSurface.NO_SURFACE);
			setRotation(0);
			setSx( 1 );
			// Cleared on entry so a hit taken before this phase does not end it at once.
			tookDamage = false;
		}
		
		@Override
		public State<BlounBot6> actState(GBManager manager, BlounBot6 object) {
			if ( tookDamage ) return IDLE;
			return null;
		}
		
		@Override
		public void endState(GBManager manager, BlounBot6 object) {
		
		}
	}
	
	class ShotGun extends State<BlounBot6> {
		
		SimpleBurst burst;
		
		public ShotGun() {
			// Shot count and both timings rise with difficulty, from 2 to 6 shots.
			int numShots = GBJamGame.byDifficulty(2, 4, 6);
			int chargeTime = GBJamGame.byDifficulty(120, 140, 160);
			int waitTime = GBJamGame.byDifficulty(10, 12, 14);
			SimpleShooting waveGun = new SimpleShooting(1, 1, Bullet.BulletType.ENEMY_WAVEGUN, waitTime, chargeTime);
			waveGun.setSoulbound(true);
			
			burst = new SimpleBurst(numShots, 10, waveGun);
			burst.addBurstModule(new PlayerAimModule());
			burst.addBurstModule(new DelayAimingModule(30));
			burst.addBurstModule(new StormtrooperModule(-2, 2));
			burst.addBurstModule(new KnockbackModule(BlounBot6.this, 1));
		}
		
		@Override
		public void startState(GBManager manager, BlounBot6 object) {
			// Resetting here lets the same burst object fire again each time the sequence comes
			// back to this state.
			burst.reset(manager);
			SoundManager.play(SoundLibrary.BLOUNBOT_SHOOT_WAVEGUN);
		}
		
		@Override
		public State<BlounBot6> actState(GBManager manager, BlounBot6 object) {
			Entity player = manager.findPlayer();
			if (player != null) {
				final Vector2 dirToPlayer = player.getCenter().sub(object.getCenter());
				// Re-aimed every frame so the pose and spawn offset follow the player while the
				// burst is running.
				updateFiringAnimationAndBulletSpawnLocation(dirToPlayer);
			}
			
			if ( burst.isStillShooting() ) {
				Vector2 spawnPos = object.getCenter().add(projectileSpawnOffset);
				burst.shootBurstFollow(manager, object, spawnPos, Vector2.Y);
				return null;
			} else return IDLE;
		}
		
		@Override
		public void endState(GBManager manager, BlounBot6 object) {
			// Drops the aiming pose so the next phase starts from the default animation.
			object.getAnimationSheet().setCurrentAnimation("default");
		}
	}
	
	/**
	 * Aims at the player for a fixed time while spawning laser particles at the muzzle, then
	 * returns IDLE.
	 */
	class ChargeUp extends TimedState<BlounBot6> {
		private int maxParticles = 10;
		/**
		 * Holds up to maxParticles spawned particles so they can be moved along with the bot.
		 */
		private RingBuffer<Particle> particles = new RingBuffer<>(maxParticles);
		private Timer tickTimer = new Timer(1f, false);
		
		public ChargeUp (float duration) {
			super(duration);
		}
		
		@Override
		public void initState(GBManager manager, BlounBot6 object) {
			Entity player = manager.findPlayer();
			if (player != null) {
				final Vector2 dirToPlayer =player.getCenter().sub(object.getCenter());
				updateFiringAnimationAndBulletSpawnLocation(dirToPlayer);
			}
			// Clearing drops particles left over from an earlier charge, so only this charge's
			// particles are moved.
			particles.clear();
			SoundManager.play(SoundLibrary.BLOUNBOT_CHARGE_WAVEGUN);
		}
		
		@Override
		public State<BlounBot6> actState(GBManager manager, BlounBot6 object) {
			Entity player = manager.findPlayer();
			if (player != null) {
				final Vector2 dirToPlayer =player.getCenter().sub(object.getCenter());
				updateFiringAnimationAndBulletSpawnLocation(dirToPlayer);
			}
			
			// Once the timer reaches one unit, one particle is spawned and the timer is reduced
			// once for the next interval.
			if (tickTimer.advanceAndCheckTimer(manager.deltatime)) {
				tickTimer.reduceTimerOnce();
				AnimatedParticle particle = Particles.spawnLaserParticle(manager, object.getCenter().add(projectileSpawnOffset), true, maxParticles, true, false);
				particles.push(particle);
			}
			
			for ( Particle particle : particles.getAll() ) {
				// Slots that have not been filled yet are null and are skipped.
				if (particle != null) {
					((AnimatedParticle) particle).addPosition(object.getXMovementLastFrame(), object.getYMovementLastFrame());
				}
			}
			// Lets the timed state advance its timer, which calls timerOver once the 45 units run
			// out.
			return super.actState(manager, object);
		}
		
		@Override
		public State<BlounBot6> timerOver(GBManager manager, BlounBot6 object) {
			return IDLE;
		}
		
		@Override
		public void endState(GBManager manager, BlounBot6 object) {
		}
	}
	
	/**
	 * Places the bot at the left edge for 30 units of time as its entrance, then returns IDLE.
	 */
	class SwimIntoArena extends TimedState<BlounBot6> {
		
		public SwimIntoArena() {
			super(30);
		}
		
		@Override
		public void initState(GBManager manager, BlounBot6 object) {
			object.getAnimationSheet().setCurrentAnimation("default");
			object.attachToSurface(manager, NoSurface.NO_SURFACE);
			object.setRotation(0);
			object.setSx( 2 );
			// Only the x of -102 lasts, because innerAct sets Y from the water level every frame.
			object.setCenter(-102, 0);
		}
		
		@Override
		public State<BlounBot6> timerOver(GBManager manager, BlounBot6 object) {
			return IDLE;
		}
		
		@Override
		public void endState(GBManager manager, BlounBot6 object) {
		
		}
	}
	
}

/*
 * Runs a miniboss that hides underground and surfaces at a random map surface, with the integer
 * STATE as its state machine: -1 unplaced, 2 hidden, 3 emerging, 0 exposed, 1 digging in, 5 dying.
 * innerAct moves between these states each tick, and findNewSpot relocates the boss and the
 * warning marker while it is hidden. The seed burst's callback fires seeds, and each seed carries
 * a plant that is recorded in spawns. Damage taken while exposed is banked in damageBuffer and
 * paid back as spike fans, and the boss cannot dig in until that bank is empty. The plants in
 * spawns are reported as its splits and reduce the size of later seed bursts.
 */
package com.aa.gbjam5.logic.object.miniboss;

import com.aa.gbjam5.GBJamGame;
import com.aa.gbjam5.dal.SoundLibrary;
import com.aa.gbjam5.dal.data.Difficulty;
import com.aa.gbjam5.logic.GBManager;
import com.aa.gbjam5.logic.Particles;
import com.aa.gbjam5.logic.map.MapSurface;
import com.aa.gbjam5.logic.message.Event;
import com.aa.gbjam5.logic.object.BaseThingy;
import com.aa.gbjam5.logic.object.SurfaceWalker;
import com.aa.gbjam5.logic.object.attack.Bullet;
import com.aa.gbjam5.logic.object.training.Visual;
import com.aa.gbjam5.logic.object.weapon.shooting.Shooting;
import com.aa.gbjam5.logic.object.weapon.shooting.SimpleBurst;
import com.aa.tonigdx.dal.audio.SoundManager;
import com.aa.tonigdx.logic.Timer;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;

import java.util.Iterator;

public class SiestaCactus extends SurfaceWalker implements Spliterator {

	/**
	 * Damage not yet paid back: each release in state 0 subtracts 1 and fires one fan, so 2.5
	 * banked damage gives three fans and ends at -0.5.
	 */
	private float damageBuffer = 0f;
	private final Timer damageRelease = new Timer(7f, true);

	/**
	 * Exposed time before the boss may dig in; its first firing in each surfacing also starts one
	 * extra seed burst.
	 */
	private final Timer digTimer = new Timer(240, true);
	private final Timer hiddenTimer = new Timer(60, false);

	private Visual warning;

	private int STATE = -1;
	private final Timer deathTimer = new Timer(120f, false);
	private final Vector2 tempCenter = new Vector2();
	private final Vector2 tempDirection = new Vector2();
	private final Vector2 tempGrav = new Vector2();
	/**
	 * Drives the sine wobble of spike fans, which tilts each fan up to 20 degrees either way; one
	 * full swing takes about 31 fans.
	 */
	private float counter = 0f;
	private final Timer tickTimer = new Timer(1, false);

	private final Shooting shootCactusSeed = new Shooting() {
		@Override
		public void shoot(GBManager manager, SimpleBurst burst, BaseThingy src, Vector2 center, Vector2 direction) {

			Seed seed = new Seed();
			seed.setSource(src);
			seed.setCenter(center);
			// Scatters the burst's aim up to 70 degrees either way and gives the seed a speed
			// between 2 and 4.
			direction.rotateDeg(manager.gRand().random(-70f, 70f))
			         .setLength(manager.gRand().random(2f, 4f));
			seed.setSpeed(direction);
			bulletCounter++;
			// bulletCounter counts every seed ever fired, so seeds 4, 8, 12 and so on carry a
			// Flower and all others a Cactus.
			SurfaceWalker plant = newPlant(bulletCounter % 4);

			seed.setPlant(plant);
			// The plant is recorded before it is in the manager's entities, which is what die
			// later prunes by.
			spawns.add(plant);
			Vector2 n = getSurfaceNormal();
			// Weak gravity of -0.0125 times the surface normal pulls the seed back toward the
			// surface.
			seed.setGx(-0.05f * 0.25f * n.x);
			seed.setGy(-0.05f * 0.25f * n.y);
			manager.spawnEntity(seed);

			Vector2 temP = tempDirection.set(direction).nor();
			//emit particles

			Vector2 noGrav = Vector2.Zero;
			// Two puffs start 5 units along the seed's path and are aimed 30 degrees to each side
			// of it.
			Vector2 cent = tempCenter.set(center).mulAdd(temP, 5f);
			temP.rotateDeg(30);
			Particles.spawnPlainParticle(manager, 4, 2f, cent, temP,
					0, 1.5f, 2, 10, 0x8, noGrav);
			temP.rotateDeg(-60);
			Particles.spawnPlainParticle(manager, 4, 2f, cent, temP,
					0, 1.5f, 2, 10, 0x8, noGrav);
		}
	};

	private SurfaceWalker newPlant(int i) {
		if (i == 0) {
			return new Flower();
		} else {
			return new Cactus();
		}
	}

	/**
	 * Stopped until startShootingSeeds sets its count and resets it.
	 */
	private final SimpleBurst seedBurst;

	/**
	 * Sprite indices for dirt particles; 1 is listed twice, so random() picks it half the time.
	 */
	private final Array<Integer> particleSprites2;

	private int seedsPerBurst;

	private int bulletCounter;

	private final Array<BaseThingy> spawns;

	private int bulletsPerShot;

	/**
	 * Marks that digTimer has fired this surfacing, so the extra burst starts only once.
	 */
	private boolean digOncePossible;

	/**
	 * Set at the end of the death sequence; isAlive returns its inverse.
	 */
	private boolean shouldDespawn;

	public SiestaCactus(){
		super(8, 0x4, true);
		updateFanta("siestacactus", 32, 2);
		setZDepth(24);
		this.spawnCategory = 2;
		canShowHealthbar = false;

		hurtSound = SoundLibrary.ENEMY_HIT;
		dieSound = SoundLibrary.BOSS_EXPLODE;
		stunAble = false;

		setContactDamage(0f);
		setTeam(2);
		setFx(0);
		setFy(0f);

		this.seedBurst = new SimpleBurst(4, 4f, shootCactusSeed);
		this.seedBurst.stop();

		particleSprites2 = new Array<>();
		particleSprites2.add(Integer.valueOf(1));
		particleSprites2.add(Integer.valueOf(1));
		particleSprites2.add(Integer.valueOf(3));
		particleSprites2.add(Integer.valueOf(4));

		this.spawns = new Array<>();

		// Normal gives 5-spike fans, 3 seeds per burst and 80 health; Hard gives 7, 4 and 90;
		// Insane gives 8, 5 and 100.
		bulletsPerShot = 5;
		seedsPerBurst = 3;
		float hp = 80;
		if (GBJamGame.gameSave.gameProfile.difficulty == Difficulty.Hard) {
			bulletsPerShot = 7;
			seedsPerBurst = 4;
			hp = 90f;
		} else if (GBJamGame.gameSave.gameProfile.difficulty == Difficulty.Insane) {
			bulletsPerShot = 8;
			seedsPerBurst = 5;
			hp = 100f;
		}
		setMaxHealthFull(hp);
	}

	@Override
	public void calculateSpawnLocation(GBManager manager, Vector2 centerToUpdate) {
		findNewSpot(manager);
		this.getAnimationSheet().setCurrentAnimation("dig");
		this.getAnimationSheet().setTime(600);
		// The boss starts in the hidden state with the dig animation advanced to time 600.
		this.STATE = 2;//already start hidden!
		centerToUpdate.set(getCenterReuse(tempCenter));
		getAttachedSurface().positionOnSurface(centerToUpdate, 0);
	}

	@Override
	public void onSpawn(GBManager manager) {
		super.onSpawn(manager);
		warning = new Visual("cactus_warning", "default");
		warning.setSoulbound(this);
		// The marker stays invisible until positionWarning places it; a depth of 52 draws it above
		// the boss at 24.
		warning.keepNonLoopingAnimationAlive = true;
		warning.setZDepth(29 + 23);
		warning.visible = false;
		manager.spawnEntity(warning);
	}

	/**
	 * Moves the warning on the surface
	 *
	 * @param curr     The current Surface
	 * @param position the new position on the surface
	 */
	public void positionWarning(MapSurface curr, Vector2 position) {
		warning.setCenter(position);
		curr.positionOnSurface(warning, 3);
		// The rotation follows the surface normal: a normal at 90 degrees gives rotation 0.
		warning.setRotation(curr.getSurfaceNormal(position).angleDeg() - 90);
		warning.visible = true;
	}

	@Override
	public void innerAct(GBManager manager, float deltatime) {
		super.innerAct(manager, deltatime);

		// Handles spawns that skipped calculateSpawnLocation, so the first tick places and hides
		// the boss.
		if (this.STATE == -1) {
			calculateSpawnLocation(manager, tempCenter);
		}

		// super.isAlive is used because the override only turns false once the death sequence
		// ends; after the base reports death, the boss stays in state 5.
		if (!super.isAlive()) {
			this.STATE = 5;
			setContactDamage(0f);
		}

		switch (this.STATE) {
			case 0: {
				setContactDamage(2f);
				if (digTimer.advanceAndCheckTimer(deltatime)) {
					if (!digOncePossible) {
						startShootingSeeds(manager);
					}
					digOncePossible = true;
				}
				if (this.seedBurst.isStillShooting()) {
					this.seedBurst.shootBurstFollow(manager, this, getCenterReuse(tempCenter), getSurfaceNormal());
				} else {
					this.getAnimationSheet().setCurrentAnimation("default");
					// Digging in waits for the burst to end, for digTimer to have fired and for
					// the bank to be empty, so repeated hits keep the boss exposed.
					if (digOncePossible) {
						if (damageBuffer <= 0) {
							digOncePossible = false;
							digTimer.resetTimer();
							this.STATE = 1;
							this.getAnimationSheet().setCurrentAnimation("dig", true);
							SoundManager.play(SoundLibrary.CACTUS_DIG_IN);
						}
					}
				}
				if (damageBuffer > 0) {
					if (damageRelease.advanceAndCheckTimer(deltatime)) {
						// The timer is rolled back once rather than reset, so fans keep coming at
						// the set pace while damage remains banked.
						damageRelease.reduceTimerOnce();
						damageBuffer -= 1f;
						shoot(manager, this, Bullet.BulletType.ENEMY_SPIKE, bulletsPerShot);
						this.getAnimationSheet().setCurrentAnimation("shooting");
					}
				}
			}
			break;
			case 1: {
				setContactDamage(0f);
				// When the dig animation ends, the boss moves underground to a new spot and the
				// warning appears there.
				if (this.getAnimationSheet().isAnimationFinished()) {
					this.STATE = 2;//stay in ground
					findNewSpot(manager);
				}
			}
			break;
			case 2: {
				BaseThingy.shakeScreenIfNearPlayer(manager, getCenterReuse(tempCenter), 3, 24);
				Vector2 holeCenter = getSurfaceContactPoint();
				Vector2 n = getSurfaceNormal();

				//particles fall back towards the surface
				Vector2 temP = tempGrav.set(n).scl(-0.5f * 0.1f);

				// One dirt particle rises from the hole per tick; the particles fall back because
				// of temP.
				if (tickTimer.advanceAndCheckTimer(manager.deltatime)) {
					tickTimer.reduceTimerOnce();
					Particles.spawnPlainParticle(manager, particleSprites2.random(), 2f, holeCenter, n, 2f, 0.2f, 1.75f, 90, 0x1e, temP);
				}

				if (hiddenTimer.advanceAndCheckTimer(deltatime)) {
					hiddenTimer.resetTimer();
					this.getAnimationSheet().setCurrentAnimation("emerge", true);
					SoundManager.play(SoundLibrary.CACTUS_DIG_OUT);
					this.STATE = 3;
					// The warning is hidden as soon as emerging starts.
					warning.visible = false;
				}
			}
			break;
			case 3: {
				BaseThingy.shakeScreenIfNearPlayer(manager, getCenterReuse(tempCenter), 4, 18);
				if (this.getAnimationSheet().isAnimationFinished()) {
					this.STATE = 0;
					startShootingSeeds(manager);
				}
			}
			break;
			case 5: {
				this.getAnimationSheet().setCurrentAnimation("dying");
				// When the death timer fires, the boss sends a final 20-spike fan and isAlive
				// turns false.
				if (deathTimer.advanceAndCheckTimer(manager.deltatime)) {
					shouldDespawn = true;
					shoot(manager, this, Bullet.BulletType.ENEMY_SPIKE, 20);
				}
			}
			break;
		}
		// Drops plants that have died so they stop counting against later bursts.
		for (BaseThingy ent : spawns) {
			if (!ent.isAlive()) {
				spawns.removeValue(ent, true);
			}
		}
	}

	private void startShootingSeeds(GBManager manager) {
		// Every 5 living plants remove one seed: on Normal, 10 plants leave 1 seed and 15 leave
		// none.
		this.seedBurst.setBulletCount(seedsPerBurst - (this.spawns.size / 5));
		this.seedBurst.reset(manager);
		this.getAnimationSheet().setCurrentAnimation("shooting");
	}

	public void findNewSpot(GBManager manager) {
		MapSurface curr = manager.getWorldBounds().getSurfaces().random();
		// Uses the game area's center placed onto a randomly chosen surface.
		Vector2 ladderSpot = curr.positionOnSurface(manager.getCenterOfGameArea(), 0);
		setCenter(ladderSpot);
		attachToSurface(manager, curr);
		keepInside(manager);

		positionWarning(getAttachedSurface(), getCenterReuse(tempCenter));

	}

	@Override
	public boolean isSolidForBullets() {
		// Bullets pass through unless the boss is exposed, so nothing is banked while it is
		// underground or moving.
		return super.isSolidForBullets() && this.STATE == 0;
	}

	@Override
	public boolean isDamageAble() {
		return super.isDamageAble() && this.STATE == 0;
	}

	@Override
	public void damage(GBManager manager, BaseThingy source, float damage) {
		super.damage(manager, source, damage);
		if (damage > 0) {
			// Only positive damage is banked; the base class still applies every hit.
			damageBuffer += damage;
		}
	}

	@Override
	public boolean isAlive() {
		return !shouldDespawn;
	}

	public void shoot(GBManager manager, BaseThingy src, Bullet.BulletType type, int amount) {
		BaseThingy player = manager.findPlayer();
		// Nothing fires when there is no player.
		if (player != null) {
			SoundManager.play(SoundLibrary.ENEMY_SHOOT);
			// Spikes spread evenly over 210 degrees, from -105 to +105 around the wobbling normal:
			// 5 spikes are 52.5 degrees apart and 20 are about 11.05 apart.
			float stepDegree = 210 / (amount - 1f);
			// tempCenter is reused here as scratch for the fan's center direction.
			Vector2 finalDirection = tempCenter.set(getSurfaceNormal()).rotateDeg(MathUtils.sin(counter / 5f) * 20f);
			counter += 1f;
			float b = -105f;
			for (int i = 0; i < amount; i++) {
				Bullet bullet = Bullet.createBullet(type, src);
				tempDirection.set(finalDirection).rotateDeg(b);
				bullet.setSpeed(tempDirection);
				bullet.setTeam(src.getTeam());
				bullet.setCenter(src);
				manager.spawnEntity(bullet);
				b += stepDegree;
			}

		}
	}

	@Override
	public void die(GBManager manager) {
		super.die(manager);
		manager.sendEvent(Event.MINI_BOSS_DEFEAT, this);
		Visual explosion = new Visual("bot_explosion", "only_large");
		explosion.setCenter(this);
		explosion.setRotation(getRotation());
		explosion.setZDepth(29);
		manager.spawnEntity(explosion);
		manager.flushInbox();

		// After death, getSplits reports only plants already in the world.
		clearSpawnsThatHaventGrownFromSeedYet(manager);
	}

	private void clearSpawnsThatHaventGrownFromSeedYet(GBManager manager) {
		// Keeps a plant only if it is found by identity in the manager's entity list.
		for (Iterator<BaseThingy> iterator = spawns.iterator(); iterator.hasNext(); ) {
			BaseThingy thingy = iterator.next();
			boolean foundIt = false;
			for (int i = 0; i < manager.getEntities().size; i++) {
				if (manager.getEntities().get(i) == thingy) {
					foundIt = true;
					break;
				}
			}
			if (foundIt) continue;
			iterator.remove();
		}
	}

	/**
	 * The plants grown from the seeds count as this boss's splits.
	 *
	 * @return the spawned plants
	 */
	@Override
	public Array<? extends BaseThingy> getSplits() {
		return this.spawns;
	}
}

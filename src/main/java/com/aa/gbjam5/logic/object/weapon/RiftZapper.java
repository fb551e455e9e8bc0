/*
 * Implements a weapon whose first trigger press throws a rift forward. After a short delay the
 * rift stops inside the play area, and while the trigger stays held it pulses damage to hostile
 * targets around it and fires jittered electric bullets from that spot at a quickening rate. shoot
 * drives both phases, while actAlways runs the delay, locks the rift in place and keeps a second
 * reticle visual turned toward the aim. Releasing the trigger, taking damage or a hard stop calls
 * breakLink, which expires both visuals and rearms the first-press branch.
 */
package com.aa.gbjam5.logic.object.weapon;

import com.aa.gbjam5.dal.SoundLibrary;
import com.aa.gbjam5.dal.data.WeaponType;
import com.aa.gbjam5.dal.data.stats.Stat;
import com.aa.gbjam5.dal.data.stats.StatsManager;
import com.aa.gbjam5.logic.GBManager;
import com.aa.gbjam5.logic.Particles;
import com.aa.gbjam5.logic.object.BaseThingy;
import com.aa.gbjam5.logic.object.Player;
import com.aa.gbjam5.logic.object.attack.Bullet;
import com.aa.gbjam5.logic.object.attack.Projectile;
import com.aa.gbjam5.logic.object.training.Visual;
import com.aa.tonigdx.dal.AnimationsLoader;
import com.aa.tonigdx.dal.audio.SoundManager;
import com.aa.tonigdx.logic.Entity;
import com.aa.tonigdx.logic.Timer;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;

public class RiftZapper extends Weapon
{
	private boolean isHeldDown;

	/**
	 * Restarted on every bullet; its remaining fraction drives the reticle pushback.
	 */
	private final Timer shotKnockbackDuration;

	private final float riftDamage;
	private final float riftDamageRadius;
	private final Timer riftDamageRate;
	private final Vector2 tempAim;
	private final float maxDuration;
	private final float minDuration;
	private final float durationChange;
	private final Timer firerateTimer;
	private final Timer delayTimer;
	private final float riftSpawnDistance;
	private final float bulletSpeed;
	private final float initialDuration;
	private float edgeMargin;
	private final Vector2 lockedPosition;
	private final Vector2 lockDirection;

	private Visual zapVisual;
	private Visual zapReticleVisual;

	public RiftZapper()
	{
		super(WeaponType.THUNDER);

		bulletSpeed = 3f;
		shotKnockbackDuration = new Timer(5f, true);
		tempAim = new Vector2();
		isHeldDown = false;

		riftSpawnDistance = 32f;
		riftDamage = 1f;
		riftDamageRadius = 16f;
		riftDamageRate = new Timer(22f, true);

		minDuration = 6f;
		maxDuration = 11f;
		initialDuration = maxDuration;
		// Added to the interval after each bullet and clamped to minDuration..maxDuration, so 11
		// becomes 10.75, then 10.5, and so on down to 6.
		durationChange = -0.25f; //0.25 per shot, faster as it goes on

		delayTimer = new Timer(6f, false);
		firerateTimer = new Timer(maxDuration, true);
		edgeMargin = 10f;

		lockedPosition = new Vector2();
		lockDirection = new Vector2();

		pushBack = 1.25f;

		Animation<TextureRegion> animation = AnimationsLoader.getInstance().getAnimationSheetInstance("reticle").getAnimation("puncher");
		reticle = new Reticle(animation, new int[][]{{3, 6}, {-3, 6}}, new int[][]{{-6,-2}, {6,-2}});

		setLimitedAmmo(12);
	}

	/**
	 * Needs zapVisual set, because the bullet takes its dimension, and a depth of 28 or more, from
	 * the rift. The spawn offset equals the length of shotDirection, while the speed is always
	 * bulletSpeed.
	 */
	public Bullet shootExampleBullet(GBManager manager, BaseThingy shooter, Vector2 shooterPosition, Vector2 shotDirection)
	{
		if (shooter instanceof Player)
		{
			StatsManager.global().trackEvent(Stat.BULLET_SHOT, type);
		}

		Bullet bullet = Bullet.createBullet(Bullet.BulletType.PLAYER_ELECTRIC_SHOCKS, shooter);
		bullet.setDimensionOfBeing(zapVisual.getDimensionOfBeing());
		bullet.setSinusProgress(manager.gRand().random(MathUtils.PI2));
		if (zapVisual.getZDepth() >= 28)
		{
			bullet.setZDepth(zapVisual.getZDepth());
		}
		// Each bullet gets up to 10 degrees of random spread either way.
		tempAim.set(shotDirection).rotateDeg(manager.gRand().random(-10f, 10f));
		bullet.setCenter(shooterPosition.x + tempAim.x, shooterPosition.y + tempAim.y);
		bullet.setSpeed(tempAim.setLength(bulletSpeed));
		bullet.setRotation(tempAim.angleDeg() - 90f);
		manager.spawnEntity(bullet);

		SoundManager.play(SoundLibrary.ZAPPER_SHOOT);

		return bullet;
	}

	@Override
	public void actAlways(GBManager manager, BaseThingy shooter, Vector2 shootDirection)
	{
		shotKnockbackDuration.advanceTimer(manager.deltatime);
		if (!isRiftDeployed())
		{
			//lock the rift in place once the delay is over
			if (delayTimer.advanceAndCheckTimer(manager.deltatime))
			{
				// This runs on the tick the delay ends while held; from the next tick
				// isRiftDeployed is true, so locking happens once per press. When not held,
				// zapVisual is null and nothing happens.
				if (zapVisual != null)
				{
					zapVisual.setSpeed(0,0);
					zapVisual.getCenterReuse(lockedPosition);
					// Moves the stop point to within edgeMargin of the play area so the rift
					// cannot lock outside it.
					zapVisual.keepPointInside(manager,lockedPosition,edgeMargin);
					zapVisual.setCenter(lockedPosition);

					zapVisual.getAnimationSheet().setCurrentAnimation("shoot");

					riftDamageRate.advanceTimer(riftDamageRate.getDuration()); //immediately fill up the timer

					zapReticleVisual = new Visual("electric_zap", "reticle");
					zapReticleVisual.keepNonLoopingAnimationAlive = true;
					zapReticleVisual.setCenter(lockedPosition);
					zapReticleVisual.setZDepth(-1);
					manager.spawnEntity(zapReticleVisual);
				}
			}
		}
		if (isRiftDeployed())
		{
			if (zapReticleVisual != null)
			{
				//glue the angle
				Vector2 newDir = shootDirection;
				// A player's non-zero zapper aim direction replaces shootDirection.
				if (shooter instanceof Player)
				{
					Player player = (Player) shooter;
					Vector2 aimDirection = player.getZapperAimDirection();
					if (!aimDirection.isZero())
					{
						newDir = aimDirection;
					}
				}

				zapReticleVisual.setRotation(newDir.angleDeg() - 45f);
			}
		}
	}

	@Override
	public boolean shoot(GBManager manager, BaseThingy shooter, Vector2 shootDirection)
	{
		if (!isHeldDown) //on down
		{
			isHeldDown = true;

			// Kept normalised so the rift's path, rotation and muzzle particle all follow the aim
			// at press time.
			lockDirection.set(shootDirection).nor();

			zapVisual = new ZapRift("electric_zap", shooter);
			zapVisual.keepNonLoopingAnimationAlive = true;
			zapVisual.setDimensionOfBeing(shooter.getDimensionOfBeing());
			zapVisual.getAnimationSheet().setCurrentAnimation("spawn", true);
			zapVisual.setCenter(shooter.getCenter().mulAdd(lockDirection, 8f));

			// Spreads 24 units of travel over the delay, so the rift lands about 24 units past its
			// 8-unit start offset when it locks.
			float velocity = 24f / delayTimer.getDuration();

			zapVisual.setSpeed(lockDirection.x * velocity, lockDirection.y * velocity);
			zapVisual.setRotation(lockDirection.angleDeg() - 90f);
			zapVisual.setZDepth(-2);
			manager.spawnEntity(zapVisual);

			SoundManager.play(SoundLibrary.ZAPPER_DEPLOY);

			Particles.spawnSimpleAnimatedParticle(manager, shooter.getCenter().mulAdd(lockDirection, 6f), "electric_zap", "muzzle", lockDirection.angleDeg() - 90f);

			//reset firerate
			firerateTimer.setDuration(initialDuration);
			// Starting the interval at its full initial length and already finished lets the first
			// bullet come as soon as the rift is out.
			firerateTimer.advanceToEnd();
			delayTimer.resetTimer();

			pushBack = 1.25f;

			return true;
		}
		else if (delayTimer.checkTimer()) //is already held down and rift is out
		{
			//do the damage ticks
			if(riftDamageRate.advanceAndCheckTimer(manager.deltatime)) //time to pulse damage
			{
				// Rearms the pulse; the lock step pre-filled this timer so the first pulse lands
				// at once.
				riftDamageRate.reduceTimerOnce();

				for(Entity entity : manager.getEntities())
				{
					if(entity instanceof BaseThingy)
					{
						BaseThingy thing = (BaseThingy) entity;
						if (shooter.isHostile(thing))
						{
							if (thing.isDamageAble())
							{
								// Only hostile, damageable things reachable within
								// riftDamageRadius of the locked point take riftDamage, with the
								// rift as the damage source.
								if (thing.explosionCanHitMeFrom(zapVisual, lockedPosition, riftDamageRadius))
								{
									entity.damage(manager, zapVisual, riftDamage);
								}
							}
						}
					}
				}
			}

			if(firerateTimer.advanceAndCheckTimer(manager.deltatime))
			{
				// With limited ammo gone no more bullets fire, but the damage pulses above
				// continue while the rift is held.
				if (limitedAmmoAvailable())
				{
					Vector2 newDir = shootDirection;
					//glue the angle
					if (shooter instanceof Player)
					{
						Player player = (Player) shooter;
						Vector2 aimDirection = player.getZapperAimDirection();
						if (!aimDirection.isZero())
						{
							newDir = aimDirection;
						}
					}

					float newDuration = firerateTimer.getDuration();
					newDuration += durationChange;
					newDuration = MathUtils.clamp(newDuration, minDuration, maxDuration);

					firerateTimer.setDuration(newDuration);

					firerateTimer.reduceTimerOnce();

					zapVisual.getAnimationSheet().rewindCurrentAnimation();

					shotKnockbackDuration.resetTimer();

					Vector2 shotDirection = newDir.cpy();

					shootExampleBullet(manager, shooter, lockedPosition, shotDirection);
					useLimitedAmmo(manager, shooter);

					// Firing from the rift clears pushBack, which each deploy press sets to 1.25.
					pushBack = 0f;

					return true;
				}
			}
		}

		return false;
	}

	@Override
	public boolean releaseTrigger(GBManager manager, BaseThingy shooter, Vector2 shootDirection)
	{
		// Letting go always ends the rift; the method reports false.
		breakLink(manager);

		return false;
	}

	@Override
	public void endShooting(GBManager manager)
	{

	}

	@Override
	public void actOnSurface(GBManager manager, Player player)
	{

	}

	@Override
	public void onPlayerGettingDamaged(GBManager manager, Player player)
	{
		breakLink(manager);
	}

	/**
	 * Clears the held flag so the next shoot call deploys a fresh rift, gives each existing visual
	 * one unit of life and drops the reference; with nothing deployed only the flag changes.
	 */
	private void breakLink(GBManager manager)
	{
		isHeldDown = false;

		if (zapVisual != null)
		{
			zapVisual.setTimeToLive(1f);
			zapVisual = null;
		}

		if (zapReticleVisual != null)
		{
			zapReticleVisual.setTimeToLive(1f);
			zapReticleVisual = null;
		}
	}

	@Override
	public void absolutelyEndShooting(GBManager manager)
	{
		breakLink(manager);
	}

	@Override
	public float getSpecialAnimationFastForward()
	{
		return 1.1f;
	}

	@Override
	public void updatePlayerReticle(GBManager manager, Player player, Vector2 shootDirection)
	{
		updateDefaultMouseReticle(manager, player, shotKnockbackDuration.getPercentOfTimeLeft());

		float pushBackRatio = shotKnockbackDuration.getPercentOfTimeLeft();

		// Index 0 when the player can shoot and 2 when not; a held trigger adds 3, giving 3 or 5.
		boolean hide = player.canShoot();
		int shift = 0;

		int index = 0;
		if(isHeldDown)
			shift += 3;
		if(!hide)
			index = shift + 2;
		else
			index = shift + 0;

		reticle.updatePosition(player, shootDirection, pushBackRatio, index);
	}

	public boolean isRiftDeployed()
	{
		// True only from the rift locking until breakLink.
		return isHeldDown && delayTimer.checkTimer();
	}

	public Vector2 getRiftLocation()
	{
		if (zapVisual != null)
		{
			return zapVisual.getCenter();
		}

		// Without a rift a new zero vector is returned.
		return new Vector2();
	}

	/**
	 * Rift visual on the shooter's team and dimension; as a Projectile it names the shooter as its
	 * source.
	 */
	public static class ZapRift extends Visual implements Projectile
	{
		BaseThingy shooter;

		public ZapRift(String name, BaseThingy shooter)
		{
			super(name);

			this.shooter = shooter;

			setTeam(shooter.getTeam());
			setDimensionOfBeing(shooter.getDimensionOfBeing());
		}

		@Override
		public void act(GBManager manager, float deltatime)
		{
			super.act(manager, deltatime);

			// After the base update it faces its direction of travel and applies reflectBehaviour
			// each tick.
			rotateToDirectionMoving(0);

			reflectBehaviour(manager);
		}

		@Override
		public Entity getSource()
		{
			return shooter;
		}
	}
}

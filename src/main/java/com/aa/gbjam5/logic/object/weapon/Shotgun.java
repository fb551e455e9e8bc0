/*
 * Implements a weapon that holds up to three internal charges and fires them all at once as one
 * fan of pellets, with more charges giving more pellets over a wider arc. actAlways regains one
 * charge at a time on a timer, spending limited ammo and showing particles and sounds. shoot needs
 * at least one charge and a finished cooldown, which only advances through actOnSurface. The
 * charge count also drives both reticles.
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
import com.aa.gbjam5.logic.object.SurfaceWalker;
import com.aa.gbjam5.logic.object.attack.Bullet;
import com.aa.tonigdx.dal.AnimationsLoader;
import com.aa.tonigdx.dal.audio.SoundManager;
import com.aa.tonigdx.logic.Timer;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;

public class Shotgun extends Weapon
{
	private Timer firerate = new Timer(4f, true);

	private Timer reloadRate = new Timer(0f, false);
	/**
	 * Wait for the next charge, indexed by the count just reached: after reaching 1 the next takes
	 * 60, after 2 it takes 90.
	 */
	private int[] reloadTimes = new int[]{30,60,90};
	/**
	 * First wait after a shot, indexed by charges fired minus one, so firing 1 charge waits 30 and
	 * firing 3 waits 90.
	 */
	private int[] reloadAfterFiringTimes = new int[]{30,60,90};

	private final int maxAmmo = 3;
	private int ammo = maxAmmo;
	private float mainSpread = 30f;
	private float focusSpread = 50f;
	private float miniSpread = 1f;
	private int[] bulletsPerShot = new int[]{6,14,24};
	private boolean even;
	private final Vector2 tempCenter = new Vector2();
	private final Vector2 tempPosition = new Vector2();
	private final Vector2 tempDirection = new Vector2();

	public Shotgun()
	{
		super(WeaponType.SHOTGUN);

		maxAim = 52f;

		pushBack = 0.9f;

		Animation<TextureRegion> animation = AnimationsLoader.getInstance().getAnimationSheetInstance("reticle").getAnimation("shotgun");
		reticle = new Reticle(animation, new int[][]{{2,8}, {-2,8}, {4,12}, {-4,12}, {6,16}, {-6,16}}, null);

		setLimitedAmmo(3);
	}

	public Bullet shootExampleBullet(GBManager manager, BaseThingy shooter, Vector2 shooterPosition, Vector2 shotDirection)
	{
		// Charge steps select the pellet count: 1 charge gives 6, 2 give 14, 3 give 24. Every
		// charge is spent.
		int chargeLevelSteps = ammo - 1;
		int bulletsToShoot = bulletsPerShot[MathUtils.clamp(chargeLevelSteps, 0, bulletsPerShot.length - 1)];
		ammo = 0;

		if (shooter instanceof Player)
		{
			StatsManager.global().trackEvent(Stat.BULLET_SHOT, type,bulletsToShoot);
		}

		Vector2 newDirection = tempDirection;

		// The arc widens with charge: steps 0, 1 and 2 give 30, 40 and 50 degrees.
		float spread = (mainSpread - focusSpread) * (1f - chargeLevelSteps / (float)(maxAmmo - 1)) + focusSpread;

		float startAngle = -spread / 2f;
		// Example with one charge: 30 degrees over 6 pellets spaces them 6 degrees apart from -15
		// to +15, each jittered by up to miniSpread.
		float addAngle = spread / (bulletsToShoot - 1);

		even = !even;

		for (int i = 0; i < bulletsToShoot; i++)
		{
			Bullet bullet = Bullet.createBullet(Bullet.BulletType.PLAYER_SHOTGUN, shooter);

			newDirection.set(shotDirection);
			newDirection.rotateDeg(startAngle + manager.gRand().random(-miniSpread, miniSpread));
			// Pellets start offset from the shooter by the aim vector's own length and fly at
			// speed 4.
			bullet.setCenter(tempPosition.set(shooterPosition).add(newDirection));
			bullet.setSpeed(newDirection.setLength(4f));
			bullet.setRotation(newDirection.angleDeg() - 90f);
			manager.spawnEntity(bullet);

			startAngle += addAngle;
		}

		SoundManager.play(SoundLibrary.SHOTGUN_SHOOT);
		manager.getScreenShake().shakeScreen(1f);

		// Always returns null, so callers get no bullet back.
		return null;
	}

	@Override
	public void actAlways(GBManager manager, BaseThingy shooter, Vector2 shootDirection)
	{
		if (ammo < maxAmmo)
		{
			if (reloadRate.advanceAndCheckTimer(manager.deltatime))
			{
				if (limitedAmmoAvailable())
				{
					reloadRate.reduceTimerOnce();
					ammo++;
					// Each regained charge spends one unit of limited ammo; with none left,
					// reloading stops at the current count.
					useLimitedAmmo(manager, shooter);
					reloadRate.setDuration(reloadTimes[MathUtils.clamp(ammo, 0, reloadTimes.length - 1)]);

					if (shooter instanceof SurfaceWalker)
					{
						SurfaceWalker surfacer = (SurfaceWalker) shooter;

						// Shows one burst per charge, fanned over 90 degrees from 45 degrees off
						// the surface normal: 3 charges give -45, 0 and +45, while 1 charge gives
						// a single burst at -45.
						Vector2 startTop = surfacer.getSurfaceNormal().cpy();
						startTop.rotateDeg(-45f);

						final float particleFanAngle = 90f;
						for (int i = 0; i < ammo; i++)
						{
							Particles.spawnShotgunReadyParticles(manager, shooter.getCenter(), startTop);

							// Skipped for a single charge, where the step would divide by zero.
							if (ammo > 1)
								startTop.rotateDeg(particleFanAngle / (ammo - 1f));
						}

						// These sounds only play for shooters that are surface walkers.
						if (ammo == maxAmmo)
						{
							SoundManager.play(SoundLibrary.SHOTGUN_RELOAD_FINISHED);
						}
						else
							SoundManager.play(SoundLibrary.SHOTGUN_RELOAD);
					}
				}
			}
		}
	}

	@Override
	public void actOnSurface(GBManager manager, Player player)
	{
		// The cooldown only counts down here, not in actAlways.
		firerate.advanceTimer(manager.deltatime);
	}

	@Override
	public boolean shoot(GBManager manager, BaseThingy shooter, Vector2 shootDirection)
	{
		if (firerate.checkTimer())
		{
			if (ammo > 0)
			{
				firerate.reduceTimerOnce();

				// Picks the first reload wait from the charges about to be fired and restarts the
				// reload timer.
				reloadRate.setDuration(reloadAfterFiringTimes[MathUtils.clamp(ammo - 1, 0, reloadAfterFiringTimes.length - 1)]);
				reloadRate.resetTimer();

				shootExampleBullet(manager, shooter, shooter.getCenterReuse(tempCenter), shootDirection);

				return true;
			}
		}

		return false;
	}

	@Override
	public boolean releaseTrigger(GBManager manager, BaseThingy shooter, Vector2 shootDirection)
	{
		return false;
	}

	@Override
	public void endShooting(GBManager manager)
	{
	}

	@Override
	public void updatePlayerReticle(GBManager manager, Player player, Vector2 shootDirection)
	{
		// The mouse reticle ratio is the charge fraction; for example, 2 of 3 charges gives about
		// 0.67.
		updateDefaultMouseReticle(manager, player, ammo / (float) maxAmmo);
		reticle.updateShotgunPosition(player, shootDirection, ammo, reloadRate.getPercentOfTimeLeft());
	}
}

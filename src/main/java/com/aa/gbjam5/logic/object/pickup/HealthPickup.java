/*
 * Implements a collectible that restores a player's health, super dash tokens, or both, on
 * contact. When a collision with a living player arrives, interactWith works out the amounts,
 * applies them, plays the collect sound, records a stat and spends the pickup. Each frame innerAct
 * holds the pickup on any surface it is outside of and slows its spin. The two static factories
 * build the mini variants with a capped launch speed, a pull along the nearest surface's normal
 * and a random spin, all sharing one static scratch vector.
 */
package com.aa.gbjam5.logic.object.pickup;

import com.aa.gbjam5.dal.SoundData;
import com.aa.gbjam5.dal.SoundLibrary;
import com.aa.gbjam5.dal.data.stats.Stat;
import com.aa.gbjam5.dal.data.stats.StatsManager;
import com.aa.gbjam5.logic.GBManager;
import com.aa.gbjam5.logic.Particles;
import com.aa.gbjam5.logic.map.MapSurface;
import com.aa.gbjam5.logic.message.Event;
import com.aa.gbjam5.logic.object.BaseThingy;
import com.aa.gbjam5.logic.object.Player;
import com.aa.tonigdx.dal.audio.SoundManager;
import com.aa.tonigdx.logic.Entity;
import com.aa.tonigdx.maths.Collision;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;

public class HealthPickup extends BaseThingy
{
	/**
	 * Picks only the sprite sheet in the constructor; the amounts healed come from the
	 * constructor's numeric arguments.
	 */
	public enum Type
	{
		MINI_HEALTH,
		HEALTH_POWERUP,
		MINI_TOKEN,
	}

	/**
	 * Payload of the HEALTH_GAINED event; healAmount is the requested heal including any bonus,
	 * and finalHealth is read back after healing.
	 */
	public static class HealthEffectData
	{
		public GBManager gbManager;
		public float initialHealth;
		public float finalHealth;
		public float healAmount;

		public HealthEffectData(GBManager gbManager, float initialHealth, float finalHealth, float healAmount)
		{
			this.gbManager = gbManager;
			this.initialHealth = initialHealth;
			this.finalHealth = finalHealth;
			this.healAmount = healAmount;
		}
	}

	public static class TokenEffectData
	{
		public float initialDashTokens;
		public float finalDashTokens;

		public TokenEffectData(float initialDashTokens, float finalDashTokens)
		{
			this.initialDashTokens = initialDashTokens;
			this.finalDashTokens = finalDashTokens;
		}
	}

	private float dashTokens;
	private float heal;
	/**
	 * Extra health given only when the player's super dash tokens are already at maximum;
	 * overhealDashTokens is the matching token bonus given when health is full.
	 */
	private float overDashHeal;
	private float overhealDashTokens;
	private SoundData collectSound;
	/**
	 * Spin rate passed to rotate each frame and damped in innerAct; the factories set it randomly
	 * between -20 and 20.
	 */
	private float tumble;
	/**
	 * Never changed in this class, so a pickup settles on any surface, whether or not it is in the
	 * non-solid list.
	 */
	private boolean canLandOnNonSolidSurfaces = true;

	private static final Vector2 tempVelocity = new Vector2();

	public HealthPickup(Type type, SoundData collectSound, float heal, float overhealDashTokens, float dashTokens, float overDashHeal)
	{
		super(1024, 4);
		// Any other type leaves the sprite unset.
		if(type == Type.HEALTH_POWERUP) updateFanta("health_pickup", 8, 0);
		else if(type == Type.MINI_HEALTH) updateFanta("health_pickup_mini", 16, 4);
		else if(type == Type.MINI_TOKEN) updateFanta("token_pickup_mini", 16, 4);

		this.collectSound = collectSound;

		this.heal = heal;
		this.overhealDashTokens = overhealDashTokens;
		this.dashTokens = dashTokens;
		this.overDashHeal = overDashHeal;

		stunAble = false;
		setSolidForBullets(false);
		setTeam(1);
	}

	@Override
	public boolean isDamageAble()
	{
		return false;
	}

	@Override
	public void innerAct(GBManager gbManager, float delta)
	{
		super.innerAct(gbManager, delta);
		float floaty = 0.99f;

		MapSurface surface = outsideSurface(gbManager);
		boolean non = gbManager.nonSolidSurfaces.contains(surface, true);
		// Landing switches to the stronger surface damping, sets the friction-like values to 0.5,
		// zeroes gravity and snaps the pickup onto the surface.
		if(surface != null && (canLandOnNonSolidSurfaces || !non))
		{
			floaty = 0.7f;
			setFx(0.5f);
			setFy(0.5f);
			setGx(0f);
			setGy(0f);
			surface.positionOnSurface(this, getRadius());
		}

		// The damping multiplier 1/(1+factor*delta) equals floaty when delta is 1: in the air
		// (0.01/0.99) gives 0.99 per step, and on a surface (0.3/0.7) gives 0.7.
		float tumbleFactor = (1f - floaty) / (floaty);

		tumble *= (1f / (1f + (tumbleFactor * delta)));
		rotate(tumble * delta);
	}

	@Override
	public void interactWith(Entity other, Collision c, GBManager gbManager)
	{
		// Collection needs a collision record and a living pickup, and it returns early for a
		// player who is dead for good.
		if (c != null)
		{
			if (other instanceof Player && isAlive())
			{
				Player player = (Player) other;
				if(player.isDeadForGood()) return;
				float initialHealth = player.getHealth();

				float dashTokensHeal = dashTokens;
				float healthHeal = heal;

				// Both bonus checks read the player's state before this pickup heals, so healing
				// to full here does not also grant the token bonus.
				if (player.getSuperDashTokens() >= player.getMaxSuperDashTokens())
				{
					healthHeal += overDashHeal;
				}
				if (other.getHealth() >= other.getMaxHealth())
				{
					dashTokensHeal += overhealDashTokens;
				}

				if (healthHeal > 0)
				{
					other.heal(healthHeal);
					HealthEffectData healthEffectData = new HealthEffectData(gbManager, initialHealth, other.getHealth(), healthHeal);
					gbManager.sendEvent(Event.HEALTH_GAINED, healthEffectData);
				}

				if (dashTokensHeal > 0)
				{
					((Player) other).addSuperDashToken(dashTokensHeal);
				}

				SoundManager.play(collectSound);

				// The stat is chosen from the base heal, not the bonus heal; a mini token picked
				// up at full tokens still counts as a token pickup even though it heals 1.
				if (heal > 0)
					StatsManager.global().trackEvent(Stat.HEALTH_PICKED_UP, (Player) other);
				else if (dashTokensHeal > 0)
					StatsManager.global().trackEvent(Stat.TOKEN_PICKED_UP, (Player) other);

				// Setting health to -1 spends the pickup after a single collection.
				setHealth(-1f);
			}
		}
	}

	@Override
	public void die(GBManager gbManager)
	{
		super.die(gbManager);
		Particles.spawnHeartIconLeftovers(gbManager, this);
	}

	public static HealthPickup createMiniHealthPickup(GBManager gbManager, Vector2 pos, Vector2 speed, int ofBeing)
	{
		HealthPickup healthPickup = new HealthPickup(Type.MINI_HEALTH, SoundLibrary.HEALTH_PICKUP_MINI, 1f, 1f, 0f, 0f);
		healthPickup.setDimensionOfBeing(ofBeing);
		healthPickup.setCenter(pos);
		healthPickup.keepInside(gbManager);
		float k = ofBeing == 1 ? 0.1f : 1f;
		// The speed is copied into the shared vector and capped there, leaving the caller's vector
		// unchanged; the cap is 0.1 when ofBeing is 1, otherwise 1.
		tempVelocity.set(speed).limit(k);
		healthPickup.setSpeed(tempVelocity);
		// Gravity points along the nearest surface's normal at a small negative strength.
		healthPickup.setGravity(healthPickup.closestSurface(gbManager).getSurfaceNormal(healthPickup.getCenter()), -0.005f);
		healthPickup.tumble = MathUtils.random(-20f, 20f);
		return healthPickup;
	}

	public static HealthPickup createMiniDashTokenPickup(GBManager gbManager, Vector2 pos, Vector2 speed, int ofBeing)
	{
		HealthPickup healthPickup = new HealthPickup(Type.MINI_TOKEN, SoundLibrary.HEALTH_PICKUP_MINI, 0.0f, 0.0f, 1f, 1f);
		healthPickup.setDimensionOfBeing(ofBeing);
		healthPickup.setCenter(pos);
		healthPickup.keepInside(gbManager);
		float k = ofBeing == 1 ? 0.1f : 1.5f;
		tempVelocity.set(speed).limit(k);
		healthPickup.setSpeed(tempVelocity);
		// A zero strength means the token drifts without being pulled and instead slows through
		// the 0.95 values.
		healthPickup.setGravity(healthPickup.closestSurface(gbManager).getSurfaceNormal(healthPickup.getCenter()), -0.0f);
		healthPickup.setFx(0.95f);
		healthPickup.setFy(0.95f);
		healthPickup.tumble = MathUtils.random(-20f, 20f);
		return healthPickup;
	}
}

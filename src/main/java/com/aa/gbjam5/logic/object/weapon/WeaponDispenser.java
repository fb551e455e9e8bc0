/*
 * Arranges weapon pickups on a spinning ring and runs the choice between them. After spawning, the
 * ring spins fast and widens until it reaches its maximum radius, then slows while the player
 * chooses; once weaponChosen is called it spins faster and shrinks. Every frame, innerAct places
 * each pickup at an equal angular share of the ring around the dispenser's center. How a choice
 * ends depends on modifier 6: either only the chosen pickup is taken and the rest stay, or the
 * rest dissolve and the dispenser sets its own health to -1 after a pause.
 */
package com.aa.gbjam5.logic.object.weapon;

import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.Timeline;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenCallback;

import com.aa.gbjam5.GBJamGame;
import com.aa.gbjam5.dal.data.WeaponType;
import com.aa.gbjam5.logic.GBManager;
import com.aa.gbjam5.logic.message.Event;
import com.aa.gbjam5.logic.object.BaseThingy;
import com.aa.gbjam5.logic.object.Player;
import com.aa.tonigdx.logic.Entity;
import com.aa.tonigdx.maths.Collision;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;

import java.util.Iterator;

public class WeaponDispenser extends BaseThingy {


	private final Vector2 tempPlace = new Vector2();
	private final Vector2 tempOffset = new Vector2();
	/**
	 * selecting turns true once the ring reaches full radius; selected turns true on weaponChosen
	 * and takes priority in innerAct.
	 */
	private boolean selecting;
	private boolean selected;
	private WeaponPickup chosen;
	/**
	 * The radius starts at 10 and is kept between 0 and wMaxRadius.
	 */
	private float wRadius = 10f;
	private float wRotSpeed = 0f;
	private float wRotation = 0f;
	private final float wFastRotate;
	private final float wSuperFastRotate;
	private final float wSlowRotate;
	private final float wRadiusShrink;
	private final float wRadiusGrow;
	/**
	 * 30 by default, or 20 for a wave of one weapon or none (see initWeaponWave).
	 */
	private float wMaxRadius;
	private final Array<WeaponPickup> pickups;


	public WeaponDispenser() {
		super(0, 0);
		wFastRotate = 2;
		wSuperFastRotate = 4;
		wSlowRotate = 0.2f;
		wRadiusShrink = -2;
		wRadiusGrow = 1;
		wMaxRadius = 30;
		pickups = new Array<>();

		setTeam(1);
		stunAble = false;
	}

	public void addPickup(WeaponPickup pickup) {
		// Links the pickup back to this dispenser; onSpawn spawns only the pickups added before it
		// runs.
		pickup.setDispenser(this);
		pickups.add(pickup);
	}

	@Override
	public void onSpawn(GBManager world) {
		super.onSpawn(world);

		for (WeaponPickup pickup : pickups) {
			world.spawnEntity(pickup);
		}

		world.sendEvent(Event.WEAPON_CHOICE_STARTED, null);


		//select player weapon at the front
		Player player = world.findPlayer();
		if (player != null) {
			float impactAngle = player.dashImpactLocation(world).angleDeg();

			WeaponPickup playerPickup = null;
			// If several pickups match the player's weapon type, the last one wins.
			for (WeaponPickup pickup : pickups) {
				if (pickup.getWeaponType() == player.getWeapon().type) {
					playerPickup = pickup;
				}
			}
			if (playerPickup != null) {
				// Chooses wRotation so this pickup's ring angle equals impactAngle - 130; because
				// the offset starts at (0, r), which is 90 degrees, the pickup sits at impactAngle
				// - 40. For example, 4 pickups with a match at index 1 and impactAngle 0 give
				// wRotation -220.
				wRotation = impactAngle - 360f / pickups.size * pickups.indexOf(playerPickup, true) - 130;
			}

		}

	}

	public void weaponChosen(GBManager world, WeaponPickup pickup) {
		this.chosen = pickup;
		selecting = false;
		selected = true;

		if (GBJamGame.checkModifier(6)) {
			//only one pickup at a time
			weaponChosenSingle(world, pickup);
			// The chosen pickup stays in the list; the others get protection 60, and innerAct then
			// moves only the chosen one.
			for (WeaponPickup p : pickups) {
				if (p != pickup) {
					p.setPickupProtection(60);
				}
			}
		} else {
			//dissolve all other pickups
			for (int i = 0; i < pickups.size; i++) {
				WeaponPickup p = pickups.get(i);
				if (p != pickup) {
					p.dissolve(world);
				}
			}


			// Removing the chosen pickup means innerAct no longer positions it and die no longer
			// touches it.
			pickup.setHealth(-1);
			pickups.removeValue(pickup, true);

			TweenCallback unBlockDissolve = new TweenCallback() {
				@Override
				public void onEvent(int i, BaseTween<?> baseTween) {
					// Modifier 6 is checked again when the callback runs, 120 after the timeline
					// starts.
					if (!GBJamGame.checkModifier(6)) {
						setHealth(-1);
					}
				}
			};
			Timeline chosenWeaponKeep = Timeline.createSequence()
					.pushPause(120)
					.push(Tween.call(unBlockDissolve));



			world.sendEvent(Event.SHOW_WEAPON, pickup);
			world.sendEvent(Event.WEAPON_CHOICE_ENDED, pickup);

			// The timeline starts only after both events have been sent.
			world.startGameplayTween(chosenWeaponKeep);
		}
	}

	public static void weaponChosenSingle(GBManager world, WeaponPickup pickup) {
		pickup.setHealth(-1);
		world.sendEvent(Event.SHOW_WEAPON, pickup);
		world.sendEvent(Event.WEAPON_CHOICE_ENDED, pickup);
		pickup.setSpeed(Vector2.Zero);
	}

	@Override
	public void render(Batch batch) {

	}

	@Override
	public void interactWith(Entity entity, Collision collision, GBManager world) {

	}

	@Override
	public void innerAct(GBManager world, float deltatime) {
		float radiusChange = 0;
		// Three phases. While growing, rotation speed is 2 and the radius gains 1 per time unit
		// until it reaches the maximum, so 10 to 30 takes 20 units. While selecting, the ring
		// spins at 0.2. After a choice, it spins at 4 and shrinks by 2 per unit down to 0.
		if (!selecting && !selected) {
			wRotSpeed = wFastRotate;
			radiusChange = wRadiusGrow;
		} else if (selecting && !selected) {
			wRotSpeed = wSlowRotate;
			radiusChange = 0;
		} else if (selected) {
			wRotSpeed = wSuperFastRotate;
			radiusChange = wRadiusShrink;
		}

		wRotation += wRotSpeed * deltatime;

		wRadius += radiusChange * deltatime;
		wRadius = MathUtils.clamp(wRadius, 0, wMaxRadius);
		// The check comes after the clamp, so reaching exactly wMaxRadius is enough to switch
		// phase.
		if (wRadius >= wMaxRadius) {
			selecting = true;
		}

		boolean onlyOneAtATime = GBJamGame.checkModifier(6);

		for (int i = 0; i < pickups.size; i++) {
			WeaponPickup pickup = pickups.get(i);
			// With modifier 6 on and a pickup chosen, only that pickup keeps following the ring.
			if (!onlyOneAtATime || chosen == null || pickup == chosen) {
				Vector2 place = getCenterReuse(tempPlace);
				Vector2 offset = tempOffset.set(0, wRadius);
				// Pickups are spaced 360/size degrees apart; for example, three pickups sit at 0,
				// 120 and 240 plus wRotation.
				float angle = wRotation + (360f / pickups.size) * pickups.indexOf(pickup, true);
				offset.rotateDeg(angle);
				place.add(offset);
				pickup.setCenter(place);
			}
		}

	}

	@Override
	public void die(GBManager world) {
		for (int i = 0; i < pickups.size; i++) {
			WeaponPickup pickup = pickups.get(i);
			// Only pickups still in the list are affected; any already removed by weaponChosen or
			// allGoRogue are skipped.
			pickup.setHealth(-1);
		}
	}

	public void allGoRogue() {
		// The iterator's remove drops every pickup except the chosen one while the list is being
		// walked.
		for (Iterator<WeaponPickup> iterator = pickups.iterator(); iterator.hasNext(); ) {
			WeaponPickup pickup = iterator.next();
			if (pickup != chosen) {
				pickup.setRogue(true);
				// Speed is the pickup's center normalised to length 1, which points away from the
				// world origin.
				pickup.setSpeed(pickup.getCenter().nor());
				iterator.remove();
			}
		}
	}

	public Array<WeaponPickup> getPickups() {
		return pickups;
	}

	public void setwMaxRadius(float max) {
		wMaxRadius = max;
	}

	public boolean isSelected() {
		return selected;
	}

	public static Array<WeaponType> usePlayerArsenal() {
		return GBJamGame.gameSave.gameProfile.current.loadout;
	}

	public static WeaponDispenser initWeaponWave(Array<WeaponType> types) {
		// One pickup per type, in the given order, so the order around the ring follows the list.
		WeaponDispenser weaponDispenser = new WeaponDispenser();
		for (WeaponType type : types) {
			WeaponPickup weaponPickup = WeaponPickup.createPickup(type);
			weaponDispenser.addPickup(weaponPickup);
		}
		if (types.size <= 1) {
			weaponDispenser.setwMaxRadius(20f);
		}
		return weaponDispenser;
	}
}

/*
 * Implements a surface-mounted box that bursts out contents when shot. It aligns itself to the
 * nearest surface on spawn and plays its spawn animation, and bullets collide with it only once
 * that has finished and while it is still closed. The first damage opens it; from then on innerAct
 * advances a time counter each frame, and spawnStuff emits items whose kind and timing depend on
 * type. When the current animation ends while closeit is set, the box's health drops to -1.
 */
package com.aa.gbjam5.logic.object.pickup;

import com.aa.gbjam5.dal.data.WeaponType;
import com.aa.gbjam5.logic.GBManager;
import com.aa.gbjam5.logic.object.BaseThingy;
import com.aa.gbjam5.logic.object.SurfaceWalker;
import com.aa.gbjam5.logic.object.enemy.Toucan;
import com.aa.gbjam5.logic.object.weapon.WeaponPickup;
import com.aa.tonigdx.logic.Entity;
import com.badlogic.gdx.math.Vector2;

public class Lootbox extends BaseThingy
{
	private boolean open;
	private boolean closeit;
	private int time;
	private float spawnFrequCounter;
	private int type;
	private WeaponType weaponType;
	private boolean spawning;

	public Lootbox()
	{
		super(0, 96);
		setFixated(true);
		updateFanta("lootbox", 32, 12);

		getAnimationSheet().setCurrentAnimation("spawn");
		spawning = true;
		// Type 3 is the only value assigned in this class, which makes spawnStuff emit stars.
		type = 3;
	}

	@Override
	public void onSpawn(GBManager gbManager)
	{
		super.onSpawn(gbManager);
		SurfaceWalker.alignToSurface(this, closestSurface(gbManager));
		keepInside(gbManager);
	}

	@Override
	public void damage(GBManager gbManager, BaseThingy shooter, float dmg)
	{
		if(openBox()){
			// Only the hit that opens the box deals damage, always exactly 1; every later hit is
			// ignored.
			super.damage(gbManager, shooter, 1f);
		}
	}

	@Override
	public boolean isSolidForBullets()
	{
		if(!open && !spawning) return true;
		return false;
	}

	private boolean openBox()
	{
		if(!open){
			spawning = false;
			open = true;
			// Setting closeit here means the box is removed as soon as the open animation ends,
			// unless omg clears closeit first at time 22.
			closeit = true;
			time = 0;
			getAnimationSheet().setCurrentAnimation("open", true);
			return true;
		}
		return false;
	}

	private boolean closeBox()
	{
		if(!closeit){
			open = true;
			closeit = true;
			getAnimationSheet().setCurrentAnimation("close", true);
			return true;
		}
		return false;
	}

	@Override
	protected void innerAct(GBManager gbManager, float delta)
	{
		super.innerAct(gbManager, delta);
		if(spawning && getAnimationSheet().isAnimationFinished()){
			spawning = false;
			getAnimationSheet().setCurrentAnimation("default");
		}
		if(open) {
			if(getAnimationSheet().isAnimationFinished() && closeit){
				setHealth(-1f);
			}
			// Time advances in whole units only, for example 5 + 1.7 gives 6, while
			// spawnFrequCounter keeps the fractional delta.
			time = (int) (time + delta);
			spawnFrequCounter += delta;

			spawnStuff(gbManager, this, time);

		}
	}

	/**
	 * Type 2: at time 22 it switches to the wide-open animation and clears closeit so the box
	 * survives; each frame from 23 to 59 it fires one mine with a random speed and a ±25° spread;
	 * at 60 closeBox starts the close animation that ends it.
	 */
	private void omg(GBManager gbManager, Lootbox lootbox, int time){


		if(time == 22){
			getAnimationSheet().setCurrentAnimation("wide_open");
			closeit = false;
		}
		if(time >= 60){
			closeBox();
		}

		if(time > 22 && time < 60) {
			float k = 7f;
			Vector2 lc = new Vector2(0f, 1f).rotateDeg(lootbox.getRotation()).scl(k);
			Vector2 s = new Vector2();
			Vector2 g = new Vector2(0f, 1f).rotateDeg(lootbox.getRotation()).scl(gbManager.gRand().random() * -0.125f - 0.05f);

			s.set(0f, gbManager.gRand().random() * 3f + 2.5f).rotateDeg(lootbox.getRotation() + gbManager.gRand().random() * 50f - 25f);
			Entity mine = Toucan.shootMine(gbManager, lootbox, lootbox.getCenter().add(lc), s);
			mine.setGx(g.x);
			mine.setGy(g.y);
		}
	}

	public void spawnStuff(GBManager gbManager, Lootbox lb, int time){
		if(type == 2){
			omg(gbManager, lb, time);
		} else if(type == 4){
			float k = 7f;
			Vector2 lc = new Vector2(0f, 1f).rotateDeg(lb.getRotation()).scl(k);
			Vector2 s = new Vector2();
			s.set(0f, 2.5f).rotateDeg((float) (lb.getRotation() + Math.random()*90f-45f));

			if(time == 17){
				WeaponPickup w = WeaponPickup.createPickup(weaponType);
				w.setRogue(true);
				w.setCenter(lb.getCenter().add(lc));
				w.setSpeed(s);
				gbManager.spawnEntity(w);
			}
		} else {
			int around = 2;
			int frequ = 1;

			if(type == 0){
				around = 1;
				frequ = 2;
			} else if(type == 3){
				around = 1;
				frequ = 24;
			}

			boolean frequb = false;

			// The counter is consumed even outside the spawn window. With delta 1 and type 3
			// (frequ 24), it first passes 24 at time 25 and spawns one star, leaving 1.
			if(spawnFrequCounter > frequ){
				frequb = true;
				spawnFrequCounter -= frequ;
			}

			// The window covers times 23 to 26; spawn points sit 7 units out along the box's
			// rotated up axis, with gravity pointing back against it.
			if(time > 22 && time < 27 && frequb == true) {
				float k = 7f;
				Vector2 lc = new Vector2(0f, 1f).rotateDeg(lb.getRotation()).scl(k);
				Vector2 s = new Vector2();

				Vector2 g = new Vector2(0f, 1f).rotateDeg(lb.getRotation()).scl(-0.125f);

				for (int i = 0; i < around; i++) {
					s.set(0f, (float) (Math.random() + 2.5f)).rotateDeg((float) (lb.getRotation() + Math.random() * 36f - 18f));
					Vector2 lc2 = lb.getCenter().add(lc);
					Entity mine;
					if(type == 1) {
						mine = Toucan.shootMine(gbManager, lb, lc2, s);
						mine.setGx(g.x);
						mine.setGy(g.y);
					} else if(type == 0) {
						mine = HealthPickup.createMiniHealthPickup(gbManager, lc2, s, getDimensionOfBeing());
						mine.setRotation(g.angleDeg() + 90f);
						mine.setGx(g.x);
						mine.setGy(g.y);
						gbManager.spawnEntity(mine);
					} else if(type == 3){
						mine = new Star();
						mine.setCenter(lc2);
						mine.setSpeed(s);

						gbManager.spawnEntity(mine);
					}

				}
			}
		}
	}
}

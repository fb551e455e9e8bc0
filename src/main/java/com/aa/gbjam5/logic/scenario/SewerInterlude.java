/*
 * Runs a sewer mini-boss interlude as a phase machine driven by act. The arena's circular wall
 * shrinks while the zoomed sprite terrain closes in, then a dialogue plays and a SewerMonster is
 * spawned and fought. After a pause, the wall and zoom return to their starting values. init must
 * run first: it gathers every SpriteRenderable of the terrain into one zoomable container, records
 * the radius of the AntiCircleSurface, and adds a darkness sprite sized to that radius. Phases 0
 * and 4 move radius, wall, shader radius and sprite scale together.
 */
package com.aa.gbjam5.logic.scenario;

import com.aa.gbjam5.logic.GBManager;
import com.aa.gbjam5.logic.map.AntiCircleSurface;
import com.aa.gbjam5.logic.map.MapSurface;
import com.aa.gbjam5.logic.message.Event;
import com.aa.gbjam5.logic.object.Player;
import com.aa.gbjam5.logic.object.boss.SewerMonster;
import com.aa.gbjam5.logic.object.pickup.HealthPickup;
import com.aa.gbjam5.logic.scenario.textbox.DialogueData;
import com.aa.gbjam5.logic.scenario.wave.SpawnIt;
import com.aa.gbjam5.ui.generic.Renderable;
import com.aa.gbjam5.ui.generic.RenderableContainer;
import com.aa.gbjam5.ui.generic.SpriteRenderable;
import com.aa.gbjam5.ui.generic.UICallback;
import com.aa.tonigdx.dal.TextureManager;
import com.aa.tonigdx.logic.Entity;
import com.aa.tonigdx.logic.Timer;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;

import java.util.Iterator;

public class SewerInterlude extends Scenario
{
	/**
	 * Set only when phase 4 has fully restored the wall; isFinished returns it.
	 */
	private boolean done;
	/**
	 * Phase values: 0 shrink, 1 pause before dialogue, 6 waiting for the dialogue callback, 2
	 * monster alive, 3 victory pause, 4 grow back, 5 done.
	 */
	private int phase;
	/**
	 * ogRadius is the wall radius read in init and is the upper clamp; currentRadius is the
	 * animated value, always clamped to 30..ogRadius.
	 */
	private float ogRadius, currentRadius;
	/**
	 * Container zoom, clamped to 1..4 in phases 0 and 4.
	 */
	private float zoom = 1;
	private AntiCircleSurface surface;
	private RenderableContainer container;
	private SpriteRenderable darkness;
	private Timer delay = new Timer(40, false);
	private Timer victoryDelay = new Timer(60, false);
	private SewerMonster monster;

	public SewerInterlude()
	{
		phase = 0;
	}

	@Override
	public void init(GBManager gbManager)
	{
		Array<Renderable> terrain = gbManager.getTerrain();
		container = new RenderableContainer();
		// An explicit iterator lets each sprite be removed from the terrain array while walking
		// it.
		for (Iterator<Renderable> iterator = terrain.iterator(); iterator.hasNext(); )
		{
			Renderable i = iterator.next();
			if (i instanceof SpriteRenderable)
			{
				container.addRenderable(i);
				iterator.remove();
			}
		}
		// The container goes back into the terrain as one entry, so a single setZoom call scales
		// every moved sprite.
		terrain.add(container);

		// If several AntiCircleSurfaces exist, the last one found is the one animated.
		for (MapSurface i : gbManager.getWorldBounds().getSurfaces())
		{
			AntiCircleSurface antiCircleSurface = i instanceof AntiCircleSurface ? (AntiCircleSurface)i : null;
			if (antiCircleSurface != null)
			{
				surface = antiCircleSurface;
				ogRadius = currentRadius = antiCircleSurface.getCircleRadius();
			}
		}

		TextureRegion textureRegion = TextureManager.getInstance().getTexture("stages2/hello_darkness_my_old_friend");
		darkness = new SpriteRenderable(textureRegion);
		darkness.setShaderParameters(Vector2.Zero, ogRadius);
		// Scale is radius / 30, so the sprite is at scale 1 at the minimum radius 30; a radius of
		// 90 gives scale 3.
		float scale = ogRadius / 30;
		darkness.setScale(scale);
		darkness.setOriginCenter();
		darkness.setCenter(0, 0);
		// Index 0 puts the darkness first in the subterrain list; phase 4 removes it again.
		gbManager.getSubterrain().insert(0, darkness);
		// nonSolidWalls holds only the animated surface during the interlude and is cleared in
		// phase 4.
		gbManager.nonSolidWalls.clear();
		gbManager.nonSolidWalls.add(surface);
		gbManager.changeSubTerrainDepth(-100);
		gbManager.getColorDynamizer().setColorLayer(1, 0x5a, 0x5b, 10);
		phase = 0;
	}

	@Override
	public void act(final GBManager gbManager, float delta)
	{
		if (phase == 0)
		{
			// Zoom rises 0.01 and radius falls 0.2 per unit of delta; with ogRadius 90, both reach
			// their limits (zoom 4, radius 30) after 300 units.
			zoom = MathUtils.clamp(zoom + 0.01f * delta, 1, 4);
			container.setZoom(zoom);

			currentRadius = MathUtils.clamp(currentRadius - 0.2f * delta, 30, ogRadius);
			surface.setCircleRadius(currentRadius);
			darkness.setShaderParameters(Vector2.Zero, currentRadius);
			float scale = currentRadius / 30;
			darkness.setScale(scale);

			// The clamp floors the radius at 30, so this test fires exactly when the floor is
			// reached.
			if (currentRadius <= 30)
			{
				phase = 1;
			}
		}
		else if (phase == 1)
		{
			if (delay.advanceAndCheckTimer(delta))
			{
				DialogueData dialogue = SpawnIt.getDialogue(SpawnIt.Type.SEWER_MONSTER);
				final UICallback callback = new UICallback()
				{
					@Override
					public void execute()
					{
						phase = 2;
						delay.resetTimer();
						monster = new SewerMonster();
						gbManager.sendEvent(Event.MINI_BOSS_SPAWN, monster);
						gbManager.spawnEntity(monster);
						monster.setActive(true);
					}
				};
				// Phase 6 matches no branch, so act idles while the dialogue shows. It is set
				// before the callback can run. When there is no dialogue, execute runs at once and
				// its phase 2 overwrites the 6.
				phase = 6;
				if (dialogue != null)
				{
					dialogue.callback = callback;
				}
				else
				{
					callback.execute();
				}
				// The event is sent even when dialogue is null.
				gbManager.sendEvent(Event.ENEMY_TALK, dialogue);
			}
		}
		else if (phase == 2)
		{
			// monster is assigned in the callback before phase becomes 2, so it is set here.
			if (!monster.isAlive())
			{
				phase = 3;
			}
		}
		else if (phase == 3)
		{
			if (victoryDelay.advanceAndCheckTimer(delta))
			{
				phase = 4;
				victoryDelay.resetTimer();
			}
		}
		else if (phase == 4)
		{
			// Mirror of phase 0: the zoom falls back toward 1 and the radius grows back toward
			// ogRadius.
			zoom = MathUtils.clamp(zoom - 0.01f * delta, 1, 4);
			container.setZoom(zoom);

			currentRadius = MathUtils.clamp(currentRadius + 0.2f * delta, 30, ogRadius);
			surface.setCircleRadius(currentRadius);
			darkness.setShaderParameters(Vector2.Zero, currentRadius);
			float scale = currentRadius / 30;
			darkness.setScale(scale);

			// While the wall grows, the player and every health pickup are realigned to the moving
			// surface.
			Player player = gbManager.findPlayer();
			if (player != null)
			{
				player.keepOnMorphingSurface();
			}
			for (Entity i : gbManager.getEntities())
			{
				HealthPickup healthPickup = i instanceof HealthPickup ? (HealthPickup)i : null;
				if (healthPickup != null)
				{
					healthPickup.alignToClosestSurface(gbManager);
				}
			}

			// The clamp caps the radius at ogRadius, so equality is reached. The color layer, wall
			// list, subterrain depth and darkness sprite set up in init are then undone;
			// removeValue with true matches by identity.
			if (currentRadius >= ogRadius)
			{
				phase = 5;
				gbManager.getColorDynamizer().clearColorLayer(1, 10);
				gbManager.nonSolidWalls.clear();
				gbManager.changeSubTerrainDepth(28);
				gbManager.getSubterrain().removeValue(darkness, true);
				done = true;
			}
		}
	}

	@Override
	public boolean isFinished(GBManager gbManager)
	{
		return done;
	}

	@Override
	public void cleanup(GBManager gbManager)
	{
		// Restores the wall radius and subterrain depth even if the interlude ends before phase 4
		// completes.
		surface.setCircleRadius(ogRadius);
		gbManager.changeSubTerrainDepth(28);
	}
}

/*
 * Spawns the game's short-lived visual effects: dust, sparks, explosions, debris, charge and trail
 * effects, and UI flourishes. Nearly every public static method takes a particle from one of two
 * pools and sets its sheet or sprite, position, start speed (Sx/Sy), per-axis friction (Fx/Fy),
 * gravity (Gx/Gy), rotation and lifetime. It then hands the particle to a target: a
 * ParticleContainer's addParticle, one of GBManager's layers (fancy stuff, foreground, foreground
 * plasma, UI, damage numbers), or the current screen's stage-space particles. All methods share
 * three static scratch vectors, so calls are expected on one thread, and a scratch vector passed
 * on to another helper is only valid until that helper writes it. Several effects are built from
 * other helpers here, such as the explosion, dust and simple animated particle helpers, and some
 * return the spawned particles so callers can adjust them afterwards.
 */
package com.aa.gbjam5.logic;

import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenEquations;

import com.aa.gbjam5.GBJamGame;
import com.aa.gbjam5.gl.particle.ParticleContainer;
import com.aa.gbjam5.logic.map.MapSurface;
import com.aa.gbjam5.logic.object.BaseThingy;
import com.aa.gbjam5.logic.object.Player;
import com.aa.gbjam5.logic.object.SurfaceWalker;
import com.aa.gbjam5.logic.object.attack.Bullet;
import com.aa.gbjam5.logic.object.attack.ThickSmog;
import com.aa.gbjam5.logic.object.miniboss.DrillMiniboss;
import com.aa.gbjam5.logic.util.FancyMath;
import com.aa.gbjam5.ui.AbstractScreen;
import com.aa.tonigdx.dal.AnimationsLoader;
import com.aa.tonigdx.dal.TextureManager;
import com.aa.tonigdx.logic.Entity;
import com.aa.tonigdx.logic.animation.AnimationSheet;
import com.aa.tonigdx.logic.particle.SimpleParticle;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Pool;

/**
 * Holds only static members: the two pools, the shared scratch vectors and the spawn helpers;
 * between calls it keeps no per-effect state beyond what the scratch vectors happen to contain.
 */
public class Particles {

	/**
	 * Dust alignments are read in the surface normal's frame by spawnSingleFloorDust: the normal
	 * is rotated by the vector's angle and scaled by its length. LEFT (0,-1) has angle 270, so an
	 * upward normal (0,1) becomes a push of (1,0).
	 */
	public static final Vector2 LEFT_DUST_ALIGN = new Vector2(0, -1);
	/**
	 * RIGHT (0,1) has angle 90, turning an upward normal into (-1,0); its positive y also makes
	 * spawnSingleFloorDust mirror the sprite on x.
	 */
	public static final Vector2 RIGHT_DUST_ALIGN = new Vector2(0, 1);

	/**
	 * Scratch vectors reused by nearly every spawn method instead of allocating per particle.
	 * Because they are static and shared, a value held in one of them must be used before another
	 * helper that writes the same vector runs.
	 */
	private static final Vector2 tempDirection = new Vector2();
	private static final Vector2 tempPosition = new Vector2();
	/**
	 * Extra scratch vector used by spawnBreakParticles for the velocity it hands to
	 * spawnSingleDust, which writes both tempPosition and tempDirection before reading that
	 * velocity; passing either of those would corrupt the argument.
	 */
	private static final Vector2 tempPosition2 = new Vector2();

	/**
	 * Index tables into the objects/sprites-8 sheet; callers pick an entry with
	 * MathUtils.random(length - 1), whose int overload includes the upper bound, so every entry
	 * can be chosen.
	 */
	public static final int[] WALL_PARTS = new int[]{105, 107, 109, 121, 122};
	/**
	 * Indices into objects/sprites-16 rather than sprites-8, used by spawnBoatBurstParticles.
	 */
	public static final int[] BOAT_PARTS_16 = new int[]{31, 32, 33};
	public static final int[] WATER_SPLASHES = new int[]{105, 107, 109};
	public static final int[] FIRE = new int[]{107, 109};

	/**
	 * Pool of plain sprite particles; obtain() hands back a freed particle when one is available
	 * and calls newObject only when the pool has none.
	 */
	private static final Pool<SimpleParticle> SIMPLE_PARTICLE_POOL = new Pool<SimpleParticle>() {

		@Override
		protected SimpleParticle newObject() {
			SimpleParticle px = new SimpleParticle();
			// Each new particle records this pool as its owner, tying it to the pool it came from.
			px.setOwner(SIMPLE_PARTICLE_POOL);
			return px;
		}

	};
	/**
	 * Pool of animated particles created without a sheet; each spawn path in this class assigns a
	 * sheet after obtain(), through setAnimationSheet or setAnimationSheetByName.
	 */
	private static final Pool<AnimatedParticle> ANIMATED_PARTICLE_POOL = new Pool<AnimatedParticle>() {

		@Override
		protected AnimatedParticle newObject() {
			AnimatedParticle px = new AnimatedParticle(null);
			px.setOwner(ANIMATED_PARTICLE_POOL);
			return px;
		}

	};

	/**
	 * Drops one dash-trail animation at the given center, rotated to the dash direction, into the
	 * GBManager fancy layer and returns it. A super dash switches the sheet to its "super"
	 * animation before setTimeAsLongAsAnimation reads the lifetime from it.
	 */
	public static AnimatedParticle leaveDashTrail(GBManager world, Vector2 center, boolean dashingSuper, float rotation) {
		AnimationSheet animationSheet = AnimationsLoader.getInstance().getAnimationSheetInstance("dash_trail");
		if (dashingSuper) {
			animationSheet.setCurrentAnimation("super");
		}
		AnimatedParticle particle = ANIMATED_PARTICLE_POOL.obtain();
		particle.setAnimationSheet(animationSheet);
		// Origin y of 0 makes the particle rotate about its bottom edge, which sits at center.y.
		particle.setOriginy(0);
		particle.setX(center.x - 4);
		particle.setY(center.y);
		particle.setRotation(rotation);
		particle.setTimeAsLongAsAnimation();
		world.addFancyStuff(particle);
		return particle;
	}

	public static void dashTrailHalo(ParticleContainer world, Vector2 center, float rotation, boolean dashingSuper) {
		// Spawns two halos at -90 and +90 degrees from rotation, each moving away along its own
		// side. For rotation 0 the start vector (0,speed) turned by -90 gives (speed,0) and turned
		// by +90 gives (-speed,0).
		float[] rotationOffset = new float[]{-90f, 90f};

		for (int i = 0; i < 2; i++) {
			AnimationSheet animationSheet = AnimationsLoader.getInstance().getAnimationSheetInstance("dash_trail_halo");
			if (dashingSuper) {
				animationSheet.setCurrentAnimation("super");
			}
			AnimatedParticle halo = ANIMATED_PARTICLE_POOL.obtain();
			halo.setAnimationSheet(animationSheet);
			// Super dashes give halos a slightly higher speed (0.6 vs 0.5) and a higher friction
			// factor (0.98 vs 0.95).
			float speed = dashingSuper ? 0.6f : 0.5f;
			float r = dashingSuper ? 0.98f : 0.95f;
			tempDirection.set(0, speed).rotateDeg(rotationOffset[i] + rotation);
			halo.setOriginy(0);
			halo.setX(center.x - 4);
			halo.setY(center.y);
			halo.setFx(r);
			halo.setFy(r);
			halo.setVelocity(tempDirection);
			halo.setRotation(rotationOffset[i] + rotation);
			halo.setTimeAsLongAsAnimation();
			world.addParticle(halo);
		}
	}

	/**
	 * Fans out dash start sparks: 2 at ±45 degrees around rotation, or for a super dash 6 at
	 * 30-degree steps from -75 to 75, each moving at 0.5 along its offset direction; the spawned
	 * particles are also returned to the caller.
	 */
	public static Array<AnimatedParticle> dashStartParticle(ParticleContainer world, Vector2 center, float rotation, boolean dashingSuper) {
		float[] rotationOffset = new float[]{-45f, 45f};
		if (dashingSuper) rotationOffset = new float[]{-75f, -45f, -15f, 15f, 45f, 75f};

		Array<AnimatedParticle> particles = new Array<>();

		for (int i = 0; i < rotationOffset.length; i++) {
			AnimationSheet animationSheet = AnimationsLoader.getInstance().getAnimationSheetInstance("dash_start_particle");
			AnimatedParticle halo = ANIMATED_PARTICLE_POOL.obtain();
			halo.setAnimationSheet(animationSheet);
			tempDirection.set(0, 0.5f).rotateDeg(rotationOffset[i] + rotation);
			halo.setOriginy(0);
			halo.setX(center.x - 8);
			halo.setY(center.y);
			halo.setVelocity(tempDirection);
			halo.setRotation(rotationOffset[i] + rotation);
			halo.setTimeAsLongAsAnimation();
			particles.add(halo);
			world.addParticle(halo);
		}

		return particles;
	}

	/**
	 * Creates one charge-up spark that converges on center: it is placed outward along a direction
	 * within ±100 degrees of opposite and given speed -dir*0.5, back toward center. A random
	 * animation delay of 0–15 staggers sparks spawned together.
	 */
	public static AnimatedParticle chargedDashParticle(ParticleContainer world, Vector2 center, Vector2 opposite) {
		AnimationSheet animationSheet = AnimationsLoader.getInstance().getAnimationSheetInstance("dash_charge_particle");
		AnimatedParticle particle = ANIMATED_PARTICLE_POOL.obtain();
		particle.setAnimationSheet(animationSheet);
		Vector2 dir = tempDirection.set(opposite).rotateDeg(MathUtils.random(-100f, 100f));
		particle.setRotation(dir.angleDeg() + 90);
		particle.setSx(-dir.x * 0.5f);
		particle.setSy(-dir.y * 0.5f);
		float ox = MathUtils.random(-1f, 1f);
		float oy = MathUtils.random(-1f, 1f);
		particle.setTimeAsLongAsAnimation();
		float delay = MathUtils.random(0f, 15f);
		particle.setAnimationDelay(delay);
		// The start offset covers the whole flight: animation lifetime plus delay plus a margin of
		// 5, times the speed factor 0.5. For a unit opposite, a lifetime of 20 and a delay of 10,
		// the spark starts (20+10+5)*0.5 = 17.5 units out along dir, plus up to 1 unit of jitter
		// per axis.
		float time = particle.getTime();
		time += delay;
		float maxDis = 5;
		ox += dir.x * 0.5f * (time + maxDis);
		oy += dir.y * 0.5f * (time + maxDis);
		particle.setCenter(center.x + ox, center.y + oy);
		world.addParticle(particle);
		return particle;
	}

	/**
	 * Plays the named impact animation at the bullet's position for exactly one animation
	 * duration, mirrored on x by a random scale of 1 or -1.
	 */
	public static AnimatedParticle bulletImpact(ParticleContainer world, Bullet bullet, String animationSheetName,
												String animationName) {
		AnimationSheet animationSheet = AnimationsLoader.getInstance().getAnimationSheetInstance(animationSheetName);
		animationSheet.setCurrentAnimation(animationName);
		AnimatedParticle particle = ANIMATED_PARTICLE_POOL.obtain();
		particle.setAnimationSheet(animationSheet);
		particle.setScalex(MathUtils.randomSign());
		particle.setCenter(bullet.getX(), bullet.getY());
		// Subtracting the bullet's rotationOffset and adding 180 turns the effect to face back
		// along the bullet's heading.
		particle.setRotation(bullet.getRotation() - bullet.rotationOffset + 180);
		particle.setTime(animationSheet.getCurrentAnimation().getAnimationDuration());
		world.addParticle(particle);
		return particle;
	}

	/**
	 * Breaks a bullet into five fragments of the given sprite id from objects/sprites-8 that
	 * scatter from the entity's position at speed 5, damp quickly (friction 0.8) and last 15.
	 */
	public static void bulletFraction(ParticleContainer world, Entity entity, int spriteId) {
		tempDirection.setToRandomDirection();
		for (int i = 0; i < 5; i++) {
			final SimpleParticle particle = SIMPLE_PARTICLE_POOL.obtain();
			final Sprite sprite = TextureManager.getInstance().getTextureFromSpriteSheet("objects/sprites-8", spriteId);
			particle.initSprite(sprite);
			particle.setX(entity.getX() - 4 + MathUtils.random(-1f, 1f));
			particle.setY(entity.getY() - 4 + MathUtils.random(-1f, 1f));
			particle.setRotationSpeed(MathUtils.random(-10f, 10f));
			particle.setRotationFriction(1.7f);
			particle.setSx(tempDirection.x * 5);
			particle.setSy(tempDirection.y * 5);
			particle.setFx(0.8f);
			particle.setFy(0.8f);
			particle.setTime(15);
			world.addParticle(particle);
			// Each following fragment turns a further random 0–360 degrees, so the five directions
			// are random rather than evenly spaced.
			tempDirection.rotateDeg(MathUtils.random(360));
		}
	}

	/**
	 * Plays the smog's own sheet, switched to its dissolve animation, as a particle at the smog's
	 * position and rotation for the length of that animation.
	 */
	public static void smogDissolve(GBManager world, ThickSmog smog) {
		AnimatedParticle particle = ANIMATED_PARTICLE_POOL.obtain();
		AnimationSheet animationSheet = smog.getAnimationSheet();
		animationSheet.setCurrentAnimation("dissolve", true);
		particle.setAnimationSheet(animationSheet);
		particle.setCenter(smog.getX(), smog.getY());
		particle.setRotation(smog.getRotation());
		particle.setTimeAsLongAsAnimation();
		world.addFancyStuff(particle);
	}

	/**
	 * Shortcut with a screen shake of 3, the default explosion animation and no delay.
	 */
	public static AnimatedParticle enemyExplode(ParticleContainer world, Entity entity) {
		return enemyExplode(world, entity, 3f, "default", 0);
	}

	/**
	 * Same defaults, but with a caller-chosen explosion animation.
	 */
	public static AnimatedParticle enemyExplode(ParticleContainer world, Entity entity, String animationName) {
		return enemyExplode(world, entity, 3f, animationName, 0);
	}

	/**
	 * Spawns an explosion at the entity's center and shakes the screen by shake only when the
	 * container is a GBManager; other containers get the explosion without a shake.
	 */
	public static AnimatedParticle enemyExplode(ParticleContainer world, Entity entity, float shake,
												String animationName, float delay) {
		AnimatedParticle explosion = createExplosion(world, entity, delay, animationName);
		if (world instanceof GBManager) {
			((GBManager)world).getScreenShake().shakeScreen(shake);
		}
		return explosion;
	}

	/**
	 * Spawns two wings 2 units right and left of the imp's center, each at a random height offset
	 * of -1 to 2. Passing tempDirection as the offset works because spawnImpWing writes only
	 * tempPosition, and the second set() runs after the first wing has read it.
	 */
	public static void spawnImpWings(GBManager world, Entity imp, String animationName) {
		Vector2 offset = tempDirection;
		spawnImpWing(world, imp, animationName, offset.set(2,MathUtils.random(-1f,2f)) );
		spawnImpWing(world, imp, animationName, offset.set(-2,MathUtils.random(-1f,2f)) );
	}

	/**
	 * Single 16x16 wing at the body center plus offset, damped by friction 0.99 on x and 0.98 on y
	 * under a gravity of -0.01.
	 */
	public static AnimatedParticle spawnImpWing(GBManager world, Entity boss,
												String animationName, Vector2 offset) {
		AnimationSheet sheet = AnimationsLoader.getInstance().getAnimationSheetInstance("imp_wing");
		AnimatedParticle wingParticle = ANIMATED_PARTICLE_POOL.obtain();
		wingParticle.setAnimationSheet(sheet);
		sheet.setCurrentAnimation(animationName);
		// Starting the wing animation at a random time of 0–12 keeps wings spawned together out of
		// step.
		sheet.setTime(MathUtils.random(0,12));
		wingParticle.setSize(16,16);
		Vector2 center = boss.getCenterReuse(tempPosition);
		wingParticle.setCenter(center.x+offset.x,center.y+offset.y);
		// Wings live 60–90, drift sideways by up to ±0.2 and start sinking at 0.1–0.3.
		wingParticle.setTime(MathUtils.random(60,90));
		wingParticle.setSx(MathUtils.random(-0.2f,0.2f));
		wingParticle.setSy(MathUtils.random(-0.1f,-0.3f));
		wingParticle.setFx(0.99f);
		wingParticle.setFy(0.98f);
		wingParticle.setGy(-0.01f);
		world.addFancyStuff(wingParticle);
		return wingParticle;
	}

	/**
	 * Shows an 8x8 glint beside the scythe for 21: 6 units right of its center when it is flipped
	 * on x, 6 left otherwise, and 5 above.
	 */
	public static AnimatedParticle scythePreview(GBManager world, Entity scythe) {
		AnimationSheet sheet = AnimationsLoader.getInstance().getAnimationSheetInstance("scythe_bling");
		AnimatedParticle particle = ANIMATED_PARTICLE_POOL.obtain();
		particle.setAnimationSheet(sheet);
		particle.setSize(8,8);
		Vector2 center = scythe.getCenterReuse(tempPosition);
		float xOff = scythe.isFlipX() ? 6 : -6;
		particle.setCenter(center.x + xOff,center.y+5);
		particle.setTime(21);
		world.addFancyStuff(particle);
		return particle;
	}

	/**
	 * Converts the entity to its center in tempPosition; the Vector2 overload reads it at once,
	 * before anything else writes that vector.
	 */
	public static AnimatedParticle createExplosion(ParticleContainer world, Entity entity, float delay, String animationName) {
		return createExplosion(world, entity.getCenterReuse(tempPosition), delay, animationName);
	}

	/**
	 * Spawns one explosion of the named animation at position with a random rotation, living its
	 * animation length after an optional delay, and returns it so callers such as bossExplode can
	 * shift it afterwards.
	 */
	public static AnimatedParticle createExplosion(ParticleContainer world, Vector2 position, float delay, String animationName) {
		AnimationSheet animationSheet = AnimationsLoader.getInstance().getAnimationSheetInstance("explosion");
		animationSheet.setCurrentAnimation(animationName);
		AnimatedParticle particle = ANIMATED_PARTICLE_POOL.obtain();
		particle.setAnimationSheet(animationSheet);
		particle.deathPaletteId = 2;
		particle.setRotation(MathUtils.random(360));
		particle.setCenter(position.x, position.y);
		particle.setTimeAsLongAsAnimation();
		particle.setAnimationDelay(delay);
		world.addParticle(particle);
		return particle;
	}

	/**
	 * Kicks up one sharp dust puff: positive speed uses LEFT_DUST_ALIGN, zero or negative speed
	 * uses RIGHT_DUST_ALIGN.
	 */
	public static void spawnMovementDust(GBManager world, SurfaceWalker walking, float speed) {
		if (speed > 0) {
			spawnFloorDust(world, walking, LEFT_DUST_ALIGN, "sharp");
		} else {
			spawnFloorDust(world, walking, RIGHT_DUST_ALIGN, "sharp");
		}
	}

	/**
	 * A landing throws default dust both ways along the surface, one puff per alignment.
	 */
	public static void spawnLandingDust(ParticleContainer world, SurfaceWalker walking) {
		spawnFloorDust(world, walking, LEFT_DUST_ALIGN, "default");
		spawnFloorDust(world, walking, RIGHT_DUST_ALIGN, "default");
	}

	public static void spawnSingleDust(ParticleContainer world, SurfaceWalker walking, Vector2 align) {
		spawnFloorDust(world, walking, align, "default");
	}

	public static void spawnFloorDust(ParticleContainer world, Vector2 position, MapSurface surface) {
		spawnFloorDust(world, position, surface, "default");
	}

	/**
	 * Dust at an arbitrary point on a map surface: the point is copied into tempPosition,
	 * projected onto the surface with offset 0, and two puffs are pushed in opposite directions.
	 * tempPosition survives both spawnSingleFloorDust calls because that method writes only
	 * tempDirection.
	 */
	public static void spawnFloorDust(ParticleContainer world, Vector2 position, MapSurface surface, String animationName) {
		Vector2 normal = surface.getSurfaceNormal(position);
		Vector2 start = tempPosition.set(position);
		surface.positionOnSurface(start, 0);
		spawnSingleFloorDust(world, start, normal, LEFT_DUST_ALIGN, animationName);
		spawnSingleFloorDust(world, start, normal, RIGHT_DUST_ALIGN, animationName);
	}

	/**
	 * Finds the surface point under a walker by stepping from its center back along the normal by
	 * the walker's surface-maintain distance; for center (10,20), normal (0,1) and distance 6 the
	 * dust starts at (10,14).
	 */
	public static void spawnFloorDust(ParticleContainer world, SurfaceWalker walking, Vector2 align,
									  String animationName) {
		Vector2 normal = walking.getSurfaceNormal();
		Vector2 start = tempPosition;
		walking.getCenterReuse(start);
		start.x -= normal.x * walking.getSurfaceMaintainDistance();
		start.y -= normal.y * walking.getSurfaceMaintainDistance();
		spawnSingleFloorDust(world, start, normal, align, animationName);
	}

	/**
	 * Spawns one dust animation at start, moving along the normal rotated by align's angle and
	 * scaled by align's length, with friction 0.95 and a lifetime equal to the animation. Its
	 * rotation is the normal's angle minus 90, so an upward normal (90 degrees) gives rotation 0.
	 */
	public static AnimatedParticle spawnSingleFloorDust(ParticleContainer world, Vector2 start, Vector2 normal,
														Vector2 align, String animationName) {
		AnimatedParticle particle = ANIMATED_PARTICLE_POOL.obtain();
		particle.setAnimationSheetByName("dust_particle", animationName);
		particle.setCenter(start);
		// Example: normal (0,1) with LEFT_DUST_ALIGN (angle 270, length 1) gives speed (1,0); with
		// RIGHT_DUST_ALIGN (angle 90) it gives (-1,0).
		Vector2 temp = tempDirection.set(normal).rotateDeg(align.angleDeg()).scl(align.len());
		particle.setSx(temp.x);
		particle.setSy(temp.y);
		particle.setFx(0.95f);
		particle.setFy(0.95f);
		particle.setRotation(normal.angleDeg() - 90);
		// Alignments with positive y, such as RIGHT_DUST_ALIGN, mirror the sprite on x.
		if (align.y > 0) {
			particle.setScalex(-1);
		}
		particle.setTimeAsLongAsAnimation();
		world.addParticle(particle);
		return particle;
	}

	/**
	 * Throws one sprite chip off a walker's surface. velocity is read in the normal's frame: its
	 * angle rotates the normal and its length sets the speed, so (2,0) throws the chip straight
	 * out of the surface at 2 and (0,2) sends it along the surface.
	 */
	public static SimpleParticle spawnSingleDust(ParticleContainer world, SurfaceWalker walking, Vector2 velocity,
												 int part) {
		final SimpleParticle particle = SIMPLE_PARTICLE_POOL.obtain();
		final Sprite sprite = TextureManager.getInstance().getTextureFromSpriteSheet("objects/sprites-8",
				part);
		particle.initSprite(sprite);
		final Vector2 normal = walking.getSurfaceNormal();
		final Vector2 position = walking.getCenterReuse(tempPosition);
		// The start is the walker's center moved half its bounding box against the normal, plus up
		// to 1 unit of jitter per axis, which puts the chip at the walker's surface-facing side.
		particle.setX(position.x - 4f - (normal.x * walking.getBBWidth() / 2f) + MathUtils.random(-1f, 1f));
		particle.setY(position.y - 4f - (normal.y * walking.getBBHeight() / 2f) + MathUtils.random(-1f, 1f));
		particle.setRotationSpeed(MathUtils.random(-10f, 10f));
		particle.setRotationFriction(0.9f);
		// velocity.angleDeg() is evaluated after tempDirection.set(normal), and tempPosition was
		// written just above, so velocity must be neither scratch vector; spawnBreakParticles
		// passes tempPosition2 for this reason.
		final Vector2 vel = tempDirection.set(normal).rotateDeg(velocity.angleDeg()).scl(velocity.len());
		particle.setSx(vel.x);
		particle.setSy(vel.y);
		particle.setFx(0.95f);
		particle.setFy(0.95f);
		particle.setTime(15);
		world.addParticle(particle);
		return particle;
	}

	/**
	 * Spawns one dust chip at position moving along velocity turned by offsetRot degrees, on the
	 * GBManager fancy layer, spinning randomly with friction 0.9 and lasting 15.
	 */
	public static void spawnFloorDust(GBManager world, Vector2 position, Vector2 velocity, float offsetRot) {
		final SimpleParticle particle = SIMPLE_PARTICLE_POOL.obtain();
		final Sprite sprite = TextureManager.getInstance().getTextureFromSpriteSheet("objects/sprites-8",
				10);
		particle.initSprite(sprite);
		particle.setX(position.x - 4f + MathUtils.random(-1f, 1f));
		particle.setY(position.y - 4f + MathUtils.random(-1f, 1f));
		particle.setRotationSpeed(MathUtils.random(-10f, 10f));
		particle.setRotationFriction(0.9f);
		final Vector2 vel = tempDirection.set(velocity).rotateDeg(offsetRot);
		particle.setSx(vel.x);
		particle.setSy(vel.y);
		particle.setFx(0.95f);
		particle.setFy(0.95f);
		particle.setTime(15);
		world.addFancyStuff(particle);
	}

	/**
	 * Same motion rules as the GBManager spawnFloorDust overload, but with a different sprite from
	 * objects/sprites-8.
	 */
	public static void spawnReflectionDust(GBManager world, Vector2 position, Vector2 velocity, float offsetRot) {
		final SimpleParticle particle = SIMPLE_PARTICLE_POOL.obtain();
		final Sprite sprite = TextureManager.getInstance().getTextureFromSpriteSheet("objects/sprites-8",
				107);
		particle.initSprite(sprite);
		particle.setX(position.x - 4f + MathUtils.random(-1f, 1f));
		particle.setY(position.y - 4f + MathUtils.random(-1f, 1f));
		particle.setRotationSpeed(MathUtils.random(-10f, 10f));
		particle.setRotationFriction(0.9f);
		final Vector2 vel = tempDirection.set(velocity).rotateDeg(offsetRot);
		particle.setSx(vel.x);
		particle.setSy(vel.y);
		particle.setFx(0.95f);
		particle.setFy(0.95f);
		particle.setTime(15);
		world.addFancyStuff(particle);
	}

	/**
	 * Spawns one sand-storm streak at a random point in a 300 by 220 area around the origin, moved
	 * ten velocity steps back from that point. MathUtils.random(2) returns 0, 1 or 2, selecting
	 * one of three sprites that fly at 1.5, 1 or 2 times velocity.
	 */
	public static void spawnAnySandStormParticle(GBManager world, Vector2 velocity) {
		Vector2 pos = tempPosition.set(MathUtils.random(-150f, 150f), MathUtils.random(-110f, 110f));
		pos.mulAdd(velocity, -10);
		int rnd = MathUtils.random(2);
		if (rnd == 0) {
			// The scaled speeds go through tempDirection so the caller's velocity is left
			// unchanged; the middle case passes velocity itself.
			spawnSandStormParticle(world, pos, tempDirection.set(velocity).scl(1.5f), 156, false);
		} else if (rnd == 1) {
			spawnSandStormParticle(world, pos, velocity, 157, false);
		} else if (rnd == 2) {
			spawnSandStormParticle(world, pos, tempDirection.set(velocity).scl(2f), 158, false);
		}
	}

	/**
	 * Round streaks spin with random speed and friction 0.9; non-round ones are instead rotated to
	 * face along velocity. All keep most of their speed (friction 0.99) for 45 and go to the
	 * foreground layer.
	 */
	public static void spawnSandStormParticle(GBManager world, Vector2 position, Vector2 velocity, int spriteId, boolean round) {
		final SimpleParticle particle = SIMPLE_PARTICLE_POOL.obtain();
		final Sprite sprite = TextureManager.getInstance()
				.getTextureFromSpriteSheet("objects/sprites-8", spriteId);
		particle.initSprite(sprite);
		particle.setX(position.x - 4f + MathUtils.random(-1f, 1f));
		particle.setY(position.y - 4f + MathUtils.random(-1f, 1f));
		if (round) {
			particle.setRotationSpeed(MathUtils.random(-10f, 10f));
			particle.setRotationFriction(0.9f);
		} else {
			particle.setRotation(velocity.angleDeg());
		}
		particle.setSx(velocity.x);
		particle.setSy(velocity.y);
		particle.setFx(0.99f);
		particle.setFy(0.99f);
		particle.setTime(45);
		world.addForegroundParticle(particle);
	}

	/**
	 * Boss death burst of fifty explosions centered on the entity.
	 */
	public static void bossExplode(ParticleContainer world, Entity entity) {
		bossExplode(world, entity, 0);
	}

	/**
	 * All fifty explosions share one random offset of length maxDist plus their own ±10 jitter per
	 * axis, and start with delays 0, 2, 4 … 98 so the burst plays out as a chain. createExplosion
	 * writes only tempPosition, so the shared offset in tempDirection stays intact across the
	 * loop.
	 */
	public static void bossExplode(ParticleContainer world, Entity entity, float maxDist) {
		float dist = maxDist;
		tempDirection.setToRandomDirection().scl(dist);
		for (int i = 0; i < 50; i++) {
			float offsetX = MathUtils.random(-10f, 10f);
			float offsetY = MathUtils.random(-10f, 10f);
			SimpleParticle particle = createExplosion(world, entity, i * 2, "default");
			particle.setX(particle.getX() + offsetX + tempDirection.x);
			particle.setY(particle.getY() + offsetY + tempDirection.y);
		}
	}

	/**
	 * Spawns one laser spark flying in a random direction at speed 1, or 1–2 when fast, for time.
	 * gravity adds a pull of 1% of that speed against the motion; fromBehind starts the spark time
	 * steps back along its path so that, at constant speed, it would pass position as it expires.
	 */
	public static AnimatedParticle spawnLaserParticle(ParticleContainer world, Vector2 position, boolean fromBehind,
													  int time, boolean fast, boolean gravity) {
		AnimationSheet laserSheet = AnimationsLoader.getInstance().getAnimationSheetInstance("laser_particle");
		AnimatedParticle particle = ANIMATED_PARTICLE_POOL.obtain();
		particle.setAnimationSheet(laserSheet);
		particle.setRotationSpeed(MathUtils.random(-10f, 10f));
		particle.setRotationFriction(0.9f);
		Vector2 dir = tempDirection.set(1, 0).rotateDeg(MathUtils.random(360f));
		if (fast) {
			dir.scl(MathUtils.random(1f, 2f));
		}
		particle.setSx(dir.x);
		particle.setSy(dir.y);
		if (gravity) {
			particle.setGx(dir.x * -0.01f);
			particle.setGy(dir.y * -0.01f);
		}
		float ax = MathUtils.random(-1f,1f);
		float ay = MathUtils.random(-1f,1f);
		if (fromBehind) {
			ax-=dir.x*time;
			ay-=dir.y*time;
		}
		particle.setX(position.x - 4 + ax);
		particle.setY(position.y - 4 + ay);
		particle.setFx(0.99f);
		particle.setFy(0.99f);
		particle.setTime(time);
		world.addParticle(particle);
		return particle;
	}

	/**
	 * Eye charge with no tracked object, so tracking ends up null.
	 */
	public static Array<AnimatedParticle> spawnEyeCharge(ParticleContainer world, Vector2 position, int count,
														 float speed, float time) {
		return spawnEyeCharge(world, position, count, speed, time, null);
	}

	public static Array<AnimatedParticle> spawnEyeCharge(ParticleContainer world, Vector2 position, int count,
														 float speed, float time, BaseThingy tracking) {
		return spawnRadialCharge(world, "eye_charge_particle", position, count, speed, time, tracking);
	}

	public static Array<AnimatedParticle> spawnInkCharge(ParticleContainer world, Vector2 position, int count,
														 float speed, float time, BaseThingy tracking) {
		return spawnRadialCharge(world, "ink_charge_particle", position, count, speed, time, tracking);
	}

	/**
	 * Spawns count particles of the given animation that converge on position from evenly spaced
	 * directions, each with tracking set to the given object, and returns them in a new Array.
	 */
	public static Array<AnimatedParticle> spawnRadialCharge(ParticleContainer world, String particleAnimation,
															Vector2 position, int count, float speed, float time,
															BaseThingy tracking) {
		Array<AnimatedParticle> created = new Array<>();
		for (int i = 0; i < count; i++) {
			AnimatedParticle particle = ANIMATED_PARTICLE_POOL.obtain();
			particle.setAnimationSheetByName(particleAnimation);
			// Particle i moves at speed along angle i*360/count; count 4 gives 0, 90, 180 and 270
			// degrees.
			Vector2 vel = tempDirection.set(1, 0).rotateDeg(i * (360f / (float) count));
			vel.scl(speed);
			particle.setSx(vel.x);
			particle.setSy(vel.y);
			particle.setRotation(vel.angleDeg());
			// Each particle starts time speed-steps out on the opposite side, so without damping
			// it would reach position as its lifetime runs out; speed 2 and time 10 put the
			// 0-degree particle at position minus (20,0).
			float vx = -vel.x * time;
			float vy = -vel.y * time;
			particle.setCenter(position.x + vx, position.y + vy);
			particle.setTime(time);
			particle.tracking = tracking;
			world.addParticle(particle);
			created.add(particle);
		}
		return created;
	}

	/**
	 * Draws a particle into position: it starts 15 speed-steps out along a random direction with
	 * speed 1–2 and moves back toward position, while a gravity of 2% of the speed against the
	 * motion slows it.
	 */
	public static void spawnInhaleParticle(GBManager world, Vector2 position) {
		AnimationSheet laserSheet = AnimationsLoader.getInstance().getAnimationSheetInstance("inhale_particle");
		AnimatedParticle particle = ANIMATED_PARTICLE_POOL.obtain();
		particle.setAnimationSheet(laserSheet);
		particle.setRotationSpeed(MathUtils.random(-10f, 10f));
		particle.setRotationFriction(0.9f);
		Vector2 dir = tempDirection.set(1, 0).rotateDeg(MathUtils.random(360f));
		dir.scl(MathUtils.random(1f, 2f));
		particle.setSx(dir.x);
		particle.setSy(dir.y);
		particle.setGx(dir.x * -0.02f);
		particle.setGy(dir.y * -0.02f);
		particle.setX(position.x - 4 + MathUtils.random(-2f, 2f) - dir.x * 15);
		particle.setY(position.y - 4 + MathUtils.random(-2f, 2f) - dir.y * 15);
		particle.setFx(0.98f);
		particle.setFy(0.98f);
		particle.setTime(15);
		world.addFancyStuff(particle);
	}

	/**
	 * Spark pulled into position from the side opposite chargingFrom: its direction is
	 * -chargingFrom turned by up to ±60 degrees and scaled 1–2, it starts 16 steps back along that
	 * direction, and a 1% counter-gravity slows it.
	 */
	public static void spawnChargeParticle(GBManager world, Vector2 position,Vector2 chargingFrom) {
		AnimationSheet laserSheet = AnimationsLoader.getInstance().getAnimationSheetInstance("bright_particle");
		AnimatedParticle particle = ANIMATED_PARTICLE_POOL.obtain();
		particle.setAnimationSheet(laserSheet);
		particle.setRotationSpeed(MathUtils.random(-10f, 10f));
		particle.setRotationFriction(0.9f);
		Vector2 dir = tempDirection.set(-chargingFrom.x,-chargingFrom.y).rotateDeg(MathUtils.random(-60f,60f));
		dir.scl(MathUtils.random(1f, 2f));
		particle.setSx(dir.x);
		particle.setSy(dir.y);
		particle.setGx(dir.x * -0.01f);
		particle.setGy(dir.y * -0.01f);
		particle.setX(position.x - 4 + MathUtils.random(-1f, 1f) - dir.x * 16);
		particle.setY(position.y - 4 + MathUtils.random(-1f, 1f) - dir.y * 16);
		particle.setFx(0.99f);
		particle.setFy(0.99f);
		particle.setTime(15);
		world.addFancyStuff(particle);
	}

	/**
	 * Quicker variant of spawnChargeParticle: speed scaled 2–3, start 12 steps back and a lifetime
	 * of 8 instead of 15.
	 */
	public static void spawnChargeParticleV2(GBManager world, Vector2 position,Vector2 chargingFrom) {
		AnimationSheet laserSheet = AnimationsLoader.getInstance().getAnimationSheetInstance("bright_particle");
		AnimatedParticle particle = ANIMATED_PARTICLE_POOL.obtain();
		particle.setAnimationSheet(laserSheet);
		particle.setRotationSpeed(MathUtils.random(-10f, 10f));
		particle.setRotationFriction(0.9f);
		Vector2 dir = tempDirection.set(-chargingFrom.x,-chargingFrom.y).rotateDeg(MathUtils.random(-60f,60f));
		dir.scl(MathUtils.random(2f, 3f));
		particle.setSx(dir.x);
		particle.setSy(dir.y);
		particle.setGx(dir.x * -0.01f);
		particle.setGy(dir.y * -0.01f);
		particle.setX(position.x - 4 + MathUtils.random(-1f, 1f) - dir.x * 12);
		particle.setY(position.y - 4 + MathUtils.random(-1f, 1f) - dir.y * 12);
		particle.setFx(0.99f);
		particle.setFy(0.99f);
		particle.setTime(8);
		world.addFancyStuff(particle);
	}

	public static SimpleParticle spawnDarkParticle(ParticleContainer world, Vector2 position) {
		return spawnDarkParticle(world, position.x, position.y);
	}

	/**
	 * Dark mote at (x, y) with up to 1 unit of jitter, drifting at 0.4 in a random direction with
	 * friction 0.96 for 15.
	 */
	public static SimpleParticle spawnDarkParticle(ParticleContainer world, float x, float y) {
		final SimpleParticle particle = SIMPLE_PARTICLE_POOL.obtain();
		final Sprite sprite = TextureManager.getInstance().getTextureFromSpriteSheet("objects/sprites-8",
				63);
		particle.initSprite(sprite);
		particle.setX(x - 4f + MathUtils.random(-1f, 1f));
		particle.setY(y - 4f + MathUtils.random(-1f, 1f));
		particle.setRotationSpeed(MathUtils.random(-10f, 10f));
		particle.setRotationFriction(1.2f);
		Vector2 vel = tempDirection.set(0.4f, 0).rotateDeg(MathUtils.random(360f));
		particle.setSx(vel.x);
		particle.setSy(vel.y);
		particle.setFx(0.96f);
		particle.setFy(0.96f);
		particle.setTime(15);
		world.addParticle(particle);
		return particle;
	}

	/**
	 * Same drift as spawnDarkParticle but animated with big_boomerang_particle and offset by 10
	 * instead of 4; it is returned as its SimpleParticle supertype.
	 */
	public static SimpleParticle spawnGlowingParticle(ParticleContainer world, Vector2 position) {
		AnimatedParticle particle = ANIMATED_PARTICLE_POOL.obtain();
		particle.setAnimationSheetByName("big_boomerang_particle");
		particle.setX(position.x - 10 + MathUtils.random(-1f, 1f));
		particle.setY(position.y - 10 + MathUtils.random(-1f, 1f));
		particle.setRotationSpeed(MathUtils.random(-10f, 10f));
		particle.setRotationFriction(1.2f);
		Vector2 vel = tempDirection.set(0.4f, 0).rotateDeg(MathUtils.random(360f));
		particle.setSx(vel.x);
		particle.setSy(vel.y);
		particle.setFx(0.96f);
		particle.setFy(0.96f);
		particle.setTime(15);
		world.addParticle(particle);
		return particle;
	}

	/**
	 * Trail dot at position. Without a velocity it jitters up to 1 unit and spins; with one it is
	 * turned to velocity's angle plus 90 and does not spin. Either way its speed starts at zero
	 * and it lives as long as its animation.
	 */
	public static AnimatedParticle spawnBulletTrail(ParticleContainer world, Vector2 position, String animationName,
													Vector2 velocity) {
		AnimatedParticle particle = ANIMATED_PARTICLE_POOL.obtain();
		particle.setAnimationSheetByName(animationName);
		if (velocity == null) {
			particle.setCenter(position);
			particle.addPosition(MathUtils.random(-1f, 1f), MathUtils.random(-1f, 1f));
			particle.setRotationSpeed(MathUtils.random(-10f, 10f));
			particle.setRotationFriction(1.7f);
		} else {
			particle.setCenter(position);
			particle.setRotation(velocity.angleDeg() + 90f);
		}
		particle.setSx(0);
		particle.setSy(0);
		particle.setFx(0.95f);
		particle.setFy(0.95f);
		particle.setTimeAsLongAsAnimation();
		world.addParticle(particle);
		return particle;
	}

	/**
	 * Four sparks leave position along the diagonals: (1,1) turned 90 degrees counterclockwise
	 * after each pass gives (1,1), (-1,1), (-1,-1) and (1,-1), each at speed about 1.41, lasting
	 * 8.
	 */
	public static void spawnStunParticles(GBManager world, Vector2 position) {
		tempDirection.set(1, 1);
		for (int i = 0; i < 4; i++) {
			final SimpleParticle particle = SIMPLE_PARTICLE_POOL.obtain();
			final Sprite sprite = TextureManager.getInstance().getTextureFromSpriteSheet("objects/sprites-8",
					109);
			particle.initSprite(sprite);
			particle.setX(position.x - 4 + MathUtils.random(-1f, 1f));
			particle.setY(position.y - 4 + MathUtils.random(-1f, 1f));
			particle.setRotationSpeed(MathUtils.random(-10f, 10f));
			particle.setRotationFriction(1.7f);
			particle.setSx(tempDirection.x);
			particle.setSy(tempDirection.y);
			particle.setFx(0.95f);
			particle.setFy(0.95f);
			particle.setTime(8);
			world.addFancyStuff(particle);
			tempDirection.rotate90(1);
		}
	}

	/**
	 * Two fire chips leave along velocity, the first turned by a random -30 to 10 degrees and the
	 * second 20 degrees further, each picking a random entry of FIRE.
	 */
	public static void spawnFireParticles(GBManager world, Vector2 position, Vector2 velocity) {
		tempDirection.set(velocity).rotateDeg(MathUtils.random(-30f, 10f));
		for (int i = 0; i < 2; i++) {
			final SimpleParticle particle = SIMPLE_PARTICLE_POOL.obtain();
			int fire = FIRE[MathUtils.random(FIRE.length - 1)];
			final Sprite sprite = TextureManager.getInstance()
					.getTextureFromSpriteSheet("objects/sprites-8", fire);
			particle.initSprite(sprite);
			particle.setX(position.x - 4 + MathUtils.random(-1f, 1f));
			particle.setY(position.y - 4 + MathUtils.random(-1f, 1f));
			particle.setRotationSpeed(MathUtils.random(-20f, 20f));
			particle.setRotationFriction(0.9f);
			particle.setSx(tempDirection.x);
			particle.setSy(tempDirection.y);
			particle.setFx(0.91f);
			particle.setFy(0.91f);
			particle.setTime(8);
			world.addFancyStuff(particle);
			tempDirection.rotateDeg(20);
		}
	}

	/**
	 * Places count copies of the given animation on position, rotated in steps of 360/count
	 * degrees, and sets each one's speed from a unit vector at the same angle through
	 * setSpeedWithAngleOffset with offset 2.
	 */
	public static void spawnFireVortexParticles(ParticleContainer world, Vector2 position, String sheet, String animation
			, int count) {
		float rotationPerParticle = 360f / (float) count;
		tempDirection.set(0, 1);
		for (int i = 0; i < count; i++) {
			float rot = i * rotationPerParticle;
			AnimatedParticle particle = spawnSimpleAnimatedParticle(world, position, sheet, animation, rot);
			// tempDirection keeps length 1 from set(0, 1) and setAngleDeg only changes its angle;
			// spawnSimpleAnimatedParticle does not touch the scratch vectors, so nothing disturbs
			// it between passes.
			tempDirection.setAngleDeg(rot);
			particle.setSpeedWithAngleOffset(tempDirection, 2);
			particle.setFx(0.9f);
			particle.setFy(0.9f);
		}
	}

	/**
	 * Fifty wall fragments burst from position around velocity. Lifetimes i+20+random(0..30)
	 * stagger them from 20 up to 99, and each gets a gravity of 0–3% of velocity pulling back
	 * against it.
	 */
	public static void spawnBurstWallParticles(GBManager world, Vector2 position, Vector2 velocity) {
		for (int i = 0; i < 50; i++) {
			final SimpleParticle particle = SIMPLE_PARTICLE_POOL.obtain();
			int glass = WALL_PARTS[MathUtils.random(WALL_PARTS.length - 1)];
			final Sprite sprite = TextureManager.getInstance()
					.getTextureFromSpriteSheet("objects/sprites-8", glass);
			particle.initSprite(sprite);
			particle.setX(position.x - 4 + MathUtils.random(-1f, 1f));
			particle.setY(position.y - 4 + MathUtils.random(-1f, 1f));
			particle.setRotationSpeed(MathUtils.random(-30f, 30f));
			particle.setRotationFriction(0.99f);
			// The random angle in ±135 is multiplied by a random 0–1 factor, so directions cluster
			// near velocity while still reaching the full ±135.
			Vector2 dir = tempDirection.set(velocity).rotateDeg(MathUtils.random(-135f, 135f) * MathUtils.random());
			// The x and y speed factors (0–3 each) are drawn separately, which skews the direction
			// as well as the length.
			particle.setSx(dir.x * MathUtils.random(3f));
			particle.setSy(dir.y * MathUtils.random(3f));
			particle.setGx(velocity.x * MathUtils.random(-0.03f));
			particle.setGy(velocity.y * MathUtils.random(-0.03f));
			particle.setFx(0.98f);
			particle.setFy(0.98f);
			particle.setTime(i + 20 + MathUtils.random(30));
			world.addFancyStuff(particle);
		}
	}

	/**
	 * Smaller preview of spawnBurstWallParticles: ten fragments, speed factors up to 2 and
	 * lifetimes i+20+random(0..20).
	 */
	public static void spawnWallPreviewParticles(GBManager world, Vector2 position, Vector2 velocity) {
		for (int i = 0; i < 10; i++) {
			final SimpleParticle particle = SIMPLE_PARTICLE_POOL.obtain();
			int glass = WALL_PARTS[MathUtils.random(WALL_PARTS.length - 1)];
			final Sprite sprite = TextureManager.getInstance()
					.getTextureFromSpriteSheet("objects/sprites-8", glass);
			particle.initSprite(sprite);
			particle.setX(position.x - 4 + MathUtils.random(-1f, 1f));
			particle.setY(position.y - 4 + MathUtils.random(-1f, 1f));
			particle.setRotationSpeed(MathUtils.random(-30f, 30f));
			particle.setRotationFriction(0.99f);
			Vector2 dir = tempDirection.set(velocity).rotateDeg(MathUtils.random(-135f, 135f) * MathUtils.random());
			particle.setSx(dir.x * MathUtils.random(2f));
			particle.setSy(dir.y * MathUtils.random(2f));
			particle.setGx(velocity.x * MathUtils.random(-0.03f));
			particle.setGy(velocity.y * MathUtils.random(-0.03f));
			particle.setFx(0.98f);
			particle.setFy(0.98f);
			particle.setTime(i + 20 + MathUtils.random(20));
			world.addFancyStuff(particle);
		}
	}

	/**
	 * Single fragment at position ± errorOffset per axis, pushed out along outOfWallDir by up to
	 * 1.5 per axis and lasting 20–35.
	 */
	public static void spawnWallDiggingParticle(ParticleContainer world, Vector2 position, Vector2 outOfWallDir, float errorOffset) {
		final SimpleParticle particle = SIMPLE_PARTICLE_POOL.obtain();
		int glass = WALL_PARTS[MathUtils.random(WALL_PARTS.length - 1)];
		final Sprite sprite = TextureManager.getInstance()
				.getTextureFromSpriteSheet("objects/sprites-8", glass);
		particle.initSprite(sprite);
		particle.setX(position.x - 4 + MathUtils.random(-errorOffset, errorOffset));
		particle.setY(position.y - 4 + MathUtils.random(-errorOffset, errorOffset));
		particle.setRotationSpeed(MathUtils.random(-30f, 30f));
		particle.setRotationFriction(0.99f);
		Vector2 dir = tempDirection.set(outOfWallDir);
		particle.setSx(dir.x * MathUtils.random(1.5f));
		particle.setSy(dir.y * MathUtils.random(1.5f));
		// MathUtils.random(-0.03f) lies between -0.03 and 0; multiplied by -dir, the gravity
		// points along outOfWallDir with strength 0–0.03.
		particle.setGx(-dir.x * MathUtils.random(-0.03f));
		particle.setGy(-dir.y * MathUtils.random(-0.03f));
		particle.setFx(0.98f);
		particle.setFy(0.98f);
		particle.setTime(MathUtils.random(15) + 20);
		world.addParticle(particle);
	}

	/**
	 * Sixteen boat parts from objects/sprites-16 spread up to ±16 around position and fly within
	 * ±maxOffsetAngle of velocity, the angle scaled by a random 0–1 factor so most stay close to
	 * velocity.
	 */
	public static void spawnBoatBurstParticles(GBManager world, Vector2 position, Vector2 velocity, float maxOffsetAngle) {
		for (int i = 0; i < 16; i++) {
			final SimpleParticle particle = SIMPLE_PARTICLE_POOL.obtain();
			int part = BOAT_PARTS_16[MathUtils.random(BOAT_PARTS_16.length - 1)];
			final Sprite sprite = TextureManager.getInstance()
					.getTextureFromSpriteSheet("objects/sprites-16", part);
			particle.initSprite(sprite);
			particle.setX(position.x - 4 + MathUtils.random(-16f, 16f));
			particle.setY(position.y - 4 + MathUtils.random(-16f, 16f));
			particle.setRotationSpeed(MathUtils.random(-30f, 30f));
			particle.setRotationFriction(0.99f);
			Vector2 dir = tempDirection.set(velocity)
					.rotateDeg(MathUtils.random(-maxOffsetAngle, maxOffsetAngle) * MathUtils.random());
			particle.setSx(dir.x * MathUtils.random(3f));
			particle.setSy(dir.y * MathUtils.random(3f));
			particle.setGx(velocity.x * MathUtils.random(-0.03f));
			particle.setGy(velocity.y * MathUtils.random(-0.03f));
			particle.setFx(0.97f);
			particle.setFy(0.97f);
			particle.setTime(i + 20 + MathUtils.random(30));
			world.addFancyStuff(particle);
		}
	}

	/**
	 * Twenty animated smoke puffs with the same spread and counter-gravity as the wall burst, but
	 * speed factors of 1–4 per axis.
	 */
	public static void spawnSmokeBurstParticles(GBManager world, Vector2 position, Vector2 velocity) {
		for (int i = 0; i < 20; i++) {
			final AnimatedParticle particle = ANIMATED_PARTICLE_POOL.obtain();
			particle.setAnimationSheetByName("final_smoke");
			particle.setX(position.x - 4 + MathUtils.random(-1f, 1f));
			particle.setY(position.y - 4 + MathUtils.random(-1f, 1f));
			particle.setRotationSpeed(MathUtils.random(-30f, 30f));
			particle.setRotationFriction(0.99f);
			Vector2 dir = tempDirection.set(velocity).rotateDeg(MathUtils.random(-135f, 135f) * MathUtils.random());
			particle.setSx(dir.x * MathUtils.random(1f, 4f));
			particle.setSy(dir.y * MathUtils.random(1f, 4f));
			particle.setGx(velocity.x * MathUtils.random(-0.03f));
			particle.setGy(velocity.y * MathUtils.random(-0.03f));
			particle.setFx(0.98f);
			particle.setFy(0.98f);
			particle.setTime(i + 20 + MathUtils.random(30));
			world.addFancyStuff(particle);
		}
	}

	/**
	 * One smoke puff moving in a random direction from the unit square, each axis scaled by its
	 * own random 0–1 factor, lasting 20–50.
	 */
	public static AnimatedParticle spawnFinalSmokeParticle(ParticleContainer world, Vector2 position) {
		final AnimatedParticle particle = ANIMATED_PARTICLE_POOL.obtain();
		particle.setAnimationSheetByName("final_smoke");
		particle.setX(position.x - 4 + MathUtils.random(-1f, 1f));
		particle.setY(position.y - 4 + MathUtils.random(-1f, 1f));
		particle.setRotationSpeed(MathUtils.random(-30f, 30f));
		particle.setRotationFriction(0.99f);
		Vector2 dir = tempDirection.set(MathUtils.random(-1f, 1), MathUtils.random(-1f, 1));
		particle.setSx(dir.x * MathUtils.random(1f));
		particle.setSy(dir.y * MathUtils.random(1f));
		particle.setFx(0.97f);
		particle.setFy(0.97f);
		particle.setTime(MathUtils.random(30) + 20);
		world.addParticle(particle);
		return particle;
	}

	/**
	 * Twenty smoke puffs at position, each with its own random direction from the unit square at
	 * full length, lasting 20–50.
	 */
	public static void spawnFinalSmokePoofParticles(ParticleContainer world, Vector2 position) {
		tempDirection.set(1, 0);
		for (int i = 0; i < 20; i++) {
			final AnimatedParticle particle = ANIMATED_PARTICLE_POOL.obtain();
			particle.setAnimationSheetByName("final_smoke");
			particle.setX(position.x - 4 + MathUtils.random(-1f, 1f));
			particle.setY(position.y - 4 + MathUtils.random(-1f, 1f));
			particle.setRotationSpeed(MathUtils.random(-30f, 30f));
			particle.setRotationFriction(0.99f);
			Vector2 dir = tempDirection.set(MathUtils.random(-1f, 1), MathUtils.random(-1f, 1));
			particle.setSx(dir.x);
			particle.setSy(dir.y);
			particle.setFx(0.97f);
			particle.setFy(0.97f);
			particle.setTime(MathUtils.random(30) + 20);
			world.addParticle(particle);
			tempDirection.rotateDeg(360f / 20);
		}
	}

	/**
	 * Electric variant of final_smoke: up to ±4 units of jitter, direction within ±30 degrees of
	 * velocity, speed factor 1–2 per axis, lasting 10–30.
	 */
	public static void spawnFinalElectricTrailParticle(GBManager world, Vector2 position, Vector2 velocity) {
		final AnimatedParticle particle = ANIMATED_PARTICLE_POOL.obtain();
		particle.setAnimationSheetByName("final_smoke");
		particle.getAnimationSheet().setCurrentAnimation("electric");
		particle.setX(position.x - 4 + MathUtils.random(-4f, 4f));
		particle.setY(position.y - 4 + MathUtils.random(-4f, 4f));
		particle.setRotationSpeed(MathUtils.random(-20f, 20f));
		particle.setRotationFriction(0.9f);
		Vector2 dir = tempDirection.set(velocity).rotateDeg(MathUtils.random(-30, 30));
		particle.setSx(dir.x * MathUtils.random(1f, 2f));
		particle.setSy(dir.y * MathUtils.random(1f, 2f));
		particle.setFx(0.99f);
		particle.setFy(0.99f);
		particle.setTime(MathUtils.random(20) + 10);
		world.addFancyStuff(particle);
	}

	/**
	 * Water splash: one large splash animation that rides the water surface, plus ten droplets
	 * thrown around velocity and shifted by velocityAddition, falling under a random gravity.
	 */
	public static void spawnWaterSplashParticles(GBManager world, Vector2 position, Vector2 velocity,
												 Vector2 velocityAddition) {
		AnimationSheet sheet = AnimationsLoader.getInstance().getAnimationSheetInstance("water_splash");
		// The splash is a new anonymous subclass rather than a pooled particle because it
		// overrides act; it captures world to read the current water level each time act runs.
		AnimatedParticle water = new AnimatedParticle(sheet) {
			@Override
			public void act(float delta) {
				super.act(delta);
				WaterLevel level = world.getWorldBounds().getWaterLevel();
				if (level != null) {
					// After the normal update, y is pinned one unit below the water height
					// whenever a water level exists, so vertical speed does not move the splash.
					y = level.getWaterHeight()-1;
				}
			}
		};
		water.setAnimationSheet(sheet);
		water.setSize(24,24);
		water.setTime(20);
		// The splash starts one velocity step ahead of position, keeps velocity as its speed and
		// is rotated to velocity's angle minus 90.
		water.setCenter(position.x+velocity.x,position.y+velocity.y);
		water.setSx(velocity.x);
		water.setSy(velocity.y);
		water.setRotation(velocity.angleDeg()-90);
		world.addFancyStuff(water);
		for (int i = 0; i < 10; i++) {
			final SimpleParticle particle = SIMPLE_PARTICLE_POOL.obtain();
			int glass = WATER_SPLASHES[MathUtils.random(WATER_SPLASHES.length - 1)];
			final Sprite sprite = TextureManager.getInstance()
					.getTextureFromSpriteSheet("objects/sprites-8", glass);
			particle.initSprite(sprite);
			particle.setX(position.x - 4 + MathUtils.random(-1f, 1f));
			particle.setY(position.y - 4 + MathUtils.random(-1f, 1f));
			particle.setRotationSpeed(MathUtils.random(-30f, 30f));
			particle.setRotationFriction(0.99f);
			Vector2 dir = tempDirection.set(velocity).rotateDeg(MathUtils.random(-135f, 135f) * MathUtils.random());
			particle.setSx(velocityAddition.x + dir.x * MathUtils.random(2f));
			particle.setSy(velocityAddition.y + dir.y * MathUtils.random(2f));
			// Droplets get only vertical gravity, a random value between -0.03 and -0.06.
			particle.setGy(MathUtils.random(-0.03f, -0.06f));
			particle.setFx(0.98f);
			particle.setFy(0.98f);
			particle.setTime(i + 20 + MathUtils.random(20));
			world.addFancyStuff(particle);
		}
	}

	/**
	 * One spark of index 113 or 114 (random(113, 114) includes both) moving at velocity, spinning
	 * with friction 1.7, for 10.
	 */
	public static void spawnShotgunReadyParticles(GBManager world, Vector2 position, Vector2 velocity) {
		SimpleParticle particle = SIMPLE_PARTICLE_POOL.obtain();
		int fireRay = MathUtils.random(113, 114);
		final Sprite sprite = TextureManager.getInstance()
				.getTextureFromSpriteSheet("objects/sprites-8", fireRay);
		particle.initSprite(sprite);
		particle.setCenter(position);
		particle.setRotationSpeed(MathUtils.random(-10f, 10f));
		particle.setRotationFriction(1.7f);
		particle.setSx(velocity.x);
		particle.setSy(velocity.y);
		particle.setFx(0.95f);
		particle.setFy(0.95f);
		particle.setTime(10);
		world.addFancyStuff(particle);
	}

	/**
	 * Penguin piece from objects/boss-16: tossed up at 2–4 with sideways speed up to ±2, falling
	 * under gravity -0.2 for 36.
	 */
	public static void spawnPinguinParticle(GBManager world, Vector2 position, int index) {
		final SimpleParticle particle = SIMPLE_PARTICLE_POOL.obtain();
		final Sprite sprite = TextureManager.getInstance().getTextureFromSpriteSheet("objects/boss-16",
				index);
		particle.initSprite(sprite);
		particle.setCenter(position);
		particle.setRotationSpeed(MathUtils.random(-10f, 10f));
		particle.setRotationFriction(0.9f);
		particle.setSx(MathUtils.random(-2f, 2f));
		particle.setSy(MathUtils.random(2f, 4f));
		particle.setFx(0.99f);
		particle.setFy(0.99f);
		particle.setGy(-0.2f);
		particle.setTime(12 * 3);
		world.addFancyStuff(particle);
	}

	/**
	 * The turret itself is the sprite source for a debris copy that is tossed up at 3–4, falls
	 * under gravity -0.2 and lasts 69.
	 */
	public static void spawnDrillTurretDeathParticles(GBManager world, DrillMiniboss.Turret turret) {
		SimpleParticle particle = SIMPLE_PARTICLE_POOL.obtain();
		particle.initSprite(turret);
		particle.setCenter(turret.getX(), turret.getY());
		particle.setRotationSpeed(MathUtils.random(-10f, 10f));
		particle.setRotationFriction(0.9f);
		particle.setSx(MathUtils.random(-2f, 2f));
		particle.setSy(MathUtils.random(3f, 4f));
		particle.setFx(0.99f);
		particle.setFy(0.99f);
		particle.setGy(-0.2f);
		particle.setTime(23 * 3);
		world.addFancyStuff(particle);
	}

	/**
	 * Windmill debris showing key frame index of the windmill sheet's parts animation; index must
	 * lie within that key-frame array. The piece flies at three times velocity with ±1 jitter and
	 * a counter-gravity of 10% of velocity, for 120.
	 */
	public static void spawnWindmillParticle(GBManager world, Vector2 position, Vector2 velocity, int index) {
		SimpleParticle particle = SIMPLE_PARTICLE_POOL.obtain();
		AnimationSheet windmillSheet = AnimationsLoader.getInstance().getAnimationSheetInstance("windmill");
		final TextureRegion part = ((TextureRegion[]) windmillSheet.getAnimation("parts").getKeyFrames())[index];
		particle.initSprite(part);
		particle.setCenter(position);
		particle.setRotationSpeed(MathUtils.random(-10f, 10f));
		particle.setRotationFriction(0.9f);
		particle.setSx(velocity.x * 3 + MathUtils.random(-1f, 1f));
		particle.setSy(velocity.y * 3 + MathUtils.random(-1f, 1f));
		particle.setFx(0.99f);
		particle.setFy(0.99f);
		particle.setGx(velocity.x * -0.1f);
		particle.setGy(velocity.y * -0.1f);
		particle.setTime(40 * 3);
		world.addFancyStuff(particle);
	}

	/**
	 * Ten sparks in an even ring, 36 degrees apart from a random start, on the current screen's
	 * stage-space layer without clipping, moving at speed 1 with friction 0.95 for 20.
	 */
	public static void spawnModIconParticlesUI(Vector2 position) {
		tempDirection.setToRandomDirection();
		for (int i = 0; i < 10; i++) {
			SimpleParticle particle = SIMPLE_PARTICLE_POOL.obtain();
			int fireRay = MathUtils.random(113, 114);
			final Sprite sprite = TextureManager.getInstance()
					.getTextureFromSpriteSheet("objects/sprites-8", fireRay);
			particle.initSprite(sprite);
			particle.setCenter(tempPosition.set(position.x + MathUtils.random(-1f, 1f),
					position.y + MathUtils.random(-1f, 1f)));
			particle.setRotationSpeed(MathUtils.random(-10f, 10f));
			particle.setRotationFriction(1f);
			particle.setSx(tempDirection.x);
			particle.setSy(tempDirection.y);
			particle.setFx(0.95f);
			particle.setFy(0.95f);
			particle.setTime(20);
			particle.setClipping(false);
			GBJamGame.getCurrentScreen().addStageSpaceParticle(particle);
			tempDirection.rotateDeg(360f / 10);
		}
	}

	/**
	 * Twelve small rays spaced 30 degrees apart from a random start, each placed 8 units out from
	 * position along its direction and moving outward at 1.2, drawn in stage space without
	 * clipping.
	 */
	public static void spawnUIHighlight(Vector2 position) {
		tempDirection.setToRandomDirection();
		for (int i = 0; i < 12; i++) {
			AnimatedParticle particle = ANIMATED_PARTICLE_POOL.obtain();
			particle.setAnimationSheetByName("small_ray");
			particle.setSx(tempDirection.x * 1.2f);
			particle.setSy(tempDirection.y * 1.2f);
			particle.setRotation(tempDirection.angleDeg());
			particle.setCenter(tempPosition.set(position.x, position.y).mulAdd(tempDirection, 8));
			particle.setFx(0.95f);
			particle.setFy(0.95f);
			particle.setTimeAsLongAsAnimation();
			particle.setClipping(false);
			GBJamGame.getCurrentScreen().addStageSpaceParticle(particle);
			tempDirection.rotateDeg(360f / 12);
		}
	}

	/**
	 * Tighter version: rays start 6 units out, move at only 0.2 and are rotated a further -90
	 * degrees.
	 */
	public static void spawnTinyUIHighlight(Vector2 position) {
		tempDirection.setToRandomDirection();
		for (int i = 0; i < 12; i++) {
			AnimatedParticle particle = ANIMATED_PARTICLE_POOL.obtain();
			particle.setAnimationSheetByName("small_ray");
			particle.setSx(tempDirection.x * 0.2f);
			particle.setSy(tempDirection.y * 0.2f);
			particle.setRotation(tempDirection.angleDeg() - 90);
			particle.setCenter(tempPosition.set(position.x, position.y).mulAdd(tempDirection, 6));
			particle.setFx(0.95f);
			particle.setFy(0.95f);
			particle.setTimeAsLongAsAnimation();
			particle.setClipping(false);
			GBJamGame.getCurrentScreen().addStageSpaceParticle(particle);
			tempDirection.rotateDeg(360f / 12);
		}
	}

	/**
	 * One explosion animation on the current screen's stage-space layer, unclipped, for its
	 * animation length.
	 */
	public static void spawnUIExplosion(Vector2 position) {
		AnimatedParticle particle = ANIMATED_PARTICLE_POOL.obtain();
		particle.setAnimationSheetByName("explosion");
		particle.setCenter(position);
		particle.setTimeAsLongAsAnimation();
		particle.setClipping(false);
		GBJamGame.getCurrentScreen().addStageSpaceParticle(particle);
	}

	/**
	 * Turns a text glyph into a particle at its screen position that is blown away from
	 * playerCenter at speed 4, falls with gravity -0.1 and spins in proportion to the horizontal
	 * part of its push, for 120.
	 */
	public static void textExplosionGlyphParticle(Sprite glyph, Vector2 positionOnScreen, Vector2 playerCenter) {
		SimpleParticle particle = SIMPLE_PARTICLE_POOL.obtain();
		particle.initSprite(glyph);
		particle.setX(glyph.getX() + positionOnScreen.x);
		particle.setY(glyph.getY() + positionOnScreen.y);
		// The direction runs from the glyph to the player, normalized; multiplying by -4 reverses
		// it. A glyph straight above the player gets (0,-1) here, so it moves up at 4.
		tempDirection.set(playerCenter).sub(particle.getX(), particle.getY()).nor();
		particle.setSx(tempDirection.x * -4);
		particle.setSy(tempDirection.y * -4);
		particle.setGy(-0.1f);
		particle.setRotationSpeed(tempDirection.x * 3f);
		particle.setTime(120);
		particle.setClipping(false);
		// Scale y of -1 flips the glyph vertically.
		particle.setScaley(-1f);
		GBJamGame.getCurrentScreen().addStageSpaceParticle(particle);
	}

	/**
	 * Stage-space dust puff of the named size animation, rotated to direction's angle minus 90 and
	 * mirrored when flip is set; friction is set but no speed is given here.
	 */
	public static void spawnUIDustParticles(Vector2 position, Vector2 direction, boolean flip, String size) {
		AnimatedParticle particle = ANIMATED_PARTICLE_POOL.obtain();
		particle.setAnimationSheetByName("dust_particle", size);
		particle.setRotation(direction.angleDeg() - 90);
		particle.setCenter(position);
		particle.setFx(0.95f);
		particle.setFy(0.95f);
		if (flip) {
			particle.setScalex(-1);
		}
		particle.setTimeAsLongAsAnimation();
		particle.setClipping(false);
		GBJamGame.getCurrentScreen().addStageSpaceParticle(particle);
	}

	/**
	 * Heal spark on the GBManager UI layer, jittered up to 1 unit and moving at velocity for 10.
	 */
	public static void spawnHealParticle(GBManager world, Vector2 center, Vector2 velocity) {
		SimpleParticle particle = SIMPLE_PARTICLE_POOL.obtain();
		int fireRay = MathUtils.random(113, 114);
		final Sprite sprite = TextureManager.getInstance()
				.getTextureFromSpriteSheet("objects/sprites-8", fireRay);
		particle.initSprite(sprite);
		particle.setCenter(tempPosition.set(center.x + MathUtils.random(-1f, 1f), center.y + MathUtils.random(-1f, 1f)));
		particle.setRotationSpeed(MathUtils.random(-10f, 10f));
		particle.setRotationFriction(1.7f);
		particle.setSx(velocity.x);
		particle.setSy(velocity.y);
		particle.setFx(0.95f);
		particle.setFy(0.95f);
		particle.setTime(10);
		world.addUIParticle(particle);
	}

	/**
	 * Health-bar chip from ui/healthbar12: color 1 picks index 9, color 2 picks 13 and any other
	 * value picks 5. It keeps its speed (friction 1), falls under gravity -0.04 for 120 on the UI
	 * layer and is returned.
	 */
	public static SimpleParticle spawnDamageParticle(GBManager world, Vector2 center, Vector2 velocity, int color) {
		SimpleParticle particle = SIMPLE_PARTICLE_POOL.obtain();
		int fireRay = 5;
		if (color == 1) {
			fireRay = 9;
		} else if (color == 2) {
			fireRay = 13;
		}
		final Sprite sprite = TextureManager.getInstance().getTextureFromSpriteSheet("ui/healthbar12", fireRay);
		particle.initSprite(sprite);
		particle.setCenter(tempPosition.set(center.x + MathUtils.random(-1f, 1f), center.y + MathUtils.random(-1f, 1f)));
		particle.setRotationSpeed(MathUtils.random(-30f, 30f));
		particle.setRotationFriction(0.95f);
		particle.setSx(velocity.x);
		particle.setSy(velocity.y);
		particle.setFx(1f);
		particle.setFy(1f);
		particle.setGy(-0.04f);
		particle.setTime(120);
		world.addUIParticle(particle);
		return particle;
	}

	/**
	 * Four scrap pieces leave the boss center. The first moves along (0,-1) turned by a random
	 * angle; each later one moves 90 degrees clockwise of the previous one while its sprite
	 * rotation rises by 90.
	 */
	public static void spawnTargetScrap(GBManager world, Entity boss, String animationName) {
		float rot = MathUtils.random(360f);
		Vector2 pos = tempDirection.set(0, -1).rotateDeg(rot);
		for (int i = 0; i < 4; i++) {
			spawnSingleScrap(world, boss, pos, rot, i, animationName);
			rot += 90;
			pos.rotate90(-1);
		}
	}

	/**
	 * One 16x16 scrap showing frame index of the sheet's scrap animation; the gravity argument is
	 * used as the piece's starting speed, and the piece lasts 20–35.
	 */
	private static void spawnSingleScrap(GBManager world, Entity boss, Vector2 gravity, float rotation, int index,
										 String sheetName) {
		AnimationSheet sheet = AnimationsLoader.getInstance().getAnimationSheetInstance(sheetName);
		AnimatedParticle scrap = ANIMATED_PARTICLE_POOL.obtain();
		scrap.setAnimationSheet(sheet);
		sheet.setCurrentAnimation("scrap");
		sheet.setFrame(index);
		scrap.setSize(16, 16);
		scrap.setCenter(boss.getCenterReuse(tempPosition));
		scrap.setRotation(rotation);
		scrap.setRotationSpeed(MathUtils.random(-10f, 10f));
		scrap.setRotationFriction(0.7f);
		scrap.setSx(gravity.x);
		scrap.setSy(gravity.y);
		scrap.setFx(0.95f);
		scrap.setFy(0.95f);
		scrap.setTime(MathUtils.random(20, 35));
		world.addFancyStuff(scrap);
	}

	/**
	 * Freezes the boss's current animation frame in place for time.
	 */
	public static void freezeFrame(GBManager world, Entity boss, float time) {
		freezeFrame(world, boss, time, boss.getAnimationSheet().getCurrentFrame());
	}

	/**
	 * The still copy takes the boss's center, rotation and x-flip, using scale -1 when the boss is
	 * flipped.
	 */
	public static void freezeFrame(GBManager world, Entity boss, float time, TextureRegion frame) {
		SimpleParticle freeze = SIMPLE_PARTICLE_POOL.obtain();
		freeze.initSprite(frame);
		freeze.setCenter(boss.getCenterReuse(tempPosition));
		freeze.setRotation(boss.getRotation());
		freeze.setTime(time);
		freeze.setScalex(boss.isFlipX() ? -1 : 1);
		world.addFancyStuff(freeze);
	}

	/**
	 * Sixteen sparks in a ring of radius 3 starting at a random angle, each also carrying half of
	 * velocity, while a gravity of -velocity/25 works against that carried drift; unclipped and
	 * lasting 20.
	 */
	public static void spawnWeaponPickupParticles(ParticleContainer world, Vector2 center, Vector2 velocity) {
		tempDirection.set(3, 0).rotateDeg(MathUtils.random(360));
		for (int i = 0; i < 16; i++) {
			SimpleParticle particle = SIMPLE_PARTICLE_POOL.obtain();
			int fireRay = MathUtils.random(113, 114);
			final Sprite sprite = TextureManager.getInstance()
					.getTextureFromSpriteSheet("objects/sprites-8", fireRay);
			particle.initSprite(sprite);
			particle.setCenter(tempPosition.set(center.x + MathUtils.random(-3f, 3f) + tempDirection.x,
					center.y + MathUtils.random(-3f, 3f) + tempDirection.y));
			particle.setRotationSpeed(MathUtils.random(-10f, 10f));
			particle.setRotationFriction(1.2f);
			particle.setGx(-velocity.x / 25f);
			particle.setGy(-velocity.y / 25f);
			particle.setSx(tempDirection.x+velocity.x/2f);
			particle.setSy(tempDirection.y+velocity.y/2f);
			particle.setFx(0.9f);
			particle.setFy(0.9f);
			particle.setTime(20);
			particle.setClipping(false);
			world.addParticle(particle);
			tempDirection.rotateDeg(360f / 16);
		}
	}

	/**
	 * Sixteen sparks start 15 units out on a ring (radius 3 times 10/2) and move inward at speed 3
	 * toward center, slowed by friction 0.9, for 10.
	 */
	public static void spawnShieldRechargeParticles(GBManager world, Vector2 center) {
		tempDirection.set(3, 0).rotateDeg(MathUtils.random(360));
		for (int i = 0; i < 16; i++) {
			SimpleParticle particle = SIMPLE_PARTICLE_POOL.obtain();
			int fireRay = MathUtils.random(113, 114);
			final Sprite sprite = TextureManager.getInstance()
					.getTextureFromSpriteSheet("objects/sprites-8", fireRay);
			particle.initSprite(sprite);
			particle.setCenter(tempPosition.set(center.x + MathUtils.random(-3f, 3f) - tempDirection.x * 10 / 2f,
					center.y + MathUtils.random(-3f, 3f) - tempDirection.y * 10 / 2f));
			particle.setRotationSpeed(MathUtils.random(-10f, 10f));
			particle.setRotationFriction(0.8f);
			particle.setSx(tempDirection.x);
			particle.setSy(tempDirection.y);
			particle.setFx(0.9f);
			particle.setFy(0.9f);
			particle.setTime(10);
			world.addFancyStuff(particle);
			tempDirection.rotateDeg(360f / 16);
		}
	}

	/**
	 * Generic animated particle: the sheet's current animation at a square size, a fixed lifetime
	 * and the given center, added to world and returned.
	 */
	public static AnimatedParticle spawnAnimatedParticle(ParticleContainer world, Vector2 position, int time,
														 String sheetName, int size) {
		AnimationSheet sheet = AnimationsLoader.getInstance().getAnimationSheetInstance(sheetName);
		AnimatedParticle particle = ANIMATED_PARTICLE_POOL.obtain();
		particle.setAnimationSheet(sheet);
		particle.setSize(size, size);
		particle.setTime(time);
		particle.setCenter(position);
		world.addParticle(particle);
		return particle;
	}

	/**
	 * Animated particle whose lifetime is its chosen animation's length; the animation is selected
	 * before setTimeAsLongAsAnimation reads the duration.
	 */
	public static AnimatedParticle spawnSimpleAnimatedParticle(ParticleContainer world, Vector2 position,
															   String sheetName,
															   String animationName, float rotation) {
		AnimationSheet sheet = AnimationsLoader.getInstance().getAnimationSheetInstance(sheetName);
		AnimatedParticle particle = ANIMATED_PARTICLE_POOL.obtain();
		sheet.setCurrentAnimation(animationName);
		particle.setAnimationSheet(sheet);
		particle.setTimeAsLongAsAnimation();
		particle.setRotation(rotation);
		particle.setCenter(position);
		world.addParticle(particle);
		return particle;
	}

	/**
	 * Action particles from a single origin used for both copies.
	 */
	public static void spawnActionParticles(ParticleContainer world, Vector2 origin, String sheetName,
											String animationName, Vector2 velocity) {
		spawnActionParticles(world, origin, origin, sheetName,
				animationName, velocity);
	}

	/**
	 * Two copies of the animation: one at origin1 rotated to velocity with its speed offset by 45
	 * degrees, one at origin2 rotated 90 degrees less with its speed offset by -45 degrees.
	 */
	public static void spawnActionParticles(ParticleContainer world, Vector2 origin1, Vector2 origin2, String sheetName,
											String animationName, Vector2 velocity) {
		AnimatedParticle particle = spawnSimpleAnimatedParticle(world, origin1, sheetName, animationName, velocity.angleDeg());
		particle.setSpeedWithAngleOffset(velocity, 45f);

		particle = spawnSimpleAnimatedParticle(world, origin2, sheetName, animationName, velocity.angleDeg()-90);
		particle.setSpeedWithAngleOffset(velocity, -45f);
	}

	/**
	 * Broken chain link drawn at 4x64 with animation broke0 or broke1 at random. It flies along
	 * from at about 2 with ±1 jitter, is slowed by a counter-gravity of 0.025 and spins at a
	 * random speed within ±30 with friction 0.9, for 60.
	 */
	public static AnimatedParticle spawnChainBreakingParticles(GBManager world, Vector2 position, Vector2 from) {
		AnimationSheet ritualChains = AnimationsLoader.getInstance().getAnimationSheetInstance("ritual_chain");
		AnimatedParticle particle = ANIMATED_PARTICLE_POOL.obtain();
		ritualChains.setCurrentAnimation("broke"+ MathUtils.random(0,1));
		particle.setAnimationSheet(ritualChains);
		particle.setSize(4,64);
		particle.setTime(60);
		particle.setRotation(from.angleDeg());
		particle.setRotationSpeed(MathUtils.random(30f,-30f));
		particle.setRotationFriction(0.9f);
		Vector2 acc = tempDirection.set(from).nor();
		particle.setSx(acc.x*2+MathUtils.random(-1f,1f));
		particle.setSy(acc.y*2+MathUtils.random(-1f,1f));
		particle.setGx(acc.x*-0.025f);
		particle.setGy(acc.y*-0.025f);
		particle.setCenter(position);
		world.addFancyStuff(particle);
		return particle;
	}

	/**
	 * Builds a 64x64 highlight but adds it to no container; the caller must add it. The delay is
	 * time minus 43 and the visible life 36, so for time 100 the highlight starts after 57.
	 */
	public static AnimatedParticle createHighlight(Vector2 position, float time) {
		AnimationSheet highlightSheet = AnimationsLoader.getInstance().getAnimationSheetInstance("highlight");
		AnimatedParticle highlight = ANIMATED_PARTICLE_POOL.obtain();
		highlight.setAnimationSheet(highlightSheet);
		highlight.deathPaletteId = 2;
		highlight.setSize(64,64);
		highlight.setAnimationDelay(time-36-7);
		highlight.setTime(36);
		highlight.setCenter(position);
		return highlight;
	}

	/**
	 * Heart icon at the boss center drifting at 0.25 along the boss's own up direction, (0,1)
	 * turned by its rotation, for 60.
	 */
	public static void spawnHeartIconLeftovers(GBManager world, BaseThingy boss) {
		AnimationSheet heartSheet = AnimationsLoader.getInstance().getAnimationSheetInstance("heart");
		AnimatedParticle heart = ANIMATED_PARTICLE_POOL.obtain();
		heart.setAnimationSheet(heartSheet);
		heart.setSize(8,8);
		heart.setTime(60);
		heart.setCenter(boss.getCenterReuse(tempPosition));
		Vector2 sp = tempDirection.set(0,0.25f).rotateDeg(boss.getRotation());
		heart.setSx(sp.x);
		heart.setSy(sp.y);
		heart.setRotation(boss.getRotation());
		world.addFancyStuff(heart);
	}

	/**
	 * Rising bubble with a random start time within the bubble animation, a random lifetime of
	 * 60–100 and a small upward drift and gravity.
	 */
	public static void blub(GBManager world, Vector2 position) {
		AnimationSheet waterSheet = AnimationsLoader.getInstance().getAnimationSheetInstance("waterlevel");
		waterSheet.setCurrentAnimation("bubble");
		waterSheet.setTime(MathUtils.random(waterSheet.getAnimation("bubble").getAnimationDuration()));
		// Anonymous subclass rather than a pooled particle, so act can end the bubble early: once
		// a water level exists and its height is below the bubble's y plus 10, the lifetime is set
		// to -1.
		SimpleParticle blub = new AnimatedParticle(waterSheet) {
			@Override
			public void act(float delta) {
				super.act(delta);
				if (world.getWorldBounds().isWaterLevel()
						&& world.getWorldBounds().getWaterLevel().getWaterHeight() < getY()+10) {
					this.setTime(-1);
				}
			}
		};
		blub.setTime(MathUtils.random(60,100));
		blub.setCenter(tempPosition.set(position).add(MathUtils.random(-2f,2f),MathUtils.random(-2f,2f)));
		blub.setSx(MathUtils.random(-0.5f,0.5f));
		blub.setSy(MathUtils.random(0.1f,0.2f));
		blub.setGx(MathUtils.random(-0.02f,0.02f));
		blub.setGy(MathUtils.random(0f,0.05f));
		blub.setRotation(MathUtils.random(360f));
		world.addFancyStuff(blub);
	}

	/**
	 * Alert marker placed at center plus 5 times prey and rotated to prey's angle minus 90; prey
	 * is used as a direction, so a unit vector puts the marker 5 units away.
	 */
	public static AnimatedParticle spawnAlertToken(ParticleContainer world, Vector2 center, Vector2 prey) {
		AnimationSheet sheet = AnimationsLoader.getInstance().getAnimationSheetInstance("alert");
		AnimatedParticle alert = ANIMATED_PARTICLE_POOL.obtain();
		alert.setAnimationSheet(sheet);
		alert.setSize(16,16);
		alert.setTime(30);
		alert.setCenter(center.x + prey.x * 5, center.y + prey.y * 5);
		alert.setSx(0);
		alert.setSy(0);
		alert.setRotation(prey.angleDeg() - 90f);
		world.addParticle(alert);
		return alert;
	}

	/**
	 * General sprite particle from objects/plain: a random position in a square of half-width
	 * randomPositionRadius, speed dir times a factor between speedFrom and speedTo, turned by up
	 * to ±offsetFromAngle, and a random rotation. Gravity is only set when a non-null vector is
	 * passed.
	 */
	public static SimpleParticle spawnPlainParticle(ParticleContainer particles, int spriteId, float size,
													Vector2 center, Vector2 dir,
													float randomPositionRadius, float speedFrom, float speedTo,
													float offsetFromAngle,
													int time,
													Vector2 gravity) {
		SimpleParticle particle = SIMPLE_PARTICLE_POOL.obtain();
		particle.initSprite(TextureManager.getInstance().getTextureFromSpriteSheet("objects/plain", spriteId));
		particle.setSize(size,size);
		particle.setTime(time);
		Vector2 pos = tempPosition.set(center.x+ MathUtils.random(-randomPositionRadius,randomPositionRadius),
				center.y+MathUtils.random(-randomPositionRadius,randomPositionRadius));
		particle.setCenter(pos);
		float len = MathUtils.random(speedFrom,speedTo);
		Vector2 speed = tempDirection.set(dir).rotateDeg(MathUtils.random(-offsetFromAngle,offsetFromAngle));
		particle.setSx(speed.x*len);
		particle.setSy(speed.y*len);
		particle.setRotation(MathUtils.random(360f));
		if (gravity != null) {
			particle.setGx(gravity.x);
			particle.setGy(gravity.y);
		}
		particles.addParticle(particle);
		return particle;
	}

	/**
	 * Sets equal x and y friction and returns the same particle so the call can wrap a spawn call.
	 */
	public static SimpleParticle setFriction(SimpleParticle p, float f) {
		p.setFx(f);
		p.setFy(f);
		return p;
	}

	/**
	 * Sixteen twinfold rays on an ellipse around center with radii disX and disY, starting at the
	 * top and spaced 22.5 degrees, each moving outward at 1 with friction 0.99 for 120, unclipped.
	 */
	public static void cool(ParticleContainer world, Vector2 center, float disX, float disY) {
		tempDirection.set(0,1);
		for (int i = 0; i< 16; i++) {
			AnimatedParticle particle = ANIMATED_PARTICLE_POOL.obtain();
			particle.setAnimationSheetByName("twinfold_rays");
			particle.setSize(32,32);
			particle.setTime(120);
			particle.setCenter(center.x + tempDirection.x * disX, center.y + tempDirection.y * disY);
			particle.setSx(tempDirection.x);
			particle.setSy(tempDirection.y);
			particle.setFx(0.99f);
			particle.setFy(0.99f);
			particle.setRotation(tempDirection.angleDeg() - 90);
			particle.setClipping(false);
			world.addParticle(particle);
			tempDirection.rotateDeg(360f / 16);
		}
	}

	/**
	 * Sixteen quick rays from one point, 22.5 degrees apart: origin (0,0) makes position their
	 * pivot corner, and they fly outward at 1 with strong friction 0.8.
	 */
	public static void tooCool(ParticleContainer world, Vector2 position) {
		tempDirection.set(0,1);
		for (int i = 0; i< 16; i++) {
			AnimatedParticle particle = ANIMATED_PARTICLE_POOL.obtain();
			particle.setAnimationSheetByName("twinfold_rays","very_quick");
			particle.setTimeAsLongAsAnimation();
			particle.setOriginx(0);
			particle.setOriginy(0);
			particle.setX(position.x);
			particle.setY(position.y);
			particle.setSx(tempDirection.x);
			particle.setSy(tempDirection.y);
			particle.setFx(0.8f);
			particle.setFy(0.8f);
			particle.setRotation(tempDirection.angleDeg() - 90);
			particle.setClipping(false);
			world.addParticle(particle);
			tempDirection.rotateDeg(360f / 16);
		}
	}

	/**
	 * Sixteen rays from position, 22.5 degrees apart, given outward velocity through setVelocity
	 * with factor 0.5 and added to the screen's stage-space layer.
	 */
	public static void healthGainedEffect(AbstractScreen world, Vector2 position, String animationName) {
		tempDirection.set(0,1);
		for (int i = 0; i< 16; i++) {
			AnimatedParticle particle = ANIMATED_PARTICLE_POOL.obtain();
			particle.setAnimationSheetByName("twinfold_rays",animationName);
			particle.setTimeAsLongAsAnimation();
			particle.setCenter(position);
			particle.setVelocity(tempDirection,0.5f);
			particle.setFx(0.99f);
			particle.setFy(0.99f);
			particle.setRotation(tempDirection.angleDeg() - 90);
			particle.setClipping(false);
			world.addStageSpaceParticle(particle);
			tempDirection.rotateDeg(360f / 16);
		}
	}

	/**
	 * Two sand grains kicked from a surface: the point is projected on a copy of position, so the
	 * caller's vector is untouched, grains spread up to ±offSet along the surface, fly off within
	 * ±90 degrees of the normal at speed 2 and feel a gravity of 0.1 along the surface direction
	 * turned 90 degrees counterclockwise.
	 */
	public static void groundParticles(ParticleContainer world, Vector2 position, MapSurface surface,
									   float offSet) {
		AnimationSheet sandParticle = AnimationsLoader.getInstance().getAnimationSheetInstance("sand_particle");
		Vector2 center = surface.positionOnSurface(position.cpy(),0);
		Vector2 positionOffSet = tempPosition;
		positionOffSet.set(surface.getSurfaceAlong(position));
		for (int i = 0; i< 2; i++) {
			AnimatedParticle particle = ANIMATED_PARTICLE_POOL.obtain();
			particle.setAnimationSheet(sandParticle);
			particle.setSize(8,8);
			particle.setTime(20);
			Vector2 vel = tempDirection.set(surface.getSurfaceNormal(center)).rotateDeg(MathUtils.random(-90,90));
			float o = MathUtils.random(-offSet,offSet);
			particle.setCenter(center.x+positionOffSet.x*o, center.y+positionOffSet.y*o);
			particle.setSx(vel.x*2);
			particle.setSy(vel.y*2);
			particle.setGx(-positionOffSet.y*0.1f);
			particle.setGy(positionOffSet.x*0.1f);
			particle.setFx(0.9f);
			particle.setFy(0.9f);
			particle.setRotation(vel.angleDeg()-90);
			particle.setRotationSpeed(MathUtils.random(-3,3));
			particle.setRotationFriction(0.98f);
			world.addParticle(particle);
			tempDirection.rotateDeg(360f / 2);
		}
	}

	/**
	 * Spark 28 units from attacker toward attackee, rotated to that direction minus 90 and shown
	 * for 4 without moving.
	 */
	public static void spawnElectricSpark(GBManager world, Vector2 attacker, Vector2 attackee) {
		AnimationSheet thunderSpark = AnimationsLoader.getInstance().getAnimationSheetInstance("thunder_spark");
		Vector2 district = tempDirection.set(attackee).sub(attacker);
		district.setLength(28);
		AnimatedParticle particle = ANIMATED_PARTICLE_POOL.obtain();
		particle.setAnimationSheet(thunderSpark);
		particle.setSize(32,32);
		particle.setTime(4);
		particle.setCenter(attacker.x+district.x,attacker.y+district.y);
		particle.setSx(0);
		particle.setSy(0);
		particle.setRotation(district.angleDeg()-90);
		world.addFancyStuff(particle);
	}

	/**
	 * Splinter from a target: it moves at a speed equal to the target's radius in a random
	 * direction and starts a random fraction of that vector out from the center, lasting 10.
	 */
	public static void spawnDamageSplinter(GBManager world, BaseThingy target) {
		SimpleParticle particle = SIMPLE_PARTICLE_POOL.obtain();
		particle.initSprite(TextureManager.getInstance().getTextureFromSpriteSheet("objects/sprites-8", 164));
		Vector2 center = target.getCenterReuse(tempPosition);
		float size = target.getRadius();
		Vector2 sp = tempDirection.set(0,size).rotateDeg(MathUtils.random(360f));
		particle.setSx(sp.x);
		particle.setSy(sp.y);
		particle.setFx(0.9f);
		particle.setFy(0.9f);
		// sp is scaled only after its components were copied into the speed, so the start offset
		// shrinks while the speed keeps the full radius.
		sp.scl(MathUtils.random());
		// center is tempPosition, so add() moves the scratch vector itself to the start point.
		particle.setCenter(center.add(sp));
		particle.setTime(10);
		particle.setRotation(MathUtils.random(360f));
		particle.setRotationSpeed(MathUtils.random(-30,30));
		particle.setRotationFriction(0.9f);
		world.addFancyStuff(particle);
	}

	/**
	 * Two twig pieces, sprites 2 and 3 of twigs, fly from the target's center in opposite random
	 * directions at speed 1 for 10.
	 */
	public static void twigBreak(GBManager world, BaseThingy target) {
		tempDirection.set(0,1).rotateDeg(MathUtils.random(360f));
		for (int i = 0; i< 2;i++) {
			SimpleParticle particle = SIMPLE_PARTICLE_POOL.obtain();
			particle.initSprite(TextureManager.getInstance().getTextureFromSpriteSheet("twigs", i+2));
			Vector2 center = target.getCenterReuse(tempPosition);
			Vector2 sp = tempDirection;
			particle.setSx(sp.x);
			particle.setSy(sp.y);
			particle.setFx(0.95f);
			particle.setFy(0.95f);
			particle.setCenter(center);
			particle.setTime(10);
			particle.setRotation(sp.angleDeg()+45);
			particle.setRotationSpeed(MathUtils.random(-30,30));
			particle.setRotationFriction(0.9f);
			world.addFancyStuff(particle);
			// Negating tempDirection sends the second twig the opposite way; getCenterReuse writes
			// only tempPosition, so the flip carries into the next pass.
			sp.scl(-1);
		}
	}

	/**
	 * Eggshell piece: the big one uses sprite 17, small ones 18 or 19. It is thrown out of the
	 * surface within ±80 degrees of the normal at a speed of the normal's length times the egg's
	 * radius, while gravity pulls it back toward the surface, for 30.
	 */
	public static void eggshell(GBManager world, SurfaceWalker egg, boolean big) {
		final SimpleParticle particle = SIMPLE_PARTICLE_POOL.obtain();
		int glass = big ? 17 : MathUtils.random(18, 19);
		final Sprite sprite = TextureManager.getInstance()
				.getTextureFromSpriteSheet("objects/egg", glass);
		particle.initSprite(sprite);
		Vector2 center = egg.getCenterReuse(tempPosition);
		float size = egg.getRadius();
		Vector2 dir = tempDirection;
		dir.set(egg.getSurfaceNormal());
		// Gravity is taken from the normal before dir is scaled and rotated, so its strength does
		// not depend on the radius.
		particle.setGx(dir.x*-0.07f);
		particle.setGy(dir.y*-0.07f);
		dir.scl(size).rotateDeg(MathUtils.random(-80f,80f));
		particle.setSx(dir.x);
		particle.setSy(dir.y);
		particle.setFx(0.91f);
		particle.setFy(0.91f);
		particle.setCenter(center);
		particle.setTime(30);
		particle.setRotation(MathUtils.random(360f));
		particle.setRotationSpeed(MathUtils.random(-20,20));
		particle.setRotationFriction(0.9f);
		world.addFancyStuff(particle);
	}

	/**
	 * Four hurt overlays on the UI layer, one per corner area: x random in 32–88 or 152–208, y 32
	 * or 128. The lower pair stays unrotated, the upper pair is turned 180, and passes 1 and 2
	 * switch to the flipx animation, so diagonal pairs share the same flip setting.
	 */
	public static void hurtAnimation(GBManager world) {
		for (int i = 0; i< 4; i++) {
			AnimationSheet hurt = AnimationsLoader.getInstance().getAnimationSheetInstance("hurt");
			AnimatedParticle particle = ANIMATED_PARTICLE_POOL.obtain();
			particle.setAnimationSheet(hurt);
			particle.setSize(64,64);
			particle.setTime(24);
			if (i == 0) {
				particle.setCenter(MathUtils.random(32f,88f),32);
				particle.setRotation(0);
			} else  if (i == 1){
				particle.setCenter(MathUtils.random(32f,88f),128);
				particle.setRotation(180);
				hurt.setCurrentAnimation("flipx");
			} else  if (i == 2){
				particle.setCenter(MathUtils.random(152f,208f),32);
				particle.setRotation(0);
				hurt.setCurrentAnimation("flipx");
			} else {
				particle.setCenter(MathUtils.random(152f,208f), 128);
				particle.setRotation(180);
			}
			particle.setSx(0);
			particle.setSy(0);
			world.addUIParticle(particle);
		}
	}

	/**
	 * Row of 32x32 indicator segments from start toward target, held still for time and returned.
	 * count = ceil(distance/30)+1, so a distance of 60 gives 3 segments.
	 */
	public static Array<AnimatedParticle> scytheSlashIndicator(GBManager world, Vector2 start, Vector2 target,
															   int time) {
		Array<AnimatedParticle> particles = new Array<>();
		int count = (int) Math.ceil(start.dst(target)/30f)+1;
		Vector2 dir = tempDirection.set(target).sub(start).nor();
		for (int i = 0; i < count; i++) {
			AnimationSheet texture = AnimationsLoader.getInstance().getAnimationSheetInstance("scythe_indicator");
			AnimatedParticle particle = ANIMATED_PARTICLE_POOL.obtain();
			particle.setAnimationSheet(texture);
			particle.setSize(32,32);
			// Segment i sits at 16+32i-32 along the direction, giving -16, 16, 48 …, so the first
			// segment lies partly behind start.
			particle.setCenter(tempPosition.set(start).mulAdd(dir, 16 + 32 * i - 32));
			particle.setRotation(dir.angleDeg());
			particle.setTime(time);
			particle.setSx(0);
			particle.setSy(0);
			world.addFancyStuff(particle);
			particles.add(particle);
		}
		return particles;
	}

	/**
	 * Dive indicator at start facing velocity, waiting delay before animating and visible for 60.
	 */
	public static void birdDiveIndicator(GBManager world, Vector2 start, Vector2 velocity, int delay) {
		AnimationSheet sheet = AnimationsLoader.getInstance().getAnimationSheetInstance("phoenix_dive_indicator");
		AnimatedParticle particle = ANIMATED_PARTICLE_POOL.obtain();
		particle.setAnimationSheet(sheet);
		particle.setSize(24,24);
		particle.setCenter(start);
		particle.setRotation(velocity.angleDeg());
		particle.setAnimationDelay(delay);
		// Sets the sheet one time unit before the end of its current animation's first frame.
		particle.getAnimationSheet().setTime(particle.getAnimationSheet().getCurrentAnimation().getFrameDuration()-1);
		particle.setTime(60);
		particle.setSx(0);
		particle.setSy(0);
		world.addFancyStuff(particle);
	}

	/**
	 * Two plasma particles sharing a jittered start, a speed of 0.2–0.7 times a jittered velocity,
	 * one random rotation and a gravity of 0.5% of velocity: the first plays the ring animation on
	 * the foreground layer, the second goes to the foreground plasma layer.
	 */
	public static void plasmaParticles(GBManager world, Vector2 origin, Vector2 velocity) {
		float gx = velocity.x*0.005f;
		float gy = velocity.y*0.005f;
		Vector2 sp = tempPosition.set(origin).add(MathUtils.random(-2f,2f),MathUtils.random(-2f,2f));
		Vector2 orb = tempDirection.set(velocity).add(MathUtils.random(-0.1f,0.1f),
				MathUtils.random(-0.1f,0.1f)).scl(MathUtils.random(0.2f,0.7f));
		float r = MathUtils.random(360f);
		for (int i = 0; i< 2; i++) {
			AnimationSheet plasma = AnimationsLoader.getInstance().getAnimationSheetInstance("dream_plasma");
			AnimatedParticle particle = ANIMATED_PARTICLE_POOL.obtain();
			particle.setAnimationSheet(plasma);
			particle.setSize(32, 32);
			particle.setTime(60);
			particle.setCenter(sp);
			particle.setSx(orb.x);
			particle.setSy(orb.y);
			particle.setGx(gx);
			particle.setGy(gy);
			particle.setFx(0.98f);
			particle.setFy(0.98f);
			particle.setRotation(r);
			particle.setClipping(false);
			if (i == 0) {
				plasma.setCurrentAnimation("ring");
				world.addForegroundParticle(particle);
			} else {
				world.addForegroundPlasmaParticle(particle);
			}
		}
	}

	/**
	 * Smoke of 42x22 placed 20 units out along the grill's surface normal, rotated to the normal,
	 * for 24.
	 */
	public static void spawnGrillSmoke(GBManager world, SurfaceWalker grill) {
		AnimationSheet smokeSheet = AnimationsLoader.getInstance().getAnimationSheetInstance("hellsmoke");
		AnimatedParticle smoke = ANIMATED_PARTICLE_POOL.obtain();
		Vector2 normal = grill.getSurfaceNormal();
		smoke.setAnimationSheet(smokeSheet);
		smoke.setSize(42,22);
		smoke.setTime(24);
		smoke.setCenter(grill.getCenterReuse(tempPosition).mulAdd(normal,20));
		smoke.setRotation(normal.angleDeg());
		world.addFancyStuff(smoke);
	}

	/**
	 * Uses the enemy's radius as the spread distance.
	 */
	public static void spawnHealIndicatorForEnemy(ParticleContainer world, BaseThingy enemy, int amount) {
		spawnHealIndicatorForEnemy(world, enemy,amount,enemy.getRadius());
	}

	/**
	 * Spawns amount sprites cycling indices 169, 170, 171, each placed size units from the enemy's
	 * center at a random angle and drifting at 0.2 along the enemy's up. Lifetimes 14, 15, 16 …
	 * stagger their fading.
	 */
	public static void spawnHealIndicatorForEnemy(ParticleContainer world, BaseThingy enemy, int amount, float size) {
		final Vector2 up = tempDirection.set(0, 1).rotateDeg(enemy.getRotation());
		// Speed is captured before up is scaled, so it stays 0.2 along up; rotation 0 gives (0,
		// 0.2).
		final float sx = up.x * 0.2f;
		final float sy = up.y * 0.2f;
		up.scl(size);
		enemy.getCenterReuse(tempPosition);
		for (int i = 0; i < amount; i++) {
			SimpleParticle particle = SIMPLE_PARTICLE_POOL.obtain();
			particle.initSprite(TextureManager.getInstance()
					.getTextureFromSpriteSheet("objects/sprites-8", i % 3 + 169));
			particle.setSize(8, 8);
			// Rotations accumulate on tempDirection, which keeps length size, so each sprite lands
			// at a new random angle on that circle.
			tempDirection.rotateDeg(MathUtils.random(360f));
			particle.setCenter(tempPosition.x + tempDirection.x, tempPosition.y + tempDirection.y);
			particle.setRotation(enemy.getRotation());
			particle.setTime(14 + i);
			particle.setSx(sx);
			particle.setSy(sy);
			world.addParticle(particle);
		}
	}

	/**
	 * Flash from objects/boss-16 at a random rotation, lasting 3, and returned.
	 */
	public static SimpleParticle smallFlash(ParticleContainer world, Vector2 position) {
		SimpleParticle particle = SIMPLE_PARTICLE_POOL.obtain();
		particle.initSprite(TextureManager.getInstance().getTextureFromSpriteSheet("objects/boss-16", 110));
		particle.setSize(16,16);
		particle.setCenter(position.x,position.y);
		particle.setRotation(MathUtils.random(360f));
		particle.setTime(3);
		world.addParticle(particle);
		return particle;
	}

	/**
	 * Trail sprite at the object's x and y, with the angry animation when the flag is set and a
	 * random rotation, lasting 24.
	 */
	public static AnimatedParticle spawnWarpEyeTrail(ParticleContainer world, BaseThingy particle, boolean wellItsOba) {
		AnimatedParticle eye = ANIMATED_PARTICLE_POOL.obtain();
		eye.setAnimationSheet(AnimationsLoader.getInstance().getAnimationSheetInstance("warpeyetail"));
		if (wellItsOba) eye.getAnimationSheet().setCurrentAnimation("angry");
		eye.setSize(16,16);
		eye.setCenter(particle.getX(),particle.getY());
		eye.setRotation(MathUtils.random(360f));
		eye.setTime(24);
		world.addParticle(eye);
		return eye;
	}

	/**
	 * Fire trail at the bullet's center with ±4 jitter and its rotation within ±10 degrees of the
	 * bullet's, lasting 11.
	 */
	public static AnimatedParticle spawnBigFireTrail(GBManager world, BaseThingy hellBullet) {
		AnimationSheet hellbulletBullet = AnimationsLoader.getInstance().getAnimationSheetInstance("hellbullet_trail");
		AnimatedParticle hellFire = ANIMATED_PARTICLE_POOL.obtain();
		hellFire.setAnimationSheet(hellbulletBullet);
		hellFire.setSize(16,16);
		hellFire.setTime(11);
		hellFire.setRotation(hellBullet.getRotation()+MathUtils.random(-10,10));
		hellFire.setCenter(hellBullet.getCenter().add(MathUtils.random(-4,4),MathUtils.random(-4,4)));
		world.addFancyStuff(hellFire);
		return hellFire;
	}

	/**
	 * Sleep marker 3 units out from the player along the surface normal, rising at 0.5 along it
	 * with ±2 jitter and a tilt within ±22 degrees, for 50.
	 */
	public static AnimatedParticle spawnZZZ(GBManager world, Player player) {
		AnimationSheet zzz = AnimationsLoader.getInstance().getAnimationSheetInstance("zzz");
		AnimatedParticle zzzz = ANIMATED_PARTICLE_POOL.obtain();
		zzzz.setAnimationSheet(zzz);
		zzzz.setSize(16,16);
		zzzz.setTime(50);
		Vector2 normal = player.getSurfaceNormal();
		zzzz.setRotation(normal.angleDeg()+90+MathUtils.random(-22,22));
		zzzz.setCenter(player.getCenter().mulAdd(normal,3));
		zzzz.setSx(normal.x*0.5f);
		zzzz.setSy(normal.y*0.5f);
		zzzz.addPosition(MathUtils.random(-2f,2f),MathUtils.random(-2f,2f));
		boolean left = player.isLastMovedLeft();
		Vector2 per = player.getSurfacePerpendicular();
		// Sideways drift at 0.1 along the surface perpendicular; both components take the factor
		// -1 when the player last moved left and 1 otherwise.
		zzzz.addSpeed(per.x*0.1f*(left? -1 : 1 ),per.y*0.1f*(!left? 1 : -1 ));
		world.addFancyStuff(zzzz);
		return zzzz;
	}

	/**
	 * Muzzle flash at position, unrotated, lasting 2.
	 */
	public static void spawnMuzzleFlash(GBManager world, Vector2 position) {
		AnimationSheet muzzle = AnimationsLoader.getInstance().getAnimationSheetInstance("muzzle_flash");
		AnimatedParticle flash = ANIMATED_PARTICLE_POOL.obtain();
		flash.setAnimationSheet(muzzle);
		flash.setSize(8,8);
		flash.setTime(2);
		flash.setRotation(0);
		flash.setCenter(position);
		world.addFancyStuff(flash);
	}

	/**
	 * Twenty discharge sparks in a full circle, 18 degrees apart; deg is raised before use, so the
	 * first is at 18 and the last at 360. Each moves outward at 2 with friction 0.96 for one
	 * animation length, and they are returned.
	 */
	public static Array<AnimatedParticle> spawnStaticDischarge(GBManager world, Vector2 position) {
		Array<AnimatedParticle> particles = new Array<>();
		float deg = 0;
		for (int i = 0; i < 20; i++) {
			deg += 360f / 20;
			Vector2 dir = tempDirection.set(0, 1).rotateDeg(deg);
			AnimationSheet tooCoolAnimation = AnimationsLoader.getInstance().getAnimationSheetInstance("static_discharge");
			AnimatedParticle particle = ANIMATED_PARTICLE_POOL.obtain();
			particle.setAnimationSheet(tooCoolAnimation);
			particle.setSize(24,24);
			particle.setTime(tooCoolAnimation.getCurrentAnimation().getAnimationDuration());
			particle.setRotation(deg);
			particle.setSx(dir.x*2);
			particle.setSy(dir.y*2);
			particle.setFx(0.96f);
			particle.setFy(0.96f);
			particle.setCenter(position);
			particle.deathPaletteId = 2;
			particles.add(particle);
			world.addFancyStuff(particle);
		}
		return particles;
	}

	/**
	 * Leaves fan across 170 degrees of velocity starting at -85: amount 3 gives -85, 0 and 85,
	 * while amount 1 keeps only -85 and skips the step, avoiding a division by zero. Fruit keeps
	 * the default animation; otherwise v2 plays.
	 */
	public static void spawnLeafParticles(GBManager world, Vector2 center, Vector2 velocity, int amount, boolean asFruit) {
		float deg = -85;
		for (int i = 0; i< amount; i++) {
			Vector2 dir = tempDirection.set(velocity).rotateDeg(deg);
			AnimationSheet animationSheet = AnimationsLoader.getInstance().getAnimationSheetInstance("leaf_particle");
			AnimatedParticle particle = ANIMATED_PARTICLE_POOL.obtain();
			particle.setAnimationSheet(animationSheet);
			if (!asFruit) animationSheet.setCurrentAnimation("v2");
			particle.setSize(8,8);
			// A random whole start time of 0–11 is both advanced in the sheet through act and
			// removed from the lifetime, so the leaf still vanishes at its animation's end.
			float frame = (int) (MathUtils.random() * 12);
			float animationDuration = animationSheet.getCurrentAnimation().getAnimationDuration()-frame;
			particle.setTime(animationDuration);
			animationSheet.act(frame);
			particle.setRotation(deg);
			particle.setSx(dir.x*(MathUtils.random()+1.5f));
			particle.setSy(dir.y*(MathUtils.random()+1.5f));
			particle.setFx(0.92f);
			particle.setFy(0.92f);
			particle.setCenter(center);
			particle.deathPaletteId = 0;
			world.addFancyStuff(particle);
			if (amount > 1) deg += 170f / (amount-1);
		}
	}

	/**
	 * Damage number near playerPosition: clamps toShow to indices 0–41, moves roughly opposite to
	 * playerPosition's direction, pops in scale and turns through tweens, and lives 33 in the
	 * damage-number container.
	 */
	public static void spawnDamageNumber(GBManager world, Vector2 playerPosition, Vector2 forcedMotion,
										 int toShow, float offset) {
		SimpleParticle particle = SIMPLE_PARTICLE_POOL.obtain();
		final int index = MathUtils.clamp(toShow, 0, 41);
		particle.initSprite(TextureManager.getInstance().getTextureFromSpriteSheet("damage_numbers", index));
		final Vector2 position = tempPosition;
		position.set(playerPosition);
		// A position within a taxicab distance of 10 from the origin is replaced by a random point
		// at distance 10, giving every number a clear direction.
		if (Math.abs(position.x) + Math.abs(position.y) < 10) {
			position.setToRandomDirection().scl(10);
		}
		// Speed: position capped to a random length of 6–8, reversed and turned by up to ±80
		// degrees. Position (20,0) with cap 7 gives (-7,0) before the turn.
		Vector2 sp = tempDirection.set(position).limit(MathUtils.random(6f, 8)).scl(-1).rotateDeg(MathUtils.random(-80, 80));
		particle.setSx(sp.x);
		particle.setSy(sp.y);
		particle.setScalex(0.1f);
		particle.setScaley(2f);
		particle.setFx(0.8f);
		particle.setFy(0.8f);
		particle.setGx(forcedMotion.x*0.125f);
		particle.setGy(forcedMotion.y*0.125f);
		sp.nor();
		// After normalizing sp, the number starts offset units from position along it; position is
		// tempPosition, so this moves the scratch vector.
		particle.setCenter(position.mulAdd(sp, offset));
		particle.setTime(33);
		float rotation = sp.angleDeg() + 90;
		// (forcedMotion.y, -forcedMotion.x) is forcedMotion turned 90 degrees clockwise; when sp
		// points away from that side the number is turned 180. For forcedMotion (1,0) and sp (0,1)
		// the dot is -1, so 180 is added.
		if (sp.dot(forcedMotion.y,-forcedMotion.x) < 0) {
			rotation+=180;
		}
		rotation%=360;
		particle.setRotation(rotation);
		particle.setRotationSpeed(0);
		particle.setRotationFriction(0);
		final float movementRotation = forcedMotion.angleDeg();
		// FancyMath adjusts the final angle against the motion angle; the result serves only as
		// the rotation tween's target.
		rotation = FancyMath.angleValueCloserToStart(rotation,movementRotation);
		// Three tweens of duration 20, started through world.startGameplayTween, ease both scales
		// from 0.1 and 2 toward 1 with a bounce and the rotation toward the adjusted angle.
		world.startGameplayTween(Tween.to(particle.getScalex(),0,20).target(1).ease(TweenEquations.easeOutBounce));
		world.startGameplayTween(Tween.to(particle.getScaley(),0,20).target(1).ease(TweenEquations.easeOutBounce));
		world.startGameplayTween(Tween.to(particle.getRotation(),0,20).target(rotation).ease(TweenEquations.easeInQuad));
		world.damageNumberParticles.addParticle(particle);
	}

	/**
	 * Twenty light rays fanned around the direction from position toward the origin. deg is raised
	 * by 60/19 before each use, giving about -26.8 to 33.2 degrees; spin speeds (i-10)*0.1 run
	 * from -1 to 0.9 with friction 0.95.
	 */
	public static void showLightRays(GBManager world, Vector2 position) {
		float deg = -30;
		for (int i = 0; i < 20; i++) {
			deg += 60f / (20-1);
			Vector2 dir = tempDirection.set(position).nor().scl(-1).rotateDeg(deg);
			AnimationSheet tooCoolAnimation = AnimationsLoader.getInstance().getAnimationSheetInstance("lightray");
			AnimatedParticle particle = ANIMATED_PARTICLE_POOL.obtain();
			particle.setAnimationSheet(tooCoolAnimation);
			particle.setSize(5,61);
			particle.setTime(tooCoolAnimation.getCurrentAnimation().getAnimationDuration());
			particle.setRotationSpeed((i-20/2f)*0.1f);
			particle.setRotationFriction(0.95f);
			particle.setSx(dir.x*2);
			particle.setSy(dir.y*2);
			particle.setFx(0.96f);
			particle.setFy(0.96f);
			particle.setCenter(position);
			particle.deathPaletteId = 2;
			world.addFancyStuff(particle);
		}
	}

	/**
	 * Tri particle moving at 2 along direction turned by up to ±random degrees, starting 20 units
	 * back along that path and rotated to it plus 90, for one animation length.
	 */
	public static void spawnTriParticle(GBManager world, Vector2 position, Vector2 direction, float random) {
		Vector2 dir = tempDirection.set(direction).rotateDeg(MathUtils.random(-random,random));
		AnimationSheet tooCoolAnimation = AnimationsLoader.getInstance().getAnimationSheetInstance("tri_particle");
		AnimatedParticle particle = ANIMATED_PARTICLE_POOL.obtain();
		particle.setAnimationSheet(tooCoolAnimation);
		particle.setSize(32,32);
		particle.setCenter(position.x-dir.x*20,position.y-dir.y*20);
		particle.setTime(tooCoolAnimation.getCurrentAnimation().getAnimationDuration());
		particle.setRotation(dir.angleDeg()+90);
		particle.setSx(dir.x*2);
		particle.setSy(dir.y*2);
		particle.deathPaletteId = 2;
		world.addFancyStuff(particle);
	}

	/**
	 * Five sound waves fanned evenly from -33 to 33 degrees around direction (-33, -16.5, 0, 16.5,
	 * 33), moving at 0.6 with friction 0.9 and tracking the phoenix.
	 */
	public static void spawnSoundWaveParticles(ParticleContainer particles, BaseThingy phoenix, Vector2 position,
											   Vector2 direction) {
		Vector2 dir = tempDirection.set(direction);
		dir.rotateDeg(-33);
		for (int i = 0; i < 5; i++) {
			AnimatedParticle particle = ANIMATED_PARTICLE_POOL.obtain();
			particle.setAnimationSheetByName("phoenix_soundwave");
			particle.setCenter(position.x,position.y);
			particle.setTime(particle.getAnimationSheet().getCurrentAnimation().getAnimationDuration());
			dir = tempDirection;
			particle.setRotation(dir.angleDeg()-90);
			particle.setSx(dir.x*0.6f);
			particle.setSy(dir.y*0.6f);
			particle.setFx(0.9f);
			particle.setFy(0.9f);
			particle.deathPaletteId = 2;
			particle.tracking = phoenix;
			particles.addParticle(particle);
			// dir is tempDirection itself, so turning it by 16.5 here carries into the next wave.
			dir.rotateDeg(1.65f*10);
		}
	}

	/**
	 * Traces the table's border with rays: corners come from Table.getX/getY with libGDX Align
	 * values (10 top-left, 18 top-right, 20 bottom-right, 12 bottom-left, 1 center), and the first
	 * corner repeats to close the loop. Each of the four edges gets 10 rays, 40 in total, each
	 * pointing away from the center.
	 */
	public static void spawnCopySuccessParticles(AbstractScreen world, Table tutorial2) {
		Array<Vector2> corners = new Array<>();
		corners.add(new Vector2(tutorial2.getX(10),tutorial2.getY(10)));
		corners.add(new Vector2(tutorial2.getX(18),tutorial2.getY(18)));
		corners.add(new Vector2(tutorial2.getX(20),tutorial2.getY(20)));
		corners.add(new Vector2(tutorial2.getX(12),tutorial2.getY(12)));
		corners.add(new Vector2(tutorial2.getX(10),tutorial2.getY(10)));
		Vector2 center = new Vector2(tutorial2.getX(1) ,tutorial2.getY(1));
		for (int i = 1; i< corners.size; i++) {
			Vector2 from = corners.get(i-1);
			// to is copied because sub() changes its receiver; without the copy the corner list
			// would be altered before the next edge reads it.
			Vector2 to = corners.get(i).cpy();
			int dif = 10;
			// One tenth of the edge, so the rays start at from and stop one step short of to,
			// where the next edge begins.
			Vector2 dir = to.sub(from).scl(1f/(float)dif);
			Vector2 current = from.cpy();
			for (int j = 0; j< dif; j++) {
				spawnTwinfoldRayOnBorder(world, current, center);
				current.add(dir);
			}
		}
	}

	/**
	 * One quick ray at start, rotated to and moving at 1 along the direction from center to start,
	 * friction 0.95, in stage space without clipping.
	 */
	public static void spawnTwinfoldRayOnBorder(AbstractScreen world, Vector2 start, Vector2 center) {
		AnimatedParticle particle = ANIMATED_PARTICLE_POOL.obtain();
		particle.setAnimationSheetByName("twinfold_rays","quick");
		particle.setCenter(start);
		particle.setTimeAsLongAsAnimation();
		Vector2 dir = tempDirection.set(start).sub(center).nor();
		particle.setRotation(dir.angleDeg()-90);
		particle.setClipping(false);
		particle.setSx(dir.x);
		particle.setSy(dir.y);
		particle.setFx(0.95f);
		particle.setFy(0.95f);
		world.addStageSpaceParticle(particle);
	}

	/**
	 * Two confetti bursts on the screen's stage-space container: one from (0,10) aimed up and
	 * right, one from (240,10) aimed up and left.
	 */
	public static void spawnScreenConfetti(AbstractScreen world) {
		spawnConfettiParticles(world.stageSpaceParticles,new Vector2(0,10),new Vector2(0.5f,1));
		spawnConfettiParticles(world.stageSpaceParticles,new Vector2(240,10),new Vector2(-0.5f,1));
	}

	/**
	 * Forty confetti pieces within ±30 degrees of dir at 6–13 times its length, falling with
	 * gravity -0.1 and friction 0.95, each lasting 600–660 with its own spin.
	 */
	public static void spawnConfettiParticles(ParticleContainer particles, Vector2 position, Vector2 dir) {
		for (int i = 0; i < 40; i++) {
			AnimatedParticle particle = ANIMATED_PARTICLE_POOL.obtain();
			particle.setAnimationSheetByName("confetti");
			particle.setCenter(position.x,position.y);
			particle.setTime(10*60 + MathUtils.random()*60);
			particle.setRotation(MathUtils.random()*360);
			particle.setRotationSpeed(MathUtils.random(-3f,3));
			Vector2 vel = tempDirection.set(dir).rotateDeg(MathUtils.random(-30f,30));
			vel.scl(MathUtils.random(6f,13));
			particle.setClipping(false);
			particle.setSx(vel.x);
			particle.setSy(vel.y);
			particle.setGy(-0.1f);
			particle.setFx(0.95f);
			particle.setFy(0.95f);
			particles.addParticle(particle);
		}
	}

	/**
	 * count smog particles in a full circle spaced 360/count degrees, the first at 360/count, each
	 * starting distance units out and moving outward at speed; they are returned.
	 */
	public static Array<AnimatedParticle> spawnSmogDeath(GBManager world, Vector2 position, float distance, int count, float speed) {
		Array<AnimatedParticle> particles = new Array<>();
		float deg = 0;
		for (int i = 0; i < count; i++) {
			deg += 360f / count;
			Vector2 dir = tempDirection.set(0, 1).rotateDeg(deg);
			AnimatedParticle particle = ANIMATED_PARTICLE_POOL.obtain();
			particle.setAnimationSheetByName("smog_particle");
			particle.setTimeAsLongAsAnimation();
			particle.setRotation(deg);
			particle.setSx(dir.x * speed);
			particle.setSy(dir.y * speed);
			particle.setFx(0.96f);
			particle.setFy(0.96f);
			Vector2 sp = tempPosition.set(position).mulAdd(dir, distance);
			particle.setCenter(sp);
			particles.add(particle);
			world.addFancyStuff(particle);
		}
		return particles;
	}

	/**
	 * count chips of sprite 62 thrown off a walker's surface, each 45–85 degrees from the normal
	 * on the side chosen by sign, at speed 1–2.5 times scale in the normal frame spawnSingleDust
	 * uses.
	 */
	public static void spawnBreakParticles(ParticleContainer world, SurfaceWalker wallie, int count, float scale,
										   float sign) {
		for (int i = 0; i < count; i++){
			float jump = MathUtils.random(45,85);
			spawnSingleDust(world,wallie,tempPosition2.set(MathUtils.random(1,2.5f)*scale,0).rotateDeg(jump*sign),62);
		}
	}

	/**
	 * Same ring layout as spawnSmogDeath with the teleport_discharge animation, unclipped and
	 * added through addParticle; the particles are returned.
	 */
	public static Array<AnimatedParticle> spawnTeleportDischarge(ParticleContainer world, Vector2 position, int count,
																 float speed, float distance) {
		Array<AnimatedParticle> particles = new Array<>();
		float deg = 0;
		for (int i = 0; i < count; i++) {
			deg += 360f / count;
			Vector2 dir = tempDirection.set(0, 1).rotateDeg(deg);
			AnimatedParticle particle = ANIMATED_PARTICLE_POOL.obtain();
			particle.setAnimationSheetByName("teleport_discharge");
			particle.setTimeAsLongAsAnimation();
			particle.setRotation(deg);
			particle.setSx(dir.x * speed);
			particle.setSy(dir.y * speed);
			particle.setFx(0.96f);
			particle.setFy(0.96f);
			particle.setClipping(false);
			Vector2 sp = tempPosition.set(position).mulAdd(dir, distance);
			particle.setCenter(sp);
			particles.add(particle);
			world.addParticle(particle);
		}
		return particles;
	}
}

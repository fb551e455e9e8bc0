/*
 * Pooled sprite particle. act applies friction, gravity and speed to the position, advances
 * rotation the same way, and counts down a remaining lifetime. isActive stays true while that
 * lifetime is not negative. render draws the sprite unless it is clipped. free notifies death
 * listeners and hands the particle back to its pool, where reset restores the movement and display
 * defaults.
 */
package com.aa.tonigdx.logic.particle;

import com.aa.gbjam5.GBJamGame;
import com.aa.gbjam5.dal.palette.PaletteShader;
import com.aa.gbjam5.logic.object.BaseThingy;
import com.aa.gbjam5.logic.util.Delegatable;
import com.aa.gbjam5.ui.tween.FloatContainer;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Pool;

/**
 * A generic pixelart particle with velocity, translation friction (fx, fy), gravitation (gx, gy) and rotation
 */
public class SimpleParticle implements Particle, Pool.Poolable {
	protected float x;
	protected float y;

	/**
	 * 1 means no slowdown and smaller positive values brake harder. calcMovement divides by it, so
	 * it must be non-zero.
	 */
	protected float fx = 1; // translation "friction", also fraction of x/y speed
	protected float fy = 1;

	protected float gx;
	protected float gy;

	protected float sx; // x speed
	protected float sy; // y speed

	protected FloatContainer rotation = new FloatContainer();
	protected float rotationSpeed; // rotation per time unit
	protected float rotationFriction = 1;
	protected float rotationGravitation; // rotation pull

	public int deathPaletteId;
	protected float time;
	/**
	 * Without an owner, free notifies listeners but does not return the particle to a pool.
	 */
	protected Pool owner;
    public BaseThingy tracking;

	protected float originx = 0.5f;
	protected float originy = 0.5f;
	protected FloatContainer scalex = new FloatContainer(1);
	protected FloatContainer scaley = new FloatContainer(1);
	protected boolean clipToStage = true;
	protected Sprite sprite = new Sprite();

	public Delegatable<SimpleParticle> deathCallback = new Delegatable<>(this);

	public void initSprite(TextureRegion region) {
		sprite.setRegion(region);
		sprite.setSize(region.getRegionWidth(), region.getRegionHeight());
		// This origin is overwritten in render from originx and originy.
		sprite.setOrigin(region.getRegionWidth() / 2f, region.getRegionHeight() / 2f);
	}

	/**
	 * The sprite region, size, owner and listeners are not touched here. Listeners are cleared in
	 * free.
	 */
	@Override public void reset() {
		x = 0;
		y = 0;

		sx = 0;
		sy = 0;

		fx = 1;
		fy = 1;

		gx = 0;
		gy = 0;

		rotation.value = 0;
		rotationSpeed = 0;
		rotationFriction = 1;
		rotationGravitation = 0;

		time = 0;
		deathPaletteId = 0;
		originx = 0.5f;
		originy = 0.5f;
		scalex.value = 1;
		scaley.value = 1;
		clipToStage = true;
		tracking = null;
	}

	@Override
	public void act(float turn) {
		calcMovement(turn);
		calcRotation(turn);
		calcFadeout(turn);
	}

	private void calcMovement(float turn) {
		// With fx 0.5 and turn 1, the factor is 1/(1+1), so speed halves. With fx 1, the factor is
		// 1.
		sx = sx * 1 / (1 + (1 - fx) / fx * turn);
		sy = sy * 1 / (1 + (1 - fy) / fy * turn);

		// Gravity is added after friction and before the position step, so this turn's move
		// already uses the new speed.
		sx += gx * turn;
		sy += gy * turn;

		x += sx * turn;
		y += sy * turn;
		if (tracking != null) {
			// Adds the tracked object's last-frame movement so the particle rides along with it.
			x += tracking.getXMovementLastFrame();
			y += tracking.getYMovementLastFrame();
			if (!tracking.isAlive()) {
				// calcFadeout runs later in the same act, so with a positive turn, time ends
				// negative and isActive turns false.
				time = 0;
			}
		}
	}

	private void calcRotation(float turn) {
		rotationSpeed = rotationSpeed * 1 / (1 + (1 - rotationFriction) / rotationFriction * turn) + rotationGravitation * turn;
		rotation.value += turn * rotationSpeed;

		// The remainder keeps the sign, so speeds and angles stay strictly between -360 and 360.
		rotationSpeed %= 360;
		rotation.value %= 360;
	}

	private void calcFadeout(float turn) {
		time -= turn;
	}

	private boolean shouldNotBeRenderedDueToClipping() {
		// Uses the lower-left position, not the centre, and hides the particle beyond a distance
		// of 120 from the origin.
		return (x * x + y * y) > 120 * 120;
	}

	@Override public void render(Batch batch) {
		if (clipToStage && shouldNotBeRenderedDueToClipping()) {
			return;
		}

		sprite.setOrigin(sprite.getWidth() * originx, sprite.getHeight() * originy);
		sprite.setRotation(rotation.value);
		sprite.setPosition(x, y);
		sprite.setScale(scalex.value, scaley.value);

		if (PaletteShader.shouldRenderHighContrast()) {
			// High-contrast mode colours the particle from the death palette at deathPaletteId.
			// Otherwise it takes the batch tint.
			sprite.setColor(GBJamGame.colorMaster.deathSchema.getColorZeroIndexed(deathPaletteId));
		} else {
			sprite.setColor(batch.getColor());
		}
		sprite.draw(batch, 1);
	}

	@Override public boolean isActive() {
		// Zero still counts as active, and only negative time ends the particle.
		return time >= 0;
	}

	@Override public void free() {
		// Listeners run before the pool resets the particle. Clearing them keeps a reused particle
		// from notifying old listeners.
		deathCallback.send(this);
		deathCallback.clearListeners();
		if (owner != null) {
			owner.free(this);
		}
	}

	@Override public void setClipping(boolean clipping) {
		this.clipToStage = clipping;
	}

	public void setOwner(Pool p) {
		this.owner = p;
	}

	public void setCenter(BaseThingy centerAt) {
		setCenter(centerAt.getX(), centerAt.getY());
	}

	public void setCenter(Vector2 point) {
		// x and y are the lower-left corner, so the size must be set before centring for the
		// offset to be right.
		x = point.x - sprite.getWidth() / 2;
		y = point.y - sprite.getHeight() / 2;
	}

	public void setCenter(float cx, float cy) {
		x = cx - sprite.getWidth() / 2;
		y = cy - sprite.getHeight() / 2;
	}

	public void setFx(float fx) {
		this.fx = fx;
	}

	public void setFy(float fy) {
		this.fy = fy;
	}

	public void setGx(float gx) {
		this.gx = gx;
	}

	public void setGy(float gy) {
		this.gy = gy;
	}

	public void addSpeed(float sx, float sy) {
		this.sx += sx;
		this.sy += sy;
	}

	public void addPosition(float x, float y) {
		this.x += x;
		this.y += y;
	}

	public void addPosition(Vector2 v, float scalar) {
		this.x += v.x * scalar;
		this.y += v.y * scalar;
	}

	public void setSx(float sx) {
		this.sx = sx;
	}

	public void setSy(float sy) {
		this.sy = sy;
	}

	public void setTime(float time) {
		this.time = time;
	}

	public void setX(float x) {
		this.x = x;
	}

	public void setY(float y) {
		this.y = y;
	}

	public void setRotationSpeed(float rotationSpeed) {
		this.rotationSpeed = rotationSpeed;
	}

	public void setSize(float w, float h) {
		sprite.setSize(w, h);
	}

	public void setRotationFriction(float fs) {
		this.rotationFriction = fs;
	}

	public float getX() {
		return x;
	}

	public float getY() {
		return y;
	}

	public void rotate(float rotationAngle) {
		setRotation(rotation.value + rotationAngle);
	}

	public void setRotation(float rotation) {
		// Replacing NaN keeps the modulo in calcRotation from carrying NaN forward.
		if (Float.isNaN(rotation)) rotation = 0;
		this.rotation.value = rotation;
	}

	public FloatContainer getRotation() {
		return rotation;
	}

	public void setOriginx(float originx) {
		this.originx = originx;
	}

	public void setOriginy(float originy) {
		this.originy = originy;
	}

	public FloatContainer getScalex() {
		return scalex;
	}

	public void setScalex(float scalex) {
		this.scalex.value = scalex;
	}

	public FloatContainer getScaley() {
		return scaley;
	}

	public void setScaley(float scaley) {
		this.scaley.value = scaley;
	}

	public void setVelocity(Vector2 velo) {
		this.sx = velo.x;
		this.sy = velo.y;
	}

	public void setVelocity(Vector2 velo, float scalar) {
		this.sx = velo.x * scalar;
		this.sy = velo.y * scalar;
	}

	public void setSpeedWithAngleOffset(Vector2 baseVector, float angle) {
		final float deg2rad = MathUtils.PI / 180;
		final float angleInRads = angle * deg2rad;
		float cos = (float) Math.cos(angleInRads);
		float sin = (float) Math.sin(angleInRads);

		float targetX = baseVector.x;
		float targetY = baseVector.y;
		// Rotates the base vector counterclockwise by the angle in degrees. For example, (1,0) at
		// 90 gives about (0,1).
		this.sx = targetX * cos - targetY * sin;
		this.sy = targetX * sin + targetY * cos;
	}

	public float getTime() {
		return time;
	}
}

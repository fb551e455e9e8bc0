/*
 * Draws a cursor reticle made of several sprites around one point. Callers set the position,
 * rotation, key and ratio, then renderReticle takes the sprite list stored under that key through
 * addDatas. It places each sprite between its two poses by the ratio and turns it with the whole
 * reticle. Nothing is drawn unless the mouse pointer is needed, high contrast is off and the
 * player flag is set.
 */
package com.aa.gbjam5.logic.object.weapon;

import com.aa.gbjam5.GBJamGame;
import com.aa.gbjam5.dal.palette.PaletteShader;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;

public class MouseReticle
{
	private final Vector2 position = new Vector2();
	private float rotation;
	private String key;
	private float ratio;
	private boolean playerNeedsMouse;

	public MouseReticle()
	{
		datasMap = new ObjectMap<>(8);
	}

	public void setPosition(Vector2 position)
	{
		this.position.set(position);
	}

	/**
	 * drawRatio is the blend factor between each Data's zero pose (0) and one pose (1).
	 */
	public void setState(float rotDeg, String key, float drawRatio)
	{
		this.rotation = rotDeg;
		this.key = key;
		ratio = drawRatio;
	}

	private boolean shouldRender()
	{
		return GBJamGame.isMousePointerNeeded() && !PaletteShader.shouldRenderHighContrast() && playerNeedsMouse;
	}

	public void renderReticle(Batch batch)
	{
		if (!shouldRender())
		{
			return;
		}
		if (key == null)
		{
			return;
		}

		Array<Data> dataList = datasMap.get(key);
		if (dataList == null)
		{
			return;
		}
		for (Data data : dataList)
		{
			Transform t0 = data.zero;
			Transform t1 = data.one;

			// Example: zero x 0, one x 4 and ratio 0.5 give t.x 2. With rotation 90 the offset
			// becomes (0, 2), and a reticle scale of 2 draws the sprite 4 units above position.
			Transform.lerp(t0, t1, t, ratio);

			offset.set(t.x, t.y).rotateDeg(rotation);

			int regionWidth = data.textureRegion.getRegionWidth();
			int regionHeight = data.textureRegion.getRegionHeight();
			float rScale = GBJamGame.gameSave.gameSettings.mouseReticleScale;

			// Subtracting half the region and using it as the origin centers the sprite on its
			// point, so it scales and turns about its middle. Its own angle adds to the reticle's.
			batch.draw(data.textureRegion, position.x + offset.x * rScale - regionWidth/2f, position.y + offset.y * rScale - regionHeight/2f,
				regionWidth/2f, regionHeight/2f, regionWidth, regionHeight, t.scale * rScale, t.scale * rScale, t.rot + rotation);
		}
	}

	public void addDatas(String key, Array<Data> datas)
	{
		datasMap.put(key, datas);
	}

	public float getRotation()
	{
		return rotation;
	}

	public void setPlayerNeedsMouse(boolean playerNeedsMouse)
	{
		this.playerNeedsMouse = playerNeedsMouse;
	}

	private ObjectMap<String, Array<Data>> datasMap;

	public static class Data
	{
		private TextureRegion textureRegion;
		private Transform zero;
		private Transform one;

		public Data(TextureRegion textureRegion, Transform zero, Transform one)
		{
			this.textureRegion = textureRegion;
			this.zero = zero;
			this.one = one;
		}
	}

	public static class Transform
	{
		public float x;
		public float y;
		public float rot;
		public float scale;

		/**
		 * Leaves scale at 0; lerp overwrites every field of this target.
		 */
		public Transform()
		{
		}

		public Transform(float x, float y, float rot)
		{
			this.x = x;
			this.y = y;
			this.rot = rot;
			scale = 1f;
		}

		public static Transform lerp(Transform t0, Transform t1, Transform t, float ratio)
		{
			t.x = MathUtils.lerp(t0.x, t1.x, ratio);
			t.y = MathUtils.lerp(t0.y, t1.y, ratio);
			t.rot = MathUtils.lerp(t0.rot, t1.rot, ratio);

			t.scale = MathUtils.lerp(t0.scale, t1.scale, ratio);

			return t;
		}
	}

	/**
	 * Scratch values shared by every instance and overwritten for each sprite drawn.
	 */
	private static final Transform t = new Transform();
	private static final Vector2 offset = new Vector2();
}

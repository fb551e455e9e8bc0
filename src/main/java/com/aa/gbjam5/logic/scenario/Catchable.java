package com.aa.gbjam5.logic.scenario;

import com.badlogic.gdx.math.Vector2;

/**
 * Something the bird of the bird scenes can grab and carry off.
 */
public interface Catchable
{
	void getCaught();

	void release(Vector2 speed, Vector2 gravity);
}

/*
 * Moves a spinning spiked ball that bounces off walls and dies after its ninth bounce. While the
 * ball is outside a surface, each tick takes that surface's normal. When an ideal reflection
 * normal is set and lies within 60 degrees of the wall's normal, the ideal normal (or its
 * negation) replaces the wall's normal. The ball then reflects, counts the bounce and is pushed
 * back inside.
 */
package com.aa.gbjam5.logic.object.attack;

import com.aa.gbjam5.dal.SoundLibrary;
import com.aa.gbjam5.logic.GBManager;
import com.aa.gbjam5.logic.Particles;
import com.aa.gbjam5.logic.map.MapSurface;
import com.aa.gbjam5.logic.object.BaseThingy;
import com.aa.tonigdx.dal.audio.SoundManager;
import com.badlogic.gdx.math.Vector2;

/**
 * A spiked ball that bounces around the walls. Walls that face roughly along the ideal
 * reflection normal bounce it exactly along that normal, which keeps its path tidy. It bursts
 * after a number of bounces.
 */
public class SmallBouncyBall extends BaseThingy {

    private static final int MAX_BOUNCES = 8;
    private final Vector2 idealReflectionNormal = new Vector2();
    private final Vector2 tempCenter = new Vector2();
    private final Vector2 normal = new Vector2();
    private int bounces;

    public SmallBouncyBall() {
        super(64, 4);
        updateFanta("windmill_spikeball", 24, 8);
        setScale(0.5f);
        setZDepth(24);
        hurtSound = SoundLibrary.ENEMY_HIT;
        dieSound = SoundLibrary.ENEMY_EXPLODE;
        setTeam(2);
        setMaxHealthFull(5f);
        setContactDamage(1f);
        validTarget = false;
        hitboxType = 2;
    }

    public void setIdealReflectionNormal(Vector2 idealReflectionNormal) {
        // The vector is copied and normalized, so the dot products below are cosines. A zero
        // vector stays zero, which turns the snapping off.
        this.idealReflectionNormal.set(idealReflectionNormal).nor();
    }

    @Override
    protected void innerAct(GBManager manager, float deltaTime) {
        super.innerAct(manager, deltaTime);
        // Spin grows with speed: at speed 2 the ball turns 16 degrees per unit of time.
        rotate(getSpeed().len() * 8 * deltaTime);
        MapSurface surface = outsideSurface(manager);
        if (surface != null) {
            normal.set(surface.getSurfaceNormal(getCenterReuse(tempCenter)));
            if (!idealReflectionNormal.isZero()) {
                // With the wall's normal (0,1) and the ideal normal (0.6,0.8), dot is 0.8, so the
                // ideal normal is used. At -0.8 its negation is used. Between -0.5 and 0.5, about
                // 60 to 120 degrees apart, the wall's own normal is kept.
                float dot = normal.dot(idealReflectionNormal);
                if (dot > 0.5f) {
                    normal.set(idealReflectionNormal);
                } else if (dot < -0.5f) {
                    normal.set(idealReflectionNormal).scl(-1);
                }
            }
            // Reflects only while the speed runs against the normal, so a ball still overlapping a
            // wall it is already leaving is not bounced again.
            if (getSpeed().dot(normal) < 0) {
                reflectMe(manager, normal);
                bounces++;
                SoundManager.play(SoundLibrary.BULLET_BOUNCE);
                // Bounces are counted before this check, so the ninth bounce, not the eighth,
                // drops health below zero.
                if (bounces > MAX_BOUNCES) {
                    setHealth(-1);
                }
            }
            // Runs on every tick the ball is outside, bounce or not.
            keepInside(manager);
        }
    }

    @Override
    public void die(GBManager manager) {
        super.die(manager);
        Particles.enemyExplode(manager, this);
    }
}

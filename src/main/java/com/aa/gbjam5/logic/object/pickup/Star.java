/*
 * A power-up that keeps bouncing. Each tick it spins, and when it is found outside a solid wall it
 * is pushed back inside, reflected off the wall's normal and given at least MIN_SPEED.
 * interactWith lets the first living player who touches it take star power, after which its health
 * drops so no later touch counts. The star power length is read through getStarPowerDuration, and
 * the player receives the star itself in enableStarPower.
 */
package com.aa.gbjam5.logic.object.pickup;

import com.aa.gbjam5.dal.SoundLibrary;
import com.aa.gbjam5.logic.GBManager;
import com.aa.gbjam5.logic.map.MapSurface;
import com.aa.gbjam5.logic.object.BaseThingy;
import com.aa.gbjam5.logic.object.Player;
import com.aa.tonigdx.dal.audio.SoundManager;
import com.aa.tonigdx.logic.Entity;
import com.aa.tonigdx.maths.Collision;
import com.badlogic.gdx.math.Vector2;

/**
 * A bouncing power-up. It hops off every wall it reaches, and whoever of the players touches it
 * becomes invincible for a while.
 */
public class Star extends BaseThingy {

    /**
     * 60 times 10, which is 600 ticks.
     */
    private static final float STAR_POWER_DURATION = 60 * 10;
    private static final float MIN_SPEED = 1f;
    /**
     * Degrees turned per unit of delta: at delta 1 that is 6 degrees a tick, or one full turn
     * every 60 ticks.
     */
    private static final float SPIN = 6f;

    private final Vector2 tempCenter = new Vector2();

    public Star() {
        super(1024, 4);
        updateFanta("star", 16, 4);
        setMaxHealthFull(1);
        setTeam(1);
        stunAble = false;
        canShowHealthbar = false;
        validTarget = false;
        setSolidForBullets(false);
        setContactDamage(0);
    }

    @Override
    public void onSpawn(GBManager gbManager) {
        super.onSpawn(gbManager);
        SoundManager.play(SoundLibrary.POWERUP_STAR_SPAWN);
    }

    @Override
    protected void innerAct(GBManager gbManager, float deltaTime) {
        super.innerAct(gbManager, deltaTime);
        rotate(SPIN * deltaTime);
        MapSurface surface = outsideSurface(gbManager);
        // Walls listed in nonSolidWalls do not bounce the star.
        if (surface != null && !gbManager.nonSolidWalls.contains(surface, true)) {
            // Bounce: keep at least MIN_SPEED, so the star never comes to rest.
            surface.pushOutOfSurface(getCenterReuse(tempCenter), getRadius());
            setCenter(tempCenter);
            reflectMe(gbManager, surface.getSurfaceNormal(tempCenter));
            // For example, a speed of 0.4 after reflection is replaced by 1 along the wall normal,
            // pointing away from the wall.
            if (getSpeed().len() < MIN_SPEED) {
                setSpeed(surface.getSurfaceNormal(tempCenter), MIN_SPEED);
            }
            SoundManager.play(SoundLibrary.POWERUP_STAR_JUMP);
        }
    }

    @Override
    public void interactWith(Entity other, Collision collision, GBManager gbManager) {
        // Collected at most once, even if several collisions arrive.
        if (collision != null && other instanceof Player && isAlive()) {
            Player player = (Player) other;
            // A player dead for good cannot collect it; the star stays alive for others.
            if (player.isDeadForGood()) return;
            player.enableStarPower(this);
            SoundManager.play(SoundLibrary.POWERUP_STAR_GET);
            setHealth(-1f);
        }
    }

    @Override
    public boolean isDamageAble() {
        return false;
    }

    public float getStarPowerDuration() {
        return STAR_POWER_DURATION;
    }
}

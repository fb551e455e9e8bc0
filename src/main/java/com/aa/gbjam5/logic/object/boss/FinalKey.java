package com.aa.gbjam5.logic.object.boss;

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
 * The key a beaten boss drops. It bounces off the walls, losing a little speed each time, and
 * counts the ticks since it last bounced or was touched, so the stage can wait for it to settle.
 * Shots knock it about and are counted, but never break it.
 */
public class FinalKey extends BaseThingy {

    private static final float BOUNCE_DAMPING = 0.8f;
    private static final float MIN_BOUNCE_SPEED = 0.3f;
    /**
     * Ticks since the key last bounced off a wall or was touched by the player.
     */
    public float lastTouchedSomething;
    /**
     * Hits taken since it was last reset.
     */
    public int damaged;
    /**
     * Bounces off walls while set; otherwise it just passes.
     */
    public boolean bouncing = true;
    private final Vector2 tempCenter = new Vector2();
    private final Vector2 normal = new Vector2();

    public FinalKey() {
        this("final_key");
    }

    private FinalKey(String sheet) {
        super(8, 4);
        updateFanta(sheet, 16, 4);
        setZDepth(30);
        setTeam(2);
        setMaxHealthFull(9999);
        setFx(0.995f);
        setFy(0.995f);
        stunAble = false;
        validTarget = false;
        canShowHealthbar = false;
        canShowDamageNumbers = false;
        invincibilityFrames = 4;
    }

    /**
     * The key as the saw boss drops it: it falls to the floor and bounces there.
     */
    public static FinalKey createSawbossEye() {
        FinalKey eye = new FinalKey("final_key");
        eye.setFx(0.99f);
        eye.setFy(0.99f);
        return eye;
    }

    @Override
    protected void innerAct(GBManager manager, float deltaTime) {
        super.innerAct(manager, deltaTime);
        lastTouchedSomething += deltaTime;
        if (bouncing) {
            MapSurface surface = outsideSurface(manager);
            if (surface != null) {
                normal.set(surface.getSurfaceNormal(getCenterReuse(tempCenter)));
                Vector2 speed = getSpeed();
                if (speed.dot(normal) < 0) {
                    if (Math.abs(speed.dot(normal)) > MIN_BOUNCE_SPEED) {
                        lastTouchedSomething = 0;
                        SoundManager.play(SoundLibrary.BULLET_BOUNCE);
                    }
                    reflectMe(manager, normal);
                    setSpeed(getSpeed().scl(BOUNCE_DAMPING));
                }
                keepInside(manager);
            }
        }
        rotate(getSpeed().len() * 3 * deltaTime);
    }

    @Override
    public void interactWith(Entity other, Collision collision, GBManager manager) {
        super.interactWith(other, collision, manager);
        if (collision != null && other instanceof Player) {
            lastTouchedSomething = 0;
        }
    }

    @Override
    public void damage(GBManager manager, BaseThingy who, float amount) {
        if (amount > 0 && isDamageAble()) {
            damaged++;
            startFlashing();
            lastTouchedSomething = 0;
            if (who != null) {
                Vector2 push = getCenterReuse(tempCenter).sub(who.getCenter());
                if (!push.isZero()) {
                    addSpeed(push.setLength(0.5f));
                }
            }
            SoundManager.play(SoundLibrary.ENEMY_HIT);
        }
    }
}

/*
 * An invisible, undamageable emitter that sprays plasma particles from a ring around the game-area
 * center toward that center. onSpawn stores the center, and act fires two particles each time the
 * one-unit timer comes due. After die or stop, act spawns nothing more.
 */
package com.aa.gbjam5.logic.object.environment;

import com.aa.gbjam5.GBJamGame;
import com.aa.gbjam5.logic.GBManager;
import com.aa.gbjam5.logic.Particles;
import com.aa.gbjam5.logic.object.BaseThingy;
import com.aa.tonigdx.logic.Timer;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;

public class PlasmaEmitter extends BaseThingy {

    /**
     * Distance from the center at which particles start.
     */
    private final float radius = 106;
    private final Vector2 center;
    private final Vector2 offset;
    private final Vector2 direction;
    private final Timer particleTimer;

    /**
     * Once set, act returns at once and no more particles spawn.
     */
    private boolean stop;

    public PlasmaEmitter() {
        super(0, 0);

        center = new Vector2();
        offset = new Vector2();
        direction = new Vector2();
        particleTimer = new Timer(1,false);

        setMaxHealthFull(99999);
        setSolidForBullets(false);

        validTarget = false;
    }

    @Override
    public void onSpawn(GBManager levelManager) {
        super.onSpawn(levelManager);
        center.set(levelManager.getCenterOfGameArea());
    }

    @Override
    public void act(GBManager levelManager, float deltatime) {
        if (stop){
            return;
        }
        // Under simple backgrounds the timer still advances, but no particles are made.
        if (particleTimer.advanceAndCheckTimer(levelManager.deltatime) && !GBJamGame.gameSave.gameSettings.simpleBackgrounds){
            particleTimer.reduceTimerOnce();
            // Start point is 106 units from centre, rotated by a random whole number of degrees
            // from 0 to 360. The rotation is about center.
            offset.set(radius,0).rotateDeg(MathUtils.random(360));
            // Two particles per firing, the second 72 degrees further round the ring. A roll of
            // 100 gives starts at 100 and 172 degrees.
            for (int i = 0; i < 2; i++) {
                // Each particle is aimed at center, opposite its own offset.
                Particles.plasmaParticles(levelManager, new Vector2(center).add(offset), direction.set(offset).nor().scl(-1));
                offset.rotateDeg(72);
            }
        }
    }

    @Override
    public void die(GBManager levelManager) {
        super.die(levelManager);
        stop = true;
    }

    public void stop() {
        stop = true;
    }

    @Override
    public boolean isDamageAble() {
        return false;
    }

    @Override
    public void render(Batch batch) {
    }

}

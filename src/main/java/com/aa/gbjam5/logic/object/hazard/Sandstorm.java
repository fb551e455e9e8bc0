package com.aa.gbjam5.logic.object.hazard;

import com.aa.gbjam5.dal.SoundLibrary;
import com.aa.gbjam5.logic.GBManager;
import com.aa.gbjam5.logic.object.BaseThingy;
import com.aa.gbjam5.logic.object.Player;
import com.aa.tonigdx.dal.audio.SoundManager;
import com.aa.tonigdx.logic.Timer;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.Vector2;

/**
 * Invisible force field that pushes the player by the storm force while active. Minibosses use it
 * as wind or as an inhale pull. The level hazard variant (wild) picks a new random direction now
 * and then and howls each time it turns.
 */
public class Sandstorm extends BaseThingy {

    private final boolean wild;
    private final Vector2 stormForce = new Vector2();
    private final Vector2 temp = new Vector2();
    private final Timer turnTimer = new Timer(360, true);
    private final float pushFactor = 0.25f;

    public Sandstorm(boolean wild) {
        super(0, 0);
        this.wild = wild;
        setMaxHealthFull(1);
        setContactDamage(0);
        setSolidForBullets(false);
        validTarget = false;
        canShowHealthbar = false;
        canShowDamageNumbers = false;
        importantForDramaticView = false;
        spawnCategory = 2;
    }

    public void setStormForce(Vector2 force) {
        stormForce.set(force);
    }

    @Override
    protected void innerAct(GBManager gbManager, float delta) {
        if (wild && turnTimer.advanceAndCheckTimer(delta)) {
            turnTimer.resetTimer();
            stormForce.set(1.2f, 0).rotateDeg(gbManager.gRand().random(360f));
            SoundManager.play(SoundLibrary.SANDSTORM);
        }
        if (!isActive() || stormForce.isZero()) {
            return;
        }
        Player player = gbManager.findPlayer();
        if (player != null && player.isAlive() && !player.isFixated()) {
            temp.set(stormForce).scl(delta * pushFactor);
            if (player.isOnSurface()) {
                player.moveAlongSurface(temp, temp.len());
            } else {
                player.addPosition(temp);
                player.keepInside(gbManager);
            }
        }
    }

    @Override
    public void damage(GBManager manager, BaseThingy who, float amount) {
        // Wind cannot be shot.
    }

    @Override
    public void render(Batch batch) {
    }
}

/*
 * Runs an underwater enemy on a repeating cycle driven by chargeTimer. For most of the cycle it
 * wobbles sideways around its heading. In the last 40 units it charges and brakes, and when the
 * cycle ends it dashes at the player with dashSpeed. The protected constructor lets other enemies
 * reuse this with their own sheet, size, health, dash speed, cycle length and charge sound, and
 * they can override attack.
 */
package com.aa.gbjam5.logic.object.enemy;

import com.aa.gbjam5.dal.SoundData;
import com.aa.gbjam5.dal.SoundLibrary;
import com.aa.gbjam5.logic.GBManager;
import com.aa.gbjam5.logic.Particles;
import com.aa.gbjam5.logic.map.MapSurface;
import com.aa.gbjam5.logic.object.BaseThingy;
import com.aa.tonigdx.dal.audio.SoundManager;
import com.aa.tonigdx.logic.Entity;
import com.aa.tonigdx.logic.Timer;
import com.badlogic.gdx.math.Vector2;

/**
 * Electric eel. It snakes about under water, then charges up (crackling) and darts at the player.
 */
public class Eel extends BaseThingy {

    protected static final Vector2 temp = new Vector2();
    private final Timer chargeTimer;
    private final float chargeTime = 40;
    private final float dashSpeed;
    private final SoundData chargeSound;
    private boolean charging;

    public Eel() {
        this("eel", 16, 3, 2.5f, 200, SoundLibrary.EEL_CHARGE);
    }

    protected Eel(String sheet, int size, float health, float dashSpeed, float cycle, SoundData chargeSound) {
        super(8, 0);
        updateFanta(sheet, size, size / 4);
        setZDepth(13);
        hurtSound = SoundLibrary.ENEMY_HIT;
        dieSound = SoundLibrary.ENEMY_EXPLODE;
        setTeam(2);
        setContactDamage(1);
        setMaxHealthFull(health);
        gibable = true;
        setWaterResistant(true);
        this.dashSpeed = dashSpeed;
        this.chargeSound = chargeSound;
        chargeTimer = new Timer(cycle, false);
        setFx(0.97f);
        setFy(0.97f);
    }

    @Override
    public void onSpawn(GBManager gbManager) {
        super.onSpawn(gbManager);
        // A random start offset of up to half a cycle puts eels spawned together out of step.
        chargeTimer.advanceTimer(gbManager.gRand().random(0f, chargeTimer.getDuration() / 2));
    }

    @Override
    protected void innerAct(GBManager gbManager, float delta) {
        super.innerAct(gbManager, delta);
        stayInWaterBehaviour(gbManager, delta, 0.1f, 20, 200);
        MapSurface surface = outsideSurface(gbManager);
        if (surface != null) {
            reflectMe(gbManager, surface.getSurfaceNormal(getCenter()));
        }
        Entity player = gbManager.findPlayer();
        // The timer advances in both phases. With the default 200 cycle the eel snakes from 0 to
        // 160, charges from 160 to 200 and then dashes.
        chargeTimer.advanceTimer(delta);
        if (!charging) {
            // Snake about: a slow wobble around the current heading.
            addSpeed(temp.set(getSpeed()).rotate90(1).nor().scl((float) Math.sin(chargeTimer.getTimeProgress() * 0.1f) * 0.03f * delta));
            // Below speed 0.4 a small random kick keeps the eel from stalling, since the wobble
            // alone cannot start it moving.
            if (getSpeed().len() < 0.4f) {
                addSpeed(gbManager.gRand().randomVector().scl(0.05f * delta));
            }
            // Without a player it never starts charging, even after the cycle has run out.
            if (player != null && chargeTimer.getTimeLeft() < chargeTime) {
                charging = true;
                getAnimationSheet().setCurrentAnimation("charge");
                SoundManager.play(chargeSound);
            }
        } else {
            // It brakes by 10% per frame while charging.
            setSpeed(getSpeed().scl(0.9f));
            // checkTimer only reads the state, because the timer already advanced this frame.
            if (chargeTimer.checkTimer()) {
                chargeTimer.resetTimer();
                charging = false;
                getAnimationSheet().setCurrentAnimation("default");
                if (player != null) {
                    // The direction is a unit vector, so the dash speed is exactly dashSpeed,
                    // which is 2.5 by default.
                    attack(gbManager, temp.set(player.getCenter()).sub(getCenter()).nor());
                }
            }
        }
        rotateToDirectionMoving(90);
    }

    protected void attack(GBManager gbManager, Vector2 direction) {
        setSpeed(direction, dashSpeed);
    }

    @Override
    public void die(GBManager gbManager) {
        super.die(gbManager);
        Particles.enemyExplode(gbManager, this);
    }
}

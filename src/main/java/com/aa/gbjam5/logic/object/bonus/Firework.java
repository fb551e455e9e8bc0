package com.aa.gbjam5.logic.object.bonus;

import com.aa.gbjam5.dal.SoundLibrary;
import com.aa.gbjam5.logic.GBManager;
import com.aa.gbjam5.logic.Particles;
import com.aa.gbjam5.logic.object.BaseThingy;
import com.aa.tonigdx.dal.audio.SoundManager;
import com.aa.tonigdx.logic.Timer;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.Vector2;

/**
 * A rocket that flies until its fuse burns down (or it hits a wall), then bursts: an explosion,
 * a spray of sparks and a flash of the screen in its own palette (a slot of the indexed list).
 */
public class Firework extends BaseThingy {

    /** The colour layer the burst flashes; the layers below are the bosses' and the dash's. */
    private static final int FLASH_LAYER = 3;
    private static final float FLASH_TIME = 40;

    private final Timer fuse;
    private final Timer flash = new Timer(FLASH_TIME, false);
    private final int paletteId;
    private boolean exploded;
    private final Vector2 tempCenter = new Vector2();

    public Firework(int fuseTicks, int paletteId) {
        super(0, 0);
        updateFanta("firework", 8, 2);
        this.fuse = new Timer(fuseTicks, false);
        this.paletteId = paletteId;
        setTeam(1);
        setMaxHealthFull(1);
        setContactDamage(0);
        setSolidForBullets(false);
        canShowHealthbar = false;
        stunAble = false;
        validTarget = false;
    }

    @Override
    protected void innerAct(GBManager gbManager, float deltaTime) {
        if (!exploded) {
            super.innerAct(gbManager, deltaTime);
            if (fuse.advanceAndCheckTimer(deltaTime) || outsideSurface(gbManager) != null) {
                burst(gbManager);
            }
        } else if (flash.advanceAndCheckTimer(deltaTime)) {
            gbManager.getColorDynamizer().clearColorLayer(FLASH_LAYER, FLASH_TIME / 2);
            setHealth(-1);
        }
    }

    private void burst(GBManager gbManager) {
        exploded = true;
        getCenterReuse(tempCenter);
        Particles.enemyExplode(gbManager, this);
        Particles.spawnWeaponPickupParticles(gbManager, tempCenter, getSpeed());
        SoundManager.play(SoundLibrary.GRENADE_EXPLODE);
        gbManager.getColorDynamizer().setColorLayer(FLASH_LAYER, paletteId, paletteId, 2);
        setSpeed(0, 0);
    }

    @Override
    public void innerRender(Batch batch) {
        if (!exploded) {
            super.innerRender(batch);
        }
    }

    @Override
    public void cleanup(GBManager gbManager) {
        super.cleanup(gbManager);
        // Removed mid-flash (e.g. by a stage change): the flash must not stay on.
        if (exploded) {
            gbManager.getColorDynamizer().clearColorLayer(FLASH_LAYER, FLASH_TIME / 2);
        }
    }

    @Override
    public boolean isDamageAble() {
        return false;
    }
}

/*
 * Flies an enemy that spins freely until it touches a surface, then stops, clears its gravity and
 * attaches there. Once attached, spikeDelay runs for 45 units before the spikes come out and
 * contact damage goes from 0 to 1. isSpikey exposes that switch.
 */
package com.aa.gbjam5.logic.object.enemy;

import com.aa.gbjam5.dal.SoundLibrary;
import com.aa.gbjam5.logic.GBManager;
import com.aa.gbjam5.logic.Particles;
import com.aa.gbjam5.logic.map.MapSurface;
import com.aa.gbjam5.logic.object.SurfaceWalker;
import com.aa.tonigdx.dal.audio.SoundManager;
import com.aa.tonigdx.logic.Timer;

/**
 * Sea urchin. It drifts with the speed it was spat out with, sticks to the first surface it
 * touches and then extends its spikes, after which it hurts on contact.
 */
public class SeaUrchin extends SurfaceWalker {

    private final Timer spikeDelay = new Timer(45, false);
    private boolean spikey;

    public SeaUrchin() {
        super(8, 0, false);
        updateFanta("urchin", 16, 5);
        setZDepth(14);
        hurtSound = SoundLibrary.ENEMY_HIT;
        dieSound = SoundLibrary.ENEMY_EXPLODE;
        setTeam(2);
        setMaxHealthFull(3);
        // It is harmless on contact until its spikes extend.
        setContactDamage(0);
        setFx(0.99f);
        setFy(0.99f);
    }

    @Override
    protected void innerAct(GBManager gbManager, float delta) {
        super.innerAct(gbManager, delta);
        if (!isOnSurface()) {
            // While loose it spins at 4 degrees per unit of delta; its speed and gravity are set
            // elsewhere.
            rotate(delta * 4);
            MapSurface surface = outsideSurface(gbManager);
            if (surface != null) {
                setSpeed(0, 0);
                setGravityZero();
                attachToSurface(gbManager, surface);
                getAnimationSheet().setCurrentAnimation("stuck");
                SoundManager.play(SoundLibrary.URCHIN_STUCK);
            }
        } else if (!spikey && spikeDelay.advanceAndCheckTimer(delta)) {
            spikey = true;
            setContactDamage(1);
            getAnimationSheet().setCurrentAnimation("spikes");
            SoundManager.play(SoundLibrary.URCHIN_SPIKES);
        }
    }

    public boolean isSpikey() {
        return spikey;
    }

    @Override
    public void die(GBManager gbManager) {
        super.die(gbManager);
        Particles.enemyExplode(gbManager, this);
    }
}

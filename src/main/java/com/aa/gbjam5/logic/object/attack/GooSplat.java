/*
 * Lies on the surface closest to where it spawns, for a lifetime of 300, then dies through health
 * -1. While it is alive, each overlap with a Player calls becomeStuck with this splat. It cannot
 * be damaged.
 */
package com.aa.gbjam5.logic.object.attack;

import com.aa.gbjam5.dal.SoundLibrary;
import com.aa.gbjam5.logic.GBManager;
import com.aa.gbjam5.logic.object.BaseThingy;
import com.aa.gbjam5.logic.object.Player;
import com.aa.tonigdx.dal.audio.SoundManager;
import com.aa.tonigdx.logic.Entity;
import com.aa.tonigdx.logic.Timer;
import com.aa.tonigdx.maths.Collision;

/**
 * A puddle of goo on the nearest surface. A player walking into it gets stuck until they tear
 * free or the puddle dries up.
 */
public class GooSplat extends BaseThingy {

    /**
     * Fixed at 300 with no setter, so every splat lasts the same.
     */
    private final Timer lifetime = new Timer(300, false);

    public GooSplat() {
        super(0, 4);
        updateFanta("goo", 16, 4);
        setZDepth(-2);
        setTeam(2);
        setSolidForBullets(false);
        stunAble = false;
        validTarget = false;
        canShowHealthbar = false;
        canShowDamageNumbers = false;
    }

    @Override
    public void onSpawn(GBManager manager) {
        super.onSpawn(manager);
        // Alignment happens at spawn, so the center set before spawnEntity, as GooWave does,
        // decides which surface it takes.
        alignToClosestSurface(manager);
        SoundManager.play(SoundLibrary.GOO_SPLAT);
    }

    @Override
    protected void innerAct(GBManager manager, float deltaTime) {
        super.innerAct(manager, deltaTime);
        if (lifetime.advanceAndCheckTimer(deltaTime)) {
            setHealth(-1);
        }
    }

    @Override
    public void interactWith(Entity other, Collision collision, GBManager manager) {
        super.interactWith(other, collision, manager);
        // A null collision means no overlap, so nothing sticks; the alive check stops a splat
        // already given health -1 from catching anyone.
        if (collision != null && other instanceof Player && isAlive()) {
            ((Player) other).becomeStuck(this);
        }
    }

    @Override
    public boolean isDamageAble() {
        return false;
    }
}

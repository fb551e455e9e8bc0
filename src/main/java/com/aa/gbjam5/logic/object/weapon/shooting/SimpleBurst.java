package com.aa.gbjam5.logic.object.weapon.shooting;

import com.aa.gbjam5.logic.GBManager;
import com.aa.gbjam5.logic.object.BaseThingy;
import com.aa.gbjam5.logic.object.weapon.module.BurstModule;
import com.aa.tonigdx.logic.Timer;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;

/**
 * Fires bulletCount shots through a Shooting, one whenever the firerate timer runs out. A full
 * magazine is followed by the reload time, then the firerate again; after the last magazine the
 * burst stops shooting (isStillShooting is false). Called on after that, it reloads and starts
 * over, so bursts that are reused must be reset. Only a reset makes the first shot come at once
 * (unless setFirstShotImmediately(false)). Modules change the aim of each shot.
 */
public class SimpleBurst {

    private final Shooting shooting;
    private final Timer firerate;
    private final Timer reloadTimer;
    private final Array<BurstModule> modules = new Array<>(2);
    private final Vector2 location;
    private final Vector2 direction;
    private final Vector2 shotDirection = new Vector2();
    private final Vector2 shotPosition = new Vector2();
    private final Vector2 aimDirection = new Vector2();
    private int bulletCount;
    private int bulletCounter;
    private int magazines = 1;
    private int magazinesFired;
    private boolean reloading;
    private boolean stopped;
    private boolean firstShotImmediately = true;
    private int fixedDimension = -1;

    public SimpleBurst(int bulletCount, float firerate, Shooting shooting) {
        this(bulletCount, firerate, null, null, shooting);
    }

    /**
     * The location and direction are kept by reference and used by shootBurst.
     */
    public SimpleBurst(int bulletCount, float firerate, Vector2 location, Vector2 direction, Shooting shooting) {
        this.bulletCount = bulletCount;
        this.shooting = shooting;
        this.location = location;
        this.direction = direction;
        this.firerate = new Timer(firerate, true);
        this.reloadTimer = new Timer(0, false);
        prepareFirerate();
    }

    private void prepareFirerate() {
        if (firstShotImmediately) {
            firerate.setTimer(firerate.getDuration());
        } else {
            firerate.resetTimer();
        }
    }

    public void addBurstModule(BurstModule module) {
        modules.add(module);
    }

    /**
     * Starts over: full magazines, no reload running, modules reset.
     */
    public void reset(GBManager manager) {
        bulletCounter = 0;
        magazinesFired = 0;
        reloading = false;
        stopped = false;
        reloadTimer.resetTimer();
        prepareFirerate();
        for (BurstModule module : modules) {
            module.reset(manager);
        }
    }

    /**
     * Fires from the location and direction given to the constructor.
     */
    public void shootBurst(GBManager manager, BaseThingy shooter) {
        if (location != null && direction != null) {
            shootBurstFollow(manager, shooter, location, direction);
        }
    }

    /**
     * Call every tick: advances the timers by the manager's deltatime and fires at most one shot.
     */
    public void shootBurstFollow(GBManager manager, BaseThingy shooter, Vector2 position, Vector2 direction) {
        if (stopped) {
            return;
        }
        float delta = manager.deltatime;
        if (reloading) {
            if (!reloadTimer.advanceAndCheckTimer(delta)) {
                return;
            }
            reloading = false;
            bulletCounter = 0;
            if (magazinesFired >= magazines) {
                magazinesFired = 0;
            }
            // The firerate was paused during the reload and now runs on from the last shot, so
            // the next magazine starts one firerate after the reload.
        }
        if (firerate.advanceAndCheckTimer(delta)) {
            firerate.resetTimer();
            fire(manager, shooter, position, direction);
        }
    }

    private void fire(GBManager manager, BaseThingy shooter, Vector2 position, Vector2 direction) {
        shotPosition.set(position);
        shotDirection.set(direction);
        for (BurstModule module : modules) {
            module.modify(manager, shotPosition, shotDirection, false);
        }
        bulletCounter++;
        pullTheTrigger(manager, shooter, shotPosition, shotDirection);
        if (bulletCounter >= bulletCount) {
            magazinesFired++;
            reloading = true;
            reloadTimer.resetTimer();
        }
    }

    protected void pullTheTrigger(GBManager manager, BaseThingy source, Vector2 shootPos, Vector2 shootAngle) {
        shooting.burstFixedDimension = fixedDimension;
        shooting.shoot(manager, this, source, shootPos, shootAngle);
        shooting.burstFixedDimension = -1;
    }

    /**
     * Where the next shot would go, with all modules applied, without firing or changing any
     * module. The returned vector is reused by the next call.
     */
    public Vector2 actualAimDirection(GBManager manager, Vector2 position, Vector2 direction) {
        shotPosition.set(position);
        aimDirection.set(direction);
        for (BurstModule module : modules) {
            module.modify(manager, shotPosition, aimDirection, true);
        }
        return aimDirection;
    }

    public boolean isStillShooting() {
        return !stopped && magazinesFired < magazines;
    }

    /**
     * Ends the burst until the next reset.
     */
    public void stop() {
        stopped = true;
    }

    /**
     * Empties the current magazine so that the next shot waits for the reload time.
     */
    public void forceReload() {
        reloading = true;
        bulletCounter = 0;
        reloadTimer.resetTimer();
    }

    public void setMagazines(int magazines, float reloadTime) {
        this.magazines = magazines;
        reloadTimer.setDuration(reloadTime);
    }

    public void setFirstShotImmediately(boolean firstShotImmediately) {
        this.firstShotImmediately = firstShotImmediately;
        if (bulletCounter == 0 && !reloading) {
            prepareFirerate();
        }
    }

    public void setFixedDimension(int fixedDimension) {
        this.fixedDimension = fixedDimension;
    }

    public Timer getFirerate() {
        return firerate;
    }

    public Timer getReloadTimer() {
        return reloadTimer;
    }

    /**
     * Shots fired from the current magazine.
     */
    public int getBulletCounter() {
        return bulletCounter;
    }

    public int getBulletCount() {
        return bulletCount;
    }

    public void setBulletCount(int bulletCount) {
        this.bulletCount = bulletCount;
    }
}

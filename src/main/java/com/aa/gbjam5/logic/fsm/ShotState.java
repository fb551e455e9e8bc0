/*
 * Fires a fixed number of bullets spaced by a repeating fire-rate timer, then moves to whatever
 * state the subclass returns from finishedShooting. startState resets the shot count and either
 * primes the timer or makes it wait a full interval. Each act advances the timer by the manager's
 * frame delta; when it fires, the timer is reset, the shot is counted and shootBullet runs. Until
 * the last bullet, actState returns null, which keeps StateMachine in this state.
 */
package com.aa.gbjam5.logic.fsm;

import com.aa.gbjam5.logic.GBManager;
import com.aa.tonigdx.logic.Timer;

public abstract class ShotState<Type> extends State<Type> {

    protected int bulletCount;
    private int counter;
    private Timer firerate;

    private boolean immediatelyReady;

    public ShotState(int bulletCount, float firerateDuration) {
        this(bulletCount, firerateDuration, true);
    }

    public ShotState(int bulletCount, float firerateDuration, boolean immediatelyReady) {
        this.bulletCount = bulletCount;
        this.immediatelyReady = immediatelyReady;
        this.firerate = new Timer(firerateDuration, immediatelyReady);
    }


    @Override
    public void startState(GBManager manager, Type owner) {
        // Resetting here lets the same object be re-entered and fire a full volley again.
        counter = 0;

        if (immediatelyReady){
            // With immediatelyReady, the timer is set to its full duration so the first shot is
            // not held back by an interval; otherwise it restarts and waits.
            firerate.setTimer(firerate.getDuration());
        } else {
            firerate.resetTimer();
        }
    }

    @Override
    public State<Type> actState(GBManager manager, Type owner) {
        if (firerate.advanceAndCheckTimer(manager.deltatime)){
            // Resetting after each shot spaces the bullets one full duration apart.
            firerate.resetTimer();
            counter++;

            shootBullet(manager, owner);

            // For example, bulletCount 3 ends on the third shot. A count of 0 or less still fires
            // one bullet, since 1 >= 0.
            if (counter >= bulletCount){
                return finishedShooting(manager, owner);
            }

        }

        return null;
    }

    public abstract State<Type> finishedShooting(GBManager manager, Type owner);
    public abstract void shootBullet(GBManager manager, Type owner);

    public int getBulletCount() {
        return bulletCount;
    }

    public int getBulletCounter() {
        return counter;
    }

    /**
     * Time until the last bullet, which ends the state (SawbladeBoss slows down over it).
     */
    public float getTimeLeft(){
        // For example, duration 0.5, bulletCount 4, counter 1 and 0.2 left on the timer: the next
        // bullet comes in 0.2 and two more follow, so 0.5*2+0.2 = 1.2.
        return firerate.getDuration() * Math.max(0, bulletCount - counter - 1) + firerate.getTimeLeft();
    }

    public Timer getFirerate() {
        return firerate;
    }
}

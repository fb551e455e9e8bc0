package com.aa.gbjam5.logic.object.boss;

import com.aa.gbjam5.dal.SoundLibrary;
import com.aa.gbjam5.logic.GBManager;
import com.aa.gbjam5.logic.message.Event;
import com.aa.gbjam5.logic.object.BaseThingy;
import com.aa.tonigdx.dal.audio.SoundManager;
import com.aa.tonigdx.logic.Timer;
import com.badlogic.gdx.graphics.g2d.Batch;

/**
 * The bridge from the reaper to its successor. It waits a moment after the reaper's death, lets
 * the dropped scythe be possessed, pulls it to the middle, and there brings on the successor,
 * whose health bar then fills up as the next phase. Then it is done.
 */
public class FakeHealth extends BaseThingy {

    private static final int WAITING = 0, POSSESSED = 1, MOVING = 2;
    private final SmokeBoss successor;
    private final ScytheProp prop;
    private final Timer waitTimer = new Timer(90, false);
    private final Timer possessTimer = new Timer(120, false);
    private final Timer moveTimer = new Timer(90, false);
    private int phase = WAITING;

    public FakeHealth(SmokeBoss successor, ScytheProp prop) {
        super(0, 0);
        this.successor = successor;
        this.prop = prop;
        updateFanta("placeholder", 0, 0);
        setZeroSizeHitBox();
        setSolidForBullets(false);
        stunAble = false;
        validTarget = false;
        canShowHealthbar = false;
        canShowDamageNumbers = false;
    }

    @Override
    protected void innerAct(GBManager manager, float deltaTime) {
        super.innerAct(manager, deltaTime);
        switch (phase) {
            case WAITING:
                // The scythe is possessed once it has stuck in the wall, or after a long wait.
                if (waitTimer.advanceAndCheckTimer(deltaTime)
                        && (prop.getSpeed().isZero() || waitTimer.getTimeProgress() > 300)) {
                    prop.posses();
                    phase = POSSESSED;
                }
                break;
            case POSSESSED:
                manager.getScreenShake().maintainScreenShakeLevel(1);
                if (possessTimer.advanceAndCheckTimer(deltaTime)) {
                    prop.moveToCenter();
                    phase = MOVING;
                }
                break;
            case MOVING:
                // The scythe heads for the origin.
                boolean arrived = prop.getCenter().len() < 4;
                if (moveTimer.advanceAndCheckTimer(deltaTime) || arrived) {
                    bringOnSuccessor(manager);
                }
                break;
        }
    }

    private void bringOnSuccessor(GBManager manager) {
        successor.setCenter(manager.getCenterOfGameArea());
        manager.spawnEntity(successor);
        manager.killEntity(prop, true);
        manager.sendEvent(Event.BOSS_NEXT_PHASE, successor);
        SoundManager.play(SoundLibrary.BOSS_EXPLODE);
        manager.getScreenShake().shakeScreen(6);
        setHealth(-1);
    }

    @Override
    public void render(Batch batch) {

    }

    @Override
    public boolean isDamageAble() {
        return false;
    }
}

package com.aa.gbjam5.logic.object.enemy;

import com.aa.gbjam5.dal.SoundLibrary;
import com.aa.gbjam5.logic.GBManager;
import com.aa.gbjam5.logic.Particles;
import com.aa.gbjam5.logic.object.BaseThingy;
import com.aa.gbjam5.logic.object.shield.BubbleShield;
import com.aa.tonigdx.logic.Timer;

/**
 * The decoy a bubbly crab shoots: a bubble with nothing inside. It bounces around for a while,
 * absorbs shots with its bubble shield and pops once the shield is gone or its time is up.
 */
public class EmptyBubble extends BaseThingy {

    private final Timer lifetime = new Timer(600, false);

    public EmptyBubble() {
        super(8, 0);
        updateFanta("empty_bubble", 16, 4);
        hurtSound = SoundLibrary.ENEMY_HIT;
        dieSound = SoundLibrary.BUBBLE_SHIELD_POP;
        setTeam(2);
        setMaxHealthFull(1);
        setContactDamage(0);
        validTarget = false;
        shield = new BubbleShield(this, 60);
        setFx(0.99f);
        setFy(0.99f);
    }

    @Override
    protected void innerAct(GBManager gbManager, float delta) {
        super.innerAct(gbManager, delta);
        if (reflectBehaviour(gbManager)) {
            setSpeed(getSpeed(), 0.8f);
        }
        if (!shield.isArmor() || lifetime.advanceAndCheckTimer(delta)) {
            setHealth(-1);
        }
    }

    @Override
    public void die(GBManager gbManager) {
        super.die(gbManager);
        Particles.enemyExplode(gbManager, this);
    }
}

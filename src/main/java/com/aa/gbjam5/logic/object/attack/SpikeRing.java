/*
 * A spinning spiked hazard with three health that bounces off walls, deals 1 contact damage and
 * blocks bullets, with its spin slowly fading.
 */
package com.aa.gbjam5.logic.object.attack;

import com.aa.gbjam5.dal.SoundLibrary;
import com.aa.gbjam5.logic.GBManager;
import com.aa.gbjam5.logic.Particles;
import com.aa.gbjam5.logic.object.BaseThingy;
import com.aa.tonigdx.logic.Entity;

public class SpikeRing extends BaseThingy implements HeavyDamage, Projectile {

    private final float pushForce = 0.06f;
    private boolean pushable = false;
    private float spinSpeed = 37f;
    private final float spinFriction = 0.05f;
    private final BaseThingy source;

    public SpikeRing(BaseThingy source) {
        super(8, 4);
        this.source = source;
        updateFanta("spikering", 16, 3);

        hurtSound = SoundLibrary.ENEMY_HIT;
        dieSound = SoundLibrary.ENEMY_EXPLODE;
        canShowHealthbar = true;
        canShowDamageNumbers = false;

        setMaxHealthFull(3);
        setFx(0.9f);
        setFy(0.9f);
        setSolidForBullets(true);
        setContactDamage(1f);
    }


    @Override
    protected void innerAct(GBManager manager, float delta) {
        super.innerAct(manager, delta);

        reflectBehaviour(manager);
        // Spin is divided by 1 + 0.05 × delta each tick, so at delta 1 it drops from 37 to about
        // 35.2 and keeps shrinking toward zero without changing sign.
        spinSpeed *= 1f / (spinFriction * delta + 1f);
        rotate(spinSpeed * delta);
    }

    @Override
    public void die(GBManager manager) {
        // Explosion particles are spawned after the base death handling.
        super.die(manager);
        Particles.enemyExplode(manager, this);
    }

    @Override
    public void damage(GBManager manager, BaseThingy source, float amount) {
        super.damage(manager, source, amount);
        if(amount > 0 && pushable) {
            addSpeed(source.getSpeed().scl(pushForce));
        }

    }

    @Override
    public Entity getSource() {
        return source;
    }
}

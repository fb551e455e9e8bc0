/*
 * A four-health enemy projectile on team 2 that deals one contact damage and leaves a trail of
 * dark particles. Each frame, innerAct checks whether it has drifted out of bounds and kills it if
 * so, setting a flag first. die reads that flag: a normal death plays the explosion and fires a
 * razor-leaf burst in a random direction, while an out-of-bounds death does neither. source is
 * assigned by whoever spawns it.
 */
package com.aa.gbjam5.logic.object.boss;

import com.aa.gbjam5.dal.SoundLibrary;
import com.aa.gbjam5.logic.GBManager;
import com.aa.gbjam5.logic.Particles;
import com.aa.gbjam5.logic.object.BaseThingy;
import com.aa.gbjam5.logic.object.attack.HeavyDamage;
import com.aa.gbjam5.logic.object.attack.Projectile;
import com.aa.gbjam5.logic.object.weapon.shooting.RazorLeafShooting;
import com.aa.gbjam5.logic.object.weapon.shooting.SimpleShooting;
import com.aa.tonigdx.logic.Entity;
import com.aa.tonigdx.logic.Timer;
import com.badlogic.gdx.math.Vector2;

public class Cash extends BaseThingy implements HeavyDamage, Projectile {

    public boolean deathByOutOfBounds;
    public boolean checkOutOfBounds = true;
    private SimpleShooting onDeathBullets;
    private Timer tickTimer = new Timer(1, false);
    private final Vector2 tempCenter = new Vector2();

    public Cash() {
        super(72,4);
        updateFanta("cash", 16, 4);
        setZDepth(24);

        hurtSound = SoundLibrary.ENEMY_HIT;
        dieSound = SoundLibrary.ENEMY_EXPLODE;

        stunAble = false;
        validTarget = false;
        canShowDamageNumbers = false;
        canShowHealthbar = false;

        setTeam(2);
        setContactDamage(1);
        setMaxHealthFull(4);

        this.onDeathBullets = new RazorLeafShooting(4.0f, -1.0f, 3, true);
    }

    @Override
    public void innerAct(GBManager man, float deltatime) {
        super.innerAct(man, deltatime);

        // The bounds test runs every frame, but its result is only acted on while checkOutOfBounds
        // is true.
        boolean destruction = outsideBounds(man, -40.0f);
        if (checkOutOfBounds) {
            if (destruction) {
                // Health -1 kills it; deathByOutOfBounds tells die to skip the explosion and the
                // death bullets.
                this.setHealth(-1);
                deathByOutOfBounds = true;
            }
        }

        if(tickTimer.advanceAndCheckTimer(deltatime)) {
            // reduceTimerOnce is used instead of a reset, so the particle trail keeps to one
            // particle per timer period.
            tickTimer.reduceTimerOnce();

            Particles.spawnDarkParticle(man.particlesBelowPlayerBullets, this.getCenterReuse(tempCenter));
        }

    }

    @Override
    public void die(GBManager man) {
        // Out-of-bounds deaths skip super.die as well, so neither the death sound nor the effects
        // play.
        if(!deathByOutOfBounds) {
            super.die(man);
            Particles.enemyExplode(man, this);
            Vector2 dir = man.gRand().randomVector();
            // The burst direction is a fresh random vector, so each cash scatters its leaves
            // differently.
            onDeathBullets.shoot(man, null, this, getCenter(), dir);
        }
    }

    private Entity source;

    @Override
    public Entity getSource() {
        return source;
    }

    public void setSource(Entity source) {
        this.source = source;
    }
}

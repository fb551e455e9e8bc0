/*
 * Implements a small flying enemy that can belong to a mother. setAggressive switches its
 * animation and, once a 30-tick delay after spawn has passed, gives it contact damage. Without a
 * mother, its speed slowly decays toward a free-roam cap. It ignores any stun duration, and when a
 * player touches or stuns it while its mother is a BigFly, the mother starts an attack on that
 * player.
 */
package com.aa.gbjam5.logic.object.enemy;

import com.aa.gbjam5.dal.SoundLibrary;
import com.aa.gbjam5.logic.GBManager;
import com.aa.gbjam5.logic.Particles;
import com.aa.gbjam5.logic.object.BaseThingy;
import com.aa.gbjam5.logic.object.Player;
import com.aa.tonigdx.logic.Timer;
import com.aa.tonigdx.maths.Collision;
import com.badlogic.gdx.math.Vector2;

public class Fly extends BaseThingy {

    public final float maxDomesticSpeed = 1.2f;
    private final float maxFreeRoamSpeed = 1.5f;
    private boolean aggressive;
    private BaseThingy mother;

    /**
     * Advanced on every tick from spawn whether or not the fly is aggressive, so a fly that turns
     * aggressive later deals damage at once.
     */
    private Timer damageSpawnDelay = new Timer(30f, false);

    public Fly() {
        super(8, 0);
        updateFanta("fly", 10, 2);
        setZDepth(11);
        hurtSound = SoundLibrary.ENEMY_HIT;
        dieSound = SoundLibrary.FLY_DEATH;
        setContactDamage(0f);
        setMaxHealthFull(1);
        this.gibable = true;
    }

    @Override
    protected void innerAct(GBManager manager, float deltatime) {
        super.innerAct(manager, deltatime);
        reflectBehaviour(manager);
        damageSpawnDelay.advanceTimer(deltatime);
        if (aggressive) {
            getAnimationSheet().setCurrentAnimation("angry");
            // Deal contact damage only once the spawn delay has passed
            if (damageSpawnDelay.checkTimer()) {
                setContactDamage(1f);
            }
        } else {
            getAnimationSheet().setCurrentAnimation("default");
            setContactDamage(0f);
        }
        // A dead mother is dropped, and the fly becomes free-roaming from the next tick.
        if (mother != null) {
            if (!mother.isAlive()) {
                mother = null;
            }
        } else {
            Vector2 speed = getSpeed();
            float len = speed.len();
            // Speed above 1.5 shrinks by 0.02 times deltatime per tick instead of being clamped.
            // For example, a speed of 2.0 at a delta of 1 becomes 1.98.
            if(len > maxFreeRoamSpeed) {
                setSpeed(speed.limit(len-deltatime * 0.02F));
            }
        }
    }

    public void setMother(BaseThingy mother) {
        this.mother = mother;
    }

    @Override
    public void die(GBManager manager) {
        super.die(manager);
        Particles.enemyExplode(manager, this, 0f, "default", 0f);
    }

    public void setAggressive(boolean aggressive) {
        this.aggressive = aggressive;
    }

    @Override
    public void handleStunning(GBManager manager, BaseThingy other, float timeStunned, BaseThingy dealer) {
        // Whatever time is asked for, the fly is stunned for zero time.
        super.handleStunning(manager, other, 0, dealer);
        // A player stunning this fly makes a BigFly mother attack that player.
        if (other instanceof Player && mother instanceof BigFly) {
            ((BigFly)mother).startAttackOnPlayer(manager, (Player) other);
        }
    }

    @Override
    protected void handleCollisionWithEnemy(BaseThingy t, Collision collision, GBManager manager) {
        super.handleCollisionWithEnemy(t, collision, manager);
        // Contact with the player triggers the same BigFly attack as a stun does.
        if (t instanceof Player && mother instanceof BigFly) {
            ((BigFly)mother).startAttackOnPlayer(manager, (Player) t);
        }
    }
}

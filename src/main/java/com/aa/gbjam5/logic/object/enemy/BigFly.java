/*
 * Runs a mother fly and the Fly children it breeds. Each tick it drifts, prunes dead children,
 * adds a child every 90 ticks while it has fewer than six, and then steers each child either
 * around itself or toward the victim. The victim is the shared state: once set by
 * startAttackOnPlayer or by a player-team hit, new children spawn aggressive and all children
 * chase that player. The victim is cleared when that player dies.
 */
package com.aa.gbjam5.logic.object.enemy;

import com.aa.gbjam5.dal.SoundLibrary;
import com.aa.gbjam5.logic.GBManager;
import com.aa.gbjam5.logic.Particles;
import com.aa.gbjam5.logic.object.BaseThingy;
import com.aa.gbjam5.logic.object.Player;
import com.aa.tonigdx.dal.audio.SoundManager;
import com.aa.tonigdx.logic.Timer;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;

/**
 * Mother fly. It drifts slowly and breeds a swarm of peaceful flies that buzz around it. Once the
 * player stuns or touches one of them, the whole swarm turns aggressive and hunts that player.
 */
public class BigFly extends BaseThingy {

    private static final Vector2 temp = new Vector2();
    private final Array<Fly> children = new Array<>();
    private final Timer breedTimer = new Timer(90, false);
    private final int maxChildren = 6;
    private Player victim;

    public BigFly() {
        super(8, 0);
        updateFanta("bigfly", 24, 6);
        setZDepth(12);
        hurtSound = SoundLibrary.ENEMY_HIT;
        dieSound = SoundLibrary.ENEMY_EXPLODE;
        setTeam(2);
        setContactDamage(1);
        setMaxHealthFull(12);
        spawnCategory = 1;
        setFx(0.98f);
        setFy(0.98f);
    }

    @Override
    protected void innerAct(GBManager manager, float delta) {
        super.innerAct(manager, delta);
        reflectBehaviour(manager);
        // Slow random drift that pulls back towards the middle.
        temp.set(manager.getCenterOfGameArea()).sub(getCenter()).rotateDeg(manager.gRand().random(-90f, 90f));
        addSpeed(temp.setLength(0.02f * delta));
        setSpeed(getSpeed().limit(0.5f));

        // Walks backwards so that removing an index doesn't skip the next child.
        for (int i = children.size - 1; i >= 0; i--) {
            if (!children.get(i).isAlive()) {
                children.removeIndex(i);
            }
        }

        // The timer only advances while there is room for another child, so a full swarm doesn't
        // bank breeding time; the reset restarts the 90-tick wait.
        if (children.size < maxChildren && breedTimer.advanceAndCheckTimer(delta)) {
            breedTimer.resetTimer();
            Fly fly = new Fly();
            fly.setTeam(getTeam());
            fly.setMother(this);
            fly.setCenter(getCenter());
            fly.setSpeed(manager.gRand().randomVector());
            fly.setAggressive(victim != null);
            children.add(fly);
            manager.spawnEntity(fly);
        }

        if (victim != null && !victim.isAlive()) {
            victim = null;
        }

        // Peaceful children buzz around their mother, aggressive ones chase the victim.
        for (Fly fly : children) {
            if (victim != null) {
                temp.set(victim.getCenter()).sub(fly.getCenter());
                fly.addSpeed(temp.setLength(0.08f * delta));
            } else {
                temp.set(getCenter()).sub(fly.getCenter());
                float dist = temp.len();
                // The pull toward the mother grows with distance up to 20 units: a fly 10 away
                // gets 0.04 per tick and any fly beyond 20 gets 0.08, plus random jitter.
                fly.addSpeed(temp.setLength(Math.min(dist, 20f) * 0.004f * delta));
                fly.addSpeed(manager.gRand().randomVector().scl(0.05f * delta));
            }
            // Both chasing and buzzing flies are capped at the fly's maxDomesticSpeed.
            fly.setSpeed(fly.getSpeed().limit(fly.maxDomesticSpeed));
        }
    }

    public void startAttackOnPlayer(GBManager manager, Player player) {
        // The aggro sound plays only on the switch from peaceful, not when one victim replaces
        // another.
        if (victim == null) {
            SoundManager.play(SoundLibrary.FLY_AGGRO);
        }
        victim = player;
        for (Fly fly : children) {
            fly.setAggressive(true);
        }
    }

    @Override
    public void damage(GBManager manager, BaseThingy who, float amount) {
        super.damage(manager, who, amount);
        // Only positive hits from team 1 start the attack, and the target is whatever player the
        // manager finds rather than the attacker itself.
        if (who.getTeam() == 1 && amount > 0) {
            Player player = manager.findPlayer();
            if (player != null) {
                startAttackOnPlayer(manager, player);
            }
        }
    }

    @Override
    public void die(GBManager manager) {
        super.die(manager);
        Particles.enemyExplode(manager, this, "big");
    }
}

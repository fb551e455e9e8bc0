/*
 * A spinning object that leaves a particle trail, removes itself once outside the bounds, and
 * turns its death into a burst of hazards. die fans 20 projectiles out in a full circle, making a
 * difficulty-limited number of them SpikeRings and the rest ThickSmog. It then throws UnkrautTiny
 * sprouts off the nearest surface and applies explosion damage and effects. It cannot be damaged
 * and is not a valid target.
 */
package com.aa.gbjam5.logic.object.attack;

import com.aa.gbjam5.GBJamGame;
import com.aa.gbjam5.dal.SoundLibrary;
import com.aa.gbjam5.dal.data.Difficulty;
import com.aa.gbjam5.logic.GBManager;
import com.aa.gbjam5.logic.Particles;
import com.aa.gbjam5.logic.object.BaseThingy;
import com.aa.gbjam5.logic.object.enemy.Bomb;
import com.aa.gbjam5.logic.object.hazard.UnkrautTiny;
import com.aa.tonigdx.logic.Entity;
import com.aa.tonigdx.logic.Timer;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;

public class PumpKing extends BaseThingy {

    private final Timer trailTimer;
    private final float rotationSpeed;
    private final Vector2 temp;
    /**
     * Sprouts thrown on death; only the third of the three difficulty values is nonzero.
     */
    private float unkrautsToSpawn;
    /**
     * Radius shared by the explosion damage and the explosion effect in die.
     */
    private final float explosionRadius = 24f;
    private final float explosionDamage = 1;

    public PumpKing() {
        super(64, 32);
        temp = new Vector2();
        trailTimer = new Timer(1f, false);

        updateFanta("pumpking", 24, 6);
        hurtSound = SoundLibrary.ENEMY_HIT;
        dieSound = SoundLibrary.BOMB_EXPLODE;

        setZDepth(61);
        setMaxHealthFull(10);

        setValidTarget(false);

        unkrautsToSpawn = GBJamGame.byDifficulty(0, 0, 2);

        // Spin direction is picked at random, 10 either way per unit of deltaTime.
        rotationSpeed = Math.random() > 0.5 ? -10 : 10;
    }

    @Override
    protected void innerAct(GBManager gbManager, float deltaTime) {
        super.innerAct(gbManager, deltaTime);

        rotate(rotationSpeed * deltaTime);

        // The manager's deltatime drives the trail, one particle per period of 1.
        if (trailTimer.advanceAndCheckTimer(gbManager.deltatime)) {
            trailTimer.reduceTimerOnce();
            Particles.spawnSimpleAnimatedParticle(gbManager, getCenter(), "midsize_trail", "default", getRotation());
        }

        if (outsideBounds(gbManager)) {
            setHealth(-1);
        }
    }

    @Override
    public void die(GBManager gbManager) {
        super.die(gbManager);
        Particles.enemyExplode(gbManager, this);

        // Upper limit on spike rings, rising from 2 to 4 with difficulty.
        int rings = GBJamGame.byDifficulty(2, 3, 4);

        Vector2 origin = getCenter();
        Vector2 spawn = new Vector2(origin);
        Vector2 speed = new Vector2(0, 4);
        float limit = 20;

        int ringsSpawned = 0;
        Array<Integer> ringIndices = new Array<>();
        // Candidate slots out of 20: every fourth on Hard or above, every fifth below. Rings still
        // stop at the limit, e.g. with a limit of 2 only slots 0 and 5 normally get them.
        if (GBJamGame.difficultyAtLeast(Difficulty.Hard)) {
            ringIndices.add(0);
            ringIndices.add(4);
            ringIndices.add(8);
            ringIndices.add(12);
            ringIndices.add(16);
        } else {
            ringIndices.add(0);
            ringIndices.add(5);
            ringIndices.add(10);
            ringIndices.add(15);
        }
        // Spawn smog in a full circle, with spike rings at the chosen indices
        for (int ii = 0; ii < limit; ii++) {
            // Each spawn point sits 8 units from the center, twice the speed vector of length 4,
            // starting straight up along +y.
            spawn.set(origin).mulAdd(speed, 2);

            // Slots whose spawn point is out of bounds are skipped and do not count toward rings.
            // A later candidate can then take a ring, e.g. with slot 0 skipped and a limit of 2,
            // slots 5 and 10 get them.
            if (!outsideBounds(gbManager, spawn, 2)) {
                Entity particle;
                if (ringIndices.contains(ii, false) && ringsSpawned < rings) {
                    particle = new SpikeRing(this);
                    ringsSpawned++;
                } else {
                    particle = new ThickSmog(this, 60 * 8);
                }
                particle.setCenter(spawn);
                particle.setSpeed(speed);
                gbManager.spawnEntity(particle);
            }
            // 18 degrees per step closes the circle in 20 steps.
            speed.rotateDeg(360 / 20f);
        }

        // Sprouts are thrown off the nearest surface along its normal.
        Vector2 dir = closestSurface(gbManager).getSurfaceNormal(getCenter());

        for (int ii = 0; ii < unkrautsToSpawn; ii++) {
            Entity unkraut = new UnkrautTiny();
            float speedScl = gbManager.gRand().random(2, 4);
            unkraut.setCenter(getCenter());
            // Launch direction is the normal rotated up to 70 degrees either way, at speed 2 to 4.
            unkraut.setSpeed(temp.set(dir).rotateDeg(gbManager.gRand().random(-70, 70)).scl(speedScl));
            // Gravity of 0.125 opposite the normal pulls each sprout back against it.
            unkraut.setGx(-dir.x * 0.125f);
            unkraut.setGy(-dir.y * 0.125f);
            gbManager.spawnEntity(unkraut);
        }

        // Damage is applied before the visual effect, both using the same radius.
        Bomb.createExplosionDamage(gbManager, this, explosionRadius, explosionDamage);
        Bomb.createExplosionEffect(gbManager, this, explosionRadius);
    }

    @Override
    public boolean isDamageAble() {
        return false;
    }
}

/*
 * Places the eye on a circle around the origin each frame instead of letting speed move it.
 * onSpawn fixes the start radius and angle from where it appeared; innerAct advances the angle,
 * shrinks the radius towards 70, sets the centre, then fires once the attack timer runs out. The
 * static temp vector is reused in order: first for the new position, then for the aim.
 */
package com.aa.gbjam5.logic.object.enemy;

import com.aa.gbjam5.dal.SoundLibrary;
import com.aa.gbjam5.logic.GBManager;
import com.aa.gbjam5.logic.Particles;
import com.aa.gbjam5.logic.object.BaseThingy;
import com.aa.gbjam5.logic.object.attack.Bullet;
import com.aa.tonigdx.dal.audio.SoundManager;
import com.aa.tonigdx.logic.Entity;
import com.aa.tonigdx.logic.Timer;
import com.badlogic.gdx.math.Vector2;

/**
 * Floating warp eye. It circles the centre of the world (clockwise or not) at the distance it
 * appeared at and, now and then, stares at the player and fires. The dual eye fires a second shot
 * straight back the other way.
 */
public class WarpEye extends BaseThingy {

    private static final Vector2 temp = new Vector2();
    private final boolean clockwise;
    private final boolean dual;
    private final Timer attackTimer = new Timer(150, false);
    private final float angularSpeed = 0.4f;
    private float orbitRadius;
    private float angle;

    public WarpEye(boolean clockwise, boolean dual) {
        super(8, 0);
        this.clockwise = clockwise;
        this.dual = dual;
        updateFanta(dual ? "warp_eye_dual" : "warp_eye", 16, 4);
        setZDepth(13);
        hurtSound = SoundLibrary.ENEMY_HIT;
        dieSound = SoundLibrary.ENEMY_EXPLODE;
        setTeam(2);
        setContactDamage(1);
        setMaxHealthFull(dual ? 5 : 3);
        gibable = true;
    }

    @Override
    public void onSpawn(GBManager gbManager) {
        super.onSpawn(gbManager);
        Vector2 center = getCenter();
        // The radius is never below 30, so an eye spawned at the origin still gets a real circle,
        // and a random start angle instead of the fixed one angleDeg would give.
        orbitRadius = Math.max(30, center.len());
        angle = center.isZero() ? gbManager.gRand().random(360f) : center.angleDeg();
        // A random head start of 0 to 90 on the timer makes eyes spawned together fire at
        // different times.
        attackTimer.advanceTimer(gbManager.gRand().random(0f, 90f));
    }

    @Override
    protected void innerAct(GBManager gbManager, float delta) {
        super.innerAct(gbManager, delta);
        // The angle is in degrees; at 0.4 per unit of delta a full circle takes 900 units.
        angle += (clockwise ? -1 : 1) * angularSpeed * delta;
        // Drifts in from outside the arena until it reaches a comfortable orbit.
        if (orbitRadius > 70) {
            // The radius shrinks by 0.5 per unit of delta and stops at or just below 70, so a
            // spawn radius of 100 settles after about 60 units; a radius already at 70 or less is
            // kept.
            orbitRadius -= 0.5f * delta;
        }
        // Because the centre is derived from radius and angle every frame, any movement from
        // super.innerAct is overwritten here.
        setCenter(temp.set(orbitRadius, 0).rotateDeg(angle));

        Entity player = gbManager.findPlayer();
        // The timer only advances while a player is found, so it pauses otherwise.
        if (player != null && attackTimer.advanceAndCheckTimer(delta)) {
            attackTimer.resetTimer();
            Vector2 aim = temp.set(player.getCenter()).sub(getCenter()).nor();
            fire(gbManager, aim);
            if (dual) {
                // The second shot goes exactly opposite to the first, away from the player.
                fire(gbManager, aim.scl(-1));
            }
            SoundManager.play(SoundLibrary.WARPEYE_ATTACK);
        }
    }

    private void fire(GBManager gbManager, Vector2 direction) {
        Bullet bullet = Bullet.createBullet(Bullet.BulletType.ENEMY_SMALL, this);
        bullet.setCenter(getCenter());
        bullet.setSpeed(direction, 1.6f);
        gbManager.spawnEntity(bullet);
    }

    @Override
    public void die(GBManager gbManager) {
        super.die(gbManager);
        Particles.enemyExplode(gbManager, this);
    }
}

/*
 * Lets a bomb drift under friction and turn at a set rate, staying inside the arena, until its
 * fuse runs out. Running out sets health to -1, and die then fires the shooting pattern from the
 * bomb's center. The aim is up, (0, 1), turned by the rotation at that moment, so setFixedRotation
 * decides which way the cross points.
 */
package com.aa.gbjam5.logic.object.attack;

import com.aa.gbjam5.logic.GBManager;
import com.aa.gbjam5.logic.Particles;
import com.aa.gbjam5.logic.object.BaseThingy;
import com.aa.gbjam5.logic.object.weapon.shooting.SimpleShooting;
import com.aa.tonigdx.logic.Entity;
import com.aa.tonigdx.logic.Timer;
import com.badlogic.gdx.math.Vector2;

/**
 * A bomb that glides to a halt and, when its duration runs out, bursts into four bullets shot
 * crosswise along its current rotation. A fixed rotation lets it turn steadily while it waits.
 */
public class CrossBomb extends BaseThingy implements Projectile {

    private final BaseThingy shooter;
    /**
     * Lasts 60 unless setDuration changes it before the fuse runs out.
     */
    private final Timer fuse = new Timer(60, false);
    private final SimpleShooting cross = new SimpleShooting(0, 1.5f, Bullet.BulletType.ENEMY_SMALL, 4, true);
    private float rotationSpeed;
    private final Vector2 tempCenter = new Vector2();
    private final Vector2 tempDir = new Vector2();

    public CrossBomb(BaseThingy shooter) {
        super(0, 4);
        this.shooter = shooter;
        updateFanta("bomb1", 16, 4);
        setZDepth(22);
        // A null shooter is allowed: the bomb is put on team 2 and keeps its default dimension,
        // and getSource then returns null.
        if (shooter != null) {
            setTeam(shooter.getTeam());
            setDimensionOfBeing(shooter.getDimensionOfBeing());
        } else {
            setTeam(2);
        }
        // If this factor is applied once per tick, 0.96^17 ≈ 0.5 halves the throw speed in about
        // 17 ticks.
        setFx(0.96f);
        setFy(0.96f);
        setContactDamage(1);
        setSolidForBullets(false);
        stunAble = false;
        validTarget = false;
        canShowHealthbar = false;
        canShowDamageNumbers = false;
    }

    /**
     * Starts at startDeg and turns by speed degrees per tick.
     */
    public void setFixedRotation(float startDeg, float speed) {
        setRotation(startDeg);
        rotationSpeed = speed;
    }

    public void setDuration(float duration) {
        fuse.setDuration(duration);
    }

    @Override
    protected void innerAct(GBManager manager, float deltaTime) {
        super.innerAct(manager, deltaTime);
        // rotationSpeed is 0 unless setFixedRotation was called, so by default the rotation holds
        // still.
        rotate(rotationSpeed * deltaTime);
        keepInside(manager);
        // Dying through health -1 is what triggers the burst in die.
        if (fuse.advanceAndCheckTimer(deltaTime)) {
            setHealth(-1);
        }
    }

    @Override
    public void die(GBManager manager) {
        super.die(manager);
        // rotateDeg turns counter-clockwise: at rotation 90 the up vector (0, 1) becomes (-1, 0).
        tempDir.set(0, 1).rotateDeg(getRotation());
        // Shoots from the center at the moment of death, so the pattern follows wherever the bomb
        // drifted and turned.
        cross.shoot(manager, null, this, getCenterReuse(tempCenter), tempDir);
        Particles.enemyExplode(manager, this);
    }

    @Override
    public boolean isDamageAble() {
        return false;
    }

    @Override
    public Entity getSource() {
        return shooter;
    }
}

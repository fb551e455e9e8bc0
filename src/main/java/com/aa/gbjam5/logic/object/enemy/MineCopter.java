/*
 * Flies an enemy towards a hover point 50 units from the player, with a capped pull and a speed
 * cap. dropTimer, which runs only while inside the bounds, fires a mine aimed at the player. The
 * mine comes from Toucan.shootMine and is given gravity along its drop direction.
 */
package com.aa.gbjam5.logic.object.enemy;

import com.aa.gbjam5.dal.SoundLibrary;
import com.aa.gbjam5.logic.GBManager;
import com.aa.gbjam5.logic.Particles;
import com.aa.gbjam5.logic.object.BaseThingy;
import com.aa.tonigdx.logic.Entity;
import com.aa.tonigdx.logic.Timer;
import com.badlogic.gdx.math.Vector2;

/**
 * Small helicopter drone. It hovers above the player, keeping its distance, and drops a mine on
 * them every few seconds.
 */
public class MineCopter extends BaseThingy {

    private static final Vector2 temp = new Vector2();
    private final Timer dropTimer = new Timer(140, false);
    private final float hoverDistance = 50;

    public MineCopter() {
        super(8, 0);
        updateFanta("mine_copter", 16, 4);
        setZDepth(12);
        hurtSound = SoundLibrary.ENEMY_HIT;
        dieSound = SoundLibrary.ENEMY_EXPLODE;
        setTeam(2);
        setContactDamage(1);
        setMaxHealthFull(3);
        gibable = true;
        setFx(0.96f);
        setFy(0.96f);
    }

    @Override
    public void onSpawn(GBManager gbManager) {
        super.onSpawn(gbManager);
        dropTimer.advanceTimer(gbManager.gRand().random(0f, 80f));
    }

    @Override
    protected void innerAct(GBManager gbManager, float delta) {
        super.innerAct(gbManager, delta);
        reflectBehaviour(gbManager);
        Entity player = gbManager.findPlayer();
        if (player == null) {
            return;
        }
        // Hover point: above the player, seen from the arena centre.
        Vector2 up = temp.set(player.getCenter()).sub(gbManager.getCenterOfGameArea());
        // A zero offset has no direction to normalize, so it falls back to (0, 1).
        if (up.isZero()) {
            up.set(0, 1);
        }
        // The goal lies 50 units from the player on the side facing the arena centre. With the
        // centre at (0, 0) and the player at (0, -80), the goal is (0, -30).
        Vector2 goal = up.nor().scl(-hoverDistance).add(player.getCenter());
        // goal is temp, so sub changes it in place. The pull is at most 0.1 per unit of delta, and
        // the next line caps the speed at 1.2.
        addSpeed(goal.sub(getCenter()).limit(10).scl(0.01f * delta));
        setSpeed(getSpeed().limit(1.2f));
        setFlipX(getSpeed().x < 0);

        // The drop timer pauses while the copter is outside the bounds.
        if (!outsideBounds(gbManager) && dropTimer.advanceAndCheckTimer(delta)) {
            dropTimer.resetTimer();
            Vector2 drop = temp.set(player.getCenter()).sub(getCenter()).setLength(1f);
            BaseThingy mine = Toucan.shootMine(gbManager, this, getCenter(), drop);
            // Gravity of 0.02 along the drop direction makes the mine speed up towards where the
            // player was.
            mine.setGx(drop.x * 0.02f);
            mine.setGy(drop.y * 0.02f);
        }
    }

    @Override
    public void die(GBManager gbManager) {
        super.die(gbManager);
        Particles.enemyExplode(gbManager, this);
    }
}

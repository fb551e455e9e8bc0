/*
 * Replaces the demon eye's attack with a three-bullet fan around the line to the player.
 */
package com.aa.gbjam5.logic.object.enemy;

import com.aa.gbjam5.dal.SoundLibrary;
import com.aa.gbjam5.logic.GBManager;
import com.aa.gbjam5.logic.object.attack.Bullet;
import com.aa.tonigdx.dal.audio.SoundManager;
import com.aa.tonigdx.logic.Entity;
import com.badlogic.gdx.math.Vector2;

/**
 * Tougher demon eye that, instead of dashing, fires a fan of three bullets at the player.
 */
public class TripleDemonEye extends DemonEye {

    private final Vector2 aim = new Vector2();

    public TripleDemonEye() {
        super("demon_eye_triple", 4);
    }

    @Override
    protected void attack(GBManager gbManager, Entity player) {
        // The aim is a unit vector turned 20 degrees clockwise, then 20 counterclockwise after
        // each shot, so bullets leave at -20, 0 and +20 degrees; set() discards the +40 left over
        // from the previous volley.
        aim.set(player.getCenter()).sub(getCenter()).nor().rotateDeg(-20);
        for (int i = 0; i < 3; i++) {
            Bullet bullet = Bullet.createBullet(Bullet.BulletType.ENEMY_SMALL, this);
            bullet.setCenter(getCenter());
            bullet.setSpeed(aim, 1.5f);
            gbManager.spawnEntity(bullet);
            aim.rotateDeg(20);
        }
        SoundManager.play(SoundLibrary.DEMON_ATTACK);
    }
}

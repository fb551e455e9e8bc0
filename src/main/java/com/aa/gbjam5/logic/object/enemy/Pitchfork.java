/*
 * Moves an enemy that enters at speed 1.5 towards the arena centre and then repeats a 150-unit
 * cycle driven by cycleTimer. When less than windUp remains, it teleports once to a point 45 units
 * from the player and plays its attack animation. When the cycle elapses it throws a pitchfork
 * bullet at the player. windingUp makes sure each cycle teleports only once.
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
 * Little devil with a pitchfork. It drifts in from outside the arena, then keeps teleporting to a
 * spot near the player, winds up and hurls its pitchfork at them.
 */
public class Pitchfork extends BaseThingy {

    private static final Vector2 temp = new Vector2();
    private final Timer cycleTimer = new Timer(150, false);
    private final float windUp = 35;
    private boolean windingUp;

    public Pitchfork() {
        super(8, 0);
        updateFanta("pitchfork", 16, 4);
        setZDepth(12);
        hurtSound = SoundLibrary.ENEMY_HIT;
        dieSound = SoundLibrary.ENEMY_EXPLODE;
        setTeam(2);
        setContactDamage(1);
        setMaxHealthFull(4);
        gibable = true;
        setFx(0.95f);
        setFy(0.95f);
    }

    @Override
    public void onSpawn(GBManager gbManager) {
        super.onSpawn(gbManager);
        setSpeed(temp.set(gbManager.getCenterOfGameArea()).sub(getCenter()).setLength(1.5f));
        // A random 0 to 60 head start on the cycle staggers devils spawned together.
        cycleTimer.advanceTimer(gbManager.gRand().random(0f, 60f));
    }

    @Override
    protected void innerAct(GBManager gbManager, float delta) {
        super.innerAct(gbManager, delta);
        Entity player = gbManager.findPlayer();
        // With no player the cycle is frozen, because the timer advances only after this check.
        if (player == null) {
            return;
        }
        setFlipX(player.getX() < getX());
        cycleTimer.advanceTimer(delta);
        // With the default values the teleport happens 115 units into the cycle, and the throw 35
        // units later.
        if (!windingUp && cycleTimer.getTimeLeft() < windUp) {
            windingUp = true;
            teleportNear(gbManager, player);
            getAnimationSheet().setCurrentAnimation("attack");
            SoundManager.play(SoundLibrary.PITCHFORK_PRE_ATTACK);
        }
        // checkTimer only reads the state, because the timer already advanced this frame.
        if (cycleTimer.checkTimer()) {
            cycleTimer.resetTimer();
            windingUp = false;
            Bullet fork = Bullet.createBullet(Bullet.BulletType.ENEMY_PITCHFORK, this);
            fork.setCenter(getCenter());
            // temp is normalized, so the fork flies at 2.5 and its rotation on the next line
            // matches its heading.
            fork.setSpeed(temp.set(player.getCenter()).sub(getCenter()).nor(), 2.5f);
            fork.setRotation(temp.angleDeg());
            gbManager.spawnEntity(fork);
            getAnimationSheet().setCurrentAnimation("default");
            SoundManager.play(SoundLibrary.PITCHFORK_THROW);
        }
    }

    private void teleportNear(GBManager gbManager, Entity player) {
        Particles.enemyExplode(gbManager, this, 0f, "default", 0f);
        // The new spot is 45 units from the player at a random angle. keepInside then pulls it
        // back if that lands outside the arena, and the devil stops there.
        temp.set(0, 45).rotateDeg(gbManager.gRand().random(360f)).add(player.getCenter());
        setCenter(temp);
        keepInside(gbManager);
        setSpeed(0, 0);
        SoundManager.play(SoundLibrary.PITCHFORK_TELEPORT);
    }

    @Override
    public void die(GBManager gbManager) {
        super.die(gbManager);
        Particles.enemyExplode(gbManager, this);
    }
}

package com.aa.gbjam5.logic.object.enemy;

import com.aa.gbjam5.dal.SoundLibrary;
import com.aa.gbjam5.logic.GBManager;
import com.aa.gbjam5.logic.Particles;
import com.aa.gbjam5.logic.WorldBounds;
import com.aa.gbjam5.logic.object.BaseThingy;
import com.aa.gbjam5.logic.object.attack.Bullet;
import com.aa.tonigdx.dal.audio.SoundManager;
import com.aa.tonigdx.logic.Entity;
import com.aa.tonigdx.logic.Timer;
import com.badlogic.gdx.math.Vector2;

/**
 * Small toucan. It flies straight across the arena, wrapping around at the borders, and now and
 * then drops a mine towards the player.
 */
public class Toucan extends BaseThingy {

    private static final Vector2 tempCenter = new Vector2();
    private static final Vector2 tempAim = new Vector2();
    private final Timer shootTimer = new Timer(150, false);
    private final float flySpeed = 0.8f;

    public Toucan() {
        super(8, 0);
        updateFanta("toucan", 16, 4);
        hurtSound = SoundLibrary.ENEMY_HIT;
        dieSound = SoundLibrary.ENEMY_EXPLODE;
        setTeam(2);
        setContactDamage(1);
        setMaxHealthFull(4);
        gibable = true;
    }

    @Override
    public void onSpawn(GBManager gbManager) {
        super.onSpawn(gbManager);
        // Flies horizontally, towards the centre of the arena.
        float dir = getCenterReuse(tempCenter).x > gbManager.getCenterOfGameArea().x ? -1 : 1;
        setSpeed(dir * flySpeed, 0);
        setFlipX(dir < 0);
        shootTimer.advanceTimer(gbManager.gRand().random(0f, 90f));
    }

    @Override
    protected void innerAct(GBManager gbManager, float delta) {
        super.innerAct(gbManager, delta);
        wrapThingy(gbManager.getWorldBounds(), this, getCenterReuse(tempCenter), 8);

        float timeLeft = shootTimer.getTimeLeft();
        getAnimationSheet().setCurrentAnimation(timeLeft < 20 ? "charge" : "default");
        if (shootTimer.advanceAndCheckTimer(delta)) {
            shootTimer.resetTimer();
            Entity player = gbManager.findPlayer();
            if (player != null && !outsideBounds(gbManager)) {
                tempAim.set(player.getCenter()).sub(getCenter()).setLength(1.5f);
                shootMine(gbManager, this, getCenter(), tempAim);
            }
        }
    }

    /**
     * Spawns an enemy mine from the shooter at pos with the given speed and returns it. The caller
     * may still change it (for example give it gravity).
     */
    public static Bullet shootMine(GBManager gbManager, BaseThingy shooter, Vector2 pos, Vector2 speed) {
        Bullet mine = Bullet.createBullet(Bullet.BulletType.ENEMY_MINE, shooter);
        mine.setCenter(pos);
        mine.setSpeed(speed);
        gbManager.spawnEntity(mine);
        SoundManager.play(SoundLibrary.SHOOT_MINE);
        return mine;
    }

    /**
     * Moves a thingy that left the world bounds by more than margin to the opposite border.
     * center must hold the thingy's current centre; it is changed in place.
     */
    public static void wrapThingy(WorldBounds bounds, BaseThingy thingy, Vector2 center, float margin) {
        boolean wrapped = false;
        float left = bounds.getLeftBorder() - margin;
        float right = bounds.getRightBorder() + margin;
        float bottom = bounds.getBottomBorder() - margin;
        float top = bounds.getTopBorder() + margin;
        if (center.x < left) {
            center.x = right;
            wrapped = true;
        } else if (center.x > right) {
            center.x = left;
            wrapped = true;
        }
        if (center.y < bottom) {
            center.y = top;
            wrapped = true;
        } else if (center.y > top) {
            center.y = bottom;
            wrapped = true;
        }
        if (wrapped) {
            thingy.setCenter(center);
        }
    }

    @Override
    public void die(GBManager gbManager) {
        super.die(gbManager);
        Particles.enemyExplode(gbManager, this);
    }
}

/*
 * Steers a bird each tick toward a target: its place in the Encircle mommy's formation when it has
 * one, otherwise the player's center. With neither, it only drifts under its friction. The mommy
 * is registered through acceptAsChild when set, and is told mournForChild when she dies or when
 * the bird dies. The bird also chirps at random intervals and, unless ignoreWalls is set, reflects
 * off the arena walls.
 */
package com.aa.gbjam5.logic.object.enemy;

import com.aa.gbjam5.dal.SoundLibrary;
import com.aa.gbjam5.logic.GBManager;
import com.aa.gbjam5.logic.Particles;
import com.aa.gbjam5.logic.map.MapSurface;
import com.aa.gbjam5.logic.object.BaseThingy;
import com.aa.gbjam5.logic.object.boss.Encircle;
import com.aa.tonigdx.dal.audio.SoundManager;
import com.aa.tonigdx.logic.Entity;
import com.aa.tonigdx.logic.Timer;
import com.badlogic.gdx.math.Vector2;

/**
 * Small bird. With a mommy it flies to its place in her flock; without one it swoops at the player.
 * It bounces off walls unless ignoreWalls is set (then it can leave the arena with its mommy).
 */
public class Bird extends BaseThingy {

    private static final Vector2 temp = new Vector2();
    private Encircle mommy;
    public boolean ignoreWalls;
    private final Timer chirpTimer = new Timer(180, false);
    private final float maxSpeed = 1.6f;

    public Bird() {
        super(8, 0);
        updateFanta("bird", 16, 5);
        setZDepth(12);
        hurtSound = SoundLibrary.ENEMY_HIT;
        dieSound = SoundLibrary.ENEMY_EXPLODE;
        setTeam(2);
        setContactDamage(1);
        setMaxHealthFull(2);
        gibable = true;
        setFx(0.97f);
        setFy(0.97f);
    }

    @Override
    public void onSpawn(GBManager gbManager) {
        super.onSpawn(gbManager);
        // A random head start of 0 to 120 ticks keeps birds spawned together from chirping in
        // unison.
        chirpTimer.advanceTimer(gbManager.gRand().random(0f, 120f));
    }

    public void setMommy(Encircle mommy) {
        this.mommy = mommy;
        if (mommy != null) {
            mommy.acceptAsChild(this);
        }
    }

    @Override
    protected void innerAct(GBManager gbManager, float delta) {
        super.innerAct(gbManager, delta);
        // Checked before steering, so once the mommy is dead the bird falls back to chasing the
        // player on the same tick.
        if (mommy != null && !mommy.castToBaseThingy().isAlive()) {
            mommy.mournForChild(this);
            mommy = null;
        }

        Vector2 target = null;
        if (mommy != null) {
            target = mommy.getMyPlace(this);
        } else {
            Entity player = gbManager.findPlayer();
            if (player != null) {
                target = player.getCenterReuse(temp);
            }
        }
        if (target != null) {
            Vector2 delta2 = temp.set(target).sub(getCenter());
            // The offset is capped at length 1 before scaling, so the push is at most 0.08 per
            // tick however far away the target is; within 1 unit it weakens with distance.
            addSpeed(delta2.limit(1).scl(0.08f * delta));
        }
        setSpeed(getSpeed().limit(maxSpeed));
        setFlipX(getSpeed().x < 0);

        if (!ignoreWalls) {
            MapSurface surface = outsideSurface(gbManager);
            if (surface != null) {
                reflectMe(gbManager, surface.getSurfaceNormal(getCenter()));
                keepInside(gbManager);
            }
        }

        if (chirpTimer.advanceAndCheckTimer(delta)) {
            chirpTimer.resetTimer();
            // After each chirp the 180-tick timer restarts with a random 0 to 120 already counted,
            // so the next chirp comes 60 to 180 ticks later.
            chirpTimer.advanceTimer(gbManager.gRand().random(0f, 120f));
            SoundManager.play(SoundLibrary.BIRD_CHIRP);
        }
    }

    @Override
    public boolean isAlive() {
        // Birds that left the arena on purpose are gone for good.
        return super.isAlive() && !(ignoreWalls && getCenter().len() > 200);
    }

    @Override
    public void die(GBManager gbManager) {
        super.die(gbManager);
        // mommy is still set here only if she was alive at the last tick, because innerAct clears
        // her after mourning, so a dead mommy is never told twice.
        if (mommy != null) {
            mommy.mournForChild(this);
        }
        Particles.enemyExplode(gbManager, this);
    }
}

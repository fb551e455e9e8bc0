/*
 * A rooted wall hazard. onSpawn attaches it to the nearest surface and plays the grow animation
 * into the default loop. innerAct then throws three UnkrautTiny seeds outward along the surface
 * normal whenever the seed timer runs out. Each seed gets gravity pointing back into the wall and
 * does its own rooting once it lands.
 */
package com.aa.gbjam5.logic.object.hazard;

import com.aa.gbjam5.dal.SoundLibrary;
import com.aa.gbjam5.logic.GBManager;
import com.aa.gbjam5.logic.Particles;
import com.aa.gbjam5.logic.object.SurfaceWalker;
import com.aa.tonigdx.dal.audio.SoundManager;
import com.aa.tonigdx.logic.Timer;
import com.badlogic.gdx.math.Vector2;

/**
 * Large weed. It grows out of a wall, hurts on contact and every few seconds flings a handful of
 * tiny weed seeds that take root wherever they land.
 */
public class LargeUnkraut extends SurfaceWalker {

    private final Vector2 temp = new Vector2();
    private final Timer seedTimer = new Timer(210, false);

    public LargeUnkraut() {
        super(8, 4, true);
        updateFanta("unkraut_large", 32, 6);
        setZDepth(20);
        hurtSound = SoundLibrary.ENEMY_HIT;
        dieSound = SoundLibrary.ENEMY_EXPLODE;
        setTeam(2);
        setContactDamage(1);
        setMaxHealthFull(12);
        spawnCategory = 1;
        setFx(0);
        setFy(0);
    }

    @Override
    public void onSpawn(GBManager gbManager) {
        super.onSpawn(gbManager);
        attachToClosestSurface(gbManager);
        getAnimationSheet().setCurrentAnimationFollowupLoop("grow", "default");
        SoundManager.play(SoundLibrary.CACTUS_GROW);
        // A random head start of 0 to 90 on the timer makes weeds spawned together spit at
        // different times.
        seedTimer.advanceTimer(gbManager.gRand().random(0f, 90f));
    }

    @Override
    protected void innerAct(GBManager gbManager, float delta) {
        super.innerAct(gbManager, delta);
        if (seedTimer.advanceAndCheckTimer(delta)) {
            seedTimer.resetTimer();
            // The copy keeps the loop's vector work off the vector getSurfaceNormal returns.
            Vector2 normal = getSurfaceNormal().cpy();
            for (int i = 0; i < 3; i++) {
                UnkrautTiny seed = new UnkrautTiny();
                seed.setTeam(getTeam());
                // Seeds start 8 units out along the normal and fly within 60 degrees of it at a
                // random speed of 1.5 to 3.
                seed.setCenter(getCenter().mulAdd(normal, 8));
                seed.setSpeed(temp.set(normal).rotateDeg(gbManager.gRand().random(-60f, 60f)), gbManager.gRand().random(1.5f, 3f));
                // The seed's gravity is the normal reversed and scaled by 0.1, e.g. normal (0, 1)
                // gives gy -0.1, so seeds arc back onto the surface they came from.
                seed.setGx(-normal.x * 0.1f);
                seed.setGy(-normal.y * 0.1f);
                gbManager.spawnEntity(seed);
            }
            // The spit animation plays once per volley.
            getAnimationSheet().setCurrentAnimation("spit", true);
        }
    }

    @Override
    public void die(GBManager gbManager) {
        super.die(gbManager);
        Particles.enemyExplode(gbManager, this, "big");
    }
}

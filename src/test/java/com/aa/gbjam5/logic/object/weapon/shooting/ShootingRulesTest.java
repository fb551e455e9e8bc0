package com.aa.gbjam5.logic.object.weapon.shooting;

import aurelienribon.tweenengine.TweenManager;
import com.aa.gbjam5.HeadlessGame;
import com.aa.gbjam5.logic.GBManager;
import com.aa.gbjam5.logic.object.BaseThingy;
import com.aa.gbjam5.logic.object.attack.Bullet;
import com.aa.gbjam5.logic.object.weapon.module.DelayAimingModule;
import com.aa.gbjam5.logic.object.weapon.module.RestrictAimingModule;
import com.aa.gbjam5.ui.GameplayScreen;
import com.badlogic.gdx.math.Vector2;
import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

/**
 * How enemy guns fire: the speed and spread of each volley (SimpleShooting) and when the shots of
 * a burst come, magazine by magazine (SimpleBurst). Bullets need the game's assets, so the real
 * game is started and a manager is built as the weapon demo does.
 */
class ShootingRulesTest {

    /** Collects the spawned projectiles through the per-projectile hook. */
    static class Recording extends SimpleShooting {
        final List<BaseThingy> shots = new ArrayList<>();

        Recording(float speed, int count, float spread) {
            super(0, speed, Bullet.BulletType.ENEMY_SMALL, count, spread);
            setNoSound();
        }

        Recording(float speed, int count, boolean fullCircle) {
            super(0, speed, Bullet.BulletType.ENEMY_SMALL, count, fullCircle);
            setNoSound();
        }

        @Override
        public void modifyProjectile(GBManager manager, BaseThingy projectile) {
            shots.add(projectile);
        }
    }

    private static List<Float> angles(Recording r) {
        List<Float> out = new ArrayList<>();
        for (BaseThingy b : r.shots) out.add(b.getSpeed().angleDeg());
        return out;
    }

    /**
     * Fires the burst once per frame while it is still shooting, as the bosses call it, and returns
     * the frames (1-based) in which shots came.
     */
    private static List<Integer> shotFrames(SimpleBurst burst, Recording gun, GBManager m, int frames) {
        List<Integer> out = new ArrayList<>();
        for (int f = 1; f <= frames; f++) {
            int before = gun.shots.size();
            if (!burst.isStillShooting()) break;
            burst.shootBurstFollow(m, null, Vector2.Zero, Vector2.X);
            if (gun.shots.size() > before) out.add(f);
        }
        return out;
    }

    /** A manager as the weapon demo builds it, one time unit per frame. */
    private static GBManager manager() {
        GBManager m = new GBManager(GameplayScreen.createDefaultCameraManager(240, 160),
                new TweenManager(), new TweenManager(), true);
        m.deltatime = 1f;
        return m;
    }

    @Test
    void volleysAndBurstTiming() {
        HeadlessGame.start();
        HeadlessGame.onRenderThread(() -> {
            GBManager m = manager();
            Vector2 at = new Vector2(5, 7);

            // Speed -1 keeps the aim vector's length; a speed sets it. Bullets start at the muzzle.
            Recording keep = new Recording(-1, 1, 0f);
            keep.shoot(m, null, null, at, new Vector2(0, 3));
            assertEquals(3f, keep.shots.get(0).getSpeed().len(), 1e-4);
            assertEquals(90f, keep.shots.get(0).getSpeed().angleDeg(), 1e-3);
            assertEquals(at, keep.shots.get(0).getCenter());
            Recording fixed = new Recording(2, 1, 0f);
            fixed.shoot(m, null, null, at, new Vector2(0, 3));
            assertEquals(2f, fixed.shots.get(0).getSpeed().len(), 1e-4);

            // A spread fans count shots evenly, centred on the aim.
            Recording fan = new Recording(1, 3, 30f);
            fan.shoot(m, null, null, at, new Vector2(1, 0));
            List<Float> fanAngles = angles(fan);
            assertEquals(345f, fanAngles.get(0), 1e-3);
            assertEquals(0f, fanAngles.get(1) % 360f, 1e-3);
            assertEquals(15f, fanAngles.get(2), 1e-3);

            // A full circle spreads them evenly over 360 degrees, none on top of another.
            for (int count : new int[]{4, 5}) {
                Recording ring = new Recording(1, count, true);
                ring.shoot(m, null, null, at, new Vector2(1, 0));
                List<Float> a = angles(ring);
                assertEquals(count, a.size());
                for (int i = 0; i < count; i++) {
                    float gap = ((a.get((i + 1) % count) - a.get(i)) % 360f + 360f) % 360f;
                    assertEquals(360f / count, gap, 1e-2, "ring of " + count + ": " + a);
                }
            }

            // Bursts: first shot at once, then one per firerate; a full magazine waits for the
            // reload; after the last magazine the burst has stopped until reset.
            Recording gun = new Recording(1, 1, 0f);
            SimpleBurst burst = new SimpleBurst(3, 10, gun);
            burst.setMagazines(2, 30);
            List<Integer> frames = shotFrames(burst, gun, m, 200);
            assertEquals(6, frames.size(), "two magazines of three: " + frames);
            assertEquals(List.of(1, 11, 21), frames.subList(0, 3));
            int gap = frames.get(3) - frames.get(2);
            assertTrue(gap > 30 && gap <= 40, "reload, then the firerate again: " + frames);
            assertEquals(List.of(frames.get(3) + 10, frames.get(3) + 20), frames.subList(4, 6));
            assertFalse(burst.isStillShooting());

            burst.reset(m);
            assertTrue(burst.isStillShooting());
            assertEquals(List.of(1, 11, 21), shotFrames(burst, gun, m, 25), "a reset starts over at once");
            burst.reset(m);
            burst.setFirstShotImmediately(false);
            assertEquals(10, shotFrames(burst, gun, m, 12).get(0), "without the immediate shot the first waits a firerate");
            burst.forceReload();
            int next = shotFrames(burst, gun, m, 60).get(0);
            assertTrue(next > 30, "a forced reload delays the next shot: " + next);
            burst.stop();
            assertFalse(burst.isStillShooting());
            int shots = gun.shots.size();
            burst.shootBurstFollow(m, null, Vector2.Zero, Vector2.X);
            assertEquals(shots, gun.shots.size(), "a stopped burst does not fire");
            return null;
        });
    }

    @Test
    void aimingModulesTurnABurstTowardsItsTargetAndKeepItInItsCone() {
        HeadlessGame.start();
        HeadlessGame.onRenderThread(() -> {
            GBManager m = manager();
            // A delayed aim trails the target: half way towards it per shot with a delay of 2.
            Recording gun = new Recording(1, 1, 0f);
            SimpleBurst trailing = new SimpleBurst(10, 1, gun);
            trailing.addBurstModule(new DelayAimingModule(2));
            trailing.shootBurstFollow(m, null, Vector2.Zero, Vector2.X);
            trailing.shootBurstFollow(m, null, Vector2.Zero, Vector2.Y);
            assertEquals(45f, gun.shots.get(1).getSpeed().angleDeg(), 1e-3, "shots " + angles(gun));
            // A cone of 170 around up clamps a shot to its nearer edge.
            Recording coned = new Recording(1, 1, 0f);
            SimpleBurst restricted = new SimpleBurst(10, 1, coned);
            restricted.addBurstModule(new RestrictAimingModule(170));
            restricted.shootBurstFollow(m, null, Vector2.Zero, new Vector2(-1, 0));
            restricted.shootBurstFollow(m, null, Vector2.Zero, new Vector2(1, 0));
            assertEquals(175f, coned.shots.get(0).getSpeed().angleDeg(), 1e-3);
            assertEquals(5f, coned.shots.get(1).getSpeed().angleDeg(), 1e-3);
            return null;
        });
    }
}

/*
 * Holds at most one live ball. With no ball, a shot serves one and uses ammo. With a ball out, a
 * shot can only swat it, which costs no ammo. Serving and swatting share the fire-rate timer,
 * which only advances in actOnSurface. Each frame actAlways watches the ball's bounce count for
 * sounds and forgets the ball once it dies, which lets the next shot serve again.
 */
package com.aa.gbjam5.logic.object.weapon;

import com.aa.gbjam5.dal.SoundLibrary;
import com.aa.gbjam5.dal.data.WeaponType;
import com.aa.gbjam5.dal.data.stats.Stat;
import com.aa.gbjam5.dal.data.stats.StatsManager;
import com.aa.gbjam5.logic.GBManager;
import com.aa.gbjam5.logic.Particles;
import com.aa.gbjam5.logic.object.BaseThingy;
import com.aa.gbjam5.logic.object.Player;
import com.aa.gbjam5.logic.object.attack.Bullet;
import com.aa.tonigdx.dal.AnimationsLoader;
import com.aa.tonigdx.dal.audio.SoundManager;
import com.aa.tonigdx.logic.Timer;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;

/**
 * Serves a single electric pong ball that passes through enemies and bounces off the walls. While
 * it flies, the trigger swats it back along the aim when it comes close, like a paddle. When the
 * ball is used up it powers down and a new one can be served.
 */
public class ElectroShocker extends Weapon {

    private static final float BALL_SPEED = 3f;
    private static final float PADDLE_REACH = 20f;
    private final Timer firerate = new Timer(20f, true);
    private Bullet ball;
    /**
     * Bounce count seen on the previous frame, compared in actAlways to detect a bounce.
     */
    private int lastBounces;
    private final Vector2 tempCenter = new Vector2(), tempDir = new Vector2(), tempBall = new Vector2();

    public ElectroShocker() {
        super(WeaponType.PONG);
        pushBack = 0.7f;
        Animation<TextureRegion> reticleAnim = AnimationsLoader.getInstance().getAnimationSheetInstance("reticle").getAnimation("puncher");
        reticle = new Reticle(reticleAnim, new int[][]{{3, 6}, {-3, 6}}, new int[][]{{-6, -2}, {6, -2}});
        setLimitedAmmo(10);
    }

    @Override
    public void actAlways(GBManager manager, BaseThingy activator, Vector2 aim) {
        if (ball == null) {
            return;
        }
        if (!ball.isAlive()) {
            ball = null;
            SoundManager.play(SoundLibrary.PONG_POWER_DOWN);
            return;
        }
        // A drop in the ball's bounce count since the last frame, for example from 3 to 2, plays
        // one bounce sound.
        if (ball.bounces < lastBounces) {
            SoundManager.play(SoundLibrary.PONG_BOUNCE);
        }
        lastBounces = ball.bounces;
    }

    @Override
    public void actOnSurface(GBManager manager, Player activator) {
        firerate.advanceTimer(manager.deltatime);
    }

    @Override
    public void updatePlayerReticle(GBManager manager, Player player, Vector2 aim) {
        updateDefaultMouseReticle(manager, player, firerate.getPercentOfTimeLeft());
        reticle.updatePosition(player, aim, firerate.getPercentOfTimeLeft(), !player.canShoot());
    }

    @Override
    public boolean shoot(GBManager manager, BaseThingy activator, Vector2 aim) {
        if (!firerate.checkTimer()) {
            return false;
        }
        activator.getCenterReuse(tempCenter);
        // Example: a ball 15 units from the shooter's center is swatted. For a ball 25 units away,
        // the call returns false without resetting the cooldown or using ammo.
        if (ball != null) {
            // Swat the ball back when it is within reach.
            if (ball.getCenterReuse(tempBall).dst(tempCenter) < PADDLE_REACH) {
                firerate.resetTimer();
                // The swat sends the ball along the aim at 4.5, half again its serve speed of 3.
                ball.setSpeed(tempDir.set(aim).setLength(BALL_SPEED * 1.5f));
                // Clears the ball's record of hit targets, so enemies it struck before the swat
                // can count again.
                ball.clearHitTargets();
                SoundManager.play(SoundLibrary.PONG_PADDLE_HIT);
                manager.getScreenShake().shakeScreen(1);
                return true;
            }
            return false;
        }
        if (limitedAmmoAvailable()) {
            firerate.resetTimer();
            ball = shootExampleBullet(manager, activator, tempCenter, tempDir.set(aim));
            // Seeding the count from the fresh ball stops the first actAlways from reading the old
            // count as a bounce.
            lastBounces = ball.bounces;
            useLimitedAmmo(manager, activator);
            return true;
        }
        return false;
    }

    @Override
    public boolean releaseTrigger(GBManager manager, BaseThingy activator, Vector2 aim) {
        return false;
    }

    @Override
    public void endShooting(GBManager manager) {

    }

    public Bullet shootExampleBullet(GBManager manager, BaseThingy owner, Vector2 location, Vector2 heading) {
        if (owner instanceof Player) {
            StatsManager.global().trackEvent(Stat.BULLET_SHOT, type);
        }
        Bullet bullet = Bullet.createBullet(Bullet.BulletType.PLAYER_PONG, owner);
        // location and heading are changed in place: the ball starts 4 units along the unit
        // heading, and the muzzle flash appears at that same point.
        bullet.setCenter(location.add(heading.nor().scl(4)));
        bullet.setSpeed(heading.setLength(BALL_SPEED));
        bullet.setRotation(heading.angleDeg() - 90);
        manager.spawnEntity(bullet);
        Particles.spawnMuzzleFlash(manager, location);
        SoundManager.play(SoundLibrary.PONG_PADDLE_HIT);
        return bullet;
    }
}

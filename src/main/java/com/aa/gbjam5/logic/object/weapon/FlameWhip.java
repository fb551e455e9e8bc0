/*
 * A flame stream weapon whose aim locks while the trigger is held and then turns slowly toward the
 * player's input. shoot fires one jittered flame per ready timer period, using ammo. When the
 * player lands on a surface with a different normal, actOnSurface rotates the locked aim by the
 * same angle. A ring buffer keeps the newest four flames; a flame pushed out of it expires on the
 * next tick. releaseTrigger unlocks the aim, and the reticle follows the free aim again.
 */
package com.aa.gbjam5.logic.object.weapon;

import com.aa.gbjam5.dal.SoundLibrary;
import com.aa.gbjam5.dal.data.WeaponType;
import com.aa.gbjam5.dal.data.stats.Stat;
import com.aa.gbjam5.dal.data.stats.StatsManager;
import com.aa.gbjam5.logic.GBManager;
import com.aa.gbjam5.logic.object.BaseThingy;
import com.aa.gbjam5.logic.object.Player;
import com.aa.gbjam5.logic.object.attack.Bullet;
import com.aa.gbjam5.logic.util.RingBuffer;
import com.aa.tonigdx.dal.AnimationsLoader;
import com.aa.tonigdx.dal.audio.SoundManager;
import com.aa.tonigdx.logic.Timer;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;

public class FlameWhip extends Weapon{

    private final Timer firerate = new Timer(4.6f, true);
    /**
     * lastAimDirection holds the locked aim while firing; lastSurfaceNormal starts pointing up at
     * (0,1) and tracks the player's surface each surface tick.
     */
    private final Vector2 lastAimDirection = new Vector2(), lastSurfaceNormal = new Vector2(0,1);
    private boolean firing;
    /**
     * Holds at most maxBulletsAtOnce (4) flames; pushing a fifth returns the oldest one.
     */
    private final RingBuffer<Bullet> bulletsAtOnce;
    private final float aimRotation = 5f;
    private final float spread = 2f;
    private final int maxBulletsAtOnce = 4;
    private final Vector2 tempCenter, tempDir;

    public FlameWhip() {
        super(WeaponType.FLAME);
        bulletsAtOnce = new RingBuffer<>(maxBulletsAtOnce);
        tempCenter = new Vector2();
        tempDir = new Vector2();
        canStrafe = true;
        maxAim = 60;
        Animation<TextureRegion> ret = AnimationsLoader.getInstance().getAnimationSheetInstance("reticle").getAnimation("flame");
        int[][] retLoc = new int[][]{
                {-3,8},
                {3,8}
        };
        int[][] retMov = new int[][]{
                {6, -2},
                {-6,-2}
        };
        reticle = new Reticle(ret, retLoc, retMov);
        setLimitedAmmo(22);
    }

    @Override
    public void updatePlayerReticle(GBManager gbManager, Player player, Vector2 aimAngle) {
        updateDefaultMouseReticle(gbManager, player, firerate.getPercentOfTimeLeft());

        final boolean disabled = !player.canShoot();

        // While firing, the reticle shows the locked aim rather than the live input.
        if(!firing) {
            lastAimDirection.set(aimAngle);
        }

        reticle.updatePosition(player, lastAimDirection, firerate.getPercentOfTimeLeft(), disabled);
    }

    @Override
    public void actOnSurface(GBManager gb, Player player) {

        firerate.advanceTimer(gb.deltatime);

        if(player != null) {
            // Only while firing does a surface change turn the aim; the normal is still recorded,
            // so the first firing tick compares against the current surface.
            if(firing) {
                updateAimAfterLanding(player.getSurfaceNormal());
            }
            lastSurfaceNormal.set(player.getSurfaceNormal());
        }
    }

    @Override
    public boolean shoot(GBManager gb, BaseThingy player, Vector2 move) {

        // On the first shoot of a hold, the aim snaps to the input unless it is near zero
        // (tolerance 0.1); otherwise the previous aim is kept.
        if(!firing){
            firing = true;
            if(!move.isZero(0.1f)) {
                lastAimDirection.set(move);
            }
        }

        if(!move.isZero()) {
            // Turns toward the input by at most 5 × deltatime degrees, e.g. an input 30° away with
            // deltatime 1 turns the aim by only 5°.
            float angleMove = lastAimDirection.angle(move);
            lastAimDirection.rotateDeg(MathUtils.clamp(angleMove, -aimRotation * gb.deltatime, aimRotation * gb.deltatime));
        }

        if(firerate.checkTimer() && limitedAmmoAvailable()){
            firerate.reduceTimerOnce();
            tempDir.set(lastAimDirection).rotateDeg(gb.gRand().random(-spread,spread));
            shootExampleBullet(gb, player, player.getCenterReuse(tempCenter), tempDir);
            useLimitedAmmo(gb,player);
            return true;
        }else{
            return false;
        }
    }

    @Override
    public Vector2 getNeutralAimAngle(Vector2 playerAimAngle, Vector2 playerMoveAngle) {
        // While firing, the player's neutral aim is replaced by the locked aim so the body faces
        // the stream.
        if(firing){
            return playerAimAngle.set(lastAimDirection);
        }
        return super.getNeutralAimAngle(playerAimAngle, playerMoveAngle);
    }

    /**
     * Keeps the stream at the same angle relative to the ground, e.g. moving from a floor to a
     * wall whose normal is 90° away also turns the aim by 90°.
     */
    public void updateAimAfterLanding(Vector2 newSurfaceNormal){
        //rotate the aim along with the change of surface
        float angleDiff = lastSurfaceNormal.angle(newSurfaceNormal);
        lastAimDirection.rotateDeg(angleDiff);
        lastSurfaceNormal.set(newSurfaceNormal);
    }

    @Override
    public boolean releaseTrigger(GBManager gb, BaseThingy player, Vector2 aimAngle) {
        // Unlocks the aim; the next shoot snaps it to the input again.
        firing = false;
        return false;
    }

    @Override
    public void actAlways(GBManager gb, BaseThingy player, Vector2 aimAngle) {

    }

    @Override
    public void endShooting(GBManager gb) {

    }

    @Override
    public float getSpecialAnimationFastForward() {
        return 1.3f;
    }

    public Bullet shootExampleBullet(GBManager gbManager, BaseThingy player, Vector2 muzzle, Vector2 direction) {
        if(player instanceof Player){
            StatsManager.global().trackEvent(Stat.BULLET_SHOT, type);
        }
        // muzzle and direction are changed in place; shoot passes tempCenter and tempDir, so the
        // player's stored vectors stay untouched.
        muzzle.add(direction);
        direction.setLength(2.25f);
        Bullet bullet = Bullet.createBullet(Bullet.BulletType.PLAYER_FLAME, player);
        bullet.setCenter(muzzle);
        bullet.keepInside(gbManager);
        bullet.setSpeed(direction);
        bullet.setRotation(direction.angleDeg()-90);
        gbManager.spawnEntity(bullet);
        bullet = bulletsAtOnce.push(bullet);
        //the oldest bullet pushed out of the buffer expires after one more tick
        if(bullet != null){
            bullet.setTicksLeft(1);
        }
        SoundManager.play(SoundLibrary.FLAMEWHIP_SHOT);
        gbManager.getScreenShake().shakeScreen(1);
        return null;
    }
}

/*
 * A player boomerang launcher that throws one projectile per trigger hold, limited by a refire
 * timer and ammo. The timer advances only in actOnSurface. shoot fires when the timer is ready,
 * adding a random jitter of up to ±2°. shootExampleBullet sets the curve side from handside and
 * flags a hand switch, so releaseTrigger flips the side. Throws therefore alternate left and right
 * between trigger pulls, not between shots within one hold.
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
import com.aa.tonigdx.dal.AnimationsLoader;
import com.aa.tonigdx.dal.audio.SoundManager;
import com.aa.tonigdx.logic.Timer;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;

public class BoomerangGun extends Weapon {

    /**
     * Advanced only in actOnSurface; shoot spends one period of it for each throw.
     */
    private final Timer firerate = new Timer(11, true);
    /**
     * handside picks the curve side (true gives +1 and +21°, false gives -1 and -21°);
     * switchHandOnRelease defers the flip until the trigger is let go.
     */
    private boolean switchHandOnRelease, handside;
    private final Vector2 tempCenter = new Vector2();
    private final Vector2 tempDir = new Vector2();

    public BoomerangGun() {
        super(WeaponType.BOOMERANG);
        pushBack = 0.8f;
        Animation<TextureRegion> ret = AnimationsLoader.getInstance().getAnimationSheetInstance("reticle").getAnimation("boomerang");
        int[][] retLoc = new int[][]{
                {1,8},
                {-1,8}
        };
        int[][] retMov = new int[][]{
                {2,2},
                {-2,2}
        };
        reticle = new Reticle(ret, retLoc, retMov);
    }

    @Override
    public void updatePlayerReticle(GBManager gbManager, Player player, Vector2 aimAngle) {
        updateDefaultMouseReticle(gbManager, player, firerate.getPercentOfTimeLeft());
        reticle.updatePositionBoomerang(player, aimAngle, firerate.getPercentOfTimeLeft(), handside);
    }

    @Override
    public void actOnSurface(GBManager gb, Player player) {
        firerate.advanceTimer(gb.deltatime);
    }

    @Override
    public boolean shoot(GBManager gb, BaseThingy player, Vector2 move) {

        if(firerate.checkTimer() && limitedAmmoAvailable()){
            firerate.reduceTimerOnce();
            // tempDir is a copy, so the caller's move vector is not rotated here or in
            // shootExampleBullet.
            tempDir.set(move).rotateDeg(gb.gRand().random(-2f,2f));
            shootExampleBullet(gb, player, player.getCenterReuse(tempCenter), tempDir);
            useLimitedAmmo(gb,player);
            return true;
        }else{
            return false;
        }
    }

    @Override
    public boolean releaseTrigger(GBManager gb, BaseThingy player, Vector2 aimAngle) {
        // Flips once per release however many shots were fired in the hold, then clears the flag
        // so a release with no shot does not flip.
        if(switchHandOnRelease){
            handside = !handside;
            switchHandOnRelease = false;
        }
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
        return 1.1f;
    }

    public Bullet shootExampleBullet(GBManager gbManager, BaseThingy player, Vector2 muzzle, Vector2 direction) {
        if(player instanceof Player){
            StatsManager.global().trackEvent(Stat.BULLET_SHOT, type);
        }
        Bullet bullet = Bullet.createBullet(Bullet.BulletType.PLAYER_BOOMERANG, player);
        // Set to -0.1 times the throw direction, so this vector points back against the throw.
        bullet.setGx(direction.x * -0.1f);
        bullet.setGy(direction.y * -0.1f);
        // Set here rather than in shoot, so any caller of this method also causes a hand switch on
        // the next release.
        switchHandOnRelease = true;
        bullet.setBoomerangSide(handside ? 1 : -1);
        // Rotates direction in place by 21° toward the current hand; the spawn offset and velocity
        // below both use the rotated vector.
        direction.rotateDeg(handside ? 21 : -21);
        // muzzle is changed in place to muzzle plus the rotated direction; shoot passes
        // tempCenter, so no caller position is moved.
        bullet.setCenter(muzzle.add(direction));
        // Rescales the same rotated vector to length 4.5, e.g. an aim of (1,0) with handside true
        // gives speed 4.5 at 21°.
        bullet.setSpeed(direction.setLength(4.5f));
        bullet.setRotation(direction.angleDeg()-90);
        gbManager.spawnEntity(bullet);
        SoundManager.play(SoundLibrary.BOOMERANG_SHOT);
        gbManager.getScreenShake().shakeScreen(1);
        return bullet;
    }
}

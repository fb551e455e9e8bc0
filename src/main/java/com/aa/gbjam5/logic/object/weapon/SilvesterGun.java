/*
 * Fires one firework per trigger pull: shoot launches it only if the trigger has been released
 * since the last shot, restarts a knockback timer and then blocks firing until releaseTrigger
 * clears the flag. Each firework gets a randomly picked four-colour scheme, written into one of
 * four palette slots just before the firework is spawned. actAlways advances the timer every
 * frame, and its remaining fraction drives both the shared mouse reticle and this weapon's own
 * firework reticle.
 */
package com.aa.gbjam5.logic.object.weapon;

import com.aa.gbjam5.dal.SoundLibrary;
import com.aa.gbjam5.dal.data.WeaponType;
import com.aa.gbjam5.dal.data.stats.Stat;
import com.aa.gbjam5.dal.data.stats.StatsManager;
import com.aa.gbjam5.dal.palette.DynamicPalette;
import com.aa.gbjam5.dal.palette.GBColorSchema;
import com.aa.gbjam5.logic.GBManager;
import com.aa.gbjam5.logic.object.BaseThingy;
import com.aa.gbjam5.logic.object.Player;
import com.aa.gbjam5.logic.object.attack.Bullet;
import com.aa.gbjam5.logic.object.bonus.Firework;
import com.aa.tonigdx.dal.AnimationsLoader;
import com.aa.tonigdx.dal.audio.SoundManager;
import com.aa.tonigdx.logic.Entity;
import com.aa.tonigdx.logic.Timer;
import com.aa.tonigdx.util.ColorUtil;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;

public class SilvesterGun extends Weapon {

    /**
     * Restarted on every shot; its fraction of time left is fed to both reticles as the charge
     * level.
     */
    private final Timer shotKnockbackDuration;
    /**
     * Scratch vectors reused on every shot; tempAim keeps the caller's aim vector untouched by the
     * spread and the length changes applied later.
     */
    private final Vector2 tempCenter = new Vector2();
    private final Vector2 tempAim = new Vector2();
    /**
     * Set by a shot and cleared only by releaseTrigger, so holding the trigger down fires just
     * once.
     */
    private boolean waitForRelease;

    public SilvesterGun() {
        super(WeaponType.SILVESTER);
        shotKnockbackDuration = new Timer(20, true);

        pushBack = 0.8f;

        Animation<TextureRegion> reticleAnim = AnimationsLoader.getInstance().getAnimationSheetInstance("reticle").getAnimation("firework");
        // Mirrored pairs for the firework reticle: the base points sit at x = 1 and -1 and the
        // growth offsets at x = 2 and -2, with the same y within each pair.
        int[][] basePixels = {{1, 12}, {-1, 12}};
        int[][] growPixels = new int[][]{{2, -5}, {-2, -5}};
        reticle = new Reticle(reticleAnim, basePixels, growPixels);
    }

    @Override
    public void actAlways(GBManager manager, BaseThingy activator, Vector2 aim) {
        shotKnockbackDuration.advanceTimer(manager.deltatime);
    }

    @Override
    public void actOnSurface(GBManager manager, Player activator) {

    }

    @Override
    public void updatePlayerReticle(GBManager manager, Player player, Vector2 aim) {
        Weapon.updateDefaultMouseReticle(manager, player, shotKnockbackDuration.getPercentOfTimeLeft());

        float chargePercentage = shotKnockbackDuration.getPercentOfTimeLeft();
        // 1 while the player cannot shoot, otherwise 0.
        int resettingTimer = !player.canShoot() ? 1 : 0;
        reticle.updatePosition(player, aim, chargePercentage, resettingTimer);
    }

    @Override
    public boolean shoot(GBManager manager, BaseThingy activator, Vector2 aim) {
        if (!waitForRelease) {
            shootFirework(manager, activator, aim);
            shotKnockbackDuration.resetTimer();
            waitForRelease = true;
        }
        // Returns false whether or not a firework was launched.
        return false;
    }

    @Override
    public boolean releaseTrigger(GBManager manager, BaseThingy activator, Vector2 aim) {
        waitForRelease = false;
        return false;
    }

    private void shootFirework(GBManager manager, BaseThingy activator, Vector2 aim) {
        // Copies aim into tempAim, then turns it by a random angle in [-2, 2] degrees taken from
        // the manager's random source; for example, aim (1, 0) can leave up to 2 degrees either
        // side of the x-axis.
        tempAim.set(aim).rotateDeg(manager.gRand().random(-2f, 2f));
        shootExampleBullet(manager, activator, activator.getCenterReuse(tempCenter), tempAim);
    }

    @Override
    public void endShooting(GBManager manager) {

    }

    private Color jumble(Color color) {
        return ColorUtil.jumbleColor(color, 0.2f);
    }

    private Color randomShade(float hue) {
        return ColorUtil.randomColor(hue,hue,hue);
    }

    public Bullet shootExampleBullet(GBManager manager, BaseThingy activator, Vector2 origin, Vector2 aim) {
        if (activator instanceof Player) {
            StatsManager.global().trackEvent(Stat.BULLET_SHOT, type);
        }

        GBColorSchema schema;
        int paletteId;
        // MathUtils.random(3) yields 0 to 3 inclusive, so each branch has a one-in-four chance and
        // 0 falls to the default grey-shade branch. The second colour is always black; in cases 1
        // to 3 the other three colours are jittered by 0.2 through jumble.
        switch (MathUtils.random(3)){
            case 1:
                schema = new GBColorSchema(jumble(Color.LIGHT_GRAY), Color.BLACK, jumble(Color.BLUE), jumble(Color.CYAN));
                paletteId = 84;
                break;
            case 2:
                schema = new GBColorSchema(jumble(Color.YELLOW), Color.BLACK, jumble(Color.RED), jumble(Color.ORANGE));
                paletteId = 85;
                break;
            case 3:
                schema = new GBColorSchema(jumble(Color.LIME), Color.BLACK, jumble(Color.GREEN), jumble(Color.GOLD));
                paletteId = 86;
                break;
            default:
                schema = new GBColorSchema(randomShade(0.2f), Color.BLACK, randomShade(0.5f), randomShade(0.7f));
                paletteId = 87;
                break;
        }

        // Writes the scheme into the shared palette list under paletteId, then passes that id to
        // the new Firework; a later shot that lands on the same case overwrites that slot.
        DynamicPalette.currentPaletteList.debugSetColor(paletteId, schema);
        // The first constructor argument is a random int from 20 to 30 inclusive.
        Entity firework = new Firework(MathUtils.random(20, 30), paletteId);
        // origin is shifted by aim, so the firework starts one aim length ahead of the activator's
        // center; this changes the vector passed in as origin.
        firework.setCenter(origin.add(aim));
        // aim is scaled in place to length 4 and used as the speed; for example, (3, 0) becomes
        // (4, 0).
        firework.setSpeed(aim.setLength(4f));
        // Rotation is the aim angle minus 90; for example, an aim along +x (0 degrees) gives -90.
        firework.setRotation(aim.angleDeg() - 90);
        manager.spawnEntity(firework);

        SoundManager.play(SoundLibrary.GRENADE_SHOOT);
        // Always returns null; a Firework is spawned instead of a Bullet.
        return null;
    }
}

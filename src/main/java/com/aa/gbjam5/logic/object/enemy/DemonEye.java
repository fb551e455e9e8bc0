/*
 * Steers a flying enemy by adding a capped pull each frame, towards its place given by a Batman
 * mommy or else towards the player. A Batman found by lookForMommy becomes the mommy through
 * adopt, and die tells the mommy through imDed. attackTimer fires attack, and dashTimer marks the
 * frames that follow as a dash, during which steering, the speed cap and further attacks are
 * skipped. Unless ignoreWalls is set, leaving a surface reflects the eye and pushes it back
 * inside.
 */
package com.aa.gbjam5.logic.object.enemy;

import com.aa.gbjam5.dal.SoundLibrary;
import com.aa.gbjam5.logic.GBManager;
import com.aa.gbjam5.logic.Particles;
import com.aa.gbjam5.logic.map.MapSurface;
import com.aa.gbjam5.logic.object.miniboss.Batman;
import com.aa.gbjam5.logic.object.BaseThingy;
import com.aa.tonigdx.dal.audio.SoundManager;
import com.aa.tonigdx.logic.Entity;
import com.aa.tonigdx.logic.Timer;
import com.badlogic.gdx.math.Vector2;

/**
 * Flying eye of a Batman flock. It steers towards its place around its mommy and now and then
 * dashes at the player. An eye without a mommy is adopted by the first Batman it finds and
 * otherwise hunts the player alone. It bounces off walls unless ignoreWalls is set.
 */
public class DemonEye extends BaseThingy {

    /**
     * A scratch vector shared by every eye; its value is only meaningful within one call.
     */
    protected static final Vector2 temp = new Vector2();
    private Batman mommy;
    public boolean ignoreWalls;
    protected final Timer attackTimer = new Timer(200, false);
    private final Timer dashTimer = new Timer(30, true);
    private final Timer adoptTimer = new Timer(30, false);

    public DemonEye() {
        this("demon_eye", 2);
    }

    protected DemonEye(String sheet, float health) {
        super(8, 0);
        updateFanta(sheet, 16, 5);
        setZDepth(13);
        hurtSound = SoundLibrary.ENEMY_HIT;
        dieSound = SoundLibrary.ENEMY_EXPLODE;
        setTeam(2);
        setContactDamage(1);
        setMaxHealthFull(health);
        gibable = true;
        setFx(0.96f);
        setFy(0.96f);
    }

    @Override
    public void onSpawn(GBManager gbManager) {
        super.onSpawn(gbManager);
        attackTimer.advanceTimer(gbManager.gRand().random(0f, 150f));
    }

    public void setMommy(Batman mommy) {
        this.mommy = mommy;
    }

    @Override
    protected void innerAct(GBManager gbManager, float delta) {
        super.innerAct(gbManager, delta);
        // A dead mommy is dropped, so the eye hunts the player until it finds another one.
        if (mommy != null && !mommy.isAlive()) {
            mommy = null;
        }
        // The search runs at most once per 30 units of time, not on every frame.
        if (mommy == null && adoptTimer.advanceAndCheckTimer(delta)) {
            adoptTimer.resetTimer();
            lookForMommy(gbManager);
        }

        Entity player = gbManager.findPlayer();
        // dashing is true until dashTimer elapses; attack resets it, so a dash lasts 30 units.
        boolean dashing = !dashTimer.advanceAndCheckTimer(delta);
        if (!dashing) {
            Vector2 target = null;
            if (mommy != null) {
                target = mommy.getMyPlace(this);
            } else if (player != null) {
                // Here the target is temp itself, so set(target) on the next line leaves it
                // unchanged before subtracting.
                target = player.getCenterReuse(temp);
            }
            if (target != null) {
                Vector2 d = temp.set(target).sub(getCenter());
                // The pull is the offset limited to length 8 and scaled by 0.015 * delta, at most
                // 0.12 per unit of delta. A target 40 units away pulls no harder than one 8 units
                // away.
                addSpeed(d.limit(8).scl(0.015f * delta));
            }
            // Outside a dash the speed is capped at 2, while a dash runs at 3.
            setSpeed(getSpeed().limit(2f));
            // Because && short-circuits, attackTimer only advances while a player exists and the
            // eye is inside the bounds.
            if (player != null && !outsideBounds(gbManager) && attackTimer.advanceAndCheckTimer(delta)) {
                attackTimer.resetTimer();
                attack(gbManager, player);
            }
        }
        getAnimationSheet().setCurrentAnimation(dashing ? "attack" : "default");
        rotateToDirectionMoving(90);

        if (!ignoreWalls) {
            MapSurface surface = outsideSurface(gbManager);
            if (surface != null) {
                reflectMe(gbManager, surface.getSurfaceNormal(getCenter()));
                keepInside(gbManager);
            }
        }
    }

    /**
     * Default attack: a short dash at the player.
     */
    protected void attack(GBManager gbManager, Entity player) {
        // Starts the 30-unit dash window and sets a speed of 3 straight at the player's current
        // centre.
        dashTimer.resetTimer();
        setSpeed(temp.set(player.getCenter()).sub(getCenter()).setLength(3f));
        SoundManager.play(SoundLibrary.DEMON_ATTACK);
    }

    private void lookForMommy(GBManager gbManager) {
        // The first live Batman in entity order is taken, and adopt registers this eye with it.
        for (Entity entity : gbManager.getEntities()) {
            if (entity instanceof Batman && entity.isAlive()) {
                mommy = (Batman) entity;
                mommy.adopt(this);
                return;
            }
        }
    }

    /**
     * With ignoreWalls set, the eye counts as dead once its centre is more than 200 from the
     * origin; for example (150, 150) has length about 212.
     */
    @Override
    public boolean isAlive() {
        // With ignoreWalls the eye leaves the arena together with its mommy and is gone then.
        return super.isAlive() && !(ignoreWalls && getCenter().len() > 200);
    }

    @Override
    public void die(GBManager gbManager) {
        super.die(gbManager);
        if (mommy != null) {
            mommy.imDed(this);
        }
        Particles.enemyExplode(gbManager, this);
    }
}

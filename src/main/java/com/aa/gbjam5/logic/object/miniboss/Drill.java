/*
 * Moves a drill head that drags a tiled extension from a fixed start point to its own center. The
 * extension is re-pointed at the head every frame. launch gives the head speed, a facing angle and
 * contact damage, and sets deadly. While deadly, innerAct stops the head as soon as it reaches a
 * surface, after spawning wall particles and shaking the screen. setRetractSpeed steers the head
 * back toward a point. setStuck switches on periodic digging particles.
 */
package com.aa.gbjam5.logic.object.miniboss;

import com.aa.gbjam5.logic.GBManager;
import com.aa.gbjam5.logic.Particles;
import com.aa.gbjam5.logic.object.BaseThingy;
import com.aa.gbjam5.ui.generic.TiledRenderable;
import com.aa.tonigdx.dal.AnimationsLoader;
import com.aa.tonigdx.logic.Timer;
import com.aa.tonigdx.logic.animation.AnimationSheet;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;

/**
 * Drill head attached to an extension.
 * Deals contact damage once launched, until it hits a wall.
 * Activates and updates the extension.
 * -> when stuck, fires particles*/
public class Drill extends BaseThingy {

    public boolean deadly;//set while launched, cleared when hitting a wall
    private boolean stuck;
    /**
     * Paces the digging particles while stuck; after each trigger reduceTimerOnce is called, so it
     * can trigger again on a later frame.
     */
    private Timer tickTimer = new Timer(1, false);

    private AnimationSheet extensionFanta;
    private TiledRenderable extension;

    public Drill(Vector2 startPoint, Vector2 center) {
        super(8, 4);
        updateFanta("bohrmaschine", 24, 8);

        setCenter(center);
        setFx(1);
        setFy(1);
        setSolidForBullets(false);
        stunAble = false;
        validTarget = false;

        extensionFanta = AnimationsLoader.getInstance().getAnimationSheetInstance("bohrmaschine");
        extensionFanta.setCurrentAnimation("extension");
        // The extension starts with the first frame of the "extension" animation; innerAct swaps
        // in the current frame each tick so the repeated texture animates.
        extension = new TiledRenderable(extensionFanta.getCurrentFrame());
        extension.setStartPoint(startPoint);
        extension.setPointOffset(0);

    }

    public void setAttackAnimation(boolean on) {
        if (on) {
            getAnimationSheet().setCurrentAnimation("attack");
        } else {
            getAnimationSheet().setCurrentAnimation("default");
        }
    }

    public void launch(Vector2 launchSpeed) {
        getAnimationSheet().setCurrentAnimation("attack");
        setSpeed(launchSpeed);
        // Faces the head along its new velocity, offset by 90 degrees, so the sprite points where
        // it travels.
        rotateToDirectionMoving(90);
        setContactDamage(2);
        deadly = true;
    }

    /**
     * Overwrites the passed vector with the offset from the head to the target, capped at speed,
     * so callers must not reuse it. Example: target (10,0), center (4,0), speed 2 gives offset
     * (6,0), which is limited to (2,0). A zero offset leaves the current speed untouched.
     */
    public void setRetractSpeed(Vector2 retractSpeed, float speed) {
        retractSpeed.sub(getCenter());
        if (!retractSpeed.isZero()) {
            setSpeed(retractSpeed.limit(speed));
        }
    }

    @Override
    protected void innerAct(GBManager gManager, float dt) {
        super.innerAct(gManager, dt);

        extensionFanta.act(dt);
        extension.setRepeatTexture(extensionFanta.getCurrentFrame());
        extension.setEndPoint(getCenter());

        if (deadly) {
            // Particles and knockback are built from the travel direction, so they run before the
            // speed is zeroed below.
            if (outsideSurface(gManager, 00f) != null) {
                getAnimationSheet().setCurrentAnimation("attack");
                Particles.spawnWallPreviewParticles(gManager, getCenter(), getSpeed().nor().scl(-1));
                gManager.getScreenShake().shakeScreen(8);
                gManager.getScreenShake().directionalKnockback(getSpeed().scl(-6));
                deadly = false;
                setSpeed(Vector2.Zero);
            }
        }
        if (stuck) {
            if (tickTimer.advanceAndCheckTimer(dt)) {
                tickTimer.reduceTimerOnce();
                // Digging particles fly sideways to the head's up direction, jittered by up to 30
                // degrees either way.
                Vector2 particleDirection = upVector().rotate90(0);
                particleDirection.rotateDeg(MathUtils.random(-30, 30));
                Particles.spawnWallDiggingParticle(gManager, getCenter(), particleDirection, 2);

            }
        }

    }

    public void setStuck(boolean stuck) {
        this.stuck = stuck;
    }

    @Override
    public void render(Batch batch) {
        // The extension is drawn first so the drill head overlaps its end.
        extension.render(batch);
        super.render(batch);
    }

    @Override
    public boolean isDamageAble() {
        return false;
    }
}

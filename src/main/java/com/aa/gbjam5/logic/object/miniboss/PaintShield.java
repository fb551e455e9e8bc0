/*
 * A one-sided, undamageable reflector that times out. The constructor normalises the facing and
 * halves the arc. Each tick innerAct runs the lifetime down, switching to the fading animation
 * near the end and ending the shield at zero. handleReflection decides per incoming thing by
 * comparing the direction from the shield's centre to that thing with the facing. Explosions and
 * damage are both refused.
 */
package com.aa.gbjam5.logic.object.miniboss;

import com.aa.gbjam5.dal.SoundLibrary;
import com.aa.gbjam5.logic.GBManager;
import com.aa.gbjam5.logic.object.BaseThingy;
import com.aa.gbjam5.logic.object.CollisionType;
import com.aa.tonigdx.dal.audio.SoundManager;
import com.aa.tonigdx.logic.Timer;
import com.badlogic.gdx.math.Vector2;

/**
 * Painted wall. It faces the given direction and reflects every shot that hits it from inside its
 * arc (degrees, centred on the facing); shots from behind pass through. It cannot be damaged and
 * fades after its duration.
 */
public class PaintShield extends BaseThingy {

    private final Vector2 facing = new Vector2();
    private final Vector2 temp = new Vector2();
    private final float halfArc;
    private final Timer lifetime;

    public PaintShield(Vector2 facing, float arc, float duration) {
        super(8, 0);
        // Normalised so only the facing's direction matters, not its length.
        this.facing.set(facing).nor();
        this.halfArc = arc / 2f;
        this.lifetime = new Timer(duration, false);
        updateFanta("paint_shield", 32, 6);
        setZDepth(26);
        setTeam(2);
        setMaxHealthFull(1);
        setContactDamage(0);
        validTarget = false;
        canShowHealthbar = false;
        canShowDamageNumbers = false;
        stunAble = false;
        // A facing straight up has angleDeg 90, giving rotation 0; other facings turn the sprite
        // so its up side points along the facing.
        setRotation(this.facing.angleDeg() - 90);
    }

    @Override
    public void onSpawn(GBManager gbManager) {
        super.onSpawn(gbManager);
        SoundManager.play(SoundLibrary.PAINTERLY_BRUSH_SHIELD);
    }

    @Override
    protected void innerAct(GBManager gbManager, float delta) {
        super.innerAct(gbManager, delta);
        if (lifetime.advanceAndCheckTimer(delta)) {
            // Health below zero ends the shield. This does not go through damage, which
            // isDamageAble refuses.
            setHealth(-1);
        } else if (lifetime.getTimeLeft() < 60) {
            getAnimationSheet().setCurrentAnimation("fading");
        }
    }

    private boolean coversFrom(Vector2 point) {
        temp.set(point).sub(getCenter());
        // angleDeg(facing) gives 0 to 360 and is folded into -180 to 180 before the absolute
        // value. With arc 90 (halfArc 45), a direction at 350 becomes -10 and is covered; one at
        // 200 becomes -160 and is not.
        return Math.abs(temp.angleDeg(facing) > 180 ? temp.angleDeg(facing) - 360 : temp.angleDeg(facing)) <= halfArc;
    }

    @Override
    public CollisionType handleReflection(GBManager manager, BaseThingy who) {
        // Things outside the arc are ignored rather than blocked, so shots from behind pass
        // through.
        if (coversFrom(who.getCenter())) {
            return CollisionType.REFLECTED;
        }
        return CollisionType.IGNORED;
    }

    @Override
    public boolean explosionCanHitMeFrom(BaseThingy dist, Vector2 from, float explosionRadius) {
        return false;
    }

    @Override
    public boolean isDamageAble() {
        return false;
    }
}

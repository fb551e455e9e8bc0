/*
 * A bubble around its owner that reflects bullets and sword attacks while its armor is up, and
 * pops when the owner is stunned. A stun calls owner.stunThis with burstStunDuration, resets
 * armorRefresh and then runs destroy, which clears the armor and plays the pop effects. act keeps
 * advancing the timer, and allowRestore brings the bubble back only once armor is down and the
 * timer reports done. Drawing, reflection and hit feedback all depend on the armor flag. The
 * owner's center is written into the one reused center vector.
 */
package com.aa.gbjam5.logic.object.shield;

import com.aa.gbjam5.dal.SoundData;
import com.aa.gbjam5.dal.SoundLibrary;
import com.aa.gbjam5.dal.data.stats.Stat;
import com.aa.gbjam5.dal.data.stats.StatsManager;
import com.aa.gbjam5.logic.GBManager;
import com.aa.gbjam5.logic.Particles;
import com.aa.gbjam5.logic.object.BaseThingy;
import com.aa.gbjam5.logic.object.CollisionType;
import com.aa.gbjam5.logic.object.Player;
import com.aa.gbjam5.logic.object.attack.Bullet;
import com.aa.gbjam5.logic.object.attack.SwordThingy;
import com.aa.tonigdx.dal.AnimationsLoader;
import com.aa.tonigdx.dal.audio.SoundManager;
import com.aa.tonigdx.logic.Entity;
import com.aa.tonigdx.logic.Timer;
import com.aa.tonigdx.logic.animation.AnimationSheet;
import com.aa.tonigdx.maths.Collision;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.Vector2;

public class BubbleShield extends Shield
{
    private boolean armor;
    private final Timer armorRefresh;
    private final float burstStunDuration;
    private BaseThingy owner;
    public AnimationSheet bubbleAnimationSheet;
    public SoundData restoreSound;
    private float scale;
    private final Vector2 center;
    private float rotation;

    /**
     * The shield starts armored at scale 1, and refreshTime is how long armorRefresh must run
     * after a pop before the bubble can return.
     */
    public BubbleShield(BaseThingy owner,float refreshTime){
        armor = true;
        burstStunDuration = 20f;
        scale = 1f;
        center = new Vector2();

        this.owner = owner;

        armorRefresh = new Timer(refreshTime, false);
        bubbleAnimationSheet = AnimationsLoader.getInstance().getAnimationSheetInstance("pinguin_bubble");
    }

    /**
     * Turns armor off without particles, sound or a timer reset, so the bubble silently stops
     * drawing and reflecting.
     */
    public void preDestroy()
    {
        armor = false;
    }

    @Override
    public void handleInteraction(Entity other, Collision collision,GBManager manager) {

    }

    @Override
    public void act(GBManager manager,float deltatime)
    {
        bubbleAnimationSheet.act(deltatime);
        // The timer runs every frame, even while armored; handleStunning resets it on a pop so the
        // wait is measured from the pop.
        armorRefresh.advanceTimer(deltatime);
    }

    @Override
    public void allowRestore(GBManager manager)
    {
        if(canRestore(manager))
        {
            armor = true;

            Particles.spawnShieldRechargeParticles(manager, owner.getCenterReuse(center));

            bubbleAnimationSheet.rewindCurrentAnimation();

            SoundManager.play(restoreSound);
        }
    }

    @Override
    public boolean canRestore(GBManager manager)
    {
        // Both checks are needed: without !armor a standing bubble would replay the restore
        // effects, and without the timer it would come back immediately.
        return !armor && armorRefresh.checkTimer();
    }

    @Override
    public float minReflectionSpeed() {
        return 3f;
    }

    @Override
    public void destroy(GBManager manager,BaseThingy other)
    {
        // armorRefresh is not reset here; handleStunning resets it before calling in.
        armor = false;

        Particles.spawnWeaponPickupParticles(manager, owner.getCenterReuse(center), other.getSpeed());

        SoundManager.play(SoundLibrary.BUBBLE_SHIELD_POP);

        if(other instanceof Player)
        {
            Player player = (Player)other;

            StatsManager.global().trackEvent(Stat.SHIELD_POPPED,player);
        }
    }

    @Override
    public CollisionType handleReflection(GBManager manager, BaseThingy other) {
        // Only a Bullet or SwordThingy is reflected, and only while armored; anything else, or any
        // hit after the pop, collides normally.
        return armor && (other instanceof Bullet || other instanceof SwordThingy) ? CollisionType.REFLECTED : CollisionType.NORMAL;
    }

    @Override
    public boolean onBulletReflect(BaseThingy other)
    {
        // Returns whether the reflection counted, and restarts the bubble animation as hit
        // feedback.
        if(armor)
        {
            bubbleAnimationSheet.rewindCurrentAnimation();
            SoundManager.play(SoundLibrary.BUBBLE_SHIELD_REFLECT);
            return true;
        }

        return false;
    }

    @Override
    public void takeDamage(GBManager manager,BaseThingy other, float damage)
    {
        // Damage is neither blocked nor counted here; an armored bubble only restarts its
        // animation.
        if(armor)
        {
            bubbleAnimationSheet.rewindCurrentAnimation();
        }
    }

    @Override
    public void handleStunning(GBManager manager, BaseThingy other, BaseThingy attack)
    {
        if(armor)
        {
            // Order matters: stun first, then reset the timer, then destroy clears the armor so
            // later calls do nothing.
            owner.stunThis(manager, other, burstStunDuration);
            armorRefresh.resetTimer();
            destroy(manager, other);
        }
    }

    @Override
    public void draw(Batch batch) {
        if(armor)
        {
            // The center is refetched each draw so the bubble follows the owner. The origin at
            // dim/2 makes scale and rotation pivot on that center. Frame width is used for both
            // sides, so a 32-wide frame around center (100,50) is drawn from (84,34).
            owner.getCenterReuse(center);

            final int dim = bubbleAnimationSheet.getCurrentFrame().getRegionWidth();
            batch.draw( bubbleAnimationSheet.getCurrentFrame(),
                        center.x - dim/2f,center.y - dim/2f, dim/2f,dim/2f,
                        dim,dim, scale,scale,rotation);
        }
    }

    @Override
    public boolean isArmor() {
        return armor;
    }

    public void setRotation(float rotation)
    {
        this.rotation = rotation;
    }

    @Override
    public void changeOwner(BaseThingy newOwner)
    {
        // Later particles, stuns and drawing use the new owner's center.
        this.owner = newOwner;
    }
}

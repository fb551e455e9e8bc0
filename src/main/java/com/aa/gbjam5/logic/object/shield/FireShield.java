/*
 * A fire shield tied to a FireShieldGenerator that absorbs hits instead of reflecting them. While
 * armored, each takeDamage call tells the generator, plays the absorb sound and switches to the
 * highlight animation. Stuns are ignored, so the armor goes down only when destroy is called from
 * outside, which also stuns the owner and plays the stop sound. There is no refresh timer:
 * canRestore is true whenever armor is down, so the first allowRestore after a destroy restores
 * it.
 */
package com.aa.gbjam5.logic.object.shield;

import com.aa.gbjam5.dal.SoundLibrary;
import com.aa.gbjam5.dal.data.stats.Stat;
import com.aa.gbjam5.dal.data.stats.StatsManager;
import com.aa.gbjam5.logic.GBManager;
import com.aa.gbjam5.logic.Particles;
import com.aa.gbjam5.logic.object.BaseThingy;
import com.aa.gbjam5.logic.object.CollisionType;
import com.aa.gbjam5.logic.object.Player;
import com.aa.gbjam5.logic.object.enemy.FireShieldGenerator;
import com.aa.tonigdx.dal.AnimationsLoader;
import com.aa.tonigdx.dal.audio.SoundManager;
import com.aa.tonigdx.logic.Entity;
import com.aa.tonigdx.logic.animation.AnimationSheet;
import com.aa.tonigdx.maths.Collision;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.Vector2;

public class FireShield extends Shield
{
    private boolean armor;
    private final float burstStunDuration;
    private BaseThingy owner;
    private float scale;
    private final Vector2 center;
    private float rotation;

    public FireShieldGenerator generator;
    private final AnimationSheet animationSheet;

    /**
     * The generator is kept so armored hits can be reported to it through notifyOfAttack.
     */
    public FireShield(BaseThingy owner,FireShieldGenerator fireShieldGenerator)
    {
        armor = true;
        burstStunDuration = 20f;
        scale = 1f;
        center = new Vector2();

        this.owner = owner;
        generator = fireShieldGenerator;
        animationSheet = AnimationsLoader.getInstance().getAnimationSheetInstance("fireshield");
    }

    @Override
    public void act(GBManager manager,float deltatime)
    {
        // Only the animation advances here, because restoring is not gated by time.
        animationSheet.act(deltatime);
    }

    @Override
    public void allowRestore(GBManager manager)
    {
        if(canRestore(manager))
        {
            armor = true;

            Particles.spawnShieldRechargeParticles(manager, owner.getCenterReuse(center));

            // Switches to the highlight animation with default as the follow-up loop, the same
            // feedback an absorbed hit gets.
            animationSheet.setCurrentAnimationFollowupLoop("highlight","default");
        }
    }

    @Override
    public boolean canRestore(GBManager manager)
    {
        // No delay check, so when the shield returns depends entirely on when callers invoke
        // allowRestore.
        return !armor;
    }

    @Override
    public float minReflectionSpeed() {
        return 3f;
    }

    @Override
    public void destroy(GBManager manager,BaseThingy other)
    {
        armor = false;

        // Unlike BubbleShield, destroy stuns the owner itself, because handleStunning here does
        // nothing.
        owner.stunThis(manager, other, burstStunDuration);
        Particles.spawnWeaponPickupParticles(manager, owner.getCenterReuse(center), other.getSpeed());

        SoundManager.play(SoundLibrary.FIRE_SHIELD_STOP);

        if(other instanceof Player)
        {
            Player player = (Player)other;
            StatsManager.global().trackEvent(Stat.SHIELD_POPPED,player);
        }
    }

    @Override
    public CollisionType handleReflection(GBManager manager, BaseThingy other) {
        // This shield never reflects, whatever the armor state, and onBulletReflect agrees by
        // always returning false.
        return CollisionType.NORMAL;
    }

    @Override
    public boolean onBulletReflect(BaseThingy other)
    {
        return false;
    }

    @Override
    public void takeDamage(GBManager manager,BaseThingy other, float damage)
    {
        // Damage is not reduced or counted here; an armored hit only reports to the generator and
        // plays feedback.
        if(armor)
        {
            animationSheet.setCurrentAnimationFollowupLoop("highlight","default");
            generator.notifyOfAttack();

            SoundManager.play(SoundLibrary.FIRE_SHIELD_ABSORB);
        }
    }

    @Override
    public void handleStunning(GBManager manager,BaseThingy other, BaseThingy attack){}

    @Override
    public void draw(Batch batch) {
        if(armor)
        {
            owner.getCenterReuse(center);

            // Uses the same square-frame centering as BubbleShield; scale stays 1 and rotation 0,
            // since nothing in this class changes them.
            final int dim = animationSheet.getCurrentFrame().getRegionWidth();
            batch.draw( animationSheet.getCurrentFrame(),
                    center.x - dim/2f,center.y - dim/2f, dim/2f,dim/2f,
                    dim,dim, scale,scale,rotation);
        }
    }

    @Override
    public boolean isArmor() {
        return armor;
    }

    @Override
    public void changeOwner(BaseThingy newOwner)
    {
        this.owner = newOwner;
    }

    @Override
    public void handleInteraction(Entity other, Collision collision,GBManager manager) {

    }
}

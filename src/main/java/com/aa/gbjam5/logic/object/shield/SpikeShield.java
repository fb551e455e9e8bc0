/*
 * A spike shield with five hit points that blocks the owner until those points are worn down. Hits
 * from anything other than a Player, or from a Player that is super dashing, cost one point each.
 * At zero, destroy stuns the owner, resets armorRefresh and pops the shield. allowRestore refills
 * the health once the timer reports done. isArmor keeps reporting true until the next act after a
 * pop, through armorDestroyDelay. When an attacker stuns the owner with its own body,
 * handleStunning hits it back with a HeavyDamage placeholder.
 */
package com.aa.gbjam5.logic.object.shield;

import com.aa.gbjam5.GBJamGame;
import com.aa.gbjam5.dal.SoundLibrary;
import com.aa.gbjam5.dal.data.stats.Stat;
import com.aa.gbjam5.dal.data.stats.StatsManager;
import com.aa.gbjam5.dal.palette.PaletteShader;
import com.aa.gbjam5.logic.GBManager;
import com.aa.gbjam5.logic.Particles;
import com.aa.gbjam5.logic.object.BaseThingy;
import com.aa.gbjam5.logic.object.CollisionType;
import com.aa.gbjam5.logic.object.Player;
import com.aa.gbjam5.logic.object.attack.HeavyDamage;
import com.aa.gbjam5.logic.object.attack.Projectile;
import com.aa.tonigdx.dal.AnimationsLoader;
import com.aa.tonigdx.dal.audio.SoundManager;
import com.aa.tonigdx.logic.Entity;
import com.aa.tonigdx.logic.Timer;
import com.aa.tonigdx.logic.animation.AnimationSheet;
import com.aa.tonigdx.maths.Collision;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.Vector2;

public class SpikeShield extends Shield implements HeavyDamage
{
    private boolean armor;
    /**
     * Starts true, but it has no visible effect while armor is also true; the first act clears it.
     */
    private boolean armorDestroyDelay;
    private final Timer armorRefresh;
    private final float burstStunDuration;
    private BaseThingy owner;
    private final Vector2 center;
    private final AnimationSheet spikeFanta;
    private final float halfSize;
    private float health;
    private final float maxHealth;

    public SpikeShield(BaseThingy owner, float refreshTime){
        armorDestroyDelay = true;
        armor = true;
        burstStunDuration = 20f;
        // Five qualifying hits break the shield: health goes 5, 4, 3, 2, 1, 0, and destroy runs on
        // the fifth.
        maxHealth = 5f;
        center = new Vector2();

        this.owner = owner;

        armorRefresh = new Timer(refreshTime, false);
        spikeFanta = AnimationsLoader.getInstance().getAnimationSheetInstance("spike_shield");

        halfSize = 12f;

        health = maxHealth;
    }

    @Override
    public void handleInteraction(Entity other, Collision collision,GBManager manager) {

    }

    @Override
    public void act(GBManager manager,float deltatime)
    {
        // The animation advances by manager.rawDeltatime while the refresh timer uses deltatime.
        spikeFanta.act(manager.rawDeltatime);

        // isArmor stays true until the next act after the shield was destroyed
        armorDestroyDelay = false;

        armorRefresh.advanceTimer(deltatime);
    }

    @Override
    public void allowRestore(GBManager manager)
    {
        if(canRestore(manager))
        {
            armor = true;
            // Health is refilled so a restored shield again takes five qualifying hits.
            health = maxHealth;

            Particles.spawnShieldRechargeParticles(manager, owner.getCenterReuse(center));
        }
    }

    @Override
    public boolean canRestore(GBManager manager)
    {
        return !armor && armorRefresh.checkTimer();
    }

    @Override
    public float minReflectionSpeed() {
        return 3f;
    }

    @Override
    public void destroy(GBManager manager,BaseThingy other)
    {
        owner.stunThis(manager, other, burstStunDuration);

        // Resetting here means the full refreshTime has to pass after the pop before canRestore
        // can be true.
        armorRefresh.resetTimer();
        armor = false;
        armorDestroyDelay = true;

        Particles.spawnWeaponPickupParticles(manager, owner.getCenterReuse(center), other.getSpeed());
        SoundManager.play(SoundLibrary.SPIKE_SHIELD_POP);

        if(other instanceof Player)
        {
            Player player = (Player)other;

            StatsManager.global().trackEvent(Stat.SHIELD_POPPED,player);
        }
    }

    @Override
    public CollisionType handleReflection(GBManager manager, BaseThingy other) {
        return CollisionType.NORMAL;
    }

    @Override
    public boolean onBulletReflect(BaseThingy other)
    {
        return false;
    }

    @Override
    public void changeOwner(BaseThingy newOwner)
    {
        this.owner = newOwner;
    }

    @Override
    public void takeDamage(GBManager manager,BaseThingy other, float damage)
    {
        if(armor)
        {
            // A Player that is not super dashing costs no health, so ordinary player hits leave
            // the shield intact.
            if(!(other instanceof Player) || ((Player)other).isSuperDashing())
            {
                health--;

                owner.startFlashing();
                Particles.spawnDamageSplinter(manager, owner);
                Particles.spawnDamageSplinter(manager, owner);

                SoundManager.play(SoundLibrary.SPIKE_SHIELD_HIT);
            }

            // This check sits outside the hit branch but only ever fires on the hit that brought
            // health to zero, since destroy then clears armor.
            if(health <= 0)
            {
                destroy(manager, other);
            }
        }
    }

    @Override
    public void handleStunning(GBManager manager,BaseThingy other, BaseThingy attack)
    {
        // attack == other means the stunning object is the attacker itself rather than a separate
        // attack object. In that case the attacker takes 1 damage from a placeholder whose source
        // is the owner.
        if(armor && attack == other)
        {
            other.damage(manager, new PlaceholderHeavy(owner), 1f);
        }
    }

    @Override
    public void draw(Batch batch) {
        if(armor)
        {
            // In high-contrast palette mode the batch is tinted with col4 of the death schema
            // before drawing.
            if(PaletteShader.shouldRenderHighContrast()) batch.setColor(GBJamGame.colorMaster.deathSchema.col4);

            owner.getCenterReuse(center);
            // The frame is drawn unscaled, with its corner offset by halfSize 12, so a 24-wide
            // frame centers on the owner: center (100,50) draws from (88,38).
            batch.draw( spikeFanta.getCurrentFrame(),
                        center.x - halfSize,
                        center.y - halfSize
            );
        }
    }

    @Override
    public boolean isArmor() {
        // The delay flag keeps this true through the frame of the pop, even though armor is
        // already false.
        return armor || armorDestroyDelay;
    }


    /**
     * A BaseThingy at (0,0) carrying the HeavyDamage and Projectile markers, used as the attack
     * object for the spike retaliation and reporting the shield owner as its source.
     */
    static class PlaceholderHeavy extends BaseThingy implements HeavyDamage, Projectile
    {
        private final Entity source;
        public PlaceholderHeavy(Entity source)
        {
            super(0,0);
            this.source = source;
        }

        @Override
        public Entity getSource()
        {
            return source;
        }
    }
}

/*
 * A temporary contact-damage hitbox that takes its source's team and dimension and removes itself
 * after a set duration. Each frame updateDormantState keeps it inactive on the dormant animation
 * while dormant time remains, then activates it once. timer then counts toward duration, and end
 * either plays an ending animation with zero contact damage, dying when it finishes, or dies at
 * once. Hits pass two filters: handleCollisionWithEnemy checks reflection and a bitemark rule for
 * the player, then dealContactDamageToEnemy checks the one-hit list and meleeCanHit.
 * initParticleEffects must run before fire hitboxes use the static pools.
 */
package com.aa.gbjam5.logic.object.attack;

import com.aa.gbjam5.gl.particle.CustomParticleEffect;
import com.aa.gbjam5.gl.particle.CustomPool;
import com.aa.gbjam5.logic.GBManager;
import com.aa.gbjam5.logic.object.BaseThingy;
import com.aa.gbjam5.logic.object.Player;
import com.aa.gbjam5.logic.object.Stencil;
import com.aa.gbjam5.logic.object.SurfaceWalker;
import com.aa.tonigdx.dal.AnimationsLoader;
import com.aa.tonigdx.dal.TextureManager;
import com.aa.tonigdx.logic.Entity;
import com.aa.tonigdx.logic.animation.AnimationSheet;
import com.aa.tonigdx.maths.Collision;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.utils.Array;

public class Melee extends BaseThingy implements Projectile, Stencil {

    /**
     * Shared pools, null until initParticleEffects has run.
     */
    public static CustomPool smokePool;
    public static CustomPool firePool;
    /**
     * When set, contact with the player follows the push-out rule in handleCollisionWithEnemy
     * instead of always colliding.
     */
    public boolean bitemark;
    private final float duration;
    /**
     * Targets already damaged; filled only while onlyHitOnce is set and compared by identity.
     */
    private final Array<BaseThingy> hits;
    private boolean fire;
    private CustomPool.PooledEffect fireEffect;
    private float timer;
    /**
     * Remaining time during which the hitbox stays inactive and shows dormantAnimation.
     */
    private float dormant;
    private boolean swordSwing;
    private Entity source;
    private String regularAnimation = "default";
    private String startupAnimation = null;
    private String dormantAnimation = "dormant";
    private String endingAnimation = null;
    /**
     * Set by end when an ending animation plays; from then on the timer and the dormant check are
     * skipped.
     */
    private boolean ending;
    private boolean triggeredSoulboundDeath;
    private boolean onlyHitOnce;
    private AnimationSheet useAsStencil;

    public Melee(BaseThingy src, String name, float duration, float size, float damage, int zdepth) {
        super(0, 4);

        source = src;
        updateFanta(name, (int) size, zdepth);
        this.duration = duration;

        // Hitboxes made by a player get a tracked projectile component tied to that player; other
        // sources get none here.
        if (src instanceof Player) {
            Player player = (Player) src;
            trackedProjectileComponent = new TrackedProjectileComponent.PlayerProjectileComponent(player);
        }

        setTeam(src.getTeam());
        setDimensionOfBeing(src.getDimensionOfBeing());

        setContactDamage(damage);
        setFx(0.95f);
        setFy(0.95f);

        // As constructed it is not solid for bullets, so one Melee never passes another Melee's
        // meleeCanHit check.
        setSolidForBullets(false);

        stunAble = false;
        validTarget = false;

        hits = new Array<>(4);
    }

    public Melee(BaseThingy src, String name, float duration, float size, float damage) {
        this(src, name, duration, size, damage, 2);
    }

    public static void initParticleEffects() {
        // Both effects load their regions from the first texture atlas under the objects/ prefix.
        CustomParticleEffect smoke = new CustomParticleEffect();
        smoke.load(Gdx.files.internal("gfx/particlefx/smoke.txt"),
                TextureManager.getInstance().getTextureAtlases().get(0), "objects/");
        smokePool = new CustomPool(smoke, 4, 12);

        CustomParticleEffect fire = new CustomParticleEffect();
        fire.load(Gdx.files.internal("gfx/particlefx/fire.txt"),
                TextureManager.getInstance().getTextureAtlases().get(0), "objects/");
        firePool = new CustomPool(fire, 4, 12);
    }

    @Override
    public void onSpawn(GBManager gbManager) {
        super.onSpawn(gbManager);
        // Applies the dormant state without consuming time, so a hitbox made dormant before
        // spawning starts inactive on its dormant animation.
        updateDormantState(false, 0);
    }

    @Override
    public void innerAct(GBManager gbManager, float deltaTime) {
        if (!ending) {
            // Skipped once ending, so the dormant check cannot switch away from the ending
            // animation.
            updateDormantState(true, deltaTime);
        }
        super.innerAct(gbManager, deltaTime);
        if (ending) {
            if (getAnimationSheet().isAnimationFinished()) {
                setHealth(-1);
            }
        } else {
            // The timer also runs while dormant, so dormant time counts toward duration, e.g.
            // duration 10 with dormant 4 leaves about 6 of active time.
            timer += deltaTime;
            if (timer > duration) {
                end();
            }
        }
    }

    @Override
    protected void onSoulboundDeath(GBManager gbManager) {
        // The flag makes end run at most once from this path.
        if (!triggeredSoulboundDeath) {
            triggeredSoulboundDeath = true;
            end();
        }
    }

    public void end() {
        if (endingAnimation != null) {
            // Contact damage drops to zero so the ending animation cannot hurt anything; innerAct
            // removes the hitbox once the animation finishes.
            setContactDamage(0);
            getAnimationSheet().setCurrentAnimation(endingAnimation, true);
            ending = true;
        } else {
            setHealth(-1);
        }
    }

    protected void updateDormantState(boolean decrement, float deltaTime) {
        if (dormant > 0) {
            if (decrement) {
                dormant -= deltaTime;
            }
            getAnimationSheet().setCurrentAnimation(dormantAnimation);
            setActive(false);
        } else if (!isActive()) {
            if (startupAnimation != null) {
                getAnimationSheet().setCurrentAnimationFollowupLoop(startupAnimation, regularAnimation);
            } else {
                getAnimationSheet().setCurrentAnimation(regularAnimation, true);
            }
            setActive(true);
        }
    }

    @Override
    public void die(GBManager gbManager) {
        super.die(gbManager);
        // Fire hitboxes leave a smoke effect from the shared pool at their position and rotation.
        if (fire) {
            CustomPool.PooledEffect smk = smokePool.obtain();
            smk.setPosition(getX(), getY());
            smk.setAngleOfEmitters(getRotation());
            smk.start();
            gbManager.addParticleEffect(smk);
        }
        cleanup(gbManager);
    }

    @Override
    public void cleanup(GBManager gbManager) {
        super.cleanup(gbManager);
        if (fireEffect != null) {
            // Present only if spawnFireParticles was called; the effect gets allowCompletion here
            // rather than being removed directly.
            fireEffect.allowCompletion();
        }
    }

    public void setOnlyHitOnce(boolean onlyHitOnce) {
        this.onlyHitOnce = onlyHitOnce;
    }

    @Override
    public void hasHit(GBManager gbManager, BaseThingy target, float damage, float knockback) {
        super.hasHit(gbManager, target, damage, knockback);
        // Records the target so dealContactDamageToEnemy skips it on later contacts.
        if (onlyHitOnce) {
            hits.add(target);
        }
    }

    @Override
    protected void handleCollisionWithEnemy(BaseThingy other, Collision collision, GBManager gbManager) {
        // If the target reports no interaction after reflection handling, the collision is ignored
        // entirely.
        if (other.handleReflection(gbManager, this).interact) {
            if (bitemark && other instanceof Player) {
                Player enemy = (Player) other;
                // A player who landed a dash more than 2 ticks ago and has not touched a spiky
                // floor is only pushed out, provided this hitbox has existed longer than 2 time
                // units. Otherwise the player is flagged as touching a spiky floor and takes the
                // normal collision.
                if (enemy.getTicksSinceLandingDash() > 2 && !enemy.touchedSpikyFloor && timer > 2) {
                    SurfaceWalker.pushOutSolidWalkers(collision, enemy);
                } else {
                    enemy.touchingSpikyFloor = true;
                    super.handleCollisionWithEnemy(other, collision, gbManager);
                }
            } else {
                super.handleCollisionWithEnemy(other, collision, gbManager);
            }
        }
    }

    @Override
    protected void dealContactDamageToEnemy(GBManager gbManager, BaseThingy other, Collision normalUntried) {
        // Identity check against hits; without onlyHitOnce the list stays empty and every contact
        // may deal damage.
        if (onlyHitOnce && hits.contains(other, true)) {
            return;
        }
        if (meleeCanHit(other)) {
            super.dealContactDamageToEnemy(gbManager, other, normalUntried);
        }
    }

    protected boolean meleeCanHit(BaseThingy other) {
        if (swordSwing) {
            // Sword swings can also strike bullets; otherwise only targets solid for bullets are
            // hit.
            return other.isSolidForBullets() || other instanceof Bullet;
        }

        return other.isSolidForBullets();
    }

    @Override
    public Entity getSource() {
        return source;
    }

    public void resetDuration() {
        // Restarts the lifetime countdown; has no effect on an ending already in progress, since
        // the timer is not checked then.
        timer = 0;
    }

    public static Melee createFire(BaseThingy src, float duration) {
        Melee melee = new Melee(src, "fire", duration, 8, 1);
        // Marks the hitbox so die leaves smoke; the flame particles come separately from
        // spawnFireParticles.
        melee.fire = true;
        return melee;
    }

    public void spawnFireParticles(GBManager gbManager) {
        // Kept in fireEffect so cleanup can release it later.
        fireEffect = firePool.obtain();
        fireEffect.setPosition(getX(), getY());
        fireEffect.setAngleOfEmitters(getRotation());
        fireEffect.start();
        gbManager.addParticleEffect(fireEffect);
    }

    public void setDormant(float seconds) {
        dormant = seconds;
        if (dormant > 0) {
            // Deactivates at once so the hitbox cannot hit before the next dormant update.
            setActive(false);
        }
    }

    @Override
    public boolean isDamageAble() {
        // Hitboxes never take damage themselves.
        return false;
    }

    @Override
    public void drawStencil(Batch batch) {
        // Swaps in the stencil sheet just for this render and then restores the original;
        // setUseAsStencil must have been called first.
        AnimationSheet afa = getAnimationSheet();
        setAnimationSheet(useAsStencil, false, false);
        innerRender(batch);
        setAnimationSheet(afa, false, false);
    }

    public void setUseAsStencil(String sheet, String anim) {
        // Loads a sheet instance fixed to one animation for drawStencil.
        useAsStencil = AnimationsLoader.getInstance().getAnimationSheetInstance(sheet);
        useAsStencil.setCurrentAnimation(anim);
    }

    public void setRegularAnimation(String regularAnimation) {
        this.regularAnimation = regularAnimation;
    }

    public void setStartupAnimation(String startupAnimation) {
        this.startupAnimation = startupAnimation;
    }

    public void setEndingAnimation(String endingAnimation) {
        this.endingAnimation = endingAnimation;
    }

    public void setSwordSwing(boolean swordSwing) {
        this.swordSwing = swordSwing;
    }

}

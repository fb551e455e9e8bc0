/*
 * Runs a support enemy that leaps off the nearest map surface on spawn, falls back onto it, and
 * then keeps sending a small shield projectile to allied entities. onSpawn starts the jump and
 * spawns a companion Visual that serves as the projectile's sprite. innerAct then moves an integer
 * state from 1 (rising on a timer) to 2 (falling until it reattaches) to 3 (shield duty).
 * Candidates must pass isValidShieldTarget and noOneElseIsTargetingIt. The second check reads the
 * shieldTarget field of every Generator, so a new pick skips entities that another generator is
 * already chasing. die also removes the companion Visual.
 */
package com.aa.gbjam5.logic.object.enemy;

import com.aa.gbjam5.dal.SoundLibrary;
import com.aa.gbjam5.logic.GBManager;
import com.aa.gbjam5.logic.Particles;
import com.aa.gbjam5.logic.map.MapSurface;
import com.aa.gbjam5.logic.object.BaseThingy;
import com.aa.gbjam5.logic.object.SurfaceWalker;
import com.aa.gbjam5.logic.object.attack.Projectile;
import com.aa.gbjam5.logic.object.shield.BubbleShield;
import com.aa.gbjam5.logic.object.shield.NoShield;
import com.aa.gbjam5.logic.object.shield.Shield;
import com.aa.gbjam5.logic.object.training.Visual;
import com.aa.tonigdx.dal.audio.SoundManager;
import com.aa.tonigdx.logic.Entity;
import com.aa.tonigdx.logic.Timer;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;

public class Generator extends SurfaceWalker{
    private static final Vector2 tempPos = new Vector2();
    private static final Vector2 tempDir = new Vector2();

    /**
     * Cooldown between shield searches. It only advances while no target is set. A successful pick
     * resets it fully, and an empty search uses the shorter check interval instead.
     */
    private final Timer shieldTimer = new Timer(120f, true);
    private final float shieldCheckInterval = 9f;
    private final Vector2 shieldMagic = new Vector2();
    /**
     * Null means no projectile is in flight. Other generators read this field so they avoid
     * picking the same entity.
     */
    private BaseThingy shieldTarget;
    private Visual projectileVisual;
    /**
     * 1 means rising after spawn, 2 means falling back to the surface, and 3 means attached and
     * casting shields.
     */
    private int state;

    private float initialSpawnHeight                        = -14f;
    private final float initialJumpSpeed                    = 2f;
    private final float initialGravity                      = 0.05f;
    private final float initialGravityBoost                 = 0.2f;
    /**
     * Length of the rising phase. During it, gravity of 0.05 against the normal slows the 2-unit
     * launch.
     */
    private final Timer initialJumpTimer                    = new Timer(40f, false);

    private final Vector2 fallDirection                     = new Vector2();
    private final Vector2 tempCenter                        = new Vector2();
    private final Timer tickTimer                           = new Timer(1f, false);

    public Generator(){
        super(8,0,false);

        updateFanta("generator", 32, 10);
        spawnCategory = 2;
        surfaceHoverDistance = 1f;

        setTeam(2);
        setContactDamage(0f);
        setMaxHealthFull(20f);
        hurtSound = SoundLibrary.ENEMY_HIT;
        dieSound = SoundLibrary.ENEMY_EXPLODE;
    }

    @Override
    public void onSpawn(GBManager manager) {
        super.onSpawn(manager);

        attachToClosestSurface(manager);
        MapSurface surface = getAttachedSurface();

        surface.positionOnSurface(this, initialSpawnHeight);

        Vector2 surfaceNormal = surface.getSurfaceNormal(getCenterReuse(tempCenter));
        setSpeed(surfaceNormal, initialJumpSpeed);

        setGx(-surfaceNormal.x * initialGravity);
        setGy(-surfaceNormal.y * initialGravity);

        fallDirection.set(surfaceNormal);

        getAnimationSheet().setCurrentAnimation("jump_up", true);
        Particles.spawnLeafParticles(manager, surface.positionOnSurface(getCenterReuse(tempCenter), 0f), surfaceNormal, 5, manager.getLoadedWorldData().isJungle());

        state = 1;

        // The sprite sits one z step above the generator and stays dormant until a search runs.
        projectileVisual = new Visual("mini_shield");
        projectileVisual.getAnimationSheet().setCurrentAnimation("dormant");
        projectileVisual.setZDepth(getZDepth()+1);
        manager.spawnEntity(projectileVisual);
    }

    @Override
    public void calculateSpawnLocation(GBManager manager, Vector2 vector) {
        MapSurface surface = closestSurface(manager);
        surface.positionOnSurface(vector, 0f);
    }

    @Override
    protected void innerAct(GBManager manager, float delta) {
        super.innerAct(manager, delta);

        // Parks the sprite on the generator every frame. In state 3 with a target, the later
        // setCenter(shieldMagic) overrides this.
        projectileVisual.setCenter(this);

        switch (state){
            case 1:
                if(initialJumpTimer.advanceAndCheckTimer(delta)){
                    initialJumpTimer.resetTimer();
                    state = 2;
                    // Gravity rises from 0.05 to 0.2 against the spawn normal, so the generator
                    // falls back faster than it rose.
                    setGx(-fallDirection.x * initialGravityBoost);
                    setGy(-fallDirection.y * initialGravityBoost);

                    getAnimationSheet().setCurrentAnimation("jump_down");
                }
                break;
            case 2:
                // Once it touches a border again, all motion is frozen so shields are cast from a
                // fixed spot.
                if(checkAttachingToBorders(manager, true)){
                    state = 3;

                    getAnimationSheet().setCurrentAnimation("default");
                    setSx(0f);
                    setSy(0f);
                    setGx(0f);
                    setGy(0f);
                }
                break;
            case 3:
                if(shieldTarget != null){
                    Vector2 toTarget = shieldTarget.getCenterReuse(tempCenter).sub(shieldMagic);
                    // Arrival is judged on the distance before this frame's step of at most 3 per
                    // time unit. For example, from 10 units at delta 1 it goes 10, 7, 4, 1 and
                    // counts as close on the fourth frame.
                    boolean close = toTarget.len() < 2f;
                    toTarget.limit(delta * 3f);
                    shieldMagic.add(toTarget);
                    projectileVisual.setCenter(shieldMagic);

                    if(tickTimer.advanceAndCheckTimer(delta)){
                        Vector2 dir = tempDir.setToRandomDirection();
                        Vector2 pos = tempPos.set(shieldMagic).add(dir.x * 3f, dir.y *3f);
                        tickTimer.reduceTimerOnce();
                        Particles.spawnBulletTrail(manager, pos, "mini_shield_trail", toTarget);
                    }

                    // On arrival, a target with no shield gets a new BubbleShield and a non-armor
                    // shield is allowed to restore. Armor gets nothing, and the sound plays only
                    // on success.
                    if(close){
                        if(shieldTarget.isAlive()){
                            boolean success;
                            if(shieldTarget.getShield() == NoShield.NOOP){
                                shieldTarget.setShield(new BubbleShield(shieldTarget, 30f));
                                success = true;
                            } else if(!shieldTarget.getShield().isArmor()){
                                shieldTarget.getShield().allowRestore(manager);
                                success = true;
                            } else{
                                success = false;
                            }
                            if(success){
                                SoundManager.play(SoundLibrary.BUBBLE_SHIELD_CREATE);
                            }
                        }
                        // The target is cleared even if it died or was armored, which restarts the
                        // cooldown count.
                        shieldTarget = null;
                        projectileVisual.getAnimationSheet().setCurrentAnimation("dormant");
                    }

                } else{
                    if(shieldTimer.advanceAndCheckTimer(delta)){
                        Array<BaseThingy> validTargets = new Array<>();
                        for (Entity entity : manager.getEntities()) {
                            if(entity instanceof BaseThingy){
                                BaseThingy thingy = (BaseThingy)entity;
                                if(isValidShieldTarget(manager, thingy) && noOneElseIsTargetingIt(manager, thingy)){
                                    validTargets.add(thingy);
                                }
                            }
                        }
                        projectileVisual.getAnimationSheet().setCurrentAnimation("default");
                        if(validTargets.size > 0){
                            validTargets.shuffle();
                            shieldTarget = validTargets.get(0);
                            shieldMagic.set(x, y);

                            SoundManager.play(SoundLibrary.BUBBLE_SHIELD_MAGIC);
                            getAnimationSheet().setCurrentAnimation("shooting", true);
                            getAnimationSheet().setFollowupAnimation("default");

                            shieldTimer.resetTimer();
                        } else{
                            getAnimationSheet().setCurrentAnimation("charged");
                            // With no candidate, the timer is set using the 9-unit interval
                            // instead of resetTimer, so the search repeats sooner.
                            shieldTimer.setTimerLessThanDuration(shieldCheckInterval);
                        }
                    }
                }
                break;
        }
    }

    /**
     * Excludes itself, hostiles, projectiles, visuals, bombs and any SurfaceWalker, which covers
     * every Generator. A candidate must have no shield or a BubbleShield that can restore.
     */
    public boolean isValidShieldTarget(GBManager manager, BaseThingy thingy){
        Shield shield = thingy.getShield();
        return  thingy != this
                && !isHostile(thingy)
                && !(thingy instanceof Projectile)
                && !(thingy instanceof SurfaceWalker)
                && !(thingy instanceof Visual)
                && !(thingy instanceof Bomb)
                && (shield == NoShield.NOOP ||
                        (shield instanceof BubbleShield && shield.canRestore(manager)));
    }

    /**
     * This generator is included in the scan, but the method is only called while its own
     * shieldTarget is null, so only other generators can block a candidate.
     */
    public boolean noOneElseIsTargetingIt(GBManager manager, BaseThingy thingy){
        for (int i = 0; i < manager.getEntities().size; i++) {
            Entity entity = manager.getEntities().get(i);
            if(entity instanceof Generator){
                if(((Generator)entity).shieldTarget == thingy){
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Passes 0 instead of the 9-unit interval used after an empty search.
     */
    public void skipCooldown(){
        shieldTimer.setTimerLessThanDuration(0f);
    }

    @Override
    public void die(GBManager manager) {
        super.die(manager);

        Particles.enemyExplode(manager, this, "big");

        // The companion Visual is a separate entity, so it has to be killed here alongside the
        // generator.
        manager.killEntity(projectileVisual, true);
    }
}

/*
 * Runs a stationary, surface-bound support enemy that hands spike shields to non-hostile allies.
 * When shieldTimer fires with no target, innerAct gathers eligible entities: not hostile, not
 * projectiles, surface walkers, bombs or visuals, unshielded or holding a restorable SpikeShield,
 * and not already targeted by any generator. It picks one at random and moves a visual projectile
 * toward it at a limited speed. On arrival, the target gets a new SpikeShield or a restore of its
 * existing one, and the generator goes back to waiting. noOneElseIsTargetingIt reads every
 * generator's shieldTarget, so that field is state shared across instances.
 */
package com.aa.gbjam5.logic.object.enemy;

import com.aa.gbjam5.dal.SoundLibrary;
import com.aa.gbjam5.logic.GBManager;
import com.aa.gbjam5.logic.Particles;
import com.aa.gbjam5.logic.map.MapSurface;
import com.aa.gbjam5.logic.object.BaseThingy;
import com.aa.gbjam5.logic.object.SurfaceWalker;
import com.aa.gbjam5.logic.object.attack.Projectile;
import com.aa.gbjam5.logic.object.shield.NoShield;
import com.aa.gbjam5.logic.object.shield.Shield;
import com.aa.gbjam5.logic.object.shield.SpikeShield;
import com.aa.gbjam5.logic.object.training.Visual;
import com.aa.tonigdx.dal.audio.SoundManager;
import com.aa.tonigdx.logic.Entity;
import com.aa.tonigdx.logic.Timer;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;

public class SpikeGenerator extends SurfaceWalker {
    /**
     * Static, so all generators share these scratch vectors; they hold only per-call trail values.
     */
    private static final Vector2 tempPos = new Vector2(), tempDir = new Vector2();

    private final Timer shieldTimer = new Timer(120, true);
    private final float shieldCheckInterval = 20;
    /**
     * Non-null while a projectile is in flight. Other generators read it to avoid choosing the
     * same target.
     */
    private BaseThingy shieldTarget;
    /**
     * Current position of the in-flight projectile. It starts at the generator's center when a
     * target is picked.
     */
    private final Vector2 shieldMagic = new Vector2();

    private final Timer tickTimer = new Timer(1, false);
    private Visual projectileVisual;

    public SpikeGenerator() {
        super(8, 0, false);

        hurtSound = SoundLibrary.ENEMY_HIT;
        dieSound = SoundLibrary.ENEMY_EXPLODE;
        updateFanta("generator_spikes", 16, 4);
        surfaceHoverDistance = 4;
        setTeam(2);
        setContactDamage(0);
        setFixated(true);
        setMaxHealthFull(20);
    }

    @Override
    public void onSpawn(GBManager gbManager) {
        super.onSpawn(gbManager);
        attachToClosestSurface(gbManager);

        projectileVisual = new Visual("mini_spike_shield");
        projectileVisual.getAnimationSheet().setCurrentAnimation("dormant");
        projectileVisual.setZDepth(getZDepth()+1);
        gbManager.spawnEntity(projectileVisual);

    }

    @Override
    public void calculateSpawnLocation(GBManager gbManager, Vector2 locationOut) {
        MapSurface surface = closestSurface(gbManager);
        surface.positionOnSurface(locationOut, getRadius());
    }

    @Override
    protected void innerAct(GBManager gbManager, float delta) {
        super.innerAct(gbManager, delta);
        // Parks the projectile visual 8 units out along the surface normal. The in-flight branch
        // below overrides this position.
        projectileVisual.setCenter(getCenter().mulAdd(getSurfaceNormal(), 8));

        if(shieldTarget!=null){
            Vector2 delta2target = shieldTarget.getCenter().sub(shieldMagic);
            // Arrival is tested on the distance before this frame's step. The projectile counts as
            // arrived once it starts a frame within 2 units, even if the step does not quite reach
            // the target.
            boolean hasReachedTarget = delta2target.len() < 2;
            // Caps movement at 3 units per unit of delta. For example, a 10-unit gap at delta 1
            // shrinks by 3 per frame.
            delta2target.limit(delta * 3);
            shieldMagic.add(delta2target);
            projectileVisual.setCenter(shieldMagic);

            if(tickTimer.advanceAndCheckTimer(delta)){
                tempDir.setToRandomDirection();
                tempPos.set(shieldMagic).add(tempDir.x*3, tempDir.y*3);
                tickTimer.reduceTimerOnce();
                Particles.spawnBulletTrail(gbManager, tempPos, "mini_shield_trail", delta2target);
            }

            if(hasReachedTarget){
                // A target that died during the flight gets no shield, but the projectile is still
                // used up.
                if(shieldTarget.isAlive()){
                    SoundManager.play(SoundLibrary.SPIKE_SHIELD_CREATE);
                    if(shieldTarget.getShield() == NoShield.NOOP){
                        shieldTarget.setShield(new SpikeShield(shieldTarget, 30));
                    }else{
                        shieldTarget.getShield().allowRestore(gbManager);
                    }
                }
                shieldTarget=null;
                projectileVisual.getAnimationSheet().setCurrentAnimation("dormant");
            }
        }else{
            if(shieldTimer.advanceAndCheckTimer(delta)){

                // Every BaseThingy in the manager is checked; the generator itself is ruled out in
                // isValidShieldTarget.
                Array<BaseThingy> potentialShieldReceivers = new Array<>();
                for (Entity entity : gbManager.getEntities()) {
                    if(entity instanceof BaseThingy
                            && isValidShieldTarget(gbManager, (BaseThingy) entity)
                            && noOneElseIsTargetingIt(gbManager, (BaseThingy) entity))
                        potentialShieldReceivers.add((BaseThingy) entity);
                }

                projectileVisual.getAnimationSheet().setCurrentAnimation("default");

                if(potentialShieldReceivers.size>0){
                    // Shuffling then taking index 0 picks a uniformly random candidate.
                    potentialShieldReceivers.shuffle();
                    shieldTarget = potentialShieldReceivers.get(0);
                    shieldMagic.set(getCenter());

                    //activate vfx!
                    SoundManager.play(SoundLibrary.SPIKE_SHIELD_MAGIC);
                    getAnimationSheet().setCurrentAnimation("shooting", true);
                    shieldTimer.resetTimer();
                }else{
                    //no targets were found, set a faster timer...
                    getAnimationSheet().setCurrentAnimation("charged");
                    // Called with shieldCheckInterval so the next search comes sooner than the
                    // full 120 period.
                    shieldTimer.setTimerLessThanDuration(shieldCheckInterval);
                }

            }
        }

    }

    public boolean isValidShieldTarget(GBManager gbManager, BaseThingy baseThingy){
        Shield shield = baseThingy.getShield();
        // && binds tighter than ||, so the last clause accepts either no shield at all or a
        // SpikeShield whose canRestore is true.
        return baseThingy!=this
                    && !isHostile(baseThingy)
                    && !(baseThingy instanceof Projectile)
                    && !(baseThingy instanceof SurfaceWalker)
                    && !(baseThingy instanceof Bomb)
                    && !(baseThingy instanceof Visual)
                    && (shield == NoShield.NOOP || shield instanceof SpikeShield && shield.canRestore(gbManager));
    }

    /**
     * Also counts this generator's own shieldTarget; during a search that field is null, so it
     * does not exclude anything.
     */
    public boolean noOneElseIsTargetingIt(GBManager gbManager, BaseThingy baseThingy){
        for (int i = 0; i < gbManager.getEntities().size; i++) {
            Entity e = gbManager.getEntities().get(i);
            if(e instanceof SpikeGenerator && ((SpikeGenerator) e).shieldTarget == baseThingy) return false;
        }
        return true;
    }

    @Override
    public void die(GBManager gbManager) {
        super.die(gbManager);
        Particles.enemyExplode(gbManager, this, "big");
        // The projectile visual is a separate entity, so it is removed by hand when the generator
        // dies.
        gbManager.killEntity(projectileVisual, true);
    }
}

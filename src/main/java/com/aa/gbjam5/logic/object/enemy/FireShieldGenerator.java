/*
 * Implements a fixed enemy that hides on a surface until adopt hands it a target. It then gives
 * that target a FireShield and draws a particle trail toward it. Generators can shield other
 * generators, which forms chains. shieldTarget links down to the child, and the generator's own
 * FireShield links up to its parent generator. A 120-tick protection timer is reset along the
 * whole chain on adopt, on damage and on notifyOfAttack. When it expires, breakChain drops every
 * link in both directions, and each generator spends 3 ticks in RECOVER before it becomes HIDDEN
 * and adoptable again. Generators add themselves to manager.fireShieldGenerators on spawn and
 * remove themselves in die and cleanup.
 */
package com.aa.gbjam5.logic.object.enemy;

import com.aa.gbjam5.dal.SoundLibrary;
import com.aa.gbjam5.logic.AnimatedParticle;
import com.aa.gbjam5.logic.GBManager;
import com.aa.gbjam5.logic.Particles;
import com.aa.gbjam5.logic.map.MapSurface;
import com.aa.gbjam5.logic.object.BaseThingy;
import com.aa.gbjam5.logic.object.SurfaceWalker;
import com.aa.gbjam5.logic.object.attack.Projectile;
import com.aa.gbjam5.logic.object.hazard.HellGrill;
import com.aa.gbjam5.logic.object.shield.FireShield;
import com.aa.gbjam5.logic.object.shield.NoShield;
import com.aa.gbjam5.logic.object.shield.Shield;
import com.aa.gbjam5.logic.object.training.Visual;
import com.aa.tonigdx.dal.audio.SoundManager;
import com.aa.tonigdx.logic.Entity;
import com.aa.tonigdx.logic.Timer;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;

public class FireShieldGenerator extends SurfaceWalker {

    private final Timer protectionTimer = new Timer(120f, false);
    private final Timer recoverTimer = new Timer(3f, false);

    /**
     * targetDir is an instance field because innerRender reads it to offset the eye; tempPos and
     * tempDir are shared scratch vectors.
     */
    private final Vector2 targetDir = new Vector2();
    private static final Vector2 tempPos = new Vector2();
    private static final Vector2 tempDir = new Vector2();
    /**
     * Grows by delta only while the generator is protecting a target, and sets the phase of the
     * trail animation.
     */
    private float animationOffset;
    private BaseThingy shieldTarget;
    private State state = State.HIDDEN;

    public FireShieldGenerator() {
        super(8, 0, false);
        hurtSound = SoundLibrary.ENEMY_HIT;
        dieSound = SoundLibrary.ENEMY_EXPLODE;
        updateFanta("fireshield_generator", 30, 8);
        surfaceHoverDistance = 8;
        spawnCategory = 3;
        setTeam(2);
        setContactDamage(0f);
        setFixated(true);
        setMaxHealthFull(20f);
    }

    @Override
    public void onSpawn(GBManager manager) {
        super.onSpawn(manager);
        attachToClosestSurface(manager);
        // Pushes away from any overlapping generator already in the entity list and re-attaches to
        // a surface.
        for (int i = 0; i < manager.getEntities().size; i++) {
            Entity entity = manager.getEntities().get(i);
            if (entity instanceof FireShieldGenerator) {
                makeSureYouDontOverlap(manager, (BaseThingy) entity);
            }
        }
        manager.fireShieldGenerators.add(this);
    }

    /**
     * Two things overlap when their center distance is less than the sum of their radii. For
     * example, radii of 8 and 8 at distance 10 overlap. The generator is pushed out and then
     * re-attached, so that it stays on a surface.
     */
    public void makeSureYouDontOverlap(GBManager manager, BaseThingy baseThingy) {
        float distTo = distTo(baseThingy);
        if (distTo < getRadius()+baseThingy.getRadius()) {
            pushOutOf(baseThingy);
            attachToClosestSurface(manager);
        }
    }

    @Override
    public void calculateSpawnLocation(GBManager manager, Vector2 pos) {
        MapSurface nearestSurface = closestSurface(manager);
        nearestSurface.positionOnSurface(pos, getRadius());
    }

    /**
     * RECOVER does not count as idle, so a generator cannot be adopted again until the recover
     * timer has run out.
     */
    public boolean isIdle() {
        return state == State.HIDDEN;
    }

    /**
     * A dead or invalid candidate clears any current target and returns false. On success, the
     * generator shields the target, moves to PROTECTING, separates from the others and the target,
     * and resets the chain timers.
     */
    public boolean adopt(GBManager manager, BaseThingy candidate) {
        if (!candidate.isAlive() || !isValidShieldTarget(manager, candidate)) {
            shieldTarget = null;
            return false;
        }
        shieldTarget = candidate;
        if (!candidate.getShield().isArmor()) SoundManager.play(SoundLibrary.FIRE_SHIELD_CREATE);
        // The FireShield keeps a reference to this generator; breakChainParent and
        // updateFireShieldChainParent follow that link upward.
        shieldTarget.setShield(new FireShield(shieldTarget, this));
        getAnimationSheet().setCurrentAnimation("shooting", true);
        state = State.PROTECTING;
        Particles.spawnGrillSmoke(manager, this);
        protectionTimer.resetTimer();
        for(int i = 0; i < manager.getEntities().size; i++) {
            Entity entity = manager.getEntities().get(i);
            if (entity instanceof FireShieldGenerator && entity != this) {
                makeSureYouDontOverlap(manager, (BaseThingy) entity);
            }
        }
        makeSureYouDontOverlap(manager, shieldTarget);
        updateFireShieldChain();
        return true;
    }

    @Override
    protected void innerAct(GBManager manager, float delta) {
        super.innerAct(manager, delta);
        // A hidden generator shows no health bar, and bullets pass through it.
        if (state == State.HIDDEN) {
            getAnimationSheet().setCurrentAnimation("hidden");
            canShowHealthbar = false;
            setSolidForBullets(false);
        } else if (state == State.PROTECTING) {
            canShowHealthbar = true;
            setSolidForBullets(true);
            if (shieldTarget != null) {
                animationOffset += delta;
                getAnimationSheet().setCurrentAnimation("active");
                // targetDir becomes the unit direction to the target, which innerRender uses for
                // the eye.
                shieldTarget.getCenterReuse(targetDir).sub(this.getCenter()).nor();
                Vector2 tempPos = FireShieldGenerator.tempPos;
                getCenterReuse(tempPos);
                Vector2 tempDir = FireShieldGenerator.tempDir;
                shieldTarget.getCenterReuse(tempDir).sub(tempPos);
                // tempDir is scaled to one tenth of the gap to the target, so the 9 particles sit
                // at 0/10 to 8/10 of the way from the generator.
                int particles = 9;
                tempDir.scl(1f / (particles + 1));
                for (int i = 0; i < particles; i++) {
                    AnimatedParticle animatedParticle = Particles.spawnSimpleAnimatedParticle(manager.particlesBelowPlayerBullets, tempPos, "tiny_trail", "yellow", getRotation());
                    // Make them disappear quicker
                    animatedParticle.setTime(2f);
                    // Offset animation time
                    float animDuration = animatedParticle.getAnimationSheet().getCurrentAnimation().getAnimationDuration();
                    // Each particle runs 2 time units behind the one before it. Java's % can
                    // return a negative value, so it is wrapped. For example, an offset of 3, i of
                    // 4 and a duration of 6 give -5, which wraps to 1.
                    float newAnimTime = (animationOffset + i * -2) % animDuration;
                    if (newAnimTime < 0) {
                        newAnimTime += animDuration;
                    }
                    animatedParticle.getAnimationSheet().setTime(newAnimTime);
                    tempPos.add(tempDir);
                }
            }
            // Check should stop protecting
            if (protectionTimer.advanceAndCheckTimer(delta)) {
                protectionTimer.resetTimer();
                breakChain();
            }
        } else if (state == State.RECOVER) {
            getAnimationSheet().setCurrentAnimation("hidden");
            canShowHealthbar = false;
            setSolidForBullets(false);
            // After the 3-tick recovery the generator returns to HIDDEN and isIdle reports true.
            if (recoverTimer.advanceAndCheckTimer(delta)) {
                recoverTimer.resetTimer();
                state = State.HIDDEN;
            }
        }
    }

    /**
     * Accepts only a target that is not this generator, not hostile, not a projectile, visual or
     * grill, and that reports itself a valid target. Its shield must be exactly NoShield.NOOP. A
     * generator whose deepest protected thing is this one is also refused, which stops the chain
     * from looping.
     */
    public boolean isValidShieldTarget(GBManager manager, BaseThingy baseThingy) {
        Shield currentShield = baseThingy.getShield();
        return baseThingy!=this &&
                !isHostile(baseThingy) &&
                !(baseThingy instanceof Projectile) &&
                !(baseThingy instanceof Visual) &&
                !(baseThingy instanceof HellGrill) &&
                baseThingy.isValidTarget() &&
                NoShield.NOOP==currentShield &&
                !(baseThingy instanceof FireShieldGenerator && ((FireShieldGenerator) baseThingy).whoIsProtected() == this); // Dont create circular generator chains
    }

    /**
     * Follows shieldTarget through generators down to the last link. For example, with A
     * protecting B and B protecting E, A reports E; if B had no target, A would report B. It
     * returns null when there is no target.
     */
    public BaseThingy whoIsProtected() {
        if (shieldTarget instanceof FireShieldGenerator) {
            BaseThingy deeperProtectedDude = ((FireShieldGenerator) shieldTarget).whoIsProtected();
            if (deeperProtectedDude!=null) {
                return deeperProtectedDude;
            }
        }
        return shieldTarget;
    }

    @Override
    public void innerRender(Batch batch) {
        super.innerRender(batch);
        if (state == State.PROTECTING) {
            Animation eye = getAnimationSheet().getAnimation("eye");
            // The eye frame is drawn 2 units toward the target, offset by -15 from x and y.
            TextureRegion frame = (TextureRegion) eye.getKeyFrame(0f);
            batch.draw(frame, this.x-15 + targetDir.x * 2, this.y-15 + targetDir.y * 2);
        }
    }

    @Override
    public void die(GBManager manager) {
        super.die(manager);
        Particles.enemyExplode(manager, this, "big");
        // On death, the shield it gave its target is destroyed.
        if (shieldTarget != null) {
            shieldTarget.getShield().destroy(manager, this);
        }
        manager.fireShieldGenerators.remove(this);
    }

    @Override
    public void cleanup(GBManager manager) {
        super.cleanup(manager);
        manager.fireShieldGenerators.remove(this);
    }

    @Override
    public void doWhenActuallyHurt(GBManager manager, BaseThingy other, float applicableDamage) {
        super.doWhenActuallyHurt(manager, other, applicableDamage);
        // Taking damage refreshes the timers of the whole chain.
        updateFireShieldChain();
    }

    /**
     * Softer chain break. Usually happens from the deeper chain level
     */
    public void stopProtecting() {
        // Only this link is released: the target loses its shield, and the generator waits in
        // RECOVER.
        state = State.RECOVER;
        if (shieldTarget != null) {
            shieldTarget.setShield(NoShield.NOOP);
            shieldTarget = null;
        }
    }

    /**
     * Break chain in both ways
     */
    public void breakChain() {
        // The child side is broken before the parent side; the second stopProtecting call on this
        // generator finds the target already cleared.
        breakChainChild();
        breakChainParent();
    }

    /**
     * recursively break the children fire shields in the chain and stop shielding the current target
     */
    public void breakChainChild() {
        if (shieldTarget instanceof FireShieldGenerator) {
            ((FireShieldGenerator) shieldTarget).breakChainChild();
        }
        stopProtecting();
    }

    /**
     * recursively notify the parents in the chain that they should also stop shielding
     */
    public void breakChainParent() {
        stopProtecting();
        // shield is this generator's own shield; if it is a FireShield, the generator that made it
        // is the parent in the chain.
        if (shield instanceof FireShield) {
            ((FireShield) shield).generator.breakChainParent();
        }
    }

    /**
     * Notify the shielding chain that they should reset their timeouts
     */
    public void updateFireShieldChain() {
        updateFireShieldChainChild();
        updateFireShieldChainParent();
    }

    /**
     * Notify the deeper level that they should reset their timeouts
     */
    public void updateFireShieldChainChild() {
        // Resets this generator's timer and then the timers of every generator below it through
        // shieldTarget.
        protectionTimer.resetTimer();
        if (shieldTarget instanceof FireShieldGenerator) {
            ((FireShieldGenerator) shieldTarget).updateFireShieldChainChild();
        }
    }

    /**
     * Notify the shallow level that they should reset their timeouts
     */
    public void updateFireShieldChainParent() {
        // Resets this generator's timer and then the timers of every generator above it through
        // its own FireShield.
        protectionTimer.resetTimer();
        if (shield instanceof FireShield) {
            ((FireShield) shield).generator.updateFireShieldChainParent();
        }
    }

    public void notifyOfAttack() {
        // Sets PROTECTING directly and does not check whether a target is present.
        state = State.PROTECTING;
        protectionTimer.resetTimer();
        updateFireShieldChain();
    }

    private enum State {
        HIDDEN,
        PROTECTING,
        RECOVER
    }
}

/*
 * A surface-walking enemy whose status holds one of three modes: 0 walks and waits to attack, 2
 * fires a burst along the surface normal, 4 is flipped. While walking it heads away from a player
 * in its own dimension at 0.5, and toward a player in another dimension at 0.3. It fires only when
 * the player shares its dimension and is farther than 16. On spawn it subscribes to the player's
 * hoppedDimension delegate, and a nearby hop into its dimension flips it, lifting and spinning it
 * off the surface. It is damageable only while attacking or flipped.
 */
package com.aa.gbjam5.logic.object.enemy;

import com.aa.gbjam5.dal.SoundLibrary;
import com.aa.gbjam5.logic.AnimatedParticle;
import com.aa.gbjam5.logic.GBManager;
import com.aa.gbjam5.logic.Particles;
import com.aa.gbjam5.logic.map.MapSurface;
import com.aa.gbjam5.logic.object.BaseThingy;
import com.aa.gbjam5.logic.object.CollisionType;
import com.aa.gbjam5.logic.object.Player;
import com.aa.gbjam5.logic.object.SurfaceWalker;
import com.aa.gbjam5.logic.object.attack.Bullet;
import com.aa.gbjam5.logic.object.weapon.shooting.SimpleBurst;
import com.aa.gbjam5.logic.object.weapon.shooting.SimpleShooting;
import com.aa.gbjam5.logic.util.DelegateListener;
import com.aa.tonigdx.dal.audio.SoundManager;
import com.aa.tonigdx.logic.Entity;
import com.aa.tonigdx.logic.Timer;
import com.aa.tonigdx.maths.Collision;
import com.badlogic.gdx.math.Vector2;

public class WarpSam extends SurfaceWalker implements DelegateListener<Player> {

    /**
     * Delay of 60 between starting an attack and its first shot.
     */
    private final Timer attackDelay = new Timer(60f, false);
    /**
     * Counts only while the player is farther than 16; onSpawn pre-advances it by half, so the
     * first attack can come after 150 instead of 300.
     */
    private final Timer fireTimer = new Timer(300f, false);
    private final float walkSpeed = 0.5f, walkAwaySpeed = 0.3f;
    private final float scaredRange = 16f;
    private final float flipRotation = 5f;
    private final float flipForce = 2f;
    /**
     * The flip's upward velocity starts at 2 and loses 0.1 per time unit, stopping after 20 units
     * with the hover distance raised by about 20, from -1 to about 19, while the rotation offset
     * keeps growing by 5 per unit.
     */
    private final float flipGravity = 0.1f;
    private float flipVelocity;
    /**
     * 0 walking, 2 attacking, 4 flipped; no other value is ever set.
     */
    private int status;
    private boolean vulnerable;
    private GBManager gbManager;
    /**
     * Player whose hoppedDimension delegate holds this listener; null when none, so unregister
     * does nothing after its first call.
     */
    private Player registeredTo;
    private final SimpleBurst burst;

    public WarpSam() {
        super(24, 20, true);
        updateFanta("warpsam", 16, 3);
        hurtSound = SoundLibrary.ENEMY_HIT;
        dieSound = SoundLibrary.ENEMY_EXPLODE;
        surfaceHoverDistance = -1f;
        setMaxHealthFull(4f);
        setContactDamage(0f);

        SimpleShooting shot = new SimpleShooting(25f, 1,
                Bullet.BulletType.ENEMY_CHASE);
        burst = new SimpleBurst(2, 25f, shot);
    }

    @Override
    public void onSpawn(GBManager gbManager) {
        super.onSpawn(gbManager);
        setSpeed(0f, 0f);
        this.gbManager = gbManager;
        if (getCenter().len() < 1f) {
            addPosition(2f, 2f);
        }
        attachToClosestSurface(this.gbManager);

        tryToRegisterToPlayer();

        fireTimer.advanceTimer(fireTimer.getDuration() / 2f);
    }

    private void tryToRegisterToPlayer() {
        final Player player;
        // Registers only with a player it is not already registered to.
        if ((player = gbManager.findPlayer()) != null && player != registeredTo) {
            registeredTo = player;
            player.hoppedDimension.register(this);
        }
    }

    private void unregister() {
        if (registeredTo != null) {
            registeredTo.hoppedDimension.unregister(this);
            registeredTo = null;
        }
    }

    @Override
    public void calculateSpawnLocation(GBManager gbManager, Vector2 collisionPoint) {
        MapSurface surface = closestSurface(gbManager);
        // Places the spawn point on the closest surface at one radius away.
        surface.positionOnSurface(collisionPoint, getRadius());
    }

    public void align() {
        // Re-seats onto the attached surface and realigns; flip and every flipped frame call it
        // after changing the hover distance and rotation offset.
        getAttachedSurface().positionOnSurface(this, getSurfaceMaintainDistance());
        alignRotationToCurrentSurface();
    }

    public void flip() {
        // Flipping happens once; no path leads from 4 back to walking, and the enemy stays
        // vulnerable.
        if (status == 4) {
            return;
        }
        getAnimationSheet().setCurrentAnimationFollowupLoop("flipped", null);
        flipVelocity = flipForce;
        status = 4;
        vulnerable = true;
        SoundManager.play(SoundLibrary.WARPSAM_FLIP);
        align();
    }

    @Override
    protected void innerAct(GBManager man, float deltatime) {
        super.innerAct(man, deltatime);
        switch (status) {
            case 0:
                boolean triggerAttack = false;
                boolean playerIsInDimension = false;
                Vector2 moveDir = new Vector2();
                final Player player;
                if ((player = man.findPlayer()) != null) {
                    playerIsInDimension = player.getDimensionOfBeing()
                            == getDimensionOfBeing();
                    getCenterReuse(moveDir).sub(player.getCenter());
                    // An attack is wanted only while the player is farther than scaredRange.
                    triggerAttack = moveDir.len() > scaredRange;
                    if (!playerIsInDimension) {
                        moveDir.scl(-1f);
                    }
                } else {
                    moveDir = getSurfacePerpendicular();
                }
                float moveSpeed = playerIsInDimension ? walkSpeed : walkAwaySpeed;
                moveAlongSurface(moveDir, moveSpeed * deltatime);

                // Short-circuit: the fire timer advances only while triggerAttack holds, and if it
                // expires with the player in another dimension it is not reset here.
                if (triggerAttack && fireTimer.advanceAndCheckTimer(deltatime)) {
                    if (playerIsInDimension) {
                        fireTimer.resetTimer();
                        status = 2;
                        vulnerable = true;
                        burst.reset(man);
                        attackDelay.resetTimer();
                        getAnimationSheet().setCurrentAnimation("attack", true);
                        // Dark dash particles at the surface angle mark the start of the attack.
                        for (AnimatedParticle particle : Particles.dashStartParticle(man,
                                getCenter(),
                                getSurfaceNormal().angleDeg() - 90f, false)) {
                            particle.getAnimationSheet().setCurrentAnimation("dark");
                        }
                    }
                }
                break;
            case 2:
                // Shots begin after the 60-unit delay and repeat each frame until the burst ends,
                // then it closes and becomes invulnerable again.
                if (attackDelay.advanceAndCheckTimer(deltatime)) {
                    if (burst.isStillShooting()) {
                        burst.shootBurstFollow(man,
                                this,
                                getCenter(),
                                getSurfaceNormal());
                    } else {
                        getAnimationSheet()
                                .setCurrentAnimationFollowupLoop("close", "default");
                        status = 0;
                        vulnerable = false;
                    }
                }
                break;
            case 4:
                flipVelocity -= flipGravity * deltatime;
                if (flipVelocity < 0) {
                    flipVelocity = 0;
                }
                surfaceHoverDistance += flipVelocity * deltatime;
                surfaceAlignRotationOffset += flipRotation * deltatime;
                align();
                break;
        }
    }

    @Override
    public void onEvent(Object event, Player eventOwner) {
        // Flips when the hopping player is now in its dimension and within touching distance plus
        // 16.
        if (eventOwner.getDimensionOfBeing() == getDimensionOfBeing()
                && eventOwner.distTo(this) < getRadius() + eventOwner
                .getRadius() + scaredRange) {
            flip();
        }
    }

    @Override
    public boolean isDamageAble() {
        return vulnerable;
    }

    @Override
    public CollisionType handleReflection(GBManager man, BaseThingy aggressor) {
        // While invulnerable, hits are reflected instead of going to the inherited handling.
        if (isDamageAble()) {
            return super.handleReflection(man, aggressor);
        } else {
            return CollisionType.REFLECTED;
        }
    }

    @Override
    public void interactWith(Entity other, Collision coll, GBManager man) {
        super.interactWith(other, coll, man);
        checkForSolidWalkers(coll, other);
    }

    @Override
    public void die(GBManager man) {
        super.die(man);
        Particles.enemyExplode(man, this);
        // Both die and cleanup unregister; the null check makes the second call harmless.
        unregister();
    }

    @Override
    public void cleanup(GBManager man) {
        super.cleanup(man);
        unregister();
    }
}

/*
 * Defines a surface-walking enemy whose behaviour is an integer phase that innerAct checks once
 * per update, with one branch per phase. After spawning it jumps off its surface and falls back.
 * It then idles near the target chosen by getTarget: it backs away when closer than 20 units and
 * throws a spear that falls under gravity on a repeating timer when the target is within
 * aggroRange. After praiseTheSun hands it an object, it shows an alert, hops up to three times,
 * walks toward a point derived from that object's center and jumps off the map, flagging itself
 * escaped so die skips the explosion. Calling contemplateExistence before onSpawn skips the entry
 * jump and makes it wait for a happy player.
 */
package com.aa.gbjam5.logic.object.enemy;

import com.aa.gbjam5.dal.SoundLibrary;
import com.aa.gbjam5.logic.GBManager;
import com.aa.gbjam5.logic.Particles;
import com.aa.gbjam5.logic.map.MapSurface;
import com.aa.gbjam5.logic.object.BaseThingy;
import com.aa.gbjam5.logic.object.Player;
import com.aa.gbjam5.logic.object.SurfaceWalker;
import com.aa.gbjam5.logic.object.attack.Bullet;
import com.aa.gbjam5.logic.object.weapon.shooting.SimpleBurst;
import com.aa.gbjam5.logic.object.weapon.shooting.SimpleShooting;
import com.aa.gbjam5.logic.scenario.Catchable;
import com.aa.tonigdx.dal.audio.SoundManager;
import com.aa.tonigdx.logic.Entity;
import com.aa.tonigdx.logic.Timer;
import com.badlogic.gdx.math.Vector2;

public class Bushmen extends SurfaceWalker implements Catchable {
    //Phases: 0 -> initial jump up, -1 -> falling down, 1 -> idle, 2 -> flee, 3-5 -> spear attack, 6 -> victory,
    //        7-16 -> startled and escaping, 9 -> praise, 10 -> caught, 17 -> waiting for a happy player
    private int phase = 0;

    //Initial jump
    private float initialSpawnHeight = -14;
    /**
     * Launch speed along the surface normal; against initialGravity 0.05 it drops to zero after 2
     * / 0.05 = 40 time units, the same length as initialJumpTimer.
     */
    private final float initialJumpSpeed = 2;
    private final float initialGravity = 0.05f;
    /**
     * Pull used once phase 0 ends, four times initialGravity, so the descent is faster than the
     * rise.
     */
    private final float initialGravityBoost = 0.2f;
    private final Timer initialJumpTimer = new Timer(40, false);

    //Catchable
    private final Vector2 fallDirection = new Vector2();
    /**
     * Decremented on each hop in phase 11; at zero, phase 11 switches to walking away instead of
     * hopping.
     */
    private int jumps = 3; //times catchable can jump away

    //Chase
    private final Vector2 targetPoint = new Vector2();
    /**
     * Output buffers for getCenterReuse, overwritten by each branch before use.
     */
    private final Vector2 tempCenter = new Vector2();
    private final Vector2 tempOtherCenter = new Vector2();
    /**
     * Evaluates to 105; in phase 1 a target between 20 and 105 units away is faced and can trigger
     * a spear throw.
     */
    private final float aggroRange = 120 * 0.875f;
    private final float fleeRange = 20;
    private final float fleeSpeed = 1.0f;
    /**
     * While fleeing, the distance is rechecked only when this expires, so a flee lasts at least 30
     * time units.
     */
    private final Timer fleeTimer = new Timer(30, false);
    /**
     * Advanced in phase 1 whenever a target exists, even out of range, so a throw can follow as
     * soon as the target comes within range.
     */
    private final Timer attackTimer = new Timer(240, true);
    /**
     * Wind-up in phase 3 before the throw in phase 4.
     */
    private final Timer attackDelay = new Timer(30, false);
    /**
     * Pause in phase 5 after a throw before idling again.
     */
    private final Timer attackCooldown = new Timer(30, false);
    /**
     * Duration re-randomized between 20 and 37 in onSpawn; it times the alert pause in phase 8.
     */
    private final Timer surpriseCooldown = new Timer(30, false);
    /**
     * Randomized between 13 and 42 in onSpawn; phase 14 stops walking once within this distance of
     * targetPoint.
     */
    private float minExitDist;

    //Praise
    private final Timer praiseCooldown = new Timer(30, false);
    /**
     * Set by praiseTheSun; when non-null in phase 1 or 3 it starts the alert-and-escape sequence.
     */
    private BaseThingy praising;

    //Attack
    private final SimpleBurst spearBurst;
    /**
     * Optional rival target; getTarget returns whichever of it and the player is nearer.
     */
    private BaseThingy angryAt;

    //FLAP
    private final Timer flapTimer = new Timer(60, false);
    /**
     * Set in phase 16 once it leaves the map, so die skips the death effects.
     */
    private boolean escaped;
    private boolean immortal;

    public Bushmen() {
        super(8, 4, true);

        updateFanta("bushpenguin", 32, 10);
        hurtSound = SoundLibrary.ENEMY_HIT;
        dieSound = SoundLibrary.ENEMY_EXPLODE;

        spawnCategory = 2;

        surfaceHoverDistance = 2;

        setMaxHealthFull(11);

        // Each spear from the base shooter gets bullet gravity 0.1 through enableBulletGravity,
        // with this Bushmen passed in, before it is returned.
        SimpleShooting spear = new SimpleShooting(3.0f, -1.0f, Bullet.BulletType.ENEMY_SPEAR) {
            @Override
            public BaseThingy createProjectile(BaseThingy shooter) {
                Bullet spear = (Bullet) super.createProjectile(shooter);
                Bullet.enableBulletGravity(Bushmen.this, spear, 0.1f);
                return spear;
            }
        };
        // One spear per burst; phase 4 resets the burst before every throw.
        spearBurst = new SimpleBurst(1, 0, spear);
    }

    @Override
    public void onSpawn(GBManager manager) {
        super.onSpawn(manager);

        // Attaching first gives the later surface normal and keepInside a surface to work from.
        MapSurface closest = closestSurface(manager);

        attachToSurface(manager, closest);

        // Phase 17 comes only from contemplateExistence; it skips the entry jump.
        if (phase == 17) {
            keepInside(manager);
        } else {
            closest.positionOnSurface(this, initialSpawnHeight);

            Vector2 surfaceNorm = closest.getSurfaceNormal(getCenterReuse(this.tempCenter));

            // Speed goes out along the normal while gravity pulls back along it; fallDirection
            // keeps that normal so phase 0 can strengthen the pull in the same direction.
            setSpeed(surfaceNorm.cpy().scl(initialJumpSpeed));
            this.setGx(-surfaceNorm.x * initialGravity);
            this.setGy(-surfaceNorm.y * initialGravity);

            this.fallDirection.set(surfaceNorm);

            SoundManager.play(SoundLibrary.BUSHMEN_JUMP);
            getAnimationSheet().setCurrentAnimation("jump_up", true);
            // Leaves burst from the surface point under the center, in the normal's direction.
            Particles.spawnLeafParticles(manager, closest.positionOnSurface(getCenterReuse(this.tempCenter), 0), surfaceNorm, 5, manager.getLoadedWorldData().isJungle());
        }

        this.surpriseCooldown.setDuration(manager.gRand().random(20, 37));
        this.minExitDist = manager.gRand().random(13, 42);
    }

    @Override
    public boolean isDamageAble() {
        return super.isDamageAble() && !this.immortal;
    }

    @Override
    public void calculateSpawnLocation(GBManager manager, Vector2 position) {
        MapSurface closetSurface = closestSurface(manager);

        closetSurface.positionOnSurface(position, 0);
    }

    public void setInitialSpawnHeight(float initialSpawnHeight) {
        this.initialSpawnHeight = initialSpawnHeight;
    }

    public void setAngryAt(BaseThingy angryAt) {
        this.angryAt = angryAt;
    }

    public void contemplateExistence(){
        phase = 17;
    }

    /**
     * On a tie in distance angryAt wins. If one candidate is null the other is returned, and the
     * result is null only when both are absent.
     */
    public BaseThingy getTarget(GBManager manager) {
        Player player = manager.findPlayer();
       if (this.angryAt != null) {
           if (player != null) {
               if (distTo(player) < distTo(this.angryAt)) {
                   return player;
               } else {
                   return this.angryAt;
               }
           } else {
               return this.angryAt;
           }
       } else {
           return player;
       }
    }

    @Override
    protected void innerAct(GBManager manager, float deltaTime) {
        super.innerAct(manager, deltaTime);

        // Waits for the player's isHappy, then clears speed and gravity and starts idling with a
        // fresh attack timer.
        if (this.phase == 17){
            Player player = manager.findPlayer();
            if (player != null && player.isHappy()) {
                phase = 1;
                attackTimer.resetTimer();
                getAnimationSheet().setCurrentAnimation("default");
                setSx(0);
                setSy(0);
                setGx(0);
                setGy(0);
            }
        } else if (phase == 0) {
            // When the 40-unit rise ends, the pull along -fallDirection rises from 0.05 to 0.2 and
            // the falling animation starts.
            if (initialJumpTimer.advanceAndCheckTimer(deltaTime)) {
                initialJumpTimer.resetTimer();
                this.phase = -1;
                this.setGx(-this.fallDirection.x * this.initialGravityBoost);
                this.setGy(-this.fallDirection.y * this.initialGravityBoost);
                getAnimationSheet().setCurrentAnimation("jump_down");
            }
        } else if (this.phase == -1) {
            // Landing is detected by checkAttachingToBorders; all motion is then cleared so idling
            // starts from rest.
            if (checkAttachingToBorders(manager, true)) {
                phase = 1;
                SoundManager.play(SoundLibrary.ENEMY_SOFT_LANDING);
                getAnimationSheet().setCurrentAnimation("default");
                setSx(0);
                setSy(0);
                setGx(0);
                setGy(0);
            }
        } else if (phase == 1) {
            // Praise takes priority over any combat choice.
            if (this.praising != null) {
                this.phase = 7;
            } else {
                Entity target = getTarget(manager);
                if (target != null){
                    Vector2 diff = target.getCenterReuse(this.tempOtherCenter).sub(getCenterReuse(this.tempCenter));

                    attackTimer.advanceTimer(deltaTime);

                    // Example: a target 15 away leads to fleeing; one 60 away is faced and gets a
                    // spear if the timer has expired; at 150 away only the timer advances.
                    if (diff.len() < 20) {
                        this.phase = 2;
                    } else if (diff.len() < aggroRange) {

                        if (attackTimer.checkTimer()) {
                            attackTimer.resetTimer();
                            phase = 3;
                        }
                        // The sign of diff projected on the surface perpendicular picks the facing
                        // side.
                        setFlipX(getSurfacePerpendicular().dot(diff) < 0);
                    }
                } else {
                    // With neither player nor angryAt it strikes the victory pose, and no later
                    // branch leaves phase 6.
                    phase = 6;
                }
            }
        } else if (phase == 2) {
            getAnimationSheet().setCurrentAnimation("walk");
            Entity target = getTarget(manager);
            if (target != null) {
                Vector2 diff = target.getCenterReuse(this.tempOtherCenter).sub(getCenterReuse(this.tempCenter));

                float relDir = getSurfacePerpendicular().dot(diff);

                // Faces away from the target (the reverse of phase 1's flip) and steps along the
                // surface away from the target's side.
                setFlipX(relDir > 0);
                moveAlongSurface(-Math.signum(relDir) * fleeSpeed * deltaTime);

                checkAttachingToBorders(manager, true);
                if (fleeTimer.advanceAndCheckTimer(deltaTime)) {
                    fleeTimer.resetTimer();

                    // If the target is still within 20 units, fleeing goes on for another
                    // interval.
                    if (diff.len() > 20)  {
                        this.phase = 1;
                        getAnimationSheet().setCurrentAnimation("default");
                    }
                }
            } else {
                phase = 1;
            }
        } else if (phase == 3) {
            // Praise can also cancel the wind-up before the throw.
            if (this.praising != null) {
                phase = 7;
            } else {
                getAnimationSheet().setCurrentAnimation("attack");
                if (attackDelay.advanceAndCheckTimer(deltaTime)) {
                    attackDelay.resetTimer();
                    phase = 4;
                }
            }
        } else if (phase == 4) {
            getAnimationSheet().setCurrentAnimation("attack_snap", true);
            // Starts as its own center, so with no target the offset below is zero and the spear
            // goes straight out along the normal.
            Vector2 diff = getCenterReuse(this.tempOtherCenter);

            Entity target = getTarget(manager);
            if (target != null) {
                target.getCenterReuse(diff);
                if (target instanceof SurfaceWalker) {
                    SurfaceWalker walker = (SurfaceWalker) target;
                    // Aims 8 units off a surface walker's surface along that walker's own normal.
                    diff.mulAdd(walker.getSurfaceNormal(), 8);
                }
            }

            Vector2 norm = getSurfaceNormal();

            // Speed is 5% of the offset, capped at length 2.5, plus the surface normal: an offset
            // of 40 gives 2 toward the target, while 80 would give 4 and is capped to 2.5.
            Vector2 speed = diff.sub(getCenterReuse(this.tempCenter)).scl(0.05f).limit(2.5f);
            speed.add(norm);

            spearBurst.reset(manager);
            // Fired 5 units out along the normal; phase 4 lasts a single update.
            spearBurst.shootBurstFollow(manager, this, getCenterReuse(this.tempCenter).mulAdd(norm, 5), speed);

            phase = 5;
        } else if (phase == 5) {
            if (attackCooldown.advanceAndCheckTimer(deltaTime)) {
                attackCooldown.resetTimer();
                phase = 1;
                getAnimationSheet().setCurrentAnimation("default");
            }
        } else if (phase == 6) {
            getAnimationSheet().setCurrentAnimation("victory");
        } else if (phase == 7) {
            getAnimationSheet().setCurrentAnimation("default");
            // Runs once: plays the alert and places the alert token 6 units out along the normal.
            SoundManager.play(SoundLibrary.BUSHMEN_ALERT);
            Particles.spawnAlertToken(manager, getCenterReuse(this.tempCenter).mulAdd(getSurfaceNormal(), 6), getSurfaceNormal());
            phase = 8;
        } else if (phase == 8) {
            if (this.surpriseCooldown.advanceAndCheckTimer(deltaTime)) {
                phase = 11;
                getAnimationSheet().setCurrentAnimation("prep_jump", true);
            }
        } else if (this.phase == 11) {
            // Waits for prep_jump to finish. A hop detaches with speed 0.9 outward, setFx/setFy
            // 0.9 and a gravity of 0.01 toward the surface.
            if (getAnimationSheet().isAnimationFinished()) {
                if (this.jumps > 0) {
                    this.phase = 12;
                    setSpeed(getSurfaceNormal(), 0.9f);
                    setFixated(false);
                    setFx(0.9f);
                    setFy(0.9f);
                    setGravity(getSurfaceNormal(), -0.01f);
                    getAnimationSheet().setCurrentAnimation("struggling", true);
                    this.jumps--;
                    flapTimer.resetTimer();
                } else {
                    // With no hops left, it walks toward the praised object's center negated and
                    // then kept inside the map with margin 8.
                    phase = 14;
                    getAnimationSheet().setCurrentAnimation("walking", true);
                    this.praising.getCenterReuse(this.targetPoint).scl(-1);
                    this.praising.keepPointInside(manager, this.targetPoint, 8);
                }
            }
        } else if (this.phase == 12) {
            // After 60 time units the pull toward the surface grows tenfold to 0.1; phase 13
            // reattaches and returns to phase 11, so hops repeat until jumps is zero.
            if (flapTimer.advanceAndCheckTimer(manager.deltatime)) {
                this.phase = 13;
                setFx(1.0f);
                setFy(1.0f);
                setGravity(getSurfaceNormal(), -0.1f);
                getAnimationSheet().setCurrentAnimation("falling", true);
            }
        } else if (this.phase == 13) {
            if (checkAttachingToBorders(manager, true)) {
               setSpeed(0, 0);
               setFixated(true);
               setGravityZero();

               this.phase = 11;
               getAnimationSheet().setCurrentAnimation("prep_jump", true);
            }
        } else if (this.phase == 14) {
            // The sign of the angle between its own center and targetPoint picks the walking
            // direction.
            float relDir = getCenterReuse(this.tempCenter).angle(this.targetPoint);

            setFlipX(relDir > 0);
            moveAlongSurface(-Math.signum(relDir) * this.fleeSpeed * deltaTime);

            checkAttachingToBorders(manager, true);

            if (getCenterReuse(this.tempCenter).sub(this.targetPoint).len() < this.minExitDist) {
                phase = 15;
                getAnimationSheet().setCurrentAnimation("prep_jump", true);
            }
        } else if (phase == 15) {
            if (getAnimationSheet().isAnimationFinished()) {
                phase = 16;
                getAnimationSheet().setCurrentAnimation("jump2_up", true);
                // Final jump: speed 1 outward and gravity 0.05 back, five times the hop's starting
                // pull.
                setSpeed(getSurfaceNormal(), 1.0f);
                setFixated(false);
                setFx(1.0f);
                setFy(1.0f);
                setGravity(getSurfaceNormal(), -0.05f);
            }
        } else if (this.phase == 16) {
            // Switches to the falling sprite once its speed points back toward the surface.
            if (getSurfaceNormal().dot(getSpeed()) < 0) {
                getAnimationSheet().setCurrentAnimation("jump2_down");
            }

            // Once it is past the map edge by its radius plus 6, health -1 sends it down the
            // normal death path, and escaped keeps die from exploding.
            if (outsideBounds(manager, -getRadius() - 6)) {
                this.escaped = true;
                setHealth(-1);
            }
        } else if (this.phase == 9) {
            getAnimationSheet().setCurrentAnimation("praise");

            // Keeps facing the praised object while it lives; after it dies, waits praiseCooldown
            // and idles again.
            if (this.praising.isAlive()) {
                setFlipX(this.praising.getCenterReuse(this.tempOtherCenter).sub(getCenterReuse(this.tempCenter)).dot(getSurfacePerpendicular()) < 0);
            } else {
                if (this.praiseCooldown.advanceAndCheckTimer(deltaTime)) {
                    this.praising = null;
                    this.phase = 1;
                }
            }
        } else if (this.phase == 10) {
            //Prisoner
            getAnimationSheet().setCurrentAnimation("struggling");
        }
    }

    @Override
    public void die(GBManager manager) {
        // An escaped Bushmen skips both the base death handling and the explosion.
        if (!this.escaped) {
            super.die(manager);
            Particles.enemyExplode(manager, this, "big");
        }
    }

    /**
     * Only stores the object; the next update in phase 1 or 3 starts the alert sequence.
     */
    public void praiseTheSun(GBManager manager, BaseThingy praiseObject) {
        this.praising = praiseObject;
    }

    public void setImmortal(boolean immortal) {
        this.immortal = immortal;
    }

    @Override
    public void getCaught() {
        this.phase = 10;
    }

    @Override
    public void release(Vector2 position, Vector2 speed) {
        this.setHealth(-1); //die
    }
}

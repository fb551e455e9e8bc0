/*
 * A hovering enemy that keeps a bobbing distance from the world origin and can be hijacked by the
 * player. Each frame innerAct picks its team from whether the player stands on its own UfoSurface.
 * While nobody rides it, the frame also runs the state machine PATROL, WINDUP, SHOOTING, COOLDOWN.
 * It then turns the UFO's alignment and adds speed toward the target radius. A dash into it
 * against its alignment attaches the player, who then controls it through drive, push and exit. At
 * zero health it stops working, spins and sinks toward its last hover surface until it leaves the
 * bounds or its health falls below -20.
 */
package com.aa.gbjam5.logic.object.enemy;

import com.aa.gbjam5.dal.SoundData;
import com.aa.gbjam5.dal.SoundLibrary;
import com.aa.gbjam5.logic.GBManager;
import com.aa.gbjam5.logic.Particles;
import com.aa.gbjam5.logic.fsm.State;
import com.aa.gbjam5.logic.fsm.StateMachine;
import com.aa.gbjam5.logic.fsm.TimedState;
import com.aa.gbjam5.logic.map.MapSurface;
import com.aa.gbjam5.logic.object.BaseThingy;
import com.aa.gbjam5.logic.object.Player;
import com.aa.gbjam5.logic.object.SurfaceWalker;
import com.aa.gbjam5.logic.object.attack.Bullet;
import com.aa.gbjam5.logic.object.shield.SpikeShield;
import com.aa.gbjam5.logic.object.weapon.module.SinusModule;
import com.aa.gbjam5.logic.object.weapon.shooting.SimpleBurst;
import com.aa.gbjam5.logic.object.weapon.shooting.SimpleShooting;
import com.aa.tonigdx.dal.audio.SoundManager;
import com.aa.tonigdx.logic.Entity;
import com.aa.tonigdx.logic.Timer;
import com.aa.tonigdx.maths.Collision;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;

public class Ufo extends BaseThingy implements Vehicle {
    private enum UfoType {
        GUNNER, BOMBER
    }

    public static Ufo createGunner() {
        return new Ufo(UfoType.GUNNER);
    }

    public static Ufo createBomber() {
        return new Ufo(UfoType.BOMBER);
    }

    /**
     * Hysteresis margin for hoverSurface: a nearer surface replaces it only if it is more than
     * this much closer, e.g. current 20 and candidate 17 keeps the current one, since 17 + 4 is
     * not below 20.
     */
    private final float overhang = 4f;

    /**
     * Peak tangential patrol speed; PATROL sets patrolMoveSpeed to this times the sine of
     * patrolProgress, so it swings between -0.00625 and 0.00625.
     */
    private final float moveSpeedMax = 0.00625f;
    private final float patrolTurnRate = 0.01f;
    private final float keepHeightForce = 0.0125f;
    /**
     * Speeds above maxSpeed are not cut hard: the excess is kept at 70% per frame, e.g. a speed of
     * 1.8 becomes (1.8 - 0.8) * 0.7 + 0.8 = 1.5.
     */
    private final float maxSpeed = 0.8f;
    private final float slowdown = 0.7f;

    /**
     * Per-frame rotation cap in degrees, scaled by deltatime; also the spin rate of a broken UFO.
     */
    private final float maxRotation = 5f;
    private final float rotationFactor = 1f;

    /**
     * Scales the drive stick, and the share of the player's speed passed on when hijacking and
     * when leaving.
     */
    private final float playerSteerMultiplier = 0.1f;
    private final float playerEnterDashMultiplier = 0.5f;
    private final float playerExitDashMultiplier = 0.2f;


    /**
     * functional turns false at health 0 or below; alive turns false only when a broken UFO leaves
     * the bounds; isAlive needs alive and health above -20.
     */
    private boolean functional = true;
    private boolean alive = true;
    /**
     * Set on hijack and cleared by exit; it blocks a second hijack while ridden, separately from
     * innerAct's per-frame check of the player's attached surface.
     */
    private boolean playerOnTop = false;
    /**
     * PATROL attacks when the player lies within 30 degrees of the negated alignment and more than
     * 10 units away.
     */
    private final float triggerAngle = 30f;
    private final float minTriggerDistance = 10f;

    private MapSurface hoverSurface;
    private float patrolProgress;
    private float patrolMoveSpeed;
    /**
     * Once true it stays true: the team becomes 0 instead of 2 while the player is off, and
     * isDomesticated reports it.
     */
    private boolean playerWasOnTopAtLeastOnce;

    private final Vector2 tempPosition = new Vector2();
    private final Vector2 tempMovement = new Vector2();
    private final Vector2 tempRotation = new Vector2();
    /**
     * One-unit timer drained once per tick while broken, spacing out the dark particles.
     */
    private final Timer tickTimer = new Timer(1f, false);

    /**
     * The height target is targetHeight + sin(optHeightProgress) * optHeightAmplitude; drive moves
     * targetHeight within [minTargetHeight, maxTargetHeight].
     */
    private final float optimalHeight;
    private float targetHeight;
    private float minTargetHeight;
    private float maxTargetHeight;
    private final float optHeightFrequency;
    private float optHeightProgress;
    private final float optHeightAmplitude;

    private final UfoSurface mySurface;

    private final SimpleBurst ufoGun;

    /**
     * A field rather than a local because COOLDOWN, built before it, returns it from timerOver;
     * that only runs after the constructor has assigned it.
     */
    private final State<Ufo> PATROL;
    private final StateMachine<Ufo> fsm;
    
    public Ufo(UfoType type) {
        super(12, 4);
        SoundData gunshot;
        updateFanta(type == UfoType.GUNNER ? "ufo" : "ufo_2", 16, 4);
        setZDepth(27);
        hurtSound = SoundLibrary.ENEMY_HIT;
        dieSound = SoundLibrary.ENEMY_EXPLODE;
        // The gunner hovers at 25, may be driven between 23 and 40 and bobs by 4; the bomber sits
        // at 26, ranges 24 to 39 and bobs by 6 at half the rate.
        if(type == UfoType.GUNNER) {
            gunshot = SoundLibrary.UFO_ATTACK;
            optimalHeight = 25f;
            targetHeight = optimalHeight;
            minTargetHeight = optimalHeight -2f;
            maxTargetHeight = optimalHeight + 15f;
            optHeightFrequency = 0.02f;
            optHeightProgress = 0f;
            optHeightAmplitude = 4f;
        } else {
            gunshot = SoundLibrary.UFO_BOMBER_ATTACK;
            optimalHeight = 26f;
            targetHeight = optimalHeight;
            minTargetHeight = optimalHeight -2f;
            maxTargetHeight = optimalHeight + 13f;
            optHeightFrequency = 0.01f;
            optHeightProgress = 0f;
            optHeightAmplitude = 6f;
        }

        mySurface = new UfoSurface();
        // These fx and fy factors start at 0.97; WINDUP drops them to 0.75 and its end leaves them
        // at 0.99, not 0.97.
        setFx(0.97f);
        setFy(0.97f);
        setMaxHealthFull(4f);

        if(type == UfoType.GUNNER) {
            final SimpleShooting ufoGunSetting = new SimpleShooting(3f, 1.2f,
                    Bullet.BulletType.ENEMY_DELAY);
            ufoGun = new SimpleBurst(7, 6f, ufoGunSetting);
            ufoGun.addBurstModule(new SinusModule(45f, 0.5f));
        } else {
            // Bomber shots create a Bomb instead of a bullet, two per burst instead of the
            // gunner's seven.
            final SimpleShooting ufoGunSetting = new SimpleShooting(3f, 2f,
                    Bullet.BulletType.ENEMY_SMALL) {
                @Override
                public BaseThingy createProjectile(BaseThingy shooter) {
                    return new Bomb(240f);
                }

                @Override
                public void modifyProjectile(GBManager man, BaseThingy projectile) {
                    super.modifyProjectile(man, projectile);
                }
            };
            ufoGun = new SimpleBurst(2, 6f, ufoGunSetting);
            ufoGun.addBurstModule(new SinusModule(45f, 0.7f));
        }

        /* STATES: */

        final State<Ufo> COOLDOWN = new TimedState<>(120f) {

            @Override
            public void initState(GBManager man, Ufo owner) {
                owner.getAnimationSheet().setCurrentAnimation("cooldown");
            }

            // After 120 time units of cooldown the UFO always returns to patrolling.
            @Override
            public State<Ufo> timerOver(GBManager man, Ufo owner) {
                return PATROL;
            }

            @Override
            public void endState(GBManager man, Ufo owner) {

            }

        };

        // Resets the gun on entry so each attack is a fresh burst, then fires every frame along
        // the negated alignment until the burst ends.
        final State<Ufo> SHOOTING = new State<>() {
            @Override
            public void startState(GBManager man, Ufo owner) {
                ufoGun.reset(man);
            }

            @Override
            public State<Ufo> actState(GBManager man, Ufo owner) {
                ufoGun.shootBurstFollow(man, owner, owner.getCenter(), owner.calcUfoAlignment().scl(-1f));
                if(ufoGun.isStillShooting()) {
                    return null;
                } else {
                    return COOLDOWN;
                }
            }

            @Override
            public void endState(GBManager man, Ufo owner) {

            }
        };

        // A 10-unit wind-up that plays this type's attack sound and shows the attack animation
        // before SHOOTING.
        final State<Ufo> WINDUP = new TimedState<>(10f) {
            @Override
            public void initState(GBManager man, Ufo owner) {
                SoundManager.play(gunshot);
                owner.getAnimationSheet().setCurrentAnimation("attack");
                owner.setFx(0.75f);
                owner.setFy(0.75f);
            }

            @Override
            public State<Ufo> timerOver(GBManager man, Ufo owner) {
                return SHOOTING;
            }

            @Override
            public void endState(GBManager man, Ufo owner) {
                owner.setFx(0.99f);
                owner.setFy(0.99f);
            }
        };

        PATROL = new State<>() {
            // Kept on the state object, so the random sign chosen on the first patrol frame
            // persists across later patrols of this UFO.
            int moveDirection;

            @Override
            public void startState(GBManager man, Ufo owner) {
                owner.getAnimationSheet().setCurrentAnimation("default");
            }

            @Override
            public State<Ufo> actState(GBManager man, Ufo owner) {
                if(moveDirection == 0) {
                    moveDirection = man.gRand().randomSign();
                }
                // patrolProgress is a phase in radians advancing 0.01 per time unit, so the drift
                // changes direction about every 314 units.
                patrolProgress += moveDirection * patrolTurnRate * man.deltatime;
                patrolMoveSpeed = (float) (moveSpeedMax * Math.sin(patrolProgress));
                Player p;
                if((p = man.findPlayer()) != null) {
                    Vector2 toPlayer = p.getCenter().sub(owner.getCenter());
                    // The player must be inside the 30-degree cone, farther than 10 units and not
                    // dashing.
                    if(Math.abs(toPlayer.angle(owner.calcUfoAlignment().scl(-1f))) < triggerAngle
                            && toPlayer.len() > minTriggerDistance
                            && !p.isDashing()) {
                        return WINDUP;
                    }
                }
                return null;
            }

            @Override
            public void endState(GBManager man, Ufo owner) {
                // Stops the tangential drift during wind-up, shooting and cooldown.
                patrolMoveSpeed = 0f;
            }
        };

        // There is no manager in the constructor, so the first change passes null; PATROL's
        // startState uses only the owner.
        fsm = new StateMachine<>(this);
        fsm.changeState(null, PATROL);
    }

    @Override
    protected void innerAct(GBManager man, float deltatime) {
        super.innerAct(man, deltatime);

        // Team is 1 while the player stands on mySurface, otherwise 0 if ever ridden and 2 before
        // that; with no player the team is left as it was.
        boolean playerIsOnTop = false;
        SurfaceWalker player = man.findPlayer();
        if(player != null) {
            if(player.getAttachedSurface() == mySurface) {
                playerIsOnTop = true;
                setTeam(1);
            } else {
                if(playerWasOnTopAtLeastOnce) {
                    setTeam(0);
                } else {
                    setTeam(2);
                }
            }
        }

        // The state machine pauses while ridden, so a ridden UFO neither patrols nor attacks.
        if(!playerIsOnTop) {
            fsm.act(man);
        }

        // In dimension 3 a working UFO is kept inside by keepInside, and on world id 13 its hover
        // radius shrinks to a fifth, e.g. 25 becomes 5.
        float ufoHeight = targetHeight;
        if (getDimensionOfBeing() == 3) {
            if(functional) {
                keepInside(man);
            }
            if(man.getLoadedWorldData().getId() == 13) {
                ufoHeight /= 5f;
            }
        }

        MapSurface hoverTester = closestSurface(man);
        getCenterReuse(tempPosition);
        // The first frame takes the closest surface outright.
        if(hoverSurface == null || hoverTester.distFromSurface(tempPosition) + overhang < hoverSurface.distFromSurface(tempPosition)) {
            hoverSurface = hoverTester;
        }
        // A working UFO turns its alignment toward the negated center; a broken one keeps rotating
        // the last target by maxRotation degrees per time unit, so it spins.
        if(functional) {
            getCenterReuse(tempRotation).scl(-1f);
        } else {
            if(tickTimer.advanceAndCheckTimer(deltatime)) {
                tickTimer.reduceTimerOnce();
                Particles.spawnDarkParticle(man, tempPosition);
            }
            tempRotation.rotateDeg(deltatime * maxRotation);
            if(outsideBounds(man)) {
                alive = false;
            }
        }
        // The angle is divided by (rotationFactor * deltatime + 1) and clamped to plus or minus
        // maxRotation * deltatime, e.g. 30 degrees at deltatime 1 gives 15, clamped to 5.
        final float targetRotation = calcUfoAlignment().angle(tempRotation);
        rotate(MathUtils.clamp(targetRotation * (1f / ((rotationFactor * deltatime) + 1f)),
                -maxRotation * deltatime, maxRotation * deltatime));

        // tempPosition becomes the point on the same ray at the bobbing height, and tempMovement
        // the direction perpendicular to the center vector.
        optHeightProgress += optHeightFrequency * deltatime;
        getCenterReuse(tempPosition);
        tempMovement.set(tempPosition).rotate90(0);
        tempPosition.setLength((float) (ufoHeight + Math.sin(optHeightProgress) * optHeightAmplitude));

        if(functional) {
            if(!playerIsOnTop) {
                // Patrol drift applies only without a rider; the radial spring adds 0.0125 of the
                // height error either way.
                addSpeed(tempMovement.nor().scl(patrolMoveSpeed), deltatime);
            }
            addSpeed(tempPosition.sub(getCenter()).scl(keepHeightForce), deltatime);
        } else {
            // A broken UFO instead sinks against its hover surface's normal with the same force.
            addSpeed(hoverSurface.getSurfaceNormal(tempPosition), deltatime * -keepHeightForce);
        }
        Vector2 spd = getSpeed();
        if (spd.len() > maxSpeed) {
            spd.limit((spd.len() - maxSpeed) * slowdown + maxSpeed);
            setSpeed(spd);
        }
    }

    @Override
    public void interactWith(Entity other, Collision coll, GBManager man) {
        super.interactWith(other, coll, man);
        // A hijack needs a real collision, a dashing player moving against the alignment (negative
        // dot), no armor SpikeShield and no current rider.
        if(coll != null && other instanceof Player && !playerOnTop) {
            Player player = (Player) other;
            Vector2 align = calcUfoAlignment();
            float attackDot = player.getSpeed().dot(align);
            boolean hasArmorShield = (this.shield instanceof SpikeShield) && shield.isArmor();
            if (attackDot < 0 && !hasArmorShield && player.isDashing()) {
                // Half the player's speed carries over. The player is attached to mySurface and
                // becomes the driver. The state machine is cleared so no attack continues.
                addSpeed(player.getSpeed().scl(playerEnterDashMultiplier));
                player.attachToSurface(man, mySurface);
                setTeam(1);
                getAnimationSheet().setCurrentAnimation("broken");
                player.enterVehicle(man, this);
                playerOnTop = true;
                invincibilityFrames = 5f;
                playerWasOnTopAtLeastOnce = true;
                fsm.changeState(man, null);
                SoundManager.play(SoundLibrary.UFO_HIJACK);
            }
        }
    }

    /**
     * Unit vector of the UFO's top: (0, 1) turned by its rotation, e.g. rotation 90 gives (-1, 0);
     * a new vector each call, so callers may scale it.
     */
    public Vector2 calcUfoAlignment() {
        return new Vector2(0f, 1f).rotateDeg(getRotation());
    }

    @Override
    public boolean isAlive() {
        // Health between 0 and -20 leaves a broken UFO that is still alive and keeps falling; more
        // damage or leaving the bounds ends it.
        return getHealth() > -20f && alive;
    }

    @Override
    public void damage(GBManager man, Player player, BaseThingy attacker, float damage) {
        // Damage routed through the rider ignores the player and takes the normal path.
        damage(man, attacker, damage);
    }

    @Override
    public boolean isDomesticated() {
        return playerWasOnTopAtLeastOnce;
    }

    @Override
    public void damage(GBManager man, BaseThingy attacker, float damage) {
        super.damage(man, attacker, damage);
        // Damage and a direct health set both mark the UFO broken at 0 or below; nothing here sets
        // it working again.
        if(getHealth() <= 0f) {
            functional = false;
        }
    }

    @Override
    public void setHealth(float health) {
        super.setHealth(health);
        if(health <= 0) {
            functional = false;
        }
    }

    @Override
    public void die(GBManager man) {
        super.die(man);
        Particles.enemyExplode(man, this);

        Player player = man.findPlayer();

        // A rider is ejected, takes 1 damage and is placed on the UFO's last hover surface.
        if(player != null && player.getAttachedSurface() == mySurface) {
            player.exitVehicle(man);
            player.damage(man, this, 1f);
            player.attachToSurface(man, hoverSurface);
        }
    }

    @Override
    public void drive(GBManager man, Player player, Vector2 leftAnalog, Vector2 rightAnalog) {
        // The stick steers at 0.1 strength, and its component along the outward center direction
        // moves targetHeight, e.g. a full outward push at deltatime 1 adds 1, clamped to 23..40
        // for the gunner.
        addSpeed(leftAnalog, man.deltatime * playerSteerMultiplier);
        Vector2 myPosition = getCenter().nor();
        targetHeight += myPosition.dot(leftAnalog) * man.deltatime;
        targetHeight = MathUtils.clamp(targetHeight, minTargetHeight, maxTargetHeight);
    }

    @Override
    public void push(GBManager gbManager, Player player, Vector2 direction) {
        addSpeed(direction);
    }

    @Override
    public void exit(GBManager man, Player player) {
        // Leaving passes on 20% of the player's speed and costs the UFO 2 health, which breaks it
        // if it had 2 or less; clearing playerOnTop allows another hijack.
        addSpeed(player.getSpeed().scl(playerExitDashMultiplier));
        damage(man, player, 2f);
        playerOnTop = false;
    }

    /**
     * The surface a rider stands on, moving with the UFO: its normal is the alignment, distance is
     * measured from the center, and positions sit at center plus alignment times the wanted
     * distance; moveSurface moves the UFO itself.
     */
    public class UfoSurface extends MapSurface {

        @Override
        public Vector2 getSurfaceNormal(Vector2 collisionPos) {
            return calcUfoAlignment();
        }

        @Override
        public Vector2 getSurfaceAlong(Vector2 collisionPos) {
            return calcUfoAlignment().rotate90(0);
        }

        @Override
        public float distFromSurface(Vector2 position) {
            return getCenter().dst(position);
        }

        @Override
        public Vector2 positionOnSurface(Vector2 collisionPoint, float distFromSurface) {
            // Writes into and returns the given vector.
            return collisionPoint.set(getCenter()).add(calcUfoAlignment().scl(distFromSurface));
        }

        @Override
        public Vector2 pushOutOfSurface(Vector2 position, float wantedDist) {
            return positionOnSurface(position, wantedDist);
        }

        @Override
        public void adjustForSurfaceMovement(Vector2 position, float distToSurface) {
            positionOnSurface(position, distToSurface);
            return;
        }

        @Override
        public void moveSurface(Vector2 movement) {
            addPosition(movement);
        }

        @Override
        public MapSurface copy() {
            throw new UnsupportedOperationException("This should never be called.");
        }

        @Override
        public void restoreData(Array<MapSurface> neighbours) {

        }

        /**
         * It never contains a point, and moveAlongSurface returns null.
         */
        @Override
        public boolean isInside(Vector2 point, float padding) {
            return false;
        }

        @Override
        public MapSurface moveAlongSurface(Vector2 point, float direction, float distance) {
            return null;
        }
    }
}

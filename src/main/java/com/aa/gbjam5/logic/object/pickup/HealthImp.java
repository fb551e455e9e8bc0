/*
 * Moves a one-health flying pickup carrier with a bubble shield along a composed velocity. That
 * velocity is the base flyDirection plus a cosine wave along its normal, a rotating offset and a
 * two-phase zigzag. Queued path nodes can move it and redirect it on schedule. Killed inside the
 * world, it drops a mini health pickup, a mini dash-token pickup or a Star, depending on its type,
 * and tracks a stat; on Insane difficulty it also fires a bullet at the player. Leaving the world
 * bounds by more than 32 sets its health to -1 and skips all drops. A static helper that aims
 * bullets at the player is also kept here.
 */
package com.aa.gbjam5.logic.object.pickup;

import com.aa.gbjam5.GBJamGame;
import com.aa.gbjam5.dal.SoundLibrary;
import com.aa.gbjam5.dal.data.Difficulty;
import com.aa.gbjam5.dal.data.stats.Stat;
import com.aa.gbjam5.dal.data.stats.StatsManager;
import com.aa.gbjam5.logic.GBManager;
import com.aa.gbjam5.logic.Particles;
import com.aa.gbjam5.logic.WorldBounds;
import com.aa.gbjam5.logic.object.BaseThingy;
import com.aa.gbjam5.logic.object.SurfaceWalker;
import com.aa.gbjam5.logic.object.attack.Bullet;
import com.aa.gbjam5.logic.object.shield.BubbleShield;
import com.aa.tonigdx.dal.audio.SoundManager;
import com.aa.tonigdx.logic.Entity;
import com.aa.tonigdx.logic.Timer;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;

public class HealthImp extends BaseThingy {

    private boolean outOfBounds;
    public enum ImpType {
        HP, TOKEN, STAR
    }
    public ImpType impType;

    /**
     * Phase step per time unit for the cosine wave along flyDirectionNormal.
     */
    private float frequency = 0.01f; // used for wave motion
    private float amplitude = 0.0f; // used for wave motion
    private final Vector2 flyDirection = new Vector2();
    /**
     * setFlyDirection updates both vectors; path nodes change only flyDirection.
     */
    private final Vector2 flyDirectionNormal = new Vector2();

    private float rotation = 0.0f; // used for rotating motion
    private float rotationAmount = 2f; // used for rotating motion
    private float rotAmplitude = 0.0f; // used for rotating motion

    /**
     * The zigzag alternates a slow drift phase (even counter) with a sharp phase (odd counter).
     */
    private int zigzagCounter = 0; // used for zigzag
    private float zigzagTimer = 0; // used for zigzag
    private final float zigzagDelay = 30; // used for zigzag
    private final float zigzagDuration = 20; // used for zigzag
    private float zigzagForce = 2; // used for zigzag

    /**
     * Position of the last attacker, used to push the dropped pickup away from it.
     */
    private final Vector2 lastDamageDealerLocation = new Vector2();
    private float progress;
    public HealthPickup pickupDropped;
    private Timer tickTimer = new Timer(1, false);

    private final Vector2 tempStuff = new Vector2();
    private final Vector2 tempStuff2 = new Vector2();
    private final Vector2 tempStuff3 = new Vector2();
    private final Vector2 tempStuff4 = new Vector2();
    private final Vector2 tempCenter = new Vector2();

    private boolean veryEvil;

    /**
     * Consumed from the front; pathTimer counts time since the last consumed node.
     */
    private final Array<HealthPathNode> nodes = new Array<>();
    private float pathTimer;

    public HealthImp(ImpType impType) {
        super(8, 0);
        this.impType = impType;
        if (impType == ImpType.HP) {
            updateFanta("health_imp", 16, 3);
        } else if (impType == ImpType.TOKEN) {
            updateFanta("token_imp", 16, 3);
        } else {
            updateFanta("star_imp", 16, 3);
        }
        setDrawableOffset(getDrawableOffsetX() + 0.5f, getDrawableOffsetY());
        hurtSound = SoundLibrary.ENEMY_HIT;
        dieSound = SoundLibrary.KILL_HEALTH_IMP;
        setTeam(2);
        // One health: any hit that gets past the shield kills the imp.
        setMaxHealthFull(1);

        if (GBJamGame.gameSave.gameProfile.difficulty == Difficulty.Insane) {
            veryEvil = true;
            getAnimationSheet().setCurrentAnimation("evil");
        }

        shield = new BubbleShield(this, 30);
        gibable = false;
    }

    @Override
    public void innerAct(GBManager manager, float deltaTime) {
        super.innerAct(manager, deltaTime);

        progress += frequency * deltaTime;
        rotation += rotationAmount * deltaTime;
        zigzagTimer += deltaTime;

        if (nodes.size > 0) {
            pathTimer += deltaTime;
            // Node times are relative to the previous node, and leftover time carries over: a node
            // time of 10 reached at 10.5 leaves 0.5. At most one node is consumed per tick.
            if (pathTimer >= nodes.first().time) {
                HealthPathNode node = nodes.removeIndex(0);
                pathTimer -= node.time;
                setCenter(node.position);
                flyDirection.set(node.velocity);
                // Restarts the wave, rotation and zigzag cycles at this node.
                if (node.resetRotation) {
                    progress = 0;
                    rotation = 0;
                    zigzagTimer = 0;
                    zigzagCounter = 0;
                }
            }
        }

        float modifier;
        // Counter mod 4 gives the angles 0: -45, 1: +135, 2: +45, 3: -135. With force 2, drift at
        // timer 30 adds the direction turned -45 degrees times 2*30/60, i.e. 1x; the sharp phase
        // at timer 20 adds 2x.
        if (zigzagCounter % 2 == 0) {
            modifier = zigzagCounter % 4 == 0 ? -1f : 1f;
            tempStuff4.set(flyDirection).rotateDeg(45 * modifier).scl(zigzagForce * (zigzagTimer / 60));

            if (zigzagTimer > zigzagDelay) {
                zigzagTimer = 0;
                zigzagCounter++;
            }
        } else {
            modifier = zigzagCounter % 4 == 1 ? 1f : -1f;
            tempStuff4.set(flyDirection).rotateDeg(135 * modifier).scl(zigzagForce * (zigzagTimer / zigzagDuration));

            if (zigzagTimer > zigzagDuration) {
                zigzagTimer = 0;
                zigzagCounter++;
            }
        }

        // The cosine is used as a wave scale, e.g. amplitude 0.2 swings the normal offset between
        // -0.2 and +0.2 of its length.
        float spriteRotation = (float) Math.cos(progress);
        tempStuff2.set(flyDirectionNormal).scl(amplitude * spriteRotation);
        // The rotating offset spins flyDirection by the accumulated rotation; the default
        // rotAmplitude of 0 turns it off.
        tempStuff3.set(flyDirection).rotateDeg(rotation).scl(rotAmplitude);
        tempStuff.set(flyDirection).add(tempStuff2).add(tempStuff3).add(tempStuff4);
        setSpeed(tempStuff);

        // Leaves one trail particle per timer period.
        if (tickTimer.advanceAndCheckTimer(deltaTime)) {
            tickTimer.reduceTimerOnce();

            Particles.spawnSimpleAnimatedParticle(manager.particlesBelowPlayerBullets, getCenter(), "tiny_trail", "white", getRotation());
        }

        WorldBounds bounds = manager.getWorldBounds();
        Vector2 center = getCenterReuse(tempCenter);
        // A margin of 32 past any border counts as out of bounds.
        if (center.x > bounds.getRightBorder() + 32 || center.x < bounds.getLeftBorder() - 32 || center.y > bounds.getTopBorder() + 32 || center.y < bounds.getBottomBorder() - 32) {
            outOfBounds = true;
            // The outOfBounds flag makes die return before any effects or drops.
            setHealth(-1);
        }
    }

    /**
     * Static scratch vector that holds the shooter's center during a call.
     */
    private static final Vector2 shootingTempCenter = new Vector2();

    /** Shoots 1 small enemy bullet at the player. */
    public static Bullet shootBulletAtPlayer(GBManager manager, BaseThingy enemyShooting) {
        // Defaults: a random spread of up to 7 degrees either way and a small enemy bullet.
        return shootBulletAtPlayer(manager, enemyShooting, 7f, Bullet.BulletType.ENEMY_SMALL);
    }

    /** Shoots 1 bullet at the player, or returns null when there is no player. */
    public static Bullet shootBulletAtPlayer(GBManager manager, BaseThingy enemyShooting, float bulletSpread, Bullet.BulletType bulletType) {
        Entity player = manager.findPlayer();
        if(player == null) return null;
        Vector2 bulletPos = enemyShooting.getCenterReuse(shootingTempCenter);
        SoundManager.play(SoundLibrary.ENEMY_SHOOT);
        Bullet b = Bullet.createBullet(bulletType, enemyShooting);
        // Aims from shooter to player, then rotates by a random angle within plus or minus the
        // spread, e.g. 7 gives -7 to 7 degrees; setLength makes the speed 1.
        Vector2 aiming = player.getCenter().sub(bulletPos).rotateDeg(manager.gRand().random(-bulletSpread, bulletSpread));
        b.setSpeed(aiming.setLength(1f));
        b.setTeam(enemyShooting.getTeam());
        b.setDimensionOfBeing(enemyShooting.getDimensionOfBeing());
        // A dimension-2 shooter's bullet goes to dimension 0, or to dimension 1 if it would be
        // outside the bounds there.
        if(b.getDimensionOfBeing() == 2) {
            b.setDimensionOfBeing(0);
            if(b.outsideBounds(manager)) {
                b.setDimensionOfBeing(1);
            }
        }
        b.setCenter(bulletPos);

        if(bulletType == Bullet.BulletType.ENEMY_SINUS) {
            // Sinus bullets need a perpendicular: the surface walker's own, else up turned by the
            // shooter's rotation.
            Vector2 surfacePerpendicular = enemyShooting instanceof SurfaceWalker ? ((SurfaceWalker) enemyShooting).getSurfacePerpendicular() : new Vector2(0, 1).rotateDeg(enemyShooting.getRotation());
            b.initSinusWave(surfacePerpendicular, aiming);
        }
        manager.spawnEntity(b);
        return b;
    }

    @Override
    public void handleStunning(GBManager manager, BaseThingy attacker, float timeStunned, BaseThingy attack) {
        // Only an armored shield takes the stun, and stunDuration is set to 31; timeStunned is not
        // used.
        if (this.shield.isArmor()) {
            this.shield.handleStunning(manager, attacker, attack);
            this.stunDuration = 31;
        } else if (!isStunned() && isAlive()) {
        }
    }

    @Override
    public void damage(GBManager manager, BaseThingy attacker, float damage) {
        super.damage(manager, attacker, damage);
        // Stores the attacker's center for die; attacker must be non-null here.
        attacker.getCenterReuse(lastDamageDealerLocation);
    }

    @Override
    public void die(GBManager manager) {
        if (outOfBounds) return; // no death effects or drops once the imp has left the world bounds

        super.die(manager);

        String sheetName = getAnimationSheet().getCurrentAnimationName();
        // Wings use the current animation name ("evil" on Insane), but a plain token imp uses
        // "alt".
        Particles.spawnImpWings(manager, this, veryEvil || impType != ImpType.TOKEN ? sheetName : "alt");

        // Points from the last attacker to the imp; if it was never damaged, this is measured from
        // the zero vector.
        Vector2 direction = getCenter().sub(lastDamageDealerLocation);
        int dimensionOfBeing = getDimensionOfBeing();
        // A dimension-2 imp is tested against the non-euclidean bounds: its drop goes to dimension
        // 1, or to dimension 0 if it would be out of bounds there.
        if (dimensionOfBeing == 2) {
            boolean dimensionZero = outsideBounds(manager, 0);
            dimensionOfBeing = dimensionZero ? 0 : 1;
        }

        if (impType == ImpType.HP) {
            pickupDropped = HealthPickup.createMiniHealthPickup(manager, getCenter(), direction, dimensionOfBeing);
            StatsManager.global().trackEvent(Stat.HEALTH_IMP_DEAD, manager.findPlayer());
            manager.spawnEntity(pickupDropped);
        } else if (impType == ImpType.TOKEN) {
            pickupDropped = HealthPickup.createMiniDashTokenPickup(manager, getCenter(), direction, dimensionOfBeing);
            StatsManager.global().trackEvent(Stat.TOKEN_IMP_DEAD, manager.findPlayer());
            manager.spawnEntity(pickupDropped);
        } else {
            Star star = new Star();
            star.setTeam(0);
            star.setDimensionOfBeing(dimensionOfBeing);
            star.setCenter(this);
            Vector2 speedClone = getSpeed();
            // Slow speeds are normalized to length 1, e.g. (0.3,0.4) becomes (0.6,0.8); zero
            // becomes (0,1) first. Speeds of 1 or more are kept.
            if (speedClone.len() < 1) {
                if (speedClone.isZero(1e-6f)) {
                    speedClone.y = 1;
                }
                speedClone.nor();
            }
            star.setSpeed(speedClone);
            manager.spawnEntity(star);
            StatsManager.global().trackEvent(Stat.STAR_IMP_DEAD, manager.findPlayer());
        }

        // On Insane every imp that dies inside the world fires one small bullet at the player.
        if (veryEvil) {
            shootBulletAtPlayer(manager, this);
        }
    }

    public void setFlyDirection(Vector2 flyDirection) {
        this.flyDirection.set(flyDirection);
        // The normal is the direction turned 90 degrees counterclockwise and serves as the wave
        // axis.
        this.flyDirectionNormal.set(flyDirection).rotate90(1);
    }

    public void setFrequency(float frequency) {
        this.frequency = frequency;
    }

    public void setAmplitude(float amplitude) {
        this.amplitude = amplitude;
    }

    public void setRotationAmount(float rotationAmount) {
        this.rotationAmount = rotationAmount;
    }

    public void setRotAmplitude(float rotAmplitude) {
        this.rotAmplitude = rotAmplitude;
    }

    public void setZigzagForce(float zigzagForce) {
        this.zigzagForce = zigzagForce;
    }

    public void addAllNodes(Array<HealthPathNode> nodes) {
        // Appended after any nodes already queued.
        this.nodes.addAll(nodes);
    }

    /**
     * relSize becomes the fly direction; a frequency of 0.06 gives a wave period of about 105 time
     * units.
     */
    public static HealthImp spawnHealthImp(GBManager manager, HealthImp.ImpType type, Vector2 spawnPos, Vector2 relSize) {
        HealthImp imp = new HealthImp(type);
        imp.setCenter(spawnPos);
        imp.setFrequency(0.06f);
        imp.setAmplitude(0.2f);
        imp.setFlyDirection(relSize);
        manager.spawnEntity(imp);
        return imp;
    }
}

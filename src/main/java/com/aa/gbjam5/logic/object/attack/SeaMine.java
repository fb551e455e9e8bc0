/*
 * A water mine that hovers near a bobbing depth below the water line. It arms a fuse the first
 * time it is damaged or touched by an enemy, and when the fuse runs out it fires a ring of bullets
 * and a radial blast. The constructor picks sounds, sprite, blast size, bullet pattern, buoyancy,
 * fuse length and health from the type. Each tick, innerAct applies buoyancy, caps speed, bounces
 * off solid walls and advances the fuse once it is armed. explode sets didExplode before the
 * mine's health is dropped, so die can tell a detonation from a defuse and shows the split-shell
 * effect only for a defuse.
 */
package com.aa.gbjam5.logic.object.attack;

import com.aa.gbjam5.dal.SoundData;
import com.aa.gbjam5.dal.SoundLibrary;
import com.aa.gbjam5.logic.GBManager;
import com.aa.gbjam5.logic.Particles;
import com.aa.gbjam5.logic.WaterLevel;
import com.aa.gbjam5.logic.map.MapSurface;
import com.aa.gbjam5.logic.object.BaseThingy;
import com.aa.gbjam5.logic.object.miniboss.Gear;
import com.aa.gbjam5.logic.object.shield.BubbleShield;
import com.aa.gbjam5.logic.object.weapon.shooting.SimpleBurst;
import com.aa.gbjam5.logic.object.weapon.shooting.SimpleShooting;
import com.aa.tonigdx.dal.audio.SoundFXReference;
import com.aa.tonigdx.dal.audio.SoundManager;
import com.aa.tonigdx.logic.Entity;
import com.aa.tonigdx.logic.Timer;
import com.aa.tonigdx.maths.Collision;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;

public class SeaMine extends BaseThingy implements Projectile {

    /**
     * Owner used for the burst and as a lifetime link; when no owner is given it is set to the
     * mine itself, so it is not null after construction.
     */
    private BaseThingy source;
    /**
     * Stays true until trigger is first called; while it is true the fuse timer does not advance.
     */
    private boolean chillin = true;
    private float explosionForce;
    private float explosionRadius;
    /**
     * Starts false and turns true on the first tick the mine is not outside any surface, so a mine
     * spawned beyond a wall can drift in before wall reflection applies.
     */
    public boolean shouldBounce;
    private String defuseAnimation;

    private Timer explodeTimer;
    private SimpleBurst explosionBurst;
    private SoundFXReference triggerSFX;
    private boolean didExplode;
    private float aimOffset;

    private SoundData triggerSound = SoundLibrary.SEAMINE_TRIGGER;
    private SoundData explodeSound = SoundLibrary.SEAMINE_EXPLODE;
    private SoundData defuseSound = SoundLibrary.SEAMINE_DEFUSE;
    private float defuseParticleOffset = -45f;
    private float defuseParticleSpeed = 0.5f;
    /**
     * Upward speed added per unit of delta while the mine sits deeper than its current target
     * depth.
     */
    private float buyoForce;

    private float floatDepthFrequency = 0.002f;
    private float floatDepthProgress;
    private float floatDepthAmplitude = 10f;
    private float floatDepth = 12f;

    /**
     *
     * @param type  0 = small, 1 = big, 2 = shielded
     */
    public SeaMine(BaseThingy source, int type) {
        super(264, 260);

        this.source = source;
        // Without an owner the mine takes team 2 and owns itself; with one it copies the owner's
        // team.
        if (source == null) {
            this.source = this;
            setTeam(2);
        } else {
            setTeam(source.getTeam());
        }

        SimpleShooting shooty;
        float explodeTime;
        int hp;

        if (type == 1) {
            triggerSound = SoundLibrary.SEAMINE_BIG_TRIGGER;
            explodeSound = SoundLibrary.SEAMINE_BIG_EXPLODE;
            defuseSound = SoundLibrary.SEAMINE_BIG_DEFUSE;

            defuseAnimation = "sea_mine_big";
            updateFanta(defuseAnimation, 24, 3);

            explosionForce = 7f;
            explosionRadius = 32f;

            shooty = new SimpleShooting(2f, 1f, Bullet.BulletType.ENEMY_SINUS, 32, 348.75f);

            // Turns the burst's first shot away from straight up: 360/64 = 5.625 degrees for the
            // big mine, 360/16 = 22.5 degrees for the small kinds.
            aimOffset = 360f / 64f;

            buyoForce = 0.002f;
            explodeTime = 3 * 60f;
            hp = 15;
        } else {
            defuseAnimation = "sea_mine_small";
            updateFanta(defuseAnimation, 24, 7);

            explosionForce = 3f;
            explosionRadius = 16f;

            shooty = new SimpleShooting(2f, 1, Bullet.BulletType.ENEMY_SINUS_SHORT_RANGE, 12, 330f);

            aimOffset = 360f / 16f;

            buyoForce = 0.005f;

            // Shielded mines reuse the small settings but get a bubble shield and twice the small
            // buoyancy, 0.01 against 0.005.
            if (type == 2) {
                setShield(new BubbleShield(this, 60f));
                buyoForce = 0.01f;
            }

            explodeTime = 60f;
            hp = 1;
        }

        setZDepth(24);

        hurtSound = SoundLibrary.ENEMY_HIT;

        setFx(0.99f);
        setFy(0.99f);

        // Starting gravity; innerAct later keeps it between -0.02 and -0.001 while tuning
        // buoyancy.
        setGy(-0.02f);

        setMaxHealthFull(hp);
        explodeTimer = new Timer(explodeTime, false);

        // Tests the constructor argument rather than the field, so only a mine given a real owner
        // gets a soulbound burst.
        shooty.setSoulbound(source != null);
        explosionBurst = new SimpleBurst(1, 60f, shooty);

        hitboxType = 2;
    }

    public SeaMine(int type){
        this(null, type);
    }

    @Override
    public void onSpawn(GBManager manager){
        super.onSpawn(manager);
        setRotation(0);
    }

    @Override
    protected void innerAct(GBManager manager, float delta) {
        super.innerAct(manager, delta);

        WaterLevel wat = manager.getWorldBounds().getWaterLevel();
        if(wat != null) {
            // The target depth is floatDepth plus a sine term, so with the defaults 12 and 10 it
            // swings between 2 and 22, and its phase only advances while the mine is too deep. A
            // mine that is too deep gets a lift and weaker gravity; a mine within 5 of the surface
            // gets stronger gravity. Each change is 0.001 per call, clamped to the same range.
            float depth = wat.getWaterHeight() - (getY() - getRadius());
            if (depth > floatDepth + Math.sin(floatDepthProgress) * floatDepthAmplitude) {

                floatDepthProgress += floatDepthFrequency * delta;

                addSpeed(0, buyoForce * delta);

                setGy(MathUtils.clamp(getGy() + 0.001f,  -0.02f, -0.001f));

            } else if(depth < 5f) {
                setGy(MathUtils.clamp(getGy() - 0.001f,  -0.02f, -0.001f));
            }
        }

        // Pulls speed back toward 1.5 by half the excess per unit of delta. At length 2.5 and
        // delta 1 the excess is 1.0 and diff is 0.5, so the new length is 2.0; below the limit the
        // length is kept.
        Vector2 speed = getSpeed();
        float speedLen = speed.len();
        float limit = 1.5f;
        float diff = (speedLen - limit) * 0.5f;

        if(diff > 0){
            speedLen -= diff * delta;
        }

        setSpeed(speed.setLength(speedLen));


        MapSurface mapSurface = outsideSurface(manager);

        // Walls listed in nonSolidWalls never reflect the mine; keepInside runs right after each
        // reflection.
        if(shouldBounce && mapSurface != null && !manager.nonSolidWalls.contains(mapSurface, true)){
            reflectBehaviour(manager);
            keepInside(manager);
        } else if(mapSurface == null){
            shouldBounce = true;
        }

        if(!chillin){
            // explode runs before health drops, so didExplode is already true when die runs and
            // the defuse effects are skipped.
            if(explodeTimer.advanceAndCheckTimer(delta)){
                explode(manager);
                setHealth(-1f);
            }
        }

        // When the mine owns itself, this checks the mine's own liveness.
        if(source != null && !source.isAlive()) {
            setHealth(-1f);
        }

        // Mines that sink below -100 on the y axis lose all health.
        if(getY() < -100){
            setHealth(-1f);
        }
    }

    @Override
    public void die(GBManager manager) {
        // Only a mine that did not detonate gets defuse effects. These are the defuse sound, a
        // stop of the armed trigger sound, and two shell halves launched from the up vector with
        // offsets of -45 and 135 degrees, 180 degrees apart.
        if(!didExplode){
            Particles.enemyExplode(manager, this);
            SoundManager.play(defuseSound);
            manager.stopAndForgetLongRunningSFX(triggerSFX);
            triggerSFX = null;

            Particles.spawnSimpleAnimatedParticle(manager, getCenter(), defuseAnimation, "defuse0", getRotation())
                    .setSpeedWithAngleOffset(upVector().scl(defuseParticleSpeed), defuseParticleOffset);

            Particles.spawnSimpleAnimatedParticle(manager, getCenter(), defuseAnimation, "defuse1", getRotation())
                    .setSpeedWithAngleOffset(upVector().scl(defuseParticleSpeed), defuseParticleOffset + 180f);
        }
        super.die(manager);
    }

    public void trigger(){
        // Only the first call arms the fuse; later hits restart neither the animation, the sound
        // nor the timer.
        if(chillin){
            chillin = false;
            getAnimationSheet().setCurrentAnimation("explode");
            triggerSFX = SoundManager.playWithCallback(triggerSound);
        }
    }

    public void explode(GBManager manager) {
        // Bullets leave the centre with the source as shooter, starting aimOffset degrees from
        // straight up. The radial blast then uses explosionRadius and explosionForce.
        explosionBurst.shootBurstFollow(manager, source, getCenter(), new Vector2(0, 1).rotateDeg(aimOffset));
        Gear.explodeOnDeath(manager, this, explosionRadius, 1f, explosionForce);
        SoundManager.play(explodeSound);
        manager.stopAndForgetLongRunningSFX(triggerSFX);
        triggerSFX = null;
        didExplode = true;
    }

    @Override
    public Entity getSource() {
        return source;
    }

    /**
     * Any damage, whatever its amount or origin, arms the fuse after the normal damage handling.
     */
    @Override
    public void damage(GBManager manager, BaseThingy source, float amount) {
        super.damage(manager, source, amount);
        trigger();
    }

    @Override
    protected void handleCollisionWith(BaseThingy other, Collision collision, GBManager manager) {
        super.handleCollisionWith(other, collision, manager);
        // Two mines push each other apart by the collision displacement. Position is moved first
        // because nor() then rescales that same vector to length 1 before it becomes a 0.2 push.
        if(other instanceof SeaMine){
            Vector2 dis = collision.getDisplacementRelativeTo(this);
            addPosition(dis);
            addSpeed(dis.nor().scl(0.2f));
        }
    }

    @Override
    protected void handleCollisionWithEnemy(BaseThingy enemy, Collision collision, GBManager manager) {
        super.handleCollisionWithEnemy(enemy, collision, manager);
        // Enemy contact arms the mine unless its shield reports armor.
        if(!shield.isArmor()){
            trigger();
        }
    }
}

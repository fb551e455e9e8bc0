/*
 * Burrowing enemy that moves under a map surface, comes up when the player is farther than a
 * random show range, and fires aimed bursts while up. It dives again once the player comes within
 * the hide range. Every act, innerAct runs the per-state logic chosen by changeState, then
 * integrates a damped spring "sway" and lays out the body segments from it. Segment sprites and
 * per-segment hitbox entities sit along the surface normal below the head, and the hitboxes
 * forward all damage to the worm. Repeat hits are filtered through a small ring of recent dealers
 * plus the bounce count recorded for each bullet.
 */
package com.aa.gbjam5.logic.object.enemy;

import com.aa.gbjam5.dal.SoundLibrary;
import com.aa.gbjam5.logic.GBManager;
import com.aa.gbjam5.logic.Particles;
import com.aa.gbjam5.logic.map.MapSurface;
import com.aa.gbjam5.logic.map.NoSurface;
import com.aa.gbjam5.logic.object.BaseThingy;
import com.aa.gbjam5.logic.object.attack.Bullet;
import com.aa.gbjam5.logic.object.weapon.module.BurstModule;
import com.aa.gbjam5.logic.object.weapon.module.PlayerAimModule;
import com.aa.gbjam5.logic.object.weapon.shooting.SimpleBurst;
import com.aa.gbjam5.logic.object.weapon.shooting.SimpleShooting;
import com.aa.gbjam5.logic.util.RingBuffer;
import com.aa.tonigdx.dal.AnimationsLoader;
import com.aa.tonigdx.dal.audio.SoundManager;
import com.aa.tonigdx.logic.Entity;
import com.aa.tonigdx.logic.Timer;
import com.aa.tonigdx.logic.animation.AnimationSheet;
import com.aa.tonigdx.maths.Collision;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;

public class Worm extends BaseThingy {

    /**
     * Holds -1 until a state is entered; innerAct treats -1 by attaching to a random world surface
     * and starting TRAVELING.
     */
    private int state = -1;
    private static final int EMERGING = 0;
    private static final int ABOVE = 1;
    private static final int SUBMERGING = 2;
    private static final int TRAVELING = 3;

    private MapSurface attached = NoSurface.NO_SURFACE;
    /**
     * Point on the attached surface under the worm. It is refreshed only while traveling and on
     * emerging, so the worm stays anchored to one spot while above or submerging.
     * positionCorrectly and calcSpritePos both measure from it.
     */
    private final Vector2 ground = new Vector2();
    private final Vector2 lastAimDir = new Vector2(1f, 0f);
    private boolean attackPrep;

    /**
     * Heights are offsets along the surface normal, so a negative value puts the head below the
     * surface. Entering TRAVELING resets currentHeight to this.
     */
    private final float undergroundDist = -10f;
    private float currentHeight = undergroundDist;
    private float targetHeight;
    private float moveSpeed = 0f;
    private float wanderProgress;
    /**
     * Phase step for the sine wander: the speed swings between -1 and 1 per time unit, and one
     * full back-and-forth cycle takes about 2π/0.01 ≈ 628 time units.
     */
    private final float wanderAmount = 0.01f;
    /**
     * The worm comes up only when the player is farther than showRange (re-rolled between 50 and
     * 70) and dives when the player is closer than 32, so it keeps its distance.
     */
    private final float hideRange = 32f;
    private float showRange = 50f;

    private float sway;
    private final float maxSway = 45f;
    private float swayProgress;
    private float swaySpeed;

    private final float swayFriction = 0.08f;
    private final float swaySpeedInhibit = 0.03f;
    private final float swaySpringForce = 0.02f;
    private final float swayAmplitude = 0.5f;
    /**
     * Also reused as the damping factor for sway itself in innerAct.
     */
    private final float swayFrequency = 0.02f;

    private final Timer attackDelay = new Timer(20f, false);
    private final Timer emergeDelay = new Timer(20f, false);
    private final Timer hideDelay = new Timer(15f, false);
    private final Timer tickTimer = new Timer(1f, false);
    /**
     * Spacing along the normal between consecutive body segments.
     */
    private final float connectionDist;

    private final Timer attackCooldown;
    private final float targetHeightMin, targetHeightMax;

    private AnimationSheet outlineAnimationSheet;

    private final SimpleBurst burst;

    private final Array<Sprite> sprites;
    private final Array<Sprite> outlineSprites;
    private final Sprite headOutline;
    private final Array<WormHitboxExtension> extendedHitboxes;

    private RingBuffer<BaseThingy> mostRecentThingsDealtDamage;
    private ObjectMap<Bullet, Integer> mostRecentBulletsBounce;

    /**
     * Level 2 builds the large worm (12 health, 3-bullet bursts, 4 segments); any other level
     * builds the small one (3 health, single shot, 6 segments).
     */
    public static Worm create(int level) {
        Worm ret;
        if (level == 2) {
            ret = new Worm("worm_big", 12f, 180f, 3, 12f, 9f, 4, 20f, 30f);
        } else {
            ret = new Worm("worm_small", 3f, 300f, 1, 8f, 5f, 6, 10f, 30f);
        }
        return ret;
    }

    public Worm(String name, float health, float attackCoolDown, int bullets, float width, float connectionDist, int segments, float targetHeightMin, float targetHeightMax) {
        super(8, 0);
        this.connectionDist = connectionDist;
        this.attackCooldown = new Timer(attackCoolDown, false);
        this.attackCooldown.setTimerLessThanDuration(10f);
        setMaxHealthFull(health);
        this.targetHeightMin = targetHeightMin;
        this.targetHeightMax = targetHeightMax;
        spawnCategory = 2;
        // The third argument is (16 - width) / 2, which gives 2 for the large worm's width of 12
        // and 4 for the small worm's width of 8.
        updateFanta(name, 16, (int) ((16f - width) / 2f));
        outlineAnimationSheet = AnimationsLoader.getInstance().getAnimationSheetInstance(name + "_outline");

        setContactDamage(0f);
        // A single bullet is fired straight at the aim direction; multi-bullet bursts fan over 30
        // degrees.
        float spread = (bullets <= 1) ? 0f : 30f;
        SimpleShooting shooting = new SimpleShooting(1f, 1f, Bullet.BulletType.ENEMY_SINUS, bullets, spread);
        burst = new SimpleBurst(1, 0f, shooting);
        burst.addBurstModule(new PlayerAimModule());
        burst.addBurstModule(new BurstModule() {
            @Override
            public void modify(GBManager core, Vector2 center, Vector2 aimDirection, boolean firstShot) {
                // recoil pushes the worm away from the shot direction
                if (!firstShot) {
                    pushInDirection(aimDirection.cpy().scl(-4f));
                }
            }

            @Override
            public void reset(GBManager core) {

            }
        });
        setFx(0f);
        setFy(0f);

        hurtSound = SoundLibrary.ENEMY_HIT;
        dieSound = SoundLibrary.ENEMY_EXPLODE;

        sprites = new Array<>();
        outlineSprites = new Array<>();
        // Body and outline arrays are filled in step so that the same index refers to the same
        // segment; the last index uses the tail frame.
        for (int i = 0; i < segments; i++) {
            String spriteName = "connection";
            if (i == segments - 1) {
                spriteName = "tail";
            }
            Sprite sprite = new Sprite((TextureRegion) getAnimationSheet().getAnimation(spriteName).getKeyFrame(0f));
            sprite.setOriginCenter();
            sprites.add(sprite);
            sprite = new Sprite((TextureRegion) outlineAnimationSheet.getAnimation(spriteName).getKeyFrame(0f));
            sprite.setOriginCenter();
            outlineSprites.add(sprite);
        }
        headOutline = new Sprite((TextureRegion) outlineAnimationSheet.getAnimation("default").getKeyFrame(0f));
        headOutline.setOriginCenter();
        extendedHitboxes = new Array<>();
        // One hitbox per segment. calcSpritePos indexes this array with the sprite index, so both
        // must have the same length.
        for (int i = 0; i < segments; i++) {
            extendedHitboxes.add(new WormHitboxExtension());
        }

        mostRecentThingsDealtDamage = new RingBuffer<>(4);
        mostRecentBulletsBounce = new ObjectMap<>(4);
    }

    @Override
    public void onSpawn(GBManager core) {
        super.onSpawn(core);
        // Starts the worm below the nearest surface at the underground depth, then enters
        // TRAVELING, which also rolls showRange.
        closestSurface(core).positionOnSurface(this, undergroundDist);
        changeState(core, TRAVELING);

        for (WormHitboxExtension hitbox : extendedHitboxes) {
            core.spawnEntity(hitbox);
        }
    }

    @Override
    public void calculateSpawnLocation(GBManager core, Vector2 spawnLocation) {
        // Spawn point is placed on the closest surface at height 0.
        closestSurface(core).positionOnSurface(spawnLocation, 0f);
    }

    @Override
    protected void innerAct(GBManager core, float deltatime) {
        super.innerAct(core, deltatime);

        if (state == -1) {
            attached = (MapSurface) core.getWorldBounds().getSurfaces().random();
            attached.positionOnSurface(this, undergroundDist);
            changeState(core, TRAVELING);
        }

        Entity targetEntity = core.findPlayer();

        if (state == EMERGING) {
            float dur = emergeDelay.getDuration();
            // Raises the head linearly so that it goes from undergroundDist to targetHeight over
            // the emerge duration. For example, with targetHeight 20 and a duration of 20, it
            // climbs (20 - (-10)) / 20 = 1.5 per time unit.
            currentHeight += (targetHeight - undergroundDist) * deltatime / dur;
            positionCorrectly();
            if (emergeDelay.advanceAndCheckTimer(deltatime)) {
                attackPrep = false;
                changeState(core, ABOVE);
            }
        } else if (state == ABOVE) {
            if (targetEntity != null) {
                // Rotation is the worm-to-player angle turned by 180 degrees.
                setRotation(targetEntity.getCenter().sub(getCenter()).angleDeg() + 180f);
            }
            // Attacks start only after attackDelay has run out following emergence; only then does
            // the cooldown advance.
            if (attackDelay.advanceAndCheckTimer(deltatime)) {
                if (attackCooldown.advanceAndCheckTimer(deltatime)) {

                    // Resets the cooldown and fires, then stores the direction actually used so
                    // the next burst follows on from it.
                    attackCooldown.resetTimer();
                    attackPrep = false;
                    burst.reset(core);
                    burst.shootBurstFollow(core, this, getCenter(), lastAimDir);
                    lastAimDir.set(burst.actualAimDirection(core, getCenter(), lastAimDir));
                    getAnimationSheet().setCurrentAnimation("default");
                }
                // The attack animation shows for the final 25 units of the cooldown. Below 10
                // units, attackPrep makes the charge particles and sound fire once per cycle.
                if (attackCooldown.getTimeLeft() < 25f) {
                    getAnimationSheet().setCurrentAnimation("attack");
                }
                if (attackCooldown.getTimeLeft() < 10f && !attackPrep) {
                    attackPrep = true;
                    Particles.spawnEyeCharge(core, getCenter(), 6, 0.1f, attackCooldown.getTimeLeft(), this);
                    SoundManager.play(SoundLibrary.ENEMY_PRE_SHOOT);
                }
            }
            // Drives the sway with a cosine oscillator and a spring pulling it back toward zero,
            // so the head bobs while it is above ground.
            swaySpeed += (float) Math.cos(swayProgress) * swayAmplitude * deltatime;
            swaySpeed -= sway * swaySpeedInhibit * deltatime;
            swayProgress += swayFrequency * deltatime;
            positionCorrectly();
            checkForHiding(core);
        } else if (state == SUBMERGING) {
            float dur = hideDelay.getDuration();
            // Mirrors the emerge step at the same height-per-duration ratio. Over the 15-unit hide
            // duration it descends about 30 / 15 = 2 per unit.
            currentHeight -= (targetHeight - undergroundDist) * deltatime / dur;
            positionCorrectly();
            if (hideDelay.advanceAndCheckTimer(deltatime)) {
                changeState(core, TRAVELING);
            }
        } else if (state == TRAVELING) {

            float wander = (float) Math.sin(wanderProgress);
            wanderProgress += wanderAmount * deltatime;

            // Moves at most one unit per time unit in either direction along the surface.
            moveSpeed = wander * 1f * deltatime;

            attached.moveAlongSurface(this, moveSpeed, currentHeight);
            checkCorners(core);
            // Re-projects ground after any surface switch, so that dirt particles and later
            // positioning use the new surface.
            attached.positionOnSurface(getCenterReuse(ground), 0f);

            // Advances with core.deltatime rather than the deltatime argument, and spawns dirt at
            // the ground point pushed slightly into the surface.
            if (tickTimer.advanceAndCheckTimer(core.deltatime)) {
                tickTimer.reduceTimerOnce();
                Vector2 normal = attached.getSurfaceNormal(ground);
                Vector2 shift = normal.cpy().scl(-0.1f);
                Particles.spawnPlainParticle(core, 3, 2f, ground, normal, 2f, 0.8f, 1f, 90f, 30, shift);
            }
            if (targetEntity != null && targetEntity.getCenter().sub(getCenter()).len() > showRange) {
                moveSpeed = 0f;
                changeState(core, EMERGING);
            }
        }

        // Dividing by (1 + k·dt) damps the value without ever flipping its sign, even for large
        // dt. For example, dt = 1 scales swaySpeed by 1/1.08.
        swaySpeed *= (1f / (1f + swayFriction * deltatime));
        sway *= (1f / (1f + swayFrequency * deltatime));
        sway += swaySpeed * deltatime;

        // pull the sway back towards the allowed range
        if (sway > maxSway) {
            // Pulls back half the overshoot per time unit. For example, sway 55 at dt 1 becomes
            // 50.
            sway += (maxSway - sway) * deltatime / 2f;
        } else if (sway < -maxSway) {
            sway += (-maxSway - sway) * deltatime / 2f;
        }

        calcSpritePos();
    }

    @Override
    public Vector2 healthBarUpVector() {
        return attached.getSurfaceNormal(getCenter());
    }

    /**
     * Runs each state's entry actions before storing the new state. EMERGING re-rolls
     * targetHeight, keeps the worm inside bounds, and faces the head along the flipped surface
     * normal.
     */
    private void changeState(GBManager core, int state) {
        if (state == EMERGING) {
            SoundManager.play(SoundLibrary.WORM_PEEK_OUT);
            emergeDelay.resetTimer();
            targetHeight = core.gRand().random(targetHeightMin, targetHeightMax);
            getAnimationSheet().setCurrentAnimation("default");
            keepInside(core);
            positionCorrectly();

            attached.positionOnSurface(getCenterReuse(ground), 0f);
            setRotation(attached.getSurfaceNormal(ground).angleDeg() + 180f);
        } else if (state == ABOVE) {
            attackDelay.resetTimer();
        } else if (state == SUBMERGING) {
            SoundManager.play(SoundLibrary.WORM_HIDE_AGAIN);
            hideDelay.resetTimer();
            getAnimationSheet().setCurrentAnimation("default");
        } else if (state == TRAVELING) {
            currentHeight = undergroundDist;
            showRange = core.gRand().random(50f, 70f);
        }
        this.state = state;
    }

    private void checkForHiding(GBManager core) {
        Entity entity = core.findPlayer();
        if (entity != null) {
            if (entity.getCenter().sub(getCenter()).len() < hideRange) {
                changeState(core, SUBMERGING);
            }
        }
    }

    /**
     * Switches to another surface and places the worm at the given height from it.
     */
    public void attachToSurface(MapSurface surface, float height) {
        attached = surface;
        attached.positionOnSurface(this, height);
    }

    /**
     * Places the head at the ground point plus the surface normal scaled by currentHeight and
     * rotated by sway. It works on a copy, so ground itself is not changed.
     */
    public void positionCorrectly() {
        Vector2 surfacePos = ground.cpy();
        attached.positionOnSurface(surfacePos, 0f);
        Vector2 normal = new Vector2(attached.getSurfaceNormal(surfacePos));
        normal.scl(currentHeight);
        normal.rotateDeg(sway);
        setCenter(surfacePos.add(normal));
    }

    /**
     * Probes a point 1 unit off the current surface and finds the closest surface there. It
     * switches only when that surface is strictly closer to the worm's center, keeping the current
     * height, which lets the worm cross corners.
     */
    public void checkCorners(GBManager core) {
        Vector2 checkPosition = getCenter();
        attached.positionOnSurface(checkPosition, 1f);
        MapSurface newClose = closestSurface(core, checkPosition);
        if (newClose != attached) {
            if (attached.distFromSurface(getCenter()) > newClose.distFromSurface(getCenter())) {
                attachToSurface(newClose, currentHeight);
            }
        }
    }

    /**
     * Segment i sits at currentHeight - (i + 1)·connectionDist along the normal, rotated by
     * sway·(n - 1 - i)/n. For the small worm at height 20 (n = 6, spacing 5), segment 0 is at 15
     * with 5/6 of the sway, and the tail is at -10 with no sway, so the bend grows toward the
     * head.
     */
    private void calcSpritePos() {
        Vector2 normal = attached.getSurfaceNormal(ground);
        Vector2 shift = new Vector2();
        float connectionHeight = currentHeight - connectionDist;
        float spotInCircle = sprites.size - 1;
        for (int i = 0; i < sprites.size; i++) {
            WormHitboxExtension hitboxExtension = extendedHitboxes.get(i);
            Sprite sprite = sprites.get(i);
            Sprite outlineSprite = outlineSprites.get(i);
            shift.set(normal);
            shift.scl(connectionHeight);
            shift.rotateDeg((spotInCircle / sprites.size * (sway)));
            sprite.setCenter(ground.x + shift.x, ground.y + shift.y);
            sprite.setRotation(normal.angleDeg());
            outlineSprite.setCenter(ground.x + shift.x, ground.y + shift.y);
            outlineSprite.setRotation(normal.angleDeg());
            hitboxExtension.setCenter(ground.x + shift.x, ground.y + shift.y);
            connectionHeight -= connectionDist;
            spotInCircle--;
        }
        headOutline.setCenter(getX(), getY());
        headOutline.setRotation(getRotation());
    }

    @Override
    public void innerRender(Batch batch) {
        for (Sprite os : outlineSprites) {
            os.draw(batch);
        }
        headOutline.draw(batch);
        for (Sprite s : sprites) {
            s.draw(batch);
        }
        super.innerRender(batch);
    }

    @Override
    public void damage(GBManager core, BaseThingy dealer, float amount) {
        boolean alreadyDamaged = mostRecentThingsDealtDamage.getAll().contains(dealer, true);
        boolean updateDamage = false;
        if (dealer instanceof Bullet) {
            updateDamage = mostRecentBulletsBounce.get(((Bullet) dealer)) == null || mostRecentBulletsBounce.get((Bullet) dealer) > ((Bullet) dealer).bounces;
        }
        if (!alreadyDamaged || updateDamage) {
            super.damage(core, dealer, amount);
        }
    }

    @Override
    public void doWhenActuallyHurt(GBManager core, BaseThingy dealer, float amount) {
        super.doWhenActuallyHurt(core, dealer, amount);
        mostRecentThingsDealtDamage.push(dealer);
        if (dealer instanceof Bullet) {
            mostRecentBulletsBounce.put((Bullet) dealer, ((Bullet) dealer).bounces);
        }
        pushInDirection(getCenter().sub(dealer.getCenter()));
    }

    /**
     * Only the component of the push along the surface is added to the sway speed.
     */
    public void pushInDirection(Vector2 direction) {
        if (attached != null) {
            Vector2 surfacePos = attached.getSurfaceAlong(getCenter());
            swaySpeed += surfacePos.dot(direction);
        }
    }

    /**
     * Same as pushInDirection but scaled by the frame delta, for forces applied every frame.
     */
    public void exertForceOverTimeInDirection(GBManager core, Vector2 direction) {
        if (attached != null) {
            Vector2 surfacePos = attached.getSurfaceAlong(getCenter());
            swaySpeed += surfacePos.dot(direction) * core.deltatime;
        }
    }

    @Override
    public boolean isDamageAble() {
        return state != TRAVELING;
    }

    @Override
    public void die(GBManager core) {
        super.die(core);
        int i = 0;
        for (Sprite sprite : sprites) {
            Particles.createExplosion(core, new Vector2(sprite.getX() + sprite.getWidth() / 2f, sprite.getY() + sprite.getHeight() / 2f), i * 2, "default");
            i++;
        }
        if (getRadius() > 8f) {
            Particles.enemyExplode(core, this, "big");
        } else {
            Particles.enemyExplode(core, this);
        }
        for (WormHitboxExtension extension : extendedHitboxes) {
            extension.setHealth(-1f);
        }
    }

    /**
     * Invisible hitbox per segment, sized to twice the worm's radius. It is not a valid target and
     * forwards any damage call to the worm, so hits on the body count against the head's health
     * and go through its repeat-hit filter.
     */
    private class WormHitboxExtension extends BaseThingy {

        public WormHitboxExtension() {
            super(8, 0);
            float mainRadius = Worm.this.getRadius();
            float size = 2 * mainRadius;
            setHitBoxCentral(size, size);
            this.validTarget = false;
            this.stunAble = false;
            this.gibable = false;
        }

        @Override
        protected void innerAct(GBManager core, float deltatime) {
            // Marks itself dead as soon as the worm is dead, even if die was not reached through
            // it.
            if (!Worm.this.isAlive()) {
                setHealth(-1f);
            }
        }

        @Override
        public void innerRender(Batch batch) {

        }

        @Override
        public boolean isDamageAble() {
            return false;
        }

        @Override
        public void interactWith(Entity other, Collision collision, GBManager core) {

        }

        @Override
        public void damage(GBManager core, BaseThingy dealer, float amount) {
            Worm.this.damage(core, dealer, amount);
        }
    }

}

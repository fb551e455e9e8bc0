/*
 * Defines the shared base for game objects: per-frame update, damage intake, flash and stun
 * rendering, hostility rules, and geometry against map surfaces and water. The manager calls act,
 * which runs either stunAct or innerAct (movement, animation, shield, soulbound check), then
 * afterAct, which advances the flash timers and releases accumulated damage numbers. Incoming hits
 * go through damage, which routes to either doWhenActuallyHurt or an armor shield, notifies the
 * attacker via hasHit and may send an enemy health event. Several static scratch vectors are
 * shared by every instance, so a vector returned from one call can be overwritten by the next.
 */
package com.aa.gbjam5.logic.object;

import com.aa.gbjam5.GBJamGame;
import com.aa.gbjam5.dal.SoundData;
import com.aa.gbjam5.dal.SoundLibrary;
import com.aa.gbjam5.dal.palette.PaletteShader;
import com.aa.gbjam5.logic.GBManager;
import com.aa.gbjam5.logic.Particles;
import com.aa.gbjam5.logic.WaterLevel;
import com.aa.gbjam5.logic.WorldBounds;
import com.aa.gbjam5.logic.map.MapSurface;
import com.aa.gbjam5.logic.message.Event;
import com.aa.gbjam5.logic.object.attack.Bullet;
import com.aa.gbjam5.logic.object.attack.HeavyDamage;
import com.aa.gbjam5.logic.object.attack.TrackedProjectileComponent;
import com.aa.gbjam5.logic.object.boss.Boss;
import com.aa.gbjam5.logic.object.shield.NoShield;
import com.aa.gbjam5.logic.object.shield.Shield;
import com.aa.gbjam5.logic.object.training.Visual;
import com.aa.gbjam5.logic.util.FancyMath;
import com.aa.tonigdx.dal.AnimationsLoader;
import com.aa.tonigdx.dal.TextureManager;
import com.aa.tonigdx.dal.audio.SoundManager;
import com.aa.tonigdx.logic.Entity;
import com.aa.tonigdx.logic.Timer;
import com.aa.tonigdx.logic.animation.AnimationSheet;
import com.aa.tonigdx.maths.Collision;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;

public class BaseThingy extends Entity {

    /**
     * Static scratch vectors shared across all instances; a returned vector such as the one from
     * upVector stays valid only until another call reuses the same scratch.
     */
    private static final Vector2 temp2 = new Vector2();
    private static final Vector2 tempUp = new Vector2();
    private static final Vector2 TEMP1 = new Vector2();
    private static final Vector2 TEMP2 = new Vector2();
    private static final Vector2 centerTemp = new Vector2();
    private int team = 0;
    /**
     * Starts far past any flash window, so a freshly created object does not flash and is not
     * invincible unless invincibilityFrames exceeds 180.
     */
    private float flashTimer = 180f;
    /**
     * Damage dealt by team 1 since the last damage-number release, summed so several quick hits
     * show as one number.
     */
    private float damageAkku;
    private boolean active = true;
    private float contactDamage = 0;
    private boolean solidForBullets = true;
    protected float flashFrames = 4;
    /**
     * Grows by one per startFlashing and decays after the base flash window ends, so rapid
     * repeated hits lengthen the flash, capped at 10.
     */
    protected float flashBonusFrames = 0;
    protected boolean amazing = false;
    protected SoundData hurtSound;
    protected SoundData dieSound;
    protected SoundData playerDamageSound;
    protected float invincibilityFrames = 0;
    protected SoundData bulletReflectSounds = SoundLibrary.REFLECT_METAL;
    protected float stunDuration;
    protected boolean stunAble = true;
    protected boolean gibable = false;
    protected boolean pushable = false;
    protected boolean validTarget = true;
    protected boolean hideInDramaticView = false;
    protected boolean importantForDramaticView = true;
    public int spawnCategory = 0;
    private int dimensionOfBeing = 0;
    /**
     * Each counted hit resets this timer, and afterAct releases the accumulated damage number once
     * it reports expiry.
     */
    private Timer damageNumberRelease = new Timer(2, false);
    protected float damageNumberOffset;
    private BaseThingy soulbound;
    public boolean canShowHealthbar = true;
    public boolean canShowDamageNumbers = true;
    protected boolean clipping = true;
    protected Shield shield;
    protected TrackedProjectileComponent trackedProjectileComponent;
    protected float healthBarOffset = 0f;
    private float amazingTimer;
    protected boolean underwater;
    /**
     * Set on each hurt to a screen-relative direction from the camera rotation and used as the
     * direction for the damage number.
     */
    private final Vector2 tempUpVector = new Vector2();
    protected boolean underwaterPreviousFrame;
    protected boolean waterResistant;

    /**
     * Shield and tracker start as NOOP objects, so the calls to them in act, render, damage and
     * collision work without a real shield being set.
     */
    public BaseThingy(int presentLayer, int collisionLayer) {
        setPresentLayer(true, presentLayer);
        setCollisionLayer(true, collisionLayer);
        shield = NoShield.NOOP;
        trackedProjectileComponent = TrackedProjectileComponent.NOOP;
    }

    public void executeMovement(float deltaTime) {
        // Speed is updated before the position step, so this frame's change in speed already
        // applies; e.g. sx 10 and deltaTime 1 moves 5 underwater without water resistance and 10
        // otherwise.
        computeMovement(deltaTime, true);
        //movement is halved underwater unless water resistant
        if (underwater && !waterResistant) {
            x += sx * deltaTime / 2;
            y += sy * deltaTime / 2;
        } else {
            x += sx * deltaTime;
            y += sy * deltaTime;
        }
    }


    @Override
    public void act(GBManager manager, float deltaTime) {
        // While stunned only stunAct runs, so movement, animation, the underwater flags, shield
        // updates and the soulbound check are all frozen until stunDuration reaches zero.
        if (isStunned()) {
            stunAct(manager, deltaTime);
        } else {
            // The previous value is kept before refreshing, so subclasses can compare the two
            // flags to detect entering or leaving water.
            underwaterPreviousFrame = underwater;
            underwater = manager.isUnderwater(this);
            innerAct(manager, deltaTime);
        }
    }

    public boolean isStunned() {
        return stunDuration > 0;
    }

    protected void stunAct(GBManager manager, float deltaTime) {
        // Counts the stun down; isStunned becomes false once this reaches zero or below.
        stunDuration -= deltaTime;
    }

    protected boolean shouldAnimateDuringTimeFreeze() {
        // Objects that are HeavyDamage and deal contact damage animate with the manager's raw
        // delta time, so their animation keeps its speed even when the scaled deltaTime is
        // altered.
        return this instanceof HeavyDamage && contactDamage > 0;
    }

    protected void innerAct(GBManager manager, float deltaTime) {
        executeMovement(deltaTime);
        if (shouldAnimateDuringTimeFreeze()) {
            getAnimationSheet().act(manager.rawDeltatime);
        } else {
            getAnimationSheet().act(deltaTime);
        }
        shield.act(manager, deltaTime);
        // A soulbound object is checked every unstunned frame; once the object it is bound to is
        // no longer alive, onSoulboundDeath runs, which by default sets health to -1.
        if (soulbound != null && !soulbound.isAlive()) {
            onSoulboundDeath(manager);
        }
    }

    protected void onSoulboundDeath(GBManager manager) {
        setHealth(-1);
    }

    @Override
    public void afterAct(GBManager manager, float deltaTime) {
        super.afterAct(manager, deltaTime);
        flashTimer += deltaTime;
        amazingTimer += deltaTime;
        // Bonus frames only decay after the base window passes; e.g. three hits in a row give
        // bonus 3 and a flash of 4 + 3 frames, then the bonus drains by deltaTime down to 0.
        if (flashTimer > flashFrames) {
            flashBonusFrames = MathUtils.clamp(flashBonusFrames - deltaTime, 0, 10);
        }
        // The number is released after the quiet period or at once on death, so a killing blow is
        // never held back; the accumulator is cleared either way, even when the setting hides
        // numbers.
        if (damageAkku > 0 && (damageNumberRelease.advanceAndCheckTimer(deltaTime) || !isAlive())) {
            if (GBJamGame.gameSave.gameSettings.showDamageNumbers) {
                Particles.spawnDamageNumber(manager, getCenterReuse(centerTemp), tempUpVector, (int) damageAkku, getRadius() + damageNumberOffset);
            }
            damageAkku = 0;
        }
    }

    /**
     * Called on the attacker after it damaged someone; only team 1 attackers are tracked, and the
     * reported damage is clamped to the victim's prior health, e.g. 30 dealt to a target at 12
     * counts as 12.
     */
    public void hasHit(GBManager manager, BaseThingy who, float healthBefore, float damageActualDealt) {
        if (getTeam() == 1) {
            damageActualDealt = Math.max(0, Math.min(damageActualDealt, healthBefore)); //no base overkill
            trackedProjectileComponent.trackHitByPlayer();
            trackedProjectileComponent.trackDamageDealt(who, damageActualDealt);
        }
    }

    /**
     * Applies a hit that has already passed the damageability check; the team 1 damage multiplier
     * is applied before anything else, so health loss, tracking and damage numbers all use the
     * multiplied amount.
     */
    public void doWhenActuallyHurt(GBManager manager, BaseThingy who, float amount) {
        if (who.getTeam() == 1) {
            amount *= GBJamGame.gameSave.gameProfile.damageMultiplier;
        }
        startFlashing();
        // Health is captured before applying damage so the attacker tracking, the damage number
        // gate and the enemy event can all compare before and after.
        float healthBefore = getHealth();
        super.damage(manager, who, amount);
        who.hasHit(manager, this, healthBefore, amount);
        tempUpVector.set(1, 0).rotateDeg(manager.getCameraRotation() - 90);
        // The hurt sound plays only if the hit did not kill; die handles the death sound.
        if (hurtSound != null && isAlive()) {
            SoundManager.play(hurtSound);
        }
        // Damage numbers count only hits by team 1 on non-team-1 objects that were still alive
        // before the hit.
        if (team != 1 && who.getTeam() == 1 && canShowDamageNumbers && healthBefore > 0) {
            damageAkku += amount;
            damageNumberRelease.resetTimer();
        }
        if (team == 2) {
            sendDamageEventForEnemy(manager, healthBefore);
        }
    }

    /**
     * A new container is built for each event, carrying health before and after the hit.
     */
    protected void sendDamageEventForEnemy(GBManager manager, float initialHealth) {
        DamageContainer damageContainer = new DamageContainer();
        damageContainer.thingBeingDamaged = this;
        damageContainer.initialHealth = initialHealth;
        damageContainer.finalHealth = this.getHealth();
        manager.sendEvent(Event.HEALTH_LOSS_ENEMY, damageContainer);
    }



    @Override
    public void damage(GBManager manager, BaseThingy who, float amount) {
        // Zero or negative amounts are ignored entirely; the emergency fire shield request happens
        // for every positive hit, even when the hit is then blocked.
        if (amount > 0) {
            manager.askForEmergencyFireShield(this);
            if (isDamageAble()) {
                doWhenActuallyHurt(manager, who, amount);
            } else {
                // When an armor shield is up, isDamageAble is false, so the whole hit goes to the
                // shield and none to health.
                if (shield.isArmor()) {
                    shield.takeDamage(manager, who, amount);
                }
            }
        }
    }

    public void startFlashing() {
        // Resetting the timer also restarts any invincibility window measured by flashTimer.
        flashTimer = 0;
        flashBonusFrames++;
    }

    public boolean isDamageAble() {
        // Damage is refused while inactive, during the invincibility window after the last flash,
        // or while an armor shield is up.
        return active && flashTimer >= invincibilityFrames && !shield.isArmor();
    }

    private boolean shouldNotBeRenderedDueToClipping() {
        // Objects farther than 122 units from the world origin are skipped in render, unless
        // clipping is turned off.
        return x * x + y * y > 122 * 122;
    }

    @Override
    public void render(Batch batch) {
        if (shouldNotBeRenderedDueToClipping() && clipping) {
            return;
        }
        // Flashes solidly during the base plus bonus window, then blinks for 2 of every 4 frames
        // until invincibilityFrames ends; e.g. flashTimer 5 with 4 flash frames, no bonus and 12
        // invincibility frames gives 5 % 4 = 1, so it flashes.
        boolean isDamageFlash = flashTimer < (flashFrames + flashBonusFrames) ||
                (flashTimer < invincibilityFrames && (flashTimer % 4 < 2));

        // Stun blinks for 2 of every 6 frames of remaining stun, and amazing blinks for 2 of every
        // 4 frames of amazingTimer.
        boolean isStunFlash = stunDuration > 0 && stunDuration % 6 < 2;
        boolean isAmazingFlash = amazing && amazingTimer % 4 < 2;

        ShaderProgram oldShader = null;
        boolean colorSchemaMode = PaletteShader.shouldRenderHighContrast();
        // In high contrast mode the batch color is set from the death schema instead of swapping
        // shaders; with feedback enabled, flash states win over team colouring in the order
        // damage, stun, amazing.
        if (colorSchemaMode) {
            if (PaletteShader.shouldRenderHighContrastFeedback()) {
                // Hidden objects skip drawing entirely in high contrast mode, including shield and
                // health bar.
                if (hideInDramaticView) {
                    return;
                }
                if (isDamageFlash) {
                    batch.setColor(GBJamGame.colorMaster.deathSchema.col1);
                } else if (isStunFlash) {
                    batch.setColor(GBJamGame.colorMaster.deathSchema.col2);
                } else if (isAmazingFlash) {
                    batch.setColor(GBJamGame.colorMaster.deathSchema.col3);
                } else if (this instanceof HeavyDamage && contactDamage > 0) {
                    batch.setColor(GBJamGame.colorMaster.deathSchema.col4);
                } else if (team != 1 && importantForDramaticView) {
                    batch.setColor(GBJamGame.colorMaster.deathSchema.col3);
                } else {
                    batch.setColor(GBJamGame.colorMaster.deathSchema.col1);
                }

            } else {
                if (hideInDramaticView) {
                    return;
                }
                if (this instanceof HeavyDamage && contactDamage > 0) {
                    batch.setColor(GBJamGame.colorMaster.deathSchema.col4);
                } else if (team != 1 && importantForDramaticView) {
                    batch.setColor(GBJamGame.colorMaster.deathSchema.col3);
                } else {
                    batch.setColor(GBJamGame.colorMaster.deathSchema.col1);
                }
            }

        } else {
            // Only one shader is chosen, in priority damage, stun, amazing, and the old shader is
            // kept so it can be restored after drawing.
            if (isDamageFlash) {
                oldShader = batch.getShader();
                batch.setShader(GBJamGame.colorMaster.flashShader);
            } else if (isStunFlash) {
                oldShader = batch.getShader();
                batch.setShader(GBJamGame.colorMaster.stunShader);
            } else if (isAmazingFlash) {
                oldShader = batch.getShader();
                batch.setShader(GBJamGame.colorMaster.invertShader);
            }

        }

        // Sprite, shield and mini health bar are drawn under the same shader or color, and the
        // shader is restored only after all three.
        innerRender(batch);
        shieldRender(batch);
        miniHealthBarRender(batch);
        if (oldShader != null) {
            batch.setShader(oldShader);
        }
    }

    protected float healthBarRenderSize() {
        return getRadius();
    }

    protected void miniHealthBarRender(Batch batch) {
        if (!GBJamGame.gameSave.gameSettings.showEnemyHealthbars) {
            return;
        }
        if (willRenderMiniHealthbar()) {
            TextureRegion round0 = TextureManager.getInstance().getTextureFromSpriteSheet("objects/plain", 1);
            TextureRegion round1 = TextureManager.getInstance().getTextureFromSpriteSheet("objects/plain", 3);
            // Bar geometry: the 16 by 16 texture is scaled to twice the render size in width and
            // one pixel in height, e.g. radius 6 gives a 12 pixel bar 10 + healthBarOffset above
            // the center, and half health draws a 6 pixel foreground.
            float healthPercentage = getHealth() / getMaxHealth();
            float renderSize = healthBarRenderSize();
            float offset = 4 + renderSize + healthBarOffset;
            Vector2 up = healthBarUpVector();
            Vector2 center = FancyMath.karthesianAdd(getCenterReuse(centerTemp), up, offset, 0);
            float originX = 8;
            float originY = 8;
            float width = 16;
            float height = 16;
            float scaleX = (renderSize * 2) / width;
            float scaleY = 1 / 16f;
            // Both bars are rotated so they lie perpendicular to the health bar's up vector,
            // following the object's rotation.
            float rotation = up.angleDeg() - 90;
            batch.draw(round0, center.x - originX, center.y - originY,
                    originX, originY, width, height, scaleX, scaleY, rotation);
            batch.draw(round1, center.x - originX, center.y - originY,
                    originX, originY, width, height, scaleX * healthPercentage, scaleY, up.angleDeg() - 90);
        }
    }

    public boolean willRenderMiniHealthbar() {
        // Shown only for damaged but living valid targets that are neither a Boss nor the Player
        // and allow health bars.
        return getHealth() < getMaxHealth() && validTarget && getHealth() > 0 && !(this instanceof Boss) && !(this instanceof Player) && canShowHealthbar;
    }


    public void innerRender(Batch batch) {
        super.render(batch);
    }

    protected void shieldRender(Batch batch) {
        shield.draw(batch);
    }

    @Override
    public void interactWith(Entity other, Collision collision, GBManager gbManager) {
        // Inactive objects ignore collisions; the cast assumes every colliding entity is a
        // BaseThingy.
        if (active && collision != null) {
            handleCollisionWith((BaseThingy) other, collision, gbManager);
        }
    }

    protected void handleCollisionWith(BaseThingy other, Collision collision, GBManager gbManager) {
        if (isHostile(other)) {
            handleCollisionWithEnemy(other, collision, gbManager);
        }
        // The shield gets to handle every collision, not just those with hostile objects.
        shield.handleInteraction(other, collision, gbManager);
    }

    protected void handleCollisionWithEnemy(BaseThingy other, Collision collision, GBManager gbManager) {
        // Contact damage is suppressed while stunned, and the shield's reflection check decides
        // via its interact flag whether the hit goes through.
        if (contactDamage != 0 && stunDuration <= 0) {
            if (handleReflection(gbManager, other).interact) {
                dealContactDamageToEnemy(gbManager, other, collision);
            }
        }
    }

    protected void dealContactDamageToEnemy(GBManager gbManager, BaseThingy other, Collision collision) {
        other.damage(gbManager, this, contactDamage);
    }

    @Override
    public void die(GBManager manager) {
        if (dieSound != null) SoundManager.play(dieSound);
    }

    /**
     * Pushes the center out of every overlapping surface in list order and moves the object there;
     * returns whether any push happened.
     */
    public boolean keepInside(GBManager manager){
        WorldBounds wb = manager.getWorldBounds();
        Vector2 upperLeft = getCenterReuse(centerTemp);
        float radius = getRadius();
        boolean corrected = false;
        for (MapSurface surface : wb.getCorrectSurfaces(this)) {
            upperLeft = centerTemp;
            if (surface.isInside(upperLeft, radius)){
                surface.pushOutOfSurface(upperLeft, radius);
                setCenter(centerTemp);
                corrected = true;
            }
        }
        return corrected;
    }

    /**
     * Uses only the nearest surface; when the signed distance exceeds -radius, the object is
     * placed at exactly -radius from it.
     */
    public boolean keepOutside(GBManager manager, float radius){
        MapSurface closest = closestSurface(manager);
        float dist = closest.distFromSurface(this);
        boolean corrected = false;
        if (dist > -radius) {
            closest.positionOnSurface(this, -radius);
            corrected = true;
        }
        return corrected;
    }

    public Vector2 closestSurfaceNormal(GBManager manager) {
        Vector2 centerDodge = centerTemp;
        return closestSurface(manager, getCenterReuse(centerDodge)).getSurfaceNormal(centerDodge);
    }
    public MapSurface closestSurface(GBManager manager) {
        return closestSurface(manager, getCenterReuse(centerTemp));
    }
    /**
     * Picks the surface with the smallest distance from the point; the null check ensures the
     * first surface is taken even if its distance is not below the start value. Returns null when
     * getCorrectSurfaces is empty.
     */
    public MapSurface closestSurface(GBManager manager, Vector2 point) {
        WorldBounds wb = manager.getWorldBounds();
        MapSurface ret = null;
        float minDist = Integer.MAX_VALUE;
        for (MapSurface surface : wb.getCorrectSurfaces(this)) {
            float dist = surface.distFromSurface(point);
            if (dist < minDist || ret == null){
                minDist = dist;
                ret = surface;
            }

        }
        return ret;
    }


    public boolean outsideBounds(GBManager manager) {
        return outsideBounds(manager, getCenterReuse(centerTemp), getRadius());
    }
    public boolean outsideBounds(GBManager manager, float radius) {
        return outsideBounds(manager, getCenterReuse(centerTemp), radius);
    }
    /**
     * Returns true as soon as the point with the given radius counts as inside any surface, and
     * false when there are none.
     */
    public boolean outsideBounds(GBManager manager, Vector2 point, float radius) {
        WorldBounds wb = manager.getWorldBounds();
        for (MapSurface surface : wb.getCorrectSurfaces(this)) {
            if (surface.isInside(point, radius)){
                return true;
            }
        }
        return false;
    }

    public MapSurface outsideSurface(GBManager manager) {
        return outsideSurface(manager, getCenterReuse(centerTemp), getRadius());
    }
    public MapSurface outsideSurface(GBManager manager, float radius) {
        return outsideSurface(manager, getCenterReuse(centerTemp), radius);
    }
    public MapSurface outsideSurface(GBManager manager, Vector2 point, float radius) {
        WorldBounds wb = manager.getWorldBounds();
        for (MapSurface surface : wb.getCorrectSurfaces(this)) {
            if (surface.isInside(point, radius)){
                return surface;
            }
        }
        return null;
    }

    /**
     * Same search as outsideSurface, but walls in the manager's nonSolidWalls list, compared by
     * identity, are skipped.
     */
    public MapSurface outsideSurfaceIgnoreNonSolid(GBManager manager, Vector2 point, float radius) {
        WorldBounds wb = manager.getWorldBounds();
        for (MapSurface surface : wb.getCorrectSurfaces(this)) {
            if (surface.isInside(point, radius) && !manager.nonSolidWalls.contains(surface, true)){
                return surface;
            }
        }
        return null;
    }

    public void alignToClosestSurface(GBManager manager) {
        MapSurface surface = closestSurface(manager);
        // Position is aligned first so that the rotation is then computed from the surface normal
        // at the new center.
        SurfaceWalker.alignToSurface(this, surface, getRadius(),0);
        alignRotationToSurface(surface);
    }

    public void alignToClosestSurface(GBManager manager, float radiusToUse) {
        MapSurface surface = closestSurface(manager);
        SurfaceWalker.alignToSurface(this, surface, radiusToUse,0);
        alignRotationToSurface(surface);
    }

    public Vector2 closestSurfacePoint(GBManager manager) {
        return closestSurfacePoint(manager, getCenterReuse(centerTemp));
    }
    /**
     * Moves the given vector onto the nearest surface in place and returns that same vector.
     */
    public Vector2 closestSurfacePoint(GBManager manager, Vector2 point) {
        closestSurface(manager, point).positionOnSurface(point, 0);
        return point;
    }

    public boolean keepPointInside(GBManager manager, Vector2 point) {
        return keepPointInside(manager, point, 0);
    }

    /**
     * Each overlapping surface pushes the point in turn, so later surfaces see the already moved
     * point; returns whether any push happened.
     */
    public boolean keepPointInside(GBManager manager, Vector2 point, float radiusOfLimited){
        WorldBounds wb = manager.getWorldBounds();
        boolean corrected = false;
        for (MapSurface surface : wb.getCorrectSurfaces(this)) {
            if (surface.isInside(point, radiusOfLimited)){
                surface.pushOutOfSurface(point, radiusOfLimited);
                corrected = true;
            }
        }
        return corrected;
    }

    public void alignRotationToSurface(MapSurface surface) {
        // Subtracting 90 degrees makes upVector, which is (0,1) rotated by the rotation, point
        // along the normal; e.g. normal at 0 degrees gives rotation -90 and up at 0 degrees.
        setRotation(surface.getSurfaceNormal(getCenterReuse(centerTemp)).angleDeg() - 90);
    }

    public boolean isHostile(BaseThingy other) {
        // Team 0 is hostile to everyone, including other team 0 objects, and other teams are
        // hostile only to different teams. Dimension 2 meets both other dimensions; e.g. teams 1
        // and 2 in dimensions 0 and 1 do not interact.
        boolean teamsHostile =  team != other.team || team == 0;
        boolean dimensionsHostile = dimensionOfBeing == other.dimensionOfBeing || dimensionOfBeing == 2 || other.dimensionOfBeing == 2;
        return teamsHostile && dimensionsHostile;
    }


    public boolean isStunAble() {
        return stunAble;
    }

    public void handleStunning(GBManager manager, BaseThingy who, float timeStunned, BaseThingy attack) {
        // A new stun starts only if not already stunned, so repeated stuns never extend the
        // current one; the shield is notified either way.
        if (stunDuration <= 0 && timeStunned > 0) {
            stunThis(manager, who, timeStunned);
        }
        shield.handleStunning(manager, who, attack);
    }

    public void stunThis(GBManager manager, BaseThingy who, float timeStunned) {
        stunDuration = timeStunned;
        Particles.spawnStunParticles(manager, getCenterReuse(centerTemp));
    }


    public void updateFanta(String type, int size, int boundWidthHeight) {
        updateFanta(type, size, size, boundWidthHeight, boundWidthHeight);
    }

    /**
     * Both vertical paddings take heightBounds and both horizontal paddings take widthBounds,
     * following setAnimationSheetCentral's up, down, left, right order.
     */
    public void updateFanta(String type, int width, int height, int widthBounds, int heightBounds) {
        AnimationsLoader yoda = AnimationsLoader.getInstance();
        AnimationSheet temp = yoda.getAnimationSheetInstance(type);
        setAnimationSheetCentral(temp, width, height, heightBounds, heightBounds, widthBounds, widthBounds);
        checkCircularHitbox(type);
    }

    public void updateFanta(String type, int width, int height, float upP, float downP, float leftP, float rightP) {
        AnimationsLoader yoda = AnimationsLoader.getInstance();
        AnimationSheet temp = yoda.getAnimationSheetInstance(type);
        setAnimationSheetCentral(temp, width, height, upP, downP, leftP, rightP);
        checkCircularHitbox(type);
    }

    public void updateDimensionsCentral(int spriteSize, float hitboxRadius, String type) {
        // Keeps the current animation sheet and passes the same value as all four paddings.
        setAnimationSheetCentral(getAnimationSheet(), spriteSize, spriteSize, hitboxRadius, hitboxRadius, hitboxRadius, hitboxRadius);
        checkCircularHitbox(type);
    }

    public void updateDimensionsCentral(int widthSprite, int heightSprite, float hitboxDiameter, String type) {
        // Paddings center a square hitbox inside the sprite; e.g. a 16 by 24 sprite with hitbox 8
        // pads 4 left and right and 8 top and bottom.
        float offsetX = (widthSprite - hitboxDiameter) / 2;
        float offsetY = (heightSprite - hitboxDiameter) / 2;
        setAnimationSheetCentral(getAnimationSheet(), widthSprite, heightSprite, offsetY, offsetY, offsetX, offsetX);
        checkCircularHitbox(type);
    }

    private void checkCircularHitbox(String type) {
        //hitbox type 2 is a circle
        if (hitboxType == 2 && !MathUtils.isEqual(getBBWidth(), getBBHeight())){
            Gdx.app.log("ENTITY", "Circular hitbox should have same width and height, but was " + getBBWidth() + "x" + getBBHeight() + " for " + type);
        }
    }

    /**
     * Boid steering against all other entities except bullets and visuals: nearby ones within
     * range add cohesion and alignment, and very close ones add separation, each scaled by its
     * factor and deltaTime. Allocates new vectors on every call.
     */
    public void boidBehaviour(GBManager manager, float deltaTime, float range, float closeEnough, float cohesionFactor, float alignFactor, float avoidPush) {
        Vector2 cohesionPosition = new Vector2();
        Vector2 cohesionSpeed = new Vector2();
        Vector2 separation = new Vector2();
        Vector2 tempBoid = new Vector2();
        Vector2 tempEnt = new Vector2();
        int count = 0;

        Array<Entity> all = manager.getEntities();
        for (int i = 0; i < all.size; i++) {
            Entity otherEntity = all.get(i);
            if (otherEntity instanceof BaseThingy && !(otherEntity instanceof Bullet) && !(otherEntity instanceof Visual)) {
                BaseThingy otherBoid = (BaseThingy) otherEntity;
                if (otherBoid != this) {
                    // The vector points from the other boid toward this one, so separation pushes
                    // away.
                    tempBoid = getCenterReuse(tempBoid).sub(otherBoid.getCenterReuse(tempEnt));
                    if (tempBoid.len() < range) {
                        count++;
                        cohesionPosition.add(otherBoid.getCenterReuse(tempEnt));
                        cohesionSpeed.add(otherBoid.getSpeed());

                        if (tempBoid.len() < closeEnough) {
                            float len = tempBoid.len();
                            // Push grows as boids get closer, e.g. closeEnough 8 at distance 5
                            // adds a length of 3; at distance zero the vector stays zero after
                            // normalizing.
                            separation.add(tempBoid.nor().scl(closeEnough - len));
                        }
                    }
                }
            }
        }
        if (count > 0) {
            float countMult = 1f / count;
            cohesionPosition.scl(countMult);
            cohesionSpeed.scl(countMult);
            //cohesion pos. get vec towards center
            float len = cohesionPosition.sub(getCenterReuse(tempBoid)).len();
            Vector2 cohesion = cohesionPosition.nor().scl(range - len);

            addSpeed(cohesion.scl(cohesionFactor * deltaTime));
            addSpeed(cohesionSpeed.scl(alignFactor * deltaTime));
            addSpeed(separation.scl(avoidPush * deltaTime));

        }
    }

    public void forceBelowWater(GBManager manager){
    	WorldBounds wb = manager.getWorldBounds();
        WaterLevel waterLevel = wb.getWaterLevel();
        if (waterLevel != null) {
            // Clamps y so the object is never above the water height; nothing happens without a
            // water level.
            setY(Math.min(getY(), waterLevel.getWaterHeight()));
        }
    }

    public float stayInWaterBehaviour(GBManager manager, float deltaTime, float upMul, float rangeMiddle, float rangeUpAmount){
    	WorldBounds wb = manager.getWorldBounds();
    	WaterLevel waterLevel = wb.getWaterLevel();
        float distBelowWater = 0;
        if (waterLevel != null) {
            // Positive means below the surface. Above water, speed is pushed down by upMul; deeper
            // than rangeMiddle, it is pushed up in proportion to the excess. E.g. water 50, y 20,
            // rangeMiddle 10, rangeUpAmount 5 gives 30 below and adds 4 times deltaTime upward.
            // Returns 0 without a water level.
            distBelowWater = waterLevel.getWaterHeight() - getY();
            if (distBelowWater < 0) {
                addSpeed(0, deltaTime * -upMul);
            } else {
                if (distBelowWater > rangeMiddle) {
                    addSpeed(0, deltaTime * (distBelowWater - rangeMiddle) / rangeUpAmount);
                }
            }
        }
        return distBelowWater;
    }

    @Override
    public Rectangle getBoundingBox() {
        Rectangle ret = super.getBoundingBox();
        //artificially increase size of bounding box while an armor shield is active
        if (shield  != null && shield.isArmor() && ret.width < 20) {
            Vector2 center = ret.getCenter(temp2);
            ret.set(center.x - 10, center.y - 10, 20, 20);
        }
        return ret;
    }

    public float getShieldRadius() {
        if (shield  != null && shield.isArmor()) {
            return Math.max(getRadius(), 10);
        } else {
            return getRadius();
        }
    }

    public boolean reflectBehaviour(GBManager manager) {
        // Bounces off the first surface the object overlaps with its own radius and reports
        // whether it bounced.
        MapSurface surface = outsideSurface(manager, getRadius());
        if (surface != null){
            reflectMe(manager, surface.getSurfaceNormal(getCenterReuse(centerTemp)));
            return true;
        }
        return false;
    }

    public CollisionType handleReflection(GBManager manager, BaseThingy who) {
        return shield.handleReflection(manager, who);
    }

    /**
     * Plays the reflect sound only if the shield did not drop; the return value is false in every
     * case.
     */
    public boolean onThingyReflect(BaseThingy who) {
        boolean droppedShield = shield.onBulletReflect(who);
        if (!droppedShield) {
            if (bulletReflectSounds != null) SoundManager.play(bulletReflectSounds);
        }
        return false;
    }

    /**
     * Armor shields set their own minimum; otherwise the minimum is 3.
     */
    public float minReflectionSpeed() {
        if (shield.isArmor()) {
            return shield.minReflectionSpeed();
        }
        return 3;
    }


    public void reflectMe(GBManager manager, Vector2 normal) {
        Vector2 speed = getSpeed();
        //reflect only if you actually fly towards the surface
        if (speed.dot(normal) < 0) {
            FancyMath.reflect(speed, normal);
            setSpeed(speed);
        }
    }

    public void pushOutOf(BaseThingy other){
        // Places this object along the line from the other's center at exactly the sum of both
        // radii, so the two circles just touch.
        Vector2 dif = getCenterReuse(centerTemp).sub(other.getCenterReuse(temp2));
        float minDist = getRadius() + other.getRadius();
        setCenter(other.getCenter().add(dif.setLength(minDist)));
    }


    public boolean isSolidForBullets() {
        return solidForBullets;
    }

    public boolean canBeHitByLaser() {
        return isSolidForBullets();
    }

    public void setSolidForBullets(boolean solidForBullets) {
        this.solidForBullets = solidForBullets;
    }

    public void setTeam(int team) {
        this.team = team;
    }

    public int getTeam() {
        return team;
    }


    public void setContactDamage(float contactDamage) {
        this.contactDamage = contactDamage;
    }

    public float getContactDamage() {
        return contactDamage;
    }


    public void setActive(boolean active) {
        this.active = active;
    }

    public boolean isActive() {
        return active;
    }


    public void setShield(Shield shield) {
        this.shield = shield;
    }

    public Shield getShield() {
        return shield;
    }


    public SoundData getPlayerDamageSound() {
        return playerDamageSound;
    }

    public int hopDimension() {
        // Toggles between dimensions 0 and 1 and returns the new value.
        dimensionOfBeing = 1 - dimensionOfBeing;
        return dimensionOfBeing;
    }

    public void setDimensionOfBeing(int dimensionOfBeing) {
        this.dimensionOfBeing = dimensionOfBeing;
    }

    public int getDimensionOfBeing() {
        return dimensionOfBeing;
    }

    public boolean inShadowRealm() {
        // Dimension 2 counts as shadow realm too, matching its role in isHostile of touching both
        // dimensions.
        return dimensionOfBeing == 1 || dimensionOfBeing == 2;
    }

    public boolean isValidTarget() {
        return validTarget;
    }

    public void setValidTarget(boolean validTarget) {
        this.validTarget = validTarget;
    }

    public float distTo(BaseThingy other) {
        // Distance between centers, using two distinct static scratch vectors so the two centers
        // do not overwrite each other.
        Vector2 boss = other.getCenterReuse(TEMP1);
        Vector2 minion = getCenterReuse(TEMP2);
        return boss.dst(minion);
    }

    public Vector2 upVector() {
        return tempUp.set(0, 1).rotateDeg(getRotation());
    }

    public Vector2 healthBarUpVector() {
        return upVector();
    }

    public void gib(GBManager gbManager, BaseThingy other, Vector2 inflictor) {
        setHealth(-1);
    }

    public void forcePush(GBManager manager, BaseThingy who, Vector2 direction) {
        // Normalizes the caller's vector in place, bounces if moving into it, then adds one unit
        // of speed along it.
        reflectMe(manager, direction.nor());
        addSpeed(direction.nor());
    }

    public boolean explosionCanHitMeFrom(BaseThingy source, Vector2 from, float explosionRadius) {
        // Uses the shield radius, so an armor shield widens the reach to at least 10 beyond the
        // explosion radius; objects not solid for bullets are never hit.
        return isSolidForBullets() && getCenterReuse(centerTemp).dst(from) < explosionRadius + getShieldRadius();
    }

    public void setHideInDramaticView(boolean hideInDramaticView) {
        this.hideInDramaticView = hideInDramaticView;
    }

    @Override
    public void cleanup(GBManager manager) {

    }

    public TrackedProjectileComponent getTrackedProjectileComponent() {
        return trackedProjectileComponent;
    }

    public void setSoulbound(BaseThingy soulbound) {
        this.soulbound = soulbound;
    }

    public BaseThingy getSoulbound() {
        return soulbound;
    }

    public void setWaterResistant(boolean waterResistant) {
        this.waterResistant = waterResistant;
    }

    public static void shakeScreenIfNearPlayer(GBManager manager, Vector2 position, float shakeLevel, float distance) {
        Entity player = manager.findPlayer();
        if (player != null) {
            Vector2 temp = player.getCenterReuse(temp2);
            float dst = temp.sub(position).len();
            // Shake falls off linearly with distance to the player, e.g. level 5, distance 10 and
            // the player 20 away gives 3, never below 0; without a player nothing happens.
            manager.getScreenShake().maintainScreenShakeLevel(Math.max(0, shakeLevel - dst / distance));

        }
    }

    public boolean isUnderwater() {
        return underwater;
    }

    public int reflectionTTL() {
        // -1 is the default for objects that set no reflection limit of their own.
        return -1;
    }

}

package com.aa.tonigdx.logic;

import com.aa.gbjam5.logic.GBManager;
import com.aa.gbjam5.logic.object.BaseThingy;
import com.aa.gbjam5.logic.util.Delegatable;
import com.aa.tonigdx.logic.animation.AnimationSheet;
import com.aa.tonigdx.maths.Collision;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;

/**
 * Base of every game object: a hitbox whose lower left corner is the position (x, y), a speed with
 * friction and gravity (same model as SimpleParticle), health, collision layers and a sprite drawn
 * from an animation sheet.
 * <p>
 * The image has its own size (imgW, imgH) and is drawn at the position plus the drawable offset
 * (plus the render-only shake offset), rotated and scaled around the image origin.
 * <p>
 * The manager calls onSpawn, then each frame act, interactWith for every pair and afterAct, and die
 * and onDespawn when the entity is removed.
 */
public abstract class Entity {
    public static final int HITBOX_BOX = 0;
    public static final int HITBOX_CIRCLE = 2;

    protected float x;
    protected float y;

    protected float sx; // x speed
    protected float sy; // y speed

    private float fx = 1; // fraction of x speed kept per time unit
    private float fy = 1;
    private float gx; // gravity per time unit
    private float gy;
    private boolean fixated;

    private float lastX;
    private float lastY;
    private float movementLastFrameX;
    private float movementLastFrameY;

    private float health = 1;
    private float maxHealth = 1;

    private int presentLayer;
    private int collisionLayer;

    /**
     * 0 = box, 1 = a custom shape for which the box is only the broad test (the entity refines it
     * itself, e.g. a triangle), 2 = circle with the bounding box width as diameter.
     */
    protected int hitboxType = HITBOX_BOX;
    private float bbWidth;
    private float bbHeight;
    private final Rectangle boundingBox = new Rectangle();

    private AnimationSheet animationSheet = new AnimationSheet(); // empty until a sheet is set
    private float imgW;
    private float imgH;
    private float drawableOffsetX;
    private float drawableOffsetY;
    private float imgOriginX;
    private float imgOriginY;
    private float rotation;
    private float scale = 1;
    private boolean flipX;
    private boolean flipY;
    private int zDepth;

    /**
     * Render-only displacement, e.g. for death shakes. The hitbox does not move.
     */
    public float shakeOffsetX;
    public float shakeOffsetY;

    public final Delegatable<Entity> onDespawn = new Delegatable<>(this);

    private static final Color DEBUG_COLOR = new Color(1, 0, 1, 1);

    // ---------------------------------------------------------------- life cycle

    public void onSpawn(GBManager manager) {
        lastX = getCenterX();
        lastY = getCenterY();
        movementLastFrameX = 0;
        movementLastFrameY = 0;
    }

    /**
     * Writes the point where this entity wants to be spawned into out. The default is its current
     * centre; subclasses move the point, e.g. onto a surface.
     */
    public void calculateSpawnLocation(GBManager manager, Vector2 out) {
        getCenterReuse(out);
    }

    public void act(GBManager manager, float deltaTime) {
        computeMovement(deltaTime, true);
        x += sx * deltaTime;
        y += sy * deltaTime;
        animationSheet.act(deltaTime);
    }

    /**
     * Called for every other entity each frame.
     *
     * @param collision the overlap of both hitboxes, null if they do not overlap or cannot collide
     */
    public void interactWith(Entity other, Collision collision, GBManager manager) {
    }

    /**
     * Runs after all entities acted: remembers this frame's movement and centre.
     */
    public void afterAct(GBManager manager, float deltaTime) {
        float cx = getCenterX();
        float cy = getCenterY();
        movementLastFrameX = cx - lastX;
        movementLastFrameY = cy - lastY;
        lastX = cx;
        lastY = cy;
    }

    public void damage(GBManager manager, BaseThingy who, float amount) {
        setHealth(getHealth() - amount);
    }

    public void die(GBManager manager) {
    }

    public void cleanup(GBManager manager) {
    }

    // ---------------------------------------------------------------- collision

    /**
     * Two entities collide if one is present on a layer the other collides with.
     */
    public static boolean canCollideWith(Entity a, Entity b) {
        return (a.presentLayer & b.collisionLayer) != 0 || (b.presentLayer & a.collisionLayer) != 0;
    }

    public void setPresentLayer(boolean on, int mask) {
        presentLayer = on ? presentLayer | mask : presentLayer & ~mask;
    }

    public void setCollisionLayer(boolean on, int mask) {
        collisionLayer = on ? collisionLayer | mask : collisionLayer & ~mask;
    }

    public boolean isPresentOnLayer(int mask) {
        return (presentLayer & mask) != 0;
    }

    /**
     * @return this entity's hitbox. The rectangle is reused and recomputed on every call, so
     * subclasses may change the returned rectangle.
     */
    public Rectangle getBoundingBox() {
        return boundingBox.set(x, y, bbWidth, bbHeight);
    }

    public int getHitboxType() {
        return hitboxType;
    }

    public float getBBWidth() {
        return bbWidth;
    }

    public float getBBHeight() {
        return bbHeight;
    }

    public float getRadius() {
        return bbWidth / 2f;
    }

    /**
     * Resizes the hitbox around its centre. The image stays where it is.
     */
    public void setHitBoxCentral(float width, float height) {
        float dx = (bbWidth - width) / 2f;
        float dy = (bbHeight - height) / 2f;
        x += dx;
        y += dy;
        drawableOffsetX -= dx;
        drawableOffsetY -= dy;
        bbWidth = width;
        bbHeight = height;
    }

    public void setZeroSizeHitBox() {
        setHitBoxCentral(0, 0);
    }

    /**
     * @return how far the hitbox sits above the lower edge of the image
     */
    public float getHitBoxYOffset() {
        return -drawableOffsetY;
    }

    // ---------------------------------------------------------------- health

    public boolean isAlive() {
        return health > 0;
    }

    public float getHealth() {
        return health;
    }

    public void setHealth(float health) {
        this.health = health;
    }

    public float getMaxHealth() {
        return maxHealth;
    }

    /**
     * @param triggerScrollBar true also fills the health up to the new maximum
     */
    public void setMaxHealth(float maxHealth, boolean triggerScrollBar) {
        this.maxHealth = maxHealth;
        if (triggerScrollBar) {
            setHealth(getMaxHealth());
        }
    }

    public void setMaxHealthFull(float maxHealth) {
        setMaxHealth(maxHealth, true);
    }

    /**
     * Adds health, at most up to the maximum. Health already above the maximum is kept.
     */
    public void heal(float amount) {
        float healed = Math.min(getHealth() + amount, getMaxHealth());
        if (healed > getHealth()) {
            setHealth(healed);
        }
    }

    // ---------------------------------------------------------------- position

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public void setX(float x) {
        this.x = x;
    }

    public void setY(float y) {
        this.y = y;
    }

    private float getCenterX() {
        return x + bbWidth / 2f;
    }

    private float getCenterY() {
        return y + bbHeight / 2f;
    }

    /**
     * @return a new vector holding the hitbox centre
     */
    public Vector2 getCenter() {
        return new Vector2(getCenterX(), getCenterY());
    }

    /**
     * Writes the hitbox centre into out and returns it.
     */
    public Vector2 getCenterReuse(Vector2 out) {
        return out.set(getCenterX(), getCenterY());
    }

    public void setCenter(Vector2 center) {
        setCenter(center.x, center.y);
    }

    public void setCenter(float centerX, float centerY) {
        x = centerX - bbWidth / 2f;
        y = centerY - bbHeight / 2f;
    }

    public void setCenter(Entity other) {
        setCenter(other.getCenterX(), other.getCenterY());
    }

    public void addPosition(Vector2 delta) {
        addPosition(delta.x, delta.y);
    }

    public void addPosition(Vector2 delta, float scale) {
        addPosition(delta.x * scale, delta.y * scale);
    }

    public void addPosition(float dx, float dy) {
        x += dx;
        y += dy;
    }

    /**
     * @return the centre x at the end of the previous frame
     */
    public float getLastX() {
        return lastX;
    }

    /**
     * @return the centre y at the end of the previous frame
     */
    public float getLastY() {
        return lastY;
    }

    /**
     * @return a new vector with how far the centre moved during the previous frame
     */
    public Vector2 getMovementLastFrame() {
        return new Vector2(movementLastFrameX, movementLastFrameY);
    }

    public float getXMovementLastFrame() {
        return movementLastFrameX;
    }

    public float getYMovementLastFrame() {
        return movementLastFrameY;
    }

    // ---------------------------------------------------------------- motion

    /**
     * Applies friction and gravity to the speed; moving by the speed is left to the caller. A
     * fixated entity keeps no speed.
     *
     * @param applyGravity false applies friction only
     */
    public void computeMovement(float delta, boolean applyGravity) {
        if (fixated) {
            sx = 0;
            sy = 0;
            return;
        }
        // Speed is divided by 1 + (1-f)/f*delta. f=1 leaves it unchanged, f=0.5 with delta 1 halves
        // it, f=0 stops it (also in frozen time, where the division would give NaN).
        sx = fx == 0 ? 0 : sx / (1 + (1 - fx) / fx * delta);
        sy = fy == 0 ? 0 : sy / (1 + (1 - fy) / fy * delta);
        if (applyGravity) {
            sx += gx * delta;
            sy += gy * delta;
        }
    }

    /**
     * @return a new vector holding the speed
     */
    public Vector2 getSpeed() {
        return new Vector2(sx, sy);
    }

    public Vector2 getSpeedReuse(Vector2 out) {
        return out.set(sx, sy);
    }

    public void setSpeed(Vector2 speed) {
        sx = speed.x;
        sy = speed.y;
    }

    public void setSpeed(Vector2 direction, float scale) {
        sx = direction.x * scale;
        sy = direction.y * scale;
    }

    public void setSpeed(float sx, float sy) {
        this.sx = sx;
        this.sy = sy;
    }

    public void addSpeed(Vector2 speed) {
        addSpeed(speed.x, speed.y);
    }

    public void addSpeed(Vector2 speed, float scale) {
        addSpeed(speed.x * scale, speed.y * scale);
    }

    public void addSpeed(float sx, float sy) {
        this.sx += sx;
        this.sy += sy;
    }

    public float getSx() {
        return sx;
    }

    public float getSy() {
        return sy;
    }

    public void setSx(float sx) {
        this.sx = sx;
    }

    public void setSy(float sy) {
        this.sy = sy;
    }

    public float getFx() {
        return fx;
    }

    public float getFy() {
        return fy;
    }

    public void setFx(float fx) {
        this.fx = fx;
    }

    public void setFy(float fy) {
        this.fy = fy;
    }

    public float getGx() {
        return gx;
    }

    public float getGy() {
        return gy;
    }

    public void setGx(float gx) {
        this.gx = gx;
    }

    public void setGy(float gy) {
        this.gy = gy;
    }

    /**
     * Gravity along direction; a negative magnitude pulls against it.
     */
    public void setGravity(Vector2 direction, float magnitude) {
        gx = direction.x * magnitude;
        gy = direction.y * magnitude;
    }

    public void setGravityZero() {
        gx = 0;
        gy = 0;
    }

    /**
     * A fixated entity is pinned: computeMovement keeps its speed at zero.
     */
    public void setFixated(boolean fixated) {
        this.fixated = fixated;
    }

    public boolean isFixated() {
        return fixated;
    }

    // ---------------------------------------------------------------- rotation, flip, scale, depth

    public float getRotation() {
        return rotation;
    }

    public void setRotation(float rotation) {
        // NaN would spread through later rotations.
        if (Float.isNaN(rotation)) rotation = 0;
        this.rotation = rotation;
    }

    public void rotate(float degrees) {
        setRotation(rotation + degrees);
    }

    /**
     * Turns the sprite to the direction of the speed plus offset degrees: with offset 0 its up
     * vector points where it moves. Without speed the rotation stays.
     */
    public void rotateToDirectionMoving(float offset) {
        if (sx != 0 || sy != 0) {
            setRotation(MathUtils.atan2(sy, sx) * MathUtils.radiansToDegrees - 90 + offset);
        }
    }

    public boolean isFlipX() {
        return flipX;
    }

    public void setFlipX(boolean flipX) {
        this.flipX = flipX;
    }

    public boolean isFlipY() {
        return flipY;
    }

    public void setFlipY(boolean flipY) {
        this.flipY = flipY;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public void addScale(float amount) {
        scale += amount;
    }

    public float getScale() {
        return scale;
    }

    public int getZDepth() {
        return zDepth;
    }

    /**
     * Entities are sorted by depth when added to the manager. To change the depth of a spawned
     * entity use the manager, which re-sorts it.
     */
    public void setZDepth(int zDepth) {
        this.zDepth = zDepth;
    }

    // ---------------------------------------------------------------- image

    public AnimationSheet getAnimationSheet() {
        return animationSheet;
    }

    /**
     * @param sizeImageFromFrame  take the image size from the current frame
     * @param sizeHitboxFromImage make the hitbox as big as the image, with the image on it
     */
    public void setAnimationSheet(AnimationSheet animationSheet, boolean sizeImageFromFrame, boolean sizeHitboxFromImage) {
        this.animationSheet = animationSheet;
        if (sizeImageFromFrame) {
            TextureRegion frame = animationSheet.getCurrentFrame();
            imgW = frame.getRegionWidth();
            imgH = frame.getRegionHeight();
            imgOriginX = imgW / 2f;
            imgOriginY = imgH / 2f;
        }
        if (sizeHitboxFromImage) {
            bbWidth = imgW;
            bbHeight = imgH;
            drawableOffsetX = 0;
            drawableOffsetY = 0;
        }
    }

    /**
     * Sets the sheet, an image of imgW x imgH and a hitbox that is the image minus the paddings.
     * The hitbox centre stays where it was.
     */
    public void setAnimationSheetCentral(AnimationSheet animationSheet, int imgW, int imgH,
                                         float paddingUp, float paddingDown, float paddingLeft, float paddingRight) {
        float centerX = getCenterX();
        float centerY = getCenterY();
        this.animationSheet = animationSheet;
        this.imgW = imgW;
        this.imgH = imgH;
        imgOriginX = imgW / 2f;
        imgOriginY = imgH / 2f;
        bbWidth = imgW - paddingLeft - paddingRight;
        bbHeight = imgH - paddingUp - paddingDown;
        drawableOffsetX = -paddingLeft;
        drawableOffsetY = -paddingDown;
        x = centerX - bbWidth / 2f;
        y = centerY - bbHeight / 2f;
    }

    public float getImgW() {
        return imgW;
    }

    public float getImgH() {
        return imgH;
    }

    /**
     * Resizes the image around its centre.
     */
    public void setImgWH(float imgW, float imgH) {
        drawableOffsetX += (this.imgW - imgW) / 2f;
        drawableOffsetY += (this.imgH - imgH) / 2f;
        this.imgW = imgW;
        this.imgH = imgH;
        imgOriginX = imgW / 2f;
        imgOriginY = imgH / 2f;
    }

    /**
     * @param centerOnHitbox also put the image's centre on the hitbox centre
     */
    public void setDrawableSize(float imgW, float imgH, boolean centerOnHitbox) {
        this.imgW = imgW;
        this.imgH = imgH;
        if (centerOnHitbox) {
            recenterImageOnHitbox();
        }
    }

    /**
     * Puts the image centre on the hitbox centre and rotates it around its centre again.
     */
    public void recenterImageOnHitbox() {
        drawableOffsetX = (bbWidth - imgW) / 2f;
        drawableOffsetY = (bbHeight - imgH) / 2f;
        imgOriginX = imgW / 2f;
        imgOriginY = imgH / 2f;
    }

    /**
     * @param originX rotation and scaling origin, relative to the image's lower left
     */
    public void setImgOrigin(float originX, float originY) {
        imgOriginX = originX;
        imgOriginY = originY;
    }

    /**
     * The image's lower left is drawn at the position plus this offset.
     */
    public void setDrawableOffset(float offsetX, float offsetY) {
        drawableOffsetX = offsetX;
        drawableOffsetY = offsetY;
    }

    public float getDrawableOffsetX() {
        return drawableOffsetX;
    }

    public float getDrawableOffsetY() {
        return drawableOffsetY;
    }

    // ---------------------------------------------------------------- rendering

    /**
     * Draws the current frame of the animation sheet, nothing while the sheet has no animation.
     * Flipping mirrors the image around its origin.
     */
    public void render(Batch batch) {
        if (animationSheet.getCurrentAnimation() == null) {
            return;
        }
        TextureRegion frame = animationSheet.getCurrentFrame();
        batch.draw(frame,
                x + drawableOffsetX + shakeOffsetX, y + drawableOffsetY + shakeOffsetY,
                imgOriginX, imgOriginY, imgW, imgH,
                flipX ? -scale : scale, flipY ? -scale : scale,
                rotation);
    }

    /**
     * Outlines the hitbox. Begins and ends the renderer itself.
     */
    public void debugRender(ShapeRenderer shapeRenderer) {
        shapeRenderer.begin(ShapeRenderer.ShapeType.Line);
        shapeRenderer.setColor(DEBUG_COLOR);
        Rectangle box = getBoundingBox();
        if (hitboxType == HITBOX_CIRCLE) {
            shapeRenderer.circle(box.x + box.width / 2f, box.y + box.height / 2f, box.width / 2f, 16);
        } else {
            shapeRenderer.rect(box.x, box.y, box.width, box.height);
        }
        shapeRenderer.end();
    }
}

/*
 * Displays an animation sheet as a scene2d image whose frame follows the sheet as it plays. The
 * constructor wraps the sheet's current frame in a Sprite, and both act and updateFanta advance
 * the sheet by a scaled delta and copy the new frame into that same Sprite. The static factories
 * either fetch a sheet from the shared AnimationsLoader or build plain images, drawables or
 * one-frame sheets from TextureManager, loading a sprite sheet on first use. An optional target
 * actor keeps the image centred on it each time it is drawn.
 */
package com.aa.gbjam5.ui.element;

import com.aa.tonigdx.dal.AnimationsLoader;
import com.aa.tonigdx.dal.TextureManager;
import com.aa.tonigdx.logic.animation.AnimationSheet;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.SpriteDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;

/**
 * An actor for drawing animations defined by an animation sheet
 */
public class AnimationImage extends Image {

    /**
     * Multiplier on the frame delta passed to the sheet: 1 plays at normal speed, 0 freezes on the
     * current frame, and 0.5 turns a 0.016 s frame into 0.008 s of animation time.
     */
    private float playbackSpeed = 1.0f;

    private AnimationSheet animationSheet;
    /**
     * The Sprite behind the drawable, kept so that each new frame can be set on it in place
     * instead of building a new drawable every update.
     */
    private Sprite drawableSprite;
    /**
     * Null unless stickToActor was called; while set, draw recentres this image on that actor.
     */
    private Actor stickToActor;

    /**
     * Update tha animation independently of whether it is acting at the moment
     */
    public void updateFanta(float deltaTime){
        // The region is copied even when playbackSpeed is 0, so a sheet swapped in through
        // setAnimationSheet still shows its own frame after the next update.
        animationSheet.act(deltaTime * playbackSpeed);
        drawableSprite.setRegion(animationSheet.getCurrentFrame());
    }

    public AnimationImage(AnimationSheet sheet) {
        // The frame passed to super fixes the image's initial size; the drawable is then replaced
        // right away, so that later frame changes reach the screen through drawableSprite.
        super(sheet.getCurrentFrame());
        animationSheet = sheet;
        drawableSprite = new Sprite(sheet.getCurrentFrame());
        setDrawable(new SpriteDrawable(drawableSprite));
    }

    public static AnimationImage create(String sheetName) {
        AnimationSheet sheet = AnimationsLoader.getInstance().getAnimationSheetInstance(sheetName);
        return new AnimationImage(sheet);
    }

    public static AnimationImage create(String sheetName, String currentAnim) {
        AnimationSheet sheet = AnimationsLoader.getInstance().getAnimationSheetInstance(sheetName);
        // The animation is chosen before the constructor runs, so the first frame and the initial
        // size come from currentAnim and not from the sheet's default.
        sheet.setCurrentAnimation(currentAnim);
        return new AnimationImage(sheet);
    }

    /**
     * @param animating whether the animation sheet updates its frame
     */
    public static AnimationImage create(String sheetName, boolean animating) {
        AnimationSheet sheet = AnimationsLoader.getInstance().getAnimationSheetInstance(sheetName);
        AnimationImage img = new AnimationImage(sheet);
        // A value of false sets the speed to 0, so the image stays on its first frame until
        // setPlaybackSpeed is called.
        img.playbackSpeed = animating ? 1 : 0;
        return img;
    }

    public static AnimationImage create(String sheetName, String currentAnim, boolean animating) {
        AnimationSheet sheet = AnimationsLoader.getInstance().getAnimationSheetInstance(sheetName);
        sheet.setCurrentAnimation(currentAnim);
        AnimationImage img = new AnimationImage(sheet);
        img.playbackSpeed = animating ? 1 : 0;
        return img;
    }

    public static Image createStaticImage(String spriteName, int imageId){
        // The sprite sheet is loaded on first request, using a JSON name derived from the image
        // name; after that, the lookup below reads from TextureManager's cache.
        if(!TextureManager.getInstance().hasSpriteSheet(spriteName)){
            TextureManager.getInstance().tryToLoadSpriteSheet(spriteName, TextureManager.getInstance().spriteSheetJsonFromImageName(spriteName), false);
        }
        return new Image(TextureManager.getInstance().getTextureFromSpriteSheet(spriteName, imageId));
    }

    /**
     * Create an animation sheet holding a single frame of a spritesheet
     */
    public static AnimationSheet createStaticAnimationSheet(String spriteName, int imageId){
        if(!TextureManager.getInstance().hasSpriteSheet(spriteName)){
            TextureManager.getInstance().tryToLoadSpriteSheet(spriteName, TextureManager.getInstance().spriteSheetJsonFromImageName(spriteName), false);
        }
        AnimationSheet sheet = new AnimationSheet();
        // The single region is stored under the name "default", so the sheet holds just one frame
        // to show.
        sheet.putTextureRegion("default", TextureManager.getInstance().getTextureFromSpriteSheet(spriteName, imageId));
        return sheet;
    }

    /**
     * Create the drawable from a frame in a spritesheet
     */
    public static Drawable createStaticDrawable(String spriteSheet, int spriteNumber){
        if(!TextureManager.getInstance().hasSpriteSheet(spriteSheet)){
            TextureManager.getInstance().tryToLoadSpriteSheet(spriteSheet, TextureManager.getInstance().spriteSheetJsonFromImageName(spriteSheet), false);
        }
        return new TextureRegionDrawable(TextureManager.getInstance().getTextureFromSpriteSheet(spriteSheet, spriteNumber));
    }
    /**
     * Create the drawable from a whole texture
     * @param image : texture name
     */
    public static Drawable createStaticDrawable(String image){
        return new TextureRegionDrawable(TextureManager.getInstance().getTexture(image));
    }

    @Override
    public void act(float delta){
        // Scene2d actions run before the animation advances, so both move in step with the same
        // stage delta.
        super.act(delta);
        updateFanta(delta);
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        if(stickToActor != null){
            // The centres are matched on every draw, so this overrides any position set by
            // actions; a target centred at (20, 30) puts this image's centre at (20, 30) whatever
            // its size.
            setPosition(stickToActor.getX(Align.center), stickToActor.getY(Align.center), Align.center);
        }
        super.draw(batch, parentAlpha);
    }
    public void stickToActor(Actor actor){
        stickToActor = actor;
    }
    public AnimationSheet getAnimationSheet() {
        return animationSheet;
    }

    public void setPlaybackSpeed(float playbackSpeed) {
        this.playbackSpeed = playbackSpeed;
    }

    /**
     * Only the reference changes; the visible frame stays the same until the next act or
     * updateFanta copies in a frame from the new sheet.
     */
    public void setAnimationSheet(AnimationSheet animationSheet) {
        this.animationSheet = animationSheet;
    }
    /**
     * Takes a sheet from the shared loader by name; the same rule as above applies, and the frame
     * shows only after the next update.
     */
    public void setAnimationSheet(String animationSheet) {
        this.animationSheet = AnimationsLoader.getInstance().getAnimationSheetInstance(animationSheet);
    }
}

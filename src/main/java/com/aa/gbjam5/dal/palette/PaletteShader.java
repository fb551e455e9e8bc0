/*
 * A shader program that sends a four-color palette to the GPU as a 4×1 texture on texture unit 1,
 * exposed as uniform u_palette. Before upload, updatePixmap runs preProcess to store the palette's
 * average color in static state. It then runs each color through postProcess, which applies the
 * game settings for brightness, contrast and grayscale and quantizes the result. On every bind,
 * the shader also sends three water-line coefficients, derived from the statically mounted
 * GBManager's viewport, or zeros when none apply. The high-contrast queries delegate to that same
 * mounted manager.
 */
package com.aa.gbjam5.dal.palette;

import com.aa.gbjam5.GBJamGame;
import com.aa.gbjam5.dal.data.GameSettings;
import com.aa.gbjam5.logic.GBManager;
import com.aa.gbjam5.logic.util.FancyMath;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;

public class PaletteShader extends ShaderProgram {

	/**
	 * Shared by all instances; set by mount and cleared by unmount, so water uniforms and
	 * high-contrast queries depend on whichever manager was mounted last.
	 */
	private static GBManager gbManager;
	/**
	 * Scratch color reused by postProcess; safe to reuse because postProcess returns a packed int,
	 * not this object.
	 */
	private static Color tempColor = new Color();
	/**
	 * Written by preProcess and read by postProcess's contrast step, so preProcess must run first
	 * for the same schema.
	 */
	private static Color avgColor = new Color();

	private static final Vector2 temp1 = new Vector2();
	private static final Vector2 temp2 = new Vector2();
	private static final Vector2 tempDelta = new Vector2();

	private Texture paletteTexture;
	private Pixmap pixmap;
	private GBColorSchema schema;

	/**
	 * Per-instance switch checked in bind; when false, the water coefficients are always zero.
	 */
	private boolean canDoWater = true;

	/**
	 * @param vertexShader   Vertex shader.
	 * @param fragmentShader Fragment shader.
	 * @param schema 		 Initial color schema.
	 */
	public PaletteShader(FileHandle vertexShader, FileHandle fragmentShader, GBColorSchema schema) {
		super(vertexShader, fragmentShader);
        this.schema = schema;
        init();
	}

    /**
     * The order matters: the pixmap must be filled before the texture is created from it, and the
     * texture must exist before initShaderUniforms calls bind, which binds it.
     */
    private void init(){
        pixmap = new Pixmap(4, 1, Pixmap.Format.RGB888);
        updatePixmap();
        paletteTexture = new Texture(pixmap);
        initShaderUniforms();
    }

    /**
     * Before applying all the post processes, in order to find an average color
     */
    public static void preProcess(GBColorSchema schema){
        avgColor.r = (schema.col1.r + schema.col2.r + schema.col3.r + schema.col4.r)/4f;
        avgColor.g = (schema.col1.g + schema.col2.g + schema.col3.g + schema.col4.g)/4f;
        avgColor.b = (schema.col1.b + schema.col2.b + schema.col3.b + schema.col4.b)/4f;
    }

    /**
     *
     * @return int-representation (rgba8888) of the color
     */
    public static int postProcess(Color c){
        GameSettings gs = GBJamGame.gameSave.gameSettings;
        float brightness = gs.brightnessAdjust;
        float contrast = gs.contrastAdjust;
        float grayscale = gs.grayscaleAdjust;

        // When all three adjustments are zero, the color skips post-processing and goes straight
        // to quantize.
        if (brightness != 0f || contrast != 0f || grayscale != 0f) {
            // apply some post-processing
            tempColor.set(c);
            tempColor.r += brightness;
            tempColor.g += brightness;
            tempColor.b += brightness;
            // contrast
            tempColor.r = FancyMath.lerp(tempColor.r, avgColor.r, -contrast);
            tempColor.g = FancyMath.lerp(tempColor.g, avgColor.g, -contrast);
            tempColor.b = FancyMath.lerp(tempColor.b, avgColor.b, -contrast);
            // grayscale
            float luminance = PaletteCorrecter.calcLuminance(tempColor);
            tempColor.r = FancyMath.lerp(tempColor.r, luminance, grayscale);
            tempColor.g = FancyMath.lerp(tempColor.g, luminance, grayscale);
            tempColor.b = FancyMath.lerp(tempColor.b, luminance, grayscale);

            // Brightness and contrast can push channels outside the 0–1 range, so each channel is
            // clamped before packing.
            tempColor.r = MathUtils.clamp(tempColor.r, 0f, 1f);
            tempColor.g = MathUtils.clamp(tempColor.g, 0f, 1f);
            tempColor.b = MathUtils.clamp(tempColor.b, 0f, 1f);

            c = tempColor;
        }

        // 0xF0F0F0ff keeps only the top four bits of each channel, so 0xAB becomes 0xA0.
        // 0xFEFEFEff clears only the lowest bit, so 0xAB becomes 0xAA. Alpha is kept in both
        // cases.
        return quantize(c, GBJamGame.gameSave.gameSettings.quantizeColors ? 0xF0F0F0ff : 0xFEFEFEff);
    }

    public static int quantize(Color c, int mask){
        return Color.rgba8888(c) & mask;
    }

	/**
	 * Only has to be called once per GBColorSchema update.
	 */
	private void updatePixmap() {
        // Must run before the postProcess calls below, because they read the average color it
        // computes.
        preProcess(schema);

        // Pixel x = 0 to 3 receives col1 to col4, matching the palette index order.
        pixmap.setColor(postProcess(schema.col1));
		pixmap.drawPixel(0, 0);

        pixmap.setColor(postProcess(schema.col2));
		pixmap.drawPixel(1, 0);

        pixmap.setColor(postProcess(schema.col3));
		pixmap.drawPixel(2, 0);

        pixmap.setColor(postProcess(schema.col4));
		pixmap.drawPixel(3, 0);
	}

	private void updateTexture(){
	    // Re-uploads the retained pixmap, so the GPU texture can be rebuilt without recomputing
	    // colors.
	    paletteTexture.draw(pixmap, 0, 0);
    }

	private void initShaderUniforms() {
		bind();
		// Tells the sampler u_palette to read from texture unit 1, where bind places the palette
		// texture.
		setUniformi("u_palette", 1);
	}

	@Override
	public void bind() {
		super.bind();

		// The palette is bound on unit 1, then unit 0 is made active again so later texture binds
		// go to unit 0.
		Gdx.graphics.getGL20().glActiveTexture(GL20.GL_TEXTURE1);
		paletteTexture.bind();

		Gdx.graphics.getGL20().glActiveTexture(GL20.GL_TEXTURE0);

        if(gbManager != null && canDoWater && gbManager.getWorldBounds().isWaterLevel()){
            float waterHeight = gbManager.getWorldBounds().getWaterLevel().getWaterHeight();
            // Projects two world points at the water height, x = 0 and x = 10, to screen space to
            // define the waterline.
            Vector2 pointOnLine1 = gbManager.getViewport().project(temp1.set(0f, waterHeight));
            Vector2 pointOnLine2 = gbManager.getViewport().project(temp2.set(10f, waterHeight));

            pointOnLine1.x = toBackBufferX(pointOnLine1.x);
            pointOnLine1.y = toBackBufferY(pointOnLine1.y);

            pointOnLine2.x = toBackBufferX(pointOnLine2.x);
            pointOnLine2.y = toBackBufferY(pointOnLine2.y);

            tempDelta.set(pointOnLine2).sub(pointOnLine1);
            float dx = tempDelta.x;
            float dy = tempDelta.y;

            // Together with a = -dy and b = dx, this gives a*x + b*y + c = dx*(y - y1) - dy*(x -
            // x1). That value is zero on the line and has opposite signs on either side. For a
            // flat line with dy = 0 and dx > 0, it reduces to dx*(y - y1). All three coefficients
            // are divided by 1000.
            float constantTerm = dy * pointOnLine1.x - dx * pointOnLine1.y;

            setUniformf("u_water_a", -dy/1000f);
            setUniformf("u_water_b", dx/1000f);
            setUniformf("u_water_c", constantTerm/1000f);
        }else{
            setUniformf("u_water_a", 0f);
            setUniformf("u_water_b", 0f);
            setUniformf("u_water_c", 0f);
        }
    }

    public static float toBackBufferX(float x){
        // Converts logical pixels to back-buffer pixels: with width 800 and back-buffer width
        // 1600, x = 100 becomes 200.
        return x * Gdx.graphics.getBackBufferWidth() / (float) Gdx.graphics.getWidth();
    }

    public static float toBackBufferY(float y){
        return y * Gdx.graphics.getBackBufferHeight() / (float) Gdx.graphics.getHeight();
    }

    @Override
	public void dispose() {
		super.dispose();
		pixmap.dispose();
        paletteTexture.dispose();
    }

	public void onRestoreContext(){
        // Uploads the stored pixmap again after the graphics context is restored.
        updateTexture();
    }

    /**
     * Stores a reference to the schema without copying it, so later in-place edits to it only
     * reach the GPU on the next updateSchema call.
     */
    public void updateSchema(GBColorSchema schema){
	    this.schema = schema;
        updatePixmap();
        updateTexture();
    }

	/**
	 * If gbManager is not null, high contrast rendering will be enabled when the conditions are met.
	 */
	public static void mount(GBManager gbManager){
        PaletteShader.gbManager = gbManager;
    }

    /**
     * Returns false while no manager is mounted; this also applies to the two variants below.
     */
    public static boolean shouldRenderHighContrast(){
        if(gbManager != null){
            return gbManager.shouldRenderHighContrast();
        }
	    return false;
    }

    public static boolean shouldRenderHighContrast(boolean onlyLowContrastWhenHit){
        if(gbManager != null){
            return gbManager.shouldRenderHighContrast(onlyLowContrastWhenHit);
        }
        return false;
    }

    public static boolean shouldRenderHighContrastFeedback(){
        if(gbManager != null){
            return gbManager.shouldRenderHighContrastFeedback();
        }
        return false;
    }

	public static void unmount(GBManager gbManager) {
		// Clears the manager only if it is the one currently mounted, so a late unmount of an
		// older manager keeps a newer mount.
		if(PaletteShader.gbManager == gbManager){
			PaletteShader.gbManager = null;
		}
	}

	public void setWaterEffect(boolean enable) {
		this.canDoWater = enable;
	}

	public static void setWaterEffect(Batch batch, boolean enable) {
		// Has no effect unless the batch's current shader is a PaletteShader.
		if(batch.getShader() instanceof PaletteShader){
			((PaletteShader) batch.getShader()).setWaterEffect(enable);
		}
	}
}

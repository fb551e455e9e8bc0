/*
 * Keeps the live palette (schema) and five palette shaders in step with it.
 * changeColorSchemaTarget either copies a new palette straight into schema or records the current
 * schema as the start of a fade. actForFrame, run every frame, then interpolates schema toward the
 * target and, whenever it changed, pushes schema and its highlight, stun and inverted variants to
 * their shaders, while the single-colour shader always gets deathSchema. initialize must run
 * before any shader exists, and onLifecycleResume hands each existing shader onRestoreContext.
 */
package com.aa.gbjam5.logic;

import com.aa.gbjam5.GBJamGame;
import com.aa.gbjam5.dal.palette.DynamicPalette;
import com.aa.gbjam5.dal.palette.GBColorSchema;
import com.aa.gbjam5.dal.palette.PaletteShader;
import com.aa.gbjam5.ui.AbstractScreen;
import com.aa.gbjam5.ui.UI;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;

/**
 * Owns the current four-colour palette and the palette shaders that draw with it. The palette
 * fades toward a target over a number of frames.
 */
public class ColorMaster {

    private static final String VERTEX_SHADER = "shaders/palette.vert";
    private static final String PALETTE_FRAGMENT_SHADER = "shaders/palette.frag";
    private static final String SINGLE_COLOR_FRAGMENT_SHADER = "shaders/single_color.frag";
    private static final String PALETTE_IMAGE = "palette.png";
    private static final String PALETTE_TEXT = "palette.txt";

    public GBColorSchema schema = new GBColorSchema(GBJamGame.ORIGINAL_SCHEMA);
    public GBColorSchema deathSchema = new GBColorSchema(GBColorSchema.DEATH);

    /** Null (the batch's default shader) when the shader files can't be loaded. */
    public PaletteShader normalShader;
    public PaletteShader singleColorShader;
    public PaletteShader flashShader;
    public PaletteShader stunShader;
    public PaletteShader invertShader;

    /**
     * Start and end of a fade; both begin as copies of the initial schema, and schema is the value
     * interpolated between them.
     */
    private final GBColorSchema from = new GBColorSchema(schema);
    private final GBColorSchema target = new GBColorSchema(schema);
    /**
     * A fade runs while fadeDuration > 0; fadeProgress counts frames toward it and never exceeds
     * it.
     */
    private float fadeDuration;
    private float fadeProgress;
    /**
     * Set on every palette change so the shaders are updated once, in actForFrame, rather than on
     * each call.
     */
    private boolean dirty;

    public ColorMaster() {
    }

    public void initialize() {
        // Setting a uniform that a shader does not use then does not throw.
        ShaderProgram.pedantic = false;
        FileHandle vertex = Gdx.files.internal(VERTEX_SHADER);
        FileHandle fragment = Gdx.files.internal(PALETTE_FRAGMENT_SHADER);
        FileHandle singleColor = Gdx.files.internal(SINGLE_COLOR_FRAGMENT_SHADER);
        // If any of the three files is missing, every shader field stays null and actForFrame's
        // null checks skip them all.
        if (!vertex.exists() || !fragment.exists() || !singleColor.exists()) {
            Gdx.app.error("ColorMaster", "Palette shaders missing, drawing without palette.");
            return;
        }
        normalShader = createShader(vertex, fragment, schema);
        // Each variant shader starts from a schema derived from the current one; actForFrame
        // derives the same variants again so they follow fades.
        flashShader = createShader(vertex, fragment, schema.toHighlightSchema());
        stunShader = createShader(vertex, fragment, schema.toStunSchema());
        invertShader = createShader(vertex, fragment, schema.createInverted());
        singleColorShader = createShader(vertex, singleColor, deathSchema);
    }

    private static PaletteShader createShader(FileHandle vertex, FileHandle fragment, GBColorSchema schema) {
        PaletteShader shader = new PaletteShader(vertex, fragment, schema);
        // A shader that fails to compile is logged and its field becomes null, so the other
        // shaders still work.
        if (!shader.isCompiled()) {
            Gdx.app.error("ColorMaster", "Shader " + fragment.path() + ": " + shader.getLog());
            return null;
        }
        return shader;
    }

    public void onLifecycleResume() {
        for (PaletteShader shader : new PaletteShader[]{normalShader, singleColorShader, flashShader, stunShader, invertShader}) {
            if (shader != null) shader.onRestoreContext();
        }
    }

    /**
     * Advances the running fade and hands a changed palette to the shaders.
     */
    public void actForFrame(float deltaFrames) {
        if (fadeDuration > 0) {
            // Example: a 30-frame fade at one frame per step gives fraction 0.5 after 15 frames;
            // at frame 30 the fraction is exactly 1, so schema equals target, and fadeDuration
            // returns to 0. The min keeps the fraction at most 1 even with a large delta.
            fadeProgress = Math.min(fadeDuration, fadeProgress + deltaFrames);
            GBColorSchema.interpolateSchema(schema, from, target, fadeProgress / fadeDuration);
            if (fadeProgress >= fadeDuration) fadeDuration = 0;
            dirty = true;
        }
        if (dirty) {
            dirty = false;
            if (normalShader != null) normalShader.updateSchema(schema);
            if (flashShader != null) flashShader.updateSchema(schema.toHighlightSchema());
            if (stunShader != null) stunShader.updateSchema(schema.toStunSchema());
            if (invertShader != null) invertShader.updateSchema(schema.createInverted());
            if (singleColorShader != null) singleColorShader.updateSchema(deathSchema);
        }
    }

    /**
     * Switches to the palette at the next actForFrame.
     */
    public void changeColorSchemaTarget(GBColorSchema newSchema) {
        changeColorSchemaTarget(newSchema, 0);
    }

    /**
     * Fades to the palette over the given number of frames.
     */
    public void changeColorSchemaTarget(GBColorSchema newSchema, float frames) {
        target.set(newSchema);
        // An instant switch also sets fadeDuration to 0, so a fade still running cannot overwrite
        // the new palette on the next frame.
        if (frames <= 0) {
            schema.set(target);
            fadeDuration = 0;
        } else {
            // A fade started mid-fade begins from the partly faded schema, so the colours do not
            // jump.
            from.set(schema);
            fadeDuration = frames;
            fadeProgress = 0;
        }
        dirty = true;
    }

    public void changeColorSchemaToDynamicIndex(int index) {
        changeColorSchemaToDynamicIndex(index, 10);
    }

    public void changeColorSchemaToDynamicIndex(int index, float frames) {
        changeColorSchemaTarget(getDynamicPalette(index), frames);
    }

    /**
     * A palette of the game's indexed palette list.
     */
    public GBColorSchema getDynamicPalette(int index) {
        return DynamicPalette.currentPaletteList.get(index);
    }

    public void shufflePalette(AbstractScreen screen) {
        changeColorSchemaTarget(new GBColorSchema(schema.shuffleColors()));
    }

    public void loadPaletteFromImage(AbstractScreen screen) {
        applyLoadedPalette(GBColorSchema.loadImagePalette(Gdx.files.local(PALETTE_IMAGE)));
    }

    public void loadPaletteFromText(AbstractScreen screen) {
        applyLoadedPalette(GBColorSchema.loadTextPalette(Gdx.files.local(PALETTE_TEXT)));
    }

    private void applyLoadedPalette(GBColorSchema loaded) {
        // A null result from the loader counts as failure: a buzz plays and the palette stays as
        // it is.
        if (loaded == null) {
            UI.invalidBuzz();
        } else {
            changeColorSchemaTarget(loaded);
        }
    }

    /**
     * Gives every palette of the indexed list random colours.
     */
    public void randomizeCompleteDynamicPalette() {
        for (int i = 0; i < DynamicPalette.currentPaletteList.size(); i++) {
            // Only the indexed list changes; the shown palette stays until a palette is next
            // chosen from the list.
            DynamicPalette.currentPaletteList.debugSetColor(i, GBColorSchema.randomColorSchema());
        }
    }

    public void randomizeCurrentPalette(AbstractScreen screen) {
        // Unlike shuffling and loading, which switch at once, this fades over 10 frames.
        changeColorSchemaTarget(GBColorSchema.randomColorSchema(), 10);
    }
}

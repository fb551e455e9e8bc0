package com.aa.gbjam5.ui.generic;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.Vector2;

/**
 * A sprite that is part of the map. The depth picks the layer it is drawn in: -2 below
 * everything (very low doodads), -1 below the terrain (subterrain), anything else the terrain.
 */
public class SpriteRenderable extends Sprite implements Renderable {

    /**
     * Shader uniforms set by setShaderParameters, when the batch's shader has them.
     */
    public static final String UNIFORM_CENTER = "u_circle_center";
    public static final String UNIFORM_RADIUS = "u_circle_radius";

    private String id;
    private int depth;

    private boolean hasShaderParameters;
    private final Vector2 shaderCenter = new Vector2();
    private float shaderRadius;

    public SpriteRenderable(TextureRegion region) {
        super(region);
    }

    @Override
    public void render(Batch batch) {
        if (hasShaderParameters) {
            ShaderProgram shader = batch.getShader();
            if (shader != null && shader.hasUniform(UNIFORM_CENTER)) {
                // The uniforms must not change under sprites already queued.
                batch.flush();
                shader.setUniformf(UNIFORM_CENTER, shaderCenter);
                if (shader.hasUniform(UNIFORM_RADIUS)) {
                    shader.setUniformf(UNIFORM_RADIUS, shaderRadius);
                }
            }
        }
        draw(batch);
    }

    @Override
    public void animate(float delta) {
    }

    @Override
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getDepth() {
        return depth;
    }

    public void setDepth(int depth) {
        this.depth = depth;
    }

    /**
     * A circle in world coordinates for shaders that cut or light a round area (e.g. the
     * shrinking darkness of the sewer); passed as the uniforms UNIFORM_CENTER and UNIFORM_RADIUS.
     */
    public void setShaderParameters(Vector2 center, float radius) {
        hasShaderParameters = true;
        shaderCenter.set(center);
        shaderRadius = radius;
    }
}

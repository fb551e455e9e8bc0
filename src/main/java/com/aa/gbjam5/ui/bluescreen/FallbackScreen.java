/*
 * Shows a crash report using only a fresh SpriteBatch and the built-in font. The constructor
 * formats the header and trace text once and detaches the input processor. After that, render
 * polls keys each frame, updates the scroll offset, and draws the header with the trace wrapped
 * directly below it. The scroll offset raises both blocks together. dispose releases the batch and
 * font that the constructor created.
 */
package com.aa.gbjam5.ui.bluescreen;

import com.aa.gbjam5.GBJamGame;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.viewport.ScreenViewport;

/**
 * Crash screen shown by the critical exception handler. It uses nothing of the game's own
 * resources (skin, atlases, shaders), only a fresh batch and libGDX's built-in font, because those
 * resources may be what broke. Up and down scroll the trace, C copies it to the clipboard,
 * Escape or Enter closes the game.
 */
public class FallbackScreen implements Screen {

    /**
     * Only r, g and b are read from this colour; render passes an alpha of 1 itself.
     */
    private static final Color BACKGROUND = new Color(0.05f, 0.1f, 0.45f, 1f);
    private final SpriteBatch batch;
    private final BitmapFont font;
    private final ScreenViewport viewport = new ScreenViewport();
    private final String header;
    private final String trace;
    /**
     * Number of pixels the text is raised. UP clamps it at 0, while DOWN lets it grow without an
     * upper limit.
     */
    private float scroll;

    public FallbackScreen(Throwable e) {
        this.batch = new SpriteBatch();
        this.font = new BitmapFont();
        this.font.setColor(Color.WHITE);
        this.trace = GBJamGame.stackTracePrinter.toString(e);
        this.header = "The game crashed. Sorry!\n"
                + "Version: " + versionOrUnknown() + "\n"
                + "Press ESC to quit, C to copy the error, UP/DOWN to scroll.\n\n"
                + e.getClass().getName() + ": " + e.getMessage();
        // With no processor set, nothing receives input events, and render reads keys only by
        // polling Gdx.input.
        Gdx.input.setInputProcessor(null);
    }

    /**
     * Any Throwable from fullVersionString yields "unknown", so a failure there cannot stop the
     * header from being built.
     */
    private static String versionOrUnknown() {
        try {
            return GBJamGame.fullVersionString();
        } catch (Throwable t) {
            return "unknown";
        }
    }

    @Override
    public void show() {
    }

    @Override
    public void render(float delta) {
        if (Gdx.input.isKeyJustPressed(Input.Keys.ESCAPE) || Gdx.input.isKeyJustPressed(Input.Keys.ENTER)) {
            Gdx.app.exit();
        }
        if (Gdx.input.isKeyJustPressed(Input.Keys.C)) {
            Gdx.app.getClipboard().setContents(header + "\n\n" + trace);
        }
        if (Gdx.input.isKeyPressed(Input.Keys.UP)) {
            // Scrolling moves 600 pixels per second, so a frame with delta 0.016 moves the text
            // about 9.6 pixels. UP wins when both keys are held.
            scroll = Math.max(0, scroll - 600 * delta);
        } else if (Gdx.input.isKeyPressed(Input.Keys.DOWN)) {
            scroll += 600 * delta;
        }

        Gdx.gl.glClearColor(BACKGROUND.r, BACKGROUND.g, BACKGROUND.b, 1f);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        Gdx.gl.glDisable(GL20.GL_DEPTH_TEST);

        // apply(true) centres the camera, so world coordinates run from 0 to the window size in
        // pixels.
        viewport.apply(true);
        batch.setProjectionMatrix(viewport.getCamera().combined);
        float width = viewport.getWorldWidth() - 20;
        // The header starts 10 pixels below the top edge, plus the current scroll offset.
        float top = viewport.getWorldHeight() - 10 + scroll;
        batch.begin();
        // draw returns the layout of the wrapped header. Its height places the trace two line
        // heights lower at any window width.
        float headerHeight = font.draw(batch, header, 10, top, width, Align.left, true).height;
        font.draw(batch, trace, 10, top - headerHeight - 2 * font.getLineHeight(), width, Align.left, true);
        batch.end();
    }

    @Override
    public void resize(int width, int height) {
        viewport.update(width, height, true);
    }

    @Override
    public void pause() {
    }

    @Override
    public void resume() {
    }

    @Override
    public void hide() {
    }

    @Override
    public void dispose() {
        batch.dispose();
        font.dispose();
    }
}

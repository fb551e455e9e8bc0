/*
 * Draws both crash traces as line strokes, so no texture or font is needed. The constructor joins
 * the original and the newer trace into one text and splits it at newlines. render clears to red,
 * sets the alphabet's margins from the window width, and draws the lines from the top down. Each
 * line is cut into chunks of at most charsPerLine characters, one chunk per screen row. Drawing
 * stops at the bottom edge or after MAX_LINES rows.
 */
package com.aa.gbjam5.ui.bluescreen;

import com.aa.gbjam5.GBJamGame;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.utils.viewport.ScreenViewport;

/**
 * Last-resort crash screen, used when even the fallback screen failed. It needs no font or
 * texture: both traces are stroked with {@link ShapeRenderAlphabet} on a red background. Escape
 * or Enter closes the game.
 */
public class RedScreenOfDeath implements Screen {

    private static final float SCALE = 8;
    /**
     * Rows are spaced three units further apart than the glyph size. render assumes the same SCALE
     * + 3 advance per character when it computes charsPerLine.
     */
    private static final float LINE_HEIGHT = SCALE + 3;
    /**
     * Caps the number of rows drawn per frame, however long the traces are.
     */
    private static final int MAX_LINES = 200;
    private final ShapeRenderAlphabet alphabet = new ShapeRenderAlphabet();
    private final ScreenViewport viewport = new ScreenViewport();
    private final String[] lines;

    public RedScreenOfDeath(Throwable newer, Throwable original) {
        String text = "FATAL ERROR. PRESS ESC TO QUIT.\n\n"
                + "ORIGINAL ERROR:\n" + describe(original)
                + "\nERROR WHILE SHOWING IT:\n" + describe(newer);
        this.lines = text.split("\n");
        Gdx.input.setInputProcessor(null);
    }

    /**
     * If the shared printer throws, this falls back to the throwable's toString, so the
     * constructor still gets text for both errors.
     */
    private static String describe(Throwable t) {
        try {
            return GBJamGame.stackTracePrinter.toString(t);
        } catch (Throwable ignored) {
            return String.valueOf(t);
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

        Gdx.gl.glClearColor(0.6f, 0f, 0f, 1f);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        Gdx.gl.glDisable(GL20.GL_DEPTH_TEST);

        viewport.apply(true);
        alphabet.setProjectionMatrix(viewport.getCamera().combined);
        float left = 8;
        // Leaves one glyph width plus 8 units free at the right edge.
        float right = viewport.getWorldWidth() - 8 - SCALE;
        alphabet.setLineStart(left);
        alphabet.setLineEnd(right);
        // Each character advances SCALE + 3 = 11 units. For example, a 640-wide window gives right
        // = 624 and (624 - 8) / 11 = 56 characters per row. The max with 1 keeps every chunk at
        // least one character long on very narrow windows, so each row moves through the line.
        int charsPerLine = Math.max(1, (int) ((right - left) / (SCALE + 3)));

        // The alphabet wraps upwards, so every screen row gets its own cursor from the top down.
        float y = viewport.getWorldHeight() - 8 - SCALE;
        alphabet.begin(ShapeRenderer.ShapeType.Line);
        alphabet.setColor(1f, 1f, 1f, 1f);
        int drawn = 0;
        for (String line : lines) {
            int start = 0;
            // A do-while is used so an empty line, from two newlines in a row, still takes one
            // blank row.
            do {
                int end = Math.min(line.length(), start + charsPerLine);
                alphabet.setCursor(left, y);
                for (int i = start; i < end; i++) {
                    alphabet.drawChar(line.charAt(i), SCALE);
                }
                start = end;
                y -= LINE_HEIGHT;
                drawn++;
            } while (start < line.length() && y > -SCALE && drawn < MAX_LINES);
            // The same limits end the outer loop, so no later line starts after drawing has
            // stopped.
            if (y < -SCALE || drawn >= MAX_LINES) {
                break;
            }
        }
        alphabet.end();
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
        alphabet.dispose();
    }
}

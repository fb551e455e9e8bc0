package com.aa.gbjam5.ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.utils.Array;

/**
 * Debug text overlay for DEBUG builds. Any code may print lines during a frame; the gameplay
 * screen draws them in window pixels over everything and then clears them for the next frame.
 */
public class DebugOutput {

    private static DebugOutput instance;
    private final Array<String> lines = new Array<>();
    private SpriteBatch batch;
    private BitmapFont font;

    public static DebugOutput instance() {
        if (instance == null) {
            instance = new DebugOutput();
        }
        return instance;
    }

    /**
     * Adds a line to this frame's overlay.
     */
    public void print(String line) {
        lines.add(line);
    }

    /**
     * Draws this frame's lines from the top left corner of a screenWidth x screenHeight window.
     */
    public void render(int screenWidth, int screenHeight) {
        if (lines.isEmpty()) {
            return;
        }
        if (batch == null) {
            batch = new SpriteBatch();
            font = new BitmapFont();
            font.setColor(Color.WHITE);
        }
        batch.getProjectionMatrix().setToOrtho2D(0, 0, screenWidth, screenHeight);
        batch.begin();
        float y = screenHeight - 4;
        for (String line : lines) {
            font.draw(batch, line, 4, y);
            y -= font.getLineHeight();
        }
        batch.end();
    }

    public void resetFrame() {
        lines.clear();
    }
}

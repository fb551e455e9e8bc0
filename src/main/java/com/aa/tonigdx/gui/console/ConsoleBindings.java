package com.aa.tonigdx.gui.console;

import com.badlogic.gdx.InputAdapter;

/**
 * Input processor for the console's key bindings. This base version binds nothing and lets every
 * event through.
 */
public class ConsoleBindings extends InputAdapter {
    /**
     * Draws the bindings in the debug ImGui window; nothing to draw here.
     */
    public void drawImguiBindings() {
    }
}

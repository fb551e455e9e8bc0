package com.aa.tonigdx.gui.console;

/**
 * A developer console drawn over the game.
 */
public interface InGameConsole {
    void draw();

    /**
     * Called when the window size changes.
     */
    void refresh();

    /**
     * Called after a screen installed its input processors, so the console can take its input
     * back.
     */
    void resetInputProcessing();

    /**
     * Key bindings of the console (e.g. the key that opens it); added to every screen's input.
     */
    ConsoleBindings getConsoleBindings();
}

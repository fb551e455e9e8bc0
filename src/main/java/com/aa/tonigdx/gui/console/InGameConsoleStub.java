/*
 * A console that does nothing: every callback is empty, and getConsoleBindings returns the same
 * ConsoleBindings instance each time, which binds no keys.
 */
package com.aa.tonigdx.gui.console;

/**
 * No console: draws nothing and binds no keys.
 */
public class InGameConsoleStub implements InGameConsole {
    private final ConsoleBindings bindings = new ConsoleBindings();

    @Override
    public void draw() {
    }

    @Override
    public void refresh() {
    }

    @Override
    public void resetInputProcessing() {
    }

    @Override
    public ConsoleBindings getConsoleBindings() {
        return bindings;
    }
}

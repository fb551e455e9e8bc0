package com.aa.gbjam5.ui.bluescreen;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Turns a throwable into the text the crash screens show. It sits in a public static field of
 * the game, so a platform launcher can put a different printer in its place.
 */
public class StacktracePrinter {

    /**
     * The full stack trace with causes, as printStackTrace writes it, tabs replaced by two
     * spaces.
     */
    public String toString(Throwable e) {
        StringWriter writer = new StringWriter();
        e.printStackTrace(new PrintWriter(writer));
        return writer.toString().replace("\t", "  ");
    }
}

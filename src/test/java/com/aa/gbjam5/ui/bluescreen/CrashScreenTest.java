package com.aa.gbjam5.ui.bluescreen;

import com.aa.gbjam5.GBJamGame;
import com.aa.gbjam5.ui.TitleScreen;
import org.junit.jupiter.api.Test;

import static com.aa.gbjam5.HeadlessGame.*;
import static com.aa.gbjam5.ui.UiDriver.*;
import static org.junit.jupiter.api.Assertions.*;

/**
 * The crash screen. A crash is final for the running game, so one test walks the whole path: a screen
 * throws while rendering, the crash screen takes over and stays, and a crash while building the
 * crash screen ends on the second error screen.
 */
public class CrashScreenTest {

    @Test
    void aCrashEndsOnTheErrorScreenAndASecondFailureOnTheRedOne() {
        bootToTitle();
        onRenderThread(() -> {
            GBJamGame.getInstance().setScreen(new TitleScreen() {
                @Override
                protected void actStuff(float delta) {
                    throw new IllegalStateException("boom in render");
                }
            });
            return null;
        });
        for (int i = 0; i < 30 && !(screen() instanceof FallbackScreen); i++) frames(2);
        assertInstanceOf(FallbackScreen.class, screen());

        // From now on only the error screen renders: queued screen changes are not applied.
        onRenderThread(() -> { GBJamGame.getInstance().setScreen(new TitleScreen()); return null; });
        frames(30);
        assertInstanceOf(FallbackScreen.class, screen());
        onRenderThread(() -> { GBJamGame.getInstance().resize(480, 320); return null; });
        frames(5);
        assertInstanceOf(FallbackScreen.class, screen());

        StacktracePrinter printer = GBJamGame.stackTracePrinter;
        onRenderThread(() -> {
            GBJamGame.stackTracePrinter = new StacktracePrinter() {
                @Override
                public String toString(Throwable e) {
                    throw new IllegalArgumentException("printer broken");
                }
            };
            GBJamGame.criticalExceptionHandler(new RuntimeException("second"));
            return null;
        });
        frames(30);
        assertInstanceOf(RedScreenOfDeath.class, screen());
        onRenderThread(() -> { GBJamGame.stackTracePrinter = printer; return null; });
    }
}

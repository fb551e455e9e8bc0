/*
 * Passes every key, touch, mouse and scroll event to the registered processors as InputMultiplexer
 * does, but catches any Throwable thrown along the way and hands it to
 * GBJamGame.criticalExceptionHandler. Every override has the same shape: call super, and on
 * failure report the error and return true. After a caught failure the event is reported as
 * handled.
 */
package com.aa.gbjam5.ui;

import com.aa.gbjam5.GBJamGame;
import com.badlogic.gdx.InputMultiplexer;

/**
 * Input multiplexer that hands any exception thrown while processing an event to the game's
 * critical exception handler, so a crash in an input callback shows the crash screen.
 */
public class InputMultiplexerWithCrashHandler extends InputMultiplexer {

    @Override
    public boolean keyDown(int keycode) {
        // Catching Throwable rather than Exception also sends errors such as a stack overflow to
        // the handler instead of letting them escape the input callback.
        try {
            return super.keyDown(keycode);
        } catch (Throwable e) {
            GBJamGame.criticalExceptionHandler(e);
            // Returns true whether or not a processor would have taken the key, because its
            // processing ended in a failure.
            return true;
        }
    }

    @Override
    public boolean keyUp(int keycode) {
        try {
            return super.keyUp(keycode);
        } catch (Throwable e) {
            GBJamGame.criticalExceptionHandler(e);
            return true;
        }
    }

    @Override
    public boolean keyTyped(char character) {
        try {
            return super.keyTyped(character);
        } catch (Throwable e) {
            GBJamGame.criticalExceptionHandler(e);
            return true;
        }
    }

    @Override
    public boolean touchDown(int screenX, int screenY, int pointer, int button) {
        try {
            return super.touchDown(screenX, screenY, pointer, button);
        } catch (Throwable e) {
            GBJamGame.criticalExceptionHandler(e);
            return true;
        }
    }

    @Override
    public boolean touchUp(int screenX, int screenY, int pointer, int button) {
        try {
            return super.touchUp(screenX, screenY, pointer, button);
        } catch (Throwable e) {
            GBJamGame.criticalExceptionHandler(e);
            return true;
        }
    }

    @Override
    public boolean touchDragged(int screenX, int screenY, int pointer) {
        try {
            return super.touchDragged(screenX, screenY, pointer);
        } catch (Throwable e) {
            GBJamGame.criticalExceptionHandler(e);
            return true;
        }
    }

    @Override
    public boolean mouseMoved(int screenX, int screenY) {
        try {
            return super.mouseMoved(screenX, screenY);
        } catch (Throwable e) {
            GBJamGame.criticalExceptionHandler(e);
            return true;
        }
    }

    @Override
    public boolean scrolled(float amountX, float amountY) {
        // Scroll events get the same wrapping; their amounts are floats on both axes.
        try {
            return super.scrolled(amountX, amountY);
        } catch (Throwable e) {
            GBJamGame.criticalExceptionHandler(e);
            return true;
        }
    }
}

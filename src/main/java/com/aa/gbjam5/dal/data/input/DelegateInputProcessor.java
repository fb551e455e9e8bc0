/*
 * Forwards every libGDX input event to one wrapped processor, but only while this wrapper is
 * switched on and a delegate exists; otherwise each callback returns false, which reports the
 * event as not handled.
 */
package com.aa.gbjam5.dal.data.input;

import com.badlogic.gdx.InputProcessor;

/**
 * Passes input events to a delegate while enabled. The delegate may be null (no touch controls on
 * desktop); then nothing is passed on.
 */
public class DelegateInputProcessor implements InputProcessor {
    private final InputProcessor delegate;
    /**
     * Starts enabled, so events are forwarded from construction until setEnabled(false) is called.
     */
    private boolean enabled = true;

    public DelegateInputProcessor(InputProcessor delegate) {
        this.delegate = delegate;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * This is checked again on every event, so a setEnabled change applies from the very next
     * event.
     */
    private boolean active() {
        return enabled && delegate != null;
    }

    @Override
    public boolean keyDown(int keycode) {
        // Because && short-circuits, the delegate is never called when inactive, which also avoids
        // calling through a null delegate.
        return active() && delegate.keyDown(keycode);
    }

    @Override
    public boolean keyUp(int keycode) {
        return active() && delegate.keyUp(keycode);
    }

    @Override
    public boolean keyTyped(char character) {
        return active() && delegate.keyTyped(character);
    }

    @Override
    public boolean touchDown(int screenX, int screenY, int pointer, int button) {
        return active() && delegate.touchDown(screenX, screenY, pointer, button);
    }

    @Override
    public boolean touchUp(int screenX, int screenY, int pointer, int button) {
        return active() && delegate.touchUp(screenX, screenY, pointer, button);
    }

    @Override
    public boolean touchDragged(int screenX, int screenY, int pointer) {
        return active() && delegate.touchDragged(screenX, screenY, pointer);
    }

    @Override
    public boolean mouseMoved(int screenX, int screenY) {
        return active() && delegate.mouseMoved(screenX, screenY);
    }

    @Override
    public boolean scrolled(float amountX, float amountY) {
        return active() && delegate.scrolled(amountX, amountY);
    }
}

/*
 * Marks each keyboard and mouse event as handled exactly when ImGui is supported and its IO flag
 * asks to capture that kind of input. The key callbacks check the keyboard flag, while touch, move
 * and scroll callbacks check the mouse flag. When imguiSupported is false, every callback returns
 * false and the event is left unhandled. One lazily created instance is shared through
 * getInstance.
 */
package com.aa.gbjam5.ui;

import com.aa.gbjam5.GBJamGame;
import com.badlogic.gdx.InputProcessor;

import imgui.ImGui;

/**
 * An {@link InputProcessor} that consumes input events while ImGui wants to capture them.
 */
public class ImGuiInputProcessor implements InputProcessor
{
    private static ImGuiInputProcessor instance;

    /**
     * Returns the shared instance, creating it on first use.
     */
    public static ImGuiInputProcessor getInstance()
    {
        if (instance == null)
        {
            instance = new ImGuiInputProcessor();
        }

        return instance;
    }

    private boolean imguiWantsKeyboard()
    {
        // ImGui.getIO is queried only when the game reports ImGui support, so the flag is never
        // read otherwise.
        if (GBJamGame.getInstance().imguiSupported)
        {
            return ImGui.getIO().getWantCaptureKeyboard();
        } else
        {
            return false;
        }
    }

    private boolean imguiWantsMouse()
    {
        if (GBJamGame.getInstance().imguiSupported)
        {
            return ImGui.getIO().getWantCaptureMouse();
        } else
        {
            return false;
        }
    }

    @Override
    public boolean keyDown(int keycode)
    {
        return imguiWantsKeyboard();
    }

    @Override
    public boolean keyUp(int keycode)
    {
        return imguiWantsKeyboard();
    }

    @Override
    public boolean keyTyped(char character)
    {
        return imguiWantsKeyboard();
    }

    @Override
    public boolean touchDown(int screenX, int screenY, int pointer, int button)
    {
        return imguiWantsMouse();
    }

    @Override
    public boolean touchUp(int screenX, int screenY, int pointer, int button)
    {
        return imguiWantsMouse();
    }

    @Override
    public boolean touchDragged(int screenX, int screenY, int pointer)
    {
        return imguiWantsMouse();
    }

    @Override
    public boolean mouseMoved(int screenX, int screenY)
    {
        return imguiWantsMouse();
    }

    @Override
    public boolean scrolled(float amountX, float amountY)
    {
        // Scrolling counts as mouse input, so it follows the mouse capture flag rather than the
        // keyboard one.
        return imguiWantsMouse();
    }
}

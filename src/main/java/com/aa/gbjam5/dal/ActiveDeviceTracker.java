package com.aa.gbjam5.dal;

import com.aa.gbjam5.GBJamGame;
import com.aa.gbjam5.dal.data.input.InPut;
import com.aa.gbjam5.logic.util.Delegatable;
import com.aa.tonigdx.dal.input.mappings.PlayerInputController;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.controllers.Controller;
import com.badlogic.gdx.controllers.ControllerListener;

/**
 * Watches every input event to know whether keyboard/mouse or a gamepad is in use, keeps
 * GameSettings.gamepadActive up to date and reports each change through switchInputDevice (null
 * for keyboard/mouse, the controller for a gamepad). It never consumes an event.
 */
public class ActiveDeviceTracker implements InputProcessor, ControllerListener
{
    /**
     * Stick movement below this is treated as drift, not as use of the gamepad.
     */
    private static final float AXIS_THRESHOLD = 0.5f;
    /**
     * Mouse movement of fewer pixels than this in one event does not switch away from a gamepad.
     */
    private static final int MOUSE_MOVE_THRESHOLD = 3;

    public final Delegatable<Controller> switchInputDevice = new Delegatable<>(this);

    private Controller lastController;
    private int lastMouseX = -1;
    private int lastMouseY = -1;

    private void keyboardOrMouseUsed()
    {
        if(!isGamepadActive())
        {
            return;
        }
        GBJamGame.gameSave.gameSettings.gamepadActive = false;
        updateMouseCursor();
        switchInputDevice.send(null);
    }

    private void gamepadUsed(Controller controller)
    {
        if(GBJamGame.gameSave == null)
        {
            return;
        }
        boolean otherController = controller != lastController;
        if(isGamepadActive() && !otherController)
        {
            return;
        }
        lastController = controller;
        GBJamGame.gameSave.gameSettings.gamepadActive = true;

        // Player one follows the pad that was used last. Rebuilding the maps resets the input
        // state, so it is only done when the pad is not player one's already.
        PlayerInputController playerOne = InPut.playerOne();
        boolean notPlayerOnesPad = playerOne != null && playerOne.getAssignedController() != controller;
        if(notPlayerOnesPad && GBJamGame.getInstance() != null && GBJamGame.getInstance().dynamicMouseCursor != null)
        {
            GBJamGame.reloadInputScheme(controller);
        }
        else
        {
            updateMouseCursor();
        }
        switchInputDevice.send(controller);
    }

    private static boolean isGamepadActive()
    {
        return GBJamGame.gameSave != null && GBJamGame.gameSave.gameSettings.gamepadActive;
    }

    private static void updateMouseCursor()
    {
        if(GBJamGame.getInstance() != null && GBJamGame.getInstance().dynamicMouseCursor != null)
        {
            GBJamGame.getInstance().dynamicMouseCursor.setShouldBeActiveIfAvailable(GBJamGame.isMousePointerNeeded());
        }
    }

    // ---- keyboard, mouse and touch

    @Override
    public boolean keyDown(int keycode)
    {
        keyboardOrMouseUsed();
        return false;
    }

    @Override
    public boolean keyUp(int keycode)
    {
        return false;
    }

    @Override
    public boolean keyTyped(char character)
    {
        return false;
    }

    @Override
    public boolean touchDown(int screenX, int screenY, int pointer, int button)
    {
        keyboardOrMouseUsed();
        return false;
    }

    @Override
    public boolean touchUp(int screenX, int screenY, int pointer, int button)
    {
        return false;
    }

    @Override
    public boolean touchDragged(int screenX, int screenY, int pointer)
    {
        return mouseMoved(screenX, screenY);
    }

    @Override
    public boolean mouseMoved(int screenX, int screenY)
    {
        boolean moved = lastMouseX >= 0
                && (Math.abs(screenX - lastMouseX) >= MOUSE_MOVE_THRESHOLD || Math.abs(screenY - lastMouseY) >= MOUSE_MOVE_THRESHOLD);
        lastMouseX = screenX;
        lastMouseY = screenY;
        if(moved)
        {
            keyboardOrMouseUsed();
        }
        return false;
    }

    @Override
    public boolean scrolled(float amountX, float amountY)
    {
        keyboardOrMouseUsed();
        return false;
    }

    // ---- gamepads

    @Override
    public void connected(Controller controller)
    {
    }

    @Override
    public void disconnected(Controller controller)
    {
        if(controller == lastController)
        {
            lastController = null;
        }
    }

    @Override
    public boolean buttonDown(Controller controller, int buttonCode)
    {
        gamepadUsed(controller);
        return false;
    }

    @Override
    public boolean buttonUp(Controller controller, int buttonCode)
    {
        return false;
    }

    @Override
    public boolean axisMoved(Controller controller, int axisCode, float value)
    {
        if(Math.abs(value) >= AXIS_THRESHOLD)
        {
            gamepadUsed(controller);
        }
        return false;
    }
}

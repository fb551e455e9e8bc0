package com.aa.gbjam5.dal;

import com.aa.gbjam5.GBJamGame;
import com.aa.gbjam5.ui.AbstractScreen;
import com.badlogic.gdx.controllers.Controller;
import com.badlogic.gdx.controllers.ControllerListener;
import com.badlogic.gdx.controllers.Controllers;
import com.badlogic.gdx.utils.ObjectSet;

/**
 * Reacts to gamepads being plugged in or out: rebuilds the input maps and tells the player.
 * Controllers already present at start are reported as connected by some backends on their first
 * poll; those first reports are not announced.
 */
public class PlugNPlayListener implements ControllerListener
{
    private static final ObjectSet<String> initialControllers = new ObjectSet<>();

    public PlugNPlayListener()
    {
    }

    public static void readInitialControllerNames()
    {
        initialControllers.clear();
        for(Controller controller : Controllers.getControllers())
        {
            initialControllers.add(idOf(controller));
        }
    }

    private static String idOf(Controller controller)
    {
        String id = controller.getUniqueId();
        return id != null ? id : controller.getName();
    }

    @Override
    public void connected(Controller controller)
    {
        if(initialControllers.remove(idOf(controller)))
        {
            // Present since start and already in the input maps.
            return;
        }
        GBJamGame.reloadInputScheme(controller);
        AbstractScreen screen = GBJamGame.getCurrentScreen();
        if(screen != null)
        {
            screen.showControllerConnectMessage(controller.getName());
        }
    }

    @Override
    public void disconnected(Controller controller)
    {
        initialControllers.remove(idOf(controller));
        GBJamGame.reloadInputScheme();
        AbstractScreen screen = GBJamGame.getCurrentScreen();
        if(screen != null)
        {
            screen.showControllerDisconnectMessage(controller.getName());
        }
    }

    @Override
    public boolean buttonDown(Controller controller, int buttonCode)
    {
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
        return false;
    }
}

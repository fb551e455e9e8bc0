package com.aa.gbjam5.dal;

import com.aa.gbjam5.GBJamGame;
import com.aa.gbjam5.dal.data.DisplayType;
import com.aa.gbjam5.dal.data.GameSettings;
import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;

/**
 * Desktop window handling from the settings: fullscreen or windowed, the window size, vsync and
 * the frame rate cap. Mode changes are only requested here and applied at the start of the next
 * frame (changeDisplayModeIfRequested), never in the middle of rendering.
 */
public class DisplayManager
{
    /**
     * Frame rate caps offered, in order; 0 means no cap.
     */
    private static final int[] TARGET_FPS_STEPS = {0, 30, 60, 75, 90, 120, 144, 165, 240};

    private static final int MIN_WINDOW_WIDTH = 240;
    private static final int MIN_WINDOW_HEIGHT = 160;

    /**
     * Set while the display mode is being switched. The desktop backend can render a frame from
     * inside the switch (see libGDX issue 5281); GBJamGame skips such frames.
     */
    public static boolean fixIssue5281 = false;

    private static boolean changeRequested = true;

    private static boolean canChangeDisplay()
    {
        return Gdx.app != null && Gdx.app.getType() == Application.ApplicationType.Desktop
                && !GBJamGame.NEVER_RESIZE_DISPLAY && GBJamGame.gameSave != null;
    }

    /**
     * Applies the requested display mode. The first frame applies the saved settings.
     */
    public static void changeDisplayModeIfRequested()
    {
        if(!changeRequested)
        {
            return;
        }
        changeRequested = false;
        if(!canChangeDisplay())
        {
            return;
        }

        GameSettings settings = GBJamGame.gameSave.gameSettings;
        fixIssue5281 = true;
        try
        {
            if(settings.getCurrentDisplayType() == DisplayType.FULLSCREEN)
            {
                if(!Gdx.graphics.isFullscreen())
                {
                    if(settings.windowWidth <= 0 || settings.windowHeight <= 0)
                    {
                        // Nothing stored yet: keep the window's size to come back to.
                        settings.windowWidth = Gdx.graphics.getWidth();
                        settings.windowHeight = Gdx.graphics.getHeight();
                    }
                    Gdx.graphics.setFullscreenMode(Gdx.graphics.getDisplayMode());
                }
            }
            else
            {
                int width = Math.max(MIN_WINDOW_WIDTH, settings.windowWidth);
                int height = Math.max(MIN_WINDOW_HEIGHT, settings.windowHeight);
                if(settings.windowWidth <= 0 || settings.windowHeight <= 0)
                {
                    // Nothing stored yet: keep the size the launcher chose.
                    width = Gdx.graphics.getWidth();
                    height = Gdx.graphics.getHeight();
                }
                if(Gdx.graphics.isFullscreen() || width != Gdx.graphics.getWidth() || height != Gdx.graphics.getHeight())
                {
                    Gdx.graphics.setWindowedMode(width, height);
                }
            }
        }
        finally
        {
            fixIssue5281 = false;
        }
        updateRefreshRate();
    }

    public static void toggleDisplayType()
    {
        GBJamGame.gameSave.gameSettings.toggleDisplayType();
        changeRequested = true;
    }

    /**
     * Applies vsync and the frame rate cap from the settings.
     */
    public static void updateRefreshRate()
    {
        if(Gdx.graphics == null || GBJamGame.gameSave == null)
        {
            return;
        }
        GameSettings settings = GBJamGame.gameSave.gameSettings;
        Gdx.graphics.setVSync(settings.vsync);
        Gdx.graphics.setForegroundFPS(Math.max(0, settings.targetFps));
    }

    /**
     * Moves the frame rate cap to the next higher step, and from the highest back to no cap.
     */
    public static void setNextHighestTargetFPS()
    {
        GameSettings settings = GBJamGame.gameSave.gameSettings;
        int next = TARGET_FPS_STEPS[0];
        for(int step : TARGET_FPS_STEPS)
        {
            if(step > settings.targetFps)
            {
                next = step;
                break;
            }
        }
        settings.targetFps = next;
        updateRefreshRate();
    }

    /**
     * Stores the current window size while windowed, so the next start opens at the same size.
     * Nothing is stored while a requested mode (at start, the saved one) is still to be applied.
     */
    public static void rememberPreferences()
    {
        if(changeRequested || !canChangeDisplay() || fixIssue5281 || Gdx.graphics.isFullscreen())
        {
            return;
        }
        GameSettings settings = GBJamGame.gameSave.gameSettings;
        if(settings.getCurrentDisplayType() != DisplayType.WINDOWED)
        {
            return;
        }
        int width = Gdx.graphics.getWidth();
        int height = Gdx.graphics.getHeight();
        if(width >= MIN_WINDOW_WIDTH && height >= MIN_WINDOW_HEIGHT)
        {
            settings.windowWidth = width;
            settings.windowHeight = height;
        }
    }
}

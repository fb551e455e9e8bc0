package com.aa.gbjam5.desktop;

import com.aa.gbjam5.GBJamGame;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;

import java.util.Locale;

/**
 * Starts the game in a desktop window. Each command-line word sets one of the flags that only a
 * launcher can set: debug, demo, exhibition, freetotry, mobile, profiling.
 */
public class DesktopLauncher
{
    public static void main(String[] args)
    {
        for(String arg : args)
        {
            switch(arg)
            {
                case "debug": GBJamGame.DEBUG = true; break;
                case "demo": GBJamGame.DEMO_MODE = true; break;
                case "exhibition": GBJamGame.EXHIBITION_MODE = true; break;
                case "freetotry": GBJamGame.FREE_TO_TRY = true; break;
                case "mobile": GBJamGame.pretendMobile = true; break;
                case "profiling": GBJamGame.PROFILING = true; break;
                default: System.err.println("Unknown word: " + arg);
            }
        }

        Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
        config.setTitle("GBJam5");
        config.setWindowedMode(240 * 4, 160 * 4);
        // the stencil masks need stencil bits in the back buffer
        config.setBackBufferConfig(8, 8, 8, 8, 16, 8, 0);

        GBJamGame game = new GBJamGame();
        game.systemLanguage = Locale.getDefault().getLanguage();
        game.setGbJamConfig(new DesktopGBJamConfig());
        GBJamGame.SCREEN_RECORDER = new DesktopScreenRecorder();
        GBJamGame.GIF_ENCODER = new DesktopGifEncoder();

        new Lwjgl3Application(game, config);
    }
}

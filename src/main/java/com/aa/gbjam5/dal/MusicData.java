package com.aa.gbjam5.dal;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;

/**
 * One music track: "music/&lt;name&gt;.ogg", or ".mp3" on iOS, whose backend plays no Ogg.
 */
public class MusicData
{
    public static final String FOLDER = "music/";

    private final String name;

    public MusicData(String name)
    {
        this.name = name;
    }

    public String getName()
    {
        return name;
    }

    public String fileToLoad()
    {
        boolean ios = Gdx.app != null && Gdx.app.getType() == Application.ApplicationType.iOS;
        return FOLDER + name + (ios ? ".mp3" : ".ogg");
    }

    @Override
    public String toString()
    {
        return name;
    }
}

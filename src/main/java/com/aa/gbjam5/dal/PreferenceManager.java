package com.aa.gbjam5.dal;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;

/**
 * Mobile storage: every document is one string entry (its JSON text) in the libGDX Preferences
 * named "gbjam5.saves", under the keys "settings" and "profile_&lt;name&gt;". Each write is
 * flushed at once.
 */
public class PreferenceManager extends SaveFileManager
{
    private static final String PREFERENCES_NAME = "gbjam5.saves";

    private final Preferences preferences;

    public PreferenceManager()
    {
        preferences = Gdx.app.getPreferences(PREFERENCES_NAME);
    }

    @Override
    protected boolean exists(String key)
    {
        return preferences.contains(key);
    }

    @Override
    protected String read(String key)
    {
        return preferences.getString(key);
    }

    @Override
    protected void write(String key, String text)
    {
        preferences.putString(key, text);
        preferences.flush();
    }

    @Override
    protected void delete(String key)
    {
        preferences.remove(key);
        preferences.flush();
    }

    @Override
    protected String describe(String key)
    {
        return PREFERENCES_NAME + "/" + key;
    }
}

package com.aa.gbjam5.dal;

import com.aa.gbjam5.logic.util.Delegatable;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.PropertiesUtils;

import java.io.IOException;
import java.io.Reader;

/**
 * Holds the translation tables and the current locale. See {@link L} for the file format.
 * Tables are read lazily, once per locale, and kept.
 */
public class LocalisationManager
{
    public static final String FALLBACK_LOCALE = "en";

    public String currentLocale = FALLBACK_LOCALE;

    /**
     * Sent with the new locale code after every change of currentLocale.
     */
    public final Delegatable<String> localeChanged = new Delegatable<>(this);

    private final Array<String> availableLocales = new Array<>();
    private boolean scanned;
    private final ObjectMap<String, ObjectMap<String, String>> tables = new ObjectMap<>();

    /**
     * Values used when even the English table lacks a key that code relies on: the skin font
     * names and the language name.
     */
    private final ObjectMap<String, String> builtInDefaults = new ObjectMap<>();

    public LocalisationManager()
    {
        builtInDefaults.put(L.KEY_LANGUAGE_NAME, "English");
        builtInDefaults.put(L.KEY_DEFAULT_FONT, "nope-font");
        builtInDefaults.put(L.KEY_SUBTITLE_FONT, "nope-font");
        builtInDefaults.put(L.KEY_TITLE_FONT, "upheaval-font");
    }

    /**
     * Looks for the translation files again and forgets every table read so far. The fallback
     * locale is always offered, even without a file, so there is at least one locale.
     */
    public void reload()
    {
        tables.clear();
        availableLocales.clear();
        for(String locale : L.KNOWN_LOCALES)
        {
            if(locale.equals(FALLBACK_LOCALE) || (Gdx.files != null && fileFor(locale).exists()))
            {
                availableLocales.add(locale);
            }
        }
        scanned = Gdx.files != null;
    }

    public static FileHandle fileFor(String locale)
    {
        return Gdx.files.internal(L.FOLDER + locale + L.EXTENSION);
    }

    /**
     * Locales that have a translation file, in the order of L.KNOWN_LOCALES.
     */
    public Array<String> getAvailableLocales()
    {
        if(!scanned)
        {
            reload();
        }
        return availableLocales;
    }

    public boolean isAvailable(String locale)
    {
        return locale != null && getAvailableLocales().contains(locale, false);
    }

    public String translate(String code)
    {
        return translate(code, currentLocale);
    }

    /**
     * Looks the code up in the locale's table, then in the English one, then in the built-in
     * defaults. A code found nowhere is returned as it is, so plain text can be passed through.
     */
    public String translate(String code, String locale)
    {
        String value = table(locale).get(code);
        if(value == null && !FALLBACK_LOCALE.equals(locale))
        {
            value = table(FALLBACK_LOCALE).get(code);
        }
        if(value == null)
        {
            value = builtInDefaults.get(code);
        }
        if(value == null && L.KEY_LANGUAGE_NAME.equals(code) && locale != null)
        {
            value = locale;
        }
        return value == null ? code : value;
    }

    /**
     * Makes the locale current and notifies localeChanged. Unknown locales are ignored.
     */
    public void changeLocale(String locale)
    {
        if(!isAvailable(locale))
        {
            return;
        }
        currentLocale = locale;
        table(locale);
        localeChanged.send(locale);
    }

    private ObjectMap<String, String> table(String locale)
    {
        if(locale == null)
        {
            locale = FALLBACK_LOCALE;
        }

        ObjectMap<String, String> table = tables.get(locale);
        if(table == null)
        {
            table = new ObjectMap<>();
            FileHandle file = Gdx.files == null ? null : fileFor(locale);
            if(file != null && file.exists())
            {
                try(Reader reader = file.reader("UTF-8"))
                {
                    PropertiesUtils.load(table, reader);
                }
                catch(IOException | RuntimeException e)
                {
                    Gdx.app.error("L10N", "Could not read " + file.path() + ": " + e.getMessage());
                }
            }
            if(Gdx.files != null)
            {
                tables.put(locale, table);
            }
        }
        return table;
    }
}

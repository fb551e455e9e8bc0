package com.aa.gbjam5.dal;

import com.badlogic.gdx.utils.Array;

import java.util.Locale;

/**
 * Localisation: static access to the translated texts.
 * <p>
 * Data files, read with Gdx.files.internal (so they live under src/main/resources):
 * <pre>
 * l10n/&lt;locale&gt;.properties     e.g. l10n/en.properties, l10n/de.properties, l10n/pt-br.properties
 * </pre>
 * Format: java.util.Properties syntax (libGDX PropertiesUtils), UTF-8, one {@code key=value} per
 * line, {@code #} starts a comment, {@code \n} in a value is a line break, a line ending in
 * {@code \} continues on the next. Locale codes, in the order they are offered:
 * en, de, fr, it, es, pl, pt-br, ru, jp, kr, zh-hans, zh-hant, tr. A locale is offered when its
 * file exists; "en" is always offered and is the fallback for any key a locale lacks.
 * <p>
 * Each file should hold these keys about the language itself:
 * <pre>
 * basic.language.name=English               name of the language, written in that language
 * basic.language.default-font=nope-font      skin font for body text; must be one of sins-font,
 *                                            nope-font, upheaval-font, lana-font, lana-x2-font,
 *                                            silver-font (a "textbutton_" style exists for those)
 * basic.language.subtitle-font=nope-font     skin font for subtitles
 * basic.language.title-font=upheaval-font    skin font for titles
 * </pre>
 * A key found in no file is shown as the key itself, which lets callers pass plain text.
 */
public class L
{
    public static final String FOLDER = "l10n/";
    public static final String EXTENSION = ".properties";

    public static final String KEY_LANGUAGE_NAME = "basic.language.name";
    public static final String KEY_DEFAULT_FONT = "basic.language.default-font";
    public static final String KEY_SUBTITLE_FONT = "basic.language.subtitle-font";
    public static final String KEY_TITLE_FONT = "basic.language.title-font";

    public static final String[] KNOWN_LOCALES = {
            "en", "de", "fr", "it", "es", "pl", "pt-br", "ru", "jp", "kr", "zh-hans", "zh-hant", "tr"
    };

    public static LocalisationManager localisationManager = new LocalisationManager();

    /**
     * Chooses the starting locale: the saved one if it is still offered, else the one matching
     * the system language, else English. Both arguments may be null.
     */
    public static void setup(String savedLocale, String systemLanguage)
    {
        // The manager is kept, so listeners registered on localeChanged stay registered.
        localisationManager.reload();

        String locale = savedLocale;
        if(!localisationManager.isAvailable(locale))
        {
            locale = matchSystemLanguage(systemLanguage != null ? systemLanguage : Locale.getDefault().toLanguageTag());
        }
        if(!localisationManager.isAvailable(locale))
        {
            locale = LocalisationManager.FALLBACK_LOCALE;
        }
        localisationManager.changeLocale(locale);
    }

    /**
     * Maps a system language tag such as "de_DE", "pt-BR", "ja", "zh-TW" to one of the game's
     * locale codes, or null when none is offered.
     */
    static String matchSystemLanguage(String systemLanguage)
    {
        String tag = systemLanguage.trim().toLowerCase(Locale.ROOT).replace('_', '-');
        if(localisationManager.isAvailable(tag))
        {
            return tag;
        }

        String language = tag.contains("-") ? tag.substring(0, tag.indexOf('-')) : tag;
        String candidate;
        switch(language)
        {
            case "pt":
                candidate = "pt-br";
                break;
            case "ja":
                candidate = "jp";
                break;
            case "ko":
                candidate = "kr";
                break;
            case "zh":
                boolean traditional = tag.contains("hant") || tag.contains("-tw") || tag.contains("-hk") || tag.contains("-mo");
                candidate = traditional ? "zh-hant" : "zh-hans";
                break;
            default:
                candidate = language;
        }
        return localisationManager.isAvailable(candidate) ? candidate : null;
    }

    public static String t(String code)
    {
        return localisationManager.translate(code);
    }

    public static String t(String code, String locale)
    {
        return localisationManager.translate(code, locale);
    }

    public static void changeLocale(String locale)
    {
        localisationManager.changeLocale(locale);
    }

    public static void changeToNext()
    {
        step(1);
    }

    public static void changeToPrev()
    {
        step(-1);
    }

    private static void step(int direction)
    {
        Array<String> locales = localisationManager.getAvailableLocales();
        int index = locales.indexOf(localisationManager.currentLocale, false);
        int next = ((index + direction) % locales.size + locales.size) % locales.size;
        localisationManager.changeLocale(locales.get(next));
    }

    /**
     * The language's own name for itself, e.g. "Deutsch" for "de".
     */
    public static String nameOfLanguage(String locale)
    {
        return localisationManager.translate(KEY_LANGUAGE_NAME, locale);
    }
}

package com.aa.gbjam5.dal;

import com.aa.gbjam5.GBJamGame;
import com.aa.gbjam5.dal.data.GameProfile;
import com.aa.gbjam5.dal.data.GameSave;
import com.aa.gbjam5.dal.data.GameSettings;
import com.aa.gbjam5.dal.data.mods.ModifiersSettings;
import com.aa.gbjam5.dal.save.SaveFileLoadError;
import com.aa.gbjam5.dal.save.SaveFileRegistry;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonWriter;

/**
 * Reads and writes the settings and the profiles. Each is one JSON document written by libGDX
 * Json from the public fields of GameSettings / GameProfile (transient fields are skipped).
 * Subclasses decide where a document is stored: files on desktop, Preferences on mobile.
 * <p>
 * Documents: "settings" (GameSettings) and "profile_&lt;name&gt;" (GameProfile) for each name in
 * SAVE_PROFILE_NAMES plus "demo". This class is the only place that repairs loaded data
 * (checkFix), sets the transient GameProfile.profileName, and stamps GameSettings.version.
 */
public abstract class SaveFileManager
{
    /**
     * Save slot names, in slot order. They are also the profile names and are shown uppercased.
     */
    public static final String[] SAVE_PROFILE_NAMES = {
            "file1", "file2", "file3", "file4", "file5", "file6", "file7", "file8", "file9"
    };

    public static final String DEMO_PROFILE_NAME = "demo";
    public static final String PLACEHOLDER_PROFILE_NAME = "placeholder";

    /**
     * Version stamped into saved settings; raise it when a migration step is added.
     */
    public static final int SETTINGS_VERSION = 1;
    /**
     * Profiles are created with version 10 (GameProfile.initForNewGame).
     */
    public static final int PROFILE_VERSION = 10;

    protected static final String SETTINGS_KEY = "settings";
    protected static final String PROFILE_KEY_PREFIX = "profile_";

    protected final Json json;

    protected SaveFileManager()
    {
        json = new Json(JsonWriter.OutputType.json);
        // Every field is written, so a default that changes later does not change old saves.
        json.setUsePrototypes(false);
        // Fields removed from the classes are skipped instead of failing the load.
        json.setIgnoreUnknownFields(true);
    }

    // ---- storage, supplied by subclasses

    protected abstract boolean exists(String key);

    /**
     * @return the stored text; throws when it cannot be read
     */
    protected abstract String read(String key);

    protected abstract void write(String key, String text);

    protected abstract void delete(String key);

    /**
     * Where the document lives, for log messages and load errors.
     */
    protected abstract String describe(String key);

    // ---- settings

    public GameSave createInitialGameSave()
    {
        GameSave gameSave = new GameSave();
        gameSave.gameSettings = loadSettings();
        return gameSave;
    }

    private GameSettings loadSettings()
    {
        GameSettings settings = null;
        if(exists(SETTINGS_KEY))
        {
            try
            {
                settings = json.fromJson(GameSettings.class, read(SETTINGS_KEY));
            }
            catch(RuntimeException e)
            {
                log("Settings could not be read from " + describe(SETTINGS_KEY) + ", starting with defaults: " + e);
            }
        }
        if(settings == null)
        {
            settings = new GameSettings();
            settings.version = SETTINGS_VERSION;
            // A fresh install has no old files to look at.
            settings.checkedOldSaveFiles = true;
        }
        settings.checkFix();
        return settings;
    }

    public void saveSettings(GameSettings settings)
    {
        if(settings.version < SETTINGS_VERSION)
        {
            settings.version = SETTINGS_VERSION;
        }
        write(SETTINGS_KEY, json.toJson(settings, GameSettings.class));
    }

    /**
     * Brings settings from an older version up to date. On the first start with this version,
     * every existing profile is loaded, repaired and written back in the current format.
     */
    public void checkSaveFileMigration(GameSave gameSave)
    {
        GameSettings settings = gameSave.gameSettings;
        boolean changed = false;

        if(!settings.checkedOldSaveFiles)
        {
            for(String name : SAVE_PROFILE_NAMES)
            {
                migrateProfile(name);
            }
            migrateProfile(DEMO_PROFILE_NAME);
            settings.checkedOldSaveFiles = true;
            changed = true;
        }

        if(settings.version < SETTINGS_VERSION)
        {
            settings.version = SETTINGS_VERSION;
            changed = true;
        }

        if(changed)
        {
            saveSettings(settings);
        }
    }

    private void migrateProfile(String name)
    {
        if(!exists(profileKey(name)))
        {
            return;
        }
        try
        {
            GameProfile profile = loadProfile(name);
            if(profile.version < PROFILE_VERSION)
            {
                profile.version = PROFILE_VERSION;
            }
            saveProfile(profile);
        }
        catch(RuntimeException e)
        {
            // Left as it is; the save select screen shows it as broken.
            log("Could not migrate profile " + name + ": " + e);
        }
    }

    // ---- profiles

    public void saveCurrentState(GameSave gameSave)
    {
        // The placeholder stands for "no profile loaded" and is never written.
        if(gameSave.isProfileLoaded())
        {
            // The profile remembers the input mapping it was last played with.
            gameSave.gameProfile.preferredMappingProfile = gameSave.gameSettings.currentMappingProfile;
            saveProfile(gameSave.gameProfile);
        }
        saveSettings(gameSave.gameSettings);
    }

    protected void saveProfile(GameProfile profile)
    {
        if(profile.profileName == null || PLACEHOLDER_PROFILE_NAME.equals(profile.profileName))
        {
            return;
        }
        write(profileKey(profile.profileName), json.toJson(profile, GameProfile.class));
    }

    /**
     * Reads and repairs one profile. Throws when it is missing or cannot be read.
     */
    protected GameProfile loadProfile(String name)
    {
        GameProfile profile = json.fromJson(GameProfile.class, read(profileKey(name)));
        if(profile == null)
        {
            throw new IllegalStateException("Empty save file");
        }
        profile.profileName = name;
        profile.checkFix();
        return profile;
    }

    public SaveFileRegistry availableSaveFiles()
    {
        SaveFileRegistry registry = new SaveFileRegistry();
        for(String name : SAVE_PROFILE_NAMES)
        {
            String key = profileKey(name);
            if(!exists(key))
            {
                continue;
            }
            try
            {
                registry.loadedProfiles.put(name, loadProfile(name));
            }
            catch(RuntimeException e)
            {
                log("Save file " + describe(key) + " is broken: " + e);
                registry.errorProfiles.put(name, new SaveFileLoadError(name, describe(key), e));
            }
        }
        return registry;
    }

    /**
     * @return the profile a demo build saved, or null when there is none or it is unreadable
     */
    public GameProfile tryToGetDemoSave()
    {
        if(!exists(profileKey(DEMO_PROFILE_NAME)))
        {
            return null;
        }
        try
        {
            return loadProfile(DEMO_PROFILE_NAME);
        }
        catch(RuntimeException e)
        {
            log("Demo save is broken: " + e);
            return null;
        }
    }

    public void deleteSaveFile(String name)
    {
        delete(profileKey(name));
    }

    /**
     * Writes a copy of profile "from" under the name "to", signed with the given signature.
     *
     * @return the new profile
     */
    public GameProfile copySaveFile(String from, String to, String signatureBase32)
    {
        GameProfile copy = loadProfile(from).deepCopy();
        copy.profileName = to;
        copy.signature = signatureBase32;
        saveProfile(copy);
        return copy;
    }

    protected static String profileKey(String name)
    {
        return PROFILE_KEY_PREFIX + name;
    }

    /**
     * Makes settings fit the profile that was just loaded: the profile's preferred input mapping
     * becomes current, and modifiers the settings do not (or no longer) unlock are switched off.
     */
    public static void checkFixGameSaveCombination(GameSettings settings, GameProfile profile)
    {
        if(settings == null || profile == null)
        {
            return;
        }

        if(settings.modifiersSettings == null)
        {
            settings.modifiersSettings = new ModifiersSettings();
        }
        if(profile.modifiers != null)
        {
            profile.modifiers.checkIntegrity();
            for(Integer id : new Array<>(profile.modifiers.active))
            {
                if(!settings.modifiersSettings.isUnlocked(id))
                {
                    profile.modifiers.toggleModifier(settings.modifiersSettings, id);
                }
            }
        }

        String preferred = profile.preferredMappingProfile;
        if(preferred != null && !preferred.equals(settings.currentMappingProfile))
        {
            settings.changeToMappingProfile(preferred);
            if(GBJamGame.getInstance() != null && GBJamGame.getInstance().dynamicMouseCursor != null)
            {
                GBJamGame.reloadInputScheme();
            }
        }
    }

    protected static void log(String message)
    {
        Gdx.app.error("SAVE", message);
    }
}

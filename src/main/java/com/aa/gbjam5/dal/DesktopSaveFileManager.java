package com.aa.gbjam5.dal;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;

/**
 * Desktop storage: one JSON file per document in the folder ".gbjam5/saves/" under the user's
 * home (Gdx.files.external), e.g. settings.json and profile_file1.json. The system property
 * "gbjam5.saveDir" (an absolute path) replaces that folder.
 */
public class DesktopSaveFileManager extends SaveFileManager
{
    private static final String DEFAULT_FOLDER = ".gbjam5/saves/";
    private static final String EXTENSION = ".json";

    private final FileHandle folder;

    public DesktopSaveFileManager()
    {
        String override = System.getProperty("gbjam5.saveDir");
        folder = override != null && !override.isEmpty() ? Gdx.files.absolute(override) : Gdx.files.external(DEFAULT_FOLDER);
    }

    private FileHandle file(String key)
    {
        return folder.child(key + EXTENSION);
    }

    @Override
    protected boolean exists(String key)
    {
        return file(key).exists();
    }

    @Override
    protected String read(String key)
    {
        return file(key).readString("UTF-8");
    }

    /**
     * Writes to a temporary file first and then replaces the old file, so a crash while writing
     * never leaves a half-written save behind.
     */
    @Override
    protected void write(String key, String text)
    {
        folder.mkdirs();
        FileHandle target = file(key);
        FileHandle temp = folder.child(key + EXTENSION + ".tmp");
        temp.writeString(text, false, "UTF-8");
        if(target.exists())
        {
            target.delete();
        }
        temp.moveTo(target);
    }

    @Override
    protected void delete(String key)
    {
        file(key).delete();
    }

    @Override
    protected String describe(String key)
    {
        return file(key).path();
    }
}

package com.aa.tonigdx.dal.audio;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;

/**
 * Debug helper for desktop: imports new sound effect files into the local "sfx" folder, from
 * which SoundManager loads when loadFromExternal is on.
 */
public class SoundIO {

    /**
     * Folder (local) that new or edited sound files are dropped into, with the same sub folders
     * as "sfx", e.g. "sfx-import/weapon/homing_shot1.ogg".
     */
    public static final String IMPORT_FOLDER = "sfx-import";
    public static final String TARGET_FOLDER = "sfx";

    /**
     * Copies every file of the import folder over the local "sfx" folder when it is new or
     * newer, then empties the sound cache so the copies are heard.
     */
    public static void importSfx() {
        FileHandle source = Gdx.files.local(IMPORT_FOLDER);
        if (!source.isDirectory()) {
            Gdx.app.debug("SoundIO", "No folder " + source.path() + ", nothing to import.");
            return;
        }
        int copied = importFolder(source, Gdx.files.local(TARGET_FOLDER));
        Gdx.app.log("SoundIO", "Imported " + copied + " sound files from " + source.path());
        if (copied > 0) {
            SoundManager.getInstance().clearCachedSounds();
        }
    }

    private static int importFolder(FileHandle from, FileHandle to) {
        int copied = 0;
        for (FileHandle file : from.list()) {
            FileHandle target = to.child(file.name());
            if (file.isDirectory()) {
                copied += importFolder(file, target);
            } else if (!target.exists() || target.lastModified() < file.lastModified()) {
                file.copyTo(target);
                copied++;
            }
        }
        return copied;
    }
}

package com.aa.gbjam5.dal.save;

import com.aa.gbjam5.dal.data.GameProfile;
import com.badlogic.gdx.utils.ObjectMap;

/**
 * Result of scanning the save slots: the profiles that loaded, and the slots whose file is broken,
 * both keyed by slot name.
 */
public class SaveFileRegistry {
    public final ObjectMap<String, GameProfile> loadedProfiles = new ObjectMap<>();
    public final ObjectMap<String, SaveFileLoadError> errorProfiles = new ObjectMap<>();
}

package com.aa.gbjam5.dal.save;

/**
 * A save slot whose file exists but could not be read. The slot can then only be deleted.
 */
public class SaveFileLoadError {
    public final String profileName;
    public final String location;
    public final Throwable cause;

    public SaveFileLoadError(String profileName, String location, Throwable cause) {
        this.profileName = profileName;
        this.location = location;
        this.cause = cause;
    }

    @Override
    public String toString() {
        return "Could not load save file " + profileName + " (" + location + "): " + cause;
    }
}

/*
 * Pairs the global settings with the active profile, using a profile named "placeholder" to mean
 * none is loaded. gameSettings is never created here, so it must be assigned before
 * initForNewGame, loadProfile or currentModeCompleted run.
 */
package com.aa.gbjam5.dal.data;

import com.aa.gbjam5.dal.SaveFileManager;

public class GameSave {

    public GameSettings gameSettings;
    public GameProfile gameProfile;

    public GameSave() {
        unloadProfile();
    }

    public void currentModeCompleted() {
        gameSettings.currentModeCompleted(gameProfile);
    }

    public void initForNewGame(String profileName, Difficulty difficulty) {
        this.gameProfile = new GameProfile();
        this.gameProfile.profileName = profileName;
        this.gameProfile.version = 10;
        this.gameProfile.initForNewGame(difficulty);
        this.gameSettings.lastSelectedGameProfile = profileName;
    }

    public void loadProfile(GameProfile gameProfile) {
        this.gameProfile = gameProfile;
        this.gameSettings.lastSelectedGameProfile = gameProfile.profileName;
        // Runs after the settings record this profile as the last selected one.
        SaveFileManager.checkFixGameSaveCombination(this.gameSettings, this.gameProfile);
    }

    public void unloadProfile() {
        this.gameProfile = new GameProfile();
        this.gameProfile.profileName = "placeholder";
    }

    public boolean isProfileLoaded() {
        // Relies on unloadProfile's marker name, so a real profile named "placeholder" would count
        // as unloaded.
        return !gameProfile.profileName.equals("placeholder");
    }
}

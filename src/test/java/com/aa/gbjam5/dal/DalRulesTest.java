/*
 * Checks the text lookup class L and the desktop save manager inside a headless libGDX
 * application, writing saves to a per-process folder under target/unit-saves. The @BeforeAll hook
 * boots the application and sets the gbjam5.saveDir property before any DesktopSaveFileManager is
 * made, so both tests depend on it running first. The text test drives L.setup, lookups and locale
 * cycling through L's shared static state, so each later assertion depends on the locale the
 * earlier calls left behind. The save test writes with one manager, reads back with fresh
 * managers, then corrupts files on disk to check how broken files are reported.
 */
package com.aa.gbjam5.dal;

import com.aa.gbjam5.dal.data.CheckpointData;
import com.aa.gbjam5.dal.data.Difficulty;
import com.aa.gbjam5.dal.data.GameProfile;
import com.aa.gbjam5.dal.data.GameSave;
import com.aa.gbjam5.dal.data.WeaponType;
import com.aa.gbjam5.dal.save.SaveFileRegistry;
import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.junit.jupiter.api.Assertions.*;

/**
 * Texts (L: missing keys, English fallback, choosing and cycling the language) and save files
 * (what the game writes on quitting and reads on the save select screen, broken files included).
 */
class DalRulesTest {

    /**
     * Absolute folder shared by the save test; every file assertion below looks for settings.json
     * and profile files here.
     */
    private static File saveDir;

    @BeforeAll
    static void files() {
        // The settings look at Gdx.app (platform) and Gdx.files; nothing here renders.
        new HeadlessApplication(new ApplicationAdapter() { });
        // The process id in the path gives each test JVM its own folder, e.g.
        // target/unit-saves/4242 for pid 4242.
        saveDir = new File("target/unit-saves/" + ProcessHandle.current().pid()).getAbsoluteFile();
        // Set before any manager exists, because the assertions below expect the managers to write
        // into this folder.
        System.setProperty("gbjam5.saveDir", saveDir.getPath());
    }

    @Test
    void textsFallBackAndLanguagesCycle() {
        // With no saved locale, the system string de_DE decides, and the expected locale is the
        // bare language code de.
        L.setup(null, "de_DE");
        assertEquals("de", L.localisationManager.currentLocale, "system language picks the locale");
        assertEquals("Deutsch", L.nameOfLanguage("de"));
        assertEquals("Welcome! Pick your settings.", L.t("setup.title"), "keys German lacks fall back to English");
        assertEquals("no.such.key", L.t("no.such.key"), "a missing key is shown as itself");
        // The two-argument form also returns an unknown key unchanged.
        assertEquals("Plain text", L.t("Plain text", "fr"));

        // A saved locale wins over the system one, while an unknown saved value such as xx falls
        // back to the system locale (pt_BR gives pt-br).
        L.setup("pt-br", "de_DE");
        assertEquals("pt-br", L.localisationManager.currentLocale, "the saved locale wins");
        L.setup("xx", "pt_BR");
        assertEquals("pt-br", L.localisationManager.currentLocale);
        // Some mappings are not just the language code: zh_TW gives zh-hant and ja gives jp.
        L.setup(null, "zh_TW");
        assertEquals("zh-hant", L.localisationManager.currentLocale);
        L.setup(null, "ja");
        assertEquals("jp", L.localisationManager.currentLocale);
        // This leaves en current, which is where the cycling below starts.
        L.setup(null, "xx_YY");
        assertEquals("en", L.localisationManager.currentLocale, "unknown languages get English");

        // Cycling walks the offered locales in order and wraps at both ends.
        L.changeToPrev();
        // Going back from en wraps to tr, so en is first and tr last in the offered order; two
        // steps forward from tr pass en and land on de, so de follows en.
        assertEquals("tr", L.localisationManager.currentLocale);
        L.changeToNext();
        L.changeToNext();
        assertEquals("de", L.localisationManager.currentLocale);
        // xx is not offered, so the locale stays de.
        L.changeLocale("xx");
        assertEquals("de", L.localisationManager.currentLocale, "an unknown locale is ignored");
    }

    @Test
    void savesRoundTripAndBrokenFilesAreReported() throws Exception {
        // A manager over the still-empty folder; the migration check runs on the new save before
        // anything is written.
        DesktopSaveFileManager manager = new DesktopSaveFileManager();
        GameSave save = manager.createInitialGameSave();
        manager.checkSaveFileMigration(save);

        // Nothing loaded: only settings are written.
        manager.saveCurrentState(save);
        // No profile is chosen yet, so only settings.json is expected and no profile file appears.
        assertTrue(new File(saveDir, "settings.json").isFile());
        assertFalse(new File(saveDir, "profile_placeholder.json").exists());

        // Starts file2 on Normal; the following steps set each profile field the reload checks: a
        // permanent shotgun unlock, stage 3 at section 12, one 321 s record, a time star for stage
        // 3 and stage 5 revealed.
        save.initForNewGame("file2", Difficulty.Normal);
        GameProfile profile = save.gameProfile;
        profile.permanentUnlockWeapon(WeaponType.SHOTGUN);
        profile.initForStage(3, 0);
        profile.updateCheckpointData(3, 12);
        profile.rememberCheckpoint();
        CheckpointData record = profile.current.cpy();
        record.realTime = 321f;
        profile.levelRecords.add(record);
        profile.timeStars.add(3);
        profile.setStageAsRevealed(5);
        // Stored as 150 percent and read back below as a 1.5 multiplier.
        profile.customGameSpeedPercent = 150;
        // Completing Normal is expected to unlock Hard and queue Hard's notice; both are checked
        // after the reload.
        save.currentModeCompleted();
        // Mapping profile B is expected both in the settings and on the profile.
        save.gameSettings.changeToMappingProfile("B");
        manager.saveCurrentState(save);

        // A new manager and save read only what is on disk, so every assertion below checks the
        // written files.
        DesktopSaveFileManager again = new DesktopSaveFileManager();
        GameSave reloaded = again.createInitialGameSave();
        assertTrue(reloaded.gameSettings.hardModeUnlocked(), "beating Normal survives a restart");
        assertTrue(reloaded.gameSettings.unlockNotifsToShow.contains(Difficulty.Hard.getTranslationCode(), false));
        assertEquals("B", reloaded.gameSettings.currentMappingProfile);
        assertEquals("file2", reloaded.gameSettings.lastSelectedGameProfile);

        // errorProfiles is put into the failure message so a failed load shows why.
        SaveFileRegistry registry = again.availableSaveFiles();
        GameProfile loaded = registry.loadedProfiles.get("file2");
        assertNotNull(loaded, "saved profile is offered: " + registry.errorProfiles);
        assertEquals("file2", loaded.profileName);
        assertEquals(Difficulty.Normal, loaded.difficulty);
        assertEquals(3, loaded.current.level);
        assertEquals(12, loaded.current.section);
        assertEquals(WeaponType.SHOTGUN, loaded.current.weapon);
        assertTrue(loaded.current.loadout.contains(WeaponType.SHOTGUN, true));
        assertTrue(loaded.isWeaponUnlockedPermanently(WeaponType.SHOTGUN));
        // lastCheckpoint survives because rememberCheckpoint ran before the save.
        assertEquals(12, loaded.lastCheckpoint.section);
        assertEquals(1, loaded.levelRecords.size);
        assertEquals(321f, loaded.levelRecords.first().realTime);
        assertTrue(loaded.hasStageBeenBeaten(3));
        assertTrue(loaded.timeStars.contains(3, false));
        // Revealing stage 5 before saving must keep shouldRevealStage false after the reload.
        assertFalse(loaded.shouldRevealStage(5), "revealed stays revealed");
        assertEquals(12, loaded.highestCheckpointReached(3));
        assertEquals(1.5f, loaded.customGameSpeedMultiplier());
        assertEquals("B", loaded.preferredMappingProfile, "the profile remembers its input mapping");

        // A broken slot is reported, the good one still loads.
        Files.writeString(new File(saveDir, "profile_file3.json").toPath(), "{ \"current\": [ broken", StandardCharsets.UTF_8);
        // The malformed file3 has to appear in errorProfiles with its file location, while file2
        // still loads.
        registry = again.availableSaveFiles();
        assertTrue(registry.loadedProfiles.containsKey("file2"));
        assertFalse(registry.loadedProfiles.containsKey("file3"));
        assertTrue(registry.errorProfiles.get("file3").location.endsWith("profile_file3.json"));

        // Copy and delete, as the save select screen does.
        GameProfile copy = again.copySaveFile("file2", "file4", "SIGNATURE");
        assertEquals("file4", copy.profileName);
        again.deleteSaveFile("file2");
        registry = again.availableSaveFiles();
        assertFalse(registry.loadedProfiles.containsKey("file2"));
        assertEquals("SIGNATURE", registry.loadedProfiles.get("file4").signature);
        assertEquals(12, registry.loadedProfiles.get("file4").current.section);

        // Broken settings start from defaults.
        Files.writeString(new File(saveDir, "settings.json").toPath(), "not json {", StandardCharsets.UTF_8);
        // A manager over the corrupted settings.json is expected to start from defaults, so the
        // Hard unlock written earlier is gone.
        GameSave fresh = new DesktopSaveFileManager().createInitialGameSave();
        assertFalse(fresh.gameSettings.hardModeUnlocked());
    }
}

/*
 * Holds the player's saved options and progress as public fields, with defaults set in the
 * constructor. After loading, checkFix repairs the state: it fixes every stored mapping profile,
 * makes sure the current profile name points at a stored profile, fills in missing modifier
 * settings, clamps volumes and the stick deadzone, and rebuilds the Crazy value from its stored
 * name. Mapping profiles live in a name-keyed map, and currentMappingProfile selects one of them.
 * The progress methods record beaten difficulties, queue unlock notification keys and remember
 * achievements, and the difficulty unlock checks read those records.
 */
package com.aa.gbjam5.dal.data;

import com.aa.gbjam5.GBJamGame;
import com.aa.gbjam5.dal.data.ach.Achievement;
import com.aa.gbjam5.dal.data.input.MappingProfile;
import com.aa.gbjam5.dal.data.mods.ModifiersSettings;
import com.aa.gbjam5.dal.data.stats.Statistics;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;

import java.util.HashSet;
import java.util.Set;

public class GameSettings {
    /**
     * Twenty-six single-letter profile names; the default is the first one, "A".
     */
    public static final String[] MAPPING_PROFILE_NAMES =
        {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};
    public static final String DEFAULT_MAPPING_PROFILE_NAME = MAPPING_PROFILE_NAMES[0];

    public String currentLocale;
    public boolean leftHandedMode;
    public boolean gamepadActive;

    public int setup;
    public float screenshake = 1f;
    public boolean vibrate = true;
    public int version;
    public boolean checkedOldSaveFiles;
    public String lastVersionPromptedForReview;

    /**
     * Only this name survives serialization, because crazy is transient; setCrazy writes both, and
     * checkFix rebuilds crazy from this name.
     */
    private String crazyName = Crazy.ABSOLUTELY.name();
    private transient Crazy crazy = Crazy.ABSOLUTELY;

    public String lastSelectedGameProfile;
    public Set<Difficulty> beatModes;
    public Array<String> unlockNotifsToShow;
    // serialized under this field name
    public String p;

    public ModifiersSettings modifiersSettings;

    public boolean muteMusic;
    public boolean muteSound;
    public float musicVolume;
    public float soundVolume;

    /**
     * Stored as a DisplayType ordinal rather than the enum, and converted back by
     * getCurrentDisplayType.
     */
    public int displayType;
    public boolean vsync;
    public int targetFps;
    public int windowWidth;
    public int windowHeight;
    public boolean shakeToRandomize;

    public boolean dynamicPalette;
    public boolean useFBO;
    public boolean quantizeColors;
    public boolean dynamicColorsHealth;
    public boolean dynamicColorsBossAttack;
    public boolean dynamicColorsDashAiming;

    public float brightnessAdjust;
    public float contrastAdjust;
    public float grayscaleAdjust;

    public float mobileOverlayAlpha;
    public float mobileOverlayScale;
    public float dashTriggerDistCm;
    public float dashCancelDistCm;
    public boolean mobileQuickDashCancel;

    public float mouseReticleScale;
    public boolean customMouseCursor;

    public float leftStickRepositionX;
    public float leftStickRepositionY;
    public float rightStickRepositionX;
    public float rightStickRepositionY;

    public boolean screenSpaceAiming;
    public boolean screenSpaceMovement;
    public boolean directKeyboardDashAiming;
    public boolean riftZapperTankControls;
    public boolean aimDashWithMovement;
    public boolean analogMovement;

    public boolean showDamageNumbers;
    public boolean showEnemyHealthbars;
    public boolean simpleBackgrounds;
    public boolean previewAim;

    public String currentMappingProfile;
    public ObjectMap<String, MappingProfile> storedProfiles;
    public float analogStickDeadzone;

    public Statistics lifetimeStats;
    public Array<Achievement> achievements;

    /**
     * Defaults apply to a fresh settings object; checkFix then repairs whatever a loaded file
     * changed.
     */
    public GameSettings() {
        showDamageNumbers = true;
        showEnemyHealthbars = true;
        simpleBackgrounds = false;

        beatModes = new HashSet<>();
        unlockNotifsToShow = new Array<>();
        muteMusic = false;
        muteSound = false;
        musicVolume = 0.5f;
        soundVolume = 0.5f;

        // New settings start windowed.
        displayType = DisplayType.WINDOWED.ordinal();
        vsync = true;
        targetFps = 0;
        shakeToRandomize = false;

        dynamicPalette = true;
        useFBO = false;
        quantizeColors = false;
        dynamicColorsHealth = true;
        dynamicColorsBossAttack = true;
        dynamicColorsDashAiming = true;

        brightnessAdjust = 0;
        contrastAdjust = 0;
        grayscaleAdjust = 0;

        mobileOverlayAlpha = 0.5f;
        mobileOverlayScale = 1f;
        dashTriggerDistCm = 1.2f;
        dashCancelDistCm = -0.5f;
        mobileQuickDashCancel = false;

        mouseReticleScale = 1f;
        customMouseCursor = true;

        leftStickRepositionX = 0f;
        leftStickRepositionY = 0f;
        rightStickRepositionX = 0f;
        rightStickRepositionY = 0f;
        screenSpaceAiming = true;
        screenSpaceMovement = false;
        directKeyboardDashAiming = false;
        riftZapperTankControls = false;
        aimDashWithMovement = true;

        analogMovement = true;

        currentMappingProfile = DEFAULT_MAPPING_PROFILE_NAME;
        storedProfiles = new ObjectMap<>();
        analogStickDeadzone = 0.2f;

        lifetimeStats = new Statistics();

        achievements = new Array<>();
    }

    /**
     * Only the first completion of a difficulty has an effect, so each follow-up unlock notice is
     * queued at most once. For example, beating Normal for the first time adds Normal to
     * beatModes, which also makes hardModeUnlocked return true, and queues the translation code of
     * the difficulty it unlocks, if that one is unlockable.
     */
    public void currentModeCompleted(GameProfile gameProfile) {
        if (!this.beatModes.contains(gameProfile.difficulty)) {
            // grant next difficulty
            this.beatModes.add(gameProfile.difficulty);
            Difficulty difficulty = gameProfile.difficulty.difficultyUnlockedByBeatingThis();
            if (difficulty != null && difficulty.difficultyIsUnlockable()) {
                this.unlockNotifsToShow.add(difficulty.getTranslationCode());
            }
        }

    }

    /**
     * Meant to run after loading. It relies on storedProfiles and lifetimeStats being non-null, as
     * the constructor leaves them.
     */
    public void checkFix() {
        for (MappingProfile profile : this.storedProfiles.values()) {
            // Null entries in the map are skipped rather than fixed.
            if (profile == null) continue;
            profile.checkFix();
        }
        // If the saved current name is missing from the map, switching to the default profile also
        // creates it when absent. Otherwise the current profile is fixed a second time, after the
        // loop above.
        if (!this.storedProfiles.containsKey(this.currentMappingProfile)) {
            this.changeToMappingProfile(DEFAULT_MAPPING_PROFILE_NAME);
        } else {
            this.getCurrentMappingProfile().checkFix();
        }

        if (this.modifiersSettings == null) this.modifiersSettings = new ModifiersSettings();
        // Out-of-range volumes are pulled back to the ends, for example 1.4 becomes 1 and -0.2
        // becomes 0.
        this.soundVolume = MathUtils.clamp(this.soundVolume, 0, 1);
        this.musicVolume = MathUtils.clamp(this.musicVolume, 0, 1);

        this.lifetimeStats.checkFix();

        // The deadzone is capped at 0.9, so some stick range above the deadzone always remains.
        this.analogStickDeadzone = MathUtils.clamp(this.analogStickDeadzone, 0, 0.9f);

        // If no constant matches crazyName, crazy keeps whatever value it already holds.
        for (Crazy value : Crazy.values()) {
            if (value.name().equals(this.crazyName))
                this.crazy = value;
        }

        // When p holds exactly this marker and GBJamGame.IRREDEEMABLE is false, the global
        // FREE_TO_TRY flag is set to false; otherwise it is left unchanged.
        if ("Avast ye".equals(this.p) && !GBJamGame.IRREDEEMABLE) {
            GBJamGame.FREE_TO_TRY = false;
        }
    }

    public DisplayType getCurrentDisplayType() {
        return DisplayType.get(this.displayType);
    }

    public void toggleDisplayType() {
        // Moves to whatever DisplayType.next returns for the current ordinal, and stores that
        // constant's ordinal.
        this.displayType = DisplayType.next(this.displayType).ordinal();
    }


    /**
     * Keeps the transient enum and its serialized name in step, so the choice survives a save and
     * checkFix.
     */
    public void setCrazy(Crazy selected) {
        this.crazy = selected;
        this.crazyName = selected.name();
    }

    public Crazy crazy() {
        return this.crazy;
    }

    /**
     * An unknown name gets a new profile from MappingProfile.create; a known one is fixed before
     * it becomes current. Either way the name is stored in the map before it is selected.
     */
    public void changeToMappingProfile(String newProfileName) {
        if (!this.storedProfiles.containsKey(newProfileName)) {
            this.storedProfiles.put(newProfileName, MappingProfile.create());
        } else {
            this.storedProfiles.get(newProfileName).checkFix();
        }
        this.currentMappingProfile = newProfileName;
    }

    /**
     * Returns null if the current name is not a key in the map; checkFix and
     * changeToMappingProfile keep the name pointing at a stored entry.
     */
    public MappingProfile getCurrentMappingProfile() {
        return this.storedProfiles.get(this.currentMappingProfile);
    }


    /**
     * Hard depends on having beaten Normal, and Insane defers to insaneModeUnlocked; every other
     * difficulty counts as unlocked.
     */
    public boolean isDifficultyUnlocked(Difficulty difficulty) {
        if (difficulty == Difficulty.Hard) {
            return this.hardModeUnlocked();
        } else if (difficulty == Difficulty.Insane) {
            return this.insaneModeUnlocked();
        } else {
            return true;
        }
    }

    public boolean hardModeUnlocked() {
        return this.beatModes.contains(Difficulty.Normal);
    }

    public boolean insaneModeUnlocked() {
        return false;
    }

    /**
     * Passing true to contains compares by identity, not equals. The method returns true only when
     * the achievement is newly added, so a second call with the same object returns false.
     */
    public boolean rememberAchievement(Achievement achievement) {
        if (this.achievements.contains(achievement, true)) {
            return false;
        } else {
            this.achievements.add(achievement);
            return true;
        }
    }
}

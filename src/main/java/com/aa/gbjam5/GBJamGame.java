/*
 * Boots and runs the game as a libGDX Game: create() sets up save data, localisation, graphics,
 * levels, input and audio in a fixed order, then queues the first screen. render() advances the
 * per-frame subsystems each frame and swaps in any queued screen before the screen draws. Every
 * lifecycle callback sends any Throwable to criticalExceptionHandler, which shows a fallback
 * screen and sets a flag; from then on render only draws that screen. Batches, the skin, gameSave
 * and the mode flags live in static fields. Static helpers use them to save progress, chain
 * transition and briefing screens, rebuild input maps and change audio, modifier and achievement
 * state.
 */
package com.aa.gbjam5;

import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenManager;

import com.aa.gbjam5.dal.ActiveDeviceTracker;
import com.aa.gbjam5.dal.DesktopSaveFileManager;
import com.aa.gbjam5.dal.DisplayManager;
import com.aa.gbjam5.dal.L;
import com.aa.gbjam5.dal.PerformanceTracker;
import com.aa.gbjam5.dal.PlugNPlayListener;
import com.aa.gbjam5.dal.PreferenceManager;
import com.aa.gbjam5.dal.SaveFileManager;
import com.aa.gbjam5.dal.VolumeType;
import com.aa.gbjam5.dal.data.CheckpointData;
import com.aa.gbjam5.dal.data.Difficulty;
import com.aa.gbjam5.dal.data.GBAction;
import com.aa.gbjam5.dal.data.GameProfile;
import com.aa.gbjam5.dal.data.GameSave;
import com.aa.gbjam5.dal.data.ach.Achievement;
import com.aa.gbjam5.dal.data.input.GamepadLayoutMapping;
import com.aa.gbjam5.dal.data.input.GamepadMetaButton;
import com.aa.gbjam5.dal.data.input.InPut;
import com.aa.gbjam5.dal.data.input.MappingProfile;
import com.aa.gbjam5.dal.data.input.MenuAction;
import com.aa.gbjam5.dal.data.mods.ModifiersSettings;
import com.aa.gbjam5.dal.data.stats.ProfileStatsTracker;
import com.aa.gbjam5.dal.data.stats.Stat;
import com.aa.gbjam5.dal.data.stats.Statistics;
import com.aa.gbjam5.dal.data.stats.StatsManager;
import com.aa.gbjam5.dal.palette.GBColorSchema;
import com.aa.gbjam5.logic.ColorMaster;
import com.aa.gbjam5.logic.GBManager;
import com.aa.gbjam5.logic.levels.Levels;
import com.aa.gbjam5.logic.levels.Worlds;
import com.aa.gbjam5.logic.object.attack.FireBomb;
import com.aa.gbjam5.logic.object.attack.Melee;
import com.aa.gbjam5.logic.object.training.PixelFX;
import com.aa.gbjam5.logic.scenario.levels.LevelLibrary;
import com.aa.gbjam5.logic.util.Delegatable;
import com.aa.gbjam5.logic.util.DelegateListener;
import com.aa.gbjam5.ui.AAIntroScreen;
import com.aa.gbjam5.ui.AbstractScreen;
import com.aa.gbjam5.ui.BriefingScreen;
import com.aa.gbjam5.ui.ContractScreen;
import com.aa.gbjam5.ui.CrazyRotatyScreen;
import com.aa.gbjam5.ui.DemoSplashScreen;
import com.aa.gbjam5.ui.GameplayScreen;
import com.aa.gbjam5.ui.InputSetupScreen;
import com.aa.gbjam5.ui.ScreenLoadingPromise;
import com.aa.gbjam5.ui.TitleScreen;
import com.aa.gbjam5.ui.TransitionScreen;
import com.aa.gbjam5.ui.UI;
import com.aa.gbjam5.ui.UnlockNotificationPopup;
import com.aa.gbjam5.ui.bluescreen.FallbackScreen;
import com.aa.gbjam5.ui.bluescreen.RedScreenOfDeath;
import com.aa.gbjam5.ui.bluescreen.StacktracePrinter;
import com.aa.gbjam5.ui.editor.DebugEditorFactory;
import com.aa.gbjam5.ui.element.AnimationImage;
import com.aa.gbjam5.ui.element.GBCheckBox;
import com.aa.gbjam5.ui.generic.UICallback;
import com.aa.gbjam5.ui.generic.mobile.TouchControls;
import com.aa.gbjam5.ui.mouse.DynamicMouseCursor;
import com.aa.gbjam5.ui.profiling.ProfilingStats;
import com.aa.gbjam5.ui.tween.FloatAccessor;
import com.aa.gbjam5.ui.tween.FloatContainer;
import com.aa.gbjam5.ui.tween.GameAccessor;
import com.aa.gbjam5.ui.tween.RectangleAccessor;
import com.aa.gbjam5.ui.tween.TableCellAccessor;
import com.aa.gbjam5.ui.tween.Vector2DAccessor;
import com.aa.tonigdx.dal.AnimationsLoader;
import com.aa.tonigdx.dal.TextureManager;
import com.aa.tonigdx.dal.audio.MusicManager;
import com.aa.tonigdx.dal.audio.SoundIO;
import com.aa.tonigdx.dal.audio.SoundManager;
import com.aa.tonigdx.dal.gif.GifEncoder;
import com.aa.tonigdx.dal.gif.GifEncoderStub;
import com.aa.tonigdx.dal.gif.ScreenRecorder;
import com.aa.tonigdx.dal.gif.ScreenRecorderStub;
import com.aa.tonigdx.dal.graphics.SpriteSheet;
import com.aa.tonigdx.dal.input.ControlSettings;
import com.aa.tonigdx.dal.input.mappings.KeyMapping;
import com.aa.tonigdx.dal.input.mappings.MultiState;
import com.aa.tonigdx.dal.input.mappings.PlayerInputController;
import com.aa.tonigdx.dal.input.remap.Remapper;
import com.aa.tonigdx.gui.LazySkin;
import com.aa.tonigdx.gui.console.InGameConsole;
import com.aa.tonigdx.gui.console.InGameConsoleStub;
import com.aa.tonigdx.logic.Entity;
import com.aa.tonigdx.logic.animation.AnimationSheet;
import com.aa.tonigdx.logic.tween.ActorAccessor;
import com.aa.tonigdx.logic.tween.EntityAccessor;
import com.badlogic.gdx.Application;
import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.controllers.Controller;
import com.badlogic.gdx.controllers.Controllers;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.profiling.GLProfiler;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;

import java.util.logging.Logger;

/**
 * The static instance field tracks the latest object whose create() ran, and the static helpers
 * below reach instance state through it.
 */
public class GBJamGame extends Game
{
    /**
     * Null until fullVersionString first runs and caches "version_commit" here. showReviewPrompt
     * calls equals on it, so fullVersionString must have run before that.
     */
    public static String VERSION;

    /**
     * Each of these four batches is created in initGraphics and disposed in dispose. render and
     * the profiling stat cast batch to SpriteBatch to reset and read totalRenderCalls, so it must
     * stay a SpriteBatch.
     */
    public static Batch batch;
    public static Batch batchUI;
    public static Batch batchOverlay;
    public static Batch batchOverlayFBO;
    private static GBJamGame instance;
    public static float speedmodifier = 1.0f;

    /**
     * Built by initialLoadOfSettings during create. Nearly every static helper dereferences it, so
     * none of them may run before initData.
     */
    public static GameSave gameSave;
    public static boolean lockTicks = false;
    public static float lockedTickRate = 1f;

    public static final GBColorSchema ORIGINAL_SCHEMA = GBColorSchema.CUSTOM_2;
    public static ColorMaster colorMaster;
    public static LazySkin skin;
    /**
     * Created lazily by reloadInputScheme on mobile (or when pretendMobile is set) and nulled in
     * dispose. While it is non-null, default bindings are turned off when the combined input map
     * is built.
     */
    public static TouchControls touchControls;
    public static Logger LOG;
    /**
     * These start as stub implementations and are public, non-final statics, so other code may
     * reassign them before use.
     */
    public static ScreenRecorder SCREEN_RECORDER = new ScreenRecorderStub();
    public static GifEncoder GIF_ENCODER = new GifEncoderStub();

    public static InGameConsole inGameConsole = new InGameConsoleStub();

    public static StacktracePrinter stackTracePrinter = new StacktracePrinter();
    public static DebugEditorFactory debugEditorFactory = new DebugEditorFactory.DebugEditorFactoryStub();

    /**
     * Multiplied with the saved per-channel volume in updateAudioVol. Music is additionally scaled
     * by the ducking factor.
     */
    public static float BASE_MUSIC_VOL = 1f;
    public static float BASE_SOUND_VOL = 1f;

    /**
     * Each prefix is passed to loadSpritesheetsWithCommonPrefix in loadTexturesAndAnimations, one
     * call per entry in this order.
     */
    private static final String[] SPRITESHEET_FOLDERS = new String[] {
            "miniboss/", "octopuss/", "electric/", "slimeking/", "stages/", "final/", "desert/", "objects/", "ui2/"
    };

    /**
     * Stats are registered in initGraphics and advanced in render only while PROFILING or DEBUG is
     * set.
     */
    public ProfilingStats profilingStats;
    /**
     * Only created when PROFILING is set. The render reset and the GL stat lambdas are guarded by,
     * or registered under, the same flag.
     */
    public GLProfiler profiler;

    /**
     * Created at the end of initGraphics. render updates it every frame and reloadInputScheme
     * toggles it, so initGraphics must run before initControls.
     */
    public DynamicMouseCursor dynamicMouseCursor;
    public TweenManager globalTweenManager;

    /**
     * Passed to L.setup together with the saved locale in initData. Nothing in this class assigns
     * it.
     */
    public String systemLanguage;

    /**
     * DEBUG raises the libGDX log level, runs the sound-effect import on desktop and ticks
     * profilingStats in render.
     */
    public static boolean DEBUG = false;
    public static boolean DEBUG_DRAW_STAGE = false;
    /**
     * When set, startStage and endStage insert briefing and debriefing screens for stages other
     * than 0 and 10.
     */
    public static boolean STORY_MODE = true;
    public static boolean NEVER_RESIZE_DISPLAY = false;
    public static boolean SLOWDOWN_AUDIO = true;
    /**
     * PROFILING creates and enables the GLProfiler, registers its stats and resets it each frame.
     */
    public static boolean PROFILING = false;

    public static boolean STANDALONE = false;
    public static boolean evil = false;
    /**
     * EXHIBITION_MODE and DEMO_MODE add "-ex" and "-demo" to fullVersionString. DEMO_MODE also
     * picks the demo splash screen and skips the full atlas and full animation set.
     */
    public static boolean EXHIBITION_MODE = false;
    public static boolean DEMO_MODE = false;
    /**
     * When set, loadSaveState sends profiles whose checkpoint is beyond level 1 to stage select
     * instead of gameplay.
     */
    public static boolean FREE_TO_TRY = false;
    public static boolean IRREDEEMABLE = false;

    /**
     * Set to true the first time gbJamConfig.beginImGUI succeeds in render; nothing here resets
     * it.
     */
    public boolean imguiSupported;

    /**
     * setScreen only stores the target here. render applies it at the start of the next frame and
     * disposes the outgoing screen unless spareOldScreen is set. It clears both fields after every
     * swap.
     */
    private Screen queuedScreen;
    private boolean spareOldScreen;

    /**
     * When true, updateAudioVol scales music to 0.37 of its normal level; sound effects are
     * unaffected.
     */
    private boolean duckMusic = false;

    /**
     * Registered with Controllers in initControls alongside the remapper, control settings and
     * device tracker.
     */
    private final PlugNPlayListener plugNPlayListener = new PlugNPlayListener();

    public ActiveDeviceTracker activeDeviceTracker = new ActiveDeviceTracker();

    /**
     * Fired by assignPlayerControls with the new combined map. initControls adds a listener that
     * forwards it to the current screen.
     */
    public Delegatable<PlayerInputController> inputMapUpdated = new Delegatable<>(this);
    /**
     * Both default to stubs. setGbJamConfig replaces the config, and it must be called before
     * create for earlyInit and lateInit to reach the replacement.
     */
    private GBJamConfig gbJamConfig = new GBJamConfig.GBJamConfigStub();
    private SteamStuff steamStuff = new SteamStuff.SteamStuffStub();

    /**
     * Registered in initData as a stats listener next to the lifetime stats and the profile
     * tracker, so it accumulates only for the current run.
     */
    public final Statistics sessionStats = new Statistics();

    /**
     * Makes isMobile true on any platform. That switches on touch controls, the contract-first
     * new-game path and sfx preloading, and turns off the mouse pointer. isAndroid and isIos
     * ignore it.
     */
    public static boolean pretendMobile = false;
    public SaveFileManager saveFileManager;

    public Delegatable<Object> trackEvent = new Delegatable<>(this);

    /**
     * The reference is final but the vector is mutable. centerOfGameAreaOnScreen adds it to a
     * fresh copy of the screen centre, so changes take effect on the next call.
     */
    public static final Vector2 STAGE_CENTER_OFFSET = new Vector2(0,0);

    /**
     * Set once in initControls. getCurrentGamepadLayoutMapping reads it through instance, so it is
     * null before create.
     */
    private GamepadLayoutMapping currentGamepadLayoutMapping;

    /**
     * The order matters. initData loads gameSave and localisation, which preProcessSkin and the
     * mouse cursor in initGraphics read. initGraphics creates dynamicMouseCursor, which
     * reloadInputScheme in initControls uses. initAudio reads the saved mute and volume settings.
     * Any Throwable ends in criticalExceptionHandler and the fallback screen.
     */
    @Override
    public void create ()
    {
        try
        {
            // Asks libGDX to deliver the Back key to the game instead of letting the system handle
            // it.
            Gdx.input.setCatchKey(Input.Keys.BACK, true);

            // A second create only logs, then overwrites instance with the new object.
            if(instance != null)
            {
                Gdx.app.log("RotoForce", "Android being naughty and initializing the game a second time.");
            }

            instance = this;

            // init platform dependent libraries
            this.gbJamConfig.earlyInit();

            // Initialises the platform services object and then the purchase hook, which is empty
            // in this class.
            initPlatformDependentLibraries();

            initData();
            initGraphics();

            initLevels();
            initControls();
            initAudio();

            this.gbJamConfig.lateInit();

            // setScreen only queues, so the first screen appears on the first render call.
            if(DEMO_MODE)
            {
                setScreen(new DemoSplashScreen());
            }
            else
            {
                setScreen(new AAIntroScreen());
            }
        }
        catch (Throwable e)
        {
            criticalExceptionHandler(e);
        }
    }

    /**
     * Runs after initGraphics and before initControls in create.
     */
    private void initLevels()
    {
        Worlds.initWorlds();
        Levels.initLevels();
        LevelLibrary.load();
    }

    /**
     * Once criticalExceptionHandler sets this, render only draws the fallback screen and resize
     * skips saving display preferences. Nothing in this class clears it.
     */
    private boolean ohno = false;
    /**
     * Loads build properties and caches "version_commit" in VERSION on the first call only. The
     * mode suffixes are appended to a local copy each time and never stored. With version V,
     * commit C and both DEMO_MODE and EXHIBITION_MODE set, the result is "V_C-demo-ex".
     */
    public static String fullVersionString()
    {
        if(VERSION == null)
        {
            GBBuildInfo.loadBuildProperties();
            VERSION = GBBuildInfo.getVersion() + "_" + GBBuildInfo.getCommitHash();
        }

        String version = VERSION;

        if(DEMO_MODE)
        {
            version += "-demo";
        }

        if(EXHIBITION_MODE)
        {
            version += "-ex";
        }

        return version;
    }

    /**
     * Logs the error and sets ohno. It then uses forceScreen rather than the queue, so the
     * fallback replaces the current screen immediately, even in mid-frame. If building or showing
     * FallbackScreen throws, it tries RedScreenOfDeath with both throwables; a failure there is
     * not caught here.
     */
    public static void criticalExceptionHandler(Throwable e)
    {
        try
        {
            Gdx.app.error("FATAL", "Critical Error: " + e.getMessage());
            e.printStackTrace();

            instance.ohno = true;
            instance.forceScreen(new FallbackScreen(e));
        }
        catch (Throwable e2)
        {
            instance.ohno = true;
            instance.forceScreen(new RedScreenOfDeath(e2, e));
        }
    }

    /**
     * Settings must load first, because L.setup takes the locale from gameSave. Lifetime, session
     * and profile stats are then registered with the global stats manager, so each tracked event
     * reaches all three.
     */
    public void initData()
    {
        initialLoadOfSettings();

        L.setup(gameSave.gameSettings.currentLocale, systemLanguage);

        StatsManager.global().addStatsListener(gameSave.gameSettings.lifetimeStats);
        StatsManager.global().addStatsListener(sessionStats);
        StatsManager.global().addStatsListener(ProfileStatsTracker.getInstance());

        PerformanceTracker.init();

        initGdxDebugLog();
    }

    /**
     * Raises the libGDX log level to debug only in DEBUG or PROFILING builds; otherwise the level
     * is left unchanged.
     */
    private void initGdxDebugLog()
    {
        if(DEBUG || PROFILING)
        {
            Gdx.app.setLogLevel(Application.LOG_DEBUG);
        }
    }

    /**
     * Desktop and headless desktop get the file-based manager; every other platform gets the
     * preferences manager. The migration check runs on the freshly created save before anything
     * else reads it.
     */
    public void initialLoadOfSettings()
    {
        if(isDesktop())
        {
            saveFileManager = new DesktopSaveFileManager();
        }
        else
        {
            // Android/iOS Preferences
            saveFileManager = new PreferenceManager();
        }

        gameSave = saveFileManager.createInitialGameSave();

        saveFileManager.checkSaveFileMigration(gameSave);
    }

    private void initPlatformDependentLibraries()
    {
        this.steamStuff.init();

        initPurchaseManager();
    }

    /**
     * The managers start enabled or disabled from the saved mute flags. Desktop loads audio from
     * external files, only a DEBUG desktop run imports sfx, and mobile preloads every sound effect
     * up front.
     */
    private void initAudio()
    {
        MusicManager.getInstance().setEnabled(!gameSave.gameSettings.muteMusic);

        SoundManager.getInstance().setEnabled(!gameSave.gameSettings.muteSound);
        updateAudioVol();

        if(isDesktop())
        {
            MusicManager.loadFromExternal = true;
            SoundManager.loadFromExternal = true;
        }
        if(DEBUG && isDesktop())
        {
            SoundIO.importSfx();
        }

        if(isMobile())
        {
            SoundManager.getInstance().preloadAllSfx();
        }
    }

    /**
     * Music is base times setting times duck factor; sound is base times setting. With base 1,
     * music setting 0.8 and ducking on, music gets 1 × 0.8 × 0.37 = 0.296 while sound stays at its
     * setting.
     */
    public void updateAudioVol()
    {
        float f = duckMusic ? 0.37f : 1.0f;
        MusicManager.getInstance().setMasterVolume(BASE_MUSIC_VOL * gameSave.gameSettings.musicVolume * f);
        SoundManager.getInstance().setMasterVolume(BASE_SOUND_VOL * gameSave.gameSettings.soundVolume);
    }

    /**
     * Recomputes volumes only when the ducking state actually changes, so repeated calls with the
     * same value do nothing.
     */
    public void setMusicDucking(boolean duck)
    {
        boolean changed = duckMusic != duck;
        duckMusic = duck;

        if(changed)
        {
            updateAudioVol();
        }
    }

    /**
     * Textures and animations load before reloadSkin, which needs the atlas and sprite sheets, and
     * before the particle effects. The tween accessors are registered globally.
     * setCombinedAttributesLimit(4) lets an accessor tween up to four values at once.
     */
    private void initGraphics()
    {
        batch = new SpriteBatch();
        batchUI = new SpriteBatch();
        batchOverlay = new SpriteBatch();
        batchOverlayFBO = new SpriteBatch();

        profilingStats = new ProfilingStats(120);
        // These lambdas are evaluated each time profilingStats acts. totalRenderCalls is zeroed
        // every frame in render, so the stat shows the count for one frame.
        profilingStats.addStat("RenderCalls Batch", () -> ((SpriteBatch)batch).totalRenderCalls);
        profilingStats.addStat("FPS", () -> Gdx.graphics.getFramesPerSecond());
        if(PROFILING)
        {
            profiler = new GLProfiler(Gdx.graphics);
            profiler.enable();
            profilingStats.addStat("GL Calls", () -> profiler.getCalls());
            profilingStats.addStat("DRAW Calls", () -> profiler.getDrawCalls());
            profilingStats.addStat("Tex Binds", () -> profiler.getTextureBindings());
            profilingStats.addStat("Shader Switch", () -> profiler.getShaderSwitches());
            profilingStats.addStat("Vertex Count", () -> profiler.getVertexCount().max);
        }

        loadTexturesAndAnimations();
        loadProgrammaticAnimations();

        reloadSkin();

        // On each locale change the fonts are re-applied using the font names from the new
        // translation. The listener reads the static skin at event time, so after reloadSkin it
        // updates the newest skin.
        L.localisationManager.localeChanged.register(new DelegateListener<String>()
        {
            @Override
            public void onEvent(Object origin, String newLocale)
            {
                skin.changeFonts(L.localisationManager.translate("basic.language.default-font"),
                        L.localisationManager.translate("basic.language.subtitle-font"),
                        L.localisationManager.translate("basic.language.title-font"));
            }
        });

        Melee.initParticleEffects();
        FireBomb.initParticleEffects();
        PixelFX.initFXParticles();

        colorMaster = new ColorMaster();
        colorMaster.initialize();

        Tween.setCombinedAttributesLimit(4);
        Tween.registerAccessor(Entity.class, new EntityAccessor());
        Tween.registerAccessor(Actor.class, new ActorAccessor());
        Tween.registerAccessor(Cell.class, new TableCellAccessor());
        Tween.registerAccessor(FloatContainer.class, new FloatAccessor());
        Tween.registerAccessor(Vector2.class, new Vector2DAccessor());
        Tween.registerAccessor(Rectangle.class, new RectangleAccessor());
        Tween.registerAccessor(GBJamGame.class, new GameAccessor());

        globalTweenManager = new TweenManager();

        // Created with the pointer need computed from the current mapping profile, so gameSave
        // must already be loaded.
        dynamicMouseCursor = new DynamicMouseCursor(isMousePointerNeeded());
    }

    /**
     * Each call builds a new skin. Fonts and mapping-slot regions are added first so styles in the
     * JSON that name them can resolve. Atlas regions and the JSON follow, then postProcessSkin
     * derives more styles from JSON-defined ones. The static field is assigned first because the
     * post-processing helpers write to it.
     */
    public void reloadSkin()
    {
        skin = new LazySkin();
        preProcessSkin(skin);

        skin.addRegions(TextureManager.getInstance().getTextureAtlases().get(0));
        skin.load(Gdx.files.internal("gfx/myskin.json"));

        postProcessSkin(skin);
    }

    /**
     * Loads the mapping_slot sheet and registers regions 0 to 5 as named texture regions
     * "mapping_slot0" to "mapping_slot5". It then loads every font and applies the locale's font
     * choices.
     */
    private static void preProcessSkin(LazySkin skin)
    {
        TextureManager.getInstance().tryToLoadSpriteSheet("ui/mapping_slot", TextureManager.getInstance().spriteSheetJsonFromImageName("ui/mapping_slot"), false);
        SpriteSheet mappingSpriteSheet = TextureManager.getInstance().getSpriteSheet("ui/mapping_slot");

        for(int i = 0; i < 6; i++)
        {
            TextureManager.getInstance().loadTextureRegion("mapping_slot" + i, mappingSpriteSheet.getRegion(i));
        }

        loadAllBitmapFontsIntoSkin(skin, "");

        skin.changeFonts(L.localisationManager.translate("basic.language.default-font"),
                L.localisationManager.translate("basic.language.subtitle-font"),
                L.localisationManager.translate("basic.language.title-font"));
    }

    /**
     * The path prefix lets callers load the fonts from another root. Most fonts get metric
     * overrides after loading. Those overrides change line layout for every user of that skin
     * entry.
     */
    public static void loadAllBitmapFontsIntoSkin(LazySkin skin, String path)
    {
        skin.add("nope-font", loadBitmapFont(path + "gfx/fonts/nope-font.fnt"), BitmapFont.class);
        skin.add("upheaval-font", loadBitmapFont(path + "gfx/fonts/upheaval-font.fnt"), BitmapFont.class);
        skin.add("lana-x2-font", loadBitmapFont(path + "gfx/fonts/lana-2x-font.fnt"), BitmapFont.class);

        // nope-font is loaded a second time so that the fixed-width glyphs and fractional
        // positions affect only the "monospace-font" copy, not "nope-font".
        BitmapFont f = loadBitmapFont(path + "gfx/fonts/nope-font.fnt");
        f.setFixedWidthGlyphs("abcdefghijklnopqrstuvxyz<>-+,.:/*()1234567890!?");
        f.setUseIntegerPositions(false);
        skin.add("monospace-font", f, BitmapFont.class);

        BitmapFont f4 = loadBitmapFont(path + "gfx/fonts/sins-font.fnt");
        BitmapFont.BitmapFontData data = f4.getData();
        data.capHeight = 9f;
        data.ascent = 2f;
        data.descent = -2.5f;
        skin.add("sins-font", f4, BitmapFont.class);

        BitmapFont f5 = loadBitmapFont(path + "gfx/fonts/lana-font.fnt");
        BitmapFont.BitmapFontData data2 = f5.getData();
        // setScale rescales the font's metrics, so it runs first and the cap height, ascent and
        // descent set afterwards keep exactly the values written.
        data2.setScale(0.5f);
        data2.capHeight = 8f;
        data2.ascent = 0f;
        data2.descent = -3f;
        skin.add("lana-font", f5, BitmapFont.class);

        BitmapFont f6 = loadBitmapFont(path + "gfx/fonts/silver-font.fnt");
        BitmapFont.BitmapFontData data3 = f6.getData();
        data3.setScale(0.8f);
        data3.capHeight = 8f;
        data3.ascent = 0f;
        data3.descent = -3f;
        skin.add("silver-font", f6, BitmapFont.class);

        BitmapFont f7 = loadBitmapFont(path + "gfx/fonts/silver-x2-font.fnt");
        BitmapFont.BitmapFontData data4 = f7.getData();
        data4.setScale(0.7f);
        skin.add("silver-x2-font", f7, BitmapFont.class);
    }

    /**
     * The anonymous data subclass logs every missing glyph with its character, code and file, but
     * still returns null, so callers see the same result as without it. The cast picks the
     * single-region constructor; a null region makes BitmapFont load its pages from the font
     * file's image paths.
     */
    private static BitmapFont loadBitmapFont(String filename)
    {
        BitmapFont.BitmapFontData data = new BitmapFont.BitmapFontData(Gdx.files.internal(filename), false)
        {
            @Override
            public BitmapFont.Glyph getGlyph(char ch)
            {
                BitmapFont.Glyph g = super.getGlyph(ch);
                if(g == null)
                {
                    Gdx.app.error("FONT", "Glyph (" + ch + ") with id " + ((int)ch) + " is missing in font "+ filename);
                }

                return g;
            }
        };
        return new BitmapFont(data, (TextureRegion) null, true);
    }

    /**
     * Needs the JSON-defined "rail" drawable, "base_toggle_style", "base_hardware_style" and the
     * default TextButtonStyle. The helpers write to the static skin, which reloadSkin has already
     * set to this same object.
     */
    private void postProcessSkin(Skin skin)
    {
        setMinSizeOfDrawable(skin, "rail", 64, 64);

        createMobileButtonStyle("move_area_style", 2);
        createMobileButtonStyle("dash_area_style", 4);
        createMobileButtonStyle("aim_area_style", 3);
        createMobileButtonStyle("aim_area_style60", 5);
        createMobileButtonStyle("aim_area_style55", 6);
        createMobileButtonStyle("aim_area_style52", 7);
        createMobileButtonStyle("aim_area_style45", 8);
        createMobileButtonStyle("aim_area_style40", 9);

        // The copy constructor leaves the base toggle style untouched. Frame 0 is up, frame 2 is
        // both over and down, and frame 1 is checked.
        Button.ButtonStyle s = new TextButton.TextButtonStyle(skin.get("base_toggle_style", TextButton.TextButtonStyle.class));
        s.up = AnimationImage.createStaticDrawable("ui/mapping_icons", 0);
        s.over = AnimationImage.createStaticDrawable("ui/mapping_icons", 2);
        s.down = AnimationImage.createStaticDrawable("ui/mapping_icons", 2);
        s.checked = AnimationImage.createStaticDrawable("ui/mapping_icons", 1);
        skin.add("mapping_profile_btn", s);

        // Arguments are the up, down and over frame indices of "ui/hardware"; the down frame also
        // serves as checked.
        createRemappingHardwareButton("general-hardware", 0, 5, 13);
        createRemappingHardwareButton("mouse-hardware", 1, 6, 14);
        createRemappingHardwareButton("keyboard-hardware", 2, 7, 15);
        createRemappingHardwareButton("gamepad-hardware", 3, 8, 16);

        createInputSetupButton("input-setup-mk", 0, 1);
        createInputSetupButton("input-setup-k", 2, 3);
        createInputSetupButton("input-setup-g", 4, 5);
        createInputSetupButton("input-setup-no-g", 6, 7);

        // Creates styles "rotaty1" to "rotaty7", each from its own set of three images.
        for(int i = 1; i <= 7; i++)
        {
            createRotatyArrowIconButton("rotaty" + i, i);
        }

        // Makes one "textbutton_<font>" style per listed font from a copy of the default style. It
        // also turns off integer positions on those fonts, which are the skin's shared instances.
        TextButton.TextButtonStyle baseStyle = skin.get(TextButton.TextButtonStyle.class);
        String[] fonts = new String[] { "sins-font", "nope-font", "upheaval-font", "lana-font", "lana-x2-font", "silver-font",  };
        for(int i = 0; i < fonts.length; ++i)
        {
            String fontName = fonts[i];
            BitmapFont f = this.skin.getFont(fontName);
            f.setUseIntegerPositions(false);

            TextButton.TextButtonStyle style = new TextButton.TextButtonStyle(baseStyle);
            style.font = f;

            skin.add("textbutton_" + fontName, style, TextButton.TextButtonStyle.class);
        }
    }

    /**
     * The index selects a frame of the shared mobile overlay sheet; the style has only an up
     * state.
     */
    private void createMobileButtonStyle(String name, int index)
    {
        Button.ButtonStyle style = new Button.ButtonStyle();
        style.up = AnimationImage.createStaticDrawable("ui/mobile_overlay_area", index);

        skin.add(name, style, Button.ButtonStyle.class);
    }

    private void createRotatyArrowIconButton(String name, int index)
    {
        Button.ButtonStyle style = new Button.ButtonStyle();
        style.up = AnimationImage.createStaticDrawable("ui/arrow_rotate" + index);
        style.over = AnimationImage.createStaticDrawable("ui/arrow_rotate_over" + index);
        style.down = AnimationImage.createStaticDrawable("ui/arrow_rotate_down" + index);

        skin.add(name, style, Button.ButtonStyle.class);
    }

    private void createRemappingHardwareButton(String name, int up, int down, int over)
    {
        Button.ButtonStyle s = new TextButton.TextButtonStyle(skin.get("base_hardware_style", TextButton.TextButtonStyle.class));
        s.up = AnimationImage.createStaticDrawable("ui/hardware", up);
        s.over = AnimationImage.createStaticDrawable("ui/hardware", over);
        s.down = AnimationImage.createStaticDrawable("ui/hardware", down);
        s.checked = AnimationImage.createStaticDrawable("ui/hardware", down);

        skin.add(name, s, TextButton.TextButtonStyle.class);
    }

    /**
     * Only up and down are set, so over and checked come from the copied base style.
     */
    private void createInputSetupButton(String name, int up, int down)
    {
        Button.ButtonStyle s = new TextButton.TextButtonStyle(skin.get("base_hardware_style", TextButton.TextButtonStyle.class));
        s.up = AnimationImage.createStaticDrawable("ui/input_setup", up);
        s.down = AnimationImage.createStaticDrawable("ui/input_setup", down);

        skin.add(name, s, TextButton.TextButtonStyle.class);
    }

    /**
     * Changes the drawable stored in the skin, so every widget that uses that name gets the new
     * minimum size.
     */
    private void setMinSizeOfDrawable(Skin skin, String name, int minWidth, int minHeight)
    {
        Drawable d = skin.getDrawable(name);
        d.setMinWidth(minWidth);
        d.setMinHeight(minHeight);
    }

    public static void reloadTexturesAndAnimations()
    {
    }

    /**
     * The base atlas and animations load in every build; the full ones are skipped in DEMO_MODE.
     * Menu animations load last in both cases.
     */
    public void loadTexturesAndAnimations()
    {
        TextureManager.getInstance().loadTexturesFromAtlas("gfx/texture_atlas_base.atlas");
        if(!GBJamGame.DEMO_MODE)
        {
            TextureManager.getInstance().loadTexturesFromAtlas("gfx/texture_atlas_full.atlas");
        }

        for(String s : SPRITESHEET_FOLDERS)
        {
            TextureManager.getInstance().loadSpritesheetsWithCommonPrefix(s);
        }

        AnimationsLoader.getInstance().cacheAnimationSheets(Gdx.files.internal("gfx/animations_base.json"));

        if(!GBJamGame.DEMO_MODE)
        {
            AnimationsLoader.getInstance().cacheAnimationSheets(Gdx.files.internal("gfx/animations_full.json"));
        }
        AnimationsLoader.getInstance().cacheAnimationSheets(Gdx.files.internal("gfx/menu_anims.json"));
    }

    /**
     * Regions 0 to 9 become single-frame animations "modicon0" to "modicon9", and the sheet's last
     * region becomes "reveal_mod". This needs at least ten regions in the sheet.
     */
    public void loadProgrammaticAnimations()
    {
        TextureManager.getInstance().loadSpriteSheet("ui/mod_icons", 8, 2, false);
        SpriteSheet modIcons = TextureManager.getInstance().getSpriteSheet("ui/mod_icons");
        for(int i = 0; i < 10; ++i)
        {
            AnimationSheet a = new AnimationSheet();
            a.putTextureRegion("default", modIcons.getRegion(i));
            AnimationsLoader.getInstance().addAnimationToCache("modicon" + i, a);
        }

        AnimationSheet a = new AnimationSheet();
        a.putTextureRegion("default", modIcons.getRegion(modIcons.getRegionCount() - 1));
        AnimationsLoader.getInstance().addAnimationToCache("reveal_mod", a);
    }

    /**
     * clearListeners first, so a repeated call does not register controller listeners twice. The
     * update listener is registered after reloadInputScheme, so the first assignment's event is
     * not forwarded. No screen exists at that point in create anyway.
     */
    public void initControls()
    {
        ControlSettings.initInstance();

        currentGamepadLayoutMapping = GamepadLayoutMapping.createMapping(GamepadLayoutMapping.GamepadLayout.XBOX);

        Controllers.clearListeners();
        Controllers.addListener(Remapper.getInstance());
        Controllers.addListener(ControlSettings.getInstance());
        Controllers.addListener(plugNPlayListener);
        Controllers.addListener(activeDeviceTracker);

        PlugNPlayListener.readInitialControllerNames();

        reloadInputScheme();

        inputMapUpdated.register((o, playerInputController) ->
        {
            if(getCurrentScreen() != null)
            {
                getCurrentScreen().notifyInputMapUpdated(playerInputController);
            }
        });
    }

    /**
     * Stores the map under "player" and rebuilds the "menu" and "c1" maps. It then resets input
     * state so a press held across the change does not leak into the new maps, and finally
     * notifies listeners.
     */
    public static void assignPlayerControls(PlayerInputController playerInputController)
    {
        ControlSettings.getInstance().getPlayerInputControllers().put("player", playerInputController);
        updateMenuShadowController();
        ControlSettings.getInstance().resetInputState();
        GBJamGame.getInstance().inputMapUpdated.send(playerInputController);
    }

    /**
     * Builds two fixed maps and replaces "menu" and "c1" on each call. Both pair each action with
     * arrow-style keys and a second key. Gamepad mappings are added only when player one exists
     * and has an assigned controller. In the menu map, Escape and Backspace trigger both BACK and
     * START.
     */
    public static void updateMenuShadowController()
    {
        PlayerInputController playerInputController;

        playerInputController = new PlayerInputController();

        playerInputController.put(MenuAction.LEFT.getAction(), new MultiState(new KeyMapping(Input.Keys.LEFT), new KeyMapping(Input.Keys.A)));
        playerInputController.put(MenuAction.RIGHT.getAction(), new MultiState(new KeyMapping(Input.Keys.RIGHT), new KeyMapping(Input.Keys.D)));
        playerInputController.put(MenuAction.UP.getAction(), new MultiState(new KeyMapping(Input.Keys.UP), new KeyMapping(Input.Keys.W)));
        playerInputController.put(MenuAction.DOWN.getAction(), new MultiState(new KeyMapping(Input.Keys.DOWN), new KeyMapping(Input.Keys.S)));
        playerInputController.put(MenuAction.ACCEPT.getAction(), new MultiState(new KeyMapping(Input.Keys.ENTER), new KeyMapping(Input.Keys.SPACE)));
        playerInputController.put(MenuAction.BACK.getAction(), new MultiState(new KeyMapping(Input.Keys.ESCAPE), new KeyMapping(Input.Keys.BACKSPACE)));
        playerInputController.put(MenuAction.START.getAction(), new MultiState(new KeyMapping(Input.Keys.ESCAPE), new KeyMapping(Input.Keys.BACKSPACE)));

        if(InPut.playerOne() != null)
        {
            Controller controller = InPut.playerOne().getAssignedController();
            playerInputController.setAssignedController(controller);

            if(controller != null)
            {
                GamepadMetaButton.addMapping(playerInputController, GamepadMetaButton.DPAD, GBAction.SELECT);
                GamepadMetaButton.addMapping(playerInputController, GamepadMetaButton.L_STICK, GBAction.SELECT);
                GamepadMetaButton.addMapping(playerInputController, GamepadMetaButton.R_STICK, GBAction.SELECT);

                GamepadMetaButton.addMapping(playerInputController, GamepadMetaButton.LB, MenuAction.LEFT_SHIFT.getAction());
                GamepadMetaButton.addMapping(playerInputController, GamepadMetaButton.RB, MenuAction.RIGHT_SHIFT.getAction());

                GamepadMetaButton.addMapping(playerInputController, GamepadMetaButton.B, MenuAction.BACK.getAction());
                GamepadMetaButton.addMapping(playerInputController, GamepadMetaButton.A, MenuAction.ACCEPT.getAction());
                GamepadMetaButton.addMapping(playerInputController, GamepadMetaButton.START, MenuAction.START.getAction());
                // The pad's Back button is mapped to the START menu action as well, so either
                // button opens the same menu path.
                GamepadMetaButton.addMapping(playerInputController, GamepadMetaButton.BACK, MenuAction.START.getAction());
            }
        }

        ControlSettings.getInstance().getPlayerInputControllers().put("menu", playerInputController);

        playerInputController = new PlayerInputController();

        playerInputController.put(GBAction.LEFT, new MultiState(new KeyMapping(Input.Keys.LEFT), new KeyMapping(Input.Keys.A)));
        playerInputController.put(GBAction.RIGHT, new MultiState(new KeyMapping(Input.Keys.RIGHT), new KeyMapping(Input.Keys.D)));
        playerInputController.put(GBAction.UP, new MultiState(new KeyMapping(Input.Keys.UP), new KeyMapping(Input.Keys.W)));
        playerInputController.put(GBAction.DOWN, new MultiState(new KeyMapping(Input.Keys.DOWN), new KeyMapping(Input.Keys.S)));
        playerInputController.put(GBAction.A, new MultiState(new KeyMapping(Input.Keys.SPACE)));
        playerInputController.put(GBAction.SELECT, new MultiState(new KeyMapping(Input.Keys.ENTER)));
        playerInputController.put(GBAction.START, new MultiState(new KeyMapping(Input.Keys.ESCAPE)));

        if(InPut.playerOne() != null)
        {
            Controller controller = InPut.playerOne().getAssignedController();
            playerInputController.setAssignedController(controller);

            if(controller != null)
            {
                GamepadMetaButton.addMapping(playerInputController, GamepadMetaButton.DPAD, GBAction.SELECT);
                GamepadMetaButton.addMapping(playerInputController, GamepadMetaButton.L_STICK, GBAction.SELECT);
                GamepadMetaButton.addMapping(playerInputController, GamepadMetaButton.R_STICK, GBAction.SELECT);

                GamepadMetaButton.addMapping(playerInputController, GamepadMetaButton.X, GBAction.SELECT);
                GamepadMetaButton.addMapping(playerInputController, GamepadMetaButton.A, GBAction.A);
                GamepadMetaButton.addMapping(playerInputController, GamepadMetaButton.START, GBAction.START);
            }
        }

        ControlSettings.getInstance().getPlayerInputControllers().put("c1", playerInputController);

    }

    /**
     * colorMaster is null if create failed before initGraphics, so the null check keeps a resume
     * after a failed start from throwing again.
     */
    @Override
    public void resume()
    {
        try
        {
            super.resume();

            if(colorMaster != null)
            {
                colorMaster.onLifecycleResume();
            }
        }
        catch (Throwable e)
        {
            criticalExceptionHandler(e);
        }
    }

    /**
     * Progress is saved before anything is released. Each resource is null-checked so teardown
     * after a failed create still runs. touchControls is cleared so a later reloadInputScheme
     * builds new ones.
     */
    @Override
    public void dispose ()
    {
        try
        {
            super.dispose();

            if(gameSave != null && saveFileManager != null)
            {
                saveFileManager.saveCurrentState(gameSave);
            }

            if(batch != null)
                batch.dispose();

            if(batchUI != null)
                batchUI.dispose();

            if(batchOverlay != null)
                batchOverlay.dispose();

            if(batchOverlayFBO != null)
                batchOverlayFBO.dispose();

            if(dynamicMouseCursor != null)
                dynamicMouseCursor.dispose();

            gbJamConfig.dispose();

            steamStuff.dispose();

            MusicManager.getInstance().dispose();
            SoundManager.getInstance().dispose();

            AbstractScreen.disposeStaticStuff();

            touchControls = null;
        }
        catch(Throwable e)
        {
            criticalExceptionHandler(e);
        }
    }

    /**
     * Returns a new vector on each call, so callers such as centerOfGameAreaOnScreen may change
     * the result freely.
     */
    public static Vector2 centerOfScreen()
    {
        return new Vector2(120f, 80f);
    }

    public static Vector2 centerOfGameAreaOnScreen()
    {
        return centerOfScreen().add(STAGE_CENTER_OFFSET);
    }

    /**
     * @return instance of the Game
     */
    public static GBJamGame getInstance()
    {
        return instance;
    }

    /**
     * After a crash, only the screen is drawn inside its own try block. In a normal frame,
     * subsystems advance first, then a queued screen is swapped in so it draws this same frame.
     * Render counters reset before drawing, and the ImGui pass, cursor and profiling run after it.
     */
    @Override
    public void render()
    {
        if(ohno)
        {
            try
            {
                super.render();
            }
            catch(Throwable e)
            {
                criticalExceptionHandler(e);
            }

            return;
        }

        try
        {
            // When DisplayManager.fixIssue5281 is set, the whole frame is skipped and only a log
            // line is written.
            if(!DisplayManager.fixIssue5281)
            {
                gbJamConfig.act();

                steamStuff.actFrame();

                PerformanceTracker.trackFPS();

                MusicManager.getInstance().act();
                SoundManager.getInstance().act();

                DisplayManager.changeDisplayModeIfRequested();

                if(queuedScreen != null)
                {
                    // The old screen is disposed only after super.setScreen has hidden it and
                    // shown the new one. Callers that pass spareOldScreen keep it alive, for
                    // example when a TransitionScreen disposes it itself.
                    Screen s = this.screen;
                    super.setScreen(queuedScreen);
                    if (!spareOldScreen && s != null)
                    {
                        s.dispose();
                    }
                    spareOldScreen = false;
                    queuedScreen = null;
                }

                if (PROFILING)
                {
                    profiler.reset();
                }
                ((SpriteBatch) batch).totalRenderCalls = 0;
                super.render();

                // endImGUI runs only when beginImGUI returned true, so the two always pair up.
                if(gbJamConfig.beginImGUI())
                {
                    imguiSupported = true;
                    this.getCurrentScreen().drawImGUI();
                    gbJamConfig.endImGUI();
                }

                dynamicMouseCursor.update();

                if(PROFILING || DEBUG)
                {
                    profilingStats.act();
                }
            }
            else
            {
                Gdx.app.log("DISPLAY", "Prevented Inception");
            }
        }
        catch(Throwable e)
        {
            criticalExceptionHandler(e);
        }
    }

    /**
     * Deferred to the next render, so a screen never changes mid-frame. If several screens are
     * queued before that, only the last one is shown.
     */
    @Override
    public void setScreen(Screen screen)
    {
        queuedScreen = screen;
    }

    /**
     * The flag is set after queueing and applies to this queued screen; render clears it after the
     * swap.
     */
    public void setScreen(Screen screen, boolean spareOldScreen)
    {
        setScreen(screen);
        this.spareOldScreen = spareOldScreen;
    }

    /**
     * Swaps immediately, bypassing the queue, and never disposes the previous screen.
     */
    public void forceScreen(Screen screen)
    {
        super.setScreen(screen);
    }

    /**
     * Pops one pending entry per call. An "ach." entry splits on dots, for example "ach.X" into
     * ["ach", "X"], and unlocks X without delay; no popup is returned. Other entries become a
     * popup, and settings are saved only then, persisting the pop. Callers call again to drain the
     * rest.
     */
    public static UnlockNotificationPopup showUnlockNotifScreenIfNecessary(AbstractScreen parentScreen, UICallback callback)
    {
        if(!gameSave.gameSettings.unlockNotifsToShow.isEmpty())
        {
            String s = gameSave.gameSettings.unlockNotifsToShow.pop();

            if(s.startsWith("ach."))
            {
                String[] split = s.split("\\.");
                if(split.length >= 2)
                {
                    Achievement ach = Achievement.nullableValueOf(split[1]);
                    if(ach != null)
                    {
                        unlockAchievement(ach, false);
                    }
                }
            }
            else
            {
                UnlockNotificationPopup popup = UnlockNotificationPopup.create(parentScreen, callback, s);

                if(popup != null)
                {
                    saveSettings();

                    return popup;
                }
            }
        }

        return null;
    }

    /**
     * Skipped entirely during a replay, so replays never move the saved checkpoint.
     */
    public static void saveCheckpoint(int newLevel, int newSection)
    {
        if(!StatsManager.global().isReplay())
        {
            gameSave.gameProfile.updateCheckpointData(newLevel, newSection);
            gameSave.gameProfile.rememberCheckpoint();

            saveProfileAndSettings();
        }
    }

    /**
     * Finishing level 10 marks the current mode completed. Leaderboard time is sent only for
     * levels 1 to 10 started from section 0, in seconds converted from the tick count. The
     * completion is stored on the profile before the save.
     */
    public static void saveStageCompletion(GBManager manager)
    {
        if(!StatsManager.global().isReplay())
        {
            if(gameSave.gameProfile.current.level == 10)
            {
                gameSave.currentModeCompleted();
            }

            StatsManager.global().trackStageCompletion(gameSave.gameProfile, manager);

            Achievement achievement;
            achievement = Achievement.achievementForBeatingLevel(gameSave.gameProfile.current.level, gameSave.gameProfile.difficulty);
            if(achievement != null)
            {
                unlockAchievement(achievement, false);
            }

            int stageLevel = gameSave.gameProfile.current.level;
            if(stageLevel > 0 && stageLevel <= 10 && gameSave.gameProfile.current.startFromSection == 0)
            {
                int time = Stat.ticksToSeconds(gameSave.gameProfile.current.realTime);
                getInstance().steamStuff.submitTimeToLeaderboard(gameSave.gameProfile.current.level, gameSave.gameProfile.difficulty, time);
            }

            gameSave.gameProfile.storeStageCompletion();
            saveProfileAndSettings();
        }
    }

    /**
     * Clears lastCheckpoint and writes profile and settings, unless a replay is running.
     */
    public static void saveDuringStageSelection()
    {
        if(!StatsManager.global().isReplay())
        {
            gameSave.gameProfile.lastCheckpoint = null;

            saveProfileAndSettings();
        }
    }

    public static void saveDemoProfileMigration()
    {
        saveProfileAndSettings();
    }

    /**
     * Shows the save icon through getCurrentScreen, so a screen must already be active when this
     * is called.
     */
    public static void saveProfileAndSettings()
    {
        getCurrentScreen().showSaveIcon();

        getInstance().saveFileManager.saveCurrentState(gameSave);
    }

    /**
     * Writes only the settings part of the save, not the profile.
     */
    public static void saveSettings()
    {
        getCurrentScreen().showSaveIcon();

        getInstance().saveFileManager.saveSettings(gameSave.gameSettings);
    }

    /**
     * Mobile goes straight to a ContractScreen and desktop goes to input setup. The old screen is
     * spared from render's disposal because the TransitionScreen is told to dispose it.
     */
    public static void startNewGame(String name, Difficulty difficulty)
    {
        gameSave.initForNewGame(name, difficulty);

        AbstractScreen dest = isMobile() ? new ContractScreen(60f) : new InputSetupScreen();

        ScreenLoadingPromise.FakeLoader promise = new ScreenLoadingPromise.FakeLoader(0f, dest);
        TransitionScreen t = new TransitionScreen(getCurrentScreen(), promise).setShouldDisposeOldScreen(true);
        getInstance().setScreen(t, true);
    }

    public static void unloadSaveState()
    {
        gameSave.unloadProfile();
    }

    /**
     * A profile with no signature goes to the contract screen. If there is no checkpoint, or
     * FREE_TO_TRY is set and the checkpoint is past level 1, the player goes back to stage select.
     * Otherwise the checkpoint is loaded and gameplay starts; the transition flag is true only at
     * level 10, section 0.
     */
    public static void loadSaveState(GameProfile gameProfile)
    {
        gameSave.loadProfile(gameProfile);

        CheckpointData begin = gameProfile.getCheckpointToLoadInto();
        if(gameProfile.signature == null)
        {
            ContractScreen dest = new ContractScreen();
            ScreenLoadingPromise.FakeLoader promise = new ScreenLoadingPromise.FakeLoader(0f, dest);
            TransitionScreen t = new TransitionScreen(getCurrentScreen(), promise).setShouldDisposeOldScreen(true);
            getInstance().setScreen(t, true);
        }
        else if(begin == null || (FREE_TO_TRY && begin.level > 1))
        {
            UI.backToStageSelect(gameProfile);
        }
        else
        {
            gameSave.gameProfile.loadCheckpoint(begin, true);

            ScreenLoadingPromise.FakeLoader promise = new ScreenLoadingPromise.FakeLoader(0f, new GameplayScreen());

            TransitionScreen t = new TransitionScreen(getCurrentScreen(), promise,
                    gameSave.gameProfile.current.level == 10 && gameSave.gameProfile.current.section == 0)
                        .setShouldDisposeOldScreen(true);
            getInstance().setScreen(t, true);
        }
    }

    /**
     * The profile is set up, tracked and saved before any screen change. The delayed loader builds
     * GameplayScreen only when asked, after that setup. For example, level 3 section 0 in story
     * mode goes through a briefing, while level 10 section 0 goes straight to a transition flagged
     * true.
     */
    public static void startStage(GameProfile gameProfile, int level, int section)
    {
        gameSave.gameProfile = gameProfile;
        gameProfile.initForStage(level, section);

        StatsManager.global().trackStageStart(gameSave.gameProfile);
        saveProfileAndSettings();

        ScreenLoadingPromise.DelayedFakeLoader promise = new ScreenLoadingPromise.DelayedFakeLoader(0f)
        {
            @Override
            public AbstractScreen createScreen()
            {
                return new GameplayScreen();
            }
        };

        if(section == 0 && level != 0 && level != 10 && STORY_MODE)
        {
            // The transition starts with no previous screen and is then pointed at the briefing,
            // because each needs the other. The briefing is queued without sparing, so render
            // disposes the current screen.
            TransitionScreen t = new TransitionScreen(null, promise).setShouldDisposeOldScreen(true);
            BriefingScreen briefingScreen = new BriefingScreen(BriefingScreen.createBriefing(level), t, true);
            t.setPreviousScreen(briefingScreen);
            getInstance().setScreen(briefingScreen, false);
        }
        else
        {
            TransitionScreen t = new TransitionScreen(getCurrentScreen(), promise, level == 10 && section == 0)
                    .setShouldDisposeOldScreen(true);

            getInstance().setScreen(t, true);
        }
    }

    public static void endStage(GameProfile gameProfile)
    {
        // createScreen runs later, so it reads the profile's level at that time. Level 10 unloads
        // the save and returns to the title; any other level goes to CrazyRotatyScreen.
        ScreenLoadingPromise.DelayedFakeLoader promise = new ScreenLoadingPromise.DelayedFakeLoader(60f)
        {
            @Override
            public AbstractScreen createScreen() {
                if(gameProfile.current.level == 10)
                {
                    GBJamGame.unloadSaveState();
                    return new TitleScreen();
                }
                return new CrazyRotatyScreen(gameProfile);
            }
        };

        // Without a debriefing, there is one transition from the current screen. Otherwise it goes
        // current screen → transition → debriefing → transition → loader, with the second
        // transition linked back to the briefing.
        if(gameProfile.current.level == 0 || gameProfile.current.level == 10 || !STORY_MODE)
        {
            AbstractScreen current = getCurrentScreen();
            getInstance().setScreen(new TransitionScreen(current, promise).setShouldDisposeOldScreen(true), true);
        }
        else
        {
            TransitionScreen t = new TransitionScreen(null, promise).setShouldDisposeOldScreen(true);
            BriefingScreen briefingScreen = new BriefingScreen(BriefingScreen.createDeBriefing(gameProfile.current.level), t, false);
            t.setPreviousScreen(briefingScreen);

            ScreenLoadingPromise.FakeLoader promise2 = new ScreenLoadingPromise.FakeLoader(60f, briefingScreen);

            TransitionScreen t2 = new TransitionScreen(getCurrentScreen(), promise2).setShouldDisposeOldScreen(true);
            getInstance().setScreen(t2, true);
        }

    }

    public static boolean isHard()
    {
        return gameSave.gameProfile.difficulty == Difficulty.Hard;
    }

    public static boolean isInsane()
    {
        return gameSave.gameProfile.difficulty == Difficulty.Insane;
    }

    /**
     * Shows the "connected" animation only when the flag is true; otherwise the sheet's default
     * animation stays. The icon is anchored by its bottom-right corner at (236, 2).
     */
    public static AnimationImage createGamepadIcon(boolean canConnectGamepad)
    {
        AnimationImage ai = AnimationImage.create("gamepad_indicator");
        if(canConnectGamepad)
        {
            ai.getAnimationSheet().setCurrentAnimation("connected");
        }
        ai.setPosition(236f, 2f, Align.bottomRight);
        ai.setSize(18, 18);
        return ai;
    }

    public static Image createFeedbackIcon()
    {
        Image feedbackIcon = UI.getIcon(49);

        feedbackIcon.setPosition(236f, 2f, Align.bottomRight);

        return feedbackIcon;
    }

    /**
     * Headless desktop counts as desktop, so it also gets the file-based save manager and external
     * audio loading.
     */
    public static boolean isDesktop()
    {
        return Gdx.app.getType() == Application.ApplicationType.Desktop || Gdx.app.getType() == Application.ApplicationType.HeadlessDesktop;
    }

    public static boolean isMobile()
    {
        return isAndroid() || isIos() || pretendMobile;
    }

    public static boolean isAndroid()
    {
        return Gdx.app.getType() == Application.ApplicationType.Android;
    }

    public static boolean isIos()
    {
        return Gdx.app.getType() == Application.ApplicationType.iOS;
    }

    /**
     * Only MUSIC and SFX are handled; any other volume type does nothing.
     */
    public static void setAudioMute(boolean mute, VolumeType volumeType)
    {
        if(volumeType == VolumeType.MUSIC)
        {
            setMusicMute(mute);
        }
        else if(volumeType == VolumeType.SFX)
        {
            setSoundMute(mute);
        }
    }

    /**
     * Flips the saved flag, not the manager's current state, and applies the result to the
     * manager.
     */
    public static void toggleAudioMute(VolumeType volumeType)
    {
        if(volumeType == VolumeType.MUSIC)
        {
            setMusicMute(!gameSave.gameSettings.muteMusic);
        }
        else if(volumeType == VolumeType.SFX)
        {
            setSoundMute(!gameSave.gameSettings.muteSound);
        }
    }

    /**
     * Updates the in-memory setting and the manager but does not write to disk; a later save
     * persists it.
     */
    private static void setMusicMute(boolean mute)
    {
        gameSave.gameSettings.muteMusic = mute;
        MusicManager.getInstance().setEnabled(!mute);
    }

    private static void setSoundMute(boolean mute)
    {
        gameSave.gameSettings.muteSound = mute;
        SoundManager.getInstance().setEnabled(!mute);
    }

    public static void setAudioVolume(float volume, VolumeType volumeType)
    {
        if(volumeType == VolumeType.MUSIC)
        {
            setMusicVolume(volume);
        }
        else if(volumeType == VolumeType.SFX)
        {
            setSoundVolume(volume);
        }
    }

    /**
     * Clamps to 0–1 before storing, so 1.4 is stored as 1.0 and -0.2 as 0. The master volumes are
     * then recomputed.
     */
    private static void setMusicVolume(float volume)
    {
        gameSave.gameSettings.musicVolume = MathUtils.clamp(volume, 0f, 1f);
        getInstance().updateAudioVol();
    }

    private static void setSoundVolume(float volume)
    {
        gameSave.gameSettings.soundVolume = MathUtils.clamp(volume, 0f, 1f);
        getInstance().updateAudioVol();
    }

    /**
     * Returns the saved slider value, and 0 for any type other than MUSIC or SFX.
     */
    public static float getAudioVolume(VolumeType volumeType)
    {
        if(volumeType == VolumeType.MUSIC)
        {
            return gameSave.gameSettings.musicVolume;
        }

        if(volumeType == VolumeType.SFX)
        {
            return gameSave.gameSettings.soundVolume;
        }

        return 0;
    }

    /**
     * Reads the manager's live enabled state rather than the saved mute flag, and returns false
     * for any other type.
     */
    public static boolean isAudioEnabled(VolumeType volumeType)
    {
        if(volumeType == VolumeType.MUSIC)
        {
            return MusicManager.getInstance().isEnabled();
        }

        if(volumeType == VolumeType.SFX)
        {
            return SoundManager.getInstance().isEnabled();
        }

        return false;
    }

    public static boolean isGamepadConnected()
    {
        return !Controllers.getControllers().isEmpty();
    }

    /**
     * This is the saved preference, which can differ from isGamepadConnected; reloadInputScheme
     * clears it whenever no controller is connected.
     */
    public static boolean isGamepadCurrentlyInUse()
    {
        return gameSave.gameSettings.gamepadActive;
    }

    /**
     * True only when the profile aims or dashes with the mouse, and either mouse-and-gamepad play
     * is allowed or no gamepad is in use, and the game is not running as mobile. For example,
     * mouse aiming with a gamepad in use and mouse-and-gamepad off gives false.
     */
    public static boolean isMousePointerNeeded()
    {
        return    ((gameSave.gameSettings.getCurrentMappingProfile().mouseControlled || gameSave.gameSettings.getCurrentMappingProfile().dashToMouse)
                && (gameSave.gameSettings.getCurrentMappingProfile().mouseAndGamepad || !isGamepadCurrentlyInUse())
                && !isMobile())
        ;
    }

    public static void reloadInputScheme()
    {
        reloadInputScheme(null);
    }
    /**
     * With controllers connected and none given, the first one is used. With none connected,
     * gamepadActive is cleared and any given controller is kept. Touch controls are created once
     * on mobile and added as an extra source. Because canUseDefaultBindings stays true, default
     * bindings apply exactly when no touch controls exist.
     */
    public static void reloadInputScheme(Controller preferredController)
    {
        Array<Controller> controllers = Controllers.getControllers();
        boolean isController = controllers.size > 0;
        boolean canUseDefaultBindings = true;
        MappingProfile currentMappingProfile = gameSave.gameSettings.getCurrentMappingProfile();

        if(isController)
        {
            if(preferredController == null)
            {
                preferredController = controllers.first();
            }
        }
        else
        {
            gameSave.gameSettings.gamepadActive = false;
        }

        Array<PlayerInputController> extraControllers = new Array<>();
        if(GBJamGame.isMobile() && GBJamGame.touchControls == null)
        {
            touchControls = new TouchControls();
            touchControls.createVirtualInputController();
        }
        if(GBJamGame.touchControls != null)
        {
            extraControllers.add(GBJamGame.touchControls.virtualTouchInputController);
        }

        getInstance().dynamicMouseCursor.setShouldBeActiveIfAvailable(isMousePointerNeeded());

        PlayerInputController combinedInputMap = currentMappingProfile.generateCombinedInputMap(preferredController, GBJamGame.touchControls == null && canUseDefaultBindings, extraControllers);
        combinedInputMap.setAssignedController(preferredController);
        assignPlayerControls(combinedInputMap);
    }

    /**
     * After a crash the resize still reaches the screen, but display preferences are no longer
     * saved.
     */
    @Override
    public void resize(int width, int height)
    {
        try
        {
            super.resize(width, height);

            if(!ohno)
            {
                DisplayManager.rememberPreferences();
            }
        }
        catch(Throwable e)
        {
            criticalExceptionHandler(e);
        }
    }

    /**
     * Callers assume the active screen is an AbstractScreen; the cast throws for any other Screen.
     * It returns null until the first queued screen has been swapped in.
     */
    public static AbstractScreen getCurrentScreen()
    {
        return (AbstractScreen)GBJamGame.getInstance().getScreen();
    }

    /**
     * Must be called before create so that earlyInit, lateInit and the per-frame hooks reach the
     * replacement and not the stub.
     */
    public void setGbJamConfig(GBJamConfig gbJamConfig)
    {
        this.gbJamConfig = gbJamConfig;
    }

    public boolean isSteamAvailable()
    {
        return steamStuff.isSteamAvailable();
    }
    public String getSteamIdOrNull()
    {
        return steamStuff.getSteam3Id();
    }

    /**
     * Reads through instance, so it fails before create has set instance.
     */
    public static GamepadLayoutMapping getCurrentGamepadLayoutMapping()
    {
        return instance.currentGamepadLayoutMapping;
    }

    /**
     * Each of these opens a fixed web page in the system browser through Gdx.net.
     */
    public static void openNewsletterSignup()
    {
        Gdx.net.openURI("https://newsletter.example/subscribe?u=NEWSLETTER_USER_ID&id=NEWSLETTER_LIST_ID");
    }

    public static void openDemoFeedbackForm()
    {
        Gdx.net.openURI("https://docs.google.com/forms/d/e/FEEDBACK_FORM_ID/viewform");
    }

    public static void openPrivacyPolicy()
    {
        Gdx.net.openURI("https://publisher.example/privacy-policy-and-terms-of-use/");
    }

    public static void openSteamStorePage()
    {
        getInstance().steamStuff.openStorePage();
    }
    /**
     * Android gets one store link and every other platform, desktop included, gets the other.
     */
    public static void openMobileStorePageForRating()
    {
        if(GBJamGame.isAndroid())
        {
            Gdx.net.openURI("https://play.google.com/store/apps/details?id=APP_PACKAGE_ID");
        }
        else
        {
            Gdx.net.openURI("https://apps.apple.com/app/roto-force/idAPP_STORE_ID?action=write-review");
        }
    }
    public static void openStorePage()
    {
        if(GBJamGame.isAndroid())
        {
            Gdx.net.openURI("https://play.google.com/store/apps/details?id=APP_PACKAGE_ID");
        }
        else
        {
            Gdx.net.openURI("https://game.example");
        }
    }

    /**
     * Unlock and reveal state come from the global settings, while the active selection is stored
     * per profile.
     */
    public static boolean isModifierUnlocked(int value)
    {
        return gameSave.gameSettings.modifiersSettings.isUnlocked(value);
    }

    public static boolean isModifierRevealed(int value)
    {
        return gameSave.gameSettings.modifiersSettings.isRevealed(value);
    }

    public static boolean checkModifier(int modifierId)
    {
        return gameSave.gameProfile.modifiers.checkModifier(modifierId);
    }

    public static boolean toggleModifier(int modifierId)
    {
        return gameSave.gameProfile.modifiers.toggleModifier(gameSave.gameSettings.modifiersSettings, modifierId);
    }

    /**
     * Only the first unlock of an id queues a "mods.<key>" notification, so repeated calls do not
     * add duplicates. Nothing is saved here.
     */
    public static void unlockModifier(int modifierId)
    {
        if(!gameSave.gameSettings.modifiersSettings.isUnlocked(modifierId))
        {
            gameSave.gameSettings.modifiersSettings.unlockModifier(modifierId);

            gameSave.gameSettings.unlockNotifsToShow.add("mods." + ModifiersSettings.getKeyForModId(modifierId));
        }
    }

    /**
     * The achievement is always recorded in settings; the platform unlock happens only for
     * profiles that allow it. A delayed unlock queues "ach.<name>", and
     * showUnlockNotifScreenIfNecessary later parses it and calls back here with delayed set to
     * false.
     */
    public static void unlockAchievement(Achievement ach, boolean delayed)
    {
        gameSave.gameSettings.rememberAchievement(ach);

        if(gameSave.gameProfile.steamAchievementsAchievable)
        {
            if(delayed)
            {
                gameSave.gameSettings.unlockNotifsToShow.add("ach." + ach.toString());
            }
            else
            {
                getInstance().steamStuff.unlockAchievement(ach);
                getInstance().steamStuff.flushAchievementsAndStats();
            }
        }
    }

    public static boolean difficultyAtLeast(Difficulty difficulty)
    {
        return gameSave.gameProfile.difficulty.isHigherOrEquals(difficulty);
    }

    public static boolean difficultyAtMost(Difficulty difficulty)
    {
        return gameSave.gameProfile.difficulty.isLowerOrEquals(difficulty);
    }

    /**
     * Insane picks insane, Hard picks hard, and any other difficulty picks normal. For example,
     * byDifficulty(1f, 1.5f, 2f) on Hard returns 1.5.
     */
    public static float byDifficulty(float normal, float hard, float insane)
    {
        return gameSave.gameProfile.difficulty == Difficulty.Insane ? insane :
                gameSave.gameProfile.difficulty == Difficulty.Hard ? hard : normal;
    }

    public static int byDifficulty(int normal, int hard, int insane)
    {
        return gameSave.gameProfile.difficulty == Difficulty.Insane ? insane :
                gameSave.gameProfile.difficulty == Difficulty.Hard ? hard : normal;
    }

    /**
     * Code 3 matches no branch in showErrorMessage, so it ends in the generic error popup with the
     * connection message.
     */
    public void requestBuyGame()
    {
        showErrorMessage(3, "mobile.purchase.connection.error");
    }

    public void restorePurchases()
    {
        // No store can be reached: the restore fails, as buying does (code 4: the restore-failed popup).
        showErrorMessage(4, "mobile.purchase.connection.error");
    }

    /**
     * Codes not listed, such as 3, go to the generic popup with the message. The restore-failed,
     * nothing-to-restore and canceled popups do not use the message.
     */
    public void showErrorMessage(int errorCode, String errorMessage)
    {
        // purchase error codes: 4 restore failed, 8 nothing to restore, 7 already owned, 6 canceled, 5 failed
        if(errorCode == 4)
        {
            getCurrentScreen().showPurchaseRestoreFailedPopup();
        }
        else if(errorCode == 8)
        {
            getCurrentScreen().showNothingToRestorePopup();
        }
        else if(errorCode == 7)
        {
            getCurrentScreen().showAlreadyUnlockedPopup(errorMessage);
        }
        else if(errorCode == 6)
        {
            getCurrentScreen().showPurchaseCanceledPopup();
        }
        else if(errorCode == 5)
        {
            getCurrentScreen().showPurchaseFailedPopup(errorMessage);
        }
        else
        {
            getCurrentScreen().showGenericErrorPopup(errorMessage);
        }
    }

    /**
     * Shows the prompt only when the running VERSION differs from the one last prompted. Updating
     * that stored version is not done here.
     */
    public static void showReviewPrompt(UICallback onYes, UICallback onNo, GBCheckBox.Predicate predicate)
    {
        if(!VERSION.equals(gameSave.gameSettings.lastVersionPromptedForReview))
        {
            getInstance().gbJamConfig.showReviewPrompt(onYes, onNo, predicate);
        }
    }

    private void initPurchaseManager()
    {
    }
}

/*
 * Runs one stage of play and its screen-space HUD. The constructor must call initGame first,
 * because it creates the GBManager, the player and the HUD that initUI and initPause then wire up.
 * Each frame, actStuff turns the frame delta into scaled gameplay time and advances the world,
 * scenarios and tweens unless the game is paused or on a skip frame. It also copies the player's
 * health and tokens into the current checkpoint. drawStuff renders the world first, then the UI.
 * The manager reports game events to processMessage, which drives the health bars, boss and mini
 * boss bars, weapon indicators, dialogue and stage summaries. Restart, quit and level changes
 * rebuild the screen from the saved profile.
 */
package com.aa.gbjam5.ui;

import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.Timeline;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenCallback;
import aurelienribon.tweenengine.TweenEquations;
import aurelienribon.tweenengine.TweenManager;

import com.aa.gbjam5.GBJamGame;
import com.aa.gbjam5.console.IMGUI;
import com.aa.gbjam5.dal.KonamiCode;
import com.aa.gbjam5.dal.L;
import com.aa.gbjam5.dal.SoundLibrary;
import com.aa.gbjam5.dal.data.CheckpointData;
import com.aa.gbjam5.dal.data.Crazy;
import com.aa.gbjam5.dal.data.Difficulty;
import com.aa.gbjam5.dal.data.GBAction;
import com.aa.gbjam5.dal.data.GameProfile;
import com.aa.gbjam5.dal.data.WeaponType;
import com.aa.gbjam5.dal.data.ach.Achievement;
import com.aa.gbjam5.dal.data.input.InPut;
import com.aa.gbjam5.dal.data.input.MenuAction;
import com.aa.gbjam5.dal.data.stats.Stat;
import com.aa.gbjam5.dal.data.stats.StatsManager;
import com.aa.gbjam5.dal.palette.PaletteShader;
import com.aa.gbjam5.logic.GBManager;
import com.aa.gbjam5.logic.Particles;
import com.aa.gbjam5.logic.RotateCamera;
import com.aa.gbjam5.logic.VlambeerShake;
import com.aa.gbjam5.logic.levels.LevelData;
import com.aa.gbjam5.logic.levels.WorldData;
import com.aa.gbjam5.logic.message.Event;
import com.aa.gbjam5.logic.message.MessageListener;
import com.aa.gbjam5.logic.object.BaseThingy;
import com.aa.gbjam5.logic.object.DamageContainer;
import com.aa.gbjam5.logic.object.Player;
import com.aa.gbjam5.logic.object.boss.Boss;
import com.aa.gbjam5.logic.object.boss.MiniBossTracker;
import com.aa.gbjam5.logic.object.environment.OfficeChair;
import com.aa.gbjam5.logic.object.environment.ParallaxScrollingVisual;
import com.aa.gbjam5.logic.object.hud.AmmoBar;
import com.aa.gbjam5.logic.object.hud.HPVisualizer;
import com.aa.gbjam5.logic.object.hud.HeartsVisualizer;
import com.aa.gbjam5.logic.object.hud.PlayerHealthBar;
import com.aa.gbjam5.logic.object.miniboss.Simon;
import com.aa.gbjam5.logic.object.pickup.HealthPickup;
import com.aa.gbjam5.logic.object.weapon.WeaponPickup;
import com.aa.gbjam5.logic.scenario.CreditsScenario;
import com.aa.gbjam5.logic.scenario.Scenario;
import com.aa.gbjam5.logic.scenario.levels.LevelLibrarian;
import com.aa.gbjam5.logic.scenario.stage.StageStructure;
import com.aa.gbjam5.logic.scenario.textbox.DialogueData;
import com.aa.gbjam5.logic.scenario.textbox.MessageData;
import com.aa.gbjam5.logic.util.DelegateListener;
import com.aa.gbjam5.ui.editor.ImGuiEditor;
import com.aa.gbjam5.ui.editor.PaletteEditor;
import com.aa.gbjam5.ui.editor.SoundEditor;
import com.aa.gbjam5.ui.editor.WaveEditor;
import com.aa.gbjam5.ui.editor.WeaponEditor;
import com.aa.gbjam5.ui.element.BossIntroTable;
import com.aa.gbjam5.ui.element.PauseTable;
import com.aa.gbjam5.ui.element.ProgressIndicator;
import com.aa.gbjam5.ui.element.SlideElementListener;
import com.aa.gbjam5.ui.element.SlidingTable;
import com.aa.gbjam5.ui.element.StageClearTable;
import com.aa.gbjam5.ui.element.WeaponIndicator;
import com.aa.gbjam5.ui.element.WeaponUnlockScreen;
import com.aa.gbjam5.ui.generic.DialogueBox;
import com.aa.gbjam5.ui.generic.TypewriterLabel;
import com.aa.gbjam5.ui.generic.UICallback;
import com.aa.gbjam5.ui.generic.localisation.GBLabel;
import com.aa.gbjam5.ui.generic.localisation.GBTable;
import com.aa.gbjam5.ui.generic.localisation.GBTextButton;
import com.aa.gbjam5.ui.generic.navigation.NavigationNode;
import com.aa.gbjam5.ui.generic.navigation.NavigationScreen;
import com.aa.tonigdx.dal.audio.MusicManager;
import com.aa.tonigdx.dal.audio.SoundManager;
import com.aa.tonigdx.dal.input.ControlSettings;
import com.aa.tonigdx.dal.input.mappings.PlayerInputController;
import com.aa.tonigdx.logic.Entity;
import com.aa.tonigdx.logic.Timer;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Array;

import imgui.ImGui;

import java.util.Iterator;

/**
 * A screen that owns the gameplay manager for one run. It registers itself with that manager as a
 * message listener, so the manager's events reach processMessage below.
 */
public class GameplayScreen extends AbstractScreen implements MessageListener {
    /**
     * Shared across all instances because it is static. initUI sets it to false, DEMO_COMPLETE
     * sets it to true in demo mode, and the panel's "again" button clears it.
     */
    public static boolean signup;
    private AmmoBar ammoVisualizer;
    private Label autoRestartLabel;
    private BossIntroTable bossIntroTable;
    /**
     * Crazy setting as it was when the options screen opened. updateCrazyCamera compares it by
     * reference when this screen is shown again.
     */
    private Crazy crazyBefore;
    /**
     * Set by INIT_BOSS_SEQUENCE, TRUE_INIT_BOSS_SEQUENCE and BOSS_NEXT_PHASE. fillBossHPBar reads
     * it without a null check, so one of those events must arrive before that method is called.
     */
    private Boss currentlyTrackedBoss;
    private DialogueBox dialogueBox;
    private Table emailTable;
    /**
     * Pending timeline that hides the boss bar after a phase sequence of an untracked boss ends.
     * BOSS_NEXT_PHASE kills it so that a bar newly set up for a boss is not hidden a moment later.
     */
    private Timeline fakeOutTween;
    private PlayerHealthBar fancyPlayerHealthbar;
    /**
     * Limits the demo feedback reminder to one showing per screen instance.
     */
    private boolean feedbackNotifShown;
    /**
     * Advanced only on frames that are neither paused nor skipped. Tweens started on it therefore
     * freeze during hit-stop skip frames as well as during pause.
     */
    private TweenManager gameplayTweenManager;
    private GBManager gbManager;
    private HeartsVisualizer heartsVisualizer;
    private HPVisualizer hpVisualizerRight;
    private Array<ImGuiEditor> imGuiEditorArray;
    private GBTable instructionContainerTable;
    private LevelLibrarian levelLibrarian;
    private TypewriterLabel messageToDisplay;
    /**
     * Combines the health of the mini bosses that are alive together into one bar target.
     * MINI_BOSS_SPAWN and MINI_BOSS_DEFEAT fill it and clear it.
     */
    private MiniBossTracker miniBossTracker;
    /**
     * Set by every SHOW_WEAPON event. The last step of the WEAPON_CHOICE_ENDED timeline checks it,
     * so a newer pickup's labels are not cleared by an older pickup's animation.
     */
    private WeaponPickup mostRecentWeaponPickup;
    private PauseTable pauseTable;
    private ProgressIndicator progressIndicator;
    private SlidingTable restartTable;
    private Label slowmoLabel;
    /**
     * Advanced whenever the game is not paused, including on skip frames. This keeps the weapon
     * indicator slides moving while gameplay time stands still.
     */
    private TweenManager specialEffectTweenManager;
    private StageClearTable stageClearTable;
    private HeartsVisualizer tokenVisualizer;
    private GBLabel weaponFlavor;
    private WeaponIndicator weaponIndicator;
    private WeaponIndicator weaponIndicatorDualWield;
    private GBLabel weaponInfoLabel;
    private GBLabel weaponLabel;
    /**
     * STAGE_STRUCTURE and CHECKPOINT_REACHED reset it. The progress indicator stays visible until
     * it runs out after 240 units of scaled delta, and after that it shows only while paused.
     */
    private final Timer showProgressIndicator = new Timer(240.0f, false);
    private final KonamiCode konamiCode = new KonamiCode();
    /**
     * Resting position of the main weapon indicator. Slide-in and slide-out tweens use the same x
     * with y negated, so they travel from y -22 to 22 and back.
     */
    private final Vector2 weaponIndicatorTarget = new Vector2(22.0f, 22.0f);
    /**
     * Resting position of the dual-wield indicator, moved between y -42 and 42 in the same
     * mirrored way as the main indicator.
     */
    private final Vector2 weaponIndicatorTargetDual = new Vector2(12.0f, 42.0f);
    /**
     * Exhibition-mode countdown that runs only after death. It is reset while paused, and the
     * restart label shows its remaining time divided by 60.
     */
    private final Timer autoRestartTimer = new Timer(1200.0f, false);
    /**
     * Death time that must pass in demo mode before the feedback reminder appears.
     */
    private final Timer feedbackTimer = new Timer(180.0f, false);
    /**
     * Debug-only flag flipped by a key in actStuff. While it is set, drawStuff hides the pause
     * menu, the menu pointer and the progress indicator every frame.
     */
    private boolean hidePauseMenu = false;
    /**
     * initGame registers this on the game's inputMapUpdated event and dispose unregisters it. When
     * the input mapping changes it hands the new controller to the player, and does nothing if no
     * player exists.
     */
    public DelegateListener<PlayerInputController> onInputChangeEvent = new DelegateListener<PlayerInputController>() {
        @Override
        public void onEvent(Object sender, PlayerInputController args) {
            Player player = GameplayScreen.this.gbManager.findPlayer();
            if (player != null) {
                player.changeInput(args);
            }
        }
    };
    /**
     * Registered on the manager's worldDataWasLoaded event. It replaces the initial clear colour
     * set in initGame with the colour of the loaded world.
     */
    private final DelegateListener<WorldData> worldDataChangedListener = new DelegateListener<WorldData>() {
        @Override
        public void onEvent(Object senderOfEvent, WorldData argument) {
            GameplayScreen.this.clearColor = argument.getClearColor();
        }
    };
    /**
     * Used only when the manager decides to draw debug shapes. dispose releases it.
     */
    private ShapeRenderer debugShapeRenderer;

    /**
     * The order matters. initGame creates gbManager, the tween managers and the HUD, initUI builds
     * the dialogue box and stage clear table on gbManager, and initPause registers on
     * gbManager.pauseEvent.
     */
    public GameplayScreen() {
        super(true);
        initGame();
        initUI();
        initPause();
        initDebugEditor();
        this.debugShapeRenderer = new ShapeRenderer();
    }

    /**
     * Builds an orthographic camera of the given size and wraps it in a RotateCamera with a shake
     * effect. Every call in this class passes 240 by 160, both at start-up and when the crazy
     * setting changes.
     */
    public static RotateCamera createDefaultCameraManager(int width, int height) {
        VlambeerShake cameraShake = new VlambeerShake(0.1f, 0.1f, 1.0f);
        OrthographicCamera cam = new OrthographicCamera(width, height);
        RotateCamera cameraManager = new RotateCamera(cam, cameraShake, 1.0f);
        cameraManager.setKeepAtPixels(false);
        return cameraManager;
    }

    /**
     * Restores the last checkpoint into the saved profile, then replaces this screen with a new
     * one whose initGame reads that profile. A restart while alive counts as RESTART and saves
     * profile and settings, while a restart after death counts as RESTART_AFTER_DEATH and saves
     * nothing here.
     */
    private void restartAtLastCheckpoint(boolean playerIsAlive) {
        GBJamGame.gameSave.gameProfile.restoreLastCheckpoint();
        GBJamGame.getInstance().setScreen(new GameplayScreen());
        if (!playerIsAlive) {
            StatsManager.global().trackEvent(Stat.RESTART_AFTER_DEATH);
        } else {
            StatsManager.global().trackEvent(Stat.RESTART);
            GBJamGame.saveProfileAndSettings();
        }
    }

    /**
     * The debug editor factory runs only in DEBUG builds. The four ImGui editors are created in
     * every build, and drawImGUI draws them.
     */
    private void initDebugEditor() {
        if (GBJamGame.DEBUG) {
            GBJamGame.debugEditorFactory.create(this.gbManager);
        }
        this.imGuiEditorArray = new Array<>();
        this.imGuiEditorArray.add(new WeaponEditor(this));
        this.imGuiEditorArray.add(new WaveEditor(this));
        this.imGuiEditorArray.add(new PaletteEditor(this));
        this.imGuiEditorArray.add(new SoundEditor(this));
    }

    /**
     * Builds the pause menu's callbacks and attaches them to the PauseTable, then hooks pause
     * changes to the manager.
     */
    private void initPause() {
        // Restarts at the last checkpoint when one can be restored, passing whether the player is
        // alive so that the right stat is counted. Otherwise it starts the current level again
        // from section 0.
        UICallback resetCallback = new UICallback() {
            @Override
            public void execute() {
                if (GBJamGame.gameSave.gameProfile.checkpointToRestoreAvailable()) {
                    GameplayScreen gameplayScreen = GameplayScreen.this;
                    gameplayScreen.restartAtLastCheckpoint(gameplayScreen.isPlayerAlive());
                    return;
                }
                GameProfile gameProfile = GBJamGame.gameSave.gameProfile;
                GBJamGame.startStage(gameProfile, gameProfile.current.level, 0);
            }
        };
        // Quits to the title screen. It counts the restart stat by whether the player is alive,
        // then stores the equipped weapon as the default and saves before switching screens.
        UICallback backCallback = new UICallback() {
            @Override
            public void execute() {
                if (!GameplayScreen.this.isPlayerAlive()) {
                    StatsManager.global().trackEvent(Stat.RESTART_AFTER_DEATH);
                } else {
                    StatsManager.global().trackEvent(Stat.RESTART);
                }
                GBJamGame.gameSave.gameProfile.updateDefaultEquippedWeapon();
                GBJamGame.saveProfileAndSettings();
                GBJamGame.getInstance().setScreen(new TitleScreen());
            }
        };
        // Returns to stage select. Leaving from the tutorial this way first unlocks MACHINE
        // permanently and equips it, and the default weapon is updated before saving.
        UICallback backToStageSelectCallback = new UICallback() {
            @Override
            public void execute() {
                GameProfile profile = GBJamGame.gameSave.gameProfile;
                if (profile.isTutorial()) {
                    WeaponType weaponType = WeaponType.MACHINE;
                    profile.permanentUnlockWeapon(weaponType);
                    GBJamGame.gameSave.gameProfile.current.weapon = weaponType;
                }
                GBJamGame.gameSave.gameProfile.updateDefaultEquippedWeapon();
                UI.backToStageSelect(GBJamGame.gameSave.gameProfile);
                GBJamGame.saveDuringStageSelection();
            }
        };
        // Records the crazy setting before opening options, so that show() can tell through
        // updateCrazyCamera whether the camera must be rebuilt on return.
        UICallback optionsCallback = new UICallback() {
            @Override
            public void execute() {
                GameplayScreen.this.crazyBefore = GBJamGame.gameSave.gameSettings.crazy();
                GBJamGame.getInstance().setScreen(new OptionsScreen(GameplayScreen.this), true);
            }
        };
        // Debug: steps the profile back one level and rebuilds the screen from it.
        UICallback prevLevelCallback = new UICallback() {
            @Override
            public void execute() {
                GBJamGame.gameSave.gameProfile.prevLvl();
                GBJamGame.getInstance().setScreen(new GameplayScreen());
            }
        };
        UICallback nextLevelCallback = new UICallback() {
            @Override
            public void execute() {
                // As on stage select, the free-to-try and demo builds start no level above 1.
                if ((GBJamGame.FREE_TO_TRY || GBJamGame.DEMO_MODE) && GBJamGame.gameSave.gameProfile.current.level >= 1) {
                    return;
                }
                GBJamGame.gameSave.gameProfile.nextLvl();
                GBJamGame.getInstance().setScreen(new GameplayScreen());
            }
        };
        // Debug: jump ahead to the next predefined section
        UICallback nextSectionCallback = new UICallback() {
            @Override
            public void execute() {
                // Moves to the next fixed section after the current one. For example, 0 goes to 1,
                // 2 to 3, 5 to 7, 7 to 8, 9 to 12, and 12 or anything higher to 15. The screen is
                // then rebuilt at that section.
                CheckpointData checkpoint = GBJamGame.gameSave.gameProfile.current;
                int index = checkpoint.section;
                if (index < 1) {
                    checkpoint.section = 1;
                } else if (index < 3) {
                    checkpoint.section = 3;
                } else if (index < 7) {
                    checkpoint.section = 7;
                } else if (index < 8) {
                    checkpoint.section = 8;
                } else if (index < 12) {
                    checkpoint.section = 12;
                } else {
                    checkpoint.section = 15;
                }
                GBJamGame.getInstance().setScreen(new GameplayScreen());
            }
        };
        this.pauseTable = new PauseTable();
        NavigationScreen<NavigationNode> pauseScreen = new GameplayNavigationScreen();
        // The START menu action toggles pause through the PauseTable's keyboard toggle, and this
        // navigation screen is the only one the navigator holds.
        pauseScreen.setGroupAction("", this.pauseTable.onTogglePauseWithKeyboard, MenuAction.START);
        this.menuNavigator.setSingleNavigationScreen(pauseScreen);
        PauseTable pauseTable = this.pauseTable;
        pauseTable.showProgressLossWarning = true;
        pauseTable.onRestart = resetCallback;
        pauseTable.onQuit = backCallback;
        pauseTable.onToLevelSelect = backToStageSelectCallback;
        pauseTable.onOptions = optionsCallback;
        pauseTable.onPrevLevelDbg = prevLevelCallback;
        pauseTable.onNextLevelDbg = nextLevelCallback;
        pauseTable.onBossSkipDbg = nextSectionCallback;
        // Each pause change is forwarded to gbManager.pauseEvent. The StageClearTable also listens
        // on that event, because initUI registered it earlier.
        pauseTable.pauseChanged.register((sender, paused) -> this.gbManager.pauseEvent.send(paused));
        this.pauseTable.initPause(this, this.menuNavigator, pauseScreen, this.stage);
        // On mobile, after a pause of 300 units the touch controls tease the pause button. The
        // timeline is handed to the manager as a gameplay tween.
        if (GBJamGame.isMobile()) {
            Timeline timeline = Timeline.createSequence().pushPause(300.0f).push(Tween.call(new UICallback() {
                @Override
                public void execute() {
                    GBJamGame.touchControls.teasePauseFirstTime();
                }
            }));
            this.gbManager.startGameplayTween(timeline);
        }
    }

    /**
     * The values are compared by reference. crazyBefore is captured when options open and after
     * each check; a change rebuilds the camera and reinitialises the manager, and a null value
     * rebuilds nothing.
     */
    private void updateCrazyCamera() {
        Crazy crazyNow = GBJamGame.gameSave.gameSettings.crazy();
        if (this.crazyBefore != null && this.crazyBefore != crazyNow) {
            RotateCamera rotateCamera = createDefaultCameraManager(240, 160);
            this.gbManager.setCameraManager(rotateCamera);
            this.gbManager.initSomeStuff();
        }
        this.crazyBefore = crazyNow;
    }

    /**
     * Creates the world for the current checkpoint: tween managers, camera, manager, player, HUD
     * and scenario. The player is spawned before initHUD, which reads the player's weapons.
     */
    private void initGame() {
        // Starting clear colour. worldDataChangedListener replaces it once world data loads.
        this.clearColor = 2;
        GBJamGame.BASE_MUSIC_VOL = 1.0f;
        GBJamGame.BASE_SOUND_VOL = 1.0f;
        this.gameplayTweenManager = new TweenManager();
        this.specialEffectTweenManager = new TweenManager();
        RotateCamera cameraManager = createDefaultCameraManager(240, 160);
        // Gameplay tweens and special-effect tweens go to the manager as separate managers, so
        // that actStuff can advance them under different pause and skip rules.
        this.gbManager = new GBManager(cameraManager, this.gameplayTweenManager, this.specialEffectTweenManager, false);
        this.gbManager.addListener(this);
        this.gbManager.worldDataWasLoaded.register(this.worldDataChangedListener);
        GBJamGame.getInstance().inputMapUpdated.register(this.onInputChangeEvent);
        Player player = new Player(this.gbManager);
        // Every screen starts the player at 5 of 5 health. actStuff then writes the live value
        // back into the checkpoint each frame.
        player.setMaxHealth(5.0f, false);
        player.setHealth(5.0f);
        CheckpointData c = GBJamGame.gameSave.gameProfile.current;
        // A weapon is initialised from the checkpoint only when the checkpoint names one.
        if (c.weapon != null) {
            player.initWeapon(this.gbManager, c);
        }
        this.gbManager.spawnEntity(player);
        initHUD(player);
        this.levelLibrarian = new LevelLibrarian(GBJamGame.gameSave.gameProfile);
        Scenario scn = this.levelLibrarian.getCurrentScenario();
        scn.init(this.gbManager);
        // Places the player at x 50, far above the level, then attaches it to whichever surface
        // closestSurface finds from there. This runs after the scenario's init has built the
        // level.
        player.setCenter(50.0f, 50000.0f);
        player.setAttachedSurface(player.closestSurface(this.gbManager));
        // Runs last, after the player, HUD listeners and scenario are all in place.
        this.gbManager.initSomeStuff();
    }

    /**
     * Builds the player and boss HUD elements. The hearts and token visualizers are not stage
     * actors: actStuff acts them and drawStuff renders them with the world batch.
     */
    public void initHUD(Player player) {
        this.fancyPlayerHealthbar = new PlayerHealthBar(GBJamGame.skin);
        this.fancyPlayerHealthbar.setFillParent(true);
        this.fancyPlayerHealthbar.setTracked(player);
        this.stage.addActor(this.fancyPlayerHealthbar);
        this.hpVisualizerRight = HPVisualizer.createBossHPVisualizer(this);
        this.stage.addActor(this.hpVisualizerRight);
        this.heartsVisualizer = new HeartsVisualizer(player, 0);
        this.tokenVisualizer = new HeartsVisualizer(player, 1);
        this.ammoVisualizer = new AmmoBar();
        this.stage.addActor(this.ammoVisualizer);
        // Modifier 4 controls the ammo bar's visibility. actStuff checks it again every frame, so
        // a change made in options takes effect without rebuilding.
        this.ammoVisualizer.setVisible(GBJamGame.checkModifier(4));
        this.ammoVisualizer.setWeaponType(player.getWeapon());
        // The ammo bar listens to manager events directly, alongside this screen.
        this.gbManager.addListener(this.ammoVisualizer);
        this.weaponIndicator = new WeaponIndicator(player.getWeapon().type);
        this.weaponIndicator.setPosition(7.0f, 7.0f, 12);
        // Both weapon indicators stay hidden until WEAPON_CHOICE_STARTED slides them in.
        this.weaponIndicator.setVisible(false);
        this.stage.addActor(this.weaponIndicator);
        this.weaponIndicatorDualWield = new WeaponIndicator(player.getOffHandWeapon().type);
        this.weaponIndicatorDualWield.setPosition(7.0f, 7.0f, 12);
        this.weaponIndicatorDualWield.setVisible(false);
        this.stage.addActor(this.weaponIndicatorDualWield);
        // Uses the stage tween manager from the base screen rather than either gameplay manager.
        this.progressIndicator = new ProgressIndicator(this.stageTweenManager);
        this.progressIndicator.setVisible(false);
        this.stage.addActor(this.progressIndicator);
        // Empty unless modifier 9 is active, in which case actStuff writes the player's
        // slow-motion meter into it.
        this.slowmoLabel = new Label("", GBJamGame.skin);
        this.slowmoLabel.setPosition(10.0f, 10.0f, 8);
        this.stage.addActor(this.slowmoLabel);
        this.miniBossTracker = new MiniBossTracker();
    }

    /**
     * Builds the overlay UI: weapon prompt, restart panel, stage clear and boss intro tables,
     * message and weapon labels, demo end panel and dialogue box.
     */
    public void initUI() {
        // Shown during a weapon choice, except on level 0.
        this.weaponInfoLabel = new GBLabel("checkpoint.weapon.select", GBJamGame.skin).register(this);
        this.weaponInfoLabel.setPositionManaged(120.0f, 128.0f, 1);
        this.weaponInfoLabel.setVisible(false);
        this.stage.addActor(this.weaponInfoLabel);
        GBTable gbTable = new GBTable(this);
        this.restartTable = new SlidingTable(GBJamGame.skin);
        this.restartTable.setVisible(false);
        this.restartTable.setBackground("panel");
        // Mobile devices get a swipe panel for restarting; desktop shows a text prompt, and
        // actStuff handles button presses for restart there.
        if (GBJamGame.isMobile()) {
            GBTable restartTableElement = new GBTable(this);
            restartTableElement.addL("gameover.mobile.restart", "default-font", GBJamGame.ORIGINAL_SCHEMA.col3).pad(3.0f).row();
            this.restartTable.add(restartTableElement).row();
            GBTable gbMenuTable = new GBTable(this);
            gbMenuTable.addL("gameover.mobile.menu", "default-font", GBJamGame.ORIGINAL_SCHEMA.col2).pad(3.0f);
            this.restartTable.add(gbMenuTable).row();
            this.restartTable.finishedSlide.register(new DelegateListener<String>() {
                @Override
                public void onEvent(Object senderOfEvent, String swipeDirection) {
                    // A swipe up restarts at the last checkpoint and counts it as a death restart.
                    // A swipe down clears the touch input vectors before pausing, so that no held
                    // stick input carries into the menu.
                    if (swipeDirection.equals("SWIPE_UP")) {
                        GameplayScreen.this.restartAtLastCheckpoint(false);
                    } else if (swipeDirection.equals("SWIPE_DOWN")) {
                        GBJamGame.touchControls.resetInputVectors();
                        GameplayScreen.this.pauseTable.setPaused(true);
                    }
                }
            });
            SlideElementListener slideElementListener = new SlideElementListener() {
                @Override
                public void startDrag(float x, float y) {
                    // Dragging is accepted only after the player has died, the restart delay is
                    // over, and the game is not paused.
                    if (GameplayScreen.this.gbManager.playerDeadAndRestartDelayOver() && !GameplayScreen.this.pauseTable.isPaused()) {
                        GameplayScreen.this.restartTable.grabIt();
                    }
                }

                @Override
                public void updateDrag(float x, float y) {
                    if (GameplayScreen.this.gbManager.playerDeadAndRestartDelayOver() && !GameplayScreen.this.pauseTable.isPaused()) {
                        // Converts the drag from screen pixels to the 160-unit UI height. For
                        // example, a 540-pixel drag on a 1080-pixel-tall screen moves the panel by
                        // 80 units.
                        float ydelta = (y / Gdx.graphics.getHeight()) * 160.0f;
                        Vector2 delta = new Vector2(0.0f, ydelta);
                        GameplayScreen.this.restartTable.updateGrabDelta(delta);
                    }
                }

                @Override
                public void swipeExecuted(int dir) {
                    // Every executed swipe releases the grab, whichever direction it took.
                    GameplayScreen.this.restartTable.releaseGrab();
                }
            };
            GBJamGame.touchControls.addListener(this, slideElementListener);
        } else {
            GBTable restartTableElement2 = new GBTable(this);
            restartTableElement2.addL("gameover.desktop.restart.w1", "default-font", GBJamGame.ORIGINAL_SCHEMA.col2).pad(2.0f);
            restartTableElement2.addL("gameover.desktop.restart.w2", "default-font", GBJamGame.ORIGINAL_SCHEMA.col4).pad(2.0f).row();
            this.restartTable.add(restartTableElement2).row();
            GBTable restartTableElement2b = new GBTable(this);
            restartTableElement2b.addL("gameover.desktop.restart.w3", "default-font", GBJamGame.ORIGINAL_SCHEMA.col3).pad(2.0f);
            restartTableElement2b.addL("gameover.desktop.restart.w4", "default-font", GBJamGame.ORIGINAL_SCHEMA.col2).pad(2.0f).row();
            this.restartTable.add(restartTableElement2b).row();
        }
        // In exhibition mode the panel also shows the auto-restart countdown that actStuff
        // updates.
        if (GBJamGame.EXHIBITION_MODE) {
            this.autoRestartLabel = new Label("", GBJamGame.skin);
            this.restartTable.add(this.autoRestartLabel).pad(5.0f);
        }
        gbTable.add(this.restartTable).row();
        this.stage.addActor(gbTable);
        // Packing lays out the table before the anchor is recorded. The anchor is the restart
        // table's position inside its parent, so moving the parent afterwards leaves it valid.
        gbTable.pack();
        this.restartTable.setAnchorCurrentPosition();
        Vector2 center = GBJamGame.centerOfGameAreaOnScreen();
        gbTable.setPosition(center.x, center.y, 1);
        this.stageClearTable = new StageClearTable(this);
        this.gbManager.pauseEvent.register(this.stageClearTable);
        this.stage.addActor(this.stageClearTable);
        this.stageClearTable.positionInCenter();
        this.stageClearTable.setVisible(false);
        // The boss intro table receives a flag that is true only on level 10.
        this.bossIntroTable = new BossIntroTable(this, GBJamGame.gameSave.gameProfile.current.level == 10);
        this.stage.addActor(this.bossIntroTable);
        // Full 240 by 160 container centred on the game area. Other code reaches it through
        // getInstructionContainerTable.
        this.instructionContainerTable = new GBTable(this);
        this.instructionContainerTable.setSize(240.0f, 160.0f);
        this.instructionContainerTable.setPosition(center.x, center.y, 1);
        this.stage.addActor(this.instructionContainerTable);
        this.messageToDisplay = new TypewriterLabel(GBJamGame.skin, GBJamGame.ORIGINAL_SCHEMA.col4);
        this.messageToDisplay.setPosition(center.x, center.y, 1);
        this.stage.addActor(this.messageToDisplay);
        // SHOW_WEAPON fills these two labels with the pickup's name and flavour, and clearing them
        // sets an empty translation code.
        this.weaponLabel = new GBLabel("", GBJamGame.skin, "default-font", GBJamGame.ORIGINAL_SCHEMA.col4).register(this);
        this.weaponLabel.setAlignment(1);
        this.weaponFlavor = new GBLabel("", GBJamGame.skin, "default-font", GBJamGame.ORIGINAL_SCHEMA.col3).register(this);
        this.weaponFlavor.setAlignment(1);
        Table weaponTable = new Table(GBJamGame.skin);
        weaponTable.add(this.weaponLabel).padTop(64.0f).row();
        weaponTable.add(this.weaponFlavor).pad(4.0f).row();
        weaponTable.setPosition(center.x, center.y, 2);
        this.stage.addActor(weaponTable);
        // Opens the store page when the wishlist button is clicked.
        UICallback steamStore = new UICallback() {
            @Override
            public void execute() {
                GBJamGame.openSteamStorePage();
            }
        };
        // The "again" button hides the demo end panel and clears the static signup flag.
        UICallback backCallback = new UICallback() {
            @Override
            public void execute() {
                GameplayScreen.this.emailTable.setVisible(false);
                GameplayScreen.signup = false;
            }
        };
        // End-of-demo panel with wishlist, newsletter, feedback and play-again buttons. It stays
        // hidden until DEMO_COMPLETE in demo mode.
        this.emailTable = new Table(GBJamGame.skin);
        this.emailTable.setBackground("panel");
        Label endTitle = new GBLabel("demo.end", GBJamGame.skin, "default-font", GBJamGame.ORIGINAL_SCHEMA.col4);
        endTitle.setAlignment(1);
        this.emailTable.add(endTitle).width(150.0f).align(8).pad(6.0f).colspan(2).row();
        Label fun = new GBLabel("demo.fun", GBJamGame.skin, "default-font", GBJamGame.ORIGINAL_SCHEMA.col4);
        fun.setAlignment(1);
        this.emailTable.add(fun).width(150.0f).align(8).pad(4.0f).colspan(2).row();
        Actor b2 = new GBTextButton("demo.wishlist", GBJamGame.skin);
        b2.addListener(steamStore.asClickListener());
        this.emailTable.add(b2).width(140.0f).align(8).pad(2.0f).row();
        Actor b3 = new GBTextButton("demo.news", GBJamGame.skin);
        b3.addListener(UI.createNewsletterCallback().asClickListener());
        this.emailTable.add(b3).width(140.0f).align(8).pad(2.0f).row();
        Actor b1 = new GBTextButton("demo.feedback", GBJamGame.skin);
        b1.addListener(UI.createDemoFeedbackFormCallback().asClickListener());
        this.emailTable.add(b1).width(140.0f).align(8).pad(2.0f).row();
        GBTextButton b4 = new GBTextButton("demo.again", GBJamGame.skin);
        b4.getLabel().setAlignment(1, 1);
        b4.addListener(backCallback.asClickListener());
        this.emailTable.add(b4).width(140.0f).align(8).pad(2.0f).row();
        this.stage.addActor(this.emailTable);
        this.emailTable.setVisible(false);
        this.emailTable.pack();
        // Centres the panel at 120, 80, the middle of the 240 by 160 game area.
        this.emailTable.setPosition(120.0f, 80.0f, 1);
        signup = false;
        // Hidden until ENEMY_TALK starts a message, and actStuff advances or hides it on accept or
        // back.
        this.dialogueBox = new DialogueBox(this, this.gbManager);
        this.dialogueBox.setPosition(120.0f, 80.0f, 1);
        this.dialogueBox.setVisible(false);
        this.stage.addActor(this.dialogueBox);
    }

    @Override
    protected void addInputProcessors(InputMultiplexer multiplexer) {
        super.addInputProcessors(multiplexer);
    }

    @Override
    public void resize(int width, int height) {
        super.resize(width, height);
        // Keeps the gameplay viewport matched to the new window size. drawStuff also updates it
        // every frame, to the FBO or window size.
        this.gbManager.getViewport().update(width, height);
    }

    /**
     * Frame update. It derives three deltas, advances the game according to pause and skip state,
     * updates HUD and audio, and handles restart after death.
     */
    @Override
    protected void actStuff(float deltatime) {
        this.gbManager.veryRawDeltatime = deltatime;
        // The frame delta is scaled twice. For example, a delta of 1.0 with a custom game speed of
        // 1.5 gives a raw delta of 1.5, and a gameplaySpeedMultiplier of 0.5 then gives a gameplay
        // delta of 0.75.
        float rawDeltaTime = this.gbManager.veryRawDeltatime * GBJamGame.gameSave.gameProfile.customGameSpeedMultiplier();
        this.gbManager.rawDeltatime = rawDeltaTime;
        float deltatime2 = this.gbManager.rawDeltatime * this.gbManager.gameplaySpeedMultiplier;
        this.gbManager.deltatime = deltatime2;
        Player p = this.gbManager.findPlayer();
        // Copies live health and dash tokens into the current checkpoint every frame, so a save or
        // restart sees them. Health is truncated, so 4.5 is stored as 4.
        if (p != null) {
            GBJamGame.gameSave.gameProfile.current.health = (int) p.getHealth();
            GBJamGame.gameSave.gameProfile.current.special = p.getSuperDashTokens();
        }
        boolean paused = this.pauseTable.isPaused();
        // The code sequence is checked on every frame, paused or not.
        this.konamiCode.act(this.gbManager);
        if (paused) {
            this.gbManager.recheckOptions();
        }
        // The skip-frame counter advances with the raw delta, before gameplay speed scaling, and
        // only while not paused. The skip check is still read on every frame.
        if (!paused) {
            this.gbManager.advanceSkipFrame(this.gbManager.rawDeltatime);
        }
        boolean skipFrame = this.gbManager.checkIfSkipFrame();
        // Debug-only key toggle for hiding the pause menu in drawStuff.
        if (GBJamGame.DEBUG && Gdx.input.isKeyJustPressed(44)) {
            this.hidePauseMenu = !this.hidePauseMenu;
        }
        setMenuPointerVisibility(paused);
        this.pauseTable.actState();
        // Until the timer reports done, the progress indicator is forced visible. After that it
        // follows the pause state.
        if (this.showProgressIndicator.advanceAndCheckTimer(deltatime2)) {
            this.progressIndicator.setVisible(paused);
        } else {
            this.progressIndicator.setVisible(true);
        }
        this.showMenuPointer = paused;
        GBJamGame.getInstance().dynamicMouseCursor.setMenu(this.showMenuPointer);
        // Stage-time stats and special-effect tweens run on every unpaused frame, skip frames
        // included.
        if (!paused) {
            this.specialEffectTweenManager.update(deltatime2);
            StatsManager.global().trackEvent(Stat.TICK_INGAME_STAGE_TIME, deltatime2);
        }
        // actAlways gets the full gameplay delta even while paused. Only after that call is the
        // local delta zeroed for the rest of the frame.
        this.gbManager.actAlways(deltatime2);
        if (paused || skipFrame) {
            // A zero delta also freezes the base screen's actStuff and the exhibition auto-restart
            // timer below for this frame.
            deltatime2 = 0.0f;
        } else {
            // Scenarios act before the manager, and gameplay tweens run after both.
            this.levelLibrarian.actScenarios(this.gbManager, deltatime2);
            this.gbManager.act(deltatime2);
            this.gameplayTweenManager.update(deltatime2);
        }
        if (GBJamGame.checkModifier(9)) {
            if (p != null) {
                this.slowmoLabel.setText((int) p.slowMoMeter);
            }
        } else {
            this.slowmoLabel.setText("");
        }
        this.ammoVisualizer.setVisible(GBJamGame.checkModifier(4));
        if (!paused) {
            // The HUD bars freeze while paused. They read the manager's deltas rather than the
            // zeroed local one, so they keep moving on skip frames.
            this.hpVisualizerRight.act(this.gbManager, this.gbManager.deltatime, this.gbManager.rawDeltatime);
            this.heartsVisualizer.act(this.gbManager, this.gbManager.rawDeltatime);
            this.tokenVisualizer.act(this.gbManager, this.gbManager.rawDeltatime);
            this.fancyPlayerHealthbar.act(this.gbManager, this.gbManager.deltatime, this.gbManager.rawDeltatime);
        }
        GBJamGame.getInstance().setMusicDucking(paused);
        keepLabelsUpToDate();
        super.actStuff(deltatime2);
        // Accept or back advances the dialogue only when the box is visible, the game is not
        // paused and the current line has finished typing. The box hides when nextTextBox returns
        // true.
        if (this.dialogueBox.isVisible() && !paused && (InPut.somehowPressed(MenuAction.ACCEPT) || InPut.somehowPressed(MenuAction.BACK))) {
            DialogueBox dialogueBox = this.dialogueBox;
            if (!dialogueBox.talking && dialogueBox.nextTextBox()) {
                this.dialogueBox.setVisible(false);
            }
        }
        // Runs only after the player has died and the restart delay has passed.
        if (this.gbManager.playerDeadAndRestartDelayOver()) {
            if (GBJamGame.EXHIBITION_MODE) {
                if (paused) {
                    this.autoRestartTimer.resetTimer();
                }
                // Pausing resets the countdown to its full 1200. The label appears only under 600,
                // so at 1200 it would read 20 but stay hidden, and at 599 it shows 9.
                float timeLeft = this.autoRestartTimer.getTimeLeft();
                this.autoRestartLabel.setVisible(timeLeft < 600.0f);
                this.autoRestartLabel.setText("" + ((int) (timeLeft / 60.0f)));
                if (this.autoRestartTimer.advanceAndCheckTimer(deltatime2)) {
                    GBJamGame.getInstance().setScreen(new TitleScreen());
                }
            }
            // The feedback timer advances on the manager's gameplay delta, which is not zeroed on
            // paused or skip frames here.
            if (GBJamGame.DEMO_MODE && !this.feedbackNotifShown && this.feedbackTimer.advanceAndCheckTimer(this.gbManager.deltatime)) {
                showFeedbackReminder();
                this.feedbackNotifShown = true;
            }
            // On desktop, or on mobile with a gamepad connected, any input other than mouse or
            // axis movement, or the A or B action, restarts at the checkpoint. Mobile without a
            // gamepad restarts only through the swipe panel.
            if (!paused && ((!GBJamGame.isMobile() || GBJamGame.isGamepadConnected()) && (ControlSettings.getInstance().anyInputsLastFrameIgnoreMouseAndAxisMovement() || ControlSettings.getInstance().isPressed(GBAction.B, "player") || ControlSettings.getInstance().isPressed(GBAction.A, "player")))) {
                restartAtLastCheckpoint(false);
            }
        }
        this.gbManager.setGamePaused(paused);
        // Sound plays at normal speed while paused and follows gameplaySpeedMultiplier otherwise.
        if (paused) {
            SoundManager.getInstance().soundService.setAudioSpeed(1.0f);
        } else {
            SoundManager.getInstance().soundService.setAudioSpeed(this.gbManager.gameplaySpeedMultiplier);
        }
    }

    @Override
    public void hide() {
        // Leaving the screen, for example to options or an unlock screen, resets sound speed and
        // stops gameplay sounds so they do not continue on the other screen.
        super.hide();
        SoundManager.getInstance().soundService.setAudioSpeed(1.0f);
        SoundManager.getInstance().soundService.killAllGameplaySounds();
    }

    /**
     * Draws the world with the water effect, then hearts and tokens without it, then debug shapes,
     * then the UI stage and UI particles, and last the dramatic overlay.
     */
    @Override
    public void drawStuff(float delta) {
        if (this.hidePauseMenu) {
            setMenuPointerVisibility(false);
            this.pauseTable.hidePauseMenu();
            this.progressIndicator.setVisible(false);
        }
        SpriteBatch batch = (SpriteBatch) GBJamGame.batch;
        // With an FBO the gameplay viewport is sized to the FBO, otherwise to the window, on every
        // frame before the camera matrix is used.
        if (GBJamGame.gameSave.gameSettings.useFBO) {
            this.gbManager.getViewport().update(getFbo().getWidth(), getFbo().getHeight());
        } else {
            this.gbManager.getViewport().update(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
        }
        PaletteShader.setWaterEffect(batch, this.gbManager.waterShaderEnabled);
        batch.setProjectionMatrix(this.gbManager.getCamera().combined);
        batch.begin();
        this.gbManager.render(batch);
        // Flushing before end pushes out the world sprites drawn with the water effect before the
        // effect is switched off for the HUD pass.
        batch.flush();
        batch.end();
        PaletteShader.setWaterEffect(batch, false);
        batch.begin();
        this.heartsVisualizer.render(batch);
        this.tokenVisualizer.render(batch);
        batch.end();
        this.gbManager.debugRenderIfNecessary(this.debugShapeRenderer);
        Batch batchUI = GBJamGame.batchUI;
        // Prepares the UI batch for high-contrast rendering before the base screen draws the stage
        // with it.
        this.gbManager.setupBatchForHighContrast(batchUI);
        super.drawStuff(delta);
        batchUI.begin();
        this.gbManager.renderUIParticles(batchUI);
        batchUI.end();
        // The dramatic overlay is drawn after the UI and not while paused. The gameplay viewport
        // and camera are applied again first.
        if (this.gbManager.dramaticThingyActive() && !this.pauseTable.isPaused()) {
            this.gbManager.getViewport().apply();
            batch.setProjectionMatrix(this.gbManager.getCamera().combined);
            batch.begin();
            this.gbManager.renderDramaticThingy(batch, delta);
            batch.end();
        }
        if (GBJamGame.DEBUG) {
            // Debug text is drawn at the gameplay viewport's screen size, then cleared for the
            // next frame.
            DebugOutput.instance().render(this.gbManager.getViewport().getScreenWidth(), this.gbManager.getViewport().getScreenHeight());
            DebugOutput.instance().resetFrame();
        }
    }

    /**
     * When the application itself is paused, the in-game pause menu opens unless it is already
     * open.
     */
    @Override
    public void pause() {
        super.pause();
        if (!this.pauseTable.isPaused()) {
            this.pauseTable.setPaused(true);
        }
    }

    public void keepLabelsUpToDate() {
        // The restart panel is visible only once the player is dead and the restart delay has
        // passed, and actStuff checks this every frame.
        this.restartTable.setVisible(this.gbManager.playerDeadAndRestartDelayOver());
    }

    /**
     * Shows the boss bar filling up on a fake value over 120 units before real values take over. A
     * single-phase boss fills to 1; a boss with, say, 3 phases fills to 3. Requires
     * currentlyTrackedBoss to be set, and the fill pauses with gameplay.
     */
    public void fillBossHPBar(BaseThingy bossEntity) {
        this.hpVisualizerRight.setUseFakeValue(true);
        this.hpVisualizerRight.fixedSegments = 80;
        this.hpVisualizerRight.setTracked(bossEntity);
        Tween animationCoreBar = null;
        if (this.currentlyTrackedBoss.getPhaseCount() <= 1) {
            animationCoreBar = Tween.to(this.hpVisualizerRight.getFakeValueContainer(), 0, 120.0f).target(1.0f).ease(TweenEquations.easeOutQuad);
        } else {
            animationCoreBar = Tween.to(this.hpVisualizerRight.getFakeValueContainer(), 0, 120.0f).target(this.currentlyTrackedBoss.getPhaseCount()).ease(TweenEquations.easeInOutQuad);
        }
        Timeline.createSequence().push(animationCoreBar).start(this.gameplayTweenManager);
    }

    /**
     * Tells the manager the boss fight has started and switches the bar from the fake fill value
     * to the boss's real health.
     */
    public void fightReallyStartsForReal() {
        this.gbManager.stageBossFightReallyStarts();
        this.hpVisualizerRight.setUseFakeValue(false);
    }

    private void updateProgressIndicator(StageStructure stageStructure) {
        this.progressIndicator.updateStageStructure(stageStructure);
        // Re-centred after each structure update, since the new structure may change the
        // indicator's size.
        this.progressIndicator.setPosition(120.0f, 147.0f, 1);
    }

    /**
     * Handles manager events. Each case updates HUD or flow state and returns, and unhandled
     * events are ignored.
     */
    @Override
    public void processMessage(Event event, Object data) {
        switch (event) {
            case TRANSITION_START:
                this.gbManager.resetStageCompletionFlags();
                return;
            case HEALTH_GAINED:
                // Both health gain and loss refresh the fancy bar and pass the event data to the
                // hearts visualizer.
                HealthPickup.HealthEffectData effectData = (HealthPickup.HealthEffectData) data;
                this.fancyPlayerHealthbar.showEffectsForChangedValues();
                this.heartsVisualizer.show(effectData);
                return;
            case HEALTH_LOSS:
                DamageContainer dc = (DamageContainer) data;
                this.fancyPlayerHealthbar.showEffectsForChangedValues();
                this.heartsVisualizer.show(dc);
                return;
            case HEALTH_GAINED_MINIBOSS:
                this.hpVisualizerRight.healingParticleEffects((HealthPickup.HealthEffectData) data, 4.0f);
                return;
            case HEALTH_LOSS_ENEMY:
                DamageContainer damageContainer = (DamageContainer) data;
                if (this.miniBossTracker.getMiniBosses().contains(damageContainer.thingBeingDamaged, true)) {
                    // Map damage on a single mini boss onto the combined mini boss health bar
                    float diff = Math.max(0.0f, damageContainer.initialHealth) - Math.max(0.0f, damageContainer.finalHealth);
                    damageContainer.finalHealth = this.miniBossTracker.getHealth();
                    damageContainer.initialHealth = damageContainer.finalHealth + diff;
                    damageContainer.thingBeingDamaged = this.hpVisualizerRight.getTracked();
                }
                // Damage particles appear only for the thing the boss bar currently tracks; other
                // enemies' damage is ignored here.
                if (this.hpVisualizerRight.getTracked() == damageContainer.thingBeingDamaged) {
                    this.hpVisualizerRight.damageParticleEffects(this.gbManager, damageContainer);
                    return;
                }
                return;
            case TOKEN_GAINED:
            // Gaining and losing tokens are handled the same way: the fancy bar refreshes and the
            // token visualizer shows the change.
            case TOKEN_LOSS:
                HealthPickup.TokenEffectData tokenEffectData = (HealthPickup.TokenEffectData) data;
                this.fancyPlayerHealthbar.showEffectsForChangedValues();
                this.tokenVisualizer.show(tokenEffectData);
                return;
            case INTO_WATER:
                // Only in a world with a water level and more than one music track. Entering water
                // calls setTrackVolume with 0 and 1, and leaving calls it with 1 and 0.
                if (this.gbManager.getWorldBounds().getWaterLevel() != null && MusicManager.getInstance().getTrackCount() > 1) {
                    MusicManager.getInstance().setTrackVolume(0.0f, 1.0f);
                    return;
                }
                return;
            case OUT_OF_WATER:
                if (this.gbManager.getWorldBounds().getWaterLevel() != null && MusicManager.getInstance().getTrackCount() > 1) {
                    MusicManager.getInstance().setTrackVolume(1.0f, 0.0f);
                    return;
                }
                return;
            case SHOW_HP:
                this.heartsVisualizer.show(true);
                return;
            case SHOW_TOKENS:
                this.tokenVisualizer.show(true);
                return;
            case WEAPON_CHANGED:
                // Indicators are updated only with modifier 3 active and after the HUD exists. The
                // off-hand indicator changes together with the main one.
                if (GBJamGame.checkModifier(3) && this.weaponIndicator != null) {
                    Player player = (Player) data;
                    this.weaponIndicator.updateWeaponType(player.getWeapon().type);
                    this.weaponIndicatorDualWield.updateWeaponType(player.getOffHandWeapon().type);
                    return;
                }
                return;
            case STAGE_STRUCTURE:
                updateProgressIndicator((StageStructure) data);
                // Restarting the timer shows the progress indicator for 240 units after each
                // structure or checkpoint update.
                this.showProgressIndicator.resetTimer();
                return;
            case CHECKPOINT_REACHED:
                this.progressIndicator.setCurrentSectionProgress((Integer) data);
                this.showProgressIndicator.resetTimer();
                return;
            case SHOW_STAGE_SUMMARY:
                UICallback showSummaryCallback = new UICallback() {
                    @Override
                    public void execute() {
                        GameplayScreen.this.gbManager.setStageSummaryComplete(true);
                    }
                };
                // Runs 120 gameplay units after the event. It builds the clear data, starts the
                // summary timeline, plays the bar-hide sound and drops the boss bar. The summary
                // callback marks the stage summary complete.
                TweenCallback delay2 = new TweenCallback() {
                    @Override
                    public void onEvent(int type, BaseTween<?> source) {
                        StageClearTable.ClearData clearData = new StageClearTable.ClearData();
                        clearData.gameProfile = GBJamGame.gameSave.gameProfile;
                        clearData.time = clearData.gameProfile.current.realTime;
                        clearData.retries = clearData.gameProfile.current.deaths;
                        int currentLevel = clearData.gameProfile.current.level;
                        LevelData levelData = LevelData.getLevelData(currentLevel);
                        // Star checks run only when level data exists and the run began at section
                        // 0. A run started from a later section keeps ClearData's default values
                        // for both stars.
                        if (levelData != null && clearData.gameProfile.current.startFromSection == 0) {
                            clearData.goodTime = levelData.isStarTime(clearData.time, clearData.gameProfile.difficulty);
                            clearData.goodRetries = levelData.isStarRetries(clearData.retries);
                        }
                        GameplayScreen.this.stageClearTable.startTimeline(clearData, showSummaryCallback);
                        SoundManager.play(SoundLibrary.BOSS_HEALTHBAR_HIDE);
                        GameplayScreen.this.hpVisualizerRight.setTracked(null);
                    }
                };
                Timeline.createSequence().pushPause(120.0f).push(Tween.call(delay2)).start(this.gameplayTweenManager);
                return;
            case HIDE_STAGE_SUMMARY:
                this.stageClearTable.remove();
                return;
            case MINI_BOSS_SPAWN:
                // The first spawn of a fight, while no mini bosses are tracked, counts the spawn
                // stat and marks the fight start for the dash count.
                if (this.miniBossTracker.getMiniBosses().size == 0) {
                    StatsManager.global().trackEvent(Stat.MINIBOSS_SPAWN, this.gbManager.findPlayer());
                    this.miniBossTracker.trackStartOfFight();
                }
                // A Simon spawn is not added to the tracker. Its queue actor is placed on stage at
                // 180, 80 and the boss bar is cleared.
                if (data instanceof Simon) {
                    Simon simon = (Simon) data;
                    Actor simonQueue = simon.getSimonQueue();
                    simonQueue.setPosition(180.0f, 80.0f, 1);
                    this.stage.addActor(simonQueue);
                    this.hpVisualizerRight.setTracked(null);
                    return;
                }
                this.miniBossTracker.addMiniBoss((BaseThingy) data);
                // Other mini bosses join the combined tracker, and the bar tracks that tracker
                // with 40 segments.
                this.hpVisualizerRight.fixedSegments = 40;
                this.hpVisualizerRight.setTracked(this.miniBossTracker);
                return;
            case MINI_BOSS_DEFEAT:
                // Nothing happens until every tracked mini boss is defeated. Then the bar and
                // tracker are cleared and the kill is counted.
                if (!this.miniBossTracker.allMiniBossesDefeated()) {
                    return;
                }
                this.hpVisualizerRight.setTracked(null);
                this.miniBossTracker.clearMiniBosses();
                StatsManager.global().trackEvent(Stat.MINIBOSS_SLAIN, this.gbManager.findPlayer());
                // Zero dashes since the fight started, on a checkpoint of version 1 or more,
                // unlocks modifier 8 and the dashless achievement.
                if (this.miniBossTracker.dashesSinceStartOfFight() <= 0 && GBJamGame.gameSave.gameProfile.current.version >= 1) {
                    GBJamGame.unlockModifier(8);
                    GBJamGame.unlockAchievement(Achievement.DASHLESS_MINIBOSS, true);
                    return;
                }
                return;
            case BOSS_NEXT_PHASE:
                // The same object is used both as an entity for the bar and as a Boss for phase
                // data, so the event data must be both.
                final BaseThingy bossEntity = (BaseThingy) data;
                final Boss boss = (Boss) data;
                this.currentlyTrackedBoss = boss;
                if (this.fakeOutTween != null) {
                    this.fakeOutTween.kill();
                    this.fakeOutTween = null;
                }
                UICallback removeFakeValue = new UICallback() {
                    @Override
                    public void execute() {
                        GameplayScreen.this.hpVisualizerRight.setUseFakeValue(false);
                    }
                };
                boss.startBossMusic();
                BaseTween tween = boss.approachTween(this.gbManager);
                if (tween != null) {
                    tween.start(this.gameplayTweenManager);
                }
                this.hpVisualizerRight.setUseFakeValue(true);
                this.hpVisualizerRight.fixedSegments = 80;
                this.hpVisualizerRight.setTracked(bossEntity);
                // Worked example for a 3-phase boss: if the bar's phase is below 3, it fills a
                // fake value to 3 over 240 units and then returns to real values. Otherwise the
                // bar drops to phase 2 and real values return at once.
                if (this.hpVisualizerRight.getPhase() < this.currentlyTrackedBoss.getPhaseCount()) {
                    Tween active = Tween.to(this.hpVisualizerRight.getFakeValueContainer(), 0, 240.0f).target(this.currentlyTrackedBoss.getPhaseCount()).ease(TweenEquations.easeOutQuad);
                    Timeline.createSequence().push(active).push(Tween.call(removeFakeValue)).start(this.gameplayTweenManager);
                    return;
                }
                this.hpVisualizerRight.dropDownPhase(this.currentlyTrackedBoss.getPhaseCount() - 1);
                removeFakeValue.execute();
                return;
            case DEFEAT_BOSS_PHASE_SEQUENCE:
                // A phase sequence ending for a boss other than the tracked one hides the bar
                // after 120 units. The timeline is kept so that BOSS_NEXT_PHASE can cancel it; for
                // the tracked boss, nothing happens.
                if (this.currentlyTrackedBoss != data) {
                    TweenCallback fakeOutCallback = new TweenCallback() {
                        @Override
                        public void onEvent(int type, BaseTween<?> source) {
                            SoundManager.play(SoundLibrary.BOSS_HEALTHBAR_HIDE);
                            GameplayScreen.this.hpVisualizerRight.setTracked(null);
                            GameplayScreen.this.fakeOutTween = null;
                        }
                    };
                    this.fakeOutTween = Timeline.createSequence().pushPause(120.0f).push(Tween.call(fakeOutCallback)).start(this.gameplayTweenManager);
                    return;
                }
                return;
            case INIT_BOSS_SEQUENCE:
                // The boss is tracked and deactivated until its intro runs.
                this.currentlyTrackedBoss = (Boss) data;
                ((BaseThingy) data).setActive(false);
                int level = GBJamGame.gameSave.gameProfile.current.level;
                // On levels 1 to 10, each live weapon pickup still in the world at the boss's
                // start unlocks modifier 6 and the juggler achievement.
                if (level >= 1 && level <= 10) {
                    Iterator it = this.gbManager.getEntities().iterator();
                    while (it.hasNext()) {
                        Entity entity = (Entity) it.next();
                        if (entity.isAlive() && (entity instanceof WeaponPickup)) {
                            GBJamGame.unlockModifier(6);
                            GBJamGame.unlockAchievement(Achievement.WEAPON_PICKUP_JUGGLER, true);
                        }
                    }
                }
                DialogueData dialogueData = this.currentlyTrackedBoss.getDialogueData();
                MusicManager.getInstance().stopAndDispose();
                // When the boss has dialogue, TRUE_INIT_BOSS_SEQUENCE is sent from the dialogue's
                // callback after the talk. Without dialogue it is sent straight away.
                if (dialogueData != null) {
                    dialogueData.callback = new UICallback() {
                        @Override
                        public void execute() {
                            GameplayScreen.this.gbManager.sendEvent(Event.TRUE_INIT_BOSS_SEQUENCE, data);
                        }
                    };
                    this.gbManager.sendEvent(Event.ENEMY_TALK, dialogueData);
                    return;
                } else {
                    this.gbManager.sendEvent(Event.TRUE_INIT_BOSS_SEQUENCE, data);
                    return;
                }
            case TRUE_INIT_BOSS_SEQUENCE:
                this.currentlyTrackedBoss = (Boss) data;
                // Before the intro plays, clouds are hidden and, if an office chair exists, its
                // revealed animation starts.
                ParallaxScrollingVisual.hideClouds(this.gbManager);
                if (OfficeChair.exists(this.gbManager)) {
                    OfficeChair officeChair = OfficeChair.find(this.gbManager);
                    officeChair.getAnimationSheet().setCurrentAnimation("revealed", true);
                }
                this.bossIntroTable.startTheSequence(this.currentlyTrackedBoss);
                return;
            case ENEMY_TALK:
                DialogueData dialogueData2 = (DialogueData) data;
                if (GBJamGame.STORY_MODE) {
                    // In story mode a line is shown when its skipId is -1 or greater than the
                    // profile's dialogue progress. For example, skipId 3 shows at progress 2 and
                    // is skipped at progress 3. A skipped line runs its callback directly, as do
                    // all lines outside story mode.
                    if (dialogueData2.skipId == -1 || dialogueData2.skipId > GBJamGame.gameSave.gameProfile.current.dialogue) {
                        this.dialogueBox.startMessage(dialogueData2);
                        this.dialogueBox.setVisible(true);
                        return;
                    } else if (dialogueData2.callback != null) {
                        dialogueData2.callback.execute();
                        return;
                    } else {
                        return;
                    }
                } else if (dialogueData2.callback != null) {
                    dialogueData2.callback.execute();
                    return;
                } else {
                    return;
                }
            case SHOW_MESSAGE:
                showText((MessageData) data);
                return;
            case WEAPON_CHOICE_STARTED:
                // The weapon prompt label is not shown on level 0.
                if (GBJamGame.gameSave.gameProfile.current.level != 0) {
                    this.weaponInfoLabel.setVisible(true);
                }
                this.weaponIndicator.setVisible(true);
                // Both indicators start at their mirrored negative y and slide up to their targets
                // over 30 units on the special-effect tweens. The dual one is visible only with
                // modifier 3.
                this.weaponIndicator.setPosition(this.weaponIndicatorTarget.x, -this.weaponIndicatorTarget.y);
                this.weaponIndicatorDualWield.setVisible(GBJamGame.checkModifier(3));
                this.weaponIndicatorDualWield.setPosition(this.weaponIndicatorTargetDual.x, -this.weaponIndicatorTargetDual.y);
                Timeline.createParallel().push(Tween.to(this.weaponIndicator, 9, 30.0f).target(this.weaponIndicatorTarget.x, this.weaponIndicatorTarget.y).ease(TweenEquations.easeOutBack)).push(Tween.to(this.weaponIndicatorDualWield, 9, 30.0f).target(this.weaponIndicatorTargetDual.x, this.weaponIndicatorTargetDual.y).ease(TweenEquations.easeOutBack)).start(this.specialEffectTweenManager);
                return;
            case WEAPON_CHOICE_ENDED:
                // Flies a copy of the chosen weapon's icon from the pickup's position to the HUD,
                // then slides both indicators back out.
                this.weaponInfoLabel.setVisible(false);
                final WeaponPickup weaponPickup = (WeaponPickup) data;
                final WeaponIndicator weaponIndicatorPicked = new WeaponIndicator(weaponPickup.getWeaponType());
                Vector2 wrld = weaponPickup.getCenter();
                // Without an FBO, the pickup's world position is projected to the screen, its y is
                // flipped between the two screen conventions, and it is unprojected into UI
                // coordinates.
                if (!GBJamGame.gameSave.gameSettings.useFBO || getFbo() == null) {
                    Vector2 projected = this.gbManager.getViewport().project(wrld);
                    projected.y = Gdx.graphics.getHeight() - projected.y;
                    wrld = this.uiViewport.unproject(projected);
                } else {
                    wrld = this.gbManager.getViewport().project(wrld);
                    // With an FBO, the projected point is divided by the integer scale of FBO
                    // width to 240. For a 960-wide FBO the scale is 4, so 480, 320 becomes 120,
                    // 80; with 1000 wide it is still 4.
                    int xFactor = getFbo().getWidth() / 240;
                    wrld.x /= xFactor;
                    wrld.y /= xFactor;
                }
                weaponIndicatorPicked.setPosition(wrld.x, wrld.y, 1);
                this.stage.addActor(weaponIndicatorPicked);
                // All three indicators are moved to the back of the stage, behind the other UI
                // actors.
                weaponIndicatorPicked.toBack();
                this.weaponIndicator.toBack();
                this.weaponIndicatorDualWield.toBack();
                // The copy flies in over 45 units and is removed. The main indicator then takes
                // the new weapon and shows particles. After a pause of 69, both indicators slide
                // down over 30 units, and their labels are cleared only if no newer pickup was
                // announced meanwhile.
                Timeline.createSequence().push(Tween.to(weaponIndicatorPicked, 9, 45.0f).target(this.weaponIndicatorTarget.x, this.weaponIndicatorTarget.y).ease(TweenEquations.easeInBack)).push(Tween.call(new UICallback() {
                    @Override
                    public void execute() {
                        weaponIndicatorPicked.remove();
                        GameplayScreen.this.weaponIndicator.updateWeaponType(weaponPickup.getWeaponType());
                        GameplayScreen gameplayScreen = GameplayScreen.this;
                        Particles.tooCool(gameplayScreen.stageSpaceParticles, gameplayScreen.weaponIndicatorTarget);
                        GameplayScreen.this.weaponIndicator.setVisible(true);
                        GameplayScreen.this.weaponIndicator.setPosition(GameplayScreen.this.weaponIndicatorTarget.x, GameplayScreen.this.weaponIndicatorTarget.y, 1);
                    }
                })).pushPause(69.0f).beginParallel().push(Tween.to(this.weaponIndicator, 3, 30.0f).target(this.weaponIndicatorTarget.x, -this.weaponIndicatorTarget.y).ease(TweenEquations.easeInBack)).push(Tween.to(this.weaponIndicatorDualWield, 3, 30.0f).target(this.weaponIndicatorTargetDual.x, -this.weaponIndicatorTargetDual.y).ease(TweenEquations.easeInBack)).end().push(Tween.call(new UICallback() {
                    @Override
                    public void execute() {
                        if (GameplayScreen.this.mostRecentWeaponPickup == weaponPickup) {
                            GameplayScreen.this.weaponIndicator.setVisible(false);
                            GameplayScreen.this.weaponLabel.setTranslationCode("");
                            GameplayScreen.this.weaponFlavor.setTranslationCode("");
                        }
                    }
                })).start(this.specialEffectTweenManager);
                return;
            case SHOW_WEAPON:
                WeaponPickup pickUp = (WeaponPickup) data;
                this.mostRecentWeaponPickup = pickUp;
                // A null pickup clears both weapon labels.
                if (pickUp != null) {
                    this.weaponLabel.setTranslationCode(pickUp.getName());
                    this.weaponFlavor.setTranslationCode(pickUp.getFlavor());
                    // A weapon not yet unlocked in any way is unlocked. Its unlock screen opens
                    // unless a replay is running. On level 0 the unlock screen opens even for
                    // weapons already unlocked.
                    if (!GBJamGame.gameSave.gameProfile.isWeaponUnlockedInSomeWay(pickUp.getWeaponType())) {
                        GBJamGame.gameSave.gameProfile.unlockWeapon(pickUp.getWeaponType());
                        if (!StatsManager.global().isReplay()) {
                            showUnlockScreen(pickUp.getWeaponType());
                            return;
                        }
                        return;
                    } else if (GBJamGame.gameSave.gameProfile.current.level == 0) {
                        showUnlockScreen(pickUp.getWeaponType());
                        return;
                    } else {
                        return;
                    }
                }
                this.weaponLabel.setTranslationCode("");
                this.weaponFlavor.setTranslationCode("");
                return;
            case DEMO_COMPLETE:
                // Only demo builds open the end panel and set the signup flag.
                if (GBJamGame.DEMO_MODE) {
                    signup = true;
                    this.emailTable.setVisible(true);
                    return;
                }
                return;
            case BONUS_START:
                final GBLabel bonus = new GBLabel("stage.bonus", GBJamGame.skin, "boss").register(this);
                bonus.setAlignment(1);
                bonus.setPosition(120.0f, 80.0f, 1);
                this.stage.addActor(bonus);
                // The restart panel and pause menu are moved above the new bonus label. The label
                // is removed 120 gameplay units later.
                this.restartTable.toFront();
                this.pauseTable.keepOnTop();
                Timeline.createSequence().pushPause(120.0f).push(Tween.call(new UICallback() {
                    @Override
                    public void execute() {
                        bonus.remove();
                    }
                })).start(this.gameplayTweenManager);
                return;
            case SHOW_CREDITS:
                // The credits table goes to z-index 0, behind the other stage actors. The scenario
                // keeps it so that HIDE_CREDITS can remove it, and the player health bar is
                // hidden.
                CreditsTable credits = new CreditsTable(this);
                credits.initStuff(this.stage, this.gbManager);
                this.stage.addActor(credits);
                ((CreditsScenario) data).setCreditsTable(credits);
                credits.setZIndex(0);
                this.fancyPlayerHealthbar.setVisible(false);
                return;
            case HIDE_CREDITS:
                ((CreditsScenario) data).getCreditsTable().remove();
                return;
            case ILLUSIONS_CREATED:
                // The boss bar's shadow is turned on for illusions only at Hard difficulty or
                // above; ILLUSIONS_OVER turns it off at any difficulty.
                if (GBJamGame.difficultyAtLeast(Difficulty.Hard)) {
                    this.hpVisualizerRight.setShadow(true);
                    return;
                }
                return;
            case ILLUSIONS_OVER:
                this.hpVisualizerRight.setShadow(false);
                return;
            default:
                return;
        }
    }

    public void showText(MessageData data) {
        // The label is cleared before the new show tween starts. The tween runs on gameplay
        // tweens, so the message pauses with the game.
        this.messageToDisplay.clearLabel();
        this.messageToDisplay.createShowTween(data).start(this.gameplayTweenManager);
    }

    private void showUnlockScreen(WeaponType weaponType) {
        // Opens the weapon unlock screen for the given type and passes this screen to it.
        GBJamGame.getInstance().setScreen(new WeaponUnlockScreen(weaponType, this), true);
    }

    @Override
    public void show() {
        super.show();
        // Called when returning from options or another screen. The dual indicator's visibility is
        // worked out again from modifier 3, but only while the main indicator is visible, and then
        // the camera is checked for a crazy-setting change.
        this.weaponIndicatorDualWield.setVisible(GBJamGame.checkModifier(3) && this.weaponIndicator.isVisible());
        updateCrazyCamera();
    }

    @Override
    public void dispose() {
        // gbManager set means initGame ran, so the input listener and scenario exist and can be
        // cleaned up.
        if (this.gbManager != null) {
            GBJamGame.getInstance().inputMapUpdated.unregister(this.onInputChangeEvent);
            Scenario scn = this.levelLibrarian.getCurrentScenario();
            if (scn != null) {
                scn.cleanup(this.gbManager);
            }
            // When high contrast is active, the dramatic scene is cleared and the main batch is
            // set up again, so the next screen does not start in that state.
            if (this.gbManager.shouldRenderHighContrast()) {
                this.gbManager.setVeryDramaticSceneHappening(false);
                this.gbManager.setupBatchForHighContrast(GBJamGame.batch);
            }
            this.gbManager.dispose();
        }
        if (this.debugShapeRenderer != null) {
            this.debugShapeRenderer.dispose();
        }
        super.dispose();
    }

    @Override
    public void showControllerDisconnectMessage(String controllerName) {
        super.showControllerDisconnectMessage(controllerName);
        // A controller disconnect also pauses the game.
        this.pauseTable.setPaused(true);
    }

    @Override
    public void animateBelowLoadingScreen(float delta) {
        // Sets up the manager and animates the terrain while the loading screen covers the view.
        this.gbManager.initSomeStuff();
        this.gbManager.animateTerrain(delta);
    }

    public GBManager getGbManager() {
        return this.gbManager;
    }

    @Override
    public Player getPlayerForTrackingPurposes() {
        return this.gbManager.findPlayer();
    }

    public boolean isPlayerAlive() {
        Player p = this.gbManager.findPlayer();
        // False when no player entity is found, as well as when the player is dead.
        return p != null && p.isAlive();
    }

    public boolean isGamePaused() {
        return this.pauseTable.isPaused();
    }

    public PauseTable getPauseTable() {
        return this.pauseTable;
    }

    @Override
    public void onRandomizeColor() {
        super.onRandomizeColor();
        // While paused, colours refresh with 0 and the dynamic palette setting is applied again.
        // During play, refresh gets 6 instead.
        if (isGamePaused()) {
            this.gbManager.getColorDynamizer().refresh(0.0f);
            this.gbManager.getColorDynamizer().handleDynamicPalette(GBJamGame.gameSave.gameSettings.dynamicPalette);
            return;
        }
        this.gbManager.getColorDynamizer().refresh(6.0f);
    }

    public GBTable getInstructionContainerTable() {
        return this.instructionContainerTable;
    }

    @Override
    public boolean isShowGameplayMobileInput() {
        // Touch gameplay controls show only while unpaused with a live player.
        return !this.pauseTable.isPaused() && isPlayerAlive();
    }

    @Override
    public void drawImGUI() {
        super.drawImGUI();
        if (ImGui.button("Immortality " + GBJamGame.gameSave.gameProfile.immortality)) {
            // XOR with true flips the immortality flag.
            GBJamGame.gameSave.gameProfile.immortality = true ^ GBJamGame.gameSave.gameProfile.immortality;
        }
        // The difficulty button's label is always translated to English, and clicking it cycles to
        // the next difficulty.
        if (ImGui.button("Difficulty: " + L.t(GBJamGame.gameSave.gameProfile.difficulty.getTranslationCode(), "en"))) {
            GBJamGame.gameSave.gameProfile.difficulty = GBJamGame.gameSave.gameProfile.difficulty.cycleDifficulty();
        }
        Vector2 mouse = new Vector2(Gdx.input.getX(), Gdx.input.getY());
        ImGui.text("Mouse X: " + mouse.x);
        ImGui.text("Mouse Y: " + mouse.y);
        // Shows the raw mouse position and the same point converted to stage coordinates.
        Vector2 mouse2 = this.stage.screenToStageCoordinates(mouse);
        ImGui.text("Stage X: " + mouse2.x);
        ImGui.text("Stage Y: " + mouse2.y);
        ImGui.indent();
        float gb = GBJamGame.gameSave.gameSettings.brightnessAdjust;
        float gc = GBJamGame.gameSave.gameSettings.contrastAdjust;
        float gg = GBJamGame.gameSave.gameSettings.grayscaleAdjust;
        GBJamGame.gameSave.gameSettings.brightnessAdjust = IMGUI.slider(GBJamGame.gameSave.gameSettings.brightnessAdjust, "brightnessAdjust", -1.0f, 1.0f);
        GBJamGame.gameSave.gameSettings.contrastAdjust = IMGUI.slider(GBJamGame.gameSave.gameSettings.contrastAdjust, "contrastAdjust", -1.0f, 1.0f);
        GBJamGame.gameSave.gameSettings.grayscaleAdjust = IMGUI.slider(GBJamGame.gameSave.gameSettings.grayscaleAdjust, "grayscaleAdjust", -1.0f, 1.0f);
        // The colour dynamizer refreshes only when a slider changed a value compared with the
        // copies read before the sliders.
        if (gb != GBJamGame.gameSave.gameSettings.brightnessAdjust || gc != GBJamGame.gameSave.gameSettings.contrastAdjust || gg != GBJamGame.gameSave.gameSettings.grayscaleAdjust) {
            this.gbManager.getColorDynamizer().refresh(0.0f);
            this.gbManager.getColorDynamizer().handleDynamicPalette(GBJamGame.gameSave.gameSettings.dynamicPalette);
        }
        ImGui.unindent();
        Iterator<ImGuiEditor> it = this.imGuiEditorArray.iterator();
        while (it.hasNext()) {
            ImGuiEditor editor = it.next();
            // Each editor's button toggles it, and drawImgui is called for every editor each frame
            // whether it is toggled on or not.
            if (ImGui.button(editor.getName())) {
                editor.toggle();
            }
            editor.drawImgui();
        }
    }

    public LevelLibrarian getLevelLibrarian() {
        return this.levelLibrarian;
    }
}

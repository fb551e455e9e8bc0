/*
 * Base for every game screen. It keeps one scene2d UI stage on a 240x160 world, two full-screen
 * overlay stages for touch controls, and particle lists in stage and screen space. Each frame
 * render() handles debug and palette hotkeys, then acts and draws the UI and subclass content,
 * optionally inside a shared low-resolution frame buffer that is then scaled to the window. After
 * that it composites the mobile overlay and handles screen recording, the console and the FPS
 * display. The frame buffers, notification popups, save-icon timer and colour-shake flags are
 * static, so they carry over when the game switches screens. Subclasses extend the work through
 * actStuff, drawStuff and addInputProcessors.
 */
package com.aa.gbjam5.ui;

import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.Timeline;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenCallback;
import aurelienribon.tweenengine.TweenManager;

import com.aa.gbjam5.FPS;
import com.aa.gbjam5.GBJamGame;
import com.aa.gbjam5.dal.L;
import com.aa.gbjam5.dal.PerformanceTracker;
import com.aa.gbjam5.dal.SoundLibrary;
import com.aa.gbjam5.dal.data.IntWrapper;
import com.aa.gbjam5.dal.data.input.DelegateInputProcessor;
import com.aa.gbjam5.dal.data.stats.Stat;
import com.aa.gbjam5.dal.data.stats.StatsManager;
import com.aa.gbjam5.dal.palette.GBColorSchema;
import com.aa.gbjam5.dal.palette.PaletteShader;
import com.aa.gbjam5.logic.object.Player;
import com.aa.gbjam5.logic.util.DelegateListener;
import com.aa.gbjam5.ui.element.AnimationImage;
import com.aa.gbjam5.ui.generic.UICallback;
import com.aa.gbjam5.ui.generic.localisation.GBLabel;
import com.aa.gbjam5.ui.generic.localisation.GBTable;
import com.aa.gbjam5.ui.generic.navigation.MenuNavigator;
import com.aa.gbjam5.ui.generic.navigation.NavigationScreen;
import com.aa.tonigdx.dal.TextureManager;
import com.aa.tonigdx.dal.audio.MusicManager;
import com.aa.tonigdx.dal.audio.SoundManager;
import com.aa.tonigdx.dal.input.ControlSettings;
import com.aa.tonigdx.dal.input.mappings.PlayerInputController;
import com.aa.tonigdx.logic.Timer;
import com.aa.tonigdx.logic.particle.Particle;
import com.aa.tonigdx.logic.particle.ParticleList;
import com.aa.tonigdx.logic.particle.ParticleManager;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.FrameBuffer;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.viewport.ExtendViewport;
import com.badlogic.gdx.utils.viewport.FitViewport;
import com.badlogic.gdx.utils.viewport.ScreenViewport;
import com.badlogic.gdx.utils.viewport.StretchViewport;
import com.badlogic.gdx.utils.viewport.Viewport;

import games.rednblack.miniaudio.MiniAudioException;

public abstract class AbstractScreen implements Screen, InputProcessor, DelegateListener<String> {
    /**
     * Static, so a save icon that is still counting down reappears when show() runs on the next
     * screen.
     */
    private static final Timer saveIconTimer = new Timer(60, true);
    /**
     * Starts out equal to the debug flag. render() reads it every frame to fill the FPS label and
     * draw the graph.
     */
    public static boolean SHOW_FPS = GBJamGame.DEBUG;
    /**
     * Main UI stage. Between calls its viewport is fakeViewport; act and pointer input swap in
     * uiViewport for the length of the call.
     */
    protected final Stage stage;
    /**
     * Both stages share fullScreenViewport, so resizing one resizes the other.
     */
    protected final Stage mobileInputStage, mobilePauseStage;
    protected final MenuNavigator menuNavigator;
    protected final MenuSelector menuSelector;
    /**
     * Acted and drawn with batchOverlay after the mobile overlay, and only while
     * mobileInputStageVisible is set.
     */
    public final ParticleManager screenSpaceParticles = new ParticleList();
    /**
     * Acted and drawn with batchUI straight after the main stage, inside the frame buffer when it
     * is in use.
     */
    public final ParticleManager stageSpaceParticles = new ParticleList();
    protected boolean showMenuPointer = true;
    protected DelegateInputProcessor touchInputProcessor;
    protected boolean mobileInputStageVisible;
    protected Array<DelegateListener<String>> localeListeners = new Array<>();
    /**
     * Per-screen tweens. They only advance while this screen's actUIStageStuff runs, unlike the
     * global tween manager.
     */
    protected final TweenManager stageTweenManager = new TweenManager();
    protected Viewport fullScreenViewport, uiViewport, mobileOverlayFboViewport;
    /**
     * Shared by all screens. They are created lazily by recreateFBOIfNecessary and freed only by
     * disposeStaticStuff.
     */
    private static FrameBuffer mobileOverlayFBO, fbo;
    /**
     * Once set, neither frame buffer is attempted again and the F8 toggle only buzzes.
     */
    private static boolean fboUnsupported;
    private static boolean invalidated;
    /**
     * changeColor is true on frames that asked for a palette randomize. changedColorLastFrame
     * holds the previous frame's value so a request only fires on a rising edge. accelerometerBack
     * arms the shake trigger.
     */
    private static boolean changeColor, changedColorLastFrame, accelerometerBack;
    /**
     * Popups that are still animating. show() moves them onto each new screen's stage so they
     * survive screen changes.
     */
    private static Array<GBTable> notificationTables = new Array<>();
    /**
     * Scratch colour reused by clearScreen to avoid an allocation on every clear.
     */
    private static final Color tempClearColor = new Color();
    /**
     * Zero-based index into the current colour schema, used to clear the screen each frame.
     */
    protected int clearColor = 1;
    /**
     * When false, the key, scroll and pointer handlers skip the main stage and return false.
     */
    protected boolean stageEnabled = true;
    private OrthographicCamera uiCamera = new OrthographicCamera();
    /**
     * FitViewport sharing uiCamera with the ExtendViewport uiViewport, so updating either changes
     * the same camera.
     */
    private Viewport fakeViewport;
    //Actors
    private final Label presetLabel, fpsLabel;
    private final Image saveIcon;
    private final Timer presetLabelTimer = new Timer(120, false);
    private AnimationImage gamepadIcon;

    /**
     * Builds the stages and fixed UI actors in 240x160 UI units. The flag decides whether touch
     * input reaches the overlay stages and whether the overlay is drawn.
     */
    public AbstractScreen(boolean mobileInputStageVisible) {
        int WIDTH = 240;
        int HEIGHT = 160;
        this.uiViewport = new ExtendViewport(WIDTH, HEIGHT, this.uiCamera);
        this.fakeViewport = new FitViewport(WIDTH, HEIGHT, this.uiCamera);
        this.stage = new Stage(this.fakeViewport, GBJamGame.batchUI);
        this.stage.setDebugAll(GBJamGame.DEBUG_DRAW_STAGE);
        this.fullScreenViewport = new ScreenViewport();
        this.mobileOverlayFboViewport = new StretchViewport(WIDTH, HEIGHT);
        this.mobileInputStage = new Stage(fullScreenViewport, GBJamGame.batchOverlay);
        this.mobilePauseStage = new Stage(fullScreenViewport, GBJamGame.batchOverlay);
        this.menuNavigator = new MenuNavigator();
        // A capture listener sees events before the stage's target actors, so the navigator can
        // react to input first.
        stage.addCaptureListener(this.menuNavigator);

        this.menuSelector = new MenuSelector(this.stageTweenManager);
        stage.addActor(this.menuSelector);

        // The first screen creates the shared frame buffers. Later screens find them already
        // present and skip the creation.
        recreateFBOIfNecessary();

        this.touchInputProcessor = new DelegateInputProcessor(GBJamGame.touchControls);
        this.touchInputProcessor.setEnabled(mobileInputStageVisible);
        this.mobileInputStageVisible = mobileInputStageVisible;
        GBColorSchema schema = GBJamGame.ORIGINAL_SCHEMA;
        presetLabel = new Label("", GBJamGame.skin, "default-font", schema.col4);
        this.stage.addActor(presetLabel);
        presetLabel.pack();
        presetLabel.setPosition(4, 1, Align.bottomLeft);
        fpsLabel = new Label("", GBJamGame.skin, "default-font", schema.col1);
        fpsLabel.setPosition(4, HEIGHT - 6, Align.topLeft);
        this.stage.addActor(fpsLabel);
        saveIcon = new Image(GBJamGame.skin, "floppy");
        saveIcon.setPosition(4, HEIGHT - 4, Align.topLeft);
        saveIcon.setVisible(false);
        // Below the preset label, which show() raises to 999.
        saveIcon.setZIndex(998);
        this.stage.addActor(saveIcon);
    }

    /**
     * Frees the shared frame buffers and drops pending popups. Nulling the buffers lets
     * recreateFBOIfNecessary build them again later.
     */
    public static void disposeStaticStuff() {
        if (fbo != null) {
            fbo.dispose();
            fbo = null;
        }
        if (mobileOverlayFBO != null) {
            mobileOverlayFBO.dispose();
            mobileOverlayFBO = null;
        }
        if (notificationTables != null) {
            notificationTables.clear();
        }
    }

    /**
     * Adds the corner icon, which updateGamepadIconInCorner keeps in step with the controller
     * state. Until this is called, that method does nothing.
     */
    protected void enableGamepadIconInCorner() {
        gamepadIcon = GBJamGame.createGamepadIcon(GBJamGame.isGamepadConnected());
        this.stage.addActor(gamepadIcon);
    }

    protected void updateGamepadIconInCorner() {
        if (gamepadIcon != null) {
            boolean enableIcon = GBJamGame.isGamepadConnected();
            gamepadIcon.getAnimationSheet().setCurrentAnimation(enableIcon ? "connected" : "default");
            // On desktop the icon is always shown, with an animation that depends on the
            // connection. On mobile it is hidden while no gamepad is connected.
            gamepadIcon.setVisible(!GBJamGame.isMobile() || enableIcon); //on mobile only need to display if connected
        }
    }

    /**
     * Desktop gets the main frame buffer, which holds the low-resolution game image. Mobile gets
     * the overlay frame buffer, which needs an alpha channel. A platform that is neither gets no
     * frame buffer. Each is built only while it is null and frame buffers have not been marked
     * unsupported.
     */
    public static void recreateFBOIfNecessary() {
        if (GBJamGame.isDesktop() && !fboUnsupported && fbo == null) {
            // Formats and sizes are tried in the order listed, best first.
            Pixmap.Format[] mainFBOFormats = new Pixmap.Format[]{Pixmap.Format.RGB888, Pixmap.Format.RGB565};
            Vector2[] mainFBOSizes = new Vector2[]{
                    new Vector2(240 * 2, 160 * 2),
                    new Vector2(240, 160)
            };
            fbo = tryMultipleFBOSizes(mainFBOFormats, mainFBOSizes);
        }
        if (GBJamGame.isMobile() && !fboUnsupported && mobileOverlayFBO == null) {
            Pixmap.Format[] mobileOverlayFBOFormats = new Pixmap.Format[] { Pixmap.Format.RGBA8888, Pixmap.Format.RGBA4444 };
            // The first size matches the current window in pixels, so the overlay is tried at full
            // resolution before falling back to the smaller sizes.
            Vector2[] mobileOverlayFBOSizes = new Vector2[] {
                    new Vector2(Gdx.graphics.getWidth(), Gdx.graphics.getHeight()),
                    new Vector2(240 * 2, 160 * 2),
                    new Vector2(240, 160)
            };
            mobileOverlayFBO = tryMultipleFBOSizes(mobileOverlayFBOFormats, mobileOverlayFBOSizes);
        }
    }

    /**
     * Loops over formats on the outside and sizes on the inside and returns the first buffer that
     * is created. For example, on desktop it tries RGB888 at 480x320, then RGB888 at 240x160, then
     * RGB565 at 480x320 and finally RGB565 at 240x160. If every attempt fails, frame-buffer use is
     * switched off in the settings and the shared unsupported flag blocks further attempts.
     */
    public static FrameBuffer tryMultipleFBOSizes(Pixmap.Format[] formats, Vector2[] sizes) {
        FrameBuffer potentialFbo = null;
        for (Pixmap.Format format : formats) {
            for (Vector2 size : sizes) {
                potentialFbo = attemptFBOCreation(format, (int) size.x, (int) size.y);
                if (potentialFbo != null)
                    break;
            }
            if (potentialFbo != null)
                break;
        }
        if (potentialFbo == null) {
            GBJamGame.gameSave.gameSettings.useFBO = false;
            fboUnsupported = true;
        } else {
            // Nearest filtering keeps hard pixel edges when the buffer's texture is scaled up to
            // the window.
            potentialFbo.getColorBufferTexture().setFilter(Texture.TextureFilter.Nearest, Texture.TextureFilter.Nearest);
        }
        return potentialFbo;
    }

    /**
     * Returns null instead of throwing when the driver rejects the format or size. The buffer is
     * created with no depth attachment and with a stencil attachment.
     */
    public static FrameBuffer attemptFBOCreation(Pixmap.Format format, int width, int height) {
        try {
            return new FrameBuffer(format, width, height, false, true);
        } catch (IllegalStateException e) {
            Gdx.app.log("FBO", "Failed FBO creation (" + format.name() + ":" + width + "x" + height + "): " + e.getMessage());
        }
        return null;
    }

    /**
     * Hook called in place of normal rendering while a loading screen covers this one. It does
     * nothing by default.
     */
    public void animateBelowLoadingScreen(float delta) { }

    public void showBelowLoadingScreen() {
        updateGamepadIconInCorner();
    }

    @Override
    public void show() {
        setInputProcessor();
        if (GBJamGame.touchControls != null)
            GBJamGame.touchControls.registerNewScreen(this);
        if (invalidated) {
            // Only clears the static flag that pause() sets.
            invalidated = false;
        }
        //update preset text z-index, because new screens render over it
        if (presetLabel != null) {
            presetLabel.setZIndex(999);
        }

        //add back all notification tables to stage
        for (GBTable table : notificationTables) {
            Stage s = table.getStage();
            // Skips tables that are already on this stage so none is added twice.
            if (s != stage)
                stage.addActor(table);
        }

        // The shared timer has not run out yet, so the save indicator started on an earlier screen
        // keeps showing here.
        if (!saveIconTimer.checkTimer())
            saveIcon.setVisible(true);

        GBJamGame.getInstance().dynamicMouseCursor.setMenu(this.showMenuPointer);
        updateGamepadIconInCorner();

        //restore pointer visibility
        NavigationScreen navScreen = this.menuNavigator.getCurrentNavigationScreen();
        if (navScreen instanceof GBJamNavigationScreen) {
            GBJamNavigationScreen gbJamNavigationScreen = (GBJamNavigationScreen) navScreen;
            gbJamNavigationScreen.setPointerVisible(navScreen.isPointerAvailable());
        }

        // This listener is removed only in dispose().
        L.localisationManager.localeChanged.register(this);
    }

    protected void setInputProcessor() {
        // A new multiplexer is built on every show, so processors from the previous screen are
        // dropped.
        InputMultiplexerWithCrashHandler multiplexer = new InputMultiplexerWithCrashHandler();
        addInputProcessors(multiplexer);
        Gdx.input.setInputProcessor(multiplexer);
        GBJamGame.inGameConsole.resetInputProcessing();
    }

    /**
     * InputMultiplexer offers each event to its processors in the order they were added and stops
     * at the first that returns true. The screen itself comes last and only sees events that the
     * device tracker, ImGui, console bindings, control settings and touch controls let through.
     * Overrides should keep this order unless they mean to change priority.
     */
    protected void addInputProcessors(InputMultiplexer multiplexer) {
        multiplexer.addProcessor(GBJamGame.getInstance().activeDeviceTracker);
        multiplexer.addProcessor(com.aa.gbjam5.ui.ImGuiInputProcessor.getInstance());
        multiplexer.addProcessor(GBJamGame.inGameConsole.getConsoleBindings());
        multiplexer.addProcessor(ControlSettings.getInstance());
        if (GBJamGame.touchControls != null) {
            multiplexer.addProcessor(touchInputProcessor);
        }
        multiplexer.addProcessor(this);
    }

    @Override
    public void resize(int width, int height) {
        uiViewport.update(width, height);
        // The true argument re-centres the camera, so the 240x160 overlay blit covers the whole
        // window.
        mobileOverlayFboViewport.update(width, height, true);

        // The overlay stages work in raw window pixels, so their world size is set to the new
        // pixel size.
        mobileInputStage.getViewport().setWorldSize(width, height);

        mobileInputStage.getViewport().update(width, height);

        if (GBJamGame.touchControls != null)
            GBJamGame.touchControls.resizeHappened(this);

        GBJamGame.inGameConsole.refresh();
        // Recreates a shared frame buffer if it is missing. This is also how the F8 toggle gets
        // the main buffer back.
        recreateFBOIfNecessary();
    }

    @Override
    public void render(float delta) {
        // Converts the frame time into the tick units that every act and tween call below expects.
        float deltaFrames = FPS.toTicks(delta);
        StatsManager.global().trackFramePlayed(ControlSettings.getInstance().anyInputsLastFrame(), deltaFrames, getPlayerForTrackingPurposes());

        // Moves last frame's request into changedColorLastFrame before new triggers are collected.
        // This makes randomizing fire only on the first of consecutive requesting frames.
        changedColorLastFrame = changeColor;
        changeColor = false;
        if (Gdx.input.isPeripheralAvailable(Input.Peripheral.Accelerometer) && GBJamGame.gameSave.gameSettings.shakeToRandomize) {
            float y = Gdx.input.getAccelerometerZ();
            // The shake fires once when Z drops below -9.7 after having been above 0. It then
            // needs another reading above 0 to re-arm, so holding the device still does not repeat
            // it.
            if (accelerometerBack && y < -9.7f) {
                changeColor = true;
                accelerometerBack = false;
            } else if (y > 0) {
                accelerometerBack = true;
            }
        }
        if (GBJamGame.DEBUG && Gdx.input.isKeyJustPressed(Input.Keys.F3)) {
            changeColor = true;
        }
        if (changeColor && !changedColorLastFrame) {
            onRandomizeColor();
        }

        if (Gdx.input.isKeyJustPressed(Input.Keys.F8)) {
            if (fboUnsupported)
                UI.invalidBuzz();
            else {
                // Toggles frame-buffer rendering. resize rebuilds the buffer if it was freed, and
                // the setting is turned back off if no buffer exists afterwards.
                GBJamGame.gameSave.gameSettings.useFBO = !GBJamGame.gameSave.gameSettings.useFBO;
                resize(Gdx.graphics.getWidth(), Gdx.graphics.getHeight()); //recreate main fbo
                if (fbo == null)
                    GBJamGame.gameSave.gameSettings.useFBO = false;
            }
        }

        if (Gdx.input.isKeyJustPressed(Input.Keys.F2)) {
            GBJamGame.colorMaster.shufflePalette(this);
        } else if (Gdx.input.isKeyJustPressed(Input.Keys.F5)) {
            GBJamGame.colorMaster.loadPaletteFromImage(this);
        } else if (Gdx.input.isKeyJustPressed(Input.Keys.F6)) {
            GBJamGame.colorMaster.loadPaletteFromText(this);
        }

        if (GBJamGame.DEMO_MODE && Gdx.input.isKeyJustPressed(Input.Keys.F1)) {
            GBJamGame.openDemoFeedbackForm();
        }
        if (GBJamGame.DEBUG && Gdx.input.isKeyJustPressed(Input.Keys.F11)) {
            GBJamGame.reloadTexturesAndAnimations();
        }
        if (GBJamGame.DEBUG && (Gdx.input.isKeyJustPressed(Input.Keys.F7) || Gdx.input.isKeyJustPressed(Input.Keys.F12))) {
            // A second press stops recording. The edit screen is opened only if it reports itself
            // fine. The early return skips all other drawing for this frame.
            if (GBJamGame.SCREEN_RECORDER.isRecording()) {
                //screen preview
                GifEditScreen gifEditScreen = new GifEditScreen(this);
                if (gifEditScreen.isFine())
                    GBJamGame.getInstance().setScreen(gifEditScreen, true);

                GBJamGame.SCREEN_RECORDER.finishRecording();
            } else {
                // The recording size follows the surface that is actually being drawn to: the
                // frame buffer or the back buffer.
                if (GBJamGame.gameSave.gameSettings.useFBO)
                    GBJamGame.SCREEN_RECORDER.startRecording(20 * 60, fbo.getWidth(), fbo.getHeight());
                else
                    GBJamGame.SCREEN_RECORDER.startRecording(20 * 60, Gdx.graphics.getBackBufferWidth(), Gdx.graphics.getBackBufferHeight());
            }
            return;
        }

        if (GBJamGame.DEBUG && Gdx.input.isKeyJustPressed(Input.Keys.HOME)) {
            L.changeToNext();
        } else if (GBJamGame.DEBUG && Gdx.input.isKeyJustPressed(Input.Keys.END)) {
            L.changeToPrev();
        }

        // Advances by one per rendered frame, regardless of delta, and blanks the preset text when
        // it fires.
        if (this.presetLabelTimer.advanceAndCheckTimer(1)) {
            this.presetLabel.setText("");
        }

        // When the frame buffer is used, everything from the clear to input handling is drawn into
        // it. The finally block always ends the buffer so a failure in a subclass cannot leave it
        // bound.
        try {
            if (GBJamGame.gameSave.gameSettings.useFBO) {
                fbo.begin();
            }

            GBJamGame.colorMaster.actForFrame(GBJamGame.speedmodifier * deltaFrames);
            ////////////////////////////////////////////////////////////////////////////////
            //cls
            if (PaletteShader.shouldRenderHighContrast(true)) {
                clearScreen(GBJamGame.colorMaster.deathSchema.col1);
            } else {
                clearScreen(GBJamGame.colorMaster.schema.getColorZeroIndexed(this.clearColor));
            }

            // UI tweens and the stage act before subclass logic. All three steps get the
            // speed-scaled delta, but actInput gets the raw delta.
            actUIStageStuff(GBJamGame.speedmodifier * deltaFrames);
            actStuff(GBJamGame.speedmodifier * deltaFrames);

            ////////////////////////////////////////////////////////////////////////////////
            //draws
            drawStuff(GBJamGame.speedmodifier * deltaFrames);

            ////////////////////////////////////////////////////////////////////////////////
            //input
            actInput(deltaFrames);

        } finally {
            if (GBJamGame.gameSave.gameSettings.useFBO)
                fbo.end();
        }

        if (GBJamGame.gameSave.gameSettings.useFBO) {
            // Blits the buffer to the window. uiViewport is sized to the window and the texture is
            // drawn over the 240x160 world through uiCamera. The default shader is swapped in so
            // palette shaders are not applied twice, then restored.
            uiViewport.update(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
            clearScreen(GBJamGame.colorMaster.schema.col1);
            Batch batch = stage.getBatch();
            ShaderProgram prevShader = batch.getShader();
            batch.setShader(null);
            batch.setProjectionMatrix(uiCamera.combined);
            batch.setColor(Color.WHITE);
            batch.begin();
            // The v coordinates run opposite to a normal texture draw, which turns the frame
            // buffer image upright.
            batch.draw(AbstractScreen.fbo.getColorBufferTexture(), 0, 0, 240, 160, 0, 0, 1, 1);
            batch.end();
            batch.setShader(prevShader);
        }

        //mobile overlay
        mobileInputStage.getViewport().apply();
        float overlay_alpha = GBJamGame.gameSave.gameSettings.mobileOverlayAlpha;
        if (mobileInputStageVisible) {
            // The pause stage is drawn whenever the overlay is visible. The gameplay controls are
            // drawn only when the subclass allows them and the alpha setting is above zero.
            mobilePauseStage.draw();
            if (isShowGameplayMobileInput()) {
                if (overlay_alpha > 0) {
                    boolean overlayFBOActive = mobileOverlayFBOActive();
                    // With the overlay buffer, the controls are drawn into a transparent target
                    // and blitted once with the overlay alpha. Without it they are drawn directly
                    // and this alpha is not applied.
                    if (overlayFBOActive) {
                        mobileOverlayFBO.begin();
                        clearScreen(new Color(0, 0, 0, 0));
                    }
                    this.mobileInputStage.draw();
                    if (overlayFBOActive) {
                        mobileOverlayFBO.end();
                        Batch batch = GBJamGame.batchOverlayFBO;
                        batch.setProjectionMatrix(mobileOverlayFboViewport.getCamera().combined);
                        // overrideVisibility forces the overlay to full opacity whatever the alpha
                        // setting.
                        batch.setColor(1, 1, 1, GBJamGame.touchControls.overrideVisibility ? 1 : overlay_alpha);
                        batch.begin();
                        batch.draw(AbstractScreen.mobileOverlayFBO.getColorBufferTexture(), 0, 0, 240, 160, 0, 0, 1, 1);
                        batch.end();
                    }
                }
            }
            this.mobileInputStage.getViewport().apply();
            drawScreenSpaceParticles(deltaFrames);
        }

        // Records the frame buffer when it is in use and otherwise passes null. Recording stops as
        // soon as a frame cannot be recorded.
        if (GBJamGame.SCREEN_RECORDER.isRecording() && !GBJamGame.SCREEN_RECORDER.recordFrame(GBJamGame.gameSave.gameSettings.useFBO ? AbstractScreen.fbo : null)) {
            GBJamGame.SCREEN_RECORDER.finishRecording();
        }

        GBJamGame.inGameConsole.draw();
        
        if (SHOW_FPS) {
            fpsLabel.setText(Gdx.graphics.getFramesPerSecond());
            debugRenderFpsGraph(GBJamGame.batch);
        } else {
            fpsLabel.setText("");
        }
    }

    public boolean mobileOverlayFBOActive() {
        return mobileOverlayFBO != null;
    }

    /**
     * Screen-space particles advance only when this is called, which happens only while the
     * overlay is visible.
     */
    private void drawScreenSpaceParticles(float deltaFrames) {
        this.screenSpaceParticles.act(deltaFrames);
        GBJamGame.batchOverlay.begin();
        this.screenSpaceParticles.render(GBJamGame.batchOverlay);
        GBJamGame.batchOverlay.end();
    }

    private void drawStageSpaceParticles(float deltaFrames) {
        this.stageSpaceParticles.act(deltaFrames);
        GBJamGame.batchUI.begin();
        this.stageSpaceParticles.render(GBJamGame.batchUI);
        GBJamGame.batchUI.end();
    }

    public void addStageSpaceParticle(Particle particle) {
        this.stageSpaceParticles.addParticle(particle);
    }

    public void addStageSpaceParticles(Array<Particle> array) {
        this.stageSpaceParticles.addAllParticles(array);
    }

    /**
     * postProcess returns a packed RGBA8888 value, which is unpacked into the scratch colour.
     * Every clear also clears depth and turns on depth testing with less-or-equal, so every frame
     * starts from the same depth state.
     */
    protected void clearScreen(Color color) {
        Color.rgba8888ToColor(tempClearColor, PaletteShader.postProcess(color));
        Gdx.gl.glClearColor(tempClearColor.r, tempClearColor.g, tempClearColor.b, tempClearColor.a);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT | GL20.GL_DEPTH_BUFFER_BIT);
        Gdx.gl.glEnable(GL20.GL_DEPTH_TEST);
        Gdx.gl.glDepthMask(true);
        Gdx.gl.glDepthFunc(GL20.GL_LEQUAL);
    }

    protected void actUIStageStuff(float deltaFrames) {
        // The shared save-icon timer only counts down while the icon is visible.
        if (saveIcon.isVisible()) {
            if (saveIconTimer.advanceAndCheckTimer(deltaFrames))
                saveIcon.setVisible(false);
        }

        //act global and stage tweens
        GBJamGame.getInstance().globalTweenManager.update(deltaFrames);
        this.stageTweenManager.update(deltaFrames);
        this.menuNavigator.act(deltaFrames);

        // The stage acts under the ExtendViewport and is switched back to the FitViewport before
        // anything draws.
        this.stage.setViewport(this.uiViewport);
        this.stage.act(deltaFrames);
        this.stage.setViewport(this.fakeViewport);

        this.mobileInputStage.act(deltaFrames);
        this.mobilePauseStage.act(deltaFrames);
    }

    /**
     * Hook for subclass game logic. It runs after UI acting and before drawing, and does nothing
     * by default.
     */
    protected void actStuff(float deltaFrames) { }

    protected void drawStuff(float deltaFrames) {
        // Sizes the stage's current viewport (the FitViewport) to the frame buffer. For example, a
        // 480x320 buffer shows the 240x160 world at 2x.
        if (GBJamGame.gameSave.gameSettings.useFBO) {
            this.stage.getViewport().update(AbstractScreen.fbo.getWidth(), AbstractScreen.fbo.getHeight());
        }

        this.stage.draw();

        drawStageSpaceParticles(deltaFrames);
    }

    protected void actInput(float deltaFrames) {
        if (GBJamGame.touchControls != null) {
            GBJamGame.touchControls.act(deltaFrames);
        }
        // Control settings are updated at the end of the frame, after subclass logic and drawing.
        ControlSettings.getInstance().actFrame();
    }

    @Override
    public void hide() {

    }

    @Override
    public void pause() {
        // Only recorded here. show() clears it again.
        invalidated = true;
        try {
            SoundManager.getInstance().pause();
            MusicManager.getInstance().pause();
        } catch (MiniAudioException e) {
            com.badlogic.gdx.Gdx.app.error("MINIAUDIO", e.getMessage());
        }
    }

    @Override
    public void resume() {
        // Makes up to three attempts. The loop exits as soon as both managers resume without an
        // exception, so a failed attempt can call SoundManager.resume again.
        for (int i = 0; i < 3; i++) {
            try {
                SoundManager.getInstance().resume();
                MusicManager.getInstance().resume();
                break;
            } catch (MiniAudioException e) {
                com.badlogic.gdx.Gdx.app.error("MINIAUDIO", e.getMessage());
            }
        }
    }

    @Override
    public void dispose() {
        this.stage.dispose();
        this.mobileInputStage.dispose();
        this.mobilePauseStage.dispose();

        if (GBJamGame.touchControls != null) {
            GBJamGame.touchControls.removeListeners(this);
        }
        L.localisationManager.localeChanged.unregister(this);
    }

    @Override
    public boolean keyDown(int keycode) {
        if (this.stageEnabled)
            return this.stage.keyDown(keycode);
        return false;
    }

    @Override
    public boolean keyUp(int keycode) {
        if (this.stageEnabled)
            return this.stage.keyUp(keycode);
        return false;
    }

    @Override
    public boolean keyTyped(char character) {
        if (this.stageEnabled)
            return this.stage.keyTyped(character);
        return false;
    }

    public void enableStageViewportScalingWorkaround() {
        stage.setViewport(uiViewport);
    }

    public void disableStageViewportScalingWorkaround() {
        stage.setViewport(fakeViewport);
    }

    @Override
    public boolean touchDown(int screenX, int screenY, int pointer, int button) {
        // Touches reach the overlay stages whenever touch input is enabled. Their results are
        // ignored, so the main stage still gets the same event.
        if (this.touchInputProcessor.isEnabled()) {
            this.mobileInputStage.touchDown(screenX, screenY, pointer, button);
            this.mobilePauseStage.touchDown(screenX, screenY, pointer, button);

        }
        if (this.stageEnabled) {
            // Input is read under the ExtendViewport, matching act. The FitViewport is restored
            // before returning the stage's result.
            this.stage.setViewport(uiViewport);
            boolean b = this.stage.touchDown(screenX, screenY, pointer, button);
            this.stage.setViewport(fakeViewport);
            return b;
        }
        return false;
    }

    @Override
    public boolean touchUp(int screenX, int screenY, int pointer, int button) {
        if (this.touchInputProcessor.isEnabled()) {
            this.mobileInputStage.touchUp(screenX, screenY, pointer, button);
            this.mobilePauseStage.touchUp(screenX, screenY, pointer, button);
        }
        if (this.stageEnabled) {
            this.stage.setViewport(uiViewport);
            boolean b = this.stage.touchUp(screenX, screenY, pointer, button);
            this.stage.setViewport(fakeViewport);
            return b;
        }
        return false;
    }

    @Override
    public boolean touchDragged(int screenX, int screenY, int pointer) {
        if (this.touchInputProcessor.isEnabled()) {
            this.mobileInputStage.touchDragged(screenX, screenY, pointer);
            this.mobilePauseStage.touchDragged(screenX, screenY, pointer);
        }
        if (this.stageEnabled) {
            this.stage.setViewport(uiViewport);
            boolean b = this.stage.touchDragged(screenX, screenY, pointer);
            this.stage.setViewport(fakeViewport);
            return b;
        }
        return false;
    }

    @Override
    public boolean mouseMoved(int screenX, int screenY) {
        if (this.stageEnabled) {
            this.stage.setViewport(uiViewport);
            boolean b = this.stage.mouseMoved(screenX, screenY);
            this.stage.setViewport(fakeViewport);
            return b;
        }
        return false;
    }

    @Override
    public boolean scrolled(float amountX, float amountY) {
        if (this.stageEnabled)
            return this.stage.scrolled(amountX, amountY);
        return false;
    }

    /**
     * Shows the text and restarts the timer that render() uses to clear it.
     */
    public void showSomeText(String s) {
        this.presetLabel.setText(s);
        this.presetLabelTimer.resetTimer();
    }

    public void hidePreset() {
        this.presetLabel.setText("");
    }

    public void addVersionLabelToCorner() {
        String s = GBJamGame.fullVersionString();
        Label versionLabel = new Label(s, GBJamGame.skin, "default-font", GBJamGame.ORIGINAL_SCHEMA.col4);
        // Anchored bottom-right at x=240, the right edge of the UI world.
        versionLabel.setPosition(240, -1, Align.bottomRight);
        this.stage.addActor(versionLabel);
    }

    /**
     * The whole-game dynamic palette is always randomized. Gameplay screens skip randomizing the
     * current palette.
     */
    public void onRandomizeColor() {
        StatsManager.global().trackEvent(Stat.COLORS_RANDOMIZED);
        GBJamGame.colorMaster.randomizeCompleteDynamicPalette();
        if (!(this instanceof GameplayScreen)) {
           GBJamGame.colorMaster.randomizeCurrentPalette(this);
        }
    }

    /**
     * Builds a panel with an icon and localisable title over a wrapped 200-wide description,
     * anchored 5 units below the top edge. It runs on the global tween manager so it keeps
     * animating across screen changes.
     */
    protected void showPopupMessage(String title, String description, Image headerIcon, float duration, UICallback uiCallback) {
        final GBTable notif = new GBTable(this);
        notif.setBackground("panel2");
        notif.add(headerIcon).align(Align.right).pad(1);
        notif.addL(title).align(Align.left).pad(2);
        notif.row();
        Label label = new GBLabel(description, GBJamGame.skin);
        label.setAlignment(Align.center);
        label.setWrap(true);
        notif.add(label).width(200).align(Align.center).pad(2).colspan(2);
        notif.pack();
        notif.setPosition(240 / 2, 160 - 5, Align.top);

        // The panel slides in over 60 ticks, waits duration*60 ticks (2f gives 120), then slides
        // out over 60 ticks. The final callback takes it out of the shared list and off its stage.
        Timeline.createSequence()
                .push(Tween.from(notif, 2, 60f).target(210))
                .pushPause(duration * 60)
                .push(Tween.to(notif, 2, 60f).target(210))
                .push(Tween.call(new TweenCallback() {
                    @Override
                    public void onEvent(int type, BaseTween<?> source) {
                        notificationTables.removeValue(notif, true);
                        notif.remove();
                    }
                }))
                .start(GBJamGame.getInstance().globalTweenManager)
                .update(0);
        if (uiCallback != null) {
            notif.addListener(uiCallback.asClickListener());
        }
        this.stage.addActor(notif);
        // Registered in the shared list so show() can move the popup onto the next screen while it
        // is still animating.
        notificationTables.add(notif);
    }

    public void showControllerConnectMessage(String deviceName) {
        SoundManager.play(SoundLibrary.GAMEPAD_CONNECT);
        showPopupMessage("popup.controller.connected", deviceName, GBJamGame.createGamepadIcon(true), 2f, null);
        updateGamepadIconInCorner();
    }

    public void showControllerDisconnectMessage(String deviceName) {
        SoundManager.play(SoundLibrary.GAMEPAD_DISCONNECT);
        showPopupMessage("popup.controller.disconnected", deviceName, GBJamGame.createGamepadIcon(false), 2f, null);
        updateGamepadIconInCorner();
    }

    public void showFeedbackReminder() {
        SoundManager.play(SoundLibrary.MENU_MOVE);
        showPopupMessage("demo.feedback", GBJamGame.isMobile() ? "demo.feedback.notif.mobile" : "demo.feedback.notif", GBJamGame.createFeedbackIcon(), 5f, UI.createDemoFeedbackFormCallback());
    }

    public void showPurchaseRestoreFailedPopup() {
        showPopupMessage("ERROR", "mobile.purchase.restore.failed", UI.getIcon(24), 3f, null);
    }

    public void showNothingToRestorePopup() {
        showPopupMessage("INFO", "mobile.purchase.restore.none", UI.getIcon(52), 3f, null);
    }

    public void showPurchaseFailedPopup(String msg) {
        showPopupMessage("mobile.purchase.failed", msg, UI.getIcon(24), 3f, null);
    }

    public void showPurchaseCanceledPopup() {
        showPopupMessage("INFO", "mobile.purchase.canceled", UI.getIcon(52), 3f, null);
    }

    /**
     * msg must not be null. The exact text ":)" selects the alternate icon.
     */
    public void showAlreadyUnlockedPopup(String msg) {
        Image icon = UI.getIcon(52);
        if (msg.equals(":)"))
            icon = UI.getIcon(53);
        showPopupMessage("INFO", "mobile.purchase.restore.already", icon, 3f, null);
    }

    public void showGenericErrorPopup(String msg) {
        showPopupMessage("ERROR", msg, UI.getIcon(24), 3f, null);
    }

    /**
     * Subclasses return the player so per-frame stats include it. The base screen passes null.
     */
    public Player getPlayerForTrackingPurposes() {
        return null;
    }

    public void addLocaleListener(DelegateListener<String> delegateListener) {
        localeListeners.add(delegateListener);
    }

    public Array<DelegateListener<String>> getLocaleListeners() {
        return localeListeners;
    }

    /**
     * Locale change events from the localisation manager are forwarded to each registered listener
     * in the order it was added.
     */
    @Override
    public void onEvent(Object source, String v) {
        for (DelegateListener<String> localeListener : localeListeners) {
            localeListener.onEvent(source, v);
        }
    }

    public Stage getMobileInputStage() {
        return mobileInputStage;
    }

    public Stage getMobilePauseStage() {
        return mobilePauseStage;
    }

    public Stage getStage() {
        return stage;
    }

    /**
     * Puts the shared selector back on the stage if something removed it, and returns it.
     */
    public MenuSelector setupMenuPointer() {
        if (this.menuSelector.getStage() == null)
            this.stage.addActor(this.menuSelector);
        return this.menuSelector;
    }

    public void setMenuPointerVisibility(boolean visible) {
        this.menuSelector.setVisible(visible);
    }

    /**
     * Advances only subclass logic by one tick. UI, tweens, drawing and input are not touched.
     */
    public void stepOneFrame() {
        actStuff(1);
    }

    /**
     * Draws the recent FPS samples as a 2x1 pair per sample at x=i, the first texture at y=value
     * and the second one unit above it. A second row at y=60 across the same width is drawn for
     * comparison. It uses whatever projection the given batch already has.
     */
    public void debugRenderFpsGraph(Batch batch) {
        Array<IntWrapper> lastFPS = PerformanceTracker.getLastFPS();
        TextureRegion weapon = TextureManager.getInstance().getTextureFromSpriteSheet("objects/plain", 1);
        TextureRegion breeze = TextureManager.getInstance().getTextureFromSpriteSheet("objects/plain", 2);
        batch.begin();
        for (int i = 0; i < lastFPS.size; i++) {
            batch.draw(weapon, i, lastFPS.get(i).value * 1f,   2, 1);
            batch.draw(breeze, i, lastFPS.get(i).value * 1f + 1, 2, 1);
        }
        for (int i = 0; i < lastFPS.size; i++) {
            batch.draw(weapon, i, 60f,   2, 1);
            batch.draw(breeze, i, 61F, 2, 1);
        }
        batch.end();
    }

    public void showSaveIcon() {
        this.saveIcon.setVisible(true);
        saveIconTimer.resetTimer();
    }

    public void setMobileInputStageVisible(boolean b) {
        this.mobileInputStageVisible = b;
    }

    @SuppressWarnings("unchecked")
    public void startIndependentTween(BaseTween tween) {
        tween.start(this.stageTweenManager);
    }

    protected FrameBuffer getFbo() {
        return fbo;
    }

    public void drawImGUI() {
        GBJamGame.inGameConsole.getConsoleBindings().drawImguiBindings();
    }

    /**
     * A change in the input mapping makes the menu pointer of the current navigation screen
     * visible again.
     */
    public void notifyInputMapUpdated(PlayerInputController playerInputController) {
        NavigationScreen navScreen = this.menuNavigator.getCurrentNavigationScreen();
        if (navScreen instanceof GBJamNavigationScreen) {
            GBJamNavigationScreen gbJamNavigationScreen = (GBJamNavigationScreen) navScreen;
            gbJamNavigationScreen.setPointerVisible(true);
        }
    }

    /**
     * Subclasses return false to hide the gameplay touch controls while keeping the pause overlay
     * and particles.
     */
    public boolean isShowGameplayMobileInput() {
        return true;
    }
}

/*
 * Builds the title screen: an animated logo that slides in with sounds, a vertical menu whose
 * buttons depend on the demo, mobile, standalone and free-to-try flags, and a hidden quit
 * confirmation popup. The constructor runs initUI, which lays out the title through initTitle and
 * then the menu through initMenu. Callbacks created in initMenu share the quitConfirmTable field
 * and the single navigation screen, so the popup can be shown and hidden from menu actions. Each
 * frame, actStuff offsets the title by the smoothed accelerometer reading, and any key or touch
 * resets replayTimer.
 */
package com.aa.gbjam5.ui;

import aurelienribon.tweenengine.Timeline;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenEquations;
import aurelienribon.tweenengine.equations.Quart;

import com.aa.gbjam5.GBJamGame;
import com.aa.gbjam5.dal.MusicLibrary;
import com.aa.gbjam5.dal.SoundLibrary;
import com.aa.gbjam5.dal.data.Difficulty;
import com.aa.gbjam5.dal.data.GameProfile;
import com.aa.gbjam5.dal.data.stats.StatsManager;
import com.aa.gbjam5.dal.palette.DynamicPalette;
import com.aa.gbjam5.logic.util.DelegateListener;
import com.aa.gbjam5.ui.element.AnimationImage;
import com.aa.gbjam5.ui.element.BuyPopup;
import com.aa.gbjam5.ui.extension.ExtensionPoint;
import com.aa.gbjam5.ui.generic.UICallback;
import com.aa.gbjam5.ui.generic.localisation.GBTable;
import com.aa.gbjam5.ui.generic.localisation.GBTextButton;
import com.aa.gbjam5.ui.generic.mobile.PauseButton;
import com.aa.gbjam5.ui.generic.navigation.NavigationNode;
import com.aa.tonigdx.dal.audio.MusicManager;
import com.aa.tonigdx.dal.audio.SoundManager;
import com.aa.tonigdx.dal.input.remap.Remapper;
import com.aa.tonigdx.logic.Timer;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;

/**
 * Main title screen - Start a new game, go to settings, see credits
 */
public class TitleScreen extends AbstractScreen {

    /**
     * The timer length is this value times 60, so 28 gives 1680. It is read only when a
     * TitleScreen is constructed, so changing it affects later instances only.
     */
    public static float demoTimeoutSeconds = 28;
    private final Timer replayTimer = new Timer(demoTimeoutSeconds * 60, false);
    /**
     * Group names that tag navigation nodes. QUIT_CONFIRM must match between node creation,
     * setSelected and pushModalGroups for the popup to take focus.
     */
    private String BUY_DIALOG = "buy";
    private String QUIT_CONFIRM = "quit";
    private Table rootTable;
    private Table mainTable;
    private Table titleContainer;
    /**
     * Resting position of the title, captured once in initTitle. Tilt offsets are added to it each
     * frame rather than accumulated on the current position.
     */
    private final Vector2 titleContainerOgPosition = new Vector2();

    /**
     * Static, so the smoothed reading in acceleratorPosition carries over from one TitleScreen
     * instance to the next.
     */
    public static final Vector3 acceleratorTemp = new Vector3();
    public static final Vector3 acceleratorPosition = new Vector3();
    private AnimationImage demoImage;
    private GBTextButton buyButton;
    private BuyPopup buyPopup;
    private GBTable quitConfirmTable;

    public TitleScreen() {
        super(false);
        initUI(GBJamGame.skin);
        MusicManager.getInstance().playIfNotAlreadyPlaying(MusicLibrary.MENU_MUSIC);
        MusicManager.getInstance().setTrackVolume(1);

        if (GBJamGame.DEBUG) {
            StatsManager.global().debug();
        }
        PauseButton.teaseAtStartOfLevel = true;
    }

    /**
     * Order matters here: the title is added to rootTable before mainTable, and the menu's left
     * edge is placed at (10, 80).
     */
    private void initUI(Skin skin) {
        rootTable = new Table(skin);
        rootTable.setFillParent(true);
        initTitle(rootTable);
        mainTable = new Table(skin);
        initMenu(skin);
        mainTable.setPosition(10, 80, Align.left);
        rootTable.addActor(mainTable);
        stage.addActor(rootTable);
        rootTable.pack();
    }

    private void initTitle(Table rootTable) {
        titleContainer = new Table(GBJamGame.skin);
        //set size
        titleContainer.setSize(164, 114);

        Actor emblem = AnimationImage.create("logo_emblem");
        emblem.setVisible(false);
        titleContainer.addActor(emblem);

        demoImage = AnimationImage.create("logo_demo");
        demoImage.setVisible(false);
        titleContainer.addActor(demoImage);
        // Anchored by its bottom-right corner inside the 164 by 114 container.
        demoImage.setPosition(144, 2, Align.bottomRight);

        AnimationImage textImage = AnimationImage.create("logo_text");
        titleContainer.addActor(textImage);

        // Two branches start together: a pause of 2 followed by the start sound, and the text
        // sliding in from 200 above its place. When both finish, the finish sound plays and the
        // demo label is revealed if needed. The label then flies in from an offset of (-200, 200)
        // alongside a second from-tween on it, and the slap sound plays at the end.
        Timeline.createSequence().beginParallel()
                .beginSequence()
                .pushPause(2)
                .push(Tween.call(new UICallback() {
                    @Override
                    public void execute() {
                        SoundManager.play(SoundLibrary.MAIN_TITLE_START);
                    }
                })).end()
                .push(Tween.from(textImage, 9, 60)
                        .targetRelative(0, 200).ease(TweenEquations.easeOutBack))
                .end()
                .push(Tween.call(new UICallback() {
                    @Override
                    public void execute() {
                        SoundManager.play(SoundLibrary.MAIN_TITLE_FINISH);
                        if (shouldShowDemoLabel()) {
                            demoImage.setVisible(true);
                        }
                    }
                }))
                .beginParallel()
                .push(Tween.from(demoImage, 9, 60)
                        .targetRelative(-200, 200).ease(Quart.IN))
                .push(Tween.from(demoImage, 6, 60)
                        .target(5).ease(Quart.IN))
                .end()
                .push(Tween.call(new UICallback() {
                    @Override
                    public void execute() {
                        if (shouldShowDemoLabel()) {
                            SoundManager.play(SoundLibrary.SLAP);
                        }
                    }
                }))
                .start(stageTweenManager);
        // Advancing the manager once right after start lets the text tween, which begins at time
        // zero, take its offset start values before the first frame is drawn.
        stageTweenManager.update(1);

        titleContainer.setPosition(240, 70, Align.right);
        // Read back after aligning by the right edge, so this stores the resulting bottom-left
        // corner, which is what actStuff later passes to setPosition.
        titleContainerOgPosition.set(titleContainer.getX(), titleContainer.getY());
        rootTable.addActor(titleContainer);

        // The demo label was added before the text image, so it must be raised to draw over the
        // text.
        demoImage.toFront();
    }

    /**
     * Clears and rebuilds the menu around one navigation screen. Each button is added as a table
     * row and its node is appended to topLayer in the same order, so vertical linking follows the
     * visual order.
     */
    private void initMenu(final Skin skin) {
        mainTable.clearChildren();
        final GBJamNavigationScreen keyboardMenu = new GBJamNavigationScreen(this);
        menuNavigator.setSingleNavigationScreen(keyboardMenu);
        // In demo mode, an existing demo save leads to the continue screen and a missing one
        // starts a fresh Normal game; otherwise the save slot screen opens.
        UICallback startGame = new UICallback() {
            @Override
            public void execute() {
                //start the game
                if (GBJamGame.DEMO_MODE) {
                    GameProfile profile = GBJamGame.getInstance().saveFileManager.tryToGetDemoSave();
                    if (profile != null) {
                        //show demo game window
                        GBJamGame.getInstance().setScreen(new DemoContinueScreen(profile));
                    } else {
                        //fresh demo
                        GBJamGame.startNewGame("demo", Difficulty.Normal);
                    }
                } else {
                    GBJamGame.getInstance().setScreen(new SaveSelectScreen());
                }
            }
        };
        UICallback gotoSettings = UI.createSettingsCallback(this);
        UICallback gotoNewsletter = UI.createNewsletterCallback();
        Array<NavigationNode> topLayer = new Array<>();

        GBTextButton startGameBtn = new GBTextButton("menu.main.play", skin, "button2").register(this);
        startGameBtn.padInnerText(2, 2, 2, 2);
        startGameBtn.addIconFromMappingIcons(25).pad(2);

        NavigationNode startGameNode = NavigationNode.create(keyboardMenu, startGameBtn, startGame);
        mainTable.add(startGameBtn)
                .align(Align.right).fillX().minWidth(60)
                .space(4).padLeft(14).row();
        topLayer.add(startGameNode);

        GBTextButton gotoSettingsBtn = new GBTextButton("", skin).register(this);
        gotoSettingsBtn.addIconFromMappingIcons(19).pad(1);
        NavigationNode gotoSettingsNode = NavigationNode.create(keyboardMenu, gotoSettingsBtn, gotoSettings);
        mainTable.add(gotoSettingsBtn)
                .align(Align.right).fillX().space(2).padLeft(7).padRight(7).row();
        topLayer.add(gotoSettingsNode);

        GBTextButton showCreditsBtn = new GBTextButton("", skin).register(this);
        showCreditsBtn.addIconFromMappingIcons(40).pad(1);
        NavigationNode showCreditsNode = NavigationNode.create(keyboardMenu, showCreditsBtn, UI.createCreditsCallback(this));
        mainTable.add(showCreditsBtn)
                .align(Align.right).fillX().space(2).padRight(14).row();
        topLayer.add(showCreditsNode);

        // Desktop gets the newsletter button, non-standalone mobile gets the mobile info button,
        // and standalone mobile gets neither.
        if (!GBJamGame.isMobile()) {
            GBTextButton gotoNewsletterBtn = new GBTextButton("", skin).register(this);
            gotoNewsletterBtn.addIconFromMappingIcons(41).pad(1);
            NavigationNode gotoNewsletterNode = NavigationNode.create(keyboardMenu, gotoNewsletterBtn, gotoNewsletter);
            mainTable.add(gotoNewsletterBtn)
                    .align(Align.right).fillX().space(2).padLeft(7).padRight(7).row();
            topLayer.add(gotoNewsletterNode);
        } else if (!GBJamGame.STANDALONE) {
            GBTextButton mobileInfoBtn = new GBTextButton("", skin).register(this);
            mobileInfoBtn.addIconFromMappingIcons(52).pad(1);
            NavigationNode showMobileInfoNode = NavigationNode.create(keyboardMenu, mobileInfoBtn, UI.createMobileInfoScreenCallback(this));
            mainTable.add(mobileInfoBtn)
                    .align(Align.right).fillX().space(2).padLeft(7).padRight(7).row();
            topLayer.add(showMobileInfoNode);
        }

        // The buy button appears only on mobile builds that are free to try.
        if (GBJamGame.FREE_TO_TRY && GBJamGame.isMobile()) {
            buyButton = new GBTextButton("mobile.purchase.buy", skin, "button2").register(this);
            buyButton.addIconFromMappingIcons(51).pad(1);
            NavigationNode buyNode = NavigationNode.create(keyboardMenu, buyButton, new UICallback() {
                @Override
                public void execute() {
                    showBuyDialog(keyboardMenu);
                }
            });
            mainTable.add(buyButton).align(Align.right).fillX().space(2).padLeft(14).row();
            topLayer.add(buyNode);
        }

        // Refers to quitConfirmTable, which is only assigned further down; this works because the
        // callback runs after initMenu has finished. It selects the first node of the quit group
        // and pushes that group as modal, so navigation stays inside the popup.
        UICallback quitGameScreen = new UICallback() {
            @Override
            public void execute() {
                //popup
                quitConfirmTable.setVisible(true);
                quitConfirmTable.toFront();
                keyboardMenu.setSelected(QUIT_CONFIRM, 0);
                keyboardMenu.pushModalGroups(QUIT_CONFIRM);
            }
        };
        // Reverses quitGameScreen: it hides the popup, pops the modal group and returns the
        // selection to the "Standard" group.
        UICallback cancelQuit = new UICallback() {
            @Override
            public void execute() {
                quitConfirmTable.setVisible(false);
                keyboardMenu.popModalGroups();
                keyboardMenu.moveSelectionToButtonGroup("Standard");
            }
        };
        // On mobile there is no quit button; the back action of the "Standard" group opens the
        // same confirmation instead.
        if (!GBJamGame.isMobile()) {
            GBTextButton quitGameBtn = new GBTextButton("", skin).register(this);
            quitGameBtn.addIconFromMappingIcons(21).pad(1);
            final NavigationNode quitGameNode = NavigationNode.create(keyboardMenu, quitGameBtn, quitGameScreen, true);
            mainTable.add(quitGameBtn)
                    .align(Align.right).fillX().padLeft(14).row();
            topLayer.add(quitGameNode);
        } else {
            keyboardMenu.setBackAction("Standard", quitGameScreen);
        }
        keyboardMenu.setWrap(false);
        UI.linkAllVertical(topLayer);

        // The popup's message spans both columns above the two buttons. Cancel is registered first
        // in the QUIT_CONFIRM group and carries the back icon.
        quitConfirmTable = new GBTable(this);
        quitConfirmTable.background("panel");
        quitConfirmTable.setVisible(false);
        quitConfirmTable.addL("pause.quit.game").colspan(2).pad(2).row();
        final GBTextButton cancelQuitBtn = new GBTextButton("pause.quit.cancel", skin).register(this);
        NavigationNode.create(keyboardMenu, cancelQuitBtn, cancelQuit, QUIT_CONFIRM, true);
        cancelQuitBtn.addBackIcon();
        quitConfirmTable.add(cancelQuitBtn).pad(2);
        final GBTextButton quitForRealBtn = new GBTextButton("pause.quit.confirm", skin, "button2").register(this);
        NavigationNode.create(keyboardMenu, quitForRealBtn, UI.quitGameCallback(), QUIT_CONFIRM);
        quitForRealBtn.addIconFromMappingIcons(21);
        quitConfirmTable.add(quitForRealBtn).pad(2);
        final Vector2 center = GBJamGame.centerOfScreen();
        // Packing first gives the table its size, so that centre alignment positions it correctly.
        quitConfirmTable.pack();
        quitConfirmTable.setPosition(center.x, center.y, Align.center);

        // Localised text changes the button widths, so the popup is re-packed and re-centred
        // whenever the locale changes.
        addLocaleListener(new DelegateListener<String>() {
            @Override
            public void onEvent(Object sender, String locale) {
                //re-layout the quit popup for the new locale
                final Vector2 center = GBJamGame.centerOfScreen();
                quitConfirmTable.pack();
                quitConfirmTable.setPosition(center.x, center.y, Align.center);
            }
        });

        // Added to the stage rather than rootTable, so it is centred in stage coordinates
        // independently of the menu layout.
        stage.addActor(quitConfirmTable);

        // The inner table is packed before the outer one so the root's size reflects the finished
        // menu.
        mainTable.pack();
        rootTable.pack();
        enableGamepadIconInCorner();
    }

    /**
     * The popup is created on the first call and reused on later calls.
     */
    public void showBuyDialog(GBJamNavigationScreen keyboardMenu) {
        if (buyPopup == null) {
            buyPopup = BuyPopup.showBuyPopup(this, keyboardMenu, BUY_DIALOG);
        } else {
            buyPopup.showBuyDialog();
        }
    }

    @Override
    protected void actStuff(float delta) {
        super.actStuff(delta);
        // Each frame moves the smoothed vector an eighth of the way toward the raw reading. The
        // vertical offset folds back beyond 5: a z of 7 becomes 10 - 7 = 3, a z of -7 becomes -3,
        // and a z of 12 becomes -2, so small tilts track directly while large ones ease back. The
        // horizontal offset uses the smoothed y without any limit.
        if (Gdx.input.isPeripheralAvailable(Input.Peripheral.Accelerometer)) {
            acceleratorTemp.set(Gdx.input.getAccelerometerX(), Gdx.input.getAccelerometerY(), Gdx.input.getAccelerometerZ());
            acceleratorPosition.lerp(acceleratorTemp, 0.125f); //lower is smoother, higher is snappier
            float tooBigAmount = 5;
            float compensatedx = acceleratorPosition.y;
            float compensatedy = acceleratorPosition.z;
            if (compensatedy < -tooBigAmount) {
                compensatedy = -tooBigAmount * 2.0f - compensatedy;
            } else if (compensatedy > tooBigAmount) {
                compensatedy = tooBigAmount * 2.0f - compensatedy;
            }
            titleContainer.setPosition(titleContainerOgPosition.x + compensatedx, titleContainerOgPosition.y + compensatedy);
        }

        // This debug-only shortcut switches screens only if a "Visualizer" extension screen can be
        // obtained.
        if (Gdx.input.isKeyJustPressed(Input.Keys.F10) && GBJamGame.DEBUG) {
            AbstractScreen visualizer = ExtensionPoint.getExtensionScreen("Visualizer", this);
            if (visualizer != null) {
                GBJamGame.getInstance().setScreen(visualizer, true);
            }
        }
    }

    /**
     * Each time the screen is shown it turns music ducking off, restores the palette's stored
     * colours and applies colour schema 77, then queues any unlock notifications.
     */
    @Override
    public void show() {
        super.show();
        GBJamGame.getInstance().setMusicDucking(false);
        DynamicPalette.resetToOgColors();
        GBJamGame.colorMaster.changeColorSchemaToDynamicIndex(77);
        GBJamGame.showUnlockNotifScreenIfNecessary(this, onNotifDismiss);
    }

    /**
     * Passes itself as the dismiss callback, so each dismissal triggers the check again and
     * notifications can follow one after another.
     */
    private UICallback onNotifDismiss = new UICallback() {
        @Override
        public void execute() {
            GBJamGame.showUnlockNotifScreenIfNecessary(TitleScreen.this, onNotifDismiss);
        }
    };

    @Override
    public void dispose() {
        // The remapper's listeners are cleared before the base class disposes the rest of the
        // screen.
        Remapper.getInstance().clearListeners();
        super.dispose();
    }


    // ########################### INPUT
    @Override
    public boolean touchDown(int screenX, int screenY, int pointer, int button) {
        // Resets the timer and still forwards the event, so menu handling is unchanged.
        replayTimer.resetTimer();
        return super.touchDown(screenX, screenY, pointer, button);
    }

    @Override
    public boolean keyDown(int keycode) {
        replayTimer.resetTimer();
        return super.keyDown(keycode);
    }

    /**
     * Checked twice in the intro timeline, once to reveal the label and once to play the slap
     * sound.
     */
    public boolean shouldShowDemoLabel() {
        return GBJamGame.DEMO_MODE || GBJamGame.FREE_TO_TRY;
    }


}

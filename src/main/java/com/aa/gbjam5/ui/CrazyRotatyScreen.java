/*
 * Builds the stage-select menu as a ring of pages that rotate in and out around a pivot above each
 * page, with a big gear and two corner indicators animating on every swap. Left and right shift
 * inputs, indicator clicks and back presses all go through swapScreen, which uses the current
 * page's index in subScreens to pick a neighbour, wrapping at both ends. A hidden page with the
 * circular bonus stage is not in the ring and is reached only when the last ten swap directions
 * match a fixed sequence. Stage buttons open a sliding info panel, and swaps are ignored while it
 * is active. Unlock reveals made while building set flags that show() consumes to play a sound and
 * save.
 */
package com.aa.gbjam5.ui;

import com.aa.gbjam5.GBJamGame;
import com.aa.gbjam5.dal.MusicLibrary;
import com.aa.gbjam5.dal.SoundLibrary;
import com.aa.gbjam5.dal.data.Difficulty;
import com.aa.gbjam5.dal.data.GameProfile;
import com.aa.gbjam5.dal.data.input.MenuAction;
import com.aa.gbjam5.logic.levels.LevelData;
import com.aa.gbjam5.logic.levels.Levels;
import com.aa.gbjam5.ui.element.AnimationImage;
import com.aa.gbjam5.ui.element.BuyPopup;
import com.aa.gbjam5.ui.generic.UICallback;
import com.aa.gbjam5.ui.generic.localisation.GBTextButton;
import com.aa.gbjam5.ui.generic.localisation.LinkedButton;
import com.aa.gbjam5.ui.generic.localisation.ParallaxButton;
import com.aa.gbjam5.ui.generic.mobile.PauseButton;
import com.aa.gbjam5.ui.generic.navigation.NavigationNode;
import com.aa.tonigdx.dal.audio.MusicManager;
import com.aa.tonigdx.dal.audio.SoundManager;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.AfterAction;
import com.badlogic.gdx.scenes.scene2d.actions.ParallelAction;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;

public class CrazyRotatyScreen extends AbstractScreen {
    /**
     * Static, so the smoothed accelerometer reading survives across instances of this screen;
     * actStuff lerps it toward each new reading and never resets it.
     */
    public static final Vector3 acceleratorPosition = new Vector3();
    public static final Vector3 acceleratorTemp = new Vector3();
    private final Vector2 leftAnchor = new Vector2();
    private final Vector2 rightAnchor = new Vector2();
    /**
     * Swap directions that must be entered in order to reach the circular page: -1 is a left swap
     * and 1 is a right swap. checkSequence walks it with sequencePointer.
     */
    private final Array<Integer> sequence = new Array<Integer>(new Integer[]{-1, 1, -1, -1, 1, -1, 1, -1, -1, 1});
    private final Array<ParallaxButton> parallaxButtons = new Array<ParallaxButton>();
    private final UICallback switchLeft;
    private final UICallback switchRight;
    private final UICallback switchLeftViaMouse;
    private final UICallback switchRightViaMouse;
    private final GameProfile cont;
    private final GBJamNavigationScreen navigationScreen;
    private final Image bigGear;
    private final Array<Image> bigGearSpokes;
    private final Table leftIndicator;
    private final Table rightIndicator;
    private final LinkedButton leftIcon;
    private final LinkedButton rightIcon;
    private final Array<RotatySubScreen> subScreens;
    private final RotatySubScreen optionsSubScreen;
    private final RotatySubScreen circularSubScreen;
    private final StageInfoPanel stageInfoPanel;
    private BuyPopup buyPopup;
    /**
     * Passes itself as the dismiss callback, so each dismissed unlock notification checks again
     * and shows the next one, if any.
     */
    private UICallback onNotifDismiss = new UICallback() {
        @Override
        public void execute() {
            GBJamGame.showUnlockNotifScreenIfNecessary(CrazyRotatyScreen.this, CrazyRotatyScreen.this.onNotifDismiss);
        }
    };

    /**
     * Action that runs its callback once and finishes at once by returning true, so inside a
     * SequenceAction it is an instant step between timed steps.
     */
    static class CallAction extends Action {
        private final UICallback callback;

        public CallAction(final UICallback callback) {
            this.callback = callback;
        }

        @Override
        public boolean act(float delta) {
            this.callback.execute();
            return true;
        }
    }

    /**
     * Both flags are set by addStageButton during construction when a stage is revealed. show()
     * clears them after playing the unlock sound and saving.
     */
    private boolean playUnlockSFX;
    private boolean needToSaveSomething;
    /**
     * Number of consecutive sequence matches so far. It is reset to 0 by a wrong swap and never
     * wraps on its own, so the modulo in checkSequence keeps the lookup in range.
     */
    private int sequencePointer;

    {
        // Keyboard and controller versions: they play a fake press on the indicator icon and let
        // swapScreen move the selection to the new page's default node.
        this.switchLeft = new UICallback() {
            @Override
            public void execute() {
                UI.fakePressAnimation(CrazyRotatyScreen.this.leftIcon);
                CrazyRotatyScreen.this.swapScreen(-1);
            }
        };
        this.switchRight = new UICallback() {
            @Override
            public void execute() {
                UI.fakePressAnimation(CrazyRotatyScreen.this.rightIcon);
                CrazyRotatyScreen.this.swapScreen(1);
            }
        };
        // Mouse versions, started by clicking an indicator: no fake press, and swapScreen is told
        // not to change the default selection.
        this.switchLeftViaMouse = new UICallback() {
            @Override
            public void execute() {
                CrazyRotatyScreen.this.swapScreen(-1, false);
            }
        };
        this.switchRightViaMouse = new UICallback() {
            @Override
            public void execute() {
                CrazyRotatyScreen.this.swapScreen(1, false);
            }
        };
    }

    /**
     * Page still rotating out from the previous swap. If the next swap targets it, it turns back
     * from its current angle instead of restarting from 90 degrees.
     */
    private RotatySubScreen lastScreenInTransit;
    private RotatySubScreen currentScreen;
    private NavigationNode quitNode;


    public CrazyRotatyScreen(GameProfile cont){
        super(false);
        this.cont = cont;

        this.navigationScreen = new GBJamNavigationScreen(this);
        this.menuNavigator.setSingleNavigationScreen(this.navigationScreen);

        this.bigGear = AnimationImage.create("big_gear");
        this.bigGear.setOrigin(Align.center);
        // The spokes below use the same centre, so the gear and spokes rotate about one shared
        // point.
        this.bigGear.setPosition(120f, 182f, Align.center);
        this.stage.addActor(this.bigGear);


        this.bigGearSpokes = new Array<Image>();
        for (int i = 0; i < 5; i++) {
            Image spoke = AnimationImage.create("big_gear", "spoke" + i);
            spoke.setOrigin(Align.center);
            spoke.setPosition(120f, 182f, Align.center);
            // Spreads the five spokes 36 degrees apart (0, 36, 72, 108, 144), which covers half a
            // turn.
            spoke.rotateBy(180 / 5f * i);
            this.stage.addActor(spoke);
            this.bigGearSpokes.add(spoke);
        }


        this.leftIndicator = new Table(GBJamGame.skin);
        this.rightIndicator = new Table(GBJamGame.skin);

        this.leftIndicator.setTransform(true);
        this.rightIndicator.setTransform(true);

        // Each indicator holds two linked buttons. The top one is a non-selectable navigation node
        // that swaps on mouse click, and the bottom one is the icon that the keyboard swap
        // callbacks animate.
        LinkedButton leftIndicatorLink = new LinkedButton(GBJamGame.skin, "rotaty2");
        this.leftIndicator.add(leftIndicatorLink).size(32, 32).row();
        NavigationNode.create(this.navigationScreen, this.leftIndicator, this.switchLeftViaMouse).setSelectable(false);

        LinkedButton rightIndicatorLink = new LinkedButton(GBJamGame.skin, "rotaty1");
        this.rightIndicator.add(rightIndicatorLink).size(32, 32).row();
        NavigationNode.create(this.navigationScreen, this.rightIndicator, this.switchRightViaMouse).setSelectable(false);

        this.leftIcon = new LinkedButton(GBJamGame.skin, "rotaty2");
        this.leftIndicator.add(this.leftIcon).size(32, 32);

        this.rightIcon = new LinkedButton(GBJamGame.skin, "rotaty1");
        this.rightIndicator.add(this.rightIcon).size(32, 32);

        leftIndicatorLink.link(this.leftIcon);
        rightIndicatorLink.link(this.rightIcon);

        this.leftIndicator.pack();
        this.leftIndicator.setPosition(20f, 80f, Align.center);
        // Origins on the inner top corners make the swap scaling grow and shrink toward the centre
        // of the screen.
        this.leftIndicator.setOrigin(Align.topRight);
        // Records the packed table's bottom-left corner after centring at (20, 80). The swap
        // animation returns the indicator here after moving and scaling it.
        this.leftAnchor.set(this.leftIndicator.getX(), this.leftIndicator.getY());

        this.rightIndicator.pack();
        this.rightIndicator.setPosition(220f, 80f, Align.center);
        this.rightIndicator.setOrigin(Align.topLeft);
        this.rightAnchor.set(this.rightIndicator.getX(), this.rightIndicator.getY());

        this.stage.addActor(this.leftIndicator);
        this.stage.addActor(this.rightIndicator);

        this.subScreens = new Array<RotatySubScreen>();

        RotatySubScreen ssScreen;
        // Back is ignored while a buy popup is showing. Otherwise it swaps toward the options
        // page: right if options is the right neighbour, else left.
        UICallback backCallback = new UICallback() {
            @Override
            public void execute() {
                if (CrazyRotatyScreen.this.buyPopup == null || !CrazyRotatyScreen.this.buyPopup.isVisible()) {
                    if (CrazyRotatyScreen.this.getRightSubScreen() == CrazyRotatyScreen.this.optionsSubScreen) {
                        CrazyRotatyScreen.this.switchRight.execute();
                    } else {
                        CrazyRotatyScreen.this.switchLeft.execute();
                    }
                }
            }
        };
        // Only the stage, final and training groups get this back action. The options group gets
        // its own back action below, and the circular group gets none here.
        this.navigationScreen.setBackAction("ss", backCallback);
        this.navigationScreen.setBackAction("final", backCallback);
        this.navigationScreen.setBackAction("tr", backCallback);

        // Every group, including the circular page's, gets the same shift actions, so shifting
        // works from any page.
        this.navigationScreen.setGroupAction("ss", this.switchLeft, MenuAction.LEFT_SHIFT);
        this.navigationScreen.setGroupAction("ss", this.switchRight, MenuAction.RIGHT_SHIFT);

        this.navigationScreen.setGroupAction("final", this.switchLeft, MenuAction.LEFT_SHIFT);
        this.navigationScreen.setGroupAction("final", this.switchRight, MenuAction.RIGHT_SHIFT);

        this.navigationScreen.setGroupAction("tr", this.switchLeft, MenuAction.LEFT_SHIFT);
        this.navigationScreen.setGroupAction("tr", this.switchRight, MenuAction.RIGHT_SHIFT);

        this.navigationScreen.setGroupAction("opt", this.switchLeft, MenuAction.LEFT_SHIFT);
        this.navigationScreen.setGroupAction("opt", this.switchRight, MenuAction.RIGHT_SHIFT);

        this.navigationScreen.setGroupAction("ks", this.switchLeft, MenuAction.LEFT_SHIFT);
        this.navigationScreen.setGroupAction("ks", this.switchRight, MenuAction.RIGHT_SHIFT);

        // The stage-select page goes first in the ring and starts as the current page. It is the
        // only page added to the stage at once; the others are added by swapScreen when first
        // reached.
        RotatySubScreen subScreen = new RotatySubScreen("rotaty5", "ss", 0);
        ssScreen = subScreen;
        initStageButtons(ssScreen);

        ssScreen.setFillParent(true);
        ssScreen.setTransform(true);

        this.subScreens.add(ssScreen);
        this.currentScreen = ssScreen;
        this.stage.addActor(ssScreen);

        // The final-stage page only joins the ring once stage 10 is unlocked, sitting between
        // stage select and options. Without it, the ring is stage select, options, training.
        if (cont.isStageUnlocked(10)) {
            subScreen = new RotatySubScreen("rotaty7", "final", 101);
            ssScreen = subScreen;
            addStageButton(ssScreen, 10, true, true, "final");

            ssScreen.setFillParent(true);
            ssScreen.setTransform(true);

            this.subScreens.add(ssScreen);
        }

        // Options page: settings, profile and quit, each with left and right moves that swap
        // pages.
        this.optionsSubScreen = new RotatySubScreen("rotaty4", "opt", 75);
        this.optionsSubScreen.add(new Image(GBJamGame.skin, "arrow_rotate4")).size(32, 32).space(2).row();


        GBTextButton settingsButton = new GBTextButton("menu.settings", GBJamGame.skin).register(this);
        settingsButton.addIconFromMappingIcons(19);
        NavigationNode settings = NavigationNode.create(this.navigationScreen, settingsButton, UI.createSettingsCallback(this), "opt");
        NavigationNode settingsLeftNeighbour = settings.addAction(this.switchLeft, MenuAction.LEFT);
        NavigationNode settingsRightNeighbour = settingsLeftNeighbour.addAction(this.switchRight, MenuAction.RIGHT);


        this.optionsSubScreen.add(settingsButton).space(2).row();
        this.optionsSubScreen.setLeftDefaultNode(settingsRightNeighbour);
        this.optionsSubScreen.setRightDefaultNode(settingsRightNeighbour);

        GBTextButton profileButton = new GBTextButton("menu.settings.profile", GBJamGame.skin).register(this);
        profileButton.addIconFromMappingIcons(20);
        NavigationNode.create(this.navigationScreen, profileButton, UI.createProfileSettingsCallback(this), "opt")
                .addAction(this.switchLeft, MenuAction.LEFT)
                .addAction(this.switchRight, MenuAction.RIGHT);
        this.optionsSubScreen.add(profileButton).space(2).row();

        GBTextButton quitButton = new GBTextButton("menu.quit.title", GBJamGame.skin, "button2").register(this);
        quitButton.addIconFromMappingIcons(21);
        this.quitNode = NavigationNode.create(this.navigationScreen, quitButton, UI.createTitleScreenCallback(), "opt", true)
                .addAction(this.switchLeft, MenuAction.LEFT)
                .addAction(this.switchRight, MenuAction.RIGHT);
        this.optionsSubScreen.add(quitButton).space(6).row();
        this.navigationScreen.setBackAction("opt", new UICallback() {
            @Override
            public void execute() {
                // On the options screen, back moves the selection to quit instead of swapping
                // screens; only accepting quit leaves. Set after the quit button, whose own back
                // action it replaces.
                CrazyRotatyScreen.this.navigationScreen.changeSelection(CrazyRotatyScreen.this.quitNode, false);
            }
        });

        this.optionsSubScreen.setFillParent(true);
        this.optionsSubScreen.setTransform(true);
        this.subScreens.add(this.optionsSubScreen);


        // Training page with tutorial on the left and stats on the right. Only tutorial swaps
        // left, only stats swaps right, and the two are linked to each other horizontally.
        RotatySubScreen rotatySubScreen = new RotatySubScreen("rotaty3", "tr", 76);
        rotatySubScreen.add(new Image(GBJamGame.skin, "arrow_rotate3")).size(32, 32).space(2).colspan(2).row();

        GBTextButton tutorialButton = createInfoScreenButton("menu.tutorial", "learn1");
        NavigationNode togo = createNavigationForInfoScreen(tutorialButton, true, false, UI.createStartStageCallback(cont, Levels.i.TRAINING));
        rotatySubScreen.setLeftDefaultNode(togo);
        rotatySubScreen.add(tutorialButton).space(2);

        GBTextButton statsButton = createInfoScreenButton("menu.stats", "learn4");
        NavigationNode statsNode = createNavigationForInfoScreen(statsButton, false, true, UI.createStatisticsCallback(this, cont));
        rotatySubScreen.setRightDefaultNode(statsNode);
        rotatySubScreen.add(statsButton).space(2).row();
        UI.linkHorizontal(togo, statsNode);

        rotatySubScreen.setFillParent(true);
        rotatySubScreen.setTransform(true);
        this.subScreens.add(rotatySubScreen);

        // Kept out of subScreens, so getNearbySubScreen never returns it. It is shown only through
        // checkSequence.
        this.circularSubScreen = new RotatySubScreen("rotaty6", "ks", 45);
        RotatySubScreen cs = this.circularSubScreen;
        cs.add(new Image(GBJamGame.skin, "arrow_rotate6")).size(32, 32).space(2).colspan(2).row();
        addStageButton(cs, Levels.i.BONUS_2_CIRCULAR.getId(), true, true, "ks");

        cs.setFillParent(true);
        cs.setTransform(true);

        // Sets the indicator icons to the current page's neighbours. On the first build the
        // sequence pointer is 0, so the right icon is the ring neighbour.
        this.rightIcon.setStyle(GBJamGame.skin.get(this.getRightSubScreen().getIconName(), Button.ButtonStyle.class));
        this.leftIcon.setStyle(GBJamGame.skin.get(this.getLeftSubScreen().getIconName(), Button.ButtonStyle.class));

        UICallback infoScreenOnClose = new UICallback() {
            @Override
            public void execute() {
                CrazyRotatyScreen.this.hideInfoPanel();
            }
        };
        // The info panel starts at y 320 and slides to y 80 when a stage is opened.
        // infoScreenOnClose slides it back.
        this.stageInfoPanel = new StageInfoPanel(cont, this.navigationScreen, infoScreenOnClose, this);
        this.stageInfoPanel.setPosition(120f, 320f, Align.center);
        this.stage.addActor(this.stageInfoPanel);

        PauseButton.teaseAtStartOfLevel = true;

        // The buy dialog is shown here at construction. show() skips unlock notifications in the
        // same case, so the two do not stack.
        if (shouldShowBuyDialog()) {
            showBuyDialog();
        }
        // Packs the first page so it has a size before the navigation pointer is placed on the
        // selected node.
        this.currentScreen.pack();
        this.navigationScreen.updatePointerPosition();
    }

    public void showBuyDialog() {
        if (this.buyPopup == null) {
            this.buyPopup = BuyPopup.showBuyPopup(this, this.navigationScreen, "buy");
        } else {
            this.buyPopup.showBuyDialog();
        }
    }

    /**
     * Marking the panel active makes swapScreen ignore swaps until hideInfoPanel clears it.
     */
    private void showInfoPanel(LevelData level) {
        this.stageInfoPanel.setActive(true);
        // Raised to the top of the stage so it draws over the pages and indicators.
        this.stageInfoPanel.setZIndex(999);
        this.stageInfoPanel.loadInfo(level, this.cont);
        this.stageInfoPanel.setupNav(this.navigationScreen);
        // Stops an unfinished slide-out so it cannot hide the panel after the slide-in.
        this.stageInfoPanel.clearActions();
        this.stageInfoPanel.addAction(Actions.sequence(Actions.visible(true), Actions.moveToAligned(120f, 80f, Align.center, 7.5f)));
    }

    /**
     * Returns selection to the current page's button group before sliding the panel out. The panel
     * turns invisible only after the move finishes.
     */
    private void hideInfoPanel() {
        this.stageInfoPanel.setActive(false);
        this.navigationScreen.moveSelectionToButtonGroup(this.currentScreen.getNavName());
        this.stageInfoPanel.clearActions();
        this.stageInfoPanel.addAction(Actions.sequence(Actions.moveToAligned(120f, 320f, Align.center, 7.5f), Actions.visible(false)));
        this.navigationScreen.popModalGroups();
    }

    /**
     * @param delta the delta time
     */
    @Override
    protected void actStuff(float delta) {
        super.actStuff(delta);

        // Slow idle spin. Spokes turn at 0.15 against the gear's 0.1, so they drift relative to
        // it.
        this.bigGear.rotateBy(delta * 0.1f);

        for (Image spoke : this.bigGearSpokes) {
            spoke.rotateBy(delta * 0.15f);
        }


        MenuSelector pointer = this.navigationScreen.getPointer();
        float mouseX = pointer.getCurrentPosition().x;
        float mouseY = pointer.getCurrentPosition().y;
        // By default the parallax offset is the vector from the navigation pointer to the screen
        // centre, so buttons shift against the pointer's position.
        Vector2 offset = GBJamGame.centerOfScreen().sub(mouseX, mouseY);
        // On devices with an accelerometer, the smoothed tilt replaces the pointer offset.
        if (Gdx.input.isPeripheralAvailable(Input.Peripheral.Accelerometer)) {
            final float SMOOTH_FACTOR = 0.125f;
            final float PARALLAX_STRENGTH = 12.0f;
            final float ROTATION_THRESHOLD = 5f;

            acceleratorTemp.set(Gdx.input.getAccelerometerX(), Gdx.input.getAccelerometerY(), Gdx.input.getAccelerometerZ());
            // Moves 12.5% of the way toward each new reading every frame, damping sensor jitter.
            acceleratorPosition.lerp(acceleratorTemp, SMOOTH_FACTOR);
            float x = acceleratorPosition.y;
            float y = acceleratorPosition.z;
            // Folds readings past ±5 back toward zero: z of 7 becomes 10 - 7 = 3, and z of -8
            // becomes -10 + 8 = -2.
            if (y < -ROTATION_THRESHOLD) {
                y = -10 - y;
            } else if (y > ROTATION_THRESHOLD) {
                y = 10 - y;
            }
            // Example: a smoothed y of 0.5 and z of 2 give an offset of (6, 24).
            offset.set(x, y).scl(PARALLAX_STRENGTH);
        }
        for (ParallaxButton button : this.parallaxButtons) {
            button.setParallax(offset);
        }
    }


    public RotatySubScreen getSubScreenByName(String str) {
        for (RotatySubScreen ssScreen : this.subScreens) {
            if (ssScreen.getNavName().equals(str)) {
                return ssScreen;
            }
        }
        return null;
    }


    /**
     * Unlike the right side, the left neighbour never checks the sequence, because the sequence's
     * last element is a right swap.
     */
    public RotatySubScreen getLeftSubScreen() {
        return getNearbySubScreen(-1);
    }

    /**
     * Peeks without advancing: after nine correct swaps the next right swap completes the
     * sequence, so the right icon already shows the circular page.
     */
    public RotatySubScreen getRightSubScreen() {
        if (checkSequence(1, false)) {
            return this.circularSubScreen;
        }
        return getNearbySubScreen(1);
    }

    /**
     * Wraps around the ring. With three pages, from index 0 a dx of -1 gives -1, which becomes 2,
     * and from index 2 a dx of +1 gives 3, which becomes 0. If the current page is the circular
     * one, indexOf returns -1, so +1 lands on index 0 and -1 on the last page.
     */
    public RotatySubScreen getNearbySubScreen(int dx) {
        int indexOf = this.subScreens.indexOf(this.currentScreen, true) + dx;
        if (indexOf > this.subScreens.size - 1) {
            indexOf = 0;
        } else if (indexOf < 0) {
            indexOf = this.subScreens.size - 1;
        }
        return this.subScreens.get(indexOf);
    }

    /**
     * Runs once the old page's rotation ends and takes it off the stage. lastScreenInTransit is
     * cleared only if no later swap has replaced it.
     */
    private void finishTransitionAway(RotatySubScreen lastTransit) {
        if (lastTransit != null) {
            if (this.lastScreenInTransit == lastTransit) {
                this.lastScreenInTransit = null;
            }
            lastTransit.remove();
        }
    }

    /**
     * Re-enables mouse-hover focus, which swapScreen turns off for the rotation.
     */
    private void finishTransitionTowards(RotatySubScreen nextScreen) {
        this.navigationScreen.setAllowMouseHoverChangeFocus(true);
    }

    private boolean isInInfoScreen() {
        return this.stageInfoPanel.isActive();
    }

    public void swapScreen(int direction) {
        swapScreen(direction, true);
    }

    /**
     * Runs in this order: choose the target (ring neighbour, or the circular page if this swap
     * completes the sequence), add it to the stage if needed, queue the rotations and indicator
     * animations, then update currentScreen and move navigation to the new page.
     */
    public void swapScreen(int direction, boolean actuallySwapScreen) {
        // Pages do not swap while the info panel is open.
        if (isInInfoScreen()) {
            return;
        }
        // The sequence check must run on every swap, including mouse swaps, because a wrong
        // direction resets the pointer.
        RotatySubScreen nextScreen = getNearbySubScreen(direction);
        if (this.checkSequence(direction, true)) {
            nextScreen = this.circularSubScreen;
        }
        // A page not on the stage is added and packed here, so it has a height for the pivot
        // below.
        boolean hasParent = nextScreen.hasParent();
        if (!hasParent) {
            this.stage.addActor(nextScreen);
            nextScreen.pack();
        }
        // Pivot is centred horizontally and placed half a page height above the top edge
        // (Align.top puts origin Y at the height, which is then raised to 1.5x), so pages swing
        // along an arc.
        nextScreen.setOrigin(Align.top);
        nextScreen.setOriginY(nextScreen.getHeight() * 1.5f);
        this.currentScreen.setOrigin(Align.top);
        this.currentScreen.setOriginY(this.currentScreen.getHeight() * 1.5f);
        ParallelAction rotateIn = new ParallelAction();
        rotateIn.addAction(Actions.rotateTo(0f, 12f));

        ParallelAction rotateOut = new ParallelAction();
        // The old page leaves toward the side opposite the swap: a right swap (1) rotates it to
        // -90 degrees.
        rotateOut.addAction(Actions.rotateTo((-direction) * 90f, 12f));

        final RotatySubScreen lastTransit = this.currentScreen;
        // Actions.after waits for the actor's other actions, so the old page is removed only when
        // its rotation has finished.
        AfterAction afterAction = Actions.after(new Action() {
            @Override
            public boolean act(float f) {
                CrazyRotatyScreen.this.finishTransitionAway(lastTransit);
                return true;
            }
        });

        final RotatySubScreen finalNextScreen = nextScreen;
        AfterAction afterAction2 = Actions.after(new Action() {
            @Override
            public boolean act(float f) {
                CrazyRotatyScreen.this.finishTransitionTowards(finalNextScreen);
                return true;
            }
        });

        // Clearing first also drops a pending removal from an earlier swap that has not run yet.
        // Without this, a page swapped back mid-transit would be removed while it is showing.
        nextScreen.clearActions();
        // A page still rotating out keeps its current angle and turns back. Any other page starts
        // at direction*90 degrees, so it comes in from the side it is swapped toward.
        if (!hasParent || this.lastScreenInTransit != nextScreen) {
            nextScreen.setRotation(direction * 90f);
        }
        nextScreen.addAction(rotateIn);
        nextScreen.addAction(afterAction2);
        this.currentScreen.clearActions();
        this.currentScreen.addAction(rotateOut);
        this.currentScreen.addAction(afterAction);

        // Indicator animation: a squash or grow step pushed outward, then an icon change, then a
        // return to the anchor at scale 1. The icon callback runs after currentScreen has been
        // updated below, so it reads the new neighbours.
        ParallelAction mainIconLeftNeighbourAsMain = new SequenceAction();
        {
            ParallelAction a = new ParallelAction();
            // Scale 1.5 - direction: a right swap shrinks the left indicator to 0.5, and a left
            // swap grows it to 2.5.
            a.addAction(Actions.scaleTo(1.5f - (1 * direction), 1.5f - (1 * direction), 6.0f));
            a.addAction(Actions.moveTo(this.leftAnchor.x - 50f, this.leftAnchor.y - 30f, 6.0f));
            mainIconLeftNeighbourAsMain.addAction(a);
            mainIconLeftNeighbourAsMain.addAction(new CallAction(new UICallback() {
                public void execute() {
                    CrazyRotatyScreen.this.leftIcon.setStyle(GBJamGame.skin.get(CrazyRotatyScreen.this.getLeftSubScreen().getIconName(), Button.ButtonStyle.class));
                }
            }));
            ParallelAction b = new ParallelAction();
            b.addAction(Actions.scaleTo(1.0f, 1.0f, 6.0f));
            b.addAction(Actions.moveTo(this.leftAnchor.x, this.leftAnchor.y, 6.0f));
            mainIconLeftNeighbourAsMain.addAction(b);

            this.leftIndicator.clearActions();
            this.leftIndicator.addAction(mainIconLeftNeighbourAsMain);
        }

        ParallelAction mainIconRightNeighbourAsMain = new SequenceAction();
        {
            ParallelAction a = new ParallelAction();
            // Mirrors the left side: a right swap grows this indicator to 2.5, and a left swap
            // shrinks it to 0.5.
            a.addAction(Actions.scaleTo(1.5f + (1 * direction), 1.5f + (1 * direction), 6.0f));
            a.addAction(Actions.moveTo(this.rightAnchor.x + 50f, this.rightAnchor.y - 30f, 6.0f));
            mainIconRightNeighbourAsMain.addAction(a);
            mainIconRightNeighbourAsMain.addAction(new CallAction(new UICallback() {
                public void execute() {
                    CrazyRotatyScreen.this.rightIcon.setStyle(GBJamGame.skin.get(CrazyRotatyScreen.this.getRightSubScreen().getIconName(), Button.ButtonStyle.class));
                }
            }));
            ParallelAction b = new ParallelAction();
            b.addAction(Actions.scaleTo(1.0f, 1.0f, 6.0f));
            b.addAction(Actions.moveTo(this.rightAnchor.x, this.rightAnchor.y, 6.0f));
            mainIconRightNeighbourAsMain.addAction(b);
            mainIconRightNeighbourAsMain.addAction(Actions.scaleTo(1.0f, 1.0f, 6.0f));

            this.rightIndicator.clearActions();
            this.rightIndicator.addAction(mainIconRightNeighbourAsMain);
        }

        // Turns the gear and spokes 70 degrees against the swap direction, on top of the idle spin
        // in actStuff.
        this.bigGear.clearActions();
        this.bigGear.addAction(Actions.rotateBy(direction * -70f, 12f));
        for (Image spoke : this.bigGearSpokes) {
            spoke.clearActions();
            spoke.addAction(Actions.rotateBy(direction * -70f, 12f));
        }

        // Updated after the actions are queued: the callbacks captured lastTransit and
        // finalNextScreen, while the icon callbacks read these fields when they run later.
        this.lastScreenInTransit = this.currentScreen;
        this.currentScreen = nextScreen;

        // Hover focus stays off until the new page's rotation finishes, so the pointer passing
        // over moving buttons does not change the selection.
        this.navigationScreen.setAllowMouseHoverChangeFocus(false);
        // Entering from a right swap picks the page's left default node, and a left swap picks its
        // right default node, so selection lands on the side the player came from. Mouse swaps
        // skip this.
        if (actuallySwapScreen) {
            if (direction > 0) {
                this.navigationScreen.setDefaultSelectedInGroup(this.currentScreen.getLeftDefaultNode());
            } else if (direction < 0) {
                this.navigationScreen.setDefaultSelectedInGroup(this.currentScreen.getRightDefaultNode());
            }
        }
        // Switches navigation to the new page's group and fades the palette to that page's stored
        // schema over 10.
        this.navigationScreen.moveSelectionToButtonGroup(this.currentScreen.getNavName());
        GBJamGame.colorMaster.changeColorSchemaToDynamicIndex(this.currentScreen.getSchema(), 10f);
    }

    private GBTextButton createInfoScreenButton(String s, String icon) {
        return new GBTextButton(s, GBJamGame.skin, icon).register(this);
    }

    /**
     * Builds a node in the training group. Only the sides asked for get a page-swap action.
     */
    private NavigationNode createNavigationForInfoScreen(GBTextButton statsButton, boolean left, boolean right, UICallback statsCallback) {
        NavigationNode node = NavigationNode.create(this.navigationScreen, statsButton, statsCallback, "tr");
        if (left) {
            node.addAction(this.switchLeft, MenuAction.LEFT);
        }
        if (right) {
            node.addAction(this.switchRight, MenuAction.RIGHT);
        }
        return node;
    }

    /**
     * Lays out a 3x3 grid: stages 2, 1, 6 / 3, 9, 7 / 5, 8, 4. Left-column buttons swap left and
     * right-column buttons swap right. Indices 0 to 8 in the "ss" group follow this add order.
     */
    private void initStageButtons(RotatySubScreen ssScreen) {
        addStageButton(ssScreen, 2, true, false);
        addStageButton(ssScreen, 1, false, false);
        addStageButton(ssScreen, 6, false, true).row();
        addStageButton(ssScreen, 3, true, false);
        // When stage 9 is locked, a gear placeholder takes its cell and is still created as an
        // "ss" node, so the group keeps nine entries and the index links below stay correct.
        if (this.cont.isStageUnlocked(9)) {
            addStageButton(ssScreen, 9, false, false);
        } else {
            AnimationImage animationImage = AnimationImage.create("gear_icon");
            NavigationNode hintTo = NavigationNode.create(this.navigationScreen, animationImage, null, "ss");
            // The placeholder gets the selection after stage 1 is beaten or on any difficulty
            // other than Normal. In the other case addStageButton selects stage 1.
            if (this.cont.hasStageBeenBeaten(1) || this.cont.difficulty != Difficulty.Normal) {
                this.navigationScreen.changeSelection(hintTo, false);
            }
            ssScreen.add(animationImage).pad(2);
        }
        addStageButton(ssScreen, 7, false, true).row();
        addStageButton(ssScreen, 5, true, false);
        addStageButton(ssScreen, 8, false, false);
        addStageButton(ssScreen, 4, false, true).row();
        // Links neighbours within each row and within each column. The last three calls wrap the
        // bottom row to the top.
        Array<NavigationNode> buttonGroup = this.navigationScreen.getButtonGroup("ss");
        UI.linkHorizontal(buttonGroup.get(0), buttonGroup.get(1));
        UI.linkHorizontal(buttonGroup.get(3), buttonGroup.get(4));
        UI.linkHorizontal(buttonGroup.get(6), buttonGroup.get(7));

        UI.linkHorizontal(buttonGroup.get(1), buttonGroup.get(2));
        UI.linkHorizontal(buttonGroup.get(4), buttonGroup.get(5));
        UI.linkHorizontal(buttonGroup.get(7), buttonGroup.get(8));

        UI.linkVertical(buttonGroup.get(0), buttonGroup.get(3));
        UI.linkVertical(buttonGroup.get(1), buttonGroup.get(4));
        UI.linkVertical(buttonGroup.get(2), buttonGroup.get(5));

        UI.linkVertical(buttonGroup.get(3), buttonGroup.get(6));
        UI.linkVertical(buttonGroup.get(4), buttonGroup.get(7));
        UI.linkVertical(buttonGroup.get(5), buttonGroup.get(8));

        UI.linkVertical(buttonGroup.get(6), buttonGroup.get(0));
        UI.linkVertical(buttonGroup.get(7), buttonGroup.get(1));
        UI.linkVertical(buttonGroup.get(8), buttonGroup.get(2));
        ssScreen.pad(5);
    }

    /**
     * Places the button in the stage-select group. The booleans add a left-swap or right-swap
     * action on the matching side.
     */
    private Cell<ParallaxButton> addStageButton(RotatySubScreen ssScreen, int i, boolean z, boolean z2) {
        return addStageButton(ssScreen, i, z, z2, "ss");
    }

    /**
     * Adds a stage button with its parallax layers, lock, beaten or reveal overlay, and highlight.
     * It returns the table cell, padded by 2, so callers can end the row.
     */
    private Cell<ParallaxButton> addStageButton(RotatySubScreen ssScreen, int i, boolean z, boolean z2, String navName) {
        ParallaxButton button = new ParallaxButton("", GBJamGame.skin, "stage_frame");
        button.createAndAddLayersForStageButton(i);
        this.parallaxButtons.add(button);

        LevelData levelData = LevelData.getLevelData(i);
        boolean isUnlocked = this.cont.isStageUnlocked(i);
        boolean isLocked = !isUnlocked;
        NavigationNode node = stageButtonHandler(button, levelData, isLocked, navName);
        // Only edge buttons get these actions, so pressing outward from the grid's edge swaps
        // pages.
        if (z) {
            node.addAction(this.switchLeft, MenuAction.LEFT);
        }
        if (z2) {
            node.addAction(this.switchRight, MenuAction.RIGHT);
        }
        // Stage 3 is the entry node when arriving from the left and stage 7 when arriving from the
        // right; swapScreen picks between them.
        if (i == 3) {
            ssScreen.setLeftDefaultNode(node);
        } else if (i == 7) {
            ssScreen.setRightDefaultNode(node);
        }
        // Stage 1 starts selected only on Normal difficulty before it is beaten. Stage 9, when
        // built, always requests selection.
        if (i == 1 && !this.cont.hasStageBeenBeaten(1) && this.cont.difficulty == Difficulty.Normal ||
                i == 9) {
            this.navigationScreen.changeSelection(node, false);
        }
        // Locked buttons stop their movement and get a lock overlay. Unlocked beaten buttons move
        // less and get a done overlay. Overlays ignore touch so the button underneath still gets
        // the input.
        if (!this.cont.isStageUnlocked(i)) {
            button.stopMovement();
            AnimationImage locked = AnimationImage.create("stage_lock");
            locked.setTouchable(Touchable.disabled);
            button.setLock(locked);
            button.addActor(locked);
        } else if (this.cont.hasStageBeenBeaten(i)) {
            button.reduceMovement();
            Image beaten = AnimationImage.create("stage_done");
            beaten.setTouchable(Touchable.disabled);
            button.addActor(beaten);
        }
        // Marks the stage as revealed in the profile so the unlock animation plays only once. The
        // flags set here defer the sound and the save to show().
        boolean shouldReveal = this.cont.shouldRevealStage(i);
        if (shouldReveal) {
            Image unlocking = AnimationImage.create("stage_unlock_anim");
            unlocking.setTouchable(Touchable.disabled);
            button.addActor(unlocking);
            this.cont.setStageAsRevealed(i);
            this.playUnlockSFX = true;
            this.needToSaveSomething = true;
        }
        // Unlocked but unbeaten stages get a highlight placed behind the button. A just-revealed
        // one starts with the "delay" animation before looping "default", so the highlight waits
        // for the unlock animation.
        if (this.cont.isStageUnlocked(i) && !this.cont.hasStageBeenBeaten(i)) {
            AnimationImage hl = AnimationImage.create("stage_ui_highlight");
            if (shouldReveal) {
                hl.getAnimationSheet().setCurrentAnimationFollowupLoop("delay", "default");
            }
            hl.setTouchable(Touchable.disabled);
            hl.stickToActor(button);
            ssScreen.addActor(hl);
            hl.setZIndex(0);
        }
        return ssScreen.add(button).pad(2);
    }

    /**
     * Locked stages buzz and shake their lock when pressed, and unlocked stages open the info
     * panel.
     */
    private NavigationNode stageButtonHandler(final GBTextButton button, final LevelData levelData, final boolean isLocked, final String navName) {
        UICallback callback = isLocked ? new UICallback() {
            @Override
            public void execute() {
                UI.invalidBuzz();
                if (button instanceof ParallaxButton) {
                    ((ParallaxButton)button).shakeLock();
                }
            }
        } :
                new UICallback() {
                    @Override
                    public void execute() {
                        CrazyRotatyScreen.this.showInfoPanel(levelData);
                    }
                };
        NavigationNode result = NavigationNode.create(this.navigationScreen, button, callback, navName);
        // On selection, an unlocked stage fades the palette to the first palette entry of its
        // first world over 60. It also stores that schema on its page, so swapping back later
        // restores it.
        result.setOnSelect(new UICallback() {
            @Override
            public void execute() {
                if (!isLocked) {
                    Integer schema = levelData.getWorldDataToLoad(0).getStagePalette()[0];
                    GBJamGame.colorMaster.changeColorSchemaToDynamicIndex(schema, 60f);
                    RotatySubScreen screen = CrazyRotatyScreen.this.getSubScreenByName(navName);
                    if (screen != null) {
                        screen.setSchema(schema);
                    }
                }
            }
        });
        return result;
    }

    /**
     * With launch false, it only peeks: true when seq matches and just one correct swap remains.
     * With launch true, a match advances the pointer and returns true only when the pointer
     * reaches the length. A mismatch resets it to 0.
     */
    private boolean checkSequence(int seq, boolean launch) {
        // Example with launch true: after -1, 1, -1 the pointer is 3 and sequence[3] is -1. A left
        // swap advances it to 4, and a right swap resets it to 0.
        if (seq == this.sequence.get(this.sequencePointer % this.sequence.size).intValue()) {
            if (!launch) {
                return this.sequencePointer == this.sequence.size - 1;
            }
            this.sequencePointer++;
            if (this.sequencePointer == this.sequence.size) {
                return true;
            }
            return false;
        } else if (!launch) {
            return false;
        } else {
            this.sequencePointer = 0;
            return false;
        }
    }

    @Override
    public void render(float delta) {
        // Ducking is turned off on every frame while this screen renders.
        GBJamGame.getInstance().setMusicDucking(false);
        super.render(delta);
    }

    @Override
    public void show() {
        super.show();
        // Plays the unlock sound once per set of reveals, even if the screen is shown again.
        if (this.playUnlockSFX) {
            this.playUnlockSFX = false;
            SoundManager.play(SoundLibrary.STAGE_UNLOCK);
        }
        // Unlock notifications are skipped when the buy dialog applies, so the constructor's buy
        // popup is not covered by them.
        if (!shouldShowBuyDialog()) {
            GBJamGame.showUnlockNotifScreenIfNecessary(this, this.onNotifDismiss);
        }
        if (MusicManager.getInstance().isNothingPlaying()) {
            MusicManager.getInstance().play(MusicLibrary.CONTRACT_MUSIC);
        }
        MusicManager.getInstance().setTrackVolume(1f);
        // Saves when a reveal changed the profile or when the game save's current value is set,
        // then clears the reveal flag.
        if (this.needToSaveSomething ||
                GBJamGame.gameSave.gameProfile.current != null) {
            GBJamGame.saveDuringStageSelection();
            this.needToSaveSomething = false;
        }
    }

    /**
     * The buy dialog applies only in the free-to-try build and only after stage 1 is beaten.
     */
    public boolean shouldShowBuyDialog() {
        return GBJamGame.FREE_TO_TRY && this.cont.hasStageBeenBeaten(1);
    }
}

/*
 * Plays the cutscene shown after a weapon unlock, then returns to the screen it was opened from.
 * An integer state drives the steps. The constructor starts the title intro. Each ACCEPT, BACK or
 * touch calls advanceStateV2, which passes on to advanceState unless the game is paused or a
 * dialogue is still open. All animation runs on a private TweenManager that actStuff updates only
 * while unpaused, and tween callbacks move the state forward, so pausing freezes the whole
 * sequence. A fake world replays the weapon's firing pattern from createShootingData; it is drawn
 * before super.drawStuff, and particles after it.
 */
package com.aa.gbjam5.ui.element;

import aurelienribon.tweenengine.Timeline;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenEquations;
import aurelienribon.tweenengine.TweenManager;

import com.aa.gbjam5.GBJamGame;
import com.aa.gbjam5.dal.SoundLibrary;
import com.aa.gbjam5.dal.data.WeaponType;
import com.aa.gbjam5.dal.data.input.InPut;
import com.aa.gbjam5.dal.data.input.MenuAction;
import com.aa.gbjam5.logic.Particles;
import com.aa.gbjam5.logic.object.weapon.WeaponPickup;
import com.aa.gbjam5.logic.scenario.DialogueScenario;
import com.aa.gbjam5.logic.scenario.textbox.DialogueData;
import com.aa.gbjam5.ui.AbstractScreen;
import com.aa.gbjam5.ui.GameplayNavigationScreen;
import com.aa.gbjam5.ui.element.fake.FakeShooting;
import com.aa.gbjam5.ui.element.fake.FakeWorld;
import com.aa.gbjam5.ui.generic.DialogueBox;
import com.aa.gbjam5.ui.generic.UICallback;
import com.aa.gbjam5.ui.generic.localisation.GBLabel;
import com.aa.gbjam5.ui.generic.localisation.GBTable;
import com.aa.gbjam5.ui.generic.navigation.NavigationNode;
import com.aa.gbjam5.ui.generic.navigation.NavigationScreen;
import com.aa.tonigdx.dal.AnimationsLoader;
import com.aa.tonigdx.dal.audio.SoundManager;
import com.aa.tonigdx.logic.particle.ParticleList;
import com.aa.tonigdx.logic.particle.ParticleManager;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;

public class WeaponUnlockScreen extends AbstractScreen {
    private FakeWorld fakeWorld;
    private Table lowerTable;
    private PauseTable pauseTable;
    private Screen oldScreen;
    private WeaponPickup pickup;
    private Table titleTable;
    private Table innerTitleTable;
    private Label labelWeaponName;
    private AnimationImage weaponIcon;
    private AnimationImage weaponIconBubble;
    private AnimationImage advanceIndicator;
    private Label labelUnlockTitle;
    private AnimationImage drone;
    private ParticleManager particles;
    private TweenManager customTweenManager;
    /**
     * Codes as advanceState uses them: 1 title intro, 2 ready to open the showcase, 3 showcase
     * moving in, 4 showcase shown, 7 tutorial dialogue open, 5 ready to stash, 6 stash timeline
     * running, 10 weapon stashed. A call to advanceState in state 1, 3, 6 or 7 does nothing.
     */
    private int currentState;
    private DialogueBox dialogueBox;

    public WeaponUnlockScreen(WeaponType type, Screen oldScreen) {
        super(false);
        this.oldScreen = oldScreen;
        this.pickup = WeaponPickup.createPickup(type);
        this.titleTable = new Table(GBJamGame.skin);
        this.innerTitleTable = new Table(GBJamGame.skin);
        this.innerTitleTable.background("unlock_highlight");

        labelWeaponName = new GBLabel(pickup.getName(), GBJamGame.skin, "default");
        labelWeaponName.setHeight(38);
        labelWeaponName.setAlignment(Align.left);
        Group icons = new GBTable(this);
        innerTitleTable.add(icons).size(20).padRight(6);
        innerTitleTable.add(labelWeaponName).height(38).row();

        weaponIcon = AnimationImage.create("weapon_pickup");
        weaponIcon.getAnimationSheet().setCurrentAnimation(type.icon);
        icons.addActor(weaponIcon);

        weaponIconBubble = AnimationImage.create("weapon_pickup");
        weaponIconBubble.setPlaybackSpeed(0);
        icons.addActor(weaponIconBubble);

        advanceIndicator = AnimationImage.create("dialogue_advance");
        advanceIndicator.setVisible(true);
        advanceIndicator.setPosition(180, 10);
        stage.addActor(advanceIndicator);

        labelUnlockTitle = new GBLabel("weapon.unlock.title", GBJamGame.skin, "title-font", GBJamGame.ORIGINAL_SCHEMA.col3);
        titleTable.add(labelUnlockTitle).align(Align.center).pad(4).row();
        titleTable.add(innerTitleTable).height(38).align(Align.center);
        titleTable.pack();
        Vector2 center = GBJamGame.centerOfScreen();
        // Packed first, so its size is known when it is centred by Align.center.
        titleTable.setPosition(center.x, center.y, Align.center);
        stage.addActor(titleTable);

        drone = new AnimationImage(AnimationsLoader.getInstance().getAnimationSheetInstance("checkpoint_drone"));
        drone.setOrigin(Align.center);

        particles = new ParticleList();
        customTweenManager = new TweenManager();

        // The intro eases the name box in from a relative offset, then sets state 2. Until it
        // finishes, input has no effect.
        Timeline.createSequence()
                .push(Tween.from(innerTitleTable, 3, 24).targetRelative(150, 0).ease(TweenEquations.easeOutCubic))
                .push(Tween.call(new UICallback() {

                    @Override
                    public void execute() {
                        currentState = 2;
                    }
                }))
                .start(customTweenManager);

        // Timeline callbacks run only from customTweenManager.update, so this value holds until
        // the first unpaused act.
        currentState = 1;
        dialogueBox = new DialogueBox(this);
        dialogueBox.setPosition(120, 80, Align.center);
        // Kept hidden until the tutorial dialogue is needed. advanceStateV2 checks its visibility
        // to send input to it.
        dialogueBox.setVisible(false);
        stage.addActor(dialogueBox);

        SoundManager.play(SoundLibrary.WEAPON_UNLOCK);

        initPause();
    }

    /**
     * Binds this screen's menu actions: START toggles pause and ACCEPT advances. BACK advances, or
     * toggles pause as START does when START is also pressed.
     */
    private void initPause() {
        this.pauseTable = new PauseTable();

        UICallback nextWithClick = new UICallback() {
            @Override
            public void execute() {
                advanceStateV2();
            }
        };

        UICallback nextWithKey = new UICallback() {
            @Override
            public void execute() {
                if (InPut.menuActionPressed(MenuAction.START)) {
                    pauseTable.onTogglePauseWithKeyboard.execute();
                } else {
                    advanceStateV2();
                }
            }
        };

        NavigationScreen<NavigationNode> originalScreen = new GameplayNavigationScreen();
        originalScreen.setGroupAction("", pauseTable.onTogglePauseWithKeyboard, MenuAction.START);
        originalScreen.setGroupAction("", nextWithClick, MenuAction.ACCEPT);
        originalScreen.setGroupAction("", nextWithKey, MenuAction.BACK);
        menuNavigator.setSingleNavigationScreen(originalScreen);

        pauseTable.onQuit = PauseTable.defaultQuitCallback();
        pauseTable.onOptions = PauseTable.defaultOptionsCallback(this);

        pauseTable.pauseChanged.register(dialogueBox);

        pauseTable.onSkip = new UICallback() {
            @Override
            public void execute() {
                skipThisScreen();
            }
        };

        pauseTable.initPause(this, menuNavigator, originalScreen, stage);
    }

    /**
     * Runs once, when leaving state 2. fakeWorld stays null until then, which is why act, draw and
     * dispose check for it. The frame is placed at y -118 and the camera offset is lowered by 124.
     * The showcase timeline in advanceState tweens both, raising the camera offset by a relative
     * 124 that cancels this shift.
     */
    private void setupFakeWorld() {
        lowerTable = new Table(GBJamGame.skin);
        Image backgroundFrame = new Image(GBJamGame.skin, "unlock_showcase");
        lowerTable.add(backgroundFrame);

        AnimationImage gbImage = new AnimationImage(
                AnimationsLoader.getInstance().getAnimationSheetInstance("buttonmash"));
        lowerTable.add(gbImage).pad(8);
        lowerTable.pack();
        lowerTable.setPosition(44, -118, Align.bottomLeft);
        stage.addActor(lowerTable);

        FakeShooting shooting = createShootingData(pickup.getWeaponType());
        fakeWorld = new FakeWorld(shooting, gbImage);

        fakeWorld.getCameraOffset().y -= 124;
        // The frame was just added to the stage and would otherwise draw over the dialogue box.
        dialogueBox.setZIndex(999);
    }

    @Override
    protected void actStuff(float delta) {
        super.actStuff(delta);
        pauseTable.actState();
        // The menu pointer shows only while the pause menu is open.
        setMenuPointerVisibility(pauseTable.isPaused());
        pauseTable.keepOnTop();

        // Everything this screen animates halts while paused, including the tween callbacks that
        // change currentState.
        if (!pauseTable.isPaused()) {
            customTweenManager.update(delta);
            if (fakeWorld != null) {
                fakeWorld.act(delta);
            }

            particles.act(delta);
            drone.rotateBy(delta * 4);
        }
    }

    @Override
    protected void drawStuff(float delta) {
        // The fake world takes its size from the FBO when that setting is on, and from the window
        // otherwise.
        Gdx.gl.glViewport(0, 0, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
        GBJamGame.batch.begin();
        if (fakeWorld != null) {
            if (GBJamGame.gameSave.gameSettings.useFBO) {
                fakeWorld.updateScreensize(getFbo().getWidth(), getFbo().getHeight());
            } else {
                fakeWorld.updateScreensize(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
            }
            fakeWorld.render(GBJamGame.batch);
        }
        GBJamGame.batch.end();

        super.drawStuff(delta);

        GBJamGame.batchUI.begin();
        // Particles get their own batchUI pass after super.drawStuff, so they appear over what it
        // draws. The fake world is drawn before it.
        particles.render(GBJamGame.batchUI);
        GBJamGame.batchUI.end();
    }

    @Override
    public boolean touchDown(int screenX, int screenY, int pointer, int button) {
        // Any touch advances the cutscene and then still goes through the normal touch handling.
        advanceStateV2();
        return super.touchDown(screenX, screenY, pointer, button);
    }

    @Override
    public void dispose() {
        if (fakeWorld != null) {
            fakeWorld.dispose();
        }
        super.dispose();
    }

    /**
     * Ignored while paused. With the dialogue box shown, a press does nothing while its talking
     * flag is set. Otherwise it asks for the next text box, and only when nextTextBox returns true
     * is the box hidden and the state machine advanced.
     */
    public void advanceStateV2() {
        if (pauseTable.isPaused()) {
            return;
        }

        if (dialogueBox.isVisible()) {
            if (!dialogueBox.talking) {
                if (dialogueBox.nextTextBox()) {
                    dialogueBox.setVisible(false);
                    advanceState();
                }
            }
        } else {
            advanceState();
        }
    }

    /**
     * The state blocks are checked in order within one call. A block that sets a later block's
     * code therefore lets that block run too: from 4 without the tutorial, state 5 is set and the
     * stash block runs at once. Blocks that start a timeline set a waiting code of 3 or 6, so
     * presses do nothing until the timeline's callback moves on.
     */
    public void advanceState() {
        // Animate text and background box.
        if (currentState == 2) {
            setupFakeWorld();

            Vector2 center = GBJamGame.centerOfScreen();
            Timeline.createSequence()
                    .beginParallel()
                        .push(Tween.call(SoundManager.playCallback(SoundLibrary.WEAPON_DEMONSTRATION_SHOW)))
                        .push(Tween.to(titleTable, 9, 36)
                                .target(center.x, center.y * 2 - 10))
                        .push(Tween.to(lowerTable, 3, 36)
                                .target(44, 6))
                        .push(Tween.to(fakeWorld.getCameraOffset(), 2, 36)
                                .targetRelative(0, 124))
                    .end()
                    .push(Tween.call(new UICallback() {

                        @Override
                        public void execute() {
                            advanceIndicator.setVisible(true);
                            currentState = 4;
                        }
                    }))
                    .start(customTweenManager);

            // Because 3 is set here, the state 4 block does not run in this call. The end callback
            // later sets 4 and shows the indicator again.
            currentState = 3;
            advanceIndicator.setVisible(false);
        }

        // Look what you found.
        if (currentState == 4) {
            // The tutorial line appears only in story mode on level 0.
            if(GBJamGame.STORY_MODE && GBJamGame.gameSave.gameProfile.current.level == 0) {
                DialogueData dialogue = DialogueScenario.getGeckoTalking("tutorial.speak.weapon");
                dialogue.callback = new UICallback() {

                    @Override
                    public void execute() {
                        currentState = 5;
                    }
                };

                dialogueBox.startMessage(dialogue);
                dialogueBox.setVisible(true);

                // Skip the next cycle. (wait for text box)
                currentState = 7;
            } else {
                currentState = 5;
            }

            advanceIndicator.setVisible(false);
        }

        // Weapon leave to hub scene.
        if (currentState == 5) {
            // Both icons are moved from the title group to the stage, with their local origin
            // converted to stage coordinates. They keep their place on screen and can be tweened
            // in stage space.
            Vector2 center = GBJamGame.centerOfScreen();
            stage.addActor(drone);
            drone.setPosition(center.x + 150, center.y - 16);

            Vector2 iconStagePosition = new Vector2();
            weaponIcon.localToStageCoordinates(iconStagePosition);
            weaponIcon.remove();
            weaponIcon.setPosition(iconStagePosition.x, iconStagePosition.y);
            stage.addActor(weaponIcon);

            Vector2 bubbleStagePosition = new Vector2();
            weaponIconBubble.localToStageCoordinates(bubbleStagePosition);
            weaponIconBubble.remove();
            weaponIconBubble.setPosition(bubbleStagePosition.x, bubbleStagePosition.y);
            stage.addActor(weaponIconBubble);

            // Three tracks run together. The icons start moving after pauses of 60 and 66.
            // Meanwhile the drone flies in over 90, the icons are tweened to 0.2, a callback
            // stashes the weapon and the drone flies off. Alongside these tracks, the frame and
            // the camera offset are tweened by a relative -54. The screen is left only after every
            // track ends.
            Timeline.createSequence()
                    .beginParallel()
                        .beginSequence()
                            .pushPause(60)
                            .beginParallel()
                                .push(Tween.to(weaponIcon, 2, 36).target(center.y))
                                .push(Tween.to(weaponIconBubble, 2, 36).target(center.y))
                                .push(Tween.call(SoundManager.playCallback(SoundLibrary.WEAPON_STASH_BEGIN)))
                            .end()
                        .end()
                        .beginSequence()
                            .pushPause(66)
                            .beginParallel()
                                .push(Tween.to(weaponIcon, 1, 36).target(center.x))
                                .push(Tween.to(weaponIconBubble, 1, 36).target(center.x))
                            .end()
                        .end()
                        .beginSequence()
                            .push(Tween.to(drone, 9, 90).target(center.x, center.y).ease(TweenEquations.easeNone))
                            .beginParallel()
                                .push(Tween.to(weaponIcon, 6, 18).target(0.2f))
                                .push(Tween.to(weaponIconBubble, 6, 18).target(0.2f))
                            .end()
                            .push(Tween.call(new UICallback() {

                                @Override
                                public void execute() {
                                    weaponIcon.setVisible(false);
                                    weaponIconBubble.setVisible(false);

                                    SoundManager.play(SoundLibrary.WEAPON_STASH);
                                    Vector2 droneCenter = new Vector2(
                                            drone.getX() + drone.getOriginX(),
                                            drone.getY() + drone.getOriginY());
                                    Particles.spawnWeaponPickupParticles(particles, droneCenter, Vector2.Zero);
                                    drone.getAnimationSheet().setCurrentAnimation("flashing", true);

                                    // From state 10, the next press leaves at once instead of
                                    // waiting for the drone to fly off.
                                    currentState = 10;
                                }
                            }))
                            .push(Tween.to(drone, 9, 90).target(center.x - 150, center.y).ease(TweenEquations.easeNone))
                        .end()
                        .push(Tween.to(lowerTable, 3, 36)
                                .targetRelative(0, -54))
                        .push(Tween.to(fakeWorld.getCameraOffset(), 2, 36)
                                .targetRelative(0, -54))
                    .end()
                    .push(Tween.call(new UICallback() {

                        @Override
                        public void execute() {
                            skipThisScreen();
                        }
                    }))
                    .start(customTweenManager);

            // Set last, so the state 10 check below cannot fire in this same call.
            currentState = 6;
        }

        if (currentState == 10) {
            skipThisScreen();
        }
    }

    public void skipThisScreen() {
        // Reached from the pause menu's Skip, from a press in state 10 and from the end of the
        // stash timeline.
        GBJamGame.getInstance().setScreen(oldScreen);
    }

    public FakeShooting createShootingData(WeaponType type) {
        // Every type shares the camera offset of -28, -24. Only the timings differ, and types with
        // no case use the default pattern.
        FakeShooting shooting = new FakeShooting(type);
        shooting.xCameraOffset = -28;
        shooting.yCameraOffset = -24;

        switch (type) {
        case CHARGE:
            shooting.timings = f(5, 20, 10, 69, 5);
            break;
        case SHOTGUN:
            shooting.timings = f(10, 45, 135, 30, 88);
            break;
        case THUNDER:
            shooting.timings = f(10, 300, 50);
            break;
        case GRENADE:
            shooting.timings = f(10, 15, 50, 150, 50);
            break;
        case HELIX:
            shooting.timings = f(10, 5, 20, 70, 70);
            break;
        case BOOMERANG:
            shooting.timings = f(10, 10, 5, 10, 5, 10, 5, 30, 5, 60);
            break; 
        default:
            shooting.timings = f(10, 30, 30, 99, 10);
            break;
        }
        return shooting;
    }

    public static float[] f(float... timings) {
        // A varargs helper that returns its arguments as an array, which keeps each timing list on
        // one line.
        return timings;
    }
}

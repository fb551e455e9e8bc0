/*
 * Builds and runs the options menu as a set of named sub-screens, each a Table paired with its own
 * GBJamNavigationScreen; showSubscreen places exactly one of them into contentTable and hands its
 * navigation screen to the menu navigator. initUI builds every page once, from the constructor,
 * and uses GBJamGame.isMobile() to choose between mobile-only and desktop-only pages. It also
 * registers refresh callbacks that updateUIElements reruns after each setting change. On desktop,
 * the controls page rebinds keyboard and mouse keys through the Remapper (KeyRemapperCallback) and
 * cycles gamepad button actions (GamepadRemapperCallback). It can also slide the menu away to
 * expose a TestingRange, whose live inputs actStuff mirrors on the binding buttons each frame.
 */
package com.aa.gbjam5.ui;

import aurelienribon.tweenengine.Timeline;
import aurelienribon.tweenengine.Tween;

import com.aa.gbjam5.GBJamGame;
import com.aa.gbjam5.dal.DisplayManager;
import com.aa.gbjam5.dal.L;
import com.aa.gbjam5.dal.SoundLibrary;
import com.aa.gbjam5.dal.StringMessage;
import com.aa.gbjam5.dal.VolumeType;
import com.aa.gbjam5.dal.data.GBAction;
import com.aa.gbjam5.dal.data.GameSettings;
import com.aa.gbjam5.dal.data.input.GamepadMetaButton;
import com.aa.gbjam5.dal.data.input.InPut;
import com.aa.gbjam5.dal.data.input.MenuAction;
import com.aa.gbjam5.dal.palette.GBColorSchema;
import com.aa.gbjam5.logic.TestingRange;
import com.aa.gbjam5.logic.util.DelegateListener;
import com.aa.gbjam5.ui.element.AnimationImage;
import com.aa.gbjam5.ui.element.GBCheckBox;
import com.aa.gbjam5.ui.element.GBSlider;
import com.aa.gbjam5.ui.element.QuickMobileRemapper;
import com.aa.gbjam5.ui.element.VolumeSlider;
import com.aa.gbjam5.ui.generic.UICallback;
import com.aa.gbjam5.ui.generic.localisation.GBLabel;
import com.aa.gbjam5.ui.generic.localisation.GBTable;
import com.aa.gbjam5.ui.generic.localisation.GBTextButton;
import com.aa.gbjam5.ui.generic.mobile.RepositionElement;
import com.aa.gbjam5.ui.generic.navigation.NavigationNode;
import com.aa.gbjam5.ui.hack.HackedScrollPane;
import com.aa.tonigdx.dal.TextureManager;
import com.aa.tonigdx.dal.audio.SoundManager;
import com.aa.tonigdx.dal.input.ControlSettings;
import com.aa.tonigdx.dal.input.mappings.InputState;
import com.aa.tonigdx.dal.input.mappings.KeyMapping;
import com.aa.tonigdx.dal.input.mappings.MouseButtonMapping;
import com.aa.tonigdx.dal.input.mappings.MultiState;
import com.aa.tonigdx.dal.input.mappings.PlayerInputController;
import com.aa.tonigdx.dal.input.remap.RemapEvent;
import com.aa.tonigdx.dal.input.remap.RemapEventListener;
import com.aa.tonigdx.dal.input.remap.Remapper;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Buttons;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.controllers.Controller;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;

import java.util.Iterator;

/**
 * The constructor subscribes testRangeInputDeviceSwapListener to device switches and dispose
 * unsubscribes it, so a screen that is dropped without dispose stays registered. Navigation is
 * locked with preventMenuNavigation while a rebind, the mobile remapper or a test runs, and
 * unlocked with restoreMenuNavigation when it ends.
 */
public class OptionsScreen extends AbstractScreen {

	/**
	 * Maps a sub-screen key to the actor that should get scroll focus when that page opens. Only
	 * "language", "mobile_controls" and "remapping" get entries; for any other page showSubscreen
	 * leaves the stage's scroll focus as it was.
	 */
	private final ObjectMap<String, Actor> scrollFocusActors;
	private GBTextButton crazyTable;
	private GBLabel crazyStatus;
	/**
	 * Starting vertical camera offset of a new TestingRange. startTesting sets this offset and
	 * then slides it by testingSlideAmount, so with these values the offset tweens from -100 to
	 * -40 while contentTable moves up by 60.
	 */
	private float testingPosition = -100;
	/**
	 * Used in both directions: startTesting slides by plus this amount and stopTesting by minus
	 * it, so a full start and stop pair returns contentTable and the camera offset to where they
	 * began.
	 */
	private float testingSlideAmount = 60;
	private Table contentTable;
	/**
	 * Key of the page currently shown. showSubscreen reads it as the previous page for its
	 * transition checks and overwrites it only as its very last step.
	 */
	private String currentSubScreen = "overview";
	/**
	 * One navigation screen per page key, created by registerScreen. Every NavigationNode.create
	 * call for a page fetches its screen from here, so a page must be registered before its nodes
	 * are built, or the lookup returns null.
	 */
	private final ObjectMap<String, GBJamNavigationScreen> keyboardMenus;
	/**
	 * Content tables by page key; showSubscreen puts the table for the requested key into
	 * contentTable.
	 */
	private final ObjectMap<String, Table> optionSubscreens;
	private Table lowerTable;
	private GBTextButton generalTab;
	private GBTextButton mouseTab;
	private GBTextButton keyboardTab;
	private GBTextButton gamepadTab;
	private Table lowerGamepadTable;
	private Table lowerMouseTable;
	private Table lowerKeyboardTable;
	/**
	 * Cell of lowerTable that holds the active hardware page (general, mouse, keyboard or
	 * gamepad). showControlsSubscreen swaps the cell's actor rather than rebuilding the layout.
	 * The cell stays null on mobile.
	 */
	public Cell lowerCell;
	private GBLabel rebindingActionLabel;
	private QuickMobileRemapper quickMobileRemapper;
	/**
	 * Each KeyRemapperCallback adds itself here in its constructor. updateRemapLabels uses this
	 * list to refresh every key button, actStuff uses it to highlight held inputs during a test,
	 * and stopTesting uses it to uncheck them all.
	 */
	private final Array<KeyRemapperCallback> keyRemapperArray = new Array<>();
	/**
	 * Each GamepadRemapperCallback adds itself here in its constructor. updateRemapLabels,
	 * actStuff and stopTesting read the list to update labels and button images.
	 */
	private final Array<GamepadRemapperCallback> gamepadArray = new Array<>();
	private GBTable rebindingPopup;
	private GBLabel rebindingReminderLabel;
	private GBLabel rebindingCurrentLabel;
	private GBLabel rebindingPromptLabel;
	private GBLabel tooltip;
	/**
	 * Scratch vector reused by the three touch handlers when unprojecting screen coordinates, so
	 * no vector is allocated per touch event.
	 */
	private final Vector2 tmpCoords = new Vector2();
	private RepositionElement repositionElement = new RepositionElement();
	/**
	 * Refresh actions keyed by the actor they update. updateUIElements runs every value, so a
	 * setting change only has to call that one method to bring postfixes and labels in line with
	 * gameSettings. Putting a second callback under the same actor replaces the first.
	 */
	private ObjectMap<Actor, UICallback> uiUpdateCallbacks = new ObjectMap<>();
	/**
	 * Centre of contentTable, taken right after the empty table is added to the stage.
	 * showMainOptionsOverview moves contentTable back to this point before it shows the overview.
	 */
	public final Vector2 originalRootTablePosition = new Vector2();
	private TestingRange testingRange;
	/**
	 * True while a start or stop slide is running. startTesting and stopTesting do nothing while
	 * it is set, and the call at the end of each timeline clears it.
	 */
	private boolean currentlyTweening;
	
	private Table rootControlsTable;
	/**
	 * Hardware tab buttons keyed by button group name, the same names that are stored in
	 * currentControlsButtonGroup. This lets the LEFT links from a page find the tab of the group
	 * being shown.
	 */
	private ObjectMap<String, GBTextButton> hardwareTabs;
	/**
	 * Button group of the hardware page now in lowerCell. showControlsSubscreen sets it. The RIGHT
	 * links into a page and the LEFT links back to the tabs read it when they fire.
	 */
	private String currentControlsButtonGroup;
	/**
	 * Placement data for the last tooltip shown. actStuff reapplies it every frame, so the tooltip
	 * follows its node while the node scrolls or slides.
	 */
	private TooltipAnchor tooltipAnchor;
	private GBTable lowerGeneralTable;
	/**
	 * Set when the player picks a hardware tab by hand, and cleared when a test starts. While a
	 * test runs with this flag set, a change of input device no longer switches the tab.
	 */
	private boolean overrideAutomaticTabSwitching;
	/**
	 * Reacts to a change of the active input device. A null controller means keyboard and mouse
	 * took over and shows the keyboard page; a non-null controller shows the gamepad page.
	 */
	private final DelegateListener<Controller> testRangeInputDeviceSwapListener = new DelegateListener<Controller>() {
		@Override
		public void onEvent(Object sender, Controller data) {
			// Skipped on mobile, where the desktop tabs and lowerCell are never built. Also
			// skipped during a test after the player has chosen a tab by hand.
			if ((testingRange != null && overrideAutomaticTabSwitching) || GBJamGame.isMobile()) {
				return;
			}
			
			if(data == null) {
				showKeyboardSubscreen();
			} else {
				showGamepadSubscreen();
			}
		}
	};
	private HackedScrollPane generalControlsScrollPane;

	private AbstractScreen prevScreen;

	private GBTextButton remapMobileGamepadButton;

	private HackedScrollPane mobileControlsScrollPane;

	private GBTextButton languageButton;

	/**
	 * The three key-indexed maps are created before initUI because registerScreen writes into
	 * them. The device listener is subscribed only after initUI, so it cannot fire into a
	 * half-built screen.
	 */
	public OptionsScreen(AbstractScreen prevScreen) {
		super(false);

		this.prevScreen = prevScreen;
		keyboardMenus = new ObjectMap<>();
		optionSubscreens = new ObjectMap<>();
		scrollFocusActors = new ObjectMap<>();

		initUI(prevScreen);
		
		GBJamGame.getInstance().activeDeviceTracker.switchInputDevice.register(testRangeInputDeviceSwapListener);
	}

	@Override
	protected void addInputProcessors(InputMultiplexer inputMultiplexer) {
		// Added ahead of the base class processors. InputMultiplexer offers each event to
		// processors in the order they were added and stops at the first that handles it, so the
		// Remapper sees a key press meant as a new binding before menu handling does.
		inputMultiplexer.addProcessor(Remapper.getInstance());
		super.addInputProcessors(inputMultiplexer);
	}

	/**
	 * Pairs a content table with a fresh navigation screen under the same key. Registering a key
	 * twice replaces both entries, and nodes already created on the old navigation screen drop out
	 * of use.
	 */
	private void registerScreen(String key, Table table) {
		optionSubscreens.put(key, table);
		keyboardMenus.put(key, new GBJamNavigationScreen(this));
	}

	/**
	 * Action for one language button. It switches the locale and calls updateUIElements, so the
	 * language button text and the tick images match the new locale. It then returns to the
	 * overview and stores the locale in gameSettings, which exitToPrevScreen writes out through
	 * GBJamGame.saveSettings.
	 */
	private UICallback changeLocaleTo(String lang) {
		return new UICallback() {
			@Override
			public void execute() {
				L.changeLocale(lang);
				updateUIElements();
				showSubscreen("overview");
				GBJamGame.gameSave.gameSettings.currentLocale = lang;
			}
		};
	}

	/**
	 * Wraps showSubscreen in a callback, so a navigation node can open another page by its key.
	 */
	private UICallback changeToOptionsSubscreen(String screen) {
		return new UICallback() {
			@Override
			public void execute() {
				showSubscreen(screen);
			}
		};
	}

	private void initUI(AbstractScreen prevScreen) {
		// Back action of the overview page. Settings are saved before switching screens, so every
		// change made on any page is written out when the menu is left this way.
		UICallback exitToPrevScreen = new UICallback() {
			@Override
			public void execute() {
				GBJamGame.saveSettings();
				GBJamGame.getInstance().setScreen(prevScreen);
			}
		};
		// Shared by the back buttons that lead to the overview. A running test is stopped first so
		// its TestingRange does not stay active. contentTable is then moved back to its recorded
		// centre.
		UICallback showMainOptionsOverview = new UICallback() {
			@Override
			public void execute() {
				if (testingRange != null) {
					stopTesting();
				}
				contentTable.setPosition(originalRootTablePosition.x, originalRootTablePosition.y, Align.center);
				showSubscreen("overview");
			}
		};
		// Desktop entry into the controls page. It refreshes every key and gamepad label from the
		// current mapping profile on each visit, so the buttons show the profile's bindings as
		// they stand at that moment.
		UICallback showRemapSubscreen = new UICallback() {
			@Override
			public void execute() {
				showSubscreen("remapping");
				updateRemapLabels();
			}
		};

		// DisplayManager moves to the next target FPS. updateUIElements then rewrites the FPS
		// button postfix, which shows the unlimited text when targetFps is 0.
		UICallback toggleFPS60 = new UICallback() {
			@Override
			public void execute() {
				DisplayManager.setNextHighestTargetFPS();
				updateUIElements();
			}
		};
		
		// Flips aimDashWithMovement and refreshes. Each platform builds one autoAim button, and
		// its refresh callback shows the movement text or the shoot text to match the flag.
		UICallback toggleAutoAimDashing = new UICallback() {
			@Override
			public void execute() {
				GBJamGame.gameSave.gameSettings.aimDashWithMovement = !GBJamGame.gameSave.gameSettings.aimDashWithMovement;
				updateUIElements();
			}
		};
		// next and prev step gameSettings.crazy() forward or back, copy its display code and
		// postfix into crazyStatus, and play the press animation on crazyTable. crazyTable and
		// crazyStatus are assigned later in whichever of the mobile or desktop branches runs. The
		// node binds next to confirm and RIGHT, and prev to LEFT.
		UICallback next = new UICallback() {
			@Override
			public void execute() {
				GBJamGame.gameSave.gameSettings.setCrazy(GBJamGame.gameSave.gameSettings.crazy().next());
				String displaycode = GBJamGame.gameSave.gameSettings.crazy().getDisplaycode();
				crazyStatus.setTranslationCode(displaycode);
				crazyStatus.withPostfix(GBJamGame.gameSave.gameSettings.crazy().getPostfix());
				UI.fakePressAnimation(crazyTable);
			}
		};
		UICallback prev = new UICallback() {
			@Override
			public void execute() {
				GBJamGame.gameSave.gameSettings.setCrazy(GBJamGame.gameSave.gameSettings.crazy().prev());
				String displaycode = GBJamGame.gameSave.gameSettings.crazy().getDisplaycode();
				crazyStatus.setTranslationCode(displaycode);
				crazyStatus.withPostfix(GBJamGame.gameSave.gameSettings.crazy().getPostfix());
				UI.fakePressAnimation(crazyTable);
			}
		};
		// Test button action. Both startTesting and stopTesting ignore the call while a slide is
		// running, so fast repeated presses cannot stack tweens.
		UICallback toggle = new UICallback() {
			@Override
			public void execute() {
				if (testingRange == null) {
					startTesting();
				} else {
					stopTesting();
				}
			}
		};
		// Each tab callback marks the tab as chosen by hand before switching. The device swap
		// listener then leaves the tab alone for the rest of the current test.
		UICallback showGeneralControlsCallback = new UICallback() {
			@Override
			public void execute() {
				overrideAutomaticTabSwitching = true;
				showGeneralSubscreen();
			}
		};
		UICallback showMouseControlsCallback = new UICallback() {
			@Override
			public void execute() {
				overrideAutomaticTabSwitching = true;
				showMouseSubscreen();
			}
		};
		UICallback showKeyboardControlsCallback = new UICallback() {
			@Override
			public void execute() {
				overrideAutomaticTabSwitching = true;
				showKeyboardSubscreen();
			}
		};
		UICallback showGamepadControlsCallback = new UICallback() {
			@Override
			public void execute() {
				overrideAutomaticTabSwitching = true;
				showGamepadSubscreen();
			}
		};

		Skin usedSkin = GBJamGame.skin;
		// Overview page: a two-column grid of buttons, each pair closed by row(), with the back
		// button spanning both columns below.
		Table overviewScreenTable = new Table(usedSkin);
		overviewScreenTable.setBackground("panel");
		overviewScreenTable.setFillParent(true);
		registerScreen("overview", overviewScreenTable);

		GBTextButton audioButton = new GBTextButton("option.audio", usedSkin).register(this);
		audioButton.addIconFromMappingIcons(12).pad(2f);
		overviewScreenTable.add(audioButton).align(Align.center).minWidth(100).space(4);
		GBTextButton controlsButton = new GBTextButton("option.controls", usedSkin).register(this);
		controlsButton.addIconFromMappingIcons(13).pad(2f);
		overviewScreenTable.add(controlsButton).align(Align.center).minWidth(100).space(4).row();

		GBTextButton graphicsButton = new GBTextButton("option.graphics", usedSkin).register(this);
		graphicsButton.addIconFromMappingIcons(11).pad(2f);
		overviewScreenTable.add(graphicsButton).align(Align.center).minWidth(100).space(4);
		GBTextButton miscButton = new GBTextButton("option.miscellaneous", usedSkin).register(this);
		miscButton.addIconFromMappingIcons(14).pad(2f);
		overviewScreenTable.add(miscButton).align(Align.center).minWidth(100).space(4).row();

		// Built without register(this) and with an extra false argument, unlike the other buttons.
		// Its text is a literal from getLanguageButtonText, and updateUIElements rebuilds it on
		// every refresh.
		languageButton = new GBTextButton(getLanguageButtonText(), usedSkin, false);

		languageButton.addIconFromMappingIcons(16).pad(2f);
		overviewScreenTable.add(languageButton).align(Align.center).minWidth(100).space(4);
		
		GBTextButton profileButton = new GBTextButton("option.controls.profile", usedSkin).register(this);
		profileButton.addIconFromMappingIcons(20).pad(2f);
		overviewScreenTable.add(profileButton).align(Align.center).minWidth(100).space(4).row();
		
		// Without a loaded profile the button is shown disabled, and its node below gets the
		// invalid buzz callback instead of the profile settings callback.
		if(!GBJamGame.gameSave.isProfileLoaded()) {
			profileButton.setDisabled(true);
		}
		
		GBTextButton back = backButton();
		overviewScreenTable.add(back).align(Align.center).minWidth(100).space(8).colspan(2).row();

		// These nodes belong to the "overview" navigation screen, which registerScreen has just
		// created.
		NavigationNode audioNode = NavigationNode.create(keyboardMenus.get("overview"), audioButton,
				changeToOptionsSubscreen("audio"));

		NavigationNode controlsNode;
		// On mobile the controls button opens the touch controls page; on desktop it opens the
		// remapping page and refreshes its labels.
		if (GBJamGame.isMobile()) {
			controlsNode = NavigationNode.create(keyboardMenus.get("overview"), controlsButton,
					changeToOptionsSubscreen("mobile_controls"));
		} else {
			controlsNode = NavigationNode.create(keyboardMenus.get("overview"), controlsButton, showRemapSubscreen);
		}

		NavigationNode graphicsNode = NavigationNode.create(keyboardMenus.get("overview"), graphicsButton,
				changeToOptionsSubscreen("graphics"));
		NavigationNode miscNode = NavigationNode.create(keyboardMenus.get("overview"), miscButton,
				changeToOptionsSubscreen("gameplay"));
		NavigationNode languageNode = NavigationNode.create(keyboardMenus.get("overview"), languageButton,
				changeToOptionsSubscreen("language"));
		NavigationNode backNode = NavigationNode.create(keyboardMenus.get("overview"), back, exitToPrevScreen, true);
		UI.linkHorizontal(audioNode, controlsNode);
		UI.linkHorizontal(graphicsNode, miscNode);
		UI.linkVertical(audioNode, graphicsNode);
		UI.linkVertical(graphicsNode, languageNode);
		UI.linkVertical(controlsNode, miscNode);
		
		NavigationNode profileNode;
		if(GBJamGame.gameSave.isProfileLoaded()) {
			profileNode = NavigationNode.create(keyboardMenus.get("overview"), profileButton, UI.createProfileSettingsCallback(this));
		}else {
			profileNode = NavigationNode.create(keyboardMenus.get("overview"), profileButton, UI.invalidBuzzCallback());
		}
		UI.linkHorizontal(languageNode, profileNode);
		UI.linkVertical(miscNode, profileNode);
		UI.linkToLower(languageNode, backNode);
		UI.linkToLower(profileNode, backNode);

		Table graphicsTable = new Table(usedSkin);
		graphicsTable.setBackground("panel");
		graphicsTable.setFillParent(true);
		registerScreen("graphics", graphicsTable);
		// Desktop adds a Display entry. Mobile instead adds the checkbox from
		// createRandomizeColorOnShakeCheckbox and a static palette image.
		if (!GBJamGame.isMobile()) {
			GBTextButton display = new GBTextButton("option.display", usedSkin).register(this);
			display.addIconFromMappingIcons(11);
			NavigationNode.create(keyboardMenus.get("graphics"), display, changeToOptionsSubscreen("display"));
			graphicsTable.add(display).align(Align.center).minWidth(100).space(4).row();
		}
		if (GBJamGame.isMobile()) {
			graphicsTable.add(GBCheckBox.createRandomizeColorOnShakeCheckbox(this, keyboardMenus.get("graphics"), "Standard")).align(Align.center).minWidth(140).space(2).row();
			graphicsTable.add(new Image(TextureManager.getInstance().getTexture("ui/palette"))).space(4).row();
		}
		GBTextButton visual = new GBTextButton("option.visuals", usedSkin).register(this);
		visual.addIconFromMappingIcons(29);
		NavigationNode.create(keyboardMenus.get("graphics"), visual, changeToOptionsSubscreen("visual"));
		graphicsTable.add(visual).align(Align.center).minWidth(100).space(4).row();
		GBTextButton palette = new GBTextButton("option.colors", usedSkin).register(this);
		palette.addIconFromMappingIcons(15);
		NavigationNode.create(keyboardMenus.get("graphics"), palette, changeToOptionsSubscreen("colors"));
		graphicsTable.add(palette).align(Align.center).minWidth(100).space(4).row();
		GBTextButton back1 = backButton();
		NavigationNode.create(keyboardMenus.get("graphics"), back1, showMainOptionsOverview, true);
		graphicsTable.add(back1).align(Align.center).minWidth(100).space(4).row();

		Table displayTable = new Table(usedSkin);
		displayTable.setBackground("panel");
		displayTable.setFillParent(true);
		registerScreen("display", displayTable);
		if (!GBJamGame.isMobile()) {
			GBCheckBox fullscreenBox = GBCheckBox.createFullscreenCheckbox(this, keyboardMenus.get("display"), "Standard");
			displayTable.add(fullscreenBox).align(Align.center).width(140).space(4).row();
			GBCheckBox vSync = GBCheckBox.createVSyncCheckbox(this, keyboardMenus.get("display"), "Standard");
			displayTable.add(vSync).align(Align.center).width(140).space(4).row();
			GBTextButton fps = new GBTextButton("option.fps", usedSkin).register(this);
			NavigationNode.create(keyboardMenus.get("display"), fps, toggleFPS60);
			// Refresh callback for the FPS button, keyed by the button itself. For example,
			// targetFps 60 gives the postfix " (60)", and 0 gives the unlimited text in brackets.
			uiUpdateCallbacks.put(fps, new UICallback() {
				@Override
				public void execute() {
					if (GBJamGame.gameSave.gameSettings.targetFps == 0) {
						fps.withPostfix(" (" + L.t("option.fps.unlimited") + ")");
					} else {
						fps.withPostfix(" (" + GBJamGame.gameSave.gameSettings.targetFps + ")");
					}
				}
			});
			displayTable.add(fps).align(Align.left).minWidth(120).space(4).row();
		}
		GBTextButton back2 = backButton();
		// The display, visual and colours pages return to "graphics" rather than the overview.
		// Because the previous page is then not the overview, showSubscreen keeps the graphics
		// page's earlier selection instead of resetting it to the first entry.
		NavigationNode.create(keyboardMenus.get("display"), back2, changeToOptionsSubscreen("graphics"), true);
		displayTable.add(back2).align(Align.center).width(100).space(4).row();

		Table visualTable = new Table(usedSkin);
		visualTable.setBackground("panel");
		visualTable.setFillParent(true);
		registerScreen("visual", visualTable);
		GBCheckBox damageNumberBox = GBCheckBox.createDamageNumbersCheckbox(this, keyboardMenus.get("visual"), "Standard");
		visualTable.add(damageNumberBox).align(Align.center).width(140).space(2).row();
		GBCheckBox enemyHealthBarsBox = GBCheckBox.createEnemyHealthbarsCheckbox(this, keyboardMenus.get("visual"), "Standard");
		visualTable.add(enemyHealthBarsBox).align(Align.center).width(140).space(2).row();
		GBCheckBox simpleBackgroundsBox = GBCheckBox.createSimpleBackgroundsCheckbox(this, keyboardMenus.get("visual"), "Standard");
		visualTable.add(simpleBackgroundsBox).align(Align.center).width(140).space(2).row();
		GBTextButton back2d = backButton();
		NavigationNode.create(keyboardMenus.get("visual"), back2d, changeToOptionsSubscreen("graphics"), true);
		
		
		visualTable.add(back2d).align(Align.center).width(100).space(4).row();

		Table paletteTable = new Table(usedSkin);
		paletteTable.setBackground("panel");
		paletteTable.setFillParent(true);
		registerScreen("colors", paletteTable);

		GBTextButton dyn = new GBTextButton("option.colors.dynamic", usedSkin).register(this);
		dyn.addIconFromMappingIcons(15);
		NavigationNode.create(keyboardMenus.get("colors"), dyn, changeToOptionsSubscreen("palette"));
		paletteTable.add(dyn).align(Align.center).minWidth(100).space(4).row();
		GBTextButton postprocess = new GBTextButton("option.colors.postprocess.title", usedSkin).register(this);
		postprocess.addIconFromMappingIcons(18);
		NavigationNode.create(keyboardMenus.get("colors"), postprocess, changeToOptionsSubscreen("color_correction"));
		paletteTable.add(postprocess).align(Align.center).minWidth(100).space(4).row();
		GBTextButton back31d = backButton();
		NavigationNode.create(keyboardMenus.get("colors"), back31d, changeToOptionsSubscreen("graphics"), true);		
		paletteTable.add(back31d).align(Align.center).width(100).space(2).row();

		Table correctionTable = new Table(usedSkin);
		correctionTable.setBackground("panel");
		correctionTable.setFillParent(true);
		registerScreen("color_correction", correctionTable);
		GBJamNavigationScreen correctionNavigation = keyboardMenus.get("color_correction");
		GBSlider brightnessSlider = GBSlider.createBrightnessSlider(this, correctionNavigation, "Standard");
		GBSlider contrastSlider = GBSlider.createContrastSlider(this, correctionNavigation, "Standard");
		GBSlider grayscaleSlider = GBSlider.createGrayscaleSlider(this, correctionNavigation, "Standard");
		correctionTable.add(brightnessSlider).align(Align.center).width(160).pad(1).row();
		correctionTable.add(contrastSlider).align(Align.center).width(160).pad(1).row();
		correctionTable.add(grayscaleSlider).align(Align.center).width(160).pad(1).row();
		GBTextButton back3d = backButton();
		NavigationNode.create(keyboardMenus.get("color_correction"), back3d, changeToOptionsSubscreen("colors"), true);		
		correctionTable.add(back3d).align(Align.center).width(100).space(2).row();

		Table dynamicColorsTable = new Table(usedSkin);
		dynamicColorsTable.setBackground("panel");
		dynamicColorsTable.setFillParent(true);
		registerScreen("palette", dynamicColorsTable);
		// Page header built from mapping icon 15 and the title label, coloured with col4 of the
		// original schema.
		GBTable dynamicHeader = new GBTable(this);
		dynamicHeader.add(AnimationImage.createStaticImage("ui/mapping_icons", 15));
		GBColorSchema schema = GBJamGame.ORIGINAL_SCHEMA;
		dynamicHeader.add(new GBLabel("option.colors.dynamic", usedSkin, "default-font", schema.col4).register(this));
		dynamicColorsTable.add(dynamicHeader).width(140).space(4).row();
		Table checkboxes = new Table(usedSkin);
		GBCheckBox damageBox = GBCheckBox.createDynamicColorsHealthLoss(this, keyboardMenus.get("palette"), "Standard");
		checkboxes.add(damageBox).align(Align.center).minWidth(160).space(4).row();
		GBCheckBox bossAttackBox = GBCheckBox.createDynamicColorsBossAttack(this, keyboardMenus.get("palette"), "Standard");
		checkboxes.add(bossAttackBox).align(Align.center).minWidth(160).space(4).row();
		GBCheckBox dynamicAimingBox = GBCheckBox.createDynamicColorsDashAiming(this, keyboardMenus.get("palette"), "Standard");
		checkboxes.add(dynamicAimingBox).align(Align.center).minWidth(160).space(4).row();
		
		dynamicColorsTable.add(checkboxes).align(Align.center).width(160).row();

		GBTextButton back3dd = backButton();
		NavigationNode back3ddNode = NavigationNode.create(keyboardMenus.get("palette"), back3dd, changeToOptionsSubscreen("colors"), true);		
		dynamicColorsTable.add(back3dd).align(Align.center).width(100).space(2).row();
		
		UI.linkVertical(damageBox.getNavigationNode(), bossAttackBox.getNavigationNode());
		UI.linkVertical(bossAttackBox.getNavigationNode(), dynamicAimingBox.getNavigationNode());
		UI.linkVertical(dynamicAimingBox.getNavigationNode(), back3ddNode);
		
		// Language page. languageHolder holds a title, a bordered scroll pane with one row per
		// available locale, and a back button. Unlike most pages it is not set to fill its parent;
		// showSubscreen sizes it through its cell.
		GBTable languageHolder = new GBTable(this);
		languageHolder.setBackground("panel");
		registerScreen("language", languageHolder);

		Table languageTable = new GBTable(this);

		Skin skin = GBJamGame.skin;
		// Horizontal bar at the bottom, vertical bar on the left, bars never faded, and overscroll
		// only in the vertical direction. The pane is stored as this page's scroll focus, so wheel
		// scrolling goes to it when the page opens.
		HackedScrollPane hs = new HackedScrollPane(languageTable, skin);
		hs.setScrollBarPositions(true, false);
		hs.setFadeScrollBars(false);
		hs.setOverscroll(false, true);
		scrollFocusActors.put("language", hs);
		
		Array<String> locales = L.localisationManager.getAvailableLocales();
		languageHolder.addL("option.language", "default-font", schema.col3).colspan(2).pad(6).row();

		// Filled per locale: the tick image marking the active locale, and the node that
		// showSubscreen selects when the page opens, so the cursor starts on the current language.
		languageIcons = new ObjectMap<String, Image>();
		languageNodes = new ObjectMap<String, NavigationNode>();
		for (String lang : locales) {
			Image langImage = AnimationImage.createStaticImage("ui/mapping_icons", 10);
			// Only the tick of the current locale starts visible; updateUIElements moves it after
			// each change.
			langImage.setVisible(lang.equals(L.localisationManager.currentLocale));
			languageTable.add(langImage).size(16, 16f).space(8);
			languageIcons.put(lang, langImage);
			// The button style name is "textbutton_" joined to a per-locale string fetched with
			// that locale's code, so each entry can use a different skin style.
			String fontStyle = L.t("basic.language.default-font", lang);
			TextButton langButton = new TextButton(L.t("basic.language.name", lang), skin,
					"textbutton_" + fontStyle);

			NavigationNode node = NavigationNode.create(keyboardMenus.get("language"), langButton, changeLocaleTo(lang));
			// When a language node is selected, the pane scrolls to that button's row, using a 140
			// wide area and the button's height. This keeps keyboard or gamepad selection visible
			// in a list longer than the pane.
			node.setOnSelect(new UICallback() {
				@Override
				public void execute() {
					hs.scrollTo(0, langButton.getY(), 140, langButton.getHeight());
				}
			});
			languageNodes.put(lang, node);

			languageTable.add(langButton).align(Align.center).width(120).space(4).row();
		}

		Table languageTableDecorator = new GBTable(this);
		languageTableDecorator.add(hs).pad(1).grow();
		languageTableDecorator.setBackground("panel_scroll");		
		languageHolder.add(languageTableDecorator).width(120+21+25).row();
		GBTextButton back4 = backButton();
		NavigationNode.create(keyboardMenus.get("language"), back4, showMainOptionsOverview, true);		
		languageHolder.add(back4).align(Align.center).width(100).space(10).padBottom(8).row();		

		Table audioTable = new Table(usedSkin);
		audioTable.setBackground("panel");
		audioTable.setFillParent(true);
		registerScreen("audio", audioTable);

		// Music and sound effect sliders, each bound to one VolumeType.
		VolumeSlider musicVolume = new VolumeSlider(this, VolumeType.MUSIC, keyboardMenus.get("audio"), "Standard");
		audioTable.add(musicVolume).row();
		VolumeSlider soundEffectVolume = new VolumeSlider(this, VolumeType.SFX, keyboardMenus.get("audio"), "Standard");
		audioTable.add(soundEffectVolume).row();
		GBTextButton back5 = backButton();
		NavigationNode.create(keyboardMenus.get("audio"), back5, showMainOptionsOverview, true);		
		audioTable.add(back5).align(Align.center).width(100).space(10).row();

		// Mobile-only page for placing the touch controls. Its buttons are placed at absolute
		// positions with addActor instead of table cells. While this page is current, the touch
		// handlers below also forward every touch to repositionElement.
		if (GBJamGame.isMobile()) {
			GBTable armatureConfigTable = new GBTable(this);
			armatureConfigTable.setBackground("panel");
			armatureConfigTable.setFillParent(true);
			registerScreen("mobile_control_config", armatureConfigTable);

			UICallback backToMobileSettings = new UICallback() {
				@Override
				public void execute() {
					showSubscreen("mobile_controls");
				}
			};
			UICallback toggleHand = new UICallback() {
				@Override
				public void execute() {
					GBJamGame.gameSave.gameSettings.leftHandedMode = !GBJamGame.gameSave.gameSettings.leftHandedMode;
					GBJamGame.touchControls.updateMobileControls(GBJamGame.gameSave.gameSettings);
					updateUIElements();
				}
			};
			// Zeroes all four stick offsets and clears left-handed mode. It then rebuilds the
			// touch controls from the settings and refreshes the labels, so the dash and shoot row
			// swaps back on screen too.
			UICallback resetArmature = new UICallback() {
				@Override
				public void execute() {
					GameSettings gameSettings = GBJamGame.gameSave.gameSettings;
					gameSettings.leftStickRepositionX = 0;
					gameSettings.leftStickRepositionY = 0;
					gameSettings.rightStickRepositionX = 0;
					gameSettings.rightStickRepositionY = 0;
					gameSettings.leftHandedMode = false;
					GBJamGame.touchControls.updateMobileControls(GBJamGame.gameSave.gameSettings);
					updateUIElements();
				}
			};
			GBTextButton back20 = new GBTextButton("menu.confirm", usedSkin).register(this);
			back20.addIconFromMappingIcons(23);
			back20.pack();
			back20.setPosition(120, 20, Align.bottom);
			
			
			NavigationNode.create(keyboardMenus.get("mobile_control_config"), back20, backToMobileSettings, true);		
			
			
			armatureConfigTable.addActor(back20);
			GBTextButton resetButton = new GBTextButton("option.controls.mobile.reset", usedSkin).register(this);
			resetButton.addIconFromMappingIcons(43);
			resetButton.pack();
			resetButton.setPosition(120, 140, Align.top);
			NavigationNode.create(keyboardMenus.get("mobile_control_config"), resetButton, resetArmature);					
			armatureConfigTable.addActor(resetButton);

			// Row of dash label, toggle button and shoot label; the middle button flips
			// left-handed mode. After a first pack both labels are set to the wider label's width,
			// so the button stays centred; widths 30 and 42 would both become 42.
			GBTable dashShoot = new GBTable(this);
			GBTextButton dashShootTable = new GBTextButton("<->", usedSkin);
			dashShootTable.padInnerText(6, 6, 6, 6);
			dashShootTable.pack();			
			NavigationNode.create(keyboardMenus.get("mobile_control_config"), dashShootTable, toggleHand);					
			Cell<GBLabel> dashActor = dashShoot.addL("option.controls.dash").pad(2);
			dashActor.align(Align.right); dashActor.getActor().setAlignment(Align.right);
			dashShoot.add(dashShootTable).pad(2);
			Cell<GBLabel> shootActor = dashShoot.addL("option.controls.shoot").pad(2);
			dashShoot.pack();
			float maxWidth = Math.max(dashActor.getActorWidth(), shootActor.getActorWidth());
			dashActor.width(maxWidth);
			shootActor.width(maxWidth);

			Skin s = usedSkin;
			// Keeps the row in step with leftHandedMode. When it is on, the left label shows the
			// shoot text and the right label the dash text, and the emphasis style moves to the
			// right. Either way, the dash text carries the emphasis style.
			uiUpdateCallbacks.put(dashShoot, new UICallback() {
				@Override
				public void execute() {
					if (GBJamGame.gameSave.gameSettings.leftHandedMode) {
						dashActor.getActor().setTranslationCode("option.controls.shoot");
						shootActor.getActor().setTranslationCode("option.controls.dash");
						dashActor.getActor().setStyle(s.get("default", Label.LabelStyle.class));
						shootActor.getActor().setStyle(s.get("emphasis", Label.LabelStyle.class));
					} else {
						dashActor.getActor().setTranslationCode("option.controls.dash");
						shootActor.getActor().setTranslationCode("option.controls.shoot");
						dashActor.getActor().setStyle(s.get("emphasis", Label.LabelStyle.class));
						shootActor.getActor().setStyle(s.get("default", Label.LabelStyle.class));
					}
				}
			});
			dashShoot.pack();
			dashShoot.setPosition(120, 56, Align.bottom);
			armatureConfigTable.addActor(dashShoot);
		}

		// Starts the quick remapper only when a gamepad is connected; otherwise it buzzes.
		// preventMenuNavigation(false) hides the pointer and stops the navigator but leaves
		// stageEnabled as it is. The outer backToMobileSettings later unlocks navigation, also
		// without touching stageEnabled.
		UICallback remapGamepad = new UICallback() {
			@Override
			public void execute() {
				if (GBJamGame.isGamepadConnected()) {
					preventMenuNavigation(false);
					quickMobileRemapper.start();
				} else {
					UI.invalidBuzz();
				}
			}
		};

		UICallback backToMobileSettings = new UICallback() {
			@Override
			public void execute() {
				restoreMenuNavigation("mobile_controls", false);
			}
		};

		UICallback editMobileSettings = new UICallback() {
			@Override
			public void execute() {
				showSubscreen("mobile_control_config");
			}
		};		
		
		// quickMobileRemapper stays null on desktop. remapGamepad, the only caller of its start
		// method, is bound to a node only in the mobile branch.
		if (GBJamGame.isMobile()) {
			quickMobileRemapper = new QuickMobileRemapper(this, backToMobileSettings);
			stage.addActor(quickMobileRemapper);
		}

		if (GBJamGame.isMobile()) {
			Table mobileControlsTable = new Table(usedSkin);
			mobileControlsTable.setBackground("panel");
			mobileControlsTable.setFillParent(true);
			registerScreen("mobile_controls", mobileControlsTable);
			Table mobileTable = new GBTable(this);

			// Bars are always shown, overscroll is vertical only and fling time is long.
			// setCancelTouchFocus(false) stops a drag of the pane from cancelling touches that
			// sliders and checkboxes inside it have already received.
			mobileControlsScrollPane = new HackedScrollPane(mobileTable, usedSkin);
			mobileControlsScrollPane.setFadeScrollBars(false);
			mobileControlsScrollPane.setScrollBarPositions(true, false);
			mobileControlsScrollPane.setOverscroll(false, true);		
			mobileControlsScrollPane.setFlingTime(20f);
			mobileControlsScrollPane.setCancelTouchFocus(false);
			scrollFocusActors.put("mobile_controls", mobileControlsScrollPane);
			Table scrollHolder = new GBTable(this);
			scrollHolder.add(mobileControlsScrollPane).pad(1).grow();
			scrollHolder.setBackground("panel_scroll");
			
			// The scroll area is 230 by 120 inside the page, with the back button in the row below
			// it.
			mobileControlsTable.add(scrollHolder).width(230).height(120).padBottom(1).padRight(1).expandX().row();

			GBJamNavigationScreen mobileSettingsNav = keyboardMenus.get("mobile_controls");

			GBTextButton rearrange = new GBTextButton("option.controls.mobile.reposition", usedSkin).register(this);
			NavigationNode.create(mobileSettingsNav, rearrange, editMobileSettings);		

			GBSlider touchTransparency = GBSlider.createMobileOverlayTransparencySlider(this, mobileSettingsNav, "Standard");
			GBSlider touchScale = GBSlider.createMobileOverlayScaleSlider(this, mobileSettingsNav, "Standard");

			remapMobileGamepadButton = new GBTextButton("option.controls.remap", usedSkin).register(this);
			remapMobileGamepadButton.addIconFromMappingIcons(54);
			remapMobileGamepadButton.padInnerText(1, 1, 2, 2);

			NavigationNode.create(mobileSettingsNav, remapMobileGamepadButton, remapGamepad);		
			
			
			// Starts disabled and relabelled as missing when no gamepad is connected.
			// updateGamepadIconInCorner repeats the same check later.
			remapMobileGamepadButton.setDisabled(!GBJamGame.isGamepadConnected());
			if(!GBJamGame.isGamepadConnected()) {
				remapMobileGamepadButton.setTranslationCode("option.controls.gamepad.missing");
			}

			crazyTable = new GBTextButton("option.camera.rotations", usedSkin, "button2").register(this);
			NavigationNode crazyNode = NavigationNode.create(mobileSettingsNav, crazyTable, next, "Standard");		
			crazyNode.addAction(prev, MenuAction.LEFT);
			crazyNode.addAction(next, MenuAction.RIGHT);
			
			crazyTable.row();
			crazyStatus = new GBLabel(GBJamGame.gameSave.gameSettings.crazy().getDisplaycode(), usedSkin,
					"default-font", schema.col3).register(this);
			crazyStatus.withPostfix(GBJamGame.gameSave.gameSettings.crazy().getPostfix());
			crazyTable.add(crazyStatus).align(Align.center).space(2);
			
			
			// The order of this list sets both the layout rows and the vertical navigation order.
			// The subtitle labels act as section headings.
			Array<Actor> actors = new Array<Actor>();
			GBCheckBox previewAiming = GBCheckBox.createPreviewAimCheckbox(this, mobileSettingsNav, "Standard");
			GBCheckBox aimAtSurfaces = GBCheckBox.createSurfaceAlignedAimingCheckbox(this, mobileSettingsNav, "Standard");
			GBCheckBox moveAtSurfaces = GBCheckBox.createSurfaceAlignedMovementCheckbox(this, mobileSettingsNav, "Standard");
			GBCheckBox alwaysStrafe = GBCheckBox.createStrafingCheckbox(this, mobileSettingsNav, "Standard");
			GBCheckBox smoothAiming = GBCheckBox.createSmoothDashAimingCheckbox(this, mobileSettingsNav, "Standard");
			GBCheckBox analogMovement = GBCheckBox.createAnalogMovementCheckbox(this, mobileSettingsNav, "Standard");
			GBCheckBox quickCancelBox = GBCheckBox.createMobileQuickDashCancelCheckbox(this, mobileSettingsNav, "Standard");
			GBSlider stickDeadzone = GBSlider.createAnalogStickDeadzoneSlider(this, mobileSettingsNav, "Standard");
			GBSlider dashTrigger = GBSlider.createMobileDashTriggerOffsetSlider(this, mobileSettingsNav, "Standard");
			GBTextButton autoAim = new GBTextButton("option.controls.aim.dash", usedSkin).withPostfix(": ").register(this);
			NavigationNode.create(mobileSettingsNav, autoAim, toggleAutoAimDashing, "Standard");		

			uiUpdateCallbacks.put(autoAim, new UICallback() {
				@Override
				public void execute() {
					if (GBJamGame.gameSave.gameSettings.aimDashWithMovement) {
						autoAim.withPostfix(": " + L.t("option.controls.movement"));
					} else {
						autoAim.withPostfix(": " + L.t("option.controls.shoot"));
					}
				}
			});
			mobileSettingsNav.setWrap(false);
			GBLabel touchscreenLabel = new GBLabel("option.controls.touchscreen", GBJamGame.skin, "subtitle").register(this);
			actors.add(touchscreenLabel);
			actors.add(rearrange);
			actors.add(touchTransparency);
			actors.add(touchScale);
			actors.add(dashTrigger);
			actors.add(quickCancelBox);
			GBLabel generalLabel = new GBLabel("option.controls.general", GBJamGame.skin, "subtitle").register(this);
			actors.add(generalLabel);
			actors.add(previewAiming);
			actors.add(autoAim);
			actors.add(analogMovement);
			GBLabel cameraLabel = new GBLabel("option.camera.settings", GBJamGame.skin, "subtitle").register(this);
			actors.add(cameraLabel);
			actors.add(crazyTable);
			actors.add(aimAtSurfaces);
			actors.add(moveAtSurfaces);
			GBLabel gamepadLabel = new GBLabel("option.controls.gamepad", GBJamGame.skin, "subtitle").register(this);
			actors.add(gamepadLabel);
			actors.add(remapMobileGamepadButton);
			actors.add(alwaysStrafe);
			actors.add(smoothAiming);
			actors.add(stickDeadzone);
			// Checkboxes are left-aligned with spacing 2. Sliders, buttons and headings are
			// centred with spacing 3.
			for(Actor a : actors) {
				if(a instanceof GBCheckBox) {
					mobileTable.add(a).align(Align.left).space(2).row();
				} else {
				mobileTable.add(a).align(Align.center).space(3).row();
				}
			}

			mobileTable.padBottom(4).padTop(4);
			// Collects one navigation node per focusable entry, in list order, and makes each one
			// scroll the pane to itself when selected. Checkboxes and sliders expose their own
			// node. Other actors are looked up with nodeOf and skipped when it returns null; the
			// heading labels are never passed to NavigationNode.create.
			Array<NavigationNode> nodes = new Array<NavigationNode>();
			for(Actor a : actors) {
				if(a instanceof GBCheckBox) {
					GBCheckBox checkbox = (GBCheckBox)a;
					nodes.add(checkbox.getNavigationNode());
					checkbox.scrollOnSelect(mobileControlsScrollPane);
				} else if(a instanceof GBSlider) {
					GBSlider slider = (GBSlider)a;
					nodes.add(slider.getNavigationNode());
					slider.scrollOnSelect(mobileControlsScrollPane);
				} else {
					NavigationNode node = mobileSettingsNav.nodeOf(a);
					if(node != null) {
						nodes.add(node);
						node.scrollOnSelect(mobileControlsScrollPane);
					}
				}
			}
			UI.linkAllVertical(nodes);
			
			GBTextButton backButton = backButton();
			NavigationNode.create(keyboardMenus.get("mobile_controls"), backButton, showMainOptionsOverview, true);		
			mobileControlsTable.add(backButton).align(Align.center).width(100).space(4).row();
		}

		// Desktop remapping page: a top strip with the back and test buttons plus a spacer, above
		// lowerTable. lowerTable holds the column of hardware tabs and lowerCell for the active
		// page.
		if (!GBJamGame.isMobile()) {
			rootControlsTable = new Table(usedSkin);
			rootControlsTable.setBackground("panel");
			registerScreen("remapping", rootControlsTable);

			Table topTable = new Table(usedSkin);

			GBTextButton testButton = new GBTextButton("option.controls.test", usedSkin, "button2").register(this);
			testButton.padInnerText(0, 0, 8, 8);
			testButton.pack();
			
			Table leftTopTable = new GBTable(this);
			leftTopTable.background("panel");
			GBTextButton backButton = backButton();
			NavigationNode backButtonNode = NavigationNode.create(keyboardMenus.get("remapping"), backButton, showMainOptionsOverview, true);
			// In each of the four hardware groups, the page's back action selects the back button
			// node rather than running the overview callback directly.
			UICallback selectBackButton = new UICallback() {
				@Override
				public void execute() {
					backButtonNode.getScreen().changeSelection(backButtonNode, false);
				}
			};
			keyboardMenus.get("remapping").setBackAction("general_controls", selectBackButton);
			keyboardMenus.get("remapping").setBackAction("mouse", selectBackButton);
			keyboardMenus.get("remapping").setBackAction("keyboard", selectBackButton);
			keyboardMenus.get("remapping").setBackAction("gamepad", selectBackButton);
			leftTopTable.add(backButton).align(Align.left).pad(1).row();
			leftTopTable.add(testButton).align(Align.left).pad(1).row();
			topTable.add(leftTopTable).minSize(88, 50).align(Align.left);
			
			
			// Test button node; the LEFT and UP links set up further down route back to it or to
			// the tabs.
			NavigationNode testButtonNode = NavigationNode.create(keyboardMenus.get("remapping"), testButton, toggle);					

			topTable.add(new Table(usedSkin)).size(124, 50);
			rootControlsTable.add(topTable).size(220, 50).row();
			
			lowerTable = new Table(usedSkin);

			Table hardwareButtonTabs = new Table(usedSkin);

			// The tabs have empty text; their look comes entirely from the skin style named for
			// each hardware kind.
			generalTab = new GBTextButton("", usedSkin, "general-hardware");
			mouseTab = new GBTextButton("", usedSkin, "mouse-hardware");
			keyboardTab = new GBTextButton("", usedSkin, "keyboard-hardware");
			gamepadTab = new GBTextButton("", usedSkin, "gamepad-hardware");

			hardwareButtonTabs.add(generalTab).pad(1).row();
			hardwareButtonTabs.add(mouseTab).pad(1).row();
			hardwareButtonTabs.add(keyboardTab).pad(1).row();
			hardwareButtonTabs.add(gamepadTab).pad(1).padBottom(2).row();

			hardwareTabs = new ObjectMap<String, GBTextButton>();
			hardwareTabs.put("general_controls", generalTab);
			hardwareTabs.put("mouse", mouseTab);
			hardwareTabs.put("keyboard", keyboardTab);
			hardwareTabs.put("gamepad", gamepadTab);
			lowerTable.add(hardwareButtonTabs);

			lowerKeyboardTable = new Table(usedSkin);

			// Movement keys in a cross: the up button sits between two empty cells, with left,
			// down and right in the row below, all under a heading that spans three columns.
			GBTable upDownLeftRightTable = new GBTable(this);

			GBTextButton upButton = createKeyRemapButton(GBAction.UP, "remapping", "keyboard");
			GBTextButton leftButton = createKeyRemapButton(GBAction.LEFT, "remapping", "keyboard");
			GBTextButton rightButton = createKeyRemapButton(GBAction.RIGHT, "remapping", "keyboard");
			GBTextButton downButton = createKeyRemapButton(GBAction.DOWN, "remapping", "keyboard");
			upDownLeftRightTable.addL("option.controls.movement").colspan(3).padBottom(4).row();
			upDownLeftRightTable.add();
			upDownLeftRightTable.add(upButton).size(24).pad(1);
			upDownLeftRightTable.add().row();
			upDownLeftRightTable.add(leftButton).size(24).pad(1);
			upDownLeftRightTable.add(downButton).size(24).pad(1);
			upDownLeftRightTable.add(rightButton).size(24).pad(1).row();
			lowerKeyboardTable.add(upDownLeftRightTable);

			GBTable abxyTable = new GBTable(this);
			GBTextButton bButton = createKeyRemapButton(GBAction.B, "remapping", "keyboard");
			abxyTable.add(bButton).size(24).pad(1);
			abxyTable.addL("option.controls.shoot").align(Align.left).padLeft(2).row();

			GBTextButton aButton = createKeyRemapButton(GBAction.A, "remapping", "keyboard");
			abxyTable.add(aButton).size(24).pad(1);
			abxyTable.addL("option.controls.dash").align(Align.left).padLeft(2).row();

			// An empty row separates pause from the shoot and dash bindings.
			abxyTable.add().row();

			GBTextButton startButton = createKeyRemapButton(GBAction.START, "remapping", "keyboard");
			abxyTable.add(startButton).size(24).pad(1);
			abxyTable.addL("option.controls.pause").align(Align.left).padLeft(2).row();

			lowerKeyboardTable.add(abxyTable).padLeft(10);

			lowerMouseTable = new GBTable(this);

			GBTable mouseKeyBindings = new GBTable(this);
			// The mouse variants pass true, so their callbacks read and write mouseMap and let the
			// Remapper accept only mouse input.
			GBTextButton bMouseButton = createKeyRemapButton(GBAction.B, "remapping", "mouse", true);
			GBTextButton aMouseButton = createKeyRemapButton(GBAction.A, "remapping", "mouse", true);
			mouseKeyBindings.add(bMouseButton).size(24).pad(1);
			mouseKeyBindings.addL("option.controls.shoot").align(Align.left).row();
			mouseKeyBindings.add(aMouseButton).size(24).pad(1);
			mouseKeyBindings.addL("option.controls.dash").align(Align.left).row();
			lowerMouseTable.add(mouseKeyBindings);
			GBTable mouseAimingTable = new GBTable(this);
			GBCheckBox mouseAim = GBCheckBox.createMouseAimingCheckbox(this, keyboardMenus.get("remapping"), "mouse");
			GBCheckBox mouseDash = GBCheckBox.createMouseDashingCheckbox(this, keyboardMenus.get("remapping"), "mouse");
			mouseAimingTable.add(mouseAim).pad(1).row();
			mouseAimingTable.add(mouseDash).pad(1).row();
			lowerMouseTable.add(mouseAimingTable);

			
			
			// General controls page. The order of generalActorsList sets the rows, and the list is
			// walked again later to wire scrolling and the LEFT links.
			GBTable generalActors = new GBTable(this);
			generalActors.padBottom(4).padTop(4);
			
			GBJamNavigationScreen generalNavigationScreen = keyboardMenus.get("remapping");
			Array<Actor> generalActorsList = new Array<Actor>();
			// These controls share the "remapping" navigation screen with every other hardware
			// page and are kept apart only by the "general_controls" group name.
			GBCheckBox strafe = GBCheckBox.createStrafingCheckbox(this, generalNavigationScreen, "general_controls");
			GBCheckBox smoothAiming = GBCheckBox.createSmoothDashAimingCheckbox(this, generalNavigationScreen,
					"general_controls");
			GBCheckBox previewAiming = GBCheckBox.createPreviewAimCheckbox(this, generalNavigationScreen, "general_controls");
			GBCheckBox unifiedMouseGamepad = GBCheckBox.createMouseAndGamepadCheckbox(this, generalNavigationScreen,
					"general_controls");
			GBCheckBox aimAtSurfaces = GBCheckBox.createSurfaceAlignedAimingCheckbox(this,
					generalNavigationScreen, "general_controls");
			GBCheckBox rotateAlignBox = GBCheckBox.createSurfaceAlignedMovementCheckbox(this, generalNavigationScreen,
					"general_controls");
			GBCheckBox customCursor = GBCheckBox.createCustomMouseCursorCheckbox(this, generalNavigationScreen, "general_controls");
			GBCheckBox enableAnalogMovement = GBCheckBox.createAnalogMovementCheckbox(this, generalNavigationScreen,
					"general_controls");
			GBSlider stickDeadzone = GBSlider.createAnalogStickDeadzoneSlider(this, generalNavigationScreen, "general_controls");
			GBSlider reticleScale = GBSlider.createMouseReticleScaleSlider(this, generalNavigationScreen, "general_controls");
			GBTextButton autoAim = new GBTextButton("option.controls.aim.dash", usedSkin).withPostfix(": ").register(this);
			NavigationNode.create(generalNavigationScreen, autoAim, toggleAutoAimDashing, "general_controls");		
					
			uiUpdateCallbacks.put(autoAim, new UICallback() {
				@Override
				public void execute() {
					if (GBJamGame.gameSave.gameSettings.aimDashWithMovement) {
						autoAim.withPostfix(": " + L.t("option.controls.movement"));
					} else {
						autoAim.withPostfix(": " + L.t("option.controls.shoot"));
					}
				}
			});

			crazyTable = new GBTextButton("option.camera.rotations", usedSkin, "button2").register(this);
			NavigationNode crazyNode = NavigationNode.create(generalNavigationScreen, crazyTable, next, "general_controls");		
			crazyNode.addAction(prev, MenuAction.LEFT);
			crazyNode.addAction(next, MenuAction.RIGHT);
			crazyTable.row();
			
			crazyStatus = new GBLabel(GBJamGame.gameSave.gameSettings.crazy().getDisplaycode(), usedSkin,
					"default-font", schema.col3).register(this);
			crazyStatus.withPostfix(GBJamGame.gameSave.gameSettings.crazy().getPostfix());
			
			crazyTable.add(crazyStatus).align(Align.center).space(2);

			// Same setWrap(false) setting as the mobile list, applied to the whole remapping
			// navigation screen.
			keyboardMenus.get("remapping").setWrap(false);
			generalActorsList.add(new GBLabel("option.controls.general", GBJamGame.skin, "subtitle").register(this));
			generalActorsList.add(strafe);
			generalActorsList.add(smoothAiming);
			generalActorsList.add(previewAiming);
			generalActorsList.add(new GBLabel("option.camera.settings", GBJamGame.skin, "subtitle").register(this));
			generalActorsList.add(crazyTable);
			generalActorsList.add(aimAtSurfaces);
			generalActorsList.add(rotateAlignBox);
			generalActorsList.add(new GBLabel("option.controls.gamepad", GBJamGame.skin, "subtitle").register(this));
			generalActorsList.add(enableAnalogMovement);
			generalActorsList.add(stickDeadzone);
			generalActorsList.add(autoAim);
			generalActorsList.add(new GBLabel("option.controls.mouse", GBJamGame.skin, "subtitle").register(this));
			generalActorsList.add(unifiedMouseGamepad);
			generalActorsList.add(customCursor);
			generalActorsList.add(reticleScale);
			for(Actor a : generalActorsList) {
				if(a instanceof GBCheckBox) {
					generalActors.add(a).align(Align.left).space(2).row();
				} else {
				generalActors.add(a).align(Align.center).space(2).row();
				}
			}
			
			// Also stored as the "remapping" page's scroll focus, and showGeneralSubscreen gives
			// it focus again each time the general tab opens.
			generalControlsScrollPane = new HackedScrollPane(generalActors, usedSkin);
			generalControlsScrollPane.setFadeScrollBars(false);
			generalControlsScrollPane.setScrollBarPositions(true, false);
			generalControlsScrollPane.setOverscroll(false, true);		
			generalControlsScrollPane.setFlingTime(20f);
			generalControlsScrollPane.setCancelTouchFocus(false);
			scrollFocusActors.put("remapping", generalControlsScrollPane);
			Table scrollHolder = new GBTable(this);
			scrollHolder.add(generalControlsScrollPane).pad(1).grow();
			scrollHolder.setBackground("panel_scroll");
			
			lowerGeneralTable = new GBTable(this);
			lowerGeneralTable.add(scrollHolder).height(89f).width(202).padBottom(1).padLeft(-2).expandX();
			// Same scroll-on-select wiring as the mobile list. Here the nodeOf branch covers the
			// GBTextButton entries, and the header labels are filtered out by the null check.
			for(Actor a : generalActorsList) {
				if(a instanceof GBCheckBox) {
					((GBCheckBox)a).scrollOnSelect(generalControlsScrollPane);
				} else if(a instanceof GBSlider) {
					((GBSlider)a).scrollOnSelect(generalControlsScrollPane);
				}  else {
					NavigationNode node = keyboardMenus.get("remapping").nodeOf(a);
					if(node != null) {
						node.scrollOnSelect(generalControlsScrollPane);
					}
				}
			}
			
			// The tooltip is placed using the node's top and an offset of (0, 2), and
			// TooltipAnchor then pins the tooltip's bottom edge to that point.
			addTooltip(keyboardMenus.get("remapping").nodeOf(strafe), "option.controls.strafing.desc", Align.top, Align.bottom, new Vector2(0, 2));
			addTooltip(keyboardMenus.get("remapping").nodeOf(unifiedMouseGamepad), "option.controls.mouse.gamepad.desc", Align.top, Align.bottom, new Vector2(0, 2));
			addTooltip(keyboardMenus.get("remapping").nodeOf(smoothAiming), "option.controls.smoothDashAiming.desc", Align.top, Align.bottom, new Vector2(0, 2));
			
			lowerGamepadTable = new Table(usedSkin);

			// Stick and d-pad column. Each row is an image plus label in a 60 by 28 cell (16 ×
			// 3.75 = 60, 16 × 1.75 = 28). Negative padding of -4 pulls the rows closer together.
			Table joysticks = new Table(usedSkin);
			GBLabel moveLabel = new GBLabel("option.controls.move", usedSkin).register(this);
			GBLabel lookLabel = new GBLabel("option.controls.aim", usedSkin).register(this);
			GBLabel dpLabel = new GBLabel("option.controls.move", usedSkin).register(this);
			lookLabel.setAlignment(Align.right);
			joysticks.add().size(80, 8).row();

			Table moveTable = new Table(usedSkin);
			AnimationImage moveStickImg = AnimationImage.create("stick_viz", "lstick", false);

			moveTable.add(moveStickImg).pad(-2);
			moveTable.add(moveLabel).size(16.f * 2.f, 16.f * 1.75f);

			joysticks.add(moveTable).size(16.f * 3.75f, 16.f * 1.75f).pad(-4).align(Align.left).row();
			
			Table lookTable = new Table(usedSkin);
			AnimationImage lookStickImg = AnimationImage.create("stick_viz", "rstick", false);
			lookTable.add(lookLabel).size(16.f * 2.f, 16.f * 1.75f);
			lookTable.add(lookStickImg).pad(-2);
			joysticks.add(lookTable).size(16.f * 3.75f, 16.f * 1.75f).pad(-4).align(Align.right).row();

			Table dpTable = new Table(usedSkin);
			AnimationImage directionalPad = AnimationImage.create("dpad_viz", false);
			dpTable.add(directionalPad).pad(0);
			dpTable.add(dpLabel).size(16.f * 2.f, 16.f * 1.75f);

			joysticks.add(dpTable).size(16.f * 3.75f, 16.f * 1.75f).pad(-4).align(Align.left);
			
			
			joysticks.pack();

			// Each row table is itself the navigation target. Its callback cycles the action of
			// that meta button and rewrites the row's label, and the object is also registered in
			// gamepadArray for testing.
			NavigationNode joy1nd = NavigationNode.create(keyboardMenus.get("remapping"), moveTable, new GamepadRemapperCallback(moveStickImg, moveLabel, GamepadMetaButton.L_STICK), "gamepad");
			NavigationNode joy2nd = NavigationNode.create(keyboardMenus.get("remapping"), lookTable, new GamepadRemapperCallback(lookStickImg, lookLabel, GamepadMetaButton.R_STICK), "gamepad");
			NavigationNode joy3nd = NavigationNode.create(keyboardMenus.get("remapping"), dpTable, new GamepadRemapperCallback(directionalPad, dpLabel, GamepadMetaButton.DPAD), "gamepad");
			
			lowerGamepadTable.add(joysticks).padRight(6);

			Table shoulderButtons = new Table(usedSkin);

			// Icons are picked by name from GBJamGame.getCurrentGamepadLayoutMapping() once, when
			// the page is built.
			AnimationImage lt = AnimationImage.create("gamepad_buttons", btnName(GamepadMetaButton.LT), false);
			AnimationImage rt = AnimationImage.create("gamepad_buttons", btnName(GamepadMetaButton.RT), false);
			AnimationImage lb = AnimationImage.create("gamepad_buttons", btnName(GamepadMetaButton.LB), false);
			AnimationImage rb = AnimationImage.create("gamepad_buttons", btnName(GamepadMetaButton.RB), false);
			AnimationImage by = AnimationImage.create("gamepad_buttons", btnName(GamepadMetaButton.Y), false);
			AnimationImage bx = AnimationImage.create("gamepad_buttons", btnName(GamepadMetaButton.X), false);
			AnimationImage bb = AnimationImage.create("gamepad_buttons", btnName(GamepadMetaButton.B), false);
			AnimationImage ba = AnimationImage.create("gamepad_buttons", btnName(GamepadMetaButton.A), false);

			GBLabel ltLabel = new GBLabel("option.controls.dash", usedSkin).register(this);
			GBLabel rtLabel = new GBLabel("option.controls.shoot", usedSkin).register(this);
			GBLabel lbLabel = new GBLabel("option.controls.dash", usedSkin).register(this);
			GBLabel rbLabel = new GBLabel("option.controls.shoot", usedSkin).register(this);
			GBLabel yLabel = new GBLabel("option.controls.dash", usedSkin).register(this);
			GBLabel xLabel = new GBLabel("option.controls.shoot", usedSkin).register(this);
			GBLabel bLabel = new GBLabel("option.controls.shoot", usedSkin).register(this);
			GBLabel aLabel = new GBLabel("option.controls.dash", usedSkin).register(this);
			ltLabel.setAlignment(Align.right);
			lbLabel.setAlignment(Align.right);
			yLabel.setAlignment(Align.right);
			xLabel.setAlignment(Align.right);

			Table ltTable = new Table(usedSkin);
			ltTable.add(ltLabel).align(Align.right).size(24, 16);
			ltTable.add(lt).size(16);

			Table rtTable = new Table(usedSkin);
			rtTable.add(rt).size(16);
			rtTable.add(rtLabel).size(24, 16);

			Table lbTable = new Table(usedSkin);

			lbTable.add(lbLabel).align(Align.right).size(24, 16);
			lbTable.add(lb).size(16);
			Table rbTable = new Table(usedSkin);
			rbTable.add(rb).size(16);
			rbTable.add(rbLabel).size(24, 16);

			Table yTable = new Table(usedSkin);
			yTable.add(yLabel).align(Align.right).size(24, 16);
			yTable.add(by).size(16);
			
			Table xTable = new Table(usedSkin);
			xTable.add(xLabel).align(Align.right).size(24, 16);
			xTable.add(bx).size(16);
			
			Table bTable = new Table(usedSkin);
			bTable.add(bb).size(16);
			bTable.add(bLabel).size(24, 16);
			
			Table aTable = new Table(usedSkin);
			aTable.add(ba).size(16);
			aTable.add(aLabel).size(24, 16);

			NavigationNode ltNode = NavigationNode.create(keyboardMenus.get("remapping"), ltTable, new GamepadRemapperCallback(lt, ltLabel, GamepadMetaButton.LT), "gamepad");
			NavigationNode rtNode = NavigationNode.create(keyboardMenus.get("remapping"), rtTable, new GamepadRemapperCallback(rt, rtLabel, GamepadMetaButton.RT), "gamepad");
			NavigationNode lbNode = NavigationNode.create(keyboardMenus.get("remapping"), lbTable, new GamepadRemapperCallback(lb, lbLabel, GamepadMetaButton.LB), "gamepad");
			NavigationNode rbNode = NavigationNode.create(keyboardMenus.get("remapping"), rbTable, new GamepadRemapperCallback(rb, rbLabel, GamepadMetaButton.RB), "gamepad");
			NavigationNode yNode = NavigationNode.create(keyboardMenus.get("remapping"), yTable, new GamepadRemapperCallback(by, yLabel, GamepadMetaButton.Y), "gamepad");
			NavigationNode xNode = NavigationNode.create(keyboardMenus.get("remapping"), xTable, new GamepadRemapperCallback(bx, xLabel, GamepadMetaButton.X), "gamepad");
			NavigationNode bNode = NavigationNode.create(keyboardMenus.get("remapping"), bTable, new GamepadRemapperCallback(bb, bLabel, GamepadMetaButton.B), "gamepad");
			NavigationNode aNode = NavigationNode.create(keyboardMenus.get("remapping"), aTable, new GamepadRemapperCallback(ba, aLabel, GamepadMetaButton.A), "gamepad");

			Table triggers = new Table(usedSkin);

			triggers.add(ltTable).size(42, 16).pad(0).align(Align.right);
			triggers.add(rtTable).size(42, 16).pad(0).align(Align.left).row();
			triggers.add(lbTable).size(42, 16).pad(0).align(Align.right);
			triggers.add(rbTable).size(42, 16).pad(0).align(Align.left).row();
			shoulderButtons.add(triggers).row();
			
			Group buttons = new Table(usedSkin);


			// Face buttons use explicit sizes and absolute positions inside an 84 by 40 Group
			// cell. For example, yTable is 42 by 16 with its right edge at 58 and its centre
			// height at 32, so it spans x 16 to 58 and y 24 to 40. bTable starts at x 52 and spans
			// y 12 to 28.
			yTable.setSize(42, 16);
			xTable.setSize(42, 16);
			bTable.setSize(42, 16);
			aTable.setSize(42, 16);

			yTable.setPosition(52 + 6, 32, Align.right);
			bTable.setPosition(52, 20, Align.left);
			xTable.setPosition(40 + 6, 20, Align.right);
			aTable.setPosition(40, 8, Align.left);
			buttons.addActor(yTable);
			buttons.addActor(xTable);
			buttons.addActor(bTable);
			buttons.addActor(aTable);
			
			shoulderButtons.add(buttons).size(84, 40).row();
			
			lowerGamepadTable.add(shoulderButtons);
			
			// Rebind popup, added directly to the stage so it draws over the menu. It stays hidden
			// until KeyRemapperCallback.execute fills and shows it, and is not touchable, so it
			// never intercepts clicks.
			rebindingPopup = new GBTable(this);
			rebindingPopup.setBackground("panel");
			rebindingPopup.setTouchable(Touchable.disabled);
			rebindingPopup.setVisible(false);

			rebindingPromptLabel = new GBLabel("option.controls.remap.prompt.keyboard", usedSkin, "remap-primary")
					.register(this);
			rebindingActionLabel = new GBLabel("", usedSkin, "remap-action").register(this);
			rebindingReminderLabel = new GBLabel("option.controls.remap.current.keyboard", usedSkin,
					"remap-secondary").register(this);
			rebindingCurrentLabel = new GBLabel("", usedSkin, "remap-secondary").register(this);
			
			rebindingPopup.add(rebindingPromptLabel).pad(5).row();
			rebindingPopup.add(rebindingActionLabel).pad(10).row();
			rebindingPopup.add(rebindingReminderLabel).pad(2).row();
			rebindingPopup.add(rebindingCurrentLabel).pad(2).row();
			// Fixed last line of the popup, carrying the cancel hint; it is not stored because its
			// text never changes.
			rebindingPopup.addL("option.controls.remap.cancel", "remap-secondary").pad(5).row();
			
			stage.addActor(rebindingPopup);

			
			NavigationNode generalTabNode = NavigationNode.create(keyboardMenus.get("remapping"), generalTab, showGeneralControlsCallback);		
			NavigationNode mouseTabNode = NavigationNode.create(keyboardMenus.get("remapping"), mouseTab, showMouseControlsCallback);		
			NavigationNode keyboardTabNode = NavigationNode.create(keyboardMenus.get("remapping"), keyboardTab, showKeyboardControlsCallback);		
			NavigationNode gamepadTabNode = NavigationNode.create(keyboardMenus.get("remapping"), gamepadTab, showGamepadControlsCallback);		
			
			// A single tooltip label shared by every tooltip, also added to the stage and not
			// touchable. The callbacks set up by addTooltip show, reword and place it.
			tooltip = new GBLabel("", usedSkin, "tooltip").register(this);
			tooltip.setTouchable(Touchable.disabled);
			tooltip.setVisible(false);
			stage.addActor(tooltip);

			// Tab tooltip keys use "general", not the group name "general_controls". The general
			// tab therefore reads "option.controls.general", placed 2 pixels to the right of the
			// tab.
			NavigationNode[] tabs = {generalTabNode, mouseTabNode, keyboardTabNode, gamepadTabNode};
			String[] tabIds = {"general", "mouse", "keyboard", "gamepad"};
			for(int i = 0; i < tabs.length; i++) {
				addTooltip(tabs[i], "option.controls." + tabIds[i], Align.right, Align.left, new Vector2(2, 0));
			}
			
			

			UI.linkVertical(testButtonNode, generalTabNode);
			UI.linkVertical(generalTabNode, mouseTabNode);
			UI.linkVertical(mouseTabNode, keyboardTabNode);
			UI.linkVertical(keyboardTabNode, gamepadTabNode);

			UI.linkHorizontal(ltNode, rtNode);
			UI.linkHorizontal(lbNode, rbNode);
			UI.linkHorizontal(joy1nd, ltNode);
			UI.linkHorizontal(joy2nd, lbNode);
			UI.linkHorizontal(joy3nd, xNode);
			
			UI.linkToUpper(yNode, bNode);
			UI.linkToUpper(yNode, aNode);
			UI.linkToUpper(yNode, xNode);
			UI.linkToLower(xNode, aNode);
			UI.linkToLower(yNode, aNode);
			UI.linkToLower(bNode, aNode);
			
			UI.linkToLeft(xNode, aNode);
			UI.linkToLeft(xNode, bNode);
			UI.linkToLeft(xNode, yNode);
			UI.linkToRight(aNode, bNode);
			UI.linkToRight(xNode, bNode);
			UI.linkToRight(yNode, bNode);
			
			
			UI.linkVertical(rbNode, yNode);

			UI.linkVertical(keyboardMenus.get("remapping").nodeOf(bButton), keyboardMenus.get("remapping").nodeOf(aButton));
			UI.linkVertical(keyboardMenus.get("remapping").nodeOf(aButton), keyboardMenus.get("remapping").nodeOf(startButton));
			
			UI.linkVertical(keyboardMenus.get("remapping").nodeOf(bMouseButton), keyboardMenus.get("remapping").nodeOf(aMouseButton));
			UI.linkVertical(keyboardMenus.get("remapping").nodeOf(mouseAim), keyboardMenus.get("remapping").nodeOf(mouseDash));
			UI.linkHorizontal(keyboardMenus.get("remapping").nodeOf(bMouseButton), keyboardMenus.get("remapping").nodeOf(mouseAim));
			UI.linkHorizontal(keyboardMenus.get("remapping").nodeOf(aMouseButton), keyboardMenus.get("remapping").nodeOf(mouseDash));
						
			// RIGHT from any tab or from the test button jumps into whichever hardware page is
			// shown, through moveSelectionToButtonGroup with the current group.
			linkTowardsRemappingSubTable(generalTabNode, MenuAction.RIGHT);
			linkTowardsRemappingSubTable(mouseTabNode, MenuAction.RIGHT);
			linkTowardsRemappingSubTable(keyboardTabNode, MenuAction.RIGHT);
			linkTowardsRemappingSubTable(gamepadTabNode, MenuAction.RIGHT);
			linkTowardsRemappingSubTable(testButtonNode, MenuAction.RIGHT);
			
			// UP from the top entries of each hardware page jumps back to the test button.
			linkFromRemappingSubTable(testButtonNode, Array.with(keyboardMenus.get("remapping").nodeOf(strafe)), MenuAction.UP);
			linkFromRemappingSubTable(testButtonNode, Array.with(keyboardMenus.get("remapping").nodeOf(mouseAim), keyboardMenus.get("remapping").nodeOf(bMouseButton)), MenuAction.UP);
			linkFromRemappingSubTable(testButtonNode, Array.with(keyboardMenus.get("remapping").nodeOf(upButton), keyboardMenus.get("remapping").nodeOf(bButton)), MenuAction.UP);
			linkFromRemappingSubTable(testButtonNode, Array.with(joy1nd, ltNode), MenuAction.UP);

			// LEFT from the left-hand column of each page returns to the tab of the active group.
			// The general page's text buttons are included only when they have no LEFT action of
			// their own. This leaves crazyTable's LEFT free for stepping to prev.
			Array<NavigationNode> hardWareTabNodes = new Array<NavigationNode>();
			for(Actor a : generalActorsList) {
				if(a instanceof GBCheckBox) {
					hardWareTabNodes.add(((GBCheckBox)a).getNavigationNode());
				} else if(a instanceof GBTextButton) {
					NavigationNode node = keyboardMenus.get("remapping").nodeOf(a);
					if(!node.hasAction(MenuAction.LEFT)) {
						hardWareTabNodes.add(node);
					}
				}				
			}
			linkFromRemappingSubTableToTabs(hardWareTabNodes, MenuAction.LEFT); 
			linkFromRemappingSubTableToTabs(Array.with(keyboardMenus.get("remapping").nodeOf(aMouseButton), keyboardMenus.get("remapping").nodeOf(bMouseButton)), MenuAction.LEFT); 

			linkFromRemappingSubTableToTabs(Array.with(keyboardMenus.get("remapping").nodeOf(leftButton)), MenuAction.LEFT); 
			linkFromRemappingSubTableToTabs(Array.with(joy1nd, joy2nd, joy3nd), MenuAction.LEFT);
			
			// lowerCell is created empty after the tabs so it sits to their right. It must exist
			// before showControlsSubscreen runs, because that method sets its actor. The first
			// page shown follows the device currently in use.
			lowerCell = lowerTable.add().minHeight(90).minWidth(200).align(Align.center).expandX();
			if (GBJamGame.isGamepadCurrentlyInUse()) {
				showGamepadSubscreen();
			} else {
				showKeyboardSubscreen();
			}
			// Small back-icon button at (5, -40), left-aligned on rootControlsTable, placed below
			// the table's origin. A click calls stopTesting directly.
			GBTextButton tb = new GBTextButton("", usedSkin, "button2").register(this);
			tb.addBackIcon().size(16, 16);
			tb.setPosition(5, -40, Align.left);

			tb.addListener(new ClickListener() {
				@Override
				public void clicked(InputEvent event, float x, float y) {
					stopTesting();
				}
			});
			tb.pack();
			rootControlsTable.addActor(tb);
			// lowerTable follows topTable's row() call, so it becomes the page's second row.
			rootControlsTable.add(lowerTable);
		}

		Table gameTable = new Table(usedSkin);
		gameTable.setBackground("panel");
		gameTable.setFillParent(true);
		registerScreen("gameplay", gameTable);

		GBSlider screenshake = GBSlider.createScreenshakeSlider(this, keyboardMenus.get("gameplay"), "Standard");
		gameTable.add(screenshake).align(Align.center).width(140).space(4).row();

		if (GBJamGame.isMobile()) {
			GBCheckBox vibrationBox = GBCheckBox.createVibrationCheckbox(this, keyboardMenus.get("gameplay"), "Standard");
			gameTable.add(vibrationBox).align(Align.center).width(140).space(4).row();
		}
		GBTextButton back6 = backButton();
		NavigationNode.create(keyboardMenus.get("gameplay"), back6, showMainOptionsOverview, true);		
		gameTable.add(back6).align(Align.center).width(100).space(4).row();

		// contentTable is created last and still empty. Its centre is recorded before
		// showSubscreen fills it and centres it on the screen.
		contentTable = new Table(usedSkin);
		stage.addActor(contentTable);
		originalRootTablePosition.set(contentTable.getX(Align.center), contentTable.getY(Align.center));

		showSubscreen("overview");
		// Runs every refresh callback once, so postfixes and labels reflect the loaded settings.
		// languageIcons is already filled at this point.
		updateUIElements();
	}

	/**
	 * Back buttons are built with empty text and only the back icon.
	 */
	private GBTextButton backButton() {
		GBTextButton back = new GBTextButton("", GBJamGame.skin).register(this);
		back.addBackIcon();
		return back;
	}

	/**
	 * On selection, the shared tooltip gets the text, is packed to fit it and is anchored to the
	 * node through a new TooltipAnchor, kept for per-frame updates. setZIndex(999) then moves it
	 * to the top of its parent's children. Unselecting only hides it: the anchor stays, and
	 * actStuff keeps placing the hidden label.
	 */
	public void addTooltip(NavigationNode node, String tooltipText, int alignButton, int alignTooltip, Vector2 offset) {
		node.addOnSelect(new UICallback() {
			@Override
			public void execute() {
				tooltip.setVisible(true);
				tooltip.setTranslationCode(tooltipText);
				tooltip.pack();
				tooltipAnchor = new TooltipAnchor(node, tooltipText, alignButton, alignTooltip, offset);
				tooltipAnchor.updateTooltipPosition();
				tooltip.setZIndex(999);
			}
		});
		node.setOnUnSelect(new UICallback() {
			@Override
			public void execute() {
				tooltip.setVisible(false);
			}
		});
	}

	private ObjectMap<String, Image> languageIcons;
	private ObjectMap<String, NavigationNode> languageNodes;

	/**
	 * Two lines: the "option.language" text, then the bracketed text from
	 * getSecondaryLanguageText.
	 */
	public static String getLanguageButtonText() {
		return L.t("option.language") + "\n" + getSecondaryLanguageText();
	}

	/**
	 * Fetches the same key with a second locale code: "de" when the current locale is "en",
	 * otherwise "en". With "fr" active, the brackets hold the "en" text.
	 */
	public static String getSecondaryLanguageText() {
		return "[" + L.t("option.language",
				L.localisationManager.currentLocale.equals("en") ? "de" : "en") + "]";
	}

	/**
	 * Swaps the page in lowerCell, unchecks all four tabs and then checks the given one, so
	 * exactly one tab is checked. It records the group for the navigation links and hides the
	 * tooltip of a node that may now be off-page.
	 */
	public void showControlsSubscreen(Table table, GBTextButton tabButton, String group) {
		lowerCell.setActor(table);

		// only the default group and the nodes of the selected group stay active
		keyboardMenus.get("remapping").clearModal();
		keyboardMenus.get("remapping").pushModalGroups("Standard", group);
		
		generalTab.setChecked(false);
		mouseTab.setChecked(false);
		keyboardTab.setChecked(false);
		gamepadTab.setChecked(false);
		tabButton.setChecked(true);
		currentControlsButtonGroup = group;
		
		tooltip.setVisible(false);
	}

	public void showGeneralSubscreen() {
		showControlsSubscreen(lowerGeneralTable, generalTab, "general_controls");
		// The general page is the only hardware page with a scroll pane, so only it takes scroll
		// focus here.
		stage.setScrollFocus(generalControlsScrollPane);
	}

	public void showMouseSubscreen() {
		showControlsSubscreen(lowerMouseTable, mouseTab, "mouse");
	}

	public void showKeyboardSubscreen() {
		showControlsSubscreen(lowerKeyboardTable, keyboardTab, "keyboard");
	}

	public void showGamepadSubscreen() {
		showControlsSubscreen(lowerGamepadTable, gamepadTab, "gamepad");
	}

	public GBTextButton createKeyRemapButton(GBAction action, String menuName, String group) {
		return createKeyRemapButton(action, menuName, group, false);
	}
	/**
	 * The button starts with the placeholder text "." until updateText writes the real binding.
	 * menuName must already be registered, or the node is created with a null navigation screen.
	 */
	public GBTextButton createKeyRemapButton(GBAction action, String menuName, String group, boolean mouse) {
		GBTextButton b = new GBTextButton(".", GBJamGame.skin, "remapper").register(this);
		KeyRemapperCallback krc = new KeyRemapperCallback(b, action, mouse);

		NavigationNode.create(keyboardMenus.get(menuName), b, krc, group);		
		krc.updateText();
		return b;
	}

	/**
	 * One instance for each keyboard or mouse binding button. Confirming the button runs execute,
	 * which starts a Remapper session. The Remapper reports back through somethingRemapped,
	 * updateText draws the current binding, and highlightBasedOnInputs lights the button during a
	 * test.
	 */
	private class KeyRemapperCallback extends UICallback implements RemapEventListener {
		GBTextButton b;

		GBAction ba;
		Image image;
		/**
		 * State carried from REMAP_INTENTION to KEY_REMAPPED: the input this action had before,
		 * and, in oldMappedAction, the action that already owned the new input.
		 */
		InputState oldInputState;
		GBAction oldMappedAction;
		boolean mouseMapping;

		public KeyRemapperCallback(GBTextButton b, GBAction ba, boolean mouseMapping) {
			this.b = b;
			this.ba = ba;
			this.mouseMapping = mouseMapping;
			keyRemapperArray.add(this);
		}

		/**
		 * Draws the first input bound to this action from keyboardMap, or from mouseMap for mouse
		 * buttons. Any icon left from an earlier call is removed first. An empty binding list
		 * clears the text.
		 */
		private void updateText() {
			PlayerInputController useInputController = GBJamGame.gameSave.gameSettings.getCurrentMappingProfile().keyboardMap;
			if (mouseMapping) {
				useInputController = GBJamGame.gameSave.gameSettings.getCurrentMappingProfile().mouseMap;
			}

			if (image != null) {
				b.removeActor(image);
				image = null;
			}

			MultiState keyMap = useInputController.getAssignedInputState(ba);

			if (keyMap.getInputStateList().isEmpty()) {
				b.setText("");
			} else {
				InputState st = (InputState) keyMap.getInputStateList().get(0);
				int index = -1;
				if (st instanceof KeyMapping) {
					KeyMapping key = (KeyMapping) st;

					// Arrow keys get an icon from the mapping sheet. Any other key leaves index at
					// -1 and falls through to the text path.
					if (key.getKey() == Keys.UP)
						index = 6;
					else if (key.getKey() == Keys.DOWN)
						index = 7;
					else if (key.getKey() == Keys.LEFT)
						index = 8;
					else if (key.getKey() == Keys.RIGHT)
						index = 9;

					if (index != -1) {
						image = AnimationImage.createStaticImage("ui/mapping_icons", index);
						image.setPosition(4, 4);
						b.addActor(image);
					}
				}
				if (st instanceof MouseButtonMapping) {
					MouseButtonMapping mapping = (MouseButtonMapping) st;

					// Every mouse button gets an icon, because the final else sets index 12. The
					// text below is therefore only used for keys.
					if (mapping.getMouseButton() == Buttons.LEFT)
						index = 9;
					else if (mapping.getMouseButton() == Buttons.RIGHT)
						index = 10;
					else if (mapping.getMouseButton() == Buttons.MIDDLE)
						index = 11;
					else
						index = 12;

					if (index != -1) {
						image = AnimationImage.createStaticImage("ui/hardware", index);
						image.setPosition(4, 4);
						b.addActor(image);
					}
				}

				// The key name is cut to at most three characters, so a name of "Space" becomes
				// "Spa". "?!" is the fallback passed to getKeyName.
				String keyName = useInputController.getKeyName(ba, "?!");
				if (keyName.length() > 3) {
					keyName = keyName.substring(0, 3);
				}

				if (image == null) {
					b.setText(keyName);
				} else {
					// When an icon is shown, the text is cleared through an empty translation
					// code.
					b.setTranslationCode("");
				}
			}
		}

		/**
		 * Starts a rebind of this action. The Remapper is limited to mouse or keyboard input, and
		 * this object is registered as a listener. The popup shows the prompt for that device and
		 * the current binding. Navigation and stage input are then locked until the session ends
		 * in somethingRemapped.
		 */
		@Override
		public void execute() {
			PlayerInputController useInputController = GBJamGame.gameSave.gameSettings.getCurrentMappingProfile().keyboardMap;
			
			if (mouseMapping) {
				useInputController = GBJamGame.gameSave.gameSettings.getCurrentMappingProfile().mouseMap;
			}

			// Mouse buttons accept only mouse input and key buttons only keyboard input, so one
			// Remapper session cannot store a mouse button in keyboardMap.
			Remapper.getInstance().allowMouse = mouseMapping;
			Remapper.getInstance().allowKeyboard = !mouseMapping;
			// escape doesn't cancel remapping of the start action
			Remapper.getInstance().setEscapeCancelsRemapping(ba != GBAction.START);
			Remapper.getInstance().addListenerUnique(this);
			Remapper.getInstance().listenForRemapOfAction(ba, useInputController, false);

			rebindingPopup.setVisible(true);
			rebindingPopup.setZIndex(999);

			rebindingActionLabel.setTranslationCode(ba.getLabel());
			String postfix = "";
			// For mouse bindings, the label text and postfix come from the StringMessage instead
			// of the plain key name.
			String key = useInputController.getKeyName(ba, "option.controls.none");
			if (mouseMapping) {
				StringMessage msg = useInputController.getMouseButtonNameForAction(ba, "option.controls.none");
				key = msg.translationCodeText;
				postfix = msg.postfix;
			}
			rebindingCurrentLabel.setTranslationCode(key);
			rebindingCurrentLabel.withPostfix(postfix);

			if (mouseMapping) {
				rebindingPromptLabel.setTranslationCode("option.controls.remap.prompt.mouse");
				rebindingReminderLabel.setTranslationCode("option.controls.remap.current.mouse");
			} else {
				rebindingPromptLabel.setTranslationCode("option.controls.remap.prompt.keyboard");
				rebindingReminderLabel.setTranslationCode("option.controls.remap.current.keyboard");
			}
			rebindingPopup.pack();
			// Packed first, so centring on (120, 80) uses the popup's final size.
			rebindingPopup.setPosition(120, 80, Align.center);
			// true also sets stageEnabled to false. Both are restored by
			// restoreMenuNavigation("remapping", true) on success or cancel.
			preventMenuNavigation(true);
			b.setChecked(true);
		}

		/**
		 * Handles remapping each key on the keyboard or mouse
		 */
		@Override
		public boolean somethingRemapped(RemapEvent event) {
			// Every remap button is a listener, so events for other actions are ignored and return
			// false.
			if (event.getAction() != ba) {
				return false;
			}
			RemapEvent.Type type = event.getType();
			PlayerInputController useInputController;
			switch (type) {
			// Finishes a rebind and swaps bindings where needed. Example: this action is on Z and
			// another on X, and the player presses X. The intention step stored the other action
			// and Z, so the other action now gets Z. On the keyboard path the swap happens only
			// when Z passes keyMappingValid.
			case KEY_REMAPPED:
				if (event.getState() instanceof KeyMapping) {
					SoundManager.play(SoundLibrary.MENU_ACCEPT);
					updateText();
					if (oldMappedAction != null && oldMappedAction != ba && oldInputState instanceof KeyMapping) {
						KeyMapping key = (KeyMapping) oldInputState;
						if (keyMappingValid(key, oldMappedAction)) {
							GBJamGame.gameSave.gameSettings.getCurrentMappingProfile().keyboardMap.put(oldMappedAction, key);
							updateRemapLabels();
						}
					}
				} else if (event.getState() instanceof MouseButtonMapping) {
					SoundManager.play(SoundLibrary.MENU_ACCEPT);
					updateText();
					if (oldMappedAction != null && oldMappedAction != ba && oldInputState instanceof MouseButtonMapping) {
						MouseButtonMapping mouseMapping = (MouseButtonMapping) oldInputState;

						GBJamGame.gameSave.gameSettings.getCurrentMappingProfile().mouseMap.put(oldMappedAction, mouseMapping);
						updateRemapLabels();
					}
				}
				// After either kind of remap, the input scheme is reloaded. The button is
				// unchecked, the popup hidden, and navigation and stage input are restored.
				GBJamGame.reloadInputScheme();
				b.setChecked(false);
				rebindingPopup.setVisible(false);
				restoreMenuNavigation("remapping", true);
				break;
			case REMAP_CANCELLED:
				SoundManager.play(SoundLibrary.REMAP_CANCEL);
				b.setChecked(false);
				rebindingPopup.setVisible(false);
				restoreMenuNavigation("remapping", true);
				break;
			// Runs before the new input is stored. Returning true after a buzz is the only way
			// this method returns true; it happens for a rejected key, a rejected swap, or an
			// unsupported input type.
			case REMAP_INTENTION:
				if (event.getState() instanceof KeyMapping) {
					KeyMapping key = (KeyMapping) event.getState();
					boolean valid = keyMappingValid(key, ba);
					if (!valid) {
						SoundManager.play(SoundLibrary.INVALID_BUZZ);
						return true;
					}

					useInputController = GBJamGame.gameSave.gameSettings.getCurrentMappingProfile().keyboardMap;
					// Looks up which action, if any, already uses the pressed key. This action's
					// current first key is kept so it can be handed to that action.
					oldMappedAction = useInputController.retrieveActionMappedByState(event.getState());
					if (oldMappedAction != null && oldMappedAction != ba) {
						InputState keyMapping = (InputState) useInputController.getAssignedInputState(ba).getInputStateList()
								.get(0);
						oldInputState = keyMapping;
						// Refuses a swap that would hand a reserved key to the other action. If
						// this action sits on an arrow key, pressing a key owned by another action
						// buzzes, because the arrow would fail keyMappingValid.
						if (oldMappedAction != null && oldMappedAction != ba && oldInputState instanceof KeyMapping) {
							KeyMapping oldKey = (KeyMapping) oldInputState;
							valid = keyMappingValid(oldKey, oldMappedAction);
							if (!valid) {
								SoundManager.play(SoundLibrary.INVALID_BUZZ);
								return true;
							}
						}
					}
				} else if (event.getState() instanceof MouseButtonMapping) {
					// Mouse path: oldInputState is reset to null first so an earlier attempt's
					// value cannot leak into this swap. It is set only when this action has a
					// binding to give away.
					useInputController = GBJamGame.gameSave.gameSettings.getCurrentMappingProfile().mouseMap;
					oldMappedAction = useInputController.retrieveActionMappedByState(event.getState());
					oldInputState = null;
					if (oldMappedAction != null && oldMappedAction != ba
							&& !useInputController.getAssignedInputState(ba).getInputStateList().isEmpty()) {
						InputState keyMapping = (InputState) useInputController.getAssignedInputState(ba).getInputStateList()
								.get(0);
						oldInputState = keyMapping;
					}
				} else {
					SoundManager.play(SoundLibrary.INVALID_BUZZ);
					return true;
				}
				break;
			default:
				break;
			}
			return false;
		}

		/**
		 * Rejects Enter, any key code from F1 to F12 inclusive, and the four arrow keys; every
		 * other key is accepted.
		 */
		private boolean keyMappingValid(KeyMapping key, GBAction existingAction) {
			// prevent remapping the ENTER key
			if (key.getKey() == Keys.ENTER)
				return false;
			if (key.getKey() >= Keys.F1 && key.getKey() <= Keys.F12)
				return false;
			int[] reserved = { Keys.UP, Keys.DOWN, Keys.LEFT, Keys.RIGHT };
			for (int i : reserved) {
				if (key.getKey() == i)
					return false;
			}
			return true;
		}

		/**
		 * Lights the button while any bound input of its own kind is held: mouse states for mouse
		 * buttons, key states for keyboard buttons. It reads the live "player" assignment from
		 * ControlSettings rather than the stored profile, and unchecks the button when nothing is
		 * down.
		 */
		public void highlightBasedOnInputs() {
			MultiState assignedInputState = ControlSettings.getInstance().getAssignedInputState(ba, "player");
			boolean oneDown = false;
			for(InputState is : assignedInputState.getUnwrappedInputStateList()) {
			
				if ((mouseMapping && is instanceof MouseButtonMapping) ? is.isDown() : !mouseMapping && (is instanceof KeyMapping) ? is.isDown() : false) {
					oneDown = true;
				}
			}
			this.b.setChecked(oneDown);
		}
	}

	/**
	 * Placement data for the shared tooltip. updateTooltipPosition turns the node's anchor point
	 * plus the offset into stage coordinates, then aligns the tooltip to that point with
	 * alignTooltip.
	 */
	public class TooltipAnchor {
		public Vector2 offset = new Vector2();
		public NavigationNode node;
		public String tooltipText;
		public int alignButton;
		public int alignTooltip;

		public TooltipAnchor(NavigationNode node, String tooltipText, int alignButton, int alignTooltip, Vector2 off) {
			this.node = node;
			this.tooltipText = tooltipText;
			this.alignButton = alignButton;
			this.alignTooltip = alignTooltip;
			// The offset is copied into this anchor's own vector, so later changes to the caller's
			// vector do not move the tooltip.
			this.offset.set(off);
		}

		public void updateTooltipPosition() {
			Vector2 pos = UI.toStageCoordinates(node.getParentActor(), alignButton, offset, new Vector2());
			tooltip.setPosition(pos.x, pos.y, alignTooltip);
			// Only the left edge is clamped: a tooltip that would start left of 0 is pushed to x
			// 0, while the other edges are not checked.
			if (tooltip.getX() < 0) {
				tooltip.setX(0);
			}
		}
	}

	/**
	 * Refreshes every key button text, then every gamepad label, from the current mapping profile.
	 */
	public void updateRemapLabels() {
		for (KeyRemapperCallback krc : keyRemapperArray) {
			krc.updateText();
		}
		for (GamepadRemapperCallback grc : gamepadArray) {
			grc.updateLabel();
		}
	}

	/**
	 * Runs all refresh callbacks, rebuilds the language button text in the default style, and
	 * shows only the tick of the current locale. languageIcons must already be filled, which
	 * initUI does before its first call here.
	 */
	private void updateUIElements() {
		Iterator<UICallback> iterator = uiUpdateCallbacks.values().iterator();
		while (iterator.hasNext()) {
			iterator.next().execute();
		}

		if (languageButton != null) {
			languageButton.setStyle(GBJamGame.skin.get("default", TextButton.TextButtonStyle.class));
			languageButton.setText(getLanguageButtonText());
		}

		for (String s : languageIcons.keys()) {
			languageIcons.get(s).setVisible(s.equals(L.localisationManager.currentLocale));
		}
	}

	/**
	 * Shows one page, in a fixed order. The page is placed and centred, then the selection is
	 * chosen and any popup or tooltip hidden. Touch overlay state is adjusted for the move between
	 * the mobile pages, and scroll focus is set. Finally the navigator moves to the page's
	 * navigation screen and currentSubScreen is updated.
	 */
	private void showSubscreen(String screen) {
		contentTable.clearChildren();
		float padding = 2;
		// The remapping page gets a smaller cell: 220 by 140, against 238 by 158 for the other
		// pages, aligned to the bottom.
		if("remapping".equals(screen)) {
			padding = 20;
		}
		contentTable.add(optionSubscreens.get(screen)).size(240-padding, 160-padding).align(Align.bottom);
		contentTable.pack();
		Vector2 center = GBJamGame.centerOfScreen();
		contentTable.setPosition(center.x, center.y, Align.center);

		// The language page starts on the current locale. The overview keeps its selection, as
		// does graphics when reached from one of its own sub-pages; every other page resets to its
		// first node.
		if (screen.equals("language")) {
			keyboardMenus.get(screen).changeSelection(languageNodes.get(L.localisationManager.currentLocale), false);
		} else if (!screen.equals("overview")
				&& !(screen.equals("graphics") && !currentSubScreen.equals("overview"))) {
			keyboardMenus.get(screen).setSelected(0);
		}

		// Both actors exist only on desktop, so on mobile this step is skipped.
		if (rebindingPopup != null && this.tooltip != null) {
			rebindingPopup.setVisible(false);
			tooltip.setVisible(false);
		}

		// Touch controls are forced visible while the placement page is open, and released when
		// leaving it.
		if(screen.equals("mobile_control_config")) {
			GBJamGame.touchControls.overrideVisibility = true;
		} else if(currentSubScreen.equals("mobile_control_config")) {
			GBJamGame.touchControls.overrideVisibility = false;
		}

		// Moving between mobile_controls and mobile_control_config keeps the touch overlay up. It
		// is shown when mobile_controls is entered from anywhere else, and restored when
		// mobile_controls is left for any page other than the config page.
		if ((screen.equals("mobile_controls")) && !(currentSubScreen.equals("mobile_control_config"))) {
			setMobileInputStageVisible(true);
			if (GBJamGame.touchControls != null) {
				GBJamGame.touchControls.showMobileOverlayForOptionsMenu(this);
			}
		} else if ((currentSubScreen.equals("mobile_controls")) && !(screen.equals("mobile_control_config"))) {
			setMobileInputStageVisible(false);
			if (GBJamGame.touchControls != null) {
				GBJamGame.touchControls.restoreMobileOverlayExitingOptionsMenu(this);
			}
		}

		Actor a = scrollFocusActors.get(screen);
		if (a != null) {
			stage.setScrollFocus(a);
		}
		
		// Done last, after the transition checks that still needed the old currentSubScreen.
		menuNavigator.setSingleNavigationScreen(keyboardMenus.get(screen));
		currentSubScreen = screen;
	}


	/**
	 * Hides the pointer of the active navigation screen and sets dontAct on the navigator. With
	 * allInput set, stage input is turned off as well.
	 */
	private void preventMenuNavigation(boolean allInput) {
		GBJamNavigationScreen ns = (GBJamNavigationScreen) menuNavigator.getCurrentNavigationScreen();
		if (ns != null) {
			ns.setPointerVisible(false);
		}
		// block stage input as well
		if (allInput) {
			stageEnabled = false;
		}

		menuNavigator.dontAct = true;
	}

	/**
	 * With overrideStage false, the navigator and pointer always come back. With overrideStage
	 * true, they come back only when no test is running, so a rebind during a test keeps the menu
	 * pointer hidden. Stage input is re-enabled only when overrideStage is true.
	 */
	private void restoreMenuNavigation(String screen, boolean overrideStage) {
		GBJamNavigationScreen ns = keyboardMenus.get(screen);
		if (testingRange == null || !overrideStage) {
			menuNavigator.setSingleNavigationScreen(ns);
			ns.setPointerVisible(true);
		}

		if (overrideStage) {
			stageEnabled = true;
		}

		menuNavigator.dontAct = false;
	}

	/**
	 * Starts a test: clears the manual tab choice, creates a TestingRange with its camera offset
	 * at testingPosition, and locks menu navigation but not stage input.
	 */
	private void startTesting() {
		if (!currentlyTweening) {
		    overrideAutomaticTabSwitching = false;
			testingRange = new TestingRange();
			testingRange.getCameraOffset().set(0, testingPosition);
			preventMenuNavigation(false);
			UICallback onend = new UICallback() {
				@Override
				public void execute() {
					currentlyTweening = false;
				}
			};
			// The parallel timeline slides contentTable and the camera offset by
			// testingSlideAmount over 20 units. A nested sequence pauses for 20 units and then
			// calls onend, so currentlyTweening clears as the slides finish.
			Timeline t2d = Timeline.createParallel()
					.push(Tween.to(contentTable, 9, 20f).targetRelative(0, testingSlideAmount))
					.push(Tween.to(testingRange.getCameraOffset(), 2, 20f).targetRelative(0, testingSlideAmount)).beginSequence()
					.pushPause(20f).push(Tween.call(onend)).end();
			t2d.start(stageTweenManager);
			currentlyTweening = true;
			
		}
	}

	/**
	 * Navigation is restored before the slide back, with overrideStage false so the navigator and
	 * pointer always return. onend then disposes the range, unchecks every key button and sets
	 * every gamepad image back to frame 0.
	 */
	private void stopTesting() {
		if (!currentlyTweening) {
			UICallback onend = new UICallback() {
				@Override
				public void execute() {
					if (testingRange != null) {
						testingRange.dispose();
						testingRange = null;
						currentlyTweening = false;
					}
					for (KeyRemapperCallback krc : keyRemapperArray) {
						krc.b.setChecked(false);
					}
					for (GamepadRemapperCallback grc : gamepadArray) {
						grc.image.getAnimationSheet().setFrame(0);
					}
				}
			};	
			restoreMenuNavigation("remapping", false);
			Timeline t2d = Timeline.createParallel()
					.push(Tween.to(contentTable, 9, 20f).targetRelative(0, -testingSlideAmount))
					.push(Tween.to(testingRange.getCameraOffset(), 2, 20f).targetRelative(0, -testingSlideAmount)).beginSequence()
					.pushPause(20f).push(Tween.call(onend)).end();
			t2d.start(stageTweenManager);		
			currentlyTweening = true;
		}
	}	

	/**
	 * Each frame the tooltip is re-anchored. During a test, key buttons light for held inputs and
	 * gamepad images mirror the assigned controller: stick images are moved and switched to their
	 * pressed frame, the d-pad picks its frame, and other buttons switch frame above 0.9. Once the
	 * range asks to end and no slide is running, the test stops.
	 */
	@Override
	protected void actStuff(float delta) {
		super.actStuff(delta);
		if (tooltipAnchor != null) {
			tooltipAnchor.updateTooltipPosition();
		}
		if (testingRange != null) {
			for (KeyRemapperCallback krc : keyRemapperArray) {
				krc.highlightBasedOnInputs();
			}
			Controller controller = InPut.playerOne().getAssignedController();
			if (controller != null) {
				for (GamepadRemapperCallback grc : gamepadArray) {
					if (grc.gamepadButton.navigation) {
						int amount = 0;
						if (grc.gamepadButton == GamepadMetaButton.L_STICK) {
							Float x = GamepadMetaButton.retrieveValue(grc.gamepadButton.logicalNavigationInputs[0], controller);
							Float x2 = GamepadMetaButton.retrieveValue(grc.gamepadButton.logicalNavigationInputs[1], controller);
							Float y = GamepadMetaButton.retrieveValue(grc.gamepadButton.logicalNavigationInputs[2], controller);
							Float y2 = GamepadMetaButton.retrieveValue(grc.gamepadButton.logicalNavigationInputs[3], controller);
							// Stick deflection moves the image by 5 pixels per unit. Full right
							// (x2 = 1, x = 0) gives +5 on x; y minus y2 gives the vertical shift.
							grc.setImageOffset((x2 - x), y - y2);
							Float l3 = GamepadMetaButton.retrieveValue(GamepadMetaButton.L3.logicalInput, controller);
							// A stick click above 0.9 shows frame 1, otherwise frame 0.
							if (l3 > 0.9f) amount = 1;
							grc.image.getAnimationSheet().setFrame(amount);
						} else if (grc.gamepadButton == GamepadMetaButton.R_STICK) {
							Float x = GamepadMetaButton.retrieveValue(grc.gamepadButton.logicalNavigationInputs[0], controller);
							Float x2 = GamepadMetaButton.retrieveValue(grc.gamepadButton.logicalNavigationInputs[1], controller);
							Float y = GamepadMetaButton.retrieveValue(grc.gamepadButton.logicalNavigationInputs[2], controller);
							Float y2 = GamepadMetaButton.retrieveValue(grc.gamepadButton.logicalNavigationInputs[3], controller);
							grc.setImageOffset((x2 - x), y - y2);
							Float r3 = GamepadMetaButton.retrieveValue(GamepadMetaButton.R3.logicalInput, controller);
							if (r3 > 0.9f) amount = 1;
							grc.image.getAnimationSheet().setFrame(amount);
						} else if (grc.gamepadButton == GamepadMetaButton.DPAD) {
							int frame = getDPadAnimationIndex(controller);
							grc.image.getAnimationSheet().setFrame(frame);
						}
					} else {
						Float val = GamepadMetaButton.retrieveValue(grc.gamepadButton.logicalInput, controller);
						int amount = 0;
						if (val > 0.9f) amount = 1;
						grc.image.getAnimationSheet().setFrame(amount);
					}
				}
			}
			testingRange.act(delta);
			// Waiting for currentlyTweening to clear stops a slide from starting while another is
			// still running.
			if (testingRange.shouldSelfDestruct() && !currentlyTweening) {
				stopTesting();
			}
		}
	}

	/**
	 * Frames run clockwise from up: 0 idle, 1 up, 2 up-right, 3 right, 4 down-right, 5 down, 6
	 * down-left, 7 left, 8 up-left. A direction counts above 0.9. Up wins over down when both are
	 * held, and left wins over right in the diagonals.
	 */
	public int getDPadAnimationIndex(Controller controller) {
		boolean up = GamepadMetaButton.retrieveValue(GamepadMetaButton.DPAD.logicalNavigationInputs[2], controller) > 0.9f;
		boolean down = GamepadMetaButton.retrieveValue(GamepadMetaButton.DPAD.logicalNavigationInputs[3], controller) > 0.9f;
		boolean left = GamepadMetaButton.retrieveValue(GamepadMetaButton.DPAD.logicalNavigationInputs[0], controller) > 0.9f;
		boolean right = GamepadMetaButton.retrieveValue(GamepadMetaButton.DPAD.logicalNavigationInputs[1], controller) > 0.9f;
		if (up) {
			if (left) {
				return 8;
			}
			if (right) {
				return 2;
			}
			return 1;
		} else if (down) {
			if (left) {
				return 6;
			}
			if (right) {
				return 4;
			}
			return 5;
		} else if (left) {
			return 7;
		} else if (right) {
			return 3;
		}
		return 0;
	}

	@Override
	public void render(float delta) {
		// Music ducking is turned off on every frame before the base render.
		GBJamGame.getInstance().setMusicDucking(false);
		super.render(delta);
	}

	@Override
	protected void drawStuff(float delta) {
		// The testing range is drawn before the base class drawing, at the framebuffer's size when
		// useFBO is on and at the window's size otherwise.
		if (testingRange != null) {
			int w = Gdx.graphics.getWidth();
			int h = Gdx.graphics.getHeight();
			if (GBJamGame.gameSave.gameSettings.useFBO) {
				w = getFbo().getWidth();
				h = getFbo().getHeight();
			}
			testingRange.render(GBJamGame.batchUI, w, h);
		}
		super.drawStuff(delta);
	}

	/**
	 * Looks up the image name for a meta button in the current gamepad layout mapping.
	 */
	private static String btnName(GamepadMetaButton metaButton) {
		return GBJamGame.getCurrentGamepadLayoutMapping().mapCodeToIdentifier(metaButton);
	}

	/**
	 * Callback for one gamepad button or stick row. Confirming it cycles the meta map entry of
	 * that button and reloads input. It also owns the image that actStuff moves and re-frames
	 * during a test.
	 */
	private class GamepadRemapperCallback extends UICallback {
		private final AnimationImage image;
		private final GBLabel label;
		private final GamepadMetaButton gamepadButton;
		private final Vector2 originalPos;

		public GamepadRemapperCallback(AnimationImage image, GBLabel label, GamepadMetaButton gamepadButton) {
			this.image = image;
			this.label = label;
			this.gamepadButton = gamepadButton;
			gamepadArray.add(this);
			// Records the image centre at construction; setImageOffset always moves relative to
			// this point, never relative to the last offset.
			originalPos = new Vector2(image.getX(Align.center), image.getY(Align.center));
		}

		/**
		 * Null becomes A and A becomes B. B becomes null only if another non-secondary button of
		 * the same navigation kind also holds B. Otherwise B is first written to the fallback
		 * button and this button becomes A. The same fallback step also runs for A, so the last A
		 * moves to the fallback before this button turns to B.
		 */
		@Override
		public void execute() {
			GBAction[] gamepadMetaMap = GBJamGame.gameSave.gameSettings.getCurrentMappingProfile().gamepadMetaMap;
			GBAction action = gamepadMetaMap[gamepadButton.getId()];
			boolean mappedElsewhere = true;

			if (action != null) {
				boolean contains = false;
				for (GamepadMetaButton gp : GamepadMetaButton.values()) {
					if (gp != this.gamepadButton && gp.navigation == gamepadButton.navigation && !gp.secondary
							&& gamepadMetaMap[gp.getId()] == action) {
						contains = true;
						break;
					}
				}
				// keep the action on the fallback button if no other button has it
				if (!contains) {
					gamepadMetaMap[gamepadButton.getFallback().getId()] = action;
					updateRemapLabels();
					mappedElsewhere = false;
				}
			}
			// cycles A -> B -> none -> A
			GBAction newAction = action==GBAction.A ? GBAction.B : action==GBAction.B && mappedElsewhere ? null : GBAction.A;
			gamepadMetaMap[gamepadButton.getId()] = newAction;

			// The gamepad map is rebuilt from the meta map before input is reloaded, so the new
			// action takes effect at once.
			GBJamGame.gameSave.gameSettings.getCurrentMappingProfile().updateGamepadMapFromMetaMap();
			GBJamGame.reloadInputScheme();
			updateLabel();
		}

		/**
		 * A null action shows the none text in col3. Navigation buttons use the action's
		 * navigation label, other buttons its plain label. Action A is coloured col4 and anything
		 * else col3.
		 */
		public void updateLabel() {
			GBAction action = GBJamGame.gameSave.gameSettings.getCurrentMappingProfile().gamepadMetaMap[gamepadButton.getId()];
			if (action == null) {
				label.setTranslationCode("option.controls.none");
				label.setColor(GBJamGame.ORIGINAL_SCHEMA.col3);
			} else {
				if (gamepadButton.navigation) {
					label.setTranslationCode(action.getNavLabel());
				} else {
					label.setTranslationCode(action.getLabel());
				}
				if (action == GBAction.A) {
					label.setColor(GBJamGame.ORIGINAL_SCHEMA.col4);
				} else {
					label.setColor(GBJamGame.ORIGINAL_SCHEMA.col3);
				}
			}
		}

		public void setImageOffset(float offsetX, float offsetY) {
			image.setPosition(originalPos.x + offsetX * 5, originalPos.y + offsetY * 5, Align.center);
		}
	}

	/**
	 * On the placement page, touches are converted into the mobile input stage's coordinates and
	 * also passed to repositionElement. They always go on to the base handler as well.
	 */
	@Override
	public boolean touchDown(int screenX, int screenY, int pointer, int button) {
		if ("mobile_control_config".equals(currentSubScreen)) {
			getMobileInputStage().getViewport().unproject(tmpCoords.set(screenX, screenY));
			repositionElement.touchDown(tmpCoords.x, tmpCoords.y, pointer, button);
		}
		return super.touchDown(screenX, screenY, pointer, button);
	}

	@Override
	public boolean touchUp(int screenX, int screenY, int pointer, int button) {
		if ("mobile_control_config".equals(currentSubScreen)) {
			getMobileInputStage().getViewport().unproject(tmpCoords.set(screenX, screenY));
			repositionElement.touchUp(tmpCoords.x, tmpCoords.y, pointer, button);
		}
		return super.touchUp(screenX, screenY, pointer, button);
	}

	@Override
	public boolean touchDragged(int screenX, int screenY, int pointer) {
		if ("mobile_control_config".equals(currentSubScreen)) {
			getMobileInputStage().getViewport().unproject(tmpCoords.set(screenX, screenY));
			// The converted point is passed twice, in both coordinate argument pairs of
			// repositionElement.touchDragged.
			repositionElement.touchDragged(tmpCoords.x, tmpCoords.y, tmpCoords.x, tmpCoords.y, pointer);
		}
		return super.touchDragged(screenX, screenY, pointer);
	}

	@Override
	protected void actUIStageStuff(float delta) {
		// When a drag on the placement page asks for a refresh, the touch controls are rebuilt
		// from the settings and the labels refreshed before the stage acts.
		if ("mobile_control_config".equals(currentSubScreen) && repositionElement.shouldRefresh()) {
			GBJamGame.touchControls.updateMobileControls(GBJamGame.gameSave.gameSettings);
			updateUIElements();
		}
		super.actUIStageStuff(delta);
	}

	@Override
	public void dispose() {
		// Unsubscribes the device listener registered in the constructor, so device switches stop
		// reaching this screen.
		GBJamGame.getInstance().activeDeviceTracker.switchInputDevice.unregister(testRangeInputDeviceSwapListener);
		super.dispose();
	}

	@Override
	protected void updateGamepadIconInCorner() {
		super.updateGamepadIconInCorner();
		// Re-checks the mobile remap button whenever the base class updates its gamepad icon. The
		// button is disabled with the missing text while no pad is connected, and re-enabled with
		// the remap text once one is.
		if (remapMobileGamepadButton != null) {
			remapMobileGamepadButton.setDisabled(!GBJamGame.isGamepadConnected());
			if (remapMobileGamepadButton.isDisabled()) {
				remapMobileGamepadButton.setTranslationCode("option.controls.gamepad.missing");
			} else {
				remapMobileGamepadButton.setTranslationCode("option.controls.remap");
			}
		}
	}
	
	/**
	 * Gives each node in last an extra action for direction ma that selects first on the remapping
	 * screen. It is used to send UP from the top of each hardware page to the test button.
	 */
	public void linkFromRemappingSubTable(NavigationNode first, Array<NavigationNode> last, MenuAction ma) {
		for(NavigationNode n : last) {
			n.addAction(new UICallback() {
				@Override
				public void execute() {
					keyboardMenus.get("remapping").changeSelection(first, true);
				}
			}, 0, ma);
		}
	}
	
	/**
	 * Gives each node in last an action for ma that selects the tab of currentControlsButtonGroup
	 * at the moment the key is pressed, not at the moment it was linked.
	 */
	public void linkFromRemappingSubTableToTabs(Array<NavigationNode> last, MenuAction ma) {
		for(NavigationNode n : last) {
			n.addAction(new UICallback() {
				@Override
				public void execute() {
					NavigationNode n = keyboardMenus.get("remapping").nodeOf(hardwareTabs.get(currentControlsButtonGroup));
					keyboardMenus.get("remapping").changeSelection(n, true);
				}
			}, 0, ma);
		}
	}
	
	/**
	 * Gives the node an action for ma that moves the selection into the button group shown in
	 * lowerCell when the key is pressed.
	 */
	public void linkTowardsRemappingSubTable(NavigationNode from, MenuAction ma) {
		from.addAction(new UICallback() {
			@Override
			public void execute() {
				keyboardMenus.get("remapping").moveSelectionToButtonGroup(currentControlsButtonGroup);
			}
		}, 0, ma);
	}
}

/*
 * Builds and drives an in-game pause menu. initPause creates a panel of navigable buttons and two
 * hidden confirmation dialogs (quit, and back to stage select) on the given stage. setPaused then
 * switches the shared MenuNavigator between the pause menu's navigation screen and the gameplay
 * one. The public callback and flag fields act as configuration: initPause reads them to decide
 * which buttons and warnings exist, so they must be assigned before it runs. actState keeps the
 * panel's visibility in step with the paused flag, keepOnTop restores draw order, and listeners
 * learn of pause changes through pauseChanged.
 */
package com.aa.gbjam5.ui.element;

import com.aa.gbjam5.GBJamGame;
import com.aa.gbjam5.dal.SoundLibrary;
import com.aa.gbjam5.dal.data.input.MenuAction;
import com.aa.gbjam5.dal.data.stats.Stat;
import com.aa.gbjam5.dal.data.stats.StatsManager;
import com.aa.gbjam5.logic.util.Delegatable;
import com.aa.gbjam5.logic.util.DelegateListener;
import com.aa.gbjam5.ui.AbstractScreen;
import com.aa.gbjam5.ui.GBJamNavigationScreen;
import com.aa.gbjam5.ui.OptionsScreen;
import com.aa.gbjam5.ui.TitleScreen;
import com.aa.gbjam5.ui.UI;
import com.aa.gbjam5.ui.generic.UICallback;
import com.aa.gbjam5.ui.generic.localisation.GBLabel;
import com.aa.gbjam5.ui.generic.localisation.GBTable;
import com.aa.gbjam5.ui.generic.localisation.GBTextButton;
import com.aa.gbjam5.ui.generic.navigation.MenuNavigator;
import com.aa.gbjam5.ui.generic.navigation.NavigationNode;
import com.aa.gbjam5.ui.generic.navigation.NavigationScreen;
import com.aa.tonigdx.dal.audio.SoundManager;
import com.aa.tonigdx.gui.LazySkin;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;

public class PauseTable {

    /**
     * Navigation group names. Each dialog's buttons sit in their own group, so that group can be
     * pushed as modal on its own while the dialog is open.
     */
    private final String QUIT_CONFIRM = "quit";
    private final String PAUSE_MENU = "pause";
    private final String STAGE_SELECT_CONFIRM = "stage_select";

    /**
     * Read only in initPause: when true, both confirmation dialogs get a progress reminder label,
     * so it must be set before that call.
     */
    public boolean showProgressLossWarning;

    /**
     * Debug-only level stepping. The debug row appears only when GBJamGame.DEBUG is on and
     * onPrevLevelDbg is set, and that row then also uses onBossSkipDbg and onNextLevelDbg.
     */
    public UICallback onNextLevelDbg;
    public UICallback onPrevLevelDbg;

    /**
     * Optional actions: initPause adds the options, stage select and quit icon buttons only for
     * those that are non-null at that time. Stage select and quit first open a confirmation
     * dialog, and only its confirm button runs the callback.
     */
    public UICallback onQuit;
    public UICallback onToLevelSelect;
    public UICallback onOptions;

    /**
     * As with the fields above, a non-null value when initPause runs adds a labelled button
     * (restart or skip) to the vertical column, and that button runs the callback directly.
     */
    public UICallback onRestart;
    public UICallback onSkip;
    public UICallback onBossSkipDbg;

    private Table pauseTable;
    private GBTable confirmQuitTable;
    private GBTable confirmStageSelectTable;
    private GBJamNavigationScreen pauseMenuNavigation;

    /**
     * Width of the dialog labels in stage units. It is read while the dialogs are built, so
     * changing it later does not resize them.
     */
    public float maxLabelWidth = 150f;

    /**
     * True while the game is paused; actState copies it onto the panel's visibility.
     */
    private boolean paused;

    /**
     * Set while a confirmation dialog is open. setPaused ignores every call then, so neither START
     * nor any other toggle can change the pause state under a dialog.
     */
    private boolean inModalDialogue;

    private GBTextButton unpauseButton;
    private GBTextButton restartButton;
    private MenuNavigator menuNavigator;
    private NavigationScreen<NavigationNode> gameplayNavigation;

    public PauseTable() {

    }

    /**
     * Lays out the panel top to bottom as a title, a column of labelled buttons, a row of
     * icon-only side buttons and an optional debug row. The two dialogs are added to the stage
     * directly rather than into the panel, so they are shown and positioned on their own.
     */
    public void initPause(AbstractScreen parent, final MenuNavigator menuNavigator,
                          NavigationScreen<NavigationNode> gameplayNavigation, final Stage stage) {
        this.menuNavigator = menuNavigator;
        final LazySkin skin = GBJamGame.skin;

        final UICallback unpauseCallback = new UICallback() {
            @Override
            public void execute() {
                setPaused(false);
            }
        };

        pauseMenuNavigation = new GBJamNavigationScreen(parent);
        // Binds START inside the pause menu group to togglePause. onTogglePauseWithKeyboard is a
        // field initializer, so it is already set here even though it is declared at the bottom.
        pauseMenuNavigation.setGroupAction(PAUSE_MENU, onTogglePauseWithKeyboard, MenuAction.START);
        this.gameplayNavigation = gameplayNavigation;

        // Opening a dialog sets the flag that freezes setPaused, preselects the dialog group's
        // first node and pushes that group as modal.
        final UICallback openQuitCallback = new UICallback() {
            @Override
            public void execute() {
                confirmQuitTable.setVisible(true);
                inModalDialogue = true;
                pauseMenuNavigation.setSelected(QUIT_CONFIRM, 0);
                pauseMenuNavigation.pushModalGroups(QUIT_CONFIRM);
            }
        };
        // Reverses the open steps and puts the selection back in the pause menu group. The flag
        // must be cleared here, or setPaused would stay blocked.
        final UICallback closeQuitCallback = new UICallback() {
            @Override
            public void execute() {
                confirmQuitTable.setVisible(false);
                inModalDialogue = false;
                pauseMenuNavigation.popModalGroups();
                pauseMenuNavigation.moveSelectionToButtonGroup(PAUSE_MENU);
            }
        };

        // Same pattern as the quit dialog, applied to the stage select confirmation.
        final UICallback openStageSelectCallback = new UICallback() {
            @Override
            public void execute() {
                confirmStageSelectTable.setVisible(true);
                inModalDialogue = true;
                pauseMenuNavigation.setSelected(STAGE_SELECT_CONFIRM, 0);
                pauseMenuNavigation.pushModalGroups(STAGE_SELECT_CONFIRM);
            }
        };
        final UICallback closeStageSelectCallback = new UICallback() {
            @Override
            public void execute() {
                confirmStageSelectTable.setVisible(false);
                inModalDialogue = false;
                pauseMenuNavigation.popModalGroups();
                pauseMenuNavigation.moveSelectionToButtonGroup(PAUSE_MENU);
            }
        };

        pauseTable = new Table(skin);
        pauseTable.setBackground("panel4");
        pauseTable.padRight(4f);

        GBLabel pauseLabel = new GBLabel("pause.paused", skin, "default-font", GBJamGame.ORIGINAL_SCHEMA.col2)
                .register(parent);

        pauseTable.add(pauseLabel).pad(2f).row();

        // Nodes collected for keyboard linking: labelled buttons form a vertical chain and icon
        // buttons a horizontal one.
        Array<NavigationNode> verticalLinks = new Array<NavigationNode>();
        Array<NavigationNode> horizontalLinks = new Array<NavigationNode>();
        // Continue is always added, so verticalLinks is never empty when linking runs.
        unpauseButton = new GBTextButton("pause.continue", skin).register(parent);
        unpauseButton.addIconFromMappingIcons(25);

        NavigationNode unpauseNode = NavigationNode.create(pauseMenuNavigation, unpauseButton, unpauseCallback, PAUSE_MENU);
        pauseTable.add(unpauseButton).space(1f).row();
        verticalLinks.add(unpauseNode);

        // Restart exists only if onRestart was set before this call.
        if (onRestart != null) {
            restartButton = new GBTextButton("pause.restart", skin).register(parent);
            restartButton.addIconFromMappingIcons(44);
            NavigationNode restartNode = NavigationNode.create(pauseMenuNavigation, restartButton, onRestart, PAUSE_MENU);
            pauseTable.add(restartButton).space(1f).row();
            verticalLinks.add(restartNode);
        }

        // Demo builds get a feedback button whose callback comes from UI.
        if (GBJamGame.DEMO_MODE) {
            GBTextButton demoFeedbackButton = new GBTextButton("demo.feedback", skin).register(parent);
            demoFeedbackButton.addIconFromMappingIcons(16);
            NavigationNode demoFeedbackNode = NavigationNode.create(pauseMenuNavigation, demoFeedbackButton,
                    UI.createDemoFeedbackFormCallback(),PAUSE_MENU);
            pauseTable.add(demoFeedbackButton).space(1f).row();
            verticalLinks.add(demoFeedbackNode);
        }

        if (onSkip != null) {
            final GBTextButton skipButton = new GBTextButton("pause.skip", skin).register(parent);
            skipButton.addIconFromMappingIcons(9);
            NavigationNode skipNode = NavigationNode.create(pauseMenuNavigation, skipButton, onSkip, PAUSE_MENU);
            pauseTable.add(skipButton).space(1f).row();
            verticalLinks.add(skipNode);
        }

        // Icon-only buttons, built with empty label text and placed side by side in a single row
        // of the panel.
        Table sideButtonTable = new GBTable(parent);
        if (onOptions != null) {
            final GBTextButton optionsButton = new GBTextButton("", skin).register(parent);
            optionsButton.addIconFromMappingIcons(19);
            NavigationNode optionsNode = NavigationNode.create(pauseMenuNavigation, optionsButton, onOptions,
                    PAUSE_MENU);
            sideButtonTable.add(optionsButton).space(1f);
            horizontalLinks.add(optionsNode);
        }
        if (onToLevelSelect != null) {
            // This button does not call onToLevelSelect itself; it opens the stage select
            // confirmation.
            final GBTextButton selectButton = new GBTextButton("", skin, "button2").register(parent);
            selectButton.addIconFromMappingIcons(45);
            NavigationNode selectNode = NavigationNode.create(pauseMenuNavigation, selectButton,
                    openStageSelectCallback, PAUSE_MENU);
            sideButtonTable.add(selectButton).space(1f);
            horizontalLinks.add(selectNode);
        }
        if (onQuit != null) {
            final GBTextButton quitButton = new GBTextButton("", skin, "button2").register(parent);
            quitButton.addIconFromMappingIcons(21);
            NavigationNode quitNode = NavigationNode.create(pauseMenuNavigation, quitButton, openQuitCallback,
                    PAUSE_MENU);
            sideButtonTable.add(quitButton).space(1f);
            horizontalLinks.add(quitNode);
        }
        pauseTable.add(sideButtonTable).space(1f).row();

        if (!verticalLinks.isEmpty()) {
            UI.linkAllVertical(verticalLinks);
        }
        if (!horizontalLinks.isEmpty()) {
            UI.linkAllHorizontal(horizontalLinks);
        }
        // Joins the two chains. Moving down from the last labelled button enters the first icon
        // button, and moving up from any icon button returns to that last labelled button.
        // Example: column continue, restart and row options, quit; down from restart selects
        // options, and up from options or quit selects restart.
        if (!verticalLinks.isEmpty() && !horizontalLinks.isEmpty()) {
            UI.linkToLower(verticalLinks.peek(), horizontalLinks.first());
            for (NavigationNode node : horizontalLinks) {
                UI.linkToUpper(verticalLinks.peek(), node);
            }
        }

        // Debug buttons are created in the pause menu group but are not put in either link chain.
        if (GBJamGame.DEBUG && onPrevLevelDbg != null) {
            Table debugTable = new Table(skin);
            GBTextButton prevLevelButton = new GBTextButton("<<", skin);
            NavigationNode.create(pauseMenuNavigation, prevLevelButton, onPrevLevelDbg, PAUSE_MENU);
            debugTable.add(prevLevelButton).width(35f).pad(2f).space(2f);
            Actor skipButton = new GBTextButton("X", skin);
            NavigationNode.create(pauseMenuNavigation, skipButton, onBossSkipDbg, PAUSE_MENU);
            // The boss skip button also gets a direct click listener from its callback.
            skipButton.addListener(onBossSkipDbg.asClickListener());
            debugTable.add(skipButton).width(35f).pad(2f).space(2f);
            GBTextButton nextLevelButton = new GBTextButton(">>", skin);
            NavigationNode.create(pauseMenuNavigation, nextLevelButton, onNextLevelDbg, PAUSE_MENU);
            debugTable.add(nextLevelButton).width(35f).pad(2f).space(2f).row();
            pauseTable.add(debugTable).row();
        }

        // Quit dialog: an optional reminder, a wrapped question spanning both columns, then cancel
        // and confirm side by side. It starts hidden.
        confirmQuitTable = new GBTable(parent);
        confirmQuitTable.setVisible(false);
        confirmQuitTable.setBackground("panel");

        if (showProgressLossWarning) {
            confirmQuitTable.addL("pause.progress.reminder", true)
                    .colspan(2).pad(6f).width(maxLabelWidth).row();
        }

        Cell<GBLabel> quitQuestionCell = confirmQuitTable.addL("pause.quit.title.question", "emphasis");
        quitQuestionCell.getActor().setWrap(true);
        quitQuestionCell.colspan(2).pad(6f).width(maxLabelWidth).row();

        final GBTextButton quitCancelButton = new GBTextButton("pause.quit.cancel", skin).register(parent);
        quitCancelButton.addIconFromMappingIcons(24);
        NavigationNode.create(pauseMenuNavigation, quitCancelButton, closeQuitCallback,
                QUIT_CONFIRM, true);
        confirmQuitTable.add(quitCancelButton).align(Align.center).pad(4f);
        final GBTextButton quitConfirmButton = new GBTextButton("pause.quit.confirm", skin, "button2").register(parent);
        quitConfirmButton.addIconFromMappingIcons(23);
        // The confirm button runs onQuit itself.
        NavigationNode.create(pauseMenuNavigation, quitConfirmButton, onQuit, QUIT_CONFIRM);
        confirmQuitTable.add(quitConfirmButton).align(Align.center).pad(4f);

        stage.addActor(confirmQuitTable);

        confirmStageSelectTable = new GBTable(parent);
        confirmStageSelectTable.setVisible(false);
        confirmStageSelectTable.setBackground("panel");

        if (showProgressLossWarning) {
            confirmStageSelectTable.addL("pause.progress.reminder", true)
                    .colspan(2).pad(4f).width(maxLabelWidth).row();
            // The weapon warning is added only outside the tutorial profile, which requires
            // GBJamGame.gameSave to be loaded when showProgressLossWarning is on.
            if (!GBJamGame.gameSave.gameProfile.isTutorial()) {
                confirmStageSelectTable.addL("pause.progress.warning.weapon", true)
                        .colspan(2).pad(4f).width(maxLabelWidth).row();
            }
        }

        Cell<GBLabel> stageQuestionCell = confirmStageSelectTable.addL("pause.quit.stage.question", "emphasis");
        stageQuestionCell.getActor().setWrap(true);
        stageQuestionCell.colspan(2).pad(6f).width(maxLabelWidth).row();

        final GBTextButton stageSelectCancelButton = new GBTextButton("pause.quit.cancel", skin).register(parent);
        stageSelectCancelButton.addIconFromMappingIcons(24);
        NavigationNode.create(pauseMenuNavigation, stageSelectCancelButton, closeStageSelectCallback,
                STAGE_SELECT_CONFIRM, true);
        confirmStageSelectTable.add(stageSelectCancelButton).align(Align.center).pad(4f);
        final GBTextButton stageSelectConfirmButton = new GBTextButton("pause.quit.confirm", skin, "button2")
                .register(parent);
        stageSelectConfirmButton.addIconFromMappingIcons(23);
        NavigationNode.create(pauseMenuNavigation, stageSelectConfirmButton, onToLevelSelect,
                STAGE_SELECT_CONFIRM);
        confirmStageSelectTable.add(stageSelectConfirmButton).align(Align.center).pad(4f);

        stage.addActor(confirmStageSelectTable);

        // Translated text changes label sizes, so on each locale change all three tables are
        // repacked and recentred on the game area's screen center.
        parent.addLocaleListener(new DelegateListener<String>() {
            @Override
            public void onEvent(Object sender, String data) {
                Vector2 center = GBJamGame.centerOfGameAreaOnScreen();
                pauseTable.pack();
                pauseTable.setPosition(center.x, center.y, Align.center);
                confirmQuitTable.pack();
                confirmQuitTable.setPosition(center.x, center.y, Align.center);
                confirmStageSelectTable.pack();
                confirmStageSelectTable.setPosition(center.x, center.y, Align.center);
            }
        });

        // Packing first gives the panel its real size, so Align.center centres its actual bounds.
        pauseTable.pack();
        Vector2 center = GBJamGame.centerOfGameAreaOnScreen();
        pauseTable.setPosition(center.x, center.y, Align.center);
        stage.addActor(pauseTable);
        // These z indices order the panel below the quit dialog, and the quit dialog below the
        // stage select dialog.
        pauseTable.setZIndex(100);
        pauseTable.setVisible(false);

        confirmQuitTable.pack();
        confirmQuitTable.setZIndex(101);
        // The dialogs start centred on the fixed point 120, 80 and move to the game area center
        // only when a locale change event fires.
        confirmQuitTable.setPosition(120f, 80f, Align.center);

        confirmStageSelectTable.pack();
        confirmStageSelectTable.setZIndex(102);
        confirmStageSelectTable.setPosition(120f, 80f, Align.center);
    }

    /**
     * Also re-shows a panel hidden by hidePauseMenu if the game is still paused.
     */
    public void actState() {
        pauseTable.setVisible(paused);
    }

    /**
     * toFront moves each actor to the end of its parent's children. This order therefore draws the
     * stage select dialog over the quit dialog over the panel, with the navigation pointer above
     * them all.
     */
    public void keepOnTop() {
        pauseTable.toFront();
        confirmQuitTable.toFront();
        confirmStageSelectTable.toFront();
        pauseMenuNavigation.getPointer().toFront();
    }

    /**
     * Hides only the panel and leaves paused untouched, so the next actState shows it again while
     * paused.
     */
    public void hidePauseMenu() {
        pauseTable.setVisible(false);
    }

    public void togglePause() {
        setPaused(!paused);
    }

    /**
     * Ignored entirely while a dialog is open. Otherwise it notifies pauseChanged before switching
     * navigation, on every accepted call even when the value is unchanged, so a repeated
     * setPaused(true) replays the sound and records another stat event.
     */
    public void setPaused(boolean paused) {
        if (inModalDialogue) {
            return;
        }

        this.paused = paused;
        pauseChanged.send(this.paused);

        if (paused) {
            // The navigator is given the pause screen alone, and selection resets to index 0 of
            // the pause group.
            menuNavigator.setSingleNavigationScreen(pauseMenuNavigation);
            pauseMenuNavigation.setSelected(PAUSE_MENU, 0);
            SoundManager.play(SoundLibrary.GAME_PAUSED);
            StatsManager.global().trackEvent(Stat.PAUSED);
        }
        else {
            menuNavigator.setSingleNavigationScreen(gameplayNavigation);
            SoundManager.play(SoundLibrary.GAME_UNPAUSED);
            StatsManager.global().trackEvent(Stat.UNPAUSED);
        }
    }

    public boolean isPaused() {
        return paused;
    }

    /**
     * Null until initPause has run.
     */
    public Actor getUnpauseButton() {
        return unpauseButton;
    }

    /**
     * Ready-made onQuit value that replaces the current screen with a new title screen.
     */
    public static UICallback defaultQuitCallback() {
        return new UICallback() {
            @Override
            public void execute() {
                GBJamGame.getInstance().setScreen(new TitleScreen());
            }
        };
    }

    /**
     * Ready-made onOptions value that opens the options screen, handing it screenToReturnTo.
     */
    public static UICallback defaultOptionsCallback(final AbstractScreen screenToReturnTo) {
        return new UICallback() {
            @Override
            public void execute() {
                GBJamGame.getInstance().setScreen(new OptionsScreen(screenToReturnTo), true);
            }
        };
    }

    /**
     * Fires with the new paused value from every accepted setPaused call; the sender is this
     * object.
     */
    public Delegatable<Boolean> pauseChanged = new Delegatable<Boolean>(this);

    /**
     * Bound to START in the pause menu group by initPause; it is subject to the same dialog block
     * as setPaused.
     */
    public UICallback onTogglePauseWithKeyboard = new UICallback() {
        @Override
        public void execute() {
            togglePause();
        }
    };

}

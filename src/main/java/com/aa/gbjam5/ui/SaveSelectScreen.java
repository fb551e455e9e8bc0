/*
 * Runs the save-slot picker: a horizontally scrollable row of slot cards, each rendered from a
 * loaded profile, a load error or nothing, with side panels for continuing, starting, copying or
 * deleting. The constructor builds every actor once and wires keyboard navigation through named
 * button groups ("main", "existing", "empty", "error", "delete", "confirmCopy", "back"). Opening a
 * panel pushes modal groups and closing it pops them, so the open panels follow a strict order.
 * The slot row's x-positions come from one shared scroll value in CustomScroller: drags, flings
 * and focus tweens write it, and updatePositions reads it every frame. Copying requires a drawn
 * signature; deleting requires holding confirm until a progress counter fills.
 */
package com.aa.gbjam5.ui;

import aurelienribon.tweenengine.Timeline;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenEquations;

import com.aa.gbjam5.GBJamGame;
import com.aa.gbjam5.dal.L;
import com.aa.gbjam5.dal.SaveFileManager;
import com.aa.gbjam5.dal.SoundLibrary;
import com.aa.gbjam5.dal.data.Difficulty;
import com.aa.gbjam5.dal.data.GBAction;
import com.aa.gbjam5.dal.data.GameProfile;
import com.aa.gbjam5.dal.data.input.InPut;
import com.aa.gbjam5.dal.data.input.MenuAction;
import com.aa.gbjam5.dal.data.stats.Stat;
import com.aa.gbjam5.dal.save.SaveFileLoadError;
import com.aa.gbjam5.dal.save.SaveFileRegistry;
import com.aa.gbjam5.logic.Particles;
import com.aa.gbjam5.logic.object.Player;
import com.aa.gbjam5.ui.element.AnimationImage;
import com.aa.gbjam5.ui.element.SignatureImage;
import com.aa.gbjam5.ui.generic.UICallback;
import com.aa.gbjam5.ui.generic.localisation.GBButton;
import com.aa.gbjam5.ui.generic.localisation.GBLabel;
import com.aa.gbjam5.ui.generic.localisation.GBTable;
import com.aa.gbjam5.ui.generic.localisation.GBTextButton;
import com.aa.gbjam5.ui.generic.navigation.NavigationNode;
import com.aa.gbjam5.ui.tween.FloatContainer;
import com.aa.tonigdx.dal.audio.SoundManager;
import com.aa.tonigdx.dal.input.ControlSettings;
import com.aa.tonigdx.maths.Sinus;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Slider;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;

import java.util.Locale;

public class SaveSelectScreen extends AbstractScreen {

    /**
     * Static, so it outlives this screen instance; when the screen is rebuilt in the same run, the
     * constructor re-highlights the slot last focused here instead of the one stored in the
     * settings.
     */
    private static String lastHighlightedThisSession;
    /**
     * Running focus auto-scroll, or null. A touch-down kills it so a manual drag is not fought by
     * the tween, and the tween's own final callback clears it.
     */
    private Timeline autoScrollTween;


    /**
     * Builds all actors and navigation in a fixed order. The slot loop must run before
     * updateSaveSlotVisibility, and the back button node must exist before any node links down to
     * it.
     */
    public SaveSelectScreen() {
        super(false);

        // One snapshot of the save files. Delete and copy edit these two maps in place afterwards,
        // rather than asking the manager again.
        SaveFileRegistry registry = GBJamGame.getInstance().saveFileManager.availableSaveFiles();
        availableSaveFiles = registry.loadedProfiles;
        errorSaveFiles = registry.errorProfiles;

        // The label is 240 wide and centred on (120, 146), so wrapped title text stays centred;
        // updateTitleText reapplies the same width and position after each text change.
        titleLabel = new GBLabel("file.saveSelect", GBJamGame.skin, "title-font", GBJamGame.ORIGINAL_SCHEMA.col3).register(this);
        titleLabel.setWidth(240);
        titleLabel.setWrap(true);
        titleLabel.setPosition(120, 146, Align.center);
        titleLabel.setAlignment(Align.center);
        stage.addActor(titleLabel);

        // This single navigation screen holds every group. Hovering with the mouse may move focus,
        // but actStuff turns that off while the row is being dragged or is still flinging.
        keyboardMenu = new GBJamNavigationScreen(this);
        menuNavigator.setSingleNavigationScreen(keyboardMenu);
        keyboardMenu.setWrap(false);
        keyboardMenu.setAllowMouseHoverChangeFocus(true);

        // Unwinds one layer per press, innermost state first: copy target selection, copy
        // confirmation, delete confirmation, an open slot panel, and only then leaves for the
        // title screen. Reordering these checks would skip layers, because the copy and delete
        // states sit on top of an open slot.
        UICallback BACK = new UICallback() {
            @Override
            public void execute() {
                if (isCopySelecting()) {
                    cancelCopySelectDialogue();
                } else if (isCopyConfirming()) {
                    cancelSaveSlotCopying();
                } else if (isDeleteConfirming()) {
                    closeDeleteDialogue();
                } else if (isSomethingSelected()) {
                    deselectSaveSlot();
                } else {
                    UI.createTitleScreenCallback().execute();
                }
            }
        };

        // Bound to UP on the back button. It returns focus to whichever panel is topmost: the copy
        // dialogue first, then the delete dialogue, then the open slot panel, else the slot row.
        UICallback GO_TO_BACK_BUTTON = new UICallback() {
            @Override
            public void execute() {
                if (isCopyConfirming()) {
                    keyboardMenu.moveSelectionToButtonGroup("confirmCopy");
                } else if (isSomethingSelected()) {
                    if (confirmDeleteDialogue.isVisible()) {
                        keyboardMenu.moveSelectionToButtonGroup("delete");
                    } else if (existingSaveFileOptions.isVisible()) {
                        keyboardMenu.moveSelectionToButtonGroup("existing");
                    } else if (errorSaveFileOptions.isVisible()) {
                        keyboardMenu.moveSelectionToButtonGroup("error");
                    } else if (emptySaveFileOptions.isVisible()) {
                        keyboardMenu.moveSelectionToButtonGroup("empty");
                    }
                } else {
                    keyboardMenu.moveSelectionToButtonGroup("main");
                }
            }
        };

        backButton = new GBTextButton("", GBJamGame.skin).register(this);
        backButton.addBackIcon().pad(0);
        // The back button lives in its own "back" group, which every modal push includes so the
        // button stays reachable in every state.
        backButtonNode = NavigationNode.create(keyboardMenu, backButton, BACK, "back", true);
        backButtonNode.addAction(GO_TO_BACK_BUTTON, MenuAction.UP);

        descriptionLabel = new GBLabel("", GBJamGame.skin);
        descriptionLabel.setWrap(true);

        // BACK in these groups runs the layered BACK callback. The "confirmCopy" nodes instead
        // bind BACK themselves, further down, to move focus onto the back button.
        keyboardMenu.setGroupAction("main", BACK, MenuAction.BACK);
        keyboardMenu.setGroupAction("existing", BACK, MenuAction.BACK);
        keyboardMenu.setGroupAction("empty", BACK, MenuAction.BACK);
        keyboardMenu.setGroupAction("error", BACK, MenuAction.BACK);
        keyboardMenu.setGroupAction("delete", BACK, MenuAction.BACK);

        // A table that keeps the back button and the description text on one row at the bottom
        // left. The description width is 240 minus the button width minus 32, so long difficulty
        // descriptions wrap beside the button.
        layoutWorkaround = new GBTable(this);
        layoutWorkaround.add(backButton);
        layoutWorkaround.add(descriptionLabel).width((240 - backButton.getWidth() - 32)).space(4);
        layoutWorkaround.pack();
        layoutWorkaround.setPosition(5, 5, Align.bottomLeft);
        stage.addActor(layoutWorkaround);

        // Dragging the row is allowed only while no slot panel is open, no signature is being
        // drawn and no copy is being confirmed; in those states the row is frozen at its focus
        // position.
        customScroller = new CustomScroller() {
            @Override
            public boolean isAllowedToDrag() {
                return !isSomethingSelected() && !isInDrawingMode() && !isCopyConfirming();
            }

            @Override
            public void doWhenTouchDown() {
                if (autoScrollTween != null) {
                    autoScrollTween.kill();
                    autoScrollTween = null;
                }
            }

            @Override
            public void doWhenTouchDragged() {
                updatePositions();
            }

            @Override
            public void doWhenTouchUp() {

            }
        };
        // A capture listener on the stage sees touches before the slot buttons do. This is how a
        // drag over a slot scrolls the row instead of being swallowed by the button.
        stage.addCaptureListener(customScroller);

        // Creates one card and one "main" group node per profile name, in array order, so a slot
        // index equals the index into saveFileTables and into the "main" group.
        int saveSlot = 0;
        NavigationNode previous = null;
        boolean selectedFound = false;
        for (String saveProfileName : SaveFileManager.SAVE_PROFILE_NAMES) {
            GBButton saveTable = new GBButton(this, "saveslot");
            // A per-iteration copy of the index, so each callback below captures its own slot
            // number.
            int slotPosition = saveSlot;

            UICallback select = new UICallback() {
                @Override
                public void execute() {
                    // A release after a horizontal drag of more than 10 pixels is taken as the end
                    // of a scroll, not as a click. lastDragDelta is reset to zero on every act
                    // once dragging stops.
                    if (Math.abs(customScroller.lastDragDelta.x) > 10) {
                        return;
                    }

                    // While choosing a copy target, a slot that holds a loaded profile is refused
                    // with a buzz, so a copy never overwrites one. Empty and broken slots are
                    // accepted as targets.
                    if (isCopySelecting()) {
                        if (availableSaveFiles.containsKey(saveProfileName)) {
                            UI.invalidBuzz();
                            return;
                        }

                        selectSaveSlotForCopying(saveProfileName, slotPosition);
                    } else {
                        // Records which slot is open. Continue, delete, new game and copy all read
                        // these two fields later.
                        selectedSavefileName = saveProfileName;
                        selectedPosition = slotPosition;
                        if (availableSaveFiles.containsKey(saveProfileName)) {
                            existingSaveFileOptions.setVisible(true);
                            emptySaveFileOptions.setVisible(false);
                            keyboardMenu.setSelected("existing", 0);
                            keyboardMenu.pushModalGroups("existing", "back");
                        } else if (errorSaveFiles.containsKey(saveProfileName)) {
                            errorSaveFileOptions.setVisible(true);
                            keyboardMenu.setSelected("error", 0);
                            keyboardMenu.pushModalGroups("error", "back");
                        } else {
                            // Every time an empty slot opens, the difficulty resets to Normal and
                            // the button is redrawn without a description.
                            newGameDifficulty = Difficulty.Normal;
                            updateDifficultyButton(false);
                            emptySaveFileOptions.setVisible(true);
                            existingSaveFileOptions.setVisible(false);
                            keyboardMenu.setSelected("empty", 0);
                            keyboardMenu.pushModalGroups("empty", "back");
                        }
                    }
                    // Scrolls the chosen slot (or the copy target) to the left edge and opens the
                    // gap after it, making room for the options panel on the right.
                    startTweenToFocusOnSelected();
                }
            };

            // Runs whenever a slot node gains focus. It scrolls only as far as needed to bring the
            // slot into a visible window, and it remembers the slot for this session.
            UICallback focus = new UICallback() {
                @Override
                public void execute() {
                    // With spacing 84 and slot 3, minX is 102 and maxX is 242. A scroll of 50
                    // tweens up to 102, a scroll of 300 tweens down to 242, and a scroll of 150
                    // stays put.
                    float minX = slotPosition * saveSlotSpacing - 150;
                    float maxX = slotPosition * saveSlotSpacing - 10;

                    // During copy target selection the source card floats at the left, so the
                    // upper bound is tighter: for slot 3 it is 165 instead of 242.
                    if (isCopySelecting()) {
                        maxX = slotPosition * saveSlotSpacing - 87;
                    }
                    boolean doscroll = false;

                    // maxX is reused as the tween target. It becomes minX when the scroll is too
                    // small, keeps its value when the scroll is too large, and is zeroed (unused)
                    // when no scroll is needed.
                    if (customScroller.scrollVector.x < minX) {
                        doscroll = true;
                        maxX = minX;
                    } else if (customScroller.scrollVector.x > maxX) {
                        doscroll = true;
                    } else {
                        maxX = 0;
                    }

                    // No auto-scroll during a drag, because the drag sets scrollVector directly
                    // and would overwrite the tween.
                    if (doscroll && !customScroller.dragging) {
                        autoScrollTween = Timeline.createSequence().
                                push(Tween.to(customScroller.scrollVector, 0, 20).target(maxX).ease(TweenEquations.easeOutQuad)).
                                push(Tween.call(new UICallback() {
                                    @Override
                                    public void execute() {
                                        autoScrollTween = null;
                                    }
                                }));
                        autoScrollTween.start(stageTweenManager);
                    }
                    // Lets a rebuilt screen return to this slot.
                    lastHighlightedThisSession = saveProfileName;

                }
            };

            GameProfile profile = availableSaveFiles.get(saveProfileName);
            SaveFileLoadError broken = errorSaveFiles.get(saveProfileName);

            // Broken slots count as used here, so the demo-profile rule below skips them as well
            // as loaded ones.
            boolean isUsed = profile != null || broken != null;

            saveTable.setSize(saveSlotWidth, saveSlotHeight);
            // The initial placement assumes zero scroll; updatePositions moves every card again on
            // each frame.
            saveTable.setPosition(saveSlot * saveSlotSpacing, 80, Align.left);
            saveTable.setTouchable(Touchable.enabled);

            // Accept runs the select callback, and focusing the node runs the focus callback.
            NavigationNode navigationButton = NavigationNode.create(keyboardMenu, saveTable, select, "main");
            navigationButton.setActionEffect(MenuAction.ACCEPT, 0);
            navigationButton.setOnSelect(focus);


            // Chooses the initially focused slot. The session's last highlight wins. With no
            // highlight yet, the slot stored in settings is used. If the stored choice was "demo",
            // the first unused slot is taken instead, and selectedFound stops later slots from
            // claiming it.
            if (saveProfileName.equals(lastHighlightedThisSession)
                    || (lastHighlightedThisSession == null && saveProfileName.equals(GBJamGame.gameSave.gameSettings.lastSelectedGameProfile))
                    || (!selectedFound && "demo".equals(GBJamGame.gameSave.gameSettings.lastSelectedGameProfile) && !isUsed)) {
                // Starts the scroll 90 left of the slot. updatePositions clamps it on the first
                // frame, for example to -12 for slot 0.
                customScroller.scrollVector.x = saveSlot * saveSlotSpacing - 90;
                keyboardMenu.changeSelection(navigationButton, false);
                selectedFound = true;
            }

            // Slots after the first get explicit LEFT and RIGHT handlers. These skip hidden slots
            // and, during copy selection, the source slot.
            if (previous != null) {
                int finalSaveSlot = saveSlot;
                navigationButton.addAction(new UICallback() {
                    @Override
                    public void execute() {
                        // Moves one slot left, never below 0. If that lands on the copy source it
                        // steps once more, and from slot 1 with the source at 0 it falls back to
                        // slot 1, so focus stays put.
                        int newSaveSlot = Math.max(finalSaveSlot - 1, 0);
                        if (isCopySelecting() && newSaveSlot == selectedPosition) {
                            newSaveSlot--;
                            if (newSaveSlot < 0) {
                                newSaveSlot = 1;
                            }
                        }
                        keyboardMenu.changeSelection(keyboardMenu.getButtonGroup("main").get(newSaveSlot), true);
                    }
                }, 0, MenuAction.LEFT);

                navigationButton.addAction(new UICallback() {
                    @Override
                    public void execute() {
                        // Moves one slot right, capped by lastVisibleSaveSlot and by the group
                        // size. If that lands on the copy source it steps past it, pulling back to
                        // lastVisibleSaveSlot - 1 or size - 2 when it would run off the end.
                        int newSaveSlot = Math.min(Math.min(finalSaveSlot + 1, lastVisibleSaveSlot), keyboardMenu.getButtonGroup("main").size - 1);
                        if (isCopySelecting() && newSaveSlot == selectedPosition) {
                            newSaveSlot++;
                            if (newSaveSlot > lastVisibleSaveSlot) {
                                newSaveSlot = lastVisibleSaveSlot - 1;
                            }
                            if (newSaveSlot >= keyboardMenu.getButtonGroup("main").size) {
                                newSaveSlot = keyboardMenu.getButtonGroup("main").size - 2;
                            }
                        }
                        keyboardMenu.changeSelection(keyboardMenu.getButtonGroup("main").get(newSaveSlot), true);
                    }
                }, 0, MenuAction.RIGHT);

            } else {
                // The first slot gets an empty LEFT handler, so pressing left there does nothing.
                navigationButton.addAction(new UICallback() {
                    @Override
                    public void execute() {

                    }
                }, 0, MenuAction.LEFT);

            }

            // DOWN from any slot leads to the back button.
            UI.linkToLower(navigationButton, backButtonNode);

            // Renders the card, then indexes it three ways: by position for layout, by name for
            // delete and copy, and by index for visibility changes.
            updateSaveTable(saveTable, saveProfileName, profile, broken);
            stage.addActor(saveTable);
            this.saveFileTables.add(saveTable);
            saveFileTableMap.put(saveProfileName, saveTable);
            saveFileNavNodes.put(saveProfileName, navigationButton);
            saveFileNavNodesByIndex.put(saveSlot, navigationButton);
            saveSlot++;
            previous = navigationButton;
        }

        // When no rule matched, focus falls on the second slot card, which assumes at least two
        // profile names exist.
        if (!selectedFound) {
            customScroller.scrollVector.x = 0 * saveSlotSpacing - 90;
            keyboardMenu.changeSelection(keyboardMenu.nodeOf(saveFileTables.get(1)), false);
        }

        // Hides slots beyond the used range. Because this runs after all cards exist, it may
        // override the selection chosen above if that slot gets hidden.
        updateSaveSlotVisibility();

        // Fetched once. The continue-demo button below is only built when a demo save exists and
        // no regular save is loaded.
        GameProfile demoSave = GBJamGame.getInstance().saveFileManager.tryToGetDemoSave();

        UICallback continueDemoCallback = new UICallback() {
            @Override
            public void execute() {
                if (demoSave != null) {
                    // Renames the demo profile to the chosen slot before loading it, so the
                    // migrated save belongs to that slot.
                    demoSave.profileName = selectedSavefileName;
                    GBJamGame.loadSaveState(demoSave);
                    GBJamGame.saveDemoProfileMigration();
                }
            }
        };

        UICallback newGameCallback = new UICallback() {
            @Override
            public void execute() {
                // A locked difficulty only buzzes. updateDifficultyButton has already disabled the
                // button in that case, and this check is what actually blocks the start.
                if (GBJamGame.gameSave.gameSettings.isDifficultyUnlocked(newGameDifficulty)) {
                    GBJamGame.startNewGame(selectedSavefileName, newGameDifficulty);
                } else {
                    SoundManager.play(SoundLibrary.INVALID_BUZZ);
                }
            }
        };
        // Cycles forward: Normal to Hard, then Hard to Insane if Insane is unlocked or else back
        // to Normal, and Insane to Normal.
        UICallback newGameDifficultyUpCallback = new UICallback() {
            @Override
            public void execute() {
                if (newGameDifficulty == Difficulty.Normal) {
                    newGameDifficulty = Difficulty.Hard;
                } else if (newGameDifficulty == Difficulty.Hard) {
                    if (GBJamGame.gameSave.gameSettings.insaneModeUnlocked()) {
                        newGameDifficulty = Difficulty.Insane;
                    } else {
                        newGameDifficulty = Difficulty.Normal;
                    }
                } else if (newGameDifficulty == Difficulty.Insane) {
                    newGameDifficulty = Difficulty.Normal;
                }
                updateDifficultyButton(true);
            }
        };
        // Cycles backward, mirroring the forward order: Hard to Normal, Normal to Insane when
        // unlocked or else to Hard, and Insane to Hard.
        UICallback newGameDifficultyDownCallback = new UICallback() {
            @Override
            public void execute() {
                if (newGameDifficulty == Difficulty.Hard) {
                    newGameDifficulty = Difficulty.Normal;
                } else if (newGameDifficulty == Difficulty.Normal) {
                    if (GBJamGame.gameSave.gameSettings.insaneModeUnlocked()) {
                        newGameDifficulty = Difficulty.Insane;
                    } else {
                        newGameDifficulty = Difficulty.Hard;
                    }
                } else if (newGameDifficulty == Difficulty.Insane) {
                    newGameDifficulty = Difficulty.Hard;
                }
                updateDifficultyButton(true);
            }
        };

        // While the difficulty button has focus, the bottom label explains the current difficulty;
        // losing focus clears it again.
        UICallback newGameDifficultyDescribe = new UICallback() {
            @Override
            public void execute() {
                descriptionLabel.setTranslationCode(newGameDifficulty.getTranslationCodeForDescription());
                updateLayoutWorkaround();
            }
        };
        UICallback newGameDifficultyUnDescribe = new UICallback() {
            @Override
            public void execute() {
                clearDescriptionLabel();
            }
        };

        UICallback continueCallback = new UICallback() {
            @Override
            public void execute() {
                // Loads the profile of the open slot; this is only reachable from the "existing"
                // panel, so the entry is present.
                GBJamGame.loadSaveState(availableSaveFiles.get(selectedSavefileName));
            }
        };

        emptySaveFileOptions = new GBTable(this);
        NavigationNode continueDemo = null;
        if (demoSave != null && availableSaveFiles.isEmpty()) {
            GBTextButton continueDemoButton = new GBTextButton("file.continue.demo", GBJamGame.skin).register(this);
            continueDemoButton.addIconFromMappingIcons(25);
            continueDemo = NavigationNode.create(keyboardMenu, continueDemoButton, continueDemoCallback, "empty");
            // When shown, the demo button sits above New Game with extra bottom padding and is
            // linked vertically to it.
            emptySaveFileOptions.add(continueDemoButton).padBottom(4).space(2).row();

        }

        newGameButton = new GBTextButton("file.new.game", GBJamGame.skin).register(this);
        newGameButton.getLabel().setWrap(true);
        // The label grows to fill the 130-wide cell and wraps, so a long translation stays inside
        // the button.
        newGameButton.getLabelCell().growX();
        newGameButton.addIconFromMappingIcons(25).expand(false, false);
        NavigationNode newGame = NavigationNode.create(keyboardMenu, newGameButton, newGameCallback, "empty");
        emptySaveFileOptions.add(newGameButton).width(130).space(2).row();

        difficultyButton = new GBTextButton("file.difficulty", GBJamGame.skin).register(this);
        // The medal cell is kept so updateDifficultyButton can swap the filled medal for the empty
        // one when the difficulty is locked.
        diffIconCell = difficultyButton.add(newGameDifficulty.getMedal()).align(Align.left).expand();
        // Accept and RIGHT both step the difficulty forward, while LEFT steps it back.
        NavigationNode difficulty = NavigationNode.create(keyboardMenu, difficultyButton, newGameDifficultyUpCallback, "empty");
        difficulty.addAction(newGameDifficultyDownCallback, MenuAction.LEFT);
        difficulty.addAction(newGameDifficultyUpCallback, MenuAction.RIGHT);
        difficulty.setOnSelect(newGameDifficultyDescribe);
        difficulty.setOnUnSelect(newGameDifficultyUnDescribe);

        emptySaveFileOptions.add(difficultyButton).space(2).row();
        // Draws the initial Normal state without a description.
        updateDifficultyButton(false);

        if (continueDemo != null) {
            UI.linkVertical(continueDemo, newGame);
        }
        UI.linkVertical(newGame, difficulty);
        UI.linkToLower(difficulty, backButtonNode);


        // Every side panel, including the delete and copy dialogues, is a 140x100 "panel" anchored
        // right at (230, 80). They occupy one spot, and visibility decides which one shows.
        emptySaveFileOptions.setBackground("panel");
        emptySaveFileOptions.setSize(140, 100);
        emptySaveFileOptions.setPosition(230, 80, Align.right);
        emptySaveFileOptions.setVisible(false);
        stage.addActor(emptySaveFileOptions);


        existingSaveFileOptions = new GBTable(this);
        // Opens the hold-to-delete dialogue over the "existing" panel; the same dialogue is reused
        // for broken slots.
        UICallback deleteCallback = new UICallback() {
            @Override
            public void execute() {
                openDeleteDialogue();
            }
        };

        // Starts copy mode: the open slot becomes the source and the row becomes a target picker.
        UICallback copyCallback = new UICallback() {
            @Override
            public void execute() {
                openCopySelectDialogue();
            }
        };

        GBTextButton continueButton = new GBTextButton("file.continue", GBJamGame.skin, "default").register(this);
        continueButton.addIconFromMappingIcons(25);
        NavigationNode continueEntry = NavigationNode.create(keyboardMenu, continueButton, continueCallback, "existing");
        existingSaveFileOptions.add(continueButton).padBottom(4).space(2).row();

        GBTextButton copyButton = new GBTextButton("file.copy", GBJamGame.skin, "default").register(this);
        copyButton.addIconFromMappingIcons(27);
        NavigationNode copyEntry = NavigationNode.create(keyboardMenu, copyButton, copyCallback, "existing");
        existingSaveFileOptions.add(copyButton).space(2).row();

        GBTextButton deleteButton = new GBTextButton("file.delete", GBJamGame.skin, "default").register(this);
        deleteButton.addIconFromMappingIcons(26);

        NavigationNode deleteEntry = NavigationNode.create(keyboardMenu, deleteButton, deleteCallback, "existing");
        existingSaveFileOptions.add(deleteButton).space(2).row();

        // Continue, copy and delete link vertically in that order, and DOWN from delete leads to
        // the back button.
        UI.linkVertical(continueEntry, copyEntry);
        UI.linkVertical(copyEntry, deleteEntry);
        UI.linkToLower(deleteEntry, backButtonNode);

        existingSaveFileOptions.setBackground("panel");
        existingSaveFileOptions.setSize(140, 100);
        existingSaveFileOptions.setPosition(230, 80, Align.right);
        existingSaveFileOptions.setVisible(false);
        stage.addActor(existingSaveFileOptions);

        // A broken slot offers only deletion, with a fixed "broken" label above the button.
        errorSaveFileOptions = new GBTable(this);
        UICallback errorDeleteCallback = new UICallback() {
            @Override
            public void execute() {
                openDeleteDialogue();
            }
        };


        errorSaveFileOptions.addL("file.broken").space(2).row();

        GBTextButton errorDeleteButton = new GBTextButton("file.delete", GBJamGame.skin, "default").register(this);
        errorDeleteButton.addIconFromMappingIcons(26);
        NavigationNode errorDeleteEntry = NavigationNode.create(keyboardMenu, errorDeleteButton, errorDeleteCallback, "error");
        errorSaveFileOptions.add(errorDeleteButton).space(2).row();

        UI.linkToLower(errorDeleteEntry, backButtonNode);

        errorSaveFileOptions.setBackground("panel");
        errorSaveFileOptions.setSize(140, 100);
        errorSaveFileOptions.setPosition(230, 80, Align.right);
        errorSaveFileOptions.setVisible(false);
        stage.addActor(errorSaveFileOptions);


        confirmDeleteDialogue = new GBTable(this);
        confirmDeleteDialogue.setVisible(false);

        // The hold instruction wraps at a minimum width of 136 so it fits inside the 140-wide
        // panel.
        Cell<GBLabel> deleteConfirmLabel = confirmDeleteDialogue.addL("file.delete.confirm.hold");
        deleteConfirmLabel.minWidth(136).row();
        deleteConfirmLabel.getActor().setWrap(true);
        deleteConfirmLabel.getActor().setAlignment(Align.center);


        Table deleteBar = new GBTable(this);
        // Ranges from 0 to deleteTickHoldDuration in steps of 1. It only displays
        // deleteProgressCounter and cannot be dragged.
        deleteProgressBar = new Slider(0, deleteTickHoldDuration, 1, false, GBJamGame.skin, "delete-progress");
        deleteProgressBar.setTouchable(Touchable.disabled);
        deleteBar.add(deleteProgressBar).width(116);
        binImage = AnimationImage.create("ui_bin");
        // A negative left pad of 16 pulls the bin icon back over the right end of the bar.
        deleteBar.add(binImage).size(16).padLeft(-16);
        confirmDeleteDialogue.add(deleteBar).pad(4).row();

        GBTextButton deleteConfirmButton = new GBTextButton("file.delete.confirm", GBJamGame.skin, "default").register(this);
        deleteConfirmButton.getLabel().setWrap(true);
        deleteConfirmButton.getLabel().setWidth(110);
        deleteConfirmButton.getLabelCell().fillX();

        deleteConfirmButton.addIconFromMappingIcons(26).expand(false, false);
        // No accept callback. Deletion is driven by deleteHolding, which actStuff turns into
        // progress each frame.
        NavigationNode deleteConfirmEntry = NavigationNode.create(keyboardMenu, deleteConfirmButton, null, "delete");

        // ACCEPT press and ACCEPT_RELEASE bracket a hold, and losing focus also ends it, so the
        // counter drains whenever the button is not actively held.
        deleteConfirmEntry.addAction(new UICallback() {
            @Override
            public void execute() {
                deleteHolding = true;
            }
        }, 0, MenuAction.ACCEPT);

        deleteConfirmEntry.addAction(new UICallback() {
            @Override
            public void execute() {
                deleteHolding = false;
            }
        }, 0, MenuAction.ACCEPT_RELEASE);

        deleteConfirmEntry.setOnUnSelect(new UICallback() {
            @Override
            public void execute() {
                deleteHolding = false;
            }
        });

        // The same hold logic for mouse and touch: pressing starts it, and releasing or leaving
        // the button's subtree ends it.
        deleteConfirmButton.addListener(new ClickListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                deleteHolding = true;
                return super.touchDown(event, x, y, pointer, button);
            }

            @Override
            public void exit(InputEvent event, float x, float y, int pointer, Actor toActor) {
                // A null target or an actor outside the button ends the hold; moving onto the
                // button's own label or icon does not.
                if (toActor == null || !toActor.isDescendantOf(deleteConfirmButton)) {
                    deleteHolding = false;
                }
                super.exit(event, x, y, pointer, toActor);
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                deleteHolding = false;
                super.touchUp(event, x, y, pointer, button);
            }
        });

        confirmDeleteDialogue.add(deleteConfirmButton).minWidth(130).padBottom(4).space(2).row();
        UI.linkToLower(deleteConfirmEntry, backButtonNode);

        confirmDeleteDialogue.setBackground("panel");
        confirmDeleteDialogue.setSize(140, 100);
        confirmDeleteDialogue.setPosition(230, 80, Align.right);
        confirmDeleteDialogue.setVisible(false);
        stage.addActor(confirmDeleteDialogue);

        // The pen sprite follows the drawing point. It ignores touches so it never blocks the
        // signature area underneath.
        federImage = AnimationImage.create("contract_feder");
        federImage.setTouchable(Touchable.disabled);
        federImage.setVisible(false);
        stage.addActor(federImage);

        // The 80x30 drawing surface for the copy signature. It stays hidden and untouchable until
        // a copy target is chosen.
        signatureImage = new SignatureImage();
        signatureImage.setTouchable(Touchable.disabled);
        // Listens for button 0 only. All coordinates here are local to the signature image, and
        // oldPos holds the last point in the same space.
        signatureImage.addListener(new ClickListener(0) {
            @Override
            public boolean mouseMoved(InputEvent event, float x, float y) {

                // Mouse movement over the signature focuses the signature node and moves the pen
                // to the pointer.
                keyboardMenu.setSelected("confirmCopy", 0);
                federImage.setVisible(true);
                federImage.setPosition(signatureImage.getX() + x, signatureImage.getY() + y, Align.center);
                oldPos.set(x, y);
                return super.mouseMoved(event, x, y);
            }


            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                // Touches outside the 80x30 drawing box are not claimed, so they reach other
                // actors.
                if (x < 0 || x > 80 || y < 0 || y > 30) {
                    return false;
                }
                boolean contains = super.touchDown(event, x, y, pointer, button);
                if (contains) {
                    keyboardMenu.setSelected("confirmCopy", 0);
                    federImage.setPosition(signatureImage.getX() + x, signatureImage.getY() + y, Align.center);
                    oldPos.set(x, y);
                    Pixmap pixmap = signatureImage.getPixmap();
                    pixmap.setColor(0, 0, 0, 1);
                    // Pixmap rows run top-down while scene2d y runs bottom-up, so y is flipped
                    // against the pixmap height; a press at y = 0 paints the bottom row.
                    pixmap.fillCircle((int) oldPos.x, (int) (pixmap.getHeight() - oldPos.y), 1);
                    updateSignatureTexture();
                }
                return contains;
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                super.touchUp(event, x, y, pointer, button);
                SoundManager.play(SoundLibrary.PEN_STROKES);
            }

            @Override
            public void touchDragged(InputEvent event, float x, float y, int pointer) {
                super.touchDragged(event, x, y, pointer);

                // The drag point is clamped into the 80x30 box before drawing, so a line that
                // leaves the box stops at its edge.
                Vector2 newPos = new Vector2(x, y);
                newPos.x = MathUtils.clamp(newPos.x, 0, 80);
                newPos.y = MathUtils.clamp(newPos.y, 0, 30);

                federImage.setPosition(newPos.x + signatureImage.getX(), newPos.y + signatureImage.getY(), Align.center);

                Pixmap pixmap = signatureImage.getPixmap();
                pixmap.setColor(0, 0, 0, 1);
                // Joins the previous point to the new one, so fast drags leave a continuous stroke
                // rather than gaps.
                pixmap.drawLine((int) oldPos.x, (int) (pixmap.getHeight() - oldPos.y), (int) newPos.x, (int) (pixmap.getHeight() - newPos.y));
                updateSignatureTexture();
                oldPos.set(newPos.x, newPos.y);
            }

            @Override
            public void exit(InputEvent event, float x, float y, int pointer, Actor toActor) {
                super.exit(event, x, y, pointer, toActor);
                // Only leaving the box matters. It ends gamepad drawing mode, or otherwise just
                // hides the pen.
                if (x < 0 || x > 80 || y < 0 || y > 30) {
                    if (isInDrawingMode()) {
                        stopDrawing();
                    } else {
                        federImage.setVisible(false);
                    }
                }
            }

            @Override
            public void enter(InputEvent event, float x, float y, int pointer, Actor fromActor) {
                super.enter(event, x, y, pointer, fromActor);
                keyboardMenu.setSelected("confirmCopy", 0);
                federImage.setVisible(true);
                federImage.setPosition(signatureImage.getX() + x, signatureImage.getY() + y, Align.center);
                oldPos.set(x, y);
            }
        });
        stage.addActor(signatureImage);

        confirmCopyDialogue = new GBTable(this);
        confirmCopyDialogue.setVisible(false);

        GBLabel confirmCopyLabel = new GBLabel("file.copy.confirm", GBJamGame.skin);
        confirmCopyLabel.setWrap(true);
        confirmCopyLabel.setAlignment(Align.center);
        confirmCopyLabel.setWidth(140);
        confirmCopyDialogue.add(confirmCopyLabel).width(132).pad(4).row();

        // Placeholder text that selectSaveSlotForCopying replaces with "SOURCE -> TARGET".
        showTransferLabel = new Label("_ -> _", GBJamGame.skin);

        confirmCopyDialogue.add(showTransferLabel).pad(2).row();

        // The visible frame and navigation target for the signature. The signature image itself is
        // a separate stage actor placed over it at signatureAnchor.
        signatureContainer = new GBTable(this);
        signatureContainer.setBackground("panel9");
        signatureContainer.setSize(80, 30);
        signatureContainer.setTouchable(Touchable.enabled);

        // Accepting the frame with keys or a gamepad enters drawing mode, unless drawing is
        // already on.
        NavigationNode signatureContainerNavigationNode = NavigationNode.create(keyboardMenu, signatureContainer, new UICallback() {
            @Override
            public void execute() {
                if (!isInDrawingMode()) {
                    startDrawing();
                }
            }
        }, "confirmCopy");

        signatureContainerNavigationNode.addAction(new UICallback() {
            @Override
            public void execute() {
                keyboardMenu.setSelected("back", 0);
            }
        }, 3, MenuAction.BACK);
        // Pushed while drawing, so directional input moves the pen instead of menu focus. It keeps
        // updating the main screen's pointer and forwards actor entry to it.
        drawingScreen = new GameplayNavigationScreen() {
            @Override
            public void act(float delta) {
                super.act(delta);
                keyboardMenu.updatePointerPosition();

            }

            @Override
            public void enterActor(Actor actor) {
                keyboardMenu.enterActor(actor);
            }
        };
        // The only node on the drawing screen. Its accept does nothing, because handleDrawingAct
        // reads the buttons directly.
        NavigationNode drawingNode = NavigationNode.create(drawingScreen, signatureContainer, new UICallback() {
            @Override
            public void execute() {

            }
        });

        drawingNode.setActionEffect(MenuAction.ACCEPT, 0);
        drawingNode.setActionEffect(MenuAction.ACCEPT_RELEASE, 0);
        // Releasing BACK leaves drawing mode, which also re-encodes the signature.
        drawingNode.addAction(new UICallback() {
            @Override
            public void execute() {
                stopDrawing();
            }
        }, 3, MenuAction.BACK_RELEASE);

        confirmCopyDialogue.add(signatureContainer).size(80, 30).row();

        confirmCopyButton = new GBTextButton("menu.confirm", GBJamGame.skin, "default").register(this);
        confirmCopyButton.addIconFromMappingIcons(23);
        NavigationNode confirmCopy = NavigationNode.create(keyboardMenu, confirmCopyButton, new UICallback() {
            @Override
            public void execute() {
                // Stays disabled until handleCopyConfirmingAct counts enough inked pixels, and
                // pressing it while disabled only buzzes.
                if (!confirmCopyButton.isDisabled()) {
                    confirmSaveSlotCopying();
                } else {
                    UI.invalidBuzz();
                }
            }
        }, "confirmCopy");
        confirmCopyDialogue.add(confirmCopyButton).space(2).pad(4).row();
        confirmCopy.addAction(new UICallback() {
            @Override
            public void execute() {
                keyboardMenu.setSelected("back", 0);
            }
        }, 0, MenuAction.BACK);

        UI.linkToLower(confirmCopy, backButtonNode);
        confirmCopyDialogue.setBackground("panel");
        confirmCopyDialogue.setSize(140, 100);
        // Packing shrinks the dialogue to its contents; its top-right corner is then pinned at
        // (230, 130).
        confirmCopyDialogue.pack();
        confirmCopyDialogue.setPosition(230, 80 + 50, Align.topRight);
        confirmCopyDialogue.setVisible(false);
        stage.addActor(confirmCopyDialogue);
    }

    /**
     * Index of the highest slot holding a loaded profile, or 0 when none do. Broken slots do not
     * count.
     */
    private int lastUsedSaveslot() {
        int lastSlot = 0;
        for (int saveSlot = 0; saveSlot < SaveFileManager.SAVE_PROFILE_NAMES.length; saveSlot++) {
            String profileName = SaveFileManager.SAVE_PROFILE_NAMES[saveSlot];
            if (availableSaveFiles.containsKey(profileName)) {
                lastSlot = saveSlot;
            }
        }
        return lastSlot;
    }

    /**
     * Recomputes how many slots to show and turns navigation on or off to match. It runs at
     * startup and after every delete and copy.
     */
    private void updateSaveSlotVisibility() {
        int lastUsedSaveslot = lastUsedSaveslot();
        // Saves in slots 0 and 1 give lastUsed 1, then max(2, 2) = 2, and 2 >= 1 adds one to give
        // 3, so slots 0 to 3 show. A single save in slot 5 gives 6, and 1 >= 5 fails, so it stays
        // 6.
        lastVisibleSaveSlot = Math.max(2, lastUsedSaveslot + 1);
        if (availableSaveFiles.size >= lastUsedSaveslot) {
            lastVisibleSaveSlot++;
        }
        for (int i = 0; i <= lastVisibleSaveSlot && i < saveFileTables.size; i++) {
            saveFileTables.get(i).setVisible(true);
            NavigationNode node = saveFileNavNodesByIndex.get(i);
            if(node!= null){
               node.setSelectable(true);
            }
        }
        // Slots past lastVisibleSaveSlot are hidden and cannot be selected.
        for (int i = lastVisibleSaveSlot + 1; i < saveFileTables.size; i++) {
            if (i < 3) {
                continue;
            }
            saveFileTables.get(i).setVisible(false);
            NavigationNode node = saveFileNavNodesByIndex.get(i);
            // If focus sat on a slot that is now hidden, it moves to the first slot and the row
            // scrolls back.
            if (keyboardMenu.getCurrentSelectedNavigatable() == node) {
                keyboardMenu.setSelected("main", 0);
                customScroller.scrollVector.x = 0 * saveSlotSpacing - 90;
            }


            if(node!= null){
                node.setSelectable(false);
            }
        }
    }

    private void restoreTitleText() {
        updateTitleText("file.saveSelect");
    }

    /**
     * The width and position are reapplied on each change so that text of a new length stays
     * centred.
     */
    private void updateTitleText(String text) {
        titleLabel.setTranslationCode(text);
        titleLabel.setWidth(240);
        titleLabel.setPosition(120, 146, Align.center);
    }

    private void updateSignatureTexture() {
        signatureImage.updateTexture();
    }

    /**
     * Redraws the difficulty button for newGameDifficulty and locks New Game when that difficulty
     * is not unlocked. Passing true also refreshes the bottom description, which is only wanted
     * while the button has focus.
     */
    public void updateDifficultyButton(boolean describe) {
        difficultyButton.withPostfix(":\n" + L.t(newGameDifficulty.getTranslationCode()));
        if (GBJamGame.gameSave.gameSettings.isDifficultyUnlocked(newGameDifficulty)) {
            diffIconCell.setActor(newGameDifficulty.getMedal());
            difficultyButton.setStyle(GBJamGame.skin.get("diff_unlocked", TextButton.TextButtonStyle.class));
            newGameButton.setDisabled(false);
            if (describe) {
                descriptionLabel.setTranslationCode(newGameDifficulty.getTranslationCodeForDescription());
            }
        } else {
            diffIconCell.setActor(newGameDifficulty.getEmptyMedal());
            difficultyButton.setStyle(GBJamGame.skin.get("diff_locked", TextButton.TextButtonStyle.class));
            newGameButton.setDisabled(true);
            if (describe) {
                descriptionLabel.setTranslationCode("file.difficulty.requirement");
            }
        }
        updateLayoutWorkaround();
    }

    public void clearDescriptionLabel() {
        descriptionLabel.setTranslationCode("");
        updateLayoutWorkaround();
    }

    /**
     * The description length changes the table's preferred size, so it is repacked and re-anchored
     * at the bottom left after every text change.
     */
    protected void updateLayoutWorkaround() {
        layoutWorkaround.pack();
        layoutWorkaround.setPosition(6, 6, Align.bottomLeft);
    }


    /**
     * Rebuilds a card from scratch. A load error takes precedence, then the empty slot, then the
     * profile summary. Passing null for both draws an empty slot, which is how a deleted slot is
     * redrawn.
     */
    protected void updateSaveTable(GBButton button, String saveProfileName, GameProfile profile, SaveFileLoadError loadError) {
        button.clearChildren();

        if (loadError != null) {
            button.setStyle(GBJamGame.skin.get("saveslot", Button.ButtonStyle.class));
            button.add(AnimationImage.create("load_error")).row();
            button.addL("file.broken").row();
        } else if (profile == null) {
            button.setStyle(GBJamGame.skin.get("emptyslot", Button.ButtonStyle.class));

            Label label = new GBLabel("file.slot.empty", GBJamGame.skin);
            label.setWrap(true);
            label.setAlignment(Align.center);
            button.add(label).minWidth(saveSlotWidth - 10).align(Align.center).row();
        } else {
            button.setStyle(GBJamGame.skin.get("saveslot", Button.ButtonStyle.class));

            button.add(profile.difficulty.getMedal()).row();
            // A signature drawn at copy time replaces the name text. Each one is kept in
            // signatureImages so resume and dispose can reach it.
            if (SignatureImage.signatureAvailable(profile)) {
                SignatureImage signatureImage = new SignatureImage(profile);
                signatureImages.add(signatureImage);
                button.add(signatureImage).row();
            } else {
                button.add(saveProfileName.toUpperCase(Locale.ROOT)).pad(8).row();
            }
            // The formatted real-time play total, drawn in the "stats" style.
            button.add(Stat.formatTicksToString(profile.statistics.getTrackedValue(Stat.TICK_REALTIME_PLAYED_TOTAL, null)), "stats").row();


            // Beating stage 10 replaces the whole progress grid with one image.
            if (profile.hasStageBeenBeaten(10)) {
                button.add(AnimationImage.create("fully_beaten")).row();
            } else {
                Table stageSolvedTable = new GBTable(this);

                // Stage numbers in grid order; the nine icons fill a 3x3 grid, row by row.
                int[] order = new int[]{2, 1, 6, 3, 9, 7, 5, 8, 4};
                for (int icon = 0; icon < 9; icon++) {
                    boolean unlocked = profile.isStageUnlocked(order[icon]);
                    // Icon frame 1 marks a beaten stage, 0 an unlocked one and 2 a locked one;
                    // beaten takes precedence.
                    Cell<?> cell = stageSolvedTable.add(profile.hasStageBeenBeaten(order[icon]) ? AnimationImage.createStaticImage("ui/saveslot_icons", 1) : (unlocked ? AnimationImage.createStaticImage("ui/saveslot_icons", 0) : AnimationImage.createStaticImage("ui/saveslot_icons", 2)));
                    // Ends a row after every third icon, at indices 2, 5 and 8.
                    if (icon % 3 == 2) {
                        cell.row();
                    }
                }
                button.add(stageSolvedTable).row();
            }
        }
        // Added as a free actor rather than a table cell, so the name sits at the top-left corner
        // of the card over the laid-out content.
        String upperCase = saveProfileName.toUpperCase(Locale.ROOT);
        Label nameLabel = new Label(upperCase, GBJamGame.skin);
        nameLabel.setText(upperCase);
        nameLabel.setPosition(5, saveSlotHeight - 5, Align.topLeft);
        button.addActor(nameLabel);
    }

    @Override
    protected void actStuff(float delta) {
        // Hover may change focus only once the fling speed is at most 0.5 and no drag is active;
        // otherwise the slots sliding under a still pointer would keep stealing focus.
        boolean notStopped = Math.abs(customScroller.flingSpeed.x) > 0.5f;
        menuNavigator.getCurrentNavigationScreen().setAllowMouseHoverChangeFocus(!notStopped && !customScroller.dragging);

        // Moves the fling first and then positions the cards, so each frame draws the updated
        // scroll.
        customScroller.act(delta);
        updatePositions();

        if (isInDrawingMode()) {
            handleDrawingAct();
        }
        if (isCopyConfirming()) {
            handleCopyConfirmingAct();
        }
        // The two sine waves advance every frame; updatePositions uses them to bob the copy source
        // card.
        floatingX.act(delta);
        floatingY.act(delta);

        // Holding adds delta to the counter and releasing drains it at twice that rate. A hold
        // that reached 100 falls back to 0 after another 50, in the same units.
        if (confirmDeleteDialogue.isVisible()) {
            if (deleteHolding) {
                binImage.getAnimationSheet().setCurrentAnimation("active");
                advanceDeletionProgress(delta);
            } else {
                binImage.getAnimationSheet().setCurrentAnimation("default");
                advanceDeletionProgress(-2 * delta);
            }
        }

        super.actStuff(delta);
    }

    /**
     * The slot the row focuses on: the copy target while confirming a copy, else the open slot.
     */
    private int shouldFocusOnFollowingSaveSlot() {
        if (isCopyConfirming()) {
            return saveSlotCopyTargetPosition;
        }
        return selectedPosition;
    }

    /**
     * Places every card from the shared scroll value. Runs each frame, during drags and after
     * focus tweens start.
     */
    private void updatePositions() {
        // The scroll is clamped only while the row is free to move. With lastVisibleSaveSlot 3 the
        // normal range is -12 to 102, and during copy selection it is -82 to 152, leaving room for
        // the source card at the left.
        if (!isSomethingSelected() && !isCopyConfirming()) {
            if (isCopySelecting()) {
                customScroller.scrollVector.x = MathUtils.clamp(customScroller.scrollVector.x, -82, lastVisibleSaveSlot * saveSlotSpacing - 150 + 50);
            } else {
                customScroller.scrollVector.x = MathUtils.clamp(customScroller.scrollVector.x, -12, lastVisibleSaveSlot * saveSlotSpacing - 150);
            }
        }

        int saveSlot = 0;
        for (GBButton saveFileSlots : saveFileTables) {
            // Cards after the focused slot are pushed right by the tweened gap, up to 155, which
            // leaves space for the side panel.
            float gapOffset = saveSlot > shouldFocusOnFollowingSaveSlot() ? gapValue.value : 0;
            // Selected slot 1 tweens the scroll to 79, which puts slot 1 at x = 5 and slot 2 at
            // 168 - 79 + 155 = 244.
            float x = saveSlot * saveSlotSpacing - customScroller.scrollVector.x + gapOffset;
            float y = 80;

            // During copy mode the source card leaves the row. It floats near x = 5, swaying 2
            // wide and 5 high.
            if ((isCopySelecting() || isCopyConfirming()) && saveSlot == selectedPosition) {
                x = 5 + floatingX.value() * 2;
                y += floatingY.value() * 5;
            }

            saveFileSlots.setPosition(x, y, Align.left);
            saveSlot++;
        }
    }

    /**
     * Tweens the scroll so the focused slot sits 5 from the left edge and opens the gap, both over
     * 20 units with quad ease-out. Positions are refreshed at once so the first frame is
     * consistent.
     */
    public void startTweenToFocusOnSelected() {
        Timeline.createParallel()
                .push(Tween.to(customScroller.scrollVector, 0, 20).target(shouldFocusOnFollowingSaveSlot() * saveSlotSpacing - leftEdgeSaveSlotSelectionPadding).ease(TweenEquations.easeOutQuad))
                .push(Tween.to(gapValue, 0, 20).target(selectionGapValue).ease(TweenEquations.easeOutQuad))
                .start(stageTweenManager);
        updatePositions();
    }


    /**
     * Closes the gap only; the scroll stays where it is.
     */
    public void startTweenFocusLost() {
        Timeline.createParallel()
                .push(Tween.to(gapValue, 0, 20).target(0).ease(TweenEquations.easeOutQuad))
                .start(stageTweenManager);
    }


    /**
     * Index of the open slot. It also marks the copy source during copy mode and becomes the
     * target after a copy.
     */
    private int selectedPosition;
    private String selectedSavefileName;

    private Array<GBButton> saveFileTables = new Array<>();

    private ObjectMap<String, GBButton> saveFileTableMap = new ObjectMap<>();

    private ObjectMap<String, NavigationNode> saveFileNavNodes = new ObjectMap<>();

    /**
     * Lets updateSaveSlotVisibility find a slot's node by index.
     */
    private ObjectMap<Integer, NavigationNode> saveFileNavNodesByIndex = new ObjectMap<>();

    ObjectMap<String, GameProfile> availableSaveFiles;

    ObjectMap<String, SaveFileLoadError> errorSaveFiles;

    private GBLabel titleLabel;
    private GBJamNavigationScreen keyboardMenu;
    private GBTextButton backButton;
    private NavigationNode backButtonNode;
    private GBLabel descriptionLabel;
    private GBTable layoutWorkaround;
    private CustomScroller customScroller;
    private GBTable emptySaveFileOptions;
    private GBTextButton newGameButton;
    private GBTextButton difficultyButton;
    private Cell<Image> diffIconCell;
    private GBTable existingSaveFileOptions;
    private GBTable errorSaveFileOptions;
    private GBTable confirmDeleteDialogue;
    private Slider deleteProgressBar;
    private AnimationImage binImage;
    Image federImage;
    SignatureImage signatureImage;
    private GBTable confirmCopyDialogue;
    private Label showTransferLabel;
    GBTable signatureContainer;
    GameplayNavigationScreen drawingScreen;
    private GBTextButton confirmCopyButton;

    /**
     * Tweened width of the space after the focused slot: 0 when closed, selectionGapValue when a
     * slot is open.
     */
    private FloatContainer gapValue = new FloatContainer(0);
    private float selectionGapValue = 155f;
    private float leftEdgeSaveSlotSelectionPadding = 5;
    private Difficulty newGameDifficulty = Difficulty.Normal;

    private float saveSlotWidth = 80;
    private float saveSlotHeight = 100;

    /**
     * 84: card width plus a 4 gap. Every x position in this class is a multiple of it.
     */
    private float saveSlotSpacing = saveSlotWidth + 4;

    /**
     * Highest slot index shown; set only by updateSaveSlotVisibility and never below 3.
     */
    private int lastVisibleSaveSlot;

    private boolean deleteHolding;
    private float deleteProgressCounter;
    /**
     * The counter value at which a held delete fires; it is also the slider's maximum.
     */
    private float deleteTickHoldDuration = 160f;
    private Sinus floatingY = new Sinus(0.02f);
    private Sinus floatingX = new Sinus(0.011f);
    private Array<SignatureImage> signatureImages = new Array<>();

    /**
     * Non-null only in copy mode. Together with the copy dialogue's visibility it decides between
     * target selection and confirmation.
     */
    private String saveSlotToBeCopied;
    private GBButton saveSlotTableToBeCopied;
    private String saveSlotCopyTarget;
    private int saveSlotCopyTargetPosition;

    /**
     * True between startDrawing and stopDrawing, while the drawing navigation screen is pushed.
     */
    boolean drawingMode;
    /**
     * Last pen point in signature-local coordinates, limited to the 0..80 by 0..30 box; drawing
     * moves from here.
     */
    final Vector2 oldPos = new Vector2();
    /**
     * Pen speed per frame at full stick deflection: 0.6 when moving, 0.3 while drawing for finer
     * strokes.
     */
    private float federMoveSpeed = 0.6f;
    private float federMoveSpeedDrawing = 0.3f;
    /**
     * Stage position of the signature box; selectSaveSlotForCopying resets it from the frame's
     * stage coordinates each time.
     */
    private Vector2 signatureAnchor = new Vector2(101, 18);
    /**
     * Pen start point, inside the box, used when drawing begins with the pen hidden.
     */
    final Vector2 signatureLineOffset = new Vector2(10, 10);
    /**
     * The previous frame's draw state, so the pen sound plays once on release.
     */
    boolean wasDrawing;
    /**
     * Latched once the signature has enough ink, so the pixel count stops running.
     */
    boolean drawnEnough;

    /**
     * Turns drags into a scroll offset with momentum. It records the scroll at touch-down, follows
     * the finger while dragging, and on release throws the accumulated motion as a decaying fling.
     * Subclasses decide when dragging is allowed and react to each phase.
     */
    public static abstract class CustomScroller extends InputListener {
        public boolean dragging = false;
        public float flingFriction = 0.8f;
        public float flingForce = 0.25f;
        public float minSpeed = 0.01f;
        public final Vector2 flingSpeed = new Vector2();
        public final Vector2 scrollVector = new Vector2();
        public final Vector2 touchDownScrollValue = new Vector2();
        public final Vector2 touchPosition = new Vector2();
        public final Vector2 prevPosition = new Vector2();
        public final Vector2 lastDragDelta = new Vector2();
        public final Vector2 dragVelocity = new Vector2();

        /**
         * Called once per frame by the owner. It applies the fling when idle and bleeds off drag
         * velocity when dragging.
         */
        public void act(float delta) {
            if (!dragging) {
                // Each frame the speed is multiplied by 0.8 and then added, until it is no more
                // than 0.01. A start of -5 adds -4, -3.2 and so on, about -20 in total.
                if (flingSpeed.x > minSpeed || flingSpeed.x < -minSpeed) {
                    flingSpeed.x *= flingFriction;
                    scrollVector.x += flingSpeed.x;
                }
                // Zeroed while idle, so the next click on a slot is not taken for the end of a
                // drag.
                lastDragDelta.x = 0;
                if (flingSpeed.y > minSpeed || flingSpeed.y < -minSpeed) {
                    flingSpeed.y *= flingFriction;
                    scrollVector.y += flingSpeed.y;
                }
                lastDragDelta.y = 0;

            } else {
                // Drag velocity sinks toward zero by 5 * delta per frame, so a drag that pauses
                // before release flings less.
                float dInternal = delta * 5;
                if (dragVelocity.x > dInternal) {
                    dragVelocity.x -= dInternal;
                } else if (dragVelocity.x < -dInternal) {
                    dragVelocity.x += dInternal;
                } else {
                    dragVelocity.x = 0;
                }
                if (dragVelocity.y > dInternal) {
                    dragVelocity.y -= dInternal;
                } else if (dragVelocity.y < -dInternal) {
                    dragVelocity.y += dInternal;
                } else {
                    dragVelocity.y = 0;
                }
            }
        }

        public abstract boolean isAllowedToDrag();

        /**
         * Claiming the touch makes the stage send this touch's drag and release events here. When
         * refused, none of the state below changes.
         */
        @Override
        public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
            if (isAllowedToDrag()) {
                dragging = true;
                touchPosition.set(x, y);
                touchDownScrollValue.set(scrollVector);
                dragVelocity.set(0, 0);
                prevPosition.set(x, y);
                doWhenTouchDown();
                return true;
            }
            return false;
        }

        @Override
        public void touchDragged(InputEvent event, float x, float y, int pointer) {
            // Sums each movement step into the velocity later used for the fling.
            dragVelocity.add(x - prevPosition.x, y - prevPosition.y);
            prevPosition.set(x, y);
            // The scroll is the touch-down scroll minus the total finger offset, so dragging right
            // moves the content right.
            lastDragDelta.set(x, y).sub(touchPosition);
            scrollVector.set(touchDownScrollValue).sub(lastDragDelta);
            doWhenTouchDragged();
            super.touchDragged(event, x, y, pointer);
        }

        @Override
        public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
            dragging = false;
            // The fling runs against the drag direction at a quarter of its strength. A velocity
            // of 20 starts a fling of -5.
            flingSpeed.set(dragVelocity).scl(-flingForce);
            doWhenTouchUp();
            super.touchUp(event, x, y, pointer, button);
        }

        public abstract void doWhenTouchDown();

        public abstract void doWhenTouchDragged();

        public abstract void doWhenTouchUp();
    }


    /**
     * True while any slot panel is open: existing, empty or broken.
     */
    private boolean isSomethingSelected() {
        return existingSaveFileOptions.isVisible() || emptySaveFileOptions.isVisible() || errorSaveFileOptions.isVisible();
    }

    /**
     * Copy mode before a target is chosen.
     */
    private boolean isCopySelecting() {
        return saveSlotToBeCopied != null && !confirmCopyDialogue.isVisible();
    }

    /**
     * Copy mode after a target is chosen, while the signature dialogue shows.
     */
    private boolean isCopyConfirming() {
        return saveSlotToBeCopied != null && confirmCopyDialogue.isVisible();
    }

    /**
     * Closes the open slot entirely. Any delete dialogue closes first, so its modal layer pops
     * before the slot's own. Focus then returns to the slot on the row.
     */
    private void deselectSaveSlot() {
        if (confirmDeleteDialogue.isVisible()) {
            closeDeleteDialogue();
        }
        clearDescriptionLabel();
        existingSaveFileOptions.setVisible(false);
        emptySaveFileOptions.setVisible(false);
        errorSaveFileOptions.setVisible(false);
        backButton.setVisible(true);
        keyboardMenu.popModalGroups();
        keyboardMenu.setSelected("main", selectedPosition);
        startTweenFocusLost();
    }

    /**
     * Resets the hold progress, so each opening starts from zero, then pushes a modal layer and
     * focuses the confirm button.
     */
    private void openDeleteDialogue() {
        deleteProgressCounter = 0;
        deleteProgressBar.setValue(0);

        confirmDeleteDialogue.setVisible(true);
        keyboardMenu.pushModalGroups("back", "delete");
        keyboardMenu.setSelected("delete", 1);
        updateTitleText("file.delete.confirm.title");
        binImage.getAnimationSheet().setCurrentAnimation("default");
    }

    private boolean isDeleteConfirming() {
        return confirmDeleteDialogue.isVisible();
    }

    /**
     * Clamps at zero, so release never drives the counter negative. Deletion fires only on a
     * rising step, since delta must be positive.
     */
    private void advanceDeletionProgress(float delta) {
        deleteProgressCounter += delta;
        if (deleteProgressCounter < 0) {
            deleteProgressCounter = 0;
        }
        deleteProgressBar.setValue(deleteProgressCounter);
        if (deleteProgressCounter >= deleteTickHoldDuration && delta > 0) {
            deleteItForRealCallback();
        }
    }

    /**
     * Deletes on disk first, then closes the panels (which need selectedPosition), then drops the
     * name from both maps and redraws the card as empty. Visibility is recomputed last because the
     * used range may have shrunk.
     */
    private void deleteItForRealCallback() {
        GBJamGame.getInstance().saveFileManager.deleteSaveFile(selectedSavefileName);
        deselectSaveSlot();
        availableSaveFiles.remove(selectedSavefileName);
        errorSaveFiles.remove(selectedSavefileName);
        updateSaveTable(saveFileTableMap.get(selectedSavefileName), selectedSavefileName, null, null);
        SoundManager.play(SoundLibrary.DELETE_SUCCESS);
        restoreTitleText();
        updateSaveSlotVisibility();
    }

    /**
     * Pops the delete layer and puts focus back on whichever slot panel is still open beneath it.
     */
    private void closeDeleteDialogue() {
        confirmDeleteDialogue.setVisible(false);
        keyboardMenu.popModalGroups();
        if (existingSaveFileOptions.isVisible()) {
            keyboardMenu.moveSelectionToButtonGroup("existing");
        } else if (errorSaveFileOptions.isVisible()) {
            keyboardMenu.moveSelectionToButtonGroup("error");
        }
        restoreTitleText();
    }

    /**
     * Pushes a layer on top of the open slot's, so cancelling pops back to the "existing" panel.
     * The source card is lifted to the front and made unselectable, and the gap closes so the row
     * is free for picking.
     */
    private void openCopySelectDialogue() {
        updateTitleText("file.copy.select");
        keyboardMenu.pushModalGroups("back", "main");
        keyboardMenu.setSelected("main", selectedPosition);
        saveSlotToBeCopied = selectedSavefileName;
        saveSlotTableToBeCopied = saveFileTableMap.get(saveSlotToBeCopied);
        saveSlotTableToBeCopied.setBackground("panel9");
        saveSlotTableToBeCopied.toFront();
        saveFileNavNodes.get(saveSlotToBeCopied).setSelectable(false);
        gapValue.value = 0;
        startTweenFocusLost();

        // Every slot without a loaded profile, empty or broken, gets an animated background
        // marking it as a possible target.
        for (ObjectMap.Entry<String, GBButton> saveFileEntry : saveFileTableMap) {
            if (!availableSaveFiles.containsKey(saveFileEntry.key)) {
                saveFileEntry.value.setAnimatedBackground(15f, "slot_panel3", "slot_panel2", "slot_panel1");
            }
        }
        existingSaveFileOptions.setVisible(false);
    }

    /**
     * Undoes openCopySelectDialogue: one pop, the source restored, target highlights stopped, and
     * focus back on the existing panel.
     */
    private void cancelCopySelectDialogue() {
        restoreTitleText();
        keyboardMenu.popModalGroups();
        saveSlotTableToBeCopied.setBackground("panel8");
        saveFileNavNodes.get(saveSlotToBeCopied).setSelectable(true);
        saveSlotToBeCopied = null;
        saveSlotTableToBeCopied = null;
        keyboardMenu.moveSelectionToButtonGroup("existing");
        existingSaveFileOptions.setVisible(true);
        startTweenToFocusOnSelected();

        for (ObjectMap.Entry<String, GBButton> saveFileEntry : saveFileTableMap) {
            if (!availableSaveFiles.containsKey(saveFileEntry.key)) {
                saveFileEntry.value.stopAnimatedBackground();
                saveFileEntry.value.setBackground("panel7");
            }
        }
    }

    /**
     * Swaps the picker layer for the confirmation layer with a single pop and push, so the open
     * slot's layer stays underneath. It also wipes the signature and locks Confirm until enough is
     * drawn.
     */
    private void selectSaveSlotForCopying(String saveProfileName, int slotPosition) {
        updateTitleText("file.copy");
        confirmCopyDialogue.setVisible(true);
        signatureImage.setVisible(true);
        signatureImage.setTouchable(Touchable.enabled);
        keyboardMenu.popModalGroups();
        keyboardMenu.pushModalGroups("back", "confirmCopy");
        keyboardMenu.setSelected("confirmCopy", 0);

        saveSlotCopyTarget = saveProfileName;
        saveSlotCopyTargetPosition = slotPosition;
        startTweenToFocusOnSelected();

        showTransferLabel.setText(selectedSavefileName.toUpperCase(Locale.ROOT) + " -> " + saveSlotCopyTarget.toUpperCase(Locale.ROOT));

        // The frame's stage position after layout; the free-floating signature image is laid over
        // it.
        Vector2 pos = signatureContainer.localToStageCoordinates(new Vector2());
        signatureAnchor.set(pos);
        signatureImage.toFront();
        federImage.toFront();

        // Clears to transparent, so no earlier signature carries over and the ink count starts at
        // zero.
        Pixmap pixmap = signatureImage.getPixmap();
        pixmap.setColor(0, 0, 0, 0);
        pixmap.fill();
        updateSignatureTexture();

        signatureImage.setPosition(signatureAnchor.x, signatureAnchor.y, Align.bottomLeft);
        for (ObjectMap.Entry<String, GBButton> saveFileEntry : saveFileTableMap) {
            if (!availableSaveFiles.containsKey(saveFileEntry.key)) {
                saveFileEntry.value.stopAnimatedBackground();
                saveFileEntry.value.setBackground("panel7");
            }
        }
        signatureContainer.setAnimatedBackground(20f, "slot_panel6", "slot_panel5", "slot_panel4");
        confirmCopyButton.setDisabled(true);
        drawnEnough = false;
    }

    /**
     * Blocks mouse buttons and pushes the drawing screen. With the pen hidden it starts at the
     * fixed offset; otherwise it continues from the mouse position.
     */
    private void startDrawing() {
        ControlSettings.getInstance().setBlockMouseButtons(true);
        drawingMode = true;
        if (!federImage.isVisible()) {
            federImage.setPosition(signatureAnchor.x + signatureLineOffset.x, signatureAnchor.y + signatureLineOffset.y, Align.center);
            oldPos.set(signatureLineOffset);
        }
        federImage.setVisible(true);
        federImage.toFront();
        menuNavigator.pushNavigationScreen(drawingScreen);
        keyboardMenu.unsuppressable = true;
    }

    private boolean isInDrawingMode() {
        return drawingMode;
    }

    /**
     * Leaves drawing mode and round-trips the 80x30 region through the encoder. Afterwards the
     * pixmap holds only what the code string reproduces, which is the same string stored when the
     * copy is confirmed.
     */
    private void stopDrawing() {
        ControlSettings.getInstance().setBlockMouseButtons(false);
        federImage.setVisible(false);
        drawingMode = false;

        Pixmap pixmap = signatureImage.getPixmap();
        String pixmapCode = ContractScreen.encodePixmapBase32(pixmap, 0, pixmap.getHeight() - 30, 80, 30);
        pixmap.setColor(0, 0, 0, 0);
        pixmap.fill();
        ContractScreen.decodePixmapBase32(pixmap, pixmapCode, 0, pixmap.getHeight() - 30, 80, 30);
        updateSignatureTexture();
        menuNavigator.popNavigationScreen();
    }

    /**
     * Gamepad drawing: a press stamps a dot. Holding moves the pen at half speed while inking, and
     * a left stick deflection above 0.125 moves it.
     */
    private void handleDrawingAct() {
        if (InPut.playerOne().isPressed(GBAction.A) || InPut.playerOne().isPressed(GBAction.B) || InPut.contractPlayerOne().isPressed(GBAction.A)) {
            Pixmap pixmap = signatureImage.getPixmap();
            pixmap.setColor(0, 0, 0, 1);
            pixmap.fillCircle((int) oldPos.x, (int) (pixmap.getHeight() - oldPos.y), 1);
            updateSignatureTexture();
        }
        float moveSpeed = federMoveSpeed;
        boolean draw = false;
        if (InPut.playerOne().isDown(GBAction.A) || InPut.playerOne().isDown(GBAction.B) || InPut.contractPlayerOne().isDown(GBAction.A)) {
            draw = true;
            moveSpeed = federMoveSpeedDrawing;
        }

        Vector2 left = new Vector2();
        Vector2 right = new Vector2();
        Player.retrieveInputVectors(InPut.playerOne(), left, right);
        if (left.len() > 0.125f) {
            // The stick vector is scaled by the speed and clamped into the box. At full right
            // deflection while drawing, the pen moves from x 10 to 10.3.
            Vector2 newPos = oldPos.cpy().mulAdd(left, moveSpeed);
            newPos.x = MathUtils.clamp(newPos.x, 0, 80);
            newPos.y = MathUtils.clamp(newPos.y, 0, 30);
            if (draw) {
                Pixmap pixmap = signatureImage.getPixmap();
                pixmap.setColor(0, 0, 0, 1);
                pixmap.drawLine((int) oldPos.x, (int) (pixmap.getHeight() - oldPos.y), (int) newPos.x, (int) (pixmap.getHeight() - newPos.y));
                updateSignatureTexture();
            }
            oldPos.set(newPos);
            federImage.setPosition(oldPos.x + signatureImage.getX(), oldPos.y + signatureImage.getY(), Align.center);
        }
        // Plays the pen sound on the frame drawing stops.
        if (!draw && wasDrawing) {
            SoundManager.play(SoundLibrary.PEN_STROKES);
        }
        wasDrawing = draw;
    }

    private void handleCopyConfirmingAct() {
        if (!drawnEnough) {
            Pixmap pixmap = signatureImage.getPixmap();
            // Counts inked pixels in the 80x30 region. At more than 36 it unlocks Confirm and
            // stops the frame animation.
            if (ContractScreen.countPixelsColored(pixmap, 0, pixmap.getHeight() - 30, 80, 30) > 36) {
                confirmCopyButton.setDisabled(false);
                signatureContainer.stopAnimatedBackground();
                drawnEnough = true;
            }
        }
    }

    /**
     * Ends drawing first, so blocked mouse buttons are freed, then pops the confirmation layer.
     * The "existing" panel returns, with focus back on the source slot.
     */
    private void cancelSaveSlotCopying() {
        if (isInDrawingMode()) {
            stopDrawing();
        }
        confirmCopyDialogue.setVisible(false);
        restoreTitleText();
        federImage.setVisible(false);
        signatureImage.setVisible(false);
        signatureImage.setTouchable(Touchable.disabled);
        keyboardMenu.popModalGroups();
        saveSlotTableToBeCopied.setBackground("panel8");
        saveFileNavNodes.get(saveSlotToBeCopied).setSelectable(true);
        saveSlotToBeCopied = null;
        saveSlotTableToBeCopied = null;
        keyboardMenu.moveSelectionToButtonGroup("existing");
        existingSaveFileOptions.setVisible(true);
        startTweenToFocusOnSelected();
    }

    /**
     * Finishes drawing first, so the stored signature is the round-tripped one. It then pops the
     * confirmation layer, copies on disk and renders the target card. The target is registered as
     * a loaded profile and becomes the open slot.
     */
    private void confirmSaveSlotCopying() {
        if (isInDrawingMode()) {
            stopDrawing();
        }
        confirmCopyDialogue.setVisible(false);
        restoreTitleText();
        federImage.setVisible(false);
        signatureImage.setVisible(false);
        signatureImage.setTouchable(Touchable.disabled);
        keyboardMenu.popModalGroups();
        keyboardMenu.setSelected("existing", 0);
        existingSaveFileOptions.setVisible(true);
        SoundManager.play(SoundLibrary.COPY_SUCCESS);

        Pixmap pixmap = signatureImage.getPixmap();
        // The signature code is taken from the same 80x30 region that stopDrawing round-trips.
        String signatureCode = ContractScreen.encodePixmapBase32(pixmap, 0, pixmap.getHeight() - 30, 80, 30);
        GameProfile newGameProfile = GBJamGame.getInstance().saveFileManager.copySaveFile(saveSlotToBeCopied, saveSlotCopyTarget, signatureCode);
        updateSaveTable(saveFileTableMap.get(saveSlotCopyTarget), saveSlotCopyTarget, newGameProfile, null);
        availableSaveFiles.put(saveSlotCopyTarget, newGameProfile);
        saveSlotTableToBeCopied.setBackground("panel8");
        saveFileNavNodes.get(saveSlotToBeCopied).setSelectable(true);
        selectedPosition = saveSlotCopyTargetPosition;
        selectedSavefileName = saveSlotCopyTarget;
        saveSlotToBeCopied = null;
        saveSlotTableToBeCopied = null;
        startTweenToFocusOnSelected();

        Particles.spawnCopySuccessParticles(this, saveFileTableMap.get(saveSlotCopyTarget));
        updateSaveSlotVisibility();
    }

    /**
     * Reloads the textures of the live signature and of every card signature after the application
     * resumes.
     */
    @Override
    public void resume() {
        super.resume();
        signatureImage.fullyReloadTexture();
        for (SignatureImage signatureImage : signatureImages) {
            signatureImage.fullyReloadTexture();
        }
    }

    /**
     * Frees the drawing surface and every signature image created for cards during this screen's
     * life.
     */
    @Override
    public void dispose() {
        super.dispose();
        signatureImage.dispose();
        for (SignatureImage signatureImage : signatureImages) {
            signatureImage.dispose();
        }
    }
}

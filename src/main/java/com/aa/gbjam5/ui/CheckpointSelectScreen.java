/*
 * Lets the player start a stage from any checkpoint already reached. The constructor collects the
 * selectable section ids from the stage structure and the profile's highest checkpoint, then wires
 * a large progress indicator and a start and back button to them. Keyboard left and right and
 * mouse clicks on the indicator all go through select, which keeps selectedIndex inside
 * selectableSections. Accept starts the stage at the selected section, and back returns to the
 * screen given as returnTo.
 */
package com.aa.gbjam5.ui;

import com.aa.gbjam5.GBJamGame;
import com.aa.gbjam5.dal.data.GameProfile;
import com.aa.gbjam5.dal.data.input.MenuAction;
import com.aa.gbjam5.logic.levels.LevelData;
import com.aa.gbjam5.logic.scenario.levels.LevelLibrarian;
import com.aa.gbjam5.logic.scenario.stage.StageSegment;
import com.aa.gbjam5.logic.scenario.stage.StageStructure;
import com.aa.gbjam5.logic.util.DelegateListener;
import com.aa.gbjam5.ui.element.ProgressIndicator;
import com.aa.gbjam5.ui.generic.UICallback;
import com.aa.gbjam5.ui.generic.localisation.GBTable;
import com.aa.gbjam5.ui.generic.localisation.GBTextButton;
import com.aa.gbjam5.ui.generic.navigation.NavigationNode;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntArray;

/**
 * Lets the player start a stage from any checkpoint already reached. The stage's sections are
 * shown on a large progress indicator; left and right (or a click) pick a reached section and
 * accept starts the stage there.
 */
public class CheckpointSelectScreen extends AbstractScreen {

    private final GameProfile profile;
    private final AbstractScreen returnTo;
    private final LevelData level;
    private final ProgressIndicator progressIndicator;
    /**
     * Ids of the selectable sections (reached ones), ascending.
     */
    private final IntArray selectableSections = new IntArray();
    /**
     * Index into selectableSections, not a section id.
     */
    private int selectedIndex;
    /**
     * Set once the screen has started leaving, so a second accept or back in the same transition
     * does nothing.
     */
    private boolean leaving;

    /**
     * The stage's sections as a run from the given section would show them.
     */
    public static StageStructure getStageStructureForLevel(GameProfile profile, int level, int section) {
        return LevelLibrarian.buildStageStructure(profile, level, section);
    }

    /**
     * @param returnTo the stage select screen, spared while this screen is shown
     */
    public CheckpointSelectScreen(GameProfile profile, AbstractScreen returnTo, LevelData level) {
        super(false);
        this.profile = profile;
        this.returnTo = returnTo;
        this.level = level;

        // Sections with an id up to this value count as reached.
        int lastUnlocked = profile.highestCheckpointReached(level.getId());
        // Built from section 0 so that the whole stage appears on the indicator, not just the part
        // after some checkpoint.
        StageStructure structure = getStageStructureForLevel(profile, level.getId(), 0);
        for (StageSegment segment : structure.getSegments()) {
            // A section id that occurs in several segments is added only once.
            if (segment.getId() <= lastUnlocked && !selectableSections.contains(segment.getId())) {
                selectableSections.add(segment.getId());
            }
        }
        // Guarantees at least one entry, so select(size - 1) below and get(selectedIndex) in
        // startStage always have a valid index.
        if (selectableSections.isEmpty()) {
            selectableSections.add(0);
        }
        // Sorting makes index order match section order, so left and right step to the previous
        // and next reached section.
        selectableSections.sort();

        progressIndicator = new ProgressIndicator(stageTweenManager);
        progressIndicator.checkpointSelection = true;
        progressIndicator.large = true;
        progressIndicator.lastSectionUnlocked = lastUnlocked;
        progressIndicator.updateStageStructure(structure);
        progressIndicator.mouseSelectedSection.register(new DelegateListener<Integer>() {
            @Override
            public void onEvent(Object sender, Integer section) {
                // A click maps a section id to its index. For example, with selectable sections 0,
                // 2 and 3 and section 3 selected, clicking section 2 gives index 1, which differs
                // from 2 and is selected. Clicking section 3 again starts the stage, and clicking
                // an unreached section gives -1 and buzzes.
                int index = selectableSections.indexOf(section);
                if (index < 0) {
                    UI.invalidBuzz();
                } else if (index == selectedIndex) {
                    startStage();
                } else {
                    select(index);
                }
            }
        });

        initUI();
        // Start at the furthest checkpoint reached.
        select(selectableSections.size - 1);
    }

    private void initUI() {
        GBJamNavigationScreen navigationScreen = new GBJamNavigationScreen(this);
        // Navigation stops at the first and last button instead of wrapping round.
        navigationScreen.setWrap(false);
        menuNavigator.setSingleNavigationScreen(navigationScreen);

        UICallback back = new UICallback() {
            @Override
            public void execute() {
                if (!leaving) {
                    leaving = true;
                    // The stored screen is shown again rather than a new one being built.
                    GBJamGame.getInstance().setScreen(returnTo);
                }
            }
        };
        UICallback start = new UICallback() {
            @Override
            public void execute() {
                startStage();
            }
        };

        GBTable mainTable = new GBTable(this);
        mainTable.setBackground("panel");
        mainTable.addL(level.getName(), "subtitle").pad(2).row();
        mainTable.add(progressIndicator).pad(4).row();

        Array<NavigationNode> column = new Array<>();
        GBTextButton startButton = new GBTextButton("mission.start", GBJamGame.skin, "button2").register(this);
        startButton.addIconFromMappingIcons(25).pad(1);
        NavigationNode startNode = NavigationNode.create(navigationScreen, startButton, start)
                .addAction(new UICallback() {
                    @Override
                    public void execute() {
                        select(selectedIndex - 1);
                    }
                }, 1, MenuAction.LEFT, MenuAction.LEFT_SHIFT)
                .addAction(new UICallback() {
                    @Override
                    public void execute() {
                        select(selectedIndex + 1);
                    }
                }, 1, MenuAction.RIGHT, MenuAction.RIGHT_SHIFT);
        mainTable.add(startButton).pad(2).row();
        column.add(startNode);

        GBTextButton backButton = new GBTextButton("", GBJamGame.skin).register(this);
        backButton.addBackIcon();
        column.add(NavigationNode.create(navigationScreen, backButton, back, true));
        mainTable.add(backButton).pad(2).row();
        // Links the start and back buttons vertically in the order they were added to the column.
        UI.linkAllVertical(column);

        mainTable.pack();
        // Centres the panel on the point (120, 80).
        mainTable.setPosition(120 - mainTable.getWidth() / 2f, 80 - mainTable.getHeight() / 2f);
        stage.addActor(mainTable);
    }

    private void select(int index) {
        // An out-of-range step buzzes and keeps the current selection, for example pressing left
        // at index 0.
        if (index < 0 || index >= selectableSections.size) {
            UI.invalidBuzz();
            return;
        }
        selectedIndex = index;
        // The indicator is given the section id, not the index.
        progressIndicator.setCurrentSectionProgress(selectableSections.get(index));
    }

    private void startStage() {
        if (leaving) {
            return;
        }
        leaving = true;
        // The stage starts at the selected section's id.
        GBJamGame.startStage(profile, level.getId(), selectableSections.get(selectedIndex));
        // The stage select screen was spared when this screen opened and is not coming back.
        returnTo.dispose();
    }
}

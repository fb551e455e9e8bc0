/*
 * Two-tab panel for one stage. The "facts" tab holds the wanted portrait, stage sketch, danger
 * rating, location name and back/start buttons; the "stats" tab holds best time and fewest retries
 * with optional stamps. Both tab tables are built once in the constructor and swapped into
 * masterTable by changeTab, while loadInfo refills their widgets for a given LevelData and
 * profile. The tab buttons form the navigation group "infftabs" and the facts buttons form
 * "staginff1": UP from a button returns to the tabs, and back in these groups runs the
 * return-to-board callback. setupNav resets the panel to the first tab and pushes these groups as
 * modal.
 */
package com.aa.gbjam5.ui;

import com.aa.gbjam5.GBJamGame;
import com.aa.gbjam5.dal.data.CheckpointData;
import com.aa.gbjam5.dal.data.GameProfile;
import com.aa.gbjam5.dal.data.input.MenuAction;
import com.aa.gbjam5.dal.data.stats.Stat;
import com.aa.gbjam5.logic.levels.LevelData;
import com.aa.gbjam5.logic.levels.Levels;
import com.aa.gbjam5.ui.element.AnimationImage;
import com.aa.gbjam5.ui.element.StageClearTable;
import com.aa.gbjam5.ui.generic.UICallback;
import com.aa.gbjam5.ui.generic.localisation.GBLabel;
import com.aa.gbjam5.ui.generic.localisation.GBTable;
import com.aa.gbjam5.ui.generic.localisation.GBTextButton;
import com.aa.gbjam5.ui.generic.navigation.NavigationNode;
import com.aa.gbjam5.ui.generic.navigation.NavigationScreen;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.ButtonGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;

public class StageInfoPanel extends Table {

    private boolean active;
    /**
     * minWidth sets the stats label width (180 - 2*10 = 160) and is the lower bound for
     * determinedWidth.
     */
    private float minWidth = 180f, maxHeight = 120f;
    /**
     * Holds TRAINING until loadInfo supplies the selected stage; startCallback reads it.
     */
    private LevelData levelData = Levels.i.TRAINING;

    private GBTextButton tabButton1;
    private GBTextButton tabButton2;

    private CrazyRotatyScreen screen;
    /**
     * Index i is tab number i + 1, as used by changeTab.
     */
    Array<NavigationNode> tabNodes;
    private GBTable masterTable;
    private GBTable firstTab;
    private AnimationImage portrait;
    private AnimationImage stageSketch;
    private AnimationImage ratingImage;
    private GBLabel stageName;
    private GBTextButton confirmButton;
    private NavigationNode confirmNavigationNode;
    private GBTable secondTab;
    private Label bestTimeLabel;
    private Label fewestRetriesLabel;
    private Actor guteNudelSternTime;
    private Actor guteNudelSternRetries;
    /**
     * One width shared by both tabs, so switching tabs keeps the panel's width.
     */
    private float determinedWidth;

    public StageInfoPanel(final GameProfile profile, final GBJamNavigationScreen navigationScreen, UICallback returnToStageBoardCallback, CrazyRotatyScreen screen) {
        super(GBJamGame.skin);
        this.screen = screen;
        tabButton1 = new GBTextButton("mission.facts", GBJamGame.skin, "tab").register(screen);
        tabButton2 = new GBTextButton("mission.stats", GBJamGame.skin, "tab").register(screen);

        tabButton1.setChecked(true);

        // With min and max check count both 1, exactly one tab button stays checked.
        ButtonGroup<GBTextButton> tabButtonGroup = new ButtonGroup<>(tabButton1, tabButton2);
        tabButtonGroup.setMinCheckCount(1);
        tabButtonGroup.setMaxCheckCount(1);
        tabButton1.padInnerText(1, 1, 2, 2);
        tabButton2.padInnerText(1, 1, 2, 2);

        tabNodes = new Array<NavigationNode>();
        tabNodes.add(NavigationNode.create(navigationScreen, tabButton1, null, "infftabs"));
        tabNodes.add(NavigationNode.create(navigationScreen, tabButton2, null, "infftabs"));
        final String[] groups = {"staginff1", "infftabs"};
        for (int i = 0; i < tabNodes.size; i++) {
            final int i1 = i;
            NavigationNode navigationNode = tabNodes.get(i1);
            navigationNode.canBeSelectedByMouseHover = false;
            // Passes select = false, so changing tab here does not call changeSelection again from
            // inside a selection.
            navigationNode.setOnSelect(new UICallback() {
                @Override
                public void execute() {
                    changeTab(i1 + 1, false);
                }
            });
            // groups[i1] makes DOWN from the facts tab jump to "staginff1", while DOWN from the
            // stats tab keeps the selection in "infftabs".
            navigationNode.addAction(new UICallback() {
                @Override
                public void execute() {
                    navigationScreen.moveSelectionToButtonGroup(groups[i1]);
                }
            }, MenuAction.DOWN);
            navigationNode.addAction(new UICallback() {
                                         @Override
                                         public void execute() {
                                             changeTab(i1 + 1, true);
                                         }
                                     }, MenuAction.ACCEPT_RELEASE
            );
        }


        Table tabTable = new Table(GBJamGame.skin);
        // Negative bottom padding pulls the tab row one unit down onto the panel below.
        tabTable.add(tabButton1).padBottom(-1);
        tabTable.add(tabButton2).padBottom(-1);
        add(tabTable).align(Align.left).row();

        masterTable = new GBTable(screen);
        masterTable.setBackground("panel5");
        add(masterTable);
        // Z index 0 draws masterTable first, so the overlapping tab buttons are drawn over its
        // background.
        masterTable.setZIndex(0);

        final UICallback returnToTabsCallback = new UICallback() {
            @Override
            public void execute() {
                navigationScreen.moveSelectionToButtonGroup("infftabs");
            }
        };

        //first tab
        {
            firstTab = new GBTable(screen);
            portrait = AnimationImage.create("portraits");

            GBTable wantedLabelTable = new GBTable(screen);
            wantedLabelTable.addL("mission.wanted", "heading").pad(2).row();
            Group portraitGroup = new Table();
            portraitGroup.addActor(new Image(GBJamGame.skin, "portrait_frame"));
            portrait.setPosition(2, 2);
            portraitGroup.addActor(portrait);
            wantedLabelTable.add(portraitGroup).size(36, 36);

            firstTab.add(wantedLabelTable).space(4);

            Group sketchGroup = new Table(GBJamGame.skin);
            AnimationImage sketchBackgroundDark = AnimationImage.create("sketch_background");
            AnimationImage sketchBackground = AnimationImage.create("sketch_background2");
            stageSketch = AnimationImage.create("sketch_stage");
            sketchGroup.addActor(sketchBackgroundDark);
            sketchGroup.addActor(sketchBackground);
            sketchGroup.addActor(stageSketch);
            firstTab.add(sketchGroup).size(80, 48).space(4).row();

            GBTable infoTable = new GBTable(screen);
            ratingImage = AnimationImage.create("rating");
            // Playback speed 0 freezes the rating animation, so the frame set by loadInfo from the
            // difficulty rating stays shown.
            ratingImage.setPlaybackSpeed(0);

            infoTable.addL("mission.danger", "heading").pad(0).align(Align.left);
            // Fixed cell of 29 by 13 (11*2 + 7 wide, 12 + 1 high).
            infoTable.add(ratingImage).size(11 * 2 + 7, 12 + 1).pad(0).padLeft(1).align(Align.left).row();
            infoTable.addL("mission.location", "heading").pad(0).colspan(2).align(Align.left).row();
            stageName = new GBLabel("", GBJamGame.skin, "emphasis");
            infoTable.add(stageName).colspan(2).row();

            firstTab.add(infoTable).colspan(2).space(2).row();

            UICallback startCallback = new UICallback() {
                @Override
                public void execute() {
                    // In free-to-try builds every stage with id above 1 opens the buy dialog
                    // instead of starting.
                    if (GBJamGame.FREE_TO_TRY && levelData.getId() > 1) {
                        screen.showBuyDialog();
                        return;
                    }
                    // If any checkpoint was reached, the player picks one on a separate screen;
                    // otherwise the stage starts at checkpoint 0.
                    int highestCheckpointReached = profile.highestCheckpointReached(levelData.getId());
                    if (highestCheckpointReached > 0) {
                        CheckpointSelectScreen checkpointSelectScreen = new CheckpointSelectScreen(profile, screen, levelData);
                        GBJamGame.getInstance().setScreen(checkpointSelectScreen, true);
                        return;
                    } else {
                        GBJamGame.startStage(profile, levelData.getId(), 0);
                    }
                }
            };

            Table confirmButtonTable = new Table(GBJamGame.skin);

            confirmButton = new GBTextButton("mission.start", GBJamGame.skin).register(screen);
            confirmButton.addIconFromMappingIcons(25);
            confirmNavigationNode = NavigationNode.create(navigationScreen, confirmButton, startCallback, "staginff1");
            confirmNavigationNode.addAction(returnToTabsCallback, MenuAction.UP);
            // Makes the start button the default selection in "staginff1", so entering that group
            // lands on it.
            navigationScreen.setDefaultSelectedInGroup(confirmNavigationNode);

            GBTextButton cancelButton = new GBTextButton("", GBJamGame.skin).register(screen);
            cancelButton.addBackIcon();
            NavigationNode cancelNode = NavigationNode.create(navigationScreen, cancelButton, returnToStageBoardCallback, "staginff1");
            cancelNode.addAction(returnToTabsCallback, MenuAction.UP);

            confirmButtonTable.add(cancelButton).pad(1).padRight(16);
            confirmButtonTable.add(confirmButton).pad(1);

            firstTab.add(confirmButtonTable)
                    .colspan(2).space(2).row();
        }

        //second tab
        {
            secondTab = new GBTable(screen);

            Label maybeNoInfoTab = new GBLabel("mission.stats.missing.hint", GBJamGame.skin).register(screen);
            maybeNoInfoTab.setAlignment(Align.center);
            maybeNoInfoTab.setWrap(true);
            secondTab.add(maybeNoInfoTab).width(minWidth - 10 * 2).pad(4).align(Align.bottom).row();

            secondTab.addL("mission.stats.time.best").size(minWidth - 10 * 2, 20).pad(5).align(Align.bottom).row();
            bestTimeLabel = new Label("-", GBJamGame.skin, "summary");
            secondTab.add(bestTimeLabel).pad(4).row();

            secondTab.addL("mission.stats.retries.best").size(minWidth - 10 * 2, 20).pad(5).align(Align.bottom).row();
            fewestRetriesLabel = new Label("-", GBJamGame.skin, "summary");
            secondTab.add(fewestRetriesLabel).pad(4).row();

            // The table is packed before the stamps are built from the labels, and the stamps are
            // added as free actors, not as layout cells.
            secondTab.pack();

            guteNudelSternTime = StageClearTable.createStamp(secondTab, bestTimeLabel);
            secondTab.addActor(guteNudelSternTime);
            guteNudelSternRetries = StageClearTable.createStamp(secondTab, fewestRetriesLabel);
            secondTab.addActor(guteNudelSternRetries);

            secondTab.add();

        }

        navigationScreen.setBackAction("staginff1", returnToStageBoardCallback);
        navigationScreen.setBackAction("staginff2", returnToStageBoardCallback);
        navigationScreen.setBackAction("infftabs", returnToStageBoardCallback);

        // masterTable is still empty at this point, so determinedWidth is the tab row's width or
        // 180, whichever is larger.
        pack();
        determinedWidth = Math.max(getWidth(), minWidth);

        changeTab(1, false);
    }

    public void changeTab(int tab, boolean select) {
        // keep the top edge in place while the content height changes
        float y = getY(Align.topLeft);
        // Only the cell is cleared; firstTab and secondTab stay in fields and are added back
        // below.
        masterTable.clear();

        tabButton1.setChecked(tab == 1);
        tabButton2.setChecked(tab == 2);

        if (select) {
            NavigationNode navigationNode = tabNodes.get(tab - 1);
            navigationNode.getScreen().changeSelection(navigationNode, false);
        }

        if (tab == 2) {
            masterTable.add(secondTab).width(determinedWidth);
        } else {
            masterTable.add(firstTab).width(determinedWidth);
        }

        // pack resizes the panel to the new tab, and the setY below puts back the saved top edge,
        // so height changes extend or shrink downwards.
        pack();

        setY(y, Align.topLeft);
    }

    public void loadInfo(final LevelData levelData, GameProfile profile) {
        this.levelData = levelData;

        // A beaten stage shows "mission.replay" on the start button instead of "mission.start".
        if (profile.hasStageBeenBeaten(levelData.getId())) {
            confirmButton.setTranslationCode("mission.replay");
        } else {
            confirmButton.setTranslationCode("mission.start");
        }

        stageName.setTranslationCode(levelData.getName());
        // The sketch animation is chosen by id, for example id 3 selects "stage3".
        stageSketch.getAnimationSheet().setCurrentAnimation("stage" + levelData.getId());
        ratingImage.getAnimationSheet().setFrame(levelData.getDifficultyRating());
        portrait.setAnimationSheet(levelData.getWantedSign());

        CheckpointData checkpointData = profile.getBestLevelFinishTime(levelData.getId());
        // With no recorded finish the time reads "-" and the stamp stays hidden. Otherwise the
        // stamp is shown only if the level id is in the saved game profile's timeStars.
        if (checkpointData != null) {
            bestTimeLabel.setText(Stat.formatTicksToStringNoHours(checkpointData.realTime));

            boolean bestAllTimeBeaten = GBJamGame.gameSave.gameProfile.timeStars.contains(levelData.getId(), false);
            guteNudelSternTime.setVisible(bestAllTimeBeaten);
        } else {
            bestTimeLabel.setText("-");
            guteNudelSternTime.setVisible(false);
        }

        CheckpointData fewestRetries = profile.getFewestLevelRetries(levelData.getId());
        // Same pattern as the best time, but showing the death count and checking deathStars.
        if (fewestRetries != null) {
            fewestRetriesLabel.setText("" + (fewestRetries.deaths));
            boolean fewestRetriesBeaten = GBJamGame.gameSave.gameProfile.deathStars.contains(levelData.getId(), false);
            guteNudelSternRetries.setVisible(fewestRetriesBeaten);
        } else {
            fewestRetriesLabel.setText("-");
            guteNudelSternRetries.setVisible(false);
        }
    }

    /**
     * Shows the facts tab, pushes the three groups as modal and sets their defaults before moving
     * selection, so "staginff1" opens on the start button.
     */
    public void setupNav(NavigationScreen<NavigationNode> navigationScreen) {
        changeTab(1, false);
        navigationScreen.pushModalGroups("staginff1", "staginff2", "infftabs");
        navigationScreen.setDefaultSelectedInGroup(confirmNavigationNode);
        navigationScreen.setDefaultSelectedInGroup(tabNodes.get(0));
        navigationScreen.moveSelectionToButtonGroup("staginff1");
    }

    public void setActive(boolean b) {
        active = b;
    }

    public boolean isActive() {
        return active;
    }

}

/*
 * Builds a scrolling list of profile options, each a navigation node in the MAIN group, linked top
 * to bottom. The list holds the speed and damage sliders, the immortality check box, an
 * achievements check box on desktop only, a row of mapping profile toggles and a row of revealed
 * modifiers, with the back button below the scroll pane. Selecting a node scrolls it into view,
 * and selecting a modifier shows its name and description below the row. Back saves profile and
 * settings, then returns to the screen passed in.
 */
package com.aa.gbjam5.ui;

import com.aa.gbjam5.GBJamGame;
import com.aa.gbjam5.dal.SoundLibrary;
import com.aa.gbjam5.dal.data.GameSettings;
import com.aa.gbjam5.dal.data.mods.Modifier;
import com.aa.gbjam5.dal.data.mods.ModifiersSettings;
import com.aa.gbjam5.ui.element.AnimationImage;
import com.aa.gbjam5.ui.element.GBCheckBox;
import com.aa.gbjam5.ui.element.GBSlider;
import com.aa.gbjam5.ui.generic.UICallback;
import com.aa.gbjam5.ui.generic.localisation.GBLabel;
import com.aa.gbjam5.ui.generic.localisation.GBTable;
import com.aa.gbjam5.ui.generic.localisation.GBTextButton;
import com.aa.gbjam5.ui.generic.navigation.NavigationNode;
import com.aa.gbjam5.ui.hack.HackedScrollPane;
import com.aa.tonigdx.dal.audio.SoundManager;
import com.badlogic.gdx.scenes.scene2d.ui.ButtonGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;

/**
 * Settings of the loaded profile: game speed, damage multiplier, immortality, achievements, the
 * control mapping profile and the gameplay modifiers the player has unlocked. Leaving saves
 * profile and settings.
 */
public class ProfileSettingsScreen extends AbstractScreen {

    /**
     * Navigation group shared by every node on this screen.
     */
    private static final String MAIN = "main";
    private final AbstractScreen previousScreen;
    /**
     * Parallel to modIds: the icon at index i belongs to the modifier whose id is at index i, and
     * both hold only revealed modifiers.
     */
    private final Array<AnimationImage> modIcons = new Array<>();
    private final Array<Integer> modIds = new Array<>();
    /**
     * These labels stay null when no modifier is revealed; only the modifier nodes use them, and
     * those nodes then do not exist.
     */
    private GBLabel modNameLabel;
    private GBLabel modDescriptionLabel;
    private HackedScrollPane scrollPane;

    public ProfileSettingsScreen(AbstractScreen previousScreen) {
        super(false);
        this.previousScreen = previousScreen;
        initUI();
    }

    private void initUI() {
        GBJamNavigationScreen navigationScreen = new GBJamNavigationScreen(this);
        navigationScreen.setWrap(false);
        menuNavigator.setSingleNavigationScreen(navigationScreen);

        UICallback exitCallback = new UICallback() {
            @Override
            public void execute() {
                // Saves first, so every change made here, including modifier toggles and the
                // mapping choice, is written before leaving.
                GBJamGame.saveProfileAndSettings();
                GBJamGame.getInstance().setScreen(previousScreen);
            }
        };

        GBTable mainTable = new GBTable(this);
        mainTable.addL("menu.settings.profile", "subtitle").padBottom(2).row();

        // The options scroll when they do not fit; the selected one is scrolled into view.
        GBTable optionsTable = new GBTable(this);
        scrollPane = new HackedScrollPane(optionsTable, GBJamGame.skin);
        // Scroll bars stay visible; the horizontal bar sits at the bottom and the vertical bar on
        // the left, and only vertical overscroll is allowed.
        scrollPane.setFadeScrollBars(false);
        scrollPane.setScrollBarPositions(true, false);
        scrollPane.setOverscroll(false, true);

        // Nodes in top-to-bottom order; linkAllVertical at the end links them, so the order here
        // is the order of up and down moves.
        Array<NavigationNode> column = new Array<>();
        GBSlider speedSlider = GBSlider.createGameSpeedSlider(this, navigationScreen, MAIN);
        speedSlider.scrollOnSelect(scrollPane);
        optionsTable.add(speedSlider).row();
        column.add(speedSlider.getNavigationNode());
        GBSlider damageSlider = GBSlider.createDamageMultiplierSlider(this, navigationScreen, MAIN);
        damageSlider.scrollOnSelect(scrollPane);
        optionsTable.add(damageSlider).row();
        column.add(damageSlider.getNavigationNode());
        GBCheckBox immortality = GBCheckBox.createImmortalityCheckbox(this, navigationScreen, MAIN);
        immortality.scrollOnSelect(scrollPane);
        optionsTable.add(immortality).align(Align.center).space(1).row();
        column.add(immortality.getNavigationNode());
        // The achievements toggle is added only on desktop, so elsewhere the column has one node
        // fewer.
        if (GBJamGame.isDesktop()) {
            GBCheckBox achievements = GBCheckBox.createSteamAchievementsCheckbox(this, navigationScreen, MAIN);
            achievements.scrollOnSelect(scrollPane);
            optionsTable.add(achievements).align(Align.center).space(1).row();
            column.add(achievements.getNavigationNode());
        }

        // One toggle per control mapping profile; the choice becomes this profile's preferred one.
        optionsTable.addL("option.controls.profile").row();
        Table mappingRow = new Table(GBJamGame.skin);
        Array<NavigationNode> mappingNodes = new Array<>();
        ButtonGroup<GBTextButton> mappingGroup = new ButtonGroup<>();
        for (final String name : GameSettings.MAPPING_PROFILE_NAMES) {
            final GBTextButton button = new GBTextButton(name, GBJamGame.skin, "mapping_profile_btn", false).register(this);
            // Only the toggle named by the current mapping profile starts checked, and the
            // ButtonGroup then keeps one checked at a time.
            button.setChecked(name.equals(GBJamGame.gameSave.gameSettings.currentMappingProfile));
            mappingGroup.add(button);
            NavigationNode node = NavigationNode.create(navigationScreen, button, new UICallback() {
                @Override
                public void execute() {
                    // Checking the button here lets keyboard or gamepad activation move the
                    // group's check mark too; then the settings switch profile, the profile
                    // remembers the name as preferred and the input scheme is reloaded.
                    button.setChecked(true);
                    GBJamGame.gameSave.gameSettings.changeToMappingProfile(name);
                    GBJamGame.gameSave.gameProfile.preferredMappingProfile = name;
                    GBJamGame.reloadInputScheme();
                }
            }, MAIN);
            node.scrollOnSelect(scrollPane);
            mappingRow.add(button);
            mappingNodes.add(node);
        }
        UI.linkAllHorizontal(mappingNodes);
        optionsTable.add(mappingRow).space(2).row();
        // Only the first mapping toggle joins the column, so vertical moves into this row land on
        // it and the others are reached sideways.
        column.add(mappingNodes.first());

        NavigationNode firstModNode = initModifiers(optionsTable, navigationScreen);
        if (firstModNode != null) {
            column.add(firstModNode);
        }
        // The pane has a fixed size of 224 by 112; options taller than that scroll.
        mainTable.add(scrollPane).width(224).height(112).row();

        GBTextButton backButton = new GBTextButton("", GBJamGame.skin).register(this);
        backButton.addBackIcon();
        NavigationNode backNode = NavigationNode.create(navigationScreen, backButton, exitCallback, MAIN, true);
        mainTable.add(backButton).space(2).row();
        column.add(backNode);

        UI.linkAllVertical(column);

        mainTable.setFillParent(true);
        stage.addActor(mainTable);
        mainTable.pack();
        // Gives the pane scroll focus so the mouse wheel scrolls it without the pointer being over
        // it.
        stage.setScrollFocus(scrollPane);
    }

    /**
     * One toggle per revealed modifier. Locked ones show the reveal icon and only buzz.
     *
     * @return the node of the first modifier, or null when no modifier is revealed yet
     */
    private NavigationNode initModifiers(GBTable optionsTable, GBJamNavigationScreen navigationScreen) {
        Table modsRow = new Table(GBJamGame.skin);
        Array<NavigationNode> row = new Array<>();
        // Ids run from 1 until the first id outside the valid modifiers group; unrevealed ids are
        // skipped without ending the loop.
        for (int id = 1; ModifiersSettings.isInValidModifiersGroup(id); id++) {
            if (!GBJamGame.isModifierRevealed(id)) {
                continue;
            }
            final int modId = id;
            final boolean unlocked = GBJamGame.isModifierUnlocked(id);
            final Modifier modifier = ModifiersSettings.getModData(id);
            // A locked modifier shows the reveal icon and, when selected, a "?" name with no
            // description.
            AnimationImage icon = AnimationImage.create(unlocked ? modifier.icon : "reveal_mod");
            final Table holder = new Table(GBJamGame.skin);
            holder.add(icon).size(16, 16).pad(1);
            modsRow.add(holder).pad(1);
            modIcons.add(icon);
            // Adding the icon and the id together keeps the two arrays in step.
            modIds.add(id);

            final NavigationNode node = NavigationNode.create(navigationScreen, holder, new UICallback() {
                @Override
                public void execute() {
                    // Only unlocked modifiers toggle; after a toggle the alpha of every icon is
                    // worked out again.
                    if (unlocked) {
                        GBJamGame.toggleModifier(modId);
                        updateModifierIcons();
                    } else {
                        SoundManager.play(SoundLibrary.INVALID_BUZZ);
                    }
                }
            }, MAIN);
            node.scrollOnSelect(scrollPane);
            node.addOnSelect(new UICallback() {
                @Override
                public void execute() {
                    showModifierInfo(modifier, unlocked);
                }
            });
            row.add(node);
        }
        // With no revealed modifier, no row, labels or info area are added, and the column leaves
        // this entry out.
        if (row.isEmpty()) {
            return null;
        }
        // Within the row and from the other modifiers, the screen's directional search finds
        // the neighbours; the first modifier is also linked into the column.
        UI.linkAllHorizontal(row);
        optionsTable.add(modsRow).space(2).row();

        modNameLabel = new GBLabel("", GBJamGame.skin).register(this);
        modDescriptionLabel = new GBLabel("", GBJamGame.skin).register(this);
        modDescriptionLabel.setWrap(true);
        modDescriptionLabel.setAlignment(Align.center);
        optionsTable.add(modNameLabel).row();
        optionsTable.add(modDescriptionLabel).width(200).row();
        // Sets the starting alpha so the icons show which modifiers are already active when the
        // screen opens.
        updateModifierIcons();
        return row.first();
    }

    private void showModifierInfo(Modifier modifier, boolean unlocked) {
        modNameLabel.setTranslationCode(unlocked ? modifier.name : "?");
        // The description is cleared for locked modifiers so that the text of the one selected
        // before does not linger.
        modDescriptionLabel.setTranslationCode(unlocked ? modifier.description : "");
    }

    /**
     * Active modifiers are drawn at full strength, inactive ones dimmed.
     */
    private void updateModifierIcons() {
        for (int i = 0; i < modIcons.size; i++) {
            // For example, with modIds [1, 3] and only modifier 3 active, the first icon gets
            // alpha 0.4 and the second 1.
            boolean active = GBJamGame.checkModifier(modIds.get(i));
            modIcons.get(i).getColor().a = active ? 1f : 0.4f;
        }
    }
}

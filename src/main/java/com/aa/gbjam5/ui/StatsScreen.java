/*
 * Shows a scrollable table of statistics, letting the player cycle through three sources
 * (lifetime, profile and session) and filter by one weapon or by all weapons. The constructor
 * builds fixed lists of entries, then initStage lays out the arrow rows, the scroll pane and the
 * back button and binds navigation nodes to the UICallback fields. Each callback changes showType
 * or weaponTypeIndex and calls updateStage, which rebuilds the inner table and updates the weapon
 * icon and the title. actStuff also rebuilds the table every frame, so the numbers follow the live
 * counters. Each rebuild removes locale listeners whose actors have left the stage.
 */
package com.aa.gbjam5.ui;

import com.aa.gbjam5.GBJamGame;
import com.aa.gbjam5.dal.data.GameProfile;
import com.aa.gbjam5.dal.data.WeaponType;
import com.aa.gbjam5.dal.data.input.MenuAction;
import com.aa.gbjam5.dal.data.stats.Stat;
import com.aa.gbjam5.dal.data.stats.Statistics;
import com.aa.gbjam5.dal.data.stats.StatsManager;
import com.aa.gbjam5.dal.data.stats.entry.SimpleStatEntry;
import com.aa.gbjam5.dal.data.stats.entry.StatEntry;
import com.aa.gbjam5.logic.util.DelegateListener;
import com.aa.gbjam5.logic.util.FancyMath;
import com.aa.gbjam5.ui.element.AnimationImage;
import com.aa.gbjam5.ui.generic.UICallback;
import com.aa.gbjam5.ui.generic.localisation.GBLabel;
import com.aa.gbjam5.ui.generic.localisation.GBTable;
import com.aa.gbjam5.ui.generic.localisation.GBTextButton;
import com.aa.gbjam5.ui.generic.navigation.NavigationNode;
import com.aa.gbjam5.ui.hack.HackedScrollPane;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;

public class StatsScreen extends AbstractScreen {

    /**
     * Cycle order for the weapon filter. The null in slot 0 means "all weapons":
     * getCurrentWeaponType returns null there, which selects generalEntries and the "default"
     * icon.
     */
    private static final WeaponType[] WEAPON_TYPES_FOR_STATS = new WeaponType[]{null, WeaponType.MACHINE, WeaponType.SHOTGUN, WeaponType.GRENADE, WeaponType.CHARGE, WeaponType.HELIX,
            WeaponType.ILLUMINATI, WeaponType.FLAME, WeaponType.BOOMERANG, WeaponType.THUNDER, WeaponType.KATANA, WeaponType.KONAMI};

    private final AbstractScreen previousScreen;
    private final GameProfile gameProfile;
    /**
     * Rows for the all-weapons view. Insertion order is display order.
     */
    private final Array<StatEntry> generalEntries;
    /**
     * Smaller row set used when a single weapon is selected. Stat values are then looked up for
     * that weapon.
     */
    private final Array<StatEntry> weaponOnlyEntries;
    /**
     * Extra rows appended only in the all-weapons view of the matching source. The profile and
     * session lists stay empty here, so they add nothing.
     */
    private final Array<StatEntry> lifetimeEntries;
    private final Array<StatEntry> profileEntries;
    private final Array<StatEntry> sessionEntries;
    private final GBLabel topLabel;
    private Button buttonTopL, buttonTopR, buttonBottomL, buttonBottomR;
    private HackedScrollPane scrollPane;
    private GBTable innerTable;
    private AnimationImage weaponPickup, weaponBubble;
    /**
     * Never wrapped when stored; getCurrentWeaponType reduces it modulo the array length, so an
     * index of 13 selects slot 1, MACHINE.
     */
    private int weaponTypeIndex = 0;
    /**
     * 0 = lifetime, 1 = profile, 2 = session, as read by updateStage and updateInnerStatsTable.
     */
    private int showType = 1;  // PROFILE is default

    public StatsScreen(AbstractScreen previousScreen, GameProfile gameProfile) {
        super(false);
        this.previousScreen = previousScreen;
        this.gameProfile = gameProfile;
        this.generalEntries = new Array<>();
        this.generalEntries.add(new SimpleStatEntry(Stat.DEATH));
        this.generalEntries.add(new SimpleStatEntry(Stat.RESTART));
        this.generalEntries.add(new SimpleStatEntry(Stat.STAGE_START));
        this.generalEntries.add(new SimpleStatEntry(Stat.CHECKPOINT));

        this.generalEntries.add(new SimpleStatEntry(Stat.SUB_PIXELS_WALKED));
        this.generalEntries.add(new SimpleStatEntry(Stat.SUB_PIXELS_DASHED));
        this.generalEntries.add(new StatEntry.TotalDashes());
        // pad(n) indents the label by 6 * n pixels in updateInnerStatsTable, so pad(1) gives 6 and
        // pad(2) gives 12. This nests the direction counts under the total-dash row above them.
        this.generalEntries.add(new SimpleStatEntry(Stat.LEFT_DASH).pad(1));
        this.generalEntries.add(new SimpleStatEntry(Stat.RIGHT_DASH).pad(1));
        this.generalEntries.add(new SimpleStatEntry(Stat.UP_DASH).pad(1));
        this.generalEntries.add(new SimpleStatEntry(Stat.SUPER_DASHES));
        this.generalEntries.add(new SimpleStatEntry(Stat.SUPER_DASH_HIT).pad(1));
        this.generalEntries.add(new SimpleStatEntry(Stat.SUPER_DASH_DAMAGE_DEALT).pad(1));
        this.generalEntries.add(new SimpleStatEntry(Stat.SUPER_DASH_ENEMIES_KILLED).pad(1));

        this.generalEntries.add(new SimpleStatEntry(Stat.DAMAGE_TAKEN));
        this.generalEntries.add(new SimpleStatEntry(Stat.WEAPON_PICKUP));
        this.generalEntries.add(new StatEntry.Accuracy());
        this.generalEntries.add(new SimpleStatEntry(Stat.BULLET_SHOT).pad(1));
        this.generalEntries.add(new SimpleStatEntry(Stat.BULLET_HIT).pad(1));
        this.generalEntries.add(new SimpleStatEntry(Stat.DAMAGE_DEALT));
        this.generalEntries.add(new SimpleStatEntry(Stat.ENEMY_KILLED));
        this.generalEntries.add(new SimpleStatEntry(Stat.BOSS_SPAWN));
        this.generalEntries.add(new SimpleStatEntry(Stat.BOSS_SLAIN));
        this.generalEntries.add(new SimpleStatEntry(Stat.MINIBOSS_SPAWN));
        this.generalEntries.add(new SimpleStatEntry(Stat.MINIBOSS_SLAIN));
        this.generalEntries.add(new SimpleStatEntry(Stat.SHIELD_POPPED));
        this.generalEntries.add(new SimpleStatEntry(Stat.HEALTH_IMP_DEAD));
        this.generalEntries.add(new SimpleStatEntry(Stat.HEALTH_PICKED_UP));
        this.generalEntries.add(new SimpleStatEntry(Stat.TICK_REALTIME_PLAYED_TOTAL));
        this.generalEntries.add(new SimpleStatEntry(Stat.TICK_REALTIME_STAGE_TIME).pad(1));
        // Padding level 2 nests the active and idle stage times under the stage-time row, which is
        // itself nested under total time played.
        this.generalEntries.add(new StatEntry.GameplayTimeActive().pad(2));
        this.generalEntries.add(new SimpleStatEntry(Stat.TICK_REALTIME_STAGE_IDLE_TIME).pad(2));
        this.generalEntries.add(new StatEntry.MenuTimeTotal().pad(1));
        this.generalEntries.add(new StatEntry.MenuTimeActive().pad(2));
        this.generalEntries.add(new StatEntry.MenuTimeIdle().pad(2));
        this.generalEntries.add(new SimpleStatEntry(Stat.WENT_AFK));
        this.generalEntries.add(new SimpleStatEntry(Stat.PAUSED));
        this.generalEntries.add(new SimpleStatEntry(Stat.WALLS_BROKEN));
        this.generalEntries.add(new SimpleStatEntry(Stat.TUTORIAL_START));
        this.generalEntries.add(new SimpleStatEntry(Stat.STATS_VIEWED));
        this.generalEntries.add(new SimpleStatEntry(Stat.TICK_IN_STATS));

        // Same layout as the general list but without stage starts, menu times, tutorial and
        // stats-screen counters. The stage-time rows are not indented here.
        this.weaponOnlyEntries = new Array<>();
        this.weaponOnlyEntries.add(new SimpleStatEntry(Stat.DEATH));
        this.weaponOnlyEntries.add(new SimpleStatEntry(Stat.RESTART));
        this.weaponOnlyEntries.add(new SimpleStatEntry(Stat.CHECKPOINT));

        this.weaponOnlyEntries.add(new SimpleStatEntry(Stat.SUB_PIXELS_WALKED));
        this.weaponOnlyEntries.add(new SimpleStatEntry(Stat.SUB_PIXELS_DASHED));
        this.weaponOnlyEntries.add(new StatEntry.TotalDashes());
        this.weaponOnlyEntries.add(new SimpleStatEntry(Stat.LEFT_DASH).pad(1));
        this.weaponOnlyEntries.add(new SimpleStatEntry(Stat.RIGHT_DASH).pad(1));
        this.weaponOnlyEntries.add(new SimpleStatEntry(Stat.UP_DASH).pad(1));
        this.weaponOnlyEntries.add(new SimpleStatEntry(Stat.SUPER_DASHES));
        this.weaponOnlyEntries.add(new SimpleStatEntry(Stat.SUPER_DASH_HIT).pad(1));
        this.weaponOnlyEntries.add(new SimpleStatEntry(Stat.SUPER_DASH_DAMAGE_DEALT).pad(1));
        this.weaponOnlyEntries.add(new SimpleStatEntry(Stat.SUPER_DASH_ENEMIES_KILLED).pad(1));

        this.weaponOnlyEntries.add(new SimpleStatEntry(Stat.DAMAGE_TAKEN));
        this.weaponOnlyEntries.add(new SimpleStatEntry(Stat.WEAPON_PICKUP));
        this.weaponOnlyEntries.add(new StatEntry.Accuracy());
        this.weaponOnlyEntries.add(new SimpleStatEntry(Stat.BULLET_SHOT).pad(1));
        this.weaponOnlyEntries.add(new SimpleStatEntry(Stat.BULLET_HIT).pad(1));
        this.weaponOnlyEntries.add(new SimpleStatEntry(Stat.DAMAGE_DEALT));
        this.weaponOnlyEntries.add(new SimpleStatEntry(Stat.ENEMY_KILLED));
        this.weaponOnlyEntries.add(new SimpleStatEntry(Stat.BOSS_SPAWN));
        this.weaponOnlyEntries.add(new SimpleStatEntry(Stat.BOSS_SLAIN));

        this.weaponOnlyEntries.add(new SimpleStatEntry(Stat.MINIBOSS_SPAWN));
        this.weaponOnlyEntries.add(new SimpleStatEntry(Stat.MINIBOSS_SLAIN));
        this.weaponOnlyEntries.add(new SimpleStatEntry(Stat.SHIELD_POPPED));
        this.weaponOnlyEntries.add(new SimpleStatEntry(Stat.HEALTH_IMP_DEAD));
        this.weaponOnlyEntries.add(new SimpleStatEntry(Stat.HEALTH_PICKED_UP));
        this.weaponOnlyEntries.add(new SimpleStatEntry(Stat.TICK_REALTIME_STAGE_TIME));
        this.weaponOnlyEntries.add(new StatEntry.GameplayTimeActive());
        this.weaponOnlyEntries.add(new SimpleStatEntry(Stat.TICK_REALTIME_STAGE_IDLE_TIME));
        this.weaponOnlyEntries.add(new SimpleStatEntry(Stat.WENT_AFK));
        this.weaponOnlyEntries.add(new SimpleStatEntry(Stat.PAUSED));
        this.weaponOnlyEntries.add(new SimpleStatEntry(Stat.WALLS_BROKEN));

        this.lifetimeEntries = new Array<>();
        this.lifetimeEntries.add(new SimpleStatEntry(Stat.SESSION_START));

        this.profileEntries = new Array<>();
        this.sessionEntries = new Array<>();

        // Starts with the profile title to match the default showType of 1.
        this.topLabel = new GBLabel("stat.all.profile", GBJamGame.skin, "subtitle");
        this.topLabel.register(this);

        // initStage can use the callback fields because instance field initializers run before
        // this part of the constructor body.
        initStage();
    }

    private void initStage() {
        GBJamNavigationScreen navi = new GBJamNavigationScreen(this);
        menuNavigator.setSingleNavigationScreen(navi);

        Table mainTable = new Table(GBJamGame.skin);

        buttonTopL = new Button(GBJamGame.skin, "small-arrow-left");
        buttonTopR = new Button(GBJamGame.skin, "small-arrow-right");
        buttonBottomL = new Button(GBJamGame.skin, "small-arrow-left");
        buttonBottomR = new Button(GBJamGame.skin, "small-arrow-right");

        Table topTable = new Table();
        Table botTable = new Table();
        // Confirming on the top row steps the source forward. LEFT and RIGHT, with or without
        // shift, step it back or forward.
        NavigationNode topNode = NavigationNode.create(navi, topTable, nextStatsTypeAction)
                .addAction(prevStatsTypeAction, MenuAction.LEFT, MenuAction.LEFT_SHIFT)
                .addAction(nextStatsTypeAction, MenuAction.RIGHT, MenuAction.RIGHT_SHIFT);
        // The bottom row uses the same mapping to step through weapons instead of sources.
        NavigationNode botNode = NavigationNode.create(navi, botTable, nextWeaponAction)
                .addAction(prevWeaponAction, MenuAction.LEFT, MenuAction.LEFT_SHIFT)
                .addAction(nextWeaponAction, MenuAction.RIGHT, MenuAction.RIGHT_SHIFT);

        // A click on a left arrow runs the node's LEFT action, i.e. the matching previous
        // callback.
        buttonTopL.addListener(topNode.getActionAsClickListener(MenuAction.LEFT));
        buttonBottomL.addListener(botNode.getActionAsClickListener(MenuAction.LEFT));

        topTable.add(buttonTopL);
        topTable.add(topLabel);
        topTable.add(buttonTopR);

        mainTable.add(topTable).colspan(2);
        mainTable.row();

        innerTable = new GBTable(this);

        // Fills the table once before it is wrapped in the scroll pane, using the starting state:
        // profile source and all weapons.
        updateInnerStatsTable();

        scrollPane = new HackedScrollPane(innerTable, GBJamGame.skin);
        // Keeps the scroll bars visible instead of letting them fade out.
        scrollPane.setFadeScrollBars(false);
        scrollPane.setScrollBarPositions(true, false);

        Table scrollPaneTable = new Table(GBJamGame.skin);
        scrollPaneTable.setBackground("panel6");

        scrollPaneTable.add(scrollPane).size(200, 100).pad(4f);
        mainTable.add(scrollPaneTable).size(204, 104).pad(2).colspan(2).row();

        // Confirming while the stats panel is focused scrolls it a step through scrollABit.
        final NavigationNode scrollPaneNode = NavigationNode.create(navi, scrollPaneTable, scrollABit);

        // At this point the weapon index is 0, so this yields "default" unless the index was
        // changed earlier.
        String icon = findAnimation();
        weaponPickup = AnimationImage.create("weapon_pickup", icon);
        weaponBubble = AnimationImage.create("weapon_pickup");
        Table icTable = new Table();
        icTable.addActor(weaponPickup);
        // Both images are added to the same table with addActor rather than as table cells, so the
        // bubble is drawn over the icon.
        icTable.addActor(weaponBubble);

        botTable.add(buttonBottomL);
        botTable.add(icTable).size(20, 20);
        botTable.add(buttonBottomR);

        GBTextButton backButton = new GBTextButton("", GBJamGame.skin).register(this);
        backButton.addBackIcon();
        final NavigationNode backNode = NavigationNode.create(navi, backButton, backAction, true);

        // Sets which node focus moves to for each direction, so the panel connects to the weapon
        // row, the back button and the source row.
        UI.linkToUpper(scrollPaneNode, botNode);
        UI.linkToUpper(scrollPaneNode, backNode);
        UI.linkToLower(scrollPaneNode, backNode);
        UI.linkVertical(topNode, scrollPaneNode);
        UI.linkToLeft(backNode, scrollPaneNode);
        UI.linkToRight(scrollPaneNode, botNode);

        mainTable.add(backButton);
        mainTable.add(botTable).row();

        mainTable.setFillParent(true);
        stage.addActor(mainTable);
        mainTable.pack();

        // Sends mouse-wheel input to the stats pane without the pointer having to hover over it.
        stage.setScrollFocus(scrollPane);
    }

    /**
     * Brings every view-dependent part in line with showType and weaponTypeIndex. It is called on
     * show and after each step.
     */
    private void updateStage() {
        updateInnerStatsTable();
        weaponPickup.getAnimationSheet().setCurrentAnimation(findAnimation(), true);
        // Restarts the bubble animation so each weapon change replays it.
        weaponBubble.getAnimationSheet().rewindCurrentAnimation();

        // Any other value leaves the title unchanged. nextStatsType keeps the value in 0 to 2.
        if (this.showType == 0) {
            topLabel.setTranslationCode("stat.all.lifetime");
        } else if (this.showType == 1) {
            topLabel.setTranslationCode("stat.all.profile");
        } else if (this.showType == 2) {
            topLabel.setTranslationCode("stat.all.session");
        }
    }

    /**
     * Returns the icon animation name of the selected weapon, or "default" when the all-weapons
     * slot is selected.
     */
    private String findAnimation() {
        return this.getCurrentWeaponType() != null ? this.getCurrentWeaponType().icon : "default";
    }

    /**
     * Rebuilds the two-column table from scratch: it picks a row list by weapon filter, adds
     * source-specific rows for the all-weapons view, and formats each value from the chosen
     * Statistics for the current weapon.
     */
    private void updateInnerStatsTable() {
        // A fresh array is used so the addAll calls below never grow the shared entry lists.
        Array<StatEntry> use = new Array<>();
        boolean onWeapon = this.getCurrentWeaponType() != null;
        if (onWeapon) {
            use.addAll(weaponOnlyEntries);
        } else {
            use.addAll(generalEntries);
        }

        Statistics stats;
        if (showType == 0) {
            stats = GBJamGame.gameSave.gameSettings.lifetimeStats;
            if (!onWeapon) {
                use.addAll(lifetimeEntries);
            }
        } else if (showType == 1) {
            stats = gameProfile.statistics;
            if (!onWeapon) {
                use.addAll(profileEntries);
            }
        } else {
            stats = GBJamGame.getInstance().sessionStats;
            if (!onWeapon) {
                use.addAll(sessionEntries);
            }
        }

        // Clearing detaches the previous row actors from the stage, which makes their locale
        // listeners eligible for the pruning below.
        this.innerTable.clear();
        for (StatEntry entry : use) {
            // Labels are at least 110 wide and indented by 6 pixels per padding level. Values sit
            // in a fixed 60-wide right-aligned column.
            this.innerTable.addL(entry.getLabelText(), true).align(Align.left).padLeft(6 * entry.getPadding()).minWidth(110);
            Label l = new Label(entry.getFormattedNumber(stats, this.getCurrentWeaponType()), GBJamGame.skin, "stats");
            l.setAlignment(Align.right);
            this.innerTable.add(l).align(Align.right).width(60);
            this.innerTable.row();
        }
        // Extra space below the last row.
        this.innerTable.padBottom(24);

        // drop locale listeners of actors that were removed from the stage by the rebuild
        for (DelegateListener<String> listener : getLocaleListeners()) {
            if (listener instanceof Actor) {
                Actor actor = (Actor) listener;
                if (actor.getStage() == null) {
                    // Removals are collected into trash instead of being made during iteration, so
                    // the listener array is not changed while it is being walked.
                    trash.add(listener);
                }
            }
        }
        // The true flag removes by identity, so only these exact listener objects are dropped.
        getLocaleListeners().removeAll(trash, true);
        // Emptied so the next rebuild starts with an empty scratch list.
        trash.clear();
    }

    @Override
    public void show() {
        super.show();
        // Counts one view each time this screen becomes active, then refreshes the display for the
        // current state.
        StatsManager.global().trackEvent(Stat.STATS_VIEWED);
        updateStage();
    }

    @Override
    protected void actStuff(float delta) {
        super.actStuff(delta);
        // Adds the frame time to the time-in-stats counter. The rebuild that follows lets counters
        // like this one update visibly while the screen is open.
        StatsManager.global().trackEvent(Stat.TICK_IN_STATS, delta);
        updateInnerStatsTable();
    }

    /**
     * Scratch list reused by updateInnerStatsTable for listeners to remove.
     */
    private Array<DelegateListener<String>> trash = new Array<>();

    private final UICallback backAction = new UICallback() {
        @Override
        public void execute() {
            // Returns to the screen passed to the constructor.
            GBJamGame.getInstance().setScreen(previousScreen);
        }
    };

    /**
     * Steps the source by +1 or -1 and wraps it into 0 to 2. For example, 2 + 1 = 3 gives 0
     * (lifetime), and then the view is refreshed.
     */
    private void nextStatsType(int step) {
        this.showType += step;
        this.showType = FancyMath.modulo(this.showType, 3);
        updateStage();
    }

    /**
     * The keyboard step also animates the right arrow, so the button shows a press even when it is
     * not clicked.
     */
    private final UICallback nextWeaponAction = new UICallback() {
        @Override
        public void execute() {
            nextWeaponType(1);
            UI.fakePressAnimation(buttonBottomR);
        }
    };

    private final UICallback prevWeaponAction = new UICallback() {
        @Override
        public void execute() {
            nextWeaponType(-1);
            UI.fakePressAnimation(buttonBottomL);
        }
    };

    private final UICallback nextStatsTypeAction = new UICallback() {
        @Override
        public void execute() {
            nextStatsType(1);
            UI.fakePressAnimation(buttonTopR);
        }
    };

    private final UICallback prevStatsTypeAction = new UICallback() {
        @Override
        public void execute() {
            nextStatsType(-1);
            UI.fakePressAnimation(buttonTopL);
        }
    };

    /**
     * Direction of the next scroll step. It starts at -1 and flips at either end of the pane.
     */
    private int scrollDir = -1;
    private final UICallback scrollABit = new UICallback() {
        @Override
        public void execute() {
            if (scrollPane != null) {
                // At or past the bottom the direction becomes +1, and at or above the top it
                // becomes -1. Repeated presses therefore sweep to one end and then back.
                if (scrollPane.getScrollPercentY() >= 1.0f) {
                    scrollDir = +1;
                } else if (scrollPane.getScrollPercentY() <= 0.0f) {
                    scrollDir = -1;
                }
                // Flings with no horizontal speed for 30 seconds at a vertical speed of 11 times
                // the current direction.
                scrollPane.fling(30.0f, 0.0f, scrollDir * 11);
            }
        }
    };

    /**
     * Moves at least one slot, then keeps stepping past weapons the profile has not unlocked. For
     * example, from index 0 with only SHOTGUN unlocked, +1 reaches MACHINE (locked) and then stops
     * at SHOTGUN, index 2.
     */
    private void nextWeaponType(int step) {
        // skip weapons that are not unlocked; the null entry (all weapons) always stops the loop
        do {
            weaponTypeIndex += step;
        } while (this.getCurrentWeaponType() != null && !gameProfile.isWeaponUnlockedInSomeWay(this.getCurrentWeaponType()));
        updateStage();
    }

    /**
     * Reads the filter slot, wrapping weaponTypeIndex into the array bounds, and returns null for
     * the all-weapons slot.
     */
    private WeaponType getCurrentWeaponType() {
        return WEAPON_TYPES_FOR_STATS[FancyMath.modulo(weaponTypeIndex, WEAPON_TYPES_FOR_STATS.length)];
    }
}

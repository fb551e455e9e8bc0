/*
 * Steps through ACTIONS, using step as the index. start creates a fresh, empty controller and
 * listens for the first action. Each KEY_REMAPPED event moves to the next action, and after all
 * seven the new controller is stored in the current mapping profile and the input scheme is
 * reloaded. The Remapper reports back through somethingRemapped, where REMAP_INTENTION screens
 * each proposed input. Completion and cancellation both end in finish, which sets step back to -1
 * so later events are ignored.
 */
package com.aa.gbjam5.ui.element;

import com.aa.gbjam5.GBJamGame;
import com.aa.gbjam5.dal.SoundLibrary;
import com.aa.gbjam5.dal.data.GBAction;
import com.aa.gbjam5.dal.data.input.MappingProfile;
import com.aa.gbjam5.ui.AbstractScreen;
import com.aa.gbjam5.ui.generic.UICallback;
import com.aa.gbjam5.ui.generic.localisation.GBLabel;
import com.aa.gbjam5.ui.generic.localisation.GBTable;
import com.aa.tonigdx.dal.audio.SoundManager;
import com.aa.tonigdx.dal.input.mappings.AxisMapping;
import com.aa.tonigdx.dal.input.mappings.ButtonMapping;
import com.aa.tonigdx.dal.input.mappings.PlayerInputController;
import com.aa.tonigdx.dal.input.remap.RemapEvent;
import com.aa.tonigdx.dal.input.remap.RemapEventListener;
import com.aa.tonigdx.dal.input.remap.Remapper;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Align;

/**
 * Asks for a gamepad button (or stick direction) for each action in turn, on mobile. When all
 * are given they become the profile's customMobileGamepadMap; escape or back cancels and keeps
 * the old mapping. Either way onFinished runs at the end.
 */
public class QuickMobileRemapper extends GBTable implements RemapEventListener {

    public static final GBAction[] ACTIONS = {
            GBAction.UP, GBAction.DOWN, GBAction.LEFT, GBAction.RIGHT, GBAction.A, GBAction.B, GBAction.START
    };

    private final UICallback onFinished;
    private final GBLabel actionLabel;

    private PlayerInputController newMapping;
    /**
     * -1 while idle, and 0 to ACTIONS.length - 1 while prompting for an action.
     */
    private int step = -1;

    public QuickMobileRemapper(AbstractScreen screen, UICallback onFinished) {
        super(screen);
        this.onFinished = onFinished;
        setBackground("panel");
        addL("option.controls.remap.prompt.gamepad").pad(2).row();
        actionLabel = new GBLabel("", GBJamGame.skin, "default-font", GBJamGame.ORIGINAL_SCHEMA.col4).register(screen);
        add(actionLabel).pad(2).row();
        addL("option.controls.remap.cancel").pad(2).row();
        setVisible(false);
    }

    public void start() {
        newMapping = new PlayerInputController();
        step = 0;
        setVisible(true);
        toFront();
        listenForCurrentStep();
    }

    /**
     * False before start and after finish, when step is -1, and also right after the last action,
     * when step equals ACTIONS.length.
     */
    private boolean isActive() {
        return step >= 0 && step < ACTIONS.length;
    }

    private void listenForCurrentStep() {
        actionLabel.setTranslationCode(ACTIONS[step].getLabel());
        pack();
        Vector2 center = GBJamGame.centerOfScreen();
        setPosition(center.x, center.y, Align.center);

        // Called again for each action: keyboard and mouse are switched off and escape cancels.
        // addListenerUnique keeps repeated steps from registering this listener more than once.
        Remapper remapper = Remapper.getInstance();
        remapper.allowKeyboard = false;
        remapper.allowMouse = false;
        remapper.setEscapeCancelsRemapping(true);
        remapper.addListenerUnique(this);
        remapper.listenForRemapOfAction(ACTIONS[step], newMapping, false);
    }

    @Override
    public boolean somethingRemapped(RemapEvent event) {
        // Events arriving while idle, or for an action other than the one being asked for, are
        // left unhandled and return false.
        if (!isActive() || event.getAction() != ACTIONS[step]) {
            return false;
        }
        switch (event.getType()) {
            case REMAP_INTENTION:
                // Only ButtonMapping and AxisMapping states count as gamepad input. Any other
                // state, or one already bound to an earlier action of this run, plays the buzz
                // sound and returns true.
                boolean gamepadInput = event.getState() instanceof ButtonMapping || event.getState() instanceof AxisMapping;
                // Each input may serve only one action.
                if (!gamepadInput || newMapping.retrieveActionMappedByState(event.getState()) != null) {
                    SoundManager.play(SoundLibrary.INVALID_BUZZ);
                    return true;
                }
                return false;
            case KEY_REMAPPED:
                SoundManager.play(SoundLibrary.MENU_ACCEPT);
                // Moving past the last action (step 7) makes isActive false, which ends the run.
                step++;
                if (isActive()) {
                    listenForCurrentStep();
                } else {
                    MappingProfile profile = GBJamGame.gameSave.gameSettings.getCurrentMappingProfile();
                    // The finished controller replaces customMobileGamepadMap. Then the gamepad
                    // map is rebuilt from the meta map, and only after that is the input scheme
                    // reloaded.
                    profile.customMobileGamepadMap = newMapping;
                    profile.updateGamepadMapFromMetaMap();
                    GBJamGame.reloadInputScheme();
                    finish();
                }
                return false;
            case REMAP_CANCELLED:
                // Cancelling leaves the profile untouched, because finish discards newMapping.
                SoundManager.play(SoundLibrary.REMAP_CANCEL);
                finish();
                return false;
            default:
                return false;
        }
    }

    private void finish() {
        // step is reset before onFinished runs, so isActive is already false inside the callback.
        step = -1;
        newMapping = null;
        setVisible(false);
        onFinished.execute();
    }
}

package com.aa.gbjam5.logic.scenario;

import com.aa.gbjam5.GBJamGame;
import com.aa.gbjam5.dal.data.GBAction;
import com.aa.gbjam5.dal.data.input.InPut;
import com.aa.gbjam5.logic.GBManager;
import com.aa.gbjam5.ui.AbstractScreen;
import com.aa.gbjam5.ui.element.AnimationImage;
import com.aa.gbjam5.ui.generic.localisation.GBTable;
import com.aa.tonigdx.dal.input.mappings.InputState;
import com.aa.tonigdx.dal.input.mappings.PlayerInputController;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.ObjectMap;

/**
 * A tutorial lesson: runs its wave of training targets while an instruction panel explains the
 * controls. The panel shows the buttons involved and lights each one up while it is held. The
 * lesson ends when its wave is cleared; the panel is removed then.
 */
public abstract class InstructionScenario extends Scenario {

    private static final Color IDLE_COLOR = new Color(1, 1, 1, 0.5f);

    private final WaveScenario wave;
    private final String instructionKey;
    private final GBAction[] actions;
    private final ObjectMap<GBAction, Actor> buttonsByAction = new ObjectMap<>();
    private GBTable table;

    protected InstructionScenario(WaveScenario wave, String instructionKey, GBAction... actions) {
        this.wave = wave;
        this.instructionKey = instructionKey;
        this.actions = actions;
    }

    /**
     * A key icon for a tutorial panel: the picture named name with the keyboard key currently bound
     * to the action below it. Every input bound to the action is put into buttons with the icon, so
     * a caller can light the icon up while that input is held.
     */
    public static Actor createTutButton(String name, GBAction action, ObjectMap<InputState, Actor> buttons) {
        PlayerInputController keyboard = GBJamGame.gameSave.gameSettings.getCurrentMappingProfile().keyboardMap;
        Table button = new Table(GBJamGame.skin);
        button.add(AnimationImage.create("tutorial_keys", name)).row();
        Label keyName = new Label(keyboard.getKeyName(action, ""), GBJamGame.skin);
        keyName.setAlignment(Align.center);
        button.add(keyName);
        button.pack();
        for (InputState state : keyboard.getAssignedInputState(action).getUnwrappedInputStateList()) {
            buttons.put(state, button);
        }
        return button;
    }

    private static String iconName(GBAction action) {
        switch (action) {
            case UP:
                return "up";
            case DOWN:
                return "down";
            case LEFT:
                return "left";
            case RIGHT:
                return "right";
            case A:
                return "dash";
            case B:
                return "shoot";
            default:
                return "default";
        }
    }

    @Override
    public void init(GBManager gbManager) {
        AbstractScreen screen = GBJamGame.getCurrentScreen();
        table = new GBTable(screen);
        table.addL(instructionKey).padBottom(4).row();
        Table buttons = new Table(GBJamGame.skin);
        ObjectMap<InputState, Actor> byState = new ObjectMap<>();
        for (GBAction action : actions) {
            Actor button = createTutButton(iconName(action), action, byState);
            buttonsByAction.put(action, button);
            buttons.add(button).space(2);
        }
        table.add(buttons).row();
        table.pack();
        table.setPosition(120, 30, Align.center);
        screen.getStage().addActor(table);
        table.setZIndex(0);

        wave.init(gbManager);
    }

    @Override
    public void act(GBManager gbManager, float delta) {
        wave.act(gbManager, delta);
        PlayerInputController input = InPut.playerOne();
        for (ObjectMap.Entry<GBAction, Actor> entry : buttonsByAction) {
            boolean down = input != null && input.isDown(entry.key);
            entry.value.setColor(down ? Color.WHITE : IDLE_COLOR);
        }
    }

    @Override
    public boolean isFinished(GBManager gbManager) {
        return wave.isFinished(gbManager);
    }

    @Override
    public void cleanup(GBManager gbManager) {
        wave.cleanup(gbManager);
        if (table != null) {
            table.remove();
        }
    }

    /**
     * Walking along the floor to the target areas.
     */
    public static class MoveInstruction extends InstructionScenario {
        public MoveInstruction(WaveScenario wave) {
            super(wave, "tutorial.instruction.move", GBAction.LEFT, GBAction.RIGHT);
        }
    }

    /**
     * Dashing from wall to wall through the dash targets.
     */
    public static class DashInstruction extends InstructionScenario {
        public DashInstruction(WaveScenario wave) {
            super(wave, "tutorial.instruction.dash", GBAction.A);
        }
    }

    /**
     * Dashing diagonally: hold a direction while dashing.
     */
    public static class DashDiagonalInstruction extends InstructionScenario {
        public DashDiagonalInstruction(WaveScenario wave) {
            super(wave, "tutorial.instruction.dash.diagonal", GBAction.LEFT, GBAction.A, GBAction.RIGHT);
        }
    }

    /**
     * Shooting the moving targets.
     */
    public static class ShootInstruction extends InstructionScenario {
        public ShootInstruction(WaveScenario wave) {
            super(wave, "tutorial.instruction.shoot", GBAction.B);
        }
    }

    /**
     * Strafing: keep shooting while walking, so the aim stays put.
     */
    public static class StrafingInstructions extends InstructionScenario {
        public StrafingInstructions(WaveScenario wave) {
            super(wave, "tutorial.instruction.strafing", GBAction.LEFT, GBAction.B, GBAction.RIGHT);
        }
    }
}

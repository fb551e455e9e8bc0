package com.aa.tonigdx.dal.input.remap;

import com.aa.tonigdx.dal.input.InputAction;
import com.aa.tonigdx.dal.input.mappings.AxisMapping;
import com.aa.tonigdx.dal.input.mappings.ButtonMapping;
import com.aa.tonigdx.dal.input.mappings.InputState;
import com.aa.tonigdx.dal.input.mappings.KeyMapping;
import com.aa.tonigdx.dal.input.mappings.MouseButtonMapping;
import com.aa.tonigdx.dal.input.mappings.PlayerInputController;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.controllers.Controller;
import com.badlogic.gdx.controllers.ControllerListener;
import com.badlogic.gdx.utils.Array;

/**
 * Captures the next key, mouse button, gamepad button or axis direction and binds it to an
 * action. Register it before the screen's own input processors and controller listeners: while
 * listening it consumes the events it sees, so they do not also trigger the menu.
 * <p>
 * Flow: listenForRemapOfAction starts listening. The next accepted input is sent to the listeners
 * as REMAP_INTENTION; if one of them returns true the input is refused and listening goes on.
 * Otherwise the input is bound (target.put) and KEY_REMAPPED is sent. Escape or Android's back key
 * (when allowed) sends
 * REMAP_CANCELLED instead.
 */
public class Remapper extends InputAdapter implements ControllerListener {

    private static Remapper instance;

    public static Remapper getInstance() {
        if (instance == null) {
            instance = new Remapper();
        }
        return instance;
    }

    public boolean allowMouse = true;
    public boolean allowKeyboard = true;

    private boolean escapeCancelsRemapping = true;
    private final Array<RemapEventListener> listeners = new Array<>();

    private InputAction action;
    private PlayerInputController target;
    private boolean addToExisting;

    private Remapper() {
    }

    public void setEscapeCancelsRemapping(boolean escapeCancelsRemapping) {
        this.escapeCancelsRemapping = escapeCancelsRemapping;
    }

    public void addListenerUnique(RemapEventListener listener) {
        if (!listeners.contains(listener, true)) {
            listeners.add(listener);
        }
    }

    public void clearListeners() {
        listeners.clear();
    }

    /**
     * @param addToExisting true adds the captured input to the action's inputs, false replaces them
     */
    public void listenForRemapOfAction(InputAction action, PlayerInputController target, boolean addToExisting) {
        this.action = action;
        this.target = target;
        this.addToExisting = addToExisting;
    }

    private boolean isListening() {
        return action != null;
    }

    private void capture(InputState state) {
        InputAction remappedAction = action;
        if (send(new RemapEvent(RemapEvent.Type.REMAP_INTENTION, remappedAction, state))) {
            return;
        }
        if (addToExisting) {
            target.getAssignedInputState(remappedAction).addUnwrapped(state);
        } else {
            target.put(remappedAction, state);
        }
        stopListening();
        send(new RemapEvent(RemapEvent.Type.KEY_REMAPPED, remappedAction, state));
    }

    private void cancel() {
        InputAction cancelledAction = action;
        stopListening();
        send(new RemapEvent(RemapEvent.Type.REMAP_CANCELLED, cancelledAction, null));
    }

    private void stopListening() {
        action = null;
        target = null;
    }

    /**
     * @return true if a listener refused or consumed the event
     */
    private boolean send(RemapEvent event) {
        boolean refused = false;
        // A copy, since listeners may register or clear listeners while handling the event.
        for (RemapEventListener listener : new Array<>(listeners)) {
            refused |= listener.somethingRemapped(event);
        }
        return refused;
    }

    //region InputProcessor
    @Override
    public boolean keyDown(int keycode) {
        if (!isListening()) {
            return false;
        }
        if ((keycode == Input.Keys.ESCAPE || keycode == Input.Keys.BACK) && escapeCancelsRemapping) {
            cancel();
        } else if (allowKeyboard) {
            capture(new KeyMapping(keycode));
        }
        return true;
    }

    @Override
    public boolean touchDown(int screenX, int screenY, int pointer, int button) {
        if (!isListening() || !allowMouse) {
            return false;
        }
        capture(new MouseButtonMapping(button));
        return true;
    }
    //endregion

    //region ControllerListener
    @Override
    public void connected(Controller controller) {
    }

    @Override
    public void disconnected(Controller controller) {
    }

    @Override
    public boolean buttonDown(Controller controller, int buttonCode) {
        if (!isListening()) {
            return false;
        }
        if (target.getAssignedController() == null || target.getAssignedController() == controller) {
            capture(new ButtonMapping(buttonCode));
        }
        return true;
    }

    @Override
    public boolean buttonUp(Controller controller, int buttonCode) {
        return isListening();
    }

    @Override
    public boolean axisMoved(Controller controller, int axisCode, float value) {
        if (!isListening()) {
            return false;
        }
        // Only a clear push counts, so a resting stick's noise is not captured.
        if (Math.abs(value) > 0.75f
                && (target.getAssignedController() == null || target.getAssignedController() == controller)) {
            capture(new AxisMapping(value < 0, axisCode));
        }
        return true;
    }
    //endregion
}

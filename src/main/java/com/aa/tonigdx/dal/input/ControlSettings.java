/*
 * Receives libGDX keyboard, mouse and controller callbacks, stamps the current frame id to track
 * input activity, and fans key, button and axis events out to every registered
 * PlayerInputController. Action queries look up a single controller by its identifier string.
 * initInstance must run before getInstance, which otherwise returns null. Every callback returns
 * false, so this processor never marks an event as handled. Blocking mouse buttons stops their
 * forwarding and releases any held mouse buttons.
 */
package com.aa.tonigdx.dal.input;

import com.aa.tonigdx.dal.input.mappings.MultiState;
import com.aa.tonigdx.dal.input.mappings.PlayerInputController;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.controllers.Controller;
import com.badlogic.gdx.controllers.ControllerListener;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;

public class ControlSettings implements InputProcessor, ControllerListener {
    private static ControlSettings instance;

    // Indicates if there have been any inputs since last frame, so that the engine does not have to e.g. calculate UI status every frame if no changes happened.
    private long lastInputFrame = 0;
    /**
     * lastInputFrame counts any activity, including mouse movement, axis movement and controller
     * connection changes. lastButtonOrKeyInputFrame counts only keys, mouse and controller
     * buttons, and scrolling.
     */
    private long lastButtonOrKeyInputFrame = 0;

    // Keycodes that do not count as input activity
    private Integer[] ignoredKeycodes = new Integer[]{111,
            131, 132, 133, 134, 135, 136, 137, 138, 139, 140, 141, 142
    };
    /**
     * Keycodes in this list are still forwarded to the controllers but leave both activity frames
     * untouched.
     */
    private Array<Integer> invalidAnyKeys = Array.with(ignoredKeycodes);

    /**
     * Keyed by the identifier passed to isPressed and getAssignedInputState; it is filled through
     * getPlayerInputControllers.
     */
    private final ObjectMap<String, PlayerInputController> playerInputControllers = new ObjectMap<String, PlayerInputController>(16);

    private boolean blockMouseButtons;

    /**
     * Private so the only way to create an instance is initInstance.
     */
    private ControlSettings() {}

    /**
     * Calling this again replaces the instance and discards every controller registered on the old
     * one.
     */
    public static void initInstance() {
        instance = new ControlSettings();
    }

    public static ControlSettings getInstance() {
        return instance;
    }

    public void resetInputState() {
        for (PlayerInputController inputController
                : playerInputControllers.values()) {
            inputController.resetInputState();
        }
    }

    /**
     * The identifier must already be registered, because ObjectMap.get returns null for an unknown
     * key and the call then throws.
     */
    public boolean isPressed(InputAction action, String gamepadIdentifier) {
        return playerInputControllers.get(gamepadIdentifier).isPressed(action);
    }

    /**
     * Per-frame tick, forwarded to each controller.
     */
    public void actFrame() {
        for (PlayerInputController inputController
                : playerInputControllers.values()) {
            inputController.actFrame();
        }
    }

    public MultiState getAssignedInputState(InputAction action, String gamepadIdentifier) {
        return playerInputControllers.get(gamepadIdentifier).getAssignedInputState(action);
    }

    //region Keyboard
    @Override
    public boolean keyTyped(char character) {
        return false;
    }

    @Override
    public boolean keyDown(int keycode) {
        // Ignored keys skip only the activity stamps; the controllers still receive them.
        if (!invalidAnyKeys.contains(keycode, false)) {
            lastInputFrame = Gdx.graphics.getFrameId();
            lastButtonOrKeyInputFrame = Gdx.graphics.getFrameId();
        }
        for (PlayerInputController inputController
                : playerInputControllers.values()) {
            inputController.keyDown(keycode);
        }

        return false;
    }

    @Override
    public boolean keyUp(int keycode) {
        if (!invalidAnyKeys.contains(keycode, false)) {
            lastInputFrame = Gdx.graphics.getFrameId();
            lastButtonOrKeyInputFrame = Gdx.graphics.getFrameId();
        }
        for (PlayerInputController inputController
                : playerInputControllers.values()) {
            inputController.keyUp(keycode);
        }

        return false;
    }

    /**
     * Activity is stamped even while mouse buttons are blocked, but the press itself is not
     * forwarded.
     */
    @Override
    public boolean touchDown(int screenX, int screenY, int pointer, int button) {
        lastInputFrame = Gdx.graphics.getFrameId();
        lastButtonOrKeyInputFrame = Gdx.graphics.getFrameId();
        if (blockMouseButtons) {
            return false;
        }
        for (PlayerInputController inputController : playerInputControllers.values()) {
            inputController.mouseButtonDown(button);
        }
        return false;
    }

    @Override
    public boolean touchUp(int screenX, int screenY, int pointer, int button) {
        lastInputFrame = Gdx.graphics.getFrameId();
        lastButtonOrKeyInputFrame = Gdx.graphics.getFrameId();
        if (blockMouseButtons) {
            return false;
        }
        for (PlayerInputController inputController : playerInputControllers.values()) {
            inputController.mouseButtonUp(button);
        }
        return false;
    }

    /**
     * Dragging and moving count only as general activity, not as button input.
     */
    @Override
    public boolean touchDragged(int screenX, int screenY, int pointer) {
        lastInputFrame = Gdx.graphics.getFrameId();
        return false;
    }

    @Override
    public boolean mouseMoved(int screenX, int screenY) {
        lastInputFrame = Gdx.graphics.getFrameId();
        return false;
    }

    /**
     * Scrolling counts as button-like activity but is not forwarded to any controller.
     */
    @Override
    public boolean scrolled(float amountX, float amountY) {
        lastInputFrame = Gdx.graphics.getFrameId();
        lastButtonOrKeyInputFrame = Gdx.graphics.getFrameId();
        return false;
    }
    //endregion

    //region Controller
    @Override
    public void connected(Controller controller) {
        // Connecting or disconnecting a controller counts only as general activity.
        lastInputFrame = Gdx.graphics.getFrameId();
    }

    @Override
    public void disconnected(Controller controller) {
        lastInputFrame = Gdx.graphics.getFrameId();
    }

    @Override
    public boolean buttonDown(Controller controller, int buttonCode) {
        lastInputFrame = Gdx.graphics.getFrameId();
        lastButtonOrKeyInputFrame = Gdx.graphics.getFrameId();
        for (PlayerInputController inputController
                : playerInputControllers.values()) {
            inputController.buttonDown(controller, buttonCode);
        }
        return false;
    }

    @Override
    public boolean buttonUp(Controller controller, int buttonCode) {
        lastInputFrame = Gdx.graphics.getFrameId();
        lastButtonOrKeyInputFrame = Gdx.graphics.getFrameId();
        for (PlayerInputController inputController
                : playerInputControllers.values()) {
            inputController.buttonUp(controller, buttonCode);
        }
        return false;
    }

    @Override
    public boolean axisMoved(Controller controller, int axisCode, float value) {
        // Axis movement counts only as general activity, so it does not wake
        // anyInputsLastFrameIgnoreMouseAndAxisMovement.
        lastInputFrame = Gdx.graphics.getFrameId();

        for (PlayerInputController inputController
                : playerInputControllers.values()) {
            inputController.axisMoved(controller, axisCode, value);
        }
        return false;
    }

    /**
     * Returns the live map, so adding or removing entries here changes which controllers receive
     * events.
     */
    public ObjectMap<String, PlayerInputController> getPlayerInputControllers() {
        return playerInputControllers;
    }

    //endregion

    public boolean anyInputsLastFrame() {
        // Check if "lastInputFrame" is either last frame or this frame
        return lastInputFrame >= Gdx.graphics.getFrameId() - 1;
    }

    /**
     * Example: at frame 10, a last key at frame 9 or 10 returns true, and one at frame 8 returns
     * false. anyInputsLastFrame applies the same test to lastInputFrame.
     */
    public boolean anyInputsLastFrameIgnoreMouseAndAxisMovement() {
        // Check if "lastButtonOrKeyInputFrame" is either last frame or this frame
        return lastButtonOrKeyInputFrame >= Gdx.graphics.getFrameId() - 1;
    }

    /**
     * Blocking sends mouseButtonUp for buttons 0 to 4 to every controller so no button stays held
     * while forwarding is off. Unblocking does nothing extra.
     */
    public void setBlockMouseButtons(boolean blockMouseButtons) {
        this.blockMouseButtons = blockMouseButtons;
        if (blockMouseButtons) {
            for (int i = 0; i <= 4; i++) {
                for (PlayerInputController inputController : playerInputControllers.values()) {
                    inputController.mouseButtonUp(i);
                }
            }
        }
    }
}

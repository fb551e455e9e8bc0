/*
 * Turns raw touch events into virtual gamepad input for mobile play. createVirtualInputController
 * builds a PlayerInputController fed by one AndroidButton per button action and by two
 * VirtualJoysticks, which are then wrapped in MobileControlElements: a pause button and two swipe
 * controls. Each touch is unprojected through the registered screen's mobile input stage viewport,
 * recorded per pointer, and passed to every element and to every screen-keyed InputListener.
 * registerNewScreen must run before touch events arrive, since it sets the viewport used for
 * unprojecting. Per-index visibility flags are kept here and reapplied whenever a screen is
 * registered.
 */
package com.aa.gbjam5.ui.generic.mobile;

import com.aa.gbjam5.GBJamGame;
import com.aa.gbjam5.dal.data.GBAction;
import com.aa.gbjam5.dal.data.GameSettings;
import com.aa.gbjam5.dal.data.input.AndroidButton;
import com.aa.gbjam5.ui.AbstractScreen;
import com.aa.gbjam5.ui.GameplayScreen;
import com.aa.tonigdx.dal.input.InputAction;
import com.aa.tonigdx.dal.input.mappings.PlayerInputController;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.viewport.Viewport;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class TouchControls implements InputProcessor
{
    /**
     * When true, getTruePPCX and getTruePPCY return fixedPPC instead of the device density.
     */
    public static boolean overridePPCM;

    /**
     * Screen whose stages hold the elements. It is cleared when another screen registers,
     * re-registered when settings change, and checked in touchDown for pause state.
     */
    private AbstractScreen lastScreenWithUiElements;

    /**
     * Grouped by screen so removeListeners can drop one screen's set at once; touch events still
     * go to the listeners of every screen in the map, not just the current one.
     */
    private ObjectMap<AbstractScreen, Array<InputListener>> listeners = new ObjectMap<>();

    public static final GBAction[] BUTTON_ACTIONS = {GBAction.A, GBAction.B, GBAction.START, GBAction.UP, GBAction.DOWN, GBAction.LEFT, GBAction.RIGHT};
    /**
     * Order down, up, left, right is passed unchanged to assignDirectionActions.
     */
    public static final InputAction[] MOVE_ACTIONS = {GBAction.DOWN_ANALOG, GBAction.UP_ANALOG, GBAction.LEFT_ANALOG, GBAction.RIGHT_ANALOG};
    public static final InputAction[] AIM_ACTIONS = {GBAction.AIM_DOWN_ANALOG, GBAction.AIM_UP_ANALOG, GBAction.AIM_LEFT_ANALOG, GBAction.AIM_RIGHT_ANALOG};

    private final Vector2 tmpCoords = new Vector2();
    private final Vector2 tmpStageCoords = new Vector2();
    /**
     * Pointer state sized for 20 pointers; all three touch handlers ignore events with a pointer
     * index of 20 or more.
     */
    private final boolean[] pointerTouched = new boolean[20];
    /**
     * Last unprojected world position per pointer; touchDragged hands it to elements as the
     * previous position before overwriting it.
     */
    private final float[] pointerWorldX = new float[20];
    private final float[] pointerWorldY = new float[20];

    private Viewport viewport;
    public boolean overrideVisibility;
    /**
     * One flag per visualization index 0 to 3, all true after construction;
     * setMobileOverlayVisibility only changes indexes 1 to 3.
     */
    private boolean[] showVisualization = new boolean[4];
    /**
     * Snapshot taken by showMobileOverlayForOptionsMenu and read back by
     * restoreMobileOverlayExitingOptionsMenu.
     */
    private boolean[] showVisualizationOriginal = new boolean[4];
    public PlayerInputController virtualTouchInputController;
    private Map<GBAction, AndroidButton> buttons = new HashMap<>();
    private VirtualJoystick movementStick;
    private VirtualJoystick aimingStick;

    private PauseButton pauseElement;
    private Array<MobileControlElement> elements = new Array<>();

    public static float fixedPPC = 30;
    /**
     * A value of -1 marks "not fetched yet"; the cached getters treat any value at or below zero
     * as empty.
     */
    public static float cachedPPX = -1, cachedPPY = -1;

    public TouchControls()
    {
        movementStick = new VirtualJoystick();
        aimingStick = new VirtualJoystick();
        Arrays.fill(showVisualization, true);
    }

    /**
     * The buttons map is filled before updateMobileControls runs, because the pause and swipe
     * elements fetch their AndroidButtons from it. A second call replaces the map entries with new
     * buttons.
     */
    public void createVirtualInputController()
    {
        PlayerInputController pic = new PlayerInputController();

        movementStick.assignDirectionActions(pic, MOVE_ACTIONS);
        aimingStick.assignDirectionActions(pic, AIM_ACTIONS);

        for (GBAction action : BUTTON_ACTIONS)
        {
            AndroidButton androidButton = new AndroidButton();
            buttons.put(action, androidButton);
            pic.put(action, androidButton);
        }

        updateMobileControls(GBJamGame.gameSave.gameSettings);

        virtualTouchInputController = pic;
    }

    /**
     * Rebuilds the element list from scratch, including a new PauseButton, so earlier element
     * state is dropped.
     */
    public void updateMobileControls(GameSettings settings)
    {
        elements.clear();

        pauseElement = new PauseButton(buttons.get(GBAction.START));
        elements.add(pauseElement);

        //Left-handed mode swaps the sides of the movement and aiming controls
        int movementSide = settings.leftHandedMode ? 2 : 1;
        // Example: with leftHandedMode true, movement gets side 2 and aiming gets side 1.
        int aimingSide = settings.leftHandedMode ? 1 : 2;
        JoyStickListener.rawInputVectorProvided = true;

        // The movement swipe is tied to button A and the aiming swipe to button B; the remaining
        // numeric arguments pass straight to SwipeControls.
        elements.add(new SwipeControls(movementStick, 1, movementSide, false, 2f, 0.8f, buttons.get(GBAction.A), true));
        elements.add(new SwipeControls(aimingStick, 3, aimingSide, false, 2.2f, 1f, buttons.get(GBAction.B)));

        //If a screen is already present, re-register to apply changes
        if (lastScreenWithUiElements != null)
            registerNewScreen(lastScreenWithUiElements);
    }

    public void act(float delta)
    {
        for(MobileControlElement element : elements)
            element.act(delta);
    }

    public void resetInputVectors()
    {
        for(MobileControlElement element : elements)
            element.resetInputVectors();
    }

    /**
     * A resize reruns full registration, so elements are set up again against the resized stage.
     */
    public void resizeHappened(AbstractScreen updatedScreen)
    {
        registerNewScreen(updatedScreen);
    }

    /**
     * Clears both stages of the old screen and of the new one, lets each element set itself up,
     * then reapplies all four visibility flags without animation. Passing the already-registered
     * screen just clears it twice.
     */
    public void registerNewScreen(AbstractScreen screen)
    {
        if(lastScreenWithUiElements != null)
        {
            //Remove previous stuff so that we can start registering controls to other stage
            lastScreenWithUiElements.getMobileInputStage().clear();
            lastScreenWithUiElements.getMobilePauseStage().clear();
        }

        lastScreenWithUiElements = screen;

        // Stored viewport is what the touch handlers use for unprojecting.
        viewport = screen.getMobileInputStage().getViewport();

        screen.getMobileInputStage().clear();
        screen.getMobilePauseStage().clear();

        for(MobileControlElement element : elements)
            element.initScreen(screen);

        for(int i = 0; i < showVisualization.length; i++)
        {
            for(MobileControlElement element : elements)
                element.setMobileVisualizationVisibility(screen, i, showVisualization[i], false);
        }
    }

    /**
     * Unlike the other visibility setters, this passes true as the last argument to every element.
     * action must be 0 to 3 or the array write throws.
     */
    public void fancyAppearanceOfVisualization(AbstractScreen screen, int action)
    {
        showVisualization[action] = true;
        for(MobileControlElement element : elements)
            element.setMobileVisualizationVisibility(screen, action, true, true);
    }

    /**
     * left maps to index 1, right to 2, middle to 3; index 0 is left as is.
     */
    public void setMobileOverlayVisibility(AbstractScreen screen, boolean left, boolean right, boolean middle)
    {
        showVisualization[1] = left;
        showVisualization[2] = right;
        showVisualization[3] = middle;

        for(MobileControlElement element : elements)
        {
            element.setMobileVisualizationVisibility(screen, 1, showVisualization[1], false);
            element.setMobileVisualizationVisibility(screen, 2, showVisualization[2], false);
            element.setMobileVisualizationVisibility(screen, 3, showVisualization[3], false);
        }
    }

    public void teasePauseFirstTime()
    {
    }

    /**
     * All four flags are copied before indexes 1 to 3 are forced on. Calling this twice without
     * restoring overwrites the copy with the forced values.
     */
    public void showMobileOverlayForOptionsMenu(AbstractScreen screen)
    {
        System.arraycopy(showVisualization, 0, showVisualizationOriginal, 0, showVisualization.length);
        setMobileOverlayVisibility(screen, true, true, true);
    }

    public void restoreMobileOverlayExitingOptionsMenu(AbstractScreen screen)
    {
        // Only indexes 1 to 3 are restored, matching what was forced on.
        setMobileOverlayVisibility(screen, showVisualizationOriginal[1],
                                           showVisualizationOriginal[2],
                                           showVisualizationOriginal[3]);
    }

    public void applyConfig()
    {
        for(MobileControlElement element : elements)
            element.applyConfig();
    }

    @Override
    public boolean touchDown(int screenX, int screenY, int pointer, int button)
    {
        try
        {
            if (pointer >= pointerTouched.length)
                return false;

            // Screen pixels become world coordinates of the mobile input stage; the result in
            // tmpCoords is reused for every element and listener below.
            viewport.unproject(tmpCoords.set(screenX, screenY));
            pointerTouched[pointer] = true;
            pointerWorldX[pointer] = tmpCoords.x;
            pointerWorldY[pointer] = tmpCoords.y;

            //Ensure that we don't call a new touch on position of unpause if we're waking up
            boolean isPaused = false;
            boolean touchedPause = false;
            if (lastScreenWithUiElements instanceof GameplayScreen)
            {
                GameplayScreen screen = (GameplayScreen) lastScreenWithUiElements;
                isPaused = screen.getPauseTable().isPaused();
                Actor unpauseButton = screen.getPauseTable().getUnpauseButton();

                // The workaround wraps only the unpause button hit test; the pause button test
                // below runs without it.
                lastScreenWithUiElements.enableStageViewportScalingWorkaround();
                unpauseButton.screenToLocalCoordinates(tmpStageCoords.set(screenX, screenY));
                Actor buttonHit = unpauseButton.hit(tmpStageCoords.x, tmpStageCoords.y, false);
                lastScreenWithUiElements.disableStageViewportScalingWorkaround();

                pauseElement.getButtonActor().screenToLocalCoordinates(tmpStageCoords.set(screenX, screenY));
                Actor pauseButtonHit = pauseElement.getButtonActor().hit(tmpStageCoords.x, tmpStageCoords.y, false);

                if (pauseButtonHit != null)
                    touchedPause = true;

                //If the game is paused and the unpause button is tapped, don't activate anything else
                if (isPaused && buttonHit != null)
                    return false;
            }

            for (MobileControlElement element : elements)
            {
                //If paused and the pause button was touched, skip gameplay elements
                if (element.gameplayInput && isPaused && touchedPause)
                    continue;

                element.touchDown(tmpCoords.x, tmpCoords.y, pointer, button);
            }

            //Forward the touch to the registered listeners
            for (Array<InputListener> inputListeners : listeners.values())
            {
                for (InputListener listener : inputListeners)
                    listener.touchDown(null, tmpCoords.x, tmpCoords.y, pointer, button);
            }

            // Returning false tells libGDX the event was not consumed, so later processors still
            // receive it.
            return false;
        }catch(Exception e){
            GBJamGame.criticalExceptionHandler(e);
            throw e;
        }
    }

    @Override
    public boolean touchUp(int screenX, int screenY, int pointer, int button)
    {
        try
        {
            if (pointer >= pointerTouched.length)
                return false;

            viewport.unproject(tmpCoords.set(screenX, screenY));
            // Marks the pointer released and keeps the release position.
            pointerTouched[pointer] = false;
            pointerWorldX[pointer] = tmpCoords.x;
            pointerWorldY[pointer] = tmpCoords.y;

            for(MobileControlElement element : elements)
                element.touchUp(tmpCoords.x, tmpCoords.y, pointer, button);

            for (Array<InputListener> inputListeners : listeners.values())
            {
                for (InputListener listener : inputListeners)
                    listener.touchUp(null, tmpCoords.x, tmpCoords.y, pointer, button);
            }

            return false;
        }catch(Exception e){
            GBJamGame.criticalExceptionHandler(e);
            throw e;
        }
    }

    @Override
    public boolean touchDragged(int screenX, int screenY, int pointer)
    {
        try
        {
            if (pointer >= pointerTouched.length)
                return false;

            // Drags do not change pointerTouched. Example: stored (10, 5), drag to (12, 5);
            // elements receive both points and can derive a 2-unit move along x.
            viewport.unproject(tmpCoords.set(screenX, screenY));

            for(MobileControlElement element : elements)
                element.touchDragged(tmpCoords.x, tmpCoords.y, pointerWorldX[pointer], pointerWorldY[pointer], pointer);

            for (Array<InputListener> inputListeners : listeners.values())
            {
                for (InputListener listener : inputListeners)
                    listener.touchDragged(null, tmpCoords.x, tmpCoords.y, pointer);
            }

            // Saved after forwarding so the next drag sees this as its previous position.
            pointerWorldX[pointer] = tmpCoords.x;
            pointerWorldY[pointer] = tmpCoords.y;

            return false;
        }catch(Exception e){
            GBJamGame.criticalExceptionHandler(e);
            throw e;
        }
    }

    @Override
    public boolean keyDown(int keycode)
    {
        // Key and mouse events are not used; all return false so other processors handle them.
        return false;
    }

    @Override
    public boolean keyUp(int keycode)
    {
        return false;
    }

    @Override
    public boolean keyTyped(char character)
    {
        return false;
    }

    @Override
    public boolean mouseMoved(int screenX, int screenY)
    {
        return false;
    }

    @Override
    public boolean scrolled(float amountX, float amountY)
    {
        return false;
    }

    /**
     * @return pixels per cm on x axis
     */
    public static float getTruePPCX()
    {
        // Device density is divided by the back buffer scale, e.g. 60 with scale 2 gives 30. The
        // override value is returned as is, without division.
        return overridePPCM ? fixedPPC : getCachedPpcX() / Gdx.graphics.getBackBufferScale();
    }

    /**
     * @return pixels per cm on y axis
     */
    public static float getTruePPCY()
    {
        return overridePPCM ? fixedPPC : getCachedPpcY() / Gdx.graphics.getBackBufferScale();
    }

    /**
     * The next getCachedPpc call fetches fresh values from Gdx.graphics.
     */
    public static void invalidateCachedResolutionValues()
    {
        cachedPPX = -1;
        cachedPPY = -1;
    }

    protected static float getCachedPpcX()
    {
        // Fetched lazily on first use and again after invalidation.
        if(cachedPPX <= 0)
            cachedPPX = Gdx.graphics.getPpcX();

        return cachedPPX;
    }

    protected static float getCachedPpcY()
    {
        if(cachedPPY <= 0)
            cachedPPY = Gdx.graphics.getPpcY();

        return cachedPPY;
    }

    /**
     *
     * @param screen screen to associate with listener
     * @param listener listener
     */
    public void addListener(AbstractScreen screen, InputListener listener)
    {
        Array<InputListener> inputListeners = listeners.get(screen);
        // The array is created on the first listener for a screen. Duplicates are not checked, so
        // a listener added twice gets every event twice.
        if(inputListeners == null)
        {
            inputListeners = new Array<>();
            listeners.put(screen, inputListeners);
        }

        inputListeners.add(listener);
    }

    /** Remove listeners registered for a specific screen.
     *  @param screen screen for which to remove listeners */
    public void removeListeners(AbstractScreen screen)
    {
        // Removes the whole array for that screen; other screens' listeners stay.
        listeners.remove(screen);
    }
}

/*
 * Drives keyboard, gamepad and mouse-hover navigation over named groups of Navigatable buttons,
 * with at most one button selected at a time. Subclasses report input through the three abstract
 * polling methods, and act, called once per frame, turns that input into calls to
 * processMenuInput. The selected button gets each action first. Unhandled directions move the
 * selection to the nearest button by stage position within the current group. Unhandled other
 * actions go to callbacks registered for that group. A stack of modal group lists limits which
 * groups hover lookups may pick, and lastSelected remembers a button per group for
 * moveSelectionToButtonGroup.
 */
package com.aa.gbjam5.ui.generic.navigation;

import aurelienribon.tweenengine.TweenCallback;

import com.aa.gbjam5.GBJamGame;
import com.aa.gbjam5.dal.SoundLibrary;
import com.aa.gbjam5.dal.data.input.MenuAction;
import com.aa.tonigdx.dal.audio.SoundManager;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;

import java.util.Iterator;

/**
 * Screen navigatable using directions, accept or
 * cancel action
 *
 */
public abstract class NavigationScreen<T extends Navigatable> {

    /**
     * While suppressed is true, mouse clicks and hover focus are refused unless unsuppressable is
     * also true.
     */
    public boolean suppressed;
    public boolean unsuppressable;
    /**
     * The one selected node, or null. Every selection change goes through addButton, removeButton,
     * changeSelection, setSelected or unselect, which call onSelect and onUnselect in pairs.
     */
    private T currentSelected;
    private boolean wrap = true;
    private boolean allowMouseHoverChangeFocus = true;
    public boolean allowMouseClicks = true;
    private boolean keyRepeat = true;
    /**
     * These timers share the unit of the delta passed to act. With delta 1 per frame, holding a
     * direction fires on the press frame, again 41 frames later (the timer must exceed 40), and
     * then every 9 frames.
     */
    private float keyRepeatTimer;
    private float repeatDelay = 40;
    private float repeatRate = 8f;
    /**
     * One slot is shared by all four directions, so pressing a new direction takes over the repeat
     * and restarts its timer.
     */
    private MenuAction lastPressedAction;
    /**
     * Maps a group name to its buttons in insertion order. The order decides the default pick in a
     * group and the fallback when a button is removed.
     */
    private ObjectMap<String, Array<T>> navigationNodes = new ObjectMap<>();
    /**
     * The button to restore per group. changeSelection writes it, setDefaultSelectedInGroup sets
     * it, and removeButton moves it to a neighbour.
     */
    private ObjectMap<String, T> lastSelected = new ObjectMap<>();
    /**
     * A reused key iterator over navigationNodes, so group lookups allocate nothing.
     * findButtonGroup resets it before each scan.
     */
    private ObjectMap.Keys<String> findButtonGroupKeys = new ObjectMap.Keys<>(navigationNodes);

    /**
     * A stack of group-name lists. Only the top list counts, and an empty stack or an empty top
     * list allows every group.
     */
    private Array<Array<String>> modalGroups = new Array<>();
    /**
     * Maps a group name to per-action callbacks. These run when the selected button does not
     * handle an action.
     */
    private final ObjectMap<String, ObjectMap<MenuAction, TweenCallback>> groupActions = new ObjectMap<>();

    // Static tmp
    private static final Vector2 tempSelectedCoords = new Vector2();
    /**
     * These static scratch vectors are shared by every instance and are only meaningful inside a
     * single closestInDirection call.
     */
    private static final Vector2 tempOtherCoords = new Vector2();
    private static final Vector2 tempDelta = new Vector2();
    private static final Vector2 tempMoveDir = new Vector2();

    // Private
    private boolean keyIsRepeating;

    /**
     * Each axis fires at most one direction per frame: UP beats DOWN and LEFT beats RIGHT. A
     * vertical and a horizontal move can both happen in the same frame.
     */
    public void act(float delta) {
        // Navigation with keys/buttons
        if (anyButtonsSelectable()) {
            if (checkInputWithKeyRepeat(MenuAction.UP, delta)) {
                processMenuInput(MenuAction.UP);
            } else if (checkInputWithKeyRepeat(MenuAction.DOWN, delta)) {
                processMenuInput(MenuAction.DOWN);
            }
            if (checkInputWithKeyRepeat(MenuAction.LEFT, delta)) {
                processMenuInput(MenuAction.LEFT);
            } else if (checkInputWithKeyRepeat(MenuAction.RIGHT, delta)) {
                processMenuInput(MenuAction.RIGHT);
            }
        }

        // A release handled in the same frame overwrites didInput from the press. Shift and START
        // are only considered when nothing before them reported handling.
        boolean didInput = false;
        if (isMenuInputPressed(MenuAction.ACCEPT)) {
            didInput = processMenuInput(MenuAction.ACCEPT);
        } else if (isMenuInputPressed(MenuAction.BACK)) {
            didInput = processMenuInput(MenuAction.BACK);
        }
        if (isMenuInputReleased(MenuAction.ACCEPT)) {
            didInput = processMenuInput(MenuAction.ACCEPT_RELEASE);
        } else if (isMenuInputReleased(MenuAction.BACK)) {
            didInput = processMenuInput(MenuAction.BACK_RELEASE);
        }
        if (!didInput && isMenuInputPressed(MenuAction.LEFT_SHIFT)) {
            didInput = processMenuInput(MenuAction.LEFT_SHIFT);
        } else if (!didInput && isMenuInputPressed(MenuAction.RIGHT_SHIFT)) {
            didInput = processMenuInput(MenuAction.RIGHT_SHIFT);
        }
        if (!didInput && isMenuInputPressed(MenuAction.START)) {
            // The early return skips the START_RELEASE check, so a press and a release of START
            // never both run in one frame.
            processMenuInput(MenuAction.START);
            return;
        }
        if (!didInput && isMenuInputReleased(MenuAction.START)) {
            processMenuInput(MenuAction.START_RELEASE);
        }
    }

    /**
     * Menu input down
     */
    public abstract boolean isMenuInputDown(MenuAction menuAction);

    /**
     * Menu input pressed
     */
    public abstract boolean isMenuInputPressed(MenuAction menuAction);

    /**
     * Menu input released
     */
    public abstract boolean isMenuInputReleased(MenuAction menuAction);

    public boolean allowMouseClicks() {
        return allowMouseClicks && (!suppressed || unsuppressable);
    }

    public boolean allowMouseChangeFocus() {
        return allowMouseHoverChangeFocus && (!suppressed || unsuppressable);
    }

    /**
     * Check key repeat
     */
    public boolean checkInputWithKeyRepeat(MenuAction pressed, float delta) {
        // The first value is the held state and the second is the press edge. Repeats need the key
        // held, while the first fire needs the edge.
        boolean keyIsJustPressed = isMenuInputDown(pressed);
        boolean out = isMenuInputPressed(pressed);

        // The first press records the action and zeroes the timer. Then, while the key is held,
        // the timer counts up to repeatDelay once and then to repeatRate repeatedly, keeping the
        // overshoot each time.
        if (keyRepeat) {
            if (lastPressedAction == pressed) {
                if (keyIsJustPressed) {
                    keyRepeatTimer += delta;
                    if (keyIsRepeating) {
                        if (keyRepeatTimer > repeatRate) {
                            keyRepeatTimer -= repeatRate;
                            return true;
                        }
                    } else if (keyRepeatTimer > repeatDelay) {
                        keyRepeatTimer -= repeatDelay;
                        keyIsRepeating = true;
                        return true;
                    }
                } else {
                    // Letting go clears the slot, so the next press starts a fresh delay.
                    lastPressedAction = null;
                }
            } else if (out) {
                lastPressedAction = pressed;
                keyRepeatTimer = 0;
                keyIsRepeating = false;
            }
        }

        // This returns the plain press edge whenever repeat is off or no repeat tick is due this
        // call.
        return out;
    }

    /**
     * Process all commands
     */
    public boolean processMenuInput(MenuAction action) {
        boolean didPerformAction = false;
        T selectedNavigatable = getCurrentSelectedNavigatable();

        // The selected button can consume any action by returning true from handleAction. When
        // nothing is selected, only the group callbacks get a chance.
        if (selectedNavigatable != null) {
            // Let the current selected element process the action as it wants
            if (!selectedNavigatable.handleAction(action, false)) {
                switch (action) {
                    case UP:
                        // UP is +y because scene2d stage coordinates grow upward.
                        didPerformAction = moveSelection(0, 1);
                        break;
                    case DOWN:
                        didPerformAction = moveSelection(0, -1);
                        break;
                    case LEFT:
                        didPerformAction = moveSelection(-1, 0);
                        break;
                    case RIGHT:
                        didPerformAction = moveSelection(1, 0);
                        break;
                    case ACCEPT:
                    case BACK:
                    default:
                        // ACCEPT, BACK, releases, shifts and START all end up as lookups in the
                        // selected button's group callbacks.
                        didPerformAction = executeButtonGroupAction(action);
                        break;
                }
            } else {
                didPerformAction = true;
            }
        } else {
            // None of the buttons is selected, check if a global action might exist
            didPerformAction = executeButtonGroupAction(action);
        }

        return didPerformAction;
    }

    /**
     * Get the node navigatable for an actor. A select may contain multiple selectable elements or else. It will attempt to to find
     * the first selectable ancestor. It usually returns the first result unless the hierarchy is more deep.
     */
    public T nodeOf(Actor actor) {
        return nodeOf(actor, false);
    }

    /**
     * Get the node navigatable for an actor. A select may contain multiple selectable elements or else. It will attempt to to find
     * the first selectable ancestor. It usually returns the first result unless the hierarchy is more deep.
     */
    public T nodeOf(Actor actor, boolean selectableNodesOnly) {
        // Collects every button whose parent actor is the actor or one of its ancestors, only in
        // groups the modal stack allows. It then keeps the innermost one: a candidate replaces the
        // result when its actor lies inside the result's actor. For example, with a list node
        // wrapping a button node, hovering the button returns the button node.
        Array<T> candidates = new Array<>();
        for (ObjectMap.Entry<String, Array<T>> entry : navigationNodes.entries()) {
            if (isButtonGroupSelectable(entry.key)) {
                for (T buttonNavigatable : entry.value) {
                    if (actor.isDescendantOf(buttonNavigatable.getParentActor())
                            && (!selectableNodesOnly || buttonNavigatable.isSelectable())) {
                        candidates.add(buttonNavigatable);
                    }
                }
            }
        }

        T result = null;
        if (!candidates.isEmpty()) {
            result = candidates.get(0);
            for (T candidate : candidates) {
                if (candidate.getParentActor().isDescendantOf(result.getParentActor())) {
                    result = candidate;
                }
            }
        }

        return result;
    }

    public void enterActor(Actor actor) {
        if (allowMouseChangeFocus()) {
            // Hover selection plays the move sound through changeSelection.
            T navigatable = nodeOf(actor);

            if (navigatable != null) {
                if (navigatable.canBeSelectedByMouseHover()) {
                    changeSelection(navigatable, true);
                }
            }
        }
    }

    /**
     * A linear scan of every group using identity comparison. It returns "" when the button is in
     * no group.
     */
    public String findButtonGroup(T navigatable) {
        findButtonGroupKeys.reset();
        for (String node : findButtonGroupKeys) {
            Array<T> buttons = navigationNodes.get(node);
            for (int i = 0; i < buttons.size; i++) {
                if (buttons.get(i) == navigatable) {
                    return node;
                }
            }
        }

        return "";
    }

    public String currentSelectedButtonGroup() {
        if (currentSelected != null) {
            return findButtonGroup(currentSelected);
        }

        return "";
    }

    /**
     * A missing group is created and registered empty, so a lookup by name never returns null.
     */
    public Array<T> getButtonGroup(String navigationName) {
        Array<T> buttonGroup = navigationNodes.get(navigationName);
        if (buttonGroup == null) {
            buttonGroup = new Array<>();
            navigationNodes.put(navigationName, buttonGroup);
        }
        return buttonGroup;
    }

    /**
     * Define a button to be in navigatable screen.
     */
    public void addButton(String navigationName, T navigatable) {
        Array<T> group = getButtonGroup(navigationName);
        group.add(navigatable);

        // The first button ever added gets selected without checking isSelectable.
        if (currentSelected == null) {
            currentSelected = navigatable;
            currentSelected.onSelect();
        }
    }

    /**
     * If the removed button is selected, selection passes to the group's first other button (index
     * 1 if it was first, else 0) with no selectability check, hooks or sound. A remembered button
     * is replaced by its next neighbour, or by the previous one if it was last. For example,
     * removing remembered C from [A,B,C] remembers B. A button in no group is ignored.
     */
    public void removeButton(T navigatable) {
        String groupName = findButtonGroup(navigatable);
        Array<T> group = navigationNodes.get(groupName);
        if (group != null) {
            if (currentSelected == navigatable) {
                navigatable.onUnselect();
                if (group.size > 1) {
                    currentSelected = group.get(group.get(0) == navigatable ? 1 : 0);
                    currentSelected.onSelect();
                } else {
                    currentSelected = null;
                }
            }
            if (lastSelected.get(groupName) == navigatable) {
                int index = group.indexOf(navigatable, true);
                if (group.size == 1) {
                    lastSelected.put(groupName, null);
                } else if (index < group.size - 1) {
                    lastSelected.put(groupName, group.get(index + 1));
                } else {
                    lastSelected.put(groupName, group.get(index - 1));
                }
            }
            group.removeValue(navigatable, true);
        }
    }

    /**
     * A later call for the same group and action replaces the earlier callback.
     */
    public void setGroupAction(String group, TweenCallback callback, MenuAction action) {
        ObjectMap<MenuAction, TweenCallback> actions = groupActions.get(group);
        if (actions == null) {
            actions = new ObjectMap<>();
            groupActions.put(group, actions);
        }
        actions.put(action, callback);
    }

    public void setBackAction(String group, TweenCallback callback) {
        setGroupAction(group, callback, MenuAction.BACK);
    }

    public T getCurrentSelectedNavigatable() {
        return currentSelected;
    }

    /**
     * The result is 0 both for the first button and when nothing is selected, because an unknown
     * group name yields null here.
     */
    public int getCurrentSelectedIndex() {
        Array<T> buttonGroup = navigationNodes.get(currentSelectedButtonGroup());
        if (buttonGroup != null) {
            return buttonGroup.indexOf(currentSelected, true);
        }

        return 0;
    }

    /**
     * Get currently selected actor
     */
    public Actor getSelectedActor() {
        if (currentSelected != null) {
            return currentSelected.getParentActor();
        }

        return null;
    }

    /**
     * Process a button group action (the callbacks to use when an action is not handled by the selected button)
     */
    public boolean executeButtonGroupAction(MenuAction action) {
        // The callback receives type 0 and a null source. BACK also plays the back sound
        // afterward. The method returns false only when the group has no callback for the action.
        String groupName = findButtonGroup(currentSelected);
        ObjectMap<MenuAction, TweenCallback> actions = groupActions.get(groupName);
        if (actions != null) {
            TweenCallback callback = actions.get(action);
            if (callback != null) {
                callback.onEvent(0, null);

                if (action == MenuAction.BACK) {
                    onPressBackButton();
                }

                return true;
            }
        }

        return false;
    }

    /**
     * Move selection
     */
    public boolean moveSelection(int dx, int dy) {
        // With nothing selected, any direction selects the first selectable button of "Standard"
        // (creating that group if absent), silently.
        if (currentSelected == null) {
            return changeSelection(firstSelectableInGroupIfAny("Standard"), false);
        }

        // Or go to closest
        String group = findButtonGroup(currentSelected);
        // Directional moves never leave the current group. Crossing groups needs
        // moveSelectionToButtonGroup, hover or setSelected.
        T nextSelected = closestInDirection(dx, dy, group);
        return changeSelection(nextSelected, true);
    }

    public T firstSelectableInGroupIfAny(String group) {
        for (T next : getButtonGroup(group)) {
            if (next.isSelectable()) {
                return next;
            }
        }

        return null;
    }

    public boolean unselect() {
        if (currentSelected != null) {
            currentSelected.onUnselect();
            currentSelected = null;
            return true;
        }
        return false;
    }

    public boolean changeSelection(T nextSelected, boolean playSound) {
        // This rejects null, the button already selected and unselectable buttons, returning false
        // so callers can tell whether anything moved.
        if (nextSelected != null && currentSelected != nextSelected && nextSelected.isSelectable()) {
            // The group is captured before reassignment so the group-change hook can receive both
            // old and new names ("" when nothing was selected).
            String currentGroup = findButtonGroup(currentSelected);
            T previouslySelected = currentSelected;

            currentSelected = nextSelected;

            // If group changed, signal the event
            String newCurrentGroup = findButtonGroup(currentSelected);
            lastSelected.put(newCurrentGroup, currentSelected);

            // The old button is unselected only after the new one is recorded, and the hooks run
            // last, once both states are consistent.
            if (previouslySelected != null) {
                previouslySelected.onUnselect();
            }
            currentSelected.onSelect();

            if (!currentGroup.equals(newCurrentGroup)) {
                onChangeButtonGroup(currentGroup, newCurrentGroup, playSound);
            }

            onMoveSelection(playSound);

            return true;
        }

        return false;
    }

    public boolean moveSelectionToButtonGroup(String groupName) {
        T nextSelected = null;
        // A remembered button wins. Otherwise the group's first button is used, and
        // changeSelection still refuses it if it is not selectable. The switch plays no sound.
        nextSelected = lastSelected.get(groupName);
        if (nextSelected == null) {
            Array<T> buttonGroup = getButtonGroup(groupName);
            if (buttonGroup.size > 0) {
                nextSelected = buttonGroup.get(0);
            }
        }

        if (nextSelected != null) {
            return changeSelection(nextSelected, false);
        }

        return false;
    }

    /**
     * Positions are each actor's local origin in stage coordinates. The distance counts the offset
     * along the move axis fully and the cross axis at 0.2. For example, moving right from (0,0), a
     * node at (100,10) scores 102 and one at (50,60) scores 62, so the latter wins. Both pass the
     * cone test of dot above 0.5, about 60 degrees.
     */
    protected T closestInDirection(int dx, int dy, String groupName) {
        T nextSelected = null;
        // Any candidate scoring 9001 or more is never chosen.
        float closestDistance = 9001;

        final float negativeWeight = 1.8f;

        Vector2 dir = tempMoveDir.set(dx, dy).nor();

        if (currentSelected != null) {
            Actor currentSelectedActor = currentSelected.getParentActor();
            tempSelectedCoords.setZero();
            currentSelectedActor.localToStageCoordinates(tempSelectedCoords);

            for (String currentGroup : navigationNodes.keys()) {
                if (groupName == null || currentGroup.equals(groupName)) {
                    // Find a node
                    Array<T> buttonGroup = navigationNodes.get(currentGroup);
                    for (T other : buttonGroup) {
                        if (other.isSelectable()) {
                            tempOtherCoords.setZero();
                            Actor otherActor = other.getParentActor();
                            otherActor.localToStageCoordinates(tempOtherCoords);

                            // The score is computed before the condition normalizes diff, because
                            // nor() rescales the shared vector in place.
                            Vector2 diff = tempDelta.set(tempOtherCoords).sub(tempSelectedCoords);
                            float dist = 0;
                            dist += (dir.x == 0f ? Math.abs(diff.x) * 0.2f : Math.abs(diff.x));
                            dist += (dir.y == 0f ? Math.abs(diff.y) * 0.2f : Math.abs(diff.y));

                            // Must lie roughly in the direction of movement
                            if (other != currentSelected && dist < closestDistance && diff.nor().dot(dir) > 0.5f) {
                                closestDistance = dist;
                                nextSelected = other;
                            }
                        }
                    }
                }
            }

            // For wrapping, the direction is reversed and the highest score wins: the along-axis
            // offset times 1.8, minus the cross-axis offset. For example, moving right from
            // (200,0), a node at (0,0) scores 360 and beats one at (100,0) scoring 180, so
            // selection jumps to the far left end.
            if (wrap && nextSelected == null) {
                // Try to find a wrapping element
                dir.scl(-1f);
                closestDistance = -100;
                for (String currentGroup : navigationNodes.keys()) {
                    if (groupName == null || currentGroup.equals(groupName)) {
                        // Find a node
                        Array<T> buttonGroup = navigationNodes.get(currentGroup);
                        for (T other : buttonGroup) {
                            if (other.isSelectable()) {
                                tempOtherCoords.setZero();
                                Actor otherActor = other.getParentActor();
                                otherActor.localToStageCoordinates(tempOtherCoords);

                                Vector2 diff = tempDelta.set(tempOtherCoords).sub(tempSelectedCoords);
                                float dist = 0;
                                dist += (dir.x == 0f ? -Math.abs(diff.x) : Math.abs(diff.x) * negativeWeight);
                                dist += (dir.y == 0f ? -Math.abs(diff.y) : Math.abs(diff.y) * negativeWeight);
                                if (other != currentSelected && dist > closestDistance && diff.nor().dot(dir) > 0.5f) {
                                    closestDistance = dist;
                                    nextSelected = other;
                                }
                            }
                        }
                    }
                }
            }
        }

        return nextSelected;
    }

    /**
     * An empty hook for subclasses. It is called only when a selection change crosses groups.
     */
    protected void onChangeButtonGroup(String previousGroup, String newGroup, boolean playSound) {
    }

    protected void onMoveSelection(boolean playSound) {
        // The move sound is skipped on mobile unless a gamepad is connected.
        if (playSound && isPointerAvailable()) {
            SoundManager.play(SoundLibrary.MENU_MOVE);
        }
    }

    protected void onPreAcceptButton() {
        SoundManager.play(SoundLibrary.MENU_PRE_ACTION);
    }

    protected void onPressAcceptButton() {
        SoundManager.play(SoundLibrary.MENU_ACCEPT);
    }

    protected void onPressBackButton() {
        SoundManager.play(SoundLibrary.MENU_BACK);
    }

    /**
     * "Standard" is the default group name, also used by moveSelection when nothing is selected.
     */
    public void setSelected(int position) {
        setSelected("Standard", position);
    }

    public void setSelected(String groupName, int position) {
        // This bypasses changeSelection, so there is no isSelectable check, no group-change hook
        // and no sound.
        Array<T> standard = navigationNodes.get(groupName);
        if (standard != null) {
            // The position is clamped, so 5 in a three-button group selects index 2. The previous
            // element is unselected; lastSelected is not updated.
            if (currentSelected != null) {
                currentSelected.onUnselect();
            }
            currentSelected = standard.get(MathUtils.clamp(position, 0, standard.size - 1));
            currentSelected.onSelect();
        }
    }

    /**
     * This only stores the button to restore later and does not change the current selection. A
     * button in no group is stored under "".
     */
    public void setDefaultSelectedInGroup(T navigatable) {
        String group = findButtonGroup(navigatable);
        lastSelected.put(group, navigatable);
    }

    public boolean anyButtonsSelectable() {
        // Counts buttons regardless of selectability or modal state, so a group emptied by
        // removals counts as nothing.
        for (Array<T> group : navigationNodes.values()) {
            if (group.size > 0) {
                return true;
            }
        }
        return false;
    }

    public void setWrap(boolean wrap) {
        this.wrap = wrap;
    }

    public void setAllowMouseHoverChangeFocus(boolean allowMouseHoverChangeFocus) {
        this.allowMouseHoverChangeFocus = allowMouseHoverChangeFocus;
    }

    public void pushModalGroups(String... desiredModalGroups) {
        // Pushing with no names allows every group while that entry is on top.
        modalGroups.add(new Array<>(desiredModalGroups));
    }

    public Array<String> popModalGroups() {
        if (modalGroups.isEmpty()) {
            // Popping an empty stack returns a fresh empty list instead of failing.
            return new Array<>();
        }

        return modalGroups.pop();
    }

    public void clearModal() {
        modalGroups.clear();
    }

    public boolean isButtonSelectable(T button) {
        return isButtonGroupSelectable(findButtonGroup(button));
    }

    public boolean isButtonGroupSelectable(String group) {
        // For example, with [A] pushed and then [B, C], only groups B and C pass. After one pop,
        // only A passes.
        return modalGroups.isEmpty() || modalGroups.peek().isEmpty() || modalGroups.peek().contains(group, false);
    }

    public void stopHoverEffectForAllInGroup(T mainButton) {
        // Every member of the button's group gets buttonHoverOut, the given button included.
        Array<T> group = getButtonGroup(findButtonGroup(mainButton));
        for (T button : group) {
            button.buttonHoverOut();
        }
    }

    public boolean isPointerNavigationActive() {
        return anyButtonsSelectable() && isPointerAvailable();
    }

    public boolean isPointerAvailable() {
        // Always true off mobile. On mobile it requires a connected gamepad.
        return !GBJamGame.isMobile() || GBJamGame.isGamepadConnected();
    }

}

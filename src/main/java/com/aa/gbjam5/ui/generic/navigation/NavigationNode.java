/*
 * Binds a scene2d actor to menu-action callbacks and reports each handled action to its
 * NavigationScreen as an effect code. The create methods build the node, register it with the
 * screen under a button id, optionally make it the back button, and attach it to the actor as a
 * click listener. Every action, whether from a mouse click or a call with mouse false, goes
 * through handleAction. The down flag carries a press through to its release, so a non-mouse
 * release fires only after that press has marked the button down.
 */
package com.aa.gbjam5.ui.generic.navigation;

import aurelienribon.tweenengine.TweenCallback;

import com.aa.gbjam5.dal.data.input.MenuAction;
import com.aa.gbjam5.ui.element.GBElement;
import com.aa.gbjam5.ui.generic.UICallback;
import com.aa.gbjam5.ui.hack.HackedScrollPane;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.ObjectMap;

public class NavigationNode extends ClickListener implements Navigatable {

    private final NavigationScreen<NavigationNode> screen;
    private final Actor actor;
    private final ObjectMap<MenuAction, TweenCallback> callbacks;
    /**
     * Effect codes read by handleAction: 1 tells the screen the selection moved, 2 reports an
     * accept press and 3 reports a back press. Codes 4 and 5 match no case, so they cause no
     * screen call.
     */
    private final ObjectMap<MenuAction, Integer> actionEffects;
    private boolean selectable = true;
    public boolean clickable = true;
    public boolean canBeSelectedByMouseHover = true;
    public boolean down;

    private TweenCallback onSelect;
    private TweenCallback onUnSelect;

    /**
     * The accept callback is stored under ACCEPT_RELEASE, so the node acts when the button is
     * released. A press alone only shows the button as down.
     */
    public NavigationNode(NavigationScreen<NavigationNode> screen, Actor actor, TweenCallback acceptCallback) {
        this.screen = screen;
        this.actor = actor;

        callbacks = new ObjectMap<MenuAction, TweenCallback>(8);
        callbacks.put(MenuAction.ACCEPT_RELEASE, acceptCallback);

        actionEffects = new ObjectMap<MenuAction, Integer>(8);
        actionEffects.put(MenuAction.ACCEPT, 4);
        actionEffects.put(MenuAction.BACK, 5);
        actionEffects.put(MenuAction.ACCEPT_RELEASE, 2);
        actionEffects.put(MenuAction.BACK_RELEASE, 3);
        actionEffects.put(MenuAction.LEFT, 1);
        actionEffects.put(MenuAction.RIGHT, 1);
        actionEffects.put(MenuAction.UP, 1);
        actionEffects.put(MenuAction.DOWN, 1);
    }

    public static NavigationNode create(NavigationScreen<NavigationNode> navigationScreen, Actor actor,
                                        TweenCallback accept) {
        return create(navigationScreen, actor, accept, "Standard");
    }

    public static NavigationNode create(NavigationScreen<NavigationNode> navigationScreen, Actor actor,
                                        TweenCallback accept, boolean isBackButton) {
        return create(navigationScreen, actor, accept, "Standard", isBackButton);
    }

    public static NavigationNode create(NavigationScreen<NavigationNode> navigationScreen, Actor actor,
                                        TweenCallback accept, String buttonId) {
        return create(navigationScreen, actor, accept, buttonId, false);
    }

    /**
     * The listener is added last, so the node is fully set up before the actor can deliver a
     * click.
     */
    public static NavigationNode create(NavigationScreen<NavigationNode> navigationScreen, Actor actor,
                                        TweenCallback accept, String buttonId, boolean isBackButton) {
        NavigationNode node = new NavigationNode(navigationScreen, actor, accept);
        navigationScreen.addButton(buttonId, node);
        if (isBackButton) {
            // A back button still fires its callback on accept release, but with effect 3 the
            // screen runs its back handling instead of its accept handling.
            node.actionEffects.put(MenuAction.ACCEPT_RELEASE, 3);
            navigationScreen.setBackAction(buttonId, accept);
        }
        actor.addListener(node);
        return node;
    }


    public boolean hasAction(MenuAction action) {
        return callbacks.get(action) != null;
    }

    public NavigationNode addAction(TweenCallback callback, MenuAction... actions) {
        // The default effect 2 makes every added action report an accept press to the screen.
        return addAction(callback, 2, actions);
    }

    public NavigationNode addAction(TweenCallback callback, int effect, MenuAction... actions) {
        // Each action gets both a callback and an effect, so any action with a callback also has
        // an effect when handleAction unboxes it.
        for (MenuAction action : actions) {
            callbacks.put(action, callback);
            actionEffects.put(action, effect);
        }
        return this;
    }

    public void setActionEffect(MenuAction menuAction, int effect) {
        actionEffects.put(menuAction, effect);
    }

    @Override
    public boolean handleAction(MenuAction action, boolean mouse) {
        TweenCallback callback = callbacks.get(action);
        //Show the button as pressed when a press action has a matching release callback.
        if ((action == MenuAction.ACCEPT && callbacks.get(MenuAction.ACCEPT_RELEASE) != null) ||
            (action == MenuAction.BACK && callbacks.get(MenuAction.BACK_RELEASE) != null) ||
            (action == MenuAction.START && callbacks.get(MenuAction.START_RELEASE) != null)) {
            buttonActionDown();
            screen.onPreAcceptButton();
        }
        // The press highlight above is applied before this check, so a button the screen calls
        // unselectable can still appear pressed.
        if (callback == null || !screen.isButtonSelectable(this)) {
            return false;
        }
        // A keyboard release with no matching press is ignored. For example, press on node A, move
        // to B (onUnselect clears A's down flag), then release on B: B's down flag is false, so
        // nothing fires.
        if (action.isRelease() && !mouse && !down) {
            return false;
        }
        // The callback runs before the button is released and before the screen hears the effect.
        callback.onEvent(255, null);
        if (action == MenuAction.ACCEPT_RELEASE || action == MenuAction.BACK_RELEASE || action == MenuAction.START_RELEASE) {
            buttonActionUp();
        }
        //Special button action behaviors
        Integer effect = actionEffects.get(action);
        switch (effect) {
            case 1:
                screen.onMoveSelection(true);
                break;
            case 2:
                screen.onPressAcceptButton();
                break;
            case 3:
                screen.onPressBackButton();
                break;
        }
        return true;
    }

    /**
     * The onSelect chain runs before the hover highlight is applied.
     */
    @Override
    public void onSelect() {
        if (onSelect != null) {
            onSelect.onEvent(0, null);
        }
        buttonHoverOver();
    }

    @Override
    public void onUnselect() {
        if (onUnSelect != null) {
            onUnSelect.onEvent(0, null);
        }
        buttonHoverOut();
        // Clearing down here stops a later release from firing on a node the user has already
        // left.
        buttonActionUp();
    }

    @Override
    public void clicked(InputEvent event, float x, float y) {
        if (screen.allowMouseClicks()) {
            if (clickable) {
                // Passing mouse as true skips the down check, because a click is a full press and
                // release on its own.
                handleAction(MenuAction.ACCEPT_RELEASE, true);
            }
        }
    }

    @Override
    public boolean isSelectable() {
        return selectable;
    }

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    public void setOnSelect(TweenCallback onSelect) {
        this.onSelect = onSelect;
    }

    //adds call back
    public void addOnSelect(TweenCallback onSelectAdd) {
        TweenCallback oldOnSelect = onSelect;
        if (oldOnSelect == null) {
            onSelect = onSelectAdd;
        } else {
            onSelect = new UICallback() {
                @Override
                public void execute() {
                    oldOnSelect.onEvent(0, null);
                    onSelectAdd.onEvent(0, null);
                }
            };
        }
    }

    //pre made callback to scroll pane
    public void scrollOnSelect(HackedScrollPane hackedScrollPane) {
        addOnSelect(new UICallback() {
            @Override
            public void execute() {
                // The pane scrolls to the actor on each selection, after any earlier onSelect
                // callbacks.
                hackedScrollPane.scrollTo(actor);
            }
        });
    }

    public void setOnUnSelect(TweenCallback onUnSelect) {
        this.onUnSelect = onUnSelect;
    }

    public void removeFromScreen() {
        screen.removeButton(this);
    }

    public NavigationScreen<NavigationNode> getScreen() {
        return screen;
    }

    @Override
    public Actor getParentActor() {
        return actor;
    }

    /**
     * Only GBElement actors change their look. For any other actor, only the down flag is set.
     */
    protected void buttonActionDown() {
        down = true;

        if (actor instanceof GBElement) {
            ((GBElement) actor).setPressedOverride(true);
        }
    }

    protected void buttonActionUp() {
        down = false;


        if (actor instanceof GBElement) {
            ((GBElement) actor).setPressedOverride(false);
        }
    }

    protected void buttonHoverOver() {
        // Clears the hover state of other nodes in the group first, so only one node shows hover.
        // The over state is set only when a pointer is available.
        screen.stopHoverEffectForAllInGroup(this);
        if (screen.isPointerAvailable()) {
            if (actor instanceof GBElement)
                ((GBElement) actor).setOverOverride(true);
        }
    }

    @Override
    public void buttonHoverOut() {
        if (actor instanceof GBElement)
            ((GBElement) actor).setOverOverride(false);
    }

    @Override
    public boolean canBeSelectedByMouseHover() {
        return canBeSelectedByMouseHover;
    }

    /**
     * Builds a listener that calls handleAction with mouse true, so a release action fires without
     * needing down to be set.
     */
    public ClickListener getActionAsClickListener(final MenuAction action) {
        return new UICallback() {
            @Override
            public void execute() {
                handleAction(action, true);
            }
        }.asClickListener();
    }
}

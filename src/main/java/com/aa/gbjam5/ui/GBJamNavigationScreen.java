package com.aa.gbjam5.ui;

import com.aa.gbjam5.dal.data.input.InPut;
import com.aa.gbjam5.dal.data.input.MenuAction;
import com.aa.gbjam5.ui.generic.navigation.NavigationNode;
import com.aa.gbjam5.ui.generic.navigation.NavigationScreen;
import com.badlogic.gdx.scenes.scene2d.Actor;

/**
 * Menu navigation of a screen with keyboard, gamepad and mouse. It reads the "menu" controller
 * and moves the screen's {@link MenuSelector} onto the selected button.
 */
public class GBJamNavigationScreen extends NavigationScreen<NavigationNode> {

    private final MenuSelector pointer;
    private boolean pointerWanted = true;

    public GBJamNavigationScreen(AbstractScreen screen) {
        this.pointer = screen.setupMenuPointer();
    }

    @Override
    public boolean isMenuInputDown(MenuAction menuAction) {
        return InPut.menuActionDown(menuAction);
    }

    @Override
    public boolean isMenuInputPressed(MenuAction menuAction) {
        return InPut.menuActionPressed(menuAction);
    }

    @Override
    public boolean isMenuInputReleased(MenuAction menuAction) {
        return InPut.menuActionReleased(menuAction);
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        updatePointerPosition();
    }

    @Override
    protected void onMoveSelection(boolean playSound) {
        super.onMoveSelection(playSound);
        movePointer(true);
    }

    /**
     * Puts the pointer on the selected actor at once and shows or hides it: it is shown only while
     * wanted, a pointer is available and the selected actor is visible on a stage.
     */
    public void updatePointerPosition() {
        movePointer(false);
    }

    private void movePointer(boolean animate) {
        Actor selected = getSelectedActor();
        boolean visible = pointerWanted && isPointerNavigationActive()
                && selected != null && selected.getStage() != null && selected.ascendantsVisible();
        if (visible) {
            pointer.moveTo(selected, animate);
            pointer.toFront();
        }
        pointer.setVisible(visible);
    }

    public void setPointerVisible(boolean visible) {
        this.pointerWanted = visible;
        movePointer(false);
    }

    public MenuSelector getPointer() {
        return pointer;
    }
}

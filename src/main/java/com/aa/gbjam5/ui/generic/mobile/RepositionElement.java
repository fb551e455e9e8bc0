package com.aa.gbjam5.ui.generic.mobile;

import com.aa.gbjam5.GBJamGame;
import com.aa.gbjam5.dal.data.GameSettings;
import com.badlogic.gdx.math.Vector2;

/**
 * Lets the player drag the two stick centres on the options screen. A drag that starts within
 * GRAB_RADIUS_CM of a stick centre moves that stick; its offset from the default place is stored
 * in centimetres in the settings (left/rightStickRepositionX/Y).
 */
public class RepositionElement {
    public static final float GRAB_RADIUS_CM = 1.5f;

    private int draggedSide;
    private int dragPointer = -1;
    private final Vector2 grabOffset = new Vector2();
    private boolean changed;

    public void touchDown(float x, float y, int pointer, int button) {
        if (dragPointer != -1) {
            return;
        }
        float ppc = TouchControls.getTruePPCX();
        for (int side = 1; side <= 2; side++) {
            Vector2 center = MobileControlElement.getStickCenterOfArea(side, true);
            if (center.dst(x, y) <= GRAB_RADIUS_CM * ppc) {
                draggedSide = side;
                dragPointer = pointer;
                grabOffset.set(center).sub(x, y);
                return;
            }
        }
    }

    public void touchDragged(float x, float y, float lastX, float lastY, int pointer) {
        if (pointer != dragPointer) {
            return;
        }
        Vector2 defaultCenter = MobileControlElement.getDefaultStickCenter(draggedSide);
        float offsetX = (x + grabOffset.x - defaultCenter.x) / TouchControls.getTruePPCX();
        float offsetY = (y + grabOffset.y - defaultCenter.y) / TouchControls.getTruePPCY();
        GameSettings settings = GBJamGame.gameSave.gameSettings;
        if (draggedSide == 1) {
            settings.leftStickRepositionX = offsetX;
            settings.leftStickRepositionY = offsetY;
        } else {
            settings.rightStickRepositionX = offsetX;
            settings.rightStickRepositionY = offsetY;
        }
        changed = true;
    }

    public void touchUp(float x, float y, int pointer, int button) {
        if (pointer == dragPointer) {
            dragPointer = -1;
        }
    }

    /**
     * True once after the stick positions changed.
     */
    public boolean shouldRefresh() {
        boolean result = changed;
        changed = false;
        return result;
    }
}

package com.aa.gbjam5.ui.generic.mobile;

import com.aa.gbjam5.GBJamGame;
import com.aa.gbjam5.dal.data.GameSettings;
import com.aa.gbjam5.ui.AbstractScreen;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;

/**
 * One part of the touch controls: touch listeners on screen areas plus the visuals on the mobile
 * stages. Coordinates are those of the mobile input stage (window pixels, y up). Screen side 1 is
 * the left half of the screen, side 2 the right half.
 */
public abstract class MobileControlElement {

    /**
     * Distance of the default stick centre from the bottom and the side edge, in centimetres.
     */
    public static final float STICK_MARGIN_CM = 2f;

    /**
     * Gameplay input is ignored while the game is paused and the pause button is touched.
     */
    protected boolean gameplayInput = true;

    private final Array<MobileClickListener> listeners = new Array<>();

    protected void addMobileClickListener(MobileClickListener listener) {
        listeners.add(listener);
    }

    /**
     * Applies the overlay settings (alpha, scale) to the visuals.
     */
    public abstract void applyConfig();

    /**
     * Creates the visuals on the screen's mobile stages.
     */
    public abstract void initScreen(AbstractScreen screen);

    public void act(float delta) {
        for (MobileClickListener listener : listeners) {
            listener.updateValue(delta);
        }
    }

    /**
     * Shows or hides the visuals of one kind (1 movement, 2 buttons, 3 aiming).
     */
    public void setMobileVisualizationVisibility(AbstractScreen screen, int type, boolean visible, boolean fancyParticles) {
    }

    public void resetInputVectors() {
        for (MobileClickListener listener : listeners) {
            listener.reset();
        }
    }

    public void touchDown(float x, float y, int pointer, int button) {
        for (MobileClickListener listener : listeners) {
            listener.touchDown(x, y, pointer, button);
        }
    }

    public void touchUp(float x, float y, int pointer, int button) {
        for (MobileClickListener listener : listeners) {
            listener.touchUp(x, y, pointer, button);
        }
    }

    public void touchDragged(float x, float y, float lastX, float lastY, int pointer) {
        for (MobileClickListener listener : listeners) {
            listener.touchDragged(x, y, lastX, lastY, pointer);
        }
    }

    /**
     * The touch area of a screen side: the left (1) or right (2) half of the screen.
     */
    public static Rectangle getHitArea(int screenSide) {
        float width = Gdx.graphics.getWidth();
        float height = Gdx.graphics.getHeight();
        if (screenSide == 1) {
            return new Rectangle(0, 0, width / 2f, height);
        }
        return new Rectangle(width / 2f, 0, width / 2f, height);
    }

    /**
     * Centre of the stick on a screen side: STICK_MARGIN_CM from the bottom and the outer edge,
     * moved by the reposition setting of that side (in centimetres, see RepositionElement).
     *
     * @param keepInArea keep the centre at least one centimetre inside the side's area
     */
    public static Vector2 getStickCenterOfArea(int screenSide, boolean keepInArea) {
        Vector2 center = getDefaultStickCenter(screenSide);
        float ppcX = TouchControls.getTruePPCX();
        float ppcY = TouchControls.getTruePPCY();
        GameSettings settings = GBJamGame.gameSave.gameSettings;
        if (screenSide == 1) {
            center.add(settings.leftStickRepositionX * ppcX, settings.leftStickRepositionY * ppcY);
        } else {
            center.add(settings.rightStickRepositionX * ppcX, settings.rightStickRepositionY * ppcY);
        }
        if (keepInArea) {
            Rectangle area = getHitArea(screenSide);
            center.x = MathUtils.clamp(center.x, area.x + ppcX, Math.max(area.x + ppcX, area.x + area.width - ppcX));
            center.y = MathUtils.clamp(center.y, area.y + ppcY, Math.max(area.y + ppcY, area.y + area.height - ppcY));
        }
        return center;
    }

    /**
     * Stick centre of a side before the reposition setting is applied.
     */
    static Vector2 getDefaultStickCenter(int screenSide) {
        float marginX = TouchControls.getTruePPCX() * STICK_MARGIN_CM;
        float marginY = TouchControls.getTruePPCY() * STICK_MARGIN_CM;
        float x = screenSide == 1 ? marginX : Gdx.graphics.getWidth() - marginX;
        return new Vector2(x, marginY);
    }
}

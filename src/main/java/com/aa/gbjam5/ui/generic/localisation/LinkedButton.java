package com.aa.gbjam5.ui.generic.localisation;

import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;

/**
 * A button that also looks hovered or pressed while the button linked to it is.
 */
public class LinkedButton extends Button {
    private LinkedButton linked;

    public LinkedButton(Skin skin, String styleName) {
        super(skin, styleName);
    }

    /**
     * Links both ways.
     */
    public void link(LinkedButton other) {
        this.linked = other;
        other.linked = this;
    }

    @Override
    public boolean isOver() {
        return super.isOver() || (linked != null && linked.isOwnOver());
    }

    @Override
    public boolean isPressed() {
        return super.isPressed() || (linked != null && linked.isOwnPressed());
    }

    private boolean isOwnOver() {
        return super.isOver();
    }

    private boolean isOwnPressed() {
        return super.isPressed();
    }
}

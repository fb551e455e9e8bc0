package com.aa.gbjam5.ui.hack;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;

/**
 * A ScrollPane that can scroll to show a given actor somewhere inside its widget.
 */
public class HackedScrollPane extends ScrollPane {
    private final Vector2 temp = new Vector2();

    public HackedScrollPane(Actor widget, Skin skin) {
        super(widget, skin);
    }

    /**
     * Scrolls so the descendant (an actor inside the widget) is visible. Does nothing for an
     * actor that is not inside the widget.
     */
    public void scrollTo(Actor descendant) {
        Actor widget = getActor();
        if (widget == null || descendant == null || !descendant.isDescendantOf(widget)) {
            return;
        }
        // Layout first, so the descendant's position is final.
        validate();
        descendant.localToAscendantCoordinates(widget, temp.set(0, 0));
        scrollTo(temp.x, temp.y, descendant.getWidth(), descendant.getHeight());
    }
}

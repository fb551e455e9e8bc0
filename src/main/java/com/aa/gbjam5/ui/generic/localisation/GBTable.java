/*
 * A skin-backed Table that passes touches only to its children and can cycle its background
 * through named skin drawables on a timer. Its addL overloads each build a GBLabel from a
 * translation code and register it with the owning screen's locale listeners. Each applies its
 * wrap, alignment, style, colour or postfix, then adds the label as a cell.
 */
package com.aa.gbjam5.ui.generic.localisation;

import com.aa.gbjam5.GBJamGame;
import com.aa.gbjam5.ui.AbstractScreen;
import com.aa.tonigdx.logic.Timer;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Array;

public class GBTable extends Table {

    private AbstractScreen screen;

    private Timer animationTimer;
    private Array<String> animatedBackgrounds;
    private int currentBackground;

    public GBTable(AbstractScreen screen) {
        super(GBJamGame.skin);
        // The table itself takes no hits; touches reach only its children.
        setTouchable(Touchable.childrenOnly);
        this.screen = screen;
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        if (animationTimer != null) {
            if (animationTimer.advanceAndCheckTimer(delta)) {
                animationTimer.reduceTimerOnce();
                currentBackground++;
                // Wraps the index around; with two names it runs 0, 1, 0.
                if (currentBackground >= animatedBackgrounds.size) {
                    currentBackground = 0;
                }
                // Table.setBackground with a name looks the drawable up in the skin.
                setBackground(animatedBackgrounds.get(currentBackground));
            }
        }
    }

    /**
     * Needs at least one name, since the first is shown at once; the cycle restarts at 0.
     */
    public void setAnimatedBackground(float timerThreshold, String... animatedBackgrounds) {
        this.animationTimer = new Timer(timerThreshold, false);
        currentBackground = 0;
        this.animatedBackgrounds = Array.with(animatedBackgrounds);
        setBackground(animatedBackgrounds[0]);
    }

    public void stopAnimatedBackground() {
        // Leaves the last shown background in place.
        this.animationTimer = null;
    }

    public Cell<GBLabel> addL(String code) {
        return add(new GBLabel(code, getSkin()).register(screen));
    }

    public Cell<GBLabel> addL(String code, boolean wrap) {
        GBLabel label = new GBLabel(code, getSkin()).register(screen);
        label.setWrap(wrap);
        return add(label);
    }

    public Cell<GBLabel> addL(String code, boolean wrap, int align) {
        GBLabel label = new GBLabel(code, getSkin()).register(screen);
        label.setWrap(wrap);
        label.setAlignment(align);
        return add(label);
    }

    public Cell<GBLabel> addL(String code, String styleName, Color color) {
        return add(new GBLabel(code, getSkin(), styleName, color).register(screen));
    }

    public Cell<GBLabel> addL(String code, String styleName) {
        return add(new GBLabel(code, getSkin(), styleName).register(screen));
    }

    @SuppressWarnings("unused")
    public Cell<GBLabel> addL(String code, String postfix, String styleName, int align) {
        // Same as the full overload with wrapping off.
        return addL(code, postfix, styleName, align, false);
    }

    public Cell<GBLabel> addL(String code, String postfix, String styleName, int align, boolean wrap) {
        // withPostfix sets the text again right away, so the label shows the code text plus
        // postfix before it is added.
        GBLabel label = new GBLabel(code, getSkin(), styleName).withPostfix(postfix).register(screen);
        label.setAlignment(align);
        label.setWrap(wrap);
        return add(label);
    }
}

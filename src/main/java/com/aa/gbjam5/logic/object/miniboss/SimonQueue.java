package com.aa.gbjam5.logic.object.miniboss;

import com.aa.gbjam5.ui.element.AnimationImage;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Array;

/**
 * HUD row that shows the sequence Simon has learned so far, one icon per attack plus an empty slot
 * for every attack still to come. The attack being replayed is highlighted and the newest one
 * blinks.
 */
public class SimonQueue extends Table {

    private final Simon simon;
    private final int maxAttacks;
    private final Array<AnimationImage> icons = new Array<>();
    private int shownCount;
    private float blink;

    public SimonQueue(Simon simon, int maxAttacks) {
        this.simon = simon;
        this.maxAttacks = maxAttacks;
        // Built at once with all its slots, so its size is known before it is positioned.
        rebuild();
    }

    private void rebuild() {
        clearChildren();
        icons.clear();
        Array<SimonAttack> history = simon.getHistory();
        for (int i = 0; i < maxAttacks; i++) {
            AnimationImage icon;
            if (i < history.size) {
                icon = AnimationImage.create(history.get(i).type.name + "_crosshair");
            } else {
                icon = AnimationImage.create("simon_queue_empty");
            }
            icons.add(icon);
            add(icon).pad(1);
        }
        pack();
        shownCount = history.size;
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        if (shownCount != simon.getHistory().size) {
            rebuild();
        }
        blink += delta;
        int active = simon.getCurrentActive();
        int learned = simon.getLastLearned();
        for (int i = 0; i < icons.size; i++) {
            AnimationImage icon = icons.get(i);
            if (i == active) {
                icon.setColor(Color.WHITE);
            } else if (i == learned) {
                icon.setColor(1, 1, 1, blink % 16 < 8 ? 1 : 0.3f);
            } else {
                icon.setColor(1, 1, 1, i < shownCount ? 0.6f : 0.3f);
            }
        }
    }
}

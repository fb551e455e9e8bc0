/*
 * A scene2d actor that stacks ammo pips for the weapon it last saw. processMessage picks up the
 * player's weapon on ammo use, reload or weapon change. draw reads that weapon's maximum and
 * remaining limited ammo every frame. Nothing is drawn until a weapon is set and the actor is on a
 * stage.
 */
package com.aa.gbjam5.logic.object.hud;

import com.aa.gbjam5.logic.message.Event;
import com.aa.gbjam5.logic.message.MessageListener;
import com.aa.gbjam5.logic.object.Player;
import com.aa.gbjam5.logic.object.weapon.Weapon;
import com.aa.tonigdx.dal.AnimationsLoader;
import com.aa.tonigdx.logic.animation.AnimationSheet;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;

/**
 * The limited-ammo counter of the current weapon: a column of pips in the screen's lower right,
 * full ones for shots left. Follows the ammo and weapon change events.
 */
public class AmmoBar extends Actor implements MessageListener {

    private static final float MARGIN = 4;
    private static final float PIP_SPACING = 1;

    private final AnimationSheet full;
    private final AnimationSheet empty;
    private Weapon weapon;

    public AmmoBar() {
        // Two separate sheet instances are fetched so that each can hold its own current
        // animation, full or empty.
        full = AnimationsLoader.getInstance().getAnimationSheetInstance("ammo_bar");
        full.setCurrentAnimation("full");
        empty = AnimationsLoader.getInstance().getAnimationSheetInstance("ammo_bar");
        empty.setCurrentAnimation("empty");
    }

    public void setWeaponType(Weapon weapon) {
        this.weapon = weapon;
    }

    @Override
    public void processMessage(Event event, Object data) {
        // Only these three events, with the Player as data, change the weapon; any other data
        // leaves it as it was.
        if ((event == Event.AMMO_USE || event == Event.AMMO_RELOAD || event == Event.WEAPON_CHANGED)
                && data instanceof Player) {
            setWeaponType(((Player) data).getWeapon());
        }
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        if (weapon == null || getStage() == null) return;
        TextureRegion fullFrame = full.getCurrentFrame();
        TextureRegion emptyFrame = empty.getCurrentFrame();
        float w = fullFrame.getRegionWidth();
        float h = fullFrame.getRegionHeight();
        // The bar is anchored at the bottom right: 4 in from the right edge, minus one pip's
        // width, with the first pip 4 up from the bottom.
        float x = getStage().getWidth() - MARGIN - w;
        float y = MARGIN;
        int max = weapon.getMaxLimitedAmmo();
        int left = weapon.getLimitedAmmoCount();
        // Pips stack upward, with the lowest left pips full; e.g. max 5 with 2 left draws two full
        // pips at the bottom and three empty ones above, and max 0 draws nothing. Both kinds use
        // the full frame's size.
        for (int i = 0; i < max; i++) {
            batch.draw(i < left ? fullFrame : emptyFrame, x, y, w, h);
            y += h + PIP_SPACING;
        }
    }
}

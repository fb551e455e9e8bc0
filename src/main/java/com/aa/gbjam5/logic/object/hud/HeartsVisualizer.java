/*
 * Neither an actor nor an entity, so the owner must call act every frame to tick the icon
 * animation and timers, and call render with a world batch. The show overloads turn health or
 * token changes into a pop-up: showChange restarts the show timer and records which icon indices
 * changed. render draws max icons in a row above the player, along its up vector, fading over the
 * end of the show time and blinking the changed icons.
 */
package com.aa.gbjam5.logic.object.hud;

import com.aa.gbjam5.logic.GBManager;
import com.aa.gbjam5.logic.object.DamageContainer;
import com.aa.gbjam5.logic.object.Player;
import com.aa.gbjam5.logic.object.pickup.HealthPickup;
import com.aa.tonigdx.dal.AnimationsLoader;
import com.aa.tonigdx.logic.animation.AnimationSheet;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;

/**
 * A row of icons over the player's head, drawn in the world: hearts for health (kind 0) or
 * super dash tokens (kind 1). It pops up for a while whenever the value changes, blinking the
 * icons that changed, and fades out again.
 */
public class HeartsVisualizer {

    public static final int HEARTS = 0;
    public static final int TOKENS = 1;

    /**
     * Times are in delta units: the pop-up lasts 120, fading over its last 20, and changed icons
     * blink for 40.
     */
    private static final float SHOW_TIME = 120;
    private static final float FADE_TIME = 20;
    private static final float HIGHLIGHT_TIME = 40;
    private static final float SPACING = 9;
    private static final float EMPTY_ALPHA = 0.3f;

    private final Player player;
    private final int kind;
    private final AnimationSheet icon;

    private float showTimer;
    private float highlightTimer;
    /**
     * The blinking icons are the half-open index range from highlightFrom up to, but not
     * including, highlightTo.
     */
    private int highlightFrom, highlightTo;

    private final Vector2 up = new Vector2();
    private final Vector2 side = new Vector2();
    private final Vector2 pos = new Vector2();
    private final Color oldColor = new Color();

    public HeartsVisualizer(Player player, int kind) {
        this.player = player;
        this.kind = kind;
        this.icon = AnimationsLoader.getInstance().getAnimationSheetInstance(kind == TOKENS ? "token_pickup_mini" : "heart");
    }

    public void act(GBManager gbManager, float delta) {
        icon.act(delta);
        // The timers are clamped at 0, so render's showTimer test hides the row and the fade alpha
        // never goes negative.
        showTimer = Math.max(0, showTimer - delta);
        highlightTimer = Math.max(0, highlightTimer - delta);
    }

    private int current() {
        // Fractional health rounds up, so 2.5 health fills 3 hearts.
        return kind == TOKENS ? player.getSuperDashTokens() : (int) Math.ceil(player.getHealth());
    }

    private int max() {
        return kind == TOKENS ? player.getMaxSuperDashTokens() : (int) Math.ceil(player.getMaxHealth());
    }

    public void render(Batch batch) {
        if (showTimer <= 0 || !player.isAlive()) return;
        int max = max();
        int current = current();
        // The alpha stays 1 until the last 20 units, then falls linearly: showTimer 10 gives 0.5.
        float alpha = Math.min(1, showTimer / FADE_TIME);
        // The blink works in 4-unit phases: highlightTimer 39 gives phase 9 (odd), so the icon is
        // drawn; 35 gives phase 8 (even), so it is hidden.
        boolean blinkOff = highlightTimer > 0 && ((int) (highlightTimer / 4)) % 2 == 0;

        up.set(player.upVector());
        // side points clockwise from up. The row starts half its width back along side, e.g. max 3
        // puts icons at -9, 0 and +9 from the point above the player.
        side.set(up).rotate90(-1);
        // Tokens sit one row above the hearts.
        float height = player.getRadius() + 10 + (kind == TOKENS ? SPACING : 0);
        // The row sits 10 beyond the player's radius, and token rows sit 9 further out than heart
        // rows.
        player.getCenterReuse(pos).mulAdd(up, height).mulAdd(side, -(max - 1) * SPACING / 2f);

        TextureRegion frame = icon.getCurrentFrame();
        float w = frame.getRegionWidth();
        float h = frame.getRegionHeight();
        // The batch colour is saved and restored after the loop so the per-icon alpha does not
        // carry over into later draws.
        oldColor.set(batch.getColor());
        for (int i = 0; i < max; i++) {
            boolean highlighted = i >= highlightFrom && i < highlightTo;
            if (!(highlighted && blinkOff)) {
                float a = (i < current ? 1 : EMPTY_ALPHA) * alpha;
                batch.setColor(oldColor.r, oldColor.g, oldColor.b, oldColor.a * a);
                // Each icon is centred on pos and rotated by the player's rotation about its own
                // centre, so the row stays level relative to the player.
                batch.draw(frame, pos.x - w / 2f, pos.y - h / 2f, w / 2f, h / 2f, w, h, 1, 1, player.getRotation());
            }
            pos.mulAdd(side, SPACING);
        }
        batch.setColor(oldColor);
    }

    /**
     * Pops the row up (or hides it at once).
     */
    public void show(boolean visible) {
        showTimer = visible ? SHOW_TIME : 0;
    }

    private void showChange(float initial, float fin) {
        show(true);
        highlightFrom = (int) Math.floor(Math.min(initial, fin));
        // Flooring the smaller value and ceiling the larger covers every icon touched: health
        // going from 3.5 to 1 highlights indices 1 to 3.
        highlightTo = (int) Math.ceil(Math.max(initial, fin));
        highlightTimer = HIGHLIGHT_TIME;
    }

    public void show(HealthPickup.HealthEffectData data) {
        showChange(data.initialHealth, data.finalHealth);
    }

    public void show(DamageContainer data) {
        showChange(data.initialHealth, data.finalHealth);
    }

    public void show(HealthPickup.TokenEffectData data) {
        showChange(data.initialDashTokens, data.finalDashTokens);
    }
}

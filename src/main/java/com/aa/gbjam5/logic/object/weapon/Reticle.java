package com.aa.gbjam5.logic.object.weapon;

import com.aa.gbjam5.logic.object.Player;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;

/**
 * The weapon's aiming marks drawn around the player. Each mark sits at a base offset, given as
 * {sideways, forwards} pixels in the frame of the aim, plus its grow offset times the current
 * percent. Marks on the left (negative sideways) are mirrored. The animation's key frames are the
 * looks a mark can take, picked by the update calls.
 */
public class Reticle {

    private final TextureRegion[] frames;
    private final int[][] basePixels;
    private final int[][] growPixels;
    private final int[] frameOfMark;
    private final boolean[] hidden;
    private float percent;
    private int fullChargeOffsetX, fullChargeOffsetY;
    private final Vector2 center = new Vector2();
    private final Vector2 forward = new Vector2();
    private final Vector2 side = new Vector2();

    public Reticle(Animation<TextureRegion> animation, int[][] basePixels, int[][] growPixels) {
        this.frames = animation.getKeyFrames();
        this.basePixels = basePixels;
        this.growPixels = growPixels;
        this.frameOfMark = new int[basePixels.length];
        this.hidden = new boolean[basePixels.length];
    }

    /**
     * At a percent of 1 or more all marks are moved by this extra offset.
     */
    public void setFullChargeOffset(int x, int y) {
        fullChargeOffsetX = x;
        fullChargeOffsetY = y;
    }

    public void updatePosition(Player player, Vector2 aim, float percent, int frameIndex) {
        this.percent = percent;
        for (int i = 0; i < basePixels.length; i++) {
            frameOfMark[i] = frameIndex;
            hidden[i] = false;
        }
    }

    /**
     * A disabled reticle shows the second frame.
     */
    public void updatePosition(Player player, Vector2 aim, float percent, boolean disabled) {
        updatePosition(player, aim, percent, disabled ? 1 : 0);
    }

    /**
     * Only the mark of the hand that throws next is shown, the first mark for the right hand.
     */
    public void updatePositionBoomerang(Player player, Vector2 aim, float percent, boolean handside) {
        updatePosition(player, aim, percent, player.canShoot() ? 0 : 1);
        for (int i = 0; i < basePixels.length; i++) {
            boolean rightMark = basePixels[i][0] >= 0;
            hidden[i] = rightMark != handside;
        }
    }

    /**
     * The marks come in pairs, one pair per shell: loaded shells are shown full, empty ones with
     * the second frame, and the next shell to be reloaded creeps in with the reload.
     */
    public void updateShotgunPosition(Player player, Vector2 aim, int ammo, float reloadPercent) {
        this.percent = 0;
        for (int i = 0; i < basePixels.length; i++) {
            int shell = i / 2;
            hidden[i] = false;
            if (shell < ammo) {
                frameOfMark[i] = 0;
            } else if (shell == ammo && reloadPercent < 1f) {
                frameOfMark[i] = 1;
            } else {
                frameOfMark[i] = Math.min(2, frames.length - 1);
            }
        }
    }

    public void render(Batch batch, Player player, Vector2 aim) {
        if (player == null || aim == null || aim.isZero()) {
            return;
        }
        player.getCenterReuse(center);
        forward.set(aim).nor();
        side.set(forward).rotate90(-1);
        float rotation = forward.angleDeg() - 90;
        boolean full = percent >= 1f;
        for (int i = 0; i < basePixels.length; i++) {
            if (hidden[i]) {
                continue;
            }
            float sx = basePixels[i][0];
            float fy = basePixels[i][1];
            if (growPixels != null && i < growPixels.length) {
                float grow = MathUtils.clamp(percent, 0, 1);
                sx += growPixels[i][0] * grow;
                fy += growPixels[i][1] * grow;
            }
            if (full) {
                sx += sx < 0 ? -fullChargeOffsetX : fullChargeOffsetX;
                fy += fullChargeOffsetY;
            }
            TextureRegion region = frames[MathUtils.clamp(frameOfMark[i], 0, frames.length - 1)];
            float w = region.getRegionWidth();
            float h = region.getRegionHeight();
            float x = Math.round(center.x + side.x * sx + forward.x * fy);
            float y = Math.round(center.y + side.y * sx + forward.y * fy);
            float flip = basePixels[i][0] < 0 ? -1 : 1;
            batch.draw(region, x - w / 2f, y - h / 2f, w / 2f, h / 2f, w, h, flip, 1, rotation);
        }
    }
}

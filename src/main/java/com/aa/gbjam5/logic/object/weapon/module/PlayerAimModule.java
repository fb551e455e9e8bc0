package com.aa.gbjam5.logic.object.weapon.module;

import com.aa.gbjam5.logic.GBManager;
import com.aa.gbjam5.logic.object.Player;
import com.badlogic.gdx.math.Vector2;

/**
 * Points each shot at the player, keeping the direction's length. The aim is taken from the
 * assumed center when one is set, otherwise from the shot position. Without a player the
 * direction stays as it is.
 */
public class PlayerAimModule implements BurstModule {

    private final Vector2 assumedCenter = new Vector2();
    private boolean useAssumedCenter;
    private final Vector2 temp = new Vector2();

    public void setAssumedCenter(Vector2 assumedCenter) {
        this.assumedCenter.set(assumedCenter);
        useAssumedCenter = true;
    }

    @Override
    public void modify(GBManager manager, Vector2 position, Vector2 direction, boolean preview) {
        Player player = manager.findPlayer();
        if (player != null) {
            float length = direction.len();
            if (length == 0) {
                length = 1;
            }
            player.getCenterReuse(temp).sub(useAssumedCenter ? assumedCenter : position);
            if (!temp.isZero()) {
                direction.set(temp).setLength(length);
            }
        }
    }

    @Override
    public void reset(GBManager manager) {

    }
}

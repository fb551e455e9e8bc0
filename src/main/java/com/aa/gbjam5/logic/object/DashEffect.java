package com.aa.gbjam5.logic.object;

import com.aa.gbjam5.logic.GBManager;
import com.aa.tonigdx.maths.Collision;
import com.badlogic.gdx.graphics.g2d.Batch;

/**
 * The invisible hitbox of the player's dash. The player switches it on and moves it along while
 * dashing; enemies it touches get the dash's damage and stun. It can't be hurt itself.
 */
public class DashEffect extends BaseThingy {

    private final Player player;

    public DashEffect(Player player, float hitboxSize) {
        // Present on no layer, colliding with the enemy layer.
        super(0, 8);
        this.player = player;
        setTeam(1);
        setHitBoxCentral(hitboxSize, hitboxSize);
        setContactDamage(0);
        setSolidForBullets(false);
        canShowHealthbar = false;
        canShowDamageNumbers = false;
        validTarget = false;
        stunAble = false;
        setActive(false);
    }

    @Override
    protected void innerAct(GBManager manager, float deltaTime) {
        setDimensionOfBeing(player.getDimensionOfBeing());
    }

    @Override
    protected void handleCollisionWithEnemy(BaseThingy enemy, Collision collision, GBManager gbManager) {
        if (player.isDashing() && enemy.handleReflection(gbManager, player).interact) {
            player.applyDashEffect(gbManager, enemy, collision, player);
        }
    }

    @Override
    public boolean isDamageAble() {
        return false;
    }

    @Override
    public void render(Batch batch) {
    }
}

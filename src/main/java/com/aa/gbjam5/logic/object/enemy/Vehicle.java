package com.aa.gbjam5.logic.object.enemy;

import com.aa.gbjam5.logic.GBManager;
import com.aa.gbjam5.logic.object.BaseThingy;
import com.aa.gbjam5.logic.object.Player;
import com.badlogic.gdx.math.Vector2;

/**
 * Something the player can ride. While riding, the player forwards its input, recoil and incoming
 * damage to the vehicle instead of handling them itself.
 */
public interface Vehicle {

    void drive(GBManager gbManager, Player player, Vector2 move, Vector2 aim);

    void push(GBManager gbManager, Player player, Vector2 direction);

    void damage(GBManager gbManager, Player player, BaseThingy attacker, float damage);

    void exit(GBManager gbManager, Player player);

    boolean isDomesticated();
}

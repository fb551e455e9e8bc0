package com.aa.gbjam5.logic.object.miniboss;

import com.badlogic.gdx.math.Vector2;

/**
 * One attack Simon has learned: its kind and the point it was aimed at.
 */
public class SimonAttack {

    public enum Type {
        SNIPER("sniper"),
        TRIPLE_LASER("triple_laser"),
        FOUR_BOMB("four_bomb"),
        FLOOR("floor"),
        DOUBLE_BOUNCE("double_bounce"),
        FIVE_FAN("five_fan");

        /**
         * Prefix of the animation sheets that show this attack (crosshair and queue icon).
         */
        public final String name;

        Type(String name) {
            this.name = name;
        }
    }

    public final Type type;
    public final Vector2 target;

    public SimonAttack(Type type, Vector2 target) {
        this.type = type;
        this.target = new Vector2(target);
    }
}

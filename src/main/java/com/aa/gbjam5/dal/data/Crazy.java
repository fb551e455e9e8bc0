/*
 * Camera options, each with a translation-key suffix. next, prev and getPostfix walk only the four
 * constants in the crazies order. indexOf falls back to 0 for a constant outside that order, so
 * for DEFINITELY or PROBABLY, next gives NO and prev gives INSTANT.
 */
package com.aa.gbjam5.dal.data;

import com.badlogic.gdx.utils.Array;

public enum Crazy {

    NO("none"),
    YES("90"),
    ABSOLUTELY("default"),
    DEFINITELY("vlambeer"),
    PROBABLY("dynamic"),
    INSTANT("instant"),
    ;

    /**
     * Cycle order for next, prev and the numbered postfix.
     */
    private static final Crazy[] crazies = new Crazy[]{ABSOLUTELY, NO, YES, INSTANT, };

    private final String displaycode;

    Crazy(String displaycode) {
        this.displaycode = displaycode;
    }

    public Crazy next() {
        final Crazy[] crazies = Crazy.crazies;
        final int i = indexOf() + 1;
        // Wraps past the end: INSTANT is at 3, i becomes 4, and 4 >= 4 yields ABSOLUTELY.
        return crazies[(i >= crazies.length ? 0 : i)];
    }

    public Crazy prev() {
        final Crazy[] crazies = Crazy.crazies;
        final int i = indexOf() - 1;
        // Wraps before the start: ABSOLUTELY gives i = -1, so the last entry, INSTANT, is
        // returned.
        return crazies[i < 0 ? crazies.length - 1 : i];
    }

    private int indexOf() {
        Crazy[] crazies = Crazy.crazies;
        for (int i = 0; i < crazies.length; i++) {
            if (crazies[i] == this) {
                return i;
            }
        }
        return 0;
    }

    public boolean isMoveCamera() {
        return this == ABSOLUTELY || this == PROBABLY || this == INSTANT;
    }

    public boolean isMoveSidewaysCamera() {
        return this == PROBABLY;
    }

    public String getDisplaycode() {
        return "option.camera." + displaycode;
    }

    public String getPostfix() {
        // One-based position in the cycle, for example ABSOLUTELY gives " (1)" and INSTANT gives "
        // (4)"; a constant not in the cycle gets -1 from indexOf and so " (0)".
        return " (" + (1 + Array.with(crazies).indexOf(this, true)) + ")";
    }

    public boolean isFixedCamera() {
        return this == NO;
    }

}

/*
 * Lets the tween engine fade the static base music volume. The target instance and tween type are
 * ignored, so every type reads and writes GBJamGame.BASE_MUSIC_VOL.
 */
package com.aa.gbjam5.ui.tween;

import aurelienribon.tweenengine.TweenAccessor;
import com.aa.gbjam5.GBJamGame;

/**
 * Tween type 0: the base music volume (GBJamGame.BASE_MUSIC_VOL), applied at once.
 */
public class GameAccessor implements TweenAccessor<GBJamGame> {
    public static final int MUSIC_VOLUME = 0;

    @Override
    public int getValues(GBJamGame target, int tweenType, float[] returnValues) {
        returnValues[0] = GBJamGame.BASE_MUSIC_VOL;
        return 1;
    }

    @Override
    public void setValues(GBJamGame target, int tweenType, float[] newValues) {
        GBJamGame.BASE_MUSIC_VOL = newValues[0];
        // Runs on every tween step, so the volume changes during the fade and not only at its end.
        GBJamGame.getInstance().updateAudioVol();
    }
}

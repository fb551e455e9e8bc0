package com.aa.gbjam5.logic;

import com.aa.gbjam5.GBJamGame;
import com.aa.gbjam5.dal.data.GameSettings;
import com.aa.gbjam5.dal.palette.GBColorSchema;
import com.aa.gbjam5.logic.object.Player;

/**
 * Chooses the palette during gameplay. Each choice is a pair of indexed palettes, one for full
 * and one for empty player health, mixed by the health lost. The stage palette gives the pairs
 * {stage full, stage empty, boss full, boss empty}; colour layers put other pairs on top, and the
 * highest active layer wins. Layers 1-2 (boss attacks) and 4 (dash aiming) follow their settings.
 */
public class ColorDynamizer {

    private static final int LAYERS = 6;

    private final GBManager gbManager;
    private final int[] layerFull = new int[LAYERS];
    private final int[] layerEmpty = new int[LAYERS];
    private final boolean[] layerActive = new boolean[LAYERS];
    private Integer[] stagePalette;
    private boolean bossPalette;

    private float pendingFade;
    private boolean dirty = true;
    private int shownFull = -1, shownEmpty = -1;
    private float shownMix = -1;

    public ColorDynamizer(GBManager gbManager) {
        this.gbManager = gbManager;
    }

    public void setColorLayer(int layer, int paletteFull, int paletteEmpty, float fadeTime) {
        layerFull[layer] = paletteFull;
        layerEmpty[layer] = paletteEmpty;
        layerActive[layer] = true;
        pendingFade = fadeTime;
        dirty = true;
    }

    public void clearColorLayer(int layer, float fadeTime) {
        layerActive[layer] = false;
        pendingFade = fadeTime;
        dirty = true;
    }

    public void setStagePalette(Integer[] stagePalette) {
        this.stagePalette = stagePalette;
        dirty = true;
    }

    public void changeToBossPalette(boolean bossPalette) {
        this.bossPalette = bossPalette;
        pendingFade = 30;
        dirty = true;
    }

    /**
     * Shows the current choice again, e.g. after the palettes themselves changed.
     */
    public void refresh(float fadeTime) {
        pendingFade = fadeTime;
        dirty = true;
    }

    private boolean layerAllowed(int layer, GameSettings settings) {
        if (layer == 1 || layer == 2) return settings.dynamicColorsBossAttack;
        if (layer == 4) return settings.dynamicColorsDashAiming;
        return true;
    }

    /**
     * Runs every frame. With the dynamic palette switched off, the palette is left alone.
     */
    public void handleDynamicPalette(boolean dynamicPalette) {
        // A fake manager (e.g. the options screen's testing range) leaves the palette alone.
        if (!dynamicPalette || gbManager.isFake) return;
        GameSettings settings = GBJamGame.gameSave.gameSettings;

        int full = -1, empty = -1;
        for (int i = LAYERS - 1; i >= 0; i--) {
            if (layerActive[i] && layerAllowed(i, settings)) {
                full = layerFull[i];
                empty = layerEmpty[i];
                break;
            }
        }
        if (full < 0) {
            if (stagePalette == null || stagePalette.length < 2) return;
            int offset = bossPalette && stagePalette.length >= 4 ? 2 : 0;
            full = stagePalette[offset];
            empty = stagePalette[offset + 1];
        }

        float mix = 0;
        if (settings.dynamicColorsHealth) {
            Player player = gbManager.findPlayer();
            if (player != null && player.getMaxHealth() > 0) {
                mix = 1 - Math.max(0, player.getHealth()) / player.getMaxHealth();
            } else {
                // Without a living player the last mix stays.
                mix = Math.max(0, shownMix);
            }
        }

        if (dirty || full != shownFull || empty != shownEmpty || Math.abs(mix - shownMix) > 0.001f) {
            float fade = dirty ? pendingFade : 10;
            dirty = false;
            shownFull = full;
            shownEmpty = empty;
            shownMix = mix;
            ColorMaster colorMaster = GBJamGame.colorMaster;
            GBColorSchema mixed = GBColorSchema.interpolateSchema(colorMaster.getDynamicPalette(full), colorMaster.getDynamicPalette(empty), mix);
            colorMaster.changeColorSchemaTarget(mixed, fade);
        }
    }
}

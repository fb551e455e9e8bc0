/*
 * Each frame, reads the colour master's current schema into four colour pickers. The first picker
 * changed in a frame creates a copy of the schema, every change in that frame goes into that copy,
 * and the copy is then passed to changeColorSchemaTarget. The buttons below call the colour
 * master's palette operations directly, passing the gameplay screen to those that take it.
 */
package com.aa.gbjam5.ui.editor;

import com.aa.gbjam5.GBJamGame;
import com.aa.gbjam5.dal.palette.DynamicPalette;
import com.aa.gbjam5.dal.palette.GBColorSchema;
import com.aa.gbjam5.ui.GameplayScreen;
import com.badlogic.gdx.graphics.Color;

import imgui.ImGui;

/**
 * Edits the four colours of the current palette and drives the palette tools of the colour
 * master (randomise, shuffle, load, dynamic palette index).
 */
public class PaletteEditor extends ImGuiEditor {

    private final GameplayScreen screen;
    /**
     * Scratch buffer for colorEdit3, refilled from the schema before each of the four calls.
     */
    private final float[] rgb = new float[3];
    /**
     * Keeps the slider value between frames. The value is applied only when Apply is pressed.
     */
    private final int[] dynamicIndex = new int[1];

    public PaletteEditor(GameplayScreen screen) {
        super("Palette");
        this.screen = screen;
    }

    @Override
    protected void drawContent() {
        GBColorSchema current = GBJamGame.colorMaster.schema;
        GBColorSchema edited = null;
        for (int i = 0; i < 4; i++) {
            Color color = current.getColorZeroIndexed(i);
            rgb[0] = color.r;
            rgb[1] = color.g;
            rgb[2] = color.b;
            if (ImGui.colorEdit3("Color " + (i + 1), rgb)) {
                if (edited == null) {
                    // The copy is made only on the first edit of a frame, so frames without edits
                    // build no new schema.
                    edited = new GBColorSchema(current);
                }
                edited.getColorZeroIndexed(i).set(rgb[0], rgb[1], rgb[2], 1f);
            }
        }
        if (edited != null) {
            GBJamGame.colorMaster.changeColorSchemaTarget(edited);
        }

        if (ImGui.button("Randomize")) {
            GBJamGame.colorMaster.randomizeCurrentPalette(screen);
        }
        ImGui.sameLine();
        if (ImGui.button("Shuffle")) {
            GBJamGame.colorMaster.shufflePalette(screen);
        }
        ImGui.sameLine();
        if (ImGui.button("From image")) {
            GBJamGame.colorMaster.loadPaletteFromImage(screen);
        }
        ImGui.sameLine();
        if (ImGui.button("From text")) {
            GBJamGame.colorMaster.loadPaletteFromText(screen);
        }

        ImGui.separator();
        ImGui.sliderInt("Dynamic index", dynamicIndex, 0, 127);
        ImGui.sameLine();
        if (ImGui.button("Apply")) {
            GBJamGame.colorMaster.changeColorSchemaToDynamicIndex(dynamicIndex[0]);
        }
        if (ImGui.button("Randomize dynamic palette")) {
            GBJamGame.colorMaster.randomizeCompleteDynamicPalette();
        }
        ImGui.sameLine();
        if (ImGui.button("Reset dynamic palette")) {
            DynamicPalette.resetToOgColors();
        }
    }
}

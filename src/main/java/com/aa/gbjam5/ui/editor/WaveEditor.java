/*
 * Asks the gameplay screen for its level librarian each frame. When the current scenario is a
 * WaveScenario, each of its waves appears under a collapsing header, and the wave draws its own
 * widgets through drawImGUI. With no librarian, no running scenario, or a scenario of another
 * kind, a one-line notice is shown instead.
 */
package com.aa.gbjam5.ui.editor;

import com.aa.gbjam5.logic.scenario.Scenario;
import com.aa.gbjam5.logic.scenario.Wave;
import com.aa.gbjam5.logic.scenario.WaveScenario;
import com.aa.gbjam5.logic.scenario.levels.LevelLibrarian;
import com.aa.gbjam5.ui.GameplayScreen;
import com.badlogic.gdx.utils.Array;

import imgui.ImGui;

/**
 * Edits the waves of the level step that is running now (delay, frequency, amount, ...).
 */
public class WaveEditor extends ImGuiEditor {

    private final GameplayScreen screen;

    public WaveEditor(GameplayScreen screen) {
        super("Waves");
        this.screen = screen;
    }

    @Override
    protected void drawContent() {
        LevelLibrarian librarian = screen.getLevelLibrarian();
        Scenario scenario = librarian == null ? null : librarian.getCurrentScenario();
        if (scenario == null) {
            ImGui.text("No running scenario");
            return;
        }
        ImGui.text("Scenario: " + nameOf(scenario.getClass()));
        if (!(scenario instanceof WaveScenario)) {
            ImGui.text("Not a wave scenario");
            return;
        }
        Array<Wave> waves = ((WaveScenario) scenario).getWaves();
        for (int i = 0; i < waves.size; i++) {
            Wave wave = waves.get(i);
            // The index ID keeps apart the headers of waves that share a class name.
            ImGui.pushID(i);
            if (ImGui.collapsingHeader(i + ": " + nameOf(wave.getClass()))) {
                wave.drawImGUI();
            }
            ImGui.popID();
        }
    }

    /**
     * Level scripts build their steps as anonymous classes; those are named after their parent.
     */
    private static String nameOf(Class<?> type) {
        // Anonymous classes have an empty simple name, so the loop climbs to the first named
        // superclass. For example, an anonymous subclass of WaveScenario is shown as WaveScenario.
        // Object has no superclass, which ends the climb.
        while (type.getSimpleName().isEmpty() && type.getSuperclass() != null) {
            type = type.getSuperclass();
        }
        return type.getSimpleName();
    }
}

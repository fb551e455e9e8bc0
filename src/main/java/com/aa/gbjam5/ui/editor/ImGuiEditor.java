package com.aa.gbjam5.ui.editor;

import imgui.ImGui;
import imgui.flag.ImGuiCond;
import imgui.type.ImBoolean;

/**
 * A debug tool window of the ImGui overlay. It is closed at first; toggle opens and closes it,
 * and drawImgui draws it only while open. Subclasses must make no ImGui call outside
 * {@link #drawContent()}, because they are built even when ImGui is not running.
 */
public abstract class ImGuiEditor {

    private final String name;
    private final ImBoolean open = new ImBoolean(false);

    protected ImGuiEditor(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void toggle() {
        open.set(!open.get());
    }

    public void drawImgui() {
        if (!open.get()) {
            return;
        }
        // A moderate size the first time; long lists scroll inside the window.
        ImGui.setNextWindowSize(320, 260, ImGuiCond.FirstUseEver);
        if (ImGui.begin(name, open)) {
            drawContent();
        }
        ImGui.end();
    }

    /**
     * Draws the window's widgets. Only called between ImGui.begin and ImGui.end.
     */
    protected abstract void drawContent();
}

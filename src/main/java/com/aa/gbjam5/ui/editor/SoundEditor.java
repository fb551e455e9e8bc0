/*
 * Lists every non-null entry of SoundLibrary.soundArray whose name contains the filter text,
 * ignoring case. Each entry has a play button and sliders that write volume and priority straight
 * back into the sound data. The slider buffers are refilled from each sound every frame, so values
 * changed elsewhere appear immediately.
 */
package com.aa.gbjam5.ui.editor;

import com.aa.gbjam5.dal.SoundData;
import com.aa.gbjam5.dal.SoundLibrary;
import com.aa.gbjam5.ui.GameplayScreen;
import com.aa.tonigdx.dal.audio.SoundManager;

import imgui.ImGui;
import imgui.type.ImString;

/**
 * Tunes the volume and priority of every sound effect; a filter narrows the list by path.
 */
public class SoundEditor extends ImGuiEditor {

    /**
     * The filter text buffer holds 64 characters.
     */
    private final ImString filter = new ImString(64);
    private final float[] volume = new float[1];
    private final int[] priority = new int[1];

    public SoundEditor(GameplayScreen screen) {
        super("Sounds");
    }

    @Override
    protected void drawContent() {
        ImGui.inputText("Filter", filter);
        // A blank or whitespace-only filter shows every sound.
        String query = filter.get().trim().toLowerCase();
        for (int i = 0; i < SoundLibrary.soundArray.size; i++) {
            SoundData sound = SoundLibrary.soundArray.get(i);
            if (sound == null || (!query.isEmpty() && !sound.getName().toLowerCase().contains(query))) {
                continue;
            }
            // The list index is pushed as the ID so that the identical "volume" and "priority"
            // labels of different sounds do not collide.
            ImGui.pushID(i);
            if (ImGui.button("Play")) {
                SoundManager.play(sound);
            }
            ImGui.sameLine();
            ImGui.text(sound.getName());
            volume[0] = sound.getVolume();
            if (ImGui.sliderFloat("volume", volume, 0f, 2f)) {
                sound.setVolume(volume[0]);
            }
            priority[0] = sound.getPriority();
            // Priorities range from 0 to NUMBER_OF_PRIORITIES - 1.
            if (ImGui.sliderInt("priority", priority, 0, SoundManager.NUMBER_OF_PRIORITIES - 1)) {
                sound.prio(priority[0]);
            }
            ImGui.popID();
        }
    }
}

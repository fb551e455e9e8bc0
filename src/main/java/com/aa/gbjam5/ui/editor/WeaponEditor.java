/*
 * Finds the player through the gameplay screen's manager each frame and lets the main and off-hand
 * weapons draw their own widgets. With no player a notice is shown, and a missing weapon is
 * skipped.
 */
package com.aa.gbjam5.ui.editor;

import com.aa.gbjam5.logic.object.Player;
import com.aa.gbjam5.logic.object.weapon.Weapon;
import com.aa.gbjam5.ui.GameplayScreen;

import imgui.ImGui;

/**
 * Tunes the player's current weapons live through their own drawImgui sliders.
 */
public class WeaponEditor extends ImGuiEditor {

    private final GameplayScreen screen;

    public WeaponEditor(GameplayScreen screen) {
        super("Weapons");
        this.screen = screen;
    }

    @Override
    protected void drawContent() {
        Player player = screen.getGbManager().findPlayer();
        if (player == null) {
            ImGui.text("No player");
            return;
        }
        drawWeapon("Main", player.getWeapon());
        drawWeapon("Off hand", player.getOffHandWeapon());
    }

    private void drawWeapon(String label, Weapon weapon) {
        if (weapon == null) {
            return;
        }
        // Using the label as the ID keeps the two weapons' widgets apart when their own widget
        // labels are the same.
        ImGui.pushID(label);
        ImGui.text(label + ": " + weapon.getClass().getSimpleName());
        weapon.drawImgui();
        ImGui.separator();
        ImGui.popID();
    }
}

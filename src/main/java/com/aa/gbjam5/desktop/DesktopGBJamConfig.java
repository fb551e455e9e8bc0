package com.aa.gbjam5.desktop;

import com.aa.gbjam5.GBJamConfig;
import com.aa.gbjam5.GBJamGame;
import com.aa.gbjam5.ui.element.GBCheckBox;
import com.aa.gbjam5.ui.generic.UICallback;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Graphics;

import imgui.ImGui;
import imgui.gl3.ImGuiImplGl3;
import imgui.glfw.ImGuiImplGlfw;

/**
 * Desktop platform hooks. With DEBUG set it hosts the ImGui overlay (imgui-java) on the LWJGL3
 * window; the overlay stays off when DEBUG is unset or the ImGui natives cannot be loaded on this
 * machine. Desktop has no store review prompt.
 */
public class DesktopGBJamConfig implements GBJamConfig {

    private ImGuiImplGlfw imGuiGlfw;
    private ImGuiImplGl3 imGuiGl3;
    private boolean imguiReady;

    @Override
    public void earlyInit() {
        if (!GBJamGame.DEBUG) {
            return;
        }
        try {
            long windowHandle = ((Lwjgl3Graphics) Gdx.graphics).getWindow().getWindowHandle();
            ImGui.createContext();
            ImGui.getIO().setIniFilename(null);
            imGuiGlfw = new ImGuiImplGlfw();
            // Installs ImGui's GLFW callbacks in front of libGDX's, which are still called.
            imGuiGlfw.init(windowHandle, true);
            imGuiGl3 = new ImGuiImplGl3();
            imGuiGl3.init();
            imguiReady = true;
        } catch (Throwable e) {
            // Missing natives (only Linux x86-64 ones ship) or an unsuitable GL context.
            Gdx.app.error("IMGUI", "ImGui overlay unavailable: " + e);
            imguiReady = false;
        }
    }

    @Override
    public void lateInit() {
    }

    @Override
    public void act() {
    }

    @Override
    public boolean beginImGUI() {
        if (!imguiReady) {
            return false;
        }
        imGuiGlfw.newFrame();
        ImGui.newFrame();
        return true;
    }

    @Override
    public void endImGUI() {
        ImGui.render();
        imGuiGl3.renderDrawData(ImGui.getDrawData());
    }

    @Override
    public void showReviewPrompt(UICallback onYes, UICallback onNo, GBCheckBox.Predicate predicate) {
        // No store review dialog exists on desktop.
    }

    @Override
    public void dispose() {
        if (imguiReady) {
            imguiReady = false;
            imGuiGl3.dispose();
            imGuiGlfw.dispose();
            ImGui.destroyContext();
        }
    }
}

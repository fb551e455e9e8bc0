package com.aa.gbjam5;

import com.aa.gbjam5.ui.element.GBCheckBox;
import com.aa.gbjam5.ui.generic.UICallback;

/**
 * Platform hooks a launcher can install through GBJamGame.setGbJamConfig before create(): native
 * library setup, the desktop ImGui host and the mobile review prompt.
 */
public interface GBJamConfig
{
    /**
     * Runs first in create(), before any game data is loaded.
     */
    void earlyInit();

    /**
     * Runs at the end of create(), after data, graphics, levels, controls and audio are set up.
     */
    void lateInit();

    /**
     * Runs once per frame, before the screen renders.
     */
    void act();

    /**
     * @return true when an ImGui frame was begun; endImGUI is then called after the screen drew
     * its ImGui windows.
     */
    boolean beginImGUI();

    void endImGUI();

    void showReviewPrompt(UICallback onYes, UICallback onNo, GBCheckBox.Predicate predicate);

    void dispose();

    /**
     * Stand-in used when no launcher installed a config: no ImGui host and no store review
     * prompt.
     */
    class GBJamConfigStub implements GBJamConfig
    {
        @Override
        public void earlyInit()
        {
        }

        @Override
        public void lateInit()
        {
        }

        @Override
        public void act()
        {
        }

        @Override
        public boolean beginImGUI()
        {
            return false;
        }

        @Override
        public void endImGUI()
        {
        }

        @Override
        public void showReviewPrompt(UICallback onYes, UICallback onNo, GBCheckBox.Predicate predicate)
        {
            // No review prompt is available on this platform.
        }

        @Override
        public void dispose()
        {
        }
    }
}

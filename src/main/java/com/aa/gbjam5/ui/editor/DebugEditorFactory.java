package com.aa.gbjam5.ui.editor;

import com.aa.gbjam5.logic.GBManager;

/**
 * Hook for extra debug editors: a launcher may install a factory that attaches its own tools to
 * every new game world. Only called in DEBUG builds.
 */
public interface DebugEditorFactory {

    void create(GBManager gbManager);

    /**
     * Installed by default: attaches nothing.
     */
    class DebugEditorFactoryStub implements DebugEditorFactory {
        @Override
        public void create(GBManager gbManager) {
        }
    }
}
